/*
 * Draws a touch crosshair over a price chart and its volume chart, with an info panel of price,
 * volume, change and news figures for the touched x, and turns touches into crosshair changes.
 * bindCharts must run before the first draw or touch, since onDraw, onTouchEvent and the helpers
 * dereference chartView and volumeChartView. Each onDraw rebuilds the panel rectangles.
 * drawTouchLines then draws the lines and calls drawPanels, which picks the panel side and stores
 * it in the static anchor that the caption, value and price passes and later touches read.
 * Crosshair visibility lives in the static ChartView.hidePriceTag and its x in
 * chartView.lastIndex; onTouchEvent, the long-press task and reset write them, and invalidateViews
 * and notifyInfoLayout push each change to linked views.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.news.NewsCache;
import com.quadetec.android.quadetec.data.news.NewsRow;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class touchView extends View {

    /**
     * Side of the chart where the info panel was last drawn. Being static, every instance shares
     * it. drawPanels writes it, and drawInfoLabels, drawValues, drawPrices and the panel hit tests
     * in onTouchEvent read whatever the last drawPanels call left.
     */
    static TouchSide anchor;

    /**
     * Seven fully opaque ARGB colours, public and static, so they can be read without an instance.
     * The first entry has the same components drawInfoLabels gives the main-series captions in
     * highlighted mode.
     */
    public static int[] seriesColors;
    static {
        // The panel starts on the right until the first drawPanels call decides otherwise.
        anchor = TouchSide.Right;

        int[] colors =
        {
                Color.argb(255, 60, 150, 240),
                Color.argb(255, 255, 255, 0),
                Color.argb(255, 90, 240, 240),
                Color.argb(255, 200, 150, 80),
                Color.argb(255, 140, 180, 99),
                Color.argb(255, 120, 130, 200),
                Color.argb(255, 170, 210, 210)
        };
        seriesColors = colors;
    }
    /**
     * Smallest screen width in dp, filled in by initPaints.
     */
    int screenWidthDp;

    /**
     * Copy of ChartInfoMineLayout.leftClipKeys, taken when a down touch lands in the bottom strip
     * of a panel while a news match with lowLimitHit is on record. It stays null until that
     * happens.
     */
    public int[] selectedItems;

    /**
     * Main chart. Its bounds, data maps, lastIndex and borderPaint drive all drawing here, and it
     * is assigned by every bindCharts overload.
     */
    ChartView chartView;
    /**
     * Supplies primaryBars and compareBars keyed by x pixel, and its chart bottom sets how far
     * down the vertical line reaches.
     */
    VolumeChartView volumeChartView;
    /**
     * Receives formatted prices from notifyInfoLayout. Only the bindCharts overload that takes a
     * layout assigns it, and a null value is skipped.
     */
    ChartInfoMineLayout infoLayout;

    /**
     * Static toggle flipped by a down touch in the left margin. While true, drawTouchLines draws
     * the horizontal line at the compare-series point instead of the main one.
     */
    public static boolean locked = false;
    /**
     * Position of the last accepted touch. The down event sets it and each move that passes the
     * angle test replaces it, and the long-press task reads lastX at the moment it fires.
     */
    float lastX;
    float lastY;
    /**
     * Position of the current move event, compared with lastX and lastY for the angle test.
     */
    float moveX;
    float moveY;
    /**
     * True from a down event until an up or any unhandled action such as cancel. The long-press
     * task acts only if it is still true, and move events leave it set.
     */
    private boolean longPressPending;
    /**
     * Canvas of the latest onDraw call.
     */
    Canvas drawCanvas;

    /**
     * Panel paints, drawn in the order border, header, body. Each layer covers the one before, and
     * the 1-pixel insets from updateRects leave a thin border of borderPaint showing around the
     * body.
     */
    Paint borderPaint = new Paint();
    Paint accentPaint = new Paint();
    Paint fillPaint = new Paint();
    /**
     * Value and date text are right-aligned, so they end at the body's right edge, while caption
     * text is left-aligned from the body's left edge. This lets a caption and its value share one
     * row.
     */
    Paint valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Panel rectangles, rebuilt by updateRects on every draw. They are null until the first draw,
     * which is why the up and move hit tests check them for null.
     */
    private RectF leftPanel;
    private RectF rightPanel;
    private RectF rightHeader;
    private RectF leftHeader;
    private RectF leftBody;
    private RectF rightBody;
    /**
     * Steepest move, as |dy|/|dx|, that still counts as a horizontal drag while the crosshair is
     * off. The constructors set it to about 5.67.
     */
    private Double angleLimit;
    private float slope;
    /**
     * Set to 10 or 0 by bindCharts from its offsetText flag.
     */
    private int textOffset;
    /**
     * True only after a bindCharts overload that takes a CrosshairView. invalidateViews tests the
     * target fields for null rather than this flag.
     */
    boolean hasRefreshTarget;
    /**
     * Optional views redrawn by invalidateViews whenever the crosshair changes.
     */
    CrosshairView refreshTarget;
    IndexChartView secondaryRefresh;

    /**
     * Panel geometry in pixels from dimension resources, read once by the constructors. In
     * updateRects, panels end bottomMargin above the view bottom and reach up to topMargin, or
     * lowerTopMargin in highlighted mode. Each panel starts panelGap in from a chart edge and
     * extends to panelWidth from that edge; titleSpacing is the header height.
     */
    private float titleSpacing;
    private float bottomMargin;
    private float topMargin;
    private float lowerTopMargin;
    private float panelGap;
    private float panelWidth;

    /**
     * Default item symbol at construction time; levelItems below is built from it.
     */
    String stockCode = PortfolioManager.getDefaultItem();
    /**
     * News rows for that symbol, fetched once when the view is created.
     * PortfolioManager.cacheBySymbol must already hold an entry for the symbol at that moment, or
     * construction fails with a NullPointerException. Within this class the list isn't reassigned,
     * so every news search in drawValues uses it.
     */
    List<NewsRow> levelItems = NewsCache.getCommodityNewsList(stockCode, PortfolioManager.cacheBySymbol.get(stockCode).realtime.getMaxValue());
    /**
     * Scratch state of the news search in drawValues. currentLevel is the clamped time of the row
     * being tested, matchedIndex is the serial number of the matched row, hasNews records whether
     * a row matched and lowLimitHit whether a row at or below 536 was seen. They are fields so
     * that onTouchEvent can read hasNews and lowLimitHit after the frame is drawn.
     */
    int currentLevel = 0;
    int matchedIndex = 0;
    int tempIndex = 0;
    boolean hasNews = false;
    boolean lowLimitHit = false;

    /**
     * Code-only constructor. It reads the geometry dimensions but doesn't call initPaints, so the
     * paints keep the defaults from their field initializers.
     */
    public touchView(Context context) {
        super(context);
        this.textOffset = 0;
        // tangent of 80 degrees
        this.angleLimit = Math.tan(1.3962634015954636);
        this.titleSpacing = this.getResources().getDimension(AppResources.DimenRes.titleSpace);
        this.bottomMargin = this.getResources().getDimension(AppResources.DimenRes.win_bottom);
        this.topMargin = this.getResources().getDimension(AppResources.DimenRes.win_top);
        this.lowerTopMargin = this.getResources().getDimension(AppResources.DimenRes.win_LowerTop);
        this.panelGap = this.getResources().getDimension(AppResources.DimenRes.win_gap);
        this.panelWidth = this.getResources().getDimension(AppResources.DimenRes.win_width);
    }

    /**
     * Constructor used by layout inflation, and the one of the three that calls initPaints.
     */
    public touchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.textOffset = 0;
        // tangent of 80 degrees
        this.angleLimit = Math.tan(1.3962634015954636);
        this.titleSpacing = this.getResources().getDimension(AppResources.DimenRes.titleSpace);
        this.bottomMargin = this.getResources().getDimension(AppResources.DimenRes.win_bottom);
        this.topMargin = this.getResources().getDimension(AppResources.DimenRes.win_top);
        this.lowerTopMargin = this.getResources().getDimension(AppResources.DimenRes.win_LowerTop);
        this.panelGap = this.getResources().getDimension(AppResources.DimenRes.win_gap);
        this.panelWidth = this.getResources().getDimension(AppResources.DimenRes.win_width);
        this.initPaints();
    }

    /**
     * Styled constructor. Like the code-only one, it doesn't call initPaints.
     */
    public touchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.textOffset = 0;
        // tangent of 80 degrees
        this.angleLimit = Math.tan(1.3962634015954636);
        this.titleSpacing = this.getResources().getDimension(AppResources.DimenRes.titleSpace);
        this.bottomMargin = this.getResources().getDimension(AppResources.DimenRes.win_bottom);
        this.topMargin = this.getResources().getDimension(AppResources.DimenRes.win_top);
        this.lowerTopMargin = this.getResources().getDimension(AppResources.DimenRes.win_LowerTop);
        this.panelGap = this.getResources().getDimension(AppResources.DimenRes.win_gap);
        this.panelWidth = this.getResources().getDimension(AppResources.DimenRes.win_width);
    }

    /**
     * Binds the two charts without an info layout or refresh targets. A layout or target set by an
     * earlier call stays in place, because invalidateViews and notifyInfoLayout test those fields
     * for null.
     */
    public void bindCharts(ChartView chart, VolumeChartView volumeChart, boolean offsetText) {
        if (offsetText) {
            this.textOffset = 10;
        } else {
            this.textOffset = 0;
        }

        this.chartView = chart;
        this.volumeChartView = volumeChart;
        this.hasRefreshTarget = false;
    }

    /**
     * Same binding, plus the info layout that notifyInfoLayout updates.
     */
    public void bindCharts(ChartView chart, VolumeChartView volumeChart, ChartInfoMineLayout layout, boolean offsetText) {
        if (offsetText) {
            this.textOffset = 10;
        } else {
            this.textOffset = 0;
        }

        this.chartView = chart;
        this.volumeChartView = volumeChart;
        this.infoLayout = layout;
        this.hasRefreshTarget = false;
    }

    /**
     * Also binds one CrosshairView, which invalidateViews then redraws along with this view.
     */
    public void bindCharts(ChartView chart, VolumeChartView volumeChart, CrosshairView target, boolean offsetText) {
        if (offsetText) {
            this.textOffset = 10;
        } else {
            this.textOffset = 0;
        }

        this.chartView = chart;
        this.volumeChartView = volumeChart;
        this.refreshTarget = target;
        this.hasRefreshTarget = true;
    }

    /**
     * Binds both refresh targets, which invalidateViews redraws together.
     */
    public void bindCharts(ChartView chart, VolumeChartView volumeChart, CrosshairView target, IndexChartView secondary, boolean offsetText) {
        if (offsetText) {
            this.textOffset = 10;
        } else {
            this.textOffset = 0;
        }

        this.chartView = chart;
        this.volumeChartView = volumeChart;
        this.refreshTarget = target;
        this.secondaryRefresh = secondary;
        this.hasRefreshTarget = true;
    }

    /**
     * The rectangles are rebuilt before drawing on every frame because they depend on the chart
     * bounds, the view bottom and the highlighted mode, all read fresh each time.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.drawCanvas = canvas;
        this.updateRects();
        this.drawTouchLines(canvas);
    }

    /**
     * Builds one panel hugging each side of the chart and splits each into a header strip and a
     * body. The two branches differ only in the panel top. Example: chart left 40, panelGap 4,
     * panelWidth 120, view bottom 800, topMargin 200, bottomMargin 20 and titleSpacing 30 give a
     * left panel of (44, 600, 160, 780), a header of (45, 601, 160, 630) and a body of (45, 630,
     * 159, 779).
     */
    private void updateRects() {
        if (TabFragment.buttonsHighlighted) {
            this.leftPanel = new RectF(this.chartView.getBoundChartRect().left + this.panelGap, this.getBottom() - this.lowerTopMargin, this.chartView.getBoundChartRect().left + this.panelWidth, this.getBottom() - this.bottomMargin);
            this.rightPanel = new RectF(this.chartView.getBoundChartRect().right - this.panelWidth, this.getBottom() - this.lowerTopMargin, this.chartView.getBoundChartRect().right - this.panelGap, this.getBottom() - this.bottomMargin);
            this.leftHeader = new RectF(this.leftPanel.left + 1.0F, this.leftPanel.top + 1.0F, this.leftPanel.right, this.leftPanel.top + this.titleSpacing);
            this.rightHeader = new RectF(this.rightPanel.left + 1.0F, this.rightPanel.top + 1.0F, this.rightPanel.right, this.rightPanel.top + this.titleSpacing);
            this.leftBody = new RectF(this.leftPanel.left + 1.0F, this.leftPanel.top + this.titleSpacing, this.leftPanel.right - 1.0F, this.leftPanel.bottom - 1.0F);
            this.rightBody = new RectF(this.rightPanel.left + 1.0F, this.rightPanel.top + this.titleSpacing, this.rightPanel.right - 1.0F, this.rightPanel.bottom - 1.0F);
        } else {
            this.leftPanel = new RectF(this.chartView.getBoundChartRect().left + this.panelGap, this.getBottom() - this.topMargin, this.chartView.getBoundChartRect().left + this.panelWidth, this.getBottom() - this.bottomMargin);
            this.rightPanel = new RectF(this.chartView.getBoundChartRect().right - this.panelWidth, this.getBottom() - this.topMargin, this.chartView.getBoundChartRect().right - this.panelGap, this.getBottom() - this.bottomMargin);
            this.leftHeader = new RectF(this.leftPanel.left + 1.0F, this.leftPanel.top + 1.0F, this.leftPanel.right, this.leftPanel.top + this.titleSpacing);
            this.rightHeader = new RectF(this.rightPanel.left + 1.0F, this.rightPanel.top + 1.0F, this.rightPanel.right, this.rightPanel.top + this.titleSpacing);
            this.leftBody = new RectF(this.leftPanel.left + 1.0F, this.leftPanel.top + this.titleSpacing, this.leftPanel.right - 1.0F, this.leftPanel.bottom - 1.0F);
            this.rightBody = new RectF(this.rightPanel.left + 1.0F, this.rightPanel.top + this.titleSpacing, this.rightPanel.right - 1.0F, this.rightPanel.bottom - 1.0F);
        }

    }

    /**
     * On trend products, a throwaway TextView resolves the typeface of the base theme style, and
     * each text paint gets that typeface with the text style read from the theme; that lookup falls
     * back to -1 when absent.
     */
    private void initPaints() {
        this.screenWidthDp = this.getResources().getConfiguration().smallestScreenWidthDp;
        this.headerTextPaint.setColor(Color.WHITE);
        this.headerTextPaint.setTextAlign(Paint.Align.LEFT);
        this.headerTextPaint.setStyle(Paint.Style.FILL);
        // highlightPaint draws the compare-series captions in drawInfoLabels.
        this.highlightPaint.setColor(Color.rgb(224, 100, 16));
        this.labelPaint.setColor(Color.rgb(84, 85, 127));
        // Every text paint gets the same size, so one text height is the row pitch in every panel.
        this.labelPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.messageBox_TextSize));
        this.highlightPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.messageBox_TextSize));
        this.headerTextPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.messageBox_TextSize));
        this.dateTextPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.messageBox_TextSize));
        this.valueTextPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.messageBox_TextSize));
        this.labelPaint.setTextAlign(Paint.Align.LEFT);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.dateTextPaint.setColor(Color.WHITE);
        this.dateTextPaint.setTextAlign(Paint.Align.RIGHT);
        this.dateTextPaint.setStyle(Paint.Style.FILL);
        this.valueTextPaint.setColor(Color.BLACK);
        this.valueTextPaint.setTextAlign(Paint.Align.RIGHT);
        this.valueTextPaint.setStyle(Paint.Style.FILL);
        // Box paints: borderPaint is black, fillPaint white and accentPaint teal, all filled.
        this.borderPaint.setColor(Color.BLACK);
        this.borderPaint.setStrokeWidth(1.0F);
        this.borderPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setStrokeWidth(1.0F);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.accentPaint.setColor(Color.rgb(0, 104, 128));
        this.accentPaint.setStrokeWidth(1.0F);
        this.accentPaint.setStyle(Paint.Style.FILL);
        Quadetec.isTrendProduct();
        if (Quadetec.isTrendProduct()) {
            Context context = this.getContext();
            if (context != null) {
                TypedValue value = new TypedValue();
                int[] attrs = new int[]{android.R.attr.textStyle};
                TypedArray array = context.obtainStyledAttributes(value.data, attrs);
                int textStyle = array.getInt(0, -1);
                array.recycle();
                TextView textView = new TextView(context);
                textView.setTextAppearance(context, AppResources.StyleRes.AppBaseTheme);
                this.headerTextPaint.setTypeface(Typeface.create(textView.getTypeface(), textStyle));
                this.highlightPaint.setTypeface(Typeface.create(textView.getTypeface(), textStyle));
                this.labelPaint.setTypeface(Typeface.create(textView.getTypeface(), textStyle));
                this.dateTextPaint.setTypeface(Typeface.create(textView.getTypeface(), textStyle));
                this.valueTextPaint.setTypeface(Typeface.create(textView.getTypeface(), textStyle));
            }
        }

    }

    /**
     * Draws nothing unless the crosshair is on (hidePriceTag true) and lastIndex is non-zero.
     * Lines are moved into this view's coordinates by adding chartView.getTop() and subtracting a
     * padding dimension. The vertical line at x = lastIndex runs from the chart top down through
     * the volume chart's height. Highlighted mode with a current item also shows the compare
     * series; otherwise only the main series is shown, snapping to the nearest data point when
     * lastIndex has none.
     */
    private void drawTouchLines(Canvas canvas) {
        if (this.chartView.lastIndex != 0 && ChartView.hidePriceTag) {
            // Highlighted comparison mode, which also needs a non-empty current item.
            if (TabFragment.buttonsHighlighted && !PortfolioManager.getCurrentItem().equals("")) {
                if (this.chartView.mainData.SortedMap.containsKey(this.chartView.lastIndex)) {
                    BarPoint point = this.chartView.mainData.SortedMap.get(this.chartView.lastIndex);
                    // The compare point is null when there is no sub series or it has no point at
                    // this x. While locked, that skips the horizontal line altogether.
                    BarPoint comparePoint = this.chartView.subData == null ? null : this.chartView.subData.SortedMap.get(this.chartView.lastIndex);
                    VolumeBar volumeBar = this.volumeChartView.primaryBars.get(this.chartView.lastIndex);
                    if (locked) {
                        if (comparePoint != null) {
                            canvas.drawLine(this.chartView.getBoundChartRect().left, comparePoint.lineEndY + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.getBoundChartRect().right, comparePoint.lineEndY + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.borderPaint);
                        }
                    } else {
                        canvas.drawLine(this.chartView.getBoundChartRect().left, point.lineEndY + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.getBoundChartRect().right, point.lineEndY + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.borderPaint);
                    }

                    // The vertical line's bottom adds the volume chart's bottom to the main
                    // chart's bottom, so the line crosses both charts.
                    canvas.drawLine(this.chartView.lastIndex, this.chartView.getBoundChartRect().top + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.lastIndex, this.chartView.getBoundChartRect().bottom + this.volumeChartView.getBoundChartRect().bottom + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.borderPaint);
                    // drawPanels must run before drawValues and drawPrices, because it sets
                    // anchor, which decides which body they write into.
                    this.drawPanels(canvas);
                    this.drawValues(point, volumeBar, canvas);
                    this.drawPrices(canvas);
                } else {
                    // With no main point at this x, only the compare series' figures are shown,
                    // under the vertical line.
                    canvas.drawLine(this.chartView.lastIndex, this.chartView.getBoundChartRect().top + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.lastIndex, this.chartView.getBoundChartRect().bottom + this.volumeChartView.getBoundChartRect().bottom + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.borderPaint);
                    this.drawPanels(canvas);
                    this.drawPrices(canvas);
                }
            } else if (this.chartView.mainData.SortedMap.containsKey(this.chartView.lastIndex)) {
                BarPoint point = this.chartView.mainData.SortedMap.get(this.chartView.lastIndex);
                VolumeBar volumeBar = this.volumeChartView.primaryBars.get(this.chartView.lastIndex);
                canvas.drawLine(this.chartView.getBoundChartRect().left, point.lineEndY + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.getBoundChartRect().right, point.lineEndY + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.borderPaint);
                canvas.drawLine(this.chartView.lastIndex, this.chartView.getBoundChartRect().top + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.lastIndex, this.chartView.getBoundChartRect().bottom + this.volumeChartView.getBoundChartRect().bottom + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.borderPaint);
                this.drawPanels(canvas);
                this.drawValues(point, volumeBar, canvas);
            } else if (this.chartView.mainData.quote == null) {
                canvas.drawLine(this.chartView.lastIndex, this.chartView.getBoundChartRect().top + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.lastIndex, this.chartView.getBoundChartRect().bottom + this.volumeChartView.getBoundChartRect().bottom + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.borderPaint);
            } else {
                // snap to the closest data point
                BarPoint point = this.chartView.mainData.SortedMap.get(this.findNearestPoint());
                // Each findNearestPoint call repeats the same search from the unchanged lastIndex,
                // so the point, the bar and both lines all refer to one x.
                VolumeBar volumeBar = this.volumeChartView.primaryBars.get(this.findNearestPoint());
                // point is null when the returned x holds no key, for instance when neither search
                // found one and lastIndex came back unchanged.
                if (point != null) {
                    canvas.drawLine(this.chartView.getBoundChartRect().left, point.lineEndY + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.getBoundChartRect().right, point.lineEndY + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.borderPaint);
                    canvas.drawLine(this.findNearestPoint(), this.chartView.getBoundChartRect().top + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.findNearestPoint(), this.chartView.getBoundChartRect().bottom + this.volumeChartView.getBoundChartRect().bottom + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.borderPaint);
                    this.drawPanels(canvas);
                    this.drawValues(point, volumeBar, canvas);
                } else {
                    canvas.drawLine(this.chartView.lastIndex, this.chartView.getBoundChartRect().top + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.lastIndex, this.chartView.getBoundChartRect().bottom + this.volumeChartView.getBoundChartRect().bottom + this.chartView.getTop() - this.getResources().getDimension(AppResources.DimenRes.q98_tred_touchview_padding), this.chartView.borderPaint);
                }
            }
        }

    }

    /**
     * Draws the left-aligned row captions in the body named by anchor. Highlighted mode has four
     * rows: deal and volume for the main series in blue, then deal and volume again in
     * highlightPaint for the compare series. These line up with rows 1–2 from drawValues and rows
     * 3–4 from drawPrices. Plain mode has five rows, buy, sell, deal, change and volume, matching
     * drawValues rows 1–5. Row n's baseline is body top plus n text heights; a 30-pixel size and
     * body top 630 put row 3 at 720.
     */
    private void drawInfoLabels(Canvas canvas) {
        String buyLabel;
        String sellLabel;
        float labelX;

        if (touchView.anchor == TouchSide.Right) {
            if (TabFragment.buttonsHighlighted) {
                this.labelPaint.setARGB(255, 60, 150, 240);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_deal) + ":", this.rightBody.left, this.rightBody.top + this.valueTextPaint.getTextSize(), this.labelPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_volume) + ":", this.rightBody.left, this.rightBody.top + this.valueTextPaint.getTextSize() * 2.0F, this.labelPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_deal) + ":", this.rightBody.left, this.rightBody.top + this.valueTextPaint.getTextSize() * 3.0F, this.highlightPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_volume) + ":", this.rightBody.left, this.rightBody.top + this.valueTextPaint.getTextSize() * 4.0F, this.highlightPaint);
            } else {
                buyLabel = this.getContext().getString(AppResources.StringRes.touchView_buy);
                sellLabel = this.getContext().getString(AppResources.StringRes.touchView_sell);
                labelX = this.rightBody.left;
                canvas.drawText(buyLabel + ":", labelX, this.rightBody.top + this.valueTextPaint.getTextSize(), this.labelPaint);
                canvas.drawText(sellLabel + ":", labelX, this.rightBody.top + this.valueTextPaint.getTextSize() * 2.0F, this.labelPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_deal) + ":", labelX, this.rightBody.top + this.valueTextPaint.getTextSize() * 3.0F, this.labelPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_change) + ":", labelX, this.rightBody.top + this.valueTextPaint.getTextSize() * 4.0F, this.labelPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_volume) + ":", labelX, this.rightBody.top + this.valueTextPaint.getTextSize() * 5.0F, this.labelPaint);
            }

            // After the blue set above, labelPaint is left black for the next draw.
            this.labelPaint.setColor(Color.BLACK);
        } else {
            if (TabFragment.buttonsHighlighted) {
                this.labelPaint.setARGB(255, 60, 150, 240);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_deal) + ":", this.leftBody.left, this.leftBody.top + this.valueTextPaint.getTextSize(), this.labelPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_volume) + ":", this.leftBody.left, this.leftBody.top + this.valueTextPaint.getTextSize() * 2.0F, this.labelPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_deal) + ":", this.leftBody.left, this.leftBody.top + this.valueTextPaint.getTextSize() * 3.0F, this.highlightPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_volume) + ":", this.leftBody.left, this.leftBody.top + this.valueTextPaint.getTextSize() * 4.0F, this.highlightPaint);
            } else {
                buyLabel = this.getContext().getString(AppResources.StringRes.touchView_buy);
                sellLabel = this.getContext().getString(AppResources.StringRes.touchView_sell);
                labelX = this.leftBody.left;
                canvas.drawText(buyLabel + ":", labelX, this.leftBody.top + this.valueTextPaint.getTextSize(), this.labelPaint);
                canvas.drawText(sellLabel + ":", labelX, this.leftBody.top + this.valueTextPaint.getTextSize() * 2.0F, this.labelPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_deal) + ":", labelX, this.leftBody.top + this.valueTextPaint.getTextSize() * 3.0F, this.labelPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_change) + ":", labelX, this.leftBody.top + this.valueTextPaint.getTextSize() * 4.0F, this.labelPaint);
                canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_volume) + ":", labelX, this.leftBody.top + this.valueTextPaint.getTextSize() * 5.0F, this.labelPaint);
            }

            this.labelPaint.setColor(Color.BLACK);
        }
    }

    /**
     * Puts the panel on the side away from the crosshair: an x left of the chart's centre gets the
     * right panel, and an x at or right of centre gets the left one. Example: a chart from 40 to
     * 1040 has centre 540, so lastIndex 300 uses the right panel. The choice goes into anchor
     * before the captions are drawn, so the later value passes write into the same body.
     */
    private void drawPanels(Canvas canvas) {
        if (this.chartView.lastIndex != 0 && ChartView.hidePriceTag) {
            if (this.chartView.lastIndex < this.chartView.getBoundChartRect().centerX()) {
                canvas.drawRect(this.rightPanel, this.borderPaint);
                canvas.drawRect(this.rightHeader, this.accentPaint);
                canvas.drawRect(this.rightBody, this.fillPaint);
                touchView.anchor = TouchSide.Right;
                this.drawInfoLabels(canvas);
            } else {
                canvas.drawRect(this.leftPanel, this.borderPaint);
                canvas.drawRect(this.leftHeader, this.accentPaint);
                canvas.drawRect(this.leftBody, this.fillPaint);
                touchView.anchor = TouchSide.Left;
                this.drawInfoLabels(canvas);
            }
        }

    }

    /**
     * Colour of a price against a reference, the pivot price at every call here. It returns the up
     * colour above the reference, the down colour below it, and neutral when equal or when the
     * price is 0; on trend products every case is black. Example: 10.5 against a pivot of 10.0
     * gives upTextColor.
     */
    private int pickColor(float value, float reference) {
        if (Quadetec.isTrendProduct()) {
            return Color.BLACK;
        } else if (value == 0.0F) {
            return ColorPalette.neutralColorAlt;
        } else if (value > reference) {
            return ColorPalette.upTextColor;
        } else {
            return value < reference ? ColorPalette.downTextColor : ColorPalette.neutralColorAlt;
        }
    }

    /**
     * Same rule without the trend-product override, so the change row keeps its up and down
     * colours on trend products.
     */
    private int pickPriceColor(float value, float reference) {
        if (value == 0.0F) {
            return ColorPalette.neutralColorAlt;
        } else if (value > reference) {
            return ColorPalette.upTextColor;
        } else {
            return value < reference ? ColorPalette.downTextColor : ColorPalette.neutralColorAlt;
        }
    }

    /**
     * Fills the compare-series rows 3 and 4 of the highlighted layout from chartView.subData at
     * lastIndex. Nothing is drawn without sub data or without a point at that x. Prices are
     * formatted with the compare caption's commodity, and volume comes from the compareBars entry.
     */
    private void drawPrices(Canvas canvas) {
        String defaultItem = PortfolioManager.getDefaultItem();

        ChartState subData = this.chartView.subData;

        if (subData == null) {
            return;
        }

        // Commodity for the compare series, looked up by its caption and handed to formatPrice.
        CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(subData.getCaption());

        // Both the sub point and its bar are taken at the same lastIndex; the bar may be null,
        // which only skips the volume row.
        if (this.chartView.subData.SortedMap.containsKey(this.chartView.lastIndex)) {
            BarPoint point = this.chartView.subData.SortedMap.get(this.chartView.lastIndex);
            VolumeBar volumeBar = this.volumeChartView.compareBars.get(this.chartView.lastIndex);

            if (anchor == TouchSide.Right) {
                // The time goes into the header only when the main series has no point here, so
                // drawValues didn't draw one, and both series start at the same first index.
                if (!this.chartView.mainData.SortedMap.containsKey(this.chartView.lastIndex) &&
                        this.chartView.mainData.getFirstIndex() == this.chartView.subData.getFirstIndex()) {
                    // The +5 and -5 cancel, so the baseline is the header top plus one text
                    // height.
                    canvas.drawText(PriceFormatter.formatTime(point.time),
                            this.rightBody.right,
                            this.rightHeader.top + 5.0F + this.valueTextPaint.getTextSize() - 5.0F,
                            this.dateTextPaint);
                }

                // An HK caption gets only the price row; other captions also get the volume row.
                if (subData.getCaption().compareTo("HK") == 0) {
                    this.valueTextPaint.setColor(pickColor(point.dealPrice, this.chartView.subData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.dealPrice),
                            this.rightBody.right,
                            this.rightBody.top + this.valueTextPaint.getTextSize() * 3.0F,
                            this.valueTextPaint);
                } else {
                    this.valueTextPaint.setColor(pickColor(point.dealPrice, this.chartView.subData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.dealPrice),
                            this.rightBody.right,
                            this.rightBody.top + this.valueTextPaint.getTextSize() * 3.0F,
                            this.valueTextPaint);

                    if (volumeBar != null) {
                        // Volume is the bar's buy plus sell volume, formatted with the default
                        // item's symbol.
                        canvas.drawText(PriceFormatter.formatVolume(defaultItem, volumeBar.getBuyVolume() + volumeBar.getSellVolume()),
                                this.rightBody.right,
                                this.rightBody.top + this.valueTextPaint.getTextSize() * 4.0F,
                                this.valueTextPaint);
                    }
                }
            } else if (anchor == TouchSide.Left) {
                if (!this.chartView.mainData.SortedMap.containsKey(this.chartView.lastIndex) &&
                        this.chartView.mainData.getFirstIndex() == this.chartView.subData.getFirstIndex()) {
                    canvas.drawText(PriceFormatter.formatTime(point.time),
                            this.leftBody.right,
                            this.leftHeader.top + 5.0F + this.valueTextPaint.getTextSize() - 5.0F,
                            this.dateTextPaint);
                }

                if (subData.getCaption().compareTo("HK") == 0) {
                    this.valueTextPaint.setColor(pickColor(point.dealPrice, this.chartView.subData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.dealPrice),
                            this.leftBody.right,
                            this.leftBody.top + this.valueTextPaint.getTextSize() * 3.0F,
                            this.valueTextPaint);
                } else {
                    this.valueTextPaint.setColor(pickColor(point.dealPrice, this.chartView.subData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.dealPrice),
                            this.leftBody.right,
                            this.leftBody.top + this.valueTextPaint.getTextSize() * 3.0F,
                            this.valueTextPaint);

                    if (volumeBar != null) {
                        canvas.drawText(PriceFormatter.formatVolume(defaultItem, volumeBar.getBuyVolume() + volumeBar.getSellVolume()),
                                this.leftBody.right,
                                this.leftBody.top + this.valueTextPaint.getTextSize() * 4.0F,
                                this.valueTextPaint);
                    }
                }
            }
        }
    }

    /**
     * Writes the main-series figures for point into the body named by anchor, and the point's time
     * into its header. It first searches levelItems for a news row near point.time; a match adds a
     * red news marker row, and hasNews and lowLimitHit stay in the fields for onTouchEvent.
     * Highlighted mode shows price and volume in rows 1–2 and the marker in row 5. Plain mode
     * shows buy, sell, deal, change and volume in rows 1–5 and the marker in row 6.
     */
    private void drawValues(BarPoint point, VolumeBar volumeBar, Canvas canvas) {
        PortfolioManager.getDefaultItem();
        // Prices are formatted against the default item's commodity.
        CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

        // The search state is reset on every call, so a match from an earlier frame doesn't
        // linger.
        currentLevel = 0;
        matchedIndex = 0;
        tempIndex = 0;
        hasNews = false;
        lowLimitHit = false;

        // look for a news item near this point's time, clamped to the trading session
        for (NewsRow row : levelItems) {
            // Row times are clamped into 552..803. Times at or below 536 become 552 and set
            // lowLimitHit, times at or above 810 become 803, and others are kept. Example: a row
            // at 500 is tested as 552.
            if (row.getTime() <= 536) {
                currentLevel = 552;
                lowLimitHit = true;
            } else if (row.getTime() >= 810) {
                currentLevel = 803;
            } else {
                currentLevel = row.getTime();
            }
            // A match needs point.time from 10 below to 5 above the clamped time. Example: a row
            // at 600 matches point times 590 through 605, and the first matching row wins.
            // lowLimitHit stays true once any examined row was at or below 536, even if that row
            // didn't match.
            if (point.time <= currentLevel + 5 && point.time >= currentLevel - 10) {
                matchedIndex = row.getSerialNo();
                hasNews = true;
                break;
            }
        }

        // Passed to formatChange for the HK change row.
        boolean indexMode = this.chartView.mainData.isIndexMode();
        if (touchView.anchor == TouchSide.Right) {
            canvas.drawText(PriceFormatter.formatTime(point.time), this.rightBody.right, this.rightHeader.top + 5.0F + this.valueTextPaint.getTextSize() - 5.0F, this.dateTextPaint);
            if (TabFragment.buttonsHighlighted) {
                // Repeats the news search with the same clamping and window. hasNews keeps
                // whatever the first search set, and lowLimitHit isn't touched here.
                currentLevel = 0;
                matchedIndex = 0;
                tempIndex = 0;

                for (NewsRow row : levelItems) {
                    if (row.getTime() <= 536) {
                        currentLevel = 552;
                    } else if (row.getTime() >= 810) {
                        currentLevel = 803;
                    } else {
                        currentLevel = row.getTime();
                    }

                    if (point.time <= currentLevel + 5 && point.time >= currentLevel - 10) {
                        matchedIndex = row.getSerialNo();
                        hasNews = true;
                        break;
                    }
                }

                // Highlighted mode: deal price in row 1 and volume in row 2, matching the
                // main-series captions.
                this.valueTextPaint.setColor(this.pickColor(point.dealPrice, this.chartView.mainData.getPivotPrice()));
                canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.dealPrice), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize(), this.valueTextPaint);
                if (volumeBar != null) {
                    // Volume is the bar's buy plus sell volume; a missing bar leaves the row
                    // empty.
                    canvas.drawText(PriceFormatter.formatInUnits(volumeBar.getBuyVolume() + volumeBar.getSellVolume(), 6), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 2.0F, this.valueTextPaint);
                }

                // The news marker is drawn in red unless the product is in the
                // pattern-trader family outside the Taiwan market.
                if (hasNews && (!Quadetec.isPatternTraderFamily() || Quadetec.isTaiwanMarket())) {
                    // The red news marker goes in row 5, below the two compare-series rows that
                    // drawPrices fills.
                    this.valueTextPaint.setColor(Color.RED);
                    canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_news), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 5.0F, this.valueTextPaint);
                }
            } else {
                // HK captions format the change with formatChange and indexMode; other captions
                // use formatPriceChange with the commodity.
                if (this.chartView.mainData.getCaption().compareTo("HK") == 0) {
                    this.valueTextPaint.setColor(this.pickColor(point.buyPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.buyPrice), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 1.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickColor(point.sellPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.sellPrice), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 2.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickColor(point.dealPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.dealPrice), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 3.0F, this.valueTextPaint);
                    // Change row: dealPrice minus the pivot price, coloured by pickPriceColor.
                    // Example: deal 10.5 against a pivot of 10.0 gives a change of 0.5 in the up
                    // colour.
                    this.valueTextPaint.setColor(this.pickPriceColor(point.dealPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatChange(point.dealPrice - this.chartView.mainData.getPivotPrice(), indexMode), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 4.0F, this.valueTextPaint);
                } else {
                    this.valueTextPaint.setColor(this.pickColor(point.buyPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.buyPrice), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 1.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickColor(point.sellPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.sellPrice), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 2.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickColor(point.dealPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.dealPrice), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 3.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickPriceColor(point.dealPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPriceChange(stockInfo, point.dealPrice - this.chartView.mainData.getPivotPrice()), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 4.0F, this.valueTextPaint);
                }

                // Volume row colour: neutral normally, black on trend products.
                if (!Quadetec.isTrendProduct()) {
                    this.valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                } else {
                    this.valueTextPaint.setColor(Color.BLACK);
                }

                if (volumeBar != null) {
                    canvas.drawText(PriceFormatter.formatInUnits(volumeBar.getBuyVolume() + volumeBar.getSellVolume(), 6), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 5.0F, this.valueTextPaint);
                }

                if (hasNews && (!Quadetec.isPatternTraderFamily() || Quadetec.isTaiwanMarket())) {
                    this.valueTextPaint.setColor(Color.RED);
                    // In plain mode the marker goes in row 6, below the volume row.
                    canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_news), this.rightBody.right, this.rightBody.top + this.valueTextPaint.getTextSize() * 6.0F, this.valueTextPaint);
                }
            }
        } else if (touchView.anchor == TouchSide.Left) {
            // Mirror of the right-anchor branch, writing into the left body. It runs no second
            // news search.
            canvas.drawText(PriceFormatter.formatTime(point.time), this.leftBody.right, this.leftHeader.top + 5.0F + this.valueTextPaint.getTextSize() - 5.0F, this.dateTextPaint);
            if (TabFragment.buttonsHighlighted) {
                this.valueTextPaint.setColor(this.pickColor(point.dealPrice, this.chartView.mainData.getPivotPrice()));
                canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.dealPrice), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize(), this.valueTextPaint);
                if (volumeBar != null) {
                    canvas.drawText(PriceFormatter.formatInUnits(volumeBar.getBuyVolume() + volumeBar.getSellVolume(), 6), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 2.0F, this.valueTextPaint);
                }

                if (hasNews && (!Quadetec.isPatternTraderFamily() || Quadetec.isTaiwanMarket())) {
                    this.valueTextPaint.setColor(Color.RED);
                    canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_news), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 5.0F, this.valueTextPaint);
                }
            } else {
                // Same HK and non-HK split as on the right side, with the same row order.
                if (this.chartView.mainData.getCaption().compareTo("HK") == 0) {
                    this.valueTextPaint.setColor(this.pickColor(point.buyPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.buyPrice), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 1.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickColor(point.sellPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.sellPrice), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 2.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickColor(point.dealPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.dealPrice), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 3.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickPriceColor(point.dealPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatChange(point.dealPrice - this.chartView.mainData.getPivotPrice(), indexMode), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 4.0F, this.valueTextPaint);
                } else {
                    this.valueTextPaint.setColor(this.pickColor(point.buyPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.buyPrice), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 1.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickColor(point.sellPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.sellPrice), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 2.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickColor(point.dealPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPrice(stockInfo, point.dealPrice), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 3.0F, this.valueTextPaint);
                    this.valueTextPaint.setColor(this.pickPriceColor(point.dealPrice, this.chartView.mainData.getPivotPrice()));
                    canvas.drawText(PriceFormatter.formatPriceChange(stockInfo, point.dealPrice - this.chartView.mainData.getPivotPrice()), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 4.0F, this.valueTextPaint);
                }

                if (!Quadetec.isTrendProduct()) {
                    this.valueTextPaint.setColor(ColorPalette.neutralColorAlt);
                } else {
                    this.valueTextPaint.setColor(Color.BLACK);
                }

                // The volume row is skipped when no bar exists at this x.
                if (volumeBar != null) {
                    canvas.drawText(PriceFormatter.formatInUnits(volumeBar.getBuyVolume() + volumeBar.getSellVolume(), 6), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 5.0F, this.valueTextPaint);
                }

                if (hasNews && (!Quadetec.isPatternTraderFamily() || Quadetec.isTaiwanMarket())) {
                    this.valueTextPaint.setColor(Color.RED);
                    canvas.drawText(this.getContext().getString(AppResources.StringRes.touchView_news), this.leftBody.right, this.leftBody.top + this.valueTextPaint.getTextSize() * 6.0F, this.valueTextPaint);
                }
            }
        }

    }

    /**
     * Handles down, up and move through their action codes 0, 1 and 2 (ACTION_DOWN, ACTION_UP,
     * ACTION_MOVE). It always returns true, so this view keeps receiving the rest of each gesture.
     * Down toggles locked, records news taps and arms a long press. Up inside the panel turns the
     * crosshair off. Move drags the crosshair along x.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case 0:
                this.lastX = event.getX();
                this.lastY = event.getY();
                this.longPressPending = true;
                // A down in the strip left of the chart area (x between 0 and the chart's left
                // edge), in highlighted mode with a current item, toggles locked and redraws every
                // linked view.
                if (this.lastX > 0.0F && this.lastX < this.chartView.getBoundChartRect().left && TabFragment.buttonsHighlighted && !PortfolioManager.getCurrentItem().equals("")) {
                    if (!locked) {
                        locked = true;
                        this.invalidate();
                        this.chartView.invalidate();
                        this.volumeChartView.invalidate();
                        this.invalidateViews();
                    } else if (locked) {
                        locked = false;
                        this.invalidate();
                        this.chartView.invalidate();
                        this.volumeChartView.invalidate();
                        this.invalidateViews();
                    }
                }

                // The news hit area is the bottom strip of the panel, one text height plus 10
                // pixels tall, and counts only while lowLimitHit is on record. Example: panel
                // bottom 780 and text size 30 give a y range of 740 to 780.
                if (hasNews) {
                    switch (anchor) {
                        case Right:
                            if (rightPanel.left < event.getX() && event.getX() < rightPanel.right && rightPanel.bottom - this.valueTextPaint.getTextSize() - 10.0F < event.getY() && event.getY() < rightPanel.bottom && lowLimitHit) {
                                this.selectedItems = new int[ChartInfoMineLayout.leftClipKeys.size()];
                                for (int i = 0; i < ChartInfoMineLayout.leftClipKeys.size(); i++) {
                                    this.selectedItems[i] = ChartInfoMineLayout.leftClipKeys.get(i);
                                }
                            }
                            // falls through: the left panel area is checked as well
                        case Left:
                            if (leftPanel.left < event.getX() && event.getX() < leftPanel.right && leftPanel.bottom - this.valueTextPaint.getTextSize() - 10.0F < event.getY() && event.getY() < leftPanel.bottom && lowLimitHit) {
                                this.selectedItems = new int[ChartInfoMineLayout.leftClipKeys.size()];
                                for (int i = 0; i < ChartInfoMineLayout.leftClipKeys.size(); i++) {
                                    this.selectedItems[i] = ChartInfoMineLayout.leftClipKeys.get(i);
                                }
                            }
                    }
                }

                // The long press runs on a Timer thread after the system long-press timeout. run()
                // cancels the timer so its thread ends, then posts onLongPress to the UI thread,
                // where the view state may be changed.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    private void onLongPress() {
                        // Acts only if no up or cancel came in meanwhile. It reads lastX at firing
                        // time, so accepted moves after the down shift where the crosshair
                        // appears. When the crosshair is off and lastX lies between the grid text
                        // and the chart's right edge, the crosshair turns on at that x.
                        if (touchView.this.longPressPending) {
                            if (!ChartView.hidePriceTag && lastX > chartView.getGridTextWidth() && lastX < chartView.chartRect.right) {
                                chartView.lastIndex = (int) lastX;
                                ChartView.hidePriceTag = true;
                                invalidate();
                                invalidateViews();
                                notifyInfoLayout();
                            }
                            longPressPending = false;
                        }

                    }

                    @Override
                    public void run() {
                        timer.cancel();
                        post(new Runnable() {
                            public void run() {
                                onLongPress();
                            }
                        });
                    }
                }, ViewConfiguration.getLongPressTimeout());
                break;
            case 1:
                // Up: a tap inside the panel currently shown, chosen by anchor, turns the
                // crosshair off and refreshes the info layout.
                this.longPressPending = false;
                switch (anchor) {

                    case Left:
                        if (this.leftPanel != null && this.leftPanel.left < event.getX() && event.getX() < this.leftPanel.right && this.leftPanel.top < event.getY() && event.getY() < this.leftPanel.bottom) {
                            ChartView.hidePriceTag = false;
                            this.invalidate();
                            this.invalidateViews();
                            this.notifyInfoLayout();
                        }
                        break;
                    case Right:
                        if (this.rightPanel != null && this.rightPanel.left < event.getX() && event.getX() < this.rightPanel.right && this.rightPanel.top < event.getY() && event.getY() < this.rightPanel.bottom) {
                            ChartView.hidePriceTag = false;
                            this.invalidate();
                            this.invalidateViews();
                            this.notifyInfoLayout();
                        }
                        break;
                }
                break;
            // Move: the current position is kept in moveX and moveY until the angle test passes.
            case 2:
                this.moveX = event.getX();
                this.moveY = event.getY();
                // While the crosshair is off, steep moves are ignored: a |dy|/|dx| above about
                // 5.67 leaves lastX and lastY at their old values. lastY is lowered by one first,
                // so dy is never 0 for an unmoved finger. Such a move gives infinity, which is
                // rejected, rather than NaN, which would pass the test. Example: last (100, 200)
                // and move (105, 240) give 41 / 5 = 8.2, rejected.
                if (!ChartView.hidePriceTag) {
                    --this.lastY;
                    this.slope = Math.abs(this.moveY - this.lastY) / Math.abs(this.moveX - this.lastX);
                    if (this.slope > this.angleLimit) {
                        // Restores lastY, since the move is rejected.
                        ++this.lastY;
                        break;
                    }
                }

                // An accepted move becomes the new reference point for the next angle test.
                this.lastX = this.moveX;
                this.lastY = this.moveY;
                // A move over the grid text area pins the crosshair to the chart's left edge and
                // turns it on.
                if (event.getX() <= this.chartView.getGridTextWidth()) {
                    this.chartView.lastIndex = this.chartView.chartRect.left;
                    ChartView.hidePriceTag = true;
                    this.invalidate();
                    this.invalidateViews();
                } else {
                    // With the crosshair on, dragging into the panel currently shown turns it off
                    // and ends handling of this event.
                    if (ChartView.hidePriceTag) {
                        switch (anchor) {

                            case Left:
                                if (this.leftPanel != null && this.leftPanel.left < event.getX() && event.getX() < this.leftPanel.right && this.leftPanel.top < event.getY() && event.getY() < this.leftPanel.bottom) {
                                    ChartView.hidePriceTag = false;
                                    this.invalidate();
                                    this.invalidateViews();
                                    return true;
                                }
                                break;
                            case Right:
                                if (this.rightPanel != null && this.rightPanel.left < event.getX() && event.getX() < this.rightPanel.right && this.rightPanel.top < event.getY() && event.getY() < this.rightPanel.bottom) {
                                    ChartView.hidePriceTag = false;
                                    this.invalidate();
                                    this.invalidateViews();
                                    return true;
                                }
                                break;

                        }
                    }

                    // Inside the plot area the crosshair follows the finger's x, and the info
                    // layout gets the prices at the new x.
                    if (event.getX() > this.chartView.getGridTextWidth() && event.getX() < this.chartView.chartRect.right) {
                        this.chartView.lastIndex = (int) event.getX();
                        ChartView.hidePriceTag = true;
                        this.invalidate();
                        this.invalidateViews();
                        this.notifyInfoLayout();
                    }
                }
                break;
            default:
                // Any other action, such as cancel, disarms the pending long press.
                this.longPressPending = false;
                break;
        }

        return true;
    }

    /**
     * Turns the crosshair off and redraws this view and the linked ones; lastIndex keeps its
     * value.
     */
    public void reset() {
        ChartView.hidePriceTag = false;
        this.invalidate();
        this.invalidateViews();
    }

    /**
     * Finds the x nearest lastIndex that holds a main-series point. It scans right up to
     * getfChartRectright() and left down to getGridTextWidth(), and a side that finds nothing
     * counts as x = 0. If both sides fail, lastIndex comes back unchanged. Otherwise the closer
     * side wins, with ties going right; a failed side, being 0, wins when the other side's point
     * is more than lastIndex pixels away. Example: lastIndex 100 with points at 97 and 104 gives
     * 97; with no point to the left it gives 104.
     */
    public int findNearestPoint() {
        int lastIndex = this.chartView.lastIndex;

        int right = lastIndex;
        while (true) {
            // Passing the right edge ends the right scan with 0.
            if (right > this.chartView.getfChartRectright()) {
                right = 0;
                break;
            }
            if (this.chartView.mainData.SortedMap.containsKey(right)) {
                break;
            }
            right++;
        }

        int left = lastIndex;
        while (true) {
            // Passing the grid text edge ends the left scan with 0.
            if (left < this.chartView.getGridTextWidth()) {
                left = 0;
                break;
            }
            if (this.chartView.mainData.SortedMap.containsKey(left)) {
                break;
            }
            left--;
        }

        // With both scans at 0 the result stays lastIndex.
        if (right != 0 || left != 0) {
            if (Math.abs(lastIndex - left) < Math.abs(lastIndex - right)) {
                lastIndex = left;
            } else {
                lastIndex = right;
            }
        }

        return lastIndex;
    }

    /**
     * Redraws the optional linked views; either may be null.
     */
    public void invalidateViews() {
        if (this.refreshTarget != null) {
            this.refreshTarget.invalidate();
        }
        if (this.secondaryRefresh != null) {
            this.secondaryRefresh.invalidate();
        }
    }

    /**
     * In highlighted mode with a current item, sends the main and compare deal prices at lastIndex
     * to the info layout. A series without a point at that x sends an empty string. The main price
     * uses the default item's commodity and the compare price the current item's.
     */
    public void notifyInfoLayout() {
        if (TabFragment.buttonsHighlighted && !PortfolioManager.getCurrentItem().equals("")) {
            String mainText = "";
            String compareText = "";
            // The null check on mainData lets this run safely before any data is loaded.
            if (this.chartView.mainData != null && this.chartView.mainData.SortedMap
                    .containsKey(this.chartView.lastIndex)) {
                mainText = PriceFormatter.formatPrice(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()),
                        this.chartView.mainData.SortedMap.get(this.chartView.lastIndex).dealPrice);
            }

            if (this.chartView.subData != null && this.chartView.subData.SortedMap
                    .containsKey(this.chartView.lastIndex)) {
                compareText = PriceFormatter.formatPrice(CommodityRepository.cache.getCommodity(PortfolioManager.getCurrentItem()),
                        this.chartView.subData.SortedMap.get(this.chartView.lastIndex).dealPrice);
            }

            // Colours start as white for main and black for compare, but every path changes one.
            // Any non-trend product, or a set dayNightFlag, makes both white; a trend product
            // without the flag makes both black.
            boolean trendProduct = Quadetec.isTrendProduct();
            int compareColor = Color.BLACK;
            int mainColor = Color.WHITE;
            if (!trendProduct || TabFragment.dayNightFlag) {
                compareColor = Color.WHITE;
            } else {
                mainColor = Color.BLACK;
            }

            // Without a bound layout the formatted texts are discarded.
            if (this.infoLayout != null) {
                this.infoLayout.setCompareValues(mainText, mainColor, compareText, compareColor);
            }
        }

    }

    /**
     * Which side of the chart the info panel sits on; drawPanels chooses it and stores it in
     * anchor.
     */
    enum TouchSide {
        Left,
        Right;
    }
}
