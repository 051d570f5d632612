package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * An image button whose art is a plain placeholder shape: it writes its word (the content
 * description) on the art, dark or white, whichever reads better on the art's colour, and stands
 * wide enough for it. An alpha the code sets dims the art only, so the word stays readable.
 */
public class WordImageButton extends Q98HalfImageButton {
    private static final int DARK = 0xFF212121;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable probed;

    public WordImageButton(Context context) {
        this(context, null);
    }

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wide = (int) Math.ceil(paint.measureText(word())) + paint.getFontMetricsInt(null) / 2 + getPaddingLeft() + getPaddingRight();
        if (getMeasuredWidth() < wide)
            setMeasuredDimension(resolveSize(wide, widthMeasureSpec), getMeasuredHeight());
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        setImageAlpha(alpha);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null)
            return;
        if (probed != getDrawable()) {
            probed = getDrawable();
            // the art's colour at its centre, from a copy drawn small
            Bitmap probe = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
            Drawable art = probed.getConstantState() == null ? probed : probed.getConstantState().newDrawable().mutate();
            Rect bounds = art.copyBounds();
            art.setBounds(0, 0, 3, 3);
            art.draw(new Canvas(probe));
            art.setBounds(bounds);
            double ground = luminance(probe.getPixel(1, 1));
            paint.setColor((ground + 0.05) / (luminance(DARK) + 0.05) > 1.05 / (ground + 0.05) ? DARK : Color.WHITE);
        }
        float x = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float y = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(word(), x, y, paint);
    }

    private String word() {
        return getContentDescription() == null ? "" : getContentDescription().toString();
    }

    /** The relative luminance of a colour (WCAG). */
    private static double luminance(int color) {
        double l = 0;
        double[] weights = { 0.2126, 0.7152, 0.0722 };
        for (int i = 0; i < 3; i++) {
            double v = ((color >> (16 - 8 * i)) & 0xff) / 255.0;
            l += weights[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
        }
        return l;
    }
}
