/*
 * A LinearLayout whose constructors all chain to the three-argument one, so instances built in
 * code or inflated from XML take their defaults from the buttonLinearLayout style attribute.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quadetec.android.q98.AppResources;

public class ButtonLinearLayout extends LinearLayout
{

	public ButtonLinearLayout(Context context) 
	{
		this(context, null);
	}

	public ButtonLinearLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, AppResources.AttrRes.buttonLinearLayout);
	}
	

	public ButtonLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

}
