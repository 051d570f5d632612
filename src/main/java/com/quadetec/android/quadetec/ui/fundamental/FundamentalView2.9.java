package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.CombinedCashFlows.CombineCashFlowItem;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;

public class FundamentalView2 extends LinearLayout {

    /**
     * Callback carrying the index of the item picked.
     */
    static interface SelectionListener {
        public void onSelected(int position);
    }

    private Context context;

    View contentView;
    TextView headerText;
    TextView footerText;
    RelativeLayout headerLayout;
    FakeSpinnerButton periodSpinner;
    FakeSpinnerButton periodSpinner2;
    FakeSpinnerButton compareSpinner;
    CheckBox checkBox;
    MainButton firstButton;
    MainButton secondButton;
    Q98ImageButton imageButton;
    TextView titleText;
    ListView listView;

    /**
     * Holds four nested panels of the same type. Each slot is null until something assigns it.
     */
    FundamentalView2[] subPanels = new FundamentalView2[4];

    FinancialStatements statement;

    /**
     * Holds the views of one listView row together with the row index they currently show.
     * position must be updated whenever the holder is reused for another row.
     */
    class RowHolder {
        MarqueeTextView titleView;
        TextView labelText;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        FakeSpinnerButton spinner;
        Button actionButton;
        FontFitTextView valueText;
        FontFitTextView changeView;
        ViewGroup container;
        int position;
    }

    public enum StatementType {
        Balance_Sheet,
        Combine_Balance_Sheet,
        Income_Statement,
        Combine_Income_Statement,
        ACC_Combine_Income_Statement,
        ACC_Income_Statement,
        CashFlows,
        Combine_CashFlows,
        ACC_Combine_CashFlows,
        ACC_CashFlows,
        Key_Ratios,
        Combine_Key_Ratios,
        ACC_Combine_Key_Ratios,
        ACC_Key_Ratios
    }

    // Value of the row minus the previous quarter of the same year; a first quarter
    // or a row whose earlier entry lies in another year is shown as is.
    private String formatValueDelta(int row, int column, FinancialStatements rs) {

        String s = "";
        int size = rs.getCombinedCashFlows().getItems().size();

        // Only the upper bound is checked, so row must be non-negative. A negative row would give
        // an index of size or more and throw. Any row at or past size, including every row when
        // the list is empty, shows "----".
        if (rs.getCombinedCashFlows().getItems().size() <= row) {
            return "----";
        }
        CombineCashFlowItem current, previous;

        previous = null;
        // Rows count back from the end of the list. With 8 items, row 0 reads index 7 and row 7
        // reads index 0.
        current = rs.getCombinedCashFlows().getItems().get(size - row - 1);
        // The formatted year must be all digits, or Integer.parseInt throws NumberFormatException.
        int currentYear = Integer.parseInt(PriceFormatter.formatDate(current.getDate(), PriceFormatter.DateFormat.ROC_Y));
        // substring(1, 2) takes only the second character of the quarter text. That text must be
        // at least two characters long with a digit at index 1, or parseInt or substring throws.
        int currentQuarter = Integer.parseInt(PriceFormatter.formatDate(current.getDate(), PriceFormatter.DateFormat.Q)
                .substring(1, 2));
        // The date field is shifted before masking, so this reads bits 5 to 8 as a value from 0 to
        // 15. type ends up 1 either from getQuarter or, below, when the walk reaches an earlier
        // year. In both cases every column then shows the current value without subtracting
        // anything.
        int type = getQuarter(current.getDate() >> 5 & 0xf);

        // Walk back to the previous quarter of the same year; reaching an earlier year means nothing to subtract.
        for (int i = size - row - 1; i >= 0; i--) {
            String year = PriceFormatter.formatDate(rs.getCombinedCashFlows().getItems().get(i).getDate(), PriceFormatter.DateFormat.ROC_Y);
            String quarter = PriceFormatter.formatDate(rs.getCombinedCashFlows().getItems().get(i).getDate(), PriceFormatter.DateFormat.Q)
                    .substring(1, 2);
            // This test must come before the same-year test. An entry from an earlier year has to
            // end the walk before any older same-year entries further down could be taken as
            // previous.
            if (Integer.parseInt(year) < currentYear) {
                type = 1;
                break;
            }
            // The year is compared as a string against the parsed currentYear turned back into
            // text. A match therefore needs the formatted year to have no leading zeros or
            // padding.
            if (year.equals(String.valueOf(currentYear))) {
                if (Integer.parseInt(quarter) < currentQuarter) {
                    previous = rs.getCombinedCashFlows().getItems().get(i);
                    break;
                }
            }
        }

        // Each column checks type == 1 before previous. So when type is 1, a previous entry found
        // in the same year is ignored and the plain value wins. If the walk ends without finding
        // an earlier quarter or an earlier year, previous stays null and the column shows "----".
        switch (column) {
            case 0:
                if (type == 1) {
                    // All amounts are divided by 1,000,000, so 2,500,000,000 is shown as 2500.
                    s = PriceFormatter.formatNumber(current.getLine0() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine0())) {
                    s = PriceFormatter.formatNumber(current.getLine0() / 1000000F);
                }
                else {
                    // Each operand is rounded on its own before the subtraction, so the result is
                    // the difference of the two rounded figures. For example, 5,300,000 and
                    // 2,100,000 become 5.3 and 2.1 before rounding, giving 3.2.
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine0() / 1000000F) -
                            PriceFormatter.round(previous.getLine0() / 1000000F));
                }
                break;
            case 1:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine1() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine1())) {
                    s = PriceFormatter.formatNumber(current.getLine1() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine1() / 1000000F) -
                            PriceFormatter.round(previous.getLine1() / 1000000F));
                }
                break;
            case 2:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine2() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine2())) {
                    s = PriceFormatter.formatNumber(current.getLine2() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine2() / 1000000F) -
                            PriceFormatter.round(previous.getLine2() / 1000000F));
                }
                break;
            case 3:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine3() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine3())) {
                    s = PriceFormatter.formatNumber(current.getLine3() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine3() / 1000000F) -
                            PriceFormatter.round(previous.getLine3() / 1000000F));
                }
                break;
            case 4:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine4() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine4())) {
                    s = PriceFormatter.formatNumber(current.getLine4() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine4() / 1000000F) -
                            PriceFormatter.round(previous.getLine4() / 1000000F));
                }
                break;
            case 5:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine5() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine5())) {
                    s = PriceFormatter.formatNumber(current.getLine5() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine5() / 1000000F) -
                            PriceFormatter.round(previous.getLine5() / 1000000F));
                }
                break;
            case 6:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine6() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine6())) {
                    s = PriceFormatter.formatNumber(current.getLine6() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine6() / 1000000F) -
                            PriceFormatter.round(previous.getLine6() / 1000000F));
                }
                break;
            case 7:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine7() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine7())) {
                    s = PriceFormatter.formatNumber(current.getLine7() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine7() / 1000000F) -
                            PriceFormatter.round(previous.getLine7() / 1000000F));
                }
                break;
            case 8:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine8() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine8())) {
                    s = PriceFormatter.formatNumber(current.getLine8() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine8() / 1000000F) -
                            PriceFormatter.round(previous.getLine8() / 1000000F));
                }
                break;
            case 9:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine9() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine9())) {
                    s = PriceFormatter.formatNumber(current.getLine9() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine9() / 1000000F) -
                            PriceFormatter.round(previous.getLine9() / 1000000F));
                }
                break;
            case 10:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine10() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine10())) {
                    s = PriceFormatter.formatNumber(current.getLine10() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine10() / 1000000F) -
                            PriceFormatter.round(previous.getLine10() / 1000000F));
                }
                break;
            case 11:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine11() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine11())) {
                    s = PriceFormatter.formatNumber(current.getLine11() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine11() / 1000000F) -
                            PriceFormatter.round(previous.getLine11() / 1000000F));
                }
                break;
            case 12:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine12() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine12())) {
                    s = PriceFormatter.formatNumber(current.getLine12() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine12() / 1000000F) -
                            PriceFormatter.round(previous.getLine12() / 1000000F));
                }
                break;
            case 13:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine13() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine13())) {
                    s = PriceFormatter.formatNumber(current.getLine13() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine13() / 1000000F) -
                            PriceFormatter.round(previous.getLine13() / 1000000F));
                }
                break;
            case 14:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine14() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine14())) {
                    s = PriceFormatter.formatNumber(current.getLine14() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine14() / 1000000F) -
                            PriceFormatter.round(previous.getLine14() / 1000000F));
                }
                break;
            case 15:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine15() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine15())) {
                    s = PriceFormatter.formatNumber(current.getLine15() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine15() / 1000000F) -
                            PriceFormatter.round(previous.getLine15() / 1000000F));
                }
                break;
            case 16:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine16() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine16())) {
                    s = PriceFormatter.formatNumber(current.getLine16() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine16() / 1000000F) -
                            PriceFormatter.round(previous.getLine16() / 1000000F));
                }
                break;
            case 17:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine17() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine17())) {
                    s = PriceFormatter.formatNumber(current.getLine17() / 1000000F);
                }
                else if (Float.isNaN(previous.getLine17())) {
                    s = PriceFormatter.formatNumber(current.getLine17() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine17() / 1000000F) -
                            PriceFormatter.round(previous.getLine17() / 1000000F));
                }
                break;
            case 18:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine18() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine18())) {
                    s = PriceFormatter.formatNumber(current.getLine18() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine18() / 1000000F) -
                            PriceFormatter.round(previous.getLine18() / 1000000F));
                }
                break;
            case 19:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine19() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine19())) {
                    s = PriceFormatter.formatNumber(current.getLine19() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine19() / 1000000F) -
                            PriceFormatter.round(previous.getLine19() / 1000000F));
                }
                break;
            case 20:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine20() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine20())) {
                    s = PriceFormatter.formatNumber(current.getLine20() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine20() / 1000000F) -
                            PriceFormatter.round(previous.getLine20() / 1000000F));
                }
                break;
            case 21:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine21() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else {
                    s = PriceFormatter.formatNumber(previous.getLine22() / 1000000F);
                }
                break;
            case 22:
                // This column never takes a difference, whatever type or previous hold. It always
                // shows the current item's own value in millions.
                s = PriceFormatter.formatNumber(current.getLine22() / 1000000F);
                break;
            case 23:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine23() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine23())) {
                    s = PriceFormatter.formatNumber(current.getLine23() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine23() / 1000000F) -
                            PriceFormatter.round(previous.getLine23() / 1000000F));
                }
                break;
            case 24:
                if (type == 1) {
                    s = PriceFormatter.formatNumber(current.getLine24() / 1000000F);
                }
                else if (previous == null) {
                    s = "----";
                }
                else if (Float.isNaN(previous.getLine24())) {
                    s = PriceFormatter.formatNumber(current.getLine24() / 1000000F);
                }
                else {
                    s = PriceFormatter.formatNumber(PriceFormatter.round(current.getLine24() / 1000000F) -
                            PriceFormatter.round(previous.getLine24() / 1000000F));
                }
                break;
            // Column indexes outside 0 to 24 show "----" instead of throwing.
            default:
                s = "----";
                break;
        }
        return s;
    }

    /**
     * Shows one cash-flow figure in millions with no differencing. Rows use the same indexing as
     * formatValueDelta: row 0 is the last item in the list, and any row at or past the list size
     * shows "----". The row must not be negative.
     */
    private String formatValue2(int row, int column, FinancialStatements rs) {

        String s = "";
        int size = rs.getCombinedCashFlows().getItems().size();

        if (rs.getCombinedCashFlows().getItems().size() <= row) {
            return "----";
        }
        CombineCashFlowItem item = rs.getCombinedCashFlows().getItems().get(size - row - 1);
        // Each column index maps to the getter with the same number, from 0 to 24. Any other
        // column shows "----".
        switch (column) {
            case 0:
                s = PriceFormatter.formatNumber(item.getLine0() / 1000000F);
                break;
            case 1:
                s = PriceFormatter.formatNumber(item.getLine1() / 1000000F);
                break;
            case 2:
                s = PriceFormatter.formatNumber(item.getLine2() / 1000000F);
                break;
            case 3:
                s = PriceFormatter.formatNumber(item.getLine3() / 1000000F);
                break;
            case 4:
                s = PriceFormatter.formatNumber(item.getLine4() / 1000000F);
                break;
            case 5:
                s = PriceFormatter.formatNumber(item.getLine5() / 1000000F);
                break;
            case 6:
                s = PriceFormatter.formatNumber(item.getLine6() / 1000000F);
                break;
            case 7:
                s = PriceFormatter.formatNumber(item.getLine7() / 1000000F);
                break;
            case 8:
                s = PriceFormatter.formatNumber(item.getLine8() / 1000000F);
                break;
            case 9:
                s = PriceFormatter.formatNumber(item.getLine9() / 1000000F);
                break;
            case 10:
                s = PriceFormatter.formatNumber(item.getLine10() / 1000000F);
                break;
            case 11:
                s = PriceFormatter.formatNumber(item.getLine11() / 1000000F);
                break;
            case 12:
                s = PriceFormatter.formatNumber(item.getLine12() / 1000000F);
                break;
            case 13:
                s = PriceFormatter.formatNumber(item.getLine13() / 1000000F);
                break;
            case 14:
                s = PriceFormatter.formatNumber(item.getLine14() / 1000000F);
                break;
            case 15:
                s = PriceFormatter.formatNumber(item.getLine15() / 1000000F);
                break;
            case 16:
                s = PriceFormatter.formatNumber(item.getLine16() / 1000000F);
                break;
            case 17:
                s = PriceFormatter.formatNumber(item.getLine17() / 1000000F);
                break;
            case 18:
                s = PriceFormatter.formatNumber(item.getLine18() / 1000000F);
                break;
            case 19:
                s = PriceFormatter.formatNumber(item.getLine19() / 1000000F);
                break;
            case 20:
                s = PriceFormatter.formatNumber(item.getLine20() / 1000000F);
                break;
            case 21:
                s = PriceFormatter.formatNumber(item.getLine21() / 1000000F);
                break;
            case 22:
                s = PriceFormatter.formatNumber(item.getLine22() / 1000000F);
                break;
            case 23:
                s = PriceFormatter.formatNumber(item.getLine23() / 1000000F);
                break;
            case 24:
                s = PriceFormatter.formatNumber(item.getLine24() / 1000000F);
                break;
            default:
                s = "----";
                break;
        }
        return s;
    }

}
