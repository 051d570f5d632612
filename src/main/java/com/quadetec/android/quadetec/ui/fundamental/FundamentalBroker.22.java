package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BrokerTradeReport;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DayRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DayStat;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.FundamentalRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.TradeSide;
import com.quadetec.android.quadetec.data.broker.ReportSync;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import java.util.ArrayList;

public class FundamentalBroker extends LinearLayout {
    /**
     * These static fields are shared across all instances and outlive any single view. The
     * broker-list click reads isLoading to decide whether to return a result.
     */
    public static String selectedCode;
    public static String selectedBrokerCode;
    public static int currentYear;
    ArrayList<BrokerCache.Broker> brokerList;
    FinancialStatements brokerData;
    PortfolioEntry brokerInfo;
    BrokerTab currentTab;
    public static boolean isLoading;
    ListView brokerListView;
    ListViewHeadScroll headScroll;
    BrokerListAdapter detailListAdapter;
    BranchListAdapter brokerListAdapter;
    BranchAdapter branchAdapter;
    /**
     * This is the backing list for the branch grid. It is cleared and refilled each time a broker
     * is tapped under BrokerBranch_INOUT.
     */
    ArrayList<BrokerBranchCache.BranchEntry> items = new ArrayList<BrokerBranchCache.BranchEntry>();
    GridView branchGrid;
    RelativeLayout headerLayout;
    RelativeLayout branchLayout;
    TextView companyHeaderText;
    TextView branchNameText;
    static int selectedBrokerIndex = 0;
    String currentBrokerKey = null;
    CommodityRepository stockInfo;

    Context context;

    private static enum OwnerKind {
        Trade,
        Owner
    }

    private static enum ValueKind {
        Amount,
        Share,
        Loan
    }

    private class DailyEntry {
        String yearMonth;
        String date;
        String rateText;
        String changeText;

        public DailyEntry(DayStat stat) {
            // Rates and changes arrive as fractions and are scaled to percent. For example, 0.125
            // prints as 12.5%.
            yearMonth = PriceFormatter.formatDate(stat.getDate(), PriceFormatter.DateFormat.YYYY_MM);
            date = PriceFormatter.formatDate(stat.getDate(), PriceFormatter.DateFormat.M_D);
            rateText = PriceFormatter.formatPercent(stat.getRate() * 100f, true, false);
            changeText = PriceFormatter.formatPercent(stat.getChange() * 100f, true, false);
        }
    }

    private static class BrokerRecord {
        int count;
        FinancialStatements.Amount first;
        FinancialStatements.Amount second;
        FinancialStatements.Amount third;
    }

    private static class BrokerSummary {
        int date;
        FundamentalRecord first;
        FundamentalRecord second;
        FundamentalRecord third;
        DayRecord detail;
    }

    private class DateRatioItem {
        String date;
        String label;
        String percentText;

        public DateRatioItem(DayRecord record, String label) {
            date = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.M_D);
            // The ratio is a fraction scaled to percent before formatting.
            percentText = PriceFormatter.formatPercent(record.getRatio() * 100f, true, false);
            this.label = label;
        }

        public DateRatioItem(String date, String label, String percentText) {
            this.date = date;
            this.label = label;
            this.percentText = percentText;
        }
    }

    private class BrokerRow {
        String monthText;
        String brokerName;
        String percent;

        public BrokerRow(DayRecord record) {
            monthText = PriceFormatter.formatDate(record.getDate(), PriceFormatter.DateFormat.YYYY_MM);
            // The value is shown with volume formatting for the current commodity.
            brokerName = PriceFormatter.formatVolume(stockInfo, record.getValue());
            percent = PriceFormatter.formatPercent(record.getRatio() * 100f, true, false);
        }
    }

    /**
     * Of these tabs, the adapter gives Broker_INOUT, Three_Corps, Broker_Buy_Sell and
     * BrokerBranch_INOUT their own counts or layouts.
     */
    public enum BrokerTab {
        Corp_and_Board_Ration,
        Board_Holding,
        Board_Pledge,
        Today_Store,
        Three_Corps,
        Loan_Trading,
        Broker_Buy_Sell,
        Broker_INOUT,
        BrokerBranch_INOUT,
        Main_Analysis,
        Main_Price
    }

    private BrokerTradeReport buySellData;

    /**
     * One adapter serves several tabs. Row layout and binding are chosen by type, which must be
     * set before the list asks for counts or views.
     */
    private class BrokerAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private BrokerTab type;
        private int itemWidth;
        private int screenWidth;
        private int firstWidth;

        public BrokerAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Row counts depend on the tab in type. Tabs not listed here report no rows, and
            // getView gives them the generic three-text row.
            switch (type) {
                case Broker_INOUT:
                    return brokerList.size();
                case Three_Corps:
                    return brokerData.getThreeCorps().getEntries().size();
                case Broker_Buy_Sell:
                    if (FundamentalFragment.needsRefresh && buySellData.getRows().size() == 0) {
                        return 0;
                    }
                    return buySellData.getRows().size();
                case BrokerBranch_INOUT:
                    return brokerList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            View targetView = convertView;
            switch (type) {
                case Broker_INOUT:
                    targetView = inflater.inflate(com.quadetec.android.q98.AppResources.LayoutRes.fa_listitem_2_8, null);
                    holder = new HeaderHolder();
                    holder.gridButton = (GridViewButton) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.FA_textview01);
                    targetView.setTag(holder);
                    break;
                case Broker_Buy_Sell:
                    // Only the Buy_Sell tab reuses convertView. Every other tab inflates a new row
                    // and holder on each call.
                    if (convertView == null) {
                        if (Quadetec.isTrendProduct()) {
                            targetView = inflater.inflate(com.quadetec.android.q98.AppResources.LayoutRes.fa_listitem_2_7_trendpower, null);
                        } else {
                            targetView = inflater.inflate(com.quadetec.android.q98.AppResources.LayoutRes.fa_listitem_2_7, null);
                        }
                        holder = new HeaderHolder();
                        holder.cell1 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview01);
                        holder.cell2 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview02);
                        holder.cell3 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview03);
                        if (!Quadetec.isTrendProduct()) {
                            // In the standard product these starting colours are replaced in
                            // getView by the net-sign colouring.
                            holder.cell2.setTextColor(ColorPalette.upTextColor);
                            holder.cell3.setTextColor(ColorPalette.downTextColor);
                        } else {
                            // The trend product hides the first column and keeps the layout's own
                            // text colours.
                            holder.cell1.setVisibility(GONE);
                        }
                        holder.cell4 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview04);
                        holder.cell5 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview05);
                        holder.cell6 = (FontFitTextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview06);

                        holder.headScroll = (ListViewHeadScroll) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.listHead);
                        // Column widths are measured only when a fresh Buy_Sell row is inflated.
                        // The first column gets four text heights and the rest of the screen is
                        // split in three. For example, a 1080 px screen with a 30 px text size
                        // gives 120 px and 320 px.
                        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
                        firstWidth = (int) (4f * getResources().getDimension(com.quadetec.android.q98.AppResources.DimenRes.q98_text_size));
                        itemWidth = (screenWidth - firstWidth) / 3;

                        int defaultSize = ViewGroup.LayoutParams.MATCH_PARENT;
                        if (Quadetec.isTrendProduct()) {
                            holder.cell2.getLayoutParams().width = firstWidth;

                            holder.itemScroll = (ListViewItemScroll) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.linear_item_scroll);

                            holder.itemScroll.setListView(brokerListView);
                            holder.itemScroll.setListViewHeadScroll(headScroll);
                            OnClickListener clickListener = new OnClickListener() {
                                public void onClick(View v) {
                                    // The click reads the trade report for the buy/sell side and
                                    // quantity selected at click time, not buySellData. The
                                    // position it uses is the one captured when this row was
                                    // inflated.
                                    if (brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getRows().size() > 0) {
                                        ReportSync.syncRatio(brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getRows().get(position).getBroker(), brokerInfo);

                                        selectedCode = brokerData.getTradeReport(FundamentalFragment.buySell, FundamentalFragment.quantity).getRows().get(position).getBroker().getName();
                                        Bundle bld = new Bundle();
                                        bld.putString("stock_name", brokerInfo.getDisplayName());
                                        bld.putString("stock_id", brokerInfo.getKey());
                                        context.startActivity(new Intent(context, BrokerList.class).putExtras(bld));
                                    }
                                }
                            };
                            // The click target is the first child of the item scroll, not the
                            // whole row.
                            holder.itemScroll.getChildAt(0).setOnClickListener(clickListener);

                            // In the trend product, rows take a fixed height from resources
                            // instead of filling the parent.
                            defaultSize = (int) getResources().getDimension(com.quadetec.android.q98.AppResources.DimenRes.q98_listview_item_height);

                        }
                        // These fixed sizes are applied after the trend-only width for cell2.
                        holder.cell1.setLayoutParams(new LayoutParams(firstWidth, defaultSize));
                        holder.cell2.setLayoutParams(new LayoutParams(itemWidth, defaultSize));
                        holder.cell3.setLayoutParams(new LayoutParams(itemWidth, defaultSize));
                        holder.cell4.setLayoutParams(new LayoutParams(itemWidth, defaultSize));
                        holder.cell5.setLayoutParams(new LayoutParams(itemWidth, defaultSize));
                        holder.cell6.setLayoutParams(new LayoutParams(itemWidth, defaultSize));

                        targetView.setTag(holder);
                    } else {
                        holder = (HeaderHolder) convertView.getTag();
                    }
                    break;
                case BrokerBranch_INOUT:
                    targetView = inflater.inflate(com.quadetec.android.q98.AppResources.LayoutRes.fa_listitem_2_7_branch, null);
                    holder = new HeaderHolder();
                    holder.gridButton = (GridViewButton) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.FA_textview01);
                    targetView.setTag(holder);
                    break;
                default:
                    targetView = inflater.inflate(com.quadetec.android.q98.AppResources.LayoutRes.fa_listitem_2_1, null);
                    holder = new HeaderHolder();
                    holder.titleView = (TextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview01);
                    holder.firstView = (TextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview02);
                    holder.changeView = (TextView) targetView.findViewById(com.quadetec.android.q98.AppResources.IdRes.fa_textview03);
                    targetView.setTag(holder);
                    break;
            }

            switch (type) {
                case Broker_INOUT:
                    holder.gridButton.setText(brokerList.get(position).getName());
                    holder.gridButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // The tapped name is matched exactly against the full broker cache to
                            // find its id. If no name matches, nothing happens and the activity
                            // stays open.
                            for (BrokerCache.Broker b : BrokerCache.getBrokers()) {
                                if (b.getName().compareTo(brokerList.get(position).getName()) == 0) {
                                    // A result carrying brokerID is set only while isLoading is
                                    // true. The activity finishes on any match.
                                    if (isLoading) {
                                        Intent it = new Intent();
                                        Bundle bld = new Bundle();
                                        bld.putInt("brokerID", b.getId());
                                        it.putExtras(bld);
                                        ((Activity) context).setResult(1, it);
                                    }
                                    ((Activity) context).finish();
                                    return;
                                }
                            }
                        }
                    });
                    break;
                case Broker_Buy_Sell:
                    holder.cell1.setText(buySellData.getRows().get(position).getBroker().getName());
                    // The net figure is buy volume minus sell volume. For example, buying 1500 and
                    // selling 400 gives 1100, which is formatted as a signed change; an exact zero
                    // prints a plain "0".
                    float diff = buySellData.getRows().get(position).getBuyVolume() - buySellData.getRows().get(position).getSellVolume();
                    holder.cell2.setText(diff == 0f ? "0" : PriceFormatter.formatChange(stockInfo, diff, true));
                    float eValue = buySellData.getRows().get(position).getBuyVolume();
                    holder.cell3.setText(eValue == 0f ? "0" : PriceFormatter.formatVolume(stockInfo, eValue));
                    float dValue = buySellData.getRows().get(position).getSellVolume();
                    holder.cell4.setText(dValue == 0f ? "0" : PriceFormatter.formatVolume(stockInfo, dValue));
                    // Average trade price is amount divided by volume for each side. For example,
                    // a buy amount of 52000 over a buy volume of 1000 prints 52.
                    holder.cell5.setText(PriceFormatter.formatPrice(stockInfo, buySellData.getRows().get(position).getBuyAmount() / buySellData.getRows().get(position).getBuyVolume()));
                    holder.cell6.setText(PriceFormatter.formatPrice(stockInfo, buySellData.getRows().get(position).getSellAmount() / buySellData.getRows().get(position).getSellVolume()));
                    // The colour steps below run in order and later ones win. Cell4 is first
                    // coloured by the net change and cells 5 and 6 by the selected trade side, but
                    // the sign test right after recolours cells 2 to 6.
                    if (!Quadetec.isTrendProduct()) {
                        ColorPalette.setTextColorByChange(buySellData.getRows().get(position).getBuyVolume() - buySellData.getRows().get(position).getSellVolume(), holder.cell4);
                        holder.cell5.setTextColor(FundamentalFragment.buySell == TradeSide.BUY ? ColorPalette.upTextColor : ColorPalette.downTextColor);
                        holder.cell6.setTextColor(FundamentalFragment.buySell == TradeSide.BUY ? ColorPalette.upTextColor : ColorPalette.downTextColor);
                        if (buySellData.getRows().get(position).getBuyVolume() - buySellData.getRows().get(position).getSellVolume() > 0) {
                            holder.cell2.setTextColor(ColorPalette.upTextColor);
                            holder.cell3.setTextColor(ColorPalette.upTextColor);
                            holder.cell4.setTextColor(ColorPalette.upTextColor);
                            holder.cell5.setTextColor(ColorPalette.upTextColor);
                            holder.cell6.setTextColor(ColorPalette.upTextColor);

                        } else if (buySellData.getRows().get(position).getBuyVolume() - buySellData.getRows().get(position).getSellVolume() < 0) {
                            holder.cell2.setTextColor(ColorPalette.downTextColor);
                            holder.cell3.setTextColor(ColorPalette.downTextColor);
                            holder.cell4.setTextColor(ColorPalette.downTextColor);
                            holder.cell5.setTextColor(ColorPalette.downTextColor);
                            holder.cell6.setTextColor(ColorPalette.downTextColor);
                        } else {
                            holder.cell2.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell3.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell4.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell5.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell6.setTextColor(ColorPalette.neutralColorAlt);
                        }

                        // This runs after the sign colouring so that "----" placeholders always
                        // end up black, whatever the net sign.
                        if (holder.cell2.getText().equals("----")) holder.cell2.setTextColor(Color.BLACK);
                        if (holder.cell3.getText().equals("----")) holder.cell3.setTextColor(Color.BLACK);
                        if (holder.cell4.getText().equals("----")) holder.cell4.setTextColor(Color.BLACK);
                        if (holder.cell5.getText().equals("----")) holder.cell5.setTextColor(Color.BLACK);

                        if (holder.cell6.getText().equals("----")) holder.cell6.setTextColor(Color.BLACK);

                    }

                    // Outside the trend product the row has no item scroll wired to the list. Its
                    // offset is copied from the header on each bind instead.
                    if (!Quadetec.isTrendProduct()) {
                        // keep the row's horizontal scroll in step with the header
                        ViewGroup parent2 = (ViewGroup) ((ViewGroup) targetView).getChildAt(1);
                        View childView = parent2.getChildAt(0);
                        int position1 = headScroll.getScrollX();
                        int currentPosition = childView.getScrollX();
                        if (currentPosition != position1) {
                            childView.scrollTo(headScroll.getScrollX(), 0);
                        }

                    }

                    break;
                case BrokerBranch_INOUT:
                    holder.gridButton.setText(brokerList.get(position).getName());
                    holder.gridButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // The branch list is rebuilt from scratch on every tap. It keeps only
                            // branches whose rank equals the tapped broker's id, then sorts them
                            // before the grid is shown.
                            items.clear();
                            // This is a static field, so the chosen index is shared by every
                            // instance of this view.
                            selectedBrokerIndex = position;
                            for (BrokerBranchCache.BranchEntry b : BrokerBranchCache.getBranches()) {
                                if (b.getRank() - brokerList.get(position).getId() == 0) {
                                    items.add(b);
                                }
                            }
                            sortItems(items);
                            branchNameText.setText(brokerList.get(position).getName());
                            companyHeaderText.setText(getResources().getString(com.quadetec.android.q98.AppResources.StringRes.branch_company));
                            branchGrid.setAdapter(branchAdapter);
                            // Tapping swaps the header area for the branch grid; the broker header
                            // is hidden until something shows it again.
                            headerLayout.setVisibility(GONE);
                            branchLayout.setVisibility(VISIBLE);
                        }
                    });
                    break;
                default:
                    break;
            }

            return targetView;
        }
    }

    /**
     * A per-row view holder kept in the row's tag. Each tab fills only the fields its layout has.
     */
    class HeaderHolder {
        TextView titleView;
        TextView firstView;
        TextView changeView;

        FontFitTextView cell1;
        FontFitTextView cell2;
        FontFitTextView cell3;
        FontFitTextView cell4;
        FontFitTextView cell5;
        FontFitTextView cell6;
        FontFitTextView cell7;
        FontFitTextView cell8;
        FontFitTextView cell9;
        FontFitTextView cell10;
        FontFitTextView cell11;
        FontFitTextView cell12;
        FontFitTextView cell13;
        GridViewButton gridButton;
        ListViewHeadScroll headScroll;
        ListViewItemScroll itemScroll;
        int position;
    }

    private class RowHolder {
        TextView titleView;
        TextView valueView;
        RadioButton radioButton;
        int position;
    }


    private class HeadListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }


}
