/*
 * An image button with a fixed icon that, when pressed, can record a snapshot of selection keys
 * for the chart info panel. configure stores the two ids and the selectable flag; onTouchEvent
 * does the snapshot.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.q98.R;

public class ChartInfoButton extends ImageButton {

    private Integer primaryId;
    private Integer secondaryId;
    public boolean selectable = false;
    public int[] selectedIndices;

    public ChartInfoButton(Context context) {
        super(context);
    }

    public void configure(int primaryId, int secondaryId, boolean isSelectable) {
        configureIcon(primaryId, secondaryId);
        selectable = isSelectable;
    }

    public void configureIcon(int primaryId, int secondaryId) {
        this.primaryId = primaryId;
        this.setBackgroundDrawable(Quadetec.appContext().getResources().getDrawable(R.drawable.news_icon));
        this.secondaryId = secondaryId;
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            if (selectable) {
                // Only when selectable, each press-down copies ChartInfoMineLayout.leftClipKeys
                // into a new array of the same length and order, so selectedIndices holds the keys
                // as they were at that press.
                selectedIndices = new int[ChartInfoMineLayout.leftClipKeys.size()];
                for (int i = 0; i < ChartInfoMineLayout.leftClipKeys.size(); i++) {
                    ChartInfoMineLayout.leftClipKeys.get(i);
                    selectedIndices[i] = ChartInfoMineLayout.leftClipKeys.get(i).intValue();
                }
            }
            Log.d("test", "intouch");
            break;
        }
        }
        // Returning true consumes every touch event, whatever its action, after the base class has
        // handled it.
        return true;
    }
}
