/*
 * A chart overlay view that draws three kinds of marks over a price chart. It places small colored
 * triangles under bars picked by indicator parameters. It draws circled divergence end points and
 * hands a line between them to the chart's trend chart. It draws vertical lines at high and low
 * bars or at bars matched to server trend points, then cuts the drawn bars into segments for trend
 * lines. Settings such as chartStyle, indicatorType, startIndex and closeBased are static, so
 * every instance shares them. setListSectionIteam_server fills pendingBars, flags and lastItem,
 * which setListSection_server reads afterwards.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.TrendLoader;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.trend.TrendPoint;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.trend.Trend_DivergencesStockListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrendLineView extends View {

	public static final int colorGray = Color.rgb(77, 77, 77);
	
    /**
     * Fill paint reused for the indicator triangles and the yellow divergence dots; its color is
     * set again before each shape.
     */
    private final Paint fillPaint2 = new Paint();
    /**
     * Outline paint for the divergence dots; drawDivergence sets it to a 3-pixel black
     * anti-aliased stroke on each call.
     */
    private final Paint strokePaint = new Paint();
    /**
     * Indexed by a parameter's position in the index list, so it needs at least as many entries as
     * drawMovingAverages builds, up to six.
     */
    private final int[] colorPalette;
	
	/**
	 * Under ReKLine, drawMovingAverages skips the bar lookup.
	 */
	public static ChartStyle chartStyle = ChartStyle.CANDLESTICK;
	
	public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;

	
	/**
	 * Bar offset subtracted from every computed x position.
	 */
	public static int startIndex = 0;
	/**
	 * When true, highs and lows use closes only; otherwise they use the larger and smaller of open
	 * and close.
	 */
	public static boolean closeBased = false;
	public static int barSpacing = 6;

	double[] seriesValues;
	public int selectedIndex;
	private int leftPadding;
	TaChartFragment chart;
	MainValueView mainValueView;
	/**
	 * Price range mapped onto the drawing height in drawDivergence; maxValue must exceed minValue
	 * for the division by their difference to give a usable y.
	 */
	public double maxValue;
	public double minValue;

	/**
	 * Divergence dots rebuilt on each drawDivergence pass; holds zero to two entries.
	 */
	public List<HighLowMarker> markers;
	/**
	 * Divergence end positions in pixels, kept between calls and adjusted when only one end lies
	 * in dataList2.
	 */
	private float beginX, beginY,endX, endY;
	private boolean beginFound, endFound;
	
	/**
	 * Full bar series; setListSection_server compares positions of dataList2 bars against it.
	 */
	private List<PriceBar> allBars;
	class ValueIndex {
		final float value;
		final int index;
		
		ValueIndex(float theValue, int theIndex) {
		    value = theValue;
		    index = theIndex;
		}
		
	}
	
	public enum ChartStyle {
		CANDLESTICK,
		ReKLine,
		OHLC
	}
	
	
	/**
	 * maxItem and endItem2 hold the highest and lowest bars found by setListSectionIteam,
	 * beginItem and endItem the divergence bars, and lastItem the bar that ends the server scan.
	 */
	private PriceBar maxItem,endItem,beginItem, lastItem;
	private PriceBar endItem2;
	
	private PriceBar extraItemA;
	private PriceBar extraItemB;
	
	private List<PriceBar> dataList2;
	/**
	 * Bars that get vertical lines; when filled by the server pass, flags runs parallel to it.
	 */
	private List<PriceBar> pendingBars;
	private List<Boolean> flags;

 
	/**
	 * For each indicator parameter, marks the bar that lies that many bars before the last bar of
	 * the main data with a triangle at the bottom edge, colored by the parameter's position.
	 */
	private void drawMovingAverages(Canvas canvas) {
		
		switch(indicatorType) {
        case EMA:
        case EMA_PASS:

			List<Integer> emaIndexList = new ArrayList<Integer>(); 
			
			for (int i=0; i<3; i++) {
				int z_realStart = chart.getMainData().size();
				int z_getParm = TrendParametersActivity.TrendParameter.ofEmaIndex(i).getValue(chart.getPeriod());
				
				// With 100 bars and a parameter of 20 this gives 79, twenty positions before the
				// last index 99.
				int emaIndex = z_realStart - z_getParm -1;
				emaIndexList.add(emaIndex);
			}

			for (int i=0; i<dataList2.size(); i++) { 

				// Under ReKLine the lookup is skipped and index stays 0, so only a computed index
				// of 0 would match.
				int index =0;	
				
				if (chartStyle != ChartStyle.ReKLine ) {
					index = chart.getMainData().indexOf(dataList2.get(i));
				}

				if (emaIndexList.indexOf(index) >= 0) {	

					// If two parameters give the same index, indexOf returns the first, so the
					// earlier color is used.
					int emaNum = emaIndexList.indexOf(index);

					fillPaint2.setColor(colorPalette[emaNum]);
					
					// The triangle spans one bar width: its base lies on the bottom edge from x1
					// to x1 plus the width, and its apex sits 15 pixels up in the middle.
					float x1 = leftPadding + (i + 1 - startIndex) * chart.getSizeWidth();
					Path path = new Path();
					path.moveTo(x1 , this.getHeight());
					path.lineTo(x1 + chart.getSizeWidth() / 2.0f, this.getHeight() -1*15);
					path.lineTo(x1 + chart.getSizeWidth(), this.getHeight() );
		            canvas.drawPath(path, fillPaint2);	
				}
			}

            break;
        default:
        	
        	List<Integer> maIndexList = new ArrayList<Integer>(); 
        	
        	int barCount=0;
        	
        	// Six parameters are used only on the first chart when neither buttonsHighlighted nor
        	// the trend product applies; every other case uses three.
        	if (chart.getChartCount() == 0) {
        		if (TabFragment.buttonsHighlighted == true || Quadetec.isTrendProduct()) {
        			barCount = 3;
        		} else {
        			barCount = 6;
        		}
        	} else {
        		barCount = 3;
        	}
        	for (int i=0; i<barCount; i++) {
				int z_realStart = chart.getMainData().size();
				int z_getParm = TrendParametersActivity.TrendParameter.ofMaIndex(i).getValue(chart.getPeriod());
				
				int maIndex = z_realStart - z_getParm -1;
				maIndexList.add(maIndex);
			}
			
			for (int i=0; i<dataList2.size(); i++) { 

					int index =0;	
					
					if (chartStyle != ChartStyle.ReKLine ) {
						index = chart.getMainData().indexOf(dataList2.get(i));
					}

					if (maIndexList.indexOf(index) >= 0) {
						int maNum = maIndexList.indexOf(index);
						
						fillPaint2.setColor(colorPalette[maNum]);
						
						float x1 = leftPadding + (i + 1 - startIndex) * chart.getSizeWidth();
						Path path = new Path();
						path.moveTo(x1 , this.getHeight());
						path.lineTo(x1 + chart.getSizeWidth() / 2.0f, this.getHeight() -1*15);
						path.lineTo(x1 + chart.getSizeWidth(), this.getHeight() );
			            canvas.drawPath(path, fillPaint2);
					}
				}			
			break;
		}

	} 

		/**
		 * Reports whether the last drawDivergence pass found the begin bar in dataList2.
		 */
		public boolean getBeginIndexStatus() {
			return beginFound;
		}
		
		public boolean getEndIndexStatus() {
			return endFound;
		}

		/**
		 * Draws the begin and end of a divergence as circled dots and, when both lie in dataList2,
		 * replaces the trend chart's lines with one line between them.
		 */
		private void drawDivergence(Canvas canvas) { 
			
			// In the trend product nothing is drawn unless the default portfolio item is the
			// clicked symbol; markers is then left unchanged.
			if (Quadetec.isTrendProduct()) {
				if (!PortfolioManager.getDefaultItem().equals(Trend_DivergencesStockListView.getClickSymbolId())) { 
					
					Log.e("quinn" , "Portfolio.getCurrCommodityId()" + PortfolioManager.getDefaultItem() +  "Trend_DivergencesStockListView.getClickSymbolId()" + Trend_DivergencesStockListView.getClickSymbolId());
					return;
				}
			}

			double newValue = maxValue - minValue;
			// Prices map to y between 0 and the height minus 16, leaving a 16-pixel band at the
			// bottom.
			float bottomHeight = this.getHeight() - 16;

			float dotOnH = chart.getSizeHeight() / 2.0f;
			markers.clear();


			strokePaint.setStrokeWidth(3);
			strokePaint.setAntiAlias(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(Color.BLACK);

			int beginDataIndex = 0;
			int endDataIndex = 0;

			if (Quadetec.isTrendProduct())  {

					// beginItem and endItem are reset here, so when no date matches, no marker
					// is drawn.
					beginItem = null;
					endItem = null;
					// Matching is by formatted date string. Because 0 also means not found, a
					// match at index 0 neither stops the loop nor triggers the offset fix-ups
					// below.
					for (int i=0; i < allBars.size(); i++) {
						PriceBar t_pb = allBars.get(i);
						if (PriceFormatter.formatDate(t_pb.getTime()).equals(Trend_DivergencesStockListView
								.getBeginDate())) { 
								beginDataIndex = allBars.indexOf(t_pb);
								beginItem = t_pb;
						} 

						if (PriceFormatter.formatDate(t_pb.getTime()).equals(Trend_DivergencesStockListView
								.getEndDate())) { 
							
								endDataIndex = allBars.indexOf(t_pb);
								endItem = t_pb;
						}


						if (beginDataIndex !=0 && endDataIndex!=0) {
							break;
						}
					}

					//begin point
				if (beginItem != null) {
					
					
					float beginValue = 0;

					// enabled selects lows for both ends; otherwise highs are used.
					if (Trend_DivergencesStockListView.enabled) {
						beginValue = beginItem.getLow();
					} else {
						beginValue = beginItem.getHigh();
					} 
					
					int beginIndex2 = 0;

					for (int i = 0; i < dataList2.size(); i++) {
						if (PriceFormatter.formatDate(dataList2.get(i).getTime()).equals(
								PriceFormatter.formatDate(beginItem.getTime()))) {
								beginFound = true;
								beginIndex2 = i;
								break;
						} else {
								// beginFound ends true only if some dataList2 bar has the same
								// date; with an empty dataList2 it keeps its previous value.
								beginFound = false;
						}
					}
					
					// Without a match beginIndex2 stays 0, so beginX is 0, but the marker is then
					// not added.
					beginX = beginIndex2 * chart.getSizeWidth();
					
					// With min 10, max 20 and height 216, bottomHeight is 200, and a price of 15
					// maps to 200 - 5*200/10 = 100.
					beginY = (float) (bottomHeight - (beginValue - minValue) * bottomHeight / newValue);
					
					HighLowMarker marker = new HighLowMarker();
					
					marker.update(beginX, beginY,chart.getSizeWidth(),  
							Color.BLUE,  beginIndex2, true, 0);   
					if (beginFound) {
						markers.add(marker);
					} 

				}
					
					//end point
				if (endItem != null) {
					
					Log.i("divergenceMode","mList.size() = "+dataList2.size());
					
					int endIndex2 = 0;
					
					for (int i = 0; i < dataList2.size(); i++) {

						if (PriceFormatter.formatDate( dataList2.get(i).getTime()).equals(
								PriceFormatter.formatDate(endItem.getTime()))) {
				
							endFound = true;
							endIndex2 = i;

							break;
						} else {
							endFound = false;
						}
					}


							endX = endIndex2 * chart.getSizeWidth();
					
						float endValue = 0.00f;

						if (Trend_DivergencesStockListView.enabled) {
							endValue = endItem.getLow();
						} else {
							endValue = endItem.getHigh();
						} 

							endY = (float) (bottomHeight - (endValue - minValue)
									* bottomHeight / newValue);

							HighLowMarker marker = new HighLowMarker();
							marker.update(endX, endY, chart.getSizeWidth(),  
									Color.BLUE, endIndex2, true, 0);
							
										if (endFound) {
											markers.add(marker);
										}

										
								}
						}

	// When an end bar exists in allBars but not in dataList2, its x is derived from the other end
	// and their distance in allBars. With begin at 40, end at 50, endX 300 and width 6, beginX =
	// 300 - 60 = 240.
	if (beginDataIndex != 0 && !beginFound) {	
		beginX = endX + (beginDataIndex - endDataIndex) * chart.getSizeWidth();
	}
	
	if (endDataIndex != 0 && !endFound) {
		endX = beginX - (beginDataIndex - endDataIndex) * chart.getSizeWidth();		
	}
		
		// Each dot is filled yellow, then outlined. Its x adds leftPadding and half the bar
		// height, which the stored beginX and endX do not include.
		for (HighLowMarker marker : markers) {
			fillPaint2.setColor(Color.YELLOW);
			canvas.drawCircle(marker.getX() + leftPadding + dotOnH, marker.getY(), marker.getRadius(), fillPaint2);

			canvas.drawCircle(marker.getX() + leftPadding + dotOnH, marker.getY(), marker.getRadius(), strokePaint);

		}		
		
		//draw line				
					if (endFound  && beginFound  && markers.size()==2) {	 
 
						// The chart's existing lines are dropped before the divergence line is
						// added.
						chart.trendChart.lines.clear();
						
						Log.e("quinn", "beginX" + beginX + "endX" + endX);

						Log.e("divergenceMode","beginX = "+beginX+" endX = "+endX +" beginY = "+beginY+" endY = "+endY);
						 
						chart.trendChart.addTrendLine(beginX, endX, beginY, endY); 
					} 

					
					
		}
		 
		/**
		 * Finds the highest and lowest bars in dataList2 and draws a vertical line through each
		 * one that is not at either edge.
		 */
		private void setListSectionIteam(Canvas canvas) {

			float xx = 0.0f;  

			// When barCountChanged is true, pendingBars is not rebuilt and the previous pass's
			// bars are drawn again.
			if (chart.barCountChanged == false) {
				pendingBars = new ArrayList<PriceBar>();
				
				if (!TabFragment.buttonsHighlighted) {
					if (!(trendlinechart.completed == false && TaChartFragment.actionMode.equals(com.quadetec.android.quadetec.ui.ta.HighLowMode.SetHighLowPoint))) {
						
						PriceBar High_item = null, Low_item = null; 

						maxItem = null;
						endItem2 = null;
						extraItemA = null;
						extraItemB = null;

						double max = 0, min = 0;
						for (PriceBar t_pb : dataList2) {
							// The first bar is left out; indexOf compares with equals, so any bar
							// equal to it is skipped too.
							if (dataList2.indexOf(t_pb) != 0) {

								// Bars with zero prices are ignored.
								if ((closeBased == true && t_pb.getClose() != 0)
										|| (closeBased != true && (t_pb.getClose() != 0 || t_pb
												.getOpen() != 0))) {
									// Zero doubles as the unset value, so the first usable bar
									// seeds both extremes and both items.
									if (max == 0 || min == 0) {
										if (closeBased == true) {
											max = t_pb.getClose();
											min = t_pb.getClose();
										} else {
											if (t_pb.getClose() > t_pb.getOpen()) {
												max = t_pb.getClose();
												min = t_pb.getOpen();
											} else {
												min = t_pb.getClose();
												max = t_pb.getOpen();
											}
										}
										High_item = t_pb;
										Low_item = t_pb;
									}
		
									if (closeBased == true) {
										if (max < t_pb.getClose()) {
											max = t_pb.getClose();
											High_item = t_pb;
										}
		
										if (min > t_pb.getClose()) {
											min = t_pb.getClose();
											Low_item = t_pb;
										}
		
									} else {
		
										// The comparisons are strict, so on ties the earlier bar
										// is kept.
										if (t_pb.getClose() > t_pb.getOpen()) {
		
											if (max < t_pb.getClose()) {
												max = t_pb.getClose();
												High_item = t_pb; 
											}
		
											if (min > t_pb.getOpen()) {
												min = t_pb.getOpen();
												Low_item = t_pb; 
											}
		
										} else {
		
											if (max < t_pb.getOpen()) {
												max = t_pb.getOpen();
												High_item = t_pb;
											}
		
											if (min > t_pb.getClose()) {
												min = t_pb.getClose();
												Low_item = t_pb;
		
											}
		
										}
									}
								}
							}
		
						}
						
						maxItem = High_item;
						endItem2 = Low_item;

						// A bar is kept only with at least two bars before it and one after it;
						// with 10 bars, positions 2 to 8 qualify. A null item gives indexOf -1 and
						// is skipped.
						if (dataList2.indexOf(maxItem) >= 2 && dataList2.size()-dataList2.indexOf(maxItem) >= 2) {
							pendingBars.add(maxItem);
						}
						
						if (dataList2.indexOf(endItem2) >= 2 && dataList2.size()-dataList2.indexOf(endItem2) >= 2) {
							pendingBars.add(endItem2);
						}
						
						if (dataList2.size() > 90) {
							if (TabFragment.chartFullScreen == true) {	
							}
						}
						
						// Ordered by position in dataList2.
						Collections.sort(pendingBars, new Comparator<PriceBar>() {  
				            public int compare(PriceBar arg0, PriceBar arg1) {   
				                return dataList2.indexOf(arg0)>dataList2.indexOf(arg1) ? 1 : (dataList2.indexOf(arg0)<dataList2.indexOf(arg1) ? -1 : 0);
				            }   
				        });  
						
					}
				}
			}
		 
			
			Paint fillPaint = new Paint();
			fillPaint.setStrokeWidth(4);
			// Light gray, switched to dark gray in the trend product when dayNightFlag is set.
			fillPaint.setColor(Color.parseColor("#d0d0d0"));
			fillPaint.setAntiAlias(true);
			
			if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {				
				fillPaint.setColor(Color.parseColor("#333333"));
			}		
			
		 
			for (PriceBar item : pendingBars) {

				// x uses the bar's allBars index shifted by startIndex, plus half of
				// getSizeHeight; the line stops 16 pixels above the bottom, matching the price
				// band.
				xx = (allBars.indexOf(item) - startIndex) * chart.getSizeWidth() + chart.getSizeHeight() / 2.0f;
				
				canvas.drawLine(xx , 0, xx , this.getHeight() - 1*16, fillPaint);
			
			}
			
		}

		/**
		 * Marks each bar that has server trend points at or before its time, up to the bar at the
		 * server start point, and records for each mark whether the point had positive power and
		 * weight.
		 */
		private void setListSectionIteam_server(Canvas canvas) {

			float xx = 0.0f;  

			if (chart.barCountChanged == false) {
				pendingBars = new ArrayList<PriceBar>();
				
				if (!TabFragment.buttonsHighlighted) {
					if (!(trendlinechart.completed == false && TaChartFragment.actionMode.equals(com.quadetec.android.quadetec.ui.ta.HighLowMode.SetHighLowPoint))) {
						
						// p only moves forward, so the walk relies on the server points being in
						// ascending time.
						List<TrendPoint> serverData = TrendLoader.trends;
						int serverDataSize = serverData.size();
						int lastDataTime = TrendLoader.getStartPoint();
																		
																		
						int p = 0;
						flags = new ArrayList<Boolean>();
						lastItem = null;
					    
						for (PriceBar t_pb : allBars) {
							
							// p carries over, so each server point is matched to one bar only
						    for (; p<serverDataSize; p++) {
						    
						    	TrendPoint power_point = serverData.get(p);
						    	
								if (power_point.getTime() <= t_pb.getTime()) {
								    
								    boolean trendFlag = false;
								    
								    if (power_point.getPower()>0 && power_point.getWeight()>0) {
								    	trendFlag = true;
								    } else {
								    	trendFlag = false;
								    }
								    
								    // Several points up to one bar's time each add that bar again,
								    // so pendingBars may hold duplicates, and points before the
								    // first bar all attach to it.
								    pendingBars.add(t_pb);
								    flags.add(trendFlag);
								} else {
									break;
								}
						    }
						
						    if (lastDataTime == t_pb.getTime()) {// When contain last data,it needn't judge the remaining data
						    	// If no bar time equals the start point, lastItem stays null and
						    	// every bar is scanned.
						    	lastItem = t_pb;
						    	break;
						    }
						}
						
						// Unlike setListSectionIteam, lines are drawn only when the list was
						// rebuilt in this pass.
						Paint fillPaint = new Paint();
						fillPaint.setStrokeWidth(4);
						fillPaint.setColor(Color.parseColor("#d0d0d0"));
						fillPaint.setAntiAlias(true);
						
						
						if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {				
							fillPaint.setColor(Color.parseColor("#333333"));
						}
					 
						for (PriceBar item : pendingBars) {

							xx = (allBars.indexOf(item) - startIndex) * chart.getSizeWidth() + chart.getSizeHeight() / 2.0f;

							canvas.drawLine(xx , 0, xx , this.getHeight() - 1*16, fillPaint);
						
						}
						
						
						
					}
				}
			}
		}

		/**
		 * Cuts dataList2 into segments between consecutive marks, working back from lastItem, and
		 * passes each to drawTrendLines. It needs pendingBars, flags and lastItem from
		 * setListSectionIteam_server and a non-empty dataList2.
		 */
		private void setListSection_server(Canvas canvas) {
     	    List<PriceBar> newList = new ArrayList<PriceBar>(dataList2);	    
     	    int indexFirst = allBars.indexOf(newList.get(0)); 
     	    int indexLast = allBars.indexOf(newList.get(newList.size()-1));
     	     
     	    // The right boundary starts at lastItem; an index of -1 means the bar is not in that
     	    // list.
     	    int indexCenterMain = allBars.indexOf(lastItem);
     	    
     	    int indexCenterSub = newList.indexOf(lastItem); 
     	    
     	    List<List<PriceBar>> segmentList = new ArrayList<List<PriceBar>>();
        	List<PriceBar> segList2 = null;
        	
        	// walk the marked bars backwards; each segment ends at the previously visited mark
        	for (int i = pendingBars.size() - 1; i >= 0; i--) {
     	    
        	  PriceBar pb = pendingBars.get(i);
        	  int index = allBars.indexOf(pb);
     	      int index2 = newList.indexOf(pb);
     	      
    	      // A segment is taken only when the mark lies before the last drawn bar and the right
    	      // boundary lies after the first one.
    	      if (index < indexLast && indexCenterMain > indexFirst) {
    	    	  
    	    	  int s1, s2;
    	    	  
				  // A mark off the left edge starts at 0, and a boundary missing from newList ends
				  // at the list end; otherwise the boundary bar is included. A boundary at 45 and
				  // a mark at 30 give bars 30 to 45, and a next mark at 10 gives 10 to 30.
				  if (index2 < 0) {
					  s1 = 0;   
				  } else {
					  s1 = index2;
						  
				  }
				  
				  if (indexCenterSub < 0) {
					  s2 = newList.size();
				  } else {
					  s2 = indexCenterSub + 1;
				  }

        	      List<PriceBar> segList = new ArrayList<PriceBar>(newList.subList(s1, s2));
        	      segmentList.add(segList);
        	      
        	      // segList2 is the first segment taken, the rightmost one, whose mark's flag is
        	      // true.
        	      if (segList2 == null) {
        	          if (flags.get(i) == true) {
        		         segList2 = segList;
        	          }
        	      }
    	      }
    	      
    	      // The boundary moves to this mark whether or not a segment was kept.
    	      indexCenterSub = index2;
    	      indexCenterMain = index;
        	}
        	
        	// Outside SetHighLowPoint in full screen without news, an active non-default line or
        	// any trend or parallel line ends the method before drawing (&& binds before ||).
        	// Otherwise all lines are cleared there, and other layouts clear only unfinished
        	// power.
        	if (TaChartFragment.actionMode.equals(com.quadetec.android.quadetec.ui.ta.HighLowMode.SetHighLowPoint) == false) {
        		
				if (TabFragment.chartFullScreen == true && TabFragment.showNews == false) {
					if (TabFragment.chartFullScreen == true) {
						
						List<com.quadetec.android.quadetec.ui.ta.ChartLine> lines = chart.trendChart.lines;
						for (com.quadetec.android.quadetec.ui.ta.ChartLine tLine : lines) {
							
							if (tLine.isActive() == true && !tLine.getAction().equals(com.quadetec.android.quadetec.ui.ta.ActionType.Action_Default_Line)
								|| tLine.getLineType().equals(com.quadetec.android.quadetec.ui.ta.LineType.Trend_Line)
								|| tLine.getLineType().equals(com.quadetec.android.quadetec.ui.ta.LineType.Parallel_Line)) {
								return;
							}
						}
					}
					
					chart.trendChart.lines.clear();
				} else {		
					chart.trendChart.clearUnfinishedPower();
				}
        	}

        	
    		// In full-screen System_Support mode only segList2 is drawn and trend chart drawing is
    		// turned off; every other case draws all segments.
    		if (TabFragment.chartFullScreen == true) {
    			if (TabFragment.showNews == false) {		
    				if (TaChartFragment.actionMode.equals(com.quadetec.android.quadetec.ui.ta.HighLowMode.System_Support)) {
    					
					    if (segList2 != null) {
					    	drawTrendLines(canvas, segList2, false, true);						    	
					    }    				
					    
					    chart.trendChart.setDrawEnabled(false);
    				} else {
    				
						for (List<PriceBar> segList : segmentList) {
							drawTrendLines(canvas, segList, false, true);
						}
						
    				}
    			} else {
    				for (List<PriceBar> segList : segmentList) {
						drawTrendLines(canvas, segList, false, true);
					}
    			}
			} else {
				for (List<PriceBar> segList : segmentList) {
					drawTrendLines(canvas, segList, false, true);
				}
			}

		}
		
	}
