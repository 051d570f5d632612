/*
 * Keeps two ListViews scrolled together. When either list scrolls, the other is moved to the same
 * first visible row and pixel offset. When scrolling stops, the rows now visible are requested
 * through Sector.showPageFrom using the top adapter's items. For the lists to follow each other
 * both ways, this one listener has to be registered on each of them, with both lists set
 * beforehand.
 */
package com.quadetec.android.quadetec.ui.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistAdapter;

public class ListScrollSync implements AbsListView.OnScrollListener {

	ListView topList;
	ListView bottomList;

	WatchlistAdapter topAdapter;
	WatchlistAdapter bottomAdapter;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Once scrolling stops, request the rows that are visible
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// The visible range is inclusive; for example, first 3 and last 7 give startIndex 3
			// and count 5.
			int startIndex = view.getFirstVisiblePosition();
			int count = view.getLastVisiblePosition()
					- view.getFirstVisiblePosition() + 1;
			if (topAdapter != null)
				Sector.showPageFrom(startIndex, count, topAdapter.items);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View v = view.getChildAt(0);

		// With no child there is no row offset to copy, so nothing is synced.
		if (v == null)
			return;

		int offset = v.getTop();

		// The list that reported the scroll is skipped, so each event moves only the other list.
		if (topList != view) {
			syncPosition(topList, firstVisibleItem, offset);
		}

		if (bottomList != view) {
			syncPosition(bottomList, firstVisibleItem, offset);
		}
	}

	private void syncPosition(ListView listView, int targetedPosition,
			int targetedOffset) {

		View v = listView.getChildAt(0);

		if (v == null)
			return;

		// Comparing both position and offset leaves an already aligned list untouched.
		int position = listView.getFirstVisiblePosition();
		int offset = v.getTop();

		// Synchronize only if necessary
		if (position != targetedPosition || offset != targetedOffset) {
			listView.setSelectionFromTop(targetedPosition, targetedOffset);
		}
	}

	public void setTopList(ListView topList) {
		this.topList = topList;
	}

	public void setBottomList(ListView bottomList) {
		this.bottomList = bottomList;
	}

	public void setTopAdapter(WatchlistAdapter adapter) {
		this.topAdapter = adapter;
	}

	public void setBottomAdapter(WatchlistAdapter adapter) {
		this.bottomAdapter = adapter;
	}

}
