/*
 * Draws a spread chart: for each minute index, the default portfolio item's price minus the index
 * symbol's price, as a line that is symmetric around zero where it can be. onDraw runs a fixed
 * pipeline in which each step fills fields that the next one reads. Paints and chartRect are set
 * up first, then grid lines, then two fresh ChartStates with their reference range. The per-minute
 * price maps come next, then the spread values, the value range, the pixel columns, and finally
 * the line and the three value labels. If either symbol has no quote, the pipeline stops after the
 * grid, so no series or labels are drawn. chartHeight is static, so every instance shares the last
 * measured height.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SpreadChartView extends View {

	/**
	 * Copied into chartLeft by updateChartRect, so it sets the left side of chartRect and the x of
	 * the vertical axis line.
	 */
	public int leftOffset;

	/**
	 * Copied into chartRight by updateChartRect.
	 */
	private int leftEdge;

	public static int chartHeight;
	/**
	 * Top of chartRect. drawGridLines can lower it to 1 on a 360dp-wide screen up to 1280 tall,
	 * after updateChartRect has already used it for the current draw.
	 */
	int topMargin;

	private int viewWidth;
	int gridLeft;
	private int chartLeft;
	private int chartRight;

	/**
	 * Float copy of chartRect; its top and bottom bound the vertical dashed lines.
	 */
	private RectF boundChartRect;
	/**
	 * flatValue, valuePeak and valueFloor are written by computeRange and read only by toPixelY;
	 * valueFloor is zero or negative.
	 */
	private float flatValue;
	private float valuePeak;
	private float valueFloor;
	/**
	 * Pixel distance from chartRect's top to its centre, i.e. half the plot height.
	 */
	private int midRow;
	/**
	 * Pixel position of the point at startIndex; it is drawn as a highlight while pendingHighlight
	 * is set.
	 */
	private int spreadX;
	private int spreadY;

	public ChartState primaryData;
	public ChartState secondaryData;
	List<RtSample> tradeList;
	/**
	 * Visible window copied from ChartView's statics on each drawChart.
	 */
	private int startIndex;
	private int endIndex;
	private int indexCount;
	/**
	 * First index, last index and count of the reference symbol's data, from loadReferenceData.
	 */
	private int dataStart;
	private int dataEnd;
	private int dataCount;
	/**
	 * Minute index to primary price. These three maps are the ChartStates' own maps
	 * (secondaryMarks, lowerMarks, upperMarks), so filling them fills the state.
	 */
	SortedMap<Integer, PricePoint> pricePoints;
	SortedMap<Integer, PricePoint> spreadValues;
	SortedMap<Integer, PricePoint> referenceValues;
	/**
	 * Keyed by pixel column x; segmentsByIndex holds the same columns keyed by their last minute
	 * index.
	 */
	SortedMap<Integer, BarPoint> segmentMap;
	SortedMap<Integer, BarPoint> segmentsByIndex;
	/**
	 * Holds the latest spread between loop passes and across draws; fillSpreadValues reuses it
	 * when a minute has no reference price.
	 */
	float tmpValue;
	float maxValue;
	float minValue;
	float midValue;
	boolean hasRange;
	boolean pendingHighlight;
	public Rect chartRect;

	// Paint
	Paint linePaint;
	Paint fillPaint;
	Paint gridPaint;
	Paint labelPaint;
	Paint axisPaint;
	Paint bidPaint;
	Paint askPaint;
	Paint lowPaint;

	public SpreadChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// configured on every draw in initPaints()
		linePaint = new Paint();
		axisPaint = new Paint();
		bidPaint = new Paint();
		askPaint = new Paint();
		lowPaint = new Paint();
	}

	/**
	 * Runs at the start of every onDraw; the three price paints take their text size from the
	 * priceTextSize dimension.
	 */
	private void initPaints() {

		linePaint.setARGB(0xff, 0x3c, 0x96, 0xf0); // blue
		linePaint.setStrokeWidth(2f);

		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Paint.Style.FILL);

		gridPaint = new Paint();
		gridPaint.setColor(Color.BLACK);
		gridPaint.setStrokeWidth(1f);
		gridPaint.setStyle(Paint.Style.STROKE);

		labelPaint = new Paint();
		labelPaint.setColor(Color.BLUE);
		labelPaint.setTextSize(20);
		labelPaint.setTextAlign(Paint.Align.LEFT);

		axisPaint.setColor(Color.GRAY);
		axisPaint.setAlpha(170);
		axisPaint.setStyle(Paint.Style.FILL);

		bidPaint.setColor(Color.BLUE);
		bidPaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.priceTextSize));
		bidPaint.setTextAlign(Paint.Align.RIGHT);
		bidPaint.setStyle(Paint.Style.FILL);

		askPaint.setColor(Color.rgb(224, 100, 16));
		askPaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.priceTextSize));
		askPaint.setTextAlign(Paint.Align.RIGHT);
		askPaint.setStyle(Paint.Style.FILL);

		lowPaint.setColor(Color.rgb(144, 52, 32));
		lowPaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.priceTextSize));
		lowPaint.setTextAlign(Paint.Align.RIGHT);
		lowPaint.setStyle(Paint.Style.FILL);

	}

	/**
	 * The right edge comes from the root view's width, not this view's. It runs from both
	 * onMeasure and onDraw, so the rect follows resizes.
	 */
	private void updateChartRect() {
		chartLeft = leftOffset;

		chartRight = leftEdge;

		final int left = chartLeft;
		final int top = topMargin;
		final int bottom = chartHeight;
		viewWidth = this.getRootView().getWidth();
		chartRect = new Rect(left, top, viewWidth, bottom);
		setBoundChartRect(new RectF(chartRect.left, chartRect.top, chartRect.right, chartRect.bottom));

	}

	public void setBoundChartRect(RectF rectF) {
		boundChartRect = rectF;
	}

	public RectF getBoundChartRect() {
		return boundChartRect;
	}

	/**
	 * The border rectangle is inset 2px from gridLeft, 3px from the right and 1px from the bottom.
	 * The dashed centre line marks midValue, which is zero whenever the spread crosses zero.
	 */
	private void drawGridLines(Canvas canvas) {
		if(FragmentTabActivity.smallestScreenWidthDp==360){
			if(RealtimeChartFragment.screenHeight<=1280 && RealtimeChartFragment.screenHeight != 0){
				topMargin = 1;
			}
		}
		
		final int x = 2;
		final Rect rect0 = new Rect(gridLeft + x, topMargin, getRootView().getWidth() - 3, chartHeight - 1);
		canvas.drawRect(rect0, gridPaint);
		canvas.drawLine(chartLeft, getBoundChartRect().top, chartLeft, getBoundChartRect().bottom, gridPaint);
		// the line in the center of spread
		ChartView.drawDashedLine(chartRect.left, chartRect.centerY(), chartRect.right, chartRect.centerY(), 1f, canvas, axisPaint);
	}

	/**
	 * Both ChartStates are rebuilt on every call. loadReferenceData must run here because
	 * fillSpreadValues relies on dataStart and dataEnd. Grid example: startIndex 95 gives interval
	 * 30 - 5 = 25, so lines fall at 120, 150, and on up to endIndex. With startIndex 90 the first
	 * line is at 120, not 90. indexCount must be nonzero, or the integer division throws
	 * ArithmeticException.
	 */
	public void drawChart(Canvas canvas) {
		primaryData = new ChartState();
		primaryData.selectSymbol(PortfolioManager.getDefaultItem());
		startIndex = ChartView.windowStart;
		endIndex = ChartView.windowEnd;
		indexCount = ChartView.pointCount;

		secondaryData = new ChartState();
		secondaryData.selectSymbol(SystemUtils.getIndexSymbol());
		loadReferenceData();

		primaryData.swingRatio();
		secondaryData.swingRatio();

		// a vertical grid line at every multiple of 30 after the start index
		final int step = 30;
		int interval = step - startIndex % step;
		int left = chartRect.left;

		int time = startIndex + interval;
		while (left < chartRect.right && time <= endIndex) {

			// Times that primaryData reports as being in a gap get no line, but time still
			// advances by one step.
			if (!primaryData.isInGap(time)) {
				left = chartRect.left + (chartRect.width() - 3) * primaryData.toDisplayIndex(time) / indexCount;
				ChartView.drawDashedLine(left, getBoundChartRect().top, left, getBoundChartRect().bottom, 1f, canvas, axisPaint);
			}
			time+= step;
		}

	}

	/**
	 * Order matters: computeRange needs chartRect, toPixelY needs computeRange, and drawSeries
	 * needs the segmentMap built by plotSegments.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		initPaints();
		updateChartRect();
		drawGridLines(canvas);
		drawChart(canvas);

		if (primaryData.quote == null) {
			Log.d("test", "data1.Realtime == null");
			return;
		}
		if (secondaryData.quote == null) {
			Log.d("test", "data2.Realtime = null");
			return;
		}
		buildPointMaps();
		plotSegments(primaryData);

		drawSeries(canvas, primaryData, linePaint);
		drawPriceLabels(canvas);

	}

	/**
	 * Stores the measured height in the static chartHeight and then rebuilds chartRect with it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		chartHeight = height;
		setMeasuredDimension(width, height);
		updateChartRect();
	}

	/**
	 * With no reference quote, dataStart, dataEnd and dataCount keep their values from the
	 * previous draw.
	 */
	private void loadReferenceData() {
		if (secondaryData.quote == null)
			return;
		// Initialize the reference values
		dataStart = secondaryData.getFirstIndex();
		dataEnd = secondaryData.getLastIndex();
		dataCount = secondaryData.getVisibleCount();
	}

	/**
	 * Several samples in one minute leave only the last, because put overwrites. Each list is read
	 * while holding its own monitor. An empty list returns early, which skips fillSpreadValues, so
	 * the previous range and labels stay in use.
	 */
	private void buildPointMaps() {
		spreadValues = primaryData.lowerMarks;
		tradeList = primaryData.quote.getSamples();

		pricePoints = primaryData.secondaryMarks;
		pricePoints.clear();

		synchronized (tradeList) {
			if (tradeList.size() == 0)
				return;
			final int size = tradeList.size();

			for (int i = 0; i < size; i++) {
				RtSample rtItem = tradeList.get(i);
				int tmpIndex = rtItem.getMinute();
				float tmpPrice = rtItem.getPrice();

				pricePoints.put(tmpIndex, new PricePoint(tmpPrice, tmpIndex));
			}

		}

		tradeList = secondaryData.quote.getSamples();
		referenceValues = secondaryData.upperMarks;
		referenceValues.clear();
		synchronized (tradeList) {
			if (tradeList.size() == 0)
				return;
			final int size = tradeList.size();
			for (int i = 0; i < size; i++) {
				RtSample rtItem = tradeList.get(i);
				int tmpIndex = rtItem.getMinute();
				float tmpPrice = rtItem.getPrice();
				referenceValues.put(tmpIndex, new PricePoint(tmpPrice, tmpIndex));
			}
		}

		fillSpreadValues();

	}

	/**
	 * The loop below puts zero at each index from startIndex up to the first primary price. Every
	 * branch puts the same zero. pricePoints is non-empty here, so lastKey cannot throw.
	 */
	private void fillSpreadValues() {
		Iterator<Integer> pp = pricePoints.keySet().iterator();
		int offset = startIndex - dataStart;

		final int startPoint = startIndex;
		final int endPoint = endIndex;
		final int lastPoint = dataEnd;

		final float pivotValue = secondaryData.getPivotPrice();
		final float baseValue = PortfolioManager.cacheBySymbol.get(
				SystemUtils.getIndexSymbol()).realtime.getClosePrice();

		// zero spread for the indexes before the first price point
		for (int i = startPoint; i <= pricePoints.lastKey() && !pricePoints.containsKey(i); i++)
			if (i < dataStart) {
				spreadValues.put(i, new PricePoint(0f, i));
			} else {
				if (referenceValues.containsKey(i)) {
					spreadValues.put(i, new PricePoint(0f, i));
				} else {
					spreadValues.put(i, new PricePoint(0f, i));
				}
			}

		// Each minute's spread is price minus a baseline. The baseline is the same-minute
		// reference price where one exists. Example: price 10.50 with reference 10.20 gives about
		// 0.30.
		while (pp.hasNext()) {
			final int p = pp.next();
			int baseIdx = pricePoints.get(p).index;
			// A negative offset means the window starts before the reference data. Then minutes
			// before dataStart use the pivot price, minutes inside the data use the reference (or
			// repeat the last spread), and minutes after dataEnd use the index's close price.
			if (offset < 0) {

				if (baseIdx < dataStart) {
					tmpValue = pricePoints.get(p).price - pivotValue;
					spreadValues.put(baseIdx, new PricePoint(tmpValue, baseIdx));
				} else if (baseIdx <= dataEnd) {

					if (referenceValues.containsKey(p)) {
						tmpValue = pricePoints.get(p).price - referenceValues.get(p).price;
						spreadValues.put(baseIdx, new PricePoint(tmpValue, baseIdx));
					} else {
						spreadValues.put(baseIdx, new PricePoint(tmpValue, baseIdx));
					}
				} else {
					tmpValue = pricePoints.get(p).price - baseValue;
					spreadValues.put(baseIdx, new PricePoint(tmpValue, baseIdx));
				}
			} else {
				if (referenceValues.containsKey(p)) {
					tmpValue = pricePoints.get(p).price - referenceValues.get(p).price;
					spreadValues.put(baseIdx, new PricePoint(tmpValue, baseIdx));
				} else {
					// Without a reference price, a minute uses the pivot price only once some
					// spread has been nonzero; until then it stays at zero.
					if (tmpValue != 0f) {
						tmpValue = pricePoints.get(p).price - pivotValue;
						spreadValues.put(baseIdx, new PricePoint(tmpValue, baseIdx));
					} else {
						spreadValues.put(baseIdx, new PricePoint(tmpValue, baseIdx));
					}

				}
			}
		}

		computeRange();
	}

	/**
	 * Scans every spread value, including those outside the window. An empty map leaves hasRange
	 * false and the old max and min in place. The range is then widened to include zero. Example:
	 * all values in 0.1..0.4 give min 0, max 0.4, mid 0.2. Mixed values -0.2..0.5 give -0.5..0.5
	 * with mid 0. A range of 0..0.3 also falls in the mixed case and becomes -0.3..0.3.
	 */
	private void computeRange() {
		hasRange = false;
		Iterator<Integer> points;
		points = spreadValues.keySet().iterator();

		if (spreadValues.containsKey(startIndex)) {
			maxValue = spreadValues.get(startIndex).price;
			minValue = spreadValues.get(startIndex).price;
			hasRange = true;
		}
		midValue = 0f;

		while (points.hasNext()) {
			final int p = points.next();
			if (!hasRange) {
				maxValue = spreadValues.get(p).price;
				minValue = spreadValues.get(p).price;
				hasRange = true;
			}
			final float v = spreadValues.get(p).price;
			if (v > maxValue) {
				maxValue = v;
			}
			if (v < minValue) {
				minValue = v;
			}
		}

		// for handling the offset while plotting
		midValue = (maxValue + minValue) / 2;
		if (maxValue < 0f && minValue < 0f) {
			maxValue = 0f;
			midValue = minValue / 2f;
		} else if (maxValue > 0f && minValue > 0f) {
			minValue = 0f;
			midValue = maxValue / 2f;
		} else {
			midValue = 0.0f;
			if (Math.abs(maxValue) > Math.abs(minValue)) {
				minValue = -maxValue;
			} else if (Math.abs(minValue) > Math.abs(maxValue)) {
				maxValue = -minValue;
			}
		}

		// set boundaries for plotting
		flatValue = midValue;

		valuePeak = maxValue - midValue;
		valueFloor = minValue - midValue;
		midRow = chartRect.centerY() - chartRect.top;

	}

	/**
	 * Maps above and below flatValue separately; because valueFloor is negative, the lower ratio
	 * comes out positive. Example: centreY 100, midRow 100, flat 0, peak 0.5: a value of 0.25 maps
	 * to y 50, and -0.5 with floor -0.5 maps to 200. When all spreads are zero, peak and floor are
	 * zero, and every value takes the equality branch.
	 */
	private int toPixelY(float p) {
		if (p == flatValue)
			return chartRect.centerY();
		return p >= flatValue ? (int) (chartRect.centerY() - (p - flatValue) / valuePeak * midRow) : (int) (chartRect
				.centerY() + (p - flatValue) / valueFloor * midRow);
	}

	/**
	 * Groups spread points into pixel columns. For each column it keeps the extreme y values, the
	 * last value, index and y, and the first index and y of the next column. Points beyond
	 * ds.getLastIndex() or past the right edge end the scan.
	 */
	public void plotSegments(ChartState ds) {
		int previousX = 0;
		int pixelY = 0;
		int pixelLo = 0;
		int pixelHi = 0;
		float valueQ = 0f;

		int endY = 0;
		int lastY = 0;
		boolean atLastIndex = false;
		final Iterator<Integer> pp = spreadValues.keySet().iterator();
		segmentMap = ds.extraMarks;
		segmentsByIndex = new TreeMap<Integer, BarPoint>();
		float tmpPrice = midValue;
		segmentMap.clear();
		int time = 0;
		ds.setStartIndex(0);
		final int start = ds.setDataLimit(0);
			ds.setUpperLimit(start);
		while (pp.hasNext()) {
			final int p = pp.next();
			if (p > ds.getLastIndex())
				break;
			atLastIndex = p == ds.getLastIndex();
			final float value = spreadValues.get(p).price;
			// the last value before the visible window sets the left edge level
			if (p < startIndex)
				tmpPrice = value;

			// This uses the full width, not width - 3 as the grid does. It is clamped to at least
			// 1 so that x never equals 0, which marks "no column yet".
			int x = chartRect.width() * ds.toDisplayIndex(p) / indexCount;

			if (x < 1)
				x = 1;
			x += chartRect.left;

			pixelY = toPixelY(value);
			if (p == startIndex && x != chartRect.left) {

				spreadX = x;
				spreadY = pixelY;
				pendingHighlight = true;
			}
			if (previousX != x) {
				if (x >= chartRect.right) {
					if (previousX != chartRect.right - 1)
						endY = pixelY;
					break;
				}
				// The first column records its index and y in ds. Its upper limit is the level of
				// the last spread before startIndex, or midValue if there is none.
				if (previousX == 0) {

					ds.setStartIndex(p);

					ds.setDataLimit(pixelY);

					if (x != chartRect.left) {
						ds.setUpperLimit(toPixelY(tmpPrice));
					}

				} else if (!segmentMap.containsKey(previousX)) {
					segmentMap.put(
							previousX,
							new BarPoint(0, 0, valueQ, time, p, pixelLo,
									pixelHi, lastY, pixelY));
					segmentsByIndex.put(time, new BarPoint(0, 0, valueQ, time,
							p, pixelLo, pixelHi, lastY, pixelY));
				}
				// Resetting low to 0 and high to Integer.MAX_VALUE lets the first point of the new
				// column set both.
				pixelLo = 0;
				pixelHi = Integer.MAX_VALUE;
			}
			if (pixelLo < pixelY)
				pixelLo = pixelY;
			if (pixelHi > pixelY)
				pixelHi = pixelY;
			previousX = x;
			valueQ = value;
			time = p;
			lastY = pixelY;
		}
		if (previousX > 0) {
			// closing level of the last column
			final int closeY = endY == 0 && atLastIndex && previousX < chartRect.right - 1 ? lastY : endY;
			if (!segmentMap.containsKey(previousX)) {
				segmentMap.put(
						previousX,
						new BarPoint(0, 0, valueQ, time, 0, pixelLo, pixelHi,
								lastY, closeY));
				segmentsByIndex.put(time, new BarPoint(0, 0, valueQ, time, 0,
						pixelLo, pixelHi, lastY, pixelY));
			}
		}
	}

	/**
	 * pixelY here holds each column's x key, read in ascending order. The first pass draws no
	 * connector, because endY starts at -1.
	 */
	private void drawSeries(Canvas canvas, ChartState ds, Paint paint) {
		final Iterator<Integer> it = segmentMap.keySet().iterator();

		final int rightLimit = chartRect.right;
		final int bottomLimit = chartRect.bottom;

		if (it == null)
			return;
		final int yPos1 = 0;
		final int xRight = rightLimit;
		final int yBottom = bottomLimit;
		if (it == null && ds.getDataOffset() > 0)
			canvas.drawLine(chartRect.left, ds.getDataOffset(), 0,
					ds.getDataLimit(), paint);
		int yAnchor = 0;
		int pixelY = 0;
		int xAnchor = 0;
		int endY = yPos1 - 1;
		while (it.hasNext()) {
			pixelY = it.next();
			if (endY >= yPos1 && endY <= yBottom)
				canvas.drawLine(xAnchor, yAnchor, pixelY, endY, paint);
			if (pixelY >= xRight)
				break;

			final BarPoint rr = segmentMap.get(pixelY);
			// A vertical bar spanning the column's range, followed by the anchor for the connector
			// to the next column.
			canvas.drawLine(pixelY, rr.topY, pixelY, rr.bottomY, paint);
			yAnchor = rr.lineStartY;
			endY = rr.lineEndY;
			xAnchor = pixelY;

		}

		// Extends the final level to the right edge unless the loop stopped at or past it.
		if (endY > yPos1 && pixelY < xRight)
			canvas.drawLine(xAnchor, yAnchor, (chartRect.right - 1), endY, paint);
		// Draws an L from the startIndex point down or up to the centre line and back to the left
		// edge. The flag is cleared so only this draw shows it.
		if (pendingHighlight) {
			canvas.drawLine(spreadX, spreadY, spreadX, chartRect.centerY(), paint);
			canvas.drawLine(chartRect.left, chartRect.centerY(), spreadX,
					chartRect.centerY(), paint);
			pendingHighlight = false;
		}
	}

	// draws the max, mid and min spread labels
	private void drawPriceLabels(Canvas canvas) {
		// Nothing is drawn while the primary last price is zero. Zero values show as "0". For an
		// unpriced symbol, zero max and min labels become empty instead.
		final String symbol = PortfolioManager.getDefaultItem();
		String maxLabel, minLabel, midLabel;
		if (primaryData.quote.getLastPrice() == 0.0f) {
			Log.d("test", "getReferencePrice() == 0.0f");
			return;
		}
		if (maxValue != 0f) {
			maxLabel = PriceFormatter.formatPrice(symbol, maxValue);
		} else {
			maxLabel = "0";
		}
		if (minValue != 0f) {
			minLabel = PriceFormatter.formatPrice(symbol, minValue);
		} else {
			minLabel = "0";
		}
		if (midValue != 0f) {
			midLabel = PriceFormatter.formatPrice(symbol, midValue);
		} else {
			midLabel = "0";
		}

		if (!primaryData.isPriced()) {
			if (maxValue != 0f) {
				maxLabel = PriceFormatter.formatPrice(symbol, maxValue);
			} else {
				maxLabel = "";
			}
			if (minValue != 0f) {
				minLabel = PriceFormatter.formatPrice(symbol, minValue);
			} else {
				minLabel = "";
			}

			Log.d("test", "spread no trade");
		}

		// draw spread label value
		setPaintBySign(maxLabel, bidPaint);
		canvas.drawText(maxLabel, chartRect.left, (chartRect.top + bidPaint.getTextSize()) , bidPaint);

		// The offset uses bidPaint's text size, while the text is drawn with lowPaint.
		setPaintBySign(midLabel, lowPaint);
		canvas.drawText(midLabel, chartRect.left, (chartRect.centerY() + bidPaint.getTextSize() / 2), lowPaint);

		setPaintBySign(minLabel, bidPaint);
		canvas.drawText(minLabel, chartRect.left, (chartRect.bottom - bidPaint.getTextSize() / 10), bidPaint);
	}

	/**
	 * Colours by the sign of the label text, which Float.parseFloat must accept. An empty label
	 * leaves the paint's colour as it was.
	 */
	private void setPaintBySign(String spreadValue, Paint paint) {
			if(!spreadValue.equals("")){
				final float spread = Float.parseFloat(spreadValue);
				if (spread == 0f) {
					paint.setColor(Color.rgb(144, 52, 32));
				} else if (spread > 0f) {
					paint.setColor(ColorPalette.upColor);
				} else if (spread < 0f) {
					paint.setColor(ColorPalette.downColor);
				}
			}
	}

	/**
	 * invalidate schedules onDraw, which rebuilds all state from the current quotes.
	 */
	public void refresh() {
		invalidate();
	}

}
