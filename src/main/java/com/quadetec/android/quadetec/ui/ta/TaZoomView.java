/*
 * Turns multi-finger pinch gestures over the chart into bar-count changes on the host fragment.
 * onInterceptTouchEvent takes over the gesture once a second pointer goes down, or on a move with
 * more than one pointer, and leaves single-finger touches to the children. onTouchEvent then
 * tracks pointer count and finger spacing. While pinching, it sets the static
 * TaChartFragment.suppressRedraw, and resetScrollRunnable clears that flag a second after the last
 * finger lifts. A host must be set before any touch arrives, because both handlers dereference it.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TaZoomView extends RelativeLayout {
    /**
     * Static and shared by every instance. It counts pointers down: ACTION_DOWN sets it to 1, and
     * ACTION_UP or ACTION_CANCEL sets it to 0.
     */
    private static int touchCount;

    TaChartFragment host;

    /**
     * Finger spacing at the last applied zoom step, compared against a 1 px dead band.
     */
    private float lastSpan = 0;
    private Handler handler = new Handler();

    /**
     * Posted one second after the gesture ends. It is removed when a new pinch begins or the
     * gesture is cancelled, so a quick second pinch keeps redraws suppressed.
     */
    private final Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            TaChartFragment.suppressRedraw = false;
        }
    };

    public TaZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TaZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaZoomView(Context context) {
        super(context);
    }

    public void setHost(TaChartFragment host) {
        if (host != this.host) {
            assignHost(host);
        }
    }

    public void assignHost(TaChartFragment host) {
        this.host = host;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN matches for any pointer.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.e("tracer","onInterceptTouchEventACTION_POINTER_DOWN");
                host.hideCrossInfo();
                lastSpan = spacing(ev);
                touchCount++;
                Log.e("tracer","onInterceptTouchEventACTION_POINTER_DOWN"+ev.getPointerCount());
                // Returning true steals the gesture from the children, which then receive
                // ACTION_CANCEL.
                if (ev.getPointerCount() > 1) {
                    Log.e("tracer","setScroll");
                    handler.removeCallbacks(resetScrollRunnable);
                    TaChartFragment.suppressRedraw = true;
                    if (host.crossInfo != null) {
                        host.hideCrossInfo();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A single first finger is not intercepted; the host only refreshes its last
                // visible index.
                touchCount = 1;
                host.updateLastVisibleIndex();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchCount--;
                if (ev.getPointerCount() > 1) {
                    return true;
                }
        }
        return false;
    }

    // Distance between the first two pointers.
    private float spacing(MotionEvent event) {
        // Needs a second pointer. Both callers only reach it on pointer-down, or when touchCount
        // is at least 2.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        // Ignore touch interactions in the alternative draw mode.
        if (trendlinechart.altDrawMode) return false;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                touchCount++;
                lastSpan = spacing(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchCount--;
                break;
            case MotionEvent.ACTION_DOWN:
                touchCount = 1;
                break;
            case MotionEvent.ACTION_UP:
                Log.e("tracer3", "ACTION_UP");
                touchCount = 0;
                if (TaChartFragment.suppressRedraw) {
                    // Redraw suppression is cleared one second after the last finger lifts, not
                    // immediately.
                    handler.postDelayed(resetScrollRunnable, 1000);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                host.hideCrossInfo();
                touchCount = 0;
                // Cancelling clears suppression at once and drops any pending reset.
                handler.removeCallbacks(resetScrollRunnable);
                TaChartFragment.suppressRedraw = false;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("tracer3", "Touchhhhhhhhh");
                if (touchCount >= 2) {
                    if (host.crossInfo != null) {
                        host.hideCrossInfo();
                    }
                    float newSpan = spacing(ev);
                    TrendLineView.autoScale = false;
                    // The spacing must change by more than 1 px since the last applied step:
                    // spreading calls fitBarCount(true, …) and pinching calls fitBarCount(false,
                    // …). For example, from 200, a spacing of 201.5 applies a step and 198.5
                    // applies the opposite. lastSpan moves only when a step is taken, so slow
                    // drift accumulates.
                    if (newSpan > lastSpan + 1) {
                        TaChartFragment.atEnd = false;
                        TaChartFragment.lastUpdateTime = System.currentTimeMillis();
                        // lastUpdateTime was just set to now, so a step is applied only when more
                        // than 20 ms have passed since lastClickTime.
                        if (TaChartFragment.lastUpdateTime - TaChartFragment.lastClickTime > 20) {
                            host.setDateScale(
                                    host.tabFragment.fitBarCount(true,MainContentChart.getScrollViewWidth()), false);
                        }
                        lastSpan = newSpan;
                    } else if (newSpan < lastSpan - 1) {
                        TaChartFragment.atEnd = false;
                        TaChartFragment.lastUpdateTime = System.currentTimeMillis();
                        if (TaChartFragment.lastUpdateTime - TaChartFragment.lastClickTime > 20) {
                            host.setDateScale(
                                    host.tabFragment.fitBarCount(false,MainContentChart.getScrollViewWidth()), false);
                        }
                        lastSpan = newSpan;
                    }
                }
                break;
        }
        // Always true, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
