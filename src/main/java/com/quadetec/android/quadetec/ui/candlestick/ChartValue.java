/*
 * Draws the value axis beside the chart: an outlined box, then at seven heights a small filled
 * tick and a percentage label. setRange stores the top, middle and bottom values and invalidates;
 * onDraw derives every position from the current height with the height/22 margin and half-height
 * formulas that ChartFrame's full grid also uses.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quadetec.android.q98.AppResources;

import java.text.DecimalFormat;

public class ChartValue extends View {
	
	
	
	float dipSize=0;
	Paint paint;
	
	
	float maxValue=10;
	float minValue = -10;
	float midValue = 0;
	
	int gap = 0;
	
	int tickCount = 0;
	int tickStart =0;
	int tickEnd = 0;
	
	/**
	 * Keeps at most one decimal digit and drops a trailing zero: 8.0 prints as 8, 7.5 as 7.5.
	 */
	DecimalFormat formatter = new DecimalFormat("0.#"); 
	
	public ChartValue(Context context) {
		super(context);
		
		init(context);
		
	}
	
	public ChartValue(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	
	public ChartValue(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	/**
	 * Returns the top value plus one; getMin_vale likewise returns the bottom value minus one.
	 */
	public float getMax_value()
	{
		return maxValue+1;
	}
	
	
	public float getMin_vale()
	{
		return minValue-1;
	}
	
	
	public void init(Context cxt)
	{
		
		dipSize = cxt.getResources().getDimension(AppResources.DimenRes.dip);
		
		paint = new Paint();
		paint.setColor(0xFF000000);
		
		paint.setStrokeWidth(getResources().getDimension(AppResources.DimenRes.dip));
		
		paint.setTextSize(cxt.getResources().getDimension(
				AppResources.DimenRes.q98_candlestick_valuechart_textsize));
		
	}
	
	
	public void setRange(float max,float v,float min)
	{
		maxValue = max;
		minValue = min;
		midValue = v;
		invalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		int height = getHeight();
		
		int baseNum = (int)(height/22f);
		// Ticks are three dip widths wide and labels start just past them, at 3.1 dip widths.
		int textSize = (int) (3* dipSize);
		int textOffset = (int) (3.1 * dipSize);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		new DecimalFormat("0.##");
		
		// The outline is drawn in STROKE style with its bottom edge raised by one dip dimension;
		// the style then switches to FILL for ticks and text.
		canvas.drawRect(0, 
				0, 
				getWidth(), 
				getHeight()-getResources().getDimension(AppResources.DimenRes.dip), 
				paint);
		
		paint.setStyle(Paint.Style.FILL);
		
		int half =(height/2);
		
		// Labels between the ends come from maxValue only: 4/5 and 2/5 of it above the middle,
		// midValue minus those below. With range 10, 0, -10 the labels read, top to bottom, 10, 8,
		// 4, 0, -4, -8 and -10, each with a leading space and a trailing %.
		float value80 = (this.maxValue * 4f) / 5f;
		float value40 = (this.maxValue * 2f) / 5f;
		
		int range =(half-baseNum);
		
		// 80% level
		int t1 =  baseNum+ (range / 5);
		
		// 40% level
		int t2 = baseNum + (range * 3 / 5);
		
		// offset that centers the text vertically on a line
		int textCenter = Math.abs((int) (paint.descent() + paint.ascent()) / 2);
		
		// line 1st
		float p1 = baseNum - 1;
		// Each tick spans from one pixel above its line to two dip widths below it.
		canvas.drawRect(0, 
				p1, 
				textSize,
				baseNum + (dipSize * 2.0f), 
				paint);
		canvas.drawText(" "+formatter.format(maxValue)+"%", 
				textOffset,
				baseNum + textCenter, 
				paint);
		
		float p2 = t1 - 1;
		
		canvas.drawRect(0, 
				p2, 
				textSize,
				t1+(dipSize * 2.0f), 
				paint);		
		canvas.drawText(" "+formatter.format(value80)+"%",
					textOffset, 
					t1 + textCenter, 
					paint);
		
		
		float p3 = t2 -1;
		
		canvas.drawRect(0, 
			p3, 
			textSize,
			t2+(dipSize * 2.0f), 
			paint);
		
		canvas.drawText(" "+formatter.format(value40)+"%", 
			textOffset, 
			t2 + textCenter, 
			paint);

		// middle
		int t3 = half ;
		
		float p4 =t3 - 1;
		
		canvas.drawRect(0, 
				p4, 
				textSize,
				t3+(dipSize * 2.0f), 
				paint);
		
		// This label alone starts at a fixed 8 pixels rather than at textOffset.
		canvas.drawText(" "+formatter.format(midValue)+"%", 
				8, 	// offset x
				t3 + textCenter, 
				paint);
		
		// t4 lies 4/5 and t5 2/5 of the way from the middle toward the bottom margin, so t5 is
		// drawn above t4.
		int t4 = half  + (range * 4 / 5);
		
		int t5 = half  + (range * 2 / 5);
		
		float p5 = t4 -1;
		
		canvas.drawRect(0, 
				p5, 
				textSize,
				t4+(dipSize * 2.0f),
				paint);
		
		canvas.drawText(" "+formatter.format(midValue -  value80) +"%",
				textOffset,
				t4 + textCenter, 
				paint);
		
		float p6 = t5 -1;
		canvas.drawRect(0, p6, textSize,t5+ (dipSize * 2.0f), paint);
		
		canvas.drawText(" "+formatter.format(midValue -   value40 )+"%",
				textOffset,
				t5 + textCenter, 
				paint);
		
		// bottom line
		int t6 = height - baseNum;
		float p7 = t6 - 1;
		canvas.drawRect(0, p7, textSize,t6+(dipSize * 2.0f), paint);
		canvas.drawText(" "+formatter.format(minValue)+"%", 
				textOffset, 
				t6 + textCenter, 
				paint);
		
	}
	
}
