/*
 * Lets the user add commodities to, or remove them from, the current portfolio, either by browsing
 * a sector hierarchy or by keyword search. onCreate wires the views, then a background thread
 * refreshes sector and portfolio data and posts refreshLayout, loadPortfolioNames and
 * onPortfolioChanged to the UI thread. In SECTOR mode refreshLayout calls loadGroups, which
 * cascades through loadSectors, loadSubSectors and loadCommodities; each level restores its index
 * from PreferenceStore and ends in updateCommodityView, which loads symbols asynchronously into
 * CommodityAdapter. In SEARCH mode, text changes run SearchTask over local data, and keywords not
 * seen before also trigger a server query whose callbacks rerun the search. The portfolio being
 * edited is read and written through WatchlistView2, and the US market always uses search.
 */
package com.quadetec.android.quadetec.ui.commodityselector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityCursor;
import com.quadetec.android.quadetec.data.commodity.CommodityIndex;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.CommodityRow;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioActivity;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView2;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.R;
import com.quadetec.android.q98.text.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagePortfolio_add_q98k extends ParentActivity {
	/**
	 * One button per groupList entry at the same index; rebuilt by every loadGroups call.
	 * GroupClickListener finds the tapped group by comparing the clicked view against this array.
	 */
	SecondFloorButton[] groupButtons;
	TableRow groupRow;
	TableRow sectorRow;
	TableRow commodityRow;
	TableRow correlationLv1Row;
	TableRow correlationLv2Row;
	
	public static boolean trendFlag = false;
	HorizontalScrollView scrollView1;
	HorizontalScrollView scrollView2;
	LinearLayout groupContainer1;
	LinearLayout groupContainer2;
	LinearLayout subSectorContainer;
	GridView sectorGrid;
	GridView subSectorGrid;
	TextView selectedCountText;
	FakeSpinnerButton sectorSpinner, subSectorSpinner;
	MainButton setCorrelationButton;
	/** Opens the dialog for renaming the portfolio groups. */
	public MainButton changeGroupButton ;
	/**
	 * List of edit texts for renaming groups.
	 */
	List<EditText> renameEditTexts=new ArrayList<EditText>();

	/**
	 * Portfolio names in the order of PortfolioManager.portfolios, filled by loadPortfolioNames.
	 * It stays null until the startup thread posts that call, and it is the choice list of the
	 * group dialog.
	 */
	private String[] groupNames = null;

	/**
	 * Static, so it outlives this activity for the life of the process. A keyword listed here is
	 * searched only in local data; startSearch adds a keyword when it sends the server query, so
	 * repeats are not sent again, and no code here removes entries.
	 */
	private static final List<String> recentSearches = new ArrayList<String>();
	MainButton searchButton;
	EditText renameEditText;
	clearableEditText searchInput;

	/**
	 * While true, the sector grid highlights no sector, and loadSubSectors in trend China builds
	 * loads the exchange's composite sector. Set by tapping a group in the China market (and at
	 * startup in trend China builds); cleared by tapping a sector.
	 */
	public boolean groupTapped=false;
	/**
	 * The search in progress. performSearch and refreshLayout cancel it before replacing it, so an
	 * old result cannot overwrite a newer one.
	 */
	SearchTask searchTask;

	/**
	 * Fixed once in onCreate. It picks the group filter, the symbol suffix test, the search
	 * source, the grid column count and the item labels.
	 */
	Market market;
	GridView portfolioGrid;
	FakeSpinnerButton groupButton;
	Activity activity;
	Dialog renameDialog;
	InputMethodManager inputMethodManager;
	ManagePortfolio_add_q98k.CommodityAdapter commodityAdapter;
	SectorAdapter sectorAdapter;
	SubSectorAdapter subSectorAdapter;

	/**
	 * SECTOR browses the hierarchy and SEARCH lists keyword matches. Touching the search box or
	 * pressing the search button switches to SEARCH; the correlation button switches back.
	 */
	Mode mode = Mode.SECTOR;

	/**
	 * Current sector index.
	 */
	int selectedGroupIndex = 0;
	/**
	 * Each index is a position in the sorted list of its level; the id fields below hold the id at
	 * that position.
	 */
	int selectedSectorIndex = 0;
	int selectedSubSectorIndex = 0;
	int selectedCommodityIndex = 0;

	List<Sector> sectorList = null;
	List<Sector> subSectorList = null;
	List<Sector> commodityList = null;
	List<Sector> groupList=null;
	
	/**
	 * The actual sector ID for the current sector index.
	 */
	public Integer selectedGroupId = 0;
	public Integer selectedSectorId = 0;
	public Integer selectedSubSectorId = 0;
	/**
	 * Id of the sector whose symbols fill the grid. Depending on depth it comes from a leaf group,
	 * a leaf sector, a sub-sector or a commodity-level entry, and it is also the key
	 * updateCommodityView compares against lastLoadedId.
	 */
	public Integer selectedCommodityId = 0;
	
	private ProgressBar progressBar;
	private TextView noResultText;
	/**
	 * The four selection indices joined as text; for example indices 1, 0, 2 and 0 give "1020". It
	 * keys the saved scroll positions.
	 */
	private String scrollStateKey;
	/**
	 * "-" matches no key built from digits, so the first updateCommodityView call always restores
	 * a scroll position.
	 */
	private String lastScrollStateKey = "-";
	/**
	 * Grid position saved per scrollStateKey by the snapping scroll listener and restored in
	 * updateCommodityView.
	 */
	private final HashMap<String, Integer> scrollPositions = new HashMap<String, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting with groupTapped set makes the first China load show the exchange composite and
		// no sector highlight.
		if(Quadetec.isTrendProduct()) {
			if(Quadetec.isChinaMarket())	{
				groupTapped = true;
			}
			setContentView(R.layout.manageportfolio_add_q98_trend);
		}else{
			setContentView(R.layout.manageportfolio_add_q98_k);
		}
		
		activity = this;
		// The US check comes first; any market that is neither US nor China is treated as Taiwan.
		market = Quadetec.isUsMarket() ? Market.us : Quadetec.isChinaMarket() ? Market.ch : Market.tw;
		changeGroupButton = (MainButton) findViewById(R.id.bt_changegroupname);
		// In these builds the button is not left in the layout; the group dialog code below moves
		// it into the dialog title instead.
		if(Quadetec.isTrendProduct() || Quadetec.isPatternTraderProduct() || Quadetec.isPatternTraderFsProduct()) {
			changeGroupButton.setVisibility(View.GONE);
		}
	
		portfolioGrid = (GridView) findViewById(R.id.gv_portfolioitem);
		groupButton = (FakeSpinnerButton) findViewById(R.id.group_btn);
		searchButton = (MainButton) findViewById(R.id.search_btn);
		groupRow = (TableRow)findViewById(R.id.grouptable);
		sectorRow = (TableRow)findViewById(R.id.sectortable);
		commodityRow = (TableRow)findViewById(R.id.commoditytable);
		correlationLv1Row = (TableRow)findViewById(R.id.setcorlv1table);
		correlationLv2Row = (TableRow)findViewById(R.id.setcorlv2table);
		scrollView1 = (HorizontalScrollView) findViewById(R.id.hsview1);
		scrollView2 = (HorizontalScrollView) findViewById(R.id.hsview2);
		groupContainer1 = (LinearLayout) findViewById(R.id.Linear_group1);
		groupContainer2 = (LinearLayout) findViewById(R.id.Linear_group2);
		sectorGrid = (GridView) findViewById(R.id.gv_sectorlv1);
		subSectorGrid = (GridView) findViewById(R.id.gv_sectorlv2);
		sectorSpinner = (FakeSpinnerButton)findViewById(R.id.spinner1);
		subSectorSpinner = (FakeSpinnerButton)findViewById(R.id.spinner2);
		setCorrelationButton = (MainButton) findViewById(R.id.bt_setecorchg);
		subSectorContainer = (LinearLayout) findViewById(R.id.ll_sectorlv2);
		selectedCountText = (TextView) findViewById(R.id.textview7);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		noResultText = (TextView) findViewById(R.id.tv_showrwsult);
		searchInput = (clearableEditText) findViewById(R.id.autoCompleteSearch);
		
		searchInput.setHint(getResources().getString(R.string.insert_code_or_name));
		searchInput.setSingleLine();
		// Keywords are capped at 18 characters.
		searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
		// Every edit, including edits made by setText in code, reaches performSearch(true) through
		// afterTextChanged.
		searchInput.addTextChangedListener(searchTextWatcher);

		// The first touch outside the US market switches to SEARCH mode and relayouts. Returning
		// false lets the EditText still handle the touch, so it gains focus and places the cursor.
		searchInput.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(!market.equals(Market.us)){
					if(!mode.equals(Mode.SEARCH)) {
						mode = Mode.SEARCH;
						refreshLayout();
					}
				}
				return false;
			}
		});
		searchButton.setOnClickListener(searchClickListener);
		commodityAdapter = new CommodityAdapter(this);
		portfolioGrid.setAdapter(commodityAdapter);
		if(Quadetec.isPatternTraderProduct() || Quadetec.isPatternTraderFsProduct()) {
			// Snap the grid to whole rows and remember the position per selection.
			portfolioGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
				int selected;
				int totalCount;
				int firstVisible;

				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// State 0 is the idle state, reached once a fling or drag ends; the check on
					// the first child skips an empty grid.
					if (scrollState == 0 && view.getChildAt(0) != null) {
						int firstBottom = view.getChildAt(0).getTop();
						int firstHeight = view.getChildAt(0).getHeight();
						selected = view.getFirstVisiblePosition();
						// firstBottom + firstHeight is the bottom edge of the first visible row.
						// If half or more of that row has scrolled off, snapping moves on by 3
						// items, one row of the three columns set in updateCommodityView. Example:
						// height 100 and top -60 give 40, which is at most 55, so it advances.
						if (firstBottom + firstHeight <= firstHeight / 2 + 5)
							selected += 3;
						// When the last item is visible and the last shown child has room for a
						// full row, snapping goes to the final item so the end of the list stays
						// in view.
						if (view.getLastVisiblePosition() == totalCount - 1) {
							int lastTop = view.getChildAt(firstVisible - 1).getTop();
							if (lastTop <= view.getHeight() - firstHeight)
								selected = totalCount - 1;
						}
						view.smoothScrollToPosition(selected);
						view.computeScroll();
						// The snapped position is saved under the current selection key, so
						// returning to the same sector restores it.
						scrollPositions.put(scrollStateKey, selected);
					}
				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// onScroll only records counts for onScrollStateChanged; firstVisible holds
					// the visible item count, and that is how it is used above.
					totalCount = totalItemCount;
					firstVisible = visibleItemCount;
				}
			});
		}
		// Opens a single-choice dialog of portfolio names with the current one checked. Choosing a
		// different portfolio stores the index in WatchlistView2, relabels the button, and redraws
		// the grid so the selected states follow the new portfolio.
		groupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PortfolioActivity.progressShowing = true;
				ViewGroup customTitle = createGroupHeader();
				final androidx.appcompat.app.AlertDialog dialog = new StyledAlertDialogBuilder(activity, R.style.BaseDialogTheme)
						.setCustomTitle(customTitle)
						.setSingleChoiceItems(groupNames, getPortfolioIndex(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int index) {
								PortfolioActivity.progressShowing = false;
								if (index != getPortfolioIndex()) {
									setPortfolioIndex(index);
									groupButton.setText(groupNames[index]);
									commodityAdapter.notifyDataSetChanged();
									onPortfolioChanged();
								}
								dialogInterface.dismiss();
							}
						})
						.setPositiveButton(R.string.alert_dialog_cancel, null)
						.show();

				// A view can have only one parent, so the rename button is detached from its
				// current parent (the layout, or the previous dialog's title) before it is added
				// to this dialog's title. Its click dismisses the dialog and opens the rename
				// dialog for the current portfolio.
				if(Quadetec.isTrendProduct() || Quadetec.isPatternTraderProduct() || Quadetec.isPatternTraderFsProduct()) {
					// Move the rename button into the dialog title.
					((ViewGroup) changeGroupButton.getParent()).removeView(changeGroupButton);
					changeGroupButton.setVisibility(View.VISIBLE);
					if(Quadetec.isTrendProduct()) {
						changeGroupButton.setBackgroundResource(R.drawable.earlylearner_function_btn_lightblue);
						changeGroupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
						changeGroupButton.setTextColor(Color.BLACK);
					}
					// Aligned right and centred vertically inside the RelativeLayout from
					// createGroupHeader, beside the title text.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					changeGroupButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							showRenameDialog(getPortfolioIndex());
							dialog.dismiss();
						}
					});
					customTitle.addView(changeGroupButton, params);
				}
			}
		});
		
		changeGroupButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				showRenameDialog(getPortfolioIndex());
			}
		});

		// Returns to SECTOR mode. In that mode refreshLayout clears the search text, hides the
		// keyboard and reloads the groups.
		setCorrelationButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				mode = Mode.SECTOR;
				runOnUiThread(new Runnable(){
					public void run(){
						refreshLayout();
					}
				});
			}
		});
		if (Quadetec.isTrendProduct() && Quadetec.isChinaMarket()) {
			// Place the sector row below the group row.
			groupRow.setId(R.id.portfolio_group_table);
			RelativeLayout.LayoutParams tLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tLayoutParams.addRule(RelativeLayout.BELOW, R.id.portfolio_group_table);
			sectorRow.setLayoutParams(tLayoutParams);
		}
		
		// The lists are created before the adapters that read them and before the startup thread
		// posts refreshLayout.
		groupList = new ArrayList<Sector>();
		sectorList = new ArrayList<Sector>();
		subSectorList = new ArrayList<Sector>();
		commodityList = new ArrayList<Sector>();

		sectorAdapter = new SectorAdapter(this);
		sectorGrid.setAdapter(sectorAdapter);
		subSectorAdapter = new SubSectorAdapter(this);
		subSectorGrid.setAdapter(subSectorAdapter);
		
		mode = Mode.SECTOR;
		
		// The data refresh runs off the UI thread and the view work is posted back. Until this
		// posted block runs, groupNames is still null.
		new Thread(new Runnable() {
			public void run() {
				Sector.noop();
				PortfolioManager.onUpdate();
		
				runOnUiThread(new Runnable() {
					public void run() {
						refreshLayout();
						loadPortfolioNames();
						onPortfolioChanged();
					}
				});
			}
		}).start();

		WatchlistView.firstLoad = true;
	}
	
	@Override
	protected void onResume() {
		// Runs after onCreate and after every return to the screen.
		super.onResume();
		// onPause cleared the listeners of the list already requested; they are set again.
		if (mode == Mode.SECTOR && subscribedIds.contains(selectedCommodityId)) {
			CommodityRepository.setReadyListener(emptyListener);
			CommodityRepository.setChangeListener(portfolioUpdateListener);
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		PortfolioManager.setStatusListener(null);		
		CommodityRepository.setChangeListener(null);
		CommodityRepository.setReadyListener(null);
		// Writing the index back turns a stored 99 into 0 (see getPortfolioIndex) before the same
		// index is passed to PortfolioManager.selectPortfolio.
		setPortfolioIndex(getPortfolioIndex());
		PortfolioManager.selectPortfolio(getPortfolioIndex());
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// A search answer after the screen ends finds no listener of it (a search that finished
		// after the pause registered them again) and no running search task.
		CommodityRepository.setChangeListener(null);
		CommodityRepository.setReadyListener(null);
		if (searchTask != null) searchTask.cancel(true);
		if(activity!=null){
			activity=null;
		}
		
		// Late callbacks can still run after this point; the runnable in updateCommodityView
		// checks commodityAdapter for null and drops its result.
		portfolioGrid = null;
		sectorGrid = null;
		subSectorGrid = null;
		
		sectorAdapter = null;
		subSectorAdapter = null;
		commodityAdapter = null;
		
		 scrollView1 = null;
		 scrollView2 = null;
	}
	
	public void refreshLayout() {
		// Trend China builds reset all stored indices on every refresh, so browsing restarts at
		// the first entry of each level.
		if(Quadetec.isTrendProduct() && Quadetec.isChinaMarket()){
			PreferenceStore.getInstance(getParent()).setGroupIndex(0);
			PreferenceStore.getInstance(getParent()).setSectorIndex(0);
			PreferenceStore.getInstance(getParent()).setSubSectorIndex(0);
			PreferenceStore.getInstance(getParent()).setCommodityIndex(0);
		}
		
		// A search still running would otherwise fill the grid after the mode changes;
		// onPostExecute also checks the mode.
		if (searchTask != null) {
			if (!searchTask.isCancelled()) {
				searchTask.cancel(true);
			}
			searchTask = null;
		}
		noResultText.setVisibility(View.GONE);
		if(!market.equals(Market.us)){
	
			if (mode == Mode.SEARCH) {
				groupRow.setVisibility(View.GONE);
				sectorRow.setVisibility(View.GONE);
				selectedGroupIndex = 0;
				if(!Quadetec.isTrendProduct()){
					setCorrelationButton.setVisibility(View.VISIBLE);
				}
				
				searchInput.setFocusableInTouchMode(true);
				searchInput.setFocusable(true);
				
				// The grid stays empty in search mode until a keyword is typed.
				commodityAdapter.setItems(null);
				refreshList();
			} else {
				// This setText reaches the watcher, but performSearch does nothing outside SEARCH
				// mode.
				searchInput.setText("");
				searchInput.setFocusableInTouchMode(false);
				searchInput.setFocusable(false);
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				groupRow.setVisibility(View.VISIBLE);
				sectorRow.setVisibility(View.VISIBLE);
				setCorrelationButton.setVisibility(View.GONE);
				// Zeroing lastLoadedId makes updateCommodityView reload the list even when the
				// selected id has not changed.
				lastLoadedId = 0;
				loadGroups();
			}			
			
		}else{				//for us
			// The US market has no sector hierarchy here, so it is always in search mode.
			mode = Mode.SEARCH;
			setCorrelationButton.setVisibility(View.GONE);
			groupRow.setVisibility(View.GONE);
			sectorRow.setVisibility(View.GONE);
			selectedGroupIndex = 0;
			
			searchInput.setFocusableInTouchMode(true);
			searchInput.setFocusable(true);
			
			commodityAdapter.setItems(null);
			refreshList();
		}
	}

	public void refreshList() {
		updateSelectedCount();
		commodityAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts the listed symbols that are already in the current portfolio. Zero or one uses the
	 * singular text and more uses the plural, with "count" replaced by the number; for example, 5
	 * listed and 2 held gives the plural text with 2.
	 */
	public void updateSelectedCount() {
		String text;
		int selectedCount = 0;
		if(commodityAdapter.getItems()!=null){
			for(int i=0;i<commodityAdapter.getItems().size();i++){
				if(getActionType(commodityAdapter.getItems().get(i))){
						selectedCount++;
				}	
			}
		}
		if (selectedCount < 2) {
			text = getResources().getString(R.string.commodity_single_selected);
		} else {
			text = getResources().getString(R.string.commodity_selected);
		}
		text = text.replace("count", String.valueOf(selectedCount));
		selectedCountText.setText(text);
	}
	
	/* Whether a top-level group belongs to the current market. */
	private boolean isVisibleInMarket(Sector sector) {
		if (market == Market.ch) {
			if (sector.getId()==101 || sector.getId()==121) {
					return true;
				}
		} else if (market == Market.tw) {
			if (("TW".equals(sector.getType().getCountryCode()) && sector.getMarket()!=SecurityType.News && sector.getMarket()!=SecurityType.Option) 
					|| sector.getId() ==590 
					|| (sector.getId() == 750 && sector.getId()!=599 && sector.getId()!=590)) {
				if(Quadetec.isQ98FProduct()){
					if( sector.getId() != 650 && sector.getMarket() != SecurityType.Warrant 
							&& sector.getId() != 500 && sector.getId() != 750 && sector.getId() != 2000){
						return true;
					}
				}else if(Quadetec.isPatternTraderFamily()){
					if (sector.getMarket() != SecurityType.Warrant && sector.getMarket() != SecurityType.Future 
							&& sector.getId() != 650 && sector.getId() != 599 && sector.getId() != 590 && sector.getId() !=2604) {
						return true;
					}
				}else if(Quadetec.isWarrantProduct()){
					if( sector.getId() != 2610) {
						return true;
					}
				}else if (sector.getMarket() != SecurityType.Warrant && sector.getId() != 650) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Filter for every level under a group. The checks run in order: the pattern trader family
	 * drops warrants and futures, warrant products and non-trend builds show everything, trend
	 * China drops names containing either listed character, and the remaining trend builds drop
	 * warrants.
	 */
	private boolean isShownInList(Sector sector) {
		if(Quadetec.isPatternTraderFamily()){
			if(sector.getMarket()!= SecurityType.Warrant && sector.getMarket()!= SecurityType.Future){	
				return true;
			}
		}else if (Quadetec.isWarrantProduct()) { 
			return true;
		}else if(!Quadetec.isTrendProduct()){
			return true;
		}else if(Quadetec.isChinaMarket()){
			if(sector.getName().toString().contains("\u0041")){
				return false;
			}
			if(sector.getName().toString().contains("\u0042")){
				return false;
			}
			return true;
		}else{
			if(sector.getMarket() != SecurityType.Warrant){
					return true;
			}
		}
		return false;
	}
	
	/** 
	 * Whether a symbol belongs to the current market.
	 * @param 	symbol
	 * */
	private boolean matchesMarket(String symbol) {		
		switch (market) {			
		case ch:
			if (symbol.endsWith(":SS") || symbol.endsWith(":SZ")) {
				return true;
			}
			break;
		case tw:
			CommodityRepository commodity = CommodityRepository.cache.getCommodity(symbol);
			if (symbol.endsWith(":TW") && !symbol.startsWith("^tp")) {
				if (Quadetec.isPatternTraderFamily()) {
					if (commodity.getMarket() != SecurityType.Warrant 
							&& commodity.getMarket() != SecurityType.Future
							&& !commodity.getRank().equals(MarketInfo.MarketId.TaiwanXing)
							&& !commodity.getClassifications().contains(376)
							&& !commodity.getClassifications().contains(751)
							&& !commodity.getClassifications().contains(598)
							&& !commodity.getClassifications().contains(2604)) {
							return true;
					}
				} else {
					return true;
				}
			}
			break;
		case us:
			if (symbol.endsWith(":US")) {
				return true;
			}
			break;
		}

		return false;
	}
	
	/**
	 * Rebuilds the group buttons from the parentless sectors that pass isVisibleInMarket, in sort
	 * order, then selects the stored group and loads either its symbols (leaf) or its sectors.
	 */
	public void loadGroups() {
		groupList.clear();
		// The iteration holds the map's monitor, so code that locks the same map cannot change it
		// mid-loop.
		synchronized (Sector.sectors) {
			for (Sector sector : Sector.sectors.values()) {
				if (sector.getParentId() == 0)
					if(isVisibleInMarket(sector))
						groupList.add(sector);
			}
		}
	
		sortByOrder(groupList);
		
		// Non-trend China builds show up to 7 characters on buttons half the screen wide; others
		// show 2 characters on buttons a fifth of the width minus 12 px. On a 1080 px screen that
		// is 540 px or 204 px.
		int textLength = 2;
		LinearLayout.LayoutParams layoutPamas = null;

		if(Quadetec.isChinaMarket() && !Quadetec.isTrendProduct()) {
			textLength = 7;
			layoutPamas = new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth()/2, LinearLayout.LayoutParams.FILL_PARENT);
		}else{
			layoutPamas = new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth()/5-12, LinearLayout.LayoutParams.FILL_PARENT);
		}
		
		if(Quadetec.isTrendProduct()) {
			layoutPamas.setMargins(5, 5, 5, 5);
		}else{
			layoutPamas.setMargins(1, 1, 1, 1);
		}
		groupContainer1.removeAllViews();
		groupContainer2.removeAllViews();
		
		groupButtons = new SecondFloorButton[groupList.size()];
		
		for (int x = 0; x < groupList.size(); x++) {		
			groupButtons[x] = new SecondFloorButton(this, null);
			// The pattern admits any ASCII text, so ASCII names are shown whole. Other names are
			// cut to at most textLength characters.
			if(groupList.get(x).getName().matches("[a-zA-Z\\s\\p{Punct}\\p{ASCII}]*")){
				groupButtons[x].setText(groupList.get(x).getName());
			}else{
				groupButtons[x].setText(groupList.get(x).getName().substring(0,Math.min(textLength, groupList.get(x).getName().length())));
			}

			// The tag is the index into groupList; GroupClickListener reads it back to find the
			// group id.
			groupButtons[x].setTag(x);
			if(Quadetec.isTrendProduct()) {
				groupButtons[x].setBackgroundResource(R.drawable.earlylearner_commodity_smallbutton);
				groupButtons[x].setTextColor(getResources().getColorStateList(R.color.earlylearner_smallbutton_textcolor));
			}
			
			/* groupContainer1 stores 集中 店頭 上海 深圳 */
			if(groupList.get(x).isSecondaryGroup() == true){
				groupContainer2.addView(groupButtons[x], layoutPamas);
			}else{
				if(Quadetec.isTrendProduct() == true && Quadetec.isTaiwanMarket()==true) { 
					// Only the 集中 and 店頭 groups are shown.
					if(groupButtons[x].getText().equals("集中") || groupButtons[x].getText().equals("店頭")) {
						groupContainer1.addView(groupButtons[x], layoutPamas);
					}
			 	}else if(Quadetec.isTrendProduct() && Quadetec.isChinaMarket()){
					// Any group whose name lacks the first character is given the second
					// exchange's label.
					if (groupButtons[x].getText().toString().contains("\u4E0A")){
							groupButtons[x].setText("\u4E0A" + "\u6D77");	//trans "上" to "上海"
							groupContainer1.addView(groupButtons[x], layoutPamas);
					} else {
							groupButtons[x].setText("\u6DF1" + "\u5733");	//trans "深" to "深圳"
							groupContainer1.addView(groupButtons[x], layoutPamas);
					}
				}else{
					groupContainer1.addView(groupButtons[x], layoutPamas);
				}
			}
			
			groupButtons[x].setOnClickListener(new GroupClickListener());
			
		}
		// The stored index is a position in groupList, not in either container. The button is
		// highlighted only for a logged-in client.
		selectedGroupIndex = PreferenceStore.getInstance(getParent()).getGroupIndex();
		if(Client.isLoggedIn()){
			groupButtons[selectedGroupIndex].setSelected(true);
		}

		// An empty row's scroll view is hidden so it takes no space.
		if (groupContainer2.getChildCount() == 0){
			scrollView2.setVisibility(View.GONE);
		}
		if(groupContainer1.getChildCount() == 0){
			scrollView1.setVisibility(View.GONE);
		}
		// A stored index past the list end leaves the lower levels untouched.
		if (selectedGroupIndex < groupList.size()) {
			// The group has no lower level: load its commodities directly.
			if(groupList.get(selectedGroupIndex).isLeaf()){
				sectorRow.setVisibility(View.GONE);
				selectedCommodityId=groupList.get(selectedGroupIndex).getId();
				updateCommodityView();	
			}
			// Otherwise load the sectors below it.
			else{
				sectorRow.setVisibility(View.VISIBLE);
				selectedGroupId=groupList.get(selectedGroupIndex).getId();
				loadSectors();
			}
		}	
	}
	
	/**
	 * Lists the sectors under selectedGroupId that pass isShownInList, sorts them, restores the
	 * stored sector index and continues the cascade with loadSubSectors.
	 */
	public void loadSectors() {
		sectorList.clear();
		synchronized (Sector.sectors) {
			for (Sector sector : Sector.sectors.values()){
				if (sector.getParentId() == selectedGroupId.intValue()) {	
					if(isShownInList(sector)){
						sectorList.add(sector);
					}		
				}
			}
		}		
		sortByOrder(sectorList);
		if (selectedSectorIndex >= sectorList.size())
			selectedSectorIndex = 0;
		
		// With no sectors the cascade stops here, and nothing below this level is reloaded.
		if (sectorList.size() == 0) {
			return;
		}
		
		sectorAdapter.notifyDataSetChanged();
		
		selectedSectorIndex = PreferenceStore.getInstance(getParent()).getSectorIndex();
		selectedSectorId = sectorList.get(selectedSectorIndex).getId();
		// While a China group tap is pending the grid keeps its position, matching the missing
		// highlight in SectorAdapter.
		if(Quadetec.isTrendProduct() && Quadetec.isChinaMarket()){
			if(!groupTapped) {
				sectorGrid.setSelection(selectedSectorIndex);
			} 
		} else {
			sectorGrid.setSelection(selectedSectorIndex);
		}
		loadSubSectors();
	}

	public void loadSubSectors() {
		// The lower indices always restart at 0 before the stored values are read back below.
		selectedSubSectorIndex=0;
		selectedCommodityIndex=0;
		
		subSectorList.clear();
		synchronized (Sector.sectors) {
			for (Sector sector : Sector.sectors.values()){
				if (sector.getParentId() == selectedSectorId.intValue()) 
					if(isShownInList(sector)){
						subSectorList.add(sector);
					}
			}
		}
		
		// A leaf sector fills the grid with its own symbols, so the sub-sector row is hidden.
		Sector sector = Sector.sectors.get(selectedSectorId);
		if (sector.isLeaf()) {
			selectedCommodityId = sector.getId();
			correlationLv2Row.setVisibility(View.GONE);
			Log.e("Morgan", "CurrSectorSuperID" + selectedCommodityId);
			/** 
			 * For a tapped China group, load the composite index sector of that exchange.
			*/
			if(Quadetec.isTrendProduct() && Quadetec.isChinaMarket() && groupTapped){
				// The composite sector id depends on which of the two China groups is selected;
				// any group id other than 101 leads to 123.
				if(selectedGroupId == 101){
					selectedCommodityId=103;
					requestQuote(103);
				} else {
					selectedCommodityId=123;
					requestQuote(123);
				}
			}else{
				requestQuote(selectedCommodityId);
			}
			updateCommodityView();
		} else if (market == Market.ch) {
			final String[] names = sortByOrder(subSectorList);
			correlationLv2Row.setVisibility(View.VISIBLE);
			subSectorGrid.setVisibility(View.GONE);	
			subSectorContainer.setVisibility(View.VISIBLE);
			if (selectedSubSectorIndex >= subSectorList.size())
				selectedSubSectorIndex = 0;				
			
			selectedSubSectorIndex = PreferenceStore.getInstance(getParent()).getSubSectorIndex();
			selectedSubSectorId = subSectorList.get(selectedSubSectorIndex).getId();
			
			sectorSpinner.setText(names[selectedSubSectorIndex]);	
			
			sectorSpinner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new AlertDialogHelper(ManagePortfolio_add_q98k.this).showCharSequenceChoiceDialog(names, selectedSubSectorIndex, 
							getResources().getString(R.string.sectorgroup), subSectorSelectListener);
				}										
			});
							
			loadCommodities(); //=>call updateCommodityView();
		} else {
			// Taiwan shows sub-sectors as a grid; the stored one is selected and its symbols fill
			// the commodity grid straight away.
			sortByOrder(subSectorList);
			correlationLv2Row.setVisibility(View.VISIBLE);
			subSectorGrid.setVisibility(View.VISIBLE);
			subSectorContainer.setVisibility(View.GONE);
			
			// Invalidated rather than changed, so the grid rebuilds its views for the new list.
			subSectorAdapter.notifyDataSetInvalidated();
			if (selectedSubSectorIndex >= subSectorList.size())
				selectedSubSectorIndex = 0;
			
			selectedSubSectorIndex = PreferenceStore.getInstance(getParent()).getSubSectorIndex();
			selectedCommodityId = subSectorList.get(selectedSubSectorIndex).getId();
			subSectorGrid.setSelection(selectedSubSectorIndex);
		
			requestQuote(selectedCommodityId);
	
			updateCommodityView();
		}
	}
	
	/**
	 * Third level, reached only from the China branch of loadSubSectors and the sub-sector dialog.
	 * It lists entries under selectedSubSectorId, restores the stored index, wires the second
	 * spinner and loads that entry's symbols.
	 */
	public void loadCommodities() {
		commodityList.clear();
		synchronized (Sector.sectors) {
			for (Sector sector : Sector.sectors.values()){
				if (sector.getParentId() == selectedSubSectorId.intValue()) {
					if(isShownInList(sector)){
						commodityList.add(sector);
					}
				}
			}
		}
		// Sorting returns the names in the same order as commodityList, so a dialog choice index
		// maps straight to a list entry.
		final String[] names = sortByOrder(commodityList);
		
		if (selectedCommodityIndex >= commodityList.size())
			selectedCommodityIndex = 0;
		
		selectedCommodityIndex = PreferenceStore.getInstance(getParent()).getCommodityIndex();
		
		subSectorSpinner.setText(names[selectedCommodityIndex]);
		subSectorSpinner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialogHelper(ManagePortfolio_add_q98k.this).showCharSequenceChoiceDialog(names, selectedCommodityIndex, 
						getResources().getString(R.string.sectorgroup), commoditySelectListener);
			}										
		});

		selectedCommodityId = commodityList.get(selectedCommodityIndex).getId();	
		
		requestQuote(selectedCommodityId);

		updateCommodityView();
	}
	
	/**
	 * A new sub-sector has a different commodity list, so the stored commodity index is reset to 0
	 * before loadCommodities reads it back.
	 */
	public DialogInterface.OnClickListener subSectorSelectListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			selectedSubSectorIndex = which;
			PreferenceStore.getInstance(getParent()).setSubSectorIndex(selectedSubSectorIndex);
			PreferenceStore.getInstance(getParent()).setCommodityIndex(0);	
			selectedSubSectorId = subSectorList.get(selectedSubSectorIndex).getId();
			sectorSpinner.setText(subSectorList.get(selectedSubSectorIndex).getName());	
			loadCommodities(); 
			dialog.cancel(); 
		}
	};
	
	/**
	 * Stores the chosen entry, labels the spinner, requests its data and shows its symbols; the
	 * index is a position in the sorted commodityList.
	 */
	public DialogInterface.OnClickListener commoditySelectListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			
			selectedCommodityIndex = which;
			PreferenceStore.getInstance(getParent()).setCommodityIndex(selectedCommodityIndex);
			selectedCommodityId = commodityList.get(selectedCommodityIndex).getId();
			
			subSectorSpinner.setText(commodityList.get(selectedCommodityIndex).getName());
		
			requestQuote(selectedCommodityId);
				
			updateCommodityView();
			
			dialog.cancel(); 
		}
	};
	
	TextWatcher searchTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			// addMissing true lets a result that has no server data yet trigger a server query.
			performSearch(true);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * The first press only enters search mode. A later press writes the text back and moves the
	 * cursor to the end; that setText runs performSearch(true) through the watcher, and
	 * startSearch then queries the same keyword.
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(!mode.equals(Mode.SEARCH)){
				mode = Mode.SEARCH;
				refreshLayout();
			}else{//start search
				String text = searchInput.getText().toString();
				int position = searchInput.getText().toString().length();

				searchInput.setText(text);
				searchInput.setSelection(position);

				String text_2 = searchInput.getText().toString();
				startSearch(text_2);
			}

		}
	};
	
	/**
	 * Registered by startSearch before a server query; repository changes rerun the local search
	 * so newly arrived symbols appear.
	 */
	private final CommodityRepository.ChangeCallback quoteUpdateListener = new CommodityRepository.ChangeCallback() {
		public void onChange() {
			runOnUiThread(refreshRunnable);		
		}
	};
	
	/**
	 * Same as the change callback, for the repository's ready event.
	 */
	private final CommodityRepository.ReadyCallback quoteRefreshListener = new CommodityRepository.ReadyCallback() {
		public void onReady() {
			runOnUiThread(refreshRunnable);			
		}
	};
	
	private final Runnable refreshRunnable = new Runnable() {
		public void run() {
				// A refresh posted just before the screen ended finds it destroyed and is dropped.
				if (!isDestroyed())
					performSearch(false);
		}
	};
	
	/**
	 * Pure alphanumeric keywords need at least 2 characters and other keywords at least 1;
	 * anything shorter clears the list. A keyword already searched is served locally; otherwise,
	 * for a logged-in client, the listeners are set, the keyword is recorded and a query packet is
	 * sent.
	 */
	private void startSearch(String keyword) {
		if (keyword.matches("[A-Z|a-z|0-9]+")) {
			if (keyword.length() < 2) {
				commodityAdapter.setItems(null);
				commodityAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				noResultText.setVisibility(View.GONE);
				return;
			}
		} else {
			if (keyword.length() < 1) {
				commodityAdapter.setItems(null);
				commodityAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				noResultText.setVisibility(View.GONE);
				return;
			}
		}
		// The local task runs with addMissing false, so it cannot call back into startSearch.
		if (recentSearches.contains(keyword)){
			searchTask = new SearchTask(false, keyword);	//not addMissing
			searchTask.execute(keyword);											
		}else{					
			if(!Client.isLoggedIn()){
				return;
			}
		   	CommodityRepository.setChangeListener(quoteUpdateListener);
		   	CommodityRepository.setReadyListener(quoteRefreshListener);	
		   	recentSearches.add(keyword);
		   	// Classification builds send the keyword with fixed filter arrays, including the four
		   	// accepted security types; other builds send a plain commodity query.
		   	if(Quadetec.usesClassificationSearch() || (Quadetec.isTrendProduct() && Quadetec.isTaiwanMarket())) {
		   		PacketSender.sendPacketDefault(new CommodityRepository.ClassificationQueryEncoder()
		   			, new Object[]{keyword, new Integer[]{21, 2}
		   				, new Integer[]{SecurityType.Stock.ordinal(), SecurityType.Index.ordinal(), SecurityType.MarketIndex.ordinal(), SecurityType.ETF.ordinal()}});
		   	} else {
				PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[]{keyword, 1});
		   	}
		}
	}
	

	/**
	 * Runs only in SEARCH mode. It cancels the previous task, clears the list for an empty
	 * keyword, and starts a SearchTask otherwise. A one-character alphanumeric keyword searches
	 * locally only, while longer ones pass addMissing through. Example: typing "23" runs a task
	 * with addMissing true, whose result then calls startSearch("23").
	 */
	private void performSearch(boolean addMissing) {
		if (mode == Mode.SEARCH) {	
			if (searchTask != null && !searchTask.isCancelled()) {		//if not cancelled, force to cancel
				searchTask.cancel(true);
			}
			String keyword = searchInput.getText().toString();
			
			if(keyword!=null){
				if (keyword.length() == 0) {
					commodityAdapter.setItems(null);
					commodityAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
					noResultText.setVisibility(View.GONE);
					updateSelectedCount();
					return;
				}
				
				if (keyword.matches("[A-Z|a-z|0-9]+")) {
					if (keyword.length() > 1) {
						searchTask = new SearchTask(addMissing, keyword);
						searchTask.execute(keyword);
					}else{
						searchTask = new SearchTask(false, keyword);	//not addMissing
						searchTask.execute(keyword);
					}
				}else{
					// Keywords still holding zhuyin input are not searched.
					if(!addToActionList(keyword)){
						searchTask = new SearchTask(addMissing, keyword);
						searchTask.execute(keyword);
					}
				}
			}
		}
	}
	
	/** Whether the keyword contains zhuyin symbols or tone marks. */
	public boolean addToActionList(String keyword){
		char[] strings=keyword.toCharArray();
		for(int i=0;i<keyword.length();i++){
			if("\u3105\u3106\u3107\u3108\u3109\u310a\u310b\u310c\u310d\u310e\u310f\u3110\u3111\u3112\u3113\u3114\u3115\u3116\u3117\u3118\u3119\u3127\u3128\u3129\u311a\u311b\u311c\u311d\u311e\u311f\u3120\u3121\u3122\u3123\u3124\u3125\u3126\u02c7\u02cb\u02ca\u02cb\u02d9".contains(String.valueOf(strings[i]))){
				return true;
			}
		 }
		return false;		
	}
	
	/** Doubles single quotes so a value can sit inside a quoted SQL literal. */
	private static String escapeSqlLiteral(String value) {
		// For example, a'b becomes a''b; null passes through.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Loads matching symbols off the UI thread. onPreExecute clears the grid and shows progress,
	 * doInBackground queries the local data for the current market, and onPostExecute shows the
	 * list, or for addMissing hands the keyword to startSearch.
	 */
	private class SearchTask extends AsyncTask<String, Integer, List<String>> {
		private boolean addMissing;
		String keyword;
		private SearchTask(boolean addMissing, String keyword) { 
			super(); 
			this.addMissing = addMissing;
			this.keyword = keyword;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			noResultText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			commodityAdapter.setItems(null);
			updateCommodityView();
		}
		
		@Override
		protected void onCancelled(List<String> list) {
			super.onCancelled(list);
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		protected void onPostExecute(List<String> list){
			super.onPostExecute(list);
			// A result arriving after leaving search mode is dropped.
			if (mode == Mode.SEARCH) {			
				commodityAdapter.setItems(list);
				// The local result is shown, and startSearch either queries the server or, for a
				// known keyword, starts another local task with addMissing false; the no-result
				// text is left to that later pass.
				if (addMissing && Client.isLoggedIn()) {
					startSearch(keyword);
					return;
				}
				if(list.size() == 0){
					noResultText.setVisibility(View.VISIBLE);
				}else{
					noResultText.setVisibility(View.GONE);
				}
				updateCommodityView();
			}
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected List<String> doInBackground(String... args) {
			List<String> symbols = new ArrayList<String>();
			String search = args[0];
			String columns[] = { "_id", "name" };

			if (search.length() != 0) {
				CommodityIndex index = CommodityRepository.cache;
				switch (market) {		
				/* US market: search by id, then by name */
				case us:			
					// The escaped text sits inside quoted LIKE patterns, so a quote in the keyword
					// cannot end the literal.
					String quotedSearch = escapeSqlLiteral(search);
					Cursor c_us = CommodityRepository.queryUsCommodities(columns, "_id LIKE '" + quotedSearch + "%'", " upper (_id )");
					CommodityCursor c_us_cursor = new CommodityCursor(c_us);
					c_us.moveToFirst();
					
					// The first pass matches symbols by id prefix; the second matches by name
					// prefix and skips symbols already found. A cancel stops either loop and
					// returns what was collected.
					while (!c_us.isAfterLast()) {
						String symbol = c_us_cursor.getCommodityId();	
						if (isCancelled()) break;
						if (matchesMarket(symbol)) 
							symbols.add(symbol);
						c_us.moveToNext();
					}
					c_us.close();
											
					Cursor c_us_name_cursor = CommodityRepository.queryUsCommodities(columns, "name LIKE '" + quotedSearch + "%'", " upper (name )");
					CommodityCursor c_us_name = new CommodityCursor(c_us_name_cursor);
					c_us_name_cursor.moveToFirst();
					
					while (!c_us_name_cursor.isAfterLast()) {
						String symbol = c_us_name.getCommodityId();
						if (isCancelled()) break;
						if (matchesMarket(symbol) && !symbols.contains(symbol))
							symbols.add(symbol);
						c_us_name_cursor.moveToNext();
					}
					c_us_name_cursor.close();	
					break;
				case ch:
					// The keyword is converted by PinyinConverter into an id/name form and a name
					// form, and any of the three prefix matches selects a row.
					String searchBefore = escapeSqlLiteral(PinyinConverter.getInstance().toSearchKeyword(search));
					String where = "_id LIKE '" + searchBefore + "%' OR name LIKE '" + searchBefore + "%'";
					where += " OR name LIKE '" + escapeSqlLiteral(PinyinConverter.getInstance().toNameKeyword(search)) + "%'";
					Cursor c_cn = CommodityRepository.queryCnCommodities(columns, where, " upper (_id )");

					// A null cursor leaves the list empty and skips the sort.
					if (c_cn == null) break;
					CommodityCursor c_cn_cursor = new CommodityCursor(c_cn);	
					c_cn.moveToFirst();
					
					while (!c_cn.isAfterLast()) {
						String symbol = c_cn_cursor.getCommodityId();
						if (isCancelled()) break;
						if (matchesMarket(symbol))
							symbols.add(symbol);
						c_cn.moveToNext();
					}
					c_cn.close();		
					
					// Sort indices before the other symbols.
					Collections.sort(symbols,new Comparator<String>() {
						// Returns 1 when only the second symbol is an index or market index, -1
						// when only the first is, and 0 otherwise, so indices move ahead and other
						// pairs keep their order under the stable sort.
						public int compare(String symable1, String symable2){ 
						   	CommodityRepository quoteCurrent1 = CommodityRepository.cache.getCommodity(symable1);
						   	CommodityRepository quoteCurrent2 = CommodityRepository.cache.getCommodity(symable2);
						   	if(quoteCurrent1.getMarket() != SecurityType.Index 
						   			&& quoteCurrent1.getMarket() != SecurityType.MarketIndex
						   			&& (quoteCurrent2.getMarket() == SecurityType.Index 
						   			|| quoteCurrent2.getMarket() == SecurityType.MarketIndex)){
						   		return 1;
						   	}
						   	if(quoteCurrent1.getMarket() != SecurityType.Index 
						   			&& quoteCurrent1.getMarket() != SecurityType.MarketIndex
						   			|| quoteCurrent2.getMarket() == SecurityType.Index 
						   			|| quoteCurrent2.getMarket() == SecurityType.MarketIndex){
						   		return 0;
						   	}
						   return -1;
						}
					});
					break;
				//for taiwan
				case tw:
					// Taiwan searches the local CommodityIndex on id and name; a null cursor
					// leaves the list empty.
					Cursor chtcursor = index.search(search, new CommodityIndex.CommodityColumn[] { CommodityIndex.CommodityColumn.ID, CommodityIndex.CommodityColumn.NAME });
					if(chtcursor!=null){
						CommodityRow commodityCursor = new CommodityRow(chtcursor);
						
						chtcursor.moveToFirst();
						while (!chtcursor.isAfterLast()) {
							if ( isCancelled() ){ 
								break;
							}
							if (matchesMarket(commodityCursor.getId())){
								symbols.add(commodityCursor.getId());
							}
							chtcursor.moveToNext();
						}
						
						chtcursor.close();
					}
					break;
				default:
					break;
				}
				
				// When the keyword equals CommodityRepository.currentGroup, the symbols held in
				// pendingNames are added too, under that map's monitor, skipping duplicates and
				// symbols of other markets.
				if ( search.equals(CommodityRepository.currentGroup) ) {
					synchronized (CommodityRepository.pendingNames) {
						for ( Map.Entry<String, String> entry : CommodityRepository.pendingNames.entrySet() ) {
							if ( isCancelled() ) break;
							String symbol = entry.getKey();
							if ( !symbols.contains(symbol) && matchesMarket(symbol) ) {
								symbols.add(symbol);
							}
						}
					}
				}
			}
			return symbols;
		}
	}
	
	/**
	 * Sorts the list in place by ascending sort order and returns the names in the new order, so
	 * names[i] belongs to slist.get(i).
	 */
	private String[] sortByOrder(List<Sector> slist) {
		Collections.sort(slist, new Comparator<Sector>() {
			public int compare(Sector sector1, Sector sector2) {
				return sector1.getSortOrder() - sector2.getSortOrder();
			}
		});
		String[] names = new String[slist.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = slist.get(i).getName();
		return names;
	}
	/**
	 * Id of the sector whose commodities were last loaded.
	 */
	int lastLoadedId=0;
	
	/**
	 * Sets the grid columns (3, or 1 for the US) and rebuilds the scroll key. In SECTOR mode
	 * outside the US it starts an asynchronous symbol load only when the selected id differs from
	 * the last loaded one; otherwise it just redraws.
	 */
	public void updateCommodityView() {
		portfolioGrid.setNumColumns(3);
		scrollStateKey = String.valueOf(selectedGroupIndex) + String.valueOf(selectedSectorIndex) + String.valueOf(selectedSubSectorIndex) + String.valueOf(selectedCommodityIndex);
		switch (market) {
		case us:
			portfolioGrid.setNumColumns(1);
			refreshList();
			break;
		case tw:
		case ch:
			if(mode == Mode.SECTOR){
				// Skipping an unchanged id avoids reloading on every redraw; refreshLayout and
				// resetRunnable zero lastLoadedId to force a reload.
				if(lastLoadedId != selectedCommodityId.intValue()){
					lastLoadedId = selectedCommodityId;	
					
					// The old symbols are cleared first so they are not shown under the new
					// selection while the load runs.
					commodityAdapter.setItems(null);
					refreshList();	
					CommodityListLoader.loadAsync
					(selectedCommodityId, new CommodityListLoader.LoadCallback() {
						public void onLoaded(Sector sector, List<String> symbols) {

							// A result for a selection the user has already left is dropped.
							// Example: tapping sector 10 and then 20 leaves selectedCommodityId at
							// 20, so a late callback for 10 returns here.
							if(!selectedCommodityId.equals(sector.getId()))
								return;						
							
							// Taiwan futures keep the exchange order, other lists are sorted by symbol.
							if (market == Market.tw){
								if (symbols!=null){
									if (sector.getMarket() == SecurityType.Future){
										SystemUtils.sortByExchangeOrder(symbols);
									} else {
										Collections.sort(symbols, new Comparator<String>() {
											public int compare(String symable1, String symable2) {
												return symable1.compareTo(symable2);
											}
										});
									}													
								}
							}												
							
							// The adapter data and refreshList touch views, so they go through
							// runOnUiThread. When the callback is already on the UI thread it runs at once.
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if (commodityAdapter == null) return;
									commodityAdapter.setItems(symbols);
									refreshList();
								}
							});
						}
					});
				}
			}
			else{
				refreshList();
			}
			break;
		}
		// A new selection key restores that key's saved position, or 0, after 300 ms so the grid
		// has laid out the new items first.
		if((Quadetec.isPatternTraderProduct() || Quadetec.isPatternTraderFsProduct()) && !scrollStateKey.equals(lastScrollStateKey)) {
			lastScrollStateKey = scrollStateKey;
			final int savedPosition = scrollPositions.containsKey(scrollStateKey) ? scrollPositions.get(scrollStateKey) : 0;
			portfolioGrid.postDelayed(new Runnable() {
				public void run() {
					portfolioGrid.invalidate();
					portfolioGrid.setSelection(savedPosition);
					portfolioGrid.computeScroll();
				}
			}, 300);
		}
	}

	/**
	 * Grid of symbols, each shown as a toggle button for the current portfolio. A null list counts
	 * as empty, and setItems does not notify, so callers follow it with refreshList or
	 * notifyDataSetChanged.
	 */
	public class CommodityAdapter extends BaseAdapter {
		List<String> symbols;
		LayoutInflater inflater;
		
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public List<String> getItems() {
			return symbols;
		}

		public void setItems(List<String> items) {
			symbols = items;
		}
		
		private CommodityAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			if (symbols != null)
				return symbols.size();
			else
				return 0;
		}

		/**
		 * Positions past the end give null, which getView and the click handler skip.
		 */
		public String getItemAt(int position) {
			if (symbols != null && position < symbols.size())
				return symbols.get(position);
			else
				return null;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			final ViewHolder holder;
			// Non-trend builds reuse row views through ViewHolder tags; trend builds inflate and
			// style a new row every time.
			if(!Quadetec.isTrendProduct()) {
				if (convertView == null) {
					holder = new ViewHolder();
					view = inflater.inflate(R.layout.commodityselector_bt_item, null);
					holder.button = (GridViewButton) view.findViewById(R.id.iv_bt);
					holder.layout = (LinearLayout) view.findViewById(R.id.lol);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
			}else{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.commodityselector_bt_item, null);
				holder.button = (GridViewButton) view.findViewById(R.id.iv_bt);
				holder.layout = (LinearLayout) view.findViewById(R.id.lol);
				view.setTag(holder);
				holder.button.setBackgroundResource(R.drawable.earlylearner_commodity_button);
				holder.button.setTextColor(Color.parseColor("#000000"));
			}
			
			if (market == Market.us) {
				holder.button.setGravity(Gravity.LEFT);
			} else {
				holder.button.setGravity(Gravity.CENTER);
			}
			
			String symbol = getItemAt(position);
			if (symbol != null) {
				// Selected state mirrors whether the current portfolio already holds the symbol.
				holder.button.setText(getItemLabel(symbol));			
				boolean selected = getActionType(symbol);				
				if (selected) {
					holder.button.setSelected(true);
				} else {
					holder.button.setSelected(false);
				}
			}
			
			holder.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					
					// The keyword is selected so the next typed text replaces it.
					searchInput.selectAll();
					
					String symbol = getItemAt(position);
					if (symbol != null) {
						boolean selected = getActionType(symbol);
						if (selected) {				
							// Writes the normalized index back before removing, so a stored 99
							// becomes 0.
							WatchlistView2.setCurrentPorfolioIndex(getPortfolioIndex());
							toggleItem(view, symbol);
						} else{			
							// A full portfolio refuses the add unless another portfolio already
							// holds the symbol, because that case goes through addToPortfolio's
							// move dialog or direct add.
							if (PortfolioManager.getCurrentItemCount() >= getMaxPortfolioSize() && !PortfolioManager.isItemInOtherPortfolio(symbol) ) {
								ToastHelper.showToast(activity, getResources().getString(R.string.portfolioitem_full));
								return;
							}else{
								addToPortfolio(view, symbols.get(position), CommodityRepository.cache.getCommodity(symbols.get(position)).getName());
							}
						}
					}
				}
				
			});
			return view;
		}

	}
	
	public class ViewHolder {
		GridViewButton button;
		LinearLayout layout;
	}
	
	/**
	 * Grid of the sectors in sectorList. A tap stores the index, resets the stored lower indices
	 * to 0, reloads the sub-sectors and redraws to move the highlight.
	 */
	public class SectorAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;

		private SectorAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return sectorList.size();
		}

		/**
		 * The item is just its position; the sector itself is read from sectorList.
		 */
		public Object getItem(int position) {	
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			final ViewHolder holder;
			if(!Quadetec.isTrendProduct()) {
				if (convertView == null) {
					holder = new ViewHolder();
					view = inflater.inflate(R.layout.commodityselector_bt_item, null);
					holder.button = (GridViewButton) view.findViewById(R.id.iv_bt);
					holder.layout = (LinearLayout) view.findViewById(R.id.lol);	
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
			}else{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.commodityselector_bt_item, null);
				holder.button = (GridViewButton) view.findViewById(R.id.iv_bt);
				holder.layout = (LinearLayout) view.findViewById(R.id.lol);	
				view.setTag(holder);
				holder.button.setBackgroundResource(R.drawable.earlylearner_commodity_button);
				holder.button.setTextColor(Color.parseColor("#000000"));
			}
			holder.button.setSelected(false);
			
			// No sector is highlighted while a group tap is pending.
			if(!groupTapped) {
				if (position == selectedSectorIndex) {
					holder.button.setSelected(true);
				}
			}
			String name = sectorList.get(position).getName();
			Log.e("Morgan", "name:"+sectorList.get(position).getName() +",SectorsLv1List.size():"+ sectorList.size());
			holder.button.setText(name);
			holder.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (position < sectorList.size()) {
						// A sector tap ends the group-tap state, so the highlight returns and
						// loadSubSectors uses the tapped sector.
						groupTapped = false;
						selectedSectorIndex = position;
						selectedSectorId = sectorList.get(selectedSectorIndex).getId();
						PreferenceStore.getInstance(getParent()).setSectorIndex(selectedSectorIndex);
						PreferenceStore.getInstance(getParent()).setSubSectorIndex(0);
						PreferenceStore.getInstance(getParent()).setCommodityIndex(0);
						
						loadSubSectors();
						sectorAdapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}

	}
	
	/**
	 * Grid of the Taiwan sub-sectors. A tap stores the index, requests that sub-sector's data,
	 * loads its symbols and redraws to move the highlight.
	 */
	public class SubSectorAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;

		private SubSectorAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return subSectorList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			final ViewHolder holder;

				if (convertView == null) {
					holder = new ViewHolder();
					view = inflater.inflate(R.layout.commodityselector_bt_item, null);
					holder.button = (GridViewButton) view.findViewById(R.id.iv_bt);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}


			holder.button.setSelected(false);
			if (position == selectedSubSectorIndex) {
				holder.button.setSelected(true);
			}
			String name = subSectorList.get(position).getName();
			holder.button.setText(name);
			holder.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (position < subSectorList.size()) {
						selectedSubSectorIndex = position;
						PreferenceStore.getInstance(getParent()).setSubSectorIndex(selectedSubSectorIndex);
						
						selectedCommodityId = subSectorList.get(position).getId();
						requestQuote(selectedCommodityId);
						
						updateCommodityView();
						subSectorAdapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}
	
	/** Whether the symbol is in the current portfolio. */
	public boolean getActionType(String symbol){
		// Reads the portfolio at getPortfolioIndex, so a stored 99 checks portfolio 0.
		return PortfolioManager.portfolios.get(getPortfolioIndex()).symbols.contains(symbol);
	}
	
	public enum Mode {
		SECTOR, SEARCH
	}

	public enum Market {
		tw, ch, us
	}
	
	/**
	 * Labels a cached symbol; one not in the cache gets an empty label. The US label is the symbol
	 * up to its last colon, five spaces, then the name; for example "ABC:US" starts with "ABC".
	 */
	public String getItemLabel(String symbol) {
		String label = "";
		CommodityRepository quote = CommodityRepository.cache.getCommodity(symbol);

		if (quote == null)
			return label;
		
		switch (market) {
			case ch:
				label = quote.getName();
				break;
			case tw:
				label = quote.getName();
				break;
			case us:
				label = SystemUtils.beforeLastColon(symbol)+"     "+quote.getName();
				break;
		}
		return label;
	}
		
	private int getMaxPortfolioSize() {
		return ProductConfig.getInstance().getMaxPortfolioItems();
	}
	
	/**
	 * First portfolio other than the current one that holds the symbol, or -1 if there is none.
	 */
	private int findOtherPortfolio(String symbol) {
		for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
			if (PortfolioManager.portfolios.get(i).symbols.contains(symbol))	
				if (getPortfolioIndex() != i)
					return i;
		}
		return -1;
	}
	
	/**
	 * Does nothing when the current portfolio already holds the symbol. With no other holder, or
	 * when isFeatureEnabled() is true, it adds directly; otherwise it asks whether to move the
	 * symbol from the other portfolio.
	 */
	private void addToPortfolio(final View view, final String symbol, final String name) {
		if (!getActionType(symbol)) {
			int otherIndex = findOtherPortfolio(symbol);
	
			/** When the feature is enabled, the symbol is added without asking
			 *  even if another portfolio already holds it.
			 */
			if (otherIndex == -1 || Quadetec.isFeatureEnabled()) {
				
				PortfolioManager.portfolios.get(getPortfolioIndex()).addItem(symbol);
				WiselyNotifySetting.getActionType(symbol);
				updateSelectedCount();	
				onPortfolioChanged();			
				view.setSelected(true);

				PortfolioManager.selectPortfolio(getPortfolioIndex());	
			} else {
					showDuplicateDialog(view, symbol, otherIndex, getPortfolioIndex());
			}
		}
	}
	
	/**
	 * The message fills "&s" with the name of the current portfolio. Confirming removes the symbol
	 * from otherIndex, adds it to currentIndex and marks the button selected; cancelling changes
	 * nothing.
	 */
	private void showDuplicateDialog(final View view, final String symbol, final int otherIndex, final int currentIndex) {
		StyledAlertDialogBuilder dialogBuilder=new StyledAlertDialogBuilder(activity);
		
			dialogBuilder.setMessage(activity.getResources().getString(R.string.portfolio_hasExist).replace("&s", PortfolioManager.portfolios.get(currentIndex).getPortfolioName()));
			dialogBuilder.setNegativeButton(getResources().getString(R.string.eq_alertcancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}	
			});
			dialogBuilder.setPositiveButton(getResources().getString(R.string.eq_alertok),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int i = otherIndex;
					int currentIndex2 = currentIndex;
					PortfolioManager.portfolios.get(i).removeItem(symbol, false);	//remove original one
					PortfolioManager.portfolios.get(currentIndex2).addItem(symbol); //add copy
					WiselyNotifySetting.getActionType(symbol);
					onPortfolioChanged();
					updateSelectedCount();
					view.setSelected(true);
					dialog.cancel();
					PortfolioManager.selectPortfolio(currentIndex);
				}	
			});
			
			dialogBuilder.create().show();
	}
	
	/**
	 * Asks the current portfolio to remove the symbol, then clears its notify settings and
	 * conditions. With isFeatureEnabled() true, that cleanup runs only when no portfolio still
	 * holds the symbol. The button state is read back from the portfolio afterwards.
	 */
	public void toggleItem(View v, String symbol) {
			int tempPortfolioId = getPortfolioIndex();
			PortfolioManager.portfolios.get(tempPortfolioId).requestRemoveItem(symbol);
			if(Quadetec.isFeatureEnabled()){
				if(!PortfolioManager.containsItemAnywhere(symbol)){
					WiselyNotifySetting.addToActionList(symbol);
					WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", symbol);	
				}
			}else{
				WiselyNotifySetting.addToActionList(symbol);
				WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", symbol);	
			}			
			onPortfolioChanged();
			updateSelectedCount();
			v.setSelected(getActionType(symbol));
	}
	public void onPortfolioChanged(){}
	
	/**
	 * Selects the tapped group button and clears the others, stores the group index, and resets
	 * the lower stored indices to 0. A leaf group then loads its own symbols; any other group
	 * shows and loads its sectors.
	 */
	private class GroupClickListener implements View.OnClickListener {
		public void onClick(View view) {
			for (int x = 0; x < groupButtons.length; x++) {
				if (view == groupButtons[x]) {
					if(Quadetec.isChinaMarket()){
						groupTapped = true;
					}
					// The tag set in loadGroups equals x, so this reads the same group as
					// groupList.get(x).
					selectedGroupId = groupList.get(Integer.valueOf(view.getTag()+"")).getId();
					Log.e("Morgan", "CurrGroupSuperID" + selectedGroupId);
					
					selectedGroupIndex = x;
					groupButtons[x].setSelected(true);
					PreferenceStore.getInstance(getParent()).setGroupIndex(selectedGroupIndex);
					// Reset the stored lower-level selections.
					PreferenceStore.getInstance(getParent()).setSectorIndex(0);
					PreferenceStore.getInstance(getParent()).setSubSectorIndex(0);
					PreferenceStore.getInstance(getParent()).setCommodityIndex(0);
				}else{
					groupButtons[x].setSelected(false);
				}
			}
			if (groupList.get(selectedGroupIndex).isLeaf()) {
				selectedCommodityId = groupList.get(selectedGroupIndex) .getId();
				sectorRow.setVisibility(View.GONE);

				requestQuote(selectedCommodityId);

				updateCommodityView();
			}else{
				selectedGroupId = groupList.get(selectedGroupIndex).getId();
				sectorRow.setVisibility(View.VISIBLE);
				loadSectors();
			}
		}
	}
	
	/**
	 * Each id is requested at most once per activity, and only for a logged-in client; an id asked
	 * for while logged out is not recorded, so a later call retries it.
	 */
	public void requestQuote(Integer id) {
		if (Client.isLoggedIn() && !subscribedIds.contains(id)) {
			subscribedIds.add(id);
			CommodityRepository.setReadyListener(emptyListener);
			CommodityRepository.setChangeListener(portfolioUpdateListener);
			CommodityRepository.requestCommodityById(id);
		}
	}
	
	private final CommodityRepository.ReadyCallback emptyListener = new CommodityRepository.ReadyCallback() {
		public void onReady() {
		} // Do nothing
	};
	
	/**
	 * Ids already requested; no code here removes entries, so each id is fetched once per
	 * activity.
	 */
	List<Integer> subscribedIds = new ArrayList<Integer>();
	
	/**
	 * A repository change zeroes lastLoadedId through resetRunnable, forcing the current symbol
	 * list to reload with the new data.
	 */
	private final CommodityRepository.ChangeCallback portfolioUpdateListener = new CommodityRepository.ChangeCallback() {
		public void onChange() {
			runOnUiThread(resetRunnable);
		}
	};
	
	Runnable resetRunnable = new Runnable() {
		public void run() {
			lastLoadedId = 0;
			updateCommodityView();
		}
	};
	
	/* Shows the dialog for renaming the portfolio groups. */
	public void showRenameDialog(final int number){
		renameEditTexts.clear();
		final ScrollView scrollView = new ScrollView(activity);
		LinearLayout.LayoutParams vGroupParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 300);scrollView.setLayoutParams(vGroupParams);
		LinearLayout root = new LinearLayout(activity);
		LinearLayout.LayoutParams vGroupParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);root.setLayoutParams(vGroupParams2);
		// Number and edit box share the row 2:10.
		root.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(root);
		scrollView.setBackgroundColor(Color.WHITE);
		
		for(int i=0; i < PortfolioManager.portfolios.size(); i++){
			LinearLayout row = new LinearLayout(activity);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams( // layout params
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);row.setLayoutParams(lParams);
			root.addView(row, i);
			row.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView numberLabel = new TextView(activity);
			LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams( 
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);numberLabel.setLayoutParams(numParams); 
			numberLabel.setGravity(Gravity.CENTER); //text box alignment
			numberLabel.setBackgroundColor(Color.WHITE);
			numberLabel.setTextColor(Color.BLACK);
			numberLabel.setTextSize(20);
			numberLabel.setText(i+1+".");
			row.addView(numberLabel);
			 
			renameEditText = new EditText(activity);   
			LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams( // layout params
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 10); renameEditText.setLayoutParams(rParams); //weight=10
			renameEditText.setPadding((int)getResources().getDimension(R.dimen.ManagePortfolio_q98_edittext_paddingleft),
					0,
					(int)getResources().getDimension(R.dimen.ManagePortfolio_q98_edittext_paddingright),
					0);
			renameEditText.setTextColor(Color.BLACK);
			renameEditText.setBackgroundResource(R.drawable.editview_bg);
			renameEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			renameEditText.setSingleLine(true);
			
			if(Quadetec.isTrendProduct()) {
				numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
				renameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
			}
			
			// Names are capped at 20 characters in the US market and 10 elsewhere.
			if(Quadetec.isUsMarket()){ //set length limit
				renameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
			} else 	{
				renameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			}
			
			renameEditText.setFadingEdgeLength(5);
			renameEditText.setMinLines(1);
			renameEditText.setSingleLine();
			
			renameEditText.setText(PortfolioManager.portfolios.get(i).getPortfolioName());
			renameEditText.setSelectAllOnFocus(true);

			if(Quadetec.isTrendProduct()){
				if(i == number) {
					renameEditText.requestFocus();
				}
			}
			// Fields are kept in portfolio order, which the OK handler relies on to pair field i
			// with portfolio i.
			renameEditTexts.add(renameEditText);
			row.addView(renameEditText);
			
		}
			final androidx.appcompat.app.AlertDialog.Builder dialogBuilder =  new StyledAlertDialogBuilder(activity) ;
			dialogBuilder.setView(scrollView);
			dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					boolean isUpdate = false;
					int i = 0;
					for (EditText et:renameEditTexts)
					{
						// Only changed names are sent, so pressing OK with no edits shows no
						// toast.
						if(!et.getText().toString().equals(PortfolioManager.portfolios.get(i).getPortfolioName())) {
						
							PortfolioManager.portfolios.get(i).setPortfolioName(et.getText().toString());
							PortfolioManager.renamePortfolio(PortfolioManager.portfolios.get(i).getPortfolioIndex(), PortfolioManager.portfolios.get(i).getPortfolioName());
							isUpdate = true;
						}
						i++;
					}
					if (isUpdate)
						ToastHelper.showToast(activity, getResources().getString(R.string.server_respond_update));
						
					dialog.cancel();
					loadPortfolioNames();
					
					removeDialog(990);
				}
				});

			dialogBuilder.setNegativeButton(getResources().getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
			});
			renameDialog = dialogBuilder.create();
			
			// custom title
			final TextView title = new TextView(activity);
			((androidx.appcompat.app.AlertDialog) renameDialog).setCustomTitle(title);
			renameDialog.setOnShowListener(new DialogInterface.OnShowListener() { // show the soft keyboard
				@Override
				public void onShow(DialogInterface dialog) {
					// Posted to the scroll view so the keyboard request runs after the dialog has
					// laid out its fields.
					scrollView.post(() -> showSoftKeyboard(number));
				}
			
				private void showSoftKeyboard(int editTextFieldToFocus) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					EditText et = renameEditTexts.get(editTextFieldToFocus);
					imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
				}
			});
			
			renameDialog.show();
			// The title is styled after show(), once the dialog has placed it and
			// getLayoutParams() returns its params.
			StyledAlertDialogBuilder.applyTitleStyle(activity,title);
			title.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;			
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(getResources().getDimension(R.dimen.q98_text_size)));
			title.setText(R.string.rename);
			title.setTextColor(Color.WHITE);
			title.setGravity(Gravity.CENTER_VERTICAL);			
			
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg){
		// Back finishes the activity and still passes the key to the parent handler.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	private int getPortfolioIndex() {
		// A stored index of 99 is read as portfolio 0; any other value is returned as is.
		return (WatchlistView2.getCurrentPorfolioIndex() == 99) ? 0 : WatchlistView2.getCurrentPorfolioIndex();
	}
	
	private void setPortfolioIndex(int index) {
		WatchlistView2.setCurrentPorfolioIndex(index);
	}
	
	/**
	 * Refreshes groupNames from PortfolioManager.portfolios and labels the group button with the
	 * current portfolio's name.
	 */
	private void loadPortfolioNames() {
		groupNames = new String[PortfolioManager.portfolios.size()];
		int i = 0;
		for (PortfolioManager portfolio : PortfolioManager.portfolios) {
			groupNames[i] = portfolio.getPortfolioName();
			i++;
		}	
		groupButton.setText(groupNames[getPortfolioIndex()]);				
    }
	
	// Title view of the group selection dialog
	private ViewGroup createGroupHeader() {	
		// A RelativeLayout lets the group dialog add the rename button aligned right beside this
		// title.
		RelativeLayout customTitle = new RelativeLayout(activity);
		customTitle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
		RelativeLayout.LayoutParams customTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView mainGroupTitle = new TextView(activity);
		mainGroupTitle.setText(getResources().getString(R.string.Group_));
		mainGroupTitle.setTextColor(Color.WHITE);
		if(Quadetec.isTrendProduct()){
			mainGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_text_size));
		}else{
			mainGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_dialog_title_text_size));
		}		
		customTitleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		customTitle.addView(mainGroupTitle, customTitleParams);
		return customTitle;
	}
}
