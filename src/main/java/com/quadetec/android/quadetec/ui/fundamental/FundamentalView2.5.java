package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.CashFlowStatement.BalanceSheetItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.IncomeStatement.IncomeStatementItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.RatioItems.CashFlowItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.UsBalanceSheet.AdjustedBalanceSheetItem;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;

import java.util.ArrayList;
import java.util.List;

public class FundamentalView2 extends LinearLayout {

    /**
     * tabIndex and displayMode are static, so every instance of this view shares one value.
     */
    private static int tabIndex;
    private static int displayMode;
    /**
     * This is public and static, shared by all instances, and read by row 14 of
     * getQuarterlyIncomeValue without a null check.
     */
    public static PortfolioEntry currentQuote;
    View contentView;
    ListView listView;
    MainButton firstButton;
    MainButton secondButton;
    Q98ImageButton imageButton;
    FakeSpinnerButton periodSpinner;
    FakeSpinnerButton compareSpinner;
    private Context context;
    /**
     * Starts as an empty list, never null.
     */
    private List<String> codeList = new ArrayList<String>();
    FinancialStatements statement;

    /**
     * The switches in this file match these constants by name only; no ordinal is read here.
     */
    public static enum StatementType {
        Balance_Sheet, Combine_Balance_Sheet ,Income_Statement,  Combine_Income_Statement, ACC_Combine_Income_Statement,
        ACC_Income_Statement, CashFlows, Combine_CashFlows, ACC_Combine_CashFlows,ACC_CashFlows, Key_Ratios, Combine_Key_Ratios,
        ACC_Combine_Key_Ratios, ACC_Key_Ratios

    }

    interface SelectionListener {
        void onSelected (int index);
    }

    class RowHolder {
        int position;
        MarqueeTextView titleView;
        FontFitTextView valueText;
        FontFitTextView changeView;
        FakeSpinnerButton spinner;
        ViewGroup container;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        Button actionButton;
        TextView labelText;
    }
    /**
     * Reads from getCashFlowStatement's items, counting back from the end, so quarter 0 is the
     * last item. Example: with 8 items, quarter 2 reads index 5. This method checks no bounds, so
     * quarter must be in 0..size-1 or get throws. The value is divided in float, so 2,500,000
     * becomes 2.5. Any stockId outside 0..15 returns "----".
     */
    private String getBalanceSheetValue(int quarter, int stockId, FinancialStatements statement) {
        String text = "----";
        BalanceSheetItem item = statement.getCashFlowStatement().getItems().get(statement.getCashFlowStatement().getItems().size() - quarter - 1);

        switch (stockId) {
            case 0:
                text = PriceFormatter.formatAmount(item.getRow0() / 1E06F);
                break;
            case 1:
                text = PriceFormatter.formatAmount(item.getRow1() / 1E06F);
                break;
            case 2:
                text = PriceFormatter.formatAmount(item.getRow2() / 1E06F);
                break;
            case 3:
                text = PriceFormatter.formatAmount(item.getRow3() / 1E06F);
                break;
            case 4:
                text = PriceFormatter.formatAmount(item.getRow4() / 1E06F);
                break;
            case 5:
                text = PriceFormatter.formatAmount(item.getRow5() / 1E06F);
                break;
            case 6:
                text = PriceFormatter.formatAmount(item.getRow6() / 1E06F);
                break;
            case 7:
                text = PriceFormatter.formatAmount(item.getRow7() / 1E06F);
                break;
            case 8:
                text = PriceFormatter.formatAmount(item.getRow8() / 1E06F);
                break;
            case 9:
                text = PriceFormatter.formatAmount(item.getRow9() / 1E06F);
                break;
            case 10:
                text = PriceFormatter.formatAmount(item.getRow10() / 1E06F);
                break;
            case 11:
                text = PriceFormatter.formatAmount(item.getRow11() / 1E06F);
                break;
            case 12:
                text = PriceFormatter.formatAmount(item.getRow12() / 1E06F);
                break;
            case 13:
                text = PriceFormatter.formatAmount(item.getRow13() / 1E06F);
                break;
            case 14:
                text = PriceFormatter.formatAmount(item.getRow14() / 1E06F);
                break;
            case 15:
                text = PriceFormatter.formatAmount(item.getRow15() / 1E06F);
                break;
        }
        return text;
    }

    /**
     * A null statement gives "----". Every statement type takes the same path. The size check is
     * made on the ratio items list, which is the same list getCashFlowValue indexes, so quarter is
     * always in range when it is called.
     */
    private String getBalanceSheetCell(int quarter, int stockId, FinancialStatements statement, StatementType statementType) {
        if (statement == null) {
            return "----";
        } else {
            switch (statementType) {

                case Balance_Sheet:
                    if (statement.getRatioItems().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getCashFlowValue(quarter, stockId, statement);

                default:
                    if (statement.getRatioItems().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getCashFlowValue(quarter, stockId, statement);
            }
        }

    }
    /**
     * Indexes ratio items from the end, with quarter 0 as the last item. The caller must ensure
     * quarter is less than the list size. Division by 1E06 runs in double and is narrowed to float
     * for formatAmount. Any stockId outside 0..15 returns "----".
     */
    private String getCashFlowValue(int quarter, int stockId, FinancialStatements statement){
        String text = "----";
        CashFlowItem item = statement.getRatioItems().getItems().get(statement.getRatioItems().getItems().size() - quarter - 1);
        switch (stockId) {
            case 0:
                text = PriceFormatter.formatAmount((float) (item.getRow0() / 1E06));
                break;
            case 1:
                text = PriceFormatter.formatAmount((float) (item.getRow1() / 1E06));
                break;
            case 2:
                text = PriceFormatter.formatAmount((float) (item.getRow2() / 1E06));
                break;
            case 3:
                text = PriceFormatter.formatAmount((float) (item.getRow3() / 1E06));
                break;
            case 4:
                text = PriceFormatter.formatAmount((float) (item.getRow4() / 1E06));
                break;
            case 5:
                text = PriceFormatter.formatAmount((float) (item.getRow5() / 1E06));
                break;
            case 6:
                text = PriceFormatter.formatAmount((float) (item.getRow6() / 1E06));
                break;
            case 7:
                text = PriceFormatter.formatAmount((float) (item.getRow7() / 1E06));
                break;
            case 8:
                text = PriceFormatter.formatAmount((float) (item.getRow8() / 1E06));
                break;
            case 9:
                text = PriceFormatter.formatAmount((float) (item.getRow9() / 1E06));
                break;
            case 10:
                text = PriceFormatter.formatAmount((float) (item.getRow10() / 1E06));
                break;
            case 11:
                text = PriceFormatter.formatAmount((float) (item.getRow11() / 1E06));
                break;
            case 12:
                text = PriceFormatter.formatAmount((float) (item.getRow12() / 1E06));
                break;
            case 13:
                text = PriceFormatter.formatAmount((float) (item.getRow13() / 1E06));
                break;
            case 14:
                text = PriceFormatter.formatAmount((float) (item.getRow14() / 1E06));
                break;
            case 15:
                text = PriceFormatter.formatAmount((float) (item.getRow15() / 1E06));
                break;
        }
        return text;
    }
    /**
     * A null statement gives "----". The bound is checked on the US balance sheet items, which is
     * the list getKeyRatioValue indexes. Every statement type takes the same path.
     */
    private String getCashFlowCell(int quarter, int stockId, FinancialStatements statement, StatementType statementType) {
        if (statement == null) {
            return "----";
        } else {
            switch (statementType) {

                case Balance_Sheet:
                    if (statement.getUsBalanceSheet().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getKeyRatioValue(quarter, stockId, statement);

                default:
                    if (statement.getUsBalanceSheet().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getKeyRatioValue(quarter, stockId, statement);
            }
        }

    }
    /**
     * Indexes the US balance sheet items from the end, with quarter 0 as the last item. This
     * method has 30 rows, so stockId 0..29 is valid; anything else returns "----".
     */
    private String getKeyRatioValue(int quarter, int stockId, FinancialStatements statement) {
        String text = "----";
        AdjustedBalanceSheetItem item = statement.getUsBalanceSheet().getItems().get(statement.getUsBalanceSheet().getItems().size() - quarter - 1);
        switch (stockId) {
            case 0:
                text = PriceFormatter.formatAmount((float) (item.getRow0() / 1E06));
                break;
            case 1:
                text = PriceFormatter.formatAmount((float) (item.getRow1() / 1E06));
                break;
            case 2:
                text = PriceFormatter.formatAmount((float) (item.getRow2() / 1E06));
                break;
            case 3:
                text = PriceFormatter.formatAmount((float) (item.getRow3() / 1E06));
                break;
            case 4:
                text = PriceFormatter.formatAmount((float) (item.getRow4() / 1E06));
                break;
            case 5:
                text = PriceFormatter.formatAmount((float) (item.getRow5() / 1E06));
                break;
            case 6:
                text = PriceFormatter.formatAmount((float) (item.getRow6() / 1E06));
                break;
            case 7:
                text = PriceFormatter.formatAmount((float) (item.getRow7() / 1E06));
                break;
            case 8:
                text = PriceFormatter.formatAmount((float) (item.getRow8() / 1E06));
                break;
            case 9:
                text = PriceFormatter.formatAmount((float) (item.getRow9() / 1E06));
                break;
            case 10:
                text = PriceFormatter.formatAmount((float) (item.getRow10() / 1E06));
                break;
            case 11:
                text = PriceFormatter.formatAmount((float) (item.getRow11() / 1E06));
                break;
            case 12:
                text = PriceFormatter.formatAmount((float) (item.getRow12() / 1E06));
                break;
            case 13:
                text = PriceFormatter.formatAmount((float) (item.getRow13() / 1E06));
                break;
            case 14:
                text = PriceFormatter.formatAmount((float) (item.getRow14() / 1E06));
                break;
            case 15:
                text = PriceFormatter.formatAmount((float) (item.getRow15() / 1E06));
                break;
            case 16:
                text = PriceFormatter.formatAmount((float) (item.getRow16() / 1E06));
                break;
            case 17:
                text = PriceFormatter.formatAmount((float) (item.getRow17() / 1E06));
                break;
            case 18:
                text = PriceFormatter.formatAmount((float) (item.getRow18() / 1E06));
                break;
            case 19:
                text = PriceFormatter.formatAmount((float) (item.getRow19() / 1E06));
                break;
            case 20:
                text = PriceFormatter.formatAmount((float) (item.getRow20() / 1E06));
                break;
            case 21:
                text = PriceFormatter.formatAmount((float) (item.getRow21() / 1E06));
                break;
            case 22:
                text = PriceFormatter.formatAmount((float) (item.getRow22() / 1E06));
                break;
            case 23:
                text = PriceFormatter.formatAmount((float) (item.getRow23() / 1E06));
                break;
            case 24:
                text = PriceFormatter.formatAmount((float) (item.getRow24() / 1E06));
                break;
            case 25:
                text = PriceFormatter.formatAmount((float) (item.getRow25() / 1E06));
                break;
            case 26:
                text = PriceFormatter.formatAmount((float) (item.getRow26() / 1E06));
                break;
            case 27:
                text = PriceFormatter.formatAmount((float) (item.getRow27() / 1E06));
                break;
            case 28:
                text = PriceFormatter.formatAmount((float) (item.getRow28() / 1E06));
                break;
            case 29:
                text = PriceFormatter.formatAmount((float) (item.getRow29() / 1E06));
                break;
        }
        return text;
    }
    /**
     * A null statement gives "----". The two combined types check the combined income list, while
     * ACC_Income_Statement checks the plain income list. Every other type, including the balance
     * sheet, cash flow and ratio types, is bounded and computed as Income_Statement.
     */
    private String getStatementCell(int quarter, int stockId, FinancialStatements statement, StatementType statementType) {
        if (statement == null) {
            return "----";
        } else {
            switch (statementType) {

                case Income_Statement:
                    if (statement.getIncomeStatement().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getQuarterlyIncomeValue(quarter, stockId, statement);

                case  Combine_Income_Statement:
                    if (statement.getCombinedIncomeStatement().getItems().size() <= quarter) {
                        return "----";
                    }
                    return formatBalanceCell(quarter,stockId,statement);

                case  ACC_Combine_Income_Statement:
                    if (statement.getCombinedIncomeStatement().getItems().size() <= quarter) {
                        return "----";
                    }
                    return formatSummaryCell(quarter,stockId, statement);

                case ACC_Income_Statement:
                    if (statement.getIncomeStatement().getItems().size() <= quarter) {
                        return "----";
                    }
                    return formatMetricCell(quarter,stockId, statement);
                default:
                    if (statement.getIncomeStatement().getItems().size() <= quarter) {
                        return "----";
                    }
                    return getQuarterlyIncomeValue(quarter, stockId, statement);

            }
        }
    }
    /**
     * Returns the amount for one quarter. Items count back from the end of the income list, so
     * quarter 0 is the last item. Rows 0 to 13 show this item minus the nearest earlier item from
     * the same ROC year with a lower quarter. Example: 30,000,000 in this item and 18,000,000 in
     * the earlier one show as 30.0 - 18.0 = 12.0. Any stockId outside 0..15 returns "----".
     */
    private String getQuarterlyIncomeValue(int quarter, int stockId, FinancialStatements statement){
        String text = "----";
        IncomeStatementItem lastItem =  statement.getIncomeStatement().getItems().get(statement.getIncomeStatement().getItems().size() - quarter - 1);
        int lastYear = Integer.parseInt(PriceFormatter.formatDate(lastItem.getDate(), PriceFormatter.DateFormat.ROC_Y));
        // Only the character at index 1 of the Q text is parsed. That text must be at least two
        // characters long with a digit there, or substring or parseInt throws. The same holds at
        // the matching line inside the loop.
        int lastQuarter = Integer.parseInt(PriceFormatter.formatDate(lastItem.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
        // month is packed into bits 5..8 of the date
        int lastMonth = toQuarter((lastItem.getDate() >> 5) & 0xF);

        //find the previous item for calculate quarter
        IncomeStatementItem item = null;
        // The search starts at lastItem itself, which never matches because its quarter is not
        // lower than lastQuarter, and then walks toward index 0. If it reaches -1 without a match,
        // item stays null. Unless lastMonth is already 1, every differenced row then shows "----".
        int yearIndex = statement.getIncomeStatement().getItems().size() - quarter - 1;
        while(yearIndex >=0)
        {
            String year = PriceFormatter.formatDate(statement.getIncomeStatement().getItems().get(yearIndex).getDate(), PriceFormatter.DateFormat.ROC_Y);
            String quarterStr = PriceFormatter.formatDate(statement.getIncomeStatement().getItems().get(yearIndex).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
            // Reaching an item from an earlier year means this year has no earlier quarter, so
            // lastMonth is forced to 1 and the raw value is shown. The equal-year test compares
            // text, so it matches only when ROC_Y yields exactly the digits of String.valueOf of
            // the parsed year.
            if (Integer.parseInt(year) < lastYear) {
                lastMonth = 1;
                break;
            } else if (year.equals(String.valueOf(lastYear)) && Integer.parseInt(quarterStr) < lastQuarter) {
                item = statement.getIncomeStatement().getItems().get(yearIndex);
                break;
            }
            yearIndex = yearIndex - 1;
        }

        switch (stockId) {
            case 0:
                // lastMonth equal to 1, whether returned by toQuarter or set by the loop, shows
                // lastItem's value unchanged. If the earlier item holds NaN for a row, the
                // unchanged value is shown as well, so a missing earlier figure never turns the
                // result into NaN.
                if (lastMonth == 1) {
                    text = PriceFormatter.formatAmount(lastItem.getRow0() / 1E06F);
                } else if (item != null) {
                    if (Float.isNaN(item.getRow0())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow0() / 1E06F);
                    } else {
                        // Both amounts are scaled to millions and passed through roundAmount
                        // before they are subtracted. Row 13 below skips both the scaling and the
                        // rounding.
                        float value = PriceFormatter.roundAmount(lastItem.getRow0() / 1E06F) - PriceFormatter.roundAmount(item.getRow0() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 1:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow1() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow1())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow1() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow1() / 1E06F) - PriceFormatter.roundAmount(item.getRow1() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 2:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow2() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow2())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow2() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow2() / 1E06F) - PriceFormatter.roundAmount(item.getRow2() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 3:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow3() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow3())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow3() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow3() / 1E06F) - PriceFormatter.roundAmount(item.getRow3() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 4:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow4() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow4())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow4() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow4() / 1E06F) - PriceFormatter.roundAmount(item.getRow4() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 5:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow5() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow5())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow5() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow5() / 1E06F) - PriceFormatter.roundAmount(item.getRow5() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 6:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow6() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow6())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow6() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow6() / 1E06F) - PriceFormatter.roundAmount(item.getRow6() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 7:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow7() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow7())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow7() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow7() / 1E06F) - PriceFormatter.roundAmount(item.getRow7() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 8:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow8() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow8())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow8() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow8() / 1E06F) - PriceFormatter.roundAmount(item.getRow8() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 9:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow9() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow9())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow9() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow9() / 1E06F) - PriceFormatter.roundAmount(item.getRow9() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 10:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow10() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow10())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow10() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow10() / 1E06F) - PriceFormatter.roundAmount(item.getRow10() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 11:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow11() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow11())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow11() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow11() / 1E06F) - PriceFormatter.roundAmount(item.getRow11() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            case 12:
                if (lastMonth == 1)
                    text = PriceFormatter.formatAmount(lastItem.getRow12() / 1E06F);


                else if (item != null) {
                    if (Float.isNaN(item.getRow12())) {
                        text = PriceFormatter.formatAmount(lastItem.getRow12() / 1E06F);
                    } else {
                        float value = PriceFormatter.roundAmount(lastItem.getRow12() / 1E06F) - PriceFormatter.roundAmount(item.getRow12() / 1E06F);
                        text = PriceFormatter.formatAmount(value);
                    }
                }
                break;
            // Row 13 is formatted with formatNumber in its own units, not in millions, and its
            // difference is taken on the raw floats.
            case 13:
                if (lastMonth == 1)
                    text = PriceFormatter.formatNumber(lastItem.getRow13());


                else if (item != null) {
                    if (Float.isNaN(item.getRow13())) {
                        text = PriceFormatter.formatNumber(lastItem.getRow13());
                    } else {
                        float value = lastItem.getRow13() - item.getRow13();
                        text = PriceFormatter.formatNumber(value);
                    }
                }
                break;

            // Row 14 is never differenced. It uses currentQuote's price type, so currentQuote must
            // be set before this row is drawn or the call throws a NullPointerException.
            case 14:


                text = PriceFormatter.formatPrice(currentQuote.getPriceType(), lastItem.getRow14());


                break;
            // Row 15 is the ratio of row 14 to row 13 from lastItem alone. A ratio of 0/0 or NaN
            // input gives NaN, and a nonzero value over zero gives an infinity. Both show "----".
            case 15:
                if ((!Float.isNaN(lastItem.getRow14() / (lastItem.getRow13())))
                        && !(Float.isInfinite(lastItem.getRow14() / (lastItem.getRow13())))) {
                    if (lastItem.getRow14() / (lastItem.getRow13()) >= 0) {

                        // Math.floor truncates toward negative infinity at two decimals. For
                        // example, 12.3456 becomes 12.34 and -1.234 becomes -1.24. String.format
                        // uses the default locale, so the decimal separator follows the device.
                        text = String
                                .format("%.2f",
                                        Math.floor(lastItem.getRow14()
                                                / (lastItem.getRow13()) * 100) / 100);
                    } else {

                        text =  String
                                .format("%.2f",
                                        Math.floor(lastItem.getRow14()
                                                / (lastItem.getRow13()) * 100) / 100);
                    }

                } else {
                    text =  "----";
                }
                break;
        }
        return text;
    }

}
