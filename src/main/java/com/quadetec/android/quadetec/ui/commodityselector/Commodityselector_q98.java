/*
 * Lets the user pick one security code, either by drilling down from market tabs to group buttons,
 * sector grid, sub-sector grid or spinners, and finally a commodity grid, or by typing a keyword
 * that a background task matches against local commodity tables. The launch mode from the intent
 * extra sets the internal mode, which market tabs stay visible, and what onStockSelected does with
 * the chosen code. The indices of each level of the current selection are shared fields, restored
 * from and saved to SharedPreferences. sectorGroupId, shouldReload and skipReload together decide
 * when quotes are requested through CommodityRepository and when the commodity grid is rebuilt. In
 * the watchlist-add flow, taps in the grid add or remove codes in the current portfolio instead of
 * returning a selection.
 */
package com.quadetec.android.quadetec.ui.commodityselector;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.commodity.CommodityCursor;
import com.quadetec.android.quadetec.data.commodity.CommodityIndex;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.CommodityRow;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.R;
import com.quadetec.android.q98.text.convert.ChineseConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Commodityselector_q98 extends ParentActivity {
	private static final String PREF_NAME = "Commodityselector";
	/**
	 * When true, the next shouldReload call returns true even if its id equals sectorGroupId.
	 * updateViewState sets it in both browsing modes so that re-entering a view reloads the
	 * current group instead of keeping a stale grid.
	 */
	boolean skipReload = false;
	/**
	 * Internal view mode, one of the six MODE_COMMODITY..MODE_STOCKALARM_SEARCH values (0–5). It
	 * is separate from launchMode, which holds the launch constants 0–15 read from the intent. The
	 * two sets of constants overlap numerically, so check which field a comparison uses.
	 */
	private int mode;
	private TextView countText;
	private LinearLayout sectorLayout;
	private TableRow commodityChangeRow;
	private TableRow commodityRow;
	private TableRow portfolioGroupRow;
	private HorizontalScrollView groupScrollView;
	private HorizontalScrollView groupScrollView2;
	private GridView sectorGrid;
	private GridView commodityGrid;
	private GridView subSectorGrid;
	private SectorAdapter sectorAdapter;
	private LinearLayout groupLayout;
	private LinearLayout groupLayout2;
	private LinearLayout countMsgLayout;

	/**
	 * Maximum characters of a non-ASCII group name shown on a group button, so "電子工業" becomes
	 * "電子". The value 7 below replaces it for non-trend China-market products, whose buttons are
	 * half the screen wide.
	 */
	private final int ASIAN_SUB_SECTOR_TEXT_LENGTH = 2;
	private final int ASIAN_SUB_SECTOR_TEXT_LENGTH2 = 7;

	/**
	 * Positions within groupItems, sectorItems, subSectorItems/the China sector spinner, and
	 * commodityItems, plus the market tab. They are persisted in preferences and clamped back to 0
	 * whenever a reload finds fewer entries than the stored index.
	 */
	private int marketIndex = 0;
	private int groupIndex = 0;
	private int sectorIndex = 0;
	private int subSectorIndex = 0;
	private int commodityIndex = 0;
	private SubSectorAdapter subSectorAdapter;
	private CommodityAdapter commodityAdapter;
	/**
	 * Id of the sector whose commodities the grid shows and whose quotes were last requested;
	 * shouldReload overwrites it as a side effect.
	 */
	private Integer sectorGroupId = 0;
	/**
	 * Id of the selected group button, used as the parent id when filling the sector grid.
	 */
	private Integer sectorId = 0;
	/**
	 * Id of the selected sector grid entry, used as the parent id when filling subSectorItems.
	 */
	private Integer commodityGroupId = 0;
	/**
	 * Id of the selected entry in the China sector spinner, used as the parent id when filling
	 * commodityItems.
	 */
	private Integer subSectorId = 0;
	private FakeSpinnerButton sectorSpinner;
	private FakeSpinnerButton subSectorSpinner;
	private RelativeLayout sectorSpinnerLayout;
	private FakeSpinnerButton portfolioGroupSpinner;
	private FakeSpinnerButton addPortfolioGroupSpinner;

	/**
	 * The four levels of the drill-down. Each is cleared and refilled from Sector.sectors by
	 * parent id, then sorted by sortAndGetNames before the matching adapter or spinner reads it.
	 */
	private List<Sector> sectorItems = null;
	private List<Sector> subSectorItems = null;
	private List<Sector> commodityItems = null;
	private List<Sector> groupItems = null;
	/**
	 * Parallel to groupItems: button i shows groupItems[i] and carries the Integer tag i, which
	 * SectorClickListener and scrollToView rely on.
	 */
	private SecondFloorButton groupButtons[];
	/**
	 * When true, the sector grid does not highlight sectorIndex, and loadCommodities uses the
	 * fixed trend China quote ids. A group button click in a China-market build sets it; any
	 * sector grid tap clears it.
	 */
	public boolean isTrendLayout = false;

	/**
	 * Stores sectorGroupId on save; loadPreferences does not read this key.
	 */
	private static final String PREF_CURRENT_SECTOR_SUPER_ID = "CurrSectorSuperID";
	private static final String PREF_MARKET = "market";
	private static final String PREF_GROUP = "grouptmp";

	/**
	 * Keys for the group, sector, sub-sector and commodity indices; the values are positions, not
	 * sector ids, so they only restore correctly if the sector tables keep the same order.
	 */
	private static final String PREF_SECTOR = "sectortmplv1";
	private static final String PREF_SUB_SECTOR = "sectortmplv2";
	private static final String PREF_COMMODITY = "sectortmplv3";
	private static final String PREF_PORTFOLIO_GROUP = "currporfoliogroup";
	private static final String PREF_ISSEARCHMODE = "isSearchmode";
	/**
	 * Keywords already sent to the server during this activity's life; searchStocks runs only the
	 * local SearchTask for a repeated keyword.
	 */
	private List<String> searchedKeywords = new ArrayList<String>();

	/**
	 * Both branches of the trend check choose the trend layout; isTrendLayout starts true only for
	 * trend China builds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Quadetec.isTrendProduct()) {
			if(Quadetec.isChinaMarket())
				isTrendLayout=true;
			setContentView(R.layout.commodityselector_trend);
		}
		else		
			setContentView(R.layout.commodityselector_q98);

		// Screen metrics are read once here; button widths in loadSectors query the display again
		// rather than using this field.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Without extras, launchMode stays 0, which is MODE_RETURN_SELECTED_CODE.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			launchMode = extras.getInt(MODE);
		}

		titleText = (TextView) findViewById(R.id.tv_title);
		// The home-screen title is applied second, so it wins when both conditions hold.
		if (TabFragment.isCommandOpen)
			titleText.setText(this.getResources().getString(R.string.double_commodity_selector_q98));
		if (launchMode == MODE_HOMESCREEN) {
			titleText.setText(this.getResources().getString(R.string.commodityselector_search));
		}

		tabButton1 = (MainButton) findViewById(R.id.bt_tw);
		tabButton2 = (MainButton) findViewById(R.id.bt_ch);
		tabButton3 = (MainButton) findViewById(R.id.bt_hk);
		tabButton4 = (MainButton) findViewById(R.id.bt_us);
		tabButton5 = (MainButton) findViewById(R.id.bt_other);
		tabButton = (MainButton) findViewById(R.id.bt_search);
		resultText = (TextView) findViewById(R.id.tv_showrwsult);
		sectorSpinner = (FakeSpinnerButton) findViewById(R.id.spinner1);
		subSectorSpinner = (FakeSpinnerButton) findViewById(R.id.spinner2);
		sectorSpinnerLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		editText1 = (clearableEditText) findViewById(R.id.autocompletetv);
		commodityChangeRow = (TableRow) findViewById(R.id.tr_commoditychange);
		row2 = (LinearLayout) findViewById(R.id.tableRow2);
		sectorLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
		commodityRow = (TableRow) findViewById(R.id.tableRow5);
		groupScrollView = (HorizontalScrollView) findViewById(R.id.hsview1);
		groupScrollView2 = (HorizontalScrollView) findViewById(R.id.hsview2);
		groupLayout = (LinearLayout) findViewById(R.id.Linear_group);
		groupLayout2 = (LinearLayout) findViewById(R.id.Linear_group1);
		sectorGrid = (GridView) findViewById(R.id.gv_sector);
		subSectorGrid = (GridView) findViewById(R.id.GridView01);
		commodityGrid = (GridView) findViewById(R.id.gv_commodity);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		commodityType_bt_reset = (MainButton) findViewById(R.id.bt_setecorchg);
		portfolioGroupSpinner = (FakeSpinnerButton) findViewById(R.id.sp_Portfoliogroup);
		searchRow = (LinearLayout) findViewById(R.id.linear_search);
		messageRow = (LinearLayout) findViewById(R.id.ll1);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		addPortfolioGroupSpinner = (FakeSpinnerButton) findViewById(R.id.sp_addportfoliogroup);
		portfolioGroupRow = (TableRow) findViewById(R.id.tr_portfoliogroup);
		commodityChangeRow = (TableRow) findViewById(R.id.tr_commoditychange);
		countMsgLayout = (LinearLayout) findViewById(R.id.linear_countmsg);
		countText = (TextView) findViewById(R.id.tv_count);

		tabButton1.setText(this.getResources().getString(R.string.taiwan));
		tabButton2.setText(this.getResources().getString(R.string.china));
		tabButton3.setText(this.getResources().getString(R.string.hongkong));
		tabButton4.setText(this.getResources().getString(R.string.usa));
		groupItems = new ArrayList<Sector>();
		sectorItems = new ArrayList<Sector>();
		subSectorItems = new ArrayList<Sector>();
		commodityItems = new ArrayList<Sector>();

		editText1.setHint(this.getResources().getString(R.string.insert_code_or_name));

		editText1.setSingleLine();
		// Codes and names typed into the search box are capped at maxCodeLength (18) characters.
		editText1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCodeLength) });
		// Stays -1 until onStockSelected sets RESULT_COMMODITY_QUERY_OK.
		resultCode = -1;

		// Each tab gets its own GroupClickListener; the listener dispatches on the clicked view's
		// id, so instances are interchangeable.
		tabButton1.setOnClickListener(new GroupClickListener());
		tabButton2.setOnClickListener(new GroupClickListener());
		tabButton3.setOnClickListener(new GroupClickListener());
		tabButton4.setOnClickListener(new GroupClickListener());
		tabButton5.setOnClickListener(new GroupClickListener());
		commodityType_bt_reset.setOnClickListener(new GroupClickListener());

		editText1.setOnTouchListener(editTextCodeListener);
		tabButton.setOnClickListener(buttonSearchListener);
		editText1.addTextChangedListener(editTextWatcher);

		// Adapters are attached before any list is loaded; CommodityAdapter reports 0 items while
		// its list is null, and the sector adapters read lists that were just created empty.
		commodityAdapter = new CommodityAdapter(this);
		commodityGrid.setAdapter(commodityAdapter);
		sectorAdapter = new SectorAdapter(this);
		sectorGrid.setAdapter(sectorAdapter);
		subSectorAdapter = new SubSectorAdapter(this);
		subSectorGrid.setAdapter(subSectorAdapter);
		// Trend China builds size the sector grid and its container to content instead of the
		// layout's defaults.
		if(Quadetec.isTrendProduct()){
			if(Quadetec.isChinaMarket()){
				LinearLayout.LayoutParams buttonLayout =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				sectorGrid.setLayoutParams(buttonLayout);
				sectorLayout.setLayoutParams(buttonLayout);
			}
		}
		// row2 holds the market tabs; updateViewState later shows the reset button only when this
		// row is hidden.
		if (Quadetec.isWarrantProduct() || Quadetec.isTrendProduct())
			row2.setVisibility(View.GONE);
		else
			row2.setVisibility(View.VISIBLE);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Sector.noop and PortfolioManager.onUpdate run on a worker thread, then applyMode is
		// posted back because it touches views. Until that post runs, every grid stays empty and
		// mode keeps its default 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Sector.noop();
				PortfolioManager.onUpdate();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						applyMode();
					}
				});
			}
		}).start();
	}

	/**
	 * Focus is restored here because onPause made the search box unfocusable. Listeners cleared in
	 * onPause are re-registered only if the current group was already requested, since
	 * subscribeQuotes only re-registers listeners for a known id.
	 */
	@Override
	public void onResume() {
		editText1.setFocusableInTouchMode(true);
		editText1.setFocusable(true);
		super.onResume();
		if (subscribedIds.contains(sectorGroupId) && (mode == MODE_COMMODITY || mode == MODE_WATCHLIST_SEARCH))
			subscribeQuotes(sectorGroupId);
	}

	/**
	 * Repository and portfolio listeners are detached so quote or watchlist callbacks stop
	 * refreshing the grid while the activity is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		PortfolioManager.setChangeListener((PortfolioManager.ChangeListener) null);
		CommodityRepository.setChangeListener((CommodityRepository.ChangeCallback) null);
		CommodityRepository.setReadyListener((CommodityRepository.ReadyCallback) null);
		editText1.setFocusableInTouchMode(false);
		editText1.setFocusable(false);
		inputMethodManager.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		// A running search is cancelled so its onPostExecute does not update hidden views.
		if (searchTask != null && !searchTask.isCancelled())
			searchTask.cancel(true);
		progressBar.setVisibility(View.GONE);
		resultText.setVisibility(View.GONE);
		// Modes 0–4 are saved; MODE_STOCKALARM_SEARCH (5) is not, so an alarm search never
		// overwrites the stored browsing position.
		if (mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 4)
			savePreferences();
	}


	/**
	 * Each major area gets a fixed string tag while visible and an empty tag otherwise; it runs at
	 * the end of every updateViewState so the tags track the current layout. The group buttons
	 * carry Integer tags, so findViewWithTag(groupIndex) cannot match these strings.
	 */
	private void updateViewTags() {
		if (addPortfolioGroupSpinner.getVisibility() == View.VISIBLE) {
			addPortfolioGroupSpinner.setTag("sp_addPortfoliogroup");
		}
		else
		{
			addPortfolioGroupSpinner.setTag("");
		}
		if (row2.getVisibility() == View.VISIBLE) {
			row2.setTag("market");
		}
		else
		{
			row2.setTag("");
		}
		if (searchRow.getVisibility() == View.VISIBLE) {
			searchRow.setTag("search");
		}
		else
		{
			searchRow.setTag("");
		}
		if (groupScrollView.getVisibility() == View.VISIBLE) {
			groupScrollView.setTag("grouparea");
		}
		else
		{
			groupScrollView.setTag("");
		}
		if (groupScrollView2.getVisibility() == View.VISIBLE) {
			groupScrollView2.setTag("grouparea1");
		}
		else
		{
			groupScrollView2.setTag("");
		}
		if (portfolioGroupSpinner.getVisibility() == View.VISIBLE) {
			portfolioGroupSpinner.setTag("sp_Portfoliogroup");
		}
		else
		{
			portfolioGroupSpinner.setTag("");
		}
		// Sector and sub-sector grids are tagged only when both they and their container are
		// visible; a hidden container blanks both.
		if (sectorLayout.getVisibility() == View.VISIBLE) {
			if (sectorGrid.getVisibility() == View.VISIBLE)
				sectorGrid.setTag("sector");
			else
				sectorGrid.setTag("");
			if (subSectorGrid.getVisibility() == View.VISIBLE)
				subSectorGrid.setTag("sector1");
			else
				subSectorGrid.setTag("");
		} else {
			sectorGrid.setTag("");
			subSectorGrid.setTag("");
		}
		if (commodityRow.getVisibility() == View.VISIBLE) {
			commodityRow.setTag("commodity");
		}
		else
		{
			commodityRow.setTag("");
		}
	}

	
	/**
	 * Maps launchMode to an internal mode, hides tabs that mode may not use, restores or resets
	 * the saved indices, and picks a help file. Where mode is set before loadPreferences, the
	 * stored search flag and market may still change it. Where it is set after, for example in the
	 * order modes, the stored mode is overridden.
	 */
	private void applyMode() {
		switch (launchMode) {
		
		case MODE_RETURN_SELECTED_CODE:
			mode = MODE_COMMODITY;
			loadPreferences();
			helpFileName = "online_helper_commodityselector.xml";
			break;
		case MODE_ADD_PORTFOLIO:
			mode = MODE_WATCHLIST_SEARCH;
			helpFileName = "online_helper_commodityselector_addportfolio.xml";
			// The watchlist listener lets codes removed elsewhere drop out of the visible grid
			// while adding items.
			PortfolioManager.selectPortfolio(99);
			PortfolioManager.setChangeListener(watchlistListener);
			loadPreferences();
			break;
		case MODE_CHANGE_SELECTED_CODE_AND_FINISH:
			mode = MODE_COMMODITY;
			loadPreferences();
			helpFileName = "online_helper_commodityselector.xml";
			break;
		// Preferences are not restored here; updateViewState then forces marketIndex to 3 and
		// disables every tab listener, so only US search is possible.
		case MODE_WATCHLIST_ONLY:
			mode = MODE_STOCKALARM_SEARCH;
			tabButton2.setVisibility(View.GONE);
			tabButton3.setVisibility(View.GONE);
			tabButton1.setVisibility(View.GONE);
			tabButton5.setVisibility(View.GONE);
			helpFileName = "online_helper_commodityselector.xml";
			break;
		
		case MODE_KPI:
			mode = MODE_COMMODITY;
			loadPreferences();
			helpFileName = "online_helper_commodityselector_kpi.xml";
			break;
		case MODE_SELECT_CHANGE_AND_FINISH:
		case MODE_HOMESCREEN:
			mode = MODE_SEARCH;
			loadPreferences();
			helpFileName = "online_helper_commodityselector.xml";
			break;
		// Indices are reset instead of restored, and only the Taiwan tab stays visible, so the
		// warrant drill-down always starts at its first group.
		case MODE_TOWARRANT:
			mode = MODE_COMMODITY;
			resultText.setText(this.getResources().getString(R.string.warrantnodata));
			tabButton2.setVisibility(View.INVISIBLE);
			tabButton3.setVisibility(View.INVISIBLE);
			tabButton4.setVisibility(View.INVISIBLE);
			tabButton5.setVisibility(View.INVISIBLE);
			marketIndex = 0;
			groupIndex = 0;
			sectorIndex = 0;
			subSectorIndex = 0;
			commodityIndex = 0;
			helpFileName = "online_helper_commodityselector_warrant.xml";
			break;

		case MODE_FINANCIAL:
			mode = MODE_COMMODITY;
			loadPreferences();
			helpFileName = "online_helper_commodityselector_finance.xml";
			break;	
		case MODE_ORDER_III:
			tabButton2.setVisibility(View.GONE);
			tabButton3.setVisibility(View.GONE);
			tabButton4.setVisibility(View.GONE);
			mode = MODE_COMMODITY;
			helpFileName = "online_helper_commodityselector_order.xml";
			loadPreferences();
			break;	
		case MODE_WARRANT_ALLCLASS:
			mode = MODE_STOCKALARM_SEARCH;
			tabButton2.setVisibility(View.GONE);
			tabButton3.setVisibility(View.GONE);
			tabButton1.setVisibility(View.GONE);
			tabButton5.setVisibility(View.GONE);
			helpFileName = "online_helper_commodityselector_order.xml";
			break;
		// Only tabButton3 stays visible, and marketIndex 2 (MARKET_HONGKONG) is fixed without
		// reading preferences.
		case MODE_ORDER_FUTURES:
			tabButton1.setVisibility(View.GONE);
			tabButton2.setVisibility(View.GONE);
			tabButton4.setVisibility(View.GONE);
			tabButton5.setVisibility(View.GONE);
			marketIndex = 2;
			groupIndex = 0;
			sectorIndex = 0;
			subSectorIndex = 0;
			commodityIndex = 0;
			mode = MODE_COMMODITY;
			helpFileName = "online_helper_commodityselector_order.xml";
			break;
		// loadPreferences may switch to search mode or another market, but the next two lines
		// force Taiwan browsing back; only the group and sector indices survive from the stored
		// state.
		case MODE_ORDER_CHINA:
			tabButton3.setVisibility(View.GONE);
			tabButton2.setVisibility(View.GONE);
			tabButton4.setVisibility(View.GONE);
			tabButton5.setVisibility(View.GONE);
			loadPreferences();
			marketIndex = 0;
			mode = MODE_COMMODITY;
			helpFileName = "online_helper_commodityselector_order.xml";
			break;
		case MODE_ORDER_CHINA2:
			tabButton3.setVisibility(View.GONE);
			tabButton2.setVisibility(View.GONE);
			tabButton4.setVisibility(View.GONE);
			tabButton5.setVisibility(View.GONE);
			loadPreferences();
			marketIndex = 0;
			mode = MODE_COMMODITY;
			helpFileName = "online_helper_commodityselector_order.xml";
			break;
		case MODE_RMO_TW_OPTION:
			mode = MODE_COMMODITY;
			tabButton3.setVisibility(View.GONE);
			tabButton2.setVisibility(View.GONE);
			tabButton4.setVisibility(View.GONE);
			tabButton5.setVisibility(View.GONE);
			groupIndex = 0;
			sectorIndex = 0;
			subSectorIndex = 0;
			commodityIndex = 0;
			marketIndex = 0;
			helpFileName = "online_helper_commodityselector_backtesting.xml";
			break;
		case MODE_ORDER_USA:
			tabButton3.setVisibility(View.GONE);
			tabButton2.setVisibility(View.GONE);
			tabButton4.setVisibility(View.GONE);
			tabButton5.setVisibility(View.GONE);
			loadPreferences();
			marketIndex = 0;
			mode = MODE_COMMODITY;
			helpFileName = "online_helper_commodityselector_order.xml";
			break;
		}
		// After the switch, the tab highlight is synced to marketIndex and the views for mode are
		// built; loadSectors or the search setup runs from updateViewState.
		updateMarketButtons();
		updateViewState();
	}


	/**
	 * Any running search is cancelled first so its results cannot land in the layout of the new
	 * mode. Each case then sets visibility for search row, portfolio spinner, count message, group
	 * rows and sector area.
	 */
	private void updateViewState() {
		if (searchTask != null) {
			if (!searchTask.isCancelled())
				searchTask.cancel(true);
			searchTask = null;
		}
		resultText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		commodityType_bt_reset.setVisibility(View.GONE);
		switch (mode) {
		case MODE_COMMODITY:
			// Forces the next shouldReload to succeed, so loadSectors reloads the grid even when
			// sectorGroupId already matches the chosen group.
			skipReload = true;
			resultText.setVisibility(View.GONE);
			searchRow.setVisibility(View.VISIBLE);
			portfolioGroupSpinner.setVisibility(View.INVISIBLE);
			countMsgLayout.setVisibility(View.INVISIBLE);
			groupScrollView.setVisibility(View.VISIBLE);
			groupScrollView2.setVisibility(View.VISIBLE);
			sectorLayout.setVisibility(View.VISIBLE);
			editText1.setFocusableInTouchMode(false);
			editText1.setFocusable(false);
			inputMethodManager.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			loadSectors();
			break;
		case MODE_SEARCH:
			if (!Quadetec.isTrendProduct())
				commodityType_bt_reset.setVisibility(row2.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			searchRow.setVisibility(View.VISIBLE);
			portfolioGroupSpinner.setVisibility(View.INVISIBLE);
			countMsgLayout.setVisibility(View.INVISIBLE);
			groupScrollView.setVisibility(View.GONE);
			groupScrollView2.setVisibility(View.GONE);
			sectorLayout.setVisibility(View.GONE);
			editText1.setText("");
			editText1.setFocusableInTouchMode(true);
			editText1.setFocusable(true);
			// The previous browse list is dropped so the search mode opens with an empty grid
			// until a keyword is typed.
			commodityAdapter.setItems(null);
			commodityAdapter.notifyDataSetInvalidated();
			break;
		case MODE_WATCHLIST:
			resultText.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			searchRow.setVisibility(View.INVISIBLE);
			portfolioGroupSpinner.setVisibility(View.VISIBLE);
			countMsgLayout.setVisibility(View.INVISIBLE);
			groupScrollView.setVisibility(View.GONE);
			groupScrollView2.setVisibility(View.GONE);
			sectorLayout.setVisibility(View.GONE);
			// The portfolio spinner is set up before the grid is filled, and MARKET_OTHER refresh
			// reads portfolioGroupIndex, which is the index the spinner shows.
			setupPortfolioSpinner();
			refreshCommodityGrid();
			break;
		case MODE_WATCHLIST_SEARCH:
			skipReload = true;
			resultText.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			groupScrollView.setVisibility(View.VISIBLE);
			groupScrollView2.setVisibility(View.VISIBLE);
			sectorLayout.setVisibility(View.VISIBLE);
			commodityChangeRow.setVisibility(View.GONE);
			portfolioGroupRow.setVisibility(View.VISIBLE);
			countMsgLayout.setVisibility(View.VISIBLE);
			tabButton5.setVisibility(View.GONE);
			editText1.setFocusableInTouchMode(false);
			editText1.setFocusable(false);
			updateCountText();
			setupPortfolioSpinner();
			loadSectors();
			break;
		case MODE_WATCHLIST_SEARCH_SEARCH:
			if (!Quadetec.isTrendProduct())
				commodityType_bt_reset.setVisibility(row2.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			inputMethodManager.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			resultText.setVisibility(View.GONE);
			// Switched to an autocomplete text input type before the box becomes focusable again.
			editText1.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
			groupScrollView.setVisibility(View.GONE);
			groupScrollView2.setVisibility(View.GONE);
			sectorLayout.setVisibility(View.GONE);
			tabButton5.setVisibility(View.GONE);
			commodityChangeRow.setVisibility(View.GONE);
			portfolioGroupRow.setVisibility(View.VISIBLE);
			countMsgLayout.setVisibility(View.VISIBLE);
			updateCountText();
			setupPortfolioSpinner();

			editText1.setFocusableInTouchMode(true);
			editText1.setFocusable(true);
			commodityAdapter.setItems(null);
			commodityAdapter.notifyDataSetInvalidated();
			break;
		// Alarm search fixes the US market, builds a fresh adapter, and removes every tab listener
		// so the market cannot be changed from this screen.
		case MODE_STOCKALARM_SEARCH:
			tabButton4.setSelected(true);
			editText1.setText("");
			marketIndex = 3;
			searchRow.setVisibility(View.VISIBLE);
			portfolioGroupSpinner.setVisibility(View.INVISIBLE);
			countMsgLayout.setVisibility(View.INVISIBLE);
			groupScrollView.setVisibility(View.GONE);
			sectorLayout.setVisibility(View.GONE);
			groupScrollView2.setVisibility(View.GONE);
			editText1.setFocusableInTouchMode(true);
			editText1.setFocusable(true);
			commodityAdapter.setItems(null);
			commodityAdapter = new CommodityAdapter(this);
			commodityGrid.setAdapter(commodityAdapter);
			tabButton1.setOnClickListener(null);
			tabButton2.setOnClickListener(null);
			tabButton4.setOnClickListener(null);
			tabButton3.setOnClickListener(null);
			tabButton5.setOnClickListener(null);
			break;
		}
		// The message row is hidden only when neither the count nor the reset button is showing;
		// in the watchlist-add modes textView6 accompanies the reset button and textView7 shows
		// otherwise.
		if (countMsgLayout.getVisibility() == View.INVISIBLE && commodityType_bt_reset.getVisibility() == View.GONE)
			messageRow.setVisibility(View.GONE);
		else {
			if (mode != MODE_WATCHLIST_SEARCH && mode != MODE_WATCHLIST_SEARCH_SEARCH) {
				messageRow.setVisibility(View.VISIBLE);
			} else {
				messageRow.setVisibility(View.VISIBLE);
				if (commodityType_bt_reset.getVisibility() == View.VISIBLE) {
					textView6.setVisibility(View.VISIBLE);
					textView7.setVisibility(View.GONE);
				} else {
					textView6.setVisibility(View.GONE);
					textView7.setVisibility(View.VISIBLE);
				}
			}
		}
		updateViewTags();
	}

	/**
	 * Any stored index of 5 or more falls back to Taiwan; exactly one tab is marked selected for
	 * each of the five valid values.
	 */
	private void updateMarketButtons() {
		if (marketIndex >= 5) {
			marketIndex = MARKET_TAIWAN;
		}
		switch (marketIndex) {
		case MARKET_TAIWAN:
			tabButton1.setSelected(true);
			tabButton2.setSelected(false);
			tabButton3.setSelected(false);
			tabButton4.setSelected(false);
			tabButton5.setSelected(false);
			break;
		case MARKET_CHINA:
			tabButton1.setSelected(false);
			tabButton2.setSelected(true);
			tabButton3.setSelected(false);
			tabButton4.setSelected(false);
			tabButton5.setSelected(false);
			break;
		case MARKET_HONGKONG:
			tabButton1.setSelected(false);
			tabButton2.setSelected(false);
			tabButton3.setSelected(true);
			tabButton4.setSelected(false);
			tabButton5.setSelected(false);
			break;
		case MARKET_US:
			tabButton1.setSelected(false);
			tabButton2.setSelected(false);
			tabButton3.setSelected(false);
			tabButton4.setSelected(true);
			tabButton5.setSelected(false);
			break;
		case MARKET_OTHER:
			tabButton1.setSelected(false);
			tabButton2.setSelected(false);
			tabButton3.setSelected(false);
			tabButton4.setSelected(false);
			tabButton5.setSelected(true);
			break;
		}
	}

	/**
	 * The portfolio group used when adding items is held in PortfolioManageView, not here;
	 * portfolioGroupIndex is a separate index used only for MODE_WATCHLIST browsing.
	 */
	private int getGroupIndex() {
		return (PortfolioManageView.currentGroupIndex());
	}

	private void setGroupIndex(int index) {
		PortfolioManageView.setgropindex(index);
	}

	
	/**
	 * Rebuilds groupNames from PortfolioManager.portfolios under its lock; the names array is
	 * captured by the click listeners, so the dialog lists portfolio names as of this call.
	 */
	private void setupPortfolioSpinner() {
		groupNames.clear();
		
		final String[] names = new String[PortfolioManager.portfolios.size()];
		synchronized (PortfolioManager.portfolios) {
			int i = 0;
			for (PortfolioManager portfolio : PortfolioManager.portfolios) {
				if (portfolio != null) {
					groupNames.add(portfolio.getPortfolioName());
					names[i++] = portfolio.getPortfolioName();
				}
			}
		}
		// Browsing uses portfolioGroupIndex with portfolioGroupDialogListener; the add modes use
		// the PortfolioManageView index with groupDialogListener.
		if(mode != MODE_WATCHLIST_SEARCH && mode != MODE_WATCHLIST_SEARCH_SEARCH){			
	        portfolioGroupSpinner.setText(groupNames.get(portfolioGroupIndex));			
			portfolioGroupSpinner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialogHelper(Commodityselector_q98.this).showSingleChoiceDialog(names, portfolioGroupIndex,
							getResources().getString(R.string.Group_), portfolioGroupDialogListener);
				}
			});
		}else{
			addPortfolioGroupSpinner.setText(groupNames.get(getGroupIndex()));
			addPortfolioGroupSpinner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialogHelper(Commodityselector_q98.this).showSingleChoiceDialog(names, getGroupIndex(),
							getResources().getString(R.string.Group_), groupDialogListener);
				}
			});
			
		}
		
	}

	/**
	 * Decides which sectors become group buttons. A sector must first have the expected parent id:
	 * 2610 for a warrant product in MODE_TOWARRANT, otherwise 0. Then market- and
	 * launch-mode-specific rules apply. For MARKET_US and MARKET_OTHER every sector fails, so
	 * loadSectors would find no groups and finish the activity.
	 */
	private boolean matchesFilter(Sector sector) {
		final int SUPERID;
		if (Quadetec.isWarrantProduct() && launchMode == MODE_TOWARRANT) {
			SUPERID = 2610;
		} else {
			SUPERID = 0;
		}
		if (sector.getParentId() != SUPERID)
			return (false);
		switch (marketIndex) {
		case MARKET_TAIWAN:
			// Launch modes restricted to a fixed set of sector ids are checked first; any other
			// launch mode falls through to the general Taiwan rule.
			if (launchMode == MODE_TOWARRANT) {
				if (Quadetec.isWarrantProduct()) {
					if ("TW".equals(sector.getType().getCountryCode()))
						return (true);
				} else {
					if ("TW".equals(sector.getType().getCountryCode()) && sector.getId() == 650)
						return (true);
				}
			} else if (launchMode == MODE_ORDER_III) {
				if ("TW".equals(sector.getType().getCountryCode())
						&& (sector.getId() == 21 || sector.getId() == 2 || sector.getId() == 599))
					return (true);
			} else if (launchMode == MODE_ORDER_CHINA) {
				if ("TW".equals(sector.getType().getCountryCode()) && (sector.getId() == 3)
						&& sector.getMarket() != SecurityType.Index)
					return (true);
			} else if (launchMode == MODE_ORDER_CHINA2) {
				if ("TW".equals(sector.getType().getCountryCode()) && (sector.getId() == 2 || sector.getId() == 21))
					return (true);
			} 
			else if (launchMode == MODE_ORDER_USA) {
				if ("TW".equals(sector.getType().getCountryCode()) && (sector.getId() == 2 || sector.getId() == 21))
					return (true);
			} 
			else if (launchMode == MODE_RMO_TW_OPTION) {
				if ("TW".equals(sector.getType().getCountryCode()) && (sector.getId() == 2 || sector.getId() == 21))
					return (true);
			} 
			
			else if ("TW".equals(sector.getType().getCountryCode())
					&& sector.getMarket() != SecurityType.News && sector.getMarket() != SecurityType.Option
					|| (sector.getId() == 590) || (sector.getId() == 750)) {
				if (Quadetec.isQ98FProduct()) {
					if (sector.getId() != 650 && 
							sector.getMarket() != SecurityType.Warrant && sector.getId() != 500 && sector.getId() != 750 && sector.getId() != 2000)
						return (true);
				} else if (Quadetec.isPatternTraderFamily()) {
					if (sector.getMarket() != SecurityType.Warrant && sector.getMarket() != SecurityType.Future
							&& sector.getId() != 650 && sector.getId() != 599 && sector.getId() != 590 && sector.getId() != 2604)
						return (true);
				} else if (Quadetec.isWarrantProduct()) {
					if (sector.getId() != 2610)
						return (true);
				} else {
					if (sector.getMarket() != SecurityType.Warrant && sector.getId() != 650) {
						
						return (true);
					}
				}
			}
			break;
		// Only sector 101, or sector 121 when its market is not News or Option, becomes a China
		// group.
		case MARKET_CHINA:
			if (sector.getId() == 101	) {
				return (true);
			}
			else if(sector.getId() == 121 && (sector.getMarket() != SecurityType.News && sector.getMarket() != SecurityType.Option) ) 
			{				
				return (true);
			}
			
			break;
		case MARKET_HONGKONG:
			if ("HK".equals(sector.getType().getCountryCode())
					&& (sector.getMarket() != SecurityType.News && sector.getMarket() != SecurityType.Option))
				return (true);
			break;
		}
		return (false);
	}

	/**
	 * Filters second- and third-level sectors. Launch modes are checked first, then trend,
	 * PatternTrader and warrant products; the first matching branch decides, and any other product
	 * shows everything.
	 */
	private boolean isVisibleCommodity(Sector sector) {
		if (launchMode == MODE_ORDER_III || launchMode == MODE_ORDER_CHINA2 || launchMode == MODE_ORDER_CHINA
				|| launchMode == MODE_ORDER_FUTURES || launchMode == MODE_ORDER_USA) {
			if (sector.getMarket() != SecurityType.Index && sector.getMarket() != SecurityType.Warrant) {
				return (true);
			}
		} else if (launchMode == MODE_RMO_TW_OPTION) {
			if (sector.getMarket() != SecurityType.Warrant) {
				return (true);
			}
		}
		else if (launchMode == MODE_FINANCIAL) {
			if (sector.getMarket() != SecurityType.Warrant) {
				return (true);
			}		
		}
		else if (Quadetec.isTrendProduct()) {
			// Trend China builds hide any sector whose name contains a capital "A" or "B", so a
			// name such as "B股" is dropped.
			if (Quadetec.isChinaMarket()) {
				if (sector.getName().toString().contains("A"))
					return (false);
				else if (sector.getName().toString().contains("B"))
					return (false);
				else
					return (true);
			} else {
				if (sector.getMarket() != SecurityType.Warrant)
					return (true);
			}

		} else if (Quadetec.isPatternTraderFamily()) {
			if (sector.getMarket() != SecurityType.Warrant && sector.getMarket() != SecurityType.Future) {
				return (true);
			}
		} else if (Quadetec.isWarrantProduct()) {
			return (true);
		} else {
			return (true);
		}

		return (false);
	}

	/**
	 * Clearing lastSectorId makes the next refreshCommodityGrid reload even for an unchanged
	 * sectorGroupId. Matching groups are copied under the Sector.sectors lock, sorted, and turned
	 * into buttons. The stored groupIndex is clamped, and then either the commodity grid or the
	 * sector level is loaded.
	 */
	private void loadSectors() {
		lastSectorId = 0;
		groupItems.clear();

		synchronized (Sector.sectors) {
			for (Sector s : Sector.sectors.values()) {
				
				if (matchesFilter(s)) {
					groupItems.add(s);
					Log.e("Dana","s.getMName():"+s.getName()+",s.getMSuperID():"+s.getParentId());
				}
			}
		}

		// No matching group closes the activity rather than showing an empty screen.
		if (groupItems.size() == 0) {
			finish();
			return;
		}
		sortAndGetNames(groupItems);

		int maxEms = 0;
		LinearLayout.LayoutParams params;
		// Button width is half the screen for non-trend China builds and a fifth of it minus 12 px
		// elsewhere; on a 1080 px display that gives 540 or 204 px.
		if (Quadetec.isChinaMarket() && !Quadetec.isTrendProduct()) {
			maxEms = ASIAN_SUB_SECTOR_TEXT_LENGTH2;
			params = new LinearLayout.LayoutParams((getWindowManager().getDefaultDisplay().getWidth() / 2), LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			maxEms = ASIAN_SUB_SECTOR_TEXT_LENGTH;
			params = new LinearLayout.LayoutParams(((getWindowManager().getDefaultDisplay().getWidth()) / 5 - 12),
					LinearLayout.LayoutParams.MATCH_PARENT);
		}
		
		if(Quadetec.isTrendProduct()){
			params.setMargins(5, 5, 5, 5);
		}
		else
		{
			params.setMargins(1, 1, 1, 1);
		}
		groupLayout.removeAllViews();
		groupLayout2.removeAllViews();
		groupButtons = new SecondFloorButton[groupItems.size()];
		for (int i = 0; i < groupItems.size(); i++) {
			groupButtons[i] = new SecondFloorButton(this, null);
			// The character class includes \p{ASCII}, so any all-ASCII name keeps its full text
			// and only names with other characters are cut to maxEms.
			if (groupItems.get(i).getName().matches("[a-zA-Z\\s\\p{Punct}\\p{ASCII}]*"))
				groupButtons[i].setText(groupItems.get(i).getName());
			else
				groupButtons[i].setText(groupItems.get(i).getName().substring(0, Math.min(maxEms, groupItems.get(i).getName().length())));
			groupButtons[i].setSelected(false);
			groupButtons[i].setTag(i);
			if(Quadetec.isTrendProduct()){
				groupButtons[i].setBackgroundResource(R.drawable.earlylearner_commodity_smallbutton);
				groupButtons[i].setTextColor(getResources().getColorStateList(
						R.color.earlylearner_smallbutton_textcolor));
			}			
			// Locked groups go to the second scroll row; the others go to the first.
			if (groupItems.get(i).getLocked()) {
				groupLayout2.addView(groupButtons[i], params);
			} else {
				// Trend Taiwan builds attach only the buttons labelled "集中" or "店頭"; the remaining
				// buttons are created and given listeners but never added to a layout.
				if(Quadetec.isTrendProduct() && Quadetec.isTaiwanMarket()){
					if(groupButtons[i].getText().equals("集中")||groupButtons[i].getText().equals("店頭"))
					groupLayout.addView(groupButtons[i], params);
				}
				else if(Quadetec.isTrendProduct() && Quadetec.isChinaMarket()){
					if(groupButtons[i].getText().toString().contains("上")){
						groupButtons[i].setText("上海");
						groupLayout.addView(groupButtons[i], params);
					}
					else{
						groupButtons[i].setText("深圳");
						groupLayout.addView(groupButtons[i], params);
					}
				}
				else
				groupLayout.addView(groupButtons[i], params);
			}
			groupButtons[i].setOnClickListener(new SectorClickListener());
		}
		// A group row with no buttons is hidden; trend builds always hide the locked row.
		groupScrollView2.setVisibility(groupLayout2.getChildCount() == 0 ? View.GONE : View.VISIBLE);
		groupScrollView.setVisibility(groupLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
		if(Quadetec.isTrendProduct()){
			groupScrollView2.setVisibility(View.GONE);
		}
		if (groupIndex >= groupItems.size())
			groupIndex = 0;
		if (groupButtons.length != 0) {
			groupButtons[groupIndex].setSelected(true);
			if (groupItems.get(groupIndex).getLocked()) {
				scrollToView(groupScrollView2, groupScrollView2.findViewWithTag(groupIndex));
			} else {
				scrollToView(groupScrollView, groupScrollView.findViewWithTag(groupIndex));
			}
		}
		// A visible group shows its commodities directly, so the sector area is hidden. A
		// non-visible group shows the sector grid instead, and loadSubSectors fills it using this
		// group's id as the parent.
		if (groupItems.get(groupIndex).getVisible()) {
			if (shouldReload(groupItems.get(groupIndex).getId())) {
				
				sectorSpinnerLayout.setVisibility(View.GONE);
				sectorGrid.setVisibility(View.GONE);
				subSectorGrid.setVisibility(View.GONE);
				sectorLayout.setVisibility(View.GONE);

				sectorGroupId = groupItems.get(groupIndex).getId();
				subscribeQuotes(sectorGroupId);
				refreshCommodityGrid();
			}
		} else {
			
				sectorGrid.setVisibility(View.VISIBLE);
				subSectorGrid.setVisibility(View.VISIBLE);
				sectorSpinnerLayout.setVisibility(View.VISIBLE);
				sectorLayout.setVisibility(View.VISIBLE);
			 
			sectorId = groupItems.get(groupIndex).getId();
			loadSubSectors();
		}
	}

	/**
	 * Scrolling is posted so the button has been laid out. The target x is its centre minus its
	 * width, which is its left edge minus half its width: left 400 and right 600 give 500 − 200 =
	 * 300, leaving the button 100 px from the viewport edge.
	 */
	private void scrollToView(final HorizontalScrollView scrollViewParent, final View view) {
		scrollViewParent.post(new Runnable() {

			@Override
			public void run() {
				int vLeft = view.getLeft();
				int vRight = view.getRight();
				int w = view.getWidth();
				scrollViewParent.smoothScrollTo(((vLeft + vRight) / 2 - w), 0);
			}
		});

	}

	
	/**
	 * Fills the sector grid with children of sectorId that pass isVisibleCommodity, then chooses
	 * the sector to open and continues to loadCommodities. An empty result returns after clearing
	 * the grid, leaving the commodity grid as it was.
	 */
	private void loadSubSectors() {
		sectorItems.clear();
		synchronized (Sector.sectors) {
			for (Sector s : Sector.sectors.values()) {
				if (s.getParentId() == this.sectorId && isVisibleCommodity(s)) {
					sectorItems.add(s);
				}
			}
		}
		sortAndGetNames(sectorItems);
		sectorAdapter.notifyDataSetInvalidated();
		if (sectorIndex >= sectorItems.size())
			sectorIndex = 0;

		if (sectorItems.size() == 0) {
			return;
		}
		// A remembered warrant sector shown directly is replaced by the first sector outside
		// MODE_TOWARRANT, because tapping a warrant sector opens the warrant dialog instead of
		// loading it.
		if (sectorItems.get(sectorIndex).getVisible()
				&& sectorItems.get(sectorIndex).getMarket() == SecurityType.Warrant
				&& launchMode != MODE_TOWARRANT) {
			sectorIndex = 0;
		}
		commodityGroupId = sectorItems.get(sectorIndex).getId();
		
		// Trend China builds skip the grid scroll while isTrendLayout is set; all other cases
		// scroll the grid to sectorIndex.
		if(Quadetec.isTrendProduct())
		{
			if(Quadetec.isChinaMarket()){
				if(!isTrendLayout)
				{
					sectorGrid.setSelection(sectorIndex);
				}
			}
			else
			{
				sectorGrid.setSelection(sectorIndex);
			}
		}
		else
			sectorGrid.setSelection(sectorIndex);
		loadCommodities();
	}

	/**
	 * Branches on the selected sector. A visible sector loads its commodities directly. Otherwise
	 * its children become the next level: a pair of spinners for MARKET_CHINA, or the sub-sector
	 * grid for other markets.
	 */
	private void loadCommodities() {

		Sector sector = Sector.sectors.get(commodityGroupId);
		if (sector.getVisible())
		{
			subSectorGrid.setVisibility(View.GONE);
			sectorSpinnerLayout.setVisibility(View.GONE);
			if (shouldReload(sector.getId())) {
				// In the trend China layout, shouldReload has just stored the sector's own id, but
				// it is replaced by 103 under group 101 and by 123 otherwise before quotes are
				// requested.
				if(Quadetec.isTrendProduct() && Quadetec.isChinaMarket() && isTrendLayout)
				{
					if (sectorId == 101) {
						sectorGroupId = 103;
						subscribeQuotes(103);
					} else {
						sectorGroupId = 123;
						subscribeQuotes(123);
					}
				}
				else
				{					
					subscribeQuotes(sectorGroupId);
				}					
				refreshCommodityGrid();
			}
		} else {
			subSectorItems.clear();
			synchronized (Sector.sectors) {
				for (Sector s : Sector.sectors.values()) {
					if (s.getParentId() == commodityGroupId && isVisibleCommodity(s)) {
						subSectorItems.add(s);
					}
				}
			}
			// China drills down through two dialogs: this spinner picks a sub-sector, and
			// loadSubSectorSpinner fills the second spinner with that sub-sector's children.
			if (marketIndex == MARKET_CHINA) {
				final String[] items = sortAndGetNames(subSectorItems);
				subSectorGrid.setVisibility(View.GONE);
				sectorSpinnerLayout.setVisibility(View.VISIBLE);
				if (subSectorIndex >= subSectorItems.size())
					subSectorIndex = 0;
				subSectorId = subSectorItems.get(subSectorIndex).getId();
				sectorSpinner.setText(items[subSectorIndex]);

				sectorSpinner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialogHelper(Commodityselector_q98.this).showSingleChoiceDialog(items, subSectorIndex,
								getResources().getString(R.string.sectorgroup), subSectorDialogListener);
					}
				});
				loadSubSectorSpinner();
			} else {
				sortAndGetNames(subSectorItems);
				subSectorGrid.setVisibility(View.VISIBLE);
				sectorSpinnerLayout.setVisibility(View.GONE);
				subSectorAdapter.notifyDataSetInvalidated();
				if (subSectorIndex >= subSectorItems.size())
					subSectorIndex = 0;
				// Here shouldReload stores the sub-sector's id in sectorGroupId, so
				// subscribeQuotes and the refresh below use that sub-sector.
				if (shouldReload(subSectorItems.get(subSectorIndex).getId())) {
					subscribeQuotes(sectorGroupId);
					refreshCommodityGrid();
					subSectorGrid.setSelection(subSectorIndex);
				}
			}
		}
	}

	/**
	 * Choosing a sub-sector resets the third-level index and rebuilds the second spinner, which in
	 * turn may reload the grid.
	 */
	private DialogInterface.OnClickListener subSectorDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			subSectorIndex = which;
			commodityIndex = 0;
			subSectorId = subSectorItems.get(subSectorIndex).getId();
			sectorSpinner.setText(subSectorItems.get(subSectorIndex).getName());
			loadSubSectorSpinner();
			dialog.cancel();
		}
	};

	/**
	 * Fills commodityItems with every child of subSectorId, without the isVisibleCommodity filter.
	 * An empty list blanks the spinner and removes its listener, leaving the grid unchanged.
	 */
	private void loadSubSectorSpinner()
	{
		commodityItems.clear();
		synchronized (Sector.sectors) {
			for (Sector s : Sector.sectors.values()) {
				if (s.getParentId() == subSectorId) {
					commodityItems.add(s);
				}
			}
		}

		final String[] items = sortAndGetNames(commodityItems);
		if (items.length == 0) {
			subSectorSpinner.setText("");
			subSectorSpinner.setOnClickListener(null);
			return;
		}
		if (commodityIndex >= commodityItems.size())
			commodityIndex = 0;
		subSectorSpinner.setText(items[commodityIndex]);
		subSectorSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialogHelper(Commodityselector_q98.this).showSingleChoiceDialog(items, commodityIndex,
						getResources().getString(R.string.sectorgroup), commodityDialogListener);
			}
		});
		// The grid reloads only when the chosen entry differs from sectorGroupId or skipReload is
		// set.
		if (shouldReload(commodityItems.get(commodityIndex).getId())) {
			subscribeQuotes(sectorGroupId);
			refreshCommodityGrid();
		}
		
	}

	/**
	 * Sets sectorGroupId directly instead of through shouldReload; picking the same entry again
	 * still stops early in refreshCommodityGrid, because lastSectorId already matches.
	 */
	private DialogInterface.OnClickListener commodityDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			commodityIndex = which;
			sectorGroupId = commodityItems.get(commodityIndex).getId();
			subSectorSpinner.setText(commodityItems.get(commodityIndex).getName());
			subscribeQuotes(sectorGroupId);
			refreshCommodityGrid();
			dialog.cancel();
		}
	};

	/**
	 * Only a different choice updates the spinner text and reloads the portfolio list.
	 */
	private DialogInterface.OnClickListener portfolioGroupDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (portfolioGroupIndex != which) {
				portfolioGroupIndex = which;
				portfolioGroupSpinner.setText(groupNames.get(which));
				refreshCommodityGrid();
			}
			dialog.cancel();
		}
	};
	/**
	 * Switches the PortfolioManageView group that additions go to, refreshes the count, and
	 * redraws the grid so the selected highlights follow the new group's contents.
	 */
	private DialogInterface.OnClickListener groupDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which != getGroupIndex()) {
				setGroupIndex(which);
				countText.setText(PortfolioManager.getCurrentItemCount() + "/" + getPortfolioCapacity());
				addPortfolioGroupSpinner.setText(groupNames.get(which));
				commodityAdapter.notifyDataSetChanged();
			}
			dialog.cancel();
		}
	};

	/**
	 * Ids requested through subscribeQuotes; onResume checks it to decide whether listeners need
	 * to be restored.
	 */
	List<Integer> subscribedIds = new ArrayList<Integer>();

	/**
	 * Does nothing when logged out. An id already requested during this activity's life only has
	 * the listeners registered again. subscribedIds is never cleared, so each id is requested at
	 * most once.
	 */
	private void subscribeQuotes(Integer id) {
		if (!Client.isLoggedIn())
			return;
		// Listeners are set before the duplicate check, so a repeated id still restores them after
		// onPause cleared them.
		CommodityRepository.setReadyListener(loadDoneListener);
		CommodityRepository.setChangeListener(quoteUpdateListener);
		if (subscribedIds.contains(id))
			return;
		CommodityRepository.requestCommodityById(id.intValue());
		subscribedIds.add(id);
	}

	/**
	 * Does nothing; grid refreshes come only through quoteUpdateListener.
	 */
	private final CommodityRepository.ReadyCallback loadDoneListener = new CommodityRepository.ReadyCallback() {

		@Override
		public void onReady() {
		}
	};

	/**
	 * Repository changes are handed to the UI thread before the grid is touched.
	 */
	private final CommodityRepository.ChangeCallback quoteUpdateListener = new CommodityRepository.ChangeCallback() {

		@Override
		public void onChange() {
			runOnUiThread(refreshRunnable);
		}
	};

	/**
	 * Clearing lastSectorId first makes refreshCommodityGrid reload the current group instead of
	 * returning early.
	 */
	Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			lastSectorId = 0;
			refreshCommodityGrid();
		}
	};
	/**
	 * Id of the group the grid was last loaded for; 0 means nothing is loaded.
	 */
	int lastSectorId = 0;

	/**
	 * Rebuilds the commodity grid for the current market. In Taiwan, China and Hong Kong outside
	 * the two browsing modes it only redraws what the adapter already holds, such as search
	 * results. In the browsing modes it returns early if lastSectorId matches sectorGroupId;
	 * otherwise it clears the grid and loads codes asynchronously. US only changes the column
	 * count, and Other lists the selected portfolio.
	 */
	private void refreshCommodityGrid() {
		commodityGrid.setNumColumns(3);
		List<String> list;
		switch (marketIndex) {
		case MARKET_TAIWAN:
			if (mode != MODE_COMMODITY && mode != MODE_WATCHLIST_SEARCH) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						commodityAdapter.notifyDataSetInvalidated();
					}
				});
				break;
			}
			if (lastSectorId == sectorGroupId)
				return;
			lastSectorId = sectorGroupId;

			commodityAdapter.setItems(null);
			runOnUiThread(new Runnable() {
						@Override
						public void run() {
							commodityAdapter.notifyDataSetInvalidated();
						}
					});
			// A result is dropped if sectorGroupId changed while loading or the mode left
			// browsing. Taiwan futures use exchange order; other Taiwan codes sort as strings, so
			// "2330:TW" precedes "2412:TW".
			CommodityListLoader.loadAsync(sectorGroupId, new CommodityListLoader.LoadCallback() {
				
				@Override
				public void onLoaded(final Sector group, final List<String> items) {
					if (!sectorGroupId.equals(group.getId()))
						return;
					if (items == null)
						return;
					if (mode == MODE_COMMODITY || mode == MODE_WATCHLIST_SEARCH) {
						if (group.getMarket() == SecurityType.Future) {
							SystemUtils.sortByExchangeOrder(items);
						} else {
							Collections.sort(items, new Comparator<String>() {
								@Override
								public int compare(String code1, String code2) {
									return code1.compareTo(code2);
								}
							});
						}
						commodityAdapter.setItems(items);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								commodityAdapter.notifyDataSetInvalidated();
							}
						});
					}
				}
			});
			break;
		case MARKET_CHINA:
			if (mode != MODE_COMMODITY && mode != MODE_WATCHLIST_SEARCH) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						commodityAdapter.notifyDataSetInvalidated();
					}
				});
				break;
			}
			if (lastSectorId == sectorGroupId)
				return;
			lastSectorId = sectorGroupId;

			commodityAdapter.setItems(null);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					commodityAdapter.notifyDataSetInvalidated();
				}
			});
			CommodityListLoader.loadAsync(sectorGroupId, new CommodityListLoader.LoadCallback() {
				@Override
				public void onLoaded(final Sector group, final List<String> items) {
					if (!sectorGroupId.equals(group.getId()))
						return;
					if (items == null)
						return;
					if (mode == MODE_COMMODITY || mode == MODE_WATCHLIST_SEARCH) {
						// China sorts only futures groups and keeps the loader's order otherwise.
						if (group.getMarket() == SecurityType.Future) {
							SystemUtils.sortByExchangeOrder(items);
						}
						commodityAdapter.setItems(items);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								commodityAdapter.notifyDataSetInvalidated();
							}
						});
					}
				}
			});
			break;
		case MARKET_HONGKONG:
			if (mode != MODE_COMMODITY && mode != MODE_WATCHLIST_SEARCH) {
				// Hong Kong search results use two columns instead of three.
				commodityGrid.setNumColumns(2);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						commodityAdapter.notifyDataSetInvalidated();
					}
				});
				break;
			}
			if (lastSectorId == sectorGroupId)
				return;
			lastSectorId = sectorGroupId;
			commodityAdapter.setItems(null);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					commodityAdapter.notifyDataSetInvalidated();
				}
			});
			CommodityListLoader.loadAsync(sectorGroupId, new CommodityListLoader.LoadCallback() {
				@Override
				public void onLoaded(final Sector group, final List<String> items) {
					if (!sectorGroupId.equals(group.getId()))
						return;
					if (items == null)
						return;
					if (mode == MODE_COMMODITY || mode == MODE_WATCHLIST_SEARCH) {
						commodityAdapter.setItems(items);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								commodityAdapter.notifyDataSetInvalidated();
							}
						});
					}
				}
			});
			break;

		case MARKET_US:
			// US rows are one per line because each label carries the code as well as the name.
			commodityGrid.setNumColumns(1);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					commodityAdapter.notifyDataSetInvalidated();
				}
			});
			break;
		case MARKET_OTHER:
			// Copies the non-null symbols of the portfolio at portfolioGroupIndex into a new list
			// for the grid.
			list = new ArrayList<String>();
			for (String code : PortfolioManager.portfolios.get(portfolioGroupIndex).symbols) {
				if (code != null)
					list.add(code);
			}
			commodityAdapter.setItems(list);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					commodityAdapter.notifyDataSetInvalidated();
				}
			});
			break;
		}
	}

	/**
	 * Shows codes as buttons labelled by getActionType. In the watchlist-add modes a tap adds or
	 * removes the code; elsewhere it selects the code and hands it to onStockSelected. setItems
	 * keeps the caller's list rather than a copy, and watchlistListener removes entries from that
	 * same list.
	 */
	private class CommodityAdapter extends BaseAdapter {
		List<String> items;
		LayoutInflater inflater;

		public List<String> getItems() {
			return (items);
		}

		public void setItems(List<String> newItems) {
			items = newItems;
		}

		private CommodityAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (items != null) {
				return (items.size());
			} else {
				return (0);
			}
		}

		@Override
		public Object getItem(int position) {
			return (position);
		}

		@Override
		public long getItemId(int position) {
			return (position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.commodityselector_bt_item, null);
				holder.button = (GridViewButton) convertView.findViewById(R.id.iv_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Trend products restyle every bound view, including recycled ones.
			if (Quadetec.isTrendProduct()) {
				holder.button.setBackgroundResource(R.drawable.earlylearner_commodity_button);

			}
			if (marketIndex != MARKET_US)
				holder.button.setGravity(Gravity.CENTER);
			else
				holder.button.setGravity(Gravity.LEFT);
			// The bounds check avoids binding when the list shrank between getCount and this call.
			if (position < items.size()) {
				String label = getActionType(items.get(position));
				holder.button.setText(label);
				if (mode == MODE_WATCHLIST_SEARCH || (mode == MODE_WATCHLIST_SEARCH_SEARCH)) {
					if (isInWatchlist(items.get(position))) {
						holder.button.setSelected(true);
					} else {
						holder.button.setSelected(false);
					}
				} else {
					holder.button.setSelected(false);
				}

				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The list is read again at click time, so a tap on a button whose
						// position no longer exists returns quietly.
						editText1.selectAll();
						try {
							selectedCode = items.get(position);
						} catch (IndexOutOfBoundsException eX) {
							return;
						}

						if (mode != MODE_WATCHLIST_SEARCH && mode != MODE_WATCHLIST_SEARCH_SEARCH) {
							final CommodityRepository commodity = CommodityRepository.cache.getCommodity(selectedCode);
							// With the keyboard up in search mode, the keyboard is hidden and
							// onStockSelected runs 320 ms later; otherwise it runs at once.
							if (mode == MODE_SEARCH && inputMethodManager != null && editText1.isFocused()) {
								editText1.setFocusable(false);
								inputMethodManager.hideSoftInputFromWindow(editText1.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										onStockSelected(commodity);
									}
								}, 320);
							} else {
								onStockSelected(commodity);
							}
						} else {
							// The capacity check applies only to additions; with a capacity of 50
							// and 50 items, a new code shows the "full (50)" toast and is not
							// added.
							if (!isInWatchlist(selectedCode)) {
								if (PortfolioManager.getCurrentItemCount() >= getPortfolioCapacity()) {
									ToastHelper.showToast(Commodityselector_q98.this,
											getResources().getString(R.string.portfolioitem_full) + " ("
													+ getPortfolioCapacity() + ")");
								} else {
									addToWatchlist(selectedCode);
									v.setSelected(true);
								}
							} else {
								removeFromWatchlist(selectedCode);
								v.setSelected(false);
							}
							updateCountText();
						}
					}
				});
			}
			return (convertView);
		}
	}

	
	/**
	 * Lists sectorItems; the button at sectorIndex is highlighted unless isTrendLayout is set. A
	 * tap on a warrant sector opens the warrant dialog instead of selecting it.
	 */
	private class SectorAdapter extends BaseAdapter {
		LayoutInflater inflater;

		private SectorAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (sectorItems.size());
		}

		@Override
		public Object getItem(int position) {
			return (position);
		}

		@Override
		public long getItemId(int position) {
			return (position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Trend products always inflate a new view with black text instead of reusing
			// convertView.
			if (Quadetec.isTrendProduct()) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.commodityselector_bt_item, null);
				holder.button = (GridViewButton) convertView.findViewById(R.id.iv_bt);
				convertView.setTag(holder);
				holder.button.setBackgroundResource(R.drawable.earlylearner_commodity_button);
				holder.button.setTextColor(Color.parseColor("#000000"));
				

			} else {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.commodityselector_bt_item, null);
					holder.button = (GridViewButton) convertView.findViewById(R.id.iv_bt);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			}
			holder.button.setSelected(false);
			if (!isTrendLayout)
			{
				if (position == sectorIndex)
					holder.button.setSelected(true);
			}			
			String msg = sectorItems.get(position).getName();
			holder.button.setText(msg);
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < sectorItems.size()) {
						isTrendLayout = false;
						if (sectorItems.get(position).getMarket() == SecurityType.Warrant) {
							showWarrantDialog();
						} else {
							// A new sector resets the lower indices to 0 before loading, so no
							// stale sub-sector position is applied to it.
							sectorIndex = position;
							subSectorIndex = 0;
							commodityIndex = 0;
							commodityGroupId = sectorItems.get(sectorIndex).getId();
							loadCommodities();
							sectorAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			return (convertView);
		}
	}

	
	/**
	 * Lists subSectorItems, highlighting subSectorIndex. A tap acts only when shouldReload accepts
	 * the sub-sector, which also stores its id in sectorGroupId before quotes are requested.
	 */
	private class SubSectorAdapter extends BaseAdapter {
		LayoutInflater inflater;

		private SubSectorAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return (subSectorItems.size());
		}

		@Override
		public Object getItem(int position) {
			return (null);
		}

		@Override
		public long getItemId(int position) {
			return (0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.commodityselector_bt_item, null);
				holder.button = (GridViewButton) convertView.findViewById(R.id.iv_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.button.setSelected(false);
			if (position == subSectorIndex)
				holder.button.setSelected(true);
			String msg = subSectorItems.get(position).getName();
			holder.button.setText(msg);
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < subSectorItems.size() && shouldReload(subSectorItems.get(position).getId())) {
						subSectorIndex = position;
						commodityIndex = 0;
						subscribeQuotes(sectorGroupId);
						refreshCommodityGrid();
						subSectorAdapter.notifyDataSetChanged();
					}
				}
			});
			return (convertView);
		}

	}

	
	/**
	 * Caches the button of an inflated grid item so recycled views skip findViewById.
	 */
	private class ViewHolder {
		GridViewButton button;

	}

	/**
	 * Returns the commodity name, or, in the US market, the SystemUtils.beforeLastColon part of
	 * the code, five spaces and the name; a code not in the cache yields an empty label.
	 */
	private String getActionType(String code) {
		CommodityRepository commodity;
		commodity = CommodityRepository.cache.getCommodity(code);
		if (commodity != null) {
			if (marketIndex != MARKET_US)
				return (commodity.getName());
			else{
				String codeSec =	SystemUtils.beforeLastColon(code);				
				return (codeSec + "     " + commodity.getName());}
		} else {
			return ("");
		}
	}

	private int getPortfolioCapacity() {
		return (ProductConfig.getInstance().getMaxPortfolioItems());
	}

	/**
	 * Moves a code into the current PortfolioManageView group. If the group already holds it, only
	 * a toast is shown. Otherwise it is removed from every portfolio holding it, recorded with
	 * WiselyNotifySetting.addToActionList when that happened, and added to the current group.
	 */
	private void addToWatchlist(String code) {
		CommodityRepository commodity = CommodityRepository.cache.getCommodity(code);
		String commodityName = "";
		if (commodity != null) {
			commodityName = commodity.getName();
		}
		if (PortfolioManager.portfolios.get(PortfolioManageView.currentGroupIndex()).symbols.contains(code)) {
			ToastHelper.showToast(this,
					getResources().getString(R.string.group_added) + ": " + code + " " + commodityName);
		} else {
			boolean alreadyInList = false;
			for (PortfolioManager portfolio : PortfolioManager.portfolios) {
				if (portfolio.symbols.contains(code)) {
					portfolio.requestRemoveItem(code);
					alreadyInList = true;
				}
			}
			if (alreadyInList) {
				WiselyNotifySetting.addToActionList(code);
			}
			PortfolioManager.portfolios.get(PortfolioManageView.currentGroupIndex()).addItem(code);
			WiselyNotifySetting.getActionType(code);
			PortfolioManager.selectPortfolio(99);
		}
	}

	/**
	 * Checks only the group selected in PortfolioManageView, not all portfolios.
	 */
	private boolean isInWatchlist(String code) {
		boolean isAdded;
		int portfolioIndex = getGroupIndex();
		isAdded = PortfolioManager.portfolios.get(portfolioIndex).symbols.contains(code);
		return (isAdded);
	}

	/**
	 * Besides removing the code from the current group, this deletes its rows from the
	 * "WatchListNotifyCondition" table of conditionTable.
	 */
	private void removeFromWatchlist(String code) {
		int portfolioIndex = getGroupIndex();
		PortfolioManager.portfolios.get(portfolioIndex).requestRemoveItem(code);
		PortfolioManager.selectPortfolio(99);
		WiselyNotifySetting.addToActionList(code);
		WiselyNotifySetting.conditionTable.deleteByCommodity("WatchListNotifyCondition", code);
	}

	/**
	 * Shown as count/capacity, for example "12/50".
	 */
	private void updateCountText() {
		countText.setText(PortfolioManager.getCurrentItemCount() + "/" + getPortfolioCapacity());
	}

	/**
	 * OK finishes the activity without calling setResult; Cancel only closes the dialog.
	 */
	private void showWarrantDialog() {
		StyledAlertDialogBuilder dialog = new StyledAlertDialogBuilder(this);
		dialog.setMessage(getResources().getString(R.string.towarrantcommodityselector));
		dialog.setPositiveButton(getResources().getString(R.string.eq_alertok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.cancel();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.eq_alertcancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.create().show();
	}

	/**
	 * Sorts the list in place by ascending sortOrder and returns the names in the new order, so
	 * index i of the result matches element i of the list. For sortOrder 5, 2 and 9 the order
	 * becomes 2, 5, 9. Warrant products always put sector 650 first.
	 */
	private String[] sortAndGetNames(List<Sector> sectors) {
		Collections.sort(sectors, new Comparator<Sector>() {
			@Override
			public int compare(Sector s1, Sector s2) {
				if (Quadetec.isWarrantProduct()) {
					if (s1.getId() == 650)
						return -1;
					if (s2.getId() == 650)
						return 1;
				}
				return (s1.getSortOrder() - s2.getSortOrder());
			}
		});

		String[] result = new String[sectors.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = sectors.get(i).getName();
		}
		return (result);
	}

	/**
	 * Returns false only when the id equals sectorGroupId and skipReload is clear. Otherwise it
	 * clears skipReload, stores the id and returns true. With sectorGroupId 21, a call with 21
	 * returns false and a call with 2 returns true, leaving sectorGroupId at 2. Calling it changes
	 * state even when the caller then does nothing.
	 */
	private boolean shouldReload(int sectorId) {
		if (sectorGroupId == sectorId && !skipReload)
			return (false);
		skipReload = false;
		sectorGroupId = sectorId;
		return (true);
	}

	/**
	 * Acts on the chosen commodity according to launchMode, by storing its full code in
	 * PortfolioManager, setting a result, starting FragmentTabActivity, or finishing.
	 */
	private void onStockSelected(CommodityRepository commodity) {
		resultCode = RESULT_COMMODITY_QUERY_OK;
		switch (launchMode) {
		case MODE_RETURN_SELECTED_CODE:
			PortfolioManager.setDefaultItem(commodity.getFullCode());
			PortfolioManager.setNonWarrantItems((List<String>) null);
			// The current grid list is stored as the saved items alongside the default code.
			PortfolioManager.setSavedItems(commodityAdapter.getItems());
			// A result is set only when the default item is a warrant; every other pick just
			// finishes.
			if (CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getMarket() == SecurityType.Warrant) {
				setResult(resultCode);
			}

			finish();
			break;
		case MODE_CHANGE_SELECTED_CODE_AND_FINISH:
			PortfolioManager.setCurrentItem(commodity.getFullCode(), true);
			PortfolioManager.setSlotSymbol(0, commodity.getFullCode());
			setResult(resultCode);
			finish();
			break;
		case MODE_WATCHLIST_ONLY: {
			PortfolioManager.setDefaultItem(commodity.getFullCode());
			Intent intent = new Intent();
			intent.setClass(this, FragmentTabActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case MODE_KPI: {
			Bundle bundle = new Bundle();
			bundle.putString("commodity", commodity.getFullCode());
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_COMMODITY_QUERY_OK, intent);
			finish();
			break;
		}
		// Home-screen picks open FragmentTabActivity without finishing this activity; trend
		// products also pass the "Location" extra and turn off newHighLowDrawKey.
		case MODE_HOMESCREEN:
		case MODE_SELECT_CHANGE_AND_FINISH: {
			PortfolioManager.setDefaultItem(commodity.getFullCode());
			PortfolioManager.setNonWarrantItems((List<String>) null);
			PortfolioManager.setSavedItems(commodityAdapter.getItems());
			Intent newMainIntent = new Intent();
			newMainIntent.setClass(this, FragmentTabActivity.class);
			Bundle bundle = new Bundle();
			if (Quadetec.isTrendProduct()) {
				bundle.putString("Location", "1:0");
				bundle.putBoolean(FragmentTabActivity.newHighLowDrawKey, false);
			}
			newMainIntent.putExtras(bundle);
			startActivity(newMainIntent);
			break;
		}
		case MODE_TOWARRANT:
			PortfolioManager.setFourthIndex(commodity.getFullCode());
			PortfolioManager.setDefaultItem(commodity.getFullCode());
			setResult(resultCode);
			finish();
			break;
		case MODE_FINANCIAL:
			PortfolioManager.setCurrentItem(commodity.getFullCode(), true);
			PortfolioManager.setSlotSymbol(0, commodity.getFullCode());
			finish();
			break;
		case MODE_ORDER_III:
			PortfolioManager.setDefaultItem(commodity.getFullCode());
			setResult(resultCode);
			finish();
			break;
		case MODE_WARRANT_ALLCLASS:
			PortfolioManager.setDefaultItem(commodity.getFullCode());
			finish();
			break;
		case MODE_ORDER_FUTURES:
			PortfolioManager.setDefaultItem(commodity.getFullCode());
			finish();
			break;
		case MODE_ORDER_CHINA:
            PortfolioManager.setDefaultItem(commodity.getFullCode());
			finish();
			break;
		case MODE_ORDER_CHINA2:
			PortfolioManager.setDefaultItem(commodity.getFullCode());
			setResult(resultCode);
			finish();
			break;
		// Finishes without storing the code or setting a result.
		case MODE_RMO_TW_OPTION:
			finish();
			break;
		case MODE_ORDER_USA:	
			PortfolioManager.setDefaultItem(commodity.getFullCode());
			setResult(resultCode);
			finish();
			break;
		}
	}

	/**
	 * Alphanumeric keywords need at least two characters, and any other keyword at least one.
	 * Shorter input clears the grid. The first time a keyword is seen while logged in, a server
	 * query is sent and listeners rerun the local search when data arrives. A repeated keyword
	 * goes straight to a local SearchTask. When logged out, a new keyword does nothing and is not
	 * recorded, so a later call tries again.
	 */
	private void searchStocks(String fragment) {
		
		if (fragment.matches("[A-Za-z0-9]+")) {
			if (fragment.length() < 2) {				
				commodityAdapter.setItems(null);
				commodityAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				resultText.setVisibility(View.GONE);
				return;
			}
		} else {
			if (fragment.length() < 1) {				
				commodityAdapter.setItems(null);
				commodityAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				resultText.setVisibility(View.GONE);
				return;
			}
		}
		if (!searchedKeywords.contains(fragment)) {
			if (Client.isLoggedIn()) {
				CommodityRepository.setChangeListener(searchUpdateListener);
				CommodityRepository.setReadyListener(searchLoadListener);
				searchedKeywords.add(fragment);
				// PatternTrader Taiwan and trend Taiwan builds send a classification query limited
				// to sector ids 21 and 2 and to stock, index, market-index and ETF types; every
				// other build sends a plain commodity query.
				if (Quadetec.isPatternTraderTw() || (Quadetec.isTrendProduct() && Quadetec.isTaiwanMarket()))
					PacketSender.sendPacketDefault(new CommodityRepository.ClassificationQueryEncoder(),
						new Object[] {fragment, new Integer[] { 21, 2 }, new Integer[] { SecurityType.Stock.ordinal(),
							SecurityType.Index.ordinal(), SecurityType.MarketIndex.ordinal(),
							SecurityType.ETF.ordinal() } });
				else
					PacketSender.sendPacketDefault(new CommodityRepository.CommodityQueryEncoder(), new Object[] { fragment, 1 });
			}
		} else {
			searchTask = new SearchTask(false, fragment);
			searchTask.execute(fragment);
		}

	}

	/**
	 * Both search callbacks rerun startSearch(false), so an empty local result then shows the "no
	 * result" text instead of sending another server query.
	 */
	private final CommodityRepository.ChangeCallback searchUpdateListener = new CommodityRepository.ChangeCallback() {
		@Override
		public void onChange() {
			runOnUiThread(refreshUiRunnable);
		}
	};
	private final CommodityRepository.ReadyCallback searchLoadListener = new CommodityRepository.ReadyCallback() {
		@Override
		public void onReady() {
			runOnUiThread(refreshUiRunnable);
		}
	};
	private ProgressBar progressBar;
	private final Runnable refreshUiRunnable = new Runnable() {
		@Override
		public void run() {
			startSearch(false);
		}
	};

	/**
	 * Runs queryCodes off the UI thread for the keyword and shows the codes in the grid if the
	 * activity is still in a search mode.
	 */
	private class SearchTask extends AsyncTask<String, Integer, List<String>> {

		/**
		 * When true, an empty result for the keyword still in the box is escalated to
		 * searchStocks, which may query the server, instead of showing the empty message.
		 */
		boolean showEmptyMessage;
		String keyword;

		private SearchTask(boolean showEmptyMessage, String keyword) {
			this.showEmptyMessage = showEmptyMessage;
			this.keyword = keyword;
		}

		/**
		 * Clears the grid and shows the progress bar; in search modes refreshCommodityGrid only
		 * redraws, so the grid becomes empty.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			resultText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			commodityAdapter.setItems(null);
			refreshCommodityGrid();
		}

		/**
		 * Runs on a worker thread; cancellation is checked inside the cursor loops of queryCodes.
		 */
		@Override
		protected List<String> doInBackground(String... keyword) {
			List<String> items = queryCodes(keyword);

			return (items);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(List<String> items) {
			super.onPostExecute(items);
			// Results arriving after a switch to a browsing mode are ignored.
			if (mode == MODE_SEARCH || mode == MODE_WATCHLIST_SEARCH_SEARCH || mode == MODE_STOCKALARM_SEARCH) {
				commodityAdapter.setItems(items);
				if (commodityAdapter.getItems().size() == 0) {
					// After this escalation the method returns early, so the progress bar stays
					// visible until another search finishes.
					if (showEmptyMessage && keyword.equals(editText1.getText().toString())) {
						searchStocks(keyword);
						return;
					}
					resultText.setVisibility(View.VISIBLE);
				} else
					resultText.setVisibility(View.GONE);
				refreshCommodityGrid();
			}
			progressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled(List<String> items) {
			super.onCancelled(items);
		}

		// Doubles single quotes so a typed quote cannot break the LIKE clauses.
		private String escapeQuotes(String value) {
			return value == null ? null : value.replace("'", "''");
		}

		/**
		 * Matches the keyword as a prefix of code or name in the table for the current market and
		 * keeps codes that pass passesMarketFilter. For "ab" the clause is "_id LIKE 'ab%' OR name
		 * LIKE 'ab%'", and "o'n" becomes 'o''n%'. Codes from CommodityRepository.pendingNames are
		 * appended when the keyword equals CommodityRepository.currentGroup.
		 */
		protected List<String> queryCodes(String... params) {
			List<String> items = new ArrayList<String>();
			String search = params[0];
			if (search.length() == 0)
				return (items);
			
			String escapedSearch = escapeQuotes(search);
			Cursor cursor;
			CommodityIndex c = CommodityRepository.cache;
			String[] cols = { "_id", "name" };
			String where = "_id LIKE '" + escapedSearch + "%' OR name LIKE '" + escapedSearch + "%'";
			CommodityRow query;
			CommodityCursor row;

		
			switch (marketIndex) {
			case MARKET_TAIWAN:
				// Taiwan uses CommodityIndex.search over the id and name columns rather than a
				// LIKE clause.
				cursor = c.search(search, new CommodityIndex.CommodityColumn[] { CommodityIndex.CommodityColumn.ID, CommodityIndex.CommodityColumn.NAME });
				if (cursor == null)
					break;				
				query = new CommodityRow(cursor);
				cursor.moveToFirst();
				while (!cursor.isAfterLast() && !isCancelled()) {				
					if (passesMarketFilter(query.getId()))
						items.add(query.getId());					
					cursor.moveToNext();
				}
				cursor.close();								
				break;
			case MARKET_CHINA:
				// The China query also tries the keyword converted by ChineseConverter.convert for
				// id and name and by convertName for name, so one typed form can match other
				// spellings.
				String search2 = escapeQuotes(ChineseConverter.getInstance().convert(search));
				String where2 = "_id LIKE '" + search2 + "%' OR name LIKE '" + search2 + "%'";

				String name2 = escapeQuotes(ChineseConverter.getInstance().convertName(search));
				cursor = CommodityRepository.queryCnCommodities(cols, where2 + " OR name LIKE '" + name2 + "%'", " upper (_id )");
				if (cursor == null)
					break;				
				row = new CommodityCursor(cursor);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()){
					String id2 = row.getCommodityId();
					if (isCancelled())
						break;
					if (passesMarketFilter(id2))
						items.add(id2);
					cursor.moveToNext();
				}
				cursor.close();				
				// Index and market-index codes move ahead of all others; Collections.sort is
				// stable, so ties keep the cursor's upper(_id) order.
				Collections.sort(items, new Comparator<String>() {
					@Override
					public int compare(String id1, String id2) {
						CommodityRepository c1= CommodityRepository.cache.getCommodity(id1);
						CommodityRepository c2= CommodityRepository.cache.getCommodity(id2);
						if((c1.getMarket() != SecurityType.Index && c1.getMarket() != SecurityType.MarketIndex) && (c2.getMarket() == SecurityType.Index || c2.getMarket() == SecurityType.MarketIndex))
							return 1;
						else if((c1.getMarket() == SecurityType.Index || c1.getMarket() == SecurityType.MarketIndex) && (c2.getMarket() != SecurityType.Index && c2.getMarket() != SecurityType.MarketIndex))
							return -1;
						else
							return 0;
					}
				});
				break;
			case MARKET_HONGKONG:
				cursor = CommodityRepository.queryHkCommodities(cols, where, null);
				if (cursor == null)
					break;
				
				CommodityCursor cols2 = new CommodityCursor(cursor);
				cursor.moveToFirst();
				while (!cursor.isAfterLast() && !isCancelled()) {
					
					if (passesMarketFilter(cols2.getCommodityId()))
						items.add(cols2.getCommodityId());
					
					cursor.moveToNext();
				}				
				cursor.close();
				break;
			case MARKET_US:
				String id;
				// US searches run twice, first by code prefix and then by name prefix, and the
				// second pass skips codes already found, so code matches list first.
				cursor = CommodityRepository.queryUsCommodities(cols, "_id LIKE '" + escapedSearch + "%'", " upper (_id )");
				row = new CommodityCursor(cursor);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					id = row.getCommodityId();
					if (isCancelled())
						break;
					if (passesMarketFilter(id))
						items.add(id);
					cursor.moveToNext();
				}
				cursor.close();
				cursor = CommodityRepository.queryUsCommodities(cols, "name LIKE '" + escapedSearch + "%'", " upper (name )");
				row = new CommodityCursor(cursor);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					id = row.getCommodityId();
					if (isCancelled())
						break;
					if (passesMarketFilter(id)) {
						if (!items.contains(id))
							items.add(id);
					}
					cursor.moveToNext();
				}
				cursor.close();
				break;
			}
			// Names known to the repository but not yet in the tables are added only for the
			// keyword held in currentGroup.
			if (search.equals(CommodityRepository.currentGroup)) {
				synchronized (CommodityRepository.pendingNames) {
					for (Map.Entry<String, String> entry : CommodityRepository.pendingNames.entrySet()) {
						if (isCancelled())
							break;
						String code = entry.getKey();
						if (!items.contains(code) && passesMarketFilter(code))
							items.add(code);
					}
				}
			}
			return (items);
		}
	}

	/**
	 * Every text change restarts the search with showEmptyMessage set.
	 */
	TextWatcher editTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			startSearch(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Runs only in the three search modes. It cancels any running task and then starts a new
	 * SearchTask for the box's text. An empty box clears the grid. A single alphanumeric character
	 * searches locally with showEmptyMessage off, so it never reaches the server. Text still
	 * holding Zhuyin symbols is skipped while being composed.
	 */
	private void startSearch(boolean toListIfSingle) {
		if (!(mode == MODE_SEARCH || mode == MODE_WATCHLIST_SEARCH_SEARCH || mode == MODE_STOCKALARM_SEARCH))
			return;

		if (searchTask != null && !searchTask.isCancelled())
			searchTask.cancel(true);
		String keyword = editText1.getText().toString();
		if (keyword != null) {
			if (keyword.length() == 0) {
				commodityAdapter.setItems(null);
				commodityAdapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				resultText.setVisibility(View.GONE);
				return;
			}		
			if (keyword.matches("[A-Za-z0-9]+")) {
				if (keyword.length() > 1) {
					searchTask = new SearchTask(toListIfSingle, keyword);
					searchTask.execute(keyword);
				}
				else{
					searchTask = new SearchTask(false, keyword);
					searchTask.execute(keyword);
					
				}					
			} 
			else {				
				if(containsBopomofo(keyword))
					return;
			   searchTask = new SearchTask(toListIfSingle, keyword);
				searchTask.execute(keyword);				
			}
		}
	}

	// True while the keyword still holds Zhuyin (Bopomofo) symbols or tone marks.
	public boolean containsBopomofo(String keyword){
		// Each character is checked against the symbol string, so "台ㄨ" returns true and "台灣"
		// returns false.
		char[] chars = keyword.toCharArray();
		for(int i=0;i<keyword.length();i++){
	 		if("ㄅㄆㄇㄈㄉㄊㄋㄌㄍㄎㄏㄐㄑㄒㄓㄔㄕㄖㄗㄘㄙㄧㄨㄩㄚㄛㄜㄝㄞㄟㄠㄡㄢㄣㄤㄥㄦˇˋˊˋ˙".contains(String.valueOf(chars[i])) )
	 			return true;
	 		}
		return false;
	}

	/**
	 * From a browsing mode the button opens the matching search mode. In a search mode it re-sets
	 * the text with the cursor at the end, which fires the text watcher, and then calls
	 * searchStocks directly for the same text.
	 */
	private View.OnClickListener buttonSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mode == MODE_COMMODITY) {
				mode = MODE_SEARCH;
				updateViewState();
			} else if (mode == MODE_WATCHLIST_SEARCH) {
				mode = MODE_WATCHLIST_SEARCH_SEARCH;
				updateViewState();
			} else {
				String currentText = editText1.getText().toString();
				int cursorPosition = editText1.getText().toString().length();
				editText1.setText(currentText);
				editText1.setSelection(cursorPosition);
				String fragment = editText1.getText().toString();
				searchStocks(fragment);
			}
		}
	};

	/**
	 * ACTION_DOWN moves browsing modes into their search variant. Returning false lets the box
	 * still handle the touch to place the cursor and show the keyboard.
	 */
	private View.OnTouchListener editTextCodeListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && mode == MODE_COMMODITY) {
				mode = MODE_SEARCH;
				updateViewState();
			} else if (event.getAction() == MotionEvent.ACTION_DOWN && mode == MODE_WATCHLIST_SEARCH) {
				mode = MODE_WATCHLIST_SEARCH_SEARCH;
				updateViewState();
			} else if (event.getAction() == MotionEvent.ACTION_DOWN && mode == MODE_STOCKALARM_SEARCH) {
				updateViewState();
			}				
			return (false);
		}
	};

	/**
	 * Taiwan codes must end with ":TW" and must not start with "^tp", then pass launch-mode rules.
	 * For example, MODE_ORDER_CHINA keeps only futures, and PatternTrader builds drop warrants,
	 * futures, TaiwanXing rank and several classifications. China keeps ":SS" and ":SZ", Hong Kong
	 * ":HK" and US ":US"; MARKET_OTHER rejects everything.
	 */
	private boolean passesMarketFilter(String code) {
		switch (marketIndex) {
		case MARKET_TAIWAN:
			CommodityRepository c = CommodityRepository.cache.getCommodity(code);
			boolean exclude;
			if (!code.endsWith(":TW") || code.startsWith("^tp"))
				return (false);
			if (launchMode == MODE_TOWARRANT) {
				if (c.getClassifications().contains(651) || (c.getClassifications().contains(652))) {
					return (true);
				}
			} else if (launchMode == MODE_ORDER_CHINA) {
				if (c.getMarket() == SecurityType.Future) {
					return (true);
				}
			} else if (launchMode == MODE_ORDER_CHINA2) {
				if (c.getMarket() == SecurityType.Stock || c.getMarket() == SecurityType.Warrant)
					return (true);
			}
			else if (launchMode == MODE_RMO_TW_OPTION || launchMode == MODE_FINANCIAL) {
				if (c.getMarket() != SecurityType.Warrant)
					return (true);
			}
			else if (Quadetec.isPatternTraderFamily()) {
				exclude = (c.getMarket() == SecurityType.Warrant);
				exclude |= (c.getMarket() == SecurityType.Future);
				exclude |= (c.getRank().equals(MarketInfo.MarketId.TaiwanXing));
				exclude |= (c.getClassifications().contains(376));
				exclude |= (c.getClassifications().contains(751));
				exclude |= (c.getClassifications().contains(598));
				exclude |= (c.getClassifications().contains(2604));

				if (!exclude)
					return (true);
			} else
				return (true);
			break;
		case MARKET_CHINA:
			if (code.endsWith(":SS") || code.endsWith(":SZ")) {
				return (true);
			}
			break;
		case MARKET_HONGKONG:
			if (code.endsWith(":HK")) {
				return (true);
			}
			break;
		case MARKET_US:
			if (code.endsWith(":US")) {
				return (true);
			}
			break;
		}
		return (false);
	}

	private int resultCode;

	/**
	 * Restores the indices and search flag, then forces marketIndex into the set the product's
	 * market allows: US {3, 4}, China {1, 4}, Taiwan {0, 4}. A stored 2 on a China build becomes
	 * 1. The mode is then derived from market and flag: the add flow uses its watchlist search
	 * variants, and other launches use search, watchlist or browsing.
	 */
	private void loadPreferences() {
		SharedPreferences prefs = getPrefs();
		marketIndex = prefs.getInt(PREF_MARKET, 0);
		groupIndex = prefs.getInt(PREF_GROUP, 0);
		sectorIndex = prefs.getInt(PREF_SECTOR, 0);
		subSectorIndex = prefs.getInt(PREF_SUB_SECTOR, 0);
		commodityIndex = prefs.getInt(PREF_COMMODITY, 0);
		portfolioGroupIndex = prefs.getInt(PREF_PORTFOLIO_GROUP, 0);
		boolean isSearchMode = prefs.getBoolean(PREF_ISSEARCHMODE, false);
		if (Quadetec.isUsMarket()) {
			tabButton2.setVisibility(View.GONE);
			tabButton3.setVisibility(View.GONE);
			tabButton1.setVisibility(View.GONE);
			tabButton4.setVisibility(View.VISIBLE);
			if (marketIndex != 3 && marketIndex != 4)
				marketIndex = 3;
			if (Quadetec.isTrendProduct())
				marketIndex = 3;
		} else if (Quadetec.isChinaMarket()) {
			tabButton4.setVisibility(View.GONE);
			tabButton3.setVisibility(View.GONE);
			tabButton1.setVisibility(View.GONE);
			if (marketIndex != 1 && marketIndex != 4)
				marketIndex = 1;
		} else if (Quadetec.isTaiwanMarket()) {
			tabButton4.setVisibility(View.GONE);
			tabButton3.setVisibility(View.GONE);
			tabButton2.setVisibility(View.GONE);
			if (marketIndex != 0 && marketIndex != 4)
				marketIndex = 0;
		}
		if (launchMode == MODE_HOMESCREEN) {
			row2.setVisibility(View.GONE);
		}

		if (launchMode != MODE_ADD_PORTFOLIO) {
			if (Quadetec.isTrendProduct())
				mode = MODE_SEARCH;
			else if (marketIndex == MARKET_US) {
				mode = MODE_SEARCH;
			} else if (marketIndex == MARKET_OTHER) {
				mode = MODE_WATCHLIST;
			}
			if (isSearchMode) {
				if (!Quadetec.isTrendProduct()) {
					mode = MODE_SEARCH;
				}
			}
		} else {
			// The add flow has no view for MARKET_OTHER, so that stored tab is mapped back to the
			// product's own market.
			if (marketIndex == MARKET_OTHER) {
				if (Quadetec.isUsMarket())
					marketIndex = 3;
				else if (Quadetec.isChinaMarket())
					marketIndex = 1;
				else if (Quadetec.isTaiwanMarket())
					marketIndex = 0;
			}
			if (marketIndex == MARKET_US) {
				mode = MODE_WATCHLIST_SEARCH_SEARCH;
			}
			if (isSearchMode)
				mode = MODE_WATCHLIST_SEARCH_SEARCH;
		}
	}

	/**
	 * Indices are positions in the sorted lists. The search flag is true only for the two search
	 * modes that loadPreferences can return to. commit writes synchronously before onPause
	 * returns.
	 */
	private void savePreferences() {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(PREF_MARKET, marketIndex);
		editor.putInt(PREF_GROUP, groupIndex);
		editor.putInt(PREF_SECTOR, sectorIndex);
		editor.putInt(PREF_SUB_SECTOR, subSectorIndex);
		editor.putInt(PREF_COMMODITY, commodityIndex);
		editor.putInt(PREF_PORTFOLIO_GROUP, portfolioGroupIndex);
		if (mode == MODE_SEARCH || mode == MODE_WATCHLIST_SEARCH_SEARCH)
			editor.putBoolean(PREF_ISSEARCHMODE, true);
		else
			editor.putBoolean(PREF_ISSEARCHMODE, false);
		editor.putInt(PREF_CURRENT_SECTOR_SUPER_ID, sectorGroupId);

		editor.commit();
	}

	private SharedPreferences getPrefs() {
		return (getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
	}

	/**
	 * Switches market or returns from search. In the watchlist-add flow the browsing choice stays
	 * within that flow. The US tab goes straight to search, and the Other tab opens portfolio
	 * browsing. Every click then resets all drill-down indices to 0 and rebuilds the layout
	 * through updateViewState.
	 */
	private class GroupClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.bt_tw) {
				editText1.setText("");
				marketIndex = 0;
				if (!(mode == MODE_WATCHLIST_SEARCH || mode == MODE_WATCHLIST_SEARCH_SEARCH)) {
					mode = MODE_COMMODITY;
				} else {
					mode = MODE_WATCHLIST_SEARCH;
				}
			} else if (id == R.id.bt_ch) {
				marketIndex = 1;
				if (!(mode == MODE_WATCHLIST_SEARCH || mode == MODE_WATCHLIST_SEARCH_SEARCH)) {
					mode = MODE_COMMODITY;
				} else {
					mode = MODE_WATCHLIST_SEARCH;
				}
				editText1.setText("");
			} else if (id == R.id.bt_hk) {
				marketIndex = 2;
				if (!(mode == MODE_WATCHLIST_SEARCH || mode == MODE_WATCHLIST_SEARCH_SEARCH)) {
					mode = MODE_COMMODITY;
				} else {
					mode = MODE_WATCHLIST_SEARCH;
				}
				editText1.setText("");
			} else if (id == R.id.bt_us) {
				if (launchMode != MODE_ADD_PORTFOLIO) {
					mode = MODE_SEARCH;
				} else {
					mode = MODE_WATCHLIST_SEARCH_SEARCH;
				}
				editText1.setText("");
				marketIndex = 3;
			} else if (id == R.id.bt_other) {
				marketIndex = 4;
				mode = MODE_WATCHLIST;
			} else if (id == R.id.bt_setecorchg) {
				editText1.setText(""); 
				if (!(mode == MODE_WATCHLIST_SEARCH || mode == MODE_WATCHLIST_SEARCH_SEARCH)) {
					mode = MODE_COMMODITY;
				} else {
					mode = MODE_WATCHLIST_SEARCH;
				}
			}
			
			updateMarketButtons();
			groupIndex = 0;
			sectorIndex = 0;
			subSectorIndex = 0;
			commodityIndex = 0;
			inputMethodManager.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
			updateViewState();
		}
	}

	/**
	 * Marks the tapped group button and records its index and id. A visible group loads its
	 * commodities if shouldReload accepts it; otherwise the sector grid is shown and filled. Any
	 * China-market build sets isTrendLayout here, not only trend products.
	 */
	private class SectorClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < groupButtons.length; i++) {
				if (v == groupButtons[i]) {
					if(Quadetec.isChinaMarket())
						isTrendLayout = true;
					sectorId = groupItems.get(Integer.valueOf(v.getTag() + "")).getId();
					groupIndex = i;
					groupButtons[i].setSelected(true);
				} else {
					groupButtons[i].setSelected(false);
				}
			}
			if (groupItems.get(groupIndex).getVisible()) {
				if (shouldReload(groupItems.get(groupIndex).getId())) {
					commodityIndex = 0;
					sectorIndex = 0;
					subSectorIndex = 0;
					sectorGrid.setVisibility(View.GONE);
					subSectorGrid.setVisibility(View.GONE);
					sectorSpinnerLayout.setVisibility(View.GONE);
					sectorLayout.setVisibility(View.GONE);
					subscribeQuotes(sectorGroupId);
					refreshCommodityGrid();
				}
			} else {
				// Trend builds set skipReload so the sector under the new group reloads even if
				// its id equals sectorGroupId.
				if(Quadetec.isTrendProduct())
					skipReload = true;
				sectorId = groupItems.get(groupIndex).getId();
				sectorIndex = 0;
				subSectorIndex = 0;
				commodityIndex = 0;
				sectorGrid.setVisibility(View.VISIBLE);
				subSectorGrid.setVisibility(View.VISIBLE);
				sectorSpinnerLayout.setVisibility(View.VISIBLE);
				sectorLayout.setVisibility(View.VISIBLE);
				loadSubSectors();
			}
		}

	}

	/**
	 * The task started most recently; it is cancelled whenever a new search starts, the view mode
	 * changes, or the activity pauses.
	 */
	SearchTask searchTask;
	private InputMethodManager inputMethodManager;
	private TextView resultText;
	private DisplayMetrics displayMetrics;
	private LinearLayout row2;
	private clearableEditText editText1;
	private MainButton tabButton1;
	private MainButton tabButton2;
	private MainButton tabButton3;
	private MainButton tabButton4;
	private MainButton tabButton5;
	private MainButton commodityType_bt_reset;
	private MainButton tabButton;
	private LinearLayout searchRow;
	private LinearLayout messageRow;
	private TextView titleText;
	private TextView textView6;
	private TextView textView7;
	private int launchMode = 0;
	private static final int RESULT_COMMODITY_QUERY_OK = 1;
	/**
	 * Internal view modes held in mode.
	 */
	private static final int MODE_COMMODITY = 0;
	private static final int MODE_SEARCH = 1;
	private static final int MODE_WATCHLIST = 2;
	private static final int MODE_WATCHLIST_SEARCH = 3;
	private static final int MODE_WATCHLIST_SEARCH_SEARCH = 4;
	private static final int MODE_STOCKALARM_SEARCH = 5;

	/**
	 * Market indices, in the order of tabButton1 to tabButton5.
	 */
	private static final int MARKET_TAIWAN = 0;
	private static final int MARKET_CHINA = 1;
	private static final int MARKET_HONGKONG = 2;
	private static final int MARKET_US = 3;
	private static final int MARKET_OTHER = 4;
	private static final String MODE = "mode";
	/**
	 * Launch modes read from the "mode" intent extra into launchMode; they overlap numerically
	 * with the internal view modes above.
	 */
	private static final int MODE_RETURN_SELECTED_CODE = 0;
	private static final int MODE_ADD_PORTFOLIO = 1;
	private static final int MODE_CHANGE_SELECTED_CODE_AND_FINISH = 2;
	private static final int MODE_WATCHLIST_ONLY = 3;
	private static final int MODE_KPI = 4;
	private static final int MODE_SELECT_CHANGE_AND_FINISH = 5;
	private static final int MODE_TOWARRANT = 6;
	private static final int MODE_FINANCIAL = 7;
	private static final int MODE_ORDER_III = 8;
	private static final int MODE_WARRANT_ALLCLASS = 9;
	private static final int MODE_ORDER_FUTURES = 10;
	private static final int MODE_ORDER_CHINA = 11;
	private static final int MODE_ORDER_CHINA2 = 12;
	private static final int MODE_RMO_TW_OPTION = 13;
	private static final int MODE_ORDER_USA = 14;
	private static final int MODE_HOMESCREEN = 15;

	/**
	 * Portfolio shown in MODE_WATCHLIST and listed under MARKET_OTHER; the add flow uses the
	 * PortfolioManageView group instead.
	 */
	private int portfolioGroupIndex = 0;
	private ArrayList<String> groupNames = new ArrayList<String>();
	private String selectedCode = "";
	private int maxCodeLength = 18;
	private String helpFileName = "";

	/**
	 * Removes a notified code from the list the grid is showing, editing it in place, then redraws
	 * the grid and the count on the UI thread; codes not in that list are ignored.
	 */
	private PortfolioManager.ChangeListener watchlistListener = new PortfolioManager.ChangeListener() {
		@Override
		public void onItemNotified(String code) {
			if (commodityAdapter.getItems().contains(code)) {
				commodityAdapter.getItems().remove(code);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						commodityAdapter.notifyDataSetChanged();
						updateCountText();
					}
				});
			}
		}
	};

	
}
