/*
 * Holds one launchable activity, its display label and its cached icon.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class AppEntry {
    ResolveInfo resolveInfo;
    String label;
    Drawable   icon;
}
