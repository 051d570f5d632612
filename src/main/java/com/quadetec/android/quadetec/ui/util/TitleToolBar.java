/*
 * Passes its three constructors straight to the androidx Toolbar and adds no behavior of its own.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class TitleToolBar extends Toolbar {

    public TitleToolBar (Context context) {
        super(context);
    }

    public TitleToolBar (Context context, AttributeSet set) {
        super(context, set);
    }

    public TitleToolBar (Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

}
