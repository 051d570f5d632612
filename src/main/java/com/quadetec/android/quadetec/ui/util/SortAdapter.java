/*
 * Adapts a list of sort labels into rows for the watchlist sort dialog. Row 0 is a checkbox row,
 * and each later row is a radio button that stands for sort method position minus one. The adapter
 * shares static state with WatchlistView2: it reads noSort once to seed the checkbox, and after
 * that its own sortFirstChecked flag drives the checkbox. A radio click writes sortMethod, has the
 * parent apply it, then closes the dialog.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadetec.android.quadetec.ui.watchlist.WatchlistView2;
import com.quadetec.android.q98.AppResources;

import java.util.List;

public class SortAdapter extends BaseAdapter {
	public class SortItemHolder {
		CheckBox sortCheck;
		RadioButton sortRadio;
		TextView sortText;
	}

	/**
	 * Static, so it is shared by every adapter instance; only the first row-0 view ever built
	 * reads WatchlistView2.noSort.
	 */
	public static boolean firstRun = true;
	private LayoutInflater inflater;
	private List<String> items;
	WatchlistView2 parent = null;
	/**
	 * Holds the inverse of the checkbox state: true means the first row is unchecked.
	 */
	public static boolean sortFirstChecked = false;

	public SortAdapter(Context parentContext, List<String> sortItems,
			WatchlistView2 parentWLView2) {
		items = sortItems;
		inflater = LayoutInflater.from(parentContext);
		parent = parentWLView2;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		View listLayout;
		// A fresh holder and layout are built on every call, and the recycled view argument is not
		// reused, so each row is inflated anew.
		final SortItemHolder holder = new SortItemHolder();
		// Row 0 has a checkbox and no radio button, and the other rows have the reverse, so only
		// one of sortCheck and sortRadio is set on each holder.
		if (position == 0) {
			listLayout = inflater.inflate(
					AppResources.LayoutRes.sort_listview_item2, null);
			holder.sortCheck = (CheckBox) listLayout
					.findViewById(AppResources.IdRes.checkBoxSort);
			holder.sortText = (TextView) listLayout
					.findViewById(AppResources.IdRes.textViewSort);
		} else {
			listLayout = inflater.inflate(
					AppResources.LayoutRes.sort_listview_item, null);
			holder.sortText = (TextView) listLayout
					.findViewById(AppResources.IdRes.textViewSort);
			holder.sortRadio = (RadioButton) listLayout
					.findViewById(AppResources.IdRes.radioButtonSort);
		}
		listLayout.setTag(holder);
		holder.sortText.setText(items.get(position));
		if (position == 0) {
			if (firstRun) {
				// For example, noSort false checks the box and stores sortFirstChecked false, so
				// later rebuilds keep it checked.
				holder.sortCheck.setChecked(!WatchlistView2.noSort);
				firstRun = false;
				sortFirstChecked = WatchlistView2.noSort;
			} else {
				holder.sortCheck.setChecked(!sortFirstChecked);
			}
			holder.sortCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (holder.sortCheck.isChecked()) {
						sortFirstChecked = false;
						return;
					} else {
						sortFirstChecked = true;
						return;
					}
				}
			});
		} else {
			// For example, sortMethod 2 checks the radio at position 3.
			if (WatchlistView2.sortMethod + 1 == position) {
				holder.sortRadio.setChecked(true);
			}
			holder.sortRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// sortMethod is set before applySortSelection so the parent reads the new
					// value, and the dialog closes only after that.
					WatchlistView2.sortMethod = position - 1;
					parent.applySortSelection();
					WatchlistView2.sortDialog.dismiss();
				}
			});
		}
		return listLayout;
	}
}
