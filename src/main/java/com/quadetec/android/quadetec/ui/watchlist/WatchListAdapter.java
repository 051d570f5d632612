/*
 * Binds the rows of a watch-list ListView. Each row has a name column and four quote columns, all
 * read from the shared portfolio and commodity caches and colored by price comparisons and alert
 * settings. getView reuses rows through ViewHolder and resets each row in applyColumnLayout before
 * calling bindNameAndColors and then bindPriceColumns. These methods pass data through the holder
 * field and the price fields rather than through parameters. A background thread started by
 * loadConditions runs the screener for codes that have stored conditions and fills strategyAlerts,
 * which the name coloring reads under the same lock, then posts a list refresh to the UI thread.
 * When scrolling stops, onScrollStateChanged binds the visible rows again.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreener;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.chart.LimitSide;
import com.quadetec.android.quadetec.ui.q98.menu.stockmenuActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.q98.AppResources.DrawableRes;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// List adapter for the watch list rows; also marks the name column of rows whose
// alert or screener conditions are met.
public class WatchListAdapter extends BaseAdapter implements OnScrollListener {

	private LayoutInflater inflater;
	/**
	 * Supplies the row count, symbols, display mode, sort method and listAdapter; every binding
	 * step reads it, so it must be set before the first getView.
	 */
	WatchlistView2 dataSource = null;
	/**
	 * A Handler created this way is tied to the looper of the thread that builds the adapter. Only
	 * messages with what == 1 trigger a data-set refresh; other values are ignored.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dataSource.listAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Shown in any column that has no value, and used as the default text applyColumnLayout puts
	 * into each row.
	 */
	private final String placeholderText = "----";
	/**
	 * Recomputed for each row in getView from the dialog flag or landscape orientation.
	 */
	boolean showDelayed = false;
	
	// Stock screener condition detection
	WatchListNotifyStore conditionDb;
	/**
	 * Union of the long and short condition codes with no duplicates. The background thread walks
	 * this list while holding a lock on it.
	 */
	private List<String> watchCodes = new ArrayList<String>();
	/**
	 * Created only in trading-system mode outside the trend product, which is the same condition
	 * under which the background thread uses it.
	 */
	EquationScreener equationScreener;
	/**
	 * Maps each symbol to four Boolean flags keyed by name. The condition thread writes to it and
	 * bindNameAndColors reads from it, both inside synchronized blocks on this map.
	 */
	HashMap<String, HashMap<String, Object>> strategyAlerts = new HashMap<String, HashMap<String, Object>>();
	/**
	 * Guard that stops loadConditions from starting a second scan while one is running. It is
	 * cleared only when the background thread finishes.
	 */
	boolean loadingConditions = false;
	private List<String> longConditionCodes = new ArrayList<String>();
	private List<String> shortConditionCodes = new ArrayList<String>();
	/**
	 * Scratch values for the row currently being bound. bindPriceColumns fills them, and getView
	 * clears them all after each row so no value carries over to the next row.
	 */
	Float lastPrice;
    Float priceChange;
    Float changePercent;
    Float upLimit;
    Float downLimit;
    Float refPrice;
    Float limitPrice;
    Float prevClose;
    String priceText;
    String fieldQText;
    String changeText;
    String percentText;
    String valueText;
    String extraText;
	/**
	 * Entry for the row being bound. bindNameAndColors may set it from the alert setting's code,
	 * and bindPriceColumns then uses it instead of looking the entry up again.
	 */
	PortfolioEntry currentStock;
	/**
	 * Chooses the layout of the first three quote columns: 1 shows bid, ask and last price; 2
	 * shows high, low and change; any other value shows last price, change and a volume or limit
	 * value.
	 */
	int displayMode = 1;
	/**
	 * When true, getView fills only placeholders and skips price binding. The scroll-idle handler
	 * sets it back to false.
	 */
	boolean showPlaceholder;
	/**
	 * Holder of the row being bound. The bind methods read this field instead of taking a
	 * parameter, so getView and onScrollStateChanged assign it before each call.
	 */
	ViewHolder holder;
	Integer pendingIndex;
	
	// View holder pattern for better performance
	class ViewHolder {
		FontFitTextView nameView;
		FontFitTextView priceView;
		FontFitTextView changeView;
		FontFitTextView percentView;
		FontFitTextView valueView;
		TextView extraView1;
		TextView extraView2;
		TextView extraView3;
		LinearLayout rowLayout;
		View divider;
		ImageView delayIcon;     // 延遲圖標
		/**
		 * Symbol bound to this row, or an empty string when the position is past the end of the
		 * data source's items.
		 */
		String stockCode;
	}

	/**
	 * The screener is built before loadConditions starts, because the background thread calls it
	 * right away in trading-system mode.
	 */
	public WatchListAdapter(Context selectedContext, WatchlistView2 callerView, int initialDisplayMode) {
		displayMode = initialDisplayMode;
		dataSource = callerView;
		inflater = LayoutInflater.from(selectedContext);

		if (Quadetec.isTradingSystemMode() && !Quadetec.isTrendProduct()) {	
			equationScreener = new EquationScreener(selectedContext);
		}
		
		loadConditions(selectedContext);
	}
	
	/**
	 * Takes effect the next time a row is bound; rows already on screen keep their layout until
	 * they are rebound.
	 */
	public void setMode(int newMode) {
		displayMode = newMode;
	}

	@Override
	public int getCount() {
		// Mode 0 lists the watch-list symbols; any other mode lists the alert items, while the
		// rows still take their symbols from the data source by position.
		if (dataSource.getMode() == 0)
			return dataSource.getItemCount();
		else
			return WiselyNotifySetting.alertItems.size();

	}

	/**
	 * Rows are addressed only by position through the data source, so no item object or id is
	 * provided.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Scrolling is handled only through state changes in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views are looked up once; recycled rows get their views
		// back from the tag. The extra text views and the divider are not looked up here, which is
		// why later code checks them for null.
		if (convertView == null) {
			convertView = inflater.inflate(LayoutRes.layout_watchlist_item_p,
					null);
			holder = new ViewHolder();
			holder.nameView = (FontFitTextView) convertView.findViewById(IdRes.WL2_TextView01);
			holder.priceView = (FontFitTextView) convertView.findViewById(IdRes.WL2_TextView02);
			holder.changeView = (FontFitTextView) convertView.findViewById(IdRes.WL2_TextView03);
			holder.percentView = (FontFitTextView) convertView.findViewById(IdRes.WL2_TextView04);
			holder.valueView = (FontFitTextView) convertView.findViewById(IdRes.WL2_TextView09);
			holder.rowLayout = (LinearLayout) convertView.findViewById(IdRes.delay_linearlayout);
			holder.delayIcon = (ImageView) convertView.findViewById(IdRes.delay_close_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions past the item count get an empty code so the holder never keeps a symbol from
		// the row's earlier use.
		if (position < dataSource.getItemCount())
			holder.stockCode = dataSource.getSymbolAt(position);
		else
			holder.stockCode = "";

		

		if (holder.divider != null) {
			holder.divider.setVisibility(View.INVISIBLE);
		}
		showDelayed = Quadetec.dialogShown || dataSource.isLandscape();
		
		// Must run before binding: it resets widths, colors and text, because the bind steps set
		// colors only on some branches and would otherwise keep those left over from the row's
		// previous use.
		applyColumnLayout();
		// Sets the name and its alert background. It may also set currentStock, which
		// bindPriceColumns then reuses.
		bindNameAndColors(position);
		
		if (!showPlaceholder) {
			bindPriceColumns(position);
		} else {
			// Placeholder path: every quote column shows the placeholder and the status icon is
			// hidden.
			holder.priceView.setText(placeholderText);
			holder.changeView.setText(placeholderText);
			holder.percentView.setText(placeholderText);
			holder.valueView.setText(placeholderText);
			
			if (holder.extraView1 != null) {
				holder.extraView1.setText(placeholderText);
				holder.extraView2.setText(placeholderText);
				holder.extraView3.setText(placeholderText);
			}
			
			updateDelayIcon(null);
		}
		
		// Clears every scratch field so the next getView call starts from null; bindPriceColumns
		// already clears currentStock, and this resets the rest.
		prevClose = null;
		limitPrice = null;
		
		refPrice = null;
		downLimit = null;
		upLimit = null;
		changePercent = null;
		priceChange = null;
		lastPrice = null;		
		extraText = null;
		valueText = null;
		percentText = null;
		changeText = null;
		fieldQText = null;
		priceText = null;
		pendingIndex = null;
		currentStock = null;
		
		return convertView;
	}
	/**
	 * Sets the name column from CommodityRepository, or from PortfolioManager when no commodity is
	 * cached, then colors its background from strategy alerts or from the bounds in the symbol's
	 * NotifySetting. It returns early when the symbol has no setting or no realtime quote, which
	 * leaves whatever background the recycled view already had.
	 */
	private void bindNameAndColors(int position) {
		CommodityRepository stockInfo;
		
		if (dataSource.getItemCount() > position) {
			String stockCode = dataSource.getSymbolAt(position);

			if (stockCode != null)
				stockInfo = CommodityRepository.cache.getCommodity(stockCode);
			else
				stockInfo = null;
		} else
			stockInfo = null;

		if (stockInfo != null) {
			// compareTo equal to 0 means the code is exactly "US". Only that code's indices and
			// market indices get a scrolling name; its other commodities show the exchange
			// instead.
			if (stockInfo.getCode().toString().compareTo("US") == 0) {
				if (stockInfo.getMarket() == SecurityType.Index
						|| stockInfo.getMarket() == SecurityType.MarketIndex) {
					holder.nameView.setNeedResize(false);
					
					// The marquee runs once, and setSelected(true) below is needed because a
					// TextView scrolls a marquee only while it is selected or focused.
					holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					holder.nameView.setMarqueeRepeatLimit(1);
					
					// Leaves the view alone when the same name is already shown, so an unchanged
					// name is not set again on every rebind.
					if (!holder.nameView.getText().toString().equals(stockInfo.getName().toString())) {
						holder.nameView.setText(stockInfo.getName().toString());
					}
					
					holder.nameView.setSelected(true);
				} else {
					holder.nameView.setText(stockInfo.getExchange().toString());
				}
			} else {
				holder.nameView.setText(stockInfo.getName().toString());
			}
		} else {			
			// No commodity is cached: the portfolio entry is used instead, showing the raw code
			// for the "US" symbol and the display name for others, or the placeholder when there
			// is no entry.
			String stockCode = dataSource.getSymbolAt(position);
			PortfolioEntry stockRecord = PortfolioManager.cacheBySymbol.get(stockCode);
			
			if (stockRecord != null) {
				if (stockRecord.getSymbol().compareTo("US") == 0) {
					holder.nameView.setText(stockCode);
				} else {
					holder.nameView.setText(stockRecord.getDisplayName());
				}
			} else {
				holder.nameView.setText(placeholderText);
			}		
		}
		
		
		String code = dataSource.getSymbolAt(position);

		// 處理技術指標警訊
		boolean isSellStrategyAlert = false;
		boolean isBuyStrategyAlert = false;
		boolean isSellStrategyAlert2 = false;
		boolean isBuyStrategyAlert2 = false;
		// Read under the same lock the condition thread writes with. loadConditions stores false
		// under both Sell keys, so in practice only the two Buy flags change the color chosen
		// below.
		synchronized (strategyAlerts) {
		if (Quadetec.isTradingSystemMode() && !(strategyAlerts.isEmpty())
				&& (strategyAlerts.get(code) != null)) {
			isSellStrategyAlert = (Boolean)strategyAlerts.get(code).get("isSellStrategyAlert");
			isBuyStrategyAlert = (Boolean)strategyAlerts.get(code).get("isBuyStrategyAlert");
			isSellStrategyAlert2 = (Boolean)strategyAlerts.get(code).get("isSellStrategyAlert2");
			isBuyStrategyAlert2 = (Boolean)strategyAlerts.get(code).get("isBuyStrategyAlert2");
		}
		}
		
		// A symbol with no entry in the alert settings map gets no background change at all.
		NotifySetting ns = WiselyNotifySetting.itemsByCode.get(code);

		// 沒有該股的條件設定
		if (ns == null) {
			return;
		}

		// 取得目前該股票的即時資料
		currentStock = PortfolioManager.cacheBySymbol.get(ns.getCode());
		
		if (currentStock == null)
			return;
		if (currentStock.realtime == null)
			return;

		// Outside trading-system mode there is one rule: while the blink phase is on, any of four
		// conditions turns on the fixed highlight. The bounds must be empty or text that
		// Float.valueOf can parse. Example: lowerBound "50" with a close of 52 gives 50 <= 52, so
		// the row is highlighted.
		if (!Quadetec.isTradingSystemMode()) {
			if (PortfolioActivity.blinkOn == true
					&& (((StockDetailItem.detailType != 6)
							&& (ns.getAlertCount() > 0))
						|| (!(ns.getLowerBound().equals(""))
								&& (Float.valueOf(ns.getLowerBound()) <= currentStock.realtime.getClosePrice()) && (currentStock.realtime
								.getClosePrice() > 0))
						|| (!(ns.getUpperBound().equals(""))
								&& (Float.valueOf(ns.getUpperBound()) > currentStock.realtime.getClosePrice()) && (currentStock.realtime
								.getClosePrice() > 0))
						|| (!(ns.getCloseBound().equals("")) && (Float.valueOf(ns
								.getCloseBound()) <= currentStock.realtime.getAuxPriceA()))))
				
				holder.nameView.setBackgroundColor(Color
						.parseColor("#e76510"));
			else
				holder.nameView.setBackgroundDrawable(null);
		} else {			
			Color.parseColor("#ffa1a1");
			Color.parseColor("#a1ffa1");
			
			if (Quadetec.isUsMarket())  {
				Color.parseColor("#a1ffa1");
				Color.parseColor("#ffa1a1");
			}

			// A flag of each kind set together wins first and follows the blink phase. Otherwise a
			// first-kind flag alone, or a second-kind flag alone, gives the up or down color, or
			// yellow when buy and sell of that kind are both set.
			if (((isBuyStrategyAlert) && (isBuyStrategyAlert2))
				|| ((isSellStrategyAlert) && (isSellStrategyAlert2))
				|| ((isBuyStrategyAlert) && (isSellStrategyAlert2))
				|| ((isSellStrategyAlert) && (isBuyStrategyAlert2))) {
				
				if (PortfolioActivity.blinkOn == true) {
					holder.nameView
							.setBackgroundColor(Color.parseColor("#e76510"));
				} else
					holder.nameView.setBackgroundDrawable(null);
				
			} else if (((isBuyStrategyAlert == true) || (isSellStrategyAlert == true))) {
				
				if (PortfolioActivity.blinkOn == true) {
					if ((isBuyStrategyAlert == true)
							&& (isSellStrategyAlert == true))
						holder.nameView.setBackgroundColor(Color.YELLOW);
					else if (isBuyStrategyAlert == true)
						holder.nameView.setBackgroundColor(ColorPalette.upColor);
					else if (isSellStrategyAlert == true)
						holder.nameView.setBackgroundColor(ColorPalette.downColor);
				} else
					holder.nameView.setBackgroundDrawable(null);
				
			} else if (((isBuyStrategyAlert2 == true) || (isSellStrategyAlert2 == true))) {
				
				if (PortfolioActivity.blinkOn == true) {
					if ((isBuyStrategyAlert2 == true)
							&& (isSellStrategyAlert2 == true))
						holder.nameView.setBackgroundColor(Color.YELLOW);
					else if (isBuyStrategyAlert2 == true)
						holder.nameView.setBackgroundColor(ColorPalette.upColor);
					else if (isSellStrategyAlert2 == true)
						holder.nameView.setBackgroundColor(ColorPalette.downColor);
				} else
					holder.nameView.setBackgroundDrawable(null);				
				
			} else if ((stockmenuActivity.resumedFlag == 1)
					|| Quadetec.isPatternTraderFamily()) {
				
				boolean isBuy1Alert = (PortfolioActivity.blinkOn) 
						&& (!ns.getLowBoundA().equals(""))
						&& (Float.valueOf(ns.getLowBoundA()) > 0) 
						&& (Float.valueOf(ns.getLowBoundA()) <= currentStock.realtime.getClosePrice())
						&& (currentStock.realtime.getClosePrice() > 0);
				boolean isSell1Alert = (PortfolioActivity.blinkOn) 
						&& (!ns.getHighBoundA().equals(""))
						&& (Float.valueOf(ns.getHighBoundA()) > 0)
						&& (Float.valueOf(ns.getHighBoundA()) >= currentStock.realtime.getClosePrice())
						&& (currentStock.realtime.getClosePrice() > 0);
				boolean isSell2Alert = (PortfolioActivity.blinkOn) 
						&& (!ns.getHighBoundB().equals("")) 
						&& (Float.valueOf(ns.getHighBoundB()) > 0)
						&& (Float.valueOf(ns.getHighBoundB()) >= currentStock.realtime.getClosePrice())
						&& (currentStock.realtime.getClosePrice() > 0);
				boolean isBuy2Alert = (PortfolioActivity.blinkOn) 
						&& (!ns.getLowBoundB().equals("")) 
						&& (Float.valueOf(ns.getLowBoundB()) > 0)
						&& (Float.valueOf(ns.getLowBoundB()) <= currentStock.realtime.getClosePrice())
						&& (currentStock.realtime.getClosePrice() > 0);
				boolean isBuy3Alert = (PortfolioActivity.blinkOn) 
						&& (!ns.getHighBoundC().equals("")) 
						&& (Float.valueOf(ns.getHighBoundC()) > 0)
						&& (Float.valueOf(ns.getHighBoundC()) >= currentStock.realtime.getClosePrice())
						&& (currentStock.realtime.getClosePrice() > 0);				
				boolean isSell3Alert = (PortfolioActivity.blinkOn) 
						&& (!ns.getLowBoundC().equals(""))
						&& (Float.valueOf(ns.getLowBoundC()) > 0) 
						&& (Float.valueOf(ns.getLowBoundC()) <= currentStock.realtime.getClosePrice())
						&& (currentStock.realtime.getClosePrice() > 0);
				
				// Order of precedence: a listed pair gives the fixed highlight, then buy1, sell2,
				// sell1 and buy2 each give a single color, then either of the C bounds gives
				// yellow. Example: lowBoundA 50, highBoundA 55 and a close of 52 set both buy1 and
				// sell1, so the fixed highlight is used.
				if (((isBuy1Alert) && (isBuy2Alert))
						|| ((isBuy1Alert) && (isSell1Alert)) 
						|| ((isSell1Alert) && (isSell2Alert))
						|| ((isBuy2Alert) && (isSell2Alert))) {
					holder.nameView.setBackgroundColor(Color.parseColor("#e76510"));
				} else if (isBuy1Alert) {					
					holder.nameView.setBackgroundColor(ColorPalette.upColor);
				} else if (isSell2Alert) {
					holder.nameView.setBackgroundColor(ColorPalette.downColor);
				} else if (isSell1Alert) {
					holder.nameView.setBackgroundColor(ColorPalette.upColor);
				} else if (isBuy2Alert) {
					holder.nameView.setBackgroundColor(ColorPalette.downColor);
				} else if (isBuy3Alert || isSell3Alert) {
					holder.nameView.setBackgroundColor(Color.YELLOW);
				} else
					holder.nameView.setBackgroundDrawable(null);
			} else {
				
				// The alert-count check ignores the blink phase, so those rows stay highlighted.
				// The lower-bound test here is strict (<), unlike the <= used outside
				// trading-system mode.
				if (((StockDetailItem.detailType != 6)
						&& (ns.getAlertCount() > 0))) {
					
					holder.nameView.setBackgroundColor(Color.parseColor("#e76510"));
					
				} else if (PortfolioActivity.blinkOn == true
						&& !(ns.getLowerBound().equals(""))
						&& Float.valueOf(ns.getLowerBound()) > 0
						&& Float.valueOf(ns.getLowerBound()) < currentStock
								.realtime.getClosePrice()
						&& currentStock.realtime.getClosePrice() > 0) {

					holder.nameView.setBackgroundColor(ColorPalette.upColor);
				} else if (PortfolioActivity.blinkOn == true
						&& !(ns.getUpperBound().equals(""))
						&& Float.valueOf(ns.getUpperBound()) > 0
						&& Float.valueOf(ns.getUpperBound()) > currentStock
								.realtime.getClosePrice()
						&& currentStock.realtime.getClosePrice() > 0) {

					holder.nameView.setBackgroundColor(ColorPalette.downColor);

				} else if (PortfolioActivity.blinkOn == true
						&& !(ns.getCloseBound().equals(""))
						&& (Float.valueOf(ns.getCloseBound()) <= currentStock.realtime
								.getAuxPriceA())) {
					holder.nameView
							.setBackgroundColor(Color.parseColor("#e76510"));
				} else
					holder.nameView.setBackgroundDrawable(null);
			}
		} // End-else trade system
		
	}

	/**
	 * Shows at most one status icon, checked in this order: delayed or delay-closed (except
	 * futures), forbidden, the bit-3 flag, halted, then trade status 1 or 2 (except futures). A
	 * null entry, or none of these states, hides the icon with GONE, so it takes no space.
	 */
	private void updateDelayIcon(PortfolioEntry entry) {
		if (holder.delayIcon != null) {
			CommodityRepository stockInfo = null;			
			if (entry != null) {
				stockInfo = CommodityRepository.cache.getCommodity(entry.getKey());
			}
			
			if ((entry != null)
					&& (stockInfo.getMarket() != SecurityType.Future)
					&& ((entry.realtime.isDelayed()) || (entry.realtime.isDelayClosed()))) {
				holder.delayIcon.setVisibility(View.VISIBLE);
				holder.delayIcon.setImageResource(DrawableRes.q98_delay_close_icon);	
				
			} else if ((entry != null) && entry.realtime.isForbidden()) {
				holder.delayIcon.setVisibility(View.VISIBLE);
				holder.delayIcon.setImageResource(DrawableRes.q98_forbidden_icon);
				
			} else if ((entry != null) && entry.realtime.isBit3Flag()) {
				holder.delayIcon.setVisibility(View.VISIBLE);
				holder.delayIcon.setImageResource(DrawableRes.q98_trial_icon);
				
			} else if ((entry != null) && entry.realtime.isHalted()) {
				holder.delayIcon.setVisibility(View.VISIBLE);
				holder.delayIcon.setImageResource(DrawableRes.q98_suspend_icon);
				
			} else if ((entry != null) 
					&& (stockInfo.getMarket() != SecurityType.Future) 
					&& (entry.realtime.getTradeStatus() == 1)) {
				holder.delayIcon.setVisibility(View.VISIBLE);
				holder.delayIcon.setImageResource(DrawableRes.q98_suspend_rise_icon);
				
			} else if ((entry != null) 
					&& (stockInfo.getMarket() != SecurityType.Future) 
					&& (entry.realtime.getTradeStatus() == 2)) {
				holder.delayIcon.setVisibility(View.VISIBLE);
				holder.delayIcon.setImageResource(DrawableRes.q98_suspend_fall_icon);
				
			} else {
				holder.delayIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the quote columns of the current holder. It looks up the entry by position only when
	 * bindNameAndColors has not already set currentStock, and it clears currentStock on exit so
	 * the next row looks up its own entry.
	 */
	private void bindPriceColumns(int position) {
		CommodityRepository stockInfo = null;
		
		if (currentStock == null) {
			if (dataSource.getItemCount() > position)
			{
				String stockCode = dataSource.getSymbolAt(position);
				currentStock = PortfolioManager.cacheBySymbol.get(stockCode);		
			}
			else
				currentStock = null;
		}
		
		// Called again here because onScrollStateChanged reaches this method without going through
		// getView, so the name and its background have to be refreshed from here.
		bindNameAndColors(position);	
		
		updateDelayIcon(currentStock);
		
		if (currentStock != null)
		{		
			stockInfo = CommodityRepository.cache.getCommodity(currentStock.getKey());

			// prevClose is read from getLastPrice, and every change and percent below is measured
			// against it.
			lastPrice = currentStock.realtime.getClosePrice();
			prevClose = currentStock.realtime.getLastPrice();
			
			priceChange = lastPrice - prevClose;
			// Example: a last price of 105 against 100 gives a change of 5 and 5.0 percent. A
			// prevClose of 0 gives Infinity or NaN, which the next check turns into the
			// placeholder.
			changePercent = priceChange * 100 / prevClose;
			priceText = PriceFormatter.formatPrice(stockInfo, lastPrice);

			if ((changePercent.isInfinite()) || (changePercent.isNaN())) {
				percentText = placeholderText;
			} else {
				percentText = PriceFormatter.formatPercent(changePercent, true, true);
			}
			
			changeText = PriceFormatter.formatChange(stockInfo, priceChange);
			// The two reference prices used for full-background highlighting: upLimit comes from
			// getAuxPriceA and downLimit from getAskPrice.
			upLimit = currentStock.realtime.getAuxPriceA();
			downLimit = currentStock.realtime.getAskPrice();

			// Mode 1: bid goes in priceView and ask in changeView, each colored against
			// getLastPrice, with a filled background when it equals one of the two reference
			// prices; percentView shows the last price.
			if (displayMode == 1) {
				if (lastPrice == 0)
					priceText = placeholderText;

				// A zero bid leaves the black text set by applyColumnLayout, and the formatted
				// zero is still shown.
				if (currentStock.realtime.getBidPrice() != 0) {
					if (currentStock.realtime.getBidPrice() == upLimit) {
						holder.priceView.setBackgroundColor(ColorPalette.upTextColor);
						holder.priceView.setTextColor(Color.WHITE);
					} else if (currentStock.realtime.getBidPrice() == downLimit) {
						holder.priceView.setBackgroundColor(ColorPalette.downTextColor);
						holder.priceView.setTextColor(Color.WHITE);
					} else if (currentStock.realtime.getBidPrice() > currentStock.realtime.getLastPrice()) {
						holder.priceView.setTextColor(ColorPalette.upTextColor);
					} else if (currentStock.realtime.getBidPrice() < currentStock.realtime.getLastPrice()) {
						holder.priceView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.priceView.setTextColor(Color.BLUE);
					}
				}

				holder.priceView.setText(PriceFormatter.formatPrice(stockInfo, currentStock.realtime.getBidPrice()));

				if (currentStock.realtime.getAskPrice() != 0) {
					if (currentStock.realtime.getAskPrice() == upLimit) {
						holder.changeView.setBackgroundColor(ColorPalette.upTextColor);
						holder.changeView.setTextColor(Color.WHITE);
					} else if (currentStock.realtime.getAskPrice() == downLimit) {
						holder.changeView.setBackgroundColor(ColorPalette.downTextColor);
						holder.changeView.setTextColor(Color.WHITE);
					} else if (currentStock.realtime.getAskPrice() > currentStock.realtime.getLastPrice()) {
						holder.changeView.setTextColor(ColorPalette.upTextColor);
					} else if (currentStock.realtime.getAskPrice() < currentStock.realtime.getLastPrice()) {
						holder.changeView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.changeView.setTextColor(Color.BLUE);
					}
				}

				holder.changeView.setText(PriceFormatter.formatPrice(stockInfo, currentStock.realtime.getAskPrice()));

				// Text color follows the sign of last minus prevClose. The background is then
				// replaced when last exactly equals upLimit or downLimit, and that branch switches
				// the text to white.
				if (lastPrice != 0) {
					if (lastPrice - prevClose > 0) {
						holder.percentView.setTextColor(ColorPalette.upTextColor);
					} else if (lastPrice - prevClose < 0) {
						holder.percentView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.percentView.setTextColor(Color.BLUE);
					}

					if (lastPrice.compareTo(upLimit) == 0) {
						holder.percentView.setBackgroundColor(ColorPalette.upTextColor);
						holder.percentView.setTextColor(Color.WHITE);
					} else if (lastPrice.compareTo(downLimit) == 0) {
						holder.percentView.setBackgroundColor(ColorPalette.downTextColor);
						holder.percentView.setTextColor(Color.WHITE);
					}
				}

				holder.percentView.setText(priceText);

			} else if (displayMode == 2) {
				if (currentStock.realtime.getHighPrice() != 0) {
					if (currentStock.realtime.getHighPrice() == upLimit) {
						holder.priceView.setBackgroundColor(ColorPalette.upTextColor);
						holder.priceView.setTextColor(Color.WHITE);
					} else if (currentStock.realtime.getHighPrice() == downLimit) {
						holder.priceView.setBackgroundColor(ColorPalette.downTextColor);
						holder.priceView.setTextColor(Color.WHITE);
					} else if (currentStock.realtime.getHighPrice() > currentStock.realtime.getLastPrice()) {
						holder.priceView.setTextColor(ColorPalette.upTextColor);
					} else if (currentStock.realtime.getHighPrice() < currentStock.realtime.getLastPrice()) {
						holder.priceView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.priceView.setTextColor(Color.BLUE);
					}
				}

				holder.priceView.setText(PriceFormatter.formatPrice(stockInfo, currentStock.realtime.getHighPrice()));

				if (currentStock.realtime.getLowPrice() != 0) {
					if (currentStock.realtime.getLowPrice() == upLimit) {
						holder.changeView.setBackgroundColor(ColorPalette.upTextColor);
						holder.changeView.setTextColor(Color.WHITE);
					} else if (currentStock.realtime.getLowPrice() == downLimit) {
						holder.changeView.setBackgroundColor(ColorPalette.downTextColor);
						holder.changeView.setTextColor(Color.WHITE);
					} else if (currentStock.realtime.getLowPrice() > currentStock.realtime.getLastPrice()) {
						holder.changeView.setTextColor(ColorPalette.upTextColor);
					} else if (currentStock.realtime.getLowPrice() < currentStock.realtime.getLastPrice()) {
						holder.changeView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.changeView.setTextColor(Color.BLUE);
					}
				}

				holder.changeView.setText(PriceFormatter.formatPrice(stockInfo, currentStock.realtime.getLowPrice()));

				if (lastPrice == 0) {
					changeText = placeholderText;
				} else if (priceChange > 0) {
					holder.percentView.setTextColor(ColorPalette.upTextColor);
				} else if (priceChange < 0) {
					holder.percentView.setTextColor(ColorPalette.downTextColor);
				} else {
					holder.percentView.setTextColor(Color.BLUE);
				}

				holder.percentView.setText(changeText);

			} else {

				// Any other mode: priceView and changeView get last price and change colored by
				// sign, and percentView gets a volume-or-limit value colored by where the close
				// sits between bid and ask.
				upLimit = currentStock.realtime.getAuxPriceA();
				downLimit = currentStock.realtime.getAskPrice();

				if (lastPrice == 0) {
					priceText = placeholderText;
					changeText = placeholderText;
				} else {
					if (lastPrice - prevClose > 0) {
						holder.priceView.setTextColor(ColorPalette.upTextColor);
					} else if (lastPrice - prevClose < 0) {
						holder.priceView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.priceView.setTextColor(Color.BLUE);
					}

					if (lastPrice.compareTo(upLimit) == 0) {
						holder.priceView.setBackgroundColor(ColorPalette.upTextColor);
						holder.priceView.setTextColor(Color.WHITE);
					} else if (lastPrice.compareTo(downLimit) == 0) {
						holder.priceView.setBackgroundColor(ColorPalette.downTextColor);
						holder.priceView.setTextColor(Color.WHITE);
					}

					if (priceChange > 0) {
						holder.changeView.setTextColor(ColorPalette.upTextColor);
					} else if (priceChange < 0) {
						holder.changeView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.changeView.setTextColor(Color.BLUE);
					}
				}

				holder.priceView.setText(priceText);
				holder.changeView.setText(changeText);
				// US and China markets use the deal count; other markets use getAuxPriceA. A zero
				// value shows the placeholder and leaves the color at black.
				if (Quadetec.isUsMarket() || Quadetec.isChinaMarket())
					limitPrice = currentStock.realtime.getDealCount();
				else
					limitPrice = currentStock.realtime.getAuxPriceA();

				if (limitPrice == 0) {
					valueText = placeholderText;
				} else {
					if (Quadetec.isUsMarket() || Quadetec.isChinaMarket()) {
						valueText = PriceFormatter.formatValue(stockInfo, currentStock.realtime.getDealCount());
					} else {
						valueText = PriceFormatter.formatValue(stockInfo, limitPrice);
					}

					// IN, OUT and every other result of resolveSide each get their own color. The
					// call is repeated for the second branch, with the same three prices.
					if (LimitSide.resolveSide(
							currentStock.realtime.getClosePrice(),
							currentStock.realtime.getBidPrice(),
							currentStock.realtime.getAskPrice()) == LimitSide.IN) {
						holder.percentView.setTextColor(Color.rgb(99, 99, 99));
					} else if (LimitSide.resolveSide(
							currentStock.realtime.getClosePrice(),
							currentStock.realtime.getBidPrice(),
							currentStock.realtime.getAskPrice()) == LimitSide.OUT) {
						holder.percentView.setTextColor(Color.rgb(223, 113, 56));
					} else {
						holder.percentView.setTextColor(ColorPalette.violetColor);
					}
				}

				holder.percentView.setText(valueText);
			}

			// The fourth column depends on sortMethod, and the Taiwan layout has its own case
			// numbering. A sortMethod with no matching case leaves the placeholder that
			// applyColumnLayout put there.
			if (Quadetec.isTaiwanMarket() && !Quadetec.isDefaultHomeDisabled()) {
				switch (dataSource.sortMethod) {
				case 0:
					// The deal count is formatted even when it is zero; the other branch shows the
					// placeholder for a zero count instead.
					fieldQText = PriceFormatter.formatValue(stockInfo, currentStock.realtime.getDealCount());
					holder.valueView.setTextColor(ColorPalette.violetColor);
					holder.valueView.setText(fieldQText);
					break;
				case 1:
					Float congestValue = currentStock.realtime.getAuxPriceA();
					valueText = PriceFormatter.formatValue(stockInfo, congestValue);
					
					if (currentStock.realtime.getAuxPriceA() == 0) {
						holder.valueView.setText(placeholderText);
					} else {
						holder.valueView.setText(valueText);
						if (LimitSide.resolveSide(currentStock.realtime.getClosePrice(), 
								currentStock.realtime.getBidPrice(), 
								currentStock.realtime.getAskPrice()) == LimitSide.IN) {
							
							holder.valueView.setTextColor(Color.rgb(99, 99, 99));
						} else if (LimitSide.resolveSide(currentStock.realtime.getClosePrice(), 
								currentStock.realtime.getBidPrice(), 
								currentStock.realtime.getAskPrice()) == LimitSide.OUT) {
							
							holder.valueView.setTextColor(Color.rgb(223, 113, 56));
						} else {
							holder.valueView.setTextColor(ColorPalette.violetColor);
						}
					}
					
					break;
				case 2:
					// Ratio of total volume to average volume. Example: 5000 / 1000 is shown as "5.00".
					// A zero divisor gives Infinity or NaN.
					Float ratio = (Float.valueOf(currentStock.realtime.getDealCount()))
							/(Float.valueOf(currentStock.realtime.getAverageVolume()));
					
					String dText = String.format("%.2f", ratio);
					holder.valueView.setTextColor(ColorPalette.violetColor);
					
					if ((ratio.isInfinite()) || (ratio.isNaN())) {
						// A zero average with a non-zero count shows "0.00"; when both are zero
						// the ratio is NaN and the placeholder is shown.
						if (Float.valueOf(currentStock.realtime.getAverageVolume()) == 0
								&& (Float.valueOf(currentStock.realtime.getDealCount())) != 0)
							holder.valueView.setText("0.00");
						else
							holder.valueView.setText(placeholderText);
						
						holder.valueView.setTextColor(Color.BLACK);
					} else {
						holder.valueView.setText(dText);
					}
					break;
				case 3:
					if (lastPrice == 0) {
						changeText = placeholderText;
						holder.valueView.setTextColor(Color.BLACK);
					} else if (priceChange > 0) {
						holder.valueView.setTextColor(ColorPalette.upTextColor);
					} else if (priceChange < 0) {
						holder.valueView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.valueView.setTextColor(Color.BLUE);
					}

					holder.valueView.setText(changeText);
					break;
				case 4:
				case 5:
					if (lastPrice == 0) {
						// With no last price the percent column shows a fixed zero percent in blue
						// instead of the Infinity or NaN placeholder.
						percentText = "0.00%";
						holder.valueView.setTextColor(Color.BLUE);
					} else if (priceChange > 0) {
						holder.valueView.setTextColor(ColorPalette.upTextColor);
					} else if (priceChange < 0) {
						holder.valueView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.valueView.setTextColor(Color.BLUE);
					}

					holder.valueView.setText(percentText);
					break;
					
				case 6:
					// Day range as a percent of getLastPrice. Example: high 110, low 100 and 100
					// give 10.00%; a zero divisor shows the placeholder.
					Float value = ((Float.valueOf(currentStock.realtime.getHighPrice())) - (Float.valueOf(currentStock.realtime.getLowPrice()))) / (Float.valueOf(currentStock.realtime.getLastPrice())) * 100;
					
					if ((value.isInfinite()) || (value.isNaN())) {
						holder.valueView.setTextColor(Color.BLACK);
						holder.valueView.setText(placeholderText);
					} else {
						holder.valueView.setTextColor(ColorPalette.violetColor);
						String pipStr = String.format("%.2f", value) + "%";
						holder.valueView.setText(pipStr);
						
					}
					
					break;
				case 7:
					// The same last-price coloring used for percentView in mode 1, applied here to
					// the fourth column.
					holder.valueView.setText(priceText);

					if (lastPrice != 0) {
						if (lastPrice - prevClose > 0) {
							holder.valueView.setTextColor(ColorPalette.upTextColor);
						} else if (lastPrice - prevClose < 0) {
							holder.valueView.setTextColor(ColorPalette.downTextColor);
						} else {
							holder.valueView.setTextColor(Color.BLUE);
						}

						if (lastPrice.compareTo(upLimit) == 0) {
							holder.valueView.setBackgroundColor(ColorPalette.upTextColor);
							holder.valueView.setTextColor(Color.WHITE);
						} else if (lastPrice.compareTo(downLimit) == 0) {
							holder.valueView.setBackgroundColor(ColorPalette.downTextColor);
							holder.valueView.setTextColor(Color.WHITE);
						}
					}
					break;
					
				case 8:
					// 延後收盤燈號顯示
					holder.valueView.setTextColor(Color.BLACK);
					// Shows a fixed label when the quote is delayed, otherwise four spaces, which
					// clears the column text without showing the placeholder.
					if ((currentStock.realtime.isDelayed())) {
						holder.valueView.setText("延後收盤");
					} else {
						holder.valueView.setText("    ");
					}
					break;
				}
				
			} else {
				switch (dataSource.sortMethod) {
				case 0:
					// A zero count shows the placeholder in black; otherwise the formatted count
					// is shown in violet.
					if (currentStock.realtime.getDealCount() == 0) {
						fieldQText = placeholderText;
					} else {
						fieldQText = PriceFormatter.formatValue(stockInfo, currentStock.realtime.getDealCount());
						holder.valueView.setTextColor(ColorPalette.violetColor);
					}
					holder.valueView.setText(fieldQText);
					break;
				case 1:
					// Here the volume ratio is case 1, not case 2, and it follows the same zero
					// rules as the Taiwan case.
					Float ratio = (Float.valueOf(currentStock.realtime.getDealCount()))
							/(Float.valueOf(currentStock.realtime.getAverageVolume()));						
					
					String dText = String.format("%.2f", ratio);
					holder.valueView.setTextColor(ColorPalette.violetColor);
					
					if ((ratio.isInfinite()) || (ratio.isNaN())) {
						if (Float.valueOf(currentStock.realtime.getAverageVolume()) == 0
								&& (Float.valueOf(currentStock.realtime.getDealCount())) != 0)
							holder.valueView.setText("0.00");
						else
							holder.valueView.setText(placeholderText);
						
						holder.valueView.setTextColor(Color.BLACK);
					} else {
						holder.valueView.setText(dText);
					}
					
					
					break;
				case 2:
				case 3:
					// Cases 2 and 3 both show the signed change, or the placeholder in black when
					// there is no last price.
					if (lastPrice == 0) {
						changeText = placeholderText;
						holder.valueView.setTextColor(Color.BLACK);
					} else if (priceChange > 0) {
						holder.valueView.setTextColor(ColorPalette.upTextColor);
					} else if (priceChange < 0) {
						holder.valueView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.valueView.setTextColor(Color.BLUE);
					}
					holder.valueView.setText(changeText);
					break;
					
				case 4:
				case 5:
					if (lastPrice == 0) {
						percentText = "0.00%";
						holder.valueView.setTextColor(Color.BLUE);
					} else if (priceChange > 0) {
						holder.valueView.setTextColor(ColorPalette.upTextColor);
					} else if (priceChange < 0) {
						holder.valueView.setTextColor(ColorPalette.downTextColor);
					} else {
						holder.valueView.setTextColor(Color.BLUE);
					}
					holder.valueView.setText(percentText);
					break;
					
				case 6:
					Float value = ((Float.valueOf(currentStock.realtime.getHighPrice())) - (Float.valueOf(currentStock.realtime.getLowPrice()))) / (Float.valueOf(currentStock.realtime.getLastPrice())) * 100;
					
					if ((value.isInfinite()) || (value.isNaN())) {
						holder.valueView.setTextColor(Color.BLACK);
						holder.valueView.setText(placeholderText);
					} else {
						holder.valueView.setTextColor(ColorPalette.violetColor);
						String pipStr = String.format("%.2f", value) + "%";
						holder.valueView.setText(pipStr);
						
					}
					
					break;
				case 7:
					holder.valueView.setText(priceText);
					if (lastPrice != 0) {
						if (lastPrice - prevClose > 0) {
							holder.valueView.setTextColor(ColorPalette.upTextColor);
						} else if (lastPrice - prevClose < 0) {
							holder.valueView.setTextColor(ColorPalette.downTextColor);
						} else {
							holder.valueView.setTextColor(Color.BLUE);
						}

						if (lastPrice.compareTo(upLimit) == 0) {
							holder.valueView.setBackgroundColor(ColorPalette.upTextColor);
							holder.valueView.setTextColor(Color.WHITE);
						} else if (lastPrice.compareTo(downLimit) == 0) {
							holder.valueView.setBackgroundColor(ColorPalette.downTextColor);
							holder.valueView.setTextColor(Color.WHITE);
						}
					}
					break;
				// The delayed label is case 9 in this layout, where the Taiwan layout uses case 8.
				case 9:
					holder.valueView.setTextColor(Color.BLACK);
					if ((currentStock.realtime.isDelayed())) {
						holder.valueView.setText("延後收盤");
					} else {
						holder.valueView.setText("    ");
					}
					break;			
				}
			}
		}
		else
		{
			// With no entry, the name is also replaced by the placeholder, overriding what
			// bindNameAndColors set.
			holder.nameView.setText(placeholderText);
			holder.priceView.setText(placeholderText);
			holder.changeView.setText(placeholderText);
			holder.percentView.setText(placeholderText);
			
			if (holder.extraView1 != null) {
				holder.extraView1.setText(placeholderText);
				holder.extraView2.setText(placeholderText);
				holder.extraView3.setText(placeholderText);
			}
		}
		
		// Needed for the scroll-idle loop, which does not pass through getView's reset; without it
		// the next visible row would reuse this entry.
		currentStock = null;

		
	}

	// 自動調整報價5個欄位的寬度
	// priceView/changeView/percentView/valueView/rowLayout的欄位寬度,背景色都在這裡設定
	private void applyColumnLayout() {
		LinearLayout.LayoutParams layoutParam = null;
		// Fixed width for remaining columns
		layoutParam = new LinearLayout.LayoutParams(
				PortfolioActivity.screenWidth / 5,
				LinearLayout.LayoutParams.FILL_PARENT);
		holder.rowLayout.setLayoutParams(layoutParam);


		layoutParam = new LinearLayout.LayoutParams(
				PortfolioActivity.screenWidth / 5,
				LinearLayout.LayoutParams.FILL_PARENT);
		holder.priceView.setLayoutParams(layoutParam);

		layoutParam = new LinearLayout.LayoutParams(
				PortfolioActivity.screenWidth / 5,
				LinearLayout.LayoutParams.FILL_PARENT);
		holder.changeView.setLayoutParams(layoutParam);

		layoutParam = new LinearLayout.LayoutParams(
				PortfolioActivity.screenWidth / 5,
				LinearLayout.LayoutParams.FILL_PARENT);
		holder.percentView.setLayoutParams(layoutParam);

		layoutParam = new LinearLayout.LayoutParams(
				PortfolioActivity.screenWidth / 5,
				LinearLayout.LayoutParams.FILL_PARENT);
		holder.valueView.setLayoutParams(layoutParam);

		// Resetting background, text color, line mode and text here is what keeps a recycled row
		// from showing the previous symbol's highlight.
		holder.priceView.setBackgroundColor(ColorPalette.transparentColor);
		holder.changeView.setBackgroundColor(ColorPalette.transparentColor);
		holder.percentView.setBackgroundColor(ColorPalette.transparentColor);
		holder.valueView.setBackgroundColor(ColorPalette.transparentColor);
		
		holder.rowLayout.setBackgroundColor(ColorPalette.transparentColor);

		holder.priceView.setTextColor(Color.BLACK);
		holder.changeView.setTextColor(Color.BLACK);
		holder.percentView.setTextColor(Color.BLACK);
		holder.valueView.setTextColor(Color.BLACK);
		
		holder.priceView.setSingleLine();
		holder.changeView.setSingleLine();
		holder.percentView.setSingleLine();
		holder.valueView.setSingleLine();
		
		holder.priceView.setText(placeholderText);
		holder.changeView.setText(placeholderText);
		holder.percentView.setText(placeholderText);
		holder.valueView.setText(placeholderText);
		
		if (holder.extraView1 != null) {
			holder.extraView1.setBackgroundColor(ColorPalette.transparentColor);
			holder.extraView2.setBackgroundColor(ColorPalette.transparentColor);
			holder.extraView3.setBackgroundColor(ColorPalette.transparentColor);
			holder.extraView1.setTextColor(Color.BLACK);
			holder.extraView2.setTextColor(Color.BLACK);
			holder.extraView3.setTextColor(Color.BLACK);
		}
		// Only priceView has its typeface reset, which puts it back to the normal style on every
		// bind.
		holder.priceView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			// do nothing
			break;
		// When scrolling stops, every visible child is bound again with fresh quotes. Child i is
		// at adapter position getFirstVisiblePosition() + i.
		case OnScrollListener.SCROLL_STATE_IDLE:
			{
				showPlaceholder = false;

				int firstPos = view.getFirstVisiblePosition();
				int lastPos = view.getLastVisiblePosition();
				int visibleItems = view.getChildCount();
				int visibleIndex;

				for (int i = 0; i < visibleItems; i++) {
					// The shared holder field must point to this child before bindPriceColumns
					// runs, because the bind methods read the holder only through that field.
					holder = (ViewHolder) view.getChildAt(i).getTag();
					
					visibleIndex = firstPos + i;

					bindPriceColumns(visibleIndex);
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	/**
	 * 載入選股條件
	 */
	void loadConditions(final Context context) {
		if (loadingConditions) {
		    return; 
		}
		loadingConditions = true;
		// 載入條件股票代碼
		loadConditionCodes(context);
		// 如果尚未初始化DB物件則先初始化
		if (conditionDb == null) {
			conditionDb = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
		}
		// 開一條新執行緒處理選股條件
		new Thread(new Runnable() {
			public void run() {
				// The lock on watchCodes covers the whole scan and the call to refreshList.
				// loadingConditions is cleared only after the lock is released.
				synchronized (watchCodes) {
				    // 迭代處理自選股清單
				    for (int i = 0; i < watchCodes.size(); i++) {
				        HashMap<String, Object> map = new HashMap<String, Object>();
				        String code = watchCodes.get(i);
				        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(code);
				        // 1. 該股quoteCache未初始化則略過該股,
				        // 否則後面找不到StockInfo時會有 nullpointer 的問題
				        if (entry == null) {
				            continue;
				        }
				        // 2. 取得目前即時報價
				    	CommodityRepository stockInfo = CommodityRepository.cache.getCommodity(code);
				    	RealtimeQuoteCache rt = entry.realtime;
				        Cursor c;
				        boolean isLongConditionAlert = false;
				        boolean isShortConditionAlert = false;
				        // 3. 查詢條件-多單
				        c = conditionDb.queryByCommodity("WatchListNotifyCondition_long", code);
						isLongConditionAlert = c.moveToFirst();
						c.close();
						// 4. 查詢條件-空單
						c = conditionDb.queryByCommodity("WatchListNotifyCondition_short", code);
						isShortConditionAlert = c.moveToFirst();
						c.close();
						// 5. 處理技術指標警訊
						
						List<PriceBar> barList = entry.dataStore.getDailyBars();
						boolean isSellSignal = false;
						boolean isBuySignal = false;
						ArrayList<EquationScreener.Signal> screenerSignals;
						
						if (Quadetec.isTradingSystemMode()
								&& !Quadetec.isTrendProduct()) {
							
							equationScreener.setBars(barList, true);
							// Signals are requested for the last bar. An empty bar list gives an
							// index of -1.
							int index = barList.size() - 1;
							
							equationScreener.setBars(barList, true);
							screenerSignals = equationScreener.findSignals(index);
							
							// A signal counts only when the matching condition exists, and the
							// authority check below can clear either result.
							isBuySignal = (isLongConditionAlert && !(screenerSignals.isEmpty()));
							isSellSignal = (isShortConditionAlert && !(screenerSignals.isEmpty()));

							if (!Client.getAuthManager().getServiceInfo().getAuthority().isStrategyAlert())
								isBuySignal = false;
							
							// The buy result is stored under the first Buy key and the sell result
							// under the second Buy key; both Sell keys are false.
							map.put("isSellStrategyAlert", false);
							map.put("isBuyStrategyAlert", isBuySignal);							
						
							if (!Client.getAuthManager().getServiceInfo().getAuthority().isStrategyAlert())
								isSellSignal = false;
							
							map.put("isSellStrategyAlert2", false);
							map.put("isBuyStrategyAlert2", isSellSignal);		
							
							synchronized (strategyAlerts) {
								strategyAlerts.put(code, map);
							}
						} // isTradingSystemMode
				    }
				    // 迭代結束後通知UI thread
				    refreshList();
				}
				loadingConditions = false;
			}
		}).start();
	}

	// 將條件股票load到緩存List裡
	private void loadConditionCodes(Context context) {
		// 如果尚未初始化DB物件則先初始化
		if (conditionDb == null)
			conditionDb = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
				
		// 清空目前資料
		watchCodes.clear();
		longConditionCodes.clear();
		shortConditionCodes.clear();
		
		// loadConditions selects which condition type getCommodityIds returns next, so each load
		// must come before its read.
		conditionDb.loadConditions(1);//做多
		longConditionCodes = conditionDb.getCommodityIds();        
		for (String item : longConditionCodes) {
			watchCodes.add(item);
		}
		
		conditionDb.loadConditions(2);//放空
		shortConditionCodes = conditionDb.getCommodityIds();        
		for (String item : shortConditionCodes) {
			if (!watchCodes.contains(item))
				watchCodes.add(item);
		}
	}

	/**
	 * post runs the refresh on the thread of the data source's view, so this method can be called
	 * from the condition thread.
	 */
	private void refreshList() {
		dataSource.post(new Runnable() {
			public void run() {
				dataSource.listAdapter.notifyDataSetChanged();
			}
		});
	}
}
