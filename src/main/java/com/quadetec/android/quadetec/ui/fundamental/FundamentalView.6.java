package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class FundamentalView extends LinearLayout {
    /**
     * Static, so every FundamentalView shares it. The revenue toggle replaces it with a new list.
     */
    public static List<FinancialStatements.RevenueReport.Entry> periodData = Collections.emptyList();
    /**
     * Static as well. EPS rows read date and eps from it by position, and entry 0's date is the
     * reference for quarter labels.
     */
    public static ArrayList<EpsEntry> columnSpecs = new ArrayList<>();
    private String[] labelsUs;

    private boolean firstLoad;

    /**
     * Filled when the class loads, so the application context must be available by then. Its
     * single entry is the only row dividend info mode 4 can show.
     */
    private static String[] taxCreditLabels = {Quadetec.getAppContext().getString(R.string.taxCredit)};
    static String foundDateLabel;

    private int rowHeight;

    private String[] labelsExchange;
    private String[] profileLabels;
    View headerView;
    View bottomView;
    ListView listView;

    int dividendInfoMode;

    private List<FinancialStatements.NamedRatio> holders = Collections.emptyList();
    private List<FinancialStatements.NamedRatio> companyProducts = Collections.emptyList();
    private List<FinancialStatements.DividendSplits.Entry> dividendSplits = Collections.emptyList();
    private List<FinancialStatements.DividendYield> dividendInfos = Collections.emptyList();
    private List<FinancialStatements.BoardChanges.Change> boardChanges = Collections.emptyList();

    public List<FinancialStatements.BoardHoldings.Entry> boardMembers = Collections.emptyList();
    public List<FinancialStatements.BoardHoldingsDetail.Entry> boardMembersAlt = Collections.emptyList();
    public List<FinancialStatements.HoldingPledge> holdingPledgeList = Collections.emptyList();
    public List<FinancialStatements.InvestmentItem> investmentList = Collections.emptyList();
    /**
     * Both start expanded. The toggle listeners flip them and rebuild the data.
     */
    private boolean revenueExpanded = true;
    private boolean epsExpanded = true;

    int boardTab;

    FontFitTextView headerCell7;

    FontFitTextView headerCell12;
    private TableRow bottomRow;
    private ListViewHeadScroll headScroll;
    FontFitTextView cnText3;
    private ListViewHeadScroll headScroll3;

    /**
     * Keyed by row position. Holds the value each expanded EPS row is compared against.
     */
    SparseArray<Float> columnWidths;

    SparseArray<Float> columnOffsets;
    private ListViewHeadScroll cnHead;

    View epsRowView;
    View revenueRowView;

    View epsPage;
    View detailView;

    View contentView;

    View dividendsChartUsPage;

    Section currentPage;
    FundamentalAdapter mainAdapter;
    FundamentalAdapter investmentAdapter;
    FundamentalAdapter boardHoldingAdapter;
    DividendsAdapter dividendAdapter;

    Context context;
    private CommodityRepository marketInfo;

    private FinancialStatements fundamentalData;

    private String[] dividendLabels;

    /**
     * One adapter class serves every section. section and dividendSubType choose the layout in the
     * first switch and the binding in the second, and the two must agree, because each binding
     * reads only the holder fields its layout filled.
     */
    private class FundamentalAdapter extends BaseAdapter {
        private int recordIndex;
        private int pointIndex;
        private int skipCount;

        private Section section;
        private LayoutInflater inflater;

        private int dividendSubType;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Every call inflates a new row and ignores convertView, except in the default
            // branches. Nothing carries over from a recycled row, and layout parameters and
            // listeners are set again on every bind.
            RowHolder holder = new RowHolder();
            String quarterRange = null;
            View view;

            switch (section) {
                case Holders:
                    view = inflater.inflate(R.layout.fa_listitem_1_2_1, null);
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    break;
                case Company_Product:
                    view = inflater.inflate(R.layout.fa_listitem_1_2_2, null);
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    break;
                case Dividend_Split:
                    view = inflater.inflate(R.layout.fa_listitem_1_4, null);
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    holder.cell3 = (TextView) view.findViewById(R.id.fa_textview03);
                    holder.cell4 = (TextView) view.findViewById(R.id.fa_textview04);
                    holder.cell5 = (TextView) view.findViewById(R.id.fa_textview05);
                    break;
                case Dividend_Info:
                    view = inflater.inflate(R.layout.fa_listitem_1_5, null);
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    holder.cell3 = (TextView) view.findViewById(R.id.fa_textview03);
                    holder.cell4 = (TextView) view.findViewById(R.id.fa_textview04);
                    holder.cell5 = (TextView) view.findViewById(R.id.fa_textview05);
                    break;
                case Revenues_In_Millions: {
                    if (Quadetec.isTrendProduct()) {
                        view = inflater.inflate(R.layout.fa_listitem_1_6_trendpower, null);
                    } else {
                        view = inflater.inflate(R.layout.fa_listitem_1_6, null);
                    }

                    holder.cellFrame = (FrameLayout) view.findViewById(R.id.linearHead);

                    holder.cell8 = (FontFitTextView) view.findViewById(R.id.fa_textview01);
                    holder.cell9 = (FontFitTextView) view.findViewById(R.id.fa_textview02);
                    holder.cell10 = (FontFitTextView) view.findViewById(R.id.fa_textview03);
                    holder.cell11 = (FontFitTextView) view.findViewById(R.id.fa_textview04);

                    holder.cell12 = (FontFitTextView) view.findViewById(R.id.fa_textview05);
                    holder.cell13 = (FontFitTextView) view.findViewById(R.id.fa_textview06);
                    holder.cell14 = (FontFitTextView) view.findViewById(R.id.fa_textview07);

                    holder.cell15 = (FontFitTextView) view.findViewById(R.id.fa_textview08);

                    holder.cell16 = (FontFitTextView) view.findViewById(R.id.fa_textview09);
                    holder.cell17 = (FontFitTextView) view.findViewById(R.id.fa_textview10);
                    holder.cell18 = (FontFitTextView) view.findViewById(R.id.fa_textview11);

                    holder.cell19 = (FontFitTextView) view.findViewById(R.id.fa_textview12);

                    holder.cell20 = (FontFitTextView) view.findViewById(R.id.fa_textview13);
                    holder.cell21 = (FontFitTextView) view.findViewById(R.id.fa_textview14);

                    // The context must be an Activity, or this cast throws ClassCastException.
                    int screenWidth = ((Activity) context).getWindowManager().
                            getDefaultDisplay().getWidth();
                    int cellWidth, earningWidth;

                    if (!Quadetec.isTaiwanMarket())
                        earningWidth = (int) (4 * getResources().
                                getDimension(R.dimen.q98_text_size));
                    else
                        earningWidth = (int) (3.5 * getResources().
                                getDimension(R.dimen.q98_text_size));

                    // The first column gets four text sizes (three and a half on Taiwan builds),
                    // and every other column a third of the remaining width. Example: 1080 px wide
                    // with a 36 px text size gives 144 and (1080 - 144) / 3 = 312; on Taiwan
                    // builds it gives 126 and 318. With more than three such columns the row is
                    // wider than the screen and relies on the horizontal scroll kept in step with
                    // the header.
                    cellWidth = (int) ((screenWidth - earningWidth) / 3);

                    holder.cellFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

                    holder.cell8.setLayoutParams(new LinearLayout.LayoutParams(earningWidth, rowHeight));
                    holder.cell9.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell10.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell11.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));

                    holder.cell12.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell13.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell14.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell15.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));

                    holder.cell16.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell17.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell18.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell19.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell20.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    holder.cell21.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                    break;
                }
                case Board_Member_Holding_Transfer:
                    // Sub-type 0 lists board changes and 1 lists holdings with pledges. Any other
                    // value falls back to convertView.
                    switch (dividendSubType) {
                        case 0:
                            view = inflater.inflate(R.layout.fa_listitem_1_8, null);
                            holder.item1 = (fa_item_2r) view.findViewById(R.id.fa_item);
                            break;
                        case 1:
                            view = inflater.inflate(R.layout.fa_listitem_1_8_2, null);
                            holder.item2 = (fa_item_2r_2) view
                                    .findViewById(R.id.fa_item_2);
                            break;
                        default:
                            view = convertView;
                            break;
                    }
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    break;
                case Board_Holding_Pledge: {
                    view = inflater.inflate(R.layout.fa_cn_listitem_1_2, null);
                    holder.row = (LinearLayout) view.findViewById(R.id.linearLayout1);
                    holder.marquee1 = (MarqueeTextView) view.findViewById(R.id.fa_textview01);
                    holder.marquee2 = (MarqueeTextView) view.findViewById(R.id.fa_textview02);
                    holder.cell3 = (TextView) view.findViewById(R.id.fa_textview03);
                    holder.cell4 = (TextView) view.findViewById(R.id.fa_textview04);
                    holder.cell5 = (TextView) view.findViewById(R.id.fa_textview05);
                    holder.cell6 = (TextView) view.findViewById(R.id.fa_textview06);

                    int screenWidth2 = ((Activity) context).getWindowManager().
                            getDefaultDisplay().getWidth();
                    int cellWidth2, earningWidth2;
                    earningWidth2 = (int) (4.5 * getResources().
                            getDimension(R.dimen.q98_text_size));

                    // Example: 1080 px and a 36 px text size give 162 for the name column and
                    // (1080 - 162) / 3 = 306 for the others. Cells 5 and 6 take double width, 612.
                    cellWidth2 = (int) ((screenWidth2 - earningWidth2) / 3);

                    holder.row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                    if (Quadetec.isTrendProduct()) {
                        holder.itemScroll = (ListViewItemScroll) view.findViewById(R.id.linear_item_scroll);
                        holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
                            @Override
                            public void onScrollStateChanged(ListViewItemScroll itemScroll, int newState) {
                                // State 0 sets firstLoad and state 2 clears it. Other states leave
                                // it unchanged.
                                if (newState == 0) {
                                    firstLoad = true;
                                } else if (newState == 2) {
                                    firstLoad = false;
                                }
                            }

                            @Override
                            public void onScrollEnd() {

                            }

                            @Override
                            public void onScrolled(int deltaX, int deltaY, int scrollOffsetX, int scrollOffsetY) {

                            }
                        });
                    }

                    holder.marquee1.setLayoutParams(new LinearLayout.LayoutParams(earningWidth2, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.marquee2.setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell3.setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell4.setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell5.setLayoutParams(new LinearLayout.LayoutParams(cellWidth2 * 2, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell6.setLayoutParams(new LinearLayout.LayoutParams(cellWidth2 * 2, LinearLayout.LayoutParams.MATCH_PARENT));
                    break;
                }
                case Investment: {
                    view = inflater.inflate(R.layout.fa_cn_listitem_1_3, null);
                    holder.row = (LinearLayout) view.findViewById(R.id.linearLayout1);
                    holder.marquee1 = (MarqueeTextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    holder.cell3 = (TextView) view.findViewById(R.id.fa_textview03);
                    holder.cell4 = (TextView) view.findViewById(R.id.fa_textview04);
                    holder.cell5 = (TextView) view.findViewById(R.id.fa_textview05);
                    holder.cell6 = (TextView) view.findViewById(R.id.fa_textview06);
                    holder.cell7 = (TextView) view.findViewById(R.id.fa_textview07);

                    int screenWidth = ((Activity) context).getWindowManager().
                            getDefaultDisplay().getWidth();
                    int cellWidth, earningWidth;
                    earningWidth = (int) (4.5 * getResources().
                            getDimension(R.dimen.q98_text_size));

                    // Same split as the pledge rows. Cells 5 to 7 take one and a half widths, 459
                    // at 1080 px with a 36 px text size.
                    cellWidth = (int) ((screenWidth - earningWidth) / 3);

                    holder.row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                    holder.marquee1.setLayoutParams(new LinearLayout.LayoutParams(earningWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell2.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell3.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell4.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell5.setLayoutParams(new LinearLayout.LayoutParams((int) (cellWidth * 1.5f), LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell6.setLayoutParams(new LinearLayout.LayoutParams((int) (cellWidth * 1.5f), LinearLayout.LayoutParams.MATCH_PARENT));
                    holder.cell7.setLayoutParams(new LinearLayout.LayoutParams((int) (cellWidth * 1.5f), LinearLayout.LayoutParams.MATCH_PARENT));

                    if (Quadetec.isTrendProduct()) {
                        holder.itemScroll = (ListViewItemScroll) view.findViewById(R.id.linear_item_scroll);
                        holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
                            @Override
                            public void onScrollStateChanged(ListViewItemScroll itemScroll, int newState) {
                                if (newState == 0) {
                                    firstLoad = true;
                                } else if (newState == 2) {
                                    firstLoad = false;
                                }
                            }

                            @Override
                            public void onScrollEnd() {

                            }

                            @Override
                            public void onScrolled(int deltaX, int deltaY, int scrollOffsetX, int scrollOffsetY) {

                            }
                        });
                    }
                    break;
                }
                case Dividend:
                    view = inflater.inflate(R.layout.fa_cn_listitem_1_4, null);
                    holder.cell1 = (TextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    break;
                case Company_Profile: {
                    view = inflater.inflate(R.layout.fa_listitem_1_1, null);
                    holder.row = (LinearLayout) view.findViewById(R.id.linear_company_item);
                    holder.marquee1 = (MarqueeTextView) view.findViewById(R.id.fa_textview01);
                    holder.cell2 = (TextView) view.findViewById(R.id.fa_textview02);
                    holder.cell3 = (TextView) view.findViewById(R.id.fa_textview03);

                    if (Quadetec.isTrendProduct()) {
                        // Trend product only: Taiwan rows 7, 8, 12 and 14, China row 1 and US row
                        // 9 get equal top and bottom margins. US row 5 takes the header2 height,
                        // and US row 0 wraps with at least the item height.
                        if ((Quadetec.isTaiwanMarket()) && (pos == 7 || pos == 8 || pos == 12 || pos == 14) ||
                                (Quadetec.isChinaMarket()) && (pos == 1) ||
                                (Quadetec.isUsMarket()) && (pos == 9)) {

                            // The dimension is truncated to whole pixels, multiplied by density,
                            // and rounded to nearest by adding 0.5 before the cast. Example: 8 at
                            // density 1.33 gives 10.64 + 0.5 = 11.14, stored as 11.
                            int top = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding)
                                    * getResources().getDisplayMetrics().density + 0.5f);

                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params3.setMargins(0, top, 0, top);

                            holder.row.setLayoutParams(params3);
                        } else if ((Quadetec.isUsMarket()) && pos == 5) {
                            int headerHeight = (int) getResources().getDimension(R.dimen.q98_listview_header2_height);
                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headerHeight);
                            holder.row.setLayoutParams(params3);
                        } else if ((Quadetec.isUsMarket()) && pos == 0) {
                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            holder.row.setLayoutParams(params3);
                            holder.row.setMinimumHeight((int) getResources().getDimension(R.dimen.q98_listview_item_height));
                        }
                    } else {
                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        params3.setMargins(0, 0, 0, 0);
                        holder.row.setLayoutParams(params3);
                    }
                    break;
                }
                case Quarterly_EPS:
                    view = inflater.inflate(R.layout.fa_listitem_eps, null);
                    holder.cell8 = (FontFitTextView) view.findViewById(R.id.fa_textview01);
                    holder.cell9 = (FontFitTextView) view.findViewById(R.id.fa_textview02);
                    holder.cell10 = (FontFitTextView) view.findViewById(R.id.fa_textview03);
                    holder.cell11 = (FontFitTextView) view.findViewById(R.id.fa_textview04);

                    if (Quadetec.isTrendProduct()) {
                        // Same first-column and one-third split as the revenue rows, always with
                        // four text sizes.
                        int screenWidth = getDisplayWidth(), cellWidth, earningWidth;
                        earningWidth = (int) (4 * getResources().
                                getDimension(R.dimen.q98_text_size));
                        cellWidth = (int) ((screenWidth - earningWidth) / 3);
                        holder.cell8.setLayoutParams(new LinearLayout.LayoutParams(earningWidth, rowHeight));
                        holder.cell9.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                        holder.cell10.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));
                        holder.cell11.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, rowHeight));

                        styleHeader(holder.cell8, false);
                        styleHeader(holder.cell9, false);
                        styleHeader(holder.cell10, false);
                        styleHeader(holder.cell11, false);

                        holder.itemScroll = (ListViewItemScroll) view.findViewById(R.id.linear_item_scroll);
                        holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
                            @Override
                            public void onScrollEnd() {

                            }

                            @Override
                            public void onScrolled(int deltaX, int deltaY, int scrollOffsetX, int scrollOffsetY) {

                            }

                            @Override
                            public void onScrollStateChanged(ListViewItemScroll itemScroll, int newState) {

                            }
                        });
                    }
                    break;
                default:
                    view = convertView;
                    break;
            }

            view.setTag(holder);

            switch (section) {
                case Holders:

                    // The ratio is multiplied by 100 before formatting, so 0.253 is passed as
                    // 25.3.
                    holder.cell1.setText(holders.get(pos).getName());

                    holder.cell2.setText(PriceFormatter.formatPercent((holders.get(pos)
                                    .getRatio() * 100.0f),
                            true, false));

                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.cell1, false);
                        styleHeader(holder.cell2, false);
                    } else {
                        holder.cell1.setTextColor(Color.BLUE);
                        holder.cell2.setTextColor(Color.RED);
                    }

                    break;
                case Company_Product:

                    holder.cell1.setText(companyProducts.get(pos).getName());

                    holder.cell2.setText(PriceFormatter.formatPercent(
                            (companyProducts.get(pos).getRatio() * 100.0f), true,
                            false));
                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.cell1, false);
                        styleHeader(holder.cell2, false);
                    } else {
                        holder.cell1.setTextColor(Color.BLUE);
                        holder.cell2.setTextColor(Color.RED);
                    }

                    break;
                case Dividend_Split: {
                    // The later of the summary and policy dates. It is used only to decide whether
                    // row 0 shows the newest split instead of either of them.
                    int max = fundamentalData.getDividendSummary().getDate() > fundamentalData.getDividendPolicy().getDate()
                            ? fundamentalData.getDividendSummary().getDate() : fundamentalData.getDividendPolicy().getDate();
                    // These three counters belong to the adapter, not the row, so they carry over
                    // from one getView call to the next. Only binding row 0 clears them. Each
                    // row's content therefore depends on rows 0 to pos - 1 having been bound in
                    // order since that reset. recordIndex counts yield records already shown,
                    // newest first. pointIndex counts split entries already used, newest first.
                    // skipCount counts rows that showed a year with no yield record.
                    if (pos == 0) {
                        recordIndex = 0;
                        pointIndex = 0;
                        skipCount = 0;
                    }

                    // Cells 2 to 4 start in the neutral color. cell5 gets its color from the sign
                    // of the yield further down.
                    holder.cell2.setTextColor(ColorPalette.neutralColorAlt);
                    holder.cell3.setTextColor(ColorPalette.neutralColorAlt);
                    holder.cell4.setTextColor(ColorPalette.neutralColorAlt);

                    // A row stays in the yield-driven part while pos is below the number of yield
                    // records plus the rows skipped so far. Example: three yield records and one
                    // skipped row send rows 0 to 3 down this path, and row 4 moves on to the
                    // leftover splits.
                    if (dividendInfos.size() + skipCount > pos) {
                        // With no split entries, every yield row takes its year from its yield
                        // record and repeats the same summary or policy amounts. Summary is used
                        // when its date is equal or later.
                        if (dividendSplits.size() == 0) {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    dividendInfos.get(dividendInfos.size() - pos - 1).getDate(),
                                    PriceFormatter.DateFormat.Year));
                            if (fundamentalData.getDividendSummary().getDate() >= fundamentalData.getDividendPolicy().getDate()) {
                                holder.cell2.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getCashDividend()));
                                holder.cell3.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getStockDividend()));
                                holder.cell4.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getTotalDividend()));
                            } else {
                                holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getCashDividend()));
                                holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getStockDividend()));
                                holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getTotalDividend()));
                            }
                        } else if (dividendSplits.get(dividendSplits.size() - 1).getDate() > max && pos == 0) {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendSplits().getEntries().get(dividendSplits.size() - 1).getDate() - 512,
                                    PriceFormatter.DateFormat.Year));
                            holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getCashDividend()));
                            holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getStockDividend()));
                            holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getTotalDividend()));

                            // pointIndex is left unchanged on the last yield row, where pos equals
                            // dividendInfos.size() - 1.
                            if (dividendInfos.size() - 1 != pos) {
                                pointIndex++;
                            }
                        } else if (pos != 0) {
                            // Walks split entries from the newest unused one toward the oldest,
                            // comparing years with the yield record at recordIndex. An equal year
                            // fills the row and uses up that split. A split with a later year is
                            // stepped over and also counted as used. An earlier one is passed
                            // without counting.
                            for (int index = dividendSplits.size() - 1 - pointIndex; index >= 0; index--) {
                                // Split dates have 512 subtracted before formatting, while yield
                                // dates are formatted as they are. Every year comparison in this
                                // section follows that rule, so changing it on one side alone
                                // breaks the matching. The Year form goes through
                                // Integer.parseInt, so it must be all digits or
                                // NumberFormatException escapes getView.
                                if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                        dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year))
                                        == Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                        dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year))) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                            fundamentalData.getDividendSplits().getEntries().get(index).getDate() - 512,
                                            PriceFormatter.DateFormat.Year));
                                    holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));
                                    pointIndex++;
                                    break;
                                }
                                if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                        dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year))
                                        > Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                        dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year))) {
                                    pointIndex++;
                                }
                            }
                        } else if (fundamentalData.getDividendSummary().getDate() >= fundamentalData.getDividendPolicy().getDate()) {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendSummary().getDate() - 512, PriceFormatter.DateFormat.Year));
                            holder.cell2.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getCashDividend()));
                            holder.cell3.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getStockDividend()));
                            holder.cell4.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getTotalDividend()));
                            if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendSummary().getDate() - 512, PriceFormatter.DateFormat.Year))
                                    <= Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                    dividendSplits.get(dividendSplits.size() - 1).getDate() - 512, PriceFormatter.DateFormat.Year))
                                    && dividendInfos.size() - 1 != pos) {
                                pointIndex++;
                            }
                        } else {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendPolicy().getDate() - 512, PriceFormatter.DateFormat.Year));
                            holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getCashDividend()));
                            holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getStockDividend()));
                            holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getTotalDividend()));
                            if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendPolicy().getDate() - 512, PriceFormatter.DateFormat.Year))
                                    <= Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(
                                    dividendSplits.get(dividendSplits.size() - 1).getDate() - 512, PriceFormatter.DateFormat.Year))
                                    && dividendInfos.size() - 1 != pos) {
                                pointIndex++;
                            }
                        }

                        // When cell1 reads "----", no dividend year was placed in the row. It then
                        // takes the next yield record's year and shows "----" in the three amount
                        // columns.
                        if (holder.cell1.getText().equals("----")) {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(),
                                    PriceFormatter.DateFormat.Year));
                            holder.cell2.setText("----");
                            holder.cell3.setText("----");
                            holder.cell4.setText("----");
                        }

                        // The yield column is filled only when the row's year equals the year of
                        // the next unused yield record, and that record is then used up. Otherwise
                        // yield shows "----". Unless this is the last yield row or beyond,
                        // skipCount grows by one, so one more row stays in the yield-driven range.
                        if (PriceFormatter.formatTitleDateAbbrev(
                                dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(),
                                PriceFormatter.DateFormat.Year)
                                .equals(holder.cell1.getText())) {
                            holder.cell5.setText(PriceFormatter.formatPrice(
                                    dividendInfos.get(dividendInfos.size() - recordIndex - 1).getYield()));
                            ColorPalette.setTextColorByChange(
                                    dividendInfos.get(dividendInfos.size() - recordIndex - 1).getYield(), holder.cell5);
                            recordIndex++;
                        } else {
                            holder.cell5.setText("----");

                            if (dividendInfos.size() - 1 > pos) {
                                skipCount++;
                            }
                        }
                    } else if (dividendSplits.size() > pointIndex) {
                        int index = dividendSplits.size() - 1 - pointIndex;

                        if (index >= 0) {
                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                    fundamentalData.getDividendSplits().getEntries().get(index).getDate() - 512,
                                    PriceFormatter.DateFormat.Year));
                            holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                            holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                            holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));

                            if (dividendInfos.size() - 1 != pos) {
                                pointIndex++;
                            }
                        }
                    } else {
                        // Rows past the dividend records show the splits that have no matching year.
                        int index3 = getCount() - pos - 1;
                        // index3 starts at the number of rows still below this one. Only splits
                        // whose year matches no yield record are counted, scanning upward from
                        // pointIndex. The row shows the split reached when index3 hits zero.
                        // Example: getCount() 10 and pos 8 give index3 1, so the row passes the
                        // first unmatched split and shows the second; the last row, pos 9, shows
                        // the first. Those years are drawn in blue.
                        for (int index = pointIndex + 0; index < dividendSplits.size(); index++) {
                            int check = 0;
                            for (int index_1 = 0; index_1 < dividendInfos.size(); index_1++) {
                                if (PriceFormatter.formatTitleDateAbbrev(
                                        dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year)
                                        .compareTo(PriceFormatter.formatTitleDateAbbrev(
                                                dividendInfos.get(index_1).getDate(), PriceFormatter.DateFormat.Year)) == 0) {
                                    check = 1;
                                }
                            }

                            if (check == 0) {
                                if (index3 > 0) {
                                    index3--;
                                } else if (index3 == 0) {
                                    index3--;
                                    if (dividendSplits.size() <= pointIndex) {
                                        break;
                                    }
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(
                                            dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year));
                                    holder.cell1.setTextColor(Color.BLUE);
                                    holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));
                                    holder.cell5.setTextColor(ColorPalette.neutralColorAlt);
                                }
                            }
                        }
                    }

                    // Placeholder cells turn black after all branches, overriding the neutral
                    // color given at the top.
                    if (holder.cell1.getText().equals("----")) {
                        holder.cell1.setTextColor(Color.BLACK);
                    }

                    if (holder.cell2.getText().equals("----")) {
                        holder.cell2.setTextColor(Color.BLACK);
                    }

                    if (holder.cell3.getText().equals("----")) {
                        holder.cell3.setTextColor(Color.BLACK);
                    }

                    if (holder.cell4.getText().equals("----")) {
                        holder.cell4.setTextColor(Color.BLACK);
                    }

                    if (holder.cell5.getText().equals("----")) {
                        holder.cell5.setTextColor(Color.BLACK);
                    }

                    break;
                }
                case Dividend_Info: {

                    // dividendInfoMode picks the label array for cell1, and pos must be within
                    // that array or ArrayIndexOutOfBoundsException escapes getView.
                    // taxCreditLabels has a single entry, so mode 4 supports only row 0.
                    switch (dividendInfoMode) {
                        case 0:
                            holder.cell1.setText(dividendDateLabels[pos]);
                            break;
                        case 1:
                            if (Quadetec.isTrendProduct()) {
                                holder.cell1
                                        .setText(cancelPowerDateLabels[pos]);
                            } else {
                                // Outside the trend product, the last row of this mode leaves
                                // cell1 as inflated.
                                if (pos != cancelPowerDateLabels.length - 1) {
                                    holder.cell1
                                            .setText(cancelPowerDateLabels[pos]);
                                }
                            }
                            break;
                        case 2:
                            if (Quadetec.isTrendProduct()) {
                                holder.cell1
                                        .setText(cancelFixDateLabels[pos]);
                            } else {
                                if (pos != cancelPowerDateLabels.length - 1) {
                                    holder.cell1
                                            .setText(cancelFixDateLabels[pos]);
                                }
                            }
                            break;
                        case 3:
                            holder.cell1
                                    .setText(cashIncreaseDateLabels[pos]);
                            break;
                        case 4:
                            holder.cell1
                                    .setText(taxCreditLabels[pos]);
                            break;
                        // Same pairing of yield records with summary, policy and split rows as the
                        // Dividend_Split section, using the same adapter counters and the same 512
                        // offset on split dates. The two copies must be kept in step.
                        case 5: {
                            int max2 = fundamentalData.getDividendSummary().getDate() > fundamentalData.getDividendPolicy().getDate()
                                    ? fundamentalData.getDividendSummary().getDate() : fundamentalData.getDividendPolicy().getDate();
                            if (pos == 0) {
                                recordIndex = 0;
                                pointIndex = 0;
                                skipCount = 0;
                            }

                            holder.cell2.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell3.setTextColor(ColorPalette.neutralColorAlt);
                            holder.cell4.setTextColor(ColorPalette.neutralColorAlt);

                            if (dividendInfos.size() + skipCount > pos) {
                                if (dividendSplits.size() == 0) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(dividendInfos.size() - pos - 1).getDate(), PriceFormatter.DateFormat.Year));
                                    if (fundamentalData.getDividendSummary().getDate() >= fundamentalData.getDividendPolicy().getDate()) {
                                        holder.cell2.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getCashDividend()));
                                        holder.cell3.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getStockDividend()));
                                        holder.cell4.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getTotalDividend()));
                                    } else {
                                        holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getCashDividend()));
                                        holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getStockDividend()));
                                        holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getTotalDividend()));
                                    }
                                } else if (dividendSplits.get(dividendSplits.size() - 1).getDate() > max2 && pos == 0) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendSplits().getEntries().get(dividendSplits.size() - 1).getDate() - 512, PriceFormatter.DateFormat.Year));
                                    holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(dividendSplits.size() - 1).getTotalDividend()));
                                    if (dividendInfos.size() - 1 != pos) {
                                        pointIndex++;
                                    }
                                } else if (pos != 0) {
                                    for (int index = dividendSplits.size() - 1 - pointIndex; index >= 0; index--) {
                                        if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year)) == Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year))) {
                                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendSplits().getEntries().get(index).getDate() - 512, PriceFormatter.DateFormat.Year));
                                            holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                                            holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                                            holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));
                                            pointIndex++;
                                            break;
                                        }
                                        if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year)) > Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year))) {
                                            pointIndex++;
                                        }
                                    }
                                } else if (fundamentalData.getDividendSummary().getDate() >= fundamentalData.getDividendPolicy().getDate()) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendSummary().getDate() - 512, PriceFormatter.DateFormat.Year));
                                    holder.cell2.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend((float) fundamentalData.getDividendSummary().getTotalDividend()));
                                    if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendSummary().getDate() - 512, PriceFormatter.DateFormat.Year)) <= Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(dividendSplits.size() - 1).getDate() - 512, PriceFormatter.DateFormat.Year)) && dividendInfos.size() - 1 != pos) {
                                        pointIndex++;
                                    }
                                } else {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendPolicy().getDate() - 512, PriceFormatter.DateFormat.Year));
                                    holder.cell2.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(fundamentalData.getDividendPolicy().getTotalDividend()));
                                    if (Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendPolicy().getDate() - 512, PriceFormatter.DateFormat.Year)) <= Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(dividendSplits.size() - 1).getDate() - 512, PriceFormatter.DateFormat.Year)) && dividendInfos.size() - 1 != pos) {
                                        pointIndex++;
                                    }
                                }

                                if (holder.cell1.getText().equals("----")) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year));

                                    holder.cell2.setText("----");
                                    holder.cell3.setText("----");
                                    holder.cell4.setText("----");
                                }

                                if (PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getDate(), PriceFormatter.DateFormat.Year).equals(holder.cell1.getText())) {
                                    holder.cell5.setText(PriceFormatter.formatPrice(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getYield()));

                                    ColorPalette.setTextColorByChange(dividendInfos.get(dividendInfos.size() - recordIndex - 1).getYield(), holder.cell5);

                                    recordIndex++;
                                } else {
                                    holder.cell5.setText("----");

                                    if (dividendInfos.size() - 1 > pos) {
                                        skipCount++;
                                    }
                                }

                            } else if (dividendSplits.size() > pointIndex) {
                                int index = dividendSplits.size() - 1 - pointIndex;
                                if (index >= 0) {
                                    holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getDividendSplits().getEntries().get(index).getDate() - 512, PriceFormatter.DateFormat.Year));
                                    holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                                    holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                                    holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));
                                    if (dividendInfos.size() - 1 != pos) {
                                        pointIndex++;
                                    }
                                }
                            } else {
                                int index3 = getCount() - pos - 1;
                                for (int index = pointIndex + 0; index < dividendSplits.size(); index++) {
                                    int check = 0;
                                    for (int index_1 = 0; index_1 < dividendInfos.size(); index_1++) {
                                        if (PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year).compareTo(PriceFormatter.formatTitleDateAbbrev(dividendInfos.get(index_1).getDate(), PriceFormatter.DateFormat.Year)) == 0) {
                                            check = 1;
                                        }
                                    }

                                    if (check == 0) {
                                        if (index3 > 0) {
                                            index3--;
                                        } else if (index3 == 0) {
                                            index3--;
                                            if (dividendSplits.size() <= pointIndex) {
                                                break;
                                            }
                                            holder.cell1.setText(PriceFormatter.formatTitleDateAbbrev(dividendSplits.get(index).getDate() - 512, PriceFormatter.DateFormat.Year));
                                            holder.cell1.setTextColor(Color.BLUE);
                                            holder.cell2.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getCashDividend()));
                                            holder.cell3.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getStockDividend()));
                                            holder.cell4.setText(PriceFormatter.formatDividend(dividendSplits.get(index).getTotalDividend()));
                                            holder.cell5.setTextColor(ColorPalette.neutralColorAlt);
                                        }
                                    }
                                }
                            }

                            // Placeholders are white in this mode. In the trend product the
                            // styling below sets the text colors of cells 1 to 4 again.
                            if (holder.cell1.getText().equals("----")) {
                                holder.cell1.setTextColor(Color.WHITE);
                            }

                            if (holder.cell2.getText().equals("----")) {
                                holder.cell2.setTextColor(Color.WHITE);
                            }

                            if (holder.cell3.getText().equals("----")) {
                                holder.cell3.setTextColor(Color.WHITE);
                            }

                            if (holder.cell4.getText().equals("----")) {
                                holder.cell4.setTextColor(Color.WHITE);
                            }

                            if (holder.cell5.getText().equals("----")) {
                                holder.cell5.setTextColor(Color.WHITE);
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    // Weight 1 with MATCH_PARENT, so value columns given these params share the
                    // row width evenly in the trend layouts below.
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1);

                    // Mode 5 fills all five columns itself. Every other mode shows one label and
                    // one value from getCellText, drawn blue unless it reads "----".
                    if (dividendInfoMode != 5) {
                        holder.cell2.setText(getCellText(
                                dividendInfoMode, pos));

                        if (holder.cell2.getText().equals("----")) {
                            holder.cell2.setTextColor(Color.BLACK);
                        } else {
                            holder.cell2.setTextColor(Color.BLUE);
                        }
                    }

                    // In the trend product an empty value becomes "----". Mode 5 keeps four
                    // equally weighted, right-aligned value columns. Other modes hide columns 3 to
                    // 5 and center the single value.
                    if (Quadetec.isTrendProduct()) {
                        if (holder.cell2.getText().equals("")) {
                            holder.cell2.setText("----");
                        }

                        holder.cell1.setTextColor(Color.WHITE);

                        holder.cell2.setBackgroundColor(Color.BLACK);
                        holder.cell2.setTextColor(Color.WHITE);

                        holder.cell3.setBackgroundColor(Color.BLACK);
                        holder.cell3.setTextColor(Color.WHITE);
                        holder.cell4.setBackgroundColor(Color.BLACK);
                        holder.cell4.setTextColor(Color.WHITE);
                        holder.cell5.setBackgroundColor(Color.BLACK);
                        if (dividendInfoMode == 5) {

                            holder.cell1.setBackgroundColor(Color.BLACK);
                            holder.cell3.setVisibility(View.VISIBLE);
                            holder.cell4.setVisibility(View.VISIBLE);
                            holder.cell5.setVisibility(View.VISIBLE);

                            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, (float) 5);

                            holder.cell2.setLayoutParams(params1);
                            holder.cell3.setLayoutParams(params1);
                            holder.cell4.setLayoutParams(params1);
                            holder.cell5.setLayoutParams(params1);

                            holder.cell2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            holder.cell3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            holder.cell4.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            holder.cell5.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                        } else {
                            holder.cell1.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1);

                            holder.cell2.setLayoutParams(params1);
                            holder.cell2.setGravity(Gravity.CENTER);

                            holder.cell3.setVisibility(View.GONE);
                            holder.cell4.setVisibility(View.GONE);
                            holder.cell5.setVisibility(View.GONE);
                        }
                    }

                    break;
                }
                case Revenues_In_Millions:
                    // Outside the Taiwan build, cells 9 to 15 are hidden and 16 to 21 stay. The
                    // Taiwan build hides 16 to 21 instead. The non-China branch below makes the
                    // same split.
                    if (SystemUtils.isChinaMarket(marketInfo.getMarketCode())) {
                        if (!Quadetec.isTaiwanMarket()) {
                            holder.cell9.setVisibility(View.GONE);
                            holder.cell10.setVisibility(View.GONE);
                            holder.cell11.setVisibility(View.GONE);
                            holder.cell12.setVisibility(View.GONE);
                            holder.cell13.setVisibility(View.GONE);
                            holder.cell14.setVisibility(View.GONE);
                            holder.cell15.setVisibility(View.GONE);
                        } else {
                            holder.cell16.setVisibility(View.GONE);
                            holder.cell17.setVisibility(View.GONE);
                            holder.cell18.setVisibility(View.GONE);
                            holder.cell19.setVisibility(View.GONE);
                            holder.cell20.setVisibility(View.GONE);
                            holder.cell21.setVisibility(View.GONE);
                        }

                        // Rows run newest first: row 0 shows the last entry of periodData, so the
                        // list must be ordered oldest to newest and pos must be below its size.
                        int index = periodData.size() - 1 - pos;

                        // lastIndex holds the entry from the previous year with the same quarter,
                        // or Integer.MIN_VALUE when there is none. The loop overwrites it on each
                        // match, so the match with the smallest index wins. The loop stops at 1,
                        // which keeps lastIndex - 1 valid for the cumulative case.
                        int lastIndex = Integer.MIN_VALUE;

                        // Same quarter of the previous year.
                        for (int i = index; i > 0; i--) {
                            if (Integer.parseInt(PriceFormatter
                                    .formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.Year)) - 1 == Integer
                                    .parseInt(PriceFormatter
                                            .formatTitleDateAbbrev(periodData
                                                            .get(i).getDate(),
                                                    PriceFormatter.DateFormat.Year)) &&
                                    PriceFormatter
                                            .formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.Q)
                                            .equals(PriceFormatter
                                                    .formatTitleDateAbbrev(periodData
                                                                    .get(i).getDate(),
                                                            PriceFormatter.DateFormat.Q))) {
                                lastIndex = i;
                            }
                        }

                        holder.cell8.setText(PriceFormatter
                                .formatTitleDateAbbrev(
                                        periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));

                        if (index >= 1) {
                            float currentRevenue;
                            float lastRevenue;

                            // Cumulative quarters are turned into single quarters by subtracting the previous one.
                            boolean cumulative = !PriceFormatter.formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1")
                                    && (!PriceFormatter.formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2")
                                    || PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1"));
                            // Resulting rule: Q1 is never differenced. Q2 is differenced only when
                            // the previous entry is Q1, Q3 when it is Q1 or Q2, and Q4 when it is
                            // Q1, Q2 or Q3. Example: Q1 at 100 and a cumulative Q2 at 250 give a
                            // Q2 of 150. A Q3 whose previous entry is Q4 of the year before is
                            // taken as it is. The tests look for text such as "Q1" in the YYYY_Q
                            // label, so that format must keep the quarter in that form.
                            if (cumulative
                                    && PriceFormatter.formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q3")
                                    && !PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2")
                                    && !PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1")) {
                                cumulative = false;
                            }
                            if (cumulative
                                    && PriceFormatter.formatTitleDateAbbrev(periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q4")
                                    && !PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q3")
                                    && !PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q2")
                                    && !PriceFormatter.formatTitleDateAbbrev(periodData.get(index - 1).getDate(), PriceFormatter.DateFormat.YYYY_Q).contains("Q1")) {
                                cumulative = false;
                            }

                            // The year-ago figure is differenced the same way, against the entry
                            // just before lastIndex, whatever quarter that entry holds.
                            if (cumulative) {
                                currentRevenue = (periodData.get(index).getGrossProfit()
                                        - periodData.get(index - 1).getGrossProfit()) / 1000000F;

                                // With no year-ago entry the value is NaN, which makes changeRate
                                // and the year-ago text NaN-based as well.
                                if (lastIndex < 0) {
                                    lastRevenue = Float.NaN;
                                } else {
                                    lastRevenue = (periodData.get(lastIndex).getGrossProfit()
                                            - periodData.get(lastIndex - 1).getGrossProfit()) / 1000000F;
                                }
                            } else {
                                currentRevenue = periodData.get(index).getGrossProfit() / 1000000F;

                                if (lastIndex < 0) {
                                    lastRevenue = Float.NaN;
                                } else {
                                    lastRevenue = periodData.get(lastIndex).getGrossProfit() / 1000000F;
                                }
                            }
                            // Dividing by the absolute previous value keeps the sign in the
                            // direction of change even when the previous value is negative.
                            // Example: previous -10 and current -5 give +50. A previous value of 0
                            // gives an infinite or NaN rate.
                            float changeRate = (currentRevenue - lastRevenue)
                                    / Math.abs(lastRevenue) * 100;

                            String currentText = PriceFormatter.formatNumber(currentRevenue);

                            String lastText = PriceFormatter.formatNumber(lastRevenue);

                            holder.cell16.setText(currentText);
                            holder.cell17.setText(lastText);

                            // The percentage is computed from the displayed numbers parsed back,
                            // so it agrees with what the row shows. Color still follows the
                            // unrounded changeRate. If a text doesn't parse, the exception is only
                            // logged and that value, and any not yet parsed, stays NaN.
                            float currentRevenue2 = Float.NaN;
                            float lastRevenue2 = Float.NaN;

                            try {
                                currentRevenue2 = Float.parseFloat(currentText);

                                lastRevenue2 = Float.parseFloat(lastText);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            holder.cell18.setText(PriceFormatter.formatChangePercent(
                                    currentRevenue2 - lastRevenue2,
                                    Math.abs(lastRevenue2),
                                    true, true));

                            // Colors follow the sign of the change only when a percentage was
                            // shown. Otherwise the amounts are neutral, or black when they read
                            // "----".
                            if (!holder.cell18.getText().equals("----")) {
                                double change = changeRate;

                                ColorPalette.setTextColorByChange(change, holder.cell16);

                                ColorPalette.setTextColorByChange(change, holder.cell17);

                                ColorPalette.setTextColorByChange(change, holder.cell18);
                            } else {
                                if (holder.cell16.getText()
                                        .equals("----")) {
                                    holder.cell16.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell16
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell17.getText()
                                        .equals("----")) {
                                    holder.cell17.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell17
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell18.setTextColor(Color.WHITE);

                                } else {
                                    holder.cell18.setTextColor(Color.BLACK);
                                }
                            }
                        } else if (index == 0) {
                            // index 0 is the oldest entry. There is no earlier entry to difference
                            // against, so its figure is always taken as it is.
                            float currentRevenue = periodData.get(index).getGrossProfit() / 1000000F;
                            float lastRevenue;

                            if (lastIndex < 0) {
                                lastRevenue = Float.NaN;
                            } else {
                                lastRevenue = periodData.get(lastIndex).getGrossProfit() / 1000000F;
                            }

                            float changeRate = (currentRevenue - lastRevenue)
                                    / Math.abs(lastRevenue) * 100;

                            String currentText = PriceFormatter.formatNumber(currentRevenue);

                            String lastText = PriceFormatter.formatNumber(lastRevenue);

                            holder.cell16.setText(currentText);

                            holder.cell17.setText(lastText);

                            float currentRevenue2 = Float.NaN;
                            float lastRevenue2 = Float.NaN;

                            try {
                                currentRevenue2 = Float.parseFloat(currentText);

                                lastRevenue2 = Float.parseFloat(lastText);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            holder.cell18.setText(PriceFormatter.formatChangePercent(
                                    currentRevenue2 - lastRevenue2,
                                    Math.abs(lastRevenue2),
                                    true, true));

                            if (!holder.cell18.getText().equals("----")) {
                                double change = changeRate;

                                ColorPalette.setTextColorByChange(change,
                                        holder.cell16);

                                ColorPalette.setTextColorByChange(change,
                                        holder.cell17);

                                ColorPalette.setTextColorByChange(change, holder.cell18);
                            } else {
                                if (holder.cell16.getText()
                                        .equals("----")) {
                                    holder.cell16.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell16
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell17.getText()
                                        .equals("----")) {
                                    holder.cell17.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell17
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell18.setTextColor(Color.WHITE);

                                } else {
                                    holder.cell18.setTextColor(Color.BLACK);
                                }
                            }
                        }

                        // Cells 19 to 21 repeat the gross-profit comparison without the cumulative
                        // adjustment.
                        holder.cell19.setText(PriceFormatter.formatNumber(periodData.get(index).getGrossProfit() / 1000000.0f));

                        if (lastIndex < 0) {
                            holder.cell20.setText("----");

                            holder.cell21.setText("----");
                        } else {
                            holder.cell20.setText(PriceFormatter.formatNumber(periodData.get(lastIndex).getGrossProfit() / 1000000.0f));

                            String c = PriceFormatter.formatNumber(periodData.get(index).getGrossProfit() / 1000000.0f);

                            String d = PriceFormatter.formatNumber(periodData.get(lastIndex).getGrossProfit() / 1000000.0f);

                            float c2 = Float.NaN;
                            float d2 = Float.NaN;

                            try {
                                c2 = Float.parseFloat(c);

                                d2 = Float.parseFloat(d);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            holder.cell21.setText(PriceFormatter.formatChangePercent(c2 - d2, d2, true, true));
                        }

                        // cell21 reads "----" whenever lastIndex is negative, so the
                        // get(lastIndex) calls here only run with a real year-ago entry.
                        if (!holder.cell21.getText().equals("----")) {
                            ColorPalette.setTextColorByChange((periodData.get(index).getGrossProfit() / periodData.get(lastIndex).getGrossProfit() - 1.0f)
                                    * 100.0f, holder.cell19);

                            ColorPalette.setTextColorByChange((periodData.get(index).getGrossProfit() / periodData.get(lastIndex).getGrossProfit() - 1.0f)
                                    * 100.0f, holder.cell20);

                            ColorPalette.setTextColorByChange((periodData.get(index).getGrossProfit() / periodData.get(lastIndex).getGrossProfit() - 1.0f)
                                    * 100.0f, holder.cell21);
                        } else if (holder.cell21.getText().equals("----")) {
                            if (holder.cell19.getText().equals("----")) {
                                holder.cell19.setTextColor(Color.BLACK);
                            } else {
                                holder.cell19
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }

                            if (holder.cell20.getText().equals("----")) {
                                holder.cell20.setTextColor(Color.BLACK);
                            } else {
                                holder.cell20
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }

                            if (Quadetec.isTrendProduct()) {
                                holder.cell21.setTextColor(Color.WHITE);

                            } else {
                                holder.cell21.setTextColor(Color.BLACK);
                            }
                        }

                        holder.cell9.setText(PriceFormatter.formatNumber(periodData.get(index).getOperatingIncome() / 1000000.0f));
                        if (lastIndex < 0) {
                            holder.cell10.setText("----");
                            holder.cell11.setText("----");
                        } else {
                            holder.cell10.setText(PriceFormatter.formatNumber(periodData.get(lastIndex).getOperatingIncome() / 1000000.0f));

                            holder.cell11.setText(PriceFormatter.formatChangePercent(
                                    periodData.get(index).getOperatingIncome()
                                            - periodData.get(lastIndex).getOperatingIncome(),
                                    periodData.get(lastIndex).getOperatingIncome(), true,
                                    true));
                        }

                        // cell11 reads "----" whenever lastIndex is negative, which guards the
                        // get(lastIndex) calls in this block.
                        if (!holder.cell11.getText().equals("----")) {
                            ColorPalette.setTextColorByChange(periodData.get(index).getOperatingIncome() / periodData
                                    .get(lastIndex).getOperatingIncome() - 1.0f, holder.cell9);

                            ColorPalette.setTextColorByChange(periodData.get(index).getOperatingIncome() / periodData
                                    .get(lastIndex).getOperatingIncome() - 1.0f, holder.cell10);

                            ColorPalette.setTextColorByChange(periodData.get(index).getOperatingIncome() / periodData
                                    .get(lastIndex).getOperatingIncome() - 1.0f, holder.cell11);
                        } else if (holder.cell11.getText().equals("----")) {
                            if (holder.cell9.getText().equals("----")) {
                                holder.cell9.setTextColor(Color.BLACK);
                            } else {
                                holder.cell9
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }

                            if (holder.cell10.getText().equals("----")) {
                                holder.cell10.setTextColor(Color.BLACK);
                            } else {
                                holder.cell10
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }

                            holder.cell11.setTextColor(Color.BLACK);
                        }

                        holder.cell12.setText(PriceFormatter.formatNumber(periodData.get(index).getNetIncome() / 1000000.0f));
                        if (lastIndex < 0) {
                            holder.cell13.setText("----");

                            holder.cell14.setText("----");
                        } else {
                            holder.cell13.setText(PriceFormatter.formatNumber(periodData.get(lastIndex).getNetIncome() / 1000000.0f));

                            holder.cell14.setText(PriceFormatter.formatChangePercent(
                                    periodData.get(index).getNetIncome()
                                            - periodData.get(lastIndex).getNetIncome(),
                                    periodData.get(lastIndex).getNetIncome(), true,
                                    true));
                        }

                        // cell14 reads "----" whenever lastIndex is negative, which guards the
                        // get(lastIndex) calls in this block.
                        if (!holder.cell14.getText().equals("----")) {
                            ColorPalette.setTextColorByChange(periodData.get(index).getNetIncome() / periodData
                                    .get(lastIndex).getNetIncome() - 1.0f, holder.cell12);

                            ColorPalette.setTextColorByChange(periodData.get(index).getNetIncome() / periodData
                                    .get(lastIndex).getNetIncome() - 1.0f, holder.cell13);

                            ColorPalette.setTextColorByChange(periodData.get(index).getNetIncome() / periodData
                                    .get(lastIndex).getNetIncome() - 1.0f, holder.cell14);
                        } else if (holder.cell14.getText().equals("----")) {
                            if (holder.cell12.getText().equals("----")) {
                                holder.cell12.setTextColor(Color.BLACK);
                            } else {
                                holder.cell12
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }

                            if (holder.cell13.getText().equals("----")) {
                                holder.cell13.setTextColor(Color.BLACK);
                            } else {
                                holder.cell13
                                        .setTextColor(ColorPalette.neutralColorAlt);
                            }
                            holder.cell14.setTextColor(Color.BLACK);
                        }

                        // Quarter-on-quarter change of operating income against the previous
                        // entry. It runs only from index 2 up, so the two oldest entries keep the
                        // inflated text in cell15.
                        if (index > 1) {
                            holder.cell15.setText(PriceFormatter.formatPercent(
                                    (periodData.get(index).getOperatingIncome() - periodData
                                            .get(index - 1).getOperatingIncome())
                                            / periodData.get(index - 1)
                                            .getOperatingIncome() * 100.0f, true, true));

                            if (holder.cell15.getText().equals("----")) {
                                holder.cell15.setTextColor(Color.BLACK);
                            } else {
                                ColorPalette.setTextColorByChange((periodData
                                                .get(index).getOperatingIncome() - periodData
                                                .get(index - 1).getOperatingIncome())
                                                / periodData.get(index - 1)
                                                .getOperatingIncome(), holder.cell15
                                );
                            }
                        }

                    } else {
                        if (!Quadetec.isTaiwanMarket()) {
                            holder.cell9.setVisibility(View.GONE);
                            holder.cell10.setVisibility(View.GONE);
                            holder.cell11.setVisibility(View.GONE);
                            holder.cell12.setVisibility(View.GONE);
                            holder.cell13.setVisibility(View.GONE);
                            holder.cell14.setVisibility(View.GONE);
                            holder.cell15.setVisibility(View.GONE);
                        } else {
                            holder.cell16.setVisibility(View.GONE);
                            holder.cell17.setVisibility(View.GONE);
                            holder.cell18.setVisibility(View.GONE);
                            holder.cell19.setVisibility(View.GONE);
                            holder.cell20.setVisibility(View.GONE);
                            holder.cell21.setVisibility(View.GONE);
                        }

                        if (revenueExpanded) {
                            int index = periodData.size() - 1 - pos;

                            // The newest entry's date. The quarter labels below are formatted
                            // against it.
                            int lastDate = periodData.get(periodData.size() - 1).getDate();
                            int lastIndex;

                            if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {
                                int date = periodData.get(index).getDate();
                                Calendar cal = SystemUtils.unpackDate(date);
                                cal.add(Calendar.YEAR, -1);
                                cal.set(Calendar.MONTH, Calendar.JANUARY);
                                cal.set(Calendar.DAY_OF_MONTH, 1);
                                // January 1 of the year before this entry. The search below
                                // accepts only entries dated after it. Example: an entry in year Y
                                // accepts earlier entries dated after January 1 of Y - 1.
                                int earliestMid = SystemUtils.packDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                                String dateQuarter = PriceFormatter.formatTitleDateAbbrev(date, lastDate, PriceFormatter.QuarterFormat.Q_YYYY);
                                // The quarter number is the second character of the Q_YYYY label.
                                // That format must start with "Q" followed by one digit, or
                                // parseInt throws.
                                int dateQuarterFlag = Integer.parseInt(dateQuarter.substring(1, 2));
                                // Latest earlier entry of the same quarter number within the previous year.
                                lastIndex = index - 1;
                                while (true) {
                                    if (lastIndex < 0 || periodData.get(lastIndex).getDate() <= earliestMid) {
                                        lastIndex = -1;
                                        break;
                                    }
                                    String tempQuarter = PriceFormatter.formatTitleDateAbbrev(periodData.get(lastIndex).getDate(), lastDate, PriceFormatter.QuarterFormat.Q_YYYY);
                                    // Same quarter number with a different label means the same
                                    // quarter in another year. An equal label is the same quarter
                                    // again and is passed over. Reaching the start of the list or
                                    // the date bound gives -1.
                                    if (dateQuarterFlag == Integer.parseInt(tempQuarter.substring(1, 2)) && !dateQuarter.equals(tempQuarter)) {
                                        break;
                                    }
                                    lastIndex--;
                                }
                            } else {
                                // Other markets take the entry twelve positions back. That is the
                                // year-ago entry only when the list has twelve entries per year
                                // with no gaps. A negative result means there is no comparison.
                                lastIndex = index - 12;
                            }

                            // Rows past the data leave the switch here, skipping the scroll
                            // alignment and trend styling below.
                            if (index < 0)
                                break;

                            // Label forms: the simplified variant uses YYYY_Q, other non-Taiwan
                            // builds use Q_YYYY, and Taiwan uses YYYY_MM.
                            if (Quadetec.isUsSimplifiedCnVariant()) {
                                holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(
                                        periodData.get(index).getDate(), lastDate, PriceFormatter.QuarterFormat.YYYY_Q));
                            } else if (!Quadetec.isTaiwanMarket()) {
                                holder.cell8.setText(
                                        PriceFormatter.formatTitleDateAbbrev(
                                                periodData.get(index).getDate(), lastDate, PriceFormatter.QuarterFormat.Q_YYYY)
                                );
                            } else {
                                holder.cell8.setText(
                                        PriceFormatter.formatTitleDateAbbrev(
                                                periodData.get(index).getDate(), PriceFormatter.DateFormat.YYYY_MM));
                            }

                            if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {
                                // US figures go through formatLargeNumber and others through
                                // formatNumber, both after dividing by 1,000,000. Example:
                                // 2,500,000,000 becomes 2500 before formatting.
                                String formatted = PriceFormatter.formatLargeNumber(periodData.get(index).getRevenue() / 1000000.0f);
                                holder.cell16.setText(formatted);

                            } else {
                                String formatted = PriceFormatter.formatNumber(periodData.get(index).getRevenue() / 1000000.0f);
                                holder.cell16.setText(formatted);
                            }
                            if (lastIndex < 0) {
                                holder.cell17.setText("----");
                                holder.cell18.setText("----");
                            } else {
                                if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {

                                    String formatted = PriceFormatter.formatLargeNumber(periodData.get(lastIndex).getRevenue() / 1000000.0f);

                                    holder.cell17.setText(formatted);
                                } else {
                                    String formatted = PriceFormatter.formatNumber(periodData.get(lastIndex).getRevenue() / 1000000.0f);

                                    holder.cell17.setText(formatted);
                                }

                                float totalRevenue = periodData.get(index).getRevenue()
                                        - periodData.get(lastIndex).getRevenue();
                                holder.cell18.setText(PriceFormatter.formatChangePercent(totalRevenue, periodData.get(lastIndex).getRevenue(), true, true));
                            }

                            // The lastIndex check is needed because cell16 is filled even without
                            // a comparison entry. Dividing by the absolute earlier value keeps the
                            // sign right when that value is negative.
                            if (!holder.cell16.getText().equals("----") && lastIndex >= 0) {
                                ColorPalette.setTextColorByChange((periodData.get(index).getRevenue() - periodData.get(lastIndex).getRevenue()) / Math.abs(periodData.get(lastIndex).getRevenue()), holder.cell16);
                            }

                            // cell17 reads "----" whenever lastIndex is negative, so this
                            // get(lastIndex) only runs with a real comparison entry.
                            if (!holder.cell17.getText().equals("----")) {
                                ColorPalette.setTextColorByChange((periodData.get(index).getRevenue() - periodData.get(lastIndex).getRevenue()) / Math.abs(periodData.get(lastIndex).getRevenue()), holder.cell17);
                            }

                            // cell18 likewise reads "----" whenever lastIndex is negative.
                            if (!holder.cell18.getText().equals("----")) {
                                ColorPalette.setTextColorByChange((periodData.get(index).getRevenue() - periodData.get(lastIndex).getRevenue()) / Math.abs(periodData.get(lastIndex).getRevenue()), holder.cell18);
                            } else if (holder.cell18.getText().equals("----")) {
                                if (holder.cell16.getText().equals("----")) {
                                    holder.cell16.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell16.setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell17.getText().equals("----")) {
                                    holder.cell17.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell17.setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell18.setTextColor(Color.WHITE);
                                } else {
                                    holder.cell18.setTextColor(Color.BLACK);
                                }
                            }

                            if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {

                                String formatted = PriceFormatter.formatLargeNumber(periodData.get(index).getGrossProfit() / 1000000.0f);
                                holder.cell19.setText(formatted);

                            } else {

                                PriceFormatter.formatNumber(periodData.get(index).getGrossProfit() / 1000000.0f);
                                holder.cell19.setText(PriceFormatter.formatNumber(periodData.get(index).getGrossProfit() / 1000000.0f));
                            }
                            if (lastIndex < 0) {
                                holder.cell20.setText("----");
                                holder.cell21.setText("----");
                            } else {

                                if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {
                                    String formatted = PriceFormatter.formatLargeNumber(periodData.get(lastIndex).getGrossProfit() / 1000000.0f);
                                    holder.cell20.setText(formatted);

                                } else {
                                    String formatted = PriceFormatter.formatNumber(periodData.get(lastIndex).getGrossProfit() / 1000000.0f);
                                    holder.cell20.setText(formatted);

                                }
                                float totalProfit = periodData.get(index).getGrossProfit()
                                        - periodData.get(lastIndex).getGrossProfit();
                                holder.cell21.setText(PriceFormatter.formatChangePercent(totalProfit,
                                        periodData.get(lastIndex).getGrossProfit(), true, true));
                            }

                            // cell21 reads "----" whenever lastIndex is negative, which guards the
                            // get(lastIndex) calls here.
                            if (!holder.cell21.getText().equals("----")) {
                                ColorPalette.setTextColorByChange(
                                        (periodData.get(index).getGrossProfit()
                                                - periodData.get(lastIndex).getGrossProfit())
                                                / Math.abs(periodData.get(lastIndex).getGrossProfit()), holder.cell19);
                                ColorPalette.setTextColorByChange(
                                        (periodData.get(index).getGrossProfit()
                                                - periodData.get(lastIndex).getGrossProfit())
                                                / Math.abs(periodData.get(lastIndex).getGrossProfit()), holder.cell20);
                                ColorPalette.setTextColorByChange(
                                        (periodData.get(index).getGrossProfit()
                                                - periodData.get(lastIndex).getGrossProfit())
                                                / Math.abs(periodData.get(lastIndex).getGrossProfit()), holder.cell21);

                            } else if (holder.cell21.getText().equals("----")) {
                                if (holder.cell19.getText().equals("----")) {
                                    holder.cell19.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell19.setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell20.getText().equals("----")) {
                                    holder.cell20.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell20.setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell21.setTextColor(Color.WHITE);
                                } else {
                                    holder.cell21.setTextColor(Color.BLACK);
                                }
                            }

                            if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {
                                holder.cell9.setText(PriceFormatter.formatLargeNumber(periodData.get(index).getOperatingIncome() / 1000000.0f));
                            } else {
                                holder.cell9.setText(PriceFormatter.formatNumber(periodData.get(index).getOperatingIncome() / 1000000.0f));
                            }

                            if (lastIndex < 0) {
                                holder.cell10.setText("----");
                                holder.cell11.setText("----");
                            } else {
                                if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {
                                    holder.cell10.setText(PriceFormatter.formatLargeNumber(periodData.get(lastIndex).getOperatingIncome() / 1000000.0f));
                                } else {
                                    holder.cell10.setText(PriceFormatter.formatNumber(periodData.get(lastIndex).getOperatingIncome() / 1000000.0f));
                                }

                                holder.cell11.setText(PriceFormatter.formatChangePercent(
                                        periodData.get(index).getOperatingIncome()
                                                - periodData.get(lastIndex).getOperatingIncome(),
                                        periodData.get(lastIndex).getOperatingIncome(), true,
                                        true));
                            }

                            // cell11 reads "----" whenever lastIndex is negative, which guards the
                            // get(lastIndex) calls here.
                            if (!holder.cell11.getText().equals("----")) {
                                ColorPalette.setTextColorByChange((periodData.get(index).getOperatingIncome() - periodData.get(lastIndex).getOperatingIncome()) / Math.abs(periodData.get(lastIndex).getOperatingIncome()), holder.cell9);
                                ColorPalette.setTextColorByChange((periodData.get(index).getOperatingIncome() - periodData.get(lastIndex).getOperatingIncome()) / Math.abs(periodData.get(lastIndex).getOperatingIncome()), holder.cell10);
                                ColorPalette.setTextColorByChange((periodData.get(index).getOperatingIncome() - periodData.get(lastIndex).getOperatingIncome()) / Math.abs(periodData.get(lastIndex).getOperatingIncome()), holder.cell11);
                            } else if (holder.cell11.getText().equals("----")) {
                                if (holder.cell9.getText().equals("----")) {
                                    holder.cell9.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell9.setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell10.getText().equals("----")) {
                                    holder.cell10.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell10.setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell11.setTextColor(Color.WHITE);
                                } else {
                                    holder.cell11.setTextColor(Color.BLACK);
                                }
                            }

                            if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {
                                holder.cell12.setText(PriceFormatter.formatLargeNumber(periodData.get(index).getNetIncome() / 1000000.0f));
                            } else {
                                holder.cell12.setText(PriceFormatter.formatNumber(periodData
                                        .get(index).getNetIncome() / 1000000.0f));
                            }

                            if (lastIndex < 0) {
                                holder.cell13.setText("----");
                                holder.cell14.setText("----");
                            } else {
                                if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {
                                    holder.cell13.setText(PriceFormatter.formatLargeNumber(periodData.get(lastIndex).getNetIncome() / 1000000.0f));
                                } else {
                                    holder.cell13.setText(PriceFormatter.formatNumber(periodData.get(lastIndex).getNetIncome() / 1000000.0f));
                                }
                                holder.cell14.setText(PriceFormatter.formatChangePercent(
                                        periodData.get(index).getNetIncome()
                                                - periodData.get(lastIndex).getNetIncome(),
                                        periodData.get(lastIndex).getNetIncome(), true,
                                        true));
                            }

                            // cell14 reads "----" whenever lastIndex is negative, which guards the
                            // get(lastIndex) calls here.
                            if (!holder.cell14.getText().equals("----")) {
                                ColorPalette.setTextColorByChange((periodData.get(index).getNetIncome() - periodData.get(lastIndex).getNetIncome()) / Math.abs(periodData.get(lastIndex).getNetIncome()), holder.cell12);
                                ColorPalette.setTextColorByChange((periodData.get(index).getNetIncome() - periodData.get(lastIndex).getNetIncome()) / Math.abs(periodData.get(lastIndex).getNetIncome()), holder.cell13);
                                ColorPalette.setTextColorByChange((periodData.get(index).getNetIncome() - periodData.get(lastIndex).getNetIncome()) / Math.abs(periodData.get(lastIndex).getNetIncome()), holder.cell14);
                            } else if (holder.cell14.getText().equals("----")) {
                                if (holder.cell12.getText().equals("----")) {
                                    holder.cell12.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell12
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }

                                if (holder.cell13.getText().equals("----")) {
                                    holder.cell13.setTextColor(Color.BLACK);
                                } else {
                                    holder.cell13
                                            .setTextColor(ColorPalette.neutralColorAlt);
                                }
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell14.setTextColor(Color.WHITE);
                                } else {
                                    holder.cell14.setTextColor(Color.BLACK);
                                }
                            }

                            // Quarter-on-quarter change against the entry just before, whatever
                            // its date. The oldest entry shows "----".
                            int quarterIndex = index - 1;

                            if (quarterIndex < 0) {
                                holder.cell15.setText("----");
                            } else {
                                holder.cell15.setText(PriceFormatter.formatPercent(
                                        (periodData.get(index).getOperatingIncome() - periodData
                                                .get(quarterIndex).getOperatingIncome())
                                                / periodData
                                                .get(quarterIndex).getOperatingIncome() * 100, true, true)
                                );
                            }

                            if (holder.cell15.getText().equals("----")) {
                                if (Quadetec.isTrendProduct()) {
                                    holder.cell15.setTextColor(Color.WHITE);
                                } else {
                                    holder.cell15.setTextColor(Color.BLACK);
                                }
                            } else {
                                ColorPalette.setTextColorByChange(
                                        (periodData.get(index).getOperatingIncome()
                                                - periodData
                                                .get(quarterIndex).getOperatingIncome())
                                                / periodData
                                                .get(quarterIndex).getOperatingIncome(), holder.cell15
                                );
                            }
                        } else {
                            // Annual view: row pos is compared with row pos + 1, so in this mode
                            // periodData is read newest first, the opposite of the quarterly mode.
                            // The last row has no comparison and shows "----".
                            int index = pos + 1;

                            if (Quadetec.isUsSimplifiedCnVariant()) {
                                // Every branch formats YYYY. A Taiwan build whose market code is
                                // not US leaves cell8 as inflated.
                                holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(periodData.get(pos).getDate(), PriceFormatter.DateFormat.YYYY));
                            } else if (!Quadetec.isTaiwanMarket()) {
                                holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(periodData.get(pos).getDate(), PriceFormatter.DateFormat.YYYY));
                            } else if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {
                                holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(periodData.get(pos).getDate(), PriceFormatter.DateFormat.YYYY));
                            }

                            if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {
                                String formatted = PriceFormatter.formatLargeNumber(periodData.get(pos).getRevenue() / 1000000.0f);
                                holder.cell16.setText(formatted);

                            } else {
                                String formatted = PriceFormatter.formatNumber(periodData.get(pos).getRevenue() / 1000000.0f);
                                holder.cell16.setText(formatted);
                            }
                            if (index >= periodData.size()) {
                                holder.cell17.setText("----");
                                holder.cell18.setText("----");
                            } else {
                                if (SystemUtils.isUsMarket(marketInfo.getMarketCode())) {
                                    String formatted = PriceFormatter.formatLargeNumber(periodData.get(index).getRevenue() / 1000000.0f);
                                    holder.cell17.setText(formatted);
                                } else {
                                    String formatted = PriceFormatter.formatNumber(periodData.get(index).getRevenue() / 1000000.0f);
                                    holder.cell17.setText(formatted);
                                }

                                float totalRevenue = periodData.get(pos).getRevenue() - periodData.get(
                                        index).getRevenue();
                                holder.cell18.setText(PriceFormatter.formatChangePercent(totalRevenue,
                                        periodData.get(index).getRevenue(), true, true));
                            }
                        }
                    }

                    // Moves this row's scrolling cells to the header's horizontal offset, because
                    // a freshly inflated row starts at offset 0 and would be out of line with a
                    // scrolled header. Child 1 of the row and its child 0 must stay the scroll
                    // container and its content in the layouts, or the casts fail. The trend
                    // product posts the scroll to a later pass of the UI thread, using the offset
                    // read now.
                    if (Quadetec.isTrendProduct()) {
                        View frameHead = ((ViewGroup) view).getChildAt(1);
                        final View linearView = ((ViewGroup) frameHead).getChildAt(0);

                        final int b = headScroll.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.post(new Runnable() {
                                @Override
                                public void run() {
                                    linearView.scrollTo(b, 0);
                                }
                            });
                        }
                    } else {
                        View frameHead = ((ViewGroup) view).getChildAt(1);
                        View linearView = ((ViewGroup) frameHead).getChildAt(0);
                        int b = headScroll.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.scrollTo(headScroll.getScrollX(), 0);
                        }
                    }
                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.cell8, false);
                        styleHeader(holder.cell9, false);
                        styleHeader(holder.cell10, false);
                        styleHeader(holder.cell12, false);
                        styleHeader(holder.cell13, false);
                        styleHeader(holder.cell16, false);
                        styleHeader(holder.cell17, false);
                        styleHeader(holder.cell18, false);
                        styleHeader(holder.cell19, false);
                        styleHeader(holder.cell20, false);
                        styleHeader(holder.cell21, false);
                    }
                    break;
                case Board_Member_Holding_Transfer:
                    switch (dividendSubType) {
                        case 0:
                            holder.item1.setData(
                                    boardChanges.get(pos).getName(),
                                    boardChanges.get(pos).getTitle(),
                                    boardChanges.get(pos).getSharesBefore(),
                                    boardChanges.get(pos).getSharesAfter());
                            if (Quadetec.isTrendProduct()) {
                                holder.item1.setBackgroundColor(Color.BLACK);
                            }
                            break;
                        case 1:
                            // Shows whichever holdings list is dated later, and the detail list
                            // wins on equal dates. Only detail entries carry a note, so the other
                            // list passes "----" for it. pos must be valid for the list chosen.
                            if (fundamentalData.getBoardHoldings().getDate() > fundamentalData
                                    .getBoardHoldingsDetail().getDate()) {
                                FinancialStatements.BoardHoldings.Entry member = boardMembers.get(pos);
                                holder.item2.setData(marketInfo,
                                        member.getName(),
                                        member.getTitle(),
                                        member.getSharesHeld(),
                                        member.getHoldingRatio(),
                                        member.getPledgedShares(),
                                        member.getPledgeRatio(),
                                        member.getChange(), "----");
                            } else {
                                FinancialStatements.BoardHoldingsDetail.Entry member = boardMembersAlt.get(pos);
                                holder.item2.setData(marketInfo,
                                        member.getName(),
                                        member.getTitle(),
                                        member.getSharesHeld(),
                                        member.getHoldingRatio(),
                                        member.getPledgedShares(),
                                        member.getPledgeRatio(),
                                        member.getChange(),
                                        member.getNote());
                            }

                            if (Quadetec.isTrendProduct()) {
                                holder.item2.setBackgroundColor(Color.BLACK);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case Board_Holding_Pledge:

                    holder.marquee1.setTextColor(Color.BLUE);
                    holder.marquee1.setText(holdingPledgeList.get(pos).getName());
                    holder.marquee2.setText(holdingPledgeList.get(pos).getTitle());
                    // An exact zero is written as "0" rather than passed to the formatter.
                    if (holdingPledgeList.get(pos).getShares() == 0.0) {
                        holder.cell3.setText("0");
                    } else {
                        holder.cell3.setText(PriceFormatter
                                .formatInUnits(
                                        (float) holdingPledgeList.get(pos).getShares(),
                                        5));
                    }
                    holder.cell4.setText(PriceFormatter.formatPercent(
                            holdingPledgeList.get(pos).getShareRatio(), true, false));

                    if (holdingPledgeList.get(pos).getPledgedShares() == 0.0) {
                        holder.cell5.setText("0");
                    } else {
                        holder.cell5.setText(PriceFormatter
                                .formatScaled(holdingPledgeList.get(pos).getPledgedShares(),
                                        5));
                    }

                    holder.cell6.setText(PriceFormatter.formatPercent(
                            holdingPledgeList.get(pos).getPledgeRatio(), true, false));
                    holder.marquee2.setTextColor(Color.BLACK);

                    // NaN values are drawn black. Other values are colored by their sign.
                    if (!Double.isNaN(holdingPledgeList.get(pos).getShares())) {
                        ColorPalette.setTextColorByChange(
                                holdingPledgeList.get(pos).getShares(),
                                holder.cell3);
                    } else {
                        holder.cell3.setTextColor(Color.BLACK);
                    }

                    if (!Double.isNaN(holdingPledgeList.get(pos).getShareRatio())) {
                        ColorPalette.setTextColorByChange(
                                holdingPledgeList.get(pos).getShareRatio(),
                                holder.cell4);
                    } else {
                        holder.cell4.setTextColor(Color.BLACK);
                    }

                    if (!Double.isNaN(holdingPledgeList.get(pos).getPledgedShares())) {
                        ColorPalette.setTextColorByChange(
                                holdingPledgeList.get(pos).getPledgedShares(),
                                holder.cell5);
                    } else {
                        holder.cell5.setTextColor(Color.BLACK);
                    }

                    if (!Double.isNaN(holdingPledgeList.get(pos).getPledgeRatio())) {
                        ColorPalette.setTextColorByChange(
                                holdingPledgeList.get(pos).getPledgeRatio(),
                                holder.cell6);
                    } else {
                        holder.cell6.setTextColor(Color.BLACK);
                    }

                    if (Quadetec.isTrendProduct()) {
                        // In the trend layout, child 1 of the row is itself the scrolled view, one
                        // level shallower than in the non-trend layout below.
                        final View linearView = ((ViewGroup) view).getChildAt(1);

                        final int b = cnHead.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.post(new Runnable() {
                                @Override
                                public void run() {

                                    linearView.scrollTo(b, 0);
                                }
                            });
                        }
                    } else {
                        View frameHead = ((ViewGroup) view).getChildAt(1);
                        View linearView = ((ViewGroup) frameHead).getChildAt(0);
                        int b = cnHead.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.scrollTo(cnHead.getScrollX(), 0);
                        }
                    }

                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.marquee1, false);
                        styleHeader(holder.marquee2, false);
                        styleHeader(holder.cell3, false);
                        styleHeader(holder.cell4, false);
                        styleHeader(holder.cell5, false);
                        styleHeader(holder.cell6, false);
                    }

                    break;
                case Investment:
                    holder.marquee1.setTextColor(Color.BLUE);
                    holder.marquee1.setText(investmentList.get(pos).getName());

                    // Amounts are shown in units of one million with one decimal, cut toward zero:
                    // floor for positive values, ceil for negative ones. Example: 2,345,678 gives
                    // 23.45678, floored to 23 and shown as 2.3, while -2,345,678 shows -2.3.
                    // Anything below 100,000 in size shows "0.0" in blue. NaN fails all three
                    // tests and shows "----".
                    if (Math.floor(Math.abs(investmentList.get(pos).getAmount()) / 100000.0d) / 10.0d == 0.0d) {
                        holder.cell2.setText("0.0");
                        holder.cell2.setTextColor(Color.BLUE);
                    } else if (investmentList.get(pos).getAmount() > 0.0d) {
                        holder.cell2.setText(String.valueOf(
                                Math.floor(investmentList.get(pos).getAmount() / 100000.0d) / 10.0d));
                        holder.cell2.setTextColor(ColorPalette.upTextColor);

                    } else if (investmentList.get(pos).getAmount() < 0.0d) {
                        holder.cell2.setText(String.valueOf(
                                Math.ceil(investmentList.get(pos).getAmount() / 100000.0d) / 10.0d));
                        holder.cell2.setTextColor(ColorPalette.downTextColor);
                    } else {
                        holder.cell2.setText("----");
                        holder.cell2.setTextColor(Color.BLACK);
                    }

                    // The ratio is formatted as it is here, while the Holders rows multiply by 100
                    // first.
                    holder.cell3.setText(PriceFormatter
                            .formatPercent(investmentList.get(pos).getRatio(),
                                    true, false));
                    holder.cell4.setText(investmentList.get(pos).getDescription());
                    // Same million-unit scaling for the change column. The sign tests divide the
                    // tenths value by 100000 once more, which doesn't change its sign.
                    if (Math.floor(Math.abs(investmentList.get(pos).getChange()) / 100000.0d) / 10.0d == 0.0d) {
                        holder.cell5.setText(String.valueOf("0.0"));
                        holder.cell5.setTextColor(Color.BLUE);
                    } else if (Math
                            .floor(investmentList.get(pos).getChange() / 100000.0d) / 10.0d / 100000.0d > 0.0d) {
                        holder.cell5.setText(String.valueOf(Math.floor(investmentList.get(pos)
                                .getChange() / 100000.0d) / 10.0d));
                        holder.cell5.setTextColor(ColorPalette.upTextColor);
                    } else if (Math
                            .floor(investmentList.get(pos).getChange() / 100000.0d) / 10.0d / 100000.0d < 0.0d) {
                        holder.cell5.setText(String.valueOf(Math.ceil(investmentList.get(pos)
                                .getChange() / 100000.0d) / 10.0d));
                        holder.cell5.setTextColor(ColorPalette.downTextColor);
                    } else {
                        holder.cell5.setText("----");
                        holder.cell5.setTextColor(Color.BLACK);
                    }

                    if (Math.floor(Math.abs(investmentList.get(pos).getCost()) / 100000.0d) / 10.0d == 0.0d) {
                        holder.cell6.setText("0.0");
                        holder.cell6.setTextColor(Color.BLUE);

                    } else if (investmentList.get(pos).getCost() > 0.0d) {
                        holder.cell6.setText(String.valueOf(Math.floor(investmentList.get(pos).getCost()
                                / 100000.0d) / 10.0d));
                        holder.cell6.setTextColor(ColorPalette.upTextColor);

                    } else if (investmentList.get(pos).getCost() < 0.0d) {
                        holder.cell6.setText(String.valueOf(Math.ceil(investmentList.get(pos).getCost()
                                / 100000.0d) / 10.0d));
                        holder.cell6.setTextColor(ColorPalette.downTextColor);
                    } else {
                        holder.cell6.setText("----");
                        holder.cell6.setTextColor(Color.BLACK);
                    }

                    if (Math.floor(Math.abs(investmentList.get(pos).getValue()) / 100000.0d) / 10.0d == 0.0d) {
                        holder.cell7.setText("0.0");
                        holder.cell7.setTextColor(Color.BLUE);

                    } else if (investmentList.get(pos).getValue() > 0.0d) {
                        holder.cell7.setText(String.valueOf(Math.floor(investmentList.get(pos).getValue()
                                / 100000.0d) / 10.0d));
                        holder.cell7.setTextColor(ColorPalette.upTextColor);

                    } else if (investmentList.get(pos).getValue() < 0.0d) {
                        holder.cell7.setText(String.valueOf(Math.ceil(investmentList.get(pos).getValue()
                                / 100000.0d) / 10.0d));
                        holder.cell7.setTextColor(ColorPalette.downTextColor);
                    } else {
                        holder.cell7.setText("----");
                        holder.cell7.setTextColor(Color.BLACK);
                    }

                    if (!Double.isNaN(investmentList.get(pos).getRatio())) {
                        ColorPalette.setTextColorByChange(
                                investmentList.get(pos).getRatio(),
                                holder.cell3);

                    } else {
                        holder.cell3.setTextColor(Color.BLACK);
                    }
                    holder.cell4.setTextColor(Color.BLACK);

                    // Same single-level lookup as the pledge rows in the trend product. The
                    // non-trend layout nests the scrolled view one level deeper.
                    if (Quadetec.isTrendProduct()) {
                        final View linearView = ((ViewGroup) view).getChildAt(1);

                        final int b = headScroll3.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.post(new Runnable() {
                                @Override
                                public void run() {

                                    linearView.scrollTo(b, 0);
                                }
                            });
                        }
                    } else {
                        View frameHead = ((ViewGroup) view).getChildAt(1);
                        View linearView = ((ViewGroup) frameHead).getChildAt(0);
                        int b = headScroll3.getScrollX();
                        if (linearView.getScrollX() != b) {
                            linearView.scrollTo(headScroll3.getScrollX(), 0);
                        }
                    }

                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.marquee1, false);
                        styleHeader(holder.cell2, false);
                        styleHeader(holder.cell3, false);
                        styleHeader(holder.cell4, false);
                        holder.cell5.setBackgroundColor(Color.BLACK);
                        // In the trend product a blue change text, which is the zero case, turns
                        // white. Up and down colors stay.
                        if (holder.cell5.getCurrentTextColor() == Color.BLUE) {
                            holder.cell5.setTextColor(Color.WHITE);
                        }
                        styleHeader(holder.cell6, false);
                        styleHeader(holder.cell7, false);
                    }

                    break;
                case Dividend:
                    // pos indexes dividendLabels and must be within its length.
                    holder.cell1.setText(dividendLabels[pos]);
                    holder.cell2.setText(getSummaryText(pos));

                    holder.cell2.setTextColor(Color.BLUE);

                    if (Quadetec.isTrendProduct()) {
                        styleHeader(holder.cell1, false);
                        holder.cell1.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
                        styleHeader(holder.cell2, false);
                    }
                    break;
                case Company_Profile:

                    if (Quadetec.isUsMarket()) {
                        // Rows 8 and 9 form one entry. Row 8 shows only its label from labelsUs at
                        // item height, with its value row hidden. Row 9 hides the label and shows
                        // the value for index 8.
                        if (pos != 9) {
                            holder.marquee1.setText(labelsUs[pos]);
                            if (pos != 8) {
                                holder.cell2.setText(getRevenueText(pos, holder.cell2));
                            }
                        }

                        if (pos == 8) {

                            holder.marquee1.setVisibility(TextView.VISIBLE);

                            // The layout params exist from inflation, so the height can be set on
                            // them directly.
                            holder.marquee1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
                            holder.row.setVisibility(LinearLayout.GONE);
                        }

                        if (pos == 9) {
                            holder.marquee1.setVisibility(TextView.GONE);
                            holder.cell2.setVisibility(TextView.VISIBLE);
                            holder.cell2.setText(getRevenueText(pos - 1, holder.cell2));
                        }

                        if (pos == 5) {
                            // Row 5 adds the four-quarter span ending at the earnings date.
                            // Example: quarter 2 of year Y gives "(Q3/Y-1~\nQ2/Y)" in the US form
                            // and "(Y-1/Q3~\nY/Q2)" otherwise, and quarter 4 gives "(Q1~Q4/Y)".
                            // The quarter digit is the second character of the Q label.
                            float eps = fundamentalData.getEarnings().getEps();

                            if (!Float.isNaN(eps) && !Float.isInfinite(eps) && fundamentalData.getEarnings().getDate() != 0) {
                                int realYear, realQ;

                                // The year comes from the YYYY form, or from ROC_Y in the Taiwan
                                // build.
                                if (!Quadetec.isTaiwanMarket()) {
                                    realYear = Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getEarnings().getDate(), PriceFormatter.DateFormat.YYYY));
                                } else {
                                    realYear = Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getEarnings().getDate(), PriceFormatter.DateFormat.ROC_Y));
                                }

                                int dateTemp = fundamentalData.getEarnings().getDate();

                                realQ = Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(dateTemp, dateTemp, PriceFormatter.QuarterFormat.Q).substring(1, 2));

                                if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                                    if (realQ == 4) {
                                        quarterRange = "(Q" + Math.abs(realQ - 3) + "~Q" + realQ + "/"
                                                + String.valueOf(realYear) + ")";
                                    } else {
                                        quarterRange = "(Q" + (realQ + 1) + "/" + (realYear - 1) + "~\nQ" + realQ + "/"
                                                + String.valueOf(realYear) + ")";
                                    }
                                } else {
                                    if (realQ == 4) {
                                        quarterRange = "(" + String.valueOf(realYear) + "/Q" + Math.abs(realQ - 3) + "~Q"
                                                + realQ + ")";
                                    } else {
                                        quarterRange = "(" + (realYear - 1) + "/Q" + (realQ + 1) + "~\n" + String.valueOf(realYear)
                                                + "/Q" + realQ + ")";
                                    }
                                }
                            } else {
                                holder.cell3.setVisibility(View.GONE);
                            }

                            // quarterRange is still null here when the earnings figure is NaN,
                            // infinite or undated.
                            holder.cell3.setText(quarterRange);
                            holder.cell3.setVisibility(View.VISIBLE);
                        } else {
                            holder.cell3.setVisibility(View.GONE);
                        }

                        if (pos != 2) {
                            holder.cell2.setTextColor(Color.BLACK);
                        } else {
                            // US row 2 is the only profile value drawn red in this market.
                            holder.cell2.setTextColor(Color.rgb(227, 0, 17));
                        }
                    } else if (Quadetec.isChinaMarket()) {

                        // Rows 0 to 8 are labelled fields, row 9 heads the product table, and rows
                        // from 10 on are company products. The product index pos -
                        // (labelsExchange.length + 1) starts at 0 on row 10 only if labelsExchange
                        // has nine entries.
                        if (pos < 9) {
                            holder.marquee1.setText(labelsExchange[pos]);

                            holder.cell2.setText(getManagementText(pos, holder.cell2));
                            holder.marquee1.setTextColor(Color.BLACK);
                            holder.cell2.setTextColor(Color.BLACK);

                            holder.marquee1.setBackgroundColor(getResources().getColor(R.color.beige));
                            holder.cell2.setBackgroundColor(getResources().getColor(R.color.white));

                            // The label takes a third of the display width and the value two
                            // thirds. Example at 1080 px: 360 and 720, with integer division done
                            // before the multiply.
                            holder.marquee1.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 3;
                            holder.row.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 3 * 2;
                        } else if (pos == 9) {
                            holder.marquee1.setText(getResources().getString(R.string.fa_1_3_01));
                            holder.cell2.setText(getResources().getString(R.string.fa_1_3_03));
                            holder.marquee1.setTextColor(Color.WHITE);
                            holder.cell2.setTextColor(Color.WHITE);

                            holder.marquee1.setBackgroundColor(getResources().getColor(R.color.wheat));
                            holder.row.setBackgroundColor(getResources().getColor(R.color.wheat));

                            // The product header and product rows split the width in half, 540 and
                            // 540 at 1080 px.
                            holder.marquee1.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2;
                            holder.row.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2;
                        } else {
                            holder.marquee1.setBackgroundColor(getResources().getColor(R.color.white));
                            holder.marquee1.setText(companyProducts.get(pos - (labelsExchange.length + 1)).getName());
                            holder.marquee1.setTextColor(Color.BLUE);

                            holder.cell2.setBackgroundColor(getResources().getColor(R.color.white));
                            holder.cell2.setText(PriceFormatter.formatPercent((companyProducts.get(pos - (labelsExchange.length + 1)).getRatio() * 100.00f), true, false));
                            ColorPalette.setTextColorByChange(companyProducts.get(pos - (labelsExchange.length + 1)).getRatio(), holder.cell2);

                            holder.marquee1.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2;
                            holder.row.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2;
                        }
                        holder.cell3.setVisibility(View.GONE);
                    } else {

                        holder.marquee1.setText(profileLabels[pos]);

                        holder.cell2.setText(getOverviewText(pos, holder.cell2));

                        // Row 12 adds the same four-quarter span as US row 5, always in the
                        // year/quarter form.
                        if (pos == 12) {
                            float eps = fundamentalData.getEarnings().getEps();

                            if (!Float.isNaN(eps) && !Float.isInfinite(eps) && fundamentalData.getEarnings().getDate() != 0) {
                                int realYear, realQ;

                                realYear = Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getEarnings().getDate(), PriceFormatter.DateFormat.YYYY));

                                realQ = Integer.parseInt(PriceFormatter.formatTitleDateAbbrev(fundamentalData.getEarnings().getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));

                                if (realQ == 4) {
                                    quarterRange = "(" + String.valueOf(realYear) + "/Q" + Math.abs(realQ - 3) + "~Q"
                                            + realQ + ")";
                                } else {
                                    quarterRange = "(" + (realYear - 1) + "/Q" + (realQ + 1) + "~\n" + String.valueOf(realYear)
                                            + "/Q" + realQ + ")";
                                }
                            } else {
                                holder.cell3.setVisibility(View.GONE);
                            }

                            holder.cell3.setText(quarterRange);
                            holder.cell3.setVisibility(TextView.VISIBLE);
                        } else {
                            holder.cell3.setVisibility(View.GONE);
                        }

                        // Rows 0, 7 and 10 are drawn red unless they read "----".
                        if (pos == 0 || pos == 7 || pos == 10) {
                            if (holder.cell2.getText().equals("----")) {
                                holder.cell2.setTextColor(Color.BLACK);
                            } else {
                                holder.cell2.setTextColor(Color.rgb(227, 0, 17));
                            }
                        } else {
                            holder.cell2.setTextColor(Color.BLACK);
                        }
                    }

                    if (Quadetec.isTrendProduct()) {
                        holder.row.setBackgroundColor(Color.BLACK);
                        holder.marquee1.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
                        holder.marquee1.setTextColor(getResources().getColor(R.color.earlylearner_portfolio_textcolor_click));
                        holder.cell2.setBackgroundColor(Color.BLACK);
                        holder.cell2.setTextColor(getResources().getColor(R.color.earlylearner_portfolio_textcolor_click));
                        holder.cell3.setBackgroundColor(Color.BLACK);
                        holder.cell3.setTextColor(getResources().getColor(R.color.earlylearner_portfolio_textcolor_click));
                        // In the trend product, China rows from 9 on skip the padding and width
                        // setup below. Row 9 gets the item height and a top margin of twice the
                        // dip dimension.
                        if (Quadetec.isChinaMarket() && pos >= 9) {
                            if (pos == 9) {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.linear2).getLayoutParams();

                                params.height = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
                                params.setMargins(0, ((int) getResources().getDimension(R.dimen.dip)) * 2, 0, 0);

                                holder.marquee1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
                                holder.row.getLayoutParams().height = (int) getResources().getDimension(R.dimen.q98_listview_item_height);
                                ((LinearLayout.LayoutParams) holder.row.getLayoutParams()).setMargins(0, 0, 0, 0);
                                holder.row.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
                                holder.cell2.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
                            } else {
                                holder.marquee1.setBackgroundColor(Color.BLACK);
                            }
                        } else if (!Quadetec.isUsMarket() || pos != 9) {
                            // All other trend rows, except US row 9, get left padding and the
                            // one-third / two-thirds width split.
                            int temp = (int) ((int) getResources().getDimension(R.dimen.fundamental_left_padding)
                                    * getResources().getDisplayMetrics().density + 0.5f);

                            holder.cell2.setPadding(temp, 0, 0, 0);
                            holder.cell3.setPadding(temp, 0, 0, 0);

                            holder.marquee1.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 3;
                            holder.row.getLayoutParams().width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 3 * 2;
                        }

                        if (Quadetec.isUsMarket() && pos == 8) {
                            ViewUtils.setBackground(holder.marquee1, getResources().getDrawable(R.drawable.earlylearner_gradientbackground_blacktowhite));
                        }
                    }

                    break;
                case Quarterly_EPS:
                    // Expanded: each row shows the quarter of columnSpecs at pos and compares its
                    // EPS with the value stored in columnWidths under key pos. A missing key
                    // leaves cells 10 and 11 as inflated, and a stored 0 shows "----". Quarter
                    // labels are formatted against the date of entry 0.
                    if (epsExpanded) {

                        int index = columnSpecs.get(0).date;

                        if (!Quadetec.isTaiwanMarket() && !Quadetec.isUsSimplifiedCnVariant()
                                && (!Quadetec.isTrendProduct() || !Quadetec.isChinaMarket())) {
                            holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(columnSpecs.get(pos).date, index, PriceFormatter.QuarterFormat.Q_YYYY));
                        } else {
                            holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(columnSpecs.get(pos).date, index, PriceFormatter.QuarterFormat.YYYY_Q));
                        }
                        holder.cell9.setText(PriceFormatter.formatPrice(
                                columnSpecs.get(pos).eps));
                        if (columnWidths.get(pos, null) != null) {
                            if (columnWidths.get(pos).floatValue() == 0.0f) {
                                holder.cell10.setText("----");
                            } else {
                                holder.cell10
                                        .setText(PriceFormatter.formatPrice(columnWidths.get(pos).floatValue()));
                            }
                        }

                        if (columnWidths.get(pos, null) != null) {
                            holder.cell11.setText(PriceFormatter.formatChangePercent(
                                    columnSpecs.get(pos).eps
                                            - columnWidths.get(pos).floatValue(),
                                    columnWidths.get(pos).floatValue(), true, true));
                        }

                    } else {

                        if (!Quadetec.isTaiwanMarket() && !Quadetec.isUsSimplifiedCnVariant()
                                && (!Quadetec.isTrendProduct() || !Quadetec.isChinaMarket())) {
                            holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(columnSpecs.get(pos).date, PriceFormatter.DateFormat.YYYY));
                        } else {
                            holder.cell8.setText(PriceFormatter.formatTitleDateAbbrev(columnSpecs.get(pos).date, PriceFormatter.DateFormat.YYYY));
                        }

                        holder.cell9.setText(PriceFormatter
                                .formatPrice(columnSpecs.get(pos).eps));
                        // Collapsed: each entry is compared with the next one. The last row leaves
                        // cells 10 and 11 untouched, and a zero EPS as the comparison shows
                        // "----".
                        int next = pos + 1;
                        if (next <= columnSpecs.size() - 1) {
                            if (columnSpecs.get(next).eps == 0.0f) {
                                holder.cell10.setText("----");
                            } else {
                                holder.cell10.setText(PriceFormatter
                                        .formatPrice(columnSpecs.get(next).eps));
                            }
                        }

                        if (next <= columnSpecs.size() - 1) {
                            holder.cell11.setText(PriceFormatter
                                    .formatChangePercent(columnSpecs.get(pos).eps
                                                    - columnSpecs.get(next).eps,
                                            columnSpecs.get(next).eps,
                                            true, true));
                        }
                    }

                    if (!Quadetec.isTrendProduct()) {
                        holder.cell8.setTextColor(Color.BLUE);
                    }

                    if (!Quadetec.isTrendProduct()) {
                        if (holder.cell8.getText().equals("----")) {
                            holder.cell8.setTextColor(Color.BLACK);
                        }

                        if (holder.cell9.getText().equals("----")) {
                            holder.cell9.setTextColor(Color.BLACK);
                        }

                        if (holder.cell10.getText().equals("----")) {
                            holder.cell10.setTextColor(Color.BLACK);
                        }

                        if (holder.cell11.getText().equals("----")) {
                            holder.cell11.setTextColor(Color.BLACK);
                        }

                        // EPS rows bind only cells 8 to 11, so cells 12 and 13 are null here and
                        // need these checks.
                        if (holder.cell12 != null && holder.cell12.getText().equals("----")) {
                            holder.cell12.setTextColor(Color.BLACK);
                        }

                        if (holder.cell13 != null && holder.cell13.getText().equals("----")) {
                            holder.cell13.setTextColor(Color.BLACK);
                        }
                    }
                    break;
                default:
                    break;
            }

            return view;
        }
    }

    /**
     * Expanded mode shows three body columns, each a third of what remains after six text sizes.
     * Collapsed mode rebuilds aggregated data and gives the first column all three widths.
     * Example: 1080 px with a 36 px text size gives (1080 - 216) / 3 = 288 each, or 864 when
     * collapsed.
     */
    private class DividendsToggleListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            dividendsExpanded = !dividendsExpanded;
            int cell2 = (getDisplayWidth() - (int) (getResources().getDimension(R.dimen.q98_text_size) * 6)) / 3;

            if (!dividendsExpanded) {
                // The data is rebuilt before notifyDataSetChanged, so the list is redrawn from the
                // new records.
                aggregateDividendData();
                bodyCell1.getLayoutParams().width = cell2 * 3;
                bodyCell2.setVisibility(View.GONE);
                bodyCell3.setVisibility(View.GONE);
            } else {
                loadRecords();
                bodyCell1.getLayoutParams().width = cell2;
                bodyCell2.getLayoutParams().width = cell2;
                bodyCell3.getLayoutParams().width = cell2;

                bodyCell2.setVisibility(View.VISIBLE);
                bodyCell3.setVisibility(View.VISIBLE);
            }

            setDividendsColumnName(dividendsExpanded);

            dividendAdapter.notifyDataSetChanged();
            dividendsChart.invalidate();
        }
    }

    private class EpsToggleListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The data is rebuilt and the chart type switched before the adapter and chart are
            // redrawn.
            epsExpanded = !epsExpanded;

            if (epsExpanded) {
                buildDatedValues();
                epsChart.setType(0);
            } else {
                buildEntries();
                epsChart.setType(1);
            }

            setEPSColumnName(epsExpanded);
            mainAdapter.notifyDataSetChanged();
            epsChart.invalidate();
        }
    }

    private class RevenueToggleListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            revenueExpanded = !revenueExpanded;

            if (revenueExpanded) {
                // Expanded mode works on a fresh ArrayList copy of the report's entries, which the
                // quarterly rows read from the end. Collapsed mode hands periodData to
                // aggregateRevenueData.
                periodData = new ArrayList<>(fundamentalData.getRevenueReport().getEntries());
                revenuesChart.setType(1);
            } else {
                aggregateRevenueData();
                revenuesChart.setType(2);
            }

            setRevColumnName(revenueExpanded);
            mainAdapter.notifyDataSetChanged();
            revenuesChart.invalidate();

        }
    }

    /**
     * Only the fields used by the current section's layout are set. The rest stay null.
     */
    class RowHolder {
        LinearLayout row;
        ListViewItemScroll itemScroll;
        TextView cell1, cell2, cell3, cell4, cell5, cell6, cell7;
        FontFitTextView cell8, cell9, cell10, cell11, cell12, cell13, cell14, cell15, cell16, cell17, cell18, cell19, cell20, cell21;
        FrameLayout cellFrame;
        fa_item_2r item1;
        fa_item_2r_2 item2;
        MarqueeTextView marquee1, marquee2;
    }

    /**
     * date goes through the PriceFormatter date helpers as a packed date. An eps of 0 is shown as
     * "----" when it is the comparison value.
     */
    public static class EpsEntry {
        int date = 0;
        float eps = 0.0f;
    }

    /**
     * Each value picks a layout and a binding in FundamentalAdapter.getView. Values without a case
     * there take the default branches.
     */
    public enum Section {
        Company_Profile,
        Holders,
        Board_Member_Holding_Transfer,
        Company_Product,
        Dividend_Split,
        Dividend_Info,
        Revenues_In_Millions,
        Quarterly_EPS,
        Board_Holding_Pledge,
        Investment,
        Dividend,
        Dividend_US
    }
}
