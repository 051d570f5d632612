/*
 * Main launcher activity, and a static hub of build-time flags and app-wide helpers. A static
 * initializer maps the fixed buildVariant to product, market, API, data-source and UI flags, and
 * the many static predicates answer feature questions from those flags for the rest of the app.
 * Each activity instance builds a per-product ViewPager of menu and advertisement pages, plus a
 * navigation drawer for trend products. Ad loading reports back through a weak-referenced handler
 * whose messages set the ready flag that ad clicks check. Static helpers show login, contract,
 * expiry and billing dialogs on the main thread against whatever activity QuadetecApplication
 * reports as current. Lifecycle callbacks pair registration with release: listeners added in
 * onStart or onResume are removed in onStop or onPause, and the drawer cache and receivers are
 * freed in onStop or onDestroy.
 */
package com.quadetec.android.quadetec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.data.news.CommercialLoader;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.AccountInfo;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.PatternScreener;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SessionRestarter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.preload.DataPreload;
import com.quadetec.android.quadetec.data.preload.DataPreloader;
import com.quadetec.android.quadetec.data.preload.PreloadFiles;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.ta.TaDataLoader;
import com.quadetec.android.quadetec.data.trend.ActionPlanAlertManager;
import com.quadetec.android.quadetec.ui.candlestick.ExplanationActivity;
import com.quadetec.android.quadetec.ui.candlestick.ExplanationView;
import com.quadetec.android.quadetec.ui.guide.guide;
import com.quadetec.android.quadetec.ui.guide.help_home;
import com.quadetec.android.quadetec.ui.q98.menu.CommercialView;
import com.quadetec.android.quadetec.ui.q98.menu.MenuFrameView;
import com.quadetec.android.quadetec.ui.q98.menu.MenuPanel;
import com.quadetec.android.quadetec.ui.q98.menu.MenuFrameFragment;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.tiantuan.tianTuanActivity;
import com.quadetec.android.quadetec.ui.util.CrashLogHandler;
import com.quadetec.android.quadetec.ui.util.PostIndexView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.TitleToolBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.R;
import com.quadetec.android.q98.share.ShareMenu;
import com.quadetec.android.q98.ui.register.ActivityRegister;
import com.quadetec.android.q98.ui.webview.PaymentWebViewActivity;
import com.quadetec.android.q98.ui.webview.WebViewActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Quadetec extends ParentActivity {
	/**
	 * Compile-time choice that drives every flag below; the static initializer reads it once when
	 * the class loads, so choosing another edition means editing this constant rather than calling
	 * anything at run time. isPatternTraderUsCn, isUsSimplifiedCnVariant, isChannelPlusVariant,
	 * isPatternTraderGame and the regionType assignment read it directly instead of a derived
	 * flag.
	 */
	private static final BuildVariant buildVariant = BuildVariant.TREND_TRADER_US_SIMPLIFIED_CN;
	/**
	 * Fixed at NONE, so isCoinEdition() and isCoinPay() both return false in this build.
	 */
	private static final PayMode payMode = PayMode.NONE;

	/**
	 * The fourteen flags from product through toggleState are assigned in the static switch below,
	 * and no method of this class assigns them again afterwards, so every predicate reading them
	 * sees one fixed value per build.
	 */
	private static AppProduct product;
	private static AccountType accountType;
	private static MarketRegion marketRegion;
	private static TelecomType telecomType;
	private static ApiVersion apiVersion;
	private static ServiceLevel serviceLevel;
	private static DataSource dataSource;
	private static ProductFlavor productFlavor;
	private static TradingMode tradingMode;
	private static IabMode iabMode;
	private static NewsMode newsMode;
	private static FeatureState featureState;
	private static MenuState menuState;
	private static EnableState toggleState;
	/**
	 * Final, so unlike the flags above these are assigned exactly once, after the variant switch
	 * has finished.
	 */
	private static final ChartStyle chartStyle;
	private static final RegionType regionType;
	/**
	 * Written only by the product switch in the static block.
	 */
	private static String adText;

	// Feature flags for the configured build variant.
	static {
		// Every BuildVariant constant has a case here, and each case sets all fourteen flags, so
		// none stays null; the default branch is reached only if a constant is added to
		// BuildVariant without a case. Variants that share a case, such as Q98_FS and Q98_FS_ASIA,
		// get identical flags and differ only where code reads buildVariant directly. For the
		// configured TREND_TRADER_US_SIMPLIFIED_CN the result is product TREND, market US, API V2,
		// premium service, LPCB data, trading-system mode and in-app billing.
		switch (buildVariant) {
		case Q98_FS:
		case Q98_FS_ASIA:
			product = AppProduct.Q98_S;
			accountType = AccountType.MULTI;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.FET_CHT;
			apiVersion = ApiVersion.V1;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.DEFAULT;
			productFlavor = ProductFlavor.Q98S;
			tradingMode = TradingMode.ORIGINAL;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NEWS;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case Q98_GENERAL:
			product = AppProduct.Q98_S;
			accountType = AccountType.MULTI;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.FET_CHT;
			apiVersion = ApiVersion.V1;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.DEFAULT;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.ORIGINAL;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NEWS;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case QUADETEC_FS:
			product = AppProduct.QUADETEC_FS;
			accountType = AccountType.MULTI;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.FET_CHT;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.Q98S;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NEWS;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case Q98_A:
			product = AppProduct.Q98_A;
			accountType = AccountType.MULTI;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V1;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.DEFAULT;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.ORIGINAL;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NEWS;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		// Same product as Q98_A, but with its own account type and basic service, so
		// isBasicService(), isBasicEdition() and isPresetAccountProduct() report this variant
		// differently from plain Q98_A.
		case Q98_A_YUANTA:
			product = AppProduct.Q98_A;
			accountType = AccountType.YUANTA;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V1;
			serviceLevel = ServiceLevel.BASIC;
			dataSource = DataSource.DEFAULT;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.ORIGINAL;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NEWS;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case Q98_F:
			product = AppProduct.Q98_F;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V1;
			serviceLevel = ServiceLevel.BASIC;
			dataSource = DataSource.DEFAULT;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.ORIGINAL;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case QUADETEC_APP:
			product = AppProduct.QUADETEC_APP;
			accountType = AccountType.MULTI;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NEWS;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		// featureState DISABLE makes isOrderEnabled(), hasOrderMenu() and isEntrustDealEnabled()
		// false here even though an account type is set.
		case WARRANT:
			product = AppProduct.WARRANT;
			accountType = AccountType.MULTI;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.DEFAULT;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.ORIGINAL;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NEWS;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case PATTERN_TRADER_US:
			product = AppProduct.Q98_K;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.US;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case PATTERN_TRADER_US_SIMPLIFIED_CN:
			product = AppProduct.Q98_K;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.US;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case PATTERN_TRADER_CN:
			product = AppProduct.Q98_K;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.CN;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		// The only variant mapped to Q98_K_FS, which makes it a subscription product: it gets a
		// home package name, the back key is swallowed in dispatchKeyEvent, and its education
		// pages use fixed paths in openEducationPage.
		case PATTERN_TRADER_GENERAL:
			product = AppProduct.Q98_K_FS;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.FET_CHT;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case PATTERN_TRADER_TW:
		case PATTERN_TRADER_TW_GAME:
			product = AppProduct.Q98_K;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		// The only variant mapped to TREND_FS, so it alone reaches the six-page pager branch of
		// setupPages and registers the package-change receiver.
		case TREND_TRADER_GENERAL:
			product = AppProduct.TREND_FS;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.FET_CHT;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case TREND_TRADER_TW:
			product = AppProduct.TREND;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case TREND_TRADER_US_SIMPLIFIED_CN:
		case TREND_TRADER_US:
			product = AppProduct.TREND;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.US;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case TREND_TRADER_CN:
			product = AppProduct.TREND;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.CN;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case TREND_CHANNEL_PLUS_TW:
			product = AppProduct.TREND;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case TREND_CHANNEL_PLUS_US:
		case TREND_CHANNEL_PLUS_US_CN:
			product = AppProduct.TREND;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.US;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case TREND_CHANNEL_PLUS_CN:
			product = AppProduct.TREND;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.CN;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.ENABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case PATTERN_TIPS_US:
			product = AppProduct.PATTERN_TIPS;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.US;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case EarlyLearnerTW:
			product = AppProduct.EarlyLearner;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case PATTERN_TIPS_TW:
			product = AppProduct.PATTERN_TIPS;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case PATTERN_TIPS_CN:
			product = AppProduct.PATTERN_TIPS;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.CN;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		// The three divergence-tips variants are the only ones with menuState ENABLE, so
		// getMenuState() returns ENABLE for them alone.
		case DIVERGENCE_TIPS_US:
			product = AppProduct.DIVERGENCE_TIPS;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.US;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.ENABLE;
			toggleState = EnableState.DISABLE;
			break;
		case DIVERGENCE_TIPS_TW:
			product = AppProduct.DIVERGENCE_TIPS;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.ENABLE;
			toggleState = EnableState.DISABLE;
			break;
		case DIVERGENCE_TIPS_CN:
			product = AppProduct.DIVERGENCE_TIPS;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.CN;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.ENABLE;
			toggleState = EnableState.DISABLE;
			break;
		case STRATEGY_US:
			product = AppProduct.STRATEGY;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.US;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.DEFAULT;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.ORIGINAL;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case DIVERGENCE_TRADER_US:
			product = AppProduct.DIVERGENCE_TRADER;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.US;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		// The only variant mapped to ARBITRAGE_TIPS; onCreate finishes the activity for it
		// whenever the registration screen is not opened.
		case ARBITRAGE_TIPS:
			product = AppProduct.ARBITRAGE_TIPS;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.CN;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.BASIC;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.ORIGINAL;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		case TIMING_TRADER_TW:
			product = AppProduct.TIMING;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V2;
			serviceLevel = ServiceLevel.PREMIUM;
			dataSource = DataSource.LPCB;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.TRADING_SYSTEM;
			iabMode = IabMode.IAB;
			newsMode = NewsMode.NONE;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		default:
			product = AppProduct.Q98_S;
			accountType = AccountType.NONE;
			marketRegion = MarketRegion.TW;
			telecomType = TelecomType.NONE;
			apiVersion = ApiVersion.V1;
			serviceLevel = ServiceLevel.BASIC;
			dataSource = DataSource.DEFAULT;
			productFlavor = ProductFlavor.NONE;
			tradingMode = TradingMode.ORIGINAL;
			iabMode = IabMode.NONE;
			newsMode = NewsMode.NEWS;
			featureState = FeatureState.DISABLE;
			menuState = MenuState.DISABLE;
			toggleState = EnableState.DISABLE;
			break;
		}

		// chartStyle is NONE for every variant, so isSquareChart() and isWideLayout() are false.
		// regionType is ASIA only for Q98_FS_ASIA, which otherwise shares all flags with Q98_FS
		// and differs in isAsiaRegion(), hasAirUpgrade() and the home package name.
		chartStyle = ChartStyle.NONE;
		regionType = (buildVariant == BuildVariant.Q98_FS_ASIA) ? RegionType.ASIA : RegionType.NONE;

		switch (getProduct()) {
		case Q98_K:
			getMarketRegion().ordinal();
			adText = null;
			break;
		case TREND:
			switch (getMarketRegion()) {
			case US:
				adText = null;
				break;
			default:
				adText = null;
				break;
			}
			break;
		default:
			adText = null;
			break;
		}
		// The crash handler is installed when this class is first loaded, so it only covers
		// failures after something has touched Quadetec.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler());
	}

	private static int loginMode = 0;
	public static float screenDensity;
	public static boolean dialogShown = false;
	public static boolean connectionShown = false;
	private static boolean needsContractCheck = true;
	public static boolean pendingDialog = false;
	public static boolean pendingPayment = false;
	public static boolean showAds = true;
	public static boolean disconnected = false;
	/**
	 * Set by requestRelogin() and flagRelogin(), and lowered again by consumeRelogin() during
	 * onResume.
	 */
	private static boolean pendingRelogin;

	/**
	 * Implemented by callers that need to react after a login; runLoginSuccess invokes it from
	 * loginSuccessTask, which initializeApp runs through runOnMain, so it runs on the main thread.
	 */
	public static interface LoginListener {
		public abstract void onRunloginSuccess();
	}

	public static interface LogoutListener {
		public abstract void onRunlogoutSuccess();
	}

	/**
	 * Posted to the main thread by initializeApp after AppConfig.onLoginTask. With a current
	 * activity, it clears the settings screen's account-changed flag, shows the logon toast, hides
	 * the menu's login button, and reloads real-time quotes for LPCB sources that are not tips
	 * products. The listeners run even when no activity is current.
	 */
	private static final Runnable loginSuccessTask = new Runnable() {

		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) {
				SettingConnection.accountChanged = false;
				ToastHelper.showToast(activity, activity.getString(R.string.logon));
				if ((activity instanceof Quadetec) && (((Quadetec) activity).menuFragment != null))
					((Quadetec) activity).menuFragment.hideLoginButton();
				if (isLpcbSource() && !isTipsProduct())
					RealtimeQuoteCache.reload(null);
			}
			runLoginSuccess();
		}

	};
	/**
	 * Static, so it is shared by every Quadetec instance; startAdRefreshTimer assigns it, and the
	 * timer task clears it once the left ad view has loaded.
	 */
	static Timer	refreshTimer	= null;

	/**
	 * Two independent slots: setLoginListener serves other callers, while this activity's onResume
	 * fills the second slot and onPause clears it, so the activity never replaces the first
	 * listener.
	 */
	private static LoginListener	loginListener;
	private static LoginListener	secondLoginListener;

	public static void setLoginListener(
			LoginListener listener) {
		loginListener = listener;
	}

	public static void setSecondLoginListener(
			LoginListener listener) {
		secondLoginListener = listener;
	}

	/**
	 * Runs the first listener and then the second; an empty slot is skipped, so with no listeners
	 * this does nothing.
	 */
	private static void runLoginSuccess() {
		if (loginListener != null) {
			loginListener.onRunloginSuccess();
		}

		if (secondLoginListener != null) {
			secondLoginListener.onRunloginSuccess();
		}
	}

	/**
	 * Single slot: onResume of this activity replaces any listener set here and onPause sets it
	 * back to null.
	 */
	private static LogoutListener	logoutListener;

	public static void setLogoutListener(
			LogoutListener listener) {
		logoutListener = listener;

	}

	private static void runLogoutSuccess() {
		if (logoutListener != null) {
			logoutListener.onRunlogoutSuccess();
		}
	}

	public static AppProduct getProduct() {
		return product;
	}

	public static boolean isQ98SProduct() {
		return product == AppProduct.Q98_S;
	}

	public static boolean isQ98AProduct() {
		return product == AppProduct.Q98_A;
	}

	/**
	 * Three products count as subscription products. isQ98SFlavorPlan and isGeneralFlavor split
	 * them by productFlavor: Q98_FS and QUADETEC_FS carry the Q98S flavour, while Q98_GENERAL and
	 * PATTERN_TRADER_GENERAL carry NONE and count as general.
	 */
	public static boolean isSubscriptionProduct() {
		switch (product) {
		case Q98_S:
		case QUADETEC_FS:
		case Q98_K_FS:
			return true;
		default:
			return false;
		}
	}

	public static boolean isQ98SFlavorPlan() {
		return (isSubscriptionProduct()) && (productFlavor == ProductFlavor.Q98S);
	}

	public static boolean isGeneralFlavor() {
		return (isSubscriptionProduct()) && (productFlavor == ProductFlavor.NONE);
	}

	public static boolean isQ98FProduct() {
		return product == AppProduct.Q98_F;
	}

	public static boolean isQuadetecProduct() {
		return product == AppProduct.QUADETEC_APP || product == AppProduct.QUADETEC_FS;
	}

	public static boolean isQuadetecAppProduct() {
		return product == AppProduct.QUADETEC_APP;
	}

	public static boolean isQuadetecFsProduct() {
		return product == AppProduct.QUADETEC_FS;
	}

	/**
	 * Covers both Q98_K and Q98_K_FS, unlike isPatternTraderProduct, which accepts Q98_K alone;
	 * getAppName, the registration check in onCreate and the menu-icon rule in onPageSelected use
	 * the family form.
	 */
	public static boolean isPatternTraderFamily(){
		switch (product) {
		case Q98_K:
		case Q98_K_FS:
			return true;
		default:
			return false;
		}
	}

	public static boolean isPatternTraderFsProduct() {
		return product == AppProduct.Q98_K_FS;
	}

	public static boolean isPatternTraderProduct() {
		return product == AppProduct.Q98_K;
	}

	public static boolean isPatternTraderUsCn() {
		return buildVariant == BuildVariant.PATTERN_TRADER_US_SIMPLIFIED_CN;
	}

	/**
	 * Only two trend variants count here; the pattern-trader simplified-Chinese variant is checked
	 * separately by isPatternTraderUsCn, and isUsCnEdition() combines the two checks.
	 */
	public static boolean isUsSimplifiedCnVariant() {
		switch (buildVariant) {
		case TREND_TRADER_US_SIMPLIFIED_CN:
		case TREND_CHANNEL_PLUS_US_CN:
			return true;
		default:
			return false;
		}
	}

	/**
	 * US market minus all three simplified-Chinese variants. For example TREND_TRADER_US gives
	 * true, while the configured TREND_TRADER_US_SIMPLIFIED_CN gives false. This choice changes
	 * the exit message, the expiry dialog title and the drawer header text.
	 */
	public static boolean isPureUsVariant() {
		return isUsMarket() && !isUsSimplifiedCnVariant() && !isPatternTraderUsCn();
	}

	public static boolean isPatternTraderTw() {
		return isPatternTraderFamily() && isTaiwanMarket();
	}

	public static boolean isTimingProduct() {
		return product == AppProduct.TIMING;
	}

	public static boolean isTrendFsProduct() {
		return product == AppProduct.TREND_FS;
	}

	public static boolean isTrendProduct() {
		// Includes TREND_FS, so the toolbar, drawer, ActionPlanAlertManager service and
		// drawer-aware back handling apply to both trend products.
		return product == AppProduct.TREND || product == AppProduct.TREND_FS;
	}

	public static boolean isStrategyProduct() {
		return product == AppProduct.STRATEGY;
	}

	public static boolean isWarrantProduct() {
		return product == AppProduct.WARRANT;
	}

	public static boolean isPatternTipsProduct() {
		// Counts EarlyLearner as a pattern-tips product, whereas isTipsProduct does not, so
		// EarlyLearner still gets the normal layout inflated in onCreate.
		return product == AppProduct.PATTERN_TIPS || product == AppProduct.EarlyLearner;
	}

	public static boolean isDivergenceTipsProduct() {
		return product == AppProduct.DIVERGENCE_TIPS;
	}

	public static boolean isArbitrageTipsProduct() {
		return product == AppProduct.ARBITRAGE_TIPS;
	}

	public static boolean isQ98LProduct() {
		return product == AppProduct.Q98_L;
	}

	public static boolean isEarlyLearnerProduct() {
		return product == AppProduct.EarlyLearner;
	}

	/**
	 * Three products return true. Tips products skip layout inflation in onCreate, send logged-in
	 * users straight to the payment web view in showBillingTip, and skip the real-time quote
	 * reload after login.
	 */
	public static boolean isTipsProduct() {
		switch (product) {
		case DIVERGENCE_TIPS:
			return true;
		case PATTERN_TIPS:
			return true;
		case ARBITRAGE_TIPS:
			return true;
		default:
			return false;
		}
	}

	public static boolean isDivergenceTraderProduct() {
		return product == AppProduct.DIVERGENCE_TRADER;
	}

	/**
	 * Compares ordinal() positions rather than constants; by the declaration order of AppProduct,
	 * 6, 7, 10, 11, 14 and 16 are Q98_K_FS, Q98_K, TREND, TREND_FS, DIVERGENCE_TRADER and TIMING.
	 * Inserting or reordering AppProduct constants silently changes which products pass.
	 */
	public static boolean isDiverenceprofessionalProduct() {
		int i = product.ordinal();
		if (i != 6) {
			switch (i) {
			case 7:
				return true;
			default:
				switch (i) {
				case 10:
				case 11:
					return true;
				case 16:
					return true;
				case 14:
					return true;
				default:
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isPatternTraderGame() {
		switch (buildVariant) {
		case PATTERN_TRADER_TW_GAME:
			return true;
		default:
			return false;
		}
	}

	public static boolean isChannelPlusVariant() {
		switch (buildVariant) {
		case TREND_CHANNEL_PLUS_TW:
		case TREND_CHANNEL_PLUS_US:
		case TREND_CHANNEL_PLUS_US_CN:
		case TREND_CHANNEL_PLUS_CN:
			return true;
		default:
			return false;
		}
	}

	public static boolean hasAccountType() {
		return accountType != AccountType.NONE;
	}

	/**
	 * Of the four AccountType constants, only MEGA passes all three exclusions; isBrokerEdition()
	 * is an alias of this check.
	 */
	public static boolean isSpecialAccount() {
		return accountType != AccountType.MULTI && accountType != AccountType.NONE && accountType != AccountType.YUANTA;
	}

	public static MarketRegion getMarketRegion() {
		return marketRegion;
	}

	public static boolean isTaiwanMarket() {
		return marketRegion == MarketRegion.TW;
	}

	public static boolean isChinaMarket() {
		return marketRegion == MarketRegion.CN;
	}

	public static boolean isUsMarket() {
		return marketRegion == MarketRegion.US;
	}

	public static TelecomType getTelecomType() {
		return telecomType;
	}

	public static boolean isFetChtTelecom() {
		return telecomType == TelecomType.FET_CHT;
	}

	public static boolean isAsiaRegion() {
		return regionType == RegionType.ASIA;
	}

	public static boolean isApiV2() {
		return apiVersion == ApiVersion.V2;
	}

	public static boolean isBasicService() {
		return serviceLevel == ServiceLevel.BASIC;
	}

	public static boolean isPremiumService() {
		return serviceLevel == ServiceLevel.PREMIUM;
	}

	public static boolean isLpcbSource() {
		return dataSource == DataSource.LPCB;
	}

	public static boolean isQ98SFlavor() {
		return productFlavor == ProductFlavor.Q98S;
	}

	/**
	 * Matches the enum's ordinal against the integer category reported by Client, so the result
	 * depends on AccountInfo.Category keeping the same order as the stored category numbers.
	 */
	public static boolean isAdsAccount() {
		return AccountInfo.Category.ADS.ordinal() == Client.getAccountInfo().getCategory();
	}

	public static boolean isSquareChart() {
		return chartStyle == ChartStyle.SQURE;
	}

	public static boolean isTradingSystemMode() {
		return tradingMode == TradingMode.TRADING_SYSTEM;
	}

	public static boolean isIabMode() {
		return iabMode == IabMode.IAB;
	}

	/**
	 * True for Taiwan variants with news enabled, such as Q98_FS, Q98_A or WARRANT; every pattern
	 * and trend variant has news mode NONE.
	 */
	public static boolean isNewsForTaiwan() {
		return newsMode.equals(NewsMode.NEWS) && isTaiwanMarket();
	}

	public static boolean isFetChtOrTipsProduct() {
		return isFetChtTelecom() || isTipsProduct();
	}

	public static boolean isToggleEnabled() {
		return toggleState == EnableState.ENABLE;
	}

	public static boolean shouldShowTrendUi() {
		return isTrendProduct();
	}

	public static boolean shouldShowTrendMenu() {
		return isTrendProduct();
	}

	public static boolean hasChannelMenu() {
		return isChannelPlusVariant();
	}

	public static boolean hasChannelPager() {
		return isChannelPlusVariant();
	}

	public static boolean hasChannelNav() {
		return isChannelPlusVariant();
	}

	public static boolean hasChannelTabs() {
		return isChannelPlusVariant();
	}

	public static boolean hasChannelFooter() {
		return isChannelPlusVariant();
	}

	public static boolean hasChannelHeader() {
		return isChannelPlusVariant();
	}

	/**
	 * Channel-plus variants get 60 here and 20 from getSecondaryLimit; every other variant gets 40
	 * and 10.
	 */
	public static int getPrimaryLimit() {
		return isChannelPlusVariant() ? 60 : 40;
	}

	public static int getSecondaryLimit() {
		return isChannelPlusVariant() ? 20 : 10;
	}

	// Edition and layout predicates that the rest of the tree asks for, read off the flags above.
	// Markets: primary is Taiwan, secondary China, tertiary the US.
	public static MarketRegion getRegion() { return marketRegion; }
	public static boolean isTaiwan() { return isTaiwanMarket(); }
	public static boolean isTwMarket() { return isTaiwanMarket(); }
	public static boolean isPrimaryMarket() { return isTaiwanMarket(); }
	public static boolean isDomesticMarket() { return isTaiwanMarket(); }
	public static boolean isChina() { return isChinaMarket(); }
	public static boolean isCnMarket() { return isChinaMarket(); }
	public static boolean isChinaEdition() { return isChinaMarket(); }
	public static boolean isChinaProduct() { return isChinaMarket(); }
	public static boolean usesCnLayout() { return isChinaMarket(); }
	public static boolean isSecondaryMarket() { return isChinaMarket(); }
	public static boolean isUSMarket() { return isUsMarket(); }
	public static boolean isUsEdition() { return isUsMarket(); }
	public static boolean isTertiaryMarket() { return isUsMarket(); }
	public static boolean isGreenUpMarket() { return isUsMarket(); }
	public static boolean isAmericaVolumeEdition() { return isUsMarket(); }
	public static boolean isUsCnEdition() { return isUsSimplifiedCnVariant() || isPatternTraderUsCn(); }
	public static boolean isUsTwEdition() { return false; }
	public static boolean isJapan() { return false; }
	// Products.
	public static boolean isChannelEdition() { return isTrendProduct(); }
	public static boolean isTrendMode() { return isTrendProduct(); }
	public static boolean isTrendLayout() { return isTrendProduct(); }
	public static boolean isTrendSyncEnabled() { return isTrendProduct(); }
	public static boolean isPatternEdition() { return isPatternTraderFamily(); }
	public static boolean usesPatternMenu() { return isPatternTipsProduct(); }
	public static boolean isPatternTradingEdition() { return isPatternTraderFamily(); }
	public static boolean showsPatternTradingTitle() { return isPatternTraderFamily(); }
	public static boolean isKtwEdition() { return isPatternTraderTw(); }
	public static boolean isTwChartTrade() { return isPatternTraderTw(); }
	public static boolean isPatternTraderTwGame() { return isPatternTraderGame(); }
	public static boolean usesJudgeList() { return isPatternTraderGame(); }
	public static boolean isJudgeVersion() { return isPatternTraderGame(); }
	public static boolean isTimingEdition() { return isTimingProduct(); }
	public static boolean isDivergenceEdition() { return isDivergenceTraderProduct(); }
	/**
	 * Unlike isEarlyLearnerEdition(), this also answers true for both trend products.
	 */
	public static boolean isEarlyLearner() { return isTrendProduct() || isEarlyLearnerProduct(); }
	public static boolean isEarlyLearnerEdition() { return isEarlyLearnerProduct(); }
	public static boolean isThemedEdition() { return isEarlyLearnerProduct(); }
	public static boolean isCoinEdition() { return payMode == PayMode.COIN; }
	public static boolean isBasicEdition() { return isBasicService(); }
	public static boolean isSimpleEdition() { return isTipsProduct(); }
	public static boolean isSingleModeEdition() { return isTipsProduct(); }
	public static boolean isLegacyProduct() { return isQ98AProduct() || isQ98FProduct(); }
	public static boolean isBrokerEdition() { return isSpecialAccount(); }
	public static boolean isPresetAccountProduct() { return hasAccountType(); }
	public static boolean usesPresetAccount() { return hasAccountType(); }
	public static boolean isContractEdition() { return isFetChtTelecom(); }
	public static boolean hasContractPage() { return isFetChtTelecom(); }
	public static boolean needsSpecialLayout() { return isFetChtOrTipsProduct(); }
	public static boolean isLoginRequired() { return isApiV2(); }
	public static boolean isFreeVersion() { return SystemUtils.isFreeVersionChosen(); }
	public static boolean isWideLayout() { return isSquareChart(); }
	public static boolean isCompactLayout() { return isUsMarket(); }
	public static boolean allowsLongNames() { return isUsMarket(); }
	public static boolean isMainImageLayout() { return isStrategyProduct(); }
	public static boolean isLiteEdition() { return isQ98LProduct(); }
	public static boolean isLiteMode() { return isQ98LProduct(); }
	/**
	 * Needs both the feature flag and an account type. For example Q98_FS gives true, while the
	 * configured trend variant gives false because its account type is NONE.
	 */
	public static boolean isOrderEnabled() { return isFeatureEnabled() && hasAccountType(); }
	public static boolean hasOrderMenu() { return isOrderEnabled(); }
	public static boolean isEntrustDealEnabled() { return isOrderEnabled(); }
	public static boolean usesClearData() { return isTrendProduct(); }
	public static boolean hasAirUpgrade() { return isAsiaRegion(); }
	public static boolean isPortfolioSyncEnabled() { return isApiV2(); }
	public static boolean isActivityStateSyncEnabled() { return isApiV2(); }
	// Options with no variant of this tree that turns them on.
	public static boolean isCompactEdition() { return false; }
	public static boolean isCompactMode() { return false; }
	public static boolean isCompactSortEdition() { return false; }
	public static boolean isListSortEdition() { return false; }
	public static boolean isBuySellEdition() { return false; }
	public static boolean isTotalVolumeEdition() { return false; }
	public static boolean isCandlestickEdition() { return false; }
	public static boolean isActionPlanEdition() { return false; }
	public static boolean isAlternateWatchlistEdition() { return false; }
	public static boolean isGuestEdition() { return false; }
	public static boolean isFuturesEdition() { return false; }
	public static boolean isSettingsLocked() { return false; }
	public static boolean isAddDisabled() { return false; }
	public static boolean isCompareLocked() { return false; }
	public static boolean isDefaultHomeDisabled() { return false; }
	public static boolean isDoubleStockMode() { return false; }
	public static boolean isLargeLayout() { return false; }
	public static boolean isTabletLayout() { return false; }
	public static boolean isMenuBackgroundCleared() { return false; }
	public static boolean isNavigationMenuHidden() { return false; }
	public static boolean isOptionsMenuDisabled() { return false; }
	public static boolean isCommercialBorderless() { return false; }
	public static boolean usesCompactMenu() { return false; }
	public static boolean usesLargeMenuGrid() { return false; }
	public static boolean usesVerticalHeaders() { return false; }
	public static boolean forcesHorizontalHeaders() { return false; }
	public static boolean usesAlternateTitles() { return false; }
	public static boolean usesSimplePayMenu() { return false; }
	public static boolean usesQuoteModePortfolio() { return false; }
	public static boolean usesZoomTransition() { return false; }
	public static boolean usesArrowColors() { return false; }
	public static boolean usesClassificationSearch() { return false; }
	public static boolean useExtendedEquationFlag() { return false; }
	public static boolean hasConsultancy() { return false; }
	public static boolean hasMinimalServiceMenu() { return false; }
	public static boolean hidesStockVersion() { return false; }
	public static boolean hasAltPortfolioTitle() { return false; }
	public static boolean hasDailyKLine() { return false; }
	public static boolean hasFlatWatchlist() { return false; }
	public static boolean hasRevenueToggle() { return false; }
	public static boolean canChooseRevenueType() { return false; }
	public static boolean hidesCapitalIncrement() { return false; }
	public static boolean showsUnitText() { return false; }
	public static boolean showsGrowthRate() { return false; }
	public static boolean showsPortfolioSubtitle() { return false; }
	public static boolean listsIndexAsStock() { return false; }
	public static boolean mixesIndexRows() { return false; }
	public static boolean skipsIndexGrouping() { return false; }
	public static boolean sortsIndexWithStocks() { return false; }
	public static boolean sharesNotifyAcrossPortfolios() { return false; }
	public static boolean delaysQuoteUnsubscribe() { return false; }
	public static boolean isTabletEdition() { return false; }
	public static boolean isLimitedEdition() { return false; }
	public static boolean isImageMenuEdition() { return false; }
	public static boolean isCountChartSupported() { return isTaiwanMarket(); }
	public static boolean isVolumeFeedEnabled() { return isLpcbSource(); }
	public static boolean isLegacyMode() { return isLegacyProduct(); }
	public static boolean isNewStyle() { return isTradingSystemMode(); }
	public static boolean showsSellSignal() { return isTradingSystemMode(); }
	public static boolean usesThousandShareLots() { return isTaiwanMarket(); }
	public static boolean isLotUnit() { return isTaiwanMarket(); }
	public static boolean isRealtimeQuote() { return isPremiumService(); }
	public static boolean showsLocalName() { return isTaiwanMarket() || isChinaMarket(); }
	public static boolean usesPatternItems() { return isPatternTraderFamily(); }
	public static boolean showsFullName() { return false; }
	public static boolean isCustomColorMode() { return false; }
	public static boolean isDualChartMode() { return false; }
	public static boolean needsTextAppearance() { return false; }
	public static boolean isFlagshipProduct() { return isQuadetecProduct(); }
	public static boolean isStandardProduct() { return isQ98FProduct(); }
	public static boolean hasProductProfile() { return isTaiwanMarket(); }
	public static boolean isPortfolioMode() { return false; }
	public static boolean isDateScaleLimited() { return false; }
	public static boolean isLargeScreen() { return false; }
	public static boolean isEpsLayout() { return false; }
	public static boolean useCombinedReports() { return false; }
	public static boolean useGradientHeaders() { return false; }
	public static boolean useUniformDateTitle() { return false; }

	// Limits: the action plan and its conditions hold the primary limit, portfolios the secondary.
	public static int getActionPlanMaxItems() { return getPrimaryLimit(); }
	public static int getLargeSpacing() { return getPrimaryLimit(); }
	public static int getSmallSpacing() { return getSecondaryLimit(); }

	// Context and state.
	public static Context appContext() { return getAppContext(); }
	public static Activity currentActivity() { return getActivity(); }
	public static Activity getCurrentActivity() { return getActivity(); }
	public static Context getInstance() { return getAppContext(); }
	public static String getAppVersionString() { return getAppVersion(); }
	public static boolean isAppRunning() { return getActivity() != null; }
	public static boolean isInForeground() { return ParentActivity.isForeground(); }
	public static boolean hasActiveSession() { return Client.isLoggedIn(); }
	/**
	 * Reads the system notification setting through the application context, so it can be called
	 * while no activity is current.
	 */
	public static boolean isNotificationEnabled() { return androidx.core.app.NotificationManagerCompat.from(getAppContext()).areNotificationsEnabled(); }
	public static void flagRelogin() { requestRelogin(); }
	public static void showDateOfExpiry() { showExpiryNotice(); }
	public static void logNetworkErrorSimple() { logNetworkErrorEvent(); }
	public static void showReconnecting() { logReconnecting(); }
	public static void onLoggedOut() { notifyLogout(); }
	/**
	 * initializeApp resets this flag to false when the next login completes.
	 */
	public static void onConnectionClosed() { disconnected = true; }
	public static void onQuoteItemLongClicked() { }
	public static void onSectorItemLongClicked() { }

	/** The account lacks the right: offer the payment page. */
	public static void showUpgradeRequired(final Activity activity) {
		new StyledAlertDialogBuilder(activity).setTitle(getAppName(activity))
				.setMessage(R.string.upgrade_required)
				.setPositiveButton(R.string.billing_tip_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openWebPage(activity, true);
					}
				}).setNegativeButton(R.string.cancal_btn, null).show();
	}

	/** Login goes through the account page of the settings. */
	public static void showLoginDialog(Activity activity) {
		// trendmode 2 is the same extra that the drawer footer's settings icon passes to
		// SettingConnection.
		activity.startActivity(new Intent(activity, SettingConnection.class).putExtra("trendmode", 2));
	}

	private ViewPager viewPager;

	/**
	 * The order of this list fixes the page indexes that refreshMenusForPage (pages 1 and 2),
	 * refreshAdsForPage (pages 2 and 4) and the title arrays in setupPages rely on.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * The two menu panels exist only for basic-service TREND and TREND_FS; the two ad views are
	 * created for Q98_K, premium TREND, TIMING and TREND_FS, and stay null for other products.
	 */
	private MenuPanel homeMenuView;
	private MenuPanel appsMenuView;
	private CommercialView leftMenuView;
	private CommercialView rightMenuView;
	private PageChangeListener pageListener;
	private ViewContainer viewContainer;
	private CommercialLoader adLoader;
	private ShareMenu shareHelper;
	/**
	 * Drawing cache of the drawer layout, built on the first pre-draw pass and released by
	 * releaseCache in onStop and onDestroy.
	 */
	private Bitmap drawerCache;
	/**
	 * Does nothing unless this instance is the activity the application reports as current. Builds
	 * the drawer cache only while none is held, so after releaseCache the next pre-draw rebuilds
	 * it. Returning true lets each frame draw.
	 */
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (getActivity() != Quadetec.this)
				return true;
			if (Quadetec.this.drawerCache == null) {
				Quadetec.this.drawerLayout.buildDrawingCache();
				Quadetec.this.drawerCache = Quadetec.this.drawerLayout.getDrawingCache();
			}
			int[ ] location = new int[2];
			Quadetec.this.drawerLayout.getLocationInWindow(location);
			Quadetec.this.drawerList.setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
	};
	/**
	 * Index 0 is the left ad view and 1 the right one; CommercialView uses the index to tell the
	 * two apart.
	 */
	private CommercialView createAdMenu(int index) {
		CommercialView adMenu = new CommercialView(this, null, this);
		adMenu.setIndex(index);
		return adMenu;
	}
	/**
	 * Created while the activity is constructed on the main thread, so the handler is bound to the
	 * main looper; CommercialLoader reports ad-load results to it.
	 */
	private Handler uiHandler = new WeakMainHandler(this);
	PostIndexView indexView;
	MenuFrameFragment menuFragment;
	TitleToolBar toolBar;
	DrawerLayout drawerLayout;
	ListView drawerList;
	ActionBarDrawerToggle drawerToggle;
	ArrayList<DrawerItem> drawerItems;
	DrawerListAdapter drawerAdapter;
	/**
	 * False until handleAdMessage receives a load-complete message; every ad click listener checks
	 * it, so taps before the ads load are ignored.
	 */
	boolean ready;
	/**
	 * Created only in the TREND_FS branch of setupPages; onDestroy unregisters it under a matching
	 * product check.
	 */
	private BroadcastReceiver packageReceiver;

	/**
	 * Holds the activity only weakly, so messages still queued after the activity is destroyed do
	 * not keep it alive; once the activity has been collected, those messages are dropped.
	 */
	private static class WeakMainHandler extends Handler {
		private final WeakReference<Quadetec> owner;
		WeakMainHandler(Quadetec activity) {
			owner = new WeakReference<Quadetec>(activity);
		}
		@Override
		public void handleMessage(Message message) {
			Quadetec activity = owner.get();
			if (activity != null) {
				activity.handleAdMessage(message);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int i = getIntent().getFlags();
		// Brought to front without clear-top: this is a duplicate launch.
		if (((0x400000 & i) != 0) && ((i & 0x4000000) == 0)) {
			finish();
			return;
		}
		// AppConfig.init and the APN settings are applied before setupPages and the Client loads
		// read any configuration.
		AppConfig.init(this);
		SettingConnection.applyApnSettings(getAppContext());
		// Tips products inflate no layout, so viewContainer, indexView, viewPager and menuFragment
		// stay null; setupPages has no case for those products and so never touches them.
		if (!isTipsProduct()) {
			if (!isTrendProduct()) {
				inflateParentLayout(R.layout.q98_menu_activity_layout,
						R.layout.parent_main_layout);
			} else {
				inflateParentLayout(R.layout.q98_menu_activity_layout_trend,
						R.layout.parent_main_layout);
				initToolbar();
			}
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Static, so the density from the latest onCreate is visible app-wide through
			// Quadetec.screenDensity.
			screenDensity = metrics.density;
			viewContainer = (ViewContainer)findViewById(R.id.viewcontainer);
			indexView = (PostIndexView)findViewById(R.id.postindexview);
			viewPager = (ViewPager)findViewById(R.id.viewpager);
			menuFragment = (MenuFrameFragment) getFragmentManager()
					.findFragmentById(R.id.q98_navigationbar_fragment);
		}
		// Must follow the view lookups above, because every populated branch of setupPages
		// dereferences viewContainer, viewPager, indexView and menuFragment.
		this.setupPages();
		Client.loadSettings();
		Client.loadServers();
		preloadData();
		// A tips product without the telecom flag gets login type 0 and has the registration
		// requirement cleared; the telecom flag is false for every tips variant, so this applies
		// to all of them.
		if (isFetChtOrTipsProduct() && !isFetChtTelecom()) {
			PreferenceStore.getInstance(this).setLoginType(0);
			PreferenceStore.getInstance(this).setRegisterRequired(false);
		}
		if (shouldShowTrendUi())
			PreferenceStore.getInstance(this).setRegisterRequired(false);
		// Precedence reads this as ((not Q98_S and not QUADETEC_FS, or telecom not FET_CHT) and
		// registration flagged) or (pattern-trader family with no stored email). The second clause
		// opens registration whatever the stored flag says.
		if ((!isQ98SProduct() && !isQuadetecFsProduct() || !isFetChtTelecom())
				&& PreferenceStore.getInstance(this).isRegisterRequired()
				|| isPatternTraderFamily() && ((CredentialStore.getAccountId() == null) || (CredentialStore.getAccountId().equals("")))) {
			if (isPatternTraderFamily() && ((CredentialStore.getAccountId() == null) || (CredentialStore.getAccountId().equals("")))) {
				PreferenceStore.getInstance(this).setRegisterRequired(true);
			}
			startActivity(new Intent(this,
					ActivityRegister.class));
		} else if (isArbitrageTipsProduct()) {
			finish();
		}

		loadAdText();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (viewPager != null) {
			if (pageListener != null) {
				viewPager.clearOnPageChangeListeners();
				viewPager.addOnPageChangeListener(pageListener);
			}
			refreshMenusForPage(viewPager.getCurrentItem());
		}
		if(drawerLayout!= null)
			drawerLayout.addDrawerListener(drawerToggle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only trend products create the drawer in initToolbar, so drawerLayout and drawerAdapter
		// are used here only under that check.
		if (isTrendProduct()) {
			drawerLayout.closeDrawers();
			drawerAdapter.notifyDataSetChanged();
		}
		checkDefaultHome();
		if (menuFragment != null)
		{
			// The login button shows only when a stored account exists but no session is active.
			if ((!Client.isLoggedIn()) && (SettingConnection.hasAccount(this))) {
				menuFragment.showLoginButton();
			} else {
				menuFragment.hideLoginButton();
			}

		}
		if ((!isQ98FProduct()) && (consumeRelogin())) {
			return;
		}
		// Runs 500 ms later on a fresh thread each time the activity resumes. For premium
		// pattern-family products whose authority allows typical patterns, it schedules the
		// pattern screener alarm; trend products instead start the ActionPlanAlertManager service,
		// which onDestroy stops.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if ((Quadetec.isPatternTraderFamily()) || (Quadetec.isTrendProduct())) {
					if ((Quadetec.isPremiumService()) && (Client.getAuthManager().getServiceInfo().getAuthority().isTypicalPatterns()) && (!Quadetec.isTrendProduct())) {
						PatternScreener.scheduleAlarm(Quadetec.this);
					}
					if(Quadetec.isTrendProduct()){
						startService(new Intent(Quadetec.this,ActionPlanAlertManager.class));
					}

				}
			  }
			}
		.start();
		// Portfolio sync, extras refresh and the ads-account check all run on every resume.
		syncPortfolioAsync();
		refreshExtras();
		refreshAdsAccount();
		onResumeExtras();

		// drawerAdapter exists only for trend products, so only they register the login, logout
		// and client-event callbacks here; onPause clears all three.
		if(drawerAdapter != null){
			setSecondLoginListener(()->handleLoginSuccess());
			setLogoutListener(()->handleLogoutSuccess());
			Client.setEventListener( (message, code, stage) -> onClientEvent(message, code, stage), 1);
		}

	}
	/**
	 * Login, logout and client events reach the adapter through runOnUiThread, which runs at once
	 * on the UI thread and posts otherwise, so callers on any thread end up refreshing the drawer
	 * on the UI thread.
	 */
	private  void  handleLoginSuccess(){

		runOnUiThread(() -> refreshDrawerForLogin());

	}
	private void  refreshDrawerForLogin(){

		drawerAdapter.notifyDataSetChanged();

	}
	private void  handleLogoutSuccess(){
		runOnUiThread(() -> refreshDrawerForLogout());

	}
	private void  refreshDrawerForLogout(){

		drawerAdapter.notifyDataSetChanged();

	}
	/**
	 * The message, code and stage are ignored; every client event only redraws the drawer, for
	 * example to update the login state shown in its header and footer.
	 */
	private void onClientEvent(String message, int code, int stage) {

		runOnUiThread(() -> refreshDrawerForClientEvent());

	}
	private void refreshDrawerForClientEvent() {

		drawerAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onPause() {
		setSecondLoginListener(null);
		setLogoutListener(null);
		Client.setEventListener((Client.EventListener) null, 1);
		onPauseExtras();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (drawerLayout != null) {
			drawerLayout.removeDrawerListener(drawerToggle);
		}
		if (viewPager != null) {
			viewPager.clearOnPageChangeListeners();
		}
		releaseCache(false);
		if (leftMenuView != null) {
			leftMenuView.stopTimer();
		}
		if (rightMenuView != null) {
			rightMenuView.stopTimer();
		}
		super.onStop();
	}

	/**
	 * destroyDrawingCache is called before the bitmap is recycled, and the field is nulled so the
	 * pre-draw listener builds a new cache later. A call with no cache held does nothing, even
	 * when requestGc is true.
	 */
	private void releaseCache(boolean requestGc) {
		if (drawerCache != null) {
			if (drawerLayout != null) {
				drawerLayout.destroyDrawingCache();
			}
			drawerCache.recycle();
			drawerCache = null;
			if (requestGc) {
				System.gc();
			}
		}
	}

	@Override
	protected void onDestroy() {
		onDestroyExtras();
		releaseCache(true);
		destroyAdMenus();
		super.onDestroy();
		try {
			if (isTrendProduct()) {
				drawerLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
			}
			if (((isQ98SProduct()) || (isQuadetecFsProduct()) || (isPatternTraderFsProduct()) || (isTrendFsProduct())) && (packageReceiver != null)) {
				unregisterReceiver(packageReceiver);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if(isTrendProduct())
			stopService(new Intent(this,ActionPlanAlertManager.class));

	}

	private void destroyAdMenus() {
		if (leftMenuView != null) {
			leftMenuView.recycle();
		}
		if (rightMenuView != null) {
			rightMenuView.recycle();
		}
	}

	/**
	 * Only for general-flavour subscription builds: when another launcher is the default home, the
	 * app shows a toast naming itself and reopens the launcher chooser through resetDefaultHome.
	 */
	private void checkDefaultHome() {
		if ((isGeneralFlavor()) && (!isDefaultHome(this))) {
			ToastHelper.cancelToast(this);
			ToastHelper.showToast(this,
					String.format(
							getString(R.string.please_set_home_to),
							getString(R.string.app_name)));
			resetDefaultHome();
		}
	}

	/**
	 * Builds pageViews and the pager for the current product. Each branch keeps three counts in
	 * step: the number of pages added, the indexView item count and the PageChangeListener title
	 * array, because onPageSelected indexes the titles by page position. Products without a case
	 * build no pager.
	 */
	public void setupPages() {
		switch (product) {
		case Q98_K: {
			viewContainer.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			int i = PreferenceStore.getInstance(this).getHomePage();
			// Page order is menu frame 1, menu frame 0, then either the two ad views or, for the
			// game variant, two further menu frames.
			pageViews.add(new MenuFrameView(this, 1));
			pageViews.add(new MenuFrameView(this, 0));
			resetAdPreference();
			leftMenuView = createAdMenu(0);
			rightMenuView = createAdMenu(1);
			if (!isPatternTraderGame()) {
				pageViews.add(leftMenuView.getview());
				pageViews.add(rightMenuView.getview());
			} else {
				pageViews.add(new MenuFrameView(this, 2));
				pageViews.add(new MenuFrameView(this, 3));
			}
			indexView.setMaxItemCount(4);
			indexView.setSpacing(15);
			viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
			// The start page comes from the stored home-page preference; ViewPager clamps a value
			// outside the page range to the nearest page.
			viewPager.setCurrentItem(i);
			indexView.setCurIndex(i);
			String[] pageTitles;
			if (!isPatternTraderGame()) {
				pageTitles = new String[] { getAppName(this), getAppName(this),
						getAppName(this), getAppName(this) };
			} else {
				pageTitles = new String[] { getAppName(this), getAppName(this),
						getString(R.string.stockmanage_rankings_title_history),
						getString(R.string.stockmanage_rankings_title_rank) };
			}
			pageListener = new PageChangeListener(pageTitles, null, 4);
			// The title for page 1 is set at once, whatever page the pager starts on; later swipes
			// update it through onPageSelected.
			menuFragment.setFunctionTitle(pageTitles[1]);
			// Clears the bottom row's margins and pins the pager to the parent's bottom, so the
			// pager takes the space those margins would otherwise use.
			RelativeLayout tmpBottom = (RelativeLayout)findViewById(R.id.rl);
			((TableRow.LayoutParams)tmpBottom.getLayoutParams()).topMargin = 0;
			((TableRow.LayoutParams)tmpBottom.getLayoutParams()).bottomMargin = 0;
			((RelativeLayout.LayoutParams)viewPager.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			// Starts with the China feed and overrides it: Taiwan takes the Taiwan feed;
			// otherwise, outside China (the US here), the pattern-trader simplified-Chinese
			// variant takes its own feed and any other build takes the US feed.
			String commercialURI =  "http://www.appvendor.example/app/cncharttrade/ad/android.json";

			if (isTaiwanMarket())
				commercialURI =  "http://www.appvendor.example/app/twcharttrade/ad/android.json";
			else if (!isChinaMarket()) {
				if(isPatternTraderUsCn())
					commercialURI =  "http://www.appvendor.example/app/uscharttrade_cn/ad/android.json";
				else
					commercialURI =  "http://www.appvendor.example/app/uscharttrade/ad/android.json";
			}


			adLoader = new CommercialLoader(this, uiHandler,
					commercialURI);
			adLoader.requestAds();
			// runOnUiThread runs the body at once, since click listeners already run on the UI
			// thread. The ad link opens through ACTION_VIEW only after handleAdMessage has set
			// ready.
			leftMenuView.getview().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (ready) {
										Uri tmpUri = Uri
												.parse(leftMenuView
														.getHttp());
										Intent tmpIntent = new Intent(
												"android.intent.action.VIEW",
												tmpUri);
										startActivity(tmpIntent);
									}
								}
							});
						}
					});

			rightMenuView.getview().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (ready) {
										Uri tmpUri = Uri
												.parse(rightMenuView
														.getHttp());
										Intent tmpIntent = new Intent(
												"android.intent.action.VIEW",
												tmpUri);
										startActivity(tmpIntent);
									}
								}
							});
						}
					});
			viewPager.requestLayout();
			break;
		}
		case TREND:
			// Basic-service trend has three pages: an introduction read from a bundled text asset,
			// the home menu and the news menu. It starts on page 1, loads no ads and passes null
			// titles, so onPageSelected keeps the app name set here.
			if (isBasicService()) {

				viewContainer.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				ExplanationView view = new ExplanationView(this);
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setmsg(view.readAsset("PatternPowerIntroduction.txt", this));
				pageViews.add(view);
				homeMenuView = new MenuPanel(
				this,
				MenuBuilder.MenuItem2.TrendPower_Home);
				appsMenuView = new MenuPanel(
							this,
							MenuBuilder.MenuItem2.Parttern_news);
				pageViews.add(homeMenuView.getview());
				pageViews.add(appsMenuView.getview());
				indexView.setMaxItemCount(3);
				indexView.setSpacing(15);
				viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
				viewPager.setCurrentItem(1);
				indexView.setCurIndex(1);
				RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) indexView
						.getLayoutParams();
				params.topMargin = 0;
				params.bottomMargin = 0;

				pageListener = new PageChangeListener(null, null, 3);
				menuFragment.setFunctionTitle(getAppName(this));
				break;
			}else{
				viewContainer.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				int i = PreferenceStore.getInstance(this).getHomePage();
				pageViews.add(new MenuFrameView(this, 0));
				resetAdPreference();
				leftMenuView = createAdMenu(0);
				rightMenuView = createAdMenu(1);

					pageViews.add(rightMenuView.getview());



				pageViews.add(leftMenuView.getview());
				indexView.setMaxItemCount(3);
				indexView.setSpacing(5);
				viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
				viewPager.setCurrentItem(i);
				indexView.setCurIndex(i);


					String[] pageTitles = new String[] { getAppName(this),
							getAppName(this),
							getAppName(this) };
				pageListener = new PageChangeListener(pageTitles, null, 3);
				// The title comes from index 2, the last of the three pages.
				menuFragment.setFunctionTitle(pageTitles[2]);
				RelativeLayout tmpBottom = (RelativeLayout)findViewById(R.id.rl);
				((TableRow.LayoutParams)tmpBottom.getLayoutParams()).topMargin = 0;
				((TableRow.LayoutParams)tmpBottom.getLayoutParams()).bottomMargin = 0;

				// Inside this branch the product is TREND, so isTrendProduct() holds and the index
				// bar's parent gets the red colour.
				if(isTrendProduct())
					((View)indexView.getParent()).setBackgroundColor(ContextCompat.getColor(this,R.color.earlylearner_default_red));
				else
					((View)indexView.getParent()).setBackgroundColor(ContextCompat.getColor(this,R.color.mainmenuBackground));

				// Same scheme as the pattern-trader feed, with no simplified-Chinese alternative:
				// China by default, Taiwan when the market is Taiwan, and the US feed otherwise.
				String commercialURI =  "http://www.appvendor.example/app/cntrendtrade/ad/android.json";
				if (isTaiwanMarket())
					commercialURI =  "http://www.appvendor.example/app/twtrendtrade/ad/android.json";
				else if (!isChinaMarket())
					commercialURI =  "http://www.appvendor.example/app/ustrendtrade/ad/android.json";
				adLoader = new CommercialLoader(this, uiHandler,commercialURI);
				adLoader.requestAds();
				leftMenuView.getview().setOnClickListener(	new View.OnClickListener() {
								public void onClick(View v) {
									runOnUiThread(new Runnable() {
										public void run() {
											if (ready) {
												Uri tmpUri = Uri.parse(leftMenuView.getHttp());
												Intent tmpIntent = new Intent("android.intent.action.VIEW",tmpUri);
												startActivity(tmpIntent);
											}
										}
									});
								}
							});

				rightMenuView.getview().setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										runOnUiThread(new Runnable() {
											public void run() {
												if (ready) {
													Uri tmpUri = Uri.parse(rightMenuView.getHttp());
													Intent tmpIntent = new Intent("android.intent.action.VIEW",tmpUri);
													startActivity(tmpIntent);
												}
											}
										});
									}
								});
				viewPager.requestLayout();

			}
			break;
		// Same four-page layout as Q98_K. The game check reads the build variant, so timing
		// variants get the two ad pages.
		case TIMING: {
			viewContainer.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			int homePage = PreferenceStore.getInstance(this).getHomePage();
			pageViews.add(new MenuFrameView(this, 1));
			pageViews.add(new MenuFrameView(this, 0));
			resetAdPreference();
			leftMenuView = createAdMenu(0);
			rightMenuView = createAdMenu(1);
			if (!isPatternTraderGame()) {
				pageViews.add(leftMenuView.getview());
				pageViews.add(rightMenuView.getview());
			} else {
				pageViews.add(new MenuFrameView(this, 2));
				pageViews.add(new MenuFrameView(this, 3));
			}
			indexView.setMaxItemCount(4);
			indexView.setSpacing(15);
			viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
			viewPager.setCurrentItem(homePage);
			indexView.setCurIndex(homePage);
			String[] pageTitles;
			if (!isPatternTraderGame()) {
				pageTitles = new String[] { getAppName(this), getAppName(this),
						getAppName(this), getAppName(this) };
			} else {
				pageTitles = new String[] { getAppName(this), getAppName(this),
						getString(R.string.stockmanage_rankings_title_history),
						getString(R.string.stockmanage_rankings_title_rank) };
			}

			pageListener = new PageChangeListener(pageTitles, null, 4);
			menuFragment.setFunctionTitle(pageTitles[1]);
			RelativeLayout tmpBottom = (RelativeLayout)findViewById(R.id.rl);
			((TableRow.LayoutParams)tmpBottom.getLayoutParams()).topMargin = 0;
			((TableRow.LayoutParams)tmpBottom.getLayoutParams()).bottomMargin = 0;
			((RelativeLayout.LayoutParams)viewPager.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			String commercialURI =  "http://www.appvendor.example/app/cncharttrade/ad/android.json";
			if (isTaiwanMarket())
				commercialURI =  "http://www.appvendor.example/app/twcharttrade/ad/android.json";
			else if (!isChinaMarket())
				commercialURI =  "http://www.appvendor.example/app/uscharttrade/ad/android.json";
			adLoader = new CommercialLoader(this, uiHandler, commercialURI);
			adLoader.requestAds();
			leftMenuView.getview().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (ready) {
								Uri tmpUri = Uri.parse(leftMenuView.getHttp());
								Intent tmpIntent = new Intent("android.intent.action.VIEW",tmpUri);
								startActivity(tmpIntent);
							}
						}
					});
				}
			});
			rightMenuView.getview().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (ready) {
										Uri tmpUri = Uri
												.parse(rightMenuView
														.getHttp());
										Intent tmpIntent = new Intent(
												"android.intent.action.VIEW",
												tmpUri);
										startActivity(tmpIntent);
									}
								}
							});
						}
					});
			viewPager.requestLayout();
			break;
		}
		// Six pages: apps menu, common-apps menu, menu frames 1 and 0, then the left and right
		// ads. The pager opens on page 3, menu frame 0, and its title is taken from index 3.
		case TREND_FS: {
			getWindow()
					.setBackgroundDrawableResource(
							R.drawable.fonestockpowerbg);
			resetAdPreference();
			viewContainer.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			appsMenuView = new MenuPanel(
					this, MenuBuilder.MenuItem2.Apps);
			homeMenuView = new MenuPanel(
					this,
					MenuBuilder.MenuItem2.Common_App);
			leftMenuView = createAdMenu(0);
			rightMenuView = createAdMenu(1);
			// ready is cleared explicitly here; it is set only by a load-complete message from the
			// ad loader created below.
			this.ready = false;
			pageViews.add(appsMenuView.getview());
			pageViews.add(homeMenuView.getview());
			pageViews.add(new MenuFrameView(this, 1));
			pageViews.add(new MenuFrameView(this, 0));
			pageViews.add(leftMenuView.getview());
			pageViews.add(rightMenuView.getview());
			indexView.setMaxItemCount(6);
			indexView.setSpacing(15);
			viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
			viewPager.setCurrentItem(3);
			indexView.setCurIndex(3);
			String appName = getAppName(this);
			String[] pageTitles = new String[] {
					MenuBuilder.getTitle(getAppContext(), MenuBuilder.MenuItem2.Apps),
					MenuBuilder.getTitle(getAppContext(), MenuBuilder.MenuItem2.Common_App),
					appName, appName, appName, appName };
			pageListener = new PageChangeListener(pageTitles, null, 6);
			menuFragment.setFunctionTitle(pageTitles[3]);
			RelativeLayout tmpBottom = (RelativeLayout)findViewById(R.id.rl);
			((TableRow.LayoutParams) tmpBottom.getLayoutParams()).topMargin = 0;
			((TableRow.LayoutParams) tmpBottom.getLayoutParams()).bottomMargin = 0;
			((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// Built without a feed address, unlike the other branches, so the loader's own default
			// source is used.
			adLoader = new CommercialLoader(this, uiHandler);
			adLoader.requestAds();
			leftMenuView.getview().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							runOnUiThread(new Runnable() {
								public void run() {
									// Besides ready, these clicks also require Wi-Fi to be
									// switched on; with Wi-Fi off a tap does nothing.
									if ((Quadetec.isWifiEnabled())
											&& (ready)) {
										Uri tmpUri = Uri
												.parse(leftMenuView
														.getHttp());
										Intent tmpIntent = new Intent(
												"android.intent.action.VIEW",
												tmpUri);
										startActivity(tmpIntent);
									}
								}
							});
						}
					});
			rightMenuView.getview().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							runOnUiThread(new Runnable() {
								public void run() {
									if ((Quadetec.isWifiEnabled())
											&& (ready)) {
										Uri tmpUri = Uri
												.parse(rightMenuView
														.getHttp());
										Intent tmpIntent = new Intent(
												"android.intent.action.VIEW",
												tmpUri);
										startActivity(tmpIntent);
									}
								}
							});
						}
					});
			viewPager.requestLayout();
			// Registered so that package install and removal events can update the apps menu page
			// through PackageChangeReceiver.
			packageReceiver = new Quadetec.PackageChangeReceiver();
			registerPackageReceiver();
			break;
		}
		// Two menu-frame pages, no ad views and no ad loader, so refreshMenusForPage finds null ad
		// views and loads nothing.
		case DIVERGENCE_TRADER: {
			viewContainer.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			int mmCurrent = PreferenceStore.getInstance(this).getHomePage();
			pageViews.add(new MenuFrameView(this, 1));
			pageViews.add(new MenuFrameView(this, 0));
			indexView.setMaxItemCount(2);
			indexView.setSpacing(15);
			viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
			viewPager.setCurrentItem(mmCurrent);
			indexView.setCurIndex(mmCurrent);
			String[] pageTitles = new String[] { getAppName(this),
					getAppName(this) };

			pageListener = new PageChangeListener(pageTitles, null, 2);
			menuFragment.setFunctionTitle(pageTitles[1]);
			RelativeLayout tmpBottom = (RelativeLayout) findViewById(R.id.rl);
			((TableRow.LayoutParams) tmpBottom.getLayoutParams()).topMargin = 0;
			((TableRow.LayoutParams) tmpBottom.getLayoutParams()).bottomMargin = 0;
			((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			viewPager.requestLayout();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Clears the stored ad address to empty before each set of ad views is created.
	 */
	private void resetAdPreference() {
		PreferenceStore.getInstance(getAppContext()).setAdUrl("");
	}

	/**
	 * Starts a new thread on every call, and onResume calls it each time, so overlapping syncs are
	 * possible when resumes come quickly.
	 */
	public void syncPortfolioAsync() {
		new Thread(new Runnable() {
			public void run() {
				PortfolioManager.sync();
			}
		}).start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isQ98SProduct() || isQuadetecFsProduct() || isPatternTraderFsProduct())
				return true;
			// Only the first, non-repeated press while in the foreground acts. Held keys, key-up
			// events and background dispatch fall through to the default handling.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)
					&& (isForeground())) {
				if (isTrendProduct() && drawerLayout.isDrawerOpen(drawerList) ) {
					drawerLayout.closeDrawers();
				}else{
					confirmExit(this);

				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Pattern-family and timing products share the app_name_q98k label; every other product uses
	 * app_name. Dialog titles across this class use this label.
	 */
	public static String getAppName(Context context) {
		int i = isPatternTraderFamily() ? R.string.app_name_q98k
				: isTimingProduct() ? R.string.app_name_q98k
						: R.string.app_name;
		return context.getString(i);
	}

	public static int getAlertIconRes() {
		return R.drawable.alert_icon;
	}

	/**
	 * Stops automatic relogin, logs out through the auth manager on API V2, resets AppConfig and
	 * clears the technical-analysis cache, then finishes the activity if one was passed.
	 */
	private static void logoutAndExit(Activity activity) {
		Client.stopRelogin();
		if (isApiV2())
			Client.getAuthManager().logout();
		AppConfig.reset();
		TaDataLoader.cache
				.clear();
		if (activity != null)
			activity.finish();
	}

	/**
	 * The pure-US message is the bare question; other builds append the app name and a question
	 * mark to the same question text.
	 */
	public static void confirmExit(Activity activity) {
		String message = isPureUsVariant() ? activity.getString(
				R.string.ask_to_exit) : new StringBuilder()
				.append(activity.getString(R.string.ask_to_exit))
				.append(" ").append(getAppName(activity)).append("?")
				.toString();
		AlertDialog.Builder builder = new StyledAlertDialogBuilder(activity)
				.setTitle(activity.getString(R.string.confirm))
				.setMessage(message).setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								logoutAndExit(activity);
							}
						}).setNegativeButton(R.string.cancal_btn, null);
		// Trend and Q98_K products skip the dialog and finish at once when it is not Sunday and
		// the current time falls outside Client.isWithinHours. For example, on a Monday at a time
		// that check rejects, the activity closes with no prompt; on Sundays the dialog always
		// appears.
		if (isTrendProduct() || isPatternTraderProduct()) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
					&& !Client.isWithinHours(
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE))) {
				activity.finish();
				return;
			}
		}
		builder.show();
	}

	/**
	 * Clears the commodity repository, its pending counts and the portfolio cache.
	 */
	public static void clearCaches() {
		CommodityRepository.clear();
		CommodityRepository.clearPendingCounts();
		PortfolioManager.clear();
	}

	public static void shutdownClient() {
		Client.shutdown();
	}

	/**
	 * For the subscription-style products, the home menu reloads and the apps menu clears at once;
	 * both are null unless setupPages created them. The two background threads then wait 4500 ms
	 * and 2000 ms before doing their work.
	 */
	public void preloadData() {
		if ((isQ98SProduct()) || (isQuadetecFsProduct()) || (isPatternTraderFsProduct()) || (isTrendFsProduct())) {
			if (homeMenuView != null)
				homeMenuView.reloadItems();
			if (appsMenuView != null)
				appsMenuView.clearItems();
		}
		new Thread() {
			public void run() {
				try {
					try {
						Thread.sleep(4500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Asset names are listed once and cached in a static field; the sequence file
					// is copied only while the preloader has no entries, but the modify-time file
					// is copied on every call. An IOException is logged and ends this thread.
					if (DataPreload.assetNames == null)
						DataPreload.assetNames = Quadetec
								.getAppContext().getAssets()
								.list("");
					if (DataPreloader.entries
							.size() == 0)
						PreloadFiles
								.copySeqFile();
					PreloadFiles
							.copyModifyTimeFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Watch items are reloaded only when none are held in memory, so repeated activity
				// creation does not reload them.
				if ((WiselyNotifySetting.watchItems == null)
						|| (WiselyNotifySetting.watchItems.size() == 0)) {
					WiselyNotifySetting.reloadAll();
					WiselyNotifySetting.loadFromDatabase(null);
				}
			}
		}.start();
	}

	/**
	 * Package broadcasts carry a package: URI as data, so the filter needs the package scheme to
	 * match them; without it, no intent would reach the receiver.
	 */
	private void registerPackageReceiver() {
		IntentFilter tmpFilter = new IntentFilter("android.intent.action.PACKAGE_REPLACED");
		tmpFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		tmpFilter.addAction("android.intent.action.PACKAGE_ADDED");
		tmpFilter.addDataScheme("package");
		registerReceiver(packageReceiver, tmpFilter);
	}

	/**
	 * Notification channels are created before the Client service is started in the foreground,
	 * which on newer platform versions must post a notification on a channel.
	 */
	public static void startClientService() {
		Context context = getAppContext();
		NotificationHelper.createNotificationChannels(context);
		ContextCompat.startForegroundService(context, new Intent(context, Client.class));
		WiselyNotifySetting.startNotify();
	}

	public static void stopClientService() {
		Client.stopSelfIfRunning();
		WiselyNotifySetting.stopNotify();
	}

	public static Context getAppContext() {
		return QuadetecApplication.getAppContext();
	}

	/**
	 * Null gives false. From API 17 the activity counts as alive until destroyed; on older
	 * platforms it stops counting once it is finishing.
	 */
	public static boolean isActivityAlive(Activity activity) {
		boolean isAlive = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				? (activity != null && !activity.isDestroyed())
				: (activity != null && !activity.isFinishing());
		return isAlive;
	}

	public static Activity getActivity() {
		return QuadetecApplication.getCurrentActivity();
	}

	/**
	 * Runs the task inline when called on the main thread and posts it otherwise, so callers
	 * cannot assume it runs later.
	 */
	public static void runOnMain(Runnable runnable) {
		Looper mainLooper = Looper.getMainLooper();
		if (Looper.myLooper() != mainLooper) {
			new Handler(mainLooper).post(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * Both tasks go through runOnMain: posted to the main looper in order from a background
	 * thread, or run in order on the main thread, so AppConfig's login task always runs before
	 * loginSuccessTask.
	 */
	public static void initializeApp() {
		disconnected = false;
		CommodityRepository.noop();
		runOnMain(AppConfig.onLoginTask);
		runOnMain(loginSuccessTask);
	}

	/**
	 * Requires menuFragment, which is null for tips products because they inflate no layout.
	 */
	public void setMenuVisible(boolean visible) {
		if (visible) {
			menuFragment.showLoginButton();
		} else {
			menuFragment.hideLoginButton();
		}
	}

	/**
	 * AppConfig's logout task goes through runOnMain, but the logout listener runs at once on the
	 * calling thread, so from a background thread it can run before that task.
	 */
	public static void notifyLogout() {
		runOnMain(AppConfig.onLogoutTask);
		runLogoutSuccess();
	}

	public static void logReconnecting() {
		Log.d("Q98", "ShowReconnecting");
	}

	/**
	 * Also stores today's date as the last check date, so it has a side effect. It returns true
	 * when the contract check flag is set or the stored date differs from today; a second call on
	 * the same day returns the flag alone. The date uses the yyyy-MM-dd pattern with the US
	 * locale.
	 */
	public static boolean shouldCheckContract() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);
		Calendar calendar = Calendar.getInstance();
		String dateString = simpleDateFormat.format(calendar.getTime());
		String storedDateString = PreferenceStore.getInstance(getAppContext())
				.getLastCheckDate();
		PreferenceStore.getInstance(getAppContext()).setLastCheckDate(dateString);
		return needsContractCheck || !storedDateString.equals(dateString);
	}

	public static void setContractChecked(boolean needsCheck) {
		needsContractCheck = needsCheck;
	}

	public static void addToActionList(final String message) {
		// The && means shouldCheckContract, and its date write, runs only when the login state is
		// 1; in that state the dialog is skipped once today has already been checked and the flag
		// is clear.
		if (Client.getLoginState() == 1 && !shouldCheckContract()) {
			return;
		}
		// Lowering the flag means a later call in login state 1 on the same day returns early.
		needsContractCheck = false;
		runOnMain(new Runnable() {
			public void run() {
				Activity activity = getActivity();
				if (activity == null)
					return;
				// The dialog cannot be cancelled: continue opens the contract page, and the
				// neutral exit button only dismisses it.
				new StyledAlertDialogBuilder(activity).setMessage(message).setPositiveButton(
						activity.getString(R.string.continue_contract),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface paramAnonymousDialogInterface,
									int paramAnonymousInt) {
								openContractPage(false);
							}
						}).setNeutralButton(activity.getString(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface paramAnonymousDialogInterface,
									int paramAnonymousInt) {
							}
						}).setCancelable(false).show();
			}
		});
	}

	/**
	 * A null or empty title shows nothing.
	 */
	public static void getActionType(final String title) {
		if ((title != null) && (title.length() > 0))
			runOnMain(new Runnable() {
				public void run() {
					Activity activity = getActivity();
					if (activity != null)
						ToastHelper.showToast(activity, title);
				}
			});
	}

	public static void showStringRes(int resId) {
		Context context = getAppContext();
		if (context != null)
			showToast(context.getString(resId));
	}

	public static void showToast(final String message) {
		runOnMain(new Runnable() {
			public void run() {
				Activity activity = getActivity();
				if (activity != null)
					ToastHelper.showToast(activity, message);
			}
		});
	}

	/**
	 * A null activity shows nothing; otherwise the dialog, titled with the app name, is built on
	 * the main thread.
	 */
	public static void showAlert(final String message, final Activity activity) {
		runOnMain(new Runnable() {
			public void run() {
				if (activity != null)
					new StyledAlertDialogBuilder(activity)
							.setTitle(getAppName(activity))
							.setMessage(message)
							.setNegativeButton(R.string.ok_btn,
									null).show();
			}
		});
	}

	public static void logNetworkError(String message) {
		Log.d("Q98",
				new StringBuilder().append("ShowNetworkErr ")
						.append(message).toString());
	}

	public static void logNetworkErrorEvent() {
		Log.d("Q98", "ShowNetworkErr");
	}

	/**
	 * A logged-in tips user goes straight to the payment web view with the back-handling and
	 * payment flags; other logged-in users get a dialog whose OK button opens the payment page; a
	 * user who is not logged in only sees the login prompt.
	 */
	public static void showBillingTip(final Context context) {

		if (Client.isLoggedIn()) {
			if(isTipsProduct()){
				Bundle tmpBundle = new Bundle();
				Intent tmpIntent = new Intent(context, PaymentWebViewActivity.class);
				tmpBundle.putBoolean("handleBack", true);
				tmpBundle.putBoolean("payment_flag", true);
				tmpIntent.putExtras(tmpBundle);
				context.startActivity(tmpIntent);
			}else{
				new StyledAlertDialogBuilder(context)
				.setTitle(context.getResources().getString(
								R.string.billing_tip_title))
						.setMessage(context.getResources().getString(
								R.string.billing_tip_message))
						.setPositiveButton(context.getResources().getString(
								R.string.billing_tip_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										openWebPage(context, true);
										dialog.cancel();
									}
								})
						.setNegativeButton(R.string.cancal_btn, null)
						.show();
			}

		} else {
			new StyledAlertDialogBuilder(context)
					.setMessage(context.getResources().getString(
							R.string.billing_tip_login))
					.setNegativeButton(context.getResources().getString(
							R.string.ok_btn),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		}

	}


	/**
	 * First builds an explanation intent for the chosen menu item, with a title and a page address
	 * under the app path from Client; Q98_K_FS uses fixed Taiwan paths, and pattern tracking
	 * chooses by market. An item not listed leaves the intent without extras.
	 */
	public static void openEducationPage(final Context context, MenuBuilder.MenuItem2 data){
		Bundle tmpBundle= new Bundle();
		Intent tmpIntent = new Intent(context, ExplanationActivity.class);

		if(data.equals(MenuBuilder.MenuItem2.Custon_candlstick)){
			tmpBundle.putString("title_bdkey", context.getResources().getString(R.string.Kline_myprofile));
			if(isPatternTraderFsProduct()){
				tmpBundle.putString("url", "http://www.appvendor.example/app/twcharttrade/edu/3.html");
			}else{
				tmpBundle.putString("url", "http://www.appvendor.example/app/"+Client.getAppPath()+"/edu/3.html");
			}
			tmpIntent.putExtras(tmpBundle);
		}else if(data.equals(MenuBuilder.MenuItem2.Parttern_track)){
			if(isTaiwanMarket()){
				tmpBundle.putString("url", "https://www.appvendor.example/app/twcharttrade/edu/9.html");
				tmpBundle.putString("title_bdkey", context.getResources().getString(R.string.Parttern_track));
			}else if(isChinaMarket()){
				tmpBundle.putString("url", "https://www.appvendor.example/app/cncharttrade/edu/9.html");
				tmpBundle.putString("title_bdkey", context.getResources().getString(R.string.Parttern_track));
			}else{
				tmpBundle.putString("url", "https://www.appvendor.example/app/uscharttrade/edu/9.html");
				tmpBundle.putString("title_bdkey", context.getResources().getString(R.string.Parttern_track));
			 }
			tmpIntent.putExtras(tmpBundle);
		}else if(data.equals(MenuBuilder.MenuItem2.Action)){

			tmpBundle.putString("title_bdkey", context.getResources().getString(R.string.Q98K_ActionPlan));

			if(isPatternTraderFsProduct()){
				tmpBundle.putString("url", "http://www.appvendor.example/app/twcharttrade/edu/4.html");
			}else{
				tmpBundle.putString("url", "http://www.appvendor.example/app/"+Client.getAppPath()+"/edu/4.html");
			}
			tmpIntent.putExtras(tmpBundle);

		}else if(data.equals(MenuBuilder.MenuItem2.journal)){
			tmpBundle.putString("title_bdkey", context.getResources().getString(R.string.stockmanage_portfolio_management_performance_management1));
			if(isPatternTraderFsProduct()){
				tmpBundle.putString("url", "http://www.appvendor.example/app/twcharttrade/edu/7.html");
			}else{
				tmpBundle.putString("url", "http://www.appvendor.example/app/"+Client.getAppPath()+"/edu/7.html");
			}
			tmpIntent.putExtras(tmpBundle);
		}else if(data.equals(MenuBuilder.MenuItem2.Pattern_EOD_Action_Check)){

			tmpBundle.putString("title_bdkey", context.getResources().getString(R.string.EOD_Action_Check));
			 if(isPatternTraderFsProduct()){
				 tmpBundle.putString("url", "http://www.appvendor.example/app/twcharttrade/edu/5.html");
			 }else{
				tmpBundle.putString("url", "http://www.appvendor.example/app/"+Client.getAppPath()+"/edu/5.html");
			 }
			 tmpIntent.putExtras(tmpBundle);
		}else if(data.equals(MenuBuilder.MenuItem2.Portfolio)){

			tmpBundle.putString("title_bdkey", context.getResources().getString(R.string.stockmanage_portfolio_management));
			if(isPatternTraderFsProduct()){
				tmpBundle.putString("url", "http://www.appvendor.example/app/twcharttrade/edu/6.html");
			 }else{
				tmpBundle.putString("url", "http://www.appvendor.example/app/"+Client.getAppPath()+"/edu/6.html");
			 }
			tmpIntent.putExtras(tmpBundle);
		}

		// The explanation is reachable only from the illustrate button shown to logged-in users of
		// non-tips products; tips users go straight to payment and logged-out users only see the
		// login prompt.
		if(Client.isLoggedIn()){
			if(isTipsProduct()){
				Bundle tmpBundle1 = new Bundle();
				Intent tmpIntent1 = new Intent(context, PaymentWebViewActivity.class);
				tmpBundle1.putBoolean("handleBack", true);
				tmpBundle1.putBoolean("payment_flag", true);
				tmpIntent1.putExtras(tmpBundle1);
				context.startActivity(tmpIntent1);
			}else{
				new StyledAlertDialogBuilder(context)
				.setTitle(context.getResources().getString(
								R.string.billing_tip_title))
						.setMessage(context.getResources().getString(
								R.string.billing_tip_message))
						.setPositiveButton(context.getResources().getString(
								R.string.billing_tip_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										openWebPage(context, true);
										dialog.cancel();
									}
								})
						.setNegativeButton(R.string.illustrate,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
														DialogInterface dialog,
														int which) {
												context.startActivity(tmpIntent);

												}
									})
						.show();
			}
		}else{

			new StyledAlertDialogBuilder(context)
			.setMessage(context.getResources().getString(
					R.string.billing_tip_login))
			.setNegativeButton(context.getResources().getString(
					R.string.ok_btn),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					}).show();
		}


	}

	public static String getAppVersion() {
		return getVersionName(getAppContext().getPackageName());
	}

	/**
	 * Returns an empty string when the package is not installed, rather than null.
	 */
	public static String getVersionName(String packageName) {
		String versionName = "";
		try {
			versionName = getAppContext()
					.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static boolean isLoginModeTwo() {
		return loginMode == 2;
	}

	public static boolean isCoinPay() {
		return payMode == PayMode.COIN;
	}

	/**
	 * For pattern, trend, timing and divergence-trader products, pages 1 and 2 start loading both
	 * ad views, but only when both views exist; DIVERGENCE_TRADER never creates them.
	 */
	private void refreshMenusForPage(int page) {
		if (((isPatternTraderFamily()) || (isTrendProduct()) || (isTimingProduct()) || (isDivergenceTraderProduct()))
				&& ((page == 1) || (page == 2)) && (leftMenuView != null) && (rightMenuView != null)) {
			leftMenuView.startLoading();
			rightMenuView.startLoading();
		}
	}

	/**
	 * titles is indexed by the page position, so each title array built in setupPages must have at
	 * least as many entries as there are pages.
	 */
	private void onPageSelected(int index, String[] titles,
			String[] subtitles, int pageCount) {
		indexView.setCurIndex(index);
		// && binds tighter than ||, so ads refresh for Q98_K_FS on any market, or for Q98_K in
		// China only.
		if (isPatternTraderFsProduct() || isPatternTraderProduct() && isChinaMarket()) {
			refreshAdsForPage(index);
		}
		if (titles != null) {
			menuFragment.setFunctionTitle(titles[index]);
		}
		// Pattern, divergence, trend and timing products enable the menu on every page.
		// QUADETEC_APP enables it only on page 2 and QUADETEC_FS only on page 4. All other
		// products keep it disabled.
		if (isPatternTraderFamily() || isDivergenceTraderProduct() || (isTrendProduct() || isTimingProduct())) {
			menuFragment.setSettingIconVisible(true);
		} else if (isQuadetecAppProduct() && index == 2) {
			menuFragment.setSettingIconVisible(true);
		} else if (isQuadetecFsProduct() && index == 4) {
			menuFragment.setSettingIconVisible(true);
		} else {
			menuFragment.setSettingIconVisible(false);
		}

	}

	/**
	 * Page 2 for Q98_K requests ads once and breaks. For any other product, case 2 has no break
	 * and falls into case 4, so reaching page 2 or page 4 starts the repeating refresh timer.
	 */
	private void refreshAdsForPage(int index) {
		switch (index) {
		case 2:
			if (isPatternTraderProduct()) {
				adLoader.requestAds();
				break;
			}
		case 4:
			startAdRefreshTimer();
			break;
		default:
			break;
		}
	}

	/**
	 * leftMenuView.loaded is read on the timer thread. Each call assigns a new timer to the static
	 * refreshTimer field.
	 */
	private void startAdRefreshTimer() {
		Date date = new Date();
		refreshTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				adLoader.requestAds();
				if (leftMenuView.loaded
						&& refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}
			}
		};
		// The first load runs at once, then every 10 000 ms on the timer thread, not the UI
		// thread. The timer stops itself once leftMenuView.loaded is true.
		refreshTimer.schedule(timerTask, date, 10000);
	}

	/**
	 * Runs on the main looper. Messages 0 and 1 are handled alike: each ad view runs its loader on
	 * the UI thread and is invalidated, the loader is cancelled and ready becomes true, enabling
	 * ad clicks. Messages 2 and 3 only cancel the loader and leave ready as it was; any other
	 * value is ignored.
	 */
	private void handleAdMessage(Message message) {
		switch (message.what) {
			case 0:
				runOnUiThread(leftMenuView.loader);
				leftMenuView.getview().invalidate();
				runOnUiThread(rightMenuView.loader);
				rightMenuView.getview().invalidate();
				adLoader.cancel();
				ready = true;
				break;
			case 1:
				runOnUiThread(leftMenuView.loader);
				leftMenuView.getview().invalidate();
				runOnUiThread(rightMenuView.loader);
				rightMenuView.getview().invalidate();
				adLoader.cancel();
				ready = true;
				break;
			case 2:
				adLoader.cancel();
				break;
			case 3:
				adLoader.cancel();
				break;
			default:
				break;
		}

	}

	public static void requestRelogin() {
		pendingRelogin = true;
	}

	private void loadAdText() {
		if (isAdsAccount()) {
			String str = adText;
		}
	}

	private void refreshAdsAccount() {
		isAdsAccount();
	}

	private boolean consumeRelogin() {
		if (pendingRelogin) {
			pendingRelogin = false;
		}
		return false;
	}

	// Toggle the alias so the launcher chooser is shown again.
	private void resetDefaultHome() {
		PackageManager pm = getPackageManager();
		ComponentName aliasName = new ComponentName(this,
				"com.quadetec.android.q98.ui.register.ActivityRegisterAlias");
		pm.setComponentEnabledSetting(aliasName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		// The home intent is fired while the alias is enabled and the alias is disabled right
		// after, so the system sees a change to the home components and shows the launcher
		// chooser.
		Intent homeIntent = new Intent("android.intent.action.MAIN");
		homeIntent.addCategory("android.intent.category.HOME");
		startActivity(homeIntent);
		pm.setComponentEnabledSetting(aliasName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Skipped entirely once the free version has been chosen, so after the user confirms the free
	 * version the dialog never returns.
	 */
	public static void showExpiryDialog() {
		runOnMain(new Runnable() {
			// Kept as a field of the runnable so the nested listeners can reach the first dialog's
			// context and show it again.
			AlertDialog expiryDialog;

			public void run() {
				if (SystemUtils.isFreeVersionChosen())
					return;
				Activity activity = getActivity();
				if (activity == null)
					return;
				expiryDialog = new StyledAlertDialogBuilder(
						activity)
						.setTitle(getAppName(activity)
								+ " "
								+ activity
										.getString(R.string.important_message))
						.setMessage(activity
								.getString(R.string.date_of_expiry))
						.setNegativeButton(activity
								.getString(R.string.free_authority),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The second dialog asks for confirmation: exit reopens
										// the first dialog, so the user must choose again; OK
										// clears all local data, records the free-version choice
										// and shows a non-cancellable notice.
										Context context = expiryDialog.getContext();
										new StyledAlertDialogBuilder(context)
												.setTitle(context.getString(
																R.string.free_authority))
												.setMessage(context.getString(
																R.string.date_delete))
												.setNegativeButton(context.getString(
																R.string.exit),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface paramAnonymous2DialogInterface,
																	int paramAnonymous2Int) {
																expiryDialog
																		.show();
															}
														})
												.setPositiveButton(context.getString(
																R.string.alert_dialog_ok),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface paramAnonymous2DialogInterface,
																	int paramAnonymous2Int) {
																SystemUtils
																		.clearAllLocalData();
																SystemUtils
																		.setFreeVersionChosen(true);
																Context finalContext = expiryDialog.getContext();
																new StyledAlertDialogBuilder(
																		finalContext)
																		.setTitle(finalContext.getString(
																						R.string.clear_all_data))
																		.setNegativeButton(finalContext.getString(
																						R.string.alert_dialog_ok),
																				new DialogInterface.OnClickListener() {
																					public void onClick(
																							DialogInterface paramAnonymous3_1DialogInterface,
																							int paramAnonymous3_1Int) {
																					}
																				})
																		.setCancelable(false)
																		.show();
															}
														}).setCancelable(false).show();
									}
								})
						.setPositiveButton(activity
								.getString(R.string.continue_contract_freeversion),
								new DialogInterface.OnClickListener() {
									// Continuing calls showContract, which opens the payment page
									// with the back-handling and payment flags.
									public void onClick(
											DialogInterface paramAnonymousDialogInterface,
											int paramAnonymousInt) {
										showContract();
									}
								}).setCancelable(false).show();
			}
		});
	}

	/**
	 * Uses the same daily gate as addToActionList, then shows the dialog only while the app is in
	 * the foreground and the current activity is alive; otherwise nothing is shown, although the
	 * check flag has already been cleared.
	 */
	public static void showServiceExpired() {
		if (Client.getLoginState() == 1 && !shouldCheckContract()) {
			return;
		}
		setContractChecked(false);
		runOnMain(new Runnable() {
			public void run() {
				Activity activity = getActivity();
				if (ParentActivity.isForeground() && isActivityAlive(activity)) {
					new StyledAlertDialogBuilder(activity).setMessage(
							activity.getString(R.string.service_expired))
							.setNegativeButton(activity.getString(R.string.exit),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface paramAnonymousDialogInterface,
												int paramAnonymousInt) {
										}
									})
							.setPositiveButton(activity
									.getString(R.string.continue_contract),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface paramAnonymousDialogInterface,
												int paramAnonymousInt) {
											openContractPage(false);
										}
									}).setCancelable(false).show();
					return;
				}
			}
		});
	}

	/**
	 * Needs both a current activity and a non-null expiry message. The message is a format string
	 * filled with SessionRestarter's date string. Non-pure-US builds add the important-message
	 * suffix to the title, and only when renewal is allowed does a continue button open the
	 * contract page.
	 */
	public static void showExpiryNotice() {
		runOnMain(new Runnable() {
			public void run() {
				Activity activity = getActivity();
				if (activity == null)
					return;
				if (Client.expiryMessage == null)
					return;
				String title = getAppName(activity);
				if (!isPureUsVariant())
					title = new StringBuilder()
							.append(title)
							.append(" ")
							.append(activity
									.getString(R.string.important_message))
							.toString();
				if (Client.canRenew) {
					new StyledAlertDialogBuilder(activity)
							.setTitle(title)
							.setMessage(String.format(
											Client.expiryMessage,
											new SessionRestarter().getDateString()))
							.setNegativeButton(activity.getString(R.string.exit),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface paramAnonymousDialogInterface,
												int paramAnonymousInt) {
										}
									})
							.setPositiveButton(activity
									.getString(R.string.continue_contract),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface paramAnonymousDialogInterface,
												int paramAnonymousInt) {
											openContractPage(false);
										}
									}).setCancelable(false).show();
				} else {
					new StyledAlertDialogBuilder(activity)
							.setTitle(title)
							.setMessage(String.format(
											Client.expiryMessage,
											new SessionRestarter().getDateString()))
							.setNegativeButton(activity.getString(R.string.exit),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface paramAnonymousDialogInterface,
												int paramAnonymousInt) {
										}
									}).setCancelable(false).show();
				}
			}
		});
	}

	/**
	 * Only Q98_S, QUADETEC_FS and Q98_K_FS have a home package. Asia takes precedence over the
	 * general flavour for Q98_S.
	 */
	private static String getHomePackageName() {
		switch (getProduct()) {
		case Q98_S:
			if (isAsiaRegion())
				return "com.quadetec.android.q98.asia";
			if (isGeneralFlavor())
				return "com.quadetec.android.q98.general";
			return "com.quadetec.android.q98";
		case QUADETEC_FS:
			return "com.quadetec.android.fonestockpowerfs";
		case Q98_K_FS:
			if (isGeneralFlavor())
				return "com.quadetec.android.patterntraderfs.general";
			return "com.quadetec.android.patterntraderfs";
		default:
			return null;
		}
	}

	/**
	 * Resolves the default HOME handler and compares its package with this product's expected
	 * name; products with no home package get false without a lookup, as does a device where
	 * nothing resolves.
	 */
	public static boolean isDefaultHome(Context context) {
		String homePackage = getHomePackageName();
		if (homePackage == null)
			return false;
		Intent homeIntent = new Intent("android.intent.action.MAIN");
		homeIntent.addCategory("android.intent.category.HOME");
		ResolveInfo homeInfo = context.getPackageManager()
				.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return (homeInfo != null)
				&& (homePackage.equals(homeInfo.activityInfo.packageName));
	}

	/**
	 * With no application context this reports Wi-Fi as off, so the TREND_FS ad clicks stay
	 * disabled.
	 */
	private static boolean isWifiEnabled() {
		Context context = getAppContext();
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			return wifiManager.isWifiEnabled();
		}
		return false;
	}

	/**
	 * OK marks registration as required in the preference store, so the next onCreate whose
	 * registration condition reads that flag opens the registration screen.
	 */
	public static void showAlertWithSave(final String message, final Activity activity) {
		runOnMain(new Runnable() {
			public void run() {
				if (activity != null)
					new StyledAlertDialogBuilder(activity)
							.setMessage(message)
							.setNegativeButton(R.string.ok_btn,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface paramAnonymousDialogInterface,
												int paramAnonymousInt) {
											PreferenceStore.getInstance(
													getAppContext())
													.setRegisterRequired(true);
										}
									}).show();
			}
		});
	}

	public static boolean isFeatureEnabled() {
		return featureState == FeatureState.ENABLE;
	}

	public static MenuState getMenuState() {
		return menuState;
	}

	/**
	 * Called only for trend products, from onCreate after the trend layout is inflated. It
	 * installs the toolbar as the action bar, attaches a drawer toggle that refreshes the list
	 * whenever the drawer opens or closes, and fills the drawer items.
	 */
	public void initToolbar() {
		toolBar = (TitleToolBar) findViewById(R.id.toolbar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		toolBar.setTitle("");
		setSupportActionBar(toolBar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		drawerToggle = new ActionBarDrawerToggle(this,drawerLayout, toolBar, R.string.toolbar_title, R.string.toolbar_title)
		{
			@Override
			public void onDrawerOpened(View drawerView) {
				runOnUiThread(new Runnable() {
					public void run() {
						drawerAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				runOnUiThread(new Runnable() {
					public void run() {
						drawerAdapter.notifyDataSetChanged();
					}
				});
			}

		};

		drawerToggle.syncState();
		// Items are a header (type 0), entries (type 1) whose level picks the icon and action, and
		// a footer (type 2). The entry for level 2 is added only on Taiwan builds. The string
		// array must hold at least six entries.
		this.drawerItems = new ArrayList<Quadetec.DrawerItem>();
		drawerItems.clear();
		String[] stringArray = getResources().getStringArray(
				R.array.drawlayouy_list);
		drawerItems.add(new DrawerItem(0, stringArray[0],0));
		drawerItems.add(new DrawerItem(1, stringArray[1],1));
		if (isTaiwanMarket())
			drawerItems.add(new DrawerItem(1, stringArray[2],2));
		drawerItems.add(new DrawerItem(1, stringArray[3],3));
		drawerItems.add(new DrawerItem(1, stringArray[4],4));
		drawerItems.add(new DrawerItem(1, stringArray[5],5));
		// The footer's text is never read when it is drawn; only its type matters.
		drawerItems.add(new DrawerItem(2,"nnn", 0));
		drawerAdapter = new DrawerListAdapter(this);
		drawerList.setAdapter(drawerAdapter);
		// onDestroy removes this listener for trend products.
		drawerLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	public static void showContract() {
		openContractPage(true);
	}

	/**
	 * Without a current activity nothing opens.
	 */
	public static void openContractPage(boolean paramBoolean) {
		Activity activity = Quadetec.getActivity();
		if (activity != null)
			openWebPage(activity, paramBoolean);
	}

	/**
	 * A trend build with no valid stored account is sent to the registration page instead of
	 * payment. Otherwise the payment page opens, with the back-handling and payment extras added
	 * only when the flag is true.
	 */
	public static void openWebPage(Context context, boolean paramBoolean) {
		if ((shouldShowTrendUi()) && (!CredentialStore.hasValidStoredAccount())) {
			Bundle bundle = new Bundle();
			bundle.putString("url",
					ActivityRegister.getRegisterUrl());
			bundle.putBoolean("handleBack", true);
			context.startActivity(new Intent(context, WebViewActivity.class)
					.putExtras(bundle));
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", WebViewActivity.getPaymentUrl());
		if (paramBoolean) {
			bundle.putBoolean("handleBack", true);
			bundle.putBoolean("payment_flag", true);
		}
		context.startActivity(new Intent(context, WebViewActivity.class)
				.putExtras(bundle));
	}

	public static int getNoneValue() {

		return 0;
	}

	static void clearPlaceholderI() {
	}

	static void clearPlaceholderJ() {
	}

	public static boolean isFeatureDisabled() {

		return false;
	}

	private void onResumeExtras() {
	}

	private void onPauseExtras() {
	}

	private void onDestroyExtras() {
	}

	public void refreshExtras() {
	}

	/**
	 * Renders drawerItems with one layout per item type, reusing a recycled view's holder when one
	 * is passed in; clicks are wired on every bind, so each rebuild replaces the listeners.
	 */
	private class DrawerListAdapter extends BaseAdapter {
		LayoutInflater inflater;

		private DrawerListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (drawerItems.size() > 0) {
				return drawerItems.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the DrawerItem itself.
			return Integer.valueOf(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DrawerViewHolder holder;
			View rev;
			if (convertView == null) {
				holder = new DrawerViewHolder();
				switch (drawerItems.get(position).type) {
				case 0:
					rev = inflater.inflate(
							R.layout.drawlayout_listitem_title,
							parent, false);
					holder.titleView = (TextView) rev
							.findViewById(R.id.title);
					holder.iconView = (ImageView) rev
							.findViewById(R.id.icon);
					break;
				case 1:
					rev = inflater.inflate(
							R.layout.drawlayout_listitem,
							parent, false);
					holder.titleView = (TextView) rev
							.findViewById(R.id.title);
					holder.iconView = (ImageView) rev
							.findViewById(R.id.icon);
					break;
				case 2:
					rev = inflater.inflate(
							R.layout.drawlayout_listitem_3icon,
							parent, false);
					holder.settingIcon = (ImageView) rev
							.findViewById(R.id.ibt_setting);
					holder.qnaIcon = (ImageView) rev
							.findViewById(R.id.ibt_qna);
					holder.paymentIcon = (ImageView) rev
							.findViewById(R.id.ibt_payment);
					break;
				default:
					// An unknown item type yields a null view.
					return null;
				}
				rev.setTag(holder);
			} else {
				rev = convertView;
				holder = (DrawerViewHolder) convertView.getTag();
			}

			switch (drawerItems.get(position).type) {
			case 0:
				holder.iconView.setImageDrawable(ContextCompat.getDrawable(
								Quadetec.this,
								R.drawable.drawlayout_titleicon));
				// Logged in: an account id containing '@' is cut to the part before it, except on
				// pure-US builds, which keep it whole; an id without '@' is replaced by a fixed
				// label. Pure-US builds show the text alone, others append the header item's text
				// after a space. Logged out shows the offline label.
				if (Client.isLoggedIn()) {
					String text = CredentialStore.getAccountId();
					if (text.contains("@")) {
						if (isUsSimplifiedCnVariant()
								|| (!isUsMarket()))
							text = text.substring(0, text.indexOf("@"));
					} else {
						text = "AppVendor";
					}
					if ((isUsMarket()) && !isUsSimplifiedCnVariant())
						holder.titleView.setText(text);
					else
						holder.titleView.setText(new StringBuilder()
								.append(text).append(" ")
								.append(drawerItems.get(position).getText2())
								.toString());
				} else {
					holder.titleView.setText(getResources()
							.getText(R.string.drawlayout_title_offline));
				}
				break;
			case 1:
				holder.titleView.setText(drawerItems.get(position).getText2());
				// Levels map to help (1), store page (2, Taiwan only), settings in mode 1 (3),
				// share (4), about (5) and trade advisor (6).
				switch (drawerItems.get(position).level) {
				case 1:
					holder.iconView.setImageDrawable(ContextCompat.getDrawable(
									Quadetec.this,
									R.drawable.earlylearner_information_green));
					rev.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							final Intent intent = new Intent();
							bundle.putInt("key_moveTo", -1);
							intent.setClass(Quadetec.this,help_home.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					break;
				case 2:
					if (!isTaiwanMarket()) {
						rev.setVisibility(View.GONE);
						break;
					}
					holder.iconView.setImageDrawable(ContextCompat.getDrawable(
									Quadetec.this,
									R.drawable.store_green));
					rev.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("url", WebViewActivity
									.getServiceUrl());
							Intent intent = new Intent(Quadetec.this,
									WebViewActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					break;
				case 3:
					holder.iconView.setImageDrawable(ContextCompat.getDrawable(
									Quadetec.this,
									R.drawable.earlylearner_setting_green));
					rev.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("trendmode", 1);
							Intent intent = new Intent(Quadetec.this,
									SettingConnection.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					break;
				case 4:
					holder.iconView.setImageDrawable(ContextCompat.getDrawable(
									Quadetec.this,
									R.drawable.share_green));
					rev.setOnClickListener(new View.OnClickListener() {
						// The drawer closes before the share list appears; picking an entry passes
						// its index to shareItem.
						public void onClick(View v) {
							if (drawerLayout.isDrawerOpen(drawerList)) {
								drawerLayout.closeDrawers();
							}
							final ArrayAdapter<String> shareAdapter = new ArrayAdapter<>(
									Quadetec.this,
									R.layout.mselect_dialog_item);
							String[] shareList = getResources()
									.getStringArray(
											R.array.share_list);
							for (String item : shareList) {
								shareAdapter.add(item);
							}
							StyledAlertDialogBuilder.styleListView(
									new StyledAlertDialogBuilder(
											Quadetec.this)
											.setTitle(getResources()
													.getString(
															R.string.share))
											.setAdapter(shareAdapter,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															shareItem(which);
														}
													})
											.setPositiveButton(R.string.alert_dialog_cancel,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													}).show());
						}
					});
					break;
				case 5:
					holder.iconView.setImageDrawable(ContextCompat.getDrawable(
						Quadetec.this,
						R.drawable.aboutus_green));
					rev.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						startActivity(new Intent(Quadetec.this,
								guide.class));
						}
					});
					break;
				case 6:
					holder.iconView.setImageDrawable(ContextCompat.getDrawable(
							Quadetec.this,
							R.drawable.trade_advisor_icon));
					rev.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						startActivity(new Intent(Quadetec.this,
								tianTuanActivity.class));
						}
					});
					break;
				default:
					break;
				}
				break;
			case 2:
				// The footer's minimum height is the list height minus (row height plus divider
				// height) times the number of other items, so it fills the rest of the drawer. For
				// example, with seven items, 48 px rows, 1 px dividers and an 800 px list: 800 −
				// (48×6 + 1×6) = 506 px.
				rev.setMinimumHeight(drawerList.getHeight()
						- (int) (getResources()
								.getDimension(R.dimen.q98_row_height)
								* (drawerItems.size() - 1) + getResources()
								.getDimension(
										R.dimen.earlylearner_listview_diverheight)
								* (drawerItems.size() - 1)));

				// The footer row itself takes no clicks; only its three icons act.
				rev.setClickable(false);
				rev.setFocusable(false);
				rev.setEnabled(false);
				rev.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

					}
				});
				holder.settingIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("trendmode", 2);
						Intent intent = new Intent(Quadetec.this,
								SettingConnection.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				});
				// US builds try a messaging-app link and fall back to a web page when
				// startActivity throws, for example because no app handles the link; the
				// simplified-Chinese variants use a separate pair of links. China opens a web page
				// directly; all other markets go to openLineSupport.
				holder.qnaIcon.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isUsMarket()){
							if (isUsSimplifiedCnVariant()){
								try {
								    Intent tmpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://messaging/1000000000000001"));
								    startActivity(tmpIntent);
								 } catch (Exception e) {
								    Intent tmpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-channel-cn-1000000000000001"));
								    startActivity(tmpIntent);
								 }
							}else{
								try {
								    Intent tmpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://messaging/1000000000000002"));
								    startActivity(tmpIntent);
								 } catch (Exception e) {
								    Intent tmpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-channel-1000000000000002"));
								    startActivity(tmpIntent);
								 }
							}
						}else if(isChinaMarket()){
							Intent tmpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.weibo.com/u/1000000000"));
							startActivity(tmpIntent);

						}else{
							openLineSupport();
						}

					}
					});
				holder.paymentIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MenuBuilder.handleClick(Quadetec.this,MenuBuilder.MenuItem2.Online_Payment);
					}
				});
				// Shows the signed-in icon while a session is active and the login icon otherwise;
				// the login, logout and client-event callbacks redraw the drawer so this icon
				// follows the session state.
				if (Client.isLoggedIn())
					holder.settingIcon.setImageDrawable(ContextCompat.getDrawable(
						Quadetec.this,
						R.drawable.sign_green));
				else
					holder.settingIcon.setImageDrawable(ContextCompat.getDrawable(
							Quadetec.this,
							R.drawable.login_green));
				break;
			default:
				break;
			}
			return rev;
		}

		/**
		 * When SystemUtils.isLineInstalled() reports the chat app as present, its link opens
		 * directly; otherwise a dialog offers its store page through a market: link, or cancel.
		 */
		private void openLineSupport() {
			if(SystemUtils.isLineInstalled()){
				Intent tmpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://ti/p/%40example"));
				startActivity(tmpIntent);
			}else{
				StyledAlertDialogBuilder tmpAlert = new StyledAlertDialogBuilder(Quadetec.this);
				tmpAlert.setMessage(getResources().getString(R.string.Message_noInstalledLine));
				tmpAlert.setNeutralButton(getResources().getString(R.string.Message_goToGooglePlay),
						new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
			            		Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData( Uri.parse("market://details?id=jp.naver.line.android"));
								startActivity(i);
								   }
				         });
				tmpAlert.setNegativeButton(getResources().getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							});
				tmpAlert.show();

			}
		}

		/**
		 * The ShareMenu is created on first use and reused for later shares from this activity.
		 */
		private void shareItem(int which) {
			if (shareHelper == null) {
				shareHelper = new ShareMenu(
						Quadetec.this);
			}
			shareHelper.showShareDialog(which);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	public class DrawerViewHolder {
		TextView titleView;
		ImageView iconView;
		ImageView settingIcon;
		ImageView qnaIcon;
		ImageView paymentIcon;

	}

	/**
	 * type selects the row layout and level selects the entry's icon and action; text holds the
	 * label.
	 */
	private class DrawerItem {
		int type;
		String text;
		int level;
		DrawerItem( int type, String text,int level) {
			this.type = type;
			this.text = text;
			this.level = level;
		}

		public String getText2() {
			return text;
		}
	}

	/**
	 * Forwards each page selection to refreshMenusForPage and then onPageSelected, so the
	 * ad-loading, title and menu-icon updates stay in that order.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		String[] titles;
		String[] subtitles;
		int pageCount;

		PageChangeListener(String[] pageTitles,
				String[] pageSubtitles, int count) {
			titles = pageTitles;
			subtitles = pageSubtitles;
			pageCount = count;
		}

		@Override
		public void onPageSelected(int index) {
			Quadetec.this.refreshMenusForPage(index);
			Quadetec.this.onPageSelected(index, titles, subtitles, pageCount);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	private class ViewListPagerAdapter extends PagerAdapter {
		private List<View> views;

		/**
		 * Keeps a reference to the activity's pageViews list rather than a copy, so the list must
		 * not change after the adapter is set.
		 */
		ViewListPagerAdapter(List<View> pageList) {
			views = pageList;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		/**
		 * Returns the view itself as the page key, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page fills the pager in both directions.
			container.addView(views.get(position), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class PackageChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only PACKAGE_ADDED and PACKAGE_REMOVED reach the apps menu; PACKAGE_REPLACED passes
			// the filter but is ignored here. The package name is the scheme-specific part of the
			// intent's data, or null when there is no data.
			if (((isQ98SProduct()) || (isQuadetecFsProduct()) || (isPatternTraderFsProduct()) || (isTrendFsProduct()))
					&& ((intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) || (intent
							.getAction()
							.equals("android.intent.action.PACKAGE_REMOVED")))) {

				Uri uri = intent.getData();
				String packageName = uri != null ? uri
						.getSchemeSpecificPart() : null;
				if (appsMenuView != null)
					appsMenuView.showText(packageName, intent.getAction());
			}
		}
	}

	private static enum EnableState {
		ENABLE, DISABLE;
	}

	public static enum MenuState {
		ENABLE, DISABLE;
	}

	private static enum FeatureState {
		ENABLE, DISABLE;
	}

	private static enum NewsMode {
		NONE, NEWS;
	}

	private static enum IabMode {
		IAB, NONE;
	}

	private static enum TradingMode {
		ORIGINAL, TRADING_SYSTEM;
	}

	private static enum ProductFlavor {
		NONE, Q98S;
	}

	private static enum ChartStyle {
		NONE, SQURE;
	}

	private static enum DataSource {
		DEFAULT, LPCB;
	}

	private static enum ServiceLevel {
		BASIC, PREMIUM;
	}

	private static enum ApiVersion {
		V1, V2;
	}

	private static enum PayMode {
		NONE, COIN;
	}

	private static enum RegionType {
		NONE, ASIA;
	}

	public static enum TelecomType {
		NONE, CHT, FET_CHT;
	}

	public static enum MarketRegion {
		TW, CN, US, HK;
	}

	private static enum AccountType {
		NONE, MULTI, YUANTA, MEGA;
	}

	/**
	 * isDiverenceprofessionalProduct depends on the position of these constants, so new products
	 * belong at the end if that check is to keep its meaning.
	 */
	public static enum AppProduct {
		Q98_S, Q98_A, Q98_F, QUADETEC_FS, QUADETEC_APP, WARRANT, Q98_K_FS, Q98_K, DIVERGENCE_TIPS, PATTERN_TIPS, TREND, TREND_FS, STRATEGY, Q98_L, DIVERGENCE_TRADER, ARBITRAGE_TIPS, TIMING, EarlyLearner;
	}

	/**
	 * Only the constant chosen in buildVariant matters at run time; the static switch needs a case
	 * for each constant so that none falls through to the default flags.
	 */
	private static enum BuildVariant {
		Q98_FS,
		Q98_GENERAL,
		Q98_FS_ASIA,
		Q98_A,
		Q98_A_YUANTA,
		QUADETEC_FS,
		QUADETEC_APP,
		Q98_F,
		WARRANT,
		PATTERN_TRADER_GENERAL,
		PATTERN_TRADER_TW,
		PATTERN_TRADER_TW_GAME,
		PATTERN_TRADER_US,
		PATTERN_TRADER_US_SIMPLIFIED_CN,
		PATTERN_TRADER_CN,
		DIVERGENCE_TIPS_TW,
		DIVERGENCE_TIPS_US,
		DIVERGENCE_TIPS_CN,
		PATTERN_TIPS_TW,
		PATTERN_TIPS_US,
		PATTERN_TIPS_CN,
		TREND_TRADER_GENERAL,
		TREND_TRADER_TW,
		TREND_TRADER_US,
		TREND_TRADER_CN,
		TREND_TRADER_US_SIMPLIFIED_CN,
		TREND_CHANNEL_PLUS_TW,
		TREND_CHANNEL_PLUS_US,
		TREND_CHANNEL_PLUS_US_CN,
		TREND_CHANNEL_PLUS_CN,
		DIVERGENCE_TRADER_US,
		STRATEGY_US,
		ARBITRAGE_TIPS,
		TIMING_TRADER_TW,
		EarlyLearnerTW;
	}

}
