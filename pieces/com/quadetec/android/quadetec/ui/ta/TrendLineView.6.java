/*
 * Computes moving-average lines for a price chart from a list of price bars. It produces three EMA
 * lines, an EMA with a percentage envelope, and an EMA band with optional ±7% and ±20% outer
 * lines. Each compute method reads its periods through periodOf and walks bars 0 to getLinesEnd().
 * It seeds each EMA with a simple average over the warm-up bars, then applies the recursive EMA,
 * and stores only the bars from barOffset-1 onward. Results go into the shared cache or
 * indicatorValues arrays while running bounds widen, and computeBandLines also builds or refreshes
 * the TrendLine objects that point at its outer rows.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.view.View;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import java.util.List;

public class TrendLineView extends View
{	
	public static int barSpacing = 6;
	/**
	 * Controls where storing begins: the compute methods start one bar before it. A barOffset of
	 * 10 stores from bar 9, and a barOffset of 0 stores from bar 0.
	 */
	public int barOffset;

	/**
	 * One drawable line: a reference to a row of computed values plus its type, selection and
	 * visibility flags. A new instance starts unselected and visible, with the default type and no
	 * values.
	 */
	public class TrendLine 
	{
		/**
		 * Kept by reference, so the line sees later writes into the same array but not a freshly
		 * allocated row.
		 */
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
		 * Replaces all four fields in one call; computeBandLines uses it to bind a line to an
		 * indicatorValues row.
		 */
		public void setAll(double[] values, com.quadetec.android.quadetec.ui.ta.ActionType lineType, boolean selected, boolean visible){
			this.values = values;
			this.lineType = lineType;
			this.selected = selected;
			this.visible = visible;
		}
	}
	
	/**
	 * computeBandLines fills and rebuilds this list in the fixed order more-high, high, more-low,
	 * low.
	 */
	public List<TrendLine> trendLines;
	private List<PriceBar> dataList;
	/**
	 * Running bounds widened by computeBandLines. They are never reset there, so they must hold
	 * starting values before each pass.
	 */
	public double maxValue;
	public double minValue;
	/**
	 * Running bounds for computeEmaLines and computeCoefLines, kept apart from maxValue/minValue.
	 * Those methods do not reset them either.
	 */
	private double bandMax;
	private double bandMin;
	/**
	 * computeEmaLines and computeCoefLines both reallocate rows 0–2, so whichever runs last owns
	 * them. The outer array must already exist.
	 */
	double [][] cache;
	/**
	 * Rows 0–2 hold the average and its ±p2% envelope; rows 3–6 exist only when indicators are
	 * drawn.
	 */
	double [][] indicatorValues;

	/**
	 * Computes three EMAs of close price with periods EMA_1, EMA_2 and EMA_3 and stores the
	 * visible part in cache rows 0–2. getLinesEnd() must not exceed datas.size(), because bars up
	 * to it are read by index.
	 */
	private void computeEmaLines(List<PriceBar> datas) {
		if( datas.size() <= 0 ){
			return;
		}
		int emaParam1 = this.periodOf(TrendParametersActivity.IndicatorParam.EMA_1);
		int emaParam2 = this.periodOf(TrendParametersActivity.IndicatorParam.EMA_2);
		int emaParam3 = this.periodOf(TrendParametersActivity.IndicatorParam.EMA_3);
		// Standard EMA smoothing factor 2/(n+1); a period of 9 gives 0.2.
		double emaK1 = 2.0f / Float.valueOf(emaParam1+1);
		double emaK2 = 2.0f / Float.valueOf(emaParam2+1);
		double emaK3 = 2.0f / Float.valueOf(emaParam3+1);
		int limit = this.getLinesEnd();
		int start = 0;
		if(this.barOffset > 0)
			start = this.barOffset - 1;
		int size = limit - start;
		// When limit equals start the rows are empty; a negative size leaves cache untouched.
		if(size < 0)
			return;
		cache[0] = new double[size];
		cache[1] = new double[size];
		cache[2] = new double[size];
		
		double[] emas_1 = new double[limit];
		double[] emas_2 = new double[limit];
		double[] emas_3 = new double[limit];
		
		double sum_1 = 0.0;
		double sum_2 = 0.0;
		double sum_3 = 0.0;
	
		// Warm-up length for each line, extended below by zero closes.
		int count_1 = emaParam1;
		int count_2 = emaParam2;
		int count_3 = emaParam3;
		
		// Each zero close at an index not past the current count lengthens the warm-up by one.
		// With period 3 and closes 0, 0, 5, 6, 7 the count goes 3→4→5, so the seed lands at index
		// 4. The count reads dataList, while prices come from datas.
		for (int i = 0; i < dataList.size(); i++) {
			PriceBar data = dataList.get(i);
			if( (data.getClosePrice() == 0) & (i <= count_1) ){
				count_1++;
			}
			if( (data.getClosePrice() == 0) & (i <= count_2) ){
				count_2++;
			}
			if( (data.getClosePrice() == 0) & (i <= count_3) ){
				count_3++;
			}
		}
	
		for (int i = 0; i < limit; i++) {
			PriceBar data = datas.get(i);
			double closePrice = data.getClosePrice();
	
			// Warm-up bars only accumulate. They are marked with Double.MIN_VALUE, the smallest
			// positive double, which serves as a no-value sentinel.
			if (i < (count_1 - 1)) {
				sum_1+= closePrice;
				emas_1[i] = Double.MIN_VALUE;
			} else if (i == (count_1 - 1)) {
				sum_1 += closePrice;
				// The seed divides by the period, not the extended count, so zero closes add
				// nothing. In the example above it is (0+0+5+6+7)/3 = 6, the mean of the three
				// real closes.
				emas_1[i] = sum_1 / Float.valueOf(emaParam1);
			} else { // i > (count_1 - 1)
				// Recursive EMA from the previous bar: with k 0.2, close 110 and previous value
				// 100, the result is 102.
				emas_1[i] = ((closePrice * emaK1) + (emas_1[i - 1] * (1 - emaK1)));
			}
			
			if (i < (count_2 - 1)) {
				sum_2 += closePrice;
				emas_2[i] = Double.MIN_VALUE;
			} else if (i == (count_2 - 1)) {
				sum_2 += closePrice;
				emas_2[i] = sum_2 / Float.valueOf(emaParam2);
			} else { // i > (count_2 - 1)
				emas_2[i] = ((closePrice * emaK2) + (emas_2[i - 1] * (1 - emaK2)));
			}
			
			if (i < (count_3 - 1)) {
				sum_3 += closePrice;
				emas_3[i] = Double.MIN_VALUE;
			} else if (i == (count_3 - 1)) {
				sum_3 += closePrice;
				emas_3[i] = sum_3 / Float.valueOf(emaParam3);
			} else { // i > (count_3 - 1)
				emas_3[i] = ((closePrice * emaK3) + (emas_3[i - 1] * (1 - emaK3)));
			}
			
			// Only bars from start on are stored, shifted so that index 0 holds bar start.
			if (i >= start) {
				cache[0][i - start] = emas_1[i];
				cache[1][i - start] = emas_2[i];
				cache[2][i - start] = emas_3[i];
				
				for(int j = 0; j < 3; j++){
					// Sentinel values are skipped so that warm-up bars do not pull bandMax or
					// bandMin.
					if(bandMax < cache[j][i - start] && cache[j][i - start] != Double.MIN_VALUE)
						bandMax = cache[j][i - start];
					if(bandMin > cache[j][i - start] && cache[j][i - start] != Double.MIN_VALUE)
						bandMin = cache[j][i - start];
				}
			}
		}
	}
	
	/**
	 * Computes one EMA with period EMA_1 and an envelope at plus and minus COEF percent around it
	 * into cache rows 0–2. Zero closes extend its warm-up in the same way as in computeEmaLines.
	 */
	private void computeCoefLines(List<PriceBar> datas) {
		if( datas.size() <= 0 ){
			return;
		}
		int emaParam = this.periodOf(TrendParametersActivity.IndicatorParam.EMA_1);
		int coef = this.periodOf(TrendParametersActivity.IndicatorParam.COEF);
		double emaK = 2.0f / Float.valueOf(emaParam+1);
		int limit = this.getLinesEnd();
		int start = 0;
		if(this.barOffset > 0)
			start = this.barOffset - 1;
		int size = limit - start;
		if(size < 0)
			return;
		cache[0] = new double[size];
		cache[1] = new double[size];
		cache[2] = new double[size];
		
		double[] emas = new double[limit];
		double[] emas_2 = new double[limit];
		double[] emas_3 = new double[limit];
		
		float sum = 0;
	
		int count = emaParam;
		
		
		for (int i = 0; i < dataList.size(); i++) {
			PriceBar data = dataList.get(i);
			if( (data.getClosePrice() == 0) & (i <= count) ){
				count++;
			}
		}
	
		for (int i = 0; i < limit; i++) {
			PriceBar data = datas.get(i);
			double closePrice = data.getClosePrice();
	
			if (i < (count - 1)) {
				sum += closePrice;
				// All three rows carry the sentinel until the seed bar.
				emas[i] = Double.MIN_VALUE;
				emas_2[i] = Double.MIN_VALUE;
				emas_3[i] = Double.MIN_VALUE;
			} else if (i == (count - 1)) {
				sum += closePrice;
				emas[i] = sum / Float.valueOf(emaParam);
				// Envelope around the average: an EMA of 100 with coef 5 gives 105 above and 95
				// below.
				emas_2[i] = emas[i] + (emas[i] * (coef/100f));
				emas_3[i] = emas[i] - (emas[i] * (coef/100f));
			} else { // i > (count - 1)
				emas[i] = ((closePrice * emaK) + (emas[i - 1] * (1 - emaK)));
				emas_2[i] = emas[i] + (emas[i] * (coef/100f));
				emas_3[i] = emas[i] - (emas[i] * (coef/100f));
			}
			
			if (i >= start) {
				cache[0][i - start] = emas[i];
				cache[1][i - start] = emas_2[i];
				cache[2][i - start] = emas_3[i];
				
				for(int j = 0; j < 3; j++){
					if(bandMax < cache[j][i - start] && cache[j][i - start] != Double.MIN_VALUE)
						bandMax = cache[j][i - start];
					if(bandMin > cache[j][i - start] && cache[j][i - start] != Double.MIN_VALUE)
						bandMin = cache[j][i - start];
				}
			}
		}
	}
	
    /**
     * Computes an EMA band into indicatorValues and widens maxValue/minValue. When indicators are
     * drawn, it then keeps trendLines bound to the outer rows. Unlike the other two methods, zero
     * closes do not extend the warm-up here, so the seed is always at index p1-1.
     */
    private void computeBandLines(List<PriceBar> datas) {
    	if(datas == null || datas.size() <= 0){
    		return;
    	}
    	
    	int p1 = this.periodOf(TrendParametersActivity.IndicatorParam.EMA_1);
    	// With indicators drawn, the inner envelope is fixed at 10%; otherwise it follows COEF.
    	int p2 = shouldDrawIndicators() ? 10 : this.periodOf(TrendParametersActivity.IndicatorParam.COEF);
    	
    	double emaK = 2.0f / Float.valueOf(p1 + 1);
    	int limit = this.getLinesEnd();
        int start = 0;
        if(this.barOffset > 0) {
            start = this.barOffset - 1;
        }

    	int size = limit - start;
    	if(size < 0) {
            return;
        }
    	
    	// Indicator mode gets a fresh seven-row array. Otherwise only rows 0–2 are replaced, so
    	// indicatorValues must already hold at least three rows.
    	if(shouldDrawIndicators()) {
    		indicatorValues = new double[7][];
    		indicatorValues[3] = new double[size];
    		indicatorValues[4] = new double[size];
    		indicatorValues[5] = new double[size];
    		indicatorValues[6] = new double[size];
    	}
    	
    	indicatorValues[0] = new double[size];
    	indicatorValues[1] = new double[size];
    	indicatorValues[2] = new double[size];
    	
    	double[] emas = new double[limit];
    	double[] emas_2 = new double[limit];
    	double[] emas_3 = new double[limit];
    	double[] emas_4 = new double[limit];
        double[] emas_5 = new double[limit];
        double[] emas_6 = new double[limit];
        double[] emas_7 = new double[limit];
        float sum = 0;
    	int count = p1;
    	
    	for(int i = 0; i < limit; i++) {
            PriceBar data = datas.get(i);
            double closePrice = data.getClosePrice();
            
            if(i < (count - 1)) {
                sum += closePrice;
                emas[i] = Double.MIN_VALUE;
                emas_2[i] = Double.MIN_VALUE;
                emas_3[i] = Double.MIN_VALUE;
                emas_4[i] = Double.MIN_VALUE;
                emas_5[i] = Double.MIN_VALUE;
                emas_6[i] = Double.MIN_VALUE;
                emas_7[i] = Double.MIN_VALUE;
            } else if (i == (count - 1)) {
                sum += closePrice;
                emas[i] = sum / Float.valueOf(p1);
                emas_2[i] = emas[i] + (emas[i] * (p2/100f));
                emas_3[i] = emas[i] - (emas[i] * (p2/100f));
                if(shouldDrawIndicators()) {
                	// Outer lines at ±20% and ±7%: an average of 100 gives 120, 107, 80 and 93.
                	emas_4[i] = emas[i] + (emas[i] * (20/100f));
                	emas_5[i] = emas[i] + (emas[i] * (7/100f));
                	emas_6[i] = emas[i] - (emas[i] * (20/100f));
                	emas_7[i] = emas[i] - (emas[i] * (7/100f));
                }
            } else { // i > (count - 1)
                emas[i] = ((closePrice * emaK) + (emas[i - 1] * (1 - emaK)));
                emas_2[i] = emas[i] + (emas[i] * (p2/100f));
                emas_3[i] = emas[i] - (emas[i] * (p2/100f));
                if(shouldDrawIndicators()) {
                	emas_4[i] = emas[i] + (emas[i] * (20/100f));
                	emas_5[i] = emas[i] + (emas[i] * (7/100f));
                	emas_6[i] = emas[i] - (emas[i] * (20/100f));
                	emas_7[i] = emas[i] - (emas[i] * (7/100f));
                }
            }
            
            if (i >= start) {
                indicatorValues[0][i - start] = emas[i];	// AVG
                indicatorValues[1][i - start] = emas_2[i];
                indicatorValues[2][i - start] = emas_3[i];
                if(shouldDrawIndicators()) {
                	indicatorValues[3][i - start] = emas_4[i];
                	indicatorValues[4][i - start] = emas_5[i];
                	indicatorValues[5][i - start] = emas_6[i];
                	indicatorValues[6][i - start] = emas_7[i];
                }
                
                // Rows 3–6 widen the vertical range only in full-screen mode; otherwise only the
                // average and its envelope count.
                final int boundary = TabFragment.chartFullScreen && shouldDrawIndicators() ? 7 : 3;
                for(int j = 0; j < boundary; j++){
                    if(maxValue < indicatorValues[j][i - start] && indicatorValues[j][i - start] != Double.MIN_VALUE) {
                        maxValue = indicatorValues[j][i - start];
                    }
                    if(minValue > indicatorValues[j][i - start] && indicatorValues[j][i - start] != Double.MIN_VALUE) {
                        minValue = indicatorValues[j][i - start];
                    }
                }
            }
    	}
    	
    	/* Set up trendlines */
    	if(shouldDrawIndicators()) {
    		// First pass: four hidden, unselected lines are bound to rows 3–6, then loadFakeLines
    		// runs.
    		if(trendLines.size() == 0){
	    		TrendLine trend_more_high = new TrendLine();
	    		TrendLine trend_high = new TrendLine();
	    		TrendLine trend_more_low = new TrendLine();
	    		TrendLine trend_low = new TrendLine();

	    		trend_more_high.setAll(indicatorValues[3], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false, false);
	    		trend_high.setAll(indicatorValues[4], com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false, false);
	    		trend_more_low.setAll(indicatorValues[5], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false, false);
	    		trend_low.setAll(indicatorValues[6], com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false, false);
	    		
	    		this.trendLines.add(trend_more_high);
	    		this.trendLines.add(trend_high);
	    		this.trendLines.add(trend_more_low);
	    		this.trendLines.add(trend_low);

	    		this.loadFakeLines();
    		}else{
    			// Later passes rebuild the lines only when none is selected. If one is selected,
    			// the list is left as is and its lines keep the rows from the earlier pass.
    			boolean noneSelected = true;
    			for(TrendLine trend : this.trendLines)
    			{
    				if(trend.isSelected()){
    					noneSelected = false;
    					break;
    				}
    			}
    			
    			if(noneSelected){
    				TrendLine trend_more_high = new TrendLine();
    				TrendLine trend_high = new TrendLine();
    				TrendLine trend_more_low = new TrendLine();
    				TrendLine trend_low = new TrendLine();
    				
    				if(trendLines.size() != 0){
    					// Each new line copies only the visibility of the existing line of the
    					// same type and takes this pass's row. A type absent from the list leaves
    					// its new line with default fields and no values.
    					for(TrendLine trend : this.trendLines)
    					{
    						switch(trend.getLineType())
    						{
    						case Action_More_High:
    							if(trend.isVisible())
    								trend_more_high.setAll(indicatorValues[3], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false, true);
    							else
    								trend_more_high.setAll(indicatorValues[3], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false, false);
    							break;
    						case Action_High:
    							if(trend.isVisible())
    								trend_high.setAll(indicatorValues[4], com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false, true);
    							else
    								trend_high.setAll(indicatorValues[4], com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false, false);
    							break;
    						case Action_More_Low:
    							if(trend.isVisible())
    								trend_more_low.setAll(indicatorValues[5], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false, true);
    							else
    								trend_more_low.setAll(indicatorValues[5], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false, false);
    							break;
    						case Action_Low:
    							if(trend.isVisible())
    								trend_low.setAll(indicatorValues[6], com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false, true);
    							else
    								trend_low.setAll(indicatorValues[6], com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false, false);
    							break;
    						default:
    							break;
    						}
    					}
    				}else{
    					trend_more_high.setAll(indicatorValues[3], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High, false, false);
    					trend_high.setAll(indicatorValues[4], com.quadetec.android.quadetec.ui.ta.ActionType.Action_High, false, false);
    					trend_more_low.setAll(indicatorValues[5], com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low, false, false);
    					trend_low.setAll(indicatorValues[6], com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low, false, false);
    				}
    				
    				// The old line objects are dropped still pointing at their old rows. The list
    				// again holds the four types in fixed order.
    				this.trendLines.clear();
    				this.trendLines.add(trend_more_high);
    				this.trendLines.add(trend_high);
    				this.trendLines.add(trend_more_low);
    				this.trendLines.add(trend_low);

    				this.loadFakeLines();
    			}
			}
    	}
    }
}
