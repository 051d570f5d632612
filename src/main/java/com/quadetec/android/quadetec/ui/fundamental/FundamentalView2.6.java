package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheet.BalanceEntry;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.IncomeStatement.IncomeStatementItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.UsIncomeStatement.AdjustedIncomeStatementItem;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import java.util.List;

// View showing financial statement tables; formats each cell's text from the statement data.
public class FundamentalView2 extends LinearLayout {
    /**
     * Static, so one quote is shared by every instance. Its price format drives column 14 in all
     * the formatters.
     */
    public static PortfolioEntry currentQuote;
    private static int savedIndex;
    FinancialStatements currentStatements;
    ListView listView;
    MainButton leftButton;
    MainButton rightButton;
    Q98ImageButton imageButton;
    FakeSpinnerButton firstSpinner;
    private Context context;
    private final FundamentalController controller;
    View contentView;
    FakeSpinnerButton secondSpinner;

    interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    class ViewHolder {
        MarqueeTextView titleView;
        FontFitTextView valueView;
        FontFitTextView changeView;
        LinearLayout firstRow;
        LinearLayout secondRow;
        Button button;
        TextView labelView;
        ViewGroup container;
        FakeSpinnerButton spinner;
        int position;
    }

    /**
     * In the formatters shown, only Income_Statement and ACC_Income_Statement pick a different
     * path; every other type takes the default branch.
     */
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

    // Shows the difference from the previous entry of the same year, or the raw value
    // when the entry is the first period of its year.
    private String formatBalanceCell(int row, int column,
            FinancialStatements statements) {
        // Divides by 1E06F so that amounts in columns 0 to 12 are shown in millions.
        int size = statements.getBalanceSheet().getEntries()
                .size();
        List<BalanceEntry> list = statements
                .getBalanceSheet().getEntries();
        int tmpQuarter = 0;
        int currentSeason = 0;
        int currentYear = 0;
        BalanceEntry entry;
        BalanceEntry last = null;
        
        // Row 0 maps to the last entry, so rows count back from the newest period. Row must be
        // below the entry count, because the list read here is not bounds-checked.
        entry = list.get(size - row - 1);
        // Seeds tmpQuarter from the four bits starting at bit 5 of the packed date. If toQuarter
        // yields 1, the raw value is shown even when an earlier entry of the same year exists.
        tmpQuarter = toQuarter((entry.getDate() >> 5) & 0xF);
        String tmpYear = PriceFormatter.formatDate(
                entry.getDate(), DateFormat.ROC_Y);
        currentYear = Integer.parseInt(tmpYear);
        // Takes the single character at index 1 of the quarter text. It must be a digit, or
        // parseInt throws.
        String tmpSeason = PriceFormatter
                .formatDate(entry.getDate(), DateFormat.Q)
                .substring(1, 2);
        currentSeason = Integer.parseInt(tmpSeason);
        
        // Walks from the entry toward lower indices, so the list must be sorted oldest first. The
        // first step looks at the entry itself; its season is not lower than its own, so it never
        // matches and the walk moves on.
        for (int i = size - row - 1; i >= 0; i--) {
            tmpYear = PriceFormatter
                    .formatDate((list.get(i)).getDate(),
                            DateFormat.ROC_Y);
            tmpSeason = PriceFormatter
                    .formatDate((list.get(i)).getDate(),
                            DateFormat.Q)
                    .substring(1, 2);
            // An older year reached before any earlier season of the same year means the entry is
            // the first period of its year. Setting tmpQuarter to 1 makes every differencing
            // column show the raw value.
            if (Integer.parseInt(tmpYear) < currentYear) {
                tmpQuarter = 1;
                break;
            }
            // The nearest earlier season of the same year becomes the base for the difference. If
            // the walk ends without a match, tmpQuarter keeps the value from toQuarter, and last
            // stays null.
            if (tmpYear.equals(String.valueOf(currentYear))
                    && Integer.parseInt(tmpSeason) < currentSeason) {
                last = (list.get(i));
                break;
            }
        }
        
        switch (column) {
        case 0:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn0()
                        / 1E06F);
            } else {
                if (last != null) {
                    // A NaN in the earlier period would make the difference NaN, so the entry's
                    // own value is shown instead.
                    if (Float.isNaN(last.getColumn0())) {
                        return PriceFormatter.formatAmount(entry.getColumn0()
                                / 1E06F);
                    }
                    // Example: 1,800,000,000 now and 1,200,000,000 in the earlier season of the
                    // same year show as 1800 - 1200 = 600. Each side goes through roundAmount
                    // before subtracting, so the difference is taken between rounded figures
                    // rather than raw floats.
                    return PriceFormatter.formatAmount(PriceFormatter.roundAmount(entry.getColumn0()
                            / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn0()
                                    / 1E06F));
                }
                // Not the first period of its year, but no earlier season of that year was found,
                // so there is nothing to subtract.
                return "----";
            }
        case 1:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn1()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn1())) {
                        return PriceFormatter.formatAmount(entry.getColumn1()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn1()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn1()
                                    / 1E06F));
                }
                return "----";
            }
        case 2:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn2()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn2())) {
                        return PriceFormatter.formatAmount(entry.getColumn2()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn2()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn2()
                                    / 1E06F));
                }
                return "----";
            }
        case 3:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn3()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn3())) {
                        return PriceFormatter.formatAmount(entry.getColumn3()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn3()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn3()
                                    / 1E06F));
                }
                return "----";
            }
        case 4:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn4()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn4())) {
                        return PriceFormatter.formatAmount(entry.getColumn4()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn4()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn4()
                                    / 1E06F));
                }
                return "----";
            }
        case 5:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn5()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn5())) {
                        return PriceFormatter.formatAmount(entry.getColumn5()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn5()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn5()
                                    / 1E06F));
                }
                return "----";
            }
        case 6:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn6()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn6())) {
                        return PriceFormatter.formatAmount(entry.getColumn6()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn6()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn6()
                                    / 1E06F));
                }
                return "----";
            }
        case 7:
            if (tmpQuarter == 1) {

                return PriceFormatter.formatAmount(entry.getColumn7()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn7())) {
                        return PriceFormatter.formatAmount(entry.getColumn7()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn7()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn7()
                                    / 1E06F));
                }
                return "----";
            }
        case 8:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn8()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn8())) {
                        return PriceFormatter.formatAmount(entry.getColumn8()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn8()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn8()
                                    / 1E06F));
                }
                return "----";
            }
        case 9:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn9()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn9())) {
                        return PriceFormatter.formatAmount(entry.getColumn9()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn9()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn9()
                                    / 1E06F));
                }
                return "----";
            }
        case 10:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn10()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn10())) {
                        return PriceFormatter.formatAmount(entry.getColumn10()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn10()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn10()
                                    / 1E06F));
                }
                return "----";
            }
        case 11:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn11()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn11())) {
                        return PriceFormatter.formatAmount(entry.getColumn11()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn11()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn11()
                                    / 1E06F));
                }
                return "----";
            }
        case 12:
            if (tmpQuarter == 1) {
                return PriceFormatter.formatAmount(entry.getColumn12()
                        / 1E06F);
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn12())) {
                        return PriceFormatter.formatAmount(entry.getColumn12()
                                / 1E06F);
                    }
                    return PriceFormatter.formatAmount(PriceFormatter
                            .roundAmount(entry.getColumn12()
                                    / 1E06F)
                            - PriceFormatter.roundAmount(last.getColumn12()
                                    / 1E06F));
                }
                return "----";
            }
        case 13:
            if (tmpQuarter == 1) {

                return PriceFormatter.formatNumber(entry.getColumn13());
            } else {
                if (last != null) {
                    if (Float.isNaN(last.getColumn13())) {
                        return PriceFormatter.formatNumber(entry.getColumn13());
                    }
                    // Column 13 is neither scaled to millions nor rounded before subtracting,
                    // unlike columns 0 to 12.
                    return PriceFormatter.formatNumber(entry.getColumn13()
                            - last.getColumn13());
                }
                return "----";
            }
        case 14:
            // Column 14 always shows the entry's own value, even for later periods. The static
            // currentQuote must be set before this column is drawn, or getPriceFormat is called on
            // null.
            return PriceFormatter.formatPrice(
                    currentQuote.getPriceFormat(), entry.getColumn14());
        case 15:
            // Column 15 is column 14 divided by column 13 for this entry alone. A zero divisor
            // gives infinity, and 0/0 or a NaN input gives NaN; both show "----".
            if (!Float.isNaN(entry.getColumn14()
                    / entry.getColumn13())
                    && !Float.isInfinite(entry.getColumn14()
                            / entry.getColumn13())) {
                if ((entry.getColumn14() / entry.getColumn13()) >= 0) {
                    // Floors to two decimals: 12.347 shows as 12.34 and -1.231 as -1.24. Negatives
                    // therefore move away from zero. %.2f uses the default locale's decimal
                    // separator.
                    return String.format("%.2f",
                        Math.floor((entry.getColumn14() / entry.getColumn13()) * 100) / 100);
                } else {
                    return String.format("%.2f",
                        Math.floor((entry.getColumn14() / entry.getColumn13()) * 100) / 100);
                }
            }
            return "----";
        }
        // Columns outside 0 to 15 show the placeholder.
        return "----";
    }

    /**
     * Same column layout as formatBalanceCell, but every column shows the entry's own value with
     * no differencing. Row must be below the balance sheet entry count.
     */
    private String formatSummaryCell(int row, int column, FinancialStatements statements) {
        
        int size = statements.getBalanceSheet().getEntries()
                .size();
        List<BalanceEntry> list = statements
                .getBalanceSheet().getEntries();
        BalanceEntry entry;
        
        entry = list.get(size - row - 1);
        
        switch (column) {
        case 0:
            return PriceFormatter.formatAmount(entry.getColumn0()
                    / 1E06F);

        case 1:
            return PriceFormatter.formatAmount(entry.getColumn1()
                    / 1E06F);
            
        case 2:
            return PriceFormatter.formatAmount(entry.getColumn2()
                    / 1E06F);
            
        case 3:
            return PriceFormatter.formatAmount(entry.getColumn3()
                    / 1E06F);

        case 4:
            return PriceFormatter.formatAmount(entry.getColumn4()
                    / 1E06F);
            
        case 5:
            return PriceFormatter.formatAmount(entry.getColumn5()
                    / 1E06F);
        
        case 6:
            return PriceFormatter.formatAmount(entry.getColumn6()
                    / 1E06F);

        case 7:
            return PriceFormatter.formatAmount(entry.getColumn7()
                    / 1E06F);
        case 8:
            return PriceFormatter.formatAmount(entry.getColumn8()
                    / 1E06F);
        case 9:
            return PriceFormatter.formatAmount(entry.getColumn9()
                    / 1E06F);
        case 10:
            return PriceFormatter.formatAmount(entry.getColumn10()
                    / 1E06F);
        case 11:
            return PriceFormatter.formatAmount(entry.getColumn11()
                    / 1E06F);
        case 12:
            return PriceFormatter.formatAmount(entry.getColumn12()
                    / 1E06F);
        case 13:
            return PriceFormatter.formatNumber(entry.getColumn13());
        case 14:
            return PriceFormatter.formatPrice(
                    currentQuote.getPriceFormat(), entry.getColumn14());
        case 15:
            if (!Float.isNaN(entry.getColumn14()
                    / entry.getColumn13())
                    && !Float.isInfinite(entry.getColumn14()
                            / entry.getColumn13())) {
                if ((entry.getColumn14() / entry.getColumn13()) >= 0) {
                    return String.format("%.2f",
                        Math.floor((entry.getColumn14() / entry.getColumn13()) * 100) / 100);
                } else {
                    return String.format("%.2f",
                        Math.floor((entry.getColumn14() / entry.getColumn13()) * 100) / 100);
                }
            }
            return "----";
        }
        return "----";
    }
    
    /**
     * Same column layout, read from the income statement entries. Row 0 is the last entry, and row
     * must be below the entry count.
     */
    private String formatMetricCell(int row, int column, FinancialStatements statements) {
        
        int size = statements.getIncomeStatement().getEntries()
                .size();
        List<IncomeStatementItem> list = statements
                .getIncomeStatement().getEntries();
        IncomeStatementItem item;
        
        item = list.get(size - row - 1);
        switch (column) {
        case 0:
            return PriceFormatter.formatAmount(item.getColumn0()
                    / 1E06F);
        case 1:

            return PriceFormatter.formatAmount(item.getColumn1()
                    / 1E06F);
        case 2:

            return PriceFormatter.formatAmount(item.getColumn2()
                    / 1E06F);
        case 3:

            return PriceFormatter.formatAmount(item.getColumn3()
                    / 1E06F);

        case 4:

            return PriceFormatter.formatAmount(item.getColumn4()
                    / 1E06F);
        case 5:

            return PriceFormatter.formatAmount(item.getColumn5()
                    / 1E06F);
        case 6:

            return PriceFormatter.formatAmount(item.getColumn6()
                    / 1E06F);
        case 7:

            return PriceFormatter.formatAmount(item.getColumn7()
                    / 1E06F);
        case 8:

            return PriceFormatter.formatAmount(item.getColumn8()
                    / 1E06F);
        case 9:

            return PriceFormatter.formatAmount(item.getColumn9()
                    / 1E06F);
        case 10:

            return PriceFormatter.formatAmount(item.getColumn10()
                    / 1E06F);
        case 11:

            return PriceFormatter.formatAmount(item.getColumn11()
                    / 1E06F);
        case 12:

            return PriceFormatter.formatAmount(item.getColumn12()
                    / 1E06F);
        case 13:

            // Column 13 is shown as a plain number, not in millions.
            return PriceFormatter.formatNumber(item.getColumn13());
        case 14:
            return PriceFormatter.formatPrice(
                    currentQuote.getPriceFormat(), item.getColumn14());
        // Column 15 is the ratio of column 14 to column 13, floored to two decimals. A NaN or
        // infinite ratio shows "----".
        case 15:
            if (!Float.isNaN(item.getColumn14()
                    / item.getColumn13())
                    && !Float.isInfinite(item.getColumn14()
                            / item.getColumn13())) {
                if ((item.getColumn14() / item.getColumn13()) >= 0) {
                    return String.format("%.2f",
                        Math.floor((item.getColumn14() / item.getColumn13()) * 100) / 100);
                } else {
                    return String.format("%.2f",
                        Math.floor((item.getColumn14() / item.getColumn13()) * 100) / 100);
                }
            }
            return "----";
        default:
            return "----";
        }
    }
    
    /**
     * Returns "----" for null statements, or for a row at or beyond the adjusted income entry
     * count. This is the count that formatCashFlowCell indexes into, so in-range rows cannot throw
     * there. Every statement type takes the same path.
     */
    private String getReportValue(int row, int column, FinancialStatements statements, StatementType type) {
        if (statements == null) {
            return "----";
        }
        switch (type) {
        case Income_Statement:
            if (statements.getUsIncomeStatement().getEntries().size() <= row) {
                return "----";
            } else {
                return formatCashFlowCell(row, column, statements);
            }
        default:
            if (statements.getUsIncomeStatement().getEntries().size() <= row) {
                return "----";
            } else {
                return formatCashFlowCell(row, column, statements);
            }
            
        }
    }
    
    /**
     * Reads columns 0 to 18 of the adjusted income entries, scaled to millions; any other column
     * shows "----". Row 0 is the last entry. Callers must keep row below the entry count, as
     * getReportValue does.
     */
    private String formatCashFlowCell(int row, int column,
            FinancialStatements statements) {
        int size = statements.getUsIncomeStatement().getEntries()
                .size();
        List<AdjustedIncomeStatementItem> list = statements
                .getUsIncomeStatement().getEntries();
        AdjustedIncomeStatementItem item;
        
        item = list.get(size - row - 1);
        switch (column) {
        case 0:
            return PriceFormatter.formatAmount((float) (item
                    .getColumn0() / 1E06));
        case 1:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn1() / 1E06));
        case 2:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn2() / 1E06));
        case 3:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn3() / 1E06));

        case 4:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn4() / 1E06));
        case 5:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn5() / 1E06));
        case 6:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn6() / 1E06));
        case 7:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn7() / 1E06));
        case 8:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn8() / 1E06));
        case 9:
            return PriceFormatter.formatAmount((float) (item
                    .getColumn9() / 1E06));
        case 10:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn10() / 1E06));
        case 11:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn11() / 1E06));
        case 12:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn12() / 1E06));
        case 13:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn13() / 1E06));
        case 14:
            return PriceFormatter.formatAmount((float) (item
                    .getColumn14() / 1E06));
        case 15:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn15() / 1E06));
        case 16:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn16() / 1E06));
        case 17:

            return PriceFormatter.formatAmount((float) (item
                    .getColumn17() / 1E06));
        case 18:

            // The cast to float comes before the division here. For the other columns the division
            // is done in double and then cast.
            return PriceFormatter.formatAmount((float) item
                    .getColumn18() / 1E06F);
        default:
            return "----";
        }
    }
    
    /**
     * Returns "----" for null statements, or for a row at or beyond the income summary entry
     * count. Income_Statement goes through formatChangeValue; ACC_Income_Statement and every other
     * type go through formatValue.
     */
    private String getIncomeValue(int row, int column, FinancialStatements statements, StatementType type) {
        if (statements == null) {
            return "----";
        }
        switch (type) {
        case Income_Statement:
            if (statements.getIncomeSummary().getEntries().size() <= row) {
                return "----";
            } else {
                return formatChangeValue(row, column, statements);
            }
        case ACC_Income_Statement:
            if (statements.getIncomeSummary().getEntries().size() <= row) {
                return "----";
            } else {
                return formatValue(row, column, statements);
            }
        default:
            if (statements.getIncomeSummary().getEntries().size() <= row) {
                return "----";
            } else {
                return formatValue(row, column, statements);
            }
            
        }
    }
}
