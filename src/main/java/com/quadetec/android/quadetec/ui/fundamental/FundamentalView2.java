package com.quadetec.android.quadetec.ui.fundamental;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.q98.AppResources;
import com.quadetec.android.q98.AppResources.StringRes;
import java.util.ArrayList;
import java.util.List;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import android.util.Log;
import android.widget.CompoundButton;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.commodityselector.Commodityselector_q98;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.R;
import java.util.Arrays;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.CashFlowStatement.BalanceSheetItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.IncomeStatement.IncomeStatementItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.RatioItems.CashFlowItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.UsBalanceSheet.AdjustedBalanceSheetItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheet.BalanceEntry;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.UsIncomeStatement.AdjustedIncomeStatementItem;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheetData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.CombinedCashFlows.CombineCashFlowItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheetData.BalanceSheetRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheet2.BalanceRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.KeyRatios.CashRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.CashFlowStatement;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.KeyRatios.CombinedKeyRatioItem;
import com.quadetec.android.quadetec.data.util.PriceFormatter.PeriodPart;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.AdjustedKeyRatios.AdjustedKeyRatioItem;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import com.quadetec.android.quadetec.ui.util.ColorPalette;


/**
 * 財報頁面 - 資產負債表、損益表、現金流量表與重要財務比率
 */
public class FundamentalView2 extends LinearLayout {

    /**
     * Fixed at four slots, so valid indices are 0 to 3 and any other index throws
     * ArrayIndexOutOfBoundsException. Every slot starts null, so an entry must be filled or
     * checked before use.
     */
    FundamentalView2[] subPanels = new FundamentalView2[4];
    /**
     * Also four slots starting null, the same length as subPanels. Keep the two lengths equal if
     * code pairs a panel with its adapter by index.
     */
    ReportAdapter[] adapters = new ReportAdapter[4];
    ListView listView;
    /**
     * A single adapter reference, separate from the adapters array. It starts null.
     */
    ReportAdapter adapter;

    // 報表資料
    private FinancialStatements compareData;
    /**
     * Starts null because no field initializer assigns it, so any read must come after it has been
     * set.
     */
    FinancialStatements statement;

    // 當前顯示的報表類型
    StatementType statementType;
    private SharedPreferences preferences;

    // 表格列元件
    TableRow headerRow;
    TableRow tableRow2;
    TableRow tableRow3;
    TableRow summaryRow;
    TableRow footerRow;

    // 按鈕元件
    MainButton combineButton;
    MainButton firstButton;
    MainButton secondButton;

    // UI 元件
    Q98ImageButton imageButton;
    FakeSpinnerButton periodSpinner;
    FakeSpinnerButton periodSpinner2;
    TextView titleText;

    // ========== 當前狀態 ==========
    public static PortfolioEntry currentQuote;
    /**
     * This and the other static fields here belong to the class, not to one view. Every
     * FundamentalView2, including the ones held in subPanels, reads and writes the same values.
     * Those values outlive any single view until the class is unloaded with the process.
     */
    private static PortfolioEntry cachedQuote;
    /**
     * Starts at 1, not 0. The initializer runs once per class load, so creating a new view does
     * not reset it to 1.
     */
    public static int currentPage = 1; // 當前頁碼
    /**
     * True only for the first view after the class loads. A later view sees whatever an earlier
     * one left here, not a fresh true.
     */
    private static boolean initialLoad = true; // 是否首次載入
    private static int periodOffset = 0;
    private static int dateIndex = 0;
    private static int tabIndex = 0;
    public static boolean compactMode = false;

    /**
     * These selection fields are static, so every panel and every later instance shares and keeps
     * the same mode, tab, periods and flags.
     */
    private static int displayMode = 0; // 顯示模式
    /**
     * Package-private, unlike the private tabIndex, so classes in this package can read and set it
     * directly.
     */
    static int selectedTab; // 選中的 Tab
    /**
     * The explicit false equals the default. Like the other statics, it is not reset when a new
     * view is built.
     */
    private static boolean compareSelectPending = false;

    /**
     * Both keys start as non-null strings, so String methods can be called on them before any key
     * is assigned.
     */
    private String primaryKey = "";
    private String secondaryKey = "";
    /**
     * Both lists are created empty for each instance and are never null at construction.
     */
    private List<String> codeList = new ArrayList<String>();
    private List<String> nameList = new ArrayList<String>();

    // ========== Drawable ==========
    Drawable searchDrawable = this
            .getResources()
            .getDrawable(AppResources.DrawableRes.earlylearner_finance_search_blue);
    /**
     * Field initializers run after the LinearLayout constructor has stored the context, which is
     * why getResources() already works here. These Drawables and all the label arrays below are
     * looked up again for every new view instance, in declaration order.
     */
    Drawable buttonBackground = this
            .getResources()
            .getDrawable(AppResources.DrawableRes.earlylearner_commodity_button_lightblue);

    // Dialog
    private androidx.appcompat.app.AlertDialog dialog;
    private RelativeLayout rootLayout;

    // ========== 財務報表標籤 ==========

    // 資產負債表 (國內)
    private String[] balanceSheetLabels = {
            Quadetec.appContext().getString(StringRes.bs01),
            Quadetec.appContext().getString(StringRes.bs02),
            Quadetec.appContext().getString(StringRes.bs03),
            Quadetec.appContext().getString(StringRes.bs04),
            Quadetec.appContext().getString(StringRes.bs05),
            Quadetec.appContext().getString(StringRes.bs06),
            Quadetec.appContext().getString(StringRes.bs07),
            Quadetec.appContext().getString(StringRes.bs08),
            Quadetec.appContext().getString(StringRes.bs09),
            Quadetec.appContext().getString(StringRes.bs10),
            Quadetec.appContext().getString(StringRes.bs11),
            Quadetec.appContext().getString(StringRes.bs12),
            Quadetec.appContext().getString(StringRes.bs13),
            Quadetec.appContext().getString(StringRes.bs14),
            Quadetec.appContext().getString(StringRes.bs15),
            Quadetec.appContext().getString(StringRes.bs16) };

    // 資產負債表 (美股)
    private String[] balanceSheetUsLabels = {
            Quadetec.appContext().getString(StringRes.bs_us01),
            Quadetec.appContext().getString(StringRes.bs_us02),
            Quadetec.appContext().getString(StringRes.bs_us03),
            Quadetec.appContext().getString(StringRes.bs_us04),
            Quadetec.appContext().getString(StringRes.bs_us05),
            Quadetec.appContext().getString(StringRes.bs_us06),
            Quadetec.appContext().getString(StringRes.bs_us07),
            Quadetec.appContext().getString(StringRes.bs_us08),
            Quadetec.appContext().getString(StringRes.bs_us09),
            Quadetec.appContext().getString(StringRes.bs_us10),
            Quadetec.appContext().getString(StringRes.bs_us11),
            Quadetec.appContext().getString(StringRes.bs_us12),
            Quadetec.appContext().getString(StringRes.bs_us13),
            Quadetec.appContext().getString(StringRes.bs_us14),
            Quadetec.appContext().getString(StringRes.bs_us15),
            Quadetec.appContext().getString(StringRes.bs_us16),
            Quadetec.appContext().getString(StringRes.bs_us17),
            Quadetec.appContext().getString(StringRes.bs_us18),
            Quadetec.appContext().getString(StringRes.bs_us19),
            Quadetec.appContext().getString(StringRes.bs_us20),
            Quadetec.appContext().getString(StringRes.bs_us21),
            Quadetec.appContext().getString(StringRes.bs_us22),
            Quadetec.appContext().getString(StringRes.bs_us24),
            Quadetec.appContext().getString(StringRes.bs_us25),
            Quadetec.appContext().getString(StringRes.bs_us28),
            Quadetec.appContext().getString(StringRes.bs_us29),
            Quadetec.appContext().getString(StringRes.bs_us30),
            Quadetec.appContext().getString(StringRes.bs_us31),
            Quadetec.appContext().getString(StringRes.bs_us32),
            Quadetec.appContext().getString(StringRes.bs_us33) };

    // 合併資產負債表
    private String[] combineBalanceSheetLabels = {
            Quadetec.appContext().getString(StringRes.bs01),
            Quadetec.appContext().getString(StringRes.bs02),
            Quadetec.appContext().getString(StringRes.bs03),
            Quadetec.appContext().getString(StringRes.bs04),
            Quadetec.appContext().getString(StringRes.bs05),
            Quadetec.appContext().getString(StringRes.bs06),
            Quadetec.appContext().getString(StringRes.bs07),
            Quadetec.appContext().getString(StringRes.bs08),
            Quadetec.appContext().getString(StringRes.bs09),
            Quadetec.appContext().getString(StringRes.bs10),
            Quadetec.appContext().getString(StringRes.bs11),
            Quadetec.appContext().getString(StringRes.bs12),
            Quadetec.appContext().getString(StringRes.bs13),
            Quadetec.appContext().getString(StringRes.bs14),
            Quadetec.appContext().getString(StringRes.bs15),
            Quadetec.appContext().getString(StringRes.bs16) };

    // 損益表 (國內)
    private String[] incomeLabels = {
            Quadetec.appContext().getString(StringRes.income01),
            Quadetec.appContext().getString(StringRes.income02),
            Quadetec.appContext().getString(StringRes.income03),
            Quadetec.appContext().getString(StringRes.income04),
            Quadetec.appContext().getString(StringRes.income05),
            Quadetec.appContext().getString(StringRes.income06),
            Quadetec.appContext().getString(StringRes.income07),
            Quadetec.appContext().getString(StringRes.income08),
            Quadetec.appContext().getString(StringRes.income09),
            Quadetec.appContext().getString(StringRes.income10),
            Quadetec.appContext().getString(StringRes.income11),
            Quadetec.appContext().getString(StringRes.income12),
            Quadetec.appContext().getString(StringRes.income13),
            Quadetec.appContext().getString(StringRes.income14),
            Quadetec.appContext().getString(StringRes.income15),
            Quadetec.appContext().getString(StringRes.income16) };

    // 損益表 (美股)
    private String[] incomeUsLabels = {
            Quadetec.appContext().getString(StringRes.income_us01),
            Quadetec.appContext().getString(StringRes.income_us02),
            Quadetec.appContext().getString(StringRes.income_us03),
            Quadetec.appContext().getString(StringRes.income_us04),
            Quadetec.appContext().getString(StringRes.income_us05),
            Quadetec.appContext().getString(StringRes.income_us06),
            Quadetec.appContext().getString(StringRes.income_us07),
            Quadetec.appContext().getString(StringRes.income_us08),
            Quadetec.appContext().getString(StringRes.income_us09),
            Quadetec.appContext().getString(StringRes.income_us10),
            Quadetec.appContext().getString(StringRes.income_us11),
            Quadetec.appContext().getString(StringRes.income_us12),
            Quadetec.appContext().getString(StringRes.income_us13),
            Quadetec.appContext().getString(StringRes.income_us14),
            Quadetec.appContext().getString(StringRes.income_us15),
            Quadetec.appContext().getString(StringRes.income_us16),
            Quadetec.appContext().getString(StringRes.income_us17),
            Quadetec.appContext().getString(StringRes.income_us18),
            Quadetec.appContext().getString(StringRes.income_us20) };

    // 合併損益表
    private String[] combineIncomeLabels = {
            Quadetec.appContext().getString(StringRes.income01),
            Quadetec.appContext().getString(StringRes.income02),
            Quadetec.appContext().getString(StringRes.income03),
            Quadetec.appContext().getString(StringRes.income04),
            Quadetec.appContext().getString(StringRes.income05),
            Quadetec.appContext().getString(StringRes.income06),
            Quadetec.appContext().getString(StringRes.income07),
            Quadetec.appContext().getString(StringRes.income08),
            Quadetec.appContext().getString(StringRes.income09),
            Quadetec.appContext().getString(StringRes.income10),
            Quadetec.appContext().getString(StringRes.income11) };

    // 現金流量表 (國內)
    private String[] cashFlowLabels = {
            Quadetec.appContext().getString(StringRes.cf01),
            Quadetec.appContext().getString(StringRes.cf02),
            Quadetec.appContext().getString(StringRes.cf03),
            Quadetec.appContext().getString(StringRes.cf04),
            Quadetec.appContext().getString(StringRes.cf05),
            Quadetec.appContext().getString(StringRes.cf06),
            Quadetec.appContext().getString(StringRes.cf07),
            Quadetec.appContext().getString(StringRes.cf08),
            Quadetec.appContext().getString(StringRes.cf09),
            Quadetec.appContext().getString(StringRes.cf10),
            Quadetec.appContext().getString(StringRes.cf11),
            Quadetec.appContext().getString(StringRes.cf12),
            Quadetec.appContext().getString(StringRes.cf13),
            Quadetec.appContext().getString(StringRes.cf14),
            Quadetec.appContext().getString(StringRes.cf15),
            Quadetec.appContext().getString(StringRes.cf16),
            Quadetec.appContext().getString(StringRes.cf17),
            Quadetec.appContext().getString(StringRes.cf18),
            Quadetec.appContext().getString(StringRes.cf19),
            Quadetec.appContext().getString(StringRes.cf20),
            Quadetec.appContext().getString(StringRes.cf21),
            Quadetec.appContext().getString(StringRes.cf22),
            Quadetec.appContext().getString(StringRes.cf23),
            Quadetec.appContext().getString(StringRes.cf24),
            Quadetec.appContext().getString(StringRes.cf25) };

    // 現金流量表 (美股)
    private String[] cashFlowUsLabels = {
            Quadetec.appContext().getString(StringRes.cf_us01),
            Quadetec.appContext().getString(StringRes.cf_us02),
            Quadetec.appContext().getString(StringRes.cf_us03),
            Quadetec.appContext().getString(StringRes.cf_us04),
            Quadetec.appContext().getString(StringRes.cf_us05),
            Quadetec.appContext().getString(StringRes.cf_us06),
            Quadetec.appContext().getString(StringRes.cf_us07),
            Quadetec.appContext().getString(StringRes.cf_us08),
            Quadetec.appContext().getString(StringRes.cf_us09),
            Quadetec.appContext().getString(StringRes.cf_us10),
            Quadetec.appContext().getString(StringRes.cf_us11),
            Quadetec.appContext().getString(StringRes.cf_us12),
            Quadetec.appContext().getString(StringRes.cf_us13),
            Quadetec.appContext().getString(StringRes.cf_us14),
            Quadetec.appContext().getString(StringRes.cf_us15),
            Quadetec.appContext().getString(StringRes.cf_us16),
            Quadetec.appContext().getString(StringRes.cf_us17),
            Quadetec.appContext().getString(StringRes.cf_us18),
            Quadetec.appContext().getString(StringRes.cf_us19) };

    // 單位標籤
    private String[] unitLabels = {
            Quadetec.appContext().getString(StringRes.cf_cn10),
            Quadetec.appContext().getString(StringRes.cf_cn16),
            Quadetec.appContext().getString(StringRes.cf_cn20) };

    // 重要財務比率 (國內)
    private String[] keyRatioLabels = {
            Quadetec.appContext().getString(StringRes.key_ratio01),
            Quadetec.appContext().getString(StringRes.key_ratio02),
            Quadetec.appContext().getString(StringRes.key_ratio03),
            Quadetec.appContext().getString(StringRes.key_ratio04),
            Quadetec.appContext().getString(StringRes.key_ratio05),
            Quadetec.appContext().getString(StringRes.key_ratio06),
            Quadetec.appContext().getString(StringRes.key_ratio07),
            Quadetec.appContext().getString(StringRes.key_ratio08),
            Quadetec.appContext().getString(StringRes.key_ratio09),
            Quadetec.appContext().getString(StringRes.key_ratio10),
            Quadetec.appContext().getString(StringRes.key_ratio11),
            Quadetec.appContext().getString(StringRes.key_ratio12),
            Quadetec.appContext().getString(StringRes.key_ratio13),
            Quadetec.appContext().getString(StringRes.key_ratio14),
            Quadetec.appContext().getString(StringRes.key_ratio15),
            Quadetec.appContext().getString(StringRes.key_ratio16),
            Quadetec.appContext().getString(StringRes.key_ratio17),
            Quadetec.appContext().getString(StringRes.key_ratio18),
            Quadetec.appContext().getString(StringRes.key_ratio19),
            Quadetec.appContext().getString(StringRes.key_ratio20),
            Quadetec.appContext().getString(StringRes.key_ratio21),
            Quadetec.appContext().getString(StringRes.key_ratio22),
            Quadetec.appContext().getString(StringRes.key_ratio23),
            Quadetec.appContext().getString(StringRes.key_ratio24),
            Quadetec.appContext().getString(StringRes.key_ratio25),
            Quadetec.appContext().getString(StringRes.key_ratio26),
            Quadetec.appContext().getString(StringRes.key_ratio27),
            Quadetec.appContext().getString(StringRes.key_ratio28),
            Quadetec.appContext().getString(StringRes.key_ratio29),
            Quadetec.appContext().getString(StringRes.key_ratio30),
            Quadetec.appContext().getString(StringRes.key_ratio31),
            Quadetec.appContext().getString(StringRes.key_ratio32),
            Quadetec.appContext().getString(StringRes.key_ratio33),
            Quadetec.appContext().getString(StringRes.key_ratio34),
            Quadetec.appContext().getString(StringRes.key_ratio35),
            Quadetec.appContext().getString(StringRes.key_ratio36),
            Quadetec.appContext().getString(StringRes.key_ratio37),
            Quadetec.appContext().getString(StringRes.key_ratio38) };

    // 重要財務比率 (美股)
    private String[] keyRatioUsLabels = {
            Quadetec.appContext().getString(StringRes.key_ratious01),
            Quadetec.appContext().getString(StringRes.key_ratious02),
            Quadetec.appContext().getString(StringRes.key_ratious03),
            Quadetec.appContext().getString(StringRes.key_ratious04),
            Quadetec.appContext().getString(StringRes.key_ratious05),
            Quadetec.appContext().getString(StringRes.key_ratious06),
            Quadetec.appContext().getString(StringRes.key_ratious07),
            Quadetec.appContext().getString(StringRes.key_ratious08),
            Quadetec.appContext().getString(StringRes.key_ratious09),
            Quadetec.appContext().getString(StringRes.key_ratious10),
            Quadetec.appContext().getString(StringRes.key_ratious11),
            Quadetec.appContext().getString(StringRes.key_ratious12),
            Quadetec.appContext().getString(StringRes.key_ratious13),
            Quadetec.appContext().getString(StringRes.key_ratious14),
            Quadetec.appContext().getString(StringRes.key_ratious15) };

    // 報表類型枚舉
    public enum StatementType {
        /**
         * Declaration order fixes ordinal() and the order of values(), so reordering or inserting
         * constants changes any value derived from them. Balance_Sheet is 0, Combine_Balance_Sheet
         * is 1, Income_Statement is 2, CashFlows is 6, Key_Ratios is 10 and ACC_Key_Ratios is 13.
         */
        Balance_Sheet,
        Combine_Balance_Sheet,
        /**
         * Income, cash flow and key ratio each have four variants in the order plain, Combine_,
         * ACC_Combine_, ACC_. Each group starts four ordinals after the previous one, at 2, 6 and
         * 10. Balance sheet has only the plain and Combine_ variants.
         */
        Income_Statement,
        Combine_Income_Statement,
        /**
         * Within a group the ACC_Combine_ variant comes before the ACC_ variant, the reverse of
         * the plain-then-Combine_ order. Any mapping between variants has to follow this exact
         * order.
         */
        ACC_Combine_Income_Statement,
        ACC_Income_Statement,
        CashFlows,
        Combine_CashFlows,
        ACC_Combine_CashFlows,
        ACC_CashFlows,
        Key_Ratios,
        Combine_Key_Ratios,
        ACC_Combine_Key_Ratios,
        ACC_Key_Ratios
    }

	View contentView;

	private LayoutInflater mInflater;
	ArrayAdapter<String> spinnerAdapter2;
	ArrayAdapter<String> spinnerAdapter;
	private Context mContext;
	 
	FakeSpinnerButton compareSpinner; 
	FakeSpinnerButton buttonQuarter2; 
	CheckBox checkBox; 
	TextView headerText; 
	TextView footerText; 
	RelativeLayout headerLayout; 
	MarqueeTextView dateTitle; 
	LinearLayout linearLayout1;
	
	private final FinanceFragment dataSource;
	private static boolean isFirstLoad = true;

	public FundamentalView2(Context context, FinanceFragment listener) {
		super(context);
		mContext = context;
		dataSource = listener;
		ContextThemeWrapper colorTheme = new ContextThemeWrapper(mContext, AppResources.StyleRes.BaseTheme); 
		mInflater = LayoutInflater.from(context);
		// Inflating through a clone bound to the BaseTheme wrapper makes every view in
		// fundamental_3 take that theme's attributes rather than the caller's. The clone must be
		// made from the plain inflater of the same context.
		mInflater = mInflater.cloneInContext(colorTheme);
		// With a null root, the layout params on the layout's top element are dropped, so whoever
		// attaches contentView must supply them.
		contentView = mInflater.inflate(AppResources.LayoutRes.fundamental_3, null);

		compareSpinner = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.fa_Button01);    
		buttonQuarter2 = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.fa_Button02);         
		
		checkBox = (CheckBox) contentView.findViewById(AppResources.IdRes.checkBox);       
		headerText = (TextView) contentView.findViewById(AppResources.IdRes.ratioText);
		footerText = (TextView) contentView.findViewById(AppResources.IdRes.textview1);
		headerLayout = (RelativeLayout) contentView.findViewById(AppResources.IdRes.relLayout1);

		if(Quadetec.isEarlyLearner()){
			// getDimension already returns pixels, so the unit must be PX; SP or DIP would scale
			// the size a second time.
			footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
		}
		
		dateTitle = (MarqueeTextView) contentView.findViewById(AppResources.IdRes.realtimecount_HearderView02);
		
		// Two separate adapters with the same layout let each spinner keep its own item list.
		spinnerAdapter2 = new ArrayAdapter<String>(context, AppResources.LayoutRes.q98_spinner_y_q);
        spinnerAdapter = new ArrayAdapter<String>(context, AppResources.LayoutRes.q98_spinner_y_q);
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        linearLayout1 = (LinearLayout) contentView.findViewById(AppResources.IdRes.linearLayout1);
        // This must come last, because setupViews reads headerText, footerText, headerLayout,
        // dateTitle and linearLayout1, which are bound above.
        setupViews();
	}

	private void setupViews() {
		
		if (Quadetec.useCombinedReports()) {
			combineButton = (MainButton) contentView.findViewById(AppResources.IdRes.btn_combine);
			headerRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow1);
			tableRow2 = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow2);
			tableRow3 = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow3);
			summaryRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow4);
			footerRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow01);
			headerRow.setVisibility(View.GONE);
			tableRow2.setVisibility(View.GONE);
			imageButton = (Q98ImageButton) contentView.findViewById(AppResources.IdRes.btn_compare);
			periodSpinner = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.financeType1);
			periodSpinner2 = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.financeAcc1);
			titleText = (TextView) contentView.findViewById(AppResources.IdRes.titleText1);
			 
			firstButton = (MainButton) contentView.findViewById(AppResources.IdRes.btn_stock1);
			secondButton = (MainButton) contentView.findViewById(AppResources.IdRes.btn_stock2);
			ViewUtils.setBackground(headerText,  getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
			headerText.setTextColor(Color.WHITE);
			headerLayout.setBackgroundColor(Color.BLACK);
			ViewUtils.setBackground(linearLayout1, 	 getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
			highlightView(footerText, false);
			
			footerText.setVisibility(View.GONE);
			
			ViewUtils.setBackground(dateTitle, 	 getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
			dateTitle.setTextColor(Color.WHITE);
			tableRow3.setBackgroundColor(Color.BLACK);
			ViewUtils.setBackground(summaryRow,  getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
			if(!combineButton.isSelected()){
				combineButton.setText(getResources().getString(AppResources.StringRes.not_combine));
			}else{
				combineButton.setText(getResources().getString(AppResources.StringRes.combine));
			}
			combineButton.setTextColor(Color.BLACK);
			periodSpinner.setTextColor(Color.BLACK);
			periodSpinner2.setTextColor(Color.BLACK);
			if (Quadetec.isEarlyLearner()) {
				firstButton.setTextColor(Color.BLACK);
				ViewUtils.setBackground(firstButton, getResources().getDrawable(AppResources.DrawableRes.earlylearner_commodity_button_lightblue));
				ViewUtils.setBackground(footerRow, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
				((ViewGroup)tableRow3.getChildAt(0)).removeView(imageButton);
				((ViewGroup)tableRow3.getChildAt(0)).removeView(periodSpinner);
				// The row is hidden only after its buttons are moved out, so imageButton stays
				// visible in TableRow4Relative.
				tableRow3.setVisibility(View.GONE);
				ViewGroup relative  = (ViewGroup)contentView.findViewById(AppResources.IdRes.TableRow4Relative);
				// imageButton was just taken off tableRow3's first child; addView throws
				// IllegalStateException if the view still has a parent.
				relative.addView(imageButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				// INVISIBLE keeps both buttons' space in the row, which GONE would give away.
				firstButton.setVisibility(View.INVISIBLE);
				secondButton.setVisibility(View.INVISIBLE);
		    } else {
		    	ViewUtils.setBackground(firstButton, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
		    	firstButton.setTextColor(Color.WHITE);
		    }
			// In this layout firstButton only displays a label and never reacts to taps.
			firstButton.setClickable(false);
			secondButton.setTextColor(Color.BLACK);
			imageButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.tachart_doubleline_q98));
			ViewUtils.setBackground(periodSpinner, 	getResources().getDrawable(AppResources.DrawableRes.spinner_blue));
			ViewUtils.setBackground(periodSpinner2,	getResources().getDrawable(AppResources.DrawableRes.spinner_blue));
			ViewUtils.setBackground(compareSpinner,	getResources().getDrawable(AppResources.DrawableRes.spinner_blue));
			compareSpinner.setTextColor(Color.BLACK);
			ViewUtils.setBackground(buttonQuarter2,	getResources().getDrawable(AppResources.DrawableRes.spinner_blue));
			buttonQuarter2.setTextColor(Color.BLACK);
			titleText.setTextColor(Color.WHITE);
			ViewUtils.setBackground(titleText,  getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
			
			if(Quadetec.isEarlyLearner()){
				// The float pixel height is truncated by the int cast, for example 48.75 becomes
				// 48.
				summaryRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(AppResources.DimenRes.q98_listview_header2_height)));
			}
			// A width of 0 with weight 2 lets the parent split its width by weight, so titleText's
			// parent must be a LinearLayout for these params to apply.
			titleText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
		} else {
			// This branch binds the same fields to other ids, so anything using firstButton,
			// imageButton, the spinners or titleText must not assume which layout ids they came
			// from.
			combineButton = (MainButton) contentView.findViewById(AppResources.IdRes.btn_combine);
			headerRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow1);
			tableRow2 = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow2);
			tableRow3 = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow3);
			summaryRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow4);
			footerRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow01);
			
			// This is the mirror of the other branch, which hides headerRow and tableRow2 instead.
			tableRow3.setVisibility(View.GONE);
			summaryRow.setVisibility(View.GONE);
			
			firstButton = (MainButton) contentView.findViewById(AppResources.IdRes.fa_stock_01);
			secondButton = (MainButton) contentView.findViewById(AppResources.IdRes.fa_stock_02);
			imageButton = (Q98ImageButton) contentView.findViewById(AppResources.IdRes.income_compare);
			periodSpinner = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.financeType);
			periodSpinner2 = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.financeAcc);
			titleText = (TextView) contentView.findViewById(AppResources.IdRes.titleText);
		}
		
		// This is the same container that receives imageButton in the Quadetec.isEarlyLearner() path.
		rootLayout = (RelativeLayout) contentView.findViewById(AppResources.IdRes.TableRow4Relative);
		
		// Only the value 1 counts as combined; any other value clears both the check box and the
		// button's selected state.
		if (getFinanceCombine() == 1) {
			getCheckBox().setChecked(true);
			getMainButtonCheckBox().setSelected(true);
		} else {
			getCheckBox().setChecked(false);
			getMainButtonCheckBox().setSelected(false);
		}
	}

	/**
	 * This is an inner class, so each holder keeps a reference to its enclosing FundamentalView2.
	 */
	class RowHolder {
		LinearLayout leftLayout, rightLayout;
		FontFitTextView valueText;
		MarqueeTextView titleView;
		ViewGroup container;
		int position;
		FontFitTextView changeView;
		TextView labelText;
		FakeSpinnerButton spinner;
		Button actionButton;
        MarqueeTextView titleText;
        FontFitTextView firstValue;
        FontFitTextView secondValue;
        LinearLayout firstLayout;
        LinearLayout secondLayout;
        FakeSpinnerButton rowSpinner;
	}

	/**
	 * The array is resolved once per instance when the fields initialize, right after
	 * super(context). Index 0 holds key_ratio01 and index 29 holds key_ratio30.
	 */
	private String[] keyRatioNames = new String[] { Quadetec.appContext().getString(AppResources.StringRes.key_ratio01),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio02),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio03),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio04),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio05),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio06),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio07),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio08),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio09),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio10),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio11),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio12),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio13),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio14),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio15),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio16),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio17),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio18),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio19),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio20),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio21),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio22),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio23),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio24),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio25),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio26),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio27),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio28),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio29),
			Quadetec.appContext().getString(AppResources.StringRes.key_ratio30)
	};
  
  private static boolean initialized = true;

  // Callback taking a panel index.
  interface IndexCallback {
    void onIndex(int index);
  }

  // Holds the views of one report row.
  class ViewHolder {
    MarqueeTextView titleView;
    FontFitTextView firstValueView;
    FontFitTextView secondValueView;
    LinearLayout firstLayout;
    LinearLayout secondLayout;
    Button button;
    TextView textView;
    ViewGroup container;
    FakeSpinnerButton spinnerButton;
    int position;
        FontFitTextView valueView;
        FontFitTextView changeView;
        LinearLayout firstRow;
        LinearLayout secondRow;
        TextView labelView;
        FakeSpinnerButton spinner;
		MarqueeTextView nameText;
		FontFitTextView firstValueText;
		FontFitTextView secondValueText;
		TextView labelText;
		MarqueeTextView title;
		FontFitTextView value1;
		FontFitTextView value2;
		LinearLayout layout1;
		LinearLayout layout2;
		TextView label;
  };

  // Reloads the quotes, picks the statement type for the panel at the given index and rebuilds its list.
  public void refresh(final int index) {
    // The primary side always shows the default item. Only the compare side (cachedQuote and
    // compareData) follows the current item. Precondition: cacheBySymbol holds the default item,
    // since its fields are read below without null checks.
    FundamentalView2.currentQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
    CommodityRepository commodity = CommodityRepository.cache.getCommodity(PortfolioManager.getCurrentItem());
    if(commodity == null) {
      FundamentalView2.cachedQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
      this.compareData = FundamentalView2.cachedQuote.detail;
    } else {
      // cachedQuote is static and starts as null, so on the first refresh this branch is skipped
      // and the compare side falls back to the default item even when the current item is a stock.
      if((FundamentalView2.cachedQuote != null) && (commodity.getMarket() == SystemUtils.SecurityType.Stock)) {
        // A stock that is no longer in cacheBySymbol resets slot 0 and the current item to the
        // default item. The compare side then shows the default quote, and the selection stored in
        // PortfolioManager changes with it.
        if(PortfolioManager.cacheBySymbol.containsKey(PortfolioManager.getCurrentItem())) {
          FundamentalView2.cachedQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
          this.compareData = FundamentalView2.cachedQuote.detail;
        } else {
          PortfolioManager.setSlotSymbol(0, PortfolioManager.getDefaultItem());
          PortfolioManager.setCurrentItemSimple(PortfolioManager.getDefaultItem());
          FundamentalView2.cachedQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
          this.compareData = FundamentalView2.cachedQuote.detail;
        }
      }
      else {
        FundamentalView2.cachedQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getDefaultItem());
        this.compareData = FundamentalView2.cachedQuote.detail;
      }
    }
    Log.d("ss", "pi = "+FundamentalView2.currentQuote);
    Log.d("ss", "pi.getIdentCode() = "+FundamentalView2.currentQuote.getSymbol());Log.d("ss", "pi_2 = "+FundamentalView2.cachedQuote);
    Log.d("ss", "pi_2.getIdentCode() = "+FundamentalView2.cachedQuote.getSymbol());Log.d("ss", "Commodity.DataCollection = "+CommodityRepository.cache);
    Log.d("ss", "Commodity.DataCollection.get(pi_2.getID()) = "+CommodityRepository.cache.getCommodity(FundamentalView2.cachedQuote.getKey()));
    // Second pass over the choice above. Even a compare quote picked from the cache falls back to
    // the default item when its category differs from the current quote or its market is not
    // Stock. Precondition: CommodityRepository.cache holds an entry for the compare quote's key, because the
    // market is read from that entry without a null check.
    if((isSameCategory(FundamentalView2.currentQuote.getSymbol(), FundamentalView2.cachedQuote.getSymbol()) == false) || (CommodityRepository.cache.getCommodity(FundamentalView2.cachedQuote.getKey()).getMarket() != SystemUtils.SecurityType.Stock)) {
      PortfolioManager.setSlotSymbol(0, PortfolioManager.getDefaultItem());
      PortfolioManager.setCurrentItemSimple(PortfolioManager.getDefaultItem());
      FundamentalView2.cachedQuote = PortfolioManager.cacheBySymbol.get(PortfolioManager.getCurrentItem());
      this.compareData = FundamentalView2.cachedQuote.detail;
    }
    primaryKey = FundamentalView2.currentQuote.getKey();
    secondaryKey = FundamentalView2.cachedQuote.getKey();
    this.statement = FundamentalView2.currentQuote.detail;
    // A symbol equal to "US" shows the exchange name instead of the display name.
    if (FundamentalView2.currentQuote.getSymbol().compareTo("US") != 0) {
      this.firstButton.setText(FundamentalView2.currentQuote.getDisplayName());
      this.secondButton.setText(FundamentalView2.currentQuote.getDisplayName());
    } else {
      this.firstButton.setText(FundamentalView2.currentQuote.getExchange());
      // For a "US" symbol the second button is left blank with the search background, unless a
      // compare selection is pending or the app is not in the US market.
      if ((true == compareSelectPending) || (false == Quadetec.isUsMarket())) {
        this.secondButton.setText(FundamentalView2.currentQuote.getExchange());
        ViewUtils.setBackground(this.secondButton, this.buttonBackground);
      } else {
        this.secondButton.setText("");
        ViewUtils.setBackground(this.secondButton, this.searchDrawable);
      }
    }
    // In compare mode the second button shows the compare quote; otherwise both buttons are
    // hidden. The values 0 and 4 are View.VISIBLE and View.INVISIBLE. INVISIBLE keeps the buttons'
    // space in the layout.
    if (true == TabFragment.buttonsHighlighted) {
      if (FundamentalView2.cachedQuote.getSymbol().compareTo("US") != 0) {
        this.secondButton.setText(FundamentalView2.cachedQuote.getDisplayName());
      } else {
        if ((true == compareSelectPending) || (false == Quadetec.isUsMarket())) {
          this.secondButton.setText(FundamentalView2.cachedQuote.getExchange());
          ViewUtils.setBackground(this.secondButton, this.buttonBackground);
        } else {
          this.secondButton.setText("");
          ViewUtils.setBackground(this.secondButton, this.searchDrawable);
        }
      }
      this.firstButton.setVisibility(View.VISIBLE);
      this.secondButton.setVisibility(View.VISIBLE);
    } else {
      this.firstButton.setVisibility(View.INVISIBLE);
      this.secondButton.setVisibility(View.INVISIBLE);
    }
    
    // In the China market no panel offers the combine controls. Only the key-ratios panel (index
    // 3) shows the ACC button.
    if (Quadetec.isChinaMarket()) {
      if (index == 0) {

        this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1);
      }
      if (index == 1) {
        this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
        
        this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2);
      }
      if (index == 2) {
        this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
        
        this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3);
      }
      if (index == 3) {
      
        this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
        
        this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
        this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4);
      }
    }
    else {
      // Each panel picks its title and whether the combine controls show from which of the
      // separate and combined lists are empty. The check box is visible only when both lists have
      // items, because only then is there a choice to make.
      if ((index == 0) && (this.statement.getBalanceSheet().getItems().size() == 0) && (this.statement.getCombinedBalanceSheet().getItems().size() == 0)) {

        // When both lists are empty, markets other than US, China and Hong Kong get the combined
        // title and the rest get the plain one. The Taiwan and non-Taiwan branches set the same
        // values.
        if ((false == Quadetec.isUsMarket()) && (false == Quadetec.isChinaMarket()) && (false == SystemUtils.isHongKongMarket(FundamentalView2.currentQuote.getSymbol()))) {
          if (Quadetec.isTaiwanMarket()) {
            this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1_combine);
          }
          else {
            this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1_combine);
          }
        }
        else {
          this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1);
        }
      }
      else if ((index == 0) && (this.statement.getBalanceSheet().getItems().size() != 0) && (this.statement.getCombinedBalanceSheet().getItems().size() == 0)) {

        this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1);
      }
      else if ((index == 0) && (this.statement.getBalanceSheet().getItems().size() == 0) && (this.statement.getCombinedBalanceSheet().getItems().size() != 0)) {

        this.subPanels[0].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1_combine);
      }
      else if ((index == 0) && (this.statement.getBalanceSheet().getItems().size() != 0) && (this.statement.getCombinedBalanceSheet().getItems().size() != 0)) {

        this.subPanels[0].getCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[0].getMainButtonCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[0].getTitle().setText(AppResources.StringRes.income_type1);
      }

      if ((index == 1) && (this.statement.getIncomeStatement().getItems().size() == 0) && (this.statement.getCombinedIncomeStatement().getItems().size() == 0)) {

        if ((false == Quadetec.isUsMarket()) && (false == Quadetec.isChinaMarket()) && (false == SystemUtils.isHongKongMarket(FundamentalView2.currentQuote.getSymbol()))) {
          if (Quadetec.isTaiwanMarket()) {
            this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2_combine);
          }
          else {
            this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2_combine);
          }
        }
        else {
          this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2);
        }
      }
      else if ((index == 1) && (this.statement.getIncomeStatement().getItems().size() != 0) && (this.statement.getCombinedIncomeStatement().getItems().size() == 0)) {

        this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2);
      }
      else if ((index == 1) && (this.statement.getIncomeStatement().getItems().size() == 0) && (this.statement.getCombinedIncomeStatement().getItems().size() != 0)) {

        this.subPanels[1].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[1].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2_combine);
      }
      else if ((index == 1) && (this.statement.getIncomeStatement().getItems().size() != 0) && (this.statement.getCombinedIncomeStatement().getItems().size() != 0)) {

        this.subPanels[1].getCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[1].getMainButtonCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[1].getTitle().setText(AppResources.StringRes.income_type2);
      }

      if ((index == 2) && (this.statement.getCashFlows().getItems().size() == 0) && (this.statement.getCombinedCashFlows().getItems().size() == 0)) {
        if ((false == Quadetec.isUsMarket()) && (false == Quadetec.isChinaMarket()) && (false == SystemUtils.isHongKongMarket(FundamentalView2.currentQuote.getSymbol()))) {
          if (Quadetec.isTaiwanMarket()) {
            this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3_combine);
          }
          else {
            this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3_combine);
          }
        }
        else {
          this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3);
        }
      }
      else if ((index == 2) && (this.statement.getCashFlows().getItems().size() != 0) && (this.statement.getCombinedCashFlows().getItems().size() == 0)) {

        this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3);
      }
      else if ((index == 2) && (this.statement.getCashFlows().getItems().size() == 0) && (this.statement.getCombinedCashFlows().getItems().size() != 0)) {

        this.subPanels[2].getCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[2].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
        this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3_combine);
      }
      else if ((index == 2) && (this.statement.getCashFlows().getItems().size() != 0) && (this.statement.getCombinedCashFlows().getItems().size() != 0)) {

        this.subPanels[2].getCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[2].getMainButtonCheckBox().setVisibility(View.VISIBLE);
        this.subPanels[2].getTitle().setText(AppResources.StringRes.income_type3);
      }

      // The US market always hides the ACC button and uses the US title for key ratios, whatever
      // the lists contain.
      if ((index == 3) && (this.statement.getKeyRatios().getItems().size() == 0) && (this.statement.getCombinedKeyRatios().getItems().size() == 0)) {
        if (Quadetec.isUsMarket()) {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.INVISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4US);
        }
        else if ((false == Quadetec.isChinaMarket()) && (false == SystemUtils.isHongKongMarket(FundamentalView2.currentQuote.getSymbol()))) {
          if (Quadetec.isTaiwanMarket()) {
            this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
            this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4_combine);
          }
          else {
            this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
            this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
            this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4_combine);
          }
        }
        else {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4);
        }
      }
      else if ((index == 3) && (this.statement.getKeyRatios().getItems().size() != 0) && (this.statement.getCombinedKeyRatios().getItems().size() == 0)) {
        if (Quadetec.isUsMarket()) {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.INVISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4US);
        }
        else {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4);
        }
      }
      else if ((index == 3) && (this.statement.getKeyRatios().getItems().size() == 0) && (this.statement.getCombinedKeyRatios().getItems().size() != 0)) {
        if (Quadetec.isUsMarket()) {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.INVISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4US);
        }
        else {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4_combine);
        }
      }
      else if ((index == 3) && (this.statement.getKeyRatios().getItems().size() != 0) && (this.statement.getCombinedKeyRatios().getItems().size() != 0)) {
        if (Quadetec.isUsMarket()) {
          this.subPanels[3].getCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.INVISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.INVISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4US);
        }
        else if (Quadetec.isTaiwanMarket()) {
          this.subPanels[3].getCheckBox().setVisibility(View.VISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.VISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4);
        }
        else {
          this.subPanels[3].getCheckBox().setVisibility(View.VISIBLE);
          this.subPanels[3].getMainButtonCheckBox().setVisibility(View.VISIBLE);
          this.subPanels[3].getButtonAcc().setVisibility(View.VISIBLE);
          this.subPanels[3].getTitle().setText(AppResources.StringRes.income_type4);
        }
      }
    }

    // Clear the old children before rebuilding, so repeated refreshes do not stack views.
    FundamentalView2.this.removeAllViews();
    // This is the default type. An index outside 0..3 keeps it and still runs the rest of the
    // rebuild.
    this.statementType = StatementType.Balance_Sheet;

    switch (index) {
      case 0:
        if ((Quadetec.isUsMarket()) || (Quadetec.isChinaMarket())) {
          this.statementType = StatementType.Balance_Sheet;
        }
        else if ((this.statement.getBalanceSheet().getItems().size() != 0) && (this.statement.getCombinedBalanceSheet().getItems().size() != 0)) {
          // This only ever raises financeCombine to 1 and never clears it. Going back to 0 happens
          // only through the check box and combine button listeners below. Trend products read the
          // main button's selected state; other products read the check box.
          if (Quadetec.isTrendProduct()) {
            if (this.subPanels[0].getMainButtonCheckBox().isSelected()) {
              this.subPanels[0].setFinanceCombine(1);
            }
          }
          else {
            if (this.subPanels[0].getCheckBox().isChecked()) {
              this.subPanels[0].setFinanceCombine(1);
            }
          }

          // Bring the check box and the main button into line with financeCombine, so both
          // controls show the combine state that is actually used to pick the statement type.
          if (this.subPanels[0].getFinanceCombine() == 0) {
            this.subPanels[0].getCheckBox().setChecked(false);
            this.subPanels[0].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.Balance_Sheet;
          }
          else if (this.subPanels[0].getFinanceCombine() == 1) {
            this.subPanels[0].getCheckBox().setChecked(true);
            this.subPanels[0].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.Combine_Balance_Sheet;
          }
        }
        else if (this.statement.getBalanceSheet().getItems().size() == 0) {
          this.statementType = StatementType.Combine_Balance_Sheet;
        }
        else if ((this.statement.getBalanceSheet().getItems().size() != 0) && (this.statement.getCombinedBalanceSheet().getItems().size() == 0)) {
          this.statementType = StatementType.Balance_Sheet;
        }
        break;
      case 1:
        // accPosition indexes the finance string array, so it must stay within that array's
        // bounds. In the branches below, 0 selects the ACC_ variant and 1 the plain one. Any other
        // value leaves the type at Balance_Sheet, except in the China branch, where every nonzero
        // value maps to the plain type.
        this.subPanels[1].getButtonAcc().setText(this.getResources().getStringArray(AppResources.ArrayRes.finance)[this.subPanels[1].getAccPosition()]);

        // The China market ignores the separate and combined list contents and chooses only
        // between the ACC_ and plain types.
        if (Quadetec.isChinaMarket() ) {
          if(this.subPanels[1].getAccPosition()==0){
            this.statementType = StatementType.ACC_Income_Statement;
          }else{  
              this.statementType = StatementType.Income_Statement;
          } 
        }else if ((this.statement.getIncomeStatement().getItems().size() != 0) && (this.statement.getCombinedIncomeStatement().getItems().size() != 0)) {
          if (Quadetec.isTrendProduct()) {
            if(this.subPanels[1].getMainButtonCheckBox().isSelected()) {
              this.subPanels[1].setFinanceCombine(1);
            }
          }
          else {
            if (this.subPanels[1].getCheckBox().isChecked()) {
              this.subPanels[1].setFinanceCombine(1);
            }
          }
          if ((this.subPanels[1].getAccPosition() == 0) && (this.subPanels[1].getFinanceCombine() == 0)) {
            this.subPanels[1].getCheckBox().setChecked(false);
            this.subPanels[1].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.ACC_Income_Statement;
          }
          else if ((this.subPanels[1].getAccPosition() == 0) && (this.subPanels[1].getFinanceCombine() == 1)) {
            this.subPanels[1].getCheckBox().setChecked(true);
            this.subPanels[1].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.ACC_Combine_Income_Statement;
          }
          else if ((this.subPanels[1].getAccPosition() == 1) && (this.subPanels[1].getFinanceCombine() == 0)) {
            this.subPanels[1].getCheckBox().setChecked(false);
            this.subPanels[1].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.Income_Statement;
          }
          else if ((this.subPanels[1].getAccPosition() == 1) && (this.subPanels[1].getFinanceCombine() == 1)) {
            this.subPanels[1].getCheckBox().setChecked(true);
            this.subPanels[1].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.Combine_Income_Statement;
          }
        }
        else if (true == Quadetec.isUsMarket()) {
          if(this.subPanels[1].getAccPosition()==0){
            this.statementType = StatementType.ACC_Income_Statement;
          }else{  
              this.statementType = StatementType.Income_Statement;
          }
        }
        else if (this.statement.getIncomeStatement().getItems().size() == 0) {
          if (this.subPanels[1].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_Combine_Income_Statement;
          }
          else if (this.subPanels[1].getAccPosition() == 1) {
            this.statementType = StatementType.Combine_Income_Statement;
          }
        }
        else if ((this.statement.getIncomeStatement().getItems().size() != 0) && (this.statement.getCombinedIncomeStatement().getItems().size() == 0)) {
          if (this.subPanels[1].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_Income_Statement;
          }
          else if (this.subPanels[1].getAccPosition() == 1) {
            this.statementType = StatementType.Income_Statement;
          }
        }
        break;
      case 2:
        this.subPanels[2].getButtonAcc().setText(this.getResources().getStringArray(AppResources.ArrayRes.finance)[this.subPanels[2].getAccPosition()]);

        if (Quadetec.isChinaMarket() ) {
          if(this.subPanels[2].getAccPosition()==0){
            this.statementType = StatementType.ACC_CashFlows;
          }else{  
              this.statementType = StatementType.CashFlows;
          }
        }else if ((this.statement.getCashFlows().getItems().size() != 0) && (this.statement.getCombinedCashFlows().getItems().size() != 0)) {
          // Unlike panels 0 and 1, this uses the stored financeCombine as it is and does not read
          // the check box or main button first.
          if ((this.subPanels[2].getAccPosition() == 0) && (this.subPanels[2].getFinanceCombine() == 0)) {
            this.subPanels[2].getCheckBox().setChecked(false);
            this.subPanels[2].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.ACC_CashFlows;
          }
          else if ((this.subPanels[2].getAccPosition() == 0) && (this.subPanels[2].getFinanceCombine() == 1)) {
            this.subPanels[2].getCheckBox().setChecked(true);
            this.subPanels[2].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.ACC_Combine_CashFlows;
          }
          else if ((this.subPanels[2].getAccPosition() == 1) && (this.subPanels[2].getFinanceCombine() == 0)) {
            this.subPanels[2].getCheckBox().setChecked(false);
            this.subPanels[2].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.CashFlows;
          }
          else if ((this.subPanels[2].getAccPosition() == 1) && (this.subPanels[2].getFinanceCombine() == 1)) {
            this.subPanels[2].getCheckBox().setChecked(true);
            this.subPanels[2].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.Combine_CashFlows;
          }
        }
        else if (true == Quadetec.isUsMarket()) {
          if(this.subPanels[2].getAccPosition()==0){
            this.statementType = StatementType.ACC_CashFlows;
          }else{  
              this.statementType = StatementType.CashFlows;
          }
        }
        else if (this.statement.getCashFlows().getItems().size() == 0) {
          if (this.subPanels[2].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_Combine_CashFlows;
          }
          else if (this.subPanels[2].getAccPosition() == 1) {
            this.statementType = StatementType.Combine_CashFlows;
          }
        }
        else if ((this.statement.getCashFlows().getItems().size() != 0) && (this.statement.getCombinedCashFlows().getItems().size() == 0)) {
          if (this.subPanels[2].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_CashFlows;
          }
          else if (this.subPanels[2].getAccPosition() == 1) {
            this.statementType = StatementType.CashFlows;
          }
        }
        break;
      case 3:
        this.subPanels[3].getButtonAcc().setText(this.getResources().getStringArray(AppResources.ArrayRes.finance)[this.subPanels[3].getAccPosition()]);

        // In the China market only accPosition 0 and 1 are mapped. Any other value keeps the
        // Balance_Sheet default set above.
        if (Quadetec.isChinaMarket() ) {
          if(this.subPanels[3].getAccPosition()==0){
            this.statementType = StatementType.ACC_Key_Ratios;
          }else if(this.subPanels[3].getAccPosition()==1){  
              this.statementType = StatementType.Key_Ratios;
          }
        }
        else if ((this.statement.getKeyRatios().getItems().size() != 0) && (this.statement.getCombinedKeyRatios().getItems().size() != 0)) {
          // Like panel 2, this uses the stored financeCombine directly. Both a nonzero accPosition
          // and a financeCombine other than 0 or 1 leave the type at Balance_Sheet.
          if ((this.subPanels[3].getAccPosition() == 0) && (this.subPanels[3].getFinanceCombine() == 0)) {
            this.subPanels[3].getCheckBox().setChecked(false);
            this.subPanels[3].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.ACC_Key_Ratios;
          }
          else if ((this.subPanels[3].getAccPosition() == 0) && (this.subPanels[3].getFinanceCombine() == 1)) {
            this.subPanels[3].getCheckBox().setChecked(true);
            this.subPanels[3].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.ACC_Combine_Key_Ratios;
          }
          else if ((this.subPanels[3].getAccPosition() == 1) && (this.subPanels[3].getFinanceCombine() == 0)) {
            this.subPanels[3].getCheckBox().setChecked(false);
            this.subPanels[3].getMainButtonCheckBox().setSelected(false);
            this.statementType = StatementType.Key_Ratios;
          }
          else if ((this.subPanels[3].getAccPosition() == 1) && (this.subPanels[3].getFinanceCombine() == 1)) {
            this.subPanels[3].getCheckBox().setChecked(true);
            this.subPanels[3].getMainButtonCheckBox().setSelected(true);
            this.statementType = StatementType.Combine_Key_Ratios;
          }
        }
        else if (true == Quadetec.isUsMarket()) {
          if(this.subPanels[3].getAccPosition()==0){
            this.statementType = StatementType.ACC_Key_Ratios;
          }else if(this.subPanels[3].getAccPosition()==1){ 
              this.statementType =  StatementType.Key_Ratios;
          }
        }
        else if (this.statement.getKeyRatios().getItems().size() == 0) {
          if (this.subPanels[3].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_Combine_Key_Ratios;
          }
          else if (this.subPanels[3].getAccPosition() == 1) {
            this.statementType = StatementType.Combine_Key_Ratios;
          }
        }
        else if ((this.statement.getKeyRatios().getItems().size() != 0) && (this.statement.getCombinedKeyRatios().getItems().size() == 0)) {
          if (this.subPanels[3].getAccPosition() == 0) {
            this.statementType = StatementType.ACC_Key_Ratios;
          }
          else if (this.subPanels[3].getAccPosition() == 1) {
            this.statementType = StatementType.Key_Ratios;
          }
        }
        break;
      default:
        break;
    }

    // Periods are always loaded from the primary statement. Rows come from compareData in compare
    // mode and from the primary statement otherwise, so the compare column lines up with the
    // primary side's periods.
    loadPeriods(this.statementType, this.statement);

    if (true == TabFragment.buttonsHighlighted) {
      populatePeriods(this.statementType, this.compareData);
    } else {
      populatePeriods(this.statementType, this.statement);
    }

    setbutton(this.statementType);
    bindListeners();
    setType(FundamentalView2.displayMode);
    this.updateDateTitles();
    // The listener is set again on each refresh and replaces the previous one, so only one
    // listener is ever attached to the check box.
    checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Apply the combine state to all four panels and refresh them
        if ((isChecked) && (FundamentalView2.this.getFinanceCombine() == 0)) {
          for(int i=0; i<FundamentalView2.this.subPanels.length; i++) {
              FundamentalView2.this.subPanels[i].checkBox.setChecked(true);
              FundamentalView2.this.subPanels[i].setFinanceCombine(1);
          }
          FundamentalView2.this.subPanels[3].refresh(3);
          FundamentalView2.this.subPanels[1].refresh(1);
          FundamentalView2.this.subPanels[2].refresh(2);
          FundamentalView2.this.subPanels[0].refresh(0);
        }else if(!isChecked && FundamentalView2.this.getFinanceCombine() == 1){
          for(int i=0; i<FundamentalView2.this.subPanels.length; i++) {
            FundamentalView2.this.subPanels[i].checkBox.setChecked(false);
            FundamentalView2.this.subPanels[i].setFinanceCombine(0);
          }
          FundamentalView2.this.subPanels[3].refresh(3);
          FundamentalView2.this.subPanels[1].refresh(1);
          FundamentalView2.this.subPanels[2].refresh(2);
          FundamentalView2.this.subPanels[0].refresh(0);
        }
      }
    });
    
    combineButton.setOnClickListener(new Button.OnClickListener() {

      @Override
      public void onClick(View view) {
        // This is the button version of the check box toggle. Selected state and financeCombine
        // must agree: selected with 1 or unselected with 0. If they disagree, a click does
        // nothing.
        if ((FundamentalView2.this.combineButton.isSelected() == false) && (FundamentalView2.this.getFinanceCombine() == 0)) {
          FundamentalView2.this.combineButton.setText(FundamentalView2.this.getResources().getString(AppResources.StringRes.not_combine));
          
          for(int i=0; i<FundamentalView2.this.subPanels.length; i++){
            FundamentalView2.this.subPanels[i].combineButton.setSelected(true);
            FundamentalView2.this.subPanels[i].setFinanceCombine(1);
          }
          
          FundamentalView2.this.subPanels[3].refresh(3);
          FundamentalView2.this.subPanels[1].refresh(1);
          FundamentalView2.this.subPanels[2].refresh(2);
          FundamentalView2.this.subPanels[0].refresh(0);

        }
        else if ((FundamentalView2.this.combineButton.isSelected() == true) && (FundamentalView2.this.getFinanceCombine() == 1)) {
          FundamentalView2.this.combineButton.setText(FundamentalView2.this.getResources().getString(AppResources.StringRes.combine));
  
          for(int i=0; i<FundamentalView2.this.subPanels.length; i++){
            FundamentalView2.this.subPanels[i].combineButton.setSelected(false);
            FundamentalView2.this.subPanels[i].setFinanceCombine(0);
          }
          
          FundamentalView2.this.subPanels[3].refresh(3);
          FundamentalView2.this.subPanels[1].refresh(1);
          FundamentalView2.this.subPanels[2].refresh(2);
          FundamentalView2.this.subPanels[0].refresh(0);

        }
      }
    });
    // k stays 0 when initView returns null; in that case nothing is registered.
    int k = 0;
    View view_1 = initView(this.statementType);

    // Register the page view once
    if (null != view_1) {
      // Flag k is 1 if an equal view is already in pageViews. This keeps repeated refreshes from
      // adding the same page to the shared list more than once.
      k = 0;
      for (int i=0; i<FinanceFragment.views.size(); ++i) {
        if (true == FinanceFragment.views.get(i).equals(view_1)) {
          k=1;
        }
      }
      if (0 == k) {
        FinanceFragment.views.add(view_1);
      }
    }

    listView.setAdapter(adapter);
    
    // Trend products label the combine button from its selected state at the end of every refresh.
    if(Quadetec.isTrendProduct()){
      if(combineButton.isSelected()== false){
        combineButton.setText(getResources().getString(AppResources.StringRes.not_combine));
      }else{
        combineButton.setText(getResources().getString(AppResources.StringRes.combine));
      }
    }
  }
    private static int slot = 0;
    private static boolean autoSelect = true;
    private Context context = getContext();

    interface SelectionListener {
        void onSelected(int position);
    }

    private void bindListeners() {
        // Runs before the search below, which reads subPanels[0].codeList at the same dateIndex.
        selectQuarter1(statementType, dateIndex);
        // Preselect the second period as the same period one year before the first one
        if (autoSelect && subPanels[0].codeList.size() > 0 && subPanels[0].nameList.size() > 0) {
            if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                // Codes here are read as "semester/year", so index 1 is the year; every entry must
                // contain '/' and a numeric year part or parseInt/split throws. For "Q4/2023" the
                // search looks for "Q4/2022".
                int codeYear = Integer.parseInt(subPanels[0].codeList.get(dateIndex).split("/")[1]);
                String codeSemester = subPanels[0].codeList.get(dateIndex).split("/")[0];
                // Each miss resets slot to 0 and reapplies it, and a match breaks out, so slot
                // ends at the match or 0 if no entry is one year earlier.
                for (int i = 0; i < subPanels[0].nameList.size(); i++) {
                    int nameYear = Integer.parseInt(subPanels[0].nameList.get(i).split("/")[1]);
                    String nameSemester = subPanels[0].nameList.get(i).split("/")[0];
                    if ((codeYear - 1) == nameYear && codeSemester.equals(nameSemester)) {
                        slot = i;
                        selectQuarter2(statementType, slot);
                        break;
                    } else {
                        slot = 0;
                        selectQuarter2(statementType, slot);
                    }
                }
            } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                if (Quadetec.isChinaMarket()) {
                    // Outside the US branch the order is "year/semester", so index 0 is the year;
                    // "2023/Q4" looks for "2022/Q4".
                    int codeYear = Integer.parseInt(subPanels[0].codeList.get(dateIndex).split("/")[0]);
                    String codeSemester = subPanels[0].codeList.get(dateIndex).split("/")[1];
                    for (int i = 0; i < subPanels[0].nameList.size(); i++) {
                        int nameYear = Integer.parseInt(subPanels[0].nameList.get(i).split("/")[0]);
                        String nameSemester = subPanels[0].nameList.get(i).split("/")[1];
                        if ((codeYear - 1) == nameYear && codeSemester.equals(nameSemester)) {
                            slot = i;
                            selectQuarter2(statementType, slot);
                            break;
                        } else {
                            slot = 0;
                            selectQuarter2(statementType, slot);
                        }
                    }
                } else {
                    int codeYear = Integer.parseInt(subPanels[0].codeList.get(dateIndex).split("/")[0]);
                    String codeSemester = subPanels[0].codeList.get(dateIndex).split("/")[1];
                    for (int i = 0; i < subPanels[0].nameList.size(); i++) {
                        int nameYear = Integer.parseInt(subPanels[0].nameList.get(i).split("/")[0]);
                        String nameSemester = subPanels[0].nameList.get(i).split("/")[1];
                        if ((codeYear - 1) == nameYear && codeSemester.equals(nameSemester)) {
                            slot = i;
                            selectQuarter2(statementType, slot);
                            break;
                        } else {
                            slot = 0;
                            selectQuarter2(statementType, slot);
                        }
                    }
                }
            } else {
                int codeYear = Integer.parseInt(subPanels[0].codeList.get(dateIndex).split("/")[0]);
                String codeSemester = subPanels[0].codeList.get(dateIndex).split("/")[1];
                for (int i = 0; i < subPanels[0].nameList.size(); i++) {
                    int nameYear = Integer.parseInt(subPanels[0].nameList.get(i).split("/")[0]);
                    String nameSemester = subPanels[0].nameList.get(i).split("/")[1];
                    if ((codeYear - 1) == nameYear && codeSemester.equals(nameSemester)) {
                        slot = i;
                        selectQuarter2(statementType, slot);
                        break;
                    } else {
                        slot = 0;
                        selectQuarter2(statementType, slot);
                    }
                }
            }
        } else {
            // With autoSelect off or empty lists, the second period keeps the slot stored earlier.
            selectQuarter2(statementType, slot);
        }

        if (Quadetec.isTrendProduct()) {
            periodSpinner.setOnClickListener(new View.OnClickListener() {
                OptionAdapter<String> optionAdapter = new OptionAdapter<>(context, Arrays
                        .asList(getResources().getStringArray(R.array.finance_type)));

                public void onClick(View v) {
                    // Skips showing a dialog when the activity is closing. Context must be an
                    // Activity or the cast throws.
                    if (!((Activity) context).isFinishing()) {
                        optionAdapter.setSelectedPosition(displayMode);
                        optionAdapter.setSelectionListener(new SelectionListener() {
                            public void onSelected(int which) {
                                setType(which);
                                // A manual choice stops later automatic preselection of the second
                                // period.
                                autoSelect = false;
                            }
                        });
                        dialog = new StyledAlertDialogBuilder(context, R.style.BaseDialogTheme)
                                .withListAdapter(optionAdapter, null)
                                .withMessageRes(R.string.income_choose_type)
                                .withNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).build();
                        StyledAlertDialogBuilder.showImmersive(context, dialog);
                        StyledAlertDialogBuilder.styleListView(dialog);
                    }
                }
            });
        } else {
            periodSpinner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!((Activity) context).isFinishing()) {
                        new AlertDialogHelper(context).showSingleChoiceDialog(getResources()
                                .getStringArray(R.array.finance_type), displayMode, getResources()
                                .getString(R.string.income_choose_type),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Unlike the trend-product dialog, this path leaves
                                        // autoSelect unchanged.
                                        setType(which);
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }

        periodSpinner2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!((Activity) context).isFinishing()) {
                    new AlertDialogHelper(context)
                            .showSingleChoiceDialog(getResources().getStringArray(R.array.finance),
                                    tabIndex, getResources()
                                            .getString(R.string.income_choose_type),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            setAccSpinnerContent(which);
                                            dialog.dismiss();
                                        }
                                    });
                }
            }
        });
    }

    private void setbutton(final StatementType type) {
        switch (type) {
            case Balance_Sheet:
            case Combine_Balance_Sheet:
                // Balance sheets hide the second spinner in every market; INVISIBLE keeps its
                // space in the layout.
                periodSpinner2.setVisibility(FakeSpinnerButton.INVISIBLE);
                break;
            case Key_Ratios:
            case Combine_Key_Ratios:
            case ACC_Combine_Key_Ratios:
            case ACC_Key_Ratios:
                if (Quadetec.isUsMarket()) {
                    periodSpinner2.setVisibility(FakeSpinnerButton.INVISIBLE);
                }
                // Key ratios always hide the first spinner, and in the US market the second one
                // too.
                periodSpinner.setVisibility(FakeSpinnerButton.INVISIBLE);
                break;
            case Income_Statement:
            case Combine_Income_Statement:
            case ACC_Combine_Income_Statement:
            case ACC_Income_Statement:
                if (Quadetec.isUsMarket()) {
                    periodSpinner2.setVisibility(FakeSpinnerButton.INVISIBLE);
                }
                break;
            case CashFlows:
            case Combine_CashFlows:
            case ACC_Combine_CashFlows:
            case ACC_CashFlows:
                if (Quadetec.isUsMarket()) {
                    periodSpinner2.setVisibility(FakeSpinnerButton.INVISIBLE);
                }
                break;
        }

        if (Quadetec.isTrendProduct()) {
            compareSpinner.setOnClickListener(new View.OnClickListener() {
                OptionAdapter<String> optionAdapter = new OptionAdapter<>(context, codeList);

                public void onClick(View v) {
                    if (!((Activity) context).isFinishing()) {
                        // The adapter is built once with the listener, so it is refreshed before
                        // each show because codeList can change between clicks.
                        optionAdapter.notifyDataSetChanged();
                        optionAdapter.setSelectedPosition(
                                dateIndex >= codeList.size() ? 0 : dateIndex);
                        optionAdapter.setSelectionListener(new SelectionListener() {
                            public void onSelected(int which) {

                                // The chosen first period is applied to every panel's statement
                                // type.
                                selectQuarter1(subPanels[0].statementType, which);
                                selectQuarter1(subPanels[1].statementType, which);
                                selectQuarter1(subPanels[2].statementType, which);
                                selectQuarter1(subPanels[3].statementType, which);

                                autoSelect = false;
                            }
                        });
                        dialog = new StyledAlertDialogBuilder(context, R.style.BaseDialogTheme)
                                .withListAdapter(optionAdapter, null)
                                .withMessageRes(R.string.income_choose_date)
                                .withNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).build();
                        StyledAlertDialogBuilder.showImmersive(context, dialog);
                        StyledAlertDialogBuilder.styleListView(dialog);
                    }
                }
            });
        } else {
            compareSpinner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!((Activity) context).isFinishing()) {
                        CharSequence[] items = codeList.toArray(new CharSequence[codeList.size()]);
                        int currentIndex = dateIndex >= codeList.size() ? 0 : dateIndex;
                        new AlertDialogHelper(context).showCharSequenceChoiceDialog(items,
                                currentIndex,
                                getResources().getString(R.string.income_choose_date),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        selectQuarter1(subPanels[0].statementType, which);
                                        selectQuarter1(subPanels[1].statementType, which);
                                        selectQuarter1(subPanels[2].statementType, which);
                                        selectQuarter1(subPanels[3].statementType, which);

                                        autoSelect = false;

                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }
        if (Quadetec.isTrendProduct()) {
            buttonQuarter2.setOnClickListener(new View.OnClickListener() {
                OptionAdapter<String> optionAdapter = new OptionAdapter<>(context, nameList);

                public void onClick(View v) {
                    if (!((Activity) context).isFinishing()) {
                        optionAdapter.notifyDataSetChanged();
                        optionAdapter.setSelectedPosition(
                                slot >= nameList.size() ? 0 : slot);
                        optionAdapter.setSelectionListener(new SelectionListener() {
                            public void onSelected(int which) {

                                selectQuarter2(subPanels[0].statementType, which);
                                selectQuarter2(subPanels[1].statementType, which);
                                selectQuarter2(subPanels[2].statementType, which);
                                selectQuarter2(subPanels[3].statementType, which);

                                autoSelect = false;
                            }
                        });
                        dialog = new StyledAlertDialogBuilder(context, R.style.BaseDialogTheme)
                                .withListAdapter(optionAdapter, null)
                                .withMessageRes(R.string.income_choose_date)
                                .withNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).build();
                        StyledAlertDialogBuilder.showImmersive(context, dialog);
                        StyledAlertDialogBuilder.styleListView(dialog);
                    }
                }
            });
        } else {
            buttonQuarter2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!((Activity) context).isFinishing()) {
                        CharSequence[] items = nameList.toArray(new CharSequence[nameList.size()]);
                        int currentIndex = slot >= nameList.size() ? 0 : slot;
                        new AlertDialogHelper(context).showCharSequenceChoiceDialog(items,
                                currentIndex,
                                getResources().getString(R.string.income_choose_date),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        selectQuarter2(subPanels[0].statementType, which);
                                        selectQuarter2(subPanels[1].statementType, which);
                                        selectQuarter2(subPanels[2].statementType, which);
                                        selectQuarter2(subPanels[3].statementType, which);

                                        autoSelect = false;

                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }
        if (!Quadetec.isTrendProduct()) {
            this.firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing while comparison is off or there is no context.
                    if (context == null || !TabFragment.buttonsHighlighted) {
                    } else {
                        Bundle mBundle = new Bundle();
                        // Mode 0 opens the selector for the first stock; both selector launches
                        // here use request code 1.
                        mBundle.putInt("mode", 0);
                        ((Activity) context).startActivityForResult(
                                new Intent(context, Commodityselector_q98.class)
                                        .putExtras(mBundle), 1);

                        // Clear the first stock shortly after the selector has been opened
                        ((Activity) context).runOnUiThread(
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                statement = null;
                                                for (int i = 0; i < subPanels.length; i++) {
                                                    subPanels[i].getButtonStock1().setText("");
                                                    subPanels[i].getAdapter().notifyDataSetChanged();
                                                    subPanels[i].getButtonQuarter1().setText("");
                                                }
                                            }
                                        }, 500);
                                    }
                                }));
                    }
                }
            });
        } else {
            if (Quadetec.isUsMarket()) {
                // In the US trend product this button toggles comparison the same way as
                // imageButton, and on turning it off shows the compare button again.
                this.firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TabFragment.buttonsHighlighted) {
                            for (int i = 0; i < subPanels.length; i++) {
                                subPanels[i].getButtonStock1().setVisibility(View.VISIBLE);
                                subPanels[i].getButtonStock2().setVisibility(View.VISIBLE);
                                // Always true here, since this listener is only installed for the
                                // trend product.
                                if (Quadetec.isTrendProduct()) {
                                    if (!imageButton.isSelected()) {
                                        imageButton.setSelected(true);
                                    }
                                }
                            }
                            TabFragment.buttonsHighlighted = true;
                            preferences = context.getSharedPreferences("tabfragment", context.MODE_PRIVATE);
                            preferences.edit().putBoolean("tred_compard_flag", TabFragment.buttonsHighlighted).commit();
                        } else {
                            for (int i = 0; i < subPanels.length; i++) {
                                subPanels[i].getButtonStock1().setVisibility(View.INVISIBLE);
                                subPanels[i].getButtonStock2().setVisibility(View.INVISIBLE);
                                if (imageButton.isSelected()) {
                                    imageButton.setSelected(false);
                                }
                                if (Quadetec.isUsMarket()) {
                                    subPanels[i].getButtonCompare().setVisibility(View.VISIBLE);
                                }
                            }
                            TabFragment.buttonsHighlighted = false;
                            preferences = context.getSharedPreferences("tabfragment", context.MODE_PRIVATE);
                            preferences.edit().putBoolean("tred_compard_flag", TabFragment.buttonsHighlighted).commit();
                        }
                        loadPeriods(type, statement);
                        if (TabFragment.buttonsHighlighted) {
                            populatePeriods(type, compareData);
                        } else {
                            populatePeriods(type, statement);
                        }
                        selectQuarter2(subPanels[0].statementType, getQButton2());
                        selectQuarter2(subPanels[1].statementType, getQButton2());
                        selectQuarter2(subPanels[2].statementType, getQButton2());
                        selectQuarter2(subPanels[3].statementType, getQButton2());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
        this.secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when there is no context, comparison is off, or getTypePosition()
                // returns 2.
                if (context == null || !TabFragment.buttonsHighlighted
                        || getTypePosition() == 2) {
                } else {
                    // Set before launching; both selectors use request code 1, and in this class
                    // this static flag is the only mark that the compare selector was the one
                    // opened.
                    compareSelectPending = true;
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("mode", 7);
                    ((Activity) context).startActivityForResult(
                            new Intent(context, Commodityselector_q98.class).putExtras(
                                    mBundle), 1);

                    // Clear the compared stock shortly after the selector has been opened
                    ((Activity) context)
                            .runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            compareData = null;
                                            for (int i = 0; i < subPanels.length; i++) {
                                                subPanels[i].getButtonStock2().setText("");
                                                subPanels[i].getAdapter().notifyDataSetChanged();
                                                subPanels[i].getButtonQuarter2().setText("");
                                            }
                                        }
                                    }, 500);
                                }
                            }));
                }
            }
        });

        // Toggles comparison mode; the new state is written to TabFragment.buttonsHighlighted and
        // to the "tabfragment" preferences.
        this.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TabFragment.buttonsHighlighted) {
                    for (int i = 0; i < subPanels.length; i++) {
                        subPanels[i].getButtonStock1().setVisibility(View.VISIBLE);
                        subPanels[i].getButtonStock2().setVisibility(View.VISIBLE);
                        if (Quadetec.isTrendProduct()) {
                            if (!imageButton.isSelected()) {
                                imageButton.setSelected(true);
                            }
                            if (Quadetec.isUsMarket()) {
                                subPanels[i].getButtonCompare().setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    TabFragment.buttonsHighlighted = true;
                    preferences = context
                            .getSharedPreferences("tabfragment", context.MODE_PRIVATE);
                    // commit() writes synchronously so the stored flag matches the toggle before
                    // the periods are rebuilt.
                    preferences
                            .edit()
                            .putBoolean(
                                    "tred_compard_flag", TabFragment.buttonsHighlighted)
                            .commit();
                    // Same as (!isUsMarket() && displayMode == 2): outside the US, turning
                    // comparison on from display mode 2 switches back to mode 0.
                    if (!(Quadetec.isUsMarket() || (displayMode != 2))) {
                        displayMode = 0;
                        setType(displayMode);
                    }
                } else {
                    for (int i = 0; i < subPanels.length; i++) {
                        if (Quadetec.isTrendProduct()) {
                            subPanels[i].getButtonStock1().setVisibility(View.INVISIBLE);
                            subPanels[i].getButtonStock2().setVisibility(View.INVISIBLE);
                            if (imageButton.isSelected()) {
                                imageButton.setSelected(false);
                            }
                        } else {
                            // Outside the trend product the stock buttons are removed from layout
                            // (GONE) rather than just hidden.
                            subPanels[i].getButtonStock1().setVisibility(View.GONE);
                            subPanels[i].getButtonStock2().setVisibility(View.GONE);
                        }
                    }
                    TabFragment.buttonsHighlighted = false;
                    preferences = context
                            .getSharedPreferences("tabfragment", context.MODE_PRIVATE);
                    preferences
                            .edit()
                            .putBoolean(
                                    "tred_compard_flag", TabFragment.buttonsHighlighted)
                            .commit();
                }
                // loadPeriods always takes the first stock; populatePeriods takes the compared
                // stock's data while comparing, the first stock's otherwise.
                loadPeriods(type, statement);
                if (TabFragment.buttonsHighlighted) {
                    populatePeriods(type, compareData);
                } else {
                    populatePeriods(type, statement);
                }
                // Reapplies the stored second period to all four panels against the rebuilt lists.
                selectQuarter2(subPanels[0].statementType, getQButton2());
                selectQuarter2(subPanels[1].statementType, getQButton2());
                selectQuarter2(subPanels[2].statementType, getQButton2());
                selectQuarter2(subPanels[3].statementType, getQButton2());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private View initView(final StatementType type) {
        // Uses the current activity when the view was built with a non-Activity context.
        Activity act = context instanceof Activity ? (Activity) context : Quadetec.currentActivity();
        adapter = new ReportAdapter(type, act);
        // contentView must already be inflated; the list view is taken from it.
        listView = (ListView) contentView.findViewById(R.id.FA_ListView);
        return contentView;
    }

    private String formatCellForType(int row, int col, FinancialStatements data, StatementType type) {
        // No data for a side shows the placeholder in every cell.
        if (data == null) {
            return "----";
        }

        switch (type) {
            case Balance_Sheet:
                if (data.getBalanceSheet().getRecords().size() <= row) {
                    return "----";
                }
                return formatCell(row, col, data);
            case Combine_Balance_Sheet:
                // Combined balance sheet bounds are checked on the combined records and its cells
                // come from getBalanceSheetValue.
                if (data.getCombinedBalanceSheet().getRecords().size() <= row) {
                    return "----";
                }
                return getBalanceSheetValue(row, col, data);
            // Every other statement type is bounded and formatted by the plain balance sheet
            // records.
            default:
                if (data.getBalanceSheet().getRecords().size() <= row) {
                    return "----";
                }
                return formatCell(row, col, data);
        }
    }

    private String formatCell(int items, int pos, FinancialStatements data) {
        int size = data.getBalanceSheet().getRecords().size();
        FinancialStatements.BalanceSheet2.BalanceRecord balanceRecord =
                (FinancialStatements.BalanceSheet2.BalanceRecord) data.getBalanceSheet().getRecords().get(size - items - 1);
        switch (pos) {
            case 0:
                // Values are shown in millions, e.g. 2,500,000,000 becomes 2500.0 before
                // formatting.
                return PriceFormatter.formatAmount(balanceRecord.getLineItem0() / 1000000f);
            case 1:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem1() / 1000000f);
            case 2:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem2() / 1000000f);
            case 3:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem3() / 1000000f);
            case 4:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem4() / 1000000f);
            case 5:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem5() / 1000000f);
            case 6:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem6() / 1000000f);
            case 7:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem7() / 1000000f);
            case 8:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem8() / 1000000f);
            case 9:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem9() / 1000000f);
            case 10:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem10() / 1000000f);
            case 11:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem11() / 1000000f);
            case 12:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem12() / 1000000f);
            case 13:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem13() / 1000000f);
            case 14:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem14() / 1000000f);
            case 15:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem15() / 1000000f);
            // Any column outside 0..15 shows the placeholder.
            default:
                return "----";
        }
    }
    /**
     * Reads from getCashFlowStatement's items, counting back from the end, so quarter 0 is the
     * last item. Example: with 8 items, quarter 2 reads index 5. This method checks no bounds, so
     * quarter must be in 0..size-1 or get throws. The value is divided in float, so 2,500,000
     * becomes 2.5. Any stockId outside 0..15 returns "----".
     */
    private String getBalanceSheetValue(int quarter, int stockId, FinancialStatements statement) {
        String text = "----";
        BalanceSheetItem item = statement.getCashFlowStatement().getItems().get(statement.getCashFlowStatement().getItems().size() - quarter - 1);

        switch (stockId) {
            case 0:
                text = PriceFormatter.formatAmount(item.getRow0() / 1E06F);
                break;
            case 1:
                text = PriceFormatter.formatAmount(item.getRow1() / 1E06F);
                break;
            case 2:
                text = PriceFormatter.formatAmount(item.getRow2() / 1E06F);
                break;
            case 3:
                text = PriceFormatter.formatAmount(item.getRow3() / 1E06F);
                break;
            case 4:
                text = PriceFormatter.formatAmount(item.getRow4() / 1E06F);
                break;
            case 5:
                text = PriceFormatter.formatAmount(item.getRow5() / 1E06F);
                break;
            case 6:
                text = PriceFormatter.formatAmount(item.getRow6() / 1E06F);
                break;
            case 7:
                text = PriceFormatter.formatAmount(item.getRow7() / 1E06F);
                break;
            case 8:
                text = PriceFormatter.formatAmount(item.getRow8() / 1E06F);
                break;
            case 9:
                text = PriceFormatter.formatAmount(item.getRow9() / 1E06F);
                break;
            case 10:
                text = PriceFormatter.formatAmount(item.getRow10() / 1E06F);
                break;
            case 11:
                text = PriceFormatter.formatAmount(item.getRow11() / 1E06F);
                break;
            case 12:
                text = PriceFormatter.formatAmount(item.getRow12() / 1E06F);
                break;
            case 13:
                text = PriceFormatter.formatAmount(item.getRow13() / 1E06F);
                break;
            case 14:
                text = PriceFormatter.formatAmount(item.getRow14() / 1E06F);
                break;
            case 15:
                text = PriceFormatter.formatAmount(item.getRow15() / 1E06F);
                break;
        }
        return text;
    }

    /**
     * A null statement gives "----". Every statement type takes the same path. The size check is
     * made on the ratio items list, which is the same list getCashFlowValue indexes, so quarter is
     * always in range when it is called.
     */
    private String getBalanceSheetCell(int quarter, int stockId, FinancialStatements statement, StatementType statementType) {
        if (statement == null) {
            return "----";
        } else {
            switch (statementType) {

                case Balance_Sheet:
                    if (statement.getRatioItems().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getCashFlowValue(quarter, stockId, statement);

                default:
                    if (statement.getRatioItems().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getCashFlowValue(quarter, stockId, statement);
            }
        }

    }
    /**
     * Indexes ratio items from the end, with quarter 0 as the last item. The caller must ensure
     * quarter is less than the list size. Division by 1E06 runs in double and is narrowed to float
     * for formatAmount. Any stockId outside 0..15 returns "----".
     */
    private String getCashFlowValue(int quarter, int stockId, FinancialStatements statement){
        String text = "----";
        CashFlowItem item = statement.getRatioItems().getItems().get(statement.getRatioItems().getItems().size() - quarter - 1);
        switch (stockId) {
            case 0:
                text = PriceFormatter.formatAmount((float) (item.getRow0() / 1E06));
                break;
            case 1:
                text = PriceFormatter.formatAmount((float) (item.getRow1() / 1E06));
                break;
            case 2:
                text = PriceFormatter.formatAmount((float) (item.getRow2() / 1E06));
                break;
            case 3:
                text = PriceFormatter.formatAmount((float) (item.getRow3() / 1E06));
                break;
            case 4:
                text = PriceFormatter.formatAmount((float) (item.getRow4() / 1E06));
                break;
            case 5:
                text = PriceFormatter.formatAmount((float) (item.getRow5() / 1E06));
                break;
            case 6:
                text = PriceFormatter.formatAmount((float) (item.getRow6() / 1E06));
                break;
            case 7:
                text = PriceFormatter.formatAmount((float) (item.getRow7() / 1E06));
                break;
            case 8:
                text = PriceFormatter.formatAmount((float) (item.getRow8() / 1E06));
                break;
            case 9:
                text = PriceFormatter.formatAmount((float) (item.getRow9() / 1E06));
                break;
            case 10:
                text = PriceFormatter.formatAmount((float) (item.getRow10() / 1E06));
                break;
            case 11:
                text = PriceFormatter.formatAmount((float) (item.getRow11() / 1E06));
                break;
            case 12:
                text = PriceFormatter.formatAmount((float) (item.getRow12() / 1E06));
                break;
            case 13:
                text = PriceFormatter.formatAmount((float) (item.getRow13() / 1E06));
                break;
            case 14:
                text = PriceFormatter.formatAmount((float) (item.getRow14() / 1E06));
                break;
            case 15:
                text = PriceFormatter.formatAmount((float) (item.getRow15() / 1E06));
                break;
        }
        return text;
    }
    /**
     * A null statement gives "----". The bound is checked on the US balance sheet items, which is
     * the list getKeyRatioValue indexes. Every statement type takes the same path.
     */
    private String getCashFlowCell(int quarter, int stockId, FinancialStatements statement, StatementType statementType) {
        if (statement == null) {
            return "----";
        } else {
            switch (statementType) {

                case Balance_Sheet:
                    if (statement.getUsBalanceSheet().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getKeyRatioValue(quarter, stockId, statement);

                default:
                    if (statement.getUsBalanceSheet().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getKeyRatioValue(quarter, stockId, statement);
            }
        }

    }
    /**
     * Indexes the US balance sheet items from the end, with quarter 0 as the last item. This
     * method has 30 rows, so stockId 0..29 is valid; anything else returns "----".
     */
    private String getKeyRatioValue(int quarter, int stockId, FinancialStatements statement) {
        String text = "----";
        AdjustedBalanceSheetItem item = statement.getUsBalanceSheet().getItems().get(statement.getUsBalanceSheet().getItems().size() - quarter - 1);
        switch (stockId) {
            case 0:
                text = PriceFormatter.formatAmount((float) (item.getRow0() / 1E06));
                break;
            case 1:
                text = PriceFormatter.formatAmount((float) (item.getRow1() / 1E06));
                break;
            case 2:
                text = PriceFormatter.formatAmount((float) (item.getRow2() / 1E06));
                break;
            case 3:
                text = PriceFormatter.formatAmount((float) (item.getRow3() / 1E06));
                break;
            case 4:
                text = PriceFormatter.formatAmount((float) (item.getRow4() / 1E06));
                break;
            case 5:
                text = PriceFormatter.formatAmount((float) (item.getRow5() / 1E06));
                break;
            case 6:
                text = PriceFormatter.formatAmount((float) (item.getRow6() / 1E06));
                break;
            case 7:
                text = PriceFormatter.formatAmount((float) (item.getRow7() / 1E06));
                break;
            case 8:
                text = PriceFormatter.formatAmount((float) (item.getRow8() / 1E06));
                break;
            case 9:
                text = PriceFormatter.formatAmount((float) (item.getRow9() / 1E06));
                break;
            case 10:
                text = PriceFormatter.formatAmount((float) (item.getRow10() / 1E06));
                break;
            case 11:
                text = PriceFormatter.formatAmount((float) (item.getRow11() / 1E06));
                break;
            case 12:
                text = PriceFormatter.formatAmount((float) (item.getRow12() / 1E06));
                break;
            case 13:
                text = PriceFormatter.formatAmount((float) (item.getRow13() / 1E06));
                break;
            case 14:
                text = PriceFormatter.formatAmount((float) (item.getRow14() / 1E06));
                break;
            case 15:
                text = PriceFormatter.formatAmount((float) (item.getRow15() / 1E06));
                break;
            case 16:
                text = PriceFormatter.formatAmount((float) (item.getRow16() / 1E06));
                break;
            case 17:
                text = PriceFormatter.formatAmount((float) (item.getRow17() / 1E06));
                break;
            case 18:
                text = PriceFormatter.formatAmount((float) (item.getRow18() / 1E06));
                break;
            case 19:
                text = PriceFormatter.formatAmount((float) (item.getRow19() / 1E06));
                break;
            case 20:
                text = PriceFormatter.formatAmount((float) (item.getRow20() / 1E06));
                break;
            case 21:
                text = PriceFormatter.formatAmount((float) (item.getRow21() / 1E06));
                break;
            case 22:
                text = PriceFormatter.formatAmount((float) (item.getRow22() / 1E06));
                break;
            case 23:
                text = PriceFormatter.formatAmount((float) (item.getRow23() / 1E06));
                break;
            case 24:
                text = PriceFormatter.formatAmount((float) (item.getRow24() / 1E06));
                break;
            case 25:
                text = PriceFormatter.formatAmount((float) (item.getRow25() / 1E06));
                break;
            case 26:
                text = PriceFormatter.formatAmount((float) (item.getRow26() / 1E06));
                break;
            case 27:
                text = PriceFormatter.formatAmount((float) (item.getRow27() / 1E06));
                break;
            case 28:
                text = PriceFormatter.formatAmount((float) (item.getRow28() / 1E06));
                break;
            case 29:
                text = PriceFormatter.formatAmount((float) (item.getRow29() / 1E06));
                break;
        }
        return text;
    }
    /**
     * A null statement gives "----". The two combined types check the combined income list, while
     * ACC_Income_Statement checks the plain income list. Every other type, including the balance
     * sheet, cash flow and ratio types, is bounded and computed as Income_Statement.
     */
    private String getStatementCell(int quarter, int stockId, FinancialStatements statement, StatementType statementType) {
        if (statement == null) {
            return "----";
        } else {
            switch (statementType) {

                case Income_Statement:
                    if (statement.getIncomeStatement().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getQuarterlyIncomeValue(quarter, stockId, statement);

                case  Combine_Income_Statement:
                    if (statement.getCombinedIncomeStatement().getItems().size() <= quarter) {
                        return "----";
                    }
                    return formatBalanceCell(quarter,stockId,statement);

                case  ACC_Combine_Income_Statement:
                    if (statement.getCombinedIncomeStatement().getItems().size() <= quarter) {
                        return "----";
                    }
                    return formatSummaryCell(quarter,stockId, statement);

                case ACC_Income_Statement:
                    if (statement.getIncomeStatement().getItems().size() <= quarter) {
                        return "----";
                    }
                    return formatMetricCell(quarter,stockId, statement);
                default:
                    if (statement.getIncomeStatement().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getQuarterlyIncomeValue(quarter, stockId, statement);

            }
        }
    }
    /**
     * Returns the amount for one quarter. Items count back from the end of the income list, so
     * quarter 0 is the last item. Rows 0 to 13 show this item minus the nearest earlier item from
     * the same ROC year with a lower quarter. Example: 30,000,000 in this item and 18,000,000 in
     * the earlier one show as 30.0 - 18.0 = 12.0. Any stockId outside 0..15 returns "----".
     */
    private String getQuarterlyIncomeValue(int quarter, int stockId, FinancialStatements statement){
        String text = "----";
        IncomeStatementItem lastItem =  statement.getIncomeStatement().getItems().get(statement.getIncomeStatement().getItems().size() - quarter - 1);
        int lastYear = Integer.parseInt(PriceFormatter.formatDate(lastItem.getDate(), PriceFormatter.DateFormat.ROC_Y));
        // Only the character at index 1 of the Q text is parsed. That text must be at least two
        // characters long with a digit there, or substring or parseInt throws. The same holds at
        // the matching line inside the loop.
        int lastQuarter = Integer.parseInt(PriceFormatter.formatDate(lastItem.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
        // month is packed into bits 5..8 of the date
        int lastMonth = toQuarter((lastItem.getDate() >> 5) & 0xF);

        //find the previous item for calculate quarter
        IncomeStatementItem item = null;
        // The search starts at lastItem itself, which never matches because its quarter is not
        // lower than lastQuarter, and then walks toward index 0. If it reaches -1 without a match,
        // item stays null. Unless lastMonth is already 1, every differenced row then shows "----".
        int yearIndex = statement.getIncomeStatement().getItems().size() - quarter - 1;
        while(yearIndex >=0)
        {
            String year = PriceFormatter.formatDate(statement.getIncomeStatement().getItems().get(yearIndex).getDate(), PriceFormatter.DateFormat.ROC_Y);
            String quarterStr = PriceFormatter.formatDate(statement.getIncomeStatement().getItems().get(yearIndex).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
            // Reaching an item from an earlier year means this year has no earlier quarter, so
            // lastMonth is forced to 1 and the raw value is shown. The equal-year test compares
            // text, so it matches only when ROC_Y yields exactly the digits of String.valueOf of
            // the parsed year.
            if (Integer.parseInt(year) < lastYear) {
                lastMonth = 1;
                break;
            } else if (year.equals(String.valueOf(lastYear)) && Integer.parseInt(quarterStr) < lastQuarter) {
                item = statement.getIncomeStatement().getItems().get(yearIndex);
                break;
            }
            yearIndex = yearIndex - 1;
        }

        switch (stockId) {
            case 0:
                // lastMonth equal to 1, whether returned by toQuarter or set by the loop, shows
                // lastItem's value unchanged. If the earlier item holds NaN for a row, the
                // unchanged value is shown as well, so a missing earlier figure never turns the
                // result into NaN.
                if (lastMonth == 1) {
                    text = PriceFormatter.formatAmount(lastItem.getRow0() / 1E06F);
                } else if (item != null) {
                    if (Float.isNaN(item.getRow0())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow0() / 1E06F);
                    } else {
                        // Both amounts are scaled to millions and passed through roundAmount
                        // before they are subtracted. Row 13 below skips both the scaling and the
                        // rounding.
                        float value = PriceFormatter.roundAmount(lastItem.getRow0() / 1E06F) - PriceFormatter.roundAmount(item.getRow0() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 1:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow1() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow1())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow1() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow1() / 1E06F) - PriceFormatter.roundAmount(item.getRow1() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 2:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow2() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow2())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow2() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow2() / 1E06F) - PriceFormatter.roundAmount(item.getRow2() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 3:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow3() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow3())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow3() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow3() / 1E06F) - PriceFormatter.roundAmount(item.getRow3() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 4:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow4() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow4())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow4() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow4() / 1E06F) - PriceFormatter.roundAmount(item.getRow4() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 5:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow5() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow5())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow5() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow5() / 1E06F) - PriceFormatter.roundAmount(item.getRow5() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 6:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow6() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow6())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow6() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow6() / 1E06F) - PriceFormatter.roundAmount(item.getRow6() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 7:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow7() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow7())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow7() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow7() / 1E06F) - PriceFormatter.roundAmount(item.getRow7() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 8:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow8() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow8())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow8() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow8() / 1E06F) - PriceFormatter.roundAmount(item.getRow8() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 9:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow9() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow9())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow9() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow9() / 1E06F) - PriceFormatter.roundAmount(item.getRow9() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 10:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow10() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow10())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow10() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow10() / 1E06F) - PriceFormatter.roundAmount(item.getRow10() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 11:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow11() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow11())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow11() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow11() / 1E06F) - PriceFormatter.roundAmount(item.getRow11() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 12:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow12() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow12())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow12() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow12() / 1E06F) - PriceFormatter.roundAmount(item.getRow12() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            // Row 13 is formatted with formatNumber in its own units, not in millions, and its
            // difference is taken on the raw floats.
            case 13:
                if (lastMonth == 1)
                    text = PriceFormatter.formatNumber(lastItem.getRow13());


                else if (item != null) {
                    if (Float.isNaN(item.getRow13())) {
                        text = PriceFormatter.formatNumber(lastItem.getRow13());
                    } else {
                        float value = lastItem.getRow13() - item.getRow13();
                        text = PriceFormatter.formatNumber(value);
                    }
                }
                break;

            // Row 14 is never differenced. It uses currentQuote's price type, so currentQuote must
            // be set before this row is drawn or the call throws a NullPointerException.
            case 14:


                text = PriceFormatter.formatPrice(currentQuote.getKey(), lastItem.getRow14());


                break;
            // Row 15 is the ratio of row 14 to row 13 from lastItem alone. A ratio of 0/0 or NaN
            // input gives NaN, and a nonzero value over zero gives an infinity. Both show "----".
            case 15:
                if ((!Float.isNaN(lastItem.getRow14() / (lastItem.getRow13())))
                        && !(Float.isInfinite(lastItem.getRow14() / (lastItem.getRow13())))) {
                    if (lastItem.getRow14() / (lastItem.getRow13()) >= 0) {

                        // Math.floor truncates toward negative infinity at two decimals. For
                        // example, 12.3456 becomes 12.34 and -1.234 becomes -1.24. String.format
                        // uses the default locale, so the decimal separator follows the device.
                        text = String
                                .format("%.2f",
                                        Math.floor(lastItem.getRow14()
                                                / (lastItem.getRow13()) * 100) / 100);
                    } else {

                        text =  String
                                .format("%.2f",
                                        Math.floor(lastItem.getRow14()
                                                / (lastItem.getRow13()) * 100) / 100);
                    }

                } else {
                    text =  "----";
                }
                break;
        }
        return text;
    }
    private static int savedIndex;
    FinancialStatements currentStatements;
    MainButton leftButton;
    MainButton rightButton;
    FakeSpinnerButton firstSpinner;
    FakeSpinnerButton secondSpinner;

    interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    // Shows the difference from the previous entry of the same year, or the raw value
    // when the entry is the first period of its year.
    private String formatBalanceCell(int row, int column,
            FinancialStatements statements) {
        // Divides by 1E06F so that amounts in columns 0 to 12 are shown in millions.
        int size = statements.getBalanceSheet().getEntries()
                .size();
        List<BalanceEntry> list = statements
                .getBalanceSheet().getEntries();
        int tmpQuarter = 0;
        int currentSeason = 0;
        int currentYear = 0;
        BalanceEntry entry;
        BalanceEntry last = null;
        
        // Row 0 maps to the last entry, so rows count back from the newest period. Row must be
        // below the entry count, because the list read here is not bounds-checked.
        entry = list.get(size - row - 1);
        // Seeds tmpQuarter from the four bits starting at bit 5 of the packed date. If toQuarter
        // yields 1, the raw value is shown even when an earlier entry of the same year exists.
        tmpQuarter = toQuarter((entry.getDate() >> 5) & 0xF);
        String tmpYear = PriceFormatter.formatDate(
                entry.getDate(), DateFormat.ROC_Y);
        currentYear = Integer.parseInt(tmpYear);
        // Takes the single character at index 1 of the quarter text. It must be a digit, or
        // parseInt throws.
        String tmpSeason = PriceFormatter
                .formatDate(entry.getDate(), DateFormat.Q)
                .substring(1, 2);
        currentSeason = Integer.parseInt(tmpSeason);
        
        // Walks from the entry toward lower indices, so the list must be sorted oldest first. The
        // first step looks at the entry itself; its season is not lower than its own, so it never
        // matches and the walk moves on.
        for (int i = size - row - 1; i >= 0; i--) {
            tmpYear = PriceFormatter
                    .formatDate((list.get(i)).getDate(),
                            DateFormat.ROC_Y);
            tmpSeason = PriceFormatter
                    .formatDate((list.get(i)).getDate(),
                            DateFormat.Q)
                    .substring(1, 2);
            // An older year reached before any earlier season of the same year means the entry is
            // the first period of its year. Setting tmpQuarter to 1 makes every differencing
            // column show the raw value.
            if (Integer.parseInt(tmpYear) < currentYear) {
                tmpQuarter = 1;
                break;
            }
            // The nearest earlier season of the same year becomes the base for the difference. If
            // the walk ends without a match, tmpQuarter keeps the value from toQuarter, and last
            // stays null.
            if (tmpYear.equals(String.valueOf(currentYear))
                    && Integer.parseInt(tmpSeason) < currentSeason) {
                last = (list.get(i));
                break;
            }
        }
        
        switch (column) {
        case 0:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn0()
                        / 1E06F);
            } else {
                if (last != null) {
                    // A NaN in the earlier period would make the difference NaN, so the entry's
                    // own value is shown instead.
                    if (Float.isNaN(last.getColumn0())) {
                        return PriceFormatter.formatAmount(entry.getColumn0()
                                / 1E06F);
                    }
                    // Example: 1,800,000,000 now and 1,200,000,000 in the earlier season of the
                    // same year show as 1800 - 1200 = 600. Each side goes through roundAmount
                    // before subtracting, so the difference is taken between rounded figures
                    // rather than raw floats.
                    return PriceFormatter.formatAmount(PriceFormatter.roundAmount(entry.getColumn0()
                            / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn0()
                                    / 1E06F));
                }
                // Not the first period of its year, but no earlier season of that year was found,
                // so there is nothing to subtract.
                return "----";
            }
        case 1:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn1()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn1())) {
                        return PriceFormatter.formatAmount(entry.getColumn1()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn1()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn1()
                                    / 1E06F));
                }
                return "----";
            }
        case 2:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn2()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn2())) {
                        return PriceFormatter.formatAmount(entry.getColumn2()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn2()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn2()
                                    / 1E06F));
                }
                return "----";
            }
        case 3:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn3()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn3())) {
                        return PriceFormatter.formatAmount(entry.getColumn3()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn3()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn3()
                                    / 1E06F));
                }
                return "----";
            }
        case 4:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn4()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn4())) {
                        return PriceFormatter.formatAmount(entry.getColumn4()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn4()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn4()
                                    / 1E06F));
                }
                return "----";
            }
        case 5:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn5()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn5())) {
                        return PriceFormatter.formatAmount(entry.getColumn5()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn5()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn5()
                                    / 1E06F));
                }
                return "----";
            }
        case 6:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn6()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn6())) {
                        return PriceFormatter.formatAmount(entry.getColumn6()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn6()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn6()
                                    / 1E06F));
                }
                return "----";
            }
        case 7:
            if (tmpQuarter == 1) {

                return PriceFormatter.formatAmount(entry.getColumn7()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn7())) {
                        return PriceFormatter.formatAmount(entry.getColumn7()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn7()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn7()
                                    / 1E06F));
                }
                return "----";
            }
        case 8:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn8()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn8())) {
                        return PriceFormatter.formatAmount(entry.getColumn8()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn8()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn8()
                                    / 1E06F));
                }
                return "----";
            }
        case 9:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn9()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn9())) {
                        return PriceFormatter.formatAmount(entry.getColumn9()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn9()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn9()
                                    / 1E06F));
                }
                return "----";
            }
        case 10:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn10()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn10())) {
                        return PriceFormatter.formatAmount(entry.getColumn10()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn10()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn10()
                                    / 1E06F));
                }
                return "----";
            }
        case 11:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn11()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn11())) {
                        return PriceFormatter.formatAmount(entry.getColumn11()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn11()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn11()
                                    / 1E06F));
                }
                return "----";
            }
        case 12:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn12()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn12())) {
                        return PriceFormatter.formatAmount(entry.getColumn12()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn12()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn12()
                                    / 1E06F));
                }
                return "----";
            }
        case 13:
            if (tmpQuarter == 1) {

                return PriceFormatter.formatNumber(entry.getColumn13());
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn13())) {
                        return PriceFormatter.formatNumber(entry.getColumn13());
                    }
                    // Column 13 is neither scaled to millions nor rounded before subtracting,
                    // unlike columns 0 to 12.
                    return PriceFormatter.formatNumber(entry.getColumn13()
                            - last.getColumn13());
                }
                return "----";
            }
        case 14:
            // Column 14 always shows the entry's own value, even for later periods. The static
            // currentQuote must be set before this column is drawn, or getPriceFormat is called on
            // null.
            return PriceFormatter.formatPrice(
                    currentQuote.getKey(), entry.getColumn14());
        case 15:
            // Column 15 is column 14 divided by column 13 for this entry alone. A zero divisor
            // gives infinity, and 0/0 or a NaN input gives NaN; both show "----".
            if (!Float.isNaN(entry.getColumn14()
                    / entry.getColumn13())
                    && !Float.isInfinite(entry.getColumn14()
                            / entry.getColumn13())) {
                if ((entry.getColumn14() / entry.getColumn13()) >= 0) {
                    // Floors to two decimals: 12.347 shows as 12.34 and -1.231 as -1.24. Negatives
                    // therefore move away from zero. %.2f uses the default locale's decimal
                    // separator.
                    return String.format("%.2f",
                        Math.floor((entry.getColumn14() / entry.getColumn13()) * 100) / 100);
                } else {
                    return String.format("%.2f",
                        Math.floor((entry.getColumn14() / entry.getColumn13()) * 100) / 100);
                }
            }
            return "----";
        }
        // Columns outside 0 to 15 show the placeholder.
        return "----";
    }

    /**
     * Same column layout as formatBalanceCell, but every column shows the entry's own value with
     * no differencing. Row must be below the balance sheet entry count.
     */
    private String formatSummaryCell(int row, int column, FinancialStatements statements) {
        
        int size = statements.getBalanceSheet().getEntries()
                .size();
        List<BalanceEntry> list = statements
                .getBalanceSheet().getEntries();
        BalanceEntry entry;
        
        entry = list.get(size - row - 1);
        
        switch (column) {
        case 0:
            return PriceFormatter.formatAmount(entry.getColumn0()
                    / 1E06F);

        case 1:
            return PriceFormatter.formatAmount(entry.getColumn1()
                    / 1E06F);
            
        case 2:
            return PriceFormatter.formatAmount(entry.getColumn2()
                    / 1E06F);
            
        case 3:
            return PriceFormatter.formatAmount(entry.getColumn3()
                    / 1E06F);

        case 4:
            return PriceFormatter.formatAmount(entry.getColumn4()
                    / 1E06F);
            
        case 5:
            return PriceFormatter.formatAmount(entry.getColumn5()
                    / 1E06F);
        
        case 6:
            return PriceFormatter.formatAmount(entry.getColumn6()
                    / 1E06F);

        case 7:
            return PriceFormatter.formatAmount(entry.getColumn7()
                    / 1E06F);
        case 8:
            return PriceFormatter.formatAmount(entry.getColumn8()
                    / 1E06F);
        case 9:
            return PriceFormatter.formatAmount(entry.getColumn9()
                    / 1E06F);
        case 10:
            return PriceFormatter.formatAmount(entry.getColumn10()
                    / 1E06F);
        case 11:
            return PriceFormatter.formatAmount(entry.getColumn11()
                    / 1E06F);
        case 12:
            return PriceFormatter.formatAmount(entry.getColumn12()
                    / 1E06F);
        case 13:
            return PriceFormatter.formatNumber(entry.getColumn13());
        case 14:
            return PriceFormatter.formatPrice(
                    currentQuote.getKey(), entry.getColumn14());
        case 15:
            if (!Float.isNaN(entry.getColumn14()
                    / entry.getColumn13())
                    && !Float.isInfinite(entry.getColumn14()
                            / entry.getColumn13())) {
                if ((entry.getColumn14() / entry.getColumn13()) >= 0) {
                    return String.format("%.2f",
                        Math.floor((entry.getColumn14() / entry.getColumn13()) * 100) / 100);
                } else {
                    return String.format("%.2f",
                        Math.floor((entry.getColumn14() / entry.getColumn13()) * 100) / 100);
                }
            }
            return "----";
        }
        return "----";
    }
    
    /**
     * Same column layout, read from the income statement entries. Row 0 is the last entry, and row
     * must be below the entry count.
     */
    private String formatMetricCell(int row, int column, FinancialStatements statements) {
        
        int size = statements.getIncomeStatement().getEntries()
                .size();
        List<IncomeStatementItem> list = statements
                .getIncomeStatement().getEntries();
        IncomeStatementItem item;
        
        item = list.get(size - row - 1);
        switch (column) {
        case 0:
            return PriceFormatter.formatAmount(item.getColumn0()
                    / 1E06F);
        case 1:

            return PriceFormatter.formatAmount(item.getColumn1()
                    / 1E06F);
        case 2:

            return PriceFormatter.formatAmount(item.getColumn2()
                    / 1E06F);
        case 3:

            return PriceFormatter.formatAmount(item.getColumn3()
                    / 1E06F);

        case 4:

            return PriceFormatter.formatAmount(item.getColumn4()
                    / 1E06F);
        case 5:

            return PriceFormatter.formatAmount(item.getColumn5()
                    / 1E06F);
        case 6:

            return PriceFormatter.formatAmount(item.getColumn6()
                    / 1E06F);
        case 7:

            return PriceFormatter.formatAmount(item.getColumn7()
                    / 1E06F);
        case 8:

            return PriceFormatter.formatAmount(item.getColumn8()
                    / 1E06F);
        case 9:

            return PriceFormatter.formatAmount(item.getColumn9()
                    / 1E06F);
        case 10:

            return PriceFormatter.formatAmount(item.getColumn10()
                    / 1E06F);
        case 11:

            return PriceFormatter.formatAmount(item.getColumn11()
                    / 1E06F);
        case 12:

            return PriceFormatter.formatAmount(item.getColumn12()
                    / 1E06F);
        case 13:

            // Column 13 is shown as a plain number, not in millions.
            return PriceFormatter.formatNumber(item.getColumn13());
        case 14:
            return PriceFormatter.formatPrice(
                    currentQuote.getKey(), item.getColumn14());
        // Column 15 is the ratio of column 14 to column 13, floored to two decimals. A NaN or
        // infinite ratio shows "----".
        case 15:
            if (!Float.isNaN(item.getColumn14()
                    / item.getColumn13())
                    && !Float.isInfinite(item.getColumn14()
                            / item.getColumn13())) {
                if ((item.getColumn14() / item.getColumn13()) >= 0) {
                    return String.format("%.2f",
                        Math.floor((item.getColumn14() / item.getColumn13()) * 100) / 100);
                } else {
                    return String.format("%.2f",
                        Math.floor((item.getColumn14() / item.getColumn13()) * 100) / 100);
                }
            }
            return "----";
        default:
            return "----";
        }
    }
    
    /**
     * Returns "----" for null statements, or for a row at or beyond the adjusted income entry
     * count. This is the count that formatCashFlowCell indexes into, so in-range rows cannot throw
     * there. Every statement type takes the same path.
     */
    private String getReportValue(int row, int column, FinancialStatements statements, StatementType type) {
        if (statements == null) {
            return "----";
        }
        switch (type) {
        case Income_Statement:
            if (statements.getUsIncomeStatement().getEntries().size() <= row) {
                return "----";
            } else {
                return formatCashFlowCell(row, column, statements);
            }
        default:
            if (statements.getUsIncomeStatement().getEntries().size() <= row) {
                return "----";
            } else {
                return formatCashFlowCell(row, column, statements);
            }
            
        }
    }
    
    /**
     * Reads columns 0 to 18 of the adjusted income entries, scaled to millions; any other column
     * shows "----". Row 0 is the last entry. Callers must keep row below the entry count, as
     * getReportValue does.
     */
    private String formatCashFlowCell(int row, int column,
            FinancialStatements statements) {
        int size = statements.getUsIncomeStatement().getEntries()
                .size();
        List<AdjustedIncomeStatementItem> list = statements
                .getUsIncomeStatement().getEntries();
        AdjustedIncomeStatementItem item;
        
        item = list.get(size - row - 1);
        switch (column) {
        case 0:
            return PriceFormatter.formatAmount((float) (item
                    .getColumn0() / 1E06));
        case 1:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn1() / 1E06));
        case 2:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn2() / 1E06));
        case 3:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn3() / 1E06));

        case 4:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn4() / 1E06));
        case 5:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn5() / 1E06));
        case 6:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn6() / 1E06));
        case 7:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn7() / 1E06));
        case 8:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn8() / 1E06));
        case 9:
            return PriceFormatter.formatAmount((float) (item
                    .getColumn9() / 1E06));
        case 10:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn10() / 1E06));
        case 11:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn11() / 1E06));
        case 12:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn12() / 1E06));
        case 13:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn13() / 1E06));
        case 14:
            return PriceFormatter.formatAmount((float) (item
                    .getColumn14() / 1E06));
        case 15:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn15() / 1E06));
        case 16:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn16() / 1E06));
        case 17:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn17() / 1E06));
        case 18:

            // The cast to float comes before the division here. For the other columns the division
            // is done in double and then cast.
            return PriceFormatter.formatAmount(item
                    .getColumn18() / 1E06F);
        default:
            return "----";
        }
    }
    
    /**
     * Returns "----" for null statements, or for a row at or beyond the income summary entry
     * count. Income_Statement goes through formatChangeValue; ACC_Income_Statement and every other
     * type go through formatValue.
     */
    private String getIncomeValue(int row, int column, FinancialStatements statements, StatementType type) {
        if (statements == null) {
            return "----";
        }
        switch (type) {
        case Income_Statement:
            if (statements.getIncomeSummary().getEntries().size() <= row) {
                return "----";
            } else {
                return formatChangeValue(row, column, statements);
            }
        case ACC_Income_Statement:
            if (statements.getIncomeSummary().getEntries().size() <= row) {
                return "----";
            } else {
                return formatValue(row, column, statements);
            }
        default:
            if (statements.getIncomeSummary().getEntries().size() <= row) {
                return "----";
            } else {
                return formatValue(row, column, statements);
            }
            
        }
    }

    /**
     * Values are cumulative within a year: shows the difference to the nearest earlier quarter
     * of the same year, or the value itself for the first quarter of a year.
     */
    private String formatChangeValue(int idx, int position, FinancialStatements data) {
        String outcome = "----";

        int itemLimit = data.getCashFlowItems().getItems().size();
        List<FinancialStatements.CashFlowItems.BalanceItem> items = data.getCashFlowItems().getItems();
        // idx counts back from the newest entry. With 8 items, idx 0 reads items[7] and idx 7
        // reads items[0], so the list is expected oldest first. An idx outside 0..size-1, or an
        // empty list, throws.
        int refIdx = itemLimit - idx - 1;
        FinancialStatements.CashFlowItems.BalanceItem current = items.get(refIdx);

        int baseYear = Integer.parseInt(PriceFormatter.formatDate(current.getDate(), PriceFormatter.DateFormat.ROC_Y));
        // The Q-formatted date must hold the quarter digit at index 1. A non-numeric year or
        // quarter text throws NumberFormatException here and in the loop below.
        int baseQuarter = Integer.parseInt(PriceFormatter.formatDate(current.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
        // Bits 5 to 8 of the packed date, passed to toQuarter. This result stands only when the
        // scan below finds neither an earlier year nor an earlier quarter of the same year.
        int dataStamp = (current.getDate() >> 5) & 0x0f;
        boolean anchorQuarter = (toQuarter( dataStamp ) == 1);
        FinancialStatements.CashFlowItems.BalanceItem previous = null;
        // Walks toward older entries, starting at the entry itself. That first step never matches,
        // since its quarter is not below its own. The first hit ends the scan, so the list must be
        // in date order. If an earlier-year entry is reached before any earlier quarter of the
        // same year, this entry is the first figure of its year.
        for( int ptr = refIdx; ptr >= 0; ptr-- ) {
            String currentYear = PriceFormatter.formatDate(data.getCashFlowItems().getItems().get(ptr).getDate(), PriceFormatter.DateFormat.ROC_Y);
            String currentQuarter = PriceFormatter.formatDate(data.getCashFlowItems().getItems().get(ptr).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
            if( Integer.parseInt(currentYear) < baseYear ) {
                anchorQuarter = true;
                break;
            }

            // The year is compared as text against the parsed base year, while the check above
            // compares numbers.
            if( currentYear.equals(String.valueOf(baseYear))
                    && Integer.parseInt(currentQuarter) < baseQuarter ) {
                previous = data.getCashFlowItems().getItems().get(ptr);
                break;
            }
        }

        // Positions 0 to 9 pick an amount column and 10 picks the unscaled value. Any other
        // position keeps the "----" set at the start.
        switch( position ) {
            case 0:
                // The first figure of a year is shown as reported, since there is nothing earlier
                // in the year to subtract.
                if( anchorQuarter ) {
                    // Amounts are shown in millions: 2,500,000 becomes 2.5. The float cast keeps
                    // about seven significant digits.
                    outcome = PriceFormatter.formatAmount((float) (current.getFirstAmount() / 1E6));
                } else {
                    // The entry is not a first quarter, yet no earlier quarter of its year was
                    // found, so no change can be derived.
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        // An earlier quarter without a value (NaN) leaves the current cumulative
                        // figure shown unchanged.
                        if( Double.isNaN(previous.getFirstAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getFirstAmount() / 1E6));
                        } else {
                            // Both sides are rounded in millions before subtracting, so the change
                            // matches the difference of the two figures as displayed. For example,
                            // 7,500,000 and 3,000,000 give 7.5 - 3 = 4.5.
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getFirstAmount() / 1E6)) - PriceFormatter.round((float) (previous.getFirstAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 1:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getSecondAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getSecondAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getSecondAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getSecondAmount() / 1E6)) - PriceFormatter.round((float) (previous.getSecondAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 2:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getThirdAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getThirdAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getThirdAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getThirdAmount() / 1E6)) - PriceFormatter.round((float) (previous.getThirdAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 3:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getFourthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getFourthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getFourthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getFourthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getFourthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 4:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getFifthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getFifthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getFifthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getFifthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getFifthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 5:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getSixthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getSixthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getSixthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getSixthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getSixthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 6:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getSeventhAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getSeventhAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getSeventhAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getSeventhAmount() / 1E6)) - PriceFormatter.round((float) (previous.getSeventhAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 7:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getEighthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getEighthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getEighthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getEighthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getEighthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 8:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getNinthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getNinthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getNinthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getNinthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getNinthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 9:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getTenthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getTenthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getTenthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getTenthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getTenthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 10:
                if( anchorQuarter ) {
                    // The unscaled value is neither divided by 1E6 nor rounded, and goes through
                    // formatNumber instead of formatAmount.
                    outcome = PriceFormatter.formatNumber(current.getUnscaledValue());
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getUnscaledValue()) ) {
                            outcome = PriceFormatter.formatNumber(current.getUnscaledValue());
                        } else {
                            // The difference is taken in double and only then cast to float.
                            outcome = PriceFormatter.formatNumber(current.getUnscaledValue() - previous.getUnscaledValue());
                        }
                    }
                }
                break;
        }
        return( outcome );
    }

    private String formatValue(int idx, int position, FinancialStatements data) {
        String outcome = "----";

        int scopeLimit = data.getCashFlowItems().getItems().size();
        // Same newest-first mapping as formatChangeValue: idx 0 reads the last item. The value is
        // shown as stored, with no change against an earlier quarter.
        int pos = scopeLimit-idx-1;
        FinancialStatements.CashFlowItems.BalanceItem current = data.getCashFlowItems().getItems().get(pos);

        // Columns match formatChangeValue: 0 to 9 in millions and 10 unscaled. Any other position
        // returns "----".
        switch( position ) {
            case 0:
                outcome = PriceFormatter.formatAmount((float) (current.getFirstAmount() / 1E6));
                break;
            case 1:
                outcome = PriceFormatter.formatAmount((float) (current.getSecondAmount() / 1E6));
                break;
            case 2:
                outcome = PriceFormatter.formatAmount((float) (current.getThirdAmount() / 1E6));
                break;
            case 3:
                outcome = PriceFormatter.formatAmount((float) (current.getFourthAmount() / 1E6));
                break;
            case 4:
                outcome = PriceFormatter.formatAmount((float) (current.getFifthAmount() / 1E6));
                break;
            case 5:
                outcome = PriceFormatter.formatAmount((float) (current.getSixthAmount() / 1E6));
                break;
            case 6:
                outcome = PriceFormatter.formatAmount((float) (current.getSeventhAmount() / 1E6));
                break;
            case 7:
                outcome = PriceFormatter.formatAmount((float) (current.getEighthAmount() / 1E6));
                break;
            case 8:
                outcome = PriceFormatter.formatAmount((float) (current.getNinthAmount() / 1E6));
                break;
            case 9:
                outcome = PriceFormatter.formatAmount((float) (current.getTenthAmount() / 1E6));
                break;
            case 10:
                outcome = PriceFormatter.formatNumber(current.getUnscaledValue());
                break;
        }
        return( outcome );
    }

    private String formatByStatementType(int position, int entry, FinancialStatements data, StatementType type) {
        // With no statement loaded, every cell shows the placeholder.
        if( data == null ) {
            return "----";
        }

        String value;
        switch( type ) {
            case Combine_CashFlows:
                // A position at or past the end of the combined list yields "----" before any
                // formatter runs. The ACC variant below checks the same list.
                if( data.getCombinedCashFlows().getItems().size() <= position ) {
                    return "----";
                }
                value = formatValueDelta(position, entry, data);
                break;
            case ACC_Combine_CashFlows:
                if( data.getCombinedCashFlows().getItems().size() <= position ) {
                    return "----";
                }
                value = formatValue2(position, entry, data);
                break;
            case ACC_CashFlows:
                // Accumulated and plain separate cash flows share this bound on the separate list.
                if( data.getSeparateCashFlows().getItems().size() <= position ) {
                    return ("----");
                }
                value = formatSummaryValue(position, entry, data);
                break;
            // Every type not listed above, balance sheets, income statements and key ratios
            // included, falls through to the separate cash-flow list.
            case CashFlows:
            default:
                if( data.getSeparateCashFlows().getItems().size() <= position ) {
                    return "----";
                }
                value = formatCell2(position, entry, data);
        }
        return value;
    }
	
	/**
	 * Builds the text for one cell. column picks which value of a balance-sheet record to show.
	 * lastReportColumn counts back from the newest record, with 0 meaning the last entry in the
	 * record list. It uses the statement parameter, not the statement field. An empty record list,
	 * or a lastReportColumn outside 0 to size-1, makes the get call throw.
	 */
	private String formatCell2(int lastReportColumn, int column, FinancialStatements statement) {
	    int sizeOfYears = statement.getBalanceSheet().getRecords().size();
	    int year;
	    int quarterPeriod;
	    // Records are read from the end of the list, so a higher lastReportColumn reaches an older
	    // record.
	    BalanceSheetData.BalanceSheetRecord recentYear = statement.getBalanceSheet().getRecords().get(sizeOfYears - lastReportColumn - 1);
	    BalanceSheetData.BalanceSheetRecord preYear =  null;
	    boolean nva = false;
	    // The year must parse as an integer, or parseInt throws NumberFormatException.
	    year = Integer.parseInt(PriceFormatter.formatDatePart(recentYear.getDate(), PriceFormatter.DateFormat.ROC_Y));
	    // Only the second character of the Q-formatted date is used as the quarter number. A
	    // result shorter than two characters makes substring throw.
	    quarterPeriod = Integer.parseInt(PriceFormatter.formatDatePart(recentYear.getDate(), PriceFormatter.DateFormat.Q).substring(1,2));
	    // Bits 5 to 8 of the packed date are masked to the range 0 to 15 before toQuarter maps
	    // them.
	    int quarter =  toQuarter((recentYear.getDate()>>5) & 0xf);
	    // a first-quarter value is shown as it is, without subtracting an earlier quarter
	    nva = quarter == 1;
	    
	    // walk back to the previous quarter of the same year; reaching an older year means nothing to subtract
	    for (int i=lastReportColumn; i<sizeOfYears; i++) {
	        // The first pass uses i equal to lastReportColumn, which is the current record itself.
	        // It matches neither test below, since its year and quarter equal the current ones.
	        String yearStr =  PriceFormatter.formatDatePart(statement.getBalanceSheet().getRecords().get(sizeOfYears - i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y);
		    String quarterStr =  PriceFormatter.formatDatePart(statement.getBalanceSheet().getRecords().get(sizeOfYears - i - 1).getDate(), PriceFormatter.DateFormat.Q).substring(1,2);

	        // This test runs before the same-year test, so the search stops at the first record
	        // from an earlier year. No later record can then be taken as preYear.
	        if (Integer.parseInt(yearStr) < year) {
	            nva = true;
	            break;
            }     
	        // The year is matched as text. The formatted year has to read exactly like
	        // String.valueOf(year) to count as the same year.
	        if (yearStr.equals(String.valueOf(year)) && Integer.parseInt(quarterStr) < quarterPeriod) {
	            preYear = (BalanceSheetData.BalanceSheetRecord)statement.getBalanceSheet().getRecords().get(sizeOfYears - i - 1);
	            break;
	        }
	    }

	    // Cases 0 to 20 and 23 to 24 follow one pattern for the value with the same number. If nva
	    // is set, the current value is shown. If no earlier quarter was found, "----" is shown. If
	    // the earlier value is NaN, the current value is shown. Otherwise the earlier value is
	    // subtracted from the current one.
	    switch (column) {
	    case 0: 
	        if (nva)
	            return PriceFormatter.formatPrice(recentYear.getValue0() / 1000000f);
	        // This is reached when the quarter is not 1 and the walk ran out of records without
	        // finding an earlier year or quarter.
	        if (preYear == null) {             
	            return "----";
	        } else {
	            // Only the earlier value is checked for NaN. A NaN current value still goes on
	            // into the subtraction.
	            if (Float.isNaN(preYear.getValue0())) {
		            return PriceFormatter.formatPrice(recentYear.getValue0() / 1000000f);
	            }
	            // Both scaled values pass through toRawValue before subtracting, and only the
	            // difference is formatted. For example, stored values of 5,000,000 now and
	            // 2,000,000 earlier scale to 5 and 2 before toRawValue and the subtraction.
	            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue0()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue0() / 1000000f));
	        }
    case 1: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue1() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue1())) {
	            return PriceFormatter.formatPrice(recentYear.getValue1() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue1()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue1() / 1000000f));
        }
    case 2: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue2() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue2())) {
	            return PriceFormatter.formatPrice(recentYear.getValue2() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue2()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue2() / 1000000f));
        }
    case 3: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue3() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue3())) {
	            return PriceFormatter.formatPrice(recentYear.getValue3() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue3()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue3() / 1000000f));
        }
    case 4: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue4() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue4())) {
	            return PriceFormatter.formatPrice(recentYear.getValue4() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue4()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue4() / 1000000f));
        }
    case 5: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue5() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue5())) {
	            return PriceFormatter.formatPrice(recentYear.getValue5() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue5()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue5() / 1000000f));
        }
    case 6: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue6() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue6())) {
	            return PriceFormatter.formatPrice(recentYear.getValue6() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue6()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue6() / 1000000f));
        }
    case 7: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue7() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue7())) {
	            return PriceFormatter.formatPrice(recentYear.getValue7() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue7()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue7() / 1000000f));
        }
    case 8: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue8() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue8())) {
	            return PriceFormatter.formatPrice(recentYear.getValue8() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue8()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue8() / 1000000f));
        }
    case 9: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue9() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue9())) {
	            return PriceFormatter.formatPrice(recentYear.getValue9() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue9()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue9() / 1000000f));
        }
    case 10: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue10() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue10())) {
	            return PriceFormatter.formatPrice(recentYear.getValue10() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue10()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue10() / 1000000f));
        }
    case 11: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue11() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue11())) {
	            return PriceFormatter.formatPrice(recentYear.getValue11() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue11()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue11() / 1000000f));
        }
    case 12: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue12() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue12())) {
	            return PriceFormatter.formatPrice(recentYear.getValue12() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue12()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue12() / 1000000f));
        }
    case 13: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue13() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue13())) {
	            return PriceFormatter.formatPrice(recentYear.getValue13() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue13()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue13() / 1000000f));
        }
        
    case 14: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue14() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue14())) {
	            return PriceFormatter.formatPrice(recentYear.getValue14() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue14()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue14() / 1000000f));
        }
    case 15: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue15() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue15())) {
	            return PriceFormatter.formatPrice(recentYear.getValue15() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue15()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue15() / 1000000f));
        }
    case 16: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue16() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue16())) {
	            return PriceFormatter.formatPrice(recentYear.getValue16() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue16()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue16() / 1000000f));
        }
    case 17: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue17() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue17())) {
	            return PriceFormatter.formatPrice(recentYear.getValue17() / 1000000f);
            }
            if (Float.isNaN(preYear.getValue17())) {
	            return PriceFormatter.formatPrice(recentYear.getValue17() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue17()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue17() / 1000000f));
        }
    case 18: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue18() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue18())) {
	            return PriceFormatter.formatPrice(recentYear.getValue18() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue18()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue18() / 1000000f));
        }
    case 19: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue19() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue19())) {
	            return PriceFormatter.formatPrice(recentYear.getValue19() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue19()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue19() / 1000000f));
        }
    case 20: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue20() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue20())) {
	            return PriceFormatter.formatPrice(recentYear.getValue20() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue20()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue20() / 1000000f));
        }
    case 21: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue21() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            return PriceFormatter.formatPrice(preYear.getValue22() / 1000000f);
        }
  
    // This column always shows the current value as it is. It ignores nva and preYear.
    case 22: 
            return PriceFormatter.formatPrice(recentYear.getValue22() / 1000000f);
    case 23: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue23() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue23())) {
	            return PriceFormatter.formatPrice(recentYear.getValue23() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue23()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue23() / 1000000f));
        }
    case 24: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue24() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue24())) {
	            return PriceFormatter.formatPrice(recentYear.getValue24() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue24()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue24() / 1000000f));
        }
    // Any column outside 0 to 24 shows the placeholder "----" instead of throwing.
    default:
        return "----"; 
    }
 }

    // Value of the row minus the previous quarter of the same year; a first quarter
    // or a row whose earlier entry lies in another year is shown as is.
    private String formatValueDelta(int row, int column, FinancialStatements rs) {

        String s = "";
        int size = rs.getCombinedCashFlows().getItems().size();

        // Only the upper bound is checked, so row must be non-negative. A negative row would give
        // an index of size or more and throw. Any row at or past size, including every row when
        // the list is empty, shows "----".
        if (rs.getCombinedCashFlows().getItems().size() <= row) {
            return "----";
        }
        CombineCashFlowItem current, previous;

        previous = null;
        // Rows count back from the end of the list. With 8 items, row 0 reads index 7 and row 7
        // reads index 0.
        current = rs.getCombinedCashFlows().getItems().get(size - row - 1);
        // The formatted year must be all digits, or Integer.parseInt throws NumberFormatException.
        int currentYear = Integer.parseInt(PriceFormatter.formatDate(current.getDate(), PriceFormatter.DateFormat.ROC_Y));
        // substring(1, 2) takes only the second character of the quarter text. That text must be
        // at least two characters long with a digit at index 1, or parseInt or substring throws.
        int currentQuarter = Integer.parseInt(PriceFormatter.formatDate(current.getDate(), PriceFormatter.DateFormat.Q)
                .substring(1, 2));
        // The date field is shifted before masking, so this reads bits 5 to 8 as a value from 0 to
        // 15. type ends up 1 either from getQuarter or, below, when the walk reaches an earlier
        // year. In both cases every column then shows the current value without subtracting
        // anything.
        int type = toQuarter(current.getDate() >> 5 & 0xf);

        // Walk back to the previous quarter of the same year; reaching an earlier year means nothing to subtract.
        for (int i = size - row - 1; i >= 0; i--) {
            String year = PriceFormatter.formatDate(rs.getCombinedCashFlows().getItems().get(i).getDate(), PriceFormatter.DateFormat.ROC_Y);
            String quarter = PriceFormatter.formatDate(rs.getCombinedCashFlows().getItems().get(i).getDate(), PriceFormatter.DateFormat.Q)
                    .substring(1, 2);
            // This test must come before the same-year test. An entry from an earlier year has to
            // end the walk before any older same-year entries further down could be taken as
            // previous.
            if (Integer.parseInt(year) < currentYear) {
                type = 1;
                break;
            }
            // The year is compared as a string against the parsed currentYear turned back into
            // text. A match therefore needs the formatted year to have no leading zeros or
            // padding.
            if (year.equals(String.valueOf(currentYear))) {
                if (Integer.parseInt(quarter) < currentQuarter) {
                    previous = rs.getCombinedCashFlows().getItems().get(i);
                    break;
                }
            }
        }

        // Each column checks type == 1 before previous. So when type is 1, a previous entry found
        // in the same year is ignored and the plain value wins. If the walk ends without finding
        // an earlier quarter or an earlier year, previous stays null and the column shows "----".
        switch (column) {
            case 0:
                if (type == 1) {
                    // All amounts are divided by 1,000,000, so 2,500,000,000 is shown as 2500.
                    s = PriceFormatter.formatNumber(current.getLine0() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine0())) {
                    s = PriceFormatter.formatNumber(current.getLine0() / 1000000F);
                }
                else {
                    // Each operand is rounded on its own before the subtraction, so the result is
                    // the difference of the two rounded figures. For example, 5,300,000 and
                    // 2,100,000 become 5.3 and 2.1 before rounding, giving 3.2.
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine0() / 1000000F) -
                            PriceFormatter.round(previous.getLine0() / 1000000F));
                }
                break;
            case 1:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine1() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine1())) {
                    s = PriceFormatter.formatNumber(current.getLine1() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine1() / 1000000F) -
                            PriceFormatter.round(previous.getLine1() / 1000000F));
                }
                break;
            case 2:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine2() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine2())) {
                    s = PriceFormatter.formatNumber(current.getLine2() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine2() / 1000000F) -
                            PriceFormatter.round(previous.getLine2() / 1000000F));
                }
                break;
            case 3:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine3() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine3())) {
                    s = PriceFormatter.formatNumber(current.getLine3() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine3() / 1000000F) -
                            PriceFormatter.round(previous.getLine3() / 1000000F));
                }
                break;
            case 4:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine4() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine4())) {
                    s = PriceFormatter.formatNumber(current.getLine4() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine4() / 1000000F) -
                            PriceFormatter.round(previous.getLine4() / 1000000F));
                }
                break;
            case 5:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine5() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine5())) {
                    s = PriceFormatter.formatNumber(current.getLine5() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine5() / 1000000F) -
                            PriceFormatter.round(previous.getLine5() / 1000000F));
                }
                break;
            case 6:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine6() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine6())) {
                    s = PriceFormatter.formatNumber(current.getLine6() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine6() / 1000000F) -
                            PriceFormatter.round(previous.getLine6() / 1000000F));
                }
                break;
            case 7:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine7() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine7())) {
                    s = PriceFormatter.formatNumber(current.getLine7() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine7() / 1000000F) -
                            PriceFormatter.round(previous.getLine7() / 1000000F));
                }
                break;
            case 8:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine8() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine8())) {
                    s = PriceFormatter.formatNumber(current.getLine8() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine8() / 1000000F) -
                            PriceFormatter.round(previous.getLine8() / 1000000F));
                }
                break;
            case 9:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine9() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine9())) {
                    s = PriceFormatter.formatNumber(current.getLine9() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine9() / 1000000F) -
                            PriceFormatter.round(previous.getLine9() / 1000000F));
                }
                break;
            case 10:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine10() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine10())) {
                    s = PriceFormatter.formatNumber(current.getLine10() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine10() / 1000000F) -
                            PriceFormatter.round(previous.getLine10() / 1000000F));
                }
                break;
            case 11:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine11() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine11())) {
                    s = PriceFormatter.formatNumber(current.getLine11() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine11() / 1000000F) -
                            PriceFormatter.round(previous.getLine11() / 1000000F));
                }
                break;
            case 12:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine12() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine12())) {
                    s = PriceFormatter.formatNumber(current.getLine12() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine12() / 1000000F) -
                            PriceFormatter.round(previous.getLine12() / 1000000F));
                }
                break;
            case 13:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine13() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine13())) {
                    s = PriceFormatter.formatNumber(current.getLine13() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine13() / 1000000F) -
                            PriceFormatter.round(previous.getLine13() / 1000000F));
                }
                break;
            case 14:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine14() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine14())) {
                    s = PriceFormatter.formatNumber(current.getLine14() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine14() / 1000000F) -
                            PriceFormatter.round(previous.getLine14() / 1000000F));
                }
                break;
            case 15:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine15() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine15())) {
                    s = PriceFormatter.formatNumber(current.getLine15() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine15() / 1000000F) -
                            PriceFormatter.round(previous.getLine15() / 1000000F));
                }
                break;
            case 16:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine16() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine16())) {
                    s = PriceFormatter.formatNumber(current.getLine16() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine16() / 1000000F) -
                            PriceFormatter.round(previous.getLine16() / 1000000F));
                }
                break;
            case 17:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine17() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine17())) {
                    s = PriceFormatter.formatNumber(current.getLine17() / 1000000F);
                }
                else if (Float.isNaN(previous.getLine17())) {
                    s = PriceFormatter.formatNumber(current.getLine17() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine17() / 1000000F) -
                            PriceFormatter.round(previous.getLine17() / 1000000F));
                }
                break;
            case 18:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine18() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine18())) {
                    s = PriceFormatter.formatNumber(current.getLine18() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine18() / 1000000F) -
                            PriceFormatter.round(previous.getLine18() / 1000000F));
                }
                break;
            case 19:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine19() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine19())) {
                    s = PriceFormatter.formatNumber(current.getLine19() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine19() / 1000000F) -
                            PriceFormatter.round(previous.getLine19() / 1000000F));
                }
                break;
            case 20:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine20() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine20())) {
                    s = PriceFormatter.formatNumber(current.getLine20() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine20() / 1000000F) -
                            PriceFormatter.round(previous.getLine20() / 1000000F));
                }
                break;
            case 21:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine21() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else {
                    s = PriceFormatter.formatNumber(previous.getLine22() / 1000000F);
                }
                break;
            case 22:
                // This column never takes a difference, whatever type or previous hold. It always
                // shows the current item's own value in millions.
                s = PriceFormatter.formatNumber(current.getLine22() / 1000000F);
                break;
            case 23:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine23() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine23())) {
                    s = PriceFormatter.formatNumber(current.getLine23() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine23() / 1000000F) -
                            PriceFormatter.round(previous.getLine23() / 1000000F));
                }
                break;
            case 24:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine24() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine24())) {
                    s = PriceFormatter.formatNumber(current.getLine24() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine24() / 1000000F) -
                            PriceFormatter.round(previous.getLine24() / 1000000F));
                }
                break;
            // Column indexes outside 0 to 24 show "----" instead of throwing.
            default:
                s = "----";
                break;
        }
        return s;
    }

    /**
     * Shows one cash-flow figure in millions with no differencing. Rows use the same indexing as
     * formatValueDelta: row 0 is the last item in the list, and any row at or past the list size
     * shows "----". The row must not be negative.
     */
    private String formatValue2(int row, int column, FinancialStatements rs) {

        String s = "";
        int size = rs.getCombinedCashFlows().getItems().size();

        if (rs.getCombinedCashFlows().getItems().size() <= row) {
            return "----";
        }
        CombineCashFlowItem item = rs.getCombinedCashFlows().getItems().get(size - row - 1);
        // Each column index maps to the getter with the same number, from 0 to 24. Any other
        // column shows "----".
        switch (column) {
            case 0:
                s = PriceFormatter.formatNumber(item.getLine0() / 1000000F);
                break;
            case 1:
                s = PriceFormatter.formatNumber(item.getLine1() / 1000000F);
                break;
            case 2:
                s = PriceFormatter.formatNumber(item.getLine2() / 1000000F);
                break;
            case 3:
                s = PriceFormatter.formatNumber(item.getLine3() / 1000000F);
                break;
            case 4:
                s = PriceFormatter.formatNumber(item.getLine4() / 1000000F);
                break;
            case 5:
                s = PriceFormatter.formatNumber(item.getLine5() / 1000000F);
                break;
            case 6:
                s = PriceFormatter.formatNumber(item.getLine6() / 1000000F);
                break;
            case 7:
                s = PriceFormatter.formatNumber(item.getLine7() / 1000000F);
                break;
            case 8:
                s = PriceFormatter.formatNumber(item.getLine8() / 1000000F);
                break;
            case 9:
                s = PriceFormatter.formatNumber(item.getLine9() / 1000000F);
                break;
            case 10:
                s = PriceFormatter.formatNumber(item.getLine10() / 1000000F);
                break;
            case 11:
                s = PriceFormatter.formatNumber(item.getLine11() / 1000000F);
                break;
            case 12:
                s = PriceFormatter.formatNumber(item.getLine12() / 1000000F);
                break;
            case 13:
                s = PriceFormatter.formatNumber(item.getLine13() / 1000000F);
                break;
            case 14:
                s = PriceFormatter.formatNumber(item.getLine14() / 1000000F);
                break;
            case 15:
                s = PriceFormatter.formatNumber(item.getLine15() / 1000000F);
                break;
            case 16:
                s = PriceFormatter.formatNumber(item.getLine16() / 1000000F);
                break;
            case 17:
                s = PriceFormatter.formatNumber(item.getLine17() / 1000000F);
                break;
            case 18:
                s = PriceFormatter.formatNumber(item.getLine18() / 1000000F);
                break;
            case 19:
                s = PriceFormatter.formatNumber(item.getLine19() / 1000000F);
                break;
            case 20:
                s = PriceFormatter.formatNumber(item.getLine20() / 1000000F);
                break;
            case 21:
                s = PriceFormatter.formatNumber(item.getLine21() / 1000000F);
                break;
            case 22:
                s = PriceFormatter.formatNumber(item.getLine22() / 1000000F);
                break;
            case 23:
                s = PriceFormatter.formatNumber(item.getLine23() / 1000000F);
                break;
            case 24:
                s = PriceFormatter.formatNumber(item.getLine24() / 1000000F);
                break;
            default:
                s = "----";
                break;
        }
        return s;
    }
	/**
	 * Static, so one value is shared by every instance of this view.
	 */
	private static boolean sharedFlag;
	FinancialStatements statements;

	// Entries are stored oldest first; index 0 is the latest period.
	private String formatSummaryValue(int index, int row, FinancialStatements data){
		// An index at or past the number of entries means that period is absent, so it shows
		// "----".
		if(data.getFinancialSummary().getEntries().size()<=index){
			return "----";
		}
		int size=data.getFinancialSummary().getEntries().size();
		FinancialStatements.FinancialSummary.Row entry=data.getFinancialSummary()
				.getEntries().get(size-index-1);
		switch(row){
			case 0:
				// Values are shown in millions, so 2,500,000 is shown as 2.5. Rows outside 0 to 24
				// give "----".
				return PriceFormatter.formatValue(entry.getValue0()/1E06F);
			case 1:
				return PriceFormatter.formatValue(entry.getValue1()/1E06F);
			case 2:
				return PriceFormatter.formatValue(entry.getValue2()/1E06F);
			case 3:
				return PriceFormatter.formatValue(entry.getValue3()/1E06F);
			case 4:
				return PriceFormatter.formatValue(entry.getValue4()/1E06F);
			case 5:
				return PriceFormatter.formatValue(entry.getValue5()/1E06F);
			case 6:
				return PriceFormatter.formatValue(entry.getValue6()/1E06F);
			case 7:
				return PriceFormatter.formatValue(entry.getValue7()/1E06F);
			case 8:
				return PriceFormatter.formatValue(entry.getValue8()/1E06F);
			case 9:
				return PriceFormatter.formatValue(entry.getValue9()/1E06F);
			case 10:
				return PriceFormatter.formatValue(entry.getValue10()/1E06F);
			case 11:
				return PriceFormatter.formatValue(entry.getValue11()/1E06F);
			case 12:
				return PriceFormatter.formatValue(entry.getValue12()/1E06F);
			case 13:
				return PriceFormatter.formatValue(entry.getValue13()/1E06F);
			case 14:
				return PriceFormatter.formatValue(entry.getValue14()/1E06F);
			case 15:
				return PriceFormatter.formatValue(entry.getValue15()/1E06F);
			case 16:
				return PriceFormatter.formatValue(entry.getValue16()/1E06F);
			case 17:
				return PriceFormatter.formatValue(entry.getValue17()/1E06F);
			case 18:
				return PriceFormatter.formatValue(entry.getValue18()/1E06F);
			case 19:
				return PriceFormatter.formatValue(entry.getValue19()/1E06F);
			case 20:
				return PriceFormatter.formatValue(entry.getValue20()/1E06F);
			case 21:
				return PriceFormatter.formatValue(entry.getValue21()/1E06F);
			case 22:
				return PriceFormatter.formatValue(entry.getValue22()/1E06F);
			case 23:
				return PriceFormatter.formatValue(entry.getValue23()/1E06F);
			case 24:
				return PriceFormatter.formatValue(entry.getValue24()/1E06F);
			default:
				return "----";
		}
	}

	/**
	 * Every statement type reads the financial detail list. A null data argument gives "----"
	 * instead of throwing.
	 */
	private String getDetailText(int index, int row, FinancialStatements data, StatementType type){
		if(data==null){
			return "----";
		}
		switch(type){
			case CashFlows:
				if(data.getFinancialDetail().getEntries().size()<=index){
					return "----";
				}
				return formatDetailValue(index, row, data);
			default:
				if(data.getFinancialDetail().getEntries().size()<=index){
					return "----";
				}
				return formatDetailValue(index, row, data);
		}
	}

	/**
	 * Assumes data is non-null; the caller checks. Rows outside 0 to 18 give "----".
	 */
	private String formatDetailValue(int index, int row, FinancialStatements data){
		if(data.getFinancialDetail().getEntries().size()<=index){
			return "----";
		}
		int size=data.getFinancialDetail().getEntries().size();
		FinancialStatements.FinancialDetail.Row entry=data.getFinancialDetail()
				.getEntries().get(size-index-1);
		switch(row){
			case 0:
				return PriceFormatter.formatValue((float) (entry.getValue0()/1E06));
			case 1:
				return PriceFormatter.formatValue((float) (entry.getValue1()/1E06));
			case 2:
				return PriceFormatter.formatValue((float) (entry.getValue2()/1E06));
			case 3:
				return PriceFormatter.formatValue((float) (entry.getValue3()/1E06));
			case 4:
				return PriceFormatter.formatValue((float) (entry.getValue4()/1E06));
			case 5:
				return PriceFormatter.formatValue((float) (entry.getValue5()/1E06));
			case 6:
				return PriceFormatter.formatValue((float) (entry.getValue6()/1E06));
			case 7:
				return PriceFormatter.formatValue((float) (entry.getValue7()/1E06));
			case 8:
				return PriceFormatter.formatValue((float) (entry.getValue8()/1E06));
			case 9:
				return PriceFormatter.formatValue((float) (entry.getValue9()/1E06));
			case 10:
				return PriceFormatter.formatValue((float) (entry.getValue10()/1E06));
			case 11:
				return PriceFormatter.formatValue((float) (entry.getValue11()/1E06));
			case 12:
				return PriceFormatter.formatValue((float) (entry.getValue12()/1E06));
			case 13:
				return PriceFormatter.formatValue((float) (entry.getValue13()/1E06));
			case 14:
				return PriceFormatter.formatValue((float) (entry.getValue14()/1E06));
			case 15:
				return PriceFormatter.formatValue((float) (entry.getValue15()/1E06));
			case 16:
				return PriceFormatter.formatValue((float) (entry.getValue16()/1E06));
			case 17:
				return PriceFormatter.formatValue((float) (entry.getValue17()/1E06));
			case 18:
				return PriceFormatter.formatValue((float) (entry.getValue18()/1E06));
			default:
				return "----";
		}
	}

	/**
	 * Only CashFlows gets single-quarter values derived by subtraction. ACC_CashFlows and every
	 * other type get the stored cumulative figure.
	 */
	private String getCashFlowText(int index, int row, FinancialStatements data, StatementType type){
		if(data==null){
			return "----";
		}
		switch(type){
			case CashFlows:
				if(data.getCashFlows().getEntries().size()<=index){
					return "----";
				}
				return formatQuarterCashFlow(index, row, data);
			case ACC_CashFlows:
				if(data.getCashFlows().getEntries().size()<=index){
					return "----";
				}
				return formatCashFlowValue(index, row, data);
			default:
				if(data.getCashFlows().getEntries().size()<=index){
					return "----";
				}
				return formatCashFlowValue(index, row, data);
		}
	}

	// Cash flows are cumulative within a year; subtract the previous quarter of the same year
	// to get the value of the single quarter.
	private String formatQuarterCashFlow(int index, int row, FinancialStatements data){
		if(data.getCashFlows().getEntries().size()<=index){
			return "----";
		}
		int size=data.getCashFlows().getEntries().size();
		List<FinancialStatements.CashFlows.Row> list=data.getCashFlows().getEntries();
		// Converts the newest-first index into a list position. With 8 entries, index 0 reads
		// position 7 and index 2 reads position 5.
		int position=size-index-1;
		FinancialStatements.CashFlows.Row entry=list.get(position);
		FinancialStatements.CashFlows.Row previousEntry=null;
		// Both year and quarter are parsed from formatted date text. parseInt throws
		// NumberFormatException if that text holds no number at the expected place.
		int year=Integer.parseInt(PriceFormatter.formatDate(entry.getDate(),
				PriceFormatter.DateField.ROC_Y));
		int quarter=Integer.parseInt(PriceFormatter.formatDate(entry.getDate(),
				PriceFormatter.DateField.Q).substring(1, 2));
		// Bits 5 to 8 of the packed date, passed to toQuarter. A result of 1 means the stored
		// value is used as is, without subtraction.
		int entryQuarter=toQuarter(entry.getDate()>>5&0xf);
		// Walks from the current entry toward older ones. The first step sees the entry itself,
		// which matches neither test, so the search really starts one step back.
		for(;position>=0;position--){
			String entryYear=PriceFormatter.formatDate(data.getCashFlows()
					.getEntries().get(position).getDate(), PriceFormatter.DateField.ROC_Y);
			String entryQuarterText=PriceFormatter.formatDate(data.getCashFlows()
					.getEntries().get(position).getDate(), PriceFormatter.DateField.Q).substring(1, 2);
			// An older year was reached before any earlier quarter of this year was found. The
			// cumulative value is then the quarter's own value, so the entry is treated as a first
			// quarter.
			if(Integer.parseInt(entryYear)<year){
				entryQuarter=1;
				break;
			}
			// Because the walk goes from newest to oldest, the first hit is the nearest earlier
			// quarter of the same year.
			if(entryYear.equals(String.valueOf(year)) && Integer.parseInt(entryQuarterText)<quarter){
				previousEntry=data.getCashFlows().getEntries().get(position);
				break;
			}
		}
		switch(row){
			case 0:
				if(entryQuarter==1){
					return PriceFormatter.formatValue((float) (entry.getValue0()/1E06));
				}
				// No earlier quarter in this year and not a first quarter: the single-quarter
				// value cannot be derived.
				if(previousEntry==null){
					return "----";
				}
				// With no usable previous figure, the cumulative value is shown unchanged.
				if(Double.isNaN(previousEntry.getValue0())){
					return PriceFormatter.formatValue((float) (entry.getValue0()/1E06));
				}
				// Each side is rounded before subtracting, so the result equals the difference of
				// the two displayed figures. For example, 30,000,000 at Q3 minus 18,000,000 at Q2
				// shows 12.
				return PriceFormatter.formatValue(PriceFormatter.roundValue((float) (entry.getValue0()
						/1E06))-PriceFormatter.roundValue((float) (previousEntry.getValue0()/1E06)));
			case 1:
				if(entryQuarter==1){
					return PriceFormatter.formatValue((float) (entry.getValue1()/1E06));
				}
				if(previousEntry==null){
					return "----";
				}
				if(Double.isNaN(previousEntry.getValue1())){
					return PriceFormatter.formatValue((float) (entry.getValue1()/1E06));
				}
				return PriceFormatter.formatValue(PriceFormatter.roundValue((float) (entry.getValue1()
						/1E06))-PriceFormatter.roundValue((float) (previousEntry.getValue1()/1E06)));
			case 2:
				if(entryQuarter==1){
					return PriceFormatter.formatValue((float) (entry.getValue2()/1E06));
				}
				if(previousEntry==null){
					return "----";
				}
				if(Double.isNaN(previousEntry.getValue2())){
					return PriceFormatter.formatValue((float) (entry.getValue2()/1E06));
				}
				return PriceFormatter.formatValue(PriceFormatter.roundValue((float) (entry.getValue2()
						/1E06))-PriceFormatter.roundValue((float) (previousEntry.getValue2()/1E06)));
			default:
				return "----";
		}
	}

	/**
	 * Rows outside 0 to 2 give "----".
	 */
	private String formatCashFlowValue(int index, int row, FinancialStatements data){
		if(data.getCashFlows().getEntries().size()<=index){
			return "----";
		}
		int size=data.getCashFlows().getEntries().size();
		FinancialStatements.CashFlows.Row entry=data.getCashFlows().getEntries()
				.get(size-index-1);
		switch(row){
			case 0:
				return PriceFormatter.formatValue((float) (entry.getValue0()/1E06));
			case 1:
				return PriceFormatter.formatValue((float) (entry.getValue1()/1E06));
			case 2:
				return PriceFormatter.formatValue((float) (entry.getValue2()/1E06));
			default:
				return "----";
		}
	}

	/**
	 * The Combine types check and read the combined key ratio list, and the rest use the plain key
	 * ratio list. Each bounds check uses the same list its formatter reads. Unlisted types fall
	 * back to Key_Ratios formatting.
	 */
	private String getKeyRatioText(int index, int row, FinancialStatements data, StatementType type){
		if(data==null){
			return "----";
		}
		switch(type){
			case Key_Ratios:
				if(data.getKeyRatios().getEntries().size()<=index){
					return "----";
				}
				return formatRatio(index, row, data);
			case Combine_Key_Ratios:
				if(data.getCombinedKeyRatios().getEntries().size()<=index){
					return "----";
				}
				return formatValue3(index, row, data);
			case ACC_Combine_Key_Ratios:
				if(data.getCombinedKeyRatios().getEntries().size()<=index){
					return "----";
				}
				return getIndicatorText(index, row, data);
			case ACC_Key_Ratios:
				if(data.getKeyRatios().getEntries().size()<=index){
					return "----";
				}
				return formatCell3(index, row, data);
			default:
				if(data.getKeyRatios().getEntries().size()<=index){
					return "----";
				}
				return formatRatio(index, row, data);
		}
	}

	/**
	 * Static, so one flag is shared by every instance of this view.
	 */
	private static boolean enabled = true;

	/**
	 * Builds the display string for one ratio row of one season. position counts back from the
	 * newest record (0 is the last element of each list), and year selects the row, not a calendar
	 * year. Every value that can't be computed, and every unknown row, comes back as "----".
	 */
	private String formatRatio(int position, int year, FinancialStatements data) {

		// All three record lists must hold more than position entries, or the method returns
		// "----" without looking at any record.
		if (data.getKeyRatios().getRecords().size() > position
				&& data.getBalanceSheet().getRecords().size() > position
				&& data.getIncomeStatement().getRecords().size() > position) {
			int count = data.getKeyRatios().getRecords().size();
			// Index count - position - 1 addresses the lists from their end. The other lists are
			// searched from their own size - position - 1 down to 0, so a matching record at a
			// higher index than that start point is never found.
			CashRecord item = data.getKeyRatios().getRecords().get((count - position) - 1);
			int find1 = Integer.parseInt(PriceFormatter.formatDate(item.getDate(),
					PriceFormatter.DateFormat.ROC_Y));
			// The season is the single character at index 1 of the Q-formatted date, parsed as an
			// int. A non-digit there would throw NumberFormatException.
			int find2 = Integer.parseInt(PriceFormatter.formatDate(item.getDate(),
					PriceFormatter.DateFormat.Q).substring(1, 2));
			// Starts from toQuarter of bits 5 through 8 of the packed date (a value 0 to 15). The
			// loop below can still force it to 1.
			int x = toQuarter((item.getDate() >> 5) & 0x0F);
			int i;

			// income statement record of the same season
			IncomeStatementItem it = null;
			// These stay 0 when no income statement record matches. The ot, lastIt and lastOt
			// searches then compare against year 0 or -1 and normally find nothing.
			int in = 0, ca = 0;
			// Scans toward index 0 from the same end offset as the key ratio record and stops at
			// the first record with the same year and season.
			for (i = data.getIncomeStatement().getRecords().size() - position - 1; i >= 0; i--) {
				String yearText = PriceFormatter.formatDate(data.getIncomeStatement()
						.getRecords().get(i).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String quarterText = PriceFormatter.formatDate(data.getIncomeStatement()
						.getRecords().get(i).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
				if (Integer.parseInt(yearText) == find1
						&& Integer.parseInt(quarterText) == find2) {
					it = data.getIncomeStatement().getRecords().get(i);
					in = Integer.parseInt(PriceFormatter.formatDate(it.getDate(),
							PriceFormatter.DateFormat.ROC_Y));
					ca = Integer.parseInt(PriceFormatter.formatDate(it.getDate(),
							PriceFormatter.DateFormat.Q).substring(1, 2));
					break;
				}
			}

			// without an income statement record, fall back to the record of the same season here
			BalanceSheetRecord bSItem = null;
			// Set only in the fallback, from the record that supplies bSItem. It stays 0
			// otherwise.
			int in_eps = 0;
			if (it == null) {
				for (i = data.getBalanceSheetData().getRecords().size() - position - 1; i >= 0; i--) {
					String yearText = PriceFormatter.formatDate(data.getBalanceSheetData()
							.getRecords().get(i).getDate(), PriceFormatter.DateFormat.ROC_Y);
					String quarterText = PriceFormatter.formatDate(data.getBalanceSheetData()
							.getRecords().get(i).getDate(), PriceFormatter.DateFormat.Q)
							.substring(1, 2);
					if (Integer.parseInt(yearText) == find1
							&& Integer.parseInt(quarterText) == find2) {
						in_eps = Integer.parseInt(PriceFormatter.formatDate(
								data.getBalanceSheetData().getRecords().get(i).getDate(),
								PriceFormatter.DateFormat.ROC_Y));
						bSItem = data.getBalanceSheetData().getRecords().get(i);
						break;
					}
				}
			}

			// balance sheet record of the same season
			BalanceRecord bs = null;
			// Year and season of bs. They stay 0 when no balance record matches, and that leaves
			// lt and bt without a match.
			int cc = 0, cd = 0;
			for (i = data.getBalanceSheet().getRecords().size() - position - 1; i >= 0; i--) {
				String yearText = PriceFormatter.formatDate(((BalanceRecord) data.getBalanceSheet().getRecords().get(i))
						.getDate(), PriceFormatter.DateFormat.ROC_Y);
				String quarterText = PriceFormatter.formatDate(
						((BalanceRecord) data.getBalanceSheet().getRecords().get(i)).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);
				if (Integer.parseInt(yearText) == find1
						&& Integer.parseInt(quarterText) == find2) {
					bs = (BalanceRecord) data.getBalanceSheet().getRecords().get(i);
					cc = Integer.parseInt(PriceFormatter.formatDate(bs.getDate(),
							PriceFormatter.DateFormat.ROC_Y));
					cd = Integer.parseInt(PriceFormatter.formatDate(bs.getDate(),
							PriceFormatter.DateFormat.Q).substring(1, 2));
					break;
				}
			}

			// the first season of a year has no earlier season to subtract
			for (i = data.getKeyRatios().getRecords().size() - position - 1; i >= 0; i--) {
				String yearText = PriceFormatter.formatDate(data.getKeyRatios().getRecords().get(i)
						.getDate(), PriceFormatter.DateFormat.ROC_Y);
				String quarterText = PriceFormatter.formatDate(data.getKeyRatios().getRecords().get(i)
						.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
				// Reaching an earlier year before any earlier season of the same year means this
				// is the first season held for the year. x = 1 then makes every case below use the
				// record's values as they are, without subtracting an earlier season.
				if (Integer.parseInt(yearText) < find1) {
					x = 1;
					break;
				}
				// An earlier season of the same year exists, so x keeps the toQuarter value.
				if (yearText.equals(String.valueOf(find1))
						&& Integer.parseInt(quarterText) < find2) {
					break;
				}
			}
			/**
			 * Get the key ratio record of the same season in the previous year
			 * (the result is not used)
			 */
			for (i = data.getKeyRatios().getRecords().size() - position - 1; i >= 0; i--) {
				String yearText = PriceFormatter.formatDate(data.getKeyRatios().getRecords().get(i)
						.getDate(), PriceFormatter.DateFormat.ROC_Y);
				String quarterText = PriceFormatter.formatDate(data.getKeyRatios().getRecords().get(i)
						.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
				if (yearText.equals(String.valueOf(find1 - 1))
						&& quarterText.equals(String.valueOf(find2))) {
					CashRecord lastCashItem = data.getKeyRatios().getRecords().get(i);
				}
			}
			/**
			 * Get balance sheet record of the same season in the previous year
			 */
			BalanceRecord lt = null;
			// The loop has no break, so lt ends as the matching record with the lowest index. cc
			// and cd come from bs, so lt is null whenever bs is.
			for (i = data.getBalanceSheet().getRecords().size() - position - 1; i >= 0; i--) {
				String yearText = PriceFormatter.formatDate(((BalanceRecord) data.getBalanceSheet().getRecords()
						.get(i)).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String quarterText = PriceFormatter.formatDate(
						((BalanceRecord) data.getBalanceSheet().getRecords().get(i)).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);
				if (yearText.equals(String.valueOf(cc - 1))
						&& quarterText.equals(String.valueOf(cd))) {
					lt = (BalanceRecord) data.getBalanceSheet().getRecords().get(i);
				}
			}
			/**
			 * Get balance sheet record of the previous season
			 */
			BalanceRecord bt = null;
			// bt is the first record below the start whose year is earlier than cc, or whose
			// season in year cc is earlier than cd. Turnover and days cases average it with bs.
			for (i = data.getBalanceSheet().getRecords().size() - position - 1; i >= 0; i--) {
				String yearText = PriceFormatter.formatDate(((BalanceRecord) data.getBalanceSheet().getRecords()
						.get(i)).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String quarterText = PriceFormatter.formatDate(
						((BalanceRecord) data.getBalanceSheet().getRecords().get(i)).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);
				if (Integer.parseInt(yearText) < cc) {
					bt = (BalanceRecord) data.getBalanceSheet().getRecords().get(i);
					break;
				}
				if (yearText.equals(String.valueOf(cc))
						&& Integer.parseInt(quarterText) < cd) {
					bt = (BalanceRecord) data.getBalanceSheet().getRecords().get(i);
					break;
				}
			}

			// accumulated income statement record to subtract for a single season
			IncomeStatementItem ot = null;
			for (i = data.getIncomeStatement().getRecords().size() - position - 1; i >= 0; i--) {
				String yearText = PriceFormatter.formatDate(data.getIncomeStatement()
						.getRecords().get(i).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String quarterText = PriceFormatter.formatDate(data.getIncomeStatement()
						.getRecords().get(i).getDate(), PriceFormatter.DateFormat.Q).substring(1,
						2);
				// Scanning downward, the first record from an earlier year sits just below the
				// oldest record of year in. ot becomes that oldest same-year record, which can be
				// it itself. That is why the cases test it == ot before subtracting.
				if (Integer.parseInt(yearText) < in) {
					// ot stays null if the scan reaches index 0 without meeting either condition.
					ot = data.getIncomeStatement().getRecords().get(i + 1);
					break;
				}
				// An earlier season of the same year was found. Subtracting its figures from it
				// gives the figures of the single season.
				if (yearText.equals(String.valueOf(in))
						&& Integer.parseInt(quarterText) < ca) {
					ot = data.getIncomeStatement().getRecords().get(i);
					break;
				}
			}

			// same for the fallback records
			BalanceSheetRecord bsr = null;
			// Runs only when ot is null. in_eps is nonzero only when it was null and a
			// BalanceSheetRecord of the season was found.
			if (ot == null) {
				for (i = data.getBalanceSheetData().getRecords().size() - position - 1; i >= 0; i--) {
					String yearText = PriceFormatter.formatDate(data.getBalanceSheetData()
							.getRecords().get(i).getDate(), PriceFormatter.DateFormat.ROC_Y);
					String quarterText = PriceFormatter.formatDate(data.getBalanceSheetData()
							.getRecords().get(i).getDate(), PriceFormatter.DateFormat.Q).substring(1,
							2);
					// As with ot, the first earlier-year record makes bsr the oldest record of
					// year in_eps.
					if (Integer.parseInt(yearText) < in_eps) {
						bsr = data.getBalanceSheetData().getRecords().get(i + 1);
						break;
					}
					if (yearText.equals(String.valueOf(in_eps))
							&& Integer.parseInt(quarterText) < 0) {
						bsr = data.getBalanceSheetData().getRecords().get(i);
						break;
					}
				}
			}

			// income statement record of the same season in the previous year
			IncomeStatementItem lastIt = null;
			// No break: lastIt ends as the lowest-index record matching year in - 1 and season ca.
			for (i = data.getIncomeStatement().getRecords().size() - position - 1; i >= 0; i--) {
				String yearText = PriceFormatter.formatDate(data.getIncomeStatement()
						.getRecords().get(i).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String quarterText = PriceFormatter.formatDate(data.getIncomeStatement()
						.getRecords().get(i).getDate(), PriceFormatter.DateFormat.Q).substring(1,
						2);
				if (yearText.equals(String.valueOf(in - 1))
						&& quarterText.equals(String.valueOf(ca))) {
					lastIt = data.getIncomeStatement().getRecords().get(i);
				}
			}
			// record to subtract from it for a single season
			IncomeStatementItem lastOt = null;
			// Same search as for ot, one year back. lastIt minus lastOt gives last year's
			// single-season value, unless both are the same record.
			for (i = data.getIncomeStatement().getRecords().size() - position - 1; i >= 0; i--) {
				String yearText = PriceFormatter.formatDate(data.getIncomeStatement()
						.getRecords().get(i).getDate(), PriceFormatter.DateFormat.ROC_Y);
				String quarterText = PriceFormatter.formatDate(data.getIncomeStatement()
						.getRecords().get(i).getDate(), PriceFormatter.DateFormat.Q).substring(1,
						2);
				if (Integer.parseInt(yearText) < in - 1) {
					lastOt = data.getIncomeStatement().getRecords().get(i + 1);
					break;
				}
				if (yearText.equals(String.valueOf(in - 1))
						&& Integer.parseInt(quarterText) < ca) {
					lastOt = data.getIncomeStatement().getRecords().get(i);
					break;
				}
			}

			// Rows 0, 13, 21, 27 and 35, and any value outside 0 to 37, always show "----".
			switch (year) {

			case 0:
				return "----";
			// Rows 1 to 4 are margins: a profit figure over revenue for the same season, both in
			// millions.
			case 1:
				if (x == 1) {
					if (it == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getGrossProfit() / 1000000F),
							PriceFormatter.roundValue(it.getRevenue() / 1000000F), true, true);
				}
				// Without ot no single-season figure can be derived, so the row shows "----".
				if (it != null && ot != null) {
					float halfCashItem;
					float itemF;
					// The same record for both means there is nothing earlier in the year to
					// subtract, so the values are used directly.
					if (it == ot) {
						halfCashItem = PriceFormatter.roundValue(it.getGrossProfit() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(it.getGrossProfit() / 1000000F)
								- PriceFormatter.roundValue(ot.getGrossProfit() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(ot.getRevenue() / 1000000F);
					}
					return PriceFormatter.formatQuotient(halfCashItem, itemF, true, true);
				}
				return "----";

			case 2:
				if (x == 1) {
					if (it == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F),
							PriceFormatter.roundValue(it.getRevenue() / 1000000F), true, true);
				}
				if (it != null && ot != null) {
					float halfCashItem;
					float itemF;
					if (it == ot) {
						halfCashItem = PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
								- PriceFormatter.roundValue(ot.getOperatingIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(ot.getRevenue() / 1000000F);
					}
					return PriceFormatter.formatQuotient(halfCashItem, itemF, true, true);
				}
				return "----";

			case 3:
				if (x == 1) {
					if (it == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F),
							PriceFormatter.roundValue(it.getRevenue() / 1000000F), true, true);
				}
				if (it != null && ot != null) {
					float halfCashItem;
					float itemF;
					if (it == ot) {
						halfCashItem = PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
								- PriceFormatter.roundValue(ot.getPreTaxIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(ot.getRevenue() / 1000000F);
					}
					return PriceFormatter.formatQuotient(halfCashItem, itemF, true, true);
				}
				return "----";

			case 4:
				if (x == 1) {
					if (it == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getNetIncome() / 1000000F),
							PriceFormatter.roundValue(it.getRevenue() / 1000000F), true, true);
				}
				if (it != null && ot != null) {
					float halfCashItem;
					float itemF;
					if (it == ot) {
						halfCashItem = PriceFormatter.roundValue(it.getNetIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F);
						itemF = PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(ot.getRevenue() / 1000000F);
					}
					return PriceFormatter.formatQuotient(halfCashItem, itemF, true, true);
				}
				return "----";

			// Read straight from the key ratio record, so it needs none of the matched statements.
			case 5:
				if (Float.isNaN(item.getNetValuePerShare())) {
					return "----";
				}
				return String.format("%.2f", item.getNetValuePerShare());

			case 6:
				if (x == 1) {
					if (it != null && bs != null) {
						// Per-share figure: the value divided by a tenth of share capital.
						// Example: revenue 5,000 and share capital 10,000 (both in millions) give
						// 5000 / 1000 = 5.00. The sign test uses unrounded inputs, while the
						// printed value uses the values rounded in millions.
						if (it.getRevenue() / (bs.getShareCapital() / 10.0F) >= 0.0F) {
							if (Float.isNaN((float) (Math.floor(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0))) {
								return "----";
							}
							return String.format("%.2f", Math.floor(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0);
						}
						if (Float.isNaN((float) Math.ceil(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.ceil(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0);
					}
					return "----";
				}
				if (it != null && bs != null && ot != null) {
					float halfCashItem = (it == ot ? PriceFormatter.roundValue(it.getRevenue() / 1000000F)
							: PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									- PriceFormatter.roundValue(ot.getRevenue() / 1000000F))
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F);
					// Truncates toward zero at two decimals: floor for non-negative, ceil for
					// negative. Example: 1.237 shows 1.23 and -1.237 shows -1.23. A NaN result
					// shows "----".
					if (halfCashItem >= 0.0F) {
						double hundredths = halfCashItem * 100.0F;
						if (Float.isNaN((float) Math.floor(hundredths) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.floor(hundredths) / 100.0);
					}
					double hundredths = halfCashItem * 100.0F;
					if (Float.isNaN((float) Math.ceil(hundredths) / 100.0F)) {
						return "----";
					}
					return String.format("%.2f", Math.ceil(hundredths) / 100.0);
				}
				return "----";

			case 7:
				if (x == 1) {
					if (it != null && bs != null) {
						if (it.getOperatingIncome() / (bs.getShareCapital() / 10.0F) >= 0.0F) {
							if (Float.isNaN((float) (Math.floor(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0))) {
								return "----";
							}
							return String.format("%.2f", Math.floor(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0);
						}
						if (Float.isNaN((float) Math.ceil(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.ceil(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0);
					}
					return "----";
				}
				if (it != null && bs != null && ot != null) {
					float halfCashItem = (it == ot ? PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getOperatingIncome() / 1000000F))
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F);
					if (halfCashItem >= 0.0F) {
						double hundredths = halfCashItem * 100.0F;
						if (Float.isNaN((float) Math.floor(hundredths) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.floor(hundredths) / 100.0);
					}
					double hundredths = halfCashItem * 100.0F;
					if (Float.isNaN((float) Math.ceil(hundredths) / 100.0F)) {
						return "----";
					}
					return String.format("%.2f", Math.ceil(hundredths) / 100.0);
				}
				return "----";

			case 8:
				if (x == 1) {
					if (it != null && bs != null) {
						if (it.getPreTaxIncome() / (bs.getShareCapital() / 10.0F) >= 0.0F) {
							if (Float.isNaN((float) Math.floor(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0F)) {
								return "----";
							}
							return String.format("%.2f", Math.floor(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
									/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
									* 100.0F) / 100.0);
						}
						if (Float.isNaN((float) Math.ceil(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.ceil(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0);
					}
					return "----";
				}
				if (it != null && bs != null && ot != null) {
					float halfCashItem = (it == ot ? PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getPreTaxIncome() / 1000000F))
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F);
					if (halfCashItem >= 0.0F) {
						double hundredths = halfCashItem * 100.0F;
						if (Float.isNaN((float) Math.floor(hundredths) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.floor(hundredths) / 100.0);
					}
					double hundredths = halfCashItem * 100.0F;
					if (Float.isNaN((float) Math.ceil(hundredths) / 100.0F)) {
						return "----";
					}
					return String.format("%.2f", Math.ceil(hundredths) / 100.0);
				}
				return "----";

			case 9:
				if (x == 1) {
					if (it == null) {
						return "----";
					}
					// The reported EPS is preferred. The computed net income per tenth of share
					// capital is used only when formatValue turns the reported value into "----".
					if (!PriceFormatter.formatValue(it.getEps()).equals("----")) {
						return PriceFormatter.formatValue(it.getEps());
					}
					if (bs == null) {
						return "----";
					}
					if (it.getNetIncome() / (bs.getShareCapital() / 10.0F) >= 0.0F) {
						if (Float.isNaN((float) Math.floor(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.floor(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
								* 100.0F) / 100.0);
					}
					if (Float.isNaN((float) Math.ceil(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
							* 100.0F) / 100.0F)) {
						return "----";
					}
					return String.format("%.2f", Math.ceil(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F)
							* 100.0F) / 100.0);
				}
				if (it != null && ot != null) {
					// For a single season the reported EPS of ot is subtracted from that of it. bs
					// is needed only for the computed fallback.
					if (!PriceFormatter.formatValue(it.getEps() - ot.getEps()).equals("----")) {
						return PriceFormatter.formatValue(it.getEps() - ot.getEps());
					}
					if (bs == null) {
						return "----";
					}
					float halfCashItem = (it == ot ? PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F))
							/ (PriceFormatter.roundValue(bs.getShareCapital() / 1000000F) / 10.0F);
					if (halfCashItem >= 0.0F) {
						double hundredths = halfCashItem * 100.0F;
						if (Float.isNaN((float) Math.floor(hundredths) / 100.0F)) {
							return "----";
						}
						return String.format("%.2f", Math.floor(hundredths) / 100.0);
					}
					double hundredths = halfCashItem * 100.0F;
					if (Float.isNaN((float) Math.ceil(hundredths) / 100.0F)) {
						return "----";
					}
					return String.format("%.2f", Math.ceil(hundredths) / 100.0);
				}
				return "----";

			// Net income over the average equity of bs and lt (the same season one year earlier).
			// All three records are required, even when x == 1.
			case 10:
				if (it != null && bs != null && lt != null) {
					if (x == 1) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getNetIncome() / 1000000F),
								(PriceFormatter.roundValue(bs.getEquity() / 1000000F)
										+ PriceFormatter.roundValue(lt.getEquity() / 1000000F)) / 2.0F, true,
								true);
					}
					if (ot == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(it == ot
							? PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F),
							(PriceFormatter.roundValue(bs.getEquity() / 1000000F)
									+ PriceFormatter.roundValue(lt.getEquity() / 1000000F)) / 2.0F, true, true);
				}
				return "----";

			// Interest expense is added back after tax, using the tax rate IncomeTax /
			// PreTaxIncome. Example: net 80, interest 10, tax 20, pre-tax 100 give 80 + 10 × 0.8 =
			// 88 over the average total assets.
			case 11:
				if (it != null && bs != null && lt != null) {
					if (x == 1) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								+ PriceFormatter.roundValue(it.getInterestExpense() / 1000000F)
								* (1.0F - PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
										/ PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)),
								(PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F)
										+ PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F)) / 2.0F, true,
								true);
					}
					if (ot == null) {
						return "----";
					}
					float itemF;
					float halfCashItem;
					float cashItem;
					if (it == ot) {
						itemF = PriceFormatter.roundValue(it.getNetIncome() / 1000000F);
						halfCashItem = PriceFormatter.roundValue(it.getInterestExpense() / 1000000F);
						cashItem = PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
								/ PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F);
					} else {
						itemF = PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F);
						halfCashItem = PriceFormatter.roundValue(it.getInterestExpense() / 1000000F)
								- PriceFormatter.roundValue(ot.getInterestExpense() / 1000000F);
						cashItem = (PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
								- PriceFormatter.roundValue(ot.getIncomeTax() / 1000000F))
								/ (PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
										- PriceFormatter.roundValue(ot.getPreTaxIncome() / 1000000F));
					}
					return PriceFormatter.formatQuotient(itemF + halfCashItem * (1.0F - cashItem),
							(PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F)
									+ PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F)) / 2.0F, true, true);
				}
				return "----";

			// Ratio of the case 10 value to the case 11 value. It is shown only when neither is
			// negative and the denominator is not zero.
			case 12:
				if (x == 1) {
					if (it != null && bs != null && lt != null) {
						float returnOnEquity = PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								/ ((PriceFormatter.roundValue(bs.getEquity() / 1000000F)
										+ PriceFormatter.roundValue(lt.getEquity() / 1000000F)) / 2.0F) * 100.0F;
						float returnOnAssets = (PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								+ PriceFormatter.roundValue(it.getInterestExpense() / 1000000F)
								* (1.0F - PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
										/ PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)))
								/ ((PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F)
										+ PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F)) / 2.0F) * 100.0F;
						if (returnOnAssets == 0.0F) {
							return "----";
						}
						if (!PriceFormatter.formatQuotient(returnOnEquity, returnOnAssets, false, false).equals("----")
								&& !(returnOnEquity < 0.0F) && !(returnOnAssets < 0.0F)) {
							return PriceFormatter.formatQuotient(returnOnEquity, returnOnAssets, false, false);
						}
						return "----";
					}
					return "----";
				}
				if (it != null && ot != null && bs != null && lt != null) {
					float itemF;
					float halfCashItem;
					float cashItem;
					if (it == ot) {
						itemF = PriceFormatter.roundValue(it.getNetIncome() / 1000000F);
						halfCashItem = PriceFormatter.roundValue(it.getInterestExpense() / 1000000F);
						cashItem = PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
								/ PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F);
					} else {
						itemF = PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F);
						halfCashItem = PriceFormatter.roundValue(it.getInterestExpense() / 1000000F)
								- PriceFormatter.roundValue(ot.getInterestExpense() / 1000000F);
						cashItem = (PriceFormatter.roundValue(it.getIncomeTax() / 1000000F)
								- PriceFormatter.roundValue(ot.getIncomeTax() / 1000000F))
								/ (PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
										- PriceFormatter.roundValue(ot.getPreTaxIncome() / 1000000F));
					}
					float averageEquity = (PriceFormatter.roundValue(bs.getEquity() / 1000000F)
							+ PriceFormatter.roundValue(lt.getEquity() / 1000000F)) / 2.0F;
					float averageAssets = (PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F)
							+ PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F)) / 2.0F;
					float ratio1;
					// A quotient that formatQuotient rejects is treated as 0. A zero ratio2 then
					// yields "----" below.
					if (!PriceFormatter.formatQuotient(itemF, averageEquity, true, true).equals("----")) {
						ratio1 = itemF / averageEquity;
					} else {
						ratio1 = 0.0F;
					}
					float incomeBeforeInterest = itemF + halfCashItem * (1.0F - cashItem);
					float ratio2;
					if (!PriceFormatter.formatQuotient(incomeBeforeInterest, averageAssets, true, true).equals("----")) {
						ratio2 = incomeBeforeInterest / averageAssets;
					} else {
						ratio2 = 0.0F;
					}
					if (ratio2 == 0.0F) {
						return "----";
					}
					if (!PriceFormatter.formatQuotient(ratio1, ratio2, false, false).equals("----")
							&& !(ratio1 < 0.0F) && !(ratio2 < 0.0F)) {
						return PriceFormatter.formatQuotient(ratio1, ratio2, false, false);
					}
					return "----";
				}
				return "----";

			case 13:
				return "----";

			// Growth against the same season a year earlier: (current - last) / last. Example: 120
			// against 100 gives a quotient of 0.2 before formatting.
			case 14:
				if (x == 1) {
					if (it != null && lastIt != null) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(lastIt.getRevenue() / 1000000F),
								PriceFormatter.roundValue(lastIt.getRevenue() / 1000000F), true, true);
					}
					return "----";
				}
				if (it != null && lastIt != null && ot != null && lastOt != null) {
					float itemF = it == ot ? PriceFormatter.roundValue(it.getRevenue() / 1000000F)
							: PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									- PriceFormatter.roundValue(ot.getRevenue() / 1000000F);
					float halfCashItem;
					// Last year's single-season value needs its own subtraction, because lastIt
					// and lastOt are chosen independently of it and ot.
					if (lastIt == lastOt) {
						halfCashItem = PriceFormatter.roundValue(lastIt.getRevenue() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(lastIt.getRevenue() / 1000000F)
								- PriceFormatter.roundValue(lastOt.getRevenue() / 1000000F);
					}
					return PriceFormatter.formatQuotient(itemF - halfCashItem, halfCashItem, true, true);
				}
				return "----";

			case 15:
				if (x == 1) {
					if (it != null && lastIt != null) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
								- PriceFormatter.roundValue(lastIt.getOperatingIncome() / 1000000F),
								PriceFormatter.roundValue(lastIt.getOperatingIncome() / 1000000F), true, true);
					}
					return "----";
				}
				if (it != null && lastIt != null && ot != null && lastOt != null) {
					float itemF = it == ot ? PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getOperatingIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getOperatingIncome() / 1000000F);
					float halfCashItem;
					if (lastIt == lastOt) {
						halfCashItem = PriceFormatter.roundValue(lastIt.getOperatingIncome() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(lastIt.getOperatingIncome() / 1000000F)
								- PriceFormatter.roundValue(lastOt.getOperatingIncome() / 1000000F);
					}
					return PriceFormatter.formatQuotient(itemF - halfCashItem, halfCashItem, true, true);
				}
				return "----";

			case 16:
				if (x == 1) {
					if (it != null && lastIt != null) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
								- PriceFormatter.roundValue(lastIt.getPreTaxIncome() / 1000000F),
								PriceFormatter.roundValue(lastIt.getPreTaxIncome() / 1000000F), true, true);
					}
					return "----";
				}
				if (it != null && lastIt != null && ot != null && lastOt != null) {
					float itemF = it == ot ? PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getPreTaxIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getPreTaxIncome() / 1000000F);
					float halfCashItem;
					if (lastIt == lastOt) {
						halfCashItem = PriceFormatter.roundValue(lastIt.getPreTaxIncome() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(lastIt.getPreTaxIncome() / 1000000F)
								- PriceFormatter.roundValue(lastOt.getPreTaxIncome() / 1000000F);
					}
					return PriceFormatter.formatQuotient(itemF - halfCashItem, halfCashItem, true, true);
				}
				return "----";

			case 17:
				if (x == 1) {
					if (it != null && lastIt != null) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
								- PriceFormatter.roundValue(lastIt.getNetIncome() / 1000000F),
								PriceFormatter.roundValue(lastIt.getNetIncome() / 1000000F), true, true);
					}
					return "----";
				}
				if (it != null && lastIt != null && ot != null && lastOt != null) {
					float itemF = it == ot ? PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
							: PriceFormatter.roundValue(it.getNetIncome() / 1000000F)
									- PriceFormatter.roundValue(ot.getNetIncome() / 1000000F);
					float halfCashItem;
					if (lastIt == lastOt) {
						halfCashItem = PriceFormatter.roundValue(lastIt.getNetIncome() / 1000000F);
					} else {
						halfCashItem = PriceFormatter.roundValue(lastIt.getNetIncome() / 1000000F)
								- PriceFormatter.roundValue(lastOt.getNetIncome() / 1000000F);
					}
					return PriceFormatter.formatQuotient(itemF - halfCashItem, halfCashItem, true, true);
				}
				return "----";

			// Balance sheet growth uses bs and lt directly. Balance figures are not subtracted per
			// season.
			case 18:
				if (bs != null && lt != null) {
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F)
							- PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F),
							PriceFormatter.roundValue(lt.getTotalAssets() / 1000000F), true, true);
				}
				return "----";

			case 19:
				if (bs != null && lt != null) {
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(bs.getEquity() / 1000000F)
							- PriceFormatter.roundValue(lt.getEquity() / 1000000F),
							PriceFormatter.roundValue(lt.getEquity() / 1000000F), true, true);
				}
				return "----";

			case 20:
				if (bs != null && lt != null) {
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(bs.getFixedAssets() / 1000000F)
							- PriceFormatter.roundValue(lt.getFixedAssets() / 1000000F),
							PriceFormatter.roundValue(lt.getFixedAssets() / 1000000F), true, true);
				}
				return "----";

			case 21:
				return "----";

			// These rows use stored key ratio fractions scaled by 100. No record search is needed,
			// so they don't depend on it, bs or x.
			case 22:
				return PriceFormatter.formatPercent(item.getCashFlowRatio() * 100.0F, true, true);

			case 23:
				return PriceFormatter.formatPercent(item.getCashFlowAdequacyRatio() * 100.0F, true, true);

			case 24:
				return PriceFormatter.formatPercent(item.getCashReinvestmentRatio() * 100.0F, true, true);

			// Current assets over current liabilities of the matching season only.
			case 25:
				if (bs == null) {
					return "----";
				}
				return PriceFormatter.formatQuotient(PriceFormatter.roundValue(bs.getCurrentAssets() / 1000000F),
						PriceFormatter.roundValue(bs.getCurrentLiabilities() / 1000000F), true, true);

			// Operating cash flow over current liabilities. When no income statement record
			// matched, bSItem and bsr supply the cash flow instead.
			case 26:
				if (bs == null) {
					return "----";
				}
				if (x == 1) {
					if (it == null && bSItem != null) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(bSItem.getOperatingCashFlow() / 1000000F),
								PriceFormatter.roundValue(bs.getCurrentLiabilities() / 1000000F), true, true);
					}
					if (it == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getOperatingCashFlow() / 1000000F),
							PriceFormatter.roundValue(bs.getCurrentLiabilities() / 1000000F), true, true);
				}
				// The fallback needs bsr with a non-NaN cash flow. Otherwise a single-season value
				// can't be formed and the row shows "----".
				if (it == null && bSItem != null) {
					if (bsr != null && !Float.isNaN(bsr.getOperatingCashFlow())) {
						return PriceFormatter.formatQuotient(bSItem == bsr
								? PriceFormatter.roundValue(bSItem.getOperatingCashFlow() / 1000000F)
								: PriceFormatter.roundValue(bSItem.getOperatingCashFlow() / 1000000F)
										- PriceFormatter.roundValue(bsr.getOperatingCashFlow() / 1000000F),
								PriceFormatter.roundValue(bs.getCurrentLiabilities() / 1000000F), true, true);
					}
					return "----";
				}
				// In the income statement branch, ot's cash flow must be non-NaN before it is
				// subtracted from it's cash flow.
				if (ot != null && !Float.isNaN(ot.getOperatingCashFlow())) {
					return PriceFormatter.formatQuotient(it == ot
							? PriceFormatter.roundValue(it.getOperatingCashFlow() / 1000000F)
							: PriceFormatter.roundValue(it.getOperatingCashFlow() / 1000000F)
									- PriceFormatter.roundValue(ot.getOperatingCashFlow() / 1000000F),
							PriceFormatter.roundValue(bs.getCurrentLiabilities() / 1000000F), true, true);
				}
				return "----";

			case 27:
				return "----";

			// One season's revenue times 12 / 3 annualises it, over the average receivables of bs
			// and the previous season bt. Example: season revenue 300 gives 1200, and receivables
			// of 400 and 200 average 300, so the turnover is 4.
			case 28:
				if (it != null && bs != null && bt != null) {
					// A zero receivable in the previous season shows "----" instead of a ratio.
					if (bt.getAccountsReceivable() != 0.0) {
						if (x == 1) {
							return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									* 12.0F / 3.0F,
									(PriceFormatter.roundValue(bs.getAccountsReceivable() / 1000000F)
											+ PriceFormatter.roundValue(bt.getAccountsReceivable() / 1000000F)) / 2.0F,
									true, true);
						}
						if (ot == null) {
							return "----";
						}
						return PriceFormatter.formatQuotient(it == ot
								? PriceFormatter.roundValue(it.getRevenue() / 1000000F) * 12.0F / 3.0F
								: (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
										- PriceFormatter.roundValue(ot.getRevenue() / 1000000F)) * 12.0F / 3.0F,
								(PriceFormatter.roundValue(bs.getAccountsReceivable() / 1000000F)
										+ PriceFormatter.roundValue(bt.getAccountsReceivable() / 1000000F)) / 2.0F,
								true, true);
					}
					return "----";
				}
				return "----";

			// Days outstanding: 365 over the annualised revenue, times the average receivables,
			// truncated down to two decimals. Example: 365 / 1200 × 300 = 91.25. NaN and infinite
			// results show "----".
			case 29:
				if (it != null && bs != null && bt != null) {
					if (bt.getAccountsReceivable() != 0.0) {
						if (x == 1) {
							double hundredths = 365.0F / (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									* 12.0F / 3.0F) * ((PriceFormatter.roundValue(bs.getAccountsReceivable() / 1000000F)
									+ PriceFormatter.roundValue(bt.getAccountsReceivable() / 1000000F)) / 2.0F)
									* 100.0F;
							if (!Float.isNaN((float) (Math.floor(hundredths) / 100.0))
									&& !Float.isInfinite((float) (Math.floor(hundredths) / 100.0))) {
								return String.format("%.2f", Math.floor(hundredths) / 100.0);
							}
							return "----";
						}
						if (ot == null) {
							return "----";
						}
						double hundredths = 365.0F / (it == ot
								? PriceFormatter.roundValue(it.getRevenue() / 1000000F) * 12.0F / 3.0F
								: (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
										- PriceFormatter.roundValue(ot.getRevenue() / 1000000F)) * 12.0F / 3.0F)
								* ((PriceFormatter.roundValue(bs.getAccountsReceivable() / 1000000F)
										+ PriceFormatter.roundValue(bt.getAccountsReceivable() / 1000000F)) / 2.0F)
								* 100.0F;
						if (!Float.isNaN((float) (Math.floor(hundredths) / 100.0))
								&& !Float.isInfinite((float) (Math.floor(hundredths) / 100.0))) {
							return String.format("%.2f", Math.floor(hundredths) / 100.0);
						}
						return "----";
					}
					return "----";
				}
				return "----";

			// The annualised cost of goods sold is taken as an absolute value, so the turnover is
			// positive whatever the sign of the stored cost.
			case 30:
				if (it != null && bs != null && bt != null) {
					if (bt.getInventory() != 0.0) {
						if (x == 1) {
							return PriceFormatter.formatQuotient(Math.abs(PriceFormatter.roundValue(it.getCostOfGoodsSold()
									/ 1000000F) * 12.0F / 3.0F),
									(PriceFormatter.roundValue(bs.getInventory() / 1000000F)
											+ PriceFormatter.roundValue(bt.getInventory() / 1000000F)) / 2.0F, true,
									true);
						}
						if (ot == null) {
							return "----";
						}
						return PriceFormatter.formatQuotient(it == ot
								? Math.abs(PriceFormatter.roundValue(it.getCostOfGoodsSold() / 1000000F) * 12.0F
										/ 3.0F)
								: Math.abs((PriceFormatter.roundValue(it.getCostOfGoodsSold() / 1000000F)
										- PriceFormatter.roundValue(ot.getCostOfGoodsSold() / 1000000F)) * 12.0F
										/ 3.0F),
								(PriceFormatter.roundValue(bs.getInventory() / 1000000F)
										+ PriceFormatter.roundValue(bt.getInventory() / 1000000F)) / 2.0F, true,
								true);
					}
					return "----";
				}
				return "----";

			// Days of inventory: 365 divided by the inventory turnover of case 30, truncated down
			// to two decimals.
			case 31:
				if (it != null && bs != null && bt != null) {
					if (bt.getInventory() != 0.0) {
						if (x == 1) {
							double days = Math.floor(Math.abs(365.0F
									/ (PriceFormatter.roundValue(it.getCostOfGoodsSold() / 1000000F) * 12.0F
											/ 3.0F / ((PriceFormatter.roundValue(bs.getInventory() / 1000000F)
											+ PriceFormatter.roundValue(bt.getInventory() / 1000000F)) / 2.0F))
									* 100.0F)) / 100.0;
							if (!Float.isNaN((float) days) && !Float.isInfinite((float) days)) {
								return String.format("%.2f", days);
							}
							return "----";
						}
						if (ot == null) {
							return "----";
						}
						float halfCashItem = it == ot
								? Math.abs(PriceFormatter.roundValue(it.getCostOfGoodsSold() / 1000000F) * 12.0F
										/ 3.0F)
								: Math.abs((PriceFormatter.roundValue(it.getCostOfGoodsSold() / 1000000F)
										- PriceFormatter.roundValue(ot.getCostOfGoodsSold() / 1000000F)) * 12.0F
										/ 3.0F);
						double hundredths = (PriceFormatter.roundValue(bs.getInventory() / 1000000F)
								+ PriceFormatter.roundValue(bt.getInventory() / 1000000F)) / 2.0F * 365.0F
								/ halfCashItem * 100.0F;
						if (!Float.isNaN((float) (Math.floor(hundredths) / 100.0))
								&& !Float.isInfinite((float) (Math.floor(hundredths) / 100.0))) {
							return String.format("%.2f", Math.floor(hundredths) / 100.0);
						}
						return "----";
					}
					return "----";
				}
				return "----";

			// Annualised single-season revenue over the fixed assets of bs alone, not an average.
			case 32:
				if (it != null && bs != null) {
					if (x == 1) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								* 12.0F / 3.0F,
								PriceFormatter.roundValue(bs.getFixedAssets() / 1000000F), true, true);
					}
					if (ot == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(it == ot
							? PriceFormatter.roundValue(it.getRevenue() / 1000000F) * 12.0F / 3.0F
							: (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									- PriceFormatter.roundValue(ot.getRevenue() / 1000000F)) * 12.0F / 3.0F,
							PriceFormatter.roundValue(bs.getFixedAssets() / 1000000F), true, true);
				}
				return "----";

			case 33:
				if (it != null && bs != null) {
					if (x == 1) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								* 12.0F / 3.0F,
								PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F), true, true);
					}
					if (ot == null) {
						return "----";
					}
					return PriceFormatter.formatQuotient(it == ot
							? PriceFormatter.roundValue(it.getRevenue() / 1000000F) * 12.0F / 3.0F
							: (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									- PriceFormatter.roundValue(ot.getRevenue() / 1000000F)) * 12.0F / 3.0F,
							PriceFormatter.roundValue(bs.getTotalAssets() / 1000000F), true, true);
				}
				return "----";

			case 34:
				if (it != null && bs != null) {
					if (x == 1) {
						return PriceFormatter.formatQuotient(PriceFormatter.roundValue(it.getRevenue() / 1000000F)
								* 12.0F / 3.0F,
								PriceFormatter.roundValue(bs.getEquity() / 1000000F), true, true);
					}
					if (ot == null) {
						return "----";
					}
					// Only this branch divides by the absolute equity. The x == 1 branch above
					// divides by equity as stored.
					return PriceFormatter.formatQuotient(it == ot
							? PriceFormatter.roundValue(it.getRevenue() / 1000000F) * 12.0F / 3.0F
							: (PriceFormatter.roundValue(it.getRevenue() / 1000000F)
									- PriceFormatter.roundValue(ot.getRevenue() / 1000000F)) * 12.0F / 3.0F,
							Math.abs(PriceFormatter.roundValue(bs.getEquity() / 1000000F)), true, true);
				}
				return "----";

			case 35:
				return "----";

			// False as the first flag, unlike the rows 22 to 24 above.
			case 36:
				return PriceFormatter.formatPercent(item.getTangibleNetWorthRatio() * 100.0F, false, true);

			// Inputs are not scaled to millions here. The quotient is the same, because both terms
			// share a unit.
			case 37:
				if (bs == null) {
					return "----";
				}
				// A NaN part is left out, so either equity or long-term liabilities alone can
				// still give a ratio.
				if (Float.isNaN(bs.getLongTermLiabilities())) {
					return PriceFormatter.formatQuotient(bs.getEquity(), bs.getFixedAssets(), true, true);
				}
				if (Float.isNaN(bs.getEquity())) {
					return PriceFormatter.formatQuotient(bs.getLongTermLiabilities(), bs.getFixedAssets(), true, true);
				}
				return PriceFormatter.formatQuotient(bs.getEquity() + bs.getLongTermLiabilities(),
						bs.getFixedAssets(), true, true);

			default:
				return "----";
			}
		}
		// Reached only when a record list is too short for position.
		return "----";
	}

	/**
	 * Builds the display string for metric code format from the entry j places back from the end
	 * of each statement list; j = 0 is the last entry. f must not be null and j must not be
	 * negative, because a negative j passes the size check but indexes past the end. Missing
	 * inputs and codes without a formula yield "----".
	 */
	private String formatValue3(int j, int format,
			FinancialStatements f) {
		String value = "----";

		// CombinedCashFlows is not part of this check. The loops over it start at size - j - 1 and
		// do not run when that is negative. If any checked list has j or fewer entries, the method
		// returns "----" without searching.
		if (f.getCombinedKeyRatios().getItems().size() > j && f.getCashFlowStatement().getItems().size() > j
				&& f.getBalanceSheet().getItems().size() > j) {
			// 取得需顯示的財報第一內容和財報類別
			int max_balance_size;
			int i = 0, i2 = 0, j2 = 0;
			int _year = 0, _quarter = 0, p_year = 0, p_quarter = 0, s_year = 0, s_quarter = 0, i_year = 0;
			int i3 = 0;

			FinancialStatements.CashFlowStatement.BalanceSheetItem ASC_balance_sheet_item = null;
			FinancialStatements.CombinedKeyRatios.CombineKeyRatioItem key_ratios_item = null, PQKRatios_item = null;
			FinancialStatements.BalanceSheet.BalanceEntry b_master = null, b_ASC_master = null;
			FinancialStatements.CombinedCashFlows.CombineCashFlowItem combine_cash_flow_item = null;
			FinancialStatements.CashFlowStatement.BalanceSheetItem key_ratios_balance_sheet = null, key_ratios_balance_sheet_next = null;
			FinancialStatements.BalanceSheet.BalanceEntry b_ASC_next = null, b_next = null;
			FinancialStatements.CombinedCashFlows.CombineCashFlowItem combine_cash_flow_item_next = null;
			boolean type1 = false;
			max_balance_size = f.getCombinedKeyRatios().getItems().size();
			// The index counts from the end: with 10 entries and j = 2 this reads index 7.
			key_ratios_item = f.getCombinedKeyRatios().getItems()
						.get(max_balance_size - j - 1); // 每筆財報第一內容:重要指標

				// Years are compared both as ints and as strings below. The string comparisons
				// only match when ROC_Y yields no leading zeros or padding. A non-numeric year or
				// quarter makes parseInt throw out of this method.
				_year = Integer.parseInt(PriceFormatter.formatDate(key_ratios_item.getDate(), PriceFormatter.DateFormat.ROC_Y));
				
					// Only the character at index 1 of the Q format is read, so the quarter digit
					// must sit there. A shorter string makes substring throw.
					_quarter =  Integer.parseInt((PriceFormatter.formatDate(key_ratios_item.getDate(), PriceFormatter.DateFormat.Q)).substring(1,2));
					// Bits 5 to 8 of the packed date are passed to toQuarter, and type1 starts
					// true when it returns 1. Example: low bits 0b001100000 give (96 >> 5) & 0xF =
					// 3. i is only borrowed here; the loops below overwrite it.
					i = (key_ratios_item.getDate()>> 5) & 0xF;
					type1 = toQuarter(i) == 1;
				
				// b_master is the balance sheet entry with the same year and quarter as
				// key_ratios_item, searched from offset j back toward index 0. p_year and
				// p_quarter are formatted from that same date, so they equal _year and _quarter.
				// They stay 0 when nothing matches.
				for (i = f.getBalanceSheet().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (Integer.parseInt(year_) == _year
							&& Integer.parseInt(quarter_) == _quarter) {
						b_master = f.getBalanceSheet().getItems().get(i);

						p_year = Integer.parseInt(PriceFormatter.formatDate(b_master
								.getDate(), PriceFormatter.DateFormat.ROC_Y));
						p_quarter = Integer.parseInt((PriceFormatter.formatDate(
								b_master.getDate(), PriceFormatter.DateFormat.Q))
								.substring(1, 2));
						break;
					}


				}

				// The combined cash flow list is searched only when the balance sheet has no such
				// period. combine_cash_flow_item and i_year are used only by code 26.
				if (b_master == null) {
					// 再依現金流量表找前一次年報資料
					for (i = f.getCombinedCashFlows().getItems().size() - j- 1; i >= 0; i--) {
						String year_, quarter_;
						year_ = PriceFormatter.formatDate(f.getCombinedCashFlows().getItems().get(i).getDate(),
								PriceFormatter.DateFormat.ROC_Y);
						quarter_ = (PriceFormatter.formatDate(f.getCombinedCashFlows().getItems().get(i).getDate(),
								PriceFormatter.DateFormat.Q))
								.substring(1, 2);

						if (Integer.parseInt(year_) == _year
								&& Integer.parseInt(quarter_) == _quarter) {
							i_year = Integer.parseInt(PriceFormatter.formatDate(f.getCombinedCashFlows()
									.getItems().get(i).getDate(),
									PriceFormatter.DateFormat.ROC_Y));

							combine_cash_flow_item = f.getCombinedCashFlows().getItems()
									.get(i);
							break;
						}
					}

				}

				// 取得承上一筆現金流量表資料
				for (i2 = f.getCashFlowStatement().getItems().size() - j - 1; i2 >= 0; i2--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i2).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i2).getDate(),
							PriceFormatter.DateFormat.Q))
							.substring(1, 2);

					if (Integer.parseInt(year_) == _year
							&& Integer.parseInt(quarter_) == _quarter) {
						key_ratios_balance_sheet = f.getCashFlowStatement()
								.getItems().get(i2);
						s_year = Integer.parseInt(PriceFormatter.formatDate(key_ratios_balance_sheet
								.getDate(), PriceFormatter.DateFormat.ROC_Y));
						s_quarter = Integer.parseInt((PriceFormatter.formatDate(key_ratios_balance_sheet
								.getDate(), PriceFormatter.DateFormat.Q))
								.substring(1, 2));
						break;
					}


				}

				// Looks at the nearest key-ratio entry before key_ratios_item. If it falls in an
				// earlier year, type1 becomes true. If it is an earlier quarter of the same year,
				// type1 keeps its value from toQuarter. With type1 true, the flow figures below
				// use b_master alone; otherwise they use b_master minus b_next.
				for (j2 = f.getCombinedKeyRatios().getItems().size() - j - 1; j2 >= 0; j2--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getCombinedKeyRatios().getItems().get(j2).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getCombinedKeyRatios().getItems().get(j2).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (Integer.parseInt(year_) < _year) {
						type1 = true;
						break;
					} else if (year_.equals(String.valueOf(_year))) {
						if (Integer.parseInt(quarter_) < _quarter) {
							break;
						}
					}
				}

				for (i3 = f.getCombinedKeyRatios().getItems().size() - j - 1; i3 >= 0; i3--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getCombinedKeyRatios().getItems().get(i3).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getCombinedKeyRatios().getItems().get(i3).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (year_.equals(String.valueOf(_year - 1))
							&& quarter_.equals(String.valueOf(_quarter))) {
						PQKRatios_item = f.getCombinedKeyRatios()
								.getItems().get(i3);
					}
				}

				// 同季前一年資料（取最早符合者）
				for (i = f.getCashFlowStatement().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (year_.equals(String.valueOf(s_year - 1))
							&& quarter_.equals(String.valueOf(s_quarter))) {
						ASC_balance_sheet_item = f.getCashFlowStatement()
								.getItems().get(i);
					}
				}

				// key_ratios_balance_sheet_next is the nearest entry before
				// key_ratios_balance_sheet, either an earlier quarter of s_year or any earlier
				// year. Codes 28 to 31 average receivables or inventory over it and the current
				// period.
				for (i = f.getCashFlowStatement().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getCashFlowStatement().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (Integer.parseInt(year_) < s_year) {
						key_ratios_balance_sheet_next = f.getCashFlowStatement()
								.getItems().get(i);
						break;
					} else if (year_.equals(String.valueOf(s_year))) {
						if (Integer.parseInt(quarter_) < s_quarter) {
							key_ratios_balance_sheet_next = f.getCashFlowStatement()
									.getItems().get(i);
							break;
						}
					}
				}

				// 取得承下一筆資產負債表資料
				for (i = f.getBalanceSheet().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (Integer.parseInt(year_) < p_year) {

						b_next = f.getBalanceSheet().getItems().get(i+1);
						break;
					} else if (year_.equals(String.valueOf(p_year))) {
						if (Integer.parseInt(quarter_) < p_quarter) {
							b_next = f.getBalanceSheet().getItems().get(i);
							break;
						} else {
							b_next = null;
						}
					}
				}

				// 再依現金流量表找下一筆年報資料
				if (b_next == null) {
					for (i = f.getCombinedCashFlows().getItems().size() - j - 1; i >= 0; i--) {
						String year_, quarter_;
						year_ = PriceFormatter.formatDate(f.getCombinedCashFlows().getItems().get(i).getDate(),
								PriceFormatter.DateFormat.ROC_Y);
						quarter_ = (PriceFormatter.formatDate(f.getCombinedCashFlows().getItems().get(i).getDate(),
								PriceFormatter.DateFormat.Q))
								.substring(1, 2);

						if (Integer.parseInt(year_) < i_year) {
							combine_cash_flow_item_next = f.getCombinedCashFlows().getItems()
									.get(i + 1);
							break;
						} else if (year_.equals(String.valueOf(i_year))) {
							if (Integer.parseInt(quarter_) < 0) {
								combine_cash_flow_item_next = f.getCombinedCashFlows().getItems()
										.get(i);
								break;
							}
						}
					}

				}

				// b_ASC_master is the balance sheet entry for the same quarter one year earlier.
				// As above there is no break, so the lowest matching index wins. Growth codes 14
				// to 17 use it as the base.
				for (i = f.getBalanceSheet().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (year_.equals(String.valueOf(p_year - 1))
							&& quarter_.equals(String.valueOf(p_quarter))) {
						b_ASC_master = f.getBalanceSheet().getItems().get(i);
					}
				}

				// b_ASC_next plays b_next's role for the year-ago period, so the year-ago figure
				// is reduced the same way as the current one. b_ASC_master == b_ASC_next means no
				// subtraction.
				for (i = f.getBalanceSheet().getItems().size() - j - 1; i >= 0; i--) {
					String year_, quarter_;
					year_ = PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.ROC_Y);
					quarter_ = (PriceFormatter.formatDate(f.getBalanceSheet().getItems().get(i).getDate(),
							PriceFormatter.DateFormat.Q)).substring(1, 2);

					if (Integer.parseInt(year_) < p_year - 1) {
						b_ASC_next = f.getBalanceSheet()
								.getItems().get(i + 1);
						break;
					} else if (year_.equals(String.valueOf(p_year - 1))) {
						if (Integer.parseInt(quarter_) < p_quarter) {
							b_ASC_next = f.getBalanceSheet()
									.getItems().get(i);
							break;
						}
					}
				}

				// Every amount is divided by 1,000,000 and passed through roundValue before use.
				// Sums, differences and ratios therefore work on the rounded scaled figures, not
				// the raw ones. Example: 1,234,567 becomes 1.234567 before rounding.
				switch (format) {
				// Codes 0, 13, 21, 27, 35 and any code not listed always show "----".
				case 0:
					value = "----";
					break;
				// Codes 1 to 4 divide gross profit, operating income, pretax income or net income
				// by revenue. Non-type1 example: revenue of 300 at b_master and 200 at b_next
				// gives a denominator of 100.
				case 1:
					if (type1) {
						if (b_master == null) {
							value = "----";
						} else {
							value = 
									PriceFormatter
											.formatRatio(
													PriceFormatter.roundValue(b_master.getGrossProfit() / 1000000f),
													PriceFormatter.roundValue(b_master.getRevenue() / 1000000f),
													true, true);
						}

					} else {

						if (b_master == null || b_next == null) {
							value = "----";
						} else {
							float result1, result2;
							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master
										.getGrossProfit() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master
										.getGrossProfit() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getGrossProfit() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getRevenue() / 1000000f);
							}
							
							value = PriceFormatter.formatRatio(
								result1,
								result2,
								true,
								true);
						}

					}
					break;
				case 2:
					if (type1) {
						if (b_master == null) {
							value = "----";
						} else {
							value = PriceFormatter
									.formatRatio(
											PriceFormatter.roundValue(b_master.getOperatingIncome() / 1000000f),
											PriceFormatter.roundValue(b_master.getRevenue() / 1000000f),
											true, true);
						}

					} else {
						if (b_master == null || b_next == null) {
							value = "----";
						} else {
							
							float result1, result2;
							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master
										.getOperatingIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master
										.getOperatingIncome() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getOperatingIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getRevenue() / 1000000f);
							}
							
							value = PriceFormatter.formatRatio(
								result1,
								result2,
								true,
								true);
						}
					}
					break;
				case 3:
					if (type1) {
						if (b_master == null) {
							value = "----";
						} else {
							value = PriceFormatter
									.formatRatio(
											PriceFormatter.roundValue(b_master.getPretaxIncome() / 1000000f),
											PriceFormatter.roundValue(b_master.getRevenue() / 1000000f),
											true, true);
						}

					} else {
						if (b_master == null || b_next == null) {
							value = "----";
						} else {
							float result1, result2;
							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master
										.getPretaxIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master
										.getPretaxIncome() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getPretaxIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getRevenue() / 1000000f);
							}
							
							value = PriceFormatter.formatRatio(
								result1,
								result2,
								true,
								true);
						}
					}
					break;
				case 4:
					if (type1) {
						if (b_master == null) {
							value = "----";
						} else {
							value = PriceFormatter
									.formatRatio(
											PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f),
											PriceFormatter.roundValue(b_master.getRevenue() / 1000000f),
											true, true);

						}

					} else {
						if (b_master == null || b_next == null) {
							value = "----";
						} else {
							float result1, result2;
							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master
										.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master
										.getNetIncome() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f)
										- PriceFormatter.roundValue(b_next
												.getRevenue() / 1000000f);
							}
							
							value = PriceFormatter.formatRatio(
								result1,
								result2,
								true,
								true);
						}
					}
					break;
				case 5:
					// A NaN value per share from the key-ratio entry shows "----"; any other value
					// is shown with two decimals.
					if (Float.isNaN(key_ratios_item.getValuePerShare())) {
						value = "----";
					} else {
						// String.format without a Locale uses the device default, so the decimal
						// separator follows it.
						value = String.format("%.2f",
								key_ratios_item.getValuePerShare());
					}

					break;
				case 6:
					if (type1) {
						if (b_master == null || key_ratios_balance_sheet == null) {
							value = "----";
						} else {
							// The per-share value is the amount divided by (capital stock / 10).
							// Example: revenue 500 and capital stock 1,000 give 500 / 100 = 5.00.
							// The result is cut to two decimals toward zero, using floor for
							// non-negative and ceil for negative values: 1.239 becomes 1.23 and
							// -1.239 becomes -1.23. Float division by a zero capital stock gives
							// Infinity or NaN rather than throwing, and both show as "----".
							if ((b_master.getRevenue() / (key_ratios_balance_sheet
									.getCapitalStock() / 10f)) >= 0)
								if (Float.isNaN((float) (Math
										.floor(PriceFormatter.roundValue(b_master.getRevenue()
												/ 1000000f)
												/ (PriceFormatter.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100))
										|| Float.isInfinite((float) (Math
												.floor(PriceFormatter.roundValue(b_master
														.getRevenue() / 1000000f)
														/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
														* 100) / 100)))
									value = "----";
								else
									value = String
											.format(
													"%.2f",
													(Math
															.floor(PriceFormatter.roundValue(b_master
																	.getRevenue() / 1000000f)
																	/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																			.getCapitalStock() / 1000000f) / 10f)
																	* 100) / 100));
							else if (Float.isNaN((float) Math
									.ceil(PriceFormatter.roundValue(b_master.getRevenue()
											/ 1000000f)
											/ (PriceFormatter.roundValue(key_ratios_balance_sheet
													.getCapitalStock() / 1000000f) / 10f)
											* 100) / 100f)
									|| Float.isInfinite((float) Math
											.ceil(PriceFormatter.roundValue(b_master
													.getRevenue() / 1000000f)
													/ (PriceFormatter.roundValue(key_ratios_balance_sheet
															.getCapitalStock() / 1000000f) / 10f)
													* 100) / 100f))
								value = "----";
							else
								value = String.format("%.2f",
										(Math.ceil(PriceFormatter
												.roundValue(b_master.getRevenue() / 1000000f)
												/ (PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100));
						}
					} else {
						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| b_next == null)
							value = "----";
						else {
							float result;
							if (b_master == b_next)
								result = PriceFormatter.roundValue(b_master
										.getRevenue() / 1000000f)
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							else
								result = (PriceFormatter.roundValue(b_master.getRevenue()
										/ 1000000f) - PriceFormatter.roundValue(b_next
										.getRevenue() / 1000000f))
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							// Applies the same two-decimal cut toward zero as the type1 branch,
							// here to the per-share value of the amount difference.
							if (result >= 0) {
								if (Float.isNaN((float) Math
										.floor(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.floor(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math
													.floor(result * 100) / 100));
							} else {
								if (Float.isNaN((float) Math
										.ceil(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.ceil(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math.ceil(result * 100) / 100));
							}

						}

					}
					break;
				case 7:
					if (type1) {
						if (b_master == null || key_ratios_balance_sheet == null) {
							value = "----";
						} else {
							if ((b_master.getOperatingIncome() / (key_ratios_balance_sheet
									.getCapitalStock() / 10f)) >= 0)
								if (Float.isNaN((float) (Math
										.floor(PriceFormatter.roundValue(b_master.getOperatingIncome()
												/ 1000000f)
												/ (PriceFormatter.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100))
										|| Float.isInfinite((float) (Math
												.floor(PriceFormatter.roundValue(b_master
														.getOperatingIncome() / 1000000f)
														/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
														* 100) / 100)))
									value = "----";
								else
									value = String
											.format(
													"%.2f",
													(Math
															.floor(PriceFormatter.roundValue(b_master
																	.getOperatingIncome() / 1000000f)
																	/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																			.getCapitalStock() / 1000000f) / 10f)
																	* 100) / 100));
							else if (Float.isNaN((float) Math
									.ceil(PriceFormatter.roundValue(b_master.getOperatingIncome()
											/ 1000000f)
											/ (PriceFormatter.roundValue(key_ratios_balance_sheet
													.getCapitalStock() / 1000000f) / 10f)
											* 100) / 100f)
									|| Float.isInfinite((float) Math
											.ceil(PriceFormatter.roundValue(b_master
													.getOperatingIncome() / 1000000f)
													/ (PriceFormatter.roundValue(key_ratios_balance_sheet
															.getCapitalStock() / 1000000f) / 10f)
													* 100) / 100f))
								value = "----";
							else
								value = String.format("%.2f",
										(Math.ceil(PriceFormatter
												.roundValue(b_master.getOperatingIncome() / 1000000f)
												/ (PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100));
						}
					} else {

						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| b_next == null)
							value = "----";
						else {
							float result;
							if (b_master == b_next)
								result = PriceFormatter.roundValue(b_master
										.getOperatingIncome() / 1000000f)
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							else
								result = (PriceFormatter.roundValue(b_master.getOperatingIncome()
										/ 1000000f) - PriceFormatter.roundValue(b_next
										.getOperatingIncome() / 1000000f))
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							if (result >= 0) {
								if (Float.isNaN((float) Math
										.floor(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.floor(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math
													.floor(result * 100) / 100));
							} else {
								if (Float.isNaN((float) Math
										.ceil(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.ceil(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math.ceil(result * 100) / 100));
							}
						}
					}
					break;
				case 8:
					if (type1) {
						if (b_master == null || key_ratios_balance_sheet == null) {
							value = "----";
						} else {
							if ((b_master.getPretaxIncome() / (key_ratios_balance_sheet
									.getCapitalStock() / 10f)) >= 0)
								if (Float.isNaN((float) Math
										.floor(PriceFormatter.roundValue(b_master.getPretaxIncome()
												/ 1000000f)
												/ (PriceFormatter.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100f))
									value = "----";
								else
									value = String
											.format(
													"%.2f",
													(Math
															.floor(PriceFormatter.roundValue(b_master
																	.getPretaxIncome() / 1000000f)
																	/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																			.getCapitalStock() / 1000000f) / 10f)
																	* 100) / 100));
							else if (Float.isNaN((float) Math
									.ceil(PriceFormatter.roundValue(b_master.getPretaxIncome()
											/ 1000000f)
											/ (PriceFormatter.roundValue(key_ratios_balance_sheet
													.getCapitalStock() / 1000000f) / 10f)
											* 100) / 100f))
								value = "----";
							else
								value = String.format("%.2f",
										(Math.ceil(PriceFormatter
												.roundValue(b_master.getPretaxIncome() / 1000000f)
												/ (PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100));
						}
					} else {
					

						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| b_next == null)
							value = "----";
						else {
							float result;
							if (b_master == b_next)
								result = PriceFormatter.roundValue(b_master
										.getPretaxIncome() / 1000000f)
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							else
								result = (PriceFormatter.roundValue(b_master.getPretaxIncome()
										/ 1000000f) - PriceFormatter.roundValue(b_next
										.getPretaxIncome() / 1000000f))
										/ (PriceFormatter
												.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f);
							if (result >= 0) {
								if (Float.isNaN((float) Math
										.floor(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.floor(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math
													.floor(result * 100) / 100));
							} else {
								if (Float.isNaN((float) Math
										.ceil(result * 100) / 100f)
										|| Float.isInfinite((float) Math
												.ceil(result * 100) / 100f))
									value = "----";
								else
									value = String.format(
											"%.2f",
											(Math.ceil(result * 100) / 100));
							}

						}
					}
					break;
				case 9:

					if (type1) {
						if (b_master == null) {
							value = "----";
						} else {
							// EPS is taken from b_master when formatNumber can show it. Only when
							// that yields "----" is it derived as net income per share, the same
							// way as code 6.
							if (!PriceFormatter
									.formatNumber(b_master.getEps())
									.equals("----"))
								value = PriceFormatter.formatNumber(b_master
										.getEps());
							else {

								if (key_ratios_balance_sheet == null)
									value = "----";
								else if ((b_master.getNetIncome() / (key_ratios_balance_sheet
										.getCapitalStock() / 10f)) >= 0)
									if (Float.isNaN((float) Math
											.floor(PriceFormatter.roundValue(b_master.getNetIncome()
													/ 1000000f)
													/ (PriceFormatter.roundValue(key_ratios_balance_sheet
															.getCapitalStock() / 1000000f) / 10f)
													* 100) / 100f)
											|| Float.isInfinite((float) Math
													.floor(PriceFormatter
															.roundValue(b_master.getNetIncome() / 1000000f)
															/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																	.getCapitalStock() / 1000000f) / 10f)
															* 100) / 100f))
										value = "----";
									else
										value = String
												.format(
														"%.2f",
														(Math
																.floor(PriceFormatter
																		.roundValue(b_master
																				.getNetIncome() / 1000000f)
																		/ (PriceFormatter
																				.roundValue(key_ratios_balance_sheet
																						.getCapitalStock() / 1000000f) / 10f)
																		* 100) / 100));
								else if (Float.isNaN((float) Math
										.ceil(PriceFormatter.roundValue(b_master.getNetIncome()
												/ 1000000f)
												/ (PriceFormatter.roundValue(key_ratios_balance_sheet
														.getCapitalStock() / 1000000f) / 10f)
												* 100) / 100f)
										|| Float.isInfinite((float) Math
												.ceil(PriceFormatter
														.roundValue(b_master.getNetIncome() / 1000000f)
														/ (PriceFormatter.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f)
														* 100) / 100f))
									value = "----";
								else
									value = String
											.format(
													"%.2f",
													(Math
															.ceil(PriceFormatter
																	.roundValue(b_master.getNetIncome() / 1000000f)
																	/ (PriceFormatter
																			.roundValue(key_ratios_balance_sheet
																					.getCapitalStock() / 1000000f) / 10f)
																	* 100) / 100));
							}

						}
					} else {
					

						if (b_master == null || b_next == null)
							value = "----";
						else {
							// Non-type1 EPS is b_master's EPS minus b_next's. The net-income
							// fallback also needs key_ratios_balance_sheet.
							if (!PriceFormatter.formatNumber(
									(b_master.getEps() - b_next.getEps()))
									.equals("----"))
								value = PriceFormatter.formatNumber(
										(b_master.getEps() - b_next.getEps()));
							else 
								{
								if (key_ratios_balance_sheet == null)
									value = "----";
								else {
									float result;
									if (b_master == b_next)
										result = PriceFormatter.roundValue(b_master
												.getNetIncome() / 1000000f)
												/ (PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f);
									else
										result = (PriceFormatter.roundValue(b_master
												.getNetIncome()
												/ 1000000f) - PriceFormatter
												.roundValue(b_next.getNetIncome() / 1000000f))
												/ (PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getCapitalStock() / 1000000f) / 10f);

									if (result >= 0) {
										if (Float.isNaN((float) Math
												.floor(result * 100) / 100f)
												|| Float.isInfinite((float) Math
														.floor(result * 100) / 100f))
											value = "----";
										else
											value = String
													.format(
															"%.2f",
															(Math
																	.floor(result * 100) / 100));
									} else {
										if (Float.isNaN((float) Math
												.ceil(result * 100) / 100f)
												|| Float.isInfinite((float) Math
														.ceil(result * 100) / 100f))
											value = "----";
										else
											value = String
													.format(
															"%.2f",
															(Math
																	.ceil(result * 100) / 100));
									}

								}
							}
						}
					}
					break;

				case 10:
					if (type1) {
						// Net income over average equity, averaged between this period and the
						// same quarter one year earlier.
						if (b_master == null || key_ratios_balance_sheet == null || ASC_balance_sheet_item== null)
							value = "----";
						else
							value = PriceFormatter
							.formatRatio(PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f),
									(PriceFormatter.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f) + PriceFormatter
											.roundValue(ASC_balance_sheet_item.getEquity() / 1000000f)) / 2f,
									true, true);
					} else {

						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| b_next == null
								|| ASC_balance_sheet_item == null)
							value = "----";
						else {
							float result;

							if (b_master == b_next)
								result = PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f);
							else
								result = PriceFormatter.roundValue(b_master.getNetIncome()
										/ 1000000f)
										- PriceFormatter.roundValue(b_next.getNetIncome() / 1000000f);

							value = PriceFormatter
									.formatRatio(
											result,
											(PriceFormatter.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f) + PriceFormatter
													.roundValue(ASC_balance_sheet_item
															.getEquity() / 1000000f)) / 2f,
											true, true);
						}
					}
					break;
				case 11:
					if (type1) {
						// (net income + interest expense × (1 − income tax / pretax income)) over
						// average total assets. Example: 100 + 20 × (1 − 25 / 125) = 116, over
						// (1,000 + 900) / 2 = 950.
						if (b_master == null || key_ratios_balance_sheet == null || ASC_balance_sheet_item== null)
							value = "----";
						else
							value = PriceFormatter
							.formatRatio(
									PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f)
											+ PriceFormatter.roundValue(b_master.getInterestExpense() / 1000000f)
											* (1f - PriceFormatter.roundValue(b_master.getIncomeTax() / 1000000f) / PriceFormatter.roundValue(b_master.getPretaxIncome() / 1000000f)),
									(PriceFormatter.roundValue(key_ratios_balance_sheet.getTotalAssets() / 1000000f) + PriceFormatter
											.roundValue(ASC_balance_sheet_item.getTotalAssets() / 1000000f)) / 2f,
									true, true);
					} else {

						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| b_next == null
								|| ASC_balance_sheet_item == null)
							value = "----";
						else {
							float result1, result2, result3;

							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master.getInterestExpense()
										/ 1000000f);
								// The tax rate comes from this period's own figures. In the else
								// branch it is the tax difference divided by the pretax
								// difference.
								result3 = PriceFormatter.roundValue(b_master.getIncomeTax() / 1000000f) / PriceFormatter.roundValue(b_master.getPretaxIncome() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f)
										- PriceFormatter.roundValue(b_next.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master.getInterestExpense()
										/ 1000000f)
										- PriceFormatter.roundValue(b_next.getInterestExpense() / 1000000f);
								result3 = (PriceFormatter.roundValue(b_master.getIncomeTax() / 1000000f) - PriceFormatter
										.roundValue(b_next.getIncomeTax() / 1000000f))
										/ (PriceFormatter
												.roundValue(b_master.getPretaxIncome() / 1000000f) - PriceFormatter
												.roundValue(b_next.getPretaxIncome() / 1000000f));
							}

							value = PriceFormatter
									.formatRatio(
											result1 + result2
													* (1f - result3),
											(PriceFormatter.roundValue(key_ratios_balance_sheet.getTotalAssets() / 1000000f) + PriceFormatter
													.roundValue(ASC_balance_sheet_item
															.getTotalAssets() / 1000000f)) / 2f,
											true, true);
						}
					}

					break;

				case 12:
					if (type1) {
						if (b_master == null
								|| key_ratios_balance_sheet == null
								|| ASC_balance_sheet_item == null)
							value = "----";
						else {
							// result1 and result2 are the code 10 and code 11 ratios times 100,
							// and the value shown is their quotient. A zero or negative part shows
							// "----".
							float result1 = PriceFormatter
									.roundValue(b_master.getNetIncome() / 1000000f)
									/ ((PriceFormatter
											.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f) + PriceFormatter
											.roundValue(ASC_balance_sheet_item.getEquity() / 1000000f)) / 2f)
									* 100f,
									result2 = (PriceFormatter.roundValue(b_master
											.getNetIncome()
											/ 1000000f) + PriceFormatter.roundValue(b_master
											.getInterestExpense()
											/ 1000000f)
											* (1f - PriceFormatter.roundValue(b_master
													.getIncomeTax()
													/ 1000000f)
													/ PriceFormatter.roundValue(b_master
															.getPretaxIncome()
															/ 1000000f)))
											/ ((PriceFormatter.roundValue(key_ratios_balance_sheet
													.getTotalAssets() / 1000000f) + PriceFormatter
													.roundValue(ASC_balance_sheet_item
															.getTotalAssets() / 1000000f)) / 2f)
											* 100f;

							if (result2 == 0f)
								value = "----";
							else if (PriceFormatter.formatRatio(result1, result2, false,
									false).equals("----") || result1 < 0
									|| result2 < 0)
								value = "----";
							else
								value = PriceFormatter.formatRatio(result1, result2,
										false, false);
						}
					} else {
						if (b_master == null || b_next == null
								|| key_ratios_balance_sheet == null
								|| ASC_balance_sheet_item == null)
							value = "----";
						else {
							float result1, result2, result3;
							
							if (b_master == b_next) {
								result1 = PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master.getInterestExpense()
										/ 1000000f);
								result3 = PriceFormatter.roundValue(b_master.getIncomeTax() / 1000000f) / PriceFormatter.roundValue(b_master.getPretaxIncome() / 1000000f);
							} else {
								result1 = PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f)
										- PriceFormatter.roundValue(b_next.getNetIncome() / 1000000f);
								result2 = PriceFormatter.roundValue(b_master.getInterestExpense()
										/ 1000000f)
										- PriceFormatter.roundValue(b_next.getInterestExpense() / 1000000f);
								result3 = (PriceFormatter.roundValue(b_master.getIncomeTax() / 1000000f) - PriceFormatter
										.roundValue(b_next.getIncomeTax() / 1000000f))
										/ (PriceFormatter
												.roundValue(b_master.getPretaxIncome() / 1000000f) - PriceFormatter
												.roundValue(b_next.getPretaxIncome() / 1000000f));
							}
							float result4 = (PriceFormatter
											.roundValue(key_ratios_balance_sheet
													.getEquity() / 1000000f) + PriceFormatter
											.roundValue(ASC_balance_sheet_item
													.getEquity() / 1000000f)) / 2f;
							float result5 = (PriceFormatter
											.roundValue(key_ratios_balance_sheet
													.getTotalAssets() / 1000000f) + PriceFormatter
											.roundValue(ASC_balance_sheet_item
													.getTotalAssets() / 1000000f)) / 2f;
							// A part that formatRatio cannot show is set to 0. A result7 of 0 then
							// shows "----" before it would be used as a divisor.
							float result6;
							if (!PriceFormatter.formatRatio(result1, result4, true, true).equals("----"))
								result6 = result1 / result4;
							else result6 = 0f;
							float result7;
							if (!PriceFormatter.formatRatio(result1 + result2
					* (1f - result3), result5, true, true).equals("----"))
								result7 = (result1 + result2
										* (1f - result3))/ result5;
							else result7 = 0f;
							if (result7 == 0f)
								value = "----";
							else if (PriceFormatter.formatRatio(result6, result7, false,
									false).equals("----") || result6 < 0
									|| result7 < 0)
								value = "----";
							else
								value = PriceFormatter.formatRatio(result6, result7,
										false, false);
						}
					}

					break;
				case 13:
					value = "----";
					break;
				case 14:
					// Codes 14 to 17 are growth over the same quarter one year earlier: (current −
					// year-ago) / year-ago. Example: 120 against 100 passes 20 and 100 to
					// formatRatio.
					if (type1) {
						if (b_master != null && b_ASC_master != null)
							value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(b_master.getRevenue() / 1000000f)
											- PriceFormatter
													.roundValue(b_ASC_master.getRevenue() / 1000000f),
											PriceFormatter
													.roundValue(b_ASC_master.getRevenue() / 1000000f),
											true, true);
						else
							value = "----";
					} else {

						// Both periods are reduced by their own preceding entry before they are
						// compared, so all four entries must exist.
						if (b_master == null || b_ASC_master == null || b_next == null
								|| b_ASC_next == null)
							value = "----";
						else {
							float result1, result2;
							if (b_master == b_next)
								result1 = PriceFormatter.roundValue(b_master.getRevenue() / 1000000f);
							else
								result1 = PriceFormatter.roundValue(b_master.getRevenue()
										/ 1000000f)
										- PriceFormatter.roundValue(b_next.getRevenue()
												/ 1000000f);

							if (b_ASC_master == b_ASC_next)
								result2 = PriceFormatter.roundValue(b_ASC_master.getRevenue() / 1000000f);
							else 
							result2 = PriceFormatter.roundValue(b_ASC_master.getRevenue() / 1000000f)
									- PriceFormatter.roundValue(b_ASC_next.getRevenue()
											/ 1000000f);
							value = PriceFormatter.formatRatio(result1
									- result2,
									result2, true, true);
						}
					}
					break;
				case 15:
					if (type1) {
						if (b_master != null && b_ASC_master != null)
							value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(b_master.getOperatingIncome() / 1000000f)
											- PriceFormatter
													.roundValue(b_ASC_master.getOperatingIncome() / 1000000f),
											PriceFormatter
													.roundValue(b_ASC_master.getOperatingIncome() / 1000000f),
											true, true);
						else
							value = "----";
					} else {
					

						if (b_master == null || b_ASC_master == null || b_next == null
								|| b_ASC_next == null)
							value = "----";
						else {
							float result1, result2;
							if (b_master == b_next)
								result1 = PriceFormatter.roundValue(b_master.getOperatingIncome()/ 1000000f);
							else
								result1 = PriceFormatter.roundValue(b_master.getOperatingIncome()/ 1000000f)
										- PriceFormatter.roundValue(b_next.getOperatingIncome() / 1000000f);
							if (b_ASC_master == b_ASC_next)	
									result2 = PriceFormatter.roundValue(b_ASC_master.getOperatingIncome()/ 1000000f);
							else 
							result2 = PriceFormatter.roundValue(b_ASC_master.getOperatingIncome() / 1000000f)
									- PriceFormatter.roundValue(b_ASC_next.getOperatingIncome() / 1000000f);
							value = PriceFormatter.formatRatio(result1
									- result2,
									result2, true, true);
						}
					}
					break;
				case 16:
					if (type1) {
						if (b_master != null && b_ASC_master != null)
							value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(b_master.getPretaxIncome() / 1000000f)
											- PriceFormatter
													.roundValue(b_ASC_master.getPretaxIncome() / 1000000f),
											PriceFormatter
													.roundValue(b_ASC_master.getPretaxIncome() / 1000000f),
											true, true);
						else
							value = "----";
					} else {
					

						if (b_master == null || b_ASC_master == null || b_next == null
								|| b_ASC_next == null)
							value = "----";
						else {
							float result1, result2;
							if (b_master == b_next)
								result1 = PriceFormatter.roundValue(b_master.getPretaxIncome()/ 1000000f);
							else
								result1 = PriceFormatter.roundValue(b_master.getPretaxIncome()/ 1000000f)
										- PriceFormatter.roundValue(b_next.getPretaxIncome() / 1000000f);
							if (b_ASC_master == b_ASC_next)
								result2 = PriceFormatter.roundValue(b_ASC_master.getPretaxIncome()/ 1000000f);
							else  
								result2 = PriceFormatter.roundValue(b_ASC_master.getPretaxIncome() / 1000000f)
									- PriceFormatter.roundValue(b_ASC_next.getPretaxIncome() / 1000000f);
							value = PriceFormatter.formatRatio(result1
									- result2,
									result2, true, true);
						}
					}
					break;
				case 17:
					if (type1) {
						if (b_master != null && b_ASC_master != null)
							value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(b_master.getNetIncome() / 1000000f)
											- PriceFormatter
													.roundValue(b_ASC_master.getNetIncome() / 1000000f),
											PriceFormatter
													.roundValue(b_ASC_master.getNetIncome() / 1000000f),
											true, true);
						else
							value = "----";
					} else {
					

						if (b_master == null || b_ASC_master == null || b_next == null
								|| b_ASC_next == null)
							value = "----";
						else {
							float result1, result2;
							if (b_master == b_next)
								result1 = PriceFormatter.roundValue(b_master.getNetIncome()/ 1000000f);
							else
								result1 = PriceFormatter.roundValue(b_master.getNetIncome()/ 1000000f)
										- PriceFormatter.roundValue(b_next.getNetIncome() / 1000000f);
							if (b_ASC_master == b_ASC_next)
								result2 = PriceFormatter.roundValue(b_ASC_master.getNetIncome()/ 1000000f);
								
							else 
								result2 = PriceFormatter.roundValue(b_ASC_master.getNetIncome() / 1000000f)
									- PriceFormatter.roundValue(b_ASC_next.getNetIncome() / 1000000f);
							value = PriceFormatter.formatRatio(result1
									- result2,
									result2, true, true);
						}
					}
					break;
				case 18:
					// Codes 18 to 20 give year-over-year growth of total assets, equity and fixed
					// assets, laid out like codes 14 to 17.
					if (key_ratios_balance_sheet == null || ASC_balance_sheet_item == null)
						value = "----";
					else 
					value = PriceFormatter
					.formatRatio(PriceFormatter.roundValue(key_ratios_balance_sheet.getTotalAssets() / 1000000f)
							- PriceFormatter
									.roundValue(ASC_balance_sheet_item.getTotalAssets() / 1000000f),
							PriceFormatter
									.roundValue(ASC_balance_sheet_item.getTotalAssets() / 1000000f),
							true, true);
					break;
				case 19:
					if (key_ratios_balance_sheet == null || ASC_balance_sheet_item == null)
						value = "----";
					else 
					value = PriceFormatter
					.formatRatio(PriceFormatter.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f)
							- PriceFormatter
									.roundValue(ASC_balance_sheet_item.getEquity() / 1000000f),
							PriceFormatter
									.roundValue(ASC_balance_sheet_item.getEquity() / 1000000f),
							true, true);
					break;
				case 20:
					if (key_ratios_balance_sheet == null || ASC_balance_sheet_item == null)
						value = "----";
					else 
					value = PriceFormatter
					.formatRatio(PriceFormatter.roundValue(key_ratios_balance_sheet.getFixedAssets() / 1000000f)
							- PriceFormatter
									.roundValue(ASC_balance_sheet_item.getFixedAssets() / 1000000f),
							PriceFormatter
									.roundValue(ASC_balance_sheet_item.getFixedAssets() / 1000000f),
							true, true);
					break;
				case 21:
					value = "----";
					
					break;
				case 22:
					// The key-ratio fractions are multiplied by 100 for formatPercent. Example:
					// 0.253 becomes 25.3.
					value = PriceFormatter.formatPercent(
							key_ratios_item.getGrossMargin() * 100f, true,
							true);
					break;

				case 23:
					value = PriceFormatter.formatPercent(
							key_ratios_item.getOperatingExpenseRatio() * 100f, true,
							true);
					break;
				case 24:
					value = PriceFormatter.formatPercent(
							key_ratios_item.getPretaxMargin() * 100f, true,
							true);
					break;
				case 25:
					if (key_ratios_balance_sheet == null)
						value = "----";
					else 
					value = PriceFormatter
					.formatRatio(PriceFormatter.roundValue(key_ratios_balance_sheet.getCurrentAssets() / 1000000f),
							PriceFormatter
									.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
							true, true);
					break;
				case 26:
						
					// Operating cash flow over current liabilities. Non-type1 values subtract the
					// preceding entry's operating cash flow, and a NaN or infinite preceding value
					// shows "----".
					if (key_ratios_balance_sheet == null)
						value = "----";
					else
					if (type1) {
						if (b_master == null) {
							if (combine_cash_flow_item != null) {
									value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(combine_cash_flow_item.getOperatingCashFlow() / 1000000f),
											PriceFormatter
													.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
											true, true);
								
							} else {
								value = "----";
							}
						} else
							value = 
									PriceFormatter.formatRatio(
											PriceFormatter.roundValue(b_master.getOperatingCashFlow() / 1000000f),
											PriceFormatter.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
											true, true);
					} else {
						// With no balance sheet match, the combined cash flow pair found earlier
						// supplies the cash flow figures.
						if (b_master == null ) {
							if (combine_cash_flow_item != null){
								if (combine_cash_flow_item_next == null) {
									value = "----";
								}
									else if (Float.isNaN(combine_cash_flow_item_next.getOperatingCashFlow())
									|| Float.isInfinite(combine_cash_flow_item_next.getOperatingCashFlow())) {
								value = "----";
							} else {
								if (combine_cash_flow_item == combine_cash_flow_item_next) 
									value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(combine_cash_flow_item.getOperatingCashFlow() / 1000000f),
											PriceFormatter
													.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
											true, true);
								else value = PriceFormatter
								.formatRatio(PriceFormatter.roundValue(combine_cash_flow_item.getOperatingCashFlow() / 1000000f)
										- PriceFormatter.roundValue(combine_cash_flow_item_next.getOperatingCashFlow() / 1000000f),
										PriceFormatter
												.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
										true, true);
							}
							} else 
								value = "----";
						} else {
							if (b_next == null) {
								value = "----";
							}
								else if (Float.isNaN(b_next.getOperatingCashFlow())
									|| Float.isInfinite(b_next.getOperatingCashFlow())) {
								value = "----";
							} else {
								if (b_master == b_next) 
									value = PriceFormatter
									.formatRatio(PriceFormatter.roundValue(b_master.getOperatingCashFlow() / 1000000f),
											PriceFormatter
													.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
											true, true);
								else value = PriceFormatter
								.formatRatio(PriceFormatter.roundValue(b_master.getOperatingCashFlow() / 1000000f)
										- PriceFormatter.roundValue(b_next.getOperatingCashFlow() / 1000000f),
										PriceFormatter
												.roundValue(key_ratios_balance_sheet.getCurrentLiabilities() / 1000000f),
										true, true);
							}

						}
					}
					break;
				case 27:
					value = "----";
					
					break;
				case 28:
					// The preceding period's receivables must be non-zero. The test is an exact
					// float comparison.
					if (b_master == null || key_ratios_balance_sheet == null || key_ratios_balance_sheet_next == null) {
						value = "----";
					} else if (key_ratios_balance_sheet_next.getReceivables() == 0) {
						value = "----";
					} else {
						// Multiplying by 12 / 3 annualizes a three-month figure, which is the same
						// as times 4. Example: revenue 50 becomes 200, and receivables of 30 and
						// 50 average 40, giving 200 / 40.
						if (type1) 

							value = PriceFormatter.formatRatio(
									(PriceFormatter.roundValue(b_master.getRevenue() / 1000000f)
											* 12f / 3f),
									(PriceFormatter.roundValue(key_ratios_balance_sheet
											.getReceivables() / 1000000f) + PriceFormatter
											.roundValue(key_ratios_balance_sheet_next
													.getReceivables() / 1000000f)) / 2f,
									true, true);
						else {
							if (b_next == null)
								value = "----";
							else {
								float result1;
								if (b_master == b_next)

									result1 = (PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) * 12f / 3f);
								else
									result1 = ((PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) - PriceFormatter
											.roundValue(b_next.getRevenue() / 1000000f))
											* 12f / 3f);

								value = PriceFormatter
										.formatRatio(
												(result1),
												(PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getReceivables() / 1000000f) + PriceFormatter
														.roundValue(key_ratios_balance_sheet_next
																.getReceivables() / 1000000f)) / 2f,
												true, true);
							}
						}
					}
					break;
				case 29:
					if (b_master == null || key_ratios_balance_sheet == null || key_ratios_balance_sheet_next == null) {
						value = "----";
					} else if (key_ratios_balance_sheet_next.getReceivables() == 0)
						value = "----";
					else {
						if (type1) {

							// Days of receivables: 365 / annualized revenue × average receivables.
							// The result is multiplied by 100, floored, then divided by 100 to
							// truncate to two decimals. Example: revenue 50 gives 200, and with
							// average receivables 40, 365 / 200 × 40 = 73, shown as 73.00. The
							// arithmetic runs in float and is widened to double only at the
							// assignment.
							double result1 = 365f / (PriceFormatter.roundValue(b_master
									.getRevenue() / 1000000f)
									* 12f / 3f)
									* ((PriceFormatter
											.roundValue(key_ratios_balance_sheet.getReceivables() / 1000000f)
											+ PriceFormatter
													.roundValue(key_ratios_balance_sheet_next
															.getReceivables() / 1000000f)) / 2f) * 100f;

							// Zero revenue makes the division infinite or NaN, which shows as
							// "----".
							if (Float.isNaN((float) (Math.floor(result1) / 100))
									|| Float.isInfinite((float) (Math
											.floor(result1) / 100)))
								value = "----";
							else
								value = String.format("%.2f",
										(Math.floor(result1) / 100));
						} else {
							if (b_next == null)
								value = "----";
							else {
								double result;

								if (b_master == b_next) {
									result = (365f / (PriceFormatter
											.roundValue(b_master.getRevenue() / 1000000f) * 12f / 3f))
											* (PriceFormatter
													.roundValue(key_ratios_balance_sheet
															.getReceivables() / 1000000f) + PriceFormatter
													.roundValue(key_ratios_balance_sheet_next
															.getReceivables() / 1000000f))
											/ 2 * 100f;
								} else {
									result = (365f / ((PriceFormatter
											.roundValue(b_master.getRevenue() / 1000000f) - PriceFormatter
											.roundValue(b_next.getRevenue() / 1000000f)) * 12f / 3f))
											* (PriceFormatter
													.roundValue(key_ratios_balance_sheet
															.getReceivables() / 1000000f) + PriceFormatter
													.roundValue(key_ratios_balance_sheet_next
															.getReceivables() / 1000000f))
											/ 2 * 100f;
								}
								if (Float.isNaN((float) (Math
										.floor(result) / 100))
										|| Float.isInfinite((float) (Math
												.floor(result) / 100)))
									value = "----";
								else
									value = String.format("%.2f",
											(Math.floor(result) / 100));
							}

						}
					}
					break;
				case 30:
					if (b_master == null || key_ratios_balance_sheet == null || key_ratios_balance_sheet_next == null) {
						value = "----";
					} else if (key_ratios_balance_sheet_next.getInventory() == 0.0f) {
						value = "----";
					} else {
						// Math.abs keeps the annualized cost of revenue positive whatever sign it
						// is stored with. It is divided by average inventory.
						if (type1)
							value = PriceFormatter
									.formatRatio(Math.abs((PriceFormatter.roundValue(b_master
											.getCostOfRevenue() / 1000000f)) * 12f / 3f),
											(PriceFormatter
													.roundValue(key_ratios_balance_sheet.getInventory() / 1000000f) + PriceFormatter
													.roundValue(key_ratios_balance_sheet_next
															.getInventory() / 1000000f)) / 2f,
															true, true);
						else {
							if (b_next == null)
								value = "----";
							else {
								float result;
								if (b_master == b_next)
									result = Math
											.abs((PriceFormatter.roundValue(b_master
													.getCostOfRevenue() / 1000000f)) * 12f / 3f);
								else
									result = Math
											.abs((PriceFormatter
													.roundValue(b_master.getCostOfRevenue() / 1000000f) - PriceFormatter
													.roundValue(b_next
															.getCostOfRevenue() / 1000000f)) * 12f / 3f);
								value = PriceFormatter
										.formatRatio(
												result,
												(PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getInventory() / 1000000f) + PriceFormatter
														.roundValue(key_ratios_balance_sheet_next
																.getInventory() / 1000000f)) / 2f,
												true, true);
							}
						}
					}
					break;
				case 31:
					if (b_master == null || key_ratios_balance_sheet == null || key_ratios_balance_sheet_next == null) {
						value = "----";
					} else if (key_ratios_balance_sheet_next.getInventory() == 0f)
						value = "----";
					else {
						if (type1) {
							// Days of inventory: 365 / (annualized cost of revenue / average
							// inventory), truncated to two decimals as in code 29.
							if (Float.isNaN((float) (Math
									.floor(Math.abs(365f
											/ (PriceFormatter.roundValue(b_master
													.getCostOfRevenue() / 1000000f) * 12f / 3f / ((PriceFormatter
													.roundValue(key_ratios_balance_sheet
															.getInventory() / 1000000f) + PriceFormatter
													.roundValue(key_ratios_balance_sheet_next
															.getInventory() / 1000000f)) / 2f))
													* 100f)) / 100))
													|| Float.isInfinite((float) (Math
															.floor(Math.abs(365f
																	/ (PriceFormatter.roundValue(b_master
																			.getCostOfRevenue() / 1000000f) * 12f / 3f / ((PriceFormatter
																					.roundValue(key_ratios_balance_sheet
																							.getInventory() / 1000000f) + PriceFormatter
																							.roundValue(key_ratios_balance_sheet_next
																									.getInventory() / 1000000f)) / 2f))
																									* 100f)) / 100)))
								value = "----";
							else
								value = String
								.format(
										"%.2f",
										(Math.floor(Math.abs(365f
												/ (PriceFormatter
														.roundValue(b_master.getCostOfRevenue() / 1000000f) * 12f / 3f / ((PriceFormatter
														.roundValue(key_ratios_balance_sheet
																.getInventory() / 1000000f) + PriceFormatter
																.roundValue(key_ratios_balance_sheet_next
																		.getInventory() / 1000000f)) / 2f))
																		* 100f)) / 100));
						} else {
							if (b_next == null)
								value = "----";
							else {
								float result;
								if (b_master == b_next)
									result = Math
											.abs(PriceFormatter.roundValue(b_master.getCostOfRevenue()
													/ 1000000f) * 12f / 3f);
								else
									result = Math
											.abs((PriceFormatter.roundValue(b_master
													.getCostOfRevenue() / 1000000f) - PriceFormatter
													.roundValue(b_next.getCostOfRevenue() / 1000000f))
													* 12f / 3f);

								// Gives the same days figure as the type1 branch, written as
								// average inventory × 365 / annualized cost.
								double result2 = (PriceFormatter
										.roundValue(key_ratios_balance_sheet.getInventory() / 1000000f) + PriceFormatter
										.roundValue(key_ratios_balance_sheet_next.getInventory() / 1000000f))
										/ 2f * 365f / result * 100f;

								if (Float.isNaN((float) (Math.floor(result2) / 100))
										|| Float.isInfinite((float) (Math
												.floor(result2) / 100)))
									value = "----";
								else
									value = String.format("%.2f",
											(Math.floor(result2) / 100));
							}
						}

					}
					break;
				case 32:
					if (b_master == null || key_ratios_balance_sheet == null) {
						value = "----";
					} else {
						// Codes 32 to 34 divide annualized revenue (times 12 / 3) by fixed assets,
						// total assets or equity of the current period only, not an average.
						if (type1) 

							value = PriceFormatter.formatRatio((PriceFormatter
									.roundValue(b_master.getRevenue() / 1000000f) * 12f / 3f),
									PriceFormatter
													.roundValue(key_ratios_balance_sheet.getFixedAssets() / 1000000f),
													true, true);
						else {
							if (b_next == null) {
								value = "----";
							} else {
								float result;
								if (b_master == b_next)

									result = (PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) * 12f / 3f);
								else
									result = ((PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) - PriceFormatter
											.roundValue(b_next.getRevenue() / 1000000f)) * 12f / 3f);

								value = 
										PriceFormatter.formatRatio(result, PriceFormatter.roundValue(key_ratios_balance_sheet.getFixedAssets() / 1000000f), true,
												true);
							}
						}
					}
					break;
				case 33:
					if (b_master == null || key_ratios_balance_sheet == null) {
						value = "----";
					} else {
						if (type1) 

							value = PriceFormatter.formatRatio((PriceFormatter
									.roundValue(b_master.getRevenue() / 1000000f) * 12f / 3f),
									PriceFormatter
													.roundValue(key_ratios_balance_sheet.getTotalAssets() / 1000000f),
													true, true);
						else {
							if (b_next == null) {
								value = "----";
							} else {
								float result;
								if (b_master == b_next)

									result = (PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) * 12f / 3f);
								else
									result = ((PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) - PriceFormatter
											.roundValue(b_next.getRevenue() / 1000000f)) * 12f / 3f);

								value = 
										PriceFormatter.formatRatio(result, PriceFormatter.roundValue(key_ratios_balance_sheet.getTotalAssets() / 1000000f), true,
												true);
							}
						}
					}
					break;
				case 34:
					if (b_master == null || key_ratios_balance_sheet == null) {
						value = "----";
					} else {
						if (type1) 

							value = PriceFormatter.formatRatio((PriceFormatter
									.roundValue(b_master.getRevenue() / 1000000f) * 12f / 3f),
									PriceFormatter
													.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f),
													true, true);
						else {
							if (b_next == null) {
								value = "----";
							} else {
								float result;
								if (b_master == b_next)

									result = (PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) * 12f / 3f);
								else
									result = ((PriceFormatter.roundValue(b_master
											.getRevenue()
											/ 1000000f) - PriceFormatter
											.roundValue(b_next.getRevenue() / 1000000f)) * 12f / 3f);

								value = 
										PriceFormatter.formatRatio(result, Math.abs(PriceFormatter.roundValue(key_ratios_balance_sheet.getEquity() / 1000000f)), true,
												true);
							}

						}
					}
					break;

				case 35:
				value = "----";
				break;

				case 36:
					value = PriceFormatter.formatPercent(
							key_ratios_item.getHoldingRatio() * 100f, false,
							true);
					break;
				case 37:
					if (key_ratios_balance_sheet == null)
						value = "----";
					else if (Float.isNaN(key_ratios_balance_sheet.getLongTermLiabilities())) {
						// Raw amounts are used here, since scaling the numerator and the
						// denominator alike would cancel. A NaN component is left out of the sum
						// instead of turning the whole sum into NaN.
						value = PriceFormatter.formatRatio(
								key_ratios_balance_sheet.getEquity(), key_ratios_balance_sheet
										.getFixedAssets(), true, true);
					} else if (Float.isNaN(key_ratios_balance_sheet.getEquity())) {
						value = PriceFormatter.formatRatio(
								key_ratios_balance_sheet.getLongTermLiabilities(), key_ratios_balance_sheet
										.getFixedAssets(), true, true);
					} else {
						value = PriceFormatter.formatRatio(
								key_ratios_balance_sheet.getEquity()
										+ key_ratios_balance_sheet.getLongTermLiabilities(),
								key_ratios_balance_sheet.getFixedAssets(), true, true);
					}
					break;
				default:
					value = "----";
					break;
				} 

		
		} 

		return value;
	}
  
  /**
   * Returns the text for one indicator, or "----" when the data it needs is missing or not finite.
   * The row picks a period counting back from the end of the lists, and col picks the indicator.
   */
  private String getIndicatorText(int row, int col, FinancialStatements data) {
    // All three lists must hold more than row items, which keeps size - row - 1 at 0 or above, and
    // an empty list always yields "----". The row must not be negative, or the index runs past the
    // end.
    if (data.getKeyRatios().getItems().size() <= row 
        || data.getCashFlowStatement().getItems().size() <= row 
        || data.getBalanceSheet().getItems().size() <= row)
      return "----";
    
    // Rows count back from the end of each list, so row 0 is the last item. With 8 items, row 2
    // reads index 5.
    CombinedKeyRatioItem curKeyRation = (CombinedKeyRatioItem) data.getKeyRatios().getItems().get(data.getKeyRatios().getItems().size() - row - 1);
    int curKeyRationYear = Integer.parseInt(PriceFormatter.formatDate(curKeyRation.getDate(), PriceFormatter.DateFormat.ROC_Y));
    // Only the character at index 1 of the quarter text is parsed, so it must be a single digit.
    int curKeyRationQuarter = Integer.parseInt(PriceFormatter.formatDate(curKeyRation.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
    
    BalanceEntry curBalanceData = null;
    // These stay 0 when no entry matches, and the prior-year balance search then looks for year -1
    // and quarter 0.
    int curBalanceYear = 0;
    int curBalanceQuarter = 0;
    
    // entry of the same year and quarter
    int curKeyRatiolIndex = data.getBalanceSheet().getItems().size() - row - 1;
    // This scans down from the same position in the balance sheet and stops at the first entry
    // whose year and quarter match. If none matches, curBalanceData stays null and the columns
    // that need it show "----".
    while (curKeyRatiolIndex >= 0) {
      int tmp_year = Integer.parseInt(PriceFormatter.formatDate(data.getBalanceSheet().getItems().get(curKeyRatiolIndex).getDate(), PriceFormatter.DateFormat.ROC_Y));
      int tmp_quarter = Integer.parseInt(PriceFormatter.formatDate(data.getBalanceSheet().getItems().get(curKeyRatiolIndex).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
      
      if (tmp_year == curKeyRationYear && tmp_quarter == curKeyRationQuarter) {
        curBalanceData = data.getBalanceSheet().getItems().get(curKeyRatiolIndex);
        
        curBalanceYear = Integer.parseInt(PriceFormatter.formatDate(curBalanceData.getDate(), PriceFormatter.DateFormat.ROC_Y));
        curBalanceQuarter = Integer.parseInt(PriceFormatter.formatDate(curBalanceData.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
        break;
      }
      
      curKeyRatiolIndex--;
    }
    
    CashFlowStatement.BalanceSheetItem curCashStatementData = null;
    // These stay 0 when no entry matches, and the prior-year cash-flow searches then look for year
    // -1.
    int curCashStatementYear = 0;
    int curCashStatementQuarter = 0;
    
    // entry of the same year and quarter
    int curCashStatementIndex = data.getCashFlowStatement().getItems().size() - row - 1;
    // This scans down from the same position in the cash-flow list and stops at the first entry
    // matching the key-ratio year and quarter.
    while (curCashStatementIndex >= 0) {
      int tmp_year = Integer.parseInt(PriceFormatter.formatDate(data.getCashFlowStatement().getItems().get(curCashStatementIndex).getDate(), PriceFormatter.DateFormat.ROC_Y));
      int tmp_quarter = Integer.parseInt(PriceFormatter.formatDate(data.getCashFlowStatement().getItems().get(curCashStatementIndex).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
      
      if (tmp_year == curKeyRationYear && tmp_quarter == curKeyRationQuarter) {
        curCashStatementData = data.getCashFlowStatement().getItems().get(curCashStatementIndex);
   
        curCashStatementYear = Integer.parseInt(PriceFormatter.formatDate(curCashStatementData.getDate(), PriceFormatter.DateFormat.ROC_Y));
        curCashStatementQuarter = Integer.parseInt(PriceFormatter.formatDate(curCashStatementData.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
        break;
      }
      curCashStatementIndex--;
    }
    
    // same quarter of the previous year
    CombinedKeyRatioItem curKeyRatio = null;
    int lastKeyRatiolIndex = data.getKeyRatios().getItems().size() - row - 1;
    // There is no break here, so the scan keeps overwriting and ends on the matching entry with
    // the lowest index at or below the current position.
    while (lastKeyRatiolIndex >= 0) {
      String tmp_year = PriceFormatter.formatDate(((CombinedKeyRatioItem) data.getKeyRatios().getItems().get(lastKeyRatiolIndex)).getDate(), PriceFormatter.DateFormat.ROC_Y);
      String tmp_quarter = PriceFormatter.formatDate(((CombinedKeyRatioItem) data.getKeyRatios().getItems().get(lastKeyRatiolIndex)).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
      
      if (tmp_year.equals(String.valueOf(curKeyRationYear - 1)) && tmp_quarter.equals(String.valueOf(curKeyRationQuarter))) {
        curKeyRatio = (CombinedKeyRatioItem) data.getKeyRatios().getItems().get(lastKeyRatiolIndex);
      }
      lastKeyRatiolIndex--;
    }
    
    // same quarter of the previous year
    CashFlowStatement.BalanceSheetItem curCashFlowData = null;
    
    int curFlowIndex = data.getCashFlowStatement().getItems().size() - row - 1;
    // The year and quarter come from the cash-flow entry found above, not from the key-ratio date.
    while (curFlowIndex >= 0) {
      String tmp_year = PriceFormatter.formatDate(data.getCashFlowStatement().getItems().get(curFlowIndex).getDate(), PriceFormatter.DateFormat.ROC_Y);
      String tmp_quarter = PriceFormatter.formatDate(data.getCashFlowStatement().getItems().get(curFlowIndex).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
      
      if (tmp_year.equals(String.valueOf(curCashStatementYear - 1)) && tmp_quarter.equals(String.valueOf(curCashStatementQuarter))) {
        curCashFlowData = data.getCashFlowStatement().getItems().get(curFlowIndex);
      }
      curFlowIndex--;
    }
    
    // first entry of the previous year, whatever its quarter
    CashFlowStatement.BalanceSheetItem lastYearCashStatementData = null;
    
    curCashStatementIndex = data.getCashFlowStatement().getItems().size() - row - 1;
    // This stops at the first hit while scanning down, so it keeps the highest-index entry of the
    // previous year at or below the current position, whatever its quarter.
    while (curCashStatementIndex >= 0) {
      String tmp_year = PriceFormatter.formatDate(data.getCashFlowStatement().getItems().get(curCashStatementIndex).getDate(), PriceFormatter.DateFormat.ROC_Y);
      PriceFormatter.formatDate(data.getCashFlowStatement().getItems().get(curCashStatementIndex).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
      
      if (tmp_year.equals(String.valueOf(curCashStatementYear - 1))) {
        lastYearCashStatementData = data.getCashFlowStatement().getItems().get(curCashStatementIndex);
        break;
      }
      curCashStatementIndex--;
    }
    
    // same quarter of the previous year
    BalanceEntry lastBalanceData = null;
    
    // There is no break here, so the match kept is the one with the lowest index at or below the
    // current position.
    lastKeyRatiolIndex = data.getBalanceSheet().getItems().size() - row - 1;
    while (lastKeyRatiolIndex >= 0) {
      String tmp_year = PriceFormatter.formatDate(data.getBalanceSheet().getItems().get(lastKeyRatiolIndex).getDate(), PriceFormatter.DateFormat.ROC_Y);
      String tmp_quarter = PriceFormatter.formatDate(data.getBalanceSheet().getItems().get(lastKeyRatiolIndex).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
      
      if (tmp_year.equals(String.valueOf(curBalanceYear - 1)) && tmp_quarter.equals(String.valueOf(curBalanceQuarter))) {
        lastBalanceData = data.getBalanceSheet().getItems().get(lastKeyRatiolIndex);
      }
      lastKeyRatiolIndex--;
    }
    
    // months covered by the period, used to annualise figures
    int month = (curKeyRation.getDate() >> 5) & 0xF;
    // Every lookup above runs before this switch whatever the column, including columns that
    // return a constant.
    switch (col) {
    case 0:
      return "----";
      
    case 1:
      return PriceFormatter.formatPercent(curKeyRation.getGrossMargin()*100f, true, true);
      
    case 2:
      return PriceFormatter.formatPercent(curKeyRation.getOperatingMargin()*100.f, true, true);
      
    case 3:
      if(curBalanceData == null) return "----";
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f), PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f), true, true);
      
    case 4:
      return PriceFormatter.formatPercent(curKeyRation.getNetMargin()*100.f, true, true);
    
    case 5:
      if (Float.isNaN(curKeyRation.getNetValuePerShare())) {
        return "----";
      } else {
        return String.format("%.2f", curKeyRation.getNetValuePerShare());
      }

    case 6:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      // Revenue over share capital divided by 10, cut to two decimals: revenue 500 and capital
      // 1000 (in millions) give 500 / 100 = 5.00, and 5.678 shows as 5.67. The float result only
      // feeds the NaN test; the shown text is computed again in double.
      float col6 = (float) Math.floor((PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)
          / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0f;
      if(Float.isNaN(col6))
        return "----";
      else
        return String.format("%.2f", Math.floor((PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0);
      
    case 7:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      // round towards zero in both signs
      float col7;
      // This holds the operating income; only its sign is used.
      float longTermLiabilities = curBalanceData.getOperatingIncome();
      // Only the sign is taken from the raw, unscaled values; the shown value uses the figures
      // rounded in millions. With ceil, -1.237 becomes ceil(-123.7) / 100 = -1.23.
      if(longTermLiabilities/(curCashStatementData.getShareCapital()/10.f) >= 0.0f) {
        col7 = (float) Math.floor((PriceFormatter.roundValue(curBalanceData.getOperatingIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0f;
        if (Float.isNaN(col7) || Float.isInfinite(col7))
          return "----";
        else
          return String.format("%.2f", Math.floor((PriceFormatter.roundValue(curBalanceData.getOperatingIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0);
      } else {
        col7 = (float) Math.ceil((PriceFormatter.roundValue(curBalanceData.getOperatingIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0f;
        if (Float.isNaN(col7) || Float.isInfinite(col7))
          return "----";
        else
          return String.format("%.2f", Math.ceil((PriceFormatter.roundValue(curBalanceData.getOperatingIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0);
      }
      
    case 8:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      float col8;
      // This holds the pre-tax income; only its sign is used.
      float totalEquity = curBalanceData.getPreTaxIncome();
      if(totalEquity/(curCashStatementData.getShareCapital()/10.f) >= 0.0f) {
        col8 = (float) Math.floor((PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0f;
        if (Float.isNaN(col8) || Float.isInfinite(col8))
          return "----";
        else
          return String.format("%.2f", Math.floor((PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0);
      } else {
        col8 = (float) Math.ceil((PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0f;
        if (Float.isNaN(col8) || Float.isInfinite(col8))
          return "----";
        else
          return String.format("%.2f", Math.ceil((PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0);
      }
      
    case 9:
      if(curBalanceData == null)
        return "----";
      
      // a reported value takes precedence over the computed one
      String returnStr = PriceFormatter.formatValue(curBalanceData.getReportedEps());
      float col9;
      if(!returnStr.equals("----"))
        return PriceFormatter.formatValue(curBalanceData.getReportedEps());
      
      // This holds the net income; only its sign is used.
      float longTermDebt = curBalanceData.getNetIncome();
      // This is checked after the reported value, so a reported figure is shown even when no
      // cash-flow entry matched.
      if(curCashStatementData == null)
        return "----";      
      if(longTermDebt/(curCashStatementData.getShareCapital()/10.f) >= 0.0f) {
        col9 = (float) Math.floor((PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f) * 100.0f)) / 100.0f;
        if (Float.isNaN(col9) || Float.isInfinite(col9))
          return "----";
        else
          return String.format("%.2f", Math.floor((PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f) * 100.0f)) / 100.0);
      } else {
        col9 = (float) Math.ceil((PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f) * 100.0f)) / 100.0f;
        if (Float.isNaN(col9) || Float.isInfinite(col9))
          return "----";
        else
          return String.format("%.2f", Math.ceil((PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f) * 100.0f)) / 100.0);
      }

    case 10:
      if(curBalanceData == null || curCashStatementData == null || curCashFlowData == null)
        return "----";
      
      // Net income over the average equity of this entry and the entry for the same quarter of the
      // previous year.
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f),
          (PriceFormatter.roundValue(curCashStatementData.getEquity()/1000000f) + PriceFormatter.roundValue(curCashFlowData.getEquity()/1000000f)) / 2f, true,
          true);

    case 11:
      if(curBalanceData == null || curCashStatementData == null || curCashFlowData == null)
        return "----";
      
      // Net income plus after-tax interest, over average total assets. For example, net income
      // 100, interest 20, tax 25 and pre-tax 125 give 100 + 20 * 0.8 = 116, and assets of 1000 and
      // 1200 average 1100.
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f) + PriceFormatter.roundValue(curBalanceData.getInterestExpense()/1000000f)
          * (1 - PriceFormatter.roundValue(curBalanceData.getIncomeTax()/1000000f) / PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f)),
          (PriceFormatter.roundValue(curCashStatementData.getTotalAssets()/1000000f) + PriceFormatter.roundValue(curCashFlowData.getTotalAssets()/1000000f)) / 2f, true, true);

    case 12:
      if(curBalanceData == null || curCashStatementData == null || curCashFlowData == null)
        return "----";
      
      // ratio of the values shown in columns 10 and 11
      float AvgCash = (PriceFormatter.roundValue(curCashStatementData.getEquity()/1000000f) + PriceFormatter.roundValue(curCashFlowData.getEquity()/1000000f)) / 2.f;
      float AvgAmor = (PriceFormatter.roundValue(curCashStatementData.getTotalAssets()/1000000f) + PriceFormatter.roundValue(curCashFlowData.getTotalAssets()/1000000f)) / 2.f;
      float col12a = (PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f) / AvgCash * 100.f);
      float col12b = ((PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f) + PriceFormatter.roundValue(curBalanceData.getInterestExpense()/1000000f)
          * (1 - PriceFormatter.roundValue(curBalanceData.getIncomeTax()/1000000f) / PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f))) / AvgAmor * 100.f);
      
      // A zero denominator, or a negative value on either side, shows "----" instead of a ratio.
      if (col12b == 0.f) {
        return "----";
      } else {
        if(PriceFormatter.formatRatio(col12a, col12b, false, false).equals("----"))
          return "----";
        else {
          if (col12a < 0.f || col12b < 0.f)
            return "----";
          else
            return PriceFormatter.formatRatio(col12a, col12b, false, false);
        }
      }

    case 13:
      return "----";

    case 14:
      if(curBalanceData == null || lastBalanceData == null)
        return "----";
      
      // The base is taken as an absolute value, so the sign follows the direction of change even
      // from a loss: going from -100 to 80 gives 180 / 100, a rise.
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f) - PriceFormatter.roundValue(lastBalanceData.getRevenue()/1000000f),
          Math.abs(PriceFormatter.roundValue(lastBalanceData.getRevenue()/1000000f)), true, true);

    case 15:
      if(curBalanceData == null || lastBalanceData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getOperatingIncome()/1000000f) - PriceFormatter.roundValue(lastBalanceData.getOperatingIncome()/1000000f),
          Math.abs(PriceFormatter.roundValue(lastBalanceData.getOperatingIncome()/1000000f)), true, true);

    case 16:
      if(curBalanceData == null || lastBalanceData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f) - PriceFormatter.roundValue(lastBalanceData.getPreTaxIncome()/1000000f),
          Math.abs(PriceFormatter.roundValue(lastBalanceData.getPreTaxIncome()/1000000f)), true, true);

    case 17:
      if(curBalanceData == null || lastBalanceData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f) - PriceFormatter.roundValue(lastBalanceData.getNetIncome()/1000000f),
          Math.abs(PriceFormatter.roundValue(lastBalanceData.getNetIncome()/1000000f)), true, true);

    case 18:
      if(curCashStatementData == null || curCashFlowData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curCashStatementData.getTotalAssets()/1000000f) - PriceFormatter.roundValue(curCashFlowData.getTotalAssets()/1000000f),
          Math.abs(PriceFormatter.roundValue(curCashFlowData.getTotalAssets()/1000000f)), true, true);

    case 19:
      if(curCashStatementData == null || curCashFlowData == null || curKeyRatio == null)
        return "----";
      // growth against the same quarter of the previous year
      float curEPS = (curKeyRation.getNetValuePerShare()*(PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.0f)
        - curKeyRatio.getNetValuePerShare()*(PriceFormatter.roundValue(curCashFlowData.getShareCapital()/1000000f)/10.0f))
        / (curKeyRatio.getNetValuePerShare()*(PriceFormatter.roundValue(curCashFlowData.getShareCapital()/1000000f)/10.0f));

      return PriceFormatter.formatPercent(curEPS*100, true, true);

    case 20:
      if(curCashStatementData == null || curCashFlowData == null)
        return "----";
      
      // The base keeps its sign here, unlike in columns 14 to 18.
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curCashStatementData.getFixedAssets()/1000000f) - PriceFormatter.roundValue(curCashFlowData.getFixedAssets()/1000000f),
          PriceFormatter.roundValue(curCashFlowData.getFixedAssets()/1000000f), true,true);

    case 21:
      return "----";

    case 22:
      return PriceFormatter.formatPercent(curKeyRation.getDebtRatio()*100.f, true, true);

    case 23:
      return PriceFormatter.formatPercent(curKeyRation.getEquityRatio()*100.f, true, true);

    case 24:
      return PriceFormatter.formatPercent(curKeyRation.getFixedAssetRatio()*100.f, true, true);

    case 25:
      if(curCashStatementData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curCashStatementData.getCurrentAssets()/1000000f), PriceFormatter.roundValue(curCashStatementData.getCurrentLiabilities()/1000000f), true, true);

    case 26:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getOperatingCashFlow()/1000000f), PriceFormatter.roundValue(curCashStatementData.getCurrentLiabilities()/1000000f), true, true);

    case 27:
      return "----";

    case 28:
      if(curBalanceData == null || curCashStatementData == null || lastYearCashStatementData == null)
        return "----";
    
    // Only the previous-year receivables are tested for zero; the current ones may be 0.
    if (lastYearCashStatementData.getReceivables() == 0) {
      return "----";
    } else {
      // Revenue is rounded in millions before it is annualised, while column 29 annualises first
      // and rounds afterwards.
      return PriceFormatter.formatRatio(Math.abs(PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)*12.f/month),
          (PriceFormatter.roundValue(curCashStatementData.getReceivables()/1000000f) + PriceFormatter.roundValue(lastYearCashStatementData.getReceivables()/1000000f)) / 2.f, true, true);
    }

    case 29:
      if(curBalanceData == null || curCashStatementData == null || lastYearCashStatementData == null)
        return "----";
      
      if (lastYearCashStatementData.getReceivables() == 0) {
        return "----";
      } else {
        float turnoverRate = (PriceFormatter.roundValue(curBalanceData.getRevenue()*12.f/month/1000000f) / (PriceFormatter.roundValue((curCashStatementData.getReceivables() + 
            lastYearCashStatementData.getReceivables()) / 2.f/1000000f)));
        
        // This gives the days per turnover cycle, cut to two decimals: a turnover of 4 gives 365 /
        // 4 = 91.25.
        float col29 = (float) Math.floor(365.f / Math.abs(turnoverRate) * 100) / 100f;
        if(Float.isNaN(col29) || Float.isInfinite(col29))
          return "----";
        else {
          double result = (Math.floor(365.0f / Math.abs(turnoverRate) * 100.0f)) / 100.0;
          return String.format("%.2f", result);
        }
      }

    case 30:
      if(curBalanceData == null || curCashStatementData == null || lastYearCashStatementData == null)
        return "----";
      
      if (lastYearCashStatementData.getInventory() == 0) {
        return "----";
      } else {
        // The two inventories are summed before rounding and halved after it, unlike the
        // receivables in column 28, which are rounded one by one.
        return PriceFormatter.formatRatio(Math.abs(PriceFormatter.roundValue(curBalanceData.getOperatingMargin()/1000000f)*12.f/month),
            PriceFormatter.roundValue((curCashStatementData.getInventory() + lastYearCashStatementData.getInventory()) / 1000000f) / 2.f, true ,true);
      }

    case 31:
      if(curBalanceData == null || curCashStatementData == null || lastYearCashStatementData == null)
        return "----";
      
      if (lastYearCashStatementData.getInventory() == 0) {
        return "----";
      } else {
        float turnoverRate = PriceFormatter.roundValue(curBalanceData.getOperatingMargin()/1000000f) * 12.f/month;
        
        // the check uses the unrounded average, the shown value the rounded one
        float col31 = (float) (Math.floor(Math.abs(365.f / (turnoverRate
            / ((curCashStatementData.getInventory() + lastYearCashStatementData.getInventory()) / 1000000f / 2.f)) * 100.f)) / 100.0);
        if(Float.isNaN(col31) || Float.isInfinite(col31))
          return "----";
        else {
          double result = (Math.floor(Math.abs(365.f / (turnoverRate
              / (PriceFormatter.roundValue((curCashStatementData.getInventory() + lastYearCashStatementData.getInventory()) / 1000000f) / 2.f)) * 100.f)) / 100.0);
          return String.format("%.2f", result);
        }
      }

    case 32:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)*12.f/month, PriceFormatter.roundValue(curCashStatementData.getFixedAssets()/1000000f), true, true);

    case 33:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)*12.f/month, PriceFormatter.roundValue(curCashStatementData.getTotalAssets()/1000000f), true, true);

    case 34:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      // Equity is estimated as net value per share times share capital over 10, as in column 19.
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)*12.f/month, (curKeyRation.getNetValuePerShare() * (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10)), true, true);

    case 35:
      return "----";

    case 36:
      return PriceFormatter.formatPercent(curKeyRation.getPayoutRatio()*100.f, false, true);

    case 37:
      if(curCashStatementData == null)
        return "----";
      
      // Raw figures are used without scaling to millions; both sides share the unit, so the ratio
      // is unchanged. A NaN part is left out of the sum.
      if (Float.isNaN(curCashStatementData.getLongTermLiabilities())) {
        return PriceFormatter.formatRatio(curCashStatementData.getEquity(), curCashStatementData.getFixedAssets(), true, true);
      } else if (Float.isNaN(curCashStatementData.getEquity())) {
        return PriceFormatter.formatRatio(curCashStatementData.getLongTermLiabilities(), curCashStatementData.getFixedAssets(), true, true);
      } else {
        return PriceFormatter.formatRatio(curCashStatementData.getEquity()+curCashStatementData.getLongTermLiabilities(), curCashStatementData.getFixedAssets(), true, true);
      }

    // Columns 0, 13, 21, 27 and 35, any column above 37 and any negative column all give "----".
    default: 
      break;
    }
    
    return "----";
  }

  /*
   * Formats the text of one statement cell, choosing a value from the key ratio,
   * balance and income records that match a period.
   */
  private String formatCell3(int column, int row, FinancialStatements fs) {
    // Every list must hold more than column records, or the index computed below would be
    // negative.
    if (fs.getKeyRatios().getRecords().size() <= column
        || fs.getBalanceSheet().getRecords().size() <= column
        || fs.getIncomeStatement().getRecords().size() <= column) return "----";
    // Year and quarter keys default to 0 when no record matches.
    int rightQYearIndex,
        rightQYear = 0, rightQYear2 = 0,
        rightQQuarterIndex,
        rightQQuarter = 0, rightQQuarter2 = 0,
        balanceYear = 0, balanceQuarter = 0;
    // A null record means no record was found for that period. Each row checks only the records it
    // reads.
    BalanceRecord br2 = null,
                  br2Befoer = null,
                  br2YearLy = null;
    CashRecord cr2Befoer = null;
    IncomeStatementItem is2 = null, is2Before = null;
    // Columns count back from the end of each list. With 8 records, column 0 reads index 7 and
    // column 2 reads index 5. The size guard above keeps this index at 0 or above.
    rightQYearIndex = fs.getKeyRatios().getRecords().size() - column - 1;
    rightQYear = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getKeyRatios().getRecords().get(rightQYearIndex).getPeriodCode(), PeriodPart.ROC_Y));
    rightQQuarterIndex = fs.getKeyRatios().getRecords().size() - column - 1;
    // substring(1, 2) takes only the second character of the quarter part, so the quarter must be
    // a single digit at that position. A shorter string throws.
    rightQQuarter = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getKeyRatios().getRecords().get(rightQQuarterIndex).getPeriodCode(), PeriodPart.Q).substring(1, 2));
    // This scans backward from the column's index, and the first income record whose year and
    // quarter equal the key-ratio period wins. If nothing matches, is2 stays null and rows 0–37
    // that need it show "----".
    for (int index = fs.getIncomeStatement().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      String quarter = PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      if (Integer.parseInt(year) == rightQYear && Integer.parseInt(quarter) == rightQQuarter) {
        is2 = fs.getIncomeStatement().getRecords().get(index);
        rightQYear2 = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y));
        rightQQuarter2 = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2));
        break;
      }
    }
    for (int index = fs.getBalanceSheet().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      String quarter = PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      if (Integer.parseInt(year) == rightQYear && Integer.parseInt(quarter) == rightQQuarter) {
        br2 = fs.getBalanceSheet().getRecords().get(index);
        balanceYear = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y));
        balanceQuarter = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2));
        break;
      }
    }
    // There is no break here, so later matches overwrite earlier ones. Because the scan runs
    // downward, the record kept is the lowest-index match for the previous year and the same
    // quarter. The loops for br2Befoer and is2Before work the same way.
    for (int index = fs.getKeyRatios().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getKeyRatios().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      String quarter = PriceFormatter.formatPeriodPart(fs.getKeyRatios().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      // The year and quarter are compared as text against String.valueOf, so they match only if
      // the period part prints exactly as the plain integer would.
      if (year.equals(String.valueOf(rightQYear - 1)) && quarter.equals(String.valueOf(rightQQuarter))) {
        cr2Befoer = fs.getKeyRatios().getRecords().get(index);
      }
    }
    for (int index = fs.getBalanceSheet().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      String quarter = PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      // This depends on balanceYear and balanceQuarter, which are 0 when br2 is missing. Rows that
      // read br2Befoer also require br2.
      if (year.equals(String.valueOf(balanceYear - 1)) && quarter.equals(String.valueOf(balanceQuarter))) {
        br2Befoer = fs.getBalanceSheet().getRecords().get(index);
      }
    }
    // first balance record of the previous year, any quarter
    for (int index = fs.getBalanceSheet().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      if (year.equals(String.valueOf(balanceYear - 1))) {
        br2YearLy = fs.getBalanceSheet().getRecords().get(index);
        break;
      }
    }
    for (int index = fs.getIncomeStatement().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      String quarter = PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      // rightQYear2 and rightQQuarter2 stay 0 when is2 was not found. Every row that reads
      // is2Before also requires is2, so a match made under those values is never shown.
      if (year.equals(String.valueOf(rightQYear2 - 1)) && quarter.equals(String.valueOf(rightQQuarter2))) {
        is2Before = fs.getIncomeStatement().getRecords().get(index);
      }
    }
    // This is the same key-ratio record that supplied rightQYear and rightQQuarter.
    CashRecord cr = fs.getKeyRatios().getRecords().get(fs.getKeyRatios().getRecords().size() - column - 1);
    // months covered by the period, used to annualize figures
    int periodCount = (cr.getPeriodCode() >> 5) & 0xf;
     switch (row) {
      case 0:
        return "----";
      case 1:
        return PriceFormatter.formatPercent(cr.getRatio1() * 100F, true, true);
      case 2:
        return PriceFormatter.formatPercent(cr.getRatio2() * 100F, true, true);
      case 3:
        if (is2 == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getGrossProfit() / 1E6F),
            PriceFormatter.toDisplayValue(is2.getRevenue() / 1E6F), true, true);
      case 4:
        return PriceFormatter.formatPercent(cr.getRatio3() * 100F, true, true);
      case 5:
        if (Float.isNaN(cr.getRatio4())) return "----";
        return String.format("%.2f", Float.valueOf(cr.getRatio4()));
      case 6:
        // The guard and the returned value repeat one expression, so any change to the formula
        // must be made in both.
        if(is2 == null || br2 == null || Float.isNaN((float)(Math.floor((((PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f)))/100f)) return "----";
        return String.format("%.2f", Math.floor((((PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f);
      case 7:
        if(is2 == null || br2 == null) return "----";
        // The floor branch here and the ceil branch below together truncate toward zero at two
        // decimals, so the sign decides which one runs. For 12.345, floor(1234.5) / 100 gives
        // 12.34, and for -12.345, ceil(-1234.5) / 100 gives -12.34. The same pairing is used for
        // rows 8 and 9.
        if((is2.getNetIncome()/(br2.getUnitValue()/10f)) >= 0) {
          if (Float.isNaN((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", Math.floor(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f)/100f);
        } else {
          if (Float.isNaN((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", Math.ceil(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f)/100f);
        }
      case 8:
        if(is2 == null || br2 == null) return "----";
        if((is2.getGrossProfit()/(br2.getUnitValue()/10f)) >= 0) {
          if (Float.isNaN((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", Math.floor(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f)/100f);
        } else {
          if (Float.isNaN((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", Math.ceil(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f)/100f);
        }
      case 9:
        if(is2 == null) return "----";
        // An EPS value on the record takes priority. The computed ratio is used only when
        // formatAmount yields "----".
        if(!PriceFormatter.formatAmount(is2.getEps()).equals("----")) return PriceFormatter.formatAmount(is2.getEps());
        if(br2 == null) return "----";
        if((is2.getOperatingIncome()/(br2.getUnitValue()/10f)) >= 0) {
          if (Float.isNaN((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", Math.floor(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f)/100f);
        } else {
          if (Float.isNaN((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", Math.ceil(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))*100f)/100f);
        }
      case 10:
        if (is2 == null || br2 == null || br2Befoer == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f),
            (PriceFormatter.toDisplayValue(br2.getCurrentLiabilities()/1E6f) + PriceFormatter.toDisplayValue(br2Befoer.getCurrentLiabilities()/1E6f))/2f,
            true, true);
      case 11:
        if (is2 == null || br2 == null || br2Befoer == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f) + PriceFormatter.toDisplayValue(is2.getDepreciation()/1E6f) * (1 - (PriceFormatter.toDisplayValue(is2.getTaxExpense()/1E6f) / PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))),
            (PriceFormatter.toDisplayValue(br2.getNetWorth()/1E6f) + PriceFormatter.toDisplayValue(br2Befoer.getNetWorth()/1E6f))/2f,
            true, true);
      case 12:
        if (is2 == null || br2 == null || br2Befoer == null) return "----";
        // ratio1 and ratio2 are the row 10 and row 11 figures scaled to percent. The row shows
        // "----" if ratio2 is zero or either ratio is negative.
        float ratio1 = (PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f)) / ((PriceFormatter.toDisplayValue(br2.getCurrentLiabilities()/1E6f) + PriceFormatter.toDisplayValue(br2Befoer.getCurrentLiabilities()/1E6f))/2f) * 100f;
        float ratio2 = (PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f) + PriceFormatter.toDisplayValue(is2.getDepreciation()/1E6f) * (1 - (PriceFormatter.toDisplayValue(is2.getTaxExpense()/1E6f) / PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f)))) / ((PriceFormatter.toDisplayValue(br2.getNetWorth()/1E6f) + PriceFormatter.toDisplayValue(br2Befoer.getNetWorth()/1E6f))/2f) * 100f;
        if (ratio2 == 0f) return "----";
        if (PriceFormatter.formatRatio(ratio1, ratio2, false, false).equals("----") || ratio1 < 0 || ratio2 < 0) {
          return "----";
        }
        return PriceFormatter.formatRatio(ratio1, ratio2, false, false);
      case 13:
        return "----";
      case 14:
        if( is2 == null || is2Before == null) return "----";
        // The change is divided by the absolute value of last year's figure, so moving from -100
        // to -50 reads as +50%.
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f) - PriceFormatter.toDisplayValue(is2Before.getRevenue()/1E6f),
           Math.abs(PriceFormatter.toDisplayValue(is2Before.getRevenue()/1E6f)), true, true);
      case 15:
        if( is2 == null || is2Before == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f) - PriceFormatter.toDisplayValue(is2Before.getNetIncome()/1E6f),
           Math.abs(PriceFormatter.toDisplayValue(is2Before.getNetIncome()/1E6f)), true, true);
      case 16:
        if( is2 == null || is2Before == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f) - PriceFormatter.toDisplayValue(is2Before.getGrossProfit()/1E6f),
           Math.abs(PriceFormatter.toDisplayValue(is2Before.getGrossProfit()/1E6f)), true, true);
      case 17:
        if( is2 == null || is2Before == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f) - PriceFormatter.toDisplayValue(is2Before.getOperatingIncome()/1E6f),
           Math.abs(PriceFormatter.toDisplayValue(is2Before.getOperatingIncome()/1E6f)), true, true);
      case 18:
        if(br2 == null || br2Befoer == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(br2.getNetWorth()/1E6f) - PriceFormatter.toDisplayValue(br2Befoer.getNetWorth()/1E6f), Math.abs(PriceFormatter.toDisplayValue(br2Befoer.getNetWorth()/1E6f)), true, true);
      case 19:
        if (br2 == null || br2Befoer == null || cr2Befoer == null) {
          return "----";
        }
        // This compares ratio4 scaled by unitValue / 10 for this period against the same product
        // for the prior year's quarter.
        return PriceFormatter.formatPercent(((cr.getRatio4()*(PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f))
            - (cr2Befoer.getRatio4()*(PriceFormatter.toDisplayValue(br2Befoer.getUnitValue()/1E6f)/10f)))
            / (cr2Befoer.getRatio4()*(PriceFormatter.toDisplayValue(br2Befoer.getUnitValue()/1E6f)/10f)) * 100F,
            true, true);
      case 20:
        if (br2 == null || br2Befoer == null) {
          return "----";
        }
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(br2.getEquity()/1E6f) - PriceFormatter.toDisplayValue(br2Befoer.getEquity()/1E6f),
            PriceFormatter.toDisplayValue(br2Befoer.getEquity()/1E6f),
            true, true);
      case 21:
        return "----";
      case 22:
        return PriceFormatter.formatPercent(cr.getRatio5() * 100F, true, true);
      case 23:
        return PriceFormatter.formatPercent(cr.getRatio6() * 100F, true, true);
      case 24:
        return PriceFormatter.formatPercent(cr.getRatio7() * 100F, true, true);
      case 25:
        if(br2 == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(br2.getTotalAssets()/1E6f), PriceFormatter.toDisplayValue(br2.getSharesIssued()/1E6f), true, true);
      case 26:
        if( is2 == null || br2 == null ) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getCostOfSales()/1E6f), PriceFormatter.toDisplayValue(br2.getSharesIssued()/1E6f), true, true);
      case 27:
        return "----";
      case 28:
        if(is2 == null || br2 == null || br2YearLy == null) return "----";
        // Only the prior-year receivables are checked for zero, and the current ones may still be
        // zero.
        if(br2YearLy.getReceivables() != 0) {
          // Annualized revenue is divided by the average receivables of this record and br2YearLy.
          // Revenue of 300 with periodCount 3 gives 1200, and receivables of 100 and 200 average
          // 150, giving 8.
          return PriceFormatter.formatRatio(Math.abs(PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f) * 12f / periodCount),
              (PriceFormatter.toDisplayValue(br2.getReceivables()/1E6f) + PriceFormatter.toDisplayValue(br2YearLy.getReceivables()/1E6f)) / 2f, true, true);
        } else {
          return "----";
        }
      case 29:
        if(is2 == null || br2 == null || br2YearLy == null) return "----";
        if(br2YearLy.getReceivables() != 0) {
          float temp = PriceFormatter.toDisplayValue(is2.getRevenue() * 12f / periodCount /1E6f) / PriceFormatter.toDisplayValue((br2.getReceivables() + br2YearLy.getReceivables())/2f/1E6f);
          // This is 365 divided by the turnover, truncated to two decimals. A turnover of 8 gives
          // 45.625, shown as 45.62.
          if (Float.isNaN((float)(Math.floor((365f/ Math.abs(temp)* 100f))/100f)) || Float.isInfinite((float)(Math.floor((365f/ Math.abs(temp)* 100f))/100f))) {
            return "----";
          }
          return String.format("%.2f", Math.floor((365f/ Math.abs(temp)* 100f))/100f);
        } else {
          return "----";
        }
      case 30:
        if(is2 == null || br2 == null || br2YearLy == null) return "----";
        if(br2YearLy.getPayables() != 0) {
          return PriceFormatter.formatRatio(Math.abs(PriceFormatter.toDisplayValue(is2.getOperatingCost()/1E6f)  * 12f / periodCount),  PriceFormatter.toDisplayValue((br2.getPayables() + br2YearLy.getPayables())/1E6f)/2f, true, true);
        } else {
          return "----";
        }
      case 31:
        if(is2 == null || br2 == null || br2YearLy == null) return "----";
        if(br2YearLy.getPayables() != 0) {
          // Annualized operating cost is divided by average payables to get turnover, then 365 is
          // divided by that turnover as in row 29.
          float temp = PriceFormatter.toDisplayValue(is2.getOperatingCost() /1E6f)  * 12f / periodCount;
          if( Float.isNaN((float)(Math.floor(Math.abs(365f/ (temp/ ((br2.getPayables() + br2YearLy.getPayables())/1E6f/2f))* 100f))/100f)) ||
          Float.isInfinite((float)(Math.floor(Math.abs(365f/ (temp/ ((br2.getPayables() + br2YearLy.getPayables())/1E6f/2f))* 100f))/100f))) return "----";
          return String.format("%.2f", Math.floor(Math.abs(365f/ (temp/ (PriceFormatter.toDisplayValue((br2.getPayables() + br2YearLy.getPayables())/1E6f)/2f))* 100f)) / 100f);
        } else {
          return "----";
        }
      case 32:
        if(is2 == null || br2 == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f)  * 12f / periodCount, PriceFormatter.toDisplayValue((br2.getEquity())/1E6f), true, true);
      case 33:
        if(is2 == null || br2 == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f)  * 12f / periodCount, PriceFormatter.toDisplayValue((br2.getNetWorth())/1E6f), true, true);
      case 34:
        if(is2 == null || br2 == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f)  * 12f / periodCount,
            cr.getRatio4() * (PriceFormatter.toDisplayValue(br2.getUnitValue()/1E6f)/10f), true, true);
      case 35:
        return "----";
      case 36:
        return PriceFormatter.formatPercent(cr.getRatio8() * 100F, false, true);
      case 37:
        if(br2 == null) return "----";
        // A NaN component is treated as absent, so the ratio uses whichever of current liabilities
        // and other equity is present, and their sum when both are.
        if (Float.isNaN(br2.getOtherEquity())) // no other equity
          return PriceFormatter.formatRatio(br2.getCurrentLiabilities(), br2.getEquity(), true, true);
        else if (Float.isNaN(br2.getCurrentLiabilities())) // no current liabilities
          return PriceFormatter.formatRatio(br2.getOtherEquity(), br2.getEquity(), true, true);
        else
          return PriceFormatter.formatRatio(br2.getCurrentLiabilities()
                  + br2.getOtherEquity(),br2.getEquity(),  true, true);
     }
    // Rows outside 0–37 fall through to the placeholder.
    return "----";
  }

    /**
     * Placeholder shown for every cell that has no value: null statements, a row past the end of
     * the list, an unknown column, or a NaN in the two-decimal columns.
     */
    private static final String NT = "----";


    private String formatCell4(int srcRow, int col, FinancialStatements f) {
        if (f == null) return NT;
        // Rows at or past the list size get the placeholder, so that revRow below is never above
        // the last index. With 5 items, srcRow 0 reads index 4.
        if (f.getAdjustedKeyRatios().getItems().size() <= srcRow) return NT;
        // rows are counted from the end of the list
        int revRow = f.getAdjustedKeyRatios().getItems().size() - srcRow - 1;
        AdjustedKeyRatioItem kr = f.getAdjustedKeyRatios().getItems().get(revRow);
        switch (col) {
            case 0:
                // Percent columns hold ratios, so 0.125 is shown as 12.5 percent.
                return PriceFormatter.formatPercent(kr.getColumn0() * 100.0D, true, true);
            case 1:
                return PriceFormatter.formatPercent(kr.getColumn1() * 100.0D, true, true);
            case 2:
                return PriceFormatter.formatPercent(kr.getColumn2() * 100.0D, true, true);
            case 3:
                return PriceFormatter.formatPercent(kr.getColumn3() * 100.0D, true, true);
            case 4:
                // Columns 4 and 9 to 12 print as plain two-decimal numbers with the default
                // locale.
                return Double.isNaN(kr.getColumn4()) ? NT : String.format("%.2f", kr.getColumn4());
            case 5:
                return PriceFormatter.formatPercent(kr.getColumn5() * 100.0D, true, true);
            case 6:
                // Amounts are shown in millions, so 2,500,000 becomes 2.5.
                return PriceFormatter.formatAmount((float) (kr.getColumn6() / 1000000.0D));
            case 7:
                return PriceFormatter.formatNumber(kr.getColumn7());
            case 8:
                return PriceFormatter.formatPercent(kr.getColumn8() * 100.0D, true, true);
            case 9:
                return Double.isNaN(kr.getColumn9()) ? NT : String.format("%.2f", kr.getColumn9());
            case 10:
                return Double.isNaN(kr.getColumn10()) ? NT : String.format("%.2f", kr.getColumn10());
            case 11:
                return Double.isNaN(kr.getColumn11()) ? NT : String.format("%.2f", kr.getColumn11());
            case 12:
                return Double.isNaN(kr.getColumn12()) ? NT : String.format("%.2f", kr.getColumn12());
            case 13:
                return PriceFormatter.formatAmount((float) (kr.getColumn13() / 1000000.0D));
            case 14:
                return PriceFormatter.formatAmount((float) (kr.getColumn14() / 1000000.0D));
            default:
                return NT;
        }
    }

    private String getCellText(int srcRow, int col, FinancialStatements f, StatementType statementType) {
        if (f == null) return NT;
        // Every type except ACC_Key_Ratios goes through formatMetric. The row bound is checked
        // against getKeyRatios here, not getAdjustedKeyRatios.
        switch (statementType) {
            case Key_Ratios:
                return f.getKeyRatios().getItems().size() <= srcRow ? NT : formatMetric(srcRow, col, f);
            case ACC_Key_Ratios:
                return f.getKeyRatios().getItems().size() <= srcRow ? NT : formatCell5(srcRow, col, f);
            default:
                return f.getKeyRatios().getItems().size() <= srcRow ? NT : formatMetric(srcRow, col, f);
        }
    }

	/**
	 * Builds the text for one cell: sessionIndex picks the period counting back from the newest
	 * record, and col picks the figure. Returns dash when the income, ratio or cash-flow list is
	 * too short, when a needed record is not found, and in the per-share columns when the result
	 * is NaN or infinite.
	 */
	private String formatCell5(final int sessionIndex, final int col,
							   final FinancialStatements statements) {
		// Case 9 compares formatValue output with this exact text, so the two must stay identical.
		final String dash = "----";

		// 只要任一資料不足就直接回 dash
		if (statements.getIncomeItems().getItems().size() <= sessionIndex
				|| statements.getRatioItems().getItems().size() <= sessionIndex
				|| statements.getCashFlowItems().getItems().size() <= sessionIndex) {
			return dash;
		}

		// ---- 本期 ----
		final int incomeLen = statements.getIncomeItems().getItems().size();
		// sessionIndex counts back from the newest end: with 8 income records, 0 selects index 7
		// and 2 selects index 5. The guard above keeps this at zero or more for a non-negative
		// sessionIndex; a negative one gives an index past the end and get throws.
		final int _1Index = incomeLen - sessionIndex - 1;

		final FinancialStatements.IncomeItems.IncomeItem _1IncomeStatement =
				statements.getIncomeItems().getItems().get(_1Index);

		// 本期日期
		final int isYear = Integer.parseInt(
				PriceFormatter.formatDate(_1IncomeStatement.getDate(),
						PriceFormatter.DateFormat.ROC_Y));
		// Only the character at position 1 of the Q-formatted date is read. substring throws if
		// that text is shorter than two characters, and parseInt throws if the character is not a
		// digit; every scan below parses dates the same way.
		final int isQuarter = Integer.parseInt(
				PriceFormatter.formatDate(_1IncomeStatement.getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2));
		// 由日期欄位取得期別；若本期是該年度第一筆資料，下面會改成 1
		int q = toQuarter((_1IncomeStatement.getDate() >> 5) & 0x0F);
		// ---- 現金流（找本期對應期別）----
		final FinancialStatements.CashFlowItems.BalanceItem _1CashFlow;
		final int cfYear;
		final int cfQuarter;
		{
			FinancialStatements.CashFlowItems.BalanceItem f = null;
			int fy = 0;
			int fq = 0;

			// Each list starts at its own size − sessionIndex − 1, so lists are aligned by
			// distance from the end, and only records at or below that start are searched. The
			// match is by ROC year and quarter, not by position; with no match f stays null and
			// cfYear and cfQuarter stay 0.
			for (int i = statements.getCashFlowItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) == isYear && Integer.parseInt(dateQ) == isQuarter) {
					f = statements.getCashFlowItems().getItems().get(i);
					fy = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.ROC_Y));
					fq = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
					break;
				}
			}

			_1CashFlow = f;
			cfYear = fy;
			cfQuarter = fq;
		}

		// ---- 本期資產負債（找本期對應期別）----
		final FinancialStatements.BalanceItems.BalanceRecord _1Balance;
		final int bYear;
		final int bQuarter;
		{
			FinancialStatements.BalanceItems.BalanceRecord f = null;
			int fy = 0;
			int fq = 0;

			// The balance list is not part of the size guard at the top. When it holds fewer than
			// sessionIndex + 1 records the start is negative, the loop does not run and _1Balance
			// stays null, so case 23 returns dash.
			for (int i = statements.getBalanceItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getBalanceItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getBalanceItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) == isYear && Integer.parseInt(dateQ) == isQuarter) {
					f = statements.getBalanceItems().getItems().get(i);
					fy = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.ROC_Y));
					fq = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
					break;
				}
			}

			_1Balance = f;
			bYear = fy;
			bQuarter = fq;
		}

		// ---- 本期財務比率 ----
		final FinancialStatements.RatioItems.CashFlowItem _1Ratio;
		final int ratioYear;
		final int ratioQuarter;
		{
			FinancialStatements.RatioItems.CashFlowItem f = null;
			int fy = 0;
			int fq = 0;

			for (int i = statements.getRatioItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) == isYear && Integer.parseInt(dateQ) == isQuarter) {
					f = statements.getRatioItems().getItems().get(i);
					fy = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.ROC_Y));
					fq = Integer.parseInt(PriceFormatter.formatDate(
							f.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
					break;
				}
			}

			_1Ratio = f;
			ratioYear = fy;
			ratioQuarter = fq;
		}


		// ---- 本期是否為該年度第一筆 ----
		{
			// Decides q. Scanning down from the current income record, an earlier-year record met
			// first sets q to 1, and an earlier quarter of the same year met first leaves q as
			// taken from the date bits. Records with the same year and quarter are skipped. If
			// index 0 is passed with neither, q is left as it was, so the oldest record is not
			// forced to 1.
			for (int i = statements.getIncomeItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getIncomeItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getIncomeItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) < isYear) {
					q = 1;
					break;
				}
				if (dateY.equals(String.valueOf(isYear)) && Integer.parseInt(dateQ) < isQuarter) {
					break;
				}
			}

			// 去年同期
			FinancialStatements.IncomeItems.IncomeItem lastYearSameTerm = null;

			for (int i = statements.getIncomeItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getIncomeItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getIncomeItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (dateY.equals(String.valueOf(isYear - 1)) && dateQ.equals(String.valueOf(isQuarter))) {
					lastYearSameTerm = statements.getIncomeItems().getItems().get(i);
				}
			}

		}

		// ---- 去年同期財務比率（ratioLast）----
		final FinancialStatements.RatioItems.CashFlowItem ratioLast;
		{
			FinancialStatements.RatioItems.CashFlowItem f = null;

			for (int i = statements.getRatioItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				// There is no break, so each match overwrites f and the lowest-index match is
				// kept.
				if (dateY.equals(String.valueOf(ratioYear - 1))
						&& dateQ.equals(String.valueOf(ratioQuarter))) {
					f = statements.getRatioItems().getItems().get(i);
				}
			}
			ratioLast = f;
		}

		// ---- 前一期財務比率 ----
		final FinancialStatements.RatioItems.CashFlowItem ratioYfin;
		{
			FinancialStatements.RatioItems.CashFlowItem f = null;

			for (int i = statements.getRatioItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getRatioItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) < ratioYear) {
					f = statements.getRatioItems().getItems().get(i);
					break;
				}
				if (dateY.equals(String.valueOf(ratioYear)) && Integer.parseInt(dateQ) < ratioQuarter) {
					f = statements.getRatioItems().getItems().get(i);
					break;
				}
			}
			ratioYfin = f;
		}

		// ---- 本年度前一期（用來把累計值換成單期值）----
		final FinancialStatements.CashFlowItems.BalanceItem y_freetocash;
		{
			FinancialStatements.CashFlowItems.BalanceItem f = null;

			for (int i = statements.getCashFlowItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) < cfYear) {
					// Reaching an earlier year means no earlier quarter of cfYear lies below, so i
					// + 1, the last record visited, is taken; it can be _1CashFlow itself, which
					// the switch detects by reference. If the scan passes index 0 without
					// breaking, f stays null and the later-period paths return dash.
					f = statements.getCashFlowItems().getItems().get(i + 1);
					break;
				}
				// The nearest earlier record of the same year is taken, whatever its quarter, so
				// the difference spans every quarter after that record.
				if (dateY.equals(String.valueOf(cfYear)) && Integer.parseInt(dateQ) < cfQuarter) {
					f = statements.getCashFlowItems().getItems().get(i);
					break;
				}
			}
			y_freetocash = f;
		}

		// ---- 本年度前一期（BalanceRecord）----
		final FinancialStatements.BalanceItems.BalanceRecord y_yfreetocash;
		{
			FinancialStatements.BalanceItems.BalanceRecord f = null;

			for (int i = statements.getBalanceItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getBalanceItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getBalanceItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) < bYear) {
					// Same rule as y_freetocash, applied to balance records and keyed on bYear and
					// bQuarter.
					f = statements.getBalanceItems().getItems().get(i + 1);
					break;
				}
				if (dateY.equals(String.valueOf(bYear)) && Integer.parseInt(dateQ) < bQuarter) {
					f = statements.getBalanceItems().getItems().get(i);
					break;
				}
			}
			y_yfreetocash = f;
		}

		// ---- 去年同期 ----
		final FinancialStatements.CashFlowItems.BalanceItem last_freetocash;
		{
			FinancialStatements.CashFlowItems.BalanceItem f = null;

			for (int i = statements.getCashFlowItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				// As with ratioLast, there is no break, so the lowest-index record with the
				// previous year and the same quarter is kept.
				if (dateY.equals(String.valueOf(cfYear - 1))
						&& dateQ.equals(String.valueOf(cfQuarter))) {
					f = statements.getCashFlowItems().getItems().get(i);
				}
			}
			last_freetocash = f;
		}

		// ---- 去年度前一期 ----
		final FinancialStatements.CashFlowItems.BalanceItem ly_freetocash;
		{
			FinancialStatements.CashFlowItems.BalanceItem f = null;

			for (int i = statements.getCashFlowItems().getItems().size() - sessionIndex - 1; i >= 0; i--) {
				final String dateY = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.ROC_Y);
				final String dateQ = PriceFormatter.formatDate(
						statements.getCashFlowItems().getItems().get(i).getDate(),
						PriceFormatter.DateFormat.Q).substring(1, 2);

				if (Integer.parseInt(dateY) < cfYear - 1) {
					// Previous-year counterpart of y_freetocash. It takes the nearest record of
					// cfYear − 1 with an earlier quarter, or else the last record visited before
					// the first one older than cfYear − 1. last_freetocash == ly_freetocash then
					// marks a previous-year record with nothing earlier in its year.
					f = statements.getCashFlowItems().getItems().get(i + 1);
					break;
				}
				if (dateY.equals(String.valueOf(cfYear - 1)) && Integer.parseInt(dateQ) < cfQuarter) {
					f = statements.getCashFlowItems().getItems().get(i);
					break;
				}
			}
			ly_freetocash = f;
		}


		// Every lookup above runs before this switch whatever col is, including the columns that
		// always return dash. Each call therefore scans the lists several times, and a date that
		// fails to parse throws for any col.
		switch (col) {

			case 1: {
				// q == 1 means the cumulative figures are used directly, with no earlier record
				// subtracted; every other value of q takes the subtraction path below.
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getGrossProfit() / 1E06)),
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)),
							true, true);
				}
				if (_1CashFlow == null || y_freetocash == null) return dash;

				// == compares references, so this holds only when the earlier-record lookup landed
				// on the current record itself, meaning nothing earlier in the same year was
				// found; the cumulative figure is then used as is. Otherwise the earlier
				// cumulative figure is subtracted: 5,000,000,000 now and 2,000,000,000 earlier
				// give 5000 − 2000 = 3000 after scaling to millions.
				final float s =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getGrossProfit() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getGrossProfit() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getGrossProfit() / 1E06)));

				final float sYoY =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)));

				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 2: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06)),
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)),
							true, true);
				}
				if (_1CashFlow == null || y_freetocash == null) return dash;

				final float s =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getOperatingIncome() / 1E06)));

				final float sYoY =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)));

				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 3: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06)),
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)),
							true, true);
				}
				if (_1CashFlow == null || y_freetocash == null) return dash;

				final float s =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getPretaxIncome() / 1E06)));

				final float sYoY =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)));

				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 4: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06)),
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)),
							true, true);
				}
				if (_1CashFlow == null || y_freetocash == null) return dash;

				final float s =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getNetIncome() / 1E06)));

				final float sYoY =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)));

				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 5: {
				if (Double.isNaN(_1IncomeStatement.getRatio())) return dash;
				return String.format("%.2f", Double.valueOf(_1IncomeStatement.getRatio()));
			}

			case 6: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					if (_1Ratio == null) return dash;

					final double r = _1CashFlow.getRevenue() / _1Ratio.getShares();

					// Truncates toward zero at two decimals after both values are scaled to
					// millions and rounded: revenue 1234.567 over 100 shares gives 12.34, and
					// −1234.567 gives −12.34. The choice of floor or ceil follows the sign of the
					// unrounded r, not the sign of the rounded quotient.
					final double k =
							r >= 0.0
									? (Math.floor(PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
									/ PriceFormatter.round(_1Ratio.getShares() / 1E06F) * 100.0F) / 100.0)
									: (Math.ceil(PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
									/ PriceFormatter.round(_1Ratio.getShares() / 1E06F) * 100.0F) / 100.0);
					// A zero share count makes the quotient infinite or NaN. That case returns
					// dash instead of reaching String.format, which would print the text Infinity
					// or NaN.
					if (Float.isNaN((float) k) || Float.isInfinite((float) k)) return dash;
					return String.format("%.2f", Double.valueOf(k));
				}
				if (_1CashFlow == null || _1Ratio == null || y_freetocash == null) return dash;

				final float k = (_1CashFlow == y_freetocash)
						? (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
						/ PriceFormatter.round(_1Ratio.getShares() / 1E06F))
						: ((PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
						- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)))
						/ PriceFormatter.round(_1Ratio.getShares() / 1E06F));

				// Same truncation toward zero, chosen by the sign of the float k. A NaN k fails k
				// >= 0f and goes to ceil, which keeps it NaN, so the check there returns dash.
				if (k >= 0f) {
					final float number = (float) (Math.floor(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					// "%.2f" uses the default Locale, so the decimal separator follows the device
					// settings.
					return String.format("%.2f", Math.floor(k * 100) / 100);
				} else {
					final float number = (float) (Math.ceil(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					return String.format("%.2f", Math.ceil(k * 100) / 100);

				}
			}

			case 7: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					if (_1Ratio == null) return dash;

					final double r = _1CashFlow.getOperatingIncome() / _1Ratio.getShares();

					final double k =
							r >= 0.0
									? (Math.floor(PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
									/ PriceFormatter.round(_1Ratio.getShares() / 1E06F) * 100.0F) / 100.0)
									: (Math.ceil(PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
									/ PriceFormatter.round(_1Ratio.getShares() / 1E06F) * 100.0F) / 100.0);
					if (Float.isNaN((float) k) || Float.isInfinite((float) k)) return dash;
					return String.format("%.2f", Double.valueOf(k));
				}
				if (_1CashFlow == null || _1Ratio == null || y_freetocash == null) return dash;

				final float k = (_1CashFlow == y_freetocash)
						? (PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
						/ PriceFormatter.round((float) (_1Ratio.getShares() / 1E06)))
						: ((PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
						- PriceFormatter.round((float) (y_freetocash.getOperatingIncome() / 1E06)))
						/ PriceFormatter.round((float) (_1Ratio.getShares() / 1E06)));

				if (k >= 0f) {
					final double number = (Math.floor(k * 100) / 100);
					if (Double.isNaN(number) || Double.isInfinite(number)) return dash;
					return String.format("%.2f", Math.floor(k * 100) / 100);
				} else {
					final double number = (Math.ceil(k * 100) / 100);
					if (Double.isNaN(number) || Double.isInfinite(number)) return dash;
					return String.format("%.2f", Math.ceil(k * 100) / 100);
				}

			}

			case 8: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					if (_1Ratio == null) return dash;

					final double r = _1CashFlow.getPretaxIncome() / _1Ratio.getShares();

					final double k =
							r >= 0.0
									? (Math.floor(PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
									/ PriceFormatter.round(_1Ratio.getShares() / 1E06F) * 100.0F) / 100.0)
									: (Math.ceil(PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
									/ PriceFormatter.round(_1Ratio.getShares() / 1E06F) * 100.0F) / 100.0);
					if (Float.isNaN((float) k) || Float.isInfinite((float) k)) return dash;
					return String.format("%.2f", Double.valueOf(k));
				}
				if (_1CashFlow == null || _1Ratio == null || y_freetocash == null) return dash;

				final float k = (_1CashFlow == y_freetocash)
						? (PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
						/ PriceFormatter.round((float) (_1Ratio.getShares() / 1E06)))
						: ((PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
						- PriceFormatter.round((float) (y_freetocash.getPretaxIncome() / 1E06)))
						/ (PriceFormatter.round((float) (_1Ratio.getShares() / 1E06))));

				if (k >= 0f) {
					final float number = (float) (Math.floor(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					return String.format("%.2f", Math.floor(k * 100) / 100);
				} else {
					final float number = (float) (Math.ceil(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					return String.format("%.2f", Math.ceil(k * 100) / 100);
				}
			}

			case 9: {
				if (q == 1) {
					if (_1CashFlow == null) return dash;
					// A reported EPS is preferred. The per-share figure from net income is
					// computed only when formatValue renders the reported value as dash.
					if (!PriceFormatter.formatValue(_1CashFlow.getEps()).equals(dash)) {
						return PriceFormatter.formatValue(_1CashFlow.getEps());
					}
					if (_1Ratio == null) return dash;

					final double r = _1CashFlow.getNetIncome() / _1Ratio.getShares();

					final double k =
							r >= 0.0
									? (Math.floor(PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
									/ PriceFormatter.round(_1Ratio.getShares() / 1E06F) * 100.0F) / 100.0)
									: (Math.ceil(PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
									/ PriceFormatter.round(_1Ratio.getShares() / 1E06F) * 100.0F) / 100.0);
					if (Float.isNaN((float) k) || Float.isInfinite((float) k)) return dash;
					return String.format("%.2f", Double.valueOf(k));

				}
				if (_1CashFlow == null || y_freetocash == null) return dash;

				// For a later period of the year, EPS is the current reported value minus the
				// earlier one from the same year. Net income over shares is only the fallback.
				if (!PriceFormatter.formatValue(_1CashFlow.getEps() - y_freetocash.getEps()).equals(dash)) {
					return PriceFormatter.formatValue(_1CashFlow.getEps() - y_freetocash.getEps());
				}
				if (_1Ratio == null) return dash;

				final float k = (_1CashFlow == y_freetocash)
						? (PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
						/ PriceFormatter.round((float) (_1Ratio.getShares() / 1E06)))
						: ((PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
						- PriceFormatter.round((float) (y_freetocash.getNetIncome() / 1E06)))
						/ PriceFormatter.round((float) (_1Ratio.getShares() / 1E06)));

				if (k >= 0f) {
					final float number = (float) (Math.floor(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					return String.format("%.2f", Math.floor(k * 100) / 100);
				} else {
					final float number = (float) (Math.ceil(k * 100) / 100);
					if (Float.isNaN(number) || Float.isInfinite(number)) return dash;
					return String.format("%.2f", Math.ceil(k * 100) / 100);
				}
			}

			case 10: {
				// All three records are required even on the q == 1 path, because ratioLast
				// supplies the year-earlier equity for the average.
				if (_1CashFlow == null || _1Ratio == null || ratioLast == null) return dash;

				if (q == 1) {
					final float op = PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06));
					// Average of current equity and the equity from the same quarter a year
					// earlier, in millions: 1000 and 800 give 900. Only the net income side is
					// reduced to one period.
					final float e80 = (PriceFormatter.round((float) (_1Ratio.getEquity() / 1E06))
							+ PriceFormatter.round((float) (ratioLast.getEquity() / 1E06))) / 2.0F;
					return PriceFormatter.formatRatio(op, e80, true, true);
				} else {
					if (y_freetocash == null) return dash;

					final float op = (_1CashFlow == y_freetocash)
							? PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
							: (PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
							- PriceFormatter.round((float) (y_freetocash.getNetIncome() / 1E06)));

					final float e80 = (PriceFormatter.round((float) (_1Ratio.getEquity() / 1E06))
							+ PriceFormatter.round((float) (ratioLast.getEquity() / 1E06))) / 2.0F;
					return PriceFormatter.formatRatio(op, e80, true, true);
				}
			}

			case 11: {
				// Columns 11, 19, 24 and 28 always return dash, as does any col outside 1 to 29.
				return dash;
			}

			case 12: {
				if (q == 1) {
					if (_1CashFlow == null || last_freetocash == null) return dash;

					// In the first period of the year the cumulative figures are compared
					// directly: 1200 against 1000 last year gives 200 over a base of 1000.
					final float s = PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
							- PriceFormatter.round((float) (last_freetocash.getRevenue() / 1E06));
					final float sLast = PriceFormatter.round((float) (last_freetocash.getRevenue() / 1E06));
					return PriceFormatter.formatRatio(s, sLast, true, true);
				}
				if (_1CashFlow == null || last_freetocash == null || y_freetocash == null || ly_freetocash == null) return dash;

				final float numerator =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06)));

				// Last year's single-period figure, built the same way as the numerator but from
				// last_freetocash and ly_freetocash. It is both the base and the amount
				// subtracted: 300 now and 250 a year earlier give 50 over 250.
				final float denominator =
						(last_freetocash == ly_freetocash)
								? PriceFormatter.round((float) (last_freetocash.getRevenue() / 1E06))
								: (PriceFormatter.round((float) (last_freetocash.getRevenue() / 1E06))
								- PriceFormatter.round((float) (ly_freetocash.getRevenue() / 1E06)));

				return PriceFormatter.formatRatio(numerator - denominator, denominator, true, true);
			}

			case 13: {
				if (q == 1) {
					if (_1CashFlow == null || last_freetocash == null) return dash;

					final float s = PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
							- PriceFormatter.round((float) (last_freetocash.getOperatingIncome() / 1E06));
					final float sLast = PriceFormatter.round((float) (last_freetocash.getOperatingIncome() / 1E06));
					return PriceFormatter.formatRatio(s, sLast, true, true);
				}
				if (_1CashFlow == null || last_freetocash == null || y_freetocash == null || ly_freetocash == null) return dash;

				final float numerator =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getOperatingIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getOperatingIncome() / 1E06)));

				final float denominator =
						(last_freetocash == ly_freetocash)
								? PriceFormatter.round((float) (last_freetocash.getOperatingIncome() / 1E06))
								: (PriceFormatter.round((float) (last_freetocash.getOperatingIncome() / 1E06))
								- PriceFormatter.round((float) (ly_freetocash.getOperatingIncome() / 1E06)));

				return PriceFormatter.formatRatio(numerator - denominator, denominator, true, true);
			}

			case 14: {
				if (q == 1) {
					if (_1CashFlow == null || last_freetocash == null) return dash;

					final float s = PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
							- PriceFormatter.round((float) (last_freetocash.getPretaxIncome() / 1E06));
					final float sLast = PriceFormatter.round((float) (last_freetocash.getPretaxIncome() / 1E06));
					return PriceFormatter.formatRatio(s, sLast, true, true);
				}
				if (_1CashFlow == null || last_freetocash == null || y_freetocash == null || ly_freetocash == null) return dash;

				final float numerator =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getPretaxIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getPretaxIncome() / 1E06)));

				final float denominator =
						(last_freetocash == ly_freetocash)
								? PriceFormatter.round((float) (last_freetocash.getPretaxIncome() / 1E06))
								: (PriceFormatter.round((float) (last_freetocash.getPretaxIncome() / 1E06))
								- PriceFormatter.round((float) (ly_freetocash.getPretaxIncome() / 1E06)));

				return PriceFormatter.formatRatio(numerator - denominator, denominator, true, true);
			}

			case 15: {
				if (q == 1) {
					if (_1CashFlow == null || last_freetocash == null) return dash;

					final float s = PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
							- PriceFormatter.round((float) (last_freetocash.getNetIncome() / 1E06));
					final float sLast = PriceFormatter.round((float) (last_freetocash.getNetIncome() / 1E06));
					return PriceFormatter.formatRatio(s, sLast, true, true);
				}
				if (_1CashFlow == null || last_freetocash == null || y_freetocash == null || ly_freetocash == null) return dash;

				final float numerator =
						(_1CashFlow == y_freetocash)
								? PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
								: (PriceFormatter.round((float) (_1CashFlow.getNetIncome() / 1E06))
								- PriceFormatter.round((float) (y_freetocash.getNetIncome() / 1E06)));

				final float denominator =
						(last_freetocash == ly_freetocash)
								? PriceFormatter.round((float) (last_freetocash.getNetIncome() / 1E06))
								: (PriceFormatter.round((float) (last_freetocash.getNetIncome() / 1E06))
								- PriceFormatter.round((float) (ly_freetocash.getNetIncome() / 1E06)));

				return PriceFormatter.formatRatio(numerator - denominator, denominator, true, true);
			}

			case 16: {
				if (_1Ratio == null || ratioLast == null) return dash;

				// Compared with the same quarter a year earlier, with no single-period adjustment
				// and no q check: 1200 now and 1000 then give 200 over 1000.
				final float s =
						PriceFormatter.round((float) (_1Ratio.getFixedAssets() / 1E06))
								- PriceFormatter.round((float) (ratioLast.getFixedAssets() / 1E06));
				final float sYoY = PriceFormatter.round((float) (ratioLast.getFixedAssets() / 1E06));
				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 17: {
				if (_1Ratio == null || ratioLast == null) return dash;

				final float s =
						PriceFormatter.round((float) (_1Ratio.getEquity() / 1E06))
								- PriceFormatter.round((float) (ratioLast.getEquity() / 1E06));
				final float sYoY = PriceFormatter.round((float) (ratioLast.getEquity() / 1E06));
				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 18: {
				if (_1Ratio == null || ratioLast == null) return dash;

				final float s =
						PriceFormatter.round((float) (_1Ratio.getTotalAssets() / 1E06))
								- PriceFormatter.round((float) (ratioLast.getTotalAssets() / 1E06));
				final float sYoY = PriceFormatter.round((float) (ratioLast.getTotalAssets() / 1E06));
				return PriceFormatter.formatRatio(s, sYoY, true, true);
			}

			case 19: {
				return dash;
			}

			case 20:
				// The rate is multiplied by 100 before formatting, so 0.153 becomes 15.3.
				return PriceFormatter.formatPercent(_1IncomeStatement.getReturnRate() * 100.0, true, true);

			case 21:
				return PriceFormatter.formatPercent(_1IncomeStatement.getProfitRate() * 100.0, true, true);

			case 22:
				return PriceFormatter.formatPercent(_1IncomeStatement.getYieldRate() * 100.0, true, true);

			case 23: {
				if (_1Ratio == null) return dash;

				if (q == 1) {
					if (_1Balance == null) return dash;
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1Balance.getOperatingCashFlow() / 1E06)),
							PriceFormatter.round((float) (_1Ratio.getCurrentLiabilities() / 1E06)),
							true, true);
				}

				if (_1Balance == null || y_yfreetocash == null) return dash;
				// A NaN earlier operating cash flow would carry through the subtraction, so it
				// returns dash here.
				if (Double.isNaN(y_yfreetocash.getOperatingCashFlow())) return dash;

				// Operating cash flow comes from the balance records and current liabilities from
				// the ratio record, so both lists need a record for the same year and quarter.
				return PriceFormatter.formatRatio(
						(_1Balance == y_yfreetocash)
								? PriceFormatter.round((float) (_1Balance.getOperatingCashFlow() / 1E06))
								: (PriceFormatter.round((float) (_1Balance.getOperatingCashFlow() / 1E06))
								- PriceFormatter.round((float) (y_yfreetocash.getOperatingCashFlow() / 1E06))),
						PriceFormatter.round((float) (_1Ratio.getCurrentLiabilities() / 1E06)),
						true, true);
			}

			case 24:
				return dash;

			// 單季營收 ×12/3 換算成年度
			case 25: {
				if (_1CashFlow == null || _1Ratio == null) return dash;

				if (q == 1) {
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F,
							PriceFormatter.round((float) (_1Ratio.getTotalAssets() / 1E06)),
							true, true);
				} else {
					if (y_freetocash == null) return dash;

					// Single-period revenue times 12/3, that is four: 250 becomes 1000 before it
					// is set against total assets. In the first period of the year the cumulative
					// revenue is multiplied the same way.
					final float annualisedRevenue = (_1CashFlow == y_freetocash)
							? (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F)
							: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
							- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06))) * 12.0F / 3.0F;

					return PriceFormatter.formatRatio(annualisedRevenue,
							PriceFormatter.round((float) (_1Ratio.getTotalAssets() / 1E06)), true, true);
				}
			}

			case 26: {
				if (_1CashFlow == null || _1Ratio == null) return dash;

				if (q == 1) {
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F,
							PriceFormatter.round((float) (_1Ratio.getFixedAssets() / 1E06)),
							true, true);
				} else {
					if (y_freetocash == null) return dash;

					final float annualisedRevenue = (_1CashFlow == y_freetocash)
							? (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F)
							: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
							- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06))) * 12.0F / 3.0F;

					return PriceFormatter.formatRatio(annualisedRevenue,
							PriceFormatter.round((float) (_1Ratio.getFixedAssets() / 1E06)), true, true);
				}
			}

			// 非單季時分母取絕對值
			case 27: {
				if (_1CashFlow == null || _1Ratio == null) return dash;

				// Only the later-period branch takes the absolute value of equity; here the signed
				// value is passed.
				if (q == 1) {
					return PriceFormatter.formatRatio(
							PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F,
							PriceFormatter.round((float) (_1Ratio.getEquity() / 1E06)),
							true, true);
				} else {
					if (y_freetocash == null) return dash;

					final float annualisedRevenue = (_1CashFlow == y_freetocash)
							? (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06)) * 12.0F / 3.0F)
							: (PriceFormatter.round((float) (_1CashFlow.getRevenue() / 1E06))
							- PriceFormatter.round((float) (y_freetocash.getRevenue() / 1E06))) * 12.0F / 3.0F;

					return PriceFormatter.formatRatio(
							annualisedRevenue,
							Math.abs(PriceFormatter.round((float) (_1Ratio.getEquity() / 1E06))),
							true, true);
				}
			}

			case 28:
				return dash;

			case 29:
				return PriceFormatter.formatPercent(_1IncomeStatement.getChangeRate() * 100.0, false, true);

			default:
				return dash;
		}
	}

    // Formats metric metricId of the report at rowIndex, counted from the end of the item lists; "----" when not available
    private String formatMetric(int rowIndex, int metricId, FinancialStatements data) {
        FinancialStatements.IncomeItems.IncomeItem iitemPrevY = null;
        FinancialStatements.CashFlowItems.BalanceItem cfitem = null;
        FinancialStatements.CashFlowItems.BalanceItem cfitemPrevY = null;
        FinancialStatements.RatioItems.CashFlowItem ratio = null;
        FinancialStatements.RatioItems.CashFlowItem ratioPrevY = null;
        FinancialStatements.BalanceItems.BalanceRecord balance = null;

        // If any of these three lists holds rowIndex or fewer items, every metric is "----", even
        // those that read only iitem. rowIndex must not be negative: a negative value passes this
        // check and the get below goes out of range.
        if (data.incomeItems().items().size() <= rowIndex || data.ratioItems().items().size() <= rowIndex
                || data.cashFlowItems().items().size() <= rowIndex) {
            return "----";
        }
        // With 8 income items, rowIndex 0 selects index 7, the last item, and rowIndex 2 selects
        // index 5.
        int incomeIndex = data.incomeItems().items().size()-1-rowIndex;
        FinancialStatements.IncomeItems.IncomeItem iitem = data.incomeItems().items().get(incomeIndex);
        int currentYearInt = Integer.parseInt(PriceFormatter.getPart(iitem.flags(), PriceFormatter.DateFormat.ROC_Y));
        // substring(1,2) keeps only the character at position 1 of the quarter part, so the
        // quarter must be a single digit there. A shorter part throws
        // StringIndexOutOfBoundsException and a non-digit throws NumberFormatException. The same
        // holds for every quarter parse below.
        int currentQuarterInt = Integer.parseInt(PriceFormatter.getPart(iitem.flags(), PriceFormatter.DateFormat.Q).substring(1,2));
        int cashFlowYear = 0;
        int cashFlowQuarter = 0;
        int ratioYear = 0;
        int ratioQuarter = 0;
        int balanceYear = 0;
        int balanceQuarter = 0;
        // items of the same year and quarter as iitem
        for (int j = data.cashFlowItems().items().size()-1-rowIndex; j>=0; j--){
            String yearCashFlow = PriceFormatter.getPart(data.cashFlowItems().items().get(j).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterCashFlow = PriceFormatter.getPart(data.cashFlowItems().items().get(j).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(Integer.parseInt(yearCashFlow)== currentYearInt && Integer.parseInt(quarterCashFlow) ==currentQuarterInt)
            {
                cfitem = data.cashFlowItems().items().get(j);
                cashFlowYear = Integer.parseInt(PriceFormatter.getPart(cfitem.flags(), PriceFormatter.DateFormat.ROC_Y));
                cashFlowQuarter = Integer.parseInt(PriceFormatter.getPart(cfitem.flags(), PriceFormatter.DateFormat.Q).substring(1,2));
                break;
            }
        }
        for(int k=data.ratioItems().items().size()-1-rowIndex;k>=0;k--)
        {
            String yearRatios = PriceFormatter.getPart(data.ratioItems().items().get(k).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterRatios = PriceFormatter.getPart(data.ratioItems().items().get(k).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(Integer.parseInt(yearRatios)== currentYearInt && Integer.parseInt(quarterRatios) ==currentQuarterInt)
            {
                ratio = data.ratioItems().items().get(k);
                ratioYear = Integer.parseInt(PriceFormatter.getPart(ratio.flags(), PriceFormatter.DateFormat.ROC_Y));
                ratioQuarter = Integer.parseInt(PriceFormatter.getPart(ratio.flags(), PriceFormatter.DateFormat.Q).substring(1,2));
                break;
            }
        }
        // The guard above does not check the balance list. When it holds rowIndex or fewer items,
        // the start index is negative, the loop never runs and balance stays null, so case 23
        // shows "----".
        for(int k=data.balanceItems().items().size()-1-rowIndex;k>=0;k--)
        {
            String yearBalance = PriceFormatter.getPart(data.balanceItems().items().get(k).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterBalance = PriceFormatter.getPart(data.balanceItems().items().get(k).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(Integer.parseInt(yearBalance)== currentYearInt && Integer.parseInt(quarterBalance) ==currentQuarterInt)
            {
                balance = data.balanceItems().items().get(k);
                balanceYear = Integer.parseInt(PriceFormatter.getPart(balance.flags(), PriceFormatter.DateFormat.ROC_Y));
                balanceQuarter = Integer.parseInt(PriceFormatter.getPart(balance.flags(), PriceFormatter.DateFormat.Q).substring(1,2));
                break;
            }
        }

        // items of the same quarter one year earlier
        for (int k = data.incomeItems().items().size()-1-rowIndex; k>=0; k--) {
            String lastQuarter = PriceFormatter.getPart(data.incomeItems().items().get(k).flags(), PriceFormatter.DateFormat.ROC_Y);
            String lastCurrentQuarter = PriceFormatter.getPart(data.incomeItems().items().get(k).flags(), PriceFormatter.DateFormat.Q).substring(1,2);

            if(lastQuarter.equals(String.valueOf(currentYearInt-1))&&lastCurrentQuarter.equals(String.valueOf(currentQuarterInt)))
            {
                iitemPrevY = data.incomeItems().items().get(k);
            }
        }
        // This search is keyed on ratioYear and ratioQuarter, which stay 0 when no same-period
        // ratio item was found. Every case that reads ratioPrevY returns "----" on a null ratio
        // first, so that search result is never used then.
        for (int l = data.ratioItems().items().size()-1-rowIndex; l>=0; l--) {
            String yearRatios = PriceFormatter.getPart(data.ratioItems().items().get(l).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterRatios = PriceFormatter.getPart(data.ratioItems().items().get(l).flags(), PriceFormatter.DateFormat.Q).substring(1,2);

            if(yearRatios.equals(String.valueOf(ratioYear-1))&&quarterRatios.equals(String.valueOf(ratioQuarter)))
            {
                ratioPrevY = data.ratioItems().items().get(l);
            }
        }
        //find 去年
        for (int j = data.ratioItems().items().size()-1-rowIndex; j>=0; j--){
            String yearInt = PriceFormatter.getPart(data.ratioItems().items().get(j).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterCashFlow = PriceFormatter.getPart(data.ratioItems().items().get(j).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(yearInt.equals(String.valueOf(ratioYear-1)))
            {
                FinancialStatements.RatioItems.CashFlowItem ratioLastYear = data.ratioItems().items().get(j);
                break;
            }
        }
        // This search is keyed on cashFlowYear and cashFlowQuarter, which stay 0 without a
        // same-period cash-flow item. Cases 12 to 15 check cfitem for null before reading
        // cfitemPrevY.
        for (int i = data.cashFlowItems().items().size()-1-rowIndex; i>=0; i--){
            String yearCashFlow = PriceFormatter.getPart(data.cashFlowItems().items().get(i).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterCashFlow = PriceFormatter.getPart(data.cashFlowItems().items().get(i).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(yearCashFlow.equals(String.valueOf(cashFlowYear-1))&&quarterCashFlow.equals(String.valueOf(cashFlowQuarter)))
            {
                cfitemPrevY = data.cashFlowItems().items().get(i);
            }
        }
        for (int k = data.balanceItems().items().size()-1-rowIndex; k>=0; k--){
            String yearBalance = PriceFormatter.getPart(data.balanceItems().items().get(k).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterBalance = PriceFormatter.getPart(data.balanceItems().items().get(k).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(yearBalance.equals( String.valueOf(balanceYear-1))&&quarterBalance.equals(String.valueOf(balanceQuarter)))
            {
                FinancialStatements.BalanceItems.BalanceRecord balanceLastYear = data.balanceItems().items().get(k);
            }
        }
        // number of months covered by iitem
        int iitemMonths = (iitem.flags() >> 5) & 0x0000000F;

        switch (metricId) {
            // Metric ids 0, 11, 19, 24 and 28, and any id outside 0 to 29, always give "----".
            case 0:
                return "----";
            case 1:
                return PriceFormatter.format(iitem.value()*100.0, true, true);
            case 2:
                return PriceFormatter.format(iitem.percent()*100.0, true, true);
            case 3:

                // Raw values are divided by 1,000,000 before scaling, e.g. 2,500,000 becomes 2.5.
                // The same divisor is used in every case below.
                if(cfitem==null) return "----";
                return PriceFormatter.format(
                        PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0)),
                        PriceFormatter.scale((float)(cfitem.value()/ 1000000.0)),
                        true, true);
            case 4:
                return PriceFormatter.format(iitem.margin()*100.0,  true, true);
            case 5:

                // A NaN eps shows "----". String.format without a Locale uses the default locale,
                // so the decimal separator can be a comma.
                if(Double.isNaN(iitem.eps()))
                {
                    return "----";
                }
                else 	return String.format("%.2f", iitem.eps());
            case 6:
                // floor(x * 100) / 100 truncates toward negative infinity at two decimals: 1.237
                // gives 1.23 and -1.231 gives -1.24. Only NaN, as from 0/0, is turned into "----"
                // here.
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else if(Float.isNaN((float)(Math.floor(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f)/100.0))) return "----";
                else	return String.format("%.2f", (Math.floor(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f)/100.0));

            case 7:
                // The sign test uses the raw values, not the scaled ones. A negative or NaN
                // quotient takes the ceil branch and a non-negative one takes floor, so the shown
                // value is cut toward zero at two decimals: -1.237 gives ceil(-123.7) = -123,
                // shown as -1.23, and 1.237 gives 1.23. A scaled divisor of zero gives NaN or
                // infinity, shown as "----". Cases 8 and 9 follow the same pattern.
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else if(!(cfitem.netValue()/ratio.amount()>=0.0))
                    if(Float.isNaN(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                            /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else if(Float.isInfinite(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                            /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else  return String.format("%.2f", (Math.ceil(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                            /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0);
                else if(Float.isNaN(((float)Math.floor(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else if(Float.isInfinite(((float)Math.floor(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else  return String.format("%.2f", (Math.floor(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0);

            case 8:
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else if(!(cfitem.totalValue()/ratio.amount()>=0.0))
                    if(Float.isNaN(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                            /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else if(Float.isInfinite(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                            /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else  return String.format("%.2f", (Math.ceil(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                            /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0);
                else if(Float.isNaN(((float)Math.floor(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else if(Float.isInfinite(((float)Math.floor(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else  return String.format("%.2f", (Math.floor(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0);

            case 9:
                // A cash-flow change rate that formats to anything but "----" wins. Only otherwise
                // is the amount divided by the ratio item's amount, with the same sign-dependent
                // rounding as case 7.
                if(cfitem==null)
                    return "----";
                else if (!PriceFormatter.formatValue(cfitem.changeRate()).equals("----"))
                    return PriceFormatter.formatValue(cfitem.changeRate());
                else if(ratio==null)
                    return "----";
                else if(!(cfitem.amount()/ratio.amount()>=0.0))
                    if(Float.isNaN(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                            /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else if(Float.isInfinite(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                            /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else  return String.format("%.2f", (Math.ceil(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                            /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0);
                else if(Float.isNaN(((float)Math.floor(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else if(Float.isInfinite(((float)Math.floor(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else  return String.format("%.2f", (Math.floor(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                        /PriceFormatter.scale(ratio.amount()/1000000.0f)*100.0f))/100.0);

            case 10:
                // The divisor is the mean of this period's and the previous year's ratio price,
                // e.g. (10 + 14) / 2 = 12, so both ratio items must exist.
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else if(ratioPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0)),
                                (PriceFormatter.scale((float)(ratio.price()/ 1000000.0))
                                +PriceFormatter.scale((float)(ratioPrevY.price()/ 1000000.0)))/2.0f,
                        true, true);
            case 11:
                return "----";
            case 12:
                // For year-over-year change, the difference is paired with the absolute previous
                // value. A move from -100 to -50 therefore gives +50 against 100 and keeps the
                // sign of the direction. Cases 13 to 16 do the same with other fields.
                if(cfitem==null)return "----";
                else if(cfitemPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0)) -
                                PriceFormatter.scale((float)(cfitemPrevY.value() / 1000000.0)),
                        Math.abs(PriceFormatter.scale((float)(cfitemPrevY.value() / 1000000.0))), true, true);
            case 13:
                if(cfitem==null)return "----";
                else if(cfitemPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.netValue() / 1000000.0)) -
                                PriceFormatter.scale((float)(cfitemPrevY.netValue() / 1000000.0)),
                        Math.abs(PriceFormatter.scale((float)(cfitemPrevY.netValue() / 1000000.0))), true, true);
            case 14:
                if(cfitem==null)return "----";
                else if(cfitemPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.totalValue() / 1000000.0)) -
                                PriceFormatter.scale((float)(cfitemPrevY.totalValue() / 1000000.0)),
                        Math.abs(PriceFormatter.scale((float)(cfitemPrevY.totalValue() / 1000000.0))), true, true);
            case 15:
                if(cfitem==null)return "----";
                else if(cfitemPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.amount() / 1000000.0))-
                                PriceFormatter.scale((float)(cfitemPrevY.amount() / 1000000.0)),
                        Math.abs(PriceFormatter.scale((float)(cfitemPrevY.amount() / 1000000.0))), true, true);
            case 16:
                if(ratio==null)return "----";
                else if(ratioPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(ratio.netValue() / 1000000.0))-
                                PriceFormatter.scale((float)(ratioPrevY.netValue() / 1000000.0)),
                        Math.abs(PriceFormatter.scale((float)(ratioPrevY.netValue() / 1000000.0))), true, true);
            case 17:
                if(ratio==null)return "----";
                else if(ratioPrevY==null)return "----";
                else if(iitemPrevY==null)return "----";
                else {
                    // Compares eps times scaled amount between this period and the same quarter a
                    // year earlier, as a percentage. For example, 2.0 * 500 = 1000 against 1.5 *
                    // 400 = 600 gives (1000 - 600) / 600 * 100 = 66.67.
                    double difference =(iitem.eps()*(PriceFormatter.scale(ratio.amount() / 1000000.0f))
                            -(iitemPrevY.eps()*PriceFormatter.scale(ratioPrevY.amount() / 1000000.0f)));
                    double denominator =(iitemPrevY.eps()*(PriceFormatter.scale(ratioPrevY.amount() / 1000000.0f)));
                    return PriceFormatter.format(difference/denominator*100.0,
                            true, true);

                }
            case 18:
                if(ratio==null)return "----";
                else if(ratioPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(ratio.margin() / 1000000.0))-
                                PriceFormatter.scale((float)(ratioPrevY.margin() / 1000000.0)),
                        PriceFormatter.scale((float)(ratioPrevY.margin() / 1000000.0)), true, true);
            case 19:
                return "----";
            case 20:
                return PriceFormatter.format(iitem.netValue()*100.0,  true, true);
            case 21:
                return PriceFormatter.format(iitem.roe()*100.0,  true, true);
            case 22:
                return PriceFormatter.format(iitem.roa()*100.0,  true, true);
            case 23:

                if(balance==null)return "----";
                else if(ratio==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(balance.value()/ 1000000.0)),
                                PriceFormatter.scale((float)(ratio.roe()/ 1000000.0)),
                        true, true);
            case 24:
                return "----";
            case 25:
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0))  * 12.0f / iitemMonths,
                                PriceFormatter.scale((float)(ratio.margin()/ 1000000.0)),
                        true, true);

            case 26:
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0))* 12.0f / iitemMonths,
                                PriceFormatter.scale((float)(ratio.netValue()/ 1000000.0)),
                        true, true);

            case 27:
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0))*12.0f/iitemMonths ,
                        iitem.eps()* PriceFormatter.scale(ratio.amount() / 1000000.0f),
                        true, true);
            case 28:
                return "----";
            case 29:
                return PriceFormatter.format(iitem.totalValue()*100.0,  false, true);
            default: return "----";
        }
    }

    // Fills codeList with period labels, newest first, at most eight of them.
    private void loadPeriods(StatementType st, FinancialStatements fs) {
        // Clearing first means every early return below leaves an empty list, never labels left
        // over from an earlier statement type.
        codeList.clear();
        // Each market-dependent case assigns periodValue before reading it. The Combine cases
        // never touch it.
        int periodValue;

        // count stays 0 in the Combine cases, which size their loops with their own local total
        // instead.
        int count = 0;
        // Switching on a null StatementType throws NullPointerException before codeList is
        // refilled. There is no default case, so an enum value with no case here leaves codeList
        // empty after the clear above.
        switch (st) {
            // The list that gives count and the list the loop reads must stay in step for each
            // market. China counts getRatioItems, US counts getUsBalanceSheet, and every other
            // market counts getBalanceSheet2; the loop then reads the same list for that market.
            case Balance_Sheet : {
                if (Quadetec.isChinaMarket()) {
                    count = fs.getRatioItems().getItems().size();
                } else if (Quadetec.isUsMarket()) {
                    count = fs.getUsBalanceSheet().getItems().size();
                } else {
                    count = fs.getBalanceSheet2().getItems().size();
                }

                // This logs the count on every call, including when it is zero and the method
                // returns right after.
                Log.d("ss", "count = " + count);
                // This return is required because with no items the get(count - 1) below would
                // throw IndexOutOfBoundsException.
                if (count == 0) {
                    return;
                }

                // periodValue is the period of the item at the highest index, the first one
                // labelled. It is passed as the second argument to every PeriodFormat call. It
                // stays 0 outside the US market.
                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getUsBalanceSheet().getItems().get(count - 1).getPeriod();
                }

                // The two loops differ only in their lower bound, which works out to max(0, count
                // - 8). With count 10 the labels come from indexes 9 down to 2, eight in all. With
                // count 5 they come from 4 down to 0. Every case below repeats this shape, so a
                // change to the window size has to be made in each one.
                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        // Branch order decides where each label comes from. A US market with
                        // neither variant flag gets Q_YYYY labels from the US list. China is
                        // checked next. Any other market without either flag reads its local list
                        // with DateFormat.YYYY_Q. Everything left, meaning either variant flag is
                        // set, reads the US list with PeriodFormat.YYYY_Q.
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsBalanceSheet().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getRatioItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheet2().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            // In this last branch the index is still bounded by count, which came
                            // from whichever list the market selected above. periodValue is
                            // non-zero only when the market is US.
                            codeList.add(PriceFormatter.format(fs.getUsBalanceSheet().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsBalanceSheet().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getRatioItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheet2().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsBalanceSheet().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                }
                break;
            }
            // The Combine cases do no market branching. Labels always come from one named list,
            // formatted with DateFormat.YYYY_Q and no reference period. This case reads
            // getCashFlowStatement.
            case Combine_Balance_Sheet : {
                int total = fs.getCashFlowStatement().getItems().size();
                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    // For total 12 this labels indexes 11 down to 4, which is eight items.
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getCashFlowStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getCashFlowStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            // In the China market this case counts and reads getCashFlowItems. US counts
            // getUsIncomeStatement and other markets count getIncomeStatement.
            case Income_Statement : {
                if (Quadetec.isUsMarket()) {
                    count = fs.getUsIncomeStatement().getItems().size();
                } else if (Quadetec.isChinaMarket()) {
                    count = fs.getCashFlowItems().getItems().size();
                } else {
                    count = fs.getIncomeStatement().getItems().size();
                }

                if (count == 0) {
                    return;
                }

                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getUsIncomeStatement().getItems().get(count - 1).getPeriod();
                }

                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getCashFlowItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getCashFlowItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                }
                break;
            }
            // This reads getBalanceSheet, the same list and format as
            // ACC_Combine_Income_Statement, so the two cases give identical labels for the same
            // data.
            case Combine_Income_Statement : {
                int total = fs.getBalanceSheet().getItems().size();
                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getBalanceSheet().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getBalanceSheet().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            // In the US market this case counts getIncomeData and takes periodValue from it. China
            // uses getBalanceItems and other markets use getBalanceSheetData.
            case CashFlows : {
                if (Quadetec.isUsMarket()) {
                    count = fs.getIncomeData().getItems().size();
                } else if (Quadetec.isChinaMarket()) {
                    count = fs.getBalanceItems().getItems().size();
                } else {
                    count = fs.getBalanceSheetData().getItems().size();
                }

                if (count == 0) {
                    return;
                }

                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getIncomeData().getItems().get(count - 1).getPeriod();
                }

                // Same window as the other cases: at most eight labels, starting at index count -
                // 1 and moving down.
                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheetData().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheetData().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                }
                break;
            }
            // This uses the same list and format as ACC_Combine_CashFlows, so both give identical
            // labels.
            case Combine_CashFlows : {
                int total = fs.getCombinedCashFlows().getItems().size();

                if (total == 0) {

                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedCashFlows().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedCashFlows().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            // In the China market this case counts and reads getIncomeItems. US uses
            // getUsKeyRatios and other markets use getKeyRatios.
            case Key_Ratios : {
                if (Quadetec.isChinaMarket()) {
                    count = fs.getIncomeItems().getItems().size();
                } else if (Quadetec.isUsMarket()) {
                    count = fs.getUsKeyRatios().getItems().size();
                } else {
                    count = fs.getKeyRatios().getItems().size();
                }

                if (count == 0) {

                    return;
                }

                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getUsKeyRatios().getItems().get(count - 1).getPeriod();
                }

                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                }

                break;
            }
            // This uses the same list and format as ACC_Combine_Key_Ratios, so both give identical
            // labels.
            case Combine_Key_Ratios : {
                int total = fs.getCombinedKeyRatios().getItems().size();
                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            case ACC_Income_Statement : {
                // The accumulated view never counts the US income list
                if (Quadetec.isChinaMarket()) {
                    count = fs.getCashFlowItems().getItems().size();
                } else {
                    count = fs.getIncomeStatement().getItems().size();
                }

                if (count == 0) {

                    return;
                }

                // In the US market, periodValue and the US branches read getUsIncomeStatement at
                // indexes up to count - 1, while count itself comes from getIncomeStatement.
                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getUsIncomeStatement().getItems().get(count - 1).getPeriod();
                }

                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getCashFlowItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getCashFlowItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                }
                break;
            }
            case ACC_Combine_Income_Statement : {
                int total = fs.getBalanceSheet().getItems().size();

                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getBalanceSheet().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getBalanceSheet().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            case ACC_CashFlows : {
                // The accumulated view never counts the US cash flow list
                if (Quadetec.isChinaMarket()) {
                    count = fs.getBalanceItems().getItems().size();
                } else {
                    count = fs.getBalanceSheetData().getItems().size();
                }

                if (count == 0) {

                    return;
                }

                // In the US market, periodValue and the US branches read getIncomeData at indexes
                // up to count - 1, while count itself comes from getBalanceSheetData.
                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getIncomeData().getItems().get(count - 1).getPeriod();
                }

                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheetData().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheetData().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                }
                break;
            }
            case ACC_Combine_CashFlows : {
                int total = fs.getCombinedCashFlows().getItems().size();

                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedCashFlows().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedCashFlows().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            // Counting, reference period and formatting here match Key_Ratios exactly, so the two
            // cases give the same labels for the same data.
            case ACC_Key_Ratios : {
                if (Quadetec.isChinaMarket()) {
                    count = fs.getIncomeItems().getItems().size();
                } else if (Quadetec.isUsMarket()) {
                    count = fs.getUsKeyRatios().getItems().size();
                } else {
                    count = fs.getKeyRatios().getItems().size();
                }

                if (count == 0) {
                    return;
                }

                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getUsKeyRatios().getItems().get(count - 1).getPeriod();
                }

                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                }

                break;
            }
            case ACC_Combine_Key_Ratios : {
                int total = fs.getCombinedKeyRatios().getItems().size();

                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
        }
    }
    /**
     * These fields are static, so the compare flag and the remembered positions are shared by
     * every FundamentalView2 and outlive any single instance.
     */
    private static boolean firstTime = true;
    private static int lastPosition;
    private static int lastTypePosition;
    private static boolean compareMode;
    private androidx.appcompat.app.AlertDialog activity;
    private RelativeLayout contentLayout;
    /**
     * The array starts as four null slots. setType dereferences every slot, so all four must be
     * assigned before it runs.
     */
    FundamentalView2[] fundamentalViews = new FundamentalView2[4];
    private List<String> itemNames = new ArrayList<>();
    private List<String> periodLabels = nameList;
    FakeSpinnerButton spinnerButton;
    TextView firstLabel;
    TextView secondLabel;

    // Fills the period labels, newest first, with at most eight periods.
    private void populatePeriods(StatementType type, FinancialStatements data) {
        // Clearing first makes each call replace the labels rather than append to them. Every
        // early return below therefore leaves either fresh labels or an empty list.
        this.periodLabels.clear();
        switch (type) {
            case Balance_Sheet:
                // Java switch scoping makes this `count` the same variable that the
                // Income_Statement, CashFlows and Key_Ratios cases assign before they read it.
                // Moving this declaration into a block or renaming it means declaring it again in
                // each of those cases. The same holds for latestDate, which is declared below and
                // reassigned in those cases.
                int count;
                if (Quadetec.isChinaMarket()) {
                    count = data.getChinaBalanceSheet().getItems().size();
                } else if (Quadetec.isUsMarket()) {
                    count = data.getUsBalanceSheet().getItems().size();
                } else {
                    count = data.getBalanceSheet().getItems().size();
                }
                Log.d("ss", "count = " + count);
                // Empty data returns here with periodLabels already cleared, before any get(count
                // - 1) could run on an empty list.
                if (count == 0) {
                    return;
                }
                int latestDate = 0;
                // latestDate is filled only on the US market and stays 0 everywhere else. It comes
                // from the last item, which is the newest, since labels are built newest first by
                // walking down from that index.
                if (Quadetec.isUsMarket()) {
                    latestDate = data.getUsBalanceSheet().getItems().get(count - 1).getDate();
                }
                // With eight or more items, only the newest eight get labels. For example, count =
                // 10 walks indices 9 down to 2, giving eight labels.
                if (count >= 8) {
                    for (int index = count - 1; index >= count - 8; index--) {
                        // The branch order decides each label. The US market outside the two
                        // variants gets Q_YYYY relative to latestDate. China uses its own sheet,
                        // and other non-variant markets use the general sheet. The remaining
                        // variant case formats US sheet dates as YYYY_Q.
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsBalanceSheet().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getChinaBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsBalanceSheet().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                    return;
                }
                // With fewer than eight items, every item gets a label, newest first. For example,
                // count = 3 gives indices 2, 1, 0.
                for (int index = count - 1; index >= 0; index--) {
                    if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsBalanceSheet().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                    } else if (Quadetec.isChinaMarket()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getChinaBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsBalanceSheet().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                    }
                }
                return;
            // The combined statements ignore the market and always label with formatDate and
            // YYYY_Q.
            case Combine_Balance_Sheet:
                int count2 = data.getCombinedBalanceSheet().getItems().size();
                if (count2 == 0) {
                    return;
                }
                if (count2 >= 8) {
                    for (int index = count2 - 1; index >= count2 - 8; index--) {
                        periodLabels.add(PriceFormatter.formatDate(data.getCombinedBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                    return;
                }
                for (int index = count2 - 1; index >= 0; index--) {
                    periodLabels.add(PriceFormatter.formatDate(data.getCombinedBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                }
                return;
            case Income_Statement:
            case ACC_Income_Statement:
                // Only the plain Income_Statement type takes its count from the US income
                // statement on the US market. ACC_Income_Statement on the US market counts the
                // general income statement instead.
                if (Quadetec.isUsMarket() && type == StatementType.Income_Statement) {
                    count = data.getUsIncomeStatement().getItems().size();
                } else if (Quadetec.isChinaMarket()) {
                    count = data.getChinaIncomeStatement().getItems().size();
                } else {
                    count = data.getIncomeStatement().getItems().size();
                }
                if (count == 0) {
                    return;
                }
                latestDate = 0;
                if (Quadetec.isUsMarket()) {
                    latestDate = data.getUsIncomeStatement().getItems().get(count - 1).getDate();
                }
                if (count >= 8) {
                    for (int index = count - 1; index >= count - 8; index--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsIncomeStatement().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getChinaIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsIncomeStatement().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                    return;
                }
                for (int index = count - 1; index >= 0; index--) {
                    if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsIncomeStatement().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                    } else if (Quadetec.isChinaMarket()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getChinaIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsIncomeStatement().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                    }
                }
                return;
            case Combine_Income_Statement:
            case ACC_Combine_Income_Statement:
                int count3 = data.getCombinedIncomeStatement().getItems().size();
                if (count3 == 0) {
                    return;
                }
                if (count3 >= 8) {
                    for (int index = count3 - 1; index >= count3 - 8; index--) {
                        periodLabels.add(PriceFormatter.formatDate(data.getCombinedIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                    return;
                }
                for (int index = count3 - 1; index >= 0; index--) {
                    periodLabels.add(PriceFormatter.formatDate(data.getCombinedIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                }
                return;
            case CashFlows:
            case ACC_CashFlows:
                // As with income statements, only the plain CashFlows type takes its count from
                // the US cash flows on the US market. ACC_CashFlows there counts the general cash
                // flows.
                if (Quadetec.isUsMarket() && type == StatementType.CashFlows) {
                    count = data.getUsCashFlows().getItems().size();
                } else if (Quadetec.isChinaMarket()) {
                    count = data.getChinaCashFlows().getItems().size();
                } else {
                    count = data.getCashFlows().getItems().size();
                }
                if (count == 0) {
                    return;
                }
                latestDate = 0;
                if (Quadetec.isUsMarket()) {
                    latestDate = data.getUsCashFlows().getItems().get(count - 1).getDate();
                }
                if (count >= 8) {
                    for (int index = count - 1; index >= count - 8; index--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsCashFlows().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getChinaCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsCashFlows().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                    return;
                }
                for (int index = count - 1; index >= 0; index--) {
                    if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsCashFlows().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                    } else if (Quadetec.isChinaMarket()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getChinaCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsCashFlows().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                    }
                }
                return;
            case Combine_CashFlows:
            case ACC_Combine_CashFlows:
                int count4 = data.getCombinedCashFlows().getItems().size();
                if (count4 == 0) {
                    return;
                }
                if (count4 >= 8) {
                    for (int index = count4 - 1; index >= count4 - 8; index--) {
                        periodLabels.add(PriceFormatter.formatDate(data.getCombinedCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                    return;
                }
                for (int index = count4 - 1; index >= 0; index--) {
                    periodLabels.add(PriceFormatter.formatDate(data.getCombinedCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                }
                return;
            case Key_Ratios:
            case ACC_Key_Ratios:
                if (Quadetec.isChinaMarket()) {
                    count = data.getChinaKeyRatios().getItems().size();
                } else if (Quadetec.isUsMarket()) {
                    count = data.getUsKeyRatios().getItems().size();
                } else {
                    count = data.getKeyRatios().getItems().size();
                }
                if (count == 0) {
                    return;
                }
                latestDate = 0;
                if (Quadetec.isUsMarket()) {
                    latestDate = data.getUsKeyRatios().getItems().get(count - 1).getDate();
                }
                if (count >= 8) {
                    for (int index = count - 1; index >= count - 8; index--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsKeyRatios().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getChinaKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsKeyRatios().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                    return;
                }
                for (int index = count - 1; index >= 0; index--) {
                    if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsKeyRatios().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                    } else if (Quadetec.isChinaMarket()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getChinaKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsKeyRatios().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                    }
                }
                return;
            case Combine_Key_Ratios:
            case ACC_Combine_Key_Ratios:
                int count5 = data.getCombinedKeyRatios().getItems().size();
                if (count5 == 0) {
                    return;
                }
                if (count5 >= 8) {
                    for (int index = count5 - 1; index >= count5 - 8; index--) {
                        periodLabels.add(PriceFormatter.formatDate(data.getCombinedKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                    return;
                }
                for (int index = count5 - 1; index >= 0; index--) {
                    periodLabels.add(PriceFormatter.formatDate(data.getCombinedKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                }
                return;
            // Any type not listed above leaves the label list empty.
            default:
                return;
        }
    }

    /**
     * type indexes R.array.finance_type and must be within that array's range. It is also stored
     * as each view's type position. A value of 2 shows the ration text, hides the second quarter
     * button and, on the US market, hides the fourth table row. Any other value restores all
     * three.
     */
    public void setType(int type) {
        if (type == 2) {
            for (int i = 0; i < fundamentalViews.length; i++) {
                if (Quadetec.isUsMarket()) {
                    // INVISIBLE keeps the row's space so the content below it does not move. The
                    // quarter button is set to GONE and gives up its space.
                    subPanels[i].getTableRow4Relative().setVisibility(View.INVISIBLE);
                }
                subPanels[i].getButtonQuarter2().setVisibility(View.GONE);
                subPanels[i].getRationText().setVisibility(View.VISIBLE);
                // Outside the US market in compare mode, the second stock button repeats the first
                // button's text.
                if (!Quadetec.isUsMarket() && compareMode) {
                    subPanels[i].getButtonStock2().setText(subPanels[i].getButtonStock1().getText().toString());
                }
            }
        } else {
            for (int i = 0; i < fundamentalViews.length; i++) {
                subPanels[i].getTableRow4Relative().setVisibility(View.VISIBLE);
                subPanels[i].getButtonQuarter2().setVisibility(View.VISIBLE);
                subPanels[i].getRationText().setVisibility(View.GONE);
                // The second stock button gets back the compare quote's name, which refresh sets
                // before it calls this. In the US market outside compare mode the text is left as
                // it was.
                if (Quadetec.isUsMarket() && compareMode) {
                    subPanels[i].getButtonStock2().setText(cachedQuote.getExchange());
                } else if (!Quadetec.isUsMarket()) {
                    subPanels[i].getButtonStock2().setText(cachedQuote.getDisplayName());
                }
            }
        }
        // The label and type position are set before the adapter is notified, so any redraw this
        // triggers runs with the new type already in place. Views without an adapter only get the
        // label and position.
        for (int i = 0; i < fundamentalViews.length; i++) {
            subPanels[i].getButtonType().setText(getResources().getStringArray(R.array.finance_type)[type]);
            subPanels[i].setTypePosition(type);
            if (subPanels[i].getAdapter() != null) {
                subPanels[i].getAdapter().notifyDataSetChanged();
            }
        }
    }
	MainButton sourceTab,primaryTab;
	TextView rationText;
	CheckBox combineCheckBox;
	FakeSpinnerButton founcsSpinnerType,founcsSpinnerAcc,founcsSpinnerQ1,founcsSpinnerQ2;
	private RelativeLayout tableRow4;
	TextView title;
	private static int type;
	private static int qButton1;
	private static int qButton2;
	private static int accPosition;
	
	
	// Applies a first-quarter choice to the panel that owns the statement type. The label comes
	// from that panel's codeList. An index at or past the list size shows entry 0 on the button,
	// and the stored selection keeps its earlier value. An empty list blanks the label, and
	// resetting to 0 beforehand keeps get() from being reached out of range.
	public void selectQuarter1(StatementType type, int position)
	{
		if(type==StatementType.Balance_Sheet||type==StatementType.Combine_Balance_Sheet)
		{
			if(subPanels[0].codeList.size()<=position)
				position=0;
			else
				subPanels[0].setQButton1(position);
			if(subPanels[0].codeList.size()!=0)
			{
				subPanels[0].getButtonQuarter1().setText(subPanels[0].codeList.get(position));
			}
			else
			{
				subPanels[0].getButtonQuarter1().setText("");
			}
			// The adapter may not exist yet, so the rebind is skipped until one is attached.
			if (subPanels[0].getAdapter() != null)
			{
				subPanels[0].getAdapter().notifyDataSetChanged();
			}
		}
		else if(type==StatementType.Income_Statement||type==StatementType.ACC_Income_Statement||type==StatementType.ACC_Combine_Income_Statement||type==StatementType.Combine_Income_Statement)
		{
			if(subPanels[1].codeList.size()<=position)
				position=0;
			else
				subPanels[1].setQButton1(position);
			if(subPanels[1].codeList.size()!=0)
			{
				subPanels[1].getButtonQuarter1().setText(subPanels[1].codeList.get(position));
			}
			else
			{
				subPanels[1].getButtonQuarter1().setText("");
			}
			if (subPanels[1].getAdapter() != null)
			{
				subPanels[1].getAdapter().notifyDataSetChanged();
			}
		}
		else if(type==StatementType.CashFlows||type==StatementType.ACC_CashFlows||type==StatementType.ACC_Combine_CashFlows||type==StatementType.Combine_CashFlows)
		{
			if(subPanels[2].codeList.size()<=position)
				position=0;
			else
				subPanels[2].setQButton1(position);
			if(subPanels[2].codeList.size()!=0)
			{
				subPanels[2].getButtonQuarter1().setText(subPanels[2].codeList.get(position));
			}
			else
			{
				subPanels[2].getButtonQuarter1().setText("");
			}
			if (subPanels[2].getAdapter() != null)
			{
				subPanels[2].getAdapter().notifyDataSetChanged();
			}
		}
		else if(type==StatementType.Key_Ratios||type==StatementType.ACC_Key_Ratios||type==StatementType.ACC_Combine_Key_Ratios||type==StatementType.Combine_Key_Ratios)
		{
			if(subPanels[3].codeList.size()<=position)
				position=0;
			else
				subPanels[3].setQButton1(position);
			if(subPanels[3].codeList.size()!=0)
			{
				subPanels[3].getButtonQuarter1().setText(subPanels[3].codeList.get(position));
			}
			else
			{
				subPanels[3].getButtonQuarter1().setText("");
			}
			if (subPanels[3].getAdapter() != null)
			{
				subPanels[3].getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	// Same routing and fallback as selectQuarter1, but the label comes from nameList and the index
	// is stored in qButton2.
	public void selectQuarter2(StatementType type, int position)
	{
		if(type==StatementType.Balance_Sheet||type==StatementType.Combine_Balance_Sheet)
		{
			if(subPanels[0].nameList.size()<=position)
				position=0;
			else
				subPanels[0].setQButton2(position);
			if(subPanels[0].nameList.size()!=0)
			{
				subPanels[0].getButtonQuarter2().setText(subPanels[0].nameList.get(position));
			}
			else
			{
				subPanels[0].getButtonQuarter2().setText("");
			}
			if (subPanels[0].getAdapter() != null)
			{
				subPanels[0].getAdapter().notifyDataSetChanged();
			}
			
		}
		else if(type==StatementType.Income_Statement||type==StatementType.ACC_Income_Statement||type==StatementType.ACC_Combine_Income_Statement||type==StatementType.Combine_Income_Statement)
		{
			if(subPanels[1].nameList.size()<=position)
				position=0;
			else
				subPanels[1].setQButton2(position);
			if(subPanels[1].nameList.size()!=0)
			{
				subPanels[1].getButtonQuarter2().setText(subPanels[1].nameList.get(position));
			}
			else
			{
				subPanels[1].getButtonQuarter2().setText("");
			}
			if (subPanels[1].getAdapter() != null)
			{
				subPanels[1].getAdapter().notifyDataSetChanged();
			}
		}
		else if(type==StatementType.CashFlows||type==StatementType.ACC_CashFlows||type==StatementType.ACC_Combine_CashFlows||type==StatementType.Combine_CashFlows)
		{
			if(subPanels[2].nameList.size()<=position)
				position=0;
			else
				subPanels[2].setQButton2(position);
			if(subPanels[2].nameList.size()!=0)
			{
				subPanels[2].getButtonQuarter2().setText(subPanels[2].nameList.get(position));
			}
			else
			{
				subPanels[2].getButtonQuarter2().setText("");
			}
			if (subPanels[2].getAdapter() != null)
			{
				subPanels[2].getAdapter().notifyDataSetChanged();
			}
		}
		else if(type==StatementType.Key_Ratios||type==StatementType.ACC_Key_Ratios||type==StatementType.ACC_Combine_Key_Ratios||type==StatementType.Combine_Key_Ratios)
		{
			if(subPanels[3].nameList.size()<=position)
				position=0;
			else
				subPanels[3].setQButton2(position);
			if(subPanels[3].nameList.size()!=0)
			{
				subPanels[3].getButtonQuarter2().setText(subPanels[3].nameList.get(position));
			}
			else
			{
				subPanels[3].getButtonQuarter2().setText("");
			}
			if (subPanels[3].getAdapter() != null)
			{
				subPanels[3].getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	
	// position indexes the finance string array, so it must be within that array's length. Because
	// accPosition is static, writing it on each panel stores the same value four times. Only
	// panels 1 to 3 are refreshed here; the balance sheet panel only gets the new button text.
	public void setAccSpinnerContent(int position)
	{
		for(int i=0;i<subPanels.length;i++)
		{
			subPanels[i].getButtonAcc().setText(getResources().getStringArray(AppResources.ArrayRes.finance)[position]);
			subPanels[i].setAccPosition(position);
		}
		subPanels[1].refresh(1);
		subPanels[2].refresh(2);
		subPanels[3].refresh(3);
	}
	
	// When the uniform title is off, accPosition 0 gives accumulated titles to panels 1 to 3
	// whether or not the box is checked. Position 1 gives single-period titles, with US wording
	// only when the box is checked. Any other accPosition leaves the titles unchanged.
	private void updateDateTitles(){
		if (!Quadetec.useUniformDateTitle()){
			if(getCheckBox().isChecked() && getAccPosition() == 0){
				subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date));
				subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
				subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
				subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
			} else if(getCheckBox().isChecked() && getAccPosition() == 1){
				if(Quadetec.isUsEdition()){
					subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_us));
					subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_us));
					subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_us));
					subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single_us));
				} else {
					subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date));
					subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
					subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
					subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
				}
			}
			else if(!getCheckBox().isChecked() && getAccPosition() == 0){
				subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date));
				subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
				subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
				subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
			}
			else if(!getCheckBox().isChecked() && getAccPosition() == 1){
				subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date));
				subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
				subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
				subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
			}			
		} else {
			subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.fa_1_6_13));
			subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.fa_1_6_13));
			subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.fa_1_6_13));
			subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.fa_1_6_13));
		}
	}
	
	public void setQButton1(int position)
	{
		qButton1 = dateIndex = position;
	}
	
	public void setQButton2(int position)
	{
		qButton2 = periodOffset = slot = position;
	}
	
	// Replaces the four-slot panel array. The array passed in must keep the slot order described
	// on subPanels.
	public void setFinance(FundamentalView2[] finance)
	{
		subPanels = finance;
	}
	
	public Button getButtonStock1()
	{
		return firstButton;
	}
	
	public Button getButtonStock2()
	{
		return secondButton;
	}
	
	public Button getButtonType()
	{
		return periodSpinner;
	}
	
	public Button getButtonAcc()
	{
		return periodSpinner2;
	}
	
	public Button getButtonQuarter1()
	{
		return compareSpinner;
	}
	
	public Button getButtonQuarter2()
	{
		return buttonQuarter2;
	}
	
	public ReportAdapter getAdapter()
	{
		return adapter;
	}
	
	public  int getQButton1()
	{
		return qButton1;
	}
	
	public int getQButton2()
	{
		return qButton2;
	}
	
	
	public TextView getRationText()
	{
		return headerText;
	}
	
	public CheckBox getCheckBox() {
		return this.checkBox;
	}
	
	public MainButton getMainButtonCheckBox() {
		return this.combineButton;
	}
	
	public TextView getTitle()
	{
		return titleText;
	}
	
	public MarqueeTextView getDateTitle()
	{
		return dateTitle;
	}
	
	public Q98ImageButton getButtonCompare()
	{
		return imageButton;
	}

	// Writes the static page index, so every instance sees the change.
	public void setFinanceCombine(int position)
	{
		currentPage = position;
	}
	
	public int getFinanceCombine()
	{
		return currentPage;
	}
	
	public void setTypePosition(int position)
	{
		type = position;
	}
	
	public int getTypePosition()
	{
		return type;
	}
	
	public void setAccPosition(int position)
	{
		accPosition = position;
	}
	
	public int getAccPosition()
	{
		return accPosition;
	}
	
	// True when both symbols belong to the same US, China or Hong Kong market, or when they are
	// equal. Neither symbol may be null, because equals is called on symbol1.
	private boolean isSameCategory(String symbol1, String symbol2) 
	{
		if (SystemUtils.isUsMarket(symbol1) && SystemUtils.isUsMarket(symbol2))
			return true;

		if (SystemUtils.isChinaMarket(symbol1) && SystemUtils.isChinaMarket(symbol2))
			return true;

		if (SystemUtils.isHongKongMarket(symbol1) && SystemUtils.isHongKongMarket(symbol2))
			return true;

		if (symbol1.equals(symbol2))
			return true;
		return false;
	}
	
	// The text stays white in both states; only the background changes, to gray while pressed and
	// black otherwise.
	private TextView highlightView(TextView view, boolean isDown) 
	{
		if (isDown) 
		{
			view.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
			view.setTextColor(Color.WHITE);
		}
		else 
		{
			view.setBackgroundColor(Color.BLACK);
			view.setTextColor(Color.WHITE);
		}
		return view;
	}
	
	// Row positions that start a section are fixed per statement, for example 0, 14 and 23 for the
	// balance sheet. They must stay aligned with the order of the matching label arrays. Every
	// other row clears its label and hides the header container, so a recycled row never keeps a
	// stale section title.
	private void loadPeriods(StatementType STATEMENTTYPE, RowHolder holder)
	{
		holder.labelText.setTextColor(Color.WHITE);
		switch (STATEMENTTYPE)
	    {

		    case Balance_Sheet:
			case Combine_Balance_Sheet:
				if (holder.position == 0)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.balance_Sheet_us_title_1));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 14)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.balance_Sheet_us_title_2));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 23)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.balance_Sheet_us_title_3));
					holder.container.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.labelText.setText(null);
					holder.container.setVisibility(View.GONE);
				}
				break;
				
			case CashFlows:
			case Combine_CashFlows:
			case ACC_Combine_CashFlows:
			case ACC_CashFlows:
				if (holder.position == 0)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.cashFlows_us_title_1));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 1)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.cashFlows_us_title_2));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 8)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.cashFlows_us_title_3));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 12)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.cashFlows_us_title_4));
					holder.container.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.labelText.setText(null);
					holder.container.setVisibility(View.GONE);
				}
				break;
				
			case Income_Statement:
			case Combine_Income_Statement:
			case ACC_Combine_Income_Statement:
			case ACC_Income_Statement:
				if (holder.position == 0)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.income_statement_us_title_1));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 3)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.income_statement_us_title_2));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 9)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.income_statement_us_title_3));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 16)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.income_statement_us_title_4));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 17)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.income_statement_us_title_5));
					holder.container.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.labelText.setText(null);
					holder.container.setVisibility(View.GONE);
				}
				break;
				
			case Key_Ratios:
			case Combine_Key_Ratios:
			case ACC_Combine_Key_Ratios:
			case ACC_Key_Ratios:
				if (holder.position == 0)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.key_statistics_us_title_1));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 2)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.key_statistics_us_title_2));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 4)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.key_statistics_us_title_3));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 9)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.key_statistics_us_title_4));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 13)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.key_statistics_us_title_5));
					holder.container.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.labelText.setText(null);
					holder.container.setVisibility(View.GONE);
				}
				break;
		}
	}
	
	// Radio-style option list shown inside dialog. Only the row at selectedPosition is drawn as
	// checked.
	public class OptionAdapter<T> extends BaseAdapter
	{
		private int selectedPosition;
		private SelectionListener listener;
		private LayoutInflater inflater;
		private List<T> objects;

		public OptionAdapter(Context context, List<T> object)
		{
			inflater = LayoutInflater.from(context);
			this.objects = object;
		}

		public void setSelectionListener(SelectionListener l)
		{
			this.listener = l;
		}

		public void setSelectedPosition(int position)
		{
			this.selectedPosition = position;
		}

		public int getCount()
		{
			return objects.size();
		}

		/**
		 * Always returns null, so callers must work from the position instead.
		 */
		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			OptionHolder holder = null;
			if (null == convertView)
			{
				convertView = inflater.inflate(AppResources.LayoutRes.fundamental_branch_options, parent, false);
				holder = new OptionHolder();

				holder.label = (TextView) convertView.findViewById(AppResources.IdRes.textView1);
				holder.radioButton = (RadioButton) convertView.findViewById(AppResources.IdRes.radioButton);

				convertView.setTag(holder);
			}
			else
			{
				holder = (OptionHolder) convertView.getTag();
			}
			// The check state is set on every bind because a recycled row keeps whatever state it
			// last had.
			holder.label.setText((CharSequence) objects.get(position));
			if (position == selectedPosition)
			{
				holder.radioButton.setChecked(true);
			}
			else
			{
				holder.radioButton.setChecked(false);
			}
			// Stored on the holder so the touch handler reports the current position even after
			// the view has been recycled.
			holder.position = position;
			convertView.setOnTouchListener(new View.OnTouchListener()
			{
				// Returning true consumes every touch event, so the list's own click handling
				// never runs for these rows.
				public boolean onTouch(View view, MotionEvent motionevent)
				{
					switch (motionevent.getAction() & MotionEvent.ACTION_MASK)
					{
						default:
							break;

						case MotionEvent.ACTION_UP:
							// Only the rows currently attached to the parent are unchecked. Each
							// of them must carry an OptionHolder tag. selectedPosition is not
							// updated here, so a later rebind shows the old choice unless the
							// listener calls setSelectedPosition.
							int childCount = parent.getChildCount();
							for (int i = 0; i < childCount; i++)
							{
								if (view != parent.getChildAt(i))
								{
									OptionHolder holder = (OptionHolder) parent.getChildAt(i).getTag();
									holder.radioButton.setChecked(false);
								}
							}
							OptionHolder holder = (OptionHolder) view.getTag();
							holder.radioButton.setChecked(true);
							if (listener != null)
							{
								listener.onSelected(((OptionHolder) view.getTag()).position);
							}
							// close the option dialog shortly after the choice is shown
							view.postDelayed(new Runnable()
							{
								public void run()
								{
									dialog.dismiss();
								}
							}, 300L);
							break;
					}
					return true;
				}
			});

			return convertView;
		}

		private class OptionHolder
		{
			TextView label;
			RadioButton radioButton;
			int position;
		}
	}
	
	
	// One row per label of the chosen statement. The row count depends on the report mode and the
	// current symbol's market.
	private class ReportAdapter extends BaseAdapter
	{
		private StatementType statementType;
		private LayoutInflater inflater;

		public ReportAdapter(StatementType statementType, Context context)
		{
			this.statementType = statementType;
			inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			// Throws if currentQuote has not been set.
			String symbol = currentQuote.getSymbol();
			switch (statementType)
			{
				case Balance_Sheet:
				case Combine_Balance_Sheet:
					// Combined reports take precedence over the US edition check. Unlike the other
					// statements, the balance sheet gives Hong Kong symbols no US layout.
					if (Quadetec.useCombinedReports())
						return combineBalanceSheetLabels.length;
					else if (Quadetec.isUsEdition())
						return balanceSheetUsLabels.length;
					return balanceSheetLabels.length;		
				case Combine_CashFlows:
				case ACC_CashFlows:
				case ACC_Combine_CashFlows:
				case CashFlows:
					if (Quadetec.useCombinedReports())
						return unitLabels.length;
					else if (Quadetec.isUsEdition() || SystemUtils.isHongKongMarket(symbol))
						return cashFlowUsLabels.length;
					return cashFlowLabels.length;
				case Income_Statement:
				case Combine_Income_Statement:
				case ACC_Combine_Income_Statement:
				case ACC_Income_Statement:
					if (Quadetec.useCombinedReports())
						return combineIncomeLabels.length;
					else if (Quadetec.isUsEdition() || SystemUtils.isHongKongMarket(symbol))
						return incomeUsLabels.length;
					return incomeLabels.length;
				case Combine_Key_Ratios:
				case ACC_Combine_Key_Ratios:
				case ACC_Key_Ratios:
				case Key_Ratios:
					if (Quadetec.useCombinedReports())
						return keyRatioNames.length;
					if (Quadetec.isUsEdition() || SystemUtils.isHongKongMarket(symbol))
						return keyRatioUsLabels.length;
					return keyRatioLabels.length;	
			}
			// Reached only for a statement type not handled above; it yields an empty list.
			return 0;
		}

		/**
		 * Returns the row index itself rather than a data object.
		 */
		public Object getItem(int i)
		{
			return i;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            RowHolder holder = null;
            if (convertView == null) {
                // The view is inflated with a null parent, so layout attributes on the XML root
                // that depend on parent LayoutParams are not applied.
                view = inflater.inflate(AppResources.LayoutRes.fa_listitem_3, null);
                holder = new RowHolder();
                holder.titleView = (MarqueeTextView) view.findViewById(AppResources.IdRes.fa_textview01);
                holder.valueText = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview1);
                holder.changeView = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview2);
                // ---Chart
                holder.actionButton = (Button) view.findViewById(AppResources.IdRes.finance_chart);
                holder.labelText = (TextView) view.findViewById(AppResources.IdRes.title);
                holder.container = (ViewGroup) view.findViewById(AppResources.IdRes.titleArea);
                // Under isTrendProduct the left layout gets its gray background once, at
                // inflation. Recycled views keep it without setting it again.
                if (Quadetec.isTrendProduct()) {
                    holder.leftLayout = (LinearLayout) view.findViewById(AppResources.IdRes.rel_layout_chart_image);
                    holder.leftLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                    holder.rightLayout = (LinearLayout) view.findViewById(AppResources.IdRes.lin_layout);
                    if (Quadetec.isUsMarket() && position == 0) {
                        // A freshly inflated row 0 may take over the spinner while it still sits
                        // in another row's container. Detaching it here lets the attach step
                        // further down succeed for the new view.
                        if (periodSpinner.getParent() != null) {
                            ((ViewGroup) periodSpinner.getParent()).removeView(periodSpinner);
                        }
                    }
                }
                // The holder is stored as the tag so the recycle branch below can get it back. Any
                // convertView passed in must therefore come from this adapter.
                view.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
                view = convertView;
            }
            // currentQuote is static and must be set before the list binds a row. Its symbol is
            // used only for the Hong Kong checks.
            final String symbol = currentQuote.getSymbol();

            // This is set on every bind, recycled views included. The chart click handlers read it
            // through the button tag, so it has to be current before any listener can fire.
            holder.position = position;

            if (Quadetec.isTrendProduct()) {
                if (Quadetec.isUsMarket()) {
                    // the period spinner only sits in the header of the first row
                    if (position == 0) {
                        // One periodSpinner instance is shared by the whole list. A View can have
                        // only one parent, and addView throws IllegalStateException if the child
                        // already has one. So the spinner is attached only while it is detached,
                        // only to row 0, and never for the four key ratio types.
                        if (periodSpinner.getParent() == null && FundamentalView2.this.statementType != StatementType.Key_Ratios
                                && FundamentalView2.this.statementType != StatementType.Combine_Key_Ratios
                                && FundamentalView2.this.statementType != StatementType.ACC_Combine_Key_Ratios
                                && FundamentalView2.this.statementType != StatementType.ACC_Key_Ratios) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            params.weight = 1.0f;
                            holder.container.addView(periodSpinner, params);
                            holder.spinner = periodSpinner;
                        }
                    } else {
                        // A recycled holder that used to be row 0 still owns the spinner. The
                        // spinner is removed and holder.spinner is cleared, so the spinner cannot
                        // show up in a lower row.
                        if (periodSpinner.getParent() != null && holder.spinner != null) {
                            holder.container.removeView(periodSpinner);
                            holder.spinner = null;
                        }
                    }
                    // Visibility is set again on every bind, because this holder may have hosted
                    // the spinner as row 0 at an earlier bind.
                    if (holder.spinner != null) {
                        if (position == 0) {
                            holder.spinner.setVisibility(View.VISIBLE);
                        } else {
                            holder.spinner.setVisibility(View.GONE);
                        }
                    }
                    // This runs for every row bind in this mode, not just for row 0. It receives
                    // the adapter's statementType and the holder being bound.
                    loadPeriods(statementType, holder);
                }
            }

            // This switch reads the adapter's own statementType field, which shadows the
            // FundamentalView2 field of the same name. The spinner check above reads the outer
            // field explicitly through FundamentalView2.this, and the click handlers read the
            // adapter's field at click time.
            switch (statementType) {
                case Balance_Sheet:
                case Combine_Balance_Sheet: {// 資產負債表
                    // This clamps a stale selection. If codeList has shrunk so that it no longer
                    // reaches dateIndex, the first entry is used. For example, with 3 codes and
                    // dateIndex 5, currentTab is 0. An empty codeList also yields 0. A negative
                    // index is not clamped.
                    int currentTab = dateIndex >= codeList.size() ? 0 : dateIndex;
                    // The same clamp applies to the comparison column against periodList. For
                    // example, periodOffset 4 with 2 periods gives compareTab 0.
                    int compareTab = periodOffset >= periodList.size() ? 0 : periodOffset;
                    // Both colors are reset first because the row view is recycled. Branches that
                    // set no color, such as the positions excluded from upTextColor, then show
                    // neutralColorAlt instead of a color left over from another row.
                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                    // displayMode 0 shows raw cells in both columns. The first is the current
                    // period from statement, and the second is the comparison period from
                    // statement or compareData.
                    if (displayMode == 0) {
                        // Market order matters here. China is checked first, then the US, and
                        // every other market, Hong Kong included, takes the last branch.
                        if (Quadetec.isChinaMarket()) {
                            // China rows are titled from combineBalanceSheetLabels and read
                            // through getBalanceSheetCell. Position must stay within that label
                            // array.
                            holder.titleView.setText(combineBalanceSheetLabels[position]);
                            if (getBalanceSheetCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(getBalanceSheetCell(currentTab, position, statement, statementType));
                            }
                            // The comparison column reads compareData only while
                            // TabFragment.buttonsHighlighted is set and displayMode is not 2.
                            // Otherwise both columns come from statement. Inside a displayMode 0
                            // branch the second condition is always true.
                            if (getBalanceSheetCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                holder.changeView.setText(getBalanceSheetCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        } else if (Quadetec.isUsMarket()) {
                            // US balance-sheet cells are read through getCashFlowCell and titled
                            // from balanceSheetUsLabels. Position must stay within that label
                            // array.
                            holder.titleView.setText(balanceSheetUsLabels[position]);
                            if (getCashFlowCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(getCashFlowCell(currentTab, position, statement, statementType));
                            }
                            if (getCashFlowCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                holder.changeView.setText(getCashFlowCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        } else {
                            // This branch covers markets other than China and the US, and Hong
                            // Kong symbols land here as well. Cells come from formatCellForType.
                            holder.titleView.setText(balanceSheetLabels[position]);
                            if (formatCellForType(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(formatCellForType(currentTab, position, statement, statementType));
                                // Only row 14 of this statement gets a color from
                                // setTextColorByChange, fed with the text just displayed. Every
                                // other row stays neutralColorAlt, or black for "----".
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(holder.valueText.getText().toString()), holder.valueText);
                                }
                            }
                            if (formatCellForType(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                holder.changeView.setText(formatCellForType(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(holder.changeView.getText().toString()), holder.changeView);
                                }
                            }
                        }
                    } else if (displayMode == 1) {
                        // share of the base row, in percent
                        if (Quadetec.isChinaMarket()) {
                            holder.titleView.setText(combineBalanceSheetLabels[position]);
                            // Each cell becomes a percentage of row 4 for the same period and
                            // source, computed as cell / row4 * 100. For example, 250 over 1000
                            // gives 25, which is passed to PriceFormatter.format. Both strings are
                            // tested against "----" first, because Float.parseFloat throws
                            // NumberFormatException on that placeholder. A base of 0 throws
                            // nothing, since float division gives Infinity or NaN.
                            if (!getBalanceSheetCell(currentTab, position, statement, statementType).equals("----")
                                    && !getBalanceSheetCell(currentTab, 4, statement, statementType).equals("----")) {
                                holder.valueText.setText(PriceFormatter.format(
                                        Float.parseFloat(getBalanceSheetCell(currentTab, position, statement, statementType))
                                                / Float.parseFloat(getBalanceSheetCell(currentTab, 4, statement, statementType))
                                                * 100f, true, true));
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!getBalanceSheetCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getBalanceSheetCell(compareTab, 4,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(getBalanceSheetCell(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(getBalanceSheetCell(compareTab, 4,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else if (Quadetec.isUsMarket()) {
                            holder.titleView.setText(balanceSheetUsLabels[position]);
                            // The US balance sheet uses row 13 as its percentage base. For
                            // example, 30 over 120 gives 25.
                            if (!getCashFlowCell(currentTab, position, statement, statementType).equals("----")
                                    && !getCashFlowCell(currentTab, 13, statement, statementType).equals("----")) {
                                holder.valueText.setText(PriceFormatter.format(
                                        Float.parseFloat(getCashFlowCell(currentTab, position, statement, statementType))
                                                / Float.parseFloat(getCashFlowCell(currentTab, 13, statement, statementType))
                                                * 100f, true, true));
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!getCashFlowCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getCashFlowCell(compareTab, 13,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(getCashFlowCell(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(getCashFlowCell(compareTab, 13,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else {
                            holder.titleView.setText(balanceSheetLabels[position]);
                            // Other balance-sheet markets use row 7 as the base. Row 14 is colored
                            // by ColorPalette.setTextColorByChange from its raw cell, not from the
                            // percentage it displays.
                            if (!formatCellForType(currentTab, position, statement, statementType).equals("----")
                                    && !formatCellForType(currentTab, 7, statement, statementType).equals("----")) {
                                holder.valueText.setText(PriceFormatter.format(
                                        Float.parseFloat(formatCellForType(currentTab, position, statement, statementType))
                                                / Float.parseFloat(formatCellForType(currentTab, 7, statement, statementType))
                                                * 100f, true, true));
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(formatCellForType(currentTab, position, statement, statementType)), holder.valueText);
                                }
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!formatCellForType(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !formatCellForType(compareTab, 7,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(formatCellForType(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(formatCellForType(compareTab, 7,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(formatCellForType(compareTab, position,
                                            (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)), holder.changeView);
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        }
                    } else if (displayMode == 2) {
                        // In displayMode 2 the first column is the raw current cell. The second
                        // column is that same period's share of the base row. compareTab is not
                        // used here, and the displayMode != 2 test always selects statement, so
                        // compareData is never read in this mode.
                        if (Quadetec.isChinaMarket()) {
                            holder.titleView.setText(combineBalanceSheetLabels[position]);
                            if (getBalanceSheetCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(getBalanceSheetCell(currentTab, position, statement, statementType));
                            }
                            // This reads currentTab, not compareTab. Both columns describe the
                            // same period, raw value first and percentage second.
                            if (!getBalanceSheetCell(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getBalanceSheetCell(currentTab, 4,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(getBalanceSheetCell(currentTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(getBalanceSheetCell(currentTab, 4,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else if (Quadetec.isUsMarket()) {
                            holder.titleView.setText(balanceSheetUsLabels[position]);
                            if (getCashFlowCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(getCashFlowCell(currentTab, position, statement, statementType));
                            }
                            if (!getCashFlowCell(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getCashFlowCell(currentTab, 13,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(getCashFlowCell(currentTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(getCashFlowCell(currentTab, 13,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else {
                            holder.titleView.setText(balanceSheetLabels[position]);
                            if (formatCellForType(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(formatCellForType(currentTab, position, statement, statementType));
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(holder.valueText.getText().toString()), holder.valueText);
                                }
                            }
                            if (!formatCellForType(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !formatCellForType(currentTab, 7,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(formatCellForType(currentTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(formatCellForType(currentTab, 7,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(holder.valueText.getText().toString()), holder.changeView);
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        }
                    }
                    // Balance-sheet rows never show the chart button. It is hidden explicitly
                    // because the view may have been recycled from a row that had one.
                    holder.actionButton.setVisibility(View.GONE);
                    if (Quadetec.isTrendProduct()) {
                        // Under isTrendProduct the title is highlighted with true and the value
                        // columns with false, the same as in the other statement cases.
                        highlightView(holder.titleView, true);
                        highlightView(holder.valueText, false);
                        highlightView(holder.changeView, false);
                    }
                    break;
                }
                case CashFlows:
                case Combine_CashFlows:
                case ACC_Combine_CashFlows:
                case ACC_CashFlows: {// 現金流量表
                    int currentTab = dateIndex >= codeList.size() ? 0 : dateIndex;
                    int compareTab = periodOffset >= periodList.size() ? 0 : periodOffset;
                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                    // China cash-flow rows are titled from unitLabels, which has three entries, so
                    // this branch needs position below 3.
                    if (Quadetec.isChinaMarket()) {
                        holder.titleView.setText(unitLabels[position]);
                        if (displayMode == 0) {
                            if (getCashFlowText(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                // The sign decides the color. Negative gives downTextColor,
                                // exactly 0 gives neutralColorAlt, and positive gives upTextColor.
                                // For example, "-12.5" is down, "0" is neutral and "3" is up. The
                                // "----" test comes first, so Float.parseFloat never sees the
                                // placeholder.
                                if (Float.parseFloat(getCashFlowText(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getCashFlowText(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getCashFlowText(currentTab, position, statement, statementType));
                            }
                            if (getCashFlowText(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getCashFlowText(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getCashFlowText(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(getCashFlowText(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        } else if (displayMode == 1) {
                            // China cash flow has no percentage view. displayMode 1 shows "----"
                            // in both columns for every row.
                            holder.valueText.setText("----");
                            holder.changeView.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                            holder.changeView.setTextColor(Color.BLACK);
                        } else if (displayMode == 2) {
                            // In displayMode 2 the China cash flow shows only the raw current
                            // cell. The second column is always "----".
                            if (getCashFlowText(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getCashFlowText(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getCashFlowText(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (!getCashFlowText(currentTab, position, statement, statementType).equals(0)) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getCashFlowText(currentTab, position, statement, statementType));
                            }
                            holder.changeView.setText("----");
                            holder.changeView.setTextColor(Color.BLACK);
                        }
                    } else if (!Quadetec.isUsMarket() && !SystemUtils.isHongKongMarket(symbol)) {
                        holder.titleView.setText(cashFlowLabels[position]);
                        if (displayMode == 0) {
                            holder.valueText.setText(formatByStatementType(currentTab, position, statement, statementType));
                            if (holder.valueText.getText().equals("----")) {
                                holder.valueText.setTextColor(Color.BLACK);
                            } else if (Float.parseFloat(holder.valueText.getText().toString()) < 0) {
                                holder.valueText.setTextColor(ColorPalette.downTextColor);
                            } else if (Float.parseFloat(holder.valueText.getText().toString()) == 0) {
                                holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                            } else if (position != 1 && position != 21 && position != 22) {
                                holder.valueText.setTextColor(ColorPalette.upTextColor);
                            }
                            holder.changeView.setText(formatByStatementType(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType));
                            if (holder.changeView.getText().equals("----")) {
                                holder.changeView.setTextColor(Color.BLACK);
                            } else if (Float.parseFloat(holder.changeView.getText().toString()) < 0) {
                                holder.changeView.setTextColor(ColorPalette.downTextColor);
                            } else if (Float.parseFloat(holder.changeView.getText().toString()) == 0) {
                                holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                            } else if (position != 1 && position != 21 && position != 22) {
                                holder.changeView.setTextColor(ColorPalette.upTextColor);
                            }
                        } else if (displayMode == 1) {
                            // Percentages here use row 21 as the base. For example, a row value of
                            // -40 over a row 21 value of 200 gives -20. Both cells are tested for
                            // "----" before either is parsed.
                            if (!formatByStatementType(currentTab, position, statement, statementType).equals("----")
                                    && !formatByStatementType(currentTab, 21, statement, statementType).equals("----")) {
                                if (Float.parseFloat(formatByStatementType(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatByStatementType(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 1 && position != 21 && position != 22) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                // The color above comes from the sign of the raw cell, not of the
                                // percentage. The two agree only while row 21 is positive.
                                holder.valueText.setText(PriceFormatter.format(
                                        Float.parseFloat(formatByStatementType(currentTab, position, statement, statementType))
                                                / Float.parseFloat(formatByStatementType(currentTab, 21, statement, statementType))
                                                * 100f, true, true));
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!formatByStatementType(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !formatByStatementType(compareTab, 21,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(formatByStatementType(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatByStatementType(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 1 && position != 21 && position != 22) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(formatByStatementType(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(formatByStatementType(compareTab, 21,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else if (displayMode == 2) {
                            if (formatByStatementType(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(formatByStatementType(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatByStatementType(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 1 && position != 21 && position != 22) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(formatByStatementType(currentTab, position, statement, statementType));
                            }
                            // In displayMode 2 the second column is the current period's share of
                            // row 21 from statement. It is colored by the sign of the raw cell and
                            // follows the same row exceptions.
                            if (!formatByStatementType(currentTab, position, statement, statementType).equals("----")
                                    && !formatByStatementType(currentTab, 21, statement, statementType).equals("----")) {
                                if (Float.parseFloat(formatByStatementType(currentTab, position, statement, statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatByStatementType(currentTab, position, statement, statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 1 && position != 21 && position != 22) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(formatByStatementType(currentTab, position, statement, statementType))
                                                / Float.parseFloat(formatByStatementType(currentTab, 21, statement, statementType))
                                                * 100f, true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        }
                    } else if (displayMode == 0) {
                        holder.titleView.setText(cashFlowUsLabels[position]);
                        if (getDetailText(currentTab, position, statement, statementType).equals("----")) {
                            holder.valueText.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                        } else {
                            if (Float.parseFloat(getDetailText(currentTab, position, statement, statementType)) < 0) {
                                holder.valueText.setTextColor(ColorPalette.downTextColor);
                            } else if (Float.parseFloat(getDetailText(currentTab, position, statement, statementType)) == 0) {
                                holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                            } else {
                                holder.valueText.setTextColor(ColorPalette.upTextColor);
                            }
                            holder.valueText.setText(getDetailText(currentTab, position, statement, statementType));
                        }
                        if (getDetailText(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                statementType).equals("----")) {
                            holder.changeView.setText("----");
                            holder.changeView.setTextColor(Color.BLACK);
                        } else {
                            if (Float.parseFloat(getDetailText(compareTab, position,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                holder.changeView.setTextColor(ColorPalette.downTextColor);
                            } else if (Float.parseFloat(getDetailText(compareTab, position,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                            } else {
                                holder.changeView.setTextColor(ColorPalette.upTextColor);
                            }
                            holder.changeView.setText(getDetailText(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType));
                        }
                    } else if (displayMode == 1) {
                        holder.titleView.setText(cashFlowUsLabels[position]);
                        holder.valueText.setText("----");
                        holder.changeView.setText("----");
                        holder.valueText.setTextColor(Color.BLACK);
                        holder.changeView.setTextColor(Color.BLACK);
                    } else if (displayMode == 2) {
                        holder.titleView.setText(cashFlowUsLabels[position]);
                        if (getDetailText(currentTab, position, statement, statementType).equals("----")) {
                            holder.valueText.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                        } else {
                            if (Float.parseFloat(getDetailText(currentTab, position, statement, statementType)) < 0) {
                                holder.valueText.setTextColor(ColorPalette.downTextColor);
                            } else if (Float.parseFloat(getDetailText(currentTab, position, statement, statementType)) == 0) {
                                holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                            } else {
                                holder.valueText.setTextColor(ColorPalette.upTextColor);
                            }
                            holder.valueText.setText(getDetailText(currentTab, position, statement, statementType));
                        }
                        holder.changeView.setText("----");
                        holder.changeView.setTextColor(Color.BLACK);
                    }
                    holder.actionButton.setVisibility(View.GONE);
                    if (Quadetec.isTrendProduct()) {
                        highlightView(holder.titleView, true);
                        highlightView(holder.valueText, false);
                        highlightView(holder.changeView, false);
                    }
                    break;
                }
                case Income_Statement:
                case Combine_Income_Statement:
                case ACC_Combine_Income_Statement:
                case ACC_Income_Statement: {
                    int currentTab = dateIndex >= codeList.size() ? 0 : dateIndex;
                    int compareTab = periodOffset >= periodList.size() ? 0 : periodOffset;
                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                    if (displayMode == 0) {
                        // China income rows use row 0 as the percentage base in displayMode 1 and
                        // 2, and are titled from combineIncomeLabels.
                        if (Quadetec.isChinaMarket()) {
                            holder.titleView.setText(combineIncomeLabels[position]);
                            if (getIncomeValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getIncomeValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getIncomeValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getIncomeValue(currentTab, position, statement, statementType));
                            }
                            if (getIncomeValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getIncomeValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getIncomeValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(getIncomeValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        } else if (!Quadetec.isUsMarket() && !SystemUtils.isHongKongMarket(symbol)) {
                            holder.titleView.setText(incomeLabels[position]);
                            if (getStatementCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 14) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getStatementCell(currentTab, position, statement, statementType));
                            }
                            if (getStatementCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getStatementCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 14) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(getStatementCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        } else {
                            holder.titleView.setText(incomeUsLabels[position]);
                            if (getReportValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getReportValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getReportValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getReportValue(currentTab, position, statement, statementType));
                            }
                            if (getReportValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getReportValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getReportValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 14) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(getReportValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        }
                    } else if (displayMode == 1) {
                        if (Quadetec.isChinaMarket()) {
                            holder.titleView.setText(combineIncomeLabels[position]);
                            if (!getIncomeValue(currentTab, position, statement, statementType).equals("----")
                                    && !getIncomeValue(currentTab, 0, statement, statementType).equals("----")) {
                                if (Float.parseFloat(getIncomeValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getIncomeValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                // Row 10 shows "----" in percentage mode even when both cells are
                                // numeric. The color picked just above is overwritten with black.
                                if (position == 10) {
                                    holder.valueText.setText("----");
                                    holder.valueText.setTextColor(Color.BLACK);
                                } else {
                                    holder.valueText.setText(PriceFormatter.format(
                                            Float.parseFloat(getIncomeValue(currentTab, position, statement, statementType))
                                                    / Float.parseFloat(getIncomeValue(currentTab, 0, statement, statementType))
                                                    * 100f, true, true));
                                }
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!getIncomeValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getIncomeValue(compareTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(getIncomeValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getIncomeValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                if (position == 10) {
                                    holder.changeView.setText("----");
                                    holder.changeView.setTextColor(Color.BLACK);
                                } else {
                                    holder.changeView.setText(PriceFormatter.format(
                                            Float.parseFloat(getIncomeValue(compareTab, position,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                    / Float.parseFloat(getIncomeValue(compareTab, 0,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                            true, true));
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else if (!Quadetec.isUsMarket() && !SystemUtils.isHongKongMarket(symbol)) {
                            holder.titleView.setText(incomeLabels[position]);
                            if (!getStatementCell(currentTab, position, statement, statementType).equals("----")
                                    && !getStatementCell(currentTab, 0, statement, statementType).equals("----")) {
                                if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 13 && position != 14) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                // In percentage mode rows 13 and 14 show "----". Row 15 shows its
                                // raw cell instead of a share of row 0, keeping the sign color
                                // chosen above.
                                if (position != 13 && position != 14) {
                                    if (position == 15) {
                                        holder.valueText.setText(getStatementCell(currentTab, position, statement, statementType));
                                    } else {
                                        holder.valueText.setText(PriceFormatter.format(
                                                Float.parseFloat(getStatementCell(currentTab, position, statement, statementType))
                                                        / Float.parseFloat(getStatementCell(currentTab, 0, statement, statementType))
                                                        * 100f, true, true));
                                    }
                                } else {
                                    holder.valueText.setText("----");
                                    holder.valueText.setTextColor(Color.BLACK);
                                }
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!getStatementCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getStatementCell(compareTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(getStatementCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 13 && position != 14) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                // The comparison column applies the same row rules as the first
                                // column: "----" for rows 13 and 14 and the raw cell for row 15.
                                if (position != 13 && position != 14) {
                                    if (position == 15) {
                                        holder.changeView.setText(getStatementCell(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType));
                                    } else {
                                        holder.changeView.setText(PriceFormatter.format(
                                                Float.parseFloat(getStatementCell(compareTab, position,
                                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                        / Float.parseFloat(getStatementCell(compareTab, 0,
                                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                                true, true));
                                    }
                                } else {
                                    holder.changeView.setText("----");
                                    holder.changeView.setTextColor(Color.BLACK);
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else {
                            // US and Hong Kong income percentages divide by row 0 of the same
                            // period and source. For example, 45 over 300 gives 15.
                            holder.titleView.setText(incomeUsLabels[position]);
                            if (getReportValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getReportValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getReportValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(PriceFormatter.format(
                                        Float.parseFloat(getReportValue(currentTab, position, statement, statementType))
                                                / Float.parseFloat(getReportValue(currentTab, 0, statement, statementType))
                                                * 100f, true, true));
                            }
                            if (!getReportValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getReportValue(compareTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(getReportValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getReportValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(getReportValue(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(getReportValue(compareTab, 0,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        }
                    } else if (displayMode == 2) {
                        if (Quadetec.isChinaMarket()) {
                            holder.titleView.setText(combineIncomeLabels[position]);
                            if (getIncomeValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getIncomeValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getIncomeValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getIncomeValue(currentTab, position, statement, statementType));
                            }
                            if (!getIncomeValue(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getIncomeValue(currentTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(getIncomeValue(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getIncomeValue(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                // As in displayMode 1, row 10 shows no percentage and turns black.
                                if (position == 10) {
                                    holder.changeView.setText("----");
                                    holder.changeView.setTextColor(Color.BLACK);
                                } else {
                                    holder.changeView.setText(PriceFormatter.format(
                                            Float.parseFloat(getIncomeValue(currentTab, position,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                    / Float.parseFloat(getIncomeValue(currentTab, 0,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                            true, true));
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else if (!Quadetec.isUsMarket() && !SystemUtils.isHongKongMarket(symbol)) {
                            holder.titleView.setText(incomeLabels[position]);
                            if (getStatementCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 14) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getStatementCell(currentTab, position, statement, statementType));
                            }
                            if (!getStatementCell(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getStatementCell(currentTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(getStatementCell(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 13 && position != 14 && position != 15) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                if (position != 13 && position != 14 && position != 15) {
                                    holder.changeView.setText(PriceFormatter.format(
                                            Float.parseFloat(getStatementCell(currentTab, position,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                    / Float.parseFloat(getStatementCell(currentTab, 0,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                            true, true));
                                } else {
                                    holder.changeView.setText("----");
                                    holder.changeView.setTextColor(Color.BLACK);
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else {
                            holder.titleView.setText(incomeUsLabels[position]);
                            if (getReportValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getReportValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getReportValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getReportValue(currentTab, position, statement, statementType));
                            }
                            if (!getReportValue(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getReportValue(currentTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(getReportValue(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getReportValue(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(getReportValue(currentTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(getReportValue(currentTab, 0,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        }
                    }
                    // This parses as (position != 4 && position != 12) ||
                    // !Quadetec.isTaiwanMarket(). The chart button therefore shows only on the
                    // Taiwan market, and only for rows 4 and 12. Every other row hides it
                    // explicitly, so a recycled row never keeps a button that was bound for
                    // another row.
                    if (position != 4 && position != 12 || !Quadetec.isTaiwanMarket()) {
                        holder.actionButton.setVisibility(View.GONE);
                    } else {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setBackgroundResource(AppResources.DrawableRes.finance_bar);
                        // The tag holds the holder, not the position, so the handler reads
                        // holder.position when the click happens. That field is rewritten on every
                        // bind, so a recycled button always reports the row it currently shows.
                        holder.actionButton.setTag(holder);
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The list is hidden and the chart shown before the indicator is
                                // chosen. A type or position that matches no branch still switches
                                // panels, and the title keeps its previous text.
                                dataSource.chartLayout.setVisibility(View.VISIBLE);
                                dataSource.listLayout.setVisibility(View.GONE);
                                RowHolder itemHolder = (RowHolder) v.getTag();
                                // The type is matched by its enum name string, so renaming a
                                // StatementType constant silently stops this branch from choosing
                                // an indicator. The chart and list layouts have already been
                                // swapped above, so the panel still changes. Single statements
                                // pass false to showIndicator and combined ones pass true.
                                if (statementType.name().equals("Income_Statement")
                                        || statementType.name().equals("ACC_Income_Statement")) {
                                    if (itemHolder.position == 4) // 營業利益
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.OperatingIncome, false);
                                    else if (itemHolder.position == 12) // 本期淨利
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.NetIncome, false);
                                    // The title indexes incomeLabels with the tapped row and
                                    // appends the income_single string in parentheses. The
                                    // combined form puts the combine string in front of that
                                    // suffix.
                                    dataSource.typeLabel.setText(incomeLabels[itemHolder.position] + " (" + getResources().getString(AppResources.StringRes.income_single) + ")");
                                } else if (statementType.name().equals("Combine_Income_Statement") || statementType.name().equals("ACC_Combine_Income_Statement")) {
                                    if (itemHolder.position == 4) // 營業利益
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.OperatingIncome, true);
                                    else if (itemHolder.position == 12) // 本期淨利
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.NetIncome, true);
                                    dataSource.typeLabel.setText(incomeLabels[itemHolder.position] + " (" + getResources().getString(AppResources.StringRes.combine) + getResources().getString(AppResources.StringRes.income_single) + ")");
                                }
                            }
                        });
                    }
                    if (Quadetec.isTrendProduct()) {
                        highlightView(holder.titleView, true);
                        highlightView(holder.valueText, false);
                        highlightView(holder.changeView, false);
                    }
                    break;
                }
                case Key_Ratios:
                case Combine_Key_Ratios:
                case ACC_Combine_Key_Ratios:
                case ACC_Key_Ratios: {
                    int currentTab = dateIndex >= codeList.size() ? 0 : dateIndex;
                    int compareTab = periodOffset >= periodList.size() ? 0 : periodOffset;
                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                    if (Quadetec.isChinaMarket()) {
                        // For China key ratios, rows 0, 11, 19, 24 and 28 are section headers.
                        // They get an rgb(128, 42, 42) title and "----" in both value columns.
                        holder.titleView.setText(keyRatioNames[position]);
                        // section header rows
                        if (position != 0 && position != 11 && position != 19 && position != 24 && position != 28) {
                            holder.titleView.setTextColor(Color.BLACK);
                        } else {
                            holder.titleView.setTextColor(Color.rgb(128, 42, 42));
                        }
                        if (position != 0 && position != 11 && position != 19 && position != 24 && position != 28) {
                            if (getCellText(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                // The rows listed here are not colored by sign and keep
                                // neutralColorAlt. Other rows are colored from the text: any "-"
                                // means down, otherwise any "+" means up. Row 28 is in this list
                                // and is also a header, so the header test above already catches
                                // it.
                                if (position != 5 && position != 6 && position != 7 && position != 8 && position != 9 && position != 20 && position != 21
                                        && position != 22 && position != 23 && position != 25 && position != 26 && position != 27 && position != 28
                                        && position != 30) {
                                    // The "----" placeholder was handled above, so a "-" here
                                    // comes from the value itself.
                                    if (getCellText(currentTab, position, statement, statementType).contains("-")) {
                                        holder.valueText.setTextColor(ColorPalette.downTextColor);
                                    } else if (getCellText(currentTab, position, statement, statementType).contains("+")) {
                                        holder.valueText.setTextColor(ColorPalette.upTextColor);
                                    } else {
                                        holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                    }
                                }
                                holder.valueText.setText(getCellText(currentTab, position, statement, statementType));
                            }
                        } else {
                            holder.valueText.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                        }
                        if (position != 0 && position != 11 && position != 19 && position != 24 && position != 28) {
                            // Key ratios pick compareData whenever TabFragment.buttonsHighlighted
                            // is set, whatever displayMode is. The statement cases also require
                            // displayMode != 2.
                            if (getCellText(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (position != 5 && position != 6 && position != 7 && position != 8 && position != 9 && position != 20 && position != 21
                                        && position != 22 && position != 23 && position != 25 && position != 26 && position != 27 && position != 28
                                        && position != 30) {
                                    if (getCellText(compareTab, position,
                                            (TabFragment.buttonsHighlighted ? compareData : statement), statementType).contains("-")) {
                                        holder.changeView.setTextColor(ColorPalette.downTextColor);
                                    } else if (getCellText(compareTab, position,
                                            (TabFragment.buttonsHighlighted ? compareData : statement), statementType).contains("+")) {
                                        holder.changeView.setTextColor(ColorPalette.upTextColor);
                                    } else {
                                        holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                    }
                                }
                                holder.changeView.setText(getCellText(compareTab, position,
                                        (TabFragment.buttonsHighlighted ? compareData : statement), statementType));
                            }
                        } else {
                            holder.changeView.setText("----");
                            holder.changeView.setTextColor(Color.BLACK);
                        }
                    } else if (!Quadetec.isUsMarket() && !SystemUtils.isHongKongMarket(symbol)) {
                        // Markets other than China, the US and Hong Kong use header rows 0, 13,
                        // 21, 27 and 35, which are titled in rgb(128, 42, 42) with "----" values.
                        holder.titleView.setText(keyRatioLabels[position]);
                        // section header rows
                        if (position != 0 && position != 13 && position != 21 && position != 27 && position != 35) {
                            holder.titleView.setTextColor(Color.BLACK);
                        } else {
                            holder.titleView.setTextColor(Color.rgb(128, 42, 42));
                        }
                        if (position != 0 && position != 13 && position != 21 && position != 27 && position != 35) {
                            if (getKeyRatioText(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                // The rows listed here keep neutralColorAlt. The remaining rows
                                // take down or up from a "-" or "+" in the text, and neutral when
                                // neither appears.
                                if (position != 5 && position != 6 && position != 7 && position != 8 && position != 9 && position != 12 && position != 22
                                        && position != 23 && position != 24 && position != 25 && position != 26 && position != 28 && position != 29
                                        && position != 30 && position != 31 && position != 32 && position != 33 && position != 34 && position != 37) {
                                    if (getKeyRatioText(currentTab, position, statement, statementType).contains("-")) {
                                        holder.valueText.setTextColor(ColorPalette.downTextColor);
                                    } else if (getKeyRatioText(currentTab, position, statement, statementType).contains("+")) {
                                        holder.valueText.setTextColor(ColorPalette.upTextColor);
                                    } else {
                                        holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                    }
                                }
                                holder.valueText.setText(getKeyRatioText(currentTab, position, statement, statementType));
                            }
                        } else {
                            holder.valueText.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                        }
                        if (position != 0 && position != 13 && position != 21 && position != 27 && position != 35) {
                            if (getKeyRatioText(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (position != 5 && position != 6 && position != 7 && position != 8 && position != 9 && position != 12 && position != 22
                                        && position != 23 && position != 24 && position != 25 && position != 26 && position != 28 && position != 29
                                        && position != 30 && position != 31 && position != 32 && position != 33 && position != 34 && position != 37) {
                                    if (getKeyRatioText(compareTab, position,
                                            (TabFragment.buttonsHighlighted ? compareData : statement), statementType).contains("-")) {
                                        holder.changeView.setTextColor(ColorPalette.downTextColor);
                                    } else if (getKeyRatioText(compareTab, position,
                                            (TabFragment.buttonsHighlighted ? compareData : statement), statementType).contains("+")) {
                                        holder.changeView.setTextColor(ColorPalette.upTextColor);
                                    } else {
                                        holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                    }
                                }
                                holder.changeView.setText(getKeyRatioText(compareTab, position,
                                        (TabFragment.buttonsHighlighted ? compareData : statement), statementType));
                            }
                        } else {
                            holder.changeView.setText("----");
                            holder.changeView.setTextColor(Color.BLACK);
                        }
                    } else {
                        // US and Hong Kong key ratios have no header rows, and getKeyRatioText
                        // takes no statementType. Text containing "-" is down. "0.0", "0.000" and
                        // "0.00%" count as zero and stay neutral, and any other text is up. For
                        // example, "1.25%" is up and "-0.5" is down.
                        holder.titleView.setText(keyRatioUsLabels[position]);
                        if (formatCell4(currentTab, position, statement).equals("----")) {
                            holder.valueText.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                        } else {
                            holder.valueText.setText(formatCell4(currentTab, position, statement));
                            if (formatCell4(currentTab, position, statement).contains("-")) {
                                holder.valueText.setTextColor(ColorPalette.downTextColor);
                            } else if (!formatCell4(currentTab, position, statement).equals("0.0")
                                    && !formatCell4(currentTab, position, statement).equals("0.000")
                                    && !formatCell4(currentTab, position, statement).equals("0.00%")) {
                                holder.valueText.setTextColor(ColorPalette.upTextColor);
                            } else {
                                holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                            }
                        }
                        if (formatCell4(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)).equals("----")) {
                            holder.changeView.setText("----");
                            holder.changeView.setTextColor(Color.BLACK);
                        } else {
                            holder.changeView.setText(formatCell4(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)));
                            if (formatCell4(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)).contains("-")) {
                                holder.changeView.setTextColor(ColorPalette.downTextColor);
                            } else if (!formatCell4(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)).equals("0.0")
                                    && !formatCell4(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)).equals("0.000")
                                    && !formatCell4(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)).equals("0.00%")) {
                                holder.changeView.setTextColor(ColorPalette.upTextColor);
                            } else {
                                holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                            }
                        }
                    }
                    // This uses the same precedence as the income case. The button shows only on
                    // the Taiwan market, for rows 1, 5, 6, 10 and 11. Rows 1, 10 and 11 get the
                    // curve drawable and rows 5 and 6 get the bar drawable.
                    if (position != 1 && position != 5 && position != 6 && position != 10 && position != 11 || !Quadetec.isTaiwanMarket()) {
                        holder.actionButton.setVisibility(View.GONE);
                    } else {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        if (position == 1 || position == 10 || position == 11) {
                            holder.actionButton.setBackgroundResource(AppResources.DrawableRes.finance_curve);
                        } else {
                            holder.actionButton.setBackgroundResource(AppResources.DrawableRes.finance_bar);
                        }
                        holder.actionButton.setTag(holder);
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RowHolder itemHolder = (RowHolder) v.getTag();
                                dataSource.chartLayout.setVisibility(View.VISIBLE);
                                dataSource.listLayout.setVisibility(View.GONE);
                                // Key ratios are matched by enum name string, the same way as the
                                // income statements. Positions other than 1, 5, 6, 10 and 11 never
                                // reach here, because the button is hidden for them.
                                if (statementType.name().equals("Key_Ratios") || statementType.name().equals("ACC_Key_Ratios")) {
                                    if (itemHolder.position == 1)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.GrossMargin, false);
                                    else if (itemHolder.position == 5)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.NetValue, false);
                                    else if (itemHolder.position == 6)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.RevPerShare, false);
                                    else if (itemHolder.position == 10)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.ReturnOnEquity, false);
                                    else if (itemHolder.position == 11)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.ReturnOnAssets, false);
                                    // Key-ratio chart titles index keyRatioLabels, the label array
                                    // of the branch for markets other than China, the US and Hong
                                    // Kong.
                                    dataSource.typeLabel.setText(keyRatioLabels[itemHolder.position] + " (" + getResources().getString(AppResources.StringRes.income_single) + ")");
                                } else if (statementType.name().equals("Combine_Key_Ratios") || statementType.name().equals("ACC_Combine_Key_Ratios")) {
                                    if (itemHolder.position == 1)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.GrossMargin, true);
                                    else if (itemHolder.position == 5)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.NetValue, true);
                                    else if (itemHolder.position == 6)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.RevPerShare, true);
                                    else if (itemHolder.position == 10)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.ReturnOnEquity, true);
                                    else if (itemHolder.position == 11)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.ReturnOnAssets, true);
                                    dataSource.typeLabel.setText(keyRatioLabels[itemHolder.position] + " (" + getResources().getString(AppResources.StringRes.combine) + getResources().getString(AppResources.StringRes.income_single) + ")");
                                }
                            }
                        });
                    }
                    // The highlighting runs after all texts and colors are set. The Taiwan header
                    // blanking inside it therefore overrides the "----" written above.
                    if (Quadetec.isTrendProduct()) {
                        highlightView(holder.titleView, true);
                        highlightView(holder.valueText, false);
                        highlightView(holder.changeView, false);
                        // section header rows show no values
                        if (Quadetec.isTaiwanMarket() && (position == 0 || position == 13 || position == 21 || position == 27 || position == 35)) {
                            holder.valueText.setText("");
                            holder.changeView.setText("");
                        }
                    }
                    break;
                }
                // Every StatementType constant is handled above. A new constant would land here
                // and leave the recycled row's previous texts and colors in place.
                default:
                    break;
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they do not stay attached to a row's data when the rows
            // change.
            return position;
        }
	}

	// Maps a calendar month from 1 to 12 to its quarter, for example 8 gives 3. Any other value
	// returns 0.
	public static int toQuarter(int month)
	{
		switch (month)
		{
			case 1:
			case 2:
			case 3:
				return 1;

			case 4:
			case 5:
			case 6:
				return 2;

			case 7:
			case 8:
			case 9:
				return 3;

			case 10:
			case 11:
			case 12:
				return 4;

			default:
				return 0;
		}
	}
	
	public RelativeLayout getTableRow4Relative()
	{
		return rootLayout;
	}
    MainButton primaryButton;
    MainButton secondaryButton;
    private List<String> periodList = nameList;

}
