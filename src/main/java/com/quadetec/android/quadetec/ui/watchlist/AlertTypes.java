package com.quadetec.android.quadetec.ui.watchlist;

import com.quadetec.android.q98.AppResources;

/**
 * Alert type tables. Each index in indices matches the label at the same position in labelRes.
 */
public class AlertTypes {

	/** Price alerts fill the trade price from the quote and lock it (trade entry). */
	public static boolean enabled = false;
	/** Hides the remove button of the holdings detail. */
	public static boolean removeHidden = false;

	public static final int indices[] = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	/**
	 * Its length sizes the alertEnabled and alertValues arrays in NotifySetting.
	 */
	public static final int labelRes[] = {AppResources.StringRes.Notification_Volume,
			/** 目標價(高) */AppResources.StringRes.Notification_TargetPrice_Higher,
			/** 目標價(低) */AppResources.StringRes.Notification_TargetPrice_Lower,
			/** 上漲停損 */AppResources.StringRes.Notification_RiseStop,
			/** 下跌停損 */AppResources.StringRes.Notification_FallStop,
			/** 漲幅 */AppResources.StringRes.Notification_RiseRate,
			/** 跌幅 */AppResources.StringRes.Notification_FallRate,
			/** 今日最高 */AppResources.StringRes.Notification_TodayHighest,
			/** 今日最低 */AppResources.StringRes.Notification_TodayLowest};
}
