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
    private static int periodOffset = 0; // 期間偏移
    /**
     * dateIndex, tabIndex, displayMode and selectedTab have no initializer, so they start at
     * Java's default of 0. That matches periodOffset's explicit 0. compactMode starts false by
     * default.
     */
    private static int dateIndex; // 日期索引
    private static int tabIndex; // Tab 索引
    /**
     * Public and mutable, so other classes can change it while a view is showing, and every
     * instance sees the change.
     */
    public static boolean compactMode; // 精簡模式
    private static int displayMode; // 顯示模式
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
    private androidx.appcompat.app.d dialog;
    private RelativeLayout rootLayout;

    // ========== 財務報表標籤 ==========

    // 資產負債表 (國內)
    private String[] balanceSheetLabels = {
            Quadetec.aA().getString(StringRes.bs01),
            Quadetec.aA().getString(StringRes.bs02),
            Quadetec.aA().getString(StringRes.bs03),
            Quadetec.aA().getString(StringRes.bs04),
            Quadetec.aA().getString(StringRes.bs05),
            Quadetec.aA().getString(StringRes.bs06),
            Quadetec.aA().getString(StringRes.bs07),
            Quadetec.aA().getString(StringRes.bs08),
            Quadetec.aA().getString(StringRes.bs09),
            Quadetec.aA().getString(StringRes.bs10),
            Quadetec.aA().getString(StringRes.bs11),
            Quadetec.aA().getString(StringRes.bs12),
            Quadetec.aA().getString(StringRes.bs13),
            Quadetec.aA().getString(StringRes.bs14),
            Quadetec.aA().getString(StringRes.bs15),
            Quadetec.aA().getString(StringRes.bs16) };

    // 資產負債表 (美股)
    private String[] balanceSheetUsLabels = {
            Quadetec.aA().getString(StringRes.bs_us01),
            Quadetec.aA().getString(StringRes.bs_us02),
            Quadetec.aA().getString(StringRes.bs_us03),
            Quadetec.aA().getString(StringRes.bs_us04),
            Quadetec.aA().getString(StringRes.bs_us05),
            Quadetec.aA().getString(StringRes.bs_us06),
            Quadetec.aA().getString(StringRes.bs_us07),
            Quadetec.aA().getString(StringRes.bs_us08),
            Quadetec.aA().getString(StringRes.bs_us09),
            Quadetec.aA().getString(StringRes.bs_us10),
            Quadetec.aA().getString(StringRes.bs_us11),
            Quadetec.aA().getString(StringRes.bs_us12),
            Quadetec.aA().getString(StringRes.bs_us13),
            Quadetec.aA().getString(StringRes.bs_us14),
            Quadetec.aA().getString(StringRes.bs_us15),
            Quadetec.aA().getString(StringRes.bs_us16),
            Quadetec.aA().getString(StringRes.bs_us17),
            Quadetec.aA().getString(StringRes.bs_us18),
            Quadetec.aA().getString(StringRes.bs_us19),
            Quadetec.aA().getString(StringRes.bs_us20),
            Quadetec.aA().getString(StringRes.bs_us21),
            Quadetec.aA().getString(StringRes.bs_us22),
            Quadetec.aA().getString(StringRes.bs_us24),
            Quadetec.aA().getString(StringRes.bs_us25),
            Quadetec.aA().getString(StringRes.bs_us28),
            Quadetec.aA().getString(StringRes.bs_us29),
            Quadetec.aA().getString(StringRes.bs_us30),
            Quadetec.aA().getString(StringRes.bs_us31),
            Quadetec.aA().getString(StringRes.bs_us32),
            Quadetec.aA().getString(StringRes.bs_us33) };

    // 合併資產負債表
    private String[] combineBalanceSheetLabels = {
            Quadetec.aA().getString(StringRes.bs01),
            Quadetec.aA().getString(StringRes.bs02),
            Quadetec.aA().getString(StringRes.bs03),
            Quadetec.aA().getString(StringRes.bs04),
            Quadetec.aA().getString(StringRes.bs05),
            Quadetec.aA().getString(StringRes.bs06),
            Quadetec.aA().getString(StringRes.bs07),
            Quadetec.aA().getString(StringRes.bs08),
            Quadetec.aA().getString(StringRes.bs09),
            Quadetec.aA().getString(StringRes.bs10),
            Quadetec.aA().getString(StringRes.bs11),
            Quadetec.aA().getString(StringRes.bs12),
            Quadetec.aA().getString(StringRes.bs13),
            Quadetec.aA().getString(StringRes.bs14),
            Quadetec.aA().getString(StringRes.bs15),
            Quadetec.aA().getString(StringRes.bs16) };

    // 損益表 (國內)
    private String[] incomeLabels = {
            Quadetec.aA().getString(StringRes.income01),
            Quadetec.aA().getString(StringRes.income02),
            Quadetec.aA().getString(StringRes.income03),
            Quadetec.aA().getString(StringRes.income04),
            Quadetec.aA().getString(StringRes.income05),
            Quadetec.aA().getString(StringRes.income06),
            Quadetec.aA().getString(StringRes.income07),
            Quadetec.aA().getString(StringRes.income08),
            Quadetec.aA().getString(StringRes.income09),
            Quadetec.aA().getString(StringRes.income10),
            Quadetec.aA().getString(StringRes.income11),
            Quadetec.aA().getString(StringRes.income12),
            Quadetec.aA().getString(StringRes.income13),
            Quadetec.aA().getString(StringRes.income14),
            Quadetec.aA().getString(StringRes.income15),
            Quadetec.aA().getString(StringRes.income16) };

    // 損益表 (美股)
    private String[] incomeUsLabels = {
            Quadetec.aA().getString(StringRes.income_us01),
            Quadetec.aA().getString(StringRes.income_us02),
            Quadetec.aA().getString(StringRes.income_us03),
            Quadetec.aA().getString(StringRes.income_us04),
            Quadetec.aA().getString(StringRes.income_us05),
            Quadetec.aA().getString(StringRes.income_us06),
            Quadetec.aA().getString(StringRes.income_us07),
            Quadetec.aA().getString(StringRes.income_us08),
            Quadetec.aA().getString(StringRes.income_us09),
            Quadetec.aA().getString(StringRes.income_us10),
            Quadetec.aA().getString(StringRes.income_us11),
            Quadetec.aA().getString(StringRes.income_us12),
            Quadetec.aA().getString(StringRes.income_us13),
            Quadetec.aA().getString(StringRes.income_us14),
            Quadetec.aA().getString(StringRes.income_us15),
            Quadetec.aA().getString(StringRes.income_us16),
            Quadetec.aA().getString(StringRes.income_us17),
            Quadetec.aA().getString(StringRes.income_us18),
            Quadetec.aA().getString(StringRes.income_us20) };

    // 合併損益表
    private String[] combineIncomeLabels = {
            Quadetec.aA().getString(StringRes.income01),
            Quadetec.aA().getString(StringRes.income02),
            Quadetec.aA().getString(StringRes.income03),
            Quadetec.aA().getString(StringRes.income04),
            Quadetec.aA().getString(StringRes.income05),
            Quadetec.aA().getString(StringRes.income06),
            Quadetec.aA().getString(StringRes.income07),
            Quadetec.aA().getString(StringRes.income08),
            Quadetec.aA().getString(StringRes.income09),
            Quadetec.aA().getString(StringRes.income10),
            Quadetec.aA().getString(StringRes.income11) };

    // 現金流量表 (國內)
    private String[] cashFlowLabels = {
            Quadetec.aA().getString(StringRes.cf01),
            Quadetec.aA().getString(StringRes.cf02),
            Quadetec.aA().getString(StringRes.cf03),
            Quadetec.aA().getString(StringRes.cf04),
            Quadetec.aA().getString(StringRes.cf05),
            Quadetec.aA().getString(StringRes.cf06),
            Quadetec.aA().getString(StringRes.cf07),
            Quadetec.aA().getString(StringRes.cf08),
            Quadetec.aA().getString(StringRes.cf09),
            Quadetec.aA().getString(StringRes.cf10),
            Quadetec.aA().getString(StringRes.cf11),
            Quadetec.aA().getString(StringRes.cf12),
            Quadetec.aA().getString(StringRes.cf13),
            Quadetec.aA().getString(StringRes.cf14),
            Quadetec.aA().getString(StringRes.cf15),
            Quadetec.aA().getString(StringRes.cf16),
            Quadetec.aA().getString(StringRes.cf17),
            Quadetec.aA().getString(StringRes.cf18),
            Quadetec.aA().getString(StringRes.cf19),
            Quadetec.aA().getString(StringRes.cf20),
            Quadetec.aA().getString(StringRes.cf21),
            Quadetec.aA().getString(StringRes.cf22),
            Quadetec.aA().getString(StringRes.cf23),
            Quadetec.aA().getString(StringRes.cf24),
            Quadetec.aA().getString(StringRes.cf25) };

    // 現金流量表 (美股)
    private String[] cashFlowUsLabels = {
            Quadetec.aA().getString(StringRes.cf_us01),
            Quadetec.aA().getString(StringRes.cf_us02),
            Quadetec.aA().getString(StringRes.cf_us03),
            Quadetec.aA().getString(StringRes.cf_us04),
            Quadetec.aA().getString(StringRes.cf_us05),
            Quadetec.aA().getString(StringRes.cf_us06),
            Quadetec.aA().getString(StringRes.cf_us07),
            Quadetec.aA().getString(StringRes.cf_us08),
            Quadetec.aA().getString(StringRes.cf_us09),
            Quadetec.aA().getString(StringRes.cf_us10),
            Quadetec.aA().getString(StringRes.cf_us11),
            Quadetec.aA().getString(StringRes.cf_us12),
            Quadetec.aA().getString(StringRes.cf_us13),
            Quadetec.aA().getString(StringRes.cf_us14),
            Quadetec.aA().getString(StringRes.cf_us15),
            Quadetec.aA().getString(StringRes.cf_us16),
            Quadetec.aA().getString(StringRes.cf_us17),
            Quadetec.aA().getString(StringRes.cf_us18),
            Quadetec.aA().getString(StringRes.cf_us19) };

    // 單位標籤
    private String[] unitLabels = {
            Quadetec.aA().getString(StringRes.cf_cn10),
            Quadetec.aA().getString(StringRes.cf_cn16),
            Quadetec.aA().getString(StringRes.cf_cn20) };

    // 重要財務比率 (國內)
    private String[] keyRatioLabels = {
            Quadetec.aA().getString(StringRes.key_ratio01),
            Quadetec.aA().getString(StringRes.key_ratio02),
            Quadetec.aA().getString(StringRes.key_ratio03),
            Quadetec.aA().getString(StringRes.key_ratio04),
            Quadetec.aA().getString(StringRes.key_ratio05),
            Quadetec.aA().getString(StringRes.key_ratio06),
            Quadetec.aA().getString(StringRes.key_ratio07),
            Quadetec.aA().getString(StringRes.key_ratio08),
            Quadetec.aA().getString(StringRes.key_ratio09),
            Quadetec.aA().getString(StringRes.key_ratio10),
            Quadetec.aA().getString(StringRes.key_ratio11),
            Quadetec.aA().getString(StringRes.key_ratio12),
            Quadetec.aA().getString(StringRes.key_ratio13),
            Quadetec.aA().getString(StringRes.key_ratio14),
            Quadetec.aA().getString(StringRes.key_ratio15),
            Quadetec.aA().getString(StringRes.key_ratio16),
            Quadetec.aA().getString(StringRes.key_ratio17),
            Quadetec.aA().getString(StringRes.key_ratio18),
            Quadetec.aA().getString(StringRes.key_ratio19),
            Quadetec.aA().getString(StringRes.key_ratio20),
            Quadetec.aA().getString(StringRes.key_ratio21),
            Quadetec.aA().getString(StringRes.key_ratio22),
            Quadetec.aA().getString(StringRes.key_ratio23),
            Quadetec.aA().getString(StringRes.key_ratio24),
            Quadetec.aA().getString(StringRes.key_ratio25),
            Quadetec.aA().getString(StringRes.key_ratio26),
            Quadetec.aA().getString(StringRes.key_ratio27),
            Quadetec.aA().getString(StringRes.key_ratio28),
            Quadetec.aA().getString(StringRes.key_ratio29),
            Quadetec.aA().getString(StringRes.key_ratio30),
            Quadetec.aA().getString(StringRes.key_ratio31),
            Quadetec.aA().getString(StringRes.key_ratio32),
            Quadetec.aA().getString(StringRes.key_ratio33),
            Quadetec.aA().getString(StringRes.key_ratio34),
            Quadetec.aA().getString(StringRes.key_ratio35),
            Quadetec.aA().getString(StringRes.key_ratio36),
            Quadetec.aA().getString(StringRes.key_ratio37),
            Quadetec.aA().getString(StringRes.key_ratio38) };

    // 重要財務比率 (美股)
    private String[] keyRatioUsLabels = {
            Quadetec.aA().getString(StringRes.key_ratious01),
            Quadetec.aA().getString(StringRes.key_ratious02),
            Quadetec.aA().getString(StringRes.key_ratious03),
            Quadetec.aA().getString(StringRes.key_ratious04),
            Quadetec.aA().getString(StringRes.key_ratious05),
            Quadetec.aA().getString(StringRes.key_ratious06),
            Quadetec.aA().getString(StringRes.key_ratious07),
            Quadetec.aA().getString(StringRes.key_ratious08),
            Quadetec.aA().getString(StringRes.key_ratious09),
            Quadetec.aA().getString(StringRes.key_ratious10),
            Quadetec.aA().getString(StringRes.key_ratious11),
            Quadetec.aA().getString(StringRes.key_ratious12),
            Quadetec.aA().getString(StringRes.key_ratious13),
            Quadetec.aA().getString(StringRes.key_ratious14),
            Quadetec.aA().getString(StringRes.key_ratious15) };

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

}
