/*
 * Restores portfolios, their items and the watch-list notify conditions from the server copy that
 * PortfolioBackupTask writes, replacing the local tables. onPreExecute shows a loading dialog and
 * starts a 30-second countdown. doInBackground calls fetchPortfolios, which GETs the per-account,
 * per-market path, parses the reply into the static lists, adds missing commodities to the
 * commodity store and calls savePortfoliosToDb. onPostExecute stops the countdown, dismisses the
 * dialog and toasts the outcome from the status/message map. An expired countdown or a connect
 * timeout instead dismisses the dialog with a system error toast.
 */
package com.quadetec.android.quadetec.ui.setting;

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
import com.quadetec.android.quadetec.data.cache.PortfolioDatabase;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PortfolioSyncTask extends AsyncTask<Object, Object, Object> {

    /**
     * Used only to build the loading dialog and read its message string; every toast uses the
     * application context.
     */
    Context context;
    /**
     * Created inside a runnable posted by showLoadingDialog, so it can still be null when another
     * path tries to dismiss it; each dismiss checks for null first.
     */
    ProgressDialog progressDialog;
    private static PortfolioDatabase dbPortfolio;
    private static WatchListNotifyStore dbWatchList;
    /**
     * Shared by all instances. fetchPortfolios fills these on the background thread after
     * replacing them with new empty lists, and savePortfoliosToDb reads them.
     */
    private static List<PortfolioEntry> portfolios;
    private static List<PortfolioItem> portfolioItems;
    private static List<NotifyCondition> notifyConditions;
    /**
     * Set in doInBackground and read in onPostExecute; fetchPortfolios returns a map on every
     * path, so it is never null there.
     */
    private Map result;
    private Timer countdownTimer = null;;
    private TimerTask countdownTask  = null;;
    /**
     * Each task has its own counter. It drops once per second from 30 and is reset to 30 when
     * the sync finishes or the countdown expires.
     */
    private int remainingSeconds = 30;
    /**
     * Created in startCountdown on the thread running onPreExecute, so ticks sent from the Timer
     * thread are handled on the UI thread.
     */
    private Handler handler = null;
    public PortfolioSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Both calls only schedule work, so onPreExecute returns at once and the dialog appears on
        // the next pass of the UI looper.
        showLoadingDialog();
        startCountdown();
    }

    @Override
    protected void onPostExecute(Object o) {
        // status is missing when fetchPortfolios caught an exception. Except after a connect
        // timeout, which cancels the countdown itself, returning here leaves the countdown
        // running, so its expiry later dismisses the dialog and shows the system error toast.
        if (!result.containsKey("status")){
            return;
        }

        // Cancelling the timer stops further ticks, so the countdown can no longer expire and show
        // a second toast over this result.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        // This is reset so the counter starts again from 30.
        remainingSeconds = 30;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        // status is an Integer for 200 and 400 and the string "-1" otherwise, so it is compared by
        // its text. "-1" falls through to the generic error toast.
        if(result.get("status").toString().contains("200")) {
            Log.e("devlog","success");

            // For a 200 response, message is the segment before the first ';', so a "999" there
            // selects the system error toast.
            if(result.get("message").toString().equals("999")){
                ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.system_erro));
            }else{
                ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_update));
            }

        }else if(result.get("status").toString().contains("400")) {
            Log.e("devlog","400");
            ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_erro));
        }else{
            ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_erro));
            Log.e("devlog","???");
        }
        super.onPostExecute(o);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Object doInBackground(Object... params) {

        // Network and database work both run here on the background thread; the map is stored in
        // result rather than returned.
        result = fetchPortfolios();

        return null;
    }

    // fetch-json
    private Map fetchPortfolios() {
        // Requests the stored backup with a 10-second connect timeout and a 30-second read
        // timeout, then decodes the body and splits it on ';'. On 200 the second segment is parsed
        // and its three arrays are read. A parse error anywhere jumps to the generic catch before
        // savePortfoliosToDb runs, so the portfolio and notify tables keep their old rows.
        portfolios =  new ArrayList<PortfolioEntry>();
        portfolioItems =  new ArrayList<PortfolioItem>();
        notifyConditions =  new ArrayList<NotifyCondition>();
        String storage_path= "http://query.example:2172/storage/" + CredentialStore.getAccountId() + "/";
        String portfolio_type="";
        Map<String,Object> storageStatus=new HashMap<String,Object>();
        // Uses the same market-to-segment choice as PortfolioBackupTask, so a restore reads the
        // copy that the same market flavour backed up.
        if (Quadetec.isTaiwanMarket())  portfolio_type="portfolio_tw"  ;
        else if (Quadetec.isChinaMarket()) portfolio_type="portfolio_cn"  ;
        else portfolio_type="portfolio_us"  ;
        storage_path+=portfolio_type+"/";
        String uriString=Client.getServerUrl()+"storage/" + CredentialStore.getAccountId() + "/"+portfolio_type+"/";

        HttpGet get = new HttpGet(uriString);
        try{
            final HttpParams httpParams = new BasicHttpParams();
            // Failing to connect within 10 s throws ConnectTimeoutException, which has its own
            // catch below. A stalled read after 30 s throws a socket timeout, which lands in the
            // generic catch instead.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout( httpParams, 30000);
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpResponse response = client.execute(get);
            HttpEntity Getentity = response.getEntity();
            String encodeJson = EntityUtils.toString(response.getEntity());
            // The whole body is URL-decoded, which undoes the server's encoding of the reply;
            // the names PortfolioBackupTask encoded are decoded where they are read.
            String json =  URLDecoder.decode(encodeJson, "utf-8");
            // The JSON is taken from the second ';'-separated segment. A 200 body without ';'
            // throws on strArray[1], and the generic catch leaves the result empty.
            String [] strArray = json.split(";");

            Log.e("devlog", "responseUserDetail" + response.getStatusLine().getStatusCode());
            Log.e("devlog","response body"+json.toString());

            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                JSONObject body_json = new JSONObject(strArray[1]);


                // optJSONArray returns null for a missing or non-array key, which skips the
                // matching block below.
                JSONArray jarForNotifyConditions = body_json.optJSONArray(PortfolioBackupTask.notifyConditionsKey);
                Log.e("devlog","jarForNotifyConditions"+jarForNotifyConditions);
                JSONArray jarForPortfolioItems = body_json.optJSONArray(PortfolioBackupTask.portfolioItemsKey);
                Log.e("devlog","jarForPortfolioItems"+jarForPortfolioItems);
                JSONArray jarForPortfolios = body_json.optJSONArray(PortfolioBackupTask.portfoliosKey);
                Log.e("devlog","jarForPortfolios"+jarForPortfolios);




                if(jarForPortfolios!=null)
                {
                    Log.e("devlog","jar!=null"+jarForPortfolios.length());
                    for(int i=0;i<jarForPortfolios.length();i++) {
                        int portfolioIndex=0;
                        String  portfolioName="";
                        portfolioIndex = jarForPortfolios.getJSONObject(i).getInt("index");
                        portfolioName = URLDecoder.decode(jarForPortfolios.getJSONObject(i).getString("name"), "utf-8");
                        Log.e("devlog", "portfolioName" + portfolioName + "portfolioIndex" +portfolioIndex);

                        PortfolioEntry MsgPort = new PortfolioEntry(portfolioIndex,portfolioName);
                        portfolios.add(MsgPort);
                    }
                }
                if(jarForPortfolioItems!=null)
                {
                    Log.e("devlog","jar!=null"+jarForPortfolioItems.length());
                    String itemId="";
                    int item_portfolio_index=-1;
                    int item_portfolio_order=-1;

                    // The commodity table is emptied whenever an items array is present, even an
                    // empty one. The begin and end calls bracket every insert made in the loop.
                    CommodityRepository.beginCnBatch();
                    CommodityRepository.beginUsBatch();
                    CommodityRepository.beginHkBatch();
                    CommodityRepository.clearCommodityTable();
                    CommodityRepository.beginCommodityBatch();

                    for (int i = 0; i < jarForPortfolioItems.length(); i++)
                    {
                        itemId=jarForPortfolioItems.getJSONObject(i).getString("id");
                        item_portfolio_index=jarForPortfolioItems.getJSONObject(i).getInt("portfolio");
                        item_portfolio_order =jarForPortfolioItems.getJSONObject(i).getInt("order");
                        Log.e("devlog","itemId"+itemId+"item_portfolio_index"+item_portfolio_index + "item_portfolio_order"+item_portfolio_order);
                        // Every commodity key is read as required, so an item missing any one of
                        // them throws and ends the restore in the generic catch.
                        int commo_SecurityNo=jarForPortfolioItems.getJSONObject(i).getInt(PortfolioBackupTask.securityNoKey);
                        String commo_SymbolID=jarForPortfolioItems.getJSONObject(i).getString(PortfolioBackupTask.symbolIdKey);
                        int commo_TypeID=jarForPortfolioItems.getJSONObject(i).getInt(PortfolioBackupTask.typeIdKey);
                        String commo_commoName=URLDecoder.decode(jarForPortfolioItems.getJSONObject(i).getString(PortfolioBackupTask.commodityNameKey), "utf-8");
                        String commo_identCode=jarForPortfolioItems.getJSONObject(i).getString(PortfolioBackupTask.identCodeKey);
                        int commo_marketID= jarForPortfolioItems.getJSONObject(i).getInt(PortfolioBackupTask.marketIdKey);

                        // A commodity is created only for ids the cache does not already hold. It
                        // is routed by identCode to the China, US or Hong Kong store, or to the
                        // general store otherwise.
                        if(!CommodityRepository.cache.hasCommodity(itemId))
                        {
                            CommodityRepository temp = new CommodityRepository(commo_SecurityNo,
                                    commo_SymbolID,
                                    securityTypeOf(commo_TypeID),
                                    commo_identCode, commo_commoName,
                                    commo_marketID,
                                    0);

                            if (SystemUtils.isChinaMarket(commo_identCode)) {
                                CommodityRepository.insertCnCommodity(temp);
                            } else if (SystemUtils.isUsMarket(commo_identCode)) {
                                CommodityRepository.insertUsCommodity(temp);
                            } else if (SystemUtils.isHongKongMarket(commo_identCode)) {
                                CommodityRepository.insertHkCommodity(temp);
                            } else {
                                CommodityRepository.insertCommodity(temp);
                            }
                        }


                        PortfolioItem MsgPortItem = new PortfolioItem(itemId, item_portfolio_index, item_portfolio_order);
                        portfolioItems.add(MsgPortItem);
                    }
                    CommodityRepository.endCnBatch();
                    CommodityRepository.endHkBatch();
                    CommodityRepository.endUsBatch();
                    CommodityRepository.endCommodityBatch();

                }

                if(jarForNotifyConditions!=null)
                {
                    Log.e("devlog","jar!=null"+jarForNotifyConditions.length());
                    String itemId="";
                    String itemGainValue="";
                    String itemStopValue="";
                    String itemUnusualValue="";
                    int itemAction = 0;
                    for(int i=0;i<jarForNotifyConditions.length();i++) {
                        itemId = jarForNotifyConditions.getJSONObject(i).getString("id");
                        // optString gives "" for an absent gain, stop or unusual value, while
                        // action is read with getInt and so must be present.
                        itemGainValue = jarForNotifyConditions.getJSONObject(i).optString("gain");
                        itemStopValue = jarForNotifyConditions.getJSONObject(i).optString("stop");
                        itemUnusualValue = jarForNotifyConditions.getJSONObject(i).optString("unusual");
                        itemAction = jarForNotifyConditions.getJSONObject(i).getInt("action");

                        Log.e("devlog","itemId"+itemId+"GainValue"+itemGainValue + "StopValue"+itemStopValue+"UnusualValue"+itemUnusualValue);

                        NotifyCondition MsgNotifyCon = new NotifyCondition(itemId, itemGainValue, itemStopValue, itemUnusualValue, itemAction);
                        notifyConditions.add(MsgNotifyCon);
                    }
                }
                // Reached only after all three arrays parsed without error.
                savePortfoliosToDb();
                storageStatus.put("status", response.getStatusLine().getStatusCode());
                // The segment before the first ';' becomes the message that onPostExecute checks
                // for "999".
                storageStatus.put("message",strArray[0]);

            } else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                //call fail
                storageStatus.put("status", response.getStatusLine().getStatusCode());
                storageStatus.put("message","400");

            } else {
                // call error
                storageStatus.put("status","-1");
                // In this branch message carries the numeric code and status the string "-1".
                storageStatus.put("message",response.getStatusLine().getStatusCode());

            }

        } catch(ConnectTimeoutException e) {
            // This runs on the background thread. The countdown is cancelled so its expiry shows
            // no second toast, and showErrorToast posts its work to the main looper.
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            showErrorToast();
        } catch(Exception e){
            e.printStackTrace();
        }

        return storageStatus ;
    }

    /**
     * Maps the sent TypeID back to a SecurityType by ordinal. Any out-of-range value falls back to
     * the first constant; for example, -1, or a value equal to the number of constants, both give
     * types[0].
     */
    private static SystemUtils.SecurityType securityTypeOf(int typeId) {
        SystemUtils.SecurityType[] types = SystemUtils.SecurityType.values();
        return (typeId >= 0 && typeId < types.length) ? types[typeId] : types[0];
    }

    /**
     * Replaces the local data with the fetched lists. It empties the portfolios, PortfolioItems
     * and WatchListNotifyCondition tables and PortfolioManager.portfolios, then inserts the new
     * rows and rebuilds the in-memory portfolios and notify settings. Only SQLException is caught
     * here; other runtime exceptions propagate to the generic catch in fetchPortfolios.
     */
    private static void savePortfoliosToDb() {
        try {
            dbPortfolio = new PortfolioDatabase(Quadetec.appContext(),"portfolio");
            dbWatchList = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
            String deletePortfolioSQL = "";
            int count = portfolios.size();
            deletePortfolioSQL = "portfolios";
            dbPortfolio.delete(deletePortfolioSQL, null);
            int count_item = portfolioItems.size();
            dbPortfolio.delete("PortfolioItems", null);
            PortfolioManager.portfolios.clear();
            
            int count_notify = notifyConditions.size();
            dbWatchList.deleteRows("WatchListNotifyCondition", null);
            
            int actionCount = 1;
            // Portfolios whose index exceeds the value from Quadetec.getSmallSpacing() are
            // neither stored nor added to PortfolioManager.
            actionCount = Quadetec.getSmallSpacing();
            // PortfolioManager entries are appended in the order the server listed the portfolios,
            // and the item loop below relies on that order.
            for (PortfolioEntry portfolio : portfolios) {
                if (portfolio.getIndex() > actionCount) {
                    continue;
                }

                ContentValues cv = new ContentValues();
                cv.put("portfolioIndex", portfolio.getIndex());
                cv.put("portfolioName", portfolio.getName());
                dbPortfolio.insert("portfolios", cv);
                //portfolio add in manager
                PortfolioManager.portfolios.add(new PortfolioManager(portfolio.getIndex(),portfolio.getName()));
            }
            
            // Every item row is stored, including items whose portfolio was skipped above; only
            // the in-memory grouping is bounded.
            for (PortfolioItem item : portfolioItems) {
                ContentValues cv = new ContentValues();
                cv.put("itemId", item.getId());
                cv.put("itemPortfolioIndex", item.getPortfolio());
                cv.put("itemportfolioOrder", item.getOrder());
                dbPortfolio.insert("PortfolioItems", cv);
                
                //move item to PortfolioManager
                int groupCounter = item.getPortfolio() -1;
                if((groupCounter >= 0) && (groupCounter < PortfolioManager.portfolios.size())){
                    PortfolioManager portfolioGroup = PortfolioManager.portfolios.get(groupCounter);
                    portfolioGroup.addItem(item.getId()); 
               }
                
            }

            //reload Mobile's portfolio notify condition
            WiselyNotifySetting.reloadAll();
            
            for (NotifyCondition condition : notifyConditions) {
                ContentValues ref = new ContentValues();
                ref.put("_commodityID", condition.getId());
                ref.put("_gainValue", condition.getGain());
                ref.put("_stopValue", condition.getStop());
                ref.put("_unusualValue", condition.getUnusual());
                // _action is written only for the pattern-trader family, matching the backup,
                // which reads the column only for that family.
                if (Quadetec.isPatternTraderFamily()) {
                    ref.put("_action", condition.getAction());
                }

                //fill data in WiselyNotifySetting variable
                NotifySetting n = WiselyNotifySetting.itemsByCode.get(condition.getId());
                // Only gain, stop and unusual are copied into the in-memory setting. An id with no
                // loaded setting is written to the table only.
                if(n != null){
                    n.setGain(condition.getGain());
                    n.setStop(condition.getStop());
                    n.setUnusual(condition.getUnusual());
                }

                
                //update watchlist
                if(dbWatchList != null){
                    // The table was emptied above, and reloadAll adds a blank row only for listed
                    // ids below the item limit: that row is replaced, any other id written anew.
                    dbWatchList.deleteByCommodity("WatchListNotifyCondition", condition.getId());
                    dbWatchList.insertRow("WatchListNotifyCondition", ref);
                }
            }
        } catch (SQLException ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Value holder for one portfolio from the reply. As a non-static inner class, each instance is
     * tied to the PortfolioSyncTask that fetchPortfolios runs in.
     */
    public class PortfolioEntry {

        private int index;
        private String name;

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public PortfolioEntry(int index, String name) {
            this.index = index;
            this.name = name;
        }

        @Override
        public String toString() {
            return "{index:" + index
                    + ", name:" + name + "}";
        }
    }

    /**
     * One portfolio membership: a commodity id, the index of the portfolio it belongs to and its
     * order within that portfolio.
     */
    public class PortfolioItem {

        private String id;
        private int portfolio;
        private int order;

        public String getId() {
            return id;
        }

        public int getPortfolio() {
            return portfolio;
        }

        public int getOrder() {
            return order;
        }

        public PortfolioItem(String id, int portfolio, int order) {
            this.id = id;
            this.portfolio = portfolio;
            this.order = order;
        }

        @Override
        public String toString() {
            return "{id:" + id
                    + ", portfolio:" + portfolio
                    + ", order:" + order + "}";
        }
    }

    /**
     * One restored notify condition. gain, stop and unusual stay as the strings received, "" when
     * they were absent.
     */
    public class NotifyCondition {

        private String id;
        private String gain;
        private String stop;
        private String unusual;
        private int action;

        public String getId() {
            return id;
        }

        public String getGain() {
            return gain;
        }

        public String getStop() {
            return stop;
        }
        
        public int getAction() {
            return action;
        }

        public String getUnusual() {
            return unusual;
        }

        public NotifyCondition(String id, String gain, String stop, String unusual, int action) {
            this.id = id;
            this.gain = gain;
            this.stop = stop;
            this.unusual = unusual;
            this.action = action;
        }

        @Override
        public String toString() {
            return "{id:" + id
                    + ", gain:" + gain
                    + ", stop: " + stop
                    + ", unusual: " + unusual + "}";
        }
    }

    /**
     * Dismisses the loading dialog and shows the system error toast. Reached from a connect
     * timeout in fetchPortfolios and from an expired countdown.
     */
    public void showErrorToast() {
        // may be called from the background thread, so post to the main looper
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_system_erro));
                Log.e("devlog", "diamiss");
            }
        });
    }


    /**
     * A Timer thread ticks once a second after a one-second delay, decrementing remainingSeconds
     * and sending the new value to the UI-thread handler. Starting from 30, the thirtieth tick,
     * about 30 seconds after the task began, brings it to 0 and triggers stopCountdown.
     */
    private void startCountdown() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries remainingSeconds as it was at that tick, so the first message
                // holding 0 stops the countdown.
                if (msg.what <= 0) {
                    stopCountdown();
                }
                super.handleMessage(msg);
            }
        };

        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // The counter stops at 0, so a tick that runs before cancellation takes effect
                    // reports 0 again instead of going negative.
                    if (remainingSeconds > 0) {
                        --remainingSeconds;
                    }
                    Message message = new Message();
                    message.what = remainingSeconds;
                    handler.sendMessage(message);
                }
            };
        }
        if (countdownTimer != null && countdownTask != null) {
            countdownTimer.schedule(countdownTask, 1000, 1000);
        }
    }

    /**
     * Runs on the UI thread from the handler. It cancels and drops the timer and task, resets the
     * counter to 30 and reports the timeout. The background fetch is not cancelled and may still
     * finish later and show its own toast.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        remainingSeconds = 30;
        showErrorToast();
    }

    private void showLoadingDialog() {
        // new Handler() binds to the calling thread's looper, which is the UI thread when called
        // from onPreExecute, so the dialog is built after onPreExecute returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = new ResponsiveProgressDialog(context);
                progressDialog.setTitle(AppResources.StringRes.loading);
                progressDialog.setMessage(context.getResources().getString(AppResources.StringRes.waitting));
                // Back cancels the dialog, but no cancel listener is set here, so the fetch and
                // the countdown keep running.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }
}
