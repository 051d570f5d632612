/*
 * An activity that lists the real-time ticks of the default portfolio item, one row per sample,
 * with time, two price ratios, last price, change and volume. The samples come from the item's
 * RealtimeQuoteCache; a listener registered in onCreate and onResume and cleared in onPause copies
 * them into items on the UI thread and refreshes the adapter. While the list is being dragged or
 * flung, the shared scrolling flag makes rows draw as cheap placeholders, and they are filled in
 * when scrolling stops. Prices are coloured against the last price read when the adapter was
 * built. In the default orientation an info panel is also shown, and its settings are saved and
 * restored across pause and resume.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.CommodityInfo;
import com.quadetec.android.quadetec.ui.util.InfoMsg;
import com.quadetec.android.quadetec.ui.util.InfoPreferences;
import com.quadetec.android.quadetec.ui.util.OrientationHelper;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealtimeList extends Activity {

    /**
     * Both fields are set when the activity is constructed, so they follow whichever item is the
     * default at that moment.
     */
    String stockCode = PortfolioManager.getDefaultItem();
    RealtimeQuoteCache stock = PortfolioManager.cacheBySymbol.get(stockCode).realtime;

    List<RtSample> items = Collections.emptyList();
    ListView listView;
    RealtimeListAdapter adapter;
    RtSample currentTick;
    float priceChange;
    float referencePrice;
    boolean scrolling;

    CommodityInfo formPref = new CommodityInfo();

    ItemViewHolder viewHolder;

    private boolean isHongKong = false;
    private boolean isIndex = false;
    int orientation = 0;

    InfoMsg infoMsg;

    /**
     * Divides by 60 for the hour and prints the remainder as two digits, tens then units: 605
     * gives hour 10, remainder 5, digits 0 and 5, so "10:05".
     */
    private String formatTime(int secondsFromMidnight) {
        Integer hour = (secondsFromMidnight / 60);
        Integer minute = (secondsFromMidnight % 60);
        Integer minuteLow = minute / 10;
        Integer minuteHigh = minute % 10;
        return hour.toString() + ":" + minuteLow.toString() + minuteHigh.toString();
    }

    /**
     * Zero counts as no price and gets the neutral colour. Otherwise the colour is red above the
     * reference, green below it, and neutral when equal: with reference 100, 101.5 is red and 98
     * is green.
     */
    private int priceColor(float price, float reference) {
        if (price == 0)
            return ColorPalette.neutralColorAlt;
        if (price > reference)
            return Color.RED;
        else if (price < reference)
            return Color.GREEN;
        else
            return ColorPalette.neutralColorAlt;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The orientation is read first so that the panel setup below, and the later listener and
        // preference code, know whether the info panel exists.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        orientation = wm.getDefaultDisplay().getOrientation();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_realtimelist);

        listView = (ListView) findViewById(R.id.realtimelist_ListView01);
        
        // the info panel only exists in the unrotated layout
        if (orientation == 0) {
            infoMsg = (InfoMsg) findViewById(R.id.realtimelist_Liner01);
            infoMsg.setupInfo(this);
            infoMsg.showStock(stockCode);
        }

        
        // items must be filled before the adapter is created and attached, because getCount reads
        // its size.
        refreshItems();
        adapter = new RealtimeListAdapter(this);
        listView.setOnScrollListener(adapter);
        listView.setAdapter(adapter);
        // Selecting a position at the count scrolls the list to its last row, so the newest tick
        // is shown first.
        listView.setSelection(listView.getCount());
        adapter.notifyDataSetChanged();

        // Registered here as well as in onResume, so updates arrive from the first frame onward.
        RealtimeQuoteCache.setUpdateListener(quoteListener);

        String symbol = PortfolioManager.getDefaultItem();
        PortfolioEntry entry;
        entry = PortfolioManager.cacheBySymbol.get(symbol);
        if (entry != null) {
            CommodityRepository commodity = CommodityRepository.cache.getCommodity(entry.getKey());
            // Index and market-index commodities get index formatting and text sizes in every row
            // through isIndex.
            if ((commodity != null)
                    && ((commodity.getMarket() == SecurityType.Index) || (commodity.getMarket() == SecurityType.MarketIndex))) {
                this.isIndex = true;
            }
            // The Hong Kong price and change formats are chosen when the entry's symbol is exactly
            // "HK".
            if (entry.getSymbol().compareTo("HK") == 0)
                this.isHongKong = true;
            else 
                this.isHongKong = false;
        }
        setTitle(getTitle() + " - " + getString(R.string.Chart_Menu_list) + " " + symbol + " "
                + entry.getDisplayName());
    }

    /**
     * Updates for other items are ignored. Everything that touches views is posted to the UI
     * thread, because the callback may arrive on another thread.
     */
    private RealtimeQuoteCache.ItemUpdateListener quoteListener = new RealtimeQuoteCache.ItemUpdateListener() {
        @Override
        public void onItemUpdated(PortfolioEntry entry) {
            if (entry.getKey().compareTo(PortfolioManager.getDefaultItem()) == 0) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While scrolling, the list data is left as it is, so the rows under
                            // the user's finger do not shift.
                            if (!scrolling) {
                                refreshItems();
                                adapter.notifyDataSetChanged();
                            }
                            int firstVisible = listView.getFirstVisiblePosition();
                            int itemCount = listView.getCount();
                            List<RtSample> items = stock.getSamples();
                            RtSample last = items.get(items.size() - 1);
                            // If more than 24 rows lie between the first visible row and the end,
                            // the user is reading older ticks. A toast with the newest tick's time
                            // is shown instead of jumping: with 100 rows and the first visible at
                            // 50, 50 > 24, so there is no jump.
                            if ((itemCount - firstVisible) > 24) {
                                ToastHelper.showToast(listView.getContext(), getString(R.string.add_new) + ": "
                                        + formatTime(last.getMinute()));
                            } else if (!scrolling) {
                                // When the user is near the end and not scrolling, the list
                                // follows the newest tick.
                                listView.setSelection(listView.getCount() - 1);
                            } else {
                                ToastHelper.showToast(listView.getContext(), getString(R.string.add_new) + ": "
                                          + formatTime(last.getMinute()));
                            }
                            if (orientation == 0) {
                                // The panel exists only in the default orientation, so the refresh
                                // is guarded the same way as in onCreate.
                                infoMsg.showStock(PortfolioManager.getDefaultItem());
                            }
                        }
                    });

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    };

    /**
     * The samples are copied into a new list, so later additions to the cache do not change what
     * the adapter is counting and drawing until the next refresh.
     */
    private void refreshItems() {
        // items from Cache
        items = new ArrayList<RtSample>(stock.getSamples());
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPanel();
        restorePreferences();
        // This pairs with onPause clearing the listener, so updates resume after the activity
        // comes back.
        RealtimeQuoteCache.setUpdateListener(quoteListener);
    }

    @Override
    protected void onPause() {

        super.onPause();
        savePreferences();
        RealtimeQuoteCache.setUpdateListener(null);
    }

    private void savePreferences() {
        // Without the panel there are no settings to save, as happens in the rotated layout.
        if (infoMsg != null) {
            formPref.setAll(infoMsg.getTypeNumber(), infoMsg.getChannelNumber(), infoMsg.getShowTypeID(),
                    PortfolioManager.getDefaultItem());
            InfoPreferences.save(formPref);
        }
    }

    private void restorePreferences() {
        InfoPreferences.load(RealtimeList.this);
        if (formPref != null) {
            if (infoMsg != null) {
                // Stored settings are applied only when a commodity was saved; an empty commodity
                // string means nothing is restored.
                if (InfoPreferences.getCommodity().compareTo("") != 0) {
                    formPref.setAll(InfoPreferences.getTypeNumber(), InfoPreferences.getChannelNumber(),
                            InfoPreferences.getShowTypeId(), InfoPreferences.getCommodity());
                    infoMsg.setFormPref(formPref);
                }
            }
        }
    }

    /** 清單有資料時才啟用第一個選項 */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Item 0 jumps to the top row, so it is enabled only when there is at least one row.
        if (listView.getCount() != 0) {
            menu.findItem(0).setEnabled(true);
        } else
            menu.findItem(0).setEnabled(false);

        return super.onPrepareOptionsMenu(menu);
    }

    /** 產生Menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, 0, 0, getString(R.string.Chart_Menu_list_first));
        menu.add(Menu.NONE, 1, 1, getString(R.string.Chart_Menu_list_End));
        return true;

    }

    /** 點menu執行子動作 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        // scrolling is set only around the jump to the top, so rows laid out by that selection
        // draw as placeholders, and it is false again right after.
        case 0:
            scrolling = true;
            listView.setSelection(0);
            scrolling = false;
            break;
        case 1:
            scrolling = false;
            // Jumping to the end clears scrolling, so live updates refresh and follow the list
            // again.
            listView.setSelection(listView.getCount() - 1);
            break;
        }
        return true;
    }

    public void showPanel() {
        OrientationHelper.OrientationLocker panel = new OrientationHelper.OrientationLocker(this);
        panel.applyOrientation();
    }

    public class RealtimeListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        private LayoutInflater inflater;

        public RealtimeListAdapter(Context context) {
            // This price is the baseline for every row's colours and change column. It is read
            // once, so later price moves do not change it until a new adapter is built.
            referencePrice = stock.getLastPrice();
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as the item, and in getItemId as the id; rows are looked
            // up in items by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are built while holding the stock's lock, presumably so they are not drawn
            // while the cache is being changed under that lock.
            synchronized (stock) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.realtimelistitem, null);
                    // viewHolder is a single shared field. bindRow and resetRowStyle write to
                    // whichever holder was assigned last, so it must be set here before either is
                    // called.
                    viewHolder = new ItemViewHolder();
                    viewHolder.timeView = (TextView) convertView.findViewById(R.id.realtimelist_TextView01);
                    viewHolder.bidView = (TextView) convertView.findViewById(R.id.realtimelist_TextView02);
                    viewHolder.askView = (TextView) convertView.findViewById(R.id.realtimelist_TextView03);
                    viewHolder.lastView = (TextView) convertView.findViewById(R.id.realtimelist_TextView04);
                    viewHolder.changeView = (TextView) convertView.findViewById(R.id.realtimelist_TextView05);
                    viewHolder.volumeView = (TextView) convertView.findViewById(R.id.realtimelist_TextView06);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ItemViewHolder) convertView.getTag();
                }

                // While scrolling, only the time is filled and the ask column shows the loading
                // text. onScrollStateChanged fills in the full row when scrolling goes idle.
                if (!scrolling) {
                    bindRow(position);
                } else {
                    // Recycled views keep the sizes and colours of their last row, so they are
                    // reset before new text is set.
                    resetRowStyle();
                    currentTick = items.get(position);
                    viewHolder.timeView.setText(formatTime(currentTick.getMinute()));
                    viewHolder.bidView.setText("");
                    viewHolder.askView.setText(getString(R.string.loading));
                    viewHolder.askView.setTextColor(ColorPalette.neutralColorAlt);
                    viewHolder.lastView.setText("");
                    viewHolder.lastView.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.changeView.setText("");
                    viewHolder.volumeView.setText("");
                }
            }

            return convertView;
        }

        private void bindRow(int index) {
            resetRowStyle();
            currentTick = items.get(index);
            // The change is measured against the adapter's fixed reference: a price of 101.5 with
            // reference 100 gives +1.5, coloured red by priceColor(1.5, 0).
            priceChange = currentTick.getPrice() - referencePrice;
            viewHolder.timeView.setText(formatTime(currentTick.getMinute()));

            // Text sizes depend on each value and on isIndex, so longer figures can shrink to fit
            // the row.
            viewHolder.bidView.setTextSize(PriceFormatter.priceTextSize(currentTick.getRatioA(), isIndex));
            viewHolder.askView.setTextSize(PriceFormatter.priceTextSize(currentTick.getRatioB(), isIndex));
            viewHolder.lastView.setTextSize(PriceFormatter.priceTextSize(currentTick.getPrice(), isIndex));
            viewHolder.changeView.setTextSize(PriceFormatter.changeTextSize(priceChange, isIndex));
            
            
            if (isHongKong) {
                viewHolder.bidView.setText(PriceFormatter.formatPriceHk(currentTick.getRatioA(), isIndex));
                viewHolder.bidView.setTextColor(priceColor(currentTick.getRatioA(), referencePrice));

                viewHolder.askView.setText(PriceFormatter.formatPriceHk(currentTick.getRatioB(), isIndex));
                viewHolder.askView.setTextColor(priceColor(currentTick.getRatioB(), referencePrice));

                viewHolder.lastView.setText(PriceFormatter.formatPriceHk(currentTick.getPrice(), isIndex));
                // The last price is highlighted white on red when it equals the stock's
                // getAuxPriceA and white on green when it equals its ask price. Otherwise it is
                // coloured against the reference on a transparent background. The first match wins
                // when both are equal.
                if (stock.getAuxPriceA() == currentTick.getPrice()) {
                    viewHolder.lastView.setTextColor(Color.WHITE);
                    viewHolder.lastView.setBackgroundColor(Color.RED);
                } else if (stock.getAskPrice() == currentTick.getPrice()) {
                    viewHolder.lastView.setTextColor(Color.WHITE);
                    viewHolder.lastView.setBackgroundColor(Color.GREEN);
                } else {
                    viewHolder.lastView.setTextColor(priceColor(currentTick.getPrice(), referencePrice));
                    viewHolder.lastView.setBackgroundColor(Color.argb(0, 255, 255, 255));
                }

                // The Hong Kong change format also takes isIndex, while the other branch formats
                // the change without it.
                viewHolder.changeView.setText(PriceFormatter.formatChangeHk(priceChange, isIndex));
                viewHolder.changeView.setTextColor(priceColor(priceChange, 0));
            } else {
                viewHolder.bidView.setText(PriceFormatter.formatPrice(currentTick.getRatioA(), isIndex));
                viewHolder.bidView.setTextColor(priceColor(currentTick.getRatioA(), referencePrice));

                viewHolder.askView.setText(PriceFormatter.formatPrice(currentTick.getRatioB(), isIndex));
                viewHolder.askView.setTextColor(priceColor(currentTick.getRatioB(), referencePrice));

                viewHolder.lastView.setText(PriceFormatter.formatPrice(currentTick.getPrice(), isIndex));
                if (stock.getAuxPriceA() == currentTick.getPrice()) {
                    viewHolder.lastView.setTextColor(Color.WHITE);
                    viewHolder.lastView.setBackgroundColor(Color.RED);
                } else if (stock.getAskPrice() == currentTick.getPrice()) {
                    viewHolder.lastView.setTextColor(Color.WHITE);
                    viewHolder.lastView.setBackgroundColor(Color.GREEN);
                } else {
                    viewHolder.lastView.setTextColor(priceColor(currentTick.getPrice(), referencePrice));
                    viewHolder.lastView.setBackgroundColor(Color.argb(0, 255, 255, 255));
                }

                viewHolder.changeView.setText(PriceFormatter.formatChange(priceChange));
                viewHolder.changeView.setTextColor(priceColor(priceChange, 0));
            }
            // The tick's delta is cast to float and formatted with 5 passed as the formatter's
            // second argument.
            viewHolder.volumeView.setText(PriceFormatter.formatVolume((float) currentTick.getDelta(), 5));
        }

        /**
         * Sets size 16, white text and no background on the last-price cell, so no style from a
         * previously bound row carries over.
         */
        private void resetRowStyle() {
            viewHolder.bidView.setTextSize(16);
            viewHolder.askView.setTextSize(16);
            viewHolder.lastView.setTextSize(16);
            viewHolder.changeView.setTextSize(16);
            viewHolder.lastView.setBackgroundColor(Color.TRANSPARENT);

            viewHolder.bidView.setTextColor(Color.WHITE);
            viewHolder.askView.setTextColor(Color.WHITE);
            viewHolder.lastView.setTextColor(Color.WHITE);
            viewHolder.changeView.setTextColor(Color.WHITE);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            // When scrolling stops, every visible child is rebound at firstVisible + i through its
            // own tag, replacing the placeholders drawn during the scroll. scrolling is cleared
            // first so live updates resume.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                scrolling = false;
                int firstVisible = view.getFirstVisiblePosition();
                int visibleCount = view.getChildCount();
                for (int i = 0; i < visibleCount; i++) {
                    View convertView = view.getChildAt(i);
                    viewHolder = (ItemViewHolder) convertView.getTag();
                    bindRow(firstVisible + i);
                }
                break;
            }
            // Both dragging and flinging switch rows to placeholder drawing and pause list
            // refreshes from the update listener.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                scrolling = true;
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                scrolling = true;
                break;
            }
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    /**
     * Holds the six text views of one row; it is stored as the row view's tag so recycled rows
     * skip findViewById.
     */
    class ItemViewHolder {
        TextView timeView;
        TextView bidView;
        TextView askView;
        TextView lastView;
        TextView changeView;
        TextView volumeView;
    }

}
