/*
 * Custom view that draws dashed black lines between pairs of points given to setPoint. onDraw
 * walks the array two points at a time and hands each pair to drawDashedLine, a static helper that
 * measures the segment length and uses it as a budget, spending dashLength per drawn dash or
 * skipped gap until less than one dash remains.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class ChartDashLine extends View
{
	Paint paint;
	Point points[];
	public ChartDashLine(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public ChartDashLine(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ChartDashLine(Context context)
	{
		super(context);
		init(context);
	}
	
	public void init(Context context)
	{
		paint = new Paint();
		paint.setColor(Color.BLACK);
		// Stroke width 2 matches the dash length onDraw passes, so dashes and gaps are 2 units
		// long.
		paint.setStrokeWidth(2);
	}
	
	public void setPoint(Point[] point)
	{
		// invalidate() schedules onDraw so the new points are drawn; passing null leaves nothing
		// drawn on the next pass.
		points = point;
		invalidate();
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(points == null) return;
		
		if(points.length < 1) return;
		
		// points are taken pairwise as start and stop of each line
		for(int i = 0 ; i < points.length ; i += 2)
		{
			float startX = points[i].x;
			float startY = points[i].y;
			float stopX  = points[i + 1].x;
			float stopY  = points[i + 1].y;
			drawDashedLine(startX, startY, stopX, stopY, 2, canvas, paint);
		}
	}
	
	public static void drawDashedLine(float x, float y, float x2, float y2, float dashLength, Canvas canvas, Paint paint)
	{
		// remaining starts as the full segment length and drops by dashLength per dash or gap;
		// both loops end once it is below dashLength.
		float 
		xDistance = x2 - x,
		yDistance = y2 - y,
		hypotenuse = (float) Math.sqrt((xDistance * xDistance) + (yDistance * yDistance)),
		remaining = hypotenuse,
		slope;
		diagonal: {
			// Only segments that differ in both x and y take this block; horizontal, vertical and
			// zero-length ones break out to the loop below.
			if (x != x2 && y2 != y) {
			} else {
				break diagonal;
			}
			int i = 0;
			slope = xDistance / yDistance;
			do {
				if (!(remaining >= dashLength) || i != 0) {
					if (remaining >= dashLength && i == 1) {
						y += (float) Math.sqrt(dashLength * dashLength / (slope * slope + 1));
						x = y * slope;
						i = 0;
						remaining -= dashLength;
						continue;
					}
					if (remaining < dashLength && i == 0) {
						canvas.drawLine(x, y, x2, y2, paint);
						return;
					}
					if (!(remaining < dashLength) || i != 1)
						continue;
					return;
				}
				float x1 = x;
				float y1 = y;
				float x0 = (float) Math.sqrt(dashLength * dashLength / (slope * slope + 1)) + y;
				x = x0 * slope;
				y = x0;
				canvas.drawLine(x1, y1, x, y, paint);
				i = 1;
				remaining -= dashLength;
			} while (true);
		}
		float startX = x;
		float startY = y;

		// horizontal or vertical line: alternate drawn dashes and gaps
		boolean isDash = false;
		// Example with dashLength 2, horizontal from x 0 to 5: dash 0 to 2 (remaining 3), gap to 4
		// (remaining 1), then the short tail 4 to 5 is drawn; from 0 to 7 the walk ends after dash
		// 4 to 6, because a remainder that follows a dash is left as gap.
		do
		{
			if(remaining >= dashLength && !isDash)
			{
				float stopX;
				// A vertical line advances y and keeps x; a horizontal one advances x and keeps y
				// at its start value.
				if (x == x2) { y = startY + dashLength; stopX = startX; }
				else		   stopX = startX + dashLength;
				
				canvas.drawLine(startX, startY, stopX, y, paint);

				startX = stopX;
				startY = y;
				isDash = true;
				remaining -= dashLength; 
				continue;
			}
			if(remaining >= dashLength && isDash)
			{
				if (x == x2) startY += dashLength;
				else		   startX += dashLength;
				isDash = false;
				remaining -= dashLength;
				continue;
			}
			if(remaining < dashLength && !isDash)
			{
				canvas.drawLine(startX, startY, x2, y2, paint);
				return;
			}
			else if(remaining < dashLength && isDash)
				break;
		}
		while (true);
	
	}
}
