/*
 * Draws a tap-driven readout over a trade-distribution chart: a horizontal line snapped to the
 * nearest volume bar, and a small window showing that bar's price and volume. setTradeDistribute
 * must run before any touch or draw. It binds the chart, reads the default portfolio entry's
 * quote, exchange and market type, and lays out four window rectangles from the chart frame.
 * onTouchEvent records the finger's y and invalidates. onDraw then calls updateSelection, which
 * snaps to a bar from one of three data sets chosen by Trade_distribute's static show flags, and
 * draws the window in the top or centre slot. Touches near the price-axis labels raise toasts, and
 * a touch inside the shown window hides it.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.List;

/**
 * The show flags, priceAxisX and the label y positions are static fields on Trade_distribute, so
 * this view always follows whatever mode those statics hold at the moment it draws or handles a
 * touch.
 */
public class TD_touchView  extends View {
	/**
	 * Quote of the default portfolio entry; drawDetailRow compares each row's price with its last
	 * price to pick the text colour.
	 */
	private RealtimeQuoteCache quote;
	/**
	 * True when the entry's exchange code is exactly "HK"; it switches price text to
	 * formatHkPrice.
	 */
	private boolean isHongKong = false;
	/**
	 * Set when the commodity's market is Index or MarketIndex, and passed to both price
	 * formatters.
	 */
	private boolean isIndex = false;
	/**
	 * Index into priceKeys of the snapped bucket in combined mode (today or intraday together with
	 * history); -1 when the bucket map is empty.
	 */
	int selectedMapIndex;
	/**
	 * Keys of tradeDistribute.buckets in keySet order, refreshed by updateSelection on every draw;
	 * drawDetailRow reads it with selectedMapIndex from the same pass.
	 */
	Object[] priceKeys;
	
	/**
	 * Index into historyPoints when only history is shown.
	 */
	int selectedIndex;
	/**
	 * Index into trendPoints when only today or intraday data is shown; -1 when that list is
	 * empty.
	 */
	int selectedSingleIndex;
	/**
	 * Chart bound by setTradeDistribute; it supplies frameRect, buckets, trendPoints,
	 * historyPoints and refresh().
	 */
	Trade_distribute tradeDistribute;
	Paint linePaint;
	Paint lineAltPaint;
	Paint borderPaint;
	Paint bandPaint;
	Paint bodyPaint;
	Paint valuePaint;
	Paint labelPaint;
	Paint textPaint;
	Paint showPaint;
	Paint titlePaint;

	private boolean isUpperHalf = true; // used to determine which side to draw overlay.
	private float touchY;	// last finger position inside the chart.
	private float snapY;	// snapped to nearest intersection with a volume bar near the vertical position of the finger.
	private float snapX;	// horizontal end of the selected volume bar.
	private boolean visible = false; // determines if the touch overlay is shown or hidden.
	private boolean labelSelected = false;

	/**
	 * Window geometry in pixels. titleHeight is the band height and topSpace the gap from the
	 * anchor (frame top or frame centre) to the window top. windowHeight and twoWindowHeight are
	 * the window bottoms measured from that same anchor, so a one-row window is windowHeight minus
	 * topSpace tall. offset is how far left of the frame centre the window starts.
	 */
	float titleHeight=33.3f;
	float topSpace=33.3f;
	float windowWidth= 250f;
	float windowHeight=115f;
	float twoWindowHeight=120f;
	float offset;
	/**
	 * Picks window sizes, then builds the paints. Both must be ready before setTradeDistribute
	 * turns the sizes into rectangles.
	 */
	public TD_touchView (Context context, AttributeSet set) {
		super(context, set);	
		
		// The first matching branch wins. The 360dp case with a 1184-pixel screen height must stay
		// ahead of the broader 360dp, width ≤ 720 branch, or it would never be reached.
		if(FragmentTabActivity.smallestScreenWidthDp==360&&RealtimeChartFragment.screenWidth<=720&&RealtimeChartFragment.screenHeight==1184){
			titleHeight=45f;
			windowWidth= 250*RealtimeChartFragment.screenWidth/480;
			windowHeight=125f;
			topSpace=33.3f;
			twoWindowHeight=128f;
			offset=50;
		}else if(FragmentTabActivity.smallestScreenWidthDp==360&&RealtimeChartFragment.screenWidth<=540){
			titleHeight=33.3f;
			windowWidth= 250*RealtimeChartFragment.screenWidth/480+12;
			windowHeight=115f;
			topSpace=33.3f;
			twoWindowHeight=120f;
			offset=50;
		}else if(FragmentTabActivity.smallestScreenWidthDp==360&&RealtimeChartFragment.screenWidth<=720){
			titleHeight=45f;
			windowWidth= 250*RealtimeChartFragment.screenWidth/480;
			windowHeight=125f;
			topSpace=33.3f;
			twoWindowHeight=128f;
			offset=50;
		}else if(RealtimeChartFragment.screenWidth==1080){
			titleHeight=65f;
			windowWidth= 617;
			windowHeight=200f;
			topSpace=54.3f;
			twoWindowHeight=200f;
			offset=120;
		}else{
			titleHeight=33.3f;
			windowHeight=105f;
			windowWidth= 250;
			topSpace=33.3f;
			twoWindowHeight=110f;	
			offset=30;
			}
		

		// These dimension resources give the sizes carried into setTradeDistribute; getDimension
		// returns pixel values already scaled for the display density.
		titleHeight=this.getResources().getDimension(AppResources.DimenRes.title_height);
		windowWidth= this.getResources().getDimension(AppResources.DimenRes.window_width);
		windowHeight=this.getResources().getDimension(AppResources.DimenRes.window_height);
		topSpace=this.getResources().getDimension(AppResources.DimenRes.top_space);
		twoWindowHeight=this.getResources().getDimension(AppResources.DimenRes.twowindow_height);
		offset=this.getResources().getDimension(AppResources.DimenRes.offset);
		
		// Paints are created here because setTradeDistribute adds valuePaint's text size to the
		// two-row window heights.
		initPaints();
	}
	
	
	
	/**
	 * One-row window anchored at the frame top, drawn when one data set is shown and isUpperHalf
	 * is set.
	 */
	RectF rectTopFull;
	RectF rectTopTitle;
	RectF rectTopBody;
	
	/**
	 * One-row window anchored at the frame's vertical centre, drawn when one data set is shown and
	 * isUpperHalf is clear.
	 */
	RectF rectBottomFull;
	RectF rectBottomTitle;
	RectF rectBottomBody;
	
	/**
	 * Two-row window anchored at the frame top, used in combined mode when isUpperHalf is set.
	 */
	RectF rectSingleFull;
	RectF rectSingleTitle;
	RectF rectSingleBody;
	
	/**
	 * Two-row window anchored at the frame centre, used in combined mode when isUpperHalf is
	 * clear.
	 */
	RectF rectSingleBottomFull;
	RectF rectSingleBottomTitle;
	RectF rectSingleBottomBody; 

	/**
	 * Binds the chart and reads the default portfolio entry. From frameRect it builds a full,
	 * title and body rectangle for each of the four window slots, so it must run again if the
	 * frame moves.
	 */
	public void setTradeDistribute(Trade_distribute tradeDistribute) {
		this.tradeDistribute = tradeDistribute;
		PortfolioEntry currentFavoriteItem = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
		// With no default entry it returns right after binding the chart. quote, the flags and
		// every rectangle then keep their earlier values, which are null on the first call.
		if(currentFavoriteItem == null)
			return;
		final CommodityRepository currentCommodity = CommodityRepository.cache.getCommodity(currentFavoriteItem.getKey());
		isIndex = currentCommodity != null && (currentCommodity.getMarket() == SecurityType.Index || currentCommodity.getMarket() == SecurityType.MarketIndex);
		// compareTo is case-sensitive, so only an exact "HK" sets the flag.
		if(currentFavoriteItem.getExchange().compareTo("HK")==0)
			isHongKong = true;
		else
			isHongKong = false;
		quote = currentFavoriteItem.realtime;
		
		// Example: frame centre x 400, offset 30, windowWidth 250, frame top 0, topSpace 33.3 and
		// windowHeight 115 give left 370, right 620, top 33.3 and bottom 115.
		rectTopFull = new RectF(tradeDistribute.frameRect.centerX()-offset, this.tradeDistribute.frameRect.top + topSpace,
				tradeDistribute.frameRect.centerX()-offset + windowWidth, this.tradeDistribute.frameRect.top + windowHeight);
	    // The title band is inset 1 px on the left, top and right, so the border fill shows as a
	    // thin frame; the body starts under the band and stops 1 px above the full rectangle's
	    // bottom.
	    rectTopTitle = new RectF(rectTopFull.left + 1, rectTopFull.top + 1,
				rectTopFull.right - 1, rectTopFull.top + titleHeight);
	    rectTopBody = new RectF(rectTopTitle.left + 1, rectTopTitle.bottom,
				rectTopTitle.right, rectTopFull.bottom - 1);
		
	    rectBottomFull = new RectF(tradeDistribute.frameRect.centerX()-offset, this.tradeDistribute.frameRect.centerY() + topSpace,
				tradeDistribute.frameRect.centerX() -offset+ windowWidth, this.tradeDistribute.frameRect.centerY() + windowHeight);
	    rectBottomTitle = new RectF(rectBottomFull.left + 1, rectBottomFull.top + 1,
				rectBottomFull.right - 1, rectBottomFull.top + titleHeight);
	    rectBottomBody = new RectF(rectBottomTitle.left + 1, rectBottomTitle.bottom,
				rectBottomTitle.right, rectBottomFull.bottom - 1);
	
	    // Two-row windows reach twoWindowHeight plus one valuePaint line below the anchor, leaving
	    // room for the second detail row.
	    rectSingleFull = new RectF(tradeDistribute.frameRect.centerX()-offset, this.tradeDistribute.frameRect.top + topSpace,
				tradeDistribute.frameRect.centerX()-offset + windowWidth, this.tradeDistribute.frameRect.top + twoWindowHeight+valuePaint.getTextSize());
	    rectSingleTitle = new RectF(rectSingleFull.left + 1, rectSingleFull.top + 1,
				rectSingleFull.right - 1, rectSingleFull.top + titleHeight);
	    rectSingleBody = new RectF(rectSingleTitle.left + 1, rectSingleTitle.bottom,
				rectSingleTitle.right, rectSingleFull.bottom - 1);
	    
	    rectSingleBottomFull = new RectF(tradeDistribute.frameRect.centerX()-offset, this.tradeDistribute.frameRect.centerY() + topSpace,
	    		tradeDistribute.frameRect.centerX()-offset + windowWidth, this.tradeDistribute.frameRect.centerY() + twoWindowHeight+valuePaint.getTextSize());
	    rectSingleBottomTitle = new RectF(rectSingleBottomFull.left + 1, rectSingleBottomFull.top + 1,
	    		rectSingleBottomFull.right - 1, rectSingleBottomFull.top + titleHeight);
	    rectSingleBottomBody = new RectF(rectSingleBottomTitle.left + 1, rectSingleBottomTitle.bottom,
	    		rectSingleBottomTitle.right, rectSingleBottomFull.bottom - 1);        
	}

	/**
	 * Creates every paint the overlay uses; text sizes come last, once the screen checks are done.
	 */
	private void initPaints() {

		showPaint = new Paint();
		showPaint.setTextAlign(Paint.Align.LEFT);
		showPaint.setColor(Color.BLACK);
		showPaint.setTextSize(30);
		// initialize paint object properties for the crosshair line
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(1);
		// initialize paint object properties for the crosshair line left of the selected bar
		lineAltPaint = new Paint();
		lineAltPaint.setColor(Color.BLACK);
		lineAltPaint.setStrokeWidth(1);
		// initialize paint object properties for the border of the overlay window
		borderPaint = new Paint();
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStrokeWidth(2);
		borderPaint.setStyle(Paint.Style.FILL);
		// initialize paint object properties for the main body of the overlay window
		bodyPaint = new Paint();
		bodyPaint.setColor(Color.WHITE);
		bodyPaint.setStrokeWidth(1);
		bodyPaint.setStyle(Paint.Style.FILL);
		// initialize paint object properties for the title band of the overlay window
		bandPaint = new Paint();
		bandPaint.setColor(Color.rgb(0, 104, 128));
		bandPaint.setStrokeWidth(1);
		bandPaint.setStyle(Paint.Style.FILL);
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setStyle(Paint.Style.FILL);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextSize(15);
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		labelPaint.setStyle(Paint.Style.FILL);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLUE);
		valuePaint.setTextSize(30);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		valuePaint.setStyle(Paint.Style.FILL);
		
		// As in the constructor, the branch order matters: the narrowest 360dp condition must be
		// tested first.
		if(FragmentTabActivity.smallestScreenWidthDp==360&&RealtimeChartFragment.screenWidth<=720&&RealtimeChartFragment.screenHeight==1184){
			titlePaint.setTextSize(40);
			valuePaint.setTextSize(40);
		}
		else if (FragmentTabActivity.smallestScreenWidthDp==360&&RealtimeChartFragment.screenWidth<=540){
			titlePaint.setTextSize(25);
			valuePaint.setTextSize(30);	
			}
		else if (FragmentTabActivity.smallestScreenWidthDp==360&&RealtimeChartFragment.screenWidth<=720){
			titlePaint.setTextSize(35);
			valuePaint.setTextSize(40);	
			}
		else if (RealtimeChartFragment.screenWidth==1080){
			titlePaint.setTextSize(57);
			valuePaint.setTextSize(65);			
			}		
		else if (FragmentTabActivity.smallestScreenWidthDp >= 600) {
			titlePaint.setTextSize(this.getResources().getDimension(AppResources.DimenRes.q98_distribute_title_base));
			valuePaint.setTextSize(this.getResources().getDimension(AppResources.DimenRes.q98_distribute_paint_text_size));
		}else {
			titlePaint.setTextSize(25);
			valuePaint.setTextSize(30);	
			}
		
		// Drawing uses these resource sizes. The onTouchEvent hit zones also scale with
		// valuePaint's size, and the two-row window heights depend on it.
		titlePaint.setTextSize(this.getResources().getDimension(AppResources.DimenRes.text_title_base_Trader_dis));
		valuePaint.setTextSize(this.getResources().getDimension(AppResources.DimenRes.text_paint_Trader_dis));	
		showPaint.setTextSize(this.getResources().getDimension(AppResources.DimenRes.text_show_paint));	
		textPaint.setTextSize(this.getResources().getDimension(AppResources.DimenRes.text_base));	
	}

	/**
	 * Draws nothing until a touch sets visible; drawTouchOverlay may clear visible again if the
	 * current data set is empty.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (visible) {
			drawTouchOverlay(canvas);
		}
	}
	
	/**
	 * Fills a window body with the selected bar's data, picked from buckets, trendPoints or
	 * historyPoints by the same show flags updateSelection used. Labels start at the body's centre
	 * because textPaint is left-aligned. Prices follow the label width, and volumes end at the
	 * right edge because valuePaint is right-aligned.
	 */
	private void drawDetailRow(RectF rect,Canvas canvas){
		if((Trade_distribute.showToday||Trade_distribute.showIntraday)&&Trade_distribute.showHistory){
			// Draws no row when selectedMapIndex is at or past the end of priceKeys.
			if(priceKeys.length<=selectedMapIndex) return;
			Trade_distribute.Bucket currentVolume = tradeDistribute.buckets.get(priceKeys[selectedMapIndex]);
			// The label is drawn before the colour change below, so it uses the black set at the
			// end of the previous call.
			canvas.drawText(getContext().getString(AppResources.StringRes.touchView_accumulate)
					,rect.centerX(), rect.top + textPaint.getTextSize(),textPaint);
			// Colour follows the bar price against the last price. For example, 10.5 against a
			// last of 10.2 gives upTextColor, 10.0 gives downTextColor, and an equal price gives
			// neutralColorAlt.
			textPaint.setColor(currentVolume.price > quote.getLastPrice() ? ColorPalette.upTextColor
					: (currentVolume.price < quote.getLastPrice() ? ColorPalette.downTextColor 			
					: ColorPalette.neutralColorAlt));
			// The price starts at the body's left edge plus the label's measured width.
			if(isHongKong)
				canvas.drawText(PriceFormatter.formatHkPrice(currentVolume.price, isIndex)
						,rect.left+textPaint.measureText(getContext().getString(AppResources.StringRes.touchView_accumulate))
						, rect.top + textPaint.getTextSize(),textPaint);
			else {
				canvas.drawText(PriceFormatter.formatPrice(currentVolume.price, isIndex)
						,rect.left+textPaint.measureText(getContext().getString(AppResources.StringRes.touchView_accumulate))
						,rect.top + textPaint.getTextSize(),textPaint);
				canvas.drawText(PriceFormatter.formatPrice(currentVolume.price, isIndex)
						,rect.left+textPaint.measureText(getContext().getString(AppResources.StringRes.touchView_accumulate))
						,rect.top + textPaint.getTextSize() * 2.0f,textPaint);
			}

		    // In combined mode the first row shows the bucket's downVolume and the second row its
		    // upVolume, both right-aligned to the body edge.
		    canvas.drawText(PriceFormatter.formatVolume(currentVolume.downVolume, 6)
					,rect.right,rect.top + textPaint.getTextSize(),valuePaint);
			
			// Black again before the second label, so the price colour does not carry onto it.
			textPaint.setColor(Color.BLACK);
			canvas.drawText(getContext().getString(AppResources.StringRes.touchView_single)
					,rect.centerX(),rect.top + textPaint.getTextSize() * 2,textPaint);
			canvas.drawText(PriceFormatter.formatVolume(currentVolume.upVolume, 6)
           			,rect.right, rect.top + textPaint.getTextSize() * 2.0f,valuePaint);
		}
		else if((Trade_distribute.showToday||Trade_distribute.showIntraday)){
			// Today or intraday only: one row from trendPoints at selectedSingleIndex.
			Trade_distribute.Point2 currentVolume = tradeDistribute.trendPoints.get(selectedSingleIndex);
			canvas.drawText(getContext().getString(AppResources.StringRes.touchView_single)
					,rect.centerX(), rect.top + textPaint.getTextSize(),textPaint);
			textPaint.setColor(currentVolume.price > quote.getLastPrice() ? ColorPalette.upTextColor
					: (currentVolume.price < quote.getLastPrice() ? ColorPalette.downTextColor 			
					: ColorPalette.neutralColorAlt));
			if(isHongKong)
				canvas.drawText(PriceFormatter.formatHkPrice(currentVolume.price, isIndex)
						,rect.left+textPaint.measureText(getContext().getString(AppResources.StringRes.touchView_single))
						, rect.top + textPaint.getTextSize(),textPaint);
			else
				canvas.drawText(PriceFormatter.formatPrice(currentVolume.price, isIndex)
						,rect.left+textPaint.measureText(getContext().getString(AppResources.StringRes.touchView_single))
						,rect.top + textPaint.getTextSize(),textPaint);
			canvas.drawText(PriceFormatter.formatVolume(currentVolume.volume, 6)
					,rect.right,rect.top + textPaint.getTextSize(),valuePaint);	
		}
		else if(Trade_distribute.showHistory){
			// History only: one row from historyPoints at selectedIndex.
			Trade_distribute.Point2 currentVolume = tradeDistribute.historyPoints.get(selectedIndex);
			canvas.drawText(getContext().getString(AppResources.StringRes.touchView_accumulate)
					,rect.centerX(), rect.top + textPaint.getTextSize(),textPaint);
			textPaint.setColor(currentVolume.price > quote.getLastPrice() ? ColorPalette.upTextColor
					: (currentVolume.price < quote.getLastPrice() ? ColorPalette.downTextColor 			
					: ColorPalette.neutralColorAlt));
			if(isHongKong)
				canvas.drawText(PriceFormatter.formatHkPrice(currentVolume.price, isIndex)
						,rect.left+textPaint.measureText(getContext().getString(AppResources.StringRes.touchView_accumulate))
						, rect.top + textPaint.getTextSize(),textPaint);
			else
				canvas.drawText(PriceFormatter.formatPrice(currentVolume.price, isIndex)
						,rect.left+textPaint.measureText(getContext().getString(AppResources.StringRes.touchView_accumulate))
						, rect.top + textPaint.getTextSize(),textPaint);
			canvas.drawText(PriceFormatter.formatVolume(currentVolume.volume, 6)
					,rect.right ,rect.top + textPaint.getTextSize(),valuePaint);		
		}
		// Restores black so the first label on the next call is not drawn in the previous price
		// colour.
		textPaint.setColor(Color.BLACK);
	}

	/**
	 * Snaps yPos to the nearest bar in the active data set and sets snapY, snapX and that set's
	 * index. The scan expects y to rise with index. Example with bar ys 100, 140, 180 and yPos
	 * 125: index 0 is passed (125 ≥ 100), then at index 1 the distances are 25 and 15, so index 1
	 * and y 140 win. A yPos beyond 180 keeps the last bar.
	 */
	private void updateSelection(float yPos) {
		if((Trade_distribute.showToday||Trade_distribute.showIntraday)&&Trade_distribute.showHistory){
			// calculate the selected index based on yPos and shift the yPos to match with the correct volume bar
			priceKeys = tradeDistribute.buckets.keySet().toArray();
			// An empty map hides the overlay and returns before the half is chosen.
			if (priceKeys.length == 0) {
				selectedMapIndex=-1;
				visible = false;
				return;
			} else if (priceKeys.length == 1) {
				snapY = tradeDistribute.buckets.get(priceKeys[0]).y;
				snapX = tradeDistribute.buckets.get(priceKeys[0]).barRight;
				selectedMapIndex = 0;
			} else if (tradeDistribute.buckets.size() > 1) {

				// Each bar at or above yPos becomes the provisional pick. The first bar below yPos
				// ends the scan by choosing between it and the one before.
				for (int i = 0; i < priceKeys.length; i++) {
					if (yPos < tradeDistribute.buckets.get(priceKeys[i]).y) {
						if (i == 0) {
							selectedMapIndex = 0;
							snapY = tradeDistribute.buckets.get(priceKeys[0]).y;
							snapX = tradeDistribute.buckets.get(priceKeys[0]).barRight;
							break;
						} else {
							// The test is strict, so a tie goes to the later bar. For example,
							// yPos 120 between 100 and 140 gives 20 against 20 and picks index i.
							selectedMapIndex = yPos - tradeDistribute.buckets.get(priceKeys[i - 1]).y < tradeDistribute.buckets.get(priceKeys[i]).y - yPos ? i - 1 : i;
							snapY = (yPos - tradeDistribute.buckets.get(priceKeys[i - 1]).y < tradeDistribute.buckets.get(priceKeys[i]).y - yPos ? tradeDistribute.buckets.get(priceKeys[i - 1]).y : tradeDistribute.buckets.get(priceKeys[i]).y);
							snapX = (yPos - tradeDistribute.buckets.get(priceKeys[i - 1]).y < tradeDistribute.buckets.get(priceKeys[i]).y - yPos ? tradeDistribute.buckets.get(priceKeys[i - 1]).barRight : tradeDistribute.buckets.get(priceKeys[i]).barRight);		
							break;
						}
					} else {
						// yPos is at or past this bar, so it is kept unless a later bar is chosen.
						selectedMapIndex = i;
						snapY = tradeDistribute.buckets.get(priceKeys[i]).y;
						snapX = tradeDistribute.buckets.get(priceKeys[i]).barRight;
					}
				}
				}
		}else if((Trade_distribute.showToday||Trade_distribute.showIntraday)){
			// calculate the selected index based on yPos and shift the yPos to match with the correct volume bar
			if (tradeDistribute.trendPoints.size() == 0) {
				// Empty trend list: the index becomes -1 and the overlay is hidden.
				selectedSingleIndex = -1;
				visible = false;
				return;
			} else if (tradeDistribute.trendPoints.size() == 1) {
				snapY = tradeDistribute.trendPoints.get(0).y;
				snapX = tradeDistribute.trendPoints.get(0).barRight;
				selectedSingleIndex = 0;
			} else if (tradeDistribute.trendPoints.size() > 1) {
				// Same nearest-bar scan as above, over trendPoints.
				for (int i = 0; i < tradeDistribute.trendPoints.size(); i++) {
					if (yPos < tradeDistribute.trendPoints.get(i).y) {
						if (i == 0) {
							selectedSingleIndex = 0;
							snapY = tradeDistribute.trendPoints.get(0).y;
							snapX = tradeDistribute.trendPoints.get(0).barRight;
							break;
						} else {
							selectedSingleIndex = yPos - tradeDistribute.trendPoints.get(i - 1).y < tradeDistribute.trendPoints.get(i).y - yPos ? i - 1 : i;
							snapY = (yPos - tradeDistribute.trendPoints.get(i - 1).y < tradeDistribute.trendPoints.get(i).y - yPos ? tradeDistribute.trendPoints.get(i - 1).y : tradeDistribute.trendPoints.get(i).y);
							snapX = (yPos - tradeDistribute.trendPoints.get(i - 1).y < tradeDistribute.trendPoints.get(i).y - yPos ? tradeDistribute.trendPoints.get(i - 1).barRight : tradeDistribute.trendPoints.get(i).barRight);						
							break;
						}
					} else {
						selectedSingleIndex = i;
						snapY = tradeDistribute.trendPoints.get(i).y;
						snapX = tradeDistribute.trendPoints.get(i).barRight;	
					}
				}
			}
			}else if(Trade_distribute.showHistory){
			// calculate the selected index based on yPos and shift the yPos to match with the correct volume bar
			if (tradeDistribute.historyPoints.size() == 0) {
				// Empty history list hides the overlay; selectedIndex keeps its previous value.
				visible = false;
				return;
			} else if (tradeDistribute.historyPoints.size() == 1) {
				selectedIndex = 0;
				snapY = tradeDistribute.historyPoints.get(0).y;
				snapX = tradeDistribute.historyPoints.get(0).barRight;
			} else if (tradeDistribute.historyPoints.size() > 1) {
				// Same nearest-bar scan as above, over historyPoints.
				for (int i = 0; i < tradeDistribute.historyPoints.size(); i++) {
					if (yPos < tradeDistribute.historyPoints.get(i).y) {
						if (i == 0) {
							selectedIndex = 0;
							snapY = tradeDistribute.historyPoints.get(0).y;
							snapX = tradeDistribute.historyPoints.get(0).barRight;
							break;
						} else {
							selectedIndex = yPos - tradeDistribute.historyPoints.get(i - 1).y < tradeDistribute.historyPoints.get(i).y - yPos ? i - 1 : i;
							snapY = (yPos - tradeDistribute.historyPoints.get(i - 1).y < tradeDistribute.historyPoints.get(i).y - yPos ? tradeDistribute.historyPoints.get(i - 1).y : tradeDistribute.historyPoints.get(i).y);
							snapX = (yPos - tradeDistribute.historyPoints.get(i - 1).y < tradeDistribute.historyPoints.get(i).y - yPos ? tradeDistribute.historyPoints.get(i - 1).barRight : tradeDistribute.historyPoints.get(i).barRight);
							break;
						}
					} else {
						selectedIndex = i;	
						snapY = tradeDistribute.historyPoints.get(i).y;
						snapX = tradeDistribute.historyPoints.get(i).barRight;
					}
				}
			}
			}
		// sets up whether overlay is to be drawn on top half or bottom half of c_canvas
		if (snapY > tradeDistribute.frameRect.centerY()) {
			// A bar below the frame's vertical centre (larger y) sends the window to the top slot;
			// a bar at or above the centre sends it to the centre slot.
			isUpperHalf = true;
		} else {
			isUpperHalf = false;
		}
	}

	/**
	 * titlePaint is centre-aligned, so the two headings centre on the quarter and three-quarter
	 * points of the band. For a 250 px band at left 370, that is x 432.5 and 557.5, either side of
	 * the divider drawn at the midpoint.
	 */
	private void drawHeaderLabels(RectF rect, Canvas canvas) {
		canvas.drawText(getContext().getString(AppResources.StringRes.touchView_price),
				rect.centerX()-rect.width()/4-titlePaint.getTextSkewX(),rect.top+titlePaint.getTextSize(), titlePaint);
		canvas.drawText(getContext().getString(AppResources.StringRes.touchView_volume),
				rect.centerX()+rect.width()/4-titlePaint.getTextSkewX(),rect.top - titlePaint.getTextSkewX()+titlePaint.getTextSize(), titlePaint);
	}

	/*
	 * Main rendering function for entire touch overlay.
	 */
	private void drawTouchOverlay(Canvas c_canvas) {
		// Re-snaps on every draw, so the line follows bars that changed after refresh() without a
		// new touch.
		updateSelection(touchY);
		// Checked again because updateSelection clears visible when the active data set is empty.
		if (visible) {

			// horizontal line through the selected bar, across the chart
			c_canvas.drawLine(Trade_distribute.priceAxisX - 6f, snapY - 2, snapX, snapY - 2, lineAltPaint);
			c_canvas.drawLine(snapX, snapY - 2, tradeDistribute.frameRect.right, snapY - 2, linePaint);

			// Combined mode uses the two-row rectangles; one data set alone uses the one-row ones.
			// isUpperHalf picks the top or centre slot.
			if((Trade_distribute.showToday||Trade_distribute.showIntraday)&&Trade_distribute.showHistory){
				if (isUpperHalf) {
					c_canvas.drawRect(rectSingleFull, borderPaint);
					c_canvas.drawRect(rectSingleTitle, bandPaint);
					c_canvas.drawRect(rectSingleBody, bodyPaint);
					drawHeaderLabels(rectSingleTitle, c_canvas);
					drawDetailRow(rectSingleBody, c_canvas);
				    // The divider x is frame centre minus offset plus half of windowWidth, which
				    // is the window's own midpoint. Example: 400 − 30 + 125 gives 495.
				    c_canvas.drawLine(tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectSingleFull.top, tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectSingleFull.bottom, borderPaint);
				   
				} else {
					c_canvas.drawRect(rectSingleBottomFull, borderPaint);
					c_canvas.drawRect(rectSingleBottomTitle, bandPaint);
					c_canvas.drawRect(rectSingleBottomBody, bodyPaint);
					drawHeaderLabels(rectSingleBottomTitle, c_canvas);
					drawDetailRow(rectSingleBottomBody, c_canvas);
					c_canvas.drawLine(tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectSingleBottomFull.top, tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectSingleBottomFull.bottom, borderPaint);
				}
			}else if((Trade_distribute.showToday||Trade_distribute.showIntraday)){
				if (isUpperHalf) {
					c_canvas.drawRect(rectTopFull, borderPaint);
					c_canvas.drawRect(rectTopTitle, bandPaint);
					c_canvas.drawRect(rectTopBody, bodyPaint);
					drawHeaderLabels(rectTopTitle, c_canvas);
					drawDetailRow(rectTopBody, c_canvas);
				    c_canvas.drawLine(tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectTopFull.top, tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectTopFull.bottom, borderPaint);
				} else {
					c_canvas.drawRect(rectBottomFull, borderPaint);
					c_canvas.drawRect(rectBottomTitle, bandPaint);
					c_canvas.drawRect(rectBottomBody, bodyPaint);
					drawHeaderLabels(rectBottomTitle, c_canvas);
					drawDetailRow(rectBottomBody, c_canvas);
					c_canvas.drawLine(tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectBottomFull.top, tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectBottomFull.bottom, borderPaint);
				}
			}else if(Trade_distribute.showHistory){
				if (isUpperHalf) {
					c_canvas.drawRect(rectTopFull, borderPaint);
					c_canvas.drawRect(rectTopTitle, bandPaint);
					c_canvas.drawRect(rectTopBody, bodyPaint);
					drawHeaderLabels(rectTopTitle, c_canvas);
					drawDetailRow(rectTopBody, c_canvas);
					c_canvas.drawLine(tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectTopFull.top, tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectTopFull.bottom, borderPaint);
				    
				} else {
					c_canvas.drawRect(rectBottomFull, borderPaint);
					c_canvas.drawRect(rectBottomTitle, bandPaint);
					c_canvas.drawRect(rectBottomBody, bodyPaint);
					drawHeaderLabels(rectBottomTitle, c_canvas);
					drawDetailRow(rectBottomBody, c_canvas);
					c_canvas.drawLine(tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectBottomFull.top, tradeDistribute.frameRect.centerX()+windowWidth*1f/2-offset, rectBottomFull.bottom, borderPaint);
				}
			}
		}
	}
	/**
	 * Cleared and honoured only in onTouchEvent: when true, the next handled event is swallowed
	 * before the show or hide logic runs.
	 */
	boolean touchConsumed = false;

	/**
	 * A down event first refreshes the chart and checks for a tap on a price-axis label to show a
	 * toast. Down, move and up then share one step: a touch inside the shown window hides it, and
	 * otherwise a touch inside the frame, right of the price axis, shows the overlay at that y.
	 * Other actions return at once.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
			
		case MotionEvent.ACTION_DOWN:
			{
				float x = event.getX(), y = event.getY();
				
				// A down event at or right of the price axis sets skipLabels on the chart before
				// it refreshes.
				if(x >= Trade_distribute.priceAxisX)
					tradeDistribute.skipLabels = true;
				
				// Refreshes chart data before the label hit tests below, which read the label y
				// statics.
				tradeDistribute.refresh();
				
				// Chooses between the two texts offered for the high-price label toast.
				boolean useLast;
				
				String defaultItem = PortfolioManager.getDefaultItem();
				PortfolioEntry currentFavoriteItem = PortfolioManager.cacheBySymbol.get(defaultItem);
				// Without a default entry or its market, the down event is consumed here and the
				// overlay logic below is skipped.
				if(currentFavoriteItem == null)
					return true;
				RealtimeQuoteCache currentQuote = currentFavoriteItem.realtime;
				
				MarketInfo currentMarket = MarketInfo.markets.get(currentFavoriteItem.getItemOrder());
				if(currentMarket == null)
					return true;
				
				List<MarketInfo.TradingSession> marketSession = currentMarket.getTradingSessions();
				String querySymbol = currentFavoriteItem.getExchange() + ":" + currentFavoriteItem.getSymbol();
				
				// When findSymbol matches, the comparison uses the SymbolLookup minute values;
				// otherwise it uses the end of the market's first session when there is one
				// session, or of its second session otherwise.
				if(MarketInfo.SymbolLookup.findSymbol(querySymbol, currentFavoriteItem.getItemOrder())) {
					if(MarketInfo.SymbolLookup.getCloseMinute() == 0)
						useLast = currentQuote.getClosePrice() >= MarketInfo.SymbolLookup.getOpenMinute();
					else
						useLast = currentQuote.getClosePrice() >= MarketInfo.SymbolLookup.getCloseMinute();
				} else {
					if(marketSession.size() == 1)
						useLast = currentQuote.getClosePrice() >= marketSession.get(0).getEnd();
					else
						useLast = currentQuote.getClosePrice() >= marketSession.get(1).getEnd();
				}
				
				// Each label's hit zone spans x from priceAxisX − 50 to priceAxisX + 20 and y
				// within one valuePaint text size of the label. Example: axis 100, label y 200,
				// size 30 gives x 50 to 120 and y 170 to 230. A label y of 0 or less is never hit.
				if((Trade_distribute.showToday||Trade_distribute.showIntraday)&&Trade_distribute.showHistory){
			     	
					if (x <= Trade_distribute.priceAxisX+20 && x >= Trade_distribute.priceAxisX -50 && Trade_distribute.bucketHighY > 0 && y <= Trade_distribute.bucketHighY + valuePaint.getTextSize() && y >= Trade_distribute.bucketHighY - valuePaint.getTextSize()){
						// labelSelected is set only in combined mode.
						labelSelected=true;
						showToast(useLast ? getResources().getString(AppResources.StringRes.realtimeCount_TodayLast): getResources().getString(AppResources.StringRes.realtimeCount_TodayDeal));
					}
					else if (x <= Trade_distribute.priceAxisX+20 && x >= Trade_distribute.priceAxisX -50 && Trade_distribute.bucketLowY > 0 && y <= Trade_distribute.bucketLowY + valuePaint.getTextSize() && y >= Trade_distribute.bucketLowY - valuePaint.getTextSize()){
						labelSelected=true;
						showToast(getResources().getString(AppResources.StringRes.realtimeCount_TodayOpen));
					}
					else if (x <= Trade_distribute.priceAxisX+20 && x >= Trade_distribute.priceAxisX -50 && Trade_distribute.bucketEqualY > 0 && y <= Trade_distribute.bucketEqualY + valuePaint.getTextSize() && y >= Trade_distribute.bucketEqualY - valuePaint.getTextSize()){
						labelSelected=true;
						showToast(getResources().getString(AppResources.StringRes.realtimeCount_Deal_Equal_Open));
					}
			     	
				}
				else if(!Trade_distribute.showHistory){

					// Today or intraday only: the same zones, around the trend label positions.
					if (x <= Trade_distribute.priceAxisX+20 && x >= Trade_distribute.priceAxisX -50 && Trade_distribute.trendHighY > 0 && y <= Trade_distribute.trendHighY + valuePaint.getTextSize() && y >= Trade_distribute.trendHighY - valuePaint.getTextSize()){
						showToast(useLast ? getResources().getString(AppResources.StringRes.realtimeCount_TodayLast): getResources().getString(AppResources.StringRes.realtimeCount_TodayDeal));
					}
					else if (x <= Trade_distribute.priceAxisX+20 && x >= Trade_distribute.priceAxisX -50 && Trade_distribute.trendLowY > 0 && y <= Trade_distribute.trendLowY + valuePaint.getTextSize() && y >= Trade_distribute.trendLowY - valuePaint.getTextSize()){
						showToast(getResources().getString(AppResources.StringRes.realtimeCount_TodayOpen));
					}
					else if (x <= Trade_distribute.priceAxisX+20 && x >= Trade_distribute.priceAxisX -50 && Trade_distribute.trendEqualY > 0 && y <= Trade_distribute.trendEqualY + valuePaint.getTextSize() && y >= Trade_distribute.trendEqualY - valuePaint.getTextSize()){
						showToast(getResources().getString(AppResources.StringRes.realtimeCount_Deal_Equal_Open));
					}
				}
				else if(Trade_distribute.showHistory){
					// History only: the same zones, around the history label positions.
					if (x <= Trade_distribute.priceAxisX + 20 && x >= Trade_distribute.priceAxisX - 50 && Trade_distribute.historyHighY > 0 && y <= Trade_distribute.historyHighY + valuePaint.getTextSize() && y >= Trade_distribute.historyHighY - valuePaint.getTextSize()){
						showToast(useLast ? getResources().getString(AppResources.StringRes.realtimeCount_TodayLast): getResources().getString(AppResources.StringRes.realtimeCount_TodayDeal));
					}
					else if (x <= Trade_distribute.priceAxisX + 20 && x >= Trade_distribute.priceAxisX - 50 && Trade_distribute.historyLowY > 0 && y <= Trade_distribute.historyLowY + valuePaint.getTextSize() && y >= Trade_distribute.historyLowY - valuePaint.getTextSize()){
						showToast(getResources().getString(AppResources.StringRes.realtimeCount_TodayOpen));
					}
					else if (x <= Trade_distribute.priceAxisX + 20 && x >= Trade_distribute.priceAxisX - 50 && Trade_distribute.historyEqualY > 0 && y <= Trade_distribute.historyEqualY + valuePaint.getTextSize() && y >= Trade_distribute.historyEqualY - valuePaint.getTextSize()){
						showToast(getResources().getString(AppResources.StringRes.realtimeCount_Deal_Equal_Open));
					}
				}
				
				// The down event goes on to the shared show and hide step below, so a tap on the
				// chart body also places the overlay.
				break;
			}
		
		// Move and up events reach the same step, so dragging inside the frame keeps updating
		// touchY.
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			break;
		// Any other action is consumed without changing the overlay.
		default:
			return true;
		}
		if (touchConsumed) {
			touchConsumed = false;
			return true;
		}
		// a touch inside the shown overlay window hides it
		if (visible) {
			// Tests the same rectangle that drawTouchOverlay drew for the current mode and half.
			// The bounds are strict, so a touch exactly on an edge does not hide the window.
			if (isUpperHalf) {
				if((Trade_distribute.showToday||Trade_distribute.showIntraday)&&Trade_distribute.showHistory){
					if (event.getX() > rectSingleFull.left && event.getX() < rectSingleFull.right && event.getY() > rectSingleFull.top && event.getY() < rectSingleFull.bottom) {
						visible = false;
						invalidate();
						return true;
					}
				}
				else {
					if (event.getX() > rectTopFull.left && event.getX() < rectTopFull.right && event.getY() > rectTopFull.top && event.getY() < rectTopFull.bottom) {
						visible = false;
						invalidate();
						return true;
					}
				}
			} else {
				if((Trade_distribute.showToday||Trade_distribute.showIntraday)&&Trade_distribute.showHistory){
					if (event.getX() > rectSingleBottomFull.left && event.getX() < rectSingleBottomFull.right && event.getY() > rectSingleBottomFull.top && event.getY() < rectSingleBottomFull.bottom) {
						visible = false;
						invalidate();
						return true;
					}
				}
				else {
					if (event.getX() > rectBottomFull.left && event.getX() < rectBottomFull.right && event.getY() > rectBottomFull.top && event.getY() < rectBottomFull.bottom) {
						visible = false;
						invalidate();
						return true;
					}			
				}
			}
		}
		// Shows the overlay only strictly inside the frame's vertical span and right of the price
		// axis; the snapping happens later, in the next draw.
		if (event.getY() > tradeDistribute.frameRect.top && event.getY() < tradeDistribute.frameRect.bottom && event.getX() > Trade_distribute.priceAxisX) {
			visible = true;
			touchY = event.getY();
			invalidate();
		}
		return true;
	}
	
	/**
	 * Hides the overlay from outside the view and schedules a redraw.
	 */
	public void hideOverlay() {
		visible = false;
		invalidate();
	}
	
	/**
	 * Shows the toast only when Quadetec.isLpcbSource() returns true; otherwise the text is
	 * dropped.
	 */
	public void showToast(String text) {
		if(Quadetec.isLpcbSource()) {
			ToastHelper.showToast(getContext(), text);
		}
	}
}
