/*
 * An ImageButton whose constructors fall back to the app's ImageMainButtonStyle as the default
 * style, so it takes that look without a style attribute in the layout.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Generic custom ImageButton with a parametrized style
 */
public class Q98ImageMainButton extends ImageButton {
    public Q98ImageMainButton(Context context) {
        this(context, null);
    }

    public Q98ImageMainButton(Context context, AttributeSet attrs) {
        this(context, attrs, com.quadetec.android.q98.AppResources.StyleRes.ImageMainButtonStyle);
    }

    public Q98ImageMainButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
