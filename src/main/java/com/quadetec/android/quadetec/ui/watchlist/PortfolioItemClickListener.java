/*
 * Implements the AdapterView item-click callback with an empty body, so every click it receives is
 * ignored.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.view.View;
import android.widget.AdapterView;

class PortfolioItemClickListener implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
