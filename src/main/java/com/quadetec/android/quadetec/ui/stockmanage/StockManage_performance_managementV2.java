/*
 * Shows portfolio performance for the current position mode in a one-page ViewPager that holds a
 * PortfolioPerformanceView. The mode and the row list are static, so they carry over between
 * instances of the screen; the mode is set only on the first onCreate of the process. Each
 * onResume clears the panel's static loaded flags and sets the column headings for the mode code.
 * It then loads fresh summary rows and installs a new PerformanceAdapter on the panel's horizontal
 * list. The help button in the title bar opens an explanation page, and onDestroy clears the
 * listeners and the context references held by the title bar and the panel.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.candlestick.ExplanationActivity;
import com.quadetec.android.quadetec.ui.util.HorizontalListView;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 此class是看個股績效的部份
 */
@SuppressLint("WorldWriteableFiles")
public class StockManage_performance_managementV2 extends ParentActivity {

    ViewPager viewPager;//目前點選股票的內容的viewpager

    TextView summaryText;
    TextView moneyText;

    ViewListAdapter adapter;//viewpager的adapter
    List<View> views;
    PortfolioPerformanceView performancePanel;//股票內容的layout
    Context context;
    private TitleBar titleBar;
    LinearLayout panelLayout;//上方股票內容的layout
    private boolean ready = false;
    private View contentView;
    /**
     * Static, so it stays true across later instances; mode is then only set by code outside
     * onCreate.
     */
    private static boolean initialized=false;
    private HorizontalListView listView;
    /**
     * Static row list shared by all instances; onResume empties and replaces it.
     */
    static List<HashMap<String,Object>> rows;
    /**
     * The position mode whose code selects the headings, the summary rows and which panel adapter
     * field is filled.
     */
    public static Transaction.PositionType mode;

    @Override
    // onCreate起始這個app的畫面設定,和人可以點選的反應
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.stockmanage_performancev2);

        // Only the first creation in the process sets the mode to Long. Later instances keep
        // whatever value the static field last held.
        if( !initialized ){
            mode = Transaction.PositionType.Long;
            initialized = true;
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        titleBar = (TitleBar)findViewById(R.id.title);

        // In lite mode no help listener is attached to the title bar.
        if(!Quadetec.isLiteMode()) {
            titleBar.setQuestionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a page address and a title string to ExplanationActivity. The address
                    // path uses a fixed segment in the chart-trade build and the client app id
                    // otherwise.
                    Bundle bundle = new Bundle();
                    if (Quadetec.isTwChartTrade())
                        bundle.putString("url", "http://www.stockapp.example/app/twcharttrade/edu/7.html");
                    else
                        bundle.putString("url", "http://www.stockapp.example/app/" + Client.getAppId() + "/edu/7.html");
                    bundle.putString("title_bdkey", getString(R.string.stockmanage_portfolio_management_performance_management1));
                    final Intent i = new Intent(context, ExplanationActivity.class).putExtras(bundle);
                    startActivity(i);
                }
            });
        }

        summaryText = (TextView) findViewById(R.id.TextView01);
        moneyText = (TextView) findViewById(R.id.tv_Money);

        panelLayout = (LinearLayout) findViewById(R.id.ll1);
        panelLayout.setVisibility(View.GONE);

        views = new ArrayList<View>();
        // The panel's top button is set to position 0 before its view is taken for the single
        // pager page.
        performancePanel = new PortfolioPerformanceView(this);
        performancePanel.setTopButton(0);//設定最上方按鈕的位置
        views.add(performancePanel.getView());

        adapter = new ViewListAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);//viewpager基本設定

        // Starts empty; onResume fills it from the panel for the current mode.
        rows = new ArrayList<HashMap<String, Object>>();
    }

    @Override
    //當開啟畫面時,此由app進入前景所執行的,依據載入各股票部份
    protected void onResume() {

        // Both static loaded flags are cleared on every resume, so whatever the panel gates on
        // them starts from the unloaded state each time the screen returns.
        PortfolioPerformanceView.longLoaded = false;
        PortfolioPerformanceView.shortLoaded = false;

        // Code 0 gets the average-price and average-cost headings; code 1 gets the cover and short
        // average headings, forced to a single line. Any other code leaves the headings as they
        // were.
        int current = mode.toCode();
        if(current==0) {
            String buyTitle = getResources().getString(R.string.stockmanage_portfolio_management_price_avg);
            String buyAverage = getResources().getString(R.string.stockmanage_portfolio_management_cost_avg);
            performancePanel.getprice_avg().setText(buyTitle);
            performancePanel.getbuyprice_avg().setText(buyAverage);
        }
        else if(current==1) {
            String sellTitle = getResources().getString(R.string.stockmanage_portfolio_management_coverprice_avg);
            String sellAverage = getResources().getString(R.string.stockmanage_portfolio_management_shortprice_avg);
            performancePanel.getprice_avg().setSingleLine(true);
            performancePanel.getbuyprice_avg().setSingleLine(true);
            performancePanel.getprice_avg().setText(sellTitle);
            performancePanel.getbuyprice_avg().setText(sellAverage);
        }
        performancePanel.setButton(mode.toCode());
        // Clearing the old list before replacing it also empties it for any adapter still holding
        // that list object.
        if(rows.size()>0){
            rows.clear();
        }
        contentView = performancePanel.getView();
        listView = (HorizontalListView) contentView.findViewById(R.id.mlistview);

        // Fresh summary rows for the mode code are loaded on every resume, so edits made on other
        // screens show up when the user returns.
        rows = performancePanel.loadSummaryRows(getBaseContext(),mode.toCode());
        // The new adapter is stored in the panel's long or short field to match the mode. For any
        // other code the rows are still replaced, but the list keeps its previous adapter.
        if(mode.toCode() == 0) {
            performancePanel.longAdapter = new PerformanceAdapter(context, rows, listView, performancePanel.getheadScroll());
            listView.setAdapter(performancePanel.longAdapter);
        }
        else if(mode.toCode() == 1) {
            performancePanel.shortAdapter = new PerformanceAdapter(context, rows, listView, performancePanel.getheadScroll());
            listView.setAdapter(performancePanel.shortAdapter);
        }
        listView.setClickable(false);
        // Moves the header scroller back to its left edge so the headings start aligned with the
        // newly set list.
        performancePanel.headScroll.setScrollX(0);
        // The base class onResume runs only after the panel has been filled.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the title bar listeners and then drops the references to the title bar, the
        // panel's header scroller, the panel's context and this activity's context before the base
        // onDestroy.
        titleBar.setQuestionClickListener(null);
        titleBar.setHomeClickListener(null);
        if(titleBar != null) {
            titleBar = null;
        }
        if(performancePanel.headScroll != null) {
            performancePanel.headScroll = null;
        }
        if(performancePanel.context != null) {
            performancePanel.context = null;
        }
        if(context != null) {
            context = null;
        }
        super.onDestroy();
    }

    // viewpager的adapter
    public class ViewListAdapter extends PagerAdapter {

        /**
         * The same list object the activity built in onCreate; it holds one view.
         */
        List<View> views;

        public ViewListAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Adds the view at this position and returns it, so the page key is the view itself.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        /**
         * Identity comparison works because instantiateItem returns the view as its key.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }
}
