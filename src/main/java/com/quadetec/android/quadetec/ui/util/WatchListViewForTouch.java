package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.quadetec.android.quadetec.ui.watchlist.PortfolioFragment;

/**
 * Add a gesture listener to ParentListView
 */
public class WatchListViewForTouch extends ParentListView {

    public GestureDetector gestureDetector;    // Gets touch events before the list does
    private boolean touchHandled = false;


    public WatchListViewForTouch(Context context) {
        super(context);
    }

    public WatchListViewForTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchListViewForTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * needsRefresh stays true from finger down until up or cancel. gestureDetector must be
     * assigned before the first touch, and events it consumes never reach the list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pass the event to the gesture detector
        // and returns true if the detector has handled the event.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
           PortfolioFragment.needsRefresh = true;
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            PortfolioFragment.needsRefresh = false;
        }

        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // If the gesture detector doesn't handle the event,
        // manually dispatch the event to the superclass
        touchHandled = false;
        return super.onTouchEvent(event);


    }
}
