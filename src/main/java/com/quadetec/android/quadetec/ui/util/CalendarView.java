package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform calendar with a listener that callers implement under either method name; both
 * are called on each change (month zero-based, as the platform gives it).
 */
public class CalendarView extends android.widget.CalendarView {

    public interface DateChangeListener {
        default void onDateChange(CalendarView view, int year, int month, int dayOfMonth) {
        }

        default void onDateChanged(CalendarView view, int year, int month, int dayOfMonth) {
        }
    }

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDateChangeListener(final DateChangeListener listener) {
        super.setOnDateChangeListener(listener == null ? null : (view, year, month, dayOfMonth) -> {
            listener.onDateChange(CalendarView.this, year, month, dayOfMonth);
            listener.onDateChanged(CalendarView.this, year, month, dayOfMonth);
        });
    }
}
