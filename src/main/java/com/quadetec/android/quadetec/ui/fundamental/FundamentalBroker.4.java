package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.List;

public class FundamentalBroker extends LinearLayout {

    /**
     * Static, so the flag is shared by every instance rather than kept per view.
     */
    public static boolean isLoading = false;
    ArrayList<BrokerCache.Broker> brokerList;
    int firstDate;
    int lastDate;
    BrokerTab currentTab;
    BrokerAdapter branchAdapterRef;
    ListViewHeadScroll brokerListHead;
    ListViewHeadScroll corpHeadScroll;
    ListViewHeadScroll headScroll;
    GridView brokerGrid;
    GridView gridSecond;
    RelativeLayout headerLayout;
    RelativeLayout branchLayout;
    TradingAdapter gridAdapter;
    TextView companyHeaderText;
    Button branchBackButton;
    CommodityRepository stockInfo;
    FinancialStatements brokerData;
    private ValueKind valueMode = ValueKind.Amount;
    private OwnerKind tradeType = OwnerKind.Trade;
    private List<FinancialStatements.Summary.FundamentalSummary> accountRows;
    AdapterView.OnItemClickListener brokerClickListener;
    View.OnClickListener backButtonListener;
    Context context;

    public void resetView(boolean loading) {
        isLoading = loading;
        this.removeAllViews();
        // Value and ownership modes go back to Amount and Trade on every rebuild.
        valueMode = ValueKind.Amount;
        tradeType = OwnerKind.Trade;
        stockInfo = CommodityRepository.StockInfoFactory
                .create(PortfolioManager.getDefaultItem());
        // Always builds the view for index 9, whatever the current tab is.
        View view = createTabView(9);
        if (view != null) {
            addView(view);
        }

        // currentTab must be set before this call, since switching on a null enum throws
        // NullPointerException. Only Broker_INOUT gets its adapter bound again here.
        switch (currentTab) {
            case Broker_INOUT:
                brokerGrid.setAdapter(branchAdapterRef);
                break;
        }
    }

    // Shows the view for the given tab index and binds the adapter of the current section.
    public void showSection(int curTab) {
        // The context must be an Activity, or this cast throws ClassCastException. The result is
        // set to cancelled before the view is rebuilt.
        Activity activity = (Activity) context;
        activity.setResult(Activity.RESULT_CANCELED);
        this.removeAllViews();
        valueMode = ValueKind.Amount;
        tradeType = OwnerKind.Trade;

        stockInfo = CommodityRepository.StockInfoFactory
                .create(PortfolioManager.getDefaultItem());

        View view = createTabView(curTab);
        // Indices 0 to 2 go through addViewOnce with the shared page list. Indices 3 to 8 are
        // added only when non-null. Any other index builds a view that is never attached.
        switch (curTab) {
            case 0:
            case 1:
            case 2:
                addViewOnce(view, CompanyFragment.pageViews);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (view != null) {
                    addView(view);
                }
                break;
        }

        switch (currentTab) {
            case Broker_INOUT:
                brokerGrid.setAdapter(branchAdapterRef);
                break;
            case Three_Corps:
            case Loan_Trading:
                // Both tabs build futures rows the same way. They differ in the stock path and in
                // which list view gets the adapter.
                switch (currentTab) {
                    case Three_Corps:
                        if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                            buildBnRows();
                        } else {
                            buildDqRows();
                        }
                        corpHeadScroll.getListView().setAdapter(gridAdapter);
                        break;
                    case Loan_Trading:
                        if (stockInfo.getMarket() == SystemUtils.SecurityType.Future) {
                            buildBnRows();
                        } else {
                            accountRows = new ArrayList<FinancialStatements.Summary.FundamentalSummary>(brokerData.getSummary()
                                    .getEntries());
                            // An empty summary leaves firstDate and lastDate at their earlier
                            // values. Otherwise they come from the first and last entries, in the
                            // order the summary returns them.
                            if (accountRows.size() != 0) {
                                firstDate = accountRows.get(0).getDate();
                                lastDate = accountRows.get(accountRows.size() - 1).getDate();
                            }
                        }
                        brokerListHead.getListView().setAdapter(gridAdapter);
                        break;
                }
                break;
            case Broker_Buy_Sell:
                headScroll.getListView().setAdapter(branchAdapterRef);
                headScroll.getListView().setOnItemClickListener(brokerClickListener);
                break;
            case BrokerBranch_INOUT:
                // Sorting works on this copy of the cached brokers.
                brokerList = new ArrayList<BrokerCache.Broker>(
                        BrokerCache.getBrokers());
                brokerList = sortByValue(brokerList);
                // The branch view opens at company level: the header is shown and the branch
                // layout is hidden until a company is chosen.
                headerLayout.setVisibility(View.VISIBLE);
                branchLayout.setVisibility(View.GONE);
                gridSecond.setAdapter(branchAdapterRef);
                companyHeaderText.setText(getResources().getString(
                        AppResources.StringRes.head_company));
                branchBackButton.setOnClickListener(backButtonListener);
                break;
        }
    }

    private enum ValueKind {
        Amount, Share, Loan
    }

    private enum OwnerKind {
        Trade, Owner
    }

    public enum BrokerTab {
        Corp_and_Board_Ration, Board_Holding, Board_Pledge, Today_Store, Three_Corps, Loan_Trading, Broker_Buy_Sell, Broker_INOUT, BrokerBranch_INOUT, Main_Analysis, Main_Price
    }

    private class DailyEntry {
        String yearMonth, date, rateText, changeText;

        public DailyEntry(FinancialStatements.DayStat ds) {
            yearMonth = PriceFormatter.formatDate(ds.getDate(), PriceFormatter.DateFormat.YYYY_MM);
            date = PriceFormatter.formatDate(ds.getDate(), PriceFormatter.DateFormat.M_D);
            // Fractions are scaled to percent before formatting, so a rate of 0.0125 is passed as
            // 1.25.
            rateText = PriceFormatter.formatValue(ds.getRate() * 100, true, false);
            changeText = PriceFormatter.formatValue(ds.getChange() * 100, true, false);
        }
    }
}
