/*
 * A horizontal scroller placed in each ListView row and kept in step with a header and with the
 * other rows. Touch events mark a drag, and each horizontal change is reported to an
 * ItemScrollListener as a touch-scroll or fling state. After a 2000 ms pause with no movement, the
 * handler reports the idle state, and also the end of scrolling when the view is at its right
 * edge. Each scroll also copies this view's X to the linked ListViewHeadScroll and to the scroller
 * at child 1 of every visible row. setOnScrollListener must be called before any scroll, because
 * the listener is used without a null check.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

public class ListViewItemScroll extends HorizontalScrollView{
	private ListView listView ;
	private ListViewHeadScroll headScroll ;
	private ItemScrollListener scrollListener ;
	/**
	 * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL. It decides whether a
	 * scroll change counts as a touch scroll or a fling.
	 */
	private boolean dragging = false ;
	/**
	 * Scroll X saved whenever the idle check is scheduled. The handler compares it with the
	 * current X.
	 */
	private int lastScrollX = 0 ;
	
	// Reports the idle state once the scroll position has not changed since the last touch or scroll
	private Handler scrollHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(lastScrollX == getScrollX()){
				scrollListener.onScrollStateChanged(ListViewItemScroll.this, 0);
			// Example of the right-edge test: scroll X 300 plus width 500 against a range of 800
			// gives 800 >= 800, so onScrollEnd fires.
			if(getScrollX() + getWidth() >= computeHorizontalScrollRange()){
					scrollListener.onScrollEnd();
				}
			}
		}
	} ;
	
    public ListViewItemScroll(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

	public ListViewItemScroll(Context context) {
		this(context, null) ;
	}
	
    public ListViewItemScroll(
            Context context, AttributeSet attrs) {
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
		if(changed){
			ViewParent viewParent = getParent() ;
			if(viewParent != null && viewParent instanceof ViewGroup){
				((ViewGroup)viewParent).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS) ;
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Focus is requested on every dispatched event, even when no list is set.
		requestFocus();
		if(listView != null){
			return super.dispatchTouchEvent(ev) ;
		}
		else{
			return false ;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			dragging = true ;
			break;
		// On release the current X is saved, and any pending idle check is replaced by one due
		// 2000 ms later, so only the last pause counts.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false ;
			lastScrollX = getScrollX() ;
			scrollHandler.removeMessages(0) ;
			scrollHandler.sendEmptyMessageDelayed(0, 2000) ;
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// During a drag, any horizontal change reports SCROLL_STATE_TOUCH_SCROLL. After release,
		// changes are reported as a fling, and each one restarts the 2000 ms idle timer.
		if(dragging){
			if(l != oldl){
				scrollListener.onScrollStateChanged(this,
								OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
		}
		else{
			if(l != oldl){
				scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_FLING);
				lastScrollX = l ;
				scrollHandler.removeMessages(0) ;
				scrollHandler.sendEmptyMessageDelayed(0, 2000) ;
			}
		}
		// onScrolled fires on every call, including when only the vertical offset changed.
		scrollListener.onScrolled(l, t, oldl, oldt);
		if(listView == null || listView.getChildCount() == 0){
			return ;
		}
		int headScrollX = getScrollX() ;
		// The header is moved only when its X differs, so its own scroll callback does not echo
		// the change back here.
		if(headScroll != null && headScroll.getScrollX() != headScrollX){
			headScroll.scrollTo(headScrollX, 0) ;
		}
		
		int count = listView.getChildCount();
		for (int i = 0 ; i < count ; i++){
			// Every visible row must hold a ListViewItemScroll at child 1, or the cast fails. This
			// view itself is skipped through equals.
			ListViewItemScroll listViewItemScroll = (ListViewItemScroll)((ViewGroup)listView.getChildAt(i)).getChildAt(1) ;
			if(listViewItemScroll.getScrollX() != headScrollX && !equals(listViewItemScroll)){
				listViewItemScroll.scrollTo(headScrollX, 0) ;
			}
		}
	}
	
	public void setOnScrollListener(ItemScrollListener listener)
	{
		scrollListener = listener ;
	}
	
	/**
	 * Scroll state is 0 for idle (sent by the handler) or the OnScrollListener touch-scroll or
	 * fling constant. The other callbacks pass the raw offsets and report reaching the right edge.
	 */
	public interface ItemScrollListener
	{
		public void onScrollStateChanged(ListViewItemScroll listviewitemscroll, int scrollState) ;
		
		public void onScrolled(int l, int t, int oldl, int oldt) ;
		
		public void onScrollEnd() ;
	}
}
