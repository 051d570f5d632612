/*
 * A Button whose constructors fall back to the app's SmallButtonstyle as the default style, so it
 * takes that look without a style attribute in the layout.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Generic custom Button with a parametrized style
 */
public class SmallButton extends Button {
    public SmallButton(Context context) {
        this(context, null);
    }

    public SmallButton(Context context, AttributeSet attrs) {
        this(context, attrs, com.quadetec.android.q98.AppResources.StyleRes.SmallButtonstyle);
    }

    public SmallButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
