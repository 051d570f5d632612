/*
 * Holds the preload window and settings parsed from "ta_schedule.ini". The static block loads them
 * from the private file if it exists, otherwise from the asset. A load parses only while the
 * preload preference is on, and then starts DataPreload, so every successful load also resets the
 * alarm. The schedule date is packed as years since 1960 from bit 9 up, month 1–12 in bits 5–8 and
 * day in bits 0–4. It is read from and written to the file's modification time.
 */
package com.quadetec.android.quadetec.data.preload;

import android.content.Context;
import android.content.Intent;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.setting.Q98_PreferencesSetting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScheduleConfig
{
	public static int enabled;
	public static int interval;
	public static String startTime;
	public static String endTime;
	public static int groupCount;

	/**
	 * This value is sent by requestSchedule until a successful load replaces it.
	 */
	private static int scheduleDate = 33;

	static
	{
		if(appContext().getFileStreamPath("ta_schedule.ini").exists())
			loadFromInternal();
		else
			loadFromAssets();
	}

	/**
	 * Reads key=value lines only after a line containing "non-port-ta", up to the next line
	 * containing "[". Keys match by substring in the order shown. A missing key keeps its earlier
	 * value. A non-numeric value throws NumberFormatException, which this method does not catch.
	 */
	static void parseSchedule(BufferedReader in)
	{
		try
		{
			String line;
			while((line = in.readLine()) != null)
			{
				if(line.contains("non-port-ta"))
				{
					while((line = in.readLine()) != null && !line.contains("["))
					{
						if(line.contains("enable"))
							enabled = Integer.parseInt(line.split("=")[1].trim());
						else if(line.contains("interval"))
							interval = Integer.parseInt(line.split("=")[1].trim());
						else if(line.contains("start_time"))
							startTime = line.split("=")[1].trim();
						else if(line.contains("end_time"))
							endTime = line.split("=")[1].trim();
						else if(line.contains("group-cnt"))
							groupCount = Integer.parseInt(line.split("=")[1].trim());
					}
				}
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static Context appContext()
	{
		return Quadetec.getAppContext();
	}
	
	static int getScheduleDate()
	{
		return scheduleDate;
	}

	private static void readScheduleDate()
	{
		File f = appContext().getFileStreamPath("ta_schedule.ini");
		if (f.exists())
		{
			Calendar c = new GregorianCalendar();
			c.setTimeInMillis(f.lastModified());
			// The month term is (month+1) << 5 because + binds tighter than <<. For example, a
			// year offset of 40, month 3 and day 15 give 20480 | 96 | 15 = 20591.
			scheduleDate = (c.get(Calendar.YEAR) - 1960) << 9;
			scheduleDate |= c.get(Calendar.MONTH) + 1 << 5;
			scheduleDate |= c.get(Calendar.DATE);
		}
	}

	static void writeScheduleDate(int scheduleDate)
	{
		File f = appContext().getFileStreamPath("ta_schedule.ini");
		if (f.exists())
		{
			// This reverses readScheduleDate: the month is masked to 4 bits and reduced by one for
			// Calendar, and the day is masked to 5 bits.
			Calendar c = new GregorianCalendar((scheduleDate >> 9) + 1960, (scheduleDate >> 5 & 0xF) - 1, scheduleDate & 0x1F);
			f.setLastModified(c.getTimeInMillis());
		}
	}

	/**
	 * Returns true only when there is a reader and preload is on. The reader is closed on both
	 * paths.
	 */
	private static boolean loadSchedule(BufferedReader r) throws IOException
	{
		if(r != null && Q98_PreferencesSetting.isReceivingPreload(Quadetec.getAppContext()))
		{
			parseSchedule(r);
			r.close();
			Quadetec.getAppContext().startService(new Intent(Quadetec.getAppContext(), DataPreload.class));
			return true;
		}
		if(r != null)
			r.close();
		return false;
	}

	/**
	 * MODE_PRIVATE replaces the file and MODE_APPEND extends it. Write errors are only logged.
	 */
	static void saveSchedule(byte[] scheduleData, int fileOpenMode)
	{
		try
		{
			OutputStream out = new BufferedOutputStream(appContext().openFileOutput("ta_schedule.ini", fileOpenMode));
			out.write(scheduleData);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	static void loadFromInternal()
	{
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(new BufferedInputStream(appContext().openFileInput("ta_schedule.ini")), "UTF-8"));
			// The date is taken from the file's timestamp only after a successful load.
			if (loadSchedule(r))
				readScheduleDate();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	private static void loadFromAssets() 
	{
		try
		{
			// If no asset is named "ta_schedule.ini", nothing is parsed and the fields keep their
			// defaults: null strings and zero ints.
			if(DataPreload.assetNames == null)
				DataPreload.assetNames = appContext().getAssets().list("");

			for(String fileName : DataPreload.assetNames)
			{
				if(fileName.equals("ta_schedule.ini"))
				{
					BufferedReader r = new BufferedReader(new InputStreamReader(new BufferedInputStream(appContext().getAssets().open("ta_schedule.ini")), "UTF-8"));
					if (loadSchedule(r))
						scheduleDate = 0x638F;
					return;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This only sends the request. The settings change later, when ScheduleResponseHandler runs.
	 */
	public static void refresh()
	{
		ScheduleCommand.requestSchedule();
	}
}
