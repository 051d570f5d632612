/*
 * Fills a grid with menu cells, each an icon and a title, with cell height derived from the grid's
 * current height. init copies the items and allocates one bitmap slot per item, so bitmap and item
 * indexes line up. getView recycles views through a holder tag, loads each position's bitmap on
 * first display and keeps it for later calls, and makes cells for null items invisible. Height
 * example: a grid 900 pixels tall with a 30-pixel margin gives (900 - 60) / 3 = 280 per cell.
 */
package com.quadetec.android.quadetec.ui.tiantuan;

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

import java.util.ArrayList;
import java.util.List;

public class MenuGridAdapter extends BaseAdapter {
	
	List<MenuItem2> items;
	GridView gridView;
	int itemMargin;
	private LayoutInflater inflater;
	private Bitmap[] bitmaps;
	private Context context;
	/**
	 * Divides the grid height in getView, so it sets how many cells stack vertically to fill the
	 * grid.
	 */
	private final int columns = 3;
	
	public MenuGridAdapter(Context context, GridView gridView, List<MenuItem2> items) {
		init(context, gridView, items);
		
	}
	
	/**
	 * items must not be null, since its size sizes the bitmap array.
	 */
	public void init(Context context, GridView gridView, List<MenuItem2> items) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.gridView = gridView;
		this.context = context;
		itemMargin = (int) this.context.getResources().getDimension(AppResources.DimenRes.q98_menuicon_magin);
		// Same length as the item copy below, so bitmaps[position] always pairs with
		// items.get(position).
		bitmaps =new Bitmap[items.size()];
		this.items = new ArrayList<MenuItem2>(items);
	}
	
	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// Returns null for a negative or too-large index instead of throwing.
		if(null==items ||index<0||index>=getCount()){return null;}
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GridViewHolder holder = null;
        
        // build an row item view, and then fill it
        if(convertView == null) {
            // Passing the parent with attachToRoot false lets the layout use the parent's layout
            // parameters without adding the view to it.
            convertView  = inflater.inflate(AppResources.LayoutRes.grid_item2, parent, false);
            
            holder = new GridViewHolder();
            holder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.grid_image);
            holder.label = (FontFitTextView) convertView.findViewById(AppResources.IdRes.grid_label);
            convertView.setTag(holder);
            
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        
        
        // each row gets an equal share of the grid height minus the margins
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,(gridView.getHeight()-itemMargin*2)/columns));
        
        // if there is an item for this position show it, otherwise handle it
        // like an empty cell
       if(null!=items.get(position)) {
    	   convertView.setVisibility(View.VISIBLE);
            if(bitmaps[position]==null)
            {
            	// Loaded once per position and reused on later getView calls, so scrolling or
            	// relayout does not reload it.
            	bitmaps[position]= BitmapLoader.loadBitmap(context, items.get(position).getIconRes());
            }
            try{
            	// A recycled bitmap is not set; the icon keeps whatever image it already had.
            	if(!bitmaps[position].isRecycled())
            	{
            		holder.icon.setImageBitmap(bitmaps[position]);
            	}
           }
           catch(OutOfMemoryError e){
        	  // If setting the bitmap runs out of memory, the user sees a memory message, a
        	  // garbage collection is requested, and the label is still set below.
        	  Quadetec.showStringRes(AppResources.StringRes.memory_error);
              e.printStackTrace();
              System.gc();

           }
            
       
            holder.label.setText(items.get(position).getTitle());
           
            
        } else {
            // INVISIBLE rather than GONE, so an empty cell still takes its place in the grid.
            convertView.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
	}
	
	private class GridViewHolder {
        public ImageView icon;
        public FontFitTextView label;
    }

}
