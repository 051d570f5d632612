/*
 * A checkbox preference that, every time its view is bound, sets the title and summary text sizes
 * from dimension resources and shows or hides the checkbox by a flag.
 */
package com.quadetec.android.quadetec.ui.setting;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.q98.AppResources;

/**
 * Checkbox style.
 * ***/
public class StyledCheckBoxPreference extends CheckBoxPreference {
	@SuppressWarnings("unused")
	private final int defaultValue = 0;
	private Context context;
	/**
	 * Defaults to false, so the box is visible until setCheckBoxHidden(true) is called.
	 */
	private boolean checkBoxHidden;
	private CheckBox checkBox;

	public StyledCheckBoxPreference(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView titleTextView = (TextView) view.findViewById(android.R.id.title);
		TextView summaryTextView = (TextView) view.findViewById(android.R.id.summary);
		// Reassigned on each bind, so it always points at the most recently bound view.
		checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
		// The constructor's context wins and the application context is the fallback. getDimension
		// already returns pixels, hence COMPLEX_UNIT_PX.
		if (this.context != null) {
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(AppResources.DimenRes.preference_checkbox_text_size1));
			summaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(AppResources.DimenRes.preference_checkbox_text_size2));
		} else if (Quadetec.appContext() != null) {
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Quadetec.appContext().getResources().getDimension(AppResources.DimenRes.preference_checkbox_text_size1));
			summaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Quadetec.appContext().getResources().getDimension(AppResources.DimenRes.preference_checkbox_text_size2));
		}
		// Hides the box. A false flag makes the box visible again.
		if (this.checkBoxHidden) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes effect at the next bind, not on the view already shown. A null argument throws on
	 * unboxing.
	 */
	void setCheckBoxHidden(Boolean checkBoxHidden) {
		this.checkBoxHidden = checkBoxHidden;
	}
}
