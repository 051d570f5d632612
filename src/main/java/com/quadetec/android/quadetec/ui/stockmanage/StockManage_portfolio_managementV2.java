/*
 * Shows the portfolio holdings for the current position mode in a one-page ViewPager that holds a
 * Flags panel. onCreate sets up the title bar help, the add button and the pager, and it opens and
 * closes a trade repository once for each position code. onResume starts a blink loop: every 900
 * ms it flips blinkOn and schedules a refresh 500 ms later that notifies the long, short or
 * general list adapter. The loop runs only while visibleState is 1, and onPause stops it.
 * isScrolling and isBlinkOn expose the two flags this loop and the list scroll listener maintain.
 * The mode and the rows are static and outlive single instances.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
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
 * 此class是持股管理的部份
 */
@SuppressLint("WorldWriteableFiles")
public class StockManage_portfolio_managementV2 extends ParentActivity {
    ViewPager viewPager;//目前點選股票的內容的viewpager
    private TitleBar titleBar;
    TextView summaryText;
    ImageView addButton;
    TextView moneyText;
    ViewListAdapter adapter;//viewpager的adapter
    List<View> views;
    Flags portfolioPanel;//股票內容的layout
    Context context;

    LinearLayout panelLayout;//上方股票內容的layout
    private PortfolioAdapter listAdapter;
    private View contentView;
    private HorizontalListView listView;
    /**
     * Static and public; once true, later instances keep the existing static mode instead of
     * resetting it.
     */
    public static boolean modeInitialized=false;
    /**
     * Static row list; onResume replaces it with the rows the panel loads for the current mode.
     */
    static List<HashMap<String,Object>> rows;
    private boolean pending = false;
    /**
     * Flipped on each blink tick and read through isBlinkOn.
     */
    boolean blinkOn = false;
    public Handler handler = new Handler();
    /**
     * The position mode whose code picks the heading text and which rows the panel loads.
     */
    public static Transaction.PositionType mode;

    /**
     * Each run flips blinkOn, schedules a UI refresh and reposts itself 900 ms later, so the chain
     * keeps going until its callbacks are removed. For example, starting at t=0 it flips at 0, 900
     * and 1800 ms, with refreshes at 500, 1400 and 2300 ms.
     */
    Runnable blinkTask = new Runnable() {
            @Override
            public void run() {
                blinkOn = !blinkOn;

                scheduleRefresh();
                handler.postDelayed(blinkTask, 900);
            }
        };

        /**
         * Read by the delayed refresh so that a task still queued after onPause does nothing.
         */
        private int visibleState = 1;// 1: 畫面在前景, 0: 已暫停

        @Override
        protected void onPause() {
            // Marks the screen as paused and removes the pending blink run; refresh tasks already
            // posted on uiHandler stay queued but see state 0 and skip.
            visibleState = 0;
            handler.removeCallbacks(blinkTask);
            // Sets the static localMode flag on PortfolioView whenever this screen leaves the
            // foreground.
            PortfolioView.localMode = true;
            super.onPause();
        }

        /**
         * Marks scrolling true at once, then after 500 ms clears it and notifies one adapter. The
         * check goes in order: the panel's long adapter if Flags.selectedLong is set, else the
         * short adapter if selectedShort is set, else listAdapter.
         */
        private void scheduleRefresh() {

            scrolling = true;

            Runnable updateUiTask = new Runnable() {
                @Override
                public void run() {

                    // The visibility check happens when the delayed task runs, not when it is
                    // scheduled.
                    if (visibleState == 1) {
                        StockManage_portfolio_managementV2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scrolling = false;
                                if (Flags.selectedLong) {
                                    portfolioPanel.longAdapter.notifyDataSetChanged();
                                } else if (Flags.selectedShort) {
                                    portfolioPanel.shortAdapter.notifyDataSetChanged();
                                } else
                                    listAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            };
            uiHandler.postDelayed(updateUiTask, 500);
        }

        /**
         * Set true by each scheduled refresh and by fling or touch scrolling; cleared by the
         * refresh task and by the idle scroll state.
         */
        public boolean scrolling = false;
        Handler uiHandler = new Handler();

    @Override
    // onCreate起始這個app的畫面設定,和人可以點選的反應
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.stockmanage_portfolio);

        // Only the first creation in the process sets the static mode to Long.
        if( !modeInitialized ){
            mode = Transaction.PositionType.Long;
            modeInitialized = true;
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);//找到布局中定义的控件
        titleBar = (TitleBar)findViewById(R.id.title);

        addButton  = (ImageView) findViewById(R.id.add_btn);
        // The add button is hidden when adding is disabled or in lite mode. Its click listener
        // below is attached only outside lite mode.
        if(Quadetec.isAddDisabled())
            addButton.setVisibility(View.GONE);
        if(Quadetec.isLiteMode())
            addButton.setVisibility(View.GONE);

        if(!Quadetec.isLiteMode()) {
            titleBar.setQuestionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    if (Quadetec.isTwChartTrade())
                        bundle.putString("url", "http://www.stockapp.example/app/twcharttrade/edu/6.html");
                    else
                        bundle.putString("url", "http://www.stockapp.example/app/" + Client.getAppId() + "/edu/6.html");
                    bundle.putString("title_bdkey", getString(R.string.stockmanage_portfolio_management));
                    final Intent i = new Intent(context, ExplanationActivity.class).putExtras(bundle);

                    startActivity(i);
                }
            });
        }

        summaryText = (TextView) findViewById(R.id.TextView01);
        // The alternate summary title is used only when that title option is on and the market is
        // not the US one.
        if(Quadetec.hasAltPortfolioTitle() && !Quadetec.isUsMarket()) {
            String infoTitle = getResources().getString(R.string.stockmanage_portfolio_management3);
            summaryText.setText(infoTitle);
        }
        moneyText = (TextView) findViewById(R.id.tv_Money);

        panelLayout = (LinearLayout) findViewById(R.id.ll1);
        panelLayout.setVisibility(View.GONE);

        views = new ArrayList<View>();
        portfolioPanel = new Flags(this);
        portfolioPanel.setTopButton(0);//設定最上方按鈕的位置
        views.add(portfolioPanel.getView());//添加view組件

        adapter = new ViewListAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);//viewpager基本設定

        rows = new ArrayList<HashMap<String, Object>>();

        // Opens a repository on the stockmanage_details store for each position code in turn,
        // calling getAllTrades and closing it right away. Each open is paired with a close inside
        // onCreate.
        TradeRepository mTradeRepository = new TradeRepository(getBaseContext(),"stockmanage_details",Transaction.PositionType.Long.toCode());
        mTradeRepository.getAllTrades();

        mTradeRepository.close();

        mTradeRepository = new TradeRepository(getBaseContext(),"stockmanage_details",Transaction.PositionType.Short.toCode());
        mTradeRepository.getAllTrades();
        mTradeRepository.close();

        if(!Quadetec.isLiteMode()) {
            addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle addBundle = new Bundle();
                    // The panel's side 0 is passed as true under the shortOrlong key, and any
                    // other side as false. recordmode 1 and request code 0 go to the add screen.
                    addBundle.putBoolean("shortOrlong", ((portfolioPanel.side == 0) ? true : false));
                    addBundle.putInt("recordmode", 1);
                    Intent intent = new Intent();
                    intent.setClass(context, StockManage_addPortfolioV2.class);
                    intent.putExtras(addBundle);
                    startActivityForResult(intent, 0);
                }
            });
        }

    }

    @Override
    //當開啟畫面時,此由app進入前景所執行的,依據載入各股票部份
    protected void onResume() {
        // The context is set again because onDestroy of an earlier instance nulls it and the click
        // listeners read it.
        context=this;

        visibleState = 1;
        // Removing any queued blink run before running it again keeps at most one 900 ms chain
        // alive, even if onResume runs twice without onPause between.
        handler.removeCallbacks(blinkTask);
        blinkTask.run();

        // With both selected flags cleared, the scheduled refresh notifies listAdapter until the
        // panel sets one of them.
        portfolioPanel.loadedLong = false;
        portfolioPanel.loadedShort = false;
        portfolioPanel.selectedLong = false;
        portfolioPanel.selectedShort = false;
        portfolioPanel.setButton(mode.toCode());
        int current = mode.toCode();
        // Code 0 shows the average buy price heading; code 1 shows the short average heading on a
        // single line. Other codes leave the heading unchanged.
        if(current==0) {
            String title = getResources().getString(R.string.stockmanage_portfolio_management_buyprice_avg);
            portfolioPanel.getcost_avg().setText(title);
        }
        else if(current==1) {
            String sellTitle = getResources().getString(R.string.stockmanage_portfolio_management_shortprice_avg);
            portfolioPanel.getcost_avg().setSingleLine(true);
            portfolioPanel.getcost_avg().setText(sellTitle);
        }
        contentView = portfolioPanel.getView();
        listView = (HorizontalListView) contentView.findViewById(R.id.mlistview);

        // Fling and touch scrolling set scrolling true and the idle state sets it false. The blink
        // refresh also flips it, so the flag follows whichever happened last.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        scrolling = true;
                        break;
                    case SCROLL_STATE_IDLE:
                        scrolling = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrolling = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                Log.i("OnScroll", "Scroll");
            }
        });

        // Rows are reloaded for the mode on every resume, and a new PortfolioAdapter is built over
        // them. It becomes the fallback adapter that scheduleRefresh notifies.
        rows = portfolioPanel.loadPortfolio(getBaseContext(),mode.toCode());
        listAdapter = new PortfolioAdapter(context, rows, listView, portfolioPanel.getheadScroll());
        listView.setAdapter(listAdapter);
        listView.setClickable(false);
        // Moves the header scroller back to its left edge so the headings line up with the new
        // list.
        portfolioPanel.headScroll.setScrollX(0);
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // localMode is set after the base back handling, the same as on pause and destroy.
        PortfolioView.localMode = true;
    }

    @Override
    protected void onDestroy() {
        // After the base onDestroy, this clears the title bar listeners and drops the references
        // to the title bar, the panel's header scroller, the panel's context and this context.
        super.onDestroy();
        PortfolioView.localMode = true;
        titleBar.setQuestionClickListener(null);
        titleBar.setHomeClickListener(null);
        titleBar.getRootView();
        if (titleBar != null) {
            titleBar = null;
        }
        if(portfolioPanel.headScroll != null) {
            portfolioPanel.headScroll = null;
        }
        if(portfolioPanel.context != null) {
            portfolioPanel.context = null;
        }
        if(context != null) {
            context = null;
        }
    }

    /**
     * Exposes the flag kept by scheduleRefresh and the list scroll listener.
     */
    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Exposes the phase that the blink loop flips every 900 ms.
     */
    public boolean isBlinkOn() {
        return blinkOn;
    }

    // viewpager的adapter
    public class ViewListAdapter extends PagerAdapter {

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
         * Adds the stored view for this position and returns it as its own page key.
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
