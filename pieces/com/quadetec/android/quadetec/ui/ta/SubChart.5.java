/*
 * A chart view whose pluggable indicators each turn the bars list into series held in the shared
 * mValues, mValues2 and mValues3 arrays, set the vertical range in maxValue and minValue, write
 * captions and values into the three label pairs, and draw. calculate fills the arrays that
 * computeRange, draw and showValuesAt then read, so it has to run first for the active indicator.
 * Because the arrays belong to the view and not to an indicator, calculating another indicator
 * overwrites the series of the previous one. TurnPointIndicator flags RSI turns and projects price
 * levels from them, GainIndicator replays stored trades into a running percentage gain, and
 * LabelIndicator shows a single series under a caption.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_performance_managementV2;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_portfolio_managementV2;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.List;

public class SubChart extends View {
	protected static final int orangeColor = Color.rgb(0xff, 0x80, 0x10);
	protected static final int yellowColor = Color.rgb(0xe0, 0xe0, 0x96);
	private TaChartFragment owner;
	private TextView title1Label;
	private TextView label2;
	private TextView label3;
	private TextView valueView1;
	private TextView valueView2;
	private TextView valueView3;
	private ImageView currentImage;
	/**
	 * Upper bound for indicator loops over bars; the Gain and Label range scans clamp their end
	 * index to dataCount - 1.
	 */
	private int dataCount;
	/**
	 * Vertical range written by each indicator's computeRange and read when the chart is drawn.
	 */
	private double maxValue;
	private double midValue;
	private double minValue;
	
	LinearGradient gradient;
	private final ChartIndicator primaryIndicator = new PrimaryIndicator();
	private final ChartIndicator derivedIndicator = new DerivedIndicator();
	private final ChartIndicator commonIndicator = new CommonIndicator();
	private final ChartIndicator commonIndicator2 = new CommonIndicator();
	private final ChartIndicator secondaryIndicator = new SecondaryIndicator();
	private final Paint paint = new Paint();
	private List<PriceBar> bars = null;
	/**
	 * mValues holds the main series; TurnPointIndicator also stores its lower-turn flags in
	 * mValues2 and its upper-turn flags in mValues3.
	 */
	private double[] mValues = new double[0];
	private double[] mValues2 = new double[0];
	private double[] mValues3 = new double[0];

	/**
	 * Contract for one indicator. calculate fills the shared arrays, computeRange turns a visible
	 * index window into maxValue and minValue, updateLabels sets captions, and showValuesAt shows
	 * the values for one bar.
	 */
	interface ChartIndicator {
		public void computeRange(int start, int end);
		public int getLineCount(); 
		public void updateLabels();
		public void calculate();
		public void draw(Canvas c);
		public void showValuesAt(int i);
	};
	
	/**
	 * Flags 9-period RSI crossings of 21 and 79, and on a flagged bar shows two projected levels
	 * plus a reference price built from the latest opposite-side turn bars.
	 */
	private class TurnPointIndicator implements ChartIndicator  {

		@Override
		public int getLineCount() {
			return 3;
		}

		@Override
		public void computeRange(int start, int end) {
			// RSI is bounded, so the range is fixed at 0 to 100 whatever the visible window.
			maxValue= 100.0;
			minValue = 0.0;
			
		}

		@Override
		public void updateLabels() {
        	title1Label.setText("注意轉折1:");
        	label2.setText("注意轉折2:");
        	label3.setText("注意價:");
		}

		@Override
		public void calculate() {			
						
					double[] turn1 = new double[0];
					double[] turn2 = new double[0];
				    int dateSize = bars.size();
				   
					float RSI13[];
					 int RSIday;
					 RSIday=9;
					RSI13=new float[dateSize];
					 // The loop below writes turn1[i] and turn2[i] for every bar, so fillMinValues
					 // must return arrays at least bars.size() long.
					 turn1 = fillMinValues(turn1);
					 turn2 = fillMinValues(turn2);
					 
					 
					 // RSI13 entries before index RSIday stay 0, so turn1 cannot be set before
					 // index 10, while turn2 can be set from index 9 because the 0 at index 8
					 // counts as below 79.
					 computeRsi(RSI13, RSIday, bars);
					 
					 mValues = fillMinValues(mValues);
					 // Integer.MAX_VALUE means no turn has been found yet; the values persist
					 // across bars, so a later scan that finds nothing keeps the previous
					 // distance.
					 int Diff1 = Integer.MAX_VALUE;
					 int Diff2 = Integer.MAX_VALUE;
					 int mDiff1 = Integer.MAX_VALUE;
					 int mDiff2 = Integer.MAX_VALUE;
					 for(int i = 0; i < dateSize ; i ++){
						 // The first and last bars are never flagged as turns.
						 if( i == 0 || i == dateSize-1){
							 turn1[i] = 0.0;
							 turn2[i] = 0.0;
						 }else{
							 // RSI falling below 21 or rising above 79 marks a turn
							 if( RSI13[i] < 21.00f  && RSI13[i-1] > 21.00f){
								 turn1[i] = 1.0;
							 }else{
								 turn1[i] = 0.0;
							 }
							 if( RSI13[i] > 79.00f && RSI13[i-1] < 79.00f ){
								 turn2[i] = 1.0;
							 }else{
								 turn2[i] = 0.0;
							 } 
							 // Scans turn1 from its second-to-last entry down to index 1 and stops
							 // at the first flagged entry; Diff1 is i minus that index. The Diff2
							 // scan starts one slot earlier and subtracts one more.
							 for(int a = turn1.length-2; a > 0 ; a--){ 
								 if(turn1[a] == 1.0 ){
									 Diff1 = i -a;
									break;
								 }
							 }
							 for(int a = turn1.length-3; a > 0 ; a--){ 
								 if(turn1[a] == 1.0 ){
									 Diff2 = i -a-1;
									break;
								 }
							 }
							//upper
							 for(int b = turn2.length-2; b > 0 ; b--){ 
								 if(turn2[b] == 1.0 ){
									 mDiff1 = i -b;
									break;
								 }
							 }
							 for(int b = turn2.length-3; b > 0 ; b--){ 
								 if(turn2[b] == 1.0 ){
									 mDiff2 = i -b-1;
									 break;
								 }
							 }
							
							 
						 }
						 // isRBb is false only when this bar is not a lower turn and either Diff1
						 // > mDiff2 or mDiff1 == 0. isGBb is false only when this bar is not an
						 // upper turn and mDiff1 >= Diff2.
						 boolean isRBb = turn1[i] == 0.0 && (Diff1 > mDiff2 || mDiff1 == 0)? false:true;
						 boolean isGBb = turn2[i] == 0.0 && (mDiff1 >= Diff2)? false:true;
			
						
							 // The lower-side test takes precedence, so +1.0 wins when both tests
							 // pass.
							 if( isRBb ){
								 mValues[i] = 1.0;
							 } else if( isGBb ){
								 mValues[i] = -1.0;
							 }else{
								 mValues[i] = 0.0;
							 }
						 
					 }
					 // The flag arrays are kept for showValuesAt, which looks back through them
					 // for the latest turn bars.
					 mValues2 = turn1;
					 mValues3 = turn2;
					
			
			
		}




		@Override
		public void draw(Canvas canvas) {			
				 drawTriple(canvas, mValues, mValues2,mValues3,(getHeight()-1));
		}
		/**
		 * Smoothed RSI: gains and losses over the first `day` differences are averaged at i ==
		 * day. After that each average becomes (old*(day-1) + new)/day, and RSI =
		 * 100*gain/(gain+loss). For example, an average gain of 0.3 and an average loss of 0.1
		 * give 75.
		 */
		private void computeRsi(float[] rsi, int day, List<PriceBar> bars) {
			 float mRSI = 0;
			 float pRSI = 0;
			 float yRSI = 0;
			 
			 for (int i = 1; i < bars.size(); i++) {
			 	float diff = bars.get(i).getClose() - bars.get(i-1).getClose();
			 	if (i <= day) {
			 		if (diff >= 0) { 
			 			mRSI += diff;
			 		} else {
			 			pRSI -= diff;
			 		}
			 		if (i == day) {
			 			mRSI = mRSI/day;
			 			pRSI = pRSI/day;
			 		}
			 	} else {
			 		mRSI = (mRSI*(day - 1) + (diff > 0 ? diff : 0))/day;
			 		pRSI = (pRSI*(day - 1) + (diff < 0 ? -diff : 0))/day;
			 	}
			 	if (i >= day) {
			 		yRSI = mRSI + pRSI;
			 		// When both averages are zero, as on a flat series, 50 is used instead of
			 		// dividing by zero.
			 		rsi[i] = yRSI != 0 ? 100 *  mRSI/(yRSI) : 50;
			 	}
			 }
		}

		@Override
		public void showValuesAt(int i) {
			int Diff1 = 0;
			int mDiff1 = 0;
			Log.e("devlog", "index"+i);
			// Values are shown only from bar 30 on; otherwise the method returns and the labels
			// keep whatever they last showed.
			if( i -30 >= 0 && bars.size() != 0){
				//lower
				
				for(int a = i-1; a > 0 ; a--){
					
					if(mValues2[a] == 1.0 ) {
						 
						// Distance back to the latest lower turn before i. If none exists, Diff1
						// stays 0 and q2 becomes bar i itself; the same holds for mDiff1 and q3.
						Diff1 = i -a;
						Log.e("devlog", "AA2"+Diff1);
						break;
					 }
				}
				
				for(int b = i-1; b > 0 ; b--){
					 if(mValues3[b] == 1.0 ){
						 
						 mDiff1 = i -b;
						 Log.e("devlog", "BB2"+mDiff1);
						break;
					 }
				}
				
				PriceBar q2 = bars.get(i-Diff1);
				PriceBar q3 = bars.get(i-mDiff1);
				
				// pos2 weights the turn bar's open twice against its low, and pos3 weights the
				// open twice against its high.
				float pos2 = (q2.getOpen()*2.0f+q2.getLow())/3.0f; 
				float pos3 = (q3.getOpen()*2.0f+q3.getHigh())/3.0f;  
				
				// range is the absolute gap between pos3 and pos2, whichever is larger.
				double range = (pos3>pos2 ? pos3:pos2) - (pos2<=pos3 ? pos2 : pos3);
				double uy = 0.618 * range;
				double uy1 = range * 0.809;
				Log.e("devlog", "mValues2[index]"+mValues2[i]+"mValues3[index]"+mValues3[i]);
				 
				// Example: pos2 = 100 and range = 20 give uy = 12.36 and uy1 = 16.18, so the
				// labels read 121.63, 134.79 and 100.00. An upper turn subtracts the same offsets
				// from pos3.
				if( mValues2[i] == 1.0 ){
					 
					 double gap2=  pos2+(uy1*2.15);
					 Log.e("devlog", "注意轉折2:"+pos2+(uy1*2.15));
					 double gap1 =   pos2+(uy*1.75);
					 Log.e("devlog", "注意轉折1:"+pos2+(uy*1.75));
					 Log.e("devlog", "轉折價:"+pos2);
					 Log.e("devlog", "drawIconRED");
					 valueView1.setText( String.format("%.2f",gap1 ));
					 valueView2.setText( String.format("%.2f",gap2 ));
					 valueView3.setText( String.format("%.2f",pos2 ));
					 currentImage.setVisibility(View.VISIBLE);
					
				 }else if(mValues3[i] == 1.0 ){
					 
					 double gap2 = pos3-(uy1*2.15);
					 Log.e("devlog", "注意轉折2:"+gap2);
					 double gap1 = pos3-(uy*1.75);
					 Log.e("devlog", "注意轉折1:"+gap1);
					 Log.e("devlog", "轉折價:"+pos3);
					 Log.e("devlog", "drawIconGREEN");
					 valueView1.setText( String.format("%.2f",gap1 ));
					 valueView2.setText( String.format("%.2f",gap2 ));
					 valueView3.setText( String.format("%.2f",pos3 ));
					 currentImage.setVisibility(View.VISIBLE);
				 }
				 else {
					
					 // Bars that are not turns clear all three values and hide the marker image.
					 valueView1.setText( "" );
					 valueView2.setText( "" );
					 valueView3.setText( "" );
					 currentImage.setVisibility(View.GONE);
				 }
				
				
			}
			 else{
				 Log.e("devlog", "return");
				 return;
			 }
			
		}

	}

	/**
	 * Replays the stored trades for the charted symbol bar by bar and plots the cumulative
	 * percentage gain.
	 */
	public class GainIndicator implements ChartIndicator {
		
		private List<Transaction> allTrades;
		private List<Transaction> matchedTrades;

		GainIndicator() {}

		@Override
		public int getLineCount() {
			return 1;
		}

		@Override
		public void computeRange(int start, int end) {
			// The window is clamped to the data. NaN entries fail both comparisons and are
			// skipped, so an all-NaN window leaves maxValue at -infinity and minValue at
			// +infinity.
			if (start < 0 ) start = 0;
			if (end >= dataCount) end = dataCount -1;
			maxValue = Double.NEGATIVE_INFINITY;
            minValue = Double.POSITIVE_INFINITY;
            for (int i = start; i <= end ; ++i) {
	            if (maxValue < mValues[i]) maxValue = mValues[i];
	            if (minValue > mValues[i]) minValue = mValues[i];
            }
            if(maxValue == Double.MIN_VALUE) maxValue = 0;
            if(minValue == Double.MIN_VALUE) minValue = 0;
			// An all-zero window gets a symmetric range of -200 to 200.
			if(maxValue == 0 && minValue == 0) {
				maxValue = 200;
				minValue = -200;
			}
            // A flat non-zero series is given a range from zero to twice its value. For example,
            // all 5s become 0 to 10, and all -3s become -6 to 0.
            if (maxValue == minValue ) {
				if ( maxValue > 0) {
					maxValue = maxValue * 2;
					minValue = 0;
				} else  if ( maxValue < 0) {
					maxValue =0;
					minValue = minValue * 2;
				}
            }
		}

		@Override
		public void draw(Canvas canvas) {
			drawLineSeries(canvas, 0xFFFF00FF, mValues);
		}

		public void updateLabels() {
			
			title1Label.setText(getResources().getString(AppResources.StringRes.g_chart_gain)+":");
            if (Quadetec.isTrendProduct()) {
                title1Label.setTextColor(0xFFFF00FF);
                
            }
        }
		
		public void showValuesAt(int i) {
			double curr1 = mValues[i];

			PriceFormat.trendOf(mValues, i);
			
			ColorPalette.setTextColorByChange(curr1, (TextView)valueView1);
			// NaN, infinite and Double.MIN_VALUE entries show as blank; other values show with two
			// decimals and a percent sign.
			if(Double.isNaN(mValues[i]) || Double.isInfinite(mValues[i]))
			{
				valueView1.setText("");
			}
			else
			    valueView1.setText(mValues[i] == Double.MIN_VALUE ? "" : String.format("%.2f",mValues[i])+"%");
			
			
		}

		public void calculate() {
			
			mValues = fillMinValues(mValues);
			int brokerIndex;

			// The broker mode is read from one of two management screens depending on
			// TabFragment.isCompact, and defaults to 0 when that mode is null. Mode 0 measures
			// gain against cost; any other mode measures it against sale proceeds.
			if (TabFragment.isCompact) {
				brokerIndex = StockManage_performance_managementV2.mode != null ? StockManage_performance_managementV2.mode.getValue() : 0;
			}
			else {
				brokerIndex = StockManage_portfolio_managementV2.mode != null ? StockManage_portfolio_managementV2.mode.getValue() : 0;
			}
			TradeRepository mTradeRepository = new TradeRepository(
					Quadetec.appContext(),
					"stockmanage_details", brokerIndex);
			
			// Trades come ordered by date, then timestamp, which the forward-only walk below
			// depends on. The repository is closed right after the query.
			allTrades = mTradeRepository.queryTradesOrdered("date ,timestamp asc");
			mTradeRepository.close();
			matchedTrades = new ArrayList<Transaction>();
			// Keeps non-cash trades dated strictly after the first bar whose symbol matches the
			// owner's commodity.
			for (int s = 0; s < allTrades.size(); s++) {
				 if (allTrades.get(s).getType() != Transaction.TransactionType.Cash) {
					 if((bars.size() > 0 ) && ( allTrades.get(s).getDate() > bars.get(0).getDate()) ) {
						 if(allTrades.get(s).getSymbol().equals(owner.getCommodity().getSymbol())) {
							matchedTrades.add(allTrades.get(s)); 
						 }
					 }
				 }
			}
			
			//process trades
			double costAmount=0.0 ;
			double sellAmount=0.0 ;
			int inventory=0 ;

			int j = 0;
			// costAmount, sellAmount and inventory accumulate over all bars, so each value
			// reflects every trade up to that bar.
			for (int i =0; i < dataCount ; ++i ) {
				boolean tradeMayExist = false;
				if (matchedTrades.size() > j) {
					int currentBarDate = bars.get(i).getDate();
					short nextBarDate = (i +1) < dataCount ? bars.get(i + 1).getDate() : 0;
					// the next bar resumes from the last trade matched on this bar
					int lastMatched = j;
					for ( ; j < matchedTrades.size(); ++j) {
						int tradeDate = matchedTrades.get(j).getDate();
						// A trade dated on or after this bar and before the next bar is assigned
						// to this bar; the last bar, where nextBarDate is 0, takes every later
						// trade.
						if (tradeDate >= currentBarDate && (tradeDate < nextBarDate || nextBarDate == 0)) {
							tradeDate = currentBarDate;
						}
						if (currentBarDate == tradeDate) {
							if (matchedTrades.get(j).getType().equals(Transaction.TransactionType.Buy) 
									||  matchedTrades.get(j).getType().equals(Transaction.TransactionType.Cover)) {
								costAmount += matchedTrades.get(j).getPrice()*matchedTrades.get(j).getVolume();
								inventory+=matchedTrades.get(j).getVolume();
							} else if(matchedTrades.get(j).getType().equals(Transaction.TransactionType.Cover)) {
								costAmount += matchedTrades.get(j).getPrice()*matchedTrades.get(j).getVolume();
								inventory -= matchedTrades.get(j).getVolume();
							}
							// Sells and shorts add to proceeds and reduce inventory.
							if(matchedTrades.get(j).getType().equals(Transaction.TransactionType.Sell)) {
								sellAmount += matchedTrades.get(j).getPrice()*matchedTrades.get(j).getVolume();
								inventory-=matchedTrades.get(j).getVolume();
							} else if(matchedTrades.get(j).getType().equals(Transaction.TransactionType.Short)) {
								sellAmount += matchedTrades.get(j).getPrice()*matchedTrades.get(j).getVolume();
								inventory -= matchedTrades.get(j).getVolume();
							}
				
							double remainingNotional;
							// The open position's value is rounded toward zero to cents. For
							// example, inventory -2 at a close near 10.257 gives about -2051.4
							// cents, which rounds to -20.51.
							if(bars.get(i).getClose()*inventory > 0) {
                                remainingNotional = Math.floor(inventory * bars.get(i).getClose() * 100.0f + 0.01)/100.0;
							}
							else{
                                remainingNotional = Math.ceil(inventory * bars.get(i).getClose() * 100.0f - 0.01)/100.0;
							}
							// Example for mode 0: a buy of 100 at 10 gives cost 1000, and a close
							// of 11 makes remaining 1100, so the gain is ((1100 + 0)/1000 - 1)*100
							// = 10%.
							if (brokerIndex == 0) {
	                            if (costAmount == 0.0) {
	                                mValues[i] = Double.NaN;
	                            } else {
	                                mValues[i] = ((remainingNotional + sellAmount) / costAmount - 1.0) * 100.0;
	                            }
							} else {
								if (sellAmount == 0.0) {
	                                mValues[i] = Double.NaN;
	                            } else {
	                                mValues[i] = (1.0 - (-remainingNotional + costAmount) / sellAmount) * 100.0;
	                            }
							}
							tradeMayExist = true;
							lastMatched = j;
						} else {
							// After a bar's first matching trade, the first trade that does not
							// match ends the scan for that bar.
							if (tradeMayExist) {
								break;
							}
						}
					}
					// If nothing matched, j returns to where it started, so trades dated after
					// this bar stay available for later bars.
					j = lastMatched;
				}
				// Bars without trades mark a long position to market at the unrounded close. With
				// no position, the value is carried forward from the previous bar, and a short
				// position leaves the entry unchanged.
				if(tradeMayExist == false && inventory > 0) {
					double holdingValue = inventory * bars.get(i).getClose();
					if (brokerIndex ==0) {
	                    if (costAmount == 0.0) {
	                        mValues[i] = Double.NaN;
	                    } else {
	                        mValues[i] = ((holdingValue + sellAmount) / costAmount - 1.0) * 100.0;
	                    }
					} else {
						if (sellAmount == 0.0) {
	                        mValues[i] = Double.NaN;
	                    } else {
	                        mValues[i] = (1.0 - (-holdingValue + costAmount) / sellAmount) * 100.0;
	                    }
					}
				} else if (tradeMayExist == false && inventory == 0 && i > 0 ) {
					mValues[i] = mValues[i - 1];
				}
			}
			
			
		}
		
	}
	
	
	
	/**
	 * Shows one series under the caption held in label.
	 */
	public class LabelIndicator implements ChartIndicator {
		String label = null;
		LabelIndicator () {
			label = null;
		}
		 @Override
			public int getLineCount() {
				return 1;
			}
		public void calculate() {
			mValues = fillMinValues(mValues);
			for (int i = 0; i < dataCount ; ++i) {
				bars.get(i).getClose();
				bars.get(i).getDate();
			}
		}

		@Override
		public void computeRange(int start, int end) {
			if (start < 0 ) start = 0;
			if (end >= dataCount) end = dataCount -1;
			maxValue = Double.NEGATIVE_INFINITY;
            minValue = Double.POSITIVE_INFINITY;
            for (int i = start; i <= end ; ++i) {
	            if (maxValue < mValues[i]) maxValue = mValues[i];
	            if (minValue > mValues[i]) minValue = mValues[i];
            }
            // Unlike GainIndicator, an all-zero window stays at 0 to 0 here.
            if (maxValue == Double.MIN_VALUE) maxValue = 0;
            if (minValue == Double.MIN_VALUE) minValue = 0;
            if (maxValue == minValue) {
				if ( maxValue > 0) {
					maxValue = maxValue * 2;
					minValue = 0;
				} else  if ( maxValue < 0) {
					maxValue =0;
					minValue = minValue * 2;
				}
            }
		}

		@Override
		public void draw(Canvas canvas) {
			drawLineSeries(canvas, 0xFFFF00FF, mValues);

		}

		@Override
		public void updateLabels() {
			title1Label.setText(label +":");
		}

		@Override
		public void showValuesAt(int i) {
			float change = (float) PriceFormat.trendOf(mValues, i);
			    		 
		    ColorPalette.setTextColorByChange(change, (TextView)valueView1);
		    // Zero and Double.MIN_VALUE show as blank; other values are formatted by
		    // PriceFormatter with the arrow PriceFormat.arrowOf returns for the change.
		    valueView1.setText( mValues[i] != 0 && mValues[i] != Double.MIN_VALUE ? PriceFormatter.format(mValues[i], false)+PriceFormat.arrowOf(change) : "");	
			
			
			
		}
		
	}



}
