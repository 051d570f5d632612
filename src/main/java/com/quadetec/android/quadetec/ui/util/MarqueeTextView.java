/*
 * A single-line TextView that switches between a one-time marquee and an end ellipsis each time it
 * is clicked. It falls back to the ellipsis whenever its text changes.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MarqueeTextView extends TextView{
    public MarqueeTextView(Context context) {
        this(context, null);
        setOnClickListener(clickListener) ;
        setSingleLine() ;
    }
    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0) ;
        setOnClickListener(clickListener) ;
        setSingleLine() ;
    }
    public  MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(clickListener) ;
        setSingleLine() ;
    }
    
    View.OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Selection is flipped first because a marquee only runs while the view is selected. A
			// selected view scrolls once (repeat limit 1), and an unselected one ends in an
			// ellipsis.
			v.setSelected( !v.isSelected() ) ;
			if( v.isSelected() ) {
				((TextView)v).setEllipsize( TextUtils.TruncateAt.MARQUEE ) ;
				setMarqueeRepeatLimit(1) ;
			} else {
				((TextView)v).setEllipsize( TextUtils.TruncateAt.END ) ;
			}
		}
	} ;
	
	
    @Override
    protected void onTextChanged( CharSequence text, int start, int before, int after ) {
        // New text always starts unselected and ellipsized, so a running marquee stops and the
        // next click starts it again.
        setSelected(false) ;
        setEllipsize(TextUtils.TruncateAt.END) ;
    }
}
