/*
 * Feeds a ListView of realized-performance rows, one HashMap per symbol, and turns each into a
 * horizontally scrollable row of figures, three action buttons and a remove button. getView builds
 * a ViewHolder once per inflated row, sizes its columns from one text-size dimension, reformats
 * the numbers by market and colors the gain by its sign. The buttons open a detail screen or the
 * chart tab, after loading the symbol's trades into TradeMarks. Removing a row runs applyTrades,
 * which settles closing trades against open lots in the "stockmanage_details" table, then asks
 * that table to remove the symbol's closing trades, then runs loadSummary, which replays what
 * remains and updates or deletes the "stockmanage_sum" entry before items is reloaded from the
 * activity's panel. The static mode of StockManage_performance_managementV2 selects the long (0)
 * or short (1) handling throughout, and the Context is cast to that activity both when a row is
 * inflated and when a row is removed.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TradeMarks;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.AppResources;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Row data lives in items rather than in getItem, so every row lookup goes through
 * items.get(position) with string keys.
 */
public class PerformanceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Context context;
	/**
	 * Each row map must hold symbol, realizedVolume, realizedSellPrice, proceeds, gain_cash,
	 * gain_percent, realizedCost and total; getView calls toString on each value, so a missing key
	 * throws NullPointerException while the row is bound.
	 */
	List<HashMap<String, Object>> items;
	ListViewHeadScroll headScroll;

	/**
	 * Working state for loadSummary: currentLot and currentRow hold the trade and row being
	 * converted, and tradeList and summaryList keep the results of its last queries between calls.
	 */
	private TransactionData currentLot;
	int maxColumns = 4;
	private static int lastPosition = -1;
	List<Transaction> tradeList;
	List<Position> summaryList;
	HashMap<String, Object> currentRow;
	/**
	 * Created on the first loadSummary call and cleared on later calls, so it holds only the trade
	 * rows of the most recently summarised symbol, newest first.
	 */
	List<HashMap<String, Object>> rowList;
	private static int sortMode = 0;
	/**
	 * Cleared while any row's item scroll is flinging and set again when it goes idle;
	 * notifyDataSetChanged checks this flag before refreshing.
	 */
	private boolean scrollSyncEnabled = true;
	/**
	 * A system list selector drawable, forced into the pressed state at construction.
	 */
	Drawable selector;
	private CommodityRepository stockInfo;
	private ListView listView;
	/**
	 * Overwritten with the display width each time a new row view is inflated.
	 */
	private int screenWidth;
	/**
	 * Copied once from PortfolioPerformanceView at construction; later changes there are not
	 * picked up.
	 */
	int listColumnHeight;

	/**
	 * The items list is held by reference, so changes the caller makes to it show up on the next
	 * getCount or getView, and the header scroll is shared by all rows for horizontal alignment.
	 */
	PerformanceAdapter(Context context,
			List<HashMap<String, Object>> items,
			ListView listView, ListViewHeadScroll headScroll) {

		this.context = context;
		inflater = LayoutInflater.from(this.context);

		listColumnHeight = PortfolioPerformanceView.getList_column_hight();
		this.headScroll = headScroll;
		this.items = items;
		selector = context.getResources().getDrawable(
				android.R.drawable.list_selector_background);
		selector.setState(new int[] { android.R.attr.state_pressed });
		this.listView = listView;

	}

	/**
	 * The row count is the current size of items, which the remove handler first shrinks and then
	 * replaces.
	 */
	public int getCount() {
		return items.size();
	}

	/**
	 * Always null; callers must read row data from items directly.
	 */
	public Object getItem(int position) {

		return null;
	}

	/**
	 * Every row reports id 0, so the list cannot tell rows apart by id.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A refresh requested during a fling is dropped rather than queued: going idle only sets the
	 * flag again and does not replay the refresh.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (scrollSyncEnabled)
			super.notifyDataSetChanged();
	}

	/**
	 * Caches the child views of one inflated row so that recycled rows skip findViewById; it is
	 * stored as the row view's tag.
	 */
	class ViewHolder {

		FontFitTextView symbolText, quantityText, priceAvgText, proceedsText,
				gainCashText, gainPercentText, buyPriceAvgText, buyProceedsText;

		MainButton buttonFirst, buttonSecond, buttonThird;
		ListViewItemScroll itemScroll;
		ImageButton removeButton;
		LinearLayout priceProceedsLayout, buyLayout, functionLayout,
				gainPercentLayout;
	}

	/**
	 * A null convertView gets the full one-time setup: lookups, sizing, orientation widths and the
	 * scroll listener. Every call, recycled or not, rebinds text, colors, click listeners,
	 * horizontal offset and button labels from items at this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String symbol;
		final Context mContext = context;
		final ViewHolder holder;
		// Everything in this branch, including remove-button visibility and orientation-based
		// widths, is fixed when the view is inflated and carried along when the view is recycled.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(
							AppResources.LayoutRes.stockmanage_performance_view_itemv2,
							null);
			holder.buttonFirst = (MainButton) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_i);
			holder.buttonFirst.setVisibility(View.VISIBLE);
			holder.buttonSecond = (MainButton) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_k);
			holder.buttonSecond.setVisibility(View.VISIBLE);
			holder.buttonThird = (MainButton) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_g);
			holder.buttonThird.setVisibility(View.VISIBLE);

			holder.symbolText = (FontFitTextView) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_symbol);
			holder.symbolText.setVisibility(View.VISIBLE);
			holder.quantityText = (FontFitTextView) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_qty);
			holder.quantityText.setVisibility(View.VISIBLE);
			holder.priceAvgText = (FontFitTextView) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price_avg);
			holder.priceAvgText.setVisibility(View.VISIBLE);
			holder.proceedsText = (FontFitTextView) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_proceeds);
			holder.proceedsText.setVisibility(View.VISIBLE);
			holder.gainCashText = (FontFitTextView) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_gain_cash);
			holder.gainCashText.setVisibility(View.VISIBLE);
			holder.gainPercentLayout = (LinearLayout) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_gain_cash_percent);
			holder.gainPercentLayout.setVisibility(View.VISIBLE);
			holder.gainPercentText = (FontFitTextView) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_gain_percent);
			holder.gainPercentText.setVisibility(View.VISIBLE);
			holder.itemScroll = (ListViewItemScroll) convertView
					.findViewById(AppResources.IdRes.linear_item_scroll);
			// Each row's scroll view is given the list and the shared header scroll, so scrolling
			// one row can be kept in step with the header.
			holder.itemScroll.setListView(listView);
			holder.itemScroll.setListViewHeadScroll(headScroll);
			holder.itemScroll
					.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
						@Override
						public void onScrollStateChanged(
								ListViewItemScroll listViewItemScroll,
								int scrollState) {

							// SCROLL_STATE_TOUCH_SCROLL changes nothing, so the flag keeps
							// whatever value the last idle or fling state left.
							if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
								scrollSyncEnabled = true;
							} else if (scrollState == ListView.OnScrollListener.SCROLL_STATE_FLING) {
								scrollSyncEnabled = false;
							}
						}

						@Override
						public void onScrollEnd() {

						}

						@Override
						public void onScrolled(int left, int top, int oldLeft,
								int oldTop) {

						}
					});
			// PortfolioPerformanceView.removeEnabled is read only here, so a recycled row keeps
			// the remove-button visibility it had when it was first inflated.
			if (PortfolioPerformanceView.removeEnabled) {
				holder.removeButton = (ImageButton) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_Remove);
				holder.removeButton.setVisibility(View.VISIBLE);
			} else {
				holder.removeButton = (ImageButton) convertView
						.findViewById(AppResources.IdRes.stockmanage_details_Remove);
				holder.removeButton.setVisibility(View.GONE);
			}
			holder.priceProceedsLayout = (LinearLayout) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_price_proceeds);
			holder.priceProceedsLayout.setVisibility(View.VISIBLE);
			holder.buyLayout = (LinearLayout) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_buyprice_buyproceeds);
			holder.buyLayout.setVisibility(View.VISIBLE);
			holder.buyPriceAvgText = (FontFitTextView) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_buyprice_avg);
			holder.buyPriceAvgText.setVisibility(View.VISIBLE);
			holder.buyProceedsText = (FontFitTextView) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_buyproceeds);
			holder.buyProceedsText.setVisibility(View.VISIBLE);
			holder.functionLayout = (LinearLayout) convertView
					.findViewById(AppResources.IdRes.stockmanage_portfolio_management_function_button);
			holder.functionLayout.setVisibility(View.VISIBLE);

			// This cast throws ClassCastException if the adapter was built with any Context other
			// than StockManage_performance_managementV2.
			screenWidth = ((StockManage_performance_managementV2) mContext)
					.getWindowManager().getDefaultDisplay().getWidth();
			// All widths below are multiples of this dimension in pixels, so the columns scale
			// with the text size instead of the screen.
			final int size = (int) mContext.getResources().getDimension(
					AppResources.DimenRes.q98_text_size);

			// Outside the trend product the function area is 7 sizes wide in the US market and 6
			// elsewhere, split into three equal buttons; with size 20 in the US that gives 140
			// pixels and buttons of (int)(140 / 3) = 46 pixels.
			if (!Quadetec.isTrendProduct()) {
				holder.functionLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								Quadetec.isUsMarket() ? size * 7
										: size * 6,
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.buttonFirst
						.setLayoutParams(new RelativeLayout.LayoutParams(
								(int) ((Quadetec.isUsMarket() ? size * 7.0
										: size * 6.0) / 3.0),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.buttonSecond
						.setLayoutParams(new RelativeLayout.LayoutParams(
								(int) ((Quadetec.isUsMarket() ? size * 7.0
										: size * 6.0) / 3.0),
										LinearLayout.LayoutParams.FILL_PARENT));
				holder.buttonThird
						.setLayoutParams(new RelativeLayout.LayoutParams(
								(int) ((Quadetec.isUsMarket() ? size * 7.0
										: size * 6.0) / 3.0),
										LinearLayout.LayoutParams.FILL_PARENT));

				holder.buttonFirst.setTextColor(Color.WHITE);
				holder.buttonSecond.setTextColor(Color.WHITE);
				holder.buttonThird.setTextColor(Color.WHITE);
			} else {
				// In the trend product the area is 9 sizes wide, with three centred buttons of 3
				// sizes each; with size 20 the buttons are 60 wide and (int)(140 / 4) = 35 tall in
				// the US, or 30 elsewhere.
				holder.functionLayout
						.setLayoutParams(new LinearLayout.LayoutParams(size * 9,
								LinearLayout.LayoutParams.FILL_PARENT));
				final int buttonWidth = (int) ((size * 9.0) / 3.0);
				final int buttonHeight = Quadetec.isUsMarket() ? (int) ((size * 7.0) / 4.0)
						: (int) ((size * 6.0) / 4.0);
				// The three buttons share this one params object, so a later change to it would
				// affect all of them.
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						buttonWidth, buttonHeight);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.buttonFirst.setLayoutParams(params);
				holder.buttonSecond.setLayoutParams(params);
				holder.buttonThird.setLayoutParams(params);

				holder.buttonFirst
						.setPadding(
								0,
								(int) mContext
										.getResources()
										.getDimension(
												AppResources.DimenRes.trend_buttonTopMargin),
								0, 0);
				holder.buttonSecond
						.setPadding(
								0,
								(int) mContext
										.getResources()
										.getDimension(
												AppResources.DimenRes.trend_buttonTopMargin),
								0, 0);
				holder.buttonThird
						.setPadding(
								0,
								(int) mContext
										.getResources()
										.getDimension(
												AppResources.DimenRes.trend_buttonTopMargin),
								0, 0);

				holder.buttonFirst
						.setBackgroundResource(AppResources.DrawableRes.earlylearner_commodity_button_orange);
				holder.buttonSecond
						.setBackgroundResource(AppResources.DrawableRes.earlylearner_commodity_button_lightblue);
				holder.buttonThird
						.setBackgroundResource(AppResources.DrawableRes.earlylearner_commodity_button_lightyellow);
			}

			// The symbol and remove columns have the same width in either orientation: 4 and 3
			// sizes.
			holder.symbolText
					.setLayoutParams(new LinearLayout.LayoutParams(size * 4,
							LinearLayout.LayoutParams.FILL_PARENT));

			holder.removeButton
					.setLayoutParams(new LinearLayout.LayoutParams(size * 3,
							LinearLayout.LayoutParams.FILL_PARENT));

			// Landscape widens most columns to 5.5 sizes, while portrait keeps them at 4.5; the
			// gain cash and gain percent columns are 5.5 sizes in both, so only the others change.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				holder.priceProceedsLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.buyLayout.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (size * 5.5),
						LinearLayout.LayoutParams.FILL_PARENT));
				holder.quantityText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 4.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.priceAvgText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.proceedsText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.gainCashText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.gainPercentLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.gainPercentText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.buyPriceAvgText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.buyProceedsText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));

			} else {
				holder.priceProceedsLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 4.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.buyLayout.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (size * 4.5),
						LinearLayout.LayoutParams.FILL_PARENT));
				holder.quantityText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 4.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.priceAvgText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 4.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.proceedsText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 4.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.gainCashText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.gainPercentLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.gainPercentText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 5.5),
								LinearLayout.LayoutParams.FILL_PARENT));				
				holder.buyPriceAvgText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 4.5),
								LinearLayout.LayoutParams.FILL_PARENT));
				holder.buyProceedsText
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (size * 4.5),
								LinearLayout.LayoutParams.FILL_PARENT));
			}

			// Stored so that a recycled view hands back its holder below without any further
			// lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// The symbol is captured as final so that the button handlers bound to this row open this
		// symbol, even after items has changed.
		symbol = items.get(position).get("symbol").toString();

		/*
		 * The symbol column shows the commodity name for Taiwan and China
		 * markets and the shortened full code for the US market.
		 */
		CommodityRepository commodity = CommodityRepository.cache.getCommodity(symbol);

		String symText = "";
		// When the commodity is not in the cache, the symbol column stays empty.
		if (commodity != null) {
			if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
				symText = commodity.getName();
			}
			else if (Quadetec.isUsMarket()) {
				symText = SystemUtils.stripTrailingColonPart(commodity
						.getFullCode());
			}
			else {
				// Markets other than Taiwan, China and the US get null here, which is then passed
				// to setText.
				symText = null;
			}
		}

		// The quantity is used as raw text: it is either "----" or a number that the block below
		// reparses and formats.
		String quantity = items.get(position).get("realizedVolume")
				.toString();
		// The average sell price is formatted per symbol by PriceFormatter and is not reformatted
		// afterwards.
		String priceAvg = PriceFormatter.formatPrice(symbol, Double
				.valueOf(items.get(position).get("realizedSellPrice")
						.toString()).doubleValue());

		// proceeds, gain_cash and buyProceeds are formatted twice: NumberFormats.formatPrice
		// first, then a DecimalFormat picked by market and size, unless the first result is
		// "----".
		String proceeds = NumberFormats.formatPrice(Double
				.valueOf(items.get(position).get("proceeds")
						.toString()).doubleValue(), false);
		
        // "----" is passed through unformatted. Otherwise the decimal pattern here is picked from
        // the quantity itself. Outside Taiwan, a whole quantity such as 300 prints as "300".
        if(quantity.equals("----")){
        	
        }
        else{
        	// Double.valueOf throws NumberFormatException if realizedVolume holds anything other
        	// than "----" or a parseable number.
        	double formatQty = Double.valueOf(quantity);
        	    	
        	DecimalFormat formatter;
        	 
        	 if (Quadetec.isTaiwanMarket())
      		{
        		 // The explicit negative subpattern has no minus sign, so -1,234 prints as
        		 // "1,234"; every pattern in these formatting blocks works the same way, so
        		 // negative values lose their sign in these columns.
        		 formatter = new DecimalFormat("#,##0;#,##0");
      		}
        	 else
        	 {
        		
        		 // Outside Taiwan, fractional values whose absolute size is under 10,000 keep two
        		 // decimals; whole values and larger ones print as whole units. For example,
        		 // 9,999.5 prints "9,999.50" and 10,000.4 prints "10,000".
        		 if(Math.abs(formatQty) < 10000.0 && formatQty != Math.rint(formatQty))
         		{
         			formatter = new DecimalFormat("#,##0.00;#,##0.00");
         			
         		}
         		else
         		{
         			formatter = new DecimalFormat("#,##0;#,##0");
         			
         		}
        		 
        		 
        	 }    	        	       	
             // DecimalFormat rounds half-even by default, so in Taiwan 2.5 shares print "2" and
             // 3.5 print "4".
             quantity=String.valueOf(formatter.format(Double.valueOf(quantity)));			
		}
        
        if(proceeds.equals("----")){
        	
        }
        else{
        	// This reparses the text returned by NumberFormats.formatPrice, so that text must be a
        	// plain number; a grouped value such as "1,234" would throw NumberFormatException.
        	double formatFee = Double.valueOf(proceeds);
        	
        	DecimalFormat formatter;
       	 
       	 if (Quadetec.isTaiwanMarket())
     		{
       		 formatter = new DecimalFormat("#,##0;#,##0");
     		}
       	 else
       	 {
       		
       		 // Unlike quantity, money under 10,000 keeps two decimals even when whole: 500 prints
       		 // "500.00", and 12,345.67 prints "12,346".
       		 if(Math.abs(formatFee) < 10000.0)
        		{
        			formatter = new DecimalFormat("#,##0.00;#,##0.00");
        			
        		}
        		else
        		{
        			formatter = new DecimalFormat("#,##0;#,##0");
        			
        		}
       		 
       		 
       	 }    	        	       	
            proceeds=String.valueOf(formatter.format(Double.valueOf(proceeds)));
        }

		// The raw double is kept apart from the display text because the color choice below uses
		// its sign.
		double gain_cash1 = Double.valueOf(
				items.get(position).get("gain_cash").toString())
				.doubleValue();
		String gain_cash = NumberFormats.formatPrice(gain_cash1, false);
	     if(gain_cash.equals("----")){
	        	
	        }
	        else{
	        	// The same size rule as proceeds: gain_cash of -250 outside Taiwan prints
	        	// "250.00", and its sign is shown only through the fall color.
	        	double formatFee = Double.valueOf(gain_cash);
	        	
	        	DecimalFormat formatter;
	       	 
	       	 if (Quadetec.isTaiwanMarket())
	     		{
	       		 formatter = new DecimalFormat("#,##0;#,##0");
	     		}
	       	 else
	       	 {
	       		
	       		 if(Math.abs(formatFee) < 10000.0)
	        		{
	        			formatter = new DecimalFormat("#,##0.00;#,##0.00");
	        			
	        		}
	        		else
	        		{
	        			formatter = new DecimalFormat("#,##0;#,##0");
	        			
	        		}
	       		 
	       		 
	       	 }    	        	       	
	        	gain_cash=String.valueOf(formatter.format(Double.valueOf(gain_cash)));
	        }
			
		String gain_percent_tmp = items.get(position).get("gain_percent")
				.toString();
		// Double.valueOf accepts "NaN" and "Infinity", which can come from a percentage over a
		// zero base; those print as "----" instead of being formatted.
		Double gain_percent1 = Double.valueOf(gain_percent_tmp);
		String gain_percent;
		if (Double.isNaN(gain_percent1)
				|| Double.isInfinite(gain_percent1))
			gain_percent = "----";	
		else
			gain_percent = NumberFormats.formatPriceString(gain_percent_tmp, false);

		// The buy columns use the same two-step formatting as the sell columns, with realizedCost
		// as the per-share cost and total as the amount.
		String buyPriceAvg = PriceFormatter.formatPrice(symbol, Double
				.valueOf(items.get(position).get("realizedCost")
						.toString()).doubleValue());
		String buyProceeds = NumberFormats.formatPrice(Double
				.valueOf(items.get(position).get("total")
						.toString()).doubleValue(), false);
		
	        if(buyProceeds.equals("----")){
	        	
	        }
	        else{
	        	// The Taiwan rule still wins over the size rule: a buy total of 1,234.56 prints
	        	// "1,235" in Taiwan and "1,234.56" elsewhere.
	        	double formatFee = Double.valueOf(buyProceeds);
	        	
	        	DecimalFormat formatter;
	       	 
	       	 if (Quadetec.isTaiwanMarket())
	     		{
	       		 formatter = new DecimalFormat("#,##0;#,##0");
	     		}
	       	 else
	       	 {
	       		
	       		 if(Math.abs(formatFee) < 10000.0)
	        		{
	        			formatter = new DecimalFormat("#,##0.00;#,##0.00");
	        			
	        		}
	        		else
	        		{
	        			formatter = new DecimalFormat("#,##0;#,##0");
	        			
	        		}
	       		 
	       		 
	       	 }    	        	       	
	        	buyProceeds=String.valueOf(formatter.format(Double.valueOf(buyProceeds)));
	        }

		holder.symbolText.setText(symText);
		holder.quantityText.setText(quantity);
		holder.priceAvgText.setText(priceAvg);
		holder.proceedsText.setText(proceeds);
		holder.gainCashText.setText(gain_cash);
		// The percent is wrapped as "(x%)", so an unavailable value shows as "(----%)".
		holder.gainPercentText.setText("(" + gain_percent + "%)");
		holder.buyPriceAvgText.setText(buyPriceAvg);
		holder.buyProceedsText.setText(buyProceeds);

		// The plain columns are blue outside the trend product and white inside it; the gain
		// columns are colored separately below.
		if (!Quadetec.isTrendProduct()) {
			holder.symbolText.setTextColor(Color.BLUE);
			holder.quantityText.setTextColor(Color.BLUE);
			holder.priceAvgText.setTextColor(Color.BLUE);
			holder.proceedsText.setTextColor(Color.BLUE);
			holder.buyPriceAvgText.setTextColor(Color.BLUE);
			holder.buyProceedsText.setTextColor(Color.BLUE);
		} else {
			holder.symbolText.setTextColor(Color.WHITE);
			holder.quantityText.setTextColor(Color.WHITE);
			holder.priceAvgText.setTextColor(Color.WHITE);
			holder.proceedsText.setTextColor(Color.WHITE);
			holder.buyPriceAvgText.setTextColor(Color.WHITE);
			holder.buyProceedsText.setTextColor(Color.WHITE);
		}
		
		// Zero is detected on the displayed text, in both the whole form "0" and the two-decimal
		// form "0.00", so the flat color matches what the user sees; a trend product shows flat
		// values in white.
		if (gain_cash.equals("0") || gain_cash.equals("0.00")) {
			if (!Quadetec.isTrendProduct()) {
				holder.gainCashText.setTextColor(ColorPalette.flatColor);
				holder.gainPercentText.setTextColor(ColorPalette.flatColor);
			} else {
				holder.gainCashText.setTextColor(Color.WHITE);
				holder.gainPercentText.setTextColor(Color.WHITE);
			}
		} else {
			// Anything that is not displayed as zero goes to fall unless the raw gain is strictly
			// positive.
			if (gain_cash1 > 0) {
				holder.gainCashText.setTextColor(ColorPalette.riseColor);
				holder.gainPercentText.setTextColor(ColorPalette.riseColor);
			} else {
				holder.gainCashText.setTextColor(ColorPalette.fallColor);
				holder.gainPercentText.setTextColor(ColorPalette.fallColor);
			}
		}

		// Opens the detail screen for this symbol; it does no authority check, unlike the chart
		// buttons.
		holder.buttonFirst.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,
						StockManage_details_management_performanceV2.class);
				Bundle bundle = new Bundle();
				bundle.putString("CommodityKeyId", symbol);
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
		// Loads this symbol's trades as chart marks and opens the chart tab on daily bars, or
		// shows the billing tip if the service authority does not allow journal-linked charts.
		holder.buttonSecond.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Boolean b = Boolean.valueOf(Client.getAuthManager().getServiceInfo().getAuthority().isJournalRelateKline());
				if (b) {

					TabFragment.compactMode = true;
					String where = "symbol = ? ";
					String[] whereArgs = { symbol };
					int pmode = StockManage_performance_managementV2.mode.toCode();
					// The repository is opened with the current mode, so the marks come from the
					// long or short records, and it is closed as soon as the list has been read.
					TradeRepository Mdb = new TradeRepository(
							context, "stockmanage_details", pmode);
					List<Transaction> tradeList = Mdb
							.queryTradesWhere(
									where, whereArgs);
					Mdb.close();

					TradeMarks.setFilterType(Period.DAILY);
					TradeMarks.setEnabled(Boolean.valueOf(true));
					List<TradeMarks.MarkEntry> markEntries = new ArrayList<TradeMarks.MarkEntry>();
					// Buy and Cover trades become buy marks and Sell and Short trades become sell
					// marks, each placed on the trade's date; a trade of any other type adds no
					// mark.
					for (int n = 0; n < tradeList.size(); n++) {
						if (tradeList.get(n).getType() == Transaction.TransactionType.Buy || tradeList.get(n).getType() == Transaction.TransactionType.Cover) {
							markEntries
									.add(new TradeMarks.MarkEntry(tradeList.get(n)
											.getDate(), 
											TradeMarks.MarkType.buy));
						} else if (tradeList.get(n).getType() == Transaction.TransactionType.Sell || tradeList.get(n).getType() == Transaction.TransactionType.Short) {
							markEntries
									.add(new TradeMarks.MarkEntry(tradeList.get(n)
											.getDate(), 
											TradeMarks.MarkType.sell));

						}
					}
					TradeMarks.setMarks(markEntries);
					markEntries.clear();

					TradeMarks.setCommodityId(symbol);
					PortfolioManager.setDefaultItem(symbol);
					// The only difference from the third button is this pair: here blockFlagB is
					// set and blockFlagA cleared, and the third button does the reverse.
					TabFragment.blockFlagB = true;
					TabFragment.blockFlagA = false;
					// The "tred_compard_flag" preference is written with commit, which finishes
					// synchronously, so it is stored before the chart activity starts.
					SharedPreferences.Editor editor = context
							.getSharedPreferences("tabfragment",
									Context.MODE_PRIVATE).edit();
					editor.putBoolean("tred_compard_flag", false);
					editor.commit();

					// The stored period is set to daily, matching the daily filter given to
					// TradeMarks above.
					PreferenceStore.getInstance(context).setPeriod(Period.DAILY.name());

					Bundle bundle = new Bundle();
					// Location "1:0" and SpecialFunction are read by FragmentTabActivity; in
					// landscape, the landscape key is added as a boolean.
					bundle.putString(
							"Location", "1:0");
					bundle.putBoolean(
							"SpecialFunction",
							true);
					if (context.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						bundle.putBoolean(
								FragmentTabActivity.landscapeKey,
								true);
					}
					Intent intent = new Intent(
							context, FragmentTabActivity.class)
							.putExtras(bundle);
					context.startActivity(intent);

				} else {
					Quadetec.showBillingTip(context);
				}
			}
		});

		// Same steps as the second button, except that blockFlagA is set and blockFlagB cleared,
		// just before the daily period is stored.
		holder.buttonThird.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Boolean.valueOf(Client.getAuthManager().getServiceInfo().getAuthority().isJournalRelateKline())) {
					TabFragment.compactMode = true;
					String where = "symbol = ? ";
					String[] whereArgs = { symbol };
					int pmode = StockManage_performance_managementV2.mode.toCode();
					TradeRepository Mdb = new TradeRepository(
							context, "stockmanage_details", pmode);
					List<Transaction> tradeList = Mdb
							.queryTradesWhere(
									where, whereArgs);
					Mdb.close();

					TradeMarks.setFilterType(Period.DAILY);
					TradeMarks.setEnabled(Boolean.valueOf(true));
					List<TradeMarks.MarkEntry> markEntries = new ArrayList<TradeMarks.MarkEntry>();
					for (int n = 0; n < tradeList.size(); n++) {
						if (tradeList.get(n).getType() == Transaction.TransactionType.Buy || tradeList.get(n).getType() == Transaction.TransactionType.Cover) {
							markEntries
									.add(new TradeMarks.MarkEntry(tradeList.get(n)
											.getDate(), 
											TradeMarks.MarkType.buy));
						} else if (tradeList.get(n).getType() == Transaction.TransactionType.Sell || tradeList.get(n).getType() == Transaction.TransactionType.Short) {
							markEntries
									.add(new TradeMarks.MarkEntry(tradeList.get(n)
											.getDate(), 
											TradeMarks.MarkType.sell));

						}
					}
					TradeMarks.setMarks(markEntries);
					markEntries.clear();

					TradeMarks.setCommodityId(symbol);
					PortfolioManager.setDefaultItem(symbol);
					SharedPreferences.Editor editor = context
							.getSharedPreferences("tabfragment",
									Context.MODE_PRIVATE).edit();
					editor.putBoolean("tred_compard_flag", false);
					editor.commit();
					Bundle bundle = new Bundle();
					bundle.putString(
							"Location", "1:0");
					TabFragment.blockFlagA = true;
					TabFragment.blockFlagB = false;
					PreferenceStore.getInstance(context).setPeriod(Period.DAILY.name());
					bundle.putBoolean(
							"SpecialFunction",
							true);
					if (context.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						bundle.putBoolean(
								FragmentTabActivity.landscapeKey,
								true);
					}
					Intent intent = new Intent(
							context, FragmentTabActivity.class)
							.putExtras(bundle);
					context.startActivity(intent);
				} else {
					Quadetec.showBillingTip(context);

				}
			}
		});

		// Asks for confirmation and then, on confirm, settles and removes the symbol's closing
		// trades, rebuilds its summary and reloads the list.
		holder.removeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NumberFormats.showConfirmDialog(
						context,
						context.getResources()
								.getString(
										AppResources.StringRes.stockmanage_portfolio_management_performance_management1),
						context.getResources()
								.getString(
										AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message9),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The mode is read when the user confirms, not when the row was
								// bound.
								final int mode = StockManage_performance_managementV2.mode
										.toCode();
								// The symbol is looked up again at the bound position instead of
								// using the captured one, so if items has changed since binding,
								// this may act on a different row.
								String symbol = items.get(
										position)
										.get("symbol")
										.toString();
								// A mode other than 0 or 1 falls through without doing anything.
								switch (mode) {
								case 0:
									TradeRepository sdb = new TradeRepository(
											context, "stockmanage_details", mode);
									// applyTrades has to run first, while the Sell rows are still
									// stored to drive the settlement, and loadSummary has to run
									// last, so that its replay reads the table after both writes.
									applyTrades(context, mode,
											symbol);
									sdb.removeTradesForSymbol(symbol, Transaction.TransactionType.Sell);
									// The row is dropped from the old list, and then items is
									// replaced by a fresh list from the panel; afterwards the
									// panel's long adapter is refreshed, not necessarily this one.
									items.remove(position);
									loadSummary(symbol);
									items = ((StockManage_performance_managementV2) context).performancePanel
											.loadSummaryRows(context, mode);
									((StockManage_performance_managementV2) context).performancePanel.longAdapter
											.notifyDataSetChanged();
									sdb.close();
									break;
								// Same sequence for the short side: Cover trades settle Short
								// lots, and the panel's short adapter is refreshed.
								case 1:
									TradeRepository sdb1 = new TradeRepository(
											context, "stockmanage_details", mode);
									applyTrades(context, mode,
											symbol);
									
									sdb1.removeTradesForSymbol(symbol, Transaction.TransactionType.Cover);
									items.remove(position);
									loadSummary(symbol);
									items = ((StockManage_performance_managementV2) context).performancePanel
											.loadSummaryRows(context, mode);
									((StockManage_performance_managementV2) context).performancePanel.shortAdapter
											.notifyDataSetChanged();
									sdb1.close();
									break;
								}

							}
						});
			}
		});

		// Opens the chart tab for the row's symbol without loading trade marks; the authority
		// check matches the chart buttons.
		holder.symbolText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Boolean b = Boolean.valueOf(Client.getAuthManager().getServiceInfo().getAuthority().isJournalRelateKline());
				if (b) {
					// the row may no longer exist in the list
					if(position < items.size()){
					// The symbol is read from items when the click happens, under the index bound
					// earlier, so after a removal it may be another row's symbol.
					PortfolioManager.setDefaultItem((String) items.get(position)
							.get("symbol"));
					TabFragment.enableCache = true;

					Bundle bundle = new Bundle();
					bundle.putString(
							"Location", "1:0");
					// In landscape this handler puts the string "1:0" under the landscape key,
					// while the chart buttons put a boolean there, and it also sets
					// TaChartFragment's static visibility and end flags.
					if (context.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						TaChartFragment.isVisible = true;
						bundle.putString(
								FragmentTabActivity.landscapeKey,
								"1:0");
						TaChartFragment.atEnd = true;
					}
					// Only the trend product asks FragmentTabActivity to draw new highs and lows.
					if (Quadetec.isTrendProduct()) {
						bundle.putBoolean(FragmentTabActivity.newHighLowDrawKey, true);
					}
					Intent intent = new Intent(
							context, FragmentTabActivity.class)
							.putExtras(bundle);
					context.startActivity(intent);
					}

				} else {
					Quadetec.showBillingTip(context);

				}
			}
		});
		// The row root's second child holds the horizontally scrolled summary as its first child;
		// it is moved to the header's current offset so that a new or recycled row lines up with
		// the header columns, which depends on the layout keeping that child order.
		ViewGroup SummaryLayout = (ViewGroup) ((ViewGroup) convertView)
				.getChildAt(1);
		View Summary = SummaryLayout
				.getChildAt(0);

		int mCurrentScrolledX = headScroll.getScrollX();
		if (Summary.getScrollX() != mCurrentScrolledX) {
			Summary.scrollTo(mCurrentScrolledX, 0);

		}

		// Button labels are loaded from string resources on every bind and set the same way in
		// every market branch below.
		String handle_i = context
				.getResources()
				.getString(
						AppResources.StringRes.stockmanage_i);
		String handle_k = context
				.getResources()
				.getString(
						AppResources.StringRes.stockmanage_k);
		String handle_g = context
				.getResources()
				.getString(
						AppResources.StringRes.stockmanage_g);

		if (Quadetec.isTaiwanMarket()) {
			holder.buttonFirst.setText(handle_i);
			holder.buttonSecond.setText(handle_k);
			holder.buttonThird.setText(handle_g);
		} else if (Quadetec.isChinaMarket() ||
				Quadetec.isPatternTraderUsCn()) {

			holder.buttonFirst.setText(handle_i);
			holder.buttonSecond.setText(handle_k);
			holder.buttonThird.setText(handle_g);

		} else {
			holder.buttonFirst.setText(handle_i);
			holder.buttonSecond.setText(handle_k);
			holder.buttonThird.setText(handle_g);

		}

		return convertView;
	}

	/**
	 * Replays the symbol's stored trades in date and timestamp order and writes the settlement
	 * back to the table: each closing trade removes or shrinks open lots by their timestamp.
	 * Closing trades themselves are not changed here, and a closing quantity larger than all open
	 * lots simply empties them.
	 */
	public void applyTrades(Context context, int mode, String symbol) {

		// The repository is opened once and closed at the end; every removeTrade and updateVolume
		// call below goes through it.
		TradeRepository tradeDb1 = new TradeRepository(
				context, "stockmanage_details", mode);

		/*
		 * Mode 0 settles Sell trades against the stored Buy lots, mode 1
		 * settles Cover trades against the stored Short lots.
		 */
		if (mode == 0) {

			// Oldest first, so each Sell settles only against the Buys recorded before it.
			List<Transaction> trades = tradeDb1
					.queryTradesWhereOrdered(
							"symbol=?",
							new String[] { symbol },
							"date asc,timestamp asc");

			// The lots still open at this point of the replay; Sell trades are never added to it.
			List<Transaction> openLots = new ArrayList<Transaction>();

			int count = trades.size();
			// A running open quantity that a Sell can only bring down to zero: with 100 held, a
			// Sell of 150 gives qty - qty, which is 0, not -50.
			int totalBuyQty = 0;
			boolean first_buy = true;

			if (count > 0) {
				for (int j = 0; j < count; j++) {
					Transaction trade = trades.get(j);

					int qty = trade.getVolume();
					double price = trade.getPrice();
					int date = trade.getDate();
					Transaction.TransactionType type = trade.getType();
					long lastModifiedTime = trade.getTimestamp();

					// Only Buy and Sell matter in mode 0; other types are skipped.
					switch (type) {
					case Buy:
						openLots.add(trade);
						if (first_buy) {
							totalBuyQty = qty;
							first_buy = false;
						} else {
							totalBuyQty = totalBuyQty + qty;
						}
						break;

					case Sell:
						if (totalBuyQty >= qty) {
							totalBuyQty = totalBuyQty - qty;

						} else {
							totalBuyQty = qty - qty;
						}

						// The lots are sorted by price, highest first, at every Sell, because
						// newer Buys are appended at the end; so a Sell always takes from the
						// dearest lot first.
						if (openLots.size() > 1)
							Collections.sort(openLots,
									new Comparator<Object>() {
										public int compare(Object o1,
												Object o2) {
											return compareTransactions(
													(Transaction) o1,
													(Transaction) o2);
										}

										public int compareTransactions(
												Transaction t1, Transaction t2) {
											return ((Double) t2.getPrice())
													.compareTo(t1.getPrice());
										}
									});
						if (openLots.size() > 0) {
							if (openLots.size() > 0) {
								// The cast requires the repository to return TransactionData
								// instances, since setVolume is called on them.
								TransactionData transaction = (TransactionData) openLots.get(0);
								int vol = transaction.getVolume();
								double closingPriceV1 = transaction.getPrice();
								long timestamp = transaction.getTimestamp();
								// If the first lot covers the whole Sell, it is deleted when it is
								// used up exactly, or else shrunk to the remainder both in memory
								// and in the table.
								if (vol >= qty) {
									int balance = vol - qty;
									if (balance == 0) {
										openLots.remove(0);
										tradeDb1.removeTrade(timestamp);
									} else {
										// The in-memory volume is changed as well, so later Sells
										// in this replay see the smaller lot; the remove and add
										// pair puts the same object back at the front.
										transaction.setVolume(balance);
										tradeDb1.updateVolume(timestamp,
												balance);
										openLots.remove(0);
										openLots.add(0, transaction);
									}
								} else {
									// The first lot is used up completely; qty now holds what is
									// still to be covered from the next lots.
									qty = qty - vol;
									tradeDb1.removeTrade(timestamp);
									openLots.remove(0);

									if (openLots.size() > 0) {
										int nextLotQty = 0;

										// With lots 100@10 and 100@12 and a Sell of 150: after
										// sorting, the 12 lot goes first and is deleted, leaving
										// 50 to cover; the 10 lot gives nextLotQty = 100 >= 50, so
										// it is updated to 100 - 50 = 50 shares.
										while (openLots.size() > 0) {
											TransactionData transaction2 = (TransactionData) openLots
													.get(0);
											int vol_t = transaction2
													.getVolume();
											double closingPriceV2 = transaction2
													.getPrice();
											long timestamp_t = transaction2
													.getTimestamp();
											nextLotQty += vol_t;
											// nextLotQty adds up every lot taken in this loop, and
											// each earlier one was deleted whole, so nextLotQty -
											// qty is exactly what is left of the current lot.
											if (nextLotQty >= qty) {
												int balance = nextLotQty - qty;
												if (balance == 0) {
													openLots.remove(0);
													tradeDb1.removeTrade(timestamp_t);
												} else {
													transaction2
															.setVolume(balance);
													tradeDb1.updateVolume(
															timestamp_t,
															balance);
													openLots.remove(0);
													openLots.add(0, transaction2);
												}
												break;
											} else {
												tradeDb1.removeTrade(timestamp_t);
												openLots.remove(0);
											}
										}
									}
								}
							}
						}
						break;
					}

				}
			}
		} else if (mode == 1) {

			// The short side mirrors mode 0: Short opens a lot and Cover closes it, with the same
			// read order and the same table writes.
			List<Transaction> trades = tradeDb1
					.queryTradesWhereOrdered(
							"symbol=?",
							new String[] { symbol },
							"date asc,timestamp asc");

			List<Transaction> openLots = new ArrayList<Transaction>();
			int count = trades.size();
			// Works like totalBuyQty: an oversized Cover brings it to zero.
			int totalSellQty = 0;
			boolean first_sell = true;

			if (count > 0) {
				for (int j = 0; j < count; j++) {
					Transaction trade = trades.get(j);

					int qty = trade.getVolume();
					double price = trade.getPrice();
					int date = trade.getDate();
					Long lastModifiedTime = trade.getTimestamp();
					Transaction.TransactionType type = trade.getType();
					switch (type) {
					case Short:
						openLots.add(trade);

						if (first_sell) {
							totalSellQty = qty;
							first_sell = false;
						} else {
							totalSellQty = totalSellQty + qty;
						}
						break;

					case Cover:
						if (totalSellQty >= qty) {
							totalSellQty = totalSellQty - qty;
						} else {
							totalSellQty = qty - qty;
						}
						// Sorted by ascending price, so a Cover takes the cheapest open Short
						// first, the reverse of the long side.
						if (openLots.size() > 1)
							Collections.sort(openLots,
									new Comparator<Object>() {

										public int compare(Object o1,
												Object o2) {
											return compareTransactions(
													(Transaction) o1,
													(Transaction) o2);
										}

										public int compareTransactions(
												Transaction t1, Transaction t2) {

											return ((Double) t1.getPrice())
													.compareTo(t2.getPrice());
										}
									});

						// Same settlement as the Sell branch: a lot that is used up is deleted, a
						// partly used one is updated by timestamp, and the loop moves on to later
						// lots.
						if (openLots.size() > 0) {
							if (openLots.size() > 0) {
								TransactionData transaction = (TransactionData) openLots.get(0);
								int vol = transaction.getVolume();
								double closingPriceV1 = transaction.getPrice();
								long timestamp = transaction.getTimestamp();
								if (vol >= qty) {
									int balance = vol - qty;
									if (balance == 0) {
										openLots.remove(0);
										tradeDb1.removeTrade(timestamp);
									} else {
										transaction.setVolume(balance);
										tradeDb1.updateVolume(timestamp,
												balance);
										openLots.remove(0);
										openLots.add(0, transaction);
									}
								} else {
									qty = qty - vol;
									tradeDb1.removeTrade(timestamp);
									openLots.remove(0);

									if (openLots.size() > 0) {
										int nextLotQty = 0;

										while (openLots.size() > 0) {
											TransactionData transaction2 = (TransactionData) openLots
													.get(0);
											int vol_t = transaction2
													.getVolume();
											double closingPriceV2 = transaction2
													.getPrice();
											long timestamp_t = transaction2
													.getTimestamp();
											nextLotQty += vol_t;

											if (nextLotQty >= qty) {
												int balance = nextLotQty - qty;
												if (balance == 0) {
													openLots.remove(0);
													tradeDb1.removeTrade(timestamp_t);
												} else {
													transaction2
															.setVolume(balance);
													tradeDb1.updateVolume(
															timestamp_t,
															balance);
													openLots.remove(0);
													openLots.add(0, transaction2);
												}
												break;
											} else {
												openLots.remove(0);
												tradeDb1.removeTrade(timestamp_t);
											}

										}
									}
								}
							}
						}
						break;
					}
				}
			}

		}
		// Closed on every path, including when there are no trades and when the mode is neither 0
		// nor 1.
		tradeDb1.close();
	}

	/**
	 * Rebuilds one symbol's summary from its stored trades. It fills rowList with the trades
	 * newest first, then replays them oldest first on in-memory lots to work out the open
	 * quantity, the average open cost, the closed quantity and the average matched cost and exit
	 * price. The result is written with updateSummary, or the symbol is removed from the summary
	 * table when it has no trades left.
	 */
	private void loadSummary(String symbol_tmp) {
		// rowList is reused between calls, so the rows of the previous symbol are discarded here.
		if (rowList == null) {
			rowList = new ArrayList<HashMap<String, Object>>();
		} else {
			rowList.clear();
		}
		String where = "symbol = ? ";
		String[] whereArgs = { symbol_tmp };

		// The same static mode picks both tables' long or short records, so it has to match the
		// mode used by applyTrades just before.
		int pmode = StockManage_performance_managementV2.mode.toCode();
		PositionManager sdb = new PositionManager(context, "stockmanage_sum",
				pmode);
		TradeRepository Mdb = new TradeRepository(context,
				"stockmanage_details", pmode);

		// Both cases run the same query; each also reloads every stored position into summaryList.
		switch (pmode) {
		case 0:
			tradeList = Mdb
					.queryTradesWhereOrdered(
							where, whereArgs, ("date DESC, timestamp DESC"));
			summaryList = sdb.loadPositions();

			break;

		case 1:
			tradeList = Mdb
					.queryTradesWhereOrdered(
							where, whereArgs, ("date DESC, timestamp DESC"));
			summaryList = sdb.loadPositions();
			break;
		}

		// With no trades left for the symbol, everything else is skipped and the symbol is deleted
		// from the summary table.
		int tradeListLength = tradeList.size();
		if (tradeListLength > 0) {
			for (int i = 0; i < tradeListLength; i++) {
				currentRow = new HashMap<String, Object>();
				// Requires TransactionData instances, as in applyTrades.
				currentLot = (TransactionData) tradeList.get(i);
				String date = PriceFormatter
						.formatDate(currentLot.getDate());
				String symbol = currentLot.getSymbol();

				stockInfo = CommodityRepository.cache.getCommodity(symbol);

				// Unlike getView, the row always uses the shortened full code, whatever the
				// market, and it is left empty if the commodity is not cached.
				String symText = "";
				if (stockInfo != null) {
					symText = SystemUtils.stripTrailingColonPart(stockInfo
							.getFullCode());
				}

				String transaction = currentLot.getType().toString();
				int shares = currentLot.getVolume();
				double price = currentLot.getPrice();
				// The amount is shares times price: 300 shares at 12.5 give 3750.0.
				int amount = shares;
				double cost = amount * price;
				long id = currentLot.getTimestamp();

				currentRow.put("timestamp", id);
				currentRow.put("date", date);
				currentRow.put("symbol", symText);
				currentRow.put("transaction", transaction);
				currentRow.put("qty", shares);
				currentRow.put("price", price);
				currentRow.put("amount", cost);
				rowList.add(currentRow);
			}

			// The trades are queried again in ascending order because the replay must follow trade
			// order, while tradeList was read newest first for display.
			if (pmode == 0) {

				List<Transaction> trades = Mdb
						.queryTradesWhereOrdered(
								"symbol=?",
								new String[] { symbol_tmp },
								"date asc,timestamp asc");

				List<Transaction> openLots = new ArrayList<Transaction>();
				List<Transaction> notEmptySellOrders = new ArrayList<Transaction>();

				int count = trades.size();
				// qtyOld is the open quantity, plot is the total quantity closed so far,
				// realizedPrice is the weighted average price of the lots matched so far, and
				// totalProceeds adds qty * price over every Sell, which gives avgSell.
				int qtyOld = 0;
				int plot = 0;
				double avgCost = 0.0;
				double totalProceeds = 0.0;
				double realizedPrice = 0.0;
				double avgSell = 0.0;
				boolean first_buy = true;

				if (count > 0) {
					for (int j = 0; j < count; j++) {
						Transaction trade = trades.get(j);

						int qty = trade.getVolume();
						double price = trade.getPrice();
						int date = trade.getDate();
						Transaction.TransactionType type = trade.getType();
						long lastModifiedTime = trade.getTimestamp();

						switch (type) {
						// Each Buy folds into a running weighted average: 100@10 then 100@12 gives
						// avgCost (10 * 100 + 12 * 100) / 200 = 11 and qtyOld 200.
						case Buy:
							openLots.add(trade);
							if (first_buy) {
								qtyOld = qty;
								avgCost = price;
								first_buy = false;
							} else {
								avgCost = ((avgCost * qtyOld) + (price * qty))
										/ (qtyOld + qty);
								qtyOld = qtyOld + qty;
							}
							break;

						// totalSellPrice collects the cost of the lots taken after the first one
						// for this Sell only.
						case Sell:
							double totalSellPrice = 0.0;
							if (qtyOld >= qty) {
								qtyOld = qtyOld - qty;

							} else {
								// The open quantity cannot go below zero: selling 150 while 100
								// are open records 0 open shares.
								qtyOld = qty - qty;
							}

							// As in applyTrades, the dearest lot is taken first, but here only
							// in-memory lots change and the table is never written.
							if (openLots.size() > 1)
								Collections.sort(openLots,
										new Comparator<Object>() {
											public int compare(Object o1,
													Object o2) {
												return compareTransactions(
														(Transaction) o1,
														(Transaction) o2);
											}

											public int compareTransactions(
													Transaction t1,
													Transaction t2) {
												return ((Double) t2
														.getPrice())
														.compareTo(t1.getPrice());
											}
										});
							// soldQty is the total closed quantity after this Sell, and it is the
							// divisor of the running average below.
							int soldQty = plot + qty;
							if (openLots.size() > 0) {
								int totalLotQty = 0;
								if (openLots.size() > 0) {
									TransactionData transaction = (TransactionData) openLots
											.get(0);
									int vol = transaction.getVolume();
									double closingPriceV1 = transaction
											.getPrice();
									// If the first lot covers the Sell, the matched cost is just
									// qty times that lot's price.
									if (vol >= qty) {
										int balance = vol - qty;
										if (balance == 0) {
											openLots.remove(0);
										} else {
											transaction.setVolume(balance);
											openLots.remove(0);
											openLots.add(0, transaction);
										}
										// A running average weighted by quantity: after Buy
										// 100@10, a Sell of 60 gives (60 * 10 + 0) / 60 = 10; a
										// second Sell of 40 gives (40 * 10 + 10 * 60) / 100 = 10.
										realizedPrice = ((qty * closingPriceV1 + realizedPrice * plot) / soldQty);
									} else {
										// remaining is the part of the Sell still to match once
										// the first lot is used up.
										int remaining = qty - vol;

										openLots.remove(0);

										if (openLots.size() > 0) {
											int nextLotQty = 0;

											while (openLots.size() > 0) {
												TransactionData transaction2 = (TransactionData) openLots
														.get(0);
												int vol_t = transaction2
														.getVolume();
												double closingPriceV2 = transaction2
														.getPrice();
												nextLotQty += vol_t;
												// The current lot gives vol_t - balance shares, the
												// part of it actually used for this Sell.
												if (nextLotQty >= remaining) {
													int balance = nextLotQty
															- remaining;
													if (balance == 0) {
														openLots.remove(0);
													} else {
														transaction2
																.setVolume(balance);
														openLots.remove(0);
														openLots.add(0,
																transaction2);
													}
													// Only the shares taken from this lot are priced;
													// what stays open is left out.
													totalSellPrice += (vol_t - balance)
															* closingPriceV2;
													break;
												} else {
													totalSellPrice += vol_t
															* closingPriceV2;
													openLots.remove(0);
												}
											}
										}
										// With lots 100@12 and 100@10 and a Sell of 150: vol *
										// closingPriceV1 = 1200 and totalSellPrice = 50 * 10 =
										// 500, so with nothing closed before, realizedPrice = 1700
										// / 150 ≈ 11.33.
										realizedPrice = ((vol * closingPriceV1
												+ totalSellPrice + realizedPrice
												* plot) / soldQty);
									}
									// average cost of the lots still open
									totalLotQty = 0;
									// After each Sell, avgCost is recomputed from the lots still
									// open, replacing the running Buy average; in the example
									// above, the 50 shares left at 10 give avgCost 10.
									double totalLotCost = 0.0;
									for (int i = 0; i < openLots.size(); i++) {
										Transaction lot = openLots.get(i);
										int vol_t = lot.getVolume();
										double closingPriceV2 = lot.getPrice();

										totalLotCost += vol_t
												* closingPriceV2;
										totalLotQty += vol_t;
									}
									// When every lot is closed, avgCost keeps its previous value
									// instead of being divided by zero.
									if (totalLotQty != 0) {
										avgCost = totalLotCost
												/ totalLotQty;
									}

								}

							}
							// Proceeds use the Sell's own price and grow even when no open lot was
							// matched, so avgSell covers every Sell; in the example, 150@15 gives
							// 2250 and avgSell 15.
							totalProceeds += qty * price;
							plot = soldQty;

							break;
						}

					}
					// Guards the division when nothing has been sold, which is the case after the
					// remove handler's settlement.
					if (plot == 0) {
						avgSell = 0.0;
					} else {
						avgSell = totalProceeds / plot;
					}
					// The summary row gets the open quantity, the average open cost, the closed
					// quantity, the average matched cost and the average exit price, in that
					// order.
					sdb.updateSummary(symbol_tmp, qtyOld, avgCost, plot,
							realizedPrice, avgSell);

				}

			} else if (pmode == 1) {
				// The short-side replay: Short lots are opened and Cover trades matched against
				// them, cheapest first, with the same averages as the long side.
				List<Transaction> trades = Mdb
						.queryTradesWhereOrdered(
								"symbol=?",
								new String[] { symbol_tmp },
								"date asc,timestamp asc");

				List<Transaction> openLots = new ArrayList<Transaction>();
				List<Transaction> notEmptySellOrders = new ArrayList<Transaction>();

				int count = trades.size();
				int qtyOld = 0;
				int plot = 0;
				double avgCost = 0.0;
				double totalProceeds = 0.0;
				double realizedPrice = 0.0;
				double avgSell = 0.0;
				boolean first_sell = true;

				if (count > 0) {
					for (int j = 0; j < count; j++) {
						Transaction sb = trades.get(j);

						int qty = sb.getVolume();
						double price = sb.getPrice();
						int date = sb.getDate();
						Long lastModifiedTime = sb.getTimestamp();
						Transaction.TransactionType cm = sb.getType();
						switch (cm) {
						// Each Short adds to the weighted average entry price, in the same way a
						// Buy does on the long side.
						case Short:
							openLots.add(sb);

							if (first_sell) {
								qtyOld = qty;
								avgCost = price;
								first_sell = false;
							} else {
								avgCost = ((avgCost * qtyOld) + (price * qty))
										/ (qtyOld + qty);
								qtyOld = qtyOld + qty;
							}
							break;

						// totalCoverPrice plays the role of totalSellPrice for lots after the
						// first.
						case Cover:
							double totalCoverPrice = 0.0;
							if (qtyOld >= qty) {
								qtyOld = qtyOld - qty;
							} else {
								qtyOld = qty - qty;
							}
							// Ascending price order, so a Cover takes the cheapest Short first.
							if (openLots.size() > 1)
								Collections.sort(openLots,
										new Comparator<Object>() {

											public int compare(Object o1,
													Object o2) {
												return compareTransactions(
														(Transaction) o1,
														(Transaction) o2);
											}

											public int compareTransactions(
													Transaction t1,
													Transaction t2) {

												return ((Double) t1.getPrice())
														.compareTo(t2.getPrice());
											}
										});

							// coveredQty is the total closed quantity after this Cover and the
							// divisor of realizedPrice.
							int coveredQty = plot + qty;
							if (openLots.size() > 0) {
								int totalLotQty = 0;
								if (openLots.size() > 0) {
									TransactionData transaction = (TransactionData) openLots
											.get(0);
									int vol = transaction.getVolume();
									double closingPriceV1 = transaction
											.getPrice();

									if (vol >= qty) {
										int balance = vol - qty;
										if (balance == 0) {
											openLots.remove(0);
										} else {
											transaction.setVolume(balance);
											openLots.remove(0);
											openLots.add(0, transaction);
										}
										// The same running weighted average as on the long side,
										// over the prices of the Short lots that were matched.
										realizedPrice = ((qty * closingPriceV1 + realizedPrice * plot) / coveredQty);
									} else {
										int remaining = qty - vol;
										openLots.remove(0);

										if (openLots.size() > 0) {
											int nextLotQty = 0;

											while (openLots.size() > 0) {
												TransactionData transaction2 = (TransactionData) openLots
														.get(0);
												int vol_t = transaction2
														.getVolume();
												double closingPriceV2 = transaction2
														.getPrice();
												nextLotQty += vol_t;

												if (nextLotQty >= remaining) {
													int balance = nextLotQty
															- remaining;
													if (balance == 0) {
														openLots.remove(0);
													} else {
														transaction2
																.setVolume(balance);
														openLots.remove(0);
														openLots.add(0,
																transaction2);
													}
													totalCoverPrice += (vol_t - balance)
															* closingPriceV2;
													break;
												} else {
													totalCoverPrice += vol_t
															* closingPriceV2;
													openLots.remove(0);
												}

											}
										}
										// The first lot's full volume, plus the later lots'
										// matched parts, plus the earlier average weighted by the
										// earlier closed quantity, all divided by the new closed
										// total.
										realizedPrice = ((vol * closingPriceV1
												+ totalCoverPrice + realizedPrice
												* plot) / coveredQty);
									}

									// average cost of the lots still open
									totalLotQty = 0;
									double totalLotCost = 0.0;
									for (int i = 0; i < openLots.size(); i++) {
										Transaction sb1 = openLots.get(i);
										int vol_t = sb1.getVolume();
										double closingPriceV2 = sb1.getPrice();

										totalLotCost += vol_t
												* closingPriceV2;
										totalLotQty += vol_t;
									}
									if (totalLotQty != 0) {
										avgCost = totalLotCost
												/ totalLotQty;
									}

								}

							}
							// The Cover prices add up into totalProceeds, so avgSell on this side
							// is the average Cover price.
							totalProceeds += qty * price;
							plot = coveredQty;

							break;
						}
					}
					if (plot == 0) {
						avgSell = 0.0;
					} else {
						avgSell = totalProceeds / plot;
					}
					sdb.updateSummary(symbol_tmp, qtyOld, avgCost, plot,
							realizedPrice, avgSell);

				}

			}

		} else {
			// No stored trades remain for this symbol, so its summary entry is deleted.
			sdb.removeSymbol(symbol_tmp);
		}
		// Both repositories are opened at the start of every call and closed here on every path.
		sdb.close();
		Mdb.close();
	}
}
