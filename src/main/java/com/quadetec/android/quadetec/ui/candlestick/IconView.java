/*
 * Custom view that draws a small candlestick icon from an array of items, or a fixed grey and
 * black placeholder candle. setData stores the items, a price scale and per-item signal counts,
 * then clears the placeholder flag. showPlaceholder sets that flag, and both calls request a
 * redraw. onDraw first walks the items from last to first, adding each close to a running offset,
 * to find the largest absolute high or low; that value sets a symmetric vertical range. A second
 * walk draws each non-empty item in a slot chosen by its type, and each of the item's four parts
 * turns gray once its signal count reaches a threshold.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.q98.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * onDraw draws nothing until setData or showPlaceholder has been called, because items starts null
 * and placeholder starts false.
 */
public class IconView extends View {
 CandlestickData.CandlestickItem[] items;
 Paint paint;
 /**
  * onDraw uses this to enforce a minimum half-range of 70/priceScale price units.
  */
 float priceScale;
 /**
  * Has one row per item, indexed like items. Columns 0 to 3 gate the colours of the upper line,
  * the main box, the inner box and the lower line.
  */
 int[][] signalCounts;
 boolean placeholder = false;
 
 public IconView(Context context) {
  super(context);
  initPaint();
 }

 public IconView(Context context, AttributeSet attrs) {
  super(context, attrs);
  initPaint();
 }

 public IconView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
  initPaint();
 }
 
 public void initPaint(){
  paint = new Paint();
  // The stroke width comes from a dimension resource, so lines scale with screen density.
  paint.setStrokeWidth(getResources().getDimension(R.dimen.dip));
  paint.setAntiAlias(true);
 }

 public void setData(CandlestickData.CandlestickItem[] items, float priceScale, int[][] signalCounts) {
  this.items = items;
  this.priceScale = priceScale;
  this.signalCounts = signalCounts;
  // Clearing the flag lets new data replace a placeholder that was shown earlier.
  this.placeholder = false;
  invalidate();
 }
 
 public void showPlaceholder() {
  placeholder = true;
  invalidate();
 }

 @Override
 protected void onDraw(Canvas canvas) {
  super.onDraw(canvas);
  int height = getHeight();
  int width = getWidth();
  float total = 0;
  // Inset in pixels of the main box from each side of its slot.
  float margin = 1;
  // Largest absolute distance from zero of any high or low plus the running close offset; it
  // becomes the half-height of the drawn range.
  float net = 0; 
  if(placeholder) {
   // Fixed candle: an upper line from 10% to 30% of the height, an outlined box from 30% to 70%
   // between 2/5 and 3/5 of the width, and a lower line from 70% to 90%.
   int top = height*1/10, bottom = height*3/10;
   int left=width/2, right=width/2;
   int half_top=height*7/10, half_bottom = height*9/10;
   paint.setStyle(Paint.Style.STROKE);
   paint.setColor(Color.DKGRAY);
   canvas.drawLine(left, top-0.5f, right, bottom+0.5f, paint);
   canvas.drawLine(left, half_top+0.5f, right, half_bottom-0.5f, paint);
   paint.setColor(Color.BLACK);
   canvas.drawRect(width*2/5, (float)bottom+0.5f, width*3/5, (float)half_top-0.5f ,paint);
  } else if(items == null) {
   return;
  } else {
        int empty_count = 0;
        // Walks from the last item to the first, the same order as the drawing pass, so both
        // passes add closes to total in the same sequence.
        for(int i = items.length-1; i >= 0; i--) {
            CandlestickData.CandlestickItem item = items[i];
            if(item.isEmpty()) {
                empty_count++;
            } else {
                if(net == 0) {
                    net = Math.max( Math.abs ((item.getHigh()+total)), Math.abs ((item.getLow()+total)) );
                } else {
                    float j = Math.max( Math.abs ((item.getHigh()+total)), Math.abs ((item.getLow()+total)) );
                    if( j > net) net = j;
                }
                // Each item's prices are read relative to the sum of the closes of the non-empty
                // items after it in the array.
                total += item.getClose();
            }
        }
        
        // Seven or more empty items fall back to the same placeholder figure instead of a chart.
        if(empty_count >= 7){
            int top = height*1/10, bottom = height*3/10;
            int left=width/2, right=width/2;
            int half_top=height*7/10, half_bottom = height*9/10;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawLine(left, top-0.5f, right, bottom+0.5f, paint);
            canvas.drawLine(left, half_top+0.5f, right, half_bottom-0.5f, paint);
            paint.setColor(Color.BLACK);
            canvas.drawRect(width*2/5, (float)bottom+0.5f, width*3/5, (float)half_top-0.5f ,paint);
        }else{
            // Example: with priceScale 10 and net 3, 3 < 7, so net becomes 7; with priceScale 5
            // the floor is 14.
            if((priceScale /10)*net<7 ){
                net=(10/priceScale )*7F;
            }
            
            // The range is symmetric, from -net to net, so range below equals 2*net. total
            // restarts at zero so the drawing pass rebuilds the same offsets.
            float bottom = 0-net;
            total = 0F;
            for(int i = items.length-1; i >= 0; i--) {
             CandlestickData.CandlestickItem item = items[i]; 
             if (!item.isEmpty()) {
                 // The slot is chosen by type, not by array index. With 7 items and width 70, type
                 // 6 draws at x 0 to 10 with centre 5, and type 0 at x 60 to 70.
                 int start = (6-item.getType())*width/items.length;
                 int stop = width/items.length;
                 int offset = (start + start + stop)/2;
                 float full_range = (float)height;
                 float range = net - bottom;
                 // Maps a price to y with net at the top and -net at the bottom. With height 200
                 // and net 7, a value of 0 lands at y 100 and a value of 7 at y 0.
                 int high = (int)((net-(roundPrice(item.getHigh())+total))*full_range/range);
                 int low = (int)((net-(roundPrice(item.getLow())+total))*full_range/range);
                 int open = (int)((net-(roundPrice(item.getOpen())+total))*full_range/range);
                 int close = (int)((net-(roundPrice(item.getClose())+total))*full_range/range);
                 int fill_color;
                 // After this branch, close holds the upper (smaller) y of the body and open the
                 // lower, which the rectangles below rely on.
                 if(item.getOpen() > item.getClose()) {
                     fill_color = CandlestickView.downColor;
                     paint.setStyle(Paint.Style.FILL);
                     int temp = open;
                     open = close;
                     close = temp;
                 } else if (item.getOpen() < item.getClose()) {
                     fill_color = CandlestickView.upColor;
                     paint.setStyle(Paint.Style.FILL);
                 } else {
                     paint.setStyle(Paint.Style.STROKE);
                     fill_color = Color.BLUE;
                     // Equal open and close give a flat body. It is stretched by 2 pixels
                     // downward, or upward when it already sits at the bottom edge, so it stays
                     // visible inside the view.
                     if(close == 0) {
                         open += 2; 
                     } else {
                         if(open == height)
                          close -= 2;
                         else
                          open +=2;
                     }
                 }
                 //VerticalLine
                 if(signalCounts[i][0] < 3) {
                     // Upper line from the high down to the top of the body; it is blue until
                     // column 0 reaches 3, then gray. Each drawing step sets its own style and
                     // colour.
                     paint.setStyle(Paint.Style.STROKE);
                     paint.setColor(Color.BLUE);
                     canvas.drawLine(offset, high, offset, close, paint); 
                 } else {
                     paint.setStyle(Paint.Style.STROKE);
                     paint.setColor(Color.GRAY);
                     canvas.drawLine(offset, high, offset, close, paint);
                 } 
                 //mainBox
                 if(signalCounts[i][1] < 3) {
                     // Main box spans the body, inset by margin; it uses the up, down or flat
                     // colour until column 1 reaches 3.
                     paint.setStyle(Paint.Style.FILL);
                     paint.setColor(fill_color);
                     canvas.drawRect(start+margin, close, start+stop-margin, open ,paint);
                 } else {
                     paint.setStyle(Paint.Style.FILL);
                     paint.setColor(Color.GRAY);
                     canvas.drawRect(start+margin, close, start+stop-margin, open ,paint);
                 }
                 //minBox
                 if(signalCounts[i][2] < 2) {
                     // Inner box is inset 2 pixels on every side and turns gray at a lower
                     // threshold, 2, in column 2.
                     paint.setStyle(Paint.Style.FILL);
                     paint.setColor(fill_color);
                     canvas.drawRect(start+2, close+2, start+stop-2, open-2 ,paint);
                 } else {
                     paint.setStyle(Paint.Style.FILL);
                     paint.setColor(Color.GRAY);
                     canvas.drawRect(start+2, close+2, start+stop-2, open-2 ,paint);
                 }
                 //holdLine
                 if(signalCounts[i][3] < 3) {
                     // Lower line from the bottom of the body down to the low; column 3 turns it
                     // gray from 3.
                     paint.setStyle(Paint.Style.STROKE);
                     paint.setColor(Color.BLUE);
                     canvas.drawLine(offset, open, offset, low, paint); 
                 } else {
                     paint.setStyle(Paint.Style.STROKE);
                     paint.setColor(Color.GRAY);
                     canvas.drawLine(offset, open, offset, low, paint);
                 }
                 // Adds this close to the offset used by the next, earlier item, mirroring the
                 // first pass.
                 total += item.getClose();
                 
    }
   }
  }
 } 
 }
  // rounds to two decimal places
  public float roundPrice(float value){
   // Formats with US symbols so the separator is always a dot that Float.valueOf can parse
   // whatever the device locale; for example, 1.237 becomes 1.24.
   float num=Float.valueOf( new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US) ).format(value) );
   return num;
  }
}
