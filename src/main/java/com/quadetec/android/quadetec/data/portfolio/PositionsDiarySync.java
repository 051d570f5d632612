/*
 * Downloads the portfolio diary stored under the account id from CredentialStore for the current
 * market, decrypts it with the key given to the constructor, and replaces the local condition,
 * position, trade and, for the trend product, paint-line tables with its contents. It runs as an
 * AsyncTask. onPreExecute shows a progress dialog and starts a 30-second countdown. doInBackground
 * calls fetchPositions, which parses the JSON into static and instance lists and then calls
 * saveToDatabase. onPostExecute stops the countdown and shows a toast chosen from the status in
 * the result map; if the countdown reaches zero first, the dialog is dismissed and a system error
 * toast appears while the background work keeps running.
 */
package com.quadetec.android.quadetec.data.portfolio;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.util.AesCipher;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.ta.PaintAnalysisDb;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome travels through the result field rather than through doInBackground's return value,
 * which is always null; onPostExecute reads result directly and ignores its argument except to
 * pass it to the base class.
 */
public class PositionsDiarySync extends AsyncTask<Object, Object, Object> {
	/**
	 * Handed to AesCipher with a key size of 128 to decrypt the second ';'-separated part of the
	 * response body.
	 */
	private String decryptKey;
	/**
	 * Static, so every instance of this task shares them; fetchPositions replaces each one with a
	 * new empty collection at its start, and saveToDatabase reads them afterwards.
	 */
	private static List<ConditionEntry> longConditions, shortConditions;
	/**
	 * Per-commodity notification flags, filled only for the trend product and keyed by commodity
	 * id; a repeated id overwrites the earlier entry, so saveToDatabase gives every condition row
	 * with that id the flags read last.
	 */
	private static Map<String, NotifySetting> longStates, shortStates;
	/**
	 * Position summaries built as PositionData and written through PositionManager.
	 */
	private static List<Position> longSummaries, shortSummaries;
	/**
	 * Trade rows built as TransactionData; inside fetchPositions, local JSONArray variables with
	 * the same names shadow these fields, so the loops there reach the fields only through this.
	 */
	private static List<Transaction> longDetails, shortDetails;
	/**
	 * Instance fields, unlike the lists above; they are also shadowed by same-named locals in
	 * fetchPositions and are filled only for the trend product.
	 */
	private List<PaintLine> longPaintLines, shortPaintLines;
	/**
	 * Assigned a new store in each saveToDatabase call and closed there once both condition loops
	 * have written their rows.
	 */
	private static WatchListNotifyStore conditionDb;
	/**
	 * Null until doInBackground assigns it; fetchPositions returns a map on every path, holding
	 * status and message keys except after an exception, when it is empty.
	 */
	private Map result = null;
	/**
	 * Created on the main thread by the runnable that showLoadingDialog posts; dismissed by
	 * onPostExecute or showSystemError.
	 */
	ProgressDialog progressDialog;
	/**
	 * The timer, its task and the handler together form the countdown; both timer fields are set
	 * back to null when it stops, so a later startCountdown call builds new ones.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	private Handler handler = null;
	/**
	 * Static and shared by all instances, starting at 30; each tick lowers it by one, and both
	 * onPostExecute and resetCountdown restore it to 30.
	 */
	private static int countdownSeconds = 30;
	/**
	 * Used to build the progress dialog and load its message, so it must be a context that can
	 * show a dialog.
	 */
	Context context;

	/**
	 * Only stores its arguments; nothing is fetched until the task is executed.
	 */
	public PositionsDiarySync(Context context, String key) {
		this.context = context;
		this.decryptKey = key;
	}

	/**
	 * Runs on the main thread before doInBackground, so the dialog's Handler and the countdown's
	 * Handler both bind to the main looper.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.showLoadingDialog();
		this.startCountdown();
	}

	/**
	 * Runs on the main thread with the map that fetchPositions left in result; it stops the
	 * countdown, dismisses the dialog and picks a toast from the status.
	 */
	@Override
	protected void onPostExecute(Object obj) {
		// An empty map, left by either catch in fetchPositions, returns here before the timer is
		// stopped or the dialog dismissed; the countdown then runs on, and when it reaches zero
		// resetCountdown dismisses the dialog and shows the system error toast.
		if (!result.containsKey("status")) {
			return;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		// Restored so that the next run starts from the full 30 seconds, since the field is
		// static.
		countdownSeconds = 30;
		progressDialog.dismiss();
		// Status is matched by its string form: the Integer 200 gives "200", while the branch for
		// codes other than 200 and 400 stores the String "-1", which matches none of 200, 400 or
		// 999 and falls to the last else.
		if (result.get("status").toString().contains("200")) {
			Log.e("dev", "success");
			ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext()
					.getResources().getString(AppResources.StringRes.portfolio_update));
		} else {
			if (result.get("status").toString().contains("400")) {
				Log.e("dev", "400");
				ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext()
						.getResources().getString(AppResources.StringRes.portfolio_erro));
			} else if (result.get("status").toString().contains("999")) {
				// 999 is put only when AesCipher.decrypt returns null.
				ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext()
						.getResources().getString(AppResources.StringRes.portfolio_decrypt_wrong));
			} else {
				ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext()
						.getResources().getString(AppResources.StringRes.portfolio_erro));
				Log.e("dev", "???");
			}
		}
		super.onPostExecute(obj);
	}

	/**
	 * Adds nothing to the base behaviour; AsyncTask does not call onPostExecute after a cancel, so
	 * the countdown keeps running until resetCountdown dismisses the dialog.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Runs on a worker thread; network, decryption, parsing and database writes all happen here,
	 * off the main thread.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		result = fetchPositions();
		return null;
	}

	/**
	 * Builds the request URL, downloads the body, decrypts and parses it into the lists, then
	 * saves them; the returned map tells onPostExecute what happened, with status 200, 400, 999 or
	 * "-1", or no keys at all after an exception.
	 */
	private Map fetchPositions() {
		// New collections on every call, so data from an earlier run never mixes with this one;
		// because most of them are static, this also replaces whatever another instance was
		// holding.
		longConditions = new ArrayList<ConditionEntry>();
		shortConditions = new ArrayList<ConditionEntry>();
		longStates = new HashMap<String, NotifySetting>();
		shortStates = new HashMap<String, NotifySetting>();
		longSummaries = new ArrayList<Position>();
		shortSummaries = new ArrayList<Position>();
		longDetails = new ArrayList<Transaction>();
		shortDetails = new ArrayList<Transaction>();
		longPaintLines = new ArrayList<PaintLine>();
		shortPaintLines = new ArrayList<PaintLine>();
		Map map = new HashMap();
		String prefix = "";

		// The market checks run in order: Taiwan first, then China, and any other market uses the
		// US prefix.
		if (Quadetec.isTaiwanMarket()) {
			prefix = "positionsdiary_tw";
		} else if (Quadetec.isChinaMarket()) {
			prefix = "positionsdiary_cn";
		} else {
			prefix = "positionsdiary_us";
		}

		// Built but not used; the request goes to the client's server URL below.
		String queryServerUrl = "http://query.example:2172/storage/"
				+ CredentialStore.getAccountId() + "/" + prefix + "/";
		// The URL is the client's server URL followed by storage/, the account id, a slash, the
		// market prefix and a trailing slash; with the Taiwan market, for example, it ends in
		// positionsdiary_tw/.
		final String serverUrl = Client.getServerUrl() + "storage/"
				+ CredentialStore.getAccountId() + "/" + prefix + "/";

		HttpGet request = new HttpGet(serverUrl);
		HttpResponse response = null;
		try {

			BasicHttpParams httpParameters = new BasicHttpParams();
			// Allows 10 seconds to connect and 30 seconds of socket inactivity; a slow connect
			// raises ConnectTimeoutException, caught below, while a read timeout lands in the
			// generic catch.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			response = client.execute(request);

			response.getEntity();
			// The status code is checked before decryption, so a 400 or other error response
			// reaches its branch whatever its body holds.
			if (response.getStatusLine().getStatusCode() == 200) {
				// The whole body is URL-decoded and then split on ';'; only the part at index 1 is
				// decrypted, so a body with no ';' throws ArrayIndexOutOfBoundsException and ends
				// in the generic catch with an empty map.
				String json = URLDecoder.decode(
						EntityUtils.toString(response.getEntity()), "UTF-8");
				String[] data = json.split(";");

				// AesCipher receives the constructor's key, a key size of 128 and null as the
				// third argument; a null result from decrypt produces status 999 below.
				AesCipher decryptor = new AesCipher(this.decryptKey, 128, null);
				String originalData = decryptor.decrypt(data[1]);

				// Returning before any parsing or saving leaves the stored data unchanged when
				// decryption yields nothing.
				if (originalData == null) {
					map.put("status", 999);
					map.put("message", "");
					return map;
				}

				final JSONObject rootObject = new JSONObject(originalData);
				// optJSONArray returns null for a missing key or a value that is not an array, and
				// each block below skips its array when it is null, so the payload may leave out
				// any section.
				JSONArray longCondition = rootObject
						.optJSONArray(PortfolioKeys.LONG_CONDITION);
				JSONArray shortCondition = rootObject
						.optJSONArray(PortfolioKeys.SHORT_CONDITION);
				JSONArray longSum = rootObject.optJSONArray(PortfolioKeys.LONG_SUM);
				JSONArray longDetails = rootObject.optJSONArray(PortfolioKeys.LONG_DETAILS);
				JSONArray shortSum = rootObject.optJSONArray(PortfolioKeys.SHORT_SUM);
				JSONArray shortDetails = rootObject.optJSONArray(PortfolioKeys.SHORT_DETAILS);
				JSONArray shareCoihn = rootObject.optJSONArray(AlertTypes.SHARE_COIN);
				JSONArray shareList = rootObject.optJSONArray(AlertTypes.SHARE_LIST);

				// Read only for the trend product; for other products these stay null and no paint
				// lines are parsed. These locals share names with the instance lists, which the
				// code below reaches through this.
				JSONArray longPaintLines = Quadetec.isTrendProduct() ? rootObject.optJSONArray("paintAnalysis_l") : null;
				JSONArray shortPaintLines = Quadetec.isTrendProduct() ? rootObject.optJSONArray("paintAnalysis_s") : null;

				// These "0" defaults last only until the first trend-product row overwrites them;
				// for other products they are never copied into the entries, which keep their own
				// "0" defaults.
				String bullish = "0", bearish = "0", gain = "0", stop = "0", yesterdayGain = "0", yesterdayStop = "0";

				if (longCondition != null) {
					for (int i = 0; i < longCondition.length(); i++) {

						// When a key is missing, optDouble yields NaN and optInt yields 0, so an
						// absent numeric field becomes a NaN float or zero instead of raising an
						// error.
						float stopValue = (float) longCondition.getJSONObject(i).optDouble(PortfolioKeys.STOP_VALUE);
						float gainValue = (float) longCondition.getJSONObject(i).optDouble(PortfolioKeys.GAIN_VALUE);
						String commodityID = longCondition.getJSONObject(i).optString(PortfolioKeys.CONDITION_COMMODITY_ID);
						int strategyIn = longCondition.getJSONObject(i).optInt(PortfolioKeys.STRATEGY_IN);
						int strategyOut = longCondition.getJSONObject(i).optInt(PortfolioKeys.STRATEGY_OUT);
						float targetIn = (float) longCondition.getJSONObject(i).optDouble(PortfolioKeys.TARGET_IN);
						float targetOut = (float) longCondition.getJSONObject(i).optDouble(PortfolioKeys.TARGET_OUT);
						float atProfit = (float) longCondition.getJSONObject(i).optDouble(PortfolioKeys.AT_PROFIT);
						float atLoss = (float) longCondition.getJSONObject(i).optDouble(PortfolioKeys.AT_LOSS);
						int actionType = longCondition.getJSONObject(i).optInt(PortfolioKeys.ACTION);
						float manual = (float) longCondition.getJSONObject(i).optDouble(PortfolioKeys.MANUAL);
						// For the trend product each string is read fresh from the current row,
						// and optString gives an empty string for a missing key, so no value
						// carries over from the previous row.
						if (Quadetec.isTrendProduct()) {
							gain = longCondition.getJSONObject(i).optString(AlertTypes.PAIN_GAIN);
							stop = longCondition.getJSONObject(i).optString(AlertTypes.PAIN_STOP);
							yesterdayGain = longCondition.getJSONObject(i).optString(AlertTypes.PAIN_YESTERDAY_GAIN);
							yesterdayStop = longCondition.getJSONObject(i).optString(AlertTypes.PAIN_YESTERDAY_STOP);
							bullish = longCondition.getJSONObject(i).optString(AlertTypes.PAIN_BULLISH);
							bearish = longCondition.getJSONObject(i).optString(AlertTypes.PAIN_BEARISH);
						}

						ConditionEntry element = new ConditionEntry();
						element.stopValue = stopValue;
						element.gainValue = gainValue;
						element.commodityId = commodityID;
						element.strategyIn = strategyIn;
						element.strategyOut = strategyOut;
						element.targetIn = targetIn;
						element.targetOut = targetOut;
						element.atProfit = atProfit;
						element.atLoss = atLoss;
						element.action = actionType;
						element.manual = manual;
						if (Quadetec.isTrendProduct()) {
							element.painGain = gain;
							element.painStop = stop;
							element.painYesterdayGain = yesterdayGain;
							element.painYesterdayStop = yesterdayStop;
							element.painBullish = bullish;
							element.painBearish = bearish;
							JSONObject object = longCondition.getJSONObject(i);
							String period = object.optString("action_period");
							element.actionPeriod = period;
							// The notification flags go into a separate NotifySetting keyed by
							// commodity id; the four click flags default to true when absent, the
							// other flags to false, and the action position to 0.
							NotifySetting notifySetting = new NotifySetting();
							notifySetting.setLongPeakOverBullish(object.optBoolean("peak_over_bullish_1"));
							notifySetting.setLongDipUnderBearish(object.optBoolean("dip_under_bearish_1"));
							notifySetting.setLongUpTrend(object.optBoolean("up_trend"));
							notifySetting.setLongDownTrend(object.optBoolean("down_trend"));
							notifySetting.setLongGainClicked(object.optBoolean("gain_click", true));
							notifySetting.setLongStopClicked(object.optBoolean("stop_click", true));
							notifySetting.setLongBullishClicked(object.optBoolean("bullish_click", true));
							notifySetting.setLongBearishClicked(object.optBoolean("bearish_click", true));
							notifySetting.setLongActionPosition(object.optInt("action_position"));
							// A later row with the same commodity id replaces this entry, while
							// the condition list below keeps both rows.
							this.longStates.put(commodityID, notifySetting);
						}
						this.longConditions.add(element);

					}
				}

				{
					// Same steps as the long loop, but using the short-side setters, the short map
					// and the short list.
					if (shortCondition != null) {
						for (int i = 0; i < shortCondition.length(); i++) {
							float stopValue = (float) shortCondition.getJSONObject(i).optDouble(PortfolioKeys.STOP_VALUE);
							float gainValue = (float) shortCondition.getJSONObject(i).optDouble(PortfolioKeys.GAIN_VALUE);
							String commodityID = shortCondition.getJSONObject(i).optString(PortfolioKeys.CONDITION_COMMODITY_ID);
							int strategyIn = shortCondition.getJSONObject(i).optInt(PortfolioKeys.STRATEGY_IN);
							int strategyOut = shortCondition.getJSONObject(i).optInt(PortfolioKeys.STRATEGY_OUT);
							float targetIn = (float) shortCondition.getJSONObject(i).optDouble(PortfolioKeys.TARGET_IN);
							float targetOut = (float) shortCondition.getJSONObject(i).optDouble(PortfolioKeys.TARGET_OUT);
							float atProfit = (float) shortCondition.getJSONObject(i).optDouble(PortfolioKeys.AT_PROFIT);
							float atLoss = (float) shortCondition.getJSONObject(i).optDouble(PortfolioKeys.AT_LOSS);
							int actionType = shortCondition.getJSONObject(i).optInt(PortfolioKeys.ACTION);
							float manual = (float) shortCondition.getJSONObject(i).optDouble(PortfolioKeys.MANUAL);
							if (Quadetec.isTrendProduct()) {
								gain = shortCondition.getJSONObject(i).optString(AlertTypes.PAIN_GAIN);
								stop = shortCondition.getJSONObject(i).optString(AlertTypes.PAIN_STOP);
								yesterdayGain = shortCondition.getJSONObject(i).optString(AlertTypes.PAIN_YESTERDAY_GAIN);
								yesterdayStop = shortCondition.getJSONObject(i).optString(AlertTypes.PAIN_YESTERDAY_STOP);
								bullish = shortCondition.getJSONObject(i).optString(AlertTypes.PAIN_BULLISH);
								bearish = shortCondition.getJSONObject(i).optString(AlertTypes.PAIN_BEARISH);
							}

							ConditionEntry element = new ConditionEntry();
							element.stopValue = stopValue;
							element.gainValue = gainValue;
							element.commodityId = commodityID;
							element.strategyIn = strategyIn;
							element.strategyOut = strategyOut;
							element.targetIn = targetIn;
							element.targetOut = targetOut;
							element.atProfit = atProfit;
							element.atLoss = atLoss;
							element.action = actionType;
							element.manual = manual;
							if (Quadetec.isTrendProduct()) {
								element.painGain = gain;
								element.painStop = stop;
								element.painYesterdayGain = yesterdayGain;
								element.painYesterdayStop = yesterdayStop;
								element.painBullish = bullish;
								element.painBearish = bearish;
								JSONObject object = shortCondition.getJSONObject(i);
								element.actionPeriod = object.optString("action_period");
								NotifySetting notifySetting = new NotifySetting();
								notifySetting.setShortPeakOverBullish(object.optBoolean("peak_over_bullish_1"));
								notifySetting.setShortDipUnderBearish(object.optBoolean("dip_under_bearish_1"));
								notifySetting.setShortUpTrend(object.optBoolean("up_trend"));
								notifySetting.setShortDownTrend(object.optBoolean("down_trend"));
								notifySetting.setShortGainClicked(object.optBoolean("gain_click", true));
								notifySetting.setShortStopClicked(object.optBoolean("stop_click", true));
								notifySetting.setShortBullishClicked(object.optBoolean("bullish_click", true));
								notifySetting.setShortBearishClicked(object.optBoolean("bearish_click", true));
								notifySetting.setShortActionPosition(object.optInt("action_position"));
								this.shortStates.put(commodityID, notifySetting);
							}
							this.shortConditions.add(element);
						}
					}
				}

				{
					if (longSum != null) {
						for (int j = 0; j < longSum.length(); j++) {
							String commodityID = longSum.getJSONObject(j).optString(PortfolioKeys.COMMODITY_ID);
							double averagePrice = longSum.getJSONObject(j).optDouble(PortfolioKeys.AVERAGE_PRICE);
							double closedPrice = longSum.getJSONObject(j).optDouble(PortfolioKeys.CLOSED_PRICE);
							int closedQuantity = longSum.getJSONObject(j).optInt(PortfolioKeys.CLOSED_QUANTITY);
							double orderParPrice = longSum.getJSONObject(j).optDouble(PortfolioKeys.ORDER_PAR_PRICE);
							int unsettledQuantity = longSum.getJSONObject(j).optInt(PortfolioKeys.UNSETTLED_QUANTITY);
							// The names cross over here: average price becomes the unrealized
							// cost, closed price the realized sell price, closed quantity the
							// realized volume, order par price the realized cost, and unsettled
							// quantity the unrealized volume.
							PositionData element = new PositionData();
							element.setSymbol(commodityID);
							element.setUnrealizedCost(averagePrice);
							element.setRealizedSellPrice(closedPrice);
							element.setRealizedVolume(closedQuantity);
							element.setRealizedCost(orderParPrice);
							element.setUnrealizedVolume(unsettledQuantity);
							this.longSummaries.add(element);
						}
					}
				}
				{
					if (longDetails != null) {
						for (int i = 0; i < longDetails.length(); i++) {
							long index = longDetails.getJSONObject(i).optLong(PortfolioKeys.INDEX);
							int tradeDate = longDetails.getJSONObject(i).optInt(PortfolioKeys.TRADE_DATE);
							String tradeType = longDetails.getJSONObject(i).optString(PortfolioKeys.TRADE_TYPE);
							String commodityID = longDetails.getJSONObject(i).optString(PortfolioKeys.COMMODITY_ID);
							String transactionType = longDetails.getJSONObject(i).optString(PortfolioKeys.TRANSACTION_TYPE);
							double tradePrice = longDetails.getJSONObject(i).optDouble(PortfolioKeys.TRADE_PRICE);
							String profitLoss = longDetails.getJSONObject(i).optString(PortfolioKeys.PROFIT_LOSS);
							int tradeQuantity = longDetails.getJSONObject(i).optInt(PortfolioKeys.TRADE_QUANTITY);
							TransactionData element = new TransactionData();
							element.setTimestamp(index);
							element.setDate(tradeDate);
							// These strings are URL-decoded a second time, after the decode
							// applied to the whole body. The trade type must then equal a
							// TransactionType constant name exactly; otherwise valueOf throws
							// IllegalArgumentException, which ends the run before saveToDatabase,
							// so no table is changed.
							element.setType(Transaction.TransactionType.valueOf(URLDecoder.decode(tradeType, "UTF-8")));
							element.setSymbol(commodityID);
							element.setPattern(URLDecoder.decode(transactionType, "UTF-8"));
							element.setPrice(tradePrice);
							element.setTextDetails(URLDecoder.decode(profitLoss, "UTF-8"));
							element.setVolume(tradeQuantity);
							this.longDetails.add(element);
						}

					}
				}
				{
					if (shortSum != null) {
						for (int i = 0; i < shortSum.length(); i++) {
							// Same mapping as the long summaries, written into the short-side
							// list.
							String commodityID = shortSum.getJSONObject(i).optString(PortfolioKeys.COMMODITY_ID);
							double averagePrice = shortSum.getJSONObject(i).optDouble(PortfolioKeys.AVERAGE_PRICE);
							double realizedPrice = shortSum.getJSONObject(i).optDouble(PortfolioKeys.CLOSED_PRICE);
							int quantity = shortSum.getJSONObject(i).optInt(PortfolioKeys.CLOSED_QUANTITY);
							double paridPrice = shortSum.getJSONObject(i).optDouble(PortfolioKeys.ORDER_PAR_PRICE);
							int unsettledQuantity = shortSum.getJSONObject(i).optInt(PortfolioKeys.UNSETTLED_QUANTITY);
							PositionData element = new PositionData();
							element.setSymbol(commodityID);
							element.setUnrealizedCost(averagePrice);
							element.setRealizedSellPrice(realizedPrice);
							element.setRealizedVolume(quantity);
							element.setRealizedCost(paridPrice);
							element.setUnrealizedVolume(unsettledQuantity);
							this.shortSummaries.add(element);
						}
					}
				}
				{
					if (shortDetails != null) {
						for (int i = 0; i < shortDetails.length(); i++) {
							// Same parsing and decoding as the long trades, including the
							// exact-name match on the trade type.
							long index = shortDetails.getJSONObject(i).optLong(PortfolioKeys.INDEX);
							int tradeDate = shortDetails.getJSONObject(i).optInt(PortfolioKeys.TRADE_DATE);
							String tradeType = shortDetails.getJSONObject(i).optString(PortfolioKeys.TRADE_TYPE);
							String commodityID = shortDetails.getJSONObject(i).optString(PortfolioKeys.COMMODITY_ID);
							String transactionType = shortDetails.getJSONObject(i).optString(PortfolioKeys.TRANSACTION_TYPE);
							double tradePrice = shortDetails.getJSONObject(i).optDouble(PortfolioKeys.TRADE_PRICE);
							String profitLoss = shortDetails.getJSONObject(i).optString(PortfolioKeys.PROFIT_LOSS);
							int tradeQuantity = shortDetails.getJSONObject(i).optInt(PortfolioKeys.TRADE_QUANTITY);
							TransactionData element = new TransactionData();
							element.setTimestamp(index);
							element.setDate(tradeDate);
							element.setType(Transaction.TransactionType.valueOf(URLDecoder.decode(tradeType, "UTF-8")));
							element.setSymbol(commodityID);
							element.setPattern(URLDecoder.decode(transactionType, "UTF-8"));
							element.setPrice(tradePrice);
							element.setTextDetails(URLDecoder.decode(profitLoss, "UTF-8"));
							element.setVolume(tradeQuantity);
							this.shortDetails.add(element);
						}


					}
				}
				{
					// Share coin and share list entries are read but not stored.
					if (shareCoihn != null) {
						// getJSONObject throws JSONException if an entry is not an object, which
						// ends the run in the generic catch before anything is saved.
						for (int i = 0; i < shareCoihn.length(); i++) {
							String uid = shareCoihn.getJSONObject(i).optString(AlertTypes.COIN_UID);
							String symbol = shareCoihn.getJSONObject(i).optString(AlertTypes.COIN_SYMBOL);
							String coinType = shareCoihn.getJSONObject(i).optString(AlertTypes.COIN_TYPE);
							String dateTime = shareCoihn.getJSONObject(i).optString(AlertTypes.COIN_DATE_TIME);
							String coinCategory = shareCoihn.getJSONObject(i).optString(AlertTypes.COIN_CATEGORY);
							double amount = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_AMOUNT);
							double slotAmount = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_SLOT_AMOUNT);
							double newRate = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_NEW_RATE);
							double count = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_COUNT);
							double adjustedRate = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_ADJUSTED_RATE);
							double receiveDate = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_RECEIVE_DATE);
							double ex_Date = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_EX_DATE);
							double xIncludeAmount = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_X_INCLUDE_AMOUNT);
							double parValue = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_PAR_VALUE);
							double shareAmount = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_SHARE_AMOUNT);
							double buyAmount = shareCoihn.getJSONObject(i).optDouble(AlertTypes.COIN_BUY_AMOUNT);
						}
					}
				}
				{
					if (shareList != null) {
						// As above, an entry that is not an object throws and ends the run before
						// saveToDatabase.
						for (int i = 0; i < shareList.length(); i++) {
							String uid = shareList.getJSONObject(i).optString(AlertTypes.SHARE_UID);
							String symbol = shareList.getJSONObject(i).optString(AlertTypes.SHARE_SYMBOL);
							String coinType = shareList.getJSONObject(i).optString(AlertTypes.SHARE_COIN_TYPE);
							String coinCategory = shareList.getJSONObject(i).optString(AlertTypes.SHARE_COIN_CATEGORY);
							double price = shareList.getJSONObject(i).optDouble(AlertTypes.SHARE_PRICE);
							int totalQuantity = shareList.getJSONObject(i).optInt(AlertTypes.SHARE_TOTAL_QUANTITY);
							int totalQuantity_CC = shareList.getJSONObject(i).optInt(AlertTypes.SHARE_TOTAL_QUANTITY_CC);
							int totalQuantity_BUY = shareList.getJSONObject(i).optInt(AlertTypes.SHARE_TOTAL_QUANTITY_BUY);
							double totalAmount = shareList.getJSONObject(i).optDouble(AlertTypes.SHARE_TOTAL_AMOUNT);
							double totalAmount_CC = shareList.getJSONObject(i).optDouble(AlertTypes.SHARE_TOTAL_AMOUNT_CC);
							double totalAmount_BUY = shareList.getJSONObject(i).optDouble(AlertTypes.SHARE_TOTAL_AMOUNT_BUY);
							double averagePrice = shareList.getJSONObject(i).optDouble(AlertTypes.SHARE_AVERAGE_PRICE);
							int frozenQuantity = shareList.getJSONObject(i).optInt(AlertTypes.SHARE_FROZEN_QUANTITY);
							int matchedQuantity = shareList.getJSONObject(i).optInt(AlertTypes.SHARE_MATCHED_QUANTITY);
							int standardQuantity = shareList.getJSONObject(i).optInt(AlertTypes.SHARE_STANDARD_QUANTITY);
							int optionQuantity = shareList.getJSONObject(i).optInt(AlertTypes.SHARE_OPTION_QUANTITY);
							double yieldCalculation = shareList.getJSONObject(i).optDouble(AlertTypes.SHARE_YIELD_CALCULATION);
							int holdingExchangeRate = shareList.getJSONObject(i).optInt(AlertTypes.SHARE_HOLDING_EXCHANGE_RATE);
							int currentExchangeRate = shareList.getJSONObject(i).optInt(AlertTypes.SHARE_CURRENT_EXCHANGE_RATE);
							double price_Cdp = shareList.getJSONObject(i).optDouble(AlertTypes.SHARE_PRICE_CDP);
							double price_Open = shareList.getJSONObject(i).optDouble(AlertTypes.SHARE_PRICE_OPEN);
							double price_Low = shareList.getJSONObject(i).optDouble(AlertTypes.SHARE_PRICE_LOW);
							double price_High = shareList.getJSONObject(i).optDouble(AlertTypes.SHARE_PRICE_HIGH);
							String uploadTimes = shareList.getJSONObject(i).optString(AlertTypes.SHARE_UPLOAD_TIMES);
							int rsqVal = shareList.getJSONObject(i).optInt(AlertTypes.SHARE_RSQ_VAL);
						}
					}
				}

				// Non-null only when the trend product is active and the payload holds the array.
				if (longPaintLines != null) {
					this.parsePaintLines(this.longPaintLines, longPaintLines);
				}
				if (shortPaintLines != null) {
					this.parsePaintLines(this.shortPaintLines, shortPaintLines);
				}

				{
					// Reached only after every section has parsed without an exception, so a
					// failure anywhere above leaves the stored tables as they were.
					this.saveToDatabase();
				}

				// The status here is always the Integer 200, since this branch is entered only on
				// that code.
				map.put("status", response.getStatusLine().getStatusCode());
				map.put("message", "");
				return map;

			} else {
				// A 400 keeps its numeric status; any other code is reported with the String
				// status "-1" and the code in message, which onPostExecute turns into the generic
				// error toast.
				if (response.getStatusLine().getStatusCode() == 400) {
					map.put("status", response.getStatusLine().getStatusCode());
					map.put("message", "400");
					return map;
				} else {
					map.put("status", "-1");
					map.put("message", response.getStatusLine().getStatusCode());
					return map;
				}
			}

		} catch (ConnectTimeoutException e) {
			// This catch must stay ahead of the generic one, because ConnectTimeoutException is a
			// subclass of Exception; showSystemError posts to the main looper, so it is safe to
			// call from this worker thread.
			this.showSystemError();
			return map;
		} catch (Exception e) {
			// Any other exception, such as a read timeout, a JSON error, an unknown trade type or
			// an SQLException passed on by saveToDatabase, returns the empty map, which
			// onPostExecute returns on without showing anything.
			e.printStackTrace();
			return map;
		}

	}

	/**
	 * Appends one PaintLine per array entry to the given list without clearing it; missing int
	 * keys become 0 and missing float keys NaN. The keys read here match the column names that
	 * savePaintLines writes, including _lineTenPercientRange, so renaming one means changing both.
	 */
	private void parsePaintLines(List<PaintLine> lines, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			PaintLine element = new PaintLine();
			element.commodityId = object.optString("_commodityID");
			element.paintStyle = object.optInt("_paintStyle");
			element.startIndex = object.optInt("_startIndex");
			element.endIndex = object.optInt("_endIndex");
			element.thirdIndex = object.optInt("_thirdIndex");
			element.startPrice = (float) object.optDouble("_startPrice");
			element.endPrice = (float) object.optDouble("_endPrice");
			element.thirdPrice = (float) object.optDouble("_thirdPrice");
			element.color = object.optInt("_color");
			element.checkPainCount = object.optInt("_checkPainCount");
			element.lineDate = object.optInt("_lineDate");
			element.lineTenPercentRange = (float) object.optDouble("_lineTenPercientRange");
			element.lineUpRange = (float) object.optDouble("_lineUpRange");
			element.lineDownRange = (float) object.optDouble("_lineDownRange");
			element.lineDefaultY = (float) object.optDouble("_lineDefaultY");
			element.listSize = object.optInt("_listSize");
			element.listSize0 = object.optInt("_listSize0");
			element.isDashLine = object.optInt("_isDashLine");
			element.isShowLine = object.optInt("_isShowLine");
			element.isHighLine = object.optInt("_isHighLine");
			element.actionStyle = object.optInt("_actionStyle");
			element.subLineColor = object.optInt("_subLineColor");
			lines.add(element);
		}
	}

	/**
	 * Writes the parsed lists into local storage. Each table is cleared only when the matching new
	 * list has entries, so an empty section from the server leaves the old rows in place. The long
	 * and short stores use the same database names and differ by the 0 or 1 passed to their
	 * constructors and by the table names they clear.
	 */
	private void saveToDatabase() {
		try {

			this.conditionDb = new WatchListNotifyStore(
					Quadetec.appContext(), "db_NotifyAndAlertCondition");
			PositionManager longSumStore = new PositionManager(Quadetec.appContext(), "stockmanage_sum", 0);
			TradeRepository longDetailsStore = new TradeRepository(
					Quadetec.appContext(), "stockmanage_details", 0);
			PositionManager shortSumStore = new PositionManager(Quadetec.appContext(), "stockmanage_sum", 1);
			TradeRepository shortDetailsStore = new TradeRepository(
					Quadetec.appContext(), "stockmanage_details", 1);

			// Every table is cleared before any insert, so the new rows never sit beside stale
			// ones from the same table.
			if (this.longConditions.size() > 0) {
				this.conditionDb.clearTable("WatchListNotifyCondition_long");
			}
			if (this.shortConditions.size() > 0) {
				this.conditionDb.clearTable("WatchListNotifyCondition_short");
			}
			if (this.longSummaries.size() > 0) {
				longSumStore.deleteWhere("stockmanageSUM_long", null);
			}
			if (this.longDetails.size() > 0) {
				longDetailsStore.deleteWhere("stockmanageDetails_long", null);
			}
			if (this.shortSummaries.size() > 0) {
				shortSumStore.deleteWhere("stockmanageSUM_short", null);
			}
			if (this.shortDetails.size() > 0) {
				shortDetailsStore.deleteWhere("stockmanageDetails_short", null);
			}

			for (ConditionEntry element : this.longConditions) {

				ContentValues values = new ContentValues();
				values.put("_gainValue", element.gainValue);
				values.put("_stopValue", element.stopValue);
				values.put("_commodityID", element.commodityId);
				values.put("_strategy_in", element.strategyIn);
				values.put("_strategy_out", element.strategyOut);
				// A zero target-in is stored as an empty string, while every other float,
				// including a zero target-out, is stored as its number; for example 0 becomes ""
				// and 12.5 becomes "12.5".
				values.put("_target_in",
						element.targetIn == 0 ? "" : String.valueOf(element.targetIn));
				values.put("_target_out", element.targetOut);
				values.put("_at_profit", element.atProfit);
				values.put("_at_loss", element.atLoss);
				values.put("_action", element.action);
				values.put("_manual", element.manual);
				if (Quadetec.isTrendProduct()) {
					values.put("_pain_gain", element.painGain);
					values.put("_pain_stop", element.painStop);
					values.put("_pain_yesterday_gain", element.painYesterdayGain);
					values.put("_pain_yesterday_stop", element.painYesterdayStop);
					values.put("_pain_bullish", element.painBullish);
					values.put("_pain_bearish", element.painBearish);
					// Every trend-product condition stored a NotifySetting under its id during
					// parsing, so this lookup finds one; when ids repeat, it is the one read last.
					NotifySetting state = this.longStates.get(element.commodityId);
					if (state != null) {
						boolean up = state.isLongPeakOverBullish();
						boolean down = state.isLongDipUnderBearish();
						values.put("_peak_over_bullish_1", up);
						values.put("_dip_under_bearish_1", down);
						values.put("_up_trend", state.isLongUpTrend());
						values.put("_down_trend", state.isLongDownTrend());
						values.put("_gain_value_hasbeencilck", state.isLongGainClicked());
						values.put("_stop_value_hasbeencilck", state.isLongStopClicked());
						values.put("_bullish_value_hasbeencilck", state.isLongBullishClicked());
						values.put("_bearish_value_hasbeencilck", state.isLongBearishClicked());
						values.put("_pain_action_position", state.getLongActionPosition());
					}
				}

				// The row is inserted whether or not trend fields were added to it.
				this.conditionDb.insertRow("WatchListNotifyCondition_long", values);

				if (Quadetec.isTrendProduct()) {
					// Empty periods are skipped, so any value already saved for that commodity
					// stays as it is; true marks the long side.
					if (element.actionPeriod != null && element.actionPeriod.length() > 0) {
						PreferenceStore.getInstance(Quadetec
								.appContext()).saveActionPeriod(element.commodityId, true, element.actionPeriod);
					}
				}

			}

			for (ConditionEntry element : this.shortConditions) {

				ContentValues values = new ContentValues();
				values.put("_gainValue", element.gainValue);
				values.put("_stopValue", element.stopValue);
				values.put("_commodityID", element.commodityId);
				values.put("_strategy_in", element.strategyIn);
				values.put("_strategy_out", element.strategyOut);
				values.put("_target_in",
						element.targetIn == 0 ? "" : String.valueOf(element.targetIn));
				values.put("_target_out", element.targetOut);
				values.put("_at_profit", element.atProfit);
				values.put("_at_loss", element.atLoss);
				values.put("_action", element.action);
				values.put("_manual", element.manual);
				if (Quadetec.isTrendProduct()) {
					values.put("_pain_gain", element.painGain);
					values.put("_pain_stop", element.painStop);
					values.put("_pain_yesterday_gain", element.painYesterdayGain);
					values.put("_pain_yesterday_stop", element.painYesterdayStop);
					values.put("_pain_bullish", element.painBullish);
					values.put("_pain_bearish", element.painBearish);
					NotifySetting state = this.shortStates.get(element.commodityId);
					if (state != null) {
						boolean up = state.isShortPeakOverBullish();
						boolean down = state.isShortDipUnderBearish();
						values.put("_peak_over_bullish_1", up);
						values.put("_dip_under_bearish_1", down);
						values.put("_up_trend", state.isShortUpTrend());
						values.put("_down_trend", state.isShortDownTrend());
						values.put("_gain_value_hasbeencilck", state.isShortGainClicked());
						values.put("_stop_value_hasbeencilck", state.isShortStopClicked());
						values.put("_bullish_value_hasbeencilck", state.isShortBullishClicked());
						values.put("_bearish_value_hasbeencilck", state.isShortBearishClicked());
						values.put("_pain_action_position", state.getShortActionPosition());
					}
				}

				this.conditionDb.insertRow("WatchListNotifyCondition_short",
						values);

				if (Quadetec.isTrendProduct()) {
					// false marks the short side in the same preference call.
					if (element.actionPeriod != null && element.actionPeriod.length() > 0) {
						PreferenceStore.getInstance(Quadetec
								.appContext()).saveActionPeriod(element.commodityId, false, element.actionPeriod);
					}
				}

			}
			// Closed only after both condition loops, since both write through this one store.
			this.conditionDb.closeDatabase();

			for (Position element : this.longSummaries) {
				// The argument order differs from the setters: unrealized volume and cost come
				// first, then realized volume, cost and sell price.
				longSumStore.writeSummary(element.getSymbol(), element.getUnrealizedVolume(), element.getUnrealizedCost(),
						element.getRealizedVolume(), element.getRealizedCost(), element.getRealizedSellPrice());
			}

			longSumStore.close();

			// Only the date, symbol, type, volume, price and timestamp reach the store; the
			// pattern and text details parsed earlier are not passed on.
			for (Transaction element : this.longDetails) {

				// Cash rows get a detail entry with no commodity and a quantity of 0, and no trade
				// record.
				// A cash row has no symbol and no volume.
				longDetailsStore.addTradeAt(element.getDate(), element.getSymbol(), element.getType(),
						element.getVolume(), element.getPrice(), element.getTimestamp());

			}

			longDetailsStore.close();

			for (Position element : this.shortSummaries) {
				shortSumStore.writeSummary(element.getSymbol(), element.getUnrealizedVolume(), element.getUnrealizedCost(),
						element.getRealizedVolume(), element.getRealizedCost(), element.getRealizedSellPrice());
			}

			shortSumStore.close();

			for (Transaction element : this.shortDetails) {

				// A cash row has no symbol and no volume.
				shortDetailsStore.addTradeAt(element.getDate(), element.getSymbol(), element.getType(),
						element.getVolume(), element.getPrice(), element.getTimestamp());

			}
			shortDetailsStore.close();

			// Paint lines are replaced only for the trend product and only when either side has
			// lines. One table holds both sides, so it is cleared once and then filled with the
			// long lines followed by the short lines.
			if (Quadetec.isTrendProduct()
					&& (longPaintLines.size() > 0 || shortPaintLines.size() > 0)) {

				PaintAnalysisDb paintDatabase = new PaintAnalysisDb(
						Quadetec.appContext(), "trend_PaintAnlysisTable");
				paintDatabase
						.clearTable("PaintAnlysisTable");

				this.savePaintLines(paintDatabase, this.longPaintLines);
				this.savePaintLines(paintDatabase, this.shortPaintLines);

				paintDatabase.close();

			}

		} catch (SQLException e) {
			// SQLException is passed on like other runtime exceptions, so it reaches the generic
			// catch in fetchPositions, which returns an empty map.
			e.getStackTrace();
			throw e;
		}

	}

	/**
	 * Inserts one row per PaintLine, with columns named like the JSON keys that parsePaintLines
	 * reads; the caller clears the table first and closes the database afterwards.
	 */
	private void savePaintLines(PaintAnalysisDb paintDatabase,
								List<PaintLine> lines) {

		for (PaintLine element : lines) {

			ContentValues values = new ContentValues();
			values.put("_commodityID", element.commodityId);
			values.put("_paintStyle", element.paintStyle);
			values.put("_startIndex", element.startIndex);
			values.put("_endIndex", element.endIndex);
			values.put("_thirdIndex", element.thirdIndex);
			values.put("_startPrice", element.startPrice);
			values.put("_endPrice", element.endPrice);
			values.put("_thirdPrice", element.thirdPrice);
			values.put("_color", element.color);
			values.put("_lineDate", element.lineDate);
			values.put("_lineTenPercientRange", element.lineTenPercentRange);
			values.put("_lineUpRange", element.lineUpRange);
			values.put("_lineDownRange", element.lineDownRange);
			values.put("_lineDefaultY", element.lineDefaultY);
			values.put("_actionStyle", element.actionStyle);
			values.put("_listSize", element.listSize);
			values.put("_listSize0", element.listSize0);
			values.put("_isDashLine", element.isDashLine);
			values.put("_isShowLine", element.isShowLine);
			values.put("_isHighLine", element.isHighLine);
			values.put("_checkPainCount", element.checkPainCount);
			values.put("_subLineColor", element.subLineColor);

			paintDatabase.insertRow("PaintAnlysisTable", values);
		}
	}

	/**
	 * Posts to the main looper, so it works when called from the worker thread in the
	 * connect-timeout catch as well as from the countdown handler; it dismisses the dialog only if
	 * one is showing, then shows the system error toast.
	 */
	public void showSystemError() {

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources()
						.getString(AppResources.StringRes.portfolio_system_erro));
				Log.e("dev", "diamiss");

			}
		});

	}

	/**
	 * Schedules a tick every second after a one-second delay; each tick lowers the static counter
	 * and sends its value to a Handler created here on the calling (main) thread. Starting from
	 * 30, the ticks at 1 s, 2 s and so on send 29, 28 and so on, and the tick at 30 s sends 0, so
	 * resetCountdown runs about 30 seconds after the start.
	 */
	private void startCountdown() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Any value at or below zero ends the countdown.
				if (msg.what <= 0) {
					resetCountdown();
				}
				super.handleMessage(msg);
			}
		};

		// The null checks reuse an existing timer or task; onPostExecute and resetCountdown set
		// both to null when stopping, so the next start builds new ones.
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The counter stops at zero instead of going negative.
					if (countdownSeconds > 0) {
						countdownSeconds--;
					}
					Message message = new Message();
					message.what = countdownSeconds;
					handler.sendMessage(message);

				}
			};
		}
		if (timer != null && timerTask != null) {
			timer.schedule(timerTask, 1000, 1000);
		}
	}

	/**
	 * Stops the timer, restores the 30-second start and reports through showSystemError; the
	 * background fetch is not cancelled, and its onPostExecute still runs when it finishes.
	 */
	private void resetCountdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		countdownSeconds = 30;
		this.showSystemError();
	}

	/**
	 * The Handler binds to the looper of the calling thread, which is the main thread when called
	 * from onPreExecute, and the dialog is built in the posted runnable. A dialog from this
	 * instance that is still showing is dismissed before a new one replaces the field. The back
	 * key can cancel the dialog, but a touch outside it cannot.
	 */
	private void showLoadingDialog() {

		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = new ResponsiveProgressDialog(context);
				progressDialog.setTitle(AppResources.StringRes.loading);
				progressDialog.setMessage(context.getResources().getString(
						AppResources.StringRes.waitting));
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		});

	}

	/**
	 * One alert condition as parsed from the payload and written to a condition table; the "0"
	 * string defaults remain for products other than the trend product, and actionPeriod stays
	 * empty unless the trend product sets it.
	 */
	public class ConditionEntry {
		public float stopValue = 0, gainValue = 0;
		public String commodityId = "";
		public int strategyIn = 0, strategyOut = 0;
		public float targetIn = 0, targetOut = 0, atProfit = 0, atLoss = 0;
		public int action = 0;
		public float manual = 0;
		public String painGain = "0", painStop = "0", painYesterdayGain = "0", painYesterdayStop = "0", painBullish = "0", painBearish = "0";
		String actionPeriod = "";

	}

	/**
	 * One analysis line, copied field for field from the JSON into the paint table; the fields
	 * whose names start with "is" hold the JSON integers exactly as given.
	 */
	private static class PaintLine {
		String commodityId;
		int paintStyle;
		int startIndex;
		int endIndex;
		int thirdIndex;
		float startPrice;
		float endPrice;
		float thirdPrice;
		int color;
		int checkPainCount;
		int lineDate;
		float lineTenPercentRange;
		float lineUpRange;
		float lineDownRange;
		float lineDefaultY;
		int actionStyle;
		int listSize;
		int listSize0;
		int isDashLine;
		int isShowLine;
		int isHighLine;
		int subLineColor;

	}
}
