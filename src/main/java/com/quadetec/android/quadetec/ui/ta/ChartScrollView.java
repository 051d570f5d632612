/*
 * Scrolls the chart horizontally and reports scrolls, touches and arrow keys to its host fragment.
 * It holds the scroll position at or below the host's maximum and calls the host's exitZoom on
 * scrolls unless layoutScroll is set. Touch down or move cancels the host's long press, and touch
 * up schedules it. setHost or bindHost must run before any scrolling, touch or key input, because
 * each handler uses host directly.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ChartScrollView extends HorizontalScrollView {
	private TaChartFragment host;
	private boolean touching;
	private boolean layoutScroll;

	public ChartScrollView(Context context) {
		super(context);
	}

	public ChartScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHost(TaChartFragment tachart) {
		if (tachart != host) {
			bindHost(tachart);
		}
	}

	public void bindHost(TaChartFragment tachart) {
		host = tachart;
	}
	/**
	 * While true, scroll changes skip exitZoom, so only the clamp to the host's range applies.
	 */
	public void setLayoutScroll(boolean val){
		layoutScroll = val;
	}

	// Keep the scroll position within the host's scroll range
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (l > host.getMaxScrollX()) {
			scrollTo(host.getMaxScrollX(), 0);
		}
		// Passes whether a finger is currently down, as tracked by onTouchEvent.
		if(!layoutScroll){
			host.exitZoom(touching);
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While suppressRedraw is set, the scroller never takes touches away from its children.
		if (TaChartFragment.suppressRedraw)
			return false;
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events are not handled while the trend line chart is in its alternate draw mode.
		if(trendlinechart.altDrawMode)
			return false;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Any touch down or drag turns off the trend view's automatic scaling.
			if (TrendLineView.autoScale) {
				TrendLineView.autoScale = false;
			}
			// Multi-touch gestures are left to other handlers.
			if(event.getPointerCount() >= 2)
				return false;
			touching = true;
			host.cancelLongPress();
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			host.scheduleLongPress();
			break;
		// CANCEL leaves touching unchanged and schedules no long press.
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			host.exitZoom(false);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
