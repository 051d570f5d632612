/*
 * Keeps the last chosen CommodityInfo in static fields mirrored to the private SharedPreferences
 * file "InfoPref". load must run first: it opens the file and reads the saved values. Until then
 * prefs is null, so save and clear change only the static fields and write nothing.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

public class InfoPreferences {

	static SharedPreferences prefs;
	
	private static String commodity = "";
	private static int typeNumber = 0;
	private static int channelNumber = 0;
	private static int showTypeId = 0;

	public static void load(Context context) {		
		
		prefs = context.getSharedPreferences("InfoPref", Context.MODE_PRIVATE);
		
		// Each read falls back to the value already held in memory, so a missing key keeps the
		// current value rather than resetting it.
		commodity = prefs.getString(
				"InfoPref_ExCurrentCommodity",commodity);
		typeNumber = prefs.getInt(
				"InfoPref_TypeNumber",typeNumber);
		channelNumber = prefs.getInt(
				"InfoPref_ChannelNumber",channelNumber);
		showTypeId = prefs.getInt("InfoPref_ShowTypeID",showTypeId);

	}

	public static void save(CommodityInfo info) {
		commodity    = info.getCommodity();
		typeNumber   = info.getTypeNumber();
		channelNumber= info.getChannelNumber();
		showTypeId   = info.getShowTypeId();
		
		
		if(prefs!=null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(
					"InfoPref_ExCurrentCommodity",commodity);
			editor.putInt(
					"InfoPref_TypeNumber",typeNumber);
			editor.putInt(
					"InfoPref_ChannelNumber",channelNumber);
			editor.putInt(
					"InfoPref_ShowTypeID",showTypeId  );
			// commit writes synchronously, so the values are stored by the time save returns.
			editor.commit();
		}
		
	}
	
	public static void clear(){
		// Only the commodity is reset in memory; the three static numbers keep their old values,
		// while the file gets 0 for each.
		commodity=""; 
		if(prefs!=null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("InfoPref_ExCurrentCommodity",commodity);
			editor.putInt("InfoPref_TypeNumber",0);
			editor.putInt("InfoPref_ChannelNumber",0);
			editor.putInt("InfoPref_ShowTypeID",0  );
			editor.commit();
		}
	}

	public static int getTypeNumber() {
		return typeNumber;
	}

	public static int getChannelNumber() {
		return channelNumber;
	}

	public static String getCommodity() {
		return commodity;
	}

	public static int getShowTypeId() {
		return showTypeId;
	}
}
