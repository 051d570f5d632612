/*
 * Backs up the user's portfolios, their items and the watch-list notify conditions to the server.
 * doInBackground calls sendToCloud, which calls buildPortfoliosJson to read the three local tables
 * into one JSON object, then POSTs it to a per-account, per-market storage path. The outcome is
 * kept as a status/message map in the static result, and onPostExecute turns it into a success or
 * error toast on the UI thread. PortfolioSyncTask reads the same JSON back using the key constants
 * below, so renaming a key changes the format for both tasks.
 */
package com.quadetec.android.quadetec.ui.setting;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioDatabase;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioBackupTask extends AsyncTask<Object, Object, Object> {

    /**
     * Top-level keys of the uploaded object; PortfolioSyncTask looks up its three arrays under
     * these same keys.
     */
    public static String portfoliosKey = "Portfolios";
    public static String portfolioItemsKey = "PortfolioItems";
    public static String notifyConditionsKey = "NotifyConditions";
    /**
     * Assigned before the request is executed, so it holds the last built body even when the
     * upload then fails.
     */
    public static String cloudJson;

    /**
     * Per-item commodity keys, filled from the cached commodity. PortfolioSyncTask reads each one
     * back with getInt or getString, and those calls throw when a key is absent.
     */
    public static String securityNoKey = "SecurityNo";
    public static String symbolIdKey = "SymbolID";
    public static String typeIdKey = "TypeID";
    public static String commodityNameKey = "commoName";
    public static String identCodeKey = "identCode";
    public static String marketIdKey = "marketID";

    /**
     * All working state from here down is static and shared by every instance. result is written
     * in doInBackground and read in onPostExecute, which AsyncTask runs after doInBackground
     * returns.
     */
    private static Map result;
    private static PortfolioDatabase portfolioDb;
    private static WatchListNotifyStore watchListDb;
    private static Cursor portfoliosCursor;
    private static Cursor itemsCursor;
    private static Cursor notifyCursor;
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Object o) {
        // message holds the response body, or the exception text when the request failed. The
        // toast is chosen by searching that text: a "200" anywhere in it selects the success
        // toast, and any other text selects the error toast.
        if (!result.containsKey("message")){
            return;
        }

        if(result.get("message").toString().contains("200")) {
            Log.e("devlog","success");
            ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_backup));

        }else if(result.get("message").toString().contains("400")){
            // The 400 case logs on its own but shows the same error string as every other
            // non-success text.
            Log.e("devlog","400");
            ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_erro));
        }else{
            ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_erro));
        }

        super.onPostExecute(o);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The map is stored in the field rather than returned, so the null passed to onPostExecute
        // carries nothing.
        result =  sendToCloud();
    return null;
    }

    /**
     * Columns are read by position: id and name from portfolios; id, portfolio and order from
     * PortfolioItems; id, gain, stop and unusual from WatchListNotifyCondition. A change in table
     * column order silently changes the mapping. All three cursors and both databases are closed
     * after the last loop.
     */
    public String buildPortfoliosJson() throws JSONException {
        JSONArray portfoliosJson = new JSONArray();
        JSONArray itemsJson = new JSONArray();
        JSONArray notifyJson = new JSONArray();
        
        portfolioDb = new PortfolioDatabase(Quadetec.appContext(), "portfolio");
        watchListDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
        portfoliosCursor = portfolioDb.queryTable("portfolios");
        itemsCursor = portfolioDb.queryTable("PortfolioItems");
        notifyCursor = watchListDb.queryTable("WatchListNotifyCondition");

        // On an empty table moveToFirst leaves the cursor after last, so the loop runs zero times
        // and an empty array is sent.
        portfoliosCursor.moveToFirst();
        
        while (!portfoliosCursor.isAfterLast()) {
            int portfolioIndex = portfoliosCursor.getInt(0);
            String  portfolioName = portfoliosCursor.getString(1);
            //parse
            JSONObject portfolioJson = new JSONObject();
            portfolioJson.put("index", portfolioIndex);
            try {
                    // Names are URL-encoded, so "My List" is sent as "My+List". PortfolioSyncTask
                    // decodes them on restore.
                    portfolioJson.put("name", URLEncoder.encode(portfolioName, "UTF-8"));
                } catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            portfoliosJson.put(portfolioJson);
            
            portfoliosCursor.moveToNext();
        }

        itemsCursor.moveToFirst();
        while (!itemsCursor.isAfterLast()) {

            String itemId = itemsCursor.getString(0);
            int portfolioIndex = itemsCursor.getInt(1);
            int portfolioOrder = itemsCursor.getInt(2);
            // Returns null when the id is not in the commodity cache; the item is then sent with
            // only id, portfolio and order.
            CommodityRepository n = CommodityRepository.cache.getCommodity(itemId);
            
            JSONObject itemJson = new JSONObject();
            itemJson.put("id", itemId);
            itemJson.put("portfolio", portfolioIndex);
            itemJson.put("order", portfolioOrder);
            
            if(n != null){
                int securityNoVal = n.getClassId();
                String symbolIdVal = n.getExchange();
                // The market goes out as its enum ordinal, with 0 for a null market, so the number
                // depends on the declaration order of that enum's constants.
                int typeId = n.getMarket() == null ? 0 : n.getMarket().ordinal();
                String commoName = n.getName();
                String identCode = n.getCode();
                int marketId =n.getRank();
                itemJson.put(securityNoKey, securityNoVal);
                // Null string fields are left out of the object rather than sent as JSON null.
                if(symbolIdVal != null){
                    itemJson.put(symbolIdKey, symbolIdVal);
                }
                
                itemJson.put(typeIdKey, typeId);
                
                if(commoName != null){
                    try {
                        itemJson.put(commodityNameKey, URLEncoder.encode(commoName,"UTF-8"));
                    }catch (UnsupportedEncodingException  e){
                        Log.e("devlog","e"+e.getMessage());
                        e.printStackTrace();
                    }

                }
                
                if(identCode != null){
                    itemJson.put(identCodeKey, identCode);
                }
                
                itemJson.put(marketIdKey, marketId);
            }
            
            
            // Each (id, portfolio) pair is sent once, so an id listed in portfolios 1 and 2 is
            // sent with both and a restore puts it back in both.
            if(!containsId(itemId, portfolioIndex, itemsJson)){
                itemsJson.put(itemJson);
            }
            
            itemsCursor.moveToNext();
        }

        notifyCursor.moveToFirst();
        while (!notifyCursor.isAfterLast()) {
            String commoID = notifyCursor.getString(0);
            String gainValue = notifyCursor.getString(1);
            String stopValue = notifyCursor.getString(2);
            String unusualValue = notifyCursor.getString(3);
            int action = 0;
            // The _action column is looked up by name and only for the pattern-trader family;
            // every other build sends action 0.
            if(Quadetec.isPatternTraderFamily()){
                action = notifyCursor.getInt(notifyCursor.getColumnIndex("_action"));
            }
            JSONObject notifyConditionJson = new JSONObject();
            notifyConditionJson.put("id", commoID);
            notifyConditionJson.put("gain", gainValue);
            notifyConditionJson.put("stop", stopValue);
            notifyConditionJson.put("unusual", unusualValue);
            notifyConditionJson.put("action", action);
            
            notifyJson.put(notifyConditionJson);
            
            notifyCursor.moveToNext();
        }
        portfoliosCursor.close();
        itemsCursor.close();
        notifyCursor.close();
        portfolioDb.close();
        watchListDb.closeDatabase();
        
        // All three arrays go into one object under the shared key constants, which is the body
        // that is posted.
        String cloudPortfoliosString = CloudJsonBuilder.buildJson(
                portfoliosKey, portfoliosJson,
                portfolioItemsKey, itemsJson,
                notifyConditionsKey,notifyJson);
        Log.e("devlog","cloudPortfoliosString"+cloudPortfoliosString);
        return cloudPortfoliosString;
    }

    /**
     * Linear scan, so building the item array is quadratic in the number of items. Entries whose
     * id or portfolio cannot be read count as no match.
     */
    public boolean containsId(String idVal, int portfolioVal, JSONArray itemsJson){
        for(int i=0; i<itemsJson.length(); i++){
            try {
                if(itemsJson.getJSONObject(i).getString("id").equals(idVal)
                        && itemsJson.getJSONObject(i).getInt("portfolio") == portfolioVal){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Builds the body, POSTs it and reduces the reply to a map. status holds the numeric code for
     * 200, 400 and 999 and the string "-1" for any other code; message holds the response body.
     * Any exception, including a JSONException while building the body, is caught and leaves only
     * message, set to the exception text or "null".
     */
    public Map sendToCloud(){

        Map<String,Object> storageStatus=new HashMap<String,Object>();
        String storage_path= "http://query.example:2172/storage/" + CredentialStore.getAccountId() + "/";
        String portfolio_type="";
        // The market flavour picks the last path segment: Taiwan is checked first, then China,
        // with the US segment as fallback. For example, a Taiwan build posts to the server's
        // storage/<accountId>/portfolio_tw/.
        if (Quadetec.isTaiwanMarket())  portfolio_type="portfolio_tw"  ;
        else if (Quadetec.isChinaMarket()) portfolio_type="portfolio_cn"  ;
        else portfolio_type="portfolio_us"  ;
        storage_path +=portfolio_type+"/";
        String newStoragePath = Client.getServerUrl() + "storage/" + CredentialStore.getAccountId() + "/" + portfolio_type + "/";
        try
        {


            Log.e("devlog","response body"+newStoragePath);
            HttpPost post = new HttpPost(newStoragePath);
            cloudJson =buildPortfoliosJson();
            StringEntity cloudPortfolios = new StringEntity(cloudJson);
            post.setEntity(cloudPortfolios);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            String json;
            try {
                // The body is read inside the try, before the finally shuts the client's
                // connection manager down.
                response = client.execute(post);

                json = EntityUtils.toString(response.getEntity());
            } finally {
                client.getConnectionManager().shutdown();
            }
            Log.e("devlog", "responseUserDetail" + response.getStatusLine().getStatusCode());
            Log.e("devlog","response body"+json.toString());

                // Only these three codes keep their number in status. onPostExecute ignores status
                // and looks only at message.
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    storageStatus.put("status", response.getStatusLine().getStatusCode());
                    storageStatus.put("message", json.toString());
                } else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    //call fail
                    storageStatus.put("status", response.getStatusLine().getStatusCode());
                    storageStatus.put("message", json.toString());

                }else if (response.getStatusLine().getStatusCode() == 999){
                    storageStatus.put("status", response.getStatusLine().getStatusCode());
                    storageStatus.put("message", json.toString());

                } else {
                    storageStatus.put("status","-1");
                    storageStatus.put("message", json.toString());
                    //call error
                }

        } catch(Exception e){
            Log.e("devlog", ""+e.getMessage());
            e.printStackTrace();
            storageStatus.put("message", String.valueOf(e.getMessage()));
        }
        return  storageStatus;
    }

    /**
     * Puts the three values into one JSONObject under the given keys. If a put fails, the error is
     * logged and the partly filled object is still returned as a string.
     */
    public static class CloudJsonBuilder {
        public static String buildJson(String portfoliosKey, Object portfoliosValue,
                                       String portfolioItemsKey, Object portfolioItemsValue,
                                       String notifyKey, Object notifyValue
                                         ){
            JSONObject json = new JSONObject();

            try {
                json.put(notifyKey, notifyValue);
                json.put(portfolioItemsKey, portfolioItemsValue);
                json.put(portfoliosKey, portfoliosValue);
            } catch (JSONException ex) {
                Log.e("devlog","erro");
                ex.printStackTrace();
            }
            return json.toString();
        }
    }
}
