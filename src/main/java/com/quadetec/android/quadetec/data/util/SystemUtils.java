/*
 * Gathers static helpers used across the app: message and security type codes, screen and device
 * checks, wiping of local user data, asset and file copying, date and time-zone arithmetic, and a
 * bit-level codec for packed market data. Most helpers reach shared state through the application
 * context from Quadetec and the PreferenceStore instance. The wipe path runs clearAllLocalData,
 * which deletes database rows, portfolio files and preferences, reseeds the default items and ends
 * with resetCandlestickState. The codec types share one convention: positions count bits, most
 * significant bit first, and BitReader, PriceBitReader and BitWriter hand the raw bit work to
 * BitUtils.
 */
package com.quadetec.android.quadetec.data.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.cache.PortfolioDatabase;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickDataProvider;
import com.quadetec.android.quadetec.data.equationscreener.TrackDatabase;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.preload.DataPreload;
import com.quadetec.android.quadetec.ui.candlestick.CandlestickAllEditerActivty;
import com.quadetec.android.quadetec.ui.setting.PortfolioSyncTask2;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SystemUtils
{
	private static List<Object> pendingItems = new ArrayList<Object>();
	
	/**
	 * The first fourteen constants use their ordinal as code and the last three use fixed codes
	 * outside that range, so toCode and fromCode round-trip every constant.
	 */
	public enum MessageType
	{
		RT, Securities, TA, News, Command, ConsultancyVIP, KPI, Miscellaneous, bRT, bSecurities, bTA, undefined, bCommand, EOD, EqForCoin, EqForMonth, ProtocolBuffer;

		/**
		 * Maps the argument, not the receiver, to its code: RT through EOD give their ordinal (0
		 * to 13), EqForCoin 100, EqForMonth 150 and ProtocolBuffer 103. A constant inserted before
		 * EOD would shift the ordinals after it and change their codes.
		 */
		public int toCode(MessageType type)
		{
			switch (type)
			{
			case RT:
			case Securities:
			case TA:
			case News:
			case Command:
			case ConsultancyVIP:
			case KPI:
			case Miscellaneous:
			case bRT:
			case bSecurities:
			case bTA:
			case undefined:
			case bCommand:
			case EOD:
				return type.ordinal();

			case EqForCoin:
				return 100;

			case EqForMonth:
				return 150;

			case ProtocolBuffer:
				return 103;

			default:
				return -1;
			}
		}

		/**
		 * The three fixed codes are matched first, 0 to 13 index into values(), and anything else,
		 * such as 14 or -1, returns null, so callers must check for null; code 8 gives bRT.
		 */
		public static MessageType fromCode(int code)
		{
			switch (code)
			{
			case 100:
				return EqForCoin;

			case 150:
				return EqForMonth;

			case 103:
				return ProtocolBuffer;

			default:
			{
				// The upper bound 13 is the ordinal of EOD; without it codes 14 to 16 would reach
				// the fixed-code constants by position.
				if (0 <= code && code <= 13)
				{
					return values()[code];
				}
				else
				{
					return null;
				}
			}
			}
		}
	}

	public enum SecurityType
	{
		Null, Stock, Warrant, Index, Future, Option, MarketIndex, ETF, News, Others, Forex, TargetOfFutureOption, Consultancy
	}

	/**
	 * Compares the usable height from getMetrics with the full physical height read through
	 * reflection; a difference is taken to mean a navigation bar takes screen space. A null
	 * activity gives false.
	 */
	public static boolean hasNavigationBar(Activity activity)
	{
		if (activity == null)
		{
			return false;
		}
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		display.getMetrics(realDisplayMetrics);

		// realHeight holds the height from getMetrics; the full physical height goes into
		// displayHeight below.
		int realHeight = realDisplayMetrics.heightPixels;

		// Stays 0 below API 14 or when the reflective call throws, and then the method returns
		// true for any nonzero realHeight.
		int displayHeight = 0;

		// On API 14 to 16 the raw height is reached through getRawHeight by reflection; errors are
		// swallowed so the check never throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			try
			{
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				displayHeight = (Integer) mGetRawH.invoke(display);
			}
			catch (Exception e)
			{
			}
		}
		// From API 17 getRealSize fills the passed Point; only its y field is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			try
			{
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
				displayHeight = realSize.y;
			}
			catch (Exception e)
			{
			}
		}
		return realHeight != displayHeight;
	}

	public static void setSyncEnabled(boolean enabled)
	{
		PreferenceStore.getInstance(Quadetec.getAppContext()).setSyncEnabled(enabled);
	}

	/** The user gave up the expired service for the free version (kept after the data wipe). */
	public static void setFreeVersionChosen(boolean chosen)
	{
		// Stored as an int flag, 1 for true and 0 for false; isFreeVersionChosen treats only 1 as
		// chosen.
		PreferenceStore.getInstance(Quadetec.getAppContext()).putInt("free_version_chosen", chosen ? 1 : 0);
	}

	public static boolean isFreeVersionChosen()
	{
		return PreferenceStore.getInstance(Quadetec.getAppContext()).getInt("free_version_chosen") == 1;
	}

	public static boolean isSyncEnabled()
	{
		return PreferenceStore.getInstance(Quadetec.getAppContext()).isSyncEnabled();
	}

	/**
	 * Clears the editor's static deleted and modified flags, empties the result and search tables,
	 * sets the trend values for indexes 0, 1 and 2 to 5, resets trendlines and defaults, then
	 * clears alert actions and the track table. The provider is closed before AlertScreener and
	 * TrackDatabase are used, so no provider call may follow close.
	 */
	public static void resetCandlestickState()
	{
		CandlestickAllEditerActivty.deleted = false;
		CandlestickAllEditerActivty.modified = false;
		TrackDatabase trackDatabase = new TrackDatabase(Quadetec.getAppContext());
		CandlestickDataProvider candlestickDataProvider = new CandlestickDataProvider(Quadetec.getAppContext());
		candlestickDataProvider.clearTable("CandlestickResult");
		candlestickDataProvider.clearTable("Candlesticksearch");
		candlestickDataProvider.updateTrendAll(0, 5);
		candlestickDataProvider.updateTrendAll(1, 5);
		candlestickDataProvider.updateTrendAll(2, 5);
		candlestickDataProvider.resetTrendline();
		candlestickDataProvider.updateDefaultSettings(CandlestickData.DEFAULT_SETTINGS);
		candlestickDataProvider.updateDefaultUpDown(CandlestickData.DEFAULT_SIZES);
		candlestickDataProvider.close();
		AlertScreener.deleteRows("action", (String) null);
		trackDatabase.clearTable("track");
	}

	/**
	 * Deletes in a fixed order: notify conditions, long and short position sums, saved portfolios,
	 * long and short trade details, notify settings, the portfolio files, then preferences. It
	 * then reseeds the default items and ends with resetCandlestickState. A failure to delete the
	 * files is only printed, so the later steps still run.
	 */
	public static void clearAllLocalData()
	{
		WatchListNotifyStore watchListNotifyStore = new WatchListNotifyStore(Quadetec.getAppContext(), "db_NotifyAndAlertCondition");
		watchListNotifyStore.deleteRows("WatchListNotifyCondition_long", null);
		watchListNotifyStore.deleteRows("WatchListNotifyCondition_short", null);
		watchListNotifyStore.deleteRows("WatchListNotifyCondition", null);
		watchListNotifyStore.closeDatabase();
		// Both instances use the database name stockmanage_sum, with 0 for the long side and 1 for
		// the short side, matching the table each one clears.
		PositionManager longPositions = new PositionManager(Quadetec.getAppContext(), "stockmanage_sum", 0);
		PositionManager shortPositions = new PositionManager(Quadetec.getAppContext(), "stockmanage_sum", 1);
		longPositions.deleteWhere("stockmanageSUM_long", null);
		shortPositions.deleteWhere("stockmanageSUM_short", null);
		longPositions.close();
		shortPositions.close();
		PortfolioDatabase portfolioStore = new PortfolioDatabase(Quadetec.getAppContext(), "portfolio");
		portfolioStore.delete("PortfolioItems", (String) null);
		portfolioStore.delete("portfolios", (String) null);
		portfolioStore.close();
		// The in-memory first portfolio is emptied to match the cleared tables; get(0) throws if
		// PortfolioManager.portfolios is empty.
		PortfolioManager.portfolios.get(0).symbols.clear();
		PortfolioManager.portfolios.get(0).items.clear();
		TradeRepository longTrades = new TradeRepository(Quadetec.getAppContext(), "stockmanage_details", 0);
		TradeRepository shortTrades = new TradeRepository(Quadetec.getAppContext(), "stockmanage_details", 1);
		longTrades.deleteWhere("stockmanageDetails_long", (String) null);
		shortTrades.deleteWhere("stockmanageDetails_short", (String) null);
		longTrades.close();
		shortTrades.close();
		WiselyNotifySetting.clearAll();
		try
		{
			deletePortfolioFiles();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Runs after the tables and in-memory lists are emptied, so what it adds is not removed by
		// the steps above.
		PortfolioManager.addDefaultItems();
		PreferenceStore.reset();
		resetCandlestickState();
	}

	/**
	 * Deletes the two per-market files from the sync folder under the external files directory.
	 * The market checks run in order, so Taiwan wins over China and every other market uses the US
	 * names. Missing files are not an error; IOException is thrown only when either file still
	 * exists after delete.
	 */
	public static void deletePortfolioFiles() throws IOException
	{
		String sPortfolio = "";
		String sMessagingPortfolio = "";
		if (Quadetec.isTaiwanMarket())
		{
			sPortfolio = "QuadeTec-Portfolio-TW.dat";
			sMessagingPortfolio = "QuadeTec-Position-TW.dat";
		}
		else if (Quadetec.isChinaMarket())
		{
			sPortfolio = "QuadeTec-Portfolio-CN.dat";
			sMessagingPortfolio = "QuadeTec-Position-CN.dat";
		}
		else
		{
			sPortfolio = "QuadeTec-Portfolio-US.dat";
			sMessagingPortfolio = "QuadeTec-Position-US.dat";
		}
		String dataFolderPath = getExternalDataDir().getAbsolutePath() + PortfolioSyncTask2.dataFolder;
		File folder = new File(dataFolderPath);
		// mkdir creates only the last level, so the folder is made only when its parent already
		// exists.
		if (!folder.exists())
		{
			folder.mkdir();
		}
		File portfolioFile = new File(dataFolderPath, sPortfolio);
		File messagingFile = new File(dataFolderPath, sMessagingPortfolio);
		portfolioFile.delete();
		messagingFile.delete();
		if (portfolioFile.exists() || messagingFile.exists())
		{
			throw new IOException("Unable to delete file: " + portfolioFile.getAbsolutePath());
		}
	}

	public static File getExternalDataDir()
	{
		return Quadetec.getAppContext().getExternalFilesDir(null);
	}

	/**
	 * Year minus 1960 sits above bit 9, month in the 4 bits above bit 5, day in the low 5 bits.
	 * Year 1961, month 2 and day 5 give (1 << 9) + (2 << 5) + 5 = 512 + 64 + 5 = 581. Month must
	 * stay within 1 to 15 and day within 1 to 31, or the fields overlap.
	 */
	public static int packDate(int year, int month, int day)
	{
		return ((year - 1960) << (5 + 4)) + (month << 5) + day;
	}

	/**
	 * For 581 the year is (581 >> 9) + 1960 = 1961, the month (581 >> 5) & 15 = 2 and the day 581
	 * & 31 = 5; the month is decreased by one because Calendar months start at 0.
	 */
	public static Calendar unpackDate(int date)
	{
		int year = date >> (5 + 4);
		int month = (date >> 5) & 0xf;
		int day = date & 0x1f;
		Calendar calendar = new GregorianCalendar((year) + 1960, month - 1, day);
		return calendar;
	}

	/**
	 * Drops the last colon and everything after it, so "1234:XX" becomes "1234" and "a:b:c"
	 * becomes "a:b"; null and ids without a colon come back unchanged.
	 */
	public static String stripTrailingColonPart(String id)
	{
		if (id == null || id == "")
			return id;
		int colonIndex = id.lastIndexOf(":");
		return (colonIndex >= 0) ? id.substring(0, colonIndex) : id;
	}

	/**
	 * Only the Q98S flavor has a data path; every other flavor gets null, which callers must
	 * handle.
	 */
	public static String getQuadetecDataPath(String name)
	{
		if (Quadetec.isQ98SFlavor())
		{
			return "/data/quadetec/" + name;
		}
		return null;
	}

	/**
	 * Seeds the named database from a bundled asset of the same name, at the path the platform
	 * uses for that database; a null context does nothing.
	 */
	public static void copyDatabaseFromAssets(Context context, String name)
	{
		if (context != null)
		{
			final File dbFile = context.getDatabasePath(name);
			copyAssetIfMissing(context, name, dbFile);
		}
	}

	/**
	 * Copies only when the target file is absent and an asset with that exact name is listed at
	 * the root of the assets. The asset list is read once and cached in DataPreload.assetNames for
	 * later calls. IO errors are printed and swallowed, and a cannot-open-database error also
	 * shows a toast, so callers never see an exception.
	 */
	public static void copyAssetIfMissing(Context context, String name, File dbFile)
	{
		try
		{
			if (dbFile.exists())
				return;
			if (DataPreload.assetNames == null)
			{
				DataPreload.assetNames = context.getAssets().list("");
			}
			final String[] assets = DataPreload.assetNames;
			if (!Arrays.asList(assets).contains(name))
				return;
			InputStream zis = context.getAssets().open(name);
			if (zis == null)
				return;
			FileOutputStream fileOutputStream = null;
			try
			{
				fileOutputStream = new FileOutputStream(dbFile);
				// copyStream closes both streams on success, so nothing here closes them again.
				copyStream(zis, fileOutputStream);
			}
			catch (IOException e)
			{
				// On a failed copy the streams are closed and the partial file deleted, so the
				// exists check lets the next call retry; the rethrow is caught by the outer
				// handler.
				closeQuietly(zis);
				closeQuietly(fileOutputStream);
				dbFile.delete();
				throw e;
			}
		}
		catch (SQLiteCantOpenDatabaseException e)
		{
			e.printStackTrace();
			Quadetec.showToast(e.getMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (IOException ignored)
		{
		}
	}

	/**
	 * Copies until read returns 0 or -1, then flushes and closes both buffered wrappers, which
	 * also closes the streams passed in; callers must not use them afterwards.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		in = new BufferedInputStream(in);
		out = new BufferedOutputStream(out);
		byte[] buffer = new byte[4096];
		for (;;)
		{
			int len = in.read(buffer);
			if (len <= 0)
				break;
			out.write(buffer, 0, len);
		}
		out.flush();
		out.close();
		in.close();
	}

	/**
	 * Two nulls are equal, a null and a non-null are not, otherwise a.equals(b) decides.
	 */
	public static boolean safeEquals(Object a, Object b)
	{
		return (a == null) ? b == null : a.equals(b);
	}

	/**
	 * This and the two market checks below are exact, case-sensitive matches; a null argument
	 * throws NullPointerException.
	 */
	public static boolean isUsMarket(String s)
	{
		return s.equals("US");
	}

	public static boolean isChinaMarket(String s)
	{
		return s.equals("CN") || s.equals("SS") || s.equals("SZ");
	}

	public static boolean isHongKongMarket(String s)
	{
		return s.equals("HK");
	}

	/**
	 * Sorts in place by prefix rank: TX ranks 0 and GB 11, so a code starting "TX" precedes one
	 * starting "MX" (rank 4), and both precede any unlisted prefix. Every code needs at least two
	 * characters, and codes sharing a prefix need at least six, because charAt(2) and charAt(5)
	 * are read.
	 */
	public static void sortByExchangeOrder(List<String> symbols)
	{
		String[] order = { "TX", "EX", "FX", "GT", "MX", "T5", "XI", "TG", "MS", "GD", "CP", "GB" };
		final HashMap<String, Integer> orderMap = new HashMap<String, Integer>(order.length);
		int id = 0;
		for (String k : order)
		{
			orderMap.put(k, id++);
		}
		Collections.sort(symbols, new Comparator<String>()
		{
			@Override
			public int compare(String s0, String s1)
			{
				return compareCodes(s0, s1);
			}

			public int compareCodes(String s0, String s1)
			{
				// Order by the rank of the 2-character prefix in "orderMap"
				// (unknown prefixes last), then by the prefix alphabetically.
				// Codes whose 3rd character is a digit come after codes whose
				// 3rd character is not; within each kind, order by the 6th
				// character and then by the whole code.
				String p0 = s0.substring(0, 2);
				String p1 = s1.substring(0, 2);
				{
					// Unlisted prefixes get Integer.MAX_VALUE; comparing with compareTo avoids the
					// overflow a subtraction of ranks would cause.
					Integer i0 = orderMap.get(p0), i1 = orderMap.get(p1);
					if (i0 == null)
						i0 = Integer.MAX_VALUE;
					if (i1 == null)
						i1 = Integer.MAX_VALUE;
					int pc = i0.compareTo(i1);
					if (pc != 0)
						return pc;
				}
				int pc = p0.compareTo(p1);
				if (pc != 0)
					return pc;
				if (Character.isDigit(s0.charAt(2)) && Character.isDigit(s1.charAt(2)))
				{
					int digitCompare = Character.valueOf(s0.charAt(5)).compareTo(s1.charAt(5));
					if (digitCompare != 0)
						return digitCompare;
					return s0.compareTo(s1);
				}
				if (Character.isDigit(s0.charAt(2)))
					return 1;
				if (Character.isDigit(s1.charAt(2)))
					return -1;
				int digitCompare = Character.valueOf(s0.charAt(5)).compareTo(s1.charAt(5));
				if (digitCompare != 0)
					return digitCompare;
				return s0.compareTo(s1);
			}
		});
	}

	/**
	 * Takes the first source that yields a value: the phone device id (only when
	 * isMarshmallowExempt), the Wi-Fi MAC, the wlan interface MAC, then Build.SERIAL or
	 * ANDROID_ID, or on a rooted non-exempt device the phone id again. Every result is reversed
	 * except the phone id on special builds, so "abc123" comes back as "321cba". Null is returned
	 * when the context is missing or no source gives a value.
	 */
	@SuppressLint("HardwareIds")
	public static String getDeviceId()
	{
		Context context = Quadetec.getAppContext();
		if (context == null)
			return null;
		boolean marshmallowExempt = isMarshmallowExempt(context);
		if (marshmallowExempt)
		{
			String deviceId = readPhoneDeviceId(context);
			if (deviceId != null)
			{
				return !isSpecialBuild() ? reverseString(deviceId) : deviceId;
			}
		}
		{
			String macAddress = readWifiMacAddress(context);
			if (macAddress != null)
				return reverseString(macAddress);
		}
		{
			String macAddress = readNetworkMacAddress();
			if (macAddress != null)
				return reverseString(macAddress);
		}
		// Serial and ANDROID_ID are tried when the phone id is permitted or no root check
		// succeeds; a serial equal to "unknown" is skipped.
		if (marshmallowExempt || !isRooted())
		{
			final String serial = Build.SERIAL;
			if (serial != null && !serial.equals("unknown"))
			{
				return reverseString(serial);
			}
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (android_id != null)
				return reverseString(android_id);
		}
		else
		{
			String deviceId = readPhoneDeviceId(context);
			if (deviceId != null)
			{
				return reverseString(deviceId);
			}
		}
		return null;
	}

	/**
	 * Null and the empty string are both treated as no device id.
	 */
	@SuppressLint("HardwareIds")
	private static String readPhoneDeviceId(Context context)
	{
		String deviceId = null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
		{
			deviceId = telephonyManager.getDeviceId();
			if (deviceId != null && deviceId.length() > 0)
				return deviceId;
		}
		return null;
	}

	/**
	 * Removes the colons from the connected Wi-Fi MAC, so six two-digit groups become twelve
	 * characters, and drops the value when isFakeWifiMac matches it.
	 */
	@SuppressLint("HardwareIds")
	private static String readWifiMacAddress(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null)
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null)
			{
				String macAddress = wifiInfo.getMacAddress();
				if (macAddress != null)
				{
					String result = macAddress.replace(":", "");
					if (!isFakeWifiMac(result))
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Takes the hardware address of the first interface accepted by isWlanInterface and writes
	 * each byte as a three-digit unsigned decimal, so 0x0A becomes "010" and 0xFF "255"; six bytes
	 * give eighteen digits. The search stops at that first interface even when its address is
	 * null. A SocketException is printed and yields null.
	 */
	private static String readNetworkMacAddress()
	{
		try
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			byte[] bytes = null;
			for (NetworkInterface netInterface : interfaces)
			{
				if (isWlanInterface(netInterface.getName()))
				{
					bytes = netInterface.getHardwareAddress();
					break;
				}
			}
			if (bytes != null)
			{
				StringBuilder buf = new StringBuilder();
				for (byte aByte : bytes)
				{
					buf.append(String.format(Locale.US, "%03d", aByte & 0xFF));
				}
				String result = buf.toString();
				if (!isFakeNetworkMac(result))
					return result;
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On lookup failure it returns 0, which isMarshmallowExempt counts as below 23.
	 */
	private static int getTargetSdkVersion(Context context)
	{
		try
		{
			final PackageManager pm = context.getPackageManager();
			final ApplicationInfo ai;
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
			if (ai != null)
			{
				return ai.targetSdkVersion;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The checks stop at the first true one, so the process in hasSuInPath starts only when the
	 * first two find nothing.
	 */
	private static boolean isRooted()
	{
		return hasTestKeys() || hasSuBinary() || hasSuInPath();
	}

	/**
	 * A null Build.TAGS counts as no test keys.
	 */
	private static boolean hasTestKeys()
	{
		return Build.TAGS != null && Build.TAGS.contains("test-keys");
	}

	private static boolean hasSuBinary()
	{
		final String PATHS[] = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
				"/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su" };
		for (String path : PATHS)
		{
			if (new File(path).exists())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Any line of output from which counts as found; failure to start the process gives false, and
	 * the process is destroyed in every case.
	 */
	private static boolean hasSuInPath()
	{
		Process process = null;
		try
		{
			process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			return in.readLine() != null;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			if (process != null)
				process.destroy();
		}
	}

	/**
	 * An app targeting 22 on an API 26 device is still exempt, because either condition is enough.
	 */
	private static boolean isMarshmallowExempt(Context context)
	{
		// Those who can use phone.getDeviceId() in Android 6.0
		return Build.VERSION.SDK_INT < 23 || getTargetSdkVersion(context) < 23;
	}

	/**
	 * True only when all four hold: the phone id is not permitted, both MAC sources are empty and
	 * a root check succeeds, the same conditions that send getDeviceId to its final branch.
	 */
	public static boolean isSuspiciousDevice(Context context)
	{
		return !isMarshmallowExempt(context) && readWifiMacAddress(context) == null && readNetworkMacAddress() == null && isRooted();
	}

	/**
	 * "abc" becomes "cba".
	 */
	private static String reverseString(String s)
	{
		StringBuilder result = new StringBuilder(s);
		return result.reverse().toString();
	}

	/**
	 * Decides whether getDeviceId returns the phone device id as read instead of reversed.
	 */
	private static boolean isSpecialBuild()
	{
		return (Quadetec.isTrendProduct() && !Quadetec.isChannelPlusVariant()) || Quadetec.isPatternTraderFamily();
	}

	/**
	 * Compares against one fixed twelve-character value; Wi-Fi MACs equal to it are discarded.
	 */
	private static boolean isFakeWifiMac(String mac)
	{
		return String.valueOf(new char[] { '0', '2', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' }).equals(mac);
	}

	/**
	 * Same check for the eighteen-digit form built by readNetworkMacAddress.
	 */
	private static boolean isFakeNetworkMac(String mac)
	{
		return String.valueOf(new char[] { '0', '0', '2', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' }).equals(mac);
	}

	/**
	 * Matches the interface name against one fixed name, ignoring case.
	 */
	private static boolean isWlanInterface(String name)
	{
		return String.valueOf(new char[] { 'w', 'l', 'a', 'n', '0' }).equalsIgnoreCase(name);
	}

	/**
	 * Keeps the part of the default item's exchange before the first colon and maps a fixed set of
	 * codes to a symbol; "TXF" and "MXF" give the same symbol and any other code gives the empty
	 * string.
	 */
	public static String getIndexSymbol()
	{
		String defaultItem = PortfolioManager.getDefaultItem();
		CommodityRepository cr = CommodityRepository.cache.getCommodity(defaultItem);
		String code = (cr.getExchange().contains(":")) ? cr.getExchange().split(":")[0] : cr.getExchange();
		return code.equals("TXF") ? "^tse01:TW" : code.equals("EXF") ? "^tse27:TW" : code.equals("FXF") ? "^tse31:TW" :
				code.equals("MXF") ? "^tse01:TW" :
				code.equals("T5F") ? "0050:TW" :
				code.equals("GTF") ? "^otc01:TW" :
				code.equals("XIF") ? "^tse34:TW" :
				"";
	}

	public static void setDisplayMode(int displayMode)
	{
		SystemUtils.displayMode = displayMode;
	}

	/**
	 * Static, so the last value set applies to the whole process.
	 */
	private static int displayMode;

	public static void clearPendingItems()
	{
		pendingItems.clear();
	}

	/**
	 * Puts a above bit 6 and adds b; packInt(2, 5) is 128 + 5 = 133. b must stay within 0 to 63 to
	 * keep the parts apart.
	 */
	public static int packInt(int a, int b)
	{
		return (a << 6) + b;
	}

	/**
	 * Needs a colon: with none, lastIndexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException; "a:b:c" gives "a:b".
	 */
	public static String beforeLastColon(String symbol)
	{
		return symbol.substring(0, symbol.lastIndexOf(":"));
	}

	/**
	 * Returns 0 only for language zh with country CN; every other locale, including zh in another
	 * country, returns 1.
	 */
	public static int getRegionCode()
	{
		if (Locale.getDefault().getCountry().equals("CN") && Locale.getDefault().getLanguage().equals("zh"))
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * DST savings are added while the zone is in its DST period. Integer division drops partial
	 * hours, so +5:30 gives 5.
	 */
	public static int getTimezoneOffsetHours()
	{
		Calendar calendar = Calendar.getInstance();
		// ZONE_OFFSET is in milliseconds, so the divisions turn 28800000 into 8.
		int offsetInHours = calendar.get(Calendar.ZONE_OFFSET) / 60 / 60 / 1000;
		TimeZone timeZone = calendar.getTimeZone();
		if (timeZone.inDaylightTime(calendar.getTime()))
			offsetInHours += timeZone.getDSTSavings() / 60 / 60 / 1000;
		return offsetInHours;
	}

	/**
	 * Every branch returns newYorkOffset - localOffset. For example, a local +8 with New York -5
	 * in winter gives -13.
	 */
	public static int getNewYorkOffsetDiff()
	{
		// New York's raw offset plus its DST savings when DST is in effect now, in whole hours: -5
		// in winter and -4 in summer.
		TimeZone tz = TimeZone.getTimeZone("America/New_York");
		int newYorkOffset = tz.getRawOffset() / 60 / 60 / 1000;
		if (tz.inDaylightTime(new Date()))
			newYorkOffset += tz.getDSTSavings() / 60 / 60 / 1000;
		int localOffset = getTimezoneOffsetHours();
		if (localOffset != newYorkOffset)
		{
			if (localOffset > newYorkOffset)
			{
				return newYorkOffset - localOffset;
			}
			else if (localOffset <= 0)
			{
				return newYorkOffset + (-localOffset);
			}
			else
			{
				return newYorkOffset + (-localOffset);
			}
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Returns a calendar object shifted with market timezone difference.
	 */
	public static Calendar getLocalTimeShifted()
	{
		// At 20:00 in a +8 zone with New York at -5 the diff is -13, so the result reads 07:00,
		// New York wall-clock time in whole hours.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, getNewYorkOffsetDiff());
		return calendar;
	}

	/**
	 * Falls back to "android" when the package manager records no installer.
	 */
	public static String getInstallerName()
	{
		Context context = Quadetec.getAppContext();
		String packageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		if (packageName == null)
			packageName = "android";
		return packageName;
	}

	/**
	 * Scans every installed application for one fixed package name and stops at the first match.
	 */
	public static boolean isLineInstalled()
	{
		final PackageManager pm = Quadetec.getAppContext().getPackageManager();
		boolean isLineInstalled = false;
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		for (ApplicationInfo app : apps)
		{
			if (app.packageName.equals("jp.naver.line.android"))
			{
				isLineInstalled = true;
				break;
			}
		}
		return isLineInstalled;
	}

	public static interface BitFieldDecoder
	{
		int decode(PriceBitReader in);
	}

	/**
	 * Used by readWith: the visitor reads one structure from the reader it receives, advancing its
	 * position.
	 */
	public static interface BitStreamVisitor
	{
		void visit(PriceBitReader out);
	}

	/**
	 * Every method reads from position and leaves it just past what it decoded, so calls must
	 * follow the stream's field order.
	 */
	public static class PriceBitReader extends BitReader
	{
		public PriceBitReader(byte[] data, int position)
		{
			super(data, position);
		}

		public PriceBitReader(byte[] data)
		{
			super(data);
		}

		/**
		 * Reads a 3-bit head, then a 3-bit scale passed negated to ScaledNumber.toFloat. Heads 0
		 * to 2 give an absolute magnitude in 0-255, 256-65791 and from 65792; head 3 returns prev
		 * with nothing more read; heads 4 to 7 give a signed delta added to prev.
		 */
		public float readPriceDelta(float prev)
		{
			int head = readBits(3);
			int v = 0;
			switch (head)
			{
			case 0:
				v = readBits(8);
				break;
			case 1:
				v = readBits(8 * 2) + 256;
				break;
			case 2:
				v = readBits(8 * 3) + 65792;
				break;
			case 3:
				return prev;
			case 4:
				// Two more bits select one of 1, 5, -1 and -5.
				switch (readBits(2))
				{
				case 0:
					v = 1;
					break;
				case 1:
					v = 5;
					break;
				case 2:
					v = -1;
					break;
				case 3:
					v = -5;
					break;
				}
				break;
			case 5:
				// Three more bits select one of 2, 3, 4, 6 and their negatives.
				switch (readBits(3))
				{
				case 0:
					v = 2;
					break;
				case 1:
					v = 3;
					break;
				case 2:
					v = 4;
					break;
				case 3:
					v = 6;
					break;
				case 4:
					v = -2;
					break;
				case 5:
					v = -3;
					break;
				case 6:
					v = -4;
					break;
				case 7:
					v = -6;
					break;
				}
				break;
			case 6:
				// Values 0-15 become 7 to 22 and 16-31 become -7 to -22; 20 gives -(20 - 16 + 7) =
				// -11.
				v = readBits(5);
				if (v < 2 * 2 * 2 * 2)
					v += 7;
				else
					v = -(v - 16 + 7);
				break;
			case 7:
				// Adds 23 (1 + 2 + 4 + 16): 0-2047 give 23 to 2070 and 2048-4095 give -23 to
				// -2070, continuing past head 6's range.
				v = readBits(3 * 4);
				if (v < 2048)
					v += 1 + 2 + 4 + 16;
				else
					v = -(v - 2048 + 1 + 2 + 4 + 16);
				break;
			}
			float r = (ScaledNumber.toFloat(v, -readBits(3)));
			if (head >= 3)
				r += prev;
			return r;
		}

		/**
		 * Prefix 0 uses 16 bits in all: a scale flag giving -2 or 0, a sign and a 13-bit
		 * magnitude. Prefix 10 uses 32 bits: a 2-bit scale, a sign and a 27-bit magnitude. Prefix
		 * 11 has a 3-bit scale with its own negate flag and either a 56-bit magnitude or
		 * ScaledNumber.readFloatMantissa. In each form a set sign with zero magnitude means NaN.
		 */
		public float readFloat()
		{
			switch (readBits(1))
			{
			case 0:
			{
				final int decimal = readBits(1);
				final int sign = readBits(1);
				long bits = readBits(13);
				if (sign == 1 && bits == 0)
					return Float.NaN;
				final float result = ScaledNumber.toFloat(sign == 1 ? -bits : bits, (decimal == 1 ? -2 : 0));
				return result;
			}
			case 1:
			{
				switch (readBits(1))
				{
				case 0:
				{
					final int decimal = readBits(2);
					final int sign = readBits(1);
					long bits = readBits(27);
					if (sign == 1 && bits == 0)
						return Float.NaN;
					// Scale d of 1, 2 or 3 gives -2, -3 or -4, and 0 gives 0; -1 is never
					// produced.
					final float result = ScaledNumber.toFloat(sign == 1 ? -bits : bits,
							(decimal > 0 ? -(decimal + 1) : 0));
					return result;
				}
				case 1:
				{
					// Here the bit named sign selects the magnitude encoding, 0 meaning a raw
					// 56-bit field, and neg carries the actual sign.
					int decimal = readBits(3);
					final int sign = readBits(1);
					boolean negateDecimal = readBits(1) == 1;
					final int neg = readBits(1);
					if (negateDecimal)
						decimal = -decimal;
					long bits;
					if (sign == 0)
					{
						bits = readLong(56);
					}
					else
					{
						bits = ScaledNumber.readFloatMantissa(this, 14);
					}
					if (neg == 1 && bits == 0)
						return Float.NaN;
					final float result = ScaledNumber.toFloat(neg == 1 ? -bits : bits, (decimal));
					return result;
				}
				}
			}
			}
			return 0;
		}

		public double readDouble()
		{
			switch (readBits(1))
			{
			case 0:
			{
				final int decimal = readBits(1);
				final int sign = readBits(1);
				long bits = readBits(13);
				if (sign == 1 && bits == 0)
					return Double.NaN;
				final double result = ScaledNumber.toDouble(sign == 1 ? -bits : bits, (decimal == 1 ? -2 : 0));
				return result;
			}
			case 1:
			{
				switch (readBits(1))
				{
				case 0:
				{
					final int decimal = readBits(2);
					final int sign = readBits(1);
					long bits = readBits(27);
					if (sign == 1 && bits == 0)
						return Double.NaN;
					final double result = ScaledNumber.toDouble(sign == 1 ? -bits : bits,
							(decimal > 0 ? -(decimal + 1) : 0));
					return result;
				}
				case 1:
				{
					int decimal = readBits(3);
					final int sign = readBits(1);
					boolean negateDecimal = readBits(1) == 1;
					final int neg = readBits(1);
					if (negateDecimal)
						decimal = -decimal;
					long bits;
					if (sign == 0)
					{
						bits = readLong(56);
					}
					else
					{
						bits = ScaledNumber.readDoubleMantissa(this, 14);
					}
					if (neg == 1 && bits == 0)
						return Double.NaN;
					final double result = ScaledNumber.toDouble(neg == 1 ? -bits : bits, (decimal));
					return result;
				}
				}
			}
			}
			return 0;
		}

		/**
		 * A 3-bit selector and a sign bit come first. Selectors 0 to 4 add offsets so their ranges
		 * follow one another: 0-31, 32-1055, 1056-33823, 33824-1082399 and from 1082400, all with
		 * scale 0. Selectors 5 to 7 read a plain value and then a 3-bit scale code.
		 */
		public float readDecimal()
		{
			final int div = readBits(3);
			int sign = readBits(1);
			int value = 0;
			switch (div)
			{
			case 0: // 5bit
				value = readBits(5);
				if (value == 0 && sign == 1)
					return Float.NaN; // 値が-0 (おそらくフラグ)の場合はNaNを返す
				break;
			case 1: // 5+5bit
				value = readBits(5 + 5) + 32;
				break;
			case 2: // 5+10bit
				value = readBits(5 + 10) + 1024 + 32;
				break;
			case 3: // 5+15bit
				value = readBits(5 + 15) + 1024 * 32 + 1024 + 32;
				break;
			case 4: // 5+20bit
				value = readBits(5 + 20) + 1024 * 1024 + 1024 * 32 + 1024 + 32;
				break;
			case 5: // 0+14bit
				value = readBits(14);
				break;
			case 6: // 0+17bit
				value = readBits(17);
				break;
			case 7: // 0+20bit
				value = readBits(20);
				break;
			default:
				value = 0;
				break;
			}
			if (sign == 1)
				value = -value;
			int decimal = 0;
			if (div >= 5)
			{
				final int d = readBits(3);
				// 0,1,2,3 -> 0,3,6,9; 4,5,6,7 -> -1,-2,-3,-4
				decimal = d <= 3 ? d * 3 : (3 - d);
			}
			final float result = ScaledNumber.toFloat(value, decimal);
			return result;
		}

		/**
		 * Prefix 0 with 8 bits gives 0-255, prefix 10 with 10 bits 256-1279, prefix 11 with 13
		 * bits 1280-9471; total widths are 9, 12 and 15 bits.
		 */
		public short readShort()
		{
			switch (readBits(1))
			{
			case 0:// 8bit
				return (short) readBits(8);
			default:
				switch (readBits(1))
				{
				case 0:// 8bit+2bit
					return (short) (readBits(10) + 256);
				default:// 8bit+5bit
					return (short) (readBits(13) + 256 + 1024);
				}
			}
		}

		/**
		 * Lets the visitor read a structure to measure it, rewinds, then copies exactly those bits
		 * with readBytes, so position ends just past the structure. A visitor calling readShort on
		 * a short-form value uses 9 bits and yields 2 bytes, the second holding one bit at its
		 * top.
		 */
		public byte[] readWith(BitStreamVisitor read)
		{
			final int initialPosition = position;
			read.visit(this);
			final int bits = position - initialPosition;
			position = initialPosition;
			return readBytes(bits);
		}
	}

	/**
	 * position counts bits from the start of data, most significant first, and each read advances
	 * it by the bits asked for. The array is held by reference.
	 */
	public static class BitReader
	{
		public BitReader(byte[] data, int position)
		{
			this.data = data;
			this.position = position;
		}

		public BitReader(byte[] data)
		{
			this(data, 0);
		}

		public final byte[] data;
		public int position;

		/**
		 * More than 32 bits do not fit the int result; use readLong. Out-of-range reads return 0
		 * yet still advance position, so they look like a real zero.
		 */
		public int readBits(int bits)
		{
			final int result = BitUtils.readBits(data, position, bits);
			position += bits;
			return result;
		}

		public long readLong(int bits)
		{
			final long result = BitUtils.readLong(data, position, bits);
			position += bits;
			return result;
		}

		public String readUtf8Fixed(int totalBytes)
		{
			return readString(totalBytes, "UTF8");
		}

		/**
		 * Always consumes totalBytes bytes, but the string ends at the first zero: an 8-byte field
		 * holding "AB" and six zeros yields "AB" while position moves 64 bits. An unsupported
		 * charset name yields "".
		 */
		public String readString(int totalBytes, String charset)
		{
			byte[] buf = new byte[totalBytes];
			for (int i = 0; i < buf.length; ++i)
			{
				byte x = (byte) readBits(8);
				if (x != 0)
				{
					buf[i] = x;
				}
				else if (totalBytes == buf.length)
				{
					// Only the first zero sets the length, since totalBytes equals buf.length
					// until then.
					totalBytes = i;
				}
			}
			String y;
			try
			{
				y = new String(buf, 0, totalBytes, charset);
				return y;
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * An 8-bit byte count comes first, so at most 255 bytes.
		 */
		public String readUtf8String()
		{
			int totalBytes = readBits(8);
			return readString(totalBytes, "UTF8");
		}

		/**
		 * The bits come out left-aligned, with a final partial byte padded by zeros in its low
		 * bits.
		 */
		public byte[] readBytes(int bits)
		{
			final byte[] result = BitUtils.extractBytes(data, position, bits);
			position += bits;
			return result;
		}

		/** Moves to the next byte boundary (no move when already on one). */
		public void alignByte()
		{
			// Position 13 becomes 16.
			position = (position + 7) / 8 * 8;
		}

		public void skipBytes(int bytes)
		{
			skipBits(bytes * 8);
		}

		/**
		 * Skips a field laid out as writeString writes it: an 8-bit length, then that many bytes.
		 */
		public void skipLengthPrefixed()
		{
			final int len = readBits(8);
			skipBytes(len);
		}

		public void skipBits(int bits)
		{
			position += bits;
		}
	}

	/**
	 * The bounds are boxed from int, so this constructor never leaves them null.
	 */
	public static class PacketHeader
	{
		public final byte[] bytes;
		public final int offset;
		public final int count;
		public final int limit;
		public final Integer lowerBound;
		public final Integer upperBound;
		public final int mode;
		public final boolean compressed;

		public PacketHeader(byte[] bytes, int offset, int count, int limit, int lowerBound,
				int upperBound, int mode, boolean compressed)
		{
			this.bytes = bytes;
			this.offset = offset;
			this.count = count;
			this.limit = limit;
			this.lowerBound = lowerBound;
			this.upperBound = upperBound;
			this.mode = mode;
			this.compressed = compressed;
		}
	}
	/**
	 * Writes past the array end are dropped by BitUtils.writeBits while position still moves.
	 */
	public static class BitWriter
	{
		public final byte[] data;
		public int position;
		
		public BitWriter(byte[] data, int position)
		{
			this.data = data;
			this.position = position;
		}
		public void writeBits(int bits, int value)
		{
			BitUtils.writeBits(data, position, bits, value);
			position += bits;
		}
		public void skipBits(int bits)
		{
			position += bits;
		}
		/**
		 * Writes exactly bytes bytes, one per char from its low 8 bits, truncated at bytes or
		 * padded with zero bytes that readString then strips.
		 */
		public void writeFixedString(String s, int bytes)
		{
			final int len = s.length();
			for (int i = 0; i < bytes; ++i)
			{
				if (i < len)
				{
					writeBits(8, s.charAt(i));
				}
				else
				{
					writeBits(8, 0);
				}
			}
		}
		/**
		 * readUtf8String and skipLengthPrefixed read this layout.
		 */
		public void writeString(String s)
		{
			final int len = s.length();
			writeBits(8, len);
			for (int i = 0; i < len; ++i)
			{
				writeBits(8, s.charAt(i));
			}
		}
	}

	public static class BitUtils
	{
		/**
		 * Writes the low len bits of value, touching only those bits of each byte. With position
		 * 3, len 7 and value 91 (1011011), the first pass puts 91 >> 2 = 10110 in the low 5 bits
		 * of byte 0, the second shifts value left by 6 and masks 0xC0 so byte 1's top two bits get
		 * 11. Zero length and writes past the end do nothing.
		 */
		public static void writeBits(byte[] bytes, int position, int len, int value)
		{
			// highest bits first
			int k = len + position;
			if (position >= k)
				return; // nothing to write
			if (k > bytes.length * 8)
				return; // out of bound
			for (int rem = len; rem > 0;)
			{
				int i = position >> 3;
				// mask covers the bits from position to the byte's end; when fewer bits remain,
				// its low a bits are cleared so the bits after the field keep their content.
				int mask = (1 << (8 - (position & 7))) - 1;
				int v = value;
				if (rem < (8 - (position & 7)))
				{
					int a = 8 - (position & 7) - rem;
					v = v << a;
					mask = mask ^ ((1 << a) - 1);
				}
				else
				{
					v = v >> (rem - (8 - (position & 7)));
				}
				bytes[i] = (byte) ((bytes[i] & ~mask) | (mask & v));
				rem -= 8 - (position & 7);
				position += 8 - (position & 7);
			}
		}
		/**
		 * Same bounds rule, returning 0. Position 3 with 7 bits takes byte 0's low 5 bits, shifts
		 * them left by 2 and ORs in byte 1's top 2 bits, giving back 91 from the writeBits
		 * example.
		 */
		public static int readBits(byte[] bytes, int position, int bits)
		{
			// highest bits first
			int end = bits + position;
			if (position >= end)
				return 0; // nothing to read
			if (end > bytes.length * 8)
				return 0; // out of bound
			int result = 0;
			for (;;)
			{
				final int rem = 8 - (position & 7);
				final int next = end - position;
				final int mask = (1 << rem) - 1;
				final int value = (bytes[position >> 3] & mask) >> (rem > next ? (rem - next) : 0);
				result |= value;
				position += rem;
				if (position >= end)
					break;
				// Shifts by the bits still to read, capped at one byte, so the last partial byte
				// lands at the bottom.
				result = result << (Math.min(8, end - position));
			}
			return result;
		}
		/**
		 * Same steps as readBits with a long accumulator, for fields such as the 56-bit
		 * magnitudes.
		 */
		public static long readLong(byte[] bytes, int position, int bits)
		{
			// highest bits first
			int end = bits + position;
			if (position >= end)
				return 0; // nothing to read
			if (end > bytes.length * 8)
				return 0; // out of bound
			long result = 0;
			for (;;)
			{
				final int rem = 8 - (position & 7);
				final int next = end - position;
				final long mask = (1 << rem) - 1;
				final long value = (bytes[position >> 3] & mask) >> (rem > next ? (rem - next) : 0);
				result |= value;
				position += rem;
				if (position >= end)
					break;
				result = result << (Math.min(8, end - position));
			}
			return result;
		}
		/**
		 * With position 4 and 12 bits, result byte 0 joins data[0]'s low nibble with data[1]'s
		 * high nibble, and byte 1 holds bits 12 to 15 in its high nibble.
		 */
		public static byte[] extractBytes(byte[] data, int position, int bits)
		{
			final int b = position >> 3;
			final int B = bits >> 3;
			final int bs = position & 7;
			final int BS = 8 - bs;
			final int bits2 = bits & 7;
			final int BS2 = 8 - bits2;
			final byte[] ret = new byte[bits2 > 0 ? B + 1 : B];
			if (bs > 0)
			{
				for (int i = 0; i < B; ++i)
				{
					// Each output byte joins the tail of one source byte with the head of the
					// next, so the byte after the last whole one is read too.
					ret[i] = (byte) ((data[b + i] << bs) | ((data[b + i + 1] & 0xFF) >> BS));
				}
			}
			else
			{
				System.arraycopy(data, b, ret, 0, B);
			}
			if (bits2 > 0)
			{
				ret[B] = (byte) (readBits(data, position + (B << 3), bits2) << BS2);
			}
			return ret;
		}
	}

	public static class PacketData
	{
		public final byte[] bytes;
		public final Object[] args;

		public PacketData(byte[] bytes, Object[] args)
		{
			this.bytes = bytes;
			this.args = args;
		}
	}
}
