/*
 * Adds no behaviour to FontFitTextView: the shorter constructors chain to the three-argument one
 * with amountSpinner as the default style attribute.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;

import com.quadetec.android.q98.AppResources;

public class AmountSpinner extends FontFitTextView
{
	public AmountSpinner( Context context )
	{
		this( context , null );
	}
	
	public AmountSpinner( Context context, AttributeSet attrs )
	{
		this( context, attrs, AppResources.AttrRes.amountSpinner );
	}
	
	public AmountSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
