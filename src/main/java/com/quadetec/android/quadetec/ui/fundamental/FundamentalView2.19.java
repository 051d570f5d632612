package com.quadetec.android.quadetec.ui.fundamental;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.fundamental.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class FundamentalView2 extends LinearLayout {
    /**
     * These fields are static, so the selected stock, the compare flag and the remembered
     * positions are shared by every FundamentalView2 and outlive any single instance.
     */
    private static PortfolioEntry selectedStock;
    private static boolean firstTime = true;
    private static int lastPosition;
    private static int lastTypePosition;
    private static boolean compareMode;
    FinancialStatements statements;
    private SharedPreferences preferences;
    private androidx.appcompat.app.d activity;
    private RelativeLayout contentLayout;
    ListView listView;
    Q98ImageButton imageButton;
    /**
     * The array starts as four null slots. setType dereferences every slot, so all four must be
     * assigned before it runs.
     */
    FundamentalView2[] fundamentalViews = new FundamentalView2[4];
    private List<String> itemNames = new ArrayList<>();
    private List<String> periodLabels = new ArrayList<>();
    private final FundamentalHost host;
    View contentView;
    FakeSpinnerButton spinnerButton;
    TextView firstLabel;
    TextView secondLabel;

    interface SelectionListener {
        void onSelected(int position);
    }

    class RowHolder {
        MarqueeTextView titleText;
        FontFitTextView firstValue;
        FontFitTextView secondValue;
        LinearLayout firstLayout;
        LinearLayout secondLayout;
        Button actionButton;
        TextView labelText;
        ViewGroup container;
        FakeSpinnerButton rowSpinner;
        int position;
    }

    /**
     * In populatePeriods, each ACC_ value shares the label logic of its plain or Combine_
     * counterpart, and the Combine_ values read the combined data sets.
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

    // Fills the period labels, newest first, with at most eight periods.
    private void populatePeriods(StatementType type, FinancialStatements data) {
        // Clearing first makes each call replace the labels rather than append to them. Every
        // early return below therefore leaves either fresh labels or an empty list.
        this.periodLabels.clear();
        switch (type) {
            case Balance_Sheet:
                // Java switch scoping makes this `count` the same variable that the
                // Income_Statement, CashFlows and Key_Ratios cases assign before they read it.
                // Moving this declaration into a block or renaming it means declaring it again in
                // each of those cases. The same holds for latestDate, which is declared below and
                // reassigned in those cases.
                int count;
                if (Quadetec.isChinaMarket()) {
                    count = data.getChinaBalanceSheet().getItems().size();
                } else if (Quadetec.isUsMarket()) {
                    count = data.getUsBalanceSheet().getItems().size();
                } else {
                    count = data.getBalanceSheet().getItems().size();
                }
                Log.d("ss", "count = " + count);
                // Empty data returns here with periodLabels already cleared, before any get(count
                // - 1) could run on an empty list.
                if (count == 0) {
                    return;
                }
                int latestDate = 0;
                // latestDate is filled only on the US market and stays 0 everywhere else. It comes
                // from the last item, which is the newest, since labels are built newest first by
                // walking down from that index.
                if (Quadetec.isUsMarket()) {
                    latestDate = data.getUsBalanceSheet().getItems().get(count - 1).getDate();
                }
                // With eight or more items, only the newest eight get labels. For example, count =
                // 10 walks indices 9 down to 2, giving eight labels.
                if (count >= 8) {
                    for (int index = count - 1; index >= count - 8; index--) {
                        // The branch order decides each label. The US market outside the two
                        // variants gets Q_YYYY relative to latestDate. China uses its own sheet,
                        // and other non-variant markets use the general sheet. The remaining
                        // variant case formats US sheet dates as YYYY_Q.
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsBalanceSheet().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getChinaBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsBalanceSheet().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                    return;
                }
                // With fewer than eight items, every item gets a label, newest first. For example,
                // count = 3 gives indices 2, 1, 0.
                for (int index = count - 1; index >= 0; index--) {
                    if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsBalanceSheet().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                    } else if (Quadetec.isChinaMarket()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getChinaBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsBalanceSheet().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                    }
                }
                return;
            // The combined statements ignore the market and always label with formatDate and
            // YYYY_Q.
            case Combine_Balance_Sheet:
                int count2 = data.getCombinedBalanceSheet().getItems().size();
                if (count2 == 0) {
                    return;
                }
                if (count2 >= 8) {
                    for (int index = count2 - 1; index >= count2 - 8; index--) {
                        periodLabels.add(PriceFormatter.formatDate(data.getCombinedBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                    return;
                }
                for (int index = count2 - 1; index >= 0; index--) {
                    periodLabels.add(PriceFormatter.formatDate(data.getCombinedBalanceSheet().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                }
                return;
            case Income_Statement:
            case ACC_Income_Statement:
                // Only the plain Income_Statement type takes its count from the US income
                // statement on the US market. ACC_Income_Statement on the US market counts the
                // general income statement instead.
                if (Quadetec.isUsMarket() && type == StatementType.Income_Statement) {
                    count = data.getUsIncomeStatement().getItems().size();
                } else if (Quadetec.isChinaMarket()) {
                    count = data.getChinaIncomeStatement().getItems().size();
                } else {
                    count = data.getIncomeStatement().getItems().size();
                }
                if (count == 0) {
                    return;
                }
                latestDate = 0;
                if (Quadetec.isUsMarket()) {
                    latestDate = data.getUsIncomeStatement().getItems().get(count - 1).getDate();
                }
                if (count >= 8) {
                    for (int index = count - 1; index >= count - 8; index--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsIncomeStatement().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getChinaIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsIncomeStatement().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                    return;
                }
                for (int index = count - 1; index >= 0; index--) {
                    if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsIncomeStatement().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                    } else if (Quadetec.isChinaMarket()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getChinaIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsIncomeStatement().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                    }
                }
                return;
            case Combine_Income_Statement:
            case ACC_Combine_Income_Statement:
                int count3 = data.getCombinedIncomeStatement().getItems().size();
                if (count3 == 0) {
                    return;
                }
                if (count3 >= 8) {
                    for (int index = count3 - 1; index >= count3 - 8; index--) {
                        periodLabels.add(PriceFormatter.formatDate(data.getCombinedIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                    return;
                }
                for (int index = count3 - 1; index >= 0; index--) {
                    periodLabels.add(PriceFormatter.formatDate(data.getCombinedIncomeStatement().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                }
                return;
            case CashFlows:
            case ACC_CashFlows:
                // As with income statements, only the plain CashFlows type takes its count from
                // the US cash flows on the US market. ACC_CashFlows there counts the general cash
                // flows.
                if (Quadetec.isUsMarket() && type == StatementType.CashFlows) {
                    count = data.getUsCashFlows().getItems().size();
                } else if (Quadetec.isChinaMarket()) {
                    count = data.getChinaCashFlows().getItems().size();
                } else {
                    count = data.getCashFlows().getItems().size();
                }
                if (count == 0) {
                    return;
                }
                latestDate = 0;
                if (Quadetec.isUsMarket()) {
                    latestDate = data.getUsCashFlows().getItems().get(count - 1).getDate();
                }
                if (count >= 8) {
                    for (int index = count - 1; index >= count - 8; index--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsCashFlows().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getChinaCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsCashFlows().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                    return;
                }
                for (int index = count - 1; index >= 0; index--) {
                    if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsCashFlows().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                    } else if (Quadetec.isChinaMarket()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getChinaCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsCashFlows().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                    }
                }
                return;
            case Combine_CashFlows:
            case ACC_Combine_CashFlows:
                int count4 = data.getCombinedCashFlows().getItems().size();
                if (count4 == 0) {
                    return;
                }
                if (count4 >= 8) {
                    for (int index = count4 - 1; index >= count4 - 8; index--) {
                        periodLabels.add(PriceFormatter.formatDate(data.getCombinedCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                    return;
                }
                for (int index = count4 - 1; index >= 0; index--) {
                    periodLabels.add(PriceFormatter.formatDate(data.getCombinedCashFlows().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                }
                return;
            case Key_Ratios:
            case ACC_Key_Ratios:
                if (Quadetec.isChinaMarket()) {
                    count = data.getChinaKeyRatios().getItems().size();
                } else if (Quadetec.isUsMarket()) {
                    count = data.getUsKeyRatios().getItems().size();
                } else {
                    count = data.getKeyRatios().getItems().size();
                }
                if (count == 0) {
                    return;
                }
                latestDate = 0;
                if (Quadetec.isUsMarket()) {
                    latestDate = data.getUsKeyRatios().getItems().get(count - 1).getDate();
                }
                if (count >= 8) {
                    for (int index = count - 1; index >= count - 8; index--) {
                        if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsKeyRatios().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                        } else if (Quadetec.isChinaMarket()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getChinaKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                            periodLabels.add(PriceFormatter.formatDate(data.getKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                        } else {
                            periodLabels.add(PriceFormatter.formatPeriod(data.getUsKeyRatios().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                        }
                    }
                    return;
                }
                for (int index = count - 1; index >= 0; index--) {
                    if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsKeyRatios().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.Q_YYYY));
                    } else if (Quadetec.isChinaMarket()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getChinaKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                        periodLabels.add(PriceFormatter.formatDate(data.getKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    } else {
                        periodLabels.add(PriceFormatter.formatPeriod(data.getUsKeyRatios().getItems().get(index).getDate(), latestDate, PriceFormatter.PeriodFormat.YYYY_Q));
                    }
                }
                return;
            case Combine_Key_Ratios:
            case ACC_Combine_Key_Ratios:
                int count5 = data.getCombinedKeyRatios().getItems().size();
                if (count5 == 0) {
                    return;
                }
                if (count5 >= 8) {
                    for (int index = count5 - 1; index >= count5 - 8; index--) {
                        periodLabels.add(PriceFormatter.formatDate(data.getCombinedKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                    }
                    return;
                }
                for (int index = count5 - 1; index >= 0; index--) {
                    periodLabels.add(PriceFormatter.formatDate(data.getCombinedKeyRatios().getItems().get(index).getDate(), PriceFormatter.DateFormat.YYYY_Q));
                }
                return;
            // Any type not listed above leaves the label list empty.
            default:
                return;
        }
    }

    /**
     * type indexes R.array.finance_type and must be within that array's range. It is also stored
     * as each view's type position. A value of 2 shows the ration text, hides the second quarter
     * button and, on the US market, hides the fourth table row. Any other value restores all
     * three.
     */
    public void setType(int type) {
        if (type == 2) {
            for (int i = 0; i < fundamentalViews.length; i++) {
                if (Quadetec.isUsMarket()) {
                    // INVISIBLE keeps the row's space so the content below it does not move. The
                    // quarter button is set to GONE and gives up its space.
                    fundamentalViews[i].getTableRow4Relative().setVisibility(View.INVISIBLE);
                }
                fundamentalViews[i].getButtonQuarter2().setVisibility(View.GONE);
                fundamentalViews[i].getRationText().setVisibility(View.VISIBLE);
                // Outside the US market in compare mode, the second stock button repeats the first
                // button's text.
                if (!Quadetec.isUsMarket() && compareMode) {
                    fundamentalViews[i].getButtonStock2().setText(fundamentalViews[i].getButtonStock1().getText().toString());
                }
            }
        } else {
            for (int i2 = 0; i2 < fundamentalViews.length; i2++) {
                fundamentalViews[i2].getTableRow4Relative().setVisibility(View.VISIBLE);
                fundamentalViews[i2].getButtonQuarter2().setVisibility(View.VISIBLE);
                fundamentalViews[i2].getRationText().setVisibility(View.GONE);
                // selectedStock must be non-null here on every path except the US market outside
                // compare mode. In that case the button text is left as it was.
                if (Quadetec.isUsMarket() && compareMode) {
                    fundamentalViews[i2].getButtonStock2().setText(selectedStock.getExchange());
                } else if (!Quadetec.isUsMarket()) {
                    fundamentalViews[i2].getButtonStock2().setText(selectedStock.getDisplayName());
                }
            }
        }
        // The label and type position are set before the adapter is notified, so any redraw this
        // triggers runs with the new type already in place. Views without an adapter only get the
        // label and position.
        for (int i3 = 0; i3 < fundamentalViews.length; i3++) {
            fundamentalViews[i3].getButtonType().setText(getResources().getStringArray(R.array.finance_type)[type]);
            fundamentalViews[i3].setTypePosition(type);
            if (fundamentalViews[i3].getAdapter() != null) {
                fundamentalViews[i3].getAdapter().notifyDataSetChanged();
            }
        }
    }
}
