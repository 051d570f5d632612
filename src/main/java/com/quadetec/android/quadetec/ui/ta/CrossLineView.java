/*
 * Draws a crosshair: a vertical line at crossX running from top to the bottom of the view, and a
 * horizontal line across the full width at crossY. setCrossPosition moves it and triggers a
 * redraw. The paint color is chosen once at construction from the product type and the day/night
 * flag.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.R;

public class CrossLineView extends View {
	private final Paint linePaint = new Paint();
	private float crossX;
	private float crossY;
	float top=0;
	public CrossLineView(Context context) {
		super(context);
		initColors();
	}

	public CrossLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors();
	}

	public CrossLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColors();
	}
	public void initColors(){
		// Night mode of the trend product uses a light gray cross line.
		if(Quadetec.isTrendProduct() && TabFragment.dayNightFlag){
			linePaint.setColor(Color.parseColor("#CCCCCC"));
		}else
		linePaint.setColor(getResources().getColor(R.color.crossline));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(crossX, top, crossX, getHeight(), linePaint);
		canvas.drawLine(0, crossY, getWidth(), crossY, linePaint);
	}

	public void setCrossPosition(float x, float y) {
		crossX = x;
		crossY = y;
		invalidate();
	}
	/**
	 * Does not invalidate, so a new top appears only on the next redraw, such as the one
	 * setCrossPosition triggers.
	 */
	public void settop(float y){
		top = y;
	}
}
