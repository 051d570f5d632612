/*
 * After the normal measure, narrows the width to the widest laid-out line plus the compound
 * paddings, so wrapped multi-line text does not keep the full available width. The measured height
 * is kept.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class WrapWidthTextView extends AppCompatTextView {

    public WrapWidthTextView(Context context) {
        super(context);
    }

    public WrapWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapWidthTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();
        // Without a Layout, the width from super is kept.
        if (layout != null) {
            // Rounding up keeps the last pixel, e.g. a widest line of 120.3 px gives 121.
            int maxWidth = (int) Math.ceil(getMaxLineWidth(layout));
            int textWidth =  maxWidth + getCompoundPaddingLeft() + getCompoundPaddingRight();
            setMeasuredDimension(textWidth, getMeasuredHeight());
        }
    }

    private float getMaxLineWidth (Layout layout) {
        float maxWidth = 0.0f;
        int lineNum = layout.getLineCount();
        for (int i = 0; i < lineNum; i++) {
            float lineWidth = layout.getLineMax(i);
            if (maxWidth < lineWidth) {
                maxWidth = lineWidth;
            }
        }
        return maxWidth;
    }

}
