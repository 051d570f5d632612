package com.quadetec.android.quadetec.ui.fundamental;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.query.broker.BranchQuery;
import com.quadetec.android.quadetec.data.query.broker.BrokerRanking;
import com.quadetec.android.quadetec.data.query.model.BrokerSelection;
import com.quadetec.android.quadetec.data.query.model.DayRecord;
import com.quadetec.android.quadetec.data.query.model.DayStat;
import com.quadetec.android.quadetec.data.query.model.DayValue;
import com.quadetec.android.quadetec.data.query.model.PeriodStat;
import com.quadetec.android.quadetec.data.query.model.TradeSide;
import com.quadetec.android.quadetec.data.stock.StockEntry;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TaChart;
import com.quadetec.android.quadetec.ui.util.CalendarView;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.List;

/**
 * This view holds the adapters for the branch list, the branch option dialog and the main price
 * ranking. Much of its state is static and shared with the fundamental fragments.
 */
public class FundamentalBroker extends LinearLayout {
    MainButton
            startDateButton;
    /**
     * These are static, so the date range and the selected branch option are shared by every
     * instance and survive re-creation of this view.
     */
    static int
            startDate,
            endDate,
            branchOption;
    int
            firstDate,
            rowCount;
    BrokerTab currentTab;
    boolean
            branchListLoaded;
    CalendarView calendarView;
    Context context;
    SecondFloorButton secondFloorButton;
    StockEntry stockInfo;
    PortfolioEntry brokerInfo;
    BranchListAdapter branchAdapterRef;
    ListViewHeadScroll branchDealHeadScroll;
    public static boolean multiSelectMode = false;
    androidx.appcompat.app.d dialog;
    ListView branchList;
    public static String primaryText;
    public static String secondaryText;
    /**
     * lastMainPrice takes the buy or sell amount (in hundredths) when a price row is chosen.
     */
    public static int lastMainPrice = 0;
    public static int buyAmount = 0;
    public static int sellAmount = 0;
    List<BrokerRanking.Entry> mainBuyList;
    List<BrokerRanking.Entry> mainSellList;
    View.OnClickListener clickListener;
    private View.OnClickListener clickK;
    private BranchQuery branchQuery;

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

    static boolean isFirst = false;

    String currentBrokerKey = null;

    private static class PeriodStatGroup {
        int index;
        PeriodStat first;
        PeriodStat second;
        PeriodStat third;
    }

    private static class DayValueGroup {
        int index;
        DayValue first;
        DayValue second;
        DayValue third;
        DayRecord record;
    }

    private enum ValueType {
        Amount,
        Share,
        Loan
    }

    private class DateRatioItem {
        String date;
        String label;
        String percentText;

        public DateRatioItem(DayRecord record, String label) {
            this.date = PriceFormatter.format(record.getDate(), DateFormat.M_D);
            // The percent is a fraction, so 0.1234 is formatted from 12.34.
            this.percentText = PriceFormatter.format(record.getPercent() * 100.0f, true, false);
            this.label = label;
        }

        public DateRatioItem(String date, String label, String percentText) {
            this.date = date;
            this.label = label;
            this.percentText = percentText;
        }
    }

    class HeaderHolder {
        int position;
        TextView titleView, firstView, changeView;

        FontFitTextView cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11, cell12, cell13;

        ListViewHeadScroll headScroll;
        ListViewItemScroll itemScroll;
        GridViewButton gridButton;
    }

    //券商資訊
    ArrayList<BrokerBranchCache.BranchEntry> items = new ArrayList<BrokerBranchCache.BranchEntry>();

    /**
     * Shows one button per branch in items. A click pushes that branch into the sub-chart style
     * for the active chart option.
     */
    private class BrokerAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public BrokerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem gives no data, so callers must index items directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final HeaderHolder holder;
            // View holder reuse: the holder is built once per inflated row and read from the tag
            // afterwards.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fa_listitem_2_7_branch, null);
                holder = new HeaderHolder();

                holder.gridButton = (GridViewButton) convertView
                        .findViewById(R.id.FA_textview01);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            holder.gridButton.setText(items.get(position).getName());
            holder.gridButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Outside multi-select mode, or when none of options B, C or D is active,
                    // nothing is written to the chart. The activity still finishes.
                    if (multiSelectMode) {
                        List<BrokerBranchCache.BranchEntry> list = new ArrayList<BrokerBranchCache.BranchEntry>();
                        if (TaChart.isOptionB()) {
                            list.add(BrokerBranchCache.getBranch(items.get(position).getCode()));
                            TaChart.getSubChartStyleC().setChanged(true);
                            // When the chart already shows exactly one code and it is the branch
                            // just picked, the changed flag is cleared again. Re-selecting the
                            // same branch therefore does not mark the style as changed.
                            if (TaChart.getSubChartStyleC().getCodes() != null) {
                                if (TaChart.getSubChartStyleC().getCodes().size() == 1) {
                                    BrokerBranchCache.BranchEntry branch1 = list.get(0);
                                    String code1 = (String) TaChart.getSubChartStyleC().getCodes().get(0);
                                    if (code1.equals(branch1.getCode())) {
                                        TaChart.getSubChartStyleC().setChanged(false);
                                    }
                                }
                            }
                            TaChart.getSubChartStyleC().setBranches(list);
                            TaChart.getSubChartStyleC().setBrokerId(items.get(position).getBrokerId());
                            TaChart.drawEnabled = true;
                        } else if (TaChart.isOptionC()) {
                            list.add(BrokerBranchCache.getBranch(items.get(position).getCode()));
                            TaChart.getSubChartStyleD().setChanged(true);
                            if (TaChart.getSubChartStyleD().getCodes() != null) {
                                if (TaChart.getSubChartStyleD().getCodes().size() == 1) {
                                    BrokerBranchCache.BranchEntry branch1 = list.get(0);
                                    String code1 = (String) TaChart.getSubChartStyleD().getCodes().get(0);
                                    if (code1.equals(branch1.getCode())) {
                                        TaChart.getSubChartStyleD().setChanged(false);
                                    }
                                }
                            }
                            TaChart.getSubChartStyleD().setBranches(list);
                            TaChart.getSubChartStyleD().setBrokerId(items.get(position).getBrokerId());
                            TaChart.drawEnabled = true;
                        } else if (TaChart.isOptionD()) {
                            list.add(BrokerBranchCache.getBranch(items.get(position).getCode()));
                            TaChart.getSubChartStyleE().setChanged(true);
                            if (TaChart.getSubChartStyleE().getCodes() != null) {
                                if (TaChart.getSubChartStyleE().getCodes().size() == 1) {
                                    BrokerBranchCache.BranchEntry branch1 = list.get(0);
                                    String code1 = (String) TaChart.getSubChartStyleE().getCodes().get(0);
                                    if (code1.equals(branch1.getCode())) {
                                        TaChart.getSubChartStyleE().setChanged(false);
                                    }
                                }
                            }
                            TaChart.getSubChartStyleE().setBranches(list);
                            TaChart.getSubChartStyleE().setBrokerId(items.get(position).getBrokerId());
                            TaChart.drawEnabled = true;
                        }
                    }
                    ((Activity) context).finish();
                }
            });

            return convertView;
        }
    }

    private class DailyEntry {
        String label;
        String date;
        String rateText;
        String changeText;

        /**
         * The label is the year and month of the stat, and date is month and day. Rate and change
         * are fractions scaled by 100.
         */
        public DailyEntry(DayStat stat) {
            this.label = PriceFormatter
                    .format(stat.getDate(),
                            DateFormat.YYYY_MM);
            this.date = PriceFormatter.format(
                    stat.getDate(),
                    DateFormat.M_D);
            this.rateText = PriceFormatter
                    .format(stat.getRate() * 100.0f, true, false);
            this.changeText = PriceFormatter
                    .format(stat.getChange() * 100.0f, true, false);
        }
    }

    private class BrokerRow {
        String monthText;
        String brokerName;
        String percent;

        public BrokerRow(DayRecord record) {
            this.monthText = PriceFormatter
                    .format(
                            record.getDate(),
                            DateFormat.YYYY_MM);
            // The name is formatted against the current stock entry, from the record's value.
            this.brokerName = PriceFormatter.formatName(
                    stockInfo,
                    record.getValue());
            this.percent = PriceFormatter.format(record
                    .getPercent() * 100.0f, true, false);
        }
    }

    /**
     * Rows come from a string array. Picking rows 0 to 3 opens the branch fragment, and rows 4 and
     * 5 open the main price view for buy or sell. branchOption marks the checked row.
     */
    public class BranchOptionAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private String[] branchNames;

        public BranchOptionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            branchNames = getResources().getStringArray(
                    R.array.main_merge_fundamental_branch);
        }

        @Override
        public int getCount() {
            return branchNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.fundamental_branch_options, parent, false);
                holder = new RowHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.textView1);
                holder.valueView = (TextView) convertView.findViewById(R.id.textView2);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            holder.titleView.setText(branchNames[position]);
            holder.position = position;

            if (position == branchOption)
                holder.radioButton.setChecked(true);
            else
                holder.radioButton.setChecked(false);
            // Only rows 4 (buy) and 5 (sell) carry a value; rows 0 to 3 hide the value view.
            if (position > 3) {
                int display = 0;
                holder.valueView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.valueView.getLayoutParams();
                params.leftMargin = (int) getResources().getDimension(R.dimen.q98_text_size);
                if (position == 4) {
                    // Zero means the buy amount has not been computed yet, so it is recomputed on
                    // every bind until it is non-zero. It is static, so every instance shares the
                    // cached value.
                    if (buyAmount == 0) {
                        // The realtime value is scaled by 100 and stored as an int in hundredths.
                        // The +0.1 keeps a float product just under a whole number from truncating
                        // one too low: 12.34 gives about 1233.9999, then 1234.0999, stored as
                        // 1234.
                        double temp = brokerInfo.realtime.resumeRealtime() * 100.0f;
                        buyAmount = (int) (temp + 0.1);
                    }
                    // The tag on the value view holds the trade side ordinal for the click
                    // listener attached to it below.
                    holder.valueView.setTag(TradeSide.BUY.ordinal());
                    display = buyAmount;
                } else if (position == 5) {
                    // Same zero-means-unset cache as the buy amount, kept separately for the sell
                    // side.
                    if (sellAmount == 0) {
                        double temp = brokerInfo.realtime.resumeRealtime() * 100.0f;
                        sellAmount = (int) (temp + 0.1);
                    }
                    holder.valueView.setTag(TradeSide.SELL.ordinal());
                    display = sellAmount;
                }
                // Zero is written as "0" rather than "0.0". Rows above 5 never set a display
                // value, so they also land here.
                if (display == 0)
                    holder.valueView.setText("0");
                else {
                    // Amounts above 99999 whole units show only the integer part, so 1,000,000,000
                    // hundredths shows "10000000". Smaller ones show the decimal value, so 1234
                    // shows "12.34" and 1200 shows "12.0".
                    if (display / 100 > 99999) {
                        holder.valueView.setText(String.valueOf(display / 100));
                    } else {
                        holder.valueView.setText(String.valueOf((double)
                                display / 100));
                    }
                }
            } else {
                holder.valueView.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消掉所有布林
                    int count = parent.getChildCount();
                    // Only rows currently attached to the parent can be unchecked. The cp < count
                    // check stops getChildAt from running past the attached children when there
                    // are more options than visible rows. Off-screen rows get their state from
                    // branchOption when they are next bound.
                    for (int cp = 0; cp < getCount(); cp++) {
                        if (cp < count) {
                            ((RowHolder) (parent.getChildAt(cp).getTag())).radioButton.setChecked(false);
                        }
                    }
                    RowHolder selectHolder = ((RowHolder) (v.getTag()));
                    selectHolder.radioButton.setChecked(true);
                    // Stored in a static field, so the next getView in any instance checks this
                    // row.
                    branchOption = selectHolder.position;
                    if (selectHolder.position < 4) {
                        TabFragment.currentIndex = 3;
                        TabFragment.tabLevel = 1;
                        TabFragment.subTab = 5;
                        // A non-zero savedFlag means the price path stashed the date range
                        // earlier. Restore it when going back to a branch view.
                        if (FundamentalMainPriceFragment.savedFlag != 0) {
                            startDate = FundamentalMainPriceFragment.savedFlag;
                            endDate = FundamentalMainPriceFragment.tabState;
                        }
                        TabFragment fragment =
                                (TabFragment) ((Activity) context).getFragmentManager()
                                        .findFragmentById(R.id.fragment_tab);
                        FragmentManager fm = ((Activity) context).getFragmentManager();
                        FundamentalMainPlusFragment fragmentsub;
                        fragmentsub = (FundamentalMainPlusFragment) fm
                                .findFragmentByTag("specialFragment5");
                        boolean sub = false;
                        // Reuse the fragment already registered under this tag if there is one.
                        // sub records whether an existing instance was found and is passed to
                        // showFragment.
                        if (fragmentsub == null) {
                            fragmentsub = new FundamentalMainPlusFragment();
                        } else sub = true;
                        // Reload runs before the fragment is shown, on both new and reused
                        // instances.
                        fragmentsub.reloadBrokerBranch();
                        fragment.showFragment(
                                fragmentsub,
                                "barginFragment", sub);
                    } else {
                        if (selectHolder.position == 4) {
                            FundamentalMainPriceFragment.defaultSideOrdinal = TradeSide.BUY.ordinal();
                            lastMainPrice = buyAmount;
                        } else if (selectHolder.position == 5) {
                            FundamentalMainPriceFragment.defaultSideOrdinal = TradeSide.SELL.ordinal();
                            lastMainPrice = sellAmount;
                        }
                        // Save the date range only the first time (savedFlag is 0). Switching
                        // repeatedly between buy and sell then keeps the range that was in effect
                        // before the first switch.
                        if (FundamentalMainPriceFragment.savedFlag == 0) {
                            FundamentalMainPriceFragment.savedFlag = startDate;
                            FundamentalMainPriceFragment.tabState = endDate;
                        }
                        // Each entry to the price view starts from the ZERO period.
                        FundamentalMainPriceFragment.period = BrokerSelection.ZERO;
                        TabFragment.currentIndex = 3;
                        TabFragment.tabLevel = 1;
                        TabFragment.subTab = 8;
                        TabFragment fragment =
                                (TabFragment) ((Activity) context).getFragmentManager()
                                        .findFragmentById(R.id.fragment_tab);
                        FragmentManager fm = ((Activity) context).getFragmentManager();
                        FundamentalMainPriceFragment fragmentsub;
                        fragmentsub = (FundamentalMainPriceFragment) fm
                                .findFragmentByTag("specialFragment4");
                        boolean sub = false;
                        if (fragmentsub == null) {
                            fragmentsub = new FundamentalMainPriceFragment();
                        } else sub = true;

                        fragmentsub.refreshPrice();
                        fragment.showFragment(
                                fragmentsub,
                                "barginFragment", sub);
                    }
                    // 關閉
                    dialog.dismiss();
                }
            });
            holder.valueView.setOnClickListener(clickK);
            return convertView;
        }
    }

    private class RowHolder {
        TextView titleView, valueView;

        RadioButton radioButton;

        int position;

    }

    /**
     * Shows the buy or sell ranking, chosen by the static defaultSideOrdinal at the time of each
     * call.
     */
    private class MainPriceAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MainPriceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // getCount and getView must choose the list by the same rule, or rows and data
            // disagree. Any other ordinal gives an empty list.
            if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.BUY.ordinal()) {
                return mainBuyList.size();
            }
            if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.SELL.ordinal()) {
                return mainSellList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fa_listitem_main_price, null);
                holder = new HeaderHolder();
                holder.cell1 = (FontFitTextView) convertView.findViewById(R.id.fa_textview01);
                holder.cell2 = (FontFitTextView) convertView.findViewById(R.id.fa_textview02);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }
            List<BrokerRanking.Entry> entries;
            if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.BUY.ordinal()) {
                entries = mainBuyList;
            } else if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.SELL.ordinal()) {
                entries = mainSellList;
            } else {
                entries = null;
            }
            // A position past the end of the chosen list (for example after the side changed) is
            // shown as a blank row.
            if (entries != null && entries.size() > position) {
                BrokerRanking.Entry entry = entries.get(position);
                // Branches missing from the cache are blanked and their click listener cleared, so
                // a reused row does not keep the previous row's text or handler.
                if (BrokerBranchCache.getBranch(entry.getBranchCode()) == null) {
                    holder.cell1.setText("");
                    holder.cell2.setText("");
                    holder.cell1.setOnClickListener(null);
                    return convertView;
                }
                int brokerId = BrokerBranchCache.getBranch(entry.getBranchCode()).getBrokerId();
                // Prefix the branch name with the broker name unless the branch is the broker itself
                if (!BrokerBranchCache.getBranch(entry.getBranchCode()).getCode().equals(String.valueOf(brokerId))
                        && !BrokerCache.getBroker(brokerId).getName()
                        .equals(BrokerBranchCache.getBranch(entry.getBranchCode()).getName())) {
                    holder.cell1.setText(BrokerCache.getBroker(brokerId).getName()
                            + BrokerBranchCache.getBranch(entry.getBranchCode()).getName());
                } else {
                    holder.cell1.setText(BrokerCache.getBroker(brokerId).getName());
                }
                double amount = 0.0;
                if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.BUY.ordinal()) {
                    amount = entry.getBuyValue();
                } else if (FundamentalMainPriceFragment.defaultSideOrdinal == TradeSide.SELL.ordinal()) {
                    amount = entry.getSellValue();
                }
                // The value is shown in thousands with a sign and no decimals, so 1,234,567 prints
                // "+1235".
                holder.cell2.setText(String.format("%+.0f", amount / 1000.0));
                holder.position = position;
                // Tagging cell1 with its holder lets a listener on that cell recover the row
                // position.
                holder.cell1.setTag(holder);
            } else {
                holder.cell1.setText("");
                holder.cell2.setText("");
                holder.cell1.setOnClickListener(null);
            }
            return convertView;
        }
    }

}
