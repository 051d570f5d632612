/*
 * Drives a technical-analysis chart screen made of a main price chart, three sub-charts, a
 * cross-hair info view and a trend-line chart inside a scroll view. Listener objects for realtime
 * quotes, broker branch data, trend loading and financial updates receive callbacks and pass
 * Runnables to runOnUi, which resize, recalculate and relayout the charts. Many settings are
 * static fields shared with TabFragment, MainContentChart, trendlinechart and TrendLineView, so
 * one instance's changes affect every reader. Trade notes and reasons for the entries in
 * configItems are written through the TradeRepository from openDetailsDb: one update per entry,
 * then a single commit.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.TrendLoader;
import com.quadetec.android.quadetec.data.news.NewsManager;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.trend.DIYTrendView;
import com.quadetec.android.quadetec.ui.trend.Trend_Activity;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * Holds the chart views, cached bar lists and the callback objects that keep them in step with
 * incoming data.
 */
public class TaChartFragment extends ScreenFragment {

	public LinearLayout actionPlainLine;
	public MainButton zoomInButton;
	public MainButton mainButton;
	public ImageView actionIcon;
	public TextView titleText;
	public LinearLayout addPortfolioLayoutLand;
	TextView addPortfolioTextLand;
	TextView changeText;
	TextView footerText;
	TextView dateText;
	public ImageView portfolioIcon;
	public boolean pendingRedraw;
	FrameLayout chartFrame;
	RelativeLayout buttonBar;
	Q98ImageButton buttonA;
	ImageButton communityDownButtonTa;
	MainButton actionButton;
	ImageButton deleteButton;
	public MainValueView mainValueView;
	Activity hostActivity;
	Fragment fragment;
	TabFragment tabFragment;
	public trendlinechart trendChart;
	LinearLayout toolbarLayout;
	MainButton leftButton;
	public MainButton mainButtonC;
	public Q98ImageMainButton mainImageButton;
	private TextView emptyText;
	/**
	 * Current bar cell size, read through getSizeWidth and getSizeHeight; it must be assigned
	 * before either is called.
	 */
	public static TextSize textSize;
	private PortfolioEntry currentStock;
	private ResponsiveProgressDialog dialogA;
	private ResponsiveProgressDialog dialogB;
	private ResponsiveProgressDialog dialogC;
	private ExpandableChoiceList chooseDialog;
	@SuppressWarnings("unchecked")
	private List<Map<String, String>> groupData;
	String[] itemLabels;
	List<Map<String, String>> itemData;

	private TextView highSecondaryLabel;
	private TextView lowSecondaryLabel;
	private boolean crossActive;
	/**
	 * Position handed to crossInfo.showAtPosition when redrawRunnable opens the cross-hair.
	 */
	private float scaleFactor;
	public ValueFrame valueFrame;
	public MainContentChart mainChart;
	public SubChart subChart1;
	public SubChart subChart2;
	public SubChart lowerSubChart;
	public ChartScrollView chartScroll;
	public CrossInfoView crossInfo;
	public LinearLayout actionPlainLlBtns;
	/**
	 * Line-drawing mode, System_Support by default; runnableB and ChartTouchListener branch on it.
	 */
	public static com.quadetec.android.quadetec.ui.ta.HighLowMode actionMode = com.quadetec.android.quadetec.ui.ta.HighLowMode.System_Support;
	public static QuoteCache.Period period;
	static SubChart.IndicatorType subChartStyle;
	/**
	 * runnableB reads the cross-hair bar only when allItems is non-empty.
	 */
	private static List<QuoteCache.PriceBar> cachedItems;
	private static List<QuoteCache.PriceBar> allItems = new ArrayList<QuoteCache.PriceBar>();
	/**
	 * Bars returned by getSubBars.
	 */
	private static List<QuoteCache.PriceBar> compareWeekData = new ArrayList<>();
	/**
	 * While true, runnableB, runnableC, runnableD and redrawRunnable skip requestLayout or
	 * setZoomMode; resetRedrawRunnable clears it.
	 */
	public static boolean suppressRedraw = false;
	public static boolean chartVisible = true;
	/**
	 * Chart count used when FragmentTabActivity.fragmentsEnabled is false; setChartCount persists
	 * it through saveRowCount.
	 */
	public static int barSpacing = 2;
	/**
	 * Chart count used when FragmentTabActivity.fragmentsEnabled is true; it is kept in memory
	 * only.
	 */
	public static int defaultScale = 1;
	/**
	 * Backing flag for isSingleSubChart.
	 */
	static boolean crossVisibleX = false;
	/**
	 * Backing flag for isSubChartOnly; runnableD clears it after refreshing subChart1's branch.
	 */
	static boolean crossVisibleY = false;
	public static boolean isVisible = false;
	/**
	 * runnableB sets this to the last bar index when the cross-hair is on the newest bar.
	 */
	public static int firstVisibleIndex = 0;
	public static boolean dateScaleAllowed = true;


	/**
	 * Returning true consumes the long click, so no later long-click handling runs, and haptic
	 * feedback is turned off on the view.
	 */
	public class NoHapticLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			view.setHapticFeedbackEnabled(false);
			view.getId();

			return true;
		}
	}

	/**
	 * Each constant holds a bar cell width and height in pixels. Outside the trend product, values
	 * are raised to at least 6 by 4, so SMALLEST(4, 2) becomes 6 by 4 there. The constants are
	 * mutable through setSize, and a change is seen everywhere.
	 */
	public enum TextSize {
		LARGEST(40, 30),
		LARGE(24, 18),
		MEDIUM(14, 10),
		SMALL(8, 6),
		SMALLEST(4, 2),
		Size1(6, 4);

		private float width, height;

        TextSize(float w, float h) {
			width = Quadetec.isTrendProduct() || w > 6 ? w : 6;
			height = Quadetec.isTrendProduct() || h > 4 ? h : 4;
		}

		/**
		 * Ignores a zero or negative width or height, leaving the old size. Otherwise it applies
		 * the constructor's floor, so setSize(3.5f, 1.5f) gives 6 by 4 outside the trend product.
		 */
		public void setSize(float w, float h) {

			if (w <= 0 || h <= 0) {
				return;
			}

			width = Quadetec.isTrendProduct() || w > 6 ? w : 6;
			height = Quadetec.isTrendProduct() || h > 4 ? h : 4;
		}

	}

	/**
	 * Only the task still stored in currentZoomTask posts zoomRefreshRunnable, so when a newer
	 * task replaces it, the older one fires without effect.
	 */
	private class ZoomTask extends TimerTask {
		@Override
		public void run() {
			if (currentZoomTask == this) {
				runOnUi(zoomRefreshRunnable);
			}
		}
	}

	/**
	 * Rechecks pendingRedraw when the timer fires; redrawRunnable clears the flag, so at most one
	 * cross-hair opening follows each request.
	 */
	private class RedrawTask extends TimerTask {
		@Override
		public void run() {
			if (pendingRedraw) {
				runOnUi(redrawRunnable);
			}
		}
	}

	public QuoteCache.Period getPeriod() {
		return period;
	}

	/**
	 * Bar width in pixels; it divides the scroll width into a bar count and places the cross-hair
	 * on a bar.
	 */
	public static float getSizeWidth() {
		return textSize.width;
	}

	public float getSizeHeight() {
		return textSize.height;
	}

	public CommodityRepository getDataSource() {
		return marketInfo;
	}

	public static void setSingleSubChart(boolean flag) {
		crossVisibleX = flag;
	}

	public static boolean isSingleSubChart() {
		return crossVisibleX;
	}

	public static void setSubChartOnly(boolean flag) {
		crossVisibleY = flag;
	}

	public static boolean isSubChartOnly() {
		return crossVisibleY;
	}

	public SubChart.IndicatorType getSubChartConfig() {
		return subChartStyle;
	}

	public List<QuoteCache.PriceBar> getSubBars() {
		return compareWeekData;
	}

	/**
	 * The Q98F product always returns 1. In single-sub-chart mode the count is selectedIndex. In
	 * sub-chart-only mode it returns 1 and calls setChartCount(1) while barSpacing differs from 1.
	 * In every other case it returns defaultScale or barSpacing, depending on fragmentsEnabled.
	 */
	public int getChartCount() {
		if (Quadetec.isQ98FProduct()) {
			return 1;
		}
		if (isSingleSubChart()) {
			return selectedIndex;
		} else if (isSubChartOnly()) {

			if (barSpacing != 1) {
				setChartCount(1);
			}
			return 1;
		} else {
			return FragmentTabActivity.fragmentsEnabled ? defaultScale : barSpacing;
		}
	}

	/**
	 * Writes to the same field that getChartCount reads in the matching mode; only the barSpacing
	 * branch is saved, and commit writes the preferences synchronously.
	 */
	public void setChartCount(int i) {
		if (isSingleSubChart()) {
			selectedIndex = i;
		} else {
			if (FragmentTabActivity.fragmentsEnabled) {
				defaultScale = i;
			} else {
				barSpacing = i;
				SharedPreferences.Editor editor = getPrefs().edit();
				saveRowCount(editor);
				editor.commit();
			}
		}
	}

	/**
	 * With no container the fragment creates no view and returns null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		View view = inflateAndWrap(inflater, container, R.layout.ta_chart);
		return view;
	}

	/**
	 * Preference key names for the chart settings.
	 */
	private final String keyA = "rownum";
	private final String keyB = "Sub0";
	private final String keyC = "Sub1";
	private final String keyD = "Sub2";
	private final String futureKey = "Future";
	private final String chushKey = "CHUSHK";
	private final String chartTypeKey = "ChartType";
	private final String keyH = "MainChartIndicator";
	private final String dateScaleKey = "DateScale";
	private final String analyzeTitle = "barCount";
	final String title = "NAME";
	/**
	 * labelsArray and colorArray are the from and to mappings passed to both chooser adapters: the
	 * "NAME" key of each map is shown in android.R.id.text1.
	 */
	final String[] labelsArray = new String[]{"NAME"};
	final int[] colorArray = new int[]{android.R.id.text1};
	/**
	 * Lock object held by requestB while it rebuilds dataItems, branchList and the stored branch
	 * set.
	 */
	private Object dataSource = new Object();
	/**
	 * Net-buy branch entries filled by requestB when the first branch's buy minus sell is
	 * positive.
	 */
	private ArrayList<FinancialStatements.BrokerTradeEntry> dataItems = new ArrayList<FinancialStatements.BrokerTradeEntry>();
	/**
	 * Net-sell branch entries filled by requestB when the first branch's buy minus sell is
	 * negative.
	 */
	private ArrayList<FinancialStatements.BrokerTradeEntry> branchList = new ArrayList<FinancialStatements.BrokerTradeEntry>();
	/**
	 * Reason ids as decimal strings, toggled in the choosers; the trend chooser restores the
	 * previous list when back is pressed.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	/**
	 * Trades whose note and reasons are rewritten by noteWatcher and by the chooser's OK button.
	 */
	private List<Transaction> configItems = new ArrayList<Transaction>();
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	private boolean detailMode = false;
	public boolean chartReady = true;
	public ArrayList<Float> dateXPositions = new ArrayList<>();

	private String currentCode = "";
	private boolean divergenceFlag = false;
	private boolean futureMode = false;
	private final int rowCountDefault = 2;
	RelativeLayout chartLayout = null;
	CommodityRepository marketInfo = null;
	/**
	 * Chart count used while isSingleSubChart is true.
	 */
	int selectedIndex = 1;
	/**
	 * Icon slots for the timing chooser: 12 pattern icons followed by 6 DIY trend icons.
	 */
	private View[] iconViews = new View[18];
	boolean needsRedraw = true;
	public boolean barCountChanged = false;
	/**
	 * The message's obj must be an Integer, which is unboxed and passed to setBarCount; any other
	 * type throws.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int i = (Integer) msg.obj;
			setBarCount(i);
		}
	};
	/**
	 * Sets the visible bar count to the scroll width divided by the bar width, with a floor of 6.
	 * For example, 600 px at width 6 gives 100 bars, and 30 px gives 5, which is raised to 6. It
	 * then sizes the bars for the current layout and refreshes the trend chart.
	 */
	Runnable delayedTask = new Runnable() {// 宣告Runnable


		@Override
		public void run() {

			TabFragment.barCount = (int) (MainContentChart.getScrollViewWidth() / getSizeWidth());
			if (TabFragment.barCount < 6)
				TabFragment.barCount = 6;

			if (!TabFragment.chartFullScreen) {//縮小
				if (Quadetec.isTrendProduct()) {

					// Trend product: a saved-line future view, or a news or blocked state, shows a
					// fixed 100 bars. For example, an 800 px scroll view gives cells of 8 by 6.
					// Other cases fall back to applyZoomLevel or resetChartSize.
					if (!FragmentTabActivity.fragmentsEnabled) {

						applyZoomLevel(false);

					} else if (trendChart.hasSavedLines() && TabFragment.futureMode && FragmentTabActivity.fragmentsEnabled) {
						TabFragment.barCount = 100;
						applyTextSize(TextSize.Size1, chartScroll.getWidth() / 100f, chartScroll.getWidth() / 100f - 2);
						setActionPlanEnabled(TextSize.Size1, true);
					} else if ((TabFragment.showNews && !TabFragment.chartFullScreen) || TabFragment.blockFlagA || TabFragment.blockFlagB) {
						TabFragment.barCount = 100;
						applyTextSize(TextSize.Size1, chartScroll.getWidth() / 100f, chartScroll.getWidth() / 100f - 2);
						setActionPlanEnabled(TextSize.Size1, true);
					} else {

						resetChartSize();
					}
				} else {
					// Outside the trend product, each cell is the scroll width divided by the bar
					// count computed above, and the height is 2 less than the width.
					applyTextSize(TextSize.Size1, MainContentChart.getScrollViewWidth() / TabFragment.barCount, MainContentChart.getScrollViewWidth() / TabFragment.barCount - 2);
					setActionPlanEnabled(TextSize.Size1, true);
				}
				if (trendlinechart.trendMode) trendlinechart.lockMode = false;
			} else {
				// Full screen always shows 100 bars, using float division, so 750 px gives cells
				// of 7.5 by 5.5, then recomputes the first visible index.
				TabFragment.barCount = 100;
				applyTextSize(TextSize.Size1, chartScroll.getWidth() / (float) TabFragment.barCount, chartScroll.getWidth() / (float) TabFragment.barCount - 2);
				setActionPlanEnabled(TextSize.Size1, true);
				updateFirstIndex();
			}
			trendChart.refresh();

			if (trendlinechart.trendMode) {

				deleteButton.setSelected(true);
				buttonA.setSelected(true);
			}

			if (TabFragment.chartTabSelectedFlag && TaChartFragment.this.tabFragment != null) {
				TaChartFragment.this.tabFragment.setChartTabSelected(4);
			}
			// In value mode with highlighted buttons, the extra buttons are hidden, and
			// showLatestValue runs 500 ms later on a Handler bound to the current thread's looper.
			if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {
				mainChart.setValueMode(true);
			}

			if (TabFragment.buttonsHighlighted && MainValueView.valueMode == 1) {

				tabFragment.chartExtraButton.setVisibility(View.GONE);
				tabFragment.mainImageButton.setVisibility(View.GONE);
				mainButtonC.setVisibility(View.GONE);
				mainImageButton.setVisibility(View.GONE);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mainChart.showLatestValue();
					}
				}, 500);
			}
		}
	};

	/**
	 * Polls every 200 ms until chartScroll has been measured to a non-zero width, then refreshes
	 * the layout; if chartScroll is null, no further retry is posted.
	 */
	private final Runnable resumeTask = new Runnable() {// 執行動作

		@Override
		public void run() {

			if (chartScroll != null) {
				if (chartScroll.getWidth() > 0) {
					refreshLayoutForOrientation();
				} else {
					new Handler().postDelayed(resumeTask, 200);
				}
			}

		}
	};

	/**
	 * Both news callbacks are empty, so news events do not change the chart.
	 */
	private NewsManager.NewsListener dataFetcher = new NewsManager.NewsListener() {
		@Override
		public void onNewsReady() {
		}

		@Override
		public void onNewsCleared() {
		}
	};

	private final RealtimeQuoteCache.ItemUpdateListener listenerB = new RealtimeQuoteCache.ItemUpdateListener() {

		@Override
		public void onItemUpdated(PortfolioEntry stock) {
			// Quotes for stocks other than the main one are ignored; matching ones redraw through
			// runnableB on the UI thread.
			if (isMainStockShown(stock))
				runOnUi(runnableB);
		}

	};

	/**
	 * Reloads all chart data after a quote for the main stock arrives. Without a cross-hair, the
	 * main chart is recalculated. With a cross-hair, it either jumps to the newest bar, is hidden,
	 * or steps one bar forward.
	 */
	private final Runnable runnableB = new Runnable() {

		@Override
		public void run() {
			int index = 0;
			short hh = 0;
			short mm = 0;

			// hh and mm take the time and date of the bar under the cross-hair, with the index
			// clamped to the last bar; for example, index 120 with 100 bars reads bar 99.
			if (isCrossInfoShown()) {
				index = crossInfo.getIndex();
				if (allItems != null && allItems.size() > 0) {
					if (index >= getMainData().size()) {
						index = getMainData().size() - 1;
					}

					hh = getMainData().get(index).getTime();
					mm = getMainData().get(index).getDate();
				}

			}
			// Aligns the compare data and widths before the sub-charts are cleared, so their
			// refresh works on the new bar range.
			alignCompareData();
			updateChartWidths();
			subChart1.clearData();
			subChart2.clearData();
			lowerSubChart.clearData();

			subChart1.refresh();
			subChart2.refresh();
			lowerSubChart.refresh();
			mainChart.setZoomMode(true);

			int start = mainChart.getStartIndex();
			mainChart.getEndIndex();

			if (getPeriod().isIntraday()) {

				if (!isCrossInfoShown()) {
					mainChart.recalculate();
					if (!suppressRedraw) {
						mainChart.requestLayout();
					}

				} else {

					final int dataSize = getMainData().size();

					int crossX = crossInfo.getIndex();

					if (dataSize > 0) {
						boolean isRealtime = false;
						int hhh = getMainData().get(dataSize - 1).getTime();

						// The cross-hair counts as on the newest bar when the last bar has the
						// same date and its time minus the cross bar's time equals the period
						// length: 60, 30, 15 or 5. Other periods never match.
						if (getMainData().get(dataSize - 1).getDate() == mm) {

							switch (period) {
								case MINUTE_60:
									if (hhh - hh == 60)
										isRealtime = true;
									break;
								case MINUTE_30:
									if (hhh - hh == 30)
										isRealtime = true;
									break;
								case MINUTE_15:
									if (hhh - hh == 15)
										isRealtime = true;
									break;
								case MINUTE_5:
									if (hhh - hh == 5)
										isRealtime = true;
									break;
							}

						}
						// Moves the cross-hair to the newest bar at x = index × bar width; for
						// example, 100 bars at width 6 gives 99 × 6 = 594.
						if (isRealtime) {
							firstVisibleIndex = dataSize - 1;
							mainChart.setBarWidth((int) getSizeWidth());
							crossInfo.moveToPosition(firstVisibleIndex * getSizeWidth());
						}
					}
					// A cross-hair left of the first visible bar is hidden; otherwise it advances
					// one bar unless TrendLineView.crossLocked is set.
					if (start > crossX) {
						hideCrossInfo();
					} else if (crossX < getMainData().size()) {

						if (!TrendLineView.crossLocked)
							crossInfo.stepForward();
					}
				}

			} else {
				// For non-intraday periods, the main chart is recalculated only when no
				// cross-hair, forecast info or forecast is active; otherwise only the cross-hair
				// steps forward.
				if (!isCrossInfoShown() && !isForecastInfoShown() && !isForecastEnabled()) {

					mainChart.recalculate();
					if (Quadetec.isTrendProduct()) {
						// In point mode with SetHighLowPoint and no lines yet, the trend chart is
						// flagged for rescaling and auto-scale.
						if (trendlinechart.trendMode && trendlinechart.pointMode && actionMode.equals(com.quadetec.android.quadetec.ui.ta.HighLowMode.SetHighLowPoint) && trendChart.lines.size() == 0) {

							trendlinechart.needsRescale = true;
							TrendLineView.autoScale = true;
						} else if (trendlinechart.trendMode && trendlinechart.pointMode && (actionMode.equals(com.quadetec.android.quadetec.ui.ta.HighLowMode.System_Support))) {
							// The loop stops at the first line with a non-zero high price; for
							// each earlier line it sets the rescale flags in full screen. For
							// example, high prices of 0, 0 and 5 set them twice, then break.
							for (com.quadetec.android.quadetec.ui.ta.ChartLine line : trendChart.lines) {
								if (line.getHighPrice() != 0) {
									break;
								}

								if (TabFragment.chartFullScreen) {

									trendlinechart.needsRescale = true;
									TrendLineView.autoScale = true;
								}

							}
						}
					}

					if (!suppressRedraw) {
						mainChart.requestLayout();
					}
					if (TabFragment.chartFullScreen) {
						mainChart.fitFullScreen();

					}
				} else {

					if (crossInfo != null && crossInfo.getIndex() < getMainData().size()) {
						if (!TrendLineView.crossLocked)
							crossInfo.stepForward();
					}
				}
			}
		}
	};
	/**
	 * Redraws after a financial-data update for the current stock; the main chart relayouts only
	 * when no cross-hair is shown.
	 */
	private final Runnable runnableC = new Runnable() {

		@Override
		public void run() {

			subChart1.refresh();
			subChart2.refresh();
			lowerSubChart.refresh();
			if (!suppressRedraw) {
				mainChart.setZoomMode(true);
			}
			if (!isCrossInfoShown()) {
				mainChart.recalculate();
				mainChart.requestLayout();
			}
		}
	};

	public class ChartTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent ev) {


			// While portfolio selection is locked, a touch in System_Support point mode leaves
			// trend and point mode, and returns false so the view handles the touch.
			if (TabFragment.portfolioSelectionLocked) {

				if (trendlinechart.trendMode && trendlinechart.pointMode && actionMode == com.quadetec.android.quadetec.ui.ta.HighLowMode.System_Support) {

					trendlinechart.trendMode = false;
					trendlinechart.pointMode = false;

					return false;
				}
			}


			// In trend or edit mode, every touch goes to trendChart and is consumed; otherwise the
			// touch passes on.
			if (trendlinechart.trendMode || trendlinechart.editMode) {
				trendChart.handleTouch(ev);
				return true;
			} else {
				return false;
			}
		}

	}

	private final FinancialStatements.BrokerListener connector = new FinancialStatements.BrokerListener() {

		@Override
		public void onBrokerUpdated(PortfolioEntry stock, FinancialStatements.BrokerUpdateType type) {
			// Only updates for currentStock trigger runnableC; stock must be non-null, since
			// equals is called on it.
			if (stock.equals(currentStock)) {
				runOnUi(runnableC);
			}
		}

	};


	/**
	 * For each sub-chart whose multi-branch id matches the latest broker symbol list, dismisses
	 * that chart's progress dialog, loads the branch data and refreshes it. After that, with no
	 * cross-hair and data present, all three sub-charts follow the newest bar and select its
	 * index.
	 */
	private final Runnable runnableD = new Runnable() {

		@Override
		public void run() {

			if (subChart1.getMultiBranchId() != null && subChart1.getMultiBranchId().equals(
					BrokerData.getBrokerSymbolList().getBranchId())) {
				Log.d("ss", "update subchart1");
				if (dialogA != null) {
					dialogA.dismiss();
				}

				subChart1.setBranchReset(false);
				subChart1.setBranch(BrokerData.getBrokerSymbolList());
				subChart1.refresh();
				subChart1.refreshBranch();
				if (!suppressRedraw) {
					mainChart.setZoomMode(true);
				}
				crossVisibleY = false;
			}
			if (subChart2.getMultiBranchId() != null && subChart2.getMultiBranchId().equals(
					BrokerData.getBrokerSymbolList().getBranchId())) {
				Log.d("ss", "update subchart2");
				if (dialogB != null) {
					dialogB.dismiss();
				}

				subChart2.setBranchReset(false);
				subChart2.setBranch(BrokerData.getBrokerSymbolList());
				subChart2.refresh();
				subChart2.refreshBranch();
				if (!suppressRedraw) {
					mainChart.setZoomMode(true);
				}
			}
			if (lowerSubChart.getMultiBranchId() != null && lowerSubChart.getMultiBranchId().equals(
					BrokerData.getBrokerSymbolList().getBranchId())) {
				Log.d("ss", "update subchart0");
				if (dialogC != null) {
					dialogC.dismiss();
				}

				lowerSubChart.setBranchReset(false);
				lowerSubChart.setBranch(BrokerData.getBrokerSymbolList());

				lowerSubChart.refresh();
				lowerSubChart.refreshBranch();

				if (!suppressRedraw) {
					mainChart.setZoomMode(true);
				}
			}
			if (!isCrossInfoShown() && getMainData() != null && getMainData().size() > 0) {

				subChart1.setFollowLatest(true);
				subChart2.setFollowLatest(true);
				lowerSubChart.setFollowLatest(true);
				int end = getMainData().size() - 1;

				subChart1.setSelectedIndex(end);
				subChart2.setSelectedIndex(end);
				lowerSubChart.setSelectedIndex(end);
			}

		}
	};

	private BrokerData.BrokerCallback dataRequest = new BrokerData.BrokerCallback() {

		@Override
		public void onDataReady() {
			// Two UI-thread hops: the outer Runnable only posts runnableD again through runOnUi.
			runOnUi(new Runnable() {
				public void run() {
					runOnUi(runnableD);
				}
			});

		}

	};

	NewsManager newsManager = NewsManager.getInstance();

	private final TrendLoader.TrendListener chartDataSource = new TrendLoader.TrendListener() {
		@Override
		public void onLoaded() {
			// Relayouts the main chart once trend data has loaded.
			runOnUi(new Runnable() {
				public void run() {

					mainChart.requestLayout();
				}
			});
		}

	};

	private final RealtimeQuoteCache.QuoteListener dataSource2 = new RealtimeQuoteCache.QuoteListener() {
		@Override
		public void onQuote(PortfolioEntry stock) {
			Log.e("morgan", "mSnapshotListener");

			// Periods that are neither daily nor intraday also load daily bars before the current
			// period. Daily bars are loaded once more when TabFragment.dailyQuoteNeeded is set, so
			// they can be requested twice.
			if (!(period.isDaily()) && !(period.isIntraday())) {

				QuoteCache.loadOne(QuoteCache.Period.DAILY, stock);
			}
			QuoteCache.loadOne(period, stock);

			if (TabFragment.dailyQuoteNeeded) {
				QuoteCache.loadOne(QuoteCache.Period.DAILY, stock);
			}

			updateSubCharts(stock);
		}
	};

	/**
	 * Handler bound to the thread that created the fragment.
	 */
	private Handler handler2 = new Handler();
	private final Runnable resetRedrawRunnable = new Runnable() {

		@Override
		public void run() {
			suppressRedraw = false;

		}
	};
	/**
	 * Opens the cross-hair once per pending request unless redraws are suppressed. detailMode
	 * skips the repositioning and is reset each time. Disallowing intercept keeps chartScroll from
	 * taking the drag away from the cross-hair.
	 */
	private final Runnable redrawRunnable = new Runnable() {
		@Override
		public void run() {

			if (suppressRedraw) return;

			if (pendingRedraw) {
				pendingRedraw = false;
				crossActive = true;

				showCrossInfo();

				if (!suppressRedraw)
					mainChart.setZoomMode(true);
				if (!detailMode) {
					crossInfo.showAtPosition(scaleFactor);
				}
				detailMode = false;
				chartScroll.requestDisallowInterceptTouchEvent(true);
			}
		}
	};

	/**
	 * Turns on zoom mode if it is off and moves a visible cross-hair to match the new scale.
	 */
	private final Runnable zoomRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mainChart.isZoomMode()) {
				mainChart.setZoomMode(true);
			}
			if (isCrossInfoShown()) {
				crossInfo.refreshPosition();
			}
		}
	};

	// Opens the chooser for the reasons attached to the current trades
	private View.OnClickListener reasonClickListener = new View.OnClickListener() {
		List<TrackManager.Item> items = null;
		boolean[] checked = null;
		int[] trackIds = null;

		{
			if (Quadetec.isTrendProduct()) {
				items = new ArrayList<>();
				trackIds = new int[18];
				for (int i = 0; i < 6; i++) {
					trackIds[i] = i;
					trackIds[i + 6] = i + 100;
					trackIds[i + 12] = i + 200;
				}
			}
		}

		@Override
		public void onClick(View view) {
			if (Quadetec.isTrendProduct()) {
				// Drops items with an id above 190 whose trend, numbered id % 100, is empty; for
				// example, id 203 checks trend 3.
				items = new TrackManager(hostActivity).getItems(trackIds, 0);
				Iterator<TrackManager.Item> iterator = items.iterator();
				while (iterator.hasNext()) {
					TrackManager.Item item = iterator.next();
					if (item.getId() > 190 && TrendDatabase.getTrend(item.getId() % 100, 0).isEmpty()) {
						iterator.remove();
					}
				}
				// Pre-checks each item whose id appears in selectedIds; every entry must parse as
				// an integer.
				checked = new boolean[items.size()];
				for (int i = 0; i < selectedIds.size(); i++) {
					int id = Integer.parseInt(selectedIds.get(i));
					for (int j = 0; j < items.size(); j++) {
						if (id == items.get(j).getId()) {
							checked[j] = true;
						}
					}
				}
				// Copy of the selection, restored if the dialog is left with back.
				final List<String> previousIds = new ArrayList<>(selectedIds);
				final androidx.appcompat.app.d dialog = new StyledAlertDialogBuilder(hostActivity,
						R.style.BaseDialogTheme).setAdapter(new TrackItemAdapter(hostActivity, items, checked), null)
						.setTitle(R.string.k_chart_dialog)
						.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								// OK writes the joined reasons to every trade in configItems,
								// keeping each trade's note, then commits once.
								String reasons = getSelectedReasons();
								TradeRepository repository = openDetailsDb();
								for (int i = 0; i < configItems.size(); i++) {
									repository.update(configItems.get(i).getType().name(),
											configItems.get(i).getCode(),
											configItems.get(i).getTime(),
											configItems.get(i).getNote(), reasons);
								}
								repository.commit();
							}
						}).build();
				StyledAlertDialogBuilder.applyStyle(dialog);
				// Returns true for every key, so the dialog consumes all keys; back restores the
				// saved selection and closes the dialog.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							selectedIds = previousIds;
							dialog.dismiss();
						}
						return true;
					}
				});
			} else if (Quadetec.isTimingProduct()) {
				// The chooser and its OK handler are created once and reused; the adapter and
				// listener are replaced on every click.
				if (chooseDialog == null) {
					chooseDialog = new ExpandableChoiceList(hostActivity,
							getResources().getString(R.string.k_chart_dialog));
					chooseDialog.setPositiveButton(hostActivity, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							String reasons = getSelectedReasons();
							TradeRepository repository = openDetailsDb();
							for (int i = 0; i < configItems.size(); i++) {
								repository.update(configItems.get(i).getType().name(),
										configItems.get(i).getCode(),
										configItems.get(i).getTime(),
										configItems.get(i).getNote(), reasons);
							}
							repository.commit();
						}
					}, getResources().getString(R.string.k_chart_dialog));
				}
				CandlestickData data = new CandlestickData(hostActivity);
				String[] klineLong = KlineStore.getPatternNames(hostActivity, true);
				String[] klineShort = KlineStore.getPatternNames(hostActivity, false);
				// Long pattern names come first, followed by short ones, in one array per pattern
				// source.
				String[] klineNames = new String[klineLong.length + klineShort.length];
				System.arraycopy(klineLong, 0, klineNames, 0, klineLong.length);
				System.arraycopy(klineShort, 0, klineNames, klineLong.length, klineShort.length);
				String[] candleLong = data.getPatternNames(true);
				String[] candleShort = data.getPatternNames(false);
				String[] candleNames = new String[candleLong.length + candleShort.length];
				System.arraycopy(candleLong, 0, candleNames, 0, candleLong.length);
				System.arraycopy(candleShort, 0, candleNames, candleLong.length, candleShort.length);
				// Twelve trend names built from i % 6, so the six names appear twice.
				String[] trendNames = new String[12];
				for (int i = 0; i < 12; i++) {
					trendNames[i] = TrendDatabase.getTrendName(hostActivity, i % 6, 0);
				}
				List<TrendDatabase.TrendEntry> entries = TrendDatabase.getTrendEntries(hostActivity,
						Trend_Activity.TrendType.DIY.ordinal(), Trend_Activity.Direction.LONG.ordinal());
				String[] diyNames = new String[entries.size()];
				for (int i = 0; i < entries.size(); i++) {
					diyNames[i] = entries.get(i).getName();
				}
				// Slots 0–11 get pattern icons with variant i % 6 and row i / 6. Slots 12–17 use
				// DIY entries 0–5, so at least six entries are needed. Each entry gets a
				// placeholder image when its trend is empty, or a small trend view with its
				// number.
				for (int i = 0; i < iconViews.length; i++) {
					if (i < 12) {
						iconViews[i] = CandlestickData.createIcon(hostActivity, 2, 0, i % 6, 20, i / 6);
					} else {
						TrendDatabase.TrendEntry entry = entries.get(i % 12);
						if (entry.getTrend().isEmpty()) {
							ImageView icon = new ImageView(hostActivity);
							icon.setImageResource(entry.getId() % 2 == 0 ? R.drawable.trend_empty_1
									: R.drawable.trend_empty_2);
							iconViews[i] = icon;
						} else {
							TrendDatabase.Trend trend = TrendDatabase.getTrend(entry.getId(), 0);
							DIYTrendView trendView = new DIYTrendView(hostActivity);
							trendView.setTrendData(trend.getPoints(), 100);
							trendView.setIsIcon(true);
							trendView.setSmallerIcon(true);
							trendView.setBackgroundResource(R.drawable.trend_bg);
							TextView label = new TextView(hostActivity);
							// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension is applied as
							// raw pixels.
							label.setTextSize(0,
									Math.round(getResources().getDimension(R.dimen.quadetec_left_header_text_size)));
							label.setText("" + trend.getNumber());
							int iconSize = Math.round(getResources().getDimension(R.dimen.q98_Kline_icon_widthAndHeight));
							iconViews[i] = wrapWithLabel(trendView, iconSize, label, false);
						}
					}
				}
				data.close();
				String[] groupNames = hostActivity.getResources().getStringArray(R.array.timimg_reason_group);
				// Four child groups matched by index to groupNames, so the resource array can hold
				// at most four names.
				String[][] childNames = {klineNames, candleNames, trendNames, diyNames};
				groupData = new ArrayList<>();
				childData = new ArrayList<>();
				for (int i = 0; i < groupNames.length; i++) {
					groupData.add(Collections.singletonMap("NAME", groupNames[i]));
					List<Map<String, String>> children = new ArrayList<>();
					if (i < groupNames.length) {
						for (String s : childNames[i]) {
							children.add(Collections.singletonMap("NAME", s));
						}
						childData.add(children);
					}
				}
				TimingReasonAdapter adapter = new TimingReasonAdapter(hostActivity, groupData,
						R.layout.expandable_list_item, labelsArray, colorArray, childData,
						R.layout.expandable_list_item_action_choice, labelsArray, colorArray);
				chooseDialog.setAdapter(adapter);
				chooseDialog.setMultiChoiceModeListener(new ExpandableChoiceList.MultiChoiceListener() {
					@Override
					public void onItemChecked(ExpandableListView listView, int group, int child) {
						int id;
						if (group <= 2) {
							id = group * 24 + (child + 1);
						} else if (group == 3) {
							id = group * 20 + (child + 1);
						} else {
							id = 0;
						}
						if (selectedIds.contains(String.valueOf(id))) {
							listView.clearChoices();
							selectedIds.remove(String.valueOf(id));
						} else {
							selectedIds.add(String.valueOf(id));
						}
					}

					@Override
					public void onGroupExpand(ExpandableListView listView, int group) {
					}

					@Override
					public void onGroupCollapse(ExpandableListView listView, int group) {
					}
				});
				chooseDialog.setOverScrollMode(View.OVER_SCROLL_NEVER);
				chooseDialog.show();
			} else {
				if (chooseDialog == null) {
					chooseDialog = new ExpandableChoiceList(hostActivity,
							getResources().getString(R.string.k_chart_dialog));
					chooseDialog.setPositiveButton(hostActivity, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							String reasons = getSelectedReasons();
							TradeRepository repository = openDetailsDb();
							for (int i = 0; i < configItems.size(); i++) {
								repository.update(configItems.get(i).getType().name(),
										configItems.get(i).getCode(),
										configItems.get(i).getTime(),
										configItems.get(i).getNote(), reasons);
							}
							repository.commit();
						}
					}, getResources().getString(R.string.k_chart_dialog));
				}
				CandlestickData data = new CandlestickData(hostActivity);
				String[] klineLong = KlineStore.getPatternNames(hostActivity, true);
				String[] klineShort = KlineStore.getPatternNames(hostActivity, false);
				String[] candleLong = data.getPatternNames(true);
				String[] candleShort = data.getPatternNames(false);
				data.close();
				String[] groupNames;
				String[][] childNames;
				// Four groups are shown only when both candle lists are non-empty; otherwise only
				// the two pattern groups are shown.
				if (candleLong.length > 0 && candleShort.length > 0) {
					groupNames = hostActivity.getResources().getStringArray(R.array.action_plan_group);
					childNames = new String[][]{klineLong, klineShort, candleLong, candleShort};
				} else {
					groupNames = hostActivity.getResources().getStringArray(R.array.action_plan_group1);
					childNames = new String[][]{klineLong, klineShort};
				}
				groupData = new ArrayList<>();
				childData = new ArrayList<>();
				for (int i = 0; i < groupNames.length; i++) {
					groupData.add(Collections.singletonMap("NAME", groupNames[i]));
					List<Map<String, String>> children = new ArrayList<>();
					if (i < groupNames.length) {
						for (String s : childNames[i]) {
							children.add(Collections.singletonMap("NAME", s));
						}
						childData.add(children);
					}
				}
				ActionPlanAdapter adapter = new ActionPlanAdapter(hostActivity, groupData,
						R.layout.expandable_list_item, labelsArray, colorArray, childData,
						R.layout.expandable_list_item_action_choice, labelsArray, colorArray);
				chooseDialog.setAdapter(adapter);
				chooseDialog.setGroupItems(groupNames, childNames);
				chooseDialog.setMultiChoiceModeListener(new ExpandableChoiceList.MultiChoiceListener() {
					@Override
					public void onItemChecked(ExpandableListView listView, int group, int child) {
						// Id is group × 12 + child + 1; for example, group 2 child 0 gives 25.
						int id = group * 12 + (child + 1);
						if (selectedIds.contains(String.valueOf(id))) {
							listView.clearChoices();
							selectedIds.remove(String.valueOf(id));
						} else {
							selectedIds.add(String.valueOf(id));
						}
					}

					@Override
					public void onGroupExpand(ExpandableListView listView, int group) {
					}

					@Override
					public void onGroupCollapse(ExpandableListView listView, int group) {
					}
				});
				chooseDialog.show();
			}
		}
	};

	public boolean refreshEnabled = true;

	/**
	 * Each edit writes the whole text as the note of every trade in configItems, keeping its
	 * reasons, and commits; nothing is written when there are no trades.
	 */
	private TextWatcher noteWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			if (configItems.size() == 0) {
				return;
			}
			TradeRepository repository = openDetailsDb();
			for (int i = 0; i < configItems.size(); i++) {
				repository.update(configItems.get(i).getType().name(),
						configItems.get(i).getCode(),
						configItems.get(i).getTime(), editable.toString(),
						configItems.get(i).getReasons());
			}
			repository.commit();
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	};

	/**
	 * Hides the empty hint on first touch and returns false so the touch keeps going.
	 */
	private View.OnTouchListener hideHintTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			emptyText.setVisibility(View.GONE);
			return false;
		}
	};

	/**
	 * Runs on the UI thread under the dataSource lock. It splits branch net trades into dataItems
	 * or branchList by the sign of the first branch's buy minus sell, then stores the branch names
	 * for the current symbol.
	 */
	private BrokerData.BrokerCallback requestB = new BrokerData.BrokerCallback() {

		@Override
		public void onDataReady() {

			hostActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					synchronized (dataSource) {


						List<BrokerData.BranchTrade.BrokerBranchTradeEntry> list = new ArrayList<BrokerData.BranchTrade.BrokerBranchTradeEntry>();


						list = new ArrayList<BrokerData.BranchTrade.BrokerBranchTradeEntry>(BrokerData.getBranchTrade().getEntries());

						if (list.size() > 0 && list.get(0).getBuy() - list.get(0).getSell() > 0) {

							dataItems.clear();

							branchList.clear();
						} else {

							dataItems.clear();
							branchList.clear();
							if (list.size() > 0) {
								list.get(0).getBuy();
								list.get(0).getSell();
							}

						}

						for (int i = 0; i < list.size(); i++) {

							BrokerData.BranchTrade.BrokerBranchTradeEntry entry = list.get(i);


							// Buy and sell are each truncated to thousands before subtracting; for
							// example, 12,500 and 3,999 give 12 − 3 = 9.
							int diff = (int) (entry.getBuy() / (double) 1000) - (int) (entry
									.getSell() / (double) 1000);

							// Positive differences are kept only when the first branch is net
							// positive, and negative ones only when it is net negative; a zero
							// first net leaves both lists empty.
							if (diff > 0 && list.get(0).getBuy() - list.get(0).getSell() > 0) {

								dataItems.add(new FinancialStatements.BrokerTradeEntry(entry.getName(),
										PriceFormatter.format(marketInfo, diff, true)));
							} else if (diff < 0 && list.get(0).getBuy() - list.get(0).getSell() < 0) {

								branchList.add(new FinancialStatements.BrokerTradeEntry(entry.getName(),
										PriceFormatter.format(marketInfo, diff, true)));
							}
						}
						// Rebuilds the stored branch set: every entry for the current
						// symbol is replaced by one string "symbol:name:name…", dataItems names
						// first, then branchList names; with no match such an entry is added.
						Set<String> mSet = PreferenceStore.getInstance(hostActivity).getBranchSymbols();

						Set<String> newSet = new HashSet<String>();
						Iterator<String> it = mSet.iterator();
						boolean found = false;

						while (it.hasNext()) {
							String s = it.next();
							// A stored entry belongs to the symbol only on an exact match or a
							// "symbol:" prefix, so symbol 23 does not match 2330:… .
							if (!s.equals(currentStock.getSymbol()) && !s.startsWith(currentStock.getSymbol() + ":")) {

								newSet.add(s);
							} else {
								found = true;
								String n = currentStock.getSymbol();
								for (int i = 0; i < dataItems.size(); i++) {
									n += ":" + dataItems.get(i).getName();
								}
								for (int i = 0; i < branchList.size(); i++) {
									n += ":" + branchList.get(i).getName();
								}
								newSet.add(n);

							}
						}
						if (!found) {
							String n = currentStock.getSymbol();
							for (int i = 0; i < dataItems.size(); i++) {
								n += ":" + dataItems.get(i).getName();
							}
							for (int i = 0; i < branchList.size(); i++) {
								n += ":" + branchList.get(i).getName();
							}
							newSet.add(n);
						}

						PreferenceStore.getInstance(hostActivity).setBranchSymbols(newSet);
						// Sub-chart access is checked only when the first branch is net negative.
						if (list.size() > 0 && list.get(0).getBuy() - list.get(0).getSell() < 0) {

							checkSubChartAccess();
						}
					}
				}
			});

		}

	};

	/**
	 * Before finishing the host activity, it either updates every main-chart trend line while the
	 * crosshair is shown, or toggles the lock of each TrendPower_Line through applyLineToAlert.
	 */
	public class ExitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (TrendLineView.showCrosshair) {

				for (TrendLineView.TrendLine line : mainChart.trendLines) {

					mainChart.updateTrendLine(line, true, 0, 1);
				}
			} else {
				for (com.quadetec.android.quadetec.ui.ta.ChartLine l : trendChart.lines) {
					if (l.getLineType().equals(com.quadetec.android.quadetec.ui.ta.LineType.TrendPower_Line)) {
						boolean lock = !l.isLocked();
						trendChart.applyLineToAlert(l, lock);
					}

				}
			}


			hostActivity.finish();
		}

	}

}
