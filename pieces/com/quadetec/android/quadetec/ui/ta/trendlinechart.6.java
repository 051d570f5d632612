/*
 * Turns a line drawn on the stock chart into a price alert for the portfolio's default symbol.
 * applyLineToAlert first looks up that symbol's NotifySetting and gives up, returning null, if
 * there is none. Otherwise it scans the main chart's bars for the price range and projects the
 * line, by its LineType, to a single price. It then writes that price as a gain price
 * (pNotify_Passive true) or a stop price (false) and passes it to saveGainStopNotify. Last, it
 * saves the lines unless the chart is full screen, and for non-trend products it also stores the
 * changed setting.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;

import java.util.ArrayList;
import java.util.List;

/**
 * A View whose host fragment must be set before applyLineToAlert runs, since every branch reads
 * the bar data, chart size and activity through host.
 */
public class trendlinechart extends View {

	/**
	 * Both stores are built once, when the class is first loaded, from Quadetec.appContext(), so
	 * the application context must already exist by then; all instances share them.
	 */
	static PaintAnalysisDb paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(), "db_PaintAnlysisTable");
	static WatchListNotifyStore notifyAlertDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");

    /**
     * Constant order matches the indices that fromIndex accepts, so reordering the constants
     * changes which stored index maps to which line type.
     */
    public static enum LineType {
    	Last_Record,	//最後一筆
       	Trend_Line,		//趨勢線
       	Parallel_Line,	//通道線
       	Gold_Segment,	//黃金分割線
       	GannAngle_Line,	//甘氏線
       	Gold_Fan,		//黃金扇形
       	Speed_Line,		//速度線
       	Gold_Arc,		//黃金弧形
       	Fibonacci_Turn,	//斐式返馳
       	Square,
           TrendPower_Line,//趨勢動力線
           ;

   	    /**
   	     * Maps 0 to 10 onto the constants in declaration order; any other value, negative or 11
   	     * and up, falls back to Trend_Line instead of throwing, so fromIndex(3) gives Gold_Segment
   	     * and fromIndex(42) gives Trend_Line.
   	     */
   	    public static LineType fromIndex(int index) {
   	    	switch (index) {
   	    		case 0 :
   	    			return LineType.Last_Record;
	   	    	case 1 :
   		    		return LineType.Trend_Line;
   		    	case 2 :
   		    		return LineType.Parallel_Line;
   		    	case 3 :
   		    		return LineType.Gold_Segment;
   		    	case 4 :
   		    		return LineType.GannAngle_Line;
   		    	case 5 :
   		    		return LineType.Gold_Fan;
   		    	case 6 :
   		    		return LineType.Speed_Line;
   		    	case 7 :
   		    		return LineType.Gold_Arc;
   		    	case 8 :
   		    		return LineType.Fibonacci_Turn;
   		    	case 9 :
   		    		return LineType.Square;
   		    	case 10 :
   		    		return LineType.TrendPower_Line;
   		    	default:
   		    		return LineType.Trend_Line;
   	    	}
   	    }
       }
    
    /**
     * Read from TabFragment.dayNightFlag only when the class loads, so a later day/night switch
     * does not change it; it is the ChartRegion default color and the color an item is reset to
     * when no alert can be made.
     */
    private static int defaultColor = TabFragment.dayNightFlag ? Color.WHITE : Color.BLACK;
    /**
     * Static and shared by every chart; subtracted from the bar count whenever the code measures
     * how far a line's anchor lies from the last bar.
     */
    public static int indexOffset = 0;

    /** A rectangle with two values, a flag and a color (default line color). */
    public class ChartRegion {
    	RectF rect;
    	float startValue;
    	float endValue;
    	boolean enabled;
    	/**
    	 * There is no setter for color, so each region keeps the defaultColor value that was
    	 * current when it was created.
    	 */
    	int color = trendlinechart.defaultColor;

    	public void setRect(RectF rect) {
    		this.rect = rect;
    	}

    	public void setStartValue(float value) {
    		startValue = value;
    	}

    	public void setEndValue(float value) {
    		endValue = value;
    	}

    	public void setEnabled(boolean enabled) {
    		this.enabled = enabled;
    	}

    	public RectF getRect() {
    		return rect;
    	}

    	public float getStartValue() {
    		return startValue;
    	}

    	public float getEndValue() {
    		return endValue;
    	}

    	public boolean isEnabled() {
    		return enabled;
    	}

    	public int getColor() {
    		return color;
    	}
    }

    /**
     * Supplies the period data, mainChart, getSizeWidth() and hostActivity used below; a null host
     * fails on the first of these reads.
     */
    TaChartFragment host;
    
    /**
     * Returns null only when the symbol has no notify setting. Every other path, including the
     * unsupported line types, returns the shared setting object, which the setters below change in
     * place.
     */
    public NotifySetting applyLineToAlert( ChartLine item, boolean pNotify_Passive) {
        String sSymbol = PortfolioManager.getDefaultItem();
		// Only mlist.size() is used from this list, as the bar count for measuring distances to
		// the last bar.
		List<PriceBar> mlist=host.getPeriodData(PortfolioManager.cacheBySymbol.get(sSymbol));
    	List<PriceBar> tempCompareMqlist=new ArrayList<PriceBar>();
    	List<PriceBar> tempSourceMqlist=new ArrayList<PriceBar>();
    	// The empty list made on the line above is replaced by the chart's own list, and its bars
    	// are copied into tempCompareMqlist, which the range scan below iterates.
    	tempSourceMqlist=host.mainChart.getMlist();
    	tempCompareMqlist.addAll(tempSourceMqlist);
    	
		double dblPriceHigh=0;
		double dblPriceLow=0;	
    	double leftbound=0;
    	NotifySetting alertcondition=null;
    	float tempL;
    	// Usable chart height, 16 pixels less than the view; it is the divisor that turns the
    	// price span into price per pixel.
    	float SizeHeight = host.mainChart.getHeight() - 16;
    	

    	// The setting is keyed by the default item's code; when it is missing, the toast says the
    	// stock is not on the watch list, the item's color is reset and the view refreshed.
    	// Nothing is saved on this path.
    	alertcondition = WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem());
    	if(alertcondition==null){
        	ToastHelper.showToast(host.hostActivity, "該股不是自選股無法使用此功能");
        	item.setColor(defaultColor);
            refresh();
    	    return null;
    	}

		// While either extreme is still 0, the current bar re-seeds both. After that, bars with a
		// zero high or low are left out of the comparison. For example, bars (10,8), (12,9) and
		// (0,0) give high 12 and low 8.
		for (PriceBar pData : tempCompareMqlist) {			
			if(dblPriceHigh==0 || dblPriceLow==0) {
				dblPriceHigh=pData.getHigh();
				dblPriceLow=pData.getLow();
			}
			if(!(pData.getHigh()==0 || pData.getLow()==0)){
				if (dblPriceHigh < pData.getHigh())
					dblPriceHigh = pData.getHigh();
				if (dblPriceLow > pData.getLow())
					dblPriceLow = pData.getLow();					
			}
		}	
		// Widens a flat range so the span is never zero. All bars at 5 give low 4 and high 6. All
		// bars at 0.5 give low 0, because the low is clamped at 0, and high 1.5.
		if(dblPriceHigh!=0 && dblPriceLow==dblPriceHigh){
			if(dblPriceLow > 1)
				dblPriceLow = dblPriceLow - 1;
			else
				dblPriceLow = 0;
			dblPriceHigh = dblPriceHigh + 1;			
		}			
		// Price span of the visible bars; divided by SizeHeight it gives sizeYperGrid. For
		// example, a span of 20 over a 416-pixel view (400 usable) gives 0.05 per pixel.
		leftbound=dblPriceHigh-dblPriceLow;
		
		// Passed to saveGainStopNotify as a direction code: the horizontal cases send 0, and the
		// sloped cases send 1 or 2 depending on the line's direction; the last argument of that
		// call is 1 for gain and 2 for stop.
		int intTypePar = 0;
    	LineType lineType = item.getLineType();
    	switch ( lineType ) {
		case Trend_Line: {
			// For sloped lines, getStartIndex and getStepCount serve as the two x ends and
			// getLevel and getEndIndex as the two y ends; comparing the scaled x positions tells
			// which end is on the left.
			float TL_StartXIndex = indexAtX((float)item.getStartIndex());
			float TL_startX = (int) (TL_StartXIndex * host.getSizeWidth());
			float TL_EndXIndex = indexAtX((float)item.getStepCount());
			float TL_endX = (int) (TL_EndXIndex * host.getSizeWidth());				
			
			float TL_startY = item.getLevel();
			float TL_endY = item.getEndIndex();
			
			// Slope inputs are measured in index units. With dx 0 and dy 0 the ratio in the acos
			// below is 0/0, so the angle and TL_absY come out NaN.
			float TL_AngleabsXIndex = Math.abs(item.getStepCount() - item.getStartIndex());
			float TL_AngleabsYIndex = Math.abs(TL_startY - TL_endY);
			
			float TL_absXIndex = 0;	
			float TL_absX = 0;
			if(TL_endX > TL_startX){
				// Distance in pixels from the left end of the line to the last bar: bar count
				// minus indexOffset minus that end's indexAtX value, times the bar width.
				TL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStartIndex());
				TL_absX = (int)Math.abs(TL_absXIndex * host.getSizeWidth());
			}else{
				TL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStepCount());
				TL_absX = (int)Math.abs(TL_absXIndex * host.getSizeWidth());
			}
			
			// Along with the next line this works out absX·tan(angle), which is absX·dy/dx. For
			// example, dx 10, dy 5 and absX 40 give cos = 0.894, absX/cos = 44.72 and sqrt(2000 −
			// 1600) = 20, the vertical rise over that distance.
			double TL_Angle = Math.acos(TL_AngleabsXIndex / (float)Math.sqrt( Math.pow(TL_AngleabsXIndex, 2.0) + Math.pow(TL_AngleabsYIndex, 2.0) ));
			float TL_absY = (float) Math.sqrt( Math.pow((float)(TL_absX / Math.cos(TL_Angle)), 2) - Math.pow(TL_absX, 2.0) );

			double sizeYperGrid = leftbound/((double)SizeHeight);
			float TL_Str = 0;
			// A line whose end lies right of its start is converted with pixelsToValueDelta and
			// tagged 1; otherwise valueForPixelY is used and it is tagged 2.
			if(TL_endX > TL_startX){
				TL_Str = (float) pixelsToValueDelta( TL_absY );			
				intTypePar=1;
			} else{
				TL_Str = (float) valueForPixelY( TL_absY );				
				intTypePar=2;
			}
			
    	    // Passive writes the formatted price as the gain price (trend-product setter when
    	    // isTrendProduct) and calls saveGainStopNotify with mode 1; otherwise it writes the
    	    // stop price and uses mode 2. The raw float, not the formatted text, goes to
    	    // saveGainStopNotify.
    	    if (pNotify_Passive) {
    	    	if(Quadetec.isTrendProduct())
    	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
    	    	else
    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, intTypePar, 1);
    	    }
            else {
            	if(Quadetec.isTrendProduct())
            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
            	else
            		alertcondition.setStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, intTypePar, 2);
            }
			
			break;
		}
		case Parallel_Line: {
			// Ends whose y values differ by less than 6 count as horizontal, so only the level is
			// converted and the direction code is 0. For example, level 100 with end 104 is
			// horizontal, but 100 with 106 is not.
			if (Math.abs(item.getLevel() - item.getEndIndex()) < 6) {		// 水平型的平行線
				tempL = item.getLevel();
				double sizeYperGrid = leftbound/((double)SizeHeight);
				float TL_Str = (float) pixelsToValueDelta( tempL );										
				if (pNotify_Passive) {
	    	    	if(Quadetec.isTrendProduct())
	    	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
	    	    	else
	    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, 0, 1);
	    	    }
	            else {
	            	if(Quadetec.isTrendProduct())
	            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
	            	else
	            		alertcondition.setStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, 0, 2);
	            }
			} else {
				// A sloped parallel line is projected exactly as the trend line is: same angle,
				// same distance to the last bar, same choice between the two converters.
				float PL_StartXIndex = indexAtX((float)item.getStartIndex());
				float PL_startX = (int) (PL_StartXIndex * host.getSizeWidth());
				float PL_EndXIndex = indexAtX((float)item.getStepCount());
				float PL_endX = (int) (PL_EndXIndex * host.getSizeWidth());				

				float PL_startY = item.getLevel();
				float PL_endY = item.getEndIndex();
				
				float PL_AngleabsXIndex = Math.abs(item.getStepCount() - item.getStartIndex());
				float PL_AngleabsYIndex = Math.abs(PL_startY - PL_endY);
				
				float PL_absXIndex = 0;	
				float PL_absX = 0;
				if(PL_endX > PL_startX){
					PL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStartIndex());
					PL_absX = (int)Math.abs(PL_absXIndex * host.getSizeWidth());
				}else{
					PL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStepCount());
					PL_absX = (int)Math.abs(PL_absXIndex * host.getSizeWidth());
				}
				
				double PL_Angle = Math.acos(PL_AngleabsXIndex / (float)Math.sqrt( Math.pow(PL_AngleabsXIndex, 2.0) + Math.pow(PL_AngleabsYIndex, 2.0) ));
				float PL_absY = (float) Math.sqrt( Math.pow((float)(PL_absX / Math.cos(PL_Angle)), 2) - Math.pow(PL_absX, 2.0) );
				
				double sizeYperGrid = leftbound/((double)SizeHeight);
				float PL_Str = 0;
				if(PL_endX > PL_startX){
					PL_Str = (float) pixelsToValueDelta( PL_absY );
					intTypePar=1;
				} else{
					PL_Str = (float) valueForPixelY( PL_absY );
					intTypePar=2;
				}
				if (pNotify_Passive) {
	    	    	if(Quadetec.isTrendProduct())
	    	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( PL_Str , false) );
	    	    	else
	    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( PL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), PL_Str, sizeYperGrid, intTypePar, 1);
	    	    }
	            else {
	            	if(Quadetec.isTrendProduct())
	            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( PL_Str , false) );
	            	else
	            		alertcondition.setStopPrice( PriceFormatter.formatPrice( PL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), PL_Str, sizeYperGrid, intTypePar, 2);
	            }
				
			}
			break;
		}
		
		case Gold_Segment: {
			// Only the stored level is converted to a price; no slope is involved, so the
			// direction code is always 0.
			tempL = item.getLevel();
			double sizeYperGrid = leftbound/((double)SizeHeight);
			float TL_Str = (float) pixelsToValueDelta( tempL );										
			if (pNotify_Passive) {
    	    	if(Quadetec.isTrendProduct())
    	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
    	    	else
    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( TL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, 0, 1);
    	    }
            else {
            	if(Quadetec.isTrendProduct())
            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
            	else
            		alertcondition.setStopPrice( PriceFormatter.formatPrice( TL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TL_Str, sizeYperGrid, 0, 2);
            }
			break;
		}
		
		case GannAngle_Line: {
			float GL_StartXIndex = indexAtX((float)item.getStartIndex());
			float GL_startX = (int) (GL_StartXIndex * host.getSizeWidth());
			float GL_EndXIndex = indexAtX((float)item.getStepCount());
			float GL_endX = (int) (GL_EndXIndex * host.getSizeWidth());				

			float GL_startY = item.getLevel();
			float GL_endY = item.getEndIndex();
			
			float GL_AngleabsXIndex = Math.abs(item.getStepCount() - item.getStartIndex());
			float GL_AngleabsYIndex = Math.abs(GL_startY - GL_endY);
			
			float GL_absXIndex = 0;	
			float GL_absX = 0;
			if(GL_endX > GL_startX){
				GL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStartIndex());
				GL_absX = (int)Math.abs(GL_absXIndex * host.getSizeWidth());
			}else{
				GL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStepCount());
				GL_absX = (int)Math.abs(GL_absXIndex * host.getSizeWidth());
			}
			
			double GL_Angle = Math.acos(GL_AngleabsXIndex / (float)Math.sqrt( Math.pow(GL_AngleabsXIndex, 2.0) + Math.pow(GL_AngleabsYIndex, 2.0) ));
			float GL_absY = (float) Math.sqrt( Math.pow((float)(GL_absX / Math.cos(GL_Angle)), 2) - Math.pow(GL_absX, 2.0) );
			
			double sizeYperGrid = leftbound/((double)SizeHeight);
			float GL_Str = 0;
			// Whatever GL_startY is, the price comes from valueForPixelY at absY + SizeHeight −
			// endY, and the direction code sent is 0.
			if(GL_startY == 0){
				GL_Str = (float) valueForPixelY( GL_absY + SizeHeight - GL_endY );				
			} else {
				GL_Str = (float) valueForPixelY( GL_absY + SizeHeight - GL_endY );				
			}
			
    	    if (pNotify_Passive) {
    	    	if(Quadetec.isTrendProduct())
    	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( GL_Str , false) );
    	    	else
    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( GL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), GL_Str, sizeYperGrid, 0, 1);
    	    }
            else {
            	if(Quadetec.isTrendProduct())
            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( GL_Str , false) );
            	else
            		alertcondition.setStopPrice( PriceFormatter.formatPrice( GL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), GL_Str, sizeYperGrid, 0, 2);
            }
			break;
		}
			
		case Gold_Fan: {
				float GF_StartXIndex = indexAtX((float)item.getStartIndex());
				float GF_startX = (int) (GF_StartXIndex * host.getSizeWidth());
				float GF_EndXIndex = indexAtX((float)item.getStepCount());
				float GF_endX = (int) (GF_EndXIndex * host.getSizeWidth());	
			// A fan whose start is right of its end shows the "no intersection with future bars"
			// toast and resets the color; no price is written, but the saves after the switch
			// still run.
			if (GF_startX > GF_endX) {//與未來K線沒有交集
				ToastHelper.showToast(host.hostActivity, "與未來K線沒有交集,無法使用此功能");
				item.setColor(defaultColor);
		        refresh();
			} else{		
				float GF_AbsXIndex = Math.abs((float)item.getStartIndex() - item.getStepCount());
				
				float GF_startY = item.getLevel();
				float GF_endY = item.getEndIndex();	

				float GF_absYIndex = Math.abs(GF_startY - GF_endY);  
				// Unlike the trend line, the distance to the last bar is always measured from the
				// start index.
				float GF_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStartIndex());
	            float GF_absX = (int)Math.abs(GF_absXIndex * host.getSizeWidth());
				
				double Fan_Angle = Math.acos(GF_AbsXIndex / (float)Math.sqrt( Math.pow(GF_AbsXIndex, 2.0) + Math.pow(GF_absYIndex, 2.0) ));
				float Fan_absY = (float) Math.sqrt( Math.pow((float)(GF_absX / Math.cos(Fan_Angle)), 2) - Math.pow(GF_absX, 2.0) );
				
				double sizeYperGrid = leftbound/((double)SizeHeight);
				float Fan_Str = 0;
				// The fan price is worked out directly from the range. With startY 0 it is (absY +
				// SizeHeight − endY)·perPixel + low. Otherwise it is high − (absY +
				// endY)·perPixel. For example, high 120, low 100 and 400 pixels give 0.05 per
				// pixel, so startY 50, endY 100 and absY 60 give 120 − 160·0.05 = 112.
				if(GF_startY == 0){
						intTypePar=2;
						Fan_Str = (float)((Fan_absY + SizeHeight - GF_endY)*sizeYperGrid + dblPriceLow);											
				} else {
						Fan_Str = (float)(dblPriceHigh - (Fan_absY + GF_endY)*sizeYperGrid);									
				    	intTypePar=1;
				}
        	    if (pNotify_Passive) {
        	    	if(Quadetec.isTrendProduct())
        	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( Fan_Str , false) );
        	    	else
        	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( Fan_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), Fan_Str, sizeYperGrid, intTypePar, 1);
        	    }
	            else {
	            	if(Quadetec.isTrendProduct())
	            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( Fan_Str , false) );
	            	else
	            		alertcondition.setStopPrice( PriceFormatter.formatPrice( Fan_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), Fan_Str, sizeYperGrid, intTypePar, 2);
	            }
			}
			break;
		}

		case Speed_Line: {
			float SL_StartXIndex = indexAtX((float)item.getStartIndex());
			float SL_startX = (int) (SL_StartXIndex * host.getSizeWidth());
			float SL_EndXIndex = indexAtX((float)item.getStepCount());
			float SL_endX = (int) (SL_EndXIndex * host.getSizeWidth());	
			// Same guard as the fan: a start right of the end shows the toast, writes no price,
			// and still reaches the saves after the switch.
			if (SL_startX > SL_endX) {//與未來K線沒有交集
				ToastHelper.showToast(host.hostActivity, "與未來K線沒有交集,無法使用此功能");
				item.setColor(defaultColor);
		        refresh();
			} else{		
				float SL_StartXX = (float)item.getStartIndex();
				float SL_AbsXIndex = Math.abs((float)item.getStepCount() - SL_StartXX);
				
				float SL_startY = item.getLevel();
				float SL_endY = item.getEndIndex();	

				float SL_absYIndex = Math.abs(SL_startY - SL_endY);  
				float SL_absXIndex = mlist.size() - indexOffset - indexAtX((float)item.getStartIndex());
	            float SL_absX = (int)Math.abs(SL_absXIndex * host.getSizeWidth());
				
				double SL_Angle = Math.acos(SL_AbsXIndex / (float)Math.sqrt( Math.pow(SL_AbsXIndex, 2.0) + Math.pow(SL_absYIndex, 2.0) ));
				float SL_absY = (float) Math.sqrt( Math.pow((float)(SL_absX / Math.cos(SL_Angle)), 2) - Math.pow(SL_absX, 2.0) );
				
				double sizeYperGrid = leftbound/((double)SizeHeight);
				float SL_Str = 0;
				// With startY 0 the price comes from valueForPixelY(absY + SizeHeight − endY),
				// tagged 2; otherwise from pixelYForValue(absY + endY), tagged 1.
				if(SL_startY == 0){
						intTypePar=2;
						SL_Str = (float) valueForPixelY( SL_absY + SizeHeight - SL_endY);								
				} else {
						intTypePar=1;
						SL_Str = (float) pixelYForValue( SL_absY + SL_endY );								
				}
				
        	    if (pNotify_Passive) {
        	    	if(Quadetec.isTrendProduct())
        	    		alertcondition.setTrendGainPrice( PriceFormatter.formatPrice( SL_Str , false) );
        	    	else
        	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( SL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), SL_Str, sizeYperGrid, intTypePar, 1);
        	    }
	            else {
	            	if(Quadetec.isTrendProduct())
	            		alertcondition.setTrendStopPrice( PriceFormatter.formatPrice( SL_Str , false) );
	            	else
	            		alertcondition.setStopPrice( PriceFormatter.formatPrice( SL_Str , false) );
	                saveGainStopNotify (PortfolioManager.getDefaultItem(), SL_Str, sizeYperGrid, intTypePar, 2);
	            }
			}
			break;
		}

		// Gold_Arc and Fibonacci_Turn only show the "not supported" toast. Square and Last_Record
		// fall to default silently. In all four cases the lines and setting are still saved below.
		case Gold_Arc:
			ToastHelper.showToast(host.hostActivity, "該功能不支援此線圖");
			break;
			
		case Fibonacci_Turn:
			ToastHelper.showToast(host.hostActivity, "該功能不支援此線圖");
			break;
		case TrendPower_Line: {//趨勢動力線
			
			// Here the names are swapped against their content: TPL_startY and TPL_endY come from
			// bar indices through indexAtX, while TPL_X1 and TPL_X2 come from bar-and-price pairs
			// through computeOffset.
			float TPL_startY = (float)indexAtX(item.getStartBar());
			float TPL_endY = (float)indexAtX(item.getEndBar());
			
			float TPL_X1 = (float)computeOffset(item.getEndBar() - indexOffset,item.getEndPrice());
			float TPL_X2 = (float)computeOffset(item.getStartBar() - indexOffset,item.getStartPrice());
			float TPL_AngleabsXIndex = Math.abs(TPL_X1 - TPL_X2);
			float TPL_AngleabsYIndex = Math.abs(TPL_startY - TPL_endY);
			float TPL_absXIndex;	
			float TPL_absX;
			// The pixel distance runs from the earlier bar, by its indexAtX value, to the last
			// bar, less indexOffset.
			if(TPL_endY>TPL_startY){
				TPL_absXIndex = (float)mlist.size() - indexOffset - (float)item.getStartBar();
				TPL_absX = (float)Math.abs(TPL_absXIndex * host.getSizeWidth());
			}else{
				TPL_absXIndex = (float)mlist.size() - indexOffset - (float)item.getEndBar();
				TPL_absX = (float)Math.abs(TPL_absXIndex * host.getSizeWidth());
			}
			float TPL_absY;
			float TPL_Str = 0;
			// The offset is absX/|dy|·|dx|, with no trigonometry. For example, absX 60, dy 20 and
			// dx 10 give 30; equal indexAtX values make dy 0 and the division unbounded. The base
			// point is X2 when the end bar is later, else X1. The offset is subtracted (code 2) or
			// added (code 1) following the X order.
			if(TPL_endY>TPL_startY){
				if(TPL_X1<TPL_X2){
					TPL_absY = ((TPL_absX / TPL_AngleabsYIndex) * TPL_AngleabsXIndex);				
					TPL_Str = (float) pixelsToValueDelta( (float)(TPL_X2 - TPL_absY) );						
			    	intTypePar=2;
				} else{
					TPL_absY = ((TPL_absX / TPL_AngleabsYIndex) * TPL_AngleabsXIndex);				
					TPL_Str = (float) pixelsToValueDelta( (float)(TPL_X2 + TPL_absY) );						
			    	intTypePar=1;
				}
			} else{
				if(TPL_X1>TPL_X2){
					TPL_absY = ((TPL_absX / TPL_AngleabsYIndex) * TPL_AngleabsXIndex);
					TPL_Str = (float) pixelsToValueDelta( (float)(TPL_X1 - TPL_absY) );							
			    	intTypePar=2;
				} else{
					TPL_absY = ((TPL_absX / TPL_AngleabsYIndex) * TPL_AngleabsXIndex);
					TPL_Str = (float) pixelsToValueDelta( (float)(TPL_X1 + TPL_absY) );							
			    	intTypePar=1;
				}
			}
			// An inactive line forces the price to 0, which makes every trend-product setter below
			// store null instead of a price.
			if(!item.isActive())
				TPL_Str = 0;
			// Fixed at 0, so each target equals the price itself, formatted with formatValue
			// instead of formatPrice; saveGainStopNotify also gets 0 as the per-pixel size on this
			// path.
			double sizeYperGridTPL_Str = 0;
    	    if (pNotify_Passive) {
    	    	if(Quadetec.isTrendProduct()){
    	    		// Context mode 0 is MODE_PRIVATE; "BtnMoreDown" defaults to true when absent,
    	    		// and true routes values to the MoreDown setters.
    	    		SharedPreferences pref = Quadetec.appContext().getSharedPreferences("q98_action_plan", 0);
    	    		// On the gain side only Action_Low and Action_More_Low write fields; any other
    	    		// action leaves the setting untouched, yet saveGainStopNotify below still
    	    		// runs. More_Low stores whatever calculator.lowCondition returns for the item,
    	    		// not a target.
    	    		switch (item.getAction()) {
						case Action_Low:
							if(pref.getBoolean("BtnMoreDown", true)){
								alertcondition.setLowPriceMoreDown( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setLowTargetMoreDown( TPL_Str==0?null:intTypePar==1?PriceFormatter.formatValue( TPL_Str + sizeYperGridTPL_Str, false) : PriceFormatter.formatValue( TPL_Str - sizeYperGridTPL_Str, false));
							} else {
								alertcondition.setLowPrice( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );			           		
				           		alertcondition.setLowTarget(TPL_Str==0?null:intTypePar==1?PriceFormatter.formatValue( TPL_Str + sizeYperGridTPL_Str, false) : PriceFormatter.formatValue( TPL_Str - sizeYperGridTPL_Str, false));
							}
							break;
						case Action_More_Low:
							if(pref.getBoolean("BtnMoreDown", true)){
								alertcondition.setMoreLowPriceMoreDown( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setMoreLowConditionMoreDown( host.mainChart.calculator.lowCondition(item));
							} else {
								alertcondition.setMoreLowPrice( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setMoreLowCondition( host.mainChart.calculator.lowCondition(item));
							}
							break;
						default:
							break;					
					}
    	    	} else
    	    		alertcondition.setGainPrice( PriceFormatter.formatPrice( TPL_Str , false) );
                // Reached for both product kinds; non-trend products receive only the plain gain
                // price.
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TPL_Str, 0, intTypePar, 1);
            }
            else {
            	// The stop side mirrors the gain side, using Action_High and Action_More_High and
            	// calculator.highCondition.
            	if(Quadetec.isTrendProduct()) {
            		SharedPreferences pref = Quadetec.appContext().getSharedPreferences("q98_action_plan", 0);
            		switch (item.getAction()) {
						case Action_High:
							if(pref.getBoolean("BtnMoreDown", true)){
								alertcondition.setHighPriceMoreDown( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setHighTargetMoreDown(TPL_Str==0?null:intTypePar==1?PriceFormatter.formatValue( TPL_Str + sizeYperGridTPL_Str, false) : PriceFormatter.formatValue( TPL_Str - sizeYperGridTPL_Str, false));
							} else {
								alertcondition.setHighPrice( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setHighTarget(TPL_Str==0?null:intTypePar==1?PriceFormatter.formatValue( TPL_Str + sizeYperGridTPL_Str, false) : PriceFormatter.formatValue( TPL_Str - sizeYperGridTPL_Str, false));
							}
							break;
						case Action_More_High:
							if(pref.getBoolean("BtnMoreDown", true)){
								alertcondition.setMoreHighPriceMoreDown( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setMoreHighConditionMoreDown( host.mainChart.calculator.highCondition(item));
							} else {
								alertcondition.setMoreHighPrice( TPL_Str==0?null:PriceFormatter.formatPrice( TPL_Str , false) );
								alertcondition.setMoreHighCondition( host.mainChart.calculator.highCondition(item));
							}
							break;
						default:
							break;
					}
            	} else
            		alertcondition.setStopPrice( PriceFormatter.formatPrice( TPL_Str , false) );
                saveGainStopNotify (PortfolioManager.getDefaultItem(), TPL_Str, 0, intTypePar, 2);
            }    		
			break;
		}
		default:
			break;
		
		}
       
        // Runs on every path that got past the watch-list check, including the unsupported types
        // and the no-intersection guards, but is skipped while TabFragment.chartFullScreen is
        // true.
        if(!TabFragment.chartFullScreen)
        	saveLines();
        
        // alertcondition cannot be null here, since that case returned early; only non-trend
        // products store the setting at this point.
        if((!Quadetec.isTrendProduct()) && alertcondition!=null) {
        	saveWatchListCondition(alertcondition);
        }

        // The same object held in WiselyNotifySetting.itemsByCode, so the caller sees the changes
        // made above.
        return alertcondition;
    }
}
