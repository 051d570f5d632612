/*
 * Item-click listener whose callback ignores every tap, so attaching it makes list item clicks do
 * nothing.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.view.View;
import android.widget.AdapterView;

/**
 * A listener to nothing
 *
 */
class EmptyItemClickListener implements AdapterView.OnItemClickListener{

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
