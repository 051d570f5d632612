/*
 * A FontFitTextView that applies sortStyle as the default style when it is inflated from a layout
 * with attributes.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Generic custom text view with a parametrized style
 */
public class SortBlock extends FontFitTextView {
    public SortBlock(Context context) {
        super(context);
    }

    public SortBlock(Context context, AttributeSet attrs) {
        this(context, attrs, com.quadetec.android.q98.AppResources.StyleRes.sortStyle);
    }

    public SortBlock(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
