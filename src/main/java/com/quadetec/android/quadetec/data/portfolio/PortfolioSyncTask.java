/*
 * Restores a saved portfolio from an encrypted file on external storage into the local databases,
 * running as an AsyncTask with a loading dialog and a 30-second timeout. onPreExecute shows the
 * dialog and starts a one-second Timer. doInBackground calls loadPortfolio, which picks a
 * market-specific file name, reads it through readFile, and decrypts it with the constructor's
 * key. It then parses the JSON arrays into the static lists and calls saveToDatabase to replace
 * the stored rows. The status that loadPortfolio leaves in its result map is turned into a toast
 * by onPostExecute, which first stops the timer and closes the dialog; if the countdown reaches
 * zero before that, cancelCountdown closes the dialog and shows a load-error toast instead.
 */
package com.quadetec.android.quadetec.data.portfolio;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.util.AesCipher;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources.StringRes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Constructed with the context used for the dialog and the key used for decryption; as with any
 * AsyncTask, each instance can be executed only once.
 */
public class PortfolioSyncTask extends AsyncTask<Object,Object,Object>{
	ProgressDialog progressDialog;
	private Context mContext;
	/**
	 * Static, so shared by all instances; the timer task lowers it by one each second, and both
	 * onPostExecute and cancelCountdown set it back to 30 so the next run starts from the full
	 * count.
	 */
	private static int countdown = 30; // seconds
	private Timer timer = null;
	private TimerTask timerTask = null;
	private Handler handler = null;
	/**
	 * Written in doInBackground and read in onPostExecute; it holds "status" and "message" only
	 * when loadPortfolio reaches one of its explicit returns or the end of its try block, and
	 * stays empty when an exception is caught.
	 */
	Map<String, Object> mMap;
	private static WatchListNotifyStore notifyDb;
	/**
	 * These static lists are filled by loadPortfolio and read by the static saveToDatabase, with
	 * the _l lists feeding the long tables and the _s lists the short ones. Every load replaces
	 * all six with new empty lists before parsing, so entries from an earlier run are never
	 * written twice.
	 */
	private static List<ConditionEntry> mLadder_l = null;
	private static List<ConditionEntry> mLadder_s = null;
	private static List<Position> mPositions_l = null;
	private static List<Position> mPositions_s = null;
	private static List<Transaction> mTransactions_l = null;
	private static List<Transaction> mTransactions_s = null;
	/**
	 * One parsed element of the long or short action-plan array, copied column for column into a
	 * notify-condition row by saveToDatabase. The pain strings keep their "0" defaults unless the
	 * trend product flag is set, in which case they take whatever optString returns, which is ""
	 * for a missing key.
	 */
	public class ConditionEntry {
		public float stopValue = 0;
		public float gainValue = 0;
		public String commodityId = "";
		public int strategyIn = 0;
		public int strategyOut = 0;
		public float targetIn = 0;
		public float targetOut = 0;
		public float atProfit = 0;
		public float atLoss = 0;
		public int action = 0;
		public float manual = 0;
		public String painGain = "0";
		public String painStop = "0";
		public String painYesterdayGain = "0";
		public String painYesterdayStop = "0";
		public String painBullish = "0";
		public String painBearish = "0";
	}
	private  String key;

	/**
	 * The key is used only in loadPortfolio to build the AesCipher; the context is used only to
	 * build the progress dialog and look up its message.
	 */
	public PortfolioSyncTask(Context ctx,String key){
		mContext = ctx;
		this.key = key;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
			// Both steps run on the main thread before doInBackground, so the countdown's Handler
			// created in startCountdown is bound to that thread.
			showLoadingDialog();
		
		startCountdown();

	}
	@Override
	protected void onPostExecute(Object result) {
		// An empty map means loadPortfolio caught an exception. Returning here leaves the timer
		// running and the dialog open, so the countdown later reaches zero and cancelCountdown
		// dismisses the dialog and shows the load-error toast.
		if(!mMap.containsKey("status")){
			return;
		}
		Log.e("peter", "mMap.get(status).toString()"+mMap.get("status").toString());
		// Stopping the timer and its task here keeps the countdown from later reaching zero and
		// reporting a load error after a result has already been shown.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		countdown = 30;
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	

		// The status is matched by substring on its string form: loadPortfolio stores the Integers
		// 200 or 999, which give "200" or "999", and any other value falls through to the generic
		// error toast at the end.
		if(mMap.get("status").toString().contains("200")){
			Log.e("peter","success");
			ToastHelper.showToast(Quadetec.appContext(),
					Quadetec.appContext().getResources().getString(StringRes.portfolio_update));

			// After a successful restore these three Client calls run in this order, on the main
			// thread.
			Client.onLoginFailure();
			Client.getAuthManager().refresh();
			Client.login(true);
			
		}else if(mMap.get("status").toString().contains("400")){
			Log.e("peter","400");
			ToastHelper.showToast(Quadetec.appContext(),
					Quadetec.appContext().getResources().getString(StringRes.portfolio_erro));
		}else if(mMap.get("status").toString().contains("999")){
			ToastHelper.showToast(Quadetec.appContext(),
					Quadetec.appContext().getResources().getString(StringRes.portfolio_decrypt_wrong));
			Log.e("peter","erroPASS");
		}else{
			ToastHelper.showToast(Quadetec.appContext(),
					Quadetec.appContext().getResources().getString(StringRes.portfolio_erro));
			Log.e("peter","???");
		}
		
		
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The map goes into the mMap field rather than the return value, so onPostExecute receives
		// null as its result and reads mMap instead.
		mMap=loadPortfolio();

		return null;
	}

	/**
	 * Returns a map whose status is 999 for an unreadable file or a failed decryption, and 200
	 * once saveToDatabase has returned. Any exception thrown on the way is caught and leaves the
	 * map empty: JSON parsing errors, an unknown transaction type, or a database error other than
	 * SQLException.
	 */
	private Map<String,Object> loadPortfolio() {
		mLadder_l =  new ArrayList<ConditionEntry>();
		mLadder_s =  new ArrayList<ConditionEntry>();
		mPositions_l =  new ArrayList<Position>();
		mPositions_s =  new ArrayList<Position>();
		mTransactions_l =  new ArrayList<Transaction>();
		mTransactions_s =  new ArrayList<Transaction>();

		Map<String, Object> map = new HashMap<String, Object>();
		
		try {
			String result = "";
			String filename="";
			String	jsonStr = ""; //解密
			// The file name is the shared prefix plus a market suffix: Taiwan gives "-TW.dat",
			// China gives "-CN.dat", and any other market gives "-US.dat".
			if (Quadetec.isTaiwanMarket()) {
				filename = PortfolioSyncTask2.positionFilePrefix + "-TW.dat";
			} else if (Quadetec.isChinaMarket()){
				filename = PortfolioSyncTask2.positionFilePrefix + "-CN.dat";
			}
			else{
				filename = PortfolioSyncTask2.positionFilePrefix + "-US.dat";
			}
			 // Declared outside the loops: in the trend product each entry overwrites all six
			 // before they are copied, and in other builds they stay "0" and are never copied into
			 // entries.
			 String pain_gain="0"; String pain_stop="0"; String pain_yesterday_gain="0"; String pain_yesterday_stop="0"; String pain_bullish="0"; String pain_bearish="0";
			
			result = readFile(filename);
			Log.e("peter","result"+result);
			// readFile returns null only after an IOException, such as a missing file. When
			// external storage is not mounted it returns an empty string, which passes this check
			// and goes on to decryption.
			if (result == null){
				Log.e("peter","resultnull");
				map.put("status",999);
				map.put("message","");
				return map;
			}
			// The cipher is built from the constructor key with 128 as its size argument; a null
			// result is reported with status 999, the same as an unreadable file.
			jsonStr = new AesCipher(key, 128, null).decrypt(result);
			if (jsonStr == null){				
				map.put("status",999);
				map.put("message","");
				return map;
			}
			if (jsonStr == null){				
				map.put("status","-1");
				map.put("message","");
				return map;
			}
			Log.e("peter","dencrypt");
			JSONObject jobj = new JSONObject(jsonStr);
			
			JSONArray jar_l; JSONArray jar_s; 	JSONArray jarForSumData_l; 	JSONArray jarForSumData_s; 	JSONArray jarForDetailsData_l; 		JSONArray jarForDetailsData_s;
			JSONArray jarForStockManage; 	JSONArray jarForTranction; 
			// optJSONArray returns null for an absent or non-array key, and each block below is
			// skipped when its array is null, so the file may omit any section without failing the
			// load.
			jar_l = jobj.optJSONArray(PortfolioSyncTask2.actionPlanLong);
			Log.e("peter","jarActionPlan_l" + jar_l);
			jar_s = jobj.optJSONArray(PortfolioSyncTask2.actionPlanShort);
			Log.e("peter","jarActionPlan_l" + jar_l);
			jarForSumData_l = jobj.optJSONArray(PortfolioSyncTask2.sumDataLong);
			Log.e("peter","jarForSumData_l" + jarForSumData_l);
			jarForDetailsData_l = jobj.optJSONArray(PortfolioSyncTask2.detailsDataLong);
			Log.e("peter","jarForDetailsData_l" + jarForDetailsData_l);
			
			jarForSumData_s = jobj.optJSONArray(PortfolioSyncTask2.sumDataShort);
			Log.e("peter","jarForSumData_s" + jarForSumData_s);
			// The short details array is looked up with a PositionsDiaryUploader key, while the
			// other arrays use PortfolioSyncTask2 keys.
			jarForDetailsData_s = jobj.optJSONArray(PositionsDiaryUploader.detailsDataShortKey);
			Log.e("peter","jarForDetailsData_s" + jarForDetailsData_s);
			jarForStockManage = jobj.optJSONArray(PortfolioSyncTask2.stockManageData);
			Log.e("peter","jarForStockManage" + jarForStockManage);
			jarForTranction = jobj.optJSONArray(PortfolioSyncTask2.stockTransactionData);
			Log.e("peter","jarForTranction" + jarForTranction);
			
			if (jar_l != null) {
				Log.e("peter","jar!=null" + jar_l.length());
			    for (int i = 0; i < jar_l.length(); i++) {
			    	
			    	// Missing numeric fields are not errors: optDouble gives NaN and optInt gives
			    	// 0, so an element with no loss key stores a NaN stop value. getJSONObject,
			    	// however, throws if an element is not an object, which ends the whole load.
			    	double lossValue = jar_l.getJSONObject(i).optDouble(PositionsDiaryUploader.lossKey);
			    	float loss =  (float)lossValue;;
			    	double profitValue = jar_l.getJSONObject(i).optDouble(PositionsDiaryUploader.profitKey);
			    	float profit = (float) profitValue;
			    	String commodityId = jar_l.getJSONObject(i).optString(PositionsDiaryUploader.commodityIdKey);
					
			    	int strategyIn = jar_l.getJSONObject(i).optInt(PositionsDiaryUploader.strategyInKey);
			    	int strategyOut = jar_l.getJSONObject(i).optInt(PositionsDiaryUploader.strategyOutKey);
			    	float targetIn = (float) jar_l.getJSONObject(i).optDouble(PositionsDiaryUploader.targetInKey);
			    	float targetOut = (float) jar_l.getJSONObject(i).optDouble(PositionsDiaryUploader.targetOutKey);
			    	float atProfit = (float) jar_l.getJSONObject(i).optDouble(PositionsDiaryUploader.atProfitKey);
			    	float atLoss = (float) jar_l.getJSONObject(i).optDouble(PositionsDiaryUploader.atLossKey);
			    	int actionType = jar_l.getJSONObject(i).optInt(PositionsDiaryUploader.actionTypeKey);
			    	float manual = (float) jar_l.getJSONObject(i).optDouble(PositionsDiaryUploader.manualKey);
			    	
			    	//趨勢多回傳的資料
					if(Quadetec.isTrendProduct()) {
				    	pain_gain =  jar_l.getJSONObject(i).optString(PortfolioSyncTask2.painGain);
				    	pain_stop =  jar_l.getJSONObject(i).optString(PortfolioSyncTask2.painStop);
				    	pain_yesterday_gain = jar_l.getJSONObject(i).optString(PortfolioSyncTask2.yesterdayGain);
				    	pain_yesterday_stop = jar_l.getJSONObject(i).optString(PortfolioSyncTask2.yesterdayStop);
				    	pain_bullish = jar_l.getJSONObject(i).optString(PortfolioSyncTask2.bullish);
				    	pain_bearish = jar_l.getJSONObject(i).optString(PortfolioSyncTask2.bearish);
					}

			    	// Entries are appended in array order, which is the order saveToDatabase later
			    	// inserts them.
			    	ConditionEntry condition = new ConditionEntry();
			    	condition.stopValue =loss;
			    	condition.gainValue =profit;
			    	condition.commodityId =commodityId;
			    	condition.strategyIn =strategyIn;
			    	condition.strategyOut =strategyOut;
			    	condition.targetIn =targetIn;
			    	condition.targetOut =targetOut;
			    	condition.atProfit =atProfit;
			    	condition.atLoss =atLoss;
			    	condition.action =actionType;
			    	condition.manual =manual;

			    	//趨勢波CRCP增加的回傳
			    	if(Quadetec.isTrendProduct()) {
			    		condition.painGain =pain_gain;
			    		condition.painStop =pain_stop;
			    		condition.painYesterdayGain =pain_yesterday_gain;
			    		condition.painYesterdayStop =pain_yesterday_stop;
			    		condition.painBullish =pain_bullish;
			    		condition.painBearish =pain_bearish;
			    	}
					mLadder_l.add(condition);


			    }
			}

			if (jar_s != null) {
				Log.e("peter","jar!=null" + jar_s.length());
			    // Same field mapping as the long loop above, filling mLadder_s instead of
			    // mLadder_l.
			    for (int i = 0; i < jar_s.length(); i++) {
			    	
			    	float loss =  (float) jar_s.getJSONObject(i).optDouble(PositionsDiaryUploader.lossKey);
			    	float profit = (float) jar_s.getJSONObject(i).optDouble(PositionsDiaryUploader.profitKey);
			    	String commodityId = jar_s.getJSONObject(i).optString(PositionsDiaryUploader.commodityIdKey);
			    	int strategyIn = jar_s.getJSONObject(i).optInt(PositionsDiaryUploader.strategyInKey);
			    	int strategyOut = jar_s.getJSONObject(i).optInt(PositionsDiaryUploader.strategyOutKey);
			    	float targetIn = (float) jar_s.getJSONObject(i).optDouble(PositionsDiaryUploader.targetInKey);
			    	float targetOut = (float) jar_s.getJSONObject(i).optDouble(PositionsDiaryUploader.targetOutKey);
			    	float atProfit = (float) jar_s.getJSONObject(i).optDouble(PositionsDiaryUploader.atProfitKey);
			    	float atLoss = (float) jar_s.getJSONObject(i).optDouble(PositionsDiaryUploader.atLossKey);
			    	int actionType = jar_s.getJSONObject(i).optInt(PositionsDiaryUploader.actionTypeKey);
			    	float manual = (float) jar_s.getJSONObject(i).optDouble(PositionsDiaryUploader.manualKey);

					//趨勢多回傳的資料
					if(Quadetec.isTrendProduct()) {
						pain_gain =  jar_s.getJSONObject(i).optString(PortfolioSyncTask2.painGain);
						pain_stop =  jar_s.getJSONObject(i).optString(PortfolioSyncTask2.painStop);
						pain_yesterday_gain = jar_s.getJSONObject(i).optString(PortfolioSyncTask2.yesterdayGain);
						pain_yesterday_stop = jar_s.getJSONObject(i).optString(PortfolioSyncTask2.yesterdayStop);
						pain_bullish = jar_s.getJSONObject(i).optString(PortfolioSyncTask2.bullish);
						pain_bearish = jar_s.getJSONObject(i).optString(PortfolioSyncTask2.bearish);
					}

			    	ConditionEntry condition = new ConditionEntry();
			    	condition.stopValue =loss;
			    	condition.gainValue =profit;
			    	condition.commodityId =commodityId;
			    	condition.strategyIn =strategyIn;
			    	condition.strategyOut =strategyOut;
			    	condition.targetIn =targetIn;
			    	condition.targetOut =targetOut;
			    	condition.atProfit =atProfit;
			    	condition.atLoss =atLoss;
			    	condition.action =actionType;
			    	condition.manual =manual;
					//趨勢波CRCP增加的回傳
					if(Quadetec.isTrendProduct()) {
						condition.painGain =pain_gain;
						condition.painStop =pain_stop;
						condition.painYesterdayGain =pain_yesterday_gain;
						condition.painYesterdayStop =pain_yesterday_stop;
						condition.painBullish =pain_bullish;
						condition.painBearish =pain_bearish;
					}
			    	mLadder_s.add(condition);

			    }
			}

			
			
			
			// Each summary element becomes a PositionData; the realized price is stored as the
			// realized sell price, which saveToDatabase passes as the last argument of
			// writeSummary.
			if (jarForSumData_l != null) {
				Log.e("peter","jar!=null" + jarForSumData_l.length());
			    for (int i = 0; i < jarForSumData_l.length(); i++) {
			    	
			    	String symbol = jarForSumData_l.getJSONObject(i).optString(PositionsDiaryUploader.symbolKey);
			    	
			    	double realizedCost = jarForSumData_l.getJSONObject(i).optDouble(PositionsDiaryUploader.realizedCostKey);
					
			    	double realizedPrice = jarForSumData_l.getJSONObject(i).optDouble(PositionsDiaryUploader.realizedPriceKey);

			    	int realizedVolume = jarForSumData_l.getJSONObject(i).optInt(PositionsDiaryUploader.realizedVolumeKey);
			    	double unrealizedCost = jarForSumData_l.getJSONObject(i).optDouble(PositionsDiaryUploader.unrealizedCostKey);
			    	int unrealizedVolume = jarForSumData_l.getJSONObject(i).optInt(PositionsDiaryUploader.unrealizedVolumeKey);

					PositionData position = new PositionData();
					position.setSymbol(symbol);
					position.setRealizedCost(realizedCost);
					position.setRealizedSellPrice(realizedPrice);
					position.setRealizedVolume(realizedVolume);
					position.setUnrealizedCost(unrealizedCost);
					position.setUnrealizedVolume(unrealizedVolume);

					mPositions_l.add(position);
			    }
			}
			
			if (jarForDetailsData_l != null) {
				Log.e("peter","jar!=null" + jarForDetailsData_l.length());
			    for (int i = 0; i < jarForDetailsData_l.length(); i++) {
			    	
			    	// The date is read as an int and the timestamp as a long; saveToDatabase
			    	// passes both separately to addTradeAt.
			    	int date = jarForDetailsData_l.getJSONObject(i).optInt(PositionsDiaryUploader.dateKey);
			    	
			    	String pattern = jarForDetailsData_l.getJSONObject(i).optString(PositionsDiaryUploader.patternKey);
					
			    	String typeStr = jarForDetailsData_l.getJSONObject(i).optString(PositionsDiaryUploader.typeStrKey);

			    	String symbol = jarForDetailsData_l.getJSONObject(i).optString(PositionsDiaryUploader.symbolKey);
			    	String textDetails = jarForDetailsData_l.getJSONObject(i).optString(PositionsDiaryUploader.textDetailsKey);
			    	double price = jarForDetailsData_l.getJSONObject(i).optDouble(PositionsDiaryUploader.priceKey);
			    	long timestamp = jarForDetailsData_l.getJSONObject(i).optLong(PositionsDiaryUploader.timestampKey);
			    	int volume = jarForDetailsData_l.getJSONObject(i).optInt(PositionsDiaryUploader.volumeKey);

					TransactionData transaction = new TransactionData();

					transaction.setDate(date);
					transaction.setPattern(pattern);
					// valueOf needs an exact TransactionType constant name. A missing key gives
					// "", and "" or any unmatched string throws IllegalArgumentException, which
					// the catch below turns into an empty result map.
					transaction.setType(Transaction.TransactionType.valueOf(typeStr));
					transaction.setSymbol(symbol);
					transaction.setTextDetails(textDetails);
					transaction.setPrice(price);
					transaction.setTimestamp(timestamp);
					transaction.setVolume(volume);
					mTransactions_l.add(transaction);
					
			    }
			}		
			
			// the short details, stock management and transaction data are only read along with the short summary data
			if (jarForSumData_s != null) {
				Log.e("peter","jar!=null" + jarForSumData_s.length());
			    for (int i = 0; i < jarForSumData_s.length(); i++) {
			    	
			    	String symbol = jarForSumData_s.getJSONObject(i).optString(PositionsDiaryUploader.symbolKey);
					
			    	double realizedCost = jarForSumData_s.getJSONObject(i).optDouble(PositionsDiaryUploader.realizedCostKey);
					
			    	double realizedPrice = jarForSumData_s.getJSONObject(i).optDouble(PositionsDiaryUploader.realizedPriceKey);

			    	int realizedVolume = jarForSumData_s.getJSONObject(i).optInt(PositionsDiaryUploader.realizedVolumeKey);
			    	double unrealizedCost = jarForSumData_s.getJSONObject(i).optDouble(PositionsDiaryUploader.unrealizedCostKey);
			    	int unrealizedVolume = jarForSumData_s.getJSONObject(i).optInt(PositionsDiaryUploader.unrealizedVolumeKey);
					PositionData position = new PositionData();
					position.setSymbol(symbol);
					position.setRealizedCost(realizedCost);
					position.setRealizedSellPrice(realizedPrice);
					position.setRealizedVolume(realizedVolume);
					position.setUnrealizedCost(unrealizedCost);
					position.setUnrealizedVolume(unrealizedVolume);
					mPositions_s.add(position);

			    }
			
				if (jarForDetailsData_s != null) {
					Log.e("peter","jar!=null" + jarForDetailsData_s.length());
				    // Same mapping as the long details loop, filling mTransactions_s.
				    for (int i = 0; i < jarForDetailsData_s.length(); i++) {
				    	
				    	int date = jarForDetailsData_s.getJSONObject(i).optInt(PositionsDiaryUploader.dateKey);
				    	String pattern = jarForDetailsData_s.getJSONObject(i).optString(PositionsDiaryUploader.patternKey);
						
				    	String typeStr = jarForDetailsData_s.getJSONObject(i).optString(PositionsDiaryUploader.typeStrKey);

				    	String symbol = jarForDetailsData_s.getJSONObject(i).optString(PositionsDiaryUploader.symbolKey);
				    	String textDetails = jarForDetailsData_s.getJSONObject(i).optString(PositionsDiaryUploader.textDetailsKey);
				    	double price = jarForDetailsData_s.getJSONObject(i).optDouble(PositionsDiaryUploader.priceKey);
				    	long timestamp = jarForDetailsData_s.getJSONObject(i).optLong(PositionsDiaryUploader.timestampKey);
				    	int volume = jarForDetailsData_s.getJSONObject(i).optInt(PositionsDiaryUploader.volumeKey);


						TransactionData transaction = new TransactionData();

						transaction.setDate(date);
						transaction.setPattern(pattern);
						transaction.setType(Transaction.TransactionType.valueOf(typeStr));
						transaction.setSymbol(symbol);
						transaction.setTextDetails(textDetails);
						transaction.setPrice(price);
						transaction.setTimestamp(timestamp);
						transaction.setVolume(volume);
						mTransactions_s.add(transaction);

				    }
				}
				
				
				if (jarForStockManage != null) {
					Log.e("peter","jarForStockManage!=null" + jarForStockManage.length());
				    for (int i = 0; i < jarForStockManage.length(); i++) {
				    	
				    	String sort = jarForStockManage.getJSONObject(i).optString(PortfolioSyncTask2.sort);
				    	
				    	String secName = jarForStockManage.getJSONObject(i).optString(PortfolioSyncTask2.secName);
				    	
				    	String account = jarForStockManage.getJSONObject(i).optString(PortfolioSyncTask2.account);
				    	
				    	String tel = jarForStockManage.getJSONObject(i).optString(PortfolioSyncTask2.tel);

				    	String voice = jarForStockManage.getJSONObject(i).optString(PortfolioSyncTask2.voice);
				    	
				    	double tax = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.tax);
				    	double commission = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.commission);
				    	double minMaintenance = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.minMaintenance);
				    	double mmtr = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.mmtr);
				    	double emtr = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.emtr);
				    	double mti = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.mti);
				    	double mssr = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.mssr);
				    	double essr = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.essr);
				    	double ssi = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.ssi);
				    	double ssc = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.ssc);
				    	double totalDeposit = jarForStockManage.getJSONObject(i).optDouble(PortfolioSyncTask2.totalDeposit);
				    }
				}
				
				if (jarForTranction != null) {
					Log.e("peter","jarForTranction!=null" + jarForTranction.length());
				    for (int i = 0; i < jarForTranction.length(); i++) {
				    	Log.e("peter","run");
				    	String transactionTimestamp = jarForTranction.getJSONObject(i).optString(PortfolioSyncTask2.transactionTimestamp);
				    	String transactionSort = jarForTranction.getJSONObject(i).optString(PortfolioSyncTask2.transactionSort);
				    	String transactionType = jarForTranction.getJSONObject(i).optString(PortfolioSyncTask2.transactionType);
				    	String transactionSymbol = jarForTranction.getJSONObject(i).optString(PortfolioSyncTask2.transactionSymbol);
				    	
				    	double transactionPrice = jarForTranction.getJSONObject(i).optDouble(PortfolioSyncTask2.transactionPrice);
				    	
				    	int volumeBuy = jarForTranction.getJSONObject(i).optInt(PortfolioSyncTask2.volumeBuy);
				    	int transactionDate = jarForTranction.getJSONObject(i).optInt(PortfolioSyncTask2.transactionDate);
				    	int volumeSell = jarForTranction.getJSONObject(i).optInt(PortfolioSyncTask2.volumeSell);
				    	double stockDividend = jarForTranction.getJSONObject(i).optDouble(PortfolioSyncTask2.stockDividend);
				    	double cashDividend = jarForTranction.getJSONObject(i).optDouble(PortfolioSyncTask2.cashDividend);
				    	double dividendRate = jarForTranction.getJSONObject(i).optDouble(PortfolioSyncTask2.dividendRate);
				    	double premium = jarForTranction.getJSONObject(i).optDouble(PortfolioSyncTask2.premium);
				    	int oddLotBuy = jarForTranction.getJSONObject(i).optInt(PortfolioSyncTask2.oddLotBuy);
				    	int oddLotSell = jarForTranction.getJSONObject(i).optInt(PortfolioSyncTask2.oddLotSell);
				    	int dateOfTermination = jarForTranction.getJSONObject(i).optInt(PortfolioSyncTask2.dateOfTermination);
				    	int payOffDate = jarForTranction.getJSONObject(i).optInt(PortfolioSyncTask2.payOffDate);
				    	double supplementaryPayment = jarForTranction.getJSONObject(i).optDouble(PortfolioSyncTask2.supplementaryPayment);
				    	int valueDate = jarForTranction.getJSONObject(i).optInt(PortfolioSyncTask2.valueDate);
				    	int repayVolume = jarForTranction.getJSONObject(i).optInt(PortfolioSyncTask2.repayVolume);
				    	double depositAmount = jarForTranction.getJSONObject(i).optDouble(PortfolioSyncTask2.depositAmount);
				    	double withdrawalAmount = jarForTranction.getJSONObject(i).optDouble(PortfolioSyncTask2.withdrawalAmount);
				    	double financeVolume = jarForTranction.getJSONObject(i).optDouble(PortfolioSyncTask2.financeVolume);
				    	double exCost = jarForTranction.getJSONObject(i).optDouble(PortfolioSyncTask2.exCost);
				    	String showOnDetail = jarForTranction.getJSONObject(i).optString(PortfolioSyncTask2.showOnDetail);
				    	int tableNumber = jarForTranction.getJSONObject(i).optInt(PortfolioSyncTask2.tableNumber);
				    }
				}
			}
		
			
			// Reached only when parsing finished without an exception. Status 200 is set even when
			// the database step met an SQLException, because saveToDatabase handles that exception
			// itself.
			saveToDatabase();
			Log.e("peter","status200");
			map.put("status",200);
			map.put("message","");
		} catch (Exception e) {
			Log.e("peter","emessage"+e.getMessage());
			e.printStackTrace();
			
		}
		return map;
	}

	/**
	 * Reads the whole file as one string with the line breaks dropped, since lines are
	 * concatenated directly; for example, lines "ab" and "cd" yield "abcd". Returns null after an
	 * IOException, and an empty string when external storage is not mounted.
	 */
	private String readFile(String filename) {

		String filenameStr = "";
		try {
			// dataFolder is a shared static that this method extends in place. The contains check
			// means a folder F becomes F + "/" + app name on the first call and is not extended
			// again on later calls.
			if(!Quadetec.isPatternTraderFamily()){
				if (!PortfolioSyncTask2.dataFolder.contains(Quadetec.getAppName(Quadetec.appContext()))) {
					PortfolioSyncTask2.dataFolder += "/" + Quadetec.getAppName(Quadetec.appContext());
				}
			}

			// "mounted" is the value of Environment.MEDIA_MOUNTED, so the file is read only when
			// external storage is mounted with read and write access.
			if(Environment.getExternalStorageState().equals("mounted")) {

				String path = SystemUtils.getExternalDataDir().getAbsolutePath() + PortfolioSyncTask2.dataFolder;

				File file = new File(path, filename);

				FileInputStream is = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);

					String line = null;

					while ((line = br.readLine()) != null){
						filenameStr += line;

					}

				br.close();

			}else{
				ToastHelper.showToast(Quadetec.appContext(),
						Quadetec.appContext().getResources().getString(StringRes.portfolio_media_mounted));
			}

		} catch (IOException e) {
			ToastHelper.showToast(Quadetec.appContext(),
					Quadetec.appContext().getResources().getString(StringRes.portfolio_load_erro));
			e.printStackTrace();
			return null;
		}
		return filenameStr;
	
	}


	/**
	 * Replaces the stored portfolio with the parsed lists. All rows are first deleted from both
	 * notify-condition tables and from the long and short summary and detail tables, and then each
	 * list is inserted, so the result matches the file instead of merging with old data. Only
	 * SQLException is caught here; other exceptions reach loadPortfolio's catch.
	 */
	private static void saveToDatabase () {
		try {
            notifyDb = new WatchListNotifyStore(Quadetec.appContext(),
                    "db_NotifyAndAlertCondition");
            // The trailing 0 and 1 pair these managers with the long and short tables that are
            // cleared and filled below; both pairs use the same database names.
            PositionManager positionManagerLong = new PositionManager(Quadetec.appContext(), "stockmanage_sum", 0);
            TradeRepository tradeManagerLong = new TradeRepository(Quadetec.appContext(), "stockmanage_details", 0);

            PositionManager positionManagerShort = new PositionManager(Quadetec.appContext(), "stockmanage_sum", 1);
            TradeRepository tradeManagerShort = new TradeRepository(Quadetec.appContext(), "stockmanage_details", 1);

            notifyDb.deleteRows("WatchListNotifyCondition_long",null);
            notifyDb.deleteRows("WatchListNotifyCondition_short",null);
			positionManagerLong.deleteWhere("stockmanageSUM_long", null);
			tradeManagerLong.deleteWhere("stockmanageDetails_long", (String) null);

			positionManagerShort.deleteWhere("stockmanageSUM_short", null);
            tradeManagerShort.deleteWhere("stockmanageDetails_short", (String) null);
			for (PortfolioSyncTask.ConditionEntry entry : mLadder_l) {
				final ContentValues values = new ContentValues();
				// stopValue was read from lossKey and gainValue from profitKey.
				values.put("_gainValue", entry.gainValue);
				values.put("_stopValue", entry.stopValue);
				values.put("_commodityID", entry.commodityId);
				values.put("_strategy_in", entry.strategyIn);
				values.put("_strategy_out", entry.strategyOut);
				String target = "";
				// A zero targetIn is stored as an empty string and any other value as its float
				// text, so 12.5f becomes "12.5"; targetOut is stored as a number with no such
				// check.
				if (entry.targetIn !=0) {
					target = String.valueOf(entry.targetIn);
				}
				values.put("_target_in", target);
				values.put("_target_out", entry.targetOut);
				values.put("_at_profit", entry.atProfit);
				values.put("_at_loss", entry.atLoss);
				values.put("_action", entry.action);
				values.put("_manual", entry.manual);

				// Pain columns are written only in the trend product, so other builds insert rows
				// without them.
				if(Quadetec.isTrendProduct()) {
					values.put("_pain_gain", entry.painGain);
					values.put("_pain_stop", entry.painStop);
					values.put("_pain_yesterday_gain", entry.painYesterdayGain);
					values.put("_pain_yesterday_stop", entry.painYesterdayStop);
					values.put("_pain_bullish", entry.painBullish);
					values.put("_pain_bearish", entry.painBearish);
				}
				notifyDb.insertAndClose("WatchListNotifyCondition_long",values);
			}
			
			// Same column mapping as the long loop, written to the short table.
			for (PortfolioSyncTask.ConditionEntry entry : mLadder_s) {
				final ContentValues values = new ContentValues();
				values.put("_gainValue", entry.gainValue);
				values.put("_stopValue", entry.stopValue);
				values.put("_commodityID", entry.commodityId);
				values.put("_strategy_in", entry.strategyIn);
				values.put("_strategy_out", entry.strategyOut);
				String target = "";
				if (entry.targetIn !=0) {
					target = String.valueOf(entry.targetIn);
				}
				values.put("_target_in", target);
				values.put("_target_out", entry.targetOut);
				values.put("_at_profit", entry.atProfit);
				values.put("_at_loss", entry.atLoss);
				values.put("_action", entry.action);
				values.put("_manual", entry.manual);
				if(Quadetec.isTrendProduct()) {
					values.put("_pain_gain", entry.painGain);
					values.put("_pain_stop", entry.painStop);
					values.put("_pain_yesterday_gain", entry.painYesterdayGain);
					values.put("_pain_yesterday_stop", entry.painYesterdayStop);
					values.put("_pain_bullish", entry.painBullish);
					values.put("_pain_bearish", entry.painBearish);
				}
				notifyDb.insertAndClose("WatchListNotifyCondition_short",values);
			}

			// writeSummary takes unrealized volume and cost before realized volume, cost and sell
			// price, which is a different order from the one the fields were parsed in.
			for (Position p : mPositions_l) {
				positionManagerLong.writeSummary(
						p.getSymbol(),
						p.getUnrealizedVolume(),
						p.getUnrealizedCost(),
						p.getRealizedVolume(),
						p.getRealizedCost(),
						p.getRealizedSellPrice());

			}

            for (Transaction t : mTransactions_l) {
                // Cash entries are written with a null symbol and zero volume and get no note.
                // Every other type is added with its symbol and volume, then updateTradeNote
                // attaches its text details and pattern, matched on type name, symbol and date.
                if (t.getType().equals(Transaction.TransactionType.Cash)) {
                    tradeManagerLong.addTradeAt(t.getDate(), null, t.getType(), 0, t.getPrice(), t.getTimestamp());
                }
                else {
                    tradeManagerLong.addTradeAt(t.getDate(), t.getSymbol(), t.getType(), t.getVolume(), t.getPrice(), t.getTimestamp());
					tradeManagerLong.updateTradeNote(t.getType().toString(),  t.getSymbol(), t.getDate(), t.getTextDetails(), t.getPattern());
                }
            }
			
			for (Position p : mPositions_s) {
				positionManagerShort.writeSummary(
						p.getSymbol(),
						p.getUnrealizedVolume(),
						p.getUnrealizedCost(),
						p.getRealizedVolume(),
						p.getRealizedCost(),
						p.getRealizedSellPrice());

			}

            // Same handling as the long transactions, using the short repository.
            for (Transaction t : mTransactions_s) {
                    if (t.getType().equals(Transaction.TransactionType.Cash))
                        tradeManagerShort.addTradeAt(t.getDate(), null, t.getType(), 0, t.getPrice(), t.getTimestamp());
                    else {
                        tradeManagerShort.addTradeAt(t.getDate(), t.getSymbol(), t.getType(), t.getVolume(), t.getPrice(), t.getTimestamp());
						tradeManagerShort.updateTradeNote(t.getType().toString(),  t.getSymbol(), t.getDate(), t.getTextDetails(), t.getPattern());
                    }
            }


			positionManagerLong.close();
			tradeManagerLong.close();
			positionManagerShort.close();
			tradeManagerShort.close();

		} catch (SQLException e) {
            e.getStackTrace();
			Log.e("peter", "SQL"+e.getMessage());
        }
	}


	/**
	 * Builds a Handler on the calling thread and posts the dismissal and toast to it;
	 * cancelCountdown calls this from the countdown Handler, so the posted work runs on the main
	 * thread.
	 */
	public void showLoadError(){
		Handler handler = new Handler() ;

		handler.post( new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastHelper.showToast(Quadetec.appContext(),
						Quadetec.appContext().getResources().getString(StringRes.portfolio_load_erro));
				Log.e("peter","diamiss");
			}
		});

	}

	private void startCountdown() {
		// Created from onPreExecute on the main thread, so messages sent from the Timer's
		// background thread are handled there; a message whose what is 0 or less triggers the
		// timeout.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what <= 0) {
					cancelCountdown();
				}
				super.handleMessage(message);
			}
		};
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs once a second after a one-second delay. Starting from 30, the thirtieth
					// tick lowers countdown to 0 and sends what = 0, so the timeout fires about 30
					// seconds after the task starts. The guard keeps the value from going below
					// zero.
					if (countdown > 0) {
						countdown--;
					}
					Message msg = new Message();
					msg.what = countdown;
					handler.sendMessage(msg);
				}
			};
		}
		if (timer != null && timerTask != null) {
			timer.schedule(timerTask, 1000, 1000);
		}
	}


	/**
	 * Stops the timer, resets the shared countdown for the next run, and reports the timeout as a
	 * load error with the dialog dismissed; the background work itself is not cancelled by this.
	 */
	private void cancelCountdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		countdown = 30;
		showLoadError();
	}

	
	/**
	 * Posting to a Handler on the calling thread (the main thread, from onPreExecute) runs the
	 * dialog setup after onPreExecute returns. Any dialog already showing is dismissed first, so
	 * only one is visible.
	 */
	private void showLoadingDialog() {
		Handler handler = new Handler() ;
		
		handler.post( new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = new ResponsiveProgressDialog(mContext);
				progressDialog.setTitle(StringRes.loading);
				progressDialog.setMessage(mContext.getResources().getString(
						StringRes.waitting));
				// Back can cancel the dialog but a touch outside cannot; cancelling only closes
				// the dialog, because no cancel listener is set.
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		});
		
	}
}
