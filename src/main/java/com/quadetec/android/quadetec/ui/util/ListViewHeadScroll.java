/*
 * A horizontally scrolling header that keeps the rows of a ListView at its own horizontal offset.
 * When it scrolls, it copies its scroll X to one ListViewScroll if one has been set. Otherwise it
 * copies the offset to the horizontal scroller inside each visible row of the list. Touches are
 * handled only after setListView has been called, so the header does nothing until it has a list
 * to drive. After each layout change it blocks focus for its parent's descendants.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.quadetec.android.quadetec.Quadetec;

public class ListViewHeadScroll extends HorizontalScrollView{
	private ListView listView ;
	private ListViewScroll listViewScroll ;
	
    public ListViewHeadScroll(Context context){
    	this(context,null);
    }
    public ListViewHeadScroll(
            Context context, AttributeSet attrs) {
    	this(context, attrs,
                 com.quadetec.android.q98.AppResources.StyleRes.headScrollStyle);
    }
	
    public ListViewHeadScroll(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    
    public ListView getListView(){
    	return listView ;
    }
    
    /**
     * Acts only when a different list is passed. It then turns on the fading edge and sets the
     * list's cache color hint to a fully transparent color.
     */
    public void setListView(ListView l){
    	if(listView != l){
    		listView = l ;
    		setHorizontalFadingEdgeEnabled(true);
    		l.setCacheColorHint(Color.parseColor("#00000000"));
    	}
    }
    
    public void setListViewScroll(ListViewScroll l){
    	listViewScroll = l ;
    }
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only when size or position changed. FOCUS_BLOCK_DESCENDANTS on the parent keeps the
		// parent's children, this view included, from taking focus.
		if(changed){
			ViewParent viewParent = getParent() ;
			if(viewParent != null && viewParent instanceof ViewGroup){
				((ViewGroup)viewParent).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS) ;
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With no list set, returning false refuses the whole gesture, so neither this view nor
		// its children scroll.
		if(listView != null){
			return super.dispatchTouchEvent(ev) ;
		}
		else{
			return false ;
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(listView == null || listView.getChildCount() == 0){
			return ;
		}
		int headScrollX = getScrollX() ;
		// A linked ListViewScroll takes priority, and the rows are then left alone.
		if(listViewScroll != null)
		{
			// The check keeps the two views from scrolling each other back and forth.
			// ListViewScroll moves its linked header only when the two offsets differ.
			if(listViewScroll.getScrollX() != headScrollX){
				listViewScroll.scrollTo(headScrollX, 0) ;
			}
		}
		else
		{
			// In this layout the row scroller is child 1 of the row. When child 1 is not a
			// ListViewItemScroll, the scroller is the first child of child 1, which must then be a
			// ViewGroup.
			if(Quadetec.isTrendProduct()){
				int count = listView.getChildCount();
				for (int i = 0 ; i < count ; i++){
					View listViewItemScroll = ((ViewGroup)listView.getChildAt(i)).getChildAt(1) ;
					if(!(listViewItemScroll instanceof ListViewItemScroll)){
						listViewItemScroll = ((ViewGroup)listViewItemScroll).getChildAt(0) ;
					}
					if(listViewItemScroll.getScrollX() != headScrollX){
						listViewItemScroll.scrollTo(headScrollX, 0) ;
					}
				}
			}
			else{
				// Here the scroller is always child 0 of the row's child 1, that is row -> child 1
				// (ViewGroup) -> child 0.
				int count = listView.getChildCount();
				for (int i = 0 ; i < count ; i++){
					View listViewItemScroll = ((ViewGroup)((ViewGroup)listView.getChildAt(i)).getChildAt(1)).getChildAt(0) ;
					if(listViewItemScroll.getScrollX() != headScrollX){
						listViewItemScroll.scrollTo(headScrollX, 0) ;
					}
				}
				
			}
		}
	}
}
