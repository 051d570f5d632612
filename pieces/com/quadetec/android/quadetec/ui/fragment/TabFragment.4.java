/*
 * Inflates the stock menu screen and, in one long onCreateView pass, binds its tab buttons, chart
 * toolbar, stock selectors and section layouts, sending most clicks to the shared
 * tabClickListener. The pass first binds the toolbar views from one of two id sets, chosen by the
 * trend-product check, and then binds the views common to both products. Static flags shared by
 * every instance (hideDrawTools, showChartNote, enableCache, dayNightFlag) and the product and
 * market checks decide which views are visible. The default item from PortfolioManager drives the
 * add-to-portfolio layout, the saved-trend-line icon and the choice between warrant and normal tab
 * labels. Later blocks overwrite visibility that earlier blocks set, so the order of the blocks
 * decides what is shown, and loadCurrentStock runs last.
 */
package com.quadetec.android.quadetec.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.candlestick.ExplanationActivity;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.chart.ConditionItem;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MainLinearButton;
import com.quadetec.android.quadetec.ui.util.Q98HalfImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the stock menu screen: the title bar, the stock selector, the chart toolbar and the tab
 * rows for the technical, basic, bargaining-chip, warrant and news sections. The trend product
 * binds a separate set of view ids and restyles most of them.
 */
public class TabFragment extends Fragment {
    /**
     * The static flags below are shared by every instance of this fragment and keep their values
     * when the view is recreated.
     */
    public static boolean showVolume;
    /**
     * Only written here, and only in the trend product (set to 6). It is static, so once set it
     * stays 6 for the life of the process.
     */
    private static int barginSubIndex = 0;
    /**
     * Read only by trend-product code in onCreateView. True hides the cut chart button, the
     * previous-chart button and their two dividers. False makes all four visible.
     */
    public static boolean hideDrawTools = false;
    /**
     * Checked once per view creation. The title bar gets its question listener only when this is
     * true and the product is not the trend product, so turning it on later does not add the
     * listener to a view that already exists.
     */
    public static boolean showChartNote = false;
    /**
     * True shows the previous-chart and back buttons, and in the trend product also the
     * multi-chart message divider and the paint divider. False hides the back button and, in the
     * trend product, the message divider; the previous-chart button keeps whatever visibility it
     * already had.
     */
    public static boolean enableCache = true;
    /**
     * Read here only while the trend product sets up dayNightImage. onCreateView never writes it,
     * so the icon shows whatever value the flag holds when the view is created.
     */
    public static boolean dayNightFlag = true;
    /**
     * Bound from a trend_ id or a plain id depending on the product. The trend product alone
     * replaces its icon and gives it the title_block background.
     */
    Q98HalfImageButton compareButton;
    /**
     * Unlike the other toolbar buttons, this one is wired to compareRefClickListener, so
     * tabClickListener does not receive its clicks.
     */
    Q98HalfImageButton compareRefButton;
    /**
     * Bound from a shared id for both products. Of the market rules at the end of onCreateView,
     * the Taiwan branch shows it and the US/China branch hides it. The warrant and isQ98FProduct
     * branches leave the layout's visibility unchanged.
     */
    Q98HalfImageButton highLowButton;
    /**
     * Clicks go to tabClickListener for both products. Only the trend product changes its text
     * color and the background of the divider next to it.
     */
    Button cdpButton;
    public Button avlButton;
    /**
     * Its click listener is noOpClick. It is hidden in the Taiwan branch and in the US and Chinese
     * markets, and left at the layout's visibility otherwise.
     */
    public Button searchWarrantsButton;
    /**
     * Assigned only in the trend branch of onCreateView, which also forces it visible and attaches
     * tabClickListener. Outside the trend product this method leaves the field unset.
     */
    public ImageView dayNightImage;
    public ImageView addPortfolioImage;
    /**
     * Bound and made visible only in the trend product. The other product leaves both the field
     * and the view as the layout defines them.
     */
    public ImageView rotateIcon;
    public ImageView techAddPortfolioImage;
    /**
     * The day, week, month and cut chart buttons come from product-specific ids, and all four send
     * their clicks to tabClickListener. In the trend product, hideDrawTools decides the visibility
     * of cutChartButton.
     */
    MainButton dayChartButton;
    MainButton weekChartButton;
    MainButton monthChartButton;
    MainButton cutChartButton;
    /**
     * The trend-line versions of the chart buttons come from shared ids, so both products bind
     * them the same way and wire them to the same tabClickListener.
     */
    MainButton dayChartTrendLineButton;
    MainButton weekChartTrendLineButton;
    MainButton monthChartTrendLineButton;
    MainButton cutChartTrendLineButton;
    /**
     * The text field button. It is visible only outside the trend product and outside the US
     * market, where mainImageButton is hidden in its place. A warrant under isQ98FProduct hides it
     * as well.
     */
    public MainButton chartExtraButton;
    /**
     * Basic-data buttons. In the trend product their sizes depend on the market: weights are
     * changed in the US markets, and fixed pixel widths are computed from the screen width
     * elsewhere.
     */
    MainButton companyButton;
    MainButton incomeButton;
    MainButton epsButton;
    MainButton exDividendButton;
    MainButton bullBearButton;
    MainButton inventoryButton;
    MainButton financingButton;
    Fragment specialFragment;
    TitleBar titleBar;
    /**
     * In the trend product it gets the title_block background, and the visibility of its divider
     * follows enableCache.
     */
    Button multiChartMsgButton;
    /**
     * The tred section container. Of the section containers set in onCreateView, it is the only
     * one visible right after creation.
     */
    LinearLayout dailyRow;
    TableRow dailyTableRow;
    /**
     * Looked up twice in onCreateView from the same id. Only the trend product makes it visible,
     * paints it red and gives it a fixed row height.
     */
    TableRow tredTableRow3;
    /**
     * The trend product hides both technical rows and shows chartRow in their place. The other
     * product leaves all three rows at the layout's visibility.
     */
    TableRow techTableRow1;
    TableRow techTableRow2;
    TableRow chartRow;
    /**
     * Technical section container. It is public and starts hidden on each view creation.
     */
    public LinearLayout detailLayout;
    LinearLayout basicLayout;
    FontFitTextView dividendsText;
    LinearLayout bargainingLayout;
    LinearLayout warrantAnalysisLayout;
    LinearLayout newsLayout;
    public LinearLayout trendLineLayout;
    /**
     * Bound for both products from a shared id. Only the trend product sets its background color.
     */
    public LinearLayout chartLayout;
    ImageView delayClose;
    public RelativeLayout codeLayout;
    public RelativeLayout codeLayoutTrend;
    /**
     * Gets commoditySelectorClick only outside the trend product. In the trend product it gets a
     * title_block background and no click listener from this method.
     */
    MainLinearButton stockButton;
    /**
     * No click listener is set on it here. The trend product changes only its background.
     */
    MainLinearButton stockHorButton;
    public MainLinearButton stockTrendLineButton;
    /**
     * checkBox2 through checkBox8 are public and are bound from shared ids for both products.
     */
    public CheckBox checkBox2;
    MainButton actionButton;
    MainButton mainThreeButton;
    MainButton stockerButton;
    MainButton mainAnalysis;
    MainButton mainPriceButton;
    public ImageView showTrendLineImage;
    MainButton relatedNewsButton;
    Button warrantSumButton;
    Button warrantIvAnalysisButton;
    Button warrantMainButton;
    Q98HalfImageButton backButton;
    /**
     * In the trend product chartPrevButton is bound to the paint id and chartNextButton to the
     * eraser id, and chartNextButton is then hidden. Both use tabClickListener.
     */
    public Q98ImageButton chartPrevButton;
    public Q98ImageButton chartNextButton;
    public Q98ImageButton deduseButton;
    public Q98ImageButton reduceButton;
    /**
     * Bound only in the trend product. It starts selected with the white save drawable when
     * hasSavedTrendline reports a saved line for the default item, and otherwise keeps the
     * layout's drawable and state.
     */
    public ImageView saveTrendLineImage;
    /**
     * Shown in the trend product and in the US market, and hidden elsewhere in place of
     * chartExtraButton. In the trend product it rests at alpha 150.
     */
    public Q98ImageMainButton mainImageButton;
    TextView stockName;
    TextView stockId;
    TextView stockNameTrendLine;
    TextView stockIdTrendLine;
    TextView titleText;
    TextView stockNameHor;
    TextView stockIdHor;
    /**
     * Both add-to-portfolio text labels are bound only in the trend product, where they are hidden
     * and then given the shared text color list.
     */
    TextView techAddPortfolioText;
    TextView trendAddPortfolioText;
    TableRow detailRow;
    LinearLayout.LayoutParams dailyLayoutParams;
    /**
     * Seven quarters of the q98 row height, with truncation applied before the multiply. It is
     * rebuilt on every view creation.
     */
    LinearLayout.LayoutParams tallRowParams;
    /**
     * Refreshed from the default item at the top of onCreateView. The warrant label logic in that
     * method reads its own local lookup, currentInfo, and not this field.
     */
    CommodityRepository stockInfo;
    /**
     * Created in onCreateView after loadPreferences has run and after most views are bound. It
     * edits the activity's private preferences.
     */
    SharedPreferences.Editor preferencesEditor;
    /**
     * Assigned right after loadPreferences, so loadPreferences runs before this field is set on a
     * fragment's first view creation.
     */
    public Activity activity;
    /**
     * These hold the income and ex-dividend buttons' own params objects. Changing a field on
     * incomeParams changes the income button's layout, and after the isQ98FProduct branch it also
     * changes the ex-dividend and financing buttons.
     */
    LinearLayout.LayoutParams incomeParams;
    LinearLayout.LayoutParams exParams;
    /**
     * In the trend product it gets new match-parent/wrap-content params with a top margin and the
     * title_block background. Elsewhere it keeps the layout's values.
     */
    HorizontalScrollView horScrollView;
    public CheckBox checkBox3;
    public CheckBox checkBox4;
    public CheckBox checkBox5;
    public CheckBox checkBox6;
    public CheckBox checkBox7;
    public CheckBox checkBox8;
    /**
     * This field and the divider and layout fields down to deduseDivider, except the two
     * add-to-portfolio layouts, are bound only in trend-product code and used only there. Outside
     * the trend product they stay unset.
     */
    LinearLayout reduceDivider;
    /**
     * Both add-to-portfolio layouts are bound from product-specific ids, made visible and given
     * portfolioAddClick. addPortfolioLayout is then hidden again according to portfolio membership
     * and the warrant-product check.
     */
    public LinearLayout techAddPortfolioLayout;
    public LinearLayout addPortfolioLayout;
    LinearLayout communityUpRefDivider;
    LinearLayout buttonRefDivider;
    LinearLayout compareDivider;
    LinearLayout compareRefDivider;
    LinearLayout cdpDivider;
    LinearLayout avlDivider;
    LinearLayout tredDivider;
    LinearLayout detailDivider;
    LinearLayout priceDivider;
    LinearLayout techAddPortfolioDivider;
    LinearLayout showTrendLineDivider;
    LinearLayout dayChartDivider;
    LinearLayout weekChartDivider;
    LinearLayout monthChartDivider;
    LinearLayout mainLinearLayout;
    LinearLayout trendLineLayoutDivider;
    LinearLayout fieldDivider;
    LinearLayout communityDivider;
    LinearLayout communityUpDivider;
    LinearLayout communityDownDivider;
    LinearLayout multiChartDivider;
    LinearLayout multiChartMsgDivider;
    LinearLayout paintDivider;
    LinearLayout cutDivider;
    LinearLayout eraserDivider;
    LinearLayout deduseDivider;
    Fragment dividendFragment;
    /**
     * Bound from the communuty_up_button_ref id, with mainButton below bound from the down id, for
     * both products. In the trend product both get the shared text color list and a bold typeface.
     */
    private MainButton leftToolButton;
    private MainButton mainButton;
    private MainButton communityUpButton;
    private MainButton communityDownButton;
    /**
     * chartTabsLeft is assigned only in the trend product when hasChannelNav holds, and adamButton
     * only there when hasChannelTabs holds. Otherwise they stay unset.
     */
    private MainButton chartTabsLeft;
    private MainButton adamButton;
    Fragment basicFragment;
    /**
     * Its layout params change with the case. The trend product's US branches set its weight to 1.
     * A warrant under isQ98FProduct replaces its params with weight 5, and any other commodity
     * under isQ98FProduct replaces them with weight 1.
     */
    MainButton immediateButton;
    MainButton technologyButton;
    /**
     * The warrant branch changes its text, size and padding, and other commodities get the normal
     * basic label. Under isQ98FProduct a warrant hides it.
     */
    FontFitTextView basicText;
    FontFitTextView reportText;
    /**
     * Its label depends on warrant status and screen size, but isNewsForTaiwan alone sets its
     * final visibility at the end of onCreateView.
     */
    MainButton newsButton;
    /**
     * Its visibility passes through several blocks. A warrant under isQ98FProduct hides it, any
     * other commodity there shows it, the Taiwan branch shows it, and the US and Chinese markets
     * hide it. The last block that applies wins.
     */
    MainButton bargainingChipButton;
    Button tredButton;
    Button detailButton;
    /**
     * Public and bound from a shared id. Outside the US and Chinese markets, isQ98FProduct hides
     * it.
     */
    public Button distributeButton;
    Button priceButton;
    List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Read once, when the fragment object is constructed. stockInfo at the top of onCreateView
     * reads the default item again at view creation, so the two can refer to different items if
     * the default changes in between.
     */
    private String currentStockId = PortfolioManager.getDefaultItem();
    /**
     * Gives searchWarrantsButton a click listener that does nothing, so the button still takes the
     * click but has no action.
     */
    public View.OnClickListener noOpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Attached to checkBox2 through checkBox8. It does nothing on change; the boxes only keep
     * their own checked state.
     */
    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    }

    /**
     * Sets up the screen in a fixed order. It loads preferences, binds the product-specific views,
     * binds the shared views and listeners, and applies visibility from the static flags. It then
     * builds layout params and chart conditions, restyles for the trend product, sets the warrant
     * or normal labels, applies the market rules and calls loadCurrentStock. A later block can
     * overwrite visibility that an earlier one set, so moving a block changes what is shown. The
     * inflated root view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a request to the VM to collect garbage before the large layout is inflated. The
        // runtime may ignore it, and nothing below depends on it.
        System.gc();

        // May be null when the repository has no entry for the default item. onCreateView does not
        // dereference this field after the assignment.
        stockInfo = CommodityRepository.StockInfoFactory.get(PortfolioManager.getDefaultItem());
        Configuration config= getResources().getConfiguration();
        // smallestScreenWidthDp is the device's shorter side in dp and does not change with
        // rotation. Only the warrant label sizing further down reads it, matching 360 exactly or
        // 600 and above.
        int smallestScreenWidthDp = config.smallestScreenWidthDp;

        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself. Attaching it here as well would give the view a parent twice.
        View view = inflater.inflate(AppResources.LayoutRes.layout_stockmenue,
                container, false);
        // Runs before showVolume is set and before any static flag is read below, so a value it
        // stores in those flags is seen by this pass.
        loadPreferences();
        // Set to true on every view creation, after loadPreferences has run.
        showVolume = true;
        activity = getActivity();

        // the trend product uses its own set of view ids
        if (Quadetec.isTrendProduct()) {
            // Fixed to 6 for the trend product only; the other branch leaves the static value as
            // it was.
            barginSubIndex = 6;
            tredButton = (Button) view.findViewById(AppResources.IdRes.trend_tred);
            detailButton = (Button) view.findViewById(AppResources.IdRes.trend_detail);
            priceButton = (Button) view.findViewById(AppResources.IdRes.trend_price);
            // The trend ids for leftToolButton and mainButton end in _ref. Both buttons later get
            // tabClickListener, and in this product also bold styling.
            leftToolButton = (MainButton) view.findViewById(AppResources.IdRes.trend_communuty_up_button_ref);
            mainButton = (MainButton) view.findViewById(AppResources.IdRes.trend_communuty_down_button_ref);
            compareButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.trend_tred_compard);
            compareRefButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.trend_tred_compard_ref);
            // Only the trend branch replaces these icons; the other branch keeps whatever the
            // layout defines.
            compareButton.setImageResource(AppResources.DrawableRes.tachart_doubleline_q98);
            compareRefButton.setImageResource(AppResources.DrawableRes.search_icon_white);
            cdpButton = (Button) view.findViewById(AppResources.IdRes.trend_cdp);
            avlButton = (Button) view.findViewById(AppResources.IdRes.trend_AVL);
            dayChartButton = (MainButton) view.findViewById(AppResources.IdRes.trend_daychart);
            weekChartButton = (MainButton) view.findViewById(AppResources.IdRes.trend_weekchart);
            monthChartButton = (MainButton) view.findViewById(AppResources.IdRes.trend_monthchart);
            cutChartButton = (MainButton) view.findViewById(AppResources.IdRes.trend_cutchart);
            chartExtraButton = (MainButton) view.findViewById(AppResources.IdRes.trend_field);
            mainImageButton = (Q98ImageMainButton) view.findViewById(AppResources.IdRes.trend_field_pattern);
            communityUpButton = (MainButton) view.findViewById(AppResources.IdRes.trend_communuty_up_button);
            communityDownButton = (MainButton) view.findViewById(AppResources.IdRes.trend_communuty_down_button);
            backButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.trend_ib_multchart);
            multiChartMsgButton = (Button) view.findViewById(AppResources.IdRes.trend_tv_mutledchartmsg);
            chartPrevButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.trend_ib_paint);
            chartNextButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.trend_ib_easer);
            // The trend product has no next-chart button, and eraserDivider below is hidden to
            // match.
            chartNextButton.setVisibility(View.GONE);
            deduseButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.trend_ib_deduse);
            reduceButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.trend_ib_reduce);
            saveTrendLineImage = (ImageView) view.findViewById(AppResources.IdRes.trend_savetrendline);
            // Clicks go to the shared tabClickListener, which receives this view and so can tell
            // it apart from the other buttons. The selection set just below is only the starting
            // state.
            saveTrendLineImage.setOnClickListener(tabClickListener);
            // The save icon starts in the selected state, with the white drawable, only when a
            // trend line is already saved for the default item.
            if (hasSavedTrendline(PortfolioManager.getDefaultItem())) {
                saveTrendLineImage.setSelected(true);
                saveTrendLineImage.setImageResource(AppResources.DrawableRes.save_white);
            }
            // Only the back, previous and next buttons get applyTouchAlpha. The deduse and reduce
            // buttons get a fixed alpha instead.
            backButton.applyTouchAlpha();
            chartPrevButton.applyTouchAlpha();
            chartNextButton.applyTouchAlpha();
            // Alpha is on a 0 to 255 scale, so 150 draws these two buttons partly transparent.
            deduseButton.setAlpha(150);
            reduceButton.setAlpha(150);

            // Starts selected on every view creation in the trend product, whatever state it had
            // in an earlier view.
            showTrendLineImage = (ImageView) view.findViewById(AppResources.IdRes.trend_showtrendline);
            showTrendLineImage.setOnClickListener(tabClickListener);
            showTrendLineImage.setSelected(true);

            // Both labels start hidden here. The trend styling block still gives them the shared
            // text color list, so showing them later needs no further styling.
            techAddPortfolioText = (TextView) view.findViewById(AppResources.IdRes.tech_add_portfolio_text);
            techAddPortfolioText.setVisibility(View.GONE);
            trendAddPortfolioText = (TextView) view.findViewById(AppResources.IdRes.trend_add_portfolio_text);
            trendAddPortfolioText.setVisibility(View.GONE);
            // Forced visible, with its icon chosen once from dayNightFlag. onCreateView does not
            // update the icon afterwards.
            dayNightImage = (ImageView) view.findViewById(AppResources.IdRes.trend_day_night_switch);
            dayNightImage.setVisibility(View.VISIBLE);
            dayNightImage.setOnClickListener(tabClickListener);
            // A true flag shows the moon icon and a false flag shows the sun icon.
            if (!dayNightFlag) {
                dayNightImage.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.day_night_sun));
            } else {
                dayNightImage.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.day_night_moon));
            }

            // The trend product binds the add-to-portfolio image and layout from trend and tech
            // ids. The else branch uses pattern ids for the same four fields.
            addPortfolioImage = (ImageView) view.findViewById(AppResources.IdRes.trend_add_portfolio);
            addPortfolioLayout = (LinearLayout) view.findViewById(AppResources.IdRes.trend_add_portfolio_layout);
            techAddPortfolioImage = (ImageView) view.findViewById(AppResources.IdRes.tech_add_portfolio);
            techAddPortfolioLayout = (LinearLayout) view.findViewById(AppResources.IdRes.tech_add_portfolio_layout);
            immediateButton = (MainButton) view.findViewById(AppResources.IdRes.technology);
            technologyButton = (MainButton) view.findViewById(AppResources.IdRes.immediate);
            // From here down, the dividers are bound only in this branch. Every later use of these
            // fields is therefore inside a trend-product check.
            fieldDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_field);
            communityDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_communuty_button);
            communityUpDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_communuty_up_button);
            communityDownDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_communuty_down_button);
            multiChartDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_ib_multchart);
            multiChartMsgDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_tv_mutledchartmsg);
            paintDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_ib_paint);
            cutDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_cut);
            eraserDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_ib_easer);
            eraserDivider.setVisibility(View.GONE);
            deduseDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_ib_deduse);
            reduceDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_ib_reduce);
            communityUpRefDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_communuty_up_button_ref);
            buttonRefDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_button_ref);
            compareDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_tred_compard);
            compareRefDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_tred_compard_ref);
            cdpDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_cdp);
            avlDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_AVL);
            tredDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_tred);
            detailDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_detail);
            priceDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_price);
            techAddPortfolioDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_tech_add_portfolio);
            showTrendLineDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_showtrendline);
            dayChartDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_daychart);
            weekChartDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_weekchart);
            monthChartDivider = (LinearLayout) view.findViewById(AppResources.IdRes.dividing_line_trend_monthchart);
            // Forced visible only in this branch. The other product neither binds the field nor
            // changes the view.
            rotateIcon = (ImageView) view.findViewById(AppResources.IdRes.rotate_icon);
            rotateIcon.setVisibility(View.VISIBLE);
            // Bound and given tabClickListener only in the trend product. The trend styling block
            // later makes it visible in the US markets and leaves it at the layout's visibility
            // otherwise.
            dividendsText = (FontFitTextView) view.findViewById(AppResources.IdRes.dividends);
            dividendsText.setOnClickListener(tabClickListener);

        } else {
            // The non-trend ids. The compare buttons keep their layout icons, and this branch
            // binds no save, show-trend-line, day/night, rotate or divider view.
            tredButton = (Button) view.findViewById(AppResources.IdRes.tred);
            detailButton = (Button) view.findViewById(AppResources.IdRes.detail);
            priceButton = (Button) view.findViewById(AppResources.IdRes.price);
            leftToolButton = (MainButton) view.findViewById(AppResources.IdRes.communuty_up_button_ref);
            mainButton = (MainButton) view.findViewById(AppResources.IdRes.communuty_down_button_ref);
            compareButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.tred_compard);
            compareRefButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.tred_compard_ref);
            cdpButton = (Button) view.findViewById(AppResources.IdRes.cdp);
            avlButton = (Button) view.findViewById(AppResources.IdRes.AVL);
            dayChartButton = (MainButton) view.findViewById(AppResources.IdRes.daychart);
            weekChartButton = (MainButton) view.findViewById(AppResources.IdRes.weekchart);
            monthChartButton = (MainButton) view.findViewById(AppResources.IdRes.monthchart);
            cutChartButton = (MainButton) view.findViewById(AppResources.IdRes.cutchart);
            chartExtraButton = (MainButton) view.findViewById(AppResources.IdRes.field);
            mainImageButton = (Q98ImageMainButton) view.findViewById(AppResources.IdRes.field_pattern);
            communityUpButton = (MainButton) view.findViewById(AppResources.IdRes.communuty_up_button);
            communityDownButton = (MainButton) view.findViewById(AppResources.IdRes.communuty_down_button);
            backButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.ib_multchart);
            multiChartMsgButton = (Button) view.findViewById(AppResources.IdRes.tv_mutledchartmsg);
            chartPrevButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.ib_paint);
            chartNextButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.ib_easer);
            deduseButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.ib_deduse);
            reduceButton = (Q98ImageButton) view.findViewById(AppResources.IdRes.ib_reduce);

            immediateButton = (MainButton) view.findViewById(AppResources.IdRes.immediate);
            technologyButton = (MainButton) view.findViewById(AppResources.IdRes.technology);
            addPortfolioImage = (ImageView) view.findViewById(AppResources.IdRes.pattern_add_portfolio);
            addPortfolioLayout = (LinearLayout) view.findViewById(AppResources.IdRes.pattern_add_portfolio_layout);
            techAddPortfolioImage = (ImageView) view.findViewById(AppResources.IdRes.tech_add_portfolio_pattern);
            techAddPortfolioLayout = (LinearLayout) view.findViewById(AppResources.IdRes.tech_add_portfolio_layout_pattern);
        }
        // Everything from here on runs for both products, so the ids below must exist in the
        // layout for both.
        trendLineLayout = (LinearLayout) view.findViewById(AppResources.IdRes.trend_line_layout);
        // Bound for both products. Only the trend product sets its light red background.
        chartLayout = (LinearLayout) view.findViewById(AppResources.IdRes.oringally_layout);
        codeLayoutTrend = (RelativeLayout) view.findViewById(AppResources.IdRes.relative_trend_line);
        // The trend-line selector views are bound from shared ids for both products, even where
        // the trend-line layout is not used.
        stockTrendLineButton = (MainLinearButton) view.findViewById(AppResources.IdRes.stock_trend_line);
        stockNameTrendLine = (TextView) view
                .findViewById(AppResources.IdRes.stock_name_trend_line);
        stockIdTrendLine = (TextView) view.findViewById(AppResources.IdRes.stock_id_trend_line);
        // The trend-line selector always opens the commodity selector. The plain stock button
        // below gets that listener only outside the trend product.
        stockTrendLineButton.setOnClickListener(commoditySelectorClick);
        codeLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.relative);
        stockButton = (MainLinearButton) view.findViewById(AppResources.IdRes.stock);
        // Bound here but given no click listener. The trend product changes only its background to
        // title_block.
        stockHorButton = (MainLinearButton) view.findViewById(AppResources.IdRes.stock_hor);
        stockName = (TextView) view.findViewById(AppResources.IdRes.stock_name);
        stockId = (TextView) view.findViewById(AppResources.IdRes.stock_id);
        stockNameHor = (TextView) view.findViewById(AppResources.IdRes.stock_name_hor);
        stockIdHor = (TextView) view.findViewById(AppResources.IdRes.stock_id_hor);
        if (!Quadetec.isTrendProduct()) {
            stockButton.setOnClickListener(commoditySelectorClick);
        }
        delayClose = (ImageView) view.findViewById(AppResources.IdRes.delay_close);
        // The three warrant buttons are bound and wired to tabClickListener for every product and
        // commodity. Nothing in onCreateView hides them.
        warrantSumButton = (Button) view
                .findViewById(AppResources.IdRes.warrant_sum);
        warrantSumButton.setOnClickListener(tabClickListener);
        warrantIvAnalysisButton = (Button) view.findViewById(AppResources.IdRes.warrant_iv_Analysis);
        warrantIvAnalysisButton.setOnClickListener(tabClickListener);
        warrantMainButton = (Button) view.findViewById(AppResources.IdRes.warrant_main);
        warrantMainButton.setOnClickListener(tabClickListener);
        // Bound from the tableRow3 id, which is a different view from tredTableRow3 (bound from
        // the tred_tableRow3 id).
        detailRow = (TableRow) view.findViewById(AppResources.IdRes.tableRow3);
        immediateButton.setOnClickListener(tabClickListener);
        technologyButton.setOnClickListener(tabClickListener);
        basicText = (FontFitTextView) view.findViewById(AppResources.IdRes.basic);
        basicText.setOnClickListener(tabClickListener);
        newsButton = (MainButton) view.findViewById(AppResources.IdRes.news);
        newsButton.setOnClickListener(tabClickListener);
        bargainingChipButton = (MainButton) view.findViewById(AppResources.IdRes.bargaing_chip);
        bargainingChipButton.setOnClickListener(tabClickListener);

        // The tred, detail, distribute and price buttons share tabClickListener. In the trend
        // product, tred, detail and price also get the shared text color list.
        tredButton.setOnClickListener(tabClickListener);
        detailButton.setOnClickListener(tabClickListener);
        distributeButton = (Button) view.findViewById(AppResources.IdRes.distribute);
        distributeButton.setOnClickListener(tabClickListener);
        priceButton.setOnClickListener(tabClickListener);
        compareButton.setOnClickListener(tabClickListener);
        // compareRefButton alone gets compareRefClickListener. Changing tabClickListener does not
        // affect it.
        compareRefButton.setOnClickListener(compareRefClickListener);

        highLowButton = (Q98HalfImageButton) view.findViewById(AppResources.IdRes.show_high_low);

        // Wired for every product. The market rules at the end of onCreateView decide whether the
        // button is visible to press.
        highLowButton.setOnClickListener(tabClickListener);
        cdpButton.setOnClickListener(tabClickListener);
        avlButton.setOnClickListener(tabClickListener);
        searchWarrantsButton = (Button) view.findViewById(AppResources.IdRes.search_warrants);
        searchWarrantsButton.setOnClickListener(noOpClick);
        // Bound from the hsView id. It is restyled only in the trend product.
        horScrollView = (HorizontalScrollView) view.findViewById(AppResources.IdRes.hsView);

        titleBar = (TitleBar) view.findViewById(AppResources.IdRes.titleBar);
        // The help action in the title bar is wired only when chart notes are enabled and this is
        // not the trend product.
        if (showChartNote) {
            if (!Quadetec.isTrendProduct()) {
                // The listener is created on each view creation. getResources and getActivity run
                // when the user clicks, not when the listener is attached.
                titleBar.setQuestionClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The explanation screen is started with two string extras: the chart-note
                        // title under title_bdkey and the page address under url.
                        Bundle bundle = new Bundle();
                        bundle.putString("title_bdkey",
                                getResources()
                                        .getString(AppResources.StringRes.k_chart_note));
                        // The pattern-trader product uses a fixed page. Every other product builds
                        // the page path from Client.getAppId().
                        if (Quadetec.isPatternTraderFsProduct()) {
                            bundle.putString("url",
                                    "http://www.chartapp.example/app/twcharttrade/edu/8.html");
                        } else {
                            // The app id is joined into the path by string concatenation, so a
                            // null id would appear as the text null.
                            bundle.putString("url",
                                    "http://www.chartapp.example/app/" + Client.getAppId() + "/edu/8.html");
                        }
                        startActivity(new Intent(getActivity(),
                                ExplanationActivity.class).putExtras(bundle));
                    }
                });
            }
        }
        titleText = (TextView) view.findViewById(AppResources.IdRes.titleText);
        // This makes both add-to-portfolio layouts visible. The check further down then hides
        // addPortfolioLayout again when the item is already in a portfolio or this is a warrant
        // product.
        addPortfolioLayout.setVisibility(View.VISIBLE);
        techAddPortfolioLayout.setVisibility(View.VISIBLE);
        // Both layouts share portfolioAddClick, so a click on either one takes the same path.
        addPortfolioLayout.setOnClickListener(portfolioAddClick);
        techAddPortfolioLayout.setOnClickListener(portfolioAddClick);
        // In the trend product, hideDrawTools runs after this and can hide chartPrevButton and
        // paintDivider again, so it takes precedence over enableCache for those two views.
        if (enableCache) {
            // Outside the trend product nothing later in onCreateView hides these two buttons, so
            // true leaves them visible.
            chartPrevButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            if (Quadetec.isTrendProduct()) {
                multiChartMsgDivider.setVisibility(View.VISIBLE);
                paintDivider.setVisibility(View.VISIBLE);
            }
        } else {
            // Only the back button is hidden here. chartPrevButton keeps its layout visibility
            // unless the trend block below sets it.
            backButton.setVisibility(View.GONE);
            if (Quadetec.isTrendProduct()) {
                multiChartMsgDivider.setVisibility(View.GONE);
            }
        }
        // All three technical rows and the third tred row are bound for both products. Only the
        // trend product changes their visibility.
        techTableRow1 = (TableRow) view.findViewById(AppResources.IdRes.tech_tableRow1);
        techTableRow2 = (TableRow) view.findViewById(AppResources.IdRes.tech_tableRow2);
        chartRow = (TableRow) view.findViewById(AppResources.IdRes.tech_tableRow3);
        tredTableRow3 = (TableRow) view.findViewById(AppResources.IdRes.tred_tableRow3);
        // The trend product replaces the two technical rows with chartRow and the third tred row.
        if (Quadetec.isTrendProduct()) {
            techTableRow1.setVisibility(View.GONE);
            techTableRow2.setVisibility(View.GONE);
            chartRow.setVisibility(View.VISIBLE);
            tredTableRow3.setVisibility(View.VISIBLE);
            // Both branches write all four views, so in the trend product this flag fully decides
            // them. eraserDivider stays hidden in either case.
            if (hideDrawTools) {
                cutChartButton.setVisibility(View.GONE);
                chartPrevButton.setVisibility(View.GONE);
                paintDivider.setVisibility(View.GONE);
                cutDivider.setVisibility(View.GONE);
            } else {
                cutChartButton.setVisibility(View.VISIBLE);
                chartPrevButton.setVisibility(View.VISIBLE);
                paintDivider.setVisibility(View.VISIBLE);
                cutDivider.setVisibility(View.VISIBLE);
            }
        }
        // This decides the final visibility of addPortfolioLayout. It is shown only when the
        // default item is in no portfolio and this is not a warrant product.
        if (!PortfolioManager.containsItemAnywhere(PortfolioManager
                .getDefaultItem()) && !Quadetec.isWarrantProduct()) {
            // For example, with a default item already in some portfolio, the layout made visible
            // earlier is hidden here. In a warrant product it is hidden whatever the portfolio
            // holds.
            addPortfolioLayout.setVisibility(View.VISIBLE);
        } else {
            addPortfolioLayout.setVisibility(View.GONE);
        }
        // Selecting these text views lets a marquee ellipsize, if the layout sets one, scroll the
        // names.
        stockName.setSelected(true);
        stockNameTrendLine.setSelected(true);
        // May be null. When it is, the whole warrant/non-warrant label block further down is
        // skipped and the labels keep their layout defaults.
        CommodityRepository currentInfo = CommodityRepository.StockInfoFactory.get(PortfolioManager.getDefaultItem());
        // The chart period buttons and their trend-line versions all share tabClickListener. Its
        // onClick receives the clicked view, which is what tells the buttons apart.
        dayChartButton.setOnClickListener(tabClickListener);
        weekChartButton.setOnClickListener(tabClickListener);
        monthChartButton.setOnClickListener(tabClickListener);
        cutChartButton.setOnClickListener(tabClickListener);
        dayChartTrendLineButton = (MainButton) view
                .findViewById(AppResources.IdRes.daychart_trend_line);
        dayChartTrendLineButton.setOnClickListener(tabClickListener);
        weekChartTrendLineButton = (MainButton) view.findViewById(AppResources.IdRes.weekchart_trend_line);
        weekChartTrendLineButton.setOnClickListener(tabClickListener);
        monthChartTrendLineButton = (MainButton) view.findViewById(AppResources.IdRes.monthchart_trend_line);
        monthChartTrendLineButton.setOnClickListener(tabClickListener);
        cutChartTrendLineButton = (MainButton) view.findViewById(AppResources.IdRes.cutchart_trend_line);
        cutChartTrendLineButton.setOnClickListener(tabClickListener);
        // Wired for both products. Whether the user can reach it depends on the product and market
        // checks just below.
        mainImageButton.setOnClickListener(tabClickListener);
        // The trend product always shows the image pattern button. Elsewhere only the US market
        // uses it instead of the text field button.
        if (Quadetec.isTrendProduct()) {
            chartExtraButton.setVisibility(View.GONE);

            mainImageButton.setVisibility(View.VISIBLE);
            // The image rests at 150 of 255 and goes to full 255 while a finger is down or moving
            // over it.
            ViewUtils.setImageAlpha(mainImageButton, 150);
            // highlight the pattern button while it is pressed
            mainImageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // ACTION_DOWN and ACTION_MOVE raise the alpha to 255. ACTION_UP, ACTION_CANCEL
                    // and every other action set it back to 150, so a cancelled gesture also
                    // restores the resting alpha.
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        ViewUtils.setImageAlpha(mainImageButton, 255);
                    } else {
                        ViewUtils.setImageAlpha(mainImageButton, 150);
                    }
                    // Returning false leaves the event unconsumed, so the click listener set above
                    // still fires.
                    return false;
                }
            });
        } else {
            // The US market outside the trend product matches the trend product: the image button
            // is shown and the text field is hidden. There is no alpha or touch highlight in this
            // case.
            if (Quadetec.isUsMarket()) {
                chartExtraButton.setVisibility(View.GONE);
                mainImageButton.setVisibility(View.VISIBLE);
            } else {
                chartExtraButton.setVisibility(View.VISIBLE);
                mainImageButton.setVisibility(View.GONE);
            }
        }
        // Wired even when hidden, so showing the button later needs no new listener.
        chartExtraButton.setOnClickListener(tabClickListener);

        // The back, previous and next buttons all go to tabClickListener. chartNextButton is wired
        // even in the trend product, where it is hidden.
        backButton.setOnClickListener(tabClickListener);
        chartPrevButton.setOnClickListener(tabClickListener);
        chartNextButton.setOnClickListener(tabClickListener);

        // The deduse and reduce buttons also handle plain clicks through tabClickListener.
        deduseButton.setOnClickListener(tabClickListener);
        reduceButton.setOnClickListener(tabClickListener);
        // Each of these two buttons has click, long-click and touch listeners attached.
        deduseButton.setOnLongClickListener(longClickListener);
        reduceButton.setOnLongClickListener(longClickListener);
        deduseButton.setOnTouchListener(touchListener);
        reduceButton.setOnTouchListener(touchListener);

        communityUpButton.setOnClickListener(tabClickListener);
        communityDownButton.setOnClickListener(tabClickListener);
        leftToolButton.setOnClickListener(tabClickListener);
        mainButton.setOnClickListener(tabClickListener);
        multiChartMsgButton.setOnClickListener(tabClickListener);
        // The seven check boxes are bound from shared ids for both products.
        checkBox2 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox2);
        checkBox3 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox3);
        checkBox4 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox4);
        checkBox5 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox5);
        checkBox6 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox6);
        checkBox7 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox7);
        checkBox8 = (CheckBox) view.findViewById(AppResources.IdRes.checkBox8);
        // Each box gets its own listener instance. The listener does nothing, so the instances
        // hold no state to share.
        checkBox2.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox3.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox4.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox5.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox6.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox7.setOnCheckedChangeListener(new CheckedChangeListener());
        checkBox8.setOnCheckedChangeListener(new CheckedChangeListener());

        // The basic-data buttons below all go to tabClickListener. The trend styling block and the
        // market blocks decide their size and visibility.
        companyButton = (MainButton) view.findViewById(AppResources.IdRes.company);    //company info
        companyButton.setOnClickListener(tabClickListener);
        incomeButton = (MainButton) view.findViewById(AppResources.IdRes.income);
        incomeButton.setOnClickListener(tabClickListener);
        exDividendButton = (MainButton) view.findViewById(AppResources.IdRes.Ex);
        exDividendButton.setOnClickListener(tabClickListener);
        epsButton = (MainButton) view.findViewById(AppResources.IdRes.eps);
        epsButton.setOnClickListener(tabClickListener);

        reportText = (FontFitTextView) view.findViewById(AppResources.IdRes.report);
        reportText.setOnClickListener(tabClickListener);
        bullBearButton = (MainButton) view.findViewById(AppResources.IdRes.bull_bear);
        bullBearButton.setOnClickListener(tabClickListener);
        inventoryButton = (MainButton) view.findViewById(AppResources.IdRes.inventory);
        // In the trend product the inventory button is hidden and gets no click listener, although
        // the styling block still sets its background and text color.
        if (!Quadetec.isTrendProduct()) {
            inventoryButton.setOnClickListener(tabClickListener);
        } else {
            inventoryButton.setVisibility(View.GONE);
        }
        financingButton = (MainButton) view.findViewById(AppResources.IdRes.financing);
        financingButton.setOnClickListener(tabClickListener);

        // mainThreeButton, actionButton and mainAnalysis are wired for every product.
        // isQ98FProduct, the warrant product and the Taiwan branch hide some of them later.
        mainThreeButton = (MainButton) view.findViewById(AppResources.IdRes.main_three);
        mainThreeButton.setOnClickListener(tabClickListener);
        actionButton = (MainButton) view.findViewById(AppResources.IdRes.main);
        actionButton.setOnClickListener(tabClickListener);
        stockerButton = (MainButton) view.findViewById(AppResources.IdRes.stocker);
        stockerButton.setOnClickListener(tabClickListener);
        // The stocker button is always hidden here. Later branches only set it GONE again and
        // never show it.
        stockerButton.setVisibility(View.GONE);
        mainAnalysis = (MainButton) view.findViewById(AppResources.IdRes.main_analysis);
        mainAnalysis.setOnClickListener(tabClickListener);
        // Hidden right after lookup. The later writes to its visibility in onCreateView also hide
        // it, so this method does not show it.
        mainPriceButton = (MainButton) view.findViewById(AppResources.IdRes.main_price);
        mainPriceButton.setVisibility(View.GONE);
        mainPriceButton.setOnClickListener(tabClickListener);
        // Wired for every product, and onCreateView does not change its visibility.
        relatedNewsButton = (MainButton) view.findViewById(AppResources.IdRes.relatednews);
        relatedNewsButton.setOnClickListener(tabClickListener);
        // Editor for the activity's private preferences. It needs getActivity() to be non-null,
        // which holds inside onCreateView.
        preferencesEditor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        dailyLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The cast applies to the dimension before dividing, so the truncation happens first. For
        // example, 50px gives 50 / 4 = 12, then 12 * 7 = 84, not 87.5.
        tallRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(AppResources.DimenRes.q98_row_height) / 4 * 7);

        // The two static chart conditions are replaced only when the current item is already in
        // the symbol cache: slot 0 gets the current item and slot 1 the default item. Otherwise
        // they keep their earlier values.
        if (PortfolioManager.cacheBySymbol
                .containsKey(PortfolioManager.getCurrentItem())) {
            // The containsKey test uses the current item, but slot 1 is filled from the default
            // item, so the two slots can hold different symbols.
            Chart.conditions[0] = new ConditionItem(PortfolioManager.getCurrentItem(),
                    true);
            Chart.conditions[1] = new ConditionItem(PortfolioManager.getDefaultItem(),
                    true);
        }

        // Section containers, one per tab group. warrantAnalysisLayout is bound, but its
        // visibility is not set in onCreateView.
        dailyRow = (LinearLayout) view.findViewById(AppResources.IdRes.layout_tred);
        detailLayout = (LinearLayout) view.findViewById(AppResources.IdRes.layout_technology);   //technical
        basicLayout = (LinearLayout) view.findViewById(AppResources.IdRes.layout_basic);
        bargainingLayout = (LinearLayout) view.findViewById(AppResources.IdRes.layout_bargaing);

        warrantAnalysisLayout = (LinearLayout) view.findViewById(AppResources.IdRes.layout_warrant_worth_Analysis);
        // Painted with the default red in the trend product and otherwise left as the layout
        // defines it.
        dailyTableRow = (TableRow) view.findViewById(AppResources.IdRes.tred_tableRow1);
        // This binds the same row as the earlier lookup of tred_tableRow3, so the field refers to
        // the same view.
        tredTableRow3 = (TableRow) view.findViewById(AppResources.IdRes.tred_tableRow3);
        // Bound for both products. It starts hidden together with the technical, basic and
        // bargaining sections.
        newsLayout = (LinearLayout) view.findViewById(AppResources.IdRes.layout_news);

        // On creation only the tred section is shown. The technical, basic, bargaining and news
        // sections start hidden.
        dailyRow.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        basicLayout.setVisibility(View.GONE);
        bargainingLayout.setVisibility(View.GONE);
        newsLayout.setVisibility(View.GONE);

        // These keep the params objects of the income and ex-dividend buttons. The Q98F branch
        // further down passes incomeParams to other buttons as well.
        incomeParams = (LinearLayout.LayoutParams) incomeButton.getLayoutParams();
        exParams = (LinearLayout.LayoutParams) exDividendButton.getLayoutParams();

        // Trend product only: applies the red theme, the title_block backgrounds and the shared
        // text color list to the tab and toolbar views.
        if (Quadetec.isTrendProduct()) {
            // mainLinearLayout is bound only here, so only the trend product reads or changes it.
            mainLinearLayout = (LinearLayout) view.findViewById(AppResources.IdRes.mainLinearLayout);
            mainLinearLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_default_red));
            // title_block is the common background for this product's buttons, dividers and
            // selectors. The earlylearner_portfolio_textcolor list is paired with it throughout
            // this block.
            ViewUtils.setBackground(stockHorButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            chartLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_lightred));
            ViewUtils.setBackground(stockButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            // Weight 1 with match-parent on both axes. This new object replaces the params
            // stockName had from the layout.
            LinearLayout.LayoutParams layoutStock = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // The margins are raw pixels; this is a 7px top margin.
            layoutStock.setMargins(0, 7, 0, 0);
            stockName.setLayoutParams(layoutStock);
            // A color state list, so the text color follows the view's states as the list defines
            // them, such as pressed or selected.
            stockName.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(immediateButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            immediateButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(technologyButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            technologyButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(basicText,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            basicText.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(bargainingChipButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            bargainingChipButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(newsButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            newsButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            // Bound and shown only here, so the divider under the trend-line layout exists on
            // screen only in this product.
            trendLineLayoutDivider = (LinearLayout) view.findViewById(AppResources.IdRes.trend_line_layout_divider);
            trendLineLayoutDivider.setVisibility(View.VISIBLE);
            dailyTableRow.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_default_red));
            tredTableRow3.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_default_red));
            // Gives the third tred row a fixed height of one q98 row and wrap-content width, with
            // no margins.
            LinearLayout.LayoutParams layoutTech = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) getResources().getDimension(AppResources.DimenRes.q98_row_height));
            layoutTech.setMargins(0, 0, 0, 0);
            tredTableRow3.setLayoutParams(layoutTech);
            // The bold typeface keeps the font family the button already had and adds bold to it.
            leftToolButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            leftToolButton.setTypeface(leftToolButton.getTypeface(), Typeface.BOLD);
            ViewUtils.setBackground(communityUpRefDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            mainButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            mainButton.setTypeface(leftToolButton.getTypeface(), Typeface.BOLD);
            ViewUtils.setBackground(buttonRefDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            trendAddPortfolioText.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(avlDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            tredButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(tredDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            detailButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(detailDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            priceButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(priceDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(compareDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(compareButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(compareRefButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(backButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(multiChartMsgButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            ViewUtils.setBackground(compareRefDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            cdpButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(cdpDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            avlButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            chartRow.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_default_red));
            float dimen = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            // Divider width is 1 raw pixel and fills the parent height. The same params object is
            // set on every divider below and on the optional forecast and adam dividers.
            LinearLayout.LayoutParams divider = new LinearLayout.LayoutParams(1,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // The top margin is the q98_buttom_item_margin_top dimension cast to int, so a
            // fractional pixel value is truncated. For example, 4.5px becomes 4.
            divider.setMargins(
                    0,
                    (int) getResources()
                                    .getDimension(AppResources.DimenRes.q98_buttom_item_margin_top), 0, 0);
            ViewUtils.setBackground(communityDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            // Because one params instance is shared, a later change to a field of divider would
            // reach every divider that holds it at their next layout.
            communityDivider.setLayoutParams(divider);
            communityUpButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(communityUpDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            communityUpDivider.setLayoutParams(divider);
            communityDownButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(communityDownDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            communityDownDivider.setLayoutParams(divider);
            techAddPortfolioText.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(techAddPortfolioDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            techAddPortfolioDivider.setLayoutParams(divider);
            ViewUtils.setBackground(showTrendLineDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            showTrendLineDivider.setLayoutParams(divider);
            dayChartButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(dayChartDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            dayChartDivider.setLayoutParams(divider);
            weekChartButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(weekChartDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            weekChartDivider.setLayoutParams(divider);
            monthChartButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(monthChartDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            monthChartDivider.setLayoutParams(divider);
            cutChartButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(cutDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            cutDivider.setLayoutParams(divider);
            chartExtraButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(fieldDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            fieldDivider.setLayoutParams(divider);
            ViewUtils.setBackground(multiChartDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            multiChartDivider.setLayoutParams(divider);
            ViewUtils.setBackground(multiChartMsgDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            multiChartMsgDivider.setLayoutParams(divider);
            ViewUtils.setBackground(paintDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            paintDivider.setLayoutParams(divider);
            ViewUtils.setBackground(eraserDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            eraserDivider.setLayoutParams(divider);
            ViewUtils.setBackground(deduseDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            deduseDivider.setLayoutParams(divider);
            ViewUtils.setBackground(reduceDivider,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            reduceDivider.setLayoutParams(divider);
            ViewUtils.setBackground(companyButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            companyButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(incomeButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            incomeButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(exDividendButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            exDividendButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(epsButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            epsButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(reportText,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            reportText.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(dividendsText,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            dividendsText.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            // A new match-parent/wrap-content object with the same top margin as the dividers. The
            // scroll view's params from the layout are replaced.
            LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollViewParams.setMargins(0, (int) getResources().getDimension(AppResources.DimenRes.q98_buttom_item_margin_top), 0, 0);
            horScrollView.setLayoutParams(scrollViewParams);
            ViewUtils.setBackground(horScrollView,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            // Only the trend product shows this button, and the else branch at the end of this
            // block hides it.
            bullBearButton.setVisibility(View.VISIBLE);
            ViewUtils.setBackground(bullBearButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            bullBearButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(inventoryButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            inventoryButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(financingButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            financingButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(mainThreeButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            mainThreeButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(actionButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            actionButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            // The stocker button is restyled here although it was hidden earlier and stays hidden.
            ViewUtils.setBackground(stockerButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            stockerButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(mainAnalysis,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            mainAnalysis.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            ViewUtils.setBackground(mainPriceButton,
                    getResources().getDrawable(AppResources.DrawableRes.title_block));
            mainPriceButton.setTextColor(getResources().getColorStateList(
                    AppResources.ColorRes.earlylearner_portfolio_textcolor));
            // The screen size is only used by the fixed-width branch that handles markets other
            // than the US.
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            // The simplified variant is tested first. It gives the three main tabs equal weight 1
            // and leaves the company button's weight unchanged.
            if (Quadetec.isUsSimplifiedCnVariant()) {
                // These are the buttons' own params objects, changed in place with no
                // setLayoutParams call. The new weights take effect at the first layout, which has
                // not yet happened inside onCreateView.
                LinearLayout.LayoutParams bargain = (LinearLayout.LayoutParams) technologyButton.getLayoutParams();
                bargain.weight = 1;
                LinearLayout.LayoutParams technical = (LinearLayout.LayoutParams) immediateButton.getLayoutParams();
                technical.weight = 1;
                LinearLayout.LayoutParams basic = (LinearLayout.LayoutParams) basicText.getLayoutParams();
                basic.weight = 1;
                // Both US branches show dividendsText. The fixed-width branch leaves it at the
                // layout's visibility.
                dividendsText.setVisibility(View.VISIBLE);
            } else if (Quadetec.isUsMarket()) {
                LinearLayout.LayoutParams bargain = (LinearLayout.LayoutParams) technologyButton.getLayoutParams();
                bargain.weight = 1;
                LinearLayout.LayoutParams technical = (LinearLayout.LayoutParams) immediateButton.getLayoutParams();
                technical.weight = 1;
                LinearLayout.LayoutParams basic = (LinearLayout.LayoutParams) basicText.getLayoutParams();
                // In the US market the basic tab is narrower (0.8) and the company button wider
                // (1.5) than the other weighted tabs.
                basic.weight = 0.8f;
                dividendsText.setVisibility(View.VISIBLE);
                if (!Quadetec.isUsSimplifiedCnVariant()) {
                    LinearLayout.LayoutParams companyInfo = (LinearLayout.LayoutParams) companyButton
                            .getLayoutParams();
                    companyInfo.weight = 1.5f;
                }
            } else {
                // q98_toolbar_bt_margin in pixels, truncated to int. It is subtracted four times
                // from the screen width below.
                int margin = (int) getActivity().getResources()
                        .getDimension(AppResources.DimenRes.q98_toolbar_bt_margin);
                // Splits the width left after four toolbar margins into 52 parts: 10 each for
                // company, income, EPS and report, and 12 for ex-dividend. For example, 1080px
                // with a 10px margin gives all = 1040, so 200 for each of the four and 240 for
                // ex-dividend, which adds up to 1040. Integer division can leave a few pixels
                // unused.
                int all = size.x - 4 * margin;
                // If the screen were narrower than four margins, all would be negative and every
                // width below would be negative as well.
                int company = (int) ((all * 10) / 52);
                int income = company;
                int exDividend = (int) ((all * 12) / 52);
                // The EPS and report widths equal the company width, 10 of the 52 parts each.
                int sex = company;
                int report = company;
                LinearLayout.LayoutParams companyInfo = (LinearLayout.LayoutParams) companyButton
                        .getLayoutParams();
                // Each width is written into the button's own params object, so the buttons keep
                // these sizes without a setLayoutParams call.
                companyInfo.width = company;
                LinearLayout.LayoutParams incomeP = (LinearLayout.LayoutParams) incomeButton
                        .getLayoutParams();
                incomeP.width = income;
                LinearLayout.LayoutParams exDividendP = (LinearLayout.LayoutParams) exDividendButton
                        .getLayoutParams();
                // This 12/52 width can be undone later. Under isQ98FProduct outside the US and
                // Chinese markets, exDividendButton is given incomeButton's params and ends up at
                // the income width, 200px in the example above.
                exDividendP.width = exDividend;
                LinearLayout.LayoutParams sexP = (LinearLayout.LayoutParams) epsButton
                        .getLayoutParams();
                sexP.width = sex;
                LinearLayout.LayoutParams reportP = (LinearLayout.LayoutParams) reportText
                        .getLayoutParams();
                reportP.width = report;
            }

            // The forecast and adam tabs exist only inside the trend branch, because they reuse
            // the divider params defined above.
            if (Quadetec.hasChannelNav()) {
                // Shown and wired only when hasChannelNav holds. Otherwise the field stays unset
                // and the view keeps the layout's visibility.
                chartTabsLeft = (MainButton) view.findViewById(AppResources.IdRes.trend_forecast);
                chartTabsLeft.setVisibility(View.VISIBLE);
                chartTabsLeft.setTextColor(getResources().getColorStateList(
                        AppResources.ColorRes.earlylearner_portfolio_textcolor));
                chartTabsLeft.setOnClickListener(tabClickListener);
                LinearLayout chartTabsLeftDividerLayout = (LinearLayout) view
                        .findViewById(AppResources.IdRes.dividing_line_forecast);
                // The forecast divider gets the shared divider params, so it matches the other
                // dividers in width and top margin.
                chartTabsLeftDividerLayout.setVisibility(View.VISIBLE);
                ViewUtils.setBackground(chartTabsLeftDividerLayout,
                        getResources().getDrawable(AppResources.DrawableRes.title_block));
                chartTabsLeftDividerLayout.setLayoutParams(divider);
            }
            if (Quadetec.hasChannelTabs()) {
                // Shown and wired only when hasChannelTabs holds. Otherwise the field stays unset
                // and the view keeps the layout's visibility.
                adamButton = (MainButton) view.findViewById(AppResources.IdRes.trend_adam);
                adamButton.setVisibility(View.VISIBLE);
                adamButton.setTextColor(getResources().getColorStateList(
                        AppResources.ColorRes.earlylearner_portfolio_textcolor));
                adamButton.setOnClickListener(tabClickListener);
                LinearLayout adamLayout = (LinearLayout) view
                        .findViewById(AppResources.IdRes.dividing_line_adam);
                adamLayout.setVisibility(View.VISIBLE);
                ViewUtils.setBackground(adamLayout,
                        getResources().getDrawable(AppResources.DrawableRes.title_block));
                adamLayout.setLayoutParams(divider);
            }
        } else {
            // Outside the trend product the bull/bear button is hidden, even though it still has
            // its click listener.
            bullBearButton.setVisibility(View.GONE);
        }

        // Warrant commodities get the warrant tab labels. Anything else gets the normal labels.
        if (currentInfo != null) {
            // The warrant branch relabels and resizes the tab text. Outside isQ98FProduct it
            // changes no visibility.
            if (currentInfo.getMarket() == SystemUtils.SecurityType.Warrant) {
                // In the Q98F product a warrant shows only immediateButton, at weight 5. The
                // non-warrant branch below restores it to weight 1 and shows the other tabs again.
                if (Quadetec.isQ98FProduct()) {
                    // The hides cover both chart buttons, news, basic, bargaining chip and
                    // technology. immediateButton alone stays visible.
                    chartExtraButton.setVisibility(View.GONE);
                    mainImageButton.setVisibility(View.GONE);
                    newsButton.setVisibility(View.GONE);
                    basicText.setVisibility(View.GONE);
                    bargainingChipButton.setVisibility(View.GONE);
                    technologyButton.setVisibility(View.GONE);
                    LinearLayout.LayoutParams bargain = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 5);
                    // A new params object replaces immediateButton's own, so a weight set on the
                    // old object earlier, such as weight 1 from the trend US branches, is dropped.
                    immediateButton.setLayoutParams(bargain);
                }

                // The checks run in this order. A 360dp-wide screen gets bottom padding of 10, 12
                // or 20 for heights up to 960, 1280 or 1920px. A 360dp screen taller than 1920px
                // falls through to the last branch and gets padding 10.
                if (smallestScreenWidthDp == 360 && FragmentTabActivity.screenHeightPixels <= 960) {
                    // All five labels in a branch get the warrant text size, left and right
                    // padding 3 and top padding 0, and only the bottom padding differs between
                    // branches. screenHeightPixels is a static field of FragmentTabActivity, read
                    // at view creation.
                    newsButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_SC));
                    newsButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    newsButton.setPadding(3, 0, 3, 10);   //leftPadding, topPadding, rightPadding, bottomPadding
                    basicText.setText(getResources().getString(
                            AppResources.StringRes.tab_basic_data));
                    basicText
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    basicText.setPadding(3, 0, 3, 10);
                    bargainingChipButton.setText(getResources().getString(
                            AppResources.StringRes.tab_value_sis));
                    bargainingChipButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    bargainingChipButton.setPadding(3, 0, 3, 10);
                    technologyButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_history_compared));
                    technologyButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    technologyButton.setPadding(3, 0, 3, 10);
                    immediateButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_imm_compared));
                    immediateButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    immediateButton.setPadding(3, 0, 3, 10);

                } else if (smallestScreenWidthDp == 360 && FragmentTabActivity.screenHeightPixels <= 1280) {
                    // Reached only when the first check failed, so on a 360dp screen this covers
                    // heights from 961 to 1280px.
                    newsButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_SC));
                    newsButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    newsButton.setPadding(3, 0, 3, 12);
                    basicText.setText(getResources().getString(
                            AppResources.StringRes.tab_basic_data));
                    basicText
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    basicText.setPadding(3, 0, 3, 12);
                    bargainingChipButton.setText(getResources().getString(
                            AppResources.StringRes.tab_value_sis));
                    bargainingChipButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    bargainingChipButton.setPadding(3, 0, 3, 12);
                    technologyButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_history_compared));
                    technologyButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    technologyButton.setPadding(3, 0, 3, 12);
                    immediateButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_imm_compared));
                    immediateButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    immediateButton.setPadding(3, 0, 3, 12);

                } else if (smallestScreenWidthDp == 360 && FragmentTabActivity.screenHeightPixels <= 1920) {
                    // On a 360dp screen this covers heights from 1281 to 1920px, with the same
                    // string resources as the two branches above.
                    newsButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_SC));
                    newsButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    newsButton.setPadding(3, 0, 3, 20);
                    basicText.setText(getResources().getString(
                            AppResources.StringRes.tab_basic_data));
                    basicText
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    basicText.setPadding(3, 0, 3, 20);
                    bargainingChipButton.setText(getResources().getString(
                            AppResources.StringRes.tab_value_sis));
                    bargainingChipButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    bargainingChipButton.setPadding(3, 0, 3, 20);
                    technologyButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_history_compared));
                    technologyButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    technologyButton.setPadding(3, 0, 3, 20);
                    immediateButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_imm_compared));
                    immediateButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    immediateButton.setPadding(3, 0, 3, 20);

                } else if (smallestScreenWidthDp >= 600) {
                    // Screens of 600dp and wider use fixed literal labels, each split onto two
                    // lines by a newline, instead of string resources. They have no bottom padding
                    // and do not change with the app's locale resources.
                    newsButton.setText("情境\n試算");
                    newsButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    newsButton.setPadding(3, 0, 3, 0);
                    basicText.setText("基本\n資料");
                    basicText
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    basicText.setPadding(3, 0, 3, 0);
                    bargainingChipButton.setText("價值\n分析");
                    bargainingChipButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    bargainingChipButton.setPadding(3, 0, 3, 0);
                    technologyButton.setText("歷史\n對照");
                    technologyButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    technologyButton.setPadding(3, 0, 3, 0);
                    immediateButton.setText("即時\n對照");
                    immediateButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    immediateButton.setPadding(3, 0, 3, 0);

                } else {
                    // This branch covers every width from 361dp to 599dp, and 360dp screens taller
                    // than 1920px. For example, a 411dp phone matches none of the 360 checks, is
                    // under 600, and lands here with bottom padding 10.
                    newsButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_SC));
                    newsButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    newsButton.setPadding(3, 0, 3, 10);
                    basicText.setText(getResources().getString(
                            AppResources.StringRes.tab_basic_data));
                    basicText
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    basicText.setPadding(3, 0, 3, 10);
                    bargainingChipButton.setText(getResources().getString(
                            AppResources.StringRes.tab_value_sis));
                    bargainingChipButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    bargainingChipButton.setPadding(3, 0, 3, 10);
                    technologyButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_history_compared));
                    technologyButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    technologyButton.setPadding(3, 0, 3, 10);
                    immediateButton.setText(getResources().getString(
                            AppResources.StringRes.warrant_imm_compared));
                    immediateButton
                            .setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    getResources()
                                            .getDimension(
                                                    AppResources.DimenRes.q98_warant_title_text_size));
                    immediateButton.setPadding(3, 0, 3, 10);
                }
            } else {
                // For a non-warrant commodity under isQ98FProduct, basic, bargaining chip and
                // technology are shown again, and immediateButton gets new params with weight 1.
                if (Quadetec.isQ98FProduct()) {
                    basicText.setVisibility(View.VISIBLE);
                    bargainingChipButton.setVisibility(View.VISIBLE);
                    technologyButton.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams technical = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    immediateButton.setLayoutParams(technical);
                }

                // Non-warrant labels use the normal text size and leave padding as the layout
                // defines it.
                newsButton.setText(getResources().getString(
                        AppResources.StringRes.news));
                // Text size is given in raw pixels from q98_text_size, which replaces the warrant
                // size that an earlier view of this screen may have shown.
                newsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(AppResources.DimenRes.q98_text_size));
                basicText.setText(getResources().getString(
                        AppResources.StringRes.basic));
                basicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(AppResources.DimenRes.q98_text_size));
                bargainingChipButton.setText(getResources().getString(
                        AppResources.StringRes.bargaing_chip));
                bargainingChipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                AppResources.DimenRes.q98_text_size));
                technologyButton.setText(getResources().getString(
                        AppResources.StringRes.technology));
                technologyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(AppResources.DimenRes.q98_text_size));
                immediateButton.setText(getResources().getString(
                        AppResources.StringRes.immediate));
                immediateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(AppResources.DimenRes.q98_text_size));
            }
        }

        // Outside the US and Chinese markets the buttons depend on the product. In the US and
        // Chinese markets bargaining chip, ex-dividend, warrant search and high/low are always
        // hidden.
        if (!(Quadetec.isUsMarket() || Quadetec.isChinaMarket())) {
            // The product checks run in this order, so a product that matches more than one takes
            // only the first branch. A product that matches none keeps the visibility set earlier
            // for these buttons.
            if (Quadetec.isQ98FProduct()) {
                // isQ98FProduct hides the report, action, distribute, stocker, main analysis and
                // main price buttons, but leaves income, ex-dividend and financing visible.
                reportText.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                distributeButton.setVisibility(View.GONE);
                stockerButton.setVisibility(View.GONE);
                mainAnalysis.setVisibility(View.GONE);
                mainPriceButton.setVisibility(View.GONE);
                // The ex-dividend and financing buttons are given incomeButton's own params
                // object. All three share it from then on, so a width or weight change made to one
                // applies to all three.
                exDividendButton.setLayoutParams(incomeParams);
                financingButton.setLayoutParams(incomeParams);
            } else if (Quadetec.isWarrantProduct()) {
                // The warrant product hides only the stocker, main analysis and main price
                // buttons. Bargaining chip, ex-dividend and high/low keep their earlier
                // visibility.
                stockerButton.setVisibility(View.GONE);
                mainAnalysis.setVisibility(View.GONE);
                mainPriceButton.setVisibility(View.GONE);
            } else if (!Quadetec.isQ98SProduct()
                    && !Quadetec.isQ98AProduct()
                    && !Quadetec.isQuadetecProduct()
                    && Quadetec.isTaiwanMarket()) {
                // Taiwan-market products other than the three listed reach this branch. It forces
                // bargaining chip, ex-dividend and high/low visible and hides warrant search.
                stockerButton.setVisibility(View.GONE);
                mainAnalysis.setVisibility(View.GONE);
                mainPriceButton.setVisibility(View.GONE);
                bargainingChipButton.setVisibility(View.VISIBLE);
                exDividendButton.setVisibility(View.VISIBLE);
                searchWarrantsButton.setVisibility(View.GONE);
                highLowButton.setVisibility(View.VISIBLE);
            }
        } else {
            // These hides come after the warrant block, so in the US and Chinese markets the
            // bargaining chip stays hidden even where the non-warrant isQ98FProduct branch showed
            // it.
            bargainingChipButton.setVisibility(View.GONE);
            exDividendButton.setVisibility(View.GONE);
            searchWarrantsButton.setVisibility(View.GONE);
            highLowButton.setVisibility(View.GONE);
        }

        // Runs after the warrant and market blocks, so this flag alone decides the final
        // visibility of the news button.
        newsButton.setVisibility(Quadetec.isNewsForTaiwan() ? View.VISIBLE : View.GONE);

        // Called last, after every view has been bound and styled.
        loadCurrentStock();
        // The root view inflated at the top, returned with no parent. After it is returned, the
        // fields bound above point into this tree.
        return view;
    }

}
