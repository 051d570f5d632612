/*
 * Draws one fundamental row on a Canvas: a title on the left of the first line, and a fixed label
 * with an integer value on the right of that line. A percent change sits beneath the value and a
 * subtitle on the second line. setData fills the strings onDraw measures, so it must run before
 * the first draw. initPaints, called from the constructor, fixes sizes and alignments, and for the
 * trend product sets white colours and a shared typeface.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.q98.AppResources;

public class fa_item_2r extends View {

	private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint changePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	
	/**
	 * Uses item2r_text_size3 and replaces titlePaint when the title would run into the right-hand
	 * label and value.
	 */
	private Paint titleOverflowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	

	String title;
	String subtitle;
	String valueText;
	String changeText;
	
	int viewWidth;
	float labelWidth;
	/**
	 * Six density-independent pixels converted once to pixels; at a density of 2.0 this is 12.
	 */
	float topPadding = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 6, this.getResources()
					.getDisplayMetrics());
	
	public fa_item_2r(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaints();
	}
	
	public void initPaints() {
		titlePaint.setColor(Color.BLUE);
		titlePaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size1));
		titlePaint.setTextAlign(Align.LEFT);
		titlePaint.setStyle(Paint.Style.FILL);
		
		titleOverflowPaint.setColor(Color.BLUE);
		titleOverflowPaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size3));
		titleOverflowPaint.setTextAlign(Align.LEFT);
		titleOverflowPaint.setStyle(Paint.Style.FILL);		

		subtitlePaint.setColor(Color.BLACK);
		subtitlePaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size2));
		subtitlePaint.setTextAlign(Align.LEFT);
		subtitlePaint.setStyle(Paint.Style.FILL);

		changePaint.setColor(Color.BLACK);
		changePaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size4));
		changePaint.setTextAlign(Align.LEFT);
		changePaint.setStyle(Paint.Style.FILL);
		
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size4));
		labelPaint.setTextAlign(Align.LEFT);
		labelPaint.setStyle(Paint.Style.FILL);
		
		valuePaint.setColor(Color.RED);
		valuePaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size4));
		valuePaint.setTextAlign(Align.RIGHT);
		valuePaint.setStyle(Paint.Style.FILL);			

		if ( Quadetec.isTrendProduct() ) {
			titlePaint.setColor(Color.WHITE);
			titleOverflowPaint.setColor(Color.WHITE);
            subtitlePaint.setColor(Color.WHITE);
			changePaint.setColor(Color.WHITE);
			labelPaint.setColor(Color.WHITE);
			valuePaint.setColor(Color.WHITE);
		}
		
		// The base typeface comes from a throwaway TextView styled with AppBaseTheme, combined
		// with the textStyle read from the styled attributes, which is -1 when absent; the
		// TypedArray is recycled right after the read.
		if ( Quadetec.isTrendProduct() ) {
			Context context = getContext();
			if (context != null) {
				TypedValue outValue = new TypedValue();
				int[] textStyleAttr = { android.R.attr.textStyle };
				TypedArray textAppearanceAttrs = context.obtainStyledAttributes(outValue.data, textStyleAttr);
				int textStyle = textAppearanceAttrs.getInt(0, -1);
				textAppearanceAttrs.recycle();
				TextView tmpTextView = new TextView(context);
				tmpTextView.setTextAppearance(context, AppResources.StyleRes.AppBaseTheme);    				
				titlePaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
				titleOverflowPaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
				changePaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
				valuePaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
				subtitlePaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
				labelPaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
			}
		}
	}
	
	public void setData(String title, String subtitle, float value, float change) {
		labelWidth = subtitlePaint.measureText(getResources().getString(AppResources.StringRes.fa_1_8_2));
		this.title = title;
		this.subtitle = subtitle;
		// The cast truncates toward zero: 12.9 gives "12" and -3.7 gives "-3".
		this.valueText = String.valueOf((int)value);
		// The change is scaled by 100 before formatting, so 0.053 is passed as 5.3.
		this.changeText = PriceFormatter.formatPercent(change * 100, true, false);		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Read on every draw, so a resized view lays out against its current width.
		viewWidth = getWidth();
		
		String labelText = getResources().getString(AppResources.StringRes.fa_1_8_4);

		// Room for the title is the width left after the fa_1_8_3 label and the value: with width
		// 480, label 60 and value 40, a title under 380 pixels keeps titlePaint.
		if ( titlePaint.measureText(title) < viewWidth-changePaint.measureText(getResources().getString(AppResources.StringRes.fa_1_8_3))-valuePaint.measureText(valueText) ){
			canvas.drawText(title, 0, titlePaint.getTextSize()+topPadding, titlePaint);
		} 
		else{
			canvas.drawText(title, 0, titlePaint.getTextSize()+topPadding, titleOverflowPaint);
		} 
		// The fa_1_8_4 string is never drawn; its width only reserves the right column, whose
		// label starts at viewWidth minus that width.
		canvas.drawText(getResources().getString(AppResources.StringRes.fa_1_8_3), viewWidth-changePaint.measureText(labelText), titlePaint.getTextSize()+topPadding, changePaint);
		// valuePaint aligns right, so x is the value's right edge: with width 480, column 150,
		// label 60 and value 40, the label starts at 330 and the value spans 390 to 430, directly
		// after the label.
		canvas.drawText(valueText, viewWidth-changePaint.measureText(labelText)+changePaint.measureText(getResources().getString(AppResources.StringRes.fa_1_8_3))+valuePaint.measureText(valueText), titlePaint.getTextSize() + topPadding, valuePaint);
		// Same placement on the next line, valueSize plus 4 pixels lower, using the change text's
		// own width so it also starts right after the label.
		canvas.drawText(changeText, viewWidth-changePaint.measureText(labelText)+changePaint.measureText(getResources().getString(AppResources.StringRes.fa_1_8_3))+valuePaint.measureText(changeText), titlePaint.getTextSize() + valuePaint.getTextSize()+4 + topPadding, valuePaint);
		
		// A subtitle wider than the space left of the right column is drawn with labelPaint's
		// item2r_text_size4 instead of subtitlePaint's item2r_text_size2, on the same baseline.
		if ( subtitlePaint.measureText(subtitle) > viewWidth-changePaint.measureText(labelText) )
			canvas.drawText(subtitle, 0, titlePaint.getTextSize() + subtitlePaint.getTextSize()+6 + topPadding, labelPaint);
		else
			canvas.drawText(subtitle, 0, titlePaint.getTextSize() + subtitlePaint.getTextSize()+6 + topPadding, subtitlePaint);
	}
}
