/*
 * A text watcher puts the clear icon in the right compound-drawable slot while length() > 0 and
 * removes it otherwise; a release over the icon calls setText(""), which through the same watcher
 * removes it again.
 */
package com.quadetec.android.quadetec.ui.commodityselector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search field with a clear button at its right end, shown while it holds text; a tap on the
 * button empties the field.
 */
public class clearableEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public clearableEditText(Context context) {
        this(context, null);
    }

    public clearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public clearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        int size = (int) (getTextSize() * 1.5f);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here: a square 1.5
        // times the text size.
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Text given in XML is set by the super constructor before the watcher exists, so the icon
        // state is set once here.
        updateClearButton();
    }

    private void updateClearButton() {
        Drawable[] d = getCompoundDrawables();
        // The other three slots are passed back unchanged; index 2 is the right one.
        setCompoundDrawables(d[0], d[1], length() > 0 ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
