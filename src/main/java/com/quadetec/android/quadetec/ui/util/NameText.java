/*
 * A FontFitTextView whose constructors fall back to the app's planeNameStyle as the default style,
 * so it takes that look without a style attribute in the layout.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Generic custom text view with a parametrized style
 */
public class NameText extends FontFitTextView {
    public NameText(Context context) {
        this(context, null);
    }

    public NameText(Context context, AttributeSet attrs) {
        this(context, attrs, com.quadetec.android.q98.AppResources.StyleRes.planeNameStyle);
    }

    public NameText(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
