/*
 * A horizontal scroller paired with a ListViewHeadScroll so that both keep one horizontal offset.
 * Each scroll change copies its X to the linked header. When a ScrollListener is set, each change
 * also restarts an idle timer that uses the platform's default scroll delay. When the timer fires
 * with the X unchanged, the listener gets idle state 0, plus onScrollEnd if the view has reached
 * its right edge.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

public class ListViewScroll extends HorizontalScrollView{
	private ListView listView ;
	private ListViewHeadScroll headScroll ;
	private ScrollListener scrollListener ;
	
	private boolean dragging = false ;
	private int lastScrollX = 0 ;
	
	private Handler scrollHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Idle is reported only if no scroll happened since the timer was set, because every
			// scroll overwrites lastScrollX and re-arms the timer.
			if(lastScrollX == getScrollX()){
				scrollListener.onScrollStateChanged(ListViewScroll.this, 0);
				// For example, X 200 plus width 600 against a range of 800 gives 800 >= 800, which
				// marks the end.
				if(getScrollX() + getWidth() >= computeHorizontalScrollRange()){
					scrollListener.onScrollEnd();
				}
			}
		}
	} ;
	
    public ListViewScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

	public ListViewScroll(Context context) {
		this(context, null) ;
	}
	
    public ListViewScroll(Context context, AttributeSet attrs) {
    	this(context, attrs,
                 com.quadetec.android.q98.AppResources.StyleRes.headScrollStyle);
    }
    
    public ListView getListView(){
    	return listView ;
    }
    
    public void setListView(ListView l){
    	if(listView != l){
    		listView = l ;
    		setHorizontalFadingEdgeEnabled(true);
    		l.setCacheColorHint(Color.parseColor("#00000000"));
    	}
    }
    
    public void setListViewHeadScroll(ListViewHeadScroll l){
    	if(headScroll != l){
    		headScroll = l ;
    	}
    }
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev) ;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		int listScrollX = getScrollX();
		// Moving the header only when its X differs stops the header's own onScrollChanged from
		// scrolling this view again.
		if (headScroll != null && headScroll.getScrollX() != listScrollX) {
			headScroll.scrollTo(listScrollX, 0);
		}
		// The timer is armed only when a listener exists, since the handler calls the listener
		// without checking. removeMessages keeps a single pending check, so idle is reported once
		// scrolling pauses for the full delay.
		if (scrollListener != null) {
			lastScrollX = listScrollX;
			scrollHandler.removeMessages(0);
			scrollHandler.sendEmptyMessageDelayed(0, ViewConfiguration.getScrollDefaultDelay());
		}
		if(listView == null || listView.getChildCount() == 0){
			return ;
		}
	}
	
	public void setOnScrollListener(ScrollListener listener){
		scrollListener = listener ;
	}
	
	/**
	 * Callbacks for the idle state and for reaching the right edge. Unlike ItemScrollListener,
	 * there is no per-scroll offset callback.
	 */
	public interface ScrollListener
	{
		public void onScrollStateChanged(ListViewScroll listviewscroll, int scrollState) ;
		
		public void onScrollEnd() ;
	}
}
