/*
 * A chart view that draws price bars with gradient bodies and indicator lines over them: moving
 * averages, Bollinger bands and four lines offset from the bands. The calculate methods fill
 * indicatorValues from the main data and cache from a second series, and they widen
 * minValue/maxValue and bandMin/bandMax as they go. The draw methods then read those rows, with
 * each row's first entry belonging to bar max(currentIndex, period) - 1. trendLines holds the four
 * band-offset lines with their visibility, and calculateBollinger rebuilds them unless one is
 * selected. A calculate method must run before the matching draw method, or the rows it reads are
 * stale or null.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.TechnicalIndicators;
import java.util.Comparator;
import java.util.List;

public class TrendLineView extends View {
	/**
	 * Bars fed to calculateSecondary's list-based averages; barOffset is checked against its size.
	 */
	private List<QuoteCache.PriceBar> dataList;
	/**
	 * Bars drawn by drawBars2, from the static startIndex to the end.
	 */
	private List<QuoteCache.PriceBar> dataList2;
	public static int barSpacing = 6;
	public int barOffset;
	public int currentIndex;
	public List<TrendLine> trendLines;
	/**
	 * Vertical range of the primary indicator lines, widened by calculateMa and
	 * calculateBollinger.
	 */
	public double minValue;
	public double maxValue;
	/**
	 * Price placed at the bottom of the bar area in drawBars2, while altMaxPrice is placed at the
	 * top.
	 */
	public double lastValue;
	public double altMaxPrice; 
	/**
	 * Range of the secondary (cache) lines, kept apart from minValue/maxValue.
	 */
	private double bandMax;
	private double bandMin;
	int[] gradientColors;

	/**
	 * Static, so shared by every instance: drawLines2 uses this and bollingerIndexA to pick the
	 * periods where the band lines start.
	 */
	private static int anchorIndex;
	private static int bollingerIndexA;
	protected static final int colorPurple = Color.rgb(192, 16, 192);
	protected static final int colorOrange = Color.rgb(197, 128, 32);
	protected static final int colorBlue = Color.rgb(102, 128, 200);
	protected static final int colorGreen = Color.rgb(140, 180, 99);
	protected static final int colorPink = Color.rgb(255, 20, 147);
	protected static final int colorCyan = Color.rgb(130, 190, 210);
	public static final int colorGray = Color.rgb(77, 77, 77);
	/**
	 * The first entry colours the first average line in drawBars2 when Quadetec.isTrendProduct()
	 * is false.
	 */
	public static int[] PALETTE = {ColorPalette.brownRedColor ,
		Color.argb(255, 90, 240, 240), 
		Color.argb(255, 200, 150, 80), 
		Color.argb(255, 140, 180, 99),
		Color.argb(255, 120, 130, 200), 
		Color.argb(255, 170, 210, 210),
		Color.argb(255, 130, 190, 210)};
	/**
	 * Static settings shared by all instances; getMaPeriod switches on indicatorType.
	 */
	public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;
	/**
	 * Sets how many average lines drawLines2 draws outside dual mode, and it is passed to each
	 * MovingAverages helper. colors there has six entries, so a value above 6 would index past it.
	 */
	public static int defaultPeriod = 3;
	public static int startIndex = 0;
	private static int colorBandUpper = Color.parseColor("#FFAA33");
	private static int colorBandLower = Color.parseColor("#FFAA33");
	public enum IndicatorType {DEFAULT, MOVING_AVERAGE, SAR, BOLLINGER, EMA, EMA_PASS, TODAY_INDEX, };
	public enum ChartStyle {CANDLESTICK, ReKLine, OHLC};
	private final Paint fillPaint2= new Paint();
	private final Paint barPaint = new Paint();
	private final Paint paintSignal= new Paint();
	private final Paint downPaint= new Paint();
	private final Paint strokePaint= new Paint();
	Paint fillPaint;
	private final String title;
	private int leftPadding=0;
	LinearGradient gradient;
	/**
	 * Drawn by drawLines2 and drawIndicators as the outer band pair.
	 */
	double [] bandUpper ;
	double [] bandLower ; 
	/**
	 * Rows of primary lines. For averages, rows 0-5 are the six lines. For Bollinger, rows 0-2 are
	 * middle, upper and lower, and rows 3-6 are the offset lines.
	 */
	double[][] indicatorValues;
	/**
	 * Secondary rows filled the same way from the second series, paired with indicatorValues rows
	 * in dual mode.
	 */
	double[][] cache;
	TaChartFragment chart;
	MainValueView valueView;

	/**
	 * Raw comparator that orders ChartLine objects by ascending getExtraValue; any other argument
	 * type fails its casts with ClassCastException.
	 */
	public class ValueComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {

			return compareByValue((com.quadetec.android.quadetec.ui.ta.ChartLine) object1, (com.quadetec.android.quadetec.ui.ta.ChartLine) object2);
		}

		public int compareByValue(com.quadetec.android.quadetec.ui.ta.ChartLine chartLine1, com.quadetec.android.quadetec.ui.ta.ChartLine chartLine2) {
			Float f1 = chartLine1.getExtraValue();
			Float f2 = chartLine2.getExtraValue();
			return f1.compareTo(f2);
		}
	}

	/**
	 * Draws the first average line first, so the bars are painted over it. Each bar's body is as
	 * wide as chart.getSizeHeight(), and the x position advances by TaChartFragment.getSizeWidth()
	 * per bar.
	 */
	private void drawBars2(Canvas canvas) {		
		int h =getHeight()-16;
		// Prices map to y = h - (price - lastValue) * h / priceRange. For example, with h 200,
		// lastValue 10 and altMaxPrice 20, a price of 15 lands at y 100. Equal altMaxPrice and
		// lastValue make this a division by zero.
		double priceRange = altMaxPrice - lastValue;
		float left=leftPadding,
				right = 
						chart.getSizeHeight(),
						sep = right/2;
		float start = TaChartFragment.getSizeWidth();
		int startIndex=currentIndex;
		
		// The line start index is never below 1, so a currentIndex of 0 or 1 both start it at bar
		// 1.
		final int p;
		if(startIndex >1) {
			p = startIndex;
		}
		else
			p=1;

		if(Quadetec.isTrendProduct())
			drawSecondary(canvas, ColorPalette.orangeRedColor, p, indicatorValues[0]);
		else
			drawSecondary(canvas, TrendLineView.PALETTE[0], p, indicatorValues[0]);
		
		
		// Starts at the static startIndex field, not at the local copy of currentIndex declared
		// above.
		for (int i = TrendLineView.startIndex; i< dataList2.size(); i++) {
			QuoteCache.PriceBar bar = (QuoteCache.PriceBar)dataList2.get(i);
			double fullHigh = h;
			// The half-pixel shifts make the wick span one extra pixel beyond the high and low.
			float high = (float)(fullHigh-(bar.getHigh()-lastValue)*fullHigh/priceRange);
			float low = (float)(fullHigh-(bar.getLow()-lastValue)*fullHigh/priceRange) + 0.5f;
			float open = (float)(bar.getOpen());
			float close = (float)(bar.getClose()); 

			fillPaint2.setColor(Color.BLUE);
			barPaint.setColor(getMoveColor(open, close));

			// draw high - low line
			if(Quadetec.isTrendProduct()){
				canvas.drawLine(left+sep,high-0.5f, left+sep, low, barPaint);}
			else
				canvas.drawLine(left+sep,high-0.5f, left+sep, low, fillPaint2);				

			// draw rectangle

			float openY = (float)(fullHigh-fullHigh*((double)open-(double)lastValue)/priceRange);
			float closeY = (float)(fullHigh-fullHigh*((double)close-(double)lastValue)/priceRange);	 	
			fillPaint.setStyle(Paint.Style.FILL);

			// A higher price gives a smaller y, so for a falling bar the two y values are swapped
			// to keep closeY as the top edge. A flat bar is swapped too, which makes no difference
			// and draws a one-pixel-high body.
			if(open > close){
				gradientColors = ColorPalette.gradientColorPairB;
				float temp = closeY;
				closeY = openY;
				openY = temp;
			}
			else if(open < close){
				gradientColors = ColorPalette.gradientColorPairA;
			}
			else{
				gradientColors = ColorPalette.colorBand1;
				float temp = closeY;
				closeY = openY;
				openY = temp;
			}


			// Horizontal gradient across the body width: pairB for falling bars, pairA for rising
			// bars and colorBand1 for flat bars.
			gradient = new LinearGradient(left, (int)(openY+0.5f), left+right, (int)(openY+0.5f), gradientColors, null, Shader.TileMode.CLAMP);								
			fillPaint.setShader(gradient);
			canvas.drawRect(left, closeY-0.5f,left + right,openY+0.5f, fillPaint);
			// Moves one bar step to the right.
			left+=start;

		}

	}
	
	private int paramValueFor(final TrendParametersActivity.IndicatorParam k) {
		return k.getValue(chart.getPeriod());
	}
	
	private int getMaPeriod(final int i) {
		switch (indicatorType) {
		case MOVING_AVERAGE:
			switch(i) {
			case 0: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA1) : 0;
			case 1: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA2) : 0;
			case 2: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA3) : 0;
			case 3: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA4) : 0;
			case 4: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA5) : 0;
			case 5: 
				return TrendParametersActivity.IndicatorParam.MA1 != null ? paramValueFor(TrendParametersActivity.IndicatorParam.MA6) : 0;
			default:
				return 0;
			}
		case BOLLINGER:
			return paramValueFor(TrendParametersActivity.IndicatorParam.BB);
		}
		return 0;
	}
	
	/**
	 * Expects indicatorValues to already hold at least six rows, since it writes rows 0-5 in
	 * place.
	 */
	private void calculateMa(final List<QuoteCache.PriceBar> data) {
		
		final TechnicalIndicators.MovingAverages c = new TechnicalIndicators.MovingAverages(
				data, chart.getPeriod(), 
				maxValue, minValue, defaultPeriod);
		// Averages run from currentIndex to getLinesEnd(), so each row covers only that window.
		c.computeMovingAverages(currentIndex, getLinesEnd());
		indicatorValues[0] = c.getLine1();
		indicatorValues[1] = c.getLine2();
		indicatorValues[2] = c.getLine3();
		indicatorValues[3] = c.getLine4();
		indicatorValues[4] = c.getLine5();
		indicatorValues[5] = c.getLine6();
		// Takes the range the helper reports, which started from the previous maxValue/minValue.
		maxValue = c.getMax();
		minValue = c.getMin();
	}
	
	private void calculateSecondary(final List<QuoteCache.PriceBar> data) {
		
		final TechnicalIndicators.MovingAverages c = new TechnicalIndicators.MovingAverages(
				data, chart.getPeriod(), 
				bandMax, bandMin, defaultPeriod);
		// Averages the bars of dataList when currentIndex lies inside data and barOffset fits in
		// dataList. Otherwise it computes over bars 0 to 1 only.
		if(currentIndex < data.size() && barOffset <= dataList.size())
		{
			c.computeMovingAverageFromList(currentIndex, getLinesEnd(), dataList);
		}
		else {
			c.computeMovingAverages(0, 1);
		}
		
		cache[0] = c.getLine1();
		cache[1] = c.getLine2();
		cache[2] = c.getLine3();
		cache[3] = c.getLine4();
		cache[4] = c.getLine5();
		cache[5] = c.getLine6();
		bandMax = c.getMax();
		bandMin = c.getMin();
	}

	/**
	 * Maps bar x to an entry of line i. Double.MIN_VALUE, the smallest positive double, marks both
	 * a missing row and an x outside the line.
	 */
	private double getMaValue(final int i, final int x) {
		final double[] d = indicatorValues[i];
		if (d == null) return Double.MIN_VALUE;

		int period = getMaPeriod(i);
		int offset;
		
		int size = chart.getMainData().size();
		// When currentIndex is inside the main data, entry 0 belongs to bar max(currentIndex,
		// period) - 1. With currentIndex 0, period 5 and x 10, the offset is 10 - 4 = 6.
		if(currentIndex < size){		
			int index = Math.max(currentIndex, period)-1;
			offset =  x - index;
		}
		else{
			// Otherwise the line's last entry is aligned with the last bar. With size 100 and a
			// 20-entry line, x 99 gives offset 19 and x 80 gives offset 0.
			offset = (d.length) - 1 - (size - 1 - x);
		}
		
		if (offset < 0 || offset >= d.length) return Double.MIN_VALUE;
		return d[offset];
	}
	
	/**
	 * Same mapping as the first branch of getMaValue, applied to the cache rows.
	 */
	private double getSecondaryMaValue(final int i, final int x){
		final double[] d = cache[i];
		if (d == null) return Double.MIN_VALUE;

		final int period = getMaPeriod(i);
		final int index = Math.max(currentIndex, period) - 1;
		final int offset = x - index;
		if (offset < 0 || offset >= d.length) return Double.MIN_VALUE;
		return d[offset];
	}
	private void drawLines2(Canvas canvas) {
		final int[] colors = new int[6];
		colors[0] = colorPurple;
		colors[1] = colorOrange;
		colors[2] = colorBlue;
		colors[3] = colorGreen;
		colors[4] = colorPink;
		colors[5] = colorCyan;

		// Dual mode pairs the first three primary lines with their cache counterparts.
		if(TabFragment.buttonsHighlighted && MainValueView.valueMode == 1){
			for (int i = 0; i < 3; i++) {
				drawDualLines(canvas, colors[i], Math.max(currentIndex, getMaPeriod(i)), 
						indicatorValues[i], cache[i], i);
			}
		}
		else{ 
			for (int i = 0; i < defaultPeriod; i++) {
				drawSecondary(canvas, colors[i], Math.max(currentIndex, getMaPeriod(i)), indicatorValues[i]);
			}
		}

		// Both band lines start at max(currentIndex, period of the static index chosen for each).
		drawPrimary(canvas, colorBandUpper, Math.max(currentIndex, getMaPeriod(bollingerIndexA)), bandUpper);
		drawPrimary(canvas, colorBandLower, Math.max(currentIndex, getMaPeriod(anchorIndex)), bandLower);
	}


	/**
	 * Rolling Bollinger bands over closes. Entry 0 belongs to bar i1, and the rows stop before
	 * getLinesEnd().
	 */
	private void calculateBollinger(List<QuoteCache.PriceBar> data) {
		int bandPeriod = paramValueFor(TrendParametersActivity.IndicatorParam.BB);
		int sdMultiplier = paramValueFor(TrendParametersActivity.IndicatorParam.SD);
		int linesEnd = getLinesEnd();
		
		// Returns without touching indicatorValues when there are fewer bars than one band period.
		if(linesEnd<bandPeriod)
			return;

		// i2 is the first bar summed and i1 is the first bar whose window is full. For example,
		// with currentIndex 0 and bandPeriod 20, bars 0-19 are summed and bar 19 gets the first
		// value.
		final int period = Math.max(currentIndex, bandPeriod);
		final int i1 = period - 1;
		final int i2 = period - bandPeriod;
		final int lineLength = linesEnd - i1;
		if(shouldDrawIndicators()){
			// Reallocates indicatorValues as seven rows, dropping any earlier rows, so the four
			// offset lines have room.
			indicatorValues = new double[7][];
			indicatorValues[3] = new double[lineLength];
			indicatorValues[4] = new double[lineLength];
			indicatorValues[5] = new double[lineLength];
			indicatorValues[6] = new double[lineLength];				
		}
		indicatorValues[0] = new double[lineLength];
		indicatorValues[1] = new double[lineLength];
		indicatorValues[2] = new double[lineLength];

		float sumPrice = 0, sumPrice2 = 0, upperBand = 0, lowerBand = 0;

		for (int i = i2; i < linesEnd; i++) {
			final float price = data.get(i).getClose();
			sumPrice += price;
			sumPrice2 += price * price;

			// Once past the first window, drops the bar that falls out, so the sums always cover
			// the last bandPeriod closes.
			if (i >= period) {
				final float priceX = data.get(i - bandPeriod).getClose();
				sumPrice -= priceX;
				sumPrice2 -= priceX * priceX;
			}

			if (i >= i1) {
				final float std = bandPeriod;
				final float u = sumPrice / std;
				// Variance computed as mean of squares minus square of mean. For closes 1, 2, 3,
				// this is 14/3 - 36/9 ≈ 0.667. With multiplier 2, sd = sqrt(0.667 * 4) ≈ 1.63.
				final float delta = sumPrice2 / std - sumPrice * sumPrice / (bandPeriod * bandPeriod);
				final float sd = delta >=0 ? (float)Math.sqrt(delta * sdMultiplier * sdMultiplier) : 0;
				upperBand = u + sd;
				// A negative variance from float rounding gives sd 0, and the lower band is
				// clamped at 0 instead of going negative.
				lowerBand = u > sd ? u - sd : 0;
				indicatorValues[0][i - i1] = u;
				indicatorValues[1][i - i1] = upperBand;
				indicatorValues[2][i - i1] = lowerBand;
				// Without the offset lines, the bands set the range. With them, rows 3 and 5 set
				// the range further below.
				if(! shouldDrawIndicators()){
					if (maxValue < upperBand)
						maxValue = upperBand;
					if (minValue > lowerBand)
						minValue = lowerBand;
				}
			}
		}
		
		// four extra lines offset from the upper and lower bands by a share of the band width
		
		if(shouldDrawIndicators()){
			// D is the band width at the last bar and caps each bar's width w. With upper 12,
			// lower 8 and w 4, rows 3-6 become 13.4, 11.2, 6.6 and 8.8.
			float D = Math.abs(upperBand - lowerBand);
			float medianPrice5 = 0;

			for (int i = i2; i < linesEnd; i++) {
				if (i >= i1) { 
					float medianPrice6 = (float) indicatorValues[1][i - i1];
					float medianPrice4 = (float) indicatorValues[2][i - i1];
					medianPrice5 = Math.min(D, Math.abs(medianPrice6 - medianPrice4));
					indicatorValues[3][i - i1] = medianPrice6 + 0.35 * medianPrice5;
					indicatorValues[4][i - i1] = medianPrice6 - 0.2 * medianPrice5;
					indicatorValues[5][i - i1] = medianPrice4 - 0.35 * medianPrice5;
					indicatorValues[6][i - i1] = medianPrice4 + 0.2 * medianPrice5;
					if (maxValue < indicatorValues[3][i - i1])
						maxValue = indicatorValues[3][i - i1];
					if (minValue > indicatorValues[5][i - i1])
						minValue = indicatorValues[5][i - i1];
				}
			}

			// A selected line keeps the whole existing set untouched, so the rebuild below is
			// skipped.
			boolean needtocalculated = true;
			for(TrendLine lineData : this.trendLines){
				if(lineData.isSelected() == true)
					needtocalculated = false;
			}
			
			// Builds four fresh lines pointing at rows 3-6 and copies each one's visibility from
			// the old line of the same type. A type with no old line keeps the TrendLine defaults.
			if(needtocalculated == true ){
				TrendLine mIndicatorData0 = new TrendLine();
				TrendLine mIndicatorData1 = new TrendLine();
				TrendLine mIndicatorData2 = new TrendLine();
				TrendLine mIndicatorData3 = new TrendLine();					
				if(this.trendLines.size() != 0 ){
					
					for (TrendLine mindicatordata : this.trendLines) {
						Log.e("chartdev","mindicatordata.getActionStyle()" + mindicatordata.getLineType());
						switch (mindicatordata.getLineType()) {
						case Action_More_High:
							if(mindicatordata.isVisible() == true)
								mIndicatorData0.setAll(indicatorValues[3], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false, true);
							else
								mIndicatorData0.setAll(indicatorValues[3], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false, false);
							break;
						case Action_High:
							if(mindicatordata.isVisible() == true)
								mIndicatorData1.setAll(indicatorValues[4], com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false, true);
							else
								mIndicatorData1.setAll(indicatorValues[4], com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false, false);
							break;
						case Action_More_Low:
							if(mindicatordata.isVisible() == true)
								mIndicatorData2.setAll(indicatorValues[5], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false, true);
							else
								mIndicatorData2.setAll(indicatorValues[5], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false, false);
							break;
						case Action_Low:
							if(mindicatordata.isVisible() == true)
								mIndicatorData3.setAll(indicatorValues[6], com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false, true);
							else
								mIndicatorData3.setAll(indicatorValues[6], com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false, false);
							break;
						}
					}
				} else {
					// With no previous lines, all four start hidden.
					mIndicatorData0.setAll(indicatorValues[3], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false, false);
					mIndicatorData1.setAll(indicatorValues[4], com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false, false);
					mIndicatorData2.setAll(indicatorValues[5], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false, false);
					mIndicatorData3.setAll(indicatorValues[6], com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false, false);
				}
				// Order matters: drawIndicators reads positions 0-3 as more-high, high, more-low
				// and low.
				trendLines.clear();
				trendLines.add(mIndicatorData0);
				trendLines.add(mIndicatorData1);
				trendLines.add(mIndicatorData2);
				trendLines.add(mIndicatorData3);
				
				loadFakeLines();
				
				
			}
			
		}
	}

	/**
	 * Same rolling band calculation as calculateBollinger, written into cache rows 0-2. It always
	 * widens bandMax/bandMin and does not build offset lines.
	 */
	private void calculateSecondaryBollinger(final List<QuoteCache.PriceBar> data){
		final int bandPeriod = paramValueFor(TrendParametersActivity.IndicatorParam.BB);
		final int sdMultiplier = paramValueFor(TrendParametersActivity.IndicatorParam.SD);
		int linesEnd = getLinesEnd();
		
		if(linesEnd<bandPeriod)
			return;

		final int period = Math.max(currentIndex, bandPeriod);
		final int i1 = period - 1;
		final int i2 = period - bandPeriod;
		final int lineLength = linesEnd - i1;
		cache[0] = new double[lineLength];
		cache[1] = new double[lineLength];
		cache[2] = new double[lineLength];

		float sumPrice = 0, sumPrice2 = 0, upperBand = 0, lowerBand = 0;

		for (int i = i2; i < linesEnd; i++) {
			final float price = data.get(i).getClose();
			sumPrice += price;
			sumPrice2 += price * price;

			if (i >= period) {
				final float priceX = data.get(i - bandPeriod).getClose();
				sumPrice -= priceX;
				sumPrice2 -= priceX * priceX;
			}

			if (i >= i1) {
				final float std = bandPeriod;
				final float u = sumPrice / std;
				final float delta = sumPrice2 / std - sumPrice * sumPrice / (bandPeriod * bandPeriod);
				final float sd = delta >=0 ? (float)Math.sqrt(delta * sdMultiplier * sdMultiplier) : 0;
				upperBand = u + sd;
				lowerBand = u > sd ? u - sd : 0;
				cache[0][i - i1] = u;
				cache[1][i - i1] = upperBand;
				cache[2][i - i1] = lowerBand;

				if (bandMax < upperBand)
					bandMax = upperBand;
				if (bandMin > lowerBand)
					bandMin = lowerBand;
			}
		}			
	}

	private double getIndicatorValue(final int i, final int x) {
		final double[] d = indicatorValues[i];
		if (d == null) return Double.MIN_VALUE;

		final int period = paramValueFor(TrendParametersActivity.IndicatorParam.BB);
		// Matches i1 in the Bollinger calculations, so bar max(currentIndex, BB) - 1 reads entry
		// 0.
		final int index = Math.max(currentIndex, period) - 1;
		final int offset = x - index;
		if (offset < 0 || offset >= d.length) return Double.MIN_VALUE;
		return d[offset];
	}


	private double getSecondaryIndicatorValue(final int i, final int x){
		final double[] d = cache[i];
		if (d == null) return Double.MIN_VALUE;

		final int period = paramValueFor(TrendParametersActivity.IndicatorParam.BB);
		final int index = Math.max(currentIndex, period) - 1;
		final int offset = x - index;
		if (offset < 0 || offset >= d.length) return Double.MIN_VALUE;

		return d[offset];
	}

	/**
	 * i is passed as the start bar for the band rows. In the colours array, orange marks middle
	 * lines and purple marks band lines.
	 */
	private void drawIndicators(Canvas canvas) {
		final int i = Math.max(currentIndex, paramValueFor(TrendParametersActivity.IndicatorParam.BB));
		int[] colors = {colorOrange, colorPurple, colorPurple, colorOrange, colorPurple, colorPurple};

		if(TabFragment.buttonsHighlighted
				&& MainValueView.valueMode == 1){
			for (int idx = 0; idx < 3; idx++)
				drawDualLines(canvas, colors[idx], i, indicatorValues[idx], cache[idx], idx);
		}
		else{ 
			// In full screen, the upper and lower bands use trendlinechart.goldColor instead of
			// purple.
			drawSecondary(canvas, colorOrange, i, indicatorValues[0]);
			drawSecondary(canvas, (TabFragment.chartFullScreen) ? trendlinechart.goldColor : colorPurple,  i, indicatorValues[1]);
			drawSecondary(canvas, (TabFragment.chartFullScreen) ? trendlinechart.goldColor : colorPurple, i, indicatorValues[2]);
		}

		if (shouldDrawIndicators()){
			if(this.trendLines.size() >= 3){
				if(this.trendLines.get(0).isVisible() == true){					
					// The four offset lines start at currentIndex rather than at i, and each is
					// drawn only while its visible flag is set.
					drawSecondary(canvas, trendlinechart.moreHighColor, currentIndex, this.trendLines.get(0).getValues());
				}
				if(this.trendLines.get(1).isVisible() == true){
					drawSecondary(canvas, trendlinechart.highColor, currentIndex, this.trendLines.get(1).getValues());
				}
				if(this.trendLines.get(2).isVisible() == true){
					drawSecondary(canvas, trendlinechart.moreLowColor, currentIndex, this.trendLines.get(2).getValues());
				}
				if(this.trendLines.get(3).isVisible() == true){
					drawSecondary(canvas, trendlinechart.lowColor, currentIndex, this.trendLines.get(3).getValues());
				}
			}
			drawPrimary(canvas, colorBandUpper, i, bandUpper);
			drawPrimary(canvas, colorBandLower, i, bandLower);
		}

	}

	/**
	 * Immutable pair of a float value and an int index.
	 */
	class ValueIndex {
		final float value;
		final int index;

		ValueIndex(final float value, final int index) {
			this.value = value;
			this.index = index;
		}
	}
	
	
	
	/**
	 * One band-offset line: its values, its type, and selected and visible flags. It starts
	 * visible, unselected and of type Action_Default_Line.
	 */
	public class TrendLine{
		
		double[] values;
		boolean selected = false;
		com.quadetec.android.quadetec.ui.ta.ActionType lineType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_Default_Line;
		boolean visible = true;
		public void setValues(double[] values) {
			this.values = values;
		}
		public double[] getValues() {
			return values;
		}
		
		public void setVisible(boolean visible) {
			this.visible = visible;
		}
		
		public boolean isVisible() {
			return visible;
		}
		public void setLineType(com.quadetec.android.quadetec.ui.ta.ActionType lineType) {
			this.lineType = lineType;
		}
		public com.quadetec.android.quadetec.ui.ta.ActionType getLineType() {
			return lineType;
		}		
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		public boolean isSelected() {
			return selected;
		}
		
		/**
		 * Stores the array reference itself, so a line built in calculateBollinger shares its
		 * array with a row of indicatorValues.
		 */
		public void setAll(double[] values, com.quadetec.android.quadetec.ui.ta.ActionType lineType, boolean selected, boolean visible) {
			this.values = values;
			this.lineType = lineType;
			this.selected = selected;
			this.visible = visible;			
		}
	}


}
