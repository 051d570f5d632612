/*
 * Draws a chart backdrop in one of two modes: horizontal dashed grid lines, or colored line
 * segments that each end in a filled arrowhead. The setters store their arguments in fields and
 * call invalidate, and onDraw reads mode to pick drawDashGrid or drawPointerLines, so state can be
 * set in any order before the next frame. Both paths share the one linePaint, so a color or
 * anti-alias setting left by the arrow path also applies to later grid drawing. The full grid uses
 * the same height/22 margin and half-height formulas that ChartValue uses to place its labels.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.quadetec.android.q98.AppResources;

public class ChartFrame extends View {
	
	public enum DrawMode {DashLine, PointerLine };
	
	Context context;
	Paint linePaint;
	
	// params
	int gridStyle=1; 					// 0 none ; 1 half ; other full;
	float maxValue=10;
	float minValue = -10;
	float pivot = 0;
	/**
	 * Read in pairs by drawPointerLines: points[2k] is a segment's start and points[2k+1] its end,
	 * where the arrowhead goes, so the length must be even.
	 */
	Point[] points;
	int[] colors;
	DrawMode mode= DrawMode.DashLine;
	
	public ChartFrame(Context context) {
		super(context);
		
		init(context);
	}
	public ChartFrame(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	public ChartFrame(Context context,AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public void setMode(DrawMode mode)
	{
		this.mode = mode;
		invalidate();
	}
	
	public void init(Context cxt)
	{
		context = cxt;
		linePaint = new Paint();
		linePaint.setColor(0xFF000000);
		// Stroke width comes from the AppResources dip dimension, converted to pixels by
		// getDimension.
		linePaint.setStrokeWidth(getResources().getDimension(AppResources.DimenRes.dip));
		invalidate();
	}
	
	public void setGridParams(int gridStyle,float maxValue,float minValue,float startValue)
	{
		this.gridStyle=gridStyle;
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.pivot = startValue;
		invalidate();
	}
	
	
	public void setPoints(Point[] points,int[] colors)
	{
		this.points = points;
		this.colors =colors;
		invalidate();
	}
	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		postInvalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		if(mode.equals(DrawMode.DashLine))
		{
			drawDashGrid(canvas);
		}
		else if(mode.equals(DrawMode.PointerLine))
		{
			drawPointerLines(canvas);
		}
		
	}
	
	private void drawPointerLines(Canvas canvas)
	{
		// Nothing is drawn until setPoints supplies a non-empty array; colors must be non-null
		// whenever points is non-empty.
		if(points==null)
			return;
		
		if(points.length== 0)
			return;
		
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		
		// paint lines
		int count =0;
		// Steps two at a time: with four points it draws points[0] to points[1] in colors[0] and
		// points[2] to points[3] in colors[1]; segments past the end of colors keep the last color
		// set.
		for (int i = 0; i < points.length ; i=i+2) {
			if(count<colors.length)
			{
				linePaint.setColor(colors[count]);
			}
				
			count++;
			
			canvas.drawLine(points[i].x, 
							points[i].y, 
							points[i + 1].x,
							points[i + 1].y, 
							linePaint);
			
			// point 2 arrow
			drawArrow(canvas, points[i].x, 
							points[i].y, 
							points[i + 1].x,
							points[i + 1].y, 8);
		}
	}
	
	
	/**
	 * 畫箭頭
	 * @param canvas
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param leng
	 */
	private void drawArrow(Canvas canvas,float x1, float y1, float x2, float y2,double leng){
 
		float dir1;
		float dir2;
		float dir3;
		float dir4;
		
		float p ;
		
		double mag = Math.sqrt(((x1-x2)*(x1-x2))+((y1-y2)*(y1-y2)));		
 
		float a = x2-x1;
		float b = y2-y1;
		
		// p sizes the arrowhead as a fraction of the segment: leng/(mag+leng) when the segment is
		// longer than leng, otherwise a fixed 0.1. For (0,0) to (100,0) with leng 8, p = 8/108,
		// about 0.074.
		if(leng<mag){
			p = (float)(leng/(mag+leng));	
		}else{
			p = 0.1f;
		}
		
		// The two base corners sit at fraction 1-p along the segment, pushed sideways by p times
		// the segment turned a quarter turn each way; in the example above they are (92.6, -7.4)
		// and (92.6, 7.4), with the tip at (100, 0).
		dir1 = (1-p)*a + p*b + x1;	
		dir2 = (1-p)*b - p*a + y1;
		dir3 = x1 + (1-p)*a - p*b;
		dir4 = y1 + (1-p)*b + p*a;
	
		// The closed triangle of base corner, tip and other corner is filled with linePaint's
		// current color.
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(dir1, dir2);        
        path.lineTo(x2, y2);
        path.lineTo(dir3, dir4);
        path.lineTo(dir1, dir2);
        path.lineTo(dir1, dir2);
        path.close();
		
		canvas.drawPath(path, linePaint);
	}
	
	private void drawDashGrid(Canvas canvas)
	{
		int height = this.getHeight();
		int width = this.getWidth();
		
		linePaint.setStyle(Paint.Style.FILL);
		
		if(gridStyle == 0)
		{
			return;
		}
		else if(gridStyle == 1)
		{
			float p = (height/2);
			
			drawDashedLine(
					0,p, 
					width, p, 
					2, 
					canvas, 
					linePaint);
		}
		else
		{
			int baseNum = (int)(height/22f);
			
			int half =(height/2);
			int range =(half-baseNum);	// base
			
			int t1 =  baseNum+ (range / 5);
			
			int t2 = baseNum + (range * 3 / 5);
			int t3 = half;
			
			int t4 = half + (range * 4 / 5);
			int t5 = half + (range * 2 / 5);
			
			int y1 = 1 * height/22;
			float p1 = y1;
			
			drawDashedLine(0,p1, width, p1, 2, canvas, linePaint);	// 0
			
			float p2 = t1;
			
			drawDashedLine(0, p2, width, p2, 2, canvas, linePaint);
			
			float p3 = t2;
			drawDashedLine(0, p3, width, p3, 2, canvas, linePaint);
			
			float p4 =t3;
			drawDashedLine(0, p4, width, p4, 2, canvas, linePaint);		
			
			float p5 = t4;
			drawDashedLine(0, p5, width, p5, 2, canvas, linePaint);
			
			float p6 = t5;
			drawDashedLine(0, p6, width, p6, 2, canvas, linePaint);
			
			// bottom line
			float p7 = 21 * height/22;
			drawDashedLine(0, p7, width, p7, 2, canvas, linePaint);
		}
	}
	
	
	/**
	 * 畫虛線
	 * @param start_x
	 * @param start_y
	 * @param end_x
	 * @param end_y
	 * @param length
	 * @param myCanvas
	 * @param paint
	 */
	private void drawDashedLine(float start_x,float start_y,float end_x,float end_y,float length,Canvas myCanvas,Paint paint){	
		
		// Toggles between drawing a dash (0) and skipping a gap (1); dashes and gaps are both
		// length long.
		int drawnLine = 0;
		
		// 起終點距離
		float diff_x = end_x-start_x;
		float diff_y = end_y-start_y;
		float total_length = (float)Math.sqrt((diff_x*diff_x)+(diff_y*diff_y));
		
		float temp_X=start_x;
		float temp_Y=start_y;
		
		float temp_X2=0;
		float temp_Y2=0;

		// Horizontal or vertical lines step along one axis and only add, so end must be at or past
		// start on that axis. Every call in this class passes a horizontal line from 0 to width
		// with length 2.
		if((start_x==end_x) || (end_y==start_y)){
			
			// Each pass draws one dash and skips one gap while enough length remains. For width 7
			// and length 2 it draws 0 to 2 and 4 to 6; the last pixel stays blank because after a
			// dash with less than length left the loop condition ends the loop.
			do {
				if(total_length>=length && drawnLine==0){
					
					total_length = total_length - length;
					
					temp_X2 = temp_X;
					temp_Y2 = temp_Y;
					if(start_x==end_x)
						temp_Y2 = temp_Y + length;
					else
						temp_X2 = temp_X + length;
						
					myCanvas.drawLine(temp_X, temp_Y, temp_X2, temp_Y2, paint);
					
					temp_X = temp_X2;
					temp_Y = temp_Y2;
					drawnLine = 1;
				}
				
				// draw no line
				if(total_length>=length && drawnLine==1){
					
					total_length = total_length - length;
					
					if(start_x==end_x)
						temp_Y = temp_Y + length;
					else
						temp_X = temp_X + length;
					
					drawnLine = 0;
				}
				
				// 剩下長度小於length
				if(total_length<length && drawnLine==0){
					// A remainder shorter than one dash is drawn straight to the end point only
					// when the next step would be a dash.
					myCanvas.drawLine(temp_X,temp_Y , end_x, end_y, paint);
					break;
				}
			} while(!(total_length<length) || drawnLine!=1);
			
		}else{
			
			// 斷線部分
			float rat = diff_x/diff_y;	
			
			while(true){
				if(total_length>=length && drawnLine==0){
					
					total_length = total_length - length;
					
					temp_Y2 = (float) Math.sqrt((length*length)/((rat*rat)+1)) + temp_Y;
					temp_X2 = temp_Y2*rat;
					myCanvas.drawLine(temp_X, temp_Y, temp_X2, temp_Y2, paint);
					
					temp_X = temp_X2;
					temp_Y = temp_Y2;
					drawnLine = 1;
				}else if(total_length>=length && drawnLine==1){
					
					total_length = total_length - length;
					
					temp_Y = temp_Y + (float) Math.sqrt((length*length)/((rat*rat)+1));
					temp_X = temp_Y*rat;
					drawnLine = 0;
				}else if(total_length<length && drawnLine==0){
					myCanvas.drawLine(temp_X,temp_Y , end_x, end_y, paint);
					return;
				}else if(total_length<length && drawnLine==1){
					return;
				}
			}
			
		}
			
	}
	
}
