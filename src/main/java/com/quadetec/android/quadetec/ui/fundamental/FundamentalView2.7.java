package com.quadetec.android.quadetec.ui.fundamental;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.finance.FinancialStatements;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import java.util.List;

public class FundamentalView2 extends LinearLayout {

    private final FinanceFragment dataSource;
    interface SelectionListener {
        void onSelected(int position);
    }
    private Context context;

    View contentView;
    MainButton firstButton, secondButton;
    Q98ImageButton imageButton;
    ListView listView;
    FakeSpinnerButton periodSpinner, compareSpinner;

    FinancialStatements statement;

    class RowHolder {
        MarqueeTextView titleView;
        FontFitTextView changeView, valueText;
        LinearLayout leftLayout, rightLayout;
        Button actionButton;

        TextView labelText;
        ViewGroup container;
        FakeSpinnerButton spinner;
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

    /**
     * Values are cumulative within a year: shows the difference to the nearest earlier quarter
     * of the same year, or the value itself for the first quarter of a year.
     */
    private String formatChangeValue(int idx, int position, FinancialStatements data) {
        String outcome = "----";

        int itemLimit = data.getCashFlowItems().getItems().size();
        List<FinancialStatements.CashFlowItems.BalanceItem> items = data.getCashFlowItems().getItems();
        // idx counts back from the newest entry. With 8 items, idx 0 reads items[7] and idx 7
        // reads items[0], so the list is expected oldest first. An idx outside 0..size-1, or an
        // empty list, throws.
        int refIdx = itemLimit - idx - 1;
        FinancialStatements.CashFlowItems.BalanceItem current = items.get(refIdx);

        int baseYear = Integer.parseInt(PriceFormatter.formatDate(current.getDate(), PriceFormatter.DateFormat.ROC_Y));
        // The Q-formatted date must hold the quarter digit at index 1. A non-numeric year or
        // quarter text throws NumberFormatException here and in the loop below.
        int baseQuarter = Integer.parseInt(PriceFormatter.formatDate(current.getDate(), PriceFormatter.DateFormat.Q).substring(1, 2));
        // Bits 5 to 8 of the packed date, passed to toQuarter. This result stands only when the
        // scan below finds neither an earlier year nor an earlier quarter of the same year.
        int dataStamp = (current.getDate() >> 5) & 0x0f;
        boolean anchorQuarter = (toQuarter( dataStamp ) == 1);
        FinancialStatements.CashFlowItems.BalanceItem previous = null;
        // Walks toward older entries, starting at the entry itself. That first step never matches,
        // since its quarter is not below its own. The first hit ends the scan, so the list must be
        // in date order. If an earlier-year entry is reached before any earlier quarter of the
        // same year, this entry is the first figure of its year.
        for( int ptr = refIdx; ptr >= 0; ptr-- ) {
            String currentYear = PriceFormatter.formatDate(data.getCashFlowItems().getItems().get(ptr).getDate(), PriceFormatter.DateFormat.ROC_Y);
            String currentQuarter = PriceFormatter.formatDate(data.getCashFlowItems().getItems().get(ptr).getDate(), PriceFormatter.DateFormat.Q).substring(1, 2);
            if( Integer.parseInt(currentYear) < baseYear ) {
                anchorQuarter = true;
                break;
            }

            // The year is compared as text against the parsed base year, while the check above
            // compares numbers.
            if( currentYear.equals(String.valueOf(baseYear))
                    && Integer.parseInt(currentQuarter) < baseQuarter ) {
                previous = data.getCashFlowItems().getItems().get(ptr);
                break;
            }
        }

        // Positions 0 to 9 pick an amount column and 10 picks the unscaled value. Any other
        // position keeps the "----" set at the start.
        switch( position ) {
            case 0:
                // The first figure of a year is shown as reported, since there is nothing earlier
                // in the year to subtract.
                if( anchorQuarter ) {
                    // Amounts are shown in millions: 2,500,000 becomes 2.5. The float cast keeps
                    // about seven significant digits.
                    outcome = PriceFormatter.formatAmount((float) (current.getFirstAmount() / 1E6));
                } else {
                    // The entry is not a first quarter, yet no earlier quarter of its year was
                    // found, so no change can be derived.
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        // An earlier quarter without a value (NaN) leaves the current cumulative
                        // figure shown unchanged.
                        if( Double.isNaN(previous.getFirstAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getFirstAmount() / 1E6));
                        } else {
                            // Both sides are rounded in millions before subtracting, so the change
                            // matches the difference of the two figures as displayed. For example,
                            // 7,500,000 and 3,000,000 give 7.5 - 3 = 4.5.
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getFirstAmount() / 1E6)) - PriceFormatter.round((float) (previous.getFirstAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 1:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getSecondAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getSecondAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getSecondAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getSecondAmount() / 1E6)) - PriceFormatter.round((float) (previous.getSecondAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 2:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getThirdAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getThirdAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getThirdAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getThirdAmount() / 1E6)) - PriceFormatter.round((float) (previous.getThirdAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 3:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getFourthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getFourthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getFourthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getFourthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getFourthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 4:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getFifthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getFifthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getFifthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getFifthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getFifthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 5:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getSixthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getSixthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getSixthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getSixthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getSixthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 6:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getSeventhAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getSeventhAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getSeventhAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getSeventhAmount() / 1E6)) - PriceFormatter.round((float) (previous.getSeventhAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 7:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getEighthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getEighthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getEighthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getEighthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getEighthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 8:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getNinthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getNinthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getNinthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getNinthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getNinthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 9:
                if( anchorQuarter ) {
                    outcome = PriceFormatter.formatAmount((float) (current.getTenthAmount() / 1E6));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getTenthAmount()) ) {
                            outcome = PriceFormatter.formatAmount((float) (current.getTenthAmount() / 1E6));
                        } else {
                            outcome = PriceFormatter.formatAmount(PriceFormatter.round((float) (current.getTenthAmount() / 1E6)) - PriceFormatter.round((float) (previous.getTenthAmount() / 1E6)));
                        }
                    }
                }
                break;
            case 10:
                if( anchorQuarter ) {
                    // The unscaled value is neither divided by 1E6 nor rounded, and goes through
                    // formatNumber instead of formatAmount.
                    outcome = PriceFormatter.formatNumber((float) (current.getUnscaledValue()));
                } else {
                    if( previous == null ) {
                        outcome = "----";
                    } else {
                        if( Double.isNaN(previous.getUnscaledValue()) ) {
                            outcome = PriceFormatter.formatNumber((float) (current.getUnscaledValue()));
                        } else {
                            // The difference is taken in double and only then cast to float.
                            outcome = PriceFormatter.formatNumber((float) (current.getUnscaledValue() - previous.getUnscaledValue()));
                        }
                    }
                }
                break;
        }
        return( outcome );
    }

    private String formatValue(int idx, int position, FinancialStatements data) {
        String outcome = "----";

        int scopeLimit = data.getCashFlowItems().getItems().size();
        // Same newest-first mapping as formatChangeValue: idx 0 reads the last item. The value is
        // shown as stored, with no change against an earlier quarter.
        int pos = scopeLimit-idx-1;
        FinancialStatements.CashFlowItems.BalanceItem current = data.getCashFlowItems().getItems().get(pos);

        // Columns match formatChangeValue: 0 to 9 in millions and 10 unscaled. Any other position
        // returns "----".
        switch( position ) {
            case 0:
                outcome = PriceFormatter.formatAmount((float) (current.getFirstAmount() / 1E6));
                break;
            case 1:
                outcome = PriceFormatter.formatAmount((float) (current.getSecondAmount() / 1E6));
                break;
            case 2:
                outcome = PriceFormatter.formatAmount((float) (current.getThirdAmount() / 1E6));
                break;
            case 3:
                outcome = PriceFormatter.formatAmount((float) (current.getFourthAmount() / 1E6));
                break;
            case 4:
                outcome = PriceFormatter.formatAmount((float) (current.getFifthAmount() / 1E6));
                break;
            case 5:
                outcome = PriceFormatter.formatAmount((float) (current.getSixthAmount() / 1E6));
                break;
            case 6:
                outcome = PriceFormatter.formatAmount((float) (current.getSeventhAmount() / 1E6));
                break;
            case 7:
                outcome = PriceFormatter.formatAmount((float) (current.getEighthAmount() / 1E6));
                break;
            case 8:
                outcome = PriceFormatter.formatAmount((float) (current.getNinthAmount() / 1E6));
                break;
            case 9:
                outcome = PriceFormatter.formatAmount((float) (current.getTenthAmount() / 1E6));
                break;
            case 10:
                outcome = PriceFormatter.formatNumber((float) (current.getUnscaledValue()));
                break;
        }
        return( outcome );
    }

    private String formatByStatementType(int position, int entry, FinancialStatements data, StatementType type) {
        // With no statement loaded, every cell shows the placeholder.
        if( data == null ) {
            return "----";
        }

        String value;
        switch( type ) {
            case Combine_CashFlows:
                // A position at or past the end of the combined list yields "----" before any
                // formatter runs. The ACC variant below checks the same list.
                if( data.getCombinedCashFlows().getItems().size() <= position ) {
                    return "----";
                }
                value = formatCombinedCashFlow(position, entry, data);
                break;
            case ACC_Combine_CashFlows:
                if( data.getCombinedCashFlows().getItems().size() <= position ) {
                    return "----";
                }
                value = formatAccumulatedCombinedCashFlow(position, entry, data);
                break;
            case ACC_CashFlows:
                // Accumulated and plain separate cash flows share this bound on the separate list.
                if( data.getSeparateCashFlows().getItems().size() <= position ) {
                    return ("----");
                }
                value = formatAccumulatedCashFlow(position, entry, data);
                break;
            // Every type not listed above, balance sheets, income statements and key ratios
            // included, falls through to the separate cash-flow list.
            case CashFlows:
            default:
                if( data.getSeparateCashFlows().getItems().size() <= position ) {
                    return "----";
                }
                value = formatCashFlow(position, entry, data);
        }
        return value;
    }
}
