package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.HeadLinearLayout;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FundamentalView extends LinearLayout {
	private LinearLayout linearRoot1;
	private LinearLayout dividendsLinear;
	private LinearLayout dividendsLinearAlt;
	private Revenues revenuesChart;
	private eps epsChart;
	private DividendsChartUS dividendsChart;
	private PortfolioEntry stockInfo;
	Section currentPage;

	View dividendSplitPage;
	View detailView;
	View epsRowView;
	View epsPage;
	View epsChartPage;
	View boardMemberPage;
	View boardMemberDetailPage;
	View pledgePage;
	View bottomView;
	View headerView;
	ListView listView;
	FundamentalAdapter mainAdapter;
	FundamentalAdapter investmentAdapter;
	FundamentalAdapter boardHoldingAdapter;
	DividendsAdapter dividendAdapter;
	int boardTab;
	private int rowHeight;

	Context context;
	int dividendInfoMode;
	private LayoutInflater inflater;
	private SecondFloorButton capitalIncrementButton;
	private SecondFloorButton exDividendButton;
	private SecondFloorButton meetingButton;
	private SecondFloorButton exRightButton;
	private SecondFloorButton tabButton5;
	private SecondFloorButton dividendDistributionButton;
	private TableRow tableRow1;
	private TableRow bottomRow;
	private TableRow dividendHistoryRow;
	private TextView headerView1;
	private TextView headerView2;
	private TextView headerView3;
	private TextView fa1Header;
	private TextView titleLabel;
	private LinearLayout lineDivider2;
	private LinearLayout leftColumn;
	private FakeSpinnerButton revenueSpinner;
	/**
	 * Static, so the chosen revenue option is shared by all instances and outlives any one
	 * instance of this view.
	 */
	private static int revenueOptionIndex = 0;

	/**
	 * Static and shared by all instances. It starts as the immutable Collections.emptyList(), so
	 * code must replace the list rather than add to it.
	 */
	public static List<FinancialStatements.RevenueTable.Row> periodData = Collections
			.emptyList();
	private boolean epsExpanded = true;
	private boolean dividendsExpanded = true;

	private ImageView arrowImage;
	FontFitTextView headerCell12;
	FontFitTextView headerCell11;
	FontFitTextView headerCell10;
	FontFitTextView headerCell9;
	FontFitTextView headerCell8;
	private HorizontalScrollView dividendScroll;
	private MainButton revenueButton;
	private MainButton epsButton;
	private MainButton dividendsButton;

	private FontFitTextView bodyCell1;
	private FontFitTextView bodyCell2;
	private FontFitTextView bodyCell3;
	private FontFitTextView bodyCell4;
	private FontFitTextView bodyCell5;
	private FontFitTextView bodyCell6;
	private FontFitTextView bodyCell7;
	private FontFitTextView bodyCell8;
	private FontFitTextView bodyCell9;
	private FontFitTextView bodyCell10;
	private FontFitTextView bodyCell11;
	private FontFitTextView bodyCell12;
	private FontFitTextView bodyCell13;
	private FontFitTextView bodyCell14;
	private NameBlock nameBlock;
	private ListViewHeadScroll headScroll;

	FontFitTextView headerCell1;
	FontFitTextView headerCell2;
	FontFitTextView headerCell3;
	FontFitTextView headerCell4;
	FontFitTextView headerCell5;
	FontFitTextView headerCell6;
	FontFitTextView headerCell7;
	FontFitTextView headerCell13;
	private ListViewHeadScroll cnHead;
	private ListViewHeadScroll headScroll3;

	View revenueRowView;
	View investmentPage;
	View dividendPage;

	View dividendsUsPage;
	ListView dividendsUsList;
	View dividendsChartUsPage;

	SparseArray<Float> columnWidths;
	SparseArray<Float> columnOffsets;

	private class DividendsToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Collapsed: buildGroupedValues fills the data and bodyCell1 spans all three value
			// columns. Expanded: loadRecords runs and the three columns are equal. The widths use
			// the same formula as createView, with 6 text sizes for the button column. With a 1080
			// px screen and 40 px text, fixed = 240, r = 280, and the merged cell is 840.
			dividendsExpanded = !dividendsExpanded;
			int screenWidth = getDisplayWidth();
			int fixedWidth = (int) (getResources().getDimension(
					AppResources.DimenRes.q98_text_size) * 6);

			int r = (screenWidth - fixedWidth) / 3;

			if (!dividendsExpanded) {
				buildGroupedValues();
				// This edits the existing layout params in place; they exist only once createView
				// has set them in the early-learner branch.
				bodyCell1.getLayoutParams().width = 3 * r;
				bodyCell2.setVisibility(View.GONE);
				bodyCell3.setVisibility(View.GONE);
			} else {
				loadRecords();
				bodyCell1.getLayoutParams().width = r;
				bodyCell2.getLayoutParams().width = r;
				bodyCell3.getLayoutParams().width = r;
				bodyCell2.setVisibility(View.VISIBLE);
				bodyCell3.setVisibility(View.VISIBLE);
			}

			setDividendsColumnName(dividendsExpanded);
			dividendAdapter.notifyDataSetChanged();
			// dividendsChart is assigned only when the chart sub-page of Dividend_US is built, so
			// that page must exist first.
			dividendsChart.invalidate();
		}
	}

	private class EpsToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Expanded uses buildDatedValues with chart type 0; collapsed uses buildEntries with
			// type 1. createView applies the same pairing when the EPS pages are built, so both
			// places must change together.
			epsExpanded = !epsExpanded;

			if (epsExpanded) {
				buildDatedValues();
				epsChart.setType(0);
			} else {
				buildEntries();
				epsChart.setType(1);
			}

			setEPSColumnName(epsExpanded);
			mainAdapter.notifyDataSetChanged();
			// epsChart is assigned only when the EPS chart sub-page is built, so that page has to
			// exist before this button is pressed.
			epsChart.invalidate();
		}
	}

	private class RevenueToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Expanded shows the table rows with chart type 1; collapsed uses aggregateChartData
			// with type 2. This differs from the spinner, which sets types 0 and 1.
			revenueExpanded = !revenueExpanded;

			if (revenueExpanded) {
				// Copies the rows into a new ArrayList, so periodData is a separate list from the
				// table's own.
				periodData = new ArrayList<>(fundamentalData.getRevenueTable().getRows());
				revenuesChart.setType(1);
			} else {
				aggregateChartData();
				revenuesChart.setType(2);
			}

			setRevColumnName(revenueExpanded);
			mainAdapter.notifyDataSetChanged();
			revenuesChart.invalidate();
		}
	}

	/**
	 * Builds or reuses the page for one section and sub-page. Each page is inflated once and
	 * cached in its own field; later calls only rebind child views, layout params and listeners.
	 * Every call first replaces the adapter for its section. So mainAdapter always refers to the
	 * one made by the latest call for a section other than Board_Holding_Pledge, Investment and
	 * Dividend_US, and the toggle listeners notify that one. Returns null for sub-page numbers a
	 * section does not handle.
	 */
	private View createView(Section mode, int arg1) {

		boardTab = arg1;

		if (mode == Section.Board_Holding_Pledge) {
			boardHoldingAdapter = new FundamentalAdapter(mode, getContext(), arg1);
		} else if (mode == Section.Investment) {
			investmentAdapter = new FundamentalAdapter(mode, getContext(), arg1);
		}else if (mode == Section.Dividend_US) {
			dividendAdapter = new DividendsAdapter(getContext());
		} else {
			mainAdapter = new FundamentalAdapter(mode, getContext(), arg1);
		}

		Log.d("ss", "getView  mode = " + mode.name() + "  arg1 = " + arg1);

		switch (mode) {
		case Company_Profile:
			if (Quadetec.usesCnLayout()) {
				if (headerView == null) {
					headerView = inflater.inflate(
							AppResources.LayoutRes.fundamental_cn_1_1, null);
				}
			} else {
				if (headerView == null) {
					headerView = inflater.inflate(
							AppResources.LayoutRes.fundamental_1_1, null);
				}
			}

			// Most calls reassign listView to the list of the page just returned, so it tracks the
			// latest page rather than a fixed one.
			listView = (ListView) headerView
					.findViewById(AppResources.IdRes.FA_ListView);

			if (Quadetec.isEarlyLearner()) {
				LinearLayout ll1 = (LinearLayout) headerView
						.findViewById(AppResources.IdRes.linear1);
				ll1.setBackgroundColor(Color.BLACK);
			}

			return headerView;

		case Company_Product:
			if (bottomView == null) {
				bottomView = inflater.inflate(
						AppResources.LayoutRes.fundamental_1_2, null);
			}

			// Holders and Company_Product share one inflated bottomView but bind different lists
			// inside it: FA_ListView2 here, FA_ListView1 for Holders.
			listView = (ListView) bottomView
					.findViewById(AppResources.IdRes.FA_ListView2);

			if (Quadetec.isEarlyLearner()) {

				linearRoot1 = (LinearLayout) bottomView
						.findViewById(AppResources.IdRes.linear1);

				bottomRow = (TableRow) bottomView
						.findViewById(AppResources.IdRes.TableRow02);
				ViewUtils.setBackground(bottomRow, getResources().getDrawable(
						AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));

				headerView3 = (TextView) bottomView
						.findViewById(AppResources.IdRes.realtimecount_HearderView03);

				fa1Header = (TextView) bottomView
						.findViewById(AppResources.IdRes.realtimecount_HearderView04);

				lineDivider2 = (LinearLayout) bottomView
						.findViewById(AppResources.IdRes.lineDivider_2);

				styleHeader(headerView3, true);
				styleHeader(fa1Header, true);
				lineDivider2.setBackgroundColor(getResources().getColor(
						AppResources.ColorRes.earlylearner_gray));
				linearRoot1.setBackgroundColor(Color.BLACK);
			}
			return null;
		case Holders:
			if (bottomView == null) {
				bottomView = inflater.inflate(
						AppResources.LayoutRes.fundamental_1_2, null);
			}

			listView = (ListView) bottomView
					.findViewById(AppResources.IdRes.FA_ListView1);

			leftColumn = (LinearLayout) bottomView
					.findViewById(AppResources.IdRes.lineDivider_1);

			LinearLayout separator = (LinearLayout) bottomView
					.findViewById(AppResources.IdRes.partition1);

			// Exactly one of separator and leftColumn is visible: the separator in the
			// early-learner style, the left column otherwise.
			if (Quadetec.isEarlyLearner()) {
				linearRoot1 = (LinearLayout) bottomView
						.findViewById(AppResources.IdRes.linear1);

				tableRow1 = (TableRow) bottomView
						.findViewById(AppResources.IdRes.TableRow01);
				ViewUtils.setBackground(tableRow1, getResources().getDrawable(
						AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));

				headerView1 = (TextView) bottomView
						.findViewById(AppResources.IdRes.realtimecount_HearderView01);

				headerView2 = (TextView) bottomView
						.findViewById(AppResources.IdRes.realtimecount_HearderView02);

				styleHeader(headerView1, true);
				styleHeader(headerView2, true);
				leftColumn.setBackgroundColor(getResources().getColor(
						AppResources.ColorRes.earlylearner_gray));
				linearRoot1.setBackgroundColor(Color.BLACK);

				separator.setVisibility(View.VISIBLE);
				leftColumn.setVisibility(View.GONE);
			} else {
				separator.setVisibility(View.GONE);
				leftColumn.setVisibility(View.VISIBLE);
			}
			return bottomView;

		case Board_Member_Holding_Transfer:
			// Only sub-pages 0 and 1 return here; any other arg1 continues into the pledge case
			// below.
			switch (arg1) {
			case 0:
				if (boardMemberPage == null) {
					boardMemberPage = inflater.inflate(
							AppResources.LayoutRes.fundamental_1_8, null);
				}
				listView = (ListView) boardMemberPage
						.findViewById(AppResources.IdRes.FA_ListView);

				if (Quadetec.isEarlyLearner()) {

					TableRow tableRow1 = (TableRow) boardMemberPage
							.findViewById(AppResources.IdRes.TableRow01);
					ViewUtils.setBackground(tableRow1, getResources().getDrawable(
							AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));

					TextView fa1_8Header = (TextView) boardMemberPage
							.findViewById(AppResources.IdRes.fa_1_8_HearderView);
					styleHeader(fa1_8Header, true);

					TextView realtimeHeader = (TextView) boardMemberPage
							.findViewById(AppResources.IdRes.realtimecount_HearderView01);
					realtimeHeader.setText(getResources().getString(
							AppResources.StringRes.fa_1_8_1_1));
					styleHeader(realtimeHeader, true);
				}

				return boardMemberPage;

			case 1:
				if (boardMemberDetailPage == null) {
					boardMemberDetailPage = inflater.inflate(
							AppResources.LayoutRes.fundamental_1_8_2, null);
				}
				listView = (ListView) boardMemberDetailPage
						.findViewById(AppResources.IdRes.FA_ListView);

				return boardMemberDetailPage;
			}
			// any other sub-page falls through to the pledge page
		case Board_Holding_Pledge: {
			if (pledgePage == null) {
				pledgePage = inflater.inflate(
						AppResources.LayoutRes.fundamental_cn_1_2, null);
			}

			cnHead = (ListViewHeadScroll) pledgePage
					.findViewById(AppResources.IdRes.listHead);

			headerCell1 = (FontFitTextView) pledgePage
					.findViewById(AppResources.IdRes.fa_textview01);
			headerCell2 = (FontFitTextView) pledgePage
					.findViewById(AppResources.IdRes.fa_textview02);
			headerCell3 = (FontFitTextView) pledgePage
					.findViewById(AppResources.IdRes.fa_textview03);
			headerCell4 = (FontFitTextView) pledgePage
					.findViewById(AppResources.IdRes.fa_textview04);
			headerCell5 = (FontFitTextView) pledgePage
					.findViewById(AppResources.IdRes.fa_textview05);
			headerCell6 = (FontFitTextView) pledgePage
					.findViewById(AppResources.IdRes.fa_textview06);

			cnHead.setListView((ListView) pledgePage
					.findViewById(AppResources.IdRes.FA_ListView));
			// The context must be an Activity; otherwise the cast throws a ClassCastException.
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay()
					.getWidth();

			// The first column is fixed at 4.5 text sizes wide, and the rest of the screen is
			// split into thirds. With a 1080 px screen and a 40 px text size, fixedWidth = 180 and
			// w = (1080 - 180) / 3 = 300. Cells 5 and 6 get 600 each, so the header totals 180 + 3
			// * 300 + 2 * 600 = 2280 px. That is wider than the screen, and cnHead scrolls it
			// together with the list. Integer division drops any remainder.
			int fixedWidth = (int) (getResources().getDimension(
					AppResources.DimenRes.q98_text_size) * 4.5);
			int w = (screenWidth - fixedWidth) / 3;

			int h = (int) getResources().getDimension(
					AppResources.DimenRes.q98_listview_header2_height);

			cnHead.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, h));
			headerCell1.setLayoutParams(new LinearLayout.LayoutParams(
					fixedWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell2.setLayoutParams(new LinearLayout.LayoutParams(w,
					LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell3.setLayoutParams(new LinearLayout.LayoutParams(w,
					LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell4.setLayoutParams(new LinearLayout.LayoutParams(w,
					LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell5.setLayoutParams(new LinearLayout.LayoutParams(
					w * 2, LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell6.setLayoutParams(new LinearLayout.LayoutParams(
					w * 2, LinearLayout.LayoutParams.MATCH_PARENT));

			if (Quadetec.isEarlyLearner()) {
				ImageView rightArrow = (ImageView) pledgePage
						.findViewById(AppResources.IdRes.swipe_sign);

				LinearLayout topLayout = (LinearLayout) pledgePage
						.findViewById(AppResources.IdRes.linear1);
				topLayout.setBackgroundColor(Color.BLACK);

				LinearLayout linearTitle = (LinearLayout) pledgePage
						.findViewById(AppResources.IdRes.linearTitle);
				ViewUtils.setBackground(linearTitle, getResources().getDrawable(
						AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));

				LinearLayout headLinearLayout2 = (LinearLayout) pledgePage
						.findViewById(AppResources.IdRes.headLinearLayout);
				// A color of 0 is fully transparent, letting the gradient of the title row show
				// through.
				headLinearLayout2.setBackgroundColor(0);

				int h2 = (int) getResources().getDimension(
						AppResources.DimenRes.q98_listview_item_height);

				// Replaces the header height set above with the list item height for this style.
				cnHead.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, h2));
				cnHead.setBackgroundColor(0);
				headerCell1.setBackgroundColor(0);
				headerCell2.setBackgroundColor(0);
				headerCell3.setBackgroundColor(0);
				headerCell4.setBackgroundColor(0);
				headerCell5.setBackgroundColor(0);
				headerCell6.setBackgroundColor(0);

				rightArrow.setVisibility(View.VISIBLE);
				// The swipe arrow is a third of a row tall and pinned bottom-right; with rowHeight
				// 90 it is 30 px. FIT_XY stretches the image to that box.
				int calculatedArrowHeight = rowHeight / 3;

				FrameLayout.LayoutParams rightArrowPropertis = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						calculatedArrowHeight);
				rightArrowPropertis.gravity = Gravity.BOTTOM | Gravity.RIGHT;

				rightArrow.setLayoutParams(rightArrowPropertis);
				rightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			return pledgePage;
		}
		case Revenues_In_Millions:
			switch (arg1) {
			case 0:
				if (epsRowView == null) {
					epsRowView = inflater.inflate(
							AppResources.LayoutRes.fundamental_1_6, null);

					headScroll = (ListViewHeadScroll) epsRowView
							.findViewById(AppResources.IdRes.linearHead);

					headScroll.setListView((ListView) epsRowView
							.findViewById(AppResources.IdRes.FA_ListView));
					nameBlock = (NameBlock) epsRowView
							.findViewById(AppResources.IdRes.fa_textview01);
					bodyCell1 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview02);
					bodyCell2 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview03);
					bodyCell3 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview04);
					bodyCell4 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview05);
					bodyCell5 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview06);
					bodyCell6 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview07);
					bodyCell7 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview08);
					bodyCell8 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview09);
					bodyCell9 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview10);
					bodyCell10 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview11);
					bodyCell11 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview12);
					bodyCell12 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview13);
					bodyCell13 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview14);
					bodyCell14 = (FontFitTextView) epsRowView
							.findViewById(AppResources.IdRes.fa_textview15);

					titleLabel = (TextView) epsRowView
							.findViewById(AppResources.IdRes.unit_text);

					arrowImage = (ImageView) epsRowView
							.findViewById(AppResources.IdRes.swipe_sign);

					// Runs while nameBlock is still in the title row; the branch below may replace
					// it.
					arrangeColumns();

					if (Quadetec.isEarlyLearner()) {
						if (Quadetec.hasRevenueToggle()) {
							revenueButton = new MainButton(context);
							revenueButton.setLayoutParams(nameBlock
									.getLayoutParams());
							revenueButton.setTextColor(Color.BLACK);
							revenueButton.setText(nameBlock.getText()
									.toString());

							ViewUtils.setBackground(revenueButton,
									getResources().getDrawable(
											AppResources.DrawableRes.earlylearner_function_btn_lightblue));

							LinearLayout firstRow = (LinearLayout) epsRowView
									.findViewById(AppResources.IdRes.linearTitle);
							// Adding the button at index 0 before removing nameBlock keeps it in
							// the first slot, with nameBlock's layout params and text. nameBlock
							// is null from here on, so later code on this page must not use it.
							firstRow.addView(revenueButton, 0);
							firstRow.removeView(nameBlock);
							nameBlock = null;

							revenueButton
									.setOnClickListener(new RevenueToggleListener());
						}

						LinearLayout row = (LinearLayout) epsRowView
								.findViewById(AppResources.IdRes.linear1);
						row.setBackgroundColor(Color.BLACK);

						LinearLayout bottomSection = (LinearLayout) epsRowView
								.findViewById(AppResources.IdRes.linearLayout2);
						bottomSection.setBackgroundColor(Color.BLACK);

						ViewUtils.setBackground((HeadLinearLayout) epsRowView.findViewById(
								AppResources.IdRes.headLinearLayout1), getResources().getDrawable(
								AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));

						ViewUtils.setBackground((LinearLayout) epsRowView.findViewById(
								AppResources.IdRes.linearTitle), getResources().getDrawable(
								AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));

						ListViewHeadScroll headScroll1 = (ListViewHeadScroll) epsRowView
								.findViewById(AppResources.IdRes.linearHead);

						// Without the revenue toggle, the header row takes the full row height.
						if (!Quadetec.hasRevenueToggle()) {
							headScroll1.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									rowHeight));
						}

						// The unit text is hidden only when the toggle exists and the unit text is
						// not wanted. The bottom section then fills the freed height.
						if (!Quadetec.hasRevenueToggle() || Quadetec.showsUnitText()) {
							styleHeader(titleLabel, false);
						} else {
							bottomSection.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
							titleLabel.setVisibility(View.GONE);
						}

						arrowImage.setVisibility(View.VISIBLE);

						int calculatedArrowHeight = rowHeight / 3;

						FrameLayout.LayoutParams rightArrowPropertis = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								calculatedArrowHeight);
						rightArrowPropertis.gravity = Gravity.BOTTOM
								| Gravity.RIGHT;
						arrowImage.setLayoutParams(rightArrowPropertis);
						arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				return epsRowView;

			case 1:
				if (revenueRowView == null) {

					revenueRowView = inflater.inflate(
							AppResources.LayoutRes.fundamental_1_6_2, null);

					revenueSpinner = (FakeSpinnerButton) revenueRowView
							.findViewById(AppResources.IdRes.reveButton);

					revenuesChart = (Revenues) revenueRowView
							.findViewById(AppResources.IdRes.revenues_view);
					// revenueOptionIndex indexes the revenues string array, so it must stay within
					// that array. The dialog below only ever sets 0 or 1.
					revenueSpinner.setText(getResources().getStringArray(
							AppResources.ArrayRes.revenues)[revenueOptionIndex]);
					revenuesChart.setIdentCode(stockInfo.getIdentCode());
					// When the user may not choose, the spinner is hidden and the chart is fixed
					// to type 1, whatever revenueOptionIndex holds.
					if (!Quadetec.canChooseRevenueType()) {
						revenueSpinner.setVisibility(View.GONE);
						revenuesChart.setType(1);
					} else {
						revenuesChart.setType(revenueOptionIndex);
					}

					revenueSpinner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							new AlertDialogHelper(FundamentalView.this.context)
									.showSingleChoiceDialog(FundamentalView.this.getResources()
													.getStringArray(AppResources.ArrayRes.revenues),
											FundamentalView.revenueOptionIndex,
											FundamentalView.this.getResources()
													.getString(AppResources.StringRes.rev_choose),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialogInterface,
														int paramInt) {
													// Any choice other than the first maps to type 1.
													// The static index is updated before the spinner
													// text is read from it, so the label and chart type
													// agree.
													if (paramInt == 0) {
														FundamentalView.revenueOptionIndex = 0;
														FundamentalView.this.revenuesChart
																.setType(0);
														FundamentalView.this.revenuesChart
																.invalidate();
													} else {
														FundamentalView.revenueOptionIndex = 1;
														FundamentalView.this.revenuesChart
																.setType(1);
														FundamentalView.this.revenuesChart
																.invalidate();
													}

													FundamentalView.this.revenueSpinner
															.setText(FundamentalView.this
																	.getResources()
																	.getStringArray(
																			AppResources.ArrayRes.revenues)[FundamentalView.revenueOptionIndex]);
													dialogInterface.dismiss();
												}
											});
						}
					});

					if (Quadetec.isEarlyLearner()) {
						LinearLayout row = (LinearLayout) revenueRowView
								.findViewById(AppResources.IdRes.linear1);

						LinearLayout topRow = (LinearLayout) revenueRowView
								.findViewById(AppResources.IdRes.ll_topRow);

						TextView tv = (TextView) revenueRowView
								.findViewById(AppResources.IdRes.tv_revenue);

						TextView tv2 = (TextView) revenueRowView
								.findViewById(AppResources.IdRes.tv_growthRate);

						row.setBackgroundColor(Color.BLACK);

						topRow.setBackgroundColor(Color.BLACK);

						tv.setVisibility(View.GONE);
						tv2.setVisibility(View.GONE);
						revenueSpinner.setTextColor(Color.BLACK);
						ViewUtils.setBackground((FakeSpinnerButton) revenueSpinner, getResources()
								.getDrawable(
										AppResources.DrawableRes.earlylearner_function_btn_lightblue));
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, 1.0f);
						p.setMargins(1, 0, 1, 0);
						revenueSpinner.setLayoutParams(p);

						topRow.setVisibility(View.GONE);
					}
				}

				// Invalidated on every call so the cached chart redraws with current data.
				revenuesChart.invalidate();
				return revenueRowView;

			default:
				return null;
			}

		case Quarterly_EPS:
			switch (arg1) {
			case 0:
				if (epsPage == null) {
					epsPage = inflater.inflate(AppResources.LayoutRes.fa_eps,
							null);

					if (Quadetec.isEarlyLearner()) {
						LinearLayout linearLayout1 = (LinearLayout) epsPage
								.findViewById(AppResources.IdRes.linearlayout1);
						linearLayout1.setBackgroundColor(Color.BLACK);

						epsButton = (MainButton) epsPage
								.findViewById(AppResources.IdRes.fa_textview01);

						ViewUtils.setBackground(epsButton, getResources().getDrawable(
								AppResources.DrawableRes.earlylearner_function_btn_lightblue));

						epsButton.setTextColor(Color.BLACK);
						epsButton.setOnClickListener(new EpsToggleListener());

						bodyCell1 = (FontFitTextView) epsPage
								.findViewById(AppResources.IdRes.fa_textview02);

						bodyCell2 = (FontFitTextView) epsPage
								.findViewById(AppResources.IdRes.fa_textview03);

						bodyCell3 = (FontFitTextView) epsPage
								.findViewById(AppResources.IdRes.fa_textview04);

						listView = (ListView) epsPage
								.findViewById(AppResources.IdRes.FA_ListView);

						int screenWidth = getDisplayWidth();
						// The button column is 4 text sizes wide here. The pledge and investment
						// pages use 4.5, and the US dividends page uses 6.
						int fixedWidth = (int) (getResources().getDimension(
								AppResources.DimenRes.q98_text_size) * 4);

						int w = (screenWidth - fixedWidth) / 3;
						int h = (int) getResources().getDimension(
								AppResources.DimenRes.q98_listview_header2_height);

						epsButton.setLayoutParams(new LinearLayout.LayoutParams(
								fixedWidth, h));
						bodyCell1.setLayoutParams(new LinearLayout.LayoutParams(
								w, h));
						bodyCell2.setLayoutParams(new LinearLayout.LayoutParams(
								w, h));
						bodyCell3.setLayoutParams(new LinearLayout.LayoutParams(
								w, h));

						styleHeader(bodyCell1, true);
						styleHeader(bodyCell2, true);
						styleHeader(bodyCell3, true);

						HeadLinearLayout headLinearLayout1 = (HeadLinearLayout) epsPage
								.findViewById(AppResources.IdRes.headLinearLayout1);
						ViewUtils.setBackground(headLinearLayout1, getResources().getDrawable(
								AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
					}
				}

				// Runs on every call, not only after inflation, so the header names and data
				// follow the current epsExpanded state.
				setEPSColumnName(epsExpanded);

				if (epsExpanded) {
					buildDatedValues();
				} else {
					buildEntries();
				}

				return epsPage;

			case 1:
				if (epsChartPage == null) {
					epsChartPage = inflater.inflate(
							AppResources.LayoutRes.fa_eps_chart, null);
					epsChart = (eps) epsChartPage
							.findViewById(AppResources.IdRes.fundamental_view_eps);
					// The chart type is set only when the page is first inflated; later changes
					// come from EpsToggleListener.
					if (epsExpanded) {
						epsChart.setType(0);
					} else {
						epsChart.setType(1);
					}
					if (Quadetec.isEarlyLearner()) {
						LinearLayout.LayoutParams dividendsUsLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.MATCH_PARENT, 1);

						epsChartPage.setBackgroundColor(Color.BLACK);
					}
				}
				epsChart.invalidate();
				return epsChartPage;

			}
			break;
		case Investment: {
			if (investmentPage == null) {
				investmentPage = inflater.inflate(
						AppResources.LayoutRes.fundamental_cn_1_3, null);
			}

			headScroll3 = (ListViewHeadScroll) investmentPage
					.findViewById(AppResources.IdRes.listHead);

			headerCell7 = (FontFitTextView) investmentPage
					.findViewById(AppResources.IdRes.fa_textview01);
			headerCell8 = (FontFitTextView) investmentPage
					.findViewById(AppResources.IdRes.fa_textview02);
			headerCell9 = (FontFitTextView) investmentPage
					.findViewById(AppResources.IdRes.fa_textview03);
			headerCell10 = (FontFitTextView) investmentPage
					.findViewById(AppResources.IdRes.fa_textview04);
			headerCell11 = (FontFitTextView) investmentPage
					.findViewById(AppResources.IdRes.fa_textview05);
			headerCell12 = (FontFitTextView) investmentPage
					.findViewById(AppResources.IdRes.fa_textview06);
			headerCell13 = (FontFitTextView) investmentPage
					.findViewById(AppResources.IdRes.fa_textview07);

			headScroll3.setListView((ListView) investmentPage
					.findViewById(AppResources.IdRes.FA_ListView));
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay()
					.getWidth();

			int fixedWidth = (int) (getResources().getDimension(
					AppResources.DimenRes.q98_text_size) * 4.5);
			// Same split as the pledge page, but the last three columns are 1.5 widths each. With
			// a 1080 px screen and 40 px text, the total is 180 + 3 * 300 + 3 * 450 = 2430 px. The
			// cast to int truncates half pixels.
			int w = (screenWidth - fixedWidth) / 3;

			int h = (int) getResources().getDimension(
					AppResources.DimenRes.q98_listview_header2_height);

			headScroll3.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, h));
			headerCell7.setLayoutParams(new LinearLayout.LayoutParams(
					fixedWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell8.setLayoutParams(new LinearLayout.LayoutParams(w,
					LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell9.setLayoutParams(new LinearLayout.LayoutParams(w,
					LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell10.setLayoutParams(new LinearLayout.LayoutParams(w,
					LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell11.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (w * 1.5), LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell12.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (w * 1.5), LinearLayout.LayoutParams.MATCH_PARENT));
			headerCell13.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (w * 1.5), LinearLayout.LayoutParams.MATCH_PARENT));

			if (Quadetec.isEarlyLearner()) {
				ImageView rightArrow = (ImageView) investmentPage
						.findViewById(AppResources.IdRes.swipe_sign);

				LinearLayout topLayout = (LinearLayout) investmentPage
						.findViewById(AppResources.IdRes.linear1);
				topLayout.setBackgroundColor(Color.BLACK);

				RelativeLayout relative1 = (RelativeLayout) investmentPage
						.findViewById(AppResources.IdRes.relative1);
				relative1.setBackgroundColor(Color.BLACK);

				LinearLayout linear2 = (LinearLayout) investmentPage
						.findViewById(AppResources.IdRes.linear2);
				linear2.setBackgroundColor(Color.BLACK);

				LinearLayout linearTitle = (LinearLayout) investmentPage
						.findViewById(AppResources.IdRes.linearTitle);
				ViewUtils.setBackground(linearTitle, getResources().getDrawable(
						AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));

				LinearLayout headLinearLayout2 = (LinearLayout) investmentPage
						.findViewById(AppResources.IdRes.headLinearLayout);
				ViewUtils.setBackground(headLinearLayout2, getResources().getDrawable(
						AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));

				int h2 = (int) getResources().getDimension(
						AppResources.DimenRes.q98_listview_item_height);

				headScroll3.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, h2));
				ViewUtils.setBackground(headScroll3,
						getResources()
								.getDrawable(
										AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
				// 00000000 is an octal literal equal to 0, the same transparent color as
				// setBackgroundColor(0).
				headerCell7.setBackgroundColor(00000000);
				headerCell8.setBackgroundColor(00000000);
				headerCell9.setBackgroundColor(00000000);
				headerCell10.setBackgroundColor(00000000);
				headerCell11.setBackgroundColor(00000000);
				headerCell12.setBackgroundColor(00000000);
				headerCell13.setBackgroundColor(00000000);

				styleHeader((TextView) investmentPage
						.findViewById(AppResources.IdRes.unit_text), false);

				rightArrow.setVisibility(View.VISIBLE);
				int calculatedArrowHeight = rowHeight / 3;

				FrameLayout.LayoutParams rightArrowPropertis = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						calculatedArrowHeight);
				rightArrowPropertis.gravity = Gravity.BOTTOM | Gravity.RIGHT;

				rightArrow.setLayoutParams(rightArrowPropertis);
				rightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			return investmentPage;
		}
		case Dividend:
			if (dividendPage == null) {
				dividendPage = inflater.inflate(
						AppResources.LayoutRes.fundamental_cn_1_4, null);
			}
			listView = (ListView) dividendPage
					.findViewById(AppResources.IdRes.FA_ListView);
			if (Quadetec.isEarlyLearner()) {

				LinearLayout linear1 = (LinearLayout) dividendPage
						.findViewById(AppResources.IdRes.linear1);
				linear1.setBackgroundColor(Color.BLACK);

				LinearLayout tableRow1 = (LinearLayout) dividendPage
						.findViewById(AppResources.IdRes.tableRow1);
				ViewUtils.setBackground(tableRow1, getResources().getDrawable(
						AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
				int h2 = (int) getResources().getDimension(
						AppResources.DimenRes.q98_listview_item_height);

				tableRow1.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, h2));

				TextView tv_dividendTitle = (TextView) dividendPage
						.findViewById(AppResources.IdRes.tv_dividendTitle);

				styleHeader(tv_dividendTitle, true);
			}

			return dividendPage;

		case Dividend_Info:
			if (detailView == null) {
				detailView = inflater.inflate(
						AppResources.LayoutRes.fundamental_1_5, null);
			}

			listView = (ListView) detailView
					.findViewById(AppResources.IdRes.FA_ListView);

			dividendScroll = (HorizontalScrollView) detailView
					.findViewById(AppResources.IdRes.hsr_linear01);
			dividendsLinearAlt = (LinearLayout) detailView.findViewById(AppResources.IdRes.linear01_1);
			// The layout holds two sets of tab buttons: the scrolling row with the plain ids and a
			// fixed row with the _1 ids. Only the visible set is bound to the fields, so every
			// later call on these buttons affects the set the user sees.
			if (!Quadetec.isEarlyLearner()) {
				dividendScroll.setVisibility(View.VISIBLE);
				dividendsLinearAlt.setVisibility(View.GONE);

				dividendsLinear = (LinearLayout) detailView
						.findViewById(AppResources.IdRes.linear01);
				capitalIncrementButton = (SecondFloorButton) detailView
						.findViewById(AppResources.IdRes.CAPITAL_INCREMENT);
				exDividendButton = (SecondFloorButton) detailView
						.findViewById(AppResources.IdRes.EX_DIVIDEND_DATES);
				exRightButton = (SecondFloorButton) detailView
						.findViewById(AppResources.IdRes.EX_RIGHT_DATES);
				meetingButton = (SecondFloorButton) detailView
						.findViewById(AppResources.IdRes.MEETING_DATES);
				tabButton5 = (SecondFloorButton) detailView
						.findViewById(AppResources.IdRes.TAX_CREDIT);
				dividendDistributionButton = (SecondFloorButton) detailView
						.findViewById(AppResources.IdRes.DIVIDEND_DISTRIBUTION);
			} else {
				dividendScroll.setVisibility(View.GONE);
				dividendsLinearAlt.setVisibility(View.VISIBLE);
				dividendsLinear = (LinearLayout) detailView.findViewById(AppResources.IdRes.linear01_1);
				capitalIncrementButton = (SecondFloorButton) detailView.findViewById(AppResources.IdRes.CAPITAL_INCREMENT_1);
				exDividendButton = (SecondFloorButton) detailView.findViewById(AppResources.IdRes.EX_DIVIDEND_DATES_1);
				exRightButton = (SecondFloorButton) detailView.findViewById(AppResources.IdRes.EX_RIGHT_DATES_1);
				meetingButton = (SecondFloorButton) detailView.findViewById(AppResources.IdRes.MEETING_DATES_1);
				tabButton5 = (SecondFloorButton) detailView.findViewById(AppResources.IdRes.TAX_CREDIT_1);
				dividendDistributionButton = (SecondFloorButton) detailView.findViewById(AppResources.IdRes.DIVIDEND_DISTRIBUTION_1);

			}


			linearRoot1 = (LinearLayout) detailView
					.findViewById(AppResources.IdRes.linear1);


			dividendHistoryRow = (TableRow) detailView
					.findViewById(AppResources.IdRes.tr_dividendHistoryTitle);

			if (Quadetec.isEarlyLearner()) {
				float screenDensity = getResources()
						.getDisplayMetrics().density;
				// Converts 3 dp to whole pixels with rounding. At density 2.625 this is 3 * 2.625
				// + 0.5 = 8.375, truncated to 8 px.
				int defaultPadding = (int) (3 * screenDensity + 0.5f);
				// A ColorStateList takes the first state set that matches. The empty set matches
				// every state, so it must come last as the default. Pressed and selected share the
				// "click" color.
				int[][] states = new int[][] {
						new int[] { android.R.attr.state_pressed },
						new int[] { android.R.attr.state_selected },
						new int[] {} };
				int[] colors = new int[] {
						getResources().getColor(
								AppResources.ColorRes.earlylearner_portfolio_textcolor_click),
						getResources().getColor(
								AppResources.ColorRes.earlylearner_portfolio_textcolor_click),
						getResources().getColor(
								AppResources.ColorRes.earlylearner_portfolio_textcolor_unclick) };
				ColorStateList colorStateList = new ColorStateList(states,
						colors);

				linearRoot1.setBackgroundColor(Color.BLACK);

				ViewUtils.setBackground(dividendsLinear, getResources().getDrawable(
						AppResources.DrawableRes.title_block_red));

				ViewUtils.setBackground(capitalIncrementButton, getResources()
						.getDrawable(AppResources.DrawableRes.title_block_red));

				capitalIncrementButton.setTextColor(colorStateList);
				capitalIncrementButton.setPadding(defaultPadding, 0,
						defaultPadding, 0);

				ViewUtils.setBackground(exDividendButton, getResources().getDrawable(
						AppResources.DrawableRes.title_block_red));
				exDividendButton.setTextColor(colorStateList);
				exDividendButton.setPadding(defaultPadding, 0, defaultPadding,
						0);

				ViewUtils.setBackground(exRightButton, getResources().getDrawable(
						AppResources.DrawableRes.title_block_red));
				exRightButton.setTextColor(colorStateList);
				exRightButton
						.setPadding(defaultPadding, 0, defaultPadding, 0);

				ViewUtils.setBackground(meetingButton, getResources().getDrawable(
						AppResources.DrawableRes.title_block_red));
				meetingButton.setTextColor(colorStateList);
				meetingButton.setPadding(defaultPadding, 0, defaultPadding, 0);

				ViewUtils.setBackground(tabButton5, getResources().getDrawable(
						AppResources.DrawableRes.title_block_red));
				tabButton5.setTextColor(colorStateList);
				tabButton5.setPadding(defaultPadding, 0, defaultPadding, 0);

				tabButton5.setVisibility(View.GONE);

				ViewUtils.setBackground(dividendDistributionButton, getResources().getDrawable(
						AppResources.DrawableRes.title_block_red));
				dividendDistributionButton.setTextColor(colorStateList);
				dividendDistributionButton.setPadding(defaultPadding, 0,
						defaultPadding, 0);

				dividendDistributionButton.setVisibility(View.VISIBLE);
			}

			// Runs after the early-learner styling, so it hides the buttons in either layout.
			// tabButton5 is already hidden in the early-learner layout.
			if (Quadetec.hidesCapitalIncrement()) {
				capitalIncrementButton.setVisibility(View.GONE);
				tabButton5.setVisibility(View.GONE);
			}

			// dividendInfoMode picks which tab is selected when the page is rebuilt: 0 meeting, 1
			// ex-right, 2 ex-dividend, 3 capital increment, 4 tabButton5, 5 dividend distribution.
			// Only mode 5 shows the history row. Any other value leaves every button's selection
			// as it was. The click listeners below write the same numbers, so the two tables must
			// stay in step.
			switch (dividendInfoMode) {

			case 0:
				capitalIncrementButton.setSelected(false);
				exDividendButton.setSelected(false);
				exRightButton.setSelected(false);
				meetingButton.setSelected(true);
				tabButton5.setSelected(false);
				dividendDistributionButton.setSelected(false);
				dividendHistoryRow.setVisibility(View.GONE);
				break;
			case 1:
				capitalIncrementButton.setSelected(false);
				exDividendButton.setSelected(false);
				exRightButton.setSelected(true);
				meetingButton.setSelected(false);
				tabButton5.setSelected(false);
				dividendDistributionButton.setSelected(false);
				dividendHistoryRow.setVisibility(View.GONE);
				break;
			case 2:
				capitalIncrementButton.setSelected(false);
				exDividendButton.setSelected(true);
				exRightButton.setSelected(false);
				meetingButton.setSelected(false);
				tabButton5.setSelected(false);
				dividendDistributionButton.setSelected(false);
				dividendHistoryRow.setVisibility(View.GONE);
				break;
			case 3:
				capitalIncrementButton.setSelected(true);
				exDividendButton.setSelected(false);
				exRightButton.setSelected(false);
				meetingButton.setSelected(false);
				tabButton5.setSelected(false);
				dividendDistributionButton.setSelected(false);
				dividendHistoryRow.setVisibility(View.GONE);
				break;
			case 4:
				capitalIncrementButton.setSelected(false);
				exDividendButton.setSelected(false);
				exRightButton.setSelected(false);
				meetingButton.setSelected(false);
				tabButton5.setSelected(true);
				dividendDistributionButton.setSelected(false);
				dividendHistoryRow.setVisibility(View.GONE);
				break;
			case 5:
				capitalIncrementButton.setSelected(false);
				exDividendButton.setSelected(false);
				exRightButton.setSelected(false);
				meetingButton.setSelected(false);
				tabButton5.setSelected(false);
				dividendDistributionButton.setSelected(true);
				dividendHistoryRow.setVisibility(View.VISIBLE);
				break;
			}

			// Listeners are reattached on every call, replacing the previous ones. Each sets the
			// selection, stores the mode and reloads the section.
			capitalIncrementButton
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							capitalIncrementButton.setSelected(true);
							exDividendButton.setSelected(false);
							exRightButton.setSelected(false);
							meetingButton.setSelected(false);
							tabButton5.setSelected(false);
							dividendDistributionButton.setSelected(false);
							dividendHistoryRow.setVisibility(View.GONE);
							dividendInfoMode = 3;
							// The first argument 5 equals Section.Dividend_Info.ordinal(). The
							// second repeats the mode just stored in dividendInfoMode.
							loadSection(5, 3);
						}
					});

			exDividendButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					capitalIncrementButton.setSelected(false);
					exDividendButton.setSelected(true);
					exRightButton.setSelected(false);
					meetingButton.setSelected(false);
					tabButton5.setSelected(false);
					dividendDistributionButton.setSelected(false);
					dividendHistoryRow.setVisibility(View.GONE);
					dividendInfoMode = 2;
					loadSection(5, 2);
				}
			});

			exRightButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					capitalIncrementButton.setSelected(false);
					exDividendButton.setSelected(false);
					exRightButton.setSelected(true);
					meetingButton.setSelected(false);
					tabButton5.setSelected(false);
					dividendDistributionButton.setSelected(false);
					dividendHistoryRow.setVisibility(View.GONE);
					dividendInfoMode = 1;
					loadSection(5, 1);
				}
			});

			meetingButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					capitalIncrementButton.setSelected(false);
					exDividendButton.setSelected(false);
					exRightButton.setSelected(false);
					meetingButton.setSelected(true);
					tabButton5.setSelected(false);
					dividendDistributionButton.setSelected(false);
					dividendHistoryRow.setVisibility(View.GONE);
					dividendInfoMode = 0;
					loadSection(5, 0);
				}
			});

			tabButton5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					capitalIncrementButton.setSelected(false);
					exDividendButton.setSelected(false);
					exRightButton.setSelected(false);
					meetingButton.setSelected(false);
					tabButton5.setSelected(true);
					dividendDistributionButton.setSelected(false);
					dividendHistoryRow.setVisibility(View.GONE);
					dividendInfoMode = 4;
					loadSection(5, 4);
				}
			});

			dividendDistributionButton
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							capitalIncrementButton.setSelected(false);
							exDividendButton.setSelected(false);
							exRightButton.setSelected(false);
							meetingButton.setSelected(false);
							tabButton5.setSelected(false);
							dividendDistributionButton.setSelected(true);
							dividendHistoryRow.setVisibility(View.VISIBLE);
							dividendInfoMode = 5;
							loadSection(5, 5);

							// After the reload, the distribution headers are reset and listView is
							// rebound to this page's list, since other calls may have pointed it
							// at another page.
							TextView dividendHead1 = (TextView) detailView
									.findViewById(AppResources.IdRes.realtimecount_HearderView02);
							TextView dividendHead2 = (TextView) detailView
									.findViewById(AppResources.IdRes.realtimecount_HearderView03);
							TextView dividendHead3 = (TextView) detailView
									.findViewById(AppResources.IdRes.realtimecount_HearderView04);

							dividendHead1.setText(PriceFormatter
									.format(getResources().getString(
											AppResources.StringRes.fa_1_4_02)));
							dividendHead2.setText(PriceFormatter
									.format(getResources().getString(
											AppResources.StringRes.fa_1_4_03)));
							dividendHead3.setText(PriceFormatter
									.format(getResources().getString(
											AppResources.StringRes.fa_1_4_04)));

							listView = (ListView) detailView
									.findViewById(AppResources.IdRes.FA_ListView);
						}
					});

			return detailView;

		case Dividend_Split:
			if (dividendSplitPage == null) {
				dividendSplitPage = inflater
						.inflate(AppResources.LayoutRes.fundamental_1_4, null);
			}

			// Header texts are set on every call, not only when the page is first inflated.
			TextView dividendHead1 = (TextView) dividendSplitPage
					.findViewById(AppResources.IdRes.realtimecount_HearderView02);
			TextView dividendHead2 = (TextView) dividendSplitPage
					.findViewById(AppResources.IdRes.realtimecount_HearderView03);
			TextView dividendHead3 = (TextView) dividendSplitPage
					.findViewById(AppResources.IdRes.realtimecount_HearderView04);
			dividendHead1.setText(PriceFormatter.format(getResources()
					.getString(AppResources.StringRes.fa_1_4_02)));
			dividendHead2.setText(PriceFormatter.format(getResources()
					.getString(AppResources.StringRes.fa_1_4_03)));
			dividendHead3.setText(PriceFormatter.format(getResources()
					.getString(AppResources.StringRes.fa_1_4_04)));

			listView = (ListView) dividendSplitPage
					.findViewById(AppResources.IdRes.FA_ListView);
			return dividendSplitPage;

		case Dividend_US:
			switch (arg1) {
				case 0:
					if (dividendsUsPage == null) {
						dividendsUsPage = inflater.inflate(
								AppResources.LayoutRes.fa_dividends_us, null);

						dividendsUsList = (ListView) dividendsUsPage
								.findViewById(AppResources.IdRes.FA_ListView);

						if (Quadetec.isEarlyLearner()) {

							LinearLayout linearLayout1 = (LinearLayout) dividendsUsPage
									.findViewById(AppResources.IdRes.linearlayout1);

							dividendsButton = (MainButton) dividendsUsPage
									.findViewById(AppResources.IdRes.fa_textview01);

							bodyCell1 = (FontFitTextView) dividendsUsPage
									.findViewById(AppResources.IdRes.fa_textview02);

							bodyCell2 = (FontFitTextView) dividendsUsPage
									.findViewById(AppResources.IdRes.fa_textview03);

							bodyCell3 = (FontFitTextView) dividendsUsPage
									.findViewById(AppResources.IdRes.fa_textview04);

							HeadLinearLayout headLayout = (HeadLinearLayout) dividendsUsPage
									.findViewById(AppResources.IdRes.headLinearLayout1);

							LinearLayout titleLayout = (LinearLayout) dividendsUsPage
									.findViewById(AppResources.IdRes.linearTitle);

							linearLayout1.setBackgroundColor(Color.BLACK);


							ViewUtils.setBackground(headLayout,
									getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));

							ViewUtils.setBackground(titleLayout,
									getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));

							int screenWidth = getDisplayWidth();
							int fixedWidth = (int) (getResources().getDimension(
									AppResources.DimenRes.q98_text_size) * 6);

							int w = (screenWidth - fixedWidth) / 3;
							int h = (int) getResources().getDimension(
									AppResources.DimenRes.q98_listview_header2_height);

							titleLayout.getLayoutParams().height = h;

							dividendsButton.setLayoutParams(new LinearLayout.LayoutParams(
									fixedWidth, h));

							dividendsButton.setTextColor(Color.BLACK);
							ViewUtils.setBackground(dividendsButton, getResources().getDrawable(
									AppResources.DrawableRes.earlylearner_function_btn_lightblue));

							dividendsButton.setGravity(Gravity.CENTER);
							bodyCell1.setGravity(Gravity.CENTER);
							bodyCell2.setGravity(Gravity.CENTER);
							bodyCell3.setGravity(Gravity.CENTER);

							// Collapsed mode merges the three value headers into bodyCell1 at 3 *
							// w. The other two cells are hidden, not resized.
							if (!dividendsExpanded) {
								bodyCell1.setLayoutParams(new LinearLayout.LayoutParams(3 * w, h));
								bodyCell2.setVisibility(View.GONE);
								bodyCell3.setVisibility(View.GONE);
							} else {
								bodyCell1.setLayoutParams(new LinearLayout.LayoutParams(w, h));
								bodyCell2.setLayoutParams(new LinearLayout.LayoutParams(w, h));
								bodyCell3.setLayoutParams(new LinearLayout.LayoutParams(w, h));
								bodyCell2.setVisibility(View.VISIBLE);
								bodyCell3.setVisibility(View.VISIBLE);
							}

							styleHeader(bodyCell1, true);
							styleHeader(bodyCell2, true);
							styleHeader(bodyCell3, true);
						}

						dividendsButton.setOnClickListener(new DividendsToggleListener());
						setDividendsColumnName(dividendsExpanded);
					}

					dividendsUsPage.setBackgroundColor(Color.BLACK);
					dividendsUsPage.invalidate();

					// Grouped values are always built, and loadRecords runs on top of them only in
					// expanded mode. This matches the order used by DividendsToggleListener.
					buildGroupedValues();

					if (dividendsExpanded) {
						loadRecords();
					}

					dividendAdapter.notifyDataSetChanged();

					return dividendsUsPage;

				case 1:

					if (dividendsChartUsPage == null) {
						dividendsChartUsPage = inflater.inflate(
								AppResources.LayoutRes.fa_dividends_chart_us, null);

						if (Quadetec.isEarlyLearner()) {
							dividendsChartUsPage.setBackgroundColor(Color.BLACK);
						}
						dividendsChart = (DividendsChartUS) dividendsChartUsPage
								.findViewById(AppResources.IdRes.fundamental_view_dividends);
					}
					dividendsChart.invalidate();
					return dividendsChartUsPage;
			}
		}
		// Reached by Quarterly_EPS or Dividend_US with a sub-page other than 0 or 1.
		return null;
	}

	/**
	 * Declaration order fixes each constant's ordinal. The dividend-info buttons pass 5 to
	 * loadSection, which is the current ordinal of Dividend_Info. Inserting or reordering
	 * constants above it shifts that number.
	 */
	public enum Section {
		Company_Profile,
		Holders,
		Board_Member_Holding_Transfer,
		Company_Product,
		Dividend_Split,
		Dividend_Info,
		Revenues_In_Millions,
		Quarterly_EPS,
		Board_Holding_Pledge,
		Investment,
		Dividend,
		Dividend_US
	}

	/**
	 * One EPS data point; both fields default to zero.
	 */
	public static class EpsEntry {
		int date = 0;
		float eps = 0f;
	}
}
