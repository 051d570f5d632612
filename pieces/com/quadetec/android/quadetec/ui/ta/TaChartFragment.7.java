/*
 * Holds the state and logic of the technical-analysis chart screen. It saves chart settings under
 * keys that depend on the period, turns the scroll offset into bar indices, and rescales the date
 * axis while keeping either the last bar or the cross cursor in place. It also asks QuoteCache for
 * bars and BrokerData for broker-branch data for the shown stock. Most chart state is static, so
 * instances share it, and the posted runnables read it after layout has run. onMainStockChanged
 * decides which of the three sub-charts to refresh using option flags B, C and D, and it stops at
 * the first sub-chart that has to wait for a broker fetch.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.chart.ConditionItem;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {
	/**
	 * Bar size used on the date axis. It stays null until something sets it, and saveDateScale
	 * writes nothing while it is null.
	 */
	public static TextSize dateScale;
	static SubChart.IndicatorType subChartStyle;
	private static PortfolioEntry lastStock;
	private static List<QuoteCache.PriceBar> cachedItems;
	public static QuoteCache.Period period;
	/**
	 * Bars that decide the scroll bounds. getMaxScrollX and the scroll-to-end step in setDateScale
	 * multiply its size by the bar width, so an empty list gives a width of zero before data
	 * arrives.
	 */
	private static List<QuoteCache.PriceBar> allItems = new ArrayList<QuoteCache.PriceBar>();
	public static boolean drawEnabled = true;
	public static int extraBars = 0;
	public static boolean saveEnabled = true;
	static boolean scrollPending = false;
	public static boolean forceCandlestick = false;
	public static boolean autoScale = true;
	/**
	 * While true, saveChartSettings writes nothing at all.
	 */
	public static boolean saveSuspended = false;
	/**
	 * While true, setDateScale keeps the view pinned to the last bar. Each non-cross rescale
	 * clears it in its posted runnable.
	 */
	public static boolean atEnd = true;
	/**
	 * One past the index of the bar under the right edge of the chart. setDateScale uses it to put
	 * the view back after a rescale when the view is not at the end.
	 */
	public static int lastVisibleIndex = 0;
	public static int lastTouchIndex = 0;
	/**
	 * When date scaling is limited, setDateScale clears this flag, and every later call returns
	 * early while it stays false.
	 */
	public static boolean dateScaleAllowed = true;
	// set while the view is scrolled from code rather than by the user
	public static boolean scrollingProgrammatically = false;
	/**
	 * Time in milliseconds of the last finished non-cross rescale.
	 */
	static long lastScaleTime = 0;

	public LinearLayout chartLayout2;
	public MainButton mainButton;
	public MainButton mainButtonB2;
	public ImageView actionIcon;
	public TextView titleText;
	public LinearLayout addPortfolioLayoutLand;
	Q98ImageButton buttonA;
	MainButton backButton3;
	// The actual launched activity
	Activity hostActivity;
	public trendlinechart trendChart;
	FrameLayout chartFrameHolder;
	/** The "toolbar" change if the trend line panel is opened */
	LinearLayout toolbarLayout;
	MainButton mainButtonB3;
	MainButton zoomInButton;
	MainButton dailyButton;
	private PortfolioEntry currentStock;
	private MainButton highButton;
	String[] labels;
	public ChartFrame chartFrame;
	public ValueFrame valueFrame;
	public MainContentChart mainChart;
	public SubChart subChart1;
	public SubChart subChart2;
	public SubChart lowerSubChart;
	public ChartScrollView chartScroll;
	public CrossInfoView crossInfo;
	public LinearLayout topLayout;
	public LinearLayout actionPlainLlBtns;
	private final String analyzeTitle;
	final String title;
	private ArrayList<FinancialStatements.Item> branchList;
	private List<List<Map<String, String>>> childData; // 分點券商Adapter
	/**
	 * When set, saveSubChart uses the "Future" key suffix, and this check is made before the
	 * market check.
	 */
	private boolean futureMode;
	CommodityRepository marketInfo;
	/**
	 * The BrokerData listener installed at the start of onMainStockChanged. requestB replaces it
	 * just before a branch fetch is issued.
	 */
	private BrokerData.BrokerCallback dataRequest;
	/**
	 * The listener passed to every QuoteCache.loadAt call in this class.
	 */
	private final RealtimeQuoteCache.QuoteListener dataSource2;
	private BrokerData.BrokerCallback requestB;

	/**
	 * Returns true, so the long click counts as handled and nothing else reacts to it. It also
	 * turns off haptic feedback on that view.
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
	 * Each constant is a width/height pair. Unless isTrendProduct() is true, width is raised to at
	 * least 6 and height to at least 4. So SMALL(8, 6) stays as it is, while SMALLEST(4, 2)
	 * becomes 6×4, the same as Size1.
	 */
	public enum TextSize {
		LARGEST(40, 30), LARGE(24, 18), MEDIUM(14, 10), SMALL(8, 6), SMALLEST(
				4, 2), Size1(6, 4);

		private float width;
		private float height;

		private TextSize(float w, float h) {
			width = (Quadetec.isTrendProduct() == true || w > 6) ? w : 6;
			height = (Quadetec.isTrendProduct() == true || h > 4) ? h : 4;

		}

		/**
		 * Ignores values of zero or less. Otherwise it applies the same minimums as the
		 * constructor. Because it changes an enum constant, the new size applies everywhere that
		 * constant is used.
		 */
		public void setSize(float width, float height) {
			if (width <= 0 || height <= 0)
				return;
			this.width = (Quadetec.isTrendProduct() == true || width > 6) ? width
					: 6;
			this.height = (Quadetec.isTrendProduct() == true || height > 4) ? height
					: 4;
		}

	};

	/**
	 * Works as a debounce. Only the task that pendingTask still points to posts delayedRunnable to
	 * the UI thread, so tasks that were replaced do nothing when they fire.
	 */
	private class DelayedRunTask extends TimerTask {
		@Override
		public void run() {
			// only the most recently scheduled task may run
			if (TaChartFragment.this.pendingTask == this) {
				TaChartFragment.this.runOnUi(TaChartFragment.this.delayedRunnable);
			}
		}
	}

	/**
	 * Checks updatesEnabled when the timer fires, not when the task is scheduled.
	 */
	private class PendingRunTask extends TimerTask {
		@Override
		public void run() {
			if (TaChartFragment.this.updatesEnabled) {
				TaChartFragment.this.runOnUi(TaChartFragment.this.pendingRunnable);
			}
		}
	}

	public class TrendLineTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The trend tool is on with draw and select modes both set, and the System_Support
			// group is selected. In that case both modes are switched off and the touch is not
			// consumed, so other views get it.
			if (TabFragment.trendToolMode && trendlinechart.drawMode && trendlinechart.selectMode
					&& TaChartFragment.selectedLineGroup == trendlinechart.LineGroup.System_Support) {
				trendlinechart.drawMode = false;
				trendlinechart.selectMode = false;
				return false;
			}
			// With neither draw nor edit mode active, the trend chart does not take the touch.
			if (!trendlinechart.drawMode && !trendlinechart.editMode) {
				return false;
			}
			TaChartFragment.this.trendChart.handleTouch(event);
			return true;
		}
	}

	/**
	 * In overlay mode it reapplies every overlay of the main chart with the same fixed arguments.
	 * Otherwise it flips the visibility of each TrendPower line. In both cases it then finishes
	 * the host activity.
	 */
	public class ApplyAndCloseListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (ChartOverlays.overlayMode) {
				for (ChartOverlays.Overlay overlay : TaChartFragment.this.mainChart.overlays) {
					TaChartFragment.this.mainChart.setOverlay(overlay, true, 0.0, 1);
				}
			} else {
				// toggle the visibility of the trend power lines
				for (trendlinechart.TrendLine line : TaChartFragment.this.trendChart.lines) {
					if (line.getType().equals(com.quadetec.android.quadetec.ui.ta.LineType.TrendPower_Line)) {
						TaChartFragment.this.trendChart.setLineVisible(line, !line.isVisible());
					}
				}
			}
			TaChartFragment.this.hostActivity.finish();
		}
	}

	/**
	 * Writes only when there is more than one sub-chart and saving is not suspended, previews and
	 * read-only mode excluded. The period goes through PreferenceStore rather than the editor, and
	 * in action mode it is stored per current portfolio key. Every other value goes into one
	 * editor, and one commit writes them all at the end.
	 */
	private void saveChartSettings() {
		if (!isSingleSubChart() && !saveSuspended && !TabFragment.previewMode
				&& !TabFragment.readOnlyMode) {
			SharedPreferences.Editor editor = getPreferences().edit();
			if (!TabFragment.actionMode) {
				PreferenceStore.getInstance(hostActivity).setPeriod(period.name());
			} else {
				PreferenceStore.getInstance(hostActivity).setPeriodFor(
						PortfolioManager.currentKey(), period.name());
			}
			saveBarCount(editor);
			saveDateScale(editor);
			saveEnabled = true;
			saveRowCount(editor);
			saveSubChart(editor, 0);
			saveSubChart(editor, 1);
			saveSubChart(editor, 2);
			saveChartType(editor);
			// Only one indicator key is written. The action-mode key is fixed, while the
			// action-load and normal keys change with the period.
			if (TabFragment.actionMode) {
				saveActionIndicator(editor);
			} else if (TabFragment.actionLoadMode) {
				saveActionLoadIndicator(editor);
			} else {
				saveMainIndicator(editor);
			}
			editor.commit();
		}
	}

	// Builds a preference key that depends on the current period.
	public String periodKey(String prefix, String suffix) {
		if (period == null) {
			return prefix + suffix + QuoteCache.Period.DAILY.name();
		}
		if (!period.isMinute()) {
			return prefix + suffix + period.toString();
		}
		return prefix + suffix + "MINUTE";
	}

	public void saveRowCount(SharedPreferences.Editor editor) {
		editor.putInt(periodKey("rownum", ""), getRowCount());
	}

	/**
	 * The bar count is stored under one key for all periods, unlike the row count.
	 */
	public void saveBarCount(SharedPreferences.Editor editor) {
		editor.putInt("barCount", TabFragment.barCount);
	}

	public void saveDateScale(SharedPreferences.Editor editor) {
		if (dateScale != null) {
			editor.putString("DateScale", dateScale.name());
		}
	}

	public void saveChartType(SharedPreferences.Editor editor) {
		if (mainChart.getChartType() != null) {
			editor.putString(periodKey("ChartType", ""), mainChart.getChartType().name());
		}
	}

	public void saveMainIndicator(SharedPreferences.Editor editor) {
		if (mainChart.getIndicator() != null) {
			editor.putString(periodKey("MainChartIndicator", ""), mainChart.getIndicator().name());
		}
	}

	public void saveActionIndicator(SharedPreferences.Editor editor) {
		if (mainChart.getIndicator() != null) {
			editor.putString("MainChartIndicator_action", mainChart.getIndicator().name());
		}
	}

	public void saveActionLoadIndicator(SharedPreferences.Editor editor) {
		if (mainChart.getIndicator() != null) {
			editor.putString(periodKey("MainChartIndicator_action_Load", ""),
					mainChart.getIndicator().name());
		}
	}

	/**
	 * Index 0 maps to subChart1 under "Sub1", 1 to subChart2 under "Sub2", and 2 to lowerSubChart
	 * under "Sub0". The suffix is "Future" in futures mode, "CHUSHK" outside the local market, and
	 * empty otherwise. A null branch writes nothing, and any other index is ignored.
	 */
	public void saveSubChart(SharedPreferences.Editor editor, int index) {
		switch (index) {
		case 0:
			if (futureMode) {
				if (subChart1.getBranch() != null) {
					editor.putString(periodKey("Sub1", "Future"), subChart1.getBranch().name());
				}
				break;
			}
			if (!isLocalMarket()) {
				if (subChart1.getBranch() != null) {
					editor.putString(periodKey("Sub1", "CHUSHK"), subChart1.getBranch().name());
				}
				break;
			}
			if (subChart1.getBranch() != null) {
				editor.putString(periodKey("Sub1", ""), subChart1.getBranch().name());
			}
			break;
		case 1:
			if (futureMode) {
				if (subChart2.getBranch() != null) {
					editor.putString(periodKey("Sub2", "Future"), subChart2.getBranch().name());
				}
				break;
			}
			if (!isLocalMarket()) {
				if (subChart2.getBranch() != null) {
					editor.putString(periodKey("Sub2", "CHUSHK"), subChart2.getBranch().name());
				}
				break;
			}
			if (subChart2.getBranch() != null) {
				editor.putString(periodKey("Sub2", ""), subChart2.getBranch().name());
			}
			break;
		case 2:
			if (futureMode) {
				if (lowerSubChart.getBranch() != null) {
					editor.putString(periodKey("Sub0", "Future"), lowerSubChart.getBranch().name());
				}
				break;
			}
			if (!isLocalMarket()) {
				if (lowerSubChart.getBranch() != null) {
					editor.putString(periodKey("Sub0", "CHUSHK"), lowerSubChart.getBranch().name());
				}
				break;
			}
			if (lowerSubChart.getBranch() != null) {
				editor.putString(periodKey("Sub0", ""), lowerSubChart.getBranch().name());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Content width is (bars + padding bars) × bar width, minus the visible width. For example,
	 * 100 bars with 5 padding bars at width 10 and a frame of 600 gives 1050 − 600 = 450. The
	 * result is negative when all the content fits in the frame.
	 */
	public int getMaxScrollX() {
		return (int) ((allItems.size() + getPaddingBars()) * getSizeWidth() - chartFrame.getWidth());
	}

	/**
	 * Divides the last visible pixel by the bar width, adds 1 and truncates. For example, scrollX
	 * 450, frame 600 and width 10 give 1049 / 10 + 1 = 105.9, which becomes 105, one past bar 104.
	 */
	public void updateLastVisibleIndex() {
		lastVisibleIndex = (int) ((chartScroll.getScrollX() + chartFrame.getWidth() - 1) / getSizeWidth() + 1.0F);
	}

	/**
	 * Uses the same formula as updateLastVisibleIndex, but stores the result in lastTouchIndex.
	 */
	public void updateLastTouchIndex() {
		lastTouchIndex = (int) ((chartScroll.getScrollX() + chartFrame.getWidth() - 1) / getSizeWidth() + 1.0F);
	}

	public void setDateScale(TextSize scale, final boolean layoutScroll) {
		// When limited, only the first call gets through until dateScaleAllowed is set again.
		if (Quadetec.isDateScaleLimited()) {
			if (!dateScaleAllowed) {
				Log.e("chartdebug", "isDateScaleReturn");
				return;
			}
			dateScaleAllowed = false;
		}
		dateScale = scale;
		applyDateScale();
		// When pinned to the end, the charts are laid out right away, before the posted step also
		// runs.
		if (atEnd) {
			relayoutCharts();
			mainChart.setZoomMode(true);
		}
		if (isCrossMode()) {
			// keep the cross cursor in the middle of the chart
			final int crossIndex = getCrossIndex();
			chartScroll.setLayoutScroll(true);
			// Posted so that it runs after layout with the new bar width. It scrolls so the cross
			// bar sits in the middle. For example, crossIndex 50, width 10 and a frame of 600 give
			// a scrollX of 500 − 300 = 200. It then restores the layoutScroll flag the caller
			// passed in.
			chartScroll.post(new Runnable() {
				@Override
				public void run() {
					TaChartFragment.this.relayoutCharts();
					TaChartFragment.this.chartScroll.scrollTo(
							(int) (crossIndex * TaChartFragment.getSizeWidth()
									- TaChartFragment.this.chartFrame.getWidth() / 2), 0);
					TaChartFragment.this.mainChart.setZoomMode(true);
					if (!ChartOverlays.crossInfoLocked) {
						TaChartFragment.this.crossInfo.setCursorX(crossIndex * TaChartFragment.getSizeWidth());
					}
					TaChartFragment.this.chartScroll.setLayoutScroll(layoutScroll);
					if (TaChartFragment.this.trendChart != null) {
						TaChartFragment.this.trendChart.invalidateLines();
					}
				}
			});
		} else {
			if (TabFragment.actionMode) {
				// In action mode the last bar is treated as visible before the posted step runs.
				lastVisibleIndex = allItems.size();
			}
			chartScroll.setLayoutScroll(true);
			chartScroll.post(new Runnable() {
				@Override
				public void run() {
					TaChartFragment.this.relayoutCharts();
					if (TaChartFragment.atEnd) {
						// Places the last bar at the right edge, at scrollX = bars × width − frame
						// width.
						TaChartFragment.this.chartScroll.scrollTo(
								(int) (TaChartFragment.allItems.size() * TaChartFragment.getSizeWidth()
										- TaChartFragment.this.chartFrame.getWidth()), 0);
						if (TabFragment.actionMode) {
							TaChartFragment.this.updateLastVisibleIndex();
						} else {
							TaChartFragment.lastVisibleIndex = TaChartFragment.allItems.size();
						}
					} else {
						// Restores the earlier right-edge bar under the new width.
						// scrollingProgrammatically is true only during this scrollTo.
						int scrollX = (int) (TaChartFragment.lastVisibleIndex * TaChartFragment.getSizeWidth()
								- TaChartFragment.this.chartFrame.getWidth());
						TaChartFragment.scrollingProgrammatically = true;
						TaChartFragment.this.chartScroll.scrollTo(scrollX, 0);
						TaChartFragment.scrollingProgrammatically = false;
					}
					if (TaChartFragment.this.trendChart != null) {
						TaChartFragment.this.trendChart.onScaleChanged(layoutScroll);
					}
					TaChartFragment.this.chartScroll.setLayoutScroll(false);
					TaChartFragment.atEnd = false;
					TaChartFragment.lastScaleTime = System.currentTimeMillis();
				}
			});
		}
		// The scale is saved at once, before either posted runnable has run.
		SharedPreferences.Editor editor = getPreferences().edit();
		saveDateScale(editor);
		editor.commit();
	}

	/**
	 * Compares by reference. The stock counts as shown when it is the current stock, or when it is
	 * the entry for the index symbol while index data is on. When the buttons are highlighted, a
	 * checked condition whose name equals the stock's key also counts.
	 */
	private boolean isMainStockShown(PortfolioEntry stock) {
		if (stock == currentStock)
			return true;
		if (TabFragment.buttonsHighlighted) {
			String stockId = stock.getKey();
			for (ConditionItem condition : Chart.conditions) {
				if (condition.checked && condition.name.equals(stockId))
					return true;
			}

		}
		return hasIndexData()
				&& stock == PortfolioManager.cacheBySymbol.get(SystemUtils
						.getIndexSymbol());
	}

	public void requestStockData() {
		if (currentStock != null && period != null) {
			// 準備所有要求報價的股票
			List<PortfolioEntry> stocks = new ArrayList<PortfolioEntry>();
			stocks.add(currentStock);
			boolean highlighted = TabFragment.buttonsHighlighted;
			int useInd = 1;
			if (highlighted) {
				for (ConditionItem condition : Chart.conditions) {
					if (condition.checked) {
						stocks.add(PortfolioManager.cacheBySymbol
								.get(condition.name));
						useInd++;
					}
				}
			}

			// For periods that are neither intraday nor minute, daily bars are requested first.
			// This request does not include the index entry added below.
			if (!period.isIntraday() && !period.isMinute()) {
				QuoteCache.loadAt(QuoteCache.Period.DAILY, dataSource2, 2,
						stocks.toArray(new PortfolioEntry[useInd]));
			}

			// On the daily period with index data on, the index symbol is first put in slot 2 if
			// it is missing. It is then added to the list only if the cache now holds it.
			if (period == QuoteCache.Period.DAILY && hasIndexData()) {

				// 如果索引資料還未初始化,則設置到Cache Map中
				if (!PortfolioManager.cacheBySymbol
						.containsKey(SystemUtils.getIndexSymbol())) {
					PortfolioManager
							.setSlotSymbol(2, SystemUtils.getIndexSymbol());
				}

				// 加到要求報價的股票中
				if (PortfolioManager.cacheBySymbol
						.get(SystemUtils.getIndexSymbol()) != null) {
					stocks.add(PortfolioManager.cacheBySymbol.get(SystemUtils
							.getIndexSymbol()));
					useInd++;
				}

			}

			// Requests daily bars again, this time including any index entry.
			if (TabFragment.hideChartButtonFlag) {
				QuoteCache.loadAt(QuoteCache.Period.DAILY, dataSource2, 2,
						stocks.toArray(new PortfolioEntry[useInd]));
			}

			QuoteCache.loadAt(period, dataSource2, 2,
					stocks.toArray(new PortfolioEntry[useInd]));
		}
	}

	/**
	 * Does nothing unless the stock is the current one and the period is set and not a minute
	 * period. Each sub-chart in special-branch mode is handled on its own. On weekly or monthly
	 * periods, each such sub-chart first requests daily bars for the current stock, so the same
	 * request can go out up to three times.
	 */
	private void updateSubCharts(PortfolioEntry stock) {

		if (stock == null || period == null || stock != currentStock
				|| period.isMinute()) {
			return;
		}

		// 分點
		if (subChart1.isSpecialBranch()) {

			if (period == QuoteCache.Period.WEEKLY
					|| period == QuoteCache.Period.MONTHLY) {
				List<PortfolioEntry> stocks = new ArrayList<PortfolioEntry>();
				stocks.add(currentStock);
				QuoteCache.loadAt(QuoteCache.Period.DAILY, dataSource2, 2,
						stocks.toArray(new PortfolioEntry[1]));
			}
			subChart1.updateBranchData(stock);
		}

		if (subChart2.isSpecialBranch()) {

			if (period == QuoteCache.Period.WEEKLY
					|| period == QuoteCache.Period.MONTHLY) {
				List<PortfolioEntry> stocks = new ArrayList<PortfolioEntry>();
				stocks.add(currentStock);
				QuoteCache.loadAt(QuoteCache.Period.DAILY, dataSource2, 2,
						stocks.toArray(new PortfolioEntry[1]));
			}

			subChart2.updateBranchData(stock);
		}

		if (lowerSubChart.isSpecialBranch()) {

			if (period == QuoteCache.Period.WEEKLY
					|| period == QuoteCache.Period.MONTHLY) {
				List<PortfolioEntry> stocks = new ArrayList<PortfolioEntry>();
				stocks.add(currentStock);
				QuoteCache.loadAt(QuoteCache.Period.DAILY, dataSource2, 2,
						stocks.toArray(new PortfolioEntry[1]));
			}

			lowerSubChart.updateBranchData(stock);
		}
	}

	public void refreshSubCharts() {

		if (currentStock == null) {
			return;
		}
		updateSubCharts(currentStock);
	}

	/**
	 * Locks on the current stock object. With branch access it goes on to onMainStockChanged.
	 * Without it, a warning toast is shown only if at least one sub-chart is K-type.
	 */
	public void checkSubChartAccess() {
		if (currentStock == null) {
			return;
		}
		synchronized (currentStock) {
			if (TabFragment.blockFlagB) {
				return;
			}
			if (Client.hasBranchAccess()) {

				onMainStockChanged(currentStock);

			} else if (subChart1.isKType() || subChart2.isKType()
					|| lowerSubChart.isKType()) {
				ToastHelper
						.showToast(hostActivity,
								getResources()
										.getString(
												AppResources.StringRes.branch_warning2));
			}

		}

	}

	/**
	 * Acts only for the current stock on the DAILY period.
	 */
	public void onMainStockChanged(PortfolioEntry newStock) {
		if (newStock == null || newStock != currentStock
				|| period != QuoteCache.Period.DAILY) {
			return;
		}

		// On the first call, lastStock is set and all three sub-charts are marked for refresh.
		if (lastStock == null) {
			lastStock = newStock;
			setOptionB(true);
			setOptionC(true);
			setOptionD(true);
		}

		// When the stock has changed and drawing is off, only the sub-chart that was changed by a
		// click is refreshed, or all three if none was. Otherwise drawEnabled is cleared and the
		// option flags stay as they are.
		if (lastStock != newStock && drawEnabled == false) {

			if (subChart1.getChangeByClick()) {
				setOptionB(true);
				setOptionC(false);
				setOptionD(false);
			} else if (subChart2.getChangeByClick()) {
				setOptionB(false);
				setOptionC(true);
				setOptionD(false);
			} else if (lowerSubChart.getChangeByClick()) {
				setOptionB(false);
				setOptionC(false);
				setOptionD(true);
			} else {
				setOptionB(true);
				setOptionC(true);
				setOptionD(true);
			}

			lastStock = newStock;

		} else {

			drawEnabled = false;

		}

		BrokerData.setListener(dataRequest);

		// Runs only when subChart1 is K-type and still marked. For Branch7 it looks for a saved
		// branch key that starts with the stock's exchange.
		if (subChart1.isKType() && isOptionB()) {
			if (subChart1.getBranch() == SubChart.IndicatorType.Branch7) {
				Iterator<String> iterator = PreferenceStore.getInstance(Quadetec.appContext())
						.getBranchKeys().iterator();
				String market = "";
				// 遍巡證券商資料紀錄是哪個市場
				while (iterator.hasNext() && market.equals("")) {
					String key = iterator.next();
					if (key.startsWith(newStock.getExchange())) {
						market = key;
					}
				}
				// No key was found, so the data is fetched. Day range 0 maps to 1 day, 1 to 5, 2
				// to 10, and any other value to 0. The request is sent only for the Stock market
				// type: a windowed ZERO request when both the start and end dates are nonzero, and
				// a count request with ONE otherwise.
				if (market.equals("")) {
					int days;
					if (PreferenceStore.getInstance(Quadetec.appContext())
							.getBranchDayRange() == 0) {
						days = 1;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 1) {
						days = 5;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 2) {
						days = 10;
					} else {
						days = 0;
					}

					subChart1.setBranchReset(true);

					if (marketInfo.getMarket() == SystemUtils.SecurityType.Stock) {

						BrokerData.setListener(requestB);

						if (PreferenceStore.getInstance(Quadetec.appContext())
								.getBranchStartDate() != 0
								&& PreferenceStore
										.getInstance(Quadetec.appContext()).getBranchEndDate() != 0) {

							BrokerData
									.refreshBranchTradeWindow(
											newStock,
											FinancialStatements.BrokerSelection.ZERO,
											0,
											days,
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchStartDate(),
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchEndDate());

						} else {

							BrokerData.refreshBranchTradeCount(newStock,
									FinancialStatements.BrokerSelection.ONE,
									0, days);
						}
						showLoadingDialog();
					}
					// Ends the whole method. Later sub-charts are skipped, the option flag stays
					// set, and the click flags are not cleared.
					return;
				}
			}

			// When the data is already at hand, the sub-chart pairs the new stock with lastStock
			// and is no longer marked for refresh.
			subChart1.updateBranchPair(newStock, lastStock);
			setOptionB(false);
		}

		// Follows the same steps as subChart1, with flag C and the second loading dialog.
		if (subChart2.isKType() && isOptionC()) {
			if (subChart2.getBranch() == SubChart.IndicatorType.Branch7) {
				Iterator<String> iterator = PreferenceStore.getInstance(Quadetec.appContext())
						.getBranchKeys().iterator();
				String market = "";
				// 遍巡證券商資料紀錄是哪個市場
				while (iterator.hasNext() && market.equals("")) {
					String key = iterator.next();
					if (key.startsWith(newStock.getExchange())) {
						market = key;
					}
				}
				if (market.equals("")) {
					int days;
					if (PreferenceStore.getInstance(Quadetec.appContext())
							.getBranchDayRange() == 0) {
						days = 1;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 1) {
						days = 5;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 2) {
						days = 10;
					} else {
						days = 0;
					}

					subChart2.setBranchReset(true);
					if (marketInfo.getMarket() == SystemUtils.SecurityType.Stock) {

						BrokerData.setListener(requestB);

						if (PreferenceStore.getInstance(Quadetec.appContext())
								.getBranchStartDate() != 0
								&& PreferenceStore
										.getInstance(Quadetec.appContext()).getBranchEndDate() != 0) {

							BrokerData
									.refreshBranchTradeWindow(
											newStock,
											FinancialStatements.BrokerSelection.ZERO,
											0,
											days,
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchStartDate(),
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchEndDate());

						} else {

							BrokerData.refreshBranchTradeCount(newStock,
									FinancialStatements.BrokerSelection.ONE,
									0, days);
						}
						showSecondLoadingDialog();
					}
					return;
				}
			}

			subChart2.updateBranchPair(newStock, lastStock);
			setOptionC(false);
		}

		// Follows the same steps as subChart1, with flag D and the third loading dialog.
		if (lowerSubChart.isKType() && isOptionD()) {
			if (lowerSubChart.getBranch() == SubChart.IndicatorType.Branch7) {
				Iterator<String> iterator = PreferenceStore.getInstance(Quadetec.appContext())
						.getBranchKeys().iterator();
				String market = "";
				// 遍巡證券商資料紀錄是哪個市場
				while (iterator.hasNext() && market.equals("")) {
					String key = iterator.next();
					if (key.startsWith(newStock.getExchange())) {
						market = key;
					}
				}
				if (market.equals("")) {
					int days;
					if (PreferenceStore.getInstance(Quadetec.appContext())
							.getBranchDayRange() == 0) {
						days = 1;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 1) {
						days = 5;
					} else if (PreferenceStore.getInstance(
							Quadetec.appContext()).getBranchDayRange() == 2) {
						days = 10;
					} else {
						days = 0;
					}

					lowerSubChart.setBranchReset(true);
					if (marketInfo.getMarket() == SystemUtils.SecurityType.Stock) {

						BrokerData.setListener(requestB);

						if (PreferenceStore.getInstance(Quadetec.appContext())
								.getBranchStartDate() != 0
								&& PreferenceStore
										.getInstance(Quadetec.appContext()).getBranchEndDate() != 0) {

							BrokerData
									.refreshBranchTradeWindow(
											newStock,
											FinancialStatements.BrokerSelection.ZERO,
											0,
											days,
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchStartDate(),
											PreferenceStore
													.getInstance(Quadetec.appContext())
													.getBranchEndDate());

						} else {

							BrokerData.refreshBranchTradeCount(newStock,
									FinancialStatements.BrokerSelection.ONE,
									0, days);
						}

						showThirdLoadingDialog();
					}
					return;
				}
			}

			lowerSubChart.updateBranchPair(newStock, lastStock);
			setOptionD(false);
		}

		// Reached only when no sub-chart returned early to wait for broker data.
		subChart1.setChangeByClick(false);
		subChart2.setChangeByClick(false);
		lowerSubChart.setChangeByClick(false);
	}

	public void onResumeRefresh() {
		// Refreshes only when that news flag is on and a stock is set.
		if (Quadetec.isNewsForTaiwan() && currentStock != null) {
			getTodayDate();
		}
	}
}
