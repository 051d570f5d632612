/*
 * Draws the border lines that frame a chart screen's stacked panels: the main chart, the date row
 * and three sub charts, each with a value strip. After bindFragment looks up those views from a
 * TaChartFragment, onDraw walks upward from the bottom edge. It subtracts each counted panel's
 * height to place that panel's lines. The grid colour depends on the trend product and the
 * day/night flag, and the stroke width on the screen size.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.R;

public class ValueFrame extends View implements View.OnTouchListener {

    /**
     * Shared by every line; bindFragment sets its colour and width, and resetColors sets the
     * colour again.
     */
    private final Paint gridPaint = new Paint();

    // The fragment controller to which this frame is bound.
    TaChartFragment fragment;
    // The views to which this frame is bound.
    private View mainChartView;
	private View dateView;
	private View subChart0View;
	private View subValueView0;
	private View subChart1View;
	private View subValueView1;
	private View subChart2View;
	private View subValueView2;
	public ValueFrame(Context context) {
        super(context);
    }

    public ValueFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Display, used to size the grid stroke.
    Display display;
    
    public void setFragment(TaChartFragment fragment) {
    	// Rebinding happens only for a different fragment, so repeated calls with the same one
    	// keep the current views and paint.
    	if (fragment != this.fragment) {
	    	bindFragment(fragment);
    	}
    }
    
    public void bindFragment(TaChartFragment fragment) {
    	this.fragment = fragment;
		
        mainChartView = fragment.findView(R.id.mainChart);
        dateView = fragment.findView(R.id.dateView);
		subChart1View = fragment.findView(R.id.subChart1);
		subChart2View = fragment.findView(R.id.subChart2);
		subChart0View = fragment.findView(R.id.subChart0);
		subValueView0 = fragment.findView(R.id.subValueView0);
		subValueView1 = fragment.findView(R.id.subValueView1);
		subValueView2 = fragment.findView(R.id.subValueView2);
        
        gridPaint.setStyle(Paint.Style.STROKE);
        if(Quadetec.isTrendProduct() && TabFragment.dayNightFlag)
        	gridPaint.setColor(getResources().getColor(R.color.trendChartGridColor));
        else
        	gridPaint.setColor(Color.BLACK);
        
        display = ((WindowManager) fragment.getActivity().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        // The stroke is 2 px when the screen's shorter side exceeds 480 px, else 1; e.g. 1080 x
        // 1920 gives 2 and 480 x 800 gives 1.
        if (display.getWidth() > display.getHeight())
        	gridPaint.setStrokeWidth(display.getHeight() > 480 ? 2 : 1);
        else
        	gridPaint.setStrokeWidth(display.getWidth() > 480 ? 2 : 1);
    }
    
    /** After a day/night switch the grid takes the colour of the new theme. */
    public void resetColors() {
        if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag)
        	gridPaint.setColor(getResources().getColor(R.color.trendChartGridColor));
        else
        	gridPaint.setColor(Color.BLACK);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Not bound to a fragment yet.
        if (mainChartView == null) return;
        
        int w = getWidth();
        int h = getHeight();       
        
        // y tracks the bottom edge of the panel being drawn, starting at the last pixel row.
        int y = h - 1;

        // Draw the subchart2 borders.
        if (subValueView2.getVisibility() == View.VISIBLE
        		|| subValueView2.getVisibility() == View.INVISIBLE) {
        	int top = y - subValueView2.getHeight();
        	if (!Quadetec.isTrendProduct()) {
	        	if (subValueView2.getVisibility() == View.VISIBLE)
	        		canvas.drawLine(0, top, w - 1, top, gridPaint);
        	}
        	// This vertical edge is measured from the frame's bottom rather than from y.
        	int top2 = h - subChart2View.getHeight() - 2;
        	if (subValueView2.getVisibility() == View.VISIBLE)
        		canvas.drawLine(0, top2, 0, y, gridPaint);
        	y = top;
        }
        
    	// Draw the subchart1 borders.
        if (subValueView1.getVisibility() == View.VISIBLE
        		|| subValueView1.getVisibility() == View.INVISIBLE) {
        	int top = y - subChart1View.getHeight() - 1;
        	if (subValueView1.getVisibility() == View.VISIBLE)
        		canvas.drawLine(0, top, 0, y, gridPaint);
        	// E.g. with h 1000 and strips of 200 and 150 for subchart2 and subchart1, y goes 999,
        	// 799, 649.
        	y = y - subValueView1.getHeight();
        	// The trend product leaves out the horizontal separators and draws a full-height left
        	// border at the end instead.
        	if (!Quadetec.isTrendProduct()) {
	        	if (subValueView1.getVisibility() == View.VISIBLE)
	        		canvas.drawLine(0, y, w - 1, y, gridPaint);
        	}
        }
    	
    	// Draw the subchart0 borders.
        if (subValueView0.getVisibility() == View.VISIBLE
        		|| subValueView0.getVisibility() == View.INVISIBLE) {
        	int top = y - subChart0View.getHeight() - 1;
        	if (subValueView0.getVisibility() == View.VISIBLE)
        		canvas.drawLine(0, top, 0, y, gridPaint);
        	y = y - subValueView0.getHeight();
        	if (!Quadetec.isTrendProduct()) {
	        	if (subValueView0.getVisibility() == View.VISIBLE)
	        		canvas.drawLine(0, y, w - 1, y, gridPaint);
        	}
        }

    	// Draw the main chart borders.
    	int top = y - dateView.getHeight() + 1;
    	// The main chart's left edge runs from its height above the date row's top down to that
    	// top, with one extra pixel at each end.
    	canvas.drawLine(0, top - mainChartView.getHeight() - 1, 0, top + 1, gridPaint);
    	if(Quadetec.isTrendProduct()){
    	// Draw the full-height left border.
    		canvas.drawLine(0, 0, 0, h, gridPaint);
    	}
    }
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false never consumes the touch, so normal event handling goes on.
		return false;
}

}
