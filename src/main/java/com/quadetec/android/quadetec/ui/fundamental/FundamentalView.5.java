package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FundamentalSnapshot;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FundamentalView extends LinearLayout {
    Context context;

    public enum Section {
        Company_Profile, Holders, Board_Member_Holding_Transfer, Company_Product, Dividend_Split, Dividend_Info, Revenues_In_Millions, Quarterly_EPS, Board_Holding_Pledge,
        Investment, Dividend, Dividend_US
    }

    /**
     * Static, so every FundamentalView instance shares this list. A revenue toggle in one view
     * replaces the data seen by all of them.
     */
    public static List<FundamentalSnapshot.PeriodData.Entry> periodData = Collections.emptyList();
    private List<FundamentalSnapshot.CompanyItem> holders = Collections.emptyList();
    private List<FundamentalSnapshot.CompanyItem> companyProducts = Collections.emptyList();
    private List<FundamentalSnapshot.DividendSplit.Entry> dividendSplits = Collections.emptyList();
    private List<FundamentalSnapshot.BoardChange.Entry> boardChanges = Collections.emptyList();
    public List<FundamentalSnapshot.BoardMember.Entry> boardMembers = Collections.emptyList();
    public List<FundamentalSnapshot.BoardMemberAlt.Entry> boardMembersAlt = Collections.emptyList();
    public List<FundamentalSnapshot.HoldingPledge> holdingPledgeList = Collections.emptyList();
    public List<FundamentalSnapshot.Investment> investmentList = Collections.emptyList();

    /**
     * Each flag starts true, meaning expanded mode, and its toggle listener flips it.
     */
    private boolean revenueExpanded = true;
    private boolean epsExpanded = true;
    private boolean dividendsExpanded = true;

    /**
     * Built once at class load from the application context, so Quadetec.appContext() must
     * already return a context the first time this class is used.
     */
    private static String[] taxCreditLabels = {Quadetec.appContext().getString(AppResources.StringRes.taxCredit)};
    /**
     * Static like periodData, and shared across instances.
     */
    public static ArrayList<EpsEntry> columnSpecs = new ArrayList<EpsEntry>();
    public static List<FundamentalSnapshot.DividendRecord> dividendList = new ArrayList<FundamentalSnapshot.DividendRecord>();
    public static List<FundamentalSnapshot.DividendUsRecord> dividendUsList = new ArrayList<FundamentalSnapshot.DividendUsRecord>();

    private String[] profileLabels;
    private String[] labelsExchange;
    private String[] labelsUs;
    private String[] dividendLabels;

    private PortfolioEntry stockInfo;
    private CommodityRepository marketInfo;
    private FundamentalSnapshot fundamentalData;

    static String title;
    private int rowHeight;

    SparseArray<Float> columnOffsets;
    SparseArray<Float> previousDividends;

    FontFitTextView captionText;
    View contentView;
    View headerView;
    View detailView;
    View chartView;

    private eps epsChart;
    private MainButton epsButton;
    private Revenues revenuesChart;
    private MainButton revenueButton;
    private DividendsChartUS dividendsChart;
    private MainButton dividendsButton;

    private NameBlock nameBlock;
    private ImageView arrowImage;
    private TextView titleLabel;
    private FontFitTextView bodyCell1;
    private FontFitTextView bodyCell2;
    private FontFitTextView bodyCell3;
    private FontFitTextView bodyCell4;
    private FontFitTextView bodyCell5;
    private FontFitTextView bodyCell6;
    private FontFitTextView bodyCell7;
    private FontFitTextView bodyCell8;
    private FontFitTextView bodyCell9;
    private FontFitTextView bodyCell10;
    private FontFitTextView bodyCell11;
    private FontFitTextView bodyCell12;
    private FontFitTextView bodyCell13;

    private ListViewHeadScroll headScroll;

    Section currentPage;
    FundamentalAdapter mainAdapter;
    DividendsAdapter dividendAdapter;
    int dividendInfoMode;

    /**
     * One EPS point: an int date and its EPS value, both zero until filled.
     */
    public static class EpsEntry {
        int date = 0;
        float eps = 0;
    }

    /**
     * A view holder stored with setTag, so recycled rows skip findViewById.
     */
    class RowHolder {
        LinearLayout row;
        fa_item_2r item1;
        fa_item_2r_2 item2;
        TextView cell1;
        TextView cell2;
        TextView cell3;
        TextView cell4;
        TextView cell5;
        TextView cell6;
        TextView cell7;
        FontFitTextView cell8;
        FontFitTextView cell9;
        FontFitTextView cell10;
        FontFitTextView cell11;
        FontFitTextView cell12;
        FontFitTextView cell13;
        FontFitTextView cell14;
        FontFitTextView cell15;
        FontFitTextView cell16;
        FontFitTextView cell17;
        FontFitTextView cell18;
        FontFitTextView cell19;
        FontFitTextView cell20;
        FontFitTextView cell21;
        MarqueeTextView marquee1;
        MarqueeTextView marquee2;

        FrameLayout cellFrame;
        ListViewItemScroll itemScroll;
    }


    private class FundamentalAdapter extends BaseAdapter {
        private Section section;
        private LayoutInflater inflater;
        private int recordIndex;
        private int pointIndex;
        private int skipCount;
        private int dividendSubType;

        /**
         * i is the sub-type read only by Board_Member_Holding_Transfer: 0 counts board changes and
         * 1 counts board members.
         */
        public FundamentalAdapter(Section s, Context context, int i) {
            section = s;
            inflater = LayoutInflater.from(context);
            dividendSubType = i;
        }

        @Override
        public int getCount() {
            int cnt = 0;
            switch (section) {

                case Company_Profile:
                    Log.d("ss", "getCount()");
                    // Profile rows: the compact layout adds one row to the US labels, and with a
                    // product profile the exchange labels get one extra row plus one per product.
                    if (Quadetec.isCompactLayout()) return labelsUs.length + 1;
                    else if (Quadetec.hasProductProfile())
                        return labelsExchange.length + 1 + companyProducts.size();
                    else return profileLabels.length;
                case Holders:
                    cnt = holders.size();
                    return cnt;
                case Board_Member_Holding_Transfer:
                    switch (dividendSubType) {
                        case 0:
                            cnt = boardChanges.size();
                            break;
                        case 1:
                            // When the latest period value is greater than the prior one,
                            // boardMembers is used. On a tie or a lower value, boardMembersAlt is
                            // used. fundamentalData must be set before this section is counted.
                            if (fundamentalData.getLatestPeriod().getValue() > fundamentalData.getPriorPeriod().getValue())
                                cnt = boardMembers.size();
                            else
                                cnt = boardMembersAlt.size();
                            break;
                    }
                    return cnt;
                case Board_Holding_Pledge:
                    return holdingPledgeList.size();
                case Company_Product:
                    cnt = companyProducts.size();
                    return cnt;
                case Investment:
                    return investmentList.size();
                case Dividend_Split:
                    cnt = 5;
                    return cnt;
                // This section uses the outer dividendInfoMode, not the adapter's own sub-type.
                // Unknown modes show no rows.
                case Dividend_Info:
                    switch (dividendInfoMode) {
                        case 0:
                            return dividendDateLabels.length;
                        case 1:
                            // Modes 1 and 2 drop the last label row unless gradient headers are
                            // on.
                            if (Quadetec.useGradientHeaders()) return cancelPowerDateLabels.length;
                            else return cancelPowerDateLabels.length - 1;
                        case 2:
                            if (Quadetec.useGradientHeaders()) return cancelFixDateLabels.length;
                            else return cancelFixDateLabels.length - 1;
                        case 3:
                            return cashIncreaseDateLabels.length;
                        case 4:
                            return taxCreditLabels.length;
                        case 5:
                            return 5;
                        default:
                            return 0;
                    }
                case Revenues_In_Millions:
                    if (SystemUtils.isUsMarket(stockInfo.getSymbol())) {
                        // US revenue is capped at 12 rows when expanded and 5 when collapsed.
                        if (revenueExpanded) {
                            if (periodData.size() > 12)
                                return 12;
                            else
                                return periodData.size();
                        } else {
                            if (periodData.size() > 5)
                                return 5;
                            else
                            return periodData.size();
                        }
                    } else if (SystemUtils.isChinaMarket(stockInfo.getSymbol())) {
                        // In the China branch both tests together cover every size, so it always
                        // returns: at most 8 rows.
                        if (periodData.size() >= 8)
                            return 8;
                        else if (periodData.size() < 8)
                            return periodData.size();
                    }
                    // This covers markets other than US and China, which both return above. Those
                    // markets show half the entries, rounded down, so 7 entries give 3 rows and an
                    // empty list gives 0.
                    if (periodData.size() > 0) return periodData.size() / 2;
                    else return 0;

                case Quarterly_EPS:
                    if (epsExpanded) {
                        if (columnSpecs.size() <= 12)
                            return columnSpecs.size();
                        else
                            return 12;
                    }
                    else {
                        if (columnSpecs.size() <= 5)
                            return columnSpecs.size();
                        else
                            return 5;
                    }
                case Dividend:
                    return dividendLabels.length;
            }
            // Sections without a case here, such as Dividend_US, report no rows.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }
    }

    private class DividendsAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public DividendsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Expanded mode counts dividendList and collapsed mode counts dividendUsList. getView
            // must pick the same list for each mode, or get() will run past the end.
            if (dividendsExpanded)
               return dividendList.size();
            else
               return dividendUsList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new RowHolder();
                view = inflater.inflate(AppResources.LayoutRes.fa_listitem_dividends_us, null);
                holder.cell8 = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview01);
                holder.cell9 = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview02);
                holder.cell10 = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview03);
                holder.cell11 = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview04);
                view.setTag(holder);
            } else {
                holder = (RowHolder) view.getTag();
            }
            // Widths are recomputed on every bind. The first column is 6 text sizes wide and the
            // rest is split three ways. For example, a 1000 px display with 30 px text gives
            // width1 180 and width2 (1000 - 180) / 3 = 273, so integer division drops 1 px.
            int displayWidth = getDisplayWidth();
            int width1 = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 6);
            int width2 = (displayWidth - width1) / 3;
            holder.cell8.setLayoutParams(new LinearLayout.LayoutParams(width1, rowHeight));
            holder.cell9.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
            holder.cell10.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
            holder.cell11.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
            styleHeader(holder.cell8, false);
            styleHeader(holder.cell9, false);
            styleHeader(holder.cell10, false);
            styleHeader(holder.cell11, false);

            // Collapsed mode shows a year and one amount. cell9 is widened to three columns to
            // take the space of the two hidden cells.
            if (!dividendsExpanded) {
                holder.cell8.setText(PriceFormatter.formatDate(dividendUsList.get(position).getDate(), PriceFormatter.DateFormat.YYYY));
                holder.cell9.setLayoutParams(new LinearLayout.LayoutParams(width2*3, rowHeight));
                holder.cell10.setVisibility(GONE);
                holder.cell11.setVisibility(GONE);
                // A zero amount is shown as "----" rather than as a formatted price.
                if (dividendUsList.get(position).getAmount() == 0) holder.cell9.setText("----");
                else holder.cell9.setText(PriceFormatter.formatPrice(dividendUsList.get(position).getAmount()));

            } else {
                // Rows are shown in reverse list order: position 0 reads the last element of
                // dividendList. previousDividends, however, is keyed by display position, not by
                // n, so both must be built with the same ordering.
                int n = dividendList.size() - 1 - position;
                // packed date: day in bits 0-4, month in bits 5-8, years since 1960 above
                int value = dividendList.get(n).getPackedDate();
                // Worked example with the packed layout above: 32879 gives day 32879 & 0x1F = 15,
                // month (32879 >> 5) & 0x0F = 3 and year 64 + 1960 = 2024, shown as "03/15/2024".
                // Nothing checks the ranges, so month can be 0 to 15 and day 0 to 31.
                int day = value & 0x1F;
                int month = value >> 5 & 0x0F;
                int year = (value >> 9) + 1960;
                holder.cell8.setText(String.format("%02d/%02d/%04d", month, day, year));
                holder.cell9.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
                holder.cell10.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
                holder.cell11.setLayoutParams(new LinearLayout.LayoutParams(width2, rowHeight));
                holder.cell10.setVisibility(VISIBLE);
                holder.cell11.setVisibility(VISIBLE);
                if (dividendList.get(n).getAmount() == 0)
                    holder.cell9.setText("----");
                else
                    holder.cell9.setText(PriceFormatter.formatPrice(dividendList.get(n).getAmount()));
                // Only a present, non-negative previous value writes the prior-dividend and change
                // columns. For any other value these recycled cells are not set by this method.
                if (previousDividends.get(position) != null && previousDividends.get(position) >= 0) {
                    if (previousDividends.get(position) == 0)
                        holder.cell10.setText("----");
                    else
                        holder.cell10.setText(PriceFormatter.formatPrice(previousDividends.get(position)));
                }
                if (previousDividends.get(position) != null && previousDividends.get(position) >= 0) {
                    // The change is amount minus previous, passed with the previous value as its
                    // base.
                    holder.cell11.setText(PriceFormatter.formatChange(dividendList.get(n).getAmount() - previousDividends.get(position), previousDividends.get(position), true, true));
                }
            }

            return view;
        }
    }

    private void arrangeColumns() {

        // context must be an Activity here, or the cast throws ClassCastException. getDisplayWidth
        // handles other contexts.
        int displayWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        int width1;
        // The non-EPS layout uses a 4 text-size name column and hides cells 1 to 7. The EPS layout
        // uses 3.5 text sizes and hides cells 8 to 13. The widths below are set for all cells
        // either way.
        if (!Quadetec.isEpsLayout()) {
            width1 = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 4);
            bodyCell1.setVisibility(GONE);
            bodyCell2.setVisibility(GONE);
            bodyCell3.setVisibility(GONE);
            bodyCell4.setVisibility(GONE);
            bodyCell5.setVisibility(GONE);
            bodyCell6.setVisibility(GONE);
            bodyCell7.setVisibility(GONE);
        } else {
            width1 = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 3.5);
            bodyCell9.setVisibility(GONE);
            bodyCell10.setVisibility(GONE);
            bodyCell11.setVisibility(GONE);
            bodyCell12.setVisibility(GONE);
            bodyCell13.setVisibility(GONE);
            bodyCell8.setVisibility(GONE);
        }
        if (Quadetec.isCompactLayout())
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
        // Three data columns share what is left after the name column. The same integer division
        // truncates here.
        int width2 = (displayWidth - width1) / 3;

        int headerHeight = (int) getResources().getDimension(AppResources.DimenRes.q98_listview_header2_height);
        headScroll.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight));
        nameBlock.setLayoutParams(new LinearLayout.LayoutParams(width1, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell1.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell2.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell3.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell4.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell5.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell6.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell7.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));

        bodyCell8.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell9.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell10.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell11.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell12.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyCell13.setLayoutParams(new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.MATCH_PARENT));
        // US and China market codes get one label set for the name column and cells 7 and 8, and
        // every other market gets the other set.
        if (SystemUtils.isChinaMarket(marketInfo.getCode()) || SystemUtils.isUsMarket(marketInfo.getCode())) {
            nameBlock.setText(getResources().getString(AppResources.StringRes.fa_1_6_15));
            bodyCell8.setText(getResources().getString(AppResources.StringRes.fa_1_6_16));
            bodyCell7.setText(getResources().getString(AppResources.StringRes.fa_1_6_19));
        } else {
            nameBlock.setText(getResources().getString(AppResources.StringRes.fa_1_6_01));
            bodyCell8.setText(getResources().getString(AppResources.StringRes.fa_1_6_08));
            bodyCell7.setText(getResources().getString(AppResources.StringRes.fa_1_6_12));
        }

        nameBlock.setNeedResize(false);
        bodyCell1.setNeedResize(false);
        bodyCell2.setNeedResize(false);
        bodyCell3.setNeedResize(false);
        bodyCell4.setNeedResize(false);
        bodyCell5.setNeedResize(false);
        bodyCell6.setNeedResize(false);
        bodyCell7.setNeedResize(false);
        bodyCell8.setNeedResize(false);
        bodyCell9.setNeedResize(false);
        bodyCell10.setNeedResize(false);
        bodyCell11.setNeedResize(false);
        bodyCell12.setNeedResize(false);
        bodyCell13.setNeedResize(false);
        if (Quadetec.useGradientHeaders()) {
            styleHeader(nameBlock, true);
            styleHeader(bodyCell1, true);
            styleHeader(bodyCell2, true);
            styleHeader(bodyCell3, true);
            styleHeader(bodyCell4, true);
            styleHeader(bodyCell5, true);
            styleHeader(bodyCell6, true);
            styleHeader(bodyCell7, true);
            styleHeader(bodyCell8, true);
            styleHeader(bodyCell9, true);
            styleHeader(bodyCell10, true);
            styleHeader(bodyCell11, true);
            styleHeader(bodyCell12, true);
            styleHeader(bodyCell13, true);
        }
    }

    /**
     * Null views are ignored, and a view already in the list by equals() is not added again. The
     * scan always runs to the end of the list.
     */
    private void addUnique(View view, List<View> list) {
        if (view == null) return;
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(view))
                found = true;
        }
        if (!found)
            list.add(view);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Prefers this view's own context when it is an Activity, otherwise falls back to the current
     * activity. Returns 0 when neither is available, and callers then compute negative column
     * widths.
     */
    private int getDisplayWidth() {
        int displayWidth = 0;
        Activity activity = null;
        Context context = getContext();
        if (context instanceof Activity) activity = (Activity) context;
        else activity = Quadetec.currentActivity();
        if (activity != null) {
            displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        }
        return displayWidth;
    }

    /**
     * Text is returned unchanged when maxWidth is 0 or text is null.
     */
    private String wrapLongText(String text, int maxWidth, float textSize) {
        if( maxWidth == 0 || text == null) return text;
        int length = text.length();
        List<String> digitSet = new ArrayList<String>();
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        float width = textPaint.measureText(text);
        for (int i = 0;i < 10;i ++) {
            digitSet.add(String.valueOf(i));
        }
        digitSet.add(".");
        // The limit keeps 2.7 dip of margin. With maxWidth 300 and 1 dip = 3 px, that is (int)(300
        // - 8.1) = 291 px.
        if (width <= (int) (maxWidth - Quadetec.appContext().getResources().getDimension(AppResources.DimenRes.dip) * 2.7)) {
            return text;
        } else {
            if (text.length() > 8 && text.substring(0,7).equals("http://")) {
                int n = 7;
                return text.substring(0,n) + "\n" + text.substring(n);
            } else {
                return text;
            }
        }
    }


    /**
     * The background is either the gradient drawable or opaque black, and the text is always
     * white. The view is returned so calls can be chained.
     */
    private TextView styleHeader(TextView view, boolean gradient) {
        if (gradient)
            ViewUtils.setBackground(view, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
        else
            view.setBackgroundColor(0xFF000000);
        view.setTextColor(0xFFFFFFFF);
        return view;
    }

    /**
     * true gives the six-column revenue header with the arrow. false hides cells 11 to 13 and the
     * arrow, leaving three columns.
     */
    private void setRevColumnName(boolean flag) {
        if (flag) {
           revenueButton.setText(getResources().getString(AppResources.StringRes.fa_1_6_15));
           bodyCell8.setText(getResources().getString(AppResources.StringRes.fa_1_6_16));
           bodyCell9.setText(getResources().getString(AppResources.StringRes.fa_1_6_09));
           bodyCell10.setText(getResources().getString(AppResources.StringRes.fa_1_6_04));
           bodyCell11.setVisibility(VISIBLE);
           bodyCell12.setVisibility(VISIBLE);
           bodyCell13.setVisibility(VISIBLE);
           bodyCell11.setText(getResources().getString(AppResources.StringRes.fa_1_6_10));
           bodyCell12.setText(getResources().getString(AppResources.StringRes.fa_1_6_06));
           bodyCell13.setText(getResources().getString(AppResources.StringRes.fa_1_6_20));
           arrowImage.setVisibility(VISIBLE);
        } else {
            revenueButton.setText(getResources().getString(AppResources.StringRes.fa_1_6_21));
            bodyCell8.setText(getResources().getString(AppResources.StringRes.fa_1_6_22));
            bodyCell9.setText(getResources().getString(AppResources.StringRes.fa_1_6_23));
            bodyCell10.setText(getResources().getString(AppResources.StringRes.fa_1_6_24));
            bodyCell11.setVisibility(GONE);
            bodyCell12.setVisibility(GONE);
            bodyCell13.setVisibility(GONE);
            arrowImage.setVisibility(GONE);
        }
    }

    /**
     * Cell 3 shows the same label in both modes. Only the button and the first two headers change.
     */
    private void setEPSColumnName(boolean flag) {
        if (flag) {
            epsButton.setText(getResources().getString(AppResources.StringRes.eps_quarter));
            bodyCell1.setText(getResources().getString(AppResources.StringRes.eps_q_1_6_16));
            bodyCell2.setText(getResources().getString(AppResources.StringRes.eps_q_1_6_09));
            bodyCell3.setText(getResources().getString(AppResources.StringRes.eps_1_6_04));
        } else {
            epsButton.setText(getResources().getString(AppResources.StringRes.eps_annual));
            bodyCell1.setText(getResources().getString(AppResources.StringRes.eps_y_1_6_16));
            bodyCell2.setText(getResources().getString(AppResources.StringRes.eps_y_1_6_09));
            bodyCell3.setText(getResources().getString(AppResources.StringRes.eps_1_6_04));
        }
    }

    /**
     * The collapsed header sets only cell 1, with newlines stripped so it fits on one line. Cells
     * 2 and 3 are hidden by the toggle listener, not here.
     */
    private void setDividendsColumnName(boolean flag) {
        if (!flag) {
            dividendsButton.setText(getResources().getString(AppResources.StringRes.dividends_us_annual));
            bodyCell1.setText(getResources().getString(AppResources.StringRes.dividends_us_dividend).replace("\n", ""));
        } else {
            dividendsButton.setText(getResources().getString(AppResources.StringRes.dividends_us_div));
            bodyCell1.setText(getResources().getString(AppResources.StringRes.dividends_us_yearly_1));
            bodyCell2.setText(getResources().getString(AppResources.StringRes.dividends_us_yearly_2));
            bodyCell3.setText(getResources().getString(AppResources.StringRes.dividends_us_gr));
        }
    }

    private class EpsToggleListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The data is rebuilt and the chart type switched before notifyDataSetChanged, so
            // getCount and the chart both see the new mode. Chart type 0 is expanded and 1 is
            // collapsed.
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
        public void onClick(View view) {
            revenueExpanded = !revenueExpanded;
            if (revenueExpanded) {
                // The expanded view gets a fresh copy of the revenue entries, so the aggregation
                // in collapsed mode replaces periodData without touching the snapshot's list.
                periodData = new ArrayList<FundamentalSnapshot.PeriodData.Entry>(fundamentalData.getRevenueSection().getEntries());
                revenuesChart.setType(1);
            } else {
                aggregateChartData();
                // Chart type 1 is the expanded revenue view and 2 is the aggregated view.
                revenuesChart.setType(2);
            }
            setRevColumnName(revenueExpanded);
            mainAdapter.notifyDataSetChanged();
            revenuesChart.invalidate();
        }
    }

    private class DividendsToggleListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            dividendsExpanded = !dividendsExpanded;

            int displayWidth = getDisplayWidth();
            int width1 = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 6);
            int width2 = (displayWidth - width1) / 3;

            // Collapsing widens cell 1 to three data columns and hides cells 2 and 3. Expanding
            // restores the equal split, which mirrors the row layout in DividendsAdapter.getView.
            if (!dividendsExpanded) {
                aggregateDividendData();
                bodyCell1.getLayoutParams().width = width2 * 3;
                bodyCell2.setVisibility(GONE);
                bodyCell3.setVisibility(GONE);
            } else {
                buildDividendEntries();
                bodyCell1.getLayoutParams().width = width2;
                bodyCell2.getLayoutParams().width = width2;
                bodyCell3.getLayoutParams().width = width2;
                bodyCell2.setVisibility(VISIBLE);
                bodyCell3.setVisibility(VISIBLE);
            }

            // The header, the list and the chart are all refreshed after the data swap, so they
            // agree on the mode.
            setDividendsColumnName(dividendsExpanded);
            dividendAdapter.notifyDataSetChanged();
            dividendsChart.invalidate();
        }
    }
}
