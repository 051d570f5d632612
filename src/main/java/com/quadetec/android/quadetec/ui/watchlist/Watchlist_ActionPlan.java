/*
 * Shows a watchlist screen: onCreate restores the saved portfolio and watchlist positions, selects
 * the matching portfolio in PortfolioManager, binds the buttons and attaches a single
 * WatchlistView to the content layout. Button clicks either store booleans in the private
 * "q98_action_plan" preferences or start other activities. When Quadetec.hasChannelPager() is
 * true, a title and a CSV share entry are set up, and ten LiveData streams from
 * RealtimeDataViewModel are observed, each passing non-null lists to one setter on the
 * WatchlistView. onResume and onPause hand the lifecycle on to that view.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.rt.room.RealtimeDataViewModel;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.commodityselector.ManagePortfolio_add_q98k;
import com.quadetec.android.quadetec.ui.guide.help_watchlists;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.q98.R;
import com.quadetec.android.q98.share.ShareMenu;

import java.util.List;

public class Watchlist_ActionPlan extends ParentActivity {

    private Activity activity;
    /**
     * Passed to the WatchlistView constructor as its second argument alongside activity; both
     * refer to this same instance.
     */
    Watchlist_ActionPlan activityRef; // 指向原始的watchlist，讓child view可以拿原生資訊

    // 按鈕區宣告區
    MainButton planButton;
    MainButton portfolioButton;
    MainButton longShortButton;
    ListViewHeadScroll headScrollList;
    ListViewHeadScroll watchlistHeadScrollList;

    // 添加 portfolio 的button
    public ImageView addButton;
    public ImageView questionButton;

    /**
     * contentShown is true while the adapter's view sits inside contentLayout; contentPending
     * marks that hideContent removed it and the next showContent must add it back.
     */
    boolean contentShown = false;
    boolean contentPending = false;
    // 明細內容區宣告處
    LinearLayout extraLayout, contentLayout, hiddenLayout;
    WatchlistView contentAdapter;

    private SharedPreferences actionPlanPrefs;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Both mode buttons store their choice under actionPlanOrPortfolioKey and then rerun
            // selectPortfolioMode, which sets the buttons for portfolio mode and returns early
            // from showContent once the view is attached.
            if (v.getId() == R.id.bt_plan) {
                saveFlag(actionPlanOrPortfolioKey, true);
                selectPortfolioMode();
            } else if (v.getId() == R.id.bt_portfolio) {
                saveFlag(actionPlanOrPortfolioKey, false);
                selectPortfolioMode();
            } else if (v.getId() == R.id.bt_more) {

                // Toggles the stored long/short flag: with nothing saved yet the read defaults to
                // true, so the first click stores false and updateLongShortButton switches to
                // button_h with the k_zero text.
                boolean longshortSelect = !addToActionList(longOrShortKey);
                saveFlag(longOrShortKey, longshortSelect); // 儲存現在按鈕選取狀態
                updateLongShortButton();
            } else if (v.getId() == R.id.add_btn) {
                Intent i = new Intent();
                i.setClass(activity, ManagePortfolio_add_q98k.class);
                activity.startActivity(i);

            } else if (v.getId() == R.id.bt_question) {

                Bundle bundle = new Bundle(); // 用來存取利用Bundle儲存特定值
                Intent intent = new Intent();

                // help_watchlists receives 6 under "key_moveTo" through the intent extras.
                bundle.putInt("key_moveTo", 6); // 透過Bundle連接網路說明
                intent.setClass(

                        Watchlist_ActionPlan.this, help_watchlists.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        }
    };

    /**
     * Keys inside the "q98_action_plan" preferences file, read and written through saveFlag and
     * addToActionList.
     */
    private String actionPlanOrPortfolioKey = "ActionPlanOrPortfolio";
    private String longOrShortKey = "LongOrShort";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watchlist_action_paln);
        activity = this;
        activityRef = this;

        // 載入使用者所選取的投資組合
        PortfolioFragment.loadPortfolioPosition(this);
        WatchlistView2.loadWatchlistIndex(this);

        // A stored position of 0 selects portfolio 99; any other position is shifted down by one,
        // so position 3 selects portfolio 2.
        if (PortfolioFragment.portfolioPosition == 0)
            PortfolioManager.selectPortfolio(99);
        else
            PortfolioManager.selectPortfolio(PortfolioFragment.portfolioPosition - 1);

        // bindViews must run before selectPortfolioMode, which touches the buttons, and
        // selectPortfolioMode creates contentAdapter through showContent before observeData
        // registers callbacks that call the adapter without a null check.
        bindViews();
        selectPortfolioMode();
        if (Quadetec.hasChannelPager()) {
            RealtimeDataViewModel vm = ViewModelProviders.of(this).get(RealtimeDataViewModel.class);
            observeData(vm);
        }
    }

    private void selectPortfolioMode() {
        planButton.setSelected(false);
        portfolioButton.setSelected(true);
        addButton.setVisibility(View.GONE);
        longShortButton.setVisibility(View.GONE);
        showContent();
    }

    private void updateLongShortButton() {
        if (addToActionList(longOrShortKey)) {
            longShortButton.setBackgroundResource(R.drawable.button_g);
            longShortButton.setText(getResources().getString(R.string.k_more));
        } else {
            longShortButton.setBackgroundResource(R.drawable.button_h);
            longShortButton.setText(getResources().getString(R.string.k_zero));
        }
    }

    private void bindViews() {

        // 取出明細的 LinearLayout
        contentLayout = (LinearLayout) findViewById(R.id.mview);
        headScrollList = (ListViewHeadScroll) findViewById(R.id.Q98T_listViewHeadScroll);
        watchlistHeadScrollList = (ListViewHeadScroll) findViewById(R.id.Q98T_Watchlist_listViewHeadScroll);

        // 取出隱藏button的layout
        hiddenLayout = (LinearLayout) findViewById(R.id.ll1);
        hiddenLayout.setVisibility(View.GONE);

        // 取出 3 個按鈕
        planButton = (MainButton) findViewById(R.id.bt_plan);
        portfolioButton = (MainButton) findViewById(R.id.bt_portfolio);
        longShortButton = (MainButton) findViewById(R.id.bt_more);
        addButton = (ImageView) findViewById(R.id.add_btn);
        questionButton = (ImageView) findViewById(R.id.bt_question);
        // 掛上 listener
        planButton.setOnClickListener(clickListener);
        portfolioButton.setOnClickListener(clickListener);
        longShortButton.setOnClickListener(clickListener);
        questionButton.setOnClickListener(clickListener);

        // Only with a channel pager does the screen get the judge_list title and a share entry;
        // onSend defers building the CSV to fillShareData until a share is actually sent.
        if (Quadetec.hasChannelPager()) {
            ((TextView) findViewById(R.id.subject))
                    .setText(R.string.judge_list);
            ShareMenu.ShareContent shareContent = new ShareMenu.ShareContent();
            shareContent.text = getString(R.string.save_spreadsheet);
            shareContent.mimeType = "text/csv";
            shareContent.onSend = () -> fillShareData(shareContent);

            TitleBar titleBar = findViewById(R.id.title_bar);
            titleBar.setExtraShareItem(shareContent);
        }
    }

    /**
     * The subject becomes "[app_name_subject] title", the stream is the adapter's CSV export for
     * that title, and the email is filled only when CredentialStore holds a valid account,
     * otherwise it keeps its previous value.
     */
    private void fillShareData(ShareMenu.ShareContent shareContent) {
        String title = contentAdapter.getPageTitle();
        shareContent.subject = "[" + getString(R.string.app_name_subject) + "] "
                + title;
        shareContent.stream = contentAdapter.exportCsv(title);
        if (CredentialStore.hasValidStoredAccount()) {
            shareContent.email = CredentialStore.getAccountId();
        }
    }

    /**
     * Returns at once when the view is already shown, so repeated mode clicks never add it twice;
     * the WatchlistView is created only on the first call and reused later. If hideContent ran and
     * extraLayout is set, that layout is removed before the adapter view goes back in.
     */
    private void showContent() {

        if (contentShown)
            return;

        if (contentAdapter == null) {
            contentAdapter = new WatchlistView(activity, activityRef);
        }

        if (contentPending && extraLayout != null) {
            contentLayout.removeView(extraLayout);
        }
        contentLayout.addView(contentAdapter.getView());
        contentShown = true;
        contentPending = false;
    }

    /**
     * Detaches the adapter view only if it was attached, then marks it pending so the next
     * showContent adds it again; the adapter object itself is kept.
     */
    private void hideContent() {
        // 清空（暫時隱藏）listview的內容

        if (contentShown) {
            if (contentAdapter != null) {
                contentLayout.removeView(contentAdapter.getView());
            }
        }
        contentPending = true;
        contentShown = false;
    }



    @Override
    protected void onResume() {

        super.onResume();

        // Forwards resume to the adapter when one exists; onPause mirrors this with pause().
        if (contentAdapter != null) {
            contentAdapter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentAdapter != null) {
            contentAdapter.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the preferences file lazily on first use; addToActionList shares the same
     * initialisation, so either may be called first.
     */
    private void saveFlag(String flag, boolean value) {
        if (actionPlanPrefs == null) {
            actionPlanPrefs = getSharedPreferences("q98_action_plan", MODE_PRIVATE);
        }
        actionPlanPrefs.edit().putBoolean(flag, value).commit();
    }

    /**
     * Returns the stored flag, defaulting to true when the key has never been saved.
     */
    private boolean addToActionList(String longshort) {

        if (actionPlanPrefs == null) {
            actionPlanPrefs = getSharedPreferences("q98_action_plan", MODE_PRIVATE);
        }
        return actionPlanPrefs.getBoolean(longshort, true);
    }

    private void observeData(RealtimeDataViewModel vm) {
        // Each observer is bound to this activity's lifecycle, so LiveData delivers values only
        // while it is started and drops the observers when it is destroyed.
        vm.getJudgeRiskSnapshots().observe(this, list -> updateJudgeRiskSnapshots(list));
        vm.getEarningsSnapshots().observe(this, list -> updateEarningsSnapshots(list));
        vm.getValuationSnapshots().observe(this, list -> updateValuationSnapshots(list));
        vm.getDividendSnapshots().observe(this, list -> updateDividendSnapshots(list));
        vm.getMarginSnapshots().observe(this, list -> updateMarginSnapshots(list));
        vm.getLiquiditySnapshots().observe(this, list -> updateLiquiditySnapshots(list));
        vm.getReturnSnapshots().observe(this, list -> updateReturnSnapshots(list));
        vm.getPriceSnapshots().observe(this, list -> updatePriceSnapshots(list));
        vm.getGrowthSnapshots().observe(this, list -> updateGrowthSnapshots(list));
        vm.getShareholdingSnapshots().observe(this, list -> updateShareholdingSnapshots(list));
    }

    /**
     * Each update method ignores a null list and passes any other list unchanged to one fixed
     * setter; for example, earnings snapshots go to setChannelBySymbol and valuation snapshots to
     * setPatternBySymbol.
     */
    private void updateJudgeRiskSnapshots(List snapshots) {
        if (snapshots != null) {
            contentAdapter.setRiskBySymbol(snapshots);
        }
    }

    private void updateEarningsSnapshots(List snapshots) {
        if (snapshots != null) {
            contentAdapter.setChannelBySymbol(snapshots);
        }
    }

    private void updateValuationSnapshots(List snapshots) {
        if (snapshots != null) {
            contentAdapter.setPatternBySymbol(snapshots);
        }
    }

    private void updateDividendSnapshots(List snapshots) {
        if (snapshots != null) {
            contentAdapter.setMomentumBySymbol(snapshots);
        }
    }
    private void updateMarginSnapshots(List snapshots) {
        if (snapshots != null) {
            contentAdapter.setGrowthBySymbol(snapshots);
        }
    }
    private void updateLiquiditySnapshots(List snapshots) {
        if (snapshots != null) {
            contentAdapter.setDividendBySymbol(snapshots);
        }
    }
    private void updateReturnSnapshots(List snapshots) {
        if (snapshots != null) {
            contentAdapter.setProfitabilityBySymbol(snapshots);
        }
    }
    private void updatePriceSnapshots(List snapshots) {
        if (snapshots != null) {
            contentAdapter.setCashBySymbol(snapshots);
        }
    }
    private void updateGrowthSnapshots(List snapshots) {
        if (snapshots != null) {
            contentAdapter.setOtherBySymbol(snapshots);
        }
    }
    /**
     * Shareholding snapshots, the last stream wired in observeData, feed setIndicatorBySymbol.
     */
    private void updateShareholdingSnapshots(List snapshots) {
        if (snapshots != null) {
            contentAdapter.setIndicatorBySymbol(snapshots);
        }
    }
}
