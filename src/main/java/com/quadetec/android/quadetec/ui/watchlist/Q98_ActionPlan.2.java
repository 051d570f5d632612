package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.WiselyNotifyDb;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

// Action-plan screen listing the watched symbols with their long/short alert conditions.
public class Q98_ActionPlan extends ParentActivity {
   private static final int REFRESH_FETCH = 1;

    ResponsiveProgressDialog progressDialog;

   int buyStrategyIndex;
   int sellStrategyIndex;
   PositionManager positionManager;
   int selectedRow;
   int currentTab;

   private List<String> watchCodes = new ArrayList<String>();


   ActionPlanAdapter listAdapter;
   StrategyAdapter strategyAdapter;
   private ListViewHeadScroll headScroll;
   Activity activity;

   FontFitTextView longBuyLabel;
   FontFitTextView longSellLabel;
   FontFitTextView highLabel;
   FontFitTextView labelFour;
   FontFitTextView labelFive;
   FontFitTextView labelSix;
   FontFitTextView label5;
   FontFitTextView item2_8Label;
   FontFitTextView channelDownLabel;
   FontFitTextView changeLabel;
   FontFitTextView crossLabel;
   FontFitTextView divergeLabel;
   FontFitTextView biasLabel;


   WatchListNotifyStore notifyDb2;

   String selectedCode;

   final String cacheKey = "NAME";

   final String[] childFromKeys = new String[]{"NAME"};

    final int[] childToIds = new int[]{android.R.id.text1};
    private androidx.appcompat.app.d actionDialog;
    androidx.appcompat.app.d strategyDialog;

   MainButton buttonB;
   MainButton actionButton;

   private boolean changed = false;
   androidx.appcompat.app.d dialog2;
   public androidx.appcompat.app.d dialogThree;
   public androidx.appcompat.app.d dialogFour;
   public androidx.appcompat.app.d dialogFive;
   public androidx.appcompat.app.d dialogSix;
   public androidx.appcompat.app.d dialogSeven;



    WiselyNotifyDb notifySettingDb = new WiselyNotifyDb(Quadetec.getAppContext(),"db_UpdateWiselyNotifySettingValueTable");


    IndicatorDatabase indicatorDb = new IndicatorDatabase(Quadetec.getAppContext(),"db_IndicatorFakeLineDataTable");


    private int statePosition = -1;

    private boolean costTypeDialogShown = false;
    private boolean buyStrategyDialogShown = false;
    private boolean sellStrategyDialogShown = false;
    private boolean manualDialogShown = false;
    private boolean lossDialogShown = false;
    private boolean lossUpDialogShown = false;
    private boolean profitDialogShown = false;
    private boolean profitUpDialogShown = false;


    LinearLayout alertLayout3;


   public boolean active=true;

   public Q98_ActionPlan(){
   }




    /*
     * Handler for Thread
     */
    Handler handler = new Handler() {

       @Override
       public void handleMessage(Message msg) {
          // Only message 0 starts the notify thread; any other message is ignored.
          if (msg.what == 0) {
            startNotifyThread();

          }
       }
    };

    Runnable refreshRunnable = new Runnable() {
       public void run() {
           // Runs only while the refresh mode is REFRESH_FETCH.
           if (refreshMode == REFRESH_FETCH) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       startNotifyThread();
                   }
               });
           }

       }
    };

  int lastOrientation=-1;
    boolean landscape = false;

    private int refreshMode = REFRESH_FETCH;
    boolean autoRefresh = true;
    


    @Override
    protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       // -1 until a position is stored.
       outState.putInt("statePosition", statePosition);
       // Every flag is written as true or false on each save, so a restored bundle always holds
       // all eight keys.
       if(dialog2!=null&&dialog2.isShowing())
       {
          outState.putBoolean("isCostTypeDialogShow", true);
       }
       else
       {
          outState.putBoolean("isCostTypeDialogShow", false);
       }
       // One dialog serves both buy and sell strategies, so actionType (0 buy, 1 sell) decides
       // which flag is set.
       if(actionDialog!=null&&actionDialog.isShowing()&&actionType==0)
       {
          outState.putBoolean("isBuyStrategyDialogShow", true);
       }
       else
       {
          outState.putBoolean("isBuyStrategyDialogShow", false);
       }
       if(actionDialog!=null&&actionDialog.isShowing()&&actionType==1)
       {
          outState.putBoolean("isSellStrategyDialogShow", true);
       }
       else
       {
          outState.putBoolean("isSellStrategyDialogShow", false);
       }
       if(dialogThree!=null&&dialogThree.isShowing())
       {
          outState.putBoolean("isManualDialogShow", true);
       }
       else
       {
          outState.putBoolean("isManualDialogShow", false);
       }
       if(dialogFour!=null&&dialogFour.isShowing())
       {
          outState.putBoolean("isLossDialogShow", true);
       }
       else
       {
          outState.putBoolean("isLossDialogShow", false);
       }
       if(dialogFive!=null&&dialogFive.isShowing())
       {
          outState.putBoolean("isLossUpDialogShow", true);
       }
       else
       {
          outState.putBoolean("isLossUpDialogShow", false);
       }
       if(dialogSix!=null&&dialogSix.isShowing())
       {
          outState.putBoolean("isProfitDialogShow", true);
       }
       else
       {
          outState.putBoolean("isProfitDialogShow", false);
       }
       if(dialogSeven!=null&&dialogSeven.isShowing())
       {
          outState.putBoolean("isProfitUpDialogShow", true);
       }
       else
       {
          outState.putBoolean("isProfitUpDialogShow", false);
       }


    }

    // Listeners
    private WiselyNotifyService.AlertCallback notifyListener = new WiselyNotifyService.AlertCallback() {
       @Override
       public void onAlert(String rowId) {
            // Alert conditions for the reported row are saved against the current watch list.
            synchronized (rowId) {
                saveAlertCondition(rowId, notifyDb2,watchCodes);
            }
       }
    };



    private RealtimeQuoteCache.ItemUpdateListener quoteListener = new RealtimeQuoteCache.ItemUpdateListener(){

      @Override
      public void onItemUpdated(PortfolioEntry entry) {

       // Updates for symbols outside the watch list are dropped.
       if(watchCodes.contains(entry.getKey())) {
         // Alert conditions are only saved under realtime quotes and only for symbols with an
         // action target. The refresh below runs for every watched update either way.
         if (Quadetec.isRealtimeQuote()) {
             RealtimeQuoteCache quote = entry.realtime;

             if(hasActionTarget(entry.getKey()))
             {

                 saveAlertCondition(entry.getKey(), notifyDb2,watchCodes);


             }

         }
          scheduleRefresh();
       }
      }

   };

    private eq_paser.ScreenerListener eqListener = new eq_paser.ScreenerListener() {
      @Override
      public void onResult(int queryType, int page, int totalCount, int hasData, List<eq_paser.resultitem> items, String msg) {

         defaultFunType = totalCount;

          Log.e("Nora", "更新提示  "+queryType+":totalcount");


          // Stored results for this query are cleared before the new codes go in, so codes from an
          // earlier run never linger.
          AlertScreener.deleteDivergence(queryType);//先清空

          for(int i = 0;i< items.size();i++)
         {
             AlertScreener.insertDivergence(queryType, items.get(i).getCode(), totalCount, hasData);//再存新的

         }
          if(hasData==0)
          {
              // An empty result is stored as a row with an empty code, so "queried, nothing found"
              // stays apart from "not yet queried".
              AlertScreener.insertDivergence(queryType, "", totalCount, hasData);//將查詢結果為空者儲存

          }

          // Queries run as an endless chain: with four conditions the order is 0, 1, 2, 3, 0, ...
          // A queryType past the last index ends the chain.
          if (queryType < AlertScreener.conditions.length-1)//未到上限
          {
              runEquationScreener(queryType+1,true);//換下個查詢
          }
          else if(queryType == AlertScreener.conditions.length-1)
          {
              runEquationScreener(0,true);//從頭查詢
          }

      }
   };

    /**
    Listener for Buttons
     */

    private View.OnClickListener buttonClickListener = new View.OnClickListener(){

      @Override
      public void onClick(View v) {


          // Long mode. The chain is stopped before run() restarts it, so only one 900 ms blink
          // chain is ever queued; without the removal each tap would add another chain and the
          // blink would speed up.
          if(v.getId() ==AppResources.IdRes.bt_more)//開多
         {
            highlightEnabled= false;
            cancelled = false;
            setMoreDown(true);
            timerHandler.removeCallbacks(scrollRunnable);
            scrollRunnable.run();
             runOnUiThread(new Runnable(){
                 @Override
                 public void run() {

                     Q98_ActionPlan.this.showProgress();
                     // In long mode the first pair of columns reads profit then loss (SP, SL); the
                     // short-mode branch swaps this order.
                     Q98_ActionPlan.this.longBuyLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_item_long_buy));
                     Q98_ActionPlan.this.longSellLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_item_long_sell));
                     Q98_ActionPlan.this.highLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SP));
                     Q98_ActionPlan.this.labelFour.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SL));

                     Q98_ActionPlan.this.labelFive.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SP));
                     Q98_ActionPlan.this.labelSix.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SL));
                     Q98_ActionPlan.this.label5.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBL));
                     Q98_ActionPlan.this.item2_8Label.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBP));

                     if (Quadetec.isTrendProduct())
                     {
                         Q98_ActionPlan.this.crossLabel.setText(AppResources.StringRes.Q98K_cross);
                         Q98_ActionPlan.this.divergeLabel.setText(AppResources.StringRes.Q98K_diverge);
                         Q98_ActionPlan.this.biasLabel.setText(AppResources.StringRes.Q98K_bias);

                         Q98_ActionPlan.this.channelDownLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBP));
                         Q98_ActionPlan.this.changeLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBL));
                     }
                     else {
                         Q98_ActionPlan.this.crossLabel.setText(AppResources.StringRes.Q98K_cross);
                         Q98_ActionPlan.this.divergeLabel.setText(AppResources.StringRes.Q98K_diverge);
                         Q98_ActionPlan.this.biasLabel.setText(AppResources.StringRes.Q98K_bias);
                     }
                     headScroll.scrollTo(0, 0);
                     actionButton.setSelected(true);
                     buttonB.setSelected(false);
                 }
             });

            // Loading runs off the UI thread. The finally block still binds the adapter, closes
            // the progress dialog and schedules the refresh when loading throws, so the dialog
            // can't be left showing.
            new Thread(new Runnable() {
               public void run(){
                   try {
                       // Long mode uses detail store 0 and condition set 1; the short branch uses
                       // 1 and 2. The two must stay paired.
                       initDetailStore(0);
                       // The store is created on first use here on the worker thread.
                       if (notifyDb2==null) notifyDb2 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
                       notifyDb2.loadConditions(1);

                       filterWatchedSymbols();

                       initSumStore();
                       loadNotifyConditions(activity, isMoreDown(), notifyDb2, watchCodes, positionManager, false, isMoreDown(), activity);

                   }finally{
                       runOnUiThread(new Runnable(){

                           @Override
                           public void run() {
                               Log.d("20151125","showshow");
                               try{
                                   // A failure while binding is ignored so the dismiss below is
                                   // still reached.
                                   headScroll.getListView().setAdapter(listAdapter);
                               }catch (Exception e){

                               }

                               if (progressDialog !=null && progressDialog.isShowing()) {
                                   progressDialog.dismiss();
                               }

                               // Starts the notify refresh 500 ms after the list is bound.
                               handler.postDelayed(refreshRunnable, 500);
                           }
                       });
                   }
               }
            }).start();
         }
         else if(v.getId() ==AppResources.IdRes.bt_zero )//平倉
         {
            highlightEnabled= false;
            cancelled = false;
            setMoreDown(false);
                timerHandler.removeCallbacks(scrollRunnable);
             scrollRunnable.run();
             runOnUiThread(new Runnable(){
                 @Override
                 public void run() {
                     Q98_ActionPlan.this.showProgress();
                     Q98_ActionPlan.this.longBuyLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_item_long_buy));
                     Q98_ActionPlan.this.longSellLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_item_long_sell));
                     Q98_ActionPlan.this.highLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SL));
                     Q98_ActionPlan.this.labelFour.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SP));

                     Q98_ActionPlan.this.labelFive.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SL));
                     Q98_ActionPlan.this.labelSix.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_SP));

                     Q98_ActionPlan.this.label5.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBL_S));
                     Q98_ActionPlan.this.item2_8Label.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBP_S));
                     if (Quadetec.isTrendProduct())
                     {
                         Q98_ActionPlan.this.crossLabel.setText(AppResources.StringRes.Q98K_cross);
                         Q98_ActionPlan.this.divergeLabel.setText(AppResources.StringRes.Q98K_diverge);
                         Q98_ActionPlan.this.biasLabel.setText(AppResources.StringRes.Q98K_bias);

                         Q98_ActionPlan.this.channelDownLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBL_S));
                         Q98_ActionPlan.this.changeLabel.setText(Q98_ActionPlan.this.getResources().getString(AppResources.StringRes.Q98K_LBP_S));
                     }
                     else {
                         Q98_ActionPlan.this.crossLabel.setText(AppResources.StringRes.Q98K_cross);
                         Q98_ActionPlan.this.divergeLabel.setText(AppResources.StringRes.Q98K_diverge);
                         Q98_ActionPlan.this.biasLabel.setText(AppResources.StringRes.Q98K_bias);
                     }

                     headScroll.scrollTo(0, 0);
                     buttonB.setSelected(true);
                     actionButton.setSelected(false);

                 }
             });
            new Thread(new Runnable() {
               public void run(){
                   try {
                       initDetailStore(1);
                       if (notifyDb2==null) notifyDb2 = new WatchListNotifyStore(activity, "db_NotifyAndAlertCondition");
                       notifyDb2.loadConditions(2);
                       filterWatchedSymbols();

                       initSumStore();
                       loadNotifyConditions(activity, isMoreDown(), notifyDb2, watchCodes, positionManager, false, isMoreDown(), activity);
                   }finally{
                       runOnUiThread(new Runnable(){
                           @Override
                           public void run() {
                               Log.d("20151125","showshow");
                               try{
                                   headScroll.getListView().setAdapter(listAdapter);
                               }catch (Exception e){

                               }

                               if (progressDialog !=null && progressDialog.isShowing()) {
                                   progressDialog.dismiss();
                               }

                               handler.postDelayed(refreshRunnable, 500);
                           }
                       });
                   }
               }
            }).start();
         }
         else if(v.getId() ==AppResources.IdRes.add_btn) //執行設定
         {

            // The settings screen gets the current long/short mode as "shortOrlong" and is started
            // with request code 0.
            Intent intent = new Intent();
           Bundle bundle = new Bundle();
          bundle.putBoolean("shortOrlong",isMoreDown());
            intent.putExtras(bundle);

            intent.setClass(Q98_ActionPlan.this, Q98_ActionPlanSettingActivity.class);
            Q98_ActionPlan.this.startActivityForResult(intent, 0);
         }

      }
    };

    public boolean isPaused = false;




   public static int defaultFunType = AlertScreener.getTodayDate();
    Handler delayHandler = new Handler();
    boolean highlightEnabled = false;
    public Handler timerHandler = new Handler();
    // Toggles the highlight every 900 ms while the screen is active
    Runnable scrollRunnable = new Runnable()
    {
        // When paused the highlight is forced off and no refresh runs, but the runnable still
        // reposts itself, so the chain only stops when its callbacks are removed.
        public void run()
        {
            if (!isPaused) {
                highlightEnabled = !highlightEnabled;
                scheduleRefresh();
            }else{
                highlightEnabled = false;
            }

            timerHandler.postDelayed(scrollRunnable, 900);
        }
    };

    boolean cancelled = false;
    boolean dirty = false;
    private TextWatcher maxLengthWatcher = new TextWatcher() {
        boolean overLimit = false;

        @Override
        public void onTextChanged(CharSequence paramCharSequence, int start,
                int before, int count) {
            // A value may hold 7 characters when it contains a decimal point and 6 when it
            // doesn't. For example "1234567" becomes "123456" and "123.4567" becomes "123.456".
            if(paramCharSequence.toString().contains(".") && paramCharSequence.toString().length()>7) overLimit = true;
            else if( !paramCharSequence.toString().contains(".") && paramCharSequence.toString().length()>6) overLimit = true;
            else overLimit = false;

        }

        @Override
        public void beforeTextChanged(CharSequence paramCharSequence,
                int paramInt1, int paramInt2, int paramInt3) {

        }

        @Override
        public void afterTextChanged(Editable ed) {
            // replace() fires this watcher again. The shortened text is then within the limit, so
            // overLimit turns false and the second pass leaves it alone.
            if(overLimit && ed.toString().contains(".")) {
                ed.replace(0, ed.toString().length(), ed.toString().substring(0,7));
            } else if (overLimit && ! ed.toString().contains(".")) {
                ed.replace(0, ed.toString().length(), ed.toString().substring(0,6));
            }
        }
    };

    AdapterView.OnItemClickListener firstItemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

         // List position 6 is stored as strategy -1; positions 0 to 5 are stored as they are.
         int strategy = position;
         if(position==6) strategy = -1;
         String commodityID = selectedCode;
          // The row is updated in the long or short table, depending on the mode shown.
          String tableName = isMoreDown()?"WatchListNotifyCondition_long":"WatchListNotifyCondition_short";
          ContentValues values = new ContentValues();
          values.put("_strategy_in", strategy);
          // Changing the entry strategy resets its target to "0", both in the table and in the
          // in-memory setting below.
          values.put("_target_in", "0");
          notifyDb2.updateRows(tableName, values, "_commodityID=?", new String[]{commodityID});

            // settingMap must hold an entry for selectedCode, otherwise this call fails with a
            // NullPointerException.
            if(isMoreDown())
         WiselyNotifySetting.settingMap.get(commodityID).setLongTarget("0");
            else
         WiselyNotifySetting.settingMap.get(commodityID).setShortTarget("0");
         scheduleRefresh();
          startNotifyThread();
          strategyAdapter.notifyDataSetChanged();
          // The list and the notify thread are refreshed before the dialog closes, so the new
          // strategy shows at once.
          strategyDialog.dismiss();
      }

   };

   AdapterView.OnItemClickListener secondItemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

         // Same mapping as the entry listener (position 6 stored as -1), but it writes the exit
         // columns _strategy_out and _target_out.
         int strategy = position;
         if(position==6) strategy = -1;
         String commodityID = selectedCode;
          String tableName = isMoreDown()?"WatchListNotifyCondition_long":"WatchListNotifyCondition_short";
        ContentValues values = new ContentValues();
        values.put("_strategy_out", strategy);
          values.put("_target_out", "0");
          notifyDb2.updateRows(tableName, values, "_commodityID=?", new String[]{commodityID});
          if(isMoreDown())
         WiselyNotifySetting.settingMap.get(commodityID).setLongTarget("0");
          else
              WiselyNotifySetting.settingMap.get(commodityID).setShortTarget("0");
          scheduleRefresh();
            startNotifyThread();
         strategyAdapter.notifyDataSetChanged();
         strategyDialog.dismiss();

      }

   };

    private int actionType;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1,
                              int position, long arg3) {

         String id = selectedCode;
         // The tapped position and the selected symbol are passed on to update that symbol's
         // notify prices.
         updateNotifyPrices(position, selectedCode);


      }

   };

}
