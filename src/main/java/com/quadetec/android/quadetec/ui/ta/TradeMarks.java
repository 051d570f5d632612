/*
 * Keeps one shared, static set of buy and sell marks and draws them as bitmaps over the bars of a
 * chart. Callers load the marks, bitmaps, period filter and enabled flag through the setters, then
 * call drawMarks for each bar. drawMarks matches the bar's packed date against every mark by day,
 * week or month and records in the matched MarkEntry where each bitmap landed. Dates are packed
 * ints: years from 1960 above bit 9, the month 1 to 12 in bits 5 to 8 and the day in bits 0 to 4.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TradeMarks {

	/**
	 * ALL draws both the buy and the sell bitmap for a date.
	 */
	public enum MarkType { buy, sell, ALL }

	/**
	 * Holds one mark's packed date and type, plus the bitmap bounds drawMarks last drew it at.
	 */
	public static class MarkEntry {
		int date;
		MarkType type;
		float x,width;
		float top,bottom;
		public MarkEntry() {}
		
		public MarkEntry(int date, MarkType type) {
			this.setDate(date);
			this.setType(type);
		}

		public int getDate() {
			return date;
		}

		public void setDate(int date) {
			this.date = date;
		}

		public MarkType getType() {
			return type;
		}

		public void setType(MarkType type) {
			this.type = type;
		}
		public void setX(float x){
			this.x=x;
		}
		public void setTop(int Top){
			this.top=Top;
		}
		public float getTop(){
			return top;
		}
		public void setWidth(int Width){
			this.width=Width;
		}
		public void setBottom(float y){
			this.bottom=y;
		}
		public float getBottom(){
			return bottom;
		}
		
	}
	
	private static String commodityId;
	private static boolean enabled;
	private static boolean visible;
	private static List<MarkEntry> marks;
	private static Period filterType;
	private static Bitmap buyBitmap, sellBitmap;

	public static String getCommodityId() {
		return commodityId;
	}

	public static void setCommodityId(String commodityId) {
		TradeMarks.commodityId = commodityId;
	}
	
	public static List<MarkEntry> getMarks(){
		return marks;
	}
	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isVisible() {
		return visible;
	}

	public static void setVisible(boolean visible) {
		TradeMarks.visible = visible;
	}

	/**
	 * Copies the given entries into a list owned by this class; passing that same list back leaves
	 * it unchanged.
	 */
	public static void setMarks(List<MarkEntry> marks) {
		
		if (TradeMarks.marks == null) {
			TradeMarks.marks = new ArrayList<MarkEntry>(marks);
		} else if (TradeMarks.marks != marks) {
			TradeMarks.marks.clear();
			TradeMarks.marks.addAll(marks);
		}
			
	}
	
	public static void setFilterType(Period filterType) {
		TradeMarks.filterType = filterType;
	}

	public static void setEnabled(Boolean e) {
		enabled = e;
	}
	
	/**
	 * Disables drawing and frees both bitmaps; marks, filter and visibility stay, so setBitmaps
	 * and setEnabled are needed before marks show again.
	 */
	public static void reset() {
		enabled = false;
		if (buyBitmap != null && !buyBitmap.isRecycled()) {
			buyBitmap.recycle();
			buyBitmap = null;
		}
		if (sellBitmap != null && !sellBitmap.isRecycled()) {
			sellBitmap.recycle();
			sellBitmap = null;
		}
	}

	public static void setBitmaps(Bitmap b, Bitmap s) {
		buyBitmap = b;
		sellBitmap = s;
	}
	
	public static void drawMarks(Canvas canvas, Paint paint, float markX, float markY, int date,Period filter) {
		Log.d("ss","drawMark");		
		if (!enabled)
			return;
		// Intraday bars never get marks, and a filter type, once set, must equal the bar's period.
		if(filter.isIntraday())
			return;
		if (filterType != null && !filterType.equals(filter))
			return;
		if(marks==null)
			return;
		if(marks.isEmpty()||marks.size()==0)
			return;
		
		MarkEntry mark=null;
		boolean bingo;
		for (MarkEntry m : marks) {
			bingo=false;
			if(filter.equals(Period.DAILY)){
				if(m.date==date)
					bingo=true;
			}
			else if(filter.equals(Period.WEEKLY)){
				if(weekStartOf(date)==weekStartOf(m.date))
					bingo=true;				
			}
			else if(filter.equals(Period.MONTHLY)){
				if (formatMonth(date).equals(formatMonth(m.date)))
					bingo=true;
			}			
			if(bingo)
				mark=m;
			
			paint.setAlpha(128);
			if(bingo&&mark!=null){
				if (mark.type.equals(MarkType.buy)) {
					if (buyBitmap != null) {
						// The buy bitmap's bottom row sits at markY, while the sell bitmap is
						// pinned to the top edge of the canvas.
						canvas.drawBitmap(buyBitmap, markX,
								markY  - buyBitmap.getHeight() + 1,
								paint);
						mark.setX(markX);  
						// The recorded bounds are shifted down by the tachart_value_height
						// dimension and converted to whole pixels.
						mark.setTop( (int)(markY  - buyBitmap.getHeight() + 1+Quadetec.appContext().getResources().getDimension(R.dimen.tachart_value_height)));
						mark.setWidth( buyBitmap.getWidth() );
						mark.setBottom( (int)(markY +Quadetec.appContext().getResources().getDimension(R.dimen.tachart_value_height) ));


					}
					continue;
				}
				else if (mark.type.equals(MarkType.sell)) {
					if (sellBitmap != null) {
						canvas.drawBitmap(sellBitmap, markX, 0,paint);
						mark.setX(markX);  
						mark.setTop(( int)(Quadetec.appContext().getResources().getDimension(R.dimen.tachart_value_height)));
						mark.setWidth(sellBitmap.getWidth());
						mark.setBottom((int)(sellBitmap.getHeight()+Quadetec.appContext().getResources().getDimension(R.dimen.tachart_value_height)));

					}
					continue;
				}
				// For ALL both bitmaps are drawn; when both exist, the sell bounds overwrite the
				// buy bounds just stored.
				if (buyBitmap != null) {
					canvas.drawBitmap(buyBitmap, markX,						
						markY  - buyBitmap.getHeight() + 1,
						paint);
					mark.setX(markX);  
					mark.setTop( (int)(markY  - buyBitmap.getHeight() + 1-Quadetec.appContext().getResources().getDimension(R.dimen.tachart_value_height) ));
					mark.setWidth( buyBitmap.getWidth() );
					mark.setBottom((int)( markY - Quadetec.appContext().getResources().getDimension(R.dimen.tachart_value_height)  ));		
				}
				if(sellBitmap!=null){
					canvas.drawBitmap(sellBitmap, markX, 0,paint);
					mark.setX(markX);  
					mark.setTop((int)( 0+Quadetec.appContext().getResources().getDimension(R.dimen.tachart_value_height)) );
					mark.setWidth(sellBitmap.getWidth());
					mark.setBottom( (int)(sellBitmap.getHeight()+Quadetec.appContext().getResources().getDimension(R.dimen.tachart_value_height)));
				}
									
			}
		}
	}
	public static int weekStartOf(int date) {
		// Unpacks the date; e.g. 2020-03-18 packs to (60 << 9) | (3 << 5) | 18 = 30834.
		int year = (date >> 9) + 1960;
		int month = ((date >> 5) & 0xF) - 1;
		int day = date & 0x1F;
		Calendar calendar = new GregorianCalendar(year, month, day);
		// GregorianCalendar numbers Sunday as 1, so this steps back to the week's Sunday:
		// Wednesday 2020-03-18 (day 4) moves back 3 days to 2020-03-15, packed as 30831.
		calendar.add(Calendar.DAY_OF_MONTH,
				-(calendar.get(Calendar.DAY_OF_WEEK) - 1));
		return ((calendar.get(Calendar.YEAR) - 1960) << 9)
				| ((calendar.get(Calendar.MONTH) + 1) << 5)
				| calendar.get(Calendar.DAY_OF_MONTH);		
	}
	public static String formatMonth(int date) {
		// Two dates fall in the same month when these strings match; 30834 gives "2020/03".
		return String.format("%d/%02d", (date >> 9) + 1960, (date >> 5) & 0xF);
	}
}
