/*
 * Inflates one candlestick icon layout and keeps references to its child views, then switches
 * their visibility, layout weights and backgrounds to show either an empty placeholder or a
 * candlestick icon with trend-line markers. Callers attach getView() to a parent, then call update
 * or showEmpty whenever data changes; both methods only change the views held here. update places
 * the icon using the index of the last non-empty item and passes the items, rate and signals on to
 * the IconView.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.q98.R;

public class CandlestickIconHolder {
	
	IconView iconView;
	Context context;
	View rootView;
	/**
	 * Three marker images; highlightTrendline makes one of them visible according to the trendline
	 * number.
	 */
	ImageView[] trendlineImages = new ImageView[3];
	View nextIconView;
	TableRow tableRow;
	View beforeTrendlineView;
	FrameLayout frameLayout;
	RelativeLayout relativeLayout;
	ImageView emptyImage;
	
	
	public CandlestickIconHolder (Context context) {
		this.context = context;
		// With a null parent, the root element's own layout_* attributes are not applied, so the
		// caller's container decides rootView's size.
		rootView = LayoutInflater.from(context).inflate(R.layout.candlestickviewicon, null);
		
		iconView = (IconView) rootView.findViewById(R.id.IconView01);
		trendlineImages[0] = (ImageView) rootView.findViewById(R.id.trendline1);
		trendlineImages[1] = (ImageView) rootView.findViewById(R.id.trendline2);
		trendlineImages[2] = (ImageView) rootView.findViewById(R.id.trendline3);
		nextIconView = rootView.findViewById(R.id.nexticon);
		tableRow = (TableRow) rootView.findViewById(R.id.tableRow1);
		beforeTrendlineView = rootView.findViewById(R.id.before_trendline);
		frameLayout = (FrameLayout) rootView.findViewById(R.id.FrameLayout1);
		relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout1);
		emptyImage = (ImageView) rootView.findViewById(R.id.empty);
	}
	
	/**
	 * Same view lookup as the one-argument constructor, plus a margin in pixels on all four sides
	 * of relativeLayout; for example, desireMargin 4 leaves 4 px around it.
	 */
	public CandlestickIconHolder (Context context, int desireMargin) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.candlestickviewicon, null);
		
		iconView = (IconView) rootView.findViewById(R.id.IconView01);
		trendlineImages[0] = (ImageView) rootView.findViewById(R.id.trendline1);
		trendlineImages[1] = (ImageView) rootView.findViewById(R.id.trendline2);
		trendlineImages[2] = (ImageView) rootView.findViewById(R.id.trendline3);
		nextIconView = rootView.findViewById(R.id.nexticon);
		tableRow = (TableRow) rootView.findViewById(R.id.tableRow1);
		beforeTrendlineView = rootView.findViewById(R.id.before_trendline);
		frameLayout = (FrameLayout) rootView.findViewById(R.id.FrameLayout1);
		relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout1);
		emptyImage = (ImageView) rootView.findViewById(R.id.empty);
		
		// The cast requires relativeLayout's parent in the layout to be a FrameLayout, or a
		// ClassCastException is thrown. The margins are written into the params object the view
		// already holds, so they apply at its next layout.
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
		
		layoutParam.bottomMargin = desireMargin;
		layoutParam.topMargin = desireMargin;
		layoutParam.leftMargin = desireMargin;
		layoutParam.rightMargin = desireMargin;
	}
	
	public View getView() {
		return rootView;
	}
	
	/**
	 * Hides every part except emptyImage. Resource id 0 removes the frame background. boolLong
	 * chooses the long or the short empty drawable.
	 */
	public void showEmpty(boolean boolLong)
	{
		emptyImage.setVisibility(View.VISIBLE);
		relativeLayout.setVisibility(View.GONE);
		iconView.setVisibility(View.GONE);
		tableRow.setVisibility(View.GONE);
		nextIconView.setVisibility(View.GONE);
		beforeTrendlineView.setVisibility(View.GONE);
		
		frameLayout.setBackgroundResource(0);
		
		if(boolLong)
			emptyImage.setImageResource(R.drawable.candlestick_long_empty);
		else
			emptyImage.setImageResource(R.drawable.candlestick_short_empty);
	}
	
	public void update(CandlestickData.CandlestickItem[] items, float rate, int trendline, int[][] signals, boolean boolLong) {
	
		highlightTrendline(this.trendlineImages, trendline);
		
		iconView.setVisibility(View.VISIBLE);
      	tableRow.setVisibility(View.VISIBLE);
		nextIconView.setVisibility(View.VISIBLE);
        beforeTrendlineView.setVisibility(View.VISIBLE);
		
		// find the last non-empty item
		int index2 = -1;
		boolean isAllEmpty = false;
		for (int i = items.length - 1; i >= 0; i--) {
			if (items[i].isEmpty() == false) {
				index2 = i;
				isAllEmpty = false;
				break;
			}
			isAllEmpty = true;
		}
		
		// Nothing to draw and no trend line, so the placeholder replaces the whole icon.
		if (isAllEmpty && trendline == -1) 
		{
			showEmpty(boolLong);
			return;
		}
		
		emptyImage.setVisibility(View.GONE);
		relativeLayout.setVisibility(View.VISIBLE);
		
		if( boolLong )
		{
			frameLayout.setBackgroundResource(R.drawable.candlestick_long_icon);

		}
		else
		{
			frameLayout.setBackgroundResource(R.drawable.candlestick_short_bg);
		}
		
		if (trendline != -1) {
			highlightTrendline(this.trendlineImages, trendline);

			// As index2 rises from 0 to 3, tableRow's weight drops by one and nextIconView's rises
			// by one, keeping their sum at 9. For example, index2 = 2 gives 6 and 3. Indexes 4 to
			// 6 share the 4/5 split. Each cast requires that view's parent to be a LinearLayout.
			switch (index2) {
				case 0: 
					 ((LinearLayout.LayoutParams)tableRow.getLayoutParams()).weight = 8;	 
					 ((LinearLayout.LayoutParams)nextIconView.getLayoutParams()).weight = 1;
					 ((LinearLayout.LayoutParams)beforeTrendlineView.getLayoutParams()).weight = 4;
					 ((LinearLayout.LayoutParams)iconView.getLayoutParams()).weight = 5;
				break;
				case 1:
					 ((LinearLayout.LayoutParams)tableRow.getLayoutParams()).weight = 7;	 
					 ((LinearLayout.LayoutParams)nextIconView.getLayoutParams()).weight = 2;
					 ((LinearLayout.LayoutParams)beforeTrendlineView.getLayoutParams()).weight = 4;
					 ((LinearLayout.LayoutParams)iconView.getLayoutParams()).weight = 5;
				break;
				case 2:
					 ((LinearLayout.LayoutParams)tableRow.getLayoutParams()).weight = 6;	 
					 ((LinearLayout.LayoutParams)nextIconView.getLayoutParams()).weight = 3;
					 ((LinearLayout.LayoutParams)beforeTrendlineView.getLayoutParams()).weight = 4;
					 ((LinearLayout.LayoutParams)iconView.getLayoutParams()).weight = 5;
				break;
				case 3:
					 ((LinearLayout.LayoutParams)tableRow.getLayoutParams()).weight = 5;	 
					 ((LinearLayout.LayoutParams)nextIconView.getLayoutParams()).weight = 4;
					 ((LinearLayout.LayoutParams)beforeTrendlineView.getLayoutParams()).weight = 4;
					 ((LinearLayout.LayoutParams)iconView.getLayoutParams()).weight = 5;
					 
				break;
				case 4:
				case 5:
				case 6:
					 ((LinearLayout.LayoutParams)tableRow.getLayoutParams()).weight = 4;	 
					 ((LinearLayout.LayoutParams)nextIconView.getLayoutParams()).weight = 5;
					 ((LinearLayout.LayoutParams)beforeTrendlineView.getLayoutParams()).weight = 4;
					 ((LinearLayout.LayoutParams)iconView.getLayoutParams()).weight = 5;
				break;
				// Reached for index2 = -1 (all items empty with a trend line) or above 6.
				// INVISIBLE keeps the space of the icon and the view before it, while nextIconView
				// collapses.
				default:
					beforeTrendlineView.setVisibility(View.INVISIBLE);
					iconView.setVisibility(View.INVISIBLE);
					nextIconView.setVisibility(View.GONE);
				break;
			}
			
			iconView.setData(items, rate, signals);
		} else {
			// With no trend line, the row of markers and both spacer views are collapsed, leaving
			// only the icon.
			beforeTrendlineView.setVisibility(View.GONE);
      		tableRow.setVisibility(View.GONE);
			nextIconView.setVisibility(View.GONE);
			
			if (isAllEmpty) {
				iconView.showPlaceholder();
			} else {
				iconView.setData(items, rate, signals);
			}
        }
      
      	// Changing weights on existing LayoutParams does not re-measure by itself, so a layout
      	// pass is requested here.
      	rootView.requestLayout();
	}
	
	/**
	 * Trendline 0 shows the third image, 1 the first and 2 the second. Any other value leaves all
	 * three as they were. images must hold at least three entries.
	 */
	public void highlightTrendline(ImageView[] images, int trendline) {
		switch (trendline) {
			case 0:
				images[0].setVisibility(View.INVISIBLE);
				images[1].setVisibility(View.INVISIBLE);
				images[2].setVisibility(View.VISIBLE);
			break;
			
			case 1:
				images[0].setVisibility(View.VISIBLE);
				images[1].setVisibility(View.INVISIBLE);
				images[2].setVisibility(View.INVISIBLE);
			break;
			
			case 2:
				images[0].setVisibility(View.INVISIBLE);
				images[1].setVisibility(View.VISIBLE);
				images[2].setVisibility(View.INVISIBLE);
			break;
		}
	}
}
