/*
 * Exports the user's portfolios, portfolio items and watch-list notify conditions to an encrypted
 * file on external storage, off the UI thread. doInBackground calls syncAndBuildResult, which
 * picks a file name for the current market and calls buildEncryptedPayload. That method reads
 * three database tables into JSON arrays, joins them with JsonBuilder and AES-encrypts the result
 * with the key given to the constructor; writePayloadFile then writes it to disk. The outcome is
 * kept in the static resultMap, and onPostExecute reads it on the UI thread to choose a toast, so
 * it relies on doInBackground having filled it first.
 */
package com.quadetec.android.quadetec.ui.setting;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioDatabase;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.AesCipher;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.q98.AppResources;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class PortfolioSyncTask2 extends AsyncTask<Object, Object, Object> {
    /**
     * Static and mutable: writePayloadFile may append "/" plus the app name to it, and that change
     * lasts for every later task in the process.
     */
    public static String dataFolder = "/QuadeTecData";
    public static String fileBaseName = "QuadeTec-Portfolio";
    public static String portfoliosKey = "Portfolios";
    public static String portfolioItemsKey = "PortfolioItems";
    public static String notifyConditionsKey = "NotifyConditions";
    /**
     * Set by each run of syncAndBuildResult to the encrypted text it is about to write.
     */
    public static String encryptedPayload;
    /**
     * JSON keys for the commodity fields added to each exported portfolio item.
     */
    public static String securityNoKey = "SecurityNo";
    public static String symbolIdKey = "SymbolID";
    public static String typeIdKey = "TypeID";
    public static String commodityNameKey = "commoName";
    public static String identCodeKey = "identCode";
    public static String marketIdKey = "marketID";

    /**
     * These cursors and databases are static, but each run of buildEncryptedPayload assigns them
     * afresh and closes them before it returns.
     */
    private static Cursor portfoliosCursor;
    private static Cursor portfolioItemsCursor;
    private static Cursor watchListCursor;
    private static PortfolioDatabase portfolioDatabase;
    private static WatchListNotifyStore notifyDatabase;
    private String encryptionKey;
    /**
     * Written by doInBackground and read by onPostExecute instead of passing the AsyncTask result,
     * and shared by every instance because it is static.
     */
    private static Map resultMap;

    /**
     * The key is handed unchanged to AesCipher, with a key size of 128, when the payload is
     * encrypted.
     */
    public PortfolioSyncTask2(String encryptionKey) {
        super();
        this.encryptionKey = encryptionKey;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onPostExecute(Object result) {
        // Success is matched exactly. A message of 200 shows the update toast; -1, an
        // exception message or anything else shows the error toast.
        if (!resultMap.containsKey("message"))
            return;
        if (String.valueOf(resultMap.get("message")).equals("200")) {
            Log.e("dana","success");
            ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_update));
        } else if (String.valueOf(resultMap.get("message")).contains("400")) {
            // Same toast as the final branch; only the log line differs.
            Log.e("dana","400");
            ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_erro));
        } else {
            ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_erro));
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The returned null reaches onPostExecute, which ignores it and uses resultMap.
        resultMap = syncAndBuildResult();
        return null;
    }


    public String buildEncryptedPayload() throws JSONException {
        JSONObject jsonObject;
        JSONArray portfoliosArray = new JSONArray();
        JSONArray portfolioItemsArray = new JSONArray();
        JSONArray notifyConditionsArray = new JSONArray();

        portfolioDatabase = new PortfolioDatabase(Quadetec.appContext(), "portfolio");
        notifyDatabase = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");

        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loops below skip it
        // and leave their arrays empty.
        portfoliosCursor = portfolioDatabase.queryTable("portfolios");
        portfolioItemsCursor = portfolioDatabase.queryTable("PortfolioItems");
        watchListCursor = notifyDatabase.queryTable("WatchListNotifyCondition");

        for (portfoliosCursor.moveToFirst(); !portfoliosCursor
                .isAfterLast(); portfoliosCursor.moveToNext()) {
            // Portfolio rows give column 0 as the index and column 1 as the name.
            int rowId = portfoliosCursor.getInt(0);
            String name = portfoliosCursor.getString(1);
            jsonObject = new JSONObject();
            jsonObject.put("index", rowId);
            jsonObject.put("name", name);
            portfoliosArray.put(jsonObject);
        }
        for (portfolioItemsCursor.moveToFirst(); !portfolioItemsCursor
                .isAfterLast(); portfolioItemsCursor.moveToNext()) {
            // Item columns are 0 commodity id, 1 portfolio, 2 order.
            String id = portfolioItemsCursor.getString(0);
            int portfolio = portfolioItemsCursor
                    .getInt(1);
            int order = portfolioItemsCursor.getInt(2);

            // The commodity comes from the in-memory cache. An exception thrown here reaches
            // syncAndBuildResult, which reports its message.
            CommodityRepository commodityRepository = CommodityRepository.cache.getCommodity(id);
            int securityNo = commodityRepository.getClassId();
            String symbolId = commodityRepository.getExchange();
            // TypeID is the ordinal of the market enum, so it shifts if that enum's constants are
            // reordered.
            int typeId =  commodityRepository.getMarket().ordinal();
            String commoName = commodityRepository.getName();
            String identCode =  commodityRepository.getCode();
            int marketID = commodityRepository.getRank();
            Log.e("dana","SecurityNo"+securityNo + "SymbolID" + symbolId + "TypeID" + typeId + "commoName" + commoName + "marketID" + marketID);

            jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("portfolio", portfolio);
            jsonObject.put("order", order);
            jsonObject.put(securityNoKey, securityNo);
            jsonObject.put(symbolIdKey, symbolId);
            jsonObject.put(typeIdKey, typeId);
            jsonObject.put(commodityNameKey, commoName);
            jsonObject.put(identCodeKey, identCode);
            jsonObject.put(marketIdKey, marketID);

            // Rows that repeat an earlier id, portfolio and order are dropped, and the first one
            // is kept: two rows ("2330", 1, 0) export once.
            if(!containsItem(id, portfolio, order, portfolioItemsArray))
                portfolioItemsArray.put(jsonObject);
        }
        for (watchListCursor.moveToFirst(); !watchListCursor.isAfterLast(); watchListCursor
                .moveToNext()) {
            String id = watchListCursor
                    .getString(0);
            String gain = watchListCursor
                    .getString(1);
            String stop = watchListCursor
                    .getString(2);
            String unusual = watchListCursor
                    .getString(3);
            int action;
            // The _action column is read by name and only in the pattern-trader family; other
            // builds export 0.
            if (Quadetec.isPatternTraderFamily()) {
                action = watchListCursor.getInt(watchListCursor.getColumnIndex("_action"));
            } else {
                action = 0;
            }
            jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("gain", gain);
            jsonObject.put("stop", stop);
            jsonObject.put("unusual", unusual);
            jsonObject.put("action", action);
            notifyConditionsArray.put(jsonObject);
        }
        portfoliosCursor.close();
        portfolioItemsCursor.close();
        watchListCursor.close();
        portfolioDatabase.close();
        notifyDatabase.closeDatabase();
        // Gives one object holding the three arrays under Portfolios, PortfolioItems and
        // NotifyConditions.
        String cloudPortfoliosString = JsonBuilder.buildJson(portfoliosKey, portfoliosArray,
                portfolioItemsKey, portfolioItemsArray, notifyConditionsKey, notifyConditionsArray);
        Log.e("dana","cloudPortfoliosString" + cloudPortfoliosString);
        // A null from encrypt is logged and returned as is.
        AesCipher aesCipher = new AesCipher(encryptionKey, 128, null);
        String encrypt = aesCipher.encrypt(cloudPortfoliosString);
        if(encrypt == null){
            Log.e("dana","encryptNULL");
        }else{
            Log.e("dana","encrypt"+encrypt);
        }
        return encrypt;
    }

    //remove same item
    public boolean containsItem(String id, int portfolio, int order, JSONArray portfolioItemsArray) {
        // A linear scan run once per item, so the export costs quadratic time in the number of
        // items.
        int len = portfolioItemsArray.length();
        for(int i = 0; i < len; i++) {
            JSONObject json = null;
            try {
                json = portfolioItemsArray.getJSONObject(i);
                // optString and optInt make a missing field compare as "" or 0. An element that is
                // not an object throws JSONException, which is printed and skipped.
                if(json.optString("id").equals(id)
                        && json.optInt("portfolio") == portfolio
                        && json.optInt("order") == order)
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Gives "message" 200 on success, -1 when nothing was written, or the exception's message on
     * failure; onPostExecute compares its string form, so the integer 200 matches "200".
     */
    public Map syncAndBuildResult() {
        HashMap result = new HashMap();
        String fileName;
        // One file per market, e.g. QuadeTec-Portfolio-TW.dat. Any market that is neither Taiwan
        // nor China gets -US.
        if (Quadetec.isTaiwanMarket()) {
            fileName = fileBaseName + "-TW.dat";
        } else if (Quadetec.isChinaMarket()) {
            fileName = fileBaseName + "-CN.dat";
        } else {
            fileName = fileBaseName + "-US.dat";
        }
        try {
            encryptedPayload = buildEncryptedPayload();
            String path = writePayloadFile(encryptedPayload, fileName);
            if (path != null) {
                // The success signal is the non-null path. Failure sets "status" as a string
                // instead.
                result.put("status", 200);
                result.put("message", 200);
            } else {
                result.put("status", "-1");
                result.put("message", -1);
            }
        } catch (Exception e) {
            // Only "message" is set here. A null exception message is still stored, becomes "null"
            // in onPostExecute and shows the error toast.
            e.printStackTrace();
            result.put("message", e.getMessage());
        }
        return result;
    }

    public static class JsonBuilder {
        /**
         * A failing put is logged and the object built so far is returned, so the JSON may lack
         * some keys.
         */
        public static String buildJson(String portfoliosKey, Object portfolios,
                                       String portfolioItemsKey, Object portfolioItems,
                                       String notifyConditionsKey, Object notifyConditions
        ) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(notifyConditionsKey, notifyConditions);
                jsonObject.put(portfolioItemsKey, portfolioItems);
                jsonObject.put(portfoliosKey, portfolios);
            } catch (JSONException e) {
                Log.e("dana", "erro");
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    public static void ensureDirectory(String path) {
        try {
            // mkdir creates only the last path segment, so writePayloadFile creates the base
            // folder before its subfolder. A false result and any exception are ignored.
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the payload itself as the success signal, or null when storage is not mounted or an
     * IOException occurs.
     */
    private String writePayloadFile(String payload, String fileName) {
        String encryptedPayloadToSave = payload;
        try {
            boolean sdCardExists = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);
            if (sdCardExists) {
                String externalDataFolderPath = SystemUtils.getExternalDataDir()
                        .getAbsolutePath();
                ensureDirectory(externalDataFolderPath + dataFolder);
                // The contains check keeps the app name from being appended again on later runs,
                // since dataFolder is static. Pattern-trader builds write straight into the base
                // folder.
                if (!Quadetec.isPatternTraderFamily() &&
                        !dataFolder.contains(Quadetec.getAppName(Quadetec.appContext())))
                    dataFolder = dataFolder + "/" + Quadetec.getAppName(Quadetec.appContext());
                String fullPath = externalDataFolderPath + dataFolder;
                ensureDirectory(fullPath);
                File file = new File(fullPath, fileName);
                // With append set to false, an existing file of the same name is overwritten.
                FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                        fileOutputStream);
                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

                try {
                    bufferedWriter.write(encryptedPayloadToSave);
                    bufferedWriter.flush();
                } finally {
                    // Closing in finally releases the file even when the write fails, and the
                    // IOException then reaches the outer catch.
                    bufferedWriter.close();
                }
                // Asks the media scanner to index the new file so it becomes visible outside the
                // app.
                MediaScannerConnection.scanFile(Quadetec.appContext(),
                        new String[]{fullPath + "/" + fileName}, null, null);
            } else {
                // This code runs on the AsyncTask worker thread, so the toast is shown from a new
                // thread that first prepares its own Looper.
                new Thread() {
                    @Override
                    public void run() {
                        Log.i("log", "run");
                        Looper.prepare();
                        ToastHelper.showToast(
                                Quadetec.appContext(),
                                Quadetec
                                        .appContext()
                                        .getResources()
                                        .getString(
                                                AppResources.StringRes.portfolio_media_mounted));
                        Looper.loop();
                    }
                }.start();
                return null;
            }
        } catch (IOException e) {
            // Shows the save-error toast on its own looper thread, in the same way as the
            // unmounted case.
            String msg = e.getMessage();
            e.printStackTrace();
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    ToastHelper.showToast(
                            Quadetec.appContext(),
                            Quadetec.appContext().getResources()
                                    .getString(AppResources.StringRes.portfolio_save_erro));
                    Looper.loop();
                }
            }.start();

            // null tells the caller the write failed, here and when no card is mounted.
            return null;
        }
        // Only reached after the write and scan finished without an IOException.
        return encryptedPayloadToSave;
    }
}
