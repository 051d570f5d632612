/*
 * Draws one sub-panel of a technical-analysis chart as an Android View. Indicator objects that
 * implement ChartIndicator fill the shared arrays indicatorValues, secondValues and tertiaryValues
 * from bars, then set maxValue and minValue over an index window, and the bar drawers map each
 * value into the view's height using those bounds. Double.MIN_VALUE marks a slot with no value,
 * and the drawers and formatters skip it or show it blank. calculate has to run before
 * computeRange, and computeRange before drawing, because the drawers read the bounds those calls
 * leave behind. selectIndex passes a touched index to the renderer returned by
 * getBranch().getRenderer(this), which fills the value label.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.ta.TrendParametersActivity.IndicatorParam;
import com.quadetec.android.quadetec.ui.util.ColorUtil;
import com.quadetec.android.quadetec.ui.util.IndicatorUtil;
import java.util.List;

public class SubChart extends View {

	/**
	 * signColor uses this colour when the sign is zero.
	 */
	protected static final int orangeColor = Color.rgb(255, 128, 16);
	protected static final int yellowColor = Color.rgb(224, 224, 150);
	/**
	 * Sets the upper limit for selectIndex and for the upper clamp in computeRange.
	 */
	private int dataCount;

	/**
	 * One Paint is shared by every bar; its shader is replaced before each rectangle is drawn.
	 */
	private final Paint fillPaint = new Paint();
	LinearGradient barGradient;

	/**
	 * Scale for drawBipolarBarsAlt only, kept apart from maxValue.
	 */
	private double maxValue1;

	private TextView titleView;
	private TextView valueLabel1;

	private TaChart owner;

	private List<PriceBar> bars = null;

	/**
	 * These start empty; each indicator's calculate replaces them.
	 */
	private double[] indicatorValues = new double[0];
	private double[] secondValues = new double[0];
	private double[] tertiaryValues = new double[0];

	private double maxValue;
	private double minValue;

	/**
	 * calculate fills the shared arrays, computeRange sets maxValue and minValue for indices
	 * from..to, draw paints using those bounds, showValuesAt writes the label for one index,
	 * updateLabels sets the title, and getLineCount reports how many series are filled.
	 */
	interface ChartIndicator{
		void calculate();

		void computeRange(int from, int to);

		void draw(Canvas canvas);

		int getLineCount();

		void showValuesAt(int index);

		void updateLabels();
	}

	private final ChartIndicator defaultRenderer = new MacdIndicator();
	private final ChartIndicator absoluteSeries = new AtrIndicator();
	private final ChartIndicator branch3Indicator = new BranchValueLayer();
	private final ChartIndicator format1Indicator = new SeriesLoader(0);
	private final ChartIndicator consultancyTodayIndexIndicator = new SlowStochasticMode();
	

	/**
	 * Draws each value as a bar from the bottom edge up to its mapped y. With height 100, min -10,
	 * max 10 and value 5, y = 100 - 15*100/20 = 25, so the bar spans 25..100. Positive values use
	 * colorBand4 and negative values use colorBand5.
	 */
	private void drawBars(Canvas canvas, double[] values){
		float barWidth = owner.getSizeHeight();
		float barSpacing = TaChart.getSizeWidth();
		float height = getHeight();

		// A flat series would divide by zero below, so nothing is drawn.
		double range = maxValue - minValue;
		if (range == 0.0D)
			return;

		float x = 0F;
		// x starts at 0 for ChartConfig.startIndex and moves by barSpacing even for skipped slots,
		// so every column stays lined up with its index.
		for(int i = ChartConfig.startIndex; i < values.length; i++){	
			double value = values[i];
			if (value != Double.MIN_VALUE){
				float barHeight = (float)(height - (value - minValue) * height / range);
				float barTop = barHeight;
				float barBottom = height;
				if (value >= 0.0D)
					barGradient = new LinearGradient(x, barBottom, x + barWidth, barBottom, ColorUtil.colorBand4, null, Shader.TileMode.CLAMP);				    
				else
					barGradient = new LinearGradient(x, barBottom, x + barWidth, barBottom, ColorUtil.colorBand5, null, Shader.TileMode.CLAMP);
				
				fillPaint.setShader(barGradient);				
				canvas.drawRect(x, barTop, x + barWidth, barBottom, fillPaint);	
			}
			x += barSpacing;
		}
	}
	
	/**
	 * Same mapping as drawBars, but each rectangle runs from the top edge down to the value's y,
	 * always in colorBand5. With height 100, min 0, max 50 and value 10, the fill covers 0..80.
	 */
	private void drawFillBars(Canvas canvas, double[] values){		
		float barWidth = owner.getSizeHeight();
		float barSpacing = TaChart.getSizeWidth();
		float height = getHeight();
		
		double range = maxValue - minValue;
		if (range == 0.0D)
			return;
		float x = 0F;
		for (int i = ChartConfig.startIndex; i < values.length; i++) {
			double value = values[i];
			if (value != Double.MIN_VALUE) {
				float barBottom = (float) (height - (value - minValue) * height / range);
				float barTop = barBottom;
				float barLeft = x;
				float barRight = x + barWidth;
				barGradient = new LinearGradient(barLeft, barTop, barRight, barTop,
					ColorUtil.colorBand5, null, Shader.TileMode.CLAMP);
				fillPaint.setShader(barGradient);
				canvas.drawRect(barLeft, 0F, barRight, barBottom, fillPaint);
			}
			x += barSpacing;
		}
	}
	
	/**
	 * Puts the zero axis at mid-height and scales by maxValue alone, so a value equal to maxValue
	 * reaches the top. Values above the axis use colorBand4; values below start one pixel under it
	 * and use colorBand5.
	 */
	private void drawBipolarBars(Canvas canvas, double[] values) {	
		float centerY, barTop;
		float barLeft;
		float barRight;
		float barBottom;
		
		if (maxValue==0.0D)
			return;
		
		float barWidth = owner.getSizeHeight();
		float barSpacing = TaChart.getSizeWidth();
		int canvasHeight = getHeight();
		
		double range = maxValue;
		// The division is on ints before widening, so a height of 100 gives centerY 49.
		centerY = (canvasHeight - 1) / 2;		
		float x = 0F;
		for(int i=ChartConfig.startIndex;i<values.length;i++){	
			double value = values[i];
			if(value != Double.MIN_VALUE ){	
				// With centerY 50, value 3 and maxValue 6, barHeight is 25 and the bar spans y
				// 25..50. A value of exactly 0 draws nothing.
				float barHeight = (float)(value*centerY/range);	
				if(barHeight > 0){
					// Any non-zero value gets at least one pixel so that it stays visible.
					if(barHeight < 1){
						barHeight = 1;
					}
					barTop = (float)(centerY - barHeight);
					barLeft = x;
					barRight = x + barWidth;
					barBottom = centerY;				
					barGradient = new LinearGradient(barLeft, barBottom, barRight, barBottom,
							ColorUtil.colorBand4, null, Shader.TileMode.CLAMP);
					fillPaint.setShader(barGradient);				
					canvas.drawRect(barLeft, barTop, barRight, barBottom, fillPaint);				
				}else if(barHeight < 0){
					if(barHeight > -1){
						barHeight = -1;
					}
					barTop = (centerY + 1);
					barBottom = (float) (barTop - barHeight);
					barLeft = x;
					barRight = x + barWidth;					
					barGradient = new LinearGradient(barLeft, barBottom, barRight, barBottom,
							ColorUtil.colorBand5, null, Shader.TileMode.CLAMP);
					fillPaint.setShader(barGradient);							
					canvas.drawRect(barLeft, barTop, barRight, barBottom, fillPaint);				
				}
			}
			x += barSpacing;
		}	
	}
	
	/**
	 * Same layout as drawBipolarBars, but scaled by maxValue1 instead of maxValue.
	 */
	private void drawBipolarBarsAlt(Canvas canvas, double[] values) {
		float barHeight, barBottom, barTop, barLeft, barRight, centerY;

		if (maxValue1 == 0.0D)
			return;
		
		float barWidth = owner.getSizeHeight();
		float barSpacing = TaChart.getSizeWidth();
		int canvasHeight = getHeight();

		centerY = (canvasHeight - 1) / 2;
		float x = 0F;
		for (int i = ChartConfig.startIndex; i < values.length; i++) {
			double value = values[i];
			if (value != Double.MIN_VALUE) {
				barHeight = (float) (value * centerY / maxValue1);
				if (barHeight > 0) {
					if (barHeight < 1) {
						barHeight = 1;
					}
					barTop = (float) (centerY - barHeight);
					barLeft = x;
					barRight = x + barWidth;
					barBottom = centerY;
					barGradient = new LinearGradient(barLeft, barBottom, barRight,
							barBottom, ColorUtil.colorBand4, null,
							Shader.TileMode.CLAMP);
					fillPaint.setShader(barGradient);
					canvas.drawRect(barLeft, barTop, barRight, barBottom,
							fillPaint);
				} else if (barHeight < 0) {
					if (barHeight > -1) {
						barHeight = -1;
					}
					barTop = (centerY + 1);
					barBottom = (float) (barTop - barHeight);
					barLeft = x;
					barRight = x + barWidth;
					barGradient = new LinearGradient(barLeft, barBottom, barRight,
							barBottom, ColorUtil.colorBand5, null,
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

	public void selectIndex(int index) {		
			// Out-of-range indices are ignored, so showValuesAt can index the arrays directly.
			if(index >= 0 && index < dataCount){
				getBranch().getRenderer(this).showValuesAt(index);
			}	
	}

	/**
	 * Returns an empty string for the no-value marker; otherwise formatString is used as the
	 * format pattern.
	 */
	private static String formatValueWith(double value, String formatString) {
		String valueText = "";	
		if (value != Double.MIN_VALUE) {
			valueText = String.format(formatString + "", value);
		}
		return valueText;
	}

	private static String formatTitle(String title, int period) {
		// The period is zero-padded to two digits, e.g. ("ROC", 9) gives "ROC09:".
		return String.format("%s%02d:", title, period);
	}
	
	private static String formatPrice(double v) {
		String str = "";
		if (v != Double.MIN_VALUE)
			str = String.format("%.2f", new Object[] { Double.valueOf(v) });  
		return str;
	}

	private static String formatLabel(String title, int period) {
		return String.format("%s%02d:", title, period);
	}

	private int signColor(int sign) {
		int color;
		if (sign > 0)
			color = ColorUtil.upTextColor;
		else if (sign < 0)
			color = ColorUtil.downTextColor;
		else
			color = orangeColor;
		return color;
	}
	
	private int signColorAt(double[] series, int index) {				
		// Colours by the sign that TrendUtil.trendOf returns for that index.
		return signColor(TrendUtil.trendOf(series, index));
	}
	
	private int periodFor(IndicatorParam param) {
		// Each indicator uses the result as its lookback length in bars.
		return param.getValue(owner.getPeriod());
	}

	private void applyData(IndicatorUtil.LineCalculator helper) {
		// calculate runs first so that the getters return this pass's lines and bounds.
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
		// Equal values would give a zero slope, and the reverse branch divides by the slope, so it
		// is replaced by a slope built from y1 and y1 - 1.
		if(value2 == y1){
			float y3 = y1 - 1;
			k = (float)(y1 - y3)/(x1 - x2);
			h = (float)(x1 * y3 - x2 * (y1 + 1))/(x1 - x2);
		}
		else{
			// Points (0,5) and (10,25) give k = 2 and h = 5, so value3 4 yields 13 forward, and 13
			// reversed yields 4.
			k = (float)(y1 - value2)/(x1 - x2);
			h = (float)(x1 * value2 - x2 * y1 )/(x1 - x2);
		}
		float result;
		// A vertical line has a single x, so the reverse case returns x1.
		if(x1 - x2 == 0){
			if(reverse)
				result = x1;
			else
				result = k * value3 + h;
		}
		else{
			if(reverse)
				result = (float)(value3 - h)/k;
			else
				result = k * value3 + h;
		}
		return result;
	}
	/**
	 * Fills indicatorValues with the percent change of each close against the close `value` bars
	 * earlier, titled ROC, and leaves the first `value` slots as the marker. A close of 110
	 * against an earlier 100 gives 10.
	 */
	public class ObvSeries implements ChartIndicator {

		@Override
		public void calculate() {
			int value = periodFor(IndicatorParam.ROC);
			indicatorValues = fillMinValues(indicatorValues);
			
			for (int i = 0; i < bars.size(); i++) {
				PriceBar data = (PriceBar) bars.get(i);
				if(i < value){
					indicatorValues[i] = Double.MIN_VALUE;
				}else{
					PriceBar compare = (PriceBar) bars.get(i-value);
					indicatorValues[i] = (float)(data.getClose() - compare.getClose())/compare.getClose()*100;
				}			
			}
		}

		@Override
		public void computeRange(int i, int j) {
			// Clamps the window to 0..dataCount-1. Marker slots take part in the scan, and a bound
			// that ends up equal to the marker becomes 0, so a window of only markers yields range
			// 0 and the bar drawers return early. If i is still greater than j after clamping, the
			// bounds stay at the infinities.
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
			// trendlinechart.showLabels decides whether the markers and the extra bottom margin
			// are drawn around the magenta line.
			if (trendlinechart.showLabels) {
				drawBeginEndMarkersWithValues(canvas, getHeight(), indicatorValues);
			}
			drawLineSeries(canvas, Color.MAGENTA, indicatorValues);
			if (trendlinechart.showLabels) {
				growBottomMargin(canvas, getHeight(), indicatorValues);
			}
		}

		@Override
		public void updateLabels() {
			titleView.setText(formatTitle("ROC", periodFor(IndicatorParam.ROC)));
		}

		@Override
		public void showValuesAt(int index) {	
			TrendUtil.trendOf(indicatorValues, index);		
			ColorUtil.setTextColorByChange((float) indicatorValues[index] / 100.0F, valueLabel1);
			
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
	 * Titled MFI. For each bar it multiplies the typical price (high+low+close)/3 by volume and
	 * adds the product to a positive or negative sum, depending on whether the typical price rose
	 * or fell against the bar before, over the `value` bars ending at i. The ratio is then 100 -
	 * 100/(1 + pos/neg). With pos 300 and neg 100 the ratio is 3, giving 75.
	 */
	public class BollingerSeries implements ChartIndicator {

		@Override
		public void calculate() {
			indicatorValues = fillMinValues(indicatorValues);
			int value = periodFor(IndicatorParam.MFI);
			double tp = 0;
			// With no more bars than the period, no window fits, and the values stay as
			// fillMinValues left them.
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
				// The marker means no bar has added to that side yet; a window with no rising bar,
				// or with neither a falling nor an unchanged bar, is skipped and its slot keeps
				// the marker.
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
						// An unchanged typical price counts as zero on the negative side. A window
						// of only rising and unchanged bars therefore has neg 0, pos/neg becomes
						// infinity, and the ratio is 100.
						if(negMoneyFlow == Double.MIN_VALUE)
							negMoneyFlow = 0;
						else 
							negMoneyFlow += 0;
					}								
				}
				if(posMoneyFlow == Double.MIN_VALUE || negMoneyFlow == Double.MIN_VALUE)
					continue;
				// floor(x*100)/100 truncates the money ratio to two decimals, e.g. 2.3456 becomes
				// 2.34.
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
				growBottomMargin(canvas, getHeight(), indicatorValues);
			}
		}

		@Override
		public void updateLabels() {
			titleView.setText(formatTitle("MFI", periodFor(IndicatorParam.MFI)));
		}

		@Override
		public void showValuesAt(int index) {				
			double lastValue = (float) TrendUtil.trendOf(indicatorValues, index);		
			ColorUtil.setTextColorByChange(lastValue, valueLabel1);
			
			if (indicatorValues[index] != 0
					&& indicatorValues[index] != Double.MIN_VALUE) {
				valueLabel1.setText(PriceFormatter.formatValue(indicatorValues[index], false) + TrendUtil.arrowOf(lastValue));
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
}
