/*
 * Picks the View background setter and the ImageView alpha setter by API level, using the older
 * methods below API 17 and the newer ones from 17 on.
 */
package com.quadetec.android.quadetec.ui.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class ViewUtils {
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT < 17) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	public static void setImageAlpha(ImageView imageView, int alpha) {
		if (Build.VERSION.SDK_INT < 17) {
			imageView.setAlpha(alpha);
		} else {
			imageView.setImageAlpha(alpha);
		}
	}
}
