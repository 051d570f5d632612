/*
 * A Button whose two-argument constructor uses secondFloorButtonStyle as the default style, which
 * covers views inflated from a layout with attributes.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Generic custom Button with a parametrized style
 */
public class SecondFloorButton extends Button {
    public SecondFloorButton(Context context) {
        super(context, null);
    }

    public SecondFloorButton(Context context, AttributeSet attrs) {
        this(context, attrs, com.quadetec.android.q98.AppResources.StyleRes.secondFloorButtonStyle);
    }

    public SecondFloorButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
