/*
 * A FontFitTextView whose constructors fall back to the app's nameStyle as the default style, so
 * it takes that look without a style attribute in the layout.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Generic custom text view with a parametrized style
 */
public class NameBlock extends FontFitTextView {
    public NameBlock(Context context) {
        this(context, null);
    }

    public NameBlock(Context context, AttributeSet attrs) {
        this(context, attrs, com.quadetec.android.q98.AppResources.StyleRes.nameStyle);
    }

    public NameBlock(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
