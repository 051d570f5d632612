/*
 * Feeds the items of a MenuBuilder's currentItems list to a grid, one cell per item, each with an
 * icon and a fitted label. Icons are decoded through BitmapLoader the first time a position is
 * bound and are kept in a per-position cache. Null items produce invisible cells that keep their
 * slot. The large layout uses a different cell resource and sizes each row to a quarter of the
 * grid's height.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.BitmapLoader;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.q98.AppResources;

public class MenuGridAdapter extends BaseAdapter {
    private final int columns = 4;
    private MenuBuilder model;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Indexed by adapter position; its length is fixed when configure runs, and this adapter never
     * recycles the entries.
     */
    private Bitmap[] iconCache;
    GridView gridView;
    int iconMargin;
    boolean useLargeLayout = false;

    public MenuGridAdapter(Context context, GridView gridView, MenuBuilder model) {
        // The large layout is used only when the edition is pattern, channel or timing and the
        // large menu grid is also enabled.
        if ((Quadetec.isPatternEdition() || Quadetec.isChannelEdition() || Quadetec.isTimingEdition()) && Quadetec.usesLargeMenuGrid()) {
            configure(context, gridView, model, true);
        } else {
            configure(context, gridView, model, false);
        }
    }

    public MenuGridAdapter(Context context, GridView gridView, MenuBuilder model,
                           boolean useLargeLayout) {
        configure(context, gridView, model, useLargeLayout);
    }

    public void configure(Context context, GridView gridView, MenuBuilder model,
                          boolean useLargeLayout) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.model = model;
        this.gridView = gridView;
        this.context = context;
        // getDimension returns pixels as a float, and the value is truncated here.
        iconMargin = (int) context.getResources().getDimension(AppResources.DimenRes.q98_menuicon_magin);
        // The cache length is taken once, so currentItems must not grow after configure, or
        // binding a new position would index past the array.
        iconCache = new Bitmap[model.currentItems.size()];
        this.useLargeLayout = useLargeLayout;
    }

    public int getCount() {
        if (model != null) {
            return model.currentItems.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        // Positions outside 0..count-1 return null instead of throwing.
        if (model != null && position >= 0 && position < getCount()) {
            return model.currentItems.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A recycled cell keeps its ItemHolder in its tag, so the child lookups run only when a
        // cell is first inflated.
        if (convertView == null) {
            if (useLargeLayout) {
                convertView = inflater.inflate(AppResources.LayoutRes.grid_item2, parent, false);
            } else {
                convertView = inflater.inflate(AppResources.LayoutRes.grid_item, parent, false);
            }
            holder = new ItemHolder();
            holder.iconView = (ImageView) convertView.findViewById(AppResources.IdRes.grid_image);
            holder.labelView = (FontFitTextView) convertView.findViewById(AppResources.IdRes.grid_label);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The row height is worked out again on every bind from the grid's current height; a 1000
        // px grid with a 20 px margin gives (1000 - 40) / 4 = 240 px per row.
        if (useLargeLayout) {
            // Four rows fill the grid height minus the top and bottom margins
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (gridView.getHeight() - iconMargin * 2) / 4));
        }
        // A null item makes the cell INVISIBLE rather than GONE, so the items after it keep their
        // grid positions.
        if (model.currentItems.get(position) != null) {
            convertView.setVisibility(View.VISIBLE);
            // Each position is decoded at most once; later binds reuse the cached bitmap.
            if (iconCache[position] == null) {
                int iconRes = MenuBuilder.getIcon(model.currentItems
                        .get(position));
                iconCache[position] = BitmapLoader
                        .loadBitmap(context, iconRes);
            }
            try {
                // A bitmap recycled elsewhere is not set on the view, so the cell keeps whatever
                // image it already shows.
                if (!iconCache[position].isRecycled()) {
                    holder.iconView.setImageBitmap(iconCache[position]);
                }
            } catch (OutOfMemoryError e) {
                Quadetec.showStringRes(AppResources.StringRes.memory_error);
                e.printStackTrace();
                System.gc();
            }
            holder.labelView.setText(MenuBuilder.getTitle(
                    context, model.currentItems.get(position)));
        } else {
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ItemHolder {
        public ImageView iconView;
        public FontFitTextView labelView;
    }
}
