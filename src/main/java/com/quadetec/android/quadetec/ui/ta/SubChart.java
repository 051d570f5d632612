/*
 * Draws one indicator panel below the main price chart and fills the labels above it. The panel
 * reads the owning TaChartFragment's bars: loadData and refresh take them, the selected
 * IndicatorType maps to one ChartIndicator held in a final field, its calculate fills the shared
 * value arrays, and computeRange sets maxValue and minValue for the visible bars. onDraw lets that
 * renderer paint, and selectIndex lets it show one bar's values. Double.MIN_VALUE in the arrays
 * marks a bar without a value. Per-chart settings live in static fields keyed by view id, and the
 * CCI and formula renderers compute on worker threads.
 */
package com.quadetec.android.quadetec.ui.ta;

import com.quadetec.android.quadetec.ui.util.TechnicalIndicators;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.ui.ta.TrendLineView.HighLowMarker;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.q98.R;
import java.util.Collections;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import android.graphics.Shader;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.trend.TrendSettings;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.ta.TrendParametersActivity.IndicatorParam;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_performance_managementV2;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_portfolio_managementV2;
import com.quadetec.android.q98.AppResources;
import android.annotation.SuppressLint;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.ConditionFactory;
import com.quadetec.android.quadetec.data.equationscreener.SubchartStore;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import java.util.Arrays;
import com.quadetec.android.quadetec.data.equationscreener.ConditionFactory.Condition;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.ui.util.EquationIndicatorCalculator;
import java.text.DecimalFormat;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerUpdateType;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DataRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DayHoldingRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DayTradeRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.MarginDaily.DayRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.PeriodMarginRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.PeriodTradeRecord;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.Calendar;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.util.CrashLogHandler;

public class SubChart extends View {

    /**
     * Installed as the view's click listener by bind. A click that gets past the check inside
     * onClick leaves single-sub-chart mode and moves this panel to the next indicator of its
     * category, which reloads the data when the indicator actually changed.
     */
    public class ChartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Taps are ignored while trend lines are being drawn. Otherwise cross mode is turned
            // off before the click is handled.
			// Clicks are ignored while trendlinechart.showLabels is set. Otherwise
			// single-sub-chart mode is turned off and then the selection advances.
			if (trendlinechart.showLabels)
				return;
			TaChartFragment.setSingleSubChart(false);
			SubChart.this.advanceSelection();
        }
    }

    /**
     * Contract of every indicator renderer. refresh calls calculate and then recalcRange, which
     * hands the clamped visible range to computeRange; onDraw calls draw on a canvas already
     * shifted to the first visible bar; selectIndex calls showValuesAt; setBranch2 calls
     * updateLabels. Implementations write straight into the enclosing chart's value arrays and
     * into its maxValue and minValue, so only the renderer of the current branch is meant to run
     * at a time.
     */
    interface ChartIndicator {
        /**
         * Number of value lines the renderer shows in the header; most return a constant, while
         * SeriesLoader returns the render type loaded from its stored settings.
         */
        int getLineCount();

        /**
         * Writes the values of bar position into the value labels. selectIndex only calls it with
         * 0 to dataCount - 1, and several implementations also check the array length before
         * reading.
         */
        void showValuesAt(int position);

        /**
         * Sets maxValue and minValue of the enclosing chart for the bars startIndex to endIndex
         * inclusive; draw then scales values against them. recalcRange zeroes both bounds first,
         * so an implementation that sets only one of them leaves the other at 0.
         */
        void computeRange(int startIndex, int endIndex);

        /**
         * Paints the renderer's values; the canvas origin is the left edge of the bar at
         * TrendLineView.lastStartIndex.
         */
        void draw(Canvas canvas);

        /**
         * Recomputes the renderer's arrays from bars; refresh runs it before computeRange, and
         * some implementations only start a worker thread here and deliver their values later.
         */
        void calculate();

        /**
         * Sets the header titles, usually from the indicator name and the lengths returned by
         * periodFor.
         */
        void updateLabels();
    }

    /**
     * Backing slots of SubChartSettings.getIndex and setIndex: dummyIntA serves subChart0,
     * dummyIntB subChart1 and dummyIntC subChart2. Being static, a slot keeps its value across new
     * SubChart instances with the same id.
     */
    private static int dummyIntA;
    private static int dummyIntB;
    private static int dummyIntC;
    private static Set<String> branchIdSet;
    private static Object[] cachedObjects;
    /**
     * Colors used by the renderers for lines and text. orangeColor and COLOR_ORANGE hold the same
     * components, as do yellowColor and COLOR_YELLOW, so either name gives the same color.
     */
    protected static final int orangeColor = Color.rgb(255, 128, 16);
    protected static final int COLOR_BLUE = Color.rgb(95, 159, 255);
    protected static final int yellowColor = Color.rgb(224, 224, 150);
    protected static final int COLOR_DEEP_ORANGE = Color.rgb(255, 128, 0);
    protected static final int COLOR_GREY_BLUE = Color.rgb(144, 175, 175);
    protected static final int COLOR_CYAN = Color.rgb(96, 224, 224);
    /**
     * Branch entry lists that BranchValueLayer.getBranchList picks by value view id: branchList1
     * for subValueView1, branchList2 for subValueView2 and brokerListOne for any other. They are
     * public and static, and this class only reads them.
     */
    public static List<BrokerData.BrokerBranchDaily.Entry> brokerListOne = new ArrayList<>();
    public static List<BrokerData.BrokerBranchDaily.Entry> branchList1 = new ArrayList<>();
    public static List<BrokerData.BrokerBranchDaily.Entry> branchList2 = new ArrayList<>();
    /**
     * Branch codes written by SubChartSettings.setLabels, one list per chart id: keysOne for
     * subChart1, branchIdList for subChart2 and keysThree for subChart0. setLabels clears and
     * refills the list in place, so a reference returned earlier by getLabels sees later changes.
     */
    private static List<String> keysOne = new ArrayList<>();
    private static List<String> branchIdList = new ArrayList<>();
    private static List<String> keysThree = new ArrayList<>();
    /**
     * Storage behind setPrePiId and getPrePiId, one slot per chart id; subChart0 and any other id
     * share prePiIdDefault.
     */
    private static String prePiIdChart1 = "";
    private static String prePiIdChart2 = "";
    private static String prePiIdDefault = "";
    /**
     * Broker update type sets returned by getParameters of the record based series, chosen by
     * chart period. Each weekly or monthly set puts its ThreeMain or margin period type in front
     * of the types of the matching daily set.
     */
    private static final BrokerUpdateType[] institueForeignTypes = { BrokerUpdateType.INSTITUTE_FOREIGN };
    private static final BrokerUpdateType[] FOREIGN_FUND_BROKER_TYPES = { BrokerUpdateType.TRADE_FOREIGN,
            BrokerUpdateType.TRADE_FUND,
            BrokerUpdateType.TRADE_BROKER };
    private static final BrokerUpdateType[] threeMainWeekTypes = { BrokerUpdateType.ThreeMain_Week,
            BrokerUpdateType.INSTITUTE_FOREIGN };
    private static final BrokerUpdateType[] monthlyTypes = { BrokerUpdateType.ThreeMain_Month,
            BrokerUpdateType.INSTITUTE_FOREIGN };
    private static final BrokerUpdateType[] threeMainWeekAllTypes = { BrokerUpdateType.ThreeMain_Week,
            BrokerUpdateType.TRADE_FOREIGN,
            BrokerUpdateType.TRADE_FUND,
            BrokerUpdateType.TRADE_BROKER };
    private static final BrokerUpdateType[] threeMainMonthAllTypes = { BrokerUpdateType.ThreeMain_Month,
            BrokerUpdateType.TRADE_FOREIGN,
            BrokerUpdateType.TRADE_FUND,
            BrokerUpdateType.TRADE_BROKER };
    private static final BrokerUpdateType[] MARGIN_TYPES = { BrokerUpdateType.MARGIN_TRADEING };
    private static final BrokerUpdateType[] MARGIN_WEEK_TYPES = { BrokerUpdateType.MARGIN_TRADE_WEEK,
            BrokerUpdateType.MARGIN_TRADEING };
    private static final BrokerUpdateType[] MARGIN_MONTH_TYPES = { BrokerUpdateType.MARGIN_TRADE_MONTH,
            BrokerUpdateType.MARGIN_TRADEING };
    /**
     * Hosting fragment, set only by bind. Data methods read the bars, the chart period, the bar
     * slot sizes, the stock information and the main chart through it, so they return early or
     * must not run while it is null.
     */
    private TaChartFragment owner;
    /**
     * Scale and value view beside this chart; bind picks subValueView1, subValueView2 or
     * subValueView0 to match the chart id and tags it accordingly.
     */
    private SubValueView valueView;
    /**
     * Header labels of this chart's info row, looked up in bind by ids carrying the same chart
     * number. bind then copies them into the alias fields titleView, accountLabel, valueLabel1 and
     * the others that the renderers write through.
     */
    private TextView title1View;
    private TextView title2View;
    private TextView title3View;
    private TextView value1View;
    private TextView value2View;
    private TextView value3View;
    /**
     * Containers of the header line; BaseIndicator.showValuesAt makes infoLayout visible, and
     * infoRow is shown and hidden together with the chart.
     */
    private LinearLayout infoLayout;
    private LinearLayout linear2;
    private LinearLayout linear3;
    private TableRow infoRow;
    /**
     * Image that TurnPointIndicator.showValuesAt shows when the selected bar carries a turn flag;
     * bind points it at the subValue image with the same chart number.
     */
    private ImageView currentImage;
    private ImageView subValue1Image;
    private ImageView subValue2Image;
    private ImageView subValue0Image;
    /**
     * Looked up only for subChart1, as is rootLayout; on the other charts both stay null.
     */
    private EditText noteEditText;
    private RelativeLayout rootLayout;
    /**
     * Bar count of bars, set by loadData and refresh and zeroed by clearCache. Most renderers use
     * it as loop bound and to clamp computeRange, so it has to match the length of bars while a
     * renderer runs.
     */
    private int dataCount;
    private boolean primaryFlag;
    private boolean secondaryFlag;
    /**
     * Selected indicator. Its getRenderer picks which of the final ChartIndicator fields below
     * calculates and draws this chart; it stays null until initChart or setBranch2, and refresh
     * and onDraw do nothing while it is null.
     */
    private IndicatorType branch;
    /**
     * Vertical scale of the current renderer, set by its computeRange. maxValue1 and minValue1
     * form a second scale that only BranchValueLayer sets, for the daily bars it draws through
     * drawBipolarBarsAlt.
     */
    private double maxValue;
    private double maxValue1;
    private double minValue;
    private double minValue1;
    /**
     * Set and read through setChangeByClick and getChangeByClick, which pick one of the three
     * fields by this view's id, so for a given id only one of them is used.
     */
    private boolean changeByClickChart1;
    private boolean changeByClickChart2=false;
    private boolean changeByClickDefault;
    /**
     * Visible bar range from setRange or resetRange. recalcRange clamps copies before passing them
     * to computeRange, and the begin/end marker code reads endIndex to decide whether to draw its
     * line.
     */
    private int startIndex;
    private int endIndex;
    /**
     * Per-chart settings created in bind from the view id; its index and labels live in static
     * fields shared by all instances with that id.
     */
    private SubChartSettings brokerInfo;
    /**
     * Gradient reused by several renderers; each builds a new one per bar before putting it on
     * fillPaint.
     */
    LinearGradient gradient;
    View chartFrame;
    /**
     * One renderer per indicator, created with the view and kept for its lifetime, so state such
     * as CciIndicator's last inputs and SeriesLoader's loader survives switching indicators.
     * IndicatorType.getRenderer maps the types to these fields, and several field names differ
     * from what they hold: priceLineLayer holds the RSI renderer, defaultRenderer the MACD one and
     * macdLayer the Williams %R one.
     */
    private final ChartIndicator volumeIndicator = new VolumeIndicator();
    private final ChartIndicator priceLineLayer = new RsiSeries();
    private final ChartIndicator kdjIndicator = new KdIndicator();
    private final ChartIndicator defaultRenderer = new MacdIndicator();
    private final ChartIndicator biasIndicator = new BiasIndicator();
    private final ChartIndicator bandMode = new ObvIndicator();
    private final ChartIndicator amountSeries = new PsyIndicator();
    private final ChartIndicator macdLayer = new WilliamsRSeries();
    private final ChartIndicator kdLayer = new MtmChart();
    private final ChartIndicator oscIndicator = new OscChart();
    private final ChartIndicator arbrIndicator = new ArbrChart();
    private final ChartIndicator dmiIndicator = new DmiChart();
    private final ChartIndicator shareSeries = new VrIndicator();
    private final ChartIndicator absoluteSeries = new AtrIndicator();
    private final ChartIndicator bollingerLayer = new BollingerSeries();
    private final ChartIndicator emptyStrategy = new ObvSeries();
    private final ChartIndicator divergenceLayer = new DivergenceSeries();
    private final ChartIndicator foreignInstituteIndicator = new ForeignNetSeries();
    private final ChartIndicator foreignRatioIndicator = new RatioPercentSeries();
    private final ChartIndicator brokerInstituteIndicator = new BrokerNetSeries();
    private final ChartIndicator fundInstituteIndicator = new FundNetSeries();
    private final ChartIndicator threeInstitutesIndicator = new SignedVolumeSeries2();
    private final ChartIndicator amountValueIndicator = new VolumeAmountSeries();
    private final ChartIndicator amountOffsetIndicator = new AmountOffsetSeries();
    private final ChartIndicator amountRatioIndicator = new VolumeRatioSeries();
    private final ChartIndicator shareValueIndicator = new VolumeSeries();
    private final ChartIndicator shareOffsetIndicator = new SignedVolumeSeries();
    private final ChartIndicator priceIndicator = new PercentRatioSeries();
    private final ChartIndicator shareAmountRatioIndicator = new PercentChangeSeries();
    private final ChartIndicator loanOffsetIndicator = new AbsoluteVolumeSeries();
    private final ChartIndicator loanVolRatioIndicator = new AbsolutePercentSeries();
    private final ChartIndicator priceRatioIndicator = new PriceRatioSeries();
    private final ChartIndicator bollRenderer = new SellRatioSeries();
    private final ChartIndicator amountShareOffsetIndicator = new VolumeDiffSeries();
    private final ChartIndicator amountShareSumIndicator = new VolumeSumSeries();
    private final ChartIndicator volLoanOffsetIndicator = new AbsoluteVolumeSeries2();
    /**
     * Branch1 to Branch7 each get their own BranchValueLayer, so each keeps its own branchIds;
     * biasRenderer is the one for Branch5.
     */
    private final ChartIndicator branch1Indicator = new BranchValueLayer();
    private final ChartIndicator branch2Indicator = new BranchValueLayer();
    private final ChartIndicator branch3Indicator = new BranchValueLayer();
    private final ChartIndicator branch4Indicator = new BranchValueLayer();
    private final ChartIndicator biasRenderer = new BranchValueLayer();
    private final ChartIndicator branch6Indicator = new BranchValueLayer();
    private final ChartIndicator branch7Indicator = new BranchValueLayer();
    /**
     * Format1 to Format5 use SeriesLoader with the zero based indexes 0 to 4; the index selects
     * that slot's stored formulas and settings.
     */
    private final ChartIndicator format1Indicator = new SeriesLoader(1 - 1);
    private final ChartIndicator branchStrategy = new SeriesLoader(2 - 1);
    private final ChartIndicator format3Indicator = new SeriesLoader(3 - 1);
    private final ChartIndicator format4Indicator = new SeriesLoader(4 - 1);
    private final ChartIndicator format5Indicator = new SeriesLoader(5 - 1);
    /**
     * The four consultancy renderers serve Consultancy_DECISION, Consultancy_TRACE,
     * Consultancy_EXTREME and Consultancy_TODAYINDEX, in that order.
     */
    private final ChartIndicator consultancyDecisionIndicator = new StochasticBandMode();
    private final ChartIndicator consultancyTraceIndicator = new CrossSignalMode();
    private final ChartIndicator consultancyExtremeIndicator = new TurnPointIndicator();
    private final ChartIndicator consultancyTodayIndexIndicator = new SlowStochasticMode();
    /**
     * rsiRenderer holds the line break renderer used for Three_Line_Break.
     */
    private final ChartIndicator rsiRenderer = new OhlcSeries();
    private final ChartIndicator futureForeignIndicator = new ForeignTradeSeries();
    private final ChartIndicator futureFundIndicator = new FundTradeSeries();
    private final ChartIndicator futureBrokerIndicator = new BrokerTradeSeries();
    private final ChartIndicator futureThreeIndicator = new FutureTradeAlignedSeries();
    private final ChartIndicator absoluteLayer = new FutureTradeCombinedSeries();
    private final ChartIndicator biasLayer = new BiasSeries();
    private final ChartIndicator foreignSeries = new SingleValueSeries();
    private final ChartIndicator kdRenderer = new LabelIndicator();
    private final ChartIndicator clickListener = new GainIndicator();
    /**
     * fillPaint draws series lines and bars; each drawing method sets its shader or color before
     * use because the previous renderer's settings remain on it. linePaint and innerMarkerPaint
     * give the begin/end markers their black outline and yellow fill, and barPaint draws the
     * volume bars.
     */
    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint innerMarkerPaint = new Paint();
    private final Paint barPaint = new Paint();
    /**
     * Bar list taken from owner.getMainData; slot i of every value array belongs to bar i of this
     * list.
     */
    private List<PriceBar> bars = null;
    /**
     * First value line of the current renderer, one slot per bar with Double.MIN_VALUE for no
     * value; fillMinValues resizes and refills it before most calculations.
     */
    private double[] indicatorValues = new double[0];
    private double[] threeIndicatorValues = new double[0];
    private double[] twoIndicatorValues = new double[0];
    /**
     * Begin and end markers placed by drawBeginEndMarkers and drawBeginEndMarkersWithValues during
     * draw; the touch listener set in bind hit-tests against them.
     */
    private List<HighLowMarker> crossItems = new ArrayList<>();

    /**
     * Standard View constructors. None of them binds the chart, so bind or attach must run before
     * any method that touches owner, valueView or infoRow.
     */
    public SubChart(Context context) {
        super(context);
    }

    public SubChart(Context context, AttributeSet set) {
        super(context, set);
    }

    public SubChart(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * Rebinds only when given a different fragment, so calling it again with the current owner
     * keeps the existing listeners, paints and settings object.
     */
    public void attach(TaChartFragment fragment) {
        if (fragment != owner) {
            bind(fragment);
        }
    }

    /**
     * Connects this chart to its fragment: creates the per-id settings, looks up the child views
     * whose ids carry the same chart number, sets up the marker paints and installs the click and
     * touch listeners. The chart id is expected to be subChart0, subChart1 or subChart2; the three
     * branches set the same views, except that subChart1 also looks up the note field and the root
     * layout.
     */
    public void bind(TaChartFragment owner) {
        this.owner = owner;
        int id = getId();
        brokerInfo = new SubChartSettings(id);
        subValue1Image = (ImageView) owner.findView(R.id.subValue1_Image);
        subValue2Image = (ImageView) owner.findView(R.id.subValue2_Image);
        subValue0Image = (ImageView) owner.findView(R.id.subValue0_Image);
        chartFrame = owner.findView(R.id.chartFrame);
        if (id == R.id.subChart1) {
            valueView = (SubValueView) owner.findView(R.id.subValueView1);
            currentImage = subValue1Image;
            redDot = (ImageView) owner.findView(R.id.subValue1_redDot);
            greenDot = (ImageView) owner.findView(R.id.subValue1_greenDot);
            title1View = (TextView) owner.findView(R.id.subChart1_Title1);
            title2View = (TextView) owner.findView(R.id.subChart1_Title2);
            title3View = (TextView) owner.findView(R.id.subChart1_Title3);
            value1View = (TextView) owner.findView(R.id.subChart1_value1);
            value2View = (TextView) owner.findView(R.id.subChart1_value2);
            value3View = (TextView) owner.findView(R.id.subChart1_value3);
            infoLayout = (LinearLayout) owner.findView(R.id.subChart1_linear1);
            linear2 = (LinearLayout) owner.findView(R.id.subChart1_linear2);
            linear3 = (LinearLayout) owner.findView(R.id.subChart1_linear3);
            infoRow = (TableRow) owner.findView(R.id.tableRow1);
            noteEditText = (EditText) owner.findView(R.id.et_note);
            rootLayout = (RelativeLayout) owner.findView(R.id.linearlayout);
            valueView.setTag("SubValueView1");
        } else if (id == R.id.subChart2) {
            valueView = (SubValueView) owner.findView(R.id.subValueView2);
            currentImage = subValue2Image;
            redDot = (ImageView) owner.findView(R.id.subValue2_redDot);
            greenDot = (ImageView) owner.findView(R.id.subValue2_greenDot);
            title1View = (TextView) owner.findView(R.id.subChart2_Title1);
            title2View = (TextView) owner.findView(R.id.subChart2_Title2);
            title3View = (TextView) owner.findView(R.id.subChart2_Title3);
            value1View = (TextView) owner.findView(R.id.subChart2_value1);
            value2View = (TextView) owner.findView(R.id.subChart2_value2);
            value3View = (TextView) owner.findView(R.id.subChart2_value3);
            infoLayout = (LinearLayout) owner.findView(R.id.subChart2_linear1);
            linear2 = (LinearLayout) owner.findView(R.id.subChart2_linear2);
            linear3 = (LinearLayout) owner.findView(R.id.subChart2_linear3);
            infoRow = (TableRow) owner.findView(R.id.tableRow2);
            valueView.setTag("SubValueView2");
        } else if (id == R.id.subChart0) {
            valueView = (SubValueView) owner.findView(R.id.subValueView0);
            currentImage = subValue0Image;
            redDot = (ImageView) owner.findView(R.id.subValue0_redDot);
            greenDot = (ImageView) owner.findView(R.id.subValue0_greenDot);
            title1View = (TextView) owner.findView(R.id.subChart0_Title1);
            title2View = (TextView) owner.findView(R.id.subChart0_Title2);
            title3View = (TextView) owner.findView(R.id.subChart0_Title3);
            value1View = (TextView) owner.findView(R.id.subChart0_value1);
            value2View = (TextView) owner.findView(R.id.subChart0_value2);
            value3View = (TextView) owner.findView(R.id.subChart0_value3);
            infoLayout = (LinearLayout) owner.findView(R.id.subChart0_linear1);
            linear2 = (LinearLayout) owner.findView(R.id.subChart0_linear2);
            linear3 = (LinearLayout) owner.findView(R.id.subChart0_linear3);
            infoRow = (TableRow) owner.findView(R.id.tableRow0);
            valueView.setTag("SubValueView0");
        }
        // the indicators write their titles and values through these names
        title1Label = titleView = title1View; label2 = accountLabel = title2View; label3 = thirdTitleView = thirdLineLabel = title3View;
        valueView1 = valueLabel1 = value1View; valueView2 = valueLabel2 = value2View; valueView3 = value3View;
        valueView.bind(owner);
        // Markers use a 3 px anti-aliased stroke; linePaint stays a black outline and
        // innerMarkerPaint a yellow fill, as nothing else in this class changes them.
        fillPaint.setStrokeWidth(3.0F);
        fillPaint.setAntiAlias(true);
        linePaint.setStrokeWidth(3.0F);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        innerMarkerPaint.setStrokeWidth(3.0F);
        innerMarkerPaint.setAntiAlias(true);
        innerMarkerPaint.setColor(Color.YELLOW);
        setOnClickListener(new ChartClickListener());
        // The touch listener returns false, so the touch still goes on to produce the click that
        // ChartClickListener handles.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While markers are shown every marker is tested. A hit clears the main selection,
                // shows cross info and moves it to the marker's x; a miss hides cross info only
                // while no marker has hit yet, so once one marker hits, misses on later markers
                // leave it shown.
                if (trendlinechart.showLabels) {
                    int noHit = 1;
                    for (Iterator iterator = SubChart.this.crossItems.iterator(); iterator.hasNext();) {
                        HighLowMarker marker = (HighLowMarker) iterator.next();
                        // The hit center is the marker's x plus half a bar slot, and the test
                        // compares squared distances. E.g. with radius 4 a touch counts when dx² +
                        // dy² ≤ 144, that is within 12 px of the center.
                        int centerX = (int) (marker.getXPos() + TaChartFragment.getSizeWidth() / 2.0F);
                        int dx = (int) event.getX() - centerX;
                        int dy = (int) (event.getY() - marker.getYPos());
                        // a touch within three radii of a marker shows the cross line there
                        if (Math.pow(dx, 2.0) + Math.pow(dy, 2.0) <= Math.pow(marker.getRadius() * 3.0F, 2.0)) {
                            SubChart.this.owner.clearSelection();
                            SubChart.this.owner.showCrossInfo();
                            SubChart.this.owner.crossInfo.moveToPosition(marker.getXPos());
                            Log.e("chartdebug", "showcross");
                            noHit = 0;
                            continue;
                        }
                        if (noHit != 0) {
                            SubChart.this.owner.hideCrossInfo();
                        }
                    }
                } else {
                    SubChart.this.owner.hideCrossInfo();
                }
                return false;
            }
        });
    }

    public SubValueView getSubValueView() {
        return valueView;
    }

    /**
     * Hands a single branch id and its entries to the value view, or clears both when branchInfo
     * is null.
     */
    public void setBranch(BrokerData.BrokerSymbolList branchInfo) {
        if (branchInfo != null) {
            valueView.setMultiBranchId(Collections.singletonList(branchInfo.getBranchId()));
            valueView.setBranchList(branchInfo.getEntries());
        } else {
            valueView.setMultiBranchId(null);
            valueView.setBranchList(null);
        }
    }

    public List<String> getMultiBranchId() {
        return valueView.getMultiBranchId();
    }

    /**
     * Shows or hides the chart, its info row and its value view together.
     */
    public void setChartVisibility(int visibility) {
        setVisibility(visibility);
        infoRow.setVisibility(visibility);
        valueView.setVisibility(visibility);
    }

    SubChartSettings getBrokerInfo() {
        return brokerInfo;
    }

    /**
     * The value goes to the static slot of SubChartSettings for this chart id, so every SubChart
     * with the same id shares it.
     */
    void setBrokerId(int brokerId) {
        brokerInfo.setIndex(brokerId);
    }

    int getBrokerId() {
        return brokerInfo.getIndex();
    }

    /**
     * Stores the branch codes of the list, in order, in the static list of this chart id; null
     * leaves that list empty.
     */
    void setMultiBrokerBranchId(List<BrokerBranchCache.BranchEntry> list) {
        brokerInfo.setLabels(list);
    }

    List<String> getMultiBrokerBranchId() {
        return brokerInfo.getLabels();
    }

    /**
     * While set, BranchValueLayer.calculate stops after filling its arrays with the no-value
     * marker on daily charts, so the chart shows nothing.
     */
    void setBranchReset(boolean reset) {
        brokerInfo.setVisible(reset);
    }

    private boolean getBranchReset() {
        return brokerInfo.isVisible();
    }

    /**
     * subChart0 and any other id share prePiIdDefault, and the value is static, unlike
     * setChangeByClick whose fields belong to this instance.
     */
    public void setPrePiId(String prePiId) {
        if (getId() == R.id.subChart1) {
            prePiIdChart1 = prePiId;
        } else if (getId() == R.id.subChart2) {
            prePiIdChart2 = prePiId;
        } else {
            prePiIdDefault = prePiId;
        }
    }

    /**
     * Reads the slot setPrePiId writes for the same id; each slot starts as the empty string.
     */
    public String getPrePiId() {
        if (getId() == R.id.subChart1) {
            return prePiIdChart1;
        }
        if (getId() == R.id.subChart2) {
            return prePiIdChart2;
        }
        return prePiIdDefault;
    }

    public void setChangeByClick(boolean changeByClick) {
        if (getId() == R.id.subChart1) {
            this.changeByClickChart1 = changeByClick;
        } else if (getId() == R.id.subChart2) {
            changeByClickChart2 = changeByClick;
        } else {
            changeByClickDefault = changeByClick;
        }
    }

    public boolean getChangeByClick() {
        if (getId() == R.id.subChart1) {
            return changeByClickChart1;
        }
        if (getId() == R.id.subChart2) {
            return changeByClickChart2;
        }
        return changeByClickDefault;
    }

    public void hide() {
        setVisibility(View.GONE);
        valueView.setVisibility(View.GONE);
        infoRow.setVisibility(View.GONE);
    }

    /**
     * Unlike setChartVisibility it also runs adjustHeight, so showing subChart1 reapplies the
     * fragment's height offset.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        valueView.setVisibility(View.VISIBLE);
        infoRow.setVisibility(View.VISIBLE);
        adjustHeight();
    }

    /**
     * Shrinks subChart1 and its value view by the fragment's height offset taken from their
     * dimension resources; other charts keep their size. E.g. a 150 px chart dimension and an
     * offset of 30 give 120 px. Layout params are reassigned only when the height differs, so
     * repeated calls request no new layout, and the value labels are redrawn only after the value
     * view was resized.
     */
    public void adjustHeight() {
        if (owner != null && owner.getActivity() != null) {
            // only the first sub chart is resized
            if (getId() != R.id.subChart1) {
                return;
            }
            int offset = owner.getHeightOffset();
            int chartHeight = (int) getResources().getDimension(R.dimen.tachart_subchart_height) - offset;
            int valueHeight = (int) getResources().getDimension(R.dimen.tachart_subvalueview_height) - offset;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            if (layoutParams.height != chartHeight) {
                layoutParams.height = chartHeight;
                setLayoutParams(layoutParams);
            }
            RelativeLayout.LayoutParams valueLayoutParams = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
            if (valueLayoutParams.height != valueHeight) {
                valueLayoutParams.height = valueHeight;
                valueView.setLayoutParams(valueLayoutParams);
                valueView.updateValueLabels();
            }
            return;
        }
    }

    /**
     * Sizes the two sub charts for trend line mode: the screen height left under the toolbar area,
     * the square trend line view and three value rows is split between them.
     */
    public void setTrendLineMode(View view) {
        if (owner != null && owner.getActivity() != null) {
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) owner.toolbarLayout.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            owner.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            int valueHeight = (int) Quadetec.getAppContext().getResources()
                    .getDimension(R.dimen.tachart_value_height);
            // Twice the toolbar height is reserved above the trend line view.
            int headerHeight = headerParams.height * 2;
            int id = getId();
            RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) getLayoutParams();
            RelativeLayout.LayoutParams rowParams = (RelativeLayout.LayoutParams) infoRow.getLayoutParams();
            RelativeLayout.LayoutParams valueParams = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
            // Until the trend view, the toolbar and the display all report positive sizes nothing
            // changes, so a call made before the first layout has no effect.
            if (view.getWidth() > 0 && headerParams.height > 0 && heightPixels > 0) {
                // the space left under the square trend line view is split between the two sub charts
                int freeHeight = heightPixels - headerHeight - view.getWidth() - valueHeight * 3 - 16;
                // Example: a 1920 px screen, a 100 px toolbar (200 reserved), a 1080 px wide trend
                // view and 40 px value rows leave 1920 - 200 - 1080 - 120 - 16 = 504 px; each half
                // is 252 px, of which the chart gets 212.
                int halfHeight = freeHeight / 2;
                // Each chart is one value row shorter than its half and starts one value row down,
                // while the value view takes the whole half.
                int chartHeight = chartParams.height = halfHeight - valueHeight;
                chartParams.topMargin = valueHeight;
                setLayoutParams(chartParams);
                valueParams.height = halfHeight;
                valueView.setLayoutParams(valueParams);
                // The info rows are placed from the bottom: with the numbers above, subChart1's
                // row gets a 464 px bottom margin, the free height less one value row, and
                // subChart2's row sits 212 px up, its own chart's height.
                if (id == R.id.subChart1) {
                    rowParams.bottomMargin = freeHeight - valueHeight;
                    rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    infoRow.setLayoutParams(rowParams);
                } else if (id == R.id.subChart2) {
                    rowParams.bottomMargin = chartHeight;
                    rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    infoRow.setLayoutParams(rowParams);
                }
                // After resizing, the trend view and the main chart are redrawn and the scale
                // labels are refreshed for the new height.
                setVisibility(View.VISIBLE);
                view.invalidate();
                owner.mainChart.invalidate();
                refreshValueView();
                return;
            }
            return;
        }
    }

    public void refreshValueView() {
        valueView.updateValueLabels();
    }

    /**
     * Pins this chart and its value view to the parent's bottom and lowers the info row by the
     * value view's height. The rule check makes a repeat call a no-op, so the margin is not
     * subtracted twice; clearAlignParentBottom reverses it.
     */
    public void alignParentBottom() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != RelativeLayout.TRUE) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            RelativeLayout.LayoutParams valueLayoutParams = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
            valueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The params of the chart and value view are changed in place without setLayoutParams;
            // the change shows at the next layout pass.
            decreaseBottomMargin(infoRow, valueLayoutParams.height);
        }
    }

    /**
     * Undoes alignParentBottom: drops the bottom rule from the chart and value view and raises the
     * info row by the value view's height; it does nothing unless the rule is set.
     */
    public void clearAlignParentBottom() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            RelativeLayout.LayoutParams valueLayoutParams = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
            valueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            increaseBottomMargin(infoRow, valueLayoutParams.height);
        }
    }

    /**
     * Places this chart's info row above the other chart. With the other chart visible the margin
     * is the other row's margin plus this chart's height plus one value row, e.g. 200 + 150 + 40 =
     * 390 px; otherwise it is just this chart's height.
     */
    public void setValueMarginBottom(SubChart chart) {
        int valueHeight = (int) Quadetec.getAppContext().getResources().getDimension(R.dimen.tachart_value_height);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        RelativeLayout.LayoutParams rowParams = (RelativeLayout.LayoutParams) infoRow.getLayoutParams();
        RelativeLayout.LayoutParams otherRowParams = (RelativeLayout.LayoutParams) chart.infoRow.getLayoutParams();
        if (chart.getVisibility() == View.VISIBLE) {
            rowParams.bottomMargin = otherRowParams.bottomMargin + layoutParams.height + valueHeight;
        } else {
            rowParams.bottomMargin = layoutParams.height;
        }
        infoRow.setLayoutParams(rowParams);
    }

    /**
     * Lowers the view by amount through its bottom margin and keeps it aligned to the parent
     * bottom, changing the params in place.
     */
    private void decreaseBottomMargin(View view, int amount) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin -= amount;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    }

    /**
     * Raises the view by amount through its bottom margin, mirroring decreaseBottomMargin.
     */
    private void increaseBottomMargin(View view, int amount) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin += amount;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    }
    /**
     * Gradient reused by the bar drawing methods; a new one is built for every bar because its
     * coordinates follow the bar's x.
     */
    LinearGradient barGradient;

    /**
     * Same list as bars, assigned in refresh; the begin/end marker code and drawDots read closing
     * prices from it.
     */
    private List<QuoteCache.PriceBar> quotes = null;


    /**
     * Draws the begin and end markers on the given value series and the line through them.
     */
    private void drawBeginEndMarkersWithValues(Canvas canvas, float height, double[] markers) {


        // In the trend product the markers belong to one symbol and one indicator: nothing is
        // drawn unless the default symbol is the one chosen in TrendSettings and this chart's
        // indicator name equals the stored chart type.
        if (Quadetec.isTrendProduct() && (!PortfolioManager.getDefaultSymbol().equals(TrendSettings.getClickSymbolId()) || !getBranch().name().equals(TrendSettings.getchartType()))) {
            return;
        }
        // Bar index 0 also means not found, so a begin or end date on the very first bar gets a
        // marker but no line.
        int endBar = 0;
        int beginBar = 0;

        float ax = 0;
        float ay = 0;

        float bx = 0;
        float by = 0;

        float hi = getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float yy = getHeight() - 1;
        final double valueRange = maxValue - minValue;

        // Marker circles are centered half of owner.getSizeHeight() right of the marker's x.
        final float markerRadius = owner.getSizeHeight() / 2;

        // The marker list is rebuilt on every draw, so it only holds markers of the frame last
        // drawn.
        crossItems.clear();

        // Pixel x of endIndex at one slot width per bar; the line is drawn only when a point lies
        // left of it.
        int x = (int) (endIndex * TaChartFragment.getSizeWidth());

        TaChartFragment.getSizeWidth();

        if (Quadetec.isTrendProduct()) {
            // markers must have at least quotes.size() entries, as every bar's date is compared
            // with the stored begin and end dates.
            for (int i = 0; i < quotes.size(); i++) {
                final QuoteCache.PriceBar test1 = quotes.get(i);
                double marker = markers[i];


                if (PriceFormatter.formatDate(test1.getDate()).equals(TrendSettings.getBeginDate())) {
                    beginBar = quotes.indexOf(test1);
                    ax = beginBar * TaChartFragment.getSizeWidth();
                    // Double.MIN_VALUE marks "no value". Such a bar still sets beginBar and ax but
                    // gets no marker, and ay stays 0.
                    if (marker != Double.MIN_VALUE) {
                        final double ratioY = marker - minValue;
                        // Maps the value from minValue..maxValue onto height..0: min 0, max 100
                        // and height 200 put a value of 25 at y 150. The result is then kept
                        // inside the view, and a zero range puts it at the middle.
                        ay = (float) (height - ratioY * height / valueRange);

                        if (valueRange == 0) {
                            ay = yy / 2f + .5f;
                        } else if (ay >= yy) {
                            ay = yy + .5f;
                        } else if (ay < 0) {
                            ay = 0;
                        }

                        // HighLowMarker is an inner class of TrendLineView, so it is created
                        // through the main chart.
                        TrendLineView.HighLowMarker crossItem = owner.mainChart.new HighLowMarker();
                        crossItem.update(ax, ay, TaChartFragment.getSizeWidth(), Color.BLUE, beginBar, true, 0);
                        crossItems.add(crossItem);

                    }
                }

                if (PriceFormatter.formatDate(test1.getDate()).equals(TrendSettings.getEndDate())) {
                    endBar = quotes.indexOf(test1);
                    bx = endBar * TaChartFragment.getSizeWidth();
                    if (marker != Double.MIN_VALUE) {
                        final double ratioY2 = marker - minValue;
                        by = (float) (height - ratioY2 * height / valueRange);

                        if (valueRange == 0) {
                            by = yy / 2f + .5f;
                        } else if (by >= yy) {
                            by = yy + .5f;
                        } else if (by < 0) {
                            by = 0;
                        }
                        fillPaint.setColor(Color.YELLOW);

                        TrendLineView.HighLowMarker crossItem = owner.mainChart.new HighLowMarker();
                        crossItem.update(bx, by, TaChartFragment.getSizeWidth(), Color.BLUE, endBar, true, 0);
                        crossItems.add(crossItem);

                    }
                }
            }
        }

        // Each marker is drawn twice at the same spot: a yellow fill, then a black 3 px outline.
        for (TrendLineView.HighLowMarker crossItem : crossItems) {
            canvas.drawCircle(crossItem.getXPos() + markerRadius, crossItem.getYPos(), crossItem.getRadius(), innerMarkerPaint);
            canvas.drawCircle(crossItem.getXPos() + markerRadius, crossItem.getYPos(), crossItem.getRadius(), linePaint);
        }

        if (endBar == 0 || beginBar == 0) {
            return;
        }

        // The line is drawn when either point lies left of the last visible bar. solveLinear
        // extends it to y 0 and y hi, so it crosses the whole chart height instead of stopping at
        // the two points.
        if (ax < x || bx < x) {

            float temX = solveLinear(ax, bx, ay, by, 0, true);
            float temX2 = solveLinear(ax, bx, ay, by, hi, true);

            paint.setColor(Color.BLACK);
            /** 设置空心 */
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            canvas.drawLine(temX, 0, temX2, hi, paint);

        }

    }

    /**
     * Draws the begin and end markers on the bar values and the line through them.
     */
    private void drawBeginEndMarkers(Canvas canvas, float height) {
        // Like drawBeginEndMarkersWithValues, but a point's height comes from the bar's closing
        // price scaled by maxValue alone, with 0 at the bottom: a close of 50, maxValue 200 and
        // height 100 give y 75. No clamping is applied.
        if (Quadetec.isTrendProduct() && (!PortfolioManager.getDefaultSymbol().equals(TrendSettings.getClickSymbolId()) || !getBranch().name().equals(TrendSettings.getchartType()))) {
            return;
        }
        int endBar = 0;
        int beginBar = 0;

        float ax = 0;
        float ay = 0;

        float bx = 0;
        float by = 0;

        float hi = getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        final float markerRadius = owner.getSizeHeight() / 2;

        crossItems.clear();

        int x = (int) (endIndex * TaChartFragment.getSizeWidth());

        TaChartFragment.getSizeWidth();

        if (Quadetec.isTrendProduct()) {
            for (int i = 0; i < quotes.size(); i++) {
                final QuoteCache.PriceBar test1 = quotes.get(i);

                if (PriceFormatter.formatDate(test1.getDate()).equals(TrendSettings.getBeginDate())) {
                    beginBar = quotes.indexOf(test1);
                    ax = beginBar * TaChartFragment.getSizeWidth();
                    double scaled = test1.getClose() * height;
                    ay = (float) (height - scaled / maxValue);

                    TrendLineView.HighLowMarker crossItem = owner.mainChart.new HighLowMarker();
                    crossItem.update(ax, ay, TaChartFragment.getSizeWidth(), Color.BLUE, beginBar, true, 0);
                    float endX = endIndex * TaChartFragment.getSizeWidth();
                    Log.e("jordan", "beginX" + ax + "end:" + endX + "mstart:" + startIndex * TaChartFragment.getSizeWidth());
                    crossItems.add(crossItem);
                }

                if (PriceFormatter.formatDate(test1.getDate()).equals(TrendSettings.getEndDate())) {
                    endBar = quotes.indexOf(test1);
                    bx = endBar * TaChartFragment.getSizeWidth();
                    double scaled = test1.getClose() * height;
                    by = (float) (height - scaled / maxValue);

                    TrendLineView.HighLowMarker crossItem = owner.mainChart.new HighLowMarker();
                    crossItem.update(bx, by, TaChartFragment.getSizeWidth(), Color.BLUE, endBar, true, 0);
                    Log.e("jordan", "endX" + bx);
                    crossItems.add(crossItem);
                }
            }
        }

        for (TrendLineView.HighLowMarker crossItem : crossItems) {
            canvas.drawCircle(crossItem.getXPos() + markerRadius, crossItem.getYPos(), crossItem.getRadius(), innerMarkerPaint);
            canvas.drawCircle(crossItem.getXPos() + markerRadius, crossItem.getYPos(), crossItem.getRadius(), linePaint);
        }

        if (endBar == 0 || beginBar == 0) {
            return;
        }

        if (ax < x || bx < x) {

            float temX = solveLinear(ax, bx, ay, by, 0, true);
            float temX2 = solveLinear(ax, bx, ay, by, hi, true);

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            canvas.drawLine(temX, 0, temX2, hi, paint);

        }
    }

    /**
     * Draws only the line through the begin and end points of the bar values.
     */
    private void drawBeginEndLine(Canvas canvas, float height) {
        // Draws only the line through the begin and end points that drawBeginEndMarkers would
        // place, with the same scaling. It leaves crossItems as they are, so markers placed
        // earlier in the same draw stay hit-testable.
        if (Quadetec.isTrendProduct() && (!PortfolioManager.getDefaultSymbol().equals(TrendSettings.getClickSymbolId()) || !getBranch().name().equals(TrendSettings.getchartType()))) {
            return;
        }
        int endBar = 0;
        int beginBar = 0;

        float ax = 0;
        float ay = 0;

        float bx = 0;
        float by = 0;

        float hi = getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        owner.getSizeHeight();

        int x = (int) (endIndex * TaChartFragment.getSizeWidth());

        TaChartFragment.getSizeWidth();

        if (Quadetec.isTrendProduct()) {
            for (int i = 0; i < quotes.size(); i++) {
                final QuoteCache.PriceBar test1 = quotes.get(i);

                if (PriceFormatter.formatDate(test1.getDate()).equals(TrendSettings.getBeginDate())) {
                    beginBar = quotes.indexOf(test1);
                    ax = beginBar * TaChartFragment.getSizeWidth();
                    double scaled = test1.getClose() * height;
                    ay = (float) (height - scaled / maxValue);
                }

                if (PriceFormatter.formatDate(test1.getDate()).equals(TrendSettings.getEndDate())) {
                    endBar = quotes.indexOf(test1);
                    bx = endBar * TaChartFragment.getSizeWidth();
                    double scaled = test1.getClose() * height;
                    by = (float) (height - scaled / maxValue);
                }
            }
        }

        if (beginBar != 0 && endBar != 0) {
            if (ax < x || bx < x) {

                float temX = solveLinear(ax, bx, ay, by, 0, true);
                float temX2 = solveLinear(ax, bx, ay, by, hi, true);

                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4f);
                canvas.drawLine(temX, 0, temX2, hi, paint);
            }
        }
    }

    /**
     * Draws only the line through the begin and end points of the given value series.
     */
    private void drawBeginEndLineWithValues(Canvas canvas, float height, double[] markers) {
        // The line part of drawBeginEndMarkersWithValues, with the same scaling and clamping. It
        // clears crossItems and draws no markers of its own.
        if (Quadetec.isTrendProduct() && (!PortfolioManager.getDefaultSymbol().equals(TrendSettings.getClickSymbolId()) || !getBranch().name().equals(TrendSettings.getchartType()))) {
            return;
        }
        int endBar = 0;
        int beginBar = 0;

        float ax = 0;
        float ay = 0;

        float bx = 0;
        float by = 0;

        float hi = getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float yy = getHeight() - 1;
        final double valueRange = maxValue - minValue;

        owner.getSizeHeight();

        crossItems.clear();

        int x = (int) (endIndex * TaChartFragment.getSizeWidth());

        TaChartFragment.getSizeWidth();

        if (Quadetec.isTrendProduct()) {
            for (int i = 0; i < quotes.size(); i++) {
                final QuoteCache.PriceBar test1 = quotes.get(i);
                double marker = markers[i];

                if (PriceFormatter.formatDate(test1.getDate()).equals(TrendSettings.getBeginDate())) {
                    beginBar = quotes.indexOf(test1);
                    ax = beginBar * TaChartFragment.getSizeWidth();
                    if (marker != Double.MIN_VALUE) {
                        final double ratioY = marker - minValue;
                        ay = (float) (height - ratioY * height / valueRange);

                        if (valueRange == 0) {
                            ay = yy / 2f + .5f;
                        } else if (ay >= yy) {
                            ay = yy + .5f;
                        } else if (ay < 0) {
                            ay = 0;
                        }
                    }
                }

                if (PriceFormatter.formatDate(test1.getDate()).equals(TrendSettings.getEndDate())) {
                    endBar = quotes.indexOf(test1);
                    bx = endBar * TaChartFragment.getSizeWidth();
                    if (marker != Double.MIN_VALUE) {
                        final double ratioY2 = marker - minValue;
                        by = (float) (height - ratioY2 * height / valueRange);

                        if (valueRange == 0) {
                            by = yy / 2f + .5f;
                        } else if (by >= yy) {
                            by = yy + .5f;
                        } else if (by < 0) {
                            by = 0;
                        }
                        fillPaint.setColor(Color.YELLOW);
                    }
                }
            }
        }

        if (beginBar != 0 && endBar != 0) {
            if (ax < x || bx < x) {

                float temX = solveLinear(ax, bx, ay, by, 0, true);
                float temX2 = solveLinear(ax, bx, ay, by, hi, true);

                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4f);
                canvas.drawLine(temX, 0, temX2, hi, paint);
            }
        }
    }

    /**
     * Draws a value series as a connected line, scaled between minValue and maxValue.
     */
    private void drawLineSeries(Canvas canvas, int color, double[] values, float height) {
        // Points sit at the center of their bar slot: x starts half a slot in and moves one slot
        // per bar from TrendLineView.lastStartIndex, matching the translation applied in onDraw.
        float x = TaChartFragment.getSizeWidth() / 2f;
        float step = TaChartFragment.getSizeWidth();
        float yy = getHeight() - 1;
        final double valueRange = maxValue - minValue;
        // A zero range returns before drawing, so a flat or empty series shows nothing.
        if (valueRange == 0) {
            return;
        }
        fillPaint.setShader(null);
        fillPaint.setColor(color);
        fillPaint.setStrokeWidth(3f);
        // Double.MIN_VALUE here means no previous point yet.
        double lastY = Double.MIN_VALUE;
        float lastX = 0;
        for (int i = TrendLineView.lastStartIndex; i < values.length; i++) {
            double value = values[i];
            if (value != Double.MIN_VALUE) {
                // The height parameter is the y of minValue. Passing getHeight() - 1 puts minValue
                // at the bottom, while the MTM, BIAS, OBV and MACD renderers pass the vertical
                // center, where minValue 0 then sits. E.g. center 100 and maxValue 50 put 25 at y
                // 50 and -25 at y 150.
                float y = (float) (height - (value - minValue) * height / valueRange);
                if (valueRange == 0 && maxValue != 0 && minValue != 0) {
                    y = yy / 2f + .5f;
                } else if (y >= yy) {
                    y = yy + .5f;
                } else if (y < 0) {
                    y = 0;
                }
                // A bar without a value is skipped without resetting the previous point, so the
                // line bridges the gap to the next value.
                if (lastY != Double.MIN_VALUE) {
                    canvas.drawLine(lastX, (float) lastY, x, y, fillPaint);
                }
                lastY = y;
                lastX = x;
            }
            x += step;
        }
    }

    /**
     * Full height version: minValue at the bottom edge, maxValue at the top.
     */
    private void drawLineSeries(Canvas canvas, int color, double[] values) {
        drawLineSeries(canvas, color, values, getHeight() - 1);
    }

    /**
     * Draws a value series as gradient filled bars from the bottom of the chart.
     */
    private void drawGradientBars(Canvas canvas, double[] values) {
        if (maxValue == 0) {
            return;
        }
        float barWidth = owner.getSizeHeight();
        float step = TaChartFragment.getSizeWidth();
        float bottom = getHeight();
        float x = 0;
        for (int i = TrendLineView.lastStartIndex; i < values.length; i++) {
            double value = values[i];
            if (value != Double.MIN_VALUE) {
                float top = (float) (bottom - value * bottom / maxValue);
                if (Quadetec.isTrendProduct()) {
                    barGradient = new LinearGradient(x, bottom, x + barWidth, bottom,
                            ColorPalette.trendBarColors, null, Shader.TileMode.CLAMP);
                } else {
                    barGradient = new LinearGradient(x, bottom, x + barWidth, bottom,
                            ColorPalette.barColors, null, Shader.TileMode.CLAMP);
                }
                fillPaint.setShader(barGradient);
                canvas.drawRect(x, top, x + barWidth, bottom, fillPaint);
            }
            x += step;
        }
    }

    /**
     * Draws a dot at each quote's price, colored by the sign of the matching value.
     */
    private void drawDots(Canvas canvas, double[] values, double min, double max) {
        // Plots the closing price of each bar, not the value; the value's sign only picks the
        // color. Prices are scaled into a band one radius short of each edge so dots stay whole:
        // with min 10, max 20, a 110 px view and a 10 px slot, the radius is 5 and a close of 15
        // sits at y 55.
        float step = TaChartFragment.getSizeWidth();
        float chartHeight = getHeight();
        final double range = max - min;
        if (range == 0) {
            return;
        }
        float radius = step / 2f;
        float plotHeight = chartHeight - 2f * radius;
        fillPaint.setShader(null);
        // Works on a copy of quotes and stops where the copy ends when values is longer.
        List<QuoteCache.PriceBar> snapshot = new ArrayList<>(quotes);
        synchronized (snapshot) {
            float x = 0;
            for (int i = TrendLineView.lastStartIndex; i < values.length; i++) {
                if (values[i] != Double.MIN_VALUE) {
                    if (i >= snapshot.size()) {
                        break;
                    }
                    float price = snapshot.get(i).getClose();
                    double offset = (price - min) * plotHeight / range;
                    float y = (float) (plotHeight - offset) + radius;
                    fillPaint.setColor(values[i] >= 0 ? ColorPalette.positiveColor : ColorPalette.negativeColor);
                    canvas.drawCircle(x + radius, y, radius, fillPaint);
                }
                x += step;
            }
        }
        snapshot.clear();
    }

	/**
	 * titleView and valueLabel1 are aliases of the first header title and value label, set in
	 * bind.
	 */
	private TextView titleView;
	private TextView valueLabel1;
	/**
	 * Second and third value lines of the current renderer, with the same no-value convention as
	 * indicatorValues.
	 */
	private double[] secondValues = new double[0];
	private double[] tertiaryValues = new double[0];
	

	/**
	 * Draws one bar per entry from TrendLineView.lastStartIndex, from the bottom edge up to the value,
	 * with positive and negative values in different gradient colors.
	 */
	private void drawBars(Canvas canvas, double[] values){
		float barWidth = owner.getSizeHeight();
		float barSpacing = TaChartFragment.getSizeWidth();
		float height = getHeight();

		double range = maxValue - minValue;
		if (range == 0.0D)
			return;

		float x = 0F;
		for(int i = TrendLineView.lastStartIndex; i < values.length; i++){	
			double value = values[i];
			if (value != Double.MIN_VALUE){
				// barHeight holds the y of the value's top; the bar reaches the bottom edge, so it
				// is measured from the minValue line up. With min -50, max 50 and a 100 px view, 0
				// tops at y 50 and -50 gives an empty bar.
				float barHeight = (float)(height - (value - minValue) * height / range);
				float barTop = barHeight;
				float barBottom = height;
				// Non-negative values use colorBand4, negative ones colorBand5.
				if (value >= 0.0D)
					barGradient = new LinearGradient(x, barBottom, x + barWidth, barBottom, ColorPalette.colorBand4, null, Shader.TileMode.CLAMP);				    
				else
					barGradient = new LinearGradient(x, barBottom, x + barWidth, barBottom, ColorPalette.colorBand5, null, Shader.TileMode.CLAMP);
				
				fillPaint.setShader(barGradient);				
				canvas.drawRect(x, barTop, x + barWidth, barBottom, fillPaint);	
			}
			x += barSpacing;
		}
	}
	
	/**
	 * Used when the whole range lies at or below zero: bars hang from the top edge down to the
	 * value's y. With min -100, max 0 and a 100 px view, -40 fills y 0 to 40, so longer bars mean
	 * more negative values.
	 */
	private void drawFillBars(Canvas canvas, double[] values){		
		float barWidth = owner.getSizeHeight();
		float barSpacing = TaChartFragment.getSizeWidth();
		float height = getHeight();
		
		double range = maxValue - minValue;
		if (range == 0.0D)
			return;
		float x = 0F;
		for (int i = TrendLineView.lastStartIndex; i < values.length; i++) {
			double value = values[i];
			if (value != Double.MIN_VALUE) {
				float barBottom = (float) (height - (value - minValue) * height / range);
				float barTop = barBottom;
				float barLeft = x;
				float barRight = x + barWidth;
				barGradient = new LinearGradient(barLeft, barTop, barRight, barTop,
					ColorPalette.colorBand5, null, Shader.TileMode.CLAMP);
				fillPaint.setShader(barGradient);
				canvas.drawRect(barLeft, 0F, barRight, barBottom, fillPaint);
			}
			x += barSpacing;
		}
	}
	
	/**
	 * Bars grow from the vertical center, up for positive and down for negative, scaled by
	 * maxValue alone, so callers set maxValue to the largest magnitude. With a 201 px view the
	 * center is 100, and with maxValue 500 a value of 250 rises 50 px.
	 */
	private void drawBipolarBars(Canvas canvas, double[] values) {	
		float centerY, barTop;
		float barLeft;
		float barRight;
		float barBottom;
		
		if (maxValue==0.0D)
			return;
		
		float barWidth = owner.getSizeHeight();
		float barSpacing = TaChartFragment.getSizeWidth();
		int canvasHeight = getHeight();
		
		double range = maxValue;
		// Integer division: the center is rounded down before it becomes a float.
		centerY = (canvasHeight - 1) / 2;		
		float x = 0F;
		for(int i=TrendLineView.lastStartIndex;i<values.length;i++){	
			double value = values[i];
			if(value != Double.MIN_VALUE ){	
				float barHeight = (float)(value*centerY/range);	
				if(barHeight > 0){
					// Any nonzero value gets at least one pixel, so small values stay visible.
					if(barHeight < 1){
						barHeight = 1;
					}
					barTop = centerY - barHeight;
					barLeft = x;
					barRight = x + barWidth;
					barBottom = centerY;				
					barGradient = new LinearGradient(barLeft, barBottom, barRight, barBottom,
							ColorPalette.colorBand4, null, Shader.TileMode.CLAMP);
					fillPaint.setShader(barGradient);				
					canvas.drawRect(barLeft, barTop, barRight, barBottom, fillPaint);				
				}else if(barHeight < 0){
					if(barHeight > -1){
						barHeight = -1;
					}
					// Negative bars start one pixel below the center, leaving the center row free.
					barTop = (centerY + 1);
					barBottom = barTop - barHeight;
					barLeft = x;
					barRight = x + barWidth;					
					barGradient = new LinearGradient(barLeft, barBottom, barRight, barBottom,
							ColorPalette.colorBand5, null, Shader.TileMode.CLAMP);
					fillPaint.setShader(barGradient);							
					canvas.drawRect(barLeft, barTop, barRight, barBottom, fillPaint);				
				}
			}
			x += barSpacing;
		}	
	}
	
	/**
	 * Same drawing as drawBipolarBars but scaled by maxValue1, so BranchValueLayer can draw its
	 * daily bars on a second scale beside its cumulative line.
	 */
	private void drawBipolarBarsAlt(Canvas canvas, double[] values) {
		float barHeight, barBottom, barTop, barLeft, barRight, centerY;

		if (maxValue1 == 0.0D)
			return;
		
		float barWidth = owner.getSizeHeight();
		float barSpacing = TaChartFragment.getSizeWidth();
		int canvasHeight = getHeight();

		centerY = (canvasHeight - 1) / 2;
		float x = 0F;
		for (int i = TrendLineView.lastStartIndex; i < values.length; i++) {
			double value = values[i];
			if (value != Double.MIN_VALUE) {
				barHeight = (float) (value * centerY / maxValue1);
				if (barHeight > 0) {
					if (barHeight < 1) {
						barHeight = 1;
					}
					barTop = centerY - barHeight;
					barLeft = x;
					barRight = x + barWidth;
					barBottom = centerY;
					barGradient = new LinearGradient(barLeft, barBottom, barRight,
							barBottom, ColorPalette.colorBand4, null,
							Shader.TileMode.CLAMP);
					fillPaint.setShader(barGradient);
					canvas.drawRect(barLeft, barTop, barRight, barBottom,
							fillPaint);
				} else if (barHeight < 0) {
					if (barHeight > -1) {
						barHeight = -1;
					}
					barTop = (centerY + 1);
					barBottom = barTop - barHeight;
					barLeft = x;
					barRight = x + barWidth;
					barGradient = new LinearGradient(barLeft, barBottom, barRight,
							barBottom, ColorPalette.colorBand5, null,
							Shader.TileMode.CLAMP);
					fillPaint.setShader(barGradient);
					canvas.drawRect(barLeft, barTop, barRight, barBottom,
							fillPaint);
				}
			}
			x += barSpacing;
		}
	}

	private void drawLevel(Canvas canvas, double[] values, double targetValue,
			float oldYscale) {

	}

	private void drawPair(Canvas canvas, double[] values1, double[] values2,
			float newYscale) {

	}

	private void drawPairFill(Canvas canvas, double[] values1, double[] values2,
			float newYscale) {

	}

	private void drawTriple(Canvas canvas, double[] values1, double[] values2,
			double[] values3, float newYscale) {

	}

	// The view core: the selected indicator, its data, the visible range, selection and drawing.

	private boolean active = true;
	/**
	 * When set, each refresh selects the last bar; otherwise it reselects selectedIndex if one has
	 * been stored.
	 */
	private boolean followLatest = true;
	/**
	 * -1 means no bar stored; setSelectedIndex stores one and clearData resets it.
	 */
	private int selectedIndex = -1;

	public IndicatorType getBranch() {
		return branch;
	}

	/**
	 * Selects the indicator drawn here and updates its labels. Returns whether the indicator
	 * changed; the caller then reloads the data (loadData).
	 */
	public boolean setBranch2(IndicatorType type) {
		// Returns false for null or for the current type, so callers skip the reload when nothing
		// changed.
		if (type == null || type == branch) {
			return false;
		}
		branch = type;
		if (owner != null) {
			ChartIndicator renderer = type.getRenderer(this);
			// Labels are written only after bind, since titleView is one of the aliases bind sets.
			if (renderer != null && titleView != null) {
				renderer.updateLabels();
			}
		}
		return true;
	}

	/**
	 * Moves to the next indicator of the same group, from the last one back to the first.
	 */
	private void advanceSelection() {
		if (branch == null) {
			return;
		}
		// Wraps from the last type of a category to that category's first type. After
		// Consultancy_TODAYINDEX the next ordinal wraps to VOL, whose category 0 differs from 7,
		// so ofCategory(7, 0) gives GAIN; after Future_Price_Diff comes FOREIGN_VALUE of category
		// 1, so the chart returns to VOL.
		IndicatorType[] types = IndicatorType.values();
		IndicatorType next = types[(branch.ordinal() + 1) % types.length];
		if (next.getCategory() != branch.getCategory()) {
			next = IndicatorType.ofCategory(branch.getCategory(), 0);
		}
		if (setBranch2(next)) {
			loadData();
		}
	}

	/**
	 * True for Branch1 to Branch7, the only types in Branch1's category; isSpecialBranch asks the
	 * same.
	 */
	public boolean isKType() {
		return branch != null && branch.getCategory() == IndicatorType.Branch1.getCategory();
	}

	public boolean isSpecialBranch() {
		return isKType();
	}

	/**
	 * Holds for the same Branch types, as they are the only ones whose renderer is a
	 * BranchValueLayer.
	 */
	public boolean hasValueBranch() {
		return branch != null && branch.getRenderer(this) instanceof BranchValueLayer;
	}

	/**
	 * While false, refresh skips the calculation and onDraw draws nothing; the arrays keep their
	 * last values.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Falls back to VOL when no indicator has been chosen, then loads the bars.
	 */
	public void initChart() {
		if (branch == null) {
			branch = IndicatorType.VOL;
		}
		loadData();
	}

	/**
	 * Drops only the reference to the bar list and the count; clearData also resets the value
	 * arrays.
	 */
	public void clearCache() {
		bars = null;
		dataCount = 0;
	}

	public void clearData() {
		clearCache();
		indicatorValues = new double[0];
		secondValues = new double[0];
		tertiaryValues = new double[0];
		selectedIndex = -1;
		invalidate();
	}

	/**
	 * After clearData dataCount is 0, so resetRange sets the range to 0..0 and recalcRange leaves
	 * maxValue and minValue as they were.
	 */
	public void resetChart() {
		clearData();
		resetRange();
	}

	/**
	 * Takes the main chart's bars, recomputes the selected indicator over them and redraws.
	 */
	public void loadData() {
		if (owner == null) {
			return;
		}
		// The count is set here as well, although refresh takes the bars again.
		bars = owner.getMainData();
		dataCount = bars == null ? 0 : bars.size();
		refresh();
	}

	/**
	 * CciIndicator and SeriesLoader compute on a worker thread and return from calculate before
	 * their values exist; they later call setRange from the UI thread to rescale and redraw.
	 */
	public void refresh() {
		// the main chart's bars as they stand now (a period change loads a new list)
		if (owner != null) {
			bars = owner.getMainData();
		}
		// quotes points at the same list, for the marker and dot drawing code.
		quotes = bars;
		if (branch == null || bars == null) {
			invalidate();
			return;
		}
		dataCount = bars.size();
		ChartIndicator renderer = branch.getRenderer(this);
		if (renderer != null && active) {
			renderer.calculate();
			recalcRange();
			// the scale labels follow the new range
			if (valueView != null) {
				valueView.updateValueLabels();
			}
			// With followLatest the header shows the newest bar after every refresh, e.g. bar 99
			// of 100; otherwise the bar picked earlier is shown again with the new values.
			if (followLatest && dataCount > 0) {
				selectIndex(dataCount - 1);
			} else if (selectedIndex >= 0) {
				selectIndex(selectedIndex);
			}
		}
		invalidate();
	}

	/**
	 * Only the Branch charts reload here; others keep their values.
	 */
	public void refreshBranch() {
		if (isKType()) {
			refresh();
		}
	}

	public void refreshTrendLine() {
		invalidate();
	}

	/**
	 * Reloads only Branch charts, and only when a stock is given.
	 */
	public void updateBranchData(PortfolioEntry stock) {
		if (stock != null && isSpecialBranch()) {
			loadData();
		}
	}

	/**
	 * Reloads only when newStock is a different object from lastStock; a new object with equal
	 * contents still reloads.
	 */
	public void updateBranchPair(PortfolioEntry newStock, PortfolioEntry lastStock) {
		if (newStock != null && newStock != lastStock) {
			updateBranchData(newStock);
		}
	}

	public void setRange(int start, int end) {
		setRange(start, end, true);
	}

	/**
	 * With redraw false the new range only shows on the next invalidate.
	 */
	public void setRange(int start, int end, boolean redraw) {
		startIndex = start;
		endIndex = end;
		recalcRange();
		if (redraw) {
			invalidate();
		}
	}

	/**
	 * Shows the whole data set; with no bars the end stays 0.
	 */
	public void resetRange() {
		startIndex = 0;
		endIndex = dataCount > 0 ? dataCount - 1 : 0;
		recalcRange();
	}

	/**
	 * Lets the selected indicator set maxValue and minValue for the visible bars.
	 */
	public void recalcRange() {
		if (branch == null || dataCount == 0) {
			return;
		}
		// An end of 0 or less, or past the data, means the last bar: with 100 bars, setRange(20,
		// 0) and setRange(20, 150) both scale bars 20 to 99. start is then clamped to 0..end.
		int end = endIndex <= 0 || endIndex >= dataCount ? dataCount - 1 : endIndex;
		int start = Math.max(0, Math.min(startIndex, end));
		// Both bounds are zeroed first, so a renderer that sets only one of them, such as
		// PsyIndicator setting only maxValue, gets 0 for the other.
		maxValue = 0;
		minValue = 0;
		ChartIndicator renderer = branch.getRenderer(this);
		if (renderer != null) {
			renderer.computeRange(start, end);
		}
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setFollowLatest(boolean followLatest) {
		this.followLatest = followLatest;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		selectIndex(index);
	}

	/**
	 * Compares y with getTop and getBottom, which are in the parent's coordinates, so y has to be
	 * too; a hidden chart contains no y.
	 */
	public boolean containsY(float y) {
		return getVisibility() == View.VISIBLE && y >= getTop() && y <= getBottom();
	}

	public void relayoutBottom() {
		alignParentBottom();
	}

	public void restoreBottom() {
		clearAlignParentBottom();
	}

	public void updateValueVisibility(boolean visible) {
		if (valueView != null) {
			valueView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The argument is not used; only a new layout pass is requested.
	 */
	public void setLandscape(boolean landscape) {
		requestLayout();
	}

	public void layoutValues() {
		refreshValueView();
	}

	public void layoutTrendLine() {
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn while inactive, without a branch or without bars.
		if (branch == null || bars == null || dataCount == 0 || !active) {
			return;
		}
		ChartIndicator renderer = branch.getRenderer(this);
		if (renderer != null) {
			// x = 0 is the first visible bar's place on the scrolled main chart, which may lie partly left of the edge
			canvas.translate(TrendLineView.lastStartIndex * TaChartFragment.getSizeWidth() - owner.mainChart.getStartX(), 0);
			renderer.draw(canvas);
		}
	}

	/**
	 * Returns an array of one slot per bar, every slot holding the no-value marker.
	 */
	private double[] fillMinValues(double[] values) {
		int size = bars == null ? 0 : bars.size();
		// Reuses the array when its length already matches the bar count and otherwise allocates
		// one; with no bars the result is empty.
		if (values == null || values.length != size) {
			values = new double[size];
		}
		Arrays.fill(values, Double.MIN_VALUE);
		return values;
	}

	/**
	 * Draws a dot for each nonzero flag at the given percentage of the chart height.
	 */
	private void drawDotSeries(Canvas canvas, double[] flags, double level, int height) {
		float step = TaChartFragment.getSizeWidth();
		float x = step / 2f;
		// level is a percentage of the height measured from the bottom: level 25 in a 100 px view
		// gives y 75. Positive flags draw red and negative green, with a radius of a third of a
		// slot but at least 2 px.
		float y = (float) (height - level * height / 100.0);
		for (int i = TrendLineView.lastStartIndex; i < flags.length; i++) {
			if (flags[i] != Double.MIN_VALUE && flags[i] != 0) {
				fillPaint.setShader(null);
				fillPaint.setColor(flags[i] > 0 ? Color.RED : Color.GREEN);
				canvas.drawCircle(x, y, Math.max(2f, step / 3f), fillPaint);
			}
			x += step;
		}
	}

	public void selectIndex(int index) {		
			// Out of range indexes, including -1, are ignored; branch must be set.
			if(index >= 0 && index < dataCount){
				getBranch().getRenderer(this).showValuesAt(index);
			}	
	}

	private static String formatValueWith(double value, String formatString) {
		String valueText = "";	
		if (value != Double.MIN_VALUE) {
			// formatString is a format pattern such as "%.1f"; the no-value marker gives an empty
			// string.
			valueText = String.format(formatString + "", value);
		}
		return valueText;
	}

	private static String formatTitle(String title, int period) {
		// Pads the period to two digits: formatTitle("RSI", 6) gives "RSI06:" and
		// formatTitle("CCI", 14) gives "CCI14:".
		return String.format("%s%02d:", title, period);
	}
	
	/**
	 * Two decimals, or empty for the no-value marker.
	 */
	private static String formatPrice(double v) {
		String text = "";
		if (v != Double.MIN_VALUE)
			text = String.format("%.2f", new Object[] { Double.valueOf(v) });  
		return text;
	}

	/**
	 * Same output as formatTitle; MtmChart uses this one.
	 */
	private static String formatLabel(String title, int period) {
		return String.format("%s%02d:", title, period);
	}

	/**
	 * Positive maps to the up text color, negative to the down text color and zero to orangeColor.
	 */
	private int signColor(int sign) {
		int color;
		if (sign > 0)
			color = ColorPalette.upTextColor;
		else if (sign < 0)
			color = ColorPalette.downTextColor;
		else
			color = orangeColor;
		return color;
	}
	
	/**
	 * Colors by the sign PriceFormat.trendOf reports for the series at index.
	 */
	private int signColorAt(double[] series, int index) {				
		return signColor(PriceFormat.trendOf(series, index));
	}
	
	/**
	 * Reads the parameter's setting for the period the fragment currently shows.
	 */
	private int periodFor(IndicatorParam param) {
		return param.getValue(owner.getPeriod());
	}

	private void applyData(TechnicalIndicators.IndicatorBase helper) {
		// The helper's lines replace the three shared arrays and its bounds set maxValue and
		// minValue; refresh runs computeRange afterwards, which may set the bounds again.
		helper.calculate();
		indicatorValues = helper.getLine1();
		secondValues = helper.getLine2();
		tertiaryValues = helper.getLine3();
		maxValue = helper.getMax();
		minValue = helper.getMin();
	}

	// Line through two points: returns x for value3 when reverse is set, else the y at value3.
	private float solveLinear(float x1, float x2, float y1, float value2, float value3, boolean reverse) {
		float k, h;
		// When both y values are equal the line is horizontal and no x can be solved for another
		// y, so the second point is moved a pixel to give a slope. Normal case: (0, 100) and (50,
		// 50) give k -1 and h 100, and reverse for y 0 returns x 100.
		if(value2 == y1){
			float y3 = y1 - 1;
			k = (y1 - y3)/(x1 - x2);
			h = (x1 * y3 - x2 * (y1 + 1))/(x1 - x2);
		}
		else{
			k = (y1 - value2)/(x1 - x2);
			h = (x1 * value2 - x2 * y1 )/(x1 - x2);
		}
		float result;
		// Equal x values make a vertical line, for which reverse returns that x.
		if(x1 - x2 == 0){
			if(reverse)
				result = x1;
			else
				result = k * value3 + h;
		}
		else{
			if(reverse)
				result = (value3 - h)/k;
			else
				result = k * value3 + h;
		}
		return result;
	}
	/**
	 * Rate of change in percent over periodFor(ROC) bars, serving IndicatorType.ROC. With a period
	 * of 10, a close of 110 now and 100 ten bars back give 10; the first period bars stay without
	 * a value.
	 */
	public class ObvSeries implements ChartIndicator {

		@Override
		public void calculate() {
			int value = periodFor(IndicatorParam.ROC);
			indicatorValues = fillMinValues(indicatorValues);
			
			for (int i = 0; i < bars.size(); i++) {
				PriceBar data = bars.get(i);
				if(i < value){
					indicatorValues[i] = Double.MIN_VALUE;
				}else{
					PriceBar compare = bars.get(i-value);
					indicatorValues[i] = (data.getClose() - compare.getClose())/compare.getClose()*100;
				}			
			}
		}

		/**
		 * No-value slots take part in the scan. Double.MIN_VALUE is a tiny positive number, so
		 * when only such slots and negative values are in range the maximum becomes
		 * Double.MIN_VALUE and is reset to 0; a window without values ends at 0..0 and draws
		 * nothing.
		 */
		@Override
		public void computeRange(int i, int j) {
			if(i < 0){
				i = 0;
			}
			if(j >= dataCount){
				j = dataCount -1;
			}
			maxValue = Double.NEGATIVE_INFINITY;
			minValue = Double.POSITIVE_INFINITY;
			for (;i <= j; i++) {
				if (maxValue < indicatorValues[i]) {
					maxValue = indicatorValues[i];
				}				
				if (minValue > indicatorValues[i]) {
					minValue = indicatorValues[i];
				}			
			}
			if (maxValue == Double.MIN_VALUE) {
				maxValue = 0;
			}		
			if (minValue == Double.MIN_VALUE) {
				minValue = 0;
			}
		}

		@Override
		public void draw(Canvas canvas) {
			// Markers go under the line and the begin/end line over it.
			if (trendlinechart.showLabels) {
				drawBeginEndMarkersWithValues(canvas, getHeight(), indicatorValues);
			}
			drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
			if (trendlinechart.showLabels) {
				drawBeginEndLineWithValues(canvas, getHeight(), indicatorValues);
			}
		}

		@Override
		public void updateLabels() {
			titleView.setText(formatTitle("ROC", periodFor(IndicatorParam.ROC)));
		}

		/**
		 * The value is passed to the formatter as a fraction, 12.5 becoming 0.125; exactly 0 shows
		 * as "0%".
		 */
		@Override
		public void showValuesAt(int index) {	
			PriceFormat.trendOf(indicatorValues, index);		
			ColorPalette.setTextColorByChange((float) indicatorValues[index] / 100.0F, valueLabel1);
			
			String s;
			if(indicatorValues[index] == Double.MIN_VALUE)
				s = "";
			else if(indicatorValues[index] == 0)
				s = "0%";
			else
				s = PriceFormatter.formatPercent((float)indicatorValues[index]/100, true);
			
			valueLabel1.setText(s);
			MainContentChart.setTextAndArrowColor(valueLabel1);
		}

		@Override
		public int getLineCount() {
			return 1;
		}

	}

	/**
	 * Money flow index over periodFor(MFI) bars, serving IndicatorType.MFI: each bar's typical
	 * price (high + low + close) / 3 times its volume counts as positive flow when the typical
	 * price rose against the previous bar and as negative flow when it fell.
	 */
	public class BollingerSeries implements ChartIndicator {

		@Override
		public void calculate() {
			indicatorValues = fillMinValues(indicatorValues);
			int value = periodFor(IndicatorParam.MFI);
			double tp = 0;
			// With no more bars than the period the series stays empty.
			if(bars.size() <= value)
				return;			
			double typical[] = new double[0];
			typical = fillMinValues(typical);			
			// typical price of each bar
			for(int i=0;i<bars.size();i++){
				PriceBar data = bars.get(i);
				tp = (data.getHigh() + data.getLow() + data.getClose())/3;
				typical[i] = tp;				
			}			
			// Stopping at `value` keeps j - 1 at 0 or more in the window loop, so the lowest
			// `value` entries stay unset.
			for(int i=typical.length-1;i>=value;i--){				
				// Each sum starts at the no-value marker and takes its first matching product as
				// its start. Flat bars add 0 to the negative side, so a window with only rising
				// and flat bars has a negative sum of 0 and yields 100.
				double posMoneyFlow = Double.MIN_VALUE;
				double negMoneyFlow = Double.MIN_VALUE;			
				for(int j=i; j>=(i-value+1); j--){
					int flow = 0;
					if(typical[j] > typical[j-1])
						flow = 1;
					else if(typical[j] < typical[j-1])
						flow = -1;
					else 
						flow = 0;
					PriceBar data = bars.get(j);
					if(flow > 0){
						if(posMoneyFlow == Double.MIN_VALUE)
							posMoneyFlow = typical[j]*data.getVolume();
						else 
							posMoneyFlow += typical[j]*data.getVolume();
					}else if(flow < 0){
						if(negMoneyFlow == Double.MIN_VALUE)
							negMoneyFlow = typical[j]*data.getVolume();
						else 
							negMoneyFlow += typical[j]*data.getVolume();
					}else{
						if(negMoneyFlow == Double.MIN_VALUE)
							negMoneyFlow = 0;
						else 
							negMoneyFlow += 0;
					}								
				}
				// A window without any rising bar, or with only rising bars, leaves the slot
				// unset.
				if(posMoneyFlow == Double.MIN_VALUE || negMoneyFlow == Double.MIN_VALUE)
					continue;
				// The money ratio is cut to two decimals first: positive 300 and negative 100 give
				// 3.00 and an index of 100 - 100 / 4 = 75.
				double ratio = 100-100/(1+Math.floor(posMoneyFlow/negMoneyFlow*100)/100);
				indicatorValues[i] = (ratio);	
			}			
		}

		@Override
		public void computeRange(int i, int j) {
			if(i < 0){
				i = 0;
			}
			if(j >= dataCount){
				j = dataCount -1;
			}
			maxValue = Double.NEGATIVE_INFINITY;
			minValue = Double.POSITIVE_INFINITY;
			for (;i <= j; i++) {
				if (maxValue < indicatorValues[i]) {
					maxValue = indicatorValues[i];
				}				
				if (minValue > indicatorValues[i]) {
					minValue = indicatorValues[i];
				}			
			}
			if (maxValue == Double.MIN_VALUE) {
				maxValue = 0;
			}		
			if (minValue == Double.MIN_VALUE) {
				minValue = 0;
			}			
		}

		@Override
		public void draw(Canvas canvas) {
			if (trendlinechart.showLabels) {
				drawBeginEndMarkersWithValues(canvas, getHeight(), indicatorValues);
			}
			drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
			if (trendlinechart.showLabels) {
				drawBeginEndLineWithValues(canvas, getHeight(), indicatorValues);
			}
		}

		@Override
		public void updateLabels() {
			titleView.setText(formatTitle("MFI", periodFor(IndicatorParam.MFI)));
		}

		@Override
		public void showValuesAt(int index) {				
			double lastValue = (float) PriceFormat.trendOf(indicatorValues, index);		
			ColorPalette.setTextColorByChange(lastValue, valueLabel1);
			
			// Exactly 0 shows as empty, the same as no value.
			if (indicatorValues[index] != 0
					&& indicatorValues[index] != Double.MIN_VALUE) {
				valueLabel1.setText(PriceFormatter.formatValue(indicatorValues[index], false) + PriceFormat.arrowOf(lastValue));
			}
			else {
				valueLabel1.setText("");
			}
			MainContentChart.setTextAndArrowColor(valueLabel1);
		}

		@Override
		public int getLineCount() {
			return 1;
		}

	}

	private ImageView redDot;

	private ImageView greenDot;

	/**
	 * Combines three signals per bar. secondValues is 1 when the MACD histogram is at or above
	 * zero and K is at or above D, else -1, and 0 on the first bar; indicatorValues is the running
	 * sum of those flags; tertiaryValues counts the buy conditions met (K ≥ D, MACD ≥ 0, MA10 ≥
	 * MA35) on bars flagged 1 and minus the sell conditions met on the others.
	 */
	private class CrossSignalMode implements ChartIndicator {

		public void calculate() {
			final int size = bars.size();

			float[] ma10 = new float[size];
			float[] ma35 = new float[size];

			float[] rsv = new float[size];

			float[] kValue = new float[size];
			float[] dValue = new float[size];

			float[] ema12 = new float[size];
			float[] ema26 = new float[size];

			float[] dif = new float[size];
			float[] dea = new float[size];

			float[] macd = new float[size];
			int[] buyMacd = new int[size];
			int[] buyKD = new int[size];

			int[] buyMA10and35 = new int[size];
			int[] buyFinalValue = new int[size];

			int[] sellMacd = new int[size];
			int[] sellKD = new int[size];

			int[] sellMA10and35 = new int[size];
			int[] sellFinalValue = new int[size];

			indicatorValues = fillMinValues(indicatorValues);
			secondValues = fillMinValues(secondValues);
			tertiaryValues = fillMinValues(tertiaryValues);

			// 計算MA10 與MA35
			float ma10Total = 0;
			float ma35Total = 0;

			for (int n = 0; n < size; n++) {
				final PriceBar dq = bars.get(n);

				ma10Total += dq.getClose();
				// The running sums add each close and, once the window is full, divide and then
				// drop the oldest close, so the sum holds the first closes of the next window.
				// Until 10 and 35 closes are in, the averages stay 0.
				if (n >= 9) {
					ma10[n] = ma10Total / 10;
					ma10Total -= bars.get(n - 9).getClose();
				} else {
					ma10[n] = 0;
				}

				ma35Total += dq.getClose();
				if (n >= 34) {
					ma35[n] = ma35Total / 35;
					ma35Total -= bars.get(n - 34).getClose();
				} else {
					ma35[n] = 0;
				}

				// highest high and lowest low of the last 77 bars
				float highestValue = Float.MIN_VALUE;
				float lowestValue = Float.MAX_VALUE;
				for (int j = n; j + 78 - 1 > n; j--) {
					if (bars.get(j).getHigh() > highestValue) {
						highestValue = bars.get(j).getHigh();
					}

					if (bars.get(j).getLow() < lowestValue) {
						lowestValue = bars.get(j).getLow();
					}

					if (j == 0) {
						break;
					}
				}

				// Calc. RSV
				if (highestValue == lowestValue) {
					rsv[n] = 0;
				} else {
					// RSV places the close within the window's range in percent: low 10, high 20
					// and close 15 give 50; a flat window gives 0.
					rsv[n] = (dq.getClose() - lowestValue) * 100
							/ (highestValue - lowestValue);
				}

				// Calc. K Value and D Value
				if (n == 0) {
					kValue[n] = rsv[n];
					dValue[n] = kValue[n];
				} else {
					// K moves one eleventh of the way toward RSV and D one ninth toward K: K 50
					// and RSV 72 give (72 + 500) / 11 = 52.
					kValue[n] = (rsv[n] * 1 + kValue[n - 1] * 10) / (11f);

					if (n == 1) {
						dValue[n] = kValue[n];
					} else {
						dValue[n] = (kValue[n] * 1 + dValue[n - 1] * 8) / (9f);
					}
				}

				// 計算EMA
				if (n == 0) {
					ema12[n] = dq.getClose();
					ema26[n] = dq.getClose();
				} else {
					// EMA12 weighs the close 2 against 9, EMA26 2 against 19 and DEA 2 against 49;
					// the histogram is twice DIF minus DEA.
					ema12[n] = (2 * dq.getClose() + ema12[n - 1] * 9) / 11f;
					ema26[n] = (2 * dq.getClose() + ema26[n - 1] * 19) / 21f;
				}

				dif[n] = ema12[n] - ema26[n];

				if (n == 0) {
					dea[n] = dif[n];
				} else {
					dea[n] = (2 * dif[n] + dea[n - 1] * 49) / 51f;
				}

				macd[n] = (dif[n] - dea[n]) * 2;

				if (kValue[n] >= dValue[n]) {
					buyKD[n] = 1;
				} else {
					buyKD[n] = 0;
				}

				if (macd[n] >= 0) {
					buyMacd[n] = 1;
				} else {
					buyMacd[n] = 0;
				}

				if (ma10[n] >= ma35[n]) {
					buyMA10and35[n] = 1;
				} else {
					buyMA10and35[n] = 0;
				}

				buyFinalValue[n] = buyKD[n] + buyMacd[n] + buyMA10and35[n];

				if (kValue[n] < dValue[n]) {
					sellKD[n] = -1;
				} else {
					sellKD[n] = 0;
				}

				if (macd[n] < 0) {
					sellMacd[n] = -1;
				} else {
					sellMacd[n] = 0;
				}

				if (ma10[n] < ma35[n]) {
					sellMA10and35[n] = -1;
				} else {
					sellMA10and35[n] = 0;
				}

				sellFinalValue[n] = sellKD[n] + sellMacd[n] + sellMA10and35[n];

				// The first bar has no previous state, so its flag is 0 and the running sum starts
				// at 0.
				if (n == 0) {
					secondValues[n] = 0;
				} else if (macd[n] >= 0 && kValue[n] >= dValue[n]) {
					secondValues[n] = 1;
				} else {
					secondValues[n] = -1;
				}

				if (n == 0) {
					indicatorValues[n] = 0;
				} else {
					indicatorValues[n] = indicatorValues[n - 1] + secondValues[n];
				}

				if (secondValues[n] == 1) {
					tertiaryValues[n] = buyFinalValue[n];
				} else {
					tertiaryValues[n] = sellFinalValue[n];
				}
			}
		}

		public void draw(Canvas canvas) {
			drawPairFill(canvas, indicatorValues, secondValues, getHeight() - 1);
		}

		public void computeRange(int first, int last) {
			if (first < 0) {
				first = 0;
			}

			if (last >= dataCount) {
				last = dataCount - 1;
			}

			maxValue = Double.NEGATIVE_INFINITY;
			minValue = Double.POSITIVE_INFINITY;
			for (int i = first; i <= last; i++) {
				if (maxValue < indicatorValues[i]) {
					maxValue = indicatorValues[i];
				}

				if (minValue > indicatorValues[i]) {
					minValue = indicatorValues[i];
				}
			}

			if (minValue == maxValue) {
				// special case: all values are same
				minValue--;
				maxValue++;
			} else if (minValue > maxValue) {
				// special case: all values are invalid
				if (minValue != Double.POSITIVE_INFINITY) {
					maxValue = minValue + 1;
				} else if (maxValue != Double.NEGATIVE_INFINITY) {
					minValue = maxValue - 1;
				} else {
					maxValue = 1;
					minValue = -1;
				}
			}
		}

		@Override
		public int getLineCount() {
			return 3;
		}

		@Override
		public void updateLabels() {
		}

		@Override
		public void showValuesAt(int n) {
			// Dots mark only the bar where the flag changes: red when it turns to 1, green when it
			// turns to -1; both are hidden on other bars and on bar 0.
			if (n > 0 && secondValues[n] != secondValues[n - 1]) {
				if (secondValues[n] == 1) {
					redDot.setVisibility(View.VISIBLE);
					greenDot.setVisibility(View.GONE);
				} else if (secondValues[n] == -1) {
					redDot.setVisibility(View.GONE);
					greenDot.setVisibility(View.VISIBLE);
				} else {
					redDot.setVisibility(View.GONE);
					greenDot.setVisibility(View.GONE);
				}
			} else {
				redDot.setVisibility(View.GONE);
				greenDot.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Three rows of dots at 25, 50 and 75 percent of the height: indicatorValues is 1 when MA10 ≥
	 * MA35, secondValues when K ≥ D and tertiaryValues when the MACD histogram ≥ 0, else -1.
	 * drawDotSeries draws 1 red and -1 green.
	 */
	private class StochasticBandMode implements ChartIndicator {

		public void calculate() {
			final int size = bars.size();

			float[] ma10 = new float[size];
			float[] ma35 = new float[size];

			float[] rsv = new float[size];

			float[] kValue = new float[size];
			float[] dValue = new float[size];

			float[] ema12 = new float[size];
			float[] ema26 = new float[size];

			float[] dif = new float[size];
			float[] dea = new float[size];

			float[] macd = new float[size];
			// The arrays are only grown here, not refilled; the loop below writes every slot below
			// size, and slots past size keep older values.
			if (indicatorValues.length < size) {
				indicatorValues = new double[size];
			}
			if (secondValues.length < size) {
				secondValues = new double[size];
			}
			if (tertiaryValues.length < size) {
				tertiaryValues = new double[size];
			}

			// 計算MA10 與MA35
			float ma10Total = 0;
			float ma35Total = 0;

			for (int n = 0; n < size; n++) {
				final PriceBar dq = bars.get(n);

				ma10Total += dq.getClose();
				if (n >= 9) {
					ma10[n] = ma10Total / 10;
					ma10Total -= bars.get(n - 9).getClose();
				} else {
					ma10[n] = 0;
				}

				ma35Total += dq.getClose();
				if (n >= 34) {
					ma35[n] = ma35Total / 35;
					ma35Total -= bars.get(n - 34).getClose();
				} else {
					ma35[n] = 0;
				}

				if (ma10[n] >= ma35[n]) {
					indicatorValues[n] = 1;
				} else {
					indicatorValues[n] = -1;
				}

				// highest high and lowest low of the last 77 bars
				float highestValue = Float.MIN_VALUE;
				float lowestValue = Float.MAX_VALUE;
				for (int j = n; j + 78 - 1 > n; j--) {
					if (bars.get(j).getHigh() > highestValue) {
						highestValue = bars.get(j).getHigh();
					}

					if (bars.get(j).getLow() < lowestValue) {
						lowestValue = bars.get(j).getLow();
					}

					if (j == 0) {
						break;
					}
				}

				// Calc. RSV
				if (highestValue == lowestValue) {
					rsv[n] = 0;
				} else {
					rsv[n] = (dq.getClose() - lowestValue) * 100
							/ (highestValue - lowestValue);
				}

				// Calc. K Value and D Value
				if (n == 0) {
					kValue[n] = rsv[n];
					dValue[n] = kValue[n];
				} else {
					kValue[n] = (rsv[n] * 1 + kValue[n - 1] * 10) / (11f);

					if (n == 1) {
						dValue[n] = kValue[n];
					} else {
						dValue[n] = (kValue[n] * 1 + dValue[n - 1] * 8) / (9f);
					}
				}

				if (kValue[n] >= dValue[n]) {
					secondValues[n] = 1;
				} else {
					secondValues[n] = -1;
				}

				// 計算EMA
				if (n == 0) {
					ema12[n] = dq.getClose();
					ema26[n] = dq.getClose();
				} else {
					ema12[n] = (2 * dq.getClose() + ema12[n - 1] * 9) / 11f;
					ema26[n] = (2 * dq.getClose() + ema26[n - 1] * 19) / 21f;
				}

				dif[n] = ema12[n] - ema26[n];

				if (n == 0) {
					dea[n] = dif[n];
				} else {
					dea[n] = (2 * dif[n] + dea[n - 1] * 49) / 51f;
				}

				macd[n] = (dif[n] - dea[n]) * 2;
				if (macd[n] >= 0) {
					tertiaryValues[n] = 1;
				} else {
					tertiaryValues[n] = -1;
				}
			}

		}

		public void draw(Canvas canvas) {
			int h = getHeight() - 1;
			drawDotSeries(canvas, indicatorValues, 1.0 * 25, h);
			drawDotSeries(canvas, secondValues, 1.0 * 50, h);
			drawDotSeries(canvas, tertiaryValues, 1.0 * 75, h);
		}

		public void computeRange(int first, int last) {
			// A fixed 0..100 scale, so drawDotSeries' percentage levels fall on fixed rows.
			minValue = 0;
			maxValue = 100;
		}

		@Override
		public int getLineCount() {
			return 0;
		}

		@Override
		public void updateLabels() {
		}

		@Override
		public void showValuesAt(int n) {
		}

	}

	/**
	 * indicatorValues is 1 while EMA12 is above EMA26 and 0 otherwise, secondValues holds J = 3K -
	 * 2D, and tertiaryValues a running score. Its EMA12 weighs the close 2 against 8, unlike the 2
	 * against 9 of the other two consultancy modes.
	 */
	private class SlowStochasticMode implements ChartIndicator {

		public void calculate() {
			final int size = bars.size();

			float[] rsv = new float[size];

			float[] kValue = new float[size];
			float[] dValue = new float[size];
			double[] jValue = new double[size];

			float[] ema12 = new float[size];
			float[] ema26 = new float[size];

			double[] buyscore = new double[size];

			indicatorValues = fillMinValues(indicatorValues);

			for (int n = 0; n < size; n++) {
				final PriceBar dq = bars.get(n);

				// highest high and lowest low of the last 77 bars
				float highestValue = Float.MIN_VALUE;
				float lowestValue = Float.MAX_VALUE;
				for (int j = n; j + 78 - 1 > n; j--) {
					if (bars.get(j).getHigh() > highestValue) {
						highestValue = bars.get(j).getHigh();
					}

					if (bars.get(j).getLow() < lowestValue) {
						lowestValue = bars.get(j).getLow();
					}

					if (j == 0) {
						break;
					}
				}

				// Calc. RSV
				if (highestValue == lowestValue) {
					rsv[n] = 0;
				} else {
					rsv[n] = (dq.getClose() - lowestValue) * 100
							/ (highestValue - lowestValue);
				}

				// Calc. K Value and D Value
				if (n == 0) {
					kValue[n] = rsv[n];
					dValue[n] = kValue[n];
				} else {
					kValue[n] = (rsv[n] * 1 + kValue[n - 1] * 10) / (11f);

					if (n == 1) {
						dValue[n] = kValue[n];
					} else {
						dValue[n] = (kValue[n] * 1 + dValue[n - 1] * 8) / (9f);
					}
				}

				// E.g. K 60 and D 50 give J = 180 - 100 = 80.
				jValue[n] = 3f * kValue[n] - 2f * dValue[n];

				// 計算EMA
				if (n == 0) {
					ema12[n] = dq.getClose();
					ema26[n] = dq.getClose();
				} else {
					ema12[n] = (2 * dq.getClose() + ema12[n - 1] * 8) / 10f;
					ema26[n] = (2 * dq.getClose() + ema26[n - 1] * 19) / 21f;
				}

				if (ema12[n] > ema26[n]) {
					indicatorValues[n] = 1;
				} else {
					indicatorValues[n] = 0;
				}

			}
			// secondValues and tertiaryValues are replaced by fresh local arrays rather than
			// refilled.
			secondValues = jValue;

			int count = 0;
			// The score is 0 on bar 0 and moves up one on each later bar with the flag set and
			// down one otherwise: flags 0, 1, 1, 0 give 0, 1, 2, 1. The loop runs to dataCount,
			// which equals size after refresh.
			for (int k = 0; k < dataCount; k++) {

				if (k == 0) {
					buyscore[k] = (double) count;
				} else if (indicatorValues[k] == 1) {
					count++;
					buyscore[k] = (double) count;
				} else if (indicatorValues[k] == 0) {
					count--;
					buyscore[k] = (double) count;
				}

			}
			tertiaryValues = buyscore;

		}

		/**
		 * The scale follows the score. max starts at 0, so it stays at 0 or above even when all
		 * scores are negative.
		 */
		public void computeRange(int first, int last) {
			minValue = Double.MAX_VALUE;
			maxValue = 0;

			if (first < 0) {
				first = 0;
			}

			if (last >= dataCount) {
				last = dataCount - 1;
			}

			for (int i = first; i <= last; i++) {
				if (i < bars.size()) {
					double score = tertiaryValues[i];
					if (maxValue < score) {
						maxValue = score;
					}

					if (minValue > score) {
						minValue = score;
					}
				}
			}
		}

		public void draw(Canvas canvas) {
			drawPair(canvas, indicatorValues, secondValues,
					getHeight() - 1);
		}

		@Override
		public void showValuesAt(int n) {
			// The red dot marks a rise of the average flag and the green dot a fall. Both are
			// hidden on bar 0.
			if (n > 0) {
				if (indicatorValues[n] == 1 && indicatorValues[n - 1] == 0) {
					redDot.setVisibility(View.VISIBLE);
					greenDot.setVisibility(View.GONE);
				} else if (indicatorValues[n] == 0 && indicatorValues[n - 1] == 1) {
					redDot.setVisibility(View.GONE);
					greenDot.setVisibility(View.VISIBLE);
				} else {
					redDot.setVisibility(View.GONE);
					greenDot.setVisibility(View.GONE);
				}
			} else {
				redDot.setVisibility(View.GONE);
				greenDot.setVisibility(View.GONE);
			}
		}

		@Override
		public int getLineCount() {
			return 3;
		}

		@Override
		public void updateLabels() {
		}

	}
	/**
	 * Aliases of the header labels set in bind; the consultancy, gain and label renderers write
	 * through these names.
	 */
	private TextView title1Label;
	private TextView label2;
	private TextView label3;
	private TextView valueView1;
	private TextView valueView2;
	private TextView valueView3;
	private double midValue;
	private final Paint paint = new Paint();
	/**
	 * Separate from the shared arrays: TurnPointIndicator fills all three, and GainIndicator and
	 * LabelIndicator use mValues.
	 */
	private double[] mValues = new double[0];
	private double[] mValues2 = new double[0];
	private double[] mValues3 = new double[0];;
	
	/**
	 * Turn point signals from a 9 bar RSI: turn1 flags bars where RSI falls below 21 and turn2
	 * bars where it rises above 79. mValues rates each bar 1, -1 or 0, mValues2 and mValues3 keep
	 * the two flag arrays, and showValuesAt turns the latest turns into projected prices.
	 */
	private class TurnPointIndicator implements ChartIndicator  {

		@Override
		public int getLineCount() {
			return 3;
		}

		@Override
		public void computeRange(int start, int end) {
			// Fixed 0..100 scale.
			maxValue= 100.0;
			minValue = 0.0;
			
		}

		@Override
		public void updateLabels() {
        	title1Label.setText("注意轉折1:");
        	label2.setText("注意轉折2:");
        	label3.setText("注意價:");
		}

		@Override
		public void calculate() {			
						
					double[] turn1 = new double[0];
					double[] turn2 = new double[0];
				    int dateSize = bars.size();
				   
					float RSI13[];
					 int RSIday;
					 RSIday=9;
					RSI13=new float[dateSize];
					 turn1 = fillMinValues(turn1);
					 turn2 = fillMinValues(turn2);
					 
					 
					 // Slots below the RSI length stay 0, as computeRsi writes from bar 9 on.
					 computeRsi(RSI13, RSIday, bars);
					 
					 mValues = fillMinValues(mValues);
					 int Diff1 = Integer.MAX_VALUE;
					 int Diff2 = Integer.MAX_VALUE;
					 int mDiff1 = Integer.MAX_VALUE;
					 int mDiff2 = Integer.MAX_VALUE;
					 for(int i = 0; i < dateSize ; i ++){
						 // The first and last bar carry no flag.
						 if( i == 0 || i == dateSize-1){
							 turn1[i] = 0.0;
							 turn2[i] = 0.0;
						 }else{
							 // RSI falling below 21 or rising above 79 marks a turn
							 if( RSI13[i] < 21.00f  && RSI13[i-1] > 21.00f){
								 turn1[i] = 1.0;
							 }else{
								 turn1[i] = 0.0;
							 }
							 if( RSI13[i] > 79.00f && RSI13[i-1] < 79.00f ){
								 turn2[i] = 1.0;
							 }else{
								 turn2[i] = 0.0;
							 } 
							 // The scans start near the end of the arrays, but slots after i still
							 // hold the fill value, so each finds the latest flagged bar up to i.
							 // Diff1 and mDiff1 count bars since the last low and high turn; Diff2
							 // and mDiff2 come from scans starting one slot earlier and count one
							 // bar less. All keep earlier values when no flag is found.
							 for(int a = turn1.length-2; a > 0 ; a--){ 
								 if(turn1[a] == 1.0 ){
									 Diff1 = i -a;
									break;
								 }
							 }
							 for(int a = turn1.length-3; a > 0 ; a--){ 
								 if(turn1[a] == 1.0 ){
									 Diff2 = i -a-1;
									break;
								 }
							 }
							//upper
							 for(int b = turn2.length-2; b > 0 ; b--){ 
								 if(turn2[b] == 1.0 ){
									 mDiff1 = i -b;
									break;
								 }
							 }
							 for(int b = turn2.length-3; b > 0 ; b--){ 
								 if(turn2[b] == 1.0 ){
									 mDiff2 = i -b-1;
									 break;
								 }
							 }
							
							 
						 }
						 // A bar is rated 1 when it has a low turn or when the last low turn lies
						 // no further back than mDiff2 and mDiff1 is not 0. Otherwise it is -1
						 // when it has a high turn or the last high turn is nearer than Diff2, and
						 // 0 in all other cases.
						 boolean isRBb = turn1[i] == 0.0 && (Diff1 > mDiff2 || mDiff1 == 0)? false:true;
						 boolean isGBb = turn2[i] == 0.0 && (mDiff1 >= Diff2)? false:true;
			
						
							 if( isRBb ){
								 mValues[i] = 1.0;
							 } else if( isGBb ){
								 mValues[i] = -1.0;
							 }else{
								 mValues[i] = 0.0;
							 }
						 
					 }
					 mValues2 = turn1;
					 mValues3 = turn2;
					
			
			
		}




		@Override
		public void draw(Canvas canvas) {			
				 drawTriple(canvas, mValues, mValues2,mValues3,(getHeight()-1));
		}
		/**
		 * Wilder style RSI: the first `day` price changes are averaged plainly, later ones
		 * smoothed as (average × (day - 1) + change) / day. mRSI holds the average gain and pRSI
		 * the average loss; RSI is 100 × gain / (gain + loss), 50 when both are 0, so average gain
		 * 2 and loss 1 give 66.7.
		 */
		private void computeRsi(float[] rsi, int day, List<PriceBar> bars) {
			 float mRSI = 0;
			 float pRSI = 0;
			 float yRSI = 0;
			 
			 for (int i = 1; i < bars.size(); i++) {
			 	float diff = bars.get(i).getClose() - bars.get(i-1).getClose();
			 	if (i <= day) {
			 		if (diff >= 0) { 
			 			mRSI += diff;
			 		} else {
			 			pRSI -= diff;
			 		}
			 		if (i == day) {
			 			mRSI = mRSI/day;
			 			pRSI = pRSI/day;
			 		}
			 	} else {
			 		mRSI = (mRSI*(day - 1) + (diff > 0 ? diff : 0))/day;
			 		pRSI = (pRSI*(day - 1) + (diff < 0 ? -diff : 0))/day;
			 	}
			 	if (i >= day) {
			 		yRSI = mRSI + pRSI;
			 		rsi[i] = yRSI != 0 ? 100 *  mRSI/(yRSI) : 50;
			 	}
			 }
		}

		@Override
		public void showValuesAt(int i) {
			int Diff1 = 0;
			int mDiff1 = 0;
			Log.e("devlog", "index"+i);
			// Needs 30 bars before the index; otherwise the labels keep their old text.
			if( i -30 >= 0 && bars.size() != 0){
				//lower
				
				for(int a = i-1; a > 0 ; a--){
					
					// This scan and the next find the latest low and high turn before i; when none
					// exists the distance stays 0 and bar i itself is used.
					if(mValues2[a] == 1.0 ) {
						 
						Diff1 = i -a;
						Log.e("devlog", "AA2"+Diff1);
						break;
					 }
				}
				
				for(int b = i-1; b > 0 ; b--){
					 if(mValues3[b] == 1.0 ){
						 
						 mDiff1 = i -b;
						 Log.e("devlog", "BB2"+mDiff1);
						break;
					 }
				}
				
				PriceBar q2 = bars.get(i-Diff1);
				PriceBar q3 = bars.get(i-mDiff1);
				
				// The low turn's level leans two thirds to its open and one third to its low, the
				// high turn's to its open and high: open 100 and low 97 give 99.
				float pos2 = (q2.getOpen()*2.0f+q2.getLow())/3.0f; 
				float pos3 = (q3.getOpen()*2.0f+q3.getHigh())/3.0f;  
				
				// Distance between the two levels, whichever is higher.
				double range = (pos3>pos2 ? pos3:pos2) - (pos2<=pos3 ? pos2 : pos3);
				double uy = 0.618 * range;
				double uy1 = range * 0.809;
				Log.e("devlog", "mValues2[index]"+mValues2[i]+"mValues3[index]"+mValues3[i]);
				 
				// On a low turn bar the projections lie above the low level by 1.75 × 0.618 and
				// 2.15 × 0.809 of the distance; on a high turn bar the same distances lie below
				// the high level. Levels 100 and 110 give 110.82 and 117.39 on a low turn.
				if( mValues2[i] == 1.0 ){
					 
					 double gap2=  pos2+(uy1*2.15);
					 Log.e("devlog", "注意轉折2:"+pos2+(uy1*2.15));
					 double gap1 =   pos2+(uy*1.75);
					 Log.e("devlog", "注意轉折1:"+pos2+(uy*1.75));
					 Log.e("devlog", "轉折價:"+pos2);
					 Log.e("devlog", "drawIconRED");
					 valueView1.setText( String.format("%.2f",gap1 ));
					 valueView2.setText( String.format("%.2f",gap2 ));
					 valueView3.setText( String.format("%.2f",pos2 ));
					 currentImage.setVisibility(View.VISIBLE);
					
				 }else if(mValues3[i] == 1.0 ){
					 
					 double gap2 = pos3-(uy1*2.15);
					 Log.e("devlog", "注意轉折2:"+gap2);
					 double gap1 = pos3-(uy*1.75);
					 Log.e("devlog", "注意轉折1:"+gap1);
					 Log.e("devlog", "轉折價:"+pos3);
					 Log.e("devlog", "drawIconGREEN");
					 valueView1.setText( String.format("%.2f",gap1 ));
					 valueView2.setText( String.format("%.2f",gap2 ));
					 valueView3.setText( String.format("%.2f",pos3 ));
					 currentImage.setVisibility(View.VISIBLE);
				 }
				 else {
					
					 valueView1.setText( "" );
					 valueView2.setText( "" );
					 valueView3.setText( "" );
					 currentImage.setVisibility(View.GONE);
				 }
				
				
			}
			 else{
				 Log.e("devlog", "return");
				 return;
			 }
			
		}

	}

	/**
	 * Percentage return of the user's recorded trades in the charted symbol, bar by bar, into
	 * mValues. The trade book is chosen by the mode of the performance or portfolio screen,
	 * depending on TabFragment.isCompact.
	 */
	public class GainIndicator implements ChartIndicator {
		
		private List<Transaction> allTrades;
		private List<Transaction> matchedTrades;

		GainIndicator() {}

		@Override
		public int getLineCount() {
			return 1;
		}

		/**
		 * With nothing in range the scale is -200..200; a single flat value is doubled away from
		 * zero, so 5..5 becomes 0..10 and -5..-5 becomes -10..0. NaN slots do not change the
		 * bounds, as comparisons with NaN are false.
		 */
		@Override
		public void computeRange(int start, int end) {
			if (start < 0 ) start = 0;
			if (end >= dataCount) end = dataCount -1;
			maxValue = Double.NEGATIVE_INFINITY;
            minValue = Double.POSITIVE_INFINITY;
            for (int i = start; i <= end ; ++i) {
	            if (maxValue < mValues[i]) maxValue = mValues[i];
	            if (minValue > mValues[i]) minValue = mValues[i];
            }
            if(maxValue == Double.MIN_VALUE) maxValue = 0;
            if(minValue == Double.MIN_VALUE) minValue = 0;
			if(maxValue == 0 && minValue == 0) {
				maxValue = 200;
				minValue = -200;
			}
            if (maxValue == minValue ) {
				if ( maxValue > 0) {
					maxValue = maxValue * 2;
					minValue = 0;
				} else  if ( maxValue < 0) {
					maxValue =0;
					minValue = minValue * 2;
				}
            }
		}

		@Override
		public void draw(Canvas canvas) {
			drawLineSeries(canvas, 0xFFFF00FF, mValues);
		}

		public void updateLabels() {
			
			title1Label.setText(getResources().getString(AppResources.StringRes.g_chart_gain)+":");
            if (Quadetec.isTrendProduct()) {
                title1Label.setTextColor(0xFFFF00FF);
                
            }
        }
		
		/**
		 * NaN and infinite values, as produced without cost or sales, show as empty; others get
		 * two decimals and a percent sign.
		 */
		public void showValuesAt(int i) {
			double curr1 = mValues[i];

			PriceFormat.trendOf(mValues, i);
			
			ColorPalette.setTextColorByChange(curr1, valueView1);
			if(Double.isNaN(mValues[i]) || Double.isInfinite(mValues[i]))
			{
				valueView1.setText("");
			}
			else
			    valueView1.setText(mValues[i] == Double.MIN_VALUE ? "" : String.format("%.2f",mValues[i])+"%");
			
			
		}

		public void calculate() {
			
			mValues = fillMinValues(mValues);
			int brokerIndex;

			if (TabFragment.isCompact) {
				brokerIndex = StockManage_performance_managementV2.mode != null ? StockManage_performance_managementV2.mode.toCode() : 0;
			}
			else {
				brokerIndex = StockManage_portfolio_managementV2.mode != null ? StockManage_portfolio_managementV2.mode.toCode() : 0;
			}
			TradeRepository mTradeRepository = new TradeRepository(
					Quadetec.appContext(),
					"stockmanage_details", brokerIndex);
			
			// Trades come ordered by date and then time, which the per-bar walk below depends on.
			allTrades = mTradeRepository.queryTradesOrdered("date ,timestamp asc");
			mTradeRepository.close();
			matchedTrades = new ArrayList<Transaction>();
			// Cash rows are skipped, and only trades after the first bar's date and in the charted
			// symbol are kept.
			for (int s = 0; s < allTrades.size(); s++) {
				 if (allTrades.get(s).getType() != Transaction.TransactionType.Cash) {
					 if((bars.size() > 0 ) && ( allTrades.get(s).getDate() > bars.get(0).getDate()) ) {
						 if(allTrades.get(s).getSymbol().equals(owner.getCommodity().getSymbol())) {
							matchedTrades.add(allTrades.get(s)); 
						 }
					 }
				 }
			}
			
			//process trades
			double costAmount=0.0 ;
			double sellAmount=0.0 ;
			int inventory=0 ;

			// j walks the matched trades once, in date order, alongside the bars. A trade dated
			// from this bar up to before the next bar counts for this bar, and on the last bar
			// every later trade counts.
			int j = 0;
			for (int i =0; i < dataCount ; ++i ) {
				boolean tradeMayExist = false;
				if (matchedTrades.size() > j) {
					int currentBarDate = bars.get(i).getDate();
					short nextBarDate = (i +1) < dataCount ? bars.get(i + 1).getDate() : 0;
					// the next bar resumes from the last trade matched on this bar
					int lastMatched = j;
					for ( ; j < matchedTrades.size(); ++j) {
						int tradeDate = matchedTrades.get(j).getDate();
						if (tradeDate >= currentBarDate && (tradeDate < nextBarDate || nextBarDate == 0)) {
							tradeDate = currentBarDate;
						}
						if (currentBarDate == tradeDate) {
							if (matchedTrades.get(j).getType().equals(Transaction.TransactionType.Buy) 
									||  matchedTrades.get(j).getType().equals(Transaction.TransactionType.Cover)) {
								// Buy and Cover rows add price × volume to the cost and their
								// volume to the inventory; Sell and Short rows add to the sales
								// and take their volume out.
								costAmount += matchedTrades.get(j).getPrice()*matchedTrades.get(j).getVolume();
								inventory+=matchedTrades.get(j).getVolume();
							} else if(matchedTrades.get(j).getType().equals(Transaction.TransactionType.Cover)) {
								costAmount += matchedTrades.get(j).getPrice()*matchedTrades.get(j).getVolume();
								inventory -= matchedTrades.get(j).getVolume();
							}
							if(matchedTrades.get(j).getType().equals(Transaction.TransactionType.Sell)) {
								sellAmount += matchedTrades.get(j).getPrice()*matchedTrades.get(j).getVolume();
								inventory-=matchedTrades.get(j).getVolume();
							} else if(matchedTrades.get(j).getType().equals(Transaction.TransactionType.Short)) {
								sellAmount += matchedTrades.get(j).getPrice()*matchedTrades.get(j).getVolume();
								inventory -= matchedTrades.get(j).getVolume();
							}
				
							// The open position's value is cut toward zero at the cent: 30.0153
							// becomes 30.01 and -30.0153 becomes -30.01.
							double remainingNotional;
							if(bars.get(i).getClose()*inventory > 0) {
                                remainingNotional = Math.floor(inventory * bars.get(i).getClose() * 100.0f + 0.01)/100.0;
							}
							else{
                                remainingNotional = Math.ceil(inventory * bars.get(i).getClose() * 100.0f - 0.01)/100.0;
							}
							// Book mode 0 measures against cost: ((position value + sales) / cost
							// - 1) × 100, so cost 1000 and a 1100 position give 10. Other modes
							// measure against sales: (1 - (cost - position value) / sales) × 100.
							// A zero divisor gives NaN.
							if (brokerIndex == 0) {
	                            if (costAmount == 0.0) {
	                                mValues[i] = Double.NaN;
	                            } else {
	                                mValues[i] = ((remainingNotional + sellAmount) / costAmount - 1.0) * 100.0;
	                            }
							} else {
								if (sellAmount == 0.0) {
	                                mValues[i] = Double.NaN;
	                            } else {
	                                mValues[i] = (1.0 - (-remainingNotional + costAmount) / sellAmount) * 100.0;
	                            }
							}
							tradeMayExist = true;
							lastMatched = j;
						} else {
							if (tradeMayExist) {
								break;
							}
						}
					}
					j = lastMatched;
				}
				// Bars without trades revalue a long inventory at the close; a flat book repeats
				// the previous bar's value, and a short inventory leaves the slot without a value.
				if(tradeMayExist == false && inventory > 0) {
					double holdingValue = inventory * bars.get(i).getClose();
					if (brokerIndex ==0) {
	                    if (costAmount == 0.0) {
	                        mValues[i] = Double.NaN;
	                    } else {
	                        mValues[i] = ((holdingValue + sellAmount) / costAmount - 1.0) * 100.0;
	                    }
					} else {
						if (sellAmount == 0.0) {
	                        mValues[i] = Double.NaN;
	                    } else {
	                        mValues[i] = (1.0 - (-holdingValue + costAmount) / sellAmount) * 100.0;
	                    }
					}
				} else if (tradeMayExist == false && inventory == 0 && i > 0 ) {
					mValues[i] = mValues[i - 1];
				}
			}
			
			
		}
		
	}
	
	
	
	/**
	 * Magenta line over mValues whose title is label followed by a colon; label starts as null.
	 */
	public class LabelIndicator implements ChartIndicator {
		String label = null;
		LabelIndicator () {
			label = null;
		}
		 @Override
			public int getLineCount() {
				return 1;
			}
		public void calculate() {
			mValues = fillMinValues(mValues);
			for (int i = 0; i < dataCount ; ++i) {
				bars.get(i).getClose();
				bars.get(i).getDate();
			}
		}

		/**
		 * Same scaling rules as GainIndicator apart from the -200..200 default.
		 */
		@Override
		public void computeRange(int start, int end) {
			if (start < 0 ) start = 0;
			if (end >= dataCount) end = dataCount -1;
			maxValue = Double.NEGATIVE_INFINITY;
            minValue = Double.POSITIVE_INFINITY;
            for (int i = start; i <= end ; ++i) {
	            if (maxValue < mValues[i]) maxValue = mValues[i];
	            if (minValue > mValues[i]) minValue = mValues[i];
            }
            if (maxValue == Double.MIN_VALUE) maxValue = 0;
            if (minValue == Double.MIN_VALUE) minValue = 0;
            if (maxValue == minValue) {
				if ( maxValue > 0) {
					maxValue = maxValue * 2;
					minValue = 0;
				} else  if ( maxValue < 0) {
					maxValue =0;
					minValue = minValue * 2;
				}
            }
		}

		@Override
		public void draw(Canvas canvas) {
			drawLineSeries(canvas, 0xFFFF00FF, mValues);

		}

		@Override
		public void updateLabels() {
			title1Label.setText(label +":");
		}

		@Override
		public void showValuesAt(int i) {
			// Zero and no-value slots show as empty; others get the number format and a trend
			// arrow.
			float change = (float) PriceFormat.trendOf(mValues, i);
			    		 
		    ColorPalette.setTextColorByChange(change, valueView1);
		    valueView1.setText( mValues[i] != 0 && mValues[i] != Double.MIN_VALUE ? PriceFormatter.format(mValues[i], false)+PriceFormat.arrowOf(change) : "");	
			
			
			
		}
		
	}
    private TextView accountLabel;
    private TextView valueLabel2;

    /**
     * Like LabelIndicator but over indicatorValues and the first header label.
     */
    public class SingleValueSeries implements ChartIndicator
    {
        String label = null;

        SingleValueSeries() {

            label = null;
        }

        @Override
        public void calculate() {
            indicatorValues = fillMinValues(indicatorValues);
            for (int i = 0; i < dataCount; i++) {
                bars.get(i).getClose();
                bars.get(i).getDate();
            }
        }

        @Override
        public void computeRange(int start, int end) {
            if (start < 0)
                start = 0;
            if (end >= dataCount)
                end = dataCount - 1;
            maxValue = Double.NEGATIVE_INFINITY;
            minValue = Double.POSITIVE_INFINITY;
            for (; start <= end; start++) {
                if (maxValue < indicatorValues[start])
                    maxValue = indicatorValues[start];
                if (minValue > indicatorValues[start])
                    minValue = indicatorValues[start];
            }
            if ((maxValue == Double.MIN_VALUE))
                maxValue = 0;
            if ((minValue == Double.MIN_VALUE))
                minValue = 0;
            if (maxValue == minValue) {
                if (maxValue > 0) {
                    maxValue *= 2;
                    minValue = 0;
                } else if (maxValue < 0) {
                    maxValue = 0;
                    minValue *= 2;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, 0xFFFF00FF, indicatorValues);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void updateLabels() {
            titleView.setText(label + ":");
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        public void showValuesAt(int index) {
            float t = PriceFormat.trendOf(indicatorValues, index);
            ColorPalette.setTextColorByChange(t, valueLabel1);
            // Zero or no value gives an empty label.
            String v = indicatorValues[index] == 0 | indicatorValues[index] == Double.MIN_VALUE ? "" :
                    PriceFormatter.formatValue(indicatorValues[index], false)
                            + PriceFormat.arrowOf(t);
            valueLabel1.setText(indicatorValues[index] != 0 & indicatorValues[index] != Double.MIN_VALUE ? v : "");

        }

        public int getLineCount() {
            return 1;
        }
    }

    /**
     * Line break chart from closing prices, serving Three_Line_Break: every bar gets the start
     * (indicatorValues) and end (secondValues) of the line current at that bar.
     */
    public class OhlcSeries implements ChartIndicator
    {
        CommodityRepository dataSource;

        @Override
        public void calculate() {
            dataSource = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
            indicatorValues = fillMinValues(indicatorValues);
            secondValues = fillMinValues(secondValues);
            // Fewer than two bars leave both arrays empty.
            if (dataCount < 2) return;
            float last_trend = 0;
            float[] topBottom = new float[3];
            int top_bot_count = 1;
            float last_price = bars.get(0).getClose();
            float cur_price;
            topBottom[0] = last_price;
            int i = 0;
            // Until the first close that differs from bar 0, each bar shows bar 0's close as start
            // and its own close as end; that differing close becomes the first line's end and the
            // main loop starts after it.
            for (; i < dataCount; ++i) {
                cur_price = bars.get(i).getClose();
                indicatorValues[i] = last_price;
                secondValues[i] = cur_price;
                if (cur_price == last_price)
                    continue;
                last_trend = cur_price;
                ++i;
                break;
            }
            // start of the current line; last_trend holds its end
            float line_start = last_price;
            for (; i < dataCount; ++i) {
                cur_price = bars.get(i).getClose();
                Boolean ftop = false, fbot = false;
                // For a rising line a close above its end extends the trend and a close below
                // last_price reverses it; a falling line mirrors this. A close in between changes
                // nothing.
                if (last_trend > last_price) {
                    if (cur_price > last_trend)
                        ftop = true;
                    else if (cur_price < last_price)
                        fbot = true;
                } else if (last_trend < last_price) {
                    if (cur_price < last_trend)
                        ftop = true;
                    else if (cur_price > last_price)
                        fbot = true;
                }
                // Extending stores the old end; once three are stored the oldest is dropped, and
                // last_price, the reversal level, always equals topBottom[0], the oldest price
                // kept.
                if (ftop) {
                    if (top_bot_count < 3)
                        topBottom[top_bot_count++] = last_trend;
                    else {
                        last_price = topBottom[1];
                        topBottom[0] = topBottom[1];
                        topBottom[1] = topBottom[2];
                        topBottom[2] = last_trend;
                    }
                    line_start = last_trend;
                    last_trend = cur_price;
                }
                // A reversal starts the new line at the previous line's start, ends it at the
                // close and restarts the count.
                if (fbot) {
                    topBottom[0] = line_start;
                    last_price = line_start;
                    last_trend = cur_price;
                    top_bot_count = 1;
                }
                indicatorValues[i] = line_start;
                secondValues[i] = last_trend;
            }
        }

        /**
         * One box per bar from line start to line end: gradientColorPairB when the start lies
         * above the end on screen, gradientColorPairA when below, and a 1 px line when they are
         * equal. Drawing starts at TrendLineView.startIndex and maps values into the height less 3
         * px with a 1 px top margin; a flat range uses 1 as divisor.
         */
        public void draw(Canvas canvas) {
            float cw, ch, cur_width, cur_height, last_end;
            float x;
            int i;
            cw = owner.getSizeHeight();
            cur_width = TaChartFragment.getSizeWidth();
            ch = getHeight() - 3;
            double range = maxValue == minValue ? 1 : maxValue - minValue;
            for (x = 0, i = TrendLineView.startIndex; i < dataCount; x += cur_width, ++i) {
                cur_height = (float) (ch - ch * (indicatorValues[i] - minValue) / range + 1);
                last_end = (float) (ch - ch * (secondValues[i] - minValue) / range + 1);
                // A bar that repeats the previous bar's line is drawn as a flat mark at the line's
                // end.
                if (i > 1 && indicatorValues[i] == indicatorValues[i - 1] && secondValues[i] == secondValues[i - 1])
                    cur_height = last_end;
                if (cur_height < last_end) {
                    gradient = new LinearGradient(x, last_end, x + cw, last_end, ColorPalette.gradientColorPairB, null, Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvas.drawRect(x, cur_height, x + cw, last_end, fillPaint);
                } else if (cur_height > last_end) {
                    gradient = new LinearGradient(x, cur_height, x + cw, cur_height, ColorPalette.gradientColorPairA, null, Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvas.drawRect(x, last_end, x + cw, cur_height, fillPaint);
                } else {
                    fillPaint.setStrokeWidth(1);
                    fillPaint.setShader(null);
                    if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag)
                        fillPaint.setColor(0xFFFFFFFF);
                    else
                        fillPaint.setColor(0xFF000000);
                    canvas.drawLine(x, cur_height, x + cw, cur_height, fillPaint);
                }
                fillPaint.setStrokeWidth(2F);
            }
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        public void updateLabels() {
            titleView.setText("OPEN:");
            accountLabel.setText("CLOSE:");
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        public void showValuesAt(int index) {
            float tk = PriceFormat.trendOf(indicatorValues, index),
                    td = PriceFormat.trendOf(secondValues, index);
            ColorPalette.setTextColorByChange(tk, valueLabel1);
            ColorPalette.setTextColorByChange(td, valueLabel2);
            String k = PriceFormatter.formatPrice(dataSource, indicatorValues[index]) + PriceFormat.arrowOf(tk);
            String d = PriceFormatter.formatPrice(dataSource, secondValues[index]) + PriceFormat.arrowOf(td);
            valueLabel1.setText(indicatorValues[index] == 0 ? "" : k);
            valueLabel2.setText(secondValues[index] == 0 ? "" : d);
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
        }

        @Override
        public void computeRange(int start, int end) {
            // With fewer than two bars the bounds stay at recalcRange's zeros; otherwise the range
            // covers both start and end values.
            if (dataCount < 2) return;
            if (start < 0)
                start = 0;
            if (end >= dataCount)
                end = dataCount - 1;
            maxValue = Double.MIN_VALUE;
            minValue = Double.MAX_VALUE;
            for (; start <= end; start++) {
                if (indicatorValues[start] != Double.MIN_VALUE) {
                    if (maxValue < indicatorValues[start])
                        maxValue = indicatorValues[start];
                    if (minValue > indicatorValues[start])
                        minValue = indicatorValues[start];
                }
                if (secondValues[start] != Double.MIN_VALUE) {
                    if (maxValue < secondValues[start])
                        maxValue = secondValues[start];
                    if (minValue > secondValues[start])
                        minValue = secondValues[start];
                }
            }
        }

        public int getLineCount() {
            return 2;
        }
    }

    /**
     * Long, short and net values in three bands: long bars rise from a base line two fifths down
     * the view, short bars hang below it, and net bars rise from the bottom edge by magnitude,
     * colored by sign. computeRange takes the bounds over long and short and the largest net
     * magnitude separately.
     */
    public abstract class IndicatorSeries implements ChartIndicator   // long, short and net values
    {
        double maxAbsValue;

        @Override
        public void computeRange(int start, int end) {
            if (start < 0) start = 0;
            if (end >= dataCount) end = dataCount - 1;
            maxValue = Double.MIN_VALUE;
            minValue = Double.MAX_VALUE;
            maxAbsValue = Double.MIN_VALUE;
            for (; start <= end; ++start) {
                if (indicatorValues[start] != Double.MIN_VALUE) {
                    if (maxValue < indicatorValues[start])
                        maxValue = indicatorValues[start];
                    if (minValue > indicatorValues[start])
                        minValue = indicatorValues[start];
                }
                if (secondValues[start] != Double.MIN_VALUE) {
                    if (maxValue < secondValues[start])
                        maxValue = secondValues[start];
                    if (minValue > secondValues[start])
                        minValue = secondValues[start];
                }
                if (tertiaryValues[start] != Double.MIN_VALUE) {
                    double fabs = Math.abs(tertiaryValues[start]);
                    if (maxAbsValue < fabs)
                        maxAbsValue = fabs;
                }
            }
        }

        public boolean isDaily() {
            return owner.getPeriod() == QuoteCache.Period.DAILY;
        }

        @Override
        public void draw(Canvas canvas) {
            Paint p = new Paint();
            p.setStrokeWidth(1);
            p.setAntiAlias(true);
            if (maxValue == 0)
                return;
            float cw, cur_height, cur_width, total_height, start_y;
            float x;
            int i;
            cw = owner.getSizeHeight();
            cur_width = TaChartFragment.getSizeWidth();
            // Integer arithmetic: a 101 px view gives 40 for both the base line and the band
            // height. Long and short bars divide by twice maxValue, so the tallest reaches 20 px,
            // half the band.
            start_y = (getHeight() - 1) * 2 / 5;
            total_height = (getHeight() - 1) * 2 / 5;
            for (x = 0, i = TrendLineView.startIndex; i < indicatorValues.length; ++i, x += cur_width) {
                if (indicatorValues[i] == Double.MIN_VALUE)
                    continue;
                // Long bars get at least 1 px.
                cur_height = (float) (total_height * indicatorValues[i] / (maxValue * 2));
                if (cur_height < 1)
                    cur_height = 1;
                gradient = new LinearGradient(x, start_y, x + cw, start_y, ColorPalette.colorBand3, null, Shader.TileMode.CLAMP);
                fillPaint.setShader(gradient);
                canvas.drawRect(x, start_y - cur_height, x + cw, start_y, fillPaint);
            }
            for (x = 0, i = TrendLineView.startIndex; i < secondValues.length; ++i, x += cur_width) {
                if (secondValues[i] == Double.MIN_VALUE)
                    continue;
                cur_height = (float) (total_height * secondValues[i] / (maxValue * 2));
                gradient = new LinearGradient(x, cur_height, x + cw, cur_height, ColorPalette.colorBand1, null, Shader.TileMode.CLAMP);
                fillPaint.setShader(gradient);
                canvas.drawRect(x, start_y, x + cw, start_y + cur_height, fillPaint);
            }
            total_height = (getHeight() - 1) * 2 / 5;
            for (x = 0, i = TrendLineView.startIndex; i < tertiaryValues.length; ++i, x += cur_width) {
                if (tertiaryValues[i] == Double.MIN_VALUE)
                    continue;
                // A net value equal to the largest magnitude fills the whole 40 px band.
                cur_height = (float) (total_height * Math.abs(tertiaryValues[i]) / maxAbsValue);
                if (tertiaryValues[i] >= 0)
                    gradient = new LinearGradient(x, getHeight(), x + cw, getHeight(), ColorPalette.gradientColorPairA, null, Shader.TileMode.CLAMP);
                else
                    gradient = new LinearGradient(x, getHeight(), x + cw, getHeight(), ColorPalette.gradientColorPairB, null, Shader.TileMode.CLAMP);
                fillPaint.setShader(gradient);
                canvas.drawRect(x, getHeight() - cur_height, x + cw, getHeight(), fillPaint);
            }
        }

        @SuppressWarnings({"deprecation"})
        @Override
        public void updateLabels() {
            titleView.setText(getResources().getString(AppResources.StringRes.futureThreelong) + ":");
            accountLabel.setText(getResources().getString(AppResources.StringRes.futureThreeshort) + ":");
            label3.setText(getResources().getString(AppResources.StringRes.futureThreevalue) + ":");
        }

        /**
         * Long and short volumes show in orange; the net gets a sign and a trend color.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void showValuesAt(int index) {
            valueLabel1.setTextColor(orangeColor);
            valueLabel2.setTextColor(orangeColor);
            valueLabel1.setText(indicatorValues[index] == Double.MIN_VALUE ? "" : PriceFormatter.formatVolume(owner.getDataSource(), indicatorValues[index]));
            valueLabel2.setText(secondValues[index] == Double.MIN_VALUE ? "" : PriceFormatter.formatVolume(owner.getDataSource(), secondValues[index]));
            float tk = PriceFormat.trendOf(tertiaryValues, index);
            ColorPalette.setTextColorByChange(tk, valueView3);
            valueView3.setText(tertiaryValues[index] == Double.MIN_VALUE ? "" :
                    PriceFormatter.formatSignedVolume(owner.getDataSource(), tertiaryValues[index], true));
        }

        abstract BrokerUpdateType[] getLines();

        public int getLineCount() {
            return 3;
        }

    }

    /**
     * Difference between each bar's close and the index close of the same date, daily only; other
     * periods leave the series empty.
     */
    public class BiasSeries implements ChartIndicator   // price difference against the index
    {
        @Override
        public void calculate() {
            indicatorValues = fillMinValues(indicatorValues);
            List<PriceBar> index = new ArrayList<PriceBar>(owner.getIndexData());
            // The index list is copied first, so the walk below reads a list no one else changes.
            if (dataCount == 0 || owner.getPeriod() != QuoteCache.Period.DAILY)
                return;
            if (bars == null)
                return;
            int ic = index.size();
            --ic;
            int j = 0;
            // j only moves forward, so both lists must share the same date order. If a bar's date
            // is not found, j returns to where its search began and only that bar keeps its fill value.
            for (int i = 0; i < dataCount; ++i) {
                PriceBar bar = bars.get(i);
                int day = bar.getDate();
                int from = j;
                for (; j <= ic; ++j) {
                    PriceBar b = index.get(j);
                    b.getDate();
                    if (b.getDate() == day) {
                        double bias = bar.getClose() - b.getClose();
                        if (Double.isNaN(bias))
                            bias = Double.MIN_VALUE;
                        if (bias != Double.MIN_VALUE)
                            indicatorValues[i] = (float) (bias);
                        Log.d("ss", "on update values");
                        ++j;
                        break;
                    } else {
                        b.getDate();
                    }
                }
                if (j > ic)
                    j = from;
            }
        }

        @Override
        public void computeRange(int start, int end) {
            Log.d("ss", "updateMinMax");
            if (start < 0) start = 0;
            if (end >= dataCount) end = dataCount - 1;
            maxValue = Double.NEGATIVE_INFINITY;
            minValue = Double.POSITIVE_INFINITY;
            // With arrays shorter than the range the bounds stay infinite.
            if (indicatorValues.length <= end) {
                return;
            }
            for (; start <= end; ++start) {
                if (indicatorValues[start] != Double.MIN_VALUE) {
                    if (maxValue < indicatorValues[start])
                        maxValue = indicatorValues[start];
                    if (minValue > indicatorValues[start])
                        minValue = indicatorValues[start];
                }
            }
            // The scale is made symmetric around zero: values from -3 to 5 give -5..5.
            if (Math.abs(minValue) >= Math.abs(maxValue))
                maxValue = Math.abs(minValue);
            else if (Math.abs(minValue) < Math.abs(maxValue))
                minValue = -maxValue;
            invalidate();
        }

        @Override
        public void draw(Canvas canvas) {
            if (maxValue != 0)
                drawLineSeries(canvas, 0xFFFF00FF, indicatorValues);
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        public void updateLabels() {
            String p_last = getResources().getString(AppResources.StringRes.future_price_diff) + ":";
            titleView.setText(p_last);
        }

        @SuppressLint("SetTextI18n")
        @SuppressWarnings("deprecation")
        @Override
        public void showValuesAt(int index) {
            if (indicatorValues.length <= index)
                return;
            double t = indicatorValues[index];
            ColorPalette.setTextColorByChange(t, valueLabel1);
            if (t != Double.MIN_VALUE && t != Double.NaN)
                valueLabel1.setText(PriceFormatter.formatDifference(owner.getDataSource(), indicatorValues[index]));
            else
                valueLabel1.setText("");
        }

        public int getLineCount() {
            return 1;
        }
    }

    private static Object[] branchIdArray;
    private static String EMPTY_TEXT1 = "";
    private static String EMPTY_TEXT2 = "";

    /**
     * Sums long and short open interest of the broker, foreign and fund rows that share a date
     * with a bar, and their difference as the net. The three lists are read at one shared position
     * and matched by the broker row's date only, so they are expected to hold the same dates in
     * the same order; size is the shortest length.
     */
    public class FutureTradeCombinedSeries extends IndicatorSeries {
        public FutureTradeCombinedSeries() {
            super();
        }

        @Override
        public void calculate() {
            // Clearing comes first, so a non-daily chart or a missing statement shows an empty
            // series instead of old values.
            SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
            SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
            SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            if (SubChart.this.dataCount == 0) return;
            if (!isDaily()) return;
            FinancialStatements statement = SubChart.this.owner.getStockInfo();
            if (statement == null) return;

            List<FinancialStatements.Amount> amountsType1 = statement.getBrokerTrades().getRecords();
            List<FinancialStatements.Amount> amountsType2 = statement.getForeignTrades().getRecords();
            List<FinancialStatements.Amount> amountsType3 = statement.getFundTrades().getRecords();
            int aSize = amountsType1.size();
            int aSize2 = amountsType2.size();
            int aSize3 = amountsType3.size();

            int size = aSize;
            size = Math.min(size, aSize2);
            size = Math.min(size, aSize3);

            int i = 0;
            for (int index = 0; index < SubChart.this.dataCount; index++) {
                short time = SubChart.this.bars.get(index).getDate();
                // Merge walk: rows older than the bar are skipped, a newer row ends the search for
                // this bar, and a match fills the bar and moves past the row.
                while (i < size) {
                    FinancialStatements.Amount amount1 = amountsType1.get(i);
                    FinancialStatements.Amount amount2 = amountsType2.get(i);
                    FinancialStatements.Amount amount3 = amountsType3.get(i);
                    int aTime = amount1.getDate();
                    if (aTime > time) {
                        break;
                    } else if (aTime != time) {
                        i++;
                    } else {
                        double value1 = amount1.getLongOpenInterest() + amount2.getLongOpenInterest() + amount3.getLongOpenInterest();
                        double value2 = amount1.getShortOpenInterest() + amount2.getShortOpenInterest() + amount3.getShortOpenInterest();
                        double dif = value1 - value2;

                        if (Double.isNaN(value1)) {
                            value1 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(value2)) {
                            value2 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(dif)) {
                            dif = Double.MIN_VALUE;
                        }

                        // NaN sums were turned into the marker above and leave the slot without a
                        // value.
                        if (value1 != Double.MIN_VALUE) SubChart.this.indicatorValues[index] = value1;
                        if (value2 != Double.MIN_VALUE)
                            SubChart.this.secondValues[index] = value2;
                        if (dif != Double.MIN_VALUE) SubChart.this.tertiaryValues[index] = dif;
                        i++;
                        break;
                    }
                }
            }
        }

        @Override
        FinancialStatements.BrokerUpdateType[] getLines() {
            return new FinancialStatements.BrokerUpdateType[]{
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FUND,
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FOREIGN,
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_BROKER
            };
        }
    }

    /**
     * Same walk as FutureTradeCombinedSeries over buy and sell volumes instead of open interest.
     */
    public class FutureTradeAlignedSeries extends IndicatorSeries {
        public FutureTradeAlignedSeries() {
            super();
        }

        @Override
        public void calculate() {
            SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
            SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
            SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            if (SubChart.this.dataCount == 0) return;
            if (!isDaily()) return;
            FinancialStatements statement = SubChart.this.owner.getStockInfo();
            if (statement == null) return;

            List<FinancialStatements.Amount> amountsType1 = statement.getBrokerTrades().getRecords();
            List<FinancialStatements.Amount> amountsType2 = statement.getForeignTrades().getRecords();
            List<FinancialStatements.Amount> amountsType3 = statement.getFundTrades().getRecords();
            int size = 0;

            // size takes the strictly smallest list and falls back to the third on ties: sizes 5,
            // 5 and 7 give 7, and the checks at the top of the walk then stop at the end of the
            // shorter lists.
            if (amountsType1.size() < amountsType2.size() && amountsType1.size() < amountsType3.size()) {
                size = amountsType1.size();
            } else if (amountsType2.size() < amountsType1.size() && amountsType2.size() < amountsType3.size()) {
                size = amountsType2.size();
            } else size = amountsType3.size();

            int i = 0;
            for (int index = 0; index < SubChart.this.dataCount; index++) {
                short time = SubChart.this.bars.get(index).getDate();
                while (i < size) {
                    if (i >= amountsType1.size()) break;
                    if (i >= amountsType2.size()) break;
                    if (i >= amountsType3.size()) break;
                    FinancialStatements.Amount amount1 = amountsType1.get(i);
                    FinancialStatements.Amount amount2 = amountsType2.get(i);
                    FinancialStatements.Amount amount3 = amountsType3.get(i);
                    int aTime = amount1.getDate();
                    if (aTime > time) {
                        break;
                    } else if (aTime != time) {
                        i++;
                    } else {
                        double value1 = amount1.getBuyVolume() + amount2.getBuyVolume() + amount3.getBuyVolume();
                        double value2 = amount1.getSellVolume() + amount2.getSellVolume() + amount3.getSellVolume();
                        double dif = value1 - value2;

                        if (Double.isNaN(value1)) {
                            value1 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(value2)) {
                            value2 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(dif)) {
                            dif = Double.MIN_VALUE;
                        }

                        if (value1 != Double.MIN_VALUE) SubChart.this.indicatorValues[index] = value1;
                        if (value2 != Double.MIN_VALUE)
                            SubChart.this.secondValues[index] = value2;
                        if (dif != Double.MIN_VALUE) SubChart.this.tertiaryValues[index] = dif;
                        i++;
                        break;
                    }
                }
            }

            // Halves the current bounds unless they hold the start values of
            // IndicatorSeries.computeRange; refresh runs recalcRange afterwards, which sets the
            // bounds again.
            if (SubChart.this.maxValue == Double.MIN_VALUE) {
                SubChart.this.maxValue = 0.0D;
            } else SubChart.this.maxValue = SubChart.this.maxValue / 2.0D;
            if (SubChart.this.minValue == Double.MAX_VALUE) {
                SubChart.this.minValue = 0.0D;
            } else SubChart.this.minValue = SubChart.this.minValue / 2.0D;
        }

        @Override
        FinancialStatements.BrokerUpdateType[] getLines() {
            return new FinancialStatements.BrokerUpdateType[]{
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FUND,
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FOREIGN,
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_BROKER
            };
        }
    }

    /**
     * Buy, sell and net volume from the broker rows alone, walked against the bars by date.
     */
    public class BrokerTradeSeries extends IndicatorSeries {
        public BrokerTradeSeries() {
            super();
        }

        @Override
        public void calculate() {

            SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
            SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
            SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            if (SubChart.this.dataCount == 0) return;
            if (!isDaily()) return;
            FinancialStatements statement = SubChart.this.owner.getStockInfo();
            if (statement == null) return;

            List<FinancialStatements.Amount> amountsType1 = statement.getBrokerTrades().getRecords();
            int size = amountsType1.size();

            int i = 0;
            for (int index = 0; index < SubChart.this.dataCount; index++) {
                short time = SubChart.this.bars.get(index).getDate();
                while (i < size) {
                    FinancialStatements.Amount amount1 = amountsType1.get(i);
                    int aTime = amount1.getDate();
                    if (aTime > time) {
                        break;
                    } else if (aTime != time) {
                        i++;
                    } else {
                        double value1 = amount1.getBuyVolume();
                        double value2 = amount1.getSellVolume();
                        double dif = value1 - value2;

                        if (Double.isNaN(value1)) {
                            value1 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(value2)) {
                            value2 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(dif)) {
                            dif = Double.MIN_VALUE;
                        }

                        if (value1 != Double.MIN_VALUE) SubChart.this.indicatorValues[index] = value1;
                        if (value2 != Double.MIN_VALUE)
                            SubChart.this.secondValues[index] = value2;
                        if (dif != Double.MIN_VALUE) SubChart.this.tertiaryValues[index] = dif;
                        i++;
                        break;
                    }
                }
            }

            if (SubChart.this.maxValue == Double.MIN_VALUE) {
                SubChart.this.maxValue = 0.0D;
            } else SubChart.this.maxValue = SubChart.this.maxValue / 2.0D;
            if (SubChart.this.minValue == Double.MAX_VALUE) {
                SubChart.this.minValue = 0.0D;
            } else SubChart.this.minValue = SubChart.this.minValue / 2.0D;
        }

        @Override
        FinancialStatements.BrokerUpdateType[] getLines() {
            return new FinancialStatements.BrokerUpdateType[]{
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_BROKER
            };
        }
    }

    /**
     * Buy, sell and net volume from the fund rows alone.
     */
    public class FundTradeSeries extends IndicatorSeries {
        public FundTradeSeries() {
            super();
        }

        @Override
        public void calculate() {

            SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
            SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
            SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            if (SubChart.this.dataCount == 0) return;
            if (!isDaily()) return;
            FinancialStatements statement = SubChart.this.owner.getStockInfo();
            if (statement == null) return;

            List<FinancialStatements.Amount> amountsType2 = statement.getFundTrades().getRecords();
            int size = amountsType2.size();

            int i = 0;
            for (int index = 0; index < SubChart.this.dataCount; index++) {
                short time = SubChart.this.bars.get(index).getDate();
                while (i < size) {
                    FinancialStatements.Amount amount2 = amountsType2.get(i);
                    int aTime = amount2.getDate();
                    if (aTime > time) {
                        break;
                    } else if (aTime != time) {
                        i++;
                    } else {
                        double value1 = amount2.getBuyVolume();
                        double value2 = amount2.getSellVolume();
                        double dif = value1 - value2;

                        if (Double.isNaN(value1)) {
                            value1 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(value2)) {
                            value2 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(dif)) {
                            dif = Double.MIN_VALUE;
                        }

                        if (value1 != Double.MIN_VALUE) SubChart.this.indicatorValues[index] = value1;
                        if (value2 != Double.MIN_VALUE)
                            SubChart.this.secondValues[index] = value2;
                        if (dif != Double.MIN_VALUE) SubChart.this.tertiaryValues[index] = dif;
                        i++;
                        break;
                    }
                }
            }

            if (SubChart.this.maxValue == Double.MIN_VALUE) {
                SubChart.this.maxValue = 0.0D;
            } else SubChart.this.maxValue = SubChart.this.maxValue / 2.0D;
            if (SubChart.this.minValue == Double.MAX_VALUE) {
                SubChart.this.minValue = 0.0D;
            } else SubChart.this.minValue = SubChart.this.minValue / 2.0D;
        }

        @Override
        FinancialStatements.BrokerUpdateType[] getLines() {
            return new FinancialStatements.BrokerUpdateType[]{
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FUND
            };
        }
    }

    /**
     * Buy, sell and net volume from the foreign rows alone.
     */
    public class ForeignTradeSeries extends IndicatorSeries {
        public ForeignTradeSeries() {
            super();
        }

        @Override
        public void calculate() {
            SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
            SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
            SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            if (SubChart.this.dataCount == 0) return;
            if (!isDaily()) return;
            FinancialStatements statement = SubChart.this.owner.getStockInfo();
            if (statement == null) return;

            List<FinancialStatements.Amount> amountsType3 = statement.getForeignTrades().getRecords();
            int size = amountsType3.size();

            int i = 0;
            for (int index = 0; index < SubChart.this.dataCount; index++) {
                short time = SubChart.this.bars.get(index).getDate();
                while (i < size) {
                    FinancialStatements.Amount amount3 = amountsType3.get(i);
                    int aTime = amount3.getDate();
                    if (aTime > time) {
                        break;
                    } else if (aTime != time) {
                        i++;
                    } else {
                        double value1 = amount3.getBuyVolume();
                        double value2 = amount3.getSellVolume();
                        double dif = value1 - value2;

                        if (Double.isNaN(value1)) {
                            value1 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(value2)) {
                            value2 = Double.MIN_VALUE;
                        }
                        if (Double.isNaN(dif)) {
                            dif = Double.MIN_VALUE;
                        }

                        if (value1 != Double.MIN_VALUE) SubChart.this.indicatorValues[index] = value1;
                        if (value2 != Double.MIN_VALUE)
                            SubChart.this.secondValues[index] = value2;
                        if (dif != Double.MIN_VALUE) SubChart.this.tertiaryValues[index] = dif;
                        i++;
                        break;
                    }
                }
            }

            if (SubChart.this.maxValue == Double.MIN_VALUE) {
                SubChart.this.maxValue = 0.0D;
            } else SubChart.this.maxValue = SubChart.this.maxValue / 2.0D;
            if (SubChart.this.minValue == Double.MAX_VALUE) {
                SubChart.this.minValue = 0.0D;
            } else SubChart.this.minValue = SubChart.this.minValue / 2.0D;
        }

        @Override
        FinancialStatements.BrokerUpdateType[] getLines() {
            return new FinancialStatements.BrokerUpdateType[]{
                    FinancialStatements.BrokerUpdateType.FUTURES_TRADE_FOREIGN
            };
        }
    }

    /**
     * Formula based series for one Format slot: up to three stored formulas, each enabled or not
     * and drawn as a line (mode 0), bars (mode 1) or signal dots at the close (mode 2). An
     * EquationIndicatorCalculator computes the values on a worker thread, and they arrive one by
     * one through FormulaLoader.LoadListener.
     */
    public class SeriesLoader implements ChartIndicator {
        FormulaLoader loader;
        boolean enabled1;
        boolean enabled2;
        boolean enabled3;
        int mode1;
        int mode2;
        int mode3;
        /**
         * These shadow the chart's maxValue and minValue inside this class; computeRange fills
         * them and copies them out at its end.
         */
        double maxValue;
        double minValue;
        String label1;
        String label2;
        String label3;
        List<ConditionFactory.Condition> results1;
        List<ConditionFactory.Condition> paramsFirst;
        List<ConditionFactory.Condition> paramsSecond;
        int renderType;
        String longLabel;
        String shortLabel;
        int index;
        /**
         * Set when a computation thread starts and cleared whenever computeRange asks for a new
         * range, so calculate starts one thread per request.
         */
        Thread worker;
        /**
         * Set when a request arrives while the calculator is still running; onFinished then clears
         * it and reloads the chart.
         */
        boolean pendingUpdate = false;

        SeriesLoader(int index) {
            setIndex(index);
            loadSettings();
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return this.index;
        }

        /**
         * True when any enabled slot draws something other than signals.
         */
        public boolean needsUpdate() {
            return (this.enabled1 && this.mode1 != 2)
                    || (this.enabled2 && this.mode2 != 2)
                    || (this.enabled3 && this.mode3 != 2);
        }

        /**
         * True when at least one enabled slot draws signals and none draws anything else; only
         * then does showValuesAt show the long or short message.
         */
        public boolean isComplete() {
            return ((this.enabled1 && this.mode1 == 2)
                    || (this.enabled2 && this.mode2 == 2)
                    || (this.enabled3 && this.mode3 == 2))
                    && !needsUpdate();
        }

        public void loadSettings() {
            // The settings are only read in these product flavors; otherwise every slot stays
            // disabled and the chart shows nothing.
            if (Quadetec.isQ98AProduct() || Quadetec.isQ98SProduct() || Quadetec.isFlagshipProduct()) {
                this.enabled1 = SubchartStore.getChartType(getIndex(), "1") == 1;
                this.enabled2 = SubchartStore.getChartType(getIndex(), "2") == 1;
                this.enabled3 = SubchartStore.getChartType(getIndex(), "3") == 1;
                this.mode1 = SubchartStore.getOpParam(getIndex(), 1);
                this.mode2 = SubchartStore.getOpParam(getIndex(), 2);
                this.mode3 = SubchartStore.getOpParam(getIndex(), 3);
                this.srcMode1 = this.mode1;
                this.srcMode2 = this.mode2;
                this.srcMode3 = this.mode3;
                this.label1 = SubchartStore.getFormatName(getIndex(), "1");
                this.label2 = SubchartStore.getFormatName(getIndex(), "2");
                this.label3 = SubchartStore.getFormatName(getIndex(), "3");
                // Formula keys join the slot index and the line number, e.g. "0to1" for the first
                // line of Format1.
                this.results1 = SubchartStore.loadFormulas(this.index + "to1");
                this.paramsFirst = SubchartStore.loadFormulas(this.index + "to2");
                this.paramsSecond = SubchartStore.loadFormulas(this.index + "to3");
                this.renderType = SubchartStore.getTotalChartType(getIndex());
            }
        }

        public boolean isEnabled1() {
            return this.enabled1;
        }

        public boolean isEnabled2() {
            return this.enabled2;
        }

        public boolean isEnabled3() {
            return this.enabled3;
        }

        // Returns the first and last bar index to recompute, or {-1, -1} when nothing is to be done.
        public int[] computeRange(List<PriceBar> items) {

            // The first call only creates the loader and asks for every bar. With an empty list
            // that gives {0, -1}, which calculate ignores. With one bar it gives {0, 0}, which
            // calculate loads like any other range.
            if (this.loader == null) {
                this.loader = new FormulaLoader(getIndex(), this, SubChart.this.owner);
                SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
                SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
                SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
                this.worker = null;
                return new int[]{0, items.size() - 1};
            }

            if (items.size() == 0) {
                return new int[]{0, 0};
            }

            // A loader whose calculator holds no bars recomputes everything.
            if (this.loader.getItems() == null) {
                SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
                SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
                SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
                this.worker = null;
                return new int[]{0, items.size() - 1};
            }

            // Same symbol and period: a running calculator parks the request in pendingUpdate;
            // otherwise the bars are compared with the ones last loaded and only the tail from the
            // first difference is recomputed.
            if (this.loader.getKey().equals(SubChart.this.owner.getDataSource().getFullCode()) && this.loader.getTimeFrame().equals(SubChart.this.owner.getPeriod())) {
                if (this.loader.isReady()) {
                    this.pendingUpdate = true;
                    return new int[]{-1, -1};
                } else {
                    List<PriceBar> loader1Items = this.loader.getItems();
                    for (int i = 0, size = items.size(); i < size; i++) {
                        if (i < loader1Items.size()) {
                            if (items.get(i).getDate() != loader1Items.get(i).getDate() ||
                                    items.get(i).getOpen() != loader1Items.get(i).getOpen() ||
                                    items.get(i).getHigh() != loader1Items.get(i).getHigh() ||
                                    items.get(i).getVolume() != loader1Items.get(i).getVolume() ||
                                    items.get(i).getLow() != loader1Items.get(i).getLow() ||
                                    items.get(i).getClose() != loader1Items.get(i).getClose()) {
                                this.worker = null;
                                // E.g. 100 loaded bars of which the last close changed give {99,
                                // 99}.
                                return new int[]{i, size - 1};
                            }
                        } else {
                            this.worker = null;
                            // Growing arrays are padded with zeros by copyOfRange; 100 loaded bars
                            // and 101 now give {100, 100}.
                            SubChart.this.indicatorValues = Arrays.copyOfRange(SubChart.this.indicatorValues, 0, size);
                            SubChart.this.secondValues = Arrays.copyOfRange(SubChart.this.secondValues, 0, size);
                            SubChart.this.tertiaryValues = Arrays.copyOfRange(SubChart.this.tertiaryValues, 0, size);
                            return new int[]{i, size - 1};
                        }
                    }

                    return new int[]{-1, -1};//nothing to update
                }
            } else {
                SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
                SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
                SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);

                if (this.loader.isReady()) {
                    this.pendingUpdate = true;
                    this.loader.refresh();
                    return new int[]{-1, -1};
                } else {
                    this.worker = null;
                    return new int[]{0, items.size() - 1};
                }
            }
        }

        @Override
        public void calculate() {
            // range is final so the thread below can read it.
            final int[] range = computeRange(SubChart.this.bars);
            if (range[0] != -1 && range[1] != -1) {
                // An empty bar list gets {0, 0} from computeRange and only has its arrays cleared.
                if (range[0] == 0 && range[1] == 0 && SubChart.this.bars.size() == 0) {
                    SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
                    SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
                    SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
                    return;
                }
                if (this.worker == null) {
                    this.worker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FormulaLoader current = SeriesLoader.this.loader;
                            if (current != null)
                                current.load(SubChart.this.bars, SubChart.this.owner.getPeriod(), SubChart.this.owner.getDataSource(),
                                        SeriesLoader.this.enabled1, SeriesLoader.this.enabled2, SeriesLoader.this.enabled3, range[0], range[1]);
                            current = SeriesLoader.this.loader;
                            if (current != null)
                                current.updateValues(SeriesLoader.this.results1,
                                        SeriesLoader.this.paramsFirst, SeriesLoader.this.paramsSecond);
                        }
                    });
                    this.worker.start();
                }
            }

        }

        public void reset() {
            if (Quadetec.isQ98AProduct() || Quadetec.isQ98SProduct() || Quadetec.isFlagshipProduct()) {

                if (this.loader != null) {
                    if (this.loader != null) {
                        if (this.loader.isReady()) {
                            this.loader.refresh();
                        }
                    }

                    this.pendingUpdate = false;
                    this.loader = null;
                    this.worker = null;
                }
                SubChart.this.indicatorValues = SubChart.this.fillMinValues(SubChart.this.indicatorValues);
                SubChart.this.secondValues = SubChart.this.fillMinValues(SubChart.this.secondValues);
                SubChart.this.tertiaryValues = SubChart.this.fillMinValues(SubChart.this.tertiaryValues);
            }
        }

        public boolean hasPendingResults() {
            boolean usesFinancialData = false;
            if (isEnabled1()) {
                usesFinancialData = SubchartStore.usesInstitutionalData(getIndex() + "to" + 1);
            }
            if (isEnabled2() && !usesFinancialData) {
                usesFinancialData = SubchartStore.usesInstitutionalData(getIndex() + "to" + 2);
            }
            if (isEnabled3() && !usesFinancialData) {
                usesFinancialData = SubchartStore.usesInstitutionalData(getIndex() + "to" + 3);
            }

            return usesFinancialData;
        }

        public FinancialStatements.BrokerUpdateType[] getRequiredTypes() {
            return SubchartStore.collectBrokers(getIndex(), isEnabled1(), isEnabled2(), isEnabled3());
        }
        int srcMode1;
        int srcMode2;
        int srcMode3;
        double barMaxValue;
        double barMinValue;
        List<Condition> param1;
        List<Condition> param2;
        int _renderType;

        /**
         * Draws the enabled formula series.
         * @param aCanvas
         */
        @Override
        public void draw(Canvas aCanvas) {

            if (isEnabled1()) {
                drawSeries(aCanvas, Color.MAGENTA, indicatorValues, srcMode1);
            }

            if (isEnabled2()) {
                drawSeries(aCanvas, COLOR_BLUE, secondValues, srcMode2);
            }

            if (isEnabled3()) {
                drawSeries(aCanvas, orangeColor, tertiaryValues, srcMode3);
            }

        }

        /**
         * Signal of the first series drawn in mode 2 at the given bar:
         * 0 for long, 1 for short, -1 for none.
         * @param x
         * @return
         */
        public int signAt(int x) {
            if (x < 0 || x >= dataCount) {
                return -1;
            }

            // Double.MIN_VALUE marks a bar without a value
            if (enabled1 && srcMode1 == 2) {
                if (x < indicatorValues.length && indicatorValues[x] != Double.MIN_VALUE) {
                    return indicatorValues[x] >= 0.0 ? 0 : 1;
                }
            } else if (enabled2 && srcMode2 == 2) {
                if (x < secondValues.length && secondValues[x] != Double.MIN_VALUE) {
                    return secondValues[x] >= 0.0 ? 0 : 1;
                }
            } else if (enabled3 && srcMode3 == 2) {
                if (x < tertiaryValues.length && tertiaryValues[x] != Double.MIN_VALUE) {
                    return tertiaryValues[x] >= 0.0 ? 0 : 1;
                }
            }

            return -1;
        }

        /**
         * Shows the values at the given bar in the value labels.
         * @param index
         */
        @Override
        public void showValuesAt(int index) {

            DecimalFormat format = new DecimalFormat("0.####");
            DecimalFormat format2 = new DecimalFormat("0.##");

            if (index < 0 || index >= dataCount) {
                valueLabel1.setText("");
                valueLabel2.setText("");
                valueView3.setText("");

                return;
            }

            if (isEnabled1() && index < indicatorValues.length) {
                double diff = PriceFormat.trendOf(indicatorValues, index);
                ColorPalette.setTextColorByChange(diff, valueLabel1);

                if (indicatorValues[index] == Double.MIN_VALUE) {
                    valueLabel1.setText("");
                } else {

                    String value;

                    if (Math.abs(indicatorValues[index]) > 999999) {
                        value = PriceFormatter.formatLargeNumber(owner.getDataSource(), indicatorValues[index]);
                    } else if (Math.abs(indicatorValues[index]) < 1) {
                        value = format.format(indicatorValues[index]);
                    } else {
                        value = PriceFormatter.formatPrice(owner.getDataSource(), indicatorValues[index]);
                        value = value.contains("----") ? "0.0" : value;
                        value = format2.format(Double.parseDouble(value));
                    }

                    value = value.contains("----") ? "0.0" : value;
                    valueLabel1.setText(value + PriceFormat.arrowOf(diff));
                }
            }

            if (isEnabled2() && index < secondValues.length) {
                double diff = PriceFormat.trendOf(secondValues, index);
                ColorPalette.setTextColorByChange(diff, valueLabel2);

                if (secondValues[index] == Double.MIN_VALUE) {
                    valueLabel2.setText("");
                } else {

                    String value;

                    if (Math.abs(secondValues[index]) > 999999) {
                        value = PriceFormatter.formatLargeNumber(owner.getDataSource(), secondValues[index]);
                    } else if (Math.abs(secondValues[index]) < 1) {
                        value = format.format(secondValues[index]);
                    } else {
                        value = PriceFormatter.formatPrice(owner.getDataSource(), secondValues[index]);
                        value = value.contains("----") ? "0.0" : value;
                        value = format2.format(Double.parseDouble(value));
                    }

                    value = value.contains("----") ? "0.0" : value;
                    valueLabel2.setText(value + PriceFormat.arrowOf(diff));
                }
            }

            if (isEnabled3() && index < tertiaryValues.length) {
                double diff = PriceFormat.trendOf(tertiaryValues, index);
                ColorPalette.setTextColorByChange(diff, valueView3);

                if (tertiaryValues[index] == Double.MIN_VALUE) {
                    valueView3.setText("");
                } else {

                    String value;

                    if (Math.abs(tertiaryValues[index]) > 999999) {
                        value = PriceFormatter.formatLargeNumber(owner.getDataSource(), tertiaryValues[index]);
                    } else if (Math.abs(tertiaryValues[index]) < 1) {
                        value = format.format(tertiaryValues[index]);
                    } else {
                        value = PriceFormatter.formatPrice(owner.getDataSource(), tertiaryValues[index]);
                        value = value.contains("----") ? "0.0" : value;
                        value = format2.format(Double.parseDouble(value));
                    }

                    value = value.contains("----") ? "0.0" : value;
                    valueView3.setText(value + PriceFormat.arrowOf(diff));
                }
            }

            if (isComplete()) {
                if (longLabel == null) {
                    longLabel = owner.getResources().getString(R.string.Long);
                }

                if (shortLabel == null) {
                    shortLabel = owner.getResources().getString(R.string.Short);
                }

                int result = signAt(index);
                String message = result == 0 ? longLabel : result == 1 ? shortLabel : null;
                valueView.showMessage(message, result > 0 ? ColorPalette.downTextColor : ColorPalette.upTextColor);
            }
        }

        public void drawSeries(Canvas aCanvas, int aColor, double[] values, int aMode) {
            switch (aMode) {
                case 1: //draw bar
                    int scaleMode = getScaleMode();

                    if (getScaleMode() == 1) {
                        drawBipolarBars(aCanvas, values);
                    } else if (scaleMode == 2) {
                        drawFillBars(aCanvas, values);
                    } else {
                        drawBars(aCanvas, values);
                    }

                    break;

                case 2:
                    drawDots(aCanvas, values, barMinValue, barMaxValue);
                    break;

                case 0: //draw line chart
                    drawLineSeries(aCanvas, aColor, values);
                    break;

                default:
                    break;
            }
        }

        // 2: range is all at or below zero, 1: range crosses zero, 0: otherwise
        public int getScaleMode() {
            if (getMinValue() < 0.0 && getMaxValue() <= 0.0) {
                return 2;
            }

            if (getMinValue() < 0.0 && getMaxValue() > 0.0) {
                return 1;
            }

            return 0;
        }

        @Override
        public int getLineCount() {
            return renderType;
        }

        @Override
        public void updateLabels() {
            loadSettings();
            int type = getLineCount();

            if (isEnabled1()) {
                titleView.setText(abbreviate(type, label1) + ":");
            }

            if (isEnabled2()) {
                accountLabel.setText(abbreviate(type, label2) + ":");
            }

            if (isEnabled3()) {
                thirdTitleView.setText(abbreviate(type, label3) + ":");
            }
        }

        /**
         * Shortens a title so that the given number of titles fit in the header.
         * @param mode
         * @param label
         * @return
         */
        public String abbreviate(int mode, String label) {
            if (mode == 3) {

                if (label.length() > 3) {
                    return label.substring(0, 3);
                }

            } else if (mode == 2) {

                if (label.length() > 5) {
                    return label.substring(0, 5);
                }
            } else {

                if (label.length() > 7) {
                    return label.substring(0, 7);
                }
            }

            return label;
        }

        /**
         * Computes the value range of the enabled series between the given bar indexes.
         * Series in mode 2 take their range from the bars instead of their own values.
         * @param visibleStart
         * @param visibleEnd
         */
        @Override
        public void computeRange(int visibleStart, int visibleEnd) {
            minValue = Double.MAX_VALUE;
            maxValue = Double.MIN_VALUE;
            barMinValue = Double.MAX_VALUE;
            barMaxValue = Double.MIN_VALUE;

            synchronized (indicatorValues) {

                if (isEnabled1() && indicatorValues.length != 0) {

                    int firstVisibleIndex = visibleStart >= 0 ? visibleStart : 0;
                    int lastVisibleIndex = visibleEnd < indicatorValues.length ? visibleEnd : indicatorValues.length - 1;

                    if (srcMode1 != 2) {

                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            if (indicatorValues[index] == Double.MIN_VALUE) {
                                continue;
                            }

                            if (maxValue < indicatorValues[index]) {
                                maxValue = indicatorValues[index];
                            }

                            if (minValue > indicatorValues[index]) {
                                minValue = indicatorValues[index];
                            }
                        }
                    } else {
                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            if (indicatorValues[index] == Double.MIN_VALUE || index >= bars.size()) {
                                continue;
                            }

                            if (barMaxValue < bars.get(index).getClose()) {
                                barMaxValue = bars.get(index).getClose();
                            }

                            if (barMinValue > bars.get(index).getClose()) {
                                barMinValue = bars.get(index).getClose();
                            }
                        }
                    }
                }
            }

            synchronized (secondValues) {

                if (isEnabled2() && secondValues.length != 0) {
                    int firstVisibleIndex = visibleStart >= 0 ? visibleStart : 0;
                    int lastVisibleIndex = visibleEnd < secondValues.length ? visibleEnd : secondValues.length - 1;

                    if (srcMode2 != 2) {

                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            if (secondValues[index] == Double.MIN_VALUE) {
                                continue;
                            }

                            if (maxValue < secondValues[index]) {
                                maxValue = secondValues[index];
                            }

                            if (minValue > secondValues[index]) {
                                minValue = secondValues[index];
                            }
                        }
                    } else {
                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            if (secondValues[index] == Double.MIN_VALUE || srcMode1 == 2 || index >= bars.size()) {
                                continue;
                            }

                            if (barMaxValue < bars.get(index).getClose()) {
                                barMaxValue = bars.get(index).getClose();
                            }

                            if (barMinValue > bars.get(index).getClose()) {
                                barMinValue = bars.get(index).getClose();
                            }
                        }
                    }
                }
            }

            synchronized (tertiaryValues) {

                if (isEnabled3() && tertiaryValues.length != 0) {

                    int firstVisibleIndex = visibleStart >= 0 ? visibleStart : 0;
                    int lastVisibleIndex = visibleEnd < tertiaryValues.length ? visibleEnd : tertiaryValues.length - 1;

                    if (srcMode3 != 2) {

                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            if (tertiaryValues[index] == Double.MIN_VALUE) {
                                continue;
                            }

                            if (maxValue < tertiaryValues[index]) {
                                maxValue = tertiaryValues[index];
                            }

                            if (minValue > tertiaryValues[index]) {
                                minValue = tertiaryValues[index];
                            }
                        }
                    } else {
                        for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                            if (tertiaryValues[index] == Double.MIN_VALUE || srcMode1 == 2 || srcMode2 == 2 || index >= bars.size()) {
                                continue;
                            }

                            if (barMaxValue < bars.get(index).getClose()) {
                                barMaxValue = bars.get(index).getClose();
                            }

                            if (barMinValue > bars.get(index).getClose()) {
                                barMinValue = bars.get(index).getClose();
                            }
                        }
                    }
                }
            }

            if (maxValue == Double.MIN_VALUE) {
                maxValue = 0;
            }

            if (minValue == Double.MAX_VALUE) {
                minValue = 0;
            }

            // keep a range that crosses zero symmetric around it
            if (minValue < 0 && maxValue > 0) {
                double value = Math.abs(minValue);

                if (maxValue > value) {
                    minValue = -maxValue;
                } else {
                    maxValue = value;
                }
            }

            if (maxValue == minValue) {
                minValue = 0;
            }
            SubChart.this.maxValue = maxValue;
            SubChart.this.minValue = minValue;
        }

        /**
         * Runs the formula calculation for one series and writes the results into the value arrays.
         */
        public class FormulaLoader {
            boolean showFirst;
            boolean showSecond;
            boolean showThird;
            EquationIndicatorCalculator dataLoader;
            Period timeFrame;
            int rangeStart;
            int rangeEnd;
            String key = null;
            int seriesId;
            public TaChartFragment fragment;
            SeriesLoader parent;

            public FormulaLoader(int aId, SeriesLoader seriesLoader, TaChartFragment taChartFragment) {
                this.seriesId = aId;
                this.fragment = taChartFragment;
                this.parent = seriesLoader;
            }

            public void load(List<PriceBar> bars, Period period, CommodityRepository dataSource,
                    boolean showFirst, boolean showSecond, boolean showThird,
                    int rangeStart, int rangeEnd) {
                key = dataSource.getFullCode();
                this.showFirst = showFirst;
                this.showSecond = showSecond;
                this.showThird = showThird;
                this.rangeStart = rangeStart;
                this.rangeEnd = rangeEnd;
                this.timeFrame = period;

                this.dataLoader = new EquationIndicatorCalculator(fragment.hostActivity, bars, period, dataSource, false);
                this.dataLoader.setListener(new LoadListener());
            }

            public Period getTimeFrame() {
                return timeFrame;
            }

            public String getKey() {
                return key;
            }

            public List<PriceBar> getItems() {
                if (dataLoader != null) {
                    return dataLoader.getBars();
                }

                return null;
            }

            public void updateValues(List<Condition> aParam1, List<Condition> aParam2, List<Condition> aParam3) {

                if (dataLoader == null) {
                    return;
                }

                dataLoader.runCalculation(this.showFirst ? aParam1 : null,
                        this.showSecond ? aParam2 : null,
                        this.showThird ? aParam3 : null,
                        dataCount, this.rangeStart, this.rangeEnd, this.seriesId);
            }

            public void refresh() {
                if (dataLoader != null) {
                    dataLoader.cancel();
                }
            }

            public boolean isReady() {
                if (dataLoader != null) {
                    return dataLoader.isRunning();
                }

                return false;
            }

            public class LoadListener implements EquationIndicatorCalculator.CalculationListener {
                @Override
                public boolean onValueReady(int chartIndicatorIndex, int lineIndex, CommodityRepository dataSource,
                        Period period, int index, int date, int time, double value) {
                    if (FormulaLoader.this.seriesId != chartIndicatorIndex) {
                        return false;
                    }

                    if (dataSource.equals(FormulaLoader.this.fragment.getDataSource())
                            && period.equals(FormulaLoader.this.fragment.getPeriod())
                            && branch.getRenderer(SubChart.this) instanceof SeriesLoader) {

                        List<PriceBar> source = SubChart.this.bars;

                        // only store values that still belong to the bar they were computed for
                        if (source != null && index < source.size()
                                && source.get(index).getDate() == date
                                && source.get(index).getSlot() == time) {

                            if (lineIndex == 1) {
                                if (index < indicatorValues.length) {
                                    indicatorValues[index] = value;
                                }
                            } else if (lineIndex == 2) {
                                if (index < secondValues.length) {
                                    secondValues[index] = value;
                                }
                            } else if (lineIndex == 3 && index < tertiaryValues.length) {
                                tertiaryValues[index] = value;
                            }

                            if (FormulaLoader.this.fragment.mainChart.getStartIndex() <= index
                                    && FormulaLoader.this.fragment.mainChart.getEndIndex() >= index) {
                                FormulaLoader.this.fragment.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        SubChart.this.setRange(FormulaLoader.this.fragment.mainChart.getStartIndex(),
                                                FormulaLoader.this.fragment.mainChart.getEndIndex());

                                        if (FormulaLoader.this.fragment.isCrossInfoShown()) {
                                            SubChart.this.selectIndex(FormulaLoader.this.fragment.getCurrentIndex());
                                        }
                                    }
                                });
                            }
                        }

                        return true;
                    }

                    return false;
                }

                @Override
                public void onFinished() {
                    if (SeriesLoader.this.pendingUpdate) {
                        SeriesLoader.this.pendingUpdate = false;

                        if (branch.getRenderer(SubChart.this) instanceof SeriesLoader) {
                            SubChart.this.loadData();
                        }
                    }
                }
            }
        }
    }
    private TextView thirdTitleView;
    private ImageView iconView;

	private enum DisplayMode {
        VOLUME, RATIO, PERCENT,
        SIGNED_VOLUME,
        ABSOLUTE_VOLUME, ABSOLUTE_PERCENT,
        AMOUNT_VALUE,
        SHARE_OFFSET_VALUE,
        AMOUNT_OffSET_VALUE;
    }
	private final ChartIndicator priceRatio = new PriceRatioSeries();
	private boolean amountMode;
	private boolean useVolumeSeries;


	public class BranchValueLayer implements ChartIndicator {
		List<String> branchIds;

		@Override
		public void calculate() {
			indicatorValues = fillMinValues(indicatorValues);
			secondValues = fillMinValues(secondValues);
			if (dataCount == 0)
				return;
			if(owner.getPeriod() == QuoteCache.Period.DAILY) {
				if(getBranchReset()){
					return;
				}else {
					if (branchIds == null)
						branchIds = valueView.getMultiBranchId();

					if (valueView.getMultiBranchId() != null && valueView.getBranchList() != null) {
						if(!valueView.getMultiBranchId().equals(branchIds)) {
							branchIds = valueView.getMultiBranchId();
						}
					}
				}
				double accumulated = 0f;
				double latest1 = 0f;
				if (getBranchList() == null)
					return;
				int branchIndex = getBranchList().size() - 1;
				for (int dataIndex = 0; dataIndex < dataCount; dataIndex++) {
					short rankIndex = bars.get(dataIndex).getSlot();
					while (branchIndex >= 0) {
						BrokerData.BrokerBranchDaily.Entry broker = getBranchList().get(branchIndex);
						if (broker.getDate() > rankIndex) {
							// No entry for this day: carry the previous cumulative value, no daily value
							if (dataIndex - 1 > 0 && secondValues[dataIndex - 1] != Double.MIN_VALUE) {
								secondValues[dataIndex] = secondValues[dataIndex - 1];
								indicatorValues[dataIndex] = 0;
							}
							break;
						}
						if (broker.getDate() == rankIndex) {
							double volume = (int) (broker.getBuyVolume() - broker.getSellVolume()) / 1000;
							accumulated += volume;
							if (Double.isNaN(volume))
								volume = Double.MIN_VALUE;
							if (volume != Double.MIN_VALUE)
								indicatorValues[dataIndex] = (float) volume;
							secondValues[dataIndex] = (float) accumulated;
							latest1 = secondValues[dataIndex];
							branchIndex--;
							break;
						}
						if (broker.getDate() < rankIndex) {
							// Entry older than this day: restart the sum from the previous cumulative value if set
							if (dataIndex - 1 > 0
									&& secondValues[dataIndex - 1] != Double.MIN_VALUE) {
								accumulated = secondValues[dataIndex - 1];
							}
							secondValues[dataIndex] = (float) accumulated;
						}
						branchIndex--;
					}
				}
				for (int rankIndex = dataCount - 1; rankIndex > 0; rankIndex--) {
					// Fill trailing unset days with the last cumulative value
					if (secondValues[rankIndex] != Double.MIN_VALUE)
						break;
					if (rankIndex != dataCount - 1)
						indicatorValues[rankIndex] = 0;
					secondValues[rankIndex] = (float) latest1;
				}
			}
		}

		@Override
		public void computeRange(int startIndex, int endIndex) {
			if (startIndex < 0)
				startIndex = 0;
			if (endIndex >= dataCount)
				endIndex = dataCount - 1;
			maxValue = Double.NEGATIVE_INFINITY;
			minValue = Double.POSITIVE_INFINITY;
			maxValue1 = Double.NEGATIVE_INFINITY;
			minValue1 = Double.POSITIVE_INFINITY;
			if (indicatorValues.length <= endIndex || secondValues.length <= endIndex)
				return;
			for (int index = startIndex; index <= endIndex; index++) {
				if (indicatorValues[index] != Double.MIN_VALUE) {
					if (maxValue1 < indicatorValues[index])
						maxValue1 = indicatorValues[index];
					if (minValue1 > indicatorValues[index])
						minValue1 = indicatorValues[index];
				}
				if (secondValues[index] != Double.MIN_VALUE) {
					if (maxValue < secondValues[index])
						maxValue = secondValues[index];
					if (minValue > secondValues[index])
						minValue = secondValues[index];
				}
			}
			if (Math.abs(minValue) >= Math.abs(maxValue))
				maxValue = Math.abs(minValue);
			else if (Math.abs(minValue) < Math.abs(maxValue))
				minValue = -maxValue;
			if (Math.abs(minValue1) >= Math.abs(maxValue1))
				maxValue1 = Math.abs(minValue1);
			else if (Math.abs(minValue1) < Math.abs(maxValue1))
				minValue1 = -maxValue1;
			if (maxValue != Double.NEGATIVE_INFINITY && maxValue != minValue) {
				if (maxValue >= 0)
					maxValue *= 1.05f;
				else
					maxValue *= 0.95f;
			}
			if (minValue != Double.POSITIVE_INFINITY && maxValue != minValue) {
				if (maxValue >= 0)
					minValue *= 1.05f;
				else
					minValue *= 0.95f;
			}
		}

		@Override
		public void draw(Canvas canvas) {
			getWidth();
			if (maxValue != 0) {
				drawLineSeries(canvas, COLOR_BLUE, secondValues);
			}
			if (maxValue1 != 0) {
				drawBipolarBarsAlt(canvas, indicatorValues);
			}
		}

		@Override
		public void updateLabels() {
			String timestamp = "\t                    ";
			if (bars != null && bars.size() > 0) {
				timestamp = PriceFormatter
						.formatDate(bars.get(bars.size() - 1).getSlot())
						+ ":";
			}
			titleView.setText(timestamp);
			accountLabel.setText(getResources().getString(AppResources.StringRes.branch_acc));
			if (Quadetec.isTrendProduct()) {
				if (TabFragment.dayNightFlag) {
					titleView.setTextColor(Color.WHITE);
					accountLabel.setTextColor(Color.WHITE);
				} else {
					titleView.setTextColor(Color.BLACK);
					accountLabel.setTextColor(Color.BLACK);
				}
			}
		}

		private String formatValue(double value) {
			return value != Double.MIN_VALUE ? PriceFormatter.formatPrice(
					owner.getDataSource(), value) : "";
		}

		@Override
		public void showValuesAt(int dataIndex) {
			if (indicatorValues.length <= dataIndex || secondValues.length <= dataIndex || bars.size() <= dataIndex)
				return;
			double value1 = indicatorValues[dataIndex];
			double value2 = secondValues[dataIndex];
			ColorPalette.setTextColorByChange(value1, valueLabel1);
			ColorPalette.setTextColorByChange(value2, valueLabel2);
			valueLabel1.setText(formatValue(indicatorValues[dataIndex]));
			valueLabel2.setText(formatValue(secondValues[dataIndex]));
			String timestamp = PriceFormatter
					.formatDate(bars.get(dataIndex).getSlot())
					+ ":";
			titleView.setText(timestamp);
			valueView.updateNameText();
		}

		@Override
		public int getLineCount() {
			return 2;
		}

		private List<BrokerData.BrokerBranchDaily.Entry> getBranchList() {
			List<BrokerData.BrokerBranchDaily.Entry> list = null;
			if (valueView.getId() == AppResources.IdRes.subValueView1) {
				list = branchList1;
			}else if (valueView.getId() == AppResources.IdRes.subValueView2) {
				list = branchList2;
			}else
				list = brokerListOne;
			return list;
		}
	}

	/**
	 * Base of the series drawn from the foreign investors' trades: the daily rows
	 * (DayHoldingRecord) on daily charts, the week and month rows (PeriodTradeRecord) otherwise.
	 * An absolute series adds up the daily rows of the open week or month on its last bar.
	 */
	private abstract class TradeSeriesIndicator extends RangeSeries {
		abstract boolean isAbsolute();

		abstract double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar);

		@Override
		boolean isAccumulated() {
			return isAbsolute();
		}

		@Override
		double computeValueFor(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar, char type, boolean isLastBar) {
			return computeValue(record, bar, type, isLastBar);
		}

		@Override
		BrokerUpdateType[] getParameters() {
			if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
				return threeMainWeekAllTypes;
			if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
				return threeMainMonthAllTypes;
			return FOREIGN_FUND_BROKER_TYPES;
		}

		@Override
		List<? extends FinancialStatements.DataRecord> getRecords(FinancialStatements info) {
			if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
				return info.getWeeklyTrades().getList();
			if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
				return info.getMonthlyTrades().getList();
			return info.getForeignTrades().getList();
		}

		@Override
		List<? extends FinancialStatements.DataRecord> getRecordsByType(FinancialStatements info, char type) {
			return type == 'D' ? info.getForeignTrades().getList() : null;
		}

		/** Trade series exist for day, week and month bars, not for intraday ones. */
		public boolean isPeriodSupported() {
			return !owner.getPeriod().isIntraday();
		}
	}

	private class AbsoluteVolumeSeries2 extends TradeSeriesIndicator {
		private AbsoluteVolumeSeries2() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.ABSOLUTE_VOLUME;
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar) {
			double value = Double.MIN_VALUE;
			if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
				return !amountMode ? bar.getVolume() - ((FinancialStatements.DayHoldingRecord) record).getHoldingRatio() : value;
			}
			if (!amountMode) {
				double volume = bar.getVolume();
				double holding = ((FinancialStatements.PeriodTradeRecord) record).getHoldingRatio();
				value = volume - holding;
			}
			return value;
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			double value = Double.MIN_VALUE;
			if (periodCode == 'D') {
				if (completeBar) {
					return !amountMode ? bar.getVolume() - ((FinancialStatements.DayHoldingRecord) record).getHoldingRatio() : value;
				}
				// Take the latest live volume out of the bar
				return !amountMode
						? bar.getVolume() - owner.getSnapshot().realtime.getDealCount()
						- ((FinancialStatements.DayHoldingRecord) record).getHoldingRatio() : value;
			}
			return Double.MIN_VALUE;
		}

		@Override
		boolean isAbsolute() {
			return true;
		}
	}

    private class AbsoluteVolumeSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return flagG ? Double.MIN_VALUE : ((DayRecord) d).getAbsoluteVolume();
            return flagG ? Double.MIN_VALUE : ((PeriodMarginRecord) d).getAbsoluteVolume();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return flagG ? Double.MIN_VALUE : ((DayRecord) d).getAbsoluteVolume();

                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        boolean isAccumulated() {
            return true;
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.ABSOLUTE_VOLUME;
        }
    }

	private class VolumeSumSeries extends TradeSeriesIndicator {
		private VolumeSumSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.VOLUME;
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar) {
			if (useVolumeSeries) {
				return ((FinancialStatements.TradeRecord) record).getVolume();
			}
			if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
				return (amountMode ? ((FinancialStatements.DayHoldingRecord) record).getHoldingRatio()
						: ((FinancialStatements.DayHoldingRecord) record).getBuyVolume())
						+ ((FinancialStatements.DayHoldingRecord) record).getSellVolume();
			}
			return (amountMode ? ((FinancialStatements.PeriodTradeRecord) record).getHoldingRatio()
					: ((FinancialStatements.PeriodTradeRecord) record).getBuyVolume())
					+ ((FinancialStatements.PeriodTradeRecord) record).getSellVolume();
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			if (useVolumeSeries) {
				return ((FinancialStatements.TradeRecord) record).getVolume();
			}
			if (periodCode == 'D') {
				return (amountMode ? ((FinancialStatements.DayHoldingRecord) record).getHoldingRatio()
						: ((FinancialStatements.DayHoldingRecord) record).getBuyVolume())
						+ ((FinancialStatements.DayHoldingRecord) record).getSellVolume();
			}
			return Double.MIN_VALUE;
		}

		@Override
		List<? extends FinancialStatements.DataRecord> getRecords(FinancialStatements records) {
			return useVolumeSeries ? records.getSeries(owner.getPeriod()).getEntries() : super.getRecords(records);
		}

		@Override
		public boolean isPeriodSupported() {
			if (useVolumeSeries) {
				switch (owner.getPeriod()) {
					case DAILY:
					case WEEKLY:
					case MONTHLY:
						return true;
					default:
						break;
				}
			}
			return super.isPeriodSupported();
		}

		@Override
		boolean isAbsolute() {
			return false;
		}
	}

	private class VolumeDiffSeries extends TradeSeriesIndicator {
		private VolumeDiffSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.VOLUME;
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar) {
			if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
				return (amountMode ? ((FinancialStatements.DayHoldingRecord) record).getHoldingRatio()
						: ((FinancialStatements.DayHoldingRecord) record).getBuyVolume())
						- ((FinancialStatements.DayHoldingRecord) record).getSellVolume();
			}
			return (amountMode ? ((FinancialStatements.PeriodTradeRecord) record).getHoldingRatio()
					: ((FinancialStatements.PeriodTradeRecord) record).getBuyVolume())
					- ((FinancialStatements.PeriodTradeRecord) record).getSellVolume();
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			if (periodCode == 'D') {
				return (amountMode ? ((FinancialStatements.DayHoldingRecord) record).getHoldingRatio()
						: ((FinancialStatements.DayHoldingRecord) record).getBuyVolume())
						- ((FinancialStatements.DayHoldingRecord) record).getSellVolume();
			}
			return Double.MIN_VALUE;
		}

		@Override
		boolean isAbsolute() {
			return false;
		}
	}

	private class SellRatioSeries extends TradeSeriesIndicator {
		private SellRatioSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.RATIO;
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar) {
			if (!amountMode && bar.getVolume() != 0.0F) {
				if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
					return ((FinancialStatements.DayHoldingRecord) record).getSellVolume() / bar.getVolume();
				}
				double sellVolume = ((FinancialStatements.PeriodTradeRecord) record).getSellVolume();
				double volume = bar.getVolume();
				return sellVolume / volume;
			}
			return Double.MIN_VALUE;
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			if (!amountMode && bar.getVolume() != 0.0F) {
				if (periodCode == 'D') {
					if (completeBar) {
						return ((FinancialStatements.DayHoldingRecord) record).getSellVolume() / bar.getVolume();
					}
					return bar.getVolume() - owner.getSnapshot().realtime.getDealCount() > 0.0F
							? ((FinancialStatements.DayHoldingRecord) record).getSellVolume()
							/ (bar.getVolume() - owner.getSnapshot().realtime.getDealCount()) : Double.MIN_VALUE;
				}
				return Double.MIN_VALUE;
			}
			return Double.MIN_VALUE;
		}

		@Override
		boolean isAbsolute() {
			return false;
		}
	}

	private class PriceRatioSeries extends TradeSeriesIndicator {
		private PriceRatioSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.RATIO;
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar) {
			double value = Double.MIN_VALUE;
			if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
				float buyVolume = ((FinancialStatements.DayHoldingRecord) record).getBuyVolume();
				float scaled = amountMode ? buyVolume * 10000.0F : buyVolume;
				float volume = bar.getVolume();
				return volume != 0.0F ? scaled / volume : value;
			}
			double buyVolume = ((FinancialStatements.PeriodTradeRecord) record).getBuyVolume();
			if (amountMode) {
				buyVolume *= 10000.0;
			}
			float volume = bar.getVolume();
			if (volume != 0.0F) {
				double divisor = volume;
				value = buyVolume / divisor;
			}
			return value;
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			double value = Double.MIN_VALUE;
			if (periodCode == 'D') {
				float buyVolume = ((FinancialStatements.DayHoldingRecord) record).getBuyVolume();
				if (amountMode) {
					buyVolume *= 10000.0F;
				}
				float volume = bar.getVolume();
				if (completeBar) {
					return volume != 0.0F ? buyVolume / volume : value;
				}
				return volume - owner.getSnapshot().realtime.getDealCount() > 0.0F
						? buyVolume / (volume - owner.getSnapshot().realtime.getDealCount()) : value;
			}
			return Double.MIN_VALUE;
		}

		@Override
		boolean isAbsolute() {
			return false;
		}
	}

	private class AbsolutePercentSeries extends TradeSeriesIndicator {
		private AbsolutePercentSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.ABSOLUTE_PERCENT;
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar) {
			if (!amountMode && bar.getVolume() != 0.0F) {
				if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
					return ((FinancialStatements.DayHoldingRecord) record).getHoldingRatio() / bar.getVolume() * 100.0F;
				}
				double holding = ((FinancialStatements.PeriodTradeRecord) record).getHoldingRatio();
				double volume = bar.getVolume();
				return holding / volume * 100.0;
			}
			return Double.MIN_VALUE;
		}

		@Override
		double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			if (!amountMode && bar.getVolume() != 0.0F) {
				if (periodCode == 'D') {
					if (completeBar) {
						return ((FinancialStatements.DayHoldingRecord) record).getHoldingRatio() / bar.getVolume() * 100.0F;
					}
					return bar.getVolume() - owner.getSnapshot().realtime.getDealCount() > 0.0F
							? ((FinancialStatements.DayHoldingRecord) record).getHoldingRatio()
							/ (bar.getVolume() - owner.getSnapshot().realtime.getDealCount()) * 100.0F : Double.MIN_VALUE;
				}
				return Double.MIN_VALUE;
			}
			return Double.MIN_VALUE;
		}

		@Override
		boolean isAbsolute() {
			return true;
		}
	}

    private boolean flagG;

    private final ChartIndicator cciIndicator = new CciIndicator();

    private class ForeignNetSeries extends SignedVolumeBase {
        @Override
        List<? extends DataRecord> getRecords(FinancialStatements info) 
        		{
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
            	return info.getWeeklyTrades().getList();
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
            	return info.getMonthlyTrades().getList();
            else return info.getForeignTrades().getList();
        }

        @Override
        List<? extends DataRecord> getRecordsByType(FinancialStatements info, char symbol) {
            switch (symbol) {
                case 'D':
                        return info.getForeignTrades()
                                       .getList();
                    default:
                        return null;
            }
        }

        @Override
        double computeValue(DataRecord d, PriceBar b
        ) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayTradeRecord) d).getNetVolume();
            return ((PeriodTradeRecord) d).getForeignNet();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol,
                boolean accumulated) {
        switch (symbol) {
            case 'D':
                    return ((DayTradeRecord) d).getNetVolume();

            default:
                return Double.MIN_VALUE;
        }
    }
    }

    private class RatioPercentSeries extends PeriodSource {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayHoldingRecord) d).getHoldingRatio() * 100.0F;
            return ((PeriodTradeRecord) d).getHoldingRatio() * 100.0;
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return ((DayHoldingRecord) d).getHoldingRatio() * 100.0F;

                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.PERCENT;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    private class FundNetSeries extends SignedVolumeBase {
        @Override
        List<? extends DataRecord> getRecords(FinancialStatements info) {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
            	return info.getWeeklyTrades().getList();
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
            	return info.getMonthlyTrades().getList();
            else return info.getFundTrades().getList();
        }

        @Override
        List<? extends DataRecord> getRecordsByType(FinancialStatements info, char symbol) {
            switch (symbol) {
                case 'D':
                        return info.getFundTrades()
                                       .getList();
                    default:
                        return null;
            }
        }

        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayTradeRecord) d).getNetVolume();
            return ((PeriodTradeRecord) d).getFundNet();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol,
                boolean accumulated) {
            switch (symbol) {
                case 'D':
                        return ((DayTradeRecord) d).getNetVolume();

                default:
                    return Double.MIN_VALUE;
            }
        }
    }

    // Institutional net trade records of the chart's period.
    private abstract class SignedVolumeBase extends RangeSeries {
        @Override
        BrokerUpdateType[] getParameters() {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
                return threeMainWeekAllTypes;
            if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
                return threeMainMonthAllTypes;
            return FOREIGN_FUND_BROKER_TYPES;
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.SIGNED_VOLUME;
        }

        @Override
        boolean isAccumulated() {
            return true;
        }
    }

    // Margin records of the chart's period.
    private abstract class SeriesBase extends RangeSeries {
        @Override
        BrokerUpdateType[] getParameters() {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
                return MARGIN_WEEK_TYPES;
            if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
                return MARGIN_MONTH_TYPES;
            return MARGIN_TYPES;
        }

        @Override
        List<? extends DataRecord> getRecords(FinancialStatements info) {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
                return info.getMarginWeekly().getList();
            if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
                return info.getMarginMonthly().getList();
            else return info.getMarginDaily().getList();
        }

        @Override
        List<? extends DataRecord> getRecordsByType(FinancialStatements info, char symbol) {
            if (symbol == 'D')
                return info.getMarginDaily().getList();
            return null;
        }
    }

    private class BrokerNetSeries extends SignedVolumeBase {
        @Override
        List<? extends DataRecord> getRecords(FinancialStatements info) {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY)
            	return info.getWeeklyTrades().getList();
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY)
            	return info.getMonthlyTrades().getList();
            else return info.getBrokerTrades().getList();
        }

        @Override
        List<? extends DataRecord> getRecordsByType(FinancialStatements info, char symbol) {
            switch (symbol) {
                case 'D':
                        return info
                                       .getBrokerTrades().getList();

                default:
                    return null;
            }
        }

        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayTradeRecord) d).getNetVolume();
            return ((PeriodTradeRecord) d).getBrokerNet();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol,
                boolean accumulated) {
        switch (symbol) {
            case 'D':
                    return ((DayTradeRecord) d).getNetVolume();
            default:
                return Double.MIN_VALUE;
        }
    }
    }

    private class VolumeAmountSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY || owner.getPeriod() == QuoteCache.Period.MONTHLY)
            	return ((PeriodMarginRecord) d).getBalance();
            else
            	return ((DayRecord) d).getBalance();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return ((DayRecord) d).getBalance();
                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            if (owner.getMarketScheme() ==
            		SystemUtils.SecurityType.MarketIndex)
                return DisplayMode.AMOUNT_VALUE;
            else
                return DisplayMode.VOLUME;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    private class AmountOffsetSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayRecord) d).getAmountOffset();
            return ((PeriodMarginRecord) d).getAmountOffset();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return ((DayRecord) d).getAmountOffset();
                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            if (owner.getMarketScheme() == SystemUtils.SecurityType.MarketIndex)
                return DisplayMode.AMOUNT_OffSET_VALUE;
            return DisplayMode.SIGNED_VOLUME;
        }

        @Override
        boolean isAccumulated() {
            return true;
        }
    }

    private class DivergenceSeries extends PeriodSource {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayHoldingRecord) d).getHoldingRatio();
            return ((PeriodTradeRecord) d).getHoldingRatio();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                        return ((DayHoldingRecord) d).getHoldingRatio();

                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.VOLUME;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    private class VolumeSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayRecord) d).getShortBalance();
            return ((PeriodMarginRecord) d).getShortBalance();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return ((DayRecord) d).getShortBalance();

                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.VOLUME;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    private class SignedVolumeSeries extends SeriesBase {
        @Override
        DisplayMode getDisplayMode() {
            if (owner.getMarketScheme() == SystemUtils.SecurityType.MarketIndex)
                return DisplayMode.SHARE_OFFSET_VALUE;
            return DisplayMode.SIGNED_VOLUME;
        }

        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayRecord) d).getShareOffset();
            return ((PeriodMarginRecord) d).getShareOffset();
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                        return ((DayRecord) d).getShareOffset();

                default:
                    return Double.MIN_VALUE;
            }
        }
        @Override
        boolean isAccumulated() {
            return true;
        }
    }

    private class VolumeRatioSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayRecord) d).getUsageRatio() * 100.0F;
            return ((PeriodMarginRecord) d).getUsageRatio() * 100.0;
        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol,boolean accumulated) {
            switch (symbol) {
                case 'D':
                    return ((DayRecord) d).getUsageRatio() * 100.0F;
                default:
                    return Double.MIN_VALUE;
            }
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.PERCENT;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    private class PercentRatioSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord r, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY)
                return ((DayRecord) r).getOffsetRatio() * 100.0F;
            return ((PeriodMarginRecord) r).getOffsetRatio() * 100.0;
        }

        @Override
        double computeValueFor(DataRecord r, PriceBar b, char symbol, boolean accumulated) {
        switch (symbol) {
            case 'D':
                return ((DayRecord) r).getOffsetRatio() * 100.0F;
            default:
                return Double.MIN_VALUE;
        }
    }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.PERCENT;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }

    // Short balance as a percentage of the balance; Double.MIN_VALUE when the divisor is zero.
    private class PercentChangeSeries extends SeriesBase {
        @Override
        double computeValue(DataRecord d, PriceBar b) {
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY
                    && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
                float accArc1 = flagG ? ((DayRecord) d).getAbsoluteVolume() : ((DayRecord) d).getBalance();
                return accArc1 != 0.0F ?
                              ((DayRecord) d).getShortBalance() / accArc1 * 100.0F : Double.MIN_VALUE;
            }
            double accArc2 = flagG ? ((PeriodMarginRecord) d).getAbsoluteVolume() : ((PeriodMarginRecord) d).getBalance();
            return accArc2 != 0.0 ?
                    ((PeriodMarginRecord) d).getShortBalance() / accArc2 * 100.0 : Double.MIN_VALUE;

        }

        @Override
        double computeValueFor(DataRecord d, PriceBar b, char symbol, boolean accumulated) {
            switch (symbol) {
                case 'D':
                    float accArc = flagG ? ((DayRecord) d).getAbsoluteVolume() : ((DayRecord) d).getBalance();
                    return accArc != 0.0F ?
                                  ((DayRecord) d).getShortBalance() / accArc * 100.0F : Double.MIN_VALUE;

                default:
                    return Double.MIN_VALUE;
        }

        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.PERCENT;
        }

        @Override
        boolean isAccumulated() {
            return false;
        }
    }


    private final ChartIndicator priceRatioSeries= new PriceRatioSeries();

    private boolean isMarketIndex=false;
    private boolean isFuture=false;

    private abstract class PeriodSource extends RangeSeries {

        @Override
        FinancialStatements.BrokerUpdateType[] getParameters() {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY) {
                return threeMainWeekTypes;
            }
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY){
                return monthlyTypes;
            }
            else
                return institueForeignTypes;
        }

        @Override
        List<? extends FinancialStatements.DailyRecord> getRecords(FinancialStatements stockInfo) {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY) {
                return stockInfo.weeklyData().getItems();
            }
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY){
                return stockInfo.monthlyData().getItems();
            }
            else
                return stockInfo.dailyData().getItems();
        }

        @Override
        List<? extends FinancialStatements.DailyRecord> getRecordsByType(FinancialStatements stockInfo, char type) {
            if (type == 'D')
                return stockInfo.dailyData().getItems();
            else
                return null;
        }
    }

    private class SignedVolumeSeries2 extends BaseIndicator {
        FinancialStatements stockInfo;
        Calendar recordCalendar;
        Calendar barCalendar;


        @Override
        FinancialStatements.BrokerUpdateType[] getParameters() {
            if (owner.getPeriod() == QuoteCache.Period.WEEKLY) {
                return SubChart.threeMainWeekAllTypes;
            }
            else if (owner.getPeriod() == QuoteCache.Period.MONTHLY){
                return SubChart.threeMainMonthAllTypes;
            }
            else
                return FOREIGN_FUND_BROKER_TYPES;
        }

        @Override
        DisplayMode getDisplayMode() {
            return DisplayMode.SIGNED_VOLUME;
        }

        @Override
        public void calculate() {
            indicatorValues = fillMinValues(indicatorValues);
            if (dataCount == 0 || !isEnabled())
                return;

            stockInfo = owner.getStockInfo();
            if (stockInfo == null)
                return;
            int index = 0;
            if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
                List<FinancialStatements.FundamentalRecord> foreignRecords = stockInfo.getFirstInvestorSeries().getItems();
                List<FinancialStatements.FundamentalRecord> fundRecords = stockInfo.getSecondInvestorSeries().getItems();
                List<FinancialStatements.FundamentalRecord> brokerRecords = stockInfo.getThirdInvestorSeries().getItems();
                int foreignRecordIndex = 0;
                int fundRecordIndex = 0;
                int brokerRecordIndex = 0;
                for (index = 0; index < dataCount; ++index) {
                    short date = bars.get(index).getDate();
                    foreignRecordIndex = accumulateSignedVolume(index, date, foreignRecords, foreignRecordIndex);
                    fundRecordIndex = accumulateSignedVolume(index, date, fundRecords, fundRecordIndex);
                    brokerRecordIndex = accumulateSignedVolume(index, date, brokerRecords, brokerRecordIndex);
                }
            }else {
                List<FinancialStatements.PeriodRecord> records =
                        owner.getPeriod() == QuoteCache.Period.WEEKLY ? stockInfo.weeklyData().getItems() : stockInfo.monthlyData().getItems();
                int recordIndex = 0;
                for (index = 0; index < dataCount; ++index) {
                    short date = bars.get(index).getDate();
                    recordIndex = accumulateAmount(index, date, records, recordIndex);
                }

            }
        }
        private int accumulateAmount(int index, int date, List<FinancialStatements.PeriodRecord> records, int startIndex) {
            int recordIndex = startIndex;
            int records_size = records.size();
            recordCalendar= Calendar.getInstance();
            barCalendar = Calendar.getInstance();
            while (recordIndex < records_size) {

                FinancialStatements.PeriodRecord record = records.get(recordIndex);
                // Dates are packed as ((year - 1960) << 9) | (month << 5) | day
                recordCalendar.set((record.getDate() >> 9) + 1960,
                        ((record.getDate() >> 5) & 0xF) - 1, ((record.getDate()) & 0x1F));

                barCalendar.set((date >> 9) + 1960,
                        ((date >> 5) & 0xF) - 1, ((date) & 0x1F));
                if ((owner.getPeriod() == QuoteCache.Period.WEEKLY && recordCalendar.get(Calendar.YEAR) == barCalendar.get(Calendar.YEAR) && recordCalendar.get(Calendar.WEEK_OF_YEAR) == barCalendar.get(Calendar.WEEK_OF_YEAR)) ||
                        (owner.getPeriod() == QuoteCache.Period.MONTHLY && recordCalendar.get(Calendar.YEAR) == barCalendar.get(Calendar.YEAR) && recordCalendar.get(Calendar.MONTH) == barCalendar.get(Calendar.MONTH))
                )
                {
                    if (indicatorValues[index] == Double.MIN_VALUE) {
                        indicatorValues[index] = record.getBuy()+record.getSell()+record.getNet();
                    } else {
                        indicatorValues[index] += record.getBuy()+record.getSell()+record.getNet();
                    }
                    recordIndex++;

                    if (recordIndex == records_size && index != dataCount - 1) {
                        List<FinancialStatements.FundamentalRecord> foreignRecords = stockInfo.getFirstInvestorSeries().getItems();
                        List<FinancialStatements.FundamentalRecord> fundRecords = stockInfo.getSecondInvestorSeries().getItems();
                        List<FinancialStatements.FundamentalRecord> brokerRecords = stockInfo.getThirdInvestorSeries().getItems();
                        short date1 = bars.get(dataCount - 1).getDate();
                        barCalendar.set((date1 >> 9) + 1960,
                                ((date1 >> 5) & 0xF) - 1, ((date1) & 0x1F));
                        addSameBucketValues(foreignRecords);
                        addSameBucketValues(fundRecords);
                        addSameBucketValues(brokerRecords);

                    }
                    break;
                }

                if (record.getDate() > date)
                    break;
                else if (record.getDate() == date) {
                    if (indicatorValues[index] == Double.MIN_VALUE) {
                        indicatorValues[index] = record.getBuy()+record.getSell()+record.getNet();
                    } else {
                        indicatorValues[index] += record.getBuy()+record.getSell()+record.getNet();
                    }
                    recordIndex++;
                    break;
                }
                recordIndex++;
            }
            return recordIndex;
        }
        private int accumulateSignedVolume(int index, int date, List<FinancialStatements.FundamentalRecord> records, int startIndex) {
            int recordIndex = startIndex;
            int records_size = records.size();
            while (recordIndex < records_size) {

                FinancialStatements.FundamentalRecord record = records.get(recordIndex);
                if (record.getDate() > date)
                    break;
                else if (record.getDate() == date) {
                    if (indicatorValues[index] == Double.MIN_VALUE) {
                        indicatorValues[index] = record.getValue();
                    } else {
                        indicatorValues[index] += record.getValue();
                    }
                    recordIndex++;
                    break;
                }
                recordIndex++;
            }
            return recordIndex;
        }
        private void addSameBucketValues(List<FinancialStatements.FundamentalRecord> records) {
            for (int i = records.size() - 1; i > 0; --i) {
                recordCalendar.set((records.get(i).getDate() >> 9) + 1960,
                        ((records.get(i).getDate() >> 5) & 0xF) - 1, ((records.get(i).getDate()) & 0x1F));
                if (owner.getPeriod() == QuoteCache.Period.WEEKLY && recordCalendar.get(Calendar.YEAR) == barCalendar.get(Calendar.YEAR) && recordCalendar.get(Calendar.WEEK_OF_YEAR) == barCalendar.get(Calendar.WEEK_OF_YEAR)) {
                    if (indicatorValues[dataCount - 1] == Double.MIN_VALUE) {
                        indicatorValues[dataCount - 1] = records.get(i).getValue();
                    } else {
                        indicatorValues[dataCount - 1] += records.get(i).getValue();
                    }
                } else if (owner.getPeriod() == QuoteCache.Period.MONTHLY && recordCalendar.get(Calendar.YEAR) == barCalendar.get(Calendar.YEAR) && recordCalendar.get(Calendar.MONTH) == barCalendar.get(Calendar.MONTH)) {
                    if (indicatorValues[dataCount - 1] == Double.MIN_VALUE) {
                        indicatorValues[dataCount - 1] = records.get(i).getValue();
                    } else {
                        indicatorValues[dataCount - 1] += records.get(i).getValue();
                    }
                }
            }
        }

        @Override
        public void computeRange(int start, int end) {
            if (start < 0)
                start = 0;
            if (end >= dataCount)
                end = dataCount - 1;
            maxValue = 0;
            minValue = 0;
            for (int i = start; i <= end; ++i) {
                if (indicatorValues[i] != Double.MIN_VALUE && maxValue < Math.abs(indicatorValues[i]))
                    maxValue = Math.abs(indicatorValues[i]);
            }
            if (minValue == maxValue) {
                minValue = (minValue > 1 ? minValue - 1 : 0);
                maxValue += 1;
            }
        }
    }
    private abstract class RangeSeries extends BaseIndicator {
        @Override
        public void computeRange(int start, int end) {
            if (!isEnabled()){
                return ;}
            if (start < 0)
                start = 0;
            if (end >= dataCount)
                end = dataCount - 1;
            maxValue = Double.MIN_VALUE;
            minValue = Double.MAX_VALUE;
            for (int i = start; i <= end; ++i) {
                    if (indicatorValues[i] != Double.MIN_VALUE) {
                        if (maxValue < indicatorValues[i])
                            maxValue = indicatorValues[i];
                        if (minValue > indicatorValues[i])
                            minValue = indicatorValues[i];
                    }
            }
            if (maxValue == Double.MIN_VALUE)
                maxValue = 0;
            if (minValue == Double.MAX_VALUE)
                minValue = 0;
            switch (getDisplayMode()) {
                case SIGNED_VOLUME:
                case SHARE_OFFSET_VALUE:
                    maxValue = Math.max(Math.abs(maxValue), Math.abs(minValue));
                    break;
                case VOLUME:
                case RATIO:
                case PERCENT:
                    if (minValue == maxValue) {
                        if (minValue!=0) {
                            double depress = minValue / 8;
                            minValue = minValue - depress;
                            maxValue = maxValue + depress;
                        }
                    }
                    if (((maxValue - minValue) / 4) < 0.01) {
                        if (maxValue!=0 && minValue!=0) {
                            maxValue = maxValue + 0.01;
                            minValue = minValue - 0.01;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void calculate() {
            indicatorValues = fillMinValues(indicatorValues);
            if (dataCount == 0){
                return;
            }
            SystemUtils.SecurityType type = owner.getMarketScheme();

            isMarketIndex = type == SystemUtils.SecurityType.MarketIndex;

            isFuture = type == SystemUtils.SecurityType.Future;

            if (!isEnabled())
                return ;
            FinancialStatements stockInfo = owner.getStockInfo();
            if (stockInfo == null)
                return ;
            int recordIndex = 0;
            List<? extends FinancialStatements.DataRecord> records = getRecords(stockInfo);
            int records_size = records.size();
            for (int barIndex = 0; barIndex < dataCount; ++barIndex) {
                double value = Double.MIN_VALUE;
                QuoteCache.PriceBar bar = bars.get(barIndex);
                short date = bar.getDate();
                while (recordIndex < records_size) {
                    if (records.size()<=0) {
                        return;
                    }
                    FinancialStatements.DataRecord record = records.get(recordIndex);
                    Calendar c= Calendar.getInstance();
                    Calendar calendar= Calendar.getInstance();
                    // Dates are packed as ((year - 1960) << 9) | (month << 5) | day
                    c.set((record.getDate() >> 9) + 1960,
                            ((record.getDate() >> 5) & 0xF) - 1, ((record.getDate()) & 0x1F));

                    calendar.set((date >> 9) + 1960,
                            ((date >> 5) & 0xF) - 1, ((date) & 0x1F));
                    if ((owner.getPeriod() == QuoteCache.Period.WEEKLY && c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && c.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) ||
                            (owner.getPeriod() == QuoteCache.Period.MONTHLY && c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
                            ) {

                        value = computeValue(record, bar);

                        if (Double.isNaN(value) || Double.isInfinite(value)){
                            value = Double.MIN_VALUE;
                        }

                        if (value != Double.MIN_VALUE)
                            indicatorValues[barIndex] = value;
                        recordIndex++;
                        if (recordIndex == records_size && barIndex != dataCount - 1) {

                            List<? extends FinancialStatements.DataRecord> dailyRecords = getRecordsByType(stockInfo, 'D');
                            if(dailyRecords.size() == 0) {
                                break;}
                            if (!isAccumulated()) {
                                FinancialStatements.DataRecord r = dailyRecords.get(dailyRecords.size() - 1);

                                QuoteCache.PriceBar bar1 = bars.get(dataCount - 1);

                                short date1 = bar1.getDate();

                                value = computeValueFor(r, bar1, 'D',
                                        dailyRecords.get(dailyRecords.size() - 1).getDate() == date1);
                                if (Double.isNaN(value) || Double.isInfinite(value)){
                                    value = Double.MIN_VALUE;
                                }

                                if (value != Double.MIN_VALUE)
                                    indicatorValues[dataCount - 1] = value;
                                break;
                            } else if (isAccumulated()) {
                                QuoteCache.PriceBar bar1 = bars.get(dataCount - 1);

                                short date1 = bar1.getDate();
                                calendar.set((date1 >> 9) + 1960,
                                        ((date1 >> 5) & 0xF) - 1, ((date1) & 0x1F));

                                for (int i = dailyRecords.size() - 1; i>0; --i) {
                                    FinancialStatements.DataRecord r = dailyRecords.get(i);
                                    c.set((r.getDate() >> 9) + 1960,
                                            ((r.getDate() >> 5) & 0xF) - 1, ((r.getDate()) & 0x1F));

                                    if (owner.getPeriod() == QuoteCache.Period.WEEKLY && c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && c.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {

                                        value = computeValueFor(r, bar1, 'D',
                                                dailyRecords.get(dailyRecords.size() - 1).getDate() == date1);
                                        if (indicatorValues[dataCount - 1] != Double.MIN_VALUE) {
                                            if (this instanceof AbsoluteVolumeSeries2) {
                                                indicatorValues[dataCount - 1] += (value-(bar1.getClose()- owner.getCommodity().realtime.getLastPrice()));
                                            }else {
                                                indicatorValues[dataCount - 1] += value;
                                            }
                                        } else {
                                            indicatorValues[dataCount - 1] = value;
                                        }
                                    } else if (owner.getPeriod() == QuoteCache.Period.MONTHLY && c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {

                                        value = computeValueFor(r, bar1, 'D',
                                                dailyRecords.get(dailyRecords.size() - 1).getDate() == date1);
                                        if (indicatorValues[dataCount - 1] != Double.MIN_VALUE) {
                                            if (this instanceof AbsoluteVolumeSeries2) {
                                                indicatorValues[dataCount-1] += (value-(bar1.getClose()- owner.getCommodity().realtime.getLastPrice()));
                                            }else{
                                                indicatorValues[dataCount-1] = indicatorValues[dataCount-1] + value;
                                            }
                                        } else{
                                            indicatorValues[dataCount-1] = value;
                                        }
                                    } else
                                        break;
                                }

                                break;
                            }

                        } else
                            break;

                    }
                    if (record.getDate() > date)
                        break;
                    else if (record.getDate() == date) {


                        value = computeValue(record, bar);
                        if (Double.isNaN(value)) {
                            value = Double.MIN_VALUE;
                        }

                        if (value != Double.MIN_VALUE) {
                            indicatorValues[barIndex] = value;
                        }
                        recordIndex++;
                        break;
                    }
                    recordIndex++;
                }
            }


            switch (getDisplayMode()) {
                case SIGNED_VOLUME:

                maxValue = Math.max(Math.abs(maxValue), Math.abs(minValue));
                break;
                case PERCENT:
                case AMOUNT_VALUE:
                case VOLUME:
                case RATIO:
                    if (minValue == maxValue) {
                        if (minValue != 0) {
                            double depress = minValue / 8;
                            minValue = minValue - depress;
                            maxValue = maxValue + depress;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        abstract boolean isAccumulated();
        abstract double computeValue(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar);
        abstract List<? extends FinancialStatements.DataRecord> getRecords(FinancialStatements stockInfo);
        abstract List<? extends FinancialStatements.DataRecord> getRecordsByType(FinancialStatements stockInfo, char type);
        abstract double computeValueFor(FinancialStatements.DataRecord record, QuoteCache.PriceBar bar, char type, boolean isLastBar);
    }

	private abstract class BaseIndicator implements ChartIndicator {

		public boolean isEnabled() {

			return !owner.getPeriod().isIntraday();

		}

		@Override
		public void draw(Canvas canvas) {
			switch (this.getDisplayMode()) {
			case ABSOLUTE_PERCENT:
				SubChart.this.drawGradientBars(canvas, SubChart.this.indicatorValues);
				break;
			case SIGNED_VOLUME:
			case SHARE_OFFSET_VALUE:
			case AMOUNT_OffSET_VALUE:
				SubChart.this.drawBipolarBars(canvas, SubChart.this.indicatorValues);
				break;
			case ABSOLUTE_VOLUME:
				SubChart.this.drawGradientBars(canvas, SubChart.this.indicatorValues);

				break;
			default:
				SubChart.this.drawLineSeries(canvas, orangeColor, SubChart.this.indicatorValues);

				break;
			}

		}

		@Override
		public void showValuesAt(int index) {

			if (SubChart.this.bars == null || index >= SubChart.this.bars.size())
				return;

			SubChart.this.infoLayout.setVisibility(VISIBLE);
			titleView.setVisibility(VISIBLE);

			valueLabel1.setText(this.formatValue(index));

			String s = PriceFormatter.formatDate(SubChart.this.bars.get(index).getDate()) + ":";

			SubChart.this.titleView.setText(s);
			valueLabel1.setTextColor(this.colorFor(index));

			infoRow.requestLayout();

			if (Quadetec.isPatternTraderFamily()) {

				SubChart.this.titleView.setTextColor(Color.BLACK);
			} else if (Quadetec.isTrendProduct()) {

				if (TabFragment.dayNightFlag)
					SubChart.this.titleView.setTextColor(Color.WHITE);

				else
					SubChart.this.titleView.setTextColor(Color.BLACK);
			}

		}

		@Override
		public void updateLabels() {
			if (SubChart.this.bars == null || SubChart.this.bars.size() <= 0) {
				return;
			}
			this.showValuesAt(SubChart.this.bars.size() - 1);
		}

		private String formatValue(int seriesIndex) {

			if (seriesIndex < 0 || seriesIndex >= SubChart.this.indicatorValues.length) {
				return "";
			}
			double value = SubChart.this.indicatorValues[seriesIndex];
			if (value == Double.MIN_VALUE || Double.isInfinite(value) || Double.isNaN(value)) {
				return "";
			}

			String labelText = "";

			switch (this.getDisplayMode()) {

			case ABSOLUTE_PERCENT:
				labelText = "" + PriceFormatter.formatPercent(value, true, false);
				break;
			case RATIO:
				labelText = "" + PriceFormatter.formatRatio(value, false, true);
				break;
			case PERCENT:
				labelText = "" + PriceFormatter.formatPercent(value, true, false);
				break;
			case VOLUME:
			case ABSOLUTE_VOLUME:
				labelText = "" + PriceFormatter.formatVolume(SubChart.this.owner.getDataSource(), value);
				break;
			case SIGNED_VOLUME:
				labelText = "" + PriceFormatter.formatVolume(SubChart.this.owner.getDataSource(), value);
				break;
			case SHARE_OFFSET_VALUE:
				labelText = "" + value;
				break;
			case AMOUNT_VALUE:
			case AMOUNT_OffSET_VALUE:
				labelText = "" + PriceFormat.formatScaledPrice(value);
				break;
			default:
				break;

			}

			return labelText;
		}

		abstract DisplayMode getDisplayMode();

		abstract BrokerUpdateType[] getParameters();

		private int colorFor(int seriesIndex) {

			switch (this.getDisplayMode()) {

			case SIGNED_VOLUME:
				return this.colorForChange(SubChart.this.indicatorValues[seriesIndex]);

			case ABSOLUTE_VOLUME:

			case ABSOLUTE_PERCENT:
				return this.colorForSign(SubChart.this.indicatorValues, seriesIndex);

			default:
				return SubChart.this.signColorAt(SubChart.this.indicatorValues, seriesIndex);
			}

		}

		private int colorForChange(double change) {

			if (Quadetec.isTrendProduct()) {

				if (change > 0)
					return ColorPalette.amberColor;
				if (change < 0)
					return ColorPalette.slateBlueColor;

				if (TabFragment.dayNightFlag)
					return Color.WHITE;
				else
					return Color.BLACK;

			} else {
				if (change > 0)
					return COLOR_DEEP_ORANGE;
				if (change < 0)
					return COLOR_GREY_BLUE;
				return yellowColor;
			}
		}

		private int colorForSign(double[] values, int index) {

			int sign = PriceFormat.trendOf(values, index);

			if (sign > 0)
				return ColorPalette.upTextColor;
			if (sign < 0)
				return ColorPalette.downTextColor;
			return COLOR_CYAN;
		}

		@Override
		public int getLineCount() {
			return 1;
		}

	}

	private class CciIndicator implements ChartIndicator {

		@Override
		public void calculate() {
			final int window = periodFor(TrendParametersActivity.IndicatorParam.CCI);
			if (dataCount <= window) {
				indicatorValues = fillMinValues(indicatorValues);

				return;
			}

			if (this.lastStock == null || !(owner.getDataSource().equals(lastStock))
					|| owner.getPeriod() != this.lastSeries || lastWindow != window
					|| indicatorValues.length != dataCount) {

				indicatorValues = fillMinValues(indicatorValues);
			}

			this.lastWindow = window;
			this.lastStock = owner.getDataSource();
			this.lastSeries = owner.getPeriod();

			minValue = Float.MAX_VALUE;

			if (cachedBars == null) {
				cachedBars.addAll(bars);
			}

			final List<PriceBar> snapshot = new ArrayList<PriceBar>(bars);
			final double[] results = indicatorValues.clone();

			// CCI values are computed off the UI thread, then the range is refreshed on it
			new Thread(new Runnable() {
				public void run() {
					CciCalculator calculator = new CciCalculator();

					for (int i = window; i < snapshot.size(); i++) {
						if (results.length > i) {
							results[i] = calculator.cciAt(i, window, snapshot);
						}
					}

					owner.runOnUi(new Runnable() {

						public void run() {
							// The user may have switched indicators while the thread ran. Only
							// apply the values and redraw the range if CCI is still the active
							// renderer; otherwise the computed values are discarded.
							if (branch.getRenderer(SubChart.this) instanceof CciIndicator) {
								indicatorValues = results;
								setRange(owner.mainChart.getStartIndex(), owner.mainChart.getEndIndex());

								if (owner.isCrossInfoShown()) {
									selectIndex(owner.getCurrentIndex());
								}
							} else {
								invalidate();
							}
						}
					});
				}
			}).start();
		}

		@Override
		public void draw(Canvas canvas) {
			SubChart.this.drawLineSeries(canvas, Color.MAGENTA, SubChart.this.indicatorValues);
		}

		@Override
		public void showValuesAt(int index) {
			double value = PriceFormat.trendOf(indicatorValues, index);
			ColorPalette.setTextColorByChange(value, valueLabel1);

			if (indicatorValues.length > index) {
				valueLabel1.setText(formatPrice(indicatorValues[index]) + PriceFormat.arrowOf(value));

			}

			MainContentChart.setTextAndArrowColor(valueLabel1);
		}

		@Override
		public void updateLabels() {
			SubChart.this.titleView.setText(formatTitle("CCI", periodFor(TrendParametersActivity.IndicatorParam.CCI)));
		}

		@Override
		public void computeRange(int startIndex, int endIndex) {
			if (startIndex < 0)
				startIndex = 0;
			if (endIndex >= dataCount)
				endIndex = dataCount - 1;

			SubChart.this.maxValue = Double.MIN_VALUE;
			minValue = Double.MAX_VALUE;

			for (int index = startIndex; index <= endIndex && indicatorValues.length > index; index++) {
				if (SubChart.this.maxValue < indicatorValues[index]) {
					SubChart.this.maxValue = indicatorValues[index];

				}

				if (minValue > indicatorValues[index]) {
					minValue = indicatorValues[index];
				}
			}

			if (minValue == maxValue && minValue != Double.MAX_VALUE && minValue != Double.MIN_VALUE) {
				minValue = minValue > 1 ? minValue - 1 : 0;
				SubChart.this.maxValue++;
			}

		}

		@Override
		public int getLineCount() {
			return 1;
		}

		CommodityRepository lastStock = null;
		Period lastSeries = null;
		int lastWindow = 0;

		List<PriceBar> cachedBars = new ArrayList<PriceBar>();

		private class CciCalculator {

			private float cciAt(int x, int period, List<PriceBar> bars) {
				return (typicalPrice(x, bars) - meanTypicalPrice(x, period, bars))
						/ (meanDeviation(x, period, bars) * 0.015f);
			}

			private float typicalPrice(int x, List<PriceBar> bars) {
				if (x >= bars.size()) {
					return 0;
				}
				PriceBar item = bars.get(x);
				return (item.getHigh() + item.getLow() + item.getClose()) / 3.0f;
			}

			private float meanTypicalPrice(int x, int period, List<PriceBar> bars) {
				float sum = 0.0f;
				for (int i = x; i > x - period; --i) {
					sum += typicalPrice(i, bars);
				}
				return sum / period;
			}

			private float meanDeviation(int x, int period, List<PriceBar> bars) {
				float sum = 0.0f;

				for (int i = x; i > x - period; --i) {
					sum += Math.abs(typicalPrice(i, bars) - meanTypicalPrice(x, period, bars));
				}
				return sum / period;
			}
		}
	}

	private class AtrIndicator implements ChartIndicator {

		@Override
		public void calculate() {
			int window = periodFor(TrendParametersActivity.IndicatorParam.ATR);
			indicatorValues = fillMinValues(indicatorValues);
			if (dataCount <= window) {
				return;
			}

			AtrCalculator calculator = new AtrCalculator();

			for (int i = window; i < dataCount; ++i) {
				indicatorValues[i] = calculator.averageTrueRange(i, window);
			}
		}

		@Override
		public void draw(Canvas canvas) {
			drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
		}

		@Override
		public void showValuesAt(int index) {
			double value = PriceFormat.trendOf(indicatorValues, index);
			ColorPalette.setTextColorByChange(value, valueLabel1);
			valueLabel1.setText(formatPrice(indicatorValues[index]) + PriceFormat.arrowOf(value));

			MainContentChart.setTextAndArrowColor(valueLabel1);
		}

		@Override
		public void updateLabels() {
			SubChart.this.titleView.setText(formatTitle("ATR", periodFor(TrendParametersActivity.IndicatorParam.ATR)));
		}

		@Override
		public void computeRange(int startIndex, int endIndex) {
			if (startIndex < 0)
				startIndex = 0;
			if (endIndex >= dataCount)
				endIndex = dataCount - 1;

			maxValue = Double.MIN_VALUE;
			minValue = Double.MAX_VALUE;

			for (int index = startIndex; index <= endIndex; index++) {
				if (maxValue < indicatorValues[index]) {
					maxValue = indicatorValues[index];
				}
				if (minValue > indicatorValues[index]) {
					minValue = indicatorValues[index];
				}
			}

			if (minValue == maxValue) {
				minValue = minValue > 1 ? minValue - 1 : 0;
				maxValue++;
			}
		}

		@Override
		public int getLineCount() {
			return 1;
		}

		private class AtrCalculator {
			private float averageTrueRange(int x, int period) {
				float sum = 0.0f;
				for (int i = x; i > x - period; --i) {
					sum += trueRange(i);
				}
				return sum / period;
			}

			private float trueRange(int x) {
				return maxOfThree(Math.abs(bars.get(x).getHigh() - bars.get(x).getLow()),
						Math.abs(bars.get(x).getHigh() - bars.get(x - 1).getClose()),
						Math.abs(bars.get(x).getLow() - bars.get(x - 1).getClose()));
			}

			private float maxOfThree(float first, float second, float third) {
				float max = first > second ? first : second;
				max = max > third ? max : third;
				return max;
			}
		}
	}

	private class VrIndicator implements ChartIndicator {

		@Override
		public void calculate() {
			int window = periodFor(TrendParametersActivity.IndicatorParam.VR);
			indicatorValues = fillMinValues(indicatorValues);
			if (dataCount <= window) {
				return;
			}
			VrCalculator calculator = new VrCalculator();

			for (int i = 1; i < dataCount; ++i) { // count from 1 to serialSize -1
				calculator.accumulate(i, true); // add for x = 1 to serialSize -1
				if (i > window) {
					calculator.accumulate(i - window, false); // subtract for x = 1 to serialSize -1-period
				}
				if (i >= window) {
					float value = calculator.ratio();
					indicatorValues[i] = value;
				}
			}
		}

		@Override
		public void draw(Canvas canvas) {
			drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
		}

		@Override
		public void showValuesAt(int index) {
			double value = PriceFormat.trendOf(indicatorValues, index);
			ColorPalette.setTextColorByChange(value, valueLabel1);
			valueLabel1.setText(formatPrice(indicatorValues[index]) + PriceFormat.arrowOf(value));

			MainContentChart.setTextAndArrowColor(valueLabel1);
		}

		@Override
		public void updateLabels() {
			SubChart.this.titleView.setText(formatTitle("VR", periodFor(TrendParametersActivity.IndicatorParam.VR)));
		}

		@Override
		public void computeRange(int startIndex, int endIndex) {
			if (startIndex < 0) {
				startIndex = 0;
			}
			if (endIndex >= dataCount) {
				endIndex = dataCount - 1;
			}

			SubChart.this.maxValue = 0;
			minValue = Double.MAX_VALUE;

			for (int index = startIndex; index <= endIndex; index++) {
				if (SubChart.this.maxValue < indicatorValues[index]) {
					SubChart.this.maxValue = indicatorValues[index];
				}
				if (minValue > indicatorValues[index]) {
					minValue = indicatorValues[index];
				}
			}

			if (minValue == maxValue) {
				minValue = minValue > 1 ? minValue - 1 : 0;
				SubChart.this.maxValue++;
			}
		}

		@Override
		public int getLineCount() {
			return 1;
		}

		private class VrCalculator {
			private float upVolume, downVolume, flatVolume;

			private void accumulate(int x, boolean plus) {
				PriceBar thisBar = bars.get(x);
				float thisClose = thisBar.getClose();
				float prevClose = bars.get(x - 1).getClose();
				float volume = plus ? thisBar.getVolume() : -thisBar.getVolume();
				if (thisClose > prevClose) {
					upVolume += volume;
				} else if (thisClose < prevClose) {
					downVolume += volume;
				} else {
					flatVolume += volume;
				}
			}

			private float ratio() {
				return (upVolume + flatVolume / 2) * 100 / (downVolume + flatVolume / 2);
			}
		}
	}
    protected static final int COLOR_ORANGE = Color.rgb(255, 128, 16);
    protected static final int COLOR_YELLOW = Color.rgb(224, 224, 150);
    private TextView thirdLineLabel;

    private class OscChart implements SubChart.ChartIndicator {
        @Override
        public int getLineCount() {
            return 2;
        }

        @Override
        public void calculate() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.OSC);
            indicatorValues = fillMinValues(indicatorValues);
            secondValues = fillMinValues(secondValues);
            if (dataCount <= period) {
                return;
            }

            int twicePeriod = period + period;
            float sum = 0;
            for (int i = period; i < dataCount; i++) {
                QuoteCache.PriceBar currentBar = bars.get(i);
                QuoteCache.PriceBar previousBar = bars.get(i - period);
                float osc = currentBar.getClose() * 100.0f / previousBar.getClose();
                indicatorValues[i] = osc;
                sum += osc;
                if (i >= twicePeriod) {
                    sum -= indicatorValues[i - period];
                }
                if (i >= twicePeriod - 1) {
                    float ma = sum / period;
                    secondValues[i] = ma;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
            drawLineSeries(canvas, SubChart.COLOR_BLUE, secondValues);
        }

        @Override
        public void showValuesAt(int dataIndex) {
            double osc = PriceFormat.trendOf(indicatorValues, dataIndex);
            ColorPalette.setTextColorByChange(osc, valueLabel1);
            valueLabel1.setText(formatPrice(indicatorValues[dataIndex]) + PriceFormat.arrowOf(osc));
            double ma = PriceFormat.trendOf(secondValues, dataIndex);
            ColorPalette.setTextColorByChange(ma, valueLabel2);
            valueLabel2.setText(formatPrice(secondValues[dataIndex]) + PriceFormat.arrowOf(ma));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
        }

        @Override
        public void updateLabels() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.OSC);
            titleView.setText(formatTitle("OSC", period));
            accountLabel.setText(formatTitle("MA", period));
        }

        @Override
        public void computeRange(int start, int end) {
            if (start < 0) {
                start = 0;
            }
            if (end >= dataCount) {
                end = dataCount - 1;
            }
            maxValue = 0;
            minValue = Double.MAX_VALUE;
            for (int i = start; i <= end; i++) {
                if (maxValue < indicatorValues[i]) {
                    maxValue = indicatorValues[i];
                }
                if (minValue > indicatorValues[i]) {
                    minValue = indicatorValues[i];
                }
            }

            if (minValue == maxValue) {
                minValue = minValue > 1 ? minValue - 1 : 0;
                maxValue = maxValue + 1;
            }
        }
    }

    private class DmiChart implements SubChart.ChartIndicator {
        @Override
        public int getLineCount() {
            return 3;
        }

        @Override
        public void calculate() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.DMI);
            indicatorValues = fillMinValues(indicatorValues);
            secondValues = fillMinValues(secondValues);
            tertiaryValues = fillMinValues(tertiaryValues);
            if (dataCount <= period) {
                return;
            }

            float plusDM = 0.0f;
            float minusDM = 0.0f;
            float trueRange = 0.0f;
            float sumDX = 0.0f;
            for (int i = 1; i < dataCount; i++) {
                QuoteCache.PriceBar currentBar = bars.get(i);
                QuoteCache.PriceBar previousBar = bars.get(i - 1);
                float currentHigh = currentBar.getHigh();
                float currentLow = currentBar.getLow();
                float previousClose = previousBar.getClose();
                float highDiff = currentHigh - previousBar.getHigh();
                float lowDiff = previousBar.getLow() - currentLow;
                float highDiff2 = highDiff < 0 ? 0 : highDiff;
                float lowDiff2 = lowDiff < 0 ? 0 : lowDiff;

                // Only the larger directional move counts; a tie keeps both
                if (highDiff2 > lowDiff2) {
                    lowDiff2 = 0;
                } else if (highDiff2 < lowDiff2) {
                    highDiff2 = 0;
                } else {
                    lowDiff2 = highDiff2;
                }

                float tr = Math.abs(currentHigh - currentLow);
                float trAbs1 = Math.abs(currentHigh - previousClose);
                if (tr < trAbs1) {
                    tr = trAbs1;
                }
                trAbs1 = Math.abs(currentLow - previousClose);
                if (tr < trAbs1) {
                    tr = trAbs1;
                }

                // Plain sums over the first period, smoothed afterwards
                if (i <= period) {
                    plusDM += highDiff2;
                    minusDM += lowDiff2;
                    trueRange += tr;
                } else {
                    plusDM = plusDM * (period - 1) / period + highDiff2;
                    minusDM = minusDM * (period - 1) / period + lowDiff2;
                    trueRange = trueRange * (period - 1) / period + tr;
                }

                if (i >= period) {
                    float plusDI;
                    float minusDI;
                    if (trueRange != 0) {
                        plusDI = plusDM * 100 / trueRange;
                        minusDI = minusDM * 100 / trueRange;
                    } else {
                        plusDI = 0;
                        minusDI = 0;
                    }
                    indicatorValues[i] = plusDI;
                    secondValues[i] = minusDI;

                    float diSum = plusDI + minusDI;
                    float dx = (diSum != 0) ? Math.abs(plusDI - minusDI) * 100 / diSum : 0;
                    int twicePeriod = period + period;
                    if (i < twicePeriod) {
                        sumDX += dx;
                    } else {
                        sumDX = sumDX * (period - 1) / period + dx;
                    }
                    if (i >= twicePeriod - 1) {
                        tertiaryValues[i] = sumDX / period;
                    }
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
            drawLineSeries(canvas, SubChart.COLOR_BLUE, secondValues);
            drawLineSeries(canvas, SubChart.COLOR_ORANGE, tertiaryValues);
        }

        @Override
        public void showValuesAt(int dataIndex) {
            double plusDM = PriceFormat.trendOf(indicatorValues, dataIndex);
            ColorPalette.setTextColorByChange(plusDM, valueLabel1);
            valueLabel1.setText(formatValueWith(indicatorValues[dataIndex], "%.1f") + PriceFormat.arrowOf(plusDM));
            double minusDM = PriceFormat.trendOf(secondValues, dataIndex);
            ColorPalette.setTextColorByChange(minusDM, valueLabel2);
            valueLabel2.setText(formatValueWith(secondValues[dataIndex], "%.1f") + PriceFormat.arrowOf(minusDM));
            double adx = PriceFormat.trendOf(tertiaryValues, dataIndex);
            ColorPalette.setTextColorByChange(adx, valueView3);
            valueView3.setText(formatValueWith(tertiaryValues[dataIndex], "%.1f") + PriceFormat.arrowOf(adx));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
            MainContentChart.setTextAndArrowColor(valueView3);
        }

        @Override
        public void updateLabels() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.DMI);
            titleView.setText(formatTitle("+DI", period));
            accountLabel.setText(formatTitle("-DI", period));
            thirdLineLabel.setText(formatTitle("ADX", period));
        }

        @Override
        public void computeRange(int start, int end) {
            if (start < 0) {
                start = 0;
            }
            if (end >= dataCount) {
                end = dataCount - 1;
            }
            maxValue = 0;
            minValue = Double.MAX_VALUE;
            for (int i = start; i <= end; i++) {
                if (maxValue < indicatorValues[i]) {
                    maxValue = indicatorValues[i];
                }
                if (minValue > indicatorValues[i]) {
                    minValue = indicatorValues[i];
                }
                if (maxValue < secondValues[i]) {
                    maxValue = secondValues[i];
                }
                if (minValue > secondValues[i]) {
                    minValue = secondValues[i];
                }
                if (maxValue < tertiaryValues[i]) {
                    maxValue = tertiaryValues[i];
                }
                if (minValue > tertiaryValues[i]) {
                    minValue = tertiaryValues[i];
                }
            }

            if (minValue == maxValue) {
                minValue = minValue > 1 ? minValue - 1 : 0;
                maxValue = maxValue + 1;
            }
        }
    }

    private class ArbrChart implements SubChart.ChartIndicator {
        @Override
        public int getLineCount() {
            return 2;
        }

        @Override
        public void calculate() {
            int arPeriod = periodFor(TrendParametersActivity.IndicatorParam.AR);
            int brPeriod = periodFor(TrendParametersActivity.IndicatorParam.BR);
            indicatorValues = fillMinValues(indicatorValues);
            secondValues = fillMinValues(secondValues);
            if (dataCount < arPeriod && dataCount < brPeriod) {
                return;
            }

            float sumAbove = 0.0f;
            float sumBelow = 0.0f;
            for (int i = 0; i < dataCount; i++) {
                QuoteCache.PriceBar bar = bars.get(i);
                float open = bar.getOpen();
                sumAbove += bar.getHigh() - open;
                sumBelow += open - bar.getLow();
                if (i >= arPeriod) {
                    QuoteCache.PriceBar previousBar = bars.get(i - arPeriod);
                    float previousOpen = previousBar.getOpen();
                    sumAbove -= previousBar.getHigh() - previousOpen;
                    sumBelow -= previousOpen - previousBar.getLow();
                }
                if (i >= arPeriod - 1) {
                    float arValue = (sumBelow != 0) ? sumAbove / sumBelow : 0;
                    indicatorValues[i] = arValue;
                }
            }

            sumAbove = 0.0f;
            sumBelow = 0.0f;
            for (int i = 1; i < dataCount; i++) {
                QuoteCache.PriceBar currentBar = bars.get(i);
                QuoteCache.PriceBar previousBar = bars.get(i - 1);
                float previousClose = previousBar.getClose();
                sumAbove += currentBar.getHigh() - previousClose;
                sumBelow += previousClose - currentBar.getLow();
                if (i >= brPeriod + 1) {
                    QuoteCache.PriceBar shiftedBar = bars.get(i - brPeriod);
                    QuoteCache.PriceBar shiftedPrevious = bars.get(i - brPeriod - 1);
                    float shiftedPreviousClose = shiftedPrevious.getClose();
                    sumAbove -= shiftedBar.getHigh() - shiftedPreviousClose;
                    sumBelow -= shiftedPreviousClose - shiftedBar.getLow();
                }
                if (i >= brPeriod) {
                    float brValue = (sumBelow != 0) ? sumAbove / sumBelow : 0;
                    secondValues[i] = brValue;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
            drawLineSeries(canvas, SubChart.COLOR_BLUE, secondValues);
        }

        @Override
        public void showValuesAt(int dataIndex) {
            double ar = PriceFormat.trendOf(indicatorValues, dataIndex);
            ColorPalette.setTextColorByChange(ar, valueLabel1);
            valueLabel1.setText(formatValueWith(indicatorValues[dataIndex], "%.3f") + PriceFormat.arrowOf(ar));
            double br = PriceFormat.trendOf(secondValues, dataIndex);
            ColorPalette.setTextColorByChange(br, valueLabel2);
            valueLabel2.setText(formatValueWith(secondValues[dataIndex], "%.3f") + PriceFormat.arrowOf(br));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
        }

        @Override
        public void updateLabels() {
            titleView.setText(formatTitle("AR", periodFor(TrendParametersActivity.IndicatorParam.AR)));
            accountLabel.setText(formatTitle("BR", periodFor(TrendParametersActivity.IndicatorParam.BR)));
        }

        @Override
        public void computeRange(int start, int end) {
            if (start < 0) {
                start = 0;
            }
            if (end >= dataCount) {
                end = dataCount - 1;
            }
            maxValue = 0;
            minValue = 0;
            for (int i = start; i <= end; i++) {
                if (maxValue < indicatorValues[i]) {
                    maxValue = indicatorValues[i];
                }
                if (minValue > indicatorValues[i]) {
                    minValue = indicatorValues[i];
                }
                if (maxValue < secondValues[i]) {
                    maxValue = secondValues[i];
                }
                if (minValue > secondValues[i]) {
                    minValue = secondValues[i];
                }
            }

            if (minValue == maxValue) {
                minValue = minValue > 1 ? minValue - 1 : 0;
                maxValue = maxValue + 1;
            }
        }
    }

    private class MtmChart implements SubChart.ChartIndicator {
        @Override
        public int getLineCount() {
            return 2;
        }

        @Override
        public void calculate() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.MTM);
            indicatorValues = fillMinValues(indicatorValues);
            secondValues = fillMinValues(secondValues);
            if (dataCount <= period) {
                return;
            }

            int twicePeriod = period + period;
            float sum = 0;
            for (int i = period; i < dataCount; i++) {
                QuoteCache.PriceBar currentBar = bars.get(i);
                QuoteCache.PriceBar previousBar = bars.get(i - period);
                float mtm = currentBar.getClose() - previousBar.getClose();
                indicatorValues[i] = mtm;
                sum += mtm;
                if (i >= twicePeriod) {
                    sum -= indicatorValues[i - period];
                }
                if (i >= twicePeriod - 1) {
                    float ma = sum / period;
                    secondValues[i] = ma;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Momentum is drawn around the vertical center line
            float centerY = (getHeight() - 1) / 2;
            drawLineSeries(canvas, Color.MAGENTA, indicatorValues, centerY);
            drawLineSeries(canvas, SubChart.COLOR_BLUE, secondValues, centerY);
        }

        @Override
        public void showValuesAt(int dataIndex) {
            double mtm = PriceFormat.trendOf(indicatorValues, dataIndex);
            ColorPalette.setTextColorByChange(mtm, valueLabel1);
            valueLabel1.setText(formatPrice(indicatorValues[dataIndex]) + PriceFormat.arrowOf(mtm));
            double ma = PriceFormat.trendOf(secondValues, dataIndex);
            ColorPalette.setTextColorByChange(ma, valueLabel2);
            valueLabel2.setText(formatPrice(secondValues[dataIndex]) + PriceFormat.arrowOf(ma));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
        }

        @Override
        public void updateLabels() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.MTM);
            titleView.setText(formatLabel("MTM", period));
            accountLabel.setText(formatLabel("MA", period));
        }

        @Override
        public void computeRange(int start, int end) {
            if (start < 0) {
                start = 0;
            }
            if (end >= dataCount) {
                end = dataCount - 1;
            }

            maxValue = 0;
            minValue = 0;
            for (int i = start; i <= end; i++) {
                if (maxValue < Math.abs(indicatorValues[i])) {
                    maxValue = Math.abs(indicatorValues[i]);
                }
            }
        }
    }


    private class BiasIndicator implements ChartIndicator {
        @Override
        public void calculate() {
            applyData(new com.quadetec.android.quadetec.ui.util.TechnicalIndicators.BiasIndicator(bars,
                    owner.getPeriod(), indicatorValues, secondValues, tertiaryValues));
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, -65281, indicatorValues, (getHeight() - 1) / 2);
        }

        @Override
        public void showValuesAt(int index) {
            double trend = PriceFormat.trendOf(indicatorValues, index);
            ColorPalette.setTextColorByChange(trend, valueLabel1);
            valueLabel1.setText(formatPrice(indicatorValues[index]) + PriceFormat.arrowOf(trend));
            MainContentChart.setTextAndArrowColor(valueLabel1);
        }

        @Override
        public void updateLabels() {
            SubChart.this.titleView.setText(formatTitle("BIAS", periodFor(TrendParametersActivity.IndicatorParam.BIAS)));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            if (startIndex < 0) {
                startIndex = 0;
            }
            if (endIndex >= dataCount) {
                endIndex = dataCount - 1;
            }
            maxValue = 0.0d;
            minValue = 0.0d;
            for (int i = startIndex; i <= endIndex; i++) {
                if (maxValue < Math.abs(indicatorValues[i])) {
                    maxValue = Math.abs(indicatorValues[i]);
                }
            }
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }

    private class ObvIndicator implements ChartIndicator {
        private double signedVolume(int index) {
            PriceBar today = bars.get(index);
            int priceMove = Double.compare(Math.floor((double) ((10000.0f * (today.getClose() + 1.0E-6f)))) / 10000.0d, Math.floor((double) ((bars.get(index - 1).getClose() + 1.0E-6f) * 10000.0f)) / 10000.0d);
            if (priceMove > 0) {
                return today.getVolume();
            }
            if (priceMove >= 0) {
                return 0.0f;
            }
            return -today.getVolume();
        }

        @Override
        public void calculate() {
            int obvPeriod = periodFor(TrendParametersActivity.IndicatorParam.OBV);
            indicatorValues = fillMinValues(indicatorValues);
            if (dataCount <= obvPeriod) {
                return;
            }
            float total = 0.0f;
            for (int i = 1; i < dataCount; i++) {
                double d = (double) total;
                double signedVolume = signedVolume(i);
                Double.isNaN(d);
                total = (float) (d + signedVolume);
                if (i > obvPeriod) {
                    double d2 = (double) total;
                    double signedVolume2 = signedVolume(i - obvPeriod);
                    Double.isNaN(d2);
                    total = (float) (d2 - signedVolume2);
                }
                if (i >= obvPeriod) {
                    indicatorValues[i] = (double) total;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (trendlinechart.showLabels) {
                drawBeginEndMarkersWithValues(canvas, (float) ((getHeight() - 1) / 2), indicatorValues);
            }
            drawLineSeries(canvas, -65281, indicatorValues, (getHeight() - 1) / 2);
            if (trendlinechart.showLabels) {
                drawBeginEndLineWithValues(canvas, (getHeight() - 1) / 2, indicatorValues);
            }
        }

        @Override
        public void showValuesAt(int index) {
            double trend = PriceFormat.trendOf(indicatorValues, index);
            ColorPalette.setTextColorByChange(trend, valueLabel1);
            valueLabel1.setText(formatValue(index) + PriceFormat.arrowOf(trend));
            MainContentChart.setTextAndArrowColor(valueLabel1);
        }

        private String formatValue(int index) {
            double value = indicatorValues[index];
            if (value == Double.MIN_VALUE) {
                return "";
            }
            return PriceFormatter.format(value, 5);
        }

        @Override
        public void updateLabels() {
            titleView.setText(String.format("OBV%02d:", Integer.valueOf(periodFor(TrendParametersActivity.IndicatorParam.OBV))));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            if (startIndex < 0) {
                startIndex = 0;
            }
            if (endIndex >= dataCount) {
                endIndex = dataCount - 1;
            }
            maxValue = 0.0d;
            minValue = 0.0d;
            for (int i = startIndex; i <= endIndex; i++) {
                if (maxValue < Math.abs(indicatorValues[i])) {
                    maxValue = Math.abs(indicatorValues[i]);
                }
            }
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }


    private class WilliamsRSeries implements ChartIndicator {
        @Override
        public void calculate() {
            applyData(new com.quadetec.android.quadetec.ui.util.TechnicalIndicators.WilliamsRIndicator(bars,
                    owner.getPeriod(), indicatorValues, secondValues, tertiaryValues));
        }

        @Override
        public void draw(Canvas canvas) {
            drawLineSeries(canvas, -65281, indicatorValues);
        }

        @Override
        public void showValuesAt(int index) {
            double currentUp = 0.0d;
            double diff;
            if (indicatorValues[index] == Double.MIN_VALUE) {
                valueLabel1.setText("");
                return;
            }
            double previousUp = 0.0d;
            if (index > 0 && index < indicatorValues.length) {
                previousUp = 100.0d - indicatorValues[index - 1];
                currentUp = 100.0d - indicatorValues[index];
            }
            diff = (double) ((int) (currentUp - previousUp));
            ColorPalette.setTextColorByChange(diff, valueLabel1);
            valueLabel1.setText(formatPrice(100.0d - indicatorValues[index]) + PriceFormat.arrowOf(diff));
            MainContentChart.setTextAndArrowColor(valueLabel1);
        }

        @Override
        public void updateLabels() {
            titleView.setText(formatTitle("%R", periodFor(TrendParametersActivity.IndicatorParam.WR)));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            maxValue = 100.0d;
            minValue = 0.0d;
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }


    // 心理線計算
    private class PsyIndicator implements ChartIndicator {
        private int upFlag(int index) {
            return bars.get(index).getClose() > bars.get(index - 1).getClose() ? 1 : 0;
        }

        @Override
        public void calculate() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.PSY);
            indicatorValues = fillMinValues(indicatorValues);
            if (dataCount == 0) {
                return;
            }
            int runningUp = 0;
            for (int index = 1; index < dataCount; index++) {
                runningUp += upFlag(index);
                if (index > period) {
                    runningUp -= upFlag(index - period);
                }
                if (index >= period) {
                    indicatorValues[index] = (float) (runningUp * 100) / period;
                }
            }
        }

        @Override
        public void draw(Canvas canvas2) {
            drawLineSeries(canvas2, -65281, indicatorValues);
        }

        @Override
        public void showValuesAt(int index) {
            double trend = PriceFormat.trendOf(indicatorValues, index);
            ColorPalette.setTextColorByChange(trend, valueLabel1);
            valueLabel1.setText(formatPrice(indicatorValues[index]) + PriceFormat.arrowOf(trend));
            MainContentChart.setTextAndArrowColor(valueLabel1);
        }

        @Override
        public void updateLabels() {
            titleView.setText(formatTitle("PSY", periodFor(TrendParametersActivity.IndicatorParam.PSY)));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            maxValue = 100.0d;
        }

        @Override
        public int getLineCount() {
            return 1;
        }
    }


    private class MacdIndicator implements ChartIndicator {
        @Override
        public void calculate() {
            applyData(new com.quadetec.android.quadetec.ui.util.TechnicalIndicators.MacdIndicator(bars,
                    owner.getPeriod(), indicatorValues, secondValues, tertiaryValues));
        }

        @Override
        public void draw(Canvas canvas) {
            float fixed_center = (float) ((getHeight() - 1) / 2);
            if (trendlinechart.showLabels) {
                drawBeginEndMarkersWithValues(canvas, fixed_center, secondValues);
            }
            drawLineSeries(canvas, -65281, indicatorValues, fixed_center);
            drawLineSeries(canvas, COLOR_CYAN, secondValues, fixed_center);
            int indexOffset = Math.max(periodFor(TrendParametersActivity.IndicatorParam.EMA1), periodFor(TrendParametersActivity.IndicatorParam.EMA2)) + periodFor(
                    TrendParametersActivity.IndicatorParam.MACD) - 2;
            TaChartFragment _ta = owner;
            float sizeWidth = com.quadetec.android.quadetec.ui.ta.TaChartFragment.getSizeWidth();
            float sizeHeight = owner.getSizeHeight();
            // D-M histogram: gradient bars above the center line when positive, below it when negative
            int firstIndex = Math.max(TrendLineView.lastStartIndex, indexOffset);
            indexOffset = firstIndex - TrendLineView.lastStartIndex;
            for (int i = firstIndex; i < dataCount; i++) {
                float leftXPosition = ((float) indexOffset) * sizeWidth;
                double d = (double) fixed_center;
                double difference = indicatorValues[i] - secondValues[i];
                Double.isNaN(d);
                float centerYActual = (float) (d * difference / maxValue);
                if (centerYActual > 0.0f) {
                    if (centerYActual < 1.0f) {
                        centerYActual = 1.0f;
                    }
                    float rightXPosition = leftXPosition + sizeHeight;
                    gradient = new LinearGradient(leftXPosition, fixed_center, rightXPosition, fixed_center, ColorPalette.colorBand4, null, Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvas.drawRect(leftXPosition, fixed_center - centerYActual, rightXPosition, fixed_center, fillPaint);
                } else if (centerYActual < 0.0f) {
                    if (centerYActual > -1.0f) {
                        centerYActual = -1.0f;
                    }
                    float barTop = fixed_center + 1.0f;
                    float barBottom = barTop - centerYActual;
                    float _leftMaxX = leftXPosition + sizeHeight;
                    gradient = new LinearGradient(leftXPosition, barBottom, _leftMaxX, barBottom, ColorPalette.colorBand5, null, Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                    canvas.drawRect(leftXPosition, barTop, _leftMaxX, barBottom, fillPaint);
                }
                indexOffset++;
            }
            if (trendlinechart.showLabels) {
                drawBeginEndLineWithValues(canvas, fixed_center, secondValues);
            }
        }

        private String formatNumber(double value) {
            return value != Double.MIN_VALUE ? String.format("%.2f", value) : "";
        }

        private String formatDifference(double left, double right) {
            if (left == Double.MIN_VALUE || right == Double.MIN_VALUE) {
                return "";
            }
            return String.format("%.2f", left - right);
        }

        @Override
        public void showValuesAt(int index) {
            float trend1 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(indicatorValues, index);
            float trend2 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(secondValues, index);
            ColorPalette.setTextColorByChange((double) trend1, valueLabel1);
            ColorPalette.setTextColorByChange((double) trend2, valueLabel2);
            double value1 = indicatorValues[index];
            double value2 = secondValues[index];
            valueLabel1.setText(formatNumber(value1) + PriceFormat.arrowOf((double) trend1));
            valueLabel2.setText(formatNumber(value2) + com.quadetec.android.quadetec.ui.ta.PriceFormat.arrowOf((double) trend2));
            valueView3.setText(formatDifference(value1, value2));
            int highlightColor = yellowColor;
            if (value1 > value2) {
                highlightColor = COLOR_DEEP_ORANGE;
            } else if (value1 < value2) {
                highlightColor = COLOR_GREY_BLUE;
            }
            valueView3.setTextColor(highlightColor);
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
            MainContentChart.setTextAndArrowColor(valueView3);
        }

        @Override
        public void updateLabels() {
            int p = periodFor(TrendParametersActivity.IndicatorParam.MACD);
            titleView.setText(String.format("%d%s:", Integer.valueOf(p), "D"));
            accountLabel.setText(String.format("%d%s:", Integer.valueOf(p), "M"));
            label3.setText("D-M:");
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            if (startIndex < 0) {
                startIndex = 0;
            }
            if (endIndex >= dataCount) {
                endIndex = dataCount - 1;
            }
            int ma1 = periodFor(TrendParametersActivity.IndicatorParam.EMA1);
            int ma2 = periodFor(TrendParametersActivity.IndicatorParam.EMA2);
            int rawIndex9 = periodFor(TrendParametersActivity.IndicatorParam.MACD);
            int index = Math.max(ma1, ma2);
            int startIndex2 = (index + rawIndex9) - 2;
            index--;
            maxValue = 0.0d;
            minValue = 0.0d;
            for (int i = index; i < dataCount; i++) {
                if (i >= startIndex) {
                    if (i <= endIndex) {
                        double value = Math.abs(indicatorValues[i]);
                        if (maxValue < value) {
                            maxValue = value;
                        }
                        value = Math.abs(secondValues[i]);
                        if (maxValue < value) {
                            maxValue = value;
                        }
                        if (i >= startIndex2) {
                            value = Math.abs(indicatorValues[i] - secondValues[i]);
                            if (maxValue < value) {
                                maxValue = value;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getLineCount() {
            return 3;
        }
    }


    private class KdIndicator implements ChartIndicator {
        private final boolean enabled;

        private KdIndicator() {
            this.enabled = false;
        }

        @Override
        public void calculate() {
            applyData(new com.quadetec.android.quadetec.ui.util.TechnicalIndicators.StochasticIndicator(
                    bars, owner.getPeriod(), indicatorValues, secondValues,
                    tertiaryValues, false));
        }

        @Override
        public void draw(Canvas canvas) {
            if (trendlinechart.showLabels) {
                drawBeginEndMarkersWithValues(canvas, (float) getHeight(), indicatorValues);
            }
            drawLineSeries(canvas, -65281, indicatorValues);
            drawLineSeries(canvas, COLOR_CYAN, secondValues);
            if (trendlinechart.showLabels) {
                drawBeginEndLineWithValues(canvas, getHeight(), indicatorValues);
            }

        }

        private String formatLabel(String prefix, int p) {
            return String.format("%d%s:", p, prefix);
        }

        private String formatNumber(double value) {
            return value != Double.MIN_VALUE ? String.format("%.2f", value) : "";
        }

        @Override
        public void showValuesAt(int index) {
            float trend1 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(indicatorValues, index);
            float trend2 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(secondValues, index);
            ColorPalette.setTextColorByChange((double) trend1, valueLabel1);
            ColorPalette.setTextColorByChange((double) trend2, valueLabel2);
            valueLabel1.setText(formatNumber(indicatorValues[index]) + PriceFormat.arrowOf((double) trend1));
            valueLabel2.setText(formatNumber(secondValues[index]) + com.quadetec.android.quadetec.ui.ta.PriceFormat.arrowOf((double) trend2));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
            MainContentChart.setTextAndArrowColor(valueView3);
        }

        @Override
        public void updateLabels() {
            int period = periodFor(TrendParametersActivity.IndicatorParam.KD);
            titleView.setText(formatLabel("K", period));
            accountLabel.setText(formatLabel("D", period));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            maxValue = 100.0d;
            minValue = 0.0d;
        }

        @Override
        public int getLineCount() {
            return 2;
        }
    }


    private class RsiSeries implements ChartIndicator {
        @Override
        public void calculate() {
            applyData(new com.quadetec.android.quadetec.ui.util.TechnicalIndicators.RsiIndicator(bars, owner.getPeriod(), indicatorValues, secondValues, tertiaryValues));
        }

        @Override
        public void draw(Canvas canvas) {
            if (trendlinechart.showLabels) {
                drawBeginEndMarkersWithValues(canvas, (float) getHeight(), indicatorValues);
            }
            drawLineSeries(canvas, -65281, indicatorValues);
            drawLineSeries(canvas, COLOR_CYAN, secondValues);
            if (trendlinechart.showLabels) {
                drawBeginEndLineWithValues(canvas, getHeight(), indicatorValues);
            }
        }

        @Override
        public void showValuesAt(int index) {
            float trend1 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(indicatorValues, index);
            float trend2 = com.quadetec.android.quadetec.ui.ta.PriceFormat.trendOf(secondValues, index);
            ColorPalette.setTextColorByChange((double) trend1, valueLabel1);
            ColorPalette.setTextColorByChange((double) trend2, valueLabel2);
            valueLabel1.setText(formatPrice(indicatorValues[index]) + PriceFormat.arrowOf((double) trend1));
            valueLabel2.setText(formatPrice(secondValues[index]) + PriceFormat.arrowOf((double) trend2));
            MainContentChart.setTextAndArrowColor(valueLabel1);
            MainContentChart.setTextAndArrowColor(valueLabel2);
            infoRow.requestLayout();
        }

        @Override
        public void updateLabels() {
            titleView.setText(formatTitle("RSI", periodFor(TrendParametersActivity.IndicatorParam.RSI1)));
            accountLabel.setText(formatTitle("RSI", periodFor(TrendParametersActivity.IndicatorParam.RSI2)));
        }

        @Override
        public void computeRange(int startIndex, int endIndex) {
            maxValue = 100.0d;
            minValue = 0.0d;
        }

        @Override
        public int getLineCount() {
            return 2;
        }
    }

	private final ChartIndicator amountVolRatioIndicator = new PriceRatioSeries();

	public static class SubChartSettings {
		private final int chartId;
		private boolean visibleSubChart0;
		private boolean visibleSubChart1;
		private boolean visibleSubChart2;

		private SubChartSettings(final int chartId) {
			this.chartId = chartId;
		}

		private int getChartId() {
			return this.chartId;
		}

		public void setIndex(final int index) {
			if (getChartId() == AppResources.IdRes.subChart1) {
				SubChart.dummyIntB = index;
			} else if (getChartId() == AppResources.IdRes.subChart2) {
				SubChart.dummyIntC = index;
			} else {
				if (getChartId() == AppResources.IdRes.subChart0)
					SubChart.dummyIntA = index;
			}
		}

		public int getIndex() {
			if (getChartId() == AppResources.IdRes.subChart1)
				return SubChart.dummyIntB;
			if (getChartId() == AppResources.IdRes.subChart2)
				return SubChart.dummyIntC;
			return SubChart.dummyIntA;
		}

		public void setLabels(List<BrokerBranchCache.BranchEntry> branchList) {
			if (getChartId() == AppResources.IdRes.subChart1) {
				SubChart.keysOne.clear();
				if (branchList != null)
					for (int x = 0; x < branchList.size(); x++)
						SubChart.keysOne.add(branchList.get(x).getBranchCode());
			} else if (getChartId() == AppResources.IdRes.subChart2) {
				SubChart.branchIdList.clear();
				if (branchList != null)
					for (int x = 0; x < branchList.size(); x++)
						SubChart.branchIdList.add(branchList.get(x).getBranchCode());
			} else if (getChartId() == AppResources.IdRes.subChart0) {
				SubChart.keysThree.clear();
				if (branchList != null)
					for (int x = 0; x < branchList.size(); x++)
						SubChart.keysThree.add(branchList.get(x).getBranchCode());
			}
		}

		public List<String> getLabels() {
			if (getChartId() == AppResources.IdRes.subChart1)
				return SubChart.keysOne;
			if (getChartId() == AppResources.IdRes.subChart2)
				return SubChart.branchIdList;
			return SubChart.keysThree;
		}

		public void setVisible(boolean visible) {
			if (getChartId() == AppResources.IdRes.subChart1) {
				this.visibleSubChart1 = visible;
			} else if (getChartId() == AppResources.IdRes.subChart2) {
				this.visibleSubChart2 = visible;
			} else {
				this.visibleSubChart0 = visible;
			}
		}

		public boolean isVisible() {
			if (getChartId() == AppResources.IdRes.subChart1)
				return this.visibleSubChart1;
			if (getChartId() == AppResources.IdRes.subChart2)
				return this.visibleSubChart2;
			return this.visibleSubChart0;
		}
	}

	public enum IndicatorType {
		VOL, RSI, KDJ, MACD, BIAS, OBV, PSY, WR, MTM, OSC, Three_Line_Break, ARBR, DMI, VR, ATR, CCI, MFI, ROC,
		Future_AMOUNT_SHARE_SUM, Future_Price_Diff,
		FOREIGN_VALUE, FOREIGN_INSTITUTE, FOREIGN_RATIO, BROKER_INSTITUTE, FUND_INSTITUTE, THREE_INSTITUTES,
		AMOUNT_VALUE, AMOUNT_OFFSET, AMOUNT_RATIO, SHARE_VALUE, SHARE_OFFSET, SHARE_RATIO, SHARE_AMOUNT_RATIO,
		LOAN_OFFSET, LOAN_VOL_RATIO, AMOUNT_VOL_RATIO, SHARE_VOL_RATIO, AMOUNT_SHARE_OFFSET, AMOUNT_SHARE_SUM,
		VOL_LOAN_OFFSET, Future_FOREIGN, Future_FUND, Future_BROKER, Future_THREE, Future_THREE_AMOUNT_SHARE_SUM,
		Branch1, Branch2, Branch3, Branch4, Branch5, Branch6, Branch7, Format1, Format2, Format3, Format4, Format5,
		REWARDS, REWARDSRATE, GAIN, Consultancy_DECISION, Consultancy_TRACE, Consultancy_EXTREME, Consultancy_TODAYINDEX;
		private static String[] instituteNames;
		private static String[] marginNames;
		private static String[] equationNames;
		private static String[] branchNames;
		private static String[] futureThreeNames;
		private static final int foreignValueStart = FOREIGN_VALUE.ordinal();
		private static final int amountValueStart = AMOUNT_VALUE.ordinal();
		private static final int futureForeignStart = Future_FOREIGN.ordinal();
		private static final int branch1Start = Branch1.ordinal();
		private static final int format1Start = Format1.ordinal();
		private static final int rewardsStart = REWARDS.ordinal();
		private static final int gainStart = GAIN.ordinal();

		private static final int consultancyDecisionStart = Consultancy_DECISION.ordinal();

		public static IndicatorType ofCategory(int category, int index) {
			switch (category) {
				case (0):
					break;
				case (1):
					index += foreignValueStart;
					break;
				case (2):
					index += amountValueStart;
					break;
				case (3):
					index += futureForeignStart;
					break;
				case (4):
					index += branch1Start;
					break;
				case (5):
					index += format1Start;
					break;
				case (6):
					index += rewardsStart;
					break;
				case (7):
					index += gainStart;
					break;
			}
			return IndicatorType.values()[index];
		}

		public int getCategory() {
			return (ordinal() < foreignValueStart) ? 0 :
					((ordinal() < amountValueStart) ? 1 :
							((ordinal() < futureForeignStart) ? 2 :
									((ordinal() < branch1Start) ? 3 :
											((ordinal() < format1Start) ? 4 :
													((ordinal() < rewardsStart) ? 5 :
															((ordinal() < gainStart) ? 6 : 7))))));
		}

		int getIndexInCategory() {
			int index = 0;
			int category = getCategory();
			switch (category) {
				case (0):
					index = ordinal();
					break;
				case (1):
					index = ordinal() - foreignValueStart;
					break;
				case (2):
					index = ordinal() - amountValueStart;
					break;
				case (3):
					index = ordinal() - futureForeignStart;
					break;
				case (4):
					index = ordinal() - branch1Start;
					break;
				case (5):
					index = ordinal() - format1Start;
					break;
				case (6):
					index = ordinal() - rewardsStart;
					break;
				case (7):
					index = ordinal() - gainStart;
					break;
			}
			return index;
		}

		public ChartIndicator getRenderer(SubChart parent) {

			switch (this) {
				case VOL:
					return parent.volumeIndicator;
				case RSI:
					return parent.priceLineLayer;
				case KDJ:
					return parent.kdjIndicator;
				case MACD:
					return parent.defaultRenderer;
				case BIAS:
					return parent.biasIndicator;
				case OBV:
					return parent.bandMode;
				case PSY:
					return parent.amountSeries;
				case WR:
					return parent.macdLayer;
				case MTM:
					return parent.kdLayer;
				case OSC:
					return parent.oscIndicator;
				case ARBR:
					return parent.arbrIndicator;
				case DMI:
					return parent.dmiIndicator;
				case VR:
					return parent.shareSeries;
				case ATR:
					return parent.absoluteSeries;
				case CCI:
					return parent.cciIndicator;
				case MFI:
					return parent.bollingerLayer;
				case ROC:
					return parent.emptyStrategy;
				case Three_Line_Break:
					return parent.rsiRenderer;
				case Future_Price_Diff:
					return parent.biasLayer;
				case Future_THREE_AMOUNT_SHARE_SUM:
					return parent.absoluteLayer;
				case FOREIGN_VALUE:
					return parent.divergenceLayer;
				case FOREIGN_INSTITUTE:
					return parent.foreignInstituteIndicator;
				case FOREIGN_RATIO:
					return parent.foreignRatioIndicator;
				case BROKER_INSTITUTE:
					return parent.brokerInstituteIndicator;
				case FUND_INSTITUTE:
					return parent.fundInstituteIndicator;
				case THREE_INSTITUTES:
					return parent.threeInstitutesIndicator;
				case AMOUNT_VALUE:
					return parent.amountValueIndicator;
				case AMOUNT_OFFSET:
					return parent.amountOffsetIndicator;
				case AMOUNT_RATIO:
					return parent.amountRatioIndicator;
				case SHARE_VALUE:
					return parent.shareValueIndicator;
				case SHARE_OFFSET:
					return parent.shareOffsetIndicator;
				case SHARE_RATIO:
					return parent.priceIndicator;
				case SHARE_AMOUNT_RATIO:
					return parent.shareAmountRatioIndicator;
				case LOAN_OFFSET:
					return parent.loanOffsetIndicator;
				case LOAN_VOL_RATIO:
					return parent.loanVolRatioIndicator;
				case AMOUNT_VOL_RATIO:
					return parent.amountVolRatioIndicator;
				case SHARE_VOL_RATIO:
					return parent.bollRenderer;
				case AMOUNT_SHARE_OFFSET:
					return parent.amountShareOffsetIndicator;
				case AMOUNT_SHARE_SUM:
					return parent.amountShareSumIndicator;
				case VOL_LOAN_OFFSET:
					return parent.volLoanOffsetIndicator;
				case Future_AMOUNT_SHARE_SUM:
					return parent.amountShareSumIndicator;
				case Future_FOREIGN:
					return parent.futureForeignIndicator;
				case Future_FUND:
					return parent.futureFundIndicator;
				case Future_BROKER:
					return parent.futureBrokerIndicator;
				case Future_THREE:
					return parent.futureThreeIndicator;
				case Branch1:
					return parent.branch1Indicator;
				case Branch2:
					return parent.branch2Indicator;
				case Branch3:
					return parent.branch3Indicator;
				case Branch4:
					return parent.branch4Indicator;
				case Branch5:
					return parent.biasRenderer;
				case Branch6:
					return parent.branch6Indicator;
				case Branch7:
					return parent.branch7Indicator;
				case Format1:
					return parent.format1Indicator;
				case Format2:
					return parent.branchStrategy;
				case Format3:
					return parent.format3Indicator;
				case Format4:
					return parent.format4Indicator;
				case Format5:
					return parent.format5Indicator;
				case REWARDS:
					return parent.foreignSeries;
				case REWARDSRATE:
					return parent.kdRenderer;
				case GAIN:
					return parent.clickListener;
				case Consultancy_DECISION:
					return parent.consultancyDecisionIndicator;
				case Consultancy_TRACE:
					return parent.consultancyTraceIndicator;
				case Consultancy_EXTREME:
					return parent.consultancyExtremeIndicator;
				case Consultancy_TODAYINDEX:
					return parent.consultancyTodayIndexIndicator;
			}
			return null;
		}


		@Override
		public String toString() {
			switch (this) {
				case WR:
					return "W%R";
				case ARBR:
					return "AR/BR";
			}

			int category = getCategory();
			switch (category) {
				case (1):
					if (instituteNames == null)
						instituteNames =
								Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.institute_indicators);
					return instituteNames[getIndexInCategory()];
				case (2):
					if (marginNames == null)
						marginNames =
								Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.margin_indicators);
					return marginNames[getIndexInCategory()];
				case (3):
					if (futureThreeNames == null)
						futureThreeNames = Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.Future_three_indicators);
					return futureThreeNames[getIndexInCategory()];
				case (4):
					branchNames = null;
					if (branchNames == null) {
						Set getStringSet = PreferenceStore.getInstance(Quadetec.appContext()).getStringSet();
						String[] content;
						if (getStringSet.size() == 0) {
							String[] branchNamesFromXML =
									Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.branch_indicators);
							content = new String[branchNamesFromXML.length];
							for (int i = 0; i < branchNamesFromXML.length; i++) {
								getStringSet.add(i + ":" + branchNamesFromXML[i]);
								content[i] = branchNamesFromXML[i];
							}
						} else {
							Object[] branchNamesFromS = getStringSet.toArray();
							content = new String[getStringSet.size()];
							for (int i = 0; i < branchNamesFromS.length; i++) {
								for (int t = 0; t < branchNamesFromS.length; t++) {
									if (branchNamesFromS[t].toString().startsWith(i + ":")) {
										content[i] = branchNamesFromS[t].toString().split(i + ":")[1];
										break;
									}
								}
							}
						}
						try {
							return content[getIndexInCategory()];
						} catch (IndexOutOfBoundsException ex) {
							return content[0];
						}
					}
				case (5):
					equationNames = null;
					if (equationNames == null) {
						equationNames = new String[SubchartStore.getGroupCount()];
						for (int i = 0; i < SubchartStore.getGroupCount(); i++) {
							equationNames[i] = SubchartStore.getGroupName(i);
						}
					}
					return equationNames[getIndexInCategory()];
				case (6):
					String[] backtestingNames =
							Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.backtesting_indicators);
					return backtestingNames[getIndexInCategory()];
			}
			return super.toString();
		}
	}

	/** Kind of value a field series shows; it picks the number format of its value row. */
	enum ValueType { VOLUME, SIGNED_VOLUME, AMOUNT, RATIO }

	/** Fields of the fundamental table that field series read on day, week and month charts. */
	static FinancialStatements.Field[] dailyFields = {}, weeklyFields = {}, monthlyFields = {};

	/** A series read from fields of the fundamental table, per chart period. */
	private abstract class FieldIndicator {
		abstract FinancialStatements.Field[] getFields();

		abstract ValueType getValueType();

		abstract boolean isSigned();
	}

	private abstract class SignedVolumeIndicator extends FieldIndicator {

		private SignedVolumeIndicator() {
			super();
		}

		// The field set depends on the period shown by the chart.
		@Override
		FinancialStatements.Field[] getFields() {
			if (SubChart.this.owner.getPeriod() == QuoteCache.Period.WEEKLY)
				return SubChart.weeklyFields;
			if (SubChart.this.owner.getPeriod() == QuoteCache.Period.MONTHLY)
				return SubChart.monthlyFields;
			return SubChart.dailyFields;
		}

		@Override
		ValueType getValueType() {
			return ValueType.SIGNED_VOLUME;
		}

		@Override
		boolean isSigned() {
			return true;
		}
	}

	private class VolumeIndicator
			implements ChartIndicator {

		int[] colors;
		LinearGradient gradient;

		@Override
		public void calculate() {
			SubChart.this.indicatorValues = fillMinValues(SubChart.this.indicatorValues);
			SubChart.this.secondValues = fillMinValues(SubChart.this.secondValues);
			if (SubChart.this.dataCount == 0)
				return;
			QuoteCache.Period period = SubChart.this.owner.getPeriod();
			try {
				for (int iteration = 0; iteration < getLineCount(); iteration++) {
					int period2 = iteration == 0 ? TrendParametersActivity.IndicatorParam.VOL1.getValue(period) :
							TrendParametersActivity.IndicatorParam.VOL2.getValue(period);
					double[] result = iteration == 0 ? SubChart.this.indicatorValues : SubChart.this.secondValues;
					float sum = 0.0F;
					// Moving average of the volume over period2 bars.
					for (int i = 0; i < SubChart.this.dataCount; i++) {
						sum += SubChart.this.bars.get(i).getVolume();
						if (i >= period2)
							sum -= SubChart.this.bars.get(i - period2).getVolume();
						if (i >= period2 - 1)
							result[i] = sum / period2;
					}
				}
			} catch (NullPointerException e) {
				new CrashLogHandler().writeLogFile(new Exception("***** [Bug#15053]VolChart.update()", e));
				SubChart.this.bars = SubChart.this.owner.getMainData();
			}
		}

		@Override
		public void draw(Canvas canvas) {
			float height = SubChart.this.getHeight();
			if (trendlinechart.showLabels)
				SubChart.this.drawBeginEndMarkers(canvas, height);
			SubChart.this.drawLineSeries(canvas, -65281, SubChart.this.indicatorValues);
			SubChart.this.drawLineSeries(canvas, SubChart.COLOR_BLUE, SubChart.this.secondValues);
			float barWidth = SubChart.this.owner.getSizeHeight();
			TaChartFragment chartFragment = SubChart.this.owner;
			float gap = TaChartFragment.getSizeWidth();
			if (SubChart.this.bars == null)
				return;
			float currentX = 0.0F;
			// Bars start at the first visible bar drawn at x = 0, as the lines above, and each next
			// bar moves right by gap.
			for (int i = TrendLineView.lastStartIndex; i < SubChart.this.bars.size(); i++) {
				QuoteCache.PriceBar bar = SubChart.this.bars.get(i);
				if (bar.getClose() > bar.getOpen())
					colors = ColorPalette.gradientColorPairB;
				else if (bar.getClose() < bar.getOpen())
					colors = ColorPalette.gradientColorPairA;
				else
					colors = ColorPalette.colorBand1;
				float barTop = (float) (height - height * bar.getVolume() / SubChart.this.maxValue);
				if (bar.getClose() == bar.getOpen()) {
					SubChart.this.barPaint.setShader(null);
					SubChart.this.barPaint.setColor(TabFragment.dayNightFlag ? TrendLineView.COLOR_LIGHT_GRAY : TrendLineView.colorGray);
				} else {
					gradient =
							new LinearGradient(currentX, height, currentX + barWidth, height, colors, null, Shader.TileMode.CLAMP);
					SubChart.this.barPaint.setShader(gradient);
				}
				SubChart.this.barPaint.setAntiAlias(true);
				canvas.drawRect(currentX, barTop, currentX + barWidth, height, SubChart.this.barPaint);
				currentX += gap;
			}
			if (trendlinechart.showLabels)
				SubChart.this.drawBeginEndLine(canvas, height);
		}

		@Override
		public void showValuesAt(int index) {
			float arrow1 = PriceFormat.trendOf(SubChart.this.indicatorValues, index);
			float arrow2 = PriceFormat.trendOf(SubChart.this.secondValues, index);
			ColorPalette.setTextColorByChange(arrow1, SubChart.this.valueLabel1);
			ColorPalette.setTextColorByChange(arrow2, SubChart.this.valueLabel2);
			SubChart.this.valueLabel1
					.setText(formatValue(SubChart.this.indicatorValues[index]) + PriceFormat.arrowOf(arrow1));
			SubChart.this.valueLabel2
					.setText(formatValue(SubChart.this.secondValues[index]) + PriceFormat.arrowOf(arrow2));
			MainContentChart.setTextAndArrowColor(SubChart.this.valueLabel1);
			MainContentChart.setTextAndArrowColor(SubChart.this.valueLabel2);
		}

		private String formatValue(double value) {
			if (value == Double.MIN_VALUE)
				return "";
			return PriceFormatter.formatPrice(SubChart.this.owner.getDataSource(),
					value);
		}

		private String formatLabel(int period) {
			return String.format("VOL%02d: ", Integer.valueOf(period));
		}

		@Override
		public void updateLabels() {
			SubChart.this.titleView.setText(formatLabel(SubChart.this.periodFor(TrendParametersActivity.IndicatorParam.VOL1)));
			SubChart.this.accountLabel.setText(formatLabel(SubChart.this.periodFor(TrendParametersActivity.IndicatorParam.VOL2)));
		}

		@Override
		public void computeRange(int from, int until) {
			SubChart.this.maxValue = 0.0D;
			if (from < 0)
				from = 0;
			if (until >= SubChart.this.dataCount)
				until = SubChart.this.dataCount - 1;
			for (int i = from; i <= until; i++) {
				if (i < SubChart.this.bars.size()) {
					QuoteCache.PriceBar bar = SubChart.this.bars.get(i);
					if (SubChart.this.maxValue < bar.getVolume())
						SubChart.this.maxValue = bar.getVolume();
				}
			}
		}

		@Override
		public int getLineCount() {
			return 2;
		}
	}
}
