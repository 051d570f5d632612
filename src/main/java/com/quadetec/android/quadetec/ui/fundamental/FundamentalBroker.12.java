package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.trade.broker.DayRecord;
import com.quadetec.android.quadetec.data.trade.broker.TradeSide;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;

public class FundamentalBroker extends LinearLayout {
    /**
     * This is static and shared by all instances. It picks which column layout layoutColumns
     * builds.
     */
    static boolean isCurrentPeriod = true;
    /**
     * This is static, so every instance shares the mode. A value outside 1 to 3 leaves all headers
     * in updateHeaderLabels untouched.
     */
    public static int branchMode = 1;           // 1=> 看券商, 2 => 看日, 3 => 看成交價

    CommodityRepository stockInfo;

    private int headerHeight;
    Context context;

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

    /**
     * updateHeaderLabels reads this; it starts on the buy side.
     */
    TradeSide tradeSide = TradeSide.BUY;
    BrokerTab currentTab;
    private ImageView functionImage;

    TextView titleView;
    ArrayList<DateRatioItem> dateRatioItems;
    MainButton boardButton;

    // Spinner button of the trend product
    static FakeSpinnerButton boardSpinner;

    // 日月選
    View branchButton;
    View branchSortView;

    ListViewHeadScroll branchListHead;
    FontFitTextView branchStockText1;
    FontFitTextView branchStockText2;
    FontFitTextView branchStockText3;
    FontFitTextView branchStockText4;
    FontFitTextView branchStockText5;

    // 日選
    ListViewHeadScroll branchDaysHeadScroll;
    FontFitTextView branchDaysText1;
    FontFitTextView branchDaysText2;
    FontFitTextView branchDaysText3;
    FontFitTextView branchDaysText4;
    FontFitTextView branchDaysText5;
    FontFitTextView branchDaysText6;
    FontFitTextView branchDaysText7;

    // 適用成交價選
    ListViewHeadScroll branchDealHeadScroll;
    FontFitTextView branchDealText1;
    FontFitTextView branchDealText2;
    FontFitTextView branchDealText3;
    FontFitTextView branchDealText4;
    FontFitTextView branchDealText5;

    // 借券
    NameBlock loanNameBlock;

    /**
     * Indexing starts at 1 and index 0 is never touched here. The array needs at least nine
     * entries, because indices 1 to 8 are used unconditionally.
     */
    FontFitTextView[] columnCells;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Appends four placeholder rows and resets the tab. dateRatioItems must already exist and be
     * empty; a second call would leave eight rows.
     */
    private void initTabItems() {
        currentTab = BrokerTab.Corp_and_Board_Ration;
        dateRatioItems.add(new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_04), "----"));
        dateRatioItems.add(new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_05), "----"));
        dateRatioItems.add(new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_06), "----"));
        dateRatioItems.add(new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_07), "----"));
    }


    /**
     * Replaces rows in place without changing the size. It needs the four rows from initTabItems,
     * otherwise set throws IndexOutOfBoundsException.
     */
    public void refreshTabItems() {
        dateRatioItems.set(0, new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_04), "----"));
        dateRatioItems.set(1, new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_05), "----"));
        dateRatioItems.set(2, new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_06), "----"));
        dateRatioItems.set(3, new DateRatioItem("----", Quadetec.appContext()
                .getString(AppResources.StringRes.fa_2_1_07), "----"));
    }


    /**
     * Switches on currentTab, not on the tab argument, which is only passed through. Tabs not
     * listed do nothing.
     */
    public void applyTabLayout(int tab) {
        switch (currentTab) {
            case Broker_Buy_Sell:
                showContent(tab, 0);
            case Broker_INOUT:
                showContent(tab, 0);
                break;
            case Three_Corps:
                showContent(tab, 0);
                break;
            case Loan_Trading:
                showContent(tab, 0);
                break;
            case Today_Store:
                // stockInfo must be set before this tab is laid out. Futures use the second
                // content variant.
                if (stockInfo.getMarket() != SystemUtils.SecurityType.Future) {
                    showContent(tab, 0);
                } else {
                    showContent(tab, 1);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Updates the headers in two passes: first the side-dependent sort and rate labels, then the
     * fixed labels and widths. Both passes touch only the views of the current branchMode.
     */
    public void updateHeaderLabels() {
        switch (tradeSide) {
            case BUY:
                // In mode 1 the side label goes on the sort spinner, not on a text column.
                if (branchMode == 1) {
                    ((FakeSpinnerButton) branchSortView)
                            .setText(AppResources.StringRes.buy_over);
                    branchStockText3.setText(AppResources.StringRes.buyRate);
                } else if (branchMode == 2) {
                    branchDaysText2.setText(AppResources.StringRes.buy_over);
                    branchDaysText5.setText(AppResources.StringRes.buyRate);
                } else if (branchMode == 3) {
                    branchDealText2.setText(AppResources.StringRes.buy_over);
                    branchDealText5.setText(AppResources.StringRes.buyRate);
                }
                break;

            case SELL:
                if (branchMode == 1) {
                    ((FakeSpinnerButton) branchSortView)
                            .setText(AppResources.StringRes.sell_over);
                    branchStockText3.setText(AppResources.StringRes.sellRate);
                } else if (branchMode == 2) {
                    branchDaysText2.setText(AppResources.StringRes.sell_over);
                    branchDaysText5.setText(AppResources.StringRes.sellRate);
                } else if (branchMode == 3) {
                    branchDealText2.setText(AppResources.StringRes.sell_over);
                    branchDealText5.setText(AppResources.StringRes.sellRate);
                }
                break;
            case TOTALBUYSELL:
                if (branchMode == 1) {
                    ((FakeSpinnerButton) branchSortView)
                            .setText(AppResources.StringRes.totalBuySell);
                    branchStockText3.setText(AppResources.StringRes.totalRate);
                } else if (branchMode == 2) {
                    branchDaysText2.setText(AppResources.StringRes.totalBuySell);
                    branchDaysText5.setText(AppResources.StringRes.totalRate);
                } else if (branchMode == 3) {
                    branchDealText2.setText(AppResources.StringRes.totalBuySell);
                    branchDealText5.setText(AppResources.StringRes.totalRate);
                }
                break;
            case DIFFBUYSELL:
                if (branchMode == 1) {
                    ((FakeSpinnerButton) branchSortView)
                            .setText(AppResources.StringRes.diffBuySell);
                    branchStockText3.setText(AppResources.StringRes.diffRate);
                } else if (branchMode == 2) {
                    branchDaysText2.setText(AppResources.StringRes.diffBuySell);
                    branchDaysText5.setText(AppResources.StringRes.diffRate);
                } else if (branchMode == 3) {
                    branchDealText2.setText(AppResources.StringRes.diffBuySell);
                    branchDealText5.setText(AppResources.StringRes.diffRate);
                }
                break;
            default:
                break;
        }

        // branchButton and branchSortView are cast to FakeSpinnerButton, so in this mode they must
        // be that type.
        if (branchMode == 1) {
            ((FakeSpinnerButton) branchButton)
                    .setText(AppResources.StringRes.branchCompany);
            ((FakeSpinnerButton) branchButton).setGravity(Gravity.CENTER);
            branchStockText1.setText(AppResources.StringRes.fa_2_78_03);
            branchStockText2.setText(AppResources.StringRes.fa_2_78_04);
            branchStockText4.setText(AppResources.StringRes.buy_price);
            branchStockText5.setText(AppResources.StringRes.sell_price);

            // context must be an Activity or this cast throws. Half receives the full display
            // width, not half of it.
            int Half = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            // The pixel size is rounded before multiplying. With a 20px text size, sideW is 120
            // and firstW is 80. At 1080px, otherW is (1080 - 120 - 80) / 2 = 440, so the five text
            // columns plus the two side views total 2400px, wider than the display.
            int sideW = getResources().getDimensionPixelSize(
                    AppResources.DimenRes.q98_text_size) * 6;
            int firstW = getResources().getDimensionPixelSize(
                    AppResources.DimenRes.q98_text_size) * 4;
            int otherW = (Half - sideW - firstW) / 2;
            // In these constructors -1 is MATCH_PARENT for the height. Each new LayoutParams
            // replaces the old one, so margins must be set after this, on the object
            // getLayoutParams now returns.
            branchSortView.setLayoutParams(new LinearLayout.LayoutParams(
                    firstW, -1));
            branchSortView
                    .setBackgroundResource(AppResources.DrawableRes.spinner_blue);
            branchListHead.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            branchButton.setLayoutParams(new LinearLayout.LayoutParams(sideW, -1));
            branchStockText1.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchStockText2.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchStockText3.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchStockText4.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchStockText5.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            ((LinearLayout.LayoutParams) branchStockText1.getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            ((LinearLayout.LayoutParams) branchStockText2.getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            ((LinearLayout.LayoutParams) branchStockText3.getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            ((LinearLayout.LayoutParams) branchStockText4.getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            ((LinearLayout.LayoutParams) branchStockText5.getLayoutParams())
                    .setMargins(2, 0, 0, 2);

        } else if (branchMode == 2) {
            branchDaysText1.setText(AppResources.StringRes.fa_2_78_01);
            branchDaysText3.setText(AppResources.StringRes.fa_2_78_03);
            branchDaysText4.setText(AppResources.StringRes.fa_2_78_04);
            branchDaysText6.setText(AppResources.StringRes.buy_price);
            branchDaysText7.setText(AppResources.StringRes.sell_price);

            int Half = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            // Unlike mode 1, the float size is multiplied before truncation. 13.5px * 5 gives 67,
            // where a rounded pixel size would give 70.
            int firstW = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 5);
            // With firstW 100 at 1080px, otherW is 326, so the seven-column row is 100 + 6 * 326 =
            // 2056px.
            int otherW = (Half - firstW) / 3;

            branchDaysHeadScroll.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            branchDaysText1.setLayoutParams(new LinearLayout.LayoutParams(firstW, -1));
            branchDaysText2.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchDaysText3.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchDaysText4.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchDaysText5.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchDaysText6.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchDaysText7.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            ((LinearLayout.LayoutParams) branchDaysText1.getLayoutParams())
                    .setMargins(0, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText2.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText3.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText4.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText5.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText6.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDaysText7.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
        } else if (branchMode == 3) {
            // Columns 2 and 5 are not set here; the trade-side switch above already labelled them.
            branchDealText1.setText(AppResources.StringRes.deal_price);
            branchDealText3.setText(AppResources.StringRes.fa_2_78_03);
            branchDealText4.setText(AppResources.StringRes.fa_2_78_04);

            int Half = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            int firstW = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 5);
            // Four columns share otherW in this mode, e.g. (1080 - 100) / 3 = 326 each.
            int otherW = (Half - firstW) / 3;

            branchDealHeadScroll.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            branchDealText1.setLayoutParams(new LinearLayout.LayoutParams(firstW, -1));
            branchDealText2.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchDealText3.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchDealText4.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            branchDealText5.setLayoutParams(new LinearLayout.LayoutParams(otherW, -1));
            ((LinearLayout.LayoutParams) branchDealText1.getLayoutParams())
                    .setMargins(0, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDealText2.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDealText3.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDealText4.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
            ((LinearLayout.LayoutParams) branchDealText5.getLayoutParams())
                    .setMargins(2, 2, 0, 2);
        }
    }

    private void layoutColumns() {
        int sideW;
        if (isCurrentPeriod) {
            // 日報
            int Half = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            // getDimension returns a float, so the fraction survives until the cast. With a 20px
            // text size, sideW is 60, and at 1080px width sw is (1080 - 60) / 3 = 340 for each of
            // the eight columns.
            sideW = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 3);
            int sw = (Half - sideW) / 3;
            // Outside the trend product, the side block is the loan name header at the fixed
            // header height.
            if (!Quadetec.isTrendProduct()) {
                loanNameBlock
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                sideW, headerHeight));
                loanNameBlock.setText(getResources().getString(
                        AppResources.StringRes.fa_2_6_01));
            }
            columnCells[1].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[2].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[3].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[4].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[5].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[6].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[7].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[8].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            int n;
            // Every column is made visible first and then selectively hidden. Swapping the order
            // would make the show loop undo the GONE settings below.
            for (n = 1; n < columnCells.length; n++) {
                columnCells[n].setVisibility(View.VISIBLE);
            }

            // the two market indices show fewer columns and their own title
            if ((stockInfo.getName().equals("加權指數"))
                    || (stockInfo.getName().equals("櫃檯指數"))) {
                columnCells[3].setVisibility(View.GONE);
                columnCells[6].setVisibility(View.GONE);
                columnCells[7].setVisibility(View.GONE);
                columnCells[8].setVisibility(View.GONE);
                titleView.setText(getResources().getString(
                        AppResources.StringRes.fa_2_6_39)
                        + "  "
                        + getResources().getString(
                                AppResources.StringRes.fa_2_6_40));
            } else {
                titleView.setText(getResources().getString(
                        AppResources.StringRes.fa_2_6_18));
            }

            // This layout only uses indices 1 to 8, so anything from 9 up is hidden.
            for (n = 9; n < columnCells.length; n++) {
                columnCells[n].setVisibility(View.GONE);
            }

            columnCells[1].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_02));
            columnCells[2].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_03));
            columnCells[3].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_04));
            columnCells[4].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_05));
            columnCells[5].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_06));
            columnCells[6].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_07));
            columnCells[7].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_08));
            columnCells[8].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_09));
        } else {

            int Half = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();

            // Half holds the full display width here, and sideW takes a third of it. At 1080px,
            // sideW is 360 and sw is (1080 - 360) / 2 = 360.
            sideW = ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getWidth() / 3;
            int sw = (Half - sideW) / 2;

            if (!Quadetec.isTrendProduct()) {

                loanNameBlock
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                sideW,
                                headerHeight));
                loanNameBlock.setText(getResources().getString(
                        AppResources.StringRes.fa_2_6_01));
            }
            columnCells[1].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[2].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[3].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[4].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));
            columnCells[5].setLayoutParams(new LinearLayout.LayoutParams(sw, -1));

            for (int n = 1; n < columnCells.length; n++) {
                columnCells[n].setVisibility(View.VISIBLE);
            }
            // Only columns 1 to 5 stay visible here, regardless of what the current-period layout
            // showed before.
            for (int n = 6; n < columnCells.length; n++) {
                columnCells[n].setVisibility(View.GONE);
            }
            // Index, market-index and future quotes also hide column 5, leaving four columns.
            if ((stockInfo.getMarket() == SystemUtils.SecurityType.Index)
                    || (stockInfo.getMarket() == SystemUtils.SecurityType.MarketIndex)
                    || (stockInfo.getMarket() == SystemUtils.SecurityType.Future)) {
                columnCells[5].setVisibility(View.GONE);
            }
            titleView.setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_18));

            columnCells[1].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_03));
            columnCells[2].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_10));
            columnCells[3].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_06));
            columnCells[4].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_10));
            columnCells[5].setText(getResources().getString(
                    AppResources.StringRes.fa_2_6_08));
        }

        // sideW comes from whichever period branch ran above. In this branch the static
        // boardSpinner takes the side slot instead of loanNameBlock. The margin casts below cover
        // columns 1 to 8 even after the past-period branch. Columns 6 to 8 get no new params
        // there, so their existing params must already be LinearLayout.LayoutParams.
        if (Quadetec.isTrendProduct()) {
            boardSpinner
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            sideW,
                            LinearLayout.LayoutParams.FILL_PARENT));
            boardSpinner
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
            boardSpinner
                    .setTextColor(Color.BLACK);

            boardButton
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            boardButton
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
            boardButton
                    .setTextColor(Color.BLACK);

            ((LinearLayout.LayoutParams) (columnCells[1]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[1]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
            ((LinearLayout.LayoutParams) (columnCells[2]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[2]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
            ((LinearLayout.LayoutParams) (columnCells[3]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[3]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
            ((LinearLayout.LayoutParams) (columnCells[4]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[4]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
            ((LinearLayout.LayoutParams) (columnCells[5]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[5]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LinearLayout.LayoutParams) (columnCells[6]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[6]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LinearLayout.LayoutParams) (columnCells[7]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[7]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LinearLayout.LayoutParams) (columnCells[8]).getLayoutParams())
                    .setMargins(2, 0, 0, 2);
            columnCells[8]
                    .setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            functionImage.setVisibility(View.VISIBLE);
            // The image is a third of the header height, e.g. 90 gives 30. FIT_XY stretches the
            // wrapped width to that height. FrameLayout params only apply if the image's parent is
            // a FrameLayout.
            int imageHeight = headerHeight / 3;
            FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, imageHeight);
            imgParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            functionImage.setLayoutParams(imgParam);
            functionImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Rows show "----" placeholders until built from a DayRecord.
     */
    private class DateRatioItem {
        String date;
        String percentText;
        String label;

        public DateRatioItem(DayRecord dayRecord,
                             String labelText) {
            this.date = PriceFormatter.formatDate(dayRecord.getDate(),
                    PriceFormatter.DateFormat.M_D);
            // The ratio is a fraction scaled to percent, e.g. 0.125 shows as 12.5.
            this.percentText = PriceFormatter.formatPercent(
                    dayRecord.getRatio() * 100.0F, true, false);
            this.label = labelText;
        }

        /**
         * The argument order is date, label, percent, while the other constructor takes the label
         * last.
         */
        public DateRatioItem(String date, String label, String percentText) {
            this.date = date;
            this.label = label;
            this.percentText = percentText;
        }
    }

}
