/*
 * Refreshes stored divergence alerts for each entry of AlertScreener.conditions once a day, then
 * publishes a summary map to the action plan screens. onStartCommand arms a repeating alarm aimed
 * at TrendAlertReciver, and that receiver calls scheduleAlerts. scheduleAlerts registers one
 * eq_paser final callback and starts checkAlertAt at index 0. Each callback stores its results and
 * calls checkAlertAt for the next index, so the walk advances one request at a time. onDestroy
 * clears the callback and cancels the alarm.
 */
package com.quadetec.android.quadetec.data.trend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlanActivity;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlan_V2;

import java.util.List;

public class ActionPlanAlertManager extends Service{
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent alarmIntent = new Intent(this,TrendAlertReciver.class);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Start time 0 is already past, so it fires at once, then every AlarmManager.INTERVAL_DAY (24 h).
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, alarmIntent , PendingIntent.FLAG_IMMUTABLE));
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		eq_paser.setFinalCallback(null);
		
		// The same component and request code 0 make this PendingIntent match the one armed in
		// onStartCommand, which cancel needs in order to find it.
		Intent alarmIntent = new Intent(this,TrendAlertReciver.class);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(PendingIntent.getBroadcast(this, 0, alarmIntent , PendingIntent.FLAG_IMMUTABLE));
	}
	
	public static void checkAlertAt(int index,boolean updateDivergenceData){
		// Ends the walk when the index is past the last condition.
		if(index>=AlertScreener.conditions.length)
		   return;
		
		final String condition = AlertScreener.conditions[index];
		int categoryId = index;
		int todayDate = AlertScreener.getTodayDate();
		
		if(AlertScreener.getDivergenceAlert(index)>=todayDate&&updateDivergenceData){ // 對應的日期已有背離資料
			if(AlertScreener.getDivergenceAlert(index)==todayDate){// 合併所有的Action plan分類為一個摘要
				 // Today's data already exists for this index, so the walk moves straight on to
				 // the next one; only the last index builds the summary.
				 if(index<AlertScreener.conditions.length-1){
					   checkAlertAt(index+1,true);
				 }else{
					   if(AlertScreener.findMismatchIndex()==999){
						   
						   // Both statics end up holding the same map, built from the current
						   // portfolio's symbols.
						   Q98_ActionPlanActivity.actionFlags = AlertScreener.buildDivergenceMap(PortfolioManager.getCurrentPortfolio().symbols);
						   Q98_ActionPlan_V2.actionPlanNames =  Q98_ActionPlanActivity.actionFlags;
					   }else{
						  // Passing false forces the outer else branch, so that index is deleted
						  // and requested again whatever its stored date.
						  checkAlertAt(AlertScreener.findMismatchIndex(),false);
					   }
				 }
			}else{
				 // 從伺服器查詢
				 String categoryIds = eq_paser.getCategoryIds();
			     // For example "3&7" becomes {3, 7}; a piece that is not a number makes
			     // Integer.valueOf throw NumberFormatException.
			     String[] catArr = categoryIds.split("&");
			     Integer[] catIds = new Integer[catArr.length];
			     for(int i=0;i<catIds.length;++i) {
			         catIds[i] = Integer.valueOf(catArr[i]);
			     }
		        eq_paser.requestEquationsAlt(catIds, condition, categoryId, 9999, 1,1,false);
			}
		}else{
			// Old rows for this index are removed before the request, so the callback's inserts
			// replace them rather than add to them.
			AlertScreener.deleteDivergence(index);
			 // 開始計算Trend Alert
			 String categoryIds = eq_paser.getCategoryIds();
		     String[] catArr = categoryIds.split("&");
		     Integer[] catIds = new Integer[catArr.length];
		     for(int i=0;i<catIds.length;++i) {
		         catIds[i] = Integer.valueOf(catArr[i]);
		     }
	        eq_paser.requestEquationsAlt(catIds, condition, categoryId, 9999, 1,1,false);
		}
	}
	
	public static void scheduleAlerts(){
        eq_paser.setFinalCallback(new com.quadetec.android.quadetec.data.equationscreener.eq_paser.FinalResultCallback() {
			
			@Override
			public void onFinalResult(int type, int market, int datatime,
					int totalCount, List<eq_paser.resultitem> result, String title) {
				Log.e("Kai", "更新提示  "+type+":totalcount:"+totalCount+",datatime:"+datatime);
				AlertScreener.deleteDivergence(type);
				for(int k=0;k<result.size();++k){
					eq_paser.resultitem item = result.get(k);
					if(item!=null)
					AlertScreener.insertDivergence(type,item.getCode() , AlertScreener.getTodayDate(), totalCount);
				}
				// With no results, a row with an empty code still records today's date and the
				// zero count for this category.
				if(totalCount ==0){
					AlertScreener.insertDivergence(type,"" , AlertScreener.getTodayDate(), totalCount);
				}
				
				// Each result advances to the next index. After the last one the walk restarts at
				// 0, passes over indexes already dated today, and the last index then reaches the
				// summary branch.
				if(type<AlertScreener.conditions.length-1){
				   checkAlertAt(type+1,true);
				}else if(type == AlertScreener.conditions.length-1){
					checkAlertAt(0,true);
				}
			}
		});
		
		// The callback must be set before this first call, because each result relies on it to
		// continue the walk.
		checkAlertAt(0,true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
