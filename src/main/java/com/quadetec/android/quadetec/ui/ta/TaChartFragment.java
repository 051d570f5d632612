package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.quadetec.android.quadetec.data.broker.entry.BranchItem;
import com.quadetec.android.quadetec.data.broker.entry.EntryListener;
import com.quadetec.android.quadetec.data.broker.BrokerCallback;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.chart.ChartLoader;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.chart.kline.PriceSeries;
import com.quadetec.android.quadetec.data.config.TaConfig;
import com.quadetec.android.quadetec.data.group.GroupType;
import com.quadetec.android.quadetec.data.news.NewsManager;
import com.quadetec.android.quadetec.data.rt.quote.QuoteItemListener;
import com.quadetec.android.quadetec.data.realtime.QuoteListener;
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

	static SubChart.Indicator subChartStyle;

	/**
	 * These static fields belong to the class, not to one fragment instance. Their values outlive
	 * the fragment and are seen by any new instance.
	 */
	private static SubChart.Layout firstSubChartBrokerInfo;
	private static SubChart.Layout secondSubChartBrokerInfo;
	private static SubChart.Layout subChartLayoutC;

	private static PortfolioEntry lastStock;

	/**
	 * Unlike allItems, compareData and extraItems, these lists start as null and must be assigned
	 * before use.
	 */
	private static List<PriceBar> recentItems;
	private static List<PriceBar> cachedItems;

	static List<trendlinechart.Line> savedTrendlines;

	static int eraserChoice;

	public static PriceSeries priceSeries;

	public static com.quadetec.android.quadetec.ui.ta.LineType lineType = com.quadetec.android.quadetec.ui.ta.LineType.Trend_Line;
	public static trendlinechart.ActionLine actionMode = trendlinechart.ActionLine.Action_Default_Line;
	public static trendlinechart.SupportType supportType = trendlinechart.SupportType.System_Support;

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
	private static boolean chartReady = true;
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
	Q98ImageMainButton mainActionButton;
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
	SubValueView subValueView0;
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
	MainButton mainButtonB2;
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

	private View backgroundViewTop, backgroundViewBottom;

	private EditText editText;

	private TextView infoText;
	private TextView hintText;

	private FakeSpinnerButton spinnerButton;

	private RelativeLayout bottomBar;
	private LinearLayout indicatorContainer;

	private ForecastInfoView forecastInfoView;
	private PortfolioEntry currentStock;
	private String[] labels;
	androidx.appcompat.app.d alertDialog;
	String[][] analyzeGroupItems;

	private MainButton forecastButton;
	private MainButton adamButtonLand;
	private ResponsiveProgressDialog dialogA;
	private ResponsiveProgressDialog dialogB;
	private ResponsiveProgressDialog dialogC;
	private View[] iconViews;
	private ExpandableChoiceList chooseDialog;
	private List<Map<String, String>> groupData;

	private MainButton leftButton, moreHighButton, menuButton, toolButton, optionButton;

	private TextView highSecondaryLabel, lowSecondaryLabel, moreHighSecondaryLabel, moreLowSecondaryLabel, highTextLeft, highTextRight, headerLeft, lastPeriod;

	private boolean needsRedraw;

	private float scaleFactor;

	/**
	 * RefreshTask compares itself against this field by identity. Assigning a new task here makes
	 * any earlier task that is still scheduled do nothing when it runs.
	 */
	private TimerTask pendingTask;

	private boolean dataFetched;

	String[] labelsArray;
	List<Map<String, String>> groupNameMaps;

	public ChartFrame chartFrame;
	public ValueFrame valueFrame;
	public DateView dateView;
	public MainContentChart mainChart;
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
	private final String keyA;
	private final String keyB;
	private final String keyC;
	private final String keyD;
	private final String keyE;
	private final String keyF;
	private final String keyG;
	private final String keyH;
	private final String keyI;
	private final String keyJ;

	final String title;
	final String[] analyzeItemNames;
	final int[] groupImageIds;

	private Object dataSource;
	private ArrayList<BranchItem> dataItems;
	private ArrayList<BranchItem> branchList;
	private List<String> selectedIds;
	private List<TaConfig> configItems;
	private List<List<Map<String, String>>> groupedItems;
	private boolean divergenceFlag;

	public boolean barCountChanged;

	public ArrayList<Float> valueList;

	private String chartTitle;
	private boolean futureMode;
	private boolean copyEnabled;
	private final int checkMode;

	RelativeLayout chartLayout;
	GroupType groupType;
	int selectedIndex;

	private View[] candleViews;

	boolean chartLoaded;

	public boolean crossActive;

	public Handler handler;

	Runnable delayedTask;

	/**
	 * Final runnables are created once per instance. The same object can then be posted or removed
	 * by reference through the handler.
	 */
	private final Runnable redrawRunnable;

	private NewsManager.NewsListener dataFetcher;

	private final QuoteItemListener quoteItemListener;

	private final Runnable tickRunnable;

	private final Runnable resetCrossRunnable;

	private final EntryListener entryListener;

	private final Runnable resumeTask;

	private BrokerCallback brokerCallback;

	NewsManager newsManager;

	private final ChartLoader.ChartListener chartListener;

	private final QuoteListener quoteListener;

	private Handler forecastHandler;

	private final Runnable refreshRunnable;

	private final Runnable updateRunnable;

	private final Runnable clearRunnable;

	private View.OnClickListener clickListener;

	public boolean editing;

	private TextWatcher textWatcher;

	private View.OnTouchListener touchListener;

	private BrokerCallback requestCallback;
}
