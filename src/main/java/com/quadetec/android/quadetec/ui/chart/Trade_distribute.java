/*
 * Draws a horizontal volume-at-price chart on an Android View: a vertical price axis at
 * priceAxisX, one bar per price level reaching right in proportion to its volume, price labels
 * left of the axis, dashed grid lines, a three-step volume scale under the chart, and boxed press
 * and hold labels. setData turns two Accumulator series into Point2 lists and a y-keyed Bucket
 * map, fixing every pixel position at construction from the current price range and maxVolume,
 * then calls invalidate. onDraw draws the frame and scale, picks one of three axis passes from the
 * static show flags, then draws bars, trend lines and labels. Each axis pass fills pressPrice and
 * holdPrice, which the label pass reads afterwards. Geometry and marker positions live in static
 * fields, so all instances share them and the last one constructed or laid out sets them.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources.DimenRes;
import com.quadetec.android.q98.AppResources.StringRes;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The lists start empty, so until setData supplies data onDraw draws only the frame and axis
 * lines. The constructor sets the static geometry from the screen size, and the first onLayout
 * corrects the chart height.
 */
public class Trade_distribute extends View {

	/**
	 * X pixel of the vertical price axis. Bars start just right of it and price labels end just
	 * left of it. It is static, so constructing any instance overwrites it for every instance.
	 */
	public static float priceAxisX = 100;

	/**
	 * When true, the press and hold label pass in onDraw draws nothing. onDraw sets it back to
	 * false when it finishes, so one assignment suppresses labels for a single frame.
	 */
	public static boolean skipLabels = false;

	/**
	 * Price and volume of the highest-volume level above today's low (press) and below it (hold).
	 * Whichever axis pass runs in onDraw recomputes them, and the label passes then match them by
	 * exact float equality.
	 */
	float pressPrice = 0;
	float holdPrice = 0;
	float pressVolume = 0;
	float holdVolume = 0;
	/**
	 * drawTrendAxis sets these true and the bucket and history passes set them false whenever a
	 * level qualifies. They are static and shared by every instance.
	 */
	static boolean hasPressPrice = false;
	static boolean hasHoldPrice = false;

	/**
	 * Drawing width, taken from the screen width in the constructor. Bar lengths scale into
	 * chartWidth - priceAxisX - 15 pixels.
	 */
	private static float chartWidth;

	/**
	 * Y pixel of the bottom axis line. The constructor sets it from the screen size, then the
	 * first onLayout replaces it with the view height minus bottomSpace.
	 */
	private static float chartHeight;
	/**
	 * Fixed offset added to every computed y, so the top price of the range is drawn 15 pixels
	 * below the top edge.
	 */
	private static float topMargin = 15;
	/**
	 * Height reserved under the price area, read from resources. The usable price span is
	 * chartHeight - topMargin - bottomSpace.
	 */
	private static float bottomSpace;
	/**
	 * Price range set by setData and read whenever a Point2 or Bucket is built. A NaN bound
	 * becomes 0, and an empty range puts every level at mid-height.
	 */
	private float maxPrice;
	private float minPrice;
	/**
	 * Left edge and top of the most recently drawn press and hold label boxes.
	 * setHistoryVolumeText first resets them to Integer.MIN_VALUE, so that value means no label
	 * was placed in that pass.
	 */
	public static float pressLabelX;
	public static float pressLabelY;
	public static float holdLabelX;
	public static float holdLabelY;
	/**
	 * Static mode flags read by setData and onDraw. showHistory with showToday or showIntraday
	 * gives the merged bucket view, showHistory alone gives the history view, and no showHistory
	 * gives the trend view. By default only showToday is true, so the trend view is used.
	 */
	public static boolean showPeriod = false;
	public static boolean showHistory = false;
	public static boolean showIntraday = false;
	public static boolean showToday = true;
	/**
	 * Merged levels keyed by pixel y. The TreeMap keeps them in ascending y, so iteration runs
	 * from the top of the chart downward. setData fills it only in the three modes that combine
	 * history with today or intraday.
	 */
	public SortedMap<Float, Bucket> buckets;

	/**
	 * Levels of the new series, drawn as the connected trend line and used for trend-axis labels
	 * and trend press/hold labels.
	 */
	public ArrayList<Point2> trendPoints = new ArrayList<Point2>();
	/**
	 * Levels of the history series, drawn as gradient bars and used by the history axis and the
	 * history press/hold labels.
	 */
	public ArrayList<Point2> historyPoints = new ArrayList<Point2>();
	/**
	 * Largest total across the series in use. Every barRight divides by it, so setData must set it
	 * before any Point2 or Bucket is created.
	 */
	private float maxVolume;
	
	/**
	 * Guards onLayout so chartHeight is taken from the view height only on the first layout of
	 * this instance.
	 */
	boolean layoutDone = false;
	/**
	 * Realtime quote of the default portfolio item. The axis passes reload it on every draw and
	 * draw no axis labels when it is null.
	 */
	private RealtimeQuoteCache quote = null;
	private PortfolioEntry entry = null;
	private String symbol;
	/**
	 * Set in the constructor from the portfolio entry's symbol and its market type.
	 */
	private boolean isHongKong = false;
	private boolean isIndex = false;
	private Paint backgroundPaint = new Paint();
	private Paint gridPaint = new Paint();
	private Paint axisPaint = new Paint();
	private Paint volumeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markerLinePaint = new Paint();
	private Paint trendLinePaint = new Paint();
	private Paint fillPaint = new Paint();
	public static Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint priceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint tickPaint = new Paint();
	private Paint barPaint = new Paint();
	/**
	 * Replaced for each history bar so the colour band spans exactly that bar's height.
	 */
	LinearGradient barGradient;
	/**
	 * Fill behind the press and hold labels. Its shader is rebuilt in each label pass with the
	 * same blue at both ends, so the boxes are solid.
	 */
	private Paint labelBackgroundPaint = new Paint();

	/**
	 * Background bounds. They start at the constructor's chart size, and the bottom follows
	 * chartHeight after the first layout.
	 */
	public RectF frameRect = new RectF();
	/**
	 * Half-heights used by drawHistoryBars. barHalfHeight holds the value for the bar being drawn
	 * and is read later by setHistoryVolumeText. minSpacing takes chartHeight as it stands when
	 * the instance is created, but drawHistoryBars resets it before use.
	 */
	float barHalfHeight = 6, narrowHalfHeight = 6, defaultHalfHeight = 6, minSpacing = chartHeight;
	/**
	 * Y of the equal, low, high, first and last labels on the history axis. 0 means not placed,
	 * and the overlap checks skip any marker that is 0.
	 */
	public static float historyEqualY = 0;
	public static float historyLowY = 0;
	public static float historyHighY = 0;
	public static float historyFirstY = 0;
	public static float historyLastY = 0;
	/**
	 * The same markers for the bucket axis, plus the prev and now levels taken from the quote's
	 * max and min index.
	 */
	public static float bucketEqualY = 0;
	public static float bucketLowY = 0;
	public static float bucketHighY = 0;
	public static float bucketPrevY = 0;
	public static float bucketNowY = 0;
	public static float bucketFirstY = 0;
	public static float bucketLastY = 0;
	/**
	 * The same markers for the trend axis, which isHistoryYFreeSlot and isHistoryYFree read
	 * despite their names.
	 */
	public static float trendEqualY = 0;
	public static float trendLowY = 0;
	public static float trendHighY = 0;
	public static float trendFirstY = 0;
	public static float trendLastY = 0;

	/**
	 * Sets up paints and geometry from the screen size published by RealtimeChartFragment, then
	 * looks up the default portfolio entry to set the quote and the isIndex and isHongKong flags.
	 */
	public Trade_distribute(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initPaints reads the same screen-width tiers to choose the symbol text size, and sets
		// every paint except the volume text size, which is assigned below.
		initPaints();
		layoutDone = false;
		skipLabels = false;
		Log.d("test",String.valueOf(RealtimeChartFragment.screenWidth));
		// Only devices whose smallest width is 360dp get size-specific geometry, tiered by pixel
		// width. Example: a 720-pixel-wide screen that is 1280 pixels tall gets chartHeight 1280 *
		// 500 / 800 = 800. Every other device falls to the last branch with a fixed 478.
		if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 540){
			chartHeight = RealtimeChartFragment.screenHeight*500/800;
			chartWidth = RealtimeChartFragment.screenWidth;
			priceAxisX = 110;
		}else if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 720){
			chartHeight = RealtimeChartFragment.screenHeight*500/800;
			chartWidth = RealtimeChartFragment.screenWidth;
			priceAxisX = 150;
		}else if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 1080){
			// Widths from 721 to 1080 pixels get a fixed height of 1200 instead of the 5/8 ratio.
			chartHeight = 1200;
			chartWidth = RealtimeChartFragment.screenWidth;
			priceAxisX = 243;
		}else{
			chartHeight = 478;
			chartWidth = RealtimeChartFragment.screenWidth;
			priceAxisX = 110;
		}
		// bottomSpace must be set before any point is built, because the y formula subtracts it
		// from chartHeight.
		bottomSpace = getResources().getDimension(DimenRes.bottomspace);
		volumeTextPaint.setTextSize(getResources().getDimension(
				DimenRes.bottomTextSize));
		// This resource dimension replaces whichever priceAxisX the branches above chose, so the
		// axis position comes from resources.
		priceAxisX = getResources().getDimension(DimenRes.priceBorderWidth_Trader);
		// The frame covers the chart area computed above until onLayout moves its bottom edge.
		frameRect.set(0, 0, chartWidth, chartHeight);
		// A fresh map for each instance. setData clears and refills it.
		buckets = new TreeMap<Float, Bucket>();
		// The default portfolio symbol and its cached entry. A missing entry leaves quote null and
		// both flags false.
		this.symbol = PortfolioManager.getDefaultItem();
		this.entry = PortfolioManager.cacheBySymbol.get(this.symbol);
		
		if (this.entry != null) {
			this.quote = this.entry.realtime;
			
			// Instrument metadata for the entry's key. A market of Index or MarketIndex sets
			// isIndex, and a missing instrument leaves it false.
			CommodityRepository inst = CommodityRepository.cache
					.getCommodity(this.entry.getKey());
			if (inst != null) {
				SystemUtils.SecurityType securityAPI = inst.getMarket();
				if (securityAPI == SystemUtils.SecurityType.Index
						|| securityAPI == SystemUtils.SecurityType.MarketIndex) {
					this.isIndex = true;
				}
			}
			
			// isHongKong is true only when the symbol equals exactly HK.
			if (this.entry.getSymbol().compareTo("HK") == 0) {
				this.isHongKong = true;
			} else {
				this.isHongKong = false;
			}
		}
	}

	/**
	 * Configures each Paint used by the view. It also writes labelPaint, which is static, so
	 * calling it changes label text for every instance.
	 */
	public void initPaints() {
		this.priceTextPaint.setColor(Color.BLACK);
		// The value 17 is replaced a few lines down by the resource dimension.
		this.priceTextPaint.setTextSize(17);
		this.priceTextPaint.setTextAlign(Paint.Align.RIGHT);
		this.priceTextPaint.setStyle(Paint.Style.FILL);
		this.priceTextPaint.setTextSize(getResources().getDimension(
				DimenRes.text_paint_Trader_dis));
		// Label text is white and right-aligned, so each drawText call for a label passes the
		// box's right edge as x.
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextSize(getResources().getDimension(
				DimenRes.q98_text_size));
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		labelPaint.setStyle(Paint.Style.FILL);
		// symbolPaint draws the =, # and * markers, and half its text size sets how far left of
		// the axis price labels end. Its size follows the same screen-width tiers as the
		// constructor.
		if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 540){
			this.symbolPaint.setTextSize(20);
		}else if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 720){
			this.symbolPaint.setTextSize(30);
		}else if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 1080){
			this.symbolPaint.setTextSize(50);
		}else{
			this.symbolPaint.setTextSize(20);
		}
		
		this.symbolPaint.setColor(Color.BLACK);
		this.symbolPaint.setTextAlign(Paint.Align.RIGHT);
		this.symbolPaint.setStyle(Paint.Style.FILL);
		this.volumeTextPaint.setColor(Color.BLACK);
		this.volumeTextPaint.setTextAlign(Paint.Align.CENTER);
		this.volumeTextPaint.setStyle(Paint.Style.FILL);
		this.backgroundPaint.setColor(Color.WHITE);
		this.backgroundPaint.setStyle(Paint.Style.FILL);
		this.backgroundPaint.setStrokeWidth(2);
		this.axisPaint.setColor(Color.BLACK);
		this.axisPaint.setStrokeWidth(1);
		this.axisPaint.setStyle(Paint.Style.FILL);
		// Red guide drawn through ChartView.drawDashedLine from the axis to each trend point's bar
		// end.
		this.markerLinePaint.setColor(Color.RED);
		this.markerLinePaint.setStrokeWidth(2.5F);
		this.markerLinePaint.setStyle(Paint.Style.FILL);
		// Magenta polyline joining the trend points.
		this.trendLinePaint.setColor(Color.MAGENTA);
		this.trendLinePaint.setStyle(Paint.Style.FILL);
		this.trendLinePaint.setStrokeWidth(2.5F);
		this.trendLinePaint.setAntiAlias(true);
		this.fillPaint.setColor(Color.parseColor("#DEDFDE"));
		this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Grey paint for the horizontal grid lines under labels and the vertical volume scale
		// lines.
		this.gridPaint.setColor(Color.GRAY);
		this.gridPaint.setStyle(Paint.Style.FILL);
		this.tickPaint.setColor(Color.BLACK);
		this.tickPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Draws in a fixed order: background and axes, volume scale, one axis pass, history bars,
	 * trend lines, then labels. The axis pass must run before the label pass because it recomputes
	 * pressPrice and holdPrice. The bar pass must run before setHistoryVolumeText because those
	 * labels reuse barHalfHeight.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFrame(canvas);
		drawVolumeScale(canvas);
		// Merged mode uses the bucket axis, no history uses the trend axis, and history without
		// today or intraday uses the history axis. Example: showHistory true and showToday true
		// select drawBucketAxis.
		if(Trade_distribute.showHistory && (Trade_distribute.showIntraday || Trade_distribute.showToday)){
			drawBucketAxis(canvas);
		}
		else if(!Trade_distribute.showHistory){
			drawTrendAxis(canvas);
		}
		else{
			drawHistoryAxis(canvas);
		}
		
		if(Trade_distribute.showHistory){
			drawHistoryBars(canvas);
		}
		// Trend lines appear in every mode with today or intraday on, drawn over the history bars
		// when history is also on.
		if (Trade_distribute.showToday || Trade_distribute.showIntraday) {
			drawTrendLines(canvas);
		}

		// History labels take priority over trend labels whenever showHistory is on, even in
		// merged mode.
		if(Trade_distribute.showHistory){
			setHistoryVolumeText(canvas);			
		}
		else if (Trade_distribute.showToday || Trade_distribute.showIntraday) {
			setVolumeText(canvas);
		}
		
		// Ends the one-frame suppression a caller may have requested through skipLabels.
		skipLabels = false;
		
	}

	

	/**
	 * Joins consecutive trend points at their bar ends into a polyline and draws a dashed guide
	 * from the axis to each point's bar end at its y. A single point gets only its guide.
	 */
	private void drawTrendLines(Canvas canvas) {
		int cnt = trendPoints.size();
		if(cnt==0)
			return;
		for (int i = 0; i < cnt; i++) {
			Point2 point = trendPoints.get(i);
			// Segments start at the second point, and each reaches back to its predecessor.
			if (i != 0)
				canvas.drawLine(trendPoints.get(i - 1).barRight, trendPoints.get(i - 1).y, point.barRight,
						point.y, trendLinePaint);
			ChartView.drawDashedLine(priceAxisX, point.y, point.barRight, point.y, 3, canvas,
					markerLinePaint);
		}
	}

	/**
	 * Boxes the press and hold words next to history bars whose price equals pressPrice or
	 * holdPrice, but only when one of the three product checks passes. Each label belongs to the
	 * previous point (i - 1) while point i is visited, so the loop runs one step past the end.
	 */
	private void setHistoryVolumeText(Canvas canvas) {
		int cnt = historyPoints.size();
		
		if(cnt == 0)
			return;
		
		// Integer.MIN_VALUE marks both label positions as unset for this pass.
		holdLabelX = -2147483648;
		holdLabelY = -2147483648;
		pressLabelX = -2147483648;
		pressLabelY = -2147483648;
		
		// i runs up to cnt inclusive. At i == cnt the index is clamped to cnt - 1, so the last
		// point is still labelled as i - 1. Example with 3 points: i = 1, 2, 3 label points 0, 1,
		// 2.
		for (int i = 0; i <= cnt; i++) {
			Point2 point = historyPoints.get(i < cnt ? i : cnt - 1);
			// Both gradient ends use the same blue, so the box is a solid fill. barHalfHeight here
			// is whatever the bar pass left for its last bar.
			labelBackgroundPaint.setShader((Shader) new LinearGradient(0, point.y + barHalfHeight, 0, point.y
					- barHalfHeight, Color.rgb(0, 161, 233), Color.rgb(0, 161, 233),
					Shader.TileMode.CLAMP));
			// The visibility test uses the current point i, not the labelled point i - 1.
			if (point.y > chartHeight)
				continue;
			// After the continue above, point.y > chartHeight cannot hold here. The branch
			// therefore depends only on whether the bar's lower half stays above chartHeight, and
			// the else branch, for bars crossing the bottom line, draws labels the same way.
			if (point.y > chartHeight || point.y + barHalfHeight <= chartHeight) {
				if(i != 0 && !skipLabels){
					// Press matches compare price only, by exact float equality with the value
					// drawHistoryAxis found.
					if(historyPoints.get(i-1).price == pressPrice){
						if(Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isQuadetecProduct()){
						// If the text height still fits below the top edge (y minus text size is
						// positive), the box sits above the level with its baseline 5 pixels above
						// y. Otherwise the box hangs below, from y to y plus the text size.
						if(historyPoints.get(i-1).y - labelPaint.getTextSize() > 0){	
							// Right-aligning the box to the bar end would cross the axis when
							// barRight minus the text width falls left of priceAxisX. In that case
							// the box starts at barRight and extends right. Example: priceAxisX
							// 150, barRight 180, text width 60: 120 < 150, so the box spans 180 to
							// 240 and the right-aligned text ends at 240.
							if ( historyPoints.get(i-1).barRight 
									- labelPaint.measureText(getResources().getString(StringRes.main_price_press)) < priceAxisX) {
								canvas.drawRect(historyPoints.get(i-1).barRight,
										(historyPoints.get(i-1).y - labelPaint.getTextSize()),
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										historyPoints.get(i-1).y, labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_press),
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										historyPoints.get(i-1).y - 5, labelPaint);
								
								// Records the box's left edge and a y 5 pixels above the box top.
								pressLabelX = historyPoints.get(i-1).barRight;
								pressLabelY = historyPoints.get(i-1).y - labelPaint.getTextSize()  - 5;
							} 
							else {
								// Otherwise the box ends at the bar end and extends left by the
								// text width, with the text right-aligned at barRight.
								canvas.drawRect(historyPoints.get(i-1).barRight
										- labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										(historyPoints.get(i-1).y - labelPaint.getTextSize()),
										historyPoints.get(i-1).barRight,historyPoints.get(i-1).y, labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_press), historyPoints.get(i-1).barRight, historyPoints.get(i-1).y - 5, labelPaint);
								
								pressLabelX = historyPoints.get(i-1).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_press));
								pressLabelY = historyPoints.get(i-1).y - labelPaint.getTextSize()  - 5;
							}
							
							
						}
						else{
						
							if ( historyPoints.get(i-1).barRight
									- labelPaint.measureText(getResources().getString(StringRes.main_price_press)) < priceAxisX) {
								// Box below the level, from y to y plus the text size, with the
								// baseline 5 pixels above its bottom edge.
								canvas.drawRect(historyPoints.get(i-1).barRight, historyPoints.get(i-1).y, 
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										historyPoints.get(i-1).y + labelPaint.getTextSize(), labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_press),
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										historyPoints.get(i-1).y + labelPaint.getTextSize() - 5, labelPaint);
								
								pressLabelX = historyPoints.get(i-1).barRight;
								// In the below case pressLabelY is y - 5, not the box top.
								pressLabelY = historyPoints.get(i-1).y - 5;
								
							} 
							else {
								
								canvas.drawRect(historyPoints.get(i-1).barRight
										- labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										historyPoints.get(i-1).y , historyPoints.get(i-1).barRight,
										historyPoints.get(i-1).y + labelPaint.getTextSize(), labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_press),
										 historyPoints.get(i-1).barRight, historyPoints.get(i-1).y + labelPaint.getTextSize() -5, labelPaint);
								
								pressLabelX = historyPoints.get(i-1).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_press));
								pressLabelY = historyPoints.get(i-1).y - 5;
							}
						
						}
						// A press label takes precedence over a hold label for the same bar
						continue;
					}
					}
				}
				if(i != 0 && !skipLabels){
					// Hold labels follow the same placement rules as press labels, using the hold
					// word. A point whose press label was drawn never gets here because of the
					// continue.
					if(historyPoints.get(i-1).price == holdPrice){
						if(Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isQuadetecProduct()){
						if(historyPoints.get(i-1).y - labelPaint.getTextSize() > 0){	
							if (historyPoints.get(i-1).barRight 
									- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)) < priceAxisX) {
								canvas.drawRect(historyPoints.get(i-1).barRight,
										(historyPoints.get(i-1).y - labelPaint.getTextSize()),
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										historyPoints.get(i-1).y, labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_hold),historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										historyPoints.get(i-1).y - 5, labelPaint);	
								holdLabelX = historyPoints.get(i-1).barRight;
								holdLabelY = historyPoints.get(i-1).y - labelPaint.getTextSize() - 5;
							} 
							else {
								canvas.drawRect(historyPoints.get(i-1).barRight
										- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										(historyPoints.get(i-1).y - labelPaint.getTextSize()),
										historyPoints.get(i-1).barRight,historyPoints.get(i-1).y, labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_hold), historyPoints.get(i-1).barRight, historyPoints.get(i-1).y - 5, labelPaint);
								holdLabelX = historyPoints.get(i-1).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_hold));
								holdLabelY = historyPoints.get(i-1).y - labelPaint.getTextSize()  - 5;
							
							}
						}
						else{
							
							if (historyPoints.get(i-1).barRight
									- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)) < priceAxisX) {
								canvas.drawRect(historyPoints.get(i-1).barRight, historyPoints.get(i-1).y, 
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										historyPoints.get(i-1).y + labelPaint.getTextSize(), labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_hold),
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										historyPoints.get(i-1).y + labelPaint.getTextSize() - 5, labelPaint);
								
								holdLabelX = historyPoints.get(i-1).barRight;
								
								
							} 
							else {
								
								canvas.drawRect(historyPoints.get(i-1).barRight
										- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										historyPoints.get(i-1).y , historyPoints.get(i-1).barRight,
										historyPoints.get(i-1).y + labelPaint.getTextSize(), labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_hold),
										 historyPoints.get(i-1).barRight, historyPoints.get(i-1).y + labelPaint.getTextSize() -5, labelPaint);
								holdLabelX = historyPoints.get(i-1).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_hold));
								
								
							}
							// holdLabelY is set once after both horizontal cases, to y - 5,
							// matching the press label placed below a level.
							holdLabelY = historyPoints.get(i-1).y - 5;
						}
					
						}
					}
				}
			} else {
				
				// Same press-then-hold labelling as the branch above, for a bar that extends past
				// the bottom line.
				if(i != 0 && !skipLabels){
					if(historyPoints.get(i-1).price == pressPrice ){
						if(Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isQuadetecProduct()){
						if(historyPoints.get(i-1).y - labelPaint.getTextSize() > 0){	
							if ( historyPoints.get(i-1).barRight 
									- labelPaint.measureText(getResources().getString(StringRes.main_price_press)) < priceAxisX) {
								canvas.drawRect(historyPoints.get(i-1).barRight,
										(historyPoints.get(i-1).y - labelPaint.getTextSize()),
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										historyPoints.get(i-1).y, labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_press),
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										historyPoints.get(i-1).y - 5, labelPaint);
								
								pressLabelX = historyPoints.get(i-1).barRight;
								pressLabelY = historyPoints.get(i-1).y - labelPaint.getTextSize()  - 5;
							} 
							else {
								canvas.drawRect(historyPoints.get(i-1).barRight
										- labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										(historyPoints.get(i-1).y - labelPaint.getTextSize()),
										historyPoints.get(i-1).barRight,historyPoints.get(i-1).y, labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_press), historyPoints.get(i-1).barRight, historyPoints.get(i-1).y - 5, labelPaint);
								
								pressLabelX = historyPoints.get(i-1).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_press));
								pressLabelY = historyPoints.get(i-1).y - labelPaint.getTextSize()  - 5;
							}
							
							
						}
						else{
						
							if ( historyPoints.get(i-1).barRight
									- labelPaint.measureText(getResources().getString(StringRes.main_price_press)) < priceAxisX) {
								canvas.drawRect(historyPoints.get(i-1).barRight, historyPoints.get(i-1).y, 
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										historyPoints.get(i-1).y + labelPaint.getTextSize(), labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_press),
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										historyPoints.get(i-1).y + labelPaint.getTextSize() - 5, labelPaint);
								
								pressLabelX = historyPoints.get(i-1).barRight;
								pressLabelY = historyPoints.get(i-1).y - 5;
								
							} 
							else {
								
								canvas.drawRect(historyPoints.get(i-1).barRight
										- labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
										historyPoints.get(i-1).y , historyPoints.get(i-1).barRight,
										historyPoints.get(i-1).y + labelPaint.getTextSize(), labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_press),
										 historyPoints.get(i-1).barRight, historyPoints.get(i-1).y + labelPaint.getTextSize() -5, labelPaint);
								
								pressLabelX = historyPoints.get(i-1).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_press));
								pressLabelY = historyPoints.get(i-1).y - 5;
							}
						
						}
						// A press label takes precedence over a hold label for the same bar
						continue;
					}
					}
				}
				if(i != 0 && !skipLabels){
					if(historyPoints.get(i-1).price == holdPrice){
						if(Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isQuadetecProduct()){
						if(historyPoints.get(i-1).y - labelPaint.getTextSize() > 0){	
							if (historyPoints.get(i-1).barRight 
									- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)) < priceAxisX) {
								canvas.drawRect(historyPoints.get(i-1).barRight,
										(historyPoints.get(i-1).y - labelPaint.getTextSize()),
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										historyPoints.get(i-1).y, labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_hold),historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										historyPoints.get(i-1).y - 5, labelPaint);	
								holdLabelX = historyPoints.get(i-1).barRight;
								holdLabelY = historyPoints.get(i-1).y - labelPaint.getTextSize() - 5;
							} 
							else {
								canvas.drawRect(historyPoints.get(i-1).barRight
										- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										(historyPoints.get(i-1).y - labelPaint.getTextSize()),
										historyPoints.get(i-1).barRight,historyPoints.get(i-1).y, labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_hold), historyPoints.get(i-1).barRight, historyPoints.get(i-1).y - 5, labelPaint);
								holdLabelX = historyPoints.get(i-1).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_hold));
								holdLabelY = historyPoints.get(i-1).y - labelPaint.getTextSize()  - 5;
							
							}
						}
						else{
							
							if (historyPoints.get(i-1).barRight
									- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)) < priceAxisX) {
								canvas.drawRect(historyPoints.get(i-1).barRight, historyPoints.get(i-1).y, 
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										historyPoints.get(i-1).y + labelPaint.getTextSize(), labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_hold),
										historyPoints.get(i-1).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										historyPoints.get(i-1).y + labelPaint.getTextSize() - 5, labelPaint);
								
								holdLabelX = historyPoints.get(i-1).barRight;
								
								
							} 
							else {
								
								canvas.drawRect(historyPoints.get(i-1).barRight
										- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
										historyPoints.get(i-1).y , historyPoints.get(i-1).barRight,
										historyPoints.get(i-1).y + labelPaint.getTextSize(), labelBackgroundPaint);
								canvas.drawText(getResources().getString(StringRes.main_price_hold),
										 historyPoints.get(i-1).barRight, historyPoints.get(i-1).y + labelPaint.getTextSize() -5, labelPaint);
								holdLabelX = historyPoints.get(i-1).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_hold));
								
								
							}
							holdLabelY = historyPoints.get(i-1).y - 5;
						}
					
						}
					}
				}
				
			}
			
			
		}
		
	}

	/**
	 * Boxes the press and hold words on trend points. Unlike the history variant, a point must
	 * match both price and volume, the label belongs to point i itself, and a hold label is tried
	 * only when the press test fails. The label positions are not reset first, so they keep
	 * earlier values when nothing matches.
	 */
	private void setVolumeText(Canvas canvas) {
		int cnt = trendPoints.size();
		
		if(cnt == 0)
			return;
		
		// The gradient runs from (0, height) to (0, width) with the same colour at both ends, so
		// the fill is uniform whatever those coordinates are.
		labelBackgroundPaint.setShader((Shader) new LinearGradient(0, getHeight(), 0, getWidth(),
				Color.rgb(0, 161, 233), Color.rgb(0, 161, 233), Shader.TileMode.CLAMP));
		for (int i = 0; i < cnt; i++) {
			if(!skipLabels){
			// Matching the volume as well means only the level recorded by drawTrendAxis is
			// labelled. Another point at the same price with a different volume is not.
			if(trendPoints.get(i).price == pressPrice && trendPoints.get(i).volume == pressVolume ){
				
				if(Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isQuadetecProduct()){
				// Same placement rule as the history labels: above the level when the text height
				// fits below the top edge, otherwise below it.
				if(trendPoints.get(i).y - labelPaint.getTextSize() > 0){	
					if ( trendPoints.get(i).barRight 
							- labelPaint.measureText(getResources().getString(StringRes.main_price_press)) < priceAxisX) {
						canvas.drawRect(trendPoints.get(i).barRight,
								(trendPoints.get(i).y - labelPaint.getTextSize()),
								trendPoints.get(i).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
								trendPoints.get(i).y, labelBackgroundPaint);
						canvas.drawText(getResources().getString(StringRes.main_price_press),
								trendPoints.get(i).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
								trendPoints.get(i).y - 5, labelPaint);
						
						pressLabelX = trendPoints.get(i).barRight;
						pressLabelY = trendPoints.get(i).y - labelPaint.getTextSize()  - 5;
					} 
					else {
						canvas.drawRect(trendPoints.get(i).barRight
								- labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
								(trendPoints.get(i).y - labelPaint.getTextSize()),
								trendPoints.get(i).barRight,trendPoints.get(i).y, labelBackgroundPaint);
						canvas.drawText(getResources().getString(StringRes.main_price_press), trendPoints.get(i).barRight, trendPoints.get(i).y - 5, labelPaint);
						
						pressLabelX = trendPoints.get(i).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_press));
						pressLabelY = trendPoints.get(i).y - labelPaint.getTextSize()  - 5;
					}
					
					
				}
				else{
				
					if ( trendPoints.get(i).barRight
							- labelPaint.measureText(getResources().getString(StringRes.main_price_press)) < priceAxisX) {
						canvas.drawRect(trendPoints.get(i).barRight, trendPoints.get(i).y, 
								trendPoints.get(i).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
								trendPoints.get(i).y + labelPaint.getTextSize(), labelBackgroundPaint);
						canvas.drawText(getResources().getString(StringRes.main_price_press),
								trendPoints.get(i).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
								trendPoints.get(i).y + labelPaint.getTextSize() - 5, labelPaint);
						
						pressLabelX = trendPoints.get(i).barRight;
						pressLabelY = trendPoints.get(i).y - 5;
						
					} 
					else {
						
						canvas.drawRect(trendPoints.get(i).barRight
								- labelPaint.measureText(getResources().getString(StringRes.main_price_press)),
								trendPoints.get(i).y , trendPoints.get(i).barRight,
								trendPoints.get(i).y + labelPaint.getTextSize(), labelBackgroundPaint);
						canvas.drawText(getResources().getString(StringRes.main_price_press),
								 trendPoints.get(i).barRight, trendPoints.get(i).y + labelPaint.getTextSize() -5, labelPaint);
						
						pressLabelX = trendPoints.get(i).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_press));
						pressLabelY = trendPoints.get(i).y - 5;
					}
				
				}
				}
			}
			else if(trendPoints.get(i).price == holdPrice  && trendPoints.get(i).volume == holdVolume){
				if(Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isQuadetecProduct()){
				if(trendPoints.get(i).y - labelPaint.getTextSize() > 0){	
					if (trendPoints.get(i).barRight 
							- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)) < priceAxisX) {
						canvas.drawRect(trendPoints.get(i).barRight,
								(trendPoints.get(i).y - labelPaint.getTextSize()),
								trendPoints.get(i).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
								trendPoints.get(i).y, labelBackgroundPaint);
						canvas.drawText(getResources().getString(StringRes.main_price_hold),trendPoints.get(i).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
								trendPoints.get(i).y - 5, labelPaint);	
						holdLabelX = trendPoints.get(i).barRight;
						holdLabelY = trendPoints.get(i).y - labelPaint.getTextSize() - 5;
					} 
					else {
						canvas.drawRect(trendPoints.get(i).barRight
								- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
								(trendPoints.get(i).y - labelPaint.getTextSize()),
								trendPoints.get(i).barRight,trendPoints.get(i).y, labelBackgroundPaint);
						canvas.drawText(getResources().getString(StringRes.main_price_hold), trendPoints.get(i).barRight, trendPoints.get(i).y - 5, labelPaint);
						holdLabelX = trendPoints.get(i).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_hold));
						holdLabelY = trendPoints.get(i).y - labelPaint.getTextSize()  - 5;
					
					}
				}
				else{
					
					if (trendPoints.get(i).barRight
							- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)) < priceAxisX) {
						canvas.drawRect(trendPoints.get(i).barRight, trendPoints.get(i).y, 
								trendPoints.get(i).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
								trendPoints.get(i).y + labelPaint.getTextSize(), labelBackgroundPaint);
						canvas.drawText(getResources().getString(StringRes.main_price_hold),
								trendPoints.get(i).barRight + labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
								trendPoints.get(i).y + labelPaint.getTextSize() - 5, labelPaint);
						
						holdLabelX = trendPoints.get(i).barRight;
						
						
					} 
					else {
						
						canvas.drawRect(trendPoints.get(i).barRight
								- labelPaint.measureText(getResources().getString(StringRes.main_price_hold)),
								trendPoints.get(i).y , trendPoints.get(i).barRight,
								trendPoints.get(i).y + labelPaint.getTextSize(), labelBackgroundPaint);
						canvas.drawText(getResources().getString(StringRes.main_price_hold),
								 trendPoints.get(i).barRight, trendPoints.get(i).y + labelPaint.getTextSize() -5, labelPaint);
						holdLabelX = trendPoints.get(i).barRight - labelPaint.measureText(getResources().getString(StringRes.main_price_hold));
						
						
					}
					// Set once after both horizontal cases, y - 5, as for the press label placed
					// below a level.
					holdLabelY = trendPoints.get(i).y - 5;
				}
				}
			}
			
			}
		}
	}
		

	
	/**
	 * Labels the price axis for the history view. It recomputes press and hold from the quote,
	 * records the y of the equal, low, high, first and last levels, and draws those labels with a
	 * tick, marker symbol and dashed grid line. It then fills in middle levels wherever a label
	 * would not overlap one already placed. Nothing is drawn when there are no points or no quote.
	 */
	private void drawHistoryAxis(Canvas canvas) {
		// The markers are reset before the early returns, so the overlap checks never see
		// positions from an earlier frame.
		historyEqualY = 0;
		historyLowY = 0;
		historyHighY = 0;
		historyFirstY = 0;
		historyLastY = 0;
		int cnt = historyPoints.size();
		
		if(cnt == 0 )
			return;
		
		// The quote is reloaded on each draw, so the labels follow the current default portfolio
		// item.
		this.symbol = PortfolioManager.getDefaultItem();
		this.entry = PortfolioManager.cacheBySymbol.get(symbol);
		this.quote = this.entry != null ? this.entry.realtime : null;
		if (this.entry != null && this.quote != null) {
			// Truncates to two decimals, with a 0.01 nudge against binary rounding error. Example:
			// 12.349999 * 100 = 1234.9999, + 0.01 = 1235.0099, floor 1235, giving 12.35. Point
			// prices are then compared with these values by exact float equality.
			float highPrice = (float) (Math.floor(this.quote.getHighPrice() * 100.0F + 0.01D) / 100.0);
			float lowPrice = (float) (Math.floor(this.quote.getLowPrice() * 100.0F + 0.01D) / 100.0);
			float fiftytHighPrice = (float) (Math.floor(this.quote.getMaxIndex() * 100.0F + 0.01D) / 100.0);
			float fiftyLowPrice = (float) (Math.floor(this.quote.getMinIndex() * 100.0F + 0.01D) / 100.0);
			
			// Press and hold are recomputed from zero on each draw. With a tick count of 0 they
			// stay 0.
			this.holdPrice = 0;
			this.holdVolume = 0;
			pressPrice = 0;
			pressVolume = 0;
			for (int i = 0; i < cnt; i++) {
				Point2 point = historyPoints.get(i);
				// Hold is the price with the largest volume among levels below today's low, and
				// the strict < keeps the first level on ties. Example: volumes 200 at 9.80 and 350
				// at 9.70, both below a low of 9.90, give holdPrice 9.70 and holdVolume 350.
				if(this.quote.getTickCount() != 0)
				if (point.price < (float) Math.floor(this.quote.getLowPrice() * 100.0F + 0.01D) / 100.0F)
				{
					hasHoldPrice = false;
					this.holdPrice = this.holdVolume < point.volume ? point.price : this.holdPrice;
					this.holdVolume = this.holdVolume < point.volume ? point.volume : this.holdVolume;
				}
				// Press is the largest-volume level above today's low. A level exactly at the low
				// is neither press nor hold.
				if(this.quote.getTickCount() != 0)
				if (point.price > (float) Math.floor(this.quote.getLowPrice() * 100.0F + 0.01D) / 100.0F)
				{
					hasPressPrice = false;
					pressPrice = pressVolume < point.volume ? point.price : pressPrice;
					pressVolume = pressVolume < point.volume ? point.volume : pressVolume;
				}
			}
			
			for (int i = 0; i < cnt; i++) {
				Point2 point = historyPoints.get(i);
				// Levels above the last price use upColor, levels below use downColor, and a level
				// equal to it uses neutralColorAlt.
				this.priceTextPaint.setColor(point.price > this.quote.getLastPrice() ? ColorPalette.upColor 
						: point.price < this.quote.getLastPrice() ? ColorPalette.downColor : ColorPalette.neutralColorAlt);
				this.priceTextPaint.setTextSize(getResources().getDimension(
						DimenRes.text_paint_Trader_dis));
				// When the day's high equals the low, one level takes the equal marker; otherwise
				// low and high are exclusive. The first and last entries of the list are recorded
				// whatever their price.
				if (highPrice == point.price && lowPrice == point.price)
					historyEqualY = point.y;
				else if (lowPrice == point.price)
					historyLowY = point.y;
				else if (highPrice == point.price)
					historyHighY = point.y;
				if(i == 0)
					historyFirstY = point.y;
				if(i == cnt-1)
					historyLastY = point.y;
					
				
			}
			// Low and equal labels are always drawn. The high label is drawn only if it clears the
			// equal and low labels, and the first and last labels only if they clear equal, low
			// and high. A level that collides is left unlabelled.
			for (int i = 0; i < cnt; i++) {
				Point2 point = historyPoints.get(i);
				this.priceTextPaint.setColor(point.price > this.quote.getLastPrice() ? ColorPalette.upColor 
						: point.price < this.quote.getLastPrice() ? ColorPalette.downColor : ColorPalette.neutralColorAlt);
				if (highPrice == point.price && lowPrice == point.price) {
					// The price text ends half a symbol size left of the axis, leaving room for
					// the marker symbol right-aligned at priceAxisX - 1. The baseline sits half a
					// text size below y.
					canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
					
					
					// A tick 2 pixels wide and 4 pixels tall, just left of the axis and centred on
					// the level.
					canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
					
					canvas.drawText("=", priceAxisX - 1, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.symbolPaint);
					ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
					historyEqualY = point.y;} 
				else if (lowPrice == point.price) {
					canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
					
					
					canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
					
					canvas.drawText("#", priceAxisX - 1, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.symbolPaint);
					ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
					historyLowY = point.y;} 
				else if (highPrice == point.price) {
					// testc 2 leaves out the high marker itself, which the previous loop already
					// recorded at this same y.
					if(!isSlotFree(point.y, 2)){
						canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
						
						
						canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
						canvas.drawText("*", priceAxisX - 1, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.symbolPaint);
						ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
						historyHighY = point.y;
					
					}
				}
				if(i == 0 ){
					// testc 3 tests equal, low and high but not first or last, so a first level
					// that is also the high is not labelled twice.
					if(!isSlotFree(point.y, 3)){
						canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
					
						
						canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
						ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
					}
				}
				if(i == cnt-1){
					if(!isSlotFree(point.y, 3)){
						canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
						
						
						canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
						ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
					}
				}
				
			}
			// Fill in the remaining labels starting from the end farther from the marked price
			if((historyEqualY != 0) ?(Math.abs(historyEqualY - historyFirstY) > Math.abs(historyEqualY - historyLastY)) : (Math.abs(historyLowY - historyFirstY) > Math.abs(historyLowY - historyLastY))){
					// lastY holds the y of the last middle label drawn; 0 means none has been
					// drawn yet.
					float lastY = 0;
					// Forward walk over indices 1 to cnt - 2, since the first and last levels were
					// handled above.
					for(int i = 1;i < cnt-1;i++){
						Point2 point = this.historyPoints.get(i);
						this.priceTextPaint.setColor(point.price > this.quote.getLastPrice() ? ColorPalette.upColor  : (point.price < this.quote.getLastPrice() ? ColorPalette.downColor  : ColorPalette.neutralColorAlt));
						if (i == 1){
							
							// The starting level, and any level before the first one drawn, is
							// tested only against the markers. testc 6 also covers first and last.
							if(!isSlotFree(point.y, 6)){
									canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
									
									
									canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
									ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
									lastY = point.y;
								}
						}
						else if (lastY == 0){
							
							if(!isSlotFree(point.y, 6)){
									canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
									
									
									canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
									ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
									lastY = point.y;
								}
						}
						else {
						
							// Once a label is placed, the next one must clear it as well as the
							// markers. Example: text size 20, previous label at 100: a level at
							// 118 is skipped, and one at 121 is drawn if it clears the markers,
							// then becomes lastY.
							if(!isYFree(point.y, lastY)){
									canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
									
									
									canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
									ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
									lastY = point.y;
								}
						}
					}
				
			}
			else{
					// Backward walk from cnt - 2 down to 1, mirroring the forward walk.
					int startPt = cnt-2;
					float lastY = 0;
					for(int i = cnt-2;i > 0;i--){
						Point2 point = this.historyPoints.get(i);
						this.priceTextPaint.setColor(point.price > this.quote.getLastPrice() ? ColorPalette.upColor  : (point.price < this.quote.getLastPrice() ? ColorPalette.downColor  : ColorPalette.neutralColorAlt));
						if (i == startPt){
							
							if(!isSlotFree(point.y, 6)){
									canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
									
									
									canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
									ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
									lastY = point.y;
								}
						}
						else if (lastY == 0){
							
							if(!isSlotFree(point.y, 6)){
									canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
									
									
									canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
									ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
									lastY = point.y;
								}
						}
						else {
						
							if(!isYFree(point.y, lastY)){
									canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
									
									
									canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
									ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
									lastY = point.y;
								}
						}
					}
				
			}
			
			
			
			
		}
	}

	// Returns true when a label at y1 overlaps one of the marked labels or the label at y2
	private boolean isYFree(float y1,float y2)
	  {
	    // True when y1 overlaps any history marker or, if y2 is non-zero, the label at y2. Labels
	    // are treated as bands one text size tall centred on their y. The two tests ask whether
	    // y1's top or bottom edge falls inside y2's band, which amounts to |y1 - y2| <= text size.
	    boolean bfreeY = false;
	    if ((isSlotFree(y1, 6)) || ((y2 != 0.0F) && 	  
	        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= y2 + this.priceTextPaint.getTextSize() / 2.0F) && (y1 - this.priceTextPaint.getTextSize() / 2.0F >= y2 - this.priceTextPaint.getTextSize() / 2.0F)) ||
	        ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= y2 - this.priceTextPaint.getTextSize() / 2.0F) && (y1 + this.priceTextPaint.getTextSize() / 2.0F <= y2 + this.priceTextPaint.getTextSize() / 2.0F)))))
	    {
	      bfreeY = true;
	    }
	    else {
	      bfreeY = false;
	    }
	    return bfreeY;
	  }

	  // Returns true when a label at y1 overlaps a marked label; testc 6 checks all of them,
	  // otherwise the label with index testc (0 equal, 1 low, 2 high) is skipped
	  private boolean isSlotFree(float y1, int testc)
	  {
	    // Each marker is ignored while it is 0. Example with text size 20: y1 = 100 overlaps a
	    // marker at 120, because its bottom edge 110 lies in 110..130, but not a marker at 121.
	    int tag = 0;
	    // testc 6 tests all five history markers: equal, low, high, first and last.
	    if(testc == 6){
	    if (((historyEqualY != 0.0F )&&(((y1 - this.priceTextPaint.getTextSize() / 2.0F <= historyEqualY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= historyEqualY - this.priceTextPaint.getTextSize() / 2.0F))) ||
	        ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= historyEqualY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= historyEqualY + this.priceTextPaint.getTextSize() / 2.0F)))))||
	    ((historyLowY != 0.0F )&&	
	    (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= historyLowY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= historyLowY - this.priceTextPaint.getTextSize() / 2.0F))) ||
	      ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= historyLowY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= historyLowY + this.priceTextPaint.getTextSize() / 2.0F)))))||
	    ((historyHighY != 0.0F )&&	
	    (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= historyHighY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= historyHighY - this.priceTextPaint.getTextSize() / 2.0F))) ||
	      ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= historyHighY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= historyHighY + this.priceTextPaint.getTextSize() / 2.0F)))))||
	    ((historyFirstY != 0.0F )&&	
	    (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= historyFirstY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= historyFirstY - this.priceTextPaint.getTextSize() / 2.0F))) ||
	      ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= historyFirstY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= historyFirstY + this.priceTextPaint.getTextSize() / 2.0F)))))||
	    ((historyLastY != 0.0F )&&	
	    (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= historyLastY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= historyLastY - this.priceTextPaint.getTextSize() / 2.0F))) ||
	      ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= historyLastY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= historyLastY + this.priceTextPaint.getTextSize() / 2.0F))))))
	    {
	      tag = 1;
	    }
	    else
	      tag = 0;
	    }
	    else{
	      // Any other testc checks only equal, low and high, skipping the one whose index equals
	      // testc; 3 skips none of them. First and last are never checked on this path.
	      if (((historyEqualY != 0.0F && testc != 0 )&&(((y1 - this.priceTextPaint.getTextSize() / 2.0F <= historyEqualY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= historyEqualY - this.priceTextPaint.getTextSize() / 2.0F))) ||
	          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= historyEqualY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= historyEqualY + this.priceTextPaint.getTextSize() / 2.0F)))))||
	      ((historyLowY != 0.0F && testc != 1)&&	
	      (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= historyLowY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= historyLowY - this.priceTextPaint.getTextSize() / 2.0F))) ||
	        ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= historyLowY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= historyLowY + this.priceTextPaint.getTextSize() / 2.0F)))))||
	      ((historyHighY != 0.0F && testc != 2)&&	
	      (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= historyHighY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= historyHighY - this.priceTextPaint.getTextSize() / 2.0F))) ||
	        ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= historyHighY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= historyHighY + this.priceTextPaint.getTextSize() / 2.0F))))))
	      {
	        tag = 1;
	      }
	      else
	        tag = 0;
	    
	      }
	    if (tag == 0)
	      return false;
	    return true;
	  }

  

  /**
   * Labels the price axis for the merged view over the y-ordered buckets, following
   * drawHistoryAxis with three additions. Press and hold are judged by each bucket's history
   * (down) volume. The prev and now levels from the quote get labels too. The text size switches
   * to a separate dimension when the current activity has a navigation bar.
   */
  private void drawBucketAxis(Canvas canvas)
  {

    bucketEqualY = 0.0F;
    bucketLowY = 0.0F;
    bucketHighY = 0.0F;
    bucketPrevY = 0.0F;
    bucketNowY = 0.0F;
    bucketFirstY = 0.0F;
    bucketLastY = 0.0F;

    int cnt = this.buckets.size();
    
    if(cnt == 0 )
		return;
    
    this.symbol = PortfolioManager.getDefaultItem();
    this.entry = PortfolioManager.cacheBySymbol.get(this.symbol);
    this.quote = this.entry != null ? this.entry.realtime : null;
    if (this.entry != null && this.quote != null) {
      float highPrice = (float)(Math.floor(100.0F * this.quote.getHighPrice() + 0.01D) / 100.0);
      float lowPrice = (float)(Math.floor(100.0F * this.quote.getLowPrice() + 0.01D) / 100.0);
      // prev and now are the quote's max and min index, truncated to cents the same way as the
      // high and low.
      float prev = (float)(Math.floor(100.0F * this.quote.getMaxIndex() + 0.01D) / 100.0);
      float now = (float)(Math.floor(100.0F * this.quote.getMinIndex() + 0.01D) / 100.0);

      // Snapshot of the keys in ascending y, so index 0 is the topmost bucket and arrKey[i] maps
      // back to its bucket.
      Object[] arrKey = this.buckets.keySet().toArray();
      

      this.holdPrice = 0;
      this.holdVolume = 0;
      pressPrice = 0;
      pressVolume = 0;
      for (int i = 0; i < cnt; i++) {
        Bucket bucket = this.buckets.get(arrKey[i]);
        // Hold and press use downVolume, which setData fills from the history series. Buckets that
        // exist only in the new series have downVolume 0 and never win.
        if(this.quote.getTickCount() != 0)
        if (bucket.price < (float)Math.floor(100.0F * this.quote.getLowPrice() + 0.01D) / 100.0F) {
          
          hasHoldPrice = false;
          this.holdPrice = 
            (this.holdVolume < bucket.downVolume ? 
            bucket.price : this.holdPrice);
          this.holdVolume = 
            (this.holdVolume < bucket.downVolume ? bucket.downVolume : this.holdVolume);
        }
        if(this.quote.getTickCount() != 0)
        if (bucket.price > (float)Math.floor(100.0F * this.quote.getLowPrice() + 0.01D) / 100.0F) {
          
          hasPressPrice = false;
          pressPrice = 
            (pressVolume < bucket.downVolume ? 
            bucket.price : pressPrice);
          pressVolume = 
            (pressVolume < bucket.downVolume ? bucket.downVolume : pressVolume);
        }
      }

      
      for (int i = 0; i < cnt; i++) {
        Bucket bucket = this.buckets.get(arrKey[i]);
        this.priceTextPaint.setColor(bucket.price > this.quote.getLastPrice() ? ColorPalette.upColor 
            : bucket.price < this.quote.getLastPrice() ? ColorPalette.downColor : ColorPalette.neutralColorAlt);
        this.priceTextPaint.setTextSize(getResources().getDimension(
					DimenRes.text_paint_Trader_dis));

        

        if ((highPrice == bucket.price) && (lowPrice == bucket.price)) {
          bucketEqualY = bucket.y;
        } else if (lowPrice == bucket.price){
          bucketLowY = bucket.y;
        } else if (highPrice == bucket.price){
          bucketHighY = bucket.y;
        }
        if(i == 0)
			bucketFirstY = bucket.y;
		if(i == cnt-1)
			bucketLastY = bucket.y;
		// When prev equals now, both markers take each bucket's y in turn and end as the last
		// bucket's y. Otherwise each is set at the bucket with exactly that price.
		if(prev == now)
			bucketPrevY=bucketNowY = bucket.y;
		else if (prev == bucket.price)
          bucketPrevY = bucket.y;
        else if (now == bucket.price)
          bucketNowY = bucket.y;
       
      }

      
      for (int i = 0; i < cnt; i++) {
        Bucket bucket = this.buckets.get(arrKey[i]);
        this.priceTextPaint.setColor(bucket.price > this.quote.getLastPrice() ? ColorPalette.upColor 
            : bucket.price < this.quote.getLastPrice() ? ColorPalette.downColor : ColorPalette.neutralColorAlt);
        this.priceTextPaint.setTextSize(getResources().getDimension(
				DimenRes.text_paint_Trader_dis));
        	
        // The text size is set per bucket before any overlap test, so every test in this pass uses
        // the navigation-bar size when that applies.
        if(SystemUtils.hasNavigationBar(Quadetec.currentActivity()))
        {
        this.priceTextPaint.setTextSize(getResources().getDimension(
				DimenRes.text_paint_Trader_dis_hasVirtualMenu));
        }
 

        if ((highPrice == bucket.price) && (lowPrice == bucket.price)) {
          canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
          
          
          canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
          
          canvas.drawText("=", priceAxisX - 1, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.symbolPaint);
			ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
          bucketEqualY = bucket.y;}
        else if (lowPrice == bucket.price) {
          canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
          
          
          canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
          
          canvas.drawText("#", priceAxisX - 1, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.symbolPaint);
		ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
          bucketLowY = bucket.y;}
        else if (highPrice == bucket.price) {
          // testc 2 tests only equal and low. First, last, prev and now are checked only by testc
          // 5 and 6.
          if(!isBucketSlotFree(bucket.y, 2)){
        	  canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
              
              
              canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
              canvas.drawText("*", priceAxisX - 1, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.symbolPaint);
    		ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
              bucketHighY = bucket.y;
          }
        }
		if(i == 0 ){
			if(!isBucketSlotFree(bucket.y, 3)){
				canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
				
				
				canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
				ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
			}
		}
		if(i == cnt-1){
			if(!isBucketSlotFree(bucket.y, 3)){
				canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
				
				
				canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
				ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
			}
		}
		// prev and now labels are drawn when they clear equal, low, high, first and last (testc
		// 5). They are not tested against each other.
		if((prev == bucket.price && !isBucketSlotFree(bucket.y, 5)) || ((now == bucket.price && !isBucketSlotFree(bucket.y, 5)))){
			canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
			
			
			canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
			ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
        }
        
      }
      // Fill in the remaining labels starting from the end farther from the marked price
      if((bucketEqualY != 0) ?(Math.abs(bucketEqualY - bucketFirstY) > Math.abs(bucketEqualY - bucketLastY)) : (Math.abs(bucketLowY - bucketFirstY) > Math.abs(bucketLowY - bucketLastY))){
				float lastY = 0;
				for(int i = 1;i < cnt-1;i++){
					Bucket bucket = this.buckets.get(arrKey[i]);
					this.priceTextPaint.setColor(bucket.price > this.quote.getLastPrice() ? ColorPalette.upColor  : (bucket.price < this.quote.getLastPrice() ? ColorPalette.downColor  : ColorPalette.neutralColorAlt));
					this.priceTextPaint.setTextSize(getResources().getDimension(
							DimenRes.text_paint_Trader_dis));
						
					if(SystemUtils.hasNavigationBar(Quadetec.currentActivity()))
					{
					this.priceTextPaint.setTextSize(getResources().getDimension(
							DimenRes.text_paint_Trader_dis_hasVirtualMenu));
					}
					if (i == 1){
						
						if(!isBucketSlotFree(bucket.y, 6)){
							canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
							
							
							canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
							ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
							lastY = bucket.y;
						}
					}
					else if (lastY == 0){
						
						if(!isBucketSlotFree(bucket.y, 6)){
							canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
							
							
							canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
							ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
							lastY = bucket.y;
						}
					}
					else {
					
					    if(!isBucketYFree(bucket.y, lastY)){
							canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
							
							
							canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
							ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
							lastY = bucket.y;
						}
					}
				}
		}
      else{
			int startPt = cnt-2;
			float lastY = 0;
			for(int i = cnt-2;i > 0;i--){
				Bucket bucket = this.buckets.get(arrKey[i]);
				this.priceTextPaint.setColor(bucket.price > this.quote.getLastPrice() ? ColorPalette.upColor  : (bucket.price < this.quote.getLastPrice() ? ColorPalette.downColor  : ColorPalette.neutralColorAlt));
				this.priceTextPaint.setTextSize(getResources().getDimension(
						DimenRes.text_paint_Trader_dis));
						
					if(SystemUtils.hasNavigationBar(Quadetec.currentActivity()))
					{
					this.priceTextPaint.setTextSize(getResources().getDimension(
							DimenRes.text_paint_Trader_dis_hasVirtualMenu));
					}
				if (i == startPt){
					
					if(!isBucketSlotFree(bucket.y, 6)){
							canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
							
							
							canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
							ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
							lastY = bucket.y;
						}
				}
				else if (lastY == 0){
					
					if(!isBucketSlotFree(bucket.y, 6)){
							canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
							
							
							canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
							ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
							lastY = bucket.y;
						}
				}
				else {
				
				    if(!isBucketYFree(bucket.y, lastY)){
						canvas.drawText(PriceFormatter.formatPrice(this.symbol, bucket.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, bucket.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
						
						
						canvas.drawRect(priceAxisX - 2, bucket.y - 2, priceAxisX, bucket.y + 2, this.tickPaint);
						ChartView.drawDashedLine(priceAxisX, bucket.y, chartWidth, bucket.y, 1.0F, canvas, this.gridPaint);
						lastY = bucket.y;
					}
				}
			}
		}
          
    }
  }

  // Returns true when a label at y1 overlaps one of the marked bucket labels or the label at y2
  private boolean isBucketYFree(float y1,float y2)
  {
    // Same band test as isYFree, against the seven bucket markers through isBucketSlotFree.
    boolean isFree = false;
    if ((isBucketSlotFree(y1, 6)) || ((y2 != 0.0F) && 	  
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= y2 + this.priceTextPaint.getTextSize() / 2.0F) && (y1 - this.priceTextPaint.getTextSize() / 2.0F >= y2 - this.priceTextPaint.getTextSize() / 2.0F)) ||
        ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= y2 - this.priceTextPaint.getTextSize() / 2.0F) && (y1 + this.priceTextPaint.getTextSize() / 2.0F <= y2 + this.priceTextPaint.getTextSize() / 2.0F)))))
    {
      isFree = true;
    }
    else {
      isFree = false;
    }
    return isFree;
  }

  // Returns true when a label at y1 overlaps a marked bucket label; testc 6 checks all of them,
  // 5 also checks the first and last labels, 0 to 2 skip the equal, low or high label
  private boolean isBucketSlotFree(float y1, int testc) {
    // testc 6 covers all seven bucket markers: equal, low, high, first, last, prev and now.
    int tag = 0;
    if(testc == 6){
        if (((bucketEqualY != 0.0F )&&(((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketEqualY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketEqualY - this.priceTextPaint.getTextSize() / 2.0F))) ||
            ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketEqualY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketEqualY + this.priceTextPaint.getTextSize() / 2.0F)))))||
        ((bucketLowY != 0.0F )&&	
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketLowY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketLowY - this.priceTextPaint.getTextSize() / 2.0F))) ||
          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketLowY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketLowY + this.priceTextPaint.getTextSize() / 2.0F)))))||
        ((bucketHighY != 0.0F )&&	
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketHighY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketHighY - this.priceTextPaint.getTextSize() / 2.0F))) ||
          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketHighY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketHighY + this.priceTextPaint.getTextSize() / 2.0F)))))||
        ((bucketFirstY != 0.0F )&&	
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketFirstY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketFirstY - this.priceTextPaint.getTextSize() / 2.0F))) ||
          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketFirstY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketFirstY + this.priceTextPaint.getTextSize() / 2.0F)))))||
        ((bucketLastY != 0.0F )&&	
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketLastY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketLastY - this.priceTextPaint.getTextSize() / 2.0F))) ||
          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketLastY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketLastY + this.priceTextPaint.getTextSize() / 2.0F)))))||
        ((bucketPrevY != 0.0F )&&	
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketPrevY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketPrevY - this.priceTextPaint.getTextSize() / 2.0F))) ||
          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketPrevY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketPrevY + this.priceTextPaint.getTextSize() / 2.0F)))))||
        ((bucketNowY != 0.0F )&&	
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketNowY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketNowY - this.priceTextPaint.getTextSize() / 2.0F))) ||
          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketNowY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketNowY + this.priceTextPaint.getTextSize() / 2.0F)))))) {
      
    	tag = 1;
    }
    else {
      tag = 0;
  }}
  else{
    // Other values check equal, low and high, skipping the one at index testc, and add first and
    // last only for testc 5. prev and now are left out. Example: testc 3 checks equal, low and
    // high.
    if (((bucketEqualY != 0.0F && testc != 0 )&&(((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketEqualY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketEqualY - this.priceTextPaint.getTextSize() / 2.0F))) ||
        ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketEqualY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketEqualY + this.priceTextPaint.getTextSize() / 2.0F)))))||
    ((bucketLowY != 0.0F && testc != 1)&&	
    (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketLowY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketLowY - this.priceTextPaint.getTextSize() / 2.0F))) ||
      ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketLowY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketLowY + this.priceTextPaint.getTextSize() / 2.0F)))))||
    ((bucketHighY != 0.0F && testc != 2)&&	
    (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketHighY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketHighY - this.priceTextPaint.getTextSize() / 2.0F))) ||
      ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketHighY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketHighY + this.priceTextPaint.getTextSize() / 2.0F)))))||
    ((bucketFirstY != 0.0F && testc == 5)&&	
    (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketFirstY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketFirstY - this.priceTextPaint.getTextSize() / 2.0F))) ||
      ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketFirstY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketFirstY + this.priceTextPaint.getTextSize() / 2.0F)))))||
    ((bucketLastY != 0.0F && testc == 5)&&	
    (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= bucketLastY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= bucketLastY - this.priceTextPaint.getTextSize() / 2.0F))) ||
      ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= bucketLastY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= bucketLastY + this.priceTextPaint.getTextSize() / 2.0F)))))){
      tag = 1;
    }
    else
      tag = 0;

    }
  if (tag == 0)
    return false;
  return true;
  }



  /**
   * Labels the price axis for the trend-only view from trendPoints, in the same three stages as
   * drawHistoryAxis. Overlap is tested through isHistoryYFreeSlot and isHistoryYFree, which read
   * the trend markers. priceTextPaint's text size is not set here, so it keeps the size left by
   * the last pass or by initPaints.
   */
  private void drawTrendAxis(Canvas canvas)
  {
    trendEqualY = 0.0F;
    trendLowY = 0.0F;
    trendHighY = 0.0F;
    trendFirstY = 0.0F;
    trendLastY = 0.0F;
    int cnt = this.trendPoints.size();
    
    if(cnt == 0 )
		return;
    
    this.symbol = PortfolioManager.getDefaultItem();
    this.entry = PortfolioManager.cacheBySymbol.get(this.symbol);
    this.quote = this.entry != null ? this.entry.realtime : null;
    if ((this.entry != null) && (this.quote != null)) {
      float highPrice = (float)(Math.floor(100.0F * this.quote.getHighPrice() + 0.01D) / 100.0);
      float lowPrice = (float)(Math.floor(100.0F * this.quote.getLowPrice() + 0.01D) / 100.0);
      float prev = (float)(Math.floor(100.0F * this.quote.getMaxIndex() + 0.01D) / 100.0);
      float now = (float)(Math.floor(100.0F * this.quote.getMinIndex() + 0.01D) / 100.0);

      

      this.holdPrice = 0;
      this.holdVolume = 0;
      pressPrice = 0;
      pressVolume = 0;
      for (int i = 0; i < cnt; i++) {
        Point2 point = this.trendPoints.get(i);
        // Same press and hold rule as the history axis, using each point's own volume.
        if(this.quote.getTickCount() != 0)
        if (point.price < (float)Math.floor(100.0F * this.quote.getLowPrice() + 0.01D) / 100.0F) {
          hasHoldPrice = true;
          this.holdPrice = 
            (this.holdVolume < point.volume ? 
            point.price : this.holdPrice);
          this.holdVolume = 
            (this.holdVolume < point.volume ? point.volume : this.holdVolume);
        }
        if(this.quote.getTickCount() != 0)
        if (point.price > (float)Math.floor(100.0F * this.quote.getLowPrice() + 0.01D) / 100.0F)
        {
          hasPressPrice=true;
          pressPrice = 
            (pressVolume < point.volume ? 
            point.price : pressPrice);
          pressVolume = 
            (pressVolume < point.volume ? point.volume : pressVolume);
        }
      }

      // firstPrice is set at index 0. lastPrice stays 0 until the final index.
      float firstPrice = 0.0F;
      float lastPrice = 0.0F;
      
      for (int i = 0; i < cnt; i++) {
        Point2 point = this.trendPoints.get(i);
        this.priceTextPaint.setColor(point.price > this.quote.getLastPrice() ? ColorPalette.upColor 
            : point.price < this.quote.getLastPrice() ? ColorPalette.downColor : ColorPalette.neutralColorAlt);
        
        if(i == 0)
          firstPrice = point.price;
        if(i == cnt-1)
          lastPrice = point.price;
        
        

        if ((highPrice == point.price) && (lowPrice == point.price)) {
          trendEqualY = point.y;
        } else if (lowPrice == point.price){
          trendLowY = point.y;
        } else if (highPrice == point.price){
          trendHighY = point.y;
        }
        // When prev equals now, first and last both follow every point and end as the last point's
        // y. Otherwise trendFirstY goes to any point priced like the first, and trendLastY is set
        // on the final iteration when that price differs from the first.
        if(prev == now)
			trendFirstY=trendLastY = point.y;
		else if( point.price == firstPrice )
          trendFirstY = point.y;
        else if( point.price == lastPrice )
          trendLastY = point.y;

        
      }
      for (int i = 0; i < cnt; i++) {
        Point2 point = this.trendPoints.get(i);
        this.priceTextPaint.setColor(point.price > this.quote.getLastPrice() ? ColorPalette.upColor 
            : point.price < this.quote.getLastPrice() ? ColorPalette.downColor : ColorPalette.neutralColorAlt);
        

       

        if ((highPrice == point.price) && (lowPrice == point.price)) {
          canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
          
          
          canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
          
          canvas.drawText("=", priceAxisX - 1, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.symbolPaint);
			ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
          trendEqualY = point.y; }
        else if (lowPrice == point.price) {
          canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
          
          
          canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
          
          canvas.drawText("#", priceAxisX - 1, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.symbolPaint);
			ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
          trendLowY = point.y;}
        else if (highPrice == point.price) {
          // testc 2 checks equal and low. The first and last labels below use testc 3, which
          // checks equal, low and high.
          if(!isHistoryYFreeSlot(point.y, 2)){
        	  canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
              
              
              canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
              canvas.drawText("*", priceAxisX - 1, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.symbolPaint);
    		ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
              trendHighY = point.y;
          }
        }
		if(i == 0 ){
			if(!isHistoryYFreeSlot(point.y, 3)){
				canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
				
				
				canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
				ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
			}
		}
		if(i == cnt-1){
			if(!isHistoryYFreeSlot(point.y, 3)){
				canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
				
				
				canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
				ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
			}
		}
		
        
      }
      // Fill in the remaining labels starting from the end farther from the marked price
      if((trendEqualY != 0) ?(Math.abs(trendEqualY - trendFirstY) > Math.abs(trendEqualY - trendLastY)) : (Math.abs(trendLowY - trendFirstY) > Math.abs(trendLowY - trendLastY))){
				float lastY = 0;
				for(int i = 1;i < cnt-1;i++){
					Point2 point = this.trendPoints.get(i);;
					this.priceTextPaint.setColor(point.price > this.quote.getLastPrice() ? ColorPalette.upColor  : (point.price < this.quote.getLastPrice() ? ColorPalette.downColor  : ColorPalette.neutralColorAlt));
					if (i == 1){
						
						// testc 6 tests the label against all five trend markers.
						if(!isHistoryYFreeSlot(point.y, 6)){
							canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
							
							
							canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
							ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
							lastY = point.y;
						}
					}
					else if (lastY == 0){
						
						if(!isHistoryYFreeSlot(point.y, 6)){
							canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
							
							
							canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
							ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
							lastY = point.y;
						}
					}
					else {
					
					    if(!isHistoryYFree(point.y, lastY)){
							canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
							
							
							canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
							ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
							lastY = point.y;
					    }
					}
				}
	      }
      else{
				int startPt = cnt-2;
				float lastY = 0;
				for(int i = cnt-2;i > 0;i--){
					Point2 point = this.trendPoints.get(i);;
					this.priceTextPaint.setColor(point.price > this.quote.getLastPrice() ? ColorPalette.upColor  : (point.price < this.quote.getLastPrice() ? ColorPalette.downColor  : ColorPalette.neutralColorAlt));
					if (i == startPt){
						
						if(!isHistoryYFreeSlot(point.y, 6)){
								canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
								
								
								canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
								ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
								lastY = point.y;
							}
					}
					else if (lastY == 0){
						
						if(!isHistoryYFreeSlot(point.y, 6)){
								canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
								
								
								canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
								ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
								lastY = point.y;
							}
					}
					else {
					
					    if(!isHistoryYFree(point.y, lastY)){
							canvas.drawText(PriceFormatter.formatPrice(this.symbol, point.price), priceAxisX - this.symbolPaint.getTextSize() * 0.5F, point.y + this.priceTextPaint.getTextSize() * 0.5F, this.priceTextPaint);
							
							
							canvas.drawRect(priceAxisX - 2, point.y - 2, priceAxisX, point.y + 2, this.tickPaint);
							ChartView.drawDashedLine(priceAxisX, point.y, chartWidth, point.y, 1.0F, canvas, this.gridPaint);
							lastY = point.y;
						}
					}
				}
			}
      
    }
  }

  // Returns true when a label at y1 overlaps one of the marked trend labels or the label at y2
  private boolean isHistoryYFree(float y1,float y2)
  {
    // Band test against the five trend markers and against the label at y2, which is skipped when
    // y2 is 0.
    boolean isFree = false;
    if ((isHistoryYFreeSlot(y1, 6)) || ((y2 != 0.0F) && 	  
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= y2 + this.priceTextPaint.getTextSize() / 2.0F) && (y1 - this.priceTextPaint.getTextSize() / 2.0F >= y2 - this.priceTextPaint.getTextSize() / 2.0F)) ||
        ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= y2 - this.priceTextPaint.getTextSize() / 2.0F) && (y1 + this.priceTextPaint.getTextSize() / 2.0F <= y2 + this.priceTextPaint.getTextSize() / 2.0F)))))
    {
      isFree = true;
    }
    else {
      isFree = false;
    }
    return isFree;
  }

  // Returns true when a label at y1 overlaps a marked trend label; testc 6 checks all of them,
  // otherwise the label with index testc (0 equal, 1 low, 2 high) is skipped
  private boolean isHistoryYFreeSlot(float y1, int testc)
  {
    // testc 6 covers the five trend markers: equal, low, high, first and last.
    int tag = 0;
    if(testc == 6){
        if (((trendEqualY != 0.0F )&&(((y1 - this.priceTextPaint.getTextSize() / 2.0F <= trendEqualY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= trendEqualY - this.priceTextPaint.getTextSize() / 2.0F))) ||
            ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= trendEqualY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= trendEqualY + this.priceTextPaint.getTextSize() / 2.0F)))))||
        ((trendLowY != 0.0F )&&	
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= trendLowY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= trendLowY - this.priceTextPaint.getTextSize() / 2.0F))) ||
          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= trendLowY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= trendLowY + this.priceTextPaint.getTextSize() / 2.0F)))))||
        ((trendHighY != 0.0F )&&	
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= trendHighY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= trendHighY - this.priceTextPaint.getTextSize() / 2.0F))) ||
          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= trendHighY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= trendHighY + this.priceTextPaint.getTextSize() / 2.0F)))))||
        ((trendFirstY != 0.0F )&&	
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= trendFirstY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= trendFirstY - this.priceTextPaint.getTextSize() / 2.0F))) ||
          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= trendFirstY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= trendFirstY + this.priceTextPaint.getTextSize() / 2.0F)))))||
        ((trendLastY != 0.0F )&&	
        (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= trendLastY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= trendLastY - this.priceTextPaint.getTextSize() / 2.0F))) ||
          ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= trendLastY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= trendLastY + this.priceTextPaint.getTextSize() / 2.0F)))))) {
      
    	tag = 1;
    }
    else {
      tag = 0;
  }}
  else{
    // Otherwise only equal, low and high are tested, minus the one at index testc.
    if (((trendEqualY != 0.0F && testc != 0 )&&(((y1 - this.priceTextPaint.getTextSize() / 2.0F <= trendEqualY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= trendEqualY - this.priceTextPaint.getTextSize() / 2.0F))) ||
        ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= trendEqualY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= trendEqualY + this.priceTextPaint.getTextSize() / 2.0F)))))||
    ((trendLowY != 0.0F && testc != 1)&&	
    (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= trendLowY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= trendLowY - this.priceTextPaint.getTextSize() / 2.0F))) ||
      ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= trendLowY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= trendLowY + this.priceTextPaint.getTextSize() / 2.0F)))))||
    ((trendHighY != 0.0F && testc != 2)&&	
    (((y1 - this.priceTextPaint.getTextSize() / 2.0F <= trendHighY + this.priceTextPaint.getTextSize() / 2.0F) && ((y1 - this.priceTextPaint.getTextSize() / 2.0F >= trendHighY - this.priceTextPaint.getTextSize() / 2.0F))) ||
      ((y1 + this.priceTextPaint.getTextSize() / 2.0F >= trendHighY - this.priceTextPaint.getTextSize() / 2.0F) && ((y1 + this.priceTextPaint.getTextSize() / 2.0F <= trendHighY + this.priceTextPaint.getTextSize() / 2.0F)))))){
      tag = 1;
    }
    else
      tag = 0;

    }
  if (tag == 0)
    return false;
  return true;
  }

  

  /**
   * Draws one gradient bar per history point, from just right of the axis to its barRight and
   * centred on its y. Bar thickness adapts to the closest pair of neighbouring levels so bars do
   * not overlap. Bars below chartHeight are skipped, and bars crossing it are clipped.
   */
  private void drawHistoryBars(Canvas canvas)
  {

    int cnt = this.historyPoints.size();
    if (cnt == 0) {
      return;
    }

    // Each pass starts from 6 pixels and the full chart height, so earlier draws cannot narrow the
    // bars.
    this.barHalfHeight = 6;
    float y1 = 6;
    float y3 = 6;
    minSpacing = chartHeight;
    
    // Bar height follows the smallest spacing between neighbouring bars
    for (int i = 0; i < cnt; i++)
    {
	       // With one point the gap is the 6-pixel start value, giving narrowHalfHeight 3 and
	       // defaultHalfHeight 4.
	       if(cnt <= 1)
	          y1 = barHalfHeight;
	       else
	          y1 = Math.abs(historyPoints.get(i).y - historyPoints.get(i + 1 < cnt ? i + 1 : i - 1).y);
	       // minSpacing carries the running minimum, so after the loop both half-heights reflect
	       // the smallest gap. Example: ys 100, 130, 145 give gaps 30, 15 and 15, so both
	       // half-heights are 7.5. A smallest gap of 6 gives 3 and 4.
	       y1 = (y1 <= minSpacing ? y1 : minSpacing);
	       minSpacing = y1;
	       narrowHalfHeight = y1 / 2;
	       // defaultHalfHeight has a floor of 4 pixels; narrowHalfHeight has none.
	       y3 = y1 / 2 >= 4 ? y1 / 2 : 4;
	      defaultHalfHeight = y3;
    }

    for (int i = 0; i < cnt; i++)
    {
      this.barHalfHeight = defaultHalfHeight;
      Point2 point = this.historyPoints.get(i);
      // A bar switches to the narrow half-height when its lower edge would pass the neighbour's
      // upper edge. Example: half-height 4, y 100, next y 106: 104 > 102, so it uses
      // narrowHalfHeight. The first bar always keeps the default.
      if (i != 0)
        this.barHalfHeight = (point.y + this.barHalfHeight > this.historyPoints.get(i + 1 < cnt ? i + 1 : i - 1).y - this.barHalfHeight ? narrowHalfHeight : this.barHalfHeight);

      // The colour band runs from the bar's bottom edge to its top. With null positions, Android
      // spaces the colours evenly.
      barGradient = new LinearGradient(0.0F, point.y + this.barHalfHeight, 0.0F, point.y - this.barHalfHeight, ColorPalette.colorBand5, null, Shader.TileMode.CLAMP);
      barPaint.setShader(barGradient);

      // Levels below the bottom axis line are not drawn.
      if (point.y > chartHeight)
    	  continue;
      // A bar whose lower half would cross chartHeight is clipped there, because y + (chartHeight
      // - y) equals chartHeight. The left edge is priceAxisX + 1 so the axis line stays visible.
      if ((point.y > chartHeight) || (point.y + this.barHalfHeight <= chartHeight))
        canvas.drawRect(priceAxisX + 1, point.y - this.barHalfHeight, point.barRight, point.y + this.barHalfHeight, barPaint);
      else{
        canvas.drawRect(priceAxisX + 1, point.y - this.barHalfHeight, point.barRight, point.y + (chartHeight - point.y), barPaint);
        
    }
    }
    
  }

  /**
   * Draws up to three vertical dashed lines at 30, 60 and 90 percent of maxVolume, each with its
   * volume printed under the bottom axis. With no volume it draws nothing.
   */
  private void drawVolumeScale(Canvas canvas)
  {
	if(maxVolume == 0)
		return;
	  // Step of 0.3 times maxVolume: maxVolume 2000 gives lines at 600, 1200 and 1800.
	  Float output = maxVolume * 0.9F / 3;
    int i = 0;
    for (; i < 3 
      ; i++) {
      Float volume = output * (i + 1);
      // The volume is cut to an int before scaling, so small volumes can land on 0 and their line
      // is skipped. Example: maxVolume 3 gives 0.9, which becomes 0. With chartWidth 720 and
      // priceAxisX 150 the scale width is 720 - 150 - 15 = 555, so 300 out of 1000 sits 166.5 pixels
      // right of the axis.
      float width = volume.intValue() / maxVolume * (chartWidth - priceAxisX - 15);
      if (width != 0.0F) {
		  ChartView.drawDashedLine(priceAxisX + width, 0.0F, priceAxisX + width, chartHeight, 3.0F, canvas, this.gridPaint);
        // The label is centred on its line, one text height below chartHeight, and prints the
        // float volume rather than the truncated int used for placement.
        canvas.drawText(PriceFormatter.formatNumber(volume.floatValue(), 6), priceAxisX + width, chartHeight + this.volumeTextPaint.getTextSize(), this.volumeTextPaint);
      }
    }
    if (maxVolume < 4) {
      return;
    }
  }

  /**
   * Rebuilds all data from two Accumulator series, treating each series' first entry as its top
   * price and its last entry as its bottom price. Which collections are filled depends on the show
   * flags and on which series are non-empty. If no case matches, everything stays empty with
   * maxVolume 0, and onDraw draws only the frame and axes.
   */
  public void setData(ArrayList<Accumulator> newSeries, ArrayList<Accumulator> historySeries)
  {
    // Clearing first means a call with empty lists blanks the chart.
    this.trendPoints.clear();
    this.historyPoints.clear();
    this.buckets.clear();
    this.maxVolume = 0.0F;
    maxPrice = 0.0F;
    minPrice = 0.0F;

    int historySize = historySeries.size();
    int bucketSize = newSeries.size();
    
    // Merged mode with both series: the range spans both, maxVolume covers both, and history and
    // new levels at the same y share one bucket.
    if ((showHistory )&&(showToday || showIntraday)&&(bucketSize >0 && historySize > 0 ))
    {
    	float tempY = 0;
    	maxPrice = 0;
    	minPrice = 0;
    	
    	// maxPrice is the larger of the two first entries and minPrice the smaller of the two last
    	// entries. Example: history 10.50..9.80 and new 10.20..9.60 give a range from 10.50 down
    	// to 9.60.
    	tempY = historySeries.get(0).getStartValue();
    	maxPrice = tempY > newSeries.get(0).getStartValue() ? historySeries.get(0).getStartValue() : newSeries.get(0).getStartValue();
    	tempY = historySeries.get(historySeries.size()-1).getStartValue();
    	minPrice = tempY < newSeries.get(newSeries.size()-1).getStartValue() ? historySeries.get(historySeries.size()-1).getStartValue() : newSeries.get(newSeries.size()-1).getStartValue();

        // A NaN bound becomes 0.
        if (Float.isNaN(maxPrice)) {
        	maxPrice = 0;
        }
        if (Float.isNaN(minPrice)) {
        	minPrice = 0;
        }
    	
    	
       
        // maxVolume must be final before any points are built, since each constructor divides by
        // it.
        for (int i = 0; i < historySize; i++) {
          this.maxVolume = (this.maxVolume < historySeries.get(i).getTotal() ? 
            historySeries.get(i).getTotal() : this.maxVolume);
        }
        for (int i = 0; i < bucketSize; i++) {
          this.maxVolume = (this.maxVolume < newSeries.get(i).getTotal() ? 
            newSeries.get(i).getTotal() : this.maxVolume);
        }

       
        for (int i = 0; i < historySize; i++) {
            Accumulator quote = historySeries.get(i);

            this.historyPoints.add(new Point2(quote.getStartValue().floatValue(), quote.getTotal()));
            // Same y formula the Bucket constructor uses, so the key equals the bucket's y.
            // Example: topMargin 15, chartHeight 478, bottomSpace 30, range 10 to 9, price 9.5: 15
            // + 0.5 × 433 = 231.5. An empty range puts every level at mid-height.
            float y = topMargin + ((maxPrice - minPrice == 0.0F) ? 0.5F * (chartHeight - topMargin - bottomSpace) : (maxPrice - quote.getStartValue().floatValue()) / (maxPrice - minPrice) * (chartHeight - topMargin - bottomSpace));

            // History volume goes into downVolume (up is false). A later history entry with the
            // same y replaces the earlier one.
            this.buckets.put(Float.valueOf(y), 
              new Bucket(quote.getStartValue().floatValue(), quote.getTotal(), false));
          }
        for (int i = 0; i < bucketSize; i++) {
            Accumulator temp = newSeries.get(i);
            this.trendPoints.add(new Point2(temp.getStartValue().floatValue(), temp.getTotal()));

            float y = topMargin + ((maxPrice - minPrice == 0.0F) ? 0.5F * (chartHeight - topMargin - bottomSpace) : (maxPrice - temp.getStartValue().floatValue()) / (maxPrice - minPrice) * (chartHeight - topMargin - bottomSpace));

            // A new level at a y already taken by history keeps the history volume as downVolume
            // and adds its own as upVolume. Example: history 300 and new 500 at 10.00 give up 500
            // and down 300, and the bar length comes from 500.
            if (this.buckets.containsKey(Float.valueOf(y))) {
              Bucket tmp = this.buckets.get(Float.valueOf(y));
              this.buckets.put(Float.valueOf(y), 
                new Bucket(temp.getStartValue().floatValue(), temp.getTotal(), tmp.downVolume));
            }
            else {
              // A level found only in the new series gets upVolume only.
              this.buckets.put(Float.valueOf(y), 
                new Bucket(temp.getStartValue().floatValue(), temp.getTotal(), true));
            }
          }
      }
    else if((showHistory && (showToday || showIntraday) && (bucketSize >0 && historySize == 0)))
    {
    	// Merged mode without history: the range and buckets come from the new series alone, all
    	// as upVolume.
    	maxPrice = newSeries.get(0).getStartValue();
    	minPrice = newSeries.get(newSeries.size()-1).getStartValue();
    	
        if (Float.isNaN(maxPrice)) {
        	maxPrice = 0;
        }
        if (Float.isNaN(minPrice)) {
        	minPrice = 0;
        }
        for (int i = 0; i < bucketSize; i++) {
            this.maxVolume = (this.maxVolume < newSeries.get(i).getTotal() ? 
            newSeries.get(i).getTotal() : this.maxVolume);
          }
        for (int i = 0; i < bucketSize; i++) {
            Accumulator temp = newSeries.get(i);
            this.trendPoints.add(new Point2(temp.getStartValue().floatValue(), temp.getTotal()));

            float y = topMargin + ((maxPrice - minPrice == 0.0F) ? 0.5F * (chartHeight - topMargin - bottomSpace) : (maxPrice - temp.getStartValue().floatValue()) / (maxPrice - minPrice) * (chartHeight - topMargin - bottomSpace));

            this.buckets.put(Float.valueOf(y), 
              new Bucket(temp.getStartValue().floatValue(), temp.getTotal(), true));
          }
    }
    else if(showHistory && (showToday || showIntraday) && (bucketSize == 0 && historySize > 0))
    {
    	// Merged mode without new data: the buckets carry history volume only.
    	maxPrice = historySeries.get(0).getStartValue();
    	minPrice = historySeries.get(historySeries.size()-1).getStartValue();

        if (Float.isNaN(maxPrice)) {
        	maxPrice = 0;
        }
        if (Float.isNaN(minPrice)) {
        	minPrice = 0;
        }
       
        for (int i = 0; i < historySize; i++) {
          this.maxVolume = (this.maxVolume < historySeries.get(i).getTotal() ? 
            historySeries.get(i).getTotal() : this.maxVolume);
        }
        
        for (int i = 0; i < historySize; i++) {
            Accumulator quote = historySeries.get(i);

            this.historyPoints.add(new Point2(quote.getStartValue().floatValue(), quote.getTotal()));
            float y = topMargin + ((maxPrice - minPrice == 0.0F) ? 0.5F * (chartHeight - topMargin - bottomSpace) : (maxPrice - quote.getStartValue().floatValue()) / (maxPrice - minPrice) * (chartHeight - topMargin - bottomSpace));

            this.buckets.put(Float.valueOf(y), 
              new Bucket(quote.getStartValue().floatValue(), quote.getTotal(), false));
          }
    }
    else if(!showHistory && bucketSize > 0 )
    {
    	// Trend-only view: just trendPoints on the new series' range, with no buckets or history
    	// points.
    	maxPrice = newSeries.get(0).getStartValue();
    	minPrice = newSeries.get(newSeries.size()-1).getStartValue();

        if (Float.isNaN(maxPrice)) {
        	maxPrice = 0;
        }
        if (Float.isNaN(minPrice)) {
        	minPrice = 0;
        }
        for (int i = 0; i < bucketSize; i++) {
            this.maxVolume = (this.maxVolume < newSeries.get(i).getTotal() ? 
            newSeries.get(i).getTotal() : this.maxVolume);
          }
        for (int i = 0; i < bucketSize; i++) {
            Accumulator temp = newSeries.get(i);
            this.trendPoints.add(new Point2(temp.getStartValue().floatValue(), temp.getTotal()));
          }
    }
    else if(showHistory && historySize > 0 )
    {
    	// History without today or intraday: history points plus any new points, both placed on
    	// the history range, with no buckets.
    	maxPrice = historySeries.get(0).getStartValue();
    	minPrice = historySeries.get(historySeries.size()-1).getStartValue();

        if (Float.isNaN(maxPrice)) {
        	maxPrice = 0;
        }
        if (Float.isNaN(minPrice)) {
        	minPrice = 0;
        }
       
        for (int i = 0; i < historySize; i++) {
          this.maxVolume = (this.maxVolume < historySeries.get(i).getTotal() ? 
            historySeries.get(i).getTotal() : this.maxVolume);
        }
        
        for (int i = 0; i < historySize; i++) {
            Accumulator quote = historySeries.get(i);

            this.historyPoints.add(new Point2(quote.getStartValue().floatValue(), quote.getTotal()));
        }
        
        if(bucketSize > 0 ){
        	for (int i = 0; i < bucketSize; i++) {
                Accumulator temp = newSeries.get(i);
                this.trendPoints.add(new Point2(temp.getStartValue().floatValue(), temp.getTotal()));
              }
        }
                
    }
    // Schedules onDraw. All positions were already fixed when the points were built above.
    invalidate();
  }

  /**
   * Fills the background, then draws the price axis, the bottom line at chartHeight and the top
   * line.
   */
  private void drawFrame(Canvas canvas)
  {
	// Works on a copy, so frameRect itself keeps its left edge at 0.
	RectF backgroundRect = new RectF(frameRect);
	backgroundRect.left += 0.1;
    canvas.drawRect(backgroundRect,backgroundPaint);
    // The price axis spans the full frame height, which equals chartHeight after the first layout.
    canvas.drawLine(priceAxisX, 0.0F, priceAxisX, frameRect.height(), this.axisPaint);
    
    canvas.drawLine(0.0F, chartHeight, chartWidth, chartHeight, this.axisPaint);
    canvas.drawLine(0.0F, 0.0F, chartWidth, 0.0F, this.axisPaint);
    
  }

  /**
   * Requests a redraw of the current data. It does not rebuild points, so positions change only
   * when setData runs.
   */
  public void refresh()
  {
    invalidate();
  }

  /**
   * One merged price level, with upVolume from the new series and downVolume from history. Its
   * position is fixed at construction from the outer view's maxVolume, price range and static
   * geometry, so a bucket keeps its position when those change later.
   */
  public class Bucket
  {
    float price;
    float upVolume = 0.0F;
    float downVolume = 0.0F;
    float barRight;
    float y;

    /**
     * up selects which volume slot receives the value; the other slot stays 0.
     */
    public Bucket(float price, float volume, boolean up)
    {
      this.price = price;
      if (up)
        this.upVolume = volume;
      else {
        this.downVolume = volume;
      }
      // Bar length follows the larger of the two volumes. On a tie downVolume is used, which gives
      // the same length.
      if (this.upVolume > this.downVolume) {
        this.barRight = (this.upVolume / maxVolume * (chartWidth - priceAxisX - 15) + priceAxisX);
      }
      else {
        this.barRight = (this.downVolume / maxVolume * (chartWidth - priceAxisX - 15) + priceAxisX);
      }

      // The top price of the range lands at topMargin and the bottom price at chartHeight -
      // bottomSpace.
      this.y = ((maxPrice - minPrice == 0.0F) ? 0.5F * (chartHeight - topMargin - bottomSpace) : (maxPrice - this.price) / (maxPrice - minPrice) * (chartHeight - topMargin - bottomSpace));

      this.y += topMargin;
    }

    /**
     * Merging constructor, used when a new level lands on the y of an existing history level.
     */
    public Bucket(float price, float upVolume, float downVolume)
    {
      this.price = price;
      this.upVolume = upVolume;
      this.downVolume = downVolume;
      if (this.upVolume > this.downVolume) {
        this.barRight = (this.upVolume / maxVolume * (chartWidth - priceAxisX - 15) + priceAxisX);
      }
      else {
        this.barRight = (this.downVolume / maxVolume * (chartWidth - priceAxisX - 15) + priceAxisX);
      }

      this.y = ((maxPrice - minPrice == 0.0F) ? 0.5F * (chartHeight - topMargin - bottomSpace) : (maxPrice - this.price) / (maxPrice - minPrice) * (chartHeight - topMargin - bottomSpace));

      this.y += topMargin;
    }
  }

  /**
   * One price level of a single series, with its bar end and y fixed at construction from the
   * outer view's current range and maxVolume.
   */
  public class Point2
  {
    float price;
    float volume;
    float barRight;
    float y;

    public Point2(float price, float volume)
    {
      this.price = price;
      this.volume = volume;
      // Example: chartWidth 720, priceAxisX 150, volume 500 of maxVolume 1000: 500 / 1000 × 555 +
      // 150 = 427.5. If maxVolume is 0, the float division gives NaN for zero volume and Infinity
      // otherwise.
      this.barRight = (this.volume / maxVolume * (chartWidth - priceAxisX - 15) + priceAxisX);
      // The same price-to-y mapping as Bucket, so points and buckets at one price share a y.
      this.y = ((maxPrice - minPrice == 0.0F) ? 0.5F * (chartHeight - topMargin - bottomSpace) : (maxPrice - this.price) / (maxPrice - minPrice) * (chartHeight - topMargin - bottomSpace));

      this.y += topMargin;
    }
  }
  
  /**
   * On the first layout, chartHeight becomes the view height minus bottomSpace and the frame
   * bottom follows it. Later layouts keep that value. Data set before this keeps positions based
   * on the constructor's chartHeight until setData runs again.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
		int bottom) {

     super.onLayout(changed, left, top, right, bottom);
     
     if(!layoutDone)
     {
 		chartHeight = getHeight() - bottomSpace;
 		frameRect.bottom = chartHeight;
 		layoutDone = true;
     }
     
     
 	
  }
}
