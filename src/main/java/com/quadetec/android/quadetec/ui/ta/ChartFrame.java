/*
 * Draws the background, borders and dashed grid lines behind a chart screen whose panels are
 * separate views found through the host fragment. bindHost must run first: it looks up the main
 * chart, the date view and three indicator panels, and it fixes the paint colors and border width.
 * onDraw returns early until bindHost has run. It then works from the bottom up: panel 0 is
 * lowest, then panel 2, then panel 1. Each panel block moves a running bottom edge upward, and the
 * last step grids the main chart area above the date view.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.chart.ChartView;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.R;

public class ChartFrame extends View {
	TaChartFragment host;
	private final Paint borderPaint = new Paint();
	private final Paint gridPaint = new Paint();
	private View mainChartView;
	private View dateView;
	private SubChart indicatorChart0;
	private SubChart indicatorChart1;
	private SubChart indicatorChart2;
	/**
	 * Border color chosen in bindHost and re-applied to borderPaint before each separator line is
	 * drawn.
	 */
	private int lineColor;
	private int gridColor;
	private ChartFrame selfRef;
	Display display;

	public ChartFrame(Context context) {
		super(context);
	}

	public ChartFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Rebinds only when a different fragment is passed, so repeated calls with the same host keep
	 * the existing view lookups and paints.
	 */
	public void setHost(TaChartFragment tachart) {
		if (tachart != host) {
			bindHost(tachart);
		}
	}

	/**
	 * Colors and stroke width are fixed here from the current day/night flag. A later flag change
	 * alters only the background painted in onDraw until this runs again.
	 */
	public void bindHost(TaChartFragment tachart) {
		selfRef = this;
		host = tachart;
		mainChartView = tachart.findView(R.id.mainChart);
		dateView = tachart.findView(R.id.dateView);
		indicatorChart1 = (SubChart) tachart.findView(R.id.subChart1);
		indicatorChart2 = (SubChart) tachart.findView(R.id.subChart2);
		indicatorChart0 = (SubChart) tachart.findView(R.id.subChart0);

		borderPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStyle(Paint.Style.STROKE);
		// Night mode of the trend product uses its own chart colors.
		 if(Quadetec.isTrendProduct()){
			if(TabFragment.dayNightFlag){
				lineColor=Color.GRAY;
				gridColor=getResources().getColor(R.color.trendChartGridColor);
			}else{
				lineColor=Color.BLACK;
				gridColor=Color.GRAY;
			}
		}else{
			lineColor = Color.BLACK;
			gridColor = Color.GRAY;
		}
		borderPaint.setColor(lineColor);
		
		gridPaint.setColor(gridColor);

		display = ((WindowManager) tachart.getActivity()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Wider borders when the shorter side of the screen exceeds 480 px.
		if (display.getWidth() > display.getHeight()) {
			// Example: on a 1280x720 display the shorter side, 720, exceeds 480, so borders are 2
			// px; on 800x480 the shorter side equals 480 and borders stay 1 px.
			borderPaint.setStrokeWidth(display.getHeight() > 480 ? 2 : 1);
		} else {
			borderPaint.setStrokeWidth(display.getWidth() > 480 ? 2 : 1);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing to draw before bindHost has run
		if (mainChartView == null)
			return;
		// Night mode of the trend product draws on black.
		if(Quadetec.isTrendProduct() && TabFragment.dayNightFlag){
			canvas.drawColor(Color.BLACK);
		}
		else
			canvas.drawColor(Color.WHITE);

		int width = getWidth();
		int height = getHeight();

		// Only non-trend products get a full rectangle border. The trend product draws just a top
		// line, and only in night mode when the view is wider than tall.
		if (!Quadetec.isTrendProduct()){

			// 畫四周的邊線
			canvas.drawRect(0, 0, width + 10, height - 1, borderPaint);
		}else if(TabFragment.dayNightFlag){
			int marginTop = 1;
			if (width > height) {
				canvas.drawLine(0, marginTop - 1, width, marginTop - 1,
						borderPaint);
			}
		}
		// bottom starts one pixel above the view's bottom edge, and each panel block moves it up
		// past that panel. GONE panels take no space, while INVISIBLE ones still reserve their
		// space and get a separator line.
		int marginTop = 1;
		int marginBottom = 1;
		int bottom = height - marginBottom;
		if(indicatorChart0.getVisibility() == View.VISIBLE || indicatorChart0.getVisibility() == View.INVISIBLE){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)indicatorChart0.getLayoutParams();
			// Top edge of the panel: rise from the current bottom by the panel height plus its
			// bottom margin, then drop one pixel for marginTop.
			float y = bottom - indicatorChart0.getHeight() - params.bottomMargin + marginTop;
			if(indicatorChart0.getVisibility() == View.VISIBLE)
				ChartView.drawDashedLine(0, y, width, y, 3, canvas, gridPaint);
			// Panels with a value branch get three lines at 1/5, 2/5 and 3/5 of h. For h = 100 and
			// y = 300 they fall at 320, 340 and 360, each drawn 1 px higher.
			if(indicatorChart0.hasValueBranch()){
				
				int h = indicatorChart0.getHeight()-params.bottomMargin;
				
				for(int i = 1; i < 4; i++){
					int y2 = (int)(h*i/5 +y);	
					if(indicatorChart0.getVisibility() == View.VISIBLE)
						ChartView.drawDashedLine(0, y2-1, width, y2-1, 3, canvas, gridPaint);					
				}				
			}else{
				// Otherwise the three lines sit at quarters of the panel height plus one pixel.
				int h = indicatorChart0.getHeight()-params.bottomMargin + 1;
				for(int i = 1; i < 4; i++){
					int y2 = (int)(h*i/4 +y);	
					if(indicatorChart0.getVisibility() == View.VISIBLE){
						SubChart.IndicatorType branch = indicatorChart0.getBranch();
						// Move the outer levels of bounded indicators by 5 value units.
						if((i == 1 || i == 3) && (branch == SubChart.IndicatorType.RSI || branch ==  SubChart.IndicatorType.KDJ || branch == SubChart.IndicatorType.PSY || branch == SubChart.IndicatorType.WR)){
							// The shift in pixels is 5 divided by the panel's getMaxValue, times
							// h. With a max value of 100 and h = 200 it is 10 px, so the lines at
							// y+50 and y+150 move out to y+40 and y+160.
							double originY30 = 5;
							double unitInPixel = indicatorChart0.getMaxValue();
							float adjusY30 = (float)(originY30 / unitInPixel * h);
							if(i == 1)
								y2 = (int) (y2 - adjusY30);
							if(i == 3)
								y2 = (int) (y2 + adjusY30);
						}
						ChartView.drawDashedLine(0, y2-1, width, y2-1, 3, canvas, gridPaint);
					}					
				}
			}
			// The next panel up starts above this panel's top margin, where a solid separator is
			// drawn in the border color.
			bottom = (int)y - params.topMargin;
			borderPaint.setColor(lineColor);
			canvas.drawLine(0, bottom, width, bottom, borderPaint);
		}
		// Same layout as panel 0, stacked directly above it.
		if(indicatorChart2.getVisibility() == View.VISIBLE || indicatorChart2.getVisibility() == View.INVISIBLE){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)indicatorChart2.getLayoutParams();
			float y = bottom - indicatorChart2.getHeight() - params.bottomMargin + marginTop;
			if(indicatorChart2.getVisibility() == View.VISIBLE)
				ChartView.drawDashedLine(0, y, width, y, 3, canvas, gridPaint);
			if(indicatorChart2.hasValueBranch()){
				
				int h = indicatorChart2.getHeight()-params.bottomMargin;
				
				for(int i = 1; i < 4; i++){
					int y2 = (int)(h*i/5 +y);	
					if(indicatorChart2.getVisibility() == View.VISIBLE)
						ChartView.drawDashedLine(0, y2-1, width, y2-1, 3, canvas, gridPaint);					
				}				
			}else{
				int h = indicatorChart2.getHeight()-params.bottomMargin + 1;
				for(int i = 1; i < 4; i++){
					int y2 = (int)(h*i/4 +y);	
					if(indicatorChart2.getVisibility() == View.VISIBLE){
						SubChart.IndicatorType branch = indicatorChart2.getBranch();
						if((i == 1 || i == 3) && (branch == SubChart.IndicatorType.RSI || branch ==  SubChart.IndicatorType.KDJ || branch == SubChart.IndicatorType.PSY || branch == SubChart.IndicatorType.WR)){
							double originY30 = 5;
							double unitInPixel = indicatorChart2.getMaxValue();
							float adjusY30 = (float)(originY30 / unitInPixel * h);
							if(i == 1)
								y2 = (int) (y2 - adjusY30);
							if(i == 3)
								y2 = (int) (y2 + adjusY30);
						}
						ChartView.drawDashedLine(0, y2-1, width, y2-1, 3, canvas, gridPaint);
					}					
				}
			}
			bottom = (int)y - params.topMargin;
			borderPaint.setColor(lineColor);
			canvas.drawLine(0, bottom, width, bottom, borderPaint);
		}
		// Panel 1 sits above panel 2. Unlike the two blocks below it, its top is not offset by
		// marginTop, and its quarter spacing uses h without the extra pixel.
		if(indicatorChart1.getVisibility() == View.VISIBLE || indicatorChart1.getVisibility() == View.INVISIBLE){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)indicatorChart1.getLayoutParams();
			float y = bottom - indicatorChart1.getHeight() - params.bottomMargin;
			if(indicatorChart1.getVisibility() == View.VISIBLE)
				ChartView.drawDashedLine(0, y, width, y, 3, canvas, gridPaint);
			if(indicatorChart1.hasValueBranch()){
				
				int h = indicatorChart1.getHeight()-params.bottomMargin;
				
				for(int i = 1; i < 4; i++){
					int y2 = (int)(h*i/5 +y);	
					if(indicatorChart1.getVisibility() == View.VISIBLE)
						ChartView.drawDashedLine(0, y2-1, width, y2-1, 3, canvas, gridPaint);					
				}
			}
			else{
				int h = indicatorChart1.getHeight()-params.bottomMargin;
				for(int i = 1; i < 4; i++){
					int y2 = (int)(h*i/4 +y);	
					if(indicatorChart1.getVisibility() == View.VISIBLE){
						SubChart.IndicatorType branch = indicatorChart1.getBranch();
						if((i == 1 || i == 3) && (branch == SubChart.IndicatorType.RSI || branch ==  SubChart.IndicatorType.KDJ || branch == SubChart.IndicatorType.PSY || branch == SubChart.IndicatorType.WR)){
							double originY30 = 5;
							double unitInPixel = indicatorChart1.getMaxValue();
							float adjusY30 = (float)(originY30 / unitInPixel * h);
							if(i == 1)
								y2 = (int) (y2 - adjusY30);
							if(i == 3)
								y2 = (int) (y2 + adjusY30);
						}
						ChartView.drawDashedLine(0, y2-1, width, y2-1, 3, canvas, gridPaint);
					}					
				}
			}
			bottom = (int)y - params.topMargin;
			borderPaint.setColor(lineColor);
			canvas.drawLine(0, bottom, width, bottom, borderPaint);
		}

		// With highlighted buttons and value mode 1, the main chart area is gridded as two stacked
		// regions, each topped by a strip of tachart_value_height.
		if(TabFragment.buttonsHighlighted && MainValueView.valueMode == 1){
			borderPaint.setColor(lineColor);
			int y = bottom - dateView.getHeight() + 1;
			canvas.drawLine(0, y, width, y, borderPaint);
			y -= 16;
			ChartView.drawDashedLine(0, y, width, y, 3, canvas, gridPaint);
			// Example with a main chart height of 216, value height 20, barSpacing 4 and y = 300:
			// gap is 200/2 - 20 = 80, so the lower lines fall at 280, 260, 240 and 220.
			float gap = ( mainChartView.getHeight() - 16) / 2	//divide the value region into two parts
					- host.getResources().getDimension(R.dimen.tachart_value_height);
			float y1 = 0;
			for(int i = 1; i <= TrendLineView.barSpacing; i++){
				y1 = y - i * gap / TrendLineView.barSpacing;
				ChartView.drawDashedLine( 0, y1, width, y1, 3, canvas, gridPaint);
			}
			// A solid grid line one value height above the last lower line (200 in the example)
			// starts the upper region.
			canvas.drawLine(0, y1 - host.getResources().getDimension(R.dimen.tachart_value_height), width, y1 - host.getResources().getDimension(R.dimen.tachart_value_height), gridPaint);
			float y2 = y1 - host.getResources().getDimension(R.dimen.tachart_value_height);
			// The upper region spans from y2 up to a y of one value height. In the example gap is
			// 180, giving lines at 155, 110, 65 and 20.
			gap = y2 - host.getResources().getDimension(R.dimen.tachart_value_height);
			for(int i = 1; i <= TrendLineView.barSpacing; i++){
				float y3 = y2 - gap * i / TrendLineView.barSpacing;
				ChartView.drawDashedLine(0, y3, width, y3, 3, canvas, gridPaint);
			}
		}else{
			borderPaint.setColor(lineColor);
			int y = bottom - dateView.getHeight() + 1;
			canvas.drawLine(0, y, width, y, borderPaint);
			y -= 16;

			ChartView.drawDashedLine(0, y, width, y, 3, canvas, gridPaint);
			// Default layout: the main chart height minus the 16 px bar strip is split into
			// barSpacing bands, drawing the interior lines first and the top line afterwards.
			// Example with height 216, barSpacing 4 and y = 300: gap is 200, lines fall at 250,
			// 200 and 150, and the top line at 99.
			int gap = mainChartView.getHeight()-16;	//Minus barViewHeight = 16
			for (int i = 1; i < TrendLineView.barSpacing; i++) {
				float y1=y - gap * i / TrendLineView.barSpacing;
				ChartView.drawDashedLine(0, y1, width, y1, 3, canvas, gridPaint);
			}
			float y1=y - mainChartView.getHeight() - 1+16;
			ChartView.drawDashedLine(0,y1, width, y1, 3, canvas, gridPaint);
			
		}
	}
}
