/*
 * Feeds a watchlist ListView from a list of symbol keys and draws each row in one of two layouts:
 * a name column with a status or action icon (quoted mode), or a data row that shows either
 * realtime quote columns or one page of judge metrics chosen by the WatchlistView. Row values come
 * from the shared PortfolioManager.cacheBySymbol quote cache, CommodityRepository.cache and the
 * per-symbol snapshot maps the view exposes; getValueOf turns them into floats, buildJudgeValues
 * formats them as text, and bindJudgeColumns colors them. Favorites are kept in PreferenceStore
 * under the symbol prefix plus the "isFav", "close" and "date" suffixes, and alert and notify
 * conditions are kept in a WatchListNotifyStore database. The holder field points at the row being
 * bound, so the bind helpers are only meaningful inside getView after holder has been set. Remove
 * mode, add mode and the selected array change what the quoted-mode status icon shows.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.rt.room.ChannelSnapshot;
import com.quadetec.android.quadetec.data.rt.room.CashSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeDividendSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeGrowthSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeIndicatorSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeMomentumSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeOtherSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgePatternSnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeProfitabilitySnapshot;
import com.quadetec.android.quadetec.data.rt.room.JudgeRiskSnapshot;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.chart.ChartState;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Also registered as a scroll listener, but both scroll callbacks below return without doing
 * anything.
 */
public class WatchlistAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	/**
	 * Fixed colors for judge page 1, whose ten columns cycle through gold, green, red, purple and
	 * blue twice.
	 */
	private final static int COLOR_PURPLE = Color.parseColor("#BA55D3");
	private final static int COLOR_RED = Color.parseColor("#FF0000");
	private final static int COLOR_GREEN = Color.parseColor("#228B22");
	private final static int COLOR_BLUE = Color.parseColor("#0072E3");
	private final static int COLOR_GOLD = Color.parseColor("#FFD700");


	/**
	 * Caches the child views of one inflated row and is stored in that row's tag. Quoted-mode rows
	 * fill only symbolView and statusIcon; data rows fill the other fields and leave those two
	 * null.
	 */
	class ViewHolder {
		FontFitTextView symbolView;
		FontFitTextView dealView;
		FontFitTextView raiseView;
		FontFitTextView upRatioView;
		FontFitTextView totalVolView;
		FontFitTextView yesterdayVolView;
		FontFitTextView addPriceView;
		FontFitTextView trackRatioView;
		FontFitTextView trackDayView;
		ImageView addIcon;
		ImageView statusIcon;
		ImageView removeIcon;
		ImageView addTrackIcon;

		ViewGroup realRow;
		ViewGroup judgeRow;
		/**
		 * Sixteen slots match the sixteen judge cells looked up by id in getView. bindJudgeColumns
		 * hides groups past the page's column count and writes texts only up to that count, so a
		 * judge page can have at most 16 columns.
		 */
		final TextView[] judgeTexts = new TextView[16];
		final ViewGroup[] judgeGroups = new ViewGroup[16];
	}

	private LayoutInflater inflater;
	/**
	 * Reassigned by every getView call; bindItemText, bindJudgeColumns and updateStatusIcon read
	 * this field instead of taking the holder as an argument.
	 */
	ViewHolder holder;
	/**
	 * Symbol keys in display order. getCount and getView lock on this list object. setItems and
	 * setItemsSilently replace it with a copy of the caller's list, so later changes to the
	 * caller's list do not reach the adapter.
	 */
	public List<String> items = new ArrayList<String>();
	WatchlistView source;
	Context context;
	Dialog dialog;
	public BaseAdapter headerAdapter;
	ListViewHeadScroll headScroll;

	/**
	 * Chooses the name-column layout; set only by the three-argument constructor.
	 */
	boolean quotedMode = false;
	/**
	 * Fetched lazily by the favorite helpers the first time one of them runs.
	 */
	PreferenceStore favoriteStore;
	public boolean noAlert = false;

	/**
	 * Each field holds only the listener built most recently; every getView call creates new
	 * instances and attaches those to the row.
	 */
	private View.OnClickListener addListener;
	private View.OnClickListener removeListener;

	private View.OnClickListener favoriteListener;
	private View.OnClickListener removeFavoriteListener;

	/**
	 * Created lazily, with the database name "db_NotifyAndAlertCondition", by whichever method
	 * needs it first.
	 */
	WatchListNotifyStore notifyDb;
	private String[] portfolioNames;
	/**
	 * Filled by showAddAlertDialog before its dialogs open; the dialog callbacks read these fields
	 * at click time rather than copies taken when the dialog opened.
	 */
	private String[] actionItems;
	/**
	 * Stays -1 until showAddAlertDialog stores getNotifyAction's result here.
	 */
	private int actionType = -1;

	/**
	 * Only quoted-mode rows read these flags; getView checks removeMode first, so it wins when
	 * both are on.
	 */
	private boolean removeMode = false;
	private boolean addMode = false;
	/**
	 * Per-position selection flags for remove mode. setSelected creates them with 50 slots and
	 * grows them to fit a larger position. Reads out of range are caught and count as unselected.
	 */
	public boolean[] selected ;

	/**
	 * Builds an adapter that uses the data-row layout, because quotedMode keeps its false default.
	 */
	public WatchlistAdapter(Context context, WatchlistView source) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.source = source;
	}

	/**
	 * Same as the two-argument form, with quoteMode choosing the name-column layout.
	 */
	public WatchlistAdapter(Context context, WatchlistView source, boolean quoteMode) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.source = source;
		this.quotedMode = quoteMode;
	}

	/**
	 * A null list counts as empty; otherwise the size is read under the list's lock.
	 */
	public int getCount() {
		if (items != null) {
			synchronized(items){
				return items.size();
			}
		} else {
			return 0;
		}
	}

	/**
	 * Always null; callers get row keys through items by position instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

  /**
   * Reuses convertView when the list hands one back and reads its holder from the tag; otherwise
   * it inflates the layout for the current mode, looks up the children once and stores the holder
   * in the tag. The whole bind runs while holding the items lock, so the key read by position
   * comes from the same list that getCount measured.
   */
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
	// A ViewHolder keeps references to children views to avoid unneccessary
    // calls to findViewById() on each row.

	View rowView;
	// Quoted mode: one row shows the security name plus a status, trash or add icon.
	if (quotedMode) {
		synchronized (items) {
			if (convertView == null) {
				rowView = inflater.inflate(AppResources.LayoutRes.quoted_watchlist_stockname_item, null);
				holder = new ViewHolder();

				// Creates a ViewHolder and store references to the two children views
				holder.symbolView = (FontFitTextView) rowView.findViewById(AppResources.IdRes.Q98T_Watchlist_head_symbol);
				// In this layout the status icon is also the icon that remove mode and add mode
				// replace.
				holder.statusIcon = (ImageView) rowView.findViewById(AppResources.IdRes.delay_close_view);
				// 跑馬燈
				if (Quadetec.isUsMarket()) {
					// US-market names scroll as a marquee instead of shrinking to fit, so resizing
					// is turned off; a TextView only runs its marquee while selected, which is why
					// setSelected(true) is called.
					holder.symbolView.setMaxLines(1);
					holder.symbolView.setNeedResize(false);
					holder.symbolView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					holder.symbolView.setSelected(true);
					holder.symbolView.setSingleLine();
				}


				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (ViewHolder) rowView.getTag();
			}

			// With the view-wide marquee flag off, a repeat limit of 0 stops scrolling on recycled
			// rows as well as on new ones.
			if (Quadetec.isUsMarket() && !WatchlistView.marqueeEnabled)
				holder.symbolView.setMarqueeRepeatLimit(0);

	        // Bind the data efficiently with the holder.
        	String key = items.get(position);
        	// When the key has no cache entry, the name block below is skipped, so a recycled row
        	// keeps the name it showed before.
        	PortfolioEntry pe = PortfolioManager.cacheBySymbol.get(key);

        	if (pe != null) {

        		CommodityRepository info = CommodityRepository.cache.getCommodity(key);

        		// US market shows the name for indices and the exchange value for everything else;
        		// other markets always show the name; an unknown commodity gives an empty name.
        		String name;
				if (info == null)
					name = "";
				else if (Quadetec.isUsMarket()){
					if (info.getMarket() ==  SecurityType.Index || info.getMarket() == SecurityType.MarketIndex )
		        		name = info.getName();
	        		else
	        		    name = info.getExchange();
				}
				else
					name = info.getName();

				// The text is reset only when the name changed, so a marquee in progress is not
				// restarted on every refresh; a changed name gets repeat limit 1 and scrolls once.
				CharSequence oldSymbolText = holder.symbolView.getText();
				if (oldSymbolText == null || !oldSymbolText.equals(name)) {
					// 跑馬燈
					if (Quadetec.isUsMarket() && WatchlistView.marqueeEnabled)
						holder.symbolView.setMarqueeRepeatLimit(1);

					holder.symbolView.setText(name);
				}
				holder.symbolView.setTextColor(Color.WHITE);
        	}

			// Sets the icon from trading state first; the remove and add branches below can then
			// replace or hide it.
			updateStatusIcon(pe);

        	// Remove mode: trash icon, hidden when the symbol has a notify or alert condition and
        	// belongs to no other portfolio.
        	if (removeMode) {
        		holder.statusIcon.setVisibility(View.VISIBLE);
        		holder.statusIcon.setImageResource(AppResources.DrawableRes.earlylearner_trashcan);

        		if ((WatchlistView.notifySymbols.contains(key) || WatchlistView.alertSymbols.contains(key))
        				&& !PortfolioManager.isItemInOtherPortfolio(key) ){

        			holder.statusIcon.setVisibility(View.GONE);
        		}
				// A null selected array or a position past its end throws here, and the catch
				// treats the row as unselected.
				try {
					if(selected[position])
						holder.statusIcon.setSelected(true);
					else
						holder.statusIcon.setSelected(false);

				} catch (Exception e) {
					holder.statusIcon.setSelected(false);
				}
        	} else if (addMode) {
        		holder.statusIcon.setVisibility(View.VISIBLE);
        		holder.statusIcon.setImageResource(AppResources.DrawableRes.earlylearner_add_action);
        		CommodityRepository firstdata = CommodityRepository.cache.getCommodity(key);
        		if (WatchlistView.notifySymbols.contains(key) || WatchlistView.alertSymbols.contains(key)) {
        			holder.statusIcon.setVisibility(View.GONE);
        		}
        		if (firstdata != null) {
        			if (firstdata.getMarket() ==  SecurityType.Index || firstdata.getMarket() == SecurityType.MarketIndex) {
        				holder.statusIcon.setVisibility(View.GONE);
        			}
        		}
        		holder.statusIcon.setSelected(false);
        	} else {
        		if (selected != null) {
        			selected = null;
        		}
        	}
		}
	} else {
		// Data-row mode: realtime columns or judge columns in the same inflated layout.
		synchronized (items) {
			if (convertView == null) {
				holder = new ViewHolder();

				// Inflate a new view and setup the view holder for future use
				rowView = inflater.inflate(AppResources.LayoutRes.quoted_watchlist_item, null);

				holder.realRow = (ViewGroup) rowView.findViewById(AppResources.IdRes.item_real);
				holder.judgeRow = (ViewGroup) rowView.findViewById(AppResources.IdRes.item_judge);

				holder.dealView = (FontFitTextView) rowView.findViewById(AppResources.IdRes.Q98T_Watchlist_item1_deal);
				holder.raiseView = (FontFitTextView) rowView.findViewById(AppResources.IdRes.Q98T_Watchlist_item1_raise);
				holder.upRatioView = (FontFitTextView) rowView.findViewById(AppResources.IdRes.Q98T_Watchlist_item1_upRation);
				holder.totalVolView = (FontFitTextView) rowView.findViewById(AppResources.IdRes.Q98T_Watchlist_item1_total_vol);
				holder.yesterdayVolView = (FontFitTextView) rowView.findViewById(AppResources.IdRes.Q98T_Watchlist_item1_yesterday_vol);
				holder.addPriceView = (FontFitTextView) rowView.findViewById(AppResources.IdRes.Q98T_Watchlist_item1_addPrice);
				holder.trackRatioView = (FontFitTextView) rowView.findViewById(AppResources.IdRes.Q98T_Watchlist_item1_trackRation);
				holder.trackDayView = (FontFitTextView) rowView.findViewById(AppResources.IdRes.Q98T_Watchlist_item1_trackDay);
				holder.addIcon = (ImageView) rowView.findViewById(AppResources.IdRes.Head_add);
				holder.addTrackIcon = (ImageView) rowView.findViewById(AppResources.IdRes.Head_add_track);
				holder.removeIcon = (ImageView) rowView.findViewById(AppResources.IdRes.Head_remove);

				holder.judgeTexts[0] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_1);
				holder.judgeTexts[1] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_2);
				holder.judgeTexts[2] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_3);
				holder.judgeTexts[3] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_4);
				holder.judgeTexts[4] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_5);
				holder.judgeTexts[5] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_6);
				holder.judgeTexts[6] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_7);
				holder.judgeTexts[7] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_8);
				holder.judgeTexts[8] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_9);
				holder.judgeTexts[9] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_10);
				holder.judgeTexts[10] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_11);
				holder.judgeTexts[11] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_12);
				holder.judgeTexts[12] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_13);
				holder.judgeTexts[13] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_14);
				holder.judgeTexts[14] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_15);
				holder.judgeTexts[15] = (TextView) rowView.findViewById(AppResources.IdRes.watchlist_judge_item_16);
				holder.judgeGroups[0] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_1);
				holder.judgeGroups[1] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_2);
				holder.judgeGroups[2] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_3);
				holder.judgeGroups[3] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_4);
				holder.judgeGroups[4] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_5);
				holder.judgeGroups[5] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_6);
				holder.judgeGroups[6] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_7);
				holder.judgeGroups[7] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_8);
				holder.judgeGroups[8] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_9);
				holder.judgeGroups[9] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_10);
				holder.judgeGroups[10] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_11);
				holder.judgeGroups[11] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_12);
				holder.judgeGroups[12] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_13);
				holder.judgeGroups[13] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_14);
				holder.judgeGroups[14] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_15);
				holder.judgeGroups[15] = (ViewGroup) rowView.findViewById(AppResources.IdRes.watchlist_judge_16);

				holder.addTrackIcon.setFocusable(true);
				holder.addTrackIcon.setFocusableInTouchMode(true);
				holder.addTrackIcon.setClickable(true);

				rowView.setTag(holder);
	        } else {
	        	rowView = convertView;
	        	holder = (ViewHolder) rowView.getTag();
	        }

			// Only one of the two sub-rows is visible at a time. Listeners are attached again on
			// every call because a recycled row may now stand for a different position.
			if (source.isJudgePageActive()) {
				holder.realRow.setVisibility(View.GONE);
				holder.judgeRow.setVisibility(View.VISIBLE);
				bindJudgeColumns(position);
			} else {
				holder.judgeRow.setVisibility(View.GONE);
				holder.realRow.setVisibility(View.VISIBLE);
				// The favorite icon state is set before the listeners that toggle it are attached.
				updateFavoriteIcon(position, items, holder.addTrackIcon, holder.trackDayView);
				// Each listener captures this position and the current items list, and reads the
				// key from them when clicked.
				holder.addIcon.setOnClickListener(createAddListener(position, items));
				holder.removeIcon.setOnClickListener(createRemoveListener(position, items));
				holder.addTrackIcon.setOnClickListener(createFavoriteListener(position, items, holder.addTrackIcon, holder.trackDayView));
				holder.trackDayView.setOnClickListener(createRemoveFavoriteListener(position, items, holder.addTrackIcon, holder.trackDayView));
		        // Bind the data efficiently with the holder.
		        bindItemText(items, position);
			}
	    }
	}

	return rowView;
  }

	/**
	 * False for index securities. Otherwise the answer depends on the stored action from
	 * getNotifyAction: only 0, which is also the value when there is no condition row, allows a
	 * new alert; 1, 2 and any other value refuse.
	 */
	private boolean canAddAlert( String key ){
		CommodityRepository firstdata = CommodityRepository.cache.getCommodity(key);
		int alertNow = getNotifyAction(key);

		if (firstdata != null)
			if ( firstdata.getMarket() == SecurityType.Index || firstdata.getMarket() == SecurityType.MarketIndex ){
				return false;
			}

		switch (alertNow){
		case 0 :
			return true;
		case 1 :
			return false;
		case 2 :
			return false;
		}
		return false;
	}

  /**
   * Fills the realtime columns of the current holder. It returns without touching the views when
   * the key has no cache entry, so a recycled row keeps its old text.
   */
  private void bindItemText(List<String> items, int position) {
	  String key = items.get(position);
	  PortfolioEntry pe = PortfolioManager.cacheBySymbol.get(key);
	  if (pe == null) return;

		CommodityRepository info = CommodityRepository.cache.getCommodity(key);
		RealtimeQuoteCache rtc = pe.realtime;

		// now is rtc.getClosePrice() and yes is rtc.getLastPrice(); diff is the change that feeds
		// the raise and upRation columns.
		float now = rtc.getClosePrice();
		float yes = rtc.getLastPrice();
		float diff = now - yes;

		// close is the price saved when the symbol was added to favorites, or 0 when none was
		// saved; the lookup uses the part of the exchange string before the first ":".
		float close = getFavoriteClose(pe.getExchange());
		String itemDate = getFavoriteDate(pe.getExchange());

		// Change from the saved favorite price to the current price.
		float trackRatio = now - close;

		// Differences smaller than 0.00005 in magnitude are treated as zero, so float noise such
		// as 10.12f minus 10.11999f prints and colors as no change.
		if (Math.abs(trackRatio)<0.00005)
		{
			trackRatio = 0F;
		}

		String addPrice;
		String trackRation;
		String raise;
		String upRation;
		String total_vol;
		String yesterday_vol;
		String deal;

		// The saved price is formatted with the commodity's own price rules.
		addPrice = PriceFormatter.formatPrice(info, close);

		// 加入自選日到現價的漲跌金額與漲跌幅度
		if (now == 0.0f || close == 0.0f) {
			// Four dashes stand for a value that cannot be computed: here there is either no
			// current trade or no saved favorite price.
			trackRation = "----";
		} else {
			// The base of the percentage is the formatted add price parsed back to a float, so the
			// percentage is computed from the price the row shows.
			trackRation = PriceFormatter.formatChange(trackRatio, Float.parseFloat(addPrice), true, true);
		}

		// The day's change needs both a current price and a previous price.
		if (now == 0.0f || yes == 0.0f) {
			raise = "----";
		} else {
			raise = PriceFormatter.formatPrice(key, diff);
		}

		// The percentage, today's volume and yesterday's volume need only a current trade;
		// yesterday's volume is also dashed when it is negative.
		if (now == 0.0f) {
			upRation = "----";
		} else {
			upRation = PriceFormatter.formatChange(diff, yes, true, true);
		}

		if (now == 0.0f) {
			total_vol = "----";
		} else {
			total_vol = PriceFormatter.formatVolume(info,rtc.getDealCount());
		}

		if (now == 0.0f || rtc.getYesterdayVolume() < 0)	{
			yesterday_vol = "----";
		} else {
			yesterday_vol = PriceFormatter.formatVolume(info,rtc.getYesterdayVolume());
		}

		// Starts as dashes. In the US market it is filled only for commodities whose code is "US",
		// rounded by size: below 1000 to two decimals, below 100000 to one decimal, otherwise to a
		// whole number. Other US-market codes keep the dashes.
		deal = "----";
		if(Quadetec.isUsMarket()){

			if (info != null) {
			    if (info.getCode().toString().compareTo("US") == 0) {
			        float fnow = rtc.getClosePrice();
			        Float fNow = new Float(fnow);
			        // Example: 987.654 becomes Math.round(98765.4) = 98765, then 98765 / 100 =
			        // 987.65, printed "987.65"; 1234.56 takes the next branch and prints "1234.6".
			        if (fnow < (int)Math.pow(10, 3)) {
			            fnow = Math.round(fNow * (int)Math.pow(10, 2)) / (float) (int)Math.pow(10, 2);
			            deal = String.format("%.2f", fnow) ;
			        }else if (fnow >= (int)Math.pow(10, 3) && fnow < (int)Math.pow(10, 4)) {
			            fnow = Math.round(fNow * (int)Math.pow(10, 1)) / (float) (int)Math.pow(10, 1);
			            deal = String.format("%.1f", fnow);
			        }else if (fnow >= (int)Math.pow(10, 4) && fnow < (int)Math.pow(10, 5)) {
			            fnow = Math.round(fNow * (int)Math.pow(10, 1)) / (float) (int)Math.pow(10, 1);
			            deal = String.format("%.1f", fnow);
			        }else if (fnow >= (int)Math.pow(10, 5) && fnow < (int)Math.pow(10, 6)) {
			            deal = String.format("%.0f", (float) Math.round(fNow));
			        }else{
			            deal = String.format("%.0f", (float) Math.round(fNow));
			        }

			    }
			}
		}
		else {
			// Outside the US market the commodity's formatter decides the decimals.
			deal = PriceFormatter.formatPrice(info, rtc.getClosePrice());
		}

		if (info != null && Quadetec.isUsMarket()) {
			if (info.getMarket() == SecurityType.Index || info.getMarket() == SecurityType.MarketIndex) {
				info.getName();
			} else {
				info.getExchange();
			}
		} else if (info != null) {
			info.getName();
		}

		// Writes the column texts first, because the track check below compares the texts the
		// views now show.
		holder.dealView.setText(deal);
		holder.raiseView.setText(raise);
		holder.upRatioView.setText(upRation);
		holder.totalVolView.setText(total_vol);
		holder.yesterdayVolView.setText(yesterday_vol);
		holder.addPriceView.setText(addPrice);

		// When the shown price text equals the shown add price and a saved price exists, the track
		// column is forced to "0.00%", even if the raw floats differ beyond the displayed digits.
		if (holder.dealView.getText().equals(holder.addPriceView.getText()) && close > 0){
			holder.trackRatioView.setText("0.00%");
		}else{
			holder.trackRatioView.setText(trackRation);
		}

		// An empty stored date shows as dashes.
		holder.trackDayView.setText((itemDate.equals("")) ? "----" : itemDate);

		// The change and percentage take a color from applyChangeTextColor; the other columns use
		// -1, which as a color int is 0xFFFFFFFF, the same value as Color.WHITE.
		applyChangeTextColor(rtc, rtc.getClosePrice(), holder.upRatioView);
		applyChangeTextColor(rtc, rtc.getClosePrice(), holder.raiseView);
		holder.totalVolView.setTextColor(-1);
		holder.yesterdayVolView.setTextColor(-1);
		holder.addPriceView.setTextColor(-1);
		holder.trackDayView.setTextColor(-1);
		holder.dealView.setTextColor(-1);

		// The track column stays white when there is no saved price, no change, or the forced
		// "0.00%"; otherwise pickChangeColor compares the saved price with the current price.
		boolean needCompareTrack = (close == 0.0F || trackRatio == 0.0F || holder.trackRatioView.getText().equals("0.00%") ? true : false);
		holder.trackRatioView.setTextColor(needCompareTrack ? Color.WHITE : ColorPalette.pickChangeColor(close, rtc.getClosePrice()));
   }

  /**
   * Same naming rule as the quoted-mode row: US indices by name, other US securities by exchange
   * value, other markets by name, and "" for an unknown key.
   */
  String getDisplayName(String key) {
		CommodityRepository info = CommodityRepository.cache.getCommodity(key);

		if (info != null) {
			if (Quadetec.isUsMarket())
				if (info.getMarket() ==  SecurityType.Index || info.getMarket() == SecurityType.MarketIndex)
            		return info.getName();
        		else
        		    return info.getExchange();
			else
				return info.getName();
		} else {
			return "";
		}
  }

  /**
   * Produces the eight realtime column texts for a key, in this order: price, change, percentage,
   * volume, yesterday's volume, add price, track percentage and favorite date. It returns an empty
   * array for an uncached key. Unlike bindItemText it uses "" instead of dashes for missing
   * values, and takes the raw saved price as the track base.
   */
  private String[] buildRowValues(String key) {
	  PortfolioEntry pe = PortfolioManager.cacheBySymbol.get(key);
	  if (pe == null) return new String[0];

	  CommodityRepository info = CommodityRepository.cache.getCommodity(key);
	  RealtimeQuoteCache rtc = pe.realtime;
	  // The current price, or the previous price when there is no trade, or NaN when neither
	  // exists; formatPrice prints NaN as dashes in the US market.
	  float lastPrice = getLastPrice(key);
	  float diff = rtc.getClosePrice() - rtc.getLastPrice();
	  float close = getFavoriteClose(pe.getExchange());
	  float trackRatio = rtc.getClosePrice() - close;
	  if (Math.abs(trackRatio)<0.00005){
		  trackRatio = 0F;
	  }

	  // Each column is blank when its inputs are zero, matching the conditions used by
	  // bindItemText.
	  String trackRation = (rtc.getClosePrice() == 0f || close == 0f) ? "" :
			  PriceFormatter.formatChange(trackRatio, close, true, true);
	  String raise = (rtc.getClosePrice() == 0f || rtc.getLastPrice() == 0f) ? "" :
			  PriceFormatter.formatPrice(key, diff);
	  String upRation = (rtc.getClosePrice() == 0f) ? "" :
			  PriceFormatter.formatChange(diff, rtc.getLastPrice(), true, true);
	  String total_vol = (rtc.getClosePrice() == 0f) ? "" :
			  PriceFormatter.formatVolume(info,rtc.getDealCount());
	  String yesterday_vol = (rtc.getClosePrice() == 0f) ? "" :
			  PriceFormatter.formatVolume(info,rtc.getYesterdayVolume());
	  String addPrice = PriceFormatter.formatPrice(info, close);
	  // The date column is filled only for favorites.
	  String date = (isFavorite(key)) ? getFavoriteDate(pe.getExchange()) : "";
	  // The track column is forced to "0.00%" only when the float price equals the saved price
	  // exactly and a saved price exists.
	  return new String[] {
			  formatPrice(key, lastPrice), raise, upRation, total_vol, yesterday_vol,
			  addPrice, (lastPrice == close && close > 0f) ? "0.00%" : trackRation, date };
  }

  /**
   * Text for one row: the judge texts, using the page's column count, while a judge page is
   * active, otherwise the eight realtime texts.
   */
  String[] getRowValues(String key) {
	  if (source.isJudgePageActive()) {
		  return buildJudgeValues(key);
	  }
	  return buildRowValues(key);
  }

  /**
   * Builds the column texts, shows one cell group per value and hides the rest, then chooses a
   * color for each cell by page. Every cell starts white, and each page case overrides colors for
   * its own columns.
   */
  private void bindJudgeColumns(int position) {
	  String[] values = buildJudgeValues(items.get(position));
	  // Sized to the value count. Pages 0 and 1 replace it with fixed arrays of seven and ten
	  // colors, so their column counts must not exceed those lengths.
	  int[] fallbackColors = new int[values.length];
	  Arrays.fill(fallbackColors, Color.WHITE);

	  for (int index = 0; index < holder.judgeGroups.length; index++) {
		  holder.judgeGroups[index].setVisibility(index < values.length ? View.VISIBLE : View.GONE);
	  }

	  int page = source.getJudgePage();
	  // Flag pages 1, 2 and 8 center their letters; all other pages, page 9 included, align the
	  // text to the end.
	  int textGravity = (page == 1 || page == 2 || page == 8) ?
			  Gravity.CENTER_HORIZONTAL : Gravity.END;
	  switch(page) {
		  case 0:
			  fallbackColors = new int[] {
					  Color.WHITE,
					  Color.WHITE,
					  Color.WHITE,
					  ColorPalette.downTextColor,
					  ColorPalette.upTextColor,
					  ColorPalette.downTextColor,
					  ColorPalette.upTextColor
			  };
			  break;
		  case 1:
			  fallbackColors = new int[] {
					  COLOR_GOLD,
					  COLOR_GREEN,
					  COLOR_RED,
					  COLOR_PURPLE,
					  COLOR_BLUE,
					  COLOR_GOLD,
					  COLOR_GREEN,
					  COLOR_RED,
					  COLOR_PURPLE,
					  COLOR_BLUE
			  };
			  break;
		  case 2:
			  // The first half of the columns is up-colored and the rest down-colored; with ten
			  // columns, indices 0 to 4 are up and 5 to 9 are down.
			  for (int index = 0; index < fallbackColors.length; index++) {
				  fallbackColors[index] = index < fallbackColors.length / 2 ?
						  ColorPalette.upTextColor : ColorPalette.downTextColor;
			  }
			  break;
		  case 8:
			  Arrays.fill(fallbackColors, ColorPalette.upTextColor);
			  break;
		  case 9:
			  Arrays.fill(fallbackColors, ColorPalette.downTextColor);
			  break;
		  case 4:
			  // These are the signed-percent columns built for page 4, so each one is colored by
			  // the sign of its own text.
			  for (int index = 0; index < fallbackColors.length; index++) {
				  if (index == 2 || index == 3 || index == 5 || index == 6) {
					  fallbackColors[index] = getSignColor(values[index]);
				  }
			  }
			  break;
		  case 5:
			  // Columns 5 and 6 hold the signed percentages built for page 5.
			  fallbackColors[5] = getSignColor(values[5]);
			  fallbackColors[6] = getSignColor(values[6]);
			  break;
		  case 6:
			  // Columns 1 and 3 hold the signed percentages built for page 6.
			  fallbackColors[1] = getSignColor(values[1]);
			  fallbackColors[3] = getSignColor(values[3]);
			  break;
		  default:
			  break;
	  }

	  for (int index = 0; index < values.length; index++) {
		  TextView textView = holder.judgeTexts[index];
		  textView.setText(values[index]);
		  // Missing values print as "----" and are always gray, whatever the page chose; a real
		  // negative such as "-12.0%" begins with a single dash and keeps its color.
		  textView.setTextColor(values[index].startsWith("--") ? Color.GRAY : fallbackColors[index]);
		  textView.setGravity(textGravity | Gravity.CENTER_VERTICAL);
	  }
  }

  /**
   * One text per column of the active page, with the count taken from the view. Cells that no
   * branch fills, including every cell of an unknown page, stay "".
   */
  private String[] buildJudgeValues(String key) {
	  int page = source.getJudgePage();
	  String[] values = new String[source.getJudgeColumnCount()];
	  Arrays.fill(values, "");

	  for (int index = 0; index < values.length; index++) {
		  switch (page) {
			  case 0:
				  float valueAt = getValueAt(key, index);
				  if (index == 0) {
					  values[index] = formatPrice(key, valueAt);
				  } else if (index <= 2) {
					  values[index] = formatValue(valueAt);
				  } else if (index <= 6) {
					  // Columns 3 to 6 hold price over a high or low; subtracting 1 shows the
					  // distance from it. Example: price 90 over a high of 100 gives 0.9 - 1 =
					  // -0.1, printed "-10.0%".
					  values[index] = formatSignedPercent(valueAt - 1.0f);
				  }
				  break;
			  case 1:
			  case 2:
			  case 8:
			  case 9:
				  // Flag pages list the set flags as letters, for example "D, M".
				  values[index] = flagsToText(getFlagsAt(key, index));
				  break;
			  case 3:
				  float fundamentalValue = getValueAt(key, index);
				  if (index <= 2) {
					  values[index] = formatValue(fundamentalValue);
				  } else if (index <= 6) {
					  values[index] = formatPercent(fundamentalValue);
				  }
				  break;
			  case 4:
				  // Page 4 mixes plain values in columns 0, 1, 4, 7 and 8 with signed percentages
				  // in 2, 3, 5 and 6.
				  float estimateValue = getValueAt(key, index);
				  if (index == 0 || index == 1 || index == 4 || index == 7 || index == 8) {
					  values[index] = formatValue(estimateValue);
				  } else if (index == 2 || index == 3 || index == 5 || index == 6) {
					  values[index] = formatSignedPercent(estimateValue);
				  }
				  break;
			  case 5:
				  float dividendValue = getValueAt(key, index);
				  if (index == 0) {
					  values[index] = formatPrice(key, dividendValue);
				  } else if (index == 1 || index == 4 || index == 7) {
					  values[index] = formatPercent(dividendValue);
				  } else if (index == 2 || index == 3) {
					  values[index] = formatValue(dividendValue);
				  } else if (index == 5 || index == 6) {
					  values[index] = formatSignedPercent(dividendValue);
				  }
				  break;
			  case 6:
				  float growthValue = getValueAt(key, index);
				  if (index == 0 || index == 2 || index == 4 || index == 5) {
					  values[index] = formatPercent(growthValue);
				  } else if (index == 1 || index == 3) {
					  values[index] = formatSignedPercent(growthValue);
				  }
				  break;
			  case 7:
				  // Page 7 prints columns 1 and 2 through formatScaled with argument 6, column 3
				  // as a percentage and the rest as plain values.
				  float cashFlowValue = getValueAt(key, index);
				  if (index == 0 || (index >= 4 && index <= 7)) {
					  values[index] = formatValue(cashFlowValue);
				  } else if (index == 1 || index == 2) {
					  values[index] = PriceFormatter.formatScaled(cashFlowValue, 6);
				  } else if (index == 3) {
					  values[index] = formatPercent(cashFlowValue);
				  }
				  break;
			  case 10:
				  float otherValue = getValueAt(key, index);
				  if (index <= 2 || index == 5 || index == 6) {
					  values[index] = formatValue(otherValue);
				  } else if (index == 3 || index == 4) {
					  values[index] = PriceFormatter.formatScaled(otherValue, 6);
				  }
				  break;
			  default:
				  break;
		  }
	  }

	  return values;
  }

  /**
   * Reads a value for the page the view currently shows.
   */
  private float getValueAt(String key, int column) {
	  return getValueOf(key, source.getJudgePage(), column);
  }

  /**
   * Returns the raw float behind one judge cell. NaN means the snapshot is missing, the column is
   * not defined for the page, or the page is unknown. Flag pages return their first three flags
   * packed into bits.
   */
  float getValueOf(String key, int page, int column) {
	  float lastPrice;
	  switch (page) {
		  case 0:
			  // Column 0 is the price itself and needs no snapshot, so it is returned before the
			  // risk lookup.
			  lastPrice = getLastPrice(key);
			  if (column == 0) {
				  return lastPrice;
			  }

			  JudgeRiskSnapshot risk = source.getRiskBySymbol().get(key);
			  if (risk == null) {
				  break;
			  }

			  if (column == 1) {
				  // Columns 1 and 2 are price over earnings and price over forward earnings; a
				  // zero divisor gives NaN.
				  return divideOrNaN(lastPrice, risk.getEps());
			  }
			  if (column == 2) {
				  return divideOrNaN(lastPrice, risk.getEpsF());
			  }
			  if (column == 3) {
				  // The high is raised to today's high and the low lowered to today's low when
				  // those are known. For example, a 52-week high of 100 and today's high of 105
				  // give a divisor of 105.
				  return divideOrNaN(lastPrice, clampUp(risk.getHigh52Week(), key));
			  }
			  if (column == 4) {
				  return divideOrNaN(lastPrice, clampDown(risk.getLow52Week(), key));
			  }
			  if (column == 5) {
				  return divideOrNaN(lastPrice, clampUp(risk.getHigh8Year(), key));
			  }
			  if (column == 6) {
				  return divideOrNaN(lastPrice, clampDown(risk.getLow8Year(), key));
			  }
			  break;
		  case 1:
		  case 2:
		  case 8:
		  case 9:
			  return encodeFlags(getFlagsOf(key, page, column));
		  case 3:
			  JudgeMomentumSnapshot momentum = source.getMomentumBySymbol().get(key);
			  if (momentum == null) {
				  break;
			  }

			  if (column == 0) {
				  // getReferencePrice returns the deal count, so columns 0 and 1 compare today's
				  // count with getVol5 and getVol60, and column 2 compares those two with each
				  // other.
				  return divideOrNaN(getReferencePrice(key), momentum.getVol5());
			  }
			  if (column == 1) {
				  return divideOrNaN(getReferencePrice(key), momentum.getVol60());
			  }
			  if (column == 2) {
				  return divideOrNaN(momentum.getVol5(), momentum.getVol60());
			  }
			  if (column == 3) {
				  return momentum.getShortFloat();
			  }
			  if (column == 4) {
				  return momentum.getFloatShare();
			  }
			  if (column == 5) {
				  return momentum.getInst();
			  }
			  if (column == 6) {
				  return momentum.getInsider();
			  }
			  break;
		  case 4:
			  JudgeGrowthSnapshot growth = source.getGrowthBySymbol().get(key);
			  if (growth == null) {
				  break;
			  }

			  if (column == 0) {
				  return growth.getEps();
			  }
			  if (column == 1) {
				  return growth.getForwardEps();
			  }
			  if (column == 2) {
				  return growth.getEpsGrowth();
			  }
			  if (column == 3) {
				  return growth.getEpsWcgr();
			  }
			  if (column == 4) {
				  return growth.getRps();
			  }
			  if (column == 5) {
				  return growth.getRevenueGrowth();
			  }
			  if (column == 6) {
				  return growth.getRevenueWcgr();
			  }
			  if (column == 7) {
				  // Columns 7 and 8 use computeRate, pairing current EPS with previous EPS and
				  // forward EPS with current EPS.
				  return computeRate(growth.getEps(), growth.getPreviousEps(), key);
			  }
			  if (column == 8) {
				  return computeRate(growth.getForwardEps(), growth.getEps(), key);
			  }
			  break;
		  case 5:
			  // As on page 0, column 0 is returned before the dividend lookup, so it shows even
			  // without a snapshot.
			  float lastPrice1 = getLastPrice(key);
			  if (column == 0) {
				  return lastPrice1;
			  }

			  JudgeDividendSnapshot dividend = source.getDividendBySymbol().get(key);
			  if (dividend == null) {
				  break;
			  }

			  if (column == 1) {
				  // Yield equals dividend over price; with no trade, getLastPrice falls back to
				  // the previous price.
				  return divideOrNaN(dividend.getDividend(), getLastPrice(key));
			  }
			  if (column == 2) {
				  return dividend.getDividend();
			  }
			  if (column == 3) {
				  return dividend.getEps();
			  }
			  if (column == 4) {
				  return dividend.getPayoutRatio();
			  }
			  if (column == 5) {
				  return dividend.getDividendGrowth();
			  }
			  if (column == 6) {
				  return dividend.getEpsGrowth();
			  }
			  if (column == 7) {
				  // The stored yield is divided by 100 to put it on the fraction scale that
				  // formatPercent multiplies back; 3.2 becomes 0.032 and prints "3.2%".
				  return dividend.getFiveYearAverageYield() / 100.0f;
			  }
			  break;
		  case 6:
			  JudgeProfitabilitySnapshot profitability = source.getProfitabilityBySymbol().get(key);
			  if (profitability == null) {
				  break;
			  }

			  if (column == 0) {
				  return profitability.getProfitMargin();
			  }
			  if (column == 1) {
				  return profitability.getProfitMarginGrowth();
			  }
			  if (column == 2) {
				  return profitability.getOperatingMargin();
			  }
			  if (column == 3) {
				  return profitability.getOperatingMarginGrowth();
			  }
			  if (column == 4) {
				  return profitability.getReturnOnAssets();
			  }
			  if (column == 5) {
				  return profitability.getReturnOnEquity();
			  }
			  break;
		  case 7:
			  CashSnapshot cash = source.getCashBySymbol().get(key);
			  if (cash == null) {
				  break;
			  }

			  if (column == 0) {
				  return cash.getCps();
			  }
			  if (column == 1) {
				  return cash.getOcf();
			  }
			  if (column == 2) {
				  return cash.getFcf();
			  }
			  if (column == 3) {
				  return cash.getPayoutRatio();
			  }
			  if (column == 4) {
				  return cash.getDebtEquity();
			  }
			  if (column == 5) {
				  // Debt over free cash flow; zero free cash flow gives NaN.
				  return divideOrNaN(cash.getDebt(), cash.getFcf());
			  }
			  if (column == 6) {
				  return cash.getBps();
			  }
			  if (column == 7) {
				  return cash.getCashRatio();
			  }
			  break;
		  case 10:
			  JudgeOtherSnapshot other = source.getOtherBySymbol().get(key);
			  if (other == null) {
				  break;
			  }

			  if (column == 0) {
				  // Columns 0 to 2 are price over the per-share revenue, book and cash values.
				  return divideOrNaN(getLastPrice(key), other.getRps());
			  }
			  if (column == 1) {
				  return divideOrNaN(getLastPrice(key), other.getBps());
			  }
			  if (column == 2) {
				  return divideOrNaN(getLastPrice(key), other.getCps());
			  }
			  if (column == 3) {
				  // Price times shares; a NaN price makes the result NaN.
				  return getLastPrice(key) * other.getShare();
			  }
			  if (column == 4) {
				  // Columns 4 to 6 build on computeTotal, so each of them also depends on the
				  // current price.
				  return computeTotal(other.getEvCap(), other.getShare(), key);
			  }
			  if (column == 5) {
				  return divideOrNaN(computeTotal(other.getEvCap(), other.getShare(), key), other.getRevenue());
			  }
			  if (column == 6) {
				  return divideOrNaN(computeTotal(other.getEvCap(), other.getShare(), key), other.getEbitda());
			  }
			  break;
		  default:
			  break;
	  }
	  return Float.NaN;
  }

  /**
   * Reads flags for the page the view currently shows.
   */
  private boolean[] getFlagsAt(String key, int column) {
	  return getFlagsOf(key, source.getJudgePage(), column);
  }

  /**
   * Maps a column to one snapshot getter. It returns null when the snapshot is missing, the column
   * is out of range or the page has no flags. Page 1 orders its columns by bit weight 512, 128,
   * 64, 8, 4 and then 256, 32, 16, 2, 1.
   */
  private boolean[] getFlagsOf(String key, int page, int column) {
	  JudgePatternSnapshot pattern;
	  JudgeIndicatorSnapshot indicator;
	  ChannelSnapshot channel;
	  switch (page) {
		  case 1:
			  channel = source.getChannelBySymbol().get(key);
			  if (channel == null) {
				  break;
			  }

			  switch (column) {
				  case 0:
					  return channel.flagsBit512();
				  case 1:
					  return channel.flagsBit128();
				  case 2:
					  return channel.flagsBit64();
				  case 3:
					  return channel.flagsBit8();
				  case 4:
					  return channel.flagsBit4();
				  case 5:
					  return channel.flagsBit256();
				  case 6:
					  return channel.flagsBit32();
				  case 7:
					  return channel.flagsBit16();
				  case 8:
					  return channel.flagsBit2();
				  case 9:
					  return channel.flagsBit1();
				  default:
					  break;
			  }
			  break;
		  case 2:
			  pattern = source.getPatternBySymbol().get(key);
			  if (pattern == null) {
				  break;
			  }

			  switch (column) {
				  case 0:
					  return pattern.getFlags512();
				  case 1:
					  return pattern.getFlags128();
				  case 2:
					  return pattern.getFlags32();
				  case 3:
					  return pattern.getFlags8();
				  case 4:
					  return pattern.getFlags2();
				  case 5:
					  return pattern.getFlags256();
				  case 6:
					  return pattern.getFlags64();
				  case 7:
					  return pattern.getFlags16();
				  case 8:
					  return pattern.getFlags4();
				  case 9:
					  return pattern.getFlags1();
				  default:
					  break;
			  }
			  break;
		  // Pages 8 and 9 read the same indicator snapshot: page 8 takes the odd bits 15 down to 1
		  // and page 9 the even bits 14 down to 0, eight columns each.
		  case 8:
			  indicator = source.getIndicatorBySymbol().get(key);
			  if (indicator == null) {
				  break;
			  }

			  switch (column) {
				  case 0:
					  return indicator.getFlagsBit15();
				  case 1:
					  return indicator.getFlagsBit13();
				  case 2:
					  return indicator.getFlagsBit11();
				  case 3:
					  return indicator.getFlagsBit9();
				  case 4:
					  return indicator.getFlagsBit7();
				  case 5:
					  return indicator.getFlagsBit5();
				  case 6:
					  return indicator.getFlagsBit3();
				  case 7:
					  return indicator.getFlagsBit1();
				  default:
					  break;
			  }
			  break;
		  case 9:
			  indicator = source.getIndicatorBySymbol().get(key);
			  if (indicator == null) {
				  break;
			  }

			  switch (column) {
				  case 0:
					  return indicator.getFlagsBit14();
				  case 1:
					  return indicator.getFlagsBit12();
				  case 2:
					  return indicator.getFlagsBit10();
				  case 3:
					  return indicator.getFlagsBit8();
				  case 4:
					  return indicator.getFlagsBit6();
				  case 5:
					  return indicator.getFlagsBit4();
				  case 6:
					  return indicator.getFlagsBit2();
				  case 7:
					  return indicator.getFlagsBit0();
				  default:
					  break;
			  }
			  break;
		  default:
			  break;
	  }
	  return null;
  }

  /**
   * The current price if it is non-zero, else the previous price if that is non-zero, else NaN; an
   * uncached key also gives NaN.
   */
  private float getLastPrice(String key) {
	  PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(key);
	  if (entry == null) {
		  return Float.NaN;
	  }

	  RealtimeQuoteCache rtc = entry.realtime;
	  float last = rtc.getClosePrice();
	  if (last != 0.0f) {
		  return last;
	  }

	  float previous = rtc.getLastPrice();
	  if (previous != 0.0f) {
		  return previous;
	  }
	  return Float.NaN;
  }

  /**
   * Returns the deal count from the realtime cache, not a price; zero becomes NaN so the divisions
   * that use it return NaN.
   */
  private float getReferencePrice(String key) {
	  PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(key);
	  if (entry == null) {
		  return Float.NaN;
	  }

	  float value = entry.realtime.getDealCount();
	  return value != 0.0f ? value : Float.NaN;
  }

  /**
   * Today's high, or NaN when it is zero or the key is uncached, which makes clampUp leave its
   * value unchanged.
   */
  private float getUpLimit(String key) {
	  PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(key);
	  if (entry == null) {
		  return Float.NaN;
	  }

	  float value = entry.realtime.getHighPrice();
	  return value != 0.0f ? value : Float.NaN;
  }

  /**
   * Today's low, with the same NaN rule as getUpLimit.
   */
  private float getDownLimit(String key) {
	  PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(key);
	  if (entry == null) {
		  return Float.NaN;
	  }

	  float value = entry.realtime.getLowPrice();
	  return value != 0.0f ? value : Float.NaN;
  }

  /**
   * A zero value stays zero, so the later division gives NaN instead of dividing by today's high.
   */
  private float clampUp(float value, String key) {
	  if (value != 0.0f) {
		  float limit = getUpLimit(key);
		  if (!Float.isNaN(limit)) {
			  return Math.max(value, limit);
		  }
	  }
	  return value;
  }

  /**
   * Mirror of clampUp: a non-zero low is lowered to today's low when today's low is known.
   */
  private float clampDown(float value, String key) {
	  if (value != 0.0f) {
		  float limit = getDownLimit(key);
		  if (!Float.isNaN(limit)) {
			  return Math.min(value, limit);
		  }
	  }
	  return value;
  }

  /**
   * Only an exact zero denominator is caught; NaN inputs still give NaN through ordinary float
   * arithmetic.
   */
  private float divideOrNaN(float numerator, float denominator) {
	  return denominator != 0.0f ? numerator / denominator : Float.NaN;
  }

  // Price-to-value ratio divided by the growth in percent from previous to current
  private float computeRate(float current, float previous, String key) {
	  // Example: price 50, current 2.5, previous 2.0 gives 50 / 2.5 = 20 over (1.25 - 1) * 100 =
	  // 25, so 0.8. A previous value of 0, or equal current and previous values, ends in NaN.
	  return divideOrNaN(divideOrNaN(getLastPrice(key), current), (divideOrNaN(current, previous) - 1.0f) * 100.0f);
  }

  /**
   * A NaN price makes the total NaN.
   */
  private float computeTotal(float evCap, float share, String key) {
	  return evCap + getLastPrice(key) * share;
  }

  /**
   * Packs the first three flags into the bits 4, 2 and 1, so {true, false, true} gives 5. It needs
   * at least three entries, and null gives NaN.
   */
  private float encodeFlags(boolean[] flags) {
	  if (flags == null) {
		  return Float.NaN;
	  }

	  int encoded = 0;
	  if (flags[0]) {
		  encoded |= 4;
	  }
	  if (flags[1]) {
		  encoded |= 2;
	  }
	  if (flags[2]) {
		  encoded |= 1;
	  }
	  return encoded;
  }

  /**
   * In the US market it rounds by size like bindItemText, always with a dot for decimals, and
   * prints NaN or zero as dashes. Other markets pass the value, NaN included, to the commodity's
   * formatter.
   */
  private String formatPrice(String key, float value) {
	  if (Quadetec.isUsMarket()) {
		  if (Float.isNaN(value) || value == 0.0f) {
			  return "----";
		  }
		  if (value < 1000.0f) {
			  return String.format(Locale.US, "%.2f", Math.round(value * 100.0f) / 100.0f);
		  }
		  if (value < 10000.0f) {
			  return String.format(Locale.US, "%.1f", Math.round(value * 10.0f) / 10.0f);
		  }
		  if (value < 100000.0f) {
			  return String.format(Locale.US, "%.1f", Math.round(value * 10.0f) / 10.0f);
		  }
		  return String.format(Locale.US, "%.0f", (float) Math.round(value));
	  }

	  return PriceFormatter.formatPrice(CommodityRepository.cache.getCommodity(key), value);
  }

  /**
   * Index 0 is D, 1 is W and any later index is M; for example {true, false, true} gives "D, M",
   * and null gives "".
   */
  private String flagsToText(boolean[] flags) {
	  if (flags == null) {
		  return "";
	  }

	  StringBuilder builder = new StringBuilder();
	  for (int index = 0; index < flags.length; index++) {
		  if (flags[index]) {
			  if (builder.length() > 0) {
				  builder.append(", ");
			  }
			  builder.append(index == 0 ? 'D' : index == 1 ? 'W' : 'M');
		  }
	  }
	  return builder.toString();
  }

  /**
   * Two decimals with a dot separator, or dashes for NaN.
   */
  private String formatValue(float value) {
	  return Float.isNaN(value) ? "----" : String.format(Locale.US, "%.2f", value);
  }

  /**
   * Takes a fraction: 0.125 prints "12.5%".
   */
  private String formatPercent(float value) {
	  return Float.isNaN(value) ? "----" : String.format(Locale.US, "%.1f%%", value * 100.0f);
  }

  /**
   * Magnitudes of 100% or more print as whole percentages, smaller ones with one decimal, and
   * positive values get a plus sign. For example 1.234 prints "+123%", and -0.0004 first prints
   * "-0.0%", which the last line turns into "0.0%".
   */
  private String formatSignedPercent(float value) {
	  if (Float.isNaN(value)) {
		  return "----";
	  }

	  String text = String.format(Locale.US,
			  value >= 1.0f ? "+%.0f%%" : value <= -1.0f ? "%.0f%%" : value > 0.0f ? "+%.1f%%" : "%.1f%%",
			  value * 100.0f);
	  return text.equals("-0.0%") || text.equals("+0.0%") ? "0.0%" : text;
  }

  /**
   * Missing values "----" start with a dash and would get the down color, but bindJudgeColumns
   * grays them before this color is used.
   */
  private int getSignColor(String text) {
	  if (text.startsWith("+")) {
		  return ColorPalette.upTextColor;
	  }
	  if (text.startsWith("-")) {
		  return ColorPalette.downTextColor;
	  }
	  return ColorPalette.neutralColor;
  }



  /**
   * A favorite shows its date and hides the add icon; any other symbol shows the add icon and
   * hides the date.
   */
  void updateFavoriteIcon(int position, List<String> items,
		  final ImageView addTrackIcon, final FontFitTextView trackDayView) {
	  if (isFavorite(items.get(position))) {
		  addTrackIcon.setSelected(true);
		  addTrackIcon.setVisibility(View.GONE);
		  trackDayView.setVisibility(View.VISIBLE);
	  } else {
		  addTrackIcon.setSelected(false);
		  addTrackIcon.setVisibility(View.VISIBLE);
		  trackDayView.setVisibility(View.GONE);
	  }
  }


	/**
	 * Uses the key part before the first ":", so "ABC:X" reads the entry "ABCclose". An empty
	 * stored value gives 0, and any other value is parsed as a float.
	 */
	public float getFavoriteClose(String str) {
		if (favoriteStore == null) {
			favoriteStore = PreferenceStore.getInstance(context);
		}

		String[] arrExchange = str.split(":");
		str = arrExchange[0];
		String closeValue = favoriteStore.getString(str+"close");
		if (closeValue.equals("") || closeValue == null) {
			return 0;
		}
		return Float.valueOf(closeValue).floatValue();
	}

	/**
	 * Returns the stored date text for the part before the first ":"; bindItemText shows dashes
	 * when it is "".
	 */
	public String getFavoriteDate(String str) {
		if (favoriteStore == null) {
			favoriteStore = PreferenceStore.getInstance(context);
		}

		String[] arrExchange = str.split(":");
		str = arrExchange[0];
		return favoriteStore.getString(str+"date");
	}

	/**
	 * Only the stored value "1" counts as a favorite; removeFavorite writes "" instead.
	 */
	public boolean isFavorite(String key) {
		if (favoriteStore == null) {
			favoriteStore = PreferenceStore.getInstance(context);
		}

		String[] arrExchange = key.split(":");
		key = arrExchange[0];
		String favorite = PreferenceStore.getInstance(context).getString(key + "isFav");
		if (favorite.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Saves the favorite flag, the current price and today's formatted date under the key prefix.
	 * It writes nothing when the key has no cache entry.
	 */
	public void addFavorite(String key) {
		if (favoriteStore == null) {
			favoriteStore = PreferenceStore.getInstance(context);
		}

		Calendar c = Calendar.getInstance();
		if (Quadetec.isUsMarket()) {
			// In the US market the date is taken after shifting the clock by getDisplayHourOffset,
			// so the saved day follows that shifted time instead of the device's local day.
			c.add(Calendar.HOUR_OF_DAY, getDisplayHourOffset());
		}
		// Calendar months start at 0, so 1 is added before packing.
		int date = SystemUtils.packDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));

		PortfolioEntry pe = PortfolioManager.cacheBySymbol.get(key);
		if (pe == null) return;

		CommodityRepository.cache.getCommodity(key);
		RealtimeQuoteCache rtc = pe.realtime;
		float close = rtc.getClosePrice();
		String fdate = PriceFormatter.formatDate(date);

		String[] arrExchange = key.split(":");
		key = arrExchange[0];

		PreferenceStore.getInstance(context).putString(key + "isFav", "1");
		// The price is saved as text so getFavoriteClose can parse it back.
		PreferenceStore.getInstance(context).putString(key + "close", ("" + close));
		PreferenceStore.getInstance(context).putString(key + "date", ("" + fdate));
	}

	/**
	 * Clears all three entries with "", which isFavorite and getFavoriteClose treat as absent,
	 * then redraws the rows.
	 */
	public void removeFavorite(String key) {
		String[] arrExchange = key.split(":");
		key = arrExchange[0];
		PreferenceStore.getInstance(context).putString(key + "isFav", "");
		PreferenceStore.getInstance(context).putString(key + "close", "");
		PreferenceStore.getInstance(context).putString(key + "date", "");
		notifyDataSetChanged();
	}

  /**
   * With no trade the text is white on a transparent background. Otherwise the color comes from
   * comparing the current price with the previous price, the aux price and the ask price; the
   * background is reset only in the no-trade branch.
   */
  private void applyChangeTextColor(RealtimeQuoteCache rtc, float lastPrice, TextView tv) {
		if (lastPrice == 0.0f) {
			// 無成交
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(ColorPalette.transparentColor);
		} else {
			int color = ColorPalette.pickChangeColorByValue(rtc.getLastPrice(), rtc.getAuxPriceA(), rtc.getAskPrice(),
				    lastPrice);
			tv.setTextColor(color);
		}
  }

	private View.OnClickListener createAddListener(final int position,
			final List<String> items) {
		addListener = new View.OnClickListener() {
			public void onClick(View view) {
				// The key is read at click time, so it is whatever key sits at this position in
				// the captured list then.
				String key = items.get(position);
				showAddAlertDialog(key);
			}
		};
		return addListener;
	}

	private View.OnClickListener createRemoveListener(final int position,
			final List<String> items) {
		removeListener = new View.OnClickListener() {
			public void onClick(View view) {
				String key = items.get(position);
				confirmRemove(key);
			}
		};
		return removeListener;
	}

	/**
	 * Toggles the favorite state. Adding is refused with an alert when the current price is zero
	 * or below, because that price would become the saved base price.
	 */
	private View.OnClickListener createFavoriteListener(final int position,
			final List<String> items, final ImageView addTrackIcon, final FontFitTextView trackDayView) {
		favoriteListener = new View.OnClickListener() {

			public void onClick(View view) {
				final String key = items.get(position);
				if (isFavorite(key)) {
					addTrackIcon.setSelected(false);
					addTrackIcon.setVisibility(View.VISIBLE);
					removeFavorite(key);
				} else {
					// 判斷成交價為0時不能新增至自選
					PortfolioEntry pe = PortfolioManager.cacheBySymbol.get(key);
					if (pe == null) return;

					CommodityRepository.cache.getCommodity(key);
					if (pe.realtime.getClosePrice() <= 0) {
						NumberFormats.showAlertDialog(context,
								context.getResources().getString(AppResources.StringRes.favoriteStock),
								context.getResources().getString(AppResources.StringRes.noDealPrice));
						return;
					}

					addFavorite(key);
					addTrackIcon.setSelected(true);
					addTrackIcon.setVisibility(View.GONE);
					// getFavoriteDate splits off the ":" part itself, so the full key can be
					// passed here.
					trackDayView.setText(getFavoriteDate(key));
					trackDayView.setVisibility(View.VISIBLE);
				}
				// Redraws the rows so the track columns reflect the new saved price or its
				// removal.
				notifyDataSetChanged();
			}
		};
		return favoriteListener;
	}

	/**
	 * Asks for confirmation before clearing the favorite; the negative button only closes the
	 * dialog.
	 */
	private View.OnClickListener createRemoveFavoriteListener(final int position,
			final List<String> items, final ImageView addTrackIcon, final FontFitTextView trackDayView) {
		removeFavoriteListener = new View.OnClickListener() {
			public void onClick(View view) {
				final String key = items.get(position);
				StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
			    builder.setTitle(AppResources.StringRes.favoriteStock);
				builder.setMessage(AppResources.StringRes.confirmRemoveFavorite);
			    builder.setNegativeButton(AppResources.StringRes.noRemoveFavorite, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
			    	});
			    builder.setPositiveButton(AppResources.StringRes.yesRemoveFavorite, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
						addTrackIcon.setSelected(false);
		    			addTrackIcon.setVisibility(View.VISIBLE);
						removeFavorite(key);
			    	}
			    });
			    builder.show();
			}
        };
		return removeFavoriteListener;
	}

	public void setNoAlert(boolean noAlert) {
		this.noAlert = noAlert;
	}

	/**
	 * Copies the caller's list and redraws the rows.
	 */
	public void setItems(List<String> items) {
		this.items = new ArrayList<String>();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Copies the list without redrawing, so the caller must trigger a refresh itself.
	 */
	public void setItemsSilently(List<String> items) {
		this.items = new ArrayList<String>();
		this.items.addAll(items);
	}

	public void setHeadScroll(ListViewHeadScroll headScroll) {
		this.headScroll = headScroll;
	}

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
     }

     public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        default:
        	return;
        }
     }

	/**
	 * Returns at once unless canAddAlert allows the key. When the stored condition count has
	 * reached Quadetec.getLargeSpacing() it shows a limit alert. A key already in a portfolio gets
	 * a list dialog of actions. A new key needs free portfolio capacity, then a portfolio choice
	 * and an action choice.
	 */
	public void showAddAlertDialog(final String key) {

		if (!canAddAlert(key)) {
			return;
        }

	    if (notifyDb == null) {
	        notifyDb = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
	    }

		int notifyCount = notifyDb.countConditions();
		int notifyCountLimit = Quadetec.getLargeSpacing();

		int currentItemCount = PortfolioManager.getCurrentItemCount();
		int maxPortfolioItems = ProductConfig.getInstance().getMaxPortfolioItems();

		// Stored action 1 selects action_plan_add_type2, 2 selects action_plan_add_type1, and any
		// other value the default list.
		actionType = getNotifyAction(key);

		if (actionType == 1) {
			actionItems = context.getResources()
					.getStringArray(AppResources.ArrayRes.action_plan_add_type2);
		} else if (actionType == 2) {
			actionItems = context.getResources()
					.getStringArray(AppResources.ArrayRes.action_plan_add_type1);
		} else {
			actionItems = context.getResources()
					.getStringArray(AppResources.ArrayRes.action_plan_add_type);
		}

		if (notifyCount >= notifyCountLimit) {
			Quadetec.showAlert(context.getString(AppResources.StringRes.WatchList_actionlist_over_limit),
					source.actionPlan);
        } else {
        		ArrayAdapter<String> selectDialog = new ArrayAdapter<String>(context, AppResources.LayoutRes.mselect_dialog_item);

				// The existing-item branch adds no portfolio entry, so the portfolio limit check
				// applies only to the new-item branch below.
				if (PortfolioManager.containsItemAnywhere(key)) {
					// show add portfolio actionlist to existed item with a list view
					for (int i = 0; i < actionItems.length; i++) {
            			selectDialog.add(actionItems[i]);
            		}

					androidx.appcompat.app.AlertDialog.Builder builder = 
							new StyledAlertDialogBuilder(context)
							.setTitle((CharSequence) context.getString(AppResources.StringRes.option_add_actionlist))
							.setAdapter(selectDialog, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
									// For action type 0 the first choice writes condition 1 and
									// any other choice writes 2; types 1 and 2 each write the
									// opposite condition.
									if (actionType == 0) {
										notifyDb.setCondition(key, ((which == 0) ? 1 : 2));
									} else if (actionType == 1) {
										notifyDb.setCondition(key, 2);
									} else if (actionType == 2) {
										notifyDb.setCondition(key, 1);
									}
							        if (notifyDb == null) {
							            notifyDb = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
							            WatchlistView.notifySymbols = notifyDb.getLongCommodityIds();
										WatchlistView.alertSymbols = notifyDb.getShortCommodityIds();
							        } else {
										// The symbol sets are reloaded from the long and short
										// tables so the next redraw hides the add and trash icons
										// for this key.
										WatchlistView.notifySymbols = notifyDb.getLongCommodityIds();
										WatchlistView.alertSymbols = notifyDb.getShortCommodityIds();
									}

									notifyDataSetChanged();
								}
							}).setPositiveButton(AppResources.StringRes.alert_dialog_cancel, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					
					StyledAlertDialogBuilder.styleListView(builder.show());
				} else {
					// show add portfolio actionlist to new item with a select dialog
					if (currentItemCount >= maxPortfolioItems) {
						Quadetec.showAlert(context.getString(AppResources.StringRes.WatchList_portfolio_over_limit),
								source.actionPlan);
					} else {
						// Names follow PortfolioManager's order, so the chosen index points at the
						// same portfolio in that list; choice 0 starts selected.
						portfolioNames = new String[PortfolioManager.portfolios.size()];
						for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
							Log.d("test","port"+PortfolioManager.portfolios.get(i).getPortfolioName());
							portfolioNames[i] = PortfolioManager.portfolios.get(i).getPortfolioName();
						}
						new AlertDialogHelper(context).showSingleChoiceDialog(portfolioNames, 0, context.getString(AppResources.StringRes.option_add_actionlist1),
								new DialogInterface.OnClickListener() {
							
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										// Adds PortfolioManager.getDefaultItem() to the chosen
										// portfolio before the action list opens.
										PortfolioManager.portfolios.get(which).addItem(
												PortfolioManager.getDefaultItem());
										WiselyNotifySetting.getActionType(PortfolioManager.getDefaultItem());
										
										new AlertDialogHelper(context).showListDialog(
												actionItems, context.getString(AppResources.StringRes.option_add_actionlist2),
												new DialogInterface.OnClickListener() {
											
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();

														// The first action writes condition 1 and any other
														// action writes 2, as in the existing-item branch.
														notifyDb.setCondition(key,
																(which == 0) ? 1 : 2);

														if (notifyDb == null) {
															notifyDb = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
															WatchlistView.notifySymbols = notifyDb.getLongCommodityIds();
															WatchlistView.alertSymbols = notifyDb.getShortCommodityIds();
														} else {
															WatchlistView.notifySymbols = notifyDb.getLongCommodityIds();
															WatchlistView.alertSymbols = notifyDb.getShortCommodityIds();
														}

														notifyDataSetChanged();
													}
												});
									}
								});
					}
				}
		}
	}

  /**
   * Picks one status icon for the row, or hides it. Data rows have no status icon and return at
   * once. Checks run in this order: trial flag, then a Taiwan-market branch with a time window,
   * then closed or delay-closed, forbidden, halted, and trade status 1 or 2. Keys starting with
   * "^" skip the trial icon and the Taiwan branch.
   */
  private void updateStatusIcon(PortfolioEntry pe) {
	  if (holder.statusIcon == null) {
		  return;
	  }

	  CommodityRepository info = null;
	  if (pe != null) {
		  info = CommodityRepository.cache.getCommodity(pe.getKey());
	  }

	  if (pe != null && pe.realtime.isBit3Flag() && !pe.getKey().startsWith("^")) {
		  // | 9.試用
		  holder.statusIcon.setVisibility(View.VISIBLE);
		  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_trial_icon);
	  } else if (Quadetec.isTaiwanMarket()
			  && (pe != null && !pe.getKey().startsWith("^"))
			  // 指數不判斷
			  ) {

		  // | 11.非交易時間
		  ChartState state = new ChartState();
		  // ChartState supplies the session's first and last indices, which are multiplied by 60
		  // below, so they count minutes of the day.
		  state.selectSymbol(pe.getKey());

		  int tStart = state.getFirstIndex() * 60;
		  int tEnd = state.getLastIndex() * 60;

		  Calendar c = Calendar.getInstance();
		  // Seconds since local midnight: 08:45:10 gives (8 * 60 + 45) * 60 + 10 = 31510.
		  int nowTime = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60
				  + c.get(Calendar.SECOND);

		  // The icon is hidden for the 30 minutes before the session start and the 5 minutes
		  // before its end. With a first index of 540, tStart is 32400 and the icon is hidden from
		  // 30600 to 32400, that is from 08:30 to 09:00.
		  if ((nowTime >= tStart - 60 * 30 && nowTime <= tStart)
				  || (nowTime >= tEnd - 60 * 5 && nowTime <= tEnd)) {
			  holder.statusIcon.setVisibility(View.GONE);
		  } else if (info != null && info.getMarket() != SecurityType.Future
				  && (pe.realtime.isClosed() || pe.realtime.isDelayClosed())
		  		) {
			  // | 7.收盤
			  holder.statusIcon.setVisibility(View.VISIBLE);
			  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_delay_close_icon);
		  } else if (pe != null && pe.realtime.isForbidden()) {
			  // | 5.禁止交易
			  holder.statusIcon.setVisibility(View.VISIBLE);
			  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_forbidden_icon);
		  } else if (pe != null && pe.realtime.isHalted()) {
			  // | 3.暫停交易
			  holder.statusIcon.setVisibility(View.VISIBLE);
			  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_suspend_icon);
		  } else if ((info != null && info.getMarket() != SecurityType.Future
				  && pe.realtime.getTradeStatus() == 1)) {
			  // | 21.盤中瞬間暫停交易後復牌
			  holder.statusIcon.setVisibility(View.VISIBLE);
			  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_suspend_rise_icon);

		  } else if (info != null && info.getMarket() != SecurityType.Future
				  && pe.realtime.getTradeStatus() == 2) {
			  // | 23.盤中瞬間暫停交易後復牌
			  holder.statusIcon.setVisibility(View.VISIBLE);
			  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_suspend_fall_icon);

		  } else {
			  holder.statusIcon.setVisibility(View.GONE);
		  }

	  } else if (info != null && info.getMarket() != SecurityType.Future
			  && (pe.realtime.isClosed() || pe.realtime.isDelayClosed())) {


		  // | 7.收盤
		  holder.statusIcon.setVisibility(View.VISIBLE);
		  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_delay_close_icon);
	  } else if (pe != null && pe.realtime.isForbidden()) {
		  // | 5.禁止交易
		  holder.statusIcon.setVisibility(View.VISIBLE);
		  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_forbidden_icon);
	  } else if (pe != null && pe.realtime.isHalted()) {
		  // | 3.暫停交易
		  holder.statusIcon.setVisibility(View.VISIBLE);
		  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_suspend_icon);
	  } else if (info != null && info.getMarket() != SecurityType.Future
			  && pe.realtime.getTradeStatus() == 1) {
		  // | 21.盤中瞬間暫停交易後復牌
		  holder.statusIcon.setVisibility(View.VISIBLE);
		  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_suspend_rise_icon);

	  } else if (info != null && info.getMarket() != SecurityType.Future
			  && pe.realtime.getTradeStatus() == 2) {
		  // | 23.盤中瞬間暫停交易後復牌
		  holder.statusIcon.setVisibility(View.VISIBLE);
		  holder.statusIcon.setImageResource(AppResources.DrawableRes.q98_suspend_fall_icon);

	  } else {
		  holder.statusIcon.setVisibility(View.GONE);
	  }
  }

	/**
	 * Removal is refused with a warning when the symbol has a recorded cost, or else when it has a
	 * notify condition; otherwise a confirmation that names the security calls removeItem.
	 */
	public void confirmRemove(final String key) {
		if(hasStockManageSum(key)){
			 showDeleteWarning2(key);
		}else if(hasNotifyCondition(key)){
			 showDeleteWarning1(key);
		}else{

			CommodityRepository info = CommodityRepository.cache.getCommodity(key);
			String objectName;
			if (info == null) {
				objectName = "";
			} else {
				objectName = info.getName();
			}

			String message = String.format(
					context.getResources()
							.getString(AppResources.StringRes.AlertremoveportfolioitemWithName),
					objectName);

			StyledAlertDialogBuilder alertBuilder= new StyledAlertDialogBuilder(
					context, AppResources.StyleRes.BaseDialogTheme);
			alertBuilder.setTitle((CharSequence) context.getResources().getString(AppResources.StringRes.q98_menu3_1));
			alertBuilder.setMessage(message);
			alertBuilder.setPositiveButton(context.getResources().getString(AppResources.StringRes.ok_btn),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									removeItem(key);
									notifyDataSetChanged();
								}
							});
			alertBuilder.setNegativeButton(context.getResources().getString(AppResources.StringRes.alert_dialog_cancel),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
			dialog = alertBuilder.create();
			dialog.show();

		}

  }

  /**
   * Removes the key from the selected portfolio and shows a toast naming it. When the key is in no
   * portfolio anymore, its WatchListNotifyCondition rows are deleted. Finally it clears items and
   * asks the view to reload, which is expected to hand the new rows back through the item setters.
   */
  public void removeItem(String key) {
	  final PortfolioEntry pe = PortfolioManager.cacheBySymbol.get(key);
	  PortfolioManager.getSelectedPortfolio().removeItem(key, false);

	  if (pe != null)
		  ToastHelper
		  .showToast(
				  context,
				  context.getResources().getString(
						  AppResources.StringRes.remove)
				  + " "
				  + pe.getDisplayName()
				  + " "
				  + context.getResources().getString(
						  AppResources.StringRes.at)
				  + " "
				  + PortfolioManager.getSelectedPortfolio()
				  .getPortfolioName());

	  WiselyNotifySetting.addToActionList(key);

	  // Conditions are deleted only when the key left every portfolio, so a copy kept in another
	  // portfolio keeps its alerts.
	  if (!PortfolioManager.containsItemAnywhere(key)) {
		  WiselyNotifySetting.addToActionList(key);

		  WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", key);
	  }

	  items.clear();
	  source.reload();

  }

	/**
	 * Warns that a notify condition blocks the removal; the dialog cannot be cancelled and OK only
	 * closes it.
	 */
	private void showDeleteWarning1(String key) {
		androidx.appcompat.app.AlertDialog.Builder alertBuilder= new StyledAlertDialogBuilder(
				context, AppResources.StyleRes.BaseDialogTheme)
				.setTitle((CharSequence) context.getResources().getString(AppResources.StringRes.q98_menu3_1))
				.setMessage(context.getResources().getString(AppResources.StringRes.Q98K_DeleteAction_Alert_1))
				.setCancelable(false)
				.setPositiveButton(AppResources.StringRes.ok_btn, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertBuilder.show();
    }

	/**
	 * Warns that recorded holdings block the removal, in the same OK-only form.
	 */
	private void showDeleteWarning2(String key) {
			androidx.appcompat.app.AlertDialog.Builder alertBuilder= new StyledAlertDialogBuilder(
					context, AppResources.StyleRes.BaseDialogTheme)
					.setTitle((CharSequence) context.getResources().getString(AppResources.StringRes.q98_menu3_1))
					.setMessage(context.getResources().getString(AppResources.StringRes.Q98K_DeleteAction_Alert_2))
					.setCancelable(false)
					.setPositiveButton(AppResources.StringRes.ok_btn, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertBuilder.show();

    }

	/**
	 * Checks the cost recorded for the key in both PositionManager tables, 0 and 1; any non-zero
	 * cost counts.
	 */
	private boolean hasStockManageSum(String key){
		PositionManager long_StockSum = new PositionManager( context, "stockmanage_sum", 0);
		PositionManager mid_StockSum = new PositionManager( context, "stockmanage_sum", 1);
		double long_bySum = long_StockSum.getCost(key);
		double mid_bySum = mid_StockSum.getCost(key);
		if ((long_bySum != 0) || (mid_bySum != 0))
			return true;
		else
			return false;
	}

	/**
	 * Reads the _action column from the long and short condition tables, where -1 means no row was
	 * found. It closes both cursors and the database before returning.
	 */
	private boolean hasNotifyCondition(String key){
		if (notifyDb == null) {
			notifyDb = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
		}

		Cursor cursor = null;
		int long_action = -1;
		cursor = notifyDb.queryByCommodity("WatchListNotifyCondition_long", key);
	    if (cursor.moveToFirst())
	    {
	    	long_action =cursor.getInt(cursor.getColumnIndex("_action"));
	    }
	    cursor.close();

	    int short_action = -1;
	    cursor = notifyDb.queryByCommodity("WatchListNotifyCondition_short", key);
	    if (cursor.moveToFirst())
	    {
	    	short_action =cursor.getInt(cursor.getColumnIndex("_action"));
	    }
	    cursor.close();

	    notifyDb.closeDatabase();
		if ((long_action != -1) || (short_action != -1))
			return true;
		else
			return false;
	}

	/**
	 * Returns the _action of the first matching row in WatchListNotifyCondition, or 0 when there
	 * is none.
	 */
	private int getNotifyAction(String key) {
	    if (notifyDb == null) {
	        notifyDb = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
	    }

	    Cursor cursor = notifyDb.queryByCommodity("WatchListNotifyCondition", key);
	    int action =0;
	    if (cursor.moveToFirst()){
	    	action = cursor.getInt(cursor.getColumnIndex("_action"));
	    }
	
	    cursor.close();

		return action;
	}

	/**
	 * Calendar.ZONE_OFFSET is the raw offset in milliseconds without daylight saving; +8 hours
	 * gives 28800000 / 1000 / 60 / 60 = 8, and fractions of an hour are cut off.
	 */
	private int getTimeZoneOffsetHours() {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		return calendar.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60;
	}

	/**
	 * Every branch yields -5 minus the zone hours: +8 gives -13, -3 gives -2, -8 gives 3 and -5
	 * gives 0, which moves the device clock to UTC-5.
	 */
	private int getDisplayHourOffset() {
		int timeZoneHours = getTimeZoneOffsetHours();
		if (timeZoneHours == -5) {
			return 0;
		} else if (timeZoneHours > 0) {
			return -timeZoneHours - 5;
		} else if (timeZoneHours > -5) {
			return -5 - timeZoneHours;
		} else {
			return -timeZoneHours - 5;
		}
	}

	/**
	 * Switches the mode and redraws at once.
	 */
	public void setRemoveMode(boolean enable) {
		setRemoveMode(enable, true);
	}

	public void setAddMode(boolean enable){
		setAddMode(enable, true);
	}

	/**
	 * Passing update as false lets the caller change several settings before one redraw.
	 */
	public void setRemoveMode(boolean enable, boolean update) {
		removeMode = enable;
		if (update)
			notifyDataSetChanged();
	}

	public void setAddMode(boolean enable, boolean update){
		addMode = enable;
		if (update)
			notifyDataSetChanged();
	}

	/**
	 * Creates a 50-slot array on first use and grows it to fit a larger index; position 60 grows
	 * it to 61 slots. A negative index throws. Each call redraws the rows.
	 */
	public void setSelected(int which, boolean check){
		if (selected == null) {
			selected = new boolean[50];
		}
		if (which >= selected.length) {
			selected = Arrays.copyOf(selected, which + 1);
		}
		selected[which] = check;
		notifyDataSetChanged();
	}

	/**
	 * A null array or an index outside it counts as unselected.
	 */
	public boolean isSelected(int which){
		try {
			return selected[which];
		} catch (Exception e) {
			return false;
		}
	}

	private boolean notifyEnabled = true;
	private boolean defaultEnabled = true;
	/**
	 * Every refresh in this class passes through this override and reaches the list only while
	 * notifyEnabled is true.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (notifyEnabled)
			super.notifyDataSetChanged();
	}

	public void setHeaderAdapter(BaseAdapter headerAdapter){
		this.headerAdapter = headerAdapter;
	}
}
