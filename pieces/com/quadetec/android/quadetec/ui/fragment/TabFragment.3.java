/*
 * Holds a tab screen's shared state and click handlers for choosing a commodity and for adding the
 * current default item to a portfolio or removing it from one. The tab indices and selection lock
 * are static, so every instance and other classes read and write the same values. Both selector
 * listeners start the commodity selector activity for a result, passing a mode extra. Adding goes
 * in two steps: portfolioAddClick lists the portfolio names in a single-choice dialog, and
 * portfolioSelectListener adds the item to the chosen portfolio and switches the icons to their
 * delete look. Quote listeners move each update onto the UI thread before refreshing the status
 * icon.
 */
package com.quadetec.android.quadetec.ui.fragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.product.SecurityInfo;
import com.quadetec.android.quadetec.data.realtime.ItemUpdateListener;
import com.quadetec.android.quadetec.data.realtime.ListListener;
import com.quadetec.android.quadetec.ui.commodityselector.Commodityselector_q98;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98HalfImageButton;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView;
import com.quadetec.android.quadetec.ui.watchlist.WatchlistView2;
import com.quadetec.android.quadetec.ui.watchlist.WiselyNotifySetting;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment {
    /**
     * Static, so one value is shared by all instances; commoditySelectorClick can rewrite subTab
     * before it opens the selector.
     */
    public static int mainTab = 0, subTab = 0;
    /**
     * When true, adding an item leaves the currently selected portfolio unchanged.
     */
    public static boolean portfolioSelectionLocked = false;

    List<Fragment> fragmentList = new ArrayList<Fragment>();

    TaChartFragment taChartFragment;
    Fragment bargainFragment;
    MainButton actionButton;
    TitleBar titleBar;
    Fragment basicFragment;

    Fragment specialFragment;
    MainButton topMainButton;
    Fragment otherFragment;
    Q98HalfImageButton halfImageButton;
    FontFitTextView fitTextView;
    /**
     * Must be assigned before a portfolio is chosen, because portfolioSelectListener calls it
     * without a null check.
     */
    public ImageView portfolioIcon;
    public ImageView secondPortfolioIcon;

    private MainButton mainButton;
    public Button button;

    /**
     * Both selector listeners set this before doing anything else.
     */
    private boolean commoditySelectorRequested = false;
    private Context mContext;
    /**
     * Rebuilt on each add click in the same order as PortfolioManager.portfolios, so the dialog's
     * which index picks the matching portfolio.
     */
    private String[] portfolioItems;

    /**
     * Receives check-state changes and does nothing with them.
     */
    public class CheckedChangeListener
            implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        }
    }

    // Opens the commodity selector (mode 0), except for warrants
    public View.OnClickListener commoditySelectorClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before the warrant check, so it becomes true even when no selector opens.
            commoditySelectorRequested = true;
            // The default item's lookup result is used directly, so the cache must hold an entry
            // for that name.
            if (CommodityRepository.cache.getByName(PortfolioManager.getDefaultItem()).getMarket()
                    != SecurityInfo.SecurityType.Warrant) {
                // Sub tabs 4 and 7 of main tab 3 fall back to sub tab 5
                if (mainTab == 3 && (subTab == 4 || subTab == 7)) {
                    subTab = 5;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 0);
                Intent intent = new Intent(getActivity(), Commodityselector_q98.class).putExtras(bundle);
                // Both selector listeners use request code 1 and differ only in the mode extra.
                startActivityForResult(intent, 1);
            }
        }
    };

    // Opens the commodity selector in mode 2
    public View.OnClickListener commoditySelectorAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commoditySelectorRequested = true;
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 2);
            Intent intent = new Intent(getActivity(), Commodityselector_q98.class).putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Handler for views that should accept clicks but do nothing.
     */
    public View.OnClickListener noOpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    // Removes the current commodity if it is in a portfolio, otherwise asks which portfolio to add it to
    public View.OnClickListener portfolioAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks every portfolio, so an item held in any one of them leads to the remove path.
            if (PortfolioManager.containsItemAnywhere(PortfolioManager.getDefaultItem())) {
                confirmRemove(PortfolioManager.getDefaultItem());
            } else {
                // One slot per portfolio; with no portfolios the dialog gets an empty list.
                portfolioItems = new String[PortfolioManager.portfolios.size()];
                for (int i = 0; i < PortfolioManager.portfolios.size(); i++) {
                    Log.d("test", "port" + PortfolioManager.portfolios.get(i).getPortfolioName());
                    portfolioItems[i] = PortfolioManager.portfolios.get(i).getPortfolioName();
                }
                mContext = getActivity();
                AlertDialogHelper dialog = new AlertDialogHelper(mContext);
                // Option 0 starts checked, and the choice is passed to portfolioSelectListener.
                dialog.showSingleChoiceDialog(portfolioItems, 0,
                        mContext.getString(R.string.btn_add_portfolio), portfolioSelectListener);
            }
        }
    };

    private DialogInterface.OnClickListener portfolioSelectListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Dismissed first, so the dialog closes on both the add and the full paths.
            dialog.dismiss();
            // Nothing is added once the chosen portfolio reaches the product limit: with a limit
            // of 50 and 50 items, only the full toast appears.
            if (PortfolioManager.portfolios.get(which).symbols.size() <
                    ProductConfig.getInstance().getMaxPortfolioItems()) {
                // The item is still added when locked, but only the chosen portfolio receives it.
                // For example, with the lock set, portfolio 0 current and which equal to 2, the
                // item goes into portfolio 2 and the view stays on 0.
                if (!portfolioSelectionLocked) {
                    int selectIndex = which;
                    WatchlistView2.setCurrentPorfolioIndex(selectIndex);
                    PortfolioManager.selectPortfolio(selectIndex);
                }

                // Read after the optional selectPortfolio call and passed to addItem.
                String code = PortfolioManager.getDefaultItem();
                PortfolioManager.portfolios.get(which).addItem(code);

                WiselyNotifySetting.getActionType(PortfolioManager.getDefaultItem());

                // The item is now in a portfolio, so the icons change to their delete look; the
                // next click then takes the remove branch of portfolioAddClick.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Non-trend products use the delete drawable, while trend products use the
                        // trashcan drawable with 10 pixels of padding on every side.
                        if (!Quadetec.isTrendProduct()) {
                            portfolioIcon.setImageResource(R.drawable.q98_portfolioitem_delete);
                            secondPortfolioIcon.setImageResource(R.drawable.q98_portfolioitem_delete);
                            // The chart fragment's icon is updated only once that fragment exists.
                            if (taChartFragment != null) {
                                taChartFragment.portfolioIcon.setImageResource(R.drawable.q98_portfolioitem_delete);
                            }
                        } else {
                            portfolioIcon.setImageResource(R.drawable.earlylearner_trashcan_unpress);
                            secondPortfolioIcon.setImageResource(R.drawable.earlylearner_trashcan_unpress);
                            portfolioIcon.setPadding(10, 10, 10, 10);
                            secondPortfolioIcon.setPadding(10, 10, 10, 10);
                            if (taChartFragment != null) {
                                taChartFragment.portfolioIcon.setImageResource(R.drawable.earlylearner_trashcan_unpress);
                                taChartFragment.portfolioIcon.setPadding(10, 10, 10, 10);
                            }
                        }
                    }
                });
                // Set only after a successful add, not when the portfolio is full.
                WatchlistView.firstLoad = true;
            } else {
                // Full portfolio: only a toast appears, with its text taken from the application
                // context.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToast(getActivity(),
                                Quadetec.appContext().getString(R.string.portfolioitem_full));
                    }
                });
            }
        }
    };

    private ItemUpdateListener quoteListener = new ItemUpdateListener() {
        @Override
        public void onItemUpdated(final PortfolioEntry item) {
            // A detached fragment has no activity, so the update is dropped instead of being
            // posted.
            if (getActivity() == null) {
                return;
            }

            // updateStatusIcon changes views, so it is posted to the UI thread whichever thread
            // delivers the update.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateStatusIcon();
                }
            });
        }
    };

    /**
     * Ignores the list's contents, so any change causes one icon refresh.
     */
    private ListListener quotesListener = new ListListener() {
        @Override
        public void onItemsChanged(List<PortfolioEntry> items) {
            // Same guard as the single-item listener: nothing runs once the fragment has lost its
            // activity.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateStatusIcon();
                }
            });

        }
    };

}
