/*
 * A preference category whose title text size comes from a dimension resource on each bind, and
 * which uses a dialog-theme text appearance in the trend product.
 */
package com.quadetec.android.quadetec.ui.setting;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.q98.AppResources;

/**
 * PreferenceCategory style.
 * ***/
public class StyledPreferenceCategory extends PreferenceCategory {
	private Context context;

	public StyledPreferenceCategory(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView titleTextView = (TextView) view.findViewById(android.R.id.title);
		// Prefers the constructor's context and falls back to the application context; the size is
		// in pixels.
		if (this.context != null) {
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(AppResources.DimenRes.preference_category_text_size));
		} else if (Quadetec.appContext() != null) {
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Quadetec.appContext().getResources().getDimension(AppResources.DimenRes.preference_category_text_size));
		}
		// Runs after setTextSize, so a text size in the style replaces the resource size.
		if (Quadetec.isTrendProduct()) {
			titleTextView.setTextAppearance(this.context, AppResources.StyleRes.BaseDialogTheme);
		}
	}
}
