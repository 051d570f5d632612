package com.quadetec.android.quadetec.ui.fundamental;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.financial.FinancialStatements;
import com.quadetec.android.quadetec.data.financial.FinancialStatements.AdjustedKeyRatios.AdjustedKeyRatioItem;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;

public class FundamentalView2 extends LinearLayout {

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

    /**
     * Placeholder shown for every cell that has no value: null statements, a row past the end of
     * the list, an unknown column, or a NaN in the two-decimal columns.
     */
    private static final String NT = "----";

    FakeSpinnerButton compareSpinner;
    RelativeLayout headerLayout;


    TextView headerText,footerText;


    private String formatCell4(int srcRow, int col, FinancialStatements f) {
        if (f == null) return NT;
        // Rows at or past the list size get the placeholder, so that revRow below is never above
        // the last index. With 5 items, srcRow 0 reads index 4.
        if (f.getAdjustedKeyRatios().getItems().size() <= srcRow) return NT;
        // rows are counted from the end of the list
        int revRow = f.getAdjustedKeyRatios().getItems().size() - srcRow - 1;
        AdjustedKeyRatioItem kr = f.getAdjustedKeyRatios().getItems().get(revRow);
        switch (col) {
            case 0:
                // Percent columns hold ratios, so 0.125 is shown as 12.5 percent.
                return PriceFormatter.formatPercent(kr.getColumn0() * 100.0D, true, true);
            case 1:
                return PriceFormatter.formatPercent(kr.getColumn1() * 100.0D, true, true);
            case 2:
                return PriceFormatter.formatPercent(kr.getColumn2() * 100.0D, true, true);
            case 3:
                return PriceFormatter.formatPercent(kr.getColumn3() * 100.0D, true, true);
            case 4:
                // Columns 4 and 9 to 12 print as plain two-decimal numbers with the default
                // locale.
                return Double.isNaN(kr.getColumn4()) ? NT : String.format("%.2f", kr.getColumn4());
            case 5:
                return PriceFormatter.formatPercent(kr.getColumn5() * 100.0D, true, true);
            case 6:
                // Amounts are shown in millions, so 2,500,000 becomes 2.5.
                return PriceFormatter.formatAmount((float) (kr.getColumn6() / 1000000.0D));
            case 7:
                return PriceFormatter.formatNumber((float) kr.getColumn7());
            case 8:
                return PriceFormatter.formatPercent(kr.getColumn8() * 100.0D, true, true);
            case 9:
                return Double.isNaN(kr.getColumn9()) ? NT : String.format("%.2f", kr.getColumn9());
            case 10:
                return Double.isNaN(kr.getColumn10()) ? NT : String.format("%.2f", kr.getColumn10());
            case 11:
                return Double.isNaN(kr.getColumn11()) ? NT : String.format("%.2f", kr.getColumn11());
            case 12:
                return Double.isNaN(kr.getColumn12()) ? NT : String.format("%.2f", kr.getColumn12());
            case 13:
                return PriceFormatter.formatAmount((float) (kr.getColumn13() / 1000000.0D));
            case 14:
                return PriceFormatter.formatAmount((float) (kr.getColumn14() / 1000000.0D));
            default:
                return NT;
        }
    }

    private String getCellText(int srcRow, int col, FinancialStatements f, StatementType statementType) {
        if (f == null) return NT;
        // Every type except ACC_Key_Ratios goes through formatMetric. The row bound is checked
        // against getKeyRatios here, not getAdjustedKeyRatios.
        switch (statementType) {
            case Key_Ratios:
                return f.getKeyRatios().getItems().size() <= srcRow ? NT : formatMetric(srcRow, col, f);
            case ACC_Key_Ratios:
                return f.getKeyRatios().getItems().size() <= srcRow ? NT : formatCell5(srcRow, col, f);
            default:
                return f.getKeyRatios().getItems().size() <= srcRow ? NT : formatMetric(srcRow, col, f);
        }
    }



}
