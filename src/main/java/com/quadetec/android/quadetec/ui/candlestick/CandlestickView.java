/*
 * Draws a single candlestick: a body rectangle between startValue and endValue and a wick line
 * above and below it, with values given in pixels up from the view's bottom edge. setValues stores
 * the values and signals and schedules a redraw, and onDraw reads them. When the empty flag is
 * set, a gray placeholder outline is drawn instead. When signals is set, each of four parts is
 * drawn gray once its signal reaches its threshold.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;

public class CandlestickView extends View {
	
	/**
	 * The up and down colours swap depending on Quadetec.isUsMarket(), which is read once when the
	 * class loads.
	 */
	public static final int upColor = Quadetec.isUsMarket() ? 0xFF239B3F : 0xFFFF0000;
	public static final int downColor = !Quadetec.isUsMarket() ? 0xFF239B3F : 0xFFFF0000;
	
	public int startValue = 0;
	public int endValue = 0;
	int[] signals;
	boolean empty = false;
	/**
	 * A single Paint is shared by all drawing calls, so each branch sets style and colour again
	 * before it draws.
	 */
	Paint paint = new Paint();
	
	public CandlestickView(Context context) {	
		super(context);
		paint.setStrokeWidth(5);
		this.invalidate();
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	
	public void setValues(int startValue, int endValue, int[] signals) {
		this.endValue = endValue;
		this.startValue = startValue;
		this.signals = signals;
		this.invalidate();
	}
	
	public void refresh() {
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int xCenter = width / 2;
		float yBottom = height;
		
		if (isEmpty()) {			
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(xCenter, 0, xCenter, height / 4, paint);
			canvas.drawLine(xCenter, height * 3 / 4, xCenter, yBottom, paint);
			paint.setColor(Color.BLACK);
			canvas.drawRect(5, height / 4, width - 5, height * 3 / 4, paint);
		} else {
			
			int color;
			float yTop;
			float yButtom;
			// Example with height 100, start 70 and end 30: yTop = 30 and yButtom = 70, drawn in
			// downColor.
			if (startValue > endValue) {
				paint.setStyle(Paint.Style.FILL);
				color = downColor;
				yTop = height - startValue;
				yButtom = height - endValue;
			} else if (startValue < endValue) {
				color = upColor;
				yTop = height - endValue;
				yButtom = height - startValue;
				paint.setStyle(Paint.Style.FILL);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				yTop = height - endValue;
				yButtom = height - startValue;
				// equal values: give the body a minimal height inside the view
				if (yTop == 0) {
					yButtom += 5;
				} else if (yButtom == yBottom) {
					yTop -= 5;
				} else {
					yButtom += 5;
				}
				color = 0xFF0000FF;
			}
			
			
			if (null == signals) {
				paint.setColor(color);
				canvas.drawRect(0, yTop, width, yButtom, paint);
				
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0xFF0000FF);
				canvas.drawLine(xCenter, 0, xCenter, yTop, paint);
				canvas.drawLine(xCenter, yButtom, xCenter, yBottom, paint);
			
			} else {
				// parts whose signal is above its threshold are drawn gray
				if (signals[0] < 3 ) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(0xFF0000FF);
					canvas.drawLine(xCenter, 0, xCenter, yTop, paint);
				} else {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.GRAY);
					canvas.drawLine(xCenter, 0, xCenter, yTop, paint);
				}
				
				if (signals[1] < 3 ) {	
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(color);
					canvas.drawRect(0, yTop, width, yButtom, paint);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.GRAY);
					canvas.drawRect(0, yTop, width, yButtom, paint);
				}
			
				if (signals[2] < 2 ) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(color);
					canvas.drawRect(5, yTop + 5, width - 5, yButtom - 5, paint);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.GRAY);
					canvas.drawRect(5, yTop + 5, width - 5, yButtom - 5, paint);
				}
			
				if (signals[3] < 3) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(0xFF0000FF);
					canvas.drawLine(xCenter, yButtom, xCenter, yBottom, paint);
				} else {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.GRAY);
					canvas.drawLine(xCenter, yButtom, xCenter, yBottom, paint);
				}
			}
		}
	}

	/**
	 * The larger value is the top. Subtracting 0.5 before truncating gives, for height 100 and top
	 * value 70, (int) 29.5 = 29, one pixel above the drawn yTop.
	 */
	public int getRectTop() {
		if (startValue < endValue) {
			return (int) (getHeight() - endValue - 0.5f);
		}
		return (int) (getHeight() - startValue - 0.5f);
	}
}
