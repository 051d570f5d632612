/*
 * Draws the benchmark symbol's daily bars as the x axis and plots asset values over them as
 * gradient-filled columns joined by a line, with dashed month grid lines and month labels.
 * drawChart loads and trims the benchmark bars, then rounds the asset value range to the tick step
 * from the parent activity's main chart. It then makes two passes over bars and assets, advancing
 * the asset index only when the dates are equal, and finally sends six axis labels to the parent
 * activity. The second pass also fills pointLabels with one "x:y" string per plotted position.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class StockManageMergeMainChart extends StockManageMainChart{

	public StockManageMergeMainChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public StockManageMergeMainChart(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public StockManageMergeMainChart(Context context) {
		super(context);
	}

	@Override
	protected void drawChart(Canvas canvas) {
		
		PortfolioManager.setMainIndex(StockManageAssestChart.benchmarkSymbol);
		
		// The x axis comes from the benchmark's daily series, and stockItem keeps only the bars
		// that trimToPeriod returns.
		dailyItems = PortfolioManager.cacheBySymbol.get(StockManageAssestChart.benchmarkSymbol).dataStore
						.getBars(QuoteCache.Period.DAILY);
		
		if (dailyItems.size() == 0) return;
		
		stockItem = new ArrayList<>(trimToPeriod(dailyItems));
		
		final List<StockManageAssestChart.AssetPoint> assestItem = new ArrayList<StockManageAssestChart.AssetPoint>(getAssestItem());
		
		// width2 spreads the bars over the view width less one asset step, so the last bar lands
		// at getWidth() - width1. With width 1000 and 11 assets, width1 is 100; with 101 bars,
		// width2 is 900/100 = 9.
		float width1 = (getWidth()) / ((assestItem.size() -1) * 1.0F);
		float width2 = (getWidth() - width1)/ ((stockItem.size() -1) * 1.0F);
		
		double maxPrice = Double.NEGATIVE_INFINITY;
		double minPrice = Double.POSITIVE_INFINITY;
		
		// With no asset points, both bounds stay infinite and the rounding below is skipped.
		for (int i = 0; i < assestItem.size(); i++) {
			if (maxPrice < assestItem.get(i).getValue())
				maxPrice = assestItem.get(i).getValue();
			
			if (minPrice > assestItem.get(i).getValue())
				minPrice = assestItem.get(i).getValue();
		}
		
		if (!Double.isInfinite(maxPrice) && !Double.isInfinite(minPrice)) {
			final int th = parentActivity.mainChart.computeTickStep(maxPrice, minPrice);
	
			// Rounds max up to a multiple of th: with th 100, 1234 becomes 1300 and 1200 stays.
			// For a non-positive max, truncation toward zero also rounds up, so -150 becomes -100.
			if (maxPrice > 0) {
				int roundMax = (((int)maxPrice / th) * th);
				if (roundMax == (int)maxPrice)
					maxPrice = roundMax;
				else
					maxPrice = ((int)(maxPrice / th) + 1) * th;
			} else {
				maxPrice = (int)(maxPrice/th) * th;
			}
			
			// Rounds min down to a multiple of th: 210 becomes 200, -150 becomes -200, and -200
			// stays.
			if (minPrice > 0) {
				minPrice = (int)(minPrice/th) * th;
			} else {
				int roundMin = (int)(minPrice/th) * th;
				if (roundMin == (int)minPrice)
					minPrice = roundMin;
				else
					minPrice = ((int)(minPrice / th) - 1) * th;
			}
			
			// The y mapping divides by maxPrice - topPrice, which is zero for a flat range, so the
			// top is lifted by 50.
			if (maxPrice == minPrice) maxPrice += 50;
		}
		
		
		float textSize = getResources().getDimension(AppResources.DimenRes.tachart_text_size);
		// The plot height leaves room for the small label text at the bottom, and every y value is
		// shifted down by textSize at the top.
		int height = (int) (getHeight() - getResources().getDimension(AppResources.DimenRes.q98_text_size_small) - textSize);
		
		float stockHeight = height + textSize;
		// Columns rise from assestHeight, which sits the topline height above the grid lines'
		// bottom end stockHeight.
		float assestHeight = stockHeight - getResources().getDimension(AppResources.DimenRes.assest_topline_height);
		
		Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mainPaint.setStyle(Paint.Style.FILL);
		mainPaint.setStrokeWidth(2);
		
		// Holds one "x:y" string per asset point, filled by the second pass.
		pointLabels = new String [assestItem.size()];
			
		// Only the first month label drawn gets the year suffix; k alternates column colours.
		boolean isStartYear = true;
		int k = 0;
		// i walks the asset points and only advances when its date matches the bar at j
		for (int i = 0, j = 0; i < assestItem.size() && j < stockItem.size(); j++) {
			
			// Values from maxPrice down to topPrice fill the upper four fifths of the height, and
			// topPrice down to zero fills the last fifth. With max 1000 and min 0, topPrice is 200
			// and 600 lands 2/5 of the height down. When topPrice is not above zero, the last fifth
			// runs from topPrice down to minPrice instead.
			final double topPrice = maxPrice - (maxPrice - minPrice)/5 * 4;
			final double bottomSpan = topPrice > 0 ? topPrice : topPrice - minPrice;
			
			float stockTop;
			if (assestItem.get(i).getValue() > topPrice) {
				stockTop = (float) (height * 4/5f * (maxPrice - assestItem.get(i).getValue())/(maxPrice - topPrice) + textSize);
			} else {
				stockTop = (float) (height /5f * (topPrice - assestItem.get(i).getValue())/bottomSpan + height * 4/5f) + textSize;
			}
			
			// A column spans from a quarter step left to half a step right of j * width2, so with
			// width2 9 and j 10 it runs from 87.75 to 94.5. A negative value draws no column but
			// still advances i.
			if (stockItem.get(j).getDate() == assestItem.get(i).getDate()) {
				Path path1 = new Path();
				
				if(assestItem.get(i).getValue() >= 0){
					float x1 = j * width2 - width2 / 4;
					float x2 = j * width2 + width2 / 2;
					
					path1.moveTo(x1, stockTop);
					path1.lineTo(x2, stockTop);
					path1.lineTo(x2, assestHeight);
					path1.lineTo(x1, assestHeight);
					path1.close();
					
					// Both gradient ends share one y, so the colours run horizontally across the
					// column.
					LinearGradient gradient = new LinearGradient(x1, assestHeight - stockTop, x2, assestHeight - stockTop,
							ColorPalette.colorBand11, null, Shader.TileMode.CLAMP);
					final LinearGradient gradient2 = new LinearGradient(x1, assestHeight - stockTop, x2, assestHeight - stockTop,
							ColorPalette.colorBand10, null, Shader.TileMode.CLAMP);
						
					// k flips on each drawn column, so the first column uses colorBand11 and later
					// columns alternate with colorBand10.
					k ^= 1;
					
					if(k == 0){
						gradient = gradient2; 
					}
					
					mainPaint.setShader(gradient);
					canvas.drawPath(path1, mainPaint);
				}
				i++;
			}
			
			// draw a grid line and month label where the month changes from the previous bar
			if (j != 0) {
				// Bits 5 to 8 of the date give the month. The test holds when the month is one
				// past the previous bar's month, and the mod 12 makes 12 to 1 count, since (1 - 1)
				// % 12 equals 12 % 12. Period ordinal 3 keeps only months 1, 4, 7 and 10, and
				// ordinal 4 keeps only 1 and 7.
				if (((stockItem.get(j).getDate() >> 5 & 0xf) - 1) % 12
						== (((stockItem.get(j - 1).getDate()) >> 5 & 0xf) % 12)
					&& (parentActivity.getPeriod().ordinal() != 3 
					|| ((stockItem.get(j).getDate() >> 5 & 0xf) - 1) % 3 == 0)) {
					if (parentActivity.getPeriod().ordinal() != 4 || ((stockItem.get(j).getDate() >> 5 & 0xf) - 1) % 6 == 0){
					final float x = j * width2;
					
					ChartView.drawDashedLine(x, textSize, x, stockHeight, 2, canvas, gridPaint);
					
					if (isStartYear ) {
						isStartYear = false;
						
						// The text is centred on x by the width of the month alone, so the year
						// suffix extends to the right. The baseline sits one third of the text
						// size above the view's bottom.
						canvas.drawText(String.valueOf((stockItem.get(j).getDate() >> 5 & 0xf)) 
								+"/'" + PriceFormatter.formatDate(stockItem.get(j).getDate(), PriceFormatter.DateFormat.YY), 
								x - textPaint.measureText(String.valueOf((stockItem.get(j).getDate() >> 5 & 0xf))) / 2, 
								getHeight() - getResources().getDimension(AppResources.DimenRes.tachart_text_size) / 3, 
								textPaint);
		
					} else {
						canvas.drawText(String.valueOf((stockItem.get(j).getDate() >> 5 & 0xf)), 
								x - textPaint.measureText(String.valueOf((stockItem.get(j).getDate() >> 5 & 0xf))) / 2, 
								getHeight() - getResources().getDimension(AppResources.DimenRes.tachart_text_size) / 3, 
								textPaint);
		
					}	
				}				
			}}
		}
			
		// Each step joins asset i to asset i + 1, and the bound j < assestItem.size() - 1 keeps
		// pointLabels[j + 1] inside the array.
		for (int i = 0, j = 0; i < assestItem.size() - 1 && j < stockItem.size() - 1 && j < assestItem.size() - 1; j++) {
			
			final double topPrice = maxPrice - (maxPrice - minPrice)/5 * 4;
			final double bottomSpan = topPrice > 0 ? topPrice : topPrice - minPrice;
			final double startYPos, stopYPos;
			
			if (assestItem.get(i).getValue() > topPrice) {
				startYPos = height * 4/5f * (maxPrice - assestItem.get(i).getValue())/(maxPrice - topPrice) + textSize;
			} else {
				startYPos = height /5f * (topPrice - assestItem.get(i).getValue())/bottomSpan + height * 4/5f + textSize;
			}
			
			if (assestItem.get(i + 1).getValue() > topPrice) {
				stopYPos = height * 4/5f * (maxPrice - assestItem.get(i + 1).getValue())/(maxPrice - topPrice) + textSize;
			} else {
				stopYPos = height /5f * (topPrice - assestItem.get(i + 1).getValue())/bottomSpan + height * 4/5f + textSize;
			}
			
			linePaint.setStrokeWidth(4);
			
			// The segment runs from bar j to bar j + 1 even when the next asset's date matches a
			// later bar.
			if (stockItem.get(j).getDate() == assestItem.get(i).getDate()) {
				if (assestItem.get(i).getValue() >= 0) {
		
					canvas.drawLine(j * width2, (float) startYPos, (j + 1) * width2, (float) stopYPos, linePaint);
				}
				i++;
			}
			
			// These are written for every bar, matched or not, using the y of the current asset i.
			pointLabels[j] = (j * width2 + ":" + startYPos);
			pointLabels[j + 1] = ((j + 1) * width2 + ":" + stopYPos);
		}
		
		// The labels run top to bottom: max, then max less 1/5 to 4/5 of the span, then a literal
		// "0". A value of exactly zero shows "0", values under 1E9 are grouped integers, and
		// larger ones go through formatInUnits. With max 1300 and min 200 they read 1300, 1080,
		// 860, 640, 420, 0.
		if (maxPrice != Double.NEGATIVE_INFINITY && maxPrice >= minPrice) {
			parentActivity.showMainValues(
					(maxPrice == 0) ? ("0") : ((maxPrice < 1E9) ? (NumberFormats.formatGroupedInteger(maxPrice)) : (PriceFormatter.formatInUnits(maxPrice, 6))), 
					((maxPrice - (maxPrice - minPrice)/ 5 * 1) == 0) ? ("0") : ((maxPrice - (maxPrice - minPrice)/5 * 1) < 1E9) ? (NumberFormats.formatGroupedInteger(maxPrice - (maxPrice - minPrice)/5 * 1)) : (PriceFormatter.formatInUnits(maxPrice - (maxPrice - minPrice)/5 * 1, 6)),
					((maxPrice - (maxPrice - minPrice)/ 5 * 2) == 0) ? ("0") : ((maxPrice - (maxPrice - minPrice)/ 5 * 2) < 1E9) ? (NumberFormats.formatGroupedInteger(maxPrice - (maxPrice - minPrice)/ 5 * 2)) : (PriceFormatter.formatInUnits(maxPrice - (maxPrice - minPrice)/ 5 * 2, 6)),
					((maxPrice - (maxPrice - minPrice)/ 5 * 3) == 0) ? ("0") : ((maxPrice - (maxPrice - minPrice)/ 5 * 3) < 1E9) ? (NumberFormats.formatGroupedInteger(maxPrice - (maxPrice - minPrice)/ 5 * 3)) : (PriceFormatter.formatInUnits(maxPrice - (maxPrice - minPrice)/ 5 * 3, 6)),
					((maxPrice - (maxPrice - minPrice)/ 5 * 4) == 0) ? ("0") : ((maxPrice - (maxPrice - minPrice)/ 5 * 4) < 1E9) ? (NumberFormats.formatGroupedInteger(maxPrice - (maxPrice - minPrice)/ 5 * 4)) : PriceFormatter.formatInUnits(maxPrice - (maxPrice - minPrice)/ 5 * 4, 6),
					"0");
		} else {
			// Blank labels are sent when there were no asset values or the bounds came out
			// inverted.
			parentActivity.showMainValues("", "", "", "", "", "");
		}	
	}

}
