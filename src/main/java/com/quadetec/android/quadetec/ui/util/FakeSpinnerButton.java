/*
 * Every constructor chains to the three-argument one, so a button made in code or from XML takes
 * the spinnerButtonStyle attribute as its default style.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.quadetec.android.q98.AppResources;

/**
 * A android.widget.Button that does nothing but displays the style of Spinner
 */

public class FakeSpinnerButton extends Button
{
	
	public FakeSpinnerButton( Context context ) 
	{
		this( context, null );
	}

	public FakeSpinnerButton( Context context, AttributeSet attrs )
	{
		this( context, attrs, AppResources.AttrRes.spinnerButtonStyle );
	}

	public FakeSpinnerButton( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

}
