/*
 * Charts a portfolio's value over time against the daily bars of a market benchmark chosen by the
 * app's market. onCreate loads the stored transactions, splits them into cash and trade records,
 * and asks for benchmark and holding quotes. buildAssetPoints then lays one point per benchmark
 * bar from the cash records, and updateAssetValues adds each traded symbol's holdings on top.
 * Quote ticks, a benchmark lookup answer and the period buttons all rerun these two steps, in that
 * order and under the assetPoints lock, then redraw. The public show and layout methods fill the
 * value readouts and axis labels around the charts.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PlaceholderPriceBar;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.Transaction.TransactionType;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache.ItemUpdateListener;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.CrossLineView;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.AppResources;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StockManageAssestChart extends ParentActivity {

	/**
	 * One chart point, keyed by a benchmark bar's packed date; value and cost start as cash totals
	 * or NaN and are then adjusted in place by updateAssetValues.
	 */
	public class AssetPoint {
		/**
		 * Packed date copied from the benchmark bar, so it can be compared directly with other bar
		 * dates.
		 */
		private int date;
		private double value;
		/**
		 * After updateAssetValues this holds the change from the previous point's value, rounded
		 * toward zero to cents, not a purchase cost.
		 */
		private double cost;
		/**
		 * Fixed at construction by truncating the cash amount to an int; the setters leave it
		 * unchanged.
		 */
		private int roundedValue;

		public AssetPoint(int d, double v, double c, int rv) {
			date = d;
			value = v;
			cost = c;
			roundedValue = rv;
		}

		public void setValue(double _value) {
			value = _value;
		}

		public void setCost(double _cost) {
			cost = _cost;
		}

		public int getDate() {
			return date;
		}

		public double getValue() {
			return value;
		}

		public double getCost() {
			return cost;
		}

		public int getRoundedValue() {
			return roundedValue;
		}
	}

	/**
	 * This nested Period, not the imported QuoteCache.Period, is what the period field and
	 * getPeriod use; bar requests spell out QuoteCache.Period.DAILY in full.
	 */
	public static enum Period {
		threeMonth, sixMonth, yearToDate, oneYear, threeYear
	}

	/**
	 * Static, so the table chosen by the latest onCreate is shared by every instance of this
	 * activity.
	 */
	private static String tableName;
	private List<Transaction> records;
	private List<Transaction> cashRecords;
	private List<Transaction> tradeRecords;
	/**
	 * Distinct traded symbols in first-trade order; requestQuotes appends the benchmark to this
	 * list before loading quotes.
	 */
	private List<String> symbols = new ArrayList<String>();
	private RelativeLayout chartFrame;

	// layout
	private LinearLayout topLayout;
	private LinearLayout secondLayout;
	private LinearLayout lineLayout;
	private MainButton threeMonthButton;
	private MainButton sixMonthButton;
	private MainButton yearToDateButton;
	private MainButton oneYearButton;
	private MainButton threeYearButton;
	private TextView titleText;
	private TextView dateText;
	private TextView valueText;
	private TextView secondDateText;
	private TextView secondValueText;
	private TextView mainValueText1;
	private TextView mainValueText2;
	private TextView mainValueText3;
	private TextView mainValueText4;
	private TextView mainValueText5;
	private TextView mainValueText6;
	private TextView subValueText1;
	private TextView subValueText2;
	private TextView subValueText3;

	StockManageMainChart mainChart;
	private StockManageSubChart subChart;
	private CrossLineView crossLineView;

	/**
	 * Rebuilt in place, never replaced, so the list object can serve as the lock that every
	 * rebuild holds.
	 */
	public List<AssetPoint> assetPoints = new ArrayList<AssetPoint>();
	private Period period = Period.threeMonth;

	/**
	 * Picked once, when the class loads, from the market flags; the part before the colon is what
	 * the lookup query sends.
	 */
	static final String benchmarkSymbol = Quadetec.isTaiwanMarket() ? "^tse01:TW"
			: Quadetec.isUsMarket() ? "^DJI:US" : "000001:SS";

	/**
	 * Each tick rebuilds the points from scratch on the UI thread, so a tick never sees a
	 * half-built list. The sub chart exists only outside the trend product, hence the guard before
	 * its redraw.
	 */
	private ItemUpdateListener quoteListener = new ItemUpdateListener() {
		@Override
		public void onItemUpdated(PortfolioEntry entry) {
			StockManageAssestChart.this.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (assetPoints) {
						buildAssetPoints();
						updateAssetValues();
						mainChart.invalidate();
						if (!Quadetec.isTrendProduct())
							subChart.invalidate();
					}
					Log.d("ss", "assest chart update");
				}
			});
		}
	};

	/** The benchmark's lookup answer: once it is known, its bars are asked for. */
	private final BenchmarkListener benchmarkListener = new BenchmarkListener();

	/**
	 * Serves as both the change and the ready callback, so either repository event leads to the
	 * same check.
	 */
	private class BenchmarkListener implements CommodityRepository.ChangeCallback, CommodityRepository.ReadyCallback {
		public void onChange() {
			onReady();
		}

		public void onReady() {
			runOnUiThread(new Runnable() {
				public void run() {
					// Events for other commodities are ignored; the listeners stay registered
					// until the benchmark itself is known.
					if (!CommodityRepository.cache.hasCommodity(benchmarkSymbol)) return;
					// Both listeners are dropped before requestQuotes runs. If cacheBySymbol still
					// lacks the benchmark, requestQuotes registers them again and sends the lookup
					// once more.
					CommodityRepository.setChangeListener(null);
					CommodityRepository.setReadyListener(null);
					requestQuotes();
				}
			});
		}
	}

	/**
	 * One listener serves all five buttons: it stores the chosen period, keeps exactly one button
	 * selected, and rebuilds the points.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == AppResources.IdRes.button1) {
				period = Period.threeMonth;
				threeMonthButton.setSelected(true);
				sixMonthButton.setSelected(false);
				yearToDateButton.setSelected(false);
				oneYearButton.setSelected(false);
				threeYearButton.setSelected(false);
			} else if (id == AppResources.IdRes.button2) {
				period = Period.sixMonth;
				threeMonthButton.setSelected(false);
				sixMonthButton.setSelected(true);
				yearToDateButton.setSelected(false);
				oneYearButton.setSelected(false);
				threeYearButton.setSelected(false);
			} else if (id == AppResources.IdRes.button3) {
				period = Period.yearToDate;
				threeMonthButton.setSelected(false);
				sixMonthButton.setSelected(false);
				yearToDateButton.setSelected(true);
				oneYearButton.setSelected(false);
				threeYearButton.setSelected(false);
			} else if (id == AppResources.IdRes.button4) {
				period = Period.oneYear;
				threeMonthButton.setSelected(false);
				sixMonthButton.setSelected(false);
				yearToDateButton.setSelected(false);
				oneYearButton.setSelected(true);
				threeYearButton.setSelected(false);
			} else if (id == AppResources.IdRes.button5) {
				period = Period.threeYear;
				threeMonthButton.setSelected(false);
				sixMonthButton.setSelected(false);
				yearToDateButton.setSelected(false);
				oneYearButton.setSelected(false);
				threeYearButton.setSelected(true);
			}

			synchronized (assetPoints) {
				buildAssetPoints();
				updateAssetValues();
				mainChart.invalidate();
				if (!Quadetec.isTrendProduct())
					subChart.invalidate();
			}
			// The cross line and the readouts refer to the old point set, so they are hidden and
			// cleared after the rebuild.
			crossLineView.setVisibility(View.GONE);
			dateText.setText("");
			valueText.setText("");
			if (!Quadetec.isTrendProduct()) {
				secondDateText.setText("");
				secondValueText.setText("");
			}

		}

	};

	/**
	 * Order matters here. Records are loaded and split, views are found and styled, listeners are
	 * attached, quotes are requested, and only then are the points built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Quadetec.isTrendProduct())
			setContentView(AppResources.LayoutRes.assest_chart_fortrend);
		else
			setContentView(AppResources.LayoutRes.assest_chart);
		// The "access" extra must be present; a missing one fails on the equals call below.
		Bundle extras = getIntent().getExtras();
		String access = extras.getString("access");
		if (access.equals("Stock")) {
			tableName = "stockmanage_zh_tw_details";
		} else {
			tableName = "stockmanage_details";
		}
		int accountType = StockManage_portfolio_managementV2.mode
				.toCode();
		TradeRepository tradeRepo = new TradeRepository(getBaseContext(),
				tableName, accountType);
		// Ascending by date, then by timestamp. buildAssetPoints relies on this order because it
		// walks the cash records with a single forward index.
		records = tradeRepo.queryTradesOrdered("date ,timestamp asc");
		tradeRepo.close();

		// Cash records with a price of 0 are dropped. Every record that is not Cash, whatever its
		// type, is treated as a trade.
		cashRecords = new ArrayList<Transaction>();
		tradeRecords = new ArrayList<Transaction>();
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getType() == TransactionType.Cash) {
				if (records.get(i).getPrice() != 0) {
					cashRecords.add(records.get(i));
				}
			} else {
				tradeRecords.add(records.get(i));
			}
		}

		chartFrame = (RelativeLayout) findViewById(AppResources.IdRes.tachartframe);
		titleText = (TextView) findViewById(AppResources.IdRes.assestTitle);
		topLayout = (LinearLayout) findViewById(AppResources.IdRes.linearlayout1);
		if (!Quadetec.isTrendProduct())
			secondLayout = (LinearLayout) findViewById(AppResources.IdRes.linearlayout2);
		if (Quadetec.isTrendProduct())
			lineLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_line);
		threeMonthButton = (MainButton) findViewById(AppResources.IdRes.button1);
		sixMonthButton = (MainButton) findViewById(AppResources.IdRes.button2);
		yearToDateButton = (MainButton) findViewById(AppResources.IdRes.button3);
		oneYearButton = (MainButton) findViewById(AppResources.IdRes.button4);
		threeYearButton = (MainButton) findViewById(AppResources.IdRes.button5);
		mainChart = (StockManageMainChart) findViewById(AppResources.IdRes.mainChart);
		subChart = (StockManageSubChart) findViewById(AppResources.IdRes.subChart);
		crossLineView = (CrossLineView) findViewById(AppResources.IdRes.crossLine);
		dateText = (TextView) findViewById(AppResources.IdRes.dateText1);
		valueText = (TextView) findViewById(AppResources.IdRes.valueText1);
		if (!Quadetec.isTrendProduct()) {
			secondDateText = (TextView) findViewById(AppResources.IdRes.dateText2);
			secondValueText = (TextView) findViewById(AppResources.IdRes.valueText2);
		}
		mainValueText1 = (TextView) findViewById(AppResources.IdRes.mainValueText1);
		mainValueText2 = (TextView) findViewById(AppResources.IdRes.mainValueText2);
		mainValueText3 = (TextView) findViewById(AppResources.IdRes.mainValueText3);
		mainValueText4 = (TextView) findViewById(AppResources.IdRes.mainValueText4);
		mainValueText5 = (TextView) findViewById(AppResources.IdRes.mainValueText5);
		mainValueText6 = (TextView) findViewById(AppResources.IdRes.mainValueText6);
		if (!Quadetec.isTrendProduct()) {
			subValueText1 = (TextView) findViewById(AppResources.IdRes.subValue1_Text1);
			subValueText2 = (TextView) findViewById(AppResources.IdRes.subValue1_Text2);
			subValueText3 = (TextView) findViewById(AppResources.IdRes.subValue1_Text3);
		}

		if (Quadetec.isTrendProduct())
			lineLayout.setVisibility(View.VISIBLE);

		// Dark colours apply only to the trend product with the dark theme; every other case takes
		// the light branch.
		if (Quadetec.isTrendProduct() && TabFragment.darkTheme) {
			topLayout.setBackgroundColor(Color.BLACK);
			if (!Quadetec.isTrendProduct())
				secondLayout.setBackgroundColor(Color.BLACK);
			lineLayout.setBackgroundColor(Color.parseColor("#777777"));
			dateText.setTextColor(Color.WHITE);
			valueText.setTextColor(Color.WHITE);
			if (!Quadetec.isTrendProduct()) {
				secondDateText.setTextColor(Color.WHITE);
				secondValueText.setTextColor(Color.WHITE);
			}
			mainValueText1.setTextColor(Color.WHITE);
			mainValueText2.setTextColor(Color.WHITE);
			mainValueText3.setTextColor(Color.WHITE);
			mainValueText4.setTextColor(Color.WHITE);
			mainValueText5.setTextColor(Color.WHITE);
			mainValueText6.setTextColor(Color.WHITE);
			if (!Quadetec.isTrendProduct()) {
				subValueText1.setTextColor(Color.WHITE);
				subValueText2.setTextColor(Color.WHITE);
				subValueText3.setTextColor(Color.WHITE);
			}
		} else {
			topLayout.setBackgroundColor(Color.WHITE);
			if (!Quadetec.isTrendProduct())
				secondLayout.setBackgroundColor(Color.WHITE);
			// the line layout only exists in the trend layout
			if (Quadetec.isTrendProduct())
				lineLayout.setBackgroundColor(Color.parseColor("#ff" + "000000"));
			dateText.setTextColor(Color.BLACK);
			valueText.setTextColor(Color.BLACK);
			if (!Quadetec.isTrendProduct()) {
				secondDateText.setTextColor(Color.BLACK);
				secondValueText.setTextColor(Color.BLACK);
			}
			mainValueText1.setTextColor(Color.BLACK);
			mainValueText2.setTextColor(Color.BLACK);
			mainValueText3.setTextColor(Color.BLACK);
			mainValueText4.setTextColor(Color.BLACK);
			mainValueText5.setTextColor(Color.BLACK);
			mainValueText6.setTextColor(Color.BLACK);
			if (!Quadetec.isTrendProduct()) {
				subValueText1.setTextColor(Color.BLACK);
				subValueText2.setTextColor(Color.BLACK);
				subValueText3.setTextColor(Color.BLACK);
			}
		}

		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		// The screen width is converted to density-independent pixels. For example, 1080 px at
		// density 3 gives 360, which is under 600 and selects the smaller button text.
		int densityDpi = (int) (m.widthPixels / m.density);
		if (densityDpi < 600) {
			float buttonTextsize = getResources().getDimension(
					AppResources.DimenRes.assest_button_textSize_2);
			threeMonthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					buttonTextsize);
			sixMonthButton
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextsize);
			yearToDateButton
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextsize);
			oneYearButton
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextsize);
			threeYearButton
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextsize);
		}

		threeMonthButton.setOnClickListener(buttonClickListener);
		sixMonthButton.setOnClickListener(buttonClickListener);
		yearToDateButton.setOnClickListener(buttonClickListener);
		oneYearButton.setOnClickListener(buttonClickListener);
		threeYearButton.setOnClickListener(buttonClickListener);
		threeMonthButton.setSelected(true);

		// Button width is a character count times text size times 1.2, in pixels. For example, a
		// 30 px text gives 3 × 30 × 1.2 = 108 px, and the year-to-date button always gets 4
		// characters.
		if (Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct()
				|| Quadetec.isQuadetecProduct()) {
			ViewGroup.LayoutParams param1 = threeMonthButton
					.getLayoutParams();
			param1.width = (int) (3 * threeMonthButton.getTextSize() * 1.2);
			ViewGroup.LayoutParams param2 = sixMonthButton.getLayoutParams();
			param2.width = (int) (3 * sixMonthButton.getTextSize() * 1.2);
			ViewGroup.LayoutParams param3 = yearToDateButton
					.getLayoutParams();
			param3.width = (int) (4 * yearToDateButton.getTextSize() * 1.2);
			ViewGroup.LayoutParams param4 = oneYearButton.getLayoutParams();
			param4.width = (int) (3 * oneYearButton.getTextSize() * 1.2);
			ViewGroup.LayoutParams param5 = threeYearButton
					.getLayoutParams();
			param5.width = (int) (3 * threeYearButton.getTextSize() * 1.2);
		} else {
			if (!Quadetec.isTrendProduct()) {
				ViewGroup.LayoutParams param1 = threeMonthButton
						.getLayoutParams();
				param1.width = (int) (4 * threeMonthButton.getTextSize() * 1.2);
				ViewGroup.LayoutParams param2 = sixMonthButton
						.getLayoutParams();
				param2.width = (int) (4 * sixMonthButton.getTextSize() * 1.2);
				ViewGroup.LayoutParams param3 = yearToDateButton
						.getLayoutParams();
				param3.width = (int) (4 * yearToDateButton.getTextSize() * 1.2);
				ViewGroup.LayoutParams param4 = oneYearButton
						.getLayoutParams();
				param4.width = (int) (4 * oneYearButton.getTextSize() * 1.2);
				ViewGroup.LayoutParams param5 = threeYearButton
						.getLayoutParams();
				param5.width = (int) (4 * threeYearButton.getTextSize() * 1.2);
			} else {
				findViewById(AppResources.IdRes.mainValue_name)
						.setBackgroundResource(
								AppResources.ColorRes.earlyLearner_smallButton);
				if (Quadetec.isUsMarket()) {
					((LinearLayout.LayoutParams) titleText.getLayoutParams()).weight = 1.5f;
				}
			}
		}

		mainChart.setCrossLineView(crossLineView);
		mainChart.setParentActivity(this);
		if (!Quadetec.isTrendProduct())
			subChart.setParentActivity(this);
		// Registered here and again in onResume, because onPause clears it.
		QuoteCache.setTickListener(quoteListener);

		// accountType 0 takes the first account_type label, and any other code takes the second.
		// Other access values leave the layout's title unchanged.
		if (access.equals("Stock")) {
			if (accountType == 0) {
				titleText.setText(getResources().getString(
						AppResources.StringRes.assest_chart_title)
						+ "-"
						+ getResources().getStringArray(
								AppResources.ArrayRes.account_type)[0]);
			} else {
				titleText.setText(getResources().getString(
						AppResources.StringRes.assest_chart_title)
						+ "-"
						+ getResources().getStringArray(
								AppResources.ArrayRes.account_type)[1]);
			}
		}

		// 將tradeRecords 中 無 symbol 存入
		for (int i = 0; i < tradeRecords.size(); i++) {
			if (!symbols.contains(tradeRecords.get(i).getSymbol())) {
				symbols.add(tradeRecords.get(i).getSymbol());
			}
		}
		// Quotes are requested before the first build, which reads the benchmark's bars from the
		// cache; a benchmark not held yet gives no points until its bars arrive.
		requestQuotes();

		// The first build needs the lock like every later rebuild. With the benchmark not yet
		// cached, both steps return early and the chart stays empty until a tick arrives.
		synchronized (assetPoints) {
			buildAssetPoints();
			updateAssetValues();
		}

		if (Quadetec.isTrendProduct()) {
			threeYearButton
					.setText(AppResources.StringRes.assest_chart_three_year_trend);
		}
	}

	/**
	 * The lookup listeners are attached only while the benchmark is absent from cacheBySymbol; the
	 * quote listener is always attached.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		QuoteCache.setTickListener(quoteListener);
		if (PortfolioManager.cacheBySymbol.get(benchmarkSymbol) == null) {
			CommodityRepository.setChangeListener(benchmarkListener);
			CommodityRepository.setReadyListener(benchmarkListener);
		}
	};

	/**
	 * All three listeners are cleared, so no rebuilds or lookups run while the activity is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		QuoteCache.setTickListener(null);
		CommodityRepository.setChangeListener(null);
		CommodityRepository.setReadyListener(null);
	}

	/**
	 * Loads daily bars for the benchmark and every traded symbol in one request. If the benchmark
	 * has no cache entry, this sends a lookup instead and returns; BenchmarkListener calls it
	 * again later.
	 */
	private void requestQuotes() {
		PortfolioEntry mainSymbol = null;
		PortfolioManager.setMainIndex(benchmarkSymbol);
		mainSymbol = PortfolioManager.cacheBySymbol.get(benchmarkSymbol);
		// A benchmark not known yet is looked up first: its answer asks for the quotes again, and
		// the chart is built when the bars arrive (quoteListener).
		if (mainSymbol == null) {
			CommodityRepository.setChangeListener(benchmarkListener);
			CommodityRepository.setReadyListener(benchmarkListener);
			// Only the part of the symbol before the colon is sent, for example "^DJI" from
			// "^DJI:US".
			PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(),
					new Object[] { benchmarkSymbol.substring(0, benchmarkSymbol.indexOf(':')), 1 });
			return;
		}

		// The benchmark is appended to the field on each call that reaches this point. It
		// therefore appears both first in entries and again inside the loop.
		symbols.add(benchmarkSymbol);
		List<PortfolioEntry> entries = new ArrayList<PortfolioEntry>();
		entries.add(mainSymbol);
		// Counts mainSymbol, then one more for each symbol, so the array is sized exactly to
		// entries.
		int allSymbolAmount = 1;
		for (int i = 0; i < symbols.size(); i++) {
			PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbols
					.get(i));
			// A symbol without a cache entry needs commodity info in CommodityRepository.cache to
			// build one; that entry is not stored back into cacheBySymbol.
			if (entry == null) {
				CommodityRepository info;
				info = CommodityRepository.cache.getCommodity(symbols.get(i));
				entry = new PortfolioEntry(info.getExchange(), info
						.getClassId(), info.getRank(), info.getCode());
			}
			entries.add(entry);
			allSymbolAmount++;
		}
		QuoteCache.load(QuoteCache.Period.DAILY, entries
				.toArray(new PortfolioEntry[allSymbolAmount]));
	}

	/**
	 * Builds one point per benchmark daily bar from the cash records alone. Value is the running
	 * cash total, and cost is the cash applied on that bar. Bars before the first applied cash get
	 * NaN; later bars without cash get the running total with cost 0. Example: 1000 on bar A,
	 * nothing on B, 500 on C gives A(1000,1000), B(1000,0), C(1500,500).
	 */
	private void buildAssetPoints() {
		assetPoints.clear();
		if (!PortfolioManager.cacheBySymbol.containsKey(benchmarkSymbol))
			return;

		// The benchmark is in PortfolioManager.cacheBySymbol here (checked above).
		List<PriceBar> priceBars = PortfolioManager.cacheBySymbol.get(
				benchmarkSymbol).dataStore.getBars(QuoteCache.Period.DAILY);
		// Points to the next cash record not yet applied. Because it only moves forward, the
		// records must be sorted by date.
		int cashIndex = 0;
		double cumulative = 0.0;

		boolean first = false;
		// set once any cash record has been applied
		boolean bigger = false;

		for (int j = 0; j < priceBars.size(); j++) {
			// With no cash records, every point keeps only its date; updateAssetValues may still
			// fill values when trades exist.
			if (cashRecords.size() == 0) {
				assetPoints
						.add(new AssetPoint(priceBars.get(j).getDate(), Double.NaN, Double.NaN, 0
								));
			} else {
				// A record dated 0 also stops every later record from applying, because cashIndex
				// never moves past it.
				boolean added;
				// A cash record dated 0 is never applied. A bar keeps its packed date in a short
				// (negative from 2024 on), a record in an int: they are compared as 16 bits.
				if (cashRecords.size() > cashIndex
						&& cashRecords.get(cashIndex).getDate() != 0
						&& (cashRecords.get(cashIndex).getDate() & 0xFFFF) <= (priceBars.get(j).getDate() & 0xFFFF)) {
					// Applies every cash record dated on or before this bar. A record dated
					// between two bars, such as on a weekend, lands on the next bar.
					while (true) {
						// Unpacks the date as year minus 1960 in bits 9 and up, month in bits 5 to
						// 8, and day in bits 0 to 4. For example, 27681 = (54 << 9) | (1 << 5) | 1
						// is 2014-01-01.
						int year = (cashRecords.get(cashIndex).getDate() >> 9) + 1960;
						int month = (cashRecords.get(cashIndex).getDate() >> 5) & 0xf;
						int day = cashRecords.get(cashIndex).getDate() & 0x1f;
						double amount = cashRecords.get(cashIndex).getPrice();
						cumulative += amount;

						// For the first record that is dated 2014-01-01 and priced exactly 100000,
						// the amount still goes into cumulative but is zeroed for the point's cost
						// below.
						if(first==false&&year==2014&&month==1&&day==1&&cashRecords.get(cashIndex).getPrice()==100000)
						{
							first = true;
							amount = 0;
						}

						// The first record applied to a bar adds a new point; further records on
						// the same bar replace that point and add their amount to its cost.
						if (assetPoints.size() > 0
								&& assetPoints.get(assetPoints.size() - 1).getDate() == priceBars
										.get(j).getDate()) {
							assetPoints
									.set(assetPoints.size() - 1, new AssetPoint(
											priceBars.get(j).getDate(),
											cumulative,
											assetPoints
													.get(assetPoints.size() - 1)
													.getCost()
													+ amount,
													(int)(assetPoints
															.get(assetPoints.size() - 1)
															.getCost()
															+ amount)));
						} else {
							assetPoints.add(new AssetPoint(priceBars.get(j)
									.getDate(), cumulative, amount,(int)amount));
						}
						// The loop ends when the records run out or the next one is dated after
						// this bar; bigger then stays true for the rest of the walk.
						cashIndex++;
						if (cashRecords.size() <= cashIndex
								|| (cashRecords.get(cashIndex).getDate() & 0xFFFF) > (priceBars
										.get(j).getDate() & 0xFFFF)) {
							bigger = true;
							break;
						}
					}
					added = true;
				} else {
					added = false;
				}

				// A bar with no cash of its own carries the running total forward, but only once
				// some cash has been applied.
				if (bigger && !added) {
					assetPoints.add(new AssetPoint(priceBars.get(j).getDate(),
							cumulative,0.0,0));
				} else if (!added) {
					assetPoints
					.add(new AssetPoint(priceBars.get(j).getDate(), Double.NaN, Double.NaN,0));
				}
			} 
		}
	}

	/**
	 * Adds each traded symbol's daily effect to the points built by buildAssetPoints; it must run
	 * after that method, on the same list. Values are added per symbol, so every symbol's holdings
	 * accumulate in the same points.
	 */
	private void updateAssetValues() {
		if (!PortfolioManager.cacheBySymbol.containsKey(benchmarkSymbol))
			return;
		// This local list shadows the field, so the benchmark that requestQuotes appended to the
		// field is not valued as a holding.
		List<String> symbols = new ArrayList<String>();
		List<PriceBar> priceBars = PortfolioManager.cacheBySymbol.get(
				benchmarkSymbol).dataStore.getBars(QuoteCache.Period.DAILY);

		for (int i = 0; i < tradeRecords.size(); i++) {
			if (!symbols.contains(tradeRecords.get(i).getSymbol())) {
				symbols.add(tradeRecords.get(i).getSymbol());
			}
		}
		for (int i = 0; i < symbols.size(); i++) {
			PortfolioEntry stock = PortfolioManager.cacheBySymbol.get(symbols
					.get(i));
			if (stock == null) {
				CommodityRepository info = CommodityRepository.cache.getCommodity(symbols.get(i));
				stock = new PortfolioEntry(info.getExchange(), info
						.getClassId(), info.getRank(), info.getCode());
			}

			List<PriceBar> stockBars = stock.dataStore
					.getBars(QuoteCache.Period.DAILY);
			List<PriceBar> tempStockBars = new ArrayList<PriceBar>();
			int priceBarsIndex = 0;
			int stockBarsIndex = 0;
			// Aligns the stock's bars to the benchmark's. A matching date keeps the stock bar, an
			// older stock bar is skipped, and a benchmark date the stock lacks gets a NaN
			// placeholder. Alignment stops when either list ends.
			while (priceBarsIndex < priceBars.size()
					&& stockBarsIndex < stockBars.size()) {
				if (priceBars.get(priceBarsIndex).getDate() == stockBars
						.get(stockBarsIndex).getDate()) {
					tempStockBars.add(stockBars.get(stockBarsIndex));
					priceBarsIndex++;
					stockBarsIndex++;
				} else if ((priceBars.get(priceBarsIndex).getDate() & 0xFFFF) > (stockBars
						.get(stockBarsIndex).getDate() & 0xFFFF)) {
					stockBarsIndex++;
				} else {
					PriceBar placeHolderPriceBar = new PlaceholderPriceBar(
							priceBars.get(priceBarsIndex));
					placeHolderPriceBar.setClose(Float.NaN);
					placeHolderPriceBar.setHigh(Float.NaN);
					placeHolderPriceBar.setLow(Float.NaN);
					placeHolderPriceBar.setOpen(Float.NaN);
					tempStockBars.add(placeHolderPriceBar);
					priceBarsIndex++;
				}
			}
			// From here on, stockBars holds only aligned bars, so it can be shorter than the
			// benchmark list but never longer.
			stockBars = new ArrayList<PriceBar>(tempStockBars);
			stockBarsIndex = 0;
			int position = 0;
			double position_value = 0;

			// 遍歷該股票tradeRecords中每一筆交易
			boolean change = false;
			for (int k = 0; k < assetPoints.size(); k++) {
				if (stockBarsIndex >= stockBars.size())
					break;
				// Every trade record is scanned for every point, so the cost grows with points
				// times trades.
				for (int j = 0; j < tradeRecords.size(); j++) {

					if (tradeRecords.get(j).getSymbol()
							.equals(symbols.get(i))) {
						// The trade date is cast to short so that it compares equal to a bar's
						// packed short date, including dates from 2024 on.
						if ((short) tradeRecords.get(j).getDate() == stockBars.get(
								stockBarsIndex).getDate()
								&& (tradeRecords.get(j).getType() == TransactionType.Buy || tradeRecords.get(
										j).getType() == TransactionType.Cover)) {
							if (Quadetec.isTaiwanMarket()) {
								// On the Taiwan market, volume counts in thousands: 2 at price 50
								// adds 2000 shares and −100000 in cash. Buys and covers spend
								// cash, while sells and shorts bring it in.
								position += tradeRecords.get(j).getVolume() * 1000;
								position_value += (-tradeRecords.get(j)
										.getPrice() * tradeRecords.get(j)
										.getVolume()) * 1000;
							} else {
								position += tradeRecords.get(j).getVolume();
								position_value += (-tradeRecords.get(j)
										.getPrice() * tradeRecords.get(j)
										.getVolume());
							}

							change = true;
						} else if ((short) tradeRecords.get(j).getDate() == stockBars
								.get(stockBarsIndex).getDate()
								&& (tradeRecords.get(j).getType() == TransactionType.Sell || tradeRecords
										.get(j).getType() == TransactionType.Short)) {
							if (Quadetec.isTaiwanMarket()) {
								position -= tradeRecords.get(j).getVolume() * 1000;

								position_value += (tradeRecords.get(j)
										.getPrice() * tradeRecords.get(j)
										.getVolume()) * 1000;
							} else {
								position -= tradeRecords.get(j).getVolume();

								position_value += (tradeRecords.get(j)
										.getPrice() * tradeRecords.get(j)
										.getVolume());
							}
							change = true;
						}
					}
				}

				// The close is cut to cents before it is multiplied by the position. The +0.1
				// keeps a float such as 12.3499998 ×100 from flooring to 1234 instead of 1235.
				double holdingValue = Math
						.floor(stockBars.get(stockBarsIndex).getClose() * 100 + 0.1) / 100;
				holdingValue *= position;

				double tempcost = assetPoints.get(k).getValue();
				double tempvalue = 0;
				if (k > 0) {
					tempvalue = assetPoints.get(k - 1).getValue();
				}
				if (Double.isNaN(assetPoints.get(k).getValue()) && change) {
					tempcost = 0;
				}
				if (k > 0 && Double.isNaN(assetPoints.get(k - 1).getValue()) && change) {
					tempvalue = 0;
				}

				// A placeholder bar's NaN close counts as no holding value for that day.
				if (Double.isNaN(holdingValue))
					holdingValue = 0;
				// Example: old value 1000, 10 bought today at 50, close 52 gives 1000 − 500 + 520
				// = 1020.
				double newValue = tempcost + position_value + holdingValue;
				// Rounds to cents toward zero: down for a positive sum, up otherwise. A NaN sum
				// fails the test and stays NaN after ceil.
				if (assetPoints.get(k).getValue() + position_value + holdingValue > 0) {
					assetPoints.get(k).setValue(
							Math.floor(newValue * 100 + 0.1) / 100);
				} else {
					assetPoints.get(k).setValue(
							Math.ceil(newValue * 100 - 0.1) / 100);
				}
				// After a trade, the cost below becomes the new value minus the previous point's
				// value. In the example, that is 1020 − 1000 = 20.
				if (change) {
					tempcost = assetPoints.get(k).getValue();
				}

				// The first point has no previous value, so its cost is its own value, rounded
				// toward zero.
				if (k == 0) {
					if (assetPoints.get(k).getValue() > 0) {
						assetPoints.get(k).setCost(
								Math.floor(tempcost * 100 + 0.1) / 100);
					} else {
						assetPoints.get(k).setCost(
								Math.ceil(tempcost * 100 - 0.1) / 100);
					}
				} else {
					// A missing previous value counts as 0 when this point has one, so the first
					// valued point's cost equals its value.
					if (!Double.isNaN(tempcost)
							&& Double.isNaN(tempvalue)) {
						tempvalue = 0;
					}
					if (tempcost - tempvalue > 0) {
						assetPoints
								.get(k)
								.setCost(Math.floor(
										(tempcost * 100 - tempvalue * 100) + 0.1) / 100);
					} else {
						assetPoints
								.get(k)
								.setCost(Math.ceil(
										(tempcost * 100 - tempvalue * 100) - 0.1) / 100);
					}

				}

				// The stock index moves only on a date match, so a point whose date misses the
				// current aligned bar is re-priced from that bar again.
				if (priceBars.get(k).getDate() == stockBars
						.get(stockBarsIndex).getDate()) {
					stockBarsIndex++;
				}
			}
		}
	}

	/**
	 * Fills the first readout for a crossed point. The format depends on size: two decimals under
	 * 10000, one under 100000, none above. The negative pattern drops the sign, so colour alone
	 * shows it; for example, −12345.678 shows as "$12,345.7" in the down colour.
	 */
	public void showCrossValue(String date, double value) {
		dateText.setText(date);

		DecimalFormat df = null;
		if (Math.abs(value) < 10000) {
			df = new DecimalFormat("#,##0.00;#,##0.00");
		} else if (Math.abs(value) < 100000) {
			df = new DecimalFormat("#,##0.0;#,##0.0");
		} else {
			df = new DecimalFormat("#,##0;#,##0");
		}
		// Zero shows as a bare "0" and NaN as empty; both take the neutral colour, because NaN is
		// neither above nor below 0.
		if (value == 0) {
			valueText.setText("0");
		} else if (Double.isNaN(value)) {
			valueText.setText("");
		} else {
			valueText.setText("$" + df.format(value));
		}
		if (value > 0) {
			valueText.setTextColor(ColorPalette.upTextColor);
		} else if (value < 0) {
			valueText.setTextColor(ColorPalette.downTextColor);
		} else {
			valueText.setTextColor(ColorPalette.neutralColorAlt);
		}
	}

	/**
	 * Sets the six value labels from top to bottom as given, without formatting.
	 */
	public void showMainValues(String text1, String text2, String text3,
			String text4, String text5, String text6) {
		mainValueText1.setText(text1);
		mainValueText2.setText(text2);
		mainValueText3.setText(text3);
		mainValueText4.setText(text4);
		mainValueText5.setText(text5);
		mainValueText6.setText(text6);
	}

	public void clearMainValues(String text1, String text2, String text3,
			String text4, String text5, String text6) {

	}

	/**
	 * Adds "+" to the first and third labels unless the text is empty, already contains "-", or is
	 * exactly "0.00". The labels exist only outside the trend product, and the strings must not be
	 * null.
	 */
	public void showSubValues(String subValueText11, String subValueText22,
			String subValueText33) {
		if (!subValueText11.contains("-") && !subValueText11.equals("")
				&& !subValueText11.equals("0.00")) {
			subValueText11 = "+" + subValueText11;
		}
		if (!subValueText33.contains("-") && !subValueText33.equals("")
				&& !subValueText33.equals("0.00")) {
			subValueText33 = "+" + subValueText33;
		}
		subValueText1.setText(subValueText11);
		subValueText2.setText(subValueText22);
		subValueText3.setText(subValueText33);
	}

	/**
	 * Does nothing in the trend product, which has no second readout. Its date label is set but
	 * kept invisible on every call.
	 */
	public void showSecondCrossValue(String date, double value) {
		if (!Quadetec.isTrendProduct()) {
			secondDateText.setText(date);
			secondDateText.setVisibility(View.INVISIBLE);

			DecimalFormat df = null;
			if (Math.abs(value) < 10000) {
				df = new DecimalFormat("#,##0.00;#,##0.00");
			} else if (Math.abs(value) < 100000) {
				df = new DecimalFormat("#,##0.0;#,##0.0");
			} else {
				df = new DecimalFormat("#,##0;#,##0");
			}
			if (value == 0) {
				secondValueText.setText("0");
			} else if (Double.isNaN(value)) {
				secondValueText.setText("");
			} else {
				secondValueText.setText("$" + df.format(value));
			}
			if (value > 0) {
				secondValueText.setTextColor(ColorPalette.upTextColor);
			} else if (value < 0) {
				secondValueText.setTextColor(ColorPalette.downTextColor);
			} else {
				secondValueText.setTextColor(ColorPalette.neutralColorAlt);
			}
		}
	}

	/**
	 * Spreads six labels over five equal sections of the chart's height, after taking out one
	 * small and one chart text size. It reads mainChart.getHeight(), which is 0 until the chart
	 * has been laid out.
	 */
	public void layoutMainValueTexts() {
		float textSize = getResources().getDimension(
				AppResources.DimenRes.tachart_text_size);
		int leftoverHeight = (int) (mainChart.getHeight()
				- getResources().getDimension(
						AppResources.DimenRes.q98_text_size_small) - textSize);
		// Example: a 600 px chart with 20 px and 30 px texts gives 550 / 5 = 110 px per section,
		// so each label sits 110 px below the one before it.
		float sectionHeight = (float) leftoverHeight / 5;

		((RelativeLayout.LayoutParams) mainValueText1.getLayoutParams()).topMargin = (int) (0
				* sectionHeight + textSize
				- getResources().getDimension(
						AppResources.DimenRes.assest_topline_height) + getResources()
				.getDimension(AppResources.DimenRes.tachart_text_size) / 3 * 2);
		((RelativeLayout.LayoutParams) mainValueText2.getLayoutParams()).topMargin = (int) ((int) (1 * sectionHeight) + textSize
				- getResources().getDimension(
						AppResources.DimenRes.assest_topline_height) + getResources()
				.getDimension(AppResources.DimenRes.tachart_text_size) / 3 * 2);
		((RelativeLayout.LayoutParams) mainValueText3.getLayoutParams()).topMargin = (int) (2 * sectionHeight + textSize
				- getResources().getDimension(
						AppResources.DimenRes.assest_topline_height) + getResources()
				.getDimension(AppResources.DimenRes.tachart_text_size) / 3 * 2);
		((RelativeLayout.LayoutParams) mainValueText4.getLayoutParams()).topMargin = (int) (3 * sectionHeight + textSize
				- getResources().getDimension(
						AppResources.DimenRes.assest_topline_height) + getResources()
				.getDimension(AppResources.DimenRes.tachart_text_size) / 3 * 2);
		((RelativeLayout.LayoutParams) mainValueText5.getLayoutParams()).topMargin = (int) (4 * sectionHeight + textSize
				- getResources().getDimension(
						AppResources.DimenRes.assest_topline_height) + getResources()
				.getDimension(AppResources.DimenRes.tachart_text_size) / 3 * 2);
		((RelativeLayout.LayoutParams) mainValueText6.getLayoutParams()).topMargin = (int) (5 * sectionHeight + textSize
				- getResources().getDimension(
						AppResources.DimenRes.assest_topline_height) + getResources()
				.getDimension(AppResources.DimenRes.tachart_text_size) / 3 * 2);

		mainValueText1.setVisibility(View.VISIBLE);
		mainValueText2.setVisibility(View.VISIBLE);
		mainValueText3.setVisibility(View.VISIBLE);
		mainValueText4.setVisibility(View.VISIBLE);
		mainValueText5.setVisibility(View.VISIBLE);
		mainValueText6.setVisibility(View.VISIBLE);
	}

	/**
	 * Places the three sub labels at one, two and three quarters of a fixed height, nudged a third
	 * of a text size toward the middle. The labels exist only outside the trend product.
	 */
	public void layoutSubValueTexts() {
		double viewHeight = getResources().getDimension(
				AppResources.DimenRes.assest_subvalueview_height);
		double quarter = viewHeight / 4;
		float subTextSize = getResources().getDimension(
				AppResources.DimenRes.tachart_text_size);

		((RelativeLayout.LayoutParams) subValueText1.getLayoutParams()).topMargin = (int) (quarter + subTextSize / 3);
		((RelativeLayout.LayoutParams) subValueText2.getLayoutParams()).topMargin = (int) (2 * quarter);
		((RelativeLayout.LayoutParams) subValueText3.getLayoutParams()).topMargin = (int) (3 * quarter - subTextSize / 3);

		subValueText1.setVisibility(View.VISIBLE);
		subValueText2.setVisibility(View.VISIBLE);
		subValueText3.setVisibility(View.VISIBLE);
	}

	public Period getPeriod() {
		return period;
	}

	/**
	 * Returns the live list, not a copy. A reader that iterates it should hold the assetPoints
	 * lock, as the rebuilds do, because each rebuild clears and refills the list.
	 */
	public synchronized List<AssetPoint> getAssetPoints() {
		return assetPoints;
	}
}
