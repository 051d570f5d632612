/*
 * Draws a volume panel under a price chart, either as bars rising from the bottom (Volume) or as
 * in/out bars above and below a centre line (InOutRange). bindChart takes the ChartState objects
 * from a ChartView, sets up the paints and sizes the drawing rectangle. On each onDraw the view
 * resizes itself, loads the visible minute range, and rebuilds the bar maps from the quote
 * samples, one entry per pixel column. It then draws grid lines, labels, bars, a 30-minute time
 * grid and the frame. The build methods set maxVolume, and drawGridAndLabels sets maxVolumeScale,
 * which the Volume bar painters divide by, so each draw path must build first and draw the grid
 * before the bars.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.InfoMsg;
import com.quadetec.android.q98.AppResources;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class VolumeChartView extends View
{
	/**
	 * Must run before the first onDraw, which dereferences chartView; paints are set before
	 * sizing, and the rectangle depends only on borderWidth and the static sizes.
	 */
	public void bindChart(ChartView chart, int viewWidth, int viewHeight, InfoMsg infoMsg)
	{
		this.primaryData = chart.mainData;
		this.compareData = chart.subData;
		this.chartView = chart;
		initPaints();
		setViewSize(viewWidth, viewHeight);
		this.infoMsg = infoMsg;
	}
	
	/**
	 * 設定View的寬度跟高度
	 * @param width 此View的寬度
	 * @param height 此View的高度
	 */
	public void setViewSize(int width, int height){
		viewWidth = width;
		viewHeight = height;
		// The sizes are static, so this rectangle comes from whatever size any instance set last.
		updateChartRect();
	}
	
	public VolumeChartView(Context context)
	{
		super(context);
	}
	
	public VolumeChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public VolumeChartView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Static, so every VolumeChartView shares one width and height; setViewSize or onLayout on one
	 * instance changes the values that updateChartRect reads in all of them.
	 */
	private static int viewWidth;
	private static int viewHeight;
	
	ChartView chartView;
	private InfoMsg infoMsg;
	
	ChartState primaryData;
	ChartState compareData;
	
	/**
	 * Copied from primaryData by loadPrimaryRange; rangeSpan is the divisor when mapping a display
	 * index to an x pixel, and in the int divisions of the build methods it must be non-zero.
	 */
	int rangeStart;
	int rangeEnd;
	int rangeSpan;					//Range = Primary index
	/**
	 * compareStart minus rangeStart shifts compare display indexes onto the primary's scale in
	 * buildCompareBars.
	 */
	int compareStart;
	int compareEnd;
	int compareSpan;				//簡化的Range
	/**
	 * Set by drawGridAndLabels to tickStep times gridDivisions, then used by drawBuyBar and
	 * drawSellBar as the value that fills the full height.
	 */
	private int maxVolumeScale;		//橫格線的最高值
	/**
	 * Set by updateChartRect; drawInOutBar grows in-volume bars down from it and out-volume bars
	 * up from it.
	 */
	int centerY;					//VolumeChartView的垂直中間(动态的)
	/**
	 * Volume mode draws the three inner lines at i = 1..3, and drawScale uses half of this, 2, for
	 * the lines above and below the centre.
	 */
	int gridDivisions = 4;			//垂直分成四等分
	
	public VolumeChartType volumeChartType = VolumeChartType.Volume;
	
	public VolumeChartType getVolumeChartType() {
		return volumeChartType;
	}

	/**
	 * The type is stored before rebuilding because both build methods switch on it; on the compare
	 * path only compareBars is rebuilt.
	 */
	public void setVolumeChartType(VolumeChartType volumeChartType) {
		this.volumeChartType = volumeChartType;
		if (TabFragment.buttonsHighlighted && !PortfolioManager.getCurrentItem().equals("")){
			// 保留與 PriceChart 繪製時同一分鐘報價的 bar 
			buildCompareBars(chartView.subData);
		} else {		
			// 保留最後的 bar 
			buildPrimaryBars();	
			invalidate();
		}
		chartView.invalidate();
		
	}

	/**	
	 * x軸左右留空白，下面留空白，上面不留空白。
	 */
	public int borderWidth = (int) getResources().getDimension(AppResources.DimenRes.priceBorderWidth);
	private int leftMargin;

	/**繪圖範圍*/
	private RectF volumeRect;
	// 繪圖區範圍
	private RectF boundChartRect;
	
	/**一筆一筆累計的幾分鐘內成交量資料*/
	SortedMap<Integer, VolumeBar> primaryBars = new TreeMap<Integer, VolumeBar>();
	/**
	 * Both maps are keyed by absolute x pixel, and TreeMap iterates them in ascending x; each
	 * VolumeBar holds one column's total, or its out and in volumes, plus the last sample's
	 * ratios.
	 */
	SortedMap<Integer, VolumeBar> compareBars = new TreeMap<Integer, VolumeBar>();	//比較商品的map
	/**
	 * Shared by both build methods: each resets it to 0 and recomputes it, so after both run it
	 * holds the values of whichever ran last.
	 */
	Double maxVolume = 0.0;	//最大量

	Paint tickPaint = new Paint();
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/** Vertical and horizontal grid paint. */
	Paint gridPaint = new Paint();

	/**成交量買方,買價-圖形顏色*/
	Paint buyVolumePaint = new Paint();
	/**成交量賣方,賣價-圖形顏色*/
	Paint sellVolumePaint = new Paint();
	Paint labelPaint = new Paint();

	/**
	 * Cyan marks in-volume drawn below centreY, and magenta marks out-volume drawn above it.
	 */
	Paint inVolumePaint = new Paint();
	Paint outVolumePaint = new Paint();
	/**
	 * Filled black ticks, 1 px wide and 2 px tall, mark the label rows at the rectangle's left
	 * edge.
	 */
	Paint tickFillPaint = new Paint();
	Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint gridStrokePaint = new Paint();

	public void initPaints()
	{
			// Calls getMarket on what the cache returns for the default item, so the cache must
			// hold that commodity before paints are set up.
			if (CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getMarket() == SecurityType.Warrant) {
				textPaint.setColor(Color.rgb(58, 62, 180));
				textPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.volume_priceTextSize));	
				// RIGHT alignment lets every label be drawn at left - 5, ending just left of the
				// chart.
				textPaint.setTextAlign(Paint.Align.RIGHT);
				textPaint.setStyle(Paint.Style.FILL);
			} else {
				textPaint.setColor(Color.rgb(58, 62, 180));
				textPaint.setTextSize(getResources().getDimension(AppResources.DimenRes.volume_priceTextSize));	
				textPaint.setTextAlign(Paint.Align.RIGHT);
				textPaint.setStyle(Paint.Style.FILL);
			}
			
			labelPaint.setColor(Color.WHITE);
			labelPaint.setTextSize(12);
			labelPaint.setTextAlign(Paint.Align.LEFT);
			labelPaint.setStyle(Paint.Style.FILL);
			
			gridPaint.setColor(Color.GRAY);
			// Alpha 0xaa (170 of 255) keeps the grid lines partly transparent over the bars.
			gridPaint.setAlpha(0xaa);
			gridPaint.setStyle(Paint.Style.FILL);
			
			buyVolumePaint.setColor(Color.rgb(92, 96, 192));
			buyVolumePaint.setStrokeWidth(2);
			sellVolumePaint.setColor(Color.rgb(224, 100, 16));
			sellVolumePaint.setStrokeWidth(2);
			tickPaint.setARGB(255, 200, 200, 200);
			tickPaint.setStrokeWidth(1);
			tickPaint.setStyle(Paint.Style.STROKE);
			tickFillPaint.setColor(Color.BLACK);
			tickFillPaint.setStrokeWidth(1);
			tickFillPaint.setStyle(Paint.Style.FILL);

			axisPaint.setColor(Color.BLACK);
			axisPaint.setStrokeWidth(1);
		
			axisPaint.setStyle(Paint.Style.STROKE);
			
			inVolumePaint.setColor(Color.CYAN);
			outVolumePaint.setColor(Color.MAGENTA);
			
			gridStrokePaint.setColor(Color.GRAY);
			gridStrokePaint.setStrokeWidth(1);
			gridStrokePaint.setAlpha(0xaa);
			gridStrokePaint.setStyle(Paint.Style.STROKE);
			
			/** Dark Theme */
			if (Quadetec.isTrendProduct()) {
				// When dayNightFlag is set, onDraw fills the background black, so the axes and
				// text switch to white here.
				if(TabFragment.dayNightFlag){
					axisPaint.setColor(Color.WHITE);
					axisPaint.setStrokeWidth(1);
					textPaint.setColor(Color.WHITE);
				}
				else{
					textPaint.setColor(Color.BLACK);
				}
				
				// Reads textStyle from the base theme, defaulting to NORMAL, and combines it with
				// the typeface a TextView gets from that appearance, so labels follow the theme
				// font.
				Context context = getContext();
		        if (context != null) {
		            // 取得 baseStyle 中的 textStyle 屬性值
		            TypedValue typedValue = new TypedValue();
		            int[] styleAttrType = new int[] {
		                android.R.attr.textStyle
		            };
		            TypedArray styleTypedArray = context.obtainStyledAttributes(AppResources.StyleRes.AppBaseTheme, styleAttrType);
		            int textStye = styleTypedArray.getInt(0, Typeface.NORMAL);
		            // A TypedArray must be recycled after use.
		            styleTypedArray.recycle();
		            
		            // 建立字型
		            TextView textView = new TextView(context);
		            textView.setTextAppearance(context, AppResources.StyleRes.AppBaseTheme);
		            textPaint.setTypeface(Typeface.create(textView.getTypeface(), textStye));
		        }
			}
	}
	
	/**將左圖矩形最後定下來*/
	@SuppressWarnings("static-access")
	public void updateChartRect(){
		CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		
		// The label strip is borderWidth pixels wide, and the chart starts one pixel past it.
		leftMargin = borderWidth;
		int left = leftMargin+1;
		int top = 1; 
		int right = Math.max(0, viewWidth - 1);
		int bottom = viewHeight - 1; 
		// Forces bottom to be odd, clamped at 0: height 101 gives 100, lowered to 99; height 100
		// gives 99, kept. With top 1 the height (98) is even, so centerY is a whole pixel (50).
		bottom = Math.max(0, bottom % 2 != 1? bottom - 1 : bottom);
		volumeRect = new RectF(left, top, right, bottom);
		// A separate RectF with the same bounds, so changing what getBoundChartRect returns leaves
		// volumeRect unchanged.
		this.setBoundChartRect(new RectF(left, top, right, bottom));
		this.centerY = (int)(volumeRect.centerY());
	}
	
	/**
	 * 將 primary range 初始化
	 */
	public void loadPrimaryRange(){
		// With no primary data the previous range values stay in place.
		if(this.primaryData!=null){
			this.rangeStart = this.primaryData.getFirstIndex();
			this.rangeEnd = this.primaryData.getLastIndex();
			this.rangeSpan = this.primaryData.getVisibleCount();
		}
	}
	
	/**
	 * 將 compare range 初始化
	 */
	public void loadCompareRange(){
		// Reads chartView.subData as it is at call time, not the compareData field.
		if(this.chartView.subData != null){
			this.compareStart = this.chartView.subData.getFirstIndex();
			this.compareEnd = this.chartView.subData.getLastIndex();
			this.compareSpan = this.chartView.subData.getVisibleCount();
		}
	}
	
	/**
	 * The outline uses the grid paint in night mode; two more lines trace the left edge at x 0 and
	 * the bottom across the label strip.
	 */
	public void drawFrame(Canvas canvas)
	{
		// 畫一個由下到上，白色的框，只畫下半圖
		canvas.drawRect(volumeRect, (TabFragment.dayNightFlag==true)?this.gridStrokePaint:this.axisPaint);
		
        // 畫出Y 軸左 軸
        canvas.drawLine(0, 0, 0, volumeRect.bottom, this.axisPaint);
        // 畫出X 軸下 軸
        canvas.drawLine(0, volumeRect.bottom, volumeRect.left, volumeRect.bottom, this.axisPaint);
		
		// In night mode this redraws the left edge in the grid colour and the right and bottom
		// edges in the white axis paint.
		if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {
			// 貫穿線
			canvas.drawLine(volumeRect.left, volumeRect.top, volumeRect.left, volumeRect.bottom, this.gridStrokePaint);
			canvas.drawLine(volumeRect.right, volumeRect.top, volumeRect.right, volumeRect.bottom, this.axisPaint);
			canvas.drawLine(volumeRect.left, volumeRect.bottom, volumeRect.right, volumeRect.bottom, this.axisPaint);
		}
	}
	

	
	public void drawCompareBars(Canvas canvas)
	{
		// Types other than these two draw nothing.
		switch (volumeChartType)
		{
			case InOutRange:
				drawCompareInOut(canvas);
				break;
			case Volume:
				drawCompareVolume(canvas);
				break;
		}
	}
	
	/**
	 * Bars first, then the 0 and half-maximum labels, all scaled by the shared maxVolume.
	 */
	private void drawCompareInOut(Canvas canvas) {
		//畫圖與寫字
		for(int key : this.compareBars.keySet()){
			drawInOutBar(key, this.compareBars.get(key).getVolume(),
					this.compareBars.get(key).getInVolume(), 
					this.maxVolume, 
					canvas);
		}
		drawScale(this.maxVolume, true, canvas);
	}

	private void drawCompareVolume(Canvas canvas) {
		if(this.primaryData == null || this.primaryData.quote == null)
			return;
		
		double maxVolume = 0.0;
		maxVolume = this.maxVolume.doubleValue();

		//畫最左右兩邊水平格線和股價秤,據LastClosePrice畫左右價差
		Double lastClosePrice = 0.0;
		// Called before the bars because it sets maxVolumeScale, which drawSellBar divides by.
		drawGridAndLabels(maxVolume, true, canvas);
			
		//查buyBars裡面中間的map，裡面的key是幾分鐘，value是成交量.
		for (int key : this.compareBars.keySet())
			//從成交量的HashMap中去算成交量，做垂直線
			drawSellBar(key, Double.valueOf(this.compareBars.get(key).getVolume()), maxVolume, canvas);
	}
	
	public void drawPrimaryBars(Canvas canvas)
	{
		switch (volumeChartType)
		{
			case InOutRange:
				drawPrimaryInOut(canvas);
				break;
			case Volume:
				drawPrimaryVolume(canvas);
				break;
		}
	}

	private void drawPrimaryInOut(Canvas canvas) {
		if(this.primaryData == null || this.primaryData.quote == null)
			return;
		//畫圖與寫字
		for(int key : this.primaryBars.keySet()){
			drawInOutBar(key, this.primaryBars.get(key).getVolume(),
					this.primaryBars.get(key).getInVolume(), 
					this.maxVolume, 
					canvas);
		}
		drawScale(this.maxVolume, true, canvas);
		
	}
	
	/**
	 * Draws the scale for in/out mode: a 0 line at the centre, then one level at half of maxValue
	 * above and below it. Example: maxValue 2000, height 98, centre 50 gives gap 1000 and an
	 * offset of 1000*98/2000/2 = 24.5, so lines at y 25 and 74, both labelled 1000.
	 */
	private void drawScale(Double maxValue, boolean isPrice, Canvas canvas){
		// Value Line Scale
		int scaleAmount = gridDivisions/2; // e.g. 2
		// intValue truncates, so 2001 gives a gap of 1000.
		int gap = Double.valueOf(maxValue / scaleAmount).intValue();
		for (int i = 0; i < scaleAmount; i++) {
			if(i==0){ // 圖外橫線數字
				if (isPrice) {
					canvas.drawRect(volumeRect.left-1, volumeRect.centerY()+1, volumeRect.left  , volumeRect.centerY()-1, this.tickFillPaint);
					// The +5 lowers the baseline so the text sits roughly centred on the line.
					canvas.drawText("0", volumeRect.left - 5, volumeRect.centerY()+5, textPaint);
				}
				//圖內橫線
				drawDashedLine(volumeRect.left, volumeRect.centerY(), volumeRect.right, volumeRect.centerY(), 3, canvas, gridPaint);
			}
			// 取中心點上下分開的CVol 顯示Vol 數字
			else{ 
				Integer gridValue = (gap * i); // e.g. 1000
				int upperY = (int) (volumeRect.centerY() - ((gridValue * volumeRect.height()) / maxValue / 2));
				int lowerY = (int) (volumeRect.centerY() + ((gridValue * volumeRect.height()) / maxValue / 2));
				String text = gridValue.toString();
				// 顯示圖外數字
				if (isPrice) {
					canvas.drawRect(volumeRect.left-1, upperY+1, volumeRect.left  , upperY-1, this.tickPaint);
					canvas.drawText(text, volumeRect.left - 5, upperY + 5, textPaint);
					canvas.drawRect(volumeRect.left-1, lowerY+1, volumeRect.left  , lowerY-1, this.tickPaint);
					canvas.drawText(text, volumeRect.left - 5, lowerY + 5, textPaint);
				}
				// 顯示圖內橫線
				drawDashedLine(volumeRect.left, upperY, volumeRect.right, upperY, 3, canvas, gridPaint);
				drawDashedLine(volumeRect.left, lowerY, volumeRect.right, lowerY, 3, canvas, gridPaint);
			}			
		}		
	}
	
	/**
	 * Turns the primary quote samples into one bar per pixel column. Samples are read in list
	 * order, and those that map to the same x are summed. A column is stored when x changes, and
	 * the last one after the loop.
	 */
	public void buildPrimaryBars(){
		switch (volumeChartType) {
		case Volume: 
		{
			// Here the null check comes before the clear, so the previous bars remain; in
			// InOutRange the clear comes first.
			if(this.primaryData == null || this.primaryData.quote == null)
				return;
			
			//先歸零，將舊圖清除
			primaryBars.clear();

			// 跑一次迴圈:處理這個symbol有幾次成交，切成幾段，各段內部的每次成交的value加起來就是這段成交量
			int barX = 0;
			/**類成交量的累計*/
			Double aggregate = 0.0;
			maxVolume = 0.0;
			/**買方百分比*/
			float lastRatioA = 0.0f;
			/**賣方百分比*/
			float lastRatioB = 0;
				
			//處理quote本身的成交內容
			List<RtSample> items = this.primaryData.quote.getSamples();
			// Locks the sample list so its size and items do not change while the loop reads them,
			// as long as other code that changes it locks the same list.
			synchronized(items)
			{ 
				int count = items.size();
				// The map is already cleared and maxVolume is 0, so an empty list leaves nothing
				// to draw.
				if(count == 0) // Symbol Changed soon
					return;
				
				for (int i = 0; i < count; i++)
				{					
					RtSample rtSample = items.get(i);
					
					int minute = rtSample.getMinute();
					if (minute > this.primaryData.getLastIndex())
						break;
					
					// The int cast applies to the product, then int division by rangeSpan: width
					// 300, span 270 maps index 1 to 300/270 = 1 and index 2 to 2. Values below 1
					// become 1, so indexes 0 and 1 share a column one pixel inside the left edge.
					int curX = (int) (this.primaryData.toDisplayIndex(minute) * volumeRect.width()) / rangeSpan;
					if (curX < 1){
						curX = 1;
					}
					curX = (int) (curX + volumeRect.left);
	
					if (curX >= volumeRect.right)
						break;
					
					// barX 0 means no column has been started, since curX is at least left + 1.
					if (barX != curX)
					{
						if (barX > 0)
						{
							primaryBars.put(barX, new VolumeBar(aggregate, lastRatioA, lastRatioB));
							if (maxVolume.compareTo(aggregate) < 0)
								maxVolume = aggregate;
							aggregate = 0.0;
						}
						barX = curX;
					}
					
					// Only the ratios of the last sample in a column are kept in its bar.
					lastRatioA = rtSample.getRatioA();
					lastRatioB = rtSample.getRatioB();
					
					aggregate += rtSample.getDelta();
				}
			}
			//塞最後已經算好，但還差"算最後一次和塞最後一個"的資料
			if (barX > 0){
				// The loop stores a column only when the next one starts, so the last column is
				// stored here.
				primaryBars.put(barX, new VolumeBar(aggregate, lastRatioA, lastRatioB));
				if (maxVolume < aggregate)
					maxVolume = aggregate;
			}
			
			// 如果最大值為零，清掉primaryBars所有資料
			if (maxVolume == 0.0)
				primaryBars.clear();			
			break;
		}
		case InOutRange: 
		{
			// 跑一次迴圈抓出外盤內盤之各別的成交量
			int barX = 0;
			/**內盤*/
			double inVolume = 0;
			/**外盤*/
			double outVolume = 0;
			/**成交價格向下探內盤的最大值*/
			maxVolume = 0.0;
			/**買方百分比*/
			float lastRatioA = 0.0f;
			/**賣方百分比*/
			float lastRatioB = 0;
			
			// In this mode the map is cleared before the null check, so missing data leaves it
			// empty.
			primaryBars.clear();
			
			if(this.primaryData == null || this.primaryData.quote == null)
				return;
			List<RtSample> items = this.primaryData.quote.getSamples();
			synchronized (items) {
				
				int count = items.size();
				if(count == 0) // Symbol Changed, no tick currently
					return;
				
				for (int i = 0; i < count; i++)
				{					
					RtSample rtSample = items.get(i);
					
					int minute = rtSample.getMinute();
					if (minute > this.primaryData.getLastIndex())
						break;
					
					// Unlike Volume mode, samples before the first visible minute are skipped, not
					// clamped.
					if (minute < this.primaryData.getFirstIndex()) // 時間沒到螢幕開頭
						continue;
					
					// Width and left are truncated to int first, so the whole expression uses int
					// division and there is no clamp to 1.
					int curX = this.primaryData.toDisplayIndex(minute) * Float.valueOf(volumeRect.width()).intValue()	/ rangeSpan + Float.valueOf(volumeRect.left).intValue();	
					
					if (curX >= volumeRect.right)
						break;
					
					if (barX != curX)
					{
						if (barX > 0){ 
							// 存
							if(!primaryBars.containsKey(barX)){
								// A column already in the map keeps its first totals; maxVolume
								// tracks the larger of the out and in sums.
								primaryBars.put(barX, new VolumeBar(outVolume, inVolume, lastRatioA, lastRatioB));

								if (maxVolume < outVolume)
									maxVolume = outVolume;
								if (maxVolume < inVolume)
									maxVolume = inVolume;
							}
							// reset
							outVolume = 0.0;
							inVolume = 0.0;
						}
						barX = curX;
					}
					
					lastRatioA = rtSample.getRatioA();
					lastRatioB = rtSample.getRatioB();

					// resolveSide classifies each sample price against the ratios; a sample that
					// is neither IN nor OUT adds to neither sum.
					if(LimitSide.resolveSide(rtSample.getPrice(), lastRatioA, lastRatioB) == LimitSide.IN){
						inVolume += rtSample.getDelta();
					}
					else if(LimitSide.resolveSide(rtSample.getPrice(), lastRatioA, lastRatioB) == LimitSide.OUT){
						outVolume += rtSample.getDelta();
					}
				}
			}
			//塞最後已經算好，但還差"算最後一次和塞最後一個"的資料
			if (barX > 0 && (!primaryBars.containsKey(barX))){ // if not net
				// Stores the last column unless that x is already in the map.
				primaryBars.put(barX, new VolumeBar(outVolume, inVolume, lastRatioA, lastRatioB));
				if (maxVolume < outVolume)
					maxVolume = outVolume;
				if (maxVolume < inVolume)
					maxVolume = inVolume;
			}

			// 如果最大值為零，清掉primaryBars所有資料
			if (maxVolume == 0.0)
				primaryBars.clear();	
			break;
		}
		}
	}
	
	// 建立保持和主要項目繪製的同一次成交
	public void buildCompareBars(ChartState chartState){
		// A new ChartState loaded with the current symbol; this local hides the compareData field,
		// which stays unchanged.
		ChartState compareData = new ChartState();
		compareData.loadCurrentSymbol();
		
		switch (volumeChartType) {
		case Volume: 
		{
			// Only the symbol is checked before quote.getSamples() is read.
			if(compareData.getCurrentSymbol() == null)
				return;
			//先歸零，將舊圖清除
			compareBars.clear();

			// 跑一次迴圈:處理這個symbol有幾次成交，切成幾段，各段內部的每次成交的value加起來就是這段成交量
			int barX = 0;
			/**類成交量的累計*/
			Double aggregate = 0.0;
			maxVolume = 0.0;
			/**買方百分比*/
			float lastRatioA = 0.0f;
			/**賣方百分比*/
			float lastRatioB = 0;
				
			//處理quote本身的成交內容
			List<RtSample> items = compareData.quote.getSamples();
			synchronized(items)
			{ 
				int count = items.size();
				if(count == 0) // Symbol Changed soon
					return;
				
				for (int i = 0; i < count; i++)
				{					
					RtSample rtSample = items.get(i);
					
					int minute = rtSample.getMinute();
					if (minute > compareData.getLastIndex())
						break;
					
					// Shifts the compare display index by compareStart - rangeStart and divides by
					// the primary rangeSpan, so both series share one x scale: with compareStart 5
					// and rangeStart 0, compare index 0 lands where primary index 5 does. Both
					// load methods must have run first.
					int curX = (int) ((compareData.toDisplayIndex(minute)+this.compareStart-this.rangeStart) * volumeRect.width()) / rangeSpan;
					if (curX < 1){
						curX = 1;
					}
					curX = (int) (curX + volumeRect.left);
	
					if (curX >= volumeRect.right)
						break;
					
					if (barX != curX)
					{
						if (barX > 0)
						{
							compareBars.put(barX, new VolumeBar(aggregate, lastRatioA, lastRatioB));
							if (maxVolume.compareTo(aggregate) < 0)
								maxVolume = aggregate;
							aggregate = 0.0;
						}
						barX = curX;
					}
					
					lastRatioA = rtSample.getRatioA();
					lastRatioB = rtSample.getRatioB();
					
					aggregate += rtSample.getDelta();
				}
			}
			//塞最後已經算好，但還差"算最後一次和塞最後一個"的資料
			if (barX > 0){
				compareBars.put(barX, new VolumeBar(aggregate, lastRatioA, lastRatioB));
				if (maxVolume < aggregate)
					maxVolume = aggregate;
			}
			
			// 如果最大值為零，清掉compareBars所有資料
			if (maxVolume == 0.0)
				compareBars.clear();			
			break;
		}
		case InOutRange: 
		{
			// 跑一次迴圈抓出外盤內盤之各別的成交量
			int barX = 0;
			/**內盤*/
			double inVolume = 0;
			/**外盤*/
			double outVolume = 0;
			/**成交價格向下探內盤的最大值*/
			maxVolume = 0.0;
			/**買方百分比*/
			float lastRatioA = 0.0f;
			/**賣方百分比*/
			float lastRatioB = 0;
			
			compareBars.clear();
			
			// Same flow as the primary InOutRange case, on the locally loaded compare data.
			if(compareData.getCurrentSymbol() == null)
				return;
			List<RtSample> items = compareData.quote.getSamples();
			synchronized (items) {
				
				int count = items.size();
				if(count == 0) // Symbol Changed, no tick currently
					return;
				
				for (int i = 0; i < count; i++)
				{					
					RtSample rtSample = items.get(i);
					
					int minute = rtSample.getMinute();
					if (minute > compareData.getLastIndex())
						break;
					
					if (minute < compareData.getFirstIndex()) // 時間沒到螢幕開頭
						continue;
					
					// Same shifted mapping as the Volume case, with int-truncated width and left
					// and no clamp.
					int curX = (compareData.toDisplayIndex(minute)+this.compareStart-this.rangeStart) * Float.valueOf(volumeRect.width()).intValue()	/ rangeSpan + Float.valueOf(volumeRect.left).intValue();	
					
					if (curX >= volumeRect.right)
						break;
					
					if (barX != curX)
					{
						if (barX > 0){ 
							// 存
							if(!compareBars.containsKey(barX)){
								compareBars.put(barX, new VolumeBar(outVolume, inVolume, lastRatioA, lastRatioB));
	
								if (maxVolume < outVolume)
									maxVolume = outVolume;
								if (maxVolume < inVolume)
									maxVolume = inVolume;
							}
							// reset
							outVolume = 0.0;
							inVolume = 0.0;
						}
						barX = curX;
					}
					
					lastRatioA = rtSample.getRatioA();
					lastRatioB = rtSample.getRatioB();

					if(LimitSide.resolveSide(rtSample.getPrice(), lastRatioA, lastRatioB) == LimitSide.IN){
						inVolume += rtSample.getDelta();
					}
					else if(LimitSide.resolveSide(rtSample.getPrice(), lastRatioA, lastRatioB) == LimitSide.OUT){
						outVolume += rtSample.getDelta();
					}
				}
			}
			//塞最後已經算好，但還差"算最後一次和塞最後一個"的資料
			if (barX > 0 && (!compareBars.containsKey(barX))){ // if not net
				compareBars.put(barX, new VolumeBar(outVolume, inVolume, lastRatioA, lastRatioB));
				if (maxVolume < outVolume)
					maxVolume = outVolume;
				if (maxVolume < inVolume)
					maxVolume = inVolume;
			}

			// 如果最大值為零，清掉compareBars所有資料
			if (maxVolume == 0.0)
				compareBars.clear();	
			break;
		}
		}
	}
	
	private void drawPrimaryVolume(Canvas canvas)
	{
		// Returns before the grid is drawn, so the panel gets only the frame from onDraw.
		if(this.primaryData == null || this.primaryData.quote == null)
			return;
		
		Double lastClosePrice;
		double maxVolume = 0.0;
		lastClosePrice = 0.0;
		maxVolume = this.maxVolume.doubleValue();

		//畫最左右兩邊水平格線和股價秤,據LastClosePrice畫左右價差
		drawGridAndLabels(maxVolume, true, canvas);
			
		//查buyBars裡面中間的map，裡面的key是幾分鐘，value是成交量.
		for (int key : this.primaryBars.keySet())
			//從成交量的HashMap中去算成交量，做垂直線
			drawBuyBar(key, Double.valueOf(this.primaryBars.get(key).getVolume()), maxVolume, canvas);
	}
	
	/**
	 * 畫內盤外盤柱狀圖
	 * @param x
	 * @param outVolume 外盤盤量
	 * @param inVolume 內盤量
	 * @param maxVolume 最大量
	 * @param canvas
	 */
	private void drawInOutBar(int x, double outVolume, double inVolume, double maxVolume, Canvas canvas){
		// Each half of the rectangle stands for maxVolume: with max 2000 and height 98, an
		// in-volume of 500 gives 500*98/4000 = 12.25, so a 12 px line down from centerY. In-volume
		// is capped at height - 1; out-volume, never above maxVolume, reaches at most half the
		// height.
		int accH = 0;
		//內盤量
		if(inVolume != 0){
			accH=(int) (inVolume * ((double) volumeRect.height()/ (maxVolume * 2)));
			if (accH >= volumeRect.height())
				accH = (int) (volumeRect.height()-1);
			canvas.drawLine(x, centerY, x, centerY + accH, inVolumePaint);			

		}
		//外盤量
		if(outVolume != 0){
			accH=(int) (outVolume * ((double) volumeRect.height()/ (maxVolume * 2)));
			canvas.drawLine(x, centerY, x, centerY - accH, outVolumePaint);

		}		
	}
	
	//畫買方 
	private void drawBuyBar(int x, Double accvol, Double userdata, Canvas canvas)
	{
		// Double == 0.0 unboxes and compares the numbers.
		if (accvol == 0.0)
			return;
			
		// maxVolumeScale is at least the largest column total, so a bar never goes past the top:
		// max 1001 gives scale 1004, and with height 98 the highest bar is 97 px. Bars of 1 px or
		// less are drawn as a 1 px square, so small non-zero volume stays visible.
		int accH = (int) (accvol.doubleValue() * ((double) volumeRect.height()) / ((double)this.maxVolumeScale));
		if (accH <= 1)
			canvas.drawRect(x, volumeRect.bottom -1, x + 1, volumeRect.bottom, buyVolumePaint);
		else
			canvas.drawLine(x, volumeRect.bottom - accH, x, volumeRect.bottom, buyVolumePaint);
	}
	
	//畫賣方 
	private void drawSellBar(int x, Double accvol, Double userdata, Canvas canvas)
	{
		if (accvol.doubleValue() == 0.0)
			return;
			
		// Same scaling as drawBuyBar, with the sell colour.
		int accH = (int) (accvol.doubleValue() * ((double) volumeRect.height()) / ((double)this.maxVolumeScale));
		if (accH <= 1)
			canvas.drawRect(x, volumeRect.bottom - 1, x + 1, volumeRect.bottom, sellVolumePaint);
		else
			canvas.drawLine(x, volumeRect.bottom - accH, x, volumeRect.bottom, sellVolumePaint);
	}
	
	/**
	 * 他TM在算每gridDivisions等分的順序，有形成一個額外的格線陣列
	 * @param maxVolume
	 * @param volul
	 * @param canvas
	 */
	private void drawGridAndLabels(final Double maxVolume, boolean volul, Canvas canvas)
	{
		// Draws the three inner horizontal lines for Volume mode and, when there is volume, their
		// labels.
		Double accvol = Double.valueOf(0.0);
		int accH = 0;
		// Rounds up division of the whole-number maximum by gridDivisions: 1001 gives (1001 + 3)/4
		// = 251, so the lines read 251, 502 and 753 and the top is 1004.
		Double tickStep = Double.valueOf(((long)maxVolume.doubleValue() + gridDivisions - 1) / gridDivisions);
		tickStep = Double.valueOf(String.format("%.0f", tickStep));
		//最大柱狀值
		this.maxVolumeScale = (int) (tickStep.doubleValue() * this.gridDivisions);
		//算格線的y座標
		for (int i = 1; i < gridDivisions; i++)
		{
			accvol = tickStep * i;
			// Lines go up from the bottom in quarters: with bottom 99 and height 98, the first is
			// at 99 - 24.5, cast to 74.
			accH = (int) (volumeRect.bottom - (volumeRect.height() * i / gridDivisions));
			
			if (volul){

				// whole units, thousands past four digits: the labels stand in the strip left of the chart
				String txt = PriceFormatter.formatInUnits(accvol.floatValue(), 4);
				
				// Any smaller warrant text size set below is undone at 821, so one long label
				// doesn't shrink the next ones.
				float savedTextSize = textPaint.getTextSize();
				// HINT : 權證的成交量面板Y軸價格字體稍微放大
				if (CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getMarket() == SecurityType.Warrant) {
			        if (txt.length() >= 6) {
			        	float priceTextSize = getResources().getDimension(AppResources.DimenRes.smaller_priceTextSize);
			        	textPaint.setTextSize(priceTextSize);					
			        }
				}
				
				// With no volume the lines are drawn but not labelled.
				if (maxVolume.doubleValue() > 0)
				{
					canvas.drawRect(volumeRect.left-1, (float)accH+1 , volumeRect.left  , (float)accH-1, this.tickFillPaint);
					canvas.drawText(txt,
							volumeRect.left
									- 5 , accH+5,
							textPaint);
				}
				textPaint.setTextSize(savedTextSize);
			}
			
			drawDashedLine(volumeRect.left, accH, volumeRect.right, accH, 1, canvas, gridPaint);
		}
	}
	
	/**
	 * 繪製一條垂直線，模擬時間長
	 * @param canvas
	 */
	public void drawTimeGrid(Canvas canvas)
	{
		// Draws a vertical dashed line every 30 minutes of the minute index, skipping gap minutes.
		// curTime steps to the next multiple of 30 after rangeStart: rangeStart 525 gives 15, so
		// lines at 540, 570 and so on, until past rangeEnd or the right edge.
		int timeX = this.rangeStart;
		int curX = (int) volumeRect.left;
		int curTime = 30 - rangeStart % 30;
		
		while (timeX % 60 < 60 && (curX < volumeRect.right) && (timeX = this.rangeStart + curTime) <= this.rangeEnd)
		{
			//取得間隔
			if(!this.primaryData.isInGap(timeX))
			{
				// Float division by rangeSpan puts each line at the same relative x as the bars of
				// that minute.
				curX = (int) (volumeRect.left + this.primaryData.toDisplayIndex(timeX) * volumeRect.width() / rangeSpan);
				
			    drawDashedLine(curX, volumeRect.top, curX, volumeRect.bottom, 1, canvas , gridPaint);
			}
			
			curTime += 30;	
		}
	}
	
	/**
	 * 畫一條虛線
	 * @param x1 從哪個x座標開始
	 * @param y1 從哪個y座標開始
	 * @param x2 畫到哪個x座標
	 * @param y2 畫到哪個y座標
	 * @param length 虛線段長度
	 * @param canvas
	 * @param paint
	 */
	public static void drawDashedLine(float x1, float y1, float x2,float y2, float length, Canvas canvas,Paint paint) {
		
		// Draws alternating dash and gap segments of the given length from the start point toward
		// the end: stage 0 draws one, stage 1 skips one. Each step moves toward larger x
		// (horizontal) or larger y (vertical or slanted), so the start must have the smaller
		// coordinate. Example: horizontal from 0 to 7, length 3, gives a dash 0–3, a gap 3–6 and a
		// tail 6–7.
		float delta_X = x2 - x1;
		float delta_Y = y2 - y1;
		float m = (float) Math.sqrt((delta_X * delta_X + delta_Y * delta_Y));
		int stage = 0;
		
		//垂直時的狀況
		if(x1 == x2)
		{
			float midX = x1;
			float midY = y1;
			while(true)
			{
				// Within one pass of the loop a dash and the gap after it can both be taken before
				// the remaining length is checked.
				if(m >= length && stage == 0){
					
					//repeat the drawing process
					m = m - length;
					midY = midY + length;
					
					canvas.drawLine(x1, y1, x1, midY, paint);
					//change the coor of new start point
					y1 = midY;
					stage = 1;
				}
				//終止位置超過一個subline則，動態規劃在起始點之後畫上控制點
				if(m >= length && stage == 1){
					
					//Update the m
					m = m - length;
					midY = midY + length;
					
					//change the coor of the new start point and draw the actual control point
					y1 = midY;
					stage = 0;
				}
				//終止位置不到一個subline則，動態規劃在起始點之後畫上控制點
				if(m < length && stage == 0){
					// A remainder shorter than one dash is drawn only if it falls in a dash stage;
					// in a gap stage nothing more is drawn.
					canvas.drawLine(midX, midY, x2, y2, paint);
					break;
				}
				//終止位置不到一個subline則
				if(m < length && stage == 1){
					//由於動態控制，此case會掉出
					break;
				}
				continue;
			}
		}
		//水平時的狀況
		else if(y1 == y2){
			//垂直斜率不存在的狀況
			float midX = x1;
			float midY = y1;
			//在含有終點的subLines前的每個線段
			while(true){
				//在含有筆為起始點的subLines中
				if(m >= length && stage == 0){
					
					//repeat the drawing process
					m = m - length;
					midX = midX + length;
					
					canvas.drawLine(x1, y1, midX, y1, paint);
					//change the coor of new start point
					x1 = midX;
					stage = 1;
				}
				//終止位置超過一個subline則，動態規劃在起始點之後畫上控制點
				if(m >= length && stage == 1){
					
					//Update the m
					m = m - length;
					midX = midX + length;
					
					//change the coor of the new start point and draw the actual control point
					x1 = midX;
					stage = 0;
				}
				//終止位置不到一個subline則，動態規劃在起始點之後畫上控制點
				if(m < length && stage == 0){
					canvas.drawLine(midX, midY, x2, y2, paint);
					break;
				}
				//終止位置不到一個subline則
				if(m < length && stage == 1){
					//由於動態控制，此case會掉出
					break;
				}
				continue;
			}
		}
		//斜率存在的狀況
		else{
			// m1 is dx/dy; each step moves length/sqrt(m1²+1) in y and m1 times that in x, so each
			// segment is one length along the line.
			float m1 = (x2-x1)/(y2-y1);
			float midX = x1;
			float midY = y1;
			while(true){
				if(m >= length && stage == 0){
					
					//repeat the drawing process (update the length)
					m = m - length;
					midY = (float) Math.sqrt((length * length)/((m1*m1)+1)) + midY;
					midX = x1 + (midY - y1) * m1;
					
					canvas.drawLine(x1, y1, midX, midY, paint);
					//change the coor of new start point
					x1 = midX;
					y1 = midY;
					stage = 1;
				}
				//終止位置超過一個subline則，動態規劃在起始點之後畫上控制點
				if(m >= length && stage == 1){
					
					//Update the m
					m = m - length;
					midY = midY + (float) Math.sqrt((length * length)/((m1*m1)+1));
					midX = x1 + (midY - y1) * m1;
					
					//change the coor of the new start point and draw the actual control point
					x1 = midX;
					y1 = midY;
					stage = 0;
				}
				//終止位置不到一個subline則，動態規劃
				if(m < length && stage == 0){
					canvas.drawLine(midX, midY, x2, y2, paint);
					break;
				}
				//終止位置不到一個subline則
				if(m < length && stage == 1){
					//由於動態控制，此case會掉出
					break;
				}
				continue;
			}
		}
	}

	/**
	 * 量能柱繪圖
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{	
		//取得量能柱繪製區域之長與寬
		this.setViewSize(this.getWidth(), this.getHeight());
		// The size is taken from getWidth and getHeight first, so volumeRect matches the current
		// layout before anything is drawn.
		if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) { // 夜間模式
			canvas.drawColor(Color.BLACK);		
		}
		else {
			canvas.drawColor(Color.WHITE);				
		}
	
		//資料異常、未Load PriceInitState 或資料沒有tick/kbar則pass
		if (this.chartView.mainData == null || this.chartView.mainData.getSymbol() == null
				|| "".equals(this.chartView.mainData.getSymbol()) || this.primaryData.quote == null)
		{
			// Without a symbol or a quote, only the empty frame is drawn.
			this.drawFrame(canvas);
			return;
		}
		
		//取出charstate後將primaryRange更換
		this.loadPrimaryRange();
		
		// Same condition as setVolumeChartType: both maps are rebuilt, and compare bars are drawn
		// only while touchView.locked is set.
		if(TabFragment.buttonsHighlighted && !PortfolioManager.getCurrentItem().equals("")){
			this.loadCompareRange();
			buildPrimaryBars(); // 重建主要項目繪圖資料
			buildCompareBars(chartView.subData); // 重建比較項目繪圖資料
			if(touchView.locked){
				drawCompareBars(canvas); // 繪製比較項目圖				
			}
		}
		
		// Also runs when not locked on the compare path; this second build of the primary bars
		// restores maxVolume, which the compare build overwrote.
		if(!touchView.locked || !TabFragment.buttonsHighlighted){
			buildPrimaryBars(); // 重建主要項目繪圖資料
			drawPrimaryBars(canvas); //繪製主要項目圖
		}
		
		//繪製時間長 + 左右兩邊邊框
		this.drawTimeGrid(canvas);
		// The frame is drawn last so it sits over the bars and grid.
		this.drawFrame(canvas);
	}
	
	public void refresh()
	{
		//資料異常、未Load PriceInitState 或資料沒有tick/kbar則pass
		if(getVisibility() == View.GONE)
		{
			// A GONE view is not drawn, so onDraw will not rebuild anything; this rebuilds the
			// maps directly. A visible view rebuilds inside onDraw after the invalidate below.
			if (this.chartView.mainData == null || this.chartView.mainData.getSymbol() == null
					|| "".equals(this.chartView.mainData.getSymbol()) || this.primaryData.quote == null)
				return;
			
			this.loadPrimaryRange();
			if(TabFragment.buttonsHighlighted && !PortfolioManager.getCurrentItem().equals("") && touchView.locked){
				buildCompareBars(chartView.subData); 
			}
			else {
				buildPrimaryBars();// 重建主要項目繪圖資料						
			}
		}
		this.invalidate();
	}
	
	
	@Override
    protected void onLayout(boolean isLayoutChanged, int l, int t, int r, int b)
    {
		super.onLayout(isLayoutChanged, l, t, r, b);
    	// Only the static height is refreshed here; the width comes from the last setViewSize.
    	this.viewHeight = this.getHeight();
		this.updateChartRect();
    }

	/**	
	 * 繪圖區設定寬度及高度
	 * @param rect
	 */
	public void setBoundChartRect(RectF rect) {
			// Set by updateChartRect on every resize.
			boundChartRect = rect;
		}
		
	/**
	 * 取得繪圖區寬度及高度
	 */
	public RectF getBoundChartRect() {
		return boundChartRect;
	}
	
	
}
