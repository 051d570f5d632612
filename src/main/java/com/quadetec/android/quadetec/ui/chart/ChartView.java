/*
 * Draws an intraday price chart as a custom Android view: the main symbol's price line, an
 * optional compared symbol, a volume-weighted average line, five dashed price levels with labels,
 * left-axis price rows, and up to six extra symbols in multi-chart mode. loadChart picks the
 * symbol, sorts it into index, stock or future, styles the paints and sizes the plot rectangle.
 * onDraw then runs one of the buildPriceMap variants, which sets the static price scale and fills
 * a sorted map from x pixel to BarPoint, and a draw method walks that map. The scale, window and
 * size fields are static, so every ChartView instance shares them, and priceToY always uses the
 * scale set by the last build. Each build also repoints priceMap at its own state's map, so a line
 * must be drawn straight after its own build; for this reason onDraw rebuilds the main map after
 * drawing the compared symbol.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.R;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Keeps its data in ChartState objects: mainData for the shown symbol, subData for the compared
 * symbol or multi-chart slot 0, and subData1 to subData5 for multi-chart slots 1 to 5.
 */
@SuppressLint("WrongCall")
public class ChartView extends View {

	/**
	 * loadChart replaces mainData, and onDraw creates it when it is still null. In compare mode
	 * each updateCompareScale call replaces subData with a fresh state, and in multi-chart mode
	 * selectSlot(0) replaces it with a pooled state.
	 */
	public ChartState mainData, subData;
	public ChartState subData1, subData2, subData3, subData4;
	public ChartState subData5;

	/**
	 * Plot area in view pixels, rebuilt by updateChartRect. Its left edge is priceBorderWidth + 1,
	 * so a mapped x is never 0, and the build loops use 0 to mean "no column yet".
	 */
	public Rect chartRect;
	/**
	 * Receives the compared prices in onDraw. showChart does not set it, so a chart started that
	 * way keeps any earlier layout, or none.
	 */
	ChartInfoMineLayout infoLayout;
	/**
	 * Set by any build when the first sample lands to the right of the left edge. The next line
	 * draw consumes it: it draws an elbow from (firstX, firstY) to the centre line and then clears
	 * the flag.
	 */
	boolean hasFirstMark = false;
	/**
	 * Points at the map of the ChartState last passed to buildPriceMap, buildPriceMapForStock,
	 * buildPriceMapForTrend or buildPriceMapForSub. drawMappedLine and drawPriceLine read this
	 * field, not the state passed to them.
	 */
	SortedMap<Integer, BarPoint> priceMap;
	/**
	 * Built fresh by buildAveragePriceMap. Like priceMap it is keyed by x pixel, but its bars hold
	 * the running average price instead of the last price.
	 */
	SortedMap<Integer, BarPoint> averageMap;
	private int firstY;
	/**
	 * Notified after each frame that had data. It is cleared only by passing null to
	 * setOnDrawListener.
	 */
	private OnDrawListener drawListener;
	/**
	 * loadChart and drawPriceLabels set all three flags together, so exactly one is true whenever
	 * the market is index, stock or future. For any other market they keep their earlier values.
	 */
	private boolean isIndex = false;
	private boolean isStock = false;
	private boolean isFuture = false;
	public boolean showGrid = false;

	/**
	 * updatePaints styles all of these paints. The names follow their default colours, but the
	 * trend product recolours several of them by day or night mode.
	 */
	Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint topTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint orangeFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint darkRedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * In drawCdpLabels the red, olive, blue, brown and green price paints mark the levels high,
	 * near high, last, near low and low, in that order.
	 */
	Paint blackTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint redPricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint olivePricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint brownPricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint greenPricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint bluePricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint greyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint mainLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint orangeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint cyanLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint tanLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint greenLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint purpleLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint paleLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint lightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Draws the average-price line. It is created without the anti-alias flag, and updatePaints
	 * turns anti-aliasing on afterwards.
	 */
	Paint pinkLinePaint = new Paint();
	Paint bottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint blackFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint redFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint greenFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	Canvas scratchCanvas = new Canvas();

	/**
	 * Width kept to the left of the plot for right-aligned price labels. updateChartRect copies it
	 * into leftPad, and chartRect starts one pixel after it.
	 */
	public int priceBorderWidth = (int) getResources().getDimension(
			R.dimen.priceBorderWidth);
	public int gridTextWidth = (int) getResources().getDimension(
			R.dimen.gridTextWidth_warrant);
	/**
	 * Pixels above the plot. Some top labels add it to their baseline, and boundChartRect
	 * subtracts it from its top.
	 */
	public int topPadding = (int) getResources().getDimension(R.dimen.top_paint);
	/**
	 * chartRect stretched up by topPadding and down by textHeight. The axes and the half-hour grid
	 * lines span this taller rectangle.
	 */
	private RectF boundChartRect;
	/**
	 * midY is the vertical middle of chartRect, where the pivot label and the centre dashed line
	 * go; the label rows sit a quarter of the plot height above and below it. chartRight is the
	 * last usable pixel column.
	 */
	private int midY, leftPad, topPad, chartRight;
	private int firstX;
	/**
	 * Six reusable states, one for each multi-chart slot. selectSlot hands them out so each slot
	 * keeps its own map between frames.
	 */
	public ChartState[] unusedStates = { new ChartState(), new ChartState(),
			new ChartState(), new ChartState(), new ChartState(),
			new ChartState() };
	/**
	 * Height of the time-label row under the plot. It is static, so all instances share it.
	 * updateChartRect sets it from bottomTextPaint's size, adding one pixel unless the default
	 * item is a warrant; the initial 10 only holds until that first update.
	 */
	public static int textHeight = 10;
	/** x pixel of the crosshair (the key of the price map); 0 while no crosshair is shown. */
	public int lastIndex;

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Loads the default portfolio item and leaves infoLayout as it was.
	 */
	public void showChart(int dx, int dy) {

		loadChart(dx, dy, PortfolioManager.getDefaultItem());
	}

	public void showChartWithLayout(int dx, int dy, ChartInfoMineLayout in) {

		infoLayout = in;

		loadChart(dx, dy, PortfolioManager.getDefaultItem());
	}

	/**
	 * Loads the given symbol instead of the default item; layout becomes the target for the prices
	 * shown in compare mode.
	 */
	public void showChartForCode(int dx, int dy, String symbol, ChartInfoMineLayout layout) {
		infoLayout = layout;

		loadChart(dx, dy, symbol);
	}

	/**
	 * Read once, when the view is constructed. updateChartRect re-reads smallestScreenWidthDp from
	 * this same Configuration object each time it runs.
	 */
	Configuration configuration = getResources().getConfiguration();
	int smallestWidthDp = configuration.smallestScreenWidthDp;

	/**
	 * Replaces mainData with a new state for symbol and stores symbol in stockCode, which onDraw
	 * reselects every frame. The market flags change only when the commodity is found and its
	 * market is index, stock or future. Paint styling and the plot rectangle are then refreshed
	 * from dx and dy.
	 */
	public void loadChart(int dx, int dy, String symbol) {

		stockCode = symbol;
		mainData = new ChartState();

		mainData.selectSymbol(symbol);

		// A null or empty symbol skips the market lookup and leaves the flags as they were.
		if (mainData.getSymbol() != null && mainData.getSymbol().compareTo("") != 0) {

			CommodityRepository commo = CommodityRepository.cache.getCommodity(mainData
					.getSymbol());

			if (commo != null) {
				if (commo.getMarket() == SecurityType.Index || commo
						.getMarket() == SecurityType.MarketIndex) {
					isStock = false;
					isIndex = true;
					isFuture = false;
				}
				if (commo.getMarket() == SecurityType.Stock) {
					isStock = true;
					isIndex = false;
					isFuture = false;
				}
				if (commo.getMarket() == SecurityType.Future) {
					isStock = false;
					isIndex = false;
					isFuture = true;
				}
			}
		}

		// The paints are styled before setChartSize because updateChartRect reads
		// bottomTextPaint's text size to set textHeight.
		updatePaints();

		setChartSize(dx, dy);

	}

	/**
	 * Set by drawCdpLabels. It is false when the stock's quote reaches its open or close bound, or
	 * when the high label would rise too close to the plot top. drawCdpLabels reads it to place
	 * the high label on a fixed row, and drawPriceLabels reads it to decide whether to draw the
	 * boxed open and close labels in CDP mode.
	 */
	boolean priceLabelsVisible = true;
	int extraOffset = 0;

	/**
	 * Stores the size in the static viewWidth and viewHeight, which all instances share, then
	 * recomputes the plot rectangle. onDraw calls this every frame with the view's actual size.
	 */
	public void setChartSize(int dx, int dy) {

		viewWidth = dx;
		viewHeight = dy;

		updateChartRect();
	}

	/**
	 * Sets colour, style, alignment and text size for every paint. For the trend product it then
	 * applies day or night colours from TabFragment.dayNightFlag and gives the text paints the app
	 * theme's typeface. It reads resources and may create a TextView; in the code shown only
	 * loadChart calls it.
	 */
	public void updatePaints() {
		float size_const = getResources().getDimension(R.dimen.cdp_size);
		float top_right_cdp = getResources().getDimension(
				R.dimen.TopRightCdp_size);

		int paintColor = Color.BLUE;

		topTextPaint.setColor(paintColor);
		topTextPaint.setTextAlign(Paint.Align.RIGHT);
		topTextPaint.setStyle(Paint.Style.FILL);

		orangeFillPaint.setColor(Color.rgb(224, 100, 16));
		orangeFillPaint.setTextAlign(Paint.Align.RIGHT);
		orangeFillPaint.setStyle(Paint.Style.FILL);

		darkRedTextPaint.setColor(Color.rgb(144, 52, 32));
		darkRedTextPaint.setTextAlign(Paint.Align.RIGHT);
		darkRedTextPaint.setStyle(Paint.Style.FILL);

		blackTextPaint.setColor(Color.BLACK);
		blackTextPaint.setTextSize(top_right_cdp);
		blackTextPaint.setTextAlign(Paint.Align.RIGHT);
		blackTextPaint.setStyle(Paint.Style.FILL);

		redPricePaint.setColor(Color.rgb(248, 0, 0));
		redPricePaint.setTextSize(size_const);
		redPricePaint.setTextAlign(Paint.Align.RIGHT);
		redPricePaint.setStyle(Paint.Style.FILL);

		olivePricePaint.setColor(Color.rgb(113, 114, 60));
		olivePricePaint.setTextSize(size_const);
		olivePricePaint.setTextAlign(Paint.Align.RIGHT);
		olivePricePaint.setStyle(Paint.Style.FILL);

		brownPricePaint.setColor(Color.rgb(158, 73, 40));
		brownPricePaint.setTextSize(size_const);
		brownPricePaint.setTextAlign(Paint.Align.RIGHT);
		brownPricePaint.setStyle(Paint.Style.FILL);

		greenPricePaint.setColor(Color.rgb(0, 128, 0));
		greenPricePaint.setTextSize(size_const);
		greenPricePaint.setTextAlign(Paint.Align.RIGHT);
		greenPricePaint.setStyle(Paint.Style.FILL);

		bluePricePaint.setColor(Color.BLUE);
		bluePricePaint.setTextSize(size_const);
		bluePricePaint.setTextAlign(Paint.Align.RIGHT);
		bluePricePaint.setStyle(Paint.Style.FILL);

		bandPaint.setARGB(153, 60, 150, 240);
		bandPaint.setStrokeWidth(1);
		bandPaint.setStyle(Paint.Style.FILL);

		bottomTextPaint.setColor(Color.rgb(41, 42, 94));
		bottomTextPaint.setTextAlign(Paint.Align.LEFT);
		bottomTextPaint.setStyle(Paint.Style.FILL);
		bottomTextPaint.setTextSize(getResources().getDimension(
				R.dimen.bottomtext_paint));

		axisPaint.setColor(Color.BLACK);
		axisPaint.setStrokeWidth(1);
		axisPaint.setStyle(Paint.Style.STROKE);

		gridPaint.setColor(Color.BLACK);
		gridPaint.setStrokeWidth(1);
		gridPaint.setStyle(Paint.Style.STROKE);

		// Alpha 170 of 255 makes the grey about two-thirds opaque; greyPaint below uses the same
		// value for the dashed grid lines.
		dashedPaint.setColor(Color.GRAY);
		dashedPaint.setStrokeWidth(1);
		dashedPaint.setAlpha(170);
		dashedPaint.setStyle(Paint.Style.STROKE);

		greyPaint.setColor(Color.GRAY);
		greyPaint.setAlpha(170);
		greyPaint.setStyle(Paint.Style.FILL);

		mainLinePaint.setARGB(255, 60, 150, 240);
		mainLinePaint.setStrokeWidth(2);
		mainLinePaint.setAntiAlias(true);

		pinkLinePaint.setColor(Color.rgb(164, 77, 165));
		pinkLinePaint.setStrokeWidth(2);
		pinkLinePaint.setAntiAlias(true);

		orangeLinePaint.setColor(Color.rgb(224, 100, 16));
		orangeLinePaint.setStrokeWidth(2);
		orangeLinePaint.setAntiAlias(true);

		cyanLinePaint.setARGB(255, 90, 240, 240);
		cyanLinePaint.setStrokeWidth(2);
		cyanLinePaint.setAntiAlias(true);

		tanLinePaint.setARGB(255, 200, 150, 80);
		tanLinePaint.setStrokeWidth(2);
		tanLinePaint.setAntiAlias(true);

		greenLinePaint.setARGB(255, 140, 180, 99);
		greenLinePaint.setStrokeWidth(2);
		greenLinePaint.setAntiAlias(true);

		purpleLinePaint.setARGB(255, 120, 130, 200);
		purpleLinePaint.setStrokeWidth(2);
		purpleLinePaint.setAntiAlias(true);

		paleLinePaint.setARGB(255, 170, 210, 210);
		paleLinePaint.setStrokeWidth(2);
		paleLinePaint.setAntiAlias(true);

		lightLinePaint.setARGB(221, 120, 130, 200);
		lightLinePaint.setStrokeWidth(2);
		lightLinePaint.setAntiAlias(true);

		blackFillPaint.setColor(Color.BLACK);
		blackFillPaint.setStrokeWidth(1);
		blackFillPaint.setStyle(Paint.Style.FILL);

		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setTextAlign(Paint.Align.RIGHT);

		redFillPaint.setColor(Color.RED);
		redFillPaint.setStrokeWidth(1);
		redFillPaint.setStyle(Paint.Style.FILL);

		greenFillPaint.setColor(Color.rgb(0, 128, 0));
		greenFillPaint.setStrokeWidth(1);
		greenFillPaint.setStyle(Paint.Style.FILL);

		borderPaint.setColor(Color.rgb(0, 0, 0));
		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Paint.Style.STROKE);

		// The trend product overrides the defaults. Night mode turns text, border, axis and grid
		// white. Day mode keeps them black and thins the axis to half a pixel.
		if (Quadetec.isTrendProduct()) {
			darkRedTextPaint.setColor(ColorPalette.neutralColorAlt);

			if (TabFragment.dayNightFlag) {
				topTextPaint.setColor(Color.WHITE);
				bottomTextPaint.setColor(Color.WHITE);
				// the live price's label in the price line's blue: dark blue is unreadable on black
				bluePricePaint.setARGB(255, 60, 150, 240);
				borderPaint.setColor(Color.WHITE);
				axisPaint.setColor(Color.WHITE);
				axisPaint.setStrokeWidth(1);
				gridPaint.setColor(Color.WHITE);
				gridPaint.setStrokeWidth(1);
				gridPaint.setStyle(Paint.Style.STROKE);

			} else {
				topTextPaint.setColor(Color.BLACK);
				bottomTextPaint.setColor(Color.BLACK);
				borderPaint.setColor(Color.BLACK);
				axisPaint.setColor(Color.BLACK);
				axisPaint.setStrokeWidth((float) 0.5);
				gridPaint.setColor(Color.BLACK);
				gridPaint.setStrokeWidth(1);
				gridPaint.setStyle(Paint.Style.STROKE);
			}

			// extract default text style
			Context context = getContext();
			if (null != context) {
				TypedValue typedValue = new TypedValue();
				int[] textSizeAttr = new int[] { android.R.attr.textStyle };
				TypedArray a = context.obtainStyledAttributes(
						typedValue.data, textSizeAttr);
				// Reads the textStyle attribute as an int, falling back to -1 when it is absent.
				// The TypedArray is recycled straight after, because only the int is kept.
				int _textStyle = a.getInt(0, -1);
				a.recycle();

				// A temporary TextView styled with AppBaseTheme supplies the base typeface. Each
				// text paint below gets that typeface combined with the style that was just read.
				TextView textView = new TextView(context);
				textView.setTextAppearance(context, R.style.AppBaseTheme);

				bluePricePaint.setTypeface(Typeface.create(
						textView.getTypeface(), _textStyle));
				olivePricePaint.setTypeface(Typeface.create(
						textView.getTypeface(), _textStyle));
				redPricePaint.setTypeface(Typeface.create(
						textView.getTypeface(), _textStyle));
				brownPricePaint.setTypeface(Typeface.create(
						textView.getTypeface(), _textStyle));
				greenPricePaint.setTypeface(Typeface.create(
						textView.getTypeface(), _textStyle));
				bottomTextPaint.setTypeface(Typeface.create(
						textView.getTypeface(), _textStyle));
				darkRedTextPaint.setTypeface(Typeface.create(
						textView.getTypeface(), _textStyle));
				orangeFillPaint.setTypeface(Typeface.create(
						textView.getTypeface(), _textStyle));
				whitePaint.setTypeface(Typeface.create(
						textView.getTypeface(), _textStyle));
				topTextPaint.setTypeface(Typeface.create(
						textView.getTypeface(), _textStyle));
			}
		}
	}

	/**
	 * Builds the plot rectangle from the static viewWidth and viewHeight. Left sits just after the
	 * price border, top at topPadding, right at the last pixel column, and bottom above the
	 * time-label row. It looks up the default portfolio item, not mainData's symbol, to choose the
	 * text height.
	 */
	public void updateChartRect() {
		smallestWidthDp = configuration.smallestScreenWidthDp;
		Log.i("smallestScreenWidthDp", "sw_dp = " + smallestWidthDp);
		CommodityRepository commoInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

		leftPad = priceBorderWidth;
		topPad = topPadding;
		int left = leftPad + 1;
		int top = topPad;

		// Clamped so that a zero-width view gives 0 instead of -1.
		chartRight = Math.max(0, viewWidth - 1);
		if (commoInfo.getMarket() == SecurityType.Warrant) {
			textHeight = (int) bottomTextPaint.getTextSize();
		} else {
			textHeight = (int) bottomTextPaint.getTextSize() + 1;
		}

		// Example: viewHeight 400, a 20-pixel text size (so textHeight 21 for a non-warrant) and
		// topPadding 10 give 400 - 21 - 10 - 1 = 368.
		int bottomBound = viewHeight - textHeight - topPadding - 1;

		// Makes the bottom odd by stepping up one pixel when it is even, so 368 becomes 367.
		// Java's % keeps the sign: -3 gives -1, is decremented to -4, and the clamp below then
		// raises it to 0.
		if (bottomBound % 2 != 1) {
			bottomBound--;
		}
		bottomBound = Math.max(0, bottomBound);
		// With the numbers above and top 10, midY is (10 + 367) / 2 = 188.
		midY = (top + bottomBound) / 2;
		chartRect = new Rect(left, top, chartRight, bottomBound);

		// At 213 dpi the bound's top is moved down by 0.05 pixel; every other density uses the
		// exact top.
		if (getResources().getDisplayMetrics().densityDpi == 213) {
			setBoundChartRect(new RectF(chartRect.left, chartRect.top
					- topPadding + 0.05F, chartRect.right, chartRect.bottom
					+ textHeight));
		} else {
			setBoundChartRect(new RectF(chartRect.left, chartRect.top
					- topPadding, chartRect.right, chartRect.bottom
					+ textHeight));
		}
	}

	/**
	 * Copies mainData's visible-window values into the statics that the builders and
	 * drawTimeLabels read. pointCount is the divisor in every x mapping, so it must be refreshed
	 * before a build. Until a quote is loaded this does nothing, and the previous values stay.
	 */
	public void updateIndexValues() {

		if (mainData.quote == null) {
			return;
		}

		windowStart = mainData.getFirstIndex();
		windowEnd = mainData.getLastIndex();

		pointCount = mainData.getVisibleCount();
		visibleLast = mainData.getVisibleLast();
		periodEnd = mainData.getVisibleFirst();
	}

	/**
	 * Same idea for the compared symbol. buildPriceMapForStock uses subWindowStart to shift its x
	 * positions onto the main symbol's time axis.
	 */
	private void updateSubValues() {

		if (subData.quote == null) {
			return;
		}

		subWindowStart = subData.getFirstIndex();
		subWindowEnd = subData.getLastIndex();

		subPointCount = subData.getVisibleCount();
	}

	/**
	 * Shared by every ChartView. The sizes come from setChartSize and onMeasure; the window bounds
	 * and point counts come from updateIndexValues and updateSubValues.
	 */
	public static int viewWidth, viewHeight, windowStart, windowEnd,
			pointCount, visibleLast, periodEnd, subWindowStart, subWindowEnd,
			subPointCount;
	/**
	 * The current vertical scale, written by whichever builder ran last and read by priceToY.
	 * priceRangeUp is the positive price span from priceCenter to the top, priceRangeDown is the
	 * negative span down to the bottom, and priceScale is the number of pixels from the centre
	 * line to the top.
	 */
	public static float priceCenter, priceRangeUp, priceRangeDown;
	public static int priceScale;
	/**
	 * When true, onDraw does not send the compared prices to infoLayout.
	 */
	public static boolean hidePriceTag;

	/**
	 * Draws the frame. In night mode it draws a solid right edge and a grey left edge; by day only
	 * a left edge in gridPaint. Both modes then draw a top line starting at x 0.
	 */
	public void drawAxes(Canvas canvas) {
		if (TabFragment.dayNightFlag) {
			canvas.drawLine(boundChartRect.right, boundChartRect.top,
					boundChartRect.right, boundChartRect.bottom, axisPaint);
			canvas.drawLine(getBoundChartRect().left, getBoundChartRect().top,
					getBoundChartRect().left, getBoundChartRect().bottom, dashedPaint);
		} else {
			canvas.drawLine(getBoundChartRect().left, getBoundChartRect().top,
					getBoundChartRect().left, getBoundChartRect().bottom, gridPaint);
		}
		canvas.drawLine(0, getBoundChartRect().top, getBoundChartRect().right,
				getBoundChartRect().top, gridPaint);

		// Extra lines for the label area: rotation 90 adds a bottom line under the labels and a
		// line at x 0, while rotation 0 adds only the x 0 line, one pixel longer.
		if (Chart.orientation == Surface.ROTATION_90) {
			canvas.drawLine(0, getBoundChartRect().bottom,
					getBoundChartRect().left, getBoundChartRect().bottom,
					axisPaint);
			canvas.drawLine(0, getBoundChartRect().top, 0,
					getBoundChartRect().bottom, axisPaint);
		} else if (Chart.orientation == 0) {
			canvas.drawLine(0, getBoundChartRect().top, 0,
					getBoundChartRect().bottom + 1, axisPaint);
		}
	}

	/**
	 * Fills state's map with one BarPoint per pixel column, using a scale centred on the pivot
	 * with getOpenPrice() as the top and getClosePrice() as the bottom. Samples are walked in list
	 * order. Consecutive samples that map to the same column are merged while the column's largest
	 * and smallest y are tracked, and a column's bar is stored when the next column starts. A
	 * first sample past state.getLastIndex() is drawn at the last index; any later one ends the
	 * walk, as do running out of data and reaching the right edge.
	 */
	public void buildPriceMap(ChartState state) {
		if (state.getSymbol() == null) {
			return;
		}
		stockCode = state.getSymbol();
		priceMap = state.SortedMap;
		float openPrice = state.getPivotPrice();

		priceCenter = state.getPivotPrice();
		// Example: pivot 100, open 110 and close 90 give priceRangeUp 10 and priceRangeDown -10,
		// so a price of 105 lands halfway between the centre line and the top.
		priceRangeUp = state.getOpenPrice() - state.getPivotPrice();
		priceRangeDown = state.getClosePrice() - state.getPivotPrice();

		// Half the plot height, so a price of priceCenter + priceRangeUp lands exactly on
		// chartRect.top.
		priceScale = chartRect.centerY() - chartRect.top;

		// Before the walk the map is emptied, the start index and data limit are zeroed, and the
		// data offset is set to whatever setDataLimit returns. A state with no samples therefore
		// keeps an empty map.
		priceMap.clear();
		state.setStartIndex(0);
		state.setDataOffset(state.setDataLimit(0));

		List<RtSample> list = state.quote.getSamples();
		if (pointCount == 1) {
			state.selectSymbol(stockCode);
			updateIndexValues();
		}

		// The whole walk holds the list's lock, so any writer that also synchronizes on this list
		// waits until the map is complete.
		synchronized (list) {

			int count = list.size();

			// With no samples the method returns before tickState is updated.
			if (count == 0) {
				return;
			}
			RtSample rt = null;
			int i = 0;
			int lastX = 0;
			// Becomes true once a sample sits exactly on the last index. It lets the final bar
			// keep its own y when the data ends there.
			boolean reachedEnd = false;
			float avgA = 0;
			float avgB = 0;
			int lastIndex = 0;
			float prevPrice = 0;
			int prevMinute = 0;
			int lastTop = 0, lastBottom = 0, lastY = 0;
			int newY;

			while (true) {
				// Out of samples: i steps back to the last processed index for tickState, and newY
				// 0 records that nothing follows the last column.
				if (i >= count) {
					i = lastIndex;
					newY = 0;
					break;
				}
				rt = list.get(i);

				int xmin = rt.getMinute();

				// A first sample past the last index is moved onto it and still drawn; any later
				// one stops the walk with newY 0.
				if (xmin > state.getLastIndex()) {
					xmin = state.getLastIndex();

					if (i != 0) {
						newY = 0;
						break;
					}
				}
				if (xmin == state.getLastIndex()) {
					reachedEnd = true;
				}

				avgA = rt.getRatioA();
				avgB = rt.getRatioB();

				float price = rt.getPrice();
				// Keeps the price of the latest sample before the visible window. Its y becomes
				// the data offset when the first column is to the right of the left edge.
				if (xmin < windowStart) {
					openPrice = price;
				}
				// Integer pixel offset, multiplied before dividing so small indexes do not
				// truncate to 0. Example: display index 60, width 300 and pointCount 270 give 60 *
				// 300 / 270 = 66.
				int offsetX = state.toDisplayIndex(xmin) * chartRect.width()
						/ pointCount;

				// A negative display index is pinned to the left edge.
				if (offsetX < 0) {
					offsetX = 0;
				}

				int newX = chartRect.left + offsetX;

				newY = priceToY(rt.getPrice());

				// Only the very first sample can set the mark, and only when it lands to the right
				// of the left edge.
				if (i == 0 && newX != chartRect.left) {
					firstX = newX;
					firstY = newY;

					hasFirstMark = true;
				}

				// A new column starts here: the right edge is checked first, then the previous
				// column is closed out.
				if (lastX != newX) {
					// At or past the right edge the walk ends. newY is zeroed only when the
					// previous column was the last one inside the plot (right - 1), so in that
					// case the final bar gets no continuation. Otherwise the sample beyond the
					// edge provides the final bar's end y, and the line is later carried to the
					// edge.
					if (newX >= chartRect.right) {
						if (lastX != chartRect.right - 1) {
							break;
						}

						newY = 0;
						break;
					}

					// lastX 0 means there is no column yet, because every mapped x is at least
					// chartRect.left. The first column records its start minute and y instead of
					// storing a bar.
					if (lastX == 0) {
						state.setStartIndex(xmin);
						state.setDataLimit(newY);

						if (newX != chartRect.left) {
							state.setDataOffset(priceToY(openPrice));
						}
					} else if (!priceMap.containsKey(lastX)) {
						priceMap.put(lastX, new BarPoint(avgA, avgB, prevPrice,
								prevMinute, xmin, lastTop, lastBottom, lastY,
								newY));
					}
					// Reset so the new column's extremes start from its own first sample. lastTop
					// grows to the largest y, which is the lowest price, and lastBottom shrinks to
					// the smallest y, which is the highest price.
					lastBottom = Integer.MAX_VALUE;
					lastTop = 0;
				} else {
					// Same column as the previous sample: lastX stays, and only the column's y
					// range widens below.
					newX = lastX;
				}

				if (lastTop < newY) {
					lastTop = newY;
				}
				if (lastBottom > newY) {
					lastBottom = newY;
				}

				lastIndex = i;
				lastY = newY;
				i++;
				prevPrice = price;
				lastX = newX;
				prevMinute = xmin;
			}

			// Stores the last open column, with 0 as its next-column minute. Its closing y falls
			// back to the column's own last y when the data ran out after the last index was
			// reached and the column is left of right - 1; that keeps the line running to the
			// right edge. Otherwise it is newY, which is 0 when the data simply ran out, so no
			// tail is drawn.
			if (lastX > 0) {
				int lastY2 = newY == 0 && reachedEnd && lastX < chartRect.right - 1 ? lastY : newY;

				if (!priceMap.containsKey(lastX)) {
					priceMap.put(lastX, new BarPoint(avgA, avgB, prevPrice,
							prevMinute, 0, lastTop, lastBottom, lastY, lastY2));
				}
			}
			// Passes the stopping index and the last sample read to the state's tick tracker. On
			// exhausted data i is the last processed index; otherwise it is the index of the
			// sample that ended the walk.
			if (rt != null) {
				state.tickState.update(i, rt);
			}
		}
	}

	/**
	 * Builds the compared symbol's map (onDraw passes subData) and picks its scale from the market
	 * of the current portfolio item. If that commodity is not found, only priceScale changes and
	 * the rest of the scale stays as the previous build left it. Its x positions are shifted by
	 * subWindowStart - windowStart so its minutes line up with the main window. Any sample past
	 * the state's last index ends the walk, even the first.
	 */
	public void buildPriceMapForStock(ChartState state) {

		if (state.getCurrentSymbol() == null) {
			return;
		}
		stockCode = state.getCurrentSymbol();
		priceMap = state.SortedMap;

		float openPrice = state.getPivotPrice();

		CommodityRepository commo = CommodityRepository.cache.getCommodity(PortfolioManager.getCurrentItem());

		if (commo != null) {
			if (commo.getMarket() == SecurityType.Stock) {
				// A high at or below the open bound and a low at or above the close bound mean the
				// prices stayed inside those bounds. Tradition mode then scales to the wider limit
				// swing; otherwise it scales to the bounds themselves.
				if (!(state.getHighPrice() > state.getOpenPrice())
						&& !(state.getLowPrice() < state.getClosePrice())) {
					if (TabFragment.traditionMode) {
						priceCenter = state.getPivotPrice();
						// Symmetric around the pivot, using the wider side. Example: pivot 100,
						// upper 110, lower 91: 10 is greater than 9, so priceRangeUp is 10 and
						// priceRangeDown is 100 - 110 = -10.
						priceRangeUp = (state.getUpperLimit() - state
								.getPivotPrice()) > (state.getPivotPrice() - state
								.getLowerLimit()) ? state.getUpperLimit()
								- state.getPivotPrice() : state.getPivotPrice()
								- state.getLowerLimit();
						priceRangeDown = (state.getUpperLimit() - state
								.getPivotPrice()) > (state.getPivotPrice() - state
								.getLowerLimit()) ? state.getPivotPrice()
								- state.getUpperLimit() : state.getLowerLimit()
								- state.getPivotPrice();
					} else {
						priceCenter = state.getPivotPrice();
						priceRangeUp = state.getOpenPrice() - state.getPivotPrice();
						priceRangeDown = state.getClosePrice() - state.getPivotPrice();
					}
				} else {
					// Prices left the bounds, so the scale uses the wider of the high and low
					// swings, mirrored in the same way.
					priceCenter = state.getPivotPrice();
					priceRangeUp = (state.getHighPrice() - state.getPivotPrice()) > (state
							.getPivotPrice() - state.getLowPrice()) ? state
							.getHighPrice() - state.getPivotPrice() : state
							.getPivotPrice() - state.getLowPrice();
					priceRangeDown = (state.getHighPrice() - state.getPivotPrice()) > (state
							.getPivotPrice() - state.getLowPrice()) ? state
							.getPivotPrice() - state.getHighPrice() : state
							.getLowPrice() - state.getPivotPrice();
				}
			} else if (TabFragment.traditionMode) {
				// Non-stocks in tradition mode get a fixed 7 percent each way; a pivot of 50 gives
				// +3.5 and -3.5.
				priceCenter = state.getPivotPrice();
				priceRangeUp = state.getPivotPrice() * 0.01f * 7;
				priceRangeDown = -(state.getPivotPrice() * 0.01f) * 7;
			} else {
				// scale by the wider swing of the main and the compared symbol
				float mainRange = mainData.swingRatio();
				float subRange = subData.swingRatio();

				// swingRatio is treated as a percentage of the pivot. Example: main 2.5 and
				// compared 4 on pivot 80 pick 4, giving spans of +3.2 and -3.2.
				if (mainRange > subRange) {
					priceCenter = state.getPivotPrice();
					priceRangeUp = state.getPivotPrice() * 0.01f * mainRange;
					priceRangeDown = -(state.getPivotPrice() * 0.01f) * mainRange;
				} else {
					priceCenter = state.getPivotPrice();
					priceRangeUp = state.getPivotPrice() * 0.01f * subRange;
					priceRangeDown = -(state.getPivotPrice() * 0.01f) * subRange;
				}
			}
		}
		priceScale = chartRect.centerY() - chartRect.top;

		priceMap.clear();
		state.setStartIndex(0);
		state.setDataOffset(state.setDataLimit(0));

		List<RtSample> list = state.quote.getSamples();
		if (pointCount == 1) {
			state.selectSymbol(PortfolioManager.getCurrentItem());
			updateIndexValues();
		}

		synchronized (list) {

			int count = list.size();

			if (count == 0) {
				return;
			}
			RtSample rt = null;
			int i = 0;
			int lastX = 0;
			boolean reachedEnd = false;
			float avgA = 0;
			float avgB = 0;
			float prevPrice = 0;
			int prevMinute = 0;
			int lastIndex = 0;
			int lastBottom = 0;
			int lastY = 0;
			int lastTop = 0;
			int newY;

			while (true) {
				if (i >= count) {
					i = lastIndex;
					newY = 0;
					break;
				}
				rt = list.get(i);

				int xmin = rt.getMinute();
				if (xmin > state.getLastIndex()) {
					newY = 0;
					break;
				}
				if (xmin == state.getLastIndex()) {
					reachedEnd = true;
				}

				avgA = rt.getRatioA();
				avgB = rt.getRatioB();

				float price = rt.getPrice();
				if (xmin < windowStart) {
					openPrice = price;
				}

				// Shifts onto the main axis. Example: display index 10 with subWindowStart 540 and
				// windowStart 525 becomes 25 before scaling.
				int offsetX = (state.toDisplayIndex(xmin) + subWindowStart - windowStart)
						* chartRect.width() / pointCount;

				if (offsetX < 0) {
					offsetX = 0;
				}
				int newX = offsetX + chartRect.left;

				newY = priceToY(rt.getPrice());

				if (i == 0 && newX != chartRect.left) {
					firstX = newX;
					firstY = newY;

					hasFirstMark = true;
				}

				if (lastX != newX) {
					// Here newY is zeroed first and the loop always stops; the outcome matches the
					// other builders' edge test.
					if (newX >= chartRect.right) {
						if (lastX == chartRect.right - 1) {
							newY = 0;
						}
						break;
					}

					if (lastX == 0) {
						state.setStartIndex(xmin);
						state.setDataLimit(newY);

						if (newX != chartRect.left) {
							state.setDataOffset(priceToY(openPrice));
						}
					} else if (!priceMap.containsKey(lastX)) {
						priceMap.put(lastX, new BarPoint(avgA, avgB,
								prevPrice, prevMinute, xmin, lastTop,
								lastBottom, lastY, newY));
					}
					lastBottom = Integer.MAX_VALUE;
					lastTop = 0;
				} else {
					newX = lastX;
				}

				if (lastTop < newY) {
					lastTop = newY;
				}
				if (lastBottom > newY) {
					lastBottom = newY;
				}
				lastIndex = i;
				lastY = newY;
				i++;
				lastX = newX;
				prevPrice = price;
				prevMinute = xmin;
			}

			if (lastX > 0) {
				int lastY2 = newY;

				if (newY == 0 && reachedEnd && lastX < chartRect.right - 1) {
					lastY2 = lastY;
				}
				if (!priceMap.containsKey(lastX)) {
					priceMap.put(lastX, new BarPoint(avgA, avgB, prevPrice,
							prevMinute, 0, lastTop, lastBottom, lastY,
							lastY2));
				}

			}
			if (rt != null) {
				state.tickState.update(i, rt);
			}
		}
	}

	/**
	 * Builds the main map like buildPriceMap, but chooses its own scale, and any sample past the
	 * last index ends the walk. In CDP mode it centres on the quote's close when the quote's high
	 * and low both lie outside the state's; otherwise it uses the pivot and the wider limit swing.
	 * Compare mode uses swing ratios, and the default case uses the wider limit swing.
	 */
	public void buildPriceMapForTrend(ChartState state) {
		if (state.getSymbol() == null) {
			return;
		}
		stockCode = state.getSymbol();
		priceMap = state.SortedMap;
		float openPrice = state.getPivotPrice();
		if (TabFragment.cdpEnabled) {
			// Requires a nonzero quote high above the state's high together with a quote low below
			// the state's low.
			if (mainData.quote.getHighPrice() != 0.0f
					&& !(mainData.quote.getHighPrice() <= state.getHighPrice())
					&& !(mainData.quote.getLowPrice() >= state.getLowPrice())) {
				priceCenter = mainData.quote.getClosePrice();
				priceRangeUp = mainData.quote.getHighPrice()
						- mainData.quote.getClosePrice();
				priceRangeDown = mainData.quote.getLowPrice()
						- mainData.quote.getClosePrice();
				// Leaves room for a label row at the top. With centerY 250, top 10 and a 20-pixel
				// label paint the scale is 250 - 35 = 215 instead of 240, so the quote's high sits
				// 25 pixels below the top.
				priceScale = chartRect.centerY()
						- (chartRect.top + (int) bluePricePaint.getTextSize() + 5);
			} else {
				priceCenter = state.getPivotPrice();
				priceRangeUp = (state.getUpperLimit() - state.getPivotPrice()) > (state
						.getPivotPrice() - state.getLowerLimit()) ? state
						.getUpperLimit() - state.getPivotPrice() : state
						.getPivotPrice() - state.getLowerLimit();
				priceRangeDown = (state.getUpperLimit() - state
						.getPivotPrice()) > (state.getPivotPrice() - state
						.getLowerLimit()) ? state.getPivotPrice()
						- state.getUpperLimit() : state.getLowerLimit()
						- state.getPivotPrice();

				priceScale = chartRect.centerY() - chartRect.top;
			}
		} else if (TabFragment.compareMode) {
			// A compared symbol captioned TW scales to the wider of the two swing ratios; any
			// other caption uses only the main ratio.
			if (subData.getCaption().equals("TW")) {
				float mainRange = mainData.swingRatio();
				float subRange = subData.swingRatio();

				if (mainRange > subRange) {
					priceCenter = state.getPivotPrice();
					priceRangeUp = state.getPivotPrice() * 0.01f * mainRange;
					priceRangeDown = -(state.getPivotPrice() * 0.01f) * mainRange;
				} else {
					priceCenter = state.getPivotPrice();
					priceRangeUp = state.getPivotPrice() * 0.01f * subRange;
					priceRangeDown = -(state.getPivotPrice() * 0.01f) * subRange;
				}
				priceScale = chartRect.centerY() - chartRect.top;
			} else {
				float mainRange = mainData.swingRatio();
				priceCenter = state.getPivotPrice();
				priceRangeUp = state.getPivotPrice() * 0.01f * mainRange;
				priceRangeDown = -(state.getPivotPrice() * 0.01f) * mainRange;
				priceScale = chartRect.centerY() - chartRect.top;
			}
		} else {
			priceCenter = state.getPivotPrice();
			priceRangeUp = (state.getUpperLimit() - state.getPivotPrice()) > (state
					.getPivotPrice() - state.getLowerLimit()) ? state
					.getUpperLimit() - state.getPivotPrice() : state
					.getPivotPrice() - state.getLowerLimit();
			priceRangeDown = (state.getUpperLimit() - state.getPivotPrice()) > (state
					.getPivotPrice() - state.getLowerLimit()) ? state
					.getPivotPrice() - state.getUpperLimit() : state
					.getLowerLimit() - state.getPivotPrice();

			priceScale = chartRect.centerY() - chartRect.top;
		}
		priceMap.clear();
		state.setStartIndex(0);
		state.setDataOffset(state.setDataLimit(0));

		List<RtSample> list = state.quote.getSamples();
		if (pointCount == 1) {
			state.selectSymbol(stockCode);
			updateIndexValues();
		}

		synchronized (list) {

			int count = list.size();

			if (count == 0) {
				return;
			}
			RtSample rt = null;
			int i = 0;
			int lastX = 0;
			boolean reachedEnd = false;
			float avgA = 0;
			float avgB = 0;
			int lastIndex = 0;
			float prevPrice = 0;
			int prevMinute = 0;
			int lastTop = 0, lastBottom = 0, lastY = 0;
			int newY;

			while (true) {
				if (i >= count) {
					i = lastIndex;
					newY = 0;
					break;
				}
				rt = list.get(i);

				int xmin = rt.getMinute();

				if (xmin > state.getLastIndex()) {
					newY = 0;
					break;
				}
				if (xmin == state.getLastIndex()) {
					reachedEnd = true;
				}

				avgA = rt.getRatioA();
				avgB = rt.getRatioB();

				float price = rt.getPrice();
				if (xmin < windowStart) {
					openPrice = price;
				}
				int offsetX = state.toDisplayIndex(xmin) * chartRect.width() / pointCount;

				if (offsetX < 0) {
					offsetX = 0;
				}
				int newX = chartRect.left + offsetX;

				newY = priceToY(rt.getPrice());

				if (i == 0 && newX != chartRect.left) {
					firstX = newX;
					firstY = newY;

					hasFirstMark = true;
				}

				if (lastX != newX) {
					if (newX >= chartRect.right) {
						if (lastX != chartRect.right - 1) {
							break;
						}

						newY = 0;
						break;
					}

					if (lastX == 0) {
						state.setStartIndex(xmin);
						state.setDataLimit(newY);

						if (newX != chartRect.left) {
							state.setDataOffset(priceToY(openPrice));
						}
					} else if (!priceMap.containsKey(lastX)) {
						priceMap.put(lastX, new BarPoint(avgA, avgB, prevPrice,
								prevMinute, xmin, lastTop, lastBottom,
								lastY, newY));
					}
					lastBottom = Integer.MAX_VALUE;
					lastTop = 0;
				} else {
					newX = lastX;
				}

				if (lastTop < newY) {
					lastTop = newY;
				}
				if (lastBottom > newY) {
					lastBottom = newY;
				}

				lastIndex = i;
				lastY = newY;
				i++;
				prevPrice = price;
				lastX = newX;
				prevMinute = xmin;
			}

			if (lastX > 0) {
				int lastY2 = newY == 0 && reachedEnd && lastX < chartRect.right - 1 ? lastY : newY;

				if (!priceMap.containsKey(lastX)) {
					priceMap.put(lastX, new BarPoint(avgA, avgB, prevPrice,
							prevMinute, 0, lastTop, lastBottom, lastY, lastY2));
				}
			}
			if (rt != null) {
				state.tickState.update(i, rt);
			}
		}
	}

	/**
	 * onDraw uses this for the main symbol while its day stays within 1 percent of the pivot.
	 * Outside the CDP and compare cases the scale is a fixed 1 percent of the pivot each way. The
	 * walk matches buildPriceMapForTrend, except that a stored bar carries the ratios of the last
	 * sample in the closed column; the other builders pass the ratios of the sample that opens the
	 * new column.
	 */
	public void buildPriceMapForSub(ChartState chartState) {
		if (chartState.getSymbol() == null) {
			return;
		}
		stockCode = chartState.getSymbol();
		priceMap = chartState.SortedMap;

		float openPrice = chartState.getPivotPrice();

		if (TabFragment.cdpEnabled) {
			// Uses the quote's own range only when its high is above pivot + 1 percent and its low
			// is below pivot - 1 percent; with pivot 100 that means a high above 101 and a low
			// below 99.
			if (mainData.quote.getHighPrice() != 0.0f
					&& !(mainData.quote.getHighPrice() <= chartState
							.getPivotPrice() + chartState.getPivotPrice() * 0.01f)
					&& !(mainData.quote.getLowPrice() >= chartState
							.getPivotPrice() - chartState.getPivotPrice() * 0.01f)) {
				priceCenter = mainData.quote.getClosePrice();
				priceRangeUp = mainData.quote.getHighPrice()
						- mainData.quote.getClosePrice();
				priceRangeDown = mainData.quote.getLowPrice()
						- mainData.quote.getClosePrice();
				priceScale = chartRect.centerY()
						- (chartRect.top + (int) bluePricePaint.getTextSize() + 5);
			} else {
				priceCenter = chartState.getPivotPrice();
				// With pivot 100 the span is 1 each way, so 101 reaches the top and 99 the bottom.
				priceRangeUp = chartState.getPivotPrice() * 0.01f;
				priceRangeDown = -(chartState.getPivotPrice() * 0.01f);
				priceScale = chartRect.centerY() - chartRect.top;
			}
		} else if (TabFragment.compareMode) {

			if (subData.getCaption().equals("TW")) {
				float subRange = subData.swingRatio();
				priceCenter = chartState.getPivotPrice();
				priceRangeUp = chartState.getPivotPrice() * 0.01f * subRange;
				priceRangeDown = -(chartState.getPivotPrice() * 0.01f) * subRange;
				priceScale = chartRect.centerY() - chartRect.top;
			} else {
				float mainRange = mainData.swingRatio();
				priceCenter = chartState.getPivotPrice();
				priceRangeUp = chartState.getPivotPrice() * 0.01f * mainRange;
				priceRangeDown = -(chartState.getPivotPrice() * 0.01f) * mainRange;
				priceScale = chartRect.centerY() - chartRect.top;
			}
		} else {

			priceCenter = chartState.getPivotPrice();
			priceRangeUp = chartState.getPivotPrice() * 0.01f;
			priceRangeDown = -(chartState.getPivotPrice() * 0.01f);
			priceScale = chartRect.centerY() - chartRect.top;
		}

		priceMap.clear();
		chartState.setStartIndex(0);
		chartState.setDataOffset(chartState.setDataLimit(0));

		List<RtSample> list = chartState.quote.getSamples();
		if (pointCount == 1) {
			chartState.selectSymbol(stockCode);
			updateIndexValues();
		}

		synchronized (list) {

			int count = list.size();

			if (count == 0) {
				return;
			}
			RtSample rt = null;
			int i = 0;
			int lastX = 0;
			boolean reachedEnd = false;
			int lastIndex = 0;
			float avgA = 0;
			float avgB = 0;
			float prevPrice = 0;
			int prevMinute = 0;
			int lastTop = 0;
			int lastBottom = 0;
			int lastY = 0;
			int newY;

			while (true) {
				if (i >= count) {
					i = lastIndex;
					newY = 0;
					break;
				}
				rt = list.get(i);

				int xmin = rt.getMinute();

				if (xmin > chartState.getLastIndex()) {
					newY = 0;
					break;
				}
				if (xmin == chartState.getLastIndex()) {
					reachedEnd = true;
				}

				// ratios of this sample are stored with the next bar
				float ratioA = rt.getRatioA();
				float ratioB = rt.getRatioB();

				float price = rt.getPrice();
				if (xmin < windowStart) {
					openPrice = price;
				}
				int offsetX = chartState.toDisplayIndex(xmin) * chartRect.width()
						/ pointCount;

				if (offsetX < 0) {
					offsetX = 0;
				}
				int newX = offsetX + chartRect.left;

				newY = priceToY(rt.getPrice());

				if (i == 0 && newX != chartRect.left) {
					firstX = newX;
					firstY = newY;

					hasFirstMark = true;
				}

				if (lastX != newX) {
					if (newX >= chartRect.right) {
						if (lastX != chartRect.right - 1) {
							break;
						}
						newY = 0;
						break;
					}

					if (lastX == 0) {
						chartState.setStartIndex(xmin);
						chartState.setDataLimit(newY);

						if (newX != chartRect.left) {
							chartState.setDataOffset(priceToY(openPrice));
						}
					} else if (!priceMap.containsKey(lastX)) {
						priceMap.put(lastX, new BarPoint(avgA, avgB, prevPrice,
								prevMinute, xmin, lastTop, lastBottom,
								lastY, newY));
					}
					lastBottom = Integer.MAX_VALUE;
					lastTop = 0;
				} else {
					newX = lastX;
				}

				if (lastTop < newY) {
					lastTop = newY;
				}
				if (lastBottom > newY) {
					lastBottom = newY;
				}

				lastIndex = i;
				i++;
				lastY = newY;
				avgA = ratioA;
				avgB = ratioB;
				prevPrice = price;
				lastX = newX;
				prevMinute = xmin;
			}

			if (lastX > 0) {
				int lastY2 = newY == 0 && reachedEnd && lastX < chartRect.right - 1 ? lastY : newY;

				if (!priceMap.containsKey(lastX)) {
					priceMap.put(lastX, new BarPoint(avgA, avgB, prevPrice,
							prevMinute, 0, lastTop, lastBottom, lastY, lastY2));
				}

			}
			if (rt != null) {
				chartState.tickState.update(i, rt);
			}
		}
	}

	/**
	 * Builds averageMap, one bar per column, from the running volume-weighted average of the main
	 * samples. In tradition mode it first rebuilds mainData's price map through
	 * buildPriceMapForTrend and reuses that scale. Otherwise it sets the scale here, except in CDP
	 * mode outside the stock branch, where the previous build's scale stays.
	 */
	public void buildAveragePriceMap(ChartState state) {
		if (state.getSymbol() == null) {
			return;
		}
		stockCode = state.getSymbol();
		averageMap = new TreeMap<Integer, BarPoint>();
		float openPrice = state.getPivotPrice();

		CommodityRepository commo = CommodityRepository.cache.getCommodity(stockCode);
		// The price map rebuilt here is mainData's, whatever state is passed in, and the rebuild
		// also sets priceMap and may set hasFirstMark.
		if (TabFragment.traditionMode) {
			buildPriceMapForTrend(mainData);
		} else if (!TabFragment.traditionMode) {
			if (commo.getMarket() == SecurityType.Stock
					&& mainData.getOpenPrice() != 0) {
				if (!(mainData.getHighPrice() > mainData.getOpenPrice())
						&& !(mainData.getLowPrice() < mainData.getClosePrice())) {
					priceCenter = state.getPivotPrice();
					priceRangeUp = state.getOpenPrice() - state.getPivotPrice();
					priceRangeDown = state.getClosePrice() - state.getPivotPrice();
					priceScale = chartRect.centerY() - chartRect.top;
				} else {
					priceCenter = state.getPivotPrice();
					priceRangeUp = (state.getUpperLimit() - state.getPivotPrice()) > (state
							.getPivotPrice() - state.getLowerLimit()) ? state
							.getUpperLimit() - state.getPivotPrice() : state
							.getPivotPrice() - state.getLowerLimit();
					priceRangeDown = (state.getUpperLimit() - state
							.getPivotPrice()) > (state.getPivotPrice() - state
							.getLowerLimit()) ? state.getPivotPrice()
							- state.getUpperLimit() : state.getLowerLimit()
							- state.getPivotPrice();

					priceScale = chartRect.centerY() - chartRect.top;
				}
			} else if (!(mainData.getHighPrice() > mainData.getPivotPrice() * 0.01f
					+ mainData.getPivotPrice())
					&& !(mainData.getLowPrice() < mainData.getPivotPrice()
							- mainData.getPivotPrice() * 0.01f)) {
				if (!TabFragment.cdpEnabled) {
					Log.d("jdoe", "p2-1");
					priceCenter = state.getPivotPrice();
					priceRangeUp = state.getPivotPrice() * 0.01f;
					priceRangeDown = -(state.getPivotPrice() * 0.01f);
					priceScale = chartRect.centerY() - chartRect.top;
				}
			} else if (!TabFragment.cdpEnabled) {
				priceCenter = state.getPivotPrice();
				priceRangeUp = (state.getUpperLimit() - state
						.getPivotPrice()) > (state.getPivotPrice() - state
						.getLowerLimit()) ? state.getUpperLimit()
						- state.getPivotPrice() : state.getPivotPrice()
						- state.getLowerLimit();
				priceRangeDown = (state.getUpperLimit() - state
						.getPivotPrice()) > (state.getPivotPrice() - state
						.getLowerLimit()) ? state.getPivotPrice()
						- state.getUpperLimit() : state.getLowerLimit()
						- state.getPivotPrice();
				priceScale = chartRect.centerY() - chartRect.top;
			}
		}

		averageMap.clear();
		state.setStartIndex(0);
		state.setDataOffset(state.setDataLimit(0));

		List<RtSample> list = state.quote.getSamples();
		if (pointCount == 1) {
			state.selectSymbol(stockCode);
			updateIndexValues();
		}

		synchronized (list) {

			int count = list.size();
			if (count == 0) {
				return;
			}
			RtSample rt = null;
			int i = 0;
			float priceTotal = 0;
			float priceWeight = 0;
			int lastX = 0;
			boolean reachedEnd = false;
			float avgA = 0;
			float avgB = 0;
			float prevAverage = 0;
			int prevMinute = 0;
			int lastIndex = 0;
			int lastTop = 0;
			int lastBottom = 0;
			int lastY = 0;
			int newY;

			while (true) {
				if (i >= count) {
					i = lastIndex;
					newY = 0;
					break;
				}
				rt = list.get(i);

				int xmin = rt.getMinute();

				if (xmin > state.getLastIndex()) {
					newY = 0;
					break;
				}
				if (xmin == state.getLastIndex()) {
					reachedEnd = true;
				}

				avgA = rt.getRatioA();
				avgB = rt.getRatioB();

				// volume weighted average price
				priceTotal += rt.getPrice() * rt.getDelta();
				// Example: a sample at 100 with delta 10 and one at 102 with delta 30 give (1000 +
				// 3060) / 40 = 101.5.
				priceWeight += (float) rt.getDelta();

				float average = priceTotal / priceWeight;

				// Before any delta arrives, the total and the weight are both 0, and 0/0 is NaN.
				// Replacing it with 0 makes priceToY return 0, which the line drawers skip.
				if (Float.isNaN(average)) {
					average = 0;
				}

				// This uses <= where the price builders use <, so a sample exactly at windowStart
				// also sets the opening value.
				if (xmin <= windowStart) {
					openPrice = average;
				}
				int offsetX = state.toDisplayIndex(xmin) * chartRect.width()
						/ pointCount;

				if (offsetX < 0) {
					offsetX = 0;
				}
				int newX = offsetX + chartRect.left;

				newY = priceToY(average);

				if (i == 0 && newX != chartRect.left) {
					firstX = newX;
					firstY = newY;

					hasFirstMark = true;
				}

				if (lastX != newX) {
					if (newX >= chartRect.right) {
						if (lastX != chartRect.right - 1) {
							break;
						}

						newY = 0;
						break;
					}

					if (lastX == 0) {
						state.setStartIndex(xmin);
						state.setDataLimit(newY);

						if (newX != chartRect.left) {
							state.setDataOffset(priceToY(openPrice));
						}
					} else if (!averageMap.containsKey(lastX)) {
						averageMap.put(lastX, new BarPoint(avgA, avgB,
								prevAverage, prevMinute, xmin, lastTop,
								lastBottom, lastY, newY));
					}
					lastTop = 0;
					lastBottom = Integer.MAX_VALUE;
				} else {
					newX = lastX;
				}

				if (lastTop < newY) {
					lastTop = newY;
				}
				if (lastBottom > newY) {
					lastBottom = newY;
				}

				lastIndex = i;
				lastY = newY;
				prevMinute = xmin;
				i++;
				lastX = newX;
				prevAverage = average;
			}
			// Same end rule as the price builders, but newY itself is overwritten before the final
			// bar is stored.
			if (lastX > 0) {
				if (newY == 0 && reachedEnd && lastX < chartRect.right - 1) {
					newY = lastY;
				}
				if (!averageMap.containsKey(lastX)) {
					averageMap.put(lastX, new BarPoint(avgA, avgB, prevAverage,
							prevMinute, 0, lastTop, lastBottom, lastY, newY));
				}
			}
			if (rt != null) {
				state.tickState.update(i, rt);
			}
		}
	}

	/**
	 * The five levels drawn by drawCdpLabels, filled from mainData's quote on each call.
	 */
	float lastPrice, highPrice, nearHighPrice, nearLowPrice, lowPrice;
	/**
	 * Computed in drawCdpLabels and passed to priceToYFlagged, which ignores it, so it does not
	 * change where any level is drawn.
	 */
	boolean labelsAbove;

	/**
	 * Draws five dashed price levels from the main quote (high, near high, last, near low and
	 * low), labels them at the left edge and puts a tick at each level. When labels would overlap
	 * the last price's label, they are stacked one text height apart from it instead of at their
	 * own y. A label is skipped when its formatted text equals its neighbour's. Nothing is drawn
	 * when the portfolio cache has no entry for stockCode.
	 */
	private void drawCdpLabels(Canvas canvas) {

		int yOff, bottomOff;

		// Offsets for clamping the high and low labels. Only 360dp-wide screens with a known
		// height change them: heights 961 to 1280 give 32 and 36, and heights 1281 to 1920 give 53
		// and 36. Every other case uses 18 and 30.
		if (FragmentTabActivity.smallestScreenWidthDp != 360 || RealtimeChartFragment.screenHeight > 960
				|| RealtimeChartFragment.screenHeight == 0) {
			if (FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenHeight <= 1280
					&& RealtimeChartFragment.screenHeight != 0) {
				yOff = 32;
				bottomOff = 36;
			} else if (FragmentTabActivity.smallestScreenWidthDp != 360 || RealtimeChartFragment.screenHeight > 1920
					|| RealtimeChartFragment.screenHeight == 0) {
				yOff = 18;
				bottomOff = 30;
			} else {
				yOff = 53;
				bottomOff = 36;
			}
		} else {
			yOff = 18;
			bottomOff = 30;
		}

		CommodityRepository commo2 = CommodityRepository.cache.getCommodity(mainData.getSymbol());

		// fall back to the default item when the market is unknown
		if (commo2.getMarket() == null) {
			mainData.selectSymbol(PortfolioManager.getDefaultItem());
			commo2 = CommodityRepository.cache.getCommodity(mainData.getSymbol());
		}
		// A stock gets the lower layout (labelsAbove false, priceLabelsVisible true) only when the
		// high does not reach the open bound, the low does not reach the close bound (a zero high
		// or low counts as not reaching), and the high label's top, at y + 3 - text size, stays at
		// least 36 pixels below the plot top.
		if (commo2.getMarket() == SecurityType.Stock) {

			if ((mainData.getOpenPrice() <= mainData.quote.getHighPrice() && mainData.quote
					.getHighPrice() > 0.0f)
					|| (mainData.getClosePrice() >= mainData.quote
							.getLowPrice() && mainData.quote.getLowPrice() > 0.0f)) {
				labelsAbove = true;
				priceLabelsVisible = false;
			} else if ((priceToYFlagged(labelsAbove, highPrice) + 3 - blackFillPaint.getTextSize()) < chartRect.top + 36) {
				labelsAbove = true;
				priceLabelsVisible = false;
			} else {
				labelsAbove = false;
				priceLabelsVisible = true;
			}

		} else {
			labelsAbove = true;
			priceLabelsVisible = false;
		}

		String symbol = PortfolioManager.getDefaultItem();

		float dashRange[][] = { { 0.5f, 1.5f }, { 0.5f, 2.5f },
				{ 1.5f, 3.5f }, { 2.5f, 4.5f }, { 3.5f, 5.5f }, { 4.5f, 5.5f } };

		if (!PortfolioManager.cacheBySymbol.containsKey(stockCode)) {
			Log.d("test", "!Portfolio.AllPortfolioItems.containsKey(CommoID)return ");
			return;
		}
		List<PriceBar> list = PortfolioManager.cacheBySymbol.get(stockCode).dataStore.getBars(com.quadetec.android.quadetec.data.loader.QuoteCache.Period.DAILY);
		if (list.size() != 0) {

			int tempDate = PortfolioManager.cacheBySymbol
					.get(stockCode).realtime.getMaxValue();
			PriceBar lastItem = list.get(list.size() - 1);

			if (list.size() > 1) {
				Log.d("test", "list.size() > 1");
				if (tempDate == list.get(list.size() - 1).getDate()) {
					PriceBar lastItem2 = list.get(list.size() - 2);
				}
			}
		}

		if (!Quadetec.isLpcbSource()) {
			lastPrice = mainData.quote.getClosePrice();
		} else {
			lastPrice = mainData.quote.getClosePrice();
		}

		highPrice = mainData.quote.getHighPrice();
		nearHighPrice = mainData.quote.getMaxIndex();
		nearLowPrice = mainData.quote.getMinIndex();
		lowPrice = mainData.quote.getLowPrice();

		Log.d("test", "AH:" + String.valueOf(mainData.quote.getHighPrice()));
		Log.d("test", "NH:" + String.valueOf(mainData.quote.getMaxIndex()));
		Log.d("test", "NL:" + String.valueOf(mainData.quote.getMinIndex()));
		Log.d("test", "AL:" + String.valueOf(mainData.quote.getLowPrice()));

		// Index order matters: paint[i] colours cdp[i], and the label code below reads the levels
		// by index 0 to 4.
		float cdp[] = { highPrice, nearHighPrice, lastPrice, nearLowPrice,
				lowPrice };

		Paint paint[] = { redPricePaint, olivePricePaint, bluePricePaint,
				brownPricePaint, greenPricePaint };
		// A level's dashed line is drawn only when its y lies strictly inside the plot. A zero
		// price maps to y 0 and is left out.
		for (int i = 0; i < cdp.length; i++) {
			if (priceToYFlagged(labelsAbove, cdp[i]) < chartRect.bottom
					&& priceToYFlagged(labelsAbove, cdp[i]) > chartRect.top && priceToYFlagged(labelsAbove, cdp[i]) > 0) {
				drawDashedLine(chartRect.left,
						priceToYFlagged(labelsAbove, cdp[i]), chartRect.right,
						priceToYFlagged(labelsAbove, cdp[i]), (float) 3.0, canvas,
						paint[i]);
			}
		}

		for (int i = 0; i < cdp.length && !(mainData.quote.getLastPrice() > cdp[i]); i++) {
		}
		if ((FragmentTabActivity.smallestScreenWidthDp != 360 || RealtimeChartFragment.screenHeight > 1280
				|| RealtimeChartFragment.screenHeight == 0)
				&& FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenHeight <= 1920) {
			int screenHeight = RealtimeChartFragment.screenHeight;
		}

		// The last price's label is always drawn, at its own y.
		canvas.drawText(PriceFormatter.formatPrice(symbol, lastPrice),
				chartRect.left - 2, priceToYFlagged(labelsAbove, cdp[2]),
				bluePricePaint);

		// If near high's y is within one text height above the last price's y, the labels would
		// collide. Near high then goes one text height above the last label, and high two heights
		// above, each only when its text differs from the one below it.
		if (priceToYFlagged(labelsAbove, cdp[2])
				- bluePricePaint.getTextSize() <= priceToYFlagged(labelsAbove, cdp[1])) {
			if (!PriceFormatter.formatPrice(symbol, nearHighPrice).equals(
					PriceFormatter.formatPrice(symbol, lastPrice))
					&& priceToYFlagged(labelsAbove, cdp[1]) < chartRect.bottom
					&& priceToYFlagged(labelsAbove, cdp[1]) > chartRect.top
					&& priceToYFlagged(labelsAbove, cdp[1]) > 0) {
				canvas.drawText(PriceFormatter.formatPrice(symbol, nearHighPrice),
						chartRect.left - 2, priceToYFlagged(labelsAbove, cdp[2]) - bluePricePaint.getTextSize(),
						olivePricePaint);
			}
			if (priceToYFlagged(labelsAbove, cdp[0]) >= priceToYFlagged(labelsAbove, cdp[2]) - bluePricePaint.getTextSize() * 2) {
				if (!PriceFormatter.formatPrice(symbol, highPrice).equals(
						PriceFormatter.formatPrice(symbol, nearHighPrice))
						&& priceToYFlagged(labelsAbove, cdp[0]) < chartRect.bottom
						&& priceToYFlagged(labelsAbove, cdp[0]) > chartRect.top
						&& priceToYFlagged(labelsAbove, cdp[0]) > 0) {
					canvas.drawText(PriceFormatter.formatPrice(symbol, highPrice),
							chartRect.left - 2, priceToYFlagged(labelsAbove, cdp[2])
									- bluePricePaint.getTextSize() * 2, redPricePaint);
				}
			} else if (!PriceFormatter.formatPrice(symbol, highPrice).equals(
					PriceFormatter.formatPrice(symbol, nearHighPrice))
					&& priceToYFlagged(labelsAbove, cdp[0]) < chartRect.bottom
					&& priceToYFlagged(labelsAbove, cdp[0]) > chartRect.top
					&& priceToYFlagged(labelsAbove, cdp[0]) > 0) {
				canvas.drawText(PriceFormatter.formatPrice(symbol, highPrice),
						chartRect.left - 2, priceToYFlagged(labelsAbove, cdp[0]), redPricePaint);
			}
		} else {

			// No collision with the last label: near high is drawn at its own y, and high is
			// stacked one text height above near high when those two are close, otherwise placed
			// at its own y with clamping near the top.
			if (!PriceFormatter.formatPrice(symbol, nearHighPrice).equals(
					PriceFormatter.formatPrice(symbol, lastPrice))
					&& priceToYFlagged(labelsAbove, cdp[1]) < chartRect.bottom
					&& priceToYFlagged(labelsAbove, cdp[1]) > chartRect.top
					&& priceToYFlagged(labelsAbove, cdp[1]) > 0) {
				canvas.drawText(PriceFormatter.formatPrice(symbol, nearHighPrice),
						chartRect.left - 2, priceToYFlagged(labelsAbove, cdp[1]), olivePricePaint);
			}
			if (priceToYFlagged(labelsAbove, cdp[1]) - bluePricePaint.getTextSize() <= priceToYFlagged(labelsAbove, cdp[0])) {
				if (!PriceFormatter.formatPrice(symbol, highPrice).equals(
						PriceFormatter.formatPrice(symbol, nearHighPrice))
						&& priceToYFlagged(labelsAbove, cdp[0]) < chartRect.bottom
						&& priceToYFlagged(labelsAbove, cdp[0]) > chartRect.top
						&& priceToYFlagged(labelsAbove, cdp[0]) > 0
						&& !(priceToYFlagged(labelsAbove, cdp[1]) - bluePricePaint.getTextSize() * 2 < chartRect.top)) {
					canvas.drawText(
							PriceFormatter.formatPrice(symbol, highPrice),
							chartRect.left - 2,
							priceToYFlagged(labelsAbove, cdp[1]) - bluePricePaint.getTextSize(),
							redPricePaint);
				}
			} else if (!PriceFormatter.formatPrice(symbol, highPrice).equals(
					PriceFormatter.formatPrice(symbol, nearHighPrice))
					&& priceToYFlagged(labelsAbove, cdp[1]) < chartRect.bottom
					&& priceToYFlagged(labelsAbove, cdp[1]) > chartRect.top
					&& priceToYFlagged(labelsAbove, cdp[1]) > 0) {

				// The high label is drawn at its own y when its top (y + 1 - text size) is at
				// least yOff below the plot top. Example: top 10, yOff 18 and a 20-pixel paint
				// need y ≥ 47. Otherwise it goes on a fixed row, is searched for downward, or is
				// still drawn at its own y.
				if (!((priceToYFlagged(labelsAbove, cdp[0]) + 1 - bluePricePaint.getTextSize()) < chartRect.top + yOff)) {
					canvas.drawText(PriceFormatter.formatPrice(symbol, highPrice),
							chartRect.left - 2, priceToYFlagged(labelsAbove, cdp[0]), redPricePaint);
				} else if (priceLabelsVisible) {
					// Fixed row at (top + yOff) * 2 + 3, for example (10 + 18) * 2 + 3 = 59.
					canvas.drawText(PriceFormatter.formatPrice(symbol, highPrice),
							chartRect.left - 2, (chartRect.top + yOff) * 2 + 3, redPricePaint);
				} else if (priceToYFlagged(labelsAbove, cdp[0]) - redPricePaint.getTextSize() < chartRect.top) {
					// move the label down until it fits below the top edge
					float aux = priceToYFlagged(labelsAbove, cdp[0]);
					float limit = priceToYFlagged(labelsAbove, cdp[1]) - olivePricePaint.getTextSize();
					// Steps down 0.1 pixel at a time. With top 10 and a 20-pixel paint, the first
					// y past 30 is used. If near high's label row is reached first, no high label
					// is drawn.
					for (; aux < limit; aux = (float) (aux + 0.1)) {
						if (aux - redPricePaint.getTextSize() > chartRect.top) {
							canvas.drawText(PriceFormatter
									.formatPrice(symbol, highPrice),
									chartRect.left - 2,
									aux, redPricePaint);
							break;
						}
					}
				} else {
					canvas.drawText(PriceFormatter.formatPrice(symbol, highPrice),
							chartRect.left - 2,
							priceToYFlagged(labelsAbove, cdp[0]),
							redPricePaint);
				}
			}
		}

		// The lower half mirrors the upper: near low and low are stacked one and two text heights
		// below the last price when they would collide with it.
		if (priceToYFlagged(labelsAbove, cdp[3]) - bluePricePaint.getTextSize() <= priceToYFlagged(labelsAbove, cdp[2])) {
			if (!PriceFormatter.formatPrice(symbol, nearLowPrice).equals(
					PriceFormatter.formatPrice(symbol, lastPrice))
					&& priceToYFlagged(labelsAbove, cdp[3]) < chartRect.bottom
					&& priceToYFlagged(labelsAbove, cdp[3]) > chartRect.top
					&& priceToYFlagged(labelsAbove, cdp[3]) > 0) {
				canvas.drawText(PriceFormatter.formatPrice(symbol, nearLowPrice),
						chartRect.left - 2, priceToYFlagged(labelsAbove, cdp[2])
								+ bluePricePaint.getTextSize(), brownPricePaint);
			}
			if (priceToYFlagged(labelsAbove, cdp[4]) - bluePricePaint.getTextSize() <= priceToYFlagged(labelsAbove, cdp[2])
					+ bluePricePaint.getTextSize()) {
				if (!PriceFormatter.formatPrice(symbol, lowPrice).equals(
						PriceFormatter.formatPrice(symbol, nearLowPrice))
						&& priceToYFlagged(labelsAbove, cdp[4]) < chartRect.bottom
						&& priceToYFlagged(labelsAbove, cdp[4]) > chartRect.top
						&& priceToYFlagged(labelsAbove, cdp[4]) > 0) {
					canvas.drawText(PriceFormatter.formatPrice(symbol, lowPrice),
							chartRect.left - 2, priceToYFlagged(labelsAbove, cdp[2])
									+ bluePricePaint.getTextSize() * 2, greenPricePaint);
				}
			} else if (!PriceFormatter.formatPrice(symbol, lowPrice).equals(
					PriceFormatter.formatPrice(symbol, nearLowPrice))
					&& priceToYFlagged(labelsAbove, cdp[4]) < chartRect.bottom
					&& priceToYFlagged(labelsAbove, cdp[4]) > chartRect.top
					&& priceToYFlagged(labelsAbove, cdp[4]) > 0) {
				canvas.drawText(PriceFormatter.formatPrice(symbol, lowPrice),
						chartRect.left - 2, priceToYFlagged(labelsAbove, cdp[4]), greenPricePaint);
			}
		} else {
			if (!PriceFormatter.formatPrice(symbol, nearLowPrice).equals(
					PriceFormatter.formatPrice(symbol, lastPrice))
					&& priceToYFlagged(labelsAbove, cdp[3]) < chartRect.bottom
					&& priceToYFlagged(labelsAbove, cdp[3]) > chartRect.top
					&& priceToYFlagged(labelsAbove, cdp[3]) > 0) {
				canvas.drawText(PriceFormatter.formatPrice(symbol, nearLowPrice),
						chartRect.left - 2, priceToYFlagged(labelsAbove, cdp[3]), brownPricePaint);
			}

			if (priceToYFlagged(labelsAbove, cdp[4]) - bluePricePaint.getTextSize() <= priceToYFlagged(labelsAbove, cdp[3])) {
				if (!PriceFormatter.formatPrice(symbol, lowPrice).equals(
						PriceFormatter.formatPrice(symbol, nearLowPrice))
						&& priceToYFlagged(labelsAbove, cdp[4]) < chartRect.bottom
						&& priceToYFlagged(labelsAbove, cdp[4]) > chartRect.top
						&& priceToYFlagged(labelsAbove, cdp[4]) > 0) {
					canvas.drawText(
							PriceFormatter.formatPrice(symbol, lowPrice),
							chartRect.left - 2,
							priceToYFlagged(labelsAbove, cdp[3]) + bluePricePaint.getTextSize(),
							greenPricePaint);
				}
			} else if (!PriceFormatter.formatPrice(symbol, lowPrice).equals(
					PriceFormatter.formatPrice(symbol, nearLowPrice))
					&& priceToYFlagged(labelsAbove, cdp[4]) < chartRect.bottom
					&& priceToYFlagged(labelsAbove, cdp[4]) > chartRect.top
					&& priceToYFlagged(labelsAbove, cdp[4]) > 0) {
				// Keeps the low label out of the time-label area. It is drawn at its own y only
				// when y + 1 is at least bottomOff above the plot bottom; otherwise it is pinned
				// bottomOff + 3 pixels above the bottom.
				if ((priceToYFlagged(labelsAbove, cdp[4]) + 1) <= chartRect.bottom
						- bottomOff) {
					canvas.drawText(PriceFormatter.formatPrice(symbol, lowPrice),
							chartRect.left - 2,
							priceToYFlagged(labelsAbove, cdp[4]), greenPricePaint);
				} else {
					canvas.drawText(PriceFormatter.formatPrice(symbol, lowPrice),
							chartRect.left - 2, chartRect.bottom
									- bottomOff - 3, greenPricePaint);
				}
			}
		}

		// Two-pixel ticks on the left edge at each of the five levels, drawn even for levels
		// outside the plot.
		canvas.drawRect(chartRect.left - 1,
				priceToYFlagged(labelsAbove, cdp[0]) + 1, chartRect.left,
				priceToYFlagged(labelsAbove, cdp[0]) + 3, blackFillPaint);
		canvas.drawRect(chartRect.left - 1,
				priceToYFlagged(labelsAbove, cdp[1]) + 1, chartRect.left,
				priceToYFlagged(labelsAbove, cdp[1]) + 3, blackFillPaint);
		canvas.drawRect(chartRect.left - 1,
				priceToYFlagged(labelsAbove, cdp[2]) + 1, chartRect.left,
				priceToYFlagged(labelsAbove, cdp[2]) + 3, blackFillPaint);
		canvas.drawRect(chartRect.left - 1,
				priceToYFlagged(labelsAbove, cdp[3]) + 1, chartRect.left,
				priceToYFlagged(labelsAbove, cdp[3]) + 3, blackFillPaint);
		canvas.drawRect(chartRect.left - 1,
				priceToYFlagged(labelsAbove, cdp[4]) + 1, chartRect.left,
				priceToYFlagged(labelsAbove, cdp[4]) + 3, blackFillPaint);

	}

	/**
	 * Walks priceMap in ascending x. At each key it first joins the previous column to this x,
	 * from the previous bar's lineStartY to its lineEndY, then draws this column's vertical from
	 * topY to bottomY. The walk stops at the first key at or past the right edge. Afterwards the
	 * last bar's end is carried on to right - 1, and any pending first mark is drawn as an elbow
	 * to the centre line.
	 */
	private void drawMappedLine(Canvas canvas, ChartState state, Paint color) {
		Iterator<Integer> iterator = priceMap.keySet().iterator();

		int maxX = chartRect.right;
		int maxY = chartRect.bottom;

		if (iterator == null) {
			return;
		}
		if (iterator == null && state.getDataOffset() > 0) {
			canvas.drawLine(chartRect.left, state.getDataOffset(), 0,
					state.getDataLimit(), color);
		}
		int lastY = 0, lastX = 0, prevY = 0, x = 0;

		while (iterator.hasNext()) {
			x = iterator.next();

			// A join is drawn only when the previous end y is a real point no lower than the plot
			// bottom; 0 means there is no price.
			if (lastY > 0 && lastY <= maxY) {
				canvas.drawLine(lastX, prevY, x, lastY, color);
			}

			if (x >= maxX) {
				break;
			}

			BarPoint bar = priceMap.get(x);

			canvas.drawLine(x, bar.topY, x, bar.bottomY, color);

			prevY = bar.lineStartY;
			lastY = bar.lineEndY;
			lastX = x;
		}

		// The tail to the right edge is drawn only when the last bar has an end y and the walk did
		// not reach a key at or past the edge.
		if (lastY > 0 && x < maxX) {
			canvas.drawLine(lastX, prevY, chartRect.right - 1, lastY, color);
		}
		// The flag is shared, so the first draw after a build that set it consumes it, even when
		// that draw is for a different map.
		if (hasFirstMark) {
			canvas.drawLine(firstX, firstY, firstX, chartRect.centerY(), color);
			canvas.drawLine(chartRect.left, chartRect.centerY(), firstX,
					chartRect.centerY(), color);

			hasFirstMark = false;
		}
	}

	/**
	 * Same walk as drawMappedLine over the map passed in, except that a column's vertical is
	 * skipped at or to the left of chartRect.left.
	 */
	private void drawAverageLine(Canvas canvas, ChartState state, Paint color, SortedMap<Integer, BarPoint> averageMap) {
		Iterator<Integer> iterator = averageMap.keySet().iterator();

		int maxX = chartRect.right;
		int maxY = chartRect.bottom;

		if (iterator == null) {
			return;
		}
		if (iterator == null && state.getDataOffset() > 0) {
			canvas.drawLine(chartRect.left, state.getDataOffset(), 0,
					state.getDataLimit(), color);
		}
		int lastY = 0, lastX = 0, prevY = 0, x = 0;

		while (iterator.hasNext()) {
			x = iterator.next();

			if (lastY > 0 && lastY <= maxY) {
				canvas.drawLine(lastX, prevY, x, lastY, color);
			}

			if (x >= maxX) {
				break;
			}

			BarPoint bar = averageMap.get(x);

			if (x > 0 && x > chartRect.left) {
				canvas.drawLine(x, bar.topY, x, bar.bottomY, color);
			}

			prevY = bar.lineStartY;
			lastY = bar.lineEndY;

			lastX = x;
		}

		if (lastY > 0 && x < maxX) {
			canvas.drawLine(lastX, prevY, chartRect.right - 1, lastY, color);
		}

		if (hasFirstMark) {
			canvas.drawLine(firstX, firstY, firstX, chartRect.centerY(), color);
			canvas.drawLine(chartRect.left, chartRect.centerY(), firstX,
					chartRect.centerY(), color);

			hasFirstMark = false;
		}
	}

	/**
	 * Same walk as drawMappedLine; onDraw uses it to draw the compared symbol in orange.
	 */
	private void drawPriceLine(Canvas canvas, ChartState state, Paint color) {
		Iterator<Integer> iterator = priceMap.keySet().iterator();

		int maxX = chartRect.right;
		int maxY = chartRect.bottom;

		if (iterator == null) {
			return;
		}
		if (iterator == null && state.getDataOffset() > 0) {
			canvas.drawLine(chartRect.left, state.getDataOffset(), 0,
					state.getDataLimit(), color);
		}
		int lastY = 0, lastX = 0, prevY = 0, x = 0;

		while (iterator.hasNext()) {
			x = iterator.next();

			if (lastY > 0 && lastY <= maxY) {
				canvas.drawLine(lastX, prevY, x, lastY, color);
			}

			if (x >= maxX) {
				break;
			}

			BarPoint bar = priceMap.get(x);

			canvas.drawLine(x, bar.topY, x, bar.bottomY, color);

			prevY = bar.lineStartY;
			lastY = bar.lineEndY;

			lastX = x;
		}

		if (lastY > 0 && x < maxX) {
			canvas.drawLine(lastX, prevY, chartRect.right - 1, lastY, color);
		}

		if (hasFirstMark) {
			canvas.drawLine(firstX, firstY, firstX, chartRect.centerY(), color);
			canvas.drawLine(chartRect.left, chartRect.centerY(), firstX,
					chartRect.centerY(), color);

			hasFirstMark = false;
		}
	}

	/**
	 * The flag is not used; the result always equals priceToY(price).
	 */
	private int priceToYFlagged(boolean flag, float price) {
		return priceToY(price);
	}

	/**
	 * A linear map with separate spans above and below priceCenter; a zero price returns 0,
	 * meaning "no price". Example: centerY 250, center 100, up span 10, down span -10 and scale
	 * 200 map 105 to 250 - 0.5 × 200 = 150 and 95 to 250 + (-5 / -10) × 200 = 350. Prices beyond
	 * the span map outside the plot, so callers range-check the result.
	 */
	private int priceToY(float price) {

		if (price == 0.0f) {
			return 0;
		}

		if (price >= priceCenter) {
			return (int) (chartRect.centerY() - (price - priceCenter) / priceRangeUp * priceScale);
		}

		// priceRangeDown is negative, so a price below the centre produces a positive offset and
		// moves down the screen.
		return (int) (chartRect.centerY() + (price - priceCenter) / priceRangeDown * priceScale);
	}

	/**
	 * Draws a grey dashed vertical line every 30 minutes from windowStart to windowEnd, plus the
	 * hour number at each full hour. Times that mainData reports as in a gap are skipped, and so
	 * are labels that would cross the right edge. The loop body runs at least once, even when the
	 * window is empty.
	 */
	public void drawTimeLabels(Canvas canvas) {
		int x = chartRect.left;

		int minutesToHalfHour = 30 - windowStart % 30;

		int timeStart = windowStart, timeEnd = windowEnd;
		String nationName = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem()).getExchange();
		// A start that is not on the hour moves to the next half-hour mark: 555 (9:15) has 555 %
		// 30 = 15, so it becomes 570. A start of 570 itself moves on to 600, because 30 - 0 = 30.
		if (windowStart % 60 != 0) {
			timeStart = windowStart + minutesToHalfHour;
		}
		if (FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenHeight <= 1920
				&& RealtimeChartFragment.screenHeight > 1280 && RealtimeChartFragment.screenHeight != 0) {
			CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getMarket();
			SecurityType warrantType = SecurityType.Warrant;
		}

		// How far the label baseline sits above the bound's bottom, truncated to whole pixels.
		float timeOffset = (int) getResources().getDimension(R.dimen.timeOffset);
		do {
			boolean inGap = mainData.isInGap(timeStart);
			if (!inGap) {
				x = chartRect.left
						+ mainData.toDisplayIndex(timeStart)
								* chartRect.width() / pointCount;
				drawDashedLine(x, getBoundChartRect().top, x,
						getBoundChartRect().bottom, 1, canvas, greyPaint);

			}
			if (timeStart % 60 == 0 && !inGap) {
				// The label is the hour number, for example 600 / 60 = 10.
				String timeText = Integer.valueOf(timeStart / 60).toString();

				if (!(x + bottomTextPaint.measureText(timeText) >= chartRect.right)) {
					// The HK and GX exchanges drop the label at visibleLast when both visibleLast
					// and periodEnd fall on the hour; every other exchange labels each hour that
					// fits.
					if (!nationName.equals("HK") && !nationName.equals("GX")) {
						canvas.drawText(timeText, x + 2,
								getBoundChartRect().bottom - timeOffset, bottomTextPaint);
					} else if (periodEnd % 60 == 0 && visibleLast % 60 == 0) {
						if (timeStart != visibleLast) {
							canvas.drawText(timeText, x + 2,
									getBoundChartRect().bottom - timeOffset, bottomTextPaint);
						}
					} else {
						canvas.drawText(timeText, x + 2,
								getBoundChartRect().bottom - timeOffset, bottomTextPaint);
					}
				}
			}

			timeStart += 30;
		} while (timeStart <= timeEnd);

	}

	/**
	 * Draws alternating dashes and gaps, each lineLen pixels long. Horizontal and vertical lines
	 * step only toward larger x or y, so x1 ≤ x2 and y1 ≤ y2 are expected. Example: a horizontal
	 * line from x 0 to 5 with lineLen 1 gives dashes at 0-1, 2-3 and 4-5; from 0 to 4.5 the last
	 * dash is the short piece 4-4.5.
	 */
	public static void drawDashedLine(float x1, float y1, float x2,
			float y2, float lineLen, Canvas canvas, Paint paint) {
		float xLen = x2 - x1;
		float yLen = y2 - y1;
		float len = (float) Math.sqrt(xLen * xLen + yLen * yLen);

		// Lines that are neither horizontal nor vertical take this branch; every call in this
		// class passes a horizontal or vertical line.
		if (x1 != x2 && y2 != y1) {
			float xy = xLen / yLen;
			float y = y1;
			boolean line = false;

			do {
				if (len >= lineLen && !line) {
					len -= lineLen;
					float nextY = (float) Math.sqrt(lineLen * lineLen / (xy * xy + 1.0F)) + y;
					float nextX = nextY * xy;
					canvas.drawLine(x1, y, nextX, nextY, paint);
					y = nextY;
					x1 = nextX;
					line = true;
				} else if (len >= lineLen && line) {
					len -= lineLen;
					y += (float) Math.sqrt(lineLen * lineLen / (xy * xy + 1.0F));
					x1 = y * xy;
					line = false;
				} else {
					if (len < lineLen && !line) {
						canvas.drawLine(x1, y, x2, y2, paint);
						return;
					}
					if (len < lineLen && line) {
						return;
					}
				}
			} while (!Float.isNaN(len) && !Float.isNaN(y1) && !Float.isNaN(y2));
			return;
		}
		// Each pass draws one dash and skips one gap, taking lineLen off the remaining length for
		// each. The loop ends once less than lineLen is left, drawing the short tail only if it
		// falls in a dash, and it also ends if the length or either y is NaN.
		float x = x1;
		float y = y1;
		boolean line = false;

		do {
			if (len >= lineLen && !line) {
				len -= lineLen;
				float nextX;
				float nextY;
				if (x1 == x2) {
					nextY = y + lineLen;
					nextX = x;
				} else {
					nextX = x + lineLen;
					nextY = y;
				}
				canvas.drawLine(x, y, nextX, nextY, paint);
				x = nextX;
				y = nextY;
				line = true;
			}
			if (len >= lineLen && line) {
				len -= lineLen;
				if (x1 == x2) {
					y += lineLen;
				} else {
					x += lineLen;
				}
				line = false;
			}
			if (len < lineLen && !line) {
				canvas.drawLine(x, y, x2, y2, paint);
				break;
			}
		} while ((!(len < lineLen) || !line) && !Float.isNaN(len)
				&& !Float.isNaN(y1) && !Float.isNaN(y2));

	}

	/**
	 * Labels the left price axis for the compared symbol on five rows: top, a quarter of the plot
	 * height above midY, the pivot at midY, a quarter below, and bottom, each with a small tick.
	 * Which prices fill the rows depends on whether it is a stock, its limits and bounds, the
	 * day's range, tradition mode and the Taiwan market check. It returns without labels while
	 * subData has no quote (it starts loading one) or while its close is zero.
	 */
	public void drawSubChartPrices(Canvas canvas) {
		drawDashedLine(chartRect.left, midY, chartRect.right, midY, 1, canvas, greyPaint);
		// Without a quote it asks subData to load the current item, and the labels only appear on
		// a later frame.
		if (subData.quote == null) {
			subData.loadCurrentSymbol();
			return;
		}
		if (subData.quote.getClosePrice() == 0.0f) {
			return;
		}
		int offset = (int) getResources().getDimension(R.dimen.offset);
		String symbol = subData.getCurrentSymbol();
		boolean isHKstock = subData.getCaption().equals("HK");
		String pivot_str;

		if (subData.getPivotPrice() != 0) {
			canvas.drawRect(chartRect.left - 1, midY + 1, chartRect.left,
					midY + 3, blackFillPaint);
			// HK captions are formatted with the index flag; all others are formatted by symbol.
			pivot_str = isHKstock ? PriceFormatter.formatPriceFlag(subData.getPivotPrice(), isIndex)
					: PriceFormatter.formatPrice(symbol, subData.getPivotPrice());
			if (!TabFragment.cdpEnabled) {
				canvas.drawRect(chartRect.left - 1, midY + 1, chartRect.left,
						midY + 3, blackFillPaint);
				// The ---- placeholder is drawn at 20 pixels and real prices at the priceTextSize
				// dimension, the same rule setPriceTextSize applies.
				if (pivot_str.equals("----")) {
					darkRedTextPaint.setTextSize(20);
				} else {
					darkRedTextPaint.setTextSize(getResources().getDimension(
							R.dimen.priceTextSize));
				}

				canvas.drawText(pivot_str, chartRect.left - 2, midY
						+ offset, darkRedTextPaint);
			}
		} else {
			pivot_str = "";
		}

		if (subData.isPriced()) {
			// Row spacing is a quarter of the plot height; a plot 360 pixels tall puts the mid
			// rows 90 pixels above and below midY.
			int spacing = chartRect.height() / 4;
			int upPos = midY - spacing;
			// range is the wider side of the limit band, and dir records which side that is: 1
			// when the upper limit is farther from the pivot, 2 otherwise, ties included.
			float range = (subData.getUpperLimit() - subData.getPivotPrice()) > (subData
					.getPivotPrice() - subData.getLowerLimit()) ? subData
					.getUpperLimit() - subData.getPivotPrice() : subData
					.getPivotPrice() - subData.getLowerLimit();
			int dir = (subData.getUpperLimit() - subData.getPivotPrice()) > (subData
					.getPivotPrice() - subData.getLowerLimit()) ? 1 : 2;
			boolean stock = this.isStock;
			String lp = null;
			String mup;
			String mlp;
			String top;

			if (stock) {

				// The stock's limits lie beyond its open or close bound on at least one side.
				if (subData.getUpperLimit() > subData.getOpenPrice()
						|| subData.getLowerLimit() < subData.getClosePrice()) {
					// Outside tradition mode on the Taiwan market the rows are fixed percentages:
					// pivot 50 gives 55, 52.5, 47.5 and 45.
					if (!TabFragment.traditionMode && Quadetec.isTaiwanMarket()) {
						top = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() * 1.1f);
						mup = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() * 0.05f
										+ subData.getPivotPrice());
						lp = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() - subData.getPivotPrice() * 0.1f);
						mlp = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() - subData.getPivotPrice() * 0.05f);
					} else if (dir == 1) {
						// dir 1 makes the upper limit the top and mirrors the same range below.
						// Example: pivot 100, upper 110, lower 91 give rows 110, 105, 95 and 90.
						top = PriceFormatter.formatPrice(symbol,
								subData.getUpperLimit());
						mup = PriceFormatter.formatPrice(symbol,
								(subData.getUpperLimit() - subData.getPivotPrice()) / 2
										+ subData.getPivotPrice());
						lp = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() - range);
						mlp = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() - range / 2);
					} else if (dir == 2) {
						// dir 2 mirrors the lower limit above. Example: pivot 100, upper 108,
						// lower 90 give a range of 10 and rows 110, 105, 95 and 90.
						top = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() + range);
						mup = PriceFormatter.formatPrice(symbol,
								(subData.getPivotPrice() - subData.getLowerLimit()) / 2
										+ subData.getPivotPrice());
						lp = PriceFormatter.formatPrice(symbol,
								subData.getLowerLimit());
						mlp = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice()
										- (subData.getPivotPrice() - subData
												.getLowerLimit()) / 2);
					} else {
						top = null;
						mup = null;
						lp = null;
						mlp = null;
					}

					// main value
					canvas.drawRect(chartRect.left - 1, chartRect.top - 1,
							chartRect.left, chartRect.top + 1, blackFillPaint);
					setPriceTextSize(orangeFillPaint, top);
					canvas.drawText(top, chartRect.left - 2, chartRect.top + topPadding + offset, orangeFillPaint);
					// mup
					canvas.drawRect(chartRect.left - 1, upPos + 1,
							chartRect.left, upPos + 3, blackFillPaint);
					setPriceTextSize(orangeFillPaint, mup);
					canvas.drawText(mup, chartRect.left - 2, upPos
							+ offset, orangeFillPaint);

					// low value
					int lowPos = midY + spacing;
					canvas.drawRect(chartRect.left - 1, chartRect.bottom - 3,
							chartRect.left, chartRect.bottom - 1, blackFillPaint);
					setPriceTextSize(orangeFillPaint, lp);
					canvas.drawText(lp, chartRect.left - 2, chartRect.bottom
							+ offset - 6, orangeFillPaint);
					// mlp
					canvas.drawRect(chartRect.left - 1, lowPos + 1,
							chartRect.left, lowPos + 3, blackFillPaint);
					setPriceTextSize(orangeFillPaint, mlp);
					canvas.drawText(mlp, chartRect.left - 2, lowPos
							+ offset, orangeFillPaint);
				} else {
					String topPrice;
					String nearTopPrice;
					// With a nonzero open, the upper rows use the open bound and the point halfway
					// to it. Otherwise a nonzero high gives either the high (for HK) or pivot + 1
					// percent. With neither, the method returns and the lower rows stay blank.
					if (subData.getOpenPrice() != 0 && this.isStock) {
						if (isHKstock) {
							topPrice = PriceFormatter.formatPriceFlag(subData.getOpenPrice(), isIndex);
							nearTopPrice = PriceFormatter.formatPriceFlag((subData.getOpenPrice() - subData.getPivotPrice())
									/ 2 + subData.getPivotPrice(), isIndex);
						} else {
							topPrice = PriceFormatter.formatPrice(symbol, subData.getOpenPrice());
							nearTopPrice = PriceFormatter.formatPrice(symbol, (subData.getOpenPrice() - subData.getPivotPrice())
									/ 2 + subData.getPivotPrice());
						}
					} else if (subData.getHighPrice() != 0) {
						if (isHKstock) {
							topPrice = PriceFormatter.formatPriceFlag(subData.getHighPrice(), isIndex);
							nearTopPrice = PriceFormatter.formatPriceFlag((subData.getHighPrice() - subData.getPivotPrice())
									/ 2 + subData.getPivotPrice(), isIndex);
						} else {
							topPrice = PriceFormatter.formatPrice(symbol, subData.getPivotPrice() * 1.01f);
							nearTopPrice = PriceFormatter.formatPrice(symbol, subData.getPivotPrice() * 0.01f / 2
									+ subData.getPivotPrice());
						}
					} else {
						nearTopPrice = null;
						topPrice = null;
					}
					if (topPrice == null || nearTopPrice == null) {
						return;
					}
					// The upper rows are skipped when the top text equals the pivot text, so a
					// flat bound does not repeat the pivot label.
					if (topPrice.compareTo(pivot_str) != 0) {
						setPriceTextSize(whitePaint, topPrice);
						// Rows are drawn only when scale labels are enabled and CDP and tradition
						// mode are not both on.
						if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
							setPriceTextSize(orangeFillPaint, topPrice);
							canvas.drawRect(chartRect.left - 1, chartRect.top - 1, chartRect.left,
									chartRect.top + 1, blackFillPaint);
							if (subData.getCaption().equals("TW") && !isIndex) {
								if (isFuture) {
									canvas.drawText(topPrice, chartRect.left - 2,
											chartRect.top + topPadding + offset, orangeFillPaint);
								} else {
									canvas.drawText(topPrice, chartRect.left - 2,
											chartRect.top + topPadding + offset, orangeFillPaint);
								}
							} else {
								canvas.drawText(topPrice, chartRect.left - 2,
										chartRect.top + topPadding + offset, orangeFillPaint);
							}
						}
						setPriceTextSize(orangeFillPaint, nearTopPrice);
						if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
							canvas.drawRect(chartRect.left - 1, upPos + 1,
									chartRect.left, upPos + 3, blackFillPaint);
							canvas.drawText(nearTopPrice, chartRect.left - 2, upPos
									+ offset, orangeFillPaint);
						}
					}

					int lowPos = midY + spacing;
					String nearLowPrice;
					String lowPrice;
					if (subData.getOpenPrice() != 0 && this.isStock) {
						if (isHKstock) {
							nearLowPrice = PriceFormatter.formatPriceFlag(subData.getClosePrice(), isIndex);
							lowPrice = PriceFormatter.formatPriceFlag((subData.getClosePrice() - subData.getPivotPrice())
									/ 2 + subData.getPivotPrice(), isIndex);
						} else {
							nearLowPrice = PriceFormatter.formatPrice(symbol, subData.getClosePrice());
							lowPrice = PriceFormatter.formatPrice(symbol, (subData.getClosePrice() - subData.getPivotPrice())
									/ 2 + subData.getPivotPrice());
						}
					} else if (isHKstock) {
						nearLowPrice = PriceFormatter.formatPriceFlag(subData.getLowPrice(), isIndex);
						lowPrice = PriceFormatter.formatPriceFlag((subData.getLowPrice() - subData.getPivotPrice())
								/ 2 + subData.getPivotPrice(), isIndex);
					} else {
						nearLowPrice = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() - subData.getPivotPrice() * 0.01f);
						lowPrice = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() - subData.getPivotPrice() * 0.01f / 2);
					}

					if (nearLowPrice.compareTo(pivot_str) != 0) {
						// A placeholder bottom text is drawn as 0.00.
						String n = nearLowPrice.contains("----") ? "0.00" : nearLowPrice;

						setPriceTextSize(whitePaint, n);
						if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
							canvas.drawRect(chartRect.left - 1,
									chartRect.bottom - 3, chartRect.left,
									chartRect.bottom - 1, blackFillPaint);

							// A TW symbol that is neither an index nor a future draws its bottom
							// label 4 pixels higher than in the other cases.
							if (subData.getCaption().equals("TW") && !isIndex) {
								if (isFuture) {
									canvas.drawText(n, chartRect.left - 2, chartRect.bottom + offset - 6, orangeFillPaint);
								} else {
									canvas.drawText(n, chartRect.left - 2, chartRect.bottom + offset - 10, orangeFillPaint);
								}
							} else {
								canvas.drawText(n, chartRect.left - 2, chartRect.bottom + offset - 6, orangeFillPaint);
							}
						}
						setPriceTextSize(orangeFillPaint, lowPrice);
						if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
							canvas.drawRect(chartRect.left - 1, lowPos + 1, chartRect.left, lowPos + 3, blackFillPaint);
							canvas.drawText(lowPrice, chartRect.left - 2, lowPos + offset, orangeFillPaint);
						}
					}
					top = null;
					mup = null;
					mlp = null;
				}
			} else if (subData.getHighPrice() > subData.getPivotPrice() * 0.01f + subData.getPivotPrice()
					|| subData.getLowPrice() < subData.getPivotPrice()
							- subData.getPivotPrice() * 0.01f) {
				// A non-stock that moved more than 1 percent from its pivot uses the limits in
				// tradition mode; otherwise it uses the day's high and low with their midpoints to
				// the pivot.
				if (TabFragment.traditionMode) {
					if (dir == 1) {
						top = PriceFormatter.formatPrice(symbol,
								subData.getUpperLimit());
						mup = PriceFormatter.formatPrice(symbol,
								(subData.getUpperLimit() - subData.getPivotPrice()) / 2
										+ subData.getPivotPrice());
						lp = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() - range);
						mlp = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() - range / 2);
					} else if (dir == 2) {
						top = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice() + range);
						mup = PriceFormatter.formatPrice(symbol,
								(subData.getPivotPrice() - subData.getLowerLimit()) / 2
										+ subData.getPivotPrice());
						lp = PriceFormatter.formatPrice(symbol,
								subData.getLowerLimit());
						mlp = PriceFormatter.formatPrice(symbol,
								subData.getPivotPrice()
										- (subData.getPivotPrice() - subData
												.getLowerLimit()) / 2);
					} else {
						mlp = null;
						top = null;
						mup = null;
						lp = null;
					}
				} else {
					top = PriceFormatter.formatPrice(symbol,
							subData.getHighPrice());
					mup = PriceFormatter.formatPrice(symbol,
							(subData.getHighPrice() - subData.getPivotPrice()) / 2
									+ subData.getPivotPrice());
					lp = PriceFormatter.formatPrice(symbol,
							subData.getLowPrice());
					mlp = PriceFormatter.formatPrice(symbol,
							subData.getPivotPrice()
									- (subData.getPivotPrice() - subData
											.getLowPrice()) / 2);
				}
				// main value
				canvas.drawRect(chartRect.left - 1, chartRect.top - 1,
						chartRect.left, chartRect.top + 1, blackFillPaint);
				if (top.equals("----")) {
					orangeFillPaint.setTextSize((float) 20.0);
				} else {
					orangeFillPaint.setTextSize(getResources().getDimension(
							R.dimen.priceTextSize));
				}
				canvas.drawText(top, chartRect.left - 2, chartRect.top + topPadding + offset, orangeFillPaint);
				// mup
				canvas.drawRect(chartRect.left - 1, upPos + 1,
						chartRect.left, upPos + 3, blackFillPaint);
				if (mup.equals("----")) {
					orangeFillPaint.setTextSize((float) 20.0);
				} else {
					orangeFillPaint.setTextSize(getResources().getDimension(
							R.dimen.priceTextSize));
				}
				canvas.drawText(mup, chartRect.left - 2, upPos
						+ offset, orangeFillPaint);

				// low value
				int lowPos = midY + spacing;
				canvas.drawRect(chartRect.left - 1, chartRect.bottom - 3,
						chartRect.left, chartRect.bottom - 1, blackFillPaint);
				if (lp.equals("----")) {
					orangeFillPaint.setTextSize((float) 20.0);
				} else {
					orangeFillPaint.setTextSize(getResources().getDimension(
							R.dimen.priceTextSize));
				}
				canvas.drawText(lp, chartRect.left - 2, chartRect.bottom
						+ offset - 6, orangeFillPaint);
				// mlp
				canvas.drawRect(chartRect.left - 1, lowPos + 1,
						chartRect.left, lowPos + 3, blackFillPaint);
				if (mlp.equals("----")) {
					orangeFillPaint.setTextSize((float) 20.0);
				} else {
					orangeFillPaint.setTextSize(getResources().getDimension(
							R.dimen.priceTextSize));
				}
				canvas.drawText(mlp, chartRect.left - 2, lowPos
						+ offset, orangeFillPaint);
			} else {
				// A non-stock that stayed within 1 percent uses the same bound or 1 percent rows
				// as the stock case above.
				String topPrice;
				String nearTopPrice;
				if (subData.getOpenPrice() != 0 && this.isStock) {
					if (isHKstock) {
						topPrice = PriceFormatter.formatPriceFlag(subData.getOpenPrice(), isIndex);
						nearTopPrice = PriceFormatter.formatPriceFlag((subData.getOpenPrice() - subData.getPivotPrice())
								/ 2 + subData.getPivotPrice(), isIndex);
					} else {
						topPrice = PriceFormatter.formatPrice(symbol, subData.getOpenPrice());
						nearTopPrice = PriceFormatter.formatPrice(symbol, (subData.getOpenPrice() - subData.getPivotPrice())
								/ 2 + subData.getPivotPrice());
					}
				} else if (subData.getHighPrice() != 0) {
					if (isHKstock) {
						topPrice = PriceFormatter.formatPriceFlag(subData.getHighPrice(), isIndex);
						nearTopPrice = PriceFormatter.formatPriceFlag((subData.getHighPrice() - subData.getPivotPrice())
								/ 2 + subData.getPivotPrice(), isIndex);
					} else {
						topPrice = PriceFormatter.formatPrice(symbol, subData.getPivotPrice() * 1.01f);
						nearTopPrice = PriceFormatter.formatPrice(symbol, subData.getPivotPrice() * 0.01f / 2
								+ subData.getPivotPrice());
					}
				} else {
					topPrice = null;
					nearTopPrice = null;
				}
				if (topPrice == null || nearTopPrice == null) {
					return;
				}
				if (topPrice.compareTo(pivot_str) != 0) {
					setPriceTextSize(whitePaint, topPrice);
					if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
						setPriceTextSize(orangeFillPaint, topPrice);
						canvas.drawRect(chartRect.left - 1, chartRect.top - 1, chartRect.left, chartRect.top + 1, blackFillPaint);

						if (subData.getCaption().equals("TW") && !isIndex) {
							if (isFuture) {
								canvas.drawText(topPrice, chartRect.left - 2, chartRect.top
										+ topPadding + offset, orangeFillPaint);
							} else {
								canvas.drawText(topPrice, chartRect.left - 2, chartRect.top
										+ topPadding + offset, orangeFillPaint);
							}
						} else {
							canvas.drawText(topPrice, chartRect.left - 2, chartRect.top
									+ topPadding + offset, orangeFillPaint);
						}
					}
					setPriceTextSize(orangeFillPaint, nearTopPrice);
					if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
						canvas.drawRect(chartRect.left - 1, upPos + 1,
								chartRect.left, upPos + 3, blackFillPaint);
						canvas.drawText(nearTopPrice, chartRect.left - 2, upPos
								+ offset, orangeFillPaint);
					}
				}

				int lowPos = midY + spacing;
				String nearLowPrice;
				String lowPrice;
				if (subData.getOpenPrice() != 0 && this.isStock) {
					if (isHKstock) {
						nearLowPrice = PriceFormatter.formatPriceFlag(subData.getClosePrice(), isIndex);
						lowPrice = PriceFormatter.formatPriceFlag((subData.getClosePrice() - subData.getPivotPrice())
								/ 2 + subData.getPivotPrice(), isIndex);
					} else {
						nearLowPrice = PriceFormatter.formatPrice(symbol, subData.getClosePrice());
						lowPrice = PriceFormatter.formatPrice(symbol, (subData.getClosePrice() - subData.getPivotPrice())
								/ 2 + subData.getPivotPrice());
					}
				} else if (isHKstock) {
					nearLowPrice = PriceFormatter.formatPriceFlag(subData.getLowPrice(), isIndex);
					lowPrice = PriceFormatter.formatPriceFlag((subData.getLowPrice() - subData.getPivotPrice())
							/ 2 + subData.getPivotPrice(), isIndex);
				} else {
					nearLowPrice = PriceFormatter.formatPrice(symbol, subData.getPivotPrice() - subData.getPivotPrice() * 0.01f);
					lowPrice = PriceFormatter.formatPrice(symbol, subData.getPivotPrice() - subData.getPivotPrice() * 0.01f / 2);
				}

				if (nearLowPrice.compareTo(pivot_str) != 0) {
					String n = nearLowPrice.contains("----") ? "0.00" : nearLowPrice;

					setPriceTextSize(whitePaint, n);
					if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
						canvas.drawRect(chartRect.left - 1, chartRect.bottom - 3,
								chartRect.left, chartRect.bottom - 1, blackFillPaint);

						if (subData.getCaption().equals("TW") && !isIndex) {
							if (isFuture) {
								canvas.drawText(n, chartRect.left - 2, chartRect.bottom + offset - 6, orangeFillPaint);
							} else {
								canvas.drawText(n, chartRect.left - 2, chartRect.bottom + offset - 10, orangeFillPaint);
							}
						} else {
							canvas.drawText(n, chartRect.left - 2, chartRect.bottom + offset - 6, orangeFillPaint);
						}
					}
					setPriceTextSize(orangeFillPaint, lowPrice);
					if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
						canvas.drawRect(chartRect.left - 1, lowPos + 1, chartRect.left, lowPos + 3, blackFillPaint);
						canvas.drawText(lowPrice, chartRect.left - 2, lowPos + offset, orangeFillPaint);
					}
				}
				top = null;
				mup = null;
				mlp = null;
			}
			// In tradition mode the limit-based rows are drawn again after the branch above, on
			// top of whatever it drew.
			if (TabFragment.traditionMode) {
				if (dir == 1) {
					top = PriceFormatter.formatPrice(symbol,
							subData.getUpperLimit());
					mup = PriceFormatter.formatPrice(symbol,
							(subData.getUpperLimit() - subData.getPivotPrice()) / 2
									+ subData.getPivotPrice());
					lp = PriceFormatter.formatPrice(symbol,
							subData.getPivotPrice() - range);
					mlp = PriceFormatter.formatPrice(symbol,
							subData.getPivotPrice() - range / 2);
				} else if (dir == 2) {
					top = PriceFormatter.formatPrice(symbol,
							subData.getPivotPrice() + range);
					mup = PriceFormatter.formatPrice(symbol,
							(subData.getPivotPrice() - subData.getLowerLimit()) / 2
									+ subData.getPivotPrice());
					lp = PriceFormatter.formatPrice(symbol,
							subData.getLowerLimit());
					mlp = PriceFormatter.formatPrice(symbol,
							subData.getPivotPrice()
									- (subData.getPivotPrice() - subData
											.getLowerLimit()) / 2);
				}
				// main value
				canvas.drawRect(chartRect.left - 1, chartRect.top - 1,
						chartRect.left, chartRect.top + 1, blackFillPaint);
				setPriceTextSize(orangeFillPaint, top);
				canvas.drawText(top, chartRect.left - 2, chartRect.top
						+ topPadding + offset, orangeFillPaint);
				// mup
				canvas.drawRect(chartRect.left - 1, upPos + 1, chartRect.left,
						upPos + 3, blackFillPaint);
				setPriceTextSize(orangeFillPaint, mup);
				canvas.drawText(mup, chartRect.left - 2, upPos + offset,
						orangeFillPaint);

				// low value
				int lowPos = midY + spacing;
				canvas.drawRect(chartRect.left - 1, chartRect.bottom - 3,
						chartRect.left, chartRect.bottom - 1, blackFillPaint);
				setPriceTextSize(orangeFillPaint, lp);
				canvas.drawText(lp, chartRect.left - 2, chartRect.bottom
						+ offset - 6, orangeFillPaint);
				// mlp
				canvas.drawRect(chartRect.left - 1, lowPos + 1, chartRect.left,
						lowPos + 3, blackFillPaint);
				setPriceTextSize(orangeFillPaint, mlp);
				canvas.drawText(mlp, chartRect.left - 2, lowPos + offset,
						orangeFillPaint);
			}
		}
	}

	/**
	 * Labels the left price axis for the main symbol, first refreshing the market flags from its
	 * commodity. With a nonzero pivot it draws the pivot at midY, plus four rows around it when
	 * mainData is not priced. When it is priced, the rows follow the stock bounds, the limits or
	 * drawCdpPrices, followed by the CDP and tradition-mode extras. Only the centre line is drawn
	 * while the quote's close is zero.
	 */
	public void drawPriceLabels(Canvas canvas) {
		drawDashedLine(chartRect.left, midY, chartRect.right, midY, 1, canvas, greyPaint);

		if (mainData.quote.getClosePrice() == 0.0f) {
			return;
		}

		int offset = (int) getResources().getDimension(R.dimen.offset);
		int offset_bottom = (int) getResources().getDimension(
				R.dimen.offset_bottom);

		int offset_top = (int) getResources()
				.getDimension(R.dimen.offset_top);

		int offset_warrant_up_bottom = (int) getResources()
				.getDimension(R.dimen.offset_warrant_up_bottom);

		CommodityRepository commo = CommodityRepository.cache.getCommodity(mainData
				.getSymbol());

		if (commo.getMarket() == SecurityType.Index || commo.getMarket() == SecurityType.MarketIndex) {
			isStock = false;
			isIndex = true;
			isFuture = false;
		}
		if (commo.getMarket() == SecurityType.Stock) {
			isStock = true;
			isIndex = false;
			isFuture = false;
		}
		if (commo.getMarket() == SecurityType.Future) {
			isStock = false;
			isIndex = false;
			isFuture = true;
		}
		float r = mainData.quote.getAuxPriceA();
		float s = mainData.quote.getAskPrice();
		// limitPending is true when either value is zero. Only when both are nonzero are the top
		// and bottom labels drawn in white inside red and green boxes.
		boolean limitPending = !(r != 0 && s != 0);

		boolean isHKstock = mainData.getCaption().equals("HK");
		String priceStr;
		if (mainData.getPivotPrice() != 0) {
			canvas.drawRect(chartRect.left - 1, midY + 1, chartRect.left, midY + 3, blackFillPaint);
			priceStr = isHKstock ? PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice())
					: PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice());
			if (!mainData.isPriced()) {
				canvas.drawRect(chartRect.left - 1, chartRect.top - 1,
						chartRect.left, chartRect.top + 1, blackFillPaint);
				// bottom
				canvas.drawRect(chartRect.left - 1, chartRect.bottom - 3,
						chartRect.left, chartRect.bottom - 1, blackFillPaint);
				String top;
				String lower;
				String upper;
				String bottom;
				if (mainData.getCaption().equals("TW")) {
					if (commo.getMarket() == SecurityType.Stock && mainData.getOpenPrice() != 0) {
						// A TW stock with an open bound uses the open and close as top and bottom,
						// with the mids halfway to the pivot. Example: pivot 100 and open 110 give
						// a range of 5 and rows 110, 105 and 95, plus the close.
						float range = (mainData.getOpenPrice() - mainData.getPivotPrice()) / 2;
						top = PriceFormatter.formatPrice(stockCode, mainData.getOpenPrice());
						bottom = PriceFormatter.formatPrice(stockCode, mainData.getClosePrice());
						upper = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() + range);
						lower = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - range);
					} else {
						// Otherwise the rows sit at 1 percent and 0.5 percent each side: pivot 200
						// gives 202, 201, 199 and 198.
						float range = (mainData.getPivotPrice() * 1.01f - mainData.getPivotPrice()) / 2;
						top = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 1.01f);
						bottom = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - mainData.getPivotPrice() * 0.01f);
						upper = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() + range);
						lower = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - range);
					}

				} else {
					float range = (mainData.getPivotPrice() * 1.01f - mainData.getPivotPrice()) / 2;
					top = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 1.01f);
					bottom = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - mainData.getPivotPrice() * 0.01f);
					upper = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() + range);
					lower = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - range);
					// Both mids are blanked when either of them formats the same as the pivot, the
					// top or the bottom.
					if (priceStr.equals(upper) || top.equals(upper) || priceStr.equals(lower) || bottom.equals(lower)) {
						upper = "";
						lower = "";
					}
					// When the top or bottom formats the same as the pivot, both move to pivot ±
					// 0.01.
					if (priceStr.equals(top)) {
						top = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() + 0.01);
						bottom = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - 0.01);
					}
					if (priceStr.equals(bottom)) {
						top = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() + 0.01);
						bottom = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - 0.01);
					}
				}

				if (!TabFragment.cdpEnabled) {
					canvas.drawRect(chartRect.left - 1, midY + 1,
							chartRect.left, midY + 3, blackFillPaint);
					setPriceTextSize(darkRedTextPaint, priceStr);
					canvas.drawText(priceStr, chartRect.left - 2, midY
							+ offset, darkRedTextPaint);

					if (mainData.getCaption().equals("TW")) {
						if (commo.getMarket() == SecurityType.Stock && mainData.getOpenPrice() != 0) {
							int spacing = chartRect.height() / 4;
							int upPos = midY - spacing;
							// top price
							setPriceTextSize(whitePaint, top);
							canvas.drawRect(0, chartRect.top, chartRect.left - 1,
									whitePaint.getTextSize() + chartRect.top, redFillPaint);
							canvas.drawText(top, chartRect.left - 2, chartRect.top
									+ topPadding + offset, whitePaint);

							// bottom price
							setPriceTextSize(whitePaint, bottom);
							float bottomTextTop = chartRect.bottom - whitePaint.getTextSize();
							canvas.drawRect(0, textHeight + bottomTextTop, chartRect.left - 1,
									chartRect.bottom + textHeight, greenFillPaint);
							canvas.drawText(bottom, chartRect.left - 2,
									chartRect.bottom + offset, whitePaint);
							// upPos
							setPriceTextSize(topTextPaint, upper);
							canvas.drawRect(chartRect.left - 1, upPos + 1,
									chartRect.left, upPos + 3, blackFillPaint);
							canvas.drawText(upper, chartRect.left - 2, upPos
									+ offset, topTextPaint);
							// lowPos
							int lowPos = midY + spacing;
							setPriceTextSize(topTextPaint, lower);
							canvas.drawRect(chartRect.left - 1, lowPos + 1,
									chartRect.left, lowPos + 3, blackFillPaint);
							canvas.drawText(lower, chartRect.left - 2, lowPos
									+ offset, topTextPaint);

						} else {
							int spacing = chartRect.height() / 4;
							int upPos = midY - spacing;

							topTextPaint.setTextSize(getResources().getDimension(R.dimen.priceTextSize));
							// A pivot of 2 or less shows ---- on all four rows.
							canvas.drawText(mainData.getPivotPrice() <= 2 ? "----" : top,
									chartRect.left - 2, chartRect.top + offset, topTextPaint);

							canvas.drawText(mainData.getPivotPrice() <= 2 ? "----" : bottom,
									chartRect.left - 2, chartRect.bottom + offset, topTextPaint);

							// upPos
							canvas.drawRect(chartRect.left - 1, upPos + 1,
									chartRect.left, upPos + 3, blackFillPaint);

							canvas.drawText(mainData.getPivotPrice() <= 2 ? "----" : upper,
									chartRect.left - 2, upPos + offset, topTextPaint);

							// lowPos
							int lowPos = midY + spacing;
							canvas.drawRect(chartRect.left - 1, lowPos + 1,
									chartRect.left, lowPos + 3, blackFillPaint);

							canvas.drawText(mainData.getPivotPrice() <= 2 ? "----" : lower,
									chartRect.left - 2, lowPos + offset,
									topTextPaint);

						}
					} else {
						int spacing = chartRect.height() / 4;
						int upPos = midY - spacing;

						// top price
						setPriceTextSize(topTextPaint, top);
						canvas.drawText(top, chartRect.left - 2, chartRect.top
								+ offset, topTextPaint);

						// bottom price
						setPriceTextSize(topTextPaint, bottom);
						canvas.drawText(bottom, chartRect.left - 2, chartRect.bottom
								+ offset, topTextPaint);

						// upPos
						setPriceTextSize(topTextPaint, upper);
						canvas.drawRect(chartRect.left - 1, upPos + 1,
								chartRect.left, upPos + 3, blackFillPaint);
						canvas.drawText(upper, chartRect.left - 2, upPos
								+ offset, topTextPaint);

						// lowPos
						int lowPos = midY + spacing;
						setPriceTextSize(topTextPaint, lower);
						canvas.drawRect(chartRect.left - 1, lowPos + 1,
								chartRect.left, lowPos + 3, blackFillPaint);
						canvas.drawText(lower, chartRect.left - 2, lowPos
								+ offset, topTextPaint);

					}
				}
			}
			// Drawn whenever CDP is off, so in the unpriced case the pivot label is drawn twice in
			// the same place.
			if (!TabFragment.cdpEnabled) {
				canvas.drawRect(chartRect.left - 1, midY + 1, chartRect.left, midY + 3,
						blackFillPaint);
				setPriceTextSize(darkRedTextPaint, priceStr);
				canvas.drawText(priceStr, chartRect.left - 2, midY + offset,
						darkRedTextPaint);
			}
		} else {
			priceStr = "";
		}

		// A priced main symbol gets its rows from the branches below; range and dir follow the
		// same rule as in drawSubChartPrices.
		if (mainData.isPriced()) {

			int spacing = chartRect.height() / 4;
			int upPos = midY - spacing;
			CommodityRepository commo1 = CommodityRepository.cache
					.getCommodity(PortfolioManager.getDefaultItem());
			float range = (mainData.getUpperLimit() - mainData.getPivotPrice()) > (mainData
					.getPivotPrice() - mainData.getLowerLimit()) ? mainData
					.getUpperLimit() - mainData.getPivotPrice() : mainData
					.getPivotPrice() - mainData.getLowerLimit();
			int dir = (mainData.getUpperLimit() - mainData.getPivotPrice()) > (mainData
					.getPivotPrice() - mainData.getLowerLimit()) ? 1 : 2;
			SecurityType market = commo.getMarket();
			SecurityType stockType = SecurityType.Stock;
			String top = null;
			String upper;
			String bottom;
			String lower;
			if (market == stockType) {

				// A stock inside its bounds, or one with a zero open or zero low, gets bound
				// labels; a zero open hands off to drawCdpPrices.
				if (!(mainData.getHighPrice() > mainData.getOpenPrice()) && !(mainData.getLowPrice() < mainData.getClosePrice())
						|| mainData.getOpenPrice() == 0 || mainData.getLowPrice() == 0) {

					if (mainData.getOpenPrice() == 0) {
						drawCdpPrices(canvas);
					} else {
						String topPrice;
						String nearTopPrice;
						if (mainData.getOpenPrice() != 0 && commo.getMarket() == SecurityType.Stock) {
							if (isHKstock) {
								topPrice = PriceFormatter.formatPriceFlag(mainData.getOpenPrice(), isIndex);
								nearTopPrice = PriceFormatter.formatPriceFlag((mainData.getOpenPrice() - mainData.getPivotPrice())
										/ 2 + mainData.getPivotPrice(), isIndex);
							} else {
								topPrice = PriceFormatter.formatPrice(stockCode, mainData.getOpenPrice());
								nearTopPrice = PriceFormatter.formatPrice(stockCode, (mainData.getOpenPrice() - mainData.getPivotPrice())
										/ 2 + mainData.getPivotPrice());
							}
						} else if (mainData.getHighPrice() != 0) {
							if (isHKstock) {
								topPrice = PriceFormatter.formatPriceFlag(mainData.getHighPrice(), isIndex);
								nearTopPrice = PriceFormatter.formatPriceFlag((mainData.getHighPrice() - mainData.getPivotPrice())
										/ 2 + mainData.getPivotPrice(), isIndex);
							} else {
								topPrice = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 1.01f);
								nearTopPrice = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 0.01f / 2
										+ mainData.getPivotPrice());
							}
						} else {
							nearTopPrice = null;
							topPrice = null;
						}
						if (topPrice == null || nearTopPrice == null) {
							return;
						}
						if (topPrice.compareTo(priceStr) != 0) {
							setPriceTextSize(whitePaint, topPrice);
							if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
								canvas.drawRect(chartRect.left - 1, chartRect.top - 1, chartRect.left, chartRect.top + 1, blackFillPaint);
								if (mainData.getCaption().equals("TW") && !isIndex) {
									if (isFuture) {
										setPriceTextSize(topTextPaint, topPrice);
										canvas.drawText(topPrice, chartRect.left - 2, chartRect.top + offset, topTextPaint);
									} else if (!limitPending) {
										setPriceTextSize(whitePaint, topPrice);
										// When the default portfolio item is a warrant, the red
										// box starts offset pixels above the plot top and ends
										// textHeight below it, and the text is placed without
										// topPadding.
										if (commo1.getMarket() == SecurityType.Warrant) {
											canvas.drawRect(0, chartRect.top - offset, chartRect.left - 1,
													chartRect.top + textHeight, redFillPaint);
											canvas.drawText(topPrice, chartRect.left - 2, chartRect.top + offset, whitePaint);
										} else {
											canvas.drawRect(0, chartRect.top, chartRect.left - 1,
													whitePaint.getTextSize() + chartRect.top, redFillPaint);
											canvas.drawText(topPrice, chartRect.left - 2,
													chartRect.top + topPadding + offset + offset_top, whitePaint);
										}
									} else {
										setPriceTextSize(topTextPaint, topPrice);
										canvas.drawText(topPrice, chartRect.left - 2, chartRect.top + offset, topTextPaint);
									}
								} else {
									setPriceTextSize(topTextPaint, topPrice);
									canvas.drawText(topPrice, chartRect.left - 2, chartRect.top + offset, topTextPaint);
								}
							}
							setPriceTextSize(topTextPaint, nearTopPrice);
							if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
								canvas.drawRect(chartRect.left - 1, upPos + 1, chartRect.left, upPos + 3, blackFillPaint);
								canvas.drawText(nearTopPrice, chartRect.left - 2, upPos + offset, topTextPaint);
							}
						}
						int lowPos = midY + spacing;
						String nearLowPrice;
						String lowPrice;
						if (mainData.getOpenPrice() != 0 && commo.getMarket() == SecurityType.Stock) {
							if (isHKstock) {
								nearLowPrice = PriceFormatter.formatPriceFlag(mainData.getClosePrice(), isIndex);
								lowPrice = PriceFormatter.formatPriceFlag((mainData.getClosePrice() - mainData.getPivotPrice())
										/ 2 + mainData.getPivotPrice(), isIndex);
							} else {
								nearLowPrice = PriceFormatter.formatPrice(stockCode, mainData.getClosePrice());
								lowPrice = PriceFormatter.formatPrice(stockCode, (mainData.getClosePrice() - mainData.getPivotPrice())
										/ 2 + mainData.getPivotPrice());
							}
						} else if (isHKstock) {
							nearLowPrice = PriceFormatter.formatPriceFlag(mainData.getLowPrice(), isIndex);
							lowPrice = PriceFormatter.formatPriceFlag((mainData.getLowPrice() - mainData.getPivotPrice())
									/ 2 + mainData.getPivotPrice(), isIndex);
						} else {
							nearLowPrice = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - mainData.getPivotPrice() * 0.01f);
							lowPrice = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - mainData.getPivotPrice() * 0.01f / 2);
						}
						if (nearLowPrice.compareTo(priceStr) != 0) {
							String nLowHK = nearLowPrice.contains("----") ? "0.00" : nearLowPrice;
							setPriceTextSize(whitePaint, nLowHK);
							if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
								canvas.drawRect(chartRect.left - 1, chartRect.bottom - 3,
										chartRect.left, chartRect.bottom - 1, blackFillPaint);
								if (mainData.getCaption().equals("TW") && !isIndex) {
									if (isFuture) {
										canvas.drawText(nLowHK, chartRect.left - 2,
												chartRect.bottom + offset, topTextPaint);
									} else {
										setPriceTextSize(whitePaint, nLowHK);
										if (!limitPending) {
											if (commo1.getMarket() == SecurityType.Warrant) {
												float bottomTextTop = chartRect.bottom - whitePaint.getTextSize();
												canvas.drawRect(0, textHeight + bottomTextTop,
														chartRect.left - 1, chartRect.bottom + textHeight, greenFillPaint);
												canvas.drawText(nLowHK, chartRect.left - 2,
														chartRect.bottom + offset + offset_bottom + offset_warrant_up_bottom, whitePaint);
											} else {
												float bottomTextTop = chartRect.bottom - whitePaint.getTextSize();
												canvas.drawRect(0, textHeight + bottomTextTop,
														chartRect.left - 1, chartRect.bottom + textHeight, greenFillPaint);
												canvas.drawText(nLowHK, chartRect.left - 2,
														chartRect.bottom + offset + offset_bottom, whitePaint);
											}
										} else {
											setPriceTextSize(topTextPaint, nLowHK);
											canvas.drawText(nLowHK, chartRect.left - 2,
													chartRect.bottom + offset + offset_bottom, topTextPaint);
										}
									}
								} else {
									canvas.drawText(nLowHK, chartRect.left - 2, chartRect.bottom + offset, topTextPaint);
								}
							}
							setPriceTextSize(topTextPaint, lowPrice);
							if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
								canvas.drawRect(chartRect.left - 1, lowPos + 1, chartRect.left, lowPos + 3, blackFillPaint);
								canvas.drawText(lowPrice, chartRect.left - 2, lowPos + offset, topTextPaint);
							}
						}
					}
					upper = null;
					bottom = null;
					lower = null;
				} else if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
					// A stock that left its bounds gets limit-based rows, mirrored by dir as in
					// drawSubChartPrices.
					if (dir == 1) {
						top = PriceFormatter.formatPrice(stockCode, mainData.getUpperLimit());
						upper = PriceFormatter.formatPrice(stockCode, (mainData.getUpperLimit() - mainData.getPivotPrice()) / 2 + mainData.getPivotPrice());
						bottom = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - range);
						lower = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - range / 2);
					} else if (dir == 2) {
						top = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() + range);
						upper = PriceFormatter.formatPrice(stockCode, (mainData.getPivotPrice() - mainData.getLowerLimit()) / 2 + mainData.getPivotPrice());
						bottom = PriceFormatter.formatPrice(stockCode, mainData.getLowerLimit());
						lower = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - (mainData.getPivotPrice() - mainData.getLowerLimit()) / 2);
					} else {
						lower = null;
						top = null;
						upper = null;
						bottom = null;
					}

					// top value
					int upY = midY - spacing;
					canvas.drawRect(chartRect.left - 1, chartRect.top - 1,
							chartRect.left, chartRect.top + 1, blackFillPaint);
					setPriceTextSize(topTextPaint, top);
					canvas.drawText(top, chartRect.left - 2, chartRect.top
							+ offset, topTextPaint);
					// mup
					canvas.drawRect(chartRect.left - 1, upY + 1,
							chartRect.left, upY + 3, blackFillPaint);
					setPriceTextSize(topTextPaint, upper);
					canvas.drawText(upper, chartRect.left - 2, upY
							+ offset, topTextPaint);

					// bottom value
					int lowY = midY + spacing;
					canvas.drawRect(chartRect.left - 1, chartRect.bottom - 3,
							chartRect.left, chartRect.bottom - 1, blackFillPaint);
					setPriceTextSize(topTextPaint, bottom);
					canvas.drawText(bottom, chartRect.left - 2,
							chartRect.bottom + offset, topTextPaint);

					// mlp value
					canvas.drawRect(chartRect.left - 1, lowY + 1,
							chartRect.left, lowY + 3, blackFillPaint);
					setPriceTextSize(topTextPaint, lower);
					canvas.drawText(lower, chartRect.left - 2, lowY + offset, topTextPaint);
				} else {
					upper = null;
					bottom = null;
					lower = null;
				}
			} else {
				// Every market other than stock goes through drawCdpPrices.
				drawCdpPrices(canvas);
				upper = null;
				bottom = null;
				lower = null;
			}
			// In CDP mode a TW stock with visible labels also gets its open and close bounds in
			// red and green boxes. A zero open ends the method here, skipping the tradition-mode
			// rows.
			if (TabFragment.cdpEnabled) {
				if (mainData.getOpenPrice() == 0) {
					return;
				}
				if (priceLabelsVisible && mainData.getCaption().equals("TW")
						&& commo.getMarket() == SecurityType.Stock) {
					String limitUp = PriceFormatter.formatPrice(stockCode, mainData.getOpenPrice());
					if (!limitPending) {
						canvas.drawRect(0, chartRect.top, chartRect.left - 1,
								whitePaint.getTextSize() + chartRect.top, redFillPaint);
						canvas.drawText(limitUp, chartRect.left - 2, chartRect.top
								+ topPadding + offset, whitePaint);
					} else {
						setPriceTextSize(topTextPaint, limitUp);
						canvas.drawText(limitUp, chartRect.left - 2, chartRect.top
								+ offset, topTextPaint);
					}

					// bottom price
					String limitDown = PriceFormatter.formatPrice(stockCode, mainData.getClosePrice());
					float bottomTextTop = chartRect.bottom - whitePaint.getTextSize();
					canvas.drawRect(0, textHeight + bottomTextTop, chartRect.left - 1,
							chartRect.bottom + textHeight, greenFillPaint);
					canvas.drawText(limitDown, chartRect.left - 2,
							chartRect.bottom + offset, whitePaint);
				}
			}
			// Tradition mode redraws the limit-based rows on top of the earlier labels.
			if (TabFragment.traditionMode) {
				if (dir == 1) {
					top = PriceFormatter.formatPrice(stockCode,
							mainData.getUpperLimit());
					upper = PriceFormatter.formatPrice(stockCode,
							(mainData.getUpperLimit() - mainData.getPivotPrice()) / 2
									+ mainData.getPivotPrice());
					bottom = PriceFormatter.formatPrice(stockCode,
							mainData.getPivotPrice() - range);
					lower = PriceFormatter.formatPrice(stockCode,
							mainData.getPivotPrice() - range / 2);
				} else if (dir == 2) {
					top = PriceFormatter.formatPrice(stockCode,
							mainData.getPivotPrice() + range);
					upper = PriceFormatter.formatPrice(stockCode,
							(mainData.getPivotPrice() - mainData.getLowerLimit()) / 2
									+ mainData.getPivotPrice());
					bottom = PriceFormatter.formatPrice(stockCode,
							mainData.getLowerLimit());
					lower = PriceFormatter.formatPrice(stockCode,
							mainData.getPivotPrice()
									- (mainData.getPivotPrice() - mainData
											.getLowerLimit()) / 2);
				}
				// top value
				int upY = midY - spacing;
				canvas.drawRect(chartRect.left - 1, chartRect.top - 1,
						chartRect.left, chartRect.top + 1, blackFillPaint);
				setPriceTextSize(topTextPaint, top);
				canvas.drawText(top, chartRect.left - 2, chartRect.top
						+ offset, topTextPaint);
				// mup
				canvas.drawRect(chartRect.left - 1, upY + 1, chartRect.left,
						upY + 3, blackFillPaint);
				setPriceTextSize(topTextPaint, upper);
				canvas.drawText(upper, chartRect.left - 2, upY
						+ offset, topTextPaint);

				// bottom value
				int lowY = midY + spacing;
				canvas.drawRect(chartRect.left - 1, chartRect.bottom - 3,
						chartRect.left, chartRect.bottom - 1, blackFillPaint);
				// The bottom row reuses the text size topTextPaint was last given, by the top row.
				canvas.drawText(bottom, chartRect.left - 2,
						chartRect.bottom + offset, topTextPaint);
				// mlp
				canvas.drawRect(chartRect.left - 1, lowY + 1, chartRect.left,
						lowY + 3, blackFillPaint);
				setPriceTextSize(topTextPaint, lower);
				canvas.drawText(lower, chartRect.left - 2, lowY
						+ offset, topTextPaint);

			}

		}
	}

	/**
	 * Draws the main symbol's four axis rows. If the day stayed within 1 percent of the pivot (a
	 * zero low counts as within), the rows are the stock bounds or 1 percent steps. Otherwise,
	 * when scale labels are enabled, they are the wider limit band mirrored around the pivot, with
	 * compare-mode overrides for the Taiwan market.
	 */
	private void drawCdpPrices(Canvas canvas) {
		int offset = (int) getResources().getDimension(R.dimen.offset);
		getResources().getDimension(R.dimen.offset_bottom);
		getResources().getDimension(R.dimen.offset_top);
		getResources().getDimension(R.dimen.offset_warrant_up_bottom);

		CommodityRepository commo = CommodityRepository.cache.getCommodity(mainData.getSymbol());

		int spacing = chartRect.height() / 4;
		int upPos = midY - spacing;
		CommodityRepository commo1 = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		float range = (mainData.getUpperLimit() - mainData.getPivotPrice()) > (mainData
				.getPivotPrice() - mainData.getLowerLimit()) ? mainData
				.getUpperLimit() - mainData.getPivotPrice() : mainData
				.getPivotPrice() - mainData.getLowerLimit();
		int dir = (mainData.getUpperLimit() - mainData.getPivotPrice()) > (mainData
				.getPivotPrice() - mainData.getLowerLimit()) ? 1 : 2;

		float high = mainData.getHighPrice();
		float upBound = mainData.getPivotPrice() * 0.01f + mainData.getPivotPrice();
		String mup = null;

		// Example for pivot 100: a high of at most 101 and a low of at least 99, or a zero low.
		if (!(high > upBound) && (!(mainData.getLowPrice() < mainData.getPivotPrice() - mainData.getPivotPrice() * 0.01f)
				|| mainData.getLowPrice() == 0)) {
			String top;
			if (mainData.getOpenPrice() != 0 && commo.getMarket() == SecurityType.Stock) {
				top = PriceFormatter.formatPrice(stockCode, mainData.getOpenPrice());
				mup = PriceFormatter.formatPrice(stockCode, (mainData.getOpenPrice() - mainData.getPivotPrice()) / 2 + mainData.getPivotPrice());
			} else if (mainData.getHighPrice() != 0) {
				top = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 1.01f);
				mup = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 0.01f / 2 + mainData.getPivotPrice());
				// Comparing against a non-index symbol on the Taiwan market widens the top rows to
				// 10 percent: pivot 40 gives 44 and 42.
				if (TabFragment.compareMode && !subData.isIndexMode() && Quadetec.isTaiwanMarket()) {
					top = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 1.1f);
					mup = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 0.1f / 2 + mainData.getPivotPrice());
				}
			} else {
				top = null;
			}
			// With no top text nothing is drawn, not even the lower rows.
			if (top == null || mup == null) {
				return;
			}
			if (top.compareTo("") != 0) {
				setPriceTextSize(topTextPaint, top);
				if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
					setPriceTextSize(topTextPaint, top);
					canvas.drawRect(chartRect.left - 1, chartRect.top - 1, chartRect.left, chartRect.top + 1, blackFillPaint);
					if (mainData.getCaption().equals("TW") && !isIndex) {
						if (isFuture) {
							setPriceTextSize(topTextPaint, top);
							canvas.drawText(top, chartRect.left - 2, chartRect.top + offset, topTextPaint);
						} else if (commo1.getMarket() == SecurityType.Warrant) {
							canvas.drawText(top, chartRect.left - 2, chartRect.top + offset, topTextPaint);
						} else {
							canvas.drawText(top, chartRect.left - 2, chartRect.top + offset, topTextPaint);
						}
					} else {
						setPriceTextSize(topTextPaint, top);
						canvas.drawText(top, chartRect.left - 2, chartRect.top + offset, topTextPaint);
					}
				}
				setPriceTextSize(topTextPaint, mup);
				if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
					canvas.drawRect(chartRect.left - 1, upPos + 1, chartRect.left, upPos + 3, blackFillPaint);
					canvas.drawText(mup, chartRect.left - 2, upPos + offset, topTextPaint);
				}
			}
			int lowPos = spacing + midY;
			String bottom;
			String mlp;
			if (mainData.getOpenPrice() != 0 && commo.getMarket() == SecurityType.Stock) {
				bottom = PriceFormatter.formatPrice(stockCode, mainData.getClosePrice());
				mlp = PriceFormatter.formatPrice(stockCode, (mainData.getClosePrice() - mainData.getPivotPrice()) / 2 + mainData.getPivotPrice());
				if (TabFragment.compareMode && !subData.isIndexMode() && Quadetec.isTaiwanMarket()) {
					bottom = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 1.1f);
					mlp = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 0.1f / 2 + mainData.getPivotPrice());
				}
			} else {
				bottom = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - mainData.getPivotPrice() * 0.01f);
				mlp = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - mainData.getPivotPrice() * 0.01f / 2);
			}
			if (bottom.compareTo("") != 0) {
				// A placeholder bottom text is drawn as 0.00.
				String nLowHK = bottom.contains("----") ? "0.00" : bottom;
				setPriceTextSize(whitePaint, nLowHK);
				if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
					canvas.drawRect(chartRect.left - 1, chartRect.bottom - 3,
							chartRect.left, chartRect.bottom - 1, blackFillPaint);
					if (mainData.getCaption().equals("TW") && !isIndex) {
						if (isFuture) {
							canvas.drawText(nLowHK, chartRect.left - 2, chartRect.bottom + offset, topTextPaint);
						} else if (commo1.getMarket() == SecurityType.Warrant) {
							canvas.drawText(nLowHK, chartRect.left - 2, chartRect.bottom + offset, topTextPaint);
						} else {
							canvas.drawText(nLowHK, chartRect.left - 2, chartRect.bottom + offset, topTextPaint);
						}
					} else {
						canvas.drawText(nLowHK, chartRect.left - 2, chartRect.bottom + offset, topTextPaint);
					}
				}
				setPriceTextSize(topTextPaint, mlp);
				if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
					canvas.drawRect(chartRect.left - 1, lowPos + 1, chartRect.left, lowPos + 3, blackFillPaint);
					canvas.drawText(mlp, chartRect.left - 2, lowPos + offset, topTextPaint);
				}
			}
		} else if ((!TabFragment.cdpEnabled || !TabFragment.traditionMode) && TabFragment.showScaleLabels) {
			// Limit band case: each row price is computed from dir and range as in drawPriceLabels
			// before formatting.
			double zero = 0.0;
			String lowerMidLabel;
			String topLabel;
			String bottomLabel;
			// prices that fall to zero or below are shown as zero
			if (dir == 1) {
				float topPrice = mainData.getUpperLimit();
				float upperMidPrice = (mainData.getUpperLimit() - mainData.getPivotPrice()) / 2 + mainData.getPivotPrice();
				float bottomPrice = mainData.getPivotPrice() - range;
				float lowerMidPrice = mainData.getPivotPrice() - range / 2;
				topLabel = PriceFormatter.formatPrice(stockCode, topPrice <= 0 ? 0.0 : topPrice);
				mup = PriceFormatter.formatPrice(stockCode, upperMidPrice <= 0 ? 0.0 : upperMidPrice);
				bottomLabel = PriceFormatter.formatPrice(stockCode, bottomPrice <= 0 ? 0.0 : bottomPrice);
				lowerMidLabel = PriceFormatter.formatPrice(stockCode, !(lowerMidPrice <= 0) ? lowerMidPrice : zero);
			} else if (dir == 2) {
				float topPrice = mainData.getPivotPrice() + range;
				float upperMidPrice = (mainData.getPivotPrice() - mainData.getLowerLimit()) / 2 + mainData.getPivotPrice();
				float bottomPrice = mainData.getLowerLimit();
				float lowerMidPrice = mainData.getPivotPrice() - (mainData.getPivotPrice() - mainData.getLowerLimit()) / 2;
				topLabel = PriceFormatter.formatPrice(stockCode, topPrice <= 0 ? 0.0 : topPrice);
				mup = PriceFormatter.formatPrice(stockCode, upperMidPrice <= 0 ? 0.0 : upperMidPrice);
				bottomLabel = PriceFormatter.formatPrice(stockCode, bottomPrice <= 0 ? 0.0 : bottomPrice);
				lowerMidLabel = PriceFormatter.formatPrice(stockCode, !(lowerMidPrice <= 0) ? lowerMidPrice : zero);
			} else {
				topLabel = null;
				bottomLabel = null;
				lowerMidLabel = null;
			}

			// Compare mode on the Taiwan market replaces the rows: a non-index compared symbol
			// gives 10 percent steps, and an index gives the index's own high-to-pivot ratio.
			if (TabFragment.compareMode) {
				if (!subData.isIndexMode() && Quadetec.isTaiwanMarket()) {
					topLabel = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 1.1f);
					mup = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 0.1f / 2 + mainData.getPivotPrice());
					bottomLabel = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * 0.9f);
					lowerMidLabel = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() - mainData.getPivotPrice() * 0.1f / 2);
				} else if (subData.isIndexMode() && Quadetec.isTaiwanMarket()) {
					// Applies the compared index's high/pivot ratio to the main pivot. Example: an
					// index high of 110 on pivot 100 gives 1.1, so main pivot 50 yields rows 55,
					// 52.5, 47.5 and 45.
					float indexLimitRatio = subData.getHighPrice() / subData.getPivotPrice();
					topLabel = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice() * indexLimitRatio);
					mup = PriceFormatter.formatPrice(stockCode,
							(mainData.getPivotPrice() * indexLimitRatio - mainData.getPivotPrice()) / 2 + mainData.getPivotPrice());
					bottomLabel = PriceFormatter.formatPrice(stockCode,
							mainData.getPivotPrice() - (mainData.getPivotPrice() * indexLimitRatio - mainData.getPivotPrice()));
					lowerMidLabel = PriceFormatter.formatPrice(stockCode,
							mainData.getPivotPrice() - (mainData.getPivotPrice() * indexLimitRatio - mainData.getPivotPrice()) / 2);
				}
			}

			String pivotLabel = PriceFormatter.formatPrice(stockCode, mainData.getPivotPrice());
			// A mid row is blanked when it formats the same as its neighbour, and its tick is then
			// skipped too.
			String lowerLabel = lowerMidLabel.equals(bottomLabel) ? "" : lowerMidLabel;
			String upperLabel = pivotLabel.equals(mup) ? "" : mup;
			// top label
			int upY = midY - spacing;
			canvas.drawRect(chartRect.left - 1, chartRect.top - 1, chartRect.left, chartRect.top + 1, blackFillPaint);
			if (topLabel.equals("----")) {
				topTextPaint.setTextSize((float) 20.0);
			} else {
				topTextPaint.setTextSize(getResources().getDimension(R.dimen.priceTextSize));
			}
			// When the open bound equals the day's high and is nonzero, the top label is drawn in
			// white on a red box.
			if (mainData.getOpenPrice() == mainData.getHighPrice()
					&& mainData.getOpenPrice() != 0) {
				setPriceTextSize(whitePaint, topLabel);
				if (commo1.getMarket() == SecurityType.Warrant) {
					canvas.drawRect(0, chartRect.top - offset, chartRect.left - 1,
							chartRect.top + textHeight, redFillPaint);
					canvas.drawText(topLabel, chartRect.left - 2,
							chartRect.top + offset, whitePaint);
				} else {
					canvas.drawRect(0, chartRect.top, chartRect.left - 1,
							whitePaint.getTextSize() + chartRect.top, redFillPaint);
					canvas.drawText(topLabel, chartRect.left - 2,
							chartRect.top + topPadding + offset, whitePaint);
				}
			} else if (commo1.getMarket() == SecurityType.Warrant) {
				canvas.drawText(topLabel, chartRect.left - 2, chartRect.top + offset, topTextPaint);
			} else {
				canvas.drawText(topLabel, chartRect.left - 2, chartRect.top + offset, topTextPaint);
			}

			if (!upperLabel.equals("")) {
				canvas.drawRect(chartRect.left - 1, upY + 1, chartRect.left, upY + 3, blackFillPaint);
			}
			setPriceTextSize(topTextPaint, upperLabel);
			canvas.drawText(upperLabel, chartRect.left - 2, upY + offset, topTextPaint);
			// bottom label
			int lowY = midY + spacing;
			canvas.drawRect(chartRect.left - 1, chartRect.bottom - 3,
					chartRect.left, chartRect.bottom - 1, blackFillPaint);

			if (bottomLabel.equals("----")) {
				topTextPaint.setTextSize((float) 20.0);
			} else {
				topTextPaint.setTextSize(getResources().getDimension(R.dimen.priceTextSize));
			}

			// When the close bound equals the day's low and is nonzero, only the text size
			// changes; the label is still drawn in topTextPaint.
			if (mainData.getClosePrice() == mainData.getLowPrice() && mainData.getClosePrice() != 0) {
				setPriceTextSize(whitePaint, bottomLabel);
				setPriceTextSize(topTextPaint, bottomLabel);
				canvas.drawText(bottomLabel, chartRect.left - 2, chartRect.bottom + offset, topTextPaint);
			} else if (commo1.getMarket() == SecurityType.Warrant) {
				canvas.drawText(bottomLabel, chartRect.left - 2, chartRect.bottom + offset, topTextPaint);
			} else {
				canvas.drawText(bottomLabel, chartRect.left - 2, chartRect.bottom + offset, topTextPaint);
			}
			if (!lowerLabel.equals("")) {
				canvas.drawRect(chartRect.left - 1, lowY + 1, chartRect.left, lowY + 3, blackFillPaint);
			}
			setPriceTextSize(topTextPaint, lowerLabel);
			canvas.drawText(lowerLabel, chartRect.left - 2, lowY + offset, topTextPaint);
		}
	}

	/**
	 * In compare mode with a current portfolio item, this replaces subData with a fresh state for
	 * that item and zooms it by the larger of the two swing ratios; for example, ratios 3 and 5
	 * zoom by 5. onDraw calls it every frame, so subData is a new object on each frame.
	 */
	public void updateCompareScale() {

		float p1 = mainData.swingRatio();

		if (!PortfolioManager.getCurrentItem().equals("") && TabFragment.compareMode) {

			subData = new ChartState();
			subData.loadCurrentSymbol();

			float p2 = subData.swingRatio();
			float maxScaleRatio = (p1 < p2) ? p2 : p1;
			subData.applyZoom(maxScaleRatio);
		}
	}

	/**
	 * The state of multi-chart slot i (one of unusedStates), selected with its condition's symbol.
	 */
	private ChartState selectSlot(int i) {
		unusedStates[i].selectSymbol(Chart.conditions[i].name);
		return unusedStates[i];
	}

	/**
	 * Draws only the centre dashed line and the axes; onDraw uses it while no data is loaded.
	 */
	private void drawAll(Canvas canvas) {
		drawDashedLine(chartRect.left, midY, chartRect.right, midY, 1, canvas, greyPaint);
		drawAxes(canvas);
	}

	/**
	 * Draws one frame. With a symbol and a quote it refreshes the window values and the compare
	 * state, builds the main map, then draws the compared and main lines, the CDP levels, the axis
	 * labels, the average line, the multi-chart lines, the axes and the time labels, and finally
	 * notifies the draw listener. Without data it draws the bare frame and invalidates itself.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		boolean trendProduct = Quadetec.isTrendProduct();
		int color1 = Color.BLACK;
		int color2 = Color.WHITE;
		// The background is black only for the trend product in night mode.
		if (trendProduct && TabFragment.dayNightFlag) {
			canvas.drawColor(Color.BLACK);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		// Each frame takes its size from the real view size, updating the shared statics.
		setChartSize(getWidth(), getHeight());

		if (mainData == null) {
			mainData = new ChartState();
		}
		// stockCode decides the shown symbol. The builders overwrite it, and it is restored from
		// mainData near the end of the frame.
		mainData.selectSymbol(stockCode);

		final CommodityRepository commo = CommodityRepository.cache
				.getCommodity(mainData.getSymbol());

		if (mainData.getSymbol() != null && mainData.quote != null && mainData.getSymbol().compareTo("") != 0) {
			updateIndexValues();
			updateCompareScale();
			// Builder choice: tradition mode uses buildPriceMapForTrend. A stock with a nonzero
			// open uses buildPriceMap while its high stays at or below the open bound and its low
			// at or above the close bound. Any other symbol uses buildPriceMapForSub while it
			// stays within 1 percent of the pivot. Everything else uses buildPriceMapForTrend.
			if (TabFragment.traditionMode) {
				buildPriceMapForTrend(mainData);
			} else if (!TabFragment.traditionMode) {
				if (commo.getMarket() == SecurityType.Stock
						&& mainData.getOpenPrice() != 0) {
					if (!(mainData.getHighPrice() > mainData.getOpenPrice())
							&& !(mainData.getLowPrice() < mainData.getClosePrice())) {
						buildPriceMap(mainData);
					} else {
						buildPriceMapForTrend(mainData);
					}
				} else if (!(mainData.getHighPrice() > mainData.getPivotPrice() * 0.01f
						+ mainData.getPivotPrice())
						&& !(mainData.getLowPrice() < mainData.getPivotPrice()
								- mainData.getPivotPrice() * 0.01f)) {
					buildPriceMapForSub(mainData);
				} else {
					buildPriceMapForTrend(mainData);
				}
			}
			// Compare branch: the compared map is built and drawn before the main line, and
			// warrants are never compared.
			if (!PortfolioManager.getCurrentItem().equals("") && TabFragment.compareMode
					&& commo.getMarket() != SecurityType.Warrant) {

				updateSubValues();

				// This repoints priceMap and rewrites the shared scale, which is why the main map
				// is rebuilt below before its line is drawn.
				buildPriceMapForStock(subData);

				// No orange line is drawn when the compared item is the default item itself.
				if (!PortfolioManager.getCurrentItem().equals(PortfolioManager.getDefaultItem())) {

					drawPriceLine(canvas, subData, orangeLinePaint);

					if (TabFragment.compareMode && infoLayout != null && !ChartView.hidePriceTag) {
						String price1 = "";
						String price2 = "";
						int priceColor1;
						// The main price is the deal price of the rightmost bar; the compared
						// price is the last raw sample of the current item.
						if (mainData != null && !mainData.SortedMap.isEmpty()) {
							CommodityRepository commo1 = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

							BarPoint bar = mainData.SortedMap.get(mainData.SortedMap.lastKey());
							price1 = PriceFormatter.formatPrice(commo1, bar.dealPrice);
							priceColor1 = priceToColor(bar.dealPrice, mainData.getPivotPrice());
						} else {
							priceColor1 = 0;
						}
						int priceColor2;
						if (subData != null && !subData.SortedMap.isEmpty()) {
							CommodityRepository commo1 = CommodityRepository.cache
									.getCommodity(PortfolioManager.getCurrentItem());

							List<RtSample> list = PortfolioManager.cacheBySymbol
									.get(commo1.getFullCode()).realtime
									.getSamples();

							RtSample lastSample = list.get(list.size() - 1);

							price2 = PriceFormatter.formatPrice(commo1, lastSample.getPrice());
							priceColor2 = priceToColor(lastSample.getPrice(), subData.getPivotPrice());
						} else {
							priceColor2 = 0;
						}
						Log.e("Robin", "price1 = " + price1 + ", price2 = " + price2);
						// The trend product uses fixed colours: both prices white at night and
						// both black by day. Otherwise each price is coloured against its own
						// pivot.
						if (Quadetec.isTrendProduct()) {
							if (TabFragment.dayNightFlag) {
								color1 = Color.WHITE;
							} else {
								color2 = Color.BLACK;
							}
						} else {
							color1 = priceColor1;
							color2 = priceColor2;
						}
						infoLayout.setCompareValues(price1, color1,
								price2, color2);
					}
				}

				if (commo.getMarket() == SecurityType.Future) {
					updateSubValues();
				}
				// Rebuilds the main map with a similar choice, now testing the commodity code TW
				// instead of a nonzero open, and always using buildPriceMapForTrend in tradition
				// mode.
				if (commo.getMarket() == SecurityType.Stock
						&& commo.getCode().equals("TW")) {
					if (!(mainData.getHighPrice() > mainData.getOpenPrice())
							&& !(mainData.getLowPrice() < mainData.getClosePrice())) {
						if (TabFragment.traditionMode) {
							buildPriceMapForTrend(mainData);
						} else {
							buildPriceMap(mainData);
						}
					} else {
						buildPriceMapForTrend(mainData);
					}

				} else if (!(mainData.getHighPrice() > mainData.getPivotPrice() * 0.01f
						+ mainData.getPivotPrice())
						&& !(mainData.getLowPrice() < mainData.getPivotPrice()
								- mainData.getPivotPrice() * 0.01f)) {
					if (TabFragment.traditionMode) {
						buildPriceMapForTrend(mainData);
					} else {
						buildPriceMapForSub(mainData);
					}
				} else {
					buildPriceMapForTrend(mainData);
				}
				drawMappedLine(canvas, mainData, mainLinePaint);

			} else if (mainData.getSymbol().compareTo("") != 0) {
				// Without compare mode the map built above is drawn directly.
				drawMappedLine(canvas, mainData, mainLinePaint);
			}

			// CDP levels are drawn after the lines and use the shared scale left by the last
			// build.
			if (TabFragment.cdpEnabled) {
				drawCdpLabels(canvas);
				Log.d("test", "drawcdp");
			}
			// A locked touch view in compare mode shows the compared symbol's axis labels instead
			// of the main ones; with CDP on, neither set is drawn.
			if (touchView.locked && TabFragment.compareMode) {
				if (!TabFragment.cdpEnabled) {
					drawSubChartPrices(canvas);
				}
			} else {
				drawPriceLabels(canvas);
			}
			// buildAveragePriceMap may rebuild mainData's map and change the scale; the labels
			// above were already drawn with the earlier scale.
			if (TabFragment.showAverageLine) {
				buildAveragePriceMap(mainData);
				drawAverageLine(canvas, mainData, pinkLinePaint, averageMap);
			}
			// Each checked, labelled condition whose symbol is cached with a known market, and is
			// not the main symbol, gets its own line; a name already used by an earlier checked
			// condition is skipped.
			if (Chart.multiChartMode) {

				for (int i = 0; i < Chart.conditions.length; i++) {

					if (Chart.conditions[i].checked
							&& Chart.conditions[i].label.compareTo("----") != 0
							&& PortfolioManager.cacheBySymbol.containsKey(Chart.conditions[i].name)
							&& MarketInfo.markets.get(
									PortfolioManager.cacheBySymbol.get(Chart.conditions[i].name)
											.getMarketId()) != null
							&& Chart.conditions[i].name.compareTo(mainData.getSymbol()) != 0) {

						boolean exist = false;
						for (int j = 0; j < i; j++) {
							if (Chart.conditions[i].name
									.compareTo(Chart.conditions[j].name) == 0
									&& Chart.conditions[j].checked) {
								exist = true;
							}
						}
						if (!exist) {
							// Slots 0 to 5 each get their own field and colour, and slot 0 reuses
							// the subData field. Indexes above 5 draw nothing.
							switch (i) {
							case 0:
								subData = selectSlot(i);
								buildPriceMap(subData);
								drawMappedLine(canvas, subData, orangeLinePaint);
								break;
							case 1:
								subData1 = selectSlot(i);
								buildPriceMap(subData1);
								drawMappedLine(canvas, subData1, cyanLinePaint);
								break;
							case 2:
								subData2 = selectSlot(i);
								buildPriceMap(subData2);
								drawMappedLine(canvas, subData2, tanLinePaint);
								break;
							case 3:
								subData3 = selectSlot(i);
								buildPriceMap(subData3);
								drawMappedLine(canvas, subData3, greenLinePaint);
								break;
							case 4:
								subData4 = selectSlot(i);
								buildPriceMap(subData4);
								drawMappedLine(canvas, subData4, purpleLinePaint);
								break;
							case 5:
								subData5 = selectSlot(i);
								buildPriceMap(subData5);
								drawMappedLine(canvas, subData5, paleLinePaint);
								break;
							default:
								break;
							}
						}
					}
				}
			}

			// each built map leaves stockCode on its symbol; the next frame selects mainData by it
			stockCode = mainData.getSymbol();
			drawAxes(canvas);
			drawTimeLabels(canvas);
			// The listener runs through postDelayed with a 1 ms delay, after onDraw returns, and
			// only if it is still set at that point.
			if (drawListener != null) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (drawListener != null) {
							drawListener.onDrawn(ChartView.this);
						}
					}
				}, 1L);
			}
			return;
		}
		// No data yet: the flags matching the commodity are set, but none are cleared.
		mainData.selectSymbol(stockCode);

		if (commo != null) {
			if (commo.getMarket() == SecurityType.Index
					|| commo.getMarket() == SecurityType.MarketIndex) {
				isIndex = true;
			}
			if (commo.getMarket() == SecurityType.Stock) {
				isStock = true;
			}
			if (commo.getMarket() == SecurityType.Future) {
				isFuture = true;
			}
		}
		drawAll(canvas);
		// Requests another frame, so the view keeps redrawing until a symbol and a quote are
		// present.
		invalidate();
	}

	/**
	 * Returns the up colour above the benchmark, the down colour below it, and the neutral colour
	 * when equal or when the price is zero; for example, 10.5 against pivot 10 is up.
	 */
	private int priceToColor(float price, float benchmark) {

		if (price == 0.0f) {
			return ColorPalette.neutralColorAlt;
		}
		if (price > benchmark) {
			return ColorPalette.upTextColor;
		}
		if (price < benchmark) {
			return ColorPalette.downTextColor;
		}
		return ColorPalette.neutralColorAlt;
	}

	/**
	 * Reselects stockCode when mainData has no quote yet, then schedules a redraw. mainData must
	 * already exist.
	 */
	public void refresh() {
		if (mainData.quote == null) {
			mainData.selectSymbol(stockCode);
		}
		invalidate();
	}

	/**
	 * Keeps the measured size but also stores the height in the shared viewHeight and rebuilds the
	 * plot rectangle. The width is not stored here, so viewWidth keeps its last value until
	 * setChartSize runs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		updateChartRect();

		setMeasuredDimension(w, viewHeight);
	}

	/**
	 * The symbol onDraw shows. loadChart sets it, each builder overwrites it, and onDraw restores
	 * it from mainData at the end of a frame with data.
	 */
	public String stockCode;

	/**
	 * Returns priceBorderWidth, the width of the left label area.
	 */
	public int getGridTextWidth() {
		return priceBorderWidth;
	}

	/**
	 * The plot's last pixel column: viewWidth - 1, but never below 0.
	 */
	public int getfChartRectright() {
		return chartRight;
	}

	public void setBoundChartRect(RectF boundChartRect) {
		this.boundChartRect = boundChartRect;
	}

	public RectF getBoundChartRect() {
		return boundChartRect;
	}

	public void setOnDrawListener(OnDrawListener l) {
		drawListener = l;
	}

	/**
	 * Called through a posted Runnable on the view's thread after a frame that had data.
	 */
	public interface OnDrawListener {
		void onDrawn(View view);
	}

	/**
	 * An empty string leaves the paint's size unchanged, the ---- placeholder gets 20 pixels, and
	 * any other price gets the priceTextSize dimension.
	 */
	private void setPriceTextSize(Paint paint, String price) {
		if (price.equals("")) {
			return;
		}
		if (price.equals("----")) {
			paint.setTextSize((float) 20.0);
		} else {
			paint.setTextSize(getResources().getDimension(R.dimen.priceTextSize));
		}
	}
}
