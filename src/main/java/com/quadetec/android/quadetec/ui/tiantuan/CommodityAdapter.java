/*
 * Shows a snapshot of CommodityRepository entries as list rows, each with the entry's name and
 * exchange. The constructor copies the list it is given, so later changes to the caller's list do
 * not reach the adapter. getView inflates the row layout only when no recycled view is passed in,
 * stores the child views in a holder set as the view's tag, and on reuse reads them back from that
 * tag before binding the entry at the given position.
 */
package com.quadetec.android.quadetec.ui.tiantuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class CommodityAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Private copy of the constructor's list; getCount, getItem and getView all index into it.
     */
    List<CommodityRepository> stocks;

    public CommodityAdapter(Context context, List<CommodityRepository> searchs) {
        inflater = LayoutInflater.from(context);
        stocks =new ArrayList<CommodityRepository>(searchs);
        
       
    }

    @Override
    public int getCount() {
        return stocks.size();

    }

    @Override
    public Object getItem(int position) {

        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
            convertView = inflater.inflate( AppResources.LayoutRes.tiantuan_commodity_item, null);
            // The holder is kept in the field declared at the bottom of the class, and each call
            // sets it before reading it.
            holder = new CommodityViewHolder();
            holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.stock_name);
            holder.symbolView = (TextView) convertView.findViewById(AppResources.IdRes.symbol);
            holder.portfolioButton = (ImageView) convertView.findViewById(AppResources.IdRes.add_portfolio);
            convertView.setTag(holder);

        } else {
            holder = (CommodityViewHolder) convertView.getTag();

        }
        
        CommodityRepository stockInfo = stocks.get(position);
        // A null entry skips binding, so a recycled row keeps whatever text it showed before.
        if (stockInfo != null) {  
                holder.nameView.setText(stockInfo.getName());
                holder.symbolView.setText(stockInfo.getExchange());
        }


        return convertView;
    }

    class CommodityViewHolder {
        TextView nameView;
        TextView symbolView;
        ImageView portfolioButton;
    }

    CommodityViewHolder holder;

}
