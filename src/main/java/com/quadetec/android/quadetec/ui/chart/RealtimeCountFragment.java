/*
 * Shows how trading volume for the portfolio's default item is spread across price levels, either
 * as a scrolling list of price rows or as a distribution chart drawn by Trade_distribute with a
 * TD_touchView overlay. refreshData reads trade records from the entry's FinancialStatements
 * summaries: dayRange for a single day and accumulateRange for a multi-day span. It groups them
 * into the static lists that the list adapter and the chart draw from. Broker and realtime-quote
 * listeners, the two toggle buttons and the two selection dialogs all end in refreshData and,
 * where needed, a new requestTrades call. Selections are saved in the "spinner1_item" and
 * "spinner2_item" preferences, and the mode flags are static fields on Trade_distribute. initViews
 * must assign stockData and dataProvider before refreshData can build rows, and updatePageDots
 * must fill pageDots before setupInfoPager highlights one.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.CommodityInfo;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.InfoMsg;
import com.quadetec.android.quadetec.ui.util.InfoPreferences;
import com.quadetec.android.quadetec.ui.util.OrientationHelper;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class RealtimeCountFragment extends ScreenFragment {

    /**
     * Realtime quote of the entry being shown, assigned in initViews together with dataProvider.
     * It is static, so every instance of the fragment shares it. While it is null, refreshData
     * only invalidates the chart.
     */
    static RealtimeQuoteCache stockData;
    /**
     * Single-day rows for the chart, newest first, because refreshData inserts each new price
     * level at index 0. It is cleared at the start of every refreshData run and passed to
     * distributeView as the first list.
     */
    static ArrayList<Accumulator> priceLevels = new ArrayList<Accumulator>();
    /**
     * Rows drawn by TradeListAdapter. refreshData rebuilds this list only in today mode, and
     * initViews also empties it so rows of a previous item are not shown.
     */
    static ArrayList<Accumulator> dealItems = new ArrayList<Accumulator>();

    /**
     * Multi-day rows built only when history is on in chart mode. Like priceLevels, it is cleared
     * on every refreshData run and filled newest-first.
     */
    static ArrayList<Accumulator> distributionItems = new ArrayList<Accumulator>();

    /**
     * True shows the ListView with the price rows, false shows the distribution chart. It is read
     * from TabFragment.isFirstLoad in onActivityCreated and initViews, and menu items 0 and 1
     * switch it.
     */
    static boolean listMode;
    /**
     * Single-day summary that refreshData reads and that daily requests ask for. Selection index 0
     * maps to TODAY and 1 to 5 map to DAY_1 to DAY_5.
     */
    private static FinancialStatements.DayRange dayRange = FinancialStatements.DayRange.TODAY;
    /**
     * Toggle states kept statically across instances and written back into the buttons' selected
     * state in initViews. The toggle listeners switch the other mode on when one is turned off, so
     * a click never leaves both off.
     */
    static boolean showAccumulated = true;
    static boolean showDaily = true;
    ListView listView;
    TradeListAdapter listAdapter;
    FontFitTextView dateRangeView;
    TextView dateView, dateLabel;
    Trade_distribute distributeView;
    TextView headerView1, headerView2, headerView3, headerView4, headerView5;
    /**
     * Sum of the single-day record volumes computed in refreshData. It is the divisor for the
     * percentage column of the list.
     */
    float totalVolume;
    TD_touchView touchView;
    TableRow headerRow1, tableRow2, tableRow3;
    LinearLayout countLayout;
    /**
     * These initializers run when the fragment is constructed, so PortfolioManager.cacheBySymbol
     * must already hold an entry for the default item. initViews reassigns both fields when the
     * item changes.
     */
    String currentCode = PortfolioManager.getDefaultItem();
    RealtimeQuoteCache currentQuote = PortfolioManager.cacheBySymbol.get(currentCode).realtime;
    Button historySpinner, daySpinner, accumulateToggle, dailyToggle;
    ArrayAdapter<CharSequence> historyAdapter, dayAdapter;
    /**
     * Multi-day span read by refreshData and requested from the broker. Selection indices 0, 1 and
     * 2 map to DAY_5, DAY_10 and DAY_15.
     */
    private static FinancialStatements.AccumulateRange accumulateRange = FinancialStatements.AccumulateRange.DAY_5;
    static int accumulateSelection = 0;
    static int dailySelection = 0;
    InfoMsg infoMsg;
    ViewPager infoPager;
    private CommodityInfo chartSettings = new CommodityInfo();
    LinearLayout pageLayout;
    /**
     * One dot per info page; index i is highlighted when page i of infoPager is current.
     * updatePageDots must fill this array before any dot is styled.
     */
    ImageView[] pageDots = new ImageView[5];
    String lastCode = null;
    public Activity activity = null;
    int maxItems = 50;
    int pageMode;
    private PortfolioEntry currentStock = null;
    private boolean isHongKong = false;
    private boolean isIndex = false;
    private FinancialStatements dataProvider;

    /**
     * Called when broker trade data for an entry arrives. It re-reads the default item each time
     * because the user may have switched items since the request, and it ignores updates for other
     * entries. The view work is posted to the UI thread because the callback may arrive elsewhere,
     * and nothing happens until activity is known.
     */
    private FinancialStatements.BrokerListener brokerListener = new FinancialStatements.BrokerListener() {
        @Override
		public void onUpdate(PortfolioEntry stock,
                    final FinancialStatements.BrokerUpdateType updateType) {
            currentCode = PortfolioManager.getDefaultItem();
            if (activity != null && stock.getKey().compareTo(currentCode) == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
					public void run() {
                		refreshData();
                    	// The adapter exists only after initViews ran in list mode, so the null
                    	// check keeps early updates from touching it.
                    	if (listMode && listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    }
                });
            }
        }
    };

    /**
     * Reacts to realtime quote changes of the shown entry. In list mode it rebuilds rows and
     * redraws the list. In chart mode it redraws only in today mode, since intraday and history
     * data come from the broker, and with pageMode 0 it also refreshes the info panel. Any
     * exception thrown while posting to the UI thread is caught and dropped.
     */
    private RealtimeQuoteCache.ItemUpdateListener itemUpdateListener = new RealtimeQuoteCache.ItemUpdateListener() {
        @Override
        public void onItemUpdated(PortfolioEntry item) {
            currentCode = PortfolioManager.getDefaultItem();
            if (item.getKey().compareTo(currentCode) == 0) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
						public void run() {
                            if (listMode) {
                            	refreshData();
                                // Returning here also skips the info refresh below for this
                                // update, because the whole runnable ends.
                                if (listAdapter == null) {
                                    return;
                                }
                                listAdapter.notifyDataSetChanged();
                                listView.invalidate();
                            }
                            if (Trade_distribute.showToday && !listMode) {
                            	refreshData();
                                distributeView.invalidate();
                            }
                            if (pageMode == 0) {
                            	showInfo();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }
        }
    };

    /**
     * Flips the single-day view on or off based on the button's state before the click. Turning it
     * off clears both daily flags. If the accumulate toggle is off as well, this listener switches
     * history on and loads it, so the chart keeps one data source. Turning it on picks today or
     * intraday from the saved day selection, where 0 means today.
     */
    View.OnClickListener dailyToggleListener = new View.OnClickListener() {
        @Override
		public void onClick(View view) {
            boolean isSelected = view.isSelected();
            showDaily = !isSelected;
            // The day button may not be bound yet if this runs before initViews assigned it, so it
            // is looked up on demand.
            if (daySpinner == null) {
                daySpinner = (Button) activity.findViewById(R.id.Spinner02);
            }

            SharedPreferences settings = activity.getSharedPreferences(
                    "spinner2_item", Context.MODE_PRIVATE);
            // Saved index from the day dialog, for example 2 meaning two days back. Only 0 versus
            // any other value matters here, because loadDaily maps the exact range.
            int selection = settings.getInt("selection_spinner2", 0);

            if (isSelected) {
            	Trade_distribute.showIntraday = false;
            	Trade_distribute.showToday = false;
                dateView.setVisibility(View.INVISIBLE);
                view.setSelected(false);
                daySpinner.setEnabled(false);

                if (!accumulateToggle.isSelected()) {
                    showAccumulated = true;
                    historySpinner.setEnabled(true);
                    accumulateToggle.setSelected(true);
                    Trade_distribute.showHistory = true;
                    dateRangeView.setVisibility(View.VISIBLE);
                    loadAccumulated();
                }
            } else {
                if (selection == 0) {
                	Trade_distribute.showToday = true;
                } else {
                	Trade_distribute.showIntraday = true;
                }
                view.setSelected(true);
                dateView.setVisibility(View.VISIBLE);
                daySpinner.setEnabled(true);
                loadDaily();
            }
            // Rebuilds rows with the new flags, then hides the touch overlay, whose readout
            // belongs to the data that was just replaced.
            refreshData();
            touchView.hideOverlay();
        }
    };

    /**
     * Mirror of the daily toggle for the multi-day view. Switching history off with daily also off
     * turns daily back on, using the saved day selection to choose today or intraday. Switching
     * history on enables its button, shows the date range and loads the saved span.
     */
    View.OnClickListener accumulateToggleListener = new View.OnClickListener() {
        @Override
		public void onClick(View view) {
            boolean isSelected = view.isSelected();
            showAccumulated = !isSelected;
            if (isSelected) {
            	Trade_distribute.showHistory = false;
                dateRangeView.setVisibility(View.INVISIBLE);
                view.setSelected(false);
                historySpinner.setEnabled(false);
                if (!dailyToggle.isSelected()) {
                    showDaily = true;
                    dailyToggle.setSelected(true);
                    daySpinner.setEnabled(true);

                    SharedPreferences settings = activity.getSharedPreferences(
                            "spinner2_item", Context.MODE_PRIVATE);
                    int selection = settings.getInt("selection_spinner2", 0);
                    if (selection == 0){
                    	Trade_distribute.showToday = true;
                    }else{
                    	Trade_distribute.showIntraday = true;
                    }
                    dateView.setVisibility(View.VISIBLE);
                    loadDaily();
                }
            } else {
                // loadAccumulated returns without requesting unless Trade_distribute.showHistory
                // is set, so the flag is raised first.
                historySpinner.setEnabled(true);
                Trade_distribute.showHistory = true;
                dateRangeView.setVisibility(View.VISIBLE);
                loadAccumulated();
                view.setSelected(true);
            }
            refreshData();
            touchView.hideOverlay();
        }
    };

    /**
     * Maps a day index to a mode and range, but only while one of the daily modes is on; otherwise
     * the selection is ignored. For index 0, dayRange becomes TODAY only for the LPCB source and
     * is left as it was otherwise. A new request is sent only for intraday, because today's rows
     * are refreshed through the realtime listener.
     */
    private AdapterView.OnItemSelectedListener historySelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View view,
                                   int selection, long id) {
            if (Trade_distribute.showIntraday || Trade_distribute.showToday) {
                dailySelection = selection;
                switch (selection) {
                    case 0:
                    	Trade_distribute.showToday = true;
                    	Trade_distribute.showIntraday = false;
                        if (Quadetec.isLpcbSource()) {
                            dayRange = FinancialStatements.DayRange.TODAY;
                        }
                        break;
                    case 1:
                    	Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_1;
                        break;
                    case 2:
                    	Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_2;
                        break;
                    case 3:
                    	Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_3;
                        break;
                    case 4:
                    	Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_4;
                        break;
                    case 5:
                    	Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_5;
                        break;
                }
                refreshData();
                touchView.hideOverlay();
                if (Trade_distribute.showIntraday) {
                    FinancialStatements.requestTrades(currentStock, dayRange, null,
                            FinancialStatements.BrokerUpdateType.ONE_DAY_TRADES);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Maps an accumulate index to a span while history is shown: 0 to DAY_5, 1 to DAY_10, 2 to
     * DAY_15. Any other index keeps the previous span but still refreshes and requests. The
     * refresh runs on whatever the summary holds now, and the request's result arrives later
     * through the broker listener.
     */
    private AdapterView.OnItemSelectedListener accumulateSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View view,
                                   int selection, long id) {
            if (Trade_distribute.showHistory) {
                accumulateSelection = selection;
                switch (selection) {
                    case 0:
                        accumulateRange = FinancialStatements.AccumulateRange.DAY_5;
                        break;
                    case 1:
                        accumulateRange = FinancialStatements.AccumulateRange.DAY_10;
                        break;
                    case 2:
                        accumulateRange = FinancialStatements.AccumulateRange.DAY_15;
                        break;
				default:
					break;
                }

                refreshData();

                FinancialStatements.requestTrades(currentStock, null,
                        accumulateRange, FinancialStatements.BrokerUpdateType.ACCUMULATED_TRADES);
                touchView.hideOverlay();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Handles a choice from the accumulate dialog. The index is saved with commit, so the write
     * finishes before loadAccumulated or the next dialog reads it. The button shows the matching
     * entry of count_history. The range is changed and requested only while history is on;
     * otherwise the saved index takes effect on the next loadAccumulated.
     */
    private DialogInterface.OnClickListener historyDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int selection) {
            dialog.dismiss();
            historySpinner.setText(activity.getResources().getStringArray(
                    R.array.count_history)[selection]);
            activity.getSharedPreferences("spinner1_item", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("selection_spinner1", selection)
                    .commit();
            if (Trade_distribute.showHistory) {
                accumulateSelection = selection;
                switch (selection) {
                    case 0:
                        accumulateRange = FinancialStatements.AccumulateRange.DAY_5;
                        break;
                    case 1:
                        accumulateRange = FinancialStatements.AccumulateRange.DAY_10;
                        break;
                    case 2:
                        accumulateRange = FinancialStatements.AccumulateRange.DAY_15;
                        break;
                }
                refreshData();
                FinancialStatements.requestTrades(currentStock, null,
                        accumulateRange, FinancialStatements.BrokerUpdateType.ACCUMULATED_TRADES);
                touchView.hideOverlay();
            }
        }
    };

    /**
     * Handles a choice from the single-day dialog: it saves "selection_spinner2", relabels the
     * button and, while a daily mode is on, switches modes like historySelectionListener. Unlike
     * that listener, it sends a trade request for every index, including 0 (today).
     */
    private DialogInterface.OnClickListener daySelectionDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int selection) {
            dialog.dismiss();
            daySpinner.setText(activity.getResources().getStringArray(
                    R.array.count_day)[selection]);
            activity.getSharedPreferences("spinner2_item", Context.MODE_PRIVATE).edit()
                    .putInt("selection_spinner2", selection).commit();

            if (Trade_distribute.showIntraday || Trade_distribute.showToday) {
                dailySelection = selection;
                switch (selection) {
                    case 0:
                    	Trade_distribute.showToday = true;
                    	Trade_distribute.showIntraday = false;
                        if (Quadetec.isLpcbSource()) {
                            dayRange = FinancialStatements.DayRange.TODAY;
                        }
                        break;
                    case 1:
                    	Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_1;
                        break;
                    case 2:
                    	Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_2;
                        break;
                    case 3:
                    	Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_3;
                        break;
                    case 4:
                    	Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_4;
                        break;
                    case 5:
                    	Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_5;
                        break;
                }
                refreshData();
                touchView.hideOverlay();
                FinancialStatements.requestTrades(currentStock, dayRange, null,
                        FinancialStatements.BrokerUpdateType.ONE_DAY_TRADES);
            }
        }
    };

    /**
     * Binds dealItems to list rows. It marks each price against today's open and close, colours it
     * against previousClose, and shows its volume as a share of totalVolume. initViews creates a
     * new adapter every time it runs in list mode.
     */
    private class TradeListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        float changePercent;
        /**
         * Read from the static stockData when the adapter is built, which initViews does right
         * after assigning stockData. Later quote changes do not update it.
         */
        float previousClose = stockData.getLastPrice();

        public TradeListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
		public int getCount() {
            // getItem and getItemId return the position itself; rows are looked up directly in
            // dealItems by position.
            return dealItems.size();
        }

        @Override
		public Object getItem(int position) {
            return position;
        }

        @Override
		public long getItemId(int position) {
            return position;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard holder reuse: a row is inflated once, choosing the US-market layout where
            // applicable, and its six text views are cached in the tag. The two extra columns are
            // hidden, though they are still filled on every bind.
            if (convertView == null) {
                if (Quadetec.isUsMarket()) {
                    convertView = inflater.inflate(R.layout.realtimecounttem_k,
                            null);
                } else {
                    convertView = inflater.inflate(R.layout.realtimecounttem,
                            null);
                }
                holder = new ViewHolder();
                holder.priceText = (FontFitTextView) convertView
                        .findViewById(R.id.realtimelist_TextView01);
                holder.symbolText = (FontFitTextView) convertView
                        .findViewById(R.id.realtimelist_symbol);
                holder.volumeText = (FontFitTextView) convertView
                        .findViewById(R.id.realtimelist_TextView02);
                holder.percentText = (FontFitTextView) convertView
                        .findViewById(R.id.realtimelist_TextView03);
                holder.extraText1 = (FontFitTextView) convertView
                        .findViewById(R.id.realtimelist_TextView04);
                holder.extraText2 = (FontFitTextView) convertView
                        .findViewById(R.id.realtimelist_TextView05);
                holder.extraText1.setVisibility(View.GONE);
                holder.extraText2.setVisibility(View.GONE);
                convertView.setTag(holder);
            }

            else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (priceLevels.size() < position) {
            	refreshData();
            }

            Accumulator item = dealItems.get(position);
            
            CommodityRepository data = CommodityRepository.cache.getCommodity(PortfolioManager
                    .getDefaultItem());

            String dealPrice;
            // Index-type prices of 1000 or more get one decimal, for example 12345.678 shown as
            // "12345.7". Everything else goes through PriceFormatter for the default item.
            if ((data.getMarket() == SystemUtils.SecurityType.MarketIndex || data.getMarket() == SystemUtils.SecurityType.Index)
            		&& item.getStartValue() >= 1000) {
                dealPrice = String.format("%.1f", item.getStartValue());
            } else {
                dealPrice = PriceFormatter.formatPrice(PortfolioManager
                        .getDefaultItem(), item.getStartValue());
            }

            CommodityRepository code = CommodityRepository.cache
                    .getCommodity(PortfolioManager.getDefaultItem());
            // The marker is chosen by comparing strings, not floats. The open and close come from
            // PriceFormatter, and the row price is formatted with %.1f for indexes or %.2f
            // otherwise. If the close formats as "10.50" and a row's start value is 10.5,
            // comparePrice is "10.50", the strings match, and the row is marked.
            String openPriceString = PriceFormatter.formatPrice(currentCode, currentQuote.getOpenPrice());
            String lastPriceString = PriceFormatter.formatPrice(currentCode, currentQuote.getClosePrice());
            String comparePrice;
            if (code.getMarket() == SystemUtils.SecurityType.MarketIndex || code.getMarket() == SystemUtils.SecurityType.Index) {
                comparePrice = String.format("%.1f", item.getStartValue());
            } else {
                comparePrice = String.format("%.2f", item.getStartValue());
            }

            // Priority is "=" when the price equals both open and close, then "#" for close only,
            // "*" for open only, and a blank otherwise. Each branch sets new click listeners
            // because recycled rows would otherwise keep the toast text of the row they showed
            // before.
            if (openPriceString.equals(comparePrice)
                    && lastPriceString.equals(comparePrice)) {
                holder.symbolText.setText("=");
                holder.priceText.setText(dealPrice);
                holder.symbolText.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        showMessage(getString(R.string.realtimeCount_Deal_Equal_Open));
                    }
                });
                holder.priceText.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        showMessage(getString(R.string.realtimeCount_Deal_Equal_Open));
                    }
                });
            } else if (lastPriceString.equals(comparePrice)) {
                holder.symbolText.setText("#");
                holder.priceText.setText(dealPrice);
                holder.priceText.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        // The close-price toast wording depends on isAboveThreshold, which
                        // compares the quote's deal count with the session end.
                        showMessage(isAboveThreshold() ? getString(R.string.realtimeCount_TodayLast)
                                : getString(R.string.realtimeCount_TodayDeal));
                    }
                });
                holder.symbolText.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        showMessage(isAboveThreshold() ? getString(R.string.realtimeCount_TodayLast)
                                : getString(R.string.realtimeCount_TodayDeal));
                    }
                });
            } else if (openPriceString.equals(comparePrice)) {
                holder.symbolText.setText("*");
                holder.priceText.setText(dealPrice);
                holder.symbolText.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        showMessage(getString(R.string.realtimeCount_TodayOpen));
                    }
                });
                holder.priceText.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        showMessage(getString(R.string.realtimeCount_TodayOpen));
                    }
                });
            } else {
                holder.symbolText.setText(" ");
                holder.priceText.setText(dealPrice);
                // Blank rows get no-op listeners so a recycled view stops showing the previous
                // row's message.
                holder.symbolText.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                    }
                });
                holder.priceText.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                    }
                });
            }

            // Exact float equality: a price equal to getAuxPriceA gets white text on the up
            // colour, and one equal to the ask price gets white on the down colour. Other prices
            // are coloured by compareColor against previousClose on a transparent background,
            // which also clears a highlight left by a recycled row.
            if (stockData.getAuxPriceA() == item.getStartValue()) {
                holder.priceText.setTextColor(Color.WHITE);
                holder.priceText.setBackgroundColor(ColorPalette.upTextColor);
            } else if (stockData.getAskPrice() == item.getStartValue()) {
                holder.priceText.setTextColor(Color.WHITE);
                holder.priceText.setBackgroundColor(ColorPalette.downTextColor);
            } else {

                holder.priceText.setTextColor(compareColor(
                        item.getStartValue(), previousClose));

                holder.priceText.setBackgroundColor(Color.argb(0, 255, 255,
                        255));
            }

            holder.volumeText.setText(PriceFormatter.formatValue(
                    item.getTotal(), 5));

            // Share of the day's volume, for example 250 / 1000 * 100 = 25.0, shown as "25.0%".
            // When both the row total and totalVolume are 0 the division gives NaN, which
            // String.format prints as "NaN", and the row shows "----" instead.
            changePercent = item.getTotal() / totalVolume * 100;

            String percent = String.format("%1.1f", changePercent);
            if (percent.equals("NaN")) {
                holder.percentText.setText("----");
            } else {
                holder.percentText.setText(percent + "%");
            }
            holder.extraText1.setText(PriceFormatter.formatValue(
                    item.getMinValue(), 5));
            holder.extraText2.setText(PriceFormatter.formatValue(
                    item.getMaxValue(), 5));
            holder.volumeText.setTextColor(Color.BLUE);
            holder.percentText.setTextColor(Color.rgb(147, 99, 7));
            holder.extraText1.setTextColor(Color.rgb(139, 136, 139));
            holder.extraText2.setTextColor(Color.rgb(223, 113, 56));
            // Trend-product styling is applied on every bind. A width of 0 lets the weights split
            // the row: symbol 0.3, price 0.7, volume 1.0 and percent 1.0 out of 3.0. That gives
            // the symbol 10%, the price about 23% and volume and percent a third each.
            if (Quadetec.isTrendProduct()) {
                setTextStyle(holder.priceText, false, true);
                setTextStyle(holder.symbolText, false, true);
                setTextStyle(holder.volumeText, false, true);
                setTextStyle(holder.percentText, false, true);
                LinearLayout lineView = (LinearLayout) convertView
                        .findViewById(R.id.linearLayout_realtimeCountItem);
                lineView.setBackgroundColor(Color.BLACK);
                LinearLayout.LayoutParams priceViewParams = new LinearLayout.LayoutParams(
                        0,
                        (int) getResources().getDimension(
                                R.dimen.q98_listview_item_height),
                        (float) 0.7);
                holder.priceText.setLayoutParams(priceViewParams);
                LinearLayout.LayoutParams volumeParams = new LinearLayout.LayoutParams(
                        0,
                        (int) getResources().getDimension(
                                R.dimen.q98_listview_item_height),
                        (float) 1.0);
                holder.volumeText.setLayoutParams(volumeParams);
                LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(
                        0,
                        (int) getResources().getDimension(
                                R.dimen.q98_listview_item_height),
                        (float) 1.0);
                holder.percentText.setLayoutParams(percentParams);
                LinearLayout.LayoutParams symbolParams = new LinearLayout.LayoutParams(
                        0,
                        (int) getResources().getDimension(
                                R.dimen.q98_listview_item_height),
                        (float) 0.3);
                holder.symbolText.setLayoutParams(symbolParams);
                holder.priceText.setGravity(Gravity.RIGHT);
                holder.volumeText.setGravity(Gravity.CENTER);
                holder.percentText.setGravity(Gravity.CENTER);
                holder.symbolText.setGravity(Gravity.LEFT);
            }
            return convertView;
        }

        /**
         * Cached references to one row's text views, stored as the row's tag.
         */
        class ViewHolder {
            FontFitTextView priceText;
            FontFitTextView symbolText;
            FontFitTextView volumeText;
            FontFitTextView percentText;
            FontFitTextView extraText1;
            FontFitTextView extraText2;
        }
    }

    /**
     * Black when equal, the up colour when above and the down colour when below. The last branch
     * is reached only when a NaN is involved, since every comparison with NaN is false.
     */
    private int compareColor(float value, float safeValue) {
        if (value == safeValue) {
            return Color.BLACK;
        } else if (value > safeValue) {
            return ColorPalette.upTextColor;
        } else if (value < safeValue) {
            return ColorPalette.downTextColor;
        } else {
            return ColorPalette.neutralColorAlt;
        }
    }

    /**
     * Rebuilds the row lists from the provider's summaries and pushes them to the chart. It uses
     * the static flags to choose which lists to fill and reads dayRange and accumulateRange as
     * they stand at call time.
     */
    private void refreshData() {
        String code = PortfolioManager.getDefaultItem();

        int totalPrice = 0;

        if (stockData != null) {
            // The number of single-day trade records, despite the name; it bounds the daily loop
            // below.
            totalPrice = dataProvider.getSummary(dayRange)
                    .getTrades().size();

            priceLevels.clear();

            distributionItems.clear();

            // In list mode with no records, this returns with both lists empty and skips the final
            // invalidate, so the list keeps whatever it drew last.
            if (totalPrice == 0 && listMode) {

                return;
            }
            // Each record's price is formatted for the item and parsed back into a float, so rows
            // carry the displayed precision. Inserting at index 0 reverses the record order.
            if (Trade_distribute.showHistory && !listMode) {

                List<FinancialStatements.TradeRecord> info = dataProvider.getSummary(accumulateRange).getTrades();

                float original;
                int size = info.size();
                for (int idx = 0; idx < size; idx++) {
                    original = Float.parseFloat(PriceFormatter.formatPrice(code,
                            info.get(idx).getPrice()));

                    Accumulator addItem = new Accumulator(original, info.get(idx)
                            .getVolume());

                    distributionItems.add(0, addItem);
                }

                if (!listMode) {
                    // priceLevels is still empty at this point. If a daily mode is also on,
                    // setData is called again below with both lists filled.
                    distributeView.setData(priceLevels, distributionItems);
                }
            }

            // totalVolume restarts for every rebuild. dealItems is emptied only in today mode, so
            // intraday runs leave the list rows as they were.
            if (Trade_distribute.showIntraday || Trade_distribute.showToday) {
                totalVolume = 0;
                if (Trade_distribute.showToday){
                    dealItems.clear();
                }
                for (int idx = 0; idx < totalPrice; idx++) {
                    // A zero price is kept as 0 and skips the format-and-parse round trip.
                    float original = dataProvider.getSummary(dayRange)
                            .getTrades().get(idx).getPrice() == 0 ? 0 : Float
                            .parseFloat(PriceFormatter.formatPrice(
                                    code,
                                    dataProvider.getSummary(dayRange)
                                            .getTrades().get(idx).getPrice()));

                    Accumulator addItem = new Accumulator(original,
                            dataProvider.getSummary(dayRange)
                                    .getTrades().get(idx).getVolume());

                    // consecutive trades at the same price are merged into one row
                    if (priceLevels.size() <= 0
                            || !addItem.getStartValue().equals(priceLevels.get(0)
                                                                     .getStartValue())) {
                        priceLevels.add(0, addItem);
                    } else {
                        priceLevels.get(0)
                                   .setTotal(priceLevels.get(0).getTotal() + addItem.getTotal());
                    }

                    // In today mode both lists start empty and receive the same new Accumulator
                    // whenever the price changes, so their heads are one object. Volume merged
                    // into the priceLevels head above therefore also shows in the dealItems row.
                    if (Trade_distribute.showToday) {
                        if (dealItems.size() <= 0
                                || !addItem.getStartValue().equals(dealItems.get(0).getStartValue())) {
                            dealItems.add(0, addItem);
                        } else {
                            dealItems.get(0).setTotal(dealItems.get(0).getTotal());
                        }
						if(dealItems.size()>0)
							Log.d("ss","realtimecount   dealprice = "+dealItems.get(0).getStartValue()+"   totalvolume = "+dealItems.get(0).getTotal()+ "   volume = "+dataProvider.getSummary(dayRange)
                                    .getTrades().get(idx).getVolume());
                    }
                    // Adds each record's own volume once, whether it started a new row or was
                    // merged, so the sum matches the record total.
                    totalVolume += addItem.getTotal();
                }

                if (!listMode) {
                    distributeView.setData(priceLevels, distributionItems);
                }
            }

            if (!Quadetec.isTaiwanMarket()) {
                // Shows the single-day summary's total volume, formatted as an amount for the
                // default item.
                dateView.setText(PriceFormatter.formatAmount(PortfolioManager.getDefaultItem(), dataProvider.getSummary(dayRange).getTotalVolume()));
            } else {
            	dateView.setText(PriceFormatter.formatAmount(PortfolioManager.getDefaultItem(), dataProvider.getSummary(dayRange).getTotalVolume()));
            }

            // Outside Taiwan the range label is "start~end" dates of the multi-day summary. For
            // Taiwan it is "total amount~total volume".
            if (Trade_distribute.showHistory && !listMode) {
                if (!Quadetec.isTaiwanMarket()) {
                    dateRangeView.setText(PriceFormatter.formatDate(dataProvider.getSummary(accumulateRange).getStartDate()) + "~" + PriceFormatter.formatDate(dataProvider.getSummary(accumulateRange).getEndDate()));
                } else {
                	dateRangeView.setText(PriceFormatter.formatAmount(dataProvider.getSummary(accumulateRange).getTotalAmount()) + "~" + PriceFormatter.formatValue(dataProvider.getSummary(accumulateRange).getTotalVolume(),true));
                }
			}
        }
        // Reached on every path except the early list-mode return, including when stockData is
        // null.
        distributeView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        activity = getActivity();
        // A null container means the fragment has no place in a layout, so no view is built.
        if (container == null) {
            return null;
        }
        return inflateAndWrap(inflater, container,
                R.layout.layout_realtimecount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Clears the chart's price-tag flag and registers the broker listener before any view
        // lookup, so trade updates can reach this fragment as soon as it is created.
        super.onActivityCreated(savedInstanceState);
        ChartView.hidePriceTag = false;
        FinancialStatements.setBrokerListener(brokerListener);
        activity = getActivity();
        infoPager = (ViewPager) getView().findViewById(R.id.info_pager_count);
        headerView1 = (TextView) getView().findViewById(
                R.id.realtimecount_HearderView01);
        headerView2 = (TextView) getView().findViewById(
                R.id.realtimecount_HearderView02);
        headerView3 = (TextView) getView().findViewById(
                R.id.realtimecount_HearderView03);
        headerView4 = (TextView) getView().findViewById(
                R.id.realtimecount_HearderView04);
        headerView5 = (TextView) getView().findViewById(
                R.id.realtimecount_HearderView05);
        // Columns 4 and 5 stay visible only for Taiwan without the LPCB source; every other
        // combination hides them.
        if ((Quadetec.isLpcbSource() && Quadetec.isTaiwanMarket())
				|| !(Quadetec.isTaiwanMarket())) {
			headerView4.setVisibility(View.GONE);
			headerView5.setVisibility(View.GONE);
		}
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoPager.getLayoutParams();
		String code = PortfolioManager.getDefaultItem();
		CommodityRepository data = CommodityRepository.cache.getCommodity(code);
		// An index or market index sets isIndex; other items leave it unchanged here, and
		// initViews recomputes it from the current entry.
		if(data != null && ((data.getMarket() == SystemUtils.SecurityType.Index
		 || data.getMarket() == SystemUtils.SecurityType.MarketIndex))){
			isIndex = true;
		}
        listMode = TabFragment.isFirstLoad;
        // Without an activity the remaining lookups and listener wiring cannot run.
        if (activity == null) {
            return;
        }
        historyAdapter = ArrayAdapter
                .createFromResource(activity, R.array.count_history,
                        R.layout.layout_spinner);
        historyAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dayAdapter = ArrayAdapter.createFromResource(activity, R.array.count_day,
                R.layout.layout_spinner);
        dayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listView = (ListView) activity.findViewById(R.id.realtimecount_ListView01);

        accumulateToggle = (Button) activity.findViewById(R.id.count_ToggleButton01);
        accumulateToggle.setOnClickListener(accumulateToggleListener);

        historySpinner = (Button) activity.findViewById(R.id.Spinner01);
        dailyToggle = (Button) activity.findViewById(R.id.count_ToggleButton02);
        dailyToggle.setOnClickListener(dailyToggleListener);
        dateRangeView = (FontFitTextView) activity.findViewById(R.id.count_date_1);
        dateView = (TextView) activity.findViewById(R.id.count_date_2);

        headerRow1 = (TableRow) activity.findViewById(R.id.count_table1);

        tableRow2 = (TableRow) activity.findViewById(R.id.count_table2);
        tableRow3 = (TableRow) activity.findViewById(R.id.count_table3);

        countLayout = (LinearLayout) activity.findViewById(R.id.count_layout);
        pageLayout = (LinearLayout) activity
                .findViewById(R.id.stock_linear_page);
        distributeView = (Trade_distribute) activity
                .findViewById(R.id.realtimecount_distribute);
        touchView = (TD_touchView) activity.findViewById(R.id.realtimecount_touchView);

        // Restores the toggles' selected look from the static flags so they match the last choice,
        // including one made in an earlier instance.
        dailyToggle.setSelected(showDaily);
        accumulateToggle.setSelected(showAccumulated);

        // Trend-product theme: black backgrounds, a gradient header row of list-item height, and
        // white transparent-background text for headers and date labels.
        if (Quadetec.isTrendProduct()) {
            LinearLayout realTimeLayout = (LinearLayout) activity
                    .findViewById(R.id.linearLayout_realtimeCount);
            realTimeLayout.setBackgroundColor(Color.BLACK);
            TableRow.LayoutParams matchParent = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(
                            R.dimen.q98_listview_item_height));
            matchParent.setMargins(0, 0, 0, 0);

            headerRow1.setLayoutParams(matchParent);
            headerRow1.setGravity(Gravity.CENTER);
            Drawable gradientDrawable = getResources().getDrawable(R.drawable.earlylearner_gradientbackground_blacktowhite);
            ViewUtils.setBackground(headerRow1, gradientDrawable);
            setTextStyle(headerView1, true, true);
            setTextStyle(headerView2, true, true);
            setTextStyle(headerView3, true, true);
            setTextStyle(headerView4, true, true);
            setTextStyle(headerView5, true, true);
            setTextStyle(dateRangeView, true, true);
            setTextStyle(dateView, true, true);
            pageLayout.setBackgroundColor(getResources().getColor(
                    R.color.earlylearner_gray));
            listView.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Every resume goes through refreshContent, which decides whether to rebuild the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    /**
     * Active only when TabFragment.isAutoScrollReverse is set. In that case it takes listener slot
     * 0 of RealtimeQuoteCache, re-registers the broker listener and rebuilds the views. Otherwise
     * it clears slot 0 so quote updates stop reaching this fragment.
     */
    @Override
    public void refreshContent() {
        if (TabFragment.isAutoScrollReverse) {
        	RealtimeQuoteCache.setUpdateListenerAt(itemUpdateListener, 0);
        	FinancialStatements.setBrokerListener(brokerListener);
            initViews();
        } else {
        	RealtimeQuoteCache.setUpdateListenerAt(null, 0);
        }
    }

    /**
     * Rebinds every view from the activity and restores saved selections. It then shows list or
     * chart, binds the current entry's data, loads it and sets up the info pager. It returns early
     * when the layout's views are absent from the activity: headerView4 outside Taiwan, or
     * dateRangeView.
     */
    private void initViews() {
        ChartView.hidePriceTag = false;
        currentCode = PortfolioManager.getDefaultItem();
        currentQuote = PortfolioManager.cacheBySymbol.get(currentCode).realtime;

        // Old rows are dropped before new data arrives so a different item's prices never appear
        // under the new header.
        dealItems.clear();
        Activity currentAct = getActivity();
        if (currentAct != null) {
            activity = currentAct;
        }

        if (activity != null) {
            headerView4 = (TextView) activity
                    .findViewById(R.id.realtimecount_HearderView04);
            headerView5 = (TextView) activity
                    .findViewById(R.id.realtimecount_HearderView05);
            if (!Quadetec.isTaiwanMarket()) {
                if (headerView4 == null) {
                    return;
                }
                headerView4.setVisibility(View.GONE);
                headerView5.setVisibility(View.GONE);
            }

            dateRangeView = (FontFitTextView) activity.findViewById(R.id.count_date_1);
            if (dateRangeView == null) {
				return;
			}
            dateView = (TextView) activity.findViewById(R.id.count_date_2);
            headerRow1 = (TableRow) activity.findViewById(R.id.count_table1);
            tableRow2 = (TableRow) activity.findViewById(R.id.count_table2);
            tableRow3 = (TableRow) activity.findViewById(R.id.count_table3);
            countLayout = (LinearLayout) activity.findViewById(R.id.count_layout);
            pageLayout = (LinearLayout) activity
                    .findViewById(R.id.stock_linear_page);
            distributeView = (Trade_distribute) activity
                    .findViewById(R.id.realtimecount_distribute);
            touchView = (TD_touchView) activity.findViewById(R.id.realtimecount_touchView);
            listMode = TabFragment.isFirstLoad;
            // Locks the screen orientation through OrientationHelper while the view is rebuilt.
            showLoading();

            historyAdapter = ArrayAdapter.createFromResource(activity,
                    R.array.count_history, R.layout.layout_spinner);
            historyAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            dayAdapter = ArrayAdapter.createFromResource(activity,
                    R.array.count_day, R.layout.layout_spinner);
            dayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            listView = (ListView) activity
                    .findViewById(R.id.realtimecount_ListView01);

            accumulateToggle = (Button) activity
                    .findViewById(R.id.count_ToggleButton01);
            accumulateToggle.setOnClickListener(accumulateToggleListener);

            historySpinner = (Button) activity.findViewById(R.id.Spinner01);

            SharedPreferences settings = activity.getSharedPreferences(
                    "spinner1_item", Context.MODE_PRIVATE);
            // The saved index is used directly into count_history, so it has to stay within that
            // array; 0 is the default when nothing is saved.
            int selection = settings.getInt("selection_spinner1", 0);

            historySpinner.setText(activity.getResources().getStringArray(
                    R.array.count_history)[selection]);
            // Opens a single-choice dialog with the saved index checked; historyDialogListener
            // applies and stores the answer.
            historySpinner.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    SharedPreferences settings = activity
                            .getSharedPreferences("spinner1_item", Context.MODE_PRIVATE);
                    int selection = settings.getInt("selection_spinner1", 0);
                    AlertDialogHelper helper = new AlertDialogHelper(activity);
                    helper.showSingleChoiceDialog(
                            activity.getResources().getStringArray(
                                    R.array.count_history),
                            selection,
                            RealtimeCountFragment.this.getResources().getString(
                                    R.string.Chart_realtimeCount_Chart_accumulate),
                            historyDialogListener);
                }
            });

            dailyToggle = (Button) activity.findViewById(R.id.count_ToggleButton02);
            dailyToggle.setOnClickListener(dailyToggleListener);
            daySpinner = (Button) activity.findViewById(R.id.Spinner02);

            SharedPreferences settings2 = activity.getSharedPreferences(
                    "spinner2_item", Context.MODE_PRIVATE);
            int selection2 = settings2.getInt("selection_spinner2", 0);

            daySpinner.setText(activity.getResources().getStringArray(
                    R.array.count_day)[selection2]);
            daySpinner.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    SharedPreferences settings = activity
                            .getSharedPreferences("spinner2_item", Context.MODE_PRIVATE);
                    int selection = settings.getInt("selection_spinner2", 0);
                    AlertDialogHelper helper = new AlertDialogHelper(activity);
                    helper.showSingleChoiceDialog(
                            activity.getResources().getStringArray(
                                    R.array.count_day),
                            selection,
                            RealtimeCountFragment.this.getResources().getString(
                                    R.string.Chart_realtimeCount_Chart_SingleDay),
                            daySelectionDialogListener);
                }
            });

            // Only the history flag is set from its toggle here. The daily flags are cleared when
            // daily is off but not set when it is on; loadDaily then works from their current
            // values.
            dailyToggle.setSelected(showDaily);
            accumulateToggle.setSelected(showAccumulated);
            if (showAccumulated){
            	Trade_distribute.showHistory = true;
                historySpinner.setEnabled(true);
            }else{
            	Trade_distribute.showHistory = false;
                dateRangeView.setVisibility(View.INVISIBLE);
                historySpinner.setEnabled(false);
            	}

            if (showDaily){
                daySpinner.setEnabled(true);
            }else{
            	Trade_distribute.showIntraday = false;
            	Trade_distribute.showToday = false;
                dateView.setVisibility(View.INVISIBLE);
                daySpinner.setEnabled(false);
            }

            // With pageMode 0 the info view is always set up, but the info pager is visible only
            // in list mode.
            if (pageMode == 0) {
            	if (listMode) {
            	infoMsg = (InfoMsg) activity
            	                .findViewById(R.id.realtimecount_Liner01);
            	infoMsg.setupInfo(activity);
            	infoPager.setVisibility(View.VISIBLE);
            	}else{
                	infoMsg = (InfoMsg) activity
                	                .findViewById(R.id.realtimecount_Liner01);
                	infoMsg.setupInfo(activity);
                	infoPager.setVisibility(View.GONE);
                }
			}

            // List mode shows the list, header and page dots and hides the chart, its touch
            // overlay and the count layout; chart mode does the reverse.
            if (listMode) {
                listView.setVisibility(View.VISIBLE);
                headerRow1.setVisibility(View.VISIBLE);
                pageLayout.setVisibility(View.VISIBLE);
            	if (pageMode == 0) {
                tableRow2.setVisibility(View.GONE);
                tableRow3.setVisibility(View.GONE);
            	}else{
                    dateRangeView.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                    dateLabel.setVisibility(View.GONE);
                }
                countLayout.setVisibility(View.GONE);
                distributeView.setVisibility(View.GONE);
                touchView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                headerRow1.setVisibility(View.GONE);
                pageLayout.setVisibility(View.GONE);
                if (pageMode == 0) {
                    tableRow2.setVisibility(View.VISIBLE);
                    tableRow3.setVisibility(View.VISIBLE);
                	}else{
                		dateRangeView.setVisibility(View.VISIBLE);
                        dateView.setVisibility(View.VISIBLE);
                        dateLabel.setVisibility(View.VISIBLE);
                	}
                countLayout.setVisibility(View.VISIBLE);
                distributeView.setVisibility(View.VISIBLE);
                touchView.setVisibility(View.VISIBLE);
            }

            // If the entry is missing, no data is bound, but the page dots and info pager are
            // still set up below.
            currentStock = PortfolioManager.cacheBySymbol.get(currentCode);
            if (currentStock != null) {
                stockData = currentStock.realtime;
                dataProvider = currentStock.detail;

                // The touch view reads values from the distribution view, so they are linked only
                // when the chart is shown.
                if (!listMode) {
                	touchView.setTradeDistribute(distributeView);
                }
                if (listMode) {
                    listAdapter = new TradeListAdapter(activity);
                    listView.setAdapter(listAdapter);
                }
                CommodityRepository data = CommodityRepository.cache
                        .getCommodity(currentStock.getKey());
                isIndex = data != null && ((data.getMarket() == SystemUtils.SecurityType.Index
                 || data.getMarket() == SystemUtils.SecurityType.MarketIndex));
                // isHongKong is only ever set to true here, never back to false.
                if (currentStock.getSymbol().compareTo("HK") == 0) {
    				isHongKong = true;
    			}
                // List mode rebuilds rows at once. loadDaily then forces today mode, refreshes
                // again and requests trades.
                if ((listMode)) {
                	refreshData();
                }

                loadDaily();
                
                // In chart mode the multi-day request is posted one second later through a Handler
                // on the calling thread's looper. It still runs only if history is on at that
                // time.
                if (!listMode) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
						public void run() {
                            loadAccumulated();
                        }
                    }, 1000);
                }
            }
            // Must come before setupInfoPager, which sets images on pageDots entries that this
            // call looks up.
            updatePageDots();
            setupInfoPager();
        }
    }

    /**
     * Detaches both listeners first so no callback touches views that are being paused. It then
     * stops broker requests, stores the info panel choice and stops bid/ask queries.
     */
    @Override
    public void onPause() {
        super.onPause();

        FinancialStatements.setBrokerListener(null);
        RealtimeQuoteCache.setUpdateListenerAt(null, 0);
        FinancialStatements.stopRequests();
        saveInfoState();
        unsubscribe();
    }

    private void saveInfoState() {
        // Stores the info panel's type, channel and display choice for the current code through
        // InfoPreferences; nothing is saved before infoMsg exists.
        if (infoMsg != null) {
            chartSettings.setAll(infoMsg.getTypeNumber(),
                    infoMsg.getChannelNumber(), infoMsg.getShowTypeID(),
                    currentCode);
            InfoPreferences.save(chartSettings);
        }
    }

    /**
     * Despite the name, this only applies OrientationHelper's orientation lock to the activity.
     */
    public void showLoading() {
        new OrientationHelper.OrientationLocker(activity).applyOrientation();
    }

    /**
     * Menu item 0 switches to list mode and rebuilds its rows; item 1 switches to the chart
     * without reloading. Both are ignored while Quadetec.dialogShown is set, and the method
     * reports every item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (Quadetec.dialogShown == false) {
            switch (item.getItemId()) {
                case 0:
                    listMode = true;
                    listView.setVisibility(View.VISIBLE);
                    headerRow1.setVisibility(View.VISIBLE);
					if (pageMode == 0) {
                    tableRow2.setVisibility(View.GONE);
                    tableRow3.setVisibility(View.GONE);
					} else {
                    dateRangeView.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);
                    dateLabel.setVisibility(View.GONE);
					}
                    countLayout.setVisibility(View.GONE);
                    distributeView.setVisibility(View.GONE);
                    touchView.setVisibility(View.GONE);
                    refreshData();
                    listAdapter.notifyDataSetChanged();
                    listView.invalidate();
                    break;
                case 1:
                    listMode = false;
                    listView.setVisibility(View.GONE);
                    headerRow1.setVisibility(View.GONE);
					if (pageMode == 0) {
                    tableRow2.setVisibility(View.VISIBLE);
                    tableRow3.setVisibility(View.VISIBLE);
					} else {
                    dateRangeView.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.VISIBLE);
                    dateLabel.setVisibility(View.VISIBLE);
					}
                    countLayout.setVisibility(View.VISIBLE);
                    distributeView.setVisibility(View.VISIBLE);
                    touchView.setVisibility(View.VISIBLE);
                    break;
            }
        }
        return true;
    }

    /**
     * Saves each selected page under "info_item" so setupInfoPager can reopen it. For stocks and
     * futures other than "US" it also starts bid/ask queries on the trade page and stops them when
     * another page is chosen.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int selection) {
            activity.getSharedPreferences("info_item", Context.MODE_PRIVATE).edit()
                    .putInt("item", selection).commit();
            String code = PortfolioManager.getDefaultItem();
            CommodityRepository data = CommodityRepository.cache.getCommodity(code);
            
            // The trade page is index 1 for the LPCB source unless the item is a future, and index
            // 3 otherwise.
            int pageNumber = (Quadetec.isLpcbSource() && !(data.getMarket() == SystemUtils.SecurityType.Future)) ? 1 :3;
            if (supportsTrades()) {
                if (selection == pageNumber) {
                        // The two flags alternate so each entry and exit acts once. Landing on
                        // page 3 subscribes and sets showTrendLines false and pendingReload true.
                        // Moving to page 2 unsubscribes, which clears pendingReload, and sets
                        // showTrendLines true. Moving on to page 1 then does nothing.
                        if (FragmentTabActivity.pendingReload == false) {
                        subscribeStock(PortfolioManager.getDefaultItem());
                        FragmentTabActivity.pendingReload = true;
                    }
                } else {
                    if (FragmentTabActivity.showTrendLines == false) {
                        unsubscribe();
                        FragmentTabActivity.showTrendLines = true;
                    }
                }
            }
            // The last of the five pages re-reads the info panel, but only for stocks.
            if (isStock() && selection == (pageDots.length - 1)) {
                showInfo();
            }

            // Marks the chosen page's dot as pressed and resets all other dots.
            for (int idx = 0; idx < pageDots.length; idx++) {
                if (idx == selection) {
                    pageDots[idx].setImageDrawable(getResources().getDrawable(
                            R.drawable.menupagebt_down));
                } else {
                    pageDots[idx].setImageDrawable(getResources().getDrawable(
                            R.drawable.menupagebt_up));
                }
            }
        }

        @Override
        public void onPageScrolled(int selection, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Looks up the five dots and shows as many as the info pager has pages. Outside Taiwan that is
     * one dot per info view. In Taiwan the count depends on the market type and the source.
     */
    public void updatePageDots() {
        Activity currentAct = getActivity();
        if (currentAct != null) {
            activity = currentAct;
        }
        pageDots[0] = (ImageView) activity
                .findViewById(R.id.realtimecount_page_dot1);
        pageDots[1] = (ImageView) activity
                .findViewById(R.id.realtimecount_page_dot2);
        pageDots[2] = (ImageView) activity
                .findViewById(R.id.realtimecount_page_dot3);
        pageDots[3] = (ImageView) activity
                .findViewById(R.id.realtimecount_page_dot4);
		pageDots[4] = (ImageView) activity
                .findViewById(R.id.realtimecount_page_dot5);
        if (!Quadetec.isTaiwanMarket()) {
            // The second loop indexes pageDots by view count, so this relies on infoMsg holding at
            // most five views.
            int size = infoMsg.getViews().size();
            for (int idx = 0; idx < pageDots.length; idx++) {
                pageDots[idx].setVisibility(View.GONE);
            }
            for (int idx = 0; idx < size; idx++) {
                pageDots[idx].setVisibility(View.VISIBLE);
            }
        } else {
            String code = PortfolioManager.getDefaultItem();
            CommodityRepository data = CommodityRepository.cache.getCommodity(code);
			// With length 5, LPCB gives index-panel 2, futures 4, index futures 5, stocks 4,
			// overseas 3 and index 1. Other sources give 3, 4, 5, 5, 4 and 2.
			int indexPanner = (Quadetec.isLpcbSource() ?
                                pageDots.length - 3 : pageDots.length - 2);
            int pageFutures = (Quadetec.isLpcbSource() ?
                                pageDots.length - 1 : pageDots.length - 1);
            int pageStickFutures = (Quadetec.isLpcbSource() ?
                                pageDots.length : pageDots.length);
            int pageStocks = (Quadetec.isLpcbSource() ?
                                pageDots.length - 1 :  pageDots.length);
            int pageOverseaStock = (Quadetec.isLpcbSource() ?
                                pageDots.length - 2 :  pageDots.length - 1);
			int pageIndex = (Quadetec.isLpcbSource() ?
                                pageDots.length - 4 : pageDots.length - 3);
			for (int idx = 0; idx < pageDots.length; idx++) {
                pageDots[idx].setVisibility(View.GONE);
            }
			if (data.getMarket() == SystemUtils.SecurityType.MarketIndex || data.getMarket() == SystemUtils.SecurityType.Forex) {
                for (int idx = 0; idx < indexPanner; idx++) {
                    pageDots[idx].setVisibility(View.VISIBLE);
                }
            }else if (data.getMarket() == SystemUtils.SecurityType.Stock && (data.getCode().equals("US")
                    || data.getCode().equals("GX"))){
            	for (int idx = 0; idx < pageOverseaStock; idx++) {
                	pageDots[idx].setVisibility(View.VISIBLE);
            }
			}
			else if (data.getMarket() == SystemUtils.SecurityType.Future
            && !SystemUtils.getIndexSymbol().equals("")) {
                for (int idx = 0; idx < pageStickFutures; idx++) {
                 pageDots[idx].setVisibility(View.VISIBLE);
                }
            }else if (data.getMarket() == SystemUtils.SecurityType.Future) {
                for (int idx = 0; idx < pageFutures; idx++) {
                    pageDots[idx].setVisibility(View.VISIBLE);
                }
            } else if (data.getMarket() == SystemUtils.SecurityType.Index) {
                for (int idx = 0; idx < pageIndex; idx++) {
                    pageDots[idx].setVisibility(View.VISIBLE);
                }
            } else {
                for (int idx = 0; idx < pageStocks; idx++) {
                    pageDots[idx].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Looks up realtime_info only when infoMsg is still null; otherwise it reuses whatever view
     * infoMsg already holds. It stops if the fragment is detached.
     */
    public void showInfo() {
        if (infoMsg == null) {
            infoMsg = (InfoMsg) getView().findViewById(R.id.realtime_info);
        }
        if (getActivity() == null) {
            return;
        }
        infoMsg.setupInfo(getActivity());
    }

    /**
     * Builds the pager from infoMsg's views and restores the saved page. The page is reset to 0
     * when the saved index is past the end, for example a saved page 4 with three views. It then
     * highlights that page's dot.
     */
    public void setupInfoPager() {
        if (infoMsg == null) {
            infoMsg = (InfoMsg) getView().findViewById(R.id.realtimecount_Liner01);
        }
        if (getActivity() == null) {
            return;
        }
        infoMsg.setupInfo(getActivity());

        SharedPreferences settings = activity.getSharedPreferences("info_item",
                Context.MODE_PRIVATE);
        infoPager.setAdapter(new InfoPagerAdapter(infoMsg.getViews()));
        infoPager.setOnPageChangeListener(new PageChangeListener());
        int selection = settings.getInt("item", 0);

        // A saved index can outlive a change in the number of views, since different items produce
        // different page counts.
        if (selection >= infoMsg.getViews().size()) {
            selection = 0;
        }
        infoPager.setCurrentItem(selection);

        for (int idx = 0; idx < pageDots.length; idx++) {
            if (idx == selection) {
                pageDots[idx].setImageDrawable(getResources().getDrawable(
                        R.drawable.menupagebt_down));
            } else {
                pageDots[idx].setImageDrawable(getResources().getDrawable(
                        R.drawable.menupagebt_up));
            }
        }
        pageDots[selection].setImageDrawable(getResources().getDrawable(
                R.drawable.menupagebt_down));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * True only for items whose market type is Stock; every other type, including futures, returns
     * false.
     */
    public boolean isStock() {
    	CommodityRepository cached = CommodityRepository.cache
                .getCommodity(PortfolioManager.getDefaultItem());
        if (cached.getMarket() == SystemUtils.SecurityType.Stock) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Items coded "US" never use the bid/ask trade page. Otherwise only stocks and futures do.
     */
    private boolean supportsTrades() {
		CommodityRepository cached = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
		String code = cached.getCode();
		SystemUtils.SecurityType market = cached.getMarket();
		if (code.equals("US")) {
			return false;
		}
		return market == SystemUtils.SecurityType.Stock ||
			market == SystemUtils.SecurityType.Future;
    }

    /**
     * Clears showTrendLines so the next change to another page unsubscribes. It starts bid/ask
     * queries and asks the info panel's data source for the default item, skipping both when the
     * symbol has no entry.
     */
    private void subscribeStock(String symbol) {
        FragmentTabActivity.showTrendLines = false;
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
        if (entry != null) {
            RealtimeQuoteCache.startBidAskQuery(entry);
            infoMsg.dataSource.requestData(PortfolioManager
                .getDefaultItem());
        }
    }

    /**
     * The LPCB source stops the query of the current entry only; other sources stop all bid/ask
     * queries. Clearing pendingReload lets the next visit to the trade page subscribe again.
     */
    private void unsubscribe() {
        if (Quadetec.isLpcbSource()) {
            RealtimeQuoteCache.stopBidAskQuery(currentStock);
        } else {
            RealtimeQuoteCache.stopAllBidAskQuery();
        }
        FragmentTabActivity.pendingReload = false;
    }

    /**
     * Looks up the entry fresh into a local that hides the field, so a changed default item is
     * used. It acts only while history is shown and sends the request before refreshing, the
     * reverse of the dialog listeners.
     */
    private void loadAccumulated() {
        PortfolioEntry currentStock = PortfolioManager.cacheBySymbol
                .get(PortfolioManager.getDefaultItem());
        SharedPreferences settings = activity.getSharedPreferences("spinner1_item", Context.MODE_PRIVATE);
        int selection = settings.getInt("selection_spinner1", 0);
        if (Trade_distribute.showHistory) {
            accumulateSelection = selection;
            // The same index-to-span mapping as the dialog; a saved index above 2 keeps the
            // previous span.
            switch (selection) {
                case 0:
                    accumulateRange = FinancialStatements.AccumulateRange.DAY_5;
                    break;
                case 1:
                    accumulateRange = FinancialStatements.AccumulateRange.DAY_10;
                    break;
                case 2:
                    accumulateRange = FinancialStatements.AccumulateRange.DAY_15;
                    break;
            }

            FinancialStatements.requestTrades(currentStock, null,
                    accumulateRange, FinancialStatements.BrokerUpdateType.ACCUMULATED_TRADES);
            refreshData();
            touchView.hideOverlay();
        }
    }

    /**
     * Loads single-day trades for the current item. In chart mode with a daily flag on, the saved
     * index picks the range; for example, 3 sets intraday with DAY_3. Here index 0 always sets
     * TODAY, unlike the dialogs. List mode forces today. Chart mode with both daily flags off does
     * nothing.
     */
    private void loadDaily() {
        SharedPreferences settings = activity.getSharedPreferences("spinner2_item", Context.MODE_PRIVATE);
        int selection = settings.getInt("selection_spinner2", 0);

        currentCode = PortfolioManager.getDefaultItem();
        currentStock = PortfolioManager.cacheBySymbol.get(currentCode);
        if ((Trade_distribute.showIntraday || Trade_distribute.showToday) && !listMode) {
                dailySelection = selection;
                switch (selection) {
                    case 0:
                        Trade_distribute.showToday = true;
                        Trade_distribute.showIntraday = false;
                        dayRange = FinancialStatements.DayRange.TODAY;
                        break;
                    case 1:
                        Trade_distribute.showToday = false;
                        Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_1;
                        break;
                    case 2:
                        Trade_distribute.showToday = false;
                        Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_2;
                        break;
                    case 3:
                        Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_3;
                        break;
                    case 4:
                        Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_4;
                        break;
                    case 5:
                        Trade_distribute.showToday = false;
                    	Trade_distribute.showIntraday = true;
                        dayRange = FinancialStatements.DayRange.DAY_5;
                        break;
                }
                refreshData();
                touchView.hideOverlay();
                FinancialStatements.requestTrades(currentStock, dayRange, null,
                        FinancialStatements.BrokerUpdateType.ONE_DAY_TRADES);
        } else if (listMode) {
        	Trade_distribute.showToday = true;
        	Trade_distribute.showIntraday = false;
            dayRange = FinancialStatements.DayRange.TODAY;
            refreshData();
            FinancialStatements.requestTrades(currentStock, dayRange, null,
                    FinancialStatements.BrokerUpdateType.ONE_DAY_TRADES);
        }
    }

    /**
     * Shows the text as a toast on the fragment's activity.
     */
    public void showMessage(String message) {
        ToastHelper.showToast(activity, message);
    }

    /**
     * Compares the quote's deal count with a session boundary of the item's market. When the
     * symbol-exchange pair is found in SymbolLookup, it uses the close minute, or the open minute
     * when the close minute is 0. Otherwise it uses the end of the only session, or of the second
     * session when there are more.
     */
    private boolean isAboveThreshold() {

        String code = PortfolioManager.getDefaultItem();
        PortfolioEntry cache = PortfolioManager.cacheBySymbol.get(code);
        RealtimeQuoteCache real = cache.realtime;
        List sessions = MarketInfo.markets.get(cache.getItemOrder()).getTradingSessions();
        if (MarketInfo.SymbolLookup.findSymbol(
                cache.getSymbol() + ":" + cache.getExchange(),
                cache.getItemOrder())) {
            if (MarketInfo.SymbolLookup.getCloseMinute() == 0) {
                return real.getDealCount() >= MarketInfo.SymbolLookup.getOpenMinute();
            }
            return real.getDealCount() >= MarketInfo.SymbolLookup.getCloseMinute();
        }
        if (sessions.size() == 1) {
            return real.getDealCount() >= ((MarketInfo.TradingSession) sessions.get(0)).getEnd();
        }
        return real.getDealCount() >= ((MarketInfo.TradingSession) sessions.get(1)).getEnd();
    }

    /**
     * A transparent background or a black one, with text forced to white only when asked; the same
     * view is returned.
     */
    private TextView setTextStyle(TextView textView, boolean isTransparent,
                                  boolean isWhite) {
        if (isTransparent) {
            textView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textView.setBackgroundColor(Color.BLACK);
        }
        if (isWhite) {
            textView.setTextColor(Color.WHITE);
        }
        return textView;
    }

    /**
     * Pages over the views owned by infoMsg. destroyItem is empty, so pages stay attached once
     * added. instantiateItem moves a view that sits in another parent into this pager and returns
     * it unchanged when it is already here. Pages are matched by identity, and no state is saved
     * or restored.
     */
    public class InfoPagerAdapter extends PagerAdapter {
        List<View> views;

        public InfoPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // A view can belong to only one parent at a time, so it is detached from another
            // parent before being added to the pager.
            ViewGroup parent = (ViewGroup) views.get(position).getParent();
            if (parent == null) {
                ((ViewPager) collection).addView(views.get(position));
            } else if (parent != collection) {
                parent.removeView(views.get(position));
                ((ViewPager) collection).addView(views.get(position));
            }
            return views.get(position);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
