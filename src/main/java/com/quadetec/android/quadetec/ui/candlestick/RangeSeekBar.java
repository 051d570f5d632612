/*
 * The two thumbs are held as fractions of the track, normalizedMin and normalizedMax in 0..1, and
 * the setters and drags keep normalizedMin ≤ normalizedMax. toNormalized and toValue convert
 * between a value and a fraction by straight-line interpolation within the segment of points that
 * holds it, matched to the same segment of STOPS; toX and toNormalizedX convert between a fraction
 * and a pixel x. A touch goes down, picks a thumb and moves it, and the listener hears on release,
 * or on each move when notifyWhileDragging is set.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range. setValues(low, mid, high) places low, mid and high at
 * 10%, 50% and 90% of the bar; the ends beyond low and high stand for an open bound, and a thumb
 * there reports a value below low (or above high).
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Fractions of the track at which the five entries of points sit, paired by index.
     */
    private static final float[] STOPS = {0f, 0.1f, 0.5f, 0.9f, 1f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private double[] points = {-1, 0, 50, 100, 101};
    private Class<? extends Number> numberType = Integer.class;
    private double normalizedMin = 0, normalizedMax = 1;
    private boolean notifyWhileDragging;
    private int pressedThumb = -1;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public void setValues(T low, T mid, T high) {
        numberType = low.getClass();
        double l = low.doubleValue(), m = mid.doubleValue(), h = high.doubleValue();
        // The open ends reach one eighth of the range beyond low and high; integer types round up
        // to at least 1. Example: setValues(0, 50, 100) with Integers gives margin ceil(12.5) = 13
        // and points {-13, 0, 50, 100, 113}.
        double margin = (h - l) / 8;
        if (numberType == Integer.class || numberType == Long.class)
            margin = Math.max(1, Math.ceil(margin));
        // The thumbs keep their fractions, so after new values they may stand for different
        // numbers.
        points = new double[]{l - margin, l, m, h, h + margin};
        invalidate();
    }

    public void setRangeValues(T low, T mid, T high) {
        setValues(low, mid, high);
    }

    public void setSelectedMinValue(T value) {
        normalizedMin = Math.min(toNormalized(value.doubleValue()), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value.doubleValue()), normalizedMin);
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Example with points {-13, 0, 50, 100, 113}: 25 lies in segment 0..50, f = 25 / 50 = 0.5,
     * giving 0.1 + 0.5 × 0.4 = 0.3; at or below -13 gives 0, above 113 gives 1.
     */
    private double toNormalized(double value) {
        if (value <= points[0])
            return 0;
        for (int i = 1; i < points.length; i++) {
            if (value <= points[i]) {
                double span = points[i] - points[i - 1];
                double f = span == 0 ? 1 : (value - points[i - 1]) / span;
                return STOPS[i - 1] + f * (STOPS[i] - STOPS[i - 1]);
            }
        }
        return 1;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double v = points[points.length - 1];
        // The inverse walk: 0.3 falls between stops 0.1 and 0.5, f = 0.5, so v = 0 + 0.5 × 50 = 25
        // with the points above.
        for (int i = 1; i < STOPS.length; i++) {
            if (normalized <= STOPS[i]) {
                double f = (normalized - STOPS[i - 1]) / (STOPS[i] - STOPS[i - 1]);
                v = points[i - 1] + f * (points[i] - points[i - 1]);
                break;
            }
        }
        if (numberType == Long.class)
            return (T) Long.valueOf(Math.round(v));
        if (numberType == Double.class)
            return (T) Double.valueOf(v);
        if (numberType == Float.class)
            return (T) Float.valueOf((float) v);
        // Integer is the result for every number class not matched above; Long and Integer round
        // to the nearest whole value.
        return (T) Integer.valueOf((int) Math.round(v));
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float toX(double normalized) {
        // Both ends are inset by the thumb radius so a thumb at 0 or 1 is drawn whole inside the
        // view.
        float pad = thumbRadius();
        return (float) (pad + normalized * (getWidth() - 2 * pad));
    }

    private double toNormalizedX(float x) {
        float pad = thumbRadius();
        float w = getWidth() - 2 * pad;
        // Touches beyond the track clamp to 0 or 1; while the track has no width, every x maps to
        // 0.
        return w <= 0 ? 0 : Math.min(1, Math.max(0, (x - pad) / w));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width limit the bar takes 200 dp; its height is the thumb diameter plus 4 dp,
        // cut down to any height the parent imposes.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (200 * density) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (2 * thumbRadius() + 4 * density);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float r = thumbRadius();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // Drawing order matters: full track, then the selected stretch over it, then filled
        // thumbs, then their outlines on top.
        canvas.drawRect(new RectF(toX(0), cy - 2 * density, toX(1), cy + 2 * density), paint);
        paint.setColor(isEnabled() ? Color.rgb(9, 150, 255) : Color.LTGRAY);
        canvas.drawRect(new RectF(toX(normalizedMin), cy - 2 * density, toX(normalizedMax), cy + 2 * density), paint);
        paint.setColor(isEnabled() ? Color.WHITE : Color.LTGRAY);
        canvas.drawCircle(toX(normalizedMin), cy, r, paint);
        canvas.drawCircle(toX(normalizedMax), cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(toX(normalizedMin), cy, r, paint);
        canvas.drawCircle(toX(normalizedMax), cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        double n = toNormalizedX(event.getX());
        switch (event.getAction()) {
            // Example: both thumbs at 0.5 and a touch at 0.3 give equal distances, so the low
            // thumb moves; a touch at 0.7 moves the high thumb.
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer the touch moves; on a tie the one that has room to move
                pressedThumb = Math.abs(n - normalizedMin) < Math.abs(n - normalizedMax)
                        || (normalizedMin == normalizedMax && n < normalizedMin) ? 0 : 1;
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(n);
                return true;
            case MotionEvent.ACTION_MOVE:
                // pressedThumb is -1 outside a gesture, so moves without a preceding down are
                // ignored.
                if (pressedThumb >= 0) {
                    moveThumb(n);
                    if (notifyWhileDragging)
                        notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like up: the thumb goes to the last x and the listener is told
                // once.
                if (pressedThumb >= 0) {
                    moveThumb(n);
                    pressedThumb = -1;
                    notifyListener();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(double n) {
        // Each branch clamps against the other thumb, so dragging one past the other leaves them
        // together.
        if (pressedThumb == 0)
            normalizedMin = Math.min(n, normalizedMax);
        else
            normalizedMax = Math.max(n, normalizedMin);
        invalidate();
    }

    private void notifyListener() {
        if (listener != null)
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
    }
}
