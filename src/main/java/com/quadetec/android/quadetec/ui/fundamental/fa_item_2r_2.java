/*
 * Draws a quote block on a Canvas: name and code on the first line, then two rows pairing price
 * with high and volume with low, then remark and status lines. Left values start right after the
 * width of the fa_1_8_5 label. The right-column labels share one start computed from the wider of
 * the high and low values, and those values end at the view's right edge. Any value equal to
 * "----" is drawn with the empty paints, black instead of the red value paint. setData formats
 * every string onDraw reads, so it must run before the first draw.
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
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.q98.AppResources;

public class fa_item_2r_2 extends View {

	private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The empty paints mirror labelPaint and valuePaint in black; under the trend product every
	 * paint turns white, so empty and filled values then look alike.
	 */
	private Paint emptyLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint emptyValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint overflowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	

	String name;
	String priceText;
	String volumeText;
	String highText;
	String lowText;
	String remarkText;
	String statusText;
	String code;
	
	int viewWidth;
	float firstColumnWidth;
	float secondColumnWidth;
	float rightColumnWidth;
	/**
	 * Raw pixels added to every baseline, not converted from dp.
	 */
	float topOffset = 4;
	
	public fa_item_2r_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaints();
	}
	
	public void initPaints() {
		titlePaint.setColor(Color.BLUE);
		titlePaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size1));
		titlePaint.setTextAlign(Align.LEFT);
		titlePaint.setStyle(Paint.Style.FILL);
		
		overflowPaint.setColor(Color.BLUE);
		overflowPaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size3));
		overflowPaint.setTextAlign(Align.LEFT);
		overflowPaint.setStyle(Paint.Style.FILL);		

		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size2));
		labelPaint.setTextAlign(Align.LEFT);
		labelPaint.setStyle(Paint.Style.FILL);
		
		emptyLabelPaint.setColor(Color.BLACK);
		emptyLabelPaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size2));
		emptyLabelPaint.setTextAlign(Align.LEFT);
		emptyLabelPaint.setStyle(Paint.Style.FILL);
		
		valuePaint.setColor(Color.RED);
		valuePaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size2));
		valuePaint.setTextAlign(Align.RIGHT);
		valuePaint.setStyle(Paint.Style.FILL);
		
		emptyValuePaint.setColor(Color.BLACK);
		emptyValuePaint.setTextSize(getResources().getDimension(
				AppResources.DimenRes.item2r_text_size2));
		emptyValuePaint.setTextAlign(Align.RIGHT);
		emptyValuePaint.setStyle(Paint.Style.FILL);		

		if ( Quadetec.isTrendProduct() ) {
			titlePaint.setColor(Color.WHITE);
			overflowPaint.setColor(Color.WHITE);
			labelPaint.setColor(Color.WHITE);
			emptyLabelPaint.setColor(Color.WHITE);
			valuePaint.setColor(Color.WHITE);
			emptyValuePaint.setColor(Color.WHITE);
		}
		
		// The base typeface comes from a throwaway TextView styled with AppBaseTheme, combined
		// with the textStyle attribute, which is -1 when absent.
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
				overflowPaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
				labelPaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
				emptyValuePaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
				valuePaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
				emptyLabelPaint.setTypeface( Typeface.create(tmpTextView.getTypeface(), textStyle) );
			}
		}
	}
	
	public void setData(CommodityRepository stockInfo, String name, String code, float price, float volume,
			float high, float low, int status, String remark) {
		this.name = name;
		this.code = code;
		// The price and volume values both start at this width, measured from the fa_1_8_5 label
		// alone.
		this.firstColumnWidth = labelPaint.measureText(getResources().getString(AppResources.StringRes.fa_1_8_5));
		// Price, high and low go through formatPrice with stockInfo, and volume through
		// formatVolume; the "----" checks in onDraw compare against their output.
		this.priceText = PriceFormatter.formatPrice(stockInfo, price);
		this.volumeText = PriceFormatter.formatVolume(stockInfo, volume);
		this.secondColumnWidth = labelPaint.measureText(getResources().getString(AppResources.StringRes.fa_1_8_6));
		this.highText = PriceFormatter.formatPrice(stockInfo, high);
		this.lowText = PriceFormatter.formatPrice(stockInfo, low);
		this.statusText = PriceFormatter.formatStatus(status);
		this.remarkText = remark;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		viewWidth = getWidth();	
		
		// The right labels share the start viewWidth minus this width: with high at 80 px, low at
		// 70 px and the fa_1_8_6 label at 50 px, it is 130. Equal value widths take the low
		// branch.
		if(valuePaint.measureText(highText) > valuePaint.measureText(lowText)) 
			rightColumnWidth = labelPaint.measureText(getResources().getString(AppResources.StringRes.fa_1_8_6)) + valuePaint.measureText(highText);
		else
			rightColumnWidth = labelPaint.measureText(getResources().getString(AppResources.StringRes.fa_1_8_7)) + valuePaint.measureText(lowText);			

		// Name, a 5-pixel gap and code must fit the width to use titlePaint; otherwise both are
		// drawn with the item2r_text_size3 overflow paint.
		if(titlePaint.measureText(name)+5+titlePaint.measureText(code) <= viewWidth){
			canvas.drawText(name, 0, titlePaint.getTextSize() + topOffset, titlePaint);
			canvas.drawText(code, titlePaint.measureText(name)+5, titlePaint.getTextSize() + topOffset, titlePaint);	
		}
		else{
			canvas.drawText(name, 0, titlePaint.getTextSize() + topOffset, overflowPaint);
			canvas.drawText(code, titlePaint.measureText(name)+5, titlePaint.getTextSize() + topOffset, overflowPaint);	
		}
		
		// Baselines step by the title text size: with size 30 and offset 4, the rows sit at 64,
		// 94, 124 and 154 pixels.
		canvas.drawText(getResources().getString(AppResources.StringRes.fa_1_8_5), 0, titlePaint.getTextSize() * 2 + topOffset, labelPaint);
		// valuePaint aligns right, so adding the text's own width makes the value start exactly at
		// firstColumnWidth.
		if(priceText.equals("----"))
			canvas.drawText(priceText, firstColumnWidth + valuePaint.measureText(priceText), titlePaint.getTextSize() * 2 + topOffset, emptyValuePaint);
		else
			canvas.drawText(priceText, firstColumnWidth + valuePaint.measureText(priceText), titlePaint.getTextSize() * 2 + topOffset, valuePaint);
					
		
		canvas.drawText(getResources().getString(AppResources.StringRes.fa_1_8_6), viewWidth - rightColumnWidth, titlePaint.getTextSize() * 2 + topOffset, labelPaint);
		// Right-column values use viewWidth as their right edge, so they end flush with the view.
		if(highText.equals("----"))
			canvas.drawText(highText, viewWidth, titlePaint.getTextSize() * 2 + topOffset, emptyValuePaint);
		else
			canvas.drawText(highText, viewWidth, titlePaint.getTextSize() * 2 + topOffset, valuePaint);
		
		canvas.drawText(getResources().getString(AppResources.StringRes.fa_1_8_8), 0, titlePaint.getTextSize() * 3 + topOffset, labelPaint);
		if(volumeText.equals("----"))
			canvas.drawText(volumeText, firstColumnWidth + valuePaint.measureText(volumeText), titlePaint.getTextSize() * 3 + topOffset, emptyValuePaint);
		else
			canvas.drawText(volumeText, firstColumnWidth + valuePaint.measureText(volumeText), titlePaint.getTextSize() * 3 + topOffset, valuePaint);
		
		canvas.drawText(getResources().getString(AppResources.StringRes.fa_1_8_7), viewWidth - rightColumnWidth, titlePaint.getTextSize() * 3 + topOffset, labelPaint);
		if(lowText.equals("----")) 
			canvas.drawText(lowText, viewWidth, titlePaint.getTextSize() * 3 + topOffset, emptyValuePaint);
		else			
			canvas.drawText(lowText, viewWidth, titlePaint.getTextSize() * 3 + topOffset, valuePaint);		
		
		// equals is called on the remark, so setData must receive a non-null remark; a "----"
		// remark is drawn with emptyLabelPaint after the fa_1_8_9 label.
		if(remarkText.equals("----")) 
			canvas.drawText(getResources().getString(AppResources.StringRes.fa_1_8_9) + remarkText, 0, titlePaint.getTextSize() * 4 + topOffset, emptyLabelPaint);
		else			
			canvas.drawText(getResources().getString(AppResources.StringRes.fa_1_8_9) + remarkText, 0, titlePaint.getTextSize() * 4 + topOffset, labelPaint);
		
		// The status text comes from formatStatus and, like the other fields, is drawn with
		// emptyLabelPaint when it reads "----".
		if(statusText.equals("----"))
			canvas.drawText(getResources().getString(AppResources.StringRes.fa_1_8_10) + statusText, 0, titlePaint.getTextSize() * 5 + topOffset, emptyLabelPaint);
		else
			canvas.drawText(getResources().getString(AppResources.StringRes.fa_1_8_10) + statusText, 0, titlePaint.getTextSize() * 5 + topOffset, labelPaint);	
	}
}
