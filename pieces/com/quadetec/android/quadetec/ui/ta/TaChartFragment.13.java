/*
 * Shows the trade chart screen: it routes chart touches to trend-line drawing or to trade-mark
 * lookup, and shows the trades behind a buy or sell mark. A tap near a mark, or a call to
 * showSelectionSummary for the latest mark, loads that symbol's trades from the details database.
 * It then matches a trade to the mark with findTradeIndex, fills the note editor and pattern
 * selection, and writes a summary of volume-weighted price and total volume. The line type and
 * channel mode are static, so every instance shares them, and selectGroupItem reads them to check
 * the current choice in the expandable menu. Helper methods build labelled views, the dialog title
 * and an alert on the UI thread.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.PriceSettings;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.Transaction.TransactionType;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_performance_managementV2;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_portfolio_managementV2;
import com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkEntry;
import com.quadetec.android.quadetec.ui.ta.TradeMarks.MarkType;
import com.quadetec.android.quadetec.ui.util.CommodityUpDownView;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppRes.DimenRes;
import com.quadetec.android.q98.AppRes.DrawableRes;
import com.quadetec.android.q98.AppRes.StringRes;
import com.quadetec.android.q98.AppRes.StyleRes;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {
	public Q98ImageMainButton mainImageButton;
	String[] labels;
	public MainContentChart mainChart;
	public ChartScrollView chartScroll;
	public CrossInfoView crossInfo;
	PriceSettings.PriceFormat priceFormat;

	/**
	 * Each constant's width and height are floored at 6 and 4 unless the build is a trend product;
	 * a value at or below the floor becomes the floor, so SMALLEST (4, 2) ends up as (6, 4) on
	 * other products.
	 */
	public enum TextSize {
		LARGEST(40f, 30f), 
		LARGE(24f, 18f), 
		MEDIUM(14f, 10f), 
		SMALL(8f, 6f), 
		SMALLEST(4f, 2f), 
		Size1(6f, 4f);

		private float width;
		private float height;

		/**
		 * Runs once per constant when the enum class loads, so the product check uses whatever
		 * Quadetec reports at that moment.
		 */
		TextSize(float width, float height) {
			if (Quadetec.isTrendProduct() || width > 6f) {
				this.width = width;
			} else {
				this.width = 6f;
			}

			if (Quadetec.isTrendProduct() || height > 4f) {
				this.height = height;
			} else {
				this.height = 4f;
			}
		}

		/**
		 * Ignores a zero or negative dimension and leaves both values unchanged; otherwise applies
		 * the same floors as the constructor. Because enum constants are singletons, a change here
		 * is seen everywhere the constant is used.
		 */
		public void setSize(final float width, final float height) {
			if (width <= 0 || height <= 0)
				return;

			if (Quadetec.isTrendProduct() || width > 6f) {
				this.width = width;
			} else {
				this.width = 6f;
			}

			if (Quadetec.isTrendProduct() || height > 4f) {
				this.height = height;
			} else {
				this.height = 4f;
			}
		}
	}

	Activity hostActivity;
	Fragment fragment;
	final String title;

	/**
	 * Static, so the chosen line type and channel mode outlive this fragment and are shared by all
	 * its instances.
	 */
	public static trendlinechart.TrendLineType lineType = trendlinechart.TrendLineType.Trend_Line;
	public static trendlinechart.ChannelType actionMode = trendlinechart.ChannelType.System_Support;
	/**
	 * Bars indexed by the chart location passed to handleTouchSelection; a location outside this
	 * list is rejected there.
	 */
	private static List<PriceBar> allItems = new ArrayList<PriceBar>();
	public MainValueView mainValueView;
	private EditText editText;
	private ExpandableChoiceList actionBar;
	private TextView emptyText;
	private TextView dataText;
	private FakeSpinnerButton spinnerButton;
	private List<String> selectedIds;
	/**
	 * Holds only the trades on the selected mark's date and side, rebuilt on each selection.
	 */
	private List<Transaction> configItems;
	private boolean detailMode;
	private String[] analyzeItemNames;

	CommodityUpDownView upDownView;

	/**
	 * Collapses the other menu groups for the current product layout and picks the child index
	 * that mirrors the current setting (channel mode, line type or indicator ordinal). For
	 * example, group 1 on a Q98 layout with a line type of ordinal 2 packs (1, 2) into a position
	 * and converts it to a flat row to check. If the tapped group ended up collapsed, every choice
	 * is cleared instead. A group index at or beyond labels.length checks nothing.
	 */
	private void selectGroupItem(int groupIndex) {
		int child = 0;
		if (Quadetec.isQ98SProduct() || Quadetec.isQ98AProduct()
				|| Quadetec.isQuadetecProduct()) {

			if (groupIndex == 0) {
				actionBar.collapseGroup(1);
				actionBar.collapseGroup(2);
			} else if (groupIndex == 1) {
				actionBar.collapseGroup(0);
				actionBar.collapseGroup(2);
				child = lineType.ordinal();
			} else if (groupIndex == 2) {
				child = MainContentChart.selectedIndicator.ordinal();
				actionBar.collapseGroup(0);
				actionBar.collapseGroup(1);
			} else {
				actionBar.collapseGroup(0);
			}
		} else {

			if (Quadetec.isTrendProduct()) {
				if (groupIndex == 0) {
					child = actionMode.ordinal();
					actionBar.collapseGroup(1);
				} else if (groupIndex == 1) {
					actionBar.collapseGroup(0);
					child = lineType.ordinal();
				} else {
					actionBar.collapseGroup(0);
				}
			} else {

				if (groupIndex == 0) {
					actionBar.collapseGroup(1);
					child = lineType.ordinal();
				} else if (groupIndex == 1) {
					child = MainContentChart.selectedIndicator.ordinal();
					actionBar.collapseGroup(0);
				} else {
					actionBar.collapseGroup(0);
				}
			}
		}

		// Tested after the collapses above, so only the tapped group's own expanded state decides
		// whether a row is checked.
		if (!actionBar.isGroupExpanded(groupIndex)) {

			actionBar.clearChoices();

		} else if (groupIndex < labels.length) {

			final int index = actionBar
					.getFlatListPosition(ExpandableListView
							.getPackedPositionForChild(groupIndex, child));

			actionBar.setItemChecked(index, true);

		}
	}

	// Runs the clear action only if this task is still the pending one
	private class RefreshTask extends TimerTask {
		/**
		 * Comparing identity with pendingTask lets a newer task replace this one; older runs then
		 * do nothing.
		 */
		@Override
		public void run() {
			if (pendingTask == this)
				runOnUi(clearRunnable);
		}
	}

	public class ChartTouchListener implements View.OnTouchListener {

		/**
		 * Returning false lets the event pass on to other handlers; returning true consumes it.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// When a support-channel drawing has completed while portfolio selection is locked,
			// this touch only resets the drawing flags and is not consumed, so the next touch
			// starts fresh.
			if (TabFragment.portfolioSelectionLocked && trendlinechart.altDrawMode
					&& trendlinechart.completed
					&& actionMode == trendlinechart.ChannelType.System_Support) {
				trendlinechart.altDrawMode = false;
				trendlinechart.completed = false;
				return false;
			} else if (trendlinechart.altDrawMode || trendlinechart.autoSupport) {
				trendChart.handleTouch(event);

			} else {

				return false;
			}
			return true;
		}

	}

	/**
	 * Returns true when the touch lands inside a trade mark's band on the bar at location, even if
	 * no matching trade is found. Otherwise it shows the crosshair info at the touch x and returns
	 * false. The mark list is copied first so later changes to TradeMarks do not affect the loop.
	 */
	private boolean handleTouchSelection(int location, MotionEvent event) {
		if (TradeMarks.getMarks() == null || !TabFragment.blockFlagB)
			return false;
		if (allItems.size() <= location || location < 0)
			return false;
		List<MarkEntry> orig = new ArrayList<MarkEntry>(TradeMarks.getMarks());
		// Cleared on every call, so the crosshair check at the end runs whenever no mark was hit
		// in this call.
		detailMode = false;
		for (int i = 0; i < orig.size(); ++i) {

			if (orig.get(i).getDate() == allItems.get(location).getDate()) {
				// The hit band stretches the mark's edge away from the bar. With top 60 and bottom
				// 90, a buy mark accepts y in (40, 90) because its top is divided by 1.5, and a
				// sell mark accepts y in (60, 135) because its bottom is multiplied by 1.5.
				float yDown = 0;
				float yUp = 0;
				if (orig.get(i).type == MarkType.buy) {
					yDown = orig.get(i).getTop() / 1.5f;
					yUp = orig.get(i).getBottom();

				} else if (orig.get(i).type == MarkType.sell) {
					yDown = orig.get(i).getTop();
					yUp = orig.get(i).getBottom() * 1.5f;
				}

				if (yDown < event.getY() && yUp > event.getY()) {
					detailMode = true;
					editText.setEnabled(true);

					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					TradeRepository repo = openDetailsDb();
					// This local list shadows the field; the field is filled from it below through
					// this.configItems.
					List<Transaction> configItems = repo
							.queryTradesWhere("symbol = ? ",
									new String[] { getCommodity().getKey() });

					repo.close();

					int tradeIndex = findTradeIndex(configItems, orig.get(i));
					// A mark with no trade of the same date and side still counts as a hit, but
					// the panel is left unchanged.
					if (tradeIndex < 0)
						return true;
					String transactionDetails = configItems.get(tradeIndex)
							.getTextDetails();
					spinnerButton.setVisibility(View.VISIBLE);
					selectedIds.clear();

					// The pattern is a comma-separated list of item ids; a null or empty pattern
					// leaves the selection empty.
					if (configItems.get(tradeIndex).getPattern() != null
							&& !configItems.get(tradeIndex).getPattern().equals("")) {
						analyzeItemNames = configItems.get(tradeIndex).getPattern()
								.split(",");
						for (String name : analyzeItemNames) {
							selectedIds.add(name);
						}
					}
					this.configItems.clear();
					float buyAveragePrice = 0f;
					float buyVolume = 0f;
					float sellAveragePrice = 0f;
					float sellVolume = 0f;
					// Builds a running volume-weighted average over the trades on the mark's date
					// whose side matches it. Buys and covers count as the buy side, sells and
					// shorts as the sell side. For buys of 100 at 10 then 300 at 12, the average
					// goes to 10 and then to (10×100 + 12×300) / 400 = 11.5.
					for (int j = 0; j < configItems.size(); ++j) {

						if (configItems.get(j).getDate() == orig.get(i).date) {
							if (configItems.get(j).getType() == TransactionType.Buy
									|| configItems.get(j).getType() == TransactionType.Cover) {
								if (orig.get(i).getType() == MarkType.buy) {
									buyAveragePrice = (float) ((buyAveragePrice
											* buyVolume + (double) configItems.get(j)
											.getPrice()
											* configItems.get(j).getVolume())
											/ (buyVolume + configItems
													.get(j).getVolume()));
									buyVolume += configItems.get(j).getVolume();

									this.configItems.add(configItems.get(j));
								}
							}
							if (configItems.get(j).getType() == TransactionType.Sell
									|| configItems.get(j).getType() == TransactionType.Short) {
								if (orig.get(i).getType() == MarkType.sell) {
									sellAveragePrice = (float) ((sellAveragePrice
											* sellVolume + (double) configItems.get(j)
											.getPrice()
											* configItems.get(j).getVolume())
											/ (sellVolume + configItems
													.get(j).getVolume()));
									sellVolume += configItems.get(j).getVolume();

									this.configItems.add(configItems.get(j));
								}
							}

							// Runs for every trade on that date, whatever its side, but always
							// sets the same text taken from the trade found by findTradeIndex.
							editText.setText(transactionDetails);

							if (transactionDetails == null
									|| (transactionDetails != null && transactionDetails
											.equals("")))
								emptyText.setVisibility(View.VISIBLE);
							else if (transactionDetails != null)
								emptyText.setVisibility(View.GONE);

						}
					}
					rebuildIndicatorViews();

					// The average is cut to two decimals, not rounded: 11.567 becomes
					// floor(1156.7) / 100 = 11.56.
					if (orig.get(i).getType() == MarkType.buy) {
						dataText.setText(PriceFormatter.formatDate(orig.get(i).date)
								+ "  "
								+ (double) Math
										.floor(buyAveragePrice * 100f)
										/ 100f
								+ "  "
								+ getResources().getString(
										StringRes.k_chart_buy) + " "
								+ (int) buyVolume + " "
								+ getResources().getString(
										StringRes.k_chart_share));
					} else if (orig.get(i).getType() == MarkType.sell) {
						dataText.setText(PriceFormatter.formatDate(orig.get(i).date)
								+ "  "
								+ (double) Math
										.floor(sellAveragePrice * 100f)
										/ 100f
								+ "  "
								+ getResources().getString(
										StringRes.k_chart_sell) + " "
								+ (int) sellVolume + " "
								+ getResources().getString(
										StringRes.k_chart_share));
					}

					return true;
				}
			}

		}

		if (!detailMode) {

			crossInfo.showAtPosition(event.getX());
		}
		return false;
	}

	/**
	 * Fills the same panel as a mark tap, but for the mark with the latest date, and formats the
	 * price with priceFormat. Nothing happens when marks are absent, blocked, empty or
	 * disconnected.
	 */
	private void showSelectionSummary() {
		if (TradeMarks.getMarks() == null || !TabFragment.blockFlagB
				|| Quadetec.disconnected)
			return;
		int matchIndex = 0;
		int maxDate = Integer.MIN_VALUE;

		List<MarkEntry> orig = new ArrayList<MarkEntry>(TradeMarks.getMarks());
		if (orig.isEmpty())
			return;

		// The strict comparison keeps the earliest list entry when two marks share the latest
		// date.
		for (int i = 0; i < orig.size(); ++i) {
			if (maxDate < orig.get(i).date) {
				maxDate = orig.get(i).date;
				matchIndex = i;
			}

		}

		editText.setEnabled(true);

		editText.setFocusable(true);

		editText.setFocusableInTouchMode(true);
		TradeRepository repo = openDetailsDb();
		List<Transaction> configItems = (List<Transaction>) repo
				.queryTradesWhere("symbol = ? ",
						new String[] { getCommodity().getKey() });

		repo.close();
		int tradeIndex = findTradeIndex(configItems, orig.get(matchIndex));
		if (tradeIndex < 0)
			return;
		String transactionDetails = configItems.get(tradeIndex)
				.getTextDetails();

		spinnerButton.setVisibility(View.VISIBLE);
		selectedIds.clear();
		if (configItems.get(tradeIndex).getPattern() != null
				&& !configItems.get(tradeIndex).getPattern().equals("")) {
			analyzeItemNames = configItems.get(tradeIndex).getPattern()
					.split(",");
			for (String name : analyzeItemNames)
				selectedIds.add(name);
		}
		this.configItems.clear();
		float buyAveragePrice = 0f;
		float buyVolume = 0f;
		float sellAveragePrice = 0f;
		float sellVolume = 0f;
		for (int j = 0; j < configItems.size(); ++j) {

			if (configItems.get(j).getDate() == orig.get(matchIndex).date) {
				if (configItems.get(j).getType() == TransactionType.Buy
						|| configItems.get(j).getType() == TransactionType.Cover) {
					if (orig.get(matchIndex).getType() == MarkType.buy) {
						buyAveragePrice = (float) ((buyAveragePrice * buyVolume + (double) configItems
								.get(j).getPrice()
								* configItems.get(j).getVolume())
								/ (buyVolume + configItems.get(j)
										.getVolume()));
						buyVolume += configItems.get(j).getVolume();

						this.configItems.add(configItems.get(j));
					}
				}
				if (configItems.get(j).getType() == TransactionType.Sell
						|| configItems.get(j).getType() == TransactionType.Short) {
					if (orig.get(matchIndex).getType() == MarkType.sell) {
						sellAveragePrice = (float) ((sellAveragePrice
								* sellVolume + (double) configItems.get(j).getPrice()
								* configItems.get(j).getVolume())
								/ (sellVolume + configItems.get(j)
										.getVolume()));
						sellVolume += configItems.get(j).getVolume();

						this.configItems.add(configItems.get(j));
					}
				}
				editText.setText(transactionDetails);

				if (transactionDetails == null
						|| (transactionDetails != null && transactionDetails
								.equals("")))
					emptyText.setVisibility(View.VISIBLE);
				else if (transactionDetails != null)
					emptyText.setVisibility(View.GONE);
			}
		}

		rebuildIndicatorViews();

		if (orig.get(matchIndex).getType() == MarkType.buy)
			dataText.setText(PriceFormatter.formatDate(orig.get(matchIndex).date)
					+ "  " + PriceFormatter.formatPrice(priceFormat,
							Math.floor(buyAveragePrice * 100f) / 100.0)
					+ "  "
					+ getResources().getString(StringRes.k_chart_buy) + " "
					+ (int) buyVolume + " "
					+ getResources().getString(StringRes.k_chart_share));

		else if (orig.get(matchIndex).getType() == MarkType.sell) {
			dataText.setText(PriceFormatter.formatDate(orig.get(matchIndex).date)
					+ "  " + PriceFormatter.formatPrice(priceFormat,
							Math.floor(sellAveragePrice * 100f) / 100.0)
					+ "  "
					+ getResources().getString(StringRes.k_chart_sell) + " "
					+ (int) sellVolume + " "
					+ getResources().getString(StringRes.k_chart_share));

		}

	}

	/**
	 * Returns the first trade whose date equals the mark's date and whose side matches the mark
	 * (buy with Buy or Cover, sell with Sell or Short), or -1 when none does.
	 */
	private static int findTradeIndex(List<Transaction> trades, MarkEntry mark) {
		for (int k = 0; k < trades.size(); ++k) {
			TransactionType type = trades.get(k).getType();
			boolean buySide = type == TransactionType.Buy || type == TransactionType.Cover;
			boolean sellSide = type == TransactionType.Sell || type == TransactionType.Short;
			if (trades.get(k).getDate() == mark.date
					&& ((mark.getType() == MarkType.buy && buySide)
							|| (mark.getType() == MarkType.sell && sellSide)))
				return k;
		}
		return -1;
	}

	/**
	 * The account id comes from the performance screen's mode in compact layout and from the
	 * portfolio screen's mode otherwise. The caller owns the returned repository and closes it
	 * after querying.
	 */
	private TradeRepository openDetailsDb() {
		int accountId = (TabFragment.isCompact ? StockManage_performance_managementV2.mode
				.getCode()
				: StockManage_portfolio_managementV2.mode.getCode());
		return new TradeRepository(hostActivity, "stockmanage_details", accountId);
	}

	/**
	 * Returns a RelativeLayout with aView at top centre and aLabel at bottom right. With
	 * autoFitContent the container is a size-by-size square; otherwise it wraps its content.
	 */
	private View wrapWithLabel(View aView, final int size, TextView aLabel,
			boolean autoFitContent) {

		RelativeLayout view = new RelativeLayout(hostActivity);
		if (autoFitContent)
			view.setLayoutParams(new ActionBar.LayoutParams(size, size));
		else
			view.setLayoutParams(new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Blocking descendant focus keeps focus and clicks on the container instead of the wrapped
		// view.
		view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
				size, size);
		imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

		imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		// The margin is twice the rounded dip dimension; with a dimension of 1.5 px it rounds to
		// 2, giving 4 px on each side.
		int padding = (int) (Math.round(getResources().getDimension(
				DimenRes.dip)) * 2);

		imageViewLayoutParams.setMargins(padding, padding, padding, padding);
		aView.setLayoutParams(imageViewLayoutParams);

		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		aLabel.setLayoutParams(textViewLayoutParams);
		aLabel.setTextColor(Color.BLACK);
		aLabel.setGravity(Gravity.CENTER);
		aLabel.setBackgroundResource(DrawableRes.textview_shape_background);

		view.addView(aView);
		view.addView(aLabel);
		return view;
	}

	/**
	 * Builds a full-size container holding one white title, centred vertically, whose text size
	 * depends on whether the build is a trend product.
	 */
	private ViewGroup createTitleLayout() {
		RelativeLayout button = new RelativeLayout(hostActivity);
		button.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView title = new TextView(hostActivity);
		title.setText(getResources().getString(StringRes.select_trendpower_pain_tool));
		title.setTextColor(Color.WHITE);

		if (Quadetec.isTrendProduct())
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(DimenRes.q98_text_size));
		else
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(DimenRes.q98_dialog_title_text_size));

		textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		button.addView(title, textViewLayoutParams);

		return button;
	}

	/**
	 * Posts to the host activity's UI thread, so it can be called from any thread. The dialog has
	 * no title, and its OK button has no listener, so it only closes the dialog.
	 */
	public void showMessage(final String msg) {
		hostActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new StyledAlertDialogBuilder(hostActivity,
						StyleRes.BaseDialogTheme)
						.setTitle((CharSequence) null)
						.setMessage(msg)
						.setPositiveButton(StringRes.ok_btn,
								null)
						.show();
			}
		});
	}

	/**
	 * Ignores content changes, so a new content id causes no reload here.
	 */
	@Override
	protected void onContentChanged(String contentId) {
	}

}
