package com.quadetec.android.quadetec.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.ta.DataCache;
import com.quadetec.android.quadetec.data.ta.TaDataLoader;
import com.quadetec.android.quadetec.ui.chart.CrosshairView;
import com.quadetec.android.quadetec.ui.chart.IndexChartView;
import com.quadetec.android.quadetec.ui.chart.SpreadChartView;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import java.util.Timer;
import java.util.TimerTask;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import com.quadetec.android.q98.AppResources;
import android.text.format.Time;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.commodity.MarketInfo.SymbolLookup;
import com.quadetec.android.quadetec.data.commodity.MarketInfo.TradingSession;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import java.util.Calendar;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.BidAskSnapshot;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.BookState;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.Contract;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.Depth;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.Depth.DepthLevel;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.FutureData;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.IndexData;
import com.quadetec.android.quadetec.data.realtime.RtSample;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.chart.LimitSide;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;


public class InfoMsg extends LinearLayout {

	public interface Callback {
		void onAction();
	}

	public interface OnInfoUpdateListener {
		void onInfoUpdate(int type, String msg);
	}

	/**
	 * Static, so one listener serves every InfoMsg instance, and each set call replaces the
	 * previous one.
	 */
	private static OnInfoUpdateListener infoUpdateListener;

	public static boolean enabled = true;

	private static Callback clearCallback;
	static SecurityType currentType = SecurityType.Stock;
	static String stockCode;
	static int decimalPlaces = 6;

	/**
	 * With no listener registered, updates are silently dropped.
	 */
	private static void notifyInfoUpdate(int type, String msg) {
		if (infoUpdateListener != null)
			infoUpdateListener.onInfoUpdate(type, msg);
	}

	private LayoutInflater inflater;

	public InfoMsg(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);

		// Inflating with a null root means the layout_ attributes of each layout's root element
		// are not applied.
		best5View = inflater
				.inflate(R.layout.layout_infobest5_new, null);

		// The market is checked once, at construction. A later market change does not swap these
		// already inflated layouts.
		if (!Quadetec.isTaiwanMarket()) { // /用第二種樣式set 詳細資料內容
			bsdStockView = inflater
					.inflate(R.layout.layout_info_bsd_stock_k_new, null);
		} else { // /用第一種樣式set 詳細資料內容
			bsdStockView = inflater
					.inflate(R.layout.layout_info_bsd_stock, null);
		}

		if (!Quadetec.isTaiwanMarket()) { // /用第二種樣式set 詳細資料內容
			ohlStockView = inflater
					.inflate(R.layout.layout_info_ohl_stock_k_new, null);
		} else { // /用第一種樣式set 詳細資料內容
			ohlStockView = inflater
					.inflate(R.layout.layout_info_ohl_stock, null);
		}

		if (!Quadetec.isTaiwanMarket()) { // /用第二種樣式set 詳細資料內容
			bestAskRow = inflater
					.inflate(R.layout.layout_info_vol_stock_k_new, null);
		} else { // /用第一種樣式set 詳細資料內容
			bestAskRow = inflater
					.inflate(R.layout.layout_info_52w_stock, null);
		}

		if (!Quadetec.isTaiwanMarket()) { // /用第二種樣式set 詳細資料內容
			// Outside Taiwan, the index pages reuse the stock layouts.
			bsdIndexView = inflater.inflate(
					R.layout.layout_info_bsd_stock_k_new, null);
			ohlIndexView = inflater.inflate(
					R.layout.layout_info_ohl_stock_k_new, null);
			w52IndexView = inflater.inflate(
					R.layout.layout_info_vol_stock_k_new, null);
		} else {
			bsdIndexView = inflater
					.inflate(R.layout.layout_info_bsd_index, null);
			ohlIndexView = inflater
					.inflate(R.layout.layout_info_ohl_index, null);
			w52IndexView = inflater
					.inflate(R.layout.layout_info_52w_index, null);
		}

		sectorView = inflater.inflate(
				R.layout.layout_info_sector_classification, null);

		// Field initializers run after super() returns and before this body, so dataListener is
		// already assigned when it is passed here.
		dataSource = new TaDataLoader(context, dataListener);
	}

	public InfoMsg(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);

		best5View = inflater
				.inflate(R.layout.layout_infobest5_new, null);

		if (!Quadetec.isTaiwanMarket()) { // /用第二種樣式set 詳細資料內容
			bsdStockView = inflater
					.inflate(R.layout.layout_info_bsd_stock_k_new, null);
		} else { // /用第一種樣式set 詳細資料內容
			bsdStockView = inflater
					.inflate(R.layout.layout_info_bsd_stock, null);
		}

		if (!Quadetec.isTaiwanMarket()) { // /用第二種樣式set 詳細資料內容
			ohlStockView = inflater
					.inflate(R.layout.layout_info_ohl_stock_k_new, null);
		} else { // /用第一種樣式set 詳細資料內容
			ohlStockView = inflater
					.inflate(R.layout.layout_info_ohl_stock, null);
		}

		if (!Quadetec.isTaiwanMarket()) { // /用第二種樣式set 詳細資料內容
			bestAskRow = inflater
					.inflate(R.layout.layout_info_vol_stock_k_new, null);
		} else { // /用第一種樣式set 詳細資料內容
			bestAskRow = inflater
					.inflate(R.layout.layout_info_52w_stock, null);
		}

		if (!Quadetec.isTaiwanMarket()) { // /用第二種樣式set 詳細資料內容
			bsdIndexView = inflater.inflate(
					R.layout.layout_info_bsd_stock_k_new, null);
			ohlIndexView = inflater.inflate(
					R.layout.layout_info_ohl_stock_k_new, null);
			w52IndexView = inflater.inflate(
					R.layout.layout_info_vol_stock_k_new, null);
		} else {
			bsdIndexView = inflater
					.inflate(R.layout.layout_info_bsd_index, null);
			ohlIndexView = inflater
					.inflate(R.layout.layout_info_ohl_index, null);
			w52IndexView = inflater
					.inflate(R.layout.layout_info_52w_index, null);
		}

		sectorView = inflater.inflate(
				R.layout.layout_info_sector_classification, null);

		dataSource = new TaDataLoader(context, dataListener);
	}

	public static void setOnInfoUpdateListener(OnInfoUpdateListener listener) {
		infoUpdateListener = listener;
	}

	AlertDialog dialog;

	SectorAdapter adapter;

	float startX;
	float endX;
	float startY;
	float endY;
	Activity hostActivity;

	Activity activity;

	public CrosshairView priceChart;

	public SpreadChartView timeChart;

	public IndexChartView indexChart;
    InfoViews viewHolder;

	private SecurityType marketType;

	private String market;

	RealtimeQuoteCache quote;

	public String bsdCode, ohlCode, w52Code, best5Code, bsdIndexCode,
			ohlIndexCode, w52IndexCode, sectorCode;
	View futureView;
	View lowRow;
	View dealRow;
	View openRow;

	List<View> infoViews = new ArrayList<View>();

	int textSize = 17;

	/**
	 * The array copies the values these code fields hold when the instance is created, so
	 * assigning bsdCode or the others later does not change stockCodes. The click listeners read
	 * only the array.
	 */
	String[] stockCodes = { bsdCode, ohlCode, w52Code, best5Code };
	/**
	 * Same rule as stockCodes: later assignments to the index and sector code fields do not reach
	 * this array.
	 */
	String[] indexCodes = { bsdIndexCode, ohlIndexCode, w52IndexCode,
			sectorCode };

	private PageType displayMode = PageType.BSD_STOCK;

	PageType[] fullStockPages = { PageType.BSD_STOCK, PageType.OHL_STOCK,
			PageType.W52_STOCK, PageType.Best5, PageType.Sector };

	PageType[] basicStockTypes = { PageType.BSD_STOCK, PageType.OHL_STOCK,
			PageType.W52_STOCK };

	PageType[] futureItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
			PageType.INFO_FUTURE, PageType.Best5 };

	PageType[] indexPages = { PageType.BSD_INDEX, PageType.OHL_INDEX,
			PageType.W52_INDEX };
	/**
	 * The NULL entry fills the first slot, so OHL_INDEX and W52_INDEX sit at the same positions as
	 * in indexPages.
	 */
	PageType[] indexItems = { PageType.NULL, PageType.OHL_INDEX,
			PageType.W52_INDEX };

	PageType[] warrantItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
			PageType.INFO_WARRANT, PageType.Best5, PageType.Sector };

	/**
	 * The third page here is the index 52-week page, not W52_STOCK.
	 */
	PageType[] forexItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
			PageType.W52_INDEX };

	PageType[] etfItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
			PageType.W52_STOCK, PageType.Best5, PageType.Sector };

	private int checkedItem = 0;
	private int channelNumber = 0;
	private boolean isIndex = false;
	private boolean isHongKong = false;

	private Integer marketCode = 0;
	private boolean locked = false;

	private boolean compactMode = false;

	private List<String> sectorNames = new ArrayList<String>();
	private List<String> historyNames = new ArrayList<String>();

	DisplayMetrics metrics = new DisplayMetrics();

	public TaDataLoader dataSource = null;
	DataCache dataCache = new DataCache();

	int gestureState = 1;

	private volatile boolean loading = false;

	private volatile boolean longPressArmed = false;

	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// This listener may only be attached to FontFitTextView instances, or the cast throws
			// ClassCastException.
			FontFitTextView ticker = (FontFitTextView) v;

			// entries containing "-" are placeholders and are not reported
			if (!ticker.getText().toString().contains("-"))
			{

				// marketCode is unboxed here, so it must never be set to null.
				notifyInfoUpdate(marketCode,
						ticker.getText().toString());

			}

			// Returning false leaves the event unconsumed, so the view's own click and touch
			// handling still runs.
			return false;
		}
	};

	int columnCount = 1;

	View best5View;
	View bsdStockView;
	View ohlStockView;
	View bestAskRow;
	View bsdIndexView;
	View ohlIndexView;
	View w52IndexView;
	View sectorView;

	public View.OnClickListener bsdClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only null and this exact placeholder, including its two trailing spaces, are
			// suppressed. Any other spelling still reaches showToast.
			if (stockCodes[0] != null && !"No Information  ".equals(stockCodes[0])) {
				showToast(stockCodes[0]);
			}
		}
	};

	public View.OnClickListener ohlClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (stockCodes[1] != null && !"No Information  ".equals(stockCodes[1])) {
				showToast(stockCodes[1]);
			}
		}
	};

	public View.OnClickListener thirdItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (stockCodes[2] != null && !"No Information  ".equals(stockCodes[2])) {
				showToast(stockCodes[2]);
			}
		}
	};

	public View.OnClickListener best5ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (stockCodes[3] != null && !"No Information  ".equals(stockCodes[3])) {
				showToast(stockCodes[3]);
			}
		}
	};

	public View.OnClickListener bsdIndexClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (indexCodes[0] != null && !"No Information  ".equals(indexCodes[0])) {
				showToast(indexCodes[0]);
			}
		}
	};

	public View.OnClickListener ohlIndexClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (indexCodes[1] != null && !"No Information  ".equals(indexCodes[1])) {
				showToast(indexCodes[1]);
			}
		}
	};

	public View.OnClickListener seventhLabelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (indexCodes[2] != null && !"No Information  ".equals(indexCodes[2])) {
				showToast(indexCodes[2]);
			}
		}
	};

	public View.OnClickListener eighthLabelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (indexCodes[3] != null && !"No Information  ".equals(indexCodes[3])) {
				showToast(indexCodes[3]);
			}
		}
	};

	HashMap<String, HashMap<String, Object>> klineData = null;

	public TaDataLoader.DataListener dataListener = new TaDataLoader.DataListener() {

		@Override
		public void onDataLoaded(
				HashMap<String, HashMap<String, Object>> data, int parseCode) {

			// Only parseCode 1 keeps the delivered data. Any other code discards the previous
			// klineData.
			if (parseCode == 1) {
				Log.d("test", "KDUpdate");
				klineData = data;

			} else {

				klineData = null;

			}

		}

	};

	public int getTypeNumber() {
		return checkedItem;
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public void setBest5Lock(boolean locked) {
		this.locked = locked;
		displayMode = PageType.Best5;
		updateTypeIndex();
		// Existing children are removed before the new page is added, so only one page view is
		// ever shown.
		removeAllViews();
		addView(buildView(displayMode));
	}

	/**
	 * Changes only the flag: the page and the displayed view stay as they are.
	 */
	public void setBest5Lock1(boolean locked) {
		this.locked = locked;
	}

	public void setBSDLock(boolean locked) {
		this.locked = locked;
		displayMode = PageType.BSD_STOCK;
		updateTypeIndex();
		// No view is added back here, so the layout stays empty until another call adds one.
		removeAllViews();
	}

	public void setupInfo(Activity activity) {
		setupInfo(activity, false);
	}

	public void setupInfo(Activity activity, boolean compactMode) {
		// -1 is passed as the third argument when the caller gives none.
		setupInfo(activity, compactMode, -1);
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers affect this view's
	 * list.
	 */
	public List<View> getViews() {
		return infoViews;
	}

	public void setupInfo(Activity act, boolean previewMode, int market)
	{
		this.hostActivity = act;
		this.setOrientation(LinearLayout.VERTICAL);
		this.compactMode = previewMode;

		// The default item may be null or empty; the check below handles that case, after the
		// lookup.
		stockCode = PortfolioManager.getDefaultItem();
		CommodityRepository commodityFile = CommodityRepository.cache.getCommodity(stockCode);

		// false when a market filter is given and the commodity does not belong to it
		boolean foreignDefault = true;
		// For example, market 0 with a Future commodity or market 1 with a Stock commodity sets it
		// false; market -1 never filters.
		if (market != -1 && commodityFile != null
				&& (commodityFile.getMarket() != SecurityType.Stock || market != 0)
				&& (commodityFile.getMarket() != SecurityType.Future || market != 1)) {
			foreignDefault = false;
		}
		// This is reached when no default item is stored or the market filter rejected it. Outside
		// preview nothing is built. In preview a single Best5 page is prepared, which the block
		// below may clear and rebuild when a commodity was found.
		if ((stockCode == null) || (stockCode.compareTo("") == 0) || (!foreignDefault)) {
			if (!previewMode) {
				return;
			}
			if ((commodityFile != null) && (commodityFile.getMarket() == SecurityType.Future))
				this.marketType = SecurityType.Future;
			else {
				this.marketType = SecurityType.Stock;
			}
			this.displayMode = PageType.Best5;

			this.infoViews.clear();
			this.infoViews.add(buildView(PageType.Best5));
		}

		if (commodityFile != null) {
			currentType = commodityFile.getMarket();
			this.marketType = currentType;
			if ((commodityFile.getMarket() == SecurityType.Index) || (commodityFile.getMarket() == SecurityType.MarketIndex))
			{
				this.isIndex = true;
			}
			this.market = commodityFile.getCode();

			if (this.market.equals("HK")) {
				this.isHongKong = true;
			}
			this.marketCode = commodityFile.getRank();

			// Only existing children are removed; this method adds none of the pages collected in
			// infoViews to the layout.
			removeAllViews();
			if (this.marketType != null) {
				if (this.market.equals("TW"))
				{
					if (this.marketType == SecurityType.Stock)
					{
						this.infoViews.clear();
						if (!previewMode)
						{
							if (!Quadetec.isTaiwanMarket())
							{
								this.marketType = SecurityType.Stock;
								// displayMode is set before each buildView call and is left on the
								// last value assigned, which is where onTouchEvent starts paging
								// from.
								this.displayMode = PageType.BSD_STOCK;
								this.infoViews.add(buildView(PageType.BSD_STOCK));
								this.displayMode = PageType.OHL_STOCK;
								this.infoViews.add(buildView(PageType.OHL_STOCK));

								// W52 pages are skipped whenever isLpcbSource is true; the same
								// check repeats in each branch.
								if (!Quadetec.isLpcbSource())
								{
									this.displayMode = PageType.W52_STOCK;
									this.infoViews.add(buildView(PageType.W52_STOCK));
								}
							}
							else
							{
								this.marketType = SecurityType.Stock;
								this.displayMode = PageType.BSD_STOCK;
								this.infoViews.add(buildView(PageType.BSD_STOCK));
								this.displayMode = PageType.Best5;
								this.infoViews.add(buildView(PageType.Best5));
								if (!Quadetec.isLpcbSource())
								{
									this.displayMode = PageType.W52_STOCK;
									this.infoViews.add(buildView(PageType.W52_STOCK));
								}
								this.displayMode = PageType.OHL_STOCK;
								this.infoViews.add(buildView(PageType.OHL_STOCK));

								this.displayMode = PageType.Sector;
								this.infoViews.add(buildView(PageType.Sector));

							}

						}
						else if (Quadetec.isTaiwanMarket()) {
							this.displayMode = PageType.Best5;
							this.infoViews.add(buildView(PageType.Best5));
						}
					}
					else if (this.marketType == SecurityType.MarketIndex) {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_INDEX));
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));

							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
						else {
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_INDEX));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
					}
					else if (this.marketType == SecurityType.Index) {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));

							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
						else {
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
					}
					else if (this.marketType == SecurityType.Forex) {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()) {
							this.displayMode = PageType.BSD_STOCK;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							this.displayMode = PageType.OHL_STOCK;
							this.infoViews.add(buildView(PageType.OHL_STOCK));
							if (!Quadetec.isLpcbSource()) {
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
						else {
							this.displayMode = PageType.BSD_STOCK;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							this.displayMode = PageType.OHL_STOCK;
							this.infoViews.add(buildView(PageType.OHL_STOCK));
							if (!Quadetec.isLpcbSource()) {
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}

						}
					}
					else if (this.marketType == SecurityType.Future)
					{
						this.infoViews.clear();
						if (!previewMode)
						{
							if (Quadetec.isTaiwanMarket()){
								this.displayMode = PageType.BSD_INDEX;
								this.infoViews.add(buildView(PageType.BSD_STOCK));
								this.displayMode = PageType.OHL_INDEX;
								this.infoViews.add(buildView(PageType.OHL_STOCK));
								this.displayMode = PageType.INFO_FUTURE;
								this.infoViews.add(buildView(PageType.INFO_FUTURE));
								this.displayMode = PageType.Best5;
								this.infoViews.add(buildView(PageType.Best5));
								// The spread chart page is appended only when an index symbol is
								// set.
								if (!SystemUtils.getIndexSymbol().equals("")) {
									this.displayMode = PageType.SpreadChart;
									this.infoViews.add(buildView(PageType.SpreadChart));
								}
							}
						} else if (Quadetec.isTaiwanMarket()) {
							this.displayMode = PageType.Best5;
							this.infoViews.add(buildView(PageType.Best5));
						}


					}
					else if (Quadetec.isTaiwanMarket())
					{
						this.infoViews.clear();
						this.marketType = SecurityType.Stock;
						this.displayMode = PageType.OHL_STOCK;
						this.infoViews.add(buildView(PageType.OHL_STOCK));
						this.displayMode= PageType.BSD_STOCK;
						this.infoViews.add(buildView(PageType.BSD_STOCK));
						this.displayMode = PageType.W52_STOCK;
						this.infoViews.add(buildView(PageType.W52_STOCK));
						this.displayMode = PageType.Best5;
						this.infoViews.add(buildView(PageType.Best5));

						this.displayMode = PageType.Sector;
						this.infoViews.add(buildView(PageType.Sector));
					}

				}
				else if ((!this.market.equals("SZ")) && (!this.market.equals("SS")) && (!this.market.equals("HK")))
				{
					if (this.marketType == SecurityType.Stock)
					{
						this.infoViews.clear();
						if (!previewMode)
						{
							if (!Quadetec.isTaiwanMarket())
							{
								this.marketType = SecurityType.Stock;
								this.displayMode = PageType.BSD_STOCK;
								this.infoViews.add(buildView(PageType.BSD_STOCK));
								this.displayMode = PageType.OHL_STOCK;
								this.infoViews.add(buildView(PageType.OHL_STOCK));
								if (!Quadetec.isLpcbSource())
								{
									this.displayMode = PageType.W52_STOCK;
									this.infoViews.add(buildView(PageType.W52_STOCK));
								}
							}
							else
							{
								this.marketType = SecurityType.Stock;
								this.displayMode = PageType.OHL_STOCK;
								this.infoViews.add(buildView(PageType.OHL_STOCK));
								this.displayMode = PageType.BSD_STOCK;
								this.infoViews.add(buildView(PageType.BSD_STOCK));
								if (!Quadetec.isLpcbSource())
								{
									this.displayMode = PageType.W52_STOCK;
									this.infoViews.add(buildView(PageType.W52_STOCK));
								}

								this.displayMode = PageType.Sector;
								this.infoViews.add(buildView(PageType.Sector));
							}
						}
					}
					else if (this.marketType == SecurityType.MarketIndex) {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_INDEX));
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));

							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
						else {
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_INDEX));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
					}
					else if (this.marketType == SecurityType.Index) {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_INDEX));
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));

							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
						else {
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
					}
					else if (this.marketType == SecurityType.Forex) {
						this.infoViews.clear();
						if (Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.BSD_STOCK;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							this.displayMode = PageType.OHL_STOCK;
							this.infoViews.add(buildView(PageType.OHL_STOCK));

							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}

					}
					else if (this.marketType == SecurityType.Future) {
						this.infoViews.clear();
						if (Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_STOCK));
							this.displayMode = PageType.INFO_FUTURE;
							this.infoViews.add(buildView(PageType.INFO_FUTURE));
							this.displayMode = PageType.Best5;
							this.infoViews.add(buildView(PageType.Best5));
						}

					}
					else {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()) {
							this.marketType = SecurityType.Stock;
							this.displayMode = PageType.OHL_STOCK;
							this.infoViews.add(buildView(PageType.OHL_STOCK));
							this.displayMode = PageType.BSD_STOCK;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_STOCK;
								this.infoViews.add(buildView(PageType.W52_STOCK));
							}
							this.displayMode = PageType.Best5;
						} else {
							this.marketType = SecurityType.Stock;
							this.displayMode = PageType.OHL_STOCK;
							this.infoViews.add(buildView(PageType.OHL_STOCK));
							this.displayMode = PageType.BSD_STOCK;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_STOCK;
								this.infoViews.add(buildView(PageType.W52_STOCK));
							}
							this.displayMode = PageType.Best5;
							this.infoViews.add(buildView(PageType.Best5));

							this.displayMode = PageType.Sector;
							this.infoViews.add(buildView(PageType.Sector));
						}

					}

				}
				else if (this.marketType == SecurityType.Stock) {
					this.infoViews.clear();
					if (!previewMode) {
						this.marketType = SecurityType.Stock;
						this.displayMode = PageType.BSD_STOCK;
						this.infoViews.add(buildView(PageType.BSD_STOCK));
						this.displayMode = PageType.Best5;
						this.infoViews.add(buildView(PageType.Best5));
						if (!Quadetec.isLpcbSource())
						{
							this.displayMode = PageType.W52_STOCK;
							this.infoViews.add(buildView(PageType.W52_STOCK));
						}
						this.displayMode = PageType.OHL_STOCK;
						this.infoViews.add(buildView(PageType.OHL_STOCK));

						this.displayMode = PageType.Sector;
						this.infoViews.add(buildView(PageType.Sector));
					}
				}
				else if (this.marketType == SecurityType.MarketIndex) {
					this.infoViews.clear();
					this.displayMode = PageType.OHL_INDEX;
					this.infoViews.add(buildView(PageType.OHL_INDEX));
					this.displayMode = PageType.BSD_INDEX;
					this.infoViews.add(buildView(PageType.BSD_INDEX));
					if (!Quadetec.isLpcbSource())
					{
						this.displayMode = PageType.W52_INDEX;
						this.infoViews.add(buildView(PageType.W52_INDEX));
					}
				}
				else if (this.marketType == SecurityType.Index) {
					this.infoViews.clear();
					this.displayMode = PageType.OHL_INDEX;
					this.infoViews.add(buildView(PageType.OHL_INDEX));
					this.displayMode = PageType.BSD_INDEX;
					this.infoViews.add(buildView(PageType.BSD_INDEX));
					if (!Quadetec.isLpcbSource())
					{
						this.displayMode = PageType.W52_INDEX;
						this.infoViews.add(buildView(PageType.W52_INDEX));
					}
				}
				else if (this.marketType == SecurityType.Forex) {
					this.infoViews.clear();
					this.displayMode = PageType.BSD_STOCK;
					this.infoViews.add(buildView(PageType.BSD_STOCK));
					this.displayMode = PageType.OHL_STOCK;
					this.infoViews.add(buildView(PageType.OHL_STOCK));
					if (!Quadetec.isLpcbSource())
					{
						this.displayMode = PageType.W52_INDEX;
						this.infoViews.add(buildView(PageType.W52_INDEX));
					}
				}
				else if (this.marketType == SecurityType.Future) {
					this.infoViews.clear();
					this.displayMode = PageType.BSD_INDEX;
					this.infoViews.add(buildView(PageType.BSD_STOCK));
					this.displayMode = PageType.OHL_INDEX;
					this.infoViews.add(buildView(PageType.OHL_STOCK));
					this.displayMode = PageType.INFO_FUTURE;
					this.infoViews.add(buildView(PageType.INFO_FUTURE));
					this.displayMode = PageType.Best5;
					this.infoViews.add(buildView(PageType.Best5));

				}
				else {//default
					this.infoViews.clear();
					this.marketType = SecurityType.Stock;
					this.displayMode = PageType.OHL_STOCK;
					this.infoViews.add(buildView(PageType.OHL_STOCK));
					this.displayMode = PageType.BSD_STOCK;
					this.infoViews.add(buildView(PageType.BSD_STOCK));
					if (!Quadetec.isLpcbSource())
					{
						this.displayMode = PageType.W52_STOCK;
						this.infoViews.add(buildView(PageType.W52_STOCK));
					}
					this.displayMode = PageType.Best5;
					this.infoViews.add(buildView(PageType.Best5));

					this.displayMode = PageType.Sector;
					this.infoViews.add(buildView(PageType.Sector));
				}
			}
			else if (this.marketType == SecurityType.Stock) {
				this.activity = act;
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// While locked, every touch is consumed and ignored.
		if (this.locked) {
			return true;
		}

		// gestureState: 1
		// waits for movement, 2 tracks it. The start point comes from the first move event, not
		// from ACTION_DOWN, so a touch with no move event never reaches the release branch.
		if ((this.gestureState == 1) && (event.getAction() == MotionEvent.ACTION_MOVE)) {
			this.gestureState = 2;
			this.startX = event.getX();
			this.startY = event.getY();
		}

		if ((this.gestureState == 2) && (event.getAction() == MotionEvent.ACTION_UP)) {
			this.gestureState = 1;

			this.endX = event.getX();
			this.endY = event.getY();
			// startX holds the X of the first move event and endX the X at release, so this tests
			// horizontal travel. A move from (100, 300) to (160, 250) gives 60 > 50 and 50 < 120,
			// so it pages back. Only upward travel is bounded; any downward travel passes the
			// second test.
			if ((this.endX - this.startX > 50.0F) && (this.startY - this.endY < 120.0F)) {
				if (currentType == null) {
					return false;
				}

				this.displayMode = this.displayMode.previous();
				updateTypeIndex();
				removeAllViews();
				// removeAllViews just ran, so the child count is always 0 here. The gesture
				// returns false only when marketType is null, and otherwise falls through to
				// return true.
				if ((getChildCount() != 0) || (this.marketType == null)) {
					return false;
				}
			}
			else if ((this.endX - this.startX < -50.0F) && (this.startY - this.endY < 120.0F)) {
				if (currentType == null) {
					return false;
				}

				this.displayMode = this.displayMode.next();

				updateTypeIndex();

				removeAllViews();
				if ((getChildCount() != 0) || (this.marketType == null)) {
					return false;
				}
			}
			else if ((-5.0F < this.endX - this.startX) && (this.endX - this.startX < 5.0F)) {
				// a second tap within 500 ms cancels the pending single-tap action
				if (!this.loading) {
					// The first tap arms a 500 ms timer. When it fires, loading clears, and the
					// broker dialog opens only if no second tap disarmed it, the page is still
					// Best5 and marketCode is 28.
					this.loading = true;
					this.longPressArmed = true;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							InfoMsg.this.loading = false;
							// hostActivity is set only by setupInfo. Without it the result cannot
							// be posted to the UI thread.
							if (InfoMsg.this.hostActivity == null) {
								return;
							}
							InfoMsg.this.hostActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if ((InfoMsg.this.longPressArmed) && (InfoMsg.this.displayMode == PageType.Best5) && (InfoMsg.this.marketCode.intValue() == 28)) {
										// The release X, stored in endX, is what gets passed on.
										InfoMsg.this.showBrokerDialog(InfoMsg.this.endX);
									}

								}
							});
							// Each tap creates its own Timer, and cancelling it after the single
							// run ends that timer's thread. Cancelling from inside the task lets
							// the current run finish.
							timer.cancel();
						}
					}
							, 500L);
				} else if (this.loading) {
					this.longPressArmed = false;
					updateSelectedItem();
				}
			}
		}

		return true;
	}
    SpreadChartView spreadChartView;

    /**
     * Returns the view for page under the current marketType, or null when neither switch handles
     * the pair. Most branches follow the same order: bind cells, setTag, showStock, usually
     * notifyRunData, then trend-product styling.
     */
    public View buildView(PageType page) {
        // A fresh holder is created on every call. Any cell not bound in the chosen branch stays
        // null, so styling and padding must only touch cells that the same branch bound.
        viewHolder = new InfoViews();
        displayMode = page;
        // i is used only as the counter of the placeholder loop in the Stock Best5 path.
        int i = 0;
        // marketType must be set before buildView, because a switch on a null enum reference
        // throws NullPointerException. Warrant always returns. ETF and Future fall into Stock when
        // their page has no case there, and Stock falls into Index and MarketIndex the same way.
        // Index pages with no case then break out to the ordinal switch at the end.
        switch (marketType) {
            // A warrant ignores the requested page. dealRow is always returned, and displayMode is
            // reset to BSD_STOCK, overriding the assignment above.
            case Warrant:
                displayMode = PageType.BSD_STOCK;
                viewHolder.cellA = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label01);
                viewHolder.cellB = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label02);
                viewHolder.cellC = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label03);
                viewHolder.cellD = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label04);
                viewHolder.cellE = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label05);
                viewHolder.cellF = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label06);
                viewHolder.cellG = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label07);
                viewHolder.cellH = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label08);
                viewHolder.cellI = (FontFitTextView)dealRow.findViewById(AppResources.IdRes.info_label09);
                dealRow.setTag(viewHolder);
                showStock(stockCode);
                return dealRow;
            case ETF:
            case Future:
                // ETF and Future share the stock layouts here but always bind nine cells and call
                // notifyRunData, with no Taiwan split at binding time.
                switch (displayMode) {
                    case BSD_STOCK:
                        viewHolder.cellA = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label09);
                        bsdStockView.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        if (Quadetec.isTrendProduct()) {
                            // This runs for the trend product only. getDimension returns pixels as
                            // a float and the int cast truncates, so 7.8 becomes 7. Padding is set
                            // left and right only; top and bottom are 0.
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                            TextView text1, text2, text3, text4;
                            text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_bid_name);
                            text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_ask_name);
                            text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_change);
                            text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_increase);
                            styleView(text1, true, true);
                            styleView(text2, true, true);
                            styleView(text3, true, true);
                            styleView(text4, true, true);

                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, false);
                                styleView(viewHolder.cellI, true, true);

                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                                TableLayout table1;
                                // In the Taiwan layout this id is cast to TableLayout; outside
                                // Taiwan the same id is cast to LinearLayout. TableLayout extends
                                // LinearLayout, so the TableLayout cast throws ClassCastException
                                // if the inflated view is only a LinearLayout.
                                table1 = (TableLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_sell);
                                text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_amount);
                                text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_total);
                                text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_last_amount);
                                TextView text5 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_compare);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                styleView(text3, true, true);
                                styleView(text4, true, true);
                                styleView(text5, true, true);
                            } else {
                                // Outside Taiwan only six cells exist. cellC and cellD take false
                                // as the last styleView argument.
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, false);
                                styleView(viewHolder.cellD, true, false);
                                styleView(viewHolder.cellE, true, true);
                                styleView(viewHolder.cellF, true, true);

                                LinearLayout linearLayout1;
                                linearLayout1 = (LinearLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text5);
                                text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text6);
                                // INVISIBLE keeps the space these views occupy, unlike GONE.
                                // cellE, cellF, text5 and text6 stay in the layout but show
                                // nothing.
                                viewHolder.cellE.setVisibility(View.INVISIBLE);
                                viewHolder.cellF.setVisibility(View.INVISIBLE);
                                text1.setVisibility(View.INVISIBLE);
                                text2.setVisibility(View.INVISIBLE);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                            }
                        }
                        return bsdStockView;
                    case OHL_STOCK:
                        viewHolder.cellA = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label09);
                        viewHolder.titleY = (TextView)ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                        ohlStockView.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        // titleY is the infoMsg_deal_close view in this layout. It is handed to
                        // setDealOrCloseTextView after showStock and notifyRunData.
                        setDealOrCloseTextView(viewHolder.titleY);
                        if (Quadetec.isTrendProduct()) {
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                            TextView text1, text2, text3, text4;
                            text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_high);
                            text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_low);
                            text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_change);
                            text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_total);
                            styleView(text1, true, true);
                            styleView(text2, true, true);
                            styleView(text3, true, true);
                            styleView(text4, true, true);

                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, false);
                                styleView(viewHolder.cellI, true, true);

                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                                TableLayout table1;
                                table1 = (TableLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_open);
                                text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                                text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_outer);
                                text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_inner);
                                TextView text5 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_compare);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                styleView(text3, true, false);
                                styleView(text4, true, false);
                                styleView(text5, true, true);
                                // These explicit colours come after styleView, so they override
                                // any text colour it set on info_outer and info_inner.
                                text3.setTextColor(getResources().getColor(AppResources.ColorRes.outer_buy_color));
                                text4.setTextColor(getResources().getColor(AppResources.ColorRes.inner_sell_color));
                            } else {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                // Outside Taiwan, cellE and cellF take false as the last styleView
                                // argument and are then hidden below along with info_change and
                                // info_total.
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, false);

                                LinearLayout linearLayout1;
                                linearLayout1 = (LinearLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_bid_name);
                                text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_ask_name);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                viewHolder.cellE.setVisibility(View.INVISIBLE);
                                viewHolder.cellF.setVisibility(View.INVISIBLE);
                                text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_change);
                                text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_total);
                                text3.setVisibility(View.INVISIBLE);
                                text4.setVisibility(View.INVISIBLE);
                            }
                        }
                        return ohlStockView;
                    case W52_STOCK:
                        // The ETF and Future 52-week row binds six cells in label order with no
                        // Taiwan split, unlike the Stock path.
                        viewHolder.cellA = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label06);
                        bestAskRow.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return bestAskRow;
                    case Best5:
                        // Unlike the Stock path, no null check comes first, so marketCode must not
                        // be null here; intValue() on a null Integer throws NullPointerException.
                        // Code 28 gets the twelve-cell mini layout, and every other code gets the
                        // twenty-cell best5 layout.
                        if (marketCode.intValue() != 28) {
                            viewHolder.cellA = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label09);
                            viewHolder.cellJ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label10);
                            viewHolder.cellK = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label11);
                            viewHolder.cellL = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label12);
                            viewHolder.cellM = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label13);
                            viewHolder.cellN = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label14);
                            viewHolder.cellO = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label15);
                            viewHolder.cellP = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label16);
                            viewHolder.cellQ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label17);
                            viewHolder.cellR = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label18);
                            viewHolder.cellS = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label19);
                            viewHolder.cellT = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label20);
                            // titleU and titleV are the info_bid3 and info_ask3 views, which the
                            // trend styling below also recolours black.
                            viewHolder.titleU = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                            viewHolder.titleV = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);
                            viewHolder.bidArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol01);
                            viewHolder.askArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol02);
                            viewHolder.volumeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol03);
                            viewHolder.priceArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol04);
                            viewHolder.changeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol05);
                            viewHolder.rateArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol11);
                            viewHolder.highArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol12);
                            viewHolder.lowArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol13);
                            viewHolder.openArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol14);
                            viewHolder.closeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol15);

                            // There are ten section rows, bid and ask alternating: the unnumbered
                            // pair first, then pairs 1 to 4.
                            viewHolder.sectionRow1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid);
                            viewHolder.sectionRow2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask);
                            viewHolder.sectionRow3 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid1);
                            viewHolder.sectionRow4 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask1);
                            viewHolder.sectionRow5 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid2);
                            viewHolder.sectionRow6 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask2);
                            viewHolder.sectionRow7 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid3);
                            viewHolder.sectionRow8 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask3);
                            viewHolder.sectionRow9 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid4);
                            viewHolder.sectionRow10 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask4);

                            // Here the cells are cleared before the holder is tagged, whereas the
                            // Stock path tags first. Both orders run before showStock.
                            clearBest5Cells();

                            best5View.setTag(viewHolder);
                            showStock(stockCode);
                            notifyRunData();
                            if (Quadetec.isTrendProduct()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, true);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, true);
                                styleView(viewHolder.cellI, true, true);
                                styleView(viewHolder.cellJ, true, true);
                                styleView(viewHolder.cellK, true, true);
                                styleView(viewHolder.cellL, true, true);
                                styleView(viewHolder.cellM, true, true);
                                styleView(viewHolder.cellN, true, true);
                                styleView(viewHolder.cellO, true, true);
                                styleView(viewHolder.cellP, true, true);
                                styleView(viewHolder.cellQ, true, true);
                                styleView(viewHolder.cellR, true, true);
                                styleView(viewHolder.cellS, true, true);
                                styleView(viewHolder.cellT, true, true);

                                // Trend styling for best5: the left and right columns get
                                // light_blue, the main, middle, row and arrow containers get
                                // earlylearner_gray, and the bid3 and ask3 titles get black text.
                                LinearLayout linearLayout_best5_main = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_main);
                                LinearLayout linearLayout_best5_left = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_left);
                                LinearLayout linearLayout_best5_mid = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_mid);
                                LinearLayout linearLayout_best5_right = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_right);
                                LinearLayout layout0 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_0);
                                LinearLayout layout1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_1);
                                LinearLayout layout2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_2);
                                LinearLayout layout3 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_3);
                                LinearLayout layout4 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_4);
                                LinearLayout layout5 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_5);
                                LinearLayout layout6 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_6);

                                LinearLayout layoutSymbol01 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol01);
                                LinearLayout layoutSymbol02 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol02);
                                LinearLayout layoutSymbol03 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol03);
                                LinearLayout layoutSymbol04 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol04);
                                LinearLayout layoutSymbol05 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol05);
                                LinearLayout layoutSymbol11 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol11);
                                LinearLayout layoutSymbol12 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol12);
                                LinearLayout layoutSymbol13 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol13);
                                LinearLayout layoutSymbol14 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol14);
                                LinearLayout layoutSymbol15 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol15);

                                TextView best5_bid3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3_1);
                                TextView best5_bid3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                                TextView best5_ask3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3_1);
                                TextView best5_ask3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);

                                linearLayout_best5_left.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));
                                linearLayout_best5_right.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));

                                linearLayout_best5_main.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                linearLayout_best5_mid.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout0.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout2.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout3.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout4.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout5.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layout6.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol01.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol02.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol03.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol04.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol05.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol11.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol12.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol13.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol14.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                layoutSymbol15.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                //字的顏色
                                best5_bid3_1_TextView.setTextColor(Color.BLACK);
                                best5_bid3_TextView.setTextColor(Color.BLACK);
                                best5_ask3_1_TextView.setTextColor(Color.BLACK);
                                best5_ask3_TextView.setTextColor(Color.BLACK);
                            }
                            return best5View;
                        }
                        // The mini layout has twelve cells and only the first bid/ask section-row
                        // pair, so cells M to T, the arrows and rows 3 to 10 stay null in this
                        // holder.
                        viewHolder.cellA = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label09);
                        viewHolder.cellJ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label10);
                        viewHolder.cellK = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label11);
                        viewHolder.cellL = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label12);
                        // Only deal_tip_bid and deal_tip_ask exist in the mini layout.
                        viewHolder.sectionRow1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid);
                        viewHolder.sectionRow2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask);
                        best5View.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return best5View;
                    case Sector:
                        viewHolder.stockList = (ListView)sectorView.findViewById(AppResources.IdRes.mlistview);
                        sectorView.setTag(viewHolder);
                        showStock(stockCode);
                        // The adapter is created and attached to the list only on the first Sector
                        // build. Later builds only refresh it, relying on the ListView inside
                        // sectorView still holding it.
                        if (adapter == null) {
                            adapter = new SectorAdapter();
                            viewHolder.stockList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        notifyRunData();
                        if (Quadetec.isTrendProduct()) {
                            LinearLayout linearLayout1;
                            linearLayout1 = (LinearLayout) sectorView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                            linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                        }
                        return sectorView;
                    case INFO_FUTURE:
                        viewHolder.cellA = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label09);
                        futureView.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return futureView;
                    // The spread chart view is returned as it is: no holder is tagged and
                    // showStock is not called.
                    case SpreadChart:
                        return spreadChartView;
                    case INFO_WARRANT:
                        viewHolder.cellA = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label09);
                        lowRow.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return lowRow;
                    // This break ends only the inner switch. Execution then continues at case
                    // Stock below, so an ETF or Future page that matches nothing here is served by
                    // the stock, and then the index, layouts.
                    default:
                        break;
                }
                // other pages fall through to the stock layouts
            case Stock:
                switch (displayMode) {
                    case BSD_STOCK:
                        // Outside Taiwan only six cells are bound and notifyRunData is not called.
                        // The Taiwan branch binds nine cells and calls it.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label06);
                            bsdStockView.setTag(viewHolder);
                            showStock(stockCode);
                        } else {
                            viewHolder.cellA = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label09);
                            bsdStockView.setTag(viewHolder);
                            showStock(stockCode);
                            notifyRunData();
                        }
                        if (Quadetec.isTrendProduct()) {
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                            TextView text1, text2, text3, text4;
                            text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_bid_name);
                            text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_ask_name);
                            text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_change);
                            text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_increase);
                            styleView(text1, true, true);
                            styleView(text2, true, true);
                            styleView(text3, true, true);
                            styleView(text4, true, true);

                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, false);
                                styleView(viewHolder.cellI, true, true);

                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                                TableLayout table1;
                                table1 = (TableLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_sell);
                                text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_amount);
                                text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_total);
                                text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_last_amount);
                                TextView text5 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_compare);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                styleView(text3, true, true);
                                styleView(text4, true, true);
                                styleView(text5, true, true);
                            } else {
                                // Outside Taiwan, cellC and cellD take false as the last styleView
                                // argument. cellE, cellF, text5 and text6 are then hidden below.
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, false);
                                styleView(viewHolder.cellD, true, false);
                                styleView(viewHolder.cellE, true, true);
                                styleView(viewHolder.cellF, true, true);

                                LinearLayout linearLayout1;
                                linearLayout1 = (LinearLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text5);
                                text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text6);
                                viewHolder.cellE.setVisibility(View.INVISIBLE);
                                viewHolder.cellF.setVisibility(View.INVISIBLE);
                                text1.setVisibility(View.INVISIBLE);
                                text2.setVisibility(View.INVISIBLE);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                            }
                        }
                        return bsdStockView;
                    case OHL_STOCK:
                        // Outside Taiwan six cells are bound and notifyRunData is not called. The
                        // Taiwan branch binds nine cells and calls it.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label06);
                            // Outside Taiwan the deal/close title is the info_ask_name view rather
                            // than infoMsg_deal_close. cellE and cellF are hidden together with
                            // the info_change and info_total views.
                            viewHolder.titleY = (TextView)ohlStockView.findViewById(AppResources.IdRes.info_ask_name);
                            viewHolder.cellE.setVisibility(View.INVISIBLE);
                            viewHolder.cellF.setVisibility(View.INVISIBLE);
                            TextView tmp = (TextView)ohlStockView.findViewById(AppResources.IdRes.info_change);
                            TextView tmp1 = (TextView)ohlStockView.findViewById(AppResources.IdRes.info_total);
                            tmp.setVisibility(View.INVISIBLE);
                            tmp1.setVisibility(View.INVISIBLE);
                            ohlStockView.setTag(viewHolder);
                            showStock(stockCode);
                            setDealOrCloseTextView(viewHolder.titleY);
                        } else {
                            viewHolder.cellA = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label09);
                            viewHolder.titleY = (TextView)ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                            ohlStockView.setTag(viewHolder);
                            showStock(stockCode);
                            notifyRunData();
                            setDealOrCloseTextView(viewHolder.titleY);
                        }
                        // Trend styling mirrors the ETF and Future OHL branch, except that outside
                        // Taiwan nothing is hidden here, since the binding branch above already
                        // hid those views.
                        if (Quadetec.isTrendProduct()) {
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                            TextView text1, text2, text3, text4;
                            text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_high);
                            text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_low);
                            text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_change);
                            text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_total);
                            styleView(text1, true, true);
                            styleView(text2, true, true);
                            styleView(text3, true, true);
                            styleView(text4, true, true);

                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, false);
                                styleView(viewHolder.cellI, true, true);

                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                                TableLayout table1;
                                table1 = (TableLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_open);
                                text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                                text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_outer);
                                text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_inner);
                                TextView text5 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_compare);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                // Again, the explicit outer and inner colours follow styleView so
                                // they take precedence.
                                styleView(text3, true, false);
                                styleView(text4, true, false);
                                styleView(text5, true, true);
                                text3.setTextColor(getResources().getColor(AppResources.ColorRes.outer_buy_color));
                                text4.setTextColor(getResources().getColor(AppResources.ColorRes.inner_sell_color));
                            } else {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, false);

                                LinearLayout linearLayout1;
                                linearLayout1 = (LinearLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_bid_name);
                                text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_ask_name);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                            }
                        }
                        return ohlStockView;
                    case W52_STOCK:
                        // Outside Taiwan the cells map to labels out of order: A is label01, B is
                        // label04, C is label02 and D is label05. label03 and label06 stay
                        // unbound.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellC = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellD = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label05);
                            bestAskRow.setTag(viewHolder);
                            showStock(stockCode);
                            notifyRunData();
                            return bestAskRow;
                        }
                        viewHolder.cellA = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)bestAskRow.findViewById(AppResources.IdRes.info_label06);
                        bestAskRow.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return bestAskRow;
                    case Best5:
                        // The live best5 or mini layout is built only when marketCode is non-null
                        // and the default portfolio item is not equal to "". Otherwise the
                        // placeholder best5 block after this if is returned. The null check must
                        // stay first so the intValue() call below never unboxes null.
                        if (this.marketCode != null && !PortfolioManager.getDefaultItem().equals("")) {
                            if (marketCode.intValue() != 28) {
                                viewHolder.cellA = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label01);
                                viewHolder.cellB = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label02);
                                viewHolder.cellC = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label03);
                                viewHolder.cellD = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label04);
                                viewHolder.cellE = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label05);
                                viewHolder.cellF = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label06);
                                viewHolder.cellG = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label07);
                                viewHolder.cellH = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label08);
                                viewHolder.cellI = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label09);
                                viewHolder.cellJ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label10);
                                viewHolder.cellK = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label11);
                                viewHolder.cellL = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label12);
                                viewHolder.cellM = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label13);
                                viewHolder.cellN = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label14);
                                viewHolder.cellO = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label15);
                                viewHolder.cellP = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label16);
                                viewHolder.cellQ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label17);
                                viewHolder.cellR = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label18);
                                viewHolder.cellS = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label19);
                                viewHolder.cellT = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label20);
                                viewHolder.titleU = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                                viewHolder.titleV = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);
                                viewHolder.bidArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol01);
                                viewHolder.askArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol02);
                                viewHolder.volumeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol03);
                                viewHolder.priceArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol04);
                                viewHolder.changeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol05);
                                viewHolder.rateArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol11);
                                viewHolder.highArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol12);
                                viewHolder.lowArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol13);
                                viewHolder.openArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol14);
                                viewHolder.closeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol15);

                                viewHolder.sectionRow1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid);
                                viewHolder.sectionRow2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask);
                                viewHolder.sectionRow3 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid1);
                                viewHolder.sectionRow4 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask1);
                                viewHolder.sectionRow5 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid2);
                                viewHolder.sectionRow6 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask2);
                                viewHolder.sectionRow7 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid3);
                                viewHolder.sectionRow8 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask3);
                                viewHolder.sectionRow9 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid4);
                                viewHolder.sectionRow10 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask4);

                                best5View.setTag(viewHolder);
                                // Cells are cleared after tagging and before showStock fills them
                                // from stockCode.
                                clearBest5Cells();
                                showStock(stockCode);
                                notifyRunData();
                                if (Quadetec.isTrendProduct()) {
                                    styleView(viewHolder.cellA, true, true);
                                    styleView(viewHolder.cellB, true, true);
                                    styleView(viewHolder.cellC, true, true);
                                    styleView(viewHolder.cellD, true, true);
                                    styleView(viewHolder.cellE, true, true);
                                    styleView(viewHolder.cellF, true, true);
                                    styleView(viewHolder.cellG, true, true);
                                    styleView(viewHolder.cellH, true, true);
                                    styleView(viewHolder.cellI, true, true);
                                    styleView(viewHolder.cellJ, true, true);
                                    styleView(viewHolder.cellK, true, true);
                                    styleView(viewHolder.cellL, true, true);
                                    styleView(viewHolder.cellM, true, true);
                                    styleView(viewHolder.cellN, true, true);
                                    styleView(viewHolder.cellO, true, true);
                                    styleView(viewHolder.cellP, true, true);
                                    styleView(viewHolder.cellQ, true, true);
                                    styleView(viewHolder.cellR, true, true);
                                    styleView(viewHolder.cellS, true, true);
                                    styleView(viewHolder.cellT, true, true);

                                    LinearLayout linearLayout_best5_main = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_main);
                                    LinearLayout linearLayout_best5_left = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_left);
                                    LinearLayout linearLayout_best5_mid = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_mid);
                                    LinearLayout linearLayout_best5_right = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_right);
                                    LinearLayout layout0 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_0);
                                    LinearLayout layout1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_1);
                                    LinearLayout layout2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_2);
                                    LinearLayout layout3 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_3);
                                    LinearLayout layout4 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_4);
                                    LinearLayout layout5 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_5);
                                    LinearLayout layout6 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_6);

                                    LinearLayout layoutSymbol01 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol01);
                                    LinearLayout layoutSymbol02 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol02);
                                    LinearLayout layoutSymbol03 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol03);
                                    LinearLayout layoutSymbol04 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol04);
                                    LinearLayout layoutSymbol05 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol05);
                                    LinearLayout layoutSymbol11 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol11);
                                    LinearLayout layoutSymbol12 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol12);
                                    LinearLayout layoutSymbol13 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol13);
                                    LinearLayout layoutSymbol14 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol14);
                                    LinearLayout layoutSymbol15 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol15);

                                    TextView best5_bid3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3_1);
                                    TextView best5_bid3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                                    TextView best5_ask3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3_1);
                                    TextView best5_ask3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);

                                    linearLayout_best5_left.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));
                                    linearLayout_best5_right.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));

                                    linearLayout_best5_main.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    linearLayout_best5_mid.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout0.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout2.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout3.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout4.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout5.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layout6.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol01.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol02.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol03.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol04.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol05.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol11.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol12.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol13.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol14.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                                    layoutSymbol15.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                                    //字的顏色
                                    best5_bid3_1_TextView.setTextColor(Color.BLACK);
                                    best5_bid3_TextView.setTextColor(Color.BLACK);
                                    best5_ask3_1_TextView.setTextColor(Color.BLACK);
                                    best5_ask3_TextView.setTextColor(Color.BLACK);
                                }
                                return best5View;
                            }
                            // Same mini binding as the ETF and Future path, plus cells M to T,
                            // clearMiniCells before showStock and click listeners on the cells.
                            viewHolder.cellA = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label09);
                            viewHolder.cellJ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label10);
                            viewHolder.cellK = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label11);
                            viewHolder.cellL = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label12);
                            viewHolder.cellM = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label13);
                            viewHolder.cellN = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label14);
                            viewHolder.cellO = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label15);
                            viewHolder.cellP = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label16);
                            viewHolder.cellQ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label17);
                            viewHolder.cellR = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label18);
                            viewHolder.cellS = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label19);
                            viewHolder.cellT = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label20);
                            viewHolder.sectionRow1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_bid);
                            viewHolder.sectionRow2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.deal_tip_ask);

                            best5View.setTag(viewHolder);
                            clearMiniCells();
                            showStock(stockCode);
                            notifyRunData();

                            viewHolder.cellB.setOnClickListener(bsdClickListener);
                            viewHolder.cellC.setOnClickListener(ohlClickListener);
                            viewHolder.cellM.setOnClickListener(thirdItemClick);
                            viewHolder.cellN.setOnClickListener(best5ClickListener);
                            viewHolder.cellH.setOnClickListener(bsdIndexClickListener);
                            viewHolder.cellI.setOnClickListener(ohlIndexClickListener);
                            viewHolder.cellQ.setOnClickListener(seventhLabelListener);
                            viewHolder.cellR.setOnClickListener(eighthLabelListener);

                            return best5View;
                        }
                        // This is the placeholder path. The same twenty best5 cells and ten arrows
                        // are bound, but neither showStock nor notifyRunData is called here, and
                        // the section rows are not bound.
                        viewHolder.cellA = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label09);
                        viewHolder.cellJ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label10);
                        viewHolder.cellK = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label11);
                        viewHolder.cellL = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label12);
                        viewHolder.cellM = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label13);
                        viewHolder.cellN = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label14);
                        viewHolder.cellO = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label15);
                        viewHolder.cellP = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label16);
                        viewHolder.cellQ = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label17);
                        viewHolder.cellR = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label18);
                        viewHolder.cellS = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label19);
                        viewHolder.cellT = (FontFitTextView)best5View.findViewById(AppResources.IdRes.info_label20);

                        // without quote data every cell shows a blue placeholder
                        TextView[] cell = new TextView[]{viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI, viewHolder.cellJ, viewHolder.cellK,
                                viewHolder.cellL, viewHolder.cellM, viewHolder.cellN, viewHolder.cellO, viewHolder.cellP, viewHolder.cellQ, viewHolder.cellR, viewHolder.cellS, viewHolder.cellT};
                        // The loop covers the twenty cells A to T in order. setText and
                        // setTextColor come after applyColorAndBackground, so within this loop the
                        // blue "----" overrides any text and colour that call set for the value 0.
                        clearBest5Cells();
                        for (i = 0; i < cell.length; i++) {
                            applyColorAndBackground(0f, cell[i]);
                            cell[i].setText("----");
                            cell[i].setTextColor(Color.BLUE);
                        }

                        viewHolder.titleU = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                        viewHolder.titleV = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);
                        viewHolder.bidArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol01);
                        viewHolder.askArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol02);
                        viewHolder.volumeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol03);
                        viewHolder.priceArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol04);
                        viewHolder.changeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol05);
                        viewHolder.rateArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol11);
                        viewHolder.highArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol12);
                        viewHolder.lowArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol13);
                        viewHolder.openArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol14);
                        viewHolder.closeArrow = (ImageView)best5View.findViewById(AppResources.IdRes.info_Symbol15);

                        // Here the holder is tagged only after clearBest5Cells has run.
                        best5View.setTag(viewHolder);
                        if (Quadetec.isTrendProduct()) {
                            styleView(viewHolder.cellA, true, true);
                            styleView(viewHolder.cellB, true, true);
                            styleView(viewHolder.cellC, true, true);
                            styleView(viewHolder.cellD, true, true);
                            styleView(viewHolder.cellE, true, true);
                            styleView(viewHolder.cellF, true, true);
                            styleView(viewHolder.cellG, true, true);
                            styleView(viewHolder.cellH, true, true);
                            styleView(viewHolder.cellI, true, true);
                            styleView(viewHolder.cellJ, true, true);
                            styleView(viewHolder.cellK, true, true);
                            styleView(viewHolder.cellL, true, true);
                            styleView(viewHolder.cellM, true, true);
                            styleView(viewHolder.cellN, true, true);
                            styleView(viewHolder.cellO, true, true);
                            styleView(viewHolder.cellP, true, true);
                            styleView(viewHolder.cellQ, true, true);
                            styleView(viewHolder.cellR, true, true);
                            styleView(viewHolder.cellS, true, true);
                            styleView(viewHolder.cellT, true, true);

                            LinearLayout linearLayout_best5_main = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_main);
                            LinearLayout linearLayout_best5_left = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_left);
                            LinearLayout linearLayout_best5_mid = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_mid);
                            LinearLayout linearLayout_best5_right = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_right);
                            LinearLayout layout0 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_0);
                            LinearLayout layout1 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_1);
                            LinearLayout layout2 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_2);
                            LinearLayout layout3 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_3);
                            LinearLayout layout4 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_4);
                            LinearLayout layout5 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_5);
                            LinearLayout layout6 = (LinearLayout)best5View.findViewById(AppResources.IdRes.linearLayout_best5_6);

                            LinearLayout layoutSymbol01 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol01);
                            LinearLayout layoutSymbol02 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol02);
                            LinearLayout layoutSymbol03 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol03);
                            LinearLayout layoutSymbol04 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol04);
                            LinearLayout layoutSymbol05 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol05);
                            LinearLayout layoutSymbol11 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol11);
                            LinearLayout layoutSymbol12 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol12);
                            LinearLayout layoutSymbol13 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol13);
                            LinearLayout layoutSymbol14 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol14);
                            LinearLayout layoutSymbol15 = (LinearLayout)best5View.findViewById(AppResources.IdRes.ll_info_Symbol15);

                            TextView best5_bid3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3_1);
                            TextView best5_bid3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_bid3);
                            TextView best5_ask3_1_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3_1);
                            TextView best5_ask3_TextView = (TextView)best5View.findViewById(AppResources.IdRes.info_ask3);

                            linearLayout_best5_left.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));
                            linearLayout_best5_right.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_blue));

                            linearLayout_best5_main.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            linearLayout_best5_mid.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout0.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout2.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout3.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout4.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout5.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layout6.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol01.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol02.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol03.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol04.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol05.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol11.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol12.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol13.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol14.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            layoutSymbol15.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                            //字的顏色
                            best5_bid3_1_TextView.setTextColor(Color.BLACK);
                            best5_bid3_TextView.setTextColor(Color.BLACK);
                            best5_ask3_1_TextView.setTextColor(Color.BLACK);
                            best5_ask3_TextView.setTextColor(Color.BLACK);
                        }
                        return best5View;
                    case Sector:
                        viewHolder.stockList = (ListView)sectorView.findViewById(AppResources.IdRes.mlistview);
                        sectorView.setTag(viewHolder);
                        showStock(stockCode);
                        if (adapter == null) {
                            adapter = new SectorAdapter();
                            viewHolder.stockList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        notifyRunData();
                        if (Quadetec.isTrendProduct()) {
                            LinearLayout linearLayout1;
                            linearLayout1 = (LinearLayout) sectorView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                            linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                        }
                        return sectorView;
                    case INFO_FUTURE:
                        viewHolder.cellA = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)futureView.findViewById(AppResources.IdRes.info_label09);
                        futureView.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return futureView;
                    case INFO_WARRANT:
                        viewHolder.cellA = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label03);
                        viewHolder.cellD = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label04);
                        viewHolder.cellE = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label05);
                        viewHolder.cellF = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label06);
                        viewHolder.cellG = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label07);
                        viewHolder.cellH = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label08);
                        viewHolder.cellI = (FontFitTextView)lowRow.findViewById(AppResources.IdRes.info_label09);
                        lowRow.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return lowRow;
                    // This break ends only the inner switch, so execution continues into the Index
                    // and MarketIndex case.
                    default:
                        break;
                }
                // other pages fall through to the index layouts
            case Index:
            case MarketIndex:
                switch (displayMode) {
                    case BSD_INDEX:
                        // Outside Taiwan, six cells plus text5View and text6View are bound and
                        // notifyRunData is not called. The Taiwan branch binds nine cells and no
                        // text views.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.text5View = (TextView)bsdIndexView.findViewById(AppResources.IdRes.text5);
                            viewHolder.text6View = (TextView)bsdIndexView.findViewById(AppResources.IdRes.text6);
                            bsdStockView.setTag(viewHolder);
                            showStock(stockCode);
                        } else {
                            viewHolder.cellA = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)bsdIndexView.findViewById(AppResources.IdRes.info_label09);
                            bsdIndexView.setTag(viewHolder);
                            showStock(stockCode);
                            notifyRunData();
                        }
                        // A, B, E and F share one style for both markets. C and D are styled per
                        // market below.
                        if (Quadetec.isTrendProduct()) {
                            styleView(viewHolder.cellA, true, true);
                            styleView(viewHolder.cellB, true, true);
                            styleView(viewHolder.cellE, true, true);
                            styleView(viewHolder.cellF, true, true);
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, true);
                                styleView(viewHolder.cellI, true, true);
                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                // The Taiwan index BSD layout styles its nine quantity, average
                                // and breadth views and recolours the table background.
                                TextView buyQty = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_buy_qty);
                                TextView sellQty = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_sell_qty);
                                TextView dealQty = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_deal_qty);
                                TextView buyAvg = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_buy_avg);
                                TextView sellAvg = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_sell_avg);
                                TextView dealAvg = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_deal_avg);
                                TextView increase = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_increase);
                                TextView decrease = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_decrease);
                                TextView even = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_even);
                                styleView(buyQty, true, true);
                                styleView(sellQty, true, true);
                                styleView(dealQty, true, true);
                                styleView(buyAvg, true, true);
                                styleView(sellAvg, true, true);
                                styleView(dealAvg, true, true);
                                styleView(increase, true, true);
                                styleView(decrease, true, true);
                                styleView(even, true, true);
                                TableLayout table1;
                                table1 = (TableLayout) bsdIndexView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            } else {
                                // Outside Taiwan, C and D take false as the last styleView
                                // argument. cellE, cellF and the two text views are hidden below.
                                styleView(viewHolder.cellC, true, false);
                                styleView(viewHolder.cellD, true, false);
                                TextView bidName = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_bid_name);
                                TextView askName = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_ask_name);
                                TextView change = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_change);
                                TextView increase = (TextView) bsdIndexView.findViewById(AppResources.IdRes.info_increase);
                                TextView text5 = (TextView) bsdIndexView.findViewById(AppResources.IdRes.text5);
                                TextView text6 = (TextView) bsdIndexView.findViewById(AppResources.IdRes.text6);
                                styleView(bidName, true, true);
                                styleView(askName, true, true);
                                styleView(change, true, true);
                                styleView(increase, true, true);
                                styleView(text5, true, true);
                                styleView(text6, true, true);
                                viewHolder.cellE.setVisibility(View.INVISIBLE);
                                viewHolder.cellF.setVisibility(View.INVISIBLE);
                                // text5View and text6View are bound only by the non-Taiwan branch
                                // above. That branch is the only one that reaches this point, so
                                // both isTaiwanMarket checks must agree within one call.
                                viewHolder.text5View.setVisibility(View.INVISIBLE);
                                viewHolder.text6View.setVisibility(View.INVISIBLE);
                                LinearLayout linearLayout1;
                                linearLayout1 = (LinearLayout) bsdIndexView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            }
                        }
                        return bsdIndexView;
                    case OHL_INDEX:
                        // Outside Taiwan the title is info_ask_name, and cellE, cellF, info_change
                        // and info_total are hidden. notifyRunData is not called.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.titleY = (TextView)ohlIndexView.findViewById(AppResources.IdRes.info_ask_name);
                            viewHolder.cellE.setVisibility(View.INVISIBLE);
                            viewHolder.cellF.setVisibility(View.INVISIBLE);
                            TextView tmp = (TextView)ohlIndexView.findViewById(AppResources.IdRes.info_change);
                            TextView tmp1 = (TextView)ohlIndexView.findViewById(AppResources.IdRes.info_total);
                            tmp.setVisibility(View.INVISIBLE);
                            tmp1.setVisibility(View.INVISIBLE);
                            ohlStockView.setTag(viewHolder);
                            showStock(stockCode);
                            setDealOrCloseTextView(viewHolder.titleY);
                        } else {
                            viewHolder.cellA = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellC = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label03);
                            viewHolder.cellD = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellE = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label05);
                            viewHolder.cellF = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label06);
                            viewHolder.cellG = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label07);
                            viewHolder.cellH = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label08);
                            viewHolder.cellI = (FontFitTextView)ohlIndexView.findViewById(AppResources.IdRes.info_label09);
                            viewHolder.titleY = (TextView)ohlIndexView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                            ohlIndexView.setTag(viewHolder);
                            showStock(stockCode);
                            notifyRunData();
                            setDealOrCloseTextView(viewHolder.titleY);
                        }
                        if (Quadetec.isTrendProduct()) {
                            viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                            viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                    (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                            TextView text1, text2, text3, text4;
                            text1 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_high);
                            text2 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_low);
                            text3 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_change);
                            text4 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_total);
                            styleView(text1, true, true);
                            styleView(text2, true, true);
                            styleView(text3, true, true);
                            styleView(text4, true, true);
                            if (Quadetec.isTaiwanMarket()) {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, true);
                                styleView(viewHolder.cellG, true, true);
                                styleView(viewHolder.cellH, true, false);
                                styleView(viewHolder.cellI, true, true);
                                viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                        (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                                // The Taiwan OHL index layout reuses text1 to text5 for the open,
                                // deal/close, increase, last and compare views.
                                text1 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_open);
                                text2 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                                text3 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_increase);
                                text4 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_last);
                                TextView text5 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_compare);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                styleView(text3, true, true);
                                styleView(text4, true, true);
                                styleView(text5, true, true);
                                TableLayout table1;
                                table1 = (TableLayout) ohlIndexView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            } else {
                                styleView(viewHolder.cellA, true, true);
                                styleView(viewHolder.cellB, true, true);
                                styleView(viewHolder.cellC, true, true);
                                styleView(viewHolder.cellD, true, true);
                                styleView(viewHolder.cellE, true, false);
                                styleView(viewHolder.cellF, true, false);
                                text1 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_bid_name);
                                text2 = (TextView) ohlIndexView.findViewById(AppResources.IdRes.info_ask_name);
                                styleView(text1, true, true);
                                styleView(text2, true, true);
                                LinearLayout linearLayout1;
                                linearLayout1 = (LinearLayout) ohlIndexView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                                linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                            }
                        }
                        return ohlIndexView;
                    case W52_INDEX:
                        // As with the stock 52-week row, outside Taiwan the labels are taken out
                        // of order (01, 04, 02, 05), leaving label03 unbound.
                        if (!Quadetec.isTaiwanMarket()) {
                            viewHolder.cellA = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label01);
                            viewHolder.cellB = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label04);
                            viewHolder.cellC = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label02);
                            viewHolder.cellD = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label05);
                            bestAskRow.setTag(viewHolder);
                            showStock(stockCode);
                            notifyRunData();
                            return w52IndexView;
                        }
                        // The Taiwan index 52-week layout binds only three cells, label01 to
                        // label03.
                        viewHolder.cellA = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label01);
                        viewHolder.cellB = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label02);
                        viewHolder.cellC = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label03);
                        w52IndexView.setTag(viewHolder);
                        showStock(stockCode);
                        notifyRunData();
                        return w52IndexView;
                    default:
                        break;
                }
                // Index pages that match no inner case leave the outer switch here and are picked
                // by ordinal below.
                break;
            // Warrant returns earlier, so only market types without a case here reach the ordinal
            // switch directly.
            default:
                break;
        }
        // pages not matched above are picked by their position in PageType
        switch (displayMode.ordinal()) {
            // The ordinals follow the declaration order of PageType. Reordering or inserting
            // constants there changes which layout cases 0, 1 and 7 return.
            case 7:
                // Binds the same three cells of w52IndexView as the Taiwan W52_INDEX branch, but
                // does not call notifyRunData.
                viewHolder.cellA = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label01);
                viewHolder.cellB = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label02);
                viewHolder.cellC = (FontFitTextView)w52IndexView.findViewById(AppResources.IdRes.info_label03);
                w52IndexView.setTag(viewHolder);
                showStock(stockCode);
                return w52IndexView;
            // Uses the same binding and trend styling as the Taiwan BSD_STOCK branch, but does not
            // call notifyRunData.
            case 0:
                viewHolder.cellA = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label01);
                viewHolder.cellB = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label02);
                viewHolder.cellC = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label03);
                viewHolder.cellD = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label04);
                viewHolder.cellE = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label05);
                viewHolder.cellF = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label06);
                viewHolder.cellG = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label07);
                viewHolder.cellH = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label08);
                viewHolder.cellI = (FontFitTextView)bsdStockView.findViewById(AppResources.IdRes.info_label09);
                bsdStockView.setTag(viewHolder);
                showStock(stockCode);
                if (Quadetec.isTrendProduct()) {
                    viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                    TextView text1, text2, text3, text4;
                    text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_bid_name);
                    text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_ask_name);
                    text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_change);
                    text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_increase);
                    styleView(text1, true, true);
                    styleView(text2, true, true);
                    styleView(text3, true, true);
                    styleView(text4, true, true);

                    if (Quadetec.isTaiwanMarket()) {
                        styleView(viewHolder.cellA, true, true);
                        styleView(viewHolder.cellB, true, true);
                        styleView(viewHolder.cellC, true, true);
                        styleView(viewHolder.cellD, true, true);
                        styleView(viewHolder.cellE, true, false);
                        styleView(viewHolder.cellF, true, true);
                        styleView(viewHolder.cellG, true, true);
                        styleView(viewHolder.cellH, true, false);
                        styleView(viewHolder.cellI, true, true);

                        viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                        viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                        viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                        TableLayout table1;
                        table1 = (TableLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                        table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                        text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_sell);
                        text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_amount);
                        text3 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_total);
                        text4 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_last_amount);
                        TextView text5 = (TextView) bsdStockView.findViewById(AppResources.IdRes.info_compare);
                        styleView(text1, true, true);
                        styleView(text2, true, true);
                        styleView(text3, true, true);
                        styleView(text4, true, true);
                        styleView(text5, true, true);
                    } else {
                        styleView(viewHolder.cellA, true, true);
                        styleView(viewHolder.cellB, true, true);
                        styleView(viewHolder.cellC, true, false);
                        styleView(viewHolder.cellD, true, false);
                        styleView(viewHolder.cellE, true, true);
                        styleView(viewHolder.cellF, true, true);

                        LinearLayout linearLayout1;
                        linearLayout1 = (LinearLayout) bsdStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                        linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                        text1 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text5);
                        text2 = (TextView) bsdStockView.findViewById(AppResources.IdRes.text6);
                        viewHolder.cellE.setVisibility(View.INVISIBLE);
                        viewHolder.cellF.setVisibility(View.INVISIBLE);
                        text1.setVisibility(View.INVISIBLE);
                        text2.setVisibility(View.INVISIBLE);
                        styleView(text1, true, true);
                        styleView(text2, true, true);
                    }
                }
                return bsdStockView;
            // Uses the same binding and trend styling as the Taiwan OHL_STOCK branch, but does not
            // call notifyRunData.
            case 1:
                viewHolder.cellA = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label01);
                viewHolder.cellB = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label02);
                viewHolder.cellC = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label03);
                viewHolder.cellD = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label04);
                viewHolder.cellE = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label05);
                viewHolder.cellF = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label06);
                viewHolder.cellG = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label07);
                viewHolder.cellH = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label08);
                viewHolder.cellI = (FontFitTextView)ohlStockView.findViewById(AppResources.IdRes.info_label09);
                viewHolder.titleY = (TextView)ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                ohlStockView.setTag(viewHolder);
                showStock(stockCode);
                setDealOrCloseTextView(viewHolder.titleY);
                if (Quadetec.isTrendProduct()) {
                    viewHolder.cellA.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellB.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellC.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellD.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellE.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                    viewHolder.cellF.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                            (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                    TextView text1, text2, text3, text4;
                    text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_high);
                    text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_low);
                    text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_change);
                    text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_total);
                    styleView(text1, true, true);
                    styleView(text2, true, true);
                    styleView(text3, true, true);
                    styleView(text4, true, true);

                    if (Quadetec.isTaiwanMarket()) {
                        styleView(viewHolder.cellA, true, true);
                        styleView(viewHolder.cellB, true, true);
                        styleView(viewHolder.cellC, true, true);
                        styleView(viewHolder.cellD, true, true);
                        styleView(viewHolder.cellE, true, false);
                        styleView(viewHolder.cellF, true, true);
                        styleView(viewHolder.cellG, true, true);
                        styleView(viewHolder.cellH, true, false);
                        styleView(viewHolder.cellI, true, true);

                        viewHolder.cellG.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                        viewHolder.cellH.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);
                        viewHolder.cellI.setPadding((int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0,
                                (int)getResources().getDimension(AppResources.DimenRes.q98_infoMsg_padding), 0);

                        TableLayout table1;
                        table1 = (TableLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                        table1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                        text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_open);
                        text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.infoMsg_deal_close);
                        text3 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_outer);
                        text4 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_inner);
                        TextView text5 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_compare);
                        styleView(text1, true, true);
                        styleView(text2, true, true);
                        styleView(text3, true, false);
                        styleView(text4, true, false);
                        styleView(text5, true, true);
                        text3.setTextColor(getResources().getColor(AppResources.ColorRes.outer_buy_color));
                        text4.setTextColor(getResources().getColor(AppResources.ColorRes.inner_sell_color));
                    } else {
                        styleView(viewHolder.cellA, true, true);
                        styleView(viewHolder.cellB, true, true);
                        styleView(viewHolder.cellC, true, true);
                        styleView(viewHolder.cellD, true, true);
                        styleView(viewHolder.cellE, true, false);
                        styleView(viewHolder.cellF, true, false);

                        LinearLayout linearLayout1;
                        linearLayout1 = (LinearLayout) ohlStockView.findViewById(AppResources.IdRes.layout_info_best5_TableLayout01);
                        linearLayout1.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));

                        text1 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_bid_name);
                        text2 = (TextView) ohlStockView.findViewById(AppResources.IdRes.info_ask_name);
                        styleView(text1, true, true);
                        styleView(text2, true, true);
                    }
                }
                return ohlStockView;
            // Any other ordinal yields null, so callers must handle a null view.
            default:
                return null;
        }
    }

    /** Empties the twenty cells of the best-five page before its first quote. */
    private void clearBest5Cells() {
        TextView[] cells = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE,
                viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI, viewHolder.cellJ,
                viewHolder.cellK, viewHolder.cellL, viewHolder.cellM, viewHolder.cellN, viewHolder.cellO,
                viewHolder.cellP, viewHolder.cellQ, viewHolder.cellR, viewHolder.cellS, viewHolder.cellT};
        for (TextView cell : cells) {
            if (cell != null)
                cell.setText("");
        }
    }

    /** Empties the twelve cells of the mini page. */
    private void clearMiniCells() {
        TextView[] cells = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE,
                viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI, viewHolder.cellJ,
                viewHolder.cellK, viewHolder.cellL};
        for (TextView cell : cells) {
            if (cell != null)
                cell.setText("");
        }
    }

    public void setDealOrCloseTextView(TextView selectedTextView) {
        Calendar c = Calendar.getInstance();
        Time now = new Time("GMT+8");
        now.setToNow();

        String firstSymbol = PortfolioManager.getDefaultItem();
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(firstSymbol);
        //stop here if the item order is 0
        if (entry.getItemOrder() == 0) {
            return;
        }
        quote = entry.realtime;
        int date = quote.getMaxValue();
        List<TradingSession> tss = MarketInfo.getMarket(entry.getItemOrder()).getTradingSessions();
        boolean include = SymbolLookup.findSymbol(entry.getSymbol() + entry.getExchange(), entry.getItemOrder());
        //第一區間開始 end
        int trade1_Start = 0;
        int trade1_End = 0;
        int trade2_End = 0;

        // A symbol found by SymbolLookup uses its own session bounds instead of the market's.
        if (include) {
            trade1_Start = SymbolLookup.getOpenHour();
            trade1_End = SymbolLookup.getOpenMinute();
            SymbolLookup.getCloseHour();
            trade2_End = SymbolLookup.getCloseMinute();

        } else {
            // Needs at least one market session.
            trade1_Start = tss.get(0).getStart();
            if (tss.size() == 1) {
                trade1_End = tss.get(0).getEnd();
                trade2_End = 0;
            } else {
                trade1_End = tss.get(0).getEnd();
                tss.get(1).getStart();
                trade2_End = tss.get(1).getEnd();
            }
        }


        //--------------------------------------------對時區--------------------------------------//
        //普通時間用的時區

        int timeZone = 0;
        if (Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
            timeZone = 8 * 60 * 60 * 1000;
        } else if (Quadetec.isUsMarket()) {
            // Fixed at UTC-5 with no daylight-saving change.
            timeZone = -5 * 60 * 60 * 1000;
        }
        // Shifts the clock by the whole-hour gap between the device's raw offset and the market's.
        // Raw offsets ignore daylight saving, and any part-hour remainder is dropped.
        if (c.getTimeZone().getRawOffset() != timeZone) {
            if (c.getTimeZone().getRawOffset() > timeZone) {
                c.add(Calendar.HOUR_OF_DAY, -((c.getTimeZone().getRawOffset() - timeZone) / 3600000));
                c.get(Calendar.HOUR_OF_DAY);

            } else {
                c.add(Calendar.HOUR_OF_DAY, (timeZone - c.getTimeZone().getRawOffset()) / 3600000);
                c.get(Calendar.HOUR_OF_DAY);

            }
        }
        //--------------------------------------------對時區--------------------------------------//

        int currentHour = c.get(Calendar.HOUR_OF_DAY);//HOUR現在時間
        int currentMinute = c.get(Calendar.MINUTE);//MINUTE現在時間
        int currentMonth = c.get(Calendar.MONTH) + 1;//MONTH現在時間
        int currentDay = c.get(Calendar.DAY_OF_MONTH);//DAY現在時間
        int currentYear = c.get(Calendar.YEAR) - 1960;//YEAR現在時間

        // Packs today's date as day in bits 0-4, month in bits 5-8 and years since 1960 from bit
        // 9, so it can be compared with the quote's trade date. For example, 15 March 2024 gives
        // 15 + 96 + 32768 = 32879.
        int currentYMD = currentDay + (currentMonth << 5) + (currentYear << 9);
        // Minutes since midnight, the same unit as the session bounds. For example, 13:30 gives
        // 810.
        int currentHM = currentHour * 60 + currentMinute;

        //由高至低的去分別,一直往下做下去
        if (currentHM < trade1_Start && date == currentYMD) {
            selectedTextView.setText(R.string.InfoMsg_deal);
            Log.i("time", "第一區間" + "\t" + "成交");
        } else if (currentHM >= trade1_Start && currentHM < trade1_End) {
            selectedTextView.setText(R.string.InfoMsg_deal);
            Log.i("time", "第二區間" + "\t" + "成交");
        } else if (currentHM >= trade1_End && currentHM < trade2_End) {
            selectedTextView.setText(R.string.InfoMsg_deal);
            Log.i("time", "第三區間" + "\t" + "成交");
        } else if (currentHM >= trade2_End || currentHM >= trade1_End) {
            selectedTextView.setText(R.string.InfoMsg_end);
            Log.i("time", "收盤");
        }
    }
    SectorAdapter sectorAdapter;
    float touchStartX;
    float touchStartY;
    float touchEndX;
    float touchEndY;
    public CrosshairView crosshairView;
    public IndexChartView indexChartView;
    View infoFutureView;
    View infoWarrantView;
    View nullPageView;
    /**
     * Each array lists the pages for one kind of security. marketIndexPages begins with NULL in
     * place of a bid/ask page.
     */
    PageType[] stockPages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.W52_STOCK, PageType.Best5, PageType.Sector};
    PageType[] basicStockPages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.W52_STOCK};
    PageType[] futurePages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.INFO_FUTURE, PageType.Best5};
    PageType[] marketIndexPages = {PageType.NULL, PageType.OHL_INDEX, PageType.W52_INDEX};
    PageType[] warrantPages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.INFO_WARRANT, PageType.Best5, PageType.Sector};
    PageType[] stockIndexPages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.W52_INDEX};
    PageType[] etfPages = {PageType.BSD_STOCK, PageType.OHL_STOCK, PageType.W52_STOCK, PageType.Best5, PageType.Sector};
    DisplayMetrics displayMetrics = new DisplayMetrics();
    int selectedIndex = 1;
    int previousIndex = 1;
    /**
     * Each listener shows the detail text in its own slot, ignoring null and the "No Information
     * " placeholder with two trailing spaces. Four stock listeners cover stockCodes[0..3], but
     * only three index listeners exist, for indexCodes[0..2].
     */
    public View.OnClickListener stockCodeClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (InfoMsg.this.stockCodes[0] != null && !"No Information  ".equals(InfoMsg.this.stockCodes[0])) {
                InfoMsg.this.showToast(InfoMsg.this.stockCodes[0]);
            }
        }
    };
    public View.OnClickListener stockCodeClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (InfoMsg.this.stockCodes[1] != null && !"No Information  ".equals(InfoMsg.this.stockCodes[1])) {
                InfoMsg.this.showToast(InfoMsg.this.stockCodes[1]);
            }
        }
    };
    public View.OnClickListener stockCodeClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (InfoMsg.this.stockCodes[2] != null && !"No Information  ".equals(InfoMsg.this.stockCodes[2])) {
                InfoMsg.this.showToast(InfoMsg.this.stockCodes[2]);
            }
        }
    };
    public View.OnClickListener stockCodeClickListener4 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (InfoMsg.this.stockCodes[3] != null && !"No Information  ".equals(InfoMsg.this.stockCodes[3])) {
                InfoMsg.this.showToast(InfoMsg.this.stockCodes[3]);
            }
        }
    };
    public View.OnClickListener indexCodeClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (InfoMsg.this.indexCodes[0] != null && !"No Information  ".equals(InfoMsg.this.indexCodes[0])) {
                InfoMsg.this.showToast(InfoMsg.this.indexCodes[0]);
            }
        }
    };
    public View.OnClickListener indexCodeClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (InfoMsg.this.indexCodes[1] != null && !"No Information  ".equals(InfoMsg.this.indexCodes[1])) {
                InfoMsg.this.showToast(InfoMsg.this.indexCodes[1]);
            }
        }
    };
    public View.OnClickListener indexCodeClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (InfoMsg.this.indexCodes[2] != null && !"No Information  ".equals(InfoMsg.this.indexCodes[2])) {
                InfoMsg.this.showToast(InfoMsg.this.indexCodes[2]);
            }
        }
    };
    View w52StockView;

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Preconditions: symbol is non-null, is present in both PortfolioManager.cacheBySymbol and
     * CommodityRepository.cache, and the default item is non-empty. Otherwise the view is emptied.
     * A valid symbol either draws the current page or, when the stored identity differs, records
     * the new identity without drawing. The method touches views, so it must run on the thread
     * that owns them.
     */
    public void showStock(String symbol) {
        if (symbol != null && PortfolioManager.cacheBySymbol.containsKey(symbol)
                && PortfolioManager.getDefaultItem().compareTo("") != 0
                && CommodityRepository.cache.hasCommodity(symbol)) {
            // stockCode is static, so setting it changes the symbol every instance formats prices
            // with.
            InfoMsg.stockCode = symbol;
            CommodityRepository commodity = CommodityRepository.cache.getCommodity(InfoMsg.stockCode);
            // Only a change of security type since the previous call, tracked in the static
            // currentType, rebuilds the page layout. A new symbol of the same type reuses the
            // current views.
            if (currentType.compareTo(commodity.getMarket()) != 0) {
                this.marketType = commodity.getMarket();
                currentType = this.marketType;
                this.isIndex = false;
                if (commodity.getMarket() == SecurityType.Index || commodity.getMarket() == SecurityType.MarketIndex) {
                    this.isIndex = true;
                }
                this.market = commodity.getCode();
                this.isHongKong = false;
                if (this.market.equals("HK")) {
                    this.isHongKong = true;
                }
                this.marketCode = commodity.getRank();
                updateSelectedItem();
                removeAllViews();
                addView(buildView(this.displayMode));
            }
            // Drawing happens only when the stored market code, security type and rank all match
            // the commodity. Otherwise the identity is stored at the end and nothing is drawn on
            // this call.
            if (this.market != null && this.market.compareTo(commodity.getCode()) == 0
                    && this.marketType == commodity.getMarket() && this.marketCode != null
                    && this.marketCode == commodity.getRank()) {
                // The quote is fetched again on every call, so the page reflects the quote object
                // currently cached for the symbol.
                this.quote = PortfolioManager.cacheBySymbol.get(InfoMsg.stockCode).realtime;
                if (this.marketType == SecurityType.Warrant) {
                    // When marketCode is 28, the warrant cells show broker depth: two brokers per
                    // side plus totals. Any other code shows the five-level best bid/ask grid.
                    if (this.marketCode.intValue() != 28) {
                        List<BidAskSnapshot> snapshots = this.quote.getBidAskSnapshots();
                        // The four arrays index the same five rows: bid volume, bid price, ask
                        // price and ask volume. Row i writes index i of each array, so snapshots
                        // must hold at most five entries.
                        TextView[] column1_1 = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE};
                        TextView[] column1_2 = {viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI, viewHolder.cellJ};
                        TextView[] column2_1 = {viewHolder.cellK, viewHolder.cellL, viewHolder.cellM, viewHolder.cellN, viewHolder.cellO};
                        TextView[] column2_2 = {viewHolder.cellP, viewHolder.cellQ, viewHolder.cellR, viewHolder.cellS, viewHolder.cellT};
                        // The list is read under its own monitor. This keeps out concurrent
                        // changes only if the code that updates the list locks the same object.
                        synchronized (snapshots) {
                            for (int i = 0; i < snapshots.size(); i++) {
                                if (isHongKong) {
                                    column1_2[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getBid()));
                                } else {
                                    column1_2[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getBid()));
                                }
                                applyColorAndBackground(snapshots.get(i).getBid(), column1_2[i]);
                                column1_1[i].setText(PriceFormatter.formatVolume(snapshots.get(i).getBidVolume(), decimalPlaces));
                                if (isHongKong) {
                                    column2_1[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getAsk()));
                                } else {
                                    column2_1[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getAsk()));
                                }
                                applyColorAndBackground(snapshots.get(i).getAsk(), column2_1[i]);
                                column2_2[i].setText(PriceFormatter.formatVolume(snapshots.get(i).getAskVolume(), decimalPlaces));
                            }
                            // Rows from the snapshot count up to index 4 are blanked. Three
                            // snapshots blank rows 4 and 3, five blank nothing, and an empty list
                            // blanks all five.
                            for (int i = 4; i >= snapshots.size(); i--) {
                                column1_2[i].setText("");
                                applyColorAndBackground(0.0F, column1_2[i]);
                                column1_1[i].setText("");
                                column2_1[i].setText("");
                                applyColorAndBackground(0.0F, column2_1[i]);
                                column2_2[i].setText("");
                            }
                        }
                    } else {
                        // Cells are cleared first. If no broker depth is present, they stay empty
                        // and the two totals show "----".
                        viewHolder.cellA.setText("");
                        viewHolder.cellB.setText("");
                        viewHolder.cellC.setText("");
                        viewHolder.cellE.setText("");
                        viewHolder.cellF.setText("");
                        viewHolder.cellH.setText("");
                        viewHolder.cellG.setText("");
                        viewHolder.cellI.setText("");
                        viewHolder.cellK.setText("");
                        viewHolder.cellL.setText("");
                        viewHolder.cellD.setText("----");
                        viewHolder.cellJ.setText("----");
                        if (this.quote.getDepth() != null) {
                            Depth depth = this.quote.getDepth();
                            viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, depth.getBids().get(0).getPrice()));
                            applyColorAndBackground(depth.getBids().get(0).getPrice(), viewHolder.cellA);
                            viewHolder.cellG.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, depth.getAsks().get(0).getPrice()));
                            applyColorAndBackground(depth.getAsks().get(0).getPrice(), viewHolder.cellG);
                            float sumBuy = 0.0F;
                            float buyMax = 0.0F;
                            // These indexes track the largest volume. The second index holds
                            // whichever index was the maximum just before the latest new maximum.
                            // Volumes 5, 3, 8 give top index 2 and second index 0.
                            int topBuyIndex = 0;
                            int secondBuyIndex = 0;
                            for (int i = 0; i < depth.getBids().size(); i++) {
                                sumBuy += depth.getBids().get(i).getVolume();
                                // Ties use <=, so among equal volumes the later level becomes the
                                // top.
                                if (buyMax <= depth.getBids().get(i).getVolume()) {
                                    buyMax = depth.getBids().get(i).getVolume();
                                    secondBuyIndex = topBuyIndex;
                                    topBuyIndex = i;
                                }
                            }
                            // The top broker is shown only when there is at least one level, the
                            // second only with two or more. Both indexes default to 0.
                            if (depth.getBids().size() > 0) {
                                viewHolder.cellE.setText(PriceFormatter.formatVolume(depth.getBids().get(topBuyIndex).getVolume(), decimalPlaces));
                                viewHolder.cellB.setText(depth.getBids().get(topBuyIndex).getBroker().getName());
                                if (depth.getBids().size() > 1) {
                                    viewHolder.cellF.setText(PriceFormatter.formatVolume(depth.getBids().get(secondBuyIndex).getVolume(), decimalPlaces));
                                    viewHolder.cellC.setText(depth.getBids().get(secondBuyIndex).getBroker().getName());
                                }
                            }
                            float sumSell = 0.0F;
                            float sellMax = 0.0F;
                            int topSellIndex = 0;
                            int secondSellIndex = 0;
                            for (int i = 0; i < depth.getAsks().size(); i++) {
                                sumSell += depth.getAsks().get(i).getVolume();
                                if (sellMax <= depth.getAsks().get(i).getVolume()) {
                                    sellMax = depth.getAsks().get(i).getVolume();
                                    secondSellIndex = topSellIndex;
                                    topSellIndex = i;
                                }
                            }
                            if (depth.getAsks().size() > 0) {
                                viewHolder.cellK.setText(PriceFormatter.formatVolume(depth.getAsks().get(topSellIndex).getVolume(), decimalPlaces));
                                viewHolder.cellH.setText(depth.getAsks().get(topSellIndex).getBroker().getName());
                                if (depth.getAsks().size() > 1) {
                                    viewHolder.cellL.setText(PriceFormatter.formatVolume(depth.getAsks().get(secondSellIndex).getVolume(), decimalPlaces));
                                    viewHolder.cellI.setText(depth.getAsks().get(secondSellIndex).getBroker().getName());
                                }
                            }
                            // Totals include every level, not only the two brokers shown.
                            viewHolder.cellD.setText(PriceFormatter.formatVolume(sumBuy, decimalPlaces));
                            viewHolder.cellJ.setText(PriceFormatter.formatVolume(sumSell, decimalPlaces));
                        }
                    }
                }
                // Warrant, ETF, Future and Stock share page drawing. For warrants, the block above
                // has already filled the warrant cells.
                switch (this.marketType) {
                    case Warrant:
                    case ETF:
                    case Future:
                    case Stock: {
                        // Spread is last minus previous close, so 52.3 - 50.0 = 2.3; it is
                        // negative on a down day.
                        float spread = this.quote.getClosePrice() - this.quote.getLastPrice();
                        switch (this.displayMode) {
                            case BSD_STOCK: {
                                // Non-Taiwan markets fill a six-cell page, Taiwan a nine-cell one.
                                // Each branch writes only the cells its arrays list.
                                if (!Quadetec.isTaiwanMarket()) {
                                    this.quote.getBookState();
                                    // A previous close of 0 means no data: the cells are blanked
                                    // and drawing stops. The change and percent cells, which are
                                    // based on the previous close, are thus never computed from 0.
                                    if (this.quote.getLastPrice() == 0.0F) {
                                        TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        // This break leaves the page switch. The outer case's
                                        // break then ends drawing and the method returns.
                                        break;
                                    }
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF};
                                    for (int i = 0; i < column.length; i++) {
                                        // Cells are preset to "----" so that any value not written
                                        // below shows a placeholder instead of stale text.
                                        column[i].setText("----");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    // The size from textSizeFor is applied only in Hong Kong
                                    // branches; other markets keep the view's own text size.
                                    textSize = PriceFormatter.textSizeFor(this.quote.getClosePrice(), isIndex);
                                    String symbolToPrice;
                                    if (isHongKong) {
                                        symbolToPrice = PriceFormatter.formatHkPrice(this.quote.getClosePrice(), isIndex);
                                        viewHolder.cellA.setTextSize(textSize);
                                    } else {
                                        symbolToPrice = PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice());
                                    }
                                    // hasPrice is false when the formatter turns the last price
                                    // into the "----" placeholder. It gates the change and percent
                                    // cells.
                                    boolean hasPrice = symbolToPrice.compareTo("----") != 0;
                                    textSize = PriceFormatter.textSizeFor(this.quote.getBidPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                        viewHolder.cellA.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                    }
                                    applyColorAndBackground(this.quote.getClosePrice(), viewHolder.cellA);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getDealVolume(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getDealVolume()));
                                        viewHolder.cellB.setTextSize(textSize);
                                    } else if (Quadetec.isVolumeFeedEnabled() && (Quadetec.isUsMarket() || Quadetec.isChinaMarket())) {
                                        // US and China quotes with the volume feed enabled show
                                        // accumulated volume instead of tick volume, and the
                                        // column header is renamed to match.
                                        viewHolder.cellB.setText(PriceFormatter.formatAmount(PortfolioManager.getDefaultItem(), this.quote.getDealCount()));
                                        ((TextView) bsdStockView.findViewById(R.id.info_ask_name)).setText(getResources().getString(R.string.InfoMsg_AccumulatedVolume));
                                    } else {
                                        viewHolder.cellB.setText(PriceFormatter.formatVolume(this.quote.getDealVolume(), decimalPlaces));
                                    }
                                    textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellE.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                        viewHolder.cellE.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellE.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cellE);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellF.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                        viewHolder.cellF.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellF.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cellF);
                                    if (hasPrice) {
                                        textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                        if (market.equals("HK")) {
                                            viewHolder.cellC.setText(PriceFormatter.formatChange(spread, isIndex));
                                            viewHolder.cellC.setTextSize(textSize);
                                        } else {
                                            viewHolder.cellC.setText(PriceFormatter.formatChange(spread, InfoMsg.stockCode));
                                        }
                                        viewHolder.cellC.setTextColor(ColorPalette.changeColor(this.quote.getLastPrice(), this.quote.getClosePrice()));
                                    } else {
                                        viewHolder.cellC.setText("----");
                                        // -16776961 is the signed int form of 0xFF0000FF, the same
                                        // value as Color.BLUE, used for every "----" change
                                        // placeholder.
                                        viewHolder.cellC.setTextColor(-16776961);
                                    }
                                    if (hasPrice) {
                                        // The percent comes from the rounded display strings, not
                                        // the raw floats. With change 2.3 and previous close 50.0,
                                        // both are formatted first and then parsed back. Both
                                        // strings must parse as plain floats, or Float.parseFloat
                                        // throws NumberFormatException out of showStock. hasPrice
                                        // checks only the last price, not the previous close.
                                        viewHolder.cellD.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice())), true, true));
                                        applyTextColor(this.quote.getClosePrice(), viewHolder.cellD);
                                        break;
                                    }
                                    viewHolder.cellD.setText("----");
                                    viewHolder.cellD.setTextColor(-16776961);
                                    break;
                                }
                                // Taiwan layout: the same zero rule applies, over nine cells.
                                if (this.quote.getLastPrice() == 0.0F) {
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                textSize = PriceFormatter.textSizeFor(this.quote.getClosePrice(), isIndex);
                                String symbolToPrice;
                                if (isHongKong) {
                                    symbolToPrice = PriceFormatter.formatHkPrice(this.quote.getClosePrice(), isIndex);
                                    viewHolder.cellA.setTextSize(textSize);
                                } else {
                                    symbolToPrice = PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice());
                                }
                                boolean hasPrice = symbolToPrice.compareTo("----") != 0;
                                textSize = PriceFormatter.textSizeFor(this.quote.getBidPrice(), isIndex);
                                if (isHongKong) {
                                    // In this layout cell1 holds the bid and cell7 the last price.
                                    // The string computed for hasPrice is reused as cell7's text.
                                    viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getBidPrice()));
                                    viewHolder.cellA.setTextSize(textSize);
                                } else {
                                    viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getBidPrice()));
                                }
                                applyColorAndBackground(this.quote.getBidPrice(), viewHolder.cellA);
                                viewHolder.cellB.setText(PriceFormatter.formatVolume(this.quote.getDealVolume(), decimalPlaces));
                                viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellC.setText(PriceFormatter.formatVolume(this.quote.getYesterdayVolume(), decimalPlaces));
                                viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                textSize = PriceFormatter.textSizeFor(this.quote.getAskPrice2(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getAskPrice2()));
                                    viewHolder.cellD.setTextSize(textSize);
                                } else {
                                    viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getAskPrice2()));
                                }
                                applyColorAndBackground(this.quote.getAskPrice2(), viewHolder.cellD);
                                if (hasPrice) {
                                    textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                    if (market.equals("HK")) {
                                        viewHolder.cellE.setText(PriceFormatter.formatChange(spread, isIndex));
                                        viewHolder.cellE.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellE.setText(PriceFormatter.formatChange(commodity, spread));
                                    }
                                    viewHolder.cellE.setTextColor(ColorPalette.changeColor(this.quote.getLastPrice(), this.quote.getClosePrice()));
                                } else {
                                    viewHolder.cellE.setText("----");
                                    viewHolder.cellE.setTextColor(-16776961);
                                }
                                viewHolder.cellF.setText(PriceFormatter.formatVolume(this.quote.getDealCount(), decimalPlaces));
                                viewHolder.cellF.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellG.setText(symbolToPrice);
                                applyColorAndBackground(this.quote.getClosePrice(), viewHolder.cellG);
                                if (hasPrice) {
                                    viewHolder.cellH.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice())), true, true));
                                    applyTextColor(this.quote.getClosePrice(), viewHolder.cellH);
                                } else {
                                    viewHolder.cellH.setText("----");
                                    viewHolder.cellH.setTextColor(-16776961);
                                }
                                if (this.quote.getYesterdayVolume() == 0.0F) {
                                    viewHolder.cellI.setText("----");
                                    break;
                                }
                                // Volume ratio of today over yesterday: 1500 / 1000 = 1.5. The
                                // zero check above keeps a yesterday volume of 0 out of the
                                // divisor.
                                viewHolder.cellI.setText(PriceFormatter.formatDecimal(this.quote.getDealCount() / this.quote.getYesterdayVolume(), isIndex));
                                viewHolder.cellI.setBackgroundColor(ColorPalette.cellBackground);
                                break;
                            }
                            case OHL_STOCK: {
                                if (!Quadetec.isTaiwanMarket()) {
                                    // The label updates before the zero check, so it changes even
                                    // when the cells are blanked.
                                    setDealOrCloseTextView(viewHolder.titleY);
                                    this.quote.getBookState();
                                    if (this.quote.getLastPrice() == 0.0F) {
                                        TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        break;
                                    }
                                    textSize = PriceFormatter.textSizeFor(this.quote.getOpenPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                        viewHolder.cellA.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cellA);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getClosePrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                        viewHolder.cellB.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                    }
                                    applyColorAndBackground(this.quote.getClosePrice(), viewHolder.cellB);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellC.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                        viewHolder.cellC.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellC.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cellC);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                        viewHolder.cellD.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cellD);
                                    // hasPrice uses the same Hong Kong or non-Hong Kong formatter
                                    // choice as the bid/ask page.
                                    boolean hasPrice = (isHongKong ? PriceFormatter.formatHkPrice(this.quote.getClosePrice(), isIndex)
                                            : PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice())).compareTo("----") != 0;
                                    if (hasPrice) {
                                        textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                        if (market.equals("HK")) {
                                            viewHolder.cellE.setText(PriceFormatter.formatChange(spread, isIndex));
                                            viewHolder.cellE.setTextSize(textSize);
                                        } else {
                                            viewHolder.cellE.setText(PriceFormatter.formatChange(spread, InfoMsg.stockCode));
                                        }
                                        viewHolder.cellE.setTextColor(ColorPalette.changeColor(this.quote.getLastPrice(), this.quote.getClosePrice()));
                                    } else {
                                        viewHolder.cellE.setText("----");
                                        viewHolder.cellE.setTextColor(-16776961);
                                    }
                                    if (hasPrice) {
                                        viewHolder.cellF.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice())), true, true));
                                        applyTextColor(this.quote.getClosePrice(), viewHolder.cellF);
                                        break;
                                    }
                                    viewHolder.cellF.setText("----");
                                    viewHolder.cellF.setTextColor(-16776961);
                                    break;
                                }
                                setDealOrCloseTextView(viewHolder.titleY);
                                if (this.quote.getLastPrice() == 0.0F) {
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    // Blanking resets colours through applyColorAndBackground, so
                                    // the inner and outer volume cells get their fixed text
                                    // colours back.
                                    viewHolder.cellC.setTextColor(Color.parseColor("#636363"));
                                    viewHolder.cellF.setTextColor(Color.parseColor("#DF7138"));
                                    break;
                                }
                                List<RtSample> ticks = this.quote.getSamples();
                                textSize = PriceFormatter.textSizeFor(this.quote.getOpenPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                    viewHolder.cellA.setTextSize(textSize);
                                } else {
                                    viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                }
                                applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cellA);
                                textSize = PriceFormatter.textSizeFor(this.quote.getClosePrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                    viewHolder.cellB.setTextSize(textSize);
                                } else {
                                    viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                }
                                applyColorAndBackground(this.quote.getClosePrice(), viewHolder.cellB);
                                textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                    viewHolder.cellD.setTextSize(textSize);
                                } else {
                                    viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                }
                                applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cellD);
                                // Outside Hong Kong the change text uses the commodity-aware
                                // formatter. The gate is the plain formatPrice result for every
                                // market.
                                if (PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()).compareTo("----") != 0) {
                                    if (isHongKong) {
                                        viewHolder.cellE.setText(PriceFormatter.formatChange(spread, isIndex));
                                    } else {
                                        viewHolder.cellE.setText(PriceFormatter.formatChange(commodity, spread));
                                    }
                                    viewHolder.cellE.setTextColor(ColorPalette.changeColor(this.quote.getLastPrice(), this.quote.getClosePrice()));
                                } else {
                                    viewHolder.cellE.setText("----");
                                    viewHolder.cellE.setTextColor(-16776961);
                                }
                                textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cellG.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                    viewHolder.cellG.setTextSize(textSize);
                                } else {
                                    viewHolder.cellG.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                }
                                applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cellG);
                                if (isHongKong && PriceFormatter.formatHkPrice(this.quote.getClosePrice(), isIndex).compareTo("----") != 0
                                        || !isHongKong && PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()).compareTo("----") != 0) {
                                    viewHolder.cellH.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice())), true, true));
                                    applyTextColor(this.quote.getClosePrice(), viewHolder.cellH);
                                } else {
                                    viewHolder.cellH.setText("----");
                                    viewHolder.cellH.setTextColor(-16776961);
                                }
                                // With the volume feed on, inner and outer volume come from the
                                // quote. Otherwise they are summed from the tick list, each tick
                                // classified by LimitSide.resolveSide against that tick's own bid
                                // and ask. Ticks resolved as neither IN nor OUT add to neither
                                // total.
                                double innerVolume;
                                double outerVolume;
                                if (Quadetec.isVolumeFeedEnabled()) {
                                    innerVolume = this.quote.getInnerVolume();
                                    outerVolume = this.quote.getOuterVolume();
                                } else {
                                    // size is read before the lock is taken. The loop relies on
                                    // the list not shrinking between that read and the end of the
                                    // loop.
                                    int size = ticks.size();
                                    innerVolume = 0.0;
                                    outerVolume = 0.0;
                                    if (size != 0) {
                                        synchronized (ticks) {
                                            for (int i = 0; i < size; i++) {
                                                RtSample tick = ticks.get(i);
                                                if (LimitSide.resolveSide(tick.getPrice(), tick.getRatioA(), tick.getRatioB()) == LimitSide.IN) {
                                                    innerVolume += tick.getDelta();
                                                } else if (LimitSide.resolveSide(tick.getPrice(), tick.getRatioA(), tick.getRatioB()) == LimitSide.OUT) {
                                                    outerVolume += tick.getDelta();
                                                }
                                            }
                                        }
                                    }
                                }
                                // A zero total shows a bare "0" instead of a formatted volume.
                                viewHolder.cellC.setText(innerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(innerVolume, decimalPlaces));
                                viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellC.setTextColor(Color.parseColor("#636363"));
                                viewHolder.cellF.setText(outerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(outerVolume, decimalPlaces));
                                viewHolder.cellF.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellF.setTextColor(Color.parseColor("#DF7138"));
                                // Outer-to-inner ratio: inner 400 and outer 600 give 1.5. Outer 0
                                // with a nonzero inner shows "0.00". An inner of 0 passes 0 to
                                // formatDecimal instead of dividing.
                                String ratio = outerVolume == 0.0 && innerVolume != 0.0 ? "0.00"
                                        : PriceFormatter.formatDecimal(innerVolume != 0.0 ? (float) (outerVolume / innerVolume) : 0.0F, isIndex);
                                viewHolder.cellI.setText(ratio);
                                viewHolder.cellI.setBackgroundColor(ColorPalette.cellBackground);
                                break;
                            }
                            case W52_STOCK: {
                                if (!Quadetec.isTaiwanMarket()) {
                                    this.quote.getBookState();
                                    if (this.quote.getLastPrice() == 0.0F) {
                                        TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        break;
                                    }
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("----");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    // The non-Taiwan 52-week page shows volumes: today, yesterday,
                                    // their ratio and the average.
                                    viewHolder.cellA.setText(PriceFormatter.formatVolume(this.quote.getDealCount(), decimalPlaces));
                                    viewHolder.cellA.setBackgroundColor(ColorPalette.cellBackground);
                                    applyColorAndBackground(0.0F, viewHolder.cellA);
                                    viewHolder.cellB.setText(PriceFormatter.formatVolume(this.quote.getYesterdayVolume(), decimalPlaces));
                                    viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                    applyColorAndBackground(0.0F, viewHolder.cellB);
                                    if (this.quote.getYesterdayVolume() == 0.0F) {
                                        viewHolder.cellC.setText("----");
                                    } else {
                                        viewHolder.cellC.setText(PriceFormatter.formatDecimal(this.quote.getDealCount() / this.quote.getYesterdayVolume(), isIndex));
                                        viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                    }
                                    viewHolder.cellD.setText(PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                    viewHolder.cellD.setBackgroundColor(ColorPalette.cellBackground);
                                    break;
                                }
                                // bookState may be null, in which case the EPS, P/E and yield
                                // cells keep the "----" placeholders set below.
                                BookState bookState = this.quote.getBookState();
                                if (this.quote.getLastPrice() == 0.0F) {
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF};
                                for (int i = 0; i < column.length; i++) {
                                    column[i].setText("----");
                                    applyColorAndBackground(0.0F, column[i]);
                                }
                                Log.d("W52_STOCK", "52\u9031\u6700\u9ad8 = " + PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearHigh()));
                                if (isHongKong) {
                                    viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearHigh()));
                                } else {
                                    viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearHigh()));
                                }
                                viewHolder.cellA.setBackgroundColor(ColorPalette.cellBackground);
                                applyTextColor(this.quote.getYearHigh(), viewHolder.cellA);
                                if (isHongKong) {
                                    viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearLow()));
                                } else {
                                    viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearLow()));
                                }
                                Log.d("W52_STOCK", "52\u9031\u6700\u4f4e ) = " + PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearLow()));
                                viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                applyTextColor(this.quote.getYearLow(), viewHolder.cellB);
                                Log.d("W52_STOCK", "3\u6708\u8ecd\u4eae = " + PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                viewHolder.cellC.setText(PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                Log.d("W52_STOCK", "W52_STOCK come =   stockdata = " + bookState);
                                if (bookState == null) {
                                    break;
                                }
                                Log.d("W52_STOCK", "\uff25\uff30\uff33 come =   stockdata = " + PriceFormatter.formatPrice(InfoMsg.stockCode, bookState.getEps()));
                                viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, bookState.getEps()));
                                viewHolder.cellD.setBackgroundColor(ColorPalette.cellBackground);
                                // P/E is last price over EPS: 60 / 4 = 15. It is computed only for
                                // a nonzero EPS, and a non-positive result shows "----". With an
                                // EPS of 0 the cell keeps its "----" placeholder.
                                if (bookState.getEps() != 0.0F) {
                                    float PE = this.quote.getClosePrice() / bookState.getEps();
                                    viewHolder.cellE.setText(PE > 0.0F ? PriceFormatter.formatPrice(InfoMsg.stockCode, PE) : "----");
                                }
                                viewHolder.cellE.setBackgroundColor(ColorPalette.cellBackground);
                                // For index securities the yield is formatted as is; otherwise a
                                // non-positive yield shows "----".
                                if (isIndex) {
                                    viewHolder.cellF.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, bookState.getYield()));
                                } else {
                                    float yeild = bookState.getYield();
                                    viewHolder.cellF.setText(yeild > 0.0F ? PriceFormatter.formatYield(yeild) : "----");
                                }
                                viewHolder.cellF.setBackgroundColor(ColorPalette.cellBackground);
                                break;
                            }
                            case Best5: {
                                // The same rule as the warrant cells: code 28 uses the
                                // broker-depth layout, any other code the five-level grid.
                                if (this.marketCode.intValue() != 28) {
                                    List<BidAskSnapshot> snapshots = this.quote.getBidAskSnapshots();
                                    TextView[] bidPrices = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE};
                                    TextView[] bidVolumes = {viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI, viewHolder.cellJ};
                                    TextView[] askPrices = {viewHolder.cellK, viewHolder.cellL, viewHolder.cellM, viewHolder.cellN, viewHolder.cellO};
                                    TextView[] askVolumes = {viewHolder.cellP, viewHolder.cellQ, viewHolder.cellR, viewHolder.cellS, viewHolder.cellT};
                                    ImageView[] deadCrossIcons = {viewHolder.bidArrow, viewHolder.askArrow, viewHolder.volumeArrow, viewHolder.priceArrow, viewHolder.changeArrow};
                                    ImageView[] goldCrossIcons = {viewHolder.rateArrow, viewHolder.highArrow, viewHolder.lowArrow, viewHolder.openArrow, viewHolder.closeArrow};
                                    LinearLayout[] bidRows = {viewHolder.sectionRow1, viewHolder.sectionRow3, viewHolder.sectionRow5, viewHolder.sectionRow7, viewHolder.sectionRow9};
                                    LinearLayout[] askRows = {viewHolder.sectionRow2, viewHolder.sectionRow4, viewHolder.sectionRow6, viewHolder.sectionRow8, viewHolder.sectionRow10};
                                    // The highlights and cross icons of all five rows are reset
                                    // before drawing, so markers from the previous refresh never
                                    // linger. 8 is View.GONE, and the 0 used further down is
                                    // View.VISIBLE.
                                    for (int i = 0; i < 5; i++) {
                                        bidRows[i].setBackgroundColor(Color.TRANSPARENT);
                                        askRows[i].setBackgroundColor(Color.TRANSPARENT);
                                        deadCrossIcons[i].setVisibility(View.GONE);
                                        goldCrossIcons[i].setVisibility(View.GONE);
                                    }
                                    synchronized (snapshots) {
                                        for (int i = 0; i < snapshots.size(); i++) {
                                            // For futures the bid is rounded to the nearest
                                            // integer with floor(x + 0.5), so 12345.6 becomes
                                            // 12346. isExtended then decides whether the row shows
                                            // the market-price label instead of a number.
                                            // Resources are read only while the host activity is
                                            // not finishing, and hostActivity must be set.
                                            if (commodity.getMarket() == SecurityType.Future
                                                    && RealtimeQuoteCache.isExtended((int) Math.floor((double) snapshots.get(i).getBid() + 0.5))) {
                                                if (!hostActivity.isFinishing()) {
                                                    bidPrices[i].setText(hostActivity.getResources().getString(R.string.marketprice));
                                                }
                                            } else if (isHongKong) {
                                                bidPrices[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getBid()));
                                            } else {
                                                bidPrices[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getBid()));
                                                // A bid equal to the last trade price gets an orange
                                                // row. This applies only outside Hong Kong, only for
                                                // a positive last price, and only for a finite
                                                // nonzero bid. The comparison is exact float
                                                // equality.
                                                if (snapshots.get(i).getBid() == this.quote.getClosePrice()
                                                        && this.quote.getClosePrice() > 0.0F
                                                        && snapshots.get(i).getBid() != 0.0F
                                                        && !Double.isNaN(snapshots.get(i).getBid())
                                                        && !Double.isInfinite(snapshots.get(i).getBid())
                                                        && !hostActivity.isFinishing()) {
                                                    bidRows[i].setBackgroundColor(hostActivity.getResources().getColor(R.color.orange));
                                                }
                                            }
                                            applyColorAndBackground(snapshots.get(i).getBid(), bidPrices[i]);
                                            bidVolumes[i].setText(PriceFormatter.formatVolume(snapshots.get(i).getBidVolume(), decimalPlaces));
                                            if (commodity.getMarket() == SecurityType.Future
                                                    && RealtimeQuoteCache.isExtended((int) Math.floor((double) snapshots.get(i).getAsk() + 0.5))) {
                                                if (!hostActivity.isFinishing()) {
                                                    askPrices[i].setText(hostActivity.getResources().getString(R.string.marketprice));
                                                }
                                            } else if (isHongKong) {
                                                askPrices[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getAsk()));
                                            } else {
                                                askPrices[i].setText(PriceFormatter.formatPrice(InfoMsg.stockCode, snapshots.get(i).getAsk()));
                                                if (snapshots.get(i).getAsk() == this.quote.getClosePrice()
                                                        && this.quote.getClosePrice() > 0.0F
                                                        && snapshots.get(i).getAsk() != 0.0F
                                                        && !Double.isNaN(snapshots.get(i).getAsk())
                                                        && !Double.isInfinite(snapshots.get(i).getAsk())
                                                        && !hostActivity.isFinishing()) {
                                                    askRows[i].setBackgroundColor(hostActivity.getResources().getColor(R.color.orange));
                                                }
                                            }
                                            applyColorAndBackground(snapshots.get(i).getAsk(), askPrices[i]);
                                            askVolumes[i].setText(PriceFormatter.formatVolume(snapshots.get(i).getAskVolume(), decimalPlaces));
                                            if (TaDataLoader.cache != null && !TaDataLoader.cache.isEmpty()) {
                                                TaDataLoader.cache.get(InfoMsg.stockCode);
                                            }
                                        }
                                        // Dead-cross marker on the bid side.
                                        for (int i = 0; i < snapshots.size(); i++) {
                                            // The indicator entry must hold Float values under all
                                            // four keys. A missing key unboxes null and throws
                                            // NullPointerException, and any other value type
                                            // throws ClassCastException. dataSource must be
                                            // non-null whenever an entry exists, since it starts
                                            // out null.
                                            if (TaDataLoader.cache != null && !TaDataLoader.cache.isEmpty()
                                                    && TaDataLoader.cache.get(InfoMsg.stockCode) != null) {
                                                HashMap<String, Object> highData = TaDataLoader.cache.get(InfoMsg.stockCode);
                                                float High5 = (Float) highData.get("MAX8(D1HIGH)");
                                                HashMap<String, Object> lowData = TaDataLoader.cache.get(InfoMsg.stockCode);
                                                float Low5 = (Float) lowData.get("MIN8(D1LOW)");
                                                HashMap<String, Object> kData = TaDataLoader.cache.get(InfoMsg.stockCode);
                                                float K = (Float) kData.get("D1KD_K9");
                                                HashMap<String, Object> dData = TaDataLoader.cache.get(InfoMsg.stockCode);
                                                float D = (Float) dData.get("D1KD_D9");
                                                int signal = dataSource.calculateSignal(snapshots.get(i).getBid(), High5, Low5, K, D);
                                                // Levels whose signal is 0 and whose bid is nonzero
                                                // are passed over; their icons stay hidden from the
                                                // reset at the start of the refresh.
                                                if (signal != 0 || snapshots.get(i).getBid() == 0.0F) {
                                                    if (signal == 1 && snapshots.get(i).getBid() != 0.0F) {
                                                        boolean drop = false;
                                                        for (int j = 0; j < snapshots.size(); j++) {
                                                            if (dataSource.calculateSignal(snapshots.get(j).getAsk(), High5, Low5, K, D) == 1) {
                                                                drop = true;
                                                                break;
                                                            }
                                                        }
                                                        if (drop || dataSource.calculateSignal(this.quote.getLowPrice(), High5, Low5, K, D) == 1
                                                                && this.quote.getLowPrice() != snapshots.get(i).getBid()) {
                                                            // This break leaves the outer level loop, so at most
                                                            // one dead-cross marker shows per refresh. No marker
                                                            // shows when any ask level yields signal 1. The same
                                                            // holds when the day low yields signal 1, but the
                                                            // low only counts when it differs from this level's
                                                            // bid.
                                                            break;
                                                        }
                                                        deadCrossIcons[i].setVisibility(View.VISIBLE);
                                                        if (!hostActivity.isFinishing()) {
                                                            deadCrossIcons[i].setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.q98_deadcross_icon));
                                                        }
                                                        break;
                                                    }
                                                    deadCrossIcons[i].setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        // Gold-cross marker on the ask side.
                                        for (int i = 0; i < snapshots.size(); i++) {
                                            if (TaDataLoader.cache != null && !TaDataLoader.cache.isEmpty()
                                                    && TaDataLoader.cache.get(InfoMsg.stockCode) != null) {
                                                HashMap<String, Object> highData = TaDataLoader.cache.get(InfoMsg.stockCode);
                                                float High5 = (Float) highData.get("MAX8(D1HIGH)");
                                                HashMap<String, Object> lowData = TaDataLoader.cache.get(InfoMsg.stockCode);
                                                float Low5 = (Float) lowData.get("MIN8(D1LOW)");
                                                HashMap<String, Object> kData = TaDataLoader.cache.get(InfoMsg.stockCode);
                                                float K = (Float) kData.get("D1KD_K9");
                                                HashMap<String, Object> dData = TaDataLoader.cache.get(InfoMsg.stockCode);
                                                float D = (Float) dData.get("D1KD_D9");
                                                int signal = dataSource.calculateSignal(snapshots.get(i).getAsk(), High5, Low5, K, D);
                                                if (signal == 0 && snapshots.get(i).getAsk() != 0.0F) {
                                                    boolean drop = false;
                                                    for (int j = 0; j < snapshots.size(); j++) {
                                                        if (dataSource.calculateSignal(snapshots.get(j).getBid(), High5, Low5, K, D) == 0) {
                                                            drop = true;
                                                            break;
                                                        }
                                                    }
                                                    if (drop || dataSource.calculateSignal(this.quote.getHighPrice(), High5, Low5, K, D) == 0
                                                            && this.quote.getHighPrice() != snapshots.get(i).getBid()) {
                                                        // As on the bid side, this break ends the whole
                                                        // level loop. The gold-cross marker goes on the
                                                        // first ask level with signal 0 and a nonzero price.
                                                        // It is suppressed when any bid level yields 0, or
                                                        // when the day high yields 0 and differs from this
                                                        // level's bid price.
                                                        break;
                                                    }
                                                    goldCrossIcons[i].setVisibility(View.VISIBLE);
                                                    if (!hostActivity.isFinishing()) {
                                                        goldCrossIcons[i].setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.q98_goldcross_icon));
                                                    }
                                                    break;
                                                }
                                                if (signal != 1 || snapshots.get(i).getAsk() == 0.0F) {
                                                    goldCrossIcons[i].setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        // Levels past the snapshot count show "----" and lose any
                                        // highlight.
                                        for (int i = 4; i >= snapshots.size(); i--) {
                                            bidPrices[i].setText("----");
                                            applyColorAndBackground(0.0F, bidPrices[i]);
                                            bidVolumes[i].setText("----");
                                            askPrices[i].setText("----");
                                            applyColorAndBackground(0.0F, askPrices[i]);
                                            askVolumes[i].setText("----");
                                            bidRows[i].setBackgroundColor(Color.TRANSPARENT);
                                            askRows[i].setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }
                                    break;
                                }
                                // Broker-depth layout: everything is cleared first, and the buy
                                // and sell totals show "----" until depth data fills them.
                                viewHolder.cellA.setText("");
                                viewHolder.cellB.setText("");
                                viewHolder.cellC.setText("");
                                viewHolder.cellD.setText("----");
                                viewHolder.cellE.setText("");
                                viewHolder.cellF.setText("");
                                viewHolder.cellG.setText("");
                                viewHolder.cellH.setText("");
                                viewHolder.cellI.setText("");
                                viewHolder.cellJ.setText("----");
                                viewHolder.cellK.setText("");
                                viewHolder.cellL.setText("");
                                viewHolder.cellM.setText("");
                                viewHolder.cellN.setText("");
                                viewHolder.cellO.setText("");
                                viewHolder.cellP.setText("");
                                viewHolder.cellQ.setText("");
                                viewHolder.cellR.setText("");
                                viewHolder.cellS.setText("");
                                viewHolder.cellT.setText("");
                                viewHolder.sectionRow1.setBackgroundColor(Color.TRANSPARENT);
                                viewHolder.sectionRow2.setBackgroundColor(Color.TRANSPARENT);
                                // Row i of these arrays is the i-th broker level. The first two
                                // levels use cells 2, 3 and 5, 6 on the buy side and cells 8, 9
                                // and 11, 12 on the sell side. The next two levels use cells 13 to
                                // 20.
                                TextView[] buyerNames = {viewHolder.cellB, viewHolder.cellC, viewHolder.cellM, viewHolder.cellN};
                                TextView[] buyerVolumes = {viewHolder.cellE, viewHolder.cellF, viewHolder.cellO, viewHolder.cellP};
                                TextView[] sellerNames = {viewHolder.cellH, viewHolder.cellI, viewHolder.cellQ, viewHolder.cellR};
                                TextView[] sellerVolumes = {viewHolder.cellK, viewHolder.cellL, viewHolder.cellS, viewHolder.cellT};
                                if (this.quote.getDepth() != null) {
                                    Depth depth = this.quote.getDepth();
                                    viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, depth.getBids().get(0).getPrice()));
                                    applyColorAndBackground(depth.getBids().get(0).getPrice(), viewHolder.cellA);
                                    // The best buy price is highlighted on exact equality with a
                                    // nonzero last price.
                                    if (depth.getBids().get(0).getPrice() == this.quote.getClosePrice() && this.quote.getClosePrice() != 0.0F && !hostActivity.isFinishing()) {
                                        viewHolder.sectionRow1.setBackgroundColor(hostActivity.getResources().getColor(R.color.orange));
                                    }
                                    viewHolder.cellG.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, depth.getAsks().get(0).getPrice()));
                                    applyColorAndBackground(depth.getAsks().get(0).getPrice(), viewHolder.cellG);
                                    if (depth.getAsks().get(0).getPrice() == this.quote.getClosePrice() && this.quote.getClosePrice() != 0.0F && !hostActivity.isFinishing()) {
                                        viewHolder.sectionRow2.setBackgroundColor(hostActivity.getResources().getColor(R.color.orange));
                                    }
                                    // sumBuy totals every buy level, including those beyond the
                                    // four that are shown.
                                    float sumBuy = 0.0F;
                                    float buyMax = 0.0F;
                                    for (int i = 0; i < depth.getBids().size(); i++) {
                                        sumBuy += depth.getBids().get(i).getVolume();
                                        if (buyMax <= depth.getBids().get(i).getVolume()) {
                                            buyMax = depth.getBids().get(i).getVolume();
                                        }
                                    }
                                    if (enabled) {
                                        // At most four levels are drawn, matching the four-entry
                                        // name, volume and stockCodes arrays.
                                        for (int i = 0; i < (depth.getBids().size() > 4 ? 4 : depth.getBids().size()); i++) {
                                            // A level without a broker leaves its cells blank. Its
                                            // stockCodes slot keeps whatever an earlier refresh
                                            // stored.
                                            if (depth.getBids().get(i).getBroker() != null) {
                                                buyerVolumes[i].setText(PriceFormatter.formatVolume(depth.getBids().get(i).getVolume(), decimalPlaces));
                                                buyerNames[i].setText(depth.getBids().get(i).getBroker().getName());
                                                String detail = " ";
                                                String title;
                                                if (depth.getBids().get(i).getEmergingItem() != null) {
                                                    title = depth.getBids().get(i).getEmergingItem().getName() != null
                                                            ? depth.getBids().get(i).getEmergingItem().getName() : "No Information";
                                                    if (depth.getBids().get(i).getEmergingItem().getLabel() != null) {
                                                        detail = depth.getBids().get(i).getEmergingItem().getLabel();
                                                    }
                                                } else {
                                                    title = "No Information";
                                                }
                                                // When a level has no info, detail stays " ". The
                                                // stored text is then "No Information" + " " + " ",
                                                // which is "No Information  " with two trailing
                                                // spaces. That is exactly the string the click
                                                // listeners ignore. A level whose info has a null
                                                // title but a non-null detail yields "No Information
                                                // <detail>", and that text is shown on click.
                                                stockCodes[i] = title + " " + detail;
                                            }
                                        }
                                    } else {
                                        viewHolder.cellB.setText("");
                                        viewHolder.cellC.setText("");
                                        viewHolder.cellE.setText("");
                                        viewHolder.cellF.setText("");
                                    }
                                    float sumSell = 0.0F;
                                    float sellMax = 0.0F;
                                    for (int i = 0; i < depth.getAsks().size(); i++) {
                                        sumSell += depth.getAsks().get(i).getVolume();
                                        if (sellMax <= depth.getAsks().get(i).getVolume()) {
                                            sellMax = depth.getAsks().get(i).getVolume();
                                        }
                                    }
                                    if (enabled) {
                                        for (int i = 0; i < (depth.getAsks().size() > 4 ? 4 : depth.getAsks().size()); i++) {
                                            if (depth.getAsks().get(i).getBroker() != null) {
                                                sellerVolumes[i].setText(PriceFormatter.formatVolume(depth.getAsks().get(i).getVolume(), decimalPlaces));
                                                sellerNames[i].setText(depth.getAsks().get(i).getBroker().getName());
                                                String detail = " ";
                                                String title;
                                                if (depth.getAsks().get(i).getEmergingItem() != null) {
                                                    title = depth.getAsks().get(i).getEmergingItem().getName() != null
                                                            ? depth.getAsks().get(i).getEmergingItem().getName() : "No Information";
                                                    if (depth.getAsks().get(i).getEmergingItem().getLabel() != null) {
                                                        detail = depth.getAsks().get(i).getEmergingItem().getLabel();
                                                    }
                                                } else {
                                                    title = "No Information";
                                                }
                                                // Sell-side details go to indexCodes. Only slots 0
                                                // to 2 have click listeners, so a fourth seller's
                                                // detail is stored but never shown.
                                                indexCodes[i] = title + " " + detail;
                                            }
                                        }
                                    } else {
                                        viewHolder.cellH.setText("");
                                        viewHolder.cellI.setText("");
                                        viewHolder.cellK.setText("");
                                        viewHolder.cellL.setText("");
                                    }
                                    viewHolder.cellD.setText(PriceFormatter.formatVolume(sumBuy, decimalPlaces));
                                    viewHolder.cellJ.setText(PriceFormatter.formatVolume(sumSell, decimalPlaces));
                                }
                                // The static enabled flag goes back to true after every pass
                                // through this page, even when no broker depth exists. Clearing it
                                // therefore hides broker names for one refresh only.
                                enabled = true;
                                break;
                            }
                            case Sector: {
                                // Both lists are rebuilt from scratch each refresh and must stay
                                // the same length. Index i in historyNames belongs to index i in
                                // sectorNames.
                                this.sectorNames.clear();
                                this.historyNames.clear();
                                for (int i = 0; i < commodity.getClassifications().size(); i++) {
                                    // Classifications without a Sector entry, or marked favorite,
                                    // are skipped. A sector is listed only when its parent exists
                                    // and the parent's own parent id is not 2610. The parent's
                                    // name is recorded, and the sector's own name goes to
                                    // historyNames at the same index.
                                    Sector sector = Sector.sectors.get(commodity.getClassifications().get(i));
                                    if (sector != null && !sector.getFavorite()) {
                                        String sectorName = sector.getName();
                                        Sector parentSector = Sector.sectors.get(sector.getParentId());
                                        if (parentSector != null && parentSector.getParentId() != 2610) {
                                            String parentName = parentSector.getName();
                                            this.sectorNames.add(parentName);
                                            this.historyNames.add(sectorName);
                                        }
                                    }
                                }
                                // Merge entries that share a parent sector.
                                for (int i = 0; i < this.sectorNames.size() - 1; i++) {
                                    // Parents with the same name collapse into one entry whose
                                    // history names are comma-joined. sectorNames [A, B, A] with
                                    // historyNames [x, y, z] become [A, B] with ["x,z", y].
                                    // Removing index k from both lists keeps them aligned.
                                    for (int k = 1; k < this.sectorNames.size(); k++) {
                                        if (this.sectorNames.get(i).equals(this.sectorNames.get(k)) && i != k) {
                                            this.sectorNames.remove(k);
                                            this.historyNames.set(i, this.historyNames.get(i) + "," + this.historyNames.get(k));
                                            this.historyNames.remove(k);
                                            k--;
                                        }
                                    }
                                }
                                break;
                            }
                            case INFO_FUTURE: {
                                // With no future info, the nine cells are blanked and the inner
                                // and outer cells keep their fixed text colours.
                                FutureData futureInfo = this.quote.getFutureData();
                                List<RtSample> ticks = this.quote.getSamples();
                                if (this.quote.getFutureData() == null) {
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    viewHolder.cellC.setTextColor(Color.parseColor("#636363"));
                                    viewHolder.cellF.setTextColor(Color.parseColor("#DF7138"));
                                    break;
                                }
                                viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cellA);
                                viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                applyColorAndBackground(this.quote.getClosePrice(), viewHolder.cellB);
                                viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getSettlePrice()));
                                applyColorAndBackground(this.quote.getSettlePrice(), viewHolder.cellD);
                                viewHolder.cellE.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getAuxPriceA()));
                                applyColorAndBackground(this.quote.getAuxPriceA(), viewHolder.cellE);
                                viewHolder.cellG.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getAskPrice()));
                                applyColorAndBackground(this.quote.getAskPrice(), viewHolder.cellG);
                                // An open interest of 0 shows "----".
                                if (this.quote.getOpenInterest() != 0.0F) {
                                    viewHolder.cellH.setText(PriceFormatter.formatVolume(this.quote.getOpenInterest(), decimalPlaces));
                                    viewHolder.cellH.setBackgroundColor(ColorPalette.cellBackground);
                                } else {
                                    viewHolder.cellH.setText("----");
                                }
                                // The inner and outer rule here is the same as on the Taiwan OHL
                                // page; the ratio is formatted with the index flag off.
                                int size = ticks.size();
                                double innerVolume;
                                double outerVolume;
                                if (Quadetec.isVolumeFeedEnabled()) {
                                    innerVolume = this.quote.getInnerVolume();
                                    outerVolume = this.quote.getOuterVolume();
                                } else {
                                    innerVolume = 0.0;
                                    outerVolume = 0.0;
                                    if (size != 0) {
                                        synchronized (ticks) {
                                            for (int i = 0; i < size; i++) {
                                                RtSample tick = ticks.get(i);
                                                if (LimitSide.resolveSide(tick.getPrice(), tick.getRatioA(), tick.getRatioB()) == LimitSide.IN) {
                                                    innerVolume += tick.getDelta();
                                                } else if (LimitSide.resolveSide(tick.getPrice(), tick.getRatioA(), tick.getRatioB()) == LimitSide.OUT) {
                                                    outerVolume += tick.getDelta();
                                                }
                                            }
                                        }
                                    }
                                }
                                viewHolder.cellC.setText(innerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(innerVolume, decimalPlaces));
                                viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellC.setTextColor(Color.parseColor("#636363"));
                                viewHolder.cellF.setText(outerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(outerVolume, decimalPlaces));
                                viewHolder.cellF.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellF.setTextColor(Color.parseColor("#DF7138"));
                                String ratio = outerVolume == 0.0 && innerVolume != 0.0 ? "0.00"
                                        : PriceFormatter.formatDecimal(innerVolume != 0.0 ? (float) (outerVolume / innerVolume) : 0.0F, false);
                                viewHolder.cellI.setText(ratio);
                                break;
                            }
                            case INFO_WARRANT: {
                                // The page needs the whole chain down to the first underlying's
                                // commodity. Any missing link falls through to the placeholders
                                // below.
                                if (this.quote.getOptionChain() != null && this.quote.getOptionChain().getEntries() != null
                                        && this.quote.getOptionChain().getEntries().size() != 0
                                        && this.quote.getOptionChain().getEntries().get(0) != null
                                        && this.quote.getOptionChain().getEntries().get(0).getSecurity() != null) {
                                    viewHolder.cellA.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cellD.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cellE.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cellF.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cellG.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cellH.setBackgroundColor(ColorPalette.cellBackground);
                                    viewHolder.cellI.setBackgroundColor(ColorPalette.cellBackground);
                                    Contract contract = this.quote.getOptionChain().getEntries().get(0);
                                    // The underlying symbol is registered through
                                    // PortfolioManager.setFourthIndex before its quote is read. It
                                    // must already have an entry in cacheBySymbol, because the
                                    // lookup result is dereferenced straight away.
                                    PortfolioManager.setFourthIndex(contract.getSecurity().getFullCode());
                                    RealtimeQuoteCache underlyingQuote = PortfolioManager.cacheBySymbol.get(contract.getSecurity().getFullCode()).realtime;
                                    viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, underlyingQuote.getClosePrice()));
                                    viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOptionChain().getStrikePrice()));
                                    // Underlying last times ratio over warrant last: 100 * 0.1 / 2
                                    // = 5. A warrant price of 0 makes the float division give
                                    // Infinity or NaN rather than an exception.
                                    viewHolder.cellG.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, underlyingQuote.getClosePrice() * contract.getAmount() / this.quote.getClosePrice()));
                                    viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                    applyColorAndBackground(this.quote.getClosePrice(), viewHolder.cellB);
                                    // String.format uses the default locale, so the decimal
                                    // separator follows the device setting.
                                    viewHolder.cellE.setText(String.format("%.4f", Float.valueOf(contract.getAmount())));
                                    // Premium example for a call: warrant 0.8, ratio 0.1,
                                    // underlying 100, strike 95 give (8 - 5) / 100 * 100 = 3. A
                                    // zero underlying price shows "----" instead of dividing. A
                                    // "P" anywhere in the symbol selects the put formula.
                                    if (underlyingQuote.getClosePrice() != 0.0F) {
                                        // Premium in percent; a symbol without "P" is a call warrant.
                                        viewHolder.cellH.setText(PriceFormatter.formatDecimal(InfoMsg.stockCode.lastIndexOf("P") == -1
                                                ? (this.quote.getClosePrice() / contract.getAmount() - (underlyingQuote.getClosePrice() - this.quote.getOptionChain().getStrikePrice()))
                                                / underlyingQuote.getClosePrice() * 100.0F
                                                : (this.quote.getClosePrice() / contract.getAmount() - (this.quote.getOptionChain().getStrikePrice() - underlyingQuote.getClosePrice()))
                                                / underlyingQuote.getClosePrice() * 100.0F, isIndex));
                                    } else {
                                        viewHolder.cellH.setText("----");
                                    }
                                    viewHolder.cellC.setText(contract.getSecurity().getName());
                                    viewHolder.cellF.setText(PriceFormatter.formatDate(this.quote.getOptionChain().getExpiryDate(), PriceFormatter.DateFormat.YY_MM_DD));
                                    // The label uses the same "P" test as the premium, so the two
                                    // cells always agree.
                                    viewHolder.cellI.setText(InfoMsg.stockCode.lastIndexOf("P") == -1 ? "\u8a8d\u8cfc" : "\u8a8d\u552e");
                                    break;
                                }
                                // Without warrant data, eight cells show "---" (three dashes).
                                // cell9 is not in this list and keeps its previous text.
                                TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF, viewHolder.cellG, viewHolder.cellH};
                                for (int i = 0; i < column.length; i++) {
                                    column[i].setText("---");
                                    applyColorAndBackground(0.0F, column[i]);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    // Index and MarketIndex share pages, with spread defined as on the stock
                    // pages.
                    case Index:
                    case MarketIndex: {
                        float spread = this.quote.getClosePrice() - this.quote.getLastPrice();
                        switch (this.displayMode) {
                            case BSD_INDEX: {
                                if (!Quadetec.isTaiwanMarket()) {
                                    // The non-Taiwan index page relabels the high and low headers
                                    // on every refresh.
                                    viewHolder.text5View.setText(R.string.InfoMsg_high);
                                    viewHolder.text6View.setText(R.string.InfoMsg_low);
                                    this.quote.getBookState();
                                    if (this.quote.getLastPrice() == 0.0F) {
                                        TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        break;
                                    }
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("----");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    textSize = PriceFormatter.textSizeFor(this.quote.getClosePrice(), isIndex);
                                    String symbolToPrice;
                                    if (isHongKong) {
                                        symbolToPrice = PriceFormatter.formatHkPrice(this.quote.getClosePrice(), isIndex);
                                        viewHolder.cellA.setTextSize(textSize);
                                    } else {
                                        symbolToPrice = PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice());
                                    }
                                    boolean hasPrice = symbolToPrice.compareTo("----") != 0;
                                    textSize = PriceFormatter.textSizeFor(this.quote.getBidPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                        viewHolder.cellA.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                    }
                                    applyColorAndBackground(this.quote.getClosePrice(), viewHolder.cellA);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getDealVolume(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getDealVolume()));
                                        viewHolder.cellB.setTextSize(textSize);
                                    } else if (Quadetec.isVolumeFeedEnabled() && Quadetec.isUsMarket()) {
                                        viewHolder.cellB.setText(PriceFormatter.formatVolume(this.quote.getDealCount(), decimalPlaces));
                                        ((TextView) bsdIndexView.findViewById(R.id.info_ask_name)).setText(getResources().getString(R.string.InfoMsg_AccumulatedVolume));
                                    } else {
                                        viewHolder.cellB.setText(PriceFormatter.formatVolume(this.quote.getDealCount(), decimalPlaces));
                                    }
                                    textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellE.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                        viewHolder.cellE.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellE.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cellE);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellF.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                        viewHolder.cellF.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellF.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cellF);
                                    if (hasPrice) {
                                        textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                        if (market.equals("HK")) {
                                            viewHolder.cellC.setText(PriceFormatter.formatChange(spread, isIndex));
                                            viewHolder.cellC.setTextSize(textSize);
                                        } else {
                                            viewHolder.cellC.setText(PriceFormatter.formatChange(spread, InfoMsg.stockCode));
                                        }
                                        viewHolder.cellC.setTextColor(ColorPalette.changeColor(this.quote.getLastPrice(), this.quote.getClosePrice()));
                                    } else {
                                        viewHolder.cellC.setText("----");
                                        viewHolder.cellC.setTextColor(-16776961);
                                    }
                                    if (hasPrice) {
                                        viewHolder.cellD.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice())), true, true));
                                        applyTextColor(this.quote.getClosePrice(), viewHolder.cellD);
                                        break;
                                    }
                                    viewHolder.cellD.setText("----");
                                    viewHolder.cellD.setTextColor(-16776961);
                                    break;
                                }
                                // The Taiwan index page shows advance, decline and unchanged
                                // groups. Each group has a value, an average price of value over
                                // volume, and a count. Value 5,000,000 over volume 100,000 gives
                                // 50. A zero volume yields Infinity or NaN from float division,
                                // not an exception.
                                IndexData indexData = this.quote.getIndexData();
                                if (indexData == null) {
                                    Log.d("Rtest", "InfoMsg.java_MarketIndex==null");
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                viewHolder.cellA.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellD.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellE.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellF.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellG.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellH.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellI.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellA.setText(PriceFormatter.formatAmount(commodity, indexData.getAdvanceValue()));
                                viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, indexData.getAdvanceValue() / indexData.getBuyVolume()));
                                viewHolder.cellC.setText(PriceFormatter.formatVolume((float) indexData.getUpCount(), decimalPlaces));
                                viewHolder.cellD.setText(PriceFormatter.formatAmount(commodity, indexData.getDeclineValue()));
                                viewHolder.cellE.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, indexData.getDeclineValue() / indexData.getSellVolume()));
                                viewHolder.cellF.setText(PriceFormatter.formatVolume((float) indexData.getDownCount(), decimalPlaces));
                                viewHolder.cellG.setText(PriceFormatter.formatVolume(indexData.getUnchangedValue(), decimalPlaces));
                                viewHolder.cellH.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, indexData.getUnchangedValue() / indexData.getUnchangedVolume()));
                                viewHolder.cellI.setText(PriceFormatter.formatVolume((float) indexData.getFlatCount(), decimalPlaces));
                                break;
                            }
                            case OHL_INDEX: {
                                if (!Quadetec.isTaiwanMarket()) {
                                    setDealOrCloseTextView(viewHolder.titleY);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getClosePrice(), isIndex);
                                    String symbolToPrice;
                                    if (isHongKong) {
                                        symbolToPrice = PriceFormatter.formatHkPrice(this.quote.getClosePrice(), isIndex);
                                        viewHolder.cellA.setTextSize(textSize);
                                    } else {
                                        symbolToPrice = PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice());
                                    }
                                    boolean hasPrice = symbolToPrice.compareTo("----") != 0;
                                    this.quote.getBookState();
                                    if (this.quote.getLastPrice() == 0.0F) {
                                        TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        break;
                                    }
                                    textSize = PriceFormatter.textSizeFor(this.quote.getOpenPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                        viewHolder.cellA.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cellA);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getClosePrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                        viewHolder.cellB.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                    }
                                    applyColorAndBackground(this.quote.getClosePrice(), viewHolder.cellB);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellC.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                        viewHolder.cellC.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellC.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cellC);
                                    textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                    if (isHongKong) {
                                        viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                        viewHolder.cellD.setTextSize(textSize);
                                    } else {
                                        viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                    }
                                    applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cellD);
                                    if (hasPrice) {
                                        textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                        if (market.equals("HK")) {
                                            viewHolder.cellE.setText(PriceFormatter.formatChange(spread, isIndex));
                                            viewHolder.cellE.setTextSize(textSize);
                                        } else {
                                            viewHolder.cellE.setText(PriceFormatter.formatChange(spread, InfoMsg.stockCode));
                                        }
                                        viewHolder.cellE.setTextColor(ColorPalette.changeColor(this.quote.getLastPrice(), this.quote.getClosePrice()));
                                    } else {
                                        viewHolder.cellE.setText("----");
                                        viewHolder.cellE.setTextColor(-16776961);
                                    }
                                    if (hasPrice) {
                                        viewHolder.cellF.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice())), true, true));
                                        applyTextColor(this.quote.getClosePrice(), viewHolder.cellF);
                                        break;
                                    }
                                    viewHolder.cellF.setText("----");
                                    viewHolder.cellF.setTextColor(-16776961);
                                    break;
                                }
                                setDealOrCloseTextView(viewHolder.titleY);
                                // The previous-close rule applies to the Taiwan index OHL page as
                                // well.
                                if (this.quote.getLastPrice() == 0.0F) {
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                viewHolder.cellA.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellD.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellE.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellF.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellG.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellH.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellI.setBackgroundColor(ColorPalette.cellBackground);
                                textSize = PriceFormatter.textSizeFor(this.quote.getOpenPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cellA.setText(PriceFormatter.formatHkPrice(this.quote.getOpenPrice(), isIndex));
                                    viewHolder.cellA.setTextSize(textSize);
                                } else {
                                    viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                }
                                applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cellA);
                                textSize = PriceFormatter.textSizeFor(this.quote.getClosePrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cellB.setText(PriceFormatter.formatHkPrice(this.quote.getClosePrice(), isIndex));
                                    viewHolder.cellB.setTextSize(textSize);
                                } else {
                                    viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                }
                                applyColorAndBackground(this.quote.getClosePrice(), viewHolder.cellB);
                                viewHolder.cellC.setText(PriceFormatter.formatAmount(InfoMsg.stockCode, this.quote.getDealCount()));
                                textSize = PriceFormatter.textSizeFor(this.quote.getHighPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cellD.setText(PriceFormatter.formatHkPrice(this.quote.getHighPrice(), isIndex));
                                    viewHolder.cellD.setTextSize(textSize);
                                } else {
                                    viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                }
                                applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cellD);
                                textSize = PriceFormatter.textSizeFor(spread, isIndex);
                                if (PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()).compareTo("----") != 0) {
                                    if (isHongKong) {
                                        viewHolder.cellE.setText(PriceFormatter.formatChange(spread, isIndex));
                                    } else {
                                        viewHolder.cellE.setText(PriceFormatter.formatChange(spread, InfoMsg.stockCode));
                                    }
                                    viewHolder.cellE.setTextSize(textSize);
                                    viewHolder.cellE.setTextColor(ColorPalette.changeColor(this.quote.getLastPrice(), this.quote.getClosePrice()));
                                } else {
                                    viewHolder.cellE.setText("----");
                                    viewHolder.cellE.setTextColor(-16776961);
                                }
                                viewHolder.cellF.setText(PriceFormatter.formatAmount(InfoMsg.stockCode, this.quote.getYesterdayVolume()));
                                textSize = PriceFormatter.textSizeFor(this.quote.getLowPrice(), isIndex);
                                if (isHongKong) {
                                    viewHolder.cellG.setText(PriceFormatter.formatHkPrice(this.quote.getLowPrice(), isIndex));
                                    viewHolder.cellG.setTextSize(textSize);
                                } else {
                                    viewHolder.cellG.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                }
                                applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cellG);
                                if (PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()).compareTo("----") != 0) {
                                    viewHolder.cellH.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice())), true, true));
                                    viewHolder.cellH.setTextColor(ColorPalette.changeColor(this.quote.getLastPrice(), this.quote.getClosePrice()));
                                } else {
                                    viewHolder.cellH.setText("----");
                                    viewHolder.cellH.setTextColor(-16776961);
                                }
                                if (this.quote.getYesterdayVolume() == 0.0F) {
                                    viewHolder.cellI.setText("----");
                                    break;
                                }
                                // Today over yesterday volume, formatted with the index flag off;
                                // yesterday's 0 is handled just above.
                                viewHolder.cellI.setText(PriceFormatter.formatDecimal(this.quote.getDealCount() / this.quote.getYesterdayVolume(), false));
                                break;
                            }
                            case W52_INDEX: {
                                if (!Quadetec.isTaiwanMarket()) {
                                    this.quote.getBookState();
                                    if (this.quote.getLastPrice() == 0.0F) {
                                        TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD};
                                        for (int i = 0; i < column.length; i++) {
                                            column[i].setText("");
                                            applyColorAndBackground(0.0F, column[i]);
                                        }
                                        break;
                                    }
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("----");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    viewHolder.cellA.setText(PriceFormatter.formatVolume(this.quote.getDealCount(), decimalPlaces));
                                    viewHolder.cellA.setBackgroundColor(ColorPalette.cellBackground);
                                    applyColorAndBackground(0.0F, viewHolder.cellA);
                                    viewHolder.cellB.setText(PriceFormatter.formatVolume(this.quote.getYesterdayVolume(), decimalPlaces));
                                    viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                    applyColorAndBackground(0.0F, viewHolder.cellB);
                                    if (this.quote.getYesterdayVolume() == 0.0F) {
                                        viewHolder.cellC.setText("----");
                                    } else {
                                        viewHolder.cellC.setText(PriceFormatter.formatDecimal(this.quote.getDealCount() / this.quote.getYesterdayVolume(), isIndex));
                                        viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                    }
                                    viewHolder.cellD.setText(PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                    viewHolder.cellD.setBackgroundColor(ColorPalette.cellBackground);
                                    break;
                                }
                                // A year high of 0 means no 52-week data, so the three cells are
                                // blanked.
                                if (this.quote.getYearHigh() == 0.0F) {
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                viewHolder.cellA.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                if (isHongKong) {
                                    viewHolder.cellA.setText(PriceFormatter.formatHkPrice(this.quote.getYearHigh(), isIndex));
                                } else {
                                    viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearHigh()));
                                }
                                if (isHongKong) {
                                    viewHolder.cellB.setText(PriceFormatter.formatHkPrice(this.quote.getYearLow(), isIndex));
                                } else {
                                    viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearLow()));
                                }
                                viewHolder.cellC.setText(PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default: {
                        float spread = this.quote.getClosePrice() - this.quote.getLastPrice();
                        // Other security types pick their page by its ordinal.
                        int pageOrdinal = this.displayMode.ordinal();
                        // These cases match PageType ordinals. Reordering or inserting constants
                        // in PageType changes which page each case draws, with no compile error.
                        switch (pageOrdinal) {
                            // Page with ordinal 7: yearly high, yearly low and average volume, all
                            // blanked when the year high is 0.
                            case 7: {
                                if (this.quote.getYearHigh() == 0.0F) {
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                viewHolder.cellA.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearHigh()));
                                viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getYearLow()));
                                viewHolder.cellC.setText(PriceFormatter.formatVolume(this.quote.getAverageVolume(), decimalPlaces));
                                break;
                            }
                            // Ordinal 0: a nine-cell bid/ask page like the Taiwan stock page,
                            // using plain formatPrice with no Hong Kong handling.
                            case 0: {
                                if (this.quote.getLastPrice() == 0.0F) {
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                viewHolder.cellA.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellD.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellE.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellF.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellG.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellH.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellI.setBackgroundColor(ColorPalette.cellBackground);
                                String symbolToPrice = PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice());
                                boolean hasPrice = symbolToPrice.compareTo("----") != 0;
                                viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getBidPrice()));
                                applyColorAndBackground(this.quote.getBidPrice(), viewHolder.cellA);
                                viewHolder.cellB.setText(PriceFormatter.formatVolume(this.quote.getDealVolume(), decimalPlaces));
                                viewHolder.cellC.setText(PriceFormatter.formatVolume(this.quote.getYesterdayVolume(), decimalPlaces));
                                viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getAskPrice2()));
                                applyColorAndBackground(this.quote.getAskPrice2(), viewHolder.cellD);
                                if (hasPrice) {
                                    // Here the change is formatted against the default item rather
                                    // than the symbol.
                                    viewHolder.cellE.setText(PriceFormatter.formatChangeForMarket(PortfolioManager.getDefaultItem(), spread));
                                    viewHolder.cellE.setTextColor(ColorPalette.changeColor(this.quote.getLastPrice(), this.quote.getClosePrice()));
                                } else {
                                    viewHolder.cellE.setText("----");
                                    viewHolder.cellE.setTextColor(-16776961);
                                }
                                viewHolder.cellF.setText(PriceFormatter.formatVolume(this.quote.getDealCount(), decimalPlaces));
                                viewHolder.cellG.setText(symbolToPrice);
                                applyTextColor(this.quote.getClosePrice(), viewHolder.cellG);
                                if (hasPrice) {
                                    viewHolder.cellH.setText(PriceFormatter.formatChangePercent(Float.parseFloat(PriceFormatter.formatChange(spread, InfoMsg.stockCode)), Float.parseFloat(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLastPrice())), true, true));
                                    applyTextColor(this.quote.getClosePrice(), viewHolder.cellH);
                                } else {
                                    viewHolder.cellH.setText("----");
                                    viewHolder.cellH.setTextColor(-16776961);
                                }
                                if (this.quote.getYesterdayVolume() == 0.0F) {
                                    viewHolder.cellI.setText("----");
                                    break;
                                }
                                viewHolder.cellI.setText(PriceFormatter.formatDecimal(this.quote.getDealCount() / this.quote.getYesterdayVolume(), false));
                                break;
                            }
                            // Ordinal 1: inner and outer volume are always summed from ticks here,
                            // whatever the volume feed setting.
                            case 1: {
                                setDealOrCloseTextView(viewHolder.titleY);
                                if (this.quote.getLastPrice() == 0.0F) {
                                    TextView[] column = {viewHolder.cellA, viewHolder.cellB, viewHolder.cellC, viewHolder.cellD, viewHolder.cellE, viewHolder.cellF, viewHolder.cellG, viewHolder.cellH, viewHolder.cellI};
                                    for (int i = 0; i < column.length; i++) {
                                        column[i].setText("");
                                        applyColorAndBackground(0.0F, column[i]);
                                    }
                                    break;
                                }
                                List<RtSample> ticks = this.quote.getSamples();
                                viewHolder.cellA.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellB.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellC.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellD.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellE.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellF.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellG.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellH.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellI.setBackgroundColor(ColorPalette.cellBackground);
                                viewHolder.cellA.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getOpenPrice()));
                                applyColorAndBackground(this.quote.getOpenPrice(), viewHolder.cellA);
                                viewHolder.cellB.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getClosePrice()));
                                applyColorAndBackground(this.quote.getClosePrice(), viewHolder.cellB);
                                viewHolder.cellD.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getHighPrice()));
                                applyColorAndBackground(this.quote.getHighPrice(), viewHolder.cellD);
                                // On this page the price gate uses formatDecimal of the last
                                // price.
                                if (PriceFormatter.formatDecimal(this.quote.getClosePrice(), isIndex).compareTo("----") != 0) {
                                    viewHolder.cellE.setText(PriceFormatter.formatChange(spread));
                                    viewHolder.cellE.setTextColor(ColorPalette.changeColor(this.quote.getLastPrice(), this.quote.getClosePrice()));
                                } else {
                                    viewHolder.cellE.setText("----");
                                    viewHolder.cellE.setTextColor(-16776961);
                                }
                                viewHolder.cellG.setText(PriceFormatter.formatPrice(InfoMsg.stockCode, this.quote.getLowPrice()));
                                applyColorAndBackground(this.quote.getLowPrice(), viewHolder.cellG);
                                viewHolder.cellH.setText(PriceFormatter.formatVolume(this.quote.getDealCount(), decimalPlaces));
                                int size = ticks.size();
                                double innerVolume = 0.0;
                                double outerVolume = 0.0;
                                if (size != 0) {
                                    synchronized (ticks) {
                                        for (int i = 0; i < size; i++) {
                                            RtSample tick = ticks.get(i);
                                            if (LimitSide.resolveSide(tick.getPrice(), tick.getRatioA(), tick.getRatioB()) == LimitSide.IN) {
                                                innerVolume += tick.getDelta();
                                            } else if (LimitSide.resolveSide(tick.getPrice(), tick.getRatioA(), tick.getRatioB()) == LimitSide.OUT) {
                                                outerVolume += tick.getDelta();
                                            }
                                        }
                                    }
                                }
                                viewHolder.cellC.setText(innerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(innerVolume, decimalPlaces));
                                viewHolder.cellF.setText(outerVolume == 0.0 ? "0" : PriceFormatter.formatVolume(outerVolume, decimalPlaces));
                                String ratio = outerVolume == 0.0 && innerVolume != 0.0 ? "0.00"
                                        : PriceFormatter.formatDecimal(innerVolume != 0.0 ? (float) (outerVolume / innerVolume) : 0.0F, false);
                                viewHolder.cellI.setText(ratio);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                }
                // Once a page is drawn, the method returns without touching the stored identity.
                return;
            }
            // The identity does not match. The new market type, code and rank are stored and the
            // selection is updated, but no cells are drawn. The next call with the same symbol
            // passes the match and draws.
            this.marketType = commodity.getMarket();
            currentType = this.marketType;
            this.market = commodity.getCode();
            this.marketCode = commodity.getRank();
            updateSelectedItem();
            return;
        }
        // The symbol is unknown or unusable. All child views are removed, the identity is cleared,
        // and displayMode becomes NULL. The static currentType is left unchanged.
        removeAllViews();
        this.marketType = null;
        this.market = null;
        this.marketCode = null;
        this.displayMode = PageType.NULL;
    }

    /**
     * In each of these arrays, the position is the channel number; updateSelectedItem reads them
     * by channelNumber, so reordering entries changes which page a channel opens.
     */
    PageType[] stockItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
            PageType.W52_STOCK, PageType.Best5, PageType.Sector };
    PageType[] usStockItems = { PageType.BSD_STOCK, PageType.OHL_STOCK,
            PageType.W52_STOCK };
    PageType[] indexDataItems = { PageType.BSD_INDEX, PageType.OHL_INDEX,
            PageType.W52_INDEX };
    View headerView;
    View contentView;

    /**
     * Update the selected display item based on the current market type and
     * channel index.
     */
    private void updateSelectedItem() {
        // marketType must be non-null here, since a switch on a null enum throws
        // NullPointerException. channelNumber must also fit the chosen array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        switch (marketType) {
        case Warrant:
            displayMode = warrantItems[channelNumber];
            break;
        case ETF:
            displayMode = etfItems[channelNumber];
            break;
        case Future:
            displayMode = futureItems[channelNumber];
            break;
        case Stock:
        	String getcode = CommodityRepository.cache .
        			getCommodity(PortfolioManager.getDefaultItem()).getCode();
            // Only the exact, case-sensitive code "US" selects the shorter list; any other code
            // uses the full stock list.
            if ( getcode.compareTo("US") != 0 ) {
                displayMode = stockItems[channelNumber];
            } else {
            	// The US list has three entries, so channel 3 is folded onto index 2 (W52_STOCK).
            	// Channel 4 still indexes past the end.
            	if(channelNumber == 3){
            		displayMode = usStockItems[channelNumber - 1];
            	} else {
                displayMode = usStockItems[channelNumber];
                }
            }
          
            break;
        case Index:
            // Channel 0 gives OHL_INDEX and channels 1 and 2 both give W52_INDEX, so the NULL
            // entry is skipped.
            if (channelNumber == 0) {
                displayMode = indexItems[channelNumber + 1];
            } else if (channelNumber == 1) {
                displayMode = indexItems[channelNumber + 1];
            } else {
                displayMode = indexItems[channelNumber];
            }
            break;
        case MarketIndex:
            // indexDataItems has three entries, so channel 3 reuses index 2 (W52_INDEX).
            if (channelNumber == 3) {
                displayMode = indexDataItems[channelNumber - 1];
            } else {
                displayMode = indexDataItems[channelNumber];
            }
            break;
        case Forex:
            displayMode = forexItems[channelNumber];
            break;
        // Markets not listed keep the previous displayMode.
        default:
            break;
        }
    }

    /**
     * Zero is shown as blue text on pale yellow, and quote is not read. Any other value takes its
     * text and background colors from the quote's high, open and previous close, so quote must be
     * non-null then.
     */
    private void applyColorAndBackground(float val, TextView textView) {
        if (val == 0) {
            textView.setTextColor(Color.BLUE);
            textView.setBackgroundColor(ColorPalette.paleYellowColor);
        } else {
            final int color = ColorPalette.pickColorExcludingBounds(quote
                    .getHighPrice(), quote.getOpenPrice(), quote.getLastPrice(), val);
            textView.setTextColor(color);
            textView.setBackgroundColor(ColorPalette.pickColorWithFlat(quote
                    .getHighPrice(), quote.getOpenPrice(), quote.getLastPrice(), val,
                    false));
        }
    }
    
    /**
     * As above for zero. A non-zero value changes only the text color and leaves the background as
     * it was, including a pale yellow set by an earlier zero.
     */
    private void applyTextColor(float val, TextView textView) {
        if (val == 0) {
            textView.setTextColor(Color.BLUE);
            textView.setBackgroundColor(ColorPalette.paleYellowColor);
        } else {
            textView.setTextColor(ColorPalette.pickChangeColorByValue( quote
                    .getHighPrice(), quote.getOpenPrice(), quote.getLastPrice(), val));
        }
    }

    private void showBrokerDialog(float x) {
        // A tap on the right half counts as sell. getWidth() / 2 is integer division, e.g. width
        // 481 gives 240, so x = 240.5 is already sell.
        boolean isSell = (x > getWidth() / 2);
        AlertDialog.Builder builder;
        // With no depth data, no dialog is built and the dialog field keeps its previous value.
        if (quote.getDepth() != null) {
            String message = "";
            String messageAsk = "";
            String messageBid = "";
            final RealtimeQuoteCache.Depth depth = quote.getDepth();
            messageAsk = "";
            // Each ask level becomes "broker<TAB>price張", then detail price text, a space and
            // volume text, followed by a blank line.
            for (int j = 0; j < depth.getAsks().size(); ++j) {
                RealtimeQuoteCache.Depth.DepthLevel level = depth
                        .getAsks().get(j);
                messageAsk += level.getBroker()
                        .getName()
                        + "\t";
                messageAsk += PriceFormatter.format( level.getPrice(), decimalPlaces)
                        + "張\n";
                if (level.getEmergingItem() != null) {
                    messageAsk += level.getEmergingItem()
                            .getName()
                            + " ";
                    messageAsk += level.getEmergingItem()
                            .getLabel() + "\n\n";
                } else {
                    messageAsk += "No Information" + " " + "\n\n";
                }
            }
            messageBid = "";
            // Bid levels are formatted the same way as ask levels.
            for (int j = 0; j < depth.getBids().size(); ++j) {
                RealtimeQuoteCache.Depth.DepthLevel level = depth
                        .getBids().get(j);
                messageBid += level.getBroker().getName()
                        + "\t";
                messageBid += PriceFormatter.format( level.getPrice(), decimalPlaces)
                        + "張\n";
                if (level.getEmergingItem() != null) {
                    messageBid += level.getEmergingItem()
                            .getName()
                            + " ";
                    messageBid += level.getEmergingItem()
                            .getLabel() + "\n\n";
                } else {
                    messageBid += "No Information" + " " + "\n\n";
                }
            }
            // The shown text and the emptiness check below use the same side.
            if (isSell) {
                message = messageAsk;
            } else {
                message = messageBid;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            // The dialog field is replaced even when the check below decides not to show it.
            builder = new AlertDialog.Builder(getContext());
            dialog = builder
                    .setTitle(
                            isSell ? getResources().getString(
                                    R.string.InfoMsg_BrokerSell) : getResources()
                                    .getString(R.string.InfoMsg_BrokerBuy))
                    .setMessage(message)
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            if (isSell) {
                if (depth.getAsks().size() > 0) {
                    dialog.show();
                }
            } else {
                if (depth.getBids().size() > 0) {
                    dialog.show();
                }
            }

        }

    }

    /**
     * Show the selection dialog for choosing the display mode.
     */
    public void showSelectionDialog() {
        if (marketType == null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        // Dispatch is by ordinal, so inserting or reordering MarketType constants changes which
        // list each market gets. Unlisted ordinals, including 0 and 5, fall to the default list.
        switch (marketType.ordinal()) {
        case 2:
            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            R.array.select_dialog_warrant,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Each case's position has to match the row order of the
                                    // string array in the resource. A row with no case leaves
                                    // displayMode unchanged and the dialog open.
                                    switch (which) {
                                    case 0:
                                        displayMode = PageType.BSD_STOCK;
                                        updateTypeIndex();
                                        // The field is named explicitly because the parameter
                                        // named dialog shadows it. hide() keeps the dialog object,
                                        // and removeAllViews() empties the panel after the type
                                        // index is updated.
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 1:
                                        displayMode = PageType.OHL_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 2:
                                        displayMode = PageType.INFO_WARRANT;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 3:
                                        displayMode = PageType.Best5;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            // Every branch stores the new dialog in the field before show(), so the click handlers
            // hide this instance and not an older one.
            dialog.show();
            break;
        case 1:
        	
            // This code picks the list's resource id and is evaluated once, when the dialog is
            // built.
            final int selectedItems = CommodityRepository.cache .
        			getCommodity(PortfolioManager.getDefaultItem()).getCode().compareTo("US") != 0 ? R.array.select_dialog_stock
                    : R.array.select_dialog_stock_us;

            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            selectedItems,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {

                                	// The US check runs again at click time, so the branch taken
                                	// depends on the default item when the row is clicked, not
                                	// when the list was built.
                                	if(CommodityRepository.cache .
                                			getCommodity(PortfolioManager.getDefaultItem()).getCode().compareTo("US") != 0){
                                		
                                		// The non-US list maps four rows, ending with Best5.
                                		// Sector, the fifth entry of stockItems, has no row here.
                                		switch (which) {
                                        case 0:
                                            displayMode = PageType.BSD_STOCK;
                                            updateTypeIndex();
                                            InfoMsg.this.dialog.hide();
                                            InfoMsg.this.removeAllViews();
                                            break;
                                        case 1:
                                            displayMode = PageType.OHL_STOCK;
                                            updateTypeIndex();
                                            InfoMsg.this.dialog.hide();
                                            InfoMsg.this.removeAllViews();
                                            break;
                                        case 2:
                                            displayMode = PageType.W52_STOCK;
                                            updateTypeIndex();
                                            InfoMsg.this.dialog.hide();
                                            InfoMsg.this.removeAllViews();
                                            break;
                                        case 3:
                                            displayMode = PageType.Best5;
                                            updateTypeIndex();
                                            InfoMsg.this.dialog.hide();
                                            InfoMsg.this.removeAllViews();
                                            break;
                                        default:
                                            break;
                                        }
                                		
                                	} else {
                                		
                                		 // The US list maps three rows, matching usStockItems.
                                		 switch (which) {
                                         case 0:
                                             displayMode = PageType.BSD_STOCK;
                                             updateTypeIndex();
                                             InfoMsg.this.dialog.hide();
                                             InfoMsg.this.removeAllViews();
                                             break;
                                         case 1:
                                             displayMode = PageType.OHL_STOCK;
                                             updateTypeIndex();
                                             InfoMsg.this.dialog.hide();
                                             InfoMsg.this.removeAllViews();
                                             break;
                                         case 2:
                                             displayMode = PageType.W52_STOCK;
                                             updateTypeIndex();
                                             InfoMsg.this.dialog.hide();
                                             InfoMsg.this.removeAllViews();
                                             break;
                                         default:
                                             break;
                                         }	
                                		
                                	}
                                }

                            })
                    .setNegativeButton(R.string.cancal_btn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
            break;
        // The four rows follow the order of futureItems: BSD_STOCK, OHL_STOCK, INFO_FUTURE, Best5.
        case 4:
            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            R.array.select_dialog_future,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case 0:
                                        displayMode = PageType.BSD_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 1:
                                        displayMode = PageType.OHL_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 2:
                                        displayMode = PageType.INFO_FUTURE;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 3:
                                        displayMode = PageType.Best5;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
            break;
        // This list has no BSD row: row 0 is OHL_INDEX and row 1 is W52_INDEX. It matches
        // indexItems without its NULL entry.
        case 3:
            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            R.array.select_dialog_index,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case 0:
                                        displayMode = PageType.OHL_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 1:
                                        displayMode = PageType.W52_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
            break;
        // The three rows match indexDataItems in order.
        case 6:
            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            R.array.select_dialog_marketindex,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case 0:
                                        displayMode = PageType.BSD_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 1:
                                        displayMode = PageType.OHL_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 2:
                                        displayMode = PageType.W52_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
            break;
        // Row 2 maps to W52_INDEX, not W52_STOCK, matching the last entry of forexItems.
        default:
            dialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(
                            R.array.select_dialog_defalut,
                            checkedItem,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case 0:
                                        displayMode = PageType.BSD_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 1:
                                        displayMode = PageType.OHL_STOCK;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    case 2:
                                        displayMode = PageType.W52_INDEX;
                                        updateTypeIndex();
                                        InfoMsg.this.dialog.hide();
                                        InfoMsg.this.removeAllViews();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
        }

    }

  View infoLayout;
  View infoMain;

  // page currently shown, BSD by default

  /**
   * Maps the market type and current page to the list position (checkedItem) and channel. A page
   * with no case here leaves both values as they were.
   */
  private void updateTypeIndex() {
    if (marketType == null)
      return;

    switch (marketType) {
      case Warrant: {
        switch (displayMode) {
          case BSD_STOCK:
            checkedItem = 0;
            channelNumber = 0;
            break;
          case OHL_STOCK:
            checkedItem = 1;
            channelNumber = 1;
            break;
          case INFO_WARRANT:
            checkedItem = 2;
            channelNumber = 2;
            break;
          case Best5:
            checkedItem = 3;
            channelNumber = 3;
            break;
          case Sector:
            checkedItem = 4;
            channelNumber = 4;
            break;
        }
      }
        break;
      case Stock:
        // The US branch is chosen from the default portfolio item's commodity, not from stockCode.
        // US stocks have only three pages, so Best5 and Sector keep the previous indices.
        if (CommodityRepository.cache
                .getCommodity(PortfolioManager.getDefaultItem()).getCode()
                .compareTo("US") != 0) {
          switch (displayMode) {
            case BSD_STOCK:
              checkedItem = 0;
              channelNumber = 0;
              break;
            case OHL_STOCK:
              checkedItem = 1;
              channelNumber = 1;
              break;
            case W52_STOCK:
              checkedItem = 2;
              channelNumber = 2;
              break;
            case Best5:
              checkedItem = 3;
              channelNumber = 3;
              break;
            case Sector:
              checkedItem = 4;
              channelNumber = 4;
              break;
          }
        } else {
          switch (displayMode) {
            case BSD_STOCK:
              checkedItem = 0;
              channelNumber = 0;
              break;
            case OHL_STOCK:
              checkedItem = 1;
              channelNumber = 1;
              break;
            case W52_STOCK:
              checkedItem = 2;
              channelNumber = 2;
              break;
          }
        }
        break;
      case ETF:
        // Same split as Stock, with the test inverted: US ETFs get only the first three pages.
        if (CommodityRepository.cache
                .getCommodity(PortfolioManager.getDefaultItem()).getCode()
                .compareTo("US") == 0) {
          switch (displayMode) {
            case BSD_STOCK:
              checkedItem = 0;
              channelNumber = 0;
              break;
            case OHL_STOCK:
              checkedItem = 1;
              channelNumber = 1;
              break;
            case W52_STOCK:
              checkedItem = 2;
              channelNumber = 2;
              break;
          }
        } else {
          switch (displayMode) {
            case BSD_STOCK:
              checkedItem = 0;
              channelNumber = 0;
              break;
            case OHL_STOCK:
              checkedItem = 1;
              channelNumber = 1;
              break;
            case W52_STOCK:
              checkedItem = 2;
              channelNumber = 2;
              break;
            case Best5:
              checkedItem = 3;
              channelNumber = 3;
              break;
            case Sector:
              checkedItem = 4;
              channelNumber = 4;
              break;
          }
        }
        break;
      // For Index, channelNumber is one below checkedItem (OHL_INDEX gives 1 and 0), unlike every
      // other market, where the two are equal.
      case Index:
        switch (displayMode) {
          case OHL_INDEX:
            checkedItem = 1;
            channelNumber = 0;
            break;
          case W52_INDEX:
            checkedItem = 2;
            channelNumber = 1;
            break;
        }
        break;
      case MarketIndex:
        switch (displayMode) {
          case BSD_INDEX:
            checkedItem = 0;
            channelNumber = 0;
            break;
          case OHL_INDEX:
            checkedItem = 1;
            channelNumber = 1;
            break;
          case W52_INDEX:
            checkedItem = 2;
            channelNumber = 2;
            break;
        }
        break;
      case Future: {
        // page types matched by their position in PageType
        int ordinal = displayMode.ordinal();
        switch (ordinal) {
          case 0:
            checkedItem = 0;
            channelNumber = 0;
            break;
          case 1:
            checkedItem = 1;
            channelNumber = 1;
            break;
          case 3:
            checkedItem = 3;
            channelNumber = 3;
            break;
          case 4:
            checkedItem = 2;
            channelNumber = 2;
            break;
        }
      }
        break;
      default: {
        // page types matched by their position in PageType
        int ordinal = displayMode.ordinal();
        switch (ordinal) {
          case 0:
            checkedItem = 0;
            channelNumber = 0;
            break;
          case 1:
            checkedItem = 1;
            channelNumber = 1;
            break;
          case 7:
            checkedItem = 2;
            channelNumber = 2;
            break;
        }
      }
        break;
    }
  }

  /**
   * setFormPref reads this value back through PageType.fromIndex.
   */
  public int getShowTypeID() {
    return displayMode.toIndex();
  }

  public void setStockCode(String stockCode) {
    // A null code, one missing from either cache, or an empty default item clears the view and
    // nulls marketCode, so callers must handle a null marketCode.
    if (stockCode == null
            || !PortfolioManager.cacheBySymbol.containsKey(stockCode)
            || PortfolioManager.getDefaultItem().compareTo("") == 0
            || !CommodityRepository.cache.hasCommodity(stockCode)) {
      removeAllViews();
      marketType = null;
      market = null;
      marketCode = null;
      return;
    }

    // stockCode is static, so setting it here changes the value for every InfoMsg instance.
    this.stockCode = stockCode;
    CommodityRepository repo = CommodityRepository.cache.getCommodity(stockCode);
    marketType = repo.getMarket();
    // currentType is static as well and is read by setFormPref after this call.
    currentType = marketType;

    updateSelectedItem();

    isIndex = false;
    isHongKong = false;
    if (repo.getMarket() == SecurityType.Index
            || repo.getMarket() == SecurityType.MarketIndex) {
      isIndex = true;
    }
    market = repo.getCode();
    if (market.equals("HK"))
      isHongKong = true;
    marketCode = repo.getRank();
  }

  public void setFormPref(CommodityInfo cInfo) {
    String default_stockCode = PortfolioManager.getDefaultItem();
    // Only applies when the saved preference is for the current default item. Page and indices are
    // restored before setStockCode so the state is already set when it runs.
    if (cInfo.getCommodity().compareTo(default_stockCode) == 0) {
      displayMode = PageType.fromIndex(cInfo.getShowTypeId());
      checkedItem = cInfo.getTypeNumber();
      channelNumber = cInfo.getChannelNumber();
      setStockCode(cInfo.getCommodity());

      removeAllViews();

      if (currentType == null || currentType == SecurityType.ETF
              || !CommodityRepository.cache.hasCommodity(default_stockCode)) {
        return;
      }
    }
  }

  /**
   * One static listener is shared by all instances; each call replaces the previous one.
   */
  public static void setOnRunDataListener(Callback listener) {
    clearCallback = listener;
  }

  /**
   * Does nothing when no listener has been registered.
   */
  private static void notifyRunData() {
    if (clearCallback != null)
      clearCallback.onAction();
  }

  /**
   * viewHolder must be populated before this is called, or the first line throws.
   */
  private void showAllViews() {
    viewHolder.cellM.setVisibility(View.VISIBLE);
    viewHolder.cellN.setVisibility(View.VISIBLE);
    viewHolder.cellO.setVisibility(View.VISIBLE);
    viewHolder.cellP.setVisibility(View.VISIBLE);
    viewHolder.cellQ.setVisibility(View.VISIBLE);
    viewHolder.cellR.setVisibility(View.VISIBLE);
    viewHolder.cellS.setVisibility(View.VISIBLE);
    viewHolder.cellT.setVisibility(View.VISIBLE);

    if (TabFragment.isRefreshing) {
    }
  }

  public void showToast(String message) {
    ToastHelper.showToast(getContext(), message);
  }

  // gray or black background, optionally white text
  private TextView styleView(TextView view, boolean grayBackground, boolean whiteText) {
    if (grayBackground) {
      view.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
    } else {
      view.setBackgroundColor(Color.BLACK);
    }
    if (whiteText) {
      view.setTextColor(Color.WHITE);
    }
    return view;
  }

  private void reset() {
  }

  private class SectorAdapter extends BaseAdapter {
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    private SectorViewHolder holder;

    @Override
    public int getCount() {
      // historyNames must hold at least as many entries as sectorNames, or getView throws
      // IndexOutOfBoundsException.
      return sectorNames.size();
    }

    @Override
    public Object getItem(int position) {
      return sectorNames.get(position);
    }

    @Override
    public long getItemId(int position) {
      return sectorNames.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      holder = new SectorViewHolder();
      convertView = inflater.inflate(R.layout.layout_root_sector, null);
      holder.label01 = (TextView) convertView
              .findViewById(R.id.info_label01);
      holder.label02 = (TextView) convertView
              .findViewById(R.id.info_label02);

      Paint pa = new Paint();
      // Copying the label's paint makes the measurement use its text size and typeface, giving a
      // width in pixels comparable to the dimension resource.
      pa.set(holder.label01.getPaint());
      pa.measureText(sectorNames.get(position));

      // a name wider than the fixed column takes its own width
      if (getResources().getDimensionPixelSize(
              R.dimen.q98_infoMsg_sector_textview_width) < pa
              .measureText(sectorNames.get(position))) {
        // The first label grows to fit the name, and the second fills the remaining space.
        holder.label01.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        holder.label02.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
      } else {
        // Otherwise the first label keeps the fixed column width so names line up across rows.
        holder.label01
                .setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                        getResources()
                                .getDimensionPixelSize(
                                        R.dimen.q98_infoMsg_sector_textview_width),
                        LinearLayout.LayoutParams.FILL_PARENT));
      }

      holder.label01.setText(sectorNames.get(position));
      holder.label02.setText(historyNames.get(position));

      convertView.setTag(viewHolder);

      int fontheight = convertView.getHeight();

      // The trend product draws the whole row and both labels on gray with white text.
      if (Quadetec.isTrendProduct()) {
        ((LinearLayout) convertView.findViewById(R.id.linearLayout_sector))
                .setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
        styleView(holder.label01, true, true);
        styleView(holder.label02, true, true);
      }

      return convertView;
    }

    class SectorViewHolder {
      TextView label01;
      TextView label02;
    }
  }

  class InfoViews {


    FontFitTextView cellZ;

    LinearLayout sectionRow1;
    LinearLayout sectionRow2;
    LinearLayout sectionRow3;
    LinearLayout sectionRow4;
    LinearLayout sectionRow5;
    LinearLayout sectionRow6;
    LinearLayout sectionRow7;
    LinearLayout sectionRow8;
    LinearLayout sectionRow9;
    LinearLayout sectionRow10;

    TextView titleU;
    TextView titleV;
    TextView titleW;
    TextView titleX;
    TextView titleY;
    TextView text5View;
    TextView text6View;

    FontFitTextView cellA;
    ImageView highArrow;
    ImageView lowArrow;
    ImageView rateArrow;
    ImageView openArrow;
    ImageView closeArrow;
    ImageView priceArrow;
    ImageView changeArrow;

    FontFitTextView cellB;
    FontFitTextView cellC;
    FontFitTextView cellD;
    FontFitTextView cellE;
    FontFitTextView cellF;
    FontFitTextView cellG;
    FontFitTextView cellH;
    FontFitTextView cellI;
    FontFitTextView cellJ;
    FontFitTextView cellK;
    FontFitTextView cellL;
    FontFitTextView cellM;
    FontFitTextView cellN;
    FontFitTextView cellO;
    FontFitTextView cellP;
    FontFitTextView cellQ;
    FontFitTextView cellR;

    FontFitTextView cellS;
    FontFitTextView cellT;

    ImageView bidArrow;
    ImageView askArrow;
    ImageView volumeArrow;

    FontFitTextView cellAA;
    FontFitTextView cellAB;
    FontFitTextView cellAC;
    FontFitTextView cellAD;
    FontFitTextView cellAE;
    FontFitTextView cellAF;
    FontFitTextView cellAG;
    FontFitTextView cellAH;
    FontFitTextView cellAI;
    FontFitTextView cellAJ;
    FontFitTextView cellAK;
    FontFitTextView cellAL;
    FontFitTextView cellAM;
    FontFitTextView cellAN;
    FontFitTextView cellAO;
    FontFitTextView cellAP;
    FontFitTextView cellAQ;
    FontFitTextView cellAR;
    FontFitTextView cellAS;

    ListView stockList;
  }
}
