package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class Q98_ActionPlan_V2 extends ParentActivity {

	/**
	 * This is static, so it is shared by every instance. It is read when the views are built, so
	 * set it before initViews runs.
	 */
	public static boolean autoRefresh = true;
	/**
	 * This is static and read by enableTrendLine to choose which code the chart opens.
	 */
	static String activeCode;

	FontFitTextView stockLastText;
	TextView subjectText;
	RelativeLayout block2Layout;
	RelativeLayout block1Layout;
	RelativeLayout centerLinearLayout;
	RelativeLayout linearCost_;
	Activity activity;
	SharedPreferences prefs;
	WatchlistSorter mAdapter;
	AlertDialog dialog;
	Q98_ActionPlanActivity.ActionPlanFlags actionPlanState;

	private MainButton confirmButton;
	private ImageView tradeIcon;
	private ImageView downIcon;
	private ImageView clearCostIcon;
	private ImageView crossAlertIcon;
	private ImageView checkIcon;
	private ImageView bbAlertIcon;
	private ListViewHeadScroll customHeaderView;
	private ListViewHeadScroll headScrollView;
	private ListViewHeadScroll headScrollView2;
	private LinearLayout quotedBlock;
	private LinearLayout block1_1;
	private LinearLayout block2_1;
	private LinearLayout block1_3;
	private LinearLayout block1_4;
	private LinearLayout block1_1_2;
	private LinearLayout block2_2_2;
	private LinearLayout block2_3_2;
	private LinearLayout block2_4_2;
	private LinearLayout block2_Center;
	private LinearLayout block2_3;
	private LinearLayout block3_2;
	private LinearLayout block3_3;
	private LinearLayout firstBlock;
	private LinearLayout secondBlock;
	private LinearLayout block2Single;

	PortfolioEntry commodityEntry;
	RealtimeQuoteCache quoteCache;
	Dialog confirmDialog;
	private MainButton buyButton;
	FontFitTextView goalText;

	private LinearLayout block31Layout;
	private LinearLayout block2;
	private LinearLayout block4_1;
	private LinearLayout block3;
	private LinearLayout block22Layout;
	private LinearLayout block23Layout;
	private LinearLayout block13Layout;
	private LinearLayout block11;
	private LinearLayout block12;
	private LinearLayout overUpLayout;
	private LinearLayout overDownLayout;
	private LinearLayout linearTarget;
	private LinearLayout linearProfit;
	private LinearLayout linearLoss;
	private LinearLayout channelLayout;
	private LinearLayout enableAlert;
	private LinearLayout closeAlert;
	private LinearLayout openAlert;
	private LinearLayout channelItemLayout;

	FontFitTextView priceText;
	FontFitTextView changeText;
	FontFitTextView changePercentText;
	FontFitTextView actionProfitIcon;
	FontFitTextView costItemText;
	FontFitTextView lossAlertText;
	FontFitTextView closeText;
	FontFitTextView priceTextLabel;

	FontFitTextView extraFitText;

	FontFitTextView amountText;
	FontFitTextView countText;
	TextView dateText;
	TextView labelTextB;
	TextView labelTextC;
	TextView codeText;
	TextView labelTextE;
	TextView labelTextF;
	TextView labelTextH;
	TextView labelTextJ;
	FontFitTextView painAlertGainText;
	FontFitTextView painAlertStopText;
	FontFitTextView overUpText;
	FontFitTextView amountView;
	FontFitTextView epsText;

	/**
	 * This chooses the long or short button labels, and it decides which setting fields the
	 * clear-cost reset writes.
	 */
	private boolean isLongMode = true;
	private  List<String> completedSymbols = new ArrayList<String>();
	/**
	 * This is a boxed Double. The highPrice > 0 tests unbox it, so it must not be null.
	 */
	Double highPrice = 0.0;
	String dateFilter = "";
	String lastSecondValue = "";
	String industryFilter = "";
	String lastFourthValue = "";
	/**
	 * Both limits go back to 0 whenever switchStock moves to another code.
	 */
	float pendingEntryLimit = 0.0F;
	float pendingExitLimit = 0.0F;
	
	/**
	 * A position of -1 only opens the channel dialog and leaves all chart flags untouched. Any
	 * other position sets the shared static chart flags and then opens the chart.
	 */
	private void enableTrendLine(int position) {
		if (position == -1) {
			showChannelDialog();
		} else {
			trendlinechart.altDrawMode = true;
			TrendLineView.enableAutoScale();
			TaChartFragment.atEnd = true;
			trendlinechart.confirmed = false;
			int channelIndex = 0;
			TrendLineView.IndicatorType[] types = TrendLineView.IndicatorType
					.values();
			// The first IndicatorType is always saved first. Position 3 overwrites it below with
			// BOLLINGER, so this call must stay ahead of that branch.
			saveMainIndicator(types[channelIndex]);
			if (position == 3) {

				if (position == 3) {
					trendlinechart.completed = false;
					trendlinechart.confirmed = false;
					trendlinechart.changed = false;
					TrendLineView.showCrosshair = true;
					saveMainIndicator(TrendLineView.IndicatorType.BOLLINGER);
				} else if (position == 5) {
					trendlinechart.completed = false;
					trendlinechart.confirmed = false;
					trendlinechart.changed = false;
					TrendLineView.showCrosshair = true;
					saveMainIndicator(TrendLineView.IndicatorType.EMA_PASS);
				} else if (position == 6) {
					trendlinechart.completed = false;
					trendlinechart.confirmed = false;
					trendlinechart.changed = false;
					TrendLineView.showCrosshair = true;
					saveMainIndicator(TrendLineView.IndicatorType.EMA);
				}
			} else {
				trendlinechart.completed = true;
				trendlinechart.changed = false;
				TrendLineView.showCrosshair = false;
				trendlinechart.forceRedraw = false;
				TaChartFragment.actionMode = trendlinechart.ChannelType
						.fromIndex(1);
			}

			// This uses the static activeCode, not commodityId, so it must be set before this
			// method runs.
			openChart(activeCode);
		}
	}

	/**
	 * The work runs on the UI thread because it rewrites views. All per-code filters and limits
	 * are cleared before loadNotifyConditions, so values from the previous code never carry over.
	 * The views are refreshed only after that.
	 */
	private void switchStock(boolean next) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean navigated = selectAdjacentSymbol(commodityKeyList,
						commodityId, next);
				if (navigated) {
					actionPlanState = new Q98_ActionPlanActivity.ActionPlanFlags();
					completedSymbols.add(commodityId);
					dateFilter = "";
					lastSecondValue = "";
					industryFilter = "";
					lastFourthValue = "";
					pendingEntryLimit = 0;
					pendingExitLimit = 0;
					loadNotifyConditions();
					resetItemViews();
					updateFlags();
					refreshHeader();
					// onResume is called directly so the screen reloads for the new commodityId
					// without leaving the activity.
					onResume();
				}
			}
		});
	}


	private ArrayList<String> commodityKeyList;
	private String commodityId = "";
	/**
	 * Call this after the content view is set. Each looked-up view is used right away, so a
	 * missing view fails here.
	 */
	private void initViews() {
		goalText = ((FontFitTextView) findViewById(R.id.stock_name));
		priceText = ((FontFitTextView) findViewById(R.id.stock_price));
		changeText = ((FontFitTextView) findViewById(R.id.stock_price_diff));
		changePercentText = ((FontFitTextView) findViewById(R.id.stock_price_diff_per));
		priceText = ((FontFitTextView) findViewById(R.id.stock_price));
		actionProfitIcon = ((FontFitTextView) findViewById(R.id.item1_Manual));
		lossAlertText = ((FontFitTextView) findViewById(R.id.Profit));
		closeText = ((FontFitTextView) findViewById(R.id.Loss));
		costItemText = ((FontFitTextView) findViewById(R.id.item_Cost));
		priceTextLabel = ((FontFitTextView) findViewById(R.id.title_1_1));

		extraFitText = ((FontFitTextView) findViewById(R.id.title_1_2));
		amountText = ((FontFitTextView) findViewById(R.id.title_1_3));
		countText = ((FontFitTextView) findViewById(R.id.title_1_4));
		dateText = ((TextView) findViewById(R.id.title_2_1));
		labelTextB = ((TextView) findViewById(R.id.title_2_2));
		labelTextC = ((TextView) findViewById(R.id.title_2_3));
		codeText = ((TextView) findViewById(R.id.title_2_4));
		labelTextE = ((TextView) findViewById(R.id.title_3_1));
		labelTextF = ((TextView) findViewById(R.id.title_3_2));
		labelTextH = ((TextView) findViewById(R.id.title_3_3));
		labelTextJ = ((TextView) findViewById(R.id.title_3_4));
		subjectText = ((TextView) findViewById(R.id.subject));
		buyButton = ((MainButton) findViewById(R.id.btn_trade_in));
		confirmButton = ((MainButton) findViewById(R.id.btn_trade_out));
		tradeIcon = ((ImageView) findViewById(R.id.item_trade));
		downIcon = ((ImageView) findViewById(R.id.remove_btn));
		clearCostIcon = ((ImageView) findViewById(R.id.clear_cost_btn));
		crossAlertIcon = ((ImageView) findViewById(R.id.CrossAlert));
		checkIcon = ((ImageView) findViewById(R.id.DivergenceAlert));
		bbAlertIcon = ((ImageView) findViewById(R.id.BiasAlert));
		amountView = ((FontFitTextView) findViewById(R.id.over_down));
		overUpText = ((FontFitTextView) findViewById(R.id.over_up));
		painAlertGainText = ((FontFitTextView) findViewById(R.id.painAlertGain));
		painAlertStopText = ((FontFitTextView) findViewById(R.id.painAlertStop));
		customHeaderView = ((ListViewHeadScroll) findViewById(R.id.listViewHeadScroll));
		headScrollView = ((ListViewHeadScroll) findViewById(R.id.listViewHeadScroll1));
		headScrollView2 = ((ListViewHeadScroll) findViewById(R.id.listViewHeadScroll2));

		block1_1 = ((LinearLayout) findViewById(R.id.LinearLayout1_1));
		block2_1 = ((LinearLayout) findViewById(R.id.LinearLayout1_2));
		block1_3 = ((LinearLayout) findViewById(R.id.LinearLayout1_3));
		block1_4 = ((LinearLayout) findViewById(R.id.LinearLayout1_4));
		block1_1_2 = ((LinearLayout) findViewById(R.id.LinearLayout2_1));
		block2_2_2 = ((LinearLayout) findViewById(R.id.LinearLayout2_2));
		block2_3_2 = ((LinearLayout) findViewById(R.id.LinearLayout2_3));
		block2_4_2 = ((LinearLayout) findViewById(R.id.LinearLayout2_4));
		block2_Center = ((LinearLayout) findViewById(R.id.LinearLayout3_1));
		block2_3 = ((LinearLayout) findViewById(R.id.LinearLayout3_2));
		block3_2 = ((LinearLayout) findViewById(R.id.LinearLayout3_3));
		block3_3 = ((LinearLayout) findViewById(R.id.LinearLayout3_4));

		block11 = ((LinearLayout) findViewById(R.id.linearPainAlertStop));
		block12 = ((LinearLayout) findViewById(R.id.linearPainAlertGain));
		overUpLayout = ((LinearLayout) findViewById(R.id.linear_overup));
		overDownLayout = ((LinearLayout) findViewById(R.id.linear_overdown));
		linearTarget = ((LinearLayout) findViewById(R.id.linearTarget));
		centerLinearLayout = ((RelativeLayout) findViewById(R.id.linearCost));
		linearProfit = ((LinearLayout) findViewById(R.id.linearProfit));
		linearLoss = ((LinearLayout) findViewById(R.id.linearLoss));
		linearCost_ = ((RelativeLayout) findViewById(R.id.linearCost_));
		firstBlock = ((LinearLayout) findViewById(R.id.block_1));
		secondBlock = ((LinearLayout) findViewById(R.id.block_2));
		block2Single = ((LinearLayout) findViewById(R.id.block_3));
		block3 = ((LinearLayout) findViewById(R.id.block_3));
		block2 = ((LinearLayout) findViewById(R.id.block_two));
		quotedBlock = ((LinearLayout) findViewById(R.id.block_quoted));
		block4_1 = ((LinearLayout) findViewById(R.id.block_trade));
		channelLayout = ((LinearLayout) findViewById(R.id.linearChannel));
		enableAlert = ((LinearLayout) findViewById(R.id.linearCrossAlert));
		closeAlert = ((LinearLayout) findViewById(R.id.linearDivergenceAlert));
		openAlert = ((LinearLayout) findViewById(R.id.linearBiasAlert));
		channelItemLayout = ((LinearLayout) findViewById(R.id.item_Channel));
		block1Layout = ((RelativeLayout) findViewById(R.id.block_1_1));
		block2Layout = ((RelativeLayout) findViewById(R.id.block_2_1));
		block22Layout = ((LinearLayout) findViewById(R.id.block_2_2));
		block23Layout = ((LinearLayout) findViewById(R.id.block_2_3));
		block13Layout = ((LinearLayout) findViewById(R.id.block_1_3));
		block31Layout = ((LinearLayout) findViewById(R.id.block_3_1));
		epsText = ((FontFitTextView) findViewById(R.id.stock_next));
		stockLastText = ((FontFitTextView) findViewById(R.id.stock_last));

		// All of these views share one listener, so it must tell them apart by view.
		buyButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		tradeIcon.setOnClickListener(clickListener);
		quotedBlock.setOnClickListener(clickListener);
		downIcon.setOnClickListener(clickListener);
		clearCostIcon.setOnClickListener(clickListener);
		actionProfitIcon.setOnClickListener(clickListener);
		costItemText.setOnClickListener(clickListener);
		lossAlertText.setOnClickListener(clickListener);
		closeText.setOnClickListener(clickListener);
		crossAlertIcon.setOnClickListener(clickListener);
		checkIcon.setOnClickListener(clickListener);
		bbAlertIcon.setOnClickListener(clickListener);
		epsText.setOnClickListener(clickListener);
		stockLastText.setOnClickListener(clickListener);

		if (isLongMode) {
			buyButton
					.setText(getResources().getString(R.string.Q98K_Buy));
			confirmButton
					.setText(getResources().getString(R.string.Q98K_Sell));
			priceTextLabel
					.setText(getResources()
							.getString(R.string.PainActionTitle_low));
			extraFitText.setText(getResources().getString(
					R.string.PainActionTitle_high));
			subjectText
					.setText(getResources()
							.getString((R.string.Q98K_ActionPlanNext)));

		} else {
			buyButton
					.setText(getResources().getString(
							R.string.Q98K_item_Short_buy));
			confirmButton
					.setText(getResources().getString(
							R.string.Q98K_item_Short_sell));
			priceTextLabel.setText(getResources().getString(
					R.string.Q98K_LBL_S));
			extraFitText.setText(getResources().getString(
					R.string.Q98K_LBP_S));
			subjectText
					.setText(getResources().getString(
							R.string.Q98K_ActionPlanNext1));
		}

		// This runs after the long/short block and overrides the button labels chosen there. Keep
		// it last.
		if (autoRefresh) {
			buyButton
					.setText(getResources().getString(R.string.Q98K_Auto_trade));
			confirmButton
					.setText(getResources().getString(
							R.string.Q98K_manual_trade));
		}
		

        // A fresh flags object is created and the current code is recorded, matching what
        // switchStock does on each move.
        actionPlanState = new Q98_ActionPlanActivity.ActionPlanFlags();
		completedSymbols.add(commodityId);
	}

	/**
	 * This asks for confirmation first. On OK it resets the profit and loss alerts to their
	 * defaults and clears the manual entry for the current code and mode. On Cancel nothing
	 * changes.
	 */
	protected void showClearCostDialog() {

		AlertDialog.Builder builder = null;
		if (Quadetec.isTrendProduct()) {
			builder = new StyledAlertDialogBuilder(
					activity, 
					R.style.BaseDialogTheme);
		} else {
			builder = new StyledAlertDialogBuilder(
					activity, 
					R.style.BaseDialogTheme);
		}

		builder.a(getResources()
				.getString(
						R.string.Q98K_costTrade));
		builder.b(getResources().getString(
				R.string.Q98T_check_clear));
		builder.b(
				activity.getResources().getString(
						R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						// The setting is looked up by the current commodityId.
						NotifySetting c1 = WiselyNotifySetting.itemsByCode
								.get(commodityId);
						ContentValues values = new ContentValues();

						// Reset the profit and loss alerts to their defaults and clear the manual entry
						if (isLongMode) {
							// A highPrice above zero writes the plain profit field. Otherwise the
							// "_in" variant is written. The same rule applies to the loss fields
							// below.
							if (highPrice > 0) {
								c1.setLongProfit("15");
								values.put("_at_profit", "15");
							} else {
								c1.setLongProfitIn("15");
								values.put("_at_profit_in", "15");
							}

						} else {

							if (highPrice > 0) {
								c1.setShortProfit("15");
								values.put("_at_profit", "15");
							} else {
								c1.setShortProfitIn("15");
								values.put("_at_profit_in", "15");

							}

						}

						// Manual, trade and aux are cleared in memory. Only the manual value is
						// added to values and persisted.
						if (isLongMode) {
							c1.setLongManual("");
							values.put("_manual", c1.getLongManual());
							c1.setLongTrade("");
							c1.setLongAux("");

						} else {
							c1.setShortManual("");
							values.put("_manual", c1.getShortManual());
							c1.setShortTrade("");
							c1.setShortAux("");
						}

						// The default loss is "8" and the default profit is "15". Both are stored
						// as strings.
						if (isLongMode) {
							if (highPrice > 0) {
								c1.setLongLoss("8");
								values.put("_at_loss", "8");
							} else {
								c1.setLongLossIn("8");
								values.put("_at_loss_in", "8");
							}
						} else {

							if (highPrice > 0) {
								c1.setShortLoss("8");
								values.put("_at_loss", "8");
							} else {
								c1.setShortLossIn("8");
								values.put("_at_loss_in", "8");
							}

						}

						// The header is refreshed only after both the in-memory setting and the
						// stored values hold the defaults.
						saveValues(values);
						refreshHeader();

					}
				});

		builder.a(
				activity.getResources().getString(
						R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}
				});

		// The dialog is kept in confirmDialog, replacing any earlier reference.
		confirmDialog = builder.b();
		confirmDialog.show();
	}

	// Moves to the next or previous code in the list, wrapping around at either end
	private boolean selectAdjacentSymbol(List<String> symbolList,
			String currentCode, boolean nextDirection) {
		// A null list, a list of fewer than two codes, or a current code not in the list all
		// return false. commodityId is then left as it was, and the caller skips its reset.
		if (symbolList == null)
			return false;
		int length = symbolList.size();
		if (length <= 1)
			return false;

		int index = symbolList.indexOf(currentCode);
		if (index < 0)
			return false;

		int newIndex;
		if (nextDirection) {
			// Wraps around at both ends. With 5 codes, index 4 moving next gives 0, and index 0
			// moving previous gives 4. Only one step is taken per call.
			newIndex = (index + 1 >= length) ? 0 : (index + 1);
		} else {
			newIndex = (index <= 0) ? (length - 1) : (index - 1);
		}
		// commodityId is changed only on this success path. The true result is what tells
		// switchStock to rebuild the per-code state.
		commodityId = symbolList.get(newIndex);
		return true;
	}

	/**
	 * These write static fields on Q98_ActionPlan, so they affect every user of that class and not
	 * just this screen.
	 */
	public static void setPlanFlags(boolean strategyAEnabled,
			boolean strategyBEnabled, boolean strategyCEnabled,
			boolean strategyDEnabled) {
		Q98_ActionPlan.strategyFlagA = strategyAEnabled;
		Q98_ActionPlan.strategyFlagB = strategyBEnabled;
		Q98_ActionPlan.strategyFlagC = strategyCEnabled;
		Q98_ActionPlan.strategyFlagD = strategyDEnabled;
	}
}
