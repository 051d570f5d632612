/*
 * Shows the default portfolio item's realtime samples as a scrolling list, one row per sample.
 * Each row holds the time, the getRatioA and getRatioB values in the bid and ask cells, the price,
 * the change from a fixed reference price, and the volume. Cells are coloured against that
 * reference price and the day's high and low. Samples are copied from the item's
 * RealtimeQuoteCache into quotes, and the inner QuoteListAdapter reads that copy by position. A
 * cache listener refreshes the copy on the UI thread and jumps to the newest row unless
 * isScrolling, which the adapter's scroll callbacks keep, is set. A ViewPager of InfoMsg pages
 * with five page dots sits below the list; the chosen page is kept in the "info_item" preferences
 * and can start or stop a bid/ask query.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.CommodityInfo;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.InfoMsg;
import com.quadetec.android.quadetec.ui.util.InfoPreferences;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the shown symbol, its cache, the copied samples and the looked-up views as fields shared
 * by the cache listener, the list adapter and the pager callbacks.
 */
public class RealtimeListFragment extends ScreenFragment {
    /**
     * These initialisers run when the fragment is constructed, so the cache must already hold an
     * entry for the default item; otherwise reading .realtime on a null entry throws
     * NullPointerException.
     */
    String symbol = PortfolioManager.getDefaultItem();
    RealtimeQuoteCache stock = PortfolioManager.cacheBySymbol.get(symbol).realtime;
    QuoteListAdapter adapter;
    /**
     * Starts as an empty list so getCount returns 0 until loadQuotes has run.
     */
    List<RtSample> quotes = Collections.emptyList();
    ListView listView;
    /**
     * bindRow writes into whatever rowHolder points at, so every caller sets rowHolder to the
     * target row's holder before calling it.
     */
    RtSample currentQuote;
    RowHolder rowHolder;

    /**
     * Set once in the adapter constructor from stock.getLastPrice(); every change and colour is
     * measured against it until a new adapter is built.
     */
    float referencePrice;
    float currentChange;
    TextView header2,header3;
    ViewPager pager;
    /**
     * True during touch scrolling or a fling; while it is set, cache updates neither reload quotes
     * nor move the selection, so rows do not shift under the user's finger.
     */
    boolean isScrolling;
    CommodityInfo infoMsgState = new CommodityInfo();
    InfoMsg infoMsg;
    private boolean isHongKong = false;
    private boolean isIndex = false;
    /**
     * Five dot slots, indexed by pager page; bindPageDots fills them and setupPager and
     * onPageSelected set their images.
     */
    ImageView[] pageDots = new ImageView[5];

    /**
     * Set in onCreateView; the listener ignores updates while it is still null.
     */
    Activity activity = null;

    /**
     * The cache may call this from another thread, so all view work is posted to the UI thread
     * through runOnUiThread.
     */
    private RealtimeQuoteCache.ItemUpdateListener realtimeListener = new RealtimeQuoteCache.ItemUpdateListener() {
        @Override
        public void onItemUpdated(final PortfolioEntry entry) {
            if (activity == null) {
                return;
            }

            // String equality with the current default item; updates for any other entry are
            // ignored.
            if (entry.getKey().compareTo(PortfolioManager.getDefaultItem()) == 0) {
                try{
                	activity.runOnUiThread(new Runnable(){

                        public void run() 
                        {
                        	// The info message is refreshed on every matching update, even during
                        	// a scroll; only the list reload waits for scrolling to stop.
                        	updateInfoMsg();
                            if (!isScrolling) 
                            {
                                loadQuotes();
                                adapter.notifyDataSetChanged();                           
                            }
                            // These two counts only feed the branch test below.
                            int mlVCount = listView.getFirstVisiblePosition();
                            int m2VCount = listView.getCount();

                            // The selection moves only when the cache holds at least one sample
                            // and the user is not scrolling.
                            List<RtSample> samples = stock.getSamples();
                            if (samples.size() > 0 && !isScrolling) 
                            {
                                RtSample lastQuote = samples.get(samples.size() - 1);
                                // All three branches select the last row, so every update for the
                                // default item outside a scroll moves the list to the newest sample.
                                if ((m2VCount - mlVCount) > 24) 
                                {
                                    listView.setSelection(listView.getCount() - 1);
                                } 
                                else if (!isScrolling) 
                                {
                                    listView.setSelection(listView.getCount() - 1);
                                } 
                                else 
                                {
                                    listView.setSelection(listView.getCount() - 1);
                                }

                            }
                        }});
                }catch(Exception ex){
                	// Exceptions thrown while posting are caught here and not rethrown;
                	// getStackTrace only returns the trace array.
                	ex.getStackTrace();
                }
            }
        }
    };

    private String initialSymbol = PortfolioManager.getDefaultItem();

    /**
     * refreshContent calls this after reloadSymbol; the body does nothing.
     */
    public void onDataUpdated() {
    	
    }
    
    /**
     * Turns a minute count into H:MM with the hour unpadded and the minutes always two digits. For
     * 545: hours 545/60 = 9, minute 545%60 = 5, tens 0, units 5, giving "9:05". Hours are not
     * wrapped at 24, so 1500 gives "25:00".
     */
    private String formatTime(int minutes) {
        Integer hours = minutes / 60;
        Integer minute = minutes % 60;
        Integer tens = minute / 10;
        Integer units = minute % 10;
        String hour = hours.toString();
        String tensText = tens.toString();
        String unitsText = units.toString();

        return (hour + ":" + tensText + unitsText);
    }

    /**
     * A value of zero always gets the neutral colour, whatever the reference. A missing price is
     * therefore never shown as a fall. Otherwise a value above the reference is up and below it is
     * down.
     */
    private int colorFor(float value, float reference) {
        if (value == 0) {
            return ColorPalette.neutralColorAlt;
        }
        if (value > reference) {
            return ColorPalette.upColor;
        } else if (value < reference) {
            return ColorPalette.downColor;
        } else {
            return ColorPalette.neutralColorAlt;
        }
    }

    
    /**
     * Stores the activity before anything else so the cache listener can post work as soon as it
     * is attached; with no container nothing is inflated and the fragment has no view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
    	activity = getActivity();
        if (container == null) {
            return null;
        }
        return inflateAndWrap(inflater, container, AppResources.LayoutRes.layout_realtimelist);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {		
    	super.onActivityCreated(savedInstanceState);
    	
        // Static flag shared with ChartView, reset each time this list is set up.
        ChartView.hidePriceTag = false;
    	String sym = PortfolioManager.getDefaultItem();
    	// With no entry for the default item, isIndex and isHongKong keep whatever values they
    	// held.
    	PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(sym);
    	
    	if (entry != null)
    	{
    		final CommodityRepository commodity = CommodityRepository.cache.getCommodity(entry.getKey());
    		// Both Index and MarketIndex count as an index; the flag is passed to formatChange in
    		// the isHongKong row branch. Here the flag is only ever set to true; reloadSymbol also
    		// clears it.
    		if (commodity!= null && (commodity.getMarket() == SystemUtils.SecurityType.Index || commodity.getMarket() == SystemUtils.SecurityType.MarketIndex)) 
            {
    			isIndex = true;
            }
            if (entry.getSymbol().compareTo("HK") == 0) 
            {
                isHongKong =true;
            }
            else 
            {
                isHongKong = false;
            }
    	}
    	
        pager = (ViewPager) getView().findViewById(AppResources.IdRes.info_pager_detail);
        header2 = (TextView) getView().findViewById(AppResources.IdRes.realtimelist_HearderView02);
        header3 = (TextView) getView().findViewById(AppResources.IdRes.realtimelist_HearderView03);
        // Outside the Taiwan market the two header columns are hidden, matching the bid and ask
        // cells that getView hides in each row.
        if (!Quadetec.isTaiwanMarket())
        {
            header2.setVisibility(View.GONE);
            header3.setVisibility(View.GONE);
        }
        listView =  (ListView) getView().findViewById(AppResources.IdRes.realtimelist_ListView01);
        infoMsg = (InfoMsg) getView().findViewById(AppResources.IdRes.realtimelist_Liner01);
        // quotes must be loaded before the list is attached so the first layout sees the current
        // samples.
        loadQuotes();	        
        if (activity == null)
        {
        	activity = getActivity();
        }
        
        // The adapter constructor reads stock.getLastPrice(), so referencePrice reflects the cache
        // at this moment.
        adapter = new QuoteListAdapter(activity);
        
        // The adapter is both the data source and the scroll listener, which is how it keeps
        // isScrolling current.
        listView.setOnScrollListener(this.adapter);
        listView.setAdapter(this.adapter);
        // Asks for position getCount(), one past the last row, so the list opens at the bottom.
        listView.setSelection(listView.getCount());
        adapter.notifyDataSetChanged();
        
        // Registers for cache updates; onPause and onStop both pass null to remove it.
        RealtimeQuoteCache.setUpdateListener(realtimeListener);
        
        // bindPageDots must run before setupPager, which sets images on the pageDots entries, and
        // both need infoMsg, found above.
        bindPageDots();
        setupPager();       
        
        // For the trend product, the bottom bar is recoloured, header row TableRow00 is resized to
        // one list-item height and given a gradient, and each header cell gets a transparent
        // background and white text.
        if (Quadetec.isTrendProduct())
        {
            ((LinearLayout)getActivity().findViewById(AppResources.IdRes.linearLayout_pageBottom)).setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));        
        	TableRow TableRow00 = (TableRow)getActivity().findViewById(AppResources.IdRes.TableRow00);
        	// Full width and the height of one list row, with all margins cleared below.
        	TableRow.LayoutParams params = new TableRow.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT,(int)getResources().getDimension(AppResources.DimenRes.q98_listview_item_height));
                params.setMargins(0, 0, 0, 0);
                TableRow00.setLayoutParams(params);
                TableRow00.setGravity(Gravity.CENTER);
                ViewUtils.setBackground(TableRow00,getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
		
		TextView realtimelist_HearderView01 = (TextView)getActivity().findViewById(AppResources.IdRes.realtimelist_HearderView01);
        TextView realtimelist_HearderView02 = (TextView)getActivity().findViewById(AppResources.IdRes.realtimelist_HearderView02);
        TextView realtimelist_HearderView03 = (TextView)getActivity().findViewById(AppResources.IdRes.realtimelist_HearderView03);
        TextView realtimelist_HearderView04 = (TextView)getActivity().findViewById(AppResources.IdRes.realtimelist_HearderView04);
        TextView realtimelist_HearderView05 = (TextView)getActivity().findViewById(AppResources.IdRes.realtimelist_HearderView05);
        TextView realtimelist_HearderView06 = (TextView)getActivity().findViewById(AppResources.IdRes.realtimelist_HearderView06);

        styleHeader(realtimelist_HearderView01, true, true);
        styleHeader(realtimelist_HearderView02, true, true);
        styleHeader(realtimelist_HearderView03, true, true);
        styleHeader(realtimelist_HearderView04, true, true);
        styleHeader(realtimelist_HearderView05, true, true);
        styleHeader(realtimelist_HearderView06, true, true);
        listView.setBackgroundColor(Color.BLACK);
        }
    }	    
    
	/**
	 * Rebuilds quotes as a copy of the cache's samples, so the adapter never reads the cache's own
	 * list. On an LPCB source the quote's sequence is the serial of its last tick ("last Seq"): the
	 * list keeps the samples up to that serial. With sequences 10, 20, 30, 40 and a last serial of
	 * 25, it keeps 10 and 20.
	 */
	private void loadQuotes()
	{
        if (com.quadetec.android.quadetec.Quadetec.isLpcbSource())
        {

            // A sequence of zero or less means no last serial is known yet, so every sample is
            // kept.
            if (stock.getSequence() > 0)
            {
                quotes = new ArrayList<RtSample>(stock.getSamples());
                int i = 0;
                for (int j = 0; j < quotes.size(); j++)
                {
                    // Stops at the first sample past the serial, so the cut assumes samples in
                    // rising sequence order; any later sample is dropped even if its sequence is
                    // lower.
                    if ((quotes.get(j).getSequence()) > (stock.getSequence()))
                    {
                        break;
                    }
                    else
                    {
                        i = j + 1;
                    }
                }

                // If the very first sample is already past the serial, i stays 0 and the list
                // becomes empty.
                quotes = new ArrayList<RtSample>(quotes.subList(0, i));
            }else{
                quotes = new ArrayList<RtSample>(stock.getSamples());
            }
        }else{
             quotes = new ArrayList<RtSample>(stock.getSamples());
        }
	}
	
    @Override
    public void onResume() 
    {
    	super.onResume();
        // Every resume rebuilds views, adapter and listener through reloadSymbol, so a default
        // item changed while paused is picked up.
        refreshContent();	
    }
    
    @Override
    public void refreshContent()
    {
    	 reloadSymbol();
         onDataUpdated();
    }
    
    /**
     * Re-reads the default item and its cache, then repeats the view setup of onActivityCreated
     * when the activity is known.
     */
    private void reloadSymbol()
    {
    	ChartView.hidePriceTag = false;
        symbol = PortfolioManager.getDefaultItem();
        // As at construction, the cache must hold an entry for the new default item or this line
        // throws NullPointerException.
        stock = PortfolioManager.cacheBySymbol.get(symbol).realtime;
        // the list asks for the day's ticks as the realtime chart does (its slot 1)
        RealtimeQuoteCache.subscribeItem(PortfolioManager.cacheBySymbol.get(symbol), 1);
        
        // Without an activity only the symbol, cache and subscription are refreshed; the views
        // keep their old bindings.
        if (activity != null)
        {
        	// The pager and list here are found through the activity's view tree, while the
        	// headers are found through this fragment's view.
        	pager = (ViewPager) activity.findViewById(AppResources.IdRes.info_pager_detail);
            header2 = (TextView) getView().findViewById(AppResources.IdRes.realtimelist_HearderView02);
            header3 = (TextView) getView().findViewById(AppResources.IdRes.realtimelist_HearderView03);
            if (!Quadetec.isTaiwanMarket())
            {
                header2.setVisibility(View.GONE);
                header3.setVisibility(View.GONE);
            }
            listView = (ListView) activity.findViewById(AppResources.IdRes.realtimelist_ListView01);
            infoMsg = (InfoMsg) activity.findViewById(AppResources.IdRes.realtimelist_Liner01);
            
            loadQuotes();	        
            
            // A fresh adapter also resets referencePrice to the cache's current last price.
            adapter = new QuoteListAdapter(activity);
            
            listView.setOnScrollListener(this.adapter);
            listView.setAdapter(this.adapter);
            listView.setSelection(listView.getCount());
            
            adapter.notifyDataSetChanged();
            RealtimeQuoteCache.setUpdateListener(realtimeListener);
            
            String sym = PortfolioManager.getDefaultItem();
            PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(sym);
            
            if (entry != null)
            {
                final CommodityRepository commodity = CommodityRepository.cache.getCommodity(entry.getKey());
                // Unlike onActivityCreated, both flags are set on every pass, so switching from an
                // index to another item clears isIndex.
                if (commodity!= null && (commodity.getMarket() == SystemUtils.SecurityType.Index || commodity.getMarket() == SystemUtils.SecurityType.MarketIndex)) 
                {
                    isIndex = true;
                }
                else
                {
                    isIndex = false;
                }
                if (entry.getSymbol().compareTo("HK") == 0) 
                {
                    isHongKong =true;
                }
                else 
                {
                    isHongKong = false;
                }
            }
            
            bindPageDots();
            setupPager();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The info message state is saved first, then the listener is removed so no update posts
        // to a paused fragment, then any bid/ask query is stopped.
        saveInfoMsg();
        RealtimeQuoteCache.setUpdateListener((RealtimeQuoteCache.ItemUpdateListener) null);
        stopQuery();
    }
    
	private void saveInfoMsg()
    {
        // With no InfoMsg found yet, nothing is saved.
        if (infoMsg == null)
        {
        	
        }
        else 
        {
            // Stores the message's type, channel and show-type numbers with the current default
            // item, then persists them through InfoPreferences.
            infoMsgState.setAll(infoMsg.getTypeNumber(), infoMsg.getChannelNumber(), infoMsg.getShowTypeID(), PortfolioManager.getDefaultItem());
            InfoPreferences.save(infoMsgState);
        }
    }
    
    /**
     * Menu id 0 jumps to the first row and id 1 to the last; every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId())
		{
			case 0:
			{
			
				// The flag is set and cleared around the jump, so it ends false and the next cache
				// update for the item moves the list back to the newest row.
				this.isScrolling = true;		
			
			
				 this.listView.setSelection(0);
				 this.isScrolling = false;
			break;
			}
			
            case 1:
            {
                this.isScrolling = false;
                this.listView.setSelection(listView.getCount()-1);
            break;
            }
        }		
		return true;		
	}
    
    /**
     * Caches the six cell views of one inflated row; it is stored as that row's tag so recycled
     * rows skip the lookups.
     */
    class RowHolder 
    {
    	FontFitTextView timeText, bidText, askText, lastText, changeText, volumeText;
    }

    /**
     * Positions index straight into the fragment's quotes list; getItem and getItemId both return
     * the position itself, not a sample.
     */
    public class QuoteListAdapter extends BaseAdapter implements AbsListView.OnScrollListener 
    {

        private LayoutInflater inflater;

        public QuoteListAdapter(Context context)
        {
            referencePrice = stock.getLastPrice();
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return quotes.size();
        }

        public Object getItem(int position) {
        	return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
    		// Finding the holder and binding the row happen while holding stock's monitor.
    		synchronized (stock)            	
		    {	
				if (convertView == null) 
			    {
					// Inflated with no parent; row layout parameters then come from the ListView
					// when it adds the view.
					convertView = this.inflater.inflate(AppResources.LayoutRes.realtimelistitem, null);
			        
			        rowHolder = new RowHolder();
					rowHolder.timeText = (FontFitTextView)convertView.findViewById(AppResources.IdRes.realtimelist_TextView01);
					rowHolder.bidText = (FontFitTextView)convertView.findViewById(AppResources.IdRes.realtimelist_TextView02); 
			        rowHolder.askText = (FontFitTextView)convertView.findViewById(AppResources.IdRes.realtimelist_TextView03); 
			        rowHolder.lastText = (FontFitTextView)convertView.findViewById(AppResources.IdRes.realtimelist_TextView04); 
			        rowHolder.changeText = (FontFitTextView)convertView.findViewById(AppResources.IdRes.realtimelist_TextView05); 
			        rowHolder.volumeText = (FontFitTextView)convertView.findViewById(AppResources.IdRes.realtimelist_TextView06); 
			        
			        // These settings are applied only when a row is first inflated; a recycled row
			        // keeps them because they never change for the life of the app state checked
			        // here.
			        if (!Quadetec.isTrendProduct())
			        {
                        rowHolder.timeText.setTextColor(Color.BLACK);
                        rowHolder.volumeText.setTextColor(Color.BLACK);
	
			        }
                    if (!Quadetec.isTaiwanMarket())
                    {
                        rowHolder.bidText.setVisibility(View.GONE);
                        rowHolder.askText.setVisibility(View.GONE);
                    }

			        convertView.setTag(rowHolder);
			    } 
			    else 
			    {
					rowHolder = (RowHolder) convertView.getTag();
	            }			
				
				// Both branches above set rowHolder first, which bindRow depends on.
				bindRow(position);
		    }
                     
            // For the trend product, five cells get a black background and white text after
            // binding, replacing the colours bindRow set; volumeText gets the black background but
            // keeps its colour.
            if (Quadetec.isTrendProduct())
            {
                styleHeader(rowHolder.timeText, false, true);
                styleHeader(rowHolder.bidText, false, true);
                styleHeader(rowHolder.askText, false, true);
                styleHeader(rowHolder.lastText, false, true);
                styleHeader(rowHolder.changeText, false, true);
                styleHeader(rowHolder.volumeText , false, false);
                
                ((LinearLayout)convertView.findViewById(AppResources.IdRes.linearLayout_realtimeList)).setBackgroundColor(Color.BLACK);
            }
			
            return convertView;
        }

        /**
         * Fills the row in rowHolder from quotes[position]. The change is price minus
         * referencePrice: with a reference of 100.0 and a price of 101.5 the change is 1.5,
         * coloured up by colorFor(1.5, 0).
         */
        private void bindRow(int position) {
            // Rows are recycled, so a high or low highlight left by an earlier sample has to be
            // cleared before this one is coloured.
            resetRowColors();
            currentQuote = quotes.get(position);
            currentChange = currentQuote.getPrice() - referencePrice;
            rowHolder.timeText.setText(formatTime(currentQuote.getMinute()));
            // The isHongKong branch formats the change with isIndex and shows it even when the
            // price is zero; the other branch always passes true and shows "----" for a zero
            // price.
            if (isHongKong){
            	rowHolder.bidText.setText(PriceFormatter.formatPrice(symbol,currentQuote.getRatioA()));
                rowHolder.askText.setText(PriceFormatter.formatPrice(symbol,currentQuote.getRatioB()));
                rowHolder.lastText.setText(PriceFormatter.formatPrice(symbol,currentQuote.getPrice()));
                rowHolder.changeText.setText(PriceFormatter.formatChange(currentChange, isIndex));
                
                if (!Quadetec.isTrendProduct())
                {
                    // The price cell is then checked by exact float equality with the day's high,
                    // then low; high wins when both match, and unlike the other branch a zero
                    // price can match a zero high or low here.
                    rowHolder.bidText.setTextColor(colorFor(currentQuote.getRatioA(), referencePrice));
                    rowHolder.askText.setTextColor(colorFor(currentQuote.getRatioB(), referencePrice));
                    // Highlight when the price is today's highest/lowest
                    if (stock.getHighPrice() == currentQuote.getPrice()){
                    	rowHolder.lastText.setTextColor(Color.WHITE);	
                        rowHolder.lastText.setBackgroundColor(ColorPalette.upColor);
                    } else if (stock.getLowPrice() == currentQuote.getPrice()){
                    	rowHolder.lastText.setTextColor(Color.WHITE);	
                        rowHolder.lastText.setBackgroundColor(ColorPalette.downColor);
                    } else {
                    	rowHolder.lastText.setTextColor(colorFor(currentQuote.getPrice(), referencePrice));
                        rowHolder.lastText.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    }
                    rowHolder.changeText.setTextColor(colorFor(currentChange, 0));
                }
            }else{
            	
            	CommodityRepository commodity = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()); 
                rowHolder.bidText.setText(PriceFormatter.formatPrice(symbol,currentQuote.getRatioA()));
                rowHolder.askText.setText(PriceFormatter.formatPrice(symbol,currentQuote.getRatioB()));
                rowHolder.lastText.setText(PriceFormatter.formatPrice(symbol,currentQuote.getPrice()));
                // For specific market, get right commodity. 
                if (currentQuote.getPrice() == 0)
                {
                	// A zero price would otherwise show a change equal to minus referencePrice:
                	// with a reference of 100 it would read -100.
                	rowHolder.changeText.setText("----");
                } else 
                {
                	rowHolder.changeText.setText(PriceFormatter.formatChange(currentChange, true));
                }
                 
                // Each of the three value cells is checked against the day's high, then low; the
                // != 0 tests keep a zero high or low from matching a zero value in the row, and
                // high wins when both match.
                if (!Quadetec.isTrendProduct())
                {
                	// Highlight when the price is today's highest/lowest
                	if (stock.getHighPrice() == currentQuote.getRatioA() && stock.getHighPrice() != 0) 
                    {
                        rowHolder.bidText.setTextColor(Color.WHITE);
                        rowHolder.bidText.setBackgroundColor(ColorPalette.upColor);
                	} else if (stock.getLowPrice() == currentQuote.getRatioA() && stock.getLowPrice() != 0) 
                    {
                        rowHolder.bidText.setTextColor(Color.WHITE);
                        rowHolder.bidText.setBackgroundColor(ColorPalette.downColor);
                	} else
                	{
                        rowHolder.bidText.setTextColor(colorFor(currentQuote.getRatioA(), referencePrice));
                        rowHolder.bidText.setBackgroundColor(Color.argb(0, 255, 255, 255));
                	}
                	
                	if (stock.getHighPrice() == currentQuote.getRatioB() && stock.getHighPrice() != 0)
                	{
                        rowHolder.askText.setTextColor(Color.WHITE);
                        rowHolder.askText.setBackgroundColor(ColorPalette.upColor);
                        
                	} else if (stock.getLowPrice() == currentQuote.getRatioB() && stock.getLowPrice() != 0) 
                    {
                        rowHolder.askText.setTextColor(Color.WHITE);
                        rowHolder.askText.setBackgroundColor(ColorPalette.downColor);
                	} else
                	{
                        rowHolder.askText.setTextColor(colorFor(currentQuote.getRatioB(), referencePrice));
                        rowHolder.askText.setBackgroundColor(Color.argb(0, 255, 255, 255));
                	}
                	
                	if (stock.getHighPrice() == currentQuote.getPrice() && stock.getHighPrice() != 0)
                	{
                        rowHolder.lastText.setTextColor(Color.WHITE);
                        rowHolder.lastText.setBackgroundColor(ColorPalette.upColor);
                        
                	} else if (stock.getLowPrice() == currentQuote.getPrice() && stock.getLowPrice() != 0)
                	{
                        rowHolder.lastText.setTextColor(Color.WHITE);
                        rowHolder.lastText.setBackgroundColor(ColorPalette.downColor);
                        
                	} else
                	{
                        rowHolder.lastText.setTextColor(colorFor(currentQuote.getPrice(), referencePrice));
                        rowHolder.lastText.setBackgroundColor(Color.argb(0, 255, 255, 255));
                	}
                	
                    if (currentQuote.getPrice() == 0)
                    {
                        // colorFor(0, 0) gives the neutral colour, so a missing price never shows
                        // as a rise or fall.
                        rowHolder.changeText.setTextColor(colorFor(0, 0));
                    } else 
                    {
                    	rowHolder.changeText.setTextColor(colorFor(currentChange, 0));
                    }
                }
            }
            
            // Stock items format the delta with formatVolume and the other types with
            // formatDecimal; both receive 5 as their second argument. The commodity lookup must
            // not return null here.
            if (CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getMarket() == SystemUtils.SecurityType.Stock)
            {
                rowHolder.volumeText.setText(PriceFormatter.formatVolume(currentQuote.getDelta(), 5, true));
            } 
            else 
            {
                rowHolder.volumeText.setText(PriceFormatter.formatDecimal((float) currentQuote.getDelta(), 5));
            } 
            
            // The volume colour comes from LimitSide.resolveSide of the price against getRatioA
            // and getRatioB: one colour for IN, another for OUT, and black or white for any other
            // result, with separate colours for the trend product.
            if (LimitSide.resolveSide(currentQuote.getPrice(), currentQuote.getRatioA(), currentQuote
                            .getRatioB()) == LimitSide.IN) 
            {
                if (!Quadetec.isTrendProduct())
                	rowHolder.volumeText.setTextColor(Color.rgb(99, 99, 99));
                else
                	rowHolder.volumeText.setTextColor(getResources().getColor(AppResources.ColorRes.inner_sell_color));
            } 
            else if (LimitSide.resolveSide(currentQuote.getPrice(), currentQuote.getRatioA(), currentQuote
                            .getRatioB()) == LimitSide.OUT) 
            {
                if (!Quadetec.isTrendProduct())
                	rowHolder.volumeText.setTextColor(Color.rgb(223, 113, 56));
                else
                	rowHolder.volumeText.setTextColor(getResources().getColor(AppResources.ColorRes.outer_buy_color));
            } else {
                
                if (!Quadetec.isTrendProduct())
                	 rowHolder.volumeText.setTextColor(Color.BLACK);
                else
                	 rowHolder.volumeText.setTextColor(Color.WHITE);
            }


        }

        /**
         * Clears only the four price cells; the time and volume cells keep the colours set when
         * the row was inflated or last bound.
         */
        private void resetRowColors() 
        {
        	rowHolder.bidText.setBackgroundColor(Color.TRANSPARENT);
        	rowHolder.askText.setBackgroundColor(Color.TRANSPARENT);
        	rowHolder.lastText.setBackgroundColor(Color.TRANSPARENT);
        	rowHolder.changeText.setBackgroundColor(Color.TRANSPARENT);
        	rowHolder.bidText.setTextColor(Color.WHITE);
        	rowHolder.askText.setTextColor(Color.WHITE);
        	rowHolder.lastText.setTextColor(Color.WHITE);
        	rowHolder.changeText.setTextColor(Color.WHITE);

        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
        {
        }

        /**
         * Idle clears isScrolling and rebinds every visible row from quotes; touch scroll and
         * fling set it. Stopping does not reload quotes, so newer samples appear with the next
         * cache update.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) 
        {
        	switch (scrollState)
        	{
        		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: //滾動停止
        		{
        			RealtimeListFragment.this.isScrolling = false;
        			int first = view.getFirstVisiblePosition();
        			int count = view.getChildCount();
        			for (int i = 0; i < count; i++)
        			{
        				// Child i of the list shows adapter position first + i, so its tag
        				// supplies the holder for that position.
        				View listItem = view.getChildAt(i);
        				rowHolder = (RowHolder) listItem.getTag();
    					bindRow(first + i);
        			}
        			
        			break;      			
        		} 
        		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //正在滾動
        		{
        			RealtimeListFragment.this.isScrolling = true;
        			break;
        		}
        		case AbsListView.OnScrollListener.SCROLL_STATE_FLING: //手指拋動
        		{
        			RealtimeListFragment.this.isScrolling = true;
        			break;
        		}
        	}
        }
    }
    
    public void updateInfoMsg() 
    {
    	// A missing InfoMsg is looked up here under realtime_info; this needs the fragment's view
    	// to exist.
    	if(infoMsg == null)
    		infoMsg = (InfoMsg) getView().findViewById(AppResources.IdRes.realtime_info);
    	// A detached fragment skips the refresh.
    	if(getActivity() == null) return;
    	infoMsg.setupInfo(getActivity());
    }
    /**
     * Sets up the info pager and restores its page from preferences; pager and pageDots must
     * already be bound.
     */
    public void setupPager() 
    {
    	if(infoMsg == null)
    		infoMsg = (InfoMsg) getView().findViewById(AppResources.IdRes.realtimelist_Liner01);
    	if(getActivity() == null) return;
    	infoMsg.setupInfo(getActivity());
    	
        // The page chosen in onPageSelected is stored under "item" in these preferences, so the
        // pager reopens on it.
        SharedPreferences settings = activity
                .getSharedPreferences("info_item", Context.MODE_PRIVATE);

        pager.setAdapter(new InfoPagerAdapter(infoMsg.getViews()));
        pager.setOnPageChangeListener(new PageChangeListener());
        
        // 頁面設定
        int settingsPage = settings.getInt("item", 0);
        // A stored page that no longer exists falls back to page 0: a saved 4 with three info
        // pages gives 0. The saved page must also stay below five, the number of dots.
        if (settingsPage >= infoMsg.getViews().size())
        {
        	settingsPage = 0;
        }
        pager.setCurrentItem(settingsPage);
        
        for (int i=0; i<pageDots.length; i++)
        {
        	if (i==settingsPage)
        	{
        		pageDots[i].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.menupagebt_down));   
        	}else 
        	{
        		pageDots[i].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.menupagebt_up));
			}
        }

		pageDots[settingsPage].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.menupagebt_down));
    }	    	

    /**
     * Finds the five dot views, hides all of them, then shows the first N. Outside the Taiwan
     * market N is the number of info pages, which must not exceed five.
     */
    public void bindPageDots()
    {
        pageDots[0] = (ImageView)activity.findViewById(AppResources.IdRes.realtimelist_page_image1);
        pageDots[1] = (ImageView)activity.findViewById(AppResources.IdRes.realtimelist_page_image2);
        pageDots[2] = (ImageView)activity.findViewById(AppResources.IdRes.realtimelist_page_image3);
        pageDots[3] = (ImageView)activity.findViewById(AppResources.IdRes.realtimelist_page_image4);
        pageDots[4] = (ImageView)activity.findViewById(AppResources.IdRes.realtimelist_page_image5);			

        if (!Quadetec.isTaiwanMarket())
        {
           int count = infoMsg.getViews().size();
    	   for (int i = 0; i < pageDots.length; i++)
    	   {
    		   pageDots[i].setVisibility(View.GONE);	
    	   }
    	   for (int i = 0; i < count; i++)
           {
    		   pageDots[i].setVisibility(View.VISIBLE);
           }       	   
        }else
        {
            String symbol = PortfolioManager.getDefaultItem();
            CommodityRepository commodity = CommodityRepository.cache.getCommodity(symbol);

            // With pageDots.length of 5 these counts are 2, 3, 5, 4, 1 and 4 for an LPCB source,
            // and 3, 4, 5, 4, 2 and 5 otherwise.
            int mCount = Quadetec.isLpcbSource()?pageDots.length-3:pageDots.length-2;
            int stock_US_count = Quadetec.isLpcbSource()?pageDots.length-2:pageDots.length-1;
            int futureCode   = Quadetec.isLpcbSource()?pageDots.length-0:pageDots.length+0;
            int future		  = Quadetec.isLpcbSource()?pageDots.length-1:pageDots.length-1;
            int iCount = Quadetec.isLpcbSource()?pageDots.length-4:pageDots.length-3;
            int mCount1 = Quadetec.isLpcbSource()?pageDots.length-1:pageDots.length-0;
        	      	
            for (int i = 0; i < pageDots.length; i++)
            {
            	pageDots[i].setVisibility(View.GONE);	
            }
            // The branches are tried in order: MarketIndex or Forex, Stock with code "US" or "GX",
            // Future when SystemUtils.getIndexSymbol() is non-empty, any other Future, Index, then
            // every other type.
            if (commodity.getMarket() == SystemUtils.SecurityType.MarketIndex || commodity.getMarket() == SystemUtils.SecurityType.Forex)
            {
               	for (int i = 0; i < mCount; i++)
             	{
             		pageDots[i].setVisibility(View.VISIBLE);
             	}
            }else if (commodity.getMarket() == SystemUtils.SecurityType.Stock && (commodity.getCode().equals("US") || commodity.getCode().equals("GX")))
            {
               	for (int i = 0; i < stock_US_count; i++)
               	{
               		pageDots[i].setVisibility(View.VISIBLE);
               	}
            }else if (commodity.getMarket() == SystemUtils.SecurityType.Future && !SystemUtils.getIndexSymbol().equals(""))
            {
               	for (int i = 0; i < futureCode; i++)
               	{
               		pageDots[i].setVisibility(View.VISIBLE);
               	}
            }else if (commodity.getMarket() == SystemUtils.SecurityType.Future)
            {
               	for (int i = 0; i < future; i++)
             	{
             		pageDots[i].setVisibility(View.VISIBLE);
             	}
            }else if (commodity.getMarket() == SystemUtils.SecurityType.Index)
            {
               	for (int i = 0; i < iCount; i++)
             	{
             		pageDots[i].setVisibility(View.VISIBLE);
             	}
            }    	        	
            else 
            {
               	for (int i = 0; i < mCount1; i++)
             	{
             		pageDots[i].setVisibility(View.VISIBLE);
             	}
            }
         }
    }
	
    @Override
    public void onStop() {
        super.onStop();
        // Removed here as well as in onPause.
        RealtimeQuoteCache.setUpdateListener((RealtimeQuoteCache.ItemUpdateListener) null);
    }

    /**
     * Serves the InfoMsg views as pager pages; destroyItem removes nothing, so a page once added
     * stays a child of the pager.
     */
    public class InfoPagerAdapter extends PagerAdapter {

        List<View> pages;

        public InfoPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A page already in this pager is returned as is; one held by another parent is moved
            // here first.
            ViewGroup parent = (ViewGroup) pages.get(position).getParent();
            if (parent == null) {
                ((ViewPager) container).addView(pages.get(position));
            } else if (parent != container) {
                parent.removeView(pages.get(position));
                ((ViewPager) container).addView(pages.get(position));
            }
            return pages.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object p) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View container, Object p) {
            // instantiateItem returns each page view as its own key, so a view matches only
            // itself.
            return container == p;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; setupPager restores the page from preferences instead.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
    
    /**
     * Saves each selected page, starts or stops the bid/ask query for some pages, and moves the
     * highlighted dot.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        /** page改變後呼叫的event */
        @Override
        public void onPageSelected(int page) {
            SharedPreferences settings = activity.getSharedPreferences("info_item", Context.MODE_PRIVATE);
            // commit writes the preference synchronously before the query logic runs.
            settings.edit().putInt("item", page).commit();

			String symbol = PortfolioManager.getDefaultItem();
			CommodityRepository commodity = CommodityRepository.cache.getCommodity(symbol);
			
			// The query page is 1 for an LPCB source whose item is not a Future, and 3 otherwise.
			int futurePage = Quadetec.isLpcbSource()&& commodity.getMarket() != SystemUtils.SecurityType.Future ? 1 : 3;
			
			// Selecting the query page starts one query, guarded by pendingReload; leaving it
			// stops the query once, guarded by showTrendLines, which startBidAskQuery clears. With
			// an LPCB stock, going to page 1 starts it and going back to page 0 stops it and
			// clears pendingReload.
			if (isUsStock())
			{
				if(page == futurePage)
				{
					if( !FragmentTabActivity.pendingReload ) {
						startBidAskQuery(PortfolioManager.getDefaultItem());
						FragmentTabActivity.pendingReload =true;
					}
				}else 
				{					
					if (!FragmentTabActivity.showTrendLines)
					{
						stopQuery();						
						Log.d("test", "Stopquery");
						FragmentTabActivity.showTrendLines = true;
					}
					
				}
			}
			if (isStockSymbol())
			{
				Log.d("test", "isStockSector" + (pageDots.length-1) + ":" + page);
				// For a stock, reaching the last dot's page, index 4, refreshes the info message.
				if (page == pageDots.length-1)
				{
					updateInfoMsg();
				}
			}            
            
            for (int i=0; i<pageDots.length; i++)
            {
	            if (i==page)
	            {
	        		pageDots[i].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.menupagebt_down));
	            }else{
	        		pageDots[i].setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.menupagebt_up));
	            }
            }            
        }
    }
    
    /**
     * Only the Stock type counts; the commodity lookup must not return null.
     */
    public boolean isStockSymbol()
    {
    	CommodityRepository commodity = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
    	SystemUtils.SecurityType scType = commodity.getMarket(); //可以獲得這個商品的類型
		return SystemUtils.SecurityType.Stock==scType;
    }
    
    /**
     * Returns false for code "US" and otherwise true for Stock or Future.
     */
    private boolean isUsStock() {
    	CommodityRepository commodity = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
    	String mCode = commodity.getCode();
		SystemUtils.SecurityType scType = commodity.getMarket();		
		if (mCode.equals("US"))
		{			
			return false;
		}
    	
		return (scType == SystemUtils.SecurityType.Stock) || (scType == SystemUtils.SecurityType.Future);
	}

    private void startBidAskQuery(String symbol) 
    {
    	// Cleared even when no entry exists, so the next move away from the query page still calls
    	// stopQuery.
    	FragmentTabActivity.showTrendLines = false;
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
        if (entry != null) 
        {
            RealtimeQuoteCache.startBidAskQuery(entry);
            Log.d("test", "startBidAskQuery");
            // The info page's data source asks for data on the default item once the cache query
            // has started.
            infoMsg.dataSource.requestData(PortfolioManager.getDefaultItem());
        }
    }
    
    private void stopQuery()
    {
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
        // For an LPCB source only this entry's query stops; otherwise every bid/ask query stops.
        if (Quadetec.isLpcbSource())
        	RealtimeQuoteCache.stopBidAskQuery(entry);
        else 
        	RealtimeQuoteCache.stopAllBidAskQuery();
        // Clearing this lets the next visit to the query page start a new query.
        FragmentTabActivity.pendingReload =false;
    }
    
    /**
     * Gives a transparent or black background, sets white text when colorOverride is true, and
     * returns the same view; used for header cells and, in the trend product, for row cells.
     */
    private TextView styleHeader(TextView header, boolean transparent, boolean colorOverride) 
    {
        if (transparent)
        {
            header.setBackgroundColor(Color.TRANSPARENT);
        } else 
        {
            header.setBackgroundColor(Color.BLACK);
        }
        if (colorOverride)
        {
            header.setTextColor(Color.WHITE);	
        }
        return header;
    }

}
