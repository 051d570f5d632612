/*
 * Turns taps, long presses and selections on a watchlist into chart navigation. Each handler takes
 * the symbol at the given position in WatchlistSorter.symbols and updates the panel's info area
 * and the default item. When the symbol has a cache entry, it passes the sorted symbol list on and
 * starts FragmentTabActivity with the display name and id. Static flags shared by all instances
 * coordinate events: navigating marks a launch in progress, ignoreEvents drops one long press and
 * longPressed records a long press until the next open.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

public class WatchlistItemListener  implements  AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,  AdapterView.OnItemSelectedListener
{
    Activity activity = null;
    WatchlistView2  panel = null;
 	/**
 	 * Not set in this class; each handler clears it after running.
 	 */
 	public static boolean ignoreEvents = false;
	public static boolean navigating   = false;
	public static boolean longPressed  = false;

	public WatchlistItemListener(Context context, WatchlistView2 panel)
    {   activity = (Activity) context;
        this.panel = panel;
    }
 
    @Override
    public boolean onItemLongClick(AdapterView<?> list, View view, int position, long id)
    {
    // A long press that arrives while ignoreEvents or navigating is set is dropped and both flags
    // reset; returning false leaves the press unconsumed.
    if (ignoreEvents || navigating) {ignoreEvents = false;  navigating = false; return false;}
    longPressed = true;
	String symbol = null;
	// Mode 0 treats the list as quotes checked against cacheBySymbol, and mode 1 as sectors
	// checked against Sector.getCodes; only a match calls the matching long-click hook. Other
	// modes leave symbol null.
	switch (panel.getMode())
   	{
    case 0:
    {
		symbol = WatchlistSorter.symbols.get(position);
		if (panel.getShowInfoPanel())
           panel.setCommodityInInfoPanel(symbol);
        else
           panel.setCommodityInInfoPanel("");

		PortfolioManager.setDefaultItem(symbol);
		if (PortfolioManager.cacheBySymbol.containsKey(symbol)) 
    	{ if (panel.getShowInfoPanel())
           panel.showInfoPanelSymbol(symbol);
          Quadetec.onQuoteItemLongClicked();
		}
	}
	break;
    case 1:
	{  symbol = WatchlistSorter.symbols.get(position);
	  if (panel.getShowInfoPanel())
	      panel.setCommodityInInfoPanel(symbol);
	  else
	      panel.setCommodityInInfoPanel(null);
	  PortfolioManager.setDefaultItem(symbol);
	  if (Sector.getCodes().contains(symbol))
      {
         if (panel.getShowInfoPanel())
        	 panel.showInfoPanelSymbol(symbol);
         Quadetec.onSectorItemLongClicked();
		 }
	}
	break;
	}

    // Opens the chart only when no dialog is shown and the symbol has a cache entry. The sorted symbol list is handed over first.
    boolean opened = false;
    if (Quadetec.dialogShown == false && PortfolioManager.cacheBySymbol.get(symbol) != null) {
    	navigating = true;
       Bundle extras = new Bundle();
       PortfolioManager.setNonWarrantItems(WatchlistSorter.symbols);
       extras.putString("StockName",PortfolioManager.cacheBySymbol.get(symbol).getDisplayName());
       extras.putString("Id",symbol);
		activity.startActivity(new Intent(activity, FragmentTabActivity.class).putExtras(extras));
       opened = true;
    } 
    ignoreEvents = false;	
    navigating = false;
    // True only when a chart was started, which tells the list the long press was consumed.
    return opened;
 }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
    		long id)
    {
        // A selection change opens the chart the same way a tap does.
        openChart(position, false) ;
    	navigating = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id)
    {  openChart(position, true) ;
       // A tap also clears the fragment's needsRefresh flag.
       PortfolioFragment.needsRefresh= false;
       navigating = false;
    }
    /**
     * For list modes 0 and 1 it resolves the symbol, updates the info panel and default item, and,
     * if the symbol is cached, shows a toast and starts the chart activity. The toast shows only
     * the symbol when the entry's own symbol is US; otherwise it adds the display name. If a
     * dialog is shown, the panel's quote info is refreshed too.
     */
    private void openChart(int position, boolean click)
    {
    String symbol = null; 
	switch (panel.getMode())
      {   case 0:
               symbol = WatchlistSorter.symbols.get(position);
               break;
		    case 1:
 	           symbol = WatchlistSorter.symbols.get(position);
               break;

       }	
	    if (panel.getShowInfoPanel())
	      panel.setCommodityInInfoPanel(symbol);
	    else
		  panel.setCommodityInInfoPanel("");
	    PortfolioManager.setDefaultItem(symbol);
  	    PortfolioEntry pc = PortfolioManager.cacheBySymbol.get(symbol);
	    if (pc != null) 
	      {  String t = Quadetec.appContext().getString(R.string.chart) + ": ";
            if (pc.getSymbol().compareTo("US") == 0)
                ToastHelper.showToast(activity, t + symbol);
			else
                ToastHelper.showToast(activity, t + symbol + " " + pc.getDisplayName());
			navigating = true; 	
			Bundle extras = new Bundle();
            PortfolioManager.setNonWarrantItems(WatchlistSorter.symbols);
            extras.putString("StockName",PortfolioManager.cacheBySymbol.get(symbol).getDisplayName());
            extras.putString("Id",symbol);
	        activity.startActivity(new Intent(activity, FragmentTabActivity.class).putExtras(extras));
			if (Quadetec.dialogShown)
			panel.updateQuoteInfo();
	      } 
	    // Both flags are cleared whether or not a chart was opened.
	    ignoreEvents = false;	
	    longPressed = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    	
    }
}
