package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheet2.BalanceRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.IncomeStatement.IncomeStatementItem;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.KeyRatios.CashRecord;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.PeriodPart;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;

/**
 * A LinearLayout that fills statement cells from a FinancialStatements set, showing "----"
 * wherever a value cannot be formed.
 */
public class FundamentalView2 extends LinearLayout {
  private Context context;
  TextView titleText;
  FakeSpinnerButton periodSpinner;

  /*
   * Formats the text of one statement cell, choosing a value from the key ratio,
   * balance and income records that match a period.
   */
  private String formatCell3(int column, int row, FinancialStatements fs) {
    // Every list must hold more than column records, or the index computed below would be
    // negative.
    if (fs.getKeyRatios().getRecords().size() <= column
        || fs.getBalanceSheet().getRecords().size() <= column
        || fs.getIncomeStatement().getRecords().size() <= column) return "----";
    // Year and quarter keys default to 0 when no record matches.
    int rightQYearIndex,
        rightQYear = 0, rightQYear2 = 0,
        rightQQuarterIndex,
        rightQQuarter = 0, rightQQuarter2 = 0,
        balanceYear = 0, balanceQuarter = 0;
    // A null record means no record was found for that period. Each row checks only the records it
    // reads.
    BalanceRecord br2 = null,
                  br2Befoer = null,
                  br2YearLy = null;
    CashRecord cr2Befoer = null;
    IncomeStatementItem is2 = null, is2Before = null;
    // Columns count back from the end of each list. With 8 records, column 0 reads index 7 and
    // column 2 reads index 5. The size guard above keeps this index at 0 or above.
    rightQYearIndex = fs.getKeyRatios().getRecords().size() - column - 1;
    rightQYear = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getKeyRatios().getRecords().get(rightQYearIndex).getPeriodCode(), PeriodPart.ROC_Y));
    rightQQuarterIndex = fs.getKeyRatios().getRecords().size() - column - 1;
    // substring(1, 2) takes only the second character of the quarter part, so the quarter must be
    // a single digit at that position. A shorter string throws.
    rightQQuarter = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getKeyRatios().getRecords().get(rightQQuarterIndex).getPeriodCode(), PeriodPart.Q).substring(1, 2));
    // This scans backward from the column's index, and the first income record whose year and
    // quarter equal the key-ratio period wins. If nothing matches, is2 stays null and rows 0–37
    // that need it show "----".
    for (int index = fs.getIncomeStatement().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      String quarter = PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      if (Integer.parseInt(year) == rightQYear && Integer.parseInt(quarter) == rightQQuarter) {
        is2 = fs.getIncomeStatement().getRecords().get(index);
        rightQYear2 = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y));
        rightQQuarter2 = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2));
        break;
      }
    }
    for (int index = fs.getBalanceSheet().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      String quarter = PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      if (Integer.parseInt(year) == rightQYear && Integer.parseInt(quarter) == rightQQuarter) {
        br2 = fs.getBalanceSheet().getRecords().get(index);
        balanceYear = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y));
        balanceQuarter = Integer.parseInt(PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2));
        break;
      }
    }
    // There is no break here, so later matches overwrite earlier ones. Because the scan runs
    // downward, the record kept is the lowest-index match for the previous year and the same
    // quarter. The loops for br2Befoer and is2Before work the same way.
    for (int index = fs.getKeyRatios().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getKeyRatios().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      String quarter = PriceFormatter.formatPeriodPart(fs.getKeyRatios().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      // The year and quarter are compared as text against String.valueOf, so they match only if
      // the period part prints exactly as the plain integer would.
      if (year.equals(String.valueOf(rightQYear - 1)) && quarter.equals(String.valueOf(rightQQuarter))) {
        cr2Befoer = fs.getKeyRatios().getRecords().get(index);
      }
    }
    for (int index = fs.getBalanceSheet().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      String quarter = PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      // This depends on balanceYear and balanceQuarter, which are 0 when br2 is missing. Rows that
      // read br2Befoer also require br2.
      if (year.equals(String.valueOf(balanceYear - 1)) && quarter.equals(String.valueOf(balanceQuarter))) {
        br2Befoer = fs.getBalanceSheet().getRecords().get(index);
      }
    }
    // first balance record of the previous year, any quarter
    for (int index = fs.getBalanceSheet().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      PriceFormatter.formatPeriodPart(fs.getBalanceSheet().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      if (year.equals(String.valueOf(balanceYear - 1))) {
        br2YearLy = fs.getBalanceSheet().getRecords().get(index);
        break;
      }
    }
    for (int index = fs.getIncomeStatement().getRecords().size() - column - 1; index >= 0; index--) {
      String year = PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.ROC_Y);
      String quarter = PriceFormatter.formatPeriodPart(fs.getIncomeStatement().getRecords().get(index).getPeriodCode(), PeriodPart.Q).substring(1, 2);
      // rightQYear2 and rightQQuarter2 stay 0 when is2 was not found. Every row that reads
      // is2Before also requires is2, so a match made under those values is never shown.
      if (year.equals(String.valueOf(rightQYear2 - 1)) && quarter.equals(String.valueOf(rightQQuarter2))) {
        is2Before = fs.getIncomeStatement().getRecords().get(index);
      }
    }
    // This is the same key-ratio record that supplied rightQYear and rightQQuarter.
    CashRecord cr = fs.getKeyRatios().getRecords().get(fs.getKeyRatios().getRecords().size() - column - 1);
    // months covered by the period, used to annualize figures
    int periodCount = (cr.getPeriodCode() >> 5) & 0xf;
     switch (row) {
      case 0:
        return "----";
      case 1:
        return PriceFormatter.formatPercent(cr.getRatio1() * 100F, true, true);
      case 2:
        return PriceFormatter.formatPercent(cr.getRatio2() * 100F, true, true);
      case 3:
        if (is2 == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getGrossProfit() / 1E6F),
            PriceFormatter.toDisplayValue(is2.getRevenue() / 1E6F), true, true);
      case 4:
        return PriceFormatter.formatPercent(cr.getRatio3() * 100F, true, true);
      case 5:
        if (Float.isNaN(cr.getRatio4())) return "----";
        return String.format("%.2f", Float.valueOf(cr.getRatio4()));
      case 6:
        // The guard and the returned value repeat one expression, so any change to the formula
        // must be made in both.
        if(is2 == null || br2 == null || Float.isNaN((float)(Math.floor((((PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f)))/100f)) return "----";
        return String.format("%.2f", (double)(Math.floor((((PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f));
      case 7:
        if(is2 == null || br2 == null) return "----";
        // The floor branch here and the ceil branch below together truncate toward zero at two
        // decimals, so the sign decides which one runs. For 12.345, floor(1234.5) / 100 gives
        // 12.34, and for -12.345, ceil(-1234.5) / 100 gives -12.34. The same pairing is used for
        // rows 8 and 9.
        if((is2.getNetIncome()/(float)(br2.getUnitValue()/10f)) >= 0) {
          if (Float.isNaN((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", (double)(Math.floor(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f);
        } else {
          if (Float.isNaN((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", (double)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f);
        }
      case 8:
        if(is2 == null || br2 == null) return "----";
        if((is2.getGrossProfit()/(float)(br2.getUnitValue()/10f)) >= 0) {
          if (Float.isNaN((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", (double)(Math.floor(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f);
        } else {
          if (Float.isNaN((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", (double)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f);
        }
      case 9:
        if(is2 == null) return "----";
        // An EPS value on the record takes priority. The computed ratio is used only when
        // formatAmount yields "----".
        if(!PriceFormatter.formatAmount(is2.getEps()).equals("----")) return PriceFormatter.formatAmount(is2.getEps());
        if(br2 == null) return "----";
        if((is2.getOperatingIncome()/(float)(br2.getUnitValue()/10f)) >= 0) {
          if (Float.isNaN((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.floor(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", (double)(Math.floor(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f);
        } else {
          if (Float.isNaN((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f) || Float.isInfinite((float)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f)) return "----";
          return String.format("%.2f", (double)(Math.ceil(((PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f))/(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))*100f))/100f);
        }
      case 10:
        if (is2 == null || br2 == null || br2Befoer == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f),
            (PriceFormatter.toDisplayValue(br2.getCurrentLiabilities()/1E6f) + PriceFormatter.toDisplayValue(br2Befoer.getCurrentLiabilities()/1E6f))/2f,
            true, true);
      case 11:
        if (is2 == null || br2 == null || br2Befoer == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f) + PriceFormatter.toDisplayValue(is2.getDepreciation()/1E6f) * (1 - (PriceFormatter.toDisplayValue(is2.getTaxExpense()/1E6f) / PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f))),
            (PriceFormatter.toDisplayValue(br2.getNetWorth()/1E6f) + PriceFormatter.toDisplayValue(br2Befoer.getNetWorth()/1E6f))/2f,
            true, true);
      case 12:
        if (is2 == null || br2 == null || br2Befoer == null) return "----";
        // ratio1 and ratio2 are the row 10 and row 11 figures scaled to percent. The row shows
        // "----" if ratio2 is zero or either ratio is negative.
        float ratio1 = (PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f)) / ((PriceFormatter.toDisplayValue(br2.getCurrentLiabilities()/1E6f) + PriceFormatter.toDisplayValue(br2Befoer.getCurrentLiabilities()/1E6f))/2f) * 100f;
        float ratio2 = (PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f) + PriceFormatter.toDisplayValue(is2.getDepreciation()/1E6f) * (1 - (PriceFormatter.toDisplayValue(is2.getTaxExpense()/1E6f) / PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f)))) / ((PriceFormatter.toDisplayValue(br2.getNetWorth()/1E6f) + PriceFormatter.toDisplayValue(br2Befoer.getNetWorth()/1E6f))/2f) * 100f;
        if (ratio2 == 0f) return "----";
        if (PriceFormatter.formatRatio(ratio1, ratio2, false, false).equals("----") || ratio1 < 0 || ratio2 < 0) {
          return "----";
        }
        return PriceFormatter.formatRatio(ratio1, ratio2, false, false);
      case 13:
        return "----";
      case 14:
        if( is2 == null || is2Before == null) return "----";
        // The change is divided by the absolute value of last year's figure, so moving from -100
        // to -50 reads as +50%.
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f) - PriceFormatter.toDisplayValue(is2Before.getRevenue()/1E6f),
           Math.abs(PriceFormatter.toDisplayValue(is2Before.getRevenue()/1E6f)), true, true);
      case 15:
        if( is2 == null || is2Before == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getNetIncome()/1E6f) - PriceFormatter.toDisplayValue(is2Before.getNetIncome()/1E6f),
           Math.abs(PriceFormatter.toDisplayValue(is2Before.getNetIncome()/1E6f)), true, true);
      case 16:
        if( is2 == null || is2Before == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getGrossProfit()/1E6f) - PriceFormatter.toDisplayValue(is2Before.getGrossProfit()/1E6f),
           Math.abs(PriceFormatter.toDisplayValue(is2Before.getGrossProfit()/1E6f)), true, true);
      case 17:
        if( is2 == null || is2Before == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getOperatingIncome()/1E6f) - PriceFormatter.toDisplayValue(is2Before.getOperatingIncome()/1E6f),
           Math.abs(PriceFormatter.toDisplayValue(is2Before.getOperatingIncome()/1E6f)), true, true);
      case 18:
        if(br2 == null || br2Befoer == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(br2.getNetWorth()/1E6f) - PriceFormatter.toDisplayValue(br2Befoer.getNetWorth()/1E6f), Math.abs(PriceFormatter.toDisplayValue(br2Befoer.getNetWorth()/1E6f)), true, true);
      case 19:
        if (br2 == null || br2Befoer == null || cr2Befoer == null) {
          return "----";
        }
        // This compares ratio4 scaled by unitValue / 10 for this period against the same product
        // for the prior year's quarter.
        return PriceFormatter.formatPercent(((cr.getRatio4()*(PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f))
            - (cr2Befoer.getRatio4()*(PriceFormatter.toDisplayValue((float)br2Befoer.getUnitValue()/1E6f)/10f)))
            / (cr2Befoer.getRatio4()*(PriceFormatter.toDisplayValue((float)br2Befoer.getUnitValue()/1E6f)/10f)) * 100F,
            true, true);
      case 20:
        if (br2 == null || br2Befoer == null) {
          return "----";
        }
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(br2.getEquity()/1E6f) - PriceFormatter.toDisplayValue(br2Befoer.getEquity()/1E6f),
            PriceFormatter.toDisplayValue(br2Befoer.getEquity()/1E6f),
            true, true);
      case 21:
        return "----";
      case 22:
        return PriceFormatter.formatPercent(cr.getRatio5() * 100F, true, true);
      case 23:
        return PriceFormatter.formatPercent(cr.getRatio6() * 100F, true, true);
      case 24:
        return PriceFormatter.formatPercent(cr.getRatio7() * 100F, true, true);
      case 25:
        if(br2 == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(br2.getTotalAssets()/1E6f), PriceFormatter.toDisplayValue(br2.getSharesIssued()/1E6f), true, true);
      case 26:
        if( is2 == null || br2 == null ) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getCostOfSales()/1E6f), PriceFormatter.toDisplayValue(br2.getSharesIssued()/1E6f), true, true);
      case 27:
        return "----";
      case 28:
        if(is2 == null || br2 == null || br2YearLy == null) return "----";
        // Only the prior-year receivables are checked for zero, and the current ones may still be
        // zero.
        if(br2YearLy.getReceivables() != 0) {
          // Annualized revenue is divided by the average receivables of this record and br2YearLy.
          // Revenue of 300 with periodCount 3 gives 1200, and receivables of 100 and 200 average
          // 150, giving 8.
          return PriceFormatter.formatRatio(Math.abs(PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f) * 12f / periodCount),
              (PriceFormatter.toDisplayValue(br2.getReceivables()/1E6f) + PriceFormatter.toDisplayValue(br2YearLy.getReceivables()/1E6f)) / 2f, true, true);
        } else {
          return "----";
        }
      case 29:
        if(is2 == null || br2 == null || br2YearLy == null) return "----";
        if(br2YearLy.getReceivables() != 0) {
          float temp = PriceFormatter.toDisplayValue(is2.getRevenue() * 12f / periodCount /1E6f) / PriceFormatter.toDisplayValue((br2.getReceivables() + br2YearLy.getReceivables())/2f/1E6f);
          // This is 365 divided by the turnover, truncated to two decimals. A turnover of 8 gives
          // 45.625, shown as 45.62.
          if (Float.isNaN((float)(Math.floor((365f/ Math.abs(temp)* 100f))/100f)) || Float.isInfinite((float)(Math.floor((365f/ Math.abs(temp)* 100f))/100f))) {
            return "----";
          }
          return String.format("%.2f", (double)(Math.floor((365f/ Math.abs(temp)* 100f))/100f));
        } else {
          return "----";
        }
      case 30:
        if(is2 == null || br2 == null || br2YearLy == null) return "----";
        if(br2YearLy.getPayables() != 0) {
          return PriceFormatter.formatRatio(Math.abs(PriceFormatter.toDisplayValue(is2.getOperatingCost()/1E6f)  * 12f / periodCount),  PriceFormatter.toDisplayValue((br2.getPayables() + br2YearLy.getPayables())/1E6f)/2f, true, true);
        } else {
          return "----";
        }
      case 31:
        if(is2 == null || br2 == null || br2YearLy == null) return "----";
        if(br2YearLy.getPayables() != 0) {
          // Annualized operating cost is divided by average payables to get turnover, then 365 is
          // divided by that turnover as in row 29.
          float temp = PriceFormatter.toDisplayValue(is2.getOperatingCost() /1E6f)  * 12f / periodCount;
          if( Float.isNaN((float)(Math.floor(Math.abs(365f/ (temp/ ((br2.getPayables() + br2YearLy.getPayables())/1E6f/2f))* 100f))/100f)) ||
          Float.isInfinite((float)(Math.floor(Math.abs(365f/ (temp/ ((br2.getPayables() + br2YearLy.getPayables())/1E6f/2f))* 100f))/100f))) return "----";
          return String.format("%.2f", (double)(Math.floor(Math.abs(365f/ (temp/ (PriceFormatter.toDisplayValue((br2.getPayables() + br2YearLy.getPayables())/1E6f)/2f))* 100f)) / 100f));
        } else {
          return "----";
        }
      case 32:
        if(is2 == null || br2 == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f)  * 12f / periodCount, PriceFormatter.toDisplayValue((br2.getEquity())/1E6f), true, true);
      case 33:
        if(is2 == null || br2 == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f)  * 12f / periodCount, PriceFormatter.toDisplayValue((br2.getNetWorth())/1E6f), true, true);
      case 34:
        if(is2 == null || br2 == null) return "----";
        return PriceFormatter.formatRatio(PriceFormatter.toDisplayValue(is2.getRevenue()/1E6f)  * 12f / periodCount,
            cr.getRatio4() * (PriceFormatter.toDisplayValue((float)br2.getUnitValue()/1E6f)/10f), true, true);
      case 35:
        return "----";
      case 36:
        return PriceFormatter.formatPercent(cr.getRatio8() * 100F, false, true);
      case 37:
        if(br2 == null) return "----";
        // A NaN component is treated as absent, so the ratio uses whichever of current liabilities
        // and other equity is present, and their sum when both are.
        if (Float.isNaN(br2.getOtherEquity())) // no other equity
          return PriceFormatter.formatRatio(br2.getCurrentLiabilities(), br2.getEquity(), true, true);
        else if (Float.isNaN(br2.getCurrentLiabilities())) // no current liabilities
          return PriceFormatter.formatRatio(br2.getOtherEquity(), br2.getEquity(), true, true);
        else
          return PriceFormatter.formatRatio(br2.getCurrentLiabilities()
                  + br2.getOtherEquity(),br2.getEquity(),  true, true);
     }
    // Rows outside 0–37 fall through to the placeholder.
    return "----";
  }

}
