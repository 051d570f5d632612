/*
 * An ImageButton that uses ImageButtonStyle3 as its default style. Once applyTouchAlpha is called,
 * it rests dimmed and turns fully opaque while pressed.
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
public class Q98HalfImageButton extends ImageButton {
    public Q98HalfImageButton(Context context) {
        this(context, null);
    }

    public Q98HalfImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, com.quadetec.android.q98.AppResources.StyleRes.ImageButtonStyle3);
    }

    public Q98HalfImageButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public void applyTouchAlpha() {
        // This is the int alpha form, 0 to 255. 150 is the resting level and 255 is fully opaque
        // while a finger is down or moving.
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
                // Returning false leaves the event to the button itself, so clicks and pressed
                // states still work. UP, CANCEL and any other action restore 150.
                return false;
            }

        });
    }
}
