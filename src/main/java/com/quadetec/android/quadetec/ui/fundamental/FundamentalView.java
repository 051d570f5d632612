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

public class FundamentalView extends LinearLayout{
	private class DividendsToggleListener implements OnClickListener{
		@Override
		public void onClick(View v){
			// The flag is flipped first, so both branches below test the new mode.
			dividendsExpanded = !dividendsExpanded;
			// Each of the three body columns gets an equal share of the display width after six
			// text-size units are reserved. For example, a 1080 px display with a 30 px text size
			// gives (1080 - 180) / 3 = 300 px per column, or 900 px for the single collapsed
			// column. Integer division drops any remainder.
			int i1 = (getDisplayWidth()-(int)(getResources().getDimension(AppResources.DimenRes.q98_text_size)*6.0F))/3;
			// In collapsed mode the first cell spans the width of all three columns. The other two
			// cells are set GONE, so they take no space.
			if(!dividendsExpanded){
				buildGroupedValues();
				bodyCell1.getLayoutParams().width = i1*3;
				bodyCell2.setVisibility(View.GONE);
				bodyCell3.setVisibility(View.GONE);
			}else{
				// In expanded mode all three cells get the single-column width. Cells 2 and 3 must
				// be made VISIBLE again because the collapsed branch set them GONE.
				loadRecords();
				bodyCell1.getLayoutParams().width = i1;
				bodyCell2.getLayoutParams().width = i1;
				bodyCell3.getLayoutParams().width = i1;
				bodyCell2.setVisibility(View.VISIBLE);
				bodyCell3.setVisibility(View.VISIBLE);
			}

			// Data and widths are updated first, so the header, the adapter refresh and the chart
			// redraw all see the new mode.
			setDividendsColumnName(dividendsExpanded);
			dividendAdapter.notifyDataSetChanged();
			dividendsChart.invalidate();

		}
	}

	private class EpsToggleListener implements OnClickListener{
		@Override
		public void onClick(View v){
			epsExpanded = !epsExpanded;

			// Expanded mode pairs buildDatedValues with chart type 0, and collapsed mode pairs
			// buildEntries with type 1. Keep each builder with its chart type.
			if(epsExpanded){
				buildDatedValues();
				epsChart.setType(0);
			}else {
				buildEntries();
				epsChart.setType(1);
			}

			setEPSColumnName(epsExpanded);
			// The list and the chart are refreshed after the rebuild, so both show the same data.
			mainAdapter.notifyDataSetChanged();
			epsChart.invalidate();
		}
	}


	/**
	 * One EPS point. Both date and eps stay zero until they are set.
	 */
	public static class EpsEntry{
		int date = 0;
		float eps = 0;

	}

	/**
	 * Holds the child views of one list row, so they are looked up once and reused when the row is
	 * recycled.
	 */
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
	 * The constants are declared in the same order as the navButtonNo values 0 to 11 that
	 * loadSection maps onto them. Keep both in step when adding a section.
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
	 * These are static and set by every constructor call, so all instances share the strings
	 * resolved by the most recent one.
	 */
	static String companyNameLabel;
	static String foundDateLabel;

	/**
	 * This is static and shared by every instance. Loading the Revenues_In_Millions section
	 * replaces it with a fresh copy.
	 */
	public static List<FinancialStatements.RevenueData.RevenueItem> periodData = Collections.emptyList();
	private static int revenueOptionIndex = 0;
	/**
	 * Static arrays are filled once, when the class is first loaded. The application context must
	 * be available by then, and the strings stay in the language that was current at that moment.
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
	private static String[] taxCreditLabels = new String[]{Quadetec.appContext().getString(AppResources.StringRes.taxCredit)};
	/**
	 * This is static, so every instance reads and writes the same list.
	 */
	public static ArrayList<EpsEntry> columnSpecs = new ArrayList<EpsEntry>();

	/**
	 * These are static lists shared by all instances.
	 */
	public static List<FinancialStatements.DividendRecord> dividendList = new ArrayList<FinancialStatements.DividendRecord>();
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
	Section currentPage;
	ListView listView;
	ListView dividendsUsList;
	FundamentalAdapter mainAdapter;
	FundamentalAdapter investmentAdapter;
	FundamentalAdapter boardHoldingAdapter;
	DividendsAdapter dividendAdapter;
	int boardTab;
	private String currentCode = "";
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
	 * All three views start expanded, and the toggle listeners flip these flags.
	 */
	private boolean revenueExpanded = true;
	private boolean epsExpanded = true;
	private boolean dividendsExpanded = true;
	private final int columnsPerGroup = 3;
	/**
	 * Field initializers run after the LinearLayout constructor, so getResources() is available
	 * here.
	 */
	private int rowHeight = (int)getResources().getDimension(AppResources.DimenRes.q98_listview_item_height);

	int dividendInfoMode = 0;
	/**
	 * This is built from the default item at construction. loadSection creates it again so it
	 * follows the current default.
	 */
	private CommodityRepository marketInfo = CommodityRepository.StockInfoFactory.create(
			PortfolioManager.getDefaultItem());
	private boolean firstLoad = true;
	SparseArray<Float> columnWidths = new SparseArray();
	SparseArray<Float> columnOffsets = new SparseArray();
	/**
	 * These are resolved per instance at construction, unlike the static label arrays.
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
	private String[] dividendLabels = new String[]{Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_2),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_3),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_4),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_5),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_6),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_7),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_8),
		Quadetec.appContext().getString(AppResources.StringRes.fa_cn_1_4_9)
	};;
		Context context;
		private LayoutInflater inflater;

		public FundamentalView(Context context){
			super(context);
			this.context = context;
			// The inflater is cloned with a BaseTheme wrapper, so layouts inflated through it take
			// that theme whatever the caller's theme is.
			ContextThemeWrapper overloadThemeWrapper1 = new ContextThemeWrapper(this.context, AppResources.StyleRes.BaseTheme);
			inflater = LayoutInflater.from(context);
			inflater = inflater.cloneInContext(overloadThemeWrapper1);
			// This overwrites the static labels shared by all instances.
			companyNameLabel = context.getString(AppResources.StringRes.company_name);
			foundDateLabel = context.getString(AppResources.StringRes.found_date);
		}

		/**
		 * Rebuilds this view for one section of the default portfolio item. navButtonNo picks the
		 * section, and out-of-range values fall back to Company_Profile. tabNo is passed to
		 * createView and also gates the board-change header. The default item must already be in
		 * PortfolioManager.cacheBySymbol, because its entry is dereferenced without a null check.
		 */
		public void loadSection(int navButtonNo, int tabNo){
			stockInfo = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
			marketInfo = CommodityRepository.StockInfoFactory.create(
					PortfolioManager.getDefaultItem());
			currentCode.compareTo(stockInfo.getKey());
			currentCode = stockInfo.getKey();
			fundamentalData = stockInfo.detail;
			// The old content is removed before the new section's view is built.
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

			View view = createView(currentPage, tabNo);

			// Registers the new view with the fragment that owns the section. Section 4 is
			// registered only outside the trend product. navButtonNo values with no case here,
			// including out-of-range ones, register nothing.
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

			// This runs after createView and before adapter binding. The header below depends on
			// boardChanges, which is filled here.
			loadSectionData();

			// The date header is set only on board tab 0 with at least one change. An empty list
			// leaves it untouched.
			if((navButtonNo == 2) && (tabNo == 0) && (boardChanges.size() != 0))
				((TextView)boardMemberPage.findViewById(AppResources.IdRes.fa_1_8_HearderView)).setText(PriceFormatter.format(fundamentalData.boardChanges().getDate()));

			// The first matching branch wins. A non-null headScroll takes mainAdapter even when
			// headScroll4 or listView also exist, so the order of these tests matters.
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
		 * Copies the current section's data from fundamentalData into new lists. Company_Profile,
		 * Quarterly_EPS, Dividend and Dividend_US have no case and load nothing here.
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
				// This switches on the boardTab field, not on the tabNo argument. Tab values other
				// than 0 and 1 load nothing.
				switch(boardTab){
				case 0:
					boardChanges = new ArrayList<FinancialStatements.BoardChangeData.BoardChange>(fundamentalData.boardChanges().getItems());
					break;
				case 1:
					// The longer list is loaded, and on a tie the holder list is used. Only the
					// chosen list is replaced; the other keeps whatever it held before.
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

			// Dividend_Info and Dividend_Split load the same two lists.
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

				// In collapsed revenue mode the fresh copy is aggregated at once, so the data
				// matches the current mode.
				if(!revenueExpanded)
					aggregateChartData();
				
				break;

			default:
				break;

			}
		}

		
}
