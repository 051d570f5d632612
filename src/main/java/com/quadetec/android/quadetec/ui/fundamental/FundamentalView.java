package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.HeadLinearLayout;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DividendRecord;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.data.util.PriceFormatter.PeriodFormat;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.quadetec.android.q98.R;
import com.quadetec.android.q98.lang.title.TitleTranslator;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.AbsListView;
import com.quadetec.android.quadetec.ui.util.ColorPalette;


public class FundamentalView extends LinearLayout{
	/**
	 * Click handler for the toggle button on the US dividends page. Flipping dividendsExpanded
	 * switches the table between one row per dividend record with three value columns and one row
	 * per year with a single value column as wide as all three. The matching list is rebuilt
	 * before dividendAdapter is notified, because DividendsAdapter.getCount and getView both read
	 * dividendsExpanded and pick dividendList or dividendUsList from it when the list redraws.
	 */
	private class DividendsToggleListener implements OnClickListener{
		@Override
		public void onClick(View v){
			dividendsExpanded = !dividendsExpanded;
			// The value columns share what is left after a title column six text sizes wide, split
			// into thirds. Example: a 1080 px display and a 40 px text size give (1080 - 240) / 3
			// = 280 px per column, so the collapsed single column becomes 3 × 280 = 840 px. The
			// same formula is used by DividendsAdapter.getView and by createView's Dividend_US
			// setup, so header and rows stay the same width.
			int columnWidth = (getDisplayWidth()-(int)(getResources().getDimension(AppResources.DimenRes.q98_text_size)*6.0F))/3;
			if(!dividendsExpanded){
				// Collapsed mode: buildGroupedValues refills dividendUsList with one summed entry
				// per year. dividendList is not touched here, since getCount chooses the list by
				// the flag.
				buildGroupedValues();
				// The first heading is widened to the whole three-column span while the other two
				// headings are removed from layout with GONE, matching the collapsed rows, which
				// also widen their first value cell to three columns and hide the other two.
				bodyCell1.getLayoutParams().width = columnWidth*3;
				bodyCell2.setVisibility(View.GONE);
				bodyCell3.setVisibility(View.GONE);
			}else{
				// Expanded mode: loadRecords reloads dividendList, cut to its newest eight
				// records, and columnOffsets, which holds the amount a year earlier used by the
				// comparison and change columns.
				loadRecords();
				bodyCell1.getLayoutParams().width = columnWidth;
				bodyCell2.getLayoutParams().width = columnWidth;
				bodyCell3.getLayoutParams().width = columnWidth;
				bodyCell2.setVisibility(View.VISIBLE);
				bodyCell3.setVisibility(View.VISIBLE);
			}

			// The headings are rewritten after the data and before the redraw, so the header text
			// matches the rows that notifyDataSetChanged is about to produce; the chart is then
			// invalidated so it redraws from the same static lists.
			setDividendsColumnName(dividendsExpanded);
			dividendAdapter.notifyDataSetChanged();
			dividendsChart.invalidate();

		}
	}

	/**
	 * Click handler for the EPS toggle button. epsExpanded true shows one row per quarter compared
	 * with the same quarter a year earlier; false shows one row per trailing four-quarter window
	 * compared with the window before it. Both builders refill the static columnSpecs list
	 * (epsData is the same object), which Quarterly_EPS rows and getCount read, so the rebuild has
	 * to finish before notifyDataSetChanged runs.
	 */
	private class EpsToggleListener implements OnClickListener{
		@Override
		public void onClick(View v){
			epsExpanded = !epsExpanded;

			if(epsExpanded){
				buildDatedValues();
				// Chart type 0 goes with the quarterly data and type 1 with the grouped data;
				// createView picks the type from the same flag when the chart page is first built,
				// and this listener keeps the two in step afterwards.
				epsChart.setType(0);
			}else {
				buildEntries();
				epsChart.setType(1);
			}

			// Headings first, then the list redraw, then the chart, so the header, rows and chart
			// all reflect the new flag in one pass.
			setEPSColumnName(epsExpanded);
			mainAdapter.notifyDataSetChanged();
			epsChart.invalidate();
		}
	}


	/**
	 * One row of the EPS table. date is a packed date whose year field sits above bit 9, so date /
	 * 512 gives years since 1960; eps is the value shown, which buildEntries turns into a running
	 * total for a four-quarter window. Both fields start at zero and are written directly by the
	 * builders.
	 */
	public static class EpsEntry{
		int date = 0;
		float eps = 0;

	}

	class RowViewHolder{
		LinearLayout rowLayout;
		ListViewItemScroll itemScroll;
		TextView label1;
		TextView label2;
		TextView label3;
		TextView label4;
		TextView label5;
		TextView label6;
		TextView label7;
		FontFitTextView cell1;
		FontFitTextView cell2;
		FontFitTextView cell3;
		FontFitTextView cell4;
		FontFitTextView cell5;
		FontFitTextView cell6;
		FontFitTextView cell7;
		FontFitTextView cell8;
		FontFitTextView cell9;
		FontFitTextView cell10;
		FontFitTextView cell11;
		FontFitTextView cell12;
		FontFitTextView cell13;
		FontFitTextView cell14;
		FrameLayout frame;
		fa_item_2r twoRowItem;
		fa_item_2r_2 twoRowItemAlt;
		MarqueeTextView marquee1;
		MarqueeTextView marquee2;
	}


	/**
	 * Pages of the fundamental screen. The declaration order matches the navigation numbers that
	 * loadSection maps, from 0 for Company_Profile to 11 for Dividend_US. Each constant selects a
	 * layout branch in createView, a loading rule in loadSectionData and a row format in
	 * FundamentalAdapter; Dividend_US uses DividendsAdapter instead.
	 */
	public enum Section{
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
	 * Static labels overwritten by every constructor call from that constructor's context, so the
	 * most recently created view decides their text for all instances.
	 */
	static String companyNameLabel;
	static String foundDateLabel;

	/**
	 * Revenue rows for the current stock, shared by all instances. The expanded table reads it
	 * from the end, so its last element is drawn as row 0, while the collapsed table reads it from
	 * the start. loadSectionData and RevenueToggleListener replace the whole list; the immutable
	 * empty list is only its starting value and is never added to.
	 */
	public static List<FinancialStatements.RevenueData.RevenueItem> periodData = Collections.emptyList();
	/**
	 * Index into the revenues string array picked in the revenue-type dialog, 0 or 1. Being
	 * static, the choice outlives a single FundamentalView and seeds both the picker text and the
	 * chart type the next time the chart page is built.
	 */
	private static int revenueOptionIndex = 0;
	/**
	 * Row titles for dividend-info mode 0. These static arrays are read from the application
	 * context once, when the class is initialised, so a later language change does not refresh
	 * them. Row n's value comes from getCellText(0, n), which handles columns 0 to 8 and so
	 * matches the nine entries here.
	 */
	private static String[] dividendDateLabels = new String[]{Quadetec.appContext().getString(AppResources.StringRes.stockholder_date),
		Quadetec.appContext().getString(AppResources.StringRes.supervisor),
		Quadetec.appContext().getString(AppResources.StringRes.last_date),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date_start),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date_end),
		Quadetec.appContext().getString(AppResources.StringRes.FINANCE_2_date),
		Quadetec.appContext().getString(AppResources.StringRes.nosalary_date_start),
		Quadetec.appContext().getString(AppResources.StringRes.nosalary_date_end)
	};
	/**
	 * Row titles for mode 1; getCellText(1, n) covers its ten rows, with row 9 holding the yield
	 * text. Unless gradient headers are in use, getCount drops the last row, so only nine rows are
	 * shown.
	 */
	private static String[] cancelPowerDateLabels = new String[]{Quadetec.appContext().getString(AppResources.StringRes.cancel_power_date),
		Quadetec.appContext().getString(AppResources.StringRes.last_date),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date_start),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date_end),
		Quadetec.appContext().getString(AppResources.StringRes.FINANCE_2_date),
		Quadetec.appContext().getString(AppResources.StringRes.nosalary_date_start),
		Quadetec.appContext().getString(AppResources.StringRes.nosalary_date_end),
		Quadetec.appContext().getString(AppResources.StringRes.stockPushDay),
		Quadetec.appContext().getString(AppResources.StringRes.taxCredit)
	};
	/**
	 * Row titles for mode 2, laid out like mode 1; getCellText(2, n) covers columns 0 to 9, and
	 * getCount drops the last row in the same case as mode 1.
	 */
	private static String[] cancelFixDateLabels = new String[]{Quadetec.appContext().getString(AppResources.StringRes.cancel_fix_date),
		Quadetec.appContext().getString(AppResources.StringRes.last_date),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date_start),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date_end),
		Quadetec.appContext().getString(AppResources.StringRes.FINANCE_2_date),
		Quadetec.appContext().getString(AppResources.StringRes.nosalary_date_start),
		Quadetec.appContext().getString(AppResources.StringRes.nosalary_date_end),
		Quadetec.appContext().getString(AppResources.StringRes.cashPushDay),
		Quadetec.appContext().getString(AppResources.StringRes.taxCredit)
	};
	/**
	 * Row titles for mode 3 (thirteen rows); getCellText(3, n) covers columns 0 to 12, with
	 * columns 8 to 11 showing amounts, a price and a ratio rather than dates.
	 */
	private static String[] cashIncreaseDateLabels = new String[]{Quadetec.appContext().getString(AppResources.StringRes.cash_increase_date),
		Quadetec.appContext().getString(AppResources.StringRes.last_date),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date_start),
		Quadetec.appContext().getString(AppResources.StringRes.stop_date_end),
		Quadetec.appContext().getString(AppResources.StringRes.FINANCE_2_date),
		Quadetec.appContext().getString(AppResources.StringRes.nosalary_date_start),
		Quadetec.appContext().getString(AppResources.StringRes.nosalary_date_end),
		Quadetec.appContext().getString(AppResources.StringRes.cash_increase_billion),
		Quadetec.appContext().getString(AppResources.StringRes.buyprice),
		Quadetec.appContext().getString(AppResources.StringRes.cap_inc_stock_ratio),
		Quadetec.appContext().getString(AppResources.StringRes.new_capital),
		Quadetec.appContext().getString(AppResources.StringRes.growPushDay)
	};
	/**
	 * The single row of mode 4; getCellText(4, 0) fills it with the yield and its year.
	 */
	private static String[] taxCreditLabels = new String[]{Quadetec.appContext().getString(AppResources.StringRes.taxCredit)};
	/**
	 * EPS table rows, newest first, shared by all instances. epsData below is assigned this same
	 * list object, so buildDatedValues, which clears epsData, and buildEntries, which clears
	 * columnSpecs, both rebuild it, and the adapter reads the result through columnSpecs.
	 */
	public static ArrayList<EpsEntry> columnSpecs = new ArrayList<EpsEntry>();

	/**
	 * Per-record dividends for the expanded US table, rebuilt by loadRecords and cut to its last
	 * eight entries. DividendsAdapter reads it from the end so the newest record is row 0, and
	 * columnOffsets is keyed by that same row position.
	 */
	public static List<FinancialStatements.DividendRecord> dividendList = new ArrayList<FinancialStatements.DividendRecord>();
	/**
	 * One summed entry per year for the collapsed US table, newest first, rebuilt by
	 * buildGroupedValues, which fills it with DividendSum objects.
	 */
	public static List<FinancialStatements.SplitEntry> dividendUsList = new ArrayList<FinancialStatements.SplitEntry>();
	FontFitTextView cnText1;
	FontFitTextView cnText2;
	FontFitTextView cnText3;
	FontFitTextView cnText4;
	FontFitTextView cnText5;
	FontFitTextView cnText6;
	FontFitTextView headerCell7;
	FontFitTextView headerCell8;
	FontFitTextView headerCell9;
	FontFitTextView headerCell10;
	FontFitTextView headerCell11;
	FontFitTextView headerCell12;
	FontFitTextView headerCell13;
	/**
	 * Company-profile page, inflated on the first visit and reused afterwards; the page views
	 * below follow the same rule, so changes made to them persist across visits.
	 */
	View headerView;
	private TextView fa1Header;
	private LinearLayout leftColumn;
	private LinearLayout lineDivider2;
	private eps epsChart;
	private DividendsChartUS dividendsChart;
	private Revenues revenuesChart;
	private FakeSpinnerButton revenueSpinner;
	private NameBlock nameBlock;
	private MainButton epsButton;
	private MainButton revenueButton;
	private MainButton dividendsButton;
	private ImageView arrowImage;
	private TextView titleLabel;
	private FontFitTextView bodyCell1;
	private FontFitTextView bodyCell2;
	private FontFitTextView bodyCell3;
	private FontFitTextView bodyCell4;
	private FontFitTextView bodyCell5;
	private FontFitTextView bodyCell6;
	private FontFitTextView bodyCell7;
	private FontFitTextView bodyCell8;
	private FontFitTextView bodyCell9;
	/**
	 * Portfolio entry of the default item, re-read on every loadSection call; fundamentalData is
	 * its detail record and the source for every page's data.
	 */
	private PortfolioEntry stockInfo;
	private FinancialStatements fundamentalData;
	private LinearLayout linearRoot1;
	private LinearLayout dividendsLinear;
	private LinearLayout dividendsLinearAlt;
	private SecondFloorButton capitalIncrementButton;
	private SecondFloorButton exDividendButton;
	private SecondFloorButton exRightButton;
	private SecondFloorButton meetingButton;
	private SecondFloorButton tabButton5;
	private SecondFloorButton dividendDistributionButton;
	private HorizontalScrollView dividendScroll;
	private TableRow dividendHistoryRow;
	private TableRow tableRow1;
	private TableRow bottomRow;
	private TextView headerView1;
	private TextView headerView2;
	private TextView headerView3;
	View bottomView;
	private FontFitTextView bodyCell10;
	private FontFitTextView bodyCell11;
	private FontFitTextView bodyCell12;
	private FontFitTextView bodyCell13;
	private FontFitTextView bodyCell14;
	private ListViewHeadScroll headScroll;
	private ListViewHeadScroll cnHead;
	private ListViewHeadScroll headScroll3;
	private ListViewHeadScroll headScroll4;
	/**
	 * Cached page views, each inflated the first time createView needs it and kept in its field,
	 * so later calls only look up children and re-apply styling.
	 */
	View dividendSplitPage;
	View detailView;
	View epsRowView;
	View revenueRowView;
	View epsPage;
	View epsChartPage;
	View boardMemberPage;
	View boardMemberDetailPage;
	View contentView;
	View investmentPage;
	View dividendPage;
	View dividendsUsPage;
	View dividendsChartUsPage;
	/**
	 * Section chosen by the last loadSection call; loadSectionData and the adapter attachment in
	 * loadSection both switch on it.
	 */
	Section currentPage;
	ListView listView;
	ListView dividendsUsList;
	/**
	 * Adapters for the pages. createView replaces exactly one of these four per call, chosen by
	 * section, so the others keep the instances from earlier pages.
	 */
	FundamentalAdapter mainAdapter;
	FundamentalAdapter investmentAdapter;
	FundamentalAdapter boardHoldingAdapter;
	DividendsAdapter dividendAdapter;
	/**
	 * Sub-page index saved by createView; loadSectionData uses it to load either board changes (0)
	 * or board holdings (1).
	 */
	int boardTab;
	/**
	 * Key of the stock last loaded by loadSection.
	 */
	private String currentCode = "";
	/**
	 * Per-section copies of records from fundamentalData, filled by loadSectionData. Each starts
	 * as an immutable empty list so getCount reports zero before any data has been copied in.
	 */
	private List<FinancialStatements.InfoEntry> holders = Collections.emptyList();
	private List<FinancialStatements.InfoEntry> companyProducts = Collections.emptyList();
	private List<FinancialStatements.DividendSplitData.DividendSplitEntry> dividendSplits = Collections.emptyList();
	private List<FinancialStatements.ChartPoint> dividendInfos = Collections.emptyList();
	private List<FinancialStatements.BoardChangeData.BoardChange> boardChanges = Collections.emptyList();
	public List<FinancialStatements.BoardMemberData.BoardMember> boardMembers = Collections.emptyList();
	public List<FinancialStatements.BoardHolderData.BoardHolder> boardMembersAlt = Collections.emptyList();
	public List<FinancialStatements.HoldingPledge> holdingPledgeList = Collections.emptyList();
	public List<FinancialStatements.InvestmentItem> investmentList = Collections.emptyList();
	/**
	 * Expanded or collapsed state of the revenue, EPS and US dividends tables. true, the start
	 * value, means the detailed per-period view; these are instance fields, so a new
	 * FundamentalView starts expanded again.
	 */
	private boolean revenueExpanded = true;
	private boolean epsExpanded = true;
	private boolean dividendsExpanded = true;
	private final int columnsPerGroup = 3;
	/**
	 * List row height in pixels. Field initialisers run after super(context) has returned, so
	 * getResources() already works at this point.
	 */
	private int rowHeight = (int)getResources().getDimension(AppResources.DimenRes.q98_listview_item_height);

	/**
	 * Selected dividend-info tab, set by the six tab buttons: meetingButton 0, exRightButton 1,
	 * exDividendButton 2, capitalIncrementButton 3, tabButton5 4, dividendDistributionButton 5. It
	 * selects the label array, the row count and getCellText's first argument, and createView uses
	 * it to restore the selected button after each rebuild.
	 */
	int dividendInfoMode = 0;
	/**
	 * Commodity record of the default portfolio item, used for price formatting and market checks;
	 * loadSection refreshes it together with stockInfo.
	 */
	private CommodityRepository marketInfo = CommodityRepository.cache.getCommodity(
			PortfolioManager.getDefaultItem());
	/**
	 * Set by the row scroll listeners: true when a row strip's scroll state becomes 0, false when
	 * it becomes 2.
	 */
	private boolean firstLoad = true;
	/**
	 * Keyed by EPS row index: the value of the same quarter one year earlier, filled by
	 * buildDatedValues. A missing key means no earlier match was found, and the expanded EPS rows
	 * then leave their comparison cells as inflated.
	 */
	SparseArray<Float> columnWidths = new SparseArray();
	/**
	 * Keyed by US dividend row position (0 = newest): the amount of the matching record a year
	 * earlier, filled by loadRecords and read by DividendsAdapter for the comparison and change
	 * columns.
	 */
	SparseArray<Float> columnOffsets = new SparseArray();
	/**
	 * Row titles for the default company-profile layout; row n's value comes from
	 * getOverviewText(n), and getCount returns these fifteen entries in that layout.
	 */
	private String[] profileLabels = new String[]{Quadetec.appContext().getString(AppResources.StringRes.corporation_name),
		Quadetec.appContext().getString(AppResources.StringRes.chairman),
		Quadetec.appContext().getString(AppResources.StringRes.gm),
		Quadetec.appContext().getString(AppResources.StringRes.found_date),
		Quadetec.appContext().getString(AppResources.StringRes.start_date),
		Quadetec.appContext().getString(AppResources.StringRes.company_phone),
		Quadetec.appContext().getString(AppResources.StringRes.company_fax),
		Quadetec.appContext().getString(AppResources.StringRes.address),
		Quadetec.appContext().getString(AppResources.StringRes.website),
		Quadetec.appContext().getString(AppResources.StringRes.employee),
		Quadetec.appContext().getString(AppResources.StringRes.thisstock),
		Quadetec.appContext().getString(AppResources.StringRes.total_value),
		Quadetec.appContext().getString(AppResources.StringRes.last_four_eps),
		Quadetec.appContext().getString(AppResources.StringRes.pe_ration),
		Quadetec.appContext().getString(AppResources.StringRes.company_introduce)
	};
	private String[] labelsCompanyAlt = new String[]{Quadetec.appContext().getString(AppResources.StringRes.corporation_name),
		Quadetec.appContext().getString(AppResources.StringRes.chairman),
		Quadetec.appContext().getString(AppResources.StringRes.gm),
		Quadetec.appContext().getString(AppResources.StringRes.found_date),
		Quadetec.appContext().getString(AppResources.StringRes.start_date),
		Quadetec.appContext().getString(AppResources.StringRes.company_phone),
		Quadetec.appContext().getString(AppResources.StringRes.company_fax),
		Quadetec.appContext().getString(AppResources.StringRes.address),
		Quadetec.appContext().getString(AppResources.StringRes.website),
		Quadetec.appContext().getString(AppResources.StringRes.employee),
		Quadetec.appContext().getString(AppResources.StringRes.shares_outstanding),
		Quadetec.appContext().getString(AppResources.StringRes.total_value),
		Quadetec.appContext().getString(AppResources.StringRes.last_four_eps),
		Quadetec.appContext().getString(AppResources.StringRes.pe_ration),
		Quadetec.appContext().getString(AppResources.StringRes.company_introduce)
	};
	/**
	 * Row titles for the US profile layout. getView shows them on rows 0 to 8 with values from
	 * getRevenueText, and getCount adds one more row, 9, that shows the company summary under the
	 * last title.
	 */
	private String[] labelsUs = new String[]{Quadetec.appContext().getString(AppResources.StringRes.website),
		Quadetec.appContext().getString(AppResources.StringRes.employee),
		Quadetec.appContext().getString(AppResources.StringRes.shares_outstanding),
		Quadetec.appContext().getString(AppResources.StringRes.numOfSharesOutstanding),
		Quadetec.appContext().getString(AppResources.StringRes.total_value),
		Quadetec.appContext().getString(AppResources.StringRes.last_four_eps),
		Quadetec.appContext().getString(AppResources.StringRes.fwd_eps),
		Quadetec.appContext().getString(AppResources.StringRes.pe_ration),
		Quadetec.appContext().getString(AppResources.StringRes.company_introduce)
	};
	/**
	 * Row titles for the China profile layout, with values from getManagementText(n). After these
	 * nine rows come one heading row and then one row per company product, which is how getCount
	 * sizes that layout.
	 */
	private String[] labelsExchange = new String[]{Quadetec.appContext().getString(AppResources.StringRes.exchange),
		Quadetec.appContext().getString(AppResources.StringRes.address),
		Quadetec.appContext().getString(AppResources.StringRes.company_phone),
		Quadetec.appContext().getString(AppResources.StringRes.chairman),
		Quadetec.appContext().getString(AppResources.StringRes.gm),
		Quadetec.appContext().getString(AppResources.StringRes.secretary),
		Quadetec.appContext().getString(AppResources.StringRes.found_date),
		Quadetec.appContext().getString(AppResources.StringRes.list_date),
		Quadetec.appContext().getString(AppResources.StringRes.employee)
	};
	/**
	 * Row titles for the Dividend page; row n's value comes from getSummaryText(n), which handles
	 * rows 0 to 7 and so matches these eight entries.
	 */
	private String[] dividendLabels = new String[]{Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_2),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_3),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_4),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_5),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_6),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_7),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_8),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_9)
	};;
		/**
		 * Context given to the constructor; many width calculations cast it to Activity to read
		 * the display width.
		 */
		Context context;
		private LayoutInflater inflater;

		/**
		 * Wraps the context in BaseTheme and clones the inflater with it, so every page inflated
		 * through this.inflater gets that theme's attributes, while the adapters build rows with
		 * their own inflater from the plain context.
		 */
		public FundamentalView(Context context){
			super(context);
			this.context = context;
			ContextThemeWrapper overloadThemeWrapper1 = new ContextThemeWrapper(this.context, AppResources.StyleRes.BaseTheme);
			inflater = LayoutInflater.from(context);
			inflater = inflater.cloneInContext(overloadThemeWrapper1);
			companyNameLabel = context.getString(AppResources.StringRes.company_name);
			foundDateLabel = context.getString(AppResources.StringRes.found_date);
		}

		/**
		 * Builds and binds one page. navButtonNo picks the Section, with out-of-range values
		 * falling back to Company_Profile, and tabNo the sub-page. The steps run in a fixed order:
		 * stock data is refreshed, createView builds the page and a new adapter, the page is
		 * registered with its fragment, loadSectionData copies the records, and only then is an
		 * adapter attached, so the first getCount already sees the new lists. The dividend-info
		 * tab buttons call this again with navButtonNo 5 and their own mode.
		 */
		public void loadSection(int navButtonNo, int tabNo){
			// Both lookups use the default portfolio item, so the page describes whichever stock
			// is the default at the time of the call.
			stockInfo = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
			marketInfo = CommodityRepository.cache.getCommodity(
					PortfolioManager.getDefaultItem());
			currentCode.compareTo(stockInfo.getKey());
			currentCode = stockInfo.getKey();
			fundamentalData = stockInfo.detail;
			// Clears any child views of this layout; the built page is not added here but handed
			// to a fragment's pageViews list below.
			removeAllViews();

			switch(navButtonNo){
			case 0:
				currentPage = Section.Company_Profile; break;
			case 1:
				currentPage = Section.Holders; break;
			case 2:
				currentPage = Section.Board_Member_Holding_Transfer; break;
			case 3:
				currentPage = Section.Company_Product; break;
			case 4:
				currentPage = Section.Dividend_Split; break;
			case 5:
				currentPage = Section.Dividend_Info; break;
			case 6:
				currentPage = Section.Revenues_In_Millions; break;
			case 7:
				currentPage = Section.Quarterly_EPS; break;
			case 8:
				currentPage = Section.Board_Holding_Pledge; break;
			case 9:
				currentPage = Section.Investment; break;
			case 10:
				currentPage = Section.Dividend; break;
			case 11:
				currentPage = Section.Dividend_US; break;
			default:
				currentPage = Section.Company_Profile;
			}

			// createView also sets boardTab and replaces one adapter, both of which the rest of
			// this method depends on.
			View view = createView(currentPage, tabNo);

			// Registers the page with the fragment that shows it. addUnique skips a view already
			// in the list, which happens on repeat visits because pages are cached. Section 4 is
			// registered only outside the trend product; sections 0 to 3 and 8 to 10 all go to the
			// company fragment.
			switch(navButtonNo){
			case 0:
			case 1:
			case 2:
			case 3:
			case 8:
			case 9:
			case 10:
				addUnique(view, CompanyFragment.pageViews); break;

			case 5:
				addUnique(view, DividendFragment.pageViews); break;

			case 4:
				if(!Quadetec.isTrendProduct())
					addUnique(view, DividendFragment.pageViews);
				break;

			case 6:
				addUnique(view, FundamentalRevenueFragment.pageViews); break;

			case 7:
				addUnique(view, EpsFragment.pageViews); break;

			case 11:
				addUnique(view, DividendUsFragment.pageViews); break;

			}

			// Runs after createView so the records land in the lists the new adapter will read
			// when it is attached below.
			loadSectionData();

			// For the board-changes tab with at least one record, the page header shows the
			// formatted date of the board-change data set; boardMemberPage exists here because
			// createView built it for this tab.
			if((navButtonNo == 2) && (tabNo == 0) && (boardChanges.size() != 0))
				((TextView)boardMemberPage.findViewById(AppResources.IdRes.fa_1_8_HearderView)).setText(PriceFormatter.format(fundamentalData.boardChanges().getDate()));

			// Attaches an adapter to the page's list. The checks run in this order and only the
			// first match is used: the US dividends list, then the revenue header-scroll list,
			// then headScroll4, then the pledge and investment lists, then the plain listView that
			// createView set for the remaining pages.
			if((currentPage == Section.Dividend_US) && (dividendsUsList != null))
				dividendsUsList.setAdapter(dividendAdapter);
			else if(headScroll != null)
				headScroll.getListView().setAdapter(mainAdapter);
			else if(headScroll4 != null)
				headScroll4.getListView().setAdapter(mainAdapter);
			else if((currentPage == Section.Board_Holding_Pledge) && (cnHead != null))
				cnHead.getListView().setAdapter(boardHoldingAdapter);
			else if((currentPage == Section.Investment) && (headScroll3 != null))
				headScroll3.getListView().setAdapter(investmentAdapter);
			else if(listView != null)
				listView.setAdapter(mainAdapter);

			Log.d("ss", "finish loaddata");

		}

		/**
		 * Copies the current section's records from fundamentalData into new ArrayLists, so the
		 * adapters work on lists that later changes to the source collections do not affect.
		 * Sections not listed, such as Company_Profile and Quarterly_EPS, keep their existing
		 * lists and rely on data set up in createView.
		 */
		private void loadSectionData(){
			switch(this.currentPage){
			case Holders:
				holders = new ArrayList<FinancialStatements.InfoEntry>(fundamentalData.holders().getItems());
				break;

			case Company_Product:
				companyProducts = new ArrayList<FinancialStatements.InfoEntry>(fundamentalData.products().getItems());
				break;

			case Board_Member_Holding_Transfer:{
				switch(boardTab){
				case 0:
					boardChanges = new ArrayList<FinancialStatements.BoardChangeData.BoardChange>(fundamentalData.boardChanges().getItems());
					break;
				case 1:
					// The board-holding tab loads only one of two lists: the member list when its
					// count exceeds the holder count, otherwise the holder list.
					if(fundamentalData.boardMembers().count() > fundamentalData.boardHolders().count())
						boardMembers = new ArrayList<FinancialStatements.BoardMemberData.BoardMember>(fundamentalData.boardMembers().getItems());
					else
						boardMembersAlt = new ArrayList<FinancialStatements.BoardHolderData.BoardHolder>(fundamentalData.boardHolders().getItems());
					break;
				default:
					break;
				}
				break;
			}

			// Dividend_Info and Dividend_Split load the same two lists: the split entries and the
			// dividend-info points whose yields fill the last column of the merged table.
			case Dividend_Info:
				dividendSplits = new ArrayList<FinancialStatements.DividendSplitData.DividendSplitEntry>(fundamentalData.dividendSplits().getItems());
				dividendInfos = new ArrayList<FinancialStatements.ChartPoint>(fundamentalData.dividendInfo().getItems());
				break;

			case Dividend_Split:	
				dividendSplits = new ArrayList<FinancialStatements.DividendSplitData.DividendSplitEntry>(fundamentalData.dividendSplits().getItems());
				dividendInfos = new ArrayList<FinancialStatements.ChartPoint>(fundamentalData.dividendInfo().getItems());
				break;

			case Board_Holding_Pledge:{
				holdingPledgeList = new ArrayList<FinancialStatements.HoldingPledge>(fundamentalData.pledges().getItems());
				break;
			}

			case Investment:{
				investmentList = new ArrayList<FinancialStatements.InvestmentItem>(fundamentalData.investments().getItems());
				break;
			}

			case Revenues_In_Millions:
				periodData = new ArrayList<FinancialStatements.RevenueData.RevenueItem>(fundamentalData.revenues().getItems());

				// In collapsed mode the yearly grouping is rebuilt right after loading, so the
				// table opens already grouped.
				if(!revenueExpanded)
					aggregateChartData();
				
				break;

			default:
				break;

			}
		}
	View pledgePage;

	FontFitTextView headerCell1;
	FontFitTextView headerCell2;
	FontFitTextView headerCell3;
	FontFitTextView headerCell4;
	FontFitTextView headerCell5;
	FontFitTextView headerCell6;

	/**
	 * Click handler for the revenue button that replaces nameBlock in the isEarlyLearner() layout
	 * when the revenue toggle is enabled. Expanded mode reloads periodData from the revenue table
	 * rows and uses chart type 1; collapsed mode runs aggregateChartData and uses chart type 2.
	 * The headings are rewritten before notifyDataSetChanged so the list and its header change
	 * together.
	 */
	private class RevenueToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			revenueExpanded = !revenueExpanded;

			if (revenueExpanded) {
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
	 * Builds or reuses the page for one section and sub-page and returns it, or null for an
	 * unknown sub-page. A new adapter for the section is created on every call before any view
	 * work, so loadSection can attach it afterwards. Page layouts are inflated only on the first
	 * call and kept in fields; later calls look up child views again and re-apply styling, so
	 * anything changed on a page stays changed on the next visit.
	 */
	private View createView(Section mode, int subIndex) {

		boardTab = subIndex;

		// Pledge, investment and US-dividend pages have their own adapter fields; every other
		// section replaces mainAdapter.
		if (mode == Section.Board_Holding_Pledge) {
			boardHoldingAdapter = new FundamentalAdapter(mode, getContext(), subIndex);
		} else if (mode == Section.Investment) {
			investmentAdapter = new FundamentalAdapter(mode, getContext(), subIndex);
		}else if (mode == Section.Dividend_US) {
			dividendAdapter = new DividendsAdapter(getContext());
		} else {
			mainAdapter = new FundamentalAdapter(mode, getContext(), subIndex);
		}

		Log.d("ss", "getView  mode = " + mode.name() + "  arg1 = " + subIndex);

		switch (mode) {
		case Company_Profile:
			// headerView is filled once; the layout chosen on that first call is the one reused on
			// later calls.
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

			// listView is reassigned on every page build; loadSection falls back to attaching
			// mainAdapter to it when none of the header-scroll lists matched.
			listView = (ListView) headerView
					.findViewById(AppResources.IdRes.FA_ListView);

			if (Quadetec.isEarlyLearner()) {
				LinearLayout ll1 = (LinearLayout) headerView
						.findViewById(AppResources.IdRes.linear1);
				ll1.setBackgroundColor(Color.BLACK);
			}

			return headerView;

		// Company_Product and Holders share the bottomView layout and differ in which of its list
		// views becomes listView and which header views are styled.
		case Company_Product:
			if (bottomView == null) {
				bottomView = inflater.inflate(
						AppResources.LayoutRes.fundamental_1_2, null);
			}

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

				// Header cells get white text on the gradient background, and the divider and root
				// get the grey and black of the isEarlyLearner() style.
				styleHeader(headerView3, true);
				styleHeader(fa1Header, true);
				lineDivider2.setBackgroundColor(getResources().getColor(
						AppResources.ColorRes.earlylearner_gray));
				linearRoot1.setBackgroundColor(Color.BLACK);
			}
			return bottomView;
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

			// In the isEarlyLearner() style the partition view is shown in place of lineDivider_1;
			// otherwise the divider is shown and the partition hidden.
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
			// Only sub-pages 0 and 1 return here; any other subIndex continues into the pledge case
			// below.
			switch (subIndex) {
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
					// The board-changes header text is replaced by a resource string in this
					// style, while loadSection writes the data set's date into fa_1_8_HearderView.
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

			// cnHead is tied to the page's list so the row strips can follow the header's
			// horizontal scroll; getView reads cnHead.getScrollX() for each row.
			cnHead.setListView((ListView) pledgePage
					.findViewById(AppResources.IdRes.FA_ListView));
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay()
					.getWidth();

			// Column widths: the name column is 4.5 text sizes wide and the rest of the screen is
			// split into thirds. Example: a 1080 px screen and 40 px text give 180 px and w =
			// (1080 - 180) / 3 = 300 px; cells 2 to 4 take 300 px and cells 5 and 6 take 600 px
			// each, so the header is 2280 px wide and scrolls horizontally.
			int fixedWidth = (int) (getResources().getDimension(
					AppResources.DimenRes.q98_text_size) * 4.5);
			int w = (screenWidth - fixedWidth) / 3;

			// The header uses the taller header2 height; the isEarlyLearner() branch below
			// replaces it with the list-item height.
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
				// The transparent color lets the gradient of the title row show
				// through.
				headLinearLayout2.setBackgroundColor(Color.TRANSPARENT);

				int itemHeight = (int) getResources().getDimension(
						AppResources.DimenRes.q98_listview_item_height);

				cnHead.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				// Header cells are made transparent so the gradient behind the title row shows
				// through them.
				cnHead.setBackgroundColor(Color.TRANSPARENT);
				headerCell1.setBackgroundColor(Color.TRANSPARENT);
				headerCell2.setBackgroundColor(Color.TRANSPARENT);
				headerCell3.setBackgroundColor(Color.TRANSPARENT);
				headerCell4.setBackgroundColor(Color.TRANSPARENT);
				headerCell5.setBackgroundColor(Color.TRANSPARENT);
				headerCell6.setBackgroundColor(Color.TRANSPARENT);

				rightArrow.setVisibility(View.VISIBLE);
				// The swipe arrow is a third of the row height and pinned to the bottom-right
				// corner; for example a 90 px row gives a 30 px arrow, stretched to fit by FIT_XY.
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
			switch (subIndex) {
			// Sub-page 0 is the revenue table. Everything up to the return runs only when the page
			// is first inflated, so the header cells, the button swap and the styling are set up
			// once and kept.
			case 0:
				if (epsRowView == null) {
					epsRowView = inflater.inflate(
							AppResources.LayoutRes.fundamental_1_6, null);

					// headScroll links the header strip to the list; rows copy its scroll X in
					// getView so their columns stay under the matching headings.
					headScroll = (ListViewHeadScroll) epsRowView
							.findViewById(AppResources.IdRes.linearHead);

					headScroll.setListView((ListView) epsRowView
							.findViewById(AppResources.IdRes.FA_ListView));
					nameBlock = (NameBlock) epsRowView
							.findViewById(AppResources.IdRes.fa_textview01);
					// bodyCell fields are shared with the EPS and US dividend pages, so whichever
					// page was built last decides which views these fields point to.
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

					// arrangeColumns has to run before the button swap below, because it sets
					// nameBlock's width and text, which the new button copies.
					arrangeColumns();

					if (Quadetec.isEarlyLearner()) {
						// With the revenue toggle enabled, a MainButton takes nameBlock's place at
						// index 0 of the title row, copying its layout params and text, and
						// nameBlock is removed from the row and set to null.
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

						// Without the toggle, the header scroll row is made one list row tall.
						if (!Quadetec.hasRevenueToggle()) {
							headScroll1.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									rowHeight));
						}

						// The unit label is styled when there is no toggle or unit text is wanted;
						// otherwise it is hidden and the bottom section takes the full height.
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

			// Sub-page 1 is the revenue chart with a type picker. Without revenue-type choice the
			// picker is hidden and the chart fixed at type 1; otherwise the chart starts at the
			// remembered revenueOptionIndex.
			case 1:
				if (revenueRowView == null) {

					revenueRowView = inflater.inflate(
							AppResources.LayoutRes.fundamental_1_6_2, null);

					revenueSpinner = (FakeSpinnerButton) revenueRowView
							.findViewById(AppResources.IdRes.reveButton);

					revenuesChart = (Revenues) revenueRowView
							.findViewById(AppResources.IdRes.revenues_view);
					revenueSpinner.setText(getResources().getStringArray(
							AppResources.ArrayRes.revenues)[revenueOptionIndex]);
					revenuesChart.setIdentCode(stockInfo.getSymbol());
					if (!Quadetec.canChooseRevenueType()) {
						revenueSpinner.setVisibility(View.GONE);
						revenuesChart.setType(1);
					} else {
						revenuesChart.setType(revenueOptionIndex);
					}

					// The picker opens a single-choice dialog over the revenues array with the
					// current index preselected.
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
													// Item 0 selects chart type 0 and any other item
													// type 1; the same index is stored in the static
													// field so later chart pages open with it.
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

													// The picker text is re-read from the resource array
													// at the stored index, then the dialog closes.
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
						ViewUtils.setBackground(revenueSpinner, getResources()
								.getDrawable(
										AppResources.DrawableRes.earlylearner_function_btn_lightblue));
						// In the isEarlyLearner() style the picker fills its row with weight 1 and
						// one-pixel side margins, and the top row holding the two captions is
						// hidden.
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT, 1.0f);
						p.setMargins(1, 0, 1, 0);
						revenueSpinner.setLayoutParams(p);

						topRow.setVisibility(View.GONE);
					}
				}

				// Invalidated on every visit, not only on first inflation, so the chart redraws
				// when the page is shown again.
				revenuesChart.invalidate();
				return revenueRowView;

			default:
				return null;
			}

		case Quarterly_EPS:
			switch (subIndex) {
			// EPS table page. Setup inside the null check runs once; the headings and rows are
			// rebuilt on every visit so they follow epsExpanded.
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

						// Column widths: a four-text-size button column and three equal value
						// columns; e.g. a 1080 px display and 40 px text give 160 px and (1080 -
						// 160) / 3 = 306 px.
						int screenWidth = getDisplayWidth();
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

				// Headings first, then the rows: buildDatedValues for the quarterly view or
				// buildEntries for the trailing-year view, both refilling columnSpecs before
				// loadSection attaches the adapter.
				setEPSColumnName(epsExpanded);

				if (epsExpanded) {
					buildDatedValues();
				} else {
					buildEntries();
				}

				return epsPage;

			// EPS chart page. The chart type follows epsExpanded when the page is first built;
			// afterwards EpsToggleListener keeps it in step.
			case 1:
				if (epsChartPage == null) {
					epsChartPage = inflater.inflate(
							AppResources.LayoutRes.fa_eps_chart, null);
					epsChart = (eps) epsChartPage
							.findViewById(AppResources.IdRes.fundamental_view_eps);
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
		// Investment page, same scheme as the pledge page but with three 1.5-width columns.
		// Example: 1080 px and 40 px give a 180 px name column, three 300 px columns and three 450
		// px columns.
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

			// In the isEarlyLearner() style the layout backgrounds are black, the title rows get
			// the gradient and the header cells are transparent over it.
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

				int itemHeight = (int) getResources().getDimension(
						AppResources.DimenRes.q98_listview_item_height);

				headScroll3.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				ViewUtils.setBackground(headScroll3,
						getResources()
								.getDrawable(
										AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
				headerCell7.setBackgroundColor(Color.TRANSPARENT);
				headerCell8.setBackgroundColor(Color.TRANSPARENT);
				headerCell9.setBackgroundColor(Color.TRANSPARENT);
				headerCell10.setBackgroundColor(Color.TRANSPARENT);
				headerCell11.setBackgroundColor(Color.TRANSPARENT);
				headerCell12.setBackgroundColor(Color.TRANSPARENT);
				headerCell13.setBackgroundColor(Color.TRANSPARENT);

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
		// Dividend summary page; its list uses getSummaryText for values.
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
				int itemHeight = (int) getResources().getDimension(
						AppResources.DimenRes.q98_listview_item_height);

				tableRow1.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));

				TextView tv_dividendTitle = (TextView) dividendPage
						.findViewById(AppResources.IdRes.tv_dividendTitle);

				styleHeader(tv_dividendTitle, true);
			}

			return dividendPage;

		// Dividend-info page with six tab buttons. The layout holds two copies of the button row:
		// the isEarlyLearner() style uses the plain row, whose ids end in _1, and hides the
		// scrolling one, otherwise the scrolling row is shown. The button fields are rebound on
		// every call to whichever row is visible.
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
				// isEarlyLearner() button colours: pressed or selected buttons use the click
				// colour, all others the unclick colour. Padding is 3 dp converted to pixels and
				// rounded, e.g. density 2.0 gives (int)(6.0 + 0.5) = 6 px.
				float screenDensity = getResources()
						.getDisplayMetrics().density;
				int defaultPadding = (int) (3 * screenDensity + 0.5f);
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

				// In this style the tax-credit tab is hidden and the distribution tab shown.
				tabButton5.setVisibility(View.GONE);

				ViewUtils.setBackground(dividendDistributionButton, getResources().getDrawable(
						AppResources.DrawableRes.title_block_red));
				dividendDistributionButton.setTextColor(colorStateList);
				dividendDistributionButton.setPadding(defaultPadding, 0,
						defaultPadding, 0);

				dividendDistributionButton.setVisibility(View.VISIBLE);
			}

			// Hides the capital-increment and tax-credit tabs together when that flag is set.
			if (Quadetec.hidesCapitalIncrement()) {
				capitalIncrementButton.setVisibility(View.GONE);
				tabButton5.setVisibility(View.GONE);
			}

			// Restores the selected tab from dividendInfoMode, because the page is rebuilt after
			// every tab change; only mode 5 shows the dividend-history title row.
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

			// Each tab listener updates the selection and title row at once, stores its mode, then
			// calls loadSection(5, mode). That rebuilds the page through createView, which
			// registers these listeners again, and creates a new adapter that reads the new
			// dividendInfoMode.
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

							// After the reload, the distribution tab writes its three column
							// headings and rebinds listView to the page's list.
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

		// Dividend split page; the three column headings are set on every visit.
		case Dividend_Split:
			if (dividendSplitPage == null) {
				dividendSplitPage = inflater
						.inflate(AppResources.LayoutRes.fundamental_1_4, null);
			}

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

		// US dividends page. Sub-page 0 is the table and 1 the chart.
		case Dividend_US:
			switch (subIndex) {
				case 0:
					if (dividendsUsPage == null) {
						dividendsUsPage = inflater.inflate(
								AppResources.LayoutRes.fa_dividends_us, null);

						dividendsUsList = (ListView) dividendsUsPage
								.findViewById(AppResources.IdRes.FA_ListView);

						// One-time setup of the table header. The title column is six text sizes
						// wide; collapsed mode gives bodyCell1 three value columns, e.g. 1080 px
						// and 40 px give 240 px and three 280 px columns, or one 840 px column.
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

						// Listener and headings are set once, when the page is first inflated.
						dividendsButton.setOnClickListener(new DividendsToggleListener());
						setDividendsColumnName(dividendsExpanded);
					}

					dividendsUsPage.setBackgroundColor(Color.BLACK);
					dividendsUsPage.invalidate();

					// The yearly groups are rebuilt on every visit, the per-record list only when
					// expanded, because DividendsAdapter reads dividendUsList when collapsed and
					// dividendList when expanded.
					buildGroupedValues();

					if (dividendsExpanded) {
						loadRecords();
					}

					dividendAdapter.notifyDataSetChanged();

					return dividendsUsPage;

				// US dividends chart page, inflated once; the chart is invalidated on every visit.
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
		// Reached by sections and sub-pages not handled above, such as a Quarterly_EPS sub-index
		// other than 0 or 1.
		return null;
	}
    
    /**
     * Returns the value for row col of dividend-info tab label, 0 to 4 (the same numbers as
     * dividendInfoMode). Tabs 0 to 3 each have a base record and an updated record, and whichever
     * has the later getDate() is used. Column n reads the nth field of an updated record but the
     * (n+1)th field of a base record. Dates are formatted year-month-day. Unmatched columns fall
     * through to the empty string, which the trend-product branch of getView turns into '----'.
     */
    private String getCellText(int label, int col) {
        switch (label) {
        case 0:
            if (fundamentalData.getUpdatedOverview().getDate()>fundamentalData.getOverview().getDate()) {
                switch (col) {
                case 0:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getFirstField(), DateFormat.Y_M_D);
                case 1:
                    // The updated meeting record has no value for this row, so a placeholder is
                    // shown.
                    return "----";
                case 2:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getSecondField(), DateFormat.Y_M_D);
                case 3:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getThirdField(), DateFormat.Y_M_D);
                case 4:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getFourthField(), DateFormat.Y_M_D);
                case 5:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getFifthField(), DateFormat.Y_M_D);
                case 6:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getSixthField(), DateFormat.Y_M_D);
                case 7:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getSeventhField(), DateFormat.Y_M_D);
                case 8:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getEighthField(), DateFormat.Y_M_D);
                }
            } else {
                switch (col) {
                case 0:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getSecondField(), DateFormat.Y_M_D);
                case 1:
                    // The text date shows '----' when it is null or empty.
                    if (fundamentalData.getOverview().getDateText() == null)
                        return "----";
                    if (fundamentalData.getOverview().getDateText().equals(""))
                        return "----";
                    if (Quadetec.isTaiwanMarket()) {
                        // Convert the leading ROC year to a Gregorian year
                        String date=fundamentalData.getOverview().getDateText();
                        // Only the first run of leading digits is changed: '102/06/15' becomes 102
                        // + 1911 = 2013, giving '2013/06/15'. Text without leading digits is
                        // returned unchanged.
                        Pattern p = Pattern.compile("^\\d+");
                        Matcher m = p.matcher(date);
                        if (m.find()){
                            int pos=m.end();
                            date=(Integer.parseInt(m.group()) + 1911) + date.substring(pos);
                        }
                        return date;
                    } else {
                        return fundamentalData.getOverview().getDateText();
                    }
                case 2:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getThirdField(), DateFormat.Y_M_D);
                case 3:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getFourthField(), DateFormat.Y_M_D);
                case 4:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getFifthField(), DateFormat.Y_M_D);
                case 5:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getSixthField(), DateFormat.Y_M_D);
                case 6:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getSeventhField(), DateFormat.Y_M_D);
                case 7:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getEighthField(), DateFormat.Y_M_D);
                case 8:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getNinthField(), DateFormat.Y_M_D);
                }
            }
            break;
        case 1:
            if(fundamentalData.getUpdatedFinance().getDate()>fundamentalData.getFinance().getDate()) {
                switch (col) {
                case 0:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getFirstField(), DateFormat.Y_M_D);
                case 1:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getSecondField(), DateFormat.Y_M_D);
                case 2:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getThirdField(), DateFormat.Y_M_D);
                case 3:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getFourthField(), DateFormat.Y_M_D);
                case 4:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getFifthField(), DateFormat.Y_M_D);
                case 5:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getSixthField(), DateFormat.Y_M_D);
                case 6:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getSeventhField(), DateFormat.Y_M_D);
                case 7:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getEighthField(), DateFormat.Y_M_D);
                case 8:
                    // The updated record has no value for this row in tabs 1 and 2, so a
                    // placeholder is shown.
                    return "----";
                case 9:
                    // A zero yield date means there is no yield record. Otherwise the year is the
                    // packed date shifted right by 9 plus 1960, e.g. 27,136 >> 9 = 53 gives 2013,
                    // printed in brackets after the value and a percent sign.
                    if(fundamentalData.getYieldRecord().getDate()==0)
                        return "----";
                    else
                        return String.valueOf(fundamentalData.getYieldRecord().getValue()) + "% ("+((fundamentalData.getYieldRecord().getDate()>>9)+1960)+"\u5e74)";
                }
            } else {
                switch (col) {
                case 0:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getSecondField(), DateFormat.Y_M_D);
                case 1:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getThirdField(), DateFormat.Y_M_D);
                case 2:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getFourthField(), DateFormat.Y_M_D);
                case 3:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getFifthField(), DateFormat.Y_M_D);
                case 4:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getSixthField(), DateFormat.Y_M_D);
                case 5:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getSeventhField(), DateFormat.Y_M_D);
                case 6:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getEighthField(), DateFormat.Y_M_D);
                case 7:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getNinthField(), DateFormat.Y_M_D);
                case 8:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getValue(), DateFormat.Y_M_D);
                case 9:
                    if(fundamentalData.getYieldRecord().getDate()==0)
                        return "----";
                    else
                        return String.valueOf(fundamentalData.getYieldRecord().getValue()) + "% ("+((fundamentalData.getYieldRecord().getDate()>>9)+1960)+"\u5e74)";
                }
            }
            break;
            
       
        case 2:
            if(fundamentalData.getUpdatedOperation().getDate()>fundamentalData.getOperation().getDate())
                {
                    switch (col) {
            
                    case 0:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getFirstField(), DateFormat.Y_M_D);
                    case 1:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getSecondField(), DateFormat.Y_M_D);
                    case 2:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getThirdField(), DateFormat.Y_M_D);
                    case 3:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getFourthField(), DateFormat.Y_M_D);
                    case 4:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getFifthField(), DateFormat.Y_M_D);
                    case 5:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getSixthField(), DateFormat.Y_M_D);
                    case 6:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getSeventhField(), DateFormat.Y_M_D);
                    case 7:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getEighthField(), DateFormat.Y_M_D);
                    case 8:
                        return "----";
                    case 9:
                        if(fundamentalData.getYieldRecord().getDate()==0)
                            return "----";
                        else
                            return String.valueOf(fundamentalData.getYieldRecord().getValue()) + "% ("+((fundamentalData.getYieldRecord().getDate()>>9)+1960)+"\u5e74)";
                        }
                    } else {
            
                    switch (col) {
            
                    case 0:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getSecondField(), DateFormat.Y_M_D);
                    case 1:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getThirdField(), DateFormat.Y_M_D);
                    case 2:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getFourthField(), DateFormat.Y_M_D);
                    case 3:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getFifthField(), DateFormat.Y_M_D);
                    case 4:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getSixthField(), DateFormat.Y_M_D);
                    case 5:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getSeventhField(), DateFormat.Y_M_D);
                    case 6:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getEighthField(), DateFormat.Y_M_D);
                    case 7:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getNinthField(), DateFormat.Y_M_D);
                    case 8:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getValue(), DateFormat.Y_M_D);
                    case 9:
                        if(fundamentalData.getYieldRecord().getDate()==0)
                            return "----";
                        else
                            return String.valueOf(fundamentalData.getYieldRecord().getValue()) + "% ("+((fundamentalData.getYieldRecord().getDate()>>9)+1960)+"\u5e74)";
                        }
                    }
            
  
                break;
                case 3:
                    if(fundamentalData.getUpdatedCapital().getDate()>fundamentalData.getCapital().getDate())
                        {
                        switch (col) {
                        case 0:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getFirstField(), DateFormat.Y_M_D);
                        case 1:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getSecondField(), DateFormat.Y_M_D);
                        case 2:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getThirdField(), DateFormat.Y_M_D);
                        case 3:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getFourthField(), DateFormat.Y_M_D);
                        case 4:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getFifthField(), DateFormat.Y_M_D);
                        case 5:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getSixthField(), DateFormat.Y_M_D);
                        case 6:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getSeventhField(), DateFormat.Y_M_D);
                        case 7:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getEighthField(), DateFormat.Y_M_D);
                        case 8:
                            // Amounts are divided by 100,000,000 before formatting, e.g.
                            // 1,250,000,000 becomes 12.5, and the ratio is scaled to a percentage,
                            // e.g. 0.05 becomes 5.
                            return PriceFormatter.formatPrice(marketInfo, fundamentalData.getUpdatedCapital().getValue() / 100000000.0f);
                        case 9:
                            return PriceFormatter.formatPrice(marketInfo, fundamentalData.getUpdatedCapital().getPrice());
                        case 10:
                            return PriceFormatter.formatPercent(fundamentalData.getUpdatedCapital().getRatio() * 100.0f, true, false);
                        case 11:
                            // The unit suffix is added only when the amount formats to a number,
                            // so a missing value stays exactly '----'.
                            if (PriceFormatter.formatPrice(marketInfo, fundamentalData.getUpdatedCapital().getCapitalAmount() / 100000000.0f).equals("----"))
                                return PriceFormatter.formatPrice(marketInfo, fundamentalData.getUpdatedCapital().getCapitalAmount() / 100000000.0f);
                            else
                                return PriceFormatter.formatPrice(marketInfo, fundamentalData.getUpdatedCapital().getCapitalAmount() / 100000000.0f) + " (\u5104)";
                        case 12:
                            return "----";
                        }
                         
                    } 
                        else
                        {
                        switch (col) {
                        case 0:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getSecondField(), DateFormat.Y_M_D);
                        case 1:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getThirdField(), DateFormat.Y_M_D);
                        case 2:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getFourthField(), DateFormat.Y_M_D);
                        case 3:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getFifthField(), DateFormat.Y_M_D);
                        case 4:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getSixthField(), DateFormat.Y_M_D);
                        case 5:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getSeventhField(), DateFormat.Y_M_D);
                        case 6:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getEighthField(), DateFormat.Y_M_D);
                        case 7:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getNinthField(), DateFormat.Y_M_D);
                        case 8:
                            // The base record path divides in double precision and casts the
                            // result back to float before formatting.
                            return PriceFormatter.formatPrice(marketInfo, (float)(fundamentalData.getCapital().getValue() / 100000000.0));
                        case 9:
                            return PriceFormatter.formatPrice(marketInfo, fundamentalData.getCapital().getPrice());
                        case 10:
                            return PriceFormatter.formatPercent((float)(fundamentalData.getCapital().getRatio() * 100.0), true, false);
                        case 11:
                            if (PriceFormatter.formatPrice(marketInfo, (float)(fundamentalData.getCapital().getCapitalAmount() / 100000000.0)).equals("----"))
                                return PriceFormatter.formatPrice(marketInfo, (float)(fundamentalData.getCapital().getCapitalAmount() / 100000000.0));
                            else
                                return PriceFormatter.formatPrice(marketInfo, (float)(fundamentalData.getCapital().getCapitalAmount() / 100000000.0)) + " (\u5104)";
                        case 12:
                            // Only the base record supplies the effective date; the updated record
                            // shows '----' in this row.
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getEffectiveDate(), DateFormat.Y_M_D);
                        }
                    }
                    break;
                // Tab 4 has one row: the same yield text as the other tabs' last row.
                case 4:
                    switch (col) {
                    case 0:
                        if(fundamentalData.getYieldRecord().getDate()==0)
                            return "----";
                        else
                            return String.valueOf(fundamentalData.getYieldRecord().getValue()) + "% ("+((fundamentalData.getYieldRecord().getDate()>>9)+1960)+"\u5e74)";
                    case 1:
                        break;
                    }
                    break;
            }
        return "";
    }

    /**
     * Formats row n of the Dividend page from the summary record: 0 a packed date, 1 the raw
     * value, 2 to 4 three rates as percentages, 5 a multiple with one decimal, 6 a value with five
     * decimals, 7 an amount. Rows past 7 return '----'.
     */
    private String getSummaryText(int row) {
        
        switch (row) {
        case 0:
            return PriceFormatter.formatPackedDate(fundamentalData.getSummary().getDate());
        case 1:
            return String.valueOf(fundamentalData.getSummary().getValue());
        case 2:
            return String.valueOf(PriceFormatter.formatPercent(fundamentalData.getSummary().getFirstRate(), true, false));
        case 3:
            return String.valueOf(PriceFormatter.formatPercent(fundamentalData.getSummary().getSecondRate(), true, false));
        case 4:
            return String.valueOf(PriceFormatter.formatPercent(fundamentalData.getSummary().getThirdRate(), true, false));
        case 5:
            // An exact zero shows '0.0'; otherwise String.format gives one decimal, e.g. 12.345
            // becomes '12.3'. String.format uses the default locale, so the decimal mark follows
            // the device locale.
            if (fundamentalData.getSummary().getMultiple() == 0.00)
                return "0.0";
            else
                return String.valueOf(String.format("%.1f", Double.valueOf(fundamentalData.getSummary().getMultiple())));
        case 6:
            if (fundamentalData.getSummary().getPreciseValue() == 0.00)
                return "0.0";
            else
                return String.valueOf(PriceFormatter.formatDecimal(fundamentalData.getSummary().getPreciseValue(), 5));
        case 7:
            return String.valueOf(PriceFormatter.formatAmount(fundamentalData.getSummary().getAmount(), false));
        }

        return "----";
    }

    /**
     * Groups the EPS records into one entry per season, newest first.
     */
    protected void buildEntries() {
        // columnSpecs is also epsData, so this clears the quarterly list too; an empty history
        // leaves the table empty.
        columnSpecs.clear();
        
        if(fundamentalData.getEpsHistory().getRecords().size()==0)
            return;
        // The last record is the newest. Its year field (date / 512) and its quarter number define
        // a trailing window: records newer than the same quarter a year earlier join the first
        // entry, which starts with the newest value.
        int lastEpsSeasonDate=fundamentalData.getEpsHistory().getRecords().get(
                fundamentalData.getEpsHistory().getRecords().size()-1).getDate();
        int lastEpsSeason=(lastEpsSeasonDate/512);
        // The text after the first character of the Q period label is parsed as the quarter
        // number, e.g. 'Q2' gives 2.
        int lastMonth=Integer.parseInt(PriceFormatter.formatPeriod(lastEpsSeasonDate, lastEpsSeasonDate, PeriodFormat.Q).substring(1));
        int prevEpsSeason=lastEpsSeason-1;
        float lastEpsValue = fundamentalData.getEpsHistory().getRecords().get(fundamentalData.getEpsHistory().getRecords().size()-1).getValue();
        EpsEntry firstColum=new EpsEntry();
        firstColum.date=lastEpsSeasonDate;
        firstColum.eps=lastEpsValue;
        columnSpecs.add(firstColum);       
        int epsEntrySize=0;
        int i = 1;
        // Walks older records from newest to oldest. i advances only when a record is placed, so a
        // record older than the current window is checked again after the window moves back a
        // year. Example with newest 2013 Q2: 2013 Q1, 2012 Q4 and 2012 Q3 are added to entry 0;
        // 2012 Q2 fails, the boundary moves to 2011 and it opens entry 1.
        while (i < fundamentalData.getEpsHistory().getRecords().size()) {

            int iEpsSeasonDate = fundamentalData.getEpsHistory().getRecords().get(fundamentalData.getEpsHistory().getRecords().size()-1-i).getDate();
            float epsValue = fundamentalData.getEpsHistory().getRecords().get(fundamentalData.getEpsHistory().getRecords().size()-1-i).getValue();

            if (iEpsSeasonDate != 0) {
                int iMonth=Integer.parseInt(PriceFormatter.formatPeriod(iEpsSeasonDate, lastEpsSeasonDate, PeriodFormat.Q).substring(1));
                int iEpsSeason=(iEpsSeasonDate/512);
                if((iEpsSeason>prevEpsSeason)||((iEpsSeason==prevEpsSeason)&&(iMonth>lastMonth)))
                {
                    // Inside the window: the value is added to the total of the newest entry.
                    columnSpecs.get(epsEntrySize).eps+=epsValue;
                    i++;
                }
                else
                {               
                    // expectValue is the packed start of the current boundary year (year field
                    // times 512, month and day zero); it becomes the date of the next entry, whose
                    // window reaches back one more year.
                    int expectValue = (prevEpsSeason*512);
                    prevEpsSeason-=1;
                    iEpsSeason=(iEpsSeasonDate/512);
                    if((iEpsSeason>prevEpsSeason)||((iEpsSeason==prevEpsSeason)&&(iMonth>lastMonth)))
                    {
                        EpsEntry iColum=new EpsEntry();
                        iColum.date=expectValue;
                        iColum.eps=epsValue;
                        columnSpecs.add(iColum);
                        i++;
                        epsEntrySize++;
                    }
                    // otherwise the same record is checked again against the season before
                }
            } else {
                // Records with a zero date are skipped without affecting the window.
                i++;
            }
        }
       
    }
    
    /**
     * Rebuilds dividendList from the dividend history and fills columnOffsets: for each record
     * counted from the newest (position 0), the amount of the nearest older record with the same
     * quarter digit, a different quarter-year label and a date after January 1 of the previous
     * year. The list is then cut to its newest eight records; positions in columnOffsets still
     * line up because DividendsAdapter reads the list from its end.
     */
    private void loadRecords() {
        dividendList.clear();
        dividendList=new ArrayList<DividendRecord>(fundamentalData.getDividendHistory().getRecords());
        int count = dividendList.size();
        if (count >= 0) {
            columnOffsets.clear();
            int lastEpsSeasonDate=0;
            if(count > 0)
            lastEpsSeasonDate=dividendList.get(count - 1).getDate();
            for (int i = 0; i < count; ++i) {
                int iEpsSeasonDate = dividendList.get(count-1-i).getDate();
                // idur is the record's period label relative to the newest date; its second
                // character is parsed as the quarter digit.
                String idur =PriceFormatter.formatPeriod(iEpsSeasonDate,lastEpsSeasonDate, PeriodFormat.Q_YYYY);
                int iMonth=Integer.parseInt(idur.substring(1, 2));
                if (iEpsSeasonDate != 0) {
                    // Only look back to the first day of the previous year
                    Calendar epsCal = SystemUtils.unpackDate(iEpsSeasonDate);
                    epsCal.add(Calendar.YEAR, -1);
                    epsCal.set(Calendar.MONTH, Calendar.JANUARY);
                    epsCal.set(Calendar.DAY_OF_MONTH, 1);
                    // Example: a record dated in 2013 gives a cut-off packed from January 1, 2012;
                    // the inner search stops at the first record on or before it.
                    int expectDividen = SystemUtils.packDate(epsCal.get(Calendar.YEAR), epsCal.get(Calendar.MONTH), epsCal.get(Calendar.DAY_OF_MONTH));

                    // Searches older records in order; the first with the same quarter digit but a
                    // different full label wins, e.g. a Q3 payment of 2013 matches the Q3 payment
                    // of 2012, and the search then stops.
                    for (int j = i + 1; j < count; ++j) {
                        
                        int jdate =dividendList.get(count-1-j).getDate();
                        if(jdate <=expectDividen  )
                            break;
                        int jMonth=Integer.parseInt(PriceFormatter.formatPeriod(dividendList.get(count-1-j).getDate(),lastEpsSeasonDate, PeriodFormat.Q_YYYY).substring(1, 2));
                        if (iMonth == jMonth && !idur.equals(PriceFormatter.formatPeriod(dividendList.get(count-1-j).getDate(), lastEpsSeasonDate,PeriodFormat.Q_YYYY))) {
                            float jValue = dividendList.get(count-1-j).getValue();
                            columnOffsets.put(i, jValue);
                            break;
                        }
                    }
                }
                

            }
            
        }
        count = dividendList.size();
        // Keeps only the newest eight records; subList gives a view over the copied list.
        if(count>8)
        {
            dividendList = dividendList.subList(count-8, count);
        }
    }
	View						layout;
	/**
	 * Same list object as columnSpecs, not a copy; clearing or filling either changes both.
	 */
	public static		ArrayList<EpsEntry>		epsData = columnSpecs;
	
	private List<FinancialStatements.DatedValue>	dividendGroupedList			= Collections.emptyList();
	public static List<FinancialStatements.PerformanceHistory.Entry>	overallPerformanceList		= Collections.emptyList();
	private com.quadetec.android.quadetec.data.cache.PortfolioEntry	m_stockInfo;
	private com.quadetec.android.quadetec.data.commodity.CommodityRepository	m_marketInfo;
	private TableRow				m_tableRow1;
	private TableRow				m_Row2;
	SparseArray<Float>	m_eps;
	FundamentalAdapter				listAdapter;

	/**
	 * Fills dividendUsList with one entry per year field, newest first, each summing the amounts
	 * of that year's records. Records are read from the end of the history backwards; a record
	 * whose year field (date / 512) differs from the current group's first date starts a new
	 * group, and zero dates are skipped. With more than one group the last, oldest group is
	 * removed. Example: 0.2 and 0.3 in 2013 and 0.25 in 2012 give [2013: 0.5, 2012: 0.25], then
	 * the 2012 group is dropped.
	 */
	private void buildGroupedValues() {
		dividendUsList.clear();
		int groupId = 0;
		int listLength = fundamentalData.getDividendHistory().getRecords().size();
		if (listLength > 0) {
		
			int date, lastDate = 
					fundamentalData.getDividendHistory().getRecords().get(listLength-1).getDate(); 
			float amount, lastAmount = 
					fundamentalData.getDividendHistory().getRecords().get(listLength-1).getAmount(); 
			FinancialStatements.DividendSum tempData =  new FinancialStatements.DividendSum();
			tempData.setDate(lastDate);
			tempData.setAmount(lastAmount);
			dividendUsList.add(tempData);
			for (int i = 1; i < listLength; i++) {
				date = fundamentalData.getDividendHistory().getRecords().get(listLength - i - 1).getDate();
				amount = fundamentalData.getDividendHistory().getRecords().get(listLength - i - 1).getAmount();
				if (date != 0) {
					if (dividendUsList.size() > 0) {
						// The comparison uses the group's first date, which is the newest record
						// of that year.
						lastDate = dividendUsList.get(groupId).getDate();
					}
					// a new year starts a new group
					if ((lastDate / 512) != (date / 512)) {
						FinancialStatements.DividendSum newData = new FinancialStatements.DividendSum();
						newData.setDate(date);
						newData.setAmount(amount);
						dividendUsList.add(newData);
						groupId++;
					} else {
						amount = dividendUsList.get(groupId).getAmount() + amount;
						dividendUsList.get(groupId).setAmount(amount);
					}
				}
			}
			if(dividendUsList.size()>1){
				dividendUsList.remove(dividendUsList.size()-1);
			}
		}
	}
	/**
	 * Fills epsData (the columnSpecs list) with one entry per quarterly value, newest first, and
	 * columnWidths with, for each entry position i, the value of the nearest older record with the
	 * same quarter number dated after January 1 of the previous year. Zero-dated values are
	 * skipped and take no position, so i counts only added entries.
	 */
	protected void buildDatedValues() {
		epsData.clear();
		columnWidths.clear();
		int i = 0;
		float eps = 0;
		List<FinancialStatements.DatedValue> info = fundamentalData.getEarnings().getQuarterlyValues();
		if (info.size() != 0) {
			int m_last_date = info.get(info.size() - 1).getDate();
			for (int m = 0; m < info.size(); m++) {
				int date = info.get(info.size() - 1 - m).getDate();
				eps = info.get(info.size() - 1 - m).getValue();
				if (date == 0) {
					continue;
				}
				EpsEntry e = new EpsEntry();
				e.date = date;
				e.eps = eps;
				epsData.add(e);
				Calendar cal = SystemUtils.unpackDate(date);
				cal.add(Calendar.YEAR, -1);
				cal.set(Calendar.MONTH, Calendar.JANUARY);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				// The cut-off is January 1 of the year before this record, packed the same way as
				// the record dates.
				int index = SystemUtils.packDate(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				// look for the same quarter of the previous year
				for (int j = m + 1; j < info.size(); ++j) {
					// The scan stops at the first record on or before the cut-off; for a 2013 Q2
					// value the cut-off is early 2012, so 2012 Q2 matches and 2011 records are not
					// read.
					if (info.get(info.size() - j - 1).getDate() <= index)
						break;
					int m_cur_quarter = Integer.parseInt(PriceFormatter.formatPeriod(date,
							m_last_date, PriceFormatter.PeriodFormat.Q).substring(1));
					int m_last_quarter = Integer.parseInt(PriceFormatter.formatPeriod(info.get(
							info.size() - j - 1).getDate(), m_last_date,
							PriceFormatter.PeriodFormat.Q).substring(1));
					if (m_cur_quarter == m_last_quarter) {
						columnWidths.put(i, info.get(info.size() - j - 1).getValue());
						break;
					}
				}
				i++;
			}
		}
	}
	/**
	 * Regroups the static overallPerformanceList into trailing four-quarter windows, newest first,
	 * with the same boundary rule as buildEntries: a record joins the current group while its year
	 * field is above groupYear, or equal to it with a quarter later than the newest record's
	 * quarter. The newest record seeds group 0 and later groups are dated groupYear * 512. The
	 * list is replaced by the result; a null or empty list is left as it is.
	 */
	protected void aggregateChartData() {
		List<FinancialStatements.PerformanceHistory.Entry> performanceList = new ArrayList<FinancialStatements.PerformanceHistory.Entry>();
		if (overallPerformanceList != null && overallPerformanceList.size() > 0) {
			int listLength = overallPerformanceList.size();
			int m_last_date = overallPerformanceList.get(listLength - 1).getDate();
			// m_cur_year is the newest record's year field; the first boundary is the year before
			// it.
			int m_cur_year = m_last_date / 512;
			int m_last_quarter = Integer.parseInt(PriceFormatter.formatPeriod(m_last_date, m_last_date,
					PriceFormatter.PeriodFormat.Q).substring(1));
			int groupYear = m_cur_year - 1;
			float amount, lastAmount = overallPerformanceList.get(listLength - 1).getValue();
			FinancialStatements.PerformanceHistory.Entry tempData = new FinancialStatements.PerformanceHistory.Entry();
			tempData.setDate((short) (m_last_date));
			
			tempData.setValue(lastAmount);
			performanceList.add(tempData);
			int i = 1;
			int groupId = 0;
			while (i < listLength) {
				int date = overallPerformanceList.get(listLength - i - 1).getDate();
				amount = overallPerformanceList.get(listLength - i - 1).getValue();
				if (date != 0) {
					int m_cur_quarter = Integer.parseInt(PriceFormatter.formatPeriod(date, m_last_date,
							PriceFormatter.PeriodFormat.Q).substring(1));
					// at or before the group boundary: step back one year
					if (date / 512 <= groupYear && (date / 512 != groupYear || m_cur_quarter <= m_last_quarter)) {
						int groupDate = groupYear * 512;
						groupYear--;
						if (date / 512 <= groupYear && (date / 512 != groupYear || m_cur_quarter <= m_last_quarter)) {
							// still older than the next boundary: check the same record again
							continue;
						}
						// A record inside the widened window opens a new group dated at the start
						// of the boundary year just passed.
						FinancialStatements.PerformanceHistory.Entry newData = new FinancialStatements.PerformanceHistory.Entry();
						newData.setDate((short) groupDate);
						newData.setValue(amount);
						performanceList.add(newData);
						i++;
						groupId++;
						continue;
					}
					// Otherwise the value is added to the newest group.
					amount = performanceList.get(groupId).getValue() + amount;
					performanceList.get(groupId).setValue(amount);
					i++;
					continue;
				}
				i++;
			}
			overallPerformanceList.clear();
			overallPerformanceList = new ArrayList<FinancialStatements.PerformanceHistory.Entry>(performanceList);
		}
	}
	/**
	 * Returns the display text for row n of the default company-profile table, matching
	 * profileLabels. Missing or empty strings become '----'. textView supplies the text size used
	 * when long text is fitted to the value column, which is two thirds of the screen width, less
	 * the left padding in the trend product.
	 */
	private String getOverviewText(int row, TextView textView) {
		if (row == 0) {
			if (fundamentalData.getCompanyProfile().getCompanyName() != null && !fundamentalData.getCompanyProfile().getCompanyName().equals("")) {
				return fundamentalData.getCompanyProfile().getCompanyName();
			} else {
				return "----";
			}
		}
		else if (row == 1) {
			if (fundamentalData.getDirectors().getMembers().isEmpty()) {
				return "----";
			}
			// A null first member falls through to the final '----'.
			if (fundamentalData.getDirectors().getMembers().get(0) != null) {
				return fundamentalData.getDirectors().getMembers().get(0).getName();
					
			}
		}
		// row 2: Directors(1)
		else if (row == 2) {
			if (fundamentalData.getDirectors().getMembers().size() < 2) {
				return "----";
			}
			if (fundamentalData.getDirectors().getMembers().get(1) != null) {
				return fundamentalData.getDirectors().getMembers().get(1).getName();
			}
		}
		// row 3: (日期)
		else if (row == 3) {
			
			// Rows 3 and 4 format the listing date and fiscal year end with the Y_M_D3 date
			// format.
			return PriceFormatter.formatDate(fundamentalData.getCompanyProfile().getListingDate(),
					PriceFormatter.DateFormat.Y_M_D3);
		}
		// row 4: (年度、月份)
		else if (row == 4) {
			Integer fiscalYearEnd = new Integer(0);
			return PriceFormatter.formatDate(Integer.valueOf(fundamentalData.getCompanyProfile().getFiscalYearEnd()).intValue(),
					PriceFormatter.DateFormat.Y_M_D3);
		}
		else if (row == 5) {
			if (fundamentalData.getCompanyProfile().getIndustry() != null && !fundamentalData.getCompanyProfile().getIndustry().equals("")) {
				return fundamentalData.getCompanyProfile().getIndustry();
			} else {
				return "----";
			}
		}
		else if (row == 6) {
			if (fundamentalData.getCompanyProfile().getSector() != null && !fundamentalData.getCompanyProfile().getSector().equals("")) {
				return fundamentalData.getCompanyProfile().getSector();
			} else {
				return "----";
			}
		}
		else if (row == 7) {
			if (fundamentalData.getCompanyProfile().getAddress() != null && !fundamentalData.getCompanyProfile().getAddress().equals("")) {
				// US addresses are returned unchanged. Others are fitted to the value column: a
				// 1080 px screen gives (1080 / 3) * 2 = 720 px, and the trend product subtracts
				// the left padding times density, rounded, e.g. 10 × 2.0 + 0.5 gives 20, leaving
				// 700 px.
				if(SystemUtils.isUsMarket(marketInfo.getExchange()))
					return fundamentalData.getCompanyProfile().getAddress();
				else if(!Quadetec.isTrendProduct())	{
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2;
					return PriceFormatter.fitText(fundamentalData.getCompanyProfile().getAddress(), width, textView.getTextSize());
				}
				else {
					float mScale = getResources().getDisplayMetrics().density;
					int lineLeftGap = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding) * mScale + 0.5f);
					
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2 - lineLeftGap;
					return PriceFormatter.fitText(fundamentalData.getCompanyProfile().getAddress(), width, textView.getTextSize());
				}
			} else {
				return "----";
			}
		
		}
		else if (row == 8) {
			if (fundamentalData.getCompanyProfile().getDescription() != null && !fundamentalData.getCompanyProfile().getDescription().equals("")) {
				// The description is fitted with fitText outside the trend product and wrapped by
				// wrapLongText inside it.
				if(!Quadetec.isTrendProduct()){
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2;
					return PriceFormatter.fitText(fundamentalData.getCompanyProfile().getDescription(), width, textView.getTextSize());
				}
				else{
					float mScale = getResources().getDisplayMetrics().density;
					int lineLeftGap = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding) * mScale + 0.5f);
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2 - lineLeftGap;
					return wrapLongText(fundamentalData.getCompanyProfile().getDescription(), width, textView.getTextSize());
				}
	
			} else {
				return "----";
			}
		}
		else if (row == 9) {
			Float number = Float.valueOf(0.0F);
			// The share count is truncated to an int; a value that truncates to zero shows '----'.
			int sharesIssued = Float.valueOf(fundamentalData.getCompanyProfile().getSharesIssued()).intValue();
			String str_number = String.valueOf(sharesIssued);
			if(sharesIssued==number.intValue())
				str_number = "----";
			return str_number;
		}
		else if (row == 10) {
			// Above 100,000,000 the count is divided by that and shown with two decimals plus the
			// billion string, e.g. 250,000,000 gives '2.50' and the string; smaller counts print
			// with two decimals.
			if (fundamentalData.getCompanyProfile().getShares() > 100000000) {
				String shares = "" + String.format("%.2f",  fundamentalData.getCompanyProfile().getShares() / 100000000);
				shares += Quadetec.getAppContext().getString(R.string.billion);
				return shares;
			} else {
				return "" + String.format("%.2f", fundamentalData.getCompanyProfile().getShares()); 
			}
		}
		
		//row 11: 市值
		else if (row == 11) {
			// US market value is the revenue field times the close price; elsewhere shares times
			// close price divided by 10. Example outside the US: 2,000,000,000 shares at 50 gives
			// 10,000,000,000, shown as '100.00' plus the billion string.
			float shares = fundamentalData.getCompanyProfile().getShares();
			float revs = fundamentalData.getCompanyProfile().getRevenue();
			float price = stockInfo.realtime.getClosePrice();
			float marketValue = shares * price;
			if(SystemUtils.isUsMarket(stockInfo.getExchange())) marketValue = revs * price;
			else marketValue = shares * price / 10;
			
			
			if (marketValue > 100000000) {
				String mv = "" + String.format("%.2f",  marketValue / 100000000);
				mv += Quadetec.getAppContext().getString(R.string.billion);
				return mv;
			} else {
				return "" + String.format("%.2f", marketValue);
			}
		}
		else if (row == 12) {
			// PE shows '----' when it is NaN or infinite or the ratios have no report date.
			float PE = fundamentalData.getRatios().getPe();
			if (Float.isNaN(PE) || Float.isInfinite(PE) || fundamentalData.getRatios().getReportDate() == 0) {
				return "----";
			}
			return PriceFormatter.formatRatio(PE);
		}
		else if (row == 13) {
			// Uses the close price, or the last price when the close is zero or negative, divided
			// by getPe(). Non-negative results are truncated to two decimals, e.g. 3.149 gives
			// floor(314.9) / 100 = 3.14; both branches of the ternary format the same expression.
			float price = stockInfo.realtime.getClosePrice();
			if (price <= 0) {
				price = stockInfo.realtime.getLastPrice();
			}
			float peg = price / fundamentalData.getRatios().getPe();
			if ((Float.isNaN(peg) || Float.isInfinite(peg) || fundamentalData.getRatios().getReportDate() == 0) || price == 0) {
				return "----";
			}
			return peg >= 0 ? String.format("%.2f", Math.floor(peg * 100) / 100.0) : String.format("%.2f", Math.floor(peg * 100) / 100.0);
		}
		else if (row == 14) {
			if (fundamentalData.getCompanyProfile().getSummary() != null && !fundamentalData.getCompanyProfile().getSummary().equals("")) {
				if(SystemUtils.isUsMarket(marketInfo.getExchange())){
					return fundamentalData.getCompanyProfile().getSummary();
				}
				else if(!Quadetec.isTrendProduct())	{
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2;
					return PriceFormatter.fitText(fundamentalData.getCompanyProfile().getSummary(), width, textView.getTextSize());
				}
				else {
					float mScale = getResources().getDisplayMetrics().density;
					int lineLeftGap = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding) * mScale + 0.5f);
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2 - lineLeftGap;
					return wrapLongText(fundamentalData.getCompanyProfile().getSummary(),  width, textView.getTextSize());
				}
	

			} else {
				return "----";
			}
		}
		return "----";
	}
	/**
	 * Returns the value text for row n of the US profile table (labelsUs). Rows 3 and 6 are fixed
	 * '----'. Large numbers are scaled by the thresholds below, with unit strings from resources
	 * appended after a space.
	 */
	private String getRevenueText(int row, TextView textView) {
		if (row == 0) {
			if (fundamentalData.getCompanyProfile().getDescription() != null && !fundamentalData.getCompanyProfile().getDescription().equals("")) {
				if(!Quadetec.isTrendProduct()){
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2;
					return PriceFormatter.fitText(fundamentalData.getCompanyProfile().getDescription(), width, textView.getTextSize());
				}
				else{
					int lineLeftGap = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding) * getResources().getDisplayMetrics().density + 0.5f);
					int width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()/3)*2 - lineLeftGap;
					return wrapLongText(fundamentalData.getCompanyProfile().getDescription(), width, textView.getTextSize());
				}
	
			} else {
				return "----";
			}
		} 
		else if (row == 1) {
			Float number = Float.valueOf(0.0F);
			int sharesIssued = Float.valueOf(fundamentalData.getCompanyProfile().getSharesIssued()).intValue();
			String str_number = String.valueOf(sharesIssued);
			if(sharesIssued==number.intValue())
				str_number = "----";
			return str_number;
		}
		else if (row == 2) {
			// Revenue above 1,000,000,000 is shown in units of 10^9 with the rev_ten_billion
			// string, above 1,000,000 in millions, and smaller values raw with two decimals, NaN
			// giving '----'. Example: 2,500,000,000 gives '2.50' plus the unit.
			if (fundamentalData.getCompanyProfile().getRevenue() > 1000000000) {
				String rev = "" + String.format("%.2f", fundamentalData.getCompanyProfile().getRevenue()/1000000000);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_ten_billion);
				return rev;
			}else if(fundamentalData.getCompanyProfile().getRevenue() > 1000000){
				String rev = "" + String.format("%.2f", fundamentalData.getCompanyProfile().getRevenue()/1000000);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_million);
				return rev;
			} else {
				float m_revs = fundamentalData.getCompanyProfile().getRevenue();
				if (Float.isNaN(m_revs)) {
					return "----";
				} else {
					return "" + String.format("%.2f", m_revs);
				}
			}
		} 
		else if (row == 3) {
			return "----";
		} 
		else if (row == 4) {
			// Revenue field times close price, bucketed by open ranges: (1, 1000) raw, (1e3, 1e6)
			// thousands, (1e6, 1e9) millions, (1e9, 1e12) the rev_ten_billion unit, (1e12, 1e15)
			// trillions. A value on a boundary, such as exactly 1000, or outside all ranges is
			// printed unscaled. Example: 4,200,000 gives '4.20' plus rev_million.
			float shares = fundamentalData.getCompanyProfile().getShares();
			float revs = fundamentalData.getCompanyProfile().getRevenue();
			float price = stockInfo.realtime.getClosePrice();
			float r_price = revs * price;
			// NaN products and a zero price show '----' before any bucketing.
			if (Float.isNaN(r_price) || (price == 0)) {
				return "----";
			}
			
			if (r_price > 1 && r_price < 1000){
				return "" + String.format("%.2f", r_price);
			}
			else if(r_price > 1000 && r_price < 1000000)
			{
				String rev = "" + String.format("%.2f", r_price/1000);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_thousand);
				return rev;
			}
			else if(r_price > 1000000 && r_price < 1000000000)
			{
				String rev = "" + String.format("%.2f", r_price/1000000);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_million);
				return rev;
			}
			else if(r_price > 1000000000 && r_price < 1000000000000L)
			{
				String rev = "" + String.format("%.2f", r_price/1000000000);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_ten_billion);
				return rev;
			}
			
			else if(r_price > 1000000000000L && r_price < 1000000000000000L)
			{
				String rev = "" + String.format("%.2f", r_price/1000000000000L);
				rev += " " + Quadetec.getAppContext().getString(R.string.rev_trillion);
				return rev;
			}
			
			else{
				String rev = "" + String.format("%.2f", r_price);
				return rev;
			}
		} 
		else if (row == 5) {
			float PE = fundamentalData.getRatios().getPe();
			if (Float.isNaN(PE) || Float.isInfinite(PE) || fundamentalData.getRatios().getReportDate() == 0) {
				return "----";
			}
			return PriceFormatter.formatRatio(PE);
		} 
		else if (row == 6) {
			return "----";
		} 
		else if (row == 7) {
			float price = stockInfo.realtime.getClosePrice();
			if (price <= 0) {
				price = stockInfo.realtime.getLastPrice();
			}
			// Price over PE as in getOverviewText row 13; negative results are formatted with two
			// decimals without truncation.
			float peg = price / fundamentalData.getRatios().getPe();
			if ((Float.isNaN(peg) || Float.isInfinite(peg) || fundamentalData.getRatios().getReportDate() == 0) || price == 0) {
				return "----";
			}
			return peg >= 0 ? String.format("%.2f", Math.floor(peg * 100) / 100.0) : String.format("%.2f", 100*peg/100);
		} 
		else if (row == 8) {
			// Only US summaries are returned, with each U+0092 character replaced by an
			// apostrophe; a non-empty summary elsewhere reaches the final '----'.
			if (fundamentalData.getCompanyProfile().getSummary() != null && !fundamentalData.getCompanyProfile().getSummary().equals("")) {
				if(SystemUtils.isUsMarket(marketInfo.getExchange())){
					
					Log.e("Robin","return faData.getCompanyProfile().getSummary();");
					return fundamentalData.getCompanyProfile().getSummary().replaceAll("\u0092", "'");
				}
				
			} else {
				return "----";
			}
		}
		return "----";
	}
	/**
	 * Returns row n of the China profile table (labelsExchange): auditor, transfer agent and
	 * lawyer strings, officer names found by title, founded and listed dates, and employee count.
	 * Officer rows pass each member's title through TitleTranslator, compare it with the chairman,
	 * gm or secretary string resource and return the first match's name.
	 */
	private String getManagementText(int row, TextView textView) {
		if (row == 0) {
			if (fundamentalData.getCorporateInfo().getAuditor() != null && !fundamentalData.getCorporateInfo().getAuditor().equals("")) {
				return fundamentalData.getCorporateInfo().getAuditor();
			} else
				return "----";
		} else if (row == 1) {
			if (fundamentalData.getCorporateInfo().getTransferAgent() != null && !fundamentalData.getCorporateInfo().getTransferAgent().equals("")) {
				return fundamentalData.getCorporateInfo().getTransferAgent();
			} else
				return "----";
		} else if (row == 2) {
			if (fundamentalData.getCorporateInfo().getLawyer() != null && !fundamentalData.getCorporateInfo().getLawyer().equals("")) {
				return fundamentalData.getCorporateInfo().getLawyer();
			} else
				return "----";
		}
		// Chairman
		else if (row == 3) {
			if (!fundamentalData.getManagement().getMembers().isEmpty()) {
				List<?> faCMList = fundamentalData.getManagement().getMembers();
				for (int i = 0; i < faCMList.size(); i++) {
					if (getResources().getString(R.string.chairman).equals(TitleTranslator.getInstance().translate(((FinancialStatements.Officer) faCMList.get(i)).getTitle()))) {
						return ((FinancialStatements.Officer) faCMList.get(i)).getName();
					}
				}
				return "----";
			} else {
				return "----";
			}
		} else if (row == 4){
			 // The general-manager row needs at least two members and the secretary row at least
			 // three before searching; smaller lists give '----'.
			 if(!fundamentalData.getManagement().getMembers().isEmpty() && fundamentalData.getManagement().getMembers().size()>=2){
				 List<?> faCMList = fundamentalData.getManagement().getMembers();
		        for(int i=0;i<faCMList.size() ;i++){
		          if(getResources().getString(R.string.gm).equals(TitleTranslator.getInstance().translate(((FinancialStatements.Officer) faCMList.get(i)).getTitle()))){
		            return ((FinancialStatements.Officer) faCMList.get(i)).getName();
		          }
		        }  
		        return "----";
		      }   
		      return "----";
		}
		else if (row == 5){
		      if(!fundamentalData.getManagement().getMembers().isEmpty() && fundamentalData.getManagement().getMembers().size()>=3){
		    	  List<?> faCMList = fundamentalData.getManagement().getMembers();
		        for(int i=0;i<faCMList.size() ;i++){
		          if(getResources().getString(R.string.secretary).equals(TitleTranslator.getInstance().translate(((FinancialStatements.Officer) faCMList.get(i)).getTitle()))){
		            return ((FinancialStatements.Officer) faCMList.get(i)).getName();
		          }
		        }  
		        return "----";
		      }   
		      return "----";
		}
		else if (row == 6){
			// An empty formatted date shows '----'.
			if(PriceFormatter.formatDate(fundamentalData.getCorporateInfo().getFoundedDate(),
						PriceFormatter.DateFormat.Y_M_D3).equals("")) 
				return "----";
			return PriceFormatter.formatDate(fundamentalData.getCorporateInfo().getFoundedDate(),
					PriceFormatter.DateFormat.Y_M_D3);
		}
		else if (row == 7){
			if(PriceFormatter.formatDate(fundamentalData.getCorporateInfo().getListedDate(),
						PriceFormatter.DateFormat.Y_M_D3).equals("")) 
				return "----";
			return PriceFormatter.formatDate(fundamentalData.getCorporateInfo().getListedDate(),
					PriceFormatter.DateFormat.Y_M_D3);
		}
		else if (row == 8){
			// Zero or NaN employees show '----'; otherwise the count is printed with no decimals,
			// e.g. 12345.0 gives '12345'.
			if(fundamentalData.getCorporateInfo().getEmployees() == 0 || Double.isNaN(fundamentalData.getCorporateInfo().getEmployees())){
				return "----";
			}
			else
				return String.format("%.0f", fundamentalData.getCorporateInfo().getEmployees());
		}
		return "----";
	}

    static String title;
    SparseArray<Float> previousDividends;

    FontFitTextView captionText;
    View chartView;

    /**
     * Cell references for one list row, filled by getView for the current section.
     * FundamentalAdapter creates a new one per call and stores it as the row's tag;
     * DividendsAdapter reads it back from recycled rows.
     */
    class RowHolder {
        LinearLayout row;
        fa_item_2r item1;
        fa_item_2r_2 item2;
        TextView cell1;
        TextView cell2;
        TextView cell3;
        TextView cell4;
        TextView cell5;
        TextView cell6;
        TextView cell7;
        FontFitTextView cell8;
        FontFitTextView cell9;
        FontFitTextView cell10;
        FontFitTextView cell11;
        FontFitTextView cell12;
        FontFitTextView cell13;
        FontFitTextView cell14;
        FontFitTextView cell15;
        FontFitTextView cell16;
        FontFitTextView cell17;
        FontFitTextView cell18;
        FontFitTextView cell19;
        FontFitTextView cell20;
        FontFitTextView cell21;
        MarqueeTextView marquee1;
        MarqueeTextView marquee2;

        FrameLayout cellFrame;
        ListViewItemScroll itemScroll;
    }


    /**
     * Row source for every section except Dividend_US. getCount derives the row count from the
     * section and its list; getView inflates a fresh row layout on each call (convertView is used
     * only in fallback cases), sizes the cells, then fills them. The adapter reads the outer
     * view's fields directly, so lists and flags have to be loaded before it is attached or
     * notified.
     */
    private class FundamentalAdapter extends BaseAdapter {
        private Section section;
        private LayoutInflater inflater;
        /**
         * Cursors for the merged dividend rows: recordIndex walks dividendInfos, pointIndex walks
         * dividendSplits, and skipCount counts rows without a matching yield. They carry state
         * from one getView call to the next and reset only when row 0 is drawn, so a row's content
         * depends on the rows drawn before it.
         */
        private int recordIndex;
        private int pointIndex;
        private int skipCount;
        /**
         * Sub-page index from createView; in the board section 0 is changes and 1 holdings.
         */
        private int dividendSubType;

        public FundamentalAdapter(Section s, Context context, int i) {
            section = s;
            inflater = LayoutInflater.from(context);
            dividendSubType = i;
        }

        /**
         * Row count per section, read from the outer lists and flags at the moment the list asks.
         */
        @Override
        public int getCount() {
            int cnt = 0;
            switch (section) {

                case Company_Profile:
                    Log.d("ss", "getCount()");
                    // Profile row count depends on the layout: the compact layout has the nine US
                    // titles plus a summary row; the product layout has nine titles, one heading
                    // row and one row per product; otherwise the fifteen profileLabels.
                    if (Quadetec.isCompactLayout()) return labelsUs.length + 1;
                    else if (Quadetec.hasProductProfile())
                        return labelsExchange.length + 1 + companyProducts.size();
                    else return profileLabels.length;
                case Holders:
                    cnt = holders.size();
                    return cnt;
                case Board_Member_Holding_Transfer:
                    switch (dividendSubType) {
                        case 0:
                            cnt = boardChanges.size();
                            break;
                        case 1:
                            // Board holdings: the member list is counted when the latest period's
                            // value exceeds the prior one, otherwise the alternate list.
                            if (fundamentalData.getLatestPeriod().getValue() > fundamentalData.getPriorPeriod().getValue())
                                cnt = boardMembers.size();
                            else
                                cnt = boardMembersAlt.size();
                            break;
                    }
                    return cnt;
                case Board_Holding_Pledge:
                    return holdingPledgeList.size();
                case Company_Product:
                    cnt = companyProducts.size();
                    return cnt;
                case Investment:
                    return investmentList.size();
                case Dividend_Split:
                    // A fixed five rows; getView fills them from the merged split and yield data.
                    cnt = 5;
                    return cnt;
                case Dividend_Info:
                    switch (dividendInfoMode) {
                        case 0:
                            return dividendDateLabels.length;
                        case 1:
                            // Modes 1 and 2 drop their last row, the tax-credit title, unless
                            // gradient headers are in use.
                            if (Quadetec.useGradientHeaders()) return cancelPowerDateLabels.length;
                            else return cancelPowerDateLabels.length - 1;
                        case 2:
                            if (Quadetec.useGradientHeaders()) return cancelFixDateLabels.length;
                            else return cancelFixDateLabels.length - 1;
                        case 3:
                            return cashIncreaseDateLabels.length;
                        case 4:
                            return taxCreditLabels.length;
                        case 5:
                            return 5;
                        default:
                            return 0;
                    }
                case Revenues_In_Millions:
                    // US symbols: up to 12 rows expanded and 5 collapsed. China symbols: up to 8.
                    // Others: half the rows by integer division, e.g. 25 rows give 12.
                    if (SystemUtils.isUsMarket(stockInfo.getSymbol())) {
                        if (revenueExpanded) {
                            if (periodData.size() > 12)
                                return 12;
                            else
                                return periodData.size();
                        } else {
                            if (periodData.size() > 5)
                                return 5;
                            else
                            return periodData.size();
                        }
                    } else if (SystemUtils.isChinaMarket(stockInfo.getSymbol())) {
                        if (periodData.size() >= 8)
                            return 8;
                        else if (periodData.size() < 8)
                            return periodData.size();
                    }
                    if (periodData.size() > 0) return periodData.size() / 2;
                    else return 0;

                case Quarterly_EPS:
                    // Up to 12 quarterly rows or 5 yearly rows.
                    if (epsExpanded) {
                        if (columnSpecs.size() <= 12)
                            return columnSpecs.size();
                        else
                            return 12;
                    }
                    else {
                        if (columnSpecs.size() <= 5)
                            return columnSpecs.size();
                        else
                            return 5;
                    }
                case Dividend:
                    return dividendLabels.length;
            }
            return 0;
        }

        /**
         * Items are just their positions; rows are built from the outer lists, not from item
         * objects.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds one row: inflates and sizes the section's row layout, tags it with a new
         * RowHolder, then fills the cells in a second switch on the same section.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            RowHolder holder = new RowHolder();
            String quarterRange = null;
            View view;

            switch (section) {
                case Holders:
                    view = inflater.inflate(R.layout.fa_listitem_1_2_1, null);
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    break;
                case Company_Product:
                    view = inflater.inflate(R.layout.fa_listitem_1_2_2, null);
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    break;
                case Dividend_Split:
                    view = inflater.inflate(R.layout.fa_listitem_1_4, null);
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    holder.cell3 = (TextView) view.findViewById(R.id.fa_textview03);
                    holder.cell4 = (TextView) view.findViewById(R.id.fa_textview04);
                    holder.cell5 = (TextView) view.findViewById(R.id.fa_textview05);
                    break;
                case Dividend_Info:
                    view = inflater.inflate(R.layout.fa_listitem_1_5, null);
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    holder.cell3 = (TextView) view.findViewById(R.id.fa_textview03);
                    holder.cell4 = (TextView) view.findViewById(R.id.fa_textview04);
                    holder.cell5 = (TextView) view.findViewById(R.id.fa_textview05);
                    break;
                // Revenue rows: the first column is four text sizes wide (3.5 in the Taiwan
                // market) and three equal columns come from the rest, e.g. 1080 px and 40 px give
                // 160 px and 306 px; cells 9 to 21 all take that width and the row strip scrolls
                // under the header.
                case Revenues_In_Millions: {
                    if (Quadetec.isTrendProduct()) {
                        view = inflater.inflate(R.layout.fa_listitem_1_6_trendpower, null);
                    } else {
                        view = inflater.inflate(R.layout.fa_listitem_1_6, null);
                    }

                    holder.cellFrame = (FrameLayout) view.findViewById(R.id.linearHead);

                    holder.cell8 = (FontFitTextView) view.findViewById(R.id.fa_textview01);
                    holder.cell9 = (FontFitTextView) view.findViewById(R.id.fa_textview02);
                    holder.cell10 = (FontFitTextView) view.findViewById(R.id.fa_textview03);
                    holder.cell11 = (FontFitTextView) view.findViewById(R.id.fa_textview04);

                    holder.cell12 = (FontFitTextView) view.findViewById(R.id.fa_textview05);
                    holder.cell13 = (FontFitTextView) view.findViewById(R.id.fa_textview06);
                    holder.cell14 = (FontFitTextView) view.findViewById(R.id.fa_textview07);

                    holder.cell15 = (FontFitTextView) view.findViewById(R.id.fa_textview08);

                    holder.cell16 = (FontFitTextView) view.findViewById(R.id.fa_textview09);
                    holder.cell17 = (FontFitTextView) view.findViewById(R.id.fa_textview10);
                    holder.cell18 = (FontFitTextView) view.findViewById(R.id.fa_textview11);

                    holder.cell19 = (FontFitTextView) view.findViewById(R.id.fa_textview12);

                    holder.cell20 = (FontFitTextView) view.findViewById(R.id.fa_textview13);
                    holder.cell21 = (FontFitTextView) view.findViewById(R.id.fa_textview14);

                    int screenWidth = ((Activity) context).getWindowManager().
                            getDefaultDisplay().getWidth();
                    int cellWidth, earningWidth;

                    if (!Quadetec.isTaiwanMarket())
                        earningWidth = (int) (4 * getResources().
                                getDimension(R.dimen.q98_text_size));
                    else
                        earningWidth = (int) (3.5 * getResources().
                                getDimension(R.dimen.q98_text_size));

                    cellWidth = (screenWidth - earningWidth) / 3;

                    holder.cellFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

                    holder.cell8.setLayoutParams(new LinearLayout.LayoutParams(earningWidth, rowHeight));
                    holder.cell9.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell10.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell11.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));

                    holder.cell12.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell13.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell14.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell15.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));

                    holder.cell16.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell17.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell18.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell19.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell20.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell21.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    break;
                }
                case Board_Member_Holding_Transfer:
                    switch (dividendSubType) {
                        case 0:
                            view = inflater.inflate(R.layout.fa_listitem_1_8, null);
                            holder.item1 = (fa_item_2r) view.findViewById(R.id.fa_item);
                            break;
                        case 1:
                            view = inflater.inflate(R.layout.fa_listitem_1_8_2, null);
                            holder.item2 = (fa_item_2r_2) view
                                    .findViewById(R.id.fa_item_2);
                            break;
                        // Other sub-indexes reuse convertView as it is.
                        default:
                            view = convertView;
                            break;
                    }
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    break;
                // Pledge rows use the same widths as the pledge header in createView, e.g. 180,
                // 300, 300, 300, 600 and 600 px on a 1080 px screen with 40 px text.
                case Board_Holding_Pledge: {
                    view = inflater.inflate(R.layout.fa_cn_listitem_1_2, null);
                    holder.row = (LinearLayout) view.findViewById(R.id.linearLayout1);
                    holder.marquee1 = (MarqueeTextView) view.findViewById(R.id.fa_textview01);
                    holder.marquee2 = (MarqueeTextView) view.findViewById(R.id.fa_textview02);
                    holder.cell3 = (TextView) view.findViewById(R.id.fa_textview03);
                    holder.cell4 = (TextView) view.findViewById(R.id.fa_textview04);
                    holder.cell5 = (TextView) view.findViewById(R.id.fa_textview05);
                    holder.cell6 = (TextView) view.findViewById(R.id.fa_textview06);

                    int screenWidth2 = ((Activity) context).getWindowManager().
                            getDefaultDisplay().getWidth();
                    int cellWidth2, earningWidth2;
                    earningWidth2 = (int) (4.5 * getResources().
                            getDimension(R.dimen.q98_text_size));

                    cellWidth2 = (screenWidth2 - earningWidth2) / 3;

                    holder.row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                    if (Quadetec.isTrendProduct()) {
                        holder.itemScroll = (ListViewItemScroll) view.findViewById(R.id.linear_item_scroll);
                        // In the trend product the row's own scroll strip reports its state into
                        // firstLoad.
                        holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
                            @Override
                            public void onScrollStateChanged(ListViewItemScroll itemScroll, int newState) {
                                if (newState == 0) {
                                    firstLoad = true;
                                } else if (newState == 2) {
                                    firstLoad = false;
                                }
                            }

                            @Override
                            public void onScrollEnd() {

                            }

                            @Override
                            public void onScrolled(int deltaX, int deltaY, int scrollOffsetX, int scrollOffsetY) {

                            }
                        });
                    }

                    holder.marquee1.setLayoutParams(new LinearLayout.LayoutParams(earningWidth2, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.marquee2.setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell3.setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell4.setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell5.setLayoutParams(new LinearLayout.LayoutParams(cellWidth2 * 2, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell6.setLayoutParams(new LinearLayout.LayoutParams(cellWidth2 * 2, LinearLayout.LayoutParams.MATCH_PARENT));
                    break;
                }
                // Investment rows use the same widths as the investment header: a 4.5-text-size
                // name column, three equal columns and three at 1.5 times that width.
                case Investment: {
                    view = inflater.inflate(R.layout.fa_cn_listitem_1_3, null);
                    holder.row = (LinearLayout) view.findViewById(R.id.linearLayout1);
                    holder.marquee1 = (MarqueeTextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    holder.cell3 = (TextView) view.findViewById(R.id.fa_textview03);
                    holder.cell4 = (TextView) view.findViewById(R.id.fa_textview04);
                    holder.cell5 = (TextView) view.findViewById(R.id.fa_textview05);
                    holder.cell6 = (TextView) view.findViewById(R.id.fa_textview06);
                    holder.cell7 = (TextView) view.findViewById(R.id.fa_textview07);

                    int screenWidth = ((Activity) context).getWindowManager().
                            getDefaultDisplay().getWidth();
                    int cellWidth, earningWidth;
                    earningWidth = (int) (4.5 * getResources().
                            getDimension(R.dimen.q98_text_size));

                    cellWidth = (screenWidth - earningWidth) / 3;

                    holder.row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                    holder.marquee1.setLayoutParams(new LinearLayout.LayoutParams(earningWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell2.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell3.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell4.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell5.setLayoutParams(new LinearLayout.LayoutParams((int) (cellWidth * 1.5f), LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell6.setLayoutParams(new LinearLayout.LayoutParams((int) (cellWidth * 1.5f), LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell7.setLayoutParams(new LinearLayout.LayoutParams((int) (cellWidth * 1.5f), LinearLayout.LayoutParams.MATCH_PARENT));

                    if (Quadetec.isTrendProduct()) {
                        holder.itemScroll = (ListViewItemScroll) view.findViewById(R.id.linear_item_scroll);
                        holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
                            @Override
                            public void onScrollStateChanged(ListViewItemScroll itemScroll, int newState) {
                                if (newState == 0) {
                                    firstLoad = true;
                                } else if (newState == 2) {
                                    firstLoad = false;
                                }
                            }

                            @Override
                            public void onScrollEnd() {

                            }

                            @Override
                            public void onScrolled(int deltaX, int deltaY, int scrollOffsetX, int scrollOffsetY) {

                            }
                        });
                    }
                    break;
                }
                case Dividend:
                    view = inflater.inflate(R.layout.fa_cn_listitem_1_4, null);
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    break;
                case Company_Profile: {
                    view = inflater.inflate(R.layout.fa_listitem_1_1, null);
                    holder.row = (LinearLayout) view.findViewById(R.id.linear_company_item);
                    holder.marquee1 = (MarqueeTextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    holder.cell3 = (TextView) view.findViewById(R.id.fa_textview03);

                    // In the trend product, rows that can hold several lines use wrap-content
                    // height with the left padding as top and bottom margins; US row 5 takes the
                    // header2 height and US row 0 wraps with a list-item minimum height. Outside
                    // the trend product the row fills its parent with weight 1.
                    if (Quadetec.isTrendProduct()) {
                        if ((Quadetec.isTaiwanMarket()) && (pos == 7 || pos == 8 || pos == 12 || pos == 14) ||
                                (Quadetec.isChinaMarket()) && (pos == 1) ||
                                (Quadetec.isUsMarket()) && (pos == 9)) {

                            int top = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding)
                                    * getResources().getDisplayMetrics().density + 0.5f);

                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params3.setMargins(0, top, 0, top);

                            holder.row.setLayoutParams(params3);
                        } else if ((Quadetec.isUsMarket()) && pos == 5) {
                            int headerHeight = (int) getResources().getDimension(R.dimen.q98_listview_header2_height);
                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headerHeight);
                            holder.row.setLayoutParams(params3);
                        } else if ((Quadetec.isUsMarket()) && pos == 0) {
                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            holder.row.setLayoutParams(params3);
                            holder.row.setMinimumHeight((int) getResources().getDimension(R.dimen.q98_listview_item_height));
                        }
                    } else {
                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        params3.setMargins(0, 0, 0, 0);
                        holder.row.setLayoutParams(params3);
                    }
                    break;
                }
                case Quarterly_EPS:
                    view = inflater.inflate(R.layout.fa_listitem_eps, null);
                    holder.cell8 = (FontFitTextView) view.findViewById(R.id.fa_textview01);
                    holder.cell9 = (FontFitTextView) view.findViewById(R.id.fa_textview02);
                    holder.cell10 = (FontFitTextView) view.findViewById(R.id.fa_textview03);
                    holder.cell11 = (FontFitTextView) view.findViewById(R.id.fa_textview04);

                    // In the trend product EPS rows get the same four-text-size first column and
                    // three equal columns as the EPS header, with white text on black.
                    if (Quadetec.isTrendProduct()) {
                        int screenWidth = getDisplayWidth(), cellWidth, earningWidth;
                        earningWidth = (int) (4 * getResources().
                                getDimension(R.dimen.q98_text_size));
                        cellWidth = (screenWidth - earningWidth) / 3;
                        holder.cell8.setLayoutParams(new LinearLayout.LayoutParams(earningWidth, rowHeight));
                        holder.cell9.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                        holder.cell10.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                        holder.cell11.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));

                        styleHeader(holder.cell8, false);
                        styleHeader(holder.cell9, false);
                        styleHeader(holder.cell10, false);
                        styleHeader(holder.cell11, false);

                        holder.itemScroll = (ListViewItemScroll) view.findViewById(R.id.linear_item_scroll);
                        holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
                            @Override
                            public void onScrollEnd() {

                            }

                            @Override
                            public void onScrolled(int deltaX, int deltaY, int scrollOffsetX, int scrollOffsetY) {

                            }

                            @Override
                            public void onScrollStateChanged(ListViewItemScroll itemScroll, int newState) {

                            }
                        });
                    }
                    break;
                default:
                    view = convertView;
                    break;
            }

            // Every row carries its holder as the tag, including rows reused in the fallback case.
            view.setTag(holder);

            switch (section) {
                case Holders:

                    holder.cell1.setText(holders.get(pos).getName());

                    // Ratios are stored as fractions and scaled to percentages, e.g. 0.125 becomes
                    // 12.5.
                    holder.cell2.setText(PriceFormatter.formatPercent((holders.get(pos)
                                    .getRatio() * 100.0f),
                            true, false));

                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.cell1, false);
                        styleHeader(holder.cell2, false);
                    } else {
                        holder.cell1.setTextColor(Color.BLUE);
                        holder.cell2.setTextColor(Color.RED);
                    }

                    break;
                case Company_Product:

                    holder.cell1.setText(companyProducts.get(pos).getName());

                    holder.cell2.setText(PriceFormatter.formatPercent(
                            (companyProducts.get(pos).getRatio() * 100.0f), true,
                            false));
                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.cell1, false);
                        styleHeader(holder.cell2, false);
                    } else {
                        holder.cell1.setTextColor(Color.BLUE);
                        holder.cell2.setTextColor(Color.RED);
                    }

                    break;
                case Dividend_Split: {
                    // max is the later of the summary and policy dates; a split newer than both is
                    // shown first.
                    int max = fundamentalData.getDividendSummary().getDate() > fundamentalData.getDividendPolicy().getDate()
                            ? fundamentalData.getDividendSummary().getDate() : fundamentalData.getDividendPolicy().getDate();
                    // Drawing row 0 restarts the cursors, so a full redraw from the top rebuilds
                    // the merge from scratch.
                    if (pos == 0) {
                        recordIndex = 0;
                        pointIndex = 0;
                        skipCount = 0;
                    }

                    holder.cell2.setTextColor(ColorPalette.neutralColorAlt);
                    holder.cell3.setTextColor(ColorPalette.neutralColorAlt);
                    holder.cell4.setTextColor(ColorPalette.neutralColorAlt);

                    // While yield rows remain (dividendInfos plus rows skipped so far), each row
                    // is matched to a yield year. With no splits, the newer of the summary and
                    // policy records fills the dividend cells. Otherwise row 0 shows the newest
                    // split when it is newer than both; later rows search splits from the
                    // pointIndex cursor for one whose year, taken from its date minus one year
                    // field (date - 512), equals the yield point's year; row 0 otherwise uses the
                    // newer of summary and policy.
                    if (dividendInfos.size() + skipCount > pos) {
                        if (dividendSplits.size() == 0) {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    dividendInfos.get(dividendInfos.size() - pos - 1).getDate(),
                                    PriceFormatter.DateFormat.Year));
                            if (fundamentalData.getDividendSummary().getDate() >= fundamentalData.getDividendPolicy().getDate()) {
                                holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getCashDividend()));
                                holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getStockDividend()));
                                holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getTotalDividend()));
                            } else {
                                holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getCashDividend()));
                                holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getStockDividend()));
                                holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getTotalDividend()));
                            }
                        } else if (dividendSplits.get(dividendSplits.size() - 1).getDate() > max && pos == 0) {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendSplits().getEntries().get(dividendSplits.size() - 1).getDate() - 512,
                                    PriceFormatter.DateFormat.Year));
                            holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getCashDividend()));
                            holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getStockDividend()));
                            holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getTotalDividend()));

                            if (dividendInfos.size() - 1 != pos) {
                                pointIndex++;
                            }
                        } else if (pos != 0) {
                            // Scanning back from the split cursor: an equal year fills the row and
                            // advances the cursor, and a split with a later year is stepped over
                            // by advancing the cursor.
                            for (int index = dividendSplits.size() - 1 - pointIndex; index >= 0; index--) {
                                if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                        dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year))
                                        == Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                        dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year))) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                            fundamentalData.getDividendSplits().getEntries().get(index).getDate() - 512,
                                            PriceFormatter.DateFormat.Year));
                                    holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));
                                    pointIndex++;
                                    break;
                                }
                                if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                        dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year))
                                        > Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                        dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year))) {
                                    pointIndex++;
                                }
                            }
                        } else if (fundamentalData.getDividendSummary().getDate() >= fundamentalData.getDividendPolicy().getDate()) {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendSummary().getDate() - 512, PriceFormatter.DateFormat.Year));
                            holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getCashDividend()));
                            holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getStockDividend()));
                            holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getTotalDividend()));
                            // If the record's year is not after the newest split's year, the
                            // cursor moves past that split so it is not shown twice, except on the
                            // last yield row.
                            if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendSummary().getDate() - 512, PriceFormatter.DateFormat.Year))
                                    <= Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                    dividendSplits.get(dividendSplits.size() - 1).getDate() - 512, PriceFormatter.DateFormat.Year))
                                    && dividendInfos.size() - 1 != pos) {
                                pointIndex++;
                            }
                        } else {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendPolicy().getDate() - 512, PriceFormatter.DateFormat.Year));
                            holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getCashDividend()));
                            holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getStockDividend()));
                            holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getTotalDividend()));
                            if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendPolicy().getDate() - 512, PriceFormatter.DateFormat.Year))
                                    <= Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                    dividendSplits.get(dividendSplits.size() - 1).getDate() - 512, PriceFormatter.DateFormat.Year))
                                    && dividendInfos.size() - 1 != pos) {
                                pointIndex++;
                            }
                        }

                        // When the year cell still reads '----', the row shows the yield point's
                        // year with placeholder dividend cells.
                        if (holder.cell1.getText().equals("----")) {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(),
                                    PriceFormatter.DateFormat.Year));
                            holder.cell2.setText("----");
                            holder.cell3.setText("----");
                            holder.cell4.setText("----");
                        }

                        // The yield column is filled only when the row's year equals the current
                        // yield point's year; recordIndex then moves to the next point. Otherwise
                        // '----' is shown and skipCount grows, keeping one more row available in
                        // the test above.
                        if (PriceFormatter.formatTitleDateAbbrev(
                                dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(),
                                PriceFormatter.DateFormat.Year)
                                .equals(holder.cell1.getText())) {
                            holder.cell5.setText(PriceFormatter.formatPrice(
                                    dividendInfos.get(dividendInfos.size() - recordIndex - 1).getYield()));
                            ColorPalette.setTextColorByChange(
                                    dividendInfos.get(dividendInfos.size() - recordIndex - 1).getYield(), holder.cell5);
                            recordIndex++;
                        } else {
                            holder.cell5.setText("----");

                            if (dividendInfos.size() - 1 > pos) {
                                skipCount++;
                            }
                        }
                    } else if (dividendSplits.size() > pointIndex) {
                        int index = dividendSplits.size() - 1 - pointIndex;

                        if (index >= 0) {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendSplits().getEntries().get(index).getDate() - 512,
                                    PriceFormatter.DateFormat.Year));
                            holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                            holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                            holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));

                            if (dividendInfos.size() - 1 != pos) {
                                pointIndex++;
                            }
                        }
                    } else {
                        // Rows past the dividend records show the splits that have no matching year.
                        int index3 = getCount() - pos - 1;
                        // index3 counts down from the number of rows after this one; the unmatched
                        // split reached when it hits zero is shown, in blue. Example: with five
                        // rows, row 4 starts with index3 0, so the first unmatched split from the
                        // cursor fills it.
                        for (int index = pointIndex + 0; index < dividendSplits.size(); index++) {
                            int check = 0;
                            for (int index_1 = 0; index_1 < dividendInfos.size(); index_1++) {
                                if (PriceFormatter.formatTitleDateAbbrev(
                                        dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year)
                                        .compareTo(PriceFormatter.formatTitleDateAbbrev(
                                                dividendInfos.get(index_1).getDate(), PriceFormatter.DateFormat.Year)) == 0) {
                                    check = 1;
                                }
                            }

                            if (check == 0) {
                                if (index3 > 0) {
                                    index3--;
                                } else if (index3 == 0) {
                                    index3--;
                                    if (dividendSplits.size() <= pointIndex) {
                                        break;
                                    }
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                            dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year));
                                    holder.cell1.setTextColor(Color.BLUE);
                                    holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));
                                    holder.cell5.setTextColor(ColorPalette.neutralColorAlt);
                                }
                            }
                        }
                    }

                    // Placeholder cells are drawn in black here; the mode 5 copy below uses white.
                    if (holder.cell1.getText().equals("----")) {
                        holder.cell1.setTextColor(Color.BLACK);
                    }

                    if (holder.cell2.getText().equals("----")) {
                        holder.cell2.setTextColor(Color.BLACK);
                    }

                    if (holder.cell3.getText().equals("----")) {
                        holder.cell3.setTextColor(Color.BLACK);
                    }

                    if (holder.cell4.getText().equals("----")) {
                        holder.cell4.setTextColor(Color.BLACK);
                    }

                    if (holder.cell5.getText().equals("----")) {
                        holder.cell5.setTextColor(Color.BLACK);
                    }

                    break;
                }
                case Dividend_Info: {

                    // Modes 0 to 4 take the row title from their label array at pos.
                    switch (dividendInfoMode) {
                        case 0:
                            holder.cell1.setText(dividendDateLabels[pos]);
                            break;
                        case 1:
                            if (Quadetec.isTrendProduct()) {
                                holder.cell1
                                        .setText(cancelPowerDateLabels[pos]);
                            } else {
                                // Outside the trend product the last title of modes 1 and 2 is
                                // left unset; mode 2 compares with cancelPowerDateLabels' length,
                                // which equals cancelFixDateLabels' length of ten.
                                if (pos != cancelPowerDateLabels.length - 1) {
                                    holder.cell1
                                            .setText(cancelPowerDateLabels[pos]);
                                }
                            }
                            break;
                        case 2:
                            if (Quadetec.isTrendProduct()) {
                                holder.cell1
                                        .setText(cancelFixDateLabels[pos]);
                            } else {
                                if (pos != cancelPowerDateLabels.length - 1) {
                                    holder.cell1
                                            .setText(cancelFixDateLabels[pos]);
                                }
                            }
                            break;
                        case 3:
                            holder.cell1
                                    .setText(cashIncreaseDateLabels[pos]);
                            break;
                        case 4:
                            holder.cell1
                                    .setText(taxCreditLabels[pos]);
                            break;
                        // Mode 5 repeats the dividend-split merge above with the same cursors.
                        case 5: {
                            int max2 = fundamentalData.getDividendSummary().getDate() > fundamentalData.getDividendPolicy().getDate()
                                    ? fundamentalData.getDividendSummary().getDate() : fundamentalData.getDividendPolicy().getDate();
                            if (pos == 0) {
                                recordIndex = 0;
                                pointIndex = 0;
                                skipCount = 0;
                            }

                            holder.cell2.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell3.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell4.setTextColor(ColorPalette.neutralColorAlt);

                            if (dividendInfos.size() + skipCount > pos) {
                                if (dividendSplits.size() == 0) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(dividendInfos.size() - pos - 1).getDate(), PriceFormatter.DateFormat.Year));
                                    if (fundamentalData.getDividendSummary().getDate() >= fundamentalData.getDividendPolicy().getDate()) {
                                        holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getCashDividend()));
                                        holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getStockDividend()));
                                        holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getTotalDividend()));
                                    } else {
                                        holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getCashDividend()));
                                        holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getStockDividend()));
                                        holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getTotalDividend()));
                                    }
                                } else if (dividendSplits.get(dividendSplits.size() - 1).getDate() > max2 && pos == 0) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendSplits().getEntries().get(dividendSplits.size() - 1).getDate() - 512, PriceFormatter.DateFormat.Year));
                                    holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getTotalDividend()));
                                    if (dividendInfos.size() - 1 != pos) {
                                        pointIndex++;
                                    }
                                } else if (pos != 0) {
                                    for (int index = dividendSplits.size() - 1 - pointIndex; index >= 0; index--) {
                                        if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year)) == Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year))) {
                                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendSplits().getEntries().get(index).getDate() - 512, PriceFormatter.DateFormat.Year));
                                            holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                                            holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                                            holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));
                                            pointIndex++;
                                            break;
                                        }
                                        if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year)) > Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year))) {
                                            pointIndex++;
                                        }
                                    }
                                } else if (fundamentalData.getDividendSummary().getDate() >= fundamentalData.getDividendPolicy().getDate()) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendSummary().getDate() - 512, PriceFormatter.DateFormat.Year));
                                    holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendSummary().getTotalDividend()));
                                    if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendSummary().getDate() - 512, PriceFormatter.DateFormat.Year)) <= Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(dividendSplits.size() - 1).getDate() - 512, PriceFormatter.DateFormat.Year)) && dividendInfos.size() - 1 != pos) {
                                        pointIndex++;
                                    }
                                } else {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendPolicy().getDate() - 512, PriceFormatter.DateFormat.Year));
                                    holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getTotalDividend()));
                                    if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendPolicy().getDate() - 512, PriceFormatter.DateFormat.Year)) <= Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(dividendSplits.size() - 1).getDate() - 512, PriceFormatter.DateFormat.Year)) && dividendInfos.size() - 1 != pos) {
                                        pointIndex++;
                                    }
                                }

                                if (holder.cell1.getText().equals("----")) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year));

                                    holder.cell2.setText("----");
                                    holder.cell3.setText("----");
                                    holder.cell4.setText("----");
                                }

                                if (PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year).equals(holder.cell1.getText())) {
                                    holder.cell5.setText(PriceFormatter.formatPrice(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getYield()));

                                    ColorPalette.setTextColorByChange(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getYield(), holder.cell5);

                                    recordIndex++;
                                } else {
                                    holder.cell5.setText("----");

                                    if (dividendInfos.size() - 1 > pos) {
                                        skipCount++;
                                    }
                                }

                            } else if (dividendSplits.size() > pointIndex) {
                                int index = dividendSplits.size() - 1 - pointIndex;
                                if (index >= 0) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendSplits().getEntries().get(index).getDate() - 512, PriceFormatter.DateFormat.Year));
                                    holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));
                                    if (dividendInfos.size() - 1 != pos) {
                                        pointIndex++;
                                    }
                                }
                            } else {
                                int index3 = getCount() - pos - 1;
                                for (int index = pointIndex + 0; index < dividendSplits.size(); index++) {
                                    int check = 0;
                                    for (int index_1 = 0; index_1 < dividendInfos.size(); index_1++) {
                                        if (PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year).compareTo(PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(index_1).getDate(), PriceFormatter.DateFormat.Year)) == 0) {
                                            check = 1;
                                        }
                                    }

                                    if (check == 0) {
                                        if (index3 > 0) {
                                            index3--;
                                        } else if (index3 == 0) {
                                            index3--;
                                            if (dividendSplits.size() <= pointIndex) {
                                                break;
                                            }
                                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year));
                                            holder.cell1.setTextColor(Color.BLUE);
                                            holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                                            holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                                            holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));
                                            holder.cell5.setTextColor(ColorPalette.neutralColorAlt);
                                        }
                                    }
                                }
                            }

                            if (holder.cell1.getText().equals("----")) {
                                holder.cell1.setTextColor(Color.WHITE);
                            }

                            if (holder.cell2.getText().equals("----")) {
                                holder.cell2.setTextColor(Color.WHITE);
                            }

                            if (holder.cell3.getText().equals("----")) {
                                holder.cell3.setTextColor(Color.WHITE);
                            }

                            if (holder.cell4.getText().equals("----")) {
                                holder.cell4.setTextColor(Color.WHITE);
                            }

                            if (holder.cell5.getText().equals("----")) {
                                holder.cell5.setTextColor(Color.WHITE);
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1);

                    // Modes 0 to 4 take the value from getCellText with the mode as label and the
                    // row as column; placeholders are black and values blue.
                    if (dividendInfoMode != 5) {
                        holder.cell2.setText(getCellText(
                                dividendInfoMode, pos));

                        if (holder.cell2.getText().equals("----")) {
                            holder.cell2.setTextColor(Color.BLACK);
                        } else {
                            holder.cell2.setTextColor(Color.BLUE);
                        }
                    }

                    // Trend-product styling: an empty value becomes '----' and text is white on
                    // black. Mode 5 shows four right-aligned weighted value cells; other modes
                    // show one centred value cell and hide the rest.
                    if (Quadetec.isTrendProduct()) {
                        if (holder.cell2.getText().equals("")) {
                            holder.cell2.setText("----");
                        }

                        holder.cell1.setTextColor(Color.WHITE);

                        holder.cell2.setBackgroundColor(Color.BLACK);
                        holder.cell2.setTextColor(Color.WHITE);

                        holder.cell3.setBackgroundColor(Color.BLACK);
                        holder.cell3.setTextColor(Color.WHITE);
                        holder.cell4.setBackgroundColor(Color.BLACK);
                        holder.cell4.setTextColor(Color.WHITE);
                        holder.cell5.setBackgroundColor(Color.BLACK);
                        if (dividendInfoMode == 5) {

                            holder.cell1.setBackgroundColor(Color.BLACK);
                            holder.cell3.setVisibility(View.VISIBLE);
                            holder.cell4.setVisibility(View.VISIBLE);
                            holder.cell5.setVisibility(View.VISIBLE);

                            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, (float) 5);

                            holder.cell2.setLayoutParams(params1);
                            holder.cell3.setLayoutParams(params1);
                            holder.cell4.setLayoutParams(params1);
                            holder.cell5.setLayoutParams(params1);

                            holder.cell2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            holder.cell3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            holder.cell4.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            holder.cell5.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                        } else {
                            holder.cell1.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1);

                            holder.cell2.setLayoutParams(params1);
                            holder.cell2.setGravity(Gravity.CENTER);

                            holder.cell3.setVisibility(View.GONE);
                            holder.cell4.setVisibility(View.GONE);
                            holder.cell5.setVisibility(View.GONE);
                        }
                    }

                    break;
                }
                case Revenues_In_Millions:
                    // China-exchange revenue rows: cells 9 to 15 are hidden outside Taiwan and 16
                    // to 21 inside it. Rows are read from the end of periodData, so pos 0 is the
                    // newest period.
                    if (SystemUtils.isChinaMarket(marketInfo.getExchange())) {
                        if (!Quadetec.isTaiwanMarket()) {
                            holder.cell9.setVisibility(View.GONE);
                            holder.cell10.setVisibility(View.GONE);
                            holder.cell11.setVisibility(View.GONE);
                            holder.cell12.setVisibility(View.GONE);
                            holder.cell13.setVisibility(View.GONE);
                            holder.cell14.setVisibility(View.GONE);
                            holder.cell15.setVisibility(View.GONE);
                        } else {
                            holder.cell16.setVisibility(View.GONE);
                            holder.cell17.setVisibility(View.GONE);
                            holder.cell18.setVisibility(View.GONE);
                            holder.cell19.setVisibility(View.GONE);
                            holder.cell20.setVisibility(View.GONE);
                            holder.cell21.setVisibility(View.GONE);
                        }

                        int index = periodData.size() - 1 - pos;

                        // lastIndex will point at the same quarter one year earlier, or stay
                        // negative when none exists.
                        int lastIndex = Integer.MIN_VALUE;

                        // Same quarter of the previous year.
                        for (int i = index; i > 0; i--) {
                            // The loop runs down to index 1 and keeps the last match, so the
                            // earliest matching entry wins and lastIndex is at least 1, which the
                            // cumulative branch needs for lastIndex - 1.
                            if (Integer.parseInt(PriceFormatter
                                    .formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.Year)) - 1 == Integer
                                    .parseInt(PriceFormatter
                                            .formatTitleDateAbbrev(periodData
                                                            .get(i).getDate(),
                                                    PriceFormatter.DateFormat.Year)) &&
                                    PriceFormatter
                                            .formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.Q)
                                            .equals(PriceFormatter
                                                    .formatTitleDateAbbrev(periodData
                                                                    .get(i).getDate(),
                                                            PriceFormatter.DateFormat.Q))) {
                                lastIndex = i;
                            }
                        }

                        // The period label uses the YYYY_Q form for this market.
                        holder.cell8.setText(PriceFormatter
                                .formatTitleDateAbbrev(
                                        periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));

                        // Entry 0 has no previous period, so it is handled in the branch below
                        // without the cumulative check.
                        if (index >= 1) {
                            float currentRevenue;
                            float lastRevenue;

                            // Cumulative quarters are turned into single quarters by subtracting the previous one.
                            boolean cumulative = !PriceFormatter.formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1")
                                    && (!PriceFormatter.formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2")
                                    || PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1"));
                            // Cumulative means the label is not Q1 and the previous entry is an
                            // earlier quarter: Q2 after Q1, Q3 after Q2 or Q1, Q4 after Q3, Q2 or
                            // Q1.
                            if (cumulative
                                    && PriceFormatter.formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q3")
                                    && !PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2")
                                    && !PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1")) {
                                cumulative = false;
                            }
                            if (cumulative
                                    && PriceFormatter.formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q4")
                                    && !PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q3")
                                    && !PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2")
                                    && !PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1")) {
                                cumulative = false;
                            }

                            // Cumulative figures are turned into one quarter, in millions.
                            // Example: Q3 gross profit 900,000,000 after Q2 600,000,000 gives
                            // (900e6 - 600e6) / 1e6 = 300.
                            if (cumulative) {
                                currentRevenue = (periodData.get(index).getGrossProfit()
                                        - periodData.get(index - 1).getGrossProfit()) / 1000000F;

                                if (lastIndex < 0) {
                                    lastRevenue = Float.NaN;
                                } else {
                                    lastRevenue = (periodData.get(lastIndex).getGrossProfit()
                                            - periodData.get(lastIndex - 1).getGrossProfit()) / 1000000F;
                                }
                            } else {
                                currentRevenue = periodData.get(index).getGrossProfit() / 1000000F;

                                if (lastIndex < 0) {
                                    lastRevenue = Float.NaN;
                                } else {
                                    lastRevenue = periodData.get(lastIndex).getGrossProfit() / 1000000F;
                                }
                            }
                            // changeRate uses the unrounded values and only picks colours; a NaN
                            // lastRevenue makes it NaN.
                            float changeRate = (currentRevenue - lastRevenue)
                                    / Math.abs(lastRevenue) * 100;

                            String currentText = PriceFormatter.formatNumber(currentRevenue);

                            String lastText = PriceFormatter.formatNumber(lastRevenue);

                            holder.cell16.setText(currentText);
                            holder.cell17.setText(lastText);

                            float currentRevenue2 = Float.NaN;
                            float lastRevenue2 = Float.NaN;

                            // The displayed texts are parsed back so the percentage matches the
                            // rounded figures on screen; a non-numeric text such as '----' throws,
                            // leaving NaN, which formatChangePercent then receives.
                            try {
                                currentRevenue2 = Float.parseFloat(currentText);

                                lastRevenue2 = Float.parseFloat(lastText);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            holder.cell18.setText(PriceFormatter.formatChangePercent(
                                    currentRevenue2 - lastRevenue2,
                                    Math.abs(lastRevenue2),
                                    true, true));

                            // With a change shown, all three cells are coloured by its sign;
                            // otherwise placeholders turn black and values the neutral colour.
                            if (!holder.cell18.getText().equals("----")) {
                                double change = changeRate;

                                ColorPalette.setTextColorByChange(change, holder.cell16);

                                ColorPalette.setTextColorByChange(change, holder.cell17);

                                ColorPalette.setTextColorByChange(change, holder.cell18);
                            } else {
                                if (holder.cell16.getText()
                                        .equals("----")) {
                                    holder.cell16.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell16
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell17.getText()
                                        .equals("----")) {
                                    holder.cell17.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell17
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell18.setTextColor(Color.WHITE);

                                } else {
                                    holder.cell18.setTextColor(Color.BLACK);
                                }
                            }
                        } else if (index == 0) {
                            float currentRevenue = periodData.get(index).getGrossProfit() / 1000000F;
                            float lastRevenue;

                            if (lastIndex < 0) {
                                lastRevenue = Float.NaN;
                            } else {
                                lastRevenue = periodData.get(lastIndex).getGrossProfit() / 1000000F;
                            }

                            float changeRate = (currentRevenue - lastRevenue)
                                    / Math.abs(lastRevenue) * 100;

                            String currentText = PriceFormatter.formatNumber(currentRevenue);

                            String lastText = PriceFormatter.formatNumber(lastRevenue);

                            holder.cell16.setText(currentText);

                            holder.cell17.setText(lastText);

                            float currentRevenue2 = Float.NaN;
                            float lastRevenue2 = Float.NaN;

                            try {
                                currentRevenue2 = Float.parseFloat(currentText);

                                lastRevenue2 = Float.parseFloat(lastText);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            holder.cell18.setText(PriceFormatter.formatChangePercent(
                                    currentRevenue2 - lastRevenue2,
                                    Math.abs(lastRevenue2),
                                    true, true));

                            if (!holder.cell18.getText().equals("----")) {
                                double change = changeRate;

                                ColorPalette.setTextColorByChange(change,
                                        holder.cell16);

                                ColorPalette.setTextColorByChange(change,
                                        holder.cell17);

                                ColorPalette.setTextColorByChange(change, holder.cell18);
                            } else {
                                if (holder.cell16.getText()
                                        .equals("----")) {
                                    holder.cell16.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell16
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell17.getText()
                                        .equals("----")) {
                                    holder.cell17.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell17
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell18.setTextColor(Color.WHITE);

                                } else {
                                    holder.cell18.setTextColor(Color.BLACK);
                                }
                            }
                        }

                        // Cells 19 to 21 show gross profit, the year-earlier figure and the
                        // change, without the cumulative adjustment.
                        holder.cell19.setText(PriceFormatter.formatNumber(periodData.get(index).getGrossProfit() / 1000000.0f));

                        if (lastIndex < 0) {
                            holder.cell20.setText("----");

                            holder.cell21.setText("----");
                        } else {
                            holder.cell20.setText(PriceFormatter.formatNumber(periodData.get(lastIndex).getGrossProfit() / 1000000.0f));

                            String c = PriceFormatter.formatNumber(periodData.get(index).getGrossProfit() / 1000000.0f);

                            String d = PriceFormatter.formatNumber(periodData.get(lastIndex).getGrossProfit() / 1000000.0f);

                            float currentProfit = Float.NaN;
                            float previousProfit = Float.NaN;

                            try {
                                currentProfit = Float.parseFloat(c);

                                previousProfit = Float.parseFloat(d);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            holder.cell21.setText(PriceFormatter.formatChangePercent(currentProfit - previousProfit, previousProfit, true, true));
                        }

                        if (!holder.cell21.getText().equals("----")) {
                            // Colours use the unrounded ratio minus one, times 100; e.g. 120 over
                            // 100 gives 20.
                            ColorPalette.setTextColorByChange((periodData.get(index).getGrossProfit() / periodData.get(lastIndex).getGrossProfit() - 1.0f)
                                    * 100.0f, holder.cell19);

                            ColorPalette.setTextColorByChange((periodData.get(index).getGrossProfit() / periodData.get(lastIndex).getGrossProfit() - 1.0f)
                                    * 100.0f, holder.cell20);

                            ColorPalette.setTextColorByChange((periodData.get(index).getGrossProfit() / periodData.get(lastIndex).getGrossProfit() - 1.0f)
                                    * 100.0f, holder.cell21);
                        } else if (holder.cell21.getText().equals("----")) {
                            if (holder.cell19.getText().equals("----")) {
                                holder.cell19.setTextColor(Color.BLACK);
                            } else {
                                holder.cell19
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }

                            if (holder.cell20.getText().equals("----")) {
                                holder.cell20.setTextColor(Color.BLACK);
                            } else {
                                holder.cell20
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }

                            if (Quadetec.isTrendProduct()) {
                                holder.cell21.setTextColor(Color.WHITE);

                            } else {
                                holder.cell21.setTextColor(Color.BLACK);
                            }
                        }

                        // Cells 9 to 11 show operating income, the year-earlier figure and the
                        // change; cells 12 to 14 do the same for net income.
                        holder.cell9.setText(PriceFormatter.formatNumber(periodData.get(index).getOperatingIncome() / 1000000.0f));
                        if (lastIndex < 0) {
                            holder.cell10.setText("----");
                            holder.cell11.setText("----");
                        } else {
                            holder.cell10.setText(PriceFormatter.formatNumber(periodData.get(lastIndex).getOperatingIncome() / 1000000.0f));

                            holder.cell11.setText(PriceFormatter.formatChangePercent(
                                    periodData.get(index).getOperatingIncome()
                                            - periodData.get(lastIndex).getOperatingIncome(),
                                    periodData.get(lastIndex).getOperatingIncome(), true,
                                    true));
                        }

                        if (!holder.cell11.getText().equals("----")) {
                            ColorPalette.setTextColorByChange(periodData.get(index).getOperatingIncome() / periodData
                                    .get(lastIndex).getOperatingIncome() - 1.0f, holder.cell9);

                            ColorPalette.setTextColorByChange(periodData.get(index).getOperatingIncome() / periodData
                                    .get(lastIndex).getOperatingIncome() - 1.0f, holder.cell10);

                            ColorPalette.setTextColorByChange(periodData.get(index).getOperatingIncome() / periodData
                                    .get(lastIndex).getOperatingIncome() - 1.0f, holder.cell11);
                        } else if (holder.cell11.getText().equals("----")) {
                            if (holder.cell9.getText().equals("----")) {
                                holder.cell9.setTextColor(Color.BLACK);
                            } else {
                                holder.cell9
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }

                            if (holder.cell10.getText().equals("----")) {
                                holder.cell10.setTextColor(Color.BLACK);
                            } else {
                                holder.cell10
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }

                            holder.cell11.setTextColor(Color.BLACK);
                        }

                        holder.cell12.setText(PriceFormatter.formatNumber(periodData.get(index).getNetIncome() / 1000000.0f));
                        if (lastIndex < 0) {
                            holder.cell13.setText("----");

                            holder.cell14.setText("----");
                        } else {
                            holder.cell13.setText(PriceFormatter.formatNumber(periodData.get(lastIndex).getNetIncome() / 1000000.0f));

                            holder.cell14.setText(PriceFormatter.formatChangePercent(
                                    periodData.get(index).getNetIncome()
                                            - periodData.get(lastIndex).getNetIncome(),
                                    periodData.get(lastIndex).getNetIncome(), true,
                                    true));
                        }

                        if (!holder.cell14.getText().equals("----")) {
                            ColorPalette.setTextColorByChange(periodData.get(index).getNetIncome() / periodData
                                    .get(lastIndex).getNetIncome() - 1.0f, holder.cell12);

                            ColorPalette.setTextColorByChange(periodData.get(index).getNetIncome() / periodData
                                    .get(lastIndex).getNetIncome() - 1.0f, holder.cell13);

                            ColorPalette.setTextColorByChange(periodData.get(index).getNetIncome() / periodData
                                    .get(lastIndex).getNetIncome() - 1.0f, holder.cell14);
                        } else if (holder.cell14.getText().equals("----")) {
                            if (holder.cell12.getText().equals("----")) {
                                holder.cell12.setTextColor(Color.BLACK);
                            } else {
                                holder.cell12
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }

                            if (holder.cell13.getText().equals("----")) {
                                holder.cell13.setTextColor(Color.BLACK);
                            } else {
                                holder.cell13
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }
                            holder.cell14.setTextColor(Color.BLACK);
                        }

                        // Cell 15 compares operating income with the previous entry, from entry 2
                        // onward.
                        if (index > 1) {
                            holder.cell15.setText(PriceFormatter.formatPercent(
                                    (periodData.get(index).getOperatingIncome() - periodData
                                            .get(index - 1).getOperatingIncome())
                                            / periodData.get(index - 1)
                                            .getOperatingIncome() * 100.0f, true, true));

                            if (holder.cell15.getText().equals("----")) {
                                holder.cell15.setTextColor(Color.BLACK);
                            } else {
                                ColorPalette.setTextColorByChange((periodData
                                                .get(index).getOperatingIncome() - periodData
                                                .get(index - 1).getOperatingIncome())
                                                / periodData.get(index - 1)
                                                .getOperatingIncome(), holder.cell15
                                );
                            }
                        }

                    } else {
                        // Non-China revenue rows hide the same cell groups by market as above.
                        if (!Quadetec.isTaiwanMarket()) {
                            holder.cell9.setVisibility(View.GONE);
                            holder.cell10.setVisibility(View.GONE);
                            holder.cell11.setVisibility(View.GONE);
                            holder.cell12.setVisibility(View.GONE);
                            holder.cell13.setVisibility(View.GONE);
                            holder.cell14.setVisibility(View.GONE);
                            holder.cell15.setVisibility(View.GONE);
                        } else {
                            holder.cell16.setVisibility(View.GONE);
                            holder.cell17.setVisibility(View.GONE);
                            holder.cell18.setVisibility(View.GONE);
                            holder.cell19.setVisibility(View.GONE);
                            holder.cell20.setVisibility(View.GONE);
                            holder.cell21.setVisibility(View.GONE);
                        }

                        if (revenueExpanded) {
                            // Expanded rows read from the end, so pos 0 is the newest entry.
                            int index = periodData.size() - 1 - pos;

                            int lastDate = periodData.get(periodData.size() - 1).getDate();
                            int lastIndex;

                            // US: walks back from the previous entry until a date on or before
                            // January 1 of last year, stopping at the first entry with the same
                            // quarter digit but a different quarter-year label. Example: for a
                            // 2013 Q2 entry, 2012 Q2 is found; reaching 2011 ends the search with
                            // -1.
                            if (SystemUtils.isUsMarket(marketInfo.getExchange())) {
                                int date = periodData.get(index).getDate();
                                Calendar cal = SystemUtils.unpackDate(date);
                                cal.add(Calendar.YEAR, -1);
                                cal.set(Calendar.MONTH, Calendar.JANUARY);
                                cal.set(Calendar.DAY_OF_MONTH, 1);
                                int earliestMid = SystemUtils.packDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                                String dateQuarter = PriceFormatter.formatTitleDateAbbrev(date, lastDate, PriceFormatter.QuarterFormat.Q_YYYY);
                                int dateQuarterFlag = Integer.parseInt(dateQuarter.substring(1, 2));
                                // Latest earlier entry of the same quarter number within the previous year.
                                lastIndex = index - 1;
                                while (true) {
                                    if (lastIndex < 0 || periodData.get(lastIndex).getDate() <= earliestMid) {
                                        lastIndex = -1;
                                        break;
                                    }
                                    String tempQuarter = PriceFormatter.formatTitleDateAbbrev(periodData.get(lastIndex).getDate(), lastDate, PriceFormatter.QuarterFormat.Q_YYYY);
                                    if (dateQuarterFlag == Integer.parseInt(tempQuarter.substring(1, 2)) && !dateQuarter.equals(tempQuarter)) {
                                        break;
                                    }
                                    lastIndex--;
                                }
                            } else {
                                // Elsewhere the comparison row is twelve entries earlier; with one
                                // entry per month that is the same month a year before, and a
                                // negative result marks it missing.
                                lastIndex = index - 12;
                            }

                            // break leaves the whole section switch, so this row also skips the
                            // scroll sync and styling below.
                            if (index < 0)
                                break;

                            // Label form: YYYY_Q for the simplified variant, Q_YYYY outside
                            // Taiwan, year and month in Taiwan.
                            if (Quadetec.isUsSimplifiedCnVariant()) {
                                holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(
                                        periodData.get(index).getDate(), lastDate, PriceFormatter.QuarterFormat.YYYY_Q));
                            } else if (!Quadetec.isTaiwanMarket()) {
                                holder.cell8.setText(
                                        PriceFormatter.formatTitleDateAbbrev(
                                                periodData.get(index).getDate(), lastDate, PriceFormatter.QuarterFormat.Q_YYYY)
                                );
                            } else {
                                holder.cell8.setText(
                                        PriceFormatter.formatTitleDateAbbrev(
                                                periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_MM));
                            }

                            // US figures use formatLargeNumber and others formatNumber, both in
                            // millions after dividing by 1,000,000.
                            if (SystemUtils.isUsMarket(marketInfo.getExchange())) {
                                String formatted = PriceFormatter.formatLargeNumber(periodData.get(index).getRevenue() / 1000000.0f);
                                holder.cell16.setText(formatted);

                            } else {
                                String formatted = PriceFormatter.formatNumber(periodData.get(index).getRevenue() / 1000000.0f);
                                holder.cell16.setText(formatted);
                            }
                            if (lastIndex < 0) {
                                holder.cell17.setText("----");
                                holder.cell18.setText("----");
                            } else {
                                if (SystemUtils.isUsMarket(marketInfo.getExchange())) {

                                    String formatted = PriceFormatter.formatLargeNumber(periodData.get(lastIndex).getRevenue() / 1000000.0f);

                                    holder.cell17.setText(formatted);
                                } else {
                                    String formatted = PriceFormatter.formatNumber(periodData.get(lastIndex).getRevenue() / 1000000.0f);

                                    holder.cell17.setText(formatted);
                                }

                                float totalRevenue = periodData.get(index).getRevenue()
                                        - periodData.get(lastIndex).getRevenue();
                                holder.cell18.setText(PriceFormatter.formatChangePercent(totalRevenue, periodData.get(lastIndex).getRevenue(), true, true));
                            }

                            // The colour ratio is the change over the absolute previous value,
                            // e.g. 90 after -60 gives (90 + 60) / 60 = 2.5, which counts as
                            // growth.
                            if (!holder.cell16.getText().equals("----") && lastIndex >= 0) {
                                ColorPalette.setTextColorByChange((periodData.get(index).getRevenue() - periodData.get(lastIndex).getRevenue()) / Math.abs(periodData.get(lastIndex).getRevenue()), holder.cell16);
                            }

                            if (!holder.cell17.getText().equals("----")) {
                                ColorPalette.setTextColorByChange((periodData.get(index).getRevenue() - periodData.get(lastIndex).getRevenue()) / Math.abs(periodData.get(lastIndex).getRevenue()), holder.cell17);
                            }

                            if (!holder.cell18.getText().equals("----")) {
                                ColorPalette.setTextColorByChange((periodData.get(index).getRevenue() - periodData.get(lastIndex).getRevenue()) / Math.abs(periodData.get(lastIndex).getRevenue()), holder.cell18);
                            } else if (holder.cell18.getText().equals("----")) {
                                if (holder.cell16.getText().equals("----")) {
                                    holder.cell16.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell16.setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell17.getText().equals("----")) {
                                    holder.cell17.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell17.setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell18.setTextColor(Color.WHITE);
                                } else {
                                    holder.cell18.setTextColor(Color.BLACK);
                                }
                            }

                            if (SystemUtils.isUsMarket(marketInfo.getExchange())) {

                                String formatted = PriceFormatter.formatLargeNumber(periodData.get(index).getGrossProfit() / 1000000.0f);
                                holder.cell19.setText(formatted);

                            } else {

                                PriceFormatter.formatNumber(periodData.get(index).getGrossProfit() / 1000000.0f);
                                holder.cell19.setText(PriceFormatter.formatNumber(periodData.get(index).getGrossProfit() / 1000000.0f));
                            }
                            if (lastIndex < 0) {
                                holder.cell20.setText("----");
                                holder.cell21.setText("----");
                            } else {

                                if (SystemUtils.isUsMarket(marketInfo.getExchange())) {
                                    String formatted = PriceFormatter.formatLargeNumber(periodData.get(lastIndex).getGrossProfit() / 1000000.0f);
                                    holder.cell20.setText(formatted);

                                } else {
                                    String formatted = PriceFormatter.formatNumber(periodData.get(lastIndex).getGrossProfit() / 1000000.0f);
                                    holder.cell20.setText(formatted);

                                }
                                float totalProfit = periodData.get(index).getGrossProfit()
                                        - periodData.get(lastIndex).getGrossProfit();
                                holder.cell21.setText(PriceFormatter.formatChangePercent(totalProfit,
                                        periodData.get(lastIndex).getGrossProfit(), true, true));
                            }

                            if (!holder.cell21.getText().equals("----")) {
                                ColorPalette.setTextColorByChange(
                                        (periodData.get(index).getGrossProfit()
                                                - periodData.get(lastIndex).getGrossProfit())
                                                / Math.abs(periodData.get(lastIndex).getGrossProfit()), holder.cell19);
                                ColorPalette.setTextColorByChange(
                                        (periodData.get(index).getGrossProfit()
                                                - periodData.get(lastIndex).getGrossProfit())
                                                / Math.abs(periodData.get(lastIndex).getGrossProfit()), holder.cell20);
                                ColorPalette.setTextColorByChange(
                                        (periodData.get(index).getGrossProfit()
                                                - periodData.get(lastIndex).getGrossProfit())
                                                / Math.abs(periodData.get(lastIndex).getGrossProfit()), holder.cell21);

                            } else if (holder.cell21.getText().equals("----")) {
                                if (holder.cell19.getText().equals("----")) {
                                    holder.cell19.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell19.setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell20.getText().equals("----")) {
                                    holder.cell20.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell20.setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell21.setTextColor(Color.WHITE);
                                } else {
                                    holder.cell21.setTextColor(Color.BLACK);
                                }
                            }

                            if (SystemUtils.isUsMarket(marketInfo.getExchange())) {
                                holder.cell9.setText(PriceFormatter.formatLargeNumber(periodData.get(index).getOperatingIncome() / 1000000.0f));
                            } else {
                                holder.cell9.setText(PriceFormatter.formatNumber(periodData.get(index).getOperatingIncome() / 1000000.0f));
                            }

                            if (lastIndex < 0) {
                                holder.cell10.setText("----");
                                holder.cell11.setText("----");
                            } else {
                                if (SystemUtils.isUsMarket(marketInfo.getExchange())) {
                                    holder.cell10.setText(PriceFormatter.formatLargeNumber(periodData.get(lastIndex).getOperatingIncome() / 1000000.0f));
                                } else {
                                    holder.cell10.setText(PriceFormatter.formatNumber(periodData.get(lastIndex).getOperatingIncome() / 1000000.0f));
                                }

                                holder.cell11.setText(PriceFormatter.formatChangePercent(
                                        periodData.get(index).getOperatingIncome()
                                                - periodData.get(lastIndex).getOperatingIncome(),
                                        periodData.get(lastIndex).getOperatingIncome(), true,
                                        true));
                            }

                            if (!holder.cell11.getText().equals("----")) {
                                ColorPalette.setTextColorByChange((periodData.get(index).getOperatingIncome() - periodData.get(lastIndex).getOperatingIncome()) / Math.abs(periodData.get(lastIndex).getOperatingIncome()), holder.cell9);
                                ColorPalette.setTextColorByChange((periodData.get(index).getOperatingIncome() - periodData.get(lastIndex).getOperatingIncome()) / Math.abs(periodData.get(lastIndex).getOperatingIncome()), holder.cell10);
                                ColorPalette.setTextColorByChange((periodData.get(index).getOperatingIncome() - periodData.get(lastIndex).getOperatingIncome()) / Math.abs(periodData.get(lastIndex).getOperatingIncome()), holder.cell11);
                            } else if (holder.cell11.getText().equals("----")) {
                                if (holder.cell9.getText().equals("----")) {
                                    holder.cell9.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell9.setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell10.getText().equals("----")) {
                                    holder.cell10.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell10.setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell11.setTextColor(Color.WHITE);
                                } else {
                                    holder.cell11.setTextColor(Color.BLACK);
                                }
                            }

                            if (SystemUtils.isUsMarket(marketInfo.getExchange())) {
                                holder.cell12.setText(PriceFormatter.formatLargeNumber(periodData.get(index).getNetIncome() / 1000000.0f));
                            } else {
                                holder.cell12.setText(PriceFormatter.formatNumber(periodData
                                        .get(index).getNetIncome() / 1000000.0f));
                            }

                            if (lastIndex < 0) {
                                holder.cell13.setText("----");
                                holder.cell14.setText("----");
                            } else {
                                if (SystemUtils.isUsMarket(marketInfo.getExchange())) {
                                    holder.cell13.setText(PriceFormatter.formatLargeNumber(periodData.get(lastIndex).getNetIncome() / 1000000.0f));
                                } else {
                                    holder.cell13.setText(PriceFormatter.formatNumber(periodData.get(lastIndex).getNetIncome() / 1000000.0f));
                                }
                                holder.cell14.setText(PriceFormatter.formatChangePercent(
                                        periodData.get(index).getNetIncome()
                                                - periodData.get(lastIndex).getNetIncome(),
                                        periodData.get(lastIndex).getNetIncome(), true,
                                        true));
                            }

                            if (!holder.cell14.getText().equals("----")) {
                                ColorPalette.setTextColorByChange((periodData.get(index).getNetIncome() - periodData.get(lastIndex).getNetIncome()) / Math.abs(periodData.get(lastIndex).getNetIncome()), holder.cell12);
                                ColorPalette.setTextColorByChange((periodData.get(index).getNetIncome() - periodData.get(lastIndex).getNetIncome()) / Math.abs(periodData.get(lastIndex).getNetIncome()), holder.cell13);
                                ColorPalette.setTextColorByChange((periodData.get(index).getNetIncome() - periodData.get(lastIndex).getNetIncome()) / Math.abs(periodData.get(lastIndex).getNetIncome()), holder.cell14);
                            } else if (holder.cell14.getText().equals("----")) {
                                if (holder.cell12.getText().equals("----")) {
                                    holder.cell12.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell12
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell13.getText().equals("----")) {
                                    holder.cell13.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell13
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell14.setTextColor(Color.WHITE);
                                } else {
                                    holder.cell14.setTextColor(Color.BLACK);
                                }
                            }

                            // Cell 15 compares with the immediately previous entry; the oldest
                            // entry shows '----'.
                            int quarterIndex = index - 1;

                            if (quarterIndex < 0) {
                                holder.cell15.setText("----");
                            } else {
                                holder.cell15.setText(PriceFormatter.formatPercent(
                                        (periodData.get(index).getOperatingIncome() - periodData
                                                .get(quarterIndex).getOperatingIncome())
                                                / periodData
                                                .get(quarterIndex).getOperatingIncome() * 100, true, true)
                                );
                            }

                            if (holder.cell15.getText().equals("----")) {
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell15.setTextColor(Color.WHITE);
                                } else {
                                    holder.cell15.setTextColor(Color.BLACK);
                                }
                            } else {
                                ColorPalette.setTextColorByChange(
                                        (periodData.get(index).getOperatingIncome()
                                                - periodData
                                                .get(quarterIndex).getOperatingIncome())
                                                / periodData
                                                .get(quarterIndex).getOperatingIncome(), holder.cell15
                                );
                            }
                        } else {
                            // Collapsed rows read periodData from the start, so pos 0 is its first
                            // element, and each row is compared with the following element; the
                            // last row has no comparison.
                            int index = pos + 1;

                            // Taiwan symbols outside the US market reach none of these branches
                            // and keep the layout's label text.
                            if (Quadetec.isUsSimplifiedCnVariant()) {
                                holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(periodData.get(pos).getDate(), PriceFormatter.DateFormat.YYYY));
                            } else if (!Quadetec.isTaiwanMarket()) {
                                holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(periodData.get(pos).getDate(), PriceFormatter.DateFormat.YYYY));
                            } else if (SystemUtils.isUsMarket(marketInfo.getExchange())) {
                                holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(periodData.get(pos).getDate(), PriceFormatter.DateFormat.YYYY));
                            }

                            if (SystemUtils.isUsMarket(marketInfo.getExchange())) {
                                String formatted = PriceFormatter.formatLargeNumber(periodData.get(pos).getRevenue() / 1000000.0f);
                                holder.cell16.setText(formatted);

                            } else {
                                String formatted = PriceFormatter.formatNumber(periodData.get(pos).getRevenue() / 1000000.0f);
                                holder.cell16.setText(formatted);
                            }
                            if (index >= periodData.size()) {
                                holder.cell17.setText("----");
                                holder.cell18.setText("----");
                            } else {
                                if (SystemUtils.isUsMarket(marketInfo.getExchange())) {
                                    String formatted = PriceFormatter.formatLargeNumber(periodData.get(index).getRevenue() / 1000000.0f);
                                    holder.cell17.setText(formatted);
                                } else {
                                    String formatted = PriceFormatter.formatNumber(periodData.get(index).getRevenue() / 1000000.0f);
                                    holder.cell17.setText(formatted);
                                }

                                float totalRevenue = periodData.get(pos).getRevenue() - periodData.get(
                                        index).getRevenue();
                                holder.cell18.setText(PriceFormatter.formatChangePercent(totalRevenue,
                                        periodData.get(index).getRevenue(), true, true));
                            }
                        }
                    }

                    // Row strips are scrolled to the header's current X so new rows line up with a
                    // scrolled header. The trend product posts the scroll to the view's message
                    // queue; otherwise it is applied at once.
                    if (Quadetec.isTrendProduct()) {
                        // The row's child 1 is the frame holding the scrolling strip as its first
                        // child; this relies on the row layout's structure.
                        View frameHead = ((ViewGroup) view).getChildAt(1);
                        final View linearView = ((ViewGroup) frameHead).getChildAt(0);

                        final int b = headScroll.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.post(new Runnable() {
                                @Override
                                public void run() {
                                    linearView.scrollTo(b, 0);
                                }
                            });
                        }
                    } else {
                        View frameHead = ((ViewGroup) view).getChildAt(1);
                        View linearView = ((ViewGroup) frameHead).getChildAt(0);
                        int b = headScroll.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.scrollTo(headScroll.getScrollX(), 0);
                        }
                    }
                    // Trend-product rows get white text on black for every shown revenue cell
                    // except 11, 14 and 15.
                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.cell8, false);
                        styleHeader(holder.cell9, false);
                        styleHeader(holder.cell10, false);
                        styleHeader(holder.cell12, false);
                        styleHeader(holder.cell13, false);
                        styleHeader(holder.cell16, false);
                        styleHeader(holder.cell17, false);
                        styleHeader(holder.cell18, false);
                        styleHeader(holder.cell19, false);
                        styleHeader(holder.cell20, false);
                        styleHeader(holder.cell21, false);
                    }
                    break;
                case Board_Member_Holding_Transfer:
                    switch (dividendSubType) {
                        case 0:
                            // Board-change rows pass name, title and the share counts before and
                            // after into the two-row item view.
                            holder.item1.setData(
                                    boardChanges.get(pos).getName(),
                                    boardChanges.get(pos).getTitle(),
                                    boardChanges.get(pos).getSharesBefore(),
                                    boardChanges.get(pos).getSharesAfter());
                            if (Quadetec.isTrendProduct()) {
                                holder.item1.setBackgroundColor(Color.BLACK);
                            }
                            break;
                        case 1:
                            // Chooses between the two holding lists by comparing the data sets'
                            // dates; the newer set's list is read, and only the detail list
                            // supplies a note.
                            if (fundamentalData.getBoardHoldings().getDate() > fundamentalData
                                    .getBoardHoldingsDetail().getDate()) {
                                FinancialStatements.BoardHoldings.Entry member = boardMembers.get(pos);
                                holder.item2.setData(marketInfo,
                                        member.getName(),
                                        member.getTitle(),
                                        member.getSharesHeld(),
                                        member.getHoldingRatio(),
                                        member.getPledgedShares(),
                                        member.getPledgeRatio(),
                                        member.getChange(), "----");
                            } else {
                                FinancialStatements.BoardHoldingsDetail.Entry member = boardMembersAlt.get(pos);
                                holder.item2.setData(marketInfo,
                                        member.getName(),
                                        member.getTitle(),
                                        member.getSharesHeld(),
                                        member.getHoldingRatio(),
                                        member.getPledgedShares(),
                                        member.getPledgeRatio(),
                                        member.getChange(),
                                        member.getNote());
                            }

                            if (Quadetec.isTrendProduct()) {
                                holder.item2.setBackgroundColor(Color.BLACK);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case Board_Holding_Pledge:

                    holder.marquee1.setTextColor(Color.BLUE);
                    holder.marquee1.setText(holdingPledgeList.get(pos).getName());
                    holder.marquee2.setText(holdingPledgeList.get(pos).getTitle());
                    // Zero shows '0'; other amounts go through formatInUnits (pledged shares
                    // through formatScaled) with 5 as the second argument.
                    if (holdingPledgeList.get(pos).getShares() == 0.0) {
                        holder.cell3.setText("0");
                    } else {
                        holder.cell3.setText(PriceFormatter
                                .formatInUnits(
                                        holdingPledgeList.get(pos).getShares(),
                                        5));
                    }
                    holder.cell4.setText(PriceFormatter.formatPercent(
                            holdingPledgeList.get(pos).getShareRatio(), true, false));

                    if (holdingPledgeList.get(pos).getPledgedShares() == 0.0) {
                        holder.cell5.setText("0");
                    } else {
                        holder.cell5.setText(PriceFormatter
                                .formatScaled(holdingPledgeList.get(pos).getPledgedShares(),
                                        5));
                    }

                    holder.cell6.setText(PriceFormatter.formatPercent(
                            holdingPledgeList.get(pos).getPledgeRatio(), true, false));
                    holder.marquee2.setTextColor(Color.BLACK);

                    // NaN values are black; others are coloured by sign through
                    // setTextColorByChange.
                    if (!Double.isNaN(holdingPledgeList.get(pos).getShares())) {
                        ColorPalette.setTextColorByChange(
                                holdingPledgeList.get(pos).getShares(),
                                holder.cell3);
                    } else {
                        holder.cell3.setTextColor(Color.BLACK);
                    }

                    if (!Double.isNaN(holdingPledgeList.get(pos).getShareRatio())) {
                        ColorPalette.setTextColorByChange(
                                holdingPledgeList.get(pos).getShareRatio(),
                                holder.cell4);
                    } else {
                        holder.cell4.setTextColor(Color.BLACK);
                    }

                    if (!Double.isNaN(holdingPledgeList.get(pos).getPledgedShares())) {
                        ColorPalette.setTextColorByChange(
                                holdingPledgeList.get(pos).getPledgedShares(),
                                holder.cell5);
                    } else {
                        holder.cell5.setTextColor(Color.BLACK);
                    }

                    if (!Double.isNaN(holdingPledgeList.get(pos).getPledgeRatio())) {
                        ColorPalette.setTextColorByChange(
                                holdingPledgeList.get(pos).getPledgeRatio(),
                                holder.cell6);
                    } else {
                        holder.cell6.setTextColor(Color.BLACK);
                    }

                    if (Quadetec.isTrendProduct()) {
                        final View linearView = ((ViewGroup) view).getChildAt(1);

                        final int b = cnHead.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.post(new Runnable() {
                                @Override
                                public void run() {

                                    linearView.scrollTo(b, 0);
                                }
                            });
                        }
                    } else {
                        View frameHead = ((ViewGroup) view).getChildAt(1);
                        View linearView = ((ViewGroup) frameHead).getChildAt(0);
                        int b = cnHead.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.scrollTo(cnHead.getScrollX(), 0);
                        }
                    }

                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.marquee1, false);
                        styleHeader(holder.marquee2, false);
                        styleHeader(holder.cell3, false);
                        styleHeader(holder.cell4, false);
                        styleHeader(holder.cell5, false);
                        styleHeader(holder.cell6, false);
                    }

                    break;
                case Investment:
                    holder.marquee1.setTextColor(Color.BLUE);
                    holder.marquee1.setText(investmentList.get(pos).getName());

                    // Amounts are shown in millions truncated toward zero to one decimal:
                    // 12,345,678 gives floor(123.46) / 10 = 12.3 and -12,345,678 gives
                    // ceil(-123.46) / 10 = -12.3. Values that truncate to zero show a blue '0.0';
                    // NaN fails all three tests and shows '----'.
                    if (Math.floor(Math.abs(investmentList.get(pos).getAmount()) / 100000.0d) / 10.0d == 0.0d) {
                        holder.cell2.setText("0.0");
                        holder.cell2.setTextColor(Color.BLUE);
                    } else if (investmentList.get(pos).getAmount() > 0.0d) {
                        holder.cell2.setText(String.valueOf(
                                Math.floor(investmentList.get(pos).getAmount() / 100000.0d) / 10.0d));
                        holder.cell2.setTextColor(ColorPalette.upTextColor);

                    } else if (investmentList.get(pos).getAmount() < 0.0d) {
                        holder.cell2.setText(String.valueOf(
                                Math.ceil(investmentList.get(pos).getAmount() / 100000.0d) / 10.0d));
                        holder.cell2.setTextColor(ColorPalette.downTextColor);
                    } else {
                        holder.cell2.setText("----");
                        holder.cell2.setTextColor(Color.BLACK);
                    }

                    holder.cell3.setText(PriceFormatter
                            .formatPercent(investmentList.get(pos).getRatio(),
                                    true, false));
                    holder.cell4.setText(investmentList.get(pos).getDescription());
                    // The sign tests divide once more by 100,000, which keeps the sign, so this
                    // column follows the same rule as the amount column.
                    if (Math.floor(Math.abs(investmentList.get(pos).getChange()) / 100000.0d) / 10.0d == 0.0d) {
                        holder.cell5.setText(String.valueOf("0.0"));
                        holder.cell5.setTextColor(Color.BLUE);
                    } else if (Math
                            .floor(investmentList.get(pos).getChange() / 100000.0d) / 10.0d / 100000.0d > 0.0d) {
                        holder.cell5.setText(String.valueOf(Math.floor(investmentList.get(pos)
                                .getChange() / 100000.0d) / 10.0d));
                        holder.cell5.setTextColor(ColorPalette.upTextColor);
                    } else if (Math
                            .floor(investmentList.get(pos).getChange() / 100000.0d) / 10.0d / 100000.0d < 0.0d) {
                        holder.cell5.setText(String.valueOf(Math.ceil(investmentList.get(pos)
                                .getChange() / 100000.0d) / 10.0d));
                        holder.cell5.setTextColor(ColorPalette.downTextColor);
                    } else {
                        holder.cell5.setText("----");
                        holder.cell5.setTextColor(Color.BLACK);
                    }

                    if (Math.floor(Math.abs(investmentList.get(pos).getCost()) / 100000.0d) / 10.0d == 0.0d) {
                        holder.cell6.setText("0.0");
                        holder.cell6.setTextColor(Color.BLUE);

                    } else if (investmentList.get(pos).getCost() > 0.0d) {
                        holder.cell6.setText(String.valueOf(Math.floor(investmentList.get(pos).getCost()
                                / 100000.0d) / 10.0d));
                        holder.cell6.setTextColor(ColorPalette.upTextColor);

                    } else if (investmentList.get(pos).getCost() < 0.0d) {
                        holder.cell6.setText(String.valueOf(Math.ceil(investmentList.get(pos).getCost()
                                / 100000.0d) / 10.0d));
                        holder.cell6.setTextColor(ColorPalette.downTextColor);
                    } else {
                        holder.cell6.setText("----");
                        holder.cell6.setTextColor(Color.BLACK);
                    }

                    if (Math.floor(Math.abs(investmentList.get(pos).getValue()) / 100000.0d) / 10.0d == 0.0d) {
                        holder.cell7.setText("0.0");
                        holder.cell7.setTextColor(Color.BLUE);

                    } else if (investmentList.get(pos).getValue() > 0.0d) {
                        holder.cell7.setText(String.valueOf(Math.floor(investmentList.get(pos).getValue()
                                / 100000.0d) / 10.0d));
                        holder.cell7.setTextColor(ColorPalette.upTextColor);

                    } else if (investmentList.get(pos).getValue() < 0.0d) {
                        holder.cell7.setText(String.valueOf(Math.ceil(investmentList.get(pos).getValue()
                                / 100000.0d) / 10.0d));
                        holder.cell7.setTextColor(ColorPalette.downTextColor);
                    } else {
                        holder.cell7.setText("----");
                        holder.cell7.setTextColor(Color.BLACK);
                    }

                    if (!Double.isNaN(investmentList.get(pos).getRatio())) {
                        ColorPalette.setTextColorByChange(
                                investmentList.get(pos).getRatio(),
                                holder.cell3);

                    } else {
                        holder.cell3.setTextColor(Color.BLACK);
                    }
                    holder.cell4.setTextColor(Color.BLACK);

                    // Same scroll alignment as the pledge rows, using the investment header's
                    // scroll X.
                    if (Quadetec.isTrendProduct()) {
                        final View linearView = ((ViewGroup) view).getChildAt(1);

                        final int b = headScroll3.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.post(new Runnable() {
                                @Override
                                public void run() {

                                    linearView.scrollTo(b, 0);
                                }
                            });
                        }
                    } else {
                        View frameHead = ((ViewGroup) view).getChildAt(1);
                        View linearView = ((ViewGroup) frameHead).getChildAt(0);
                        int b = headScroll3.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.scrollTo(headScroll3.getScrollX(), 0);
                        }
                    }

                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.marquee1, false);
                        styleHeader(holder.cell2, false);
                        styleHeader(holder.cell3, false);
                        styleHeader(holder.cell4, false);
                        holder.cell5.setBackgroundColor(Color.BLACK);
                        // A blue value, the zero case, is turned white on the black background.
                        if (holder.cell5.getCurrentTextColor() == Color.BLUE) {
                            holder.cell5.setTextColor(Color.WHITE);
                        }
                        styleHeader(holder.cell6, false);
                        styleHeader(holder.cell7, false);
                    }

                    break;
                case Dividend:
                    // Dividend rows pair each title with getSummaryText at the same position.
                    holder.cell1.setText(dividendLabels[pos]);
                    holder.cell2.setText(getSummaryText(pos));

                    holder.cell2.setTextColor(Color.BLUE);

                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.cell1, false);
                        holder.cell1.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
                        styleHeader(holder.cell2, false);
                    }
                    break;
                case Company_Profile:

                    // US layout: rows 0 to 8 show labelsUs titles and row 9 shows
                    // getRevenueText(8), the summary, under row 8's title. Row 8 keeps only its
                    // title: its value row is hidden and the title is given list-item height.
                    if (Quadetec.isUsMarket()) {
                        if (pos != 9) {
                            holder.marquee1.setText(labelsUs[pos]);
                            if (pos != 8) {
                                holder.cell2.setText(getRevenueText(pos, holder.cell2));
                            }
                        }

                        if (pos == 8) {

                            holder.marquee1.setVisibility(TextView.VISIBLE);

                            holder.marquee1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
                            holder.row.setVisibility(LinearLayout.GONE);
                        }

                        if (pos == 9) {
                            holder.marquee1.setVisibility(TextView.GONE);
                            holder.cell2.setVisibility(TextView.VISIBLE);
                            holder.cell2.setText(getRevenueText(pos - 1, holder.cell2));
                        }

                        // Row 5 adds the range of the four quarters ending at the earnings date.
                        // Example with quarter 2 of 2013: the US style shows Q3/2012 to Q2/2013
                        // and the other style 2012/Q3 to 2013/Q2, with a line break before the
                        // second part; quarter 4 stays in one year, e.g. 2013/Q1 to Q4. Taiwan
                        // takes the year in ROC form.
                        if (pos == 5) {
                            float eps = fundamentalData.getEarnings().getEps();

                            if (!Float.isNaN(eps) && !Float.isInfinite(eps) && fundamentalData.getEarnings().getDate() != 0) {
                                int realYear, realQ;

                                if (!Quadetec.isTaiwanMarket()) {
                                    realYear = Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getEarnings().getDate(), PriceFormatter.DateFormat.YYYY));
                                } else {
                                    realYear = Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getEarnings().getDate(), PriceFormatter.DateFormat.ROC_Y));
                                }

                                int dateTemp = fundamentalData.getEarnings().getDate();

                                realQ = Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dateTemp, dateTemp, PriceFormatter.QuarterFormat.Q).substring(1, 2));

                                if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                                    if (realQ == 4) {
                                        quarterRange = "(Q" + Math.abs(realQ - 3) + "~Q" + realQ + "/"
                                                + String.valueOf(realYear) + ")";
                                    } else {
                                        quarterRange = "(Q" + (realQ + 1) + "/" + (realYear - 1) + "~\nQ" + realQ + "/"
                                                + String.valueOf(realYear) + ")";
                                    }
                                } else {
                                    if (realQ == 4) {
                                        quarterRange = "(" + String.valueOf(realYear) + "/Q" + Math.abs(realQ - 3) + "~Q"
                                                + realQ + ")";
                                    } else {
                                        quarterRange = "(" + (realYear - 1) + "/Q" + (realQ + 1) + "~\n" + String.valueOf(realYear)
                                                + "/Q" + realQ + ")";
                                    }
                                }
                            } else {
                                holder.cell3.setVisibility(View.GONE);
                            }

                            holder.cell3.setText(quarterRange);
                            holder.cell3.setVisibility(View.VISIBLE);
                        } else {
                            holder.cell3.setVisibility(View.GONE);
                        }

                        // Row 2's value is red (RGB 227, 0, 17) and the others black.
                        if (pos != 2) {
                            holder.cell2.setTextColor(Color.BLACK);
                        } else {
                            holder.cell2.setTextColor(Color.rgb(227, 0, 17));
                        }
                    } else if (Quadetec.isChinaMarket()) {

                        // China layout: rows 0 to 8 use labelsExchange with getManagementText; row
                        // 9 is a heading row with two resource strings; rows from 10 list
                        // companyProducts at pos - 10. Titles take a third of the screen and
                        // values two thirds, e.g. 360 and 720 px on a 1080 px screen; the heading
                        // and product rows split it in halves.
                        if (pos < 9) {
                            holder.marquee1.setText(labelsExchange[pos]);

                            holder.cell2.setText(getManagementText(pos, holder.cell2));
                            holder.marquee1.setTextColor(Color.BLACK);
                            holder.cell2.setTextColor(Color.BLACK);

                            holder.marquee1.setBackgroundColor(getResources().getColor(R.color.beige));
                            holder.cell2.setBackgroundColor(getResources().getColor(R.color.white));

                            holder.marquee1.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 3;
                            holder.row.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 3 * 2;
                        } else if (pos == 9) {
                            holder.marquee1.setText(getResources().getString(R.string.fa_1_3_01));
                            holder.cell2.setText(getResources().getString(R.string.fa_1_3_03));
                            holder.marquee1.setTextColor(Color.WHITE);
                            holder.cell2.setTextColor(Color.WHITE);

                            holder.marquee1.setBackgroundColor(getResources().getColor(R.color.wheat));
                            holder.row.setBackgroundColor(getResources().getColor(R.color.wheat));

                            holder.marquee1.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2;
                            holder.row.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2;
                        } else {
                            holder.marquee1.setBackgroundColor(getResources().getColor(R.color.white));
                            holder.marquee1.setText(companyProducts.get(pos - (labelsExchange.length + 1)).getName());
                            holder.marquee1.setTextColor(Color.BLUE);

                            holder.cell2.setBackgroundColor(getResources().getColor(R.color.white));
                            holder.cell2.setText(PriceFormatter.formatPercent((companyProducts.get(pos - (labelsExchange.length + 1)).getRatio() * 100.00f), true, false));
                            ColorPalette.setTextColorByChange(companyProducts.get(pos - (labelsExchange.length + 1)).getRatio(), holder.cell2);

                            holder.marquee1.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2;
                            holder.row.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2;
                        }
                        holder.cell3.setVisibility(View.GONE);
                    } else {

                        // Default layout: profileLabels with getOverviewText; row 12 adds the
                        // four-quarter range like US row 5, and rows 0, 7 and 10 are red when they
                        // hold a value.
                        holder.marquee1.setText(profileLabels[pos]);

                        holder.cell2.setText(getOverviewText(pos, holder.cell2));

                        if (pos == 12) {
                            float eps = fundamentalData.getEarnings().getEps();

                            if (!Float.isNaN(eps) && !Float.isInfinite(eps) && fundamentalData.getEarnings().getDate() != 0) {
                                int realYear, realQ;

                                realYear = Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getEarnings().getDate(), PriceFormatter.DateFormat.YYYY));

                                realQ = Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getEarnings().getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));

                                if (realQ == 4) {
                                    quarterRange = "(" + String.valueOf(realYear) + "/Q" + Math.abs(realQ - 3) + "~Q"
                                            + realQ + ")";
                                } else {
                                    quarterRange = "(" + (realYear - 1) + "/Q" + (realQ + 1) + "~\n" + String.valueOf(realYear)
                                            + "/Q" + realQ + ")";
                                }
                            } else {
                                holder.cell3.setVisibility(View.GONE);
                            }

                            holder.cell3.setText(quarterRange);
                            holder.cell3.setVisibility(TextView.VISIBLE);
                        } else {
                            holder.cell3.setVisibility(View.GONE);
                        }

                        if (pos == 0 || pos == 7 || pos == 10) {
                            if (holder.cell2.getText().equals("----")) {
                                holder.cell2.setTextColor(Color.BLACK);
                            } else {
                                holder.cell2.setTextColor(Color.rgb(227, 0, 17));
                            }
                        } else {
                            holder.cell2.setTextColor(Color.BLACK);
                        }
                    }

                    // Trend-product profile styling: grey titles and black value cells with the
                    // click text colour.
                    if (Quadetec.isTrendProduct()) {
                        holder.row.setBackgroundColor(Color.BLACK);
                        holder.marquee1.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
                        holder.marquee1.setTextColor(getResources().getColor(R.color.earlylearner_portfolio_textcolor_click));
                        holder.cell2.setBackgroundColor(Color.BLACK);
                        holder.cell2.setTextColor(getResources().getColor(R.color.earlylearner_portfolio_textcolor_click));
                        holder.cell3.setBackgroundColor(Color.BLACK);
                        holder.cell3.setTextColor(getResources().getColor(R.color.earlylearner_portfolio_textcolor_click));
                        // China row 9 gets list-item height, a two-dip top margin on linear2 and
                        // grey backgrounds; later product rows get black titles.
                        if (Quadetec.isChinaMarket() && pos >= 9) {
                            if (pos == 9) {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.linear2).getLayoutParams();

                                params.height = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
                                params.setMargins(0, ((int) getResources().getDimension(R.dimen.dip)) * 2, 0, 0);

                                holder.marquee1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
                                holder.row.getLayoutParams().height = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
                                ((LinearLayout.LayoutParams) holder.row.getLayoutParams()).setMargins(0, 0, 0, 0);
                                holder.row.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
                                holder.cell2.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
                            } else {
                                holder.marquee1.setBackgroundColor(Color.BLACK);
                            }
                        } else if (!Quadetec.isUsMarket() || pos != 9) {
                            // Other rows indent the values by the density-scaled left padding and
                            // reset the one-third and two-thirds widths.
                            int temp = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding)
                                    * getResources().getDisplayMetrics().density + 0.5f);

                            holder.cell2.setPadding(temp, 0, 0, 0);
                            holder.cell3.setPadding(temp, 0, 0, 0);

                            holder.marquee1.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 3;
                            holder.row.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 3 * 2;
                        }

                        if (Quadetec.isUsMarket() && pos == 8) {
                            ViewUtils.setBackground(holder.marquee1, getResources().getDrawable(R.drawable.earlylearner_gradientbackground_blacktowhite));
                        }
                    }

                    break;
                case Quarterly_EPS:
                    // Quarterly rows: labels are formatted relative to the newest entry's date,
                    // and the comparison column comes from columnWidths at this row. A stored 0
                    // shows '----', and rows without an entry leave cells 10 and 11 as inflated.
                    if (epsExpanded) {

                        int index = columnSpecs.get(0).date;

                        if (!Quadetec.isTaiwanMarket() && !Quadetec.isUsSimplifiedCnVariant()
                                && (!Quadetec.isTrendProduct() || !Quadetec.isChinaMarket())) {
                            holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(columnSpecs.get(pos).date, index, PriceFormatter.QuarterFormat.Q_YYYY));
                        } else {
                            holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(columnSpecs.get(pos).date, index, PriceFormatter.QuarterFormat.YYYY_Q));
                        }
                        holder.cell9.setText(PriceFormatter.formatPrice(
                                columnSpecs.get(pos).eps));
                        if (columnWidths.get(pos, null) != null) {
                            if (columnWidths.get(pos).floatValue() == 0.0f) {
                                holder.cell10.setText("----");
                            } else {
                                holder.cell10
                                        .setText(PriceFormatter.formatPrice(columnWidths.get(pos).floatValue()));
                            }
                        }

                        if (columnWidths.get(pos, null) != null) {
                            holder.cell11.setText(PriceFormatter.formatChangePercent(
                                    columnSpecs.get(pos).eps
                                            - columnWidths.get(pos).floatValue(),
                                    columnWidths.get(pos).floatValue(), true, true));
                        }

                    } else {

                        if (!Quadetec.isTaiwanMarket() && !Quadetec.isUsSimplifiedCnVariant()
                                && (!Quadetec.isTrendProduct() || !Quadetec.isChinaMarket())) {
                            holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(columnSpecs.get(pos).date, PriceFormatter.DateFormat.YYYY));
                        } else {
                            holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(columnSpecs.get(pos).date, PriceFormatter.DateFormat.YYYY));
                        }

                        holder.cell9.setText(PriceFormatter
                                .formatPrice(columnSpecs.get(pos).eps));
                        // Yearly rows compare with the next, older window in columnSpecs; the last
                        // row has none and keeps cells 10 and 11 as inflated.
                        int next = pos + 1;
                        if (next <= columnSpecs.size() - 1) {
                            if (columnSpecs.get(next).eps == 0.0f) {
                                holder.cell10.setText("----");
                            } else {
                                holder.cell10.setText(PriceFormatter
                                        .formatPrice(columnSpecs.get(next).eps));
                            }
                        }

                        if (next <= columnSpecs.size() - 1) {
                            holder.cell11.setText(PriceFormatter
                                    .formatChangePercent(columnSpecs.get(pos).eps
                                                    - columnSpecs.get(next).eps,
                                            columnSpecs.get(next).eps,
                                            true, true));
                        }
                    }

                    // Outside the trend product the period label is blue and placeholders black.
                    if (!Quadetec.isTrendProduct()) {
                        holder.cell8.setTextColor(Color.BLUE);
                    }

                    if (!Quadetec.isTrendProduct()) {
                        if (holder.cell8.getText().equals("----")) {
                            holder.cell8.setTextColor(Color.BLACK);
                        }

                        if (holder.cell9.getText().equals("----")) {
                            holder.cell9.setTextColor(Color.BLACK);
                        }

                        if (holder.cell10.getText().equals("----")) {
                            holder.cell10.setTextColor(Color.BLACK);
                        }

                        if (holder.cell11.getText().equals("----")) {
                            holder.cell11.setTextColor(Color.BLACK);
                        }

                        // cell12 and cell13 are not looked up for EPS rows, so the null checks
                        // keep these lines from throwing.
                        if (holder.cell12 != null && holder.cell12.getText().equals("----")) {
                            holder.cell12.setTextColor(Color.BLACK);
                        }

                        if (holder.cell13 != null && holder.cell13.getText().equals("----")) {
                            holder.cell13.setTextColor(Color.BLACK);
                        }
                    }
                    break;
                default:
                    break;
            }

            return view;
        }
    }

    /**
     * Rows of the US dividends table. Unlike FundamentalAdapter it recycles convertView, keeping
     * the holder in the tag. getCount and getView read dividendList when expanded and
     * dividendUsList when collapsed.
     */
    private class DividendsAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public DividendsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (dividendsExpanded)
               return dividendList.size();
            else
               return dividendUsList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Sizes the four cells on every call, including recycled rows, because a row drawn in one
         * mode may be reused in the other.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new RowHolder();
                view = inflater.inflate(AppResources.LayoutRes.fa_listitem_dividends_us, null);
                holder.cell8 = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview01);
                holder.cell9 = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview02);
                holder.cell10 = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview03);
                holder.cell11 = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview04);
                view.setTag(holder);
            } else {
                holder = (RowHolder) view.getTag();
            }
            int displayWidth = getDisplayWidth();
            // Same widths as the header: six text sizes for the date and three equal columns, e.g.
            // 240 and 280 px on a 1080 px display with 40 px text.
            int width1 = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 6);
            int width2 = (displayWidth - width1) / 3;
            holder.cell8.setLayoutParams(new LinearLayout.LayoutParams(width1, rowHeight));
            holder.cell9.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
            holder.cell10.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
            holder.cell11.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
            styleHeader(holder.cell8, false);
            styleHeader(holder.cell9, false);
            styleHeader(holder.cell10, false);
            styleHeader(holder.cell11, false);

            // Collapsed rows show the year and the yearly sum across three columns; a zero sum
            // shows '----'.
            if (!dividendsExpanded) {
                holder.cell8.setText(PriceFormatter.formatDate(dividendUsList.get(position).getDate(), PriceFormatter.DateFormat.YYYY));
                holder.cell9.setLayoutParams(new LinearLayout.LayoutParams(width2*3, rowHeight));
                holder.cell10.setVisibility(GONE);
                holder.cell11.setVisibility(GONE);
                if (dividendUsList.get(position).getAmount() == 0) holder.cell9.setText("----");
                else holder.cell9.setText(PriceFormatter.formatPrice(dividendUsList.get(position).getAmount()));

            } else {
                // n reads from the end, so position 0 is the newest record.
                int n = dividendList.size() - 1 - position;
                // packed date: day in bits 0-4, month in bits 5-8, years since 1960 above
                int value = dividendList.get(n).getPackedDate();
                // Example: 27,236 gives day 27,236 & 31 = 4, month (27,236 >> 5) & 15 = 3 and year
                // 53 + 1960 = 2013, shown as '03/04/2013'.
                int day = value & 0x1F;
                int month = value >> 5 & 0x0F;
                int year = (value >> 9) + 1960;
                holder.cell8.setText(String.format("%02d/%02d/%04d", month, day, year));
                holder.cell9.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
                holder.cell10.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
                holder.cell11.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
                holder.cell10.setVisibility(VISIBLE);
                holder.cell11.setVisibility(VISIBLE);
                if (dividendList.get(n).getAmount() == 0)
                    holder.cell9.setText("----");
                else
                    holder.cell9.setText(PriceFormatter.formatPrice(dividendList.get(n).getAmount()));
                // Comparison cells are set only when columnOffsets holds a non-negative entry for
                // this position; a stored zero shows '----' in the amount cell.
                if (columnOffsets.get(position) != null && columnOffsets.get(position) >= 0) {
                    if (columnOffsets.get(position) == 0)
                        holder.cell10.setText("----");
                    else
                        holder.cell10.setText(PriceFormatter.formatPrice(columnOffsets.get(position)));
                }
                if (columnOffsets.get(position) != null && columnOffsets.get(position) >= 0) {
                    holder.cell11.setText(PriceFormatter.formatChange(dividendList.get(n).getAmount() - columnOffsets.get(position), columnOffsets.get(position), true, true));
                }
            }

            return view;
        }
    }

    /**
     * Sizes and labels the revenue table header. The first column is four text sizes wide, or 3.5
     * in the EPS layout, and the rest is split into thirds. The EPS layout hides cells 8 to 13 and
     * the other layout cells 1 to 7, leaving one group of headings; e.g. 1080 px and 40 px outside
     * the EPS layout give 160 px and 306 px columns.
     */
    private void arrangeColumns() {

        int displayWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        int width1;
        if (!Quadetec.isEpsLayout()) {
            width1 = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 4);
            bodyCell1.setVisibility(GONE);
            bodyCell2.setVisibility(GONE);
            bodyCell3.setVisibility(GONE);
            bodyCell4.setVisibility(GONE);
            bodyCell5.setVisibility(GONE);
            bodyCell6.setVisibility(GONE);
            bodyCell7.setVisibility(GONE);
        } else {
            width1 = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 3.5);
            bodyCell9.setVisibility(GONE);
            bodyCell10.setVisibility(GONE);
            bodyCell11.setVisibility(GONE);
            bodyCell12.setVisibility(GONE);
            bodyCell13.setVisibility(GONE);
            bodyCell8.setVisibility(GONE);
        }
        if (Quadetec.isCompactLayout())
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
        int width2 = (displayWidth - width1) / 3;

        int headerHeight = (int) getResources().getDimension(AppResources.DimenRes.q98_listview_header2_height);
        headScroll.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight));
        nameBlock.setLayoutParams(new LinearLayout.LayoutParams(width1, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell1.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell2.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell3.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell4.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell5.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell6.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell7.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));

        bodyCell8.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell9.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell10.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell11.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell12.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell13.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        // China and US codes use the alternate heading strings for the name and two value cells.
        if (SystemUtils.isChinaMarket(marketInfo.getCode()) || SystemUtils.isUsMarket(marketInfo.getCode())) {
            nameBlock.setText(getResources().getString(AppResources.StringRes.fa_1_6_15));
            bodyCell8.setText(getResources().getString(AppResources.StringRes.fa_1_6_16));
            bodyCell7.setText(getResources().getString(AppResources.StringRes.fa_1_6_19));
        } else {
            nameBlock.setText(getResources().getString(AppResources.StringRes.fa_1_6_01));
            bodyCell8.setText(getResources().getString(AppResources.StringRes.fa_1_6_08));
            bodyCell7.setText(getResources().getString(AppResources.StringRes.fa_1_6_12));
        }

        // Automatic text resizing is switched off on every header cell.
        nameBlock.setNeedResize(false);
        bodyCell1.setNeedResize(false);
        bodyCell2.setNeedResize(false);
        bodyCell3.setNeedResize(false);
        bodyCell4.setNeedResize(false);
        bodyCell5.setNeedResize(false);
        bodyCell6.setNeedResize(false);
        bodyCell7.setNeedResize(false);
        bodyCell8.setNeedResize(false);
        bodyCell9.setNeedResize(false);
        bodyCell10.setNeedResize(false);
        bodyCell11.setNeedResize(false);
        bodyCell12.setNeedResize(false);
        bodyCell13.setNeedResize(false);
        if (Quadetec.useGradientHeaders()) {
            styleHeader(nameBlock, true);
            styleHeader(bodyCell1, true);
            styleHeader(bodyCell2, true);
            styleHeader(bodyCell3, true);
            styleHeader(bodyCell4, true);
            styleHeader(bodyCell5, true);
            styleHeader(bodyCell6, true);
            styleHeader(bodyCell7, true);
            styleHeader(bodyCell8, true);
            styleHeader(bodyCell9, true);
            styleHeader(bodyCell10, true);
            styleHeader(bodyCell11, true);
            styleHeader(bodyCell12, true);
            styleHeader(bodyCell13, true);
        }
    }

    /**
     * Appends view unless an equal element is already in list; null is ignored. The scan is linear
     * and uses equals, which for views is identity unless overridden.
     */
    private void addUnique(View view, List<View> list) {
        if (view == null) return;
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(view))
                found = true;
        }
        if (!found)
            list.add(view);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Width in pixels of the default display of the view's activity, or of currentActivity() when
     * the context is not an activity; 0 when neither is available.
     */
    private int getDisplayWidth() {
        int displayWidth = 0;
        Activity activity = null;
        Context context = getContext();
        if (context instanceof Activity) activity = (Activity) context;
        else activity = Quadetec.currentActivity();
        if (activity != null) {
            displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        }
        return displayWidth;
    }

    private String wrapLongText(String text, int maxWidth, float textSize) {
        if( maxWidth == 0 || text == null) return text;
        int length = text.length();
        List<String> digitSet = new ArrayList<String>();
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        float width = textPaint.measureText(text);
        for (int i = 0;i < 10;i ++) {
            digitSet.add(String.valueOf(i));
        }
        digitSet.add(".");
        if (width <= (int) (maxWidth - Quadetec.appContext().getResources().getDimension(AppResources.DimenRes.dip) * 2.7)) {
            return text;
        } else {
            if (text.length() > 8 && text.substring(0,7).equals("http://")) {
                int n = 7;
                return text.substring(0,n) + "\n" + text.substring(n);
            } else {
                return text;
            }
        }
    }


    /**
     * Gives a cell white text on either the gradient drawable or opaque black, and returns the
     * same view.
     */
    private TextView styleHeader(TextView view, boolean gradient) {
        if (gradient)
            ViewUtils.setBackground(view, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
        else
            view.setBackgroundColor(0xFF000000);
        view.setTextColor(0xFFFFFFFF);
        return view;
    }

    /**
     * Writes the revenue header for the expanded (true) or yearly (false) view; yearly hides cells
     * 11 to 13 and the swipe arrow. revenueButton exists here because this runs only from the
     * listener attached to it.
     */
    private void setRevColumnName(boolean flag) {
        if (flag) {
           revenueButton.setText(getResources().getString(AppResources.StringRes.fa_1_6_15));
           bodyCell8.setText(getResources().getString(AppResources.StringRes.fa_1_6_16));
           bodyCell9.setText(getResources().getString(AppResources.StringRes.fa_1_6_09));
           bodyCell10.setText(getResources().getString(AppResources.StringRes.fa_1_6_04));
           bodyCell11.setVisibility(VISIBLE);
           bodyCell12.setVisibility(VISIBLE);
           bodyCell13.setVisibility(VISIBLE);
           bodyCell11.setText(getResources().getString(AppResources.StringRes.fa_1_6_10));
           bodyCell12.setText(getResources().getString(AppResources.StringRes.fa_1_6_06));
           bodyCell13.setText(getResources().getString(AppResources.StringRes.fa_1_6_20));
           arrowImage.setVisibility(VISIBLE);
        } else {
            revenueButton.setText(getResources().getString(AppResources.StringRes.fa_1_6_21));
            bodyCell8.setText(getResources().getString(AppResources.StringRes.fa_1_6_22));
            bodyCell9.setText(getResources().getString(AppResources.StringRes.fa_1_6_23));
            bodyCell10.setText(getResources().getString(AppResources.StringRes.fa_1_6_24));
            bodyCell11.setVisibility(GONE);
            bodyCell12.setVisibility(GONE);
            bodyCell13.setVisibility(GONE);
            arrowImage.setVisibility(GONE);
        }
    }

    /**
     * Writes the toggle label and three headings for quarterly (true) or annual (false) mode; the
     * change-column heading is the same in both.
     */
    private void setEPSColumnName(boolean flag) {
        if (flag) {
            epsButton.setText(getResources().getString(AppResources.StringRes.eps_quarter));
            bodyCell1.setText(getResources().getString(AppResources.StringRes.eps_q_1_6_16));
            bodyCell2.setText(getResources().getString(AppResources.StringRes.eps_q_1_6_09));
            bodyCell3.setText(getResources().getString(AppResources.StringRes.eps_1_6_04));
        } else {
            epsButton.setText(getResources().getString(AppResources.StringRes.eps_annual));
            bodyCell1.setText(getResources().getString(AppResources.StringRes.eps_y_1_6_16));
            bodyCell2.setText(getResources().getString(AppResources.StringRes.eps_y_1_6_09));
            bodyCell3.setText(getResources().getString(AppResources.StringRes.eps_1_6_04));
        }
    }

    /**
     * Collapsed mode sets only the button and the first heading, with line breaks removed because
     * that heading spans all three columns; expanded mode sets all three headings.
     */
    private void setDividendsColumnName(boolean flag) {
        if (!flag) {
            dividendsButton.setText(getResources().getString(AppResources.StringRes.dividends_us_annual));
            bodyCell1.setText(getResources().getString(AppResources.StringRes.dividends_us_dividend).replace("\n", ""));
        } else {
            dividendsButton.setText(getResources().getString(AppResources.StringRes.dividends_us_div));
            bodyCell1.setText(getResources().getString(AppResources.StringRes.dividends_us_yearly_1));
            bodyCell2.setText(getResources().getString(AppResources.StringRes.dividends_us_yearly_2));
            bodyCell3.setText(getResources().getString(AppResources.StringRes.dividends_us_gr));
        }
    }

		
}
