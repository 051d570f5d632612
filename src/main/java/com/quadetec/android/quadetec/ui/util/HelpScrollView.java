/*
 * Reports the vertical scroll position to one registered listener, both while a finger drives the
 * scroll and afterwards while the view keeps moving on its own. Each touch event reports and
 * records the position. A finger lift starts polling through the handler, which stops when two
 * readings 5 ms apart match.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HelpScrollView extends ScrollView
{
	
	public HelpScrollView(Context context)
	{
		this(context, null);
	}

	public HelpScrollView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public HelpScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private OnScrollListener scrollListener;
	public interface OnScrollListener
	{
	    void onScrolled( int scrollY );
	}
	
	public void setOnScrollListener( OnScrollListener scrollListener )
	{
		this.scrollListener = scrollListener;
	}
	
	int lastScrollY;
	
	// Keeps polling the scroll position until it stops changing.
	private Handler scrollHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The poll that finds no change still calls the listener, so the resting position is
			// reported too.
			int scrollY = getScrollY();
			
			if ( lastScrollY != scrollY )
			{
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
			}
			
			if ( scrollListener != null ) scrollListener.onScrolled(scrollY);
		}
	};
	

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if ( scrollListener != null ) scrollListener.onScrolled( lastScrollY = getScrollY() );
			
		if ( ev.getAction() == MotionEvent.ACTION_UP ) {
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
		}
		
		return super.onTouchEvent(ev);
	}
	

	
}
