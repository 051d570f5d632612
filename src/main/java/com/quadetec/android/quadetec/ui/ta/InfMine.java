/*
 * Declares a RelativeLayout that holds a public list of integers and a NewsManager taken once at
 * class load, both shared by all instances; every constructor sets fixedHeight to WRAP_CONTENT and
 * counter to zero.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quadetec.android.quadetec.data.news.NewsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InfMine extends RelativeLayout {
	private static List<NewsManager.NewsEntry> emptyItems = Collections.emptyList();

	/**
	 * Static and public, so one list is shared by every instance and any code that uses this
	 * class.
	 */
	public static List<Integer> items = new ArrayList<Integer>();
	static NewsManager dataSource = NewsManager.getInstance();
	private final int fixedHeight;
	private int counter;

	public InfMine(Context context) {
		super(context);
		fixedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		counter = 0;
	}
	public InfMine(Context context, AttributeSet attrs) {
		super(context, attrs);
		fixedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		counter = 0;
	}

	public InfMine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fixedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		counter = 0;
	}
}
