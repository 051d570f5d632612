/*
 * Gathers a user's saved alert conditions, position sums, trade details and, for the trend
 * product, chart paint-analysis rows from local stores, packs them into one JSON object, encrypts
 * it and posts it to a per-account, per-market storage URL on a background thread. doInBackground
 * calls postPositionsDiary, which calls buildRequestBody, which hands parallel lists of arrays and
 * key names to JsonPayloadBuilder. The HTTP outcome reaches onPostExecute through the static
 * resultMap, and onPostExecute shows a toast and, on success, fires the static BackupListener.
 * setListener must be called before the task finishes for the success callback to reach anyone.
 */
package com.quadetec.android.quadetec.data.portfolio;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.util.AesCipher;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore.ConditionInfo;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome is passed from the background thread to the UI thread through the static resultMap
 * rather than through the task's return value.
 */
public class PositionsDiaryUploader  extends AsyncTask<Object, Object, Object> {

	/**
	 * Its only use here is as input to the AesCipher that encrypts the request body.
	 */
	private String userAccount;
	public PositionsDiaryUploader( String userAccount) {
        this.userAccount = userAccount;
	}

	/**
	 * Keys of the per-symbol position summary objects placed under sumData_l and sumData_s;
	 * realizedCostKey, declared further down, belongs to the same objects.
	 */
	static public String realizedPriceKey = "realizedPrice";
	static public String realizedVolumeKey = "realizedVolume";
	static public String unrealizedCostKey = "unrealizedCost";
	static public String unrealizedVolumeKey = "UnrealizedVolume";

	
	/**
	 * Keys of the per-trade objects placed under detailsData_l and detailsData_s; timestampKey
	 * holds the same text as transactionTimestampKey, and symbolKey the same as
	 * transactionSymbolKey.
	 */
	static public String dateKey = "date";
	static public String patternKey = "pattern";
	static public String typeStrKey = "type_str";
	static public String symbolKey = "symbol";
	static public String textDetailsKey = "text_details";
	static public String priceKey = "price";
	static public String timestampKey = "timestamp";
	static public String volumeKey = "volume";

	
	static public String sortKey = "sort";
	static public String secNameKey = "sec_name";
	static public String accountKey = "account";
	static public String telKey = "tel";
	static public String voiceKey = "voice";
	static public String taxKey = "tax";
	static public String commissionKey = "commission";
	static public String minMaintenanceKey = "min_maintenance";
	static public String mmtrKey = "MMTR";
	static public String emtrKey = "EMTR";
	static public String mtiKey = "MTI";
	static public String mssrKey = "MSSR";
	static public String essrKey = "ESSR";
	static public String ssiKey = "SSI";
	static public String actionPlanLongKey = "actionPlan_l";
	static public String tableNumberKey = "tableNumber";
	
	static public String sscKey = "SSC";
	
	static public String totalDepositKey = "total_deposit";
	

	
	static public String transactionTimestampKey = "timestamp";
	static public String transactionSortKey = "transaction_sort";
	static public String transactionTypeKey = "transaction_type";
	static public String transactionSymbolKey = "symbol";
	static public String transactionPriceKey = "transaction_price";
    static public String volumeBuyKey = "volume_bye";
	static public String transactionDateKey = "transaction_date";
	static public String volumeSellKey = "volume_sell";
	static public String stockDividendKey = "stock_dividend";
	static public String cashDividendKey = "cash_dividend";
	static public String dividendRateKey = "dividend_rate";
	static public String premiumKey = "premium";
	static public String oddLotBuyKey = "odd_lot_buy";
	static public String oddLotSellKey = "odd_lot_sell";
	static public String terminationDateKey = "date_of_termination";
	static public String payOffDateKey = "pay_off_date";
	static public String supplementaryPaymentKey = "supplementary_payment";
	static public String valueDateKey = "value_date" ;
	static public String repayVolumeKey = "repay_volume" ;
	static public String depositAmountKey = "deposit_amount" ;
	static public String withdrawalAmountKey = "withdrawal_amount" ;
	static public String financeVolumeKey =  "finance_volume" ;
	static public String exCostKey = "ex_cost";

	/**
	 * Top-level section names of the request object; buildRequestBody adds them in a fixed order
	 * that matches the order of its arrays.
	 */
	static public String showOnDetailKey = "showOnDetail";
	static public String actionPlanShortKey = "actionPlan_s";
	static public String sumDataLongKey = "sumData_l";
	static public String detailsDataLongKey = "detailsData_l";
	static public String sumDataShortKey = "sumData_s";
	static public String detailsDataShortKey = "detailsData_s";
	static public String stockManageDataKey = "stockManageData";
	static public String stockTransactionDataKey = "stockTranctionData";
	/**
	 * Holds the encrypted body of the most recent upload, overwritten each time postPositionsDiary
	 * builds a request.
	 */
	static public String requestBody;
	/**
	 * Shared by every instance: doInBackground stores the map returned by postPositionsDiary and
	 * onPostExecute reads it, so it reflects whichever task wrote it last.
	 */
	private static Map resultMap;
	
	/**
	 * Keys of each alert-condition object under actionPlan_l and actionPlan_s; every condition
	 * object carries all eleven of them.
	 */
	static public String lossKey = "loss";
	static public String profitKey = "profit";
	static public String commodityIdKey = "commoID";
	static public String strategyInKey = "strategy_in";
	static public String strategyOutKey = "strategy_out";
	static public String targetInKey = "target_in";
	static public String targetOutKey = "target_out";
	static public String atProfitKey = "at_profit";
	static public String atLossKey = "at_loss";
	static public String actionTypeKey = "action_type";
	static public String manualKey = "manual";
	
	/**
	 * Extra condition keys written only when Quadetec.isTrendProduct() is true; their values are
	 * strings, starting at "0" before the first condition is read.
	 */
	static public String painGainKey = "pain_gain";
	static public String painStopKey = "pain_stop";
	static public String yesterdayGainKey = "yesterday_gain";
	static public String yesterdayStopKey = "yesterday_stop";
	static public String bullishKey = "bullish";
	static public String bearishKey = "bearish";
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Runs on the UI thread after doInBackground, so resultMap is already filled. The "message"
     * entry holds the response body, or the exception message after a failure. Success depends on
     * whether that text contains "200", not on the "status" entry. A body such as {"code":200}
     * shows the backup toast and calls notifyBackupDone, while a missing message or any other text
     * shows the error toast.
     */
    @Override 
    protected void onPostExecute(Object result) {
    	if (resultMap.get("message")!=null){
            if( resultMap.get("message").toString().contains("200")){
            	Log.e("peter", "success");
      		    ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_backup));
      		    notifyBackupDone();
            }else if(resultMap.get("message").toString().contains("400")){
                Log.e("peter", "400");
            	ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_erro));
            }
            else{
            	ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_erro));
            }			
		}else{
    	     ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_erro));
		}
    	
        super.onPostExecute(result);
    	
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    /**
     * Keeps the database reads, encryption and network call off the UI thread; the outcome goes
     * into the static resultMap and null is returned.
     */
    @Override
    protected Object doInBackground(Object... params) {
    	resultMap = postPositionsDiary();
		return null;

    }

    /**
     * Combines parallel lists of arrays and key names into one JSON object.
     */
    static public class JsonPayloadBuilder {


        /**
         * Entry x of jArrays is stored under entry x of keyArray. keyArray therefore needs at
         * least as many entries as jArrays, or get throws IndexOutOfBoundsException; extra keys
         * are ignored. A repeated key keeps the later array, because put replaces the earlier
         * value. For lists [A, B] and ["x", "y"] the result is {"x":A,"y":B}. If put throws
         * JSONException, the error is logged and the object built up to that point is still
         * returned.
         */
        public static String buildPayload(List<JSONArray> jArrays, List<String> keyArray) {

            JSONObject requestBody = new JSONObject();

            try {

                for (int x = 0; x < jArrays.size(); x++) {

                    JSONArray jrr = jArrays.get(x);

                    JSONArray tmpJson = jrr;


                    requestBody.put(keyArray.get(x), tmpJson);
                }

            } catch (JSONException e) {

                Log.e("peter", "erro");
                e.printStackTrace();
            }
            return requestBody.toString();
        }
    }

    /**
     * Key for realized cost in the per-symbol summary objects, alongside the summary keys declared
     * near the top.
     */
    public static String realizedCostKey = "realizedCost";
    /**
     * Reads every local store in turn and returns the encrypted JSON text. The order is: long-side
     * conditions, short-side conditions, closing the condition and paint databases, then long and
     * then short position sums and trade details, closing each pair of stores after reading it.
     * Arrays and key names are appended in matching order, which buildPayload relies on.
     * JSONException from any put propagates to postPositionsDiary, which catches it.
     */
    public String buildRequestBody() throws JSONException {

    	List<JSONArray> jArrays = new ArrayList<JSONArray>();
    	List<String> keyArray = new ArrayList<String>();
    	
    	JSONArray longArray = new JSONArray();
    	JSONArray shortArray = new JSONArray();
        JSONArray longStockSumArray = new JSONArray();
        JSONArray longStockDetailArray = new JSONArray();
        JSONArray shortStockSumArray = new JSONArray();
        JSONArray shortStockDetailArray = new JSONArray();
        JSONArray paintAnalysisLong = new JSONArray();
        JSONArray paintAnalysisShort = new JSONArray();
        JSONArray stockManageArray = new JSONArray();
        JSONArray stockTransactionArray = new JSONArray();
        // The empty map and lists created here are replaced by what the notify store returns.
        SortedMap<String, ConditionInfo> commodityMap = new TreeMap<String, ConditionInfo>();
        List<String> longIdArray = new ArrayList<String>();
        List<String> shortIdArray = new ArrayList<String>();
        
        // Read once to decide whether the paint-analysis database is opened. paintAnalysisDb stays
        // null unless this is true, and the loops below check isTrendProduct again for their own
        // trend fields.
        boolean isTrend = Quadetec.isTrendProduct();
        PaintAnalysisDb paintAnalysisDb = null;

        // These locals carry over between iterations, but each field is reassigned from the
        // current condition before it is written out. The paint strings are reassigned under the
        // same trend check that writes them, so no value leaks from one commodity to the next.
        float mLossValue = 0;
        float mProfiltValue = 0;
        String mCommodityString = "";
        int mStrategyInInt = -1;
        int mStrategyOutInt = -1;
        float mName1Float = 0;
        float mName2Float = 0;
        float mAtProfitFloat = 0;
        float mAtLossFloat = 0;
        int mActionTypeInt = -1;
        float mManualFloat = 0;
        
        String mPainGain = "0";
        String mPainStop = "0";
        String mPainYesGain = "0";
        String mPainYesStop = "0";
        String mPainBull = "0";
        String mPainBear = "0";
        
        if (isTrend){
        	paintAnalysisDb = new PaintAnalysisDb(Quadetec.appContext(), "trend_PaintAnlysisTable");
    	}
     
        WatchListNotifyStore mNotifyStore = new WatchListNotifyStore(
                Quadetec.appContext(), "db_NotifyAndAlertCondition");
        // The set loaded with 1 feeds the long-side array. getConditionMap and getCommodityIds
        // must be read right after loading, because the same store is reloaded with 2 further
        // down.
        mNotifyStore.loadConditions(1);
        commodityMap = mNotifyStore
                .getConditionMap();
        longIdArray = mNotifyStore.getCommodityIds();
        
        
        // Each id from getCommodityIds needs an entry in the condition map; a missing one leaves
        // aCondition null, and the field reads throw NullPointerException.
        for (int i = 0; i < longIdArray.size(); i++) {

		    final String commodityId = longIdArray.get(i);
		    ConditionInfo aCondition = commodityMap.get(commodityId);
		    mLossValue = aCondition.stopValue;
		    mProfiltValue = aCondition.gainValue;
		    mCommodityString = aCondition.unusualValue;
		    mStrategyInInt = aCondition.strategyIn;
		    mStrategyOutInt = aCondition.strategyOut;
		    mName1Float = aCondition.targetIn;
		    mName2Float = aCondition.targetOut;
		    mAtProfitFloat = aCondition.atProfit;
		    mAtLossFloat = aCondition.atLoss;
		    mActionTypeInt = aCondition.action;
		    mManualFloat = aCondition.manual;
		    
		    if (Quadetec.isTrendProduct()){
			    mPainGain = aCondition.painGain;
			    mPainStop = aCondition.painStop;
			    mPainYesGain = aCondition.painYesterdayGain;
			    mPainYesStop = aCondition.painYesterdayStop;
			    mPainBull = aCondition.painBullish;
			    mPainBear = aCondition.painBearish;
    		}
		    
		    
		    // Float fields go in as doubles, so a NaN or infinite stop, gain or target makes put
		    // throw JSONException and abandons the whole request body.
		    JSONObject mJsonobj = new JSONObject();
		    mJsonobj.put(PositionsDiaryUploader.lossKey,mLossValue);
		    mJsonobj.put(PositionsDiaryUploader.profitKey,mProfiltValue);
		    mJsonobj.put(PositionsDiaryUploader.commodityIdKey,commodityId);
		    mJsonobj.put(PositionsDiaryUploader.strategyInKey,mStrategyInInt);
		    mJsonobj.put(PositionsDiaryUploader.strategyOutKey,mStrategyOutInt);
		    mJsonobj.put(PositionsDiaryUploader.targetInKey,mName1Float);
		    mJsonobj.put(PositionsDiaryUploader.targetOutKey,mName2Float);
		    mJsonobj.put(PositionsDiaryUploader.atProfitKey,mAtProfitFloat);
		    mJsonobj.put(PositionsDiaryUploader.atLossKey,mAtLossFloat);
		    mJsonobj.put(PositionsDiaryUploader.actionTypeKey,mActionTypeInt);
		    mJsonobj.put(PositionsDiaryUploader.manualKey,mManualFloat);
		    
		    if (Quadetec.isTrendProduct()){
		        mJsonobj.put(painGainKey, mPainGain);
		        mJsonobj.put(painStopKey, mPainStop);
		        mJsonobj.put(yesterdayGainKey,mPainYesGain);
		        mJsonobj.put(yesterdayStopKey, mPainYesStop);
			    mJsonobj.put(bullishKey,mPainBull);
		        mJsonobj.put(bearishKey,mPainBear);
		        
		        // The action period is stored per commodity and side; true selects the long-side
		        // value, and the short loop passes false.
		        boolean isLongPosition = true;
		        String actionPeriod = PreferenceStore.getInstance(Quadetec.appContext()).getActionPeriod(commodityId, isLongPosition);
		        mJsonobj.put("action_period", actionPeriod);
		        
		        // Notify settings come from a static map keyed by commodity code. Without an
		        // entry, the nine long-side fields are left out of the object rather than written
		        // as defaults.
		        NotifySetting noticeSetItem = WiselyNotifySetting.itemsByCode.get(commodityId);
				if (null != noticeSetItem) {
					
					mJsonobj.put("peak_over_bullish_1", noticeSetItem.getPeakOverBullishLong());
				    mJsonobj.put("dip_under_bearish_1", noticeSetItem.getDipUnderBearishLong());
				    mJsonobj.put("up_trend", noticeSetItem.getUpTrendLong());
				    mJsonobj.put("down_trend", noticeSetItem.getDownTrendLong());
					mJsonobj.put("gain_click", noticeSetItem.getGainClickLong());
					mJsonobj.put("stop_click", noticeSetItem.getStopClickLong());
					mJsonobj.put("bullish_click", noticeSetItem.getBullishClickLong());
					mJsonobj.put("bearish_click", noticeSetItem.getBearishClickLong());
					mJsonobj.put("action_position", noticeSetItem.getActionPositionLong());
				}
    		}
		    
		    longArray.put(mJsonobj);
		    
		    // Non-null only for the trend product; rows are looked up under the commodity id with
		    // "long" appended.
		    if (paintAnalysisDb != null){
		    	appendPaintRows(paintAnalysisLong, paintAnalysisDb, "long", commodityId);
		    }
		    
        } 
        
        // Reloads the same store with the second condition set, so the map and id list must be
        // fetched again; the previous ones describe the long side.
        mNotifyStore.loadConditions(2);
        commodityMap = mNotifyStore.getConditionMap();
        shortIdArray = mNotifyStore.getCommodityIds();
       
        // Mirrors the long loop field for field. It differs only in the false action-period flag,
        // the Short getters and the "short" row suffix.
        for (int i = 0; i < shortIdArray.size(); i++) {

		    final String commodityId = shortIdArray.get(i);
		    ConditionInfo aCondition = commodityMap.get(commodityId);
		    mLossValue = aCondition.stopValue;
		    mProfiltValue = aCondition.gainValue;
		    mCommodityString = aCondition.unusualValue;
		    mStrategyInInt = aCondition.strategyIn;
		    mStrategyOutInt = aCondition.strategyOut;
		    mName1Float = aCondition.targetIn;
		    mName2Float = aCondition.targetOut;
		    mAtProfitFloat = aCondition.atProfit;
		    mAtLossFloat = aCondition.atLoss;
		    mActionTypeInt = aCondition.action;
		    mManualFloat = aCondition.manual;
		    
		    if (Quadetec.isTrendProduct()){
			    mPainGain = aCondition.painGain;
			    mPainStop = aCondition.painStop;
			    mPainYesGain = aCondition.painYesterdayGain;
			    mPainYesStop = aCondition.painYesterdayStop;
			    mPainBull = aCondition.painBullish;
			    mPainBear = aCondition.painBearish;
    		}
		    
		    JSONObject mJsonobj = new JSONObject();
		    mJsonobj.put(PositionsDiaryUploader.lossKey,mLossValue);
		    mJsonobj.put(PositionsDiaryUploader.profitKey,mProfiltValue);
		    mJsonobj.put(PositionsDiaryUploader.commodityIdKey,commodityId);
		    mJsonobj.put(PositionsDiaryUploader.strategyInKey,mStrategyInInt);
		    mJsonobj.put(PositionsDiaryUploader.strategyOutKey,mStrategyOutInt);
		    mJsonobj.put(PositionsDiaryUploader.targetInKey,mName1Float);
		    mJsonobj.put(PositionsDiaryUploader.targetOutKey,mName2Float);
		    mJsonobj.put(PositionsDiaryUploader.atProfitKey,mAtProfitFloat);
		    mJsonobj.put(PositionsDiaryUploader.atLossKey,mAtLossFloat);
		    mJsonobj.put(PositionsDiaryUploader.actionTypeKey,mActionTypeInt);
		    mJsonobj.put(PositionsDiaryUploader.manualKey,mManualFloat);
		    
		    if (Quadetec.isTrendProduct()){
		        mJsonobj.put(painGainKey, mPainGain);
		        mJsonobj.put(painStopKey, mPainStop);
		        mJsonobj.put(yesterdayGainKey,mPainYesGain);
		        mJsonobj.put(yesterdayStopKey, mPainYesStop);
			    mJsonobj.put(bullishKey,mPainBull);
		        mJsonobj.put(bearishKey,mPainBear);
		        
		        boolean isLongPosition = false;
		        String actionPeriod = PreferenceStore.getInstance(Quadetec.appContext()).getActionPeriod(commodityId, isLongPosition);
		        mJsonobj.put("action_period", actionPeriod);
		        
		        NotifySetting noticeSetItem = WiselyNotifySetting.itemsByCode.get(commodityId);
				if (null != noticeSetItem) {
					
					mJsonobj.put("peak_over_bullish_1", noticeSetItem.getPeakOverBullishShort());
					mJsonobj.put("dip_under_bearish_1", noticeSetItem.getDipUnderBearishShort());
					mJsonobj.put("up_trend", noticeSetItem.getUpTrendShort());
					mJsonobj.put("down_trend", noticeSetItem.getDownTrendShort());
					mJsonobj.put("gain_click", noticeSetItem.getGainClickShort());
					mJsonobj.put("stop_click", noticeSetItem.getStopClickShort());
					mJsonobj.put("bullish_click", noticeSetItem.getBullishClickShort());
					mJsonobj.put("bearish_click", noticeSetItem.getBearishClickShort());
					mJsonobj.put("action_position", noticeSetItem.getActionPositionShort());
				}
    		}
		    
		    shortArray.put(mJsonobj);
		    
		    if (paintAnalysisDb != null){
		    	appendPaintRows(paintAnalysisShort, paintAnalysisDb, "short", commodityId);
        	} 
        }
        
        // Both condition sets and all paint rows have been read at this point, so these databases
        // are closed before the position stores are opened.
        mNotifyStore.closeDatabase();
        if (paintAnalysisDb != null){
            paintAnalysisDb.close();
        }
		
        // The third argument selects the side: 0 for the long stores here and 1 for the short
        // stores below, which use the same table names.
        PositionManager pLongSum = new PositionManager(Quadetec.appContext(), "stockmanage_sum", 0);
        TradeRepository pLongDetail = new TradeRepository(Quadetec.appContext(), "stockmanage_details", 0);      
        List<Position> poLongStockSum =  pLongSum.loadPositions();
        List<Transaction> poLongStockDetail = pLongDetail.getAllTrades();
        
        int longStockSumCount = poLongStockSum.size();
        if (longStockSumCount > 0){
        	for (int i= 0;i<longStockSumCount;i++){
        		// The cast requires every loaded Position to be a PositionData; any other
        		// implementation throws ClassCastException.
        		PositionData mStockData = (PositionData)poLongStockSum.get(i);
        		double realizedCost = mStockData.getRealizedCost();
        		double realizedPrice = mStockData.getRealizedSellPrice();
        		int realizedVolume = mStockData.getRealizedVolume();
        		String symbol = mStockData.getSymbol();
        		double unrealizedCost = mStockData.getUnrealizedCost();
        		int unrealizedVolume = mStockData.getUnrealizedVolume();
        		
        		JSONObject mJsonobj = new JSONObject();
        		mJsonobj.put(PositionsDiaryUploader.symbolKey, symbol);
        		mJsonobj.put(PositionsDiaryUploader.realizedCostKey,realizedCost);
        		mJsonobj.put(PositionsDiaryUploader.realizedPriceKey,realizedPrice);
        		mJsonobj.put(PositionsDiaryUploader.realizedVolumeKey,realizedVolume);
        		mJsonobj.put(PositionsDiaryUploader.unrealizedCostKey,unrealizedCost);
        		mJsonobj.put(PositionsDiaryUploader.unrealizedVolumeKey, unrealizedVolume);
        		
        		longStockSumArray.put(mJsonobj);
        	}
        }
        
        
        int longStockDetailCount = poLongStockDetail.size();
        if (longStockDetailCount > 0){
        	for (int i= 0;i<longStockDetailCount;i++){
        		// The cast requires every loaded Transaction to be a TransactionData, or
        		// ClassCastException is thrown.
        		TransactionData mStockData = (TransactionData)poLongStockDetail.get(i);

        		JSONObject mJsonobj = new JSONObject();
        		int date = mStockData.getDate();
        		String patternStr = mStockData.getPattern();
        		// Null pattern, symbol and details become "" because URLEncoder.encode throws
        		// NullPointerException on null. Only pattern, type and details are URL-encoded;
        		// symbol is written as is.
        		if (patternStr == null)
        		{
        			patternStr = "";
        		}
        		String typeStr = mStockData.getType().toString();
        		String symbol = mStockData.getSymbol();
        		if (symbol == null)
        		{
        			symbol ="";
        		}
        		String textDetails = mStockData.getTextDetails();
        		if (textDetails == null)
        		{
        			textDetails = "";
        		}
        		double price = mStockData.getPrice();
        		long timestamp = mStockData.getTimestamp();
        		int volume = mStockData.getVolume();
        		
				try {

					mJsonobj.put(PositionsDiaryUploader.dateKey,date);
					// UTF-8 URL encoding turns spaces into "+" and non-ASCII characters into
					// percent escapes, so a pattern "buy back" is stored as "buy+back". Java
					// always supports UTF-8, so the catch does not fire in practice. If it did,
					// the keys after the failing one would be missing, but the object would still
					// be added.
					mJsonobj.put(PositionsDiaryUploader.patternKey,URLEncoder.encode(patternStr,"UTF-8"));
	        		mJsonobj.put(PositionsDiaryUploader.typeStrKey,URLEncoder.encode(typeStr,"UTF-8"));
	        		mJsonobj.put(PositionsDiaryUploader.symbolKey,symbol);
	        		mJsonobj.put(PositionsDiaryUploader.textDetailsKey,URLEncoder.encode(textDetails,"UTF-8"));
	        		mJsonobj.put(PositionsDiaryUploader.priceKey,price);
	        		mJsonobj.put(PositionsDiaryUploader.timestampKey,timestamp);
	        		mJsonobj.put(PositionsDiaryUploader.volumeKey,volume);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        		
        		
        		
        		longStockDetailArray.put(mJsonobj);
        	}
        }
        // The long stores are closed before the short ones are opened on the same tables.
        pLongSum.close();
        pLongDetail.close();
        
        
        PositionManager pShortSum = new PositionManager(Quadetec.appContext(), "stockmanage_sum", 1);
        
        TradeRepository pShortDetail = new TradeRepository(Quadetec.appContext(), "stockmanage_details", 1);
        
        List<Position> poShortStockSum =  pShortSum.loadPositions();
        List<Transaction> poShortStockDetail = pShortDetail.getAllTrades();
        
        int shortStockSumCount = poShortStockSum.size();
        if (shortStockSumCount > 0){
        	for (int i= 0;i<shortStockSumCount;i++){
        		PositionData mStockData = (PositionData)poShortStockSum.get(i);
        		double realizedCost = mStockData.getRealizedCost();
        		double realizedPrice = mStockData.getRealizedSellPrice();
        		int realizedVolume = mStockData.getRealizedVolume();
        		String symbol = mStockData.getSymbol();
        		double unrealizedCost = mStockData.getUnrealizedCost();
        		int unrealizedVolume = mStockData.getUnrealizedVolume();
        		
        		JSONObject mJsonobj = new JSONObject();
        		mJsonobj.put(PositionsDiaryUploader.symbolKey, symbol);
        		mJsonobj.put(PositionsDiaryUploader.realizedCostKey,realizedCost);
        		mJsonobj.put(PositionsDiaryUploader.realizedPriceKey,realizedPrice);
        		mJsonobj.put(PositionsDiaryUploader.realizedVolumeKey,realizedVolume);
        		mJsonobj.put(PositionsDiaryUploader.unrealizedCostKey,unrealizedCost);
        		mJsonobj.put(PositionsDiaryUploader.unrealizedVolumeKey, unrealizedVolume);
        		shortStockSumArray.put(mJsonobj);
        	}
        }
        
        
        int shortStockDetailCount = poShortStockDetail.size();
        if (shortStockDetailCount > 0){
        	for (int i= 0;i<shortStockDetailCount;i++){
        		// Same null handling and encoding as the long detail loop, feeding the short-side
        		// details array.
        		TransactionData mStockData = (TransactionData)poShortStockDetail.get(i);

        		JSONObject mJsonobj = new JSONObject();
        		int date = mStockData.getDate();
        		String patternStr = mStockData.getPattern();
        		if (patternStr == null)
        		{
        			patternStr = "";
        		}
        		String typeStr = mStockData.getType().toString();
        		String symbol = mStockData.getSymbol();
        		if (symbol == null)
        		{
        			symbol ="";
        		}
        		String textDetails = mStockData.getTextDetails();
        		if (textDetails == null)
        		{
        			textDetails = "";
        		}
        		double price = mStockData.getPrice();
        		long timestamp = mStockData.getTimestamp();
        		int volume = mStockData.getVolume();
        		
				try {

					mJsonobj.put(PositionsDiaryUploader.dateKey,date);
					mJsonobj.put(PositionsDiaryUploader.patternKey,URLEncoder.encode(patternStr,"UTF-8"));
	        		mJsonobj.put(PositionsDiaryUploader.typeStrKey,URLEncoder.encode(typeStr,"UTF-8"));
	        		mJsonobj.put(PositionsDiaryUploader.symbolKey,symbol);
	        		mJsonobj.put(PositionsDiaryUploader.textDetailsKey,URLEncoder.encode(textDetails,"UTF-8"));
	        		mJsonobj.put(PositionsDiaryUploader.priceKey,price);
	        		mJsonobj.put(PositionsDiaryUploader.timestampKey,timestamp);
	        		mJsonobj.put(PositionsDiaryUploader.volumeKey,volume);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        		
        		
        		
        		shortStockDetailArray.put(mJsonobj);
        	}
        }
        pShortSum.close();
        pShortDetail.close();
		
        // The array order here must match the key order below, position for position: longArray
        // pairs with actionPlan_l, longStockSumArray with sumData_l, and so on. Reordering one
        // list without the other mislabels the data.
        jArrays.add(longArray);
        jArrays.add(shortArray);
        jArrays.add(longStockSumArray);
        jArrays.add(longStockDetailArray);
        jArrays.add(shortStockSumArray);
        jArrays.add(shortStockDetailArray);
        jArrays.add(stockManageArray);
        jArrays.add(stockTransactionArray);
        
        keyArray.add(actionPlanLongKey);
        keyArray.add(actionPlanShortKey);
        keyArray.add(sumDataLongKey);
        keyArray.add(detailsDataLongKey);
        keyArray.add(sumDataShortKey);
        keyArray.add(detailsDataShortKey);
        keyArray.add(stockManageDataKey);
        keyArray.add(stockTransactionDataKey);   
        
		// The two paint arrays are appended last to both lists, which keeps the pairing. The body
		// has eight sections for other products and ten for the trend product.
		if (Quadetec.isTrendProduct()){
	        jArrays.add(paintAnalysisLong);
	        jArrays.add(paintAnalysisShort);
	    	keyArray.add("paintAnalysis_l");
	    	keyArray.add("paintAnalysis_s");
	    }
        
        String payLoad = PositionsDiaryUploader.JsonPayloadBuilder.buildPayload(jArrays, keyArray);
        
        // The JSON text is encrypted with an AesCipher built from the account string given to the
        // constructor; the encrypted string becomes the POST body.
        AesCipher aesCipher = new AesCipher(userAccount, 128, null);
        String encryptContent = aesCipher.encrypt(payLoad);
        
        return encryptContent;
    }
    
    // Appends every stored paint-analysis row of the given commodity and position side to the array.
    private void appendPaintRows(JSONArray array, PaintAnalysisDb db, String suffix, String commodityId) throws JSONException {
        // Rows are stored under the commodity id joined with the side, so "2330" plus "long" gives
        // "2330long"; that combined key is also written into each row.
        String rowKey = commodityId + suffix;
        Cursor cursor = db.queryByCommodity("PaintAnlysisTable", rowKey);
        // A null cursor means there is nothing to copy. An empty cursor also adds nothing, because
        // isAfterLast is already true after moveToFirst.
        if (cursor == null) {
            return;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject row = new JSONObject();
            row.put("_commodityID", rowKey);
            // Columns are read by fixed position, so the table's column order must stay as these
            // indexes assume. Columns 11 to 16 are not copied, and columns 22 and 10 are read last
            // but go into the same object.
            row.put("_paintStyle", cursor.getInt(1));
            row.put("_startIndex", cursor.getInt(2));
            row.put("_endIndex", cursor.getInt(3));
            row.put("_thirdIndex", cursor.getInt(4));
            row.put("_startPrice", cursor.getFloat(5));
            row.put("_endPrice", cursor.getFloat(6));
            row.put("_thirdPrice", cursor.getFloat(7));
            row.put("_color", cursor.getInt(8));
            row.put("_checkPainCount", cursor.getInt(9));
            row.put("_lineDate", cursor.getInt(17));
            row.put("_lineTenPercientRange", cursor.getFloat(18));
            row.put("_lineUpRange", cursor.getFloat(19));
            row.put("_lineDownRange", cursor.getFloat(20));
            row.put("_lineDefaultY", cursor.getFloat(21));
            row.put("_listSize", cursor.getInt(23));
            row.put("_listSize0", cursor.getInt(24));
            row.put("_isDashLine", cursor.getInt(25));
            row.put("_isShowLine", cursor.getInt(26));
            row.put("_isHighLine", cursor.getInt(27));
            row.put("_actionStyle", cursor.getInt(22));
            row.put("_subLineColor", cursor.getInt(10));
            array.put(row);
            cursor.moveToNext();
        }

        cursor.close();
    }

	/**
	 * Picks a market folder, builds the storage URL, posts the encrypted body and records the
	 * outcome. The Taiwan check wins when both market checks hold, and any other market uses the
	 * US folder. For account id "A1" on the Taiwan market, the URL is the server URL followed by
	 * "storage/A1/positionsdiary_tw/".
	 */
	public Map postPositionsDiary() {

		String ssoServerUrl = "";
		String uploadDir = "";

		if (Quadetec.isTaiwanMarket()) {
			uploadDir = "positionsdiary_tw";
		} else if (Quadetec.isChinaMarket()) {
			uploadDir = "positionsdiary_cn";
		} else {
			uploadDir = "positionsdiary_us";
		}
		ssoServerUrl = "http://backup.example:2172/storage/"
				+ CredentialStore.getAccountId() + "/" + uploadDir + "/";

		// This local map hides the static field of the same name; doInBackground stores the
		// returned map into the static one.
		Map resultMap = new HashMap();

		String url = Client.getServerUrl() + "storage/"
				+ CredentialStore.getAccountId() + "/" + uploadDir + "/";

		try {
			
			Log.e("peter", "response body" + url);
			
			HttpPost httpPost = new HttpPost(url);
			requestBody = buildRequestBody();
			StringEntity s = new StringEntity(requestBody);

			httpPost.setEntity(s);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse responseUserDetail = httpclient.execute(httpPost);

			String sResponseUserDetail = EntityUtils
					.toString(responseUserDetail.getEntity());

			Log.e("peter", "responseUserDetail"
					+ responseUserDetail.getStatusLine().getStatusCode());
			Log.e("peter", "response body" + sResponseUserDetail.toString());
			
			// Status 200 and 400 store the integer status, while any other code stores the string
			// "-1". All three keep the response body as the message, which is what onPostExecute
			// inspects.
			if (responseUserDetail.getStatusLine().getStatusCode() == 200) {

				resultMap.put("status",
						responseUserDetail.getStatusLine().getStatusCode());
				resultMap.put("message", sResponseUserDetail.toString());

				return resultMap;
			} else if (responseUserDetail.getStatusLine().getStatusCode() == 400) {
				resultMap.put("status",
						responseUserDetail.getStatusLine().getStatusCode());
				resultMap.put("message", sResponseUserDetail.toString());

				return resultMap;
			} else {

				resultMap.put("status", -1 + "");
				resultMap.put("message", sResponseUserDetail.toString());

				return resultMap;
			}

		}
		catch (Exception e) {

			e.printStackTrace();
			resultMap.put("message", e.getMessage());
		}

		return resultMap;
	}
	
	/**
	 * One static listener is shared by all uploads; setting a new one replaces the old, and null
	 * turns the callback off.
	 */
	private static BackupListener listener;

    public interface BackupListener {
        void onBackupFinished();
    }

    public static void setListener(BackupListener l) {
        listener = l;
    }

    /**
     * onPostExecute calls this only in its success branch, so the callback runs on the UI thread;
     * with no listener set, nothing happens.
     */
    public static void notifyBackupDone() {
        if (listener != null) {
            listener.onBackupFinished();
        }
    }
}
