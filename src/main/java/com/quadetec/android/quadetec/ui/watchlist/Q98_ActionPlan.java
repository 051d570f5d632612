package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreener;
import com.quadetec.android.quadetec.data.equationscreener.EquationSettings;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.WiselyNotifyDb;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Q98_ActionPlan extends ParentActivity {
   /**
    * Static fields like this one outlive any single activity instance and keep their last value
    * until reassigned.
    */
   static String selectedSymbol;
   public static int[] actionTypes;
   // Shared read/write lock guarding data accessed from several threads
   private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
   /**
    * Both locks come from one ReentrantReadWriteLock, so several threads may hold the read lock
    * together, while the write lock waits for every reader and excludes them all. A thread holding
    * only the read lock cannot then take the write lock without deadlocking itself.
    */
   private static final Lock readLock = Q98_ActionPlan.rwLock.readLock();
   /**
    * The write lock can be downgraded by taking the read lock before releasing the write lock. It
    * is reentrant for the thread that holds it.
    */
   private static final Lock writeLock = Q98_ActionPlan.rwLock.writeLock();
   /**
    * The defaults are kept as text, so numeric use needs parsing first.
    */
   public static String defaultPeriod = "15";
   public static String defaultAlertValue = "8";
   /**
    * This is read once when the class loads, so later changes to EquationSettings are not seen
    * unless the field is assigned again.
    */
   public static int defaultFunType = EquationSettings.getDefaultFunType();
   public static HashMap<String, String> equationMap = new HashMap<>();
   public static boolean strategyFlagA = false;
   public static boolean strategyFlagB = false;
   public static boolean strategyFlagC = false;
   public static boolean strategyFlagD = false;
   /**
    * These static maps are plain HashMaps shared by every instance and kept across activity
    * recreation. Concurrent access needs outside locking, such as the locks above.
    */
   public static HashMap<Object, Map<String, NotifySetting>> cacheByKey = new HashMap<>();
   static HashMap<String, HashMap<String, Object>> alertMap = new HashMap<>();
   /**
    * This index starts at 0 and is shared by all instances.
    */
   private static int channelIndex = 0;
   public static boolean chartFlag = false;
   int listPosition;
   int buyStrategyIndex;
   int columnCount;
   CandlestickData candlestickData;
   PositionManager condition;
   TradeRepository detailStore;
   LinearLayout headerLayout;
   LinearLayout footerLayout;
   int upColor;
   int downColor;
   int pctMode;
   List<Map<String, String>> rows;
   String[][] categoryNames;
   String[] columnTitles;
   String selectedCode;
   MainButton actionButton;
   int currentChannel;
   PreferenceStore alertStore;
   Dialog dialog;
   Thread notifyThread;
   WatchListNotifyStore notifyDatabase;
   int selectedActionIndex;
   /**
    * These dialog fields stay null until assigned.
    */
   androidx.appcompat.app.d channelDialog;
   PictureListAdapter conditionAdapter;
   CostItemAdapter adapter;
   private ListView listView;
   LinearLayout alertLayout3;
   LinearLayout block3;
   LinearLayout headAlertLayout3;
   LinearLayout alertLayout2_1;
   LinearLayout alertLayout2_2;
   LinearLayout block1;
   LinearLayout alertLayout;
   EquationScreener equationHelper;
   androidx.appcompat.app.d conditionDialog;
   androidx.appcompat.app.d dialog2;
   public androidx.appcompat.app.d dialogThree;
   public androidx.appcompat.app.d dialogFour;
   public androidx.appcompat.app.d dialogFive;
   public androidx.appcompat.app.d dialogSix;
   public androidx.appcompat.app.d dialogSeven;
   ResponsiveProgressDialog progressDialog;
   DisplayMetrics displayMetrics;
   int screenWidth;
   MainButton buttonB;
   private SharedPreferences actionPlanPrefs;
   private EditText focusedEdit;
   private ListViewHeadScroll headScroll;
   private String[] watchCodes;
   private String[] watchSymbols;
   private String[] allSymbols;
   private String[] changedSymbols;
   private String[] tpDiyOptions;
   private String[] groupOne;
   private String[] groupTwo;
   private String[] groupThree;
   private String[] groupFour;
   private String[] longTpOptions;
   private int backgroundColor;
   private ExpandableChoiceList dataLoader;
   private androidx.appcompat.app.d actionDialog;
   private int actionType;
   ImageView addButton;
   TitleBar titleBar;
   ActionPlanAdapter listAdapter;
   FontFitTextView longBuyLabel;
   FontFitTextView longSellLabel;
   FontFitTextView highLabel;
   FontFitTextView labelFour;
   FontFitTextView labelFive;
   FontFitTextView labelSix;
   FontFitTextView label5;
   FontFitTextView item2_8Label;
   FontFitTextView buyPriceView;
   FontFitTextView channelDownLabel;
   FontFitTextView changeLabel;
   FontFitTextView crossLabel;
   FontFitTextView divergeLabel;
   FontFitTextView biasLabel;
   Activity activity;
   WatchListNotifyStore notifyDb2;
   String[] conditionNames;
   EditText filterEditText;
   int lastState;
   int profitMode;
   int lastIndex;
   /**
    * These lists are created with the instance, so they are never null after construction.
    */
   private List<String> watchCodesList = new ArrayList<>();
   private List<String> watchSymbolsList = new ArrayList<>();
   private List<String> allSymbolsList = new ArrayList<>();
   private List<String> changedSymbolsList = new ArrayList<>();
   List<List<Map<String, String>>> actionGroups = new ArrayList<>();
   /**
    * These final fields must be assigned exactly once in every constructor.
    */
   final String cacheKey;
   final String[] childFromKeys;
   final int[] columnWidths;
   private boolean changed;
   public boolean active;
   WiselyNotifyDb dataProvider;
   IndicatorDatabase notifySettingTable;
   private int statePosition;
   /**
    * Each column's sort direction flag starts false, as Java's default.
    */
   private boolean columnAscending0;
   private boolean columnAscending1;
   private boolean columnAscending2;
   private boolean columnAscending3;
   private boolean columnAscending4;
   private boolean columnAscending5;
   private boolean columnAscending6;
   private boolean columnAscending7;
   Handler handler;
   Runnable refreshRunnable;
   int lastOrientation;
   boolean landscape;
   private int refreshMode;
   boolean autoRefresh;
   private WiselyNotifyService.AlertCallback notifyListener;
   private RealtimeQuoteCache.ItemUpdateListener quoteListener;
   private eq_paser.ScreenerListener eqListener;
   private View.OnClickListener buttonClickListener;
   public boolean isPaused;
   Handler delayHandler;
   boolean highlightEnabled;
   public Handler timerHandler;
   Runnable scrollRunnable;
   boolean cancelled;
   boolean dirty;
   private TextWatcher maxLengthWatcher;
   AdapterView.OnItemClickListener firstItemClickListener;
   AdapterView.OnItemClickListener secondItemClickListener;
   AdapterView.OnItemClickListener itemClickListener;
}
