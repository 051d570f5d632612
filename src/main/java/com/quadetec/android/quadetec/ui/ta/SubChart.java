package com.quadetec.android.quadetec.ui.ta;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.branch.BrokerBranch;
import com.quadetec.android.quadetec.data.chip.branch.BranchInfo;
import com.quadetec.android.quadetec.data.broker.BrokerUpdateType;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.ta.HighLowMarker;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SubChart extends View {

    public class ChartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Taps are ignored while trend lines are being drawn. Otherwise cross mode is turned
            // off before the click is handled.
            if (trendlinechart.trendLineMode) {
                return;
            }
            TaChartFragment.setCrossMode(false);
            SubChart.this.handleClick();
        }
    }

    /**
     * Each chart type implements this contract. It covers the number of lines, the values shown
     * for a position, the value range over startIndex..endIndex, the drawing, the calculation and
     * the labels.
     */
    interface ChartIndicator {
        int getLineCount();

        void showValuesAt(int position);

        void computeRange(int startIndex, int endIndex);

        void draw(Canvas canvas);

        void calculate();

        void updateLabels();
    }

    private static int dummyIntA;
    private static int dummyIntB;
    private static int dummyIntC;
    private static Set<String> branchIdSet;
    private static Object[] cachedObjects;
    protected static final int orangeColor = Color.rgb(255, 128, 16);
    protected static final int COLOR_BLUE = Color.rgb(95, 159, 255);
    protected static final int yellowColor = Color.rgb(224, 224, 150);
    protected static final int COLOR_DEEP_ORANGE = Color.rgb(255, 128, 0);
    protected static final int COLOR_GREY_BLUE = Color.rgb(144, 175, 175);
    protected static final int COLOR_CYAN = Color.rgb(96, 224, 224);
    public static List<BranchInfo.BrokerEntry> brokerListOne = new ArrayList<>();
    public static List<BranchInfo.BrokerEntry> branchList1 = new ArrayList<>();
    public static List<BranchInfo.BrokerEntry> branchList2 = new ArrayList<>();
    private static List<String> keysOne = new ArrayList<>();
    private static List<String> branchIdList = new ArrayList<>();
    private static List<String> keysThree = new ArrayList<>();
    /**
     * These are static, so every SubChart with the same view id shares one value. Any id other
     * than subChart1 or subChart2 uses the default slot.
     */
    private static String prePiIdChart1 = "";
    private static String prePiIdChart2 = "";
    private static String prePiIdDefault = "";
    private static final BrokerUpdateType[] institueForeignTypes = { BrokerUpdateType.INSTITUTE_FOREIGN };
    /**
     * These type groups are used together. Each weekly or monthly group leads with its period type
     * and then adds the base types it also needs.
     */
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
    private TaChartFragment owner;
    private SubValueView valueView;
    private TextView title1View;
    private TextView title2View;
    private TextView title3View;
    private TextView value1View;
    private TextView value2View;
    private TextView value3View;
    private LinearLayout infoLayout;
    private LinearLayout linear2;
    private LinearLayout linear3;
    private TableRow infoRow;
    private ImageView currentImage;
    private ImageView subValue1Image;
    private ImageView subValue2Image;
    private ImageView subValue0Image;
    private EditText noteEditText;
    private RelativeLayout rootLayout;
    private int dataCount;
    private boolean primaryFlag;
    private boolean secondaryFlag;
    private IndicatorType branch;
    private double maxValue;
    private double maxValue1;
    private double minValue;
    private double minValue1;
    private boolean changeByClickChart1;
    private boolean changeByClickChart2;
    private boolean changeByClickDefault;
    private int startIndex;
    private int endIndex;
    private SubChartSettings brokerInfo;
    LinearGradient gradient;
    View chartFrame;
    private final ChartIndicator volumeIndicator = new VolumeIndicator();
    private final ChartIndicator priceLineLayer = new PriceLineSeries();
    private final ChartIndicator kdjIndicator = new KdIndicator();
    private final ChartIndicator defaultRenderer = new MacdIndicator();
    private final ChartIndicator biasIndicator = new BiasIndicator();
    private final ChartIndicator bandMode = new ObvIndicator();
    private final ChartIndicator amountSeries = new PsyIndicator();
    private final ChartIndicator macdLayer = new MacdSeries();
    private final ChartIndicator kdLayer = new KdSeries();
    private final ChartIndicator oscIndicator = new OscChart();
    private final ChartIndicator arbrIndicator = new ArbrChart();
    private final ChartIndicator dmiIndicator = new DmiChart();
    private final ChartIndicator shareSeries = new AtrIndicator();
    private final ChartIndicator absoluteSeries = new CciIndicator();
    private final ChartIndicator bollingerLayer = new BollingerSeries();
    private final ChartIndicator emptyStrategy = new ObvSeries();
    private final ChartIndicator divergenceLayer = new DivergenceSeries();
    private final ChartIndicator foreignInstituteIndicator = new FundSeries();
    private final ChartIndicator foreignRatioIndicator = new RatioPercentSeries();
    private final ChartIndicator brokerInstituteIndicator = new MarginSeries();
    private final ChartIndicator fundInstituteIndicator = new TradeSeries();
    private final ChartIndicator threeInstitutesIndicator = new SignedVolumeSeries2();
    private final ChartIndicator amountValueIndicator = new VolumeAmountSeries();
    private final ChartIndicator amountOffsetIndicator = new QuerySession();
    private final ChartIndicator amountRatioIndicator = new TurnoverRatioSeries2();
    private final ChartIndicator shareValueIndicator = new VolumeSeries();
    private final ChartIndicator shareOffsetIndicator = new SignedVolumeSeries();
    private final ChartIndicator priceIndicator = new PercentRatioSeries();
    private final ChartIndicator shareAmountRatioIndicator = new PercentChangeSeries();
    private final ChartIndicator loanOffsetIndicator = new AbsoluteVolumeSeries();
    private final ChartIndicator loanVolRatioIndicator = new AbsolutePercentSeries();
    private final ChartIndicator priceRatioIndicator = new PriceRatioSeries();
    private final ChartIndicator bollRenderer = new TurnoverRatioSeries();
    private final ChartIndicator amountShareOffsetIndicator = new DifferenceSeries();
    private final ChartIndicator amountShareSumIndicator = new VolumeSeries2();
    private final ChartIndicator volLoanOffsetIndicator = new AbsoluteVolumeSeries2();
    private final ChartIndicator auxiliaryIndicator = new AuxiliarySeries();
    /**
     * These are seven separate instances of one layer type and are not shared.
     */
    private final ChartIndicator branch1Indicator = new BranchValueLayer();
    private final ChartIndicator branch2Indicator = new BranchValueLayer();
    private final ChartIndicator branch3Indicator = new BranchValueLayer();
    private final ChartIndicator branch4Indicator = new BranchValueLayer();
    private final ChartIndicator biasRenderer = new BranchValueLayer();
    private final ChartIndicator branch6Indicator = new BranchValueLayer();
    private final ChartIndicator branch7Indicator = new BranchValueLayer();
    /**
     * The constructor argument is zero based, written as N - 1 so that formatN gets index N - 1.
     */
    private final ChartIndicator format1Indicator = new SeriesLoader(1 - 1);
    private final ChartIndicator branchStrategy = new SeriesLoader(2 - 1);
    private final ChartIndicator format3Indicator = new SeriesLoader(3 - 1);
    private final ChartIndicator format4Indicator = new SeriesLoader(4 - 1);
    private final ChartIndicator format5Indicator = new SeriesLoader(5 - 1);
    private final ChartIndicator consultancyDecisionIndicator = new StochasticBandMode();
    private final ChartIndicator consultancyTraceIndicator = new CrossSignalMode();
    private final ChartIndicator consultancyExtremeIndicator = new TurnPointIndicator();
    private final ChartIndicator consultancyTodayIndexIndicator = new SlowStochasticMode();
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
    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint innerMarkerPaint = new Paint();
    private final Paint barPaint = new Paint();
    private List<PriceBar> bars = null;
    private double[] indicatorValues = new double[0];
    private double[] threeIndicatorValues = new double[0];
    private double[] twoIndicatorValues = new double[0];
    private List<HighLowMarker> crossItems = new ArrayList<>();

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
     * Rebinding is skipped when the fragment is unchanged, so views are not looked up again and
     * listeners are not replaced again.
     */
    public void attach(TaChartFragment fragment) {
        if (fragment != owner) {
            bind(fragment);
        }
    }

    /**
     * The view id must be subChart0, subChart1 or subChart2, because valueView is dereferenced
     * right after the lookups. Only subChart1 also binds the note editor and root layout.
     */
    public void bind(TaChartFragment owner) {
        this.owner = owner;
        int id = getId();
        // A fresh settings object is created on every bind, so broker and branch choices made
        // before a rebind are lost.
        brokerInfo = new SubChartSettings(id);
        subValue1Image = (ImageView) owner.findView(R.id.subValue1_Image);
        subValue2Image = (ImageView) owner.findView(R.id.subValue2_Image);
        subValue0Image = (ImageView) owner.findView(R.id.subValue0_Image);
        chartFrame = owner.findView(R.id.chartFrame);
        if (id == R.id.subChart1) {
            valueView = (SubValueView) owner.findView(R.id.subValueView1);
            currentImage = subValue1Image;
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
        valueView.setOwner(owner);
        fillPaint.setStrokeWidth(3.0F);
        fillPaint.setAntiAlias(true);
        linePaint.setStrokeWidth(3.0F);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        innerMarkerPaint.setStrokeWidth(3.0F);
        innerMarkerPaint.setAntiAlias(true);
        innerMarkerPaint.setColor(Color.YELLOW);
        // These calls replace any click and touch listeners set by an earlier bind.
        setOnClickListener(new ChartClickListener());
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (trendlinechart.trendLineMode) {
                    int noHit = 1;
                    // A marker that misses hides the cross only until some marker has been hit.
                    // Misses checked before the hit still hide it, but the hit shows it again, and
                    // later misses leave it shown.
                    for (Iterator iterator = SubChart.this.crossItems.iterator(); iterator.hasNext();) {
                        HighLowMarker marker = (HighLowMarker) iterator.next();
                        // Markers are stored at the candle's left edge, so half a candle width is
                        // added to measure from its centre. The distances are truncated to whole
                        // pixels.
                        int centerX = (int) (marker.getX() + SubChart.this.owner.getCandleWidth() / 2.0F);
                        int dx = (int) event.getX() - centerX;
                        int dy = (int) (event.getY() - marker.getY());
                        // a touch within three radii of a marker shows the cross line there
                        if (Math.pow(dx, 2.0) + Math.pow(dy, 2.0) <= Math.pow(marker.getRadius() * 3.0F, 2.0)) {
                            SubChart.this.owner.clearSelection();
                            SubChart.this.owner.showCross();
                            SubChart.this.owner.crossView.setPositionX(marker.getX());
                            Log.e("chartdebug", "showcross");
                            noHit = 0;
                            continue;
                        }
                        if (noHit != 0) {
                            SubChart.this.owner.hideCross();
                        }
                    }
                } else {
                    SubChart.this.owner.hideCross();
                }
                // The touch is never consumed, so the click listener still receives the tap.
                return false;
            }
        });
    }

    public SubValueView getSubValueView() {
        return valueView;
    }

    /**
     * A null branch clears both the multi-branch ids and the branch list on the value view.
     */
    public void setBranch(BranchInfo branchInfo) {
        if (branchInfo != null) {
            valueView.setMultiBranchId(branchInfo.getMultiBranchId());
            valueView.setBranchList(branchInfo.getBranchList());
        } else {
            valueView.setMultiBranchId(null);
            valueView.setBranchList(null);
        }
    }

    public List<String> getMultiBranchId() {
        return valueView.getMultiBranchId();
    }

    /**
     * Unlike show, this does not readjust the height.
     */
    public void setChartVisibility(int visibility) {
        setVisibility(visibility);
        infoRow.setVisibility(visibility);
        valueView.setVisibility(visibility);
    }

    SubChartSettings getBrokerInfo() {
        return brokerInfo;
    }

    void setBrokerId(int brokerId) {
        brokerInfo.setBrokerId(brokerId);
    }

    int getBrokerId() {
        return brokerInfo.getBrokerId();
    }

    void setMultiBrokerBranchId(List<BrokerBranch> list) {
        brokerInfo.setBranches(list);
    }

    List<String> getMultiBrokerBranchId() {
        return brokerInfo.getBranchIds();
    }

    void setBranchReset(boolean reset) {
        brokerInfo.setBranchReset(reset);
    }

    private boolean getBranchReset() {
        return brokerInfo.isBranchReset();
    }

    public void setPrePiId(String prePiId) {
        if (getId() == R.id.subChart1) {
            prePiIdChart1 = prePiId;
        } else if (getId() == R.id.subChart2) {
            prePiIdChart2 = prePiId;
        } else {
            prePiIdDefault = prePiId;
        }
    }

    public String getPrePiId() {
        if (getId() == R.id.subChart1) {
            return prePiIdChart1;
        }
        if (getId() == R.id.subChart2) {
            return prePiIdChart2;
        }
        return prePiIdDefault;
    }

    /**
     * These flags are per instance, but one instance reads and writes only the slot matching its
     * own id.
     */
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

    /**
     * The chart, its value view and its info row are hidden together so they stay in step.
     */
    public void hide() {
        setVisibility(View.GONE);
        valueView.setVisibility(View.GONE);
        infoRow.setVisibility(View.GONE);
    }

    /**
     * The height is readjusted on every show because the owner's offset may have changed while the
     * chart was hidden.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        valueView.setVisibility(View.VISIBLE);
        infoRow.setVisibility(View.VISIBLE);
        adjustHeight();
    }

    public void adjustHeight() {
        // Without an owner or an attached activity there are no resources or layout to size
        // against, so nothing happens.
        if (owner != null && owner.getActivity() != null) {
            // only the first sub chart is resized
            if (getId() != R.id.subChart1) {
                return;
            }
            int offset = owner.getHeightOffset();
            // Both heights are the dimension resources minus the owner's offset. The offset is
            // subtracted from each separately, so the two shrink by the same amount.
            int chartHeight = (int) getResources().getDimension(R.dimen.tachart_subchart_height) - offset;
            int valueHeight = (int) getResources().getDimension(R.dimen.tachart_subvalueview_height) - offset;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            // Layout params are reassigned only when the height actually changes, which avoids a
            // layout request on every show.
            if (layoutParams.height != chartHeight) {
                layoutParams.height = chartHeight;
                setLayoutParams(layoutParams);
            }
            RelativeLayout.LayoutParams valueLayoutParams = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
            // The value view is refreshed only when its height was changed.
            if (valueLayoutParams.height != valueHeight) {
                valueLayoutParams.height = valueHeight;
                valueView.setLayoutParams(valueLayoutParams);
                valueView.refresh();
            }
            return;
        }
    }

    public void setTrendLineMode(View view) {
        if (owner != null && owner.getActivity() != null) {
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) owner.priceChart.headerLayout.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            owner.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            int valueHeight = (int) Quadetec.getAppContext().getResources()
                    .getDimension(R.dimen.tachart_value_height);
            // The header height is counted twice.
            int headerHeight = headerParams.height * 2;
            int id = getId();
            RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) getLayoutParams();
            RelativeLayout.LayoutParams rowParams = (RelativeLayout.LayoutParams) infoRow.getLayoutParams();
            RelativeLayout.LayoutParams valueParams = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
            // Before layout any of these sizes can be zero, and then nothing is changed, so the
            // method must be called again once the views are measured.
            if (view.getWidth() > 0 && headerParams.height > 0 && heightPixels > 0) {
                // the space left under the square trend line view is split between the two sub charts
                int freeHeight = heightPixels - headerHeight - view.getWidth() - valueHeight * 3 - 16;
                int halfHeight = freeHeight / 2;
                int chartHeight = chartParams.height = halfHeight - valueHeight;
                chartParams.topMargin = valueHeight;
                setLayoutParams(chartParams);
                valueParams.height = halfHeight;
                valueView.setLayoutParams(valueParams);
                if (id == R.id.subChart1) {
                    // With the numbers above, the first chart's row sits 444 - 60 = 384 from the
                    // bottom and the second chart's row sits 162 from the bottom. The first row is
                    // therefore stacked above the second chart.
                    rowParams.bottomMargin = freeHeight - valueHeight;
                    rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    infoRow.setLayoutParams(rowParams);
                } else if (id == R.id.subChart2) {
                    rowParams.bottomMargin = chartHeight;
                    rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    infoRow.setLayoutParams(rowParams);
                }
                setVisibility(View.VISIBLE);
                view.invalidate();
                owner.chartView.invalidate();
                refreshValueView();
                return;
            }
            return;
        }
    }

    public void refreshValueView() {
        valueView.refresh();
    }

    public void alignParentBottom() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // The rule test keeps repeated calls from shrinking the info row's margin more than once.
        // clearAlignParentBottom is guarded the same way for the opposite change.
        if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != RelativeLayout.TRUE) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            RelativeLayout.LayoutParams valueLayoutParams = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
            valueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The info row moves down by the value view's height. increaseBottomMargin undoes this
            // by the same amount.
            decreaseBottomMargin(infoRow, valueLayoutParams.height);
        }
    }

    public void clearAlignParentBottom() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0) {
            // A rule value of 0 removes ALIGN_PARENT_BOTTOM.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            RelativeLayout.LayoutParams valueLayoutParams = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
            valueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            increaseBottomMargin(infoRow, valueLayoutParams.height);
        }
    }

    public void setValueMarginBottom(SubChart chart) {
        int valueHeight = (int) Quadetec.getAppContext().getResources().getDimension(R.dimen.tachart_value_height);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        RelativeLayout.LayoutParams rowParams = (RelativeLayout.LayoutParams) infoRow.getLayoutParams();
        RelativeLayout.LayoutParams otherRowParams = (RelativeLayout.LayoutParams) chart.infoRow.getLayoutParams();
        if (chart.getVisibility() == View.VISIBLE) {
            // With another chart visible, this row stacks above that chart's row, plus this
            // chart's height, plus one value row. For example 162 + 162 + 60 = 384.
            rowParams.bottomMargin = otherRowParams.bottomMargin + layoutParams.height + valueHeight;
        } else {
            // With no visible chart below, the row sits directly above this chart.
            rowParams.bottomMargin = layoutParams.height;
        }
        infoRow.setLayoutParams(rowParams);
    }

    private void decreaseBottomMargin(View view, int amount) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin -= amount;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    }

    private void increaseBottomMargin(View view, int amount) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin += amount;
        // Any nonzero value sets the rule. The info row stays bottom-aligned in both directions
        // and only its margin changes.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    }
}
