/*
 * Swaps child fragments into a content container and manages the title bar, portfolio removal and
 * realtime bid/ask querying for the main tabbed screen. showFragment sets the orientation, then
 * builds one transaction only when the stack key belongs to the active mainTab. That transaction
 * hides the previous page and every fragment in fragmentList, adds the target under a tag that is
 * unique per page, and shows it. Removal runs through confirmRemove, which checks position costs
 * and notification conditions before offering removeFromPortfolio. Static flags are shared with
 * other screens: chart modes, full screen, forced landscape and the active tab.
 */
package com.quadetec.android.quadetec.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.portfolio.PositionManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fundamental.FinanceFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalMainPlusFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalMainPriceFragment;
import com.quadetec.android.quadetec.ui.fundamental.LoanFragment;
import com.quadetec.android.quadetec.ui.fundamental.ThreeMainFragment;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TradeMarks;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MainLinearButton;
import com.quadetec.android.quadetec.ui.util.Q98HalfImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchListNotifyStore;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView2;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Most of its state is static, so those flags are shared by every instance and outlive a recreated
 * fragment.
 */
public class TabFragment extends Fragment {

    TitleBar titleBar;
    /**
     * Active main tab index. showFragment accepts a stack key only when it pairs with this value,
     * for example "TaChartFragment" with 1 or "newsFragment" with 4.
     */
    public static int mainTab = 0;
    /**
     * Written only through setPendingIndex.
     */
    private static int barginSubIndex = 0;
    /**
     * When either of these two flags is true, showFragment asks hostActivity for landscape before
     * switching pages.
     */
    public static boolean chartFullScreen = false;
    public static boolean forceLandscape = false;

    private SharedPreferences prefs;
    /**
     * When either block flag is set, stopTrendlineIfActive resets TradeMarks and clears both
     * flags.
     */
    public static boolean blockFlagA = false;
    public static boolean blockFlagB = false;
    /**
     * Mirrors whichever of the four mode setters ran last, taking the value passed to it.
     */
    public static boolean portraitPreferred = false;

    /**
     * These four flags are kept mutually exclusive by the mode setters below.
     */
    public static boolean isSelecting = false;
    public static boolean isPressed = false;
    public static boolean isShowing = false;
    public static boolean hideChartButtonFlag = false;

    /**
     * Fragments that showFragment has added. A fragment replaced under the same tag is removed
     * from the list before the new one is appended, so the list holds one entry per tag.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    public void onDestroyStub() {
    }

    /**
     * Mode 2 hides the home icon and centres the title bar horizontally. Any other value hides
     * titleLinearButton, shows the home icon and stretches the bar to full width. In both branches
     * the title keeps the q98_top_title_height dimension as its height.
     */
    public void applyTitleMode(int mode) {
        if (mode == 2) {
            if (!Quadetec.isTrendProduct()) {
                // Outside the trend product the title only wraps its text. The trend product makes
                // it full width and centres it instead.
                titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        (int) getResources().getDimension(AppResources.DimenRes.q98_top_title_height)));
            } else {
                titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT
                        , (int) getResources().getDimension(AppResources.DimenRes.q98_top_title_height)));
                ((RelativeLayout.LayoutParams) titleTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            titleBar.setIsHomeIconVisable(false);
            titleBar.setGravity(Gravity.CENTER_HORIZONTAL);
            // Redraws so the changed home icon and gravity show at once.
            titleBar.invalidate();
        } else {
            titleLinearButton.setVisibility(View.GONE);
            titleTextView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(AppResources.DimenRes.q98_top_title_height)));
            if (Quadetec.isTrendProduct()) {
                ((RelativeLayout.LayoutParams) titleTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            titleBar.setIsHomeIconVisable(true);
            titleBar.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleBar.invalidate();
        }
    }


    /**
     * Clears both static trendlinechart flags so the next trend line starts fresh.
     */
    public void resetTrendlineFlags() {
        trendlinechart.altDrawMode = false;
        trendlinechart.completed = false;
    }

    /**
     * Does nothing while showTrendLines is already true, so repeated calls stop the query only
     * once. It then sets that flag and pendingReload, which startQuery undoes by clearing
     * showTrendLines.
     */
    private void stopQuery() {
        if (FragmentTabActivity.showTrendLines) return;

        // With an LPCB source only currentAccount's bid/ask query is stopped. Otherwise every
        // bid/ask query is stopped.
        if (Quadetec.isLpcbSource()) {
            RealtimeQuoteCache.stopBidAskQuery(currentAccount);
        } else {
            RealtimeQuoteCache.stopAllBidAskQuery();

        }
        Log.d("test", "Stopquery");
        FragmentTabActivity.showTrendLines = true;
        FragmentTabActivity.pendingReload = true;
    }

    /**
     * Runs only when the "item" value in the "info_item" preferences is 3 and the default item is
     * a TW stock or future.
     */
    private void startQuery(String symbol) {
        SharedPreferences infoPref = getActivity().getSharedPreferences("info_item", 0);
        int index = infoPref.getInt("item", 0);
        if (index != 3) return;

        boolean valid = isTwStockOrFuture();
        if (!valid) return;

        // Cleared before the cache lookup, so even a symbol missing from cacheBySymbol re-arms
        // stopQuery.
        FragmentTabActivity.showTrendLines = false;

        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
        if (entry != null) {
            RealtimeQuoteCache.startBidAskQuery(entry);
            Log.d("test", "Startquery");
        }
    }

    /**
     * True only when the default item's code is "TW" and its market is Stock or Future. For
     * example, code "TW" with Future gives true, while code "TW" with Index gives false.
     */
    private boolean isTwStockOrFuture() {
        CommodityRepository current = CommodityRepository.StockInfoFactory.find(PortfolioManager.getDefaultItem());
        String code = current.getCode();
        SystemUtils.SecurityType type = current.getMarket();

        return code.equals("TW") ? (type == SystemUtils.SecurityType.Stock || type == SystemUtils.SecurityType.Future) : false;
    }

    /**
     * Puts the cached entry in realtime focus. A symbol that is not in cacheBySymbol is ignored.
     */
    public void startRealtime(String symbol) {
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
        if (entry == null) return;
        RealtimeQuoteCache.setFocusedItem(entry);
    }

    public void stopTrendlineIfActive() {
        if (blockFlagA || blockFlagB) {
            TradeMarks.reset();
            blockFlagA = false;
            blockFlagB = false;
        }
    }

    /**
     * Each mode setter stores its argument in its own flag and in portraitPreferred, and clears
     * the other three flags. For example, setPressedMode(true) after setSelectingMode(true) leaves
     * only isPressed set. Passing false clears all four flags and portraitPreferred.
     */
    public static void setHideChartButtonMode(boolean enabled) {
        hideChartButtonFlag = enabled;
        portraitPreferred = enabled;
        isSelecting = false;
        isPressed = false;
        isShowing = false;
    }

    public static void setSelectingMode(boolean enabled) {
        isSelecting = enabled;
        portraitPreferred = enabled;
        isPressed = false;
        isShowing = false;
        hideChartButtonFlag = false;
    }

    public static void setPressedMode(boolean enabled) {
        isPressed = enabled;
        portraitPreferred = enabled;
        isSelecting = false;
        isShowing = false;
        hideChartButtonFlag = false;
    }

    public static void setShowingMode(boolean enabled) {
        isShowing = enabled;
        portraitPreferred = enabled;
        isSelecting = false;
        isPressed = false;
        hideChartButtonFlag = false;
    }

    public void onStopStub(){}




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * The checks run in a fixed order. Holdings come first and end the call after a warning, then
     * notification conditions get a warning. Only a symbol with neither gets a confirm dialog,
     * whose OK runs removeFromPortfolio and whose cancel just dismisses.
     */
    public void confirmRemove(String item) {
        final String symbol = item;
        if (hasStockHoldings(symbol)) {
            // This warning and the one for notification conditions are not cancelable, and their
            // OK listeners are empty. Pressing OK only closes them, so nothing is removed on these
            // paths.
            showDeleteActionAlert2(symbol);

            return;

        }
        if (hasNotifyConditions(symbol)) {
            showDeleteActionAlert1(symbol);

        } else {

            Activity activity = getActivity();
            StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity, AppResources.StyleRes.BaseDialogTheme);
            builder.setTitle(getResources().getString(AppResources.StringRes.q98_menu3_1));
            builder.setMessage(getResources().getString(AppResources.StringRes.Alertremoveportfolioitem));
            builder.setPositiveButton(activity.getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeFromPortfolio(symbol);

                }
            });

            builder.setNegativeButton(activity.getResources().getString(AppResources.StringRes.alert_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            builder.show();
        }

    }

    /**
     * Reads the cost for the symbol from the "stockmanage_sum" store, with type 0 for long and 1
     * for short. Any non-zero cost counts as a holding. For example, a long cost of 0 and a short
     * cost of 1500 give true.
     */
    private boolean hasStockHoldings(String symbol) {
        boolean hold = false;
        Activity activity = getActivity();
        PositionManager long_position = new PositionManager(activity,
                "stockmanage_sum", 0);
        double cost_long = long_position.getCost(symbol);

        PositionManager short_position = new PositionManager(activity,
                "stockmanage_sum", 1);
        double cost_short = short_position.getCost(symbol);

        if (cost_long == 0 && cost_short == 0) {
            hold = false;
        } else {
            hold = true;
        }
        return hold;
    }

    /**
     * Reads _action from the first matching row in the long and short condition tables. A table
     * with no row yields -1. The result is true when either value differs from -1.
     */
    private boolean hasNotifyConditions(String symbol) {
        int defaultValue = -1;
        boolean hasNotify = false;
        WatchListNotifyStore storage = new WatchListNotifyStore(
                getActivity(), "db_NotifyAndAlertCondition");

        Cursor cursor = storage.queryByCommodity("WatchListNotifyCondition_long",
                symbol);
        int longAction;
        if (cursor.moveToFirst()) {
            longAction = cursor.getInt(cursor.getColumnIndex("_action"));
        } else {
            longAction = defaultValue;
        }

        // Each cursor is closed before the next query, and the database is closed only after both
        // cursors.
        cursor.close();
        Cursor cursor_short = storage
                .queryByCommodity("WatchListNotifyCondition_short", symbol);
        int shortAction;
        if (cursor_short.moveToFirst()) {
            shortAction = cursor_short.getInt(cursor_short
                    .getColumnIndex("_action"));
        } else {
            shortAction = defaultValue;

        }

        cursor_short.close();
        storage.closeDatabase();
        if (longAction != defaultValue || shortAction != defaultValue) {

            hasNotify = true;
        }

        return hasNotify;
    }

    /**
     * Shown when the symbol still has a long or short cost. setCancelable(false) forces the user
     * to press OK.
     */
    private void showDeleteActionAlert2(String symbol) {
        Activity activity = getActivity();
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity,
                AppResources.StyleRes.BaseDialogTheme);
        builder.setTitle(getResources().getString(AppResources.StringRes.q98_menu3_1));
        builder.setMessage(getResources().getString(
                AppResources.StringRes.Q98K_DeleteAction_Alert_2));
        builder.setCancelable(false);
        // This overload takes the string resource id directly rather than a resolved string.
        builder.setPositiveButton(AppResources.StringRes.ok_btn,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }



    /**
     * Shown when notification conditions exist but no holding does. It behaves the same as the
     * holdings warning apart from its message.
     */
    private void showDeleteActionAlert1(String symbol) {
        Activity activity = getActivity();
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(activity,
                AppResources.StyleRes.BaseDialogTheme);
        builder.setTitle(getResources()
                .getString(AppResources.StringRes.q98_menu3_1));
        builder.setMessage(getResources().getString(
                AppResources.StringRes.Q98K_DeleteAction_Alert_1));
        builder.setCancelable(false);
        builder.setPositiveButton(AppResources.StringRes.ok_btn,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * Sets WatchlistView.firstLoad, then asks the selected portfolio to drop the symbol. After
     * that it clears notify conditions, shows a toast and resets the add-to-portfolio icons.
     */
    public void removeFromPortfolio(String symbol) {
        WatchlistView.firstLoad = true;
        // The symbol is expected to be cached, because entry is dereferenced for the toast text
        // below.
        PortfolioEntry entry = PortfolioManager.cacheBySymbol.get(symbol);
        PortfolioManager.getSelectedPortfolio().requestRemoveItem(symbol);
        // With the feature enabled, conditions are dropped only once the symbol is in no portfolio
        // at all. Without it, they are always dropped.
        if (Quadetec.isFeatureEnabled()) {
            if (!(PortfolioManager.containsItemAnywhere(symbol))) {
                WiselyNotifySetting.addToActionList(symbol);
                WiselyNotifySetting.conditionTable.removeCondition("WatchListNotifyCondition",
                        symbol);
            }
        } else {
            WiselyNotifySetting.addToActionList(symbol);
            WiselyNotifySetting.conditionTable.removeCondition("WatchListNotifyCondition",
                    symbol);
        }

        // The toast reads "<remove> <name>", followed by " <at><portfolio name>" unless the
        // current index is 99.
        StringBuilder toastMessage = new StringBuilder(14);
        toastMessage.append(getResources().getString(
                AppResources.StringRes.remove)
                + " " + entry.getDisplayName());
        int currentPorfolioIndex = WatchlistView2.getCurrentPorfolioIndex();
        if (currentPorfolioIndex != 99) {
            toastMessage.append(" ");
            toastMessage
                    .append(getResources().getString(AppResources.StringRes.at)
                            + PortfolioManager.portfolios.get(
                            currentPorfolioIndex).getName());
        }
        ToastHelper.showToast(getActivity(), toastMessage.toString());
        // Outside the trend product the icons go back to add_portfolio. In the trend product they
        // use the gray plus with 10 px padding on every side, including the chart fragment's icon
        // when a chart exists.
        if (!Quadetec.isTrendProduct()) {
            secondPortfolioIcon.setImageResource(AppResources.DrawableRes.add_portfolio);
            portfolioIcon.setImageResource(AppResources.DrawableRes.add_portfolio);
            if (taChartFragment != null) {
                taChartFragment.portfolioIcon
                        .setImageResource(AppResources.DrawableRes.add_portfolio);
            }
        } else {
            secondPortfolioIcon.setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
            portfolioIcon.setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
            portfolioIcon.setPadding(10, 10, 10, 10);
            secondPortfolioIcon.setPadding(10, 10, 10, 10);
            if (taChartFragment != null) {
                taChartFragment.portfolioIcon
                        .setImageResource(AppResources.DrawableRes.earlylearner_plus_gray);
                taChartFragment.portfolioIcon.setPadding(10, 10, 10, 10);
            }
        }
    }

    /**
     * Stores the value in barginSubIndex.
     */
    public static void setPendingIndex(int i) {
        barginSubIndex = i;
    }

    /**
     * Copies the chart fragment's left-tabs and adam states onto the matching buttons, skipping
     * any button that is null. Then it lets the chart refresh itself. Nothing happens when there
     * is no chart fragment.
     */
    public void refreshChartButtons() {
        if (taChartFragment != null) {
            if (chartTabsLeft != null) {
                chartTabsLeft.setSelected(taChartFragment.isLeftTabsActive());
            }
            if (adamButton != null) {
                adamButton.setSelected(taChartFragment.isAdamActive());
            }
            taChartFragment.refreshState();
        }
    }

    /**
     * showFragment moves currentFragment into previousFragment before installing the new target.
     */
    Fragment basicFragment, specialFragment4, currentFragment, previousFragment;
    Button actionButton, titleButton;
    Q98HalfImageButton backButton;
    public Q98ImageMainButton mainImageButton;
    Q98HalfImageButton halfImageButton;
    TextView titleTextView;
    MainLinearButton titleLinearButton;
    private MainButton mainButton;
    MainButton tabMainButton;
    MainButton bargainingChipButton;
    private MainButton chartTabsLeft;
    private MainButton adamButton;
    /**
     * Used by stopQuery to stop a single query when the source is LPCB.
     */
    PortfolioEntry currentAccount = null;
    TaChartFragment taChartFragment;
    LinearLayout compareLayout;

    /**
     * Static flag that exitTredMode requires to be true before it does anything.
     */
    public static boolean buttonsHighlighted;

    public ImageView portfolioIcon;

    public ImageView secondPortfolioIcon;

    /**
     * Must be set before showFragment runs with full screen or forced landscape. That branch uses
     * this field rather than getActivity().
     */
    public Activity hostActivity = null;


    /**
     * Synchronized, so two calls cannot interleave their field updates. An IllegalStateException
     * from the orientation or transaction calls is caught and printed, leaving later steps of that
     * call undone.
     */
    public synchronized void showFragment(Fragment targetFragment,
                                          String stackKey, boolean hideOnly) {

        // Labelled block so a null FragmentManager can leave the try without building a
        // transaction.
        getFragmentManagerOptions:
        try {
            if (chartFullScreen || forceLandscape) {
                // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE. A chart page that is not full
                // screen follows the sensor, and every other page is locked to portrait.
                this.hostActivity.setRequestedOrientation(0);
            } else {
                if (targetFragment instanceof TaChartFragment
                        && !chartFullScreen) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // Unmatched pairs only log. For example, "basicFragment" proceeds when mainTab is 2
            // and is only logged when mainTab is 1.
            if ((stackKey.equals("tredFragment") && mainTab == 0)
                    || (stackKey.equals("basicFragment") && mainTab == 2)
                    || (stackKey.equals("barginFragment") && mainTab == 3)
                    || (stackKey.equals("TaChartFragment") && mainTab == 1)
                    || (stackKey.equals("newsFragment") && mainTab == 4)
                    || (stackKey.equals("warrntflusChart") && mainTab == 3)
                    || (stackKey.equals("warrntTaChart") && mainTab == 1)
                    || (stackKey.equals("warrant_basic") && mainTab == 2)
                    || (stackKey.equals("warrant_value") && mainTab == 3)
                    || (stackKey.equals("warrant_sc") && mainTab == 4)) { //第一種情況是當fragment跟tab有綁在一起的時候

                FragmentManager manager = getFragmentManager();
                if (manager == null) {
                    break getFragmentManagerOptions;
                }
                FragmentTransaction transaction = manager
                        .beginTransaction();// 启动一个事务
                // The rotation happens before the hides, so the page that was current gets hidden
                // in this same transaction.
                previousFragment = currentFragment;
                currentFragment = targetFragment;
                if ((this.previousFragment != null) && (this.previousFragment.isAdded())) {
                    transaction.hide(this.previousFragment);
                }

                // Every fragment ever added here is hidden, not just the previous one, so stale
                // pages from other tabs cannot stay visible. Entries are appended on each add and
                // dropped when replaced under the same tag.
                int size = fragmentList.size();
                for (int i = 0; i < size; i++) {
                    Fragment fragment = fragmentList.get(i);
                    transaction.hide(fragment);
                }

                // With hideOnly the target is neither added nor retagged, only shown after the
                // hides.
                if (!hideOnly) {
                    String tag = null;
                    // In the trend product six fragment types get fixed tags. Any other fragment,
                    // or any fragment outside the trend product, is tagged with its full class
                    // name. For example, LoanFragment becomes "specialFragment1" in the trend
                    // product and its class name otherwise.
                    if (Quadetec.isTrendProduct()) {
                        if (currentFragment instanceof LoanFragment) {
                            tag = "specialFragment1";
                        } else if (currentFragment instanceof ThreeMainFragment) {
                            tag = "specialFragment2";
                        } else if (currentFragment instanceof FundamentalFragment) {
                            tag = "specialFragment3";
                        } else if (currentFragment instanceof FundamentalMainPriceFragment) {
                            tag = "specialFragment4";
                        } else if (currentFragment instanceof FundamentalMainPlusFragment) {
                            tag = "specialFragment5";
                        } else if (currentFragment instanceof FinanceFragment) {
                            tag = "FinanceFragment";
                        }
                    }
                    if (tag == null) {
                        tag = currentFragment.getClass().getName();
                    }
                    // A fragment already holding the tag is removed from both the manager and
                    // fragmentList, so each tag maps to one fragment.
                    Fragment fragment = manager.findFragmentByTag(tag);
                    if (fragment != null) {
                        transaction.remove(fragment);// 所有跟tab有綁在一起的都需要被移掉
                        this.fragmentList.remove(fragment);
                    }

                    transaction.add(AppResources.IdRes.fragment_content, currentFragment, tag);// 把fragment放到壓縮頁面
                    this.fragmentList.add(currentFragment);
                }

                // Show runs last in the same transaction, so it overrides the hide applied above
                // when the target is in fragmentList. commitAllowingStateLoss lets the commit go
                // through after the activity has saved its state instead of throwing.
                transaction.show(currentFragment);
                transaction.commitAllowingStateLoss();

            } else {
                Log.d("ss", "fragment error happen");
                Log.d("ss", "fragment error   " + stackKey + "     nowFragment = "
                        + targetFragment + "  parent = " + mainTab);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves compare mode. It clears the trend-line block flags, re-enables the main button, dims
     * and deselects the back button, hides the title and compare views, and restores the main
     * image buttons.
     */
    public void exitTredMode() {
        if (!buttonsHighlighted) return;

        buttonsHighlighted = false;
        stopTrendlineIfActive();
        setMainButtonEnabled(true);
        this.backButton.setAlpha(150);
        this.backButton.setSelected(false);
        this.titleButton.setVisibility(View.GONE);
        this.compareLayout.setVisibility(View.GONE);
        this.mainImageButton.setVisibility(View.VISIBLE);
        this.prefs = getActivity().getSharedPreferences("tabfragment",
                Context.MODE_PRIVATE);
        // Persists the cleared flag under "tred_compard_flag" in the private "tabfragment"
        // preferences.
        this.prefs.edit().putBoolean("tred_compard_flag", buttonsHighlighted).apply();
        // The chart's compare data is cleared only when a chart fragment exists. Its info text and
        // image button are each changed only when non-null.
        if (this.taChartFragment != null) {
            this.taChartFragment.clearCompare();
            if (this.taChartFragment.infoText != null) {
                this.taChartFragment.infoText.setVisibility(View.GONE);
            }
            if (this.taChartFragment.mainImageButton != null) {
                this.taChartFragment.mainImageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Updates the title only while it is visible. A hidden button keeps its old text until it is
     * shown and refreshed.
     */
    private void refreshTitleText() {
        if (this.titleButton.getVisibility() == View.VISIBLE) {
            this.titleButton.setText(this.getTitleText());
        }
    }

    /**
     * For the US market, a non-index item returns its exchange. Every other found item returns its
     * name, and an item that is not found gives "".
     */
    public String getTitleText() {
        CommodityRepository current = CommodityRepository.StockInfoFactory.find(PortfolioManager
                .getCurrentItem());
        if (current != null) {
            if (Quadetec.isUsMarket()
                    && current.getMarket() != SystemUtils.SecurityType.MarketIndex
                    && current.getMarket() != SystemUtils.SecurityType.Index) {
                return current.getExchange();
            }
            return current.getName();
        }
        return "";
    }

    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {


        }
    }

}
