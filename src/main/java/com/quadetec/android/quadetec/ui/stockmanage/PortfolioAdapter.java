/*
 * Binds a list of per-symbol portfolio maps to rows of a horizontally scrollable table, inside an
 * activity that must be a StockManage_portfolio_managementV2 because getView casts the context to
 * it. getView inflates a row once, caches its views in a ViewHolder stored as the row tag, and
 * sizes the columns from the q98_text_size dimension. On every bind it formats the row's values,
 * colours them by mode and market, and aligns the row's scroll offset with the shared header
 * scroll. It also wires the I, K and G buttons and the symbol cell to start other activities,
 * after setting static flags on TabFragment, TradeMarks, TaChartFragment and PortfolioManager that
 * the started screens read. notifyDataSetChanged is gated by notifyEnabled, which a row's scroll
 * listener clears while that row reports scroll state 2.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.cache.PortfolioManager.PortfolioItem;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each map in items must hold the keys symbol, unrealizedVolume, unrealizedCost, total,
 * total_position, closePrice, gain_cash, gain_percent, risk_cash and risk_percent. A missing key
 * fails in getView with a NullPointerException at toString, and a non-numeric value fails in
 * Double.valueOf.
 */
public class PortfolioAdapter extends BaseAdapter
{
	/**
	 * Kept as the caller's own list reference, so changes the caller makes to it show up on the
	 * next notifyDataSetChanged that is let through.
	 */
	List<HashMap<String,Object>> items;
	private LayoutInflater inflater;
	Context context;
	Drawable selectorDrawable;
	
	boolean scrollLocked = false;
	/**
	 * 当前屏幕宽度
	 */
	private int screenWidth;
	
	/**
	 * ListView一行的文本框数量
	 */
	int columnCount = 4;
	
	private static int selectedRow = -1;
	/**
	 * 控制ListView的滚动将底层ListView传下来
	 */
	ListViewHeadScroll headScroll;
	/**
	 * The underlying ListView, handed to every row's ListViewItemScroll together with headScroll.
	 */
	private ListView listView;
	
	/**
	 * Read once from AppConfig when the adapter is built.
	 */
	int listColumnHeight;
	
    /**
     * Caches the findViewById results of one inflated row so a recycled convertView can be rebound
     * without looking its children up again.
     */
    class ViewHolder {
    	
	  FontFitTextView		enterDateText, nameText, enterPriceText, closePriceText, volumeText, stopPriceText, exposeVolumeText, riskRatioText, feeText, unrealizedText;
	  FontFitTextView		symbolText, qtyText, costAvgText, totalText, lastText, valueText, gainCashText, gainPercentText, riskCashText, riskTotalText;//文字项
	  
	  MainButton			dealButton;
	  
	  LinearLayout			costTotalLayout, lastValueLayout, riskCashTotalLayout, gainCashPercentLayout;
	  
	  LinearLayout			functionButtonLayout;
	  
	  MainButton			buttonI, buttonK, buttonG;//三个按钮
	  
	  ListViewItemScroll    itemScroll;
    }

	/**
	 * @param context
	 * @param items
	 * @param listView 底层ListView
	 * @param listViewHeadScroll 标题列滚动条
	 */
	PortfolioAdapter(Context context, List<HashMap<String,Object>> items, ListView listView, ListViewHeadScroll listViewHeadScroll) 
	{
	  	this.context = context;
	  	this.inflater = LayoutInflater.from(this.context);
	  	
	  	// A change to the AppConfig value after this point does not reach an adapter that already
	  	// exists.
	  	listColumnHeight = AppConfig.getList_column_hight();
	  	
	  	//使用ListViewHeadScroll控制滚动
	    this.headScroll = listViewHeadScroll;
	   
	    this.items = items;
	    
	    // Loads the platform list selector and forces it into the pressed state once, at
	    // construction.
	    selectorDrawable = context.getResources().getDrawable(android.R.drawable.list_selector_background);
	    int[] state = {android.R.attr.state_pressed};
	    selectorDrawable.setState(state);
	    
	    //将底层Listview传递下来
	    this.listView = listView;
	}

	@Override
	public int getCount() 
	{
	  // One row per map, so an empty list shows no rows.
	  return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
	  // Returns null for every position. Row data is read straight from items by index in getView
	  // and in the symbol click handler.
	  return null;
	}

	@Override
	public long getItemId(int position) 
	{
	  return 0;
	}
	

	/**
	 * Public gate for notifyDataSetChanged. A scroll listener in getView sets it, and so may
	 * outside code.
	 */
	public boolean notifyEnabled = true;
	
	@Override
	public void notifyDataSetChanged() {
		// While the gate is closed, a refresh request is dropped rather than queued. The list only
		// redraws with new data on a later call made after the gate reopens.
		if (notifyEnabled) super.notifyDataSetChanged();
	}

	 @SuppressWarnings("deprecation")
	 @Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
	  // Filled either by building a new row or by reading the tag of a recycled one. Both paths
	  // leave it pointing at the views that are bound below.
	  ViewHolder holder = null;
	  
	  View rowView = convertView;
	  
	  // A null convertView means no row can be recycled, so the layout is inflated and sized here.
	  // A non-null convertView already carries its holder as a tag.
	  if (convertView == null)
	  {
	    holder = new ViewHolder();
	    
	    // The layout is inflated with no parent. Only the trend product in landscape sets row
	    // layout params, near the end of getView.
	    rowView = inflater.inflate(R.layout.stockmanage_portfolio_view_itemv2, null);
	   
		// These ten text fields and the deal button exist in the layout but are hidden with GONE,
		// so they take up no column width.
		holder.enterDateText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_EnterDate);//無效欄位
		holder.enterDateText.setVisibility(View.GONE);
		holder.nameText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_Name);//無效欄位
		holder.nameText.setVisibility(View.GONE);
		holder.enterPriceText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_EnterPrice);//無效欄位
		holder.enterPriceText.setVisibility(View.GONE);
		holder.closePriceText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_ClosePrice);//無效欄位
		holder.closePriceText.setVisibility(View.GONE);
		holder.volumeText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_Volume);//無效欄位
		holder.volumeText.setVisibility(View.GONE);
		holder.stopPriceText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_StopPirce);//無效欄位
		holder.stopPriceText.setVisibility(View.GONE);
		holder.exposeVolumeText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_ExposeVolume);//無效欄位
		holder.exposeVolumeText.setVisibility(View.GONE);
		holder.riskRatioText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_RiskRation);//無效欄位
		holder.riskRatioText.setVisibility(View.GONE);
		holder.feeText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_Fee);//無效欄位
		holder.feeText.setVisibility(View.GONE);
		holder.unrealizedText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_Unrealized_gains_loss);//無效欄位
		holder.unrealizedText.setVisibility(View.GONE);
		
		holder.dealButton = (MainButton)rowView.findViewById(R.id.stockmanage_portfolio_management_Deal);//無效按鈕
		holder.dealButton.setVisibility(View.GONE);		
		
		// The three function buttons are shown. Their click handlers are attached on every bind,
		// not only when the row is first built.
		holder.buttonI = (MainButton)rowView.findViewById(R.id.stockmanage_portfolio_management_i);
		holder.buttonI.setVisibility(View.VISIBLE);
		
		holder.buttonK = (MainButton) rowView.findViewById(R.id.stockmanage_portfolio_management_k);
		holder.buttonK.setVisibility(View.VISIBLE);
		
		holder.buttonG = (MainButton)rowView.findViewById(R.id.stockmanage_portfolio_management_g);
		holder.buttonG.setVisibility(View.VISIBLE);

	 
	    holder.symbolText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_symbol);
	    holder.symbolText.setVisibility(View.VISIBLE);
	    // Made clickable so the listener attached later in getView receives taps on the symbol
	    // cell.
	    holder.symbolText.setClickable(true);
	    
	    holder.qtyText = (FontFitTextView) rowView.findViewById(R.id.stockmanage_portfolio_management_qty);
	    holder.qtyText.setVisibility(View.VISIBLE);
	    
	    holder.costAvgText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_cost_avg) ;
	    holder.costAvgText.setVisibility(View.VISIBLE);
	    
	    holder.totalText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_total) ;
	    holder.totalText.setVisibility(View.VISIBLE);
	    
	    holder.lastText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_last) ;
	    holder.lastText.setVisibility(View.VISIBLE);
	    
	    holder.valueText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_value);
	    holder.valueText.setVisibility(View.VISIBLE);
	    
	    holder.gainCashText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_gain_cash);
	    holder.gainCashText.setVisibility(View.VISIBLE);
	    
	    holder.gainPercentText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_gain_percent);
	    holder.gainPercentText.setVisibility(View.VISIBLE);
	    
	    holder.gainCashPercentLayout = (LinearLayout)rowView.findViewById(R.id.stockmanage_portfolio_management_gain_cash_percent);
	    holder.gainCashPercentLayout.setVisibility(View.VISIBLE);
	    
	    holder.riskCashTotalLayout = (LinearLayout)rowView.findViewById(R.id.stockmanage_portfolio_management_risk_cash_total);
	    holder.riskCashTotalLayout.setVisibility(View.VISIBLE);
	    
	    holder.riskCashText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_risk_cash);
	    holder.riskCashText.setVisibility(View.VISIBLE);
	    
	    holder.riskTotalText = (FontFitTextView)rowView.findViewById(R.id.stockmanage_portfolio_management_risk_total);
	    holder.riskTotalText.setVisibility(View.VISIBLE);
	    
	    holder.costTotalLayout = (LinearLayout) rowView.findViewById(R.id.stockmanage_portfolio_management_cost_total); 
	    holder.costTotalLayout.setVisibility(View.VISIBLE);
	    
	    holder.lastValueLayout = (LinearLayout) rowView.findViewById(R.id.stockmanage_portfolio_management_last_value); 
	    holder.lastValueLayout.setVisibility(View.VISIBLE); 
	    
	    holder.functionButtonLayout = (LinearLayout) rowView.findViewById(R.id.stockmanage_portfolio_management_function_button);
	    holder.functionButtonLayout.setVisibility(View.VISIBLE);
	    
	    // Linking each row's horizontal scroller to both the list and the header scroller is what
	    // lets the columns scroll together.
	    holder.itemScroll = (ListViewItemScroll) rowView.findViewById(R.id.linear_item_scroll);
	    
	    holder.itemScroll.setListView(listView);
	    holder.itemScroll.setListViewHeadScroll(headScroll);
	    //滚动监听
	    holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
			
			@Override
			public void onScrolled(int l, int t, int oldl, int oldt) {
				
			}
			
			// Scroll state 0 reopens the notify gate and state 2 closes it. Any other state leaves
			// notifyEnabled as it was.
			@Override
			public void onScrollStateChanged(ListViewItemScroll scrollView, int scrollState) {
				switch(scrollState) {
				case 0:
					notifyEnabled = true;
					break;
				case 2:
					notifyEnabled = false;
					break;
				}
			}

			@Override
			public void onScrollEnd() {

			}
		});

	    // Casting the context means the adapter only works inside
	    // StockManage_portfolio_managementV2, and any other context throws ClassCastException. The
	    // width is read again each time a row is inflated.
	    screenWidth = ((StockManage_portfolio_managementV2) context).getWindowManager().getDefaultDisplay().getWidth();
	    // getDimension returns pixels as a float, which is truncated here. All the column widths
	    // below are multiples of this value.
	    int q98TextSize = (int) context.getResources().getDimension(R.dimen.q98_text_size);
	    
	    // The function area is 7 text sizes wide. The non-trend branch below sets the same width
	    // again, and the trend branch replaces it with 9.
	    holder.functionButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(q98TextSize * 7, LinearLayout.LayoutParams.FILL_PARENT));
	    // Outside the trend product, each of the three buttons is 7/3 of a text size wide, so
	    // together they fill the 7-size area. For example, a text size of 30 gives 7*30/3.0 = 70
	    // px per button and 210 px in all.
	    if(!Quadetec.isTrendProduct()) {
	    	holder.functionButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(q98TextSize * 7, LinearLayout.LayoutParams.FILL_PARENT));
	    	if(Quadetec.isUsMarket())
	    		holder.buttonI.setLayoutParams(new RelativeLayout.LayoutParams((int) (7 * q98TextSize / 3.0), LinearLayout.LayoutParams.FILL_PARENT));
	    	else
	    		holder.buttonI.setLayoutParams(new RelativeLayout.LayoutParams((int) (7 * q98TextSize / 3.0), LinearLayout.LayoutParams.FILL_PARENT));
	    	if(Quadetec.isUsMarket())
	    		holder.buttonK.setLayoutParams(new RelativeLayout.LayoutParams((int) (7 * q98TextSize / 3.0), LinearLayout.LayoutParams.FILL_PARENT));
	    	else
	    		holder.buttonK.setLayoutParams(new RelativeLayout.LayoutParams((int) (7 * q98TextSize / 3.0), LinearLayout.LayoutParams.FILL_PARENT));
	    	if(Quadetec.isUsMarket())
	    		holder.buttonG.setLayoutParams(new RelativeLayout.LayoutParams((int) (7 * q98TextSize / 3.0), LinearLayout.LayoutParams.FILL_PARENT));
	    	else
	    		holder.buttonG.setLayoutParams(new RelativeLayout.LayoutParams((int) (7 * q98TextSize / 3.0), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.buttonI.setTextColor(Color.WHITE);
	    	holder.buttonK.setTextColor(Color.WHITE);
	    	holder.buttonG.setTextColor(Color.WHITE);
	    }else {
	    	// In the trend product the area is 9 text sizes wide and each button is 3. Button
	    	// height is 7/4 of a text size for the US market and 6/4 otherwise. With a text size
	    	// of 30 that gives a width of 90 and a height of (int)52.5 = 52 or 45.
	    	holder.functionButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(q98TextSize * 9, LinearLayout.LayoutParams.FILL_PARENT));
	    	int width = (int) (q98TextSize * 9 / 3.0);
	    	int height =0;
	    	if(Quadetec.isUsMarket())
	    		height = (int) (q98TextSize * 7 / 4.0);
	    	else
	    		height = (int) (q98TextSize * 6 / 4.0);
	    	// A single params object is shared by all three buttons, which are each centred in
	    	// their own parent.
	    	RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(width, height);
	    	para.addRule(RelativeLayout.CENTER_IN_PARENT);
	    	holder.buttonI.setLayoutParams(para);
	    	holder.buttonK.setLayoutParams(para);
	    	holder.buttonG.setLayoutParams(para);
	    	holder.buttonI.setGravity(Gravity.CENTER);
	    	holder.buttonK.setGravity(Gravity.CENTER);
	    	holder.buttonG.setGravity(Gravity.CENTER);

	    	// The top padding comes from the trend_buttonTopMargin dimension and pushes each
	    	// button's label down inside its background.
	    	holder.buttonI.setPadding(0,(int) context.getResources().getDimension(R.dimen.trend_buttonTopMargin), 0, 0);
	    	holder.buttonK.setPadding(0,(int) context.getResources().getDimension(R.dimen.trend_buttonTopMargin), 0, 0);
	    	holder.buttonG.setPadding(0,(int) context.getResources().getDimension(R.dimen.trend_buttonTopMargin), 0, 0);
	    	holder.buttonI.setBackgroundResource(R.drawable.earlylearner_commodity_button_orange);
	    	holder.buttonK.setBackgroundResource(R.drawable.earlylearner_commodity_button_lightblue);
	    	holder.buttonG.setBackgroundResource(R.drawable.earlylearner_commodity_button_lightyellow);
	    }
	    
	    // The symbol column is 4 text sizes wide. Quantity is 4.5, so a text size of 30 gives
	    // (int)135.0 = 135 px.
	    holder.symbolText.setLayoutParams(new LinearLayout.LayoutParams(q98TextSize * 4, LinearLayout.LayoutParams.FILL_PARENT));
	    holder.qtyText.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    holder.qtyText.setGravity(Gravity.CENTER);
	    
	    // Cost, total, last and value, and the two layouts that pair them, each get a width of 4.5
	    // text sizes.
	    if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	holder.costTotalLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.lastValueLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.costAvgText.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.totalText.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.lastText.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.valueText.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    }else {
	    	holder.costTotalLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.lastValueLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.costAvgText.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.totalText.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.lastText.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    	holder.valueText.setLayoutParams(new LinearLayout.LayoutParams((int)(4.5 * q98TextSize), LinearLayout.LayoutParams.FILL_PARENT));
	    }
	    
        
        // Storing the holder as the tag is what lets the else branch below reuse this row without
        // searching for its views again.
        rowView.setTag(holder);
	  } 
	  else 
	  {
	    holder = (ViewHolder)rowView.getTag();
	  }		
		
	  // The symbol is the key for the commodity lookup, the holdings cache, the trade query and
	  // every click handler.
	  String symbol = items.get(position).get("symbol").toString();
		
	  // When the commodity is not cached, comm is null and the symbol cell shows the empty initial
	  // name.
	  CommodityRepository comm = CommodityRepository.cache.getCommodity(symbol);
		
	  String name = "";
	  		
	  if (comm != null) 
	  {
	    // Taiwan and China show the commodity name. The US shows the full code after
	    // SystemUtils.stripTrailingColonPart. Any other market sets the name to null.
	    if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) name = comm.getName();
	    else if (Quadetec.isUsMarket()) name = SystemUtils.stripTrailingColonPart(comm.getFullCode());
	    else name = null;
	  }		
        
      String qty = items.get(position).get("unrealizedVolume").toString();
      String cost = PriceFormatter.formatPrice(symbol,Double.valueOf(items.get(position).get("unrealizedCost").toString()));
      String total = items.get(position).get("total").toString();
      String total_position=items.get(position).get("total_position").toString();

      DecimalFormat dft=null;

      // A "----" quantity is shown as is. Any other value is grouped with no decimals, so 1234.6
      // gives "1,235". The negative subpattern has no minus sign, so -1500 gives "1,500".
      if(!qty.equals("----")) {
    	  double num=Double.valueOf(total);
    	  
    	  if (Quadetec.isTaiwanMarket()) dft=new DecimalFormat("#,##0;#,##0");
    	  else dft=new DecimalFormat("#,##0;#,##0");

    	  qty=dft.format(Double.valueOf(qty));
      }
      
      
      // The formatter's output is parsed again with Double.valueOf, so it must be either "----" or
      // a plain number with no grouping separators. Otherwise a NumberFormatException is thrown.
      total = NumberFormats.formatPrice(Double.valueOf(total), false);
      if(!total.equals("----"))
      {
	      double num = Double.valueOf(total);
    	  
    	  if (Quadetec.isTaiwanMarket()) {      		  
	          dft=new DecimalFormat("#,##0;#,##0");      	  
    	  }
    	  else
    	  {
    		  // Outside Taiwan, magnitudes under 10000 keep two decimals and larger ones keep
    		  // none. For example, 9876.5 gives "9,876.50" and 12345.6 gives "12,346". Taiwan
    		  // always drops the decimals. In every case a negative value loses its minus sign.
    		  if (Math.abs(num) < 10000)
    			  dft=new DecimalFormat("#,##0.00;#,##0.00");
    		  else
    			  dft=new DecimalFormat("#,##0;#,##0");
    	  }
    	  total=dft.format(Double.valueOf(total));
      }
      

      // The position value uses the same two-step rule as total: the NumberFormats pass, then
      // market- and size-dependent grouping.
      total_position = NumberFormats.formatPrice(Double.valueOf(total_position), false);
      if(!total_position.equals("----"))
      {
	      double num = Double.valueOf(total_position);
    	  if (Quadetec.isTaiwanMarket()) {      		  
	          dft=new DecimalFormat("#,##0;#,##0");      	  
    	  }
    	  else
    	  {
    		  if (Math.abs(num) < 10000)
    			  dft=new DecimalFormat("#,##0.00;#,##0.00");
    		  else
    			  dft=new DecimalFormat("#,##0;#,##0");
    	  }
    	  total_position=dft.format(Double.valueOf(total_position));    	  
      }
		      
      // The close price is formatted for its own symbol and is shown without grouping. The colour
      // code below compares this text against the holdings price.
      String close_prices = PriceFormatter.formatPrice(symbol, Double.valueOf(items.get(position).get("closePrice").toString()));
      
      // Gain in cash follows the same rule as total. Its sign survives only in the colour chosen
      // further down, because the grouping pattern drops the minus.
      String gain_cash = NumberFormats.formatPrice(Double.valueOf(items.get(position).get("gain_cash").toString()), false);
      if(!gain_cash.equals("----"))
      {
	      double num=Double.valueOf(gain_cash);
    	  if (Quadetec.isTaiwanMarket()) {      		  
	          dft = new DecimalFormat("#,##0;#,##0");
	      }
    	  else
    	  {
    		  if (Math.abs(num) < 10000)
    			  dft=new DecimalFormat("#,##0.00;#,##0.00");
    		  else
    			  dft=new DecimalFormat("#,##0;#,##0");
    	  }
    	  gain_cash=dft.format(Double.valueOf(gain_cash));
      }
      
      // A NaN or infinite percentage is replaced by "----" before formatting, so formatPriceString
      // only ever receives finite values.
      String gain_percent = items.get(position).get("gain_percent").toString();      
   	  double gain_percent_num=Double.valueOf(gain_percent);		  
   	  if(Double.isNaN(gain_percent_num) || Double.isInfinite(gain_percent_num))
   	  {
   		  gain_percent = "----";
   	  }
   	  else
   	  {
	      gain_percent=NumberFormats.formatPriceString(gain_percent, false);
   	  }
      
      String risk_cash=NumberFormats.formatPrice(Double.valueOf(items.get(position).get("risk_cash").toString()), false);
      if(!risk_cash.equals("----"))
      {
	      double num=Double.valueOf(risk_cash);
    	  if (Quadetec.isTaiwanMarket()) {      		  
	          dft=new DecimalFormat("#,##0;#,##0");      	  
    	  }
    	  else
    	  {
    		  if (Math.abs(num) < 10000)
    			  dft=new DecimalFormat("#,##0.00;#,##0.00");
    		  else
    			  dft=new DecimalFormat("#,##0;#,##0");
    	  }
    	  risk_cash=dft.format(Double.valueOf(risk_cash));    	  
    	  
      }
      
    	  
      
      // A negative risk percentage is also replaced by "----", along with NaN and infinity.
      String risk_percent = items.get(position).get("risk_percent").toString();
   	  double risk_percent_num=Double.valueOf(risk_percent);
   	  if(Double.isNaN(risk_percent_num) || Double.isInfinite(risk_percent_num) || risk_percent_num<0)
   	  {
   		  risk_percent = "----";
   	  }
   	  else
   	  {
   		  risk_percent=NumberFormats.formatPriceString(risk_percent, true);
   	  }
      
	  holder.symbolText.setText(name);
	  holder.qtyText.setText(qty);
	  holder.costAvgText.setText(cost);

	  holder.totalText.setText(total);
	  holder.lastText.setText(close_prices);
	  holder.valueText.setText(total_position);
	  holder.gainCashText.setText(gain_cash);
	  // The percentage is always wrapped, so a missing value shows as "(----%)".
	  holder.gainPercentText.setText("("+gain_percent+"%)");
	  holder.riskCashText.setText(risk_cash);

	  // The short-circuit test means "----" is never passed to Double.valueOf. A missing risk
	  // value shows a bare "----" with no parentheses.
	  if((risk_percent.equals("----") || Double.valueOf(risk_percent) < 0)) 
	  {
		  holder.riskTotalText.setText("----");
	  }else {
		  holder.riskTotalText.setText("("+risk_percent+"%)");
	  }
	  
      // These are the base colours: white in the trend product and blue otherwise. The last, gain
      // and risk fields are coloured separately below.
      if(Quadetec.isTrendProduct())
      {
	      holder.symbolText.setTextColor(Color.WHITE);
		  holder.qtyText.setTextColor(Color.WHITE);
		  holder.costAvgText.setTextColor(Color.WHITE);
		  holder.totalText.setTextColor(Color.WHITE);
		  holder.valueText.setTextColor(Color.WHITE);
      }
      else
      {
	      holder.symbolText.setTextColor(Color.BLUE);
		  holder.qtyText.setTextColor(Color.BLUE);
		  holder.costAvgText.setTextColor(Color.BLUE);
		  holder.totalText.setTextColor(Color.BLUE);
		  holder.valueText.setTextColor(Color.BLUE);
      }
      
		  // The raw numbers are read again from the map because the formatted strings above may
		  // have lost their sign or precision.
		  double closePrice = Double.valueOf(items.get(position).get("closePrice").toString());
		  double avgPrice = Double.valueOf(items.get(position).get("unrealizedCost").toString());
		  // The mode code chooses the colour direction in the switch below and the trade table's
		  // mode in the K and G handlers.
		  int modeNumer = StockManage_portfolio_managementV2.mode.toCode();
		  // 持仓中的最新价，无记录时为0
		  Map<String, PortfolioEntry> holdings = PortfolioManager.cacheBySymbol;
		  // Taken from the realtime close of the cached holding for this symbol. A symbol with no
		  // holding compares against 0.0.
		  double lastPrice;
		  if (holdings.containsKey(symbol)) {
			  lastPrice = holdings.get(symbol).realtime.getClosePrice();
		  } else {
			  lastPrice = 0.0;
		  }
		  // String.valueOf gives text such as "12.5", so the text match below only succeeds when
		  // PriceFormatter produced exactly the same string.
		  String lastPriceText = String.valueOf(lastPrice);
		  // Modes 0 and 1 run the same tests with the up and down colours swapped. For example,
		  // close 10.5 against last 10.2 is up-coloured in mode 0 and down-coloured in mode 1. Any
		  // other code leaves the colour of lastText unchanged.
		  switch(modeNumer) {
		      	case 0:
		      		if(close_prices.equals("----") || close_prices.equals(lastPriceText)) {
		      			if(Quadetec.isTrendProduct()) {
		      				holder.lastText.setTextColor(Color.WHITE);
		      			} else {
		      				holder.lastText.setTextColor(Color.BLUE);
		      			}
		      		} else if(closePrice == lastPrice ) {
		      			if(Quadetec.isTrendProduct()) {
		      				holder.lastText.setTextColor(Color.WHITE);
		      			}else {
		      				holder.lastText.setTextColor(Color.BLUE);
		      			}
		      		} 
		      		else if (closePrice > lastPrice) {
		      			holder.lastText.setTextColor(ColorPalette.upTextColor);
		      		} 
		      		else
		      			holder.lastText.setTextColor(ColorPalette.downTextColor);
		      		break;
		      	case 1:
		      		if(close_prices.equals("----") || close_prices.equals(lastPriceText)) {
		      			if(Quadetec.isTrendProduct()) {
		      				holder.lastText.setTextColor(Color.WHITE);
		      			} else {
		      				holder.lastText.setTextColor(Color.BLUE);
		      			}
		      		} else if(closePrice == lastPrice ) {
		      			if(Quadetec.isTrendProduct()) {
		      				holder.lastText.setTextColor(Color.WHITE);
		      			}else {
		      				holder.lastText.setTextColor(Color.BLUE);
		      			}
		      		} 
		      		else if (closePrice > lastPrice) {
		      			holder.lastText.setTextColor(ColorPalette.downTextColor);
		      		} 
		      		else
		      			holder.lastText.setTextColor(ColorPalette.upTextColor);
		      		break;
		      }

		  // The zero test uses the formatted text while the sign comes from the raw number. Raw -5
		  // shows "5.00" in the down colour, and a Taiwan value of 0.3 shows "0" in the flat
		  // colour, or white in the trend product.
		  double gainCashNum = Double.valueOf(items.get(position).get("gain_cash").toString());
		  if (!gain_cash.equals("0") && !gain_cash.equals("0.00")) {
			  if (gainCashNum > 0) {
				  holder.gainCashText.setTextColor(ColorPalette.upTextColor);
				  holder.gainPercentText.setTextColor(ColorPalette.upTextColor);
			  } else {
				  holder.gainCashText.setTextColor(ColorPalette.downTextColor);
				  holder.gainPercentText.setTextColor(ColorPalette.downTextColor);
			  }
		  } else if (Quadetec.isTrendProduct()) {
			  holder.gainCashText.setTextColor(Color.WHITE);
			  holder.gainPercentText.setTextColor(Color.WHITE);
		  } else {
			  holder.gainCashText.setTextColor(ColorPalette.flatTextColor);
			  holder.gainPercentText.setTextColor(ColorPalette.flatTextColor);
		  }
		  // The stop and risk fields always start in the down colour, which the yellow highlight
		  // below may then override.
		  holder.stopPriceText.setTextColor(ColorPalette.downTextColor);
		  holder.riskCashText.setTextColor(ColorPalette.downTextColor);
		  holder.riskTotalText.setTextColor(ColorPalette.downTextColor);

		  // 风险比例超过2%时以黄色提示
		  if (!((StockManage_portfolio_managementV2) context).isScrolling() && risk_percent_num > 2
				  && !Double.isNaN(risk_percent_num) && !Double.isInfinite(risk_percent_num)
				  && !close_prices.equals("----")
				  && ((StockManage_portfolio_managementV2) context).isBlinkOn()) {
			  holder.riskTotalText.setTextColor(Color.YELLOW);
			  holder.riskCashText.setTextColor(Color.YELLOW);
			  holder.symbolText.setTextColor(Color.YELLOW);
		  }
	  
	  //点击后跳转StockManage_details_managementV2
	  holder.buttonI.setOnClickListener(new View.OnClickListener() 
	  {
			@Override
			public void onClick(View arg0) 
			{
				Boolean cacheEnable = Boolean.valueOf(Client.getAuthManager().getServiceInfo().getAuthority().isPortRelateKline());
				PortfolioView.localMode = false;
				
				Intent intent = new Intent(context, StockManage_details_managementV2.class);
				Bundle bundle = new Bundle();
				
				bundle.putString("CommodityKeyId",symbol);
				intent.putExtras(bundle);
				
				context.startActivity(intent);
		   }
		});
		
	  	//点击后跳出最新的价格图形
		holder.buttonG.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				TabFragment.compactMode = false;
				
				int modeNumer = StockManage_portfolio_managementV2.mode.toCode();
				
				TradeRepository dbHelper = new TradeRepository(context, "stockmanage_details", modeNumer);
				List<Transaction> trades;		
				
				String selection = "symbol = ? ";
				String[] selectionArgs = { symbol };
				trades = dbHelper.queryTradesWhere(selection, selectionArgs);
				// The repository is closed as soon as the query has returned, before the trade
				// list is walked.
				dbHelper.close();
				
				QuoteCache.Period crossPeriod = QuoteCache.Period.DAILY;
				com.quadetec.android.quadetec.ui.ta.TradeMarks.setFilterType(crossPeriod);
				com.quadetec.android.quadetec.ui.ta.TradeMarks.setEnabled(Boolean.valueOf(true));
				com.quadetec.android.quadetec.ui.ta.TradeMarks.setVisible(false);				
				
				com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry mark = null;
				List<com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry> marks = new ArrayList<com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry>();
				for(int i = 0; i < trades.size(); i++) {
					if(trades.get(i).getType() == Transaction.TransactionType.Buy || trades.get(i).getType() == Transaction.TransactionType.Cover) {
						mark = new com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry(trades.get(i).getDate(),com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkType.buy);
						marks.add(mark);
					} else if(trades.get(i).getType() == Transaction.TransactionType.Sell || trades.get(i).getType() == Transaction.TransactionType.Short) {
						mark = new com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry(trades.get(i).getDate(),com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkType.sell);
						marks.add(mark);
					}
				}
				
				com.quadetec.android.quadetec.ui.ta.TradeMarks.setMarks(marks);
				marks.clear();
				com.quadetec.android.quadetec.ui.ta.TradeMarks.setCommodityId(symbol);
				PortfolioManager.setDefaultItem(symbol);
				
				SharedPreferences sharedPreferences =  context.getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				// commit writes the flag synchronously, so it is already stored when the chart
				// activity starts.
				edit.putBoolean("tred_compard_flag", false);
				edit.commit();
				
				Bundle bundle = new Bundle();
				bundle.putString("Location", "1:0");
				
				// The only difference between this handler and the K handler is these two flags: G
				// sets blockFlagA and clears blockFlagB, and K does the reverse.
				TabFragment.blockFlagA = true;
				TabFragment.blockFlagB = false;
			    PreferenceStore.getInstance(context).setChartPeriod(QuoteCache.Period.DAILY.name());
				bundle.putBoolean("SpecialFunction", true);
				
				// Landscape is passed on as a boolean extra so the tab activity can open in that
				// layout.
				if (context.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
					bundle.putBoolean(FragmentTabActivity.landscapeKey, true);
				}
				
				context.startActivity(new Intent(context, FragmentTabActivity.class).putExtras(bundle));
			}
		});
		
		//点击后跳出最新的价格图形
		holder.buttonK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				TabFragment.compactMode = false;
				
				int modeNumer = StockManage_portfolio_managementV2.mode.toCode();
				TradeRepository dbHelper;
					dbHelper = new TradeRepository(context, "stockmanage_details", modeNumer);
				List<Transaction> trades;		
								
				String selection = "symbol = ? ";
				String[] selectionArgs = { symbol };
				trades = dbHelper.queryTradesWhere(selection, selectionArgs);
					
				dbHelper.close();
				
				QuoteCache.Period crossPeriod = QuoteCache.Period.DAILY;
				com.quadetec.android.quadetec.ui.ta.TradeMarks.setFilterType(crossPeriod);
				com.quadetec.android.quadetec.ui.ta.TradeMarks.setEnabled(Boolean.valueOf(true));
				com.quadetec.android.quadetec.ui.ta.TradeMarks.setVisible(false);				
				
				com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry mark = null;
				List<com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry> marks = new ArrayList<com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry>();
				for(int i = 0; i < trades.size(); i++) {
					if(trades.get(i).getType() == Transaction.TransactionType.Buy || trades.get(i).getType() == Transaction.TransactionType.Cover) {
						mark = new com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry(trades.get(i).getDate(),com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkType.buy);
						marks.add(mark);
					} else if(trades.get(i).getType() == Transaction.TransactionType.Sell || trades.get(i).getType() == Transaction.TransactionType.Short) {
						mark = new com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry(trades.get(i).getDate(),com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkType.sell);
						marks.add(mark);
					}
				}
				
				com.quadetec.android.quadetec.ui.ta.TradeMarks.setMarks(marks);
				marks.clear();
				com.quadetec.android.quadetec.ui.ta.TradeMarks.setCommodityId(symbol);
				PortfolioManager.setDefaultItem(symbol);
				
				// The K button repeats the G steps with the block flags reversed, so the chart
				// screen can tell which button opened it.
				TabFragment.blockFlagB = true;
				TabFragment.blockFlagA = false;
				SharedPreferences sharedPreferences =  context.getSharedPreferences("tabfragment", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putBoolean("tred_compard_flag", false);
				edit.commit();
				
				
				PreferenceStore.getInstance(context).setChartPeriod(QuoteCache.Period.DAILY.name());
				
				Bundle bundle = new Bundle();
				bundle.putString("Location", "1:0");
				
				bundle.putBoolean("SpecialFunction", true);
				if (context.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
					bundle.putBoolean(FragmentTabActivity.landscapeKey, true);
				}
				
				context.startActivity(new Intent(context, FragmentTabActivity.class).putExtras(bundle));
			}
		});
		
		// 对其滑动
		ListViewItemScroll itemScroll = (ListViewItemScroll) ((ViewGroup) rowView).getChildAt(1);
	    itemScroll.post(new Runnable() 
	    {
		    	@Override
		    	public void run() 
		    	{
		    		int scrollX = headScroll.getScrollX();
		    		if (itemScroll.getScrollX() != scrollX) 
		    		{
		    			itemScroll.scrollTo(scrollX, 0);
		    		}
		    	}
	    });
	    
		// The button labels are reassigned on every bind from the stockmanage_i, stockmanage_k and
		// stockmanage_g strings.
		String textI = context.getResources().getString(R.string.stockmanage_i);
		String textK = context.getResources().getString(R.string.stockmanage_k);
		String textG = context.getResources().getString(R.string.stockmanage_g);
	
		if(Quadetec.isTaiwanMarket()) {
			holder.buttonI.setText(textI);
			holder.buttonK.setText(textK);
			holder.buttonG.setText(textG);
		}else if(Quadetec.isChinaMarket() || Quadetec.isPatternTraderUsCn()) {
			holder.buttonI.setText(textI);
			holder.buttonK.setText(textK);
			holder.buttonG.setText(textG);
		}
		else {
			holder.buttonI.setText(textI);
			holder.buttonK.setText(textK);
			holder.buttonG.setText(textG);
		}
		//点击股票跳相应的comm
		holder.symbolText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean cacheEnable = Boolean.valueOf(Client.getAuthManager().getServiceInfo().getAuthority().isPortRelateKline());
				
				if (cacheEnable.booleanValue())
				{
					// The position was captured when the row was bound, and items may have shrunk
					// since then. An index past the end does nothing.
					if( position < items.size() ){
			 		    PortfolioManager.setDefaultItem(items.get(position).get("symbol").toString());
					}
					else
					{
						return;
					}
					
					TabFragment.enableCache = true;
					
					Bundle b=new Bundle();
					b.putString("Location", "1:0");	
					
					if (context.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
						  // In landscape the static TaChartFragment flags are set before the
						  // activity starts, and the landscape key carries the same "1:0" location
						  // as a string.
						  TaChartFragment.isVisible = true;
						  b.putString(FragmentTabActivity.landscapeKey, "1:0");
						  TaChartFragment.atEnd = true;
					}
					
					// Only the trend product asks the chart to draw new highs and lows.
					if (Quadetec.isTrendProduct()) 
						b.putBoolean(FragmentTabActivity.newHighLowDrawKey, true);

					context.startActivity(new Intent(context, FragmentTabActivity.class).putExtras(b));
				}
				else
				{
					Quadetec.showBillingTip(context);
				}
			}
		});
		
		// Only the trend product in landscape gives rows a fixed height of 7/3 text sizes. A text
		// size of 30 gives 70 px. Other configurations keep the height from the inflated layout.
		if(Quadetec.isTrendProduct()) {
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int q98TextSize = (int) context.getResources().getDimension(R.dimen.q98_text_size);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) (q98TextSize * 7 / 3.0));
				rowView.setLayoutParams(layoutParams);
			}
		}

	  return rowView;
	}
}
