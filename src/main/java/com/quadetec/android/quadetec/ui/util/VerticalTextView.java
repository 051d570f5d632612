/*
 * Draws one string along a vertical line through the view's center using drawTextOnPath. Direction
 * 0 runs the text top to bottom; any other value runs it bottom to top. Measuring swaps the text
 * bounds, so the view's width comes from the text height and its height from the text width. The
 * text and size setters request layout because they change the bounds; the color setter only
 * redraws.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.quadetec.android.q98.R;

/**
 * A text-view which supports vertical text manipulation
 */

public class VerticalTextView extends View {

    private TextPaint textPaint;
    private String text = "";
    private int direction;
    Rect textBounds = new Rect();

    public VerticalTextView (Context c) {
        super(c);
        initPaint();
    }

    public VerticalTextView (Context c, AttributeSet attrs) {
        super(c, attrs);
        initPaint();

        TypedArray a = c.obtainStyledAttributes(attrs,
                R.styleable.verticaltextview);
        CharSequence s = a.getString(R.styleable.verticaltextview_text);
        if (s != null) {
            text = s.toString();
        }
        // The default is 15 px. A non-positive value is ignored, keeping the 15 set in initPaint.
        int textSize = a.getDimensionPixelOffset(R.styleable.verticaltextview_Size, 15);
        if(textSize>0) {
            textPaint.setTextSize(textSize);
        }
        int textColor = a.getColor(R.styleable.verticaltextview_Color, Color.BLACK);
        textPaint.setColor(textColor);
        direction = a.getInt(R.styleable.verticaltextview_direction, 0);

        a.recycle();

        requestLayout();
        invalidate();
    }

    private final void initPaint () {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(15);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Below API 16, drawing falls back to a software layer so drawTextOnPath renders.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setText (String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextSize (int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTextColor (int color) {
        textPaint.setColor(color);
        // A color change leaves the bounds unchanged, so no new layout is needed.
        invalidate();
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The bounds must be computed first. For example, 80x20 text bounds under AT_MOST 300
        // specs measure 20 wide and 80 tall.
        setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
    }

    /**
     * Measures a side of this view from the height of the text
     * @param measureSpec A measureSpec packed into an int
     * @return The text height, honoring constraints from measureSpec
     */
    private int measureHeight (int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;

        if (mode != MeasureSpec.EXACTLY) {
            result = textBounds.height();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    /**
     * Measures a side of this view from the width of the text
     * @param measureSpec A measureSpec packed into an int
     * @return The text width, honoring constraints from measureSpec
     */
    private int measureWidth (int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;

        if (mode != MeasureSpec.EXACTLY) {
            result = textBounds.width();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);

        int h = getHeight();
        int w = getWidth();
        int ts = textBounds.height();
        Path path = new Path();

        if (direction == 0) {
            // The baseline sits half a text height left of center, so glyphs rising from a
            // downward path fill the middle. CENTER alignment centers the string along the path
            // length h.
            path.moveTo((w >> 1) - (ts >> 1), 0);
            path.lineTo((w >> 1) - (ts >> 1), h);
        } else {
            // For the upward path the baseline shifts right by the same half height, because the
            // glyphs now rise toward the left.
            path.moveTo((w >> 1) + (ts >> 1), h);
            path.lineTo((w >> 1) + (ts >> 1), 0);
        }

        canvas.drawTextOnPath(text, path, 0, 0, textPaint);
    }
}
