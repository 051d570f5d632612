package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.StockInfo;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_addPortfolioV2;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.ExpandableChoiceList;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for the action plan list: one row per symbol in watchCodes, with dialogs that edit the
 * stored entry, exit, profit and loss settings. The static fields are shared by every instance and
 * are read and written by row click handlers.
 */
public class Q98_ActionPlan extends ParentActivity {
	static String selectedSymbol;
	public static int[] actionTypes;
	public static String defaultPeriod = "15";
	/**
	 * Rebuilt in getView from the whole watchCodes list when its size no longer matches watchCodes
	 * and the screen is not active.
	 */
	public static HashMap<String, String> alertStatusByCode = new HashMap<String, String>();
	static HashMap<String, HashMap<String, Object>> alertMap = new HashMap<String, HashMap<String, Object>>();
	public static boolean chartFlag = false;
	int lastState;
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
	MainButton btnMain;
	PictureListAdapter conditionAdapter;
	LinearLayout contentLayout;
	LinearLayout alertLayout;
	androidx.appcompat.app.d conditionDialog;
	private EditText focusedEdit;
	private ListViewHeadScroll headScroll;
	private String[] groupOne;
	private String[] groupTwo;
	private String[] groupThree;
	private String[] groupFour;
	private ExpandableChoiceList choiceList;
	FontFitTextView titleLabel;
	FontFitTextView itemTag;
	FontFitTextView subTitleLabel;
	FontFitTextView columnLabel;
	FontFitTextView changeLabel;
	FontFitTextView longSellLabel;
	FontFitTextView highLabel;
	FontFitTextView lowLabel;
	FontFitTextView priceLabel;
	Activity activity;
	WatchListNotifyStore notifyDb2;
	String[] outTypeNames;
	EditText filterEditText;
	int listPosition;
	int profitMode;
	int lastIndex;
	/**
	 * Also used as the lock in getView and in the row click handler, so binding and the
	 * default-item hand-off see a stable list.
	 */
	private List<String> watchCodes = new ArrayList<String>();
	/**
	 * Symbols edited through a row dialog; each is added at most once because the dialogs check
	 * contains() first.
	 */
	private List<String> changedSymbols = new ArrayList<String>();
	List<List<Map<String, String>>> actionGroups = new ArrayList<List<Map<String, String>>>();
	final String cacheKey;
	final String[] childFromKeys;
	final int[] optionIndexes;
	public boolean active;
	/**
	 * Row whose dialog was opened last; getView replays the pending dialogs only for this row.
	 */
	private int statePosition;
	private boolean costTypeDialogShown;
	private boolean pendingStrategy;
	private boolean pendingOutStrategy;
	private boolean manualDialogShown;
	private boolean dataChanged;
	private boolean lossUpDialogShown;
	private boolean pendingProfitClick2;
	private boolean fetchPending;
	boolean landscape;
	public Handler timerHandler;
	Runnable scrollRunnable;
	boolean cancelled;
	AdapterView.OnItemClickListener firstItemClickListener;
	AdapterView.OnItemClickListener secondItemClickListener;

	/**
	 * List adapter for the action plan rows. Every listener is recreated on each getView call
	 * because it captures that call's position, so a recycled view never keeps another row's
	 * position.
	 */
	private class ActionPlanAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		int rowIndex;
		private ViewHolder holder;
		private View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Remembers the edit text the user touched last, so the strategy handlers can
				// clear its focus later. Returning false leaves normal touch handling in place.
				focusedEdit = (EditText) v;
				return false;
			}
		};
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastHelper.showToast(activity, "clickListener");
			}
		};
		private LayoutInflater inflater;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New views get a ViewHolder stored as their tag. Recycled views reuse it, so the
			// lookups below run once per view, not once per bind.
			if (convertView == null) {
				holder = new ViewHolder();
				// The trading-system layout is used only outside the trend product. Every other
				// case gets the trend layout, and both must contain the ids looked up below.
				if (Quadetec.isTradingSystemMode() && !Quadetec.isTrendProduct()) {
					convertView = inflater.inflate(AppResources.LayoutRes.q98_k_action_plan_item_new,
							null);
				} else {
					convertView = inflater.inflate(
							AppResources.LayoutRes.q98_t_trend_action_plan_item,
							null);
				}

				holder.rootLayout = (RelativeLayout) convertView
						.findViewById(AppResources.IdRes.relativeLayout_symbol);
				holder.nameField = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item_symbol);
				holder.nameField.setTextColor(Color.BLUE);

				holder.codeField = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item1_Manual);

				holder.detailRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item2_1);
				holder.infoRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item2_1_cover);
				holder.targetText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_2);
				holder.stopText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_3);
				holder.profitText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_4);
				holder.lossText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_4_1);
				holder.bidPriceText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_5_out);
				holder.askPriceText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_6_out);

				holder.firstCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearAlertInPattern);
				holder.secondCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearTargetAlert);
				holder.thirdCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearSatPAlert_out);
				holder.fourthCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearSatLAlert_out);
				holder.fifthCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearTargetOutAlert);
				holder.sixthCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearSatPAlert);
				holder.seventhCell = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.linearSatLAlert);

				holder.bidVolumeText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_5);
				holder.askVolumeText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_6);

				holder.amountRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item_down);
				holder.volumeRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item_up);
				holder.leftFrame = (FrameLayout) convertView
						.findViewById(AppResources.IdRes.Container);
				holder.rightFrame = (FrameLayout) convertView
						.findViewById(AppResources.IdRes.moveContainer);
				holder.noteText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.item2_8);
				holder.tailRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item2_7);
				holder.footRow = (LinearLayout) convertView
						.findViewById(AppResources.IdRes.item2_7_cover);
				// These views exist only in the trend layout. In other modes the fields stay null,
				// so only trend-product code may touch them.
				if (Quadetec.isTrendProduct()) {
					holder.nameText = (TextView) convertView
							.findViewById(AppResources.IdRes.painAlertStop);
					holder.codeText = (TextView) convertView
							.findViewById(AppResources.IdRes.painAlertGain);
					holder.buyRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linearPainAlert);
					holder.sellRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linearPainAlertStop);
					holder.upperRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linearPainAlertGain);
					holder.lowerRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linearPainChannelSetting);
					holder.moreButton = (SecondFloorButton) convertView
							.findViewById(AppResources.IdRes.itemPainChannelSetting);
					holder.priceText = (TextView) convertView
							.findViewById(AppResources.IdRes.over_up);
					holder.changeText = (TextView) convertView
							.findViewById(AppResources.IdRes.over_down);
					holder.priceRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linear_overup);
					holder.changeRow = (LinearLayout) convertView
							.findViewById(AppResources.IdRes.linear_overdown);

					// The trend layout does not show this text.
					holder.targetText.setVisibility(View.GONE);
				}
				holder.arrowUp = (ImageView) convertView
						.findViewById(AppResources.IdRes.cross_imageview);
				holder.arrowDown = (ImageView) convertView
						.findViewById(AppResources.IdRes.Divergence_imageview);
				holder.starIcon = (ImageView) convertView
						.findViewById(AppResources.IdRes.sell_cross_imageview);
				holder.flagIcon = (ImageView) convertView
						.findViewById(AppResources.IdRes.sell_Divergence_imageview);
				holder.biasIcon = (ImageView) convertView
						.findViewById(AppResources.IdRes.Bias_imageview);
				holder.iconView = (ImageView) convertView
						.findViewById(AppResources.IdRes.sell_Bias_imageview);
				holder.deleteButton = (ImageButton) convertView
						.findViewById(AppResources.IdRes.Head_Remove);
				holder.editButton = (SecondFloorButton) convertView.findViewById(AppResources.IdRes.item_trade);
				holder.doneButton = (SecondFloorButton) convertView.findViewById(AppResources.IdRes.item_trade2);
				holder.deleteButton.setTag("remove");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Clears any background left on a recycled view.
			holder.nameField.setBackgroundDrawable(null);
			// Without a valid session the rows stay visible but are dimmed to 30% opacity. With a
			// session both rows are reset, so a recycled view does not keep the dimmed look.
			if (!Client.getAuthManager().getSession().getStatus()
					.isValid()) {
				holder.infoRow.setAlpha(0.3f);
				holder.footRow.setAlpha(0.3f);
			} else {
				holder.infoRow.setBackgroundColor(Color.TRANSPARENT);
				holder.infoRow.setAlpha(1.0f);
				holder.footRow.setBackgroundColor(Color.TRANSPARENT);
				holder.footRow.setAlpha(1.0f);
			}

			// When isMoreDown() is true every long-side value and label is used; otherwise the
			// short-side ones are.
			if (isMoreDown()) {
				holder.editButton.setText(getResources().getString(AppResources.StringRes.Q98K_Buy));
				holder.doneButton.setText(getResources().getString(AppResources.StringRes.Q98K_Sell));
				if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn()) {
					holder.editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.action_plan_trade_botton));
					holder.doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.action_plan_trade_botton));
				}
			} else {
				holder.editButton.setText(getResources().getString(AppResources.StringRes.Q98K_item_Short_buy));
				holder.doneButton.setText(getResources().getString(AppResources.StringRes.Q98K_item_Short_sell));
				if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn()) {
					holder.editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.action_plan_trade_botton_small));
					holder.doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.action_plan_trade_botton_small));
				}
			}

			// Row height in pixels, read from the dimension resource on every bind.
			rowIndex = (int) getResources().getDimension(AppResources.DimenRes.actionPlan_list_item_height);

			clearHighlights();

			// A recycled view may still be scrolled; reset it before the header offset is applied
			// at the end.
			convertView.scrollTo(0, 0);
			// Binding and the alert map rebuild run under the watchCodes lock, so the list cannot
			// change between bindItem2 and bindItem.
			synchronized (watchCodes) {
				bindItem2(position);
				// Only a size mismatch triggers a rebuild. The map is never rebuilt while the
				// screen is active.
				if (alertStatusByCode != null && !active
						&& alertStatusByCode.size() != watchCodes.size()) {
					alertStatusByCode = AlertScreener.buildDivergenceMap(watchCodes);
				}
				bindItem(position);
			}

			if (Quadetec.isTrendProduct()) {
				final String symbol = (String) watchCodes.get(position);
				// Only symbols with a notify setting get their values filled in. The listeners
				// below are attached either way.
				if (symbol != null && WiselyNotifySetting.itemsByCode.containsKey(symbol)) {
					if (Quadetec.isTrendProduct()) {
						String painAlertGain, painAlertStop, over_up, over_down;

						if (isMoreDown()) {
							painAlertGain = WiselyNotifySetting.itemsByCode.get(symbol).getLongPainGain();
						} else {
							painAlertGain = WiselyNotifySetting.itemsByCode.get(symbol).getShortPainGain();
						}
						if (isMoreDown()) {
							painAlertStop = WiselyNotifySetting.itemsByCode.get(symbol).getLongPainStop();
						} else {
							painAlertStop = WiselyNotifySetting.itemsByCode.get(symbol).getShortPainStop();
						}

						if (isMoreDown()) {
							over_up = WiselyNotifySetting.itemsByCode.get(symbol).getLongOverUp();
						} else {
							over_up = WiselyNotifySetting.itemsByCode.get(symbol).getShortOverUp();
						}
						if (isMoreDown()) {
							over_down = WiselyNotifySetting.itemsByCode.get(symbol).getLongOverDown();
						} else {
							over_down = WiselyNotifySetting.itemsByCode.get(symbol).getShortOverDown();
						}
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode.get(symbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode.get(symbol).getShortStrategy();
						}

						// A null or "0" value shows as an empty cell, so an unset level and a zero
						// level look the same.
						if (painAlertStop == null) {
							holder.nameText.setText("");
						} else if (painAlertStop.equals("0")) {
							holder.nameText.setText("");
						} else {
							holder.nameText.setText(painAlertStop);
						}
						if (painAlertGain == null) {
							holder.codeText.setText("");
						} else if (painAlertGain.equals("0"))
							holder.codeText.setText("");
						else
							holder.codeText.setText(painAlertGain);
						if (over_up == null) {
							holder.priceText.setText("");
						} else if (over_up.equals("0")) {
							holder.priceText.setText("");
						} else {
							holder.priceText.setText((over_up));
						}
						if (over_down == null) {
							holder.changeText.setText("");
						} else if (over_down.equals("0")) {
							holder.changeText.setText("");
						} else {
							holder.changeText.setText((over_down));
						}

						// A symbol with no strategy (-1) on the US market gets the smaller text
						// size on the channel button.
						if (Quadetec.isUsMarket() && strategyType == -1) {
							holder.moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getResources().getDimension(
											AppResources.DimenRes.q98_text_size_small));
						} else {
							holder.moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getResources().getDimension(
											AppResources.DimenRes.q98_text_size));
						}
						holder.moreButton.setText(getChannelName(strategyType));
					}
				}

				// Each of the four level cells opens the chart for the same symbol. Only the
				// action type and the strategy flag passed to setStrategyFlags differ: stop →
				// Action_Low, gain → Action_High, over-up → Action_More_High, over-down →
				// Action_More_Low.
				holder.nameText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("morgan", "painAlertPrice1");
						trendlinechart.altDrawMode = true;

						selectedSymbol = (String) watchCodes
								.get(position);
						setStrategyFlags(false, true, false, false);
						TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_Low;
						int strategyType;
						if (isMoreDown()) {
							// Requires an entry for the symbol in itemsByCode; this handler reads
							// it without the containsKey check used above.
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getShortStrategy();
						}

						// A symbol with no strategy (-1) opens the channel dialog instead of the
						// chart.
						if (strategyType == -1) {
							showChannelDialog();
						} else {
							trendlinechart.altDrawMode = true;
							TrendLineView.enableAutoScale();
							TaChartFragment.atEnd = true;
							trendlinechart.confirmed = false;
							// Indicator 0 is saved first. Strategies 2, 3 and 4 then override it
							// with indicator 4, 3 and 2 respectively and turn the crosshair on.
							saveIndicator(TrendLineView.IndicatorType.values()[0]);
							if (strategyType == 2 || strategyType == 3
									|| strategyType == 4) {
								if (strategyType == 2) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[4]);
								} else if (strategyType == 3) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[3]);
								} else if (strategyType == 4) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[2]);
								}
							} else {
								// Any other strategy marks the drawing as completed, hides the
								// crosshair and uses high/low mode 1.
								trendlinechart.completed = true;
								trendlinechart.changed = false;
								TrendLineView.showCrosshair = false;
								trendlinechart.forceRedraw = false;

								TaChartFragment.actionMode = com.quadetec.android.quadetec.ui.ta.HighLowMode
										.fromIndex(1);
							}
							// All static chart flags are set before openChart(), so they are
							// already in place when the chart opens.
							openChart(selectedSymbol);
						}
					}
				});

				holder.codeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("morgan", "painAlertPrice2");
						trendlinechart.altDrawMode = true;
						selectedSymbol = (String) watchCodes
								.get(position);
						setStrategyFlags(true, false, false, false);
						TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_High;
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getShortStrategy();
						}
						if (strategyType == -1) {
							showChannelDialog();
						} else {
							trendlinechart.altDrawMode = true;
							TrendLineView.enableAutoScale();
							TaChartFragment.atEnd = true;
							trendlinechart.confirmed = false;
							saveIndicator(TrendLineView.IndicatorType.values()[0]);
							if (strategyType == 2 || strategyType == 3
									|| strategyType == 4) {
								if (strategyType == 2) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[4]);
								} else if (strategyType == 3) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[3]);
								} else if (strategyType == 4) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[2]);
								}
							} else {
								trendlinechart.completed = true;
								trendlinechart.changed = false;
								TrendLineView.showCrosshair = false;
								trendlinechart.forceRedraw = false;

								TaChartFragment.actionMode = com.quadetec.android.quadetec.ui.ta.HighLowMode
										.fromIndex(1);
							}
							openChart(selectedSymbol);
						}
					}
				});

				holder.priceText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trendlinechart.altDrawMode = true;
						selectedSymbol = (String) watchCodes
								.get(position);
						setStrategyFlags(false, false, true, false);
						TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_High;
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getShortStrategy();
						}
						if (strategyType == -1) {
							showChannelDialog();
						} else {
							trendlinechart.altDrawMode = true;
							TrendLineView.enableAutoScale();
							TaChartFragment.atEnd = true;
							trendlinechart.confirmed = false;
							saveIndicator(TrendLineView.IndicatorType.values()[0]);
							if (strategyType == 2 || strategyType == 3
									|| strategyType == 4) {
								if (strategyType == 2) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[4]);
								} else if (strategyType == 3) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[3]);
								} else if (strategyType == 4) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[2]);
								}
							} else {
								trendlinechart.completed = true;
								trendlinechart.changed = false;
								TrendLineView.showCrosshair = false;
								trendlinechart.forceRedraw = false;

								TaChartFragment.actionMode = com.quadetec.android.quadetec.ui.ta.HighLowMode
										.fromIndex(1);
							}
							openChart(selectedSymbol);
						}
					}
				});
				holder.changeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trendlinechart.altDrawMode = true;

						selectedSymbol = (String) watchCodes
								.get(position);
						setStrategyFlags(false, false, false, true);

						TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_More_Low;
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getShortStrategy();
						}
						if (strategyType == -1) {
							showChannelDialog();
						} else {
							trendlinechart.altDrawMode = true;
							TrendLineView.enableAutoScale();
							TaChartFragment.atEnd = true;
							trendlinechart.confirmed = false;
							saveIndicator(TrendLineView.IndicatorType.values()[0]);
							if (strategyType == 2 || strategyType == 3
									|| strategyType == 4) {
								if (strategyType == 2) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[4]);
								} else if (strategyType == 3) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[3]);
								} else if (strategyType == 4) {
									trendlinechart.completed = false;
									trendlinechart.confirmed = false;
									trendlinechart.changed = false;
									TrendLineView.showCrosshair = true;
									saveIndicator(TrendLineView.IndicatorType.values()[2]);
								}
							} else {
								trendlinechart.completed = true;
								trendlinechart.changed = false;
								TrendLineView.showCrosshair = false;
								trendlinechart.forceRedraw = false;

								TaChartFragment.actionMode = com.quadetec.android.quadetec.ui.ta.HighLowMode
										.fromIndex(1);
							}
							openChart(selectedSymbol);
						}
					}
				});
				// Sends strategy -1 to the channel dialog and any other strategy to the clear
				// dialog. It clears all four strategy flags first.
				holder.moreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trendlinechart.altDrawMode = true;

						selectedSymbol = (String) watchCodes
								.get(position);
						int strategyType;
						if (isMoreDown()) {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getLongStrategy();
						} else {
							strategyType = WiselyNotifySetting.itemsByCode
									.get(selectedSymbol).getShortStrategy();
						}
						setStrategyFlags(false, false, false, false);

						TaChartFragment.actionType = com.quadetec.android.quadetec.ui.ta.ActionType.Action_Default_Line;

						if (strategyType == -1) {
							showChannelDialog();
						} else {
							showClearDialog(strategyType);
						}
					}
				});
			}
			// The six icons open the cost list with a type from 0 to 5. Icon pairs swap their
			// types between the two sides. For example, this icon gives 5 when isMoreDown() is
			// true and 4 otherwise, and the next icon does the reverse.
			holder.biasIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list may have shrunk since this row was bound, so a stale position is
					// ignored instead of indexed.
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = (String) watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 5);
					} else {
						showCostList(symbol, 4);
					}
				}
			});
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = (String) watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 4);
					} else {
						showCostList(symbol, 5);
					}
				}
			});
			holder.arrowUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = (String) watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 2);
					} else {
						showCostList(symbol, 3);
					}
				}
			});
			holder.starIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = (String) watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 3);
					} else {
						showCostList(symbol, 2);
					}
				}
			});
			holder.arrowDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = (String) watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 0);
					} else {
						showCostList(symbol, 1);
					}
				}
			});
			holder.flagIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position >= watchCodes.size()) {
						return;
					}
					Log.e("robin", "click check");

					final String symbol = (String) watchCodes.get(position);
					if (isMoreDown()) {
						showCostList(symbol, 1);
					} else {
						showCostList(symbol, 0);
					}
				}
			});

			// Opens the portfolio entry screen with buyOrsell 0. The done button below sends 1.
			// Both pass the side and the costType from addToActionList.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String symbol = (String) watchCodes.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("CommodityKeyId", symbol);
					bundle.putBoolean("shortOrlong", isMoreDown());
					bundle.putInt("buyOrsell", 0);
					bundle.putInt("costType", addToActionList(symbol));

					Intent intent = new Intent();
					intent.setClass(activity, StockManage_addPortfolioV2.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
			holder.doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String symbol = (String) watchCodes.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("CommodityKeyId", symbol);
					bundle.putBoolean("shortOrlong", isMoreDown());
					bundle.putInt("buyOrsell", 1);
					bundle.putInt("costType", addToActionList(symbol));

					Intent intent = new Intent();
					intent.setClass(activity, StockManage_addPortfolioV2.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});

			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped symbol becomes the default item, and the whole list is handed
					// over under the watchCodes lock.
					PortfolioManager.setDefaultItem((String) watchCodes.get(position));
					synchronized (watchCodes) {
						PortfolioManager.setNonWarrantItems(watchCodes);
					}

					// commit() writes the flag before the tab activity is started below.
					SharedPreferences.Editor editor = activity.getSharedPreferences("tabfragment", Context.MODE_PRIVATE).edit();
					editor.putBoolean("tred_compard_flag", false);
					editor.commit();
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putString("Location", "1:0");
					TabFragment.enableCache = true;
					// In landscape the chart is marked visible and opened at its end.
					if (landscape) {
						TaChartFragment.isVisible = true;
						bundle.putString("action_isLandscape", "1:0");
						TaChartFragment.atEnd = true;
					}
					if (Quadetec.isTrendProduct()) {
						TrendLineView.enableAutoScale();
						bundle.putBoolean(
								FragmentTabActivity.newHighLowDrawKey, true);
					}
					intent.setClass(activity, FragmentTabActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			// Manual price dialog. It accepts up to 7 characters of decimal input.
			holder.codeField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					statePosition = position;
					View lay = LayoutInflater.from(activity).inflate(
							AppResources.LayoutRes.edit_text_pwd_dialog, null);
					TextView PwdText = (TextView) lay
							.findViewById(AppResources.IdRes.text_view_1);
					final EditText PwdEdit = (EditText) lay
							.findViewById(AppResources.IdRes.edit_text_1);
					PwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					PwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
					if (Quadetec.isTrendProduct()) {
						PwdEdit.setTextAppearance(activity,
								AppResources.StyleRes.AppBaseTheme);
					}
					new StyledAlertDialogBuilder(Q98_ActionPlan.this)
							.withMessage((CharSequence) (isMoreDown() ? getResources()
									.getString(
											AppResources.StringRes.Q98K_manual_price)
									: getResources()
											.getString(
													AppResources.StringRes.Q98K_manual_price_)))
							.withCustomView(lay)
							.withNegativeButton(
									getResources().getString(
											AppResources.StringRes.cancal_btn),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									})
							.withPositiveButton(
									getResources().getString(
											AppResources.StringRes.ok_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The symbol is recorded as changed even if the value
											// is later cleared.
											final String symbol = (String) watchCodes
													.get(position);
											if (!changedSymbols.contains(symbol))
												changedSymbols.add(symbol);

											String value = PwdEdit.getText()
													.toString();
											// A leading dot gets a zero: ".5" becomes "0.5".
											if (value.length() > 0
													&& value.charAt(0) == '.') {
												value = "0" + value;
												PwdEdit.setText(value);
											}
											// A trailing dot is padded: "12." becomes "12.00". The
											// next step then turns it into "12.0".
											if (value.length() > 0
													&& value.charAt(value.length() - 1) == '.') {
												PwdEdit.setText(String.format("%.2f",
														Float.valueOf(value)));
											}

											if (!PwdEdit.getText().toString()
													.equals("")) {
												// Decimals go through Float and whole numbers
												// through Integer, which drops leading zeros: "007"
												// becomes "7".
												if (PwdEdit.getText().toString()
														.contains(".")) {
													PwdEdit.setText(""
															+ Float.valueOf(PwdEdit
																	.getText()
																	.toString()));
												} else
													PwdEdit.setText(""
															+ Integer.valueOf(PwdEdit
																	.getText()
																	.toString()));
											}

											// A zero entry is stored as an empty string.
											if (PwdEdit.getText().length() > 0
													&& Float.valueOf(PwdEdit
															.getText().toString()) == 0) {
												PwdEdit.setText("");
											}

											value.equals("");
											// Only symbols with a notify setting are updated, but
											// the save, reload and refresh below run either way.
											if (symbol != null
													&& WiselyNotifySetting.itemsByCode
															.containsKey(symbol)) {
												if (isMoreDown()) {
													WiselyNotifySetting.itemsByCode
															.get(symbol)
															.setLongManualPrice(PwdEdit.getText()
																	.toString());
												} else {
													WiselyNotifySetting.itemsByCode
															.get(symbol)
															.setShortManualPrice(PwdEdit.getText()
																	.toString());
												}
											}
											// Save first, then reload the long (1) or short (2)
											// conditions, then refresh, so the row shows what was
											// stored.
											saveNotifyConditions();
											notifyDb2
													.loadConditions(isMoreDown() ? 1
															: 2);
											ActionPlanAdapter.this.notifyDataSetChanged();
										}
									}).show();
				}
			});
			// Reopens the manual price dialog for the row it was open on. The flag is cleared so
			// it reopens only once.
			if (manualDialogShown) {
				if (statePosition == position) {
					holder.codeField.performClick();
					manualDialogShown = false;
				}
			}
			// Exit profit dialog. The entry is at most 6 characters and is capped at 999 by the
			// watcher below.
			final View.OnClickListener OnclickGainPrice = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statePosition = position;
					// Reset on every open. The positive button treats the entry as a price when
					// this is 1, and as a percentage otherwise.
					profitMode = 0;
					outTypeNames = isMoreDown() ? getResources()
							.getStringArray(
									AppResources.ArrayRes.action_plan_pl_out_type_long)
							: getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_pl_out_type_short);
					final View textEntryView = LayoutInflater.from(activity).inflate(
							AppResources.LayoutRes.edit_text_action_dialog, null);
					TextView mTextForm = (TextView) textEntryView
							.findViewById(AppResources.IdRes.text_view_1);
					TextView mTextForm2 = (TextView) textEntryView
							.findViewById(AppResources.IdRes.textview_formula);
					filterEditText = (EditText) textEntryView
							.findViewById(AppResources.IdRes.edit_text_1);
					filterEditText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);

					// With an empty list nothing is shown, even though the entry view is already
					// inflated.
					if (watchCodes.size() == 0) {
						return;
					}

					final String symbol = (String) watchCodes.get(position);
					NotifySetting ics = WiselyNotifySetting.itemsByCode
							.get(symbol);
					int tempPrice = 6;
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(6);
					filterEditText.setFilters(filters);
					String initialText;
					if (isMoreDown()) {
						// A stored "999.0" is shown as "999", the largest value the watcher
						// allows.
						initialText = ics.getLongProfitRate().equals("999.0") ? "999"
								: ics.getLongProfitRate();
					} else {
						initialText = ics.getShortProfitRate().equals("999.0") ? "999"
								: ics.getShortProfitRate();
					}
					filterEditText.setText(initialText);
					// setText passes through the length filter, so a longer stored value is cut to
					// six characters. Capping the caret at six keeps it inside the text.
					filterEditText.setSelection(initialText.length() < 6 ? initialText
							.length() : tempPrice);
					mTextForm2
							.setText(isMoreDown() ? getResources()
									.getString(
											AppResources.StringRes.Q98K_tip_long_profit)
									: getResources()
											.getString(
													AppResources.StringRes.Q98K_tip_short_profit));
					mTextForm.setVisibility(View.GONE);

					filterEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence text, int start,
								int before, int count) {

							// Empty text counts as "0" so the checks below always have a number to
							// test.
							String dataText = text.toString().equals("") ? "0" : text
									.toString();
							if (dataText.contains(".")) {
								// "999." collapses to "999" instead of allowing a decimal above
								// the cap.
								if (dataText.equals("999.")) {
									dataText = "999";
									filterEditText.setText("999");
									filterEditText.setSelection("999".length());
								} else {
									// Keeps one digit after the dot: "12.345" has its dot at index
									// 2, so cut is 4 and the text becomes "12.3". setText fires
									// this watcher again, and that pass finds nothing to trim.
									int cut = dataText.indexOf(".") + 2;
									if (cut < dataText.length()) {
										dataText = dataText.substring(0, cut);
										filterEditText.setText(dataText);
										filterEditText.setSelection(dataText.length());
									}
								}
							}

							// parseInt fails on any decimal text, so the cap applies only to whole
							// numbers. The exception is swallowed on purpose. Example: "1234"
							// becomes "123".
							try {
								if (Integer.parseInt(dataText) > 999) {
									String dd = dataText.substring(0, 3);
									filterEditText.setText(dd);
									filterEditText.setSelection(dd.length());
								}
							} catch (NumberFormatException npe) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence text, int start,
								int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable text) {
						}
					});

					new StyledAlertDialogBuilder(Q98_ActionPlan.this)
							.withMessage(
									(CharSequence) getResources().getString(
											AppResources.StringRes.Q98K_stopAtProfit))
							.withCustomView(textEntryView)
							.withNegativeButton(
									getResources().getString(
											AppResources.StringRes.cancal_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.withPositiveButton(
									getResources().getString(
											AppResources.StringRes.ok_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Price mode: the entered price is converted into a
											// rate against the cost or the stored exit target.
											if (profitMode == 1) {
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = (String) watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													// A trailing dot is replaced by the stored profit
													// value, e.g. 12.5 becomes "12.50". The local value
													// is not updated.
													filterEditText
															.setText(String
																	.format("%.2f",
																			((WatchListNotifyStore.ConditionInfo) notifyDb2
																					.getConditionMap()
																					.get(symbol)).atProfit));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													// Float.toString switches to scientific notation
													// below 0.001 (0.0005 prints as "5.0E-4"), so such
													// values are formatted with four decimals instead.
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if ((filterEditText.getText()
														.length() > 0 && Float
														.valueOf(filterEditText
																.getText().toString()) == 0)) {
													filterEditText.setText("");
												}

												// Reloaded before reading, so targetOut and manual
												// reflect the latest saved conditions.
												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												float manualPrice = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).targetOut;
												final float manual = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).manual;
												double cost;
												// The base price comes from detailStore when
												// addToActionList returns 0, and from condition
												// otherwise.
												if (addToActionList(symbol) == 0) {
													cost = detailStore
															.getRemainingPrice(symbol);
												} else
													cost = condition
															.getCost(symbol);

												String dd_ = filterEditText
														.getText().toString();
												String dd = dd_.equals("") ? "0" : dd_;
												float price = Float
														.parseFloat(dd);
												// An empty or zero entry leaves the rate at 0.
												float rate = 0;
												if (price != 0) {
													// Long side: rate is the rise above the base. Cost
													// 50 and price 60 give (60/50 − 1) × 100 = 20. A
													// price at or below the base gives 0, and without
													// cost or exit target the rate defaults to 15.
													if (isMoreDown()) {
														if (cost != 0) {
															if (price > cost) {
																rate = ((price / ((float) cost)) - 1) * 100;
															} else
																rate = 0;
														} else if (manualPrice > 0) {
															if (price > manualPrice)
																rate = ((price / manualPrice) - 1) * 100;
															else
																rate = 0;
														} else {
															rate = 15;
														}
													} else {
														// Short side: rate is the fall below the base. Cost
														// 50 and price 40 give (1 − 40/50) × 100 = 20.
														if (cost != 0) {
															if (price < cost) {
																rate = (1 - ((price / ((float) cost)))) * 100;
															} else
																rate = 0;
														} else if (manualPrice > 0) {
															if (price < manualPrice)
																rate = (1 - ((price / manualPrice))) * 100;
															else
																rate = 0;
														} else {
															rate = 15;
														}
													}
												}
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setLongProfitPrice(String
																		.format("%.2f",
																				(price))
																		+ "");
														// Both branches store the rate. Only when a cost or
														// exit target exists is the exit target stored as
														// well.
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongProfitRate(
																			rate + "");
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongProfitRate(
																			rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													} else {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setShortProfitPrice(String
																		.format("%.2f",
																				(price))
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortProfitRate(rate + "");
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortProfitRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													}
												}
											} else {
												// Percentage mode: the entry is a rate and the exit
												// price is derived from it.
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = (String) watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			((WatchListNotifyStore.ConditionInfo) notifyDb2
																					.getConditionMap()
																					.get(symbol)).atProfit));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if ((filterEditText.getText()
														.length() > 0 && Float
														.valueOf(filterEditText
																.getText().toString()) == 0)) {
													filterEditText.setText("");
												}

												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												float manualPrice = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).targetOut;
												final float manual = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).manual;
												double cost;
												if (addToActionList(symbol) == 0) {
													cost = detailStore
															.getRemainingPrice(symbol);
												} else
													cost = condition
															.getCost(symbol);

												// The rate is stored as entered, with empty text
												// stored as "0".
												String dds = filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString();
												float price = Float
														.parseFloat(filterEditText
																.getText().toString()
																.equals("") ? "0"
																: filterEditText.getText()
																		.toString());
												float targetPrice = 0;
												// Long: cost 50 and 20% give 50 × 1.2 = 60. Short:
												// 50 × 0.8 = 40. An empty entry (0) gives a price
												// equal to the base. With neither cost nor exit
												// target the price is 0.
												if (price >= 0) {
													if (isMoreDown()) {
														if (cost != 0) {
															targetPrice = (float) cost * (price / 100 + 1);
														} else if (manualPrice > 0) {
															targetPrice = manualPrice * (price / 100 + 1);
														} else
															targetPrice = 0;
													} else {
														if (cost != 0) {
															targetPrice = (float) cost * (1 - price / 100);
														} else if (manualPrice > 0) {
															targetPrice = manualPrice * (1 - price / 100);
														} else
															targetPrice = 0;
													}
												}
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setLongProfitPrice(String
																		.format("%.2f",
																				targetPrice)
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongProfitRate(dds);
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongProfitRate(dds);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													} else {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setShortProfitPrice(String
																		.format("%.2f",
																				targetPrice)
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortProfitRate(dds);
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortProfitRate(dds);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													}
												}
											}

											// This runs after either branch. The early returns
											// above skip it when the list is empty.
											saveNotifyConditions();
											notifyDb2
													.loadConditions(isMoreDown() ? 1
															: 2);
											ActionPlanAdapter.this.notifyDataSetChanged();
											dialog.dismiss();
										}
									}).show();
				}
			};
			// Stop loss dialog. The entry is at most 6 characters and is capped at 100 by the
			// watcher below.
			final View.OnClickListener OnclickLostPrice = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statePosition = position;
					// Reset on every open. The positive button treats the entry as a price when
					// this is 1, and as a percentage otherwise.
					lastState = 0;

					outTypeNames = isMoreDown() ? getResources()
							.getStringArray(
									AppResources.ArrayRes.action_plan_pl_out_type_long)
							: getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_pl_out_type_short);
					final View textEntryView = LayoutInflater.from(activity).inflate(
							AppResources.LayoutRes.edit_text_action_dialog, null);
					TextView mTextForm = (TextView) textEntryView
							.findViewById(AppResources.IdRes.text_view_1);
					TextView mTextForm2 = (TextView) textEntryView
							.findViewById(AppResources.IdRes.textview_formula);

					filterEditText = (EditText) textEntryView
							.findViewById(AppResources.IdRes.edit_text_1);
					filterEditText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					if (watchCodes.size() == 0) {
						return;
					}

					final String symbol = (String) watchCodes.get(position);
					NotifySetting ics = WiselyNotifySetting.itemsByCode
							.get(symbol);
					int tempPrice = 6;
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(6);
					filterEditText.setFilters(filters);
					String initialText;
					if (isMoreDown()) {
						initialText = ics.getLongLossRate().equals("100.0") ? "100" : ics
								.getLongLossRate();
					} else {
						initialText = ics.getShortLossRate().equals("100.0") ? "100" : ics
								.getShortLossRate();
					}
					// The raw stored value is shown; only the caret position uses the trimmed text.
					filterEditText.setText(isMoreDown() ? ics.getLongLossRate() : ics.getShortLossRate());
					filterEditText.setSelection(initialText.length() < 6 ? initialText
							.length() : tempPrice);
					mTextForm2
							.setText(isMoreDown() ? getResources()
									.getString(
											AppResources.StringRes.Q98K_tip_long_loss)
									: getResources()
											.getString(
													AppResources.StringRes.Q98K_tip_short_loss));
					mTextForm.setText(isMoreDown() ? getResources().getString(
							AppResources.StringRes.Q98K_tip)
							: getResources().getString(
									AppResources.StringRes.Q98K_tip_short));

					filterEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence text, int start,
								int before, int count) {

							String dataText = text.toString().equals("") ? "0" : text
									.toString();
							if (dataText.contains(".")) {
								// "100." collapses to "100", so no decimals are allowed at the
								// cap.
								if (dataText.equals("100.")) {
									dataText = "100";
									filterEditText.setText("100");
									filterEditText.setSelection("100".length());
								} else {
									int cut = dataText.indexOf(".") + 2;
									if (cut < dataText.length()) {
										dataText = dataText.substring(0, cut);
										filterEditText.setText(dataText);
										filterEditText.setSelection(dataText.length());
									}
								}
							}

							// Whole numbers above 100 are cut to two digits ("150" becomes "15"),
							// and four digits or more become "100". Decimal text throws, and the
							// exception is swallowed.
							try {
								if (Integer.parseInt(dataText) > 100) {
									if (Integer.parseInt(dataText) >= 1000) {
										filterEditText.setText("100");
										filterEditText.setSelection("100".length());
									} else {
										String dd = dataText.substring(0, 2);
										filterEditText.setText(dd);
										filterEditText.setSelection(dd.length());
									}
								}
							} catch (NumberFormatException npe) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence text, int start,
								int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable text) {
						}
					});

					new StyledAlertDialogBuilder(Q98_ActionPlan.this)
							.withMessage(
									(CharSequence) getResources().getString(
											AppResources.StringRes.Q98K_stopAtLoss))
							.withCustomView(textEntryView)
							.withNegativeButton(
									getResources().getString(
											AppResources.StringRes.cancal_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.withPositiveButton(
									getResources().getString(
											AppResources.StringRes.ok_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Price mode for the stop loss. The rate direction is
											// the reverse of the profit dialog.
											if (lastState == 1) {
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = (String) watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			((WatchListNotifyStore.ConditionInfo) notifyDb2
																					.getConditionMap()
																					.get(symbol)).atLoss));
												}

												// Values below 0.001 are formatted with four
												// decimals to avoid scientific notation.
												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if (filterEditText.getText()
														.length() > 0
														&& Float.valueOf(filterEditText
																.getText().toString()) == 0) {
													filterEditText.setText("");
												}

												double cost;
												if (addToActionList(symbol) == 0) {
													cost = detailStore
															.getRemainingPrice(symbol);
												} else {
													cost = condition
															.getCost(symbol);
												}

												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);

												float manualPrice = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).targetOut;
												final float manual = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).manual;
												String dd_ = filterEditText
														.getText().toString();
												String dd = dd_.equals("") ? "0" : dd_;
												float price = Float
														.parseFloat(dd);
												float rate = 0;
												// An empty or zero entry leaves the rate at 0.
												if (price != 0) {
													// Short side: loss is the rise above the base. Cost
													// 50 and price 55 give 100 × (55/50 − 1) = 10.
													// Without cost or exit target the rate defaults to
													// 8.
													if (!isMoreDown()) {
														if (cost != 0) {
															if (price > cost) {
																rate = 100 * ((price / ((float) cost)) - 1);
															} else
																rate = 0;
														} else if (manualPrice > 0) {
															if (price > manualPrice)
																rate = 100 * ((price / manualPrice) - 1);
															else
																rate = 0;
														} else {
															rate = 8;
														}
													} else {
														// Long side: loss is the fall below the base. Cost
														// 50 and price 45 give 100 × (1 − 45/50) = 10.
														if (cost != 0) {
															if (price < cost) {
																rate = 100 * (1 - (price / ((float) cost)));
															} else
																rate = 0;
														} else if (manualPrice > 0) {
															if (price < manualPrice)
																rate = 100 * (1 - (price / manualPrice));
															else
																rate = 0;
														} else {
															rate = 8;
														}
													}
												}
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setLongLossPrice(String
																		.format("%.2f",
																				(price))
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongLossRate(rate + "");
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongLossRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													} else {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setShortLossPrice(String
																		.format("%.2f",
																				(price))
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortLossRate(rate + "");
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortLossRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													}
												}
											} else {
												// Percentage mode: the entry is a loss rate and the
												// stop price is derived from it.
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = (String) watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			((WatchListNotifyStore.ConditionInfo) notifyDb2
																					.getConditionMap()
																					.get(symbol)).atLoss));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if (filterEditText.getText()
														.length() > 0
														&& Float.valueOf(filterEditText
																.getText().toString()) == 0) {
													filterEditText.setText("");
												}

												double cost;
												if (addToActionList(symbol) == 0) {
													cost = detailStore
															.getRemainingPrice(symbol);
												} else {
													cost = condition
															.getCost(symbol);
												}
												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);

												float manualPrice = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).targetOut;
												final float manual = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).manual;
												float dd = 0;
												String dds = filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString();
												float price = Float
														.parseFloat(filterEditText
																.getText().toString()
																.equals("") ? "0"
																: filterEditText.getText()
																		.toString());

												// Long: cost 50 and 10% give 50 × 0.9 = 45. Short:
												// 50 × 1.1 = 55. An empty entry leaves the stop
												// price at 0, stored as "0.00".
												if (price != 0) {
													if (isMoreDown()) {
														if (cost != 0) {
															dd = (float) cost * (1 - price / 100);
														} else if (manualPrice > 0) {
															dd = manualPrice * (1 - price / 100);
														} else
															dd = 0;
													} else {
														if (cost != 0) {
															dd = (float) cost * (price / 100 + 1);
														} else if (manualPrice > 0) {
															dd = manualPrice * (price / 100 + 1);
														} else
															dd = 0;
													}
												}
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setLongLossPrice(String
																		.format("%.2f",
																				dd)
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongLossRate(dds);
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongLossRate(dds);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													} else {
														WiselyNotifySetting.itemsByCode
																.get(symbol)
																.setShortLossPrice(String
																		.format("%.2f",
																				dd)
																		+ "");
														if (cost == 0 && manualPrice == 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortLossRate(dds);
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortLossRate(dds);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetOut(String.format(
																			"%.2f",
																			manualPrice));
														}
													}
												}
											}

											saveNotifyConditions();
											notifyDb2
													.loadConditions(isMoreDown() ? 1
															: 2);
											ActionPlanAdapter.this.notifyDataSetChanged();
											dialog.dismiss();
										}
									}).show();
				}
			};

			// Entry profit dialog. It uses the stored entry target (targetIn) or the manual price
			// as its base, instead of the cost.
			final View.OnClickListener OnclickGainPrice2 = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statePosition = position;
					// Reset on every open. The positive button treats the entry as a price when
					// this is 1, and as a percentage otherwise.
					listPosition = 0;

					final View textEntryView = LayoutInflater.from(activity).inflate(
							AppResources.LayoutRes.edit_text_action_dialog, null);
					TextView mTextForm = (TextView) textEntryView
							.findViewById(AppResources.IdRes.text_view_1);
					TextView mTextForm2 = (TextView) textEntryView
							.findViewById(AppResources.IdRes.textview_formula);
					outTypeNames = isMoreDown() ? getResources()
							.getStringArray(
									AppResources.ArrayRes.action_plan_pl_out_type_long)
							: getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_pl_out_type_short);
					filterEditText = (EditText) textEntryView
							.findViewById(AppResources.IdRes.edit_text_1);
					filterEditText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					if (watchCodes.size() == 0) {
						return;
					}

					final String symbol = (String) watchCodes.get(position);
					NotifySetting ics = WiselyNotifySetting.itemsByCode
							.get(symbol);
					int tempPrice = 6;
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(6);
					filterEditText.setFilters(filters);
					String initialText;
					if (isMoreDown()) {
						// A stored "999.0" is shown as "999", the watcher's upper bound.
						initialText = ics.getLongInProfitRate().equals("999.0") ? "999"
								: ics.getLongInProfitRate();
					} else {
						initialText = ics.getShortInProfitRate().equals("999.0") ? "999"
								: ics.getShortInProfitRate();
					}
					filterEditText.setText(initialText);
					filterEditText.setSelection(initialText.length() < 6 ? initialText
							.length() : tempPrice);
					mTextForm2
							.setText(isMoreDown() ? getResources()
									.getString(
											AppResources.StringRes.Q98K_tip_long_profit_)
									: getResources()
											.getString(
													AppResources.StringRes.Q98K_tip_short_profit_));
					mTextForm.setVisibility(View.GONE);

					filterEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence text, int start,
								int before, int count) {

							String dataText = text.toString().equals("") ? "0" : text
									.toString();
							if (dataText.contains(".")) {
								if (dataText.equals("999.")) {
									dataText = "999";
									filterEditText.setText("999");
									filterEditText.setSelection("999".length());
								} else {
									int cut = dataText.indexOf(".") + 2;
									if (cut < dataText.length()) {
										dataText = dataText.substring(0, cut);
										filterEditText.setText(dataText);
										filterEditText.setSelection(dataText.length());
									}
								}
							}

							try {
								if (Integer.parseInt(dataText) > 999) {
									String dd = dataText.substring(0, 3);
									filterEditText.setText(dd);
									filterEditText.setSelection(dd.length());
								}
							} catch (NumberFormatException npe) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence text, int start,
								int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable text) {
						}
					});

					new StyledAlertDialogBuilder(Q98_ActionPlan.this)
							.withMessage(
									(CharSequence) getResources().getString(
											AppResources.StringRes.Q98K_stopAtProfit))
							.withCustomView(textEntryView)
							.withNegativeButton(
									getResources().getString(
											AppResources.StringRes.cancal_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.withPositiveButton(
									getResources().getString(
											AppResources.StringRes.ok_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											if (listPosition == 1) {
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = (String) watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			((WatchListNotifyStore.ConditionInfo) notifyDb2
																					.getConditionMap()
																					.get(symbol)).atProfit));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if ((filterEditText.getText()
														.length() > 0 && Float
														.valueOf(filterEditText
																.getText().toString()) == 0)) {
													filterEditText.setText("");
												}

												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												// targetIn is preferred as the base, and the manual
												// price is used only when targetIn is not positive.
												final float manual_ = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).targetIn;
												final float manual = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).manual;

												if (addToActionList(symbol) == 0) {
													detailStore
															.getRemainingPrice(symbol);
												} else {
													condition
															.getCost(symbol);
												}
												String dd_ = filterEditText
														.getText().toString();
												String dd = dd_.equals("") ? "0" : dd_;
												float price = Float
														.parseFloat(dd);
												float rate = 0;
												// Long: targetIn 50 and price 60 give a rate of 20.
												// Short: price 40 gives 20. A price on the wrong
												// side of the base gives 0. With no base the rate
												// defaults to 15.
												if (price != 0) {
													if (isMoreDown()) {
														if (manual_ > 0) {
															if (price > manual_) {
																rate = ((price / manual_) - 1) * 100;
															} else
																rate = 0;
														} else if (manual > 0) {
															if (price > manual)
																rate = ((price / manual) - 1) * 100;
															else
																rate = 0;
														} else {
															rate = 15;
														}
													} else {
														if (manual_ > 0) {
															if (price < manual_)
																rate = (1 - (price / manual_)) * 100;
															else
																rate = 0;
														} else if (manual > 0) {
															if (price < manual)
																rate = (1 - (price / manual)) * 100;
															else
																rate = 0;
														} else {
															rate = 15;
														}
													}
												}

												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														// The entry target is written back only when it is
														// nonzero. The rate is stored either way.
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInProfitRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetIn(String.format(
																			"%.2f",
																			manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInProfitRate(rate + "");
														}
													} else {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInProfitRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetIn(String.format(
																			"%.2f",
																			manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInProfitRate(rate + "");
														}
													}
												}
											} else {
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = (String) watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			((WatchListNotifyStore.ConditionInfo) notifyDb2
																					.getConditionMap()
																					.get(symbol)).atProfit));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if ((filterEditText.getText()
														.length() > 0 && Float
														.valueOf(filterEditText
																.getText().toString()) == 0)) {
													filterEditText.setText("");
												}

												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												final float manual_ = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).targetIn;
												final float manual = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).manual;
												if (addToActionList(symbol) == 0) {
													detailStore
															.getRemainingPrice(symbol);
												} else {
													condition
															.getCost(symbol);
												}
												// Percentage mode stores the entered rate as text,
												// with empty text stored as "0".
												String dds_ = filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString();
												if (Float.parseFloat(filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString()) != 0) {
													isMoreDown();
												}
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInProfitRate(dds_);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetIn(String
																			.format("%.2f",
																					manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInProfitRate(dds_);
														}
													} else {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInProfitRate(dds_);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetIn(String
																			.format("%.2f",
																					manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInProfitRate(dds_);
														}
													}
												}
											}

											saveNotifyConditions();
											notifyDb2
													.loadConditions(isMoreDown() ? 1
															: 2);
											ActionPlanAdapter.this.notifyDataSetChanged();
											dialog.dismiss();
										}
									}).show();
				}
			};

			// Entry loss dialog. The entry is capped at 100, and targetIn or the manual price is
			// the base.
			final View.OnClickListener OnclickLostPrice2 = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statePosition = position;
					lastIndex = 0;
					outTypeNames = isMoreDown() ? getResources()
							.getStringArray(
									AppResources.ArrayRes.action_plan_pl_out_type_long)
							: getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_pl_out_type_short);

					final View textEntryView = LayoutInflater.from(activity).inflate(
							AppResources.LayoutRes.edit_text_action_dialog, null);
					TextView mTextForm = (TextView) textEntryView
							.findViewById(AppResources.IdRes.text_view_1);
					TextView mTextForm2 = (TextView) textEntryView
							.findViewById(AppResources.IdRes.textview_formula);

					filterEditText = (EditText) textEntryView
							.findViewById(AppResources.IdRes.edit_text_1);
					filterEditText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					if (watchCodes.size() == 0) {
						return;
					}

					final String symbol = (String) watchCodes.get(position);
					NotifySetting ics = WiselyNotifySetting.itemsByCode
							.get(symbol);
					int tempPrice = 6;
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter.LengthFilter(6);
					filterEditText.setFilters(filters);
					String initialText;
					if (isMoreDown()) {
						// A stored "100.0" is shown as "100" so the caret lands after the integer
						// part.
						initialText = ics.getLongInLossRate().equals("100.0") ? "100" : ics
								.getLongInLossRate();
					} else {
						initialText = ics.getShortInLossRate().equals("100.0") ? "100" : ics
								.getShortInLossRate();
					}
					filterEditText.setText(initialText);
					filterEditText.setSelection(initialText.length() < 6 ? initialText
							.length() : tempPrice);

					mTextForm2
							.setText(isMoreDown() ? getResources()
									.getString(
											AppResources.StringRes.Q98K_tip_long_loss_)
									: getResources()
											.getString(
													AppResources.StringRes.Q98K_tip_short_loss_));
					mTextForm.setText(isMoreDown() ? getResources().getString(
							AppResources.StringRes.Q98K_tip)
							: getResources().getString(
									AppResources.StringRes.Q98K_tip_short));
					// The tip text is set above but the view is hidden, so it never shows in this
					// dialog.
					mTextForm.setVisibility(View.GONE);
					filterEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence text, int start,
								int before, int count) {

							String dataText = text.toString().equals("") ? "0" : text
									.toString();
							if (dataText.contains(".")) {
								if (dataText.equals("100.")) {
									dataText = "100";
									filterEditText.setText("100");
									filterEditText.setSelection("100".length());
								} else {
									int cut = dataText.indexOf(".") + 2;
									if (cut < dataText.length()) {
										dataText = dataText.substring(0, cut);
										filterEditText.setText(dataText);
										filterEditText.setSelection(dataText.length());
									}
								}
							}

							try {
								if (Integer.parseInt(dataText) > 100) {
									if (Integer.parseInt(dataText) >= 1000) {
										filterEditText.setText("100");
										filterEditText.setSelection("100".length());
									} else {
										String dd = dataText.substring(0, 2);
										filterEditText.setText(dd);
										filterEditText.setSelection(dd.length());
									}
								}
							} catch (NumberFormatException npe) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence text, int start,
								int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable text) {
						}
					});

					new StyledAlertDialogBuilder(Q98_ActionPlan.this)
							.withMessage(
									(CharSequence) getResources().getString(
											AppResources.StringRes.Q98K_stopAtLoss))
							.withCustomView(textEntryView)
							.withNegativeButton(
									getResources().getString(
											AppResources.StringRes.cancal_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									})
							.withPositiveButton(
									getResources().getString(
											AppResources.StringRes.ok_btn),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											if (lastIndex == 1) {
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = (String) watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													filterEditText
															.setText(String
																	.format("%.2f",
																			((WatchListNotifyStore.ConditionInfo) notifyDb2
																					.getConditionMap()
																					.get(symbol)).atProfit));
												}

												if (!filterEditText.getText()
														.toString().equals("")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if (filterEditText.getText()
														.length() > 0
														&& Float.valueOf(filterEditText
																.getText().toString()) == 0) {
													filterEditText.setText("");
												}

												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												float manual_ = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).targetIn;
												float manual = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).manual;

												if (addToActionList(symbol) == 0) {
													detailStore
															.getRemainingPrice(symbol);
												} else {
													condition
															.getCost(symbol);
												}

												String dd_ = filterEditText
														.getText().toString();
												String dd = dd_.equals("") ? "0" : dd_;
												float price = Float
														.parseFloat(dd);
												float rate = 0;
												// Long: targetIn 50 and price 45 give (1 − 45/50) ×
												// 100 = 10. Short: price 55 gives 10. With no base
												// the rate defaults to 8.
												if (price != 0) {
													if (isMoreDown()) {
														if (manual_ > 0) {
															if (price < manual_) {
																rate = (1 - (price / manual_)) * 100;
															} else
																rate = 0;
														} else if (manual > 0) {
															if (price < manual)
																rate = (1 - (price / manual)) * 100;
															else
																rate = 0;
														} else {
															rate = 8;
														}
													} else {
														if (manual_ > 0) {
															if (price > manual_)
																rate = ((price / manual_) - 1) * 100;
															else
																rate = 0;
														} else if (manual > 0) {
															if (price > manual)
																rate = ((price / manual) - 1) * 100;
															else
																rate = 0;
														} else {
															rate = 8;
														}
													}
												}

												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInLossRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetIn(String.format(
																			"%.2f",
																			manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInLossRate(rate + "");
														}
													} else {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInLossRate(rate + "");
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetIn(String.format(
																			"%.2f",
																			manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInLossRate(rate + "");
														}
													}
												}
											} else {
												if (watchCodes.size() == 0) {
													return;
												}
												final String symbol = (String) watchCodes
														.get(position);
												if (!changedSymbols
														.contains(symbol))
													changedSymbols.add(symbol);

												String value = filterEditText
														.getText().toString();
												if (value.length() > 0
														&& value.charAt(0) == '.') {
													value = "0" + value;
													filterEditText.setText(value);
												}

												if (value.length() > 0
														&& value.charAt(value
																.length() - 1) == '.') {
													// In this branch a trailing dot takes the stored
													// loss value, while the price branch above uses the
													// profit value.
													filterEditText
															.setText(String
																	.format("%.2f",
																			((WatchListNotifyStore.ConditionInfo) notifyDb2
																					.getConditionMap()
																					.get(symbol)).atLoss));
												}

												// Only decimal text is normalised here; whole
												// numbers keep their typed form.
												if (!filterEditText.getText()
														.toString().equals("")
														&& filterEditText
																.getText()
																.toString()
																.contains(".")) {
													if (Float.valueOf(filterEditText
															.getText().toString()) < 0.001) {
														filterEditText
																.setText(String.format(
																		"%1.4f",
																		Float.valueOf(filterEditText
																				.getText()
																				.toString())));
													} else {
														filterEditText
																.setText(""
																		+ Float.valueOf(filterEditText
																				.getText()
																				.toString()));
													}
												}
												if (filterEditText.getText()
														.length() > 0
														&& Float.valueOf(filterEditText
																.getText().toString()) == 0) {
													filterEditText.setText("");
												}

												if (addToActionList(symbol) == 0) {
													detailStore
															.getRemainingPrice(symbol);
												} else {
													condition
															.getCost(symbol);
												}
												notifyDb2
														.loadConditions(isMoreDown() ? 1
																: 2);
												float manual_ = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).targetIn;
												float manual = ((WatchListNotifyStore.ConditionInfo) notifyDb2
														.getConditionMap()
														.get(symbol)).manual;

												String dds_ = filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString();
												if (Float.parseFloat(filterEditText
														.getText().toString()
														.equals("") ? "0"
														: filterEditText.getText()
																.toString()) != 0) {
													isMoreDown();
												}
												if (symbol != null
														&& WiselyNotifySetting.itemsByCode
																.containsKey(symbol)) {
													if (isMoreDown()) {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInLossRate(dds_);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongTargetIn(String
																			.format("%.2f",
																					manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setLongInLossRate(dds_);
														}
													} else {
														if (manual_ != 0) {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInLossRate(dds_);
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortTargetIn(String
																			.format("%.2f",
																					manual_));
														} else {
															WiselyNotifySetting.itemsByCode
																	.get(symbol)
																	.setShortInLossRate(dds_);
														}
													}
												}
											}

											saveNotifyConditions();
											notifyDb2
													.loadConditions(isMoreDown() ? 1
															: 2);
											ActionPlanAdapter.this.notifyDataSetChanged();
											dialog.dismiss();
										}
									}).show();
				}
			};
			// On the long side the ask cells open the loss dialogs and the bid cells the profit
			// dialogs. The short side swaps them.
			if (isMoreDown()) {
				holder.askPriceText.setOnClickListener(OnclickLostPrice);
				holder.bidPriceText.setOnClickListener(OnclickGainPrice);
				holder.askVolumeText.setOnClickListener(OnclickLostPrice2);
				holder.bidVolumeText.setOnClickListener(OnclickGainPrice2);
				// Reopens a dialog that was open on this row. Each flag is cleared after one
				// click, so the dialog opens only once.
				if (statePosition == position) {
					if (dataChanged) {
						holder.askPriceText.performClick();
						dataChanged = false;
					}
					if (lossUpDialogShown) {
						holder.askVolumeText.performClick();
						lossUpDialogShown = false;
					}
					if (pendingProfitClick2) {
						holder.bidPriceText.performClick();
						pendingProfitClick2 = false;
					}
					if (fetchPending) {
						holder.bidVolumeText.performClick();
						fetchPending = false;
					}
				}
			} else {
				holder.bidPriceText.setOnClickListener(OnclickLostPrice);
				holder.askPriceText.setOnClickListener(OnclickGainPrice);
				holder.bidVolumeText.setOnClickListener(OnclickLostPrice2);
				holder.askVolumeText.setOnClickListener(OnclickGainPrice2);
				if (statePosition == position) {
					if (dataChanged) {
						holder.bidPriceText.performClick();
						dataChanged = false;
					}
					if (lossUpDialogShown) {
						holder.bidVolumeText.performClick();
						lossUpDialogShown = false;
					}
					if (pendingProfitClick2) {
						holder.askPriceText.performClick();
						pendingProfitClick2 = false;
					}
					if (fetchPending) {
						holder.askVolumeText.performClick();
						fetchPending = false;
					}
				}
			}

			// Entry strategy picker. Without a valid session it shows the billing tip and does
			// nothing else.
			final View.OnClickListener OnclickStrategyIn = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Client.getAuthManager().getSession().getStatus()
							.isValid()) {
						Quadetec.showBillingTip((Context) activity);
						return;
					}
					String symbol = (String) watchCodes.get(position);
					if (!Quadetec.isTrendProduct()) {
						// With both the third and fourth groups present, five categories are
						// shown, with groupFour twice, under the action_plan_group_ titles.
						// Otherwise only the first two groups are shown.
						if (groupThree.length > 0 && groupFour.length > 0) {
							columnTitles = activity
									.getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_group_);
							categoryNames = new String[][] { groupOne, groupTwo,
									groupThree, groupFour, groupFour };
						} else {
							columnTitles = activity
									.getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_group1);
							categoryNames = new String[][] { groupOne, groupTwo };
						}

						// The alert map must already hold a "patternItems" entry for this symbol.
						// The lock keeps it from changing while the adapter is built.
						synchronized (alertMap) {
							ArrayList patternItems = (ArrayList) alertMap
									.get(symbol).get("patternItems");
							conditionAdapter = new PictureListAdapter(
									activity, categoryNames, 0, isMoreDown(),
									false, patternItems);
							ListView lst = new ListView(activity);
							lst.setAdapter(conditionAdapter);
							lst.setCacheColorHint(Color.parseColor("#FFFFFF"));
							lst.setFocusable(true);

							LinearLayout ll = new LinearLayout(activity);
							ll.setBackgroundColor(Color.WHITE);
							ll.addView(lst);
							StockInfo stock = StockInfo.Factory.create(symbol);
							// The dialog title is the stock name followed by its exchange in
							// parentheses.
							conditionDialog = new AlertDialogHelper(activity)
									.createViewDialogOk(
											stock.getName() + "("
													+ stock.getExchange() + ")", ll, true);
						}
					} else {
						// Seven choices: indices 0 to 5 come from TrendDatabase and index 6 is
						// "none".
						String[] strategyNames = new String[7];
						TrendDatabase.getTitleText(activity, 0, 0);
						for (int i = 0; i < 7; i++) {
							if (i == 6) {
								strategyNames[6] = getResources()
										.getString(
												AppResources.StringRes.Q98K_SelectAction_none);
							} else {
								strategyNames[i] = TrendDatabase.getTitleText(activity, i, 0);
							}
						}
						// A strategy of -1 selects index 6, the "none" entry.
						int selected = buyStrategyIndex == -1 ? 6 : buyStrategyIndex;
						selectedCode = (String) watchCodes.get(position);
						conditionAdapter = new PictureListAdapter(
								activity, strategyNames, selected, isMoreDown());
						ListView lst = new ListView(activity);
						lst.setAdapter(conditionAdapter);
						lst.setCacheColorHint(Color.parseColor("#FFFFFF"));
						lst.setFocusable(true);

						LinearLayout ll = new LinearLayout(activity);
						ll.setBackgroundColor(Color.WHITE);
						ll.addView(lst);
						lst.setOnItemClickListener(firstItemClickListener);
						conditionDialog = new AlertDialogHelper(
								activity)
								.createViewDialog(
										getResources()
												.getString(
														AppResources.StringRes.Q98K_select_strategy),
										ll);
					}

					// Drops focus from the last touched edit text before the save.
					if (focusedEdit != null) {
						v.clearFocus();
						focusedEdit.clearFocus();
					}
					saveNotifyConditions();
				}
			};

			if (!Quadetec.isTrendProduct()) {
				holder.detailRow.setOnClickListener(OnclickStrategyIn);
			}

			// Unlike the price dialogs, this replay is not tied to statePosition: the first row
			// bound while the flag is set opens the picker.
			if (!Quadetec.isTrendProduct() && pendingStrategy) {
				holder.detailRow.performClick();
				pendingStrategy = false;
			}

			holder.stopText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					statePosition = position;
					initDetailStore(position);
				}
			});
			// Reopens the cost-type dialog only on the row it was opened from.
			if (costTypeDialogShown && statePosition == position) {
				holder.stopText.performClick();
				costTypeDialogShown = false;
			}

			// Exit strategy picker. The current exit strategy is read from the side's condition
			// table before the choices are built.
			holder.tailRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Client.getAuthManager().getSession().getStatus()
							.isValid()) {
						Quadetec.showBillingTip((Context) activity);
						return;
					}
					String symbol = (String) watchCodes.get(position);
					String tableName = isMoreDown() ? "WatchListNotifyCondition_long"
							: "WatchListNotifyCondition_short";

					// Expects the cursor to hold a row for the symbol. It is closed right after
					// the one column is read.
					Cursor qOut2 = notifyDb2.queryByCommodity(tableName, symbol);
					qOut2.moveToFirst();
					columnCount = qOut2.getInt(qOut2.getColumnIndex("_strategy_out"));
					qOut2.close();

					if (Quadetec.isTradingSystemMode() && !Quadetec.isTrendProduct()) {
						if (choiceList == null) {
							choiceList = new ExpandableChoiceList(activity);
						}
						if (groupThree.length > 0
								&& groupFour.length > 0) {
							// With no exit strategy (-1) the four groups and action_plan_group
							// titles are used. Otherwise five categories are shown, with groupFour
							// twice.
							if (columnCount == -1) {
								columnTitles = activity
										.getResources()
										.getStringArray(
												AppResources.ArrayRes.action_plan_group);
								categoryNames = new String[][] {
										groupOne, groupTwo,
										groupThree, groupFour };
							} else {
								columnTitles = activity
										.getResources()
										.getStringArray(
												AppResources.ArrayRes.action_plan_group_);
								categoryNames = new String[][] {
										groupOne, groupTwo,
										groupThree, groupFour, groupFour };
							}
						} else {
							columnTitles = activity
									.getResources()
									.getStringArray(
											AppResources.ArrayRes.action_plan_group1);
							categoryNames = new String[][] {
									groupOne, groupTwo };
						}

						showActionDialog(columnTitles,
								categoryNames, symbol, 1);
					} else {
						String[] strategyNames = new String[7];
						TrendDatabase.getTitleText(activity, 0, 0);
						for (int i = 0; i < 7; i++) {
							if (i == 6) {
								strategyNames[6] = getResources()
										.getString(
												AppResources.StringRes.Q98K_SelectAction_none);
							} else {
								strategyNames[i] = TrendDatabase.getTitleText(activity, i, 0);
							}
						}
						// An exit strategy of -1 selects index 6, the "none" entry.
						int selected = columnCount == -1 ? 6 : columnCount;
						selectedCode = (String) watchCodes.get(position);
						conditionAdapter = new PictureListAdapter(
								activity, strategyNames, selected, isMoreDown());
						ListView lst = new ListView(activity);
						lst.setAdapter(conditionAdapter);
						lst.setCacheColorHint(Color.parseColor("#FFFFFF"));
						lst.setFocusable(true);

						LinearLayout ll = new LinearLayout(activity);
						ll.setBackgroundColor(Color.WHITE);
						ll.addView(lst);
						lst.setOnItemClickListener(secondItemClickListener);
						conditionDialog = new AlertDialogHelper(
								activity)
								.createViewDialog(
										getResources()
												.getString(
														AppResources.StringRes.Q98K_select_strategy),
										ll);
					}
					if (focusedEdit != null) {
						v.clearFocus();
						focusedEdit.clearFocus();
					}
					saveNotifyConditions();
				}
			});
			// The exit picker is replayed only in trading-system mode outside the trend product,
			// which matches the mode in which the click opens the grouped dialog.
			if (Quadetec.isTradingSystemMode()
					&& !Quadetec.isTrendProduct() && pendingOutStrategy) {
				holder.tailRow.performClick();
				pendingOutStrategy = false;
			}

			// Removal is confirmed through showRemoveDialog for this row's position.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemoveDialog(position);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (focusedEdit != null) {
						v.clearFocus();
						focusedEdit.clearFocus();
					}
					// Cancels the queued run and runs the scroll task at once, so it runs exactly
					// once for this tap.
					timerHandler.removeCallbacks(scrollRunnable);
					scrollRunnable.run();
					cancelled = false;
				}
			});
			// Keep the row's horizontal scroll in line with the header.
			View hscrollListView = ((ViewGroup) ((ViewGroup) convertView).getChildAt(1)).getChildAt(0);
			// Relies on the row layout keeping the scrolling view as the first child of the root's
			// second child.
			int headScrollX = headScroll.getScrollX();
			// scrollTo runs only when the offsets differ, so a row that is already aligned is left
			// alone.
			if (hscrollListView.getScrollX() != headScrollX) {
				hscrollListView.scrollTo(headScroll.getScrollX(), 0);
			}

			return convertView;
		}
	}
}
