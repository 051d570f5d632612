package com.quadetec.android.quadetec.ui.fundamental;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that holds the period labels for the fundamental statement columns in codeList.
 * loadPeriods rebuilds those labels for each statement type.
 */
public class FundamentalView2 extends LinearLayout {
    
    /**
     * loadPeriods rebuilds this list on every call. It holds at most eight labels, and it is empty
     * after a call whose source list has no items.
     */
    private List<String> codeList = new ArrayList<String>();
    View contentView;

    /**
     * Each value selects which item list loadPeriods reads. The Combine and ACC_Combine values
     * read a single list regardless of market. The others choose a list by market and format it by
     * market and variant flags.
     */
    public enum StatementType {
        Balance_Sheet, Combine_Balance_Sheet, Income_Statement, Combine_Income_Statement, ACC_Combine_Income_Statement, ACC_Income_Statement, CashFlows, Combine_CashFlows, ACC_Combine_CashFlows, ACC_CashFlows, Key_Ratios, Combine_Key_Ratios, ACC_Combine_Key_Ratios, ACC_Key_Ratios,
    }

    // Fills codeList with period labels, newest first, at most eight of them.
    private void loadPeriods(StatementType st, FinancialStatements fs) {
        // Clearing first means every early return below leaves an empty list, never labels left
        // over from an earlier statement type.
        codeList.clear();
        // Each market-dependent case assigns periodValue before reading it. The Combine cases
        // never touch it.
        int periodValue;

        // count stays 0 in the Combine cases, which size their loops with their own local total
        // instead.
        int count = 0;
        // Switching on a null StatementType throws NullPointerException before codeList is
        // refilled. There is no default case, so an enum value with no case here leaves codeList
        // empty after the clear above.
        switch (st) {
            // The list that gives count and the list the loop reads must stay in step for each
            // market. China counts getRatioItems, US counts getUsBalanceSheet, and every other
            // market counts getBalanceSheet2; the loop then reads the same list for that market.
            case Balance_Sheet : {
                if (Quadetec.isChinaMarket()) {
                    count = fs.getRatioItems().getItems().size();
                } else if (Quadetec.isUsMarket()) {
                    count = fs.getUsBalanceSheet().getItems().size();
                } else {
                    count = fs.getBalanceSheet2().getItems().size();
                }

                // This logs the count on every call, including when it is zero and the method
                // returns right after.
                Log.d("ss", "count = " + count);
                // This return is required because with no items the get(count - 1) below would
                // throw IndexOutOfBoundsException.
                if (count == 0) {
                    return;
                }

                // periodValue is the period of the item at the highest index, the first one
                // labelled. It is passed as the second argument to every PeriodFormat call. It
                // stays 0 outside the US market.
                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getUsBalanceSheet().getItems().get(count - 1).getPeriod();
                }

                // The two loops differ only in their lower bound, which works out to max(0, count
                // - 8). With count 10 the labels come from indexes 9 down to 2, eight in all. With
                // count 5 they come from 4 down to 0. Every case below repeats this shape, so a
                // change to the window size has to be made in each one.
                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        // Branch order decides where each label comes from. A US market with
                        // neither variant flag gets Q_YYYY labels from the US list. China is
                        // checked next. Any other market without either flag reads its local list
                        // with DateFormat.YYYY_Q. Everything left, meaning either variant flag is
                        // set, reads the US list with PeriodFormat.YYYY_Q.
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsBalanceSheet().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getRatioItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheet2().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            // In this last branch the index is still bounded by count, which came
                            // from whichever list the market selected above. periodValue is
                            // non-zero only when the market is US.
                            codeList.add(PriceFormatter.format(fs.getUsBalanceSheet().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsBalanceSheet().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getRatioItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheet2().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsBalanceSheet().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                }
                break;
            }
            // The Combine cases do no market branching. Labels always come from one named list,
            // formatted with DateFormat.YYYY_Q and no reference period. This case reads
            // getCashFlowStatement.
            case Combine_Balance_Sheet : {
                int total = fs.getCashFlowStatement().getItems().size();
                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    // For total 12 this labels indexes 11 down to 4, which is eight items.
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getCashFlowStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getCashFlowStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            // In the China market this case counts and reads getCashFlowItems. US counts
            // getUsIncomeStatement and other markets count getIncomeStatement.
            case Income_Statement : {
                if (Quadetec.isUsMarket()) {
                    count = fs.getUsIncomeStatement().getItems().size();
                } else if (Quadetec.isChinaMarket()) {
                    count = fs.getCashFlowItems().getItems().size();
                } else {
                    count = fs.getIncomeStatement().getItems().size();
                }

                if (count == 0) {
                    return;
                }

                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getUsIncomeStatement().getItems().get(count - 1).getPeriod();
                }

                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getCashFlowItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getCashFlowItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                }
                break;
            }
            // This reads getBalanceSheet, the same list and format as
            // ACC_Combine_Income_Statement, so the two cases give identical labels for the same
            // data.
            case Combine_Income_Statement : {
                int total = fs.getBalanceSheet().getItems().size();
                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getBalanceSheet().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getBalanceSheet().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            // In the US market this case counts getIncomeData and takes periodValue from it. China
            // uses getBalanceItems and other markets use getBalanceSheetData.
            case CashFlows : {
                if (Quadetec.isUsMarket()) {
                    count = fs.getIncomeData().getItems().size();
                } else if (Quadetec.isChinaMarket()) {
                    count = fs.getBalanceItems().getItems().size();
                } else {
                    count = fs.getBalanceSheetData().getItems().size();
                }

                if (count == 0) {
                    return;
                }

                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getIncomeData().getItems().get(count - 1).getPeriod();
                }

                // Same window as the other cases: at most eight labels, starting at index count -
                // 1 and moving down.
                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheetData().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheetData().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                }
                break;
            }
            // This uses the same list and format as ACC_Combine_CashFlows, so both give identical
            // labels.
            case Combine_CashFlows : {
                int total = fs.getCombinedCashFlows().getItems().size();

                if (total == 0) {

                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedCashFlows().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedCashFlows().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            // In the China market this case counts and reads getIncomeItems. US uses
            // getUsKeyRatios and other markets use getKeyRatios.
            case Key_Ratios : {
                if (Quadetec.isChinaMarket()) {
                    count = fs.getIncomeItems().getItems().size();
                } else if (Quadetec.isUsMarket()) {
                    count = fs.getUsKeyRatios().getItems().size();
                } else {
                    count = fs.getKeyRatios().getItems().size();
                }

                if (count == 0) {

                    return;
                }

                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getUsKeyRatios().getItems().get(count - 1).getPeriod();
                }

                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                }

                break;
            }
            // This uses the same list and format as ACC_Combine_Key_Ratios, so both give identical
            // labels.
            case Combine_Key_Ratios : {
                int total = fs.getCombinedKeyRatios().getItems().size();
                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            case ACC_Income_Statement : {
                // The accumulated view never counts the US income list
                if (Quadetec.isChinaMarket()) {
                    count = fs.getCashFlowItems().getItems().size();
                } else {
                    count = fs.getIncomeStatement().getItems().size();
                }

                if (count == 0) {

                    return;
                }

                // In the US market, periodValue and the US branches read getUsIncomeStatement at
                // indexes up to count - 1, while count itself comes from getIncomeStatement.
                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getUsIncomeStatement().getItems().get(count - 1).getPeriod();
                }

                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getCashFlowItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getCashFlowItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeStatement().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsIncomeStatement().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                }
                break;
            }
            case ACC_Combine_Income_Statement : {
                int total = fs.getBalanceSheet().getItems().size();

                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getBalanceSheet().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getBalanceSheet().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            case ACC_CashFlows : {
                // The accumulated view never counts the US cash flow list
                if (Quadetec.isChinaMarket()) {
                    count = fs.getBalanceItems().getItems().size();
                } else {
                    count = fs.getBalanceSheetData().getItems().size();
                }

                if (count == 0) {

                    return;
                }

                // In the US market, periodValue and the US branches read getIncomeData at indexes
                // up to count - 1, while count itself comes from getBalanceSheetData.
                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getIncomeData().getItems().get(count - 1).getPeriod();
                }

                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheetData().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getBalanceSheetData().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getIncomeData().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                }
                break;
            }
            case ACC_Combine_CashFlows : {
                int total = fs.getCombinedCashFlows().getItems().size();

                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedCashFlows().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedCashFlows().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
            // Counting, reference period and formatting here match Key_Ratios exactly, so the two
            // cases give the same labels for the same data.
            case ACC_Key_Ratios : {
                if (Quadetec.isChinaMarket()) {
                    count = fs.getIncomeItems().getItems().size();
                } else if (Quadetec.isUsMarket()) {
                    count = fs.getUsKeyRatios().getItems().size();
                } else {
                    count = fs.getKeyRatios().getItems().size();
                }

                if (count == 0) {
                    return;
                }

                periodValue = 0;
                if (Quadetec.isUsMarket()) {
                    periodValue = fs.getUsKeyRatios().getItems().get(count - 1).getPeriod();
                }

                if (count >= 8) {
                    for (int i = count - 1; i >= count - 8; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }

                } else {
                    for (int i = count - 1; i >= 0; i--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            codeList.add(PriceFormatter.format(fs.getIncomeItems().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            codeList.add(PriceFormatter.format(fs.getKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            codeList.add(PriceFormatter.format(fs.getUsKeyRatios().getItems().get(i).getPeriod(), periodValue, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                }

                break;
            }
            case ACC_Combine_Key_Ratios : {
                int total = fs.getCombinedKeyRatios().getItems().size();

                if (total == 0) {
                    return;
                }
                if (total >= 8) {
                    for (int i = total - 1; i >= total - 8; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                } else {
                    for (int i = total - 1; i >= 0; i--) {
                        codeList.add(PriceFormatter.format(fs.getCombinedKeyRatios().getItems().get(i).getPeriod(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                }
                break;
            }
        }
    }
}
