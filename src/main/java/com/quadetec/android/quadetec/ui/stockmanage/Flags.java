/*
 * Builds the long/short position-management screen: it inflates one of two layouts, binds the
 * table header and the footer of totals, and swaps between the long and short portfolio when one
 * of its two buttons is pressed. For the chosen side, loadPortfolio reads the stored positions and
 * cash, joins each symbol with cached realtime prices and stored stop alerts, returns one map per
 * table row for PortfolioAdapter, and fills a statistics map that setBottomStasticalData draws in
 * the footer. sumCash and calcRealizedGain read trade records to get the side's cash total and the
 * cost of short lots still open. Much of the state is static and shared by every instance,
 * including the side, the load flags and the host's mode. The host context is cast to
 * StockManage_portfolio_managementV2, so the view must be built from that activity.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.Position;
import com.quadetec.android.quadetec.data.portfolio.PositionData;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.guide.help_positionManagement;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.HorizontalListView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The screen's content lives in rootView, which is never added to this view itself; callers place
 * it by taking it from getView.
 */
public class Flags extends View{
	protected static int firstVisibleItem;
	
	/**
	 * Set to true whenever the short side (mode code 1) becomes active and to false for the long
	 * side, both in the constructor and in PortfolioClickListener.
	 */
	public static boolean longMode = false;
	/**
	 * Side code passed to WatchListNotifyStore.loadConditions: 1 for the long side and 2 for the
	 * short side, set from the mode code in the constructor, the click listener and loadPortfolio.
	 */
	private static int sideCode;
	/**
	 * Row height read from a dimension resource in the constructor and exposed through
	 * getList_column_hight; it stays 0 until the first instance is built.
	 */
	private        static int listItemHeight;	
	static WatchListNotifyStore alertDb;

	public static FinancialStatements.BrokerSelection priceUnit  = FinancialStatements.BrokerSelection.ONE;

	/**
	 * 0 means the long side and 1 the short side, matching the mode code and the cases handled by
	 * setButton.
	 */
	public static int side = 0;
	/**
	 * The loaded flags are static and survive across instances; the constructor resets side and
	 * sideCode but leaves these and the selected flags unchanged.
	 */
	public static boolean loadedLong = false;
	/**
	 * Set by PortfolioClickListener so that exactly one of selectedLong and selectedShort is true
	 * after either button is pressed.
	 */
	public static boolean selectedLong = false;

	public static boolean loadedShort = false;	
	public static boolean selectedShort = false;	
	private static boolean scrolling = false;

	/**
	 * When true, loadPortfolio adds calcRealizedGain for each open symbol into totalAverageCost,
	 * and the short side's remaining cash subtracts that sum instead of the position total.
	 */
	public static boolean useAverageCost= true;
	public MainButton btnShort;



	/**
	 * Scratch row shared by both loops in loadPortfolio, overwritten for each position.
	 */
	private PositionData currentRow;
	/**
	 * The position list from the most recent loadPortfolio call, for whichever side it loaded.
	 */
	List<Position> rows;

	private FontFitTextView tvCostValue, tvExposeValue;
	private Button btnCostAvg;
	private FontFitTextView tvTotalValue,
	tvTotalPercent,
	tvRiskLabel,
	tvUnrealizedValue;
	private TextView tvUnrealizedPercent;
	private FontFitTextView tvCashLabel,
	tvCloseValue,
	tvQtyHeader,
	tvCostAvgHeader,
	tvTotalHeader,
	tvLastHeader,
	tvValueHeader,
	tvGainCashHeader,
	tvRiskCashHeader;

	private LinearLayout llCostTotal, llLastValue;


	private FontFitTextView tvRiskCash;
	private TextView tvRiskPercent, tvEnterDate, tvFunction, tvSymbol;
	private FontFitTextView tvName;
	private FontFitTextView tvEnterPrice, tvClosePrice;
	private FontFitTextView tvVolume, tvStopPrice, tvExposeVolume, tvRiskRatio, tvFee, tvUnrealizedHeader, tvDeal;
	private Button btnCashEdit;

	private FontFitTextView tvCashValueFit;

	private TextView tvCashLabelSelected;

	private FontFitTextView tvPositionCostValue,tvCloseLabel;
	private FontFitTextView tvRemainderValue;
	private FontFitTextView tvCashValue,tvCashPercent;
	private TextView tvCostLabel;
	private FontFitTextView tvCloseValueTrend;

	/** Keep track of the position management mode. */    
	final int modeLong  = 1;
	final int modeShort = 2;
	/**
	 * Row maps built by loadPortfolio for each side; the click listener reuses them without
	 * reloading once the side's loaded flag is set.
	 */
	List<HashMap<String, Object>> longRows;
	List<HashMap<String, Object>> shortRows;

	/** Keep track of a font size. */    
	int fontSize=12;

	/**
	 * Cash records from the latest sumCash query, replaced on every call.
	 */
	List<Transaction> detailRecords;
	/**
	 * A new adapter is built on every button press, even when the row list is reused.
	 */
	com.quadetec.android.quadetec.ui.stockmanage.PortfolioAdapter longAdapter, shortAdapter;
	ListViewHeadScroll headScroll;	

	public MainButton btnPrimary;


	public  Q98ImageMainButton btnHelp;

	/** Statistics for each mode. */
	Map<String, Object> longStats = new HashMap<String, Object>(), shortStats = new HashMap<String, Object>();

	/** Positions. */
	List<String> symbolList = new ArrayList<String>(); 
	Intent intent = new Intent();

	private int columnCount = 4;	
	/**
	 * Per-load accumulators for each side; loadPortfolio fills them and zeroes them all before it
	 * returns, so no total carries over into the next load.
	 */
	long cashLong=0, cashShort=0; 
	/**
	 * The unrealized fields collect realized gains and the expose fields collect open-position
	 * gains, as loadPortfolio's first pass fills them; the stop fields collect risk cash.
	 */
	double costLong=0, costShort=0, 
	valueLong=0, unrealizedLong=0, exposeLong=0,stopLong=0, riskPercentLong=0,
	valueShort=0, unrealizedShort=0, exposeShort=0,stopShort=0,riskPercentShort=0;
	/**
	 * totalPositionCost sums the entry cost of open positions, totalClosePrice their market value
	 * and totalAverageCost the calcRealizedGain results. lastPositionCost keeps the position total
	 * after the reset, for the cash-edit button.
	 */
	private double totalPositionCost=0, lastPositionCost=0, totalAverageCost=0,totalClosePrice=0 ;

	/**
	 * Both hold the constructor argument: context is used for casts and loads, activityContext
	 * only to start the add-portfolio screen.
	 */
	Context context ;
	Context activityContext ;
	View rootView;
	HorizontalListView listView;

	public MainButton btnLong;

	/**
	 * Sets the side from the host's mode, inflates and binds the layout, sizes the header, then
	 * styles the side buttons and attaches their listener.
	 */
	public Flags(Context context) {
		super(context);
		side = 0;
		sideCode = 1;
		this.context = context;
		this.activityContext = context;

		// Mode code 0 gives side 0 (long, sideCode 1) and code 1 gives side 1 (short, sideCode 2);
		// any other code keeps side 0 and sideCode 1 from the lines above.
		int modes = StockManage_portfolio_managementV2.mode.toCode();
		if(modes==0){side=0;sideCode=1;longMode = false;}
		else if(modes==1){side=1;sideCode=2;longMode = true;}
		/* Inflate the view. */
		if(Quadetec.isTrendProduct()){
			// The trend layout holds a different set of footer views, and bindViews maps the same
			// ids to different fields for each layout.
			rootView = inflate(context, AppResources.LayoutRes.stockmanage_portfolio_viewv2_for_trend, null);
		}else{
			rootView = inflate(context, AppResources.LayoutRes.stockmanage_portfolio_viewv2, null);
		}        

		// bindViews must come first: layoutColumns reads tvFunction, tvSymbol, llCostTotal and
		// llLastValue, which only bindViews assigns.
		bindViews();
		
		listView = (HorizontalListView)rootView.findViewById(AppResources.IdRes.mlistview);
		listItemHeight = (int) getResources().getDimension(AppResources.DimenRes.q98k_listview_item_height);
		// MATCH_PARENT, so the header cells sized in layoutColumns fill the row
		// height. rowHeight must be set before that call.
		rowHeight = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutColumns();
		btnLong= (MainButton)rootView.findViewById(AppResources.IdRes.bt_more);
		btnShort= (MainButton)rootView.findViewById(AppResources.IdRes.bt_zero);
		llTop = (LinearLayout)rootView.findViewById(AppResources.IdRes.ll1);

		// For Taiwan or China markets the short button gets the green background; for the US
		// market it is the long button, and the label strings differ as well.
		if(Quadetec.isTaiwanMarket() ||Quadetec.isChinaMarket()){
			String Text = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_long);
			btnLong.setText(Text);
			Text = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_Short);
			btnShort.setText(Text);
			if(!Quadetec.isTrendProduct())
			btnShort.setBackgroundResource(AppResources.DrawableRes.main_button_green);
			else
			btnShort.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_button_green);
		}else if(Quadetec.isUsMarket()){
			String Text = getResources().getString(AppResources.StringRes.Q98K_Long);
			btnLong.setText(Text);
			Text = getResources().getString(AppResources.StringRes.Q98K_Short);
			btnShort.setText(Text);
			if(!Quadetec.isTrendProduct())
			btnLong.setBackgroundResource(AppResources.DrawableRes.main_button_green);
			else
			btnLong.setBackgroundResource(AppResources.DrawableRes.earlylearner_baseline_button_green);
		}

		// Marks the button for the side chosen above as selected, so it matches the side shown.
		setButton(side);
		btnLong.setOnClickListener(new PortfolioClickListener());
		btnShort.setOnClickListener(new PortfolioClickListener());
		
		if(Quadetec.isTrendProduct()){
			imgScroll = (ImageView)rootView.findViewById(AppResources.IdRes.image_scroll);
			// This local shadows the static field and reads a different dimension; the scroll
			// image gets a third of it, for example 30 px tall for a 90 px row.
			int listItemHeight = (int)getResources().getDimension(AppResources.DimenRes.q98_listview_item_height);
			RelativeLayout.LayoutParams params1= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, listItemHeight/3);
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			imgScroll.setLayoutParams(params1);
			imgScroll.setScaleType(ImageView.ScaleType.FIT_XY);
		}

	}
	 /**
	  * Handles both side buttons by view id: it stops the host's blink task, switches the mode and
	  * side, loads the rows on first use, shows them with a new adapter and footer, then runs the
	  * blink task again.
	  */
	 private class PortfolioClickListener implements OnClickListener
	 {
		 @Override
		 public void onClick(View v){
			 // Long side: mode code 0, sideCode 1, and the average-cost header shows the buy-price
			 // label.
			 if(v.getId() ==AppResources.IdRes.bt_more){	
				 selectedLong=true;selectedShort=false;
				 ((StockManage_portfolio_managementV2)context).handler.removeCallbacks( ((StockManage_portfolio_managementV2)context).blinkTask);
				String Text = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_buyprice_avg);
		 		tvCostAvgHeader.setText(Text);
				 int modes;
				 // Writing the host's static mode first means toCode gives the code of the side
				 // just chosen.
				 StockManage_portfolio_managementV2.mode = Transaction.PositionType.Long;				 
				 modes = StockManage_portfolio_managementV2.mode.toCode();
				 longMode = false;
				 side = modes;
				 sideCode=1;
				 /* Load the long side only once. */
				 if(!loadedLong){
					 // Only the first press loads; later presses show the cached longRows and the
					 // longStats left by that load.
					 longRows = loadPortfolio(context, modes);
				 }
				 /* Render an adapter */
				 longAdapter = new PortfolioAdapter(context, longRows, listView,headScroll);
				 listView.setAdapter(longAdapter);
				 // loadPortfolio has already drawn the footer on a first load; drawing again here
				 // restores this side's totals when the rows are reused.
				 setBottomStasticalData(longStats);
				 loadedLong=true;
				 ((StockManage_portfolio_managementV2)context).blinkTask.run();
			 }
			 else if(v.getId() ==AppResources.IdRes.bt_zero){
				 // Short side: mode code 1, sideCode 2, the short-price header label kept to a
				 // single line, and shortRows and shortStats cached in the same way.
				 selectedShort=true;selectedLong = false;
				 ((StockManage_portfolio_managementV2)context).handler.removeCallbacks( ((StockManage_portfolio_managementV2)context).blinkTask);
				 String Text = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_shortprice_avg);
				 tvCostAvgHeader.setSingleLine(true);
				 tvCostAvgHeader.setText(Text);
				 int modes;
				 StockManage_portfolio_managementV2.mode = Transaction.PositionType.Short;
				 modes = StockManage_portfolio_managementV2.mode.toCode();	
				 longMode = true;
				 side = modes;
				 sideCode=2;
				 /* Load the short side only once. */
				 if (!loadedShort) {
					 shortRows = loadPortfolio(context, modes);
				 }
				 /* Render an adapter */
				 shortAdapter = new PortfolioAdapter(context, shortRows, listView,headScroll);
				 listView.setAdapter(shortAdapter);
				 setBottomStasticalData(shortStats);
				 loadedShort=true;		
				 ((StockManage_portfolio_managementV2)context).blinkTask.run();
			 }
			 // Returns the horizontally scrolled header to its start after every switch.
			 headScroll.scrollTo(0,0);
			 // Updates the selection state of the buttons to the side just chosen.
			 setButton(side);
		 }
	 }
	
	 /**
	  * Builds the row maps for side modeUser (0 long, 1 short) in two passes over the stored
	  * positions: the first pass sums gains into the side's cash, cost and value, and the second
	  * builds rows and risk totals. It then fills the side's stats map, draws the footer and
	  * resets every accumulator.
	  */
	 List<HashMap<String, Object>> loadPortfolio(Context context, int modeUser ) {
		 List<HashMap<String, Object>> portfolio = new ArrayList<HashMap<String, Object>>();
		 /* Load data from database */
		 PositionManager database = new PositionManager(context, "stockmanage_sum", modeUser);
		 // Keeps sideCode in step with modeUser, because the alert conditions loaded below are
		 // selected by it.
		 switch(modeUser){
		 case 0:
			 sideCode = 1;
			 break;
		 case 1:
			 sideCode = 2;
			 break;
		 default: 
			 break;
		 }
		 // The position store is closed at once; everything below works on the in-memory list.
		 rows = database.loadPositions();
		 database.close();
		 String symbol;
		 double price_avg, realizedCost, realizedSellPrice2;
		 int volumeUnrealized, volumeRealized;
		 int numRows = rows.size();
		 double closePriceWeightedAvg = 0;
		 RealtimeQuoteCache data = null;
		 // First pass: adds each position's realized gain into unrealizedLong or unrealizedShort
		 // and its open gain into exposeLong or exposeShort.
		 if(numRows >0) {
			 double unrealizedGain = 0, realizedGain = 0;
			 for(int x=0; x < numRows; x++) {
				 /** Symbol,CostAvg, Volume */
				 currentRow = (PositionData) rows.get(x);
				 symbol = currentRow.getSymbol();
				 price_avg = currentRow.getUnrealizedCost();
				 volumeUnrealized = currentRow.getUnrealizedVolume();
				 //僅將台股單位由張數轉為股數
				if(Quadetec.isTaiwanMarket()){
					// Taiwan volumes are stored in lots and converted to shares here, for example
					// 3 lots become 3000 shares.
					volumeUnrealized = volumeUnrealized * 1000;
				}
				 realizedCost = currentRow.getRealizedCost();
				 volumeRealized = currentRow.getRealizedVolume();
				 if(Quadetec.isTaiwanMarket()){
					 volumeRealized = volumeRealized * 1000; 
				 }
				 realizedSellPrice2 = currentRow.getRealizedSellPrice();
				 
				 // Uses the cached close price, or the last price when the close is 0; a symbol
				 // with no cached entry is priced at 0.
				 if (PortfolioManager.cacheBySymbol.containsKey(symbol)) {
					 PortfolioEntry portfolioEntry = PortfolioManager.cacheBySymbol.get(symbol);
					 data = portfolioEntry.realtime;
					 closePriceWeightedAvg = data.getClosePrice();
					 if(closePriceWeightedAvg==0){closePriceWeightedAvg = data.getLastPrice();}

				 }else{closePriceWeightedAvg =0;}				
				 // Long gains are (price − cost) × volume and short gains are the negation. With
				 // close 52, cost 50 and 3000 shares, the long open gain is 6000 and the short
				 // open gain is −6000.
				 switch(modeUser){
				 case 0:/*多單未實現*/	
					 unrealizedGain = (closePriceWeightedAvg - price_avg) *volumeUnrealized;
					 realizedGain = (realizedSellPrice2 - realizedCost) *volumeRealized;
					 break;
				 case 1:
					 unrealizedGain = -((closePriceWeightedAvg - price_avg) *volumeUnrealized);
					 realizedGain = -((realizedSellPrice2 - realizedCost) *volumeRealized);
					 break;
				 default: 
					 break;
				 }
				 String gainCashDisplay = NumberFormats.formatPrice(unrealizedGain, false);
				 String gainCashStrForShort = NumberFormats.formatPrice(realizedGain, false);
				 switch(modeUser){
				 case 0:
				 {
					 // If either formatted gain is the "----" placeholder, both are replaced by
					 // "0", so this position adds nothing to either sum.
					 if(gainCashDisplay.equals("----") || gainCashStrForShort.equals("----")){
						 gainCashDisplay="0";
						 gainCashStrForShort="0";
					 }						  	
					 // Sums are taken as BigDecimal of decimal strings, so the total follows the
					 // printed digits; for example 0.1 + 0.2 gives 0.3 rather than
					 // 0.30000000000000004.
					 String unrealizedStr = String.valueOf(unrealizedLong);
					 String exposeStr = String.valueOf(exposeLong);
					 BigDecimal bigUn1 = new BigDecimal (unrealizedStr);
					 BigDecimal bigRe1 = new BigDecimal (gainCashStrForShort);
					 BigDecimal bigEx1 = new BigDecimal (exposeStr);
					 BigDecimal bigUn2 = new BigDecimal (gainCashDisplay);
					 unrealizedLong = Double.valueOf(bigUn1.add(bigRe1).toString()); 
					 exposeLong = Double.valueOf(bigEx1.add(bigUn2).toString()); 
					 break;
				 }
				 case 1:
				 {
					 if(gainCashDisplay.equals("----") || gainCashStrForShort.equals("----")){
						 gainCashDisplay="0";
						 gainCashStrForShort="0";
					 }	
					 String unrealizedStrF = String.valueOf(unrealizedShort);
					 String exposeStrF = String.valueOf(exposeShort);
					 BigDecimal bigUnF = new BigDecimal (unrealizedStrF);
					 BigDecimal bigReF = new BigDecimal (gainCashStrForShort);
					 BigDecimal bigExF = new BigDecimal (exposeStrF);
					 BigDecimal bigExU = new BigDecimal (gainCashDisplay);
					 unrealizedShort = Double.valueOf(bigUnF.add(bigReF).toString()) ; 
					 exposeShort = Double.valueOf(bigExF.add(bigExU).toString()) ;
					 break;
				 }
				 default: 
					 break;
				 }
			 }	
			 switch(modeUser){
			 case 0:
				 /** Calculating total cash on hand. */
				 cashLong = sumCash(context, modeUser);
				 costLong = cashLong + unrealizedLong;
				 valueLong = cashLong + unrealizedLong + exposeLong;
				 break;
			 case 1:
				 cashShort = sumCash(context, modeUser);
				 costShort = cashShort + unrealizedShort;
				 valueShort = cashShort + unrealizedShort + exposeShort;
				 break;
			 default: 
				 break;}
		 }else{
			 // With no positions, value and cost both equal the cash sum.
			 switch(modeUser){
			 case 0:
				 //資料都沒有的時候    value等於cash的同時也等於cost
				 /** Calculating total cash on hand. */
				 cashLong = sumCash(context, modeUser);
				 valueLong = cashLong;
				 costLong = cashLong;
				 break;
			 case 1:
				 cashShort = sumCash(context, modeUser);
				 valueShort = cashShort;
				 costShort = cashShort;
				 break;
			 default: 
				 break;}
		 }

		 // Second pass: builds a row for each open position and sums entry cost, market value and
		 // risk cash, using the value computed in the first pass.
		 if(numRows >0) {
			 double price_current, total, total_position, price = 0, gainCash = 0, stopPrice, risk_cash = 0, risk_percent = 0;
			 // Keeps the lot count so Taiwan rows can show lots while all the sums use shares.
			 int unrealizedLots = 0;
			 String symbolStr;
			 WatchListNotifyStore.ConditionInfo record ;
			 SortedMap<String, WatchListNotifyStore.ConditionInfo> alertSetting;
			 double alertValue;

			
			 for(int x=0; x < numRows; x++) {
				 currentRow = (PositionData) rows.get(x);
				 symbol = currentRow.getSymbol();
				 price_avg = currentRow.getUnrealizedCost();
				 volumeUnrealized = currentRow.getUnrealizedVolume();
				 
				 if(Quadetec.isTaiwanMarket()){
					 unrealizedLots = volumeUnrealized;
					 volumeUnrealized = volumeUnrealized * 1000;
				 }
				 realizedCost = currentRow.getRealizedCost();
				 volumeRealized = currentRow.getRealizedVolume();
				 if(Quadetec.isTaiwanMarket()){
					 volumeRealized = volumeRealized * 1000; 
				 }


				 // Positions with no open volume still count in the first pass but get no row and
				 // add to no total in this pass.
				 if(volumeUnrealized != 0){
					 realizedSellPrice2 = currentRow.getRealizedSellPrice();
					 // Outside Taiwan, totals under 10000 are rounded to cents; for example
					 // 1234.567 becomes Math.round(123456.7) / 100f, which is 1234.57.
					 total = volumeUnrealized * price_avg;
					 if(!Quadetec.isTaiwanMarket())
					 {if(Math.abs(total)<10000){ total = Math.round(total * 100) /100f; }}
					 String totalStr = NumberFormats.formatPrice(Double.valueOf(total), false);
					 if (!totalStr.equals("----")) {
						 /** Adjusting trailing zeros. */
						 double number = Double.valueOf(totalStr);
						 // Both the positive and negative subpatterns have no minus sign, so a
						 // negative total is formatted, and then added below, as its absolute
						 // value. Outside Taiwan, amounts under 10000 keep two decimals.
						 DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
						 if(Quadetec.isTaiwanMarket()){
							 df.applyPattern("###0;###0");
						 }else{
							 if(Math.abs(number)< 10000)
								 df.applyPattern("###0.00;###0.00");
							 else df.applyPattern("###0;###0");
						 }
						 totalStr = df.format(number);
					 } 

					 /** Add a total cost. */
					 if(!totalStr.equals("----"))
					 {	  BigDecimal bigDecimal_Total = new BigDecimal (totalStr);
					 String totalPositionCost_string = String.valueOf(totalPositionCost);
					 BigDecimal bigDecimal_Position = new BigDecimal(totalPositionCost_string);
					 // totalPositionCost grows by this position's formatted entry cost, for
					 // example 3000 × 50 = 150000.
					 totalPositionCost= Double.valueOf(bigDecimal_Total.add(bigDecimal_Position).toString());

					 // Calls calcRealizedGain without a date limit, which queries the trade
					 // records for this symbol each time it runs.
					 if(useAverageCost){double realizedCostStr = calcRealizedGain(this.context, modeUser, symbol, false, 0);
					 String realizedCostDisplay = NumberFormats.formatPrice(Double.valueOf(realizedCostStr), false);
					 BigDecimal bigDecimal_averageCost = new BigDecimal (realizedCostDisplay);
					 String totalAverageCost_string = String.valueOf(totalAverageCost);
					 BigDecimal bigDecimal_AveragePosition = new BigDecimal(totalAverageCost_string);
					 totalAverageCost= Double.valueOf(bigDecimal_averageCost.add(bigDecimal_AveragePosition).toString());
					 }


					 if (PortfolioManager.cacheBySymbol.containsKey(symbol)) {
						 PortfolioEntry portfolioEntry = PortfolioManager.cacheBySymbol.get(symbol);
						 data = portfolioEntry.realtime;
						 price_current = data.getClosePrice();
						 if(price_current==0){price_current = data.getLastPrice();}
					 }else{price_current = 0;}

					 // Rounds the live price with PriceFormatter for this symbol; a "----" result
					 // counts as 0, and a zero live price makes the market value 0.
					 symbolStr = PriceFormatter.formatPrice(symbol, Double.valueOf(price_current));
					 double formattedPrice = !symbolStr.equals("----") ? Double.valueOf(symbolStr) : 0;
					 if(price_current == 0){ total_position = 0; }else{ total_position = formattedPrice * volumeUnrealized; }

					 String position = NumberFormats.formatPrice(Double.valueOf(total_position), false);

					 if (!position.equals("----")) {
						 /** Adjusting trailing zeros. */
						 double number_close = Double.valueOf(position);
						 DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
						 if(Quadetec.isTaiwanMarket()){
							 df.applyPattern("###0;###0");
						 }else{
							 if(Math.abs(number_close)< 10000){
								 df.applyPattern("###0.00;###0.00");
							 }else df.applyPattern("###0;###0");
						 }
						 position = df.format(Double.valueOf(position));
					 } 


					 if(!position.equals("----")){
						 BigDecimal bigDecimal_position = new BigDecimal (position);
						 String totalClosePrice_string = String.valueOf(totalClosePrice);
						 BigDecimal bigDecimal_purchase = new BigDecimal(totalClosePrice_string);
						 // totalClosePrice sums the formatted market value of every position that
						 // gets this far.
						 totalClosePrice= Double.valueOf(bigDecimal_position.add(bigDecimal_purchase).toString());
						 // The gain percent is the move against average cost, for example (52 −
						 // 50) / 50 × 100 = 4 for long and −4 for short; an average cost of 0
						 // makes it infinite or NaN.
						 switch(modeUser){
						 case 0:	
							 price =  ((price_current - price_avg) / price_avg) * 100; /** 漲幅	多單*/
							 gainCash = ((price_current - price_avg) * volumeUnrealized);
							 break;
						 case 1:				
							 gainCash = -((price_current - price_avg) * volumeUnrealized);
							 price =  -((price_current - price_avg) / price_avg) * 100; /** 漲幅	空單*/
							 break;
						 default: 
							 break;
						 }

						 // Alert conditions are read again for each position, filtered by
						 // sideCode.
						 alertDb = new WatchListNotifyStore(this.context, "db_NotifyAndAlertCondition");							
						 alertDb.loadConditions(sideCode);
						 alertSetting = new TreeMap<String, WatchListNotifyStore.ConditionInfo>();
						 record = alertDb.new ConditionInfo();
						 alertSetting = alertDb.getConditionMap();
						 // A row is added only when the symbol has a stored alert; positions
						 // without one still count in the cost and market-value totals but get no
						 // row and no risk cash.
						 if (alertSetting.containsKey(symbol)) {
							 record = alertSetting.get(symbol);
							 alertValue = record.atLoss;
							 String showPriceStr = String.valueOf(record.stopValue);
							 BigDecimal bigDecimalColsePrice = new BigDecimal(showPriceStr);
							 stopPrice = bigDecimalColsePrice.doubleValue();
							 switch(modeUser){
							 case 0:
							 {
								 // Long risk at the stop: with cost 50, stop 45, price 48 and 1000
								 // shares the risk is 1000 × (50 − 45) = 5000. A stop at or above
								 // cost gives 0.
								 if(price_current>=stopPrice){
									 if(price_avg > stopPrice){
										 risk_cash = volumeUnrealized * ((price_avg - stopPrice));
										 if(risk_cash<0) risk_cash = 0;
									 }
									 else if(price_avg <= stopPrice){
										 risk_cash = 0.0;
									 }
								 }else if(price_current<stopPrice){		
									 // Below the stop, the alert's loss percent sets a floor
									 // price; with 10 percent the floor is 45, so a price of 44
									 // gives 1000 × (50 − 44) = 6000, and a price between 45 and
									 // the stop gives the loss down to 45.
									 double riskStockPirce = price_avg*(1-(alertValue/100));
									 if(price_current< riskStockPirce){
										 risk_cash = volumeUnrealized *(price_avg - price_current);
										 if(risk_cash<0) risk_cash = 0;
									 }else if(price_current>= riskStockPirce){
										 risk_cash = volumeUnrealized *(price_avg - riskStockPirce);
										 if(risk_cash<0) risk_cash = 0;
									 }
								 }
								 // Risk cash is formatted twice, a "----" result becomes 0, and
								 // the rounded amount is added to stopLong.
								 String cashDisplay = NumberFormats.formatPrice(risk_cash, true);
								 cashDisplay = NumberFormats.formatPrice(Double.valueOf(cashDisplay), false);
								 if(cashDisplay.equals("----")) cashDisplay="0";

								 String strTotalLong = String.valueOf(stopLong);
								 BigDecimal bigTotalLong = new BigDecimal (strTotalLong);
								 BigDecimal bigTotalLongAdd = new BigDecimal (cashDisplay);

								 stopLong = Double.valueOf(bigTotalLong.add(bigTotalLongAdd).toString()); 
								 break;
							 }
							 case 1:
							 {
								 // Short risk mirrors the long case: above the stop, with cost 50,
								 // a 10 percent alert (ceiling 55) and price 58, the risk is
								 // −(1000 × (50 − 58)) = 8000. Negative risk is clamped to 0.
								 if(price_current>stopPrice){
									 double riskStockPirce = price_avg*(1+(alertValue/100));
									 if(price_current> riskStockPirce){
										 risk_cash = -(volumeUnrealized *(price_avg - price_current));
										 if(risk_cash<0) risk_cash = 0;
									 }else if(price_current<= riskStockPirce){
										 risk_cash = -(volumeUnrealized *(price_avg - riskStockPirce));
										 if(risk_cash<0) risk_cash = 0;
									 }
								 }else if(price_current<=stopPrice){
									 if(price_avg < stopPrice){
										 risk_cash = -(volumeUnrealized * ((price_avg - stopPrice)));
										 if(risk_cash<0) risk_cash = 0;
									 }
									 else if(price_avg >= stopPrice){
										 risk_cash = 0.0;
									 }
								 }

								 String cashDisplay = NumberFormats.formatPrice(risk_cash, true);
								 cashDisplay = NumberFormats.formatPrice(Double.valueOf(cashDisplay), false);
								 if(cashDisplay.equals("----")) cashDisplay="0";

								 String strTotalShort = String.valueOf(stopShort);
								 BigDecimal bigTotalShort = new BigDecimal (strTotalShort);
								 BigDecimal bigTotalShortAdd = new BigDecimal (cashDisplay);

								 stopShort = Double.valueOf(bigTotalShort.add(bigTotalShortAdd).toString()); 
								 break;
							 }
							 default: 
								 break;
							 }

							 // Row risk percent is the rounded risk cash over the side's value;
							 // for example 5000 over 100000 gives 5. A value of 0 makes it
							 // infinite or NaN.
							 switch(modeUser){
							 case 0:
							 {
								 String cashDisplay = NumberFormats.formatPrice(risk_cash, true);								 
								 cashDisplay = NumberFormats.formatPrice(Double.valueOf(cashDisplay), false);
								 if(cashDisplay.equals("----")) cashDisplay="0";								
								 risk_percent = Double.valueOf(cashDisplay) / (Double.valueOf(NumberFormats.formatPrice(valueLong, false))) *100F;
								 break;
							 }
							 case 1:
							 {
								 String cashDisplay = NumberFormats.formatPrice(risk_cash, true);
								 cashDisplay = NumberFormats.formatPrice(Double.valueOf(cashDisplay), false);
								 if(cashDisplay.equals("----")) cashDisplay="0";								
								 risk_percent = Double.valueOf(cashDisplay) / (Double.valueOf(NumberFormats.formatPrice(valueShort, false))) *100F;
								 break;
							 }
							 default: 
								 break;}		

							 /* Prepare items */
							 HashMap<String, Object> items = new HashMap<String, Object>();
							 //台股限定顯示數字對調
							 if(Quadetec.isTaiwanMarket()){
								 volumeUnrealized = unrealizedLots;
								}
							 // The row's keys are what this view hands to PortfolioAdapter;
							 // gain_percent holds the percent change, and total and total_position
							 // hold the entry cost and market value.
							 items.put("symbol",symbol);
							 items.put("unrealizedVolume",volumeUnrealized);
							 items.put("unrealizedCost",price_avg);
							 items.put("total",total);
							 items.put("total_position",total_position);
							 items.put("closePrice",price_current);
							 items.put("gain_cash",gainCash);
							 items.put("gain_percent",price); 
							 items.put("stopPrice",stopPrice);
							 items.put("risk_cash",risk_cash);
							 items.put("risk_percent",risk_percent);

							 /* Add items. */
							 portfolio.add(items);

						 }

					 } 
					 }
				 }


			 } 
			 /** Calculate risk ratio */
			 switch(modeUser){
			 // Risk ratio is the summed risk cash over the side's value, for example 8000 over
			 // 108000 gives about 7.41; a value of 0 gives an infinite or NaN ratio, which the
			 // footer shows as "----".
			 case 0:
				 riskPercentLong = stopLong/valueLong *100;
				 break;
			 case 1:
				 riskPercentShort = stopShort/valueShort * 100;
				 break;
			 default: 
				 break;
			 }
		 }
		 // Every key that setBottomStasticalData reads must be present, and all but
		 // total_riskration_ must hold Doubles, because that method unboxes them directly.
		 if(numRows ==0)
		 {
			 switch(modeUser){
			 case 0:
			 {
				 if(!longStats.isEmpty()) longStats.clear();
				 double cashStr= cashLong;

				 //當都沒有資料的時候  剩餘資金 = 現金  - position;
				 double value = valueLong;  
				 // With no positions the position total is 0 after the reset of the previous load,
				 // so remaining cash equals the cost, which here is the cash.
				 double remainderCash = costLong - totalPositionCost;

				 longStats.put("totalCash_",cashStr);
				 longStats.put("assests_netValue_",value);
				 longStats.put("_closePrice_cost",0.0);
				 longStats.put("remainder_cash",remainderCash);
				 longStats.put("total_unrealized_",0.0);
				 longStats.put("total_exposeVolume_",0.0);
				 // The String "----" marks the missing risk ratio; the footer checks it with
				 // toString before it casts.
				 longStats.put("total_riskration_","----");
				 longStats.put("position_cost",0.0); 

				 setBottomStasticalData(longStats);
				 break;
			 }
			 case 1:
			 {
				 if(!shortStats.isEmpty()) shortStats.clear();
				 double cashStr= cashShort;
				 double value = valueShort; //當都沒有資料的時候  剩餘資金 = 現金   - position;
				 double remainderCash;
				 // The short side subtracts the summed calcRealizedGain results when
				 // useAverageCost is true, and the position total otherwise.
				 if(useAverageCost){remainderCash = costShort - totalAverageCost;}
				 else{remainderCash = costShort - totalPositionCost;}

				 shortStats.put("totalCash_",cashStr);
				 shortStats.put("assests_netValue_",value);
				 shortStats.put("_closePrice_cost",0.0);
				 shortStats.put("remainder_cash",remainderCash);
				 shortStats.put("total_unrealized_",0.0);
				 shortStats.put("total_exposeVolume_",0.0);
				 shortStats.put("total_riskration_","----");
				 shortStats.put("position_cost",0.0); 

				 setBottomStasticalData(shortStats);
				 break;
			 }
			 default: 
				 break;
			 }			
		 }
		 else
		 {
			 // With positions, the footer gets cash, value, market value, entry cost and remaining
			 // cash, for example 102000 − 60000 = 42000 remaining.
			 switch(modeUser){
			 case 0:
			 {
				 if(!longStats.isEmpty()) longStats.clear();
				 double cashStr= cashLong;
				 double value = valueLong;
				 double expose = exposeLong;
				 double stopExpose = stopLong;
				 double riskPercent = riskPercentLong;
				 double remainderCash = costLong- totalPositionCost;

				 longStats.put("_closePrice_cost",totalClosePrice);
				 longStats.put("remainder_cash",remainderCash);
				 longStats.put("position_cost",totalPositionCost); 
				 longStats.put("totalCash_",cashStr);
				 longStats.put("assests_netValue_",value);
				 // total_unrealized_ carries the open-gain sum and total_exposeVolume_ carries the
				 // risk-cash sum; the footer labels follow these keys.
				 longStats.put("total_unrealized_",expose);
				 longStats.put("total_exposeVolume_",stopExpose);
				 longStats.put("total_riskration_",riskPercent);

				 setBottomStasticalData(longStats);
				 break;
			 }
			 case 1:
			 {
				 if(!shortStats.isEmpty()) shortStats.clear();
				 double cashStr = cashShort;
				 double value = valueShort;
				 double expose = exposeShort;
				 double stopExpose = stopShort;
				 double riskPercent = riskPercentShort;
				 double remainderCash;
				 if(useAverageCost){remainderCash = costShort - totalAverageCost;}
				 else{remainderCash = costShort - totalPositionCost;}


				 shortStats.put("_closePrice_cost",totalClosePrice);
				 shortStats.put("remainder_cash",remainderCash);
				 shortStats.put("position_cost",totalPositionCost); 
				 shortStats.put("totalCash_",cashStr);
				 shortStats.put("assests_netValue_",value);
				 shortStats.put("total_unrealized_",expose);
				 shortStats.put("total_exposeVolume_",stopExpose);
				 shortStats.put("total_riskration_",riskPercent);

				 setBottomStasticalData(shortStats);
				 break;
			 }
			 default: 
				 break;
			 }			
		 }

		 // lastPositionCost outlives the reset and is what the cash-edit button passes on; every
		 // other total is zeroed so the next call starts from 0.
		 lastPositionCost = totalPositionCost;
		 costLong = 0;
		 costShort = 0;
		 cashLong = 0;
		 valueLong = 0;
		 unrealizedLong = 0; 
		 exposeLong = 0; 
		 stopLong= 0;
		 riskPercentLong = 0;
		 cashShort = 0; 
		 valueShort = 0; 
		 unrealizedShort = 0;
		 exposeShort = 0;
		 stopShort = 0;
		 riskPercentShort = 0;
		 totalPositionCost=0;
		 totalClosePrice=0; 
		 totalAverageCost = 0 ;

		 /* Return a list */
		 return portfolio;

	 }

	 /* Calculate cash */
	 long sumCash(Context context, int modeUser) {
		 // Sums the price field of every "Cash" record for the side; the query is bound through a
		 // placeholder, and the store is closed before summing.
		 TradeRepository database = new TradeRepository(context, "stockmanage_details", modeUser);
		 String[] placeHolders = new String[] {"Cash"};
		 detailRecords = database.queryTradesWhere(" type = ? ", placeHolders);
		 database.close();
		 int numRows = detailRecords.size();
		 long cash = 0;
		 if(numRows >0) {
			 double value;
			 TransactionData currentRow;
			 for(int x=0; x < detailRecords.size(); x++) {
				 currentRow = (TransactionData)detailRecords.get(x);
				 value = currentRow.getPrice();
				 // cash += value casts back to long at every step, dropping fractions; for example
				 // 100.7 and then 50.6 give 100 and then 150.
				 cash += value;
			 }
		 }
		 return cash;
	 }

	 /**
	  * The top bar that holds the side buttons; setTopButton takes a View visibility constant.
	  */
	 LinearLayout llTop;

	public void setTopButton(int view_visible){
		llTop.setVisibility(view_visible);
	}

	 /**
	  * 0 selects the long button and 1 the short button; any other value leaves both as they are.
	  */
	 public void setButton(int states)
	{
		 switch(states){
		 case 0:
			 btnLong.setSelected(true);
			 btnShort.setSelected(false);
			 break;
		 case 1:
			 btnLong.setSelected(false);
			 btnShort.setSelected(true);
			 break;
		 default: break;
		}
	}
	/**
	 * Callers must place this inflated layout; Flags itself is not its parent.
	 */
	public View getView(){
		return rootView;
	}
	
	/**
	 * Prepare and style the header columns and the bottom statistics layout.
	 */
	private void layoutColumns() {
		
		// Requires the context to be the portfolio activity; any other context throws
		// ClassCastException here.
		int width = ((StockManage_portfolio_managementV2)context).getWindowManager().getDefaultDisplay().getWidth(); 


		if( Quadetec.isTrendProduct() ){
			final RelativeLayout bottomLayout = (RelativeLayout)rootView.findViewById(AppResources.IdRes.linearlayout_bottom);
			// Posting defers the sizing until after layout, since getHeight is 0 before the bottom
			// bar has been measured.
			bottomLayout.post(new Runnable() {
				
				@Override
				public void run() {
					int all_height = bottomLayout.getHeight();
					// Footer cells take half the bottom bar's height; for example 120 px gives 60
					// px cells.
					int column_height = all_height/2;
					int fontsize = (int)getResources().getDimension(AppResources.DimenRes.q98_text_size);
					int column_width=0;
					
					if( Quadetec.isTrendProduct() ){
						// Percent cells are three text sizes wide, for example 60 px for a 20 px
						// text size; both buttons take the cost button's current width.
						column_width = fontsize*3;
						tvTotalPercent.setLayoutParams(new LinearLayout.LayoutParams(column_width,column_height));
						tvCashPercent.setLayoutParams(new LinearLayout.LayoutParams(column_width,column_height));
						int button_W = btnCostAvg.getWidth();
						btnCashEdit.setLayoutParams(new LinearLayout.LayoutParams(button_W,column_height,1));
						btnCostAvg.setLayoutParams(new LinearLayout.LayoutParams(button_W,column_height));
					}
				
					else{
						int button_W = btnCashEdit.getWidth();
						int tv_label_W = tvCashLabelSelected.getWidth();
						tvCashValueFit = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView1tv);
						
						if( Quadetec.isUsMarket() ){
							
							if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
								button_W = (int)(getResources().getDimension(AppResources.DimenRes.q98_text_size)* 4F);
								tv_label_W= (int)getResources().getDimension(AppResources.DimenRes.q98_text_size);
							}
							else{
								button_W = (int)(getResources().getDimension(AppResources.DimenRes.q98_text_size)* 4F);
								tv_label_W= (int)getResources().getDimension(AppResources.DimenRes.q98_text_size);
							}
						}
						int current_Cash_textView_margin = (int) (getResources().getDimension(AppResources.DimenRes.q98k_edittext_marginLeft1));
						if( Quadetec.isPatternTraderTwGame() ){
							tvCashValueFit.setLayoutParams(new LinearLayout.LayoutParams(button_W ,column_height,1));
							btnCostAvg.setLayoutParams(new LinearLayout.LayoutParams(button_W,column_height));
							btnCashEdit.setLayoutParams(new LinearLayout.LayoutParams(button_W,column_height,0));
							btnCashEdit.setVisibility(View.GONE);
						}
						else{
							btnCashEdit.setLayoutParams(new LinearLayout.LayoutParams(button_W,column_height ,1));
							btnCostAvg.setLayoutParams(new LinearLayout.LayoutParams(button_W,column_height));
							tvCashValueFit.setLayoutParams(new LinearLayout.LayoutParams(button_W ,column_height,0));
							tvCashValueFit.setVisibility(View.GONE);
						}
						
						column_width = fontsize*6;
						tvCashValue.setLayoutParams(new LinearLayout.LayoutParams(column_width,column_height));
						tvTotalValue.setLayoutParams(new LinearLayout.LayoutParams(column_width,column_height));
						tvPositionCostValue.setLayoutParams(new LinearLayout.LayoutParams(column_width,column_height));
						tvRemainderValue.setLayoutParams(new LinearLayout.LayoutParams(column_width,column_height));
						tvUnrealizedValue.setLayoutParams(new LinearLayout.LayoutParams(column_width,column_height));
						tvExposeValue.setLayoutParams(new LinearLayout.LayoutParams(column_width,column_height));
						tvCostValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,column_height));
						
						if( !Quadetec.isTrendProduct() ){
							tvRiskPercent.setLayoutParams(new LinearLayout.LayoutParams(column_width,column_height));
							tvCloseValue.setLayoutParams(new LinearLayout.LayoutParams(column_width,column_height));
							tvCashLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,column_height));
						}
					}
					
				}
			});
		}


		int column_width;
		// Header widths are multiples of the text size in pixels, so they scale with the font
		// dimension.
		int fontsize = (int)context.getResources().getDimension(AppResources.DimenRes.q98_text_size);

		tvQtyHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_qty);
		tvQtyHeader.setVisibility(TextView.VISIBLE);
	    // Taiwan and China show a different quantity header string.
	    if (Quadetec.isTaiwanMarket()||Quadetec.isChinaMarket()) {
			String str = context.getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_stock);
			tvQtyHeader.setText(str);
		}

		tvCostAvgHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_cost_avg);
		tvCostAvgHeader.setVisibility(TextView.VISIBLE);

		tvTotalHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_total);
		tvTotalHeader.setVisibility(TextView.VISIBLE);

		tvLastHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_last);
		tvLastHeader.setVisibility(TextView.VISIBLE);

		tvValueHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_value);
		tvValueHeader.setVisibility(TextView.VISIBLE);

		tvGainCashHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_gain_cash);
		tvGainCashHeader.setVisibility(TextView.VISIBLE);

		tvRiskCashHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_risk_cash);
		tvRiskCashHeader.setVisibility(TextView.VISIBLE);

		/* Set Lengths */

		
			column_width = fontsize;
			
			// With a 24 px text size, the function column is 216 px for the trend product and 168
			// px otherwise, the symbol column 96 px, and the quantity, cost and last columns 108
			// px each.
			if( Quadetec.isTrendProduct() ){
				tvFunction.setLayoutParams(new LinearLayout.LayoutParams(column_width*9,rowHeight));
			}else{
				tvFunction.setLayoutParams(new LinearLayout.LayoutParams(column_width*7,rowHeight));
			}
			tvSymbol.setLayoutParams(new LinearLayout.LayoutParams(column_width*4,rowHeight));
			tvQtyHeader.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
			// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
			if(this.getResources().getConfiguration().orientation == 2){
				llCostTotal.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
				llLastValue.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
				tvCostAvgHeader.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
				tvTotalHeader.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
				tvLastHeader.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
			}else{
				llCostTotal.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
				llLastValue.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
				tvCostAvgHeader.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
				tvTotalHeader.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
				tvLastHeader.setLayoutParams(new LinearLayout.LayoutParams((int)(column_width*4.5),rowHeight));
			}
			  
		// Centres every header cell so the titles line up over the centred row values.
		tvRiskCashHeader.setGravity(Gravity.CENTER);
		tvQtyHeader.setGravity(Gravity.CENTER);
		tvSymbol.setGravity(Gravity.CENTER);
		llCostTotal.setGravity(Gravity.CENTER);
		llLastValue.setGravity(Gravity.CENTER);
		tvValueHeader.setGravity(Gravity.CENTER);
		tvGainCashHeader.setGravity(Gravity.CENTER);
		tvLastHeader.setGravity(Gravity.CENTER);
		tvTotalHeader.setGravity(Gravity.CENTER);
		tvCostAvgHeader.setGravity(Gravity.CENTER);

	}



	private ImageView imgScroll;
	private int rowHeight;
	/**
	 * Draws a side's stats map into the footer: each amount is rounded by NumberFormats,
	 * reformatted and coloured. The trend product shows no "$" sign and writes "0" for "0.00";
	 * other products prefix "$" and colour the text by sign.
	 */
	public  void setBottomStasticalData(Map<String, Object> sideStats){ 
		{

			// Unboxing throws if totalCash_ is missing or is not a Double.
			double total_cash = (Double)sideStats.get("totalCash_");
			String cashDisplay = NumberFormats.formatPrice(Double.valueOf(total_cash), false);
			if(!cashDisplay.equals("----")){
				/** Adjusting trailing zeros. */
				DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
				// Grouped patterns have no minus sign in either subpattern, so −1234.5 prints as
				// "1,234.50" and only the text colour shows that it is negative; 12345.6 prints as
				// "12,346".
				if(Quadetec.isTaiwanMarket()){
					df.applyPattern("#,##0;#,##0");
				}else{
					if(Math.abs(total_cash)< 10000){
						df.applyPattern("#,##0.00;#,##0.00");
					}else df.applyPattern("#,##0;#,##0");
				}
				cashDisplay = df.format(Double.valueOf(cashDisplay));
			}

			if (!Quadetec.isTrendProduct()) {
				// Outside the trend product, a non-zero cash total uses the up colour when
				// positive and the down colour when negative; a zero or "----" total is black.
				if((!cashDisplay.equals("0") && !cashDisplay.equals("----") && !cashDisplay.equals("0.00"))){
					if(total_cash>0)
						tvCashValue.setTextColor(ColorPalette.ub_upTextColor);
					else if(total_cash<0)	
						tvCashValue.setTextColor(ColorPalette.ub_downTextColor);
				}
				else tvCashValue.setTextColor(Color.BLACK);
			}
			else {
				tvCashValue.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));
			}
			
			if( Quadetec.isTrendProduct() ){
				if (cashDisplay.equals("0.00"))
					tvCashValue.setText( "0" );
				else
					tvCashValue.setText(cashDisplay);
			}else
			tvCashValue.setText("$"+cashDisplay);

			// Net value follows the same formatting; its colour is the down colour for any
			// non-zero value that is not positive.
			double value = (Double)sideStats.get("assests_netValue_");/*NetValue*/
			String totalDisplay = NumberFormats.formatPrice(Double.valueOf(value), false);
			if(!totalDisplay.equals("----")){
				/** Adjusting trailing zeros. */
				DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
				if(Quadetec.isTaiwanMarket()){
					df.applyPattern("#,##0;#,##0");
				}else{
					if(Math.abs(value)< 10000){
						df.applyPattern("#,##0.00;#,##0.00");
					}else df.applyPattern("#,##0;#,##0");
				}
				totalDisplay = df.format(Double.valueOf(totalDisplay));
			}
			
			if (!Quadetec.isTrendProduct()) {
				if((!totalDisplay.equals("0") && !totalDisplay.equals("----") && !totalDisplay.equals("0.00"))){
					if(value>0)
						tvTotalValue.setTextColor(ColorPalette.ub_upTextColor);
					else 	
						tvTotalValue.setTextColor(ColorPalette.ub_downTextColor);
				}
				else tvTotalValue.setTextColor(Color.BLACK);
			}
			else {
				tvTotalValue.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));
				tvTotalPercent.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));
			}
			
			// Percentages are formatted to two decimals, then parsed back into a double, so
			// trailing zeros are dropped when shown.
			DecimalFormat df_percient_total = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
			df_percient_total.applyPattern("##.00");
			String percientValueStr = "";
			
			if( Quadetec.isTrendProduct() ){
				
				if( totalDisplay.equals("0") || totalDisplay.equals("----") || totalDisplay.equals("0.00") 
					|| cashDisplay.equals("0") || cashDisplay.equals("----") || cashDisplay.equals("0.00")
					){
					percientValueStr = "(0.00%)";
				}
				else{	
					// Trend percent is value over cash; for example 108000 over 100000 gives
					// "108.00", shown as "(108.0%)". A zero or "----" on either side shows
					// "(0.00%)".
					double percientValue = Double.parseDouble(df_percient_total.format(( value  / total_cash )*100));
					if(percientValue==0)
						percientValueStr = "(0.00%)";
					else 
						percientValueStr = "("+String.valueOf(percientValue)+"%)";
				}	

				if( totalDisplay.equals("0.00") )
					tvTotalValue.setText("0");	
				else
					tvTotalValue.setText(totalDisplay );
				
				tvTotalPercent.setText(percientValueStr);				
			}
			else{
				tvTotalValue.setText("$"+totalDisplay);
			}

			// The "----" test is done on the String form, because this entry could be a String;
			// otherwise it is cast to Double below.
			String gainCashDisplay = sideStats.get("total_unrealized_").toString();
			if( Quadetec.isTrendProduct() ){
				tvUnrealizedValue.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));
				tvUnrealizedPercent.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));
			}
			
			if(gainCashDisplay.equals("----")){
				
				if (!Quadetec.isTrendProduct()) {
					tvUnrealizedValue.setTextColor(Color.BLACK);
				}
				tvUnrealizedValue.setText(gainCashDisplay);
			}else {

				double unrealized = (Double)sideStats.get("total_unrealized_");

				gainCashDisplay = NumberFormats.formatPrice(Double.valueOf(unrealized), false);
				if(!gainCashDisplay.equals("----")){
					/** Adjusting trailing zeros. */
					DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
					if(Quadetec.isTaiwanMarket()){
						df.applyPattern("#,##0;#,##0");
					}else{
						if(Math.abs(unrealized)< 10000){
							df.applyPattern("#,##0.00;#,##0.00");
						}else df.applyPattern("#,##0;#,##0");
					}
					gainCashDisplay = df.format(Double.valueOf(gainCashDisplay));
				}

				if (!Quadetec.isTrendProduct()) {
					if((!gainCashDisplay.equals("0") && !gainCashDisplay.equals("----") && !gainCashDisplay.equals("0.00"))){
						if(unrealized>0)
							tvUnrealizedValue.setTextColor(ColorPalette.ub_upTextColor);
						else 
							tvUnrealizedValue.setTextColor(ColorPalette.ub_downTextColor);
					}
					else {
						tvUnrealizedValue.setTextColor(Color.BLACK);
					}
				}
				
				// The trend product also shows open gain over position cost; for example 6000 over
				// 150000 gives "(4.0%)", and a zero or "----" on either side shows "(0.00%)".
				if( Quadetec.isTrendProduct() )
				{
					String positionCostDisplay = sideStats.get("position_cost").toString();
					Log.e( "PortfolioStats", "position_cost_str1" + positionCostDisplay );	
					Log.e( "PortfolioStats", "total_unrealized_str" + gainCashDisplay );
					String percientValueStr_unrealized = "";
					if(( gainCashDisplay.equals("0") || gainCashDisplay.equals("----") || gainCashDisplay.equals("0.00") 
					|| positionCostDisplay.equals("0") || positionCostDisplay.equals("----") || positionCostDisplay.equals("0.00") )){						
						percientValueStr_unrealized = "(0.00%)";
					}
					else
					{ 
						double percientValue = ( unrealized  / (Double)sideStats.get("position_cost") )*100;
						double percientValue_unrealized = 0;
						// A format result that does not parse leaves the percentage at 0.
						try {
							percientValue_unrealized = Double.parseDouble(df_percient_total.format(percientValue));
						} catch (Exception e) {
							// An unparsable percentage is shown as 0.
						}
						percientValueStr_unrealized = "("+String.valueOf(percientValue_unrealized)+"%)";
					}
					tvUnrealizedPercent.setText(percientValueStr_unrealized);
					if( gainCashDisplay.equals("0.00") )
						tvUnrealizedValue.setText("0");	
					else
						tvUnrealizedValue.setText(gainCashDisplay);
				}
				else
					tvUnrealizedValue.setText("$"+gainCashDisplay);
			}

			// The trend layout shows market value in its own view, since tvCloseValue is bound
			// only in the other layout.
			if( Quadetec.isTrendProduct() ){

				gainCashDisplay = sideStats.get("_closePrice_cost").toString();

				if( Quadetec.isTrendProduct() )
					tvCloseValueTrend.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));

				if(gainCashDisplay.equals("----")){
					tvCloseValueTrend.setText("----");

					if (!Quadetec.isTrendProduct()) {
						tvCloseValueTrend.setTextColor(Color.BLACK);
					}
				}else {

					gainCashDisplay = String.valueOf(((Double) sideStats.get("_closePrice_cost")).doubleValue());

					if(!gainCashDisplay.equals("----")){
						/** Adjusting trailing zeros. */
						double number = Double.valueOf(gainCashDisplay);
						DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
						if(Quadetec.isTaiwanMarket()){
							df.applyPattern("#,##0;#,##0");
						}else{
							if(Math.abs(number)< 10000){
								df.applyPattern("#,##0.00;#,##0.00");
							}else df.applyPattern("#,##0;#,##0");
						}
						gainCashDisplay = df.format(Double.valueOf(gainCashDisplay));
					}

					if( gainCashDisplay.equals("0.00") )
						gainCashDisplay = "0";		

					tvCloseValueTrend.setText( gainCashDisplay );

				}
			}

			// This entry holds the summed risk cash; the footer shows it in the down colour
			// whenever it is non-zero.
			String exposeDisplay = sideStats.get("total_exposeVolume_").toString();
			if( Quadetec.isTrendProduct() ){
				tvExposeValue.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));
				tvRiskPercent.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));
			}

			if(exposeDisplay.equals("----")){
				if (!Quadetec.isTrendProduct()) {
					tvExposeValue.setTextColor(Color.BLACK);
				}
				tvExposeValue.setText("----");
				if (!Quadetec.isTrendProduct()) {
					tvRiskPercent.setTextColor(Color.BLACK);
				}
				tvRiskPercent.setText("(----)");
			}
			else {

				// Uses the rounding mode selected by true, as loadPortfolio does when it rounds
				// risk cash.
				double exposeValue = (Double)sideStats.get("total_exposeVolume_");
				exposeDisplay = NumberFormats.formatPrice(Double.valueOf(exposeValue), true);
				if(!exposeDisplay.equals("----")){
					/** Adjusting trailing zeros. */
					DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
					if(Quadetec.isTaiwanMarket()){
						df.applyPattern("#,##0;#,##0");
					}else{
						if(Math.abs(exposeValue)< 10000){
							df.applyPattern("#,##0.00;#,##0.00");
						}else df.applyPattern("#,##0;#,##0");
					}
					exposeDisplay = df.format(Double.valueOf(exposeDisplay));
				}

				if (!Quadetec.isTrendProduct()) {
					if((!exposeDisplay.equals("0") && !exposeDisplay.equals("0.00"))){
						tvExposeValue.setTextColor(ColorPalette.ub_downTextColor);
						tvRiskPercent.setTextColor(ColorPalette.ub_downTextColor);
					}
					else {
						tvExposeValue.setTextColor(Color.BLACK);
						tvRiskPercent.setTextColor(Color.BLACK);
					}
				}

				//計算風險比  =  風險現金/總風險現金

				if(sideStats.get("total_riskration_").toString().equals("----")  ){
					if (!Quadetec.isTrendProduct()) {
						tvRiskPercent.setTextColor(Color.BLACK);
					}
					tvRiskPercent.setText("(0.00%)");
				}
				else {

					double riskPercent = (Double)sideStats.get("total_riskration_");
					String riskDisplay;
					// Infinite, NaN or negative ratios, such as the result of a zero side value,
					// are replaced by "----".
					if(!Double.isInfinite(riskPercent) && !Double.isNaN(riskPercent) && !(riskPercent<0)){
						/** Adjusting trailing zeros. */
						riskDisplay = NumberFormats.formatPriceString(Double.valueOf(riskPercent).toString(),true);
					}else{
						riskDisplay = "----";
					}
					if(riskDisplay.equals("----")) {
						if (!Quadetec.isTrendProduct()) {
							tvRiskPercent.setText(riskDisplay);
						}
						tvRiskPercent.setTextColor(Color.BLACK) ;
					}

					else if (riskDisplay.equals("0.00")){
						tvRiskPercent.setText("(" + riskDisplay + "%)");
						if (!Quadetec.isTrendProduct()) {
							tvRiskPercent.setTextColor(Color.BLACK) ;
						}				
					}
					else {
						tvRiskPercent.setText("(" + riskDisplay + "%)");

						if (!Quadetec.isTrendProduct()) {
							tvRiskPercent.setTextColor(ColorPalette.ub_downTextColor) ;
						}			
					}
				}
			
				if( exposeDisplay.equals("----") ){
					tvExposeValue.setText("0");
				}
				else{
					if( Quadetec.isTrendProduct() ){
						if( exposeDisplay.equals("0.00") )
							tvExposeValue.setText("0");	
						else
							tvExposeValue.setText(exposeDisplay);
					}else
					tvExposeValue.setText("$"+exposeDisplay);
				}
			}

			// Position cost appears only in the trend layout, where tvPositionCostValue sits
			// beside the percent columns.
			if( Quadetec.isTrendProduct() ){

				gainCashDisplay = sideStats.get("position_cost").toString();
				if( Quadetec.isTrendProduct() )
					tvPositionCostValue.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));

				if(gainCashDisplay.equals("----")){
					tvPositionCostValue.setText("----");
					if (!Quadetec.isTrendProduct()) {
						tvPositionCostValue.setTextColor(Color.BLACK);
					}
				}else {

					double positionCost = (Double)sideStats.get("position_cost");
					gainCashDisplay = String.valueOf(positionCost);

					if(!gainCashDisplay.equals("----")){
						/** Adjusting trailing zeros. */
						Double.valueOf(gainCashDisplay).doubleValue();
						DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
						if(Quadetec.isTaiwanMarket()){
							df.applyPattern("#,##0;#,##0");
						}else{
							if(Math.abs(positionCost)< 10000){
								df.applyPattern("#,##0.00;#,##0.00");
							}else df.applyPattern("#,##0;#,##0");
						}
						gainCashDisplay = df.format(Double.valueOf(gainCashDisplay));
					}

					if( Quadetec.isTrendProduct() ){
						if( gainCashDisplay.equals("0.00") )
							tvPositionCostValue.setText( "0" );
						else
							tvPositionCostValue.setText(gainCashDisplay);
					}
					else
						tvPositionCostValue.setText("$" + gainCashDisplay);

				}
			}

			// Non-trend market value uses tvCloseValue, coloured by sign like the cash total.
			if( !Quadetec.isTrendProduct() ){
				gainCashDisplay = sideStats.get("_closePrice_cost").toString();
				if( Quadetec.isTrendProduct() )
					tvCloseValue.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));

				if(gainCashDisplay.equals("----")){
					if (!Quadetec.isTrendProduct()) {
						tvCloseValue.setTextColor(Color.BLACK);
					}
					tvCloseValue.setText("----");
				}else {

					double closeCost = (Double)sideStats.get("_closePrice_cost");
					gainCashDisplay = String.valueOf(closeCost);

					if(!gainCashDisplay.equals("----")){
						/** Adjusting trailing zeros. */
						double number = Double.valueOf(gainCashDisplay);
						DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
						if(Quadetec.isTaiwanMarket()){
							df.applyPattern("#,##0;#,##0");
						}else{
							if(Math.abs(number)< 10000){
								df.applyPattern("#,##0.00;#,##0.00");
							}else df.applyPattern("#,##0;#,##0");
						}
						gainCashDisplay = df.format(Double.valueOf(gainCashDisplay));
					}

					tvCloseValue.setText("$" + gainCashDisplay);
					if (!Quadetec.isTrendProduct()) {
						if((!gainCashDisplay.equals("0") && !gainCashDisplay.equals("----") && !gainCashDisplay.equals("0.00"))){
							if(closeCost>0)
								tvCloseValue.setTextColor(ColorPalette.ub_upTextColor);
							else if(closeCost<0)
								tvCloseValue.setTextColor(ColorPalette.ub_downTextColor);
						}
						else tvCloseValue.setTextColor(Color.BLACK);
					}

				}
			}

			// Remaining cash is always read as a Double, so the "----" test below cannot match; it
			// is coloured and prefixed like the other amounts.
			double remainder = (Double)sideStats.get("remainder_cash");
			gainCashDisplay = String.valueOf(remainder);
			if(!gainCashDisplay.equals("----")){
				/** Adjusting trailing zeros. */
				double numberCash = Double.valueOf(gainCashDisplay);
				DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
				if(Quadetec.isTaiwanMarket()){
					df.applyPattern("#,##0;#,##0");
				}else{
					if(Math.abs(numberCash)< 10000){
						df.applyPattern("#,##0.00;#,##0.00");
					}else df.applyPattern("#,##0;#,##0");
				}
				gainCashDisplay = df.format(Double.valueOf(gainCashDisplay));
			}

			if (!Quadetec.isTrendProduct()) {
				if((!gainCashDisplay.equals("0") && !gainCashDisplay.equals("----") && !gainCashDisplay.equals("0.00"))){
					if(remainder>0)
						tvRemainderValue.setTextColor(ColorPalette.ub_upTextColor);
					else if(remainder<0)
						tvRemainderValue.setTextColor(ColorPalette.ub_downTextColor);
				}
				else tvRemainderValue.setTextColor(Color.BLACK);
			}
			else{
				tvRemainderValue.setTextColor(getResources().getColor(AppResources.ColorRes.earlylearner_price_yellow));
			}

			if( Quadetec.isTrendProduct() )
			{
				if( gainCashDisplay.equals("0.00") )
					tvRemainderValue.setText( "0" );
				else
					tvRemainderValue.setText( gainCashDisplay );
			}
			else
				tvRemainderValue.setText("$" + gainCashDisplay);

		}
	}

	
	/**
	 * Binds views and click handlers. The same ids map to different fields in the trend and
	 * standard layouts, so fields bound only for one layout stay null in the other.
	 */
	private  void bindViews() {
		if( Quadetec.isTrendProduct() ){
			// The help and primary buttons exist only in the trend layout, so their fields stay
			// null otherwise.
			btnHelp = (Q98ImageMainButton)rootView.findViewById(AppResources.IdRes.bt_2);
			btnPrimary = (MainButton)rootView.findViewById(AppResources.IdRes.bt_3);
		
			btnHelp.setOnClickListener(new OnClickListener() 
			{ 
				@Override 
				public void onClick(View v) 
				{ 
					Bundle bundle = new Bundle();
					bundle = new Bundle();
					Intent intent = new Intent();
					// Passes a fixed page key to the help screen through the bundle.
					bundle.putInt("key_moveTo", 19);
					intent.setClass(context, help_positionManagement.class); 
					intent.putExtras(bundle);
					context.startActivity(intent);
				} 
			});
		}

		// Links the scrolling header to the list, so the header and the rows move together.
		headScroll = (ListViewHeadScroll)rootView.findViewById(AppResources.IdRes.linearHead);
		headScroll.setListView((ListView)rootView.findViewById(AppResources.IdRes.mlistview));
		
		tvCashValueFit = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView1tv);
		btnCashEdit = (Button) rootView.findViewById(AppResources.IdRes.view_textView1);
		btnCashEdit.setSelected(true);
		btnCashEdit.setClickable(true);
		// Opens the cash edit screen with the position cost kept from the last loadPortfolio call,
		// whichever side that was.
		btnCashEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putDouble("position_cost", lastPositionCost);
				Intent intent = new Intent(context, StockManage_add_or_reduceCashV2.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		btnCostAvg = (MainButton) rootView.findViewById(AppResources.IdRes.view_textView7);
		btnCostAvg.setClickable(true);
		// Opens the asset chart screen in "Position" access mode after calling Sector.showPageFrom
		// with an empty list.
		btnCostAvg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final List<String> symbolList = new ArrayList<String>();
				
				Sector.showPageFrom(0, symbolList.size(), symbolList);
				Bundle bundle = new Bundle();
				bundle.putString("access", "Position");
				Intent intent = new Intent(context, StockManageAssestChart.class);
				context.startActivity(intent.putExtras(bundle));

			}
		});
		
		if( Quadetec.isTrendProduct() ){
			// Opens the add-portfolio screen as a new record; shortOrlong is true while the long
			// side (side 0) is shown.
			btnPrimary.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("shortOrlong",side==0);
						bundle.putInt("recordmode", 1);
						Intent intent = new Intent();
						intent.setClass(activityContext, StockManage_addPortfolioV2.class);
						intent.putExtras(bundle);
						activityContext.startActivity(intent.putExtras(bundle));
					}
				});
		}
		
		// These detail headers are hidden in this table and only kept bound.
		tvEnterDate = (TextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_EnterDate);
		tvEnterDate.setVisibility(TextView.GONE);
		
		tvName = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_Name);
		tvName.setVisibility(TextView.GONE);
		
		tvEnterPrice = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_EnterPrice);
		tvEnterPrice.setVisibility(TextView.GONE);
		
		tvClosePrice = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_ClosePrice);
		tvClosePrice.setVisibility(TextView.GONE);
		
		tvVolume = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_Volume);
		tvVolume.setVisibility(TextView.GONE);
		
		tvStopPrice = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_StopPirce);
		tvStopPrice.setVisibility(TextView.GONE);
		
		tvExposeVolume = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_ExposeVolume);
		tvExposeVolume.setVisibility(TextView.GONE);
		
		tvRiskRatio = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_RiskRation);
		tvRiskRatio.setVisibility(TextView.GONE);
		tvFee = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_Fee);
		tvFee.setVisibility(TextView.GONE);
		
		tvUnrealizedHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_Unrealized_gains_loss);
		tvUnrealizedHeader.setVisibility(TextView.GONE);
		
		tvDeal = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_Deal);
		tvDeal.setVisibility(TextView.GONE);
		
		// Trading-system mode replaces the function and symbol header texts with other strings.
		tvFunction = (TextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_function);
		if(Quadetec.isTradingSystemMode()){
			String Text = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_function1);
	    	tvFunction.setText(Text);
		}
		tvFunction.setVisibility(TextView.VISIBLE);

		tvSymbol = (TextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_symbol);
	    if(Quadetec.isTradingSystemMode()){
			String Text = getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_symbol);
			tvSymbol.setText(Text);
		}
		tvSymbol.setVisibility(TextView.VISIBLE); 
		
		tvQtyHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_qty);
		tvQtyHeader.setVisibility(TextView.VISIBLE);
		
		tvCostAvgHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_cost_avg);
		tvCostAvgHeader.setVisibility(TextView.VISIBLE);
		
		tvTotalHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_total);
		tvTotalHeader.setVisibility(TextView.VISIBLE);
		
		tvLastHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_last);
		tvLastHeader.setVisibility(TextView.VISIBLE);
		
		tvValueHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_value);
		tvValueHeader.setVisibility(TextView.VISIBLE);
		
		tvGainCashHeader = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_gain_cash);
		tvGainCashHeader.setVisibility(TextView.VISIBLE);
		
		tvRiskCash = (FontFitTextView)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_risk_cash);

		tvRiskCash.setVisibility(TextView.VISIBLE);

		llCostTotal = (LinearLayout)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_cost_total);
		llCostTotal.setVisibility(TextView.VISIBLE);
		
		llLastValue = (LinearLayout)rootView.findViewById(AppResources.IdRes.stockmanage_portfolio_management_last_value);
		llLastValue.setVisibility(TextView.VISIBLE);		
		
		btnCashEdit = (Button) rootView.findViewById(AppResources.IdRes.view_textView1);

		tvCashValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView2);		
		
		tvTotalValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView8);
		
		tvCashValueFit = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView1tv);
		tvCashLabelSelected = (TextView) rootView.findViewById(AppResources.IdRes.view_textView13);
		tvCashLabelSelected.setSelected(true);
		
		tvPositionCostValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView15);
		
		// Trend binds textView14/16/5/6/11/12 to cost label, market value, close label, remainder,
		// cost and risk; the standard layout binds 11/12/14/16/5/6 to cash label, market value,
		// close label, remainder, cost and risk.
		if( Quadetec.isTrendProduct() ){
			
			tvCostLabel = (TextView)rootView.findViewById(AppResources.IdRes.view_textView14);
			
			tvCloseValueTrend = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView16);	
			
			tvCloseLabel = (FontFitTextView) rootView.findViewById(AppResources.IdRes.view_textView5);
			
			tvRemainderValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView6);			
			
			tvCostValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView11);
			tvExposeValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView12);
			
			tvTotalPercent = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView8_percient);
			tvCashPercent = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView2_percient);
			
		}
		else{
			
			tvCashLabel = (FontFitTextView) rootView.findViewById(AppResources.IdRes.view_textView11);

			tvCloseValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView12);
			
			tvCloseLabel = (FontFitTextView) rootView.findViewById(AppResources.IdRes.view_textView14);
			
			tvRemainderValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView16);

			tvCostValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView5);
			tvExposeValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView6);
			
		}
		
		// Shared by both layouts; setBottomStasticalData writes the risk ratio here.
		tvRiskPercent = (TextView)rootView.findViewById(AppResources.IdRes.view_textView99);
		tvRiskPercent.setVisibility(TextView.VISIBLE);
		
		btnCostAvg = (Button) rootView.findViewById(AppResources.IdRes.view_textView7);
		btnCostAvg.setSelected(true);
		
		tvRiskLabel = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView9);
		
		tvUnrealizedValue = (FontFitTextView)rootView.findViewById(AppResources.IdRes.view_textView10);
		
		tvUnrealizedPercent = (TextView)rootView.findViewById(AppResources.IdRes.view_textView10_percient);
		
	}

	/**
	 * Static, so list rows can read the height without a reference to this view.
	 */
	public static int getList_column_hight() {
		return listItemHeight ;
	}	
	public  ListViewHeadScroll getheadScroll(){
		return headScroll ;
	}

	public  FontFitTextView getcost_avg(){
		return tvCostAvgHeader ;
	}
	public static boolean getisScrolling_position() {
		return scrolling ;
	}

	public static int getfirstVisibleItem() {
		return firstVisibleItem;
	}
	
	/**
	 * Returns the cost of short volume still open for one symbol: it adds each Short's volume ×
	 * price and, for each Cover, takes away the cost of the cheapest open lots first. Only Short
	 * and Cover records change the result, so a symbol with neither returns 0.
	 */
	public static double calcRealizedGain(Context context, int modes, String symbol, Boolean needDate, int maxDate) {
		double realizedPositonCost = 0;
		
		TradeRepository database = new TradeRepository(context,  "stockmanage_details", modes);
		List<Transaction> details;
		
		// With needDate, only trades dated up to maxDate count; trades are always replayed oldest
		// first by date, then by timestamp.
		if (needDate) {
			details = database.queryTradesWhereOrdered("symbol=? and date <= ?", new String[] { symbol, String.valueOf(maxDate)} , "date asc,timestamp asc");
		} else {
			details = database.queryTradesWhereOrdered("symbol=?", new String[] { symbol} , "date asc,timestamp asc");
		}

		database.close();
		
		List<Transaction> openPositions = new ArrayList<Transaction>();
		int numRows = details.size();				
		if(numRows >0) {
			int totalVolume = 0, volumetotal =0,shortVolumetotal =0, isFirstShort = 1;
			for(int x=0; x < numRows; x++) {
				Transaction trade = details.get(x);				
				int volume = trade.getVolume();
				// Taiwan volumes are scaled to shares for the arithmetic and divided back into
				// lots whenever a lot's remaining volume is stored.
				if (Quadetec.isTaiwanMarket()) {
					volume = volume * 1000;
				}
				double price = trade.getPrice();
				trade.getDate();
				trade.getTimestamp();
				Transaction.TransactionType type = trade.getType();
				
				switch (type) {
				case Short:
				{
					// Each Short stays in openPositions as an open lot and adds its full cost.
					openPositions.add(trade);
					realizedPositonCost += volume * price;
					if (isFirstShort==1) {
						totalVolume = volume;
						isFirstShort = 0;
					} else {
						totalVolume += volume;
					}
				}
				break;
				case Cover:
				{
					if(totalVolume>=volume){
						totalVolume = totalVolume-volume;
					}
					else{
						totalVolume = 0;
					}


					// On every Cover the open lots are re-sorted by price, lowest first, so the
					// cheapest lot is always covered first.
					if(openPositions.size()>1){
						Collections.sort(openPositions, new Comparator() {

							@Override
							public int compare(Object a, Object b) {
								return compareByPrice((Transaction)a, (Transaction)b);
							}

							public int compareByPrice(Transaction first, Transaction second) {
								return Double.valueOf(first.getPrice()).compareTo(second.getPrice());
							}
						});} 
					if(openPositions.size() > 0){
						if(openPositions.size() > 0){
							// The open lots must be TransactionData, since their volumes are read
							// and rewritten through that type.
							TransactionData td = (TransactionData) openPositions.get(0);
							volumetotal = td.getVolume();
							if (Quadetec.isTaiwanMarket()) {
								volumetotal = volumetotal * 1000;
							}			
							double priecetotal = td.getPrice();
							// A Cover no larger than the first lot takes volume × price off; a lot
							// with volume left is rewritten in place, which also changes the
							// Transaction object returned by the query.
							if(volumetotal>=volume){
								int equalVolume = volumetotal-volume;
								if(equalVolume==0){
									double amount = volumetotal;
									realizedPositonCost -= amount * priecetotal;
									openPositions.remove(0);
								}
								else{
									if(Quadetec.isTaiwanMarket()){
										equalVolume = equalVolume / 1000;
									}
									td.setVolume(equalVolume);
									openPositions.remove(0);
									openPositions.add(0, td);//改完數字 再塞回去
									double amount = volume;
									realizedPositonCost -= amount * priecetotal;
								}}
							else if(volumetotal<volume){
								shortVolumetotal = volume;
								shortVolumetotal-=volumetotal;
								double amount = volumetotal;									
								realizedPositonCost -= amount * priecetotal;
								openPositions.remove(0);
								if(openPositions.size() > 0){
									int shortVolumetotal_calculator = 0;										 
									while(openPositions.size() > 0){
										TransactionData td1 = (TransactionData) openPositions.get(0);
										int openVolume = td1.getVolume();
										if (Quadetec.isTaiwanMarket()) {
											openVolume = openVolume * 1000;
										}
										double openPrecetotal = td1.getPrice();
										shortVolumetotal_calculator +=  openVolume;	//加總未實現每股

										// The lot that meets the remaining cover gives up only the
										// part needed, for example 500 of 1000 shares, and keeps
										// the other 500 as its new volume.
										if(shortVolumetotal_calculator>=shortVolumetotal){
											/*未實現減去平倉*/	
											int equalVolume = shortVolumetotal_calculator-shortVolumetotal;//餘數大於0  也只能扣掉當下這筆股數
											if(equalVolume==0){
												double costStock = openVolume;
												realizedPositonCost -= costStock * openPrecetotal;
												openPositions.remove(0);
											}
											else{
												double costStock = (openVolume-equalVolume);
												realizedPositonCost -= costStock * openPrecetotal;													
												if(Quadetec.isTaiwanMarket()){
													equalVolume = equalVolume / 1000;
												}
												td1.setVolume(equalVolume);
												openPositions.remove(0);
												openPositions.add(0, td1);//改完數字 再塞回去
											}

											break;
										}
										else{
											/*未實現扣的數量還是大於平倉股數*/											

											openPositions.remove(0);
											double costStock = openVolume;
											realizedPositonCost -= costStock * openPrecetotal; 
										}		
									}
								}									

							}

						}
					}
				}			
				break;
				default: 
					break;	
				}
			}
		}
		// For example, Short 1000 at 10 and 1000 at 12 (cost 22000), then Cover 1500: 10000 is
		// taken off for the first lot and 6000 for half of the second, which returns 6000.
		return realizedPositonCost;
	}		

}
