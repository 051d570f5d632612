/*
 * Base fragment that wraps a screen's content in the shared parent_layout, with its marquee
 * message view, unless the hosting activity already contains parentContentFrame. It also handles
 * the common options items: 0 returns to Quadetec, 1 resets the portfolio screen and opens
 * PortfolioActivity, and 4 fills in a default portfolio item. The static activeItems list is
 * shared by all instances and is cleared each time content is wrapped and whenever a fragment
 * pauses.
 */
package com.quadetec.android.quadetec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.base.util.MarqueeMessageView;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioActivity;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioFragment;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenFragment extends BaseFragment {
    private static List<Object> activeItems = new ArrayList<>();
    private MarqueeMessageView marqueeView;
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // No key is consumed, so every key event continues to normal handling.
            return false;
        }
    };

    protected View inflateAndWrap(LayoutInflater inflater, ViewGroup parent, int layoutResID) {
        // The layout is inflated without a parent, so the view has no layout params from a
        // container until it is wrapped.
        return wrapInParentLayout(inflater, parent, inflater.inflate(layoutResID, null));
    }

    // Wraps the view in the shared parent layout unless the activity already provides it.
    protected View wrapInParentLayout(LayoutInflater inflater, ViewGroup parent, View view) {
        Activity activity = getActivity();
        // Returning early here avoids nesting a second parent layout inside one the activity
        // already supplies.
        if (activity != null && activity.findViewById(R.id.parentContentFrame) != null) {
            return view;
        }
        ViewParent parentView = view.getParent();
        // A view can have only one parent, so it is detached first; otherwise addView below would
        // throw IllegalStateException.
        if (parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).removeView(view);
        }
        // With attachToRoot false, the wrapper takes its layout params from parent but is not
        // added to it; the caller attaches the returned view.
        View wrappedView = inflater.inflate(R.layout.parent_layout, parent, false);
        ViewGroup contentFrame = (ViewGroup) wrappedView.findViewById(R.id.parentContentFrame);
        wrappedView.setOnKeyListener(this.keyListener);
        // Being focusable in touch mode lets the wrapper take focus and so receive key events for
        // keyListener.
        wrappedView.setFocusableInTouchMode(true);
        activeItems.clear();
        contentFrame.addView(view);
        this.marqueeView = (MarqueeMessageView) wrappedView.findViewById(R.id.marqueeView);
        // The marquee view may be absent from the layout, so it is refreshed only when found.
        if (this.marqueeView != null) {
            this.marqueeView.refresh();
        }
        return wrappedView;
    }

    public void refreshContent() {
    }

    protected void onContentChanged(String title) {
    }

    @Override
    public void onPause() {
        super.onPause();
        activeItems.clear();
        // Pausing drops both the shared active items and the pending items held by SystemUtils.
        SystemUtils.clearPendingItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored and true is always returned, so every item counts as
        // handled, including ids that match no case.
        super.onOptionsItemSelected(item);
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case 0:
                intent.setClass(getActivity(), Quadetec.class);
                // It returns to an existing Quadetec instance and closes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;
            case 1:
                // The portfolio screen is reset to page 0 and the quote view before
                // PortfolioActivity opens.
                PortfolioFragment.currentPage = 0;
                PortfolioFragment.resetToQuote();
                Bundle bundle = new Bundle();
                // Mode 0 is sent for the three listed product checks and mode 1 for all others.
                if (Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct() || Quadetec.isQ98FProduct()) {
                    bundle.putInt("mode", 0);
                } else {
                    bundle.putInt("mode", 1);
                }
                intent.setClass(getActivity(), PortfolioActivity.class).putExtras(bundle);
                // SINGLE_TOP with CLEAR_TOP: an existing PortfolioActivity on top is reused rather
                // than recreated.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
                break;
            case 4:
                // A default is set only when none is stored or the stored one is empty; an
                // existing default is kept.
                if (PortfolioManager.getDefaultItem() == null || PortfolioManager.getDefaultItem().equals("")) {
                    PortfolioManager.setDefaultItem(PortfolioManager.getDefaultSymbol());
                    break;
                }
                break;
        }
        return true;
    }
}
