/*
 * Exports the user's action-plan conditions and long and short position data to an encrypted file
 * on external storage, as a background task. doInBackground calls syncPortfolio, which picks a
 * file name by market and calls buildEncryptedPayload. That method reads two condition sets and
 * the long and short position and trade stores into JSON arrays, merges them through
 * JsonBuilder.combine into one keyed object and encrypts it; writeFile then saves the result.
 * syncPortfolio reports the outcome in a map held in the static resultMap, which onPostExecute
 * reads on the UI thread to choose a toast. The static dataFolder gains the app name on the first
 * write and keeps it for later writes.
 */
package com.quadetec.android.quadetec.data.portfolio;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.AesCipher;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.setting.FileHelper;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioSyncTask2 extends AsyncTask<Object, Object, Object> {
	/**
	 * Key handed to AesCipher in buildEncryptedPayload; the constructor sets it and nothing else
	 * changes it.
	 */
	private String encryptionKey;
	/**
	 * Public static strings used as member names inside the JSON payload and as names of its
	 * top-level arrays; changing a value changes the keys written to the exported file.
	 */
	public static String bearish = "bearish";
	public static String realizedCost = "realizedCost";
	public static String realizedPrice = "realizedPrice";
	public static String realizedVolume = "realizedVolume";
	public static String unrealizedCost = "unrealizedCost";
	public static String unrealizedVolume = "UnrealizedVolume";
	public static String date = "date";
	public static String pattern = "pattern";
	public static String typeStr = "type_str";	
	public static String symbol = "symbol";
	public static String textDetails = "text_details";
	public static String price = "price";
	public static String timestamp = "timestamp";
	public static String volume = "volume";
	public static String sort = "sort";
	public static String secName = "sec_name";	
	public static String account = "account";
	public static String tel = "tel";
	public static String voice = "voice";
	public static String tax = "tax";
	public static String commission = "commission";
	public static String minMaintenance = "min_maintenance";
	public static String mmtr = "MMTR";
	public static String emtr = "EMTR";
	public static String mti = "MTI";
	public static String mssr = "MSSR";
	/**
	 * Folder under the external data directory. It is not final because writeFile appends "/<app
	 * name>" to it once for apps outside the pattern trader family, and every later write in the
	 * same process reuses the extended path.
	 */
	public static String dataFolder = "/QuadeTecData";
	public static String exCost = "ex_cost";
	public static String showOnDetail = "showOnDetail";
	public static String tableNumber = "tableNumber"; 
	/**
	 * Holds the most recent encrypted payload built by syncPortfolio; when buildEncryptedPayload
	 * throws, the assignment is skipped and the previous value stays.
	 */
	public static String encryptedPayload;
	public static String essr = "ESSR";
	public static String ssi = "SSI";
	public static String ssc = "SSC";
	/**
	 * Result of the last syncPortfolio run, written in doInBackground on the worker thread and
	 * read in onPostExecute on the UI thread; being static, it is shared by all instances, so a
	 * later task's result replaces an earlier one's.
	 */
	private static Map resultMap;
	public static String totalDeposit = "total_deposit";
	public static String transactionTimestamp = "timestamp";
	public static String transactionSort = "transaction_sort";
	public static String transactionType = "transaction_type";
	public static String transactionSymbol = "symbol";
	public static String transactionPrice = "transaction_price";
	public static String volumeBuy = "volume_bye";
	public static String transactionDate = "transaction_date";
	public static String volumeSell = "volume_sell";
	public static String stockDividend = "stock_dividend";
	public static String cashDividend = "cash_dividend";
	public static String dividendRate = "dividend_rate";
	public static String premium = "premium";
	public static String oddLotBuy = "odd_lot_buy";
	public static String oddLotSell = "odd_lot_sell";
	public static String dateOfTermination = "date_of_termination";
	public static String payOffDate = "pay_off_date";
	public static String supplementaryPayment = "supplementary_payment";
	public static String valueDate = "value_date";
	public static String repayVolume = "repay_volume";
	public static String depositAmount = "deposit_amount";
	public static String withdrawalAmount = "withdrawal_amount";
	public static String financeVolume = "finance_volume";
	public static String positionFilePrefix = "QuadeTec-Position";
    public static String actionPlanLong = "actionPlan_l";
    public static String actionPlanShort = "actionPlan_s";
    public static String sumDataLong = "sumData_l";
     public static String detailsDataLong= "detailsData_l";
  public static String sumDataShort = "sumData_s";
   public static String detailsDataShort= "detailsData_s";
    public static String stockManageData = "stockManageData";
    public static String stockTransactionData = "stockTranctionData";
    public static String loss = "loss";
    public static String profit = "profit";
    public static String commoId = "commoID";
    public static String strategyIn = "strategy_in";
    public static String strategyOut = "strategy_out";
    public static String targetIn = "target_in";
    public static String targetOut = "target_out";
    public static String atProfit = "at_profit";
    public static String atLoss = "at_loss";
    public static String actionType = "action_type";
    public static String manual = "manual";
    public static String painGain = "pain_gain";
    public static String painStop = "pain_stop";
    public static String yesterdayGain = "yesterday_gain";
    public static String yesterdayStop = "yesterday_stop";
    public static String bullish = "bullish";


	/**
	 * Stores the key only; nothing is read or written until the task executes.
	 */
	public PortfolioSyncTask2(String key)
	{
		encryptionKey = key;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(Object result) {

		if(!resultMap.containsKey("message")) { 
			
			return;
		}
		// The message is matched as text. Success stores the Integer 200, which String.valueOf
		// turns into "200". A failed write stores "". An exception stores its message, which
		// becomes "null" when the message is null, so both reach an error toast. Any message
		// containing "200" counts as success.
		if(String.valueOf(resultMap.get("message")).contains("200") ) {
             Log.e("PortfolioSync","success");
             ToastHelper.showToast(Quadetec.appContext(),
             Quadetec.appContext().getResources(). getString(AppResources.StringRes.portfolio_update));
			
			
		} else if (String.valueOf(resultMap.get("message")).contains("400")){
			
			
			 // Only this log line differs from the final branch; both show the same error string.
			 Log.e("PortfolioSync","400");
			
			 ToastHelper.showToast(Quadetec.appContext(),
             Quadetec.appContext().getResources(). getString(AppResources.StringRes.portfolio_erro));
			
		}
		else {
			
			ToastHelper.showToast(Quadetec.appContext(),
                    Quadetec.appContext().getResources(). getString(AppResources.StringRes.portfolio_erro));
			
		}
		super.onPostExecute(result);
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Runs the whole export on the worker thread; the outcome goes to the static field rather
		// than the return value, so onPostExecute ignores its result argument.
		resultMap = syncPortfolio();

		return null;
	}

	/**
	 * Collects the action plans and the long/short position data into one JSON object and encrypts it.
	 * @throws JSONException
	 **/
	public String buildEncryptedPayload() throws JSONException {
		// Parallel lists: JsonBuilder.combine stores the array at index i under the name at index
		// i, so any addition must go into both lists at the same position.
		List<JSONArray>  jsonArrays = new ArrayList<JSONArray>();
		List<String>  jsonNameArrays = new ArrayList<String>();
		JSONArray actionPlanLongJsonArrays = new JSONArray();
		JSONArray actionPlanShortJsonArrays = new JSONArray();
        JSONArray sumDataLongJsonArrays = new JSONArray();
        JSONArray detailsDataLongJsonArrays = new JSONArray();
        JSONArray sumDataShortJsonArrays = new JSONArray();
        JSONArray detailsDataShortJsonArrays = new JSONArray();
        JSONArray stockManageJsonArrays = new JSONArray();
        JSONArray stockTransactionJsonArrays = new JSONArray();        
        Map transactionMap = new TreeMap();	
        List list = new ArrayList();    
        // Trend-product values default to "0"; they are overwritten and written out only when
        // Quadetec.isTrendProduct() is true, and each loop pass reassigns all six before use, so
        // no value carries over from the previous condition.
        String painGain = "0";
        String painStop = "0";
        String painYesterdayGain = "0";
        String painYesterdayStop = "0";
        String painBullish = "0";
        String painBearish = "0";


		//ActionPlan Long=========================================================
		WatchListNotifyStore store = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
        // The set loaded with 1 fills actionPlan_l, and the one loaded with 2 below fills
        // actionPlan_s; the condition map and id list are read right after each load, so each loop
        // works on what that load selected.
        store.loadConditions(1);
		SortedMap<String,WatchListNotifyStore.ConditionInfo> notifyConditionMapLong = store.getConditionMap();
        float defaultLossFl = 0;
        float defaultProfitFl = 0;

        List<String> COMMOIDListLong = store.getCommodityIds();

        Log.e("PortfolioSync", "ActionPlanMember:"  + COMMOIDListLong.size());

        // Walks the ids in the order getCommodityIds returns them; each id must have an entry in
        // the condition map, because its fields are read without a null check.
        for (int i = 0; i < COMMOIDListLong.size(); i++)
        { 
            String COMMOIDLong = COMMOIDListLong.get(i);
            WatchListNotifyStore.ConditionInfo alertAndNotifyConditionLong = notifyConditionMapLong.get(COMMOIDLong);
            // stopValue is exported under "loss" and gainValue under "profit".
            defaultLossFl = alertAndNotifyConditionLong.stopValue;
            defaultProfitFl = alertAndNotifyConditionLong.gainValue;
            // unusualValue is only logged below, not put into the member.
            String commoID_value = alertAndNotifyConditionLong.unusualValue;
            int strategy_in =  alertAndNotifyConditionLong.strategyIn;
            int strategy_out =  alertAndNotifyConditionLong.strategyOut;
            float target_in =  alertAndNotifyConditionLong.targetIn;
            float target_out =  alertAndNotifyConditionLong.targetOut;
            float at_profit =  alertAndNotifyConditionLong.atProfit;
            float at_loss  =  alertAndNotifyConditionLong.atLoss;
            int action_type  =  alertAndNotifyConditionLong.action;
            float weightFl  =  alertAndNotifyConditionLong.manual;



            if(Quadetec.isTrendProduct())
            {
                painGain = alertAndNotifyConditionLong.painGain;
                painStop = alertAndNotifyConditionLong.painStop;                
                painYesterdayGain = alertAndNotifyConditionLong.painYesterdayGain;
                painYesterdayStop = alertAndNotifyConditionLong.painYesterdayStop;                 
                painBullish = alertAndNotifyConditionLong.painBullish;
                painBearish = alertAndNotifyConditionLong.painBearish;   
            }

            Log.e("PortfolioSync", "ActionPlanMember:" + COMMOIDLong + "commoID_value" + commoID_value );
            JSONObject member = new JSONObject();
            // JSONObject.put widens each float to double and throws JSONException for NaN or
            // infinite values, which aborts the whole export through syncPortfolio's catch.
            member.put(loss, defaultLossFl);
            member.put(profit, defaultProfitFl);
            member.put( commoId,  COMMOIDLong);
            member.put( strategyIn,  strategy_in);
            member.put( strategyOut,  strategy_out);
            member.put( targetIn,  target_in);
            member.put( targetOut,  target_out);
            member.put( atProfit,  at_profit);
            member.put( atLoss,  at_loss);
            member.put( actionType,  action_type);
            member.put( manual,  weightFl);


            if(Quadetec.isTrendProduct())
            {
                // Qualified with the class name because the local variables painGain and painStop
                // shadow the static key fields of the same names; unqualified, the values would be
                // used as keys.
                member.put( PortfolioSyncTask2.painGain,  painGain);
                member.put( PortfolioSyncTask2.painStop,  painStop);              
                member.put( yesterdayGain,  painYesterdayGain);
                member.put( yesterdayStop,  painYesterdayStop);              
                member.put( bullish,  painBullish);
                member.put( bearish,  painBearish);

            }

            actionPlanLongJsonArrays.put(member); 
        }



		
		//ActionPlan Short=========================================================	
        store.loadConditions(2);
		SortedMap<String,WatchListNotifyStore.ConditionInfo> notifyConditionMapShort = store.getConditionMap();

		List<String> COMMOIDListShort = store.getCommodityIds();
		// Builds members with exactly the same keys as the long loop, so both action-plan arrays
		// share one layout.
		for (int i = 0; i < COMMOIDListShort.size(); i++)
        {
            String COMMOIDShort = COMMOIDListShort.get(i);
            WatchListNotifyStore.ConditionInfo alertAndNotifyConditionShort = notifyConditionMapShort.get(COMMOIDShort);
            defaultLossFl = alertAndNotifyConditionShort.stopValue;
            defaultProfitFl = alertAndNotifyConditionShort.gainValue;
            String commoID_value = alertAndNotifyConditionShort.unusualValue;
            int strategy_in =  alertAndNotifyConditionShort.strategyIn;
            int strategy_out =  alertAndNotifyConditionShort.strategyOut;
            float target_in =  alertAndNotifyConditionShort.targetIn;
            float target_out =  alertAndNotifyConditionShort.targetOut;
            float at_profit =  alertAndNotifyConditionShort.atProfit;
            float at_loss  =  alertAndNotifyConditionShort.atLoss;
            int action_type  =  alertAndNotifyConditionShort.action;
            float weightFl  =  alertAndNotifyConditionShort.manual;

            if(Quadetec.isTrendProduct())
            {
                painGain = alertAndNotifyConditionShort.painGain;
                painStop = alertAndNotifyConditionShort.painStop;                
                painYesterdayGain = alertAndNotifyConditionShort.painYesterdayGain;
                painYesterdayStop = alertAndNotifyConditionShort.painYesterdayStop;                 
                painBullish = alertAndNotifyConditionShort.painBullish;
                painBearish = alertAndNotifyConditionShort.painBearish;   
            }
            JSONObject member = new JSONObject();
            member.put(loss, defaultLossFl);
            member.put(profit, defaultProfitFl);
            member.put( commoId,  COMMOIDShort);
            member.put( strategyIn,  strategy_in);
            member.put( strategyOut,  strategy_out);
            member.put( targetIn,  target_in);
            member.put( targetOut,  target_out);
            member.put( atProfit,  at_profit); 
            member.put( atLoss,  at_loss);
            member.put( actionType,  action_type);
            member.put( manual,  weightFl);
            

            if(Quadetec.isTrendProduct())
            {
                member.put( PortfolioSyncTask2.painGain,  painGain);
                member.put( PortfolioSyncTask2.painStop,  painStop);              
                member.put( yesterdayGain,  painYesterdayGain);
                member.put( yesterdayStop,  painYesterdayStop);              
                member.put( bullish,  painBullish);
                member.put( bearish,  painBearish);

            }
            actionPlanShortJsonArrays.put(member); 
        }

		// Rows read with code 0 go to the _l arrays and those read with code 1 in the block below
		// go to the _s arrays; these are the same codes PositionType.toCode gives for Long and
		// Short.
		PositionManager smsdao_L = new PositionManager(Quadetec.appContext(), "stockmanage_sum", 0);
		TradeRepository smddao_L = new TradeRepository(Quadetec.appContext(), "stockmanage_details", 0);
		List<Position> sumListLong = smsdao_L.loadPositions();
		// Closed right after the read and before the loop, since loadPositions has already
		// returned the full list.
		smsdao_L.close();
		
		int sumSizeLong  = sumListLong.size();
		// The size check only guards the loop; an empty store still yields an empty array stored
		// under sumData_l.
		if(sumSizeLong > 0)
		{
			for(int g =0; g <  sumSizeLong ; g++)
			{				
				// getAll must return PositionData items, or the cast throws
				// ClassCastException.
				PositionData record = (PositionData)sumListLong.get(g);
				double longRealizedCost = record.getRealizedCost();
				// The realized sell price is exported under the realizedPrice key.
				double longRealizedPrice = record.getRealizedSellPrice();
				int longRealizedVolume = record.getRealizedVolume();
				String longSymbol = record.getSymbol();
				double longUnrealizedCost = record.getUnrealizedCost();
				int longUnrealizedVolume = record.getUnrealizedVolume();

				
			 	JSONObject member = new JSONObject();
	            member.put(symbol, longSymbol);
	            member.put(realizedCost, longRealizedCost);
	            member.put(realizedPrice, longRealizedPrice);
	            member.put(realizedVolume, longRealizedVolume);
	            member.put(unrealizedCost, longUnrealizedCost);
	            member.put(unrealizedVolume, longUnrealizedVolume);
	            sumDataLongJsonArrays.put(member);
			}
		}		

		// The trade store stays open across the summary loop and is closed after its single read.
		List<Transaction> detailListLong = smddao_L.getAllTrades();
		smddao_L.close();
		
		int detailSizeLong  = detailListLong.size();
		if(detailSizeLong > 0)
		{			
			for(int g =0; g <  detailSizeLong ; g++)
			{
				TransactionData record = (TransactionData)detailListLong.get(g);

				int longflage = record.getDate();
				String longPattern = new String();
				// Android's JSONObject.put removes the key when given null, so null strings become
				// "" to keep all eight keys in every detail member.
				if (record.getPattern() == null) {
					longPattern = "";
				  } else {
					  longPattern = record.getPattern();
				  }
				// The type must be set: toString gives the enum constant's name, e.g. "Buy" or
				// "Cover", while a null type throws NullPointerException, which ends the export in
				// syncPortfolio's catch.
				String longTypeStr = record.getType().toString();
				String longSymbol = new String();
				if (record.getSymbol() == null) {
			        longSymbol = "";
			      } else {
			         longSymbol = record.getSymbol();
			      }

				String longTextDetails = new String();
				if (record.getTextDetails() == null) {
			        longTextDetails = "";
			      } else {
			         longTextDetails = record.getTextDetails();
			      }
				double longPrice = record.getPrice();
				long longTimestamp = record.getTimestamp();
				int longVolume = record.getVolume();
				
				JSONObject detailMember = new JSONObject();
				detailMember.put(date, longflage);
				detailMember.put(pattern, longPattern);
				detailMember.put(typeStr, longTypeStr);
				detailMember.put(symbol, longSymbol);
				detailMember.put(textDetails, longTextDetails);
				detailMember.put(price, longPrice);
				detailMember.put(timestamp, longTimestamp);
				detailMember.put(volume, longVolume);
				detailsDataLongJsonArrays.put(detailMember);


			}
		}


		// Same reads as the long block but with code 1; the results fill sumData_s and
		// detailsData_s.
		PositionManager smsdao_S = new PositionManager(Quadetec.appContext(), "stockmanage_sum", 1);
		TradeRepository smddao_S = new TradeRepository(Quadetec.appContext(), "stockmanage_details", 1);
		List<Position> sumListShort = smsdao_S.loadPositions();
		smsdao_S.close();		
		int sumSizeShort  = sumListShort.size();
		if(sumSizeShort > 0)
		{
			for(int g =0; g <  sumSizeShort ; g++)
			{
				
				PositionData record = (PositionData)sumListShort.get(g);
				double shortRealizedCost = record.getRealizedCost();
				double shortRealizedPrice = record.getRealizedSellPrice();
				int shortRealizedVolume = record.getRealizedVolume();
				String shortSymbol = record.getSymbol();
				double shortUnrealizedCost = record.getUnrealizedCost();
				int shortUnrealizedVolume = record.getUnrealizedVolume();

				
				
				
			 	JSONObject member = new JSONObject();
	            member.put(symbol, shortSymbol);
	            member.put(realizedCost, shortRealizedCost);
	            member.put(realizedPrice, shortRealizedPrice);
	            member.put(realizedVolume, shortRealizedVolume);
	            member.put(unrealizedCost, shortUnrealizedCost);
	            member.put(unrealizedVolume, shortUnrealizedVolume);
	            sumDataShortJsonArrays.put(member);

			}
		
		}		
	
		// Closed after its single read, as in the long block.
		List<Transaction> detailListShort = smddao_S.getAllTrades();
		smddao_S.close();
		
		int detailSizeShort  = detailListShort.size();
		if(detailSizeShort > 0)
		{
			
			for(int h =0; h <  detailSizeShort ; h++)
			{
				TransactionData record = (TransactionData)detailListShort.get(h);

				
				// Same null handling and key set as the long detail members.
				int shortflage = record.getDate();
				String shortPattern = new String();
				if (record.getPattern() == null) {
					shortPattern = "";
				  } else {
					  shortPattern = record.getPattern();
				  }
				String shortTypeStr = record.getType().toString();
				String shortSymbol = new String();
				if (record.getSymbol() == null) {
			        shortSymbol = "";
			      } else {
			         shortSymbol = record.getSymbol();
			      }


				String shortTextDetails = new String();
				if (record.getTextDetails() == null) {
					shortTextDetails = "";
			      } else {
				    shortTextDetails = record.getTextDetails();
			      }
				double shortPrice = record.getPrice();
				long shortTimestamp = record.getTimestamp();
				int shortVolume = record.getVolume();
				
				JSONObject detailMember = new JSONObject();
				detailMember.put(date, shortflage);
				detailMember.put(pattern, shortPattern);
				detailMember.put(typeStr, shortTypeStr);
				detailMember.put(symbol, shortSymbol);
				detailMember.put(textDetails, shortTextDetails);
				detailMember.put(price, shortPrice);
				detailMember.put(timestamp, shortTimestamp);
				detailMember.put(volume, shortVolume);
				detailsDataShortJsonArrays.put(detailMember);

			}
		}


			
		Log.e("PortfolioSync","stockManage" + stockManageJsonArrays.toString() );
		Log.e("PortfolioSync","transaction" + stockTransactionJsonArrays.toString() );
        // Eight arrays added in the same order as the eight names below; for example index 2,
        // sumDataLongJsonArrays, is stored under "sumData_l".
        jsonArrays.add(actionPlanLongJsonArrays); 
        jsonArrays.add(actionPlanShortJsonArrays);
        jsonArrays.add(sumDataLongJsonArrays); 
        jsonArrays.add(detailsDataLongJsonArrays); 
        jsonArrays.add(sumDataShortJsonArrays); 
        jsonArrays.add(detailsDataShortJsonArrays);
        jsonArrays.add(stockManageJsonArrays); 
        jsonArrays.add(stockTransactionJsonArrays);
        jsonNameArrays.add(actionPlanLong); 
        jsonNameArrays.add(actionPlanShort);
        jsonNameArrays.add(sumDataLong); 
        jsonNameArrays.add(detailsDataLong); 
        jsonNameArrays.add(sumDataShort); 
        jsonNameArrays.add(detailsDataShort);
        jsonNameArrays.add(stockManageData); 
        jsonNameArrays.add(stockTransactionData);
        // Yields the text of one JSON object whose keys are these names and whose values are the
        // arrays.
        String jsonData = JsonBuilder.combine(jsonArrays,jsonNameArrays);
       
        // A new cipher is built on each call from the constructor key, so the payload always uses
        // the key this task was created with.
        AesCipher _cipher2 = new AesCipher(encryptionKey, 128, null);
        String encryptPayload = _cipher2.encrypt(jsonData);
        
        	// A null from encrypt is only logged here; it is still returned to syncPortfolio and
        	// passed on to writeFile.
        	if(encryptPayload == null){
        		Log.e("PortfolioSync","encryptNULL" );
        		
        	}
        	else
        	{
        		 Log.e("PortfolioSync","encrypt" + encryptPayload);
        	}
       
		return encryptPayload; 
		
}

	/**
	 * Builds, encrypts and writes the payload, and reports the outcome in a fresh map: status and
	 * message both the Integer 200 on success, status "-1" with an empty message when writeFile
	 * returns null, and only "message", set to the exception text, when anything throws.
	 */
	public Map syncPortfolio() {
		Map resultMap = new HashMap();
		 // Taiwan is checked before China, and every other market falls back to US; for example,
		 // Taiwan gives "QuadeTec-Position-TW.dat".
		 String fileName = Quadetec.isTaiwanMarket() ? positionFilePrefix + "-TW.dat" :
	      (Quadetec.isChinaMarket() ? positionFilePrefix + "-CN.dat" : positionFilePrefix + "-US.dat");
		try {
			// Saved in the static field before writing, so it holds the payload even when the
			// write fails.
			encryptedPayload =  buildEncryptedPayload();
			String writeFile = writeFile(encryptedPayload,fileName);
			// writeFile returns its input text on success and null on failure, so a non-null value
			// means the file was written.
			if(writeFile != null){
				resultMap.put("status", 200);
				resultMap.put("message", 200);
			}else{
				resultMap.put("status", "-1");
				resultMap.put("message", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Catches JSONException and any runtime exception from building, encrypting or
			// writing; status is left unset on this path.
			resultMap.put("message", e.getMessage());
		}
		return resultMap;
	}

	/**
	 * Writes the text to the given file in the data folder on external storage.
	 * Returns the text, or null when writing fails.
	 */
	private String writeFile(String txt, String fileName) {

		try {
			// Any state other than MEDIA_MOUNTED, including read-only media, stops the write
			// before any folder is touched.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The toast is shown from a new thread that first prepares a Looper, because Toast
				// needs one on its thread; Looper.loop then keeps that thread handling its
				// messages.
				new Thread() {
					@Override
					public void run() {
						Log.i("log", "run");
						Looper.prepare();
                        ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_media_mounted));
						Looper.loop();
					}
				}.start();
				return null;
			} else {
				String sdCardString = SystemUtils.getExternalDataDir().getAbsolutePath();
				// The base folder is created first, then the final folder again after the optional
				// app-name subfolder is appended.
				FileHelper.ensureDirectory( sdCardString+ dataFolder);
					// Pattern trader apps write straight into /QuadeTecData; others use a
					// subfolder named after the app, e.g. "/QuadeTecData/<app name>". The
					// contains check stops the name from being appended again on later calls,
					// since dataFolder is static.
					if (Quadetec.isPatternTraderFamily()||dataFolder.contains(Quadetec.getAppName(Quadetec.appContext()))) {

				} else {
					dataFolder = dataFolder + "/" + Quadetec.getAppName(Quadetec.appContext());
				}
				String dirPathString = sdCardString+ dataFolder;
				FileHelper.ensureDirectory(dirPathString);
				File fileContent = new File(dirPathString, fileName);
				// The false flag means overwrite, so each run replaces the previous file for that
				// market rather than appending to it.
				FileOutputStream fOut = new FileOutputStream(fileContent, false);
				OutputStreamWriter outStreamWriter = new OutputStreamWriter(fOut);
				BufferedWriter writer = new BufferedWriter(outStreamWriter);
				// The finally closes the writer, and with it the streams it wraps, even when write
				// or flush throws.
				try {
					writer.write(txt);
					writer.flush();
				} finally {
					writer.close();
				}
				// Asks the media scanner to index the new file so it becomes visible through the
				// media store; no MIME type or callback is passed.
				MediaScannerConnection.scanFile(Quadetec.appContext(),
						new String[] { dirPathString + "/" + fileName }, null,
						null);
			}

		} catch (IOException e) {
			e.getMessage();
			e.printStackTrace();
			// Same Looper-backed toast pattern as above, here with the save-error message.
			new Thread() {
				@Override
				public void run() {
					
					Looper.prepare();
                    ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_save_erro));
				    Looper.loop();
				}
				}.start();

			return null;
		}

		// Returning the input text signals success to syncPortfolio.
		return txt;
	}

    /**
     * Merges named JSON arrays into a single JSON object.
     */
    public static class JsonBuilder
    {
    	
    	/**
    	 * Pairs ja.get(i) with jn.get(i), so jn needs at least as many entries as ja, and a
    	 * repeated name keeps the later array. A JSONException, such as one from a null name, is
    	 * logged, and the text of the object built so far is returned, which may lack the later
    	 * arrays.
    	 */
    	public static String combine(List<JSONArray> ja,List<String> jn) {

    		JSONObject jsonObj = new JSONObject();
    		try{

            
    		for(int i = 0;i < ja.size(); i++)
    		{
    			JSONArray array = ja.get(i);
    			String name = jn.get(i);
    			jsonObj.put(name,array);
    			
    		}
    		}
    		catch (org.json.JSONException e)
    		{
    			Log.e("PortfolioSync","erro");
    			e.printStackTrace();
    			
    			
    		}
            return jsonObj.toString();
        }
    	
 
    }
}
