/*
 * Shows broker and institutional trading panels for the portfolio's default item, using a single
 * panel or a two-page pager depending on whether the product is the trend product.
 * onActivityCreated builds the FundamentalBroker views and either adds one to the layout or looks
 * up the pager and its page indicators. onResume resolves the default item and classifies its
 * market. When the tab selection is main tab 3, sub tab 2, it registers updateListener and
 * requests broker update types, which differ for futures and other securities. The listeners
 * redraw the panels on the UI thread when data for the current company arrives, and onPause
 * detaches them; refreshData repeats the request step without touching the layout.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerUpdateType;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.data.util.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalBroker.BrokerTab;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class ThreeMainFragment extends ScreenFragment {
    private LinearLayout threeMainLayout;
    public static boolean enabled = true;
    /**
     * Starts at 1 and is set to 0 by onResume when the default item is not in cacheBySymbol;
     * updateListener only logs it.
     */
    int optionNumber = 1;
    /**
     * Receives the static lastMode each time the fragment pauses.
     */
    private int savedPageMode;
    /**
     * Recomputed on each resume from the commodity code: 1 for China or Hong Kong codes, 2 for
     * exactly "US", 0 otherwise.
     */
    private int marketKind = 0;
    /**
     * Reset to false on every resume and set true only for Hong Kong codes.
     */
    private boolean isSpecial = false;

    /**
     * Static, so it is shared by all instances; onResume sets it to 4 when the broker tab is
     * active.
     */
    private static int lastMode;
    // add page
    public static List<View> pageViews = new ArrayList<View>(); // array of sub
                                                                // main page
    ViewPager viewPager;
    public Activity activity;
    /**
     * One indicator per pager page; they are looked up only in the trend product, and
     * onPageSelected walks this array by index.
     */
    ImageView pageIndicators[] = new ImageView[2];
    public FundamentalBroker brokerView;
    public FundamentalBroker todayBroker;
    /**
     * Static and shared: reset to Stock in onActivityCreated, set to Null when the default item is
     * not cached, otherwise taken from the commodity's market on resume.
     */
    public static SecurityType marketType = SecurityType.Stock;
    private CommodityRepository stockInfo;
    PortfolioEntry company;
    FinancialStatements companyData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no parent container the fragment has no view to show, so it returns null instead of
        // inflating.
        if (container == null) {
            return null;
        }
        return inflateAndWrap(inflater, container,
                R.layout.layout_threemain_fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // First lookup of the default commodity; onResume and refreshData fetch it again.
        stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

        // threeMainLayout is only looked up outside the trend product, and the later addView runs
        // under the same condition, so the two checks must stay in step.
        if (!Quadetec.isTrendProduct()) {
            threeMainLayout = (LinearLayout) activity
                    .findViewById(R.id.threeMain_linear);
        }

        brokerView = new FundamentalBroker(getActivity());

        // todayBroker exists only in the trend product; every later use of it is guarded by the
        // same check or by a listener that is only registered there.
        if (Quadetec.isTrendProduct()) {
            todayBroker = new FundamentalBroker(getActivity());
        }

        // Resetting to Stock gives onResume a known previous type to compare against.
        marketType = SecurityType.Stock;

        Log.d("ss", "before setcontent");

        Log.d("ss", "out aftercontent");
        if (!Quadetec.isTrendProduct()) {
            threeMainLayout.addView(brokerView);
            // Without the pager, the page indicator strip is hidden because only one panel is
            // shown.
            activity.findViewById(R.id.linear_page)
                    .setVisibility(View.GONE);
        } else {
            viewPager = (ViewPager) activity
                    .findViewById(R.id.threeMainPage);
            pageIndicators[0] = (ImageView) getActivity().findViewById(
                    R.id.reve_page1);
            pageIndicators[1] = (ImageView) getActivity().findViewById(
                    R.id.reve_page2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("come", "onresume");
        isSpecial = false;
        // After releasing and re-reading the default item, setMainIndex is tried when the key is
        // not cached, and the check is repeated so it sees whatever that call added.
        PortfolioManager.releaseDefaultItem();
        String key = PortfolioManager.getDefaultItem();
        if (!PortfolioManager.cacheBySymbol.containsKey(key)) {
            PortfolioManager.setMainIndex(key);
        }
        // If the key is still absent, the broker fields are cleared and the rest of resume is
        // skipped, so no listener is registered and no updates are requested.
        if (!PortfolioManager.cacheBySymbol.containsKey(key)) {
            companyData = null;
            optionNumber = 0;
            marketType = SecurityType.Null;
        } else {
            CommodityRepository stock = CommodityRepository.cache.getCommodity(key);
            // Returning here leaves the broker listener unset, since onPause cleared it.
            if (stock == null) {
                return;
            }
            String marketCode = stock.getCode();
            if (SystemUtils.isHongKongMarket(marketCode)) {
                isSpecial = true;
            }

            // Example: a Hong Kong code gives marketKind 1 (and isSpecial true above), "US" gives
            // 2, and any other code gives 0.
            if (SystemUtils.isChinaMarket(marketCode)
                    || SystemUtils.isHongKongMarket(marketCode)) {
                marketKind = 1;
            } else if (marketCode.equals("US")) {
                marketKind = 2;
            } else {
                marketKind = 0;
            }

            SecurityType oldType = marketType;
            // True whenever the market type changed, and also whenever the previous type was Stock
            // or Future, so a Stock-to-Stock resume still enters.
            if (oldType != stock.getMarket()
                    || (oldType == SecurityType.Stock || oldType == SecurityType.Future)) {

                marketType = stock.getMarket();

                // Index, MarketIndex and Warrant items make brokerView visible.
                if (marketType == SecurityType.Stock) {

                    if (oldType == SecurityType.Stock) {
                        if (optionNumber > 0) {
                            int option = optionNumber;
                        }
                    }// end of old == stock

                } else if (marketType == SecurityType.Index
                        || marketType == SecurityType.MarketIndex
                        || marketType == SecurityType.Warrant)
                {
                    if (optionNumber != 2) {
                        brokerView.setVisibility(View.VISIBLE);
                    } else {
                        brokerView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The cached entry becomes the current company; its detail becomes companyData and its
            // key is made the main index, which the listeners' identity checks rely on.
            company = PortfolioManager.cacheBySymbol
                    .get(PortfolioManager.getDefaultItem());
            companyData = company.detail;
            Log.d("ss", "isInPort   "
                    + PortfolioManager.containsItemAnywhere(company.getKey()));
            PortfolioManager.setMainIndex(company.getKey());

            stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());

            // Listener registration and data requests only happen when this sub tab is selected;
            // otherwise resume only refreshes cached fields.
            if (TabFragment.mainTab == 3 && TabFragment.subTab == 2) {
                // The listener is set before the requests so callbacks for them are not lost.
                FinancialStatements.setBrokerListener(updateListener);

                // Futures request three futures types; other securities request broker, fund,
                // foreign and institute-foreign data, the same types that make updateListener
                // redraw Three_Corps.
                if (stockInfo.getMarket() == SecurityType.Future) {
                    FinancialStatements
                            .requestUpdates(company,
                                    BrokerUpdateType.FUTURES_TRADE_BROKER,
                                    BrokerUpdateType.FUTURES_TRADE_FOREIGN,
                                    BrokerUpdateType.FUTURES_TRADE_FUND);
                } else {
                    FinancialStatements
                            .requestUpdates(company,
                                    BrokerUpdateType.TRADE_BROKER,
                                    BrokerUpdateType.TRADE_FUND,
                                    BrokerUpdateType.TRADE_FOREIGN,
                                    BrokerUpdateType.INSTITUTE_FOREIGN);
                }

                lastMode = 4;

                if (Quadetec.isTrendProduct()) {
                    // pageViews is the same static list the adapter holds, so clearing it changes
                    // the adapter's count; notifyDataSetChanged below tells the pager.
                    pageViews.clear();
                    // front page
                    if (stockInfo.getMarket() == SecurityType.Future) {
                        FinancialStatements
                                .requestUpdates(company,
                                        BrokerUpdateType.FUTURES_TRADE_BROKER,
                                        BrokerUpdateType.FUTURES_TRADE_FOREIGN,
                                        BrokerUpdateType.FUTURES_TRADE_FUND);
                        todayBroker.showContent(
                                BrokerTab.Today_Store.ordinal(), 1);
                    } else { // for statics
                        // For non-futures the tick listener is installed at slot 1 before daily
                        // quotes are loaded at that slot, so the load's updates reach taListener;
                        // margin trading is requested here as well, which redraws only
                        // todayBroker.
                        QuoteCache.setTickListenerAt(taListener, 1);
                        FinancialStatements.requestUpdates(company,
                                BrokerUpdateType.TRADE_BROKER,
                                BrokerUpdateType.TRADE_FUND,
                                BrokerUpdateType.TRADE_FOREIGN,
                                BrokerUpdateType.MARGIN_TRADEING);
                        QuoteCache.loadAt(Period.DAILY, 1, new PortfolioEntry[]{company});
                        todayBroker.showContent(
                                BrokerTab.Today_Store.ordinal(), 0);

                    }

                    brokerView.showContent(BrokerTab.Three_Corps.ordinal(), 0);
                    // The adapter is created once per pager; later resumes reuse it and only
                    // notify it.
                    if (viewPager.getAdapter() == null) {
                        // add page layout
                        viewPager.setAdapter(new PageViewAdapter(pageViews));
                    }
                    viewPager.getAdapter().notifyDataSetChanged();
                    viewPager.setCurrentItem(0);
                    // Each resume returns the pager to page 0 and replaces the page-change
                    // listener.
                    viewPager.setOnPageChangeListener(new PageChangeListener());
                } else {
                    brokerView.showContent(BrokerTab.Three_Corps.ordinal(), 0);
                }
            }

            SystemUtils.isHongKongMarket(marketCode);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the static broker listener stops updates from reaching this fragment's views
        // while paused; the tick listener is cleared only in the trend product because it is only
        // registered there.
        FinancialStatements.setBrokerListener(null);
        if (Quadetec.isTrendProduct()) {
            QuoteCache.setTickListenerAt(null, 1);
        }
        savedPageMode = lastMode;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private final int pageId = 1;

    /**
     * Repeats the update requests from onResume without the tab check or any layout work; it
     * returns when the default item is not cached, and stockInfo is only fetched when null, so it
     * keeps the value from the last lookup.
     */
    public void refreshData() {
        company = PortfolioManager.cacheBySymbol
                .get(PortfolioManager.getDefaultItem());
        // nothing to refresh without a company
        if ( company == null  ){
            return;
        }
        if ( stockInfo == null){
            stockInfo = CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
        }
        Log.d("ss", "isInPort   "
                + PortfolioManager.containsItemAnywhere(stockInfo.getFullCode()));

        FinancialStatements.setBrokerListener(updateListener);

        if (stockInfo.getMarket() == SecurityType.Future) {
            FinancialStatements.requestUpdates(company,
                    BrokerUpdateType.FUTURES_TRADE_BROKER,
                    BrokerUpdateType.FUTURES_TRADE_FOREIGN,
                    BrokerUpdateType.FUTURES_TRADE_FUND);
        } else {
            FinancialStatements.requestUpdates(company, BrokerUpdateType.TRADE_BROKER,
                    BrokerUpdateType.TRADE_FUND, BrokerUpdateType.TRADE_FOREIGN,
                    BrokerUpdateType.INSTITUTE_FOREIGN);
        }
        Log.d("ss", "three main update");
        if (Quadetec.isTrendProduct()) {
            // front page
            if (stockInfo.getMarket() == SecurityType.Future) {
                FinancialStatements
                        .requestUpdates(company,
                                BrokerUpdateType.FUTURES_TRADE_BROKER,
                                BrokerUpdateType.FUTURES_TRADE_FOREIGN,
                                BrokerUpdateType.FUTURES_TRADE_FUND);

            } else {
                QuoteCache.setTickListenerAt(taListener, 1);
                FinancialStatements.requestUpdates(company, BrokerUpdateType.TRADE_BROKER,
                        BrokerUpdateType.TRADE_FUND,
                        BrokerUpdateType.TRADE_FOREIGN,
                        BrokerUpdateType.MARGIN_TRADEING);
                QuoteCache.loadAt(Period.DAILY, 1, new PortfolioEntry[]{company});
            }

        }
    }

    /**
     * Callbacks may arrive off the UI thread, so drawing is posted with runOnUiThread; updates are
     * matched to the current company by identity, and other entries are ignored.
     */
    FinancialStatements.BrokerListener updateListener = new FinancialStatements.BrokerListener() {
        @Override
        public void onUpdate(PortfolioEntry c, BrokerUpdateType type) {
            Log.d("come", "update company" + (c == company));
            Log.d("come", "OptionNumber =" + optionNumber);
            final int typeOrdinal = type.ordinal();
            if (c == company) {
                // for add page
                Log.d("come", "update pi = 0");
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: TRADE_BROKER redraws both panels in the trend product,
                        // INSTITUTE_FOREIGN redraws only brokerView, and MARGIN_TRADEING redraws
                        // only todayBroker.
                        if (typeOrdinal == BrokerUpdateType.FUTURES_TRADE_BROKER
                                .ordinal()
                                || typeOrdinal == BrokerUpdateType.FUTURES_TRADE_FOREIGN
                                        .ordinal()
                                || typeOrdinal == BrokerUpdateType.FUTURES_TRADE_FUND
                                        .ordinal()
                                || typeOrdinal == BrokerUpdateType.TRADE_BROKER
                                        .ordinal()
                                || typeOrdinal == BrokerUpdateType.TRADE_FOREIGN
                                        .ordinal()
                                || typeOrdinal == BrokerUpdateType.TRADE_FUND
                                        .ordinal()
                                || typeOrdinal == BrokerUpdateType.INSTITUTE_FOREIGN
                                        .ordinal()) {
                            if (brokerView != null) {
                                brokerView.applyTabLayout(BrokerTab.Three_Corps
                                        .ordinal());
                            }
                        }
                        // The trend-product check keeps this branch from touching todayBroker,
                        // which is null otherwise.
                        if (Quadetec.isTrendProduct() && (typeOrdinal == BrokerUpdateType.FUTURES_TRADE_BROKER
                                .ordinal()
                                || typeOrdinal == BrokerUpdateType.FUTURES_TRADE_FOREIGN
                                        .ordinal()
                                || typeOrdinal == BrokerUpdateType.FUTURES_TRADE_FUND
                                        .ordinal()
                                || typeOrdinal == BrokerUpdateType.TRADE_BROKER
                                        .ordinal()
                                || typeOrdinal == BrokerUpdateType.TRADE_FUND
                                        .ordinal()
                                || typeOrdinal == BrokerUpdateType.TRADE_FOREIGN
                                        .ordinal() || typeOrdinal == BrokerUpdateType.MARGIN_TRADEING
                                .ordinal())) {

                            todayBroker
                                    .applyTabLayout(BrokerTab.Today_Store
                                            .ordinal());

                        }
                    }
                });

            }
        }
    };

    /**
     * Registered at tick slot 1 only in the trend product for non-futures items; it redraws the
     * Today_Store panel when the current company's quote changes.
     */
    RealtimeQuoteCache.ItemUpdateListener taListener = new RealtimeQuoteCache.ItemUpdateListener() {
        @Override
        public void onItemUpdated(final PortfolioEntry e) {
            if (e == company) {
                Log.d("come", "update taData");
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        todayBroker
                                .applyTabLayout(BrokerTab.Today_Store.ordinal());
                    }
                });

            }
        }
    };

    /**
     * 
     * switch image when page change in page layout
     * 
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example: selecting position 1 sets indicator 1 to the pressed image and indicator 0
            // to the released one.
            for (int i = 0; i < pageIndicators.length; i++) {
                if (i == position) {
                    pageIndicators[i].setImageDrawable(getResources()
                            .getDrawable(R.drawable.menupagebt_down));
                } else {
                    pageIndicators[i].setImageDrawable(getResources()
                            .getDrawable(R.drawable.menupagebt_up));
                }
            }

        }
    }

    /**
     * add page layout
     * 
     */
    public class PageViewAdapter extends PagerAdapter {
        /**
         * Holds the reference passed in, the fragment's static pageViews, so changes to that list
         * show up here.
         */
        List<View> pageViews;

        public PageViewAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * The page view itself serves as the page key, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * No pager state is saved, and restoreState ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }

    public FundamentalBroker getBrokerView() {
        return brokerView;
    }

}
