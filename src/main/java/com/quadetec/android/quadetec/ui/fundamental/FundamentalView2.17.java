package com.quadetec.android.quadetec.ui.fundamental;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;

/**
 * LinearLayout whose formatMetric turns one statement row and a metric id into display text, using
 * "----" whenever a value cannot be shown.
 */
public class FundamentalView2 extends LinearLayout {
    private Context context;
    RelativeLayout headerLayout;
    FakeSpinnerButton periodSpinner;

    public enum StatementType{
        Balance_Sheet, Combine_Balance_Sheet, Income_Statement, Combine_Income_Statement,
        ACC_Combine_Income_Statement, ACC_Income_Statement,CashFlows,Combine_CashFlows,
        ACC_Combine_CashFlows , ACC_CashFlows ,Key_Ratios,Combine_Key_Ratios,
        ACC_Combine_Key_Ratios,ACC_Key_Ratios;
    }

    // Formats metric metricId of the report at rowIndex, counted from the end of the item lists; "----" when not available
    private String formatMetric(int rowIndex, int metricId, FinancialStatements data) {
        FinancialStatements.IncomeItems.IncomeItem iitemPrevY = null;
        FinancialStatements.CashFlowItems.BalanceItem cfitem = null;
        FinancialStatements.CashFlowItems.BalanceItem cfitemPrevY = null;
        FinancialStatements.RatioItems.CashFlowItem ratio = null;
        FinancialStatements.RatioItems.CashFlowItem ratioPrevY = null;
        FinancialStatements.BalanceItems.BalanceRecord balance = null;

        // If any of these three lists holds rowIndex or fewer items, every metric is "----", even
        // those that read only iitem. rowIndex must not be negative: a negative value passes this
        // check and the get below goes out of range.
        if (data.incomeItems().items().size() <= rowIndex || data.ratioItems().items().size() <= rowIndex
                || data.cashFlowItems().items().size() <= rowIndex) {
            return "----";
        }
        // With 8 income items, rowIndex 0 selects index 7, the last item, and rowIndex 2 selects
        // index 5.
        int incomeIndex = data.incomeItems().items().size()-1-rowIndex;
        FinancialStatements.IncomeItems.IncomeItem iitem = data.incomeItems().items().get(incomeIndex);
        int currentYearInt = Integer.parseInt(PriceFormatter.getPart(iitem.flags(), PriceFormatter.DateFormat.ROC_Y));
        // substring(1,2) keeps only the character at position 1 of the quarter part, so the
        // quarter must be a single digit there. A shorter part throws
        // StringIndexOutOfBoundsException and a non-digit throws NumberFormatException. The same
        // holds for every quarter parse below.
        int currentQuarterInt = Integer.parseInt(PriceFormatter.getPart(iitem.flags(), PriceFormatter.DateFormat.Q).substring(1,2));
        int cashFlowYear = 0;
        int cashFlowQuarter = 0;
        int ratioYear = 0;
        int ratioQuarter = 0;
        int balanceYear = 0;
        int balanceQuarter = 0;
        // items of the same year and quarter as iitem
        for (int j = data.cashFlowItems().items().size()-1-rowIndex; j>=0; j--){
            String yearCashFlow = PriceFormatter.getPart(data.cashFlowItems().items().get(j).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterCashFlow = PriceFormatter.getPart(data.cashFlowItems().items().get(j).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(Integer.parseInt(yearCashFlow)== currentYearInt && Integer.parseInt(quarterCashFlow) ==currentQuarterInt)
            {
                cfitem = data.cashFlowItems().items().get(j);
                cashFlowYear = Integer.parseInt(PriceFormatter.getPart(cfitem.flags(), PriceFormatter.DateFormat.ROC_Y));
                cashFlowQuarter = Integer.parseInt(PriceFormatter.getPart(cfitem.flags(), PriceFormatter.DateFormat.Q).substring(1,2));
                break;
            }
        }
        for(int k=data.ratioItems().items().size()-1-rowIndex;k>=0;k--)
        {
            String yearRatios = PriceFormatter.getPart(data.ratioItems().items().get(k).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterRatios = PriceFormatter.getPart(data.ratioItems().items().get(k).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(Integer.parseInt(yearRatios)== currentYearInt && Integer.parseInt(quarterRatios) ==currentQuarterInt)
            {
                ratio = data.ratioItems().items().get(k);
                ratioYear = Integer.parseInt(PriceFormatter.getPart(ratio.flags(), PriceFormatter.DateFormat.ROC_Y));
                ratioQuarter = Integer.parseInt(PriceFormatter.getPart(ratio.flags(), PriceFormatter.DateFormat.Q).substring(1,2));
                break;
            }
        }
        // The guard above does not check the balance list. When it holds rowIndex or fewer items,
        // the start index is negative, the loop never runs and balance stays null, so case 23
        // shows "----".
        for(int k=data.balanceItems().items().size()-1-rowIndex;k>=0;k--)
        {
            String yearBalance = PriceFormatter.getPart(data.balanceItems().items().get(k).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterBalance = PriceFormatter.getPart(data.balanceItems().items().get(k).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(Integer.parseInt(yearBalance)== currentYearInt && Integer.parseInt(quarterBalance) ==currentQuarterInt)
            {
                balance = data.balanceItems().items().get(k);
                balanceYear = Integer.parseInt(PriceFormatter.getPart(balance.flags(), PriceFormatter.DateFormat.ROC_Y));
                balanceQuarter = Integer.parseInt(PriceFormatter.getPart(balance.flags(), PriceFormatter.DateFormat.Q).substring(1,2));
                break;
            }
        }

        // items of the same quarter one year earlier
        for (int k = data.incomeItems().items().size()-1-rowIndex; k>=0; k--) {
            String lastQuarter = PriceFormatter.getPart(data.incomeItems().items().get(k).flags(), PriceFormatter.DateFormat.ROC_Y);
            String lastCurrentQuarter = PriceFormatter.getPart(data.incomeItems().items().get(k).flags(), PriceFormatter.DateFormat.Q).substring(1,2);

            if(lastQuarter.equals(String.valueOf(currentYearInt-1))&&lastCurrentQuarter.equals(String.valueOf(currentQuarterInt)))
            {
                iitemPrevY = data.incomeItems().items().get(k);
            }
        }
        // This search is keyed on ratioYear and ratioQuarter, which stay 0 when no same-period
        // ratio item was found. Every case that reads ratioPrevY returns "----" on a null ratio
        // first, so that search result is never used then.
        for (int l = data.ratioItems().items().size()-1-rowIndex; l>=0; l--) {
            String yearRatios = PriceFormatter.getPart(data.ratioItems().items().get(l).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterRatios = PriceFormatter.getPart(data.ratioItems().items().get(l).flags(), PriceFormatter.DateFormat.Q).substring(1,2);

            if(yearRatios.equals(String.valueOf(ratioYear-1))&&quarterRatios.equals(String.valueOf(ratioQuarter)))
            {
                ratioPrevY = data.ratioItems().items().get(l);
            }
        }
        //find 去年
        for (int j = data.ratioItems().items().size()-1-rowIndex; j>=0; j--){
            String yearInt = PriceFormatter.getPart(data.ratioItems().items().get(j).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterCashFlow = PriceFormatter.getPart(data.ratioItems().items().get(j).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(yearInt.equals(String.valueOf(ratioYear-1)))
            {
                FinancialStatements.RatioItems.CashFlowItem ratioLastYear = data.ratioItems().items().get(j);
                break;
            }
        }
        // This search is keyed on cashFlowYear and cashFlowQuarter, which stay 0 without a
        // same-period cash-flow item. Cases 12 to 15 check cfitem for null before reading
        // cfitemPrevY.
        for (int i = data.cashFlowItems().items().size()-1-rowIndex; i>=0; i--){
            String yearCashFlow = PriceFormatter.getPart(data.cashFlowItems().items().get(i).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterCashFlow = PriceFormatter.getPart(data.cashFlowItems().items().get(i).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(yearCashFlow.equals(String.valueOf(cashFlowYear-1))&&quarterCashFlow.equals(String.valueOf(cashFlowQuarter)))
            {
                cfitemPrevY = data.cashFlowItems().items().get(i);
            }
        }
        for (int k = data.balanceItems().items().size()-1-rowIndex; k>=0; k--){
            String yearBalance = PriceFormatter.getPart(data.balanceItems().items().get(k).flags(), PriceFormatter.DateFormat.ROC_Y);
            String quarterBalance = PriceFormatter.getPart(data.balanceItems().items().get(k).flags(), PriceFormatter.DateFormat.Q).substring(1,2);
            if(yearBalance.equals( String.valueOf(balanceYear-1))&&quarterBalance.equals(String.valueOf(balanceQuarter)))
            {
                FinancialStatements.BalanceItems.BalanceRecord balanceLastYear = data.balanceItems().items().get(k);
            }
        }
        // number of months covered by iitem
        int iitemMonths = (iitem.flags() >> 5) & 0x0000000F;

        switch (metricId) {
            // Metric ids 0, 11, 19, 24 and 28, and any id outside 0 to 29, always give "----".
            case 0:
                return "----";
            case 1:
                return PriceFormatter.format(iitem.value()*100.0, true, true);
            case 2:
                return PriceFormatter.format(iitem.percent()*100.0, true, true);
            case 3:

                // Raw values are divided by 1,000,000 before scaling, e.g. 2,500,000 becomes 2.5.
                // The same divisor is used in every case below.
                if(cfitem==null) return "----";
                return PriceFormatter.format(
                        PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0)),
                        PriceFormatter.scale((float)(cfitem.value()/ 1000000.0)),
                        true, true);
            case 4:
                return PriceFormatter.format(iitem.margin()*100.0,  true, true);
            case 5:

                // A NaN eps shows "----". String.format without a Locale uses the default locale,
                // so the decimal separator can be a comma.
                if(Double.isNaN(iitem.eps()))
                {
                    return "----";
                }
                else 	return String.format("%.2f", iitem.eps());
            case 6:
                // floor(x * 100) / 100 truncates toward negative infinity at two decimals: 1.237
                // gives 1.23 and -1.231 gives -1.24. Only NaN, as from 0/0, is turned into "----"
                // here.
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else if(Float.isNaN((float)(Math.floor(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f)/100.0))) return "----";
                else	return String.format("%.2f", (Math.floor(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f)/100.0));

            case 7:
                // The sign test uses the raw values, not the scaled ones. A negative or NaN
                // quotient takes the ceil branch and a non-negative one takes floor, so the shown
                // value is cut toward zero at two decimals: -1.237 gives ceil(-123.7) = -123,
                // shown as -1.23, and 1.237 gives 1.23. A scaled divisor of zero gives NaN or
                // infinity, shown as "----". Cases 8 and 9 follow the same pattern.
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else if(!(cfitem.netValue()/ratio.amount()>=0.0))
                    if(Float.isNaN(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                            /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else if(Float.isInfinite(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                            /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else  return String.format("%.2f", (Math.ceil(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                            /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0);
                else if(Float.isNaN(((float)Math.floor(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else if(Float.isInfinite(((float)Math.floor(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else  return String.format("%.2f", (Math.floor(PriceFormatter.scale((float)(cfitem.netValue()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0);

            case 8:
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else if(!(cfitem.totalValue()/ratio.amount()>=0.0))
                    if(Float.isNaN(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                            /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else if(Float.isInfinite(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                            /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else  return String.format("%.2f", (Math.ceil(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                            /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0);
                else if(Float.isNaN(((float)Math.floor(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else if(Float.isInfinite(((float)Math.floor(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else  return String.format("%.2f", (Math.floor(PriceFormatter.scale((float)(cfitem.totalValue()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0);

            case 9:
                // A cash-flow change rate that formats to anything but "----" wins. Only otherwise
                // is the amount divided by the ratio item's amount, with the same sign-dependent
                // rounding as case 7.
                if(cfitem==null)
                    return "----";
                else if (!PriceFormatter.formatValue((float)cfitem.changeRate()).equals("----"))
                    return PriceFormatter.formatValue((float)cfitem.changeRate());
                else if(ratio==null)
                    return "----";
                else if(!(cfitem.amount()/ratio.amount()>=0.0))
                    if(Float.isNaN(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                            /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else if(Float.isInfinite(((float)Math.ceil(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                            /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                        return "----";
                    else  return String.format("%.2f", (Math.ceil(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                            /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0);
                else if(Float.isNaN(((float)Math.floor(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else if(Float.isInfinite(((float)Math.floor(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0f))
                    return "----";
                else  return String.format("%.2f", (Math.floor(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0))
                        /PriceFormatter.scale((float)ratio.amount()/1000000.0f)*100.0f))/100.0);

            case 10:
                // The divisor is the mean of this period's and the previous year's ratio price,
                // e.g. (10 + 14) / 2 = 12, so both ratio items must exist.
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else if(ratioPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.amount()/ 1000000.0)),
                                (PriceFormatter.scale((float)(ratio.price()/ 1000000.0))
                                +PriceFormatter.scale((float)(ratioPrevY.price()/ 1000000.0)))/2.0f,
                        true, true);
            case 11:
                return "----";
            case 12:
                // For year-over-year change, the difference is paired with the absolute previous
                // value. A move from -100 to -50 therefore gives +50 against 100 and keeps the
                // sign of the direction. Cases 13 to 16 do the same with other fields.
                if(cfitem==null)return "----";
                else if(cfitemPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0)) -
                                PriceFormatter.scale((float)(cfitemPrevY.value() / 1000000.0)),
                        Math.abs(PriceFormatter.scale((float)(cfitemPrevY.value() / 1000000.0))), true, true);
            case 13:
                if(cfitem==null)return "----";
                else if(cfitemPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.netValue() / 1000000.0)) -
                                PriceFormatter.scale((float)(cfitemPrevY.netValue() / 1000000.0)),
                        Math.abs(PriceFormatter.scale((float)(cfitemPrevY.netValue() / 1000000.0))), true, true);
            case 14:
                if(cfitem==null)return "----";
                else if(cfitemPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.totalValue() / 1000000.0)) -
                                PriceFormatter.scale((float)(cfitemPrevY.totalValue() / 1000000.0)),
                        Math.abs(PriceFormatter.scale((float)(cfitemPrevY.totalValue() / 1000000.0))), true, true);
            case 15:
                if(cfitem==null)return "----";
                else if(cfitemPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.amount() / 1000000.0))-
                                PriceFormatter.scale((float)(cfitemPrevY.amount() / 1000000.0)),
                        Math.abs(PriceFormatter.scale((float)(cfitemPrevY.amount() / 1000000.0))), true, true);
            case 16:
                if(ratio==null)return "----";
                else if(ratioPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(ratio.netValue() / 1000000.0))-
                                PriceFormatter.scale((float)(ratioPrevY.netValue() / 1000000.0)),
                        Math.abs(PriceFormatter.scale((float)(ratioPrevY.netValue() / 1000000.0))), true, true);
            case 17:
                if(ratio==null)return "----";
                else if(ratioPrevY==null)return "----";
                else if(iitemPrevY==null)return "----";
                else {
                    // Compares eps times scaled amount between this period and the same quarter a
                    // year earlier, as a percentage. For example, 2.0 * 500 = 1000 against 1.5 *
                    // 400 = 600 gives (1000 - 600) / 600 * 100 = 66.67.
                    double difference =(iitem.eps()*(PriceFormatter.scale((float)ratio.amount() / 1000000.0f))
                            -(iitemPrevY.eps()*PriceFormatter.scale((float)ratioPrevY.amount() / 1000000.0f)));
                    double denominator =(iitemPrevY.eps()*(PriceFormatter.scale((float)ratioPrevY.amount() / 1000000.0f)));
                    return PriceFormatter.format(difference/denominator*100.0,
                            true, true);

                }
            case 18:
                if(ratio==null)return "----";
                else if(ratioPrevY==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(ratio.margin() / 1000000.0))-
                                PriceFormatter.scale((float)(ratioPrevY.margin() / 1000000.0)),
                        PriceFormatter.scale((float)(ratioPrevY.margin() / 1000000.0)), true, true);
            case 19:
                return "----";
            case 20:
                return PriceFormatter.format(iitem.netValue()*100.0,  true, true);
            case 21:
                return PriceFormatter.format(iitem.roe()*100.0,  true, true);
            case 22:
                return PriceFormatter.format(iitem.roa()*100.0,  true, true);
            case 23:

                if(balance==null)return "----";
                else if(ratio==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(balance.value()/ 1000000.0)),
                                PriceFormatter.scale((float)(ratio.roe()/ 1000000.0)),
                        true, true);
            case 24:
                return "----";
            case 25:
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0))  * 12.0f / iitemMonths,
                                PriceFormatter.scale((float)(ratio.margin()/ 1000000.0)),
                        true, true);

            case 26:
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0))* 12.0f / iitemMonths,
                                PriceFormatter.scale((float)(ratio.netValue()/ 1000000.0)),
                        true, true);

            case 27:
                if(cfitem==null)return "----";
                else if(ratio==null)return "----";
                else return PriceFormatter.format(PriceFormatter.scale((float)(cfitem.value()/ 1000000.0))*12.0f/iitemMonths ,
                        ((float)(iitem.eps()* PriceFormatter.scale((float)ratio.amount() / 1000000.0f))),
                        true, true);
            case 28:
                return "----";
            case 29:
                return PriceFormatter.format(iitem.totalValue()*100.0,  false, true);
            default: return "----";
        }
    }
}
