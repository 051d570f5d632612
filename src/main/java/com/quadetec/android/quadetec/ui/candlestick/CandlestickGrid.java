/*
 * Shows candlestick entries in a GridView with two buttons that filter by type 0 or 1. refresh
 * fills allItems, either as icon entries in edit mode or from CandlestickData otherwise;
 * filterByType copies the matching maps into visibleItems, which the adapter reads. Entry ids are
 * i for type 0 and i+100 for type 1. A tap passes the id and the edit flag to the
 * ItemClickListener. The constructor loads nothing, so refresh and a filter, through reload or a
 * button, must run before the grid shows entries.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.util.BitmapLoader;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CandlestickGrid extends View {

	Context context;
	View view;
	GridView grid;
	KlineStore options;
	CandlestickData data;
	GridAdapter adapter;
	boolean editMode;
	ItemClickListener listener;
	/**
	 * One slot per visible position. In edit mode the slots are filled lazily by getView and
	 * replaced by a new array on each filter.
	 */
	Bitmap[] bitmaps;

	/**
	 * Scratch reference reused while building each map.
	 */
	HashMap<String, Object> itemData;

	public CandlestickGrid(Context context, boolean isEditible,
			KlineStore options, CandlestickData data, float custom_high) {
		super(context);
		this.context = context;
		editMode = isEditible;
		view = inflate(context, AppResources.LayoutRes.candlestick_gridview,
				null);
		grid = (GridView) view.findViewById(AppResources.IdRes.gridView1);
		moreButton = (MainButton) view.findViewById(AppResources.IdRes.bt_more);
		zeroButton = (MainButton) view.findViewById(AppResources.IdRes.bt_zero);
		// The market check decides which button gets the green background.
		if(Quadetec.isUsMarket())
			moreButton.setBackgroundResource(AppResources.DrawableRes.main_button_green);
		else
			zeroButton.setBackgroundResource(AppResources.DrawableRes.main_button_green);
			
		topLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll1);
		moreButton.setText(getResources().getString(
				AppResources.StringRes.k_more));
		zeroButton.setText(getResources().getString(
				AppResources.StringRes.k_zero));

		allItems = new ArrayList<HashMap<String, Object>>();
		visibleItems = new ArrayList<HashMap<String, Object>>();

		this.options = options;
		this.data = data;

		// custom_high is the icon edge length in pixels used by the adapter.
		adapter = new GridAdapter(context, custom_high);
		grid.setAdapter(adapter);
		// mode starts at 0, so the more button begins selected.
		setButton(mode);
		moreButton.setOnClickListener(new ButtonClickListener());
		zeroButton.setOnClickListener(new ButtonClickListener());
	}

	public void setonItemClickListener(ItemClickListener l) {
		listener = l;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	public void fireItemClick(int which, boolean isEditiable) {
		if (listener != null)
			listener.onItemClick(which, isEditiable);
	}

	public interface ItemClickListener {
		void onItemClick(int which, boolean isEditiable);
	}

	public void setTopButton(int vis) {
		topLayout.setVisibility(vis);
	}

	/**
	 * The more button maps to mode 0 and the zero button to mode 1. The buttons are reselected and
	 * the list refiltered.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == AppResources.IdRes.bt_more) {
				mode = 0;
			} else if (id == AppResources.IdRes.bt_zero) {
				mode = 1;
			}
			setButton(mode);
			filterByType(mode);
		}
	}

	/**
	 * Values other than 0 and 1 leave both buttons unchanged.
	 */
	public void setButton(int action) {
		switch (action) {
		case 0:
			moreButton.setSelected(true);
			zeroButton.setSelected(false);

			break;
		case 1:
			moreButton.setSelected(false);
			zeroButton.setSelected(true);

			break;
		}
	}

	public View getView() {
		return view;
	}

	public void refresh() {
		if (editMode) {
			loadIconItems();
		} else {
			loadChartItems();
		}
	}

	/**
	 * Acts only in edit mode. Nulling the slots makes getView reload the bitmaps; System.gc is
	 * only a hint.
	 */
	public void recycleBitmaps() {
		if (editMode) {
			if (bitmaps != null) {
				for (int i = 0; i < bitmaps.length; i++) {
					if (bitmaps[i] != null) {
						if (!bitmaps[i].isRecycled()) {
							bitmaps[i].recycle();
						}
						bitmaps[i] = null;
					}
				}
			}
			System.gc();
		}
	}

	/**
	 * Builds 2*columns maps, alternating type 0 and type 1, so both label arrays need at least
	 * columns entries.
	 */
	public void loadIconItems() {
		String[] labels1 = KlineStore.getLabels(context, true);
		String[] labels2 = KlineStore.getLabels(context, false);

		allItems.clear();

		for (int i = 0; i < columns; i++) {
			itemData = new HashMap<String, Object>();
			itemData.put("name", labels1[i]);
			itemData.put("id", i);
			itemData.put("type", 0);
			allItems.add(itemData);

			itemData = new HashMap<String, Object>();
			itemData.put("name", labels2[i]);
			itemData.put("id", i + 100);
			itemData.put("type", 1);
			allItems.add(itemData);
		}
	}

	/**
	 * "range" is the first element of getPrices, and "settings" holds the seven arrays from
	 * getSettings.
	 */
	public void loadChartItems() {
		allItems.clear();

		for (int i = 0; i < columns; i++) {
			itemData = new HashMap<String, Object>();
			itemData.put("name", data.getName(i));
			itemData.put("id", i);
			itemData.put("Items", data.getItems(i));
			itemData.put("range", data.getPrices(i)[0]);
			itemData.put("trendline", data.getType(i));
			itemData.put("settings", getSettings(true, i));
			itemData.put("type", 0);
			allItems.add(itemData);

			itemData = new HashMap<String, Object>();
			itemData.put("name", data.getName(i + 100));
			itemData.put("Items", data.getItems(i + 100));
			itemData.put("range", data.getPrices(i + 100)[0]);
			itemData.put("trendline", data.getType(i + 100));
			itemData.put("settings", getSettings(false, i));
			itemData.put("id", (i + 100));
			itemData.put("type", 1);
			allItems.add(itemData);
		}
	}

	/**
	 * The id follows the same i / i+100 scheme as the entries.
	 */
	public int[][] getSettings(boolean isHigher, int which) {
		int[][] options = new int[7][];
		int id = isHigher ? which : which + 100;
		for (int i = 0; i < 7; i++)
			options[i] = data.getSettings(id, i);
		return options;
	}

	/**
	 * In edit mode the list is not rebuilt; bitmaps are freed and the existing allItems are
	 * filtered again.
	 */
	public void reload() {
		if (!editMode) {
			loadChartItems();
		} else {
			recycleBitmaps();
		}
		filterByType(mode);
	}

	public void filterByType(Integer type) {
		visibleItems.clear();
		for (HashMap<String, Object> map : allItems) {
			// The stored int was autoboxed to Integer, so equals matches the Integer argument by
			// value.
			if ((map.get("type")).equals(type)) {
				visibleItems.add(map);
			}
		}
		if (editMode) {
			// The new array holds null slots, so every icon is loaded again when shown.
			bitmaps = new Bitmap[visibleItems.size()];
		}
		refreshAdapter();
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	// ////////////////////////////////////////////////////
	// Adapter
	// ////////////////////////////////////////////////////
	public class GridAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		float iconSize;

		public GridAdapter(Context mContext, float custom_high) {
			context = mContext;
			inflater = LayoutInflater.from(context);
			iconSize = custom_high;
		}

		@Override
		public int getCount() {
			return visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers wanting the entry read visibleItems.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View v;
			if (editMode) {
				ImageHolder holder;

				// View-holder reuse: the layout is inflated only for a fresh row, and later calls
				// read the holder from the tag.
				if (convertView == null) {
					holder = new ImageHolder();
					v = inflater
							.inflate(
									Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn()? 
																AppResources.LayoutRes.candlestick_icon2
																	: AppResources.LayoutRes.candlestick_icon2_tw, null);
					holder.image = (ImageView) v
							.findViewById(AppResources.IdRes.imageButton1);
					holder.label = (TextView) v
							.findViewById(AppResources.IdRes.textView1);
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (ImageHolder) v.getTag();
				}

				// The id is parsed from its string form to look up the label image, which is
				// loaded once per position.
				if (bitmaps[position] == null) {
					bitmaps[position] = BitmapLoader
							.loadBitmap(
									CandlestickGrid.this.context,
									KlineStore.getLabelId(Integer
											.valueOf(visibleItems.get(
													position).get("id")
													.toString()).intValue()));
				}
				// An OutOfMemoryError here is caught and shown as a message so the grid keeps
				// drawing.
				try {
					holder.image.setImageBitmap(bitmaps[position]);
				} catch (OutOfMemoryError e) {

					Quadetec.showStringRes(AppResources.StringRes.memory_error);
					e.printStackTrace();
					System.gc();
				}
				holder.image.getLayoutParams().width = (int)iconSize;
				holder.image.getLayoutParams().height = (int)iconSize;
				holder.label.setText(visibleItems.get(position)
						.get("name").toString());

			} else
			{
				IconHolder holder;
				if (convertView == null) {
					holder = new IconHolder();
					v = inflater
							.inflate(
									Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn()? 
																AppResources.LayoutRes.candlestick_icon
																	: AppResources.LayoutRes.candlestick_icon_tw, null);
					holder.label = (TextView) v
							.findViewById(AppResources.IdRes.textView1);
					holder.row = (TableRow) v
							.findViewById(AppResources.IdRes.tableRow003);
					Log.e("Rowan","custom's high:"+(int)iconSize);
					// Each newly inflated row saves the icon size as a string preference under
					// "icon_height".
					PreferenceStore.getInstance(CandlestickGrid.this.context).putString("icon_height", iconSize+"");
					
					if(iconSize<200){
						holder.iconView = new CandlestickIconHolder(context,20);
					}
					else {
						holder.iconView = new CandlestickIconHolder(context);
					}
					holder.row.addView(holder.iconView.getView());
					
					holder.row.getLayoutParams().height = (int)iconSize;
					holder.row.getLayoutParams().width = (int)iconSize;
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (IconHolder) v.getTag();
				}
				// The last argument is true for type 0 entries.
				holder.iconView.update(
						(CandlestickData.CandlestickItem[]) (visibleItems.get(position).get("Items")),
						Float.valueOf(visibleItems.get(position).get("range")
								.toString()).floatValue(), Integer.valueOf(
								visibleItems.get(position).get("trendline")
										.toString()).intValue(),
						(int[][]) (visibleItems.get(position).get("settings")),
						Integer.valueOf(
								visibleItems.get(position).get("type")
										.toString()).intValue() == 0);
				holder.label.setText(visibleItems.get(position)
						.get("name").toString());
			}

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 
					  // Guards against a position that no longer exists after visibleItems changed
					  // since the view was bound.
					  if( position<visibleItems.size() && visibleItems.size()>0 ){
						  fireItemClick(Integer.valueOf((visibleItems.get(position).get("id").toString())).intValue(),editMode);
						  
					  }		 

				}
			});
			return v;
		}
	}

	class IconHolder {
		TableRow row;
		CandlestickIconHolder iconView;
		TextView label;
	}

	class ImageHolder {
		ImageView image;
		TextView label;
	}

	/**
	 * Twelve entries per type, so allItems holds 24 maps.
	 */
	int columns = 12;
	List<HashMap<String, Object>> allItems;
	List<HashMap<String, Object>> visibleItems;
	int mode = 0;
	MainButton moreButton;
	MainButton zeroButton;
	LinearLayout topLayout;
}
