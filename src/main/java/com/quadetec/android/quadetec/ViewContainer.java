/*
 * Horizontal pager ViewGroup that lays its visible children side by side and shows one screen at a
 * time by scrolling by multiples of its own width. onInterceptTouchEvent claims a gesture once a
 * move passes the touch slop. onTouchEvent drags with scrollBy and, on release, settles by fling
 * velocity or by snapping to the nearest screen through a Scroller that computeScroll advances
 * each frame. currentScreen and touchState are shared across these paths, and the listener hears
 * page selection and drag offsets. When the wallpaper flag is set, the scroll position and taps
 * are forwarded to WallpaperManager.
 */
package com.quadetec.android.quadetec;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ViewContainer extends ViewGroup {
    /**
     * This is passed as the units argument of computeCurrentVelocity, so velocities come out in
     * pixels per second.
     */
    private static final int SNAP_VELOCITY = 1000;
    /**
     * The constructor copies this initial screen index into currentScreen.
     */
    private int scrollFlag = 0;
    private int currentScreen;
    OnPageChangeListener pageChangeListener;
    private float lastTouchX;
    private Scroller scroller;
    private int touchSlop;
    // 0 while at rest, 1 while a horizontal scroll is in progress
    private int touchState;
    private VelocityTracker velocityTracker;
    private boolean wallpaperScroll;
    private WallpaperManager wallpaperManager;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset);

        void onPageScrolledOffset(int position, float positionOffset, float positionMove);

        void onPageSelected(int position);
    }

    /**
     * Fetched on first use: the container is kept GONE, and hosts without a wallpaper service
     * (Robolectric) can't load WallpaperManager at all.
     */
    private WallpaperManager wallpaper() {
        if (this.wallpaperManager == null)
            this.wallpaperManager = WallpaperManager.getInstance(getContext());
        return this.wallpaperManager;
    }

    public ViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchState = 0;
        this.lastTouchX = 0.0f;
        this.wallpaperScroll = false;
        this.scroller = new Scroller(context);
        this.currentScreen = scrollFlag;
        // This is the minimum horizontal drag in pixels before a move counts as a scroll.
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Each dispatch method does nothing when no listener is set.
     */
    public void dispatchPageSelected(int page) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(page);
        }
    }

    public void dispatchPageScrolled(int position, float positionOffset) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset);
        }
    }

    public void dispatchPageScrolledOffset(int position, float positionOffset, float positionMove) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolledOffset(position, positionOffset, positionMove);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Gone children take no horizontal space.
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                // Every child sits at top 0 with its measured size, and its left edge is the sum
                // of the earlier visible widths, so three 480 px children start at 0, 480 and 960.
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
        // The wallpaper offset is refreshed here because the scroll range depends on where layout
        // put the last child.
        updateWallpaperOffset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets the container's own specs, so one child is measured to fill one
            // screen.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // This keeps the current screen aligned after a size change; screen 2 at width 480 scrolls
        // to 960.
        scrollTo(this.currentScreen * width, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void snapToNearestScreen() {
        int width = getWidth();
        // Adding half a width before the integer division rounds to the nearest screen: at width
        // 480, scrollX 700 gives (700 + 240) / 480 = 1. A zero width throws ArithmeticException.
        smoothScrollToScreen((getScrollX() + (width / 2)) / width);
    }

    public void smoothScrollToScreen(int whichScreen) {
        // 220 is the animation duration in milliseconds.
        scrollToScreen(whichScreen, 220);
    }

    public void scrollToScreen(int whichScreen, int duration) {
        // The target is clamped to 0 through childCount - 1; with no children, max(0, min(n, -1))
        // gives 0.
        int targetScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // When the view is already at the target offset, nothing happens, not even a page-selected
        // callback.
        if (getScrollX() != getWidth() * targetScreen) {
            int delta = (getWidth() * targetScreen) - getScrollX();
            // The Scroller only computes positions; invalidate leads to computeScroll, which
            // applies them frame by frame.
            this.scroller.startScroll(getScrollX(), 0, delta, 0, duration);
            this.currentScreen = targetScreen;
            invalidate();
            dispatchPageSelected(targetScreen);
        }
    }

    public void setToScreen(int whichScreen) {
        this.currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // This jumps without animation and always dispatches the selection, even when the screen
        // does not change.
        scrollTo(this.currentScreen * getWidth(), 0);
        dispatchPageSelected(this.currentScreen);
    }

    public int getCurScreen() {
        return this.currentScreen;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation ends, which stops the
        // postInvalidate loop.
        if (this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            updateWallpaperOffset();
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With one child or none there is nothing to page, but the event is still consumed.
        if (getChildCount() <= 1) {
            return true;
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            // A down stops any running animation, so the finger takes over the page where it is.
            case MotionEvent.ACTION_DOWN:
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                this.lastTouchX = x;
                // The listener receives the raw touch x in pixels as positionOffset.
                dispatchPageScrolled(this.currentScreen, this.lastTouchX);
                break;
            case MotionEvent.ACTION_UP:
                // touchState is 1 only when onInterceptTouchEvent flagged a drag.
                if (this.touchState == 1) {
                    VelocityTracker tracker = this.velocityTracker;
                    tracker.computeCurrentVelocity(SNAP_VELOCITY);
                    int velocityX = (int) tracker.getXVelocity();
                    // Positive velocity means the finger moved right, which reveals the previous
                    // screen. Above 10 px/s either way counts as a fling, so -300 px/s on screen 1
                    // of 3 moves to screen 2.
                    if (velocityX > 10 && this.currentScreen > 0) {
                        scrollToScreen(this.currentScreen - 1, 220);
                    } else if (velocityX < -10 && this.currentScreen < getChildCount() - 1) {
                        scrollToScreen(this.currentScreen + 1, 220);
                    } else {
                        snapToNearestScreen();
                    }
                    // The tracker is recycled so that the next drag obtains a fresh one.
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    this.touchState = 0;
                    break;
                } else {
                    // Without a drag, release only snaps back to the nearest screen.
                    snapToNearestScreen();
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                // deltaX is positive when the finger moves left, which raises scrollX and moves
                // toward the next screen.
                int deltaX = (int) (this.lastTouchX - x);
                dispatchPageScrolledOffset(this.currentScreen, x, deltaX);
                this.lastTouchX = x;
                scrollBy(deltaX, 0);
                updateWallpaperOffset();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToNearestScreen();
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                this.touchState = 0;
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The masked action is used so that a pointer-up is recognised whatever pointer index is
        // encoded in the action.
        switch (event.getActionMasked()) {
            // Taps go to the wallpaper first, and normal dispatch still runs afterwards.
            case MotionEvent.ACTION_UP:
                sendWallpaperCommand("android.wallpaper.tap", x, y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                sendWallpaperCommand("android.wallpaper.secondaryTap", x, y);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Once a drag is under way, every further move is taken from the children without checking
        // again.
        if (action == MotionEvent.ACTION_MOVE && this.touchState != 0) {
            return true;
        }
        float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = x;
                // A down during a running animation starts in the dragging state, so the finger
                // grabs the moving page at once.
                this.touchState = !this.scroller.isFinished() ? 1 : 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touchState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) Math.abs(this.lastTouchX - x);
                // Only horizontal distance is compared with the slop; vertical movement alone
                // never starts a drag.
                if (xDiff > this.touchSlop) {
                    this.touchState = 1;
                    break;
                }
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent, and the child receives a
        // cancel.
        return this.touchState != 0;
    }

    private void sendWallpaperCommand(String action, float x, float y) {
        if (this.wallpaperScroll && getWindowToken() != null) {
            // y has this view's top offset within its parent added before it is sent.
            wallpaper().sendWallpaperCommand(getWindowToken(), action, (int) x, (int) (y + getTop()), 0, null);
        }
    }

    private void updateWallpaperOffset() {
        if (this.wallpaperScroll) {
            // The range is the last child's right edge minus the visible width; three 480 px
            // screens give 960. This needs at least one child.
            int scrollRange = getChildAt(getChildCount() - 1).getRight() - getWidth();
            if (getWindowToken() != null) {
                // Steps of 1/(n - 1) describe n pages. The offset is the scroll fraction clamped
                // to 0..1, so scrollX 480 of a 960 range gives 0.5.
                wallpaper().setWallpaperOffsetSteps(1.0f / (getChildCount() - 1), 0.0f);
                wallpaper().setWallpaperOffsets(getWindowToken(), Math.max(0.0f, Math.min((float) getScrollX() / scrollRange, 1.0f)), 0.0f);
            }
        }
    }

    public void setWallpaperFlag(boolean WallpaperScroll) {
        this.wallpaperScroll = WallpaperScroll;
    }

    public int gettouchState() {
        return this.touchState;
    }
}
