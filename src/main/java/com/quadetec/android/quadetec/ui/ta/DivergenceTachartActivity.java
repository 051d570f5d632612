/*
 * Hosts a DivergenceTaFragment in the content container of a simple chart layout, and sets the
 * title from the portfolio's default item. Before the fragment is added, it sets shared static
 * flags on FragmentTabActivity and TabFragment, which other screens read.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.q98.AppResources;

public class DivergenceTachartActivity extends ParentActivity {
    public static boolean showDivergence = true;
    DivergenceTaFragment fragment;

    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.simpletachartactivity);

        titleView = (TextView) findViewById(AppResources.IdRes.tv_title);
        // These statics are shared, so changing them here affects other screens that read them
        // later.
        FragmentTabActivity.fragmentsEnabled = false;
        TabFragment.mainTab = 1;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        fragment = new DivergenceTaFragment();
        transaction.replace(AppResources.IdRes.content, fragment);
        transaction.commit();

        // Title is left unset when the portfolio has no default item. Outside the US market, the
        // text before the first ":" of the symbol is appended to the name.
        String symbol = PortfolioManager.getDefaultItem();
        if (symbol != null) {
            if (Quadetec.isUsMarket()) {
                titleView.setText(addToActionList(symbol));
            } else {
                titleView.setText(addToActionList(symbol) + " " + symbol.split(":")[0]);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns the exchange for a cached commodity whose code is "US", its name for any other code,
     * and an empty string when the symbol is not in the cache.
     */
    public String addToActionList(String symbol) {
        CommodityRepository cmd = CommodityRepository.cache.getCommodity(symbol);
        if (cmd != null) {
            if (cmd.getCode().equals("US")) {
                return cmd.getExchange();
            }
            return cmd.getName();
        }
        return "";
    }

}
