/*
 * Computes Parabolic SAR series from a list of price bars and draws them, along with band and
 * trend-line series, as polylines on a chart view. computeParabolicSarB writes the main series
 * into indicatorValues and widens minValue/maxValue. computeParabolicSarA writes a second series
 * into cache and widens bandMin/bandMax. The drawing methods scale those arrays against the
 * matching range, so a compute call has to come before drawing for a line to appear. Row 0 holds
 * the SAR value per bar and row 1 holds 1.0 on bars where the trend flipped, which breaks the
 * drawn line. The static flags TabFragment.buttonsHighlighted, MainValueView.valueMode,
 * showCrosshair and TabFragment.futureMode choose between one full-height plot and a split
 * upper/lower plot, and decide whether bands are drawn.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.R;
import java.util.List;

public class TrendLineView extends View{

    private final Paint fillPaint2 = new Paint();
    public static int barSpacing = 6;
    /**
     * Horizontal origin in pixels, added to every computed x position.
     */
    private int leftPadding;
    /**
     * Index of the first visible bar; when it is above 1, every series array starts at bar
     * barOffset - 1, so bar i lives in slot i - (barOffset - 1).
     */
    public int barOffset;
    TaChartFragment chart;
	private List<PriceBar> dataList;
	/**
	 * Value range of the secondary SAR in cache; computeParabolicSarA only widens it, and
	 * drawDualSeries scales the lower panel with it.
	 */
	private double bandMax; 
	private double bandMin; 
	/**
	 * Value range of the main series; computeParabolicSarB only widens it, so the values held on
	 * entry act as the starting bounds, and the drawing methods map minValue to the bottom and
	 * maxValue to the top.
	 */
	public double maxValue;
	public double minValue;
	public List<TrendLine> trendLines;

    protected static final int colorPurple = Color.rgb(192, 16, 192);
    protected static final int colorOrange = Color.rgb(197, 128, 32);
    protected static final int colorBlue = Color.rgb(102, 128, 200);
    
    protected static final int colorGreen = Color.rgb(140, 180, 99);
    protected static final int colorPink = Color.rgb(255, 20, 147);
    protected static final int colorCyan = Color.rgb(130, 190, 210);
    public static final int colorGray = Color.rgb(77, 77, 77);
    
    /**
     * Static, so the selection is shared by every instance; getEmaPeriod switches on it.
     */
    public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;

    public static enum IndicatorType {
    	DEFAULT,
    	MOVING_AVERAGE,
    	SAR,
    	BOLLINGER,
    	EMA,
    	EMA_PASS,
    	TODAY_INDEX;
    }

    /**
     * Static flag shared by all instances; together with TabFragment.futureMode it enables band
     * and trend-line drawing through shouldDrawIndicators.
     */
    public static boolean showCrosshair = false;
    
    /**
     * Per-series arrays of the main plot: the SAR code puts values in row 0 and reversal flags in
     * row 1, while drawIndicatorLines reads rows 0 to 2 as separate lines.
     */
    double[][] indicatorValues;
    /**
     * Secondary series laid out like indicatorValues, filled by computeParabolicSarA and drawn in
     * the lower panel of drawDualSeries.
     */
    double[][] cache;
    
    /**
     * Both band colours parse the same string, so upper and lower bands are drawn in one colour.
     */
    private static int colorBandUpper = Color.parseColor("#FFAA33");
    private static int colorBandLower = Color.parseColor("#FFAA33");
    
    /**
     * Band pair drawn by drawIndicatorLines; altBandUpper and altBandLower are the pair drawn by
     * drawIndicatorLayer.
     */
    double[] bandUpper;
    double[] bandLower;
    double[] altBandUpper;
    double[] altBandLower;
    
    /** compute Parabolic SAR into the secondary cache, skipping leading bars without a close */
    private void computeParabolicSarA(List<PriceBar> dataList) {
        // The SAR parameter also sets the look-back window: each bar scans the period - 1 bars
        // before it for the extreme high and low.
        final int period = getMovePercent(TrendParametersActivity.IndicatorParam.SAR);
        int n = dataList.size();
        
        int skipped = 0;
        final int lastIndex = getLinesEnd();
        // count skipped bars
        int drawableSize;
        // The skip count reads the field this.dataList, not the parameter; a bar with close 0
        // counts while its index is at most period + skipped. Example: period 5 and closes 0, 0,
        // 7, 0 give skipped = 3, since bar 3 satisfies 3 <= 5 + 2.
        for (int i = 0; i < this.dataList.size(); i++){
        	if ((this.dataList.get(i).getClose() == 0F) & (i <= period + skipped)) skipped++;  		
        }       
        // With fewer bars than the period nothing is computed, and cache keeps the arrays it
        // already held.
        if (lastIndex<period) return;
        
        int offset = 0; 
        if (barOffset>1){
      	  offset = barOffset - 1;
        } 
        
        // Slots cover bars offset to lastIndex - 1; lastIndex 50 and barOffset 5 give offset 4 and
        // 46 slots.
        drawableSize = lastIndex - offset;
        // initialize arrays
        cache[0] = new double[drawableSize];
        cache[1] = new double[drawableSize];
        
        // initialize missing indicators cache
        for (int i = 0; i < skipped; i++) {
            // Double.MIN_VALUE, the smallest positive double, is the missing-value marker the draw
            // loops step over; these slots are indexed from 0 without subtracting offset.
            if (i < drawableSize) {
                cache[0][i] = Double.MIN_VALUE;
            }
        }
        
        
        // compute Parabolic SAR
        boolean upTrend = true;
        // length counts bars since the last reversal, and step is the acceleration factor in
        // hundredths, so 2 means 0.02 and the cap of 20 means 0.20.
        int length = 0;
        int step = 0;
        float sar = 0F;   
        boolean reversed;
        
        // SAR state carries from one bar to the next, so bars must be visited in index order.
        for (int i = skipped; i < lastIndex; i++) {
            // find min high and max low
            float highestHigh = Float.MIN_VALUE;
            float lowestLow = Float.MAX_VALUE;
            for (int j = 1; (j < period) && (i >= j); j++) {
                final PriceBar p = dataList.get(i - j);
                // Highs equal to Float.MAX_VALUE and lows equal to 0 are left out of the extremes.
                if ((highestHigh < p.getHigh()) && !(p.getHigh() == Float.MAX_VALUE)){
                    highestHigh = p.getHigh();
                }
                if ((lowestLow > p.getLow()) && !(p.getLow() == 0.0f)){
                    lowestLow = p.getLow();
                }               
            }     
            //indicator
            if (upTrend) {
	            // The first bar of an up trend seeds SAR at the lowest low of the window and the
	            // current bar.
	            if (length == 0) {
	                sar = Math.min(lowestLow, dataList.get(i).getLow());
	
	            } else {
	                // accelerator increase
	                if (length == 1) {
	                    // The second bar of a trend resets the factor to 2, dropping any step left
	                    // from before a reversal; each later bar whose high beats the window's
	                    // highest adds 2 until 20. SAR then moves toward the previous high by step
	                    // percent: SAR 100, previous high 110 and step 4 give 100 + 4 * 10 / 100 =
	                    // 100.4.
	                    step = 2;
	
	                } else if ((dataList.get(i).getHigh() > highestHigh)
	                        && (step < 20)) {
	                    // accumulative accelerator
	                    step += 2;
	                }
	                // update indicator SAR
	                sar = sar + (step * (dataList.get(i - 1).getHigh() - sar) / 100);
	                
	            }
	            // check reverse
	            if ((i + 1 < n)
	                    && (sar > dataList.get(i + 1).getLow())) {
	               
	                    // The next bar's low falling below SAR flips the trend; length 0 makes the
	                    // next bar restart SAR from the window extreme, and row 1 records 1.0 for
	                    // this bar.
	                    reversed = true;
	                    upTrend = !upTrend; // reverse
	                    length = 0;
	                     
	            } else {
	                reversed = false;
	                length++;
	            }
            }
            else {
            	// Mirror of the up-trend branch: SAR starts at the highest high, moves down toward
            	// the previous bar's low, and a next-bar high above SAR flips the trend back.
            	if (length == 0) {
                    sar = Math.max(highestHigh, dataList.get(i).getHigh());
                    
             
                } else {
                    // accelerator increase
                    if (length == 1) {
                        step = 2;
              
                    } else if ((dataList.get(i).getLow() < lowestLow)
                            && (step < 20)) {
                        // accumulative accelerator
                        step += 2;
              
                    }
                    
                    // update indicator SAR
                    sar = sar - (step * (sar-dataList.get(i - 1).getLow()) / 100);
                    
                }

                // check reverse
                if ((i + 1 < n)
                        && (sar < dataList.get(i + 1).getHigh())) {
                 
                        reversed = true;
                        upTrend = !upTrend; // reverse
                        length = 0;
     
                } else {
                    reversed = false;
                    length++;
                }           	
            }

            // put result
            
            if (i >= offset){
        	// Bars before offset still advance the SAR state but are not stored.
        	cache[0][i - offset] = sar;
        	cache[1][i - offset] = reversed ? 1.0 : 0.0;
        
            // Zero, Float.MAX_VALUE and infinite values are stored but kept out of
            // bandMin/bandMax, so they cannot stretch the lower panel's scale; the continue only
            // skips that range update.
            if ((sar == Float.MAX_VALUE) || (sar == 0f) || (Float.isInfinite(sar))) continue;
            if (bandMax < sar) {
                bandMax = sar;
            } 
            if (bandMin > sar) {
                bandMin = sar;
            }                                   
            
            
        }
        }
    } 
    
    
    /** compute Parabolic SAR into the main indicator values */
    private void computeParabolicSarB(List<PriceBar> dataList) {
    
    	// Same SAR recurrence as computeParabolicSarA, but it starts at bar 0 with no skipped bars
    	// and writes indicatorValues and minValue/maxValue.
    	final int period = this.getMovePercent(TrendParametersActivity.IndicatorParam.SAR);
        
        final int n = dataList.size();
        
       
        final int lastIndex = getLinesEnd();
        
        // Returns before allocating, so rows 0 and 1 of indicatorValues keep whatever they held
        // before.
        if (lastIndex<period) return;        
                
        int offset = 0; 
        if (barOffset>1){
      	  offset = barOffset - 1;
        }

        int drawableSize = lastIndex -offset;
        // initialize arrays
        indicatorValues[0] = new double[drawableSize];
        indicatorValues[1] = new double[drawableSize];
        
    
        // compute Parabolic SAR
        boolean upTrend = true;
        int length = 0;
        int step = 0;
        float sar = 0F; 
        boolean reversed;
        
        
        for (int i = 0; i < lastIndex; i++) {
            // find min high and max low
        	float highestHigh = Float.MIN_VALUE;
        	float lowestLow = Float.MAX_VALUE;
            for (int j = 1; (j < period) && (i >= j); j++) {
                final PriceBar p = dataList.get(i - j);
      
                // Unlike the secondary pass, a high of Float.MAX_VALUE or a low of 0 is taken into
                // the extremes here.
                if (highestHigh < p.getHigh()){
                    highestHigh = p.getHigh();
                }
                if (lowestLow > p.getLow()){
                    lowestLow = p.getLow();
                }               
            }           

            //indicator
            if (upTrend) {
	            if (length == 0) {
	                sar = Math.min(lowestLow, dataList.get(i).getLow());
	
	            } else {
	                // accelerator increase
	                if (length == 1) {
	                    step = 2;
	
	                } else if ((dataList.get(i).getHigh() > highestHigh)
	                        && (step < 20)) {
	                    // accumulative accelerator
	                    step += 2;
	                }
	                // update indicator SAR
	                sar = sar + (step * (dataList.get(i - 1).getHigh() - sar) / 100);
	                
	            }
	            // check reverse
	            if ((i + 1 < n)
	                    && (sar > dataList.get(i + 1).getLow())) {
	               
	                    reversed = true;
	                    upTrend = !upTrend; // reverse
	                    length = 0;
	                     
	            } else {
	                reversed = false;
	                length++;
	            }
            }
            else {
            	if (length == 0) {
                    sar = Math.max(highestHigh, dataList.get(i).getHigh());
                    
             
                } else {
                    // accelerator increase
                    if (length == 1) {
                        step = 2;
              
                    } else if ((dataList.get(i).getLow() < lowestLow)
                            && (step < 20)) {
                        // accumulative accelerator
                        step += 2;
              
                    }
                    
                    // update indicator SAR
                    sar = sar - (step * (sar-dataList.get(i - 1).getLow()) / 100);
                    
                }

                // check reverse
                if ((i + 1 < n)
                        && (sar < dataList.get(i + 1).getHigh())) {
                 
                        reversed = true;
                        upTrend = !upTrend; // reverse
                        length = 0;
     
                } else {
                    reversed = false;
                    length++;
                }           	
            }
            
            
            // put result
            
            if (i >= offset){
            	// Slot i - offset matches the mapping getIndicatorValue and the draw loops use to
            	// read it back.
            	indicatorValues[0][i - offset] = sar;
            	indicatorValues[1][i - offset] = reversed ? 1.0 : 0.0;
            
	            if ((sar == Float.MAX_VALUE) || (sar == 0f) || (Float.isInfinite(sar))) continue;
	            if (maxValue < sar) {
	                maxValue = sar;
	            } 
	            if (minValue > sar) {
	                minValue = sar;
	            }                                   
            
            
        }
        }
    }
    
    
    /**
     * Reads the main SAR value for an absolute bar index by undoing the barOffset shift; barOffset
     * 5 and index 10 read slot 6. A missing array or an index outside it yields the
     * Double.MIN_VALUE marker.
     */
    private double getIndicatorValue(final int index) {
        final double[] data = indicatorValues[0];
        if (data == null) return Double.MIN_VALUE;
        final int i = (index - ((barOffset > 1) ? barOffset - 1 : 0));
        return ((i >= 0) && (i < data.length)) ? data[i] : Double.MIN_VALUE;
    }
    
    /**
     * Same lookup on the secondary series in cache[0].
     */
    private double getSignalValue(final int index) {
        final double[] data = cache[0];
        if (data == null) return Double.MIN_VALUE;
        final int i = (index - ((barOffset > 1) ? barOffset - 1 : 0));
        return ((i >= 0) && (i < data.length)) ? data[i] : Double.MIN_VALUE;
    }
    
    /**
     * Uses the split upper/lower plot only when TabFragment.buttonsHighlighted is set and
     * MainValueView.valueMode is 1, then overlays the alt bands when shouldDrawIndicators allows.
     */
    private void drawIndicatorLayer(final Canvas canvas) {    	
        // draw indicator line(s)
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
        	drawDualSeries(canvas);
        } else {
            drawSingleLine(canvas);
        }
        
        
        if (shouldDrawIndicators()) {
        drawLineSeries(canvas, altBandUpper,  colorBandUpper);
        drawLineSeries(canvas, altBandLower, colorBandLower);
    	}
    	
        
    }

    /**
     * Joins consecutive SAR points of indicatorValues across the full view height, starting a
     * fresh segment after each reversal bar.
     */
    private void drawSingleLine(final Canvas canvas) {
        final float size = TaChartFragment.getSizeWidth();
        final float heightHalf = chart.getSizeHeight() / 2F;
        final double start = this.minValue;
        final double sep = this.maxValue - start;
        final float limit = getHeight() - 1;
        // x2 holds the previous point; -2.1474836E09F marks "no previous point"
        float y2 = 0, x2 = -2.1474836E09F, x3;        
        int offset = 0;
    	if (barOffset>1){
    		offset = barOffset - 1;
    	}
    	int lastIndex = getLinesEnd();
    			
        double[] line = this.indicatorValues[0];
        double[] displace = this.indicatorValues[1];

        
        if ((line == null) || (displace == null)) return;        
        this.fillPaint2.setColor(colorOrange);       
        for (int i = offset; i < lastIndex; i++) {
            
            final double v = line[i - offset];
            final boolean flag = (displace[i - offset] == 1F);
            x3 = x2;
            // x comes from the bar's column relative to barOffset, so the first stored bar,
            // barOffset - 1, lands one column left of leftPadding; ordinary points add half of
            // chart.getSizeHeight(), reversal points a full bar width.
            x2 = leftPadding + (i - barOffset) * size + (flag ? size : heightHalf);
            final float y3 = y2;
            
            // Linear map with minValue at the bottom row and maxValue at the top: minValue 100,
            // maxValue 200 and height 101 give limit 100, so 150 maps to y 50.
            y2 = (float) (limit - (((v - start) * limit) / sep));
            // A point exactly on the bottom row is moved half a pixel down.
            if (y2 == limit) { 
            	y2 += 0.5;
            }
            if (x3 != -2.1474836E09F) {
                canvas.drawLine(x3, y3, x2, y2, fillPaint2);
            }
            // a reversal breaks the line
            if (flag) x2 = -2.1474836E09F;
        }         
        
    }
    
    /**
     * Draws any series in the given colour against the main value range, but its reversal breaks
     * come from indicatorValues[1], not from line.
     */
    private void drawLineSeries(final Canvas canvas, double[] line, final int marquee) {
    	final float size = TaChartFragment.getSizeWidth();
        final float heightHalf = chart.getSizeHeight() / 2F;
        final double start = this.minValue;
        final double sep = this.maxValue - start;
        final float limit = getHeight() - 1;
        float y2 = 0, x2 = -2.1474836E09F, x3;        
        int offset = 0;
    	if (barOffset > 1) offset = barOffset - 1;
    	int lastIndex = getLinesEnd();
    			
        double[] displace = this.indicatorValues[1];
            
        if ((line == null) || (displace == null)) return;        
        
        this.fillPaint2.setColor(marquee);       
        
        // gap advances exactly once per iteration on both branches, so it always equals i and
        // serves as the column for x.
        for (int i = offset, gap = i; i < lastIndex; i++) {
            final double v = line[i - offset];
            final boolean flag = (displace[i - offset] == 1F);

            
            // missing value: advance position without drawing
            if (v == Double.MIN_VALUE) {
            	// A missing value moves an existing previous point to the left edge of the next
            	// column at its old height, so the line resumes from there; without a previous
            	// point nothing moves. Example: barOffset 5 and a missing bar 6 set gap to 7 and x
            	// to leftPadding + 2 * size.
            	gap++;
            	if (x2 == -2.1474836E09F) x2 = -2.1474836E09F;
            	else x2 = leftPadding + (gap - barOffset) * size;
                
                continue;
            } else {
                x3 = x2;
                x2 = leftPadding + (gap - barOffset) * size + (flag ? size : heightHalf);
                final float y3 = y2;
                y2 = (float) (limit - (((v - start) * limit) / sep));
                if (y2 == limit) {
                	y2 += 0.5;
                }
                if (x3 != -2.1474836E09F) {
                    canvas.drawLine(x3, y3, x2, y2, fillPaint2);
                }
                if (displace[i - offset] == 1F) x2 = -2.1474836E09F; 
            }
            
       
            gap++;
            
        }         
    }
    
    
    private void drawDualSeries(final Canvas canvas) {
        final float size = TaChartFragment.getSizeWidth();      
        final float heightHalf = chart.getSizeHeight() / 2F;
        // Lower panel height: half of the view minus 16 pixels, less one value-label height.
        final float sep = (getHeight()-16)/2F - chart.getResources().getDimension(R.dimen.tachart_value_height);
        final double altRange = this.bandMax - this.bandMin;
        final double start = this.minValue;
        final double sep2 = this.maxValue - start;
        // Upper panel height; the main series is scaled into 0..base.
        final float base = (getHeight()-16)/2F;
  
        float y2 = 0;
        float x2 = 0;
        // x3 holds the previous point's x, the sentinel meaning none; each point copies its x into
        // x3 unless it is a reversal.
        float x3 = -2.1474836E09F;    
        int offset = 0;
    	if (barOffset>1){
    		offset = barOffset - 1;
    	}
    	int lastIndex = getLinesEnd();
    			
        double[] line = this.indicatorValues[0];    
        double[] displace = this.indicatorValues[1];       
        
        double [] altLine =this.cache[0]; 
        double[] altDisplace = this.cache[1];
        
        if ((line == null) || (displace == null)) return;    
        
        // upper half: main series
        this.fillPaint2.setColor(colorOrange);       
        for (int i = offset; i < lastIndex; i++) {
            final double v = line[i - offset];
            final boolean flag = (displace[i - offset] == 1F);
            x2 = leftPadding + (i - barOffset) * size + (flag ? size : heightHalf);
            final float y3 = y2;
            y2 = (float) (base - (((v - start) * base) / sep2));
            
            if (y2 == base) { 
            	y2 += 0.5;
            }
            if (x3 != -2.1474836E09F) {
                canvas.drawLine(x3, y3, x2, y2, fillPaint2);
            }
            
            if (flag) x3 = -2.1474836E09F;
            else x3 = x2;          
        } 
        
      // Without a secondary series only the upper half is drawn.
      if ((altLine == null) || (altDisplace == null)) return;
        
        // lower half: secondary series
          x3 = -2.1474836E09F;
          // x3 was reset so the lower series does not connect to the last upper point; y2 restarts
          // at 0.
          y2 = 0;
        for (int i = offset, gap = i; i < lastIndex; i++) {
            final double v = altLine[i - offset];
            final boolean flag = (altDisplace[i - offset] == 1F);
            // A missing value leaves the previous point in place, so the next real value connects
            // straight back to it across the gap.
            if (v == Double.MIN_VALUE) {
                gap++;
                if (x3 == -2.1474836E09F) x3 = -2.1474836E09F;
                else x3 = x2;
                continue;
            }
            x2 = leftPadding + (gap - barOffset) * size + (flag ? size : heightHalf);
            final float y3 = y2;
           
            // Secondary values are scaled into 0..sep, with bandMin at sep and bandMax at 0.
            y2 = (float) (sep - (((v - bandMin) * sep) / altRange));
            
            if (y2 == base) { 
            	y2 += 0.5;
            }
            if (x3 != -2.1474836E09F) {
            	if (y3 < (sep+1) && y2 < (sep+1)) {
            		// The lower panel is shifted down by 2 * value height + sep, which equals base
            		// + value height: a 416-pixel view with a 20-pixel value height gives base
            		// 200, sep 180 and a panel from 220 to 400. Segments with either end below the
            		// panel (y above sep) are not drawn.
            		canvas.drawLine(x3, chart.getResources().getDimension(R.dimen.tachart_value_height) * 2F + sep + y3, x2, chart.getResources().getDimension(R.dimen.tachart_value_height) * 2F + sep + y2, fillPaint2);
            	}
            }
            
            gap++;
            if (flag) x3 = -2.1474836E09F;
            else x3 = x2;          
        
        
        }
      
       
    }

    private int getEmaPeriod(final int lineType) {
        switch (indicatorType) {
        case EMA:
            return (lineType == 0)
                ? TrendParametersActivity.IndicatorParam.EMA_1.getValue(chart.getPeriod())
                : (lineType == 1)
                    ? TrendParametersActivity.IndicatorParam.EMA_2.getValue(chart.getPeriod())
                    : (lineType == 2)
                        ? TrendParametersActivity.IndicatorParam.EMA_3.getValue(chart.getPeriod())
                        : 0;
        case EMA_PASS:
            return (lineType == 0)
                ? TrendParametersActivity.IndicatorParam.EMA_1.getValue(chart.getPeriod())
                : 0;
        default:
            return 0;
        }
    }
   
    
      
      
    /**
     * Same slot mapping as getIndicatorValue written another way: barOffset 1 or less subtracts
     * nothing, otherwise barOffset - 1; works on any row.
     */
    private double getIndicatorValueAt(final int lineType, final int index) {
        final double[] data = indicatorValues[lineType];
        if (data == null) return Double.MIN_VALUE;
        final int i = (index - (((barOffset > 0) ? barOffset : 1) - 1));
        return ((i >= 0) && (i < data.length)) ? data[i] : Double.MIN_VALUE;
    }

    /**
     * Same lookup on any row of cache.
     */
    private double getSignalValueAt(final int signalType, final int index) {
        final double[] data = cache[signalType];
        if (data == null) return Double.MIN_VALUE;
        final int i = (index - (((barOffset > 0) ? barOffset : 1) - 1));
        return ((i >= 0) && (i < data.length)) ? data[i] : Double.MIN_VALUE;
    }
    
    private void drawIndicatorLines(final Canvas canvas) {
    	final int[] colors = new int[] {
    			colorPurple,
    			colorOrange,
    			colorBlue,
    			colorGreen,
    			colorPink,
    			colorCyan,    			
    		};
        // draw main indicator line series
        if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
            // Split mode pairs each of the first three indicatorValues rows with the cache row of
            // the same index and one of the first three colours.
            for (int c = 0; c < 3; c++) {
            	drawDualLineSeries(canvas, colors[c],
                        barOffset, indicatorValues[c], cache[c], c);
            }
        } else {
        	drawSeries(canvas, colorPurple, barOffset, indicatorValues[0]);
        	drawSeries(canvas, colorOrange, barOffset, indicatorValues[1]);
        	// The third line appears only when shouldDrawIndicators is false, so it never shows
        	// together with the bands and trend lines below.
        	if (!showCrosshair && !TabFragment.futureMode) 
        		drawSeries(canvas, colorBlue, barOffset, indicatorValues[2]);
        	
        }
            
    	if (shouldDrawIndicators()) {
        drawSeries(canvas, colorBandUpper, barOffset, bandUpper);
        drawSeries(canvas, colorBandLower, barOffset, bandLower);

        if (shouldDrawIndicators()) {
        	Log.e("TaChart", "IndicatordataList"+trendLines.size());
        // Fewer than three trend lines draws none; at most the first four are drawn, each only if
        // visible.
        if(trendLines.size()>=3){
        	if (trendLines.get(0).isVisible()) {
        			drawSeries(canvas, trendlinechart.orchidColor, barOffset, trendLines.get(0).getValues());
            }
            
        	if (trendLines.get(1).isVisible()) {
            		drawSeries(canvas, trendlinechart.upColor, barOffset, trendLines.get(1).getValues());
            }
            
            	if (trendLines.get(2).isVisible()) {
            		drawSeries(canvas, trendlinechart.blueColor, barOffset, trendLines.get(2).getValues());
            	}
            	
            	if (trendLines.size() > 3 && trendLines.get(3).isVisible()) {
            		drawSeries(canvas, trendlinechart.downColor, barOffset, trendLines.get(3).getValues());
            	}
        	}
        }
    	}
    }

  

    /**
     * Both flags are static, so the result is the same for every instance.
     */
    private boolean shouldDrawIndicators() {    
    	return showCrosshair || TabFragment.futureMode;
    }
    

    /**
     * Pairs a float value with its bar index; as an inner class each instance also holds a
     * reference to the enclosing view.
     */
    class ValueIndex {
        final float value;
        final int index;

        ValueIndex(final float value, final int index) {
            this.value = value;
            this.index = index;
        }
    }
    
}
