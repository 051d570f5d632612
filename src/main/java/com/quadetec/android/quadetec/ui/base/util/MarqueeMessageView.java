/*
 * Shows or hides a banner container, together with a separator view found through its parent,
 * depending on a static ad unit chosen once per product and market region and on whether the
 * account is an ads account. Callers pass suppressed and highlighted flags to setState, which
 * stores them so that refresh can reapply the same state later. Every visibility change and
 * highlight is mirrored onto the separator when one is found. hideIfNoAds can only hide the view
 * and never shows it.
 */
package com.quadetec.android.quadetec.ui.base.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.q98.AppResources;

public class MarqueeMessageView extends FrameLayout {
    private static String adUnitId;
    /**
     * True exactly when the static block leaves adUnitId null, and in that case setState always
     * hides the view.
     */
    private static final boolean adDisabled;

    static {
        Quadetec.AppProduct product = Quadetec.getProduct();
        Quadetec.MarketRegion marketRegion = Quadetec.getMarketRegion();
        // Only the TREND product in the US region ends with a non-null unit id; every other
        // product or region falls through to null.
        switch (product) {
            case Q98_K:
                switch (marketRegion) {
                    default:
                        adUnitId = null;
                        break;
                }
                break;

            case TREND:
                switch (marketRegion) {
                    case US:
                        adUnitId = "YOUR_AD_UNIT_ID";
                        break;
                    default:
                        adUnitId = null;
                        break;
                }
                break;

            default:
                adUnitId = null;
                break;
        }

        adDisabled = true && (adUnitId == null);
    }

    /**
     * The last flags given to setState, kept so refresh can reapply them; both start false.
     */
    private boolean suppressed = false;
    private boolean highlighted = false;

    public MarqueeMessageView(Context context) {
        super(context);
    }

    public MarqueeMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void hideIfNoAds() {
        if(!isHidden() && !Quadetec.isAdsAccount()) {
            setHidden(true);
        }
    }

    public void refresh() {
        setState(suppressed, highlighted);
    }

    public void setState(boolean suppressed, boolean highlighted) {
        this.suppressed = suppressed;
        this.highlighted = highlighted;
        // The view is shown only when a unit id exists, the caller has not suppressed it and the
        // account is an ads account. For example, setState(false, true) on a TREND/US ads account
        // shows the view and highlights it, while any failing condition hides it.
        if(!adDisabled && !suppressed && Quadetec.isAdsAccount()) {
            setHidden(false);
            if (highlighted) {
                applyHighlight();
            }
            notifyShown();
        } else
            setHidden(true);
    }

    private boolean isHidden() {
        return getVisibility() != View.VISIBLE;
    }

    private void setHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        int visibility = (hidden ? View.GONE : View.VISIBLE);
        setVisibility(visibility);
        // The separator is looked up through the parent, so before the view is attached only this
        // view changes.
        View separator = getSeparator();
        if (separator != null) {
            separator.setVisibility(visibility);
        }
    }

    private void applyHighlight() {
        // A light grey wash at alpha 24 of 255 goes behind the view, and a darker one at alpha 48
        // goes on the separator; nothing here resets these backgrounds when highlighted is false.
        setBackgroundColor(Color.argb(24, 128, 128, 128));
        View separator = getSeparator();
        if(separator != null) {
            separator.setBackgroundColor(Color.argb(48, 128, 128, 128));
        }
    }

    private View getSeparator() {
        // Searches the parent's subtree by id and returns null while the view is detached.
        ViewGroup parent = (ViewGroup)getParent();
        if(parent != null) {
            return parent.findViewById(AppResources.IdRes.marqueeViewSeparator);
        } else {
            return null;
        }
    }

    private void notifyShown() {
    }

    public void release() {
    }
}
