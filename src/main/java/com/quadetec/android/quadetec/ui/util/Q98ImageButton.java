/*
 * An ImageButton that uses ImageButtonStyle as its default style. After applyTouchAlpha, it rests
 * dimmed and becomes fully opaque while touched.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Generic custom ImageButton with a parametrized style
 */
public class Q98ImageButton extends ImageButton {
    public Q98ImageButton(Context context) {
        this(context, null);
    }

    public Q98ImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, com.quadetec.android.q98.AppResources.StyleRes.ImageButtonStyle);
    }

    public Q98ImageButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public void applyTouchAlpha() {
        // Alpha uses the 0 to 255 int scale: 150 while idle, and 255 during ACTION_DOWN and
        // ACTION_MOVE.
        setAlpha(150);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        setAlpha(255);
                        break;
                    default:
                        setAlpha(150);
                        break;
                }
                // The listener never consumes the event, so normal click handling still runs.
                // Every other action, such as UP or CANCEL, puts the alpha back to 150.
                return false;
            }

        });
    }
}
