/*
 * An AppCompatButton whose constructors fall back to the app's mainButtonStyle as the default
 * style, so it takes that look without a style attribute in the layout.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Generic custom button with a parametrized style
 */
public class MainButton extends androidx.appcompat.widget.AppCompatButton {
    public MainButton(Context context) {
        this(context, null);
    }

    public MainButton(Context context, AttributeSet attrs) {
        this(context, attrs, com.quadetec.android.q98.AppResources.StyleRes.mainButtonStyle);
    }

    public MainButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
