/*
 * Restores portfolios, their items and notification conditions from an encrypted backup file on
 * external storage, then replaces the stored and in-memory copies with them. onPreExecute shows a
 * progress dialog and starts a one-second countdown. doInBackground runs parseConfig, which reads
 * and decrypts the market-specific file, parses its JSON arrays into the static lists and calls
 * saveToDatabase to rewrite the tables. onPostExecute stops the countdown, dismisses the dialog
 * and shows a toast chosen by the status in the result map. If the countdown reaches zero first,
 * onTimeout stops the timer and shows a load error instead.
 */
package com.quadetec.android.quadetec.ui.setting;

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
import com.quadetec.android.quadetec.data.cache.PortfolioDatabase;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.util.AesCipher;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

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

public class PortfolioSyncTask3
  extends AsyncTask<Object, Object, Object>
{
  /**
   * Filled by parseConfig and read by saveToDatabase. Because they are static, they are shared by
   * every instance, and each new parse replaces them.
   */
  private static List<Portfolio> portfolios;
  private static List<PortfolioItem> portfolioItems;
  private static List<NotifyCondition> conditions;
  /**
   * Status map set in the background by doInBackground and read in onPostExecute. It is empty when
   * parseConfig caught an exception.
   */
  private Map result;
  ProgressDialog progressDialog;
  Context context;
  /**
   * Password passed to AesCipher to decrypt the backup file.
   */
  private String key;
  private Timer timer = null;
  private TimerTask timerTask = null;
  /**
   * Seconds left before a timeout. It is static, so every task shares it. The first task starts at
   * 50, and onPostExecute and onTimeout reset it to 30, so later tasks time out after about 30
   * seconds.
   */
  private static int countdown = 50;
  private Handler timeoutHandler = null;
  
  public PortfolioSyncTask3(Context context, String key)
  {
    this.context = context;
    this.key = key;
  }
  
  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    showProgressDialog();
    startCountdown();
  }
  
  @Override
  protected void onPostExecute(Object result)
  {
    // An empty map means parseConfig failed with an exception. Returning here leaves the timer
    // running and the dialog shown, so onTimeout later dismisses the dialog and reports the load
    // error.
    if (!this.result.containsKey("status")) {
      return;
    }
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer = null;
    }
    if (this.timerTask != null)
    {
      this.timerTask.cancel();
      this.timerTask = null;
    }
    // Reset here so the next task's countdown starts at 30 rather than at 0.
    countdown = 30;
    this.progressDialog.dismiss();
    // The status is a String "200" on success but an Integer 999 on a read or decrypt failure.
    // toString().contains matches both forms.
    if (this.result.get("status").toString().contains("200"))
    {
      Log.e("morgan", "success");
      ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_update));
    }
    else if (this.result.get("status").toString().contains("999"))
    {
      ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_decrypt_wrong));
      Log.e("morgan", "erroPASS");
    }
    else
    {
      ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_erro));
      Log.e("morgan", "???");
    }
    super.onPostExecute(result);
  }
  
  @Override
  protected void onCancelled()
  {
    super.onCancelled();
  }
  
  @Override
  protected Object doInBackground(Object... params)
  {
    // Runs off the main thread. Only the map is kept, and the returned null is ignored by
    // onPostExecute.
    this.result = parseConfig();
    return null;
  }
  
  /**
   * Builds the status map: 999 when the file can't be read or decrypted, and "200" after the data
   * is parsed and saved. Any exception, including a JSON error or a failure inside saveToDatabase,
   * leaves the map empty.
   */
  private Map parseConfig()
  {
    portfolios = new ArrayList();
    portfolioItems = new ArrayList();
    conditions = new ArrayList();
    Map re = new HashMap();
    
    String filePath = "";
    // The backup name depends on the active market. For example, the China market reads
    // fileBaseName + "-CN.dat", and any market that is neither Taiwan nor China reads the
    // "-US.dat" file.
    if (Quadetec.isTaiwanMarket()) {
      filePath = PortfolioSyncTask2.fileBaseName + "-TW.dat";
    } else if (Quadetec.isChinaMarket()) {
      filePath = PortfolioSyncTask2.fileBaseName + "-CN.dat";
    } else {
      filePath = PortfolioSyncTask2.fileBaseName + "-US.dat";
    }
    try
    {
      String result = readFile(filePath);
      if (result == null)
      {
        Log.e("morgan", "resultnull");
        re.put("status", Integer.valueOf(999));
        re.put("message", "");
        return re;
      }
      // The key is used with a 128-bit setting. A null decrypt result, such as from a wrong key,
      // is reported as status 999.
      AesCipher cipher = new AesCipher(this.key, 128, null);
      String deResult = cipher.decrypt(result);
      if (deResult == null)
      {
        re.put("status", Integer.valueOf(999));
        re.put("message", "");
        return re;
      }
      Log.e("morgan", "dencrypt321::::");
      if (deResult != null)
      {
        Log.e("morgan", "dencrypt");
        JSONObject backup = new JSONObject(deResult);
        JSONArray jarForNotifyConditions = backup.optJSONArray(PortfolioBackupTask.notifyConditionsKey);
        Log.e("morgan", "jarForNotifyConditions" + jarForNotifyConditions);
        JSONArray jarForPortfolioItems = backup.optJSONArray(PortfolioBackupTask.portfolioItemsKey);
        Log.e("morgan", "jarForPortfolioItems" + jarForPortfolioItems);
        JSONArray jarForPortfolios = backup.optJSONArray(PortfolioBackupTask.portfoliosKey);
        Log.e("morgan", "jarForPortfolios" + jarForPortfolios);
        if (jarForPortfolios != null)
        {
          Log.e("morgan", "jar!=null" + jarForPortfolios.length());
          // optInt defaults a missing index to 0, and optString defaults a missing name to an
          // empty string.
          for (int i = 0; i < jarForPortfolios.length(); i++)
          {
            String portfolioName;
            int portfolioIndex = jarForPortfolios.optJSONObject(i).optInt("index");
            portfolioName = jarForPortfolios.optJSONObject(i).optString("name");
            Log.e("morgan", "portfolioName" + portfolioName + "portfolioIndex" + portfolioIndex);
            Portfolio portfolio = new Portfolio(portfolioIndex, portfolioName);
            portfolios.add(portfolio);
          }
        }
        if (jarForPortfolioItems != null)
        {
          Log.e("morgan", "jar!=null" + jarForPortfolioItems.length());
          // All four batches are opened before the loop, and the finally block below closes them
          // even when an item throws partway through.
          CommodityRepository.beginCnBatch();
          CommodityRepository.beginUsBatch();
          CommodityRepository.beginHkBatch();
          CommodityRepository.beginCommodityBatch();
          try
          {
          for (int i = 0; i < jarForPortfolioItems.length(); i++)
          {
            String commodityId, isoCode, name;String itemId;
            int securityNo;
            SystemUtils.SecurityType securityType;
            int portfolio, order;
            int securityTypeCode, marketId;
            // getJSONObject throws if entry i is not an object. That aborts the whole restore, and
            // the map stays empty.
            itemId = jarForPortfolioItems.getJSONObject(i).optString("id");
            portfolio = jarForPortfolioItems.optJSONObject(i).optInt("portfolio");
            order = jarForPortfolioItems.optJSONObject(i).optInt("order");
            securityNo = jarForPortfolioItems.optJSONObject(i).optInt(PortfolioBackupTask.securityNoKey);
            commodityId = jarForPortfolioItems.optJSONObject(i).optString(PortfolioBackupTask.symbolIdKey);
            securityTypeCode = jarForPortfolioItems.optJSONObject(i).optInt(PortfolioBackupTask.typeIdKey);
            name = jarForPortfolioItems.optJSONObject(i).optString(PortfolioBackupTask.commodityNameKey);
            isoCode = jarForPortfolioItems.optJSONObject(i).optString(PortfolioBackupTask.identCodeKey);
            marketId = jarForPortfolioItems.optJSONObject(i).optInt(PortfolioBackupTask.marketIdKey);
            // Only uncached commodities are created. For a cached one, only a China-market name is
            // refreshed. Either way, the item is still added to portfolioItems.
            if (!CommodityRepository.cache.hasCommodity(itemId))
            {
              CommodityRepository commodity;
              
              // The stored type id is used as an ordinal into SecurityType, so an id outside the
              // enum range throws and aborts the restore.
              securityType = SystemUtils.SecurityType.values()[securityTypeCode];

              commodity = new CommodityRepository(securityNo, commodityId, securityType, isoCode, name, Integer.valueOf(marketId), Integer.valueOf(0));
              // The ISO code decides which table receives the commodity: China, US, Hong Kong or
              // the general one, in that order of checks.
              if (SystemUtils.isChinaMarket(isoCode)) {
                CommodityRepository.insertCnCommodity(commodity);
              } else if (SystemUtils.isUsMarket(isoCode)) {
                CommodityRepository.insertUsCommodity(commodity);
              } else if (SystemUtils.isHongKongMarket(isoCode)) {
                CommodityRepository.insertHkCommodity(commodity);
              } else {
                CommodityRepository.insertCommodity(commodity);
              }
            }
            else if (SystemUtils.isChinaMarket(isoCode))
            {
              Log.e("morgan", "commodity" + CommodityRepository.cache.getCommodity(itemId).getName());
              if (!CommodityRepository.cache.getCommodity(itemId).getName().equals(name)) {
                CommodityRepository.cache.getCommodity(itemId).setName(name);
              }
            }
            PortfolioItem portfolioItem = new PortfolioItem(itemId, portfolio, order);
            portfolioItems.add(portfolioItem);
          }
          }
          finally
          {
          CommodityRepository.endCnBatch();
          CommodityRepository.endHkBatch();
          CommodityRepository.endUsBatch();
          CommodityRepository.endCommodityBatch();
          }
        }
        if (jarForNotifyConditions != null)
        {
          Log.e("morgan", "jar!=null" + jarForNotifyConditions.length());
          for (int i = 0; i < jarForNotifyConditions.length(); i++)
          {
            String id = jarForNotifyConditions.optJSONObject(i).optString("id");
            String gain = jarForNotifyConditions.optJSONObject(i).optString("gain");
            String stop = jarForNotifyConditions.optJSONObject(i).optString("stop");
            String unusual = jarForNotifyConditions.optJSONObject(i).optString("unusual");
            // getInt, unlike the optString calls above, throws when "action" is missing. That
            // stops the restore before saveToDatabase runs.
            int action = jarForNotifyConditions.getJSONObject(i).getInt("action");
            NotifyCondition condition = new NotifyCondition(id, gain, stop, unusual, action);
            conditions.add(condition);
          }
        }
        // Runs only after all three arrays parsed without error, so a malformed file never clears
        // the existing tables.
        saveToDatabase();
        re.put("status", "200");
        re.put("message", "200");
      }
      else
      {
        re.put("status", "-1");
        re.put("message", "-1");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return re;
  }
  
  /**
   * Concatenates the file's lines with their line breaks removed. It returns an empty string when
   * external storage is not mounted, and null after an IOException. Each case also shows a toast.
   */
  private String readFile(String fileName)
  {
    String result = "";
    try
    {
      // dataFolder is a shared static. The contains check keeps the app-name suffix from being
      // appended again on later calls.
      if ((!Quadetec.isPatternTraderFamily()) && (!PortfolioSyncTask2.dataFolder.contains(Quadetec.getAppName(Quadetec.appContext())))) {
        PortfolioSyncTask2.dataFolder = (PortfolioSyncTask2.dataFolder + "/" + Quadetec.getAppName(Quadetec.appContext()));
      }
      if (Environment.getExternalStorageState().equals("mounted"))
      {
        String filePath = SystemUtils.getExternalDataDir().getAbsolutePath() + PortfolioSyncTask2.dataFolder;
        File myFile = new File(filePath, fileName);
        FileInputStream fis = new FileInputStream(myFile);
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader bufferedReader = new BufferedReader(isr);
        
        String inputLine = "";
        while ((inputLine = bufferedReader.readLine()) != null) {
          result = result + inputLine;
        }
        bufferedReader.close();
      }
      else
      {
        ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_media_mounted));
      }
    }
    catch (IOException e)
    {
      result = null;
      ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_load_erro));
      e.printStackTrace();
    }
    return result;
  }
  
  private static PortfolioDatabase portfolioDb;
  private static WatchListNotifyStore notifyDb;
  
  /**
   * Wipes the existing portfolios, notify conditions and alert rows, then writes the parsed lists.
   * It rebuilds PortfolioManager.portfolios and updates matching WiselyNotifySetting entries as it
   * goes. A new PortfolioDatabase and WatchListNotifyStore are created on every call. SQLException
   * is logged here, while other exceptions reach parseConfig's catch.
   */
  private static void saveToDatabase()
  {
    try
    {
      Log.e("morgan", "ResetAllPortfoliosAndItemsToDB");
      
      portfolioDb = new PortfolioDatabase(Quadetec.appContext(), "portfolio");
      notifyDb = new WatchListNotifyStore(Quadetec.appContext(), "db_NotifyAndAlertCondition");
      
      portfolios.size();
      // The portfolios table and the in-memory portfolio list are always cleared. Items are
      // cleared only when the file holds items.
      portfolioDb.delete("portfolios", null);
      PortfolioManager.portfolios.clear();
      if (portfolioItems.size() > 0)
      {
        portfolioDb.delete("PortfolioItems", null);
      }
      conditions.size();
      notifyDb.clearTable("WatchListNotifyCondition");
      
      // Alert rows are cleared here, and the condition loop below sets alert types again for
      // restored commodities in the PatternTrader family.
      AlertScreener.deleteRows("action", (String) null);
      
      int spacing = Quadetec.getSmallSpacing();
      // Portfolios whose index is above the small-spacing limit are skipped in both the table and
      // memory. For example, with a limit of 5, portfolios indexed 6 and 7 are dropped.
      for (Portfolio portfolio : portfolios) {
        if (portfolio.getIndex() <= spacing)
        {
          ContentValues value = new ContentValues();
          value.put("portfolioIndex", Integer.valueOf(portfolio.getIndex()));
          value.put("portfolioName", portfolio.getName());
          portfolioDb.insert("portfolios", value);
          PortfolioManager.portfolios.add(new PortfolioManager(Integer.valueOf(portfolio.getIndex()), portfolio.getName()));
        }
      }
      // Every item is written to the table, even one whose portfolio was skipped above.
      for (PortfolioItem item : portfolioItems)
      {
        ContentValues value = new ContentValues();
        value.put("itemId", item.getItemId());
        value.put("itemPortfolioIndex", Integer.valueOf(item.getPortfolioIndex()));
        value.put("itemportfolioOrder", Integer.valueOf(item.getOrder()));
        Log.e("morgan", "cloudPortfolioItem.getItemId()" + item.getItemId());
        portfolioDb.insert("PortfolioItems", value);
        // Item portfolio indexes are 1-based positions in PortfolioManager.portfolios. For
        // example, portfolio 3 maps to element 2. An index with no matching portfolio is not
        // added to any in-memory portfolio.
        if (item.getPortfolioIndex() >= 1 && item.getPortfolioIndex() <= PortfolioManager.portfolios.size()) {
          PortfolioManager.portfolios.get(item.getPortfolioIndex() - 1).addItem(item.getItemId());
        }
      }
      // Reloaded before the loop so that itemsByCode reflects the current notify settings when
      // restored gain, stop and unusual values are copied into them.
      WiselyNotifySetting.reloadFiltered();
      for (NotifyCondition condition : conditions)
      {
        ContentValues conditionContent = new ContentValues();
        conditionContent.put("_commodityID", condition.getCommodityId());
        conditionContent.put("_gainValue", condition.getGain());
        conditionContent.put("_stopValue", condition.getStop());
        conditionContent.put("_unusualValue", condition.getUnusual());
        // The action column is written only for the PatternTrader family, and only that family
        // updates the alert type below.
        if (Quadetec.isPatternTraderFamily()) {
          conditionContent.put("_action", Integer.valueOf(condition.getAction()));
        }
        NotifySetting item = WiselyNotifySetting.itemsByCode.get(condition.getCommodityId());
        if (item != null)
        {
          Log.e("morgan", "item" + item.getCode());
          item.setGain(condition.getGain());
          item.setStop(condition.getStop());
          item.setUnusual(condition.getUnusual());
        }
        if (notifyDb != null)
        {
          // The table was emptied above, and reloadFiltered adds a blank row only for listed ids
          // below the item limit: that row is replaced, any other id written anew.
          notifyDb.deleteByCommodity("WatchListNotifyCondition", condition.getCommodityId());
          notifyDb.insertRow("WatchListNotifyCondition", conditionContent);
          if (Quadetec.isPatternTraderFamily()) {
            AlertScreener.setAlertType(condition.getCommodityId(), Quadetec.isTrendProduct() ? AlertScreener.SearchType.TREN : AlertScreener.SearchType.PATTERN, condition.getAction());
          }
        }
      }
    }
    catch (SQLException e)
    {
      Log.e("morgan", "e" + e.getMessage());
      e.getStackTrace();
    }
  }
  
  /**
   * Called from onTimeout, which runs in the main-thread handler, so the posted runnable can touch
   * the dialog.
   */
  public void showLoadError()
  {
    Handler handler = new Handler();
    Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        if ((PortfolioSyncTask3.this.progressDialog != null) && (PortfolioSyncTask3.this.progressDialog.isShowing())) {
          PortfolioSyncTask3.this.progressDialog.dismiss();
        }
        ToastHelper.showToast(Quadetec.appContext(), Quadetec.appContext().getResources().getString(AppResources.StringRes.portfolio_load_erro));
        Log.e("morgan", "diamiss");
      }
    };
    handler.post(runnable);
  }
  
  /**
   * Holds one parsed portfolio entry: its index and display name.
   */
  public class Portfolio
  {
    private int index;
    private String name;
    
    public int getIndex()
    {
      return this.index;
    }
    
    public String getName()
    {
      return this.name;
    }
    
    public Portfolio(int index, String name)
    {
      this.index = index;
      this.name = name;
    }
    
    @Override
    public String toString()
    {
      return "{index:" + this.index + ", name:" + this.name + "}";
    }
  }
  
  /**
   * Holds one parsed item: the commodity id, the 1-based index of the portfolio it belongs to, and
   * its order within that portfolio.
   */
  public class PortfolioItem
  {
    private String itemId;
    private int portfolioIndex;
    private int order;
    
    public String getItemId()
    {
      return this.itemId;
    }
    
    public int getPortfolioIndex()
    {
      return this.portfolioIndex;
    }
    
    public int getOrder()
    {
      return this.order;
    }
    
    public PortfolioItem(String itemId, int portfolioIndex, int order)
    {
      this.itemId = itemId;
      this.portfolioIndex = portfolioIndex;
      this.order = order;
    }
    
    @Override
    public String toString()
    {
      return "{id:" + this.itemId + ", portfolio:" + this.portfolioIndex + ", order:" + this.order + "}";
    }
  }
  
  /**
   * Holds one parsed notification condition for a commodity. Gain, stop and unusual are kept as
   * the strings read from the file, and action is an int used for the alert type.
   */
  public class NotifyCondition
  {
    private String commodityId;
    private String gain;
    private String stop;
    private String unusual;
    private int action;
    
    public String getCommodityId()
    {
      return this.commodityId;
    }
    
    public String getGain()
    {
      return this.gain;
    }
    
    public String getStop()
    {
      return this.stop;
    }
    
    public int getAction()
    {
      return this.action;
    }
    
    public String getUnusual()
    {
      return this.unusual;
    }
    
    public NotifyCondition(String commodityId, String gain, String stop, String unusual, int action)
    {
      this.commodityId = commodityId;
      this.gain = gain;
      this.stop = stop;
      this.unusual = unusual;
      this.action = action;
    }
    
    @Override
    public String toString()
    {
      return "{id:" + this.commodityId + ", gain:" + this.gain + ", stop: " + this.stop + ", unusual: " + this.unusual + "}";
    }
  }
  
  // Ticks once per second; when the countdown reaches zero the load is treated as timed out.
  private void startCountdown()
  {
    // Created during onPreExecute, so it is bound to that thread's looper. Messages sent from the
    // Timer thread are handled there.
    this.timeoutHandler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        // msg.what carries the remaining seconds. The countdown never drops below 0, so once it
        // reaches 0, every tick that is still queued sees 0.
        if (msg.what <= 0) {
          PortfolioSyncTask3.this.onTimeout();
        }
        super.handleMessage(msg);
      }
    };
    if (this.timer == null) {
      this.timer = new Timer();
    }
    if (this.timerTask == null) {
      this.timerTask = new TimerTask()
      {
        @Override
        public void run()
        {
          // Decrements once per second after an initial one-second delay. From 30, the message
          // carrying 0 is sent about 30 seconds after scheduling.
          if (PortfolioSyncTask3.countdown > 0) {
            PortfolioSyncTask3.countdown -= 1;
          }
          Message msg = new Message();
          msg.what = PortfolioSyncTask3.countdown;
          PortfolioSyncTask3.this.timeoutHandler.sendMessage(msg);
        }
      };
    }
    // The null checks make repeat calls reuse an existing timer and task. Scheduling the same
    // TimerTask twice would throw.
    if ((this.timer != null) && (this.timerTask != null)) {
      this.timer.schedule(this.timerTask, 1000L, 1000L);
    }
  }
  
  /**
   * Stops the countdown, resets it to 30 for the next task, and reports a load error. This happens
   * whether or not doInBackground is still running.
   */
  private void onTimeout()
  {
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer = null;
    }
    if (this.timerTask != null)
    {
      this.timerTask.cancel();
      this.timerTask = null;
    }
    countdown = 30;
    showLoadError();
  }
  
  /**
   * Posting defers building the dialog to the thread whose looper the Handler uses. Any dialog
   * that is still showing is dismissed first.
   */
  private void showProgressDialog()
  {
    Handler handler = new Handler();
    Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        if ((PortfolioSyncTask3.this.progressDialog != null) && (PortfolioSyncTask3.this.progressDialog.isShowing())) {
          PortfolioSyncTask3.this.progressDialog.dismiss();
        }
        PortfolioSyncTask3.this.progressDialog = new ResponsiveProgressDialog(PortfolioSyncTask3.this.context);
        PortfolioSyncTask3.this.progressDialog.setTitle(AppResources.StringRes.loading);
        PortfolioSyncTask3.this.progressDialog.setMessage(PortfolioSyncTask3.this.context.getResources().getString(AppResources.StringRes.waitting));
        // The back button can close the dialog, but a touch outside it cannot.
        PortfolioSyncTask3.this.progressDialog.setCancelable(true);
        PortfolioSyncTask3.this.progressDialog.setCanceledOnTouchOutside(false);
        Log.e("morgan", "myDialog");
        PortfolioSyncTask3.this.progressDialog.show();
      }
    };
    handler.post(runnable);
  }
}
