/*
 * Sets a repeating daily alarm that broadcasts to DataPreloadTask, using the window in
 * ScheduleConfig. onStart caches the AlarmManager and then calls scheduleDailyTask.
 * scheduleDailyTask shifts the hours, picks a per-device delay slot, replaces any earlier alarm
 * and stops the service. The shifted endHour and endMinute are left in public static fields, which
 * DataPreloadTask reads as its cutoff.
 */
package com.quadetec.android.quadetec.data.preload;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.Calendar;
import java.util.Date;

public class DataPreload extends Service
{	
	/**
	 * The list of asset names is shared with ScheduleConfig and DataPreloadTask, and whichever of
	 * them reads the assets first fills it.
	 */
	public static String[] assetNames;
	/**
	 * These hours already include the plus-eight shift and are wrapped into 0–23.
	 */
	public static int startHour;
	public static int startMinute;
	public static int endHour;
	public static int endMinute;
	private static String hashKey = "";
	private static int delaySeconds;
	/**
	 * scheduleDailyTask is static but uses this field, which is set only in onStart, so onStart
	 * must run first.
	 */
	private static AlarmManager alarmManager;

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);

		if(alarmManager == null)
			alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		scheduleDailyTask();
	}

	public static void scheduleDailyTask()
	{			
		// Each "HH:MM" value is split on the colon and 8 is added to the hour. For example, start
		// "22:30" gives hour 30 and minute 30, and the wrap below turns hour 30 into 6.
		startHour  = Integer.parseInt(ScheduleConfig.startTime.split(":")[0])+8;
		startMinute = Integer.parseInt(ScheduleConfig.startTime.split(":")[1]);
		endHour  = Integer.parseInt(ScheduleConfig.endTime.split(":")[0])+8;
		endMinute = Integer.parseInt(ScheduleConfig.endTime.split(":")[1]);
			
		if(startHour >= 24)
			startHour = startHour - 24;
		
		if(endHour >= 24)
			endHour = endHour - 24;		
		
		Calendar startTime = Calendar.getInstance();
		
		startTime.set(Calendar.HOUR_OF_DAY, startHour);
		startTime.set(Calendar.MINUTE, startMinute);
		startTime.set(Calendar.SECOND, 0);
		
		// The device id's hash modulo groupCount picks a slot, and each slot adds interval
		// seconds. For example, hash 1234567 with groupCount 10 and interval 30 gives slot 7 and a
		// 210-second delay. groupCount must be non-zero. A null id keeps the previous slot.
		hashKey = SystemUtils.getDeviceId();
		if (hashKey != null)
			delaySeconds = Math.abs(hashKey.hashCode());		
		delaySeconds = delaySeconds % ScheduleConfig.groupCount;	
		
		startTime.add(Calendar.SECOND, delaySeconds * ScheduleConfig.interval);
		Date f_startTime = startTime.getTime();
		
		Calendar endTime = Calendar.getInstance();
		endTime.set(Calendar.HOUR_OF_DAY, endHour);
		endTime.set(Calendar.MINUTE, endMinute);
		
		Log.d("DataPreload", "modifyTime = "+CredentialStore.getModifyTime());
		
		Log.d("DataPreload", "啟動時間 = " + f_startTime);
		Log.d("DataPreload", "啟動時間 = " + startHour);
		Log.d("DataPreload", "啟動時間 = " + endHour);
		Log.d("DataPreload", "啟動時間 = " + endTime.get(Calendar.DATE));
		

		// if now > endTime, a next tomorrow schedule
		if((f_startTime.before(new Date()))&&(new Date().after(endTime.getTime()))&&(startHour < endHour))
			f_startTime = f_startTime = addDays(f_startTime, 1);
		Log.d("DataPreload", "啟動時間 = " + f_startTime);
				
		// The same target and request code 0 make this match earlier PendingIntents, so cancel
		// clears the old alarm and only one stays set.
		final Intent intent = new Intent(Quadetec.getAppContext(), DataPreloadTask.class);
		final PendingIntent  pendingIntent = PendingIntent.getBroadcast(Quadetec.getAppContext(), 0, intent, 0);
		
		alarmManager.cancel(pendingIntent);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, f_startTime.getTime(), AlarmManager.INTERVAL_DAY, pendingIntent);		
		
		Quadetec.getAppContext().stopService(new Intent(Quadetec.getAppContext(), DataPreload.class));
	}
	
	/**
	 * Calendar handles month and year rollover.
	 */
	public static Date addDays(Date date, int days)
	{
	  Calendar cal = Calendar.getInstance();
	  cal.setTime(date);
	  cal.add(Calendar.DATE, days);
	  return cal.getTime();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{				
		return null;
	}	
}
