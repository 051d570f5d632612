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
import com.quadetec.android.quadetec.data.util.SecurityType;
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

	float downX;
	float downY;
	float startY;
	float endY;
	Activity hostActivity;

	Activity activity;

	public CrosshairView priceChart;

	public SpreadChartView timeChart;

	public IndexChartView indexChart;

	ViewHolder viewHolder;

	private SecurityType marketType;

	private String market;

	RealtimeQuoteCache quote;

	public String bsdCode, ohlCode, w52Code, best5Code, bsdIndexCode,
			ohlIndexCode, w52IndexCode, sectorCode;
	View miniView;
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

	int colorMode = 1;

	private boolean loading = false;

	private boolean longPressArmed = false;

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

}
