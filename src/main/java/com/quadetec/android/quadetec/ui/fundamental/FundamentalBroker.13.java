package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.q98.AppResources;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import java.util.ArrayList;

/**
 * Lays out the header rows of the fundamental tables. Column widths come from the display width,
 * and the column set depends on isCurrentPeriod. Every cell array used here must hold at least 13
 * views, because indices 1 to 12 are written directly and index 0 is never touched.
 */
public class FundamentalBroker extends LinearLayout {

    private class RowHolder {
        TextView titleView;
        TextView valueView;
        RadioButton radioButton;
        int position;
    }

    private static class BrokerRecord {
        FinancialStatements.Amount first, second, third;
        int count;
    }

    public static String selectedCode;
    /**
     * 表格上方的標題
     */
    TextView titleText;
    /**
     * 定義 Tab 種類
     */
    public static enum BrokerTab {
        Corp_and_Board_Ration, // 公司基本資料與董監持股
        Board_Holding,         // 董監持股餘額申報
        Board_Pledge,          // 董監質設
        Today_Store,           // 當日籌碼面
        Three_Corps,           // 三大法人買賣超狀況
        Loan_Trading,          //借券賣出成交量、融資融卷餘額
        Broker_Buy_Sell,       // 三大分點買賣超
        Broker_INOUT,          // 三大分點進出家數
        BrokerBranch_INOUT,    // 分點進出家數
        Main_Analysis,         // 主力進出分析
        Main_Price             // 主力成本計算
    }
    BrokerTab currentTab;
    /**
     * Static, so all instances share one sort button, and the styling applied in
     * layoutIndexSection carries over to every one of them.
     */
    static FakeSpinnerButton branchSortButton;
    TextView corpUnitText;
    MainButton buttonG;
    NameBlock loanNameBlock, corpNameBlock;
    FontFitTextView[] columnCells;
    int rowCount;
    CommodityRepository stockInfo;
    Context context;
    /**
     * Static and true by default. Changing it affects the next layout pass of every instance, not
     * just one.
     */
    static boolean isCurrentPeriod = true;
    FontFitTextView[] cellViews;
    private int headerHeight;
    private ImageView cornerImage;

    /**
     * 套用欄位長寬與標題至 corpNameBlock 與 cellViews
     */
    private void layoutIndexSection() {
        int otherColumnWidth, columnWidth, tableWidth;
        // In the current period there is a narrow label column plus data columns three
        // screen-widths apart. In other periods the label takes a third of the screen and two data
        // columns share the rest.
        if (isCurrentPeriod) {
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size)
                    * 3);
            // Worked example: a 1080 px display with a 40 px text size gives a label of 120 px and
            // columns of (1080 - 120) / 3 = 320 px.
            columnWidth = (tableWidth - otherColumnWidth) / 3;

            // In the trend product the name block is not resized. Instead buttonG spans the full
            // width with the light-blue background and black text.
            if(!Quadetec.isTrendProduct()){
                corpNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth, headerHeight));
                corpNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_5_01));
            }else{
                buttonG.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                buttonG.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                buttonG.setTextColor(Color.BLACK);
            }
            cellViews[1].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[2].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[3].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[4].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[5].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[6].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[7].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[8].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[9].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[10].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[11].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[12].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));

            // Shows every cell first, so the hide loops below decide the final set regardless of
            // the previous layout.
            for (int i = 1; i < cellViews.length; i++) {
                cellViews[i].setVisibility(View.VISIBLE);
            }

            // For the two index names the table keeps cells 1 to 4 and uses the fa_2_5_36 unit
            // text. For any other name it keeps cells 1 to 6 and uses fa_2_5_16. The names are
            // compared exactly, so any other spelling takes the stock path.
            if(stockInfo.getName().equals("加權指數")||stockInfo.getName().equals("櫃檯指數")){
                for (int i = 5; i < cellViews.length; i++) {
                    cellViews[i].setVisibility(View.GONE);
                }
                corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_36));
            }else{
                for (int i = 7; i < cellViews.length; i++) {
                    cellViews[i].setVisibility(View.GONE);
                }
                corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_16));
            }
            //set header text
            cellViews[1].setText(getResources().getString(AppResources.StringRes.fa_2_5_02));
            cellViews[2].setText(getResources().getString(AppResources.StringRes.fa_2_5_04));
            cellViews[3].setText(getResources().getString(AppResources.StringRes.fa_2_5_03));
            cellViews[4].setText(getResources().getString(AppResources.StringRes.fa_2_5_05));
            cellViews[5].setText(getResources().getString(AppResources.StringRes.fa_2_5_06));
            cellViews[6].setText(getResources().getString(AppResources.StringRes.fa_2_5_07));
        } else {
            // Worked example: a 1080 px display gives a label of 360 px and two columns of (1080 -
            // 360) / 2 = 360 px.
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth()
                    / 3;
            columnWidth = (tableWidth - otherColumnWidth) / 2;
            if(!Quadetec.isTrendProduct()){
                corpNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth, headerHeight));
                corpNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_5_01));
            }else{
                buttonG.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                buttonG.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
                buttonG.setTextColor(Color.BLACK);
            }

            cellViews[1].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[2].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[3].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            cellViews[4].setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));

            // Only cells 1 to 4 remain visible in this period. Cells 5 to 12 keep whatever width
            // they were last given.
            for (int i = 5; i < cellViews.length; i++) {
                cellViews[i].setVisibility(View.GONE);
            }
            if(stockInfo.getName().equals("加權指數")||stockInfo.getName().equals("櫃檯指數")){
                corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_36));
            }else{
                corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_16));
            }

            //set header text
            cellViews[1].setText(getResources().getString(AppResources.StringRes.fa_2_5_02));
            cellViews[2].setText(getResources().getString(AppResources.StringRes.fa_2_5_03));
            cellViews[3].setText(getResources().getString(AppResources.StringRes.fa_2_5_04));
            cellViews[4].setText(getResources().getString(AppResources.StringRes.fa_2_5_05));
        }


        // The trend styling runs after both branches because it overrides their results. It
        // restyles the cells, hides cell 6 and widens cell 5.
        if(Quadetec.isTrendProduct()){
            branchSortButton.setLayoutParams(new LayoutParams(otherColumnWidth, LayoutParams.MATCH_PARENT));
            branchSortButton.setBackgroundResource(AppResources.DrawableRes.earlylearner_function_btn_lightblue);
            branchSortButton.setTextColor(Color.BLACK);
            branchSortButton.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().
                    getDimensionPixelSize(AppResources.DimenRes.q98_text_size));
            branchSortButton.setGravity(Gravity.CENTER);

            ((LayoutParams)cellViews[1].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[1].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[2].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[2].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[3].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[3].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[4].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[4].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[5].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[5].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            // Cell 6 is hidden and cell 5 is widened by half to take its place. For example, 320
            // px becomes 480 px. This must stay after the visibility loops above, or they would
            // undo it.
            cellViews[6].setVisibility(View.GONE);
            cellViews[5].getLayoutParams().width = (int) (columnWidth*1.5);

            ((LayoutParams)cellViews[7].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[7].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[8].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[8].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[9].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[9].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[10].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[10].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[11].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[11].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

            ((LayoutParams)cellViews[12].getLayoutParams()).setMargins(2, 0, 0, 2);
            cellViews[12].setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
            cornerImage.setVisibility(VISIBLE);
            // The corner image is sized with FrameLayout params, so its parent must be a
            // FrameLayout. Its height is a third of the header, for example 90 px gives 30 px, and
            // it is pinned to the bottom-right corner.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, headerHeight/3);
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            cornerImage.setLayoutParams(lp);
            cornerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }


    /**
     * 套用欄位長寬與標題至 corpNameBlock 與 cellViews
     */
    private void layoutStockSection() {
        int otherColumnWidth, width, tableWidth;
        // Uses the same width rules as layoutIndexSection. In the current period, though, the name
        // block height comes from q98_listview_header_height rather than headerHeight.
        if (isCurrentPeriod) {
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size)
                    * 3);
            width = (tableWidth - otherColumnWidth) / 3;
            corpNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth,
                    (int) getResources().getDimension(AppResources.DimenRes.q98_listview_header_height)));
            cellViews[1].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[2].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[3].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[4].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[5].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[6].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[7].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[8].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[9].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[10].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[11].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[12].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            // This branch only sets cells 5 to 12 to visible. Cells 1 to 4 keep their earlier
            // visibility.
            for (int i = 5; i < cellViews.length; i++) {
                cellViews[i].setVisibility(View.VISIBLE);
            }

            corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_35));
            corpNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_5_01));
            cellViews[1].setText(getResources().getString(AppResources.StringRes.fa_2_5_23));
            cellViews[2].setText(getResources().getString(AppResources.StringRes.fa_2_5_24));
            cellViews[3].setText(getResources().getString(AppResources.StringRes.fa_2_5_25));
            cellViews[4].setText(getResources().getString(AppResources.StringRes.fa_2_5_26));
            cellViews[5].setText(getResources().getString(AppResources.StringRes.fa_2_5_27));
            cellViews[6].setText(getResources().getString(AppResources.StringRes.fa_2_5_28));
            cellViews[7].setText(getResources().getString(AppResources.StringRes.fa_2_5_29));
            cellViews[8].setText(getResources().getString(AppResources.StringRes.fa_2_5_30));
            cellViews[9].setText(getResources().getString(AppResources.StringRes.fa_2_5_31));
            cellViews[10].setText(getResources().getString(AppResources.StringRes.fa_2_5_32));
            cellViews[11].setText(getResources().getString(AppResources.StringRes.fa_2_5_33));
            cellViews[12].setText(getResources().getString(AppResources.StringRes.fa_2_5_34));
        } else {
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth()
                    / 3;
            width = (tableWidth - otherColumnWidth) / 2;
            // In the other period, four of the current-period headers are shown in a different
            // order. fa_2_5_05 goes in the last column.
            corpNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth, headerHeight));
            cellViews[1].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[2].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[3].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            cellViews[4].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));

            // Cells 5 to 12 are hidden, so only four data columns show in this period.
            for (int i = 5; i < cellViews.length; i++) {
                cellViews[i].setVisibility(View.GONE);
            }

            corpUnitText.setText(getResources().getString(AppResources.StringRes.fa_2_5_35));
            corpNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_5_01));
            cellViews[1].setText(getResources().getString(AppResources.StringRes.fa_2_5_25));
            cellViews[2].setText(getResources().getString(AppResources.StringRes.fa_2_5_31));
            cellViews[3].setText(getResources().getString(AppResources.StringRes.fa_2_5_28));
            cellViews[4].setText(getResources().getString(AppResources.StringRes.fa_2_5_05));
        }
    }

    /**
     * 套用欄位長寬與標題至 loanNameBlock 與 columnCells
     */
    private void layoutBrokerSection() {
        int otherColumnWidth, width, tableWidth;
        // Same width rules as the other layouts, applied to loanNameBlock and columnCells, with
        // titleText set to fa_2_6_38 in both periods.
        if (isCurrentPeriod) {
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size)
                    * 3);
            width = (tableWidth - otherColumnWidth) / 3;
            loanNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth, headerHeight));
            columnCells[1].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[2].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[3].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[4].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[5].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[6].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[7].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[8].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[9].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[10].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[11].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[12].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));

            // This branch re-shows cells 6 to 12 and leaves the visibility of cells 1 to 5 as it
            // was.
            columnCells[6].setVisibility(View.VISIBLE);
            columnCells[7].setVisibility(View.VISIBLE);
            columnCells[8].setVisibility(View.VISIBLE);
            columnCells[9].setVisibility(View.VISIBLE);
            columnCells[10].setVisibility(View.VISIBLE);
            columnCells[11].setVisibility(View.VISIBLE);
            columnCells[12].setVisibility(View.VISIBLE);

            titleText.setText(getResources().getString(AppResources.StringRes.fa_2_6_38));
            loanNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_6_01));
            columnCells[1].setText(getResources().getString(AppResources.StringRes.fa_2_6_25));
            columnCells[2].setText(getResources().getString(AppResources.StringRes.fa_2_6_26));
            columnCells[3].setText(getResources().getString(AppResources.StringRes.fa_2_6_27));
            columnCells[4].setText(getResources().getString(AppResources.StringRes.fa_2_6_28));
            columnCells[5].setText(getResources().getString(AppResources.StringRes.fa_2_6_29));
            columnCells[6].setText(getResources().getString(AppResources.StringRes.fa_2_6_30));
            columnCells[7].setText(getResources().getString(AppResources.StringRes.fa_2_6_31));
            columnCells[8].setText(getResources().getString(AppResources.StringRes.fa_2_6_32));
            columnCells[9].setText(getResources().getString(AppResources.StringRes.fa_2_6_33));
            columnCells[10].setText(getResources().getString(AppResources.StringRes.fa_2_6_34));
            columnCells[11].setText(getResources().getString(AppResources.StringRes.fa_2_6_35));
            columnCells[12].setText(getResources().getString(AppResources.StringRes.fa_2_6_36));
        } else {
            tableWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth();
            otherColumnWidth = ((Activity) context ).getWindowManager().getDefaultDisplay().getWidth()
                    / 3;
            width = (tableWidth - otherColumnWidth) / 2;
            loanNameBlock.setLayoutParams(new LayoutParams(otherColumnWidth, headerHeight));
            columnCells[1].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[2].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[3].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));
            columnCells[4].setLayoutParams(new LayoutParams(
                    width, LayoutParams.MATCH_PARENT));

            // Hides every cell from 5 upward, whatever the length of columnCells.
            for (int i = 5; i < columnCells.length; i++) {
                columnCells[i].setVisibility(View.GONE);
            }

            titleText.setText(getResources().getString(AppResources.StringRes.fa_2_6_38));
            loanNameBlock.setText(getResources().getString(AppResources.StringRes.fa_2_6_01));
            // The other-period headers are a subset of the current-period ones in a new order,
            // with fa_2_6_37 in the last column.
            columnCells[1].setText(getResources().getString(AppResources.StringRes.fa_2_6_27));
            columnCells[2].setText(getResources().getString(AppResources.StringRes.fa_2_6_33));
            columnCells[3].setText(getResources().getString(AppResources.StringRes.fa_2_6_30));
            columnCells[4].setText(getResources().getString(AppResources.StringRes.fa_2_6_37));
        }
    }

    /**
     * 依 getId() 由小到大排序（氣泡排序，直接修改傳入的清單）
     */
    private ArrayList<BrokerCache.Broker> sortByValue(ArrayList<BrokerCache.Broker> branches) {
        // Runs n passes over adjacent pairs, which is enough to fully sort n elements. The cost is
        // O(n²) comparisons whether or not the list is already sorted.
        for (int i = 0; i < branches.size(); i++) {
            for (int j = 1; j < branches.size(); j++) {
                // Swaps only on a strict "less than", so brokers with equal ids keep their
                // relative order. An empty or one-element list passes through unchanged.
                if (branches.get(j).getId() < branches.get(j - 1).getId()) {
                    BrokerCache.Broker tempValue = branches.get(j);
                    branches.set(j, branches.get(j - 1));
                    branches.set(j - 1, tempValue);
                }
            }
        }
        // The list passed in is sorted in place, and this returns that same object rather than a
        // new list.
        return branches;
    }
}
