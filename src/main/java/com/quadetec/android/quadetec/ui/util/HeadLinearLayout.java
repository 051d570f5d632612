/*
 * A LinearLayout whose constructors all chain to the three-argument one, using
 * headLinerLayoutStyle as the default style attribute and adding nothing else.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quadetec.android.q98.AppResources;

public class HeadLinearLayout extends LinearLayout
{

	public HeadLinearLayout(Context context) 
	{
		this(context, null);
	}

	public HeadLinearLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, AppResources.AttrRes.headLinerLayoutStyle);
	}
	

	public HeadLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
