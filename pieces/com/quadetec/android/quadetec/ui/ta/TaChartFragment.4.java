/*
 * Runs a full-screen trend-line chart screen with an action-plan panel of four price buttons
 * (high, more-high, low, more-low), percent labels and a title message. Every action-plan method
 * reads from one of two line sources. When TrendLineView.showCrosshair is set it uses
 * mainChart.trendLines; otherwise it uses trendChart.lines. applyActionValues writes a price and
 * percent into the buttons and labels, and refreshActionLabels selects buttons and picks the title
 * from the active lines. Both read the "BtnMoreDown" preference, which swaps the buttons the high
 * and low actions use. commitActionPlan turns the lines into alert settings on a background
 * thread, finishes the activity and saves watch-list conditions.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.watchlist.NotifySetting;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {
	/**
	 * Drawing state is kept in static fields, so every instance of this fragment shares it and it
	 * outlives any one instance; refreshActionLabels reads actionType and actionMode.
	 */
	public static trendlinechart.ActionStyle actionType = trendlinechart.ActionStyle.Action_Default_Line;
	public static trendlinechart.ChannelType actionMode = trendlinechart.ChannelType.System_Support;
	public static boolean drawEnabled = true;
	public static boolean isDefaultEnabled = true;
	/**
	 * Must be set before updatePeriodButtons runs, because a switch on a null enum throws
	 * NullPointerException.
	 */
	public static QuoteCache.Period period;
	public static int barSpacing = 2;

	/**
	 * Each constant stores its first argument as width and its second as height.
	 */
	public enum TextSize {
		LARGEST(40f, 30f),
		LARGE(24f, 18f),
		MEDIUM(14f, 10f),
		SMALL(8f, 6f),
		SMALLEST(4f, 2f),
		Size1(6f, 4f);

		private float height;
		private float width;

		/**
		 * Unless isTrendProduct() is true, the width is floored at 6 and the height at 4. For
		 * example, SMALLEST(4f, 2f) becomes width 6, height 4, while LARGE(24f, 18f) is kept as
		 * given.
		 */
		TextSize(float val1, float val2) {
			width = (Quadetec.isTrendProduct() || val1 > 6.0f) ? val1 : 6.0f;
			height = (Quadetec.isTrendProduct() || val2 > 4.0f) ? val2 : 4.0f;
		}

		/**
		 * Zero or negative input is ignored, and the constructor's floor is applied again. Enum
		 * constants are singletons, so this changes the size for every user of that constant.
		 */
		public void setSize(final float val1, final float val2) {
			if ((val1 <= 0.0f) || (val2 <= 0.0f)) {
				return;
			}
			width = (Quadetec.isTrendProduct() || val1 > 6.0f) ? val1 : 6.0f;
			height = (Quadetec.isTrendProduct() || val2 > 4.0f) ? val2 : 4.0f;
		}
	}

	/**
	 * Before the host activity closes, pushes the lines to alerts. In crosshair mode every
	 * main-chart line goes through applyActionPlan(line, true, 0, 1). Otherwise only
	 * TrendPower_Line lines are passed to applyLineToAlert, with the inverse of their locked flag.
	 */
	public class ExitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (TrendLineView.showCrosshair) {
				for (TrendLineView.TrendLine trendLine : mainChart.trendLines) {
					mainChart.applyActionPlan(trendLine, true, 0d, 1);
				}
			} else {
				for (trendlinechart.TrendLine trendLine : trendChart.lines) {
					if (trendLine.getLineType().equals(trendlinechart.TrendLineType.TrendPower_Line)) {
						trendChart.applyLineToAlert(trendLine, !trendLine.isLocked());
					}
				}
			}
			hostActivity.finish();
		}
	}

	/**
	 * A TimerTask runs on the timer's thread, so the redraw is posted with runOnUi, and only while
	 * pendingRedraw is set.
	 */
	private class RedrawTask extends TimerTask {
		@Override
		public void run() {
			if (pendingRedraw) {
				runOnUi(redrawRunnable);
			}
		}
	}

	/**
	 * Compares itself with pendingTask, so a task that a newer one has replaced does nothing when
	 * it fires; only the latest one posts clearRunnable.
	 */
	private class RefreshTask extends TimerTask {
		@Override
		public void run() {
			if (pendingTask == this) {
				runOnUi(clearRunnable);
			}
		}
	}

	String[] labels;
	public boolean chartReady;
	final String title;
	/**
	 * A snapshot of trendChart.lines that commitActionPlan takes and then iterates in place of the
	 * live list.
	 */
	static List<trendlinechart.TrendLine> savedTrendlines;
	/**
	 * Filled from the three sub-charts in registerListeners; the fields are static, so the last
	 * registered instance's values win.
	 */
	private static SubChart.SubChartSettings firstSubChartBrokerInfo;
	private static SubChart.SubChartSettings secondSubChartBrokerInfo;
	private static SubChart.SubChartSettings subChartLayoutC;
	public LinearLayout actionPlainLinear, addPortfolioLayoutLand;
	public LinearLayout chartLayout2;
	public ImageView actionIcon;
	public TextView titleText;
	TextView changeText, footerText, amountText, dateText;
	private TextView headerLeft, lastPeriod;

	LinearLayout rightPanel;
	Q98ImageMainButton mainActionButton;
	ImageButton backButton;
	ImageButton clearButton;
	Q98ImageButton buttonA;
	Q98ImageButton buttonB;
	TextView titleText2;
	TextView addPortfolioTextLand;
	Activity hostActivity;
	public trendlinechart trendChart;
	public DateView dateView;
	public ValueFrame valueFrame;
	public ChartFrame chartFrame;
	public MainContentChart mainChart;
	public SubChart subChart1;
	public SubChart subChart2;
	public SubChart lowerSubChart;
	public ChartScrollView chartScroll;
	public CrossInfoView crossInfo;
	private TextView highTextLeft;
	private TextView highTextRight;
	private MainButton highButton;
	private MainButton moreHighButton;
	private MainButton lowButton;
	private MainButton moreLowButton;
	private TextView highSecondaryLabel;
	private TextView lowSecondaryLabel;
	private TextView moreHighSecondaryLabel;
	private TextView moreLowSecondaryLabel;
	public LinearLayout actionPlainLlBtns;
	public LinearLayout actionPlainLine;
	private TaZoomView zoomView;

	MainButton buttonOne;
	MainButton buttonTwo;
	MainButton buttonThree;

	/**
	 * dayNightFlag true gives the dark scheme (black backgrounds, white text, gray divider); false
	 * inverts it. A view added here must be set in both branches, or it keeps the previous theme's
	 * color.
	 */
	public void applyThemeColors() {
		if (TabFragment.dayNightFlag) {
			actionPlainLinear.setBackgroundColor(Color.BLACK);
			titleText.setTextColor(Color.WHITE);
			chartLayout2.setBackgroundColor(Color.BLACK);
			changeText.setTextColor(Color.WHITE);
			footerText.setTextColor(Color.WHITE);
			amountText.setTextColor(Color.WHITE);
			dateText.setTextColor(Color.WHITE);
			headerLeft.setTextColor(Color.WHITE);
			lastPeriod.setTextColor(Color.WHITE);
			highTextLeft.setTextColor(Color.WHITE);
			highTextRight.setTextColor(Color.WHITE);
			highSecondaryLabel.setTextColor(Color.WHITE);
			lowSecondaryLabel.setTextColor(Color.WHITE);
			moreHighSecondaryLabel.setTextColor(Color.WHITE);
			moreLowSecondaryLabel.setTextColor(Color.WHITE);
			actionPlainLlBtns.setBackgroundColor(Color.BLACK);
			actionPlainLine.setBackgroundColor(Color.GRAY);
		} else {
			actionPlainLinear.setBackgroundColor(Color.WHITE);
			titleText.setTextColor(Color.BLACK);
			chartLayout2.setBackgroundColor(Color.WHITE);
			changeText.setTextColor(Color.BLACK);
			footerText.setTextColor(Color.BLACK);
			amountText.setTextColor(Color.BLACK);
			dateText.setTextColor(Color.BLACK);
			headerLeft.setTextColor(Color.BLACK);
			lastPeriod.setTextColor(Color.BLACK);
			highTextLeft.setTextColor(Color.BLACK);
			highTextRight.setTextColor(Color.BLACK);
			highSecondaryLabel.setTextColor(Color.BLACK);
			lowSecondaryLabel.setTextColor(Color.BLACK);
			moreHighSecondaryLabel.setTextColor(Color.BLACK);
			moreLowSecondaryLabel.setTextColor(Color.BLACK);
			actionPlainLlBtns.setBackgroundColor(Color.WHITE);
			actionPlainLine.setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * Shows the panel only in full-screen chart mode with none of blockFlagA, blockFlagB or
	 * showNews set. All four actions are first zeroed, so each button reads "0.00" and each
	 * percent label "0.00%". refreshActionLabels then reselects the buttons from the active lines.
	 */
	public void showActionPlan() {
		if (!TabFragment.blockFlagA && !TabFragment.blockFlagB && !TabFragment.showNews && TabFragment.chartFullScreen) {
			actionPlainLinear.setVisibility(View.VISIBLE);
			this.applyActionValues(0f, 0f, trendlinechart.ActionStyle.Action_High);
			this.applyActionValues(0f, 0f, trendlinechart.ActionStyle.Action_Low);
			this.applyActionValues(0f, 0f, trendlinechart.ActionStyle.Action_More_High);
			this.applyActionValues(0f, 0f, trendlinechart.ActionStyle.Action_More_Low);
			refreshActionLabels(true);
		}
	}

	public void setActionButtonsEnabled(final boolean enabled) {
		this.highButton.setEnabled(enabled);
		this.moreHighButton.setEnabled(enabled);
		this.lowButton.setEnabled(enabled);
		this.moreLowButton.setEnabled(enabled);
	}

	/**
	 * Clears every button's selection and zeroes every value. Unlike showActionPlan it does not
	 * call refreshActionLabels, so no button is reselected from the active lines.
	 */
	public void resetActionButtons() {
		this.highButton.setSelected(false);
		this.moreHighButton.setSelected(false);
		this.lowButton.setSelected(false);
		this.moreLowButton.setSelected(false);
		this.applyActionValues(0.0f, 0.0f, trendlinechart.ActionStyle.Action_High);
		this.applyActionValues(0.0f, 0.0f, trendlinechart.ActionStyle.Action_Low);
		this.applyActionValues(0.0f, 0.0f, trendlinechart.ActionStyle.Action_More_High);
		this.applyActionValues(0.0f, 0.0f, trendlinechart.ActionStyle.Action_More_Low);
		this.amountText.setText("0.00%");
		this.footerText.setText("0.00%");
		this.changeText.setText("0.00%");
		this.dateText.setText("0.00%");
	}

	/**
	 * Works in two passes. The first pass walks the current line source, and for each active line
	 * sets the title and, if refreshBtnUI is true, selects the matching button; a later active
	 * line overwrites an earlier title. The second pass keys on actionType and keeps the title
	 * only if that action's button is selected. The toolbar widths are redistributed last, because
	 * button visibility may have changed.
	 */
	public void refreshActionLabels(final boolean refreshBtnUI) {
		// The clear button and buttonB are only ever hidden here, never shown again, so they stay
		// GONE until other code makes them visible.
		if ((trendlinechart.completed && actionMode == trendlinechart.ChannelType.System_Support) || TrendLineView.showCrosshair) {
			this.clearButton.setVisibility(View.GONE);
			this.buttonB.setVisibility(View.GONE);
		}
		// "BtnMoreDown" (default true) chooses long or short wording. With true, High maps to
		// highButton and Low to lowButton; with false the two swap, so High maps to lowButton and
		// Low to highButton. applyActionValues uses the same mapping.
		final SharedPreferences pref = hostActivity.getSharedPreferences("q98_action_plan", 0);
		Log.e("TaChart", "mActionTool" + actionType.toString());

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_us));

		// The count and the two reads below must take the same source, because they index it with
		// the same i.
		final int linesize = TrendLineView.showCrosshair ? mainChart.trendLines.size() : trendChart.lines.size();
		for (int i = 0; i < linesize; i++) {
			final boolean isActive = TrendLineView.showCrosshair ? mainChart.trendLines.get(i).isVisible() : trendChart.lines.get(i).isActive();
			final trendlinechart.ActionStyle lineaction = TrendLineView.showCrosshair ? (mainChart.trendLines.get(i).getLineType()) : trendChart.lines.get(i).getAction();

			// Inactive lines change nothing, and this loop only adds selections; only
			// resetActionButtons clears them.
			if (isActive) {
				switch (lineaction) {
					case Action_High:
						final String nameTwo_1;
						if (pref.getBoolean("BtnMoreDown", true)) {//default true
							nameTwo_1 = this.hostActivity.getString(AppResources.StringRes.Q98_action_Long_High_btn);
							if (refreshBtnUI) this.highButton.setSelected(true);
						} else {
							nameTwo_1 = this.hostActivity.getString(AppResources.StringRes.Q98_action_Short_High);
							if (refreshBtnUI) this.lowButton.setSelected(true);
						}
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_High_message), nameTwo_1));
						break;
					case Action_More_High:
						if (refreshBtnUI) this.moreHighButton.setSelected(true);
						this.titleText.setText(this.hostActivity.getString(AppResources.StringRes.Q98_action_MoreHigh_message));
						break;
					case Action_Low:
						final String nameTwo_2;
						if (pref.getBoolean("BtnMoreDown", true)) {//default true
							nameTwo_2 = this.hostActivity.getString(AppResources.StringRes.Q98_action_Long_Low_btn);
							if (refreshBtnUI) this.lowButton.setSelected(true);
						} else {
							nameTwo_2 = this.hostActivity.getString(AppResources.StringRes.Q98_action_Short_Low);
							if (refreshBtnUI) this.highButton.setSelected(true);
						}
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_Low_message), nameTwo_2));

						break;
					case Action_More_Low:
						if (refreshBtnUI) this.moreLowButton.setSelected(true);
						this.titleText.setText(this.hostActivity.getString(AppResources.StringRes.Q98_action_MoreLow_message));
						break;

				}
			}
		}

		// Decides the final title from the current tool. For example, with actionType Action_Low,
		// BtnMoreDown false and highButton not selected, the title becomes "" even if the first
		// pass set one. Values with no case here, such as Action_Default_Line, leave the first
		// pass's title in place.
		switch (actionType) {
			case Action_High:
				final String nameTwo;
				if (pref.getBoolean("BtnMoreDown", true)) {//default true
					nameTwo = this.hostActivity.getString(AppResources.StringRes.Q98_action_Long_High_btn);
					if (this.highButton.isSelected()) {
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_High_message), nameTwo));
					} else {
						this.titleText.setText("");
					}
				} else {
					nameTwo = this.hostActivity.getString(AppResources.StringRes.Q98_action_Short_High);
					if (this.lowButton.isSelected()) {
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_High_message), nameTwo));
					} else {
						this.titleText.setText("");
					}
				}
				break;
			case Action_More_High:
				if (this.moreHighButton.isSelected()) {
					this.titleText.setText(this.hostActivity.getString(AppResources.StringRes.Q98_action_MoreHigh_message));
				} else {
					this.titleText.setText("");
				}
				break;
			case Action_Low:
				final String nameOne;
				if (pref.getBoolean("BtnMoreDown", true)) {//default true
					nameOne = this.hostActivity.getString(AppResources.StringRes.Q98_action_Long_Low_btn);
					if (this.lowButton.isSelected()) {
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_Low_message), nameOne));
					} else {
						this.titleText.setText("");
					}
				} else {
					nameOne = this.hostActivity.getString(AppResources.StringRes.Q98_action_Short_Low);
					if (this.highButton.isSelected()) {
						this.titleText.setText(String.format(this.hostActivity.getString(AppResources.StringRes.Q98_action_Low_message), nameOne));
					} else {
						this.titleText.setText("");
					}
				}

				break;
			case Action_More_Low:
				if (this.moreLowButton.isSelected()) {
					this.titleText.setText(this.hostActivity.getString(AppResources.StringRes.Q98_action_MoreLow_message));
				} else {
					this.titleText.setText("");
				}
				break;
		}
		distributeToolbarWidths();
	}

	/**
	 * Formats the price as "0.00" when it is zero, "----" when it is negative, and through
	 * PriceFormatter otherwise. The percent is "----" for NaN, or else two decimals in the default
	 * locale, so 1.234f becomes "1.23%". The pairs written are: long High to
	 * footerText/highButton, short High to amountText/lowButton, More_High to
	 * changeText/moreHighButton, long Low to amountText/lowButton, short Low to
	 * footerText/highButton, and More_Low to dateText/moreLowButton.
	 */
	public void applyActionValues(final float askPrice, final float moveValue, final trendlinechart.ActionStyle actionType) {
		final SharedPreferences pref = this.hostActivity.getSharedPreferences("q98_action_plan", 0);

		String askPriceDsply;
		if (askPrice == 0) {
			askPriceDsply = "0.00";
		} else if (askPrice < 0) {
			askPriceDsply = "----";
		} else {
			askPriceDsply = PriceFormatter.formatValue(askPrice, false);
		}

		String moveValueDsply;
		if (Float.isNaN(moveValue)) {
			moveValueDsply = "----";
		} else {
			moveValueDsply = String.format("%.2f", moveValue) + "%";
		}

		switch (actionType) {
			case Action_High:
				if (pref.getBoolean("BtnMoreDown", true)) {//default true
					if (!askPriceDsply.equals("")) {
						footerText.setText(moveValueDsply);
						highButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						highButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Long_High_btn_contain_value), askPriceDsply));
					} else {
						footerText.setText("");
						highButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						highButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Long_High_btn_contain_value), askPriceDsply));
					}
				} else {
					if (!askPriceDsply.equals("")) {
						amountText.setText(moveValueDsply);
						lowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						lowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Short_High_btn_contain_value), askPriceDsply));
					} else {
						amountText.setText("");
						lowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						lowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Short_High_btn_contain_value), askPriceDsply));
					}
				}
				break;
			case Action_More_High:
				if (!askPriceDsply.equals("")) {
					changeText.setText(moveValueDsply);
					moreHighButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
					moreHighButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_MoreHigh_btn_contain_value), askPriceDsply));
				} else {
					changeText.setText("");
					moreHighButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
					moreHighButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_MoreHigh_btn_contain_value), askPriceDsply));
				}
				break;
			case Action_Low:
				if (pref.getBoolean("BtnMoreDown", true)) {//default true
					if (!askPriceDsply.equals("")) {
						amountText.setText(moveValueDsply);
						lowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						lowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Long_Low_btn_contain_value), askPriceDsply));
					} else {
						amountText.setText("");
						lowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						lowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Long_Low_btn_contain_value), askPriceDsply));
					}
				} else {
					if (!askPriceDsply.equals("")) {
						footerText.setText(moveValueDsply);
						highButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						highButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Short_Low_btn_contain_value), askPriceDsply));
					} else {
						footerText.setText("");
						highButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
						highButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_Short_Low_btn_contain_value), askPriceDsply));
					}
				}

				break;
			case Action_More_Low:
				if (!askPriceDsply.equals("")) {
					dateText.setText(moveValueDsply);
					moreLowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
					moreLowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_MoreLow_btn_contain_value), askPriceDsply));
				} else {
					dateText.setText("");
					moreLowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.tachart_Q98_action_textsize_percient));
					moreLowButton.setText(String.format(hostActivity.getString(AppResources.StringRes.Q98_action_MoreLow_btn_contain_value), askPriceDsply));
				}
				break;
		}
	}

	/**
	 * Posting to rightPanel's queue lets the content width be read after layout. That width is
	 * split evenly among the visible children; for example, 1080 px over 4 visible children gives
	 * 270 px each, and 1080 over 7 gives 154 with 2 px left over. Every child gets the new width,
	 * including GONE ones, but a GONE child still takes no space.
	 */
	private void distributeToolbarWidths() {
		rightPanel.post(new Runnable() {
			@Override
			public void run() {
				final int contentWidth = hostActivity.getWindow().findViewById(android.R.id.content).getWidth();// 取內容區塊的寬
				final int rowHeight = (int) getResources().getDimension(AppResources.DimenRes.watchlist_row_height);// get row height from dimen.xml
				int rowChildVisibleSize = 0;
				for (int i = 0; i < rightPanel.getChildCount(); i++) {
					if (rightPanel.getChildAt(i).getVisibility() == View.VISIBLE) {
						rowChildVisibleSize++;
					}
				}
				final int btnW = contentWidth / rowChildVisibleSize;// 平均分配底部按鈕的寬
				for (int i = 0; i < rightPanel.getChildCount(); i++) {
					final View thisView = rightPanel.getChildAt(i);
					final LinearLayout.LayoutParams thisParam = new LinearLayout.LayoutParams(btnW, rowHeight);
					thisParam.setMargins(0, 1, 1, 0);
					// Only the settings button gets 5 px of padding on each side; the other
					// children keep their padding.
					if (thisView.getId() == AppResources.IdRes.trend_ib_setting_land) {
						thisView.setPadding(5, 5, 5, 5);
					}
					thisView.setLayoutParams(thisParam);
				}
			}
		});
	}

	/**
	 * Shows exactly one of the three buttons, the one matching the period. A period other than
	 * these three leaves visibility as it was, though the widths are still redistributed.
	 */
	public void updatePeriodButtons() {
		switch (period) {
			case DAILY:
				buttonOne.setVisibility(View.VISIBLE);
				buttonTwo.setVisibility(View.GONE);
				buttonThree.setVisibility(View.GONE);
				break;
			case WEEKLY:
				buttonOne.setVisibility(View.GONE);
				buttonTwo.setVisibility(View.VISIBLE);
				buttonThree.setVisibility(View.GONE);
				break;
			case MONTHLY:
				buttonOne.setVisibility(View.GONE);
				buttonTwo.setVisibility(View.GONE);
				buttonThree.setVisibility(View.VISIBLE);
				break;
		}
		distributeToolbarWidths();
	}

	/**
	 * The inverse of updatePeriodButtons: all three buttons become visible and share the row width
	 * equally.
	 */
	private void showMainButtons() {
		buttonOne.setVisibility(View.VISIBLE);
		buttonTwo.setVisibility(View.VISIBLE);
		buttonThree.setVisibility(View.VISIBLE);

		distributeToolbarWidths();
	}

	/**
	 * Toggles every line whose action matches, not just the first. Enabling pushes that line's
	 * price and percent into the panel; disabling zeroes them. The chart is redrawn once after the
	 * loop.
	 */
	private void setActionPlanEnabled(trendlinechart.ActionStyle action, boolean enable) {
		if (!TrendLineView.showCrosshair) {
			for (trendlinechart.TrendLine trendLine : trendChart.lines) {
				if (trendLine.getAction().equals(action)) {
					trendLine.setActive(enable);
					if (enable) {
						// In trend-chart mode the price comes from projectLine and the percent
						// from getChangePercent for the line's action.
						applyActionValues(trendChart.projectLine(trendLine), trendChart.getChangePercent(trendLine.getAction()), trendLine.getAction());
					} else {
						applyActionValues(0f, 0f, trendLine.getAction());
					}
				}
			}
			trendChart.refresh();
		} else {
			for (TrendLineView.TrendLine trendLine : mainChart.trendLines) {
				if (trendLine.getLineType().equals(action)) {
					trendLine.setVisible(enable);
					if (enable) {
						// In crosshair mode the price is the last element of the line's values,
						// cast to float, so values must not be empty.
						applyActionValues((float) trendLine.getValues()[trendLine.getValues().length - 1], mainChart.getMovePercent(trendLine.getLineType()), trendLine.getLineType());
					} else {
						applyActionValues(0f, 0f, trendLine.getLineType());
					}
				}
			}
			mainChart.invalidate();
		}
	}

	//SetAlert
	public void commitActionPlan() {
		// Runs on a new plain thread, not the UI thread. Lines with Action_Default_Line are
		// skipped. findLine becomes true if any other line is active or visible, and when none is,
		// clearActionPlanState runs. The activity is finished from this thread before the alert
		// settings below are saved.
		new Thread() {
			@Override
			public void run() {
				boolean findLine = false;
				// The copy is taken in both modes; in trend-chart mode iterating it means changes
				// to trendChart.lines during the loop do not affect this pass.
				savedTrendlines = new ArrayList<>(trendChart.lines);

				//執行設定Alarm
				final Activity activity = getActivity();
				NotifySetting setting = null;
				if (TrendLineView.showCrosshair) {

					for (final TrendLineView.TrendLine trendLine : mainChart.trendLines) {

						if (trendLine.getLineType().equals(trendlinechart.ActionStyle.Action_Default_Line)) {
							continue;
						}
						if (trendLine.isVisible()) {
							findLine = true;
						}

						// Called for every non-default line, visible or not. setting is
						// overwritten each time, so only the last line's result reaches the save
						// step.
						setting = mainChart.applyActionPlan(trendLine, true, 0d, 1);
					}
					if (activity != null) {
						activity.finish();
					}
					if (!findLine) {
						clearActionPlanState();
					}
				} else {
					for (trendlinechart.TrendLine trendLine : savedTrendlines) {
						if (trendLine.getAction().equals(trendlinechart.ActionStyle.Action_Default_Line)) {
							continue;
						}
						if (trendLine.isActive()) {
							findLine = true;
						}

						// High and More_High lines call applyLineToAlert with false; Low and
						// More_Low lines call it with true.
						if (
								trendLine.getAction().equals(trendlinechart.ActionStyle.Action_High) ||
										trendLine.getAction().equals(trendlinechart.ActionStyle.Action_More_High)) {
							setting = trendChart.applyLineToAlert(trendLine, false);
						} else if (
								trendLine.getAction().equals(trendlinechart.ActionStyle.Action_Low) ||
										trendLine.getAction().equals(trendlinechart.ActionStyle.Action_More_Low)) {
							setting = trendChart.applyLineToAlert(trendLine, true);
						}
					}
					if (activity != null) {
						activity.finish();
					}

					// The line list is saved only when at least one non-default line is active;
					// otherwise the action-plan state is cleared.
					if (findLine) {
						trendlinechart.saveLineList(savedTrendlines);
					} else {
						clearActionPlanState();
					}
				}

				// The preference is read through the application context, not the activity
				// finished above.
				final SharedPreferences pref = Quadetec.appContext().getSharedPreferences("q98_action_plan", 0);

				// The preference chooses which flag set is checked, long or short. For example,
				// with BtnMoreDown true and only hasShortHigh set, nothing is computed or saved.
				if (setting != null) {

					//Without setting condition will not save watchList AND alert setting
					if (pref.getBoolean("BtnMoreDown", true) ? setting.hasLongHigh() || setting.hasLongMoreHigh() || setting.hasLongLow() || setting.hasLongMoreLow() :
							setting.hasShortHigh() || setting.hasShortMoreHigh() || setting.hasShortLow() || setting.hasShortMoreLow()) {
						// The MA-derived lines feed both the secondary value and the Bollinger
						// value stored on the setting.
						final List<trendlinechart.TrendLine> trendlines = mainChart.calculator.calculateMa(savedTrendlines);

						if (pref.getBoolean("BtnMoreDown", true)) {//default true
							setting.setLongValue(mainChart.calculator.calculateSecondary(trendlines));
							setting.setLongSecondaryValue(mainChart.calculator.calculateBollinger(trendlines));
						} else {
							setting.setShortValue(mainChart.calculator.calculateSecondary(trendlines));
							setting.setShortSecondaryValue(mainChart.calculator.calculateBollinger(trendlines));
						}
						trendlinechart.saveWatchListConditions(setting);

					}
				} else {
					// When no setting was produced, for example when every line was
					// Action_Default_Line, the long or short alert of the default portfolio item
					// is cleared. itemsByCode must hold an entry for that item.
					if (pref.getBoolean("BtnMoreDown", true)) {//default true
						WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).clearLongAlert(-1);
					} else {
						WiselyNotifySetting.itemsByCode.get(PortfolioManager.getDefaultItem()).clearShortAlert(-1);
					}
				}
			}
		}.start();
	}

	/**
	 * Hands this fragment to each child chart view. It then stores each sub-chart's broker info in
	 * the static fields, overwriting any values an earlier instance left there.
	 */
	public void registerListeners() {
		this.trendChart.setPage(this);
		this.dateView.setChartHost(this);
		this.chartFrame.setHost(this);
		this.valueFrame.setFragment(this);
		this.mainChart.bindController(this);
		this.subChart1.setBranch2(this);
		this.subChart2.setBranch2(this);
		this.lowerSubChart.setBranch2(this);

		firstSubChartBrokerInfo = this.subChart1.getBrokerInfo();
		secondSubChartBrokerInfo = this.subChart2.getBrokerInfo();
		subChartLayoutC = this.lowerSubChart.getBrokerInfo();
		this.chartScroll.setHost(this);
		this.zoomView.setHost(this);
	}
}
