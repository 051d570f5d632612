/*
 * Builds a menu screen inside this FrameLayout from a layout chosen by mode and by the edition
 * flags on Quadetec. Modes 0 and 1 inflate icon grids of 7 or 9 icons. Each icon found there is
 * tagged with its position, and its click goes through ItemClickListener, which maps the position
 * to a MenuItem2 in the array for the current edition and passes it to MenuBuilder.handleClick.
 * Mode 2 sets static portfolio state first and then hosts a ViewPager holding a single
 * PortfolioView page. Any other mode only shows the rankings layout. The click paths cast the
 * context to Activity, so it must be one.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder.MenuItem2;
import com.quadetec.android.quadetec.ui.stockmanage.PortfolioView;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_details_managementV2;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_portfolio_managementV2;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.VerticalTextView;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenuFrameView extends FrameLayout {
    /**
     * Three vertical and three horizontal section headers; they are filled only for mode 1 outside
     * the channel edition, where one set is shown and the other hidden.
     */
    VerticalTextView[] verticalHeaders = new VerticalTextView[3];
    TextView[] headerViews = new TextView[3];
    /**
     * Holds nine icon ids, but only the first itemCount of them are looked up.
     */
    int[] iconIds;
    View[] iconViews;
    Context context;
    View rootView;
    TitleBar titleBar;
    TextView titleText;
    TextView subtitleText;

    LinearLayout buttonRow;

    List<View> pageViews;
    ViewPager pager;
    PortfolioView portfolioPage;
    StockManage_details_managementV2 detailsManager;
    StockManage_details_managementV2.ViewListAdapter pagerAdapter;

    int mode;
    /**
     * 7 for the channel edition and 9 otherwise in modes 0 and 1; it stays 0 in mode 2, in any
     * other mode and with the one-argument constructor.
     */
    int itemCount = 0;
    /**
     * Each array is indexed by an icon's tag, so icon i opens entry i. With tag 2, for example,
     * the pattern array gives Custon_candlstick and the divergence array gives MyDivergence. The
     * nine-entry arrays match the nine-icon layouts, and trendItems has seven entries for the
     * seven-icon channel layout.
     */
    MenuBuilder.MenuItem2[] patternItems = {MenuItem2.Pattern_EOD_New_Target, MenuItem2.Typed_candlstick, MenuItem2.Custon_candlstick, MenuItem2.PartternTrading_Watchlist, MenuItem2.Parttern_track, MenuItem2.Action, MenuItem2.Pattern_EOD_Action_Check, MenuItem2.Portfolio, MenuItem2.journal};
    MenuBuilder.MenuItem2[] divergenceItems = {MenuItem2.Pattern_EOD_New_Target, MenuItem2.Typed_candlstick, MenuItem2.MyDivergence, MenuItem2.PartternTrading_Watchlist, MenuItem2.Parttern_track, MenuItem2.Action, MenuItem2.Pattern_EOD_Action_Check, MenuItem2.Portfolio, MenuItem2.journal};
    MenuBuilder.MenuItem2[] trendItems = {MenuItem2.Trend_Typed, MenuItem2.Trend_DIY, MenuItem2.Watchlist_Action, MenuItem2.Trend_Line, MenuItem2.Action, MenuItem2.Portfolio, MenuItem2.journal};
    MenuBuilder.MenuItem2[] trendEodItems = {MenuItem2.Pattern_EOD_New_Target, MenuItem2.Trend_Typed, MenuItem2.Trend_DIY, MenuItem2.Watchlist_Action, MenuItem2.Trend_Line, MenuItem2.Action, MenuItem2.Trend_EOD_Action_Check, MenuItem2.Portfolio, MenuItem2.journal};

    /**
     * Inflates nothing and adds no child; only the two-argument constructor builds the screen.
     */
    public MenuFrameView(Context context) {
        super(context);
        this.context = context;
    }

    public MenuFrameView(Context context, int mode) {
        this(context);
        this.context = context;
        this.mode = mode;
        if (mode == 0) {
            if (Quadetec.isChannelEdition()) {
                rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.decisionlogic_channel, null);
                itemCount = 7;
            } else if (Quadetec.isTimingEdition()) {
                rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.decisionlogic2_timing, null);
                itemCount = 9;
            } else {
                rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.decisionlogic2, null);
                itemCount = 9;
            }
        } else if (mode == 1) {
            if (Quadetec.isChannelEdition()) {
                rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.decisionlogic_msg_channel, null);
                itemCount = 7;
            } else if (Quadetec.isTimingEdition()) {
                rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.decisionlogic2msg_timing, null);
                itemCount = 9;
            } else {
                rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.decisionlogic2msg, null);
                itemCount = 9;
            }
        } else if (mode == 2) {
            rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.stockmanage_details, null);
            pager = (ViewPager) rootView.findViewById(AppResources.IdRes.viewpager);
            pager.setVisibility(View.VISIBLE);
            titleBar = (TitleBar) rootView.findViewById(AppResources.IdRes.title);
            titleBar.setVisibility(View.GONE);
            titleText = (TextView) rootView.findViewById(AppResources.IdRes.TextView01);
            titleText.setVisibility(View.GONE);
            if (!Quadetec.showsPortfolioSubtitle()) {
                subtitleText = (TextView) rootView.findViewById(AppResources.IdRes.TextView02);
                subtitleText.setVisibility(View.GONE);
            }
            buttonRow = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll1);
            buttonRow.setVisibility(View.GONE);
            pageViews = new ArrayList<View>();
            // The Long position type is applied only on the first construction in the process, so
            // later screens keep any mode set since.
            if (!StockManage_portfolio_managementV2.modeInitialized) {
                StockManage_portfolio_managementV2.mode = Transaction.PositionType.Long;
                StockManage_portfolio_managementV2.modeInitialized = true;
            }
            // This class-wide flag is set before the page is built and stays set for every later
            // PortfolioView.
            PortfolioView.localMode = true;

            portfolioPage = new PortfolioView(this.context);
            portfolioPage.setTopButton(0);
            pageViews.add(portfolioPage.getView());
            detailsManager = new StockManage_details_managementV2();
            // ViewListAdapter is an inner class, so it needs an enclosing
            // StockManage_details_managementV2 instance, which is why one is created here.
            pagerAdapter = detailsManager.new ViewListAdapter(pageViews);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(0);

        } else {
            rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.stockmanage_rankings, null);
        }
        // Icon wiring and header setup happen only for the grid modes 0 and 1.
        if (mode == 0 || mode == 1) {
            if (Quadetec.isMenuBackgroundCleared()) {
                rootView.findViewById(AppResources.IdRes.FrameLayout1).setBackgroundResource(0);
            }
            // Sized for the largest layout; in the channel edition the last two slots stay null.
            iconViews = new View[9];
            iconIds = new int[]{AppResources.IdRes.ImageView1, AppResources.IdRes.ImageView2, AppResources.IdRes.ImageView3, AppResources.IdRes.ImageView4, AppResources.IdRes.ImageView5,
                    AppResources.IdRes.ImageView6, AppResources.IdRes.ImageView7, AppResources.IdRes.ImageView8, AppResources.IdRes.ImageView9};

            // findViewById returns null for ids the chosen layout lacks; the listener loop below
            // skips those slots.
            for (int i = 0; i < itemCount; ++i) {
                iconViews[i] = rootView.findViewById(iconIds[i]);
            }


            // The comparison is done on display names, and both names are rendered in the default
            // locale's language.
            String displayName = context.getResources().getConfiguration().locale.getDisplayName(); // 取得裝置的語系
            Locale currentLocale = context.getResources().getConfiguration().locale;
            String chinaDisplayName= Locale.CHINA.getDisplayName();
            if (!Quadetec.isChannelEdition() && mode == 1) {
                verticalHeaders[0] = (VerticalTextView) rootView.findViewById(AppResources.IdRes.VerticalTextView1);
                verticalHeaders[1] = (VerticalTextView) rootView.findViewById(AppResources.IdRes.VerticalTextView2);
                verticalHeaders[2] = (VerticalTextView) rootView.findViewById(AppResources.IdRes.VerticalTextView3);
                headerViews[0] = (TextView) rootView.findViewById(AppResources.IdRes.header1);
                headerViews[1] = (TextView) rootView.findViewById(AppResources.IdRes.header2);
                headerViews[2] = (TextView) rootView.findViewById(AppResources.IdRes.header3);
                // Horizontal headers are used when the device locale shows the same name as
                // China's, when vertical headers are off, or when horizontal ones are forced;
                // otherwise the vertical set is used. TextView01 and TextView03 become INVISIBLE
                // rather than GONE, so they keep their space.
                if (displayName.equals(chinaDisplayName) || !Quadetec.usesVerticalHeaders() || Quadetec.forcesHorizontalHeaders()) {
                    rootView.findViewById(AppResources.IdRes.TextView03).setVisibility(View.VISIBLE);
                    rootView.findViewById(AppResources.IdRes.TextView01).setVisibility(View.VISIBLE);
                    // These loops require the layout to contain all six header ids, because they
                    // call each entry without a null check.
                    for (VerticalTextView i : verticalHeaders) {
                        i.setVisibility(View.GONE);
                    }
                    for (TextView i : headerViews) {
                        i.setVisibility(View.VISIBLE);
                    }
                } else {
                    rootView.findViewById(AppResources.IdRes.TextView03).setVisibility(View.INVISIBLE);
                    rootView.findViewById(AppResources.IdRes.TextView01).setVisibility(View.INVISIBLE);
                    for (VerticalTextView i : verticalHeaders) {
                        i.setVisibility(View.VISIBLE);
                    }
                    for (TextView i : headerViews) {
                        i.setVisibility(View.GONE);
                    }
                }

            }
            for (int i = 0; i < itemCount; i++) {

                if (iconViews[i] != null) {
                    // The position is stored as an Integer and unboxed again in
                    // ItemClickListener.onClick.
                    iconViews[i].setTag(i);
                    iconViews[i].setOnClickListener(new ItemClickListener());
                }
            }
            // When the judge list is in use, textView3 is relabelled if the layout has it.
            if (Quadetec.usesJudgeList()) {
                TextView v = ((TextView) rootView.findViewById(AppResources.IdRes.textView3));
                if (v != null)
                    v.setText(AppResources.StringRes.judge_list);
            }
        }
        addView(rootView);
    }

    private class ItemClickListener implements
            OnClickListener {
        public void onClick(View v) {
            // Only icons tagged in the constructor carry this listener, so the tag is always an
            // Integer position.
            int position = (Integer) v.getTag();
            // The editions are checked in this order: the pattern edition (or the pattern menu)
            // comes before timing, divergence and channel, and a click does nothing when none of
            // them matches.
            if (Quadetec.isPatternEdition() || Quadetec.usesPatternMenu()) {
                MenuBuilder.handleClick((Activity) context, patternItems[position]);
            } else if (Quadetec.isTimingEdition()) {
                MenuBuilder.handleClick((Activity) context, trendEodItems[position]);
            } else if (Quadetec.isDivergenceEdition()) {
                MenuBuilder.handleClick((Activity) context, divergenceItems[position]);
            } else if (Quadetec.isChannelEdition()) {
                if (trendItems[position] == null) {
                    return;
                }
                MenuBuilder.handleClick((Activity) context, trendItems[position]);
            }
        }
    }

    /**
     * Maps three image ids to payment, connection settings and store locations; clicks from any
     * other id are ignored.
     */
    OnClickListener menuClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == AppResources.IdRes.realtimelist_page_image2) {
                MenuBuilder.handleClick((Activity) context, MenuItem2.Online_Payment);
            } else if (v.getId() == AppResources.IdRes.realtimelist_page_image3) {
                MenuBuilder.handleClick((Activity) context, MenuItem2.Connect_setting);
            } else if (v.getId() == AppResources.IdRes.realtimelist_page_image4) {
                MenuBuilder.handleClick((Activity) context, MenuItem2.Store_Locations);
            }
        }
    };
}
