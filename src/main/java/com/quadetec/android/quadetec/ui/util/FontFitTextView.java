/*
 * refitText picks the text size and runs from onMeasure, on text changes and on width changes; it
 * measures with testPaint, a copy of the view's paint, so only the final size reaches the view.
 * maxTextSize holds the size last requested through the constructor or setTextSize and is where
 * each fit starts; fitting applies sizes through super.setTextSize, so a shrunken size never
 * becomes the new maximum.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text view that shrinks its text size, down to a minimum, until the text fits the
 * width it is laid out with. setNeedResize(false) keeps the size that was set.
 */
public class FontFitTextView extends AppCompatTextView {

    private boolean needResize = true;
    private float minTextSize;
    private float maxTextSize;
    private final Paint testPaint = new Paint();

    public FontFitTextView(Context context) {
        this(context, null);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
        // Default floor: 6 sp in pixels.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, context.getResources().getDisplayMetrics());
    }

    public void setNeedResize(boolean needResize) {
        this.needResize = needResize;
        // A new layout pass makes onMeasure refit with the new setting.
        requestLayout();
    }

    public boolean isNeedResize() {
        return needResize;
    }

    /** The smallest size, in pixels, the text may shrink to. */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
    }

    private void refitText(String text, int textWidth) {
        if (!needResize || textWidth <= 0 || text == null)
            return;
        int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();
        float hi = maxTextSize;
        // A floor above the maximum is lowered to it.
        float lo = Math.min(minTextSize, hi);
        testPaint.set(getPaint());
        testPaint.setTextSize(hi);
        // Text that fits at full size gets that size back, so text shrunk earlier grows again when
        // it becomes shorter or the view wider.
        if (testPaint.measureText(text) <= targetWidth) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, hi);
            return;
        }
        // Binary search for the largest size that fits
        while (hi - lo > 0.5f) {
            float size = (hi + lo) / 2;
            testPaint.setTextSize(size);
            if (testPaint.measureText(text) > targetWidth)
                hi = size;
            else
                lo = size;
        }
        // lo is only raised to sizes that fit, so the result is the floor when nothing fits, and
        // otherwise within 0.5 px of the largest fitting size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (needResize) {
            float before = getTextSize();
            // unbounded (as in a HorizontalScrollView), the text has all the room it needs: back to the full size
            boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
            refitText(getText().toString(), unbounded ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec));
            // The text's height depends on its size, so measuring runs again only when the fit
            // changed it.
            if (before != getTextSize())
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout the width is 0; onMeasure fits the text then.
        if (getWidth() > 0)
            refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height changes do not affect the fit.
        if (w != oldw)
            refitText(getText().toString(), w);
    }
}
