/*
 * A row or column of indicator images that marks one current position among several. init decodes
 * the selected and normal bitmaps once. setMaxItemCount rebuilds the ImageViews with equal
 * weights, setSpacing sets the gap after every item but the last, and setCurIndex moves the
 * selected bitmap onto one item. setMaxItemCount must run before setCurIndex, since indexViews is
 * created there, and the orientation should be set before it too.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PostIndexView extends LinearLayout {

    Bitmap selectedBitmap;
    Bitmap normalBitmap;
    ImageView[] indexViews;
    int itemCount = 0;
    /**
     * Gap in pixels after each item except the last. It stays 0 until setSpacing is called.
     */
    int spacing = 0;
    Context context;
    /**
     * Last in-range index given to setCurIndex. An out-of-range value leaves it unchanged.
     */
    int curIndex = 0;

    public PostIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PostIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostIndexView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        selectedBitmap = BitmapFactory.decodeResource(context.getResources(), com.quadetec.android.q98.AppResources.DrawableRes.menupagebt_down);
        normalBitmap = BitmapFactory.decodeResource(context.getResources(), com.quadetec.android.q98.AppResources.DrawableRes.menupagebt_up);
    }

    /**
     * Old indicators are removed first, so calling this again replaces them. A count of 0 hides
     * the view and creates an empty array.
     */
    public void setMaxItemCount(int count) {
        removeAllViews();
        if (count == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        itemCount = count;
        indexViews = new ImageView[itemCount];
        for (int i = 0; i < itemCount; i++) {
            indexViews[i] = new ImageView(context);
            LinearLayout.LayoutParams paras;
            // Each item gets weight 1 and a zero size along the orientation, so the items share
            // the length equally. For example, three horizontal items each take a third of the
            // width left after the gaps.
            if (getOrientation() == HORIZONTAL) {
                paras = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                if (i != itemCount - 1) {
                    paras.rightMargin = spacing;
                } else {
                    paras.rightMargin = 0;
                }
            } else {
                paras = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                if (i != itemCount - 1) {
                    paras.bottomMargin = spacing;
                } else {
                    paras.bottomMargin = 0;
                }
            }
            indexViews[i].setLayoutParams(paras);

            indexViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);

            indexViews[i].setImageBitmap(normalBitmap);
            addView(indexViews[i]);
        }
    }

    public void setSpacing(int s) {
        // s is multiplied by the pixel size of the dip dimension resource. For example, if that
        // resource is 1dp on a density-2 screen, setSpacing(5) gives 10 px.
        spacing = (int) (s * context.getResources().getDimension(com.quadetec.android.q98.AppResources.DimenRes.dip));
        // Margins are edited in place on each child's existing LayoutParams. If this runs before
        // setMaxItemCount, the stored value is applied to the items created later.
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout.LayoutParams paras = (LayoutParams) getChildAt(i)
                    .getLayoutParams();
            if (getOrientation() == HORIZONTAL) {
                if (i != itemCount - 1) {
                    paras.rightMargin = spacing;
                } else {
                    paras.rightMargin = 0;
                }
            } else {
                if (i != itemCount - 1) {
                    paras.bottomMargin = spacing;
                } else {
                    paras.bottomMargin = 0;
                }
            }
        }
    }

    public void setCurIndex(int index) {
        // For example, with 3 items setCurIndex(1) shows the selected bitmap on the second item
        // only. An index outside 0..itemCount-1 leaves every item normal.
        for (int i = 0; i < itemCount; i++) {
            if (i == index) {
                indexViews[i].setImageBitmap(selectedBitmap);
                curIndex = index;
            } else {
                indexViews[i].setImageBitmap(normalBitmap);
            }
        }
    }

    public int getCurIndex() {
        return curIndex;
    }
}
