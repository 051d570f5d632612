/*
 * When built from XML this Button takes gridViewButtonStyle as its default style. The one-argument
 * constructor passes null attributes straight to Button, so instances built in code get the
 * platform button style.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.quadetec.android.q98.AppResources;

public class GridViewButton extends Button
{
	
	public GridViewButton( Context context )
	{
		super( context, null );
	}

	public GridViewButton( Context context, AttributeSet attrs )
	{
		super( context, attrs, AppResources.AttrRes.gridViewButtonStyle );
	}

	public GridViewButton( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

}
