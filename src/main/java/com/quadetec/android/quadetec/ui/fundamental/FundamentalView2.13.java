package com.quadetec.android.quadetec.ui.fundamental;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import com.quadetec.android.quadetec.data.financial.FinancialStatements;
import com.quadetec.android.quadetec.data.financial.FinancialStatements.BalanceSheet.BalanceEntry;
import com.quadetec.android.quadetec.data.financial.FinancialStatements.CashFlowStatement;
import com.quadetec.android.quadetec.data.financial.FinancialStatements.KeyRatios.CombinedKeyRatioItem;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;

/**
 * View whose getIndicatorText builds the text of one indicator cell from the key-ratio,
 * balance-sheet and cash-flow lists of a FinancialStatements.
 */
public class FundamentalView2 extends LinearLayout {
  
  private Context context;
  FakeSpinnerButton periodSpinner;
  
  CheckBox checkBox;
  
  /**
   * Returns the text for one indicator, or "----" when the data it needs is missing or not finite.
   * The row picks a period counting back from the end of the lists, and col picks the indicator.
   */
  private String getIndicatorText(int row, int col, FinancialStatements data) {
    // All three lists must hold more than row items, which keeps size - row - 1 at 0 or above, and
    // an empty list always yields "----". The row must not be negative, or the index runs past the
    // end.
    if (data.getKeyRatios().getItems().size() <= row 
        || data.getCashFlowStatement().getItems().size() <= row 
        || data.getBalanceSheet().getItems().size() <= row)
      return "----";
    
    // Rows count back from the end of each list, so row 0 is the last item. With 8 items, row 2
    // reads index 5.
    CombinedKeyRatioItem curKeyRation = (CombinedKeyRatioItem) data.getKeyRatios().getItems().get(data.getKeyRatios().getItems().size() - row - 1);
    int curKeyRationYear = Integer.parseInt(PriceFormatter.formatDate(curKeyRation.getDate(), PriceFormatter.DateFormat.ROC_Y));
    // Only the character at index 1 of the quarter text is parsed, so it must be a single digit.
    int curKeyRationQuarter = Integer.parseInt(PriceFormatter.formatDate(curKeyRation.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
    
    BalanceEntry curBalanceData = null;
    // These stay 0 when no entry matches, and the prior-year balance search then looks for year -1
    // and quarter 0.
    int curBalanceYear = 0;
    int curBalanceQuarter = 0;
    
    // entry of the same year and quarter
    int curKeyRatiolIndex = data.getBalanceSheet().getItems().size() - row - 1;
    // This scans down from the same position in the balance sheet and stops at the first entry
    // whose year and quarter match. If none matches, curBalanceData stays null and the columns
    // that need it show "----".
    while (curKeyRatiolIndex >= 0) {
      int tmp_year = Integer.parseInt(PriceFormatter.formatDate(((BalanceEntry) data.getBalanceSheet().getItems().get(curKeyRatiolIndex)).getDate(), PriceFormatter.DateFormat.ROC_Y));
      int tmp_quarter = Integer.parseInt(PriceFormatter.formatDate(((BalanceEntry) data.getBalanceSheet().getItems().get(curKeyRatiolIndex)).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
      
      if (tmp_year == curKeyRationYear && tmp_quarter == curKeyRationQuarter) {
        curBalanceData = (BalanceEntry) data.getBalanceSheet().getItems().get(curKeyRatiolIndex);
        
        curBalanceYear = Integer.parseInt(PriceFormatter.formatDate(curBalanceData.getDate(), PriceFormatter.DateFormat.ROC_Y));
        curBalanceQuarter = Integer.parseInt(PriceFormatter.formatDate(curBalanceData.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
        break;
      }
      
      curKeyRatiolIndex--;
    }
    
    CashFlowStatement.BalanceSheetItem curCashStatementData = null;
    // These stay 0 when no entry matches, and the prior-year cash-flow searches then look for year
    // -1.
    int curCashStatementYear = 0;
    int curCashStatementQuarter = 0;
    
    // entry of the same year and quarter
    int curCashStatementIndex = data.getCashFlowStatement().getItems().size() - row - 1;
    // This scans down from the same position in the cash-flow list and stops at the first entry
    // matching the key-ratio year and quarter.
    while (curCashStatementIndex >= 0) {
      int tmp_year = Integer.parseInt(PriceFormatter.formatDate(((CashFlowStatement.BalanceSheetItem) data.getCashFlowStatement().getItems().get(curCashStatementIndex)).getDate(), PriceFormatter.DateFormat.ROC_Y));
      int tmp_quarter = Integer.parseInt(PriceFormatter.formatDate(((CashFlowStatement.BalanceSheetItem) data.getCashFlowStatement().getItems().get(curCashStatementIndex)).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
      
      if (tmp_year == curKeyRationYear && tmp_quarter == curKeyRationQuarter) {
        curCashStatementData = (CashFlowStatement.BalanceSheetItem) data.getCashFlowStatement().getItems().get(curCashStatementIndex);
   
        curCashStatementYear = Integer.parseInt(PriceFormatter.formatDate(curCashStatementData.getDate(), PriceFormatter.DateFormat.ROC_Y));
        curCashStatementQuarter = Integer.parseInt(PriceFormatter.formatDate(curCashStatementData.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
        break;
      }
      curCashStatementIndex--;
    }
    
    // same quarter of the previous year
    CombinedKeyRatioItem curKeyRatio = null;
    int lastKeyRatiolIndex = data.getKeyRatios().getItems().size() - row - 1;
    // There is no break here, so the scan keeps overwriting and ends on the matching entry with
    // the lowest index at or below the current position.
    while (lastKeyRatiolIndex >= 0) {
      String tmp_year = PriceFormatter.formatDate(((CombinedKeyRatioItem) data.getKeyRatios().getItems().get(lastKeyRatiolIndex)).getDate(), PriceFormatter.DateFormat.ROC_Y);
      String tmp_quarter = PriceFormatter.formatDate(((CombinedKeyRatioItem) data.getKeyRatios().getItems().get(lastKeyRatiolIndex)).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
      
      if (tmp_year.equals(String.valueOf(curKeyRationYear - 1)) && tmp_quarter.equals(String.valueOf(curKeyRationQuarter))) {
        curKeyRatio = (CombinedKeyRatioItem) data.getKeyRatios().getItems().get(lastKeyRatiolIndex);
      }
      lastKeyRatiolIndex--;
    }
    
    // same quarter of the previous year
    CashFlowStatement.BalanceSheetItem curCashFlowData = null;
    
    int curFlowIndex = data.getCashFlowStatement().getItems().size() - row - 1;
    // The year and quarter come from the cash-flow entry found above, not from the key-ratio date.
    while (curFlowIndex >= 0) {
      String tmp_year = PriceFormatter.formatDate(((CashFlowStatement.BalanceSheetItem) data.getCashFlowStatement().getItems().get(curFlowIndex)).getDate(), PriceFormatter.DateFormat.ROC_Y);
      String tmp_quarter = PriceFormatter.formatDate(((CashFlowStatement.BalanceSheetItem) data.getCashFlowStatement().getItems().get(curFlowIndex)).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
      
      if (tmp_year.equals(String.valueOf(curCashStatementYear - 1)) && tmp_quarter.equals(String.valueOf(curCashStatementQuarter))) {
        curCashFlowData = (CashFlowStatement.BalanceSheetItem) data.getCashFlowStatement().getItems().get(curFlowIndex);
      }
      curFlowIndex--;
    }
    
    // first entry of the previous year, whatever its quarter
    CashFlowStatement.BalanceSheetItem lastYearCashStatementData = null;
    
    curCashStatementIndex = data.getCashFlowStatement().getItems().size() - row - 1;
    // This stops at the first hit while scanning down, so it keeps the highest-index entry of the
    // previous year at or below the current position, whatever its quarter.
    while (curCashStatementIndex >= 0) {
      String tmp_year = PriceFormatter.formatDate(((CashFlowStatement.BalanceSheetItem) data.getCashFlowStatement().getItems().get(curCashStatementIndex)).getDate(), PriceFormatter.DateFormat.ROC_Y);
      PriceFormatter.formatDate(((CashFlowStatement.BalanceSheetItem) data.getCashFlowStatement().getItems().get(curCashStatementIndex)).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
      
      if (tmp_year.equals(String.valueOf(curCashStatementYear - 1))) {
        lastYearCashStatementData = (CashFlowStatement.BalanceSheetItem) data.getCashFlowStatement().getItems().get(curCashStatementIndex);
        break;
      }
      curCashStatementIndex--;
    }
    
    // same quarter of the previous year
    BalanceEntry lastBalanceData = null;
    
    // There is no break here, so the match kept is the one with the lowest index at or below the
    // current position.
    lastKeyRatiolIndex = data.getBalanceSheet().getItems().size() - row - 1;
    while (lastKeyRatiolIndex >= 0) {
      String tmp_year = PriceFormatter.formatDate(((BalanceEntry) data.getBalanceSheet().getItems().get(lastKeyRatiolIndex)).getDate(), PriceFormatter.DateFormat.ROC_Y);
      String tmp_quarter = PriceFormatter.formatDate(((BalanceEntry) data.getBalanceSheet().getItems().get(lastKeyRatiolIndex)).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
      
      if (tmp_year.equals(String.valueOf(curBalanceYear - 1)) && tmp_quarter.equals(String.valueOf(curBalanceQuarter))) {
        lastBalanceData = (BalanceEntry) data.getBalanceSheet().getItems().get(lastKeyRatiolIndex);
      }
      lastKeyRatiolIndex--;
    }
    
    // months covered by the period, used to annualise figures
    int month = (curKeyRation.getDate() >> 5) & 0xF;
    // Every lookup above runs before this switch whatever the column, including columns that
    // return a constant.
    switch (col) {
    case 0:
      return "----";
      
    case 1:
      return PriceFormatter.formatPercent(curKeyRation.getGrossMargin()*100f, true, true);
      
    case 2:
      return PriceFormatter.formatPercent(curKeyRation.getOperatingMargin()*100.f, true, true);
      
    case 3:
      if(curBalanceData == null) return "----";
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f), PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f), true, true);
      
    case 4:
      return PriceFormatter.formatPercent(curKeyRation.getNetMargin()*100.f, true, true);
    
    case 5:
      if (Float.isNaN(curKeyRation.getNetValuePerShare())) {
        return "----";
      } else {
        return String.format("%.2f", curKeyRation.getNetValuePerShare());
      }

    case 6:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      // Revenue over share capital divided by 10, cut to two decimals: revenue 500 and capital
      // 1000 (in millions) give 500 / 100 = 5.00, and 5.678 shows as 5.67. The float result only
      // feeds the NaN test; the shown text is computed again in double.
      float col6 = (float) Math.floor((PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)
          / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0f;
      if(Float.isNaN(col6))
        return "----";
      else
        return String.format("%.2f", Math.floor((PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0);
      
    case 7:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      // round towards zero in both signs
      float col7;
      // This holds the operating income; only its sign is used.
      float longTermLiabilities = curBalanceData.getOperatingIncome();
      // Only the sign is taken from the raw, unscaled values; the shown value uses the figures
      // rounded in millions. With ceil, -1.237 becomes ceil(-123.7) / 100 = -1.23.
      if(longTermLiabilities/(curCashStatementData.getShareCapital()/10.f) >= 0.0f) {
        col7 = (float) Math.floor((PriceFormatter.roundValue(curBalanceData.getOperatingIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0f;
        if (Float.isNaN(col7) || Float.isInfinite(col7))
          return "----";
        else
          return String.format("%.2f", Math.floor((PriceFormatter.roundValue(curBalanceData.getOperatingIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0);
      } else {
        col7 = (float) Math.ceil((PriceFormatter.roundValue(curBalanceData.getOperatingIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0f;
        if (Float.isNaN(col7) || Float.isInfinite(col7))
          return "----";
        else
          return String.format("%.2f", Math.ceil((PriceFormatter.roundValue(curBalanceData.getOperatingIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0);
      }
      
    case 8:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      float col8;
      // This holds the pre-tax income; only its sign is used.
      float totalEquity = curBalanceData.getPreTaxIncome();
      if(totalEquity/(curCashStatementData.getShareCapital()/10.f) >= 0.0f) {
        col8 = (float) Math.floor((PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0f;
        if (Float.isNaN(col8) || Float.isInfinite(col8))
          return "----";
        else
          return String.format("%.2f", Math.floor((PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0);
      } else {
        col8 = (float) Math.ceil((PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0f;
        if (Float.isNaN(col8) || Float.isInfinite(col8))
          return "----";
        else
          return String.format("%.2f", Math.ceil((PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f)*100.0f))/100.0);
      }
      
    case 9:
      if(curBalanceData == null)
        return "----";
      
      // a reported value takes precedence over the computed one
      String returnStr = PriceFormatter.formatValue(curBalanceData.getReportedEps());
      float col9;
      if(!returnStr.equals("----"))
        return PriceFormatter.formatValue(curBalanceData.getReportedEps());
      
      // This holds the net income; only its sign is used.
      float longTermDebt = curBalanceData.getNetIncome();
      // This is checked after the reported value, so a reported figure is shown even when no
      // cash-flow entry matched.
      if(curCashStatementData == null)
        return "----";      
      if(longTermDebt/(curCashStatementData.getShareCapital()/10.f) >= 0.0f) {
        col9 = (float) Math.floor((PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f) * 100.0f)) / 100.0f;
        if (Float.isNaN(col9) || Float.isInfinite(col9))
          return "----";
        else
          return String.format("%.2f", Math.floor((PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f) * 100.0f)) / 100.0);
      } else {
        col9 = (float) Math.ceil((PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f)
            / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f) * 100.0f)) / 100.0f;
        if (Float.isNaN(col9) || Float.isInfinite(col9))
          return "----";
        else
          return String.format("%.2f", Math.ceil((PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f)
              / (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.f) * 100.0f)) / 100.0);
      }

    case 10:
      if(curBalanceData == null || curCashStatementData == null || curCashFlowData == null)
        return "----";
      
      // Net income over the average equity of this entry and the entry for the same quarter of the
      // previous year.
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f),
          (PriceFormatter.roundValue(curCashStatementData.getEquity()/1000000f) + PriceFormatter.roundValue(curCashFlowData.getEquity()/1000000f)) / 2f, true,
          true);

    case 11:
      if(curBalanceData == null || curCashStatementData == null || curCashFlowData == null)
        return "----";
      
      // Net income plus after-tax interest, over average total assets. For example, net income
      // 100, interest 20, tax 25 and pre-tax 125 give 100 + 20 * 0.8 = 116, and assets of 1000 and
      // 1200 average 1100.
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f) + PriceFormatter.roundValue(curBalanceData.getInterestExpense()/1000000f)
          * (1 - PriceFormatter.roundValue(curBalanceData.getIncomeTax()/1000000f) / PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f)),
          (PriceFormatter.roundValue(curCashStatementData.getTotalAssets()/1000000f) + PriceFormatter.roundValue(curCashFlowData.getTotalAssets()/1000000f)) / 2f, true, true);

    case 12:
      if(curBalanceData == null || curCashStatementData == null || curCashFlowData == null)
        return "----";
      
      // ratio of the values shown in columns 10 and 11
      float AvgCash = (PriceFormatter.roundValue(curCashStatementData.getEquity()/1000000f) + PriceFormatter.roundValue(curCashFlowData.getEquity()/1000000f)) / 2.f;
      float AvgAmor = (PriceFormatter.roundValue(curCashStatementData.getTotalAssets()/1000000f) + PriceFormatter.roundValue(curCashFlowData.getTotalAssets()/1000000f)) / 2.f;
      float col12a = (PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f) / AvgCash * 100.f);
      float col12b = ((PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f) + PriceFormatter.roundValue(curBalanceData.getInterestExpense()/1000000f)
          * (1 - PriceFormatter.roundValue(curBalanceData.getIncomeTax()/1000000f) / PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f))) / AvgAmor * 100.f);
      
      // A zero denominator, or a negative value on either side, shows "----" instead of a ratio.
      if (col12b == 0.f) {
        return "----";
      } else {
        if(PriceFormatter.formatRatio(col12a, col12b, false, false).equals("----"))
          return "----";
        else {
          if (col12a < 0.f || col12b < 0.f)
            return "----";
          else
            return PriceFormatter.formatRatio(col12a, col12b, false, false);
        }
      }

    case 13:
      return "----";

    case 14:
      if(curBalanceData == null || lastBalanceData == null)
        return "----";
      
      // The base is taken as an absolute value, so the sign follows the direction of change even
      // from a loss: going from -100 to 80 gives 180 / 100, a rise.
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f) - PriceFormatter.roundValue(lastBalanceData.getRevenue()/1000000f),
          Math.abs(PriceFormatter.roundValue(lastBalanceData.getRevenue()/1000000f)), true, true);

    case 15:
      if(curBalanceData == null || lastBalanceData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getOperatingIncome()/1000000f) - PriceFormatter.roundValue(lastBalanceData.getOperatingIncome()/1000000f),
          Math.abs(PriceFormatter.roundValue(lastBalanceData.getOperatingIncome()/1000000f)), true, true);

    case 16:
      if(curBalanceData == null || lastBalanceData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getPreTaxIncome()/1000000f) - PriceFormatter.roundValue(lastBalanceData.getPreTaxIncome()/1000000f),
          Math.abs(PriceFormatter.roundValue(lastBalanceData.getPreTaxIncome()/1000000f)), true, true);

    case 17:
      if(curBalanceData == null || lastBalanceData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getNetIncome()/1000000f) - PriceFormatter.roundValue(lastBalanceData.getNetIncome()/1000000f),
          Math.abs(PriceFormatter.roundValue(lastBalanceData.getNetIncome()/1000000f)), true, true);

    case 18:
      if(curCashStatementData == null || curCashFlowData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curCashStatementData.getTotalAssets()/1000000f) - PriceFormatter.roundValue(curCashFlowData.getTotalAssets()/1000000f),
          Math.abs(PriceFormatter.roundValue(curCashFlowData.getTotalAssets()/1000000f)), true, true);

    case 19:
      if(curCashStatementData == null || curCashFlowData == null || curKeyRatio == null)
        return "----";
      // growth against the same quarter of the previous year
      float curEPS = (curKeyRation.getNetValuePerShare()*(PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10.0f)
        - curKeyRatio.getNetValuePerShare()*(PriceFormatter.roundValue(curCashFlowData.getShareCapital()/1000000f)/10.0f))
        / (curKeyRatio.getNetValuePerShare()*(PriceFormatter.roundValue(curCashFlowData.getShareCapital()/1000000f)/10.0f));

      return PriceFormatter.formatPercent(curEPS*100, true, true);

    case 20:
      if(curCashStatementData == null || curCashFlowData == null)
        return "----";
      
      // The base keeps its sign here, unlike in columns 14 to 18.
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curCashStatementData.getFixedAssets()/1000000f) - PriceFormatter.roundValue(curCashFlowData.getFixedAssets()/1000000f),
          PriceFormatter.roundValue(curCashFlowData.getFixedAssets()/1000000f), true,true);

    case 21:
      return "----";

    case 22:
      return PriceFormatter.formatPercent(curKeyRation.getDebtRatio()*100.f, true, true);

    case 23:
      return PriceFormatter.formatPercent(curKeyRation.getEquityRatio()*100.f, true, true);

    case 24:
      return PriceFormatter.formatPercent(curKeyRation.getFixedAssetRatio()*100.f, true, true);

    case 25:
      if(curCashStatementData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curCashStatementData.getCurrentAssets()/1000000f), PriceFormatter.roundValue(curCashStatementData.getCurrentLiabilities()/1000000f), true, true);

    case 26:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getOperatingCashFlow()/1000000f), PriceFormatter.roundValue(curCashStatementData.getCurrentLiabilities()/1000000f), true, true);

    case 27:
      return "----";

    case 28:
      if(curBalanceData == null || curCashStatementData == null || lastYearCashStatementData == null)
        return "----";
    
    // Only the previous-year receivables are tested for zero; the current ones may be 0.
    if (lastYearCashStatementData.getReceivables() == 0) {
      return "----";
    } else {
      // Revenue is rounded in millions before it is annualised, while column 29 annualises first
      // and rounds afterwards.
      return PriceFormatter.formatRatio(Math.abs(PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)*12.f/month),
          (PriceFormatter.roundValue(curCashStatementData.getReceivables()/1000000f) + PriceFormatter.roundValue(lastYearCashStatementData.getReceivables()/1000000f)) / 2.f, true, true);
    }

    case 29:
      if(curBalanceData == null || curCashStatementData == null || lastYearCashStatementData == null)
        return "----";
      
      if (lastYearCashStatementData.getReceivables() == 0) {
        return "----";
      } else {
        float turnoverRate = (PriceFormatter.roundValue(curBalanceData.getRevenue()*12.f/month/1000000f) / (PriceFormatter.roundValue((curCashStatementData.getReceivables() + 
            lastYearCashStatementData.getReceivables()) / 2.f/1000000f)));
        
        // This gives the days per turnover cycle, cut to two decimals: a turnover of 4 gives 365 /
        // 4 = 91.25.
        float col29 = (float) Math.floor(365.f / Math.abs(turnoverRate) * 100) / 100f;
        if(Float.isNaN(col29) || Float.isInfinite(col29))
          return "----";
        else {
          double result = (Math.floor(365.0f / Math.abs(turnoverRate) * 100.0f)) / 100.0;
          return String.format("%.2f", result);
        }
      }

    case 30:
      if(curBalanceData == null || curCashStatementData == null || lastYearCashStatementData == null)
        return "----";
      
      if (lastYearCashStatementData.getInventory() == 0) {
        return "----";
      } else {
        // The two inventories are summed before rounding and halved after it, unlike the
        // receivables in column 28, which are rounded one by one.
        return PriceFormatter.formatRatio(Math.abs(PriceFormatter.roundValue(curBalanceData.getOperatingMargin()/1000000f)*12.f/month),
            PriceFormatter.roundValue((curCashStatementData.getInventory() + lastYearCashStatementData.getInventory()) / 1000000f) / 2.f, true ,true);
      }

    case 31:
      if(curBalanceData == null || curCashStatementData == null || lastYearCashStatementData == null)
        return "----";
      
      if (lastYearCashStatementData.getInventory() == 0) {
        return "----";
      } else {
        float turnoverRate = PriceFormatter.roundValue(curBalanceData.getOperatingMargin()/1000000f) * 12.f/month;
        
        // the check uses the unrounded average, the shown value the rounded one
        float col31 = (float) (Math.floor(Math.abs(365.f / (turnoverRate
            / ((curCashStatementData.getInventory() + lastYearCashStatementData.getInventory()) / 1000000f / 2.f)) * 100.f)) / 100.0);
        if(Float.isNaN(col31) || Float.isInfinite(col31))
          return "----";
        else {
          double result = (Math.floor(Math.abs(365.f / (turnoverRate
              / (PriceFormatter.roundValue((curCashStatementData.getInventory() + lastYearCashStatementData.getInventory()) / 1000000f) / 2.f)) * 100.f)) / 100.0);
          return String.format("%.2f", result);
        }
      }

    case 32:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)*12.f/month, PriceFormatter.roundValue(curCashStatementData.getFixedAssets()/1000000f), true, true);

    case 33:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)*12.f/month, PriceFormatter.roundValue(curCashStatementData.getTotalAssets()/1000000f), true, true);

    case 34:
      if(curBalanceData == null || curCashStatementData == null)
        return "----";
      
      // Equity is estimated as net value per share times share capital over 10, as in column 19.
      return PriceFormatter.formatRatio(PriceFormatter.roundValue(curBalanceData.getRevenue()/1000000f)*12.f/month, (curKeyRation.getNetValuePerShare() * (PriceFormatter.roundValue(curCashStatementData.getShareCapital()/1000000f)/10)), true, true);

    case 35:
      return "----";

    case 36:
      return PriceFormatter.formatPercent(curKeyRation.getPayoutRatio()*100.f, false, true);

    case 37:
      if(curCashStatementData == null)
        return "----";
      
      // Raw figures are used without scaling to millions; both sides share the unit, so the ratio
      // is unchanged. A NaN part is left out of the sum.
      if (Float.isNaN(curCashStatementData.getLongTermLiabilities())) {
        return PriceFormatter.formatRatio(curCashStatementData.getEquity(), curCashStatementData.getFixedAssets(), true, true);
      } else if (Float.isNaN(curCashStatementData.getEquity())) {
        return PriceFormatter.formatRatio(curCashStatementData.getLongTermLiabilities(), curCashStatementData.getFixedAssets(), true, true);
      } else {
        return PriceFormatter.formatRatio(curCashStatementData.getEquity()+curCashStatementData.getLongTermLiabilities(), curCashStatementData.getFixedAssets(), true, true);
      }

    // Columns 0, 13, 21, 27 and 35, any column above 37 and any negative column all give "----".
    default: 
      break;
    }
    
    return "----";
  }
}
