/*
 * A LinearLayout that uses the same default mainButtonStyle as MainButton. setText writes into its
 * first TextView child, so a group of child views can carry a button label.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Generic custom LinearLayout with a parametrized style
 */
public class MainLinearButton extends LinearLayout {
    public MainLinearButton(Context context) {
        this(context, null);
    }

    public MainLinearButton(Context context, AttributeSet attrs) {
        this(context, attrs, com.quadetec.android.q98.AppResources.StyleRes.mainButtonStyle);
    }

    public MainLinearButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /** Shows the text in the first text view among the children. */
    public void setText(CharSequence text) {
        // Only direct children are searched. The first TextView found wins, and with no TextView
        // child the text is dropped without error.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof android.widget.TextView) {
                ((android.widget.TextView) getChildAt(i)).setText(text);
                return;
            }
        }
    }
}
