package com.quadetec.android.quadetec.ui.fundamental;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * This view lists one financial statement for currentQuote. currentQuote, dateIndex, periodOffset,
 * displayMode and tabIndex are static, so every instance reads and writes the same values.
 */
public class FundamentalView2 extends LinearLayout {
    public static boolean compactMode;

    public static PortfolioEntry currentQuote;

    /**
     * dateIndex picks the current column from codeList, and periodOffset picks the comparison
     * column from periodList. getView falls back to 0 when either is at or past its list size.
     */
    private static int dateIndex;
    private static int periodOffset;
    /**
     * The statement cases handle displayMode 0, 1 and 2. Any other value leaves the recycled row's
     * texts as they were, and key ratios do not read displayMode at all.
     */
    private static int displayMode;
    private static int tabIndex;

    FinancialStatements statement;
    private FinancialStatements compareData;

    StatementType statementType;

    ListView listView;
    MainButton primaryButton;
    MainButton secondaryButton;
    Q98ImageButton imageButton;
    FakeSpinnerButton periodSpinner;

    private List<String> codeList = new ArrayList<>();
    private List<String> periodList = new ArrayList<>();

    /**
     * These strings are read from the app context once per instance. They title the three China
     * cash-flow rows.
     */
    private String[] unitLabels = {
            Quadetec.appContext().getString(AppResources.StringRes.cf_cn10),
            Quadetec.appContext().getString(AppResources.StringRes.cf_cn16),
            Quadetec.appContext().getString(AppResources.StringRes.cf_cn20),
    };

    /**
     * The chart buttons toggle chartLayout and listLayout on this fragment and ask it for an
     * indicator.
     */
    private final FinanceFragment dataSource;

    View contentView;
    FakeSpinnerButton compareSpinner;
    TextView headerText;

    /**
     * This is a callback that receives the index of the chosen entry.
     */
    interface SelectionListener {
        void onSelected(int index);
    }

    /**
     * The holder caches a row's child views so recycled rows skip findViewById. position is
     * rewritten on every bind, and spinner is set when this holder's container receives
     * periodSpinner.
     */
    class RowHolder {
        int position;
        MarqueeTextView titleView;
        FontFitTextView valueText;
        FontFitTextView changeView;
        Button actionButton;
        TextView labelText;
        ViewGroup container;
        FakeSpinnerButton spinner;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
    }

    private class ReportAdapter extends BaseAdapter {
        /**
         * This field shadows FundamentalView2.statementType. Unqualified uses inside the adapter,
         * including the click handlers, read this one.
         */
        private StatementType statementType;
        private LayoutInflater inflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            RowHolder holder = null;
            if (convertView == null) {
                // The view is inflated with a null parent, so layout attributes on the XML root
                // that depend on parent LayoutParams are not applied.
                view = inflater.inflate(AppResources.LayoutRes.fa_listitem_3, null);
                holder = new RowHolder();
                holder.titleView = (MarqueeTextView) view.findViewById(AppResources.IdRes.fa_textview01);
                holder.valueText = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview1);
                holder.changeView = (FontFitTextView) view.findViewById(AppResources.IdRes.fa_textview2);
                // ---Chart
                holder.actionButton = (Button) view.findViewById(AppResources.IdRes.finance_chart);
                holder.labelText = (TextView) view.findViewById(AppResources.IdRes.title);
                holder.container = (ViewGroup) view.findViewById(AppResources.IdRes.titleArea);
                // Under isTrendProduct the left layout gets its gray background once, at
                // inflation. Recycled views keep it without setting it again.
                if (Quadetec.isTrendProduct()) {
                    holder.leftLayout = (LinearLayout) view.findViewById(AppResources.IdRes.rel_layout_chart_image);
                    holder.leftLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
                    holder.rightLayout = (LinearLayout) view.findViewById(AppResources.IdRes.lin_layout);
                    if (Quadetec.isUsMarket() && position == 0) {
                        // A freshly inflated row 0 may take over the spinner while it still sits
                        // in another row's container. Detaching it here lets the attach step
                        // further down succeed for the new view.
                        if (periodSpinner.getParent() != null) {
                            ((ViewGroup) periodSpinner.getParent()).removeView(periodSpinner);
                        }
                    }
                }
                // The holder is stored as the tag so the recycle branch below can get it back. Any
                // convertView passed in must therefore come from this adapter.
                view.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
                view = convertView;
            }
            // currentQuote is static and must be set before the list binds a row. Its symbol is
            // used only for the Hong Kong checks.
            final String symbol = currentQuote.getSymbol();

            // This is set on every bind, recycled views included. The chart click handlers read it
            // through the button tag, so it has to be current before any listener can fire.
            holder.position = position;

            if (Quadetec.isTrendProduct()) {
                if (Quadetec.isUsMarket()) {
                    // the period spinner only sits in the header of the first row
                    if (position == 0) {
                        // One periodSpinner instance is shared by the whole list. A View can have
                        // only one parent, and addView throws IllegalStateException if the child
                        // already has one. So the spinner is attached only while it is detached,
                        // only to row 0, and never for the four key ratio types.
                        if (periodSpinner.getParent() == null && FundamentalView2.this.statementType != StatementType.Key_Ratios
                                && FundamentalView2.this.statementType != StatementType.Combine_Key_Ratios
                                && FundamentalView2.this.statementType != StatementType.ACC_Combine_Key_Ratios
                                && FundamentalView2.this.statementType != StatementType.ACC_Key_Ratios) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            params.weight = 1.0f;
                            holder.container.addView(periodSpinner, params);
                            holder.spinner = periodSpinner;
                        }
                    } else {
                        // A recycled holder that used to be row 0 still owns the spinner. The
                        // spinner is removed and holder.spinner is cleared, so the spinner cannot
                        // show up in a lower row.
                        if (periodSpinner.getParent() != null && holder.spinner != null) {
                            holder.container.removeView(periodSpinner);
                            holder.spinner = null;
                        }
                    }
                    // Visibility is set again on every bind, because this holder may have hosted
                    // the spinner as row 0 at an earlier bind.
                    if (holder.spinner != null) {
                        if (position == 0) {
                            holder.spinner.setVisibility(View.VISIBLE);
                        } else {
                            holder.spinner.setVisibility(View.GONE);
                        }
                    }
                    // This runs for every row bind in this mode, not just for row 0. It receives
                    // the adapter's statementType and the holder being bound.
                    loadPeriods(statementType, holder);
                }
            }

            // This switch reads the adapter's own statementType field, which shadows the
            // FundamentalView2 field of the same name. The spinner check above reads the outer
            // field explicitly through FundamentalView2.this, and the click handlers read the
            // adapter's field at click time.
            switch (statementType) {
                case Balance_Sheet:
                case Combine_Balance_Sheet: {// 資產負債表
                    // This clamps a stale selection. If codeList has shrunk so that it no longer
                    // reaches dateIndex, the first entry is used. For example, with 3 codes and
                    // dateIndex 5, currentTab is 0. An empty codeList also yields 0. A negative
                    // index is not clamped.
                    int currentTab = dateIndex >= codeList.size() ? 0 : dateIndex;
                    // The same clamp applies to the comparison column against periodList. For
                    // example, periodOffset 4 with 2 periods gives compareTab 0.
                    int compareTab = periodOffset >= periodList.size() ? 0 : periodOffset;
                    // Both colors are reset first because the row view is recycled. Branches that
                    // set no color, such as the positions excluded from upTextColor, then show
                    // neutralColorAlt instead of a color left over from another row.
                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                    // displayMode 0 shows raw cells in both columns. The first is the current
                    // period from statement, and the second is the comparison period from
                    // statement or compareData.
                    if (displayMode == 0) {
                        // Market order matters here. China is checked first, then the US, and
                        // every other market, Hong Kong included, takes the last branch.
                        if (Quadetec.isChinaMarket()) {
                            // China rows are titled from combineBalanceSheetLabels and read
                            // through getBalanceSheetCell. Position must stay within that label
                            // array.
                            holder.titleView.setText(combineBalanceSheetLabels[position]);
                            if (getBalanceSheetCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(getBalanceSheetCell(currentTab, position, statement, statementType));
                            }
                            // The comparison column reads compareData only while
                            // TabFragment.buttonsHighlighted is set and displayMode is not 2.
                            // Otherwise both columns come from statement. Inside a displayMode 0
                            // branch the second condition is always true.
                            if (getBalanceSheetCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                holder.changeView.setText(getBalanceSheetCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        } else if (Quadetec.isUsMarket()) {
                            // US balance-sheet cells are read through getCashFlowCell and titled
                            // from balanceSheetUsLabels. Position must stay within that label
                            // array.
                            holder.titleView.setText(balanceSheetUsLabels[position]);
                            if (getCashFlowCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(getCashFlowCell(currentTab, position, statement, statementType));
                            }
                            if (getCashFlowCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                holder.changeView.setText(getCashFlowCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        } else {
                            // This branch covers markets other than China and the US, and Hong
                            // Kong symbols land here as well. Cells come from formatCellForType.
                            holder.titleView.setText(balanceSheetLabels[position]);
                            if (formatCellForType(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(formatCellForType(currentTab, position, statement, statementType));
                                // Only row 14 of this statement gets a color from
                                // setTextColorByChange, fed with the text just displayed. Every
                                // other row stays neutralColorAlt, or black for "----".
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(holder.valueText.getText().toString()), holder.valueText);
                                }
                            }
                            if (formatCellForType(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                holder.changeView.setText(formatCellForType(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(holder.changeView.getText().toString()), holder.changeView);
                                }
                            }
                        }
                    } else if (displayMode == 1) {
                        // share of the base row, in percent
                        if (Quadetec.isChinaMarket()) {
                            holder.titleView.setText(combineBalanceSheetLabels[position]);
                            // Each cell becomes a percentage of row 4 for the same period and
                            // source, computed as cell / row4 * 100. For example, 250 over 1000
                            // gives 25, which is passed to PriceFormatter.format. Both strings are
                            // tested against "----" first, because Float.parseFloat throws
                            // NumberFormatException on that placeholder. A base of 0 throws
                            // nothing, since float division gives Infinity or NaN.
                            if (!getBalanceSheetCell(currentTab, position, statement, statementType).equals("----")
                                    && !getBalanceSheetCell(currentTab, 4, statement, statementType).equals("----")) {
                                holder.valueText.setText(PriceFormatter.format(
                                        Float.parseFloat(getBalanceSheetCell(currentTab, position, statement, statementType))
                                                / Float.parseFloat(getBalanceSheetCell(currentTab, 4, statement, statementType))
                                                * 100f, true, true));
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!getBalanceSheetCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getBalanceSheetCell(compareTab, 4,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(getBalanceSheetCell(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(getBalanceSheetCell(compareTab, 4,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else if (Quadetec.isUsMarket()) {
                            holder.titleView.setText(balanceSheetUsLabels[position]);
                            // The US balance sheet uses row 13 as its percentage base. For
                            // example, 30 over 120 gives 25.
                            if (!getCashFlowCell(currentTab, position, statement, statementType).equals("----")
                                    && !getCashFlowCell(currentTab, 13, statement, statementType).equals("----")) {
                                holder.valueText.setText(PriceFormatter.format(
                                        Float.parseFloat(getCashFlowCell(currentTab, position, statement, statementType))
                                                / Float.parseFloat(getCashFlowCell(currentTab, 13, statement, statementType))
                                                * 100f, true, true));
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!getCashFlowCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getCashFlowCell(compareTab, 13,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(getCashFlowCell(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(getCashFlowCell(compareTab, 13,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else {
                            holder.titleView.setText(balanceSheetLabels[position]);
                            // Other balance-sheet markets use row 7 as the base. Row 14 is colored
                            // by ColorPalette.setTextColorByChange from its raw cell, not from the
                            // percentage it displays.
                            if (!formatCellForType(currentTab, position, statement, statementType).equals("----")
                                    && !formatCellForType(currentTab, 7, statement, statementType).equals("----")) {
                                holder.valueText.setText(PriceFormatter.format(
                                        Float.parseFloat(formatCellForType(currentTab, position, statement, statementType))
                                                / Float.parseFloat(formatCellForType(currentTab, 7, statement, statementType))
                                                * 100f, true, true));
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(formatCellForType(currentTab, position, statement, statementType)), holder.valueText);
                                }
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!formatCellForType(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !formatCellForType(compareTab, 7,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(formatCellForType(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(formatCellForType(compareTab, 7,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(formatCellForType(compareTab, position,
                                            (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)), holder.changeView);
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        }
                    } else if (displayMode == 2) {
                        // In displayMode 2 the first column is the raw current cell. The second
                        // column is that same period's share of the base row. compareTab is not
                        // used here, and the displayMode != 2 test always selects statement, so
                        // compareData is never read in this mode.
                        if (Quadetec.isChinaMarket()) {
                            holder.titleView.setText(combineBalanceSheetLabels[position]);
                            if (getBalanceSheetCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(getBalanceSheetCell(currentTab, position, statement, statementType));
                            }
                            // This reads currentTab, not compareTab. Both columns describe the
                            // same period, raw value first and percentage second.
                            if (!getBalanceSheetCell(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getBalanceSheetCell(currentTab, 4,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(getBalanceSheetCell(currentTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(getBalanceSheetCell(currentTab, 4,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else if (Quadetec.isUsMarket()) {
                            holder.titleView.setText(balanceSheetUsLabels[position]);
                            if (getCashFlowCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(getCashFlowCell(currentTab, position, statement, statementType));
                            }
                            if (!getCashFlowCell(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getCashFlowCell(currentTab, 13,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(getCashFlowCell(currentTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(getCashFlowCell(currentTab, 13,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else {
                            holder.titleView.setText(balanceSheetLabels[position]);
                            if (formatCellForType(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                holder.valueText.setText(formatCellForType(currentTab, position, statement, statementType));
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(holder.valueText.getText().toString()), holder.valueText);
                                }
                            }
                            if (!formatCellForType(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !formatCellForType(currentTab, 7,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(formatCellForType(currentTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(formatCellForType(currentTab, 7,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                                if (position == 14) {
                                    ColorPalette.setTextColorByChange(Float.parseFloat(holder.valueText.getText().toString()), holder.changeView);
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        }
                    }
                    // Balance-sheet rows never show the chart button. It is hidden explicitly
                    // because the view may have been recycled from a row that had one.
                    holder.actionButton.setVisibility(View.GONE);
                    if (Quadetec.isTrendProduct()) {
                        // Under isTrendProduct the title is highlighted with true and the value
                        // columns with false, the same as in the other statement cases.
                        highlightView(holder.titleView, true);
                        highlightView(holder.valueText, false);
                        highlightView(holder.changeView, false);
                    }
                    break;
                }
                case CashFlows:
                case Combine_CashFlows:
                case ACC_Combine_CashFlows:
                case ACC_CashFlows: {// 現金流量表
                    int currentTab = dateIndex >= codeList.size() ? 0 : dateIndex;
                    int compareTab = periodOffset >= periodList.size() ? 0 : periodOffset;
                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                    // China cash-flow rows are titled from unitLabels, which has three entries, so
                    // this branch needs position below 3.
                    if (Quadetec.isChinaMarket()) {
                        holder.titleView.setText(unitLabels[position]);
                        if (displayMode == 0) {
                            if (getCashFlowValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                // The sign decides the color. Negative gives downTextColor,
                                // exactly 0 gives neutralColorAlt, and positive gives upTextColor.
                                // For example, "-12.5" is down, "0" is neutral and "3" is up. The
                                // "----" test comes first, so Float.parseFloat never sees the
                                // placeholder.
                                if (Float.parseFloat(getCashFlowValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getCashFlowValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getCashFlowValue(currentTab, position, statement, statementType));
                            }
                            if (getCashFlowValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getCashFlowValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getCashFlowValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(getCashFlowValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        } else if (displayMode == 1) {
                            // China cash flow has no percentage view. displayMode 1 shows "----"
                            // in both columns for every row.
                            holder.valueText.setText("----");
                            holder.changeView.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                            holder.changeView.setTextColor(Color.BLACK);
                        } else if (displayMode == 2) {
                            // In displayMode 2 the China cash flow shows only the raw current
                            // cell. The second column is always "----".
                            if (getCashFlowValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getCashFlowValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getCashFlowValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (!getCashFlowValue(currentTab, position, statement, statementType).equals(0)) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getCashFlowValue(currentTab, position, statement, statementType));
                            }
                            holder.changeView.setText("----");
                            holder.changeView.setTextColor(Color.BLACK);
                        }
                    } else if (!Quadetec.isUsMarket() && !SystemUtils.isHongKongMarket(symbol)) {
                        holder.titleView.setText(cashFlowLabels[position]);
                        if (displayMode == 0) {
                            holder.valueText.setText(formatCashFlowValue(currentTab, position, statement, statementType));
                            if (holder.valueText.getText().equals("----")) {
                                holder.valueText.setTextColor(Color.BLACK);
                            } else if (Float.parseFloat(holder.valueText.getText().toString()) < 0) {
                                holder.valueText.setTextColor(ColorPalette.downTextColor);
                            } else if (Float.parseFloat(holder.valueText.getText().toString()) == 0) {
                                holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                            } else if (position != 1 && position != 21 && position != 22) {
                                holder.valueText.setTextColor(ColorPalette.upTextColor);
                            }
                            holder.changeView.setText(formatCashFlowValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType));
                            if (holder.changeView.getText().equals("----")) {
                                holder.changeView.setTextColor(Color.BLACK);
                            } else if (Float.parseFloat(holder.changeView.getText().toString()) < 0) {
                                holder.changeView.setTextColor(ColorPalette.downTextColor);
                            } else if (Float.parseFloat(holder.changeView.getText().toString()) == 0) {
                                holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                            } else if (position != 1 && position != 21 && position != 22) {
                                holder.changeView.setTextColor(ColorPalette.upTextColor);
                            }
                        } else if (displayMode == 1) {
                            // Percentages here use row 21 as the base. For example, a row value of
                            // -40 over a row 21 value of 200 gives -20. Both cells are tested for
                            // "----" before either is parsed.
                            if (!formatCashFlowValue(currentTab, position, statement, statementType).equals("----")
                                    && !formatCashFlowValue(currentTab, 21, statement, statementType).equals("----")) {
                                if (Float.parseFloat(formatCashFlowValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatCashFlowValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 1 && position != 21 && position != 22) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                // The color above comes from the sign of the raw cell, not of the
                                // percentage. The two agree only while row 21 is positive.
                                holder.valueText.setText(PriceFormatter.format(
                                        Float.parseFloat(formatCashFlowValue(currentTab, position, statement, statementType))
                                                / Float.parseFloat(formatCashFlowValue(currentTab, 21, statement, statementType))
                                                * 100f, true, true));
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!formatCashFlowValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !formatCashFlowValue(compareTab, 21,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(formatCashFlowValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatCashFlowValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 1 && position != 21 && position != 22) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(formatCashFlowValue(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(formatCashFlowValue(compareTab, 21,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else if (displayMode == 2) {
                            if (formatCashFlowValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(formatCashFlowValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatCashFlowValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 1 && position != 21 && position != 22) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(formatCashFlowValue(currentTab, position, statement, statementType));
                            }
                            // In displayMode 2 the second column is the current period's share of
                            // row 21 from statement. It is colored by the sign of the raw cell and
                            // follows the same row exceptions.
                            if (!formatCashFlowValue(currentTab, position, statement, statementType).equals("----")
                                    && !formatCashFlowValue(currentTab, 21, statement, statementType).equals("----")) {
                                if (Float.parseFloat(formatCashFlowValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatCashFlowValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 1 && position != 21 && position != 22) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(formatCashFlowValue(currentTab, position, statement, statementType))
                                                / Float.parseFloat(formatCashFlowValue(currentTab, 21, statement, statementType))
                                                * 100f, true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        }
                    } else if (displayMode == 0) {
                        holder.titleView.setText(cashFlowUsLabels[position]);
                        if (formatCashFlowCell(currentTab, position, statement, statementType).equals("----")) {
                            holder.valueText.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                        } else {
                            if (Float.parseFloat(formatCashFlowCell(currentTab, position, statement, statementType)) < 0) {
                                holder.valueText.setTextColor(ColorPalette.downTextColor);
                            } else if (Float.parseFloat(formatCashFlowCell(currentTab, position, statement, statementType)) == 0) {
                                holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                            } else {
                                holder.valueText.setTextColor(ColorPalette.upTextColor);
                            }
                            holder.valueText.setText(formatCashFlowCell(currentTab, position, statement, statementType));
                        }
                        if (formatCashFlowCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                statementType).equals("----")) {
                            holder.changeView.setText("----");
                            holder.changeView.setTextColor(Color.BLACK);
                        } else {
                            if (Float.parseFloat(formatCashFlowCell(compareTab, position,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                holder.changeView.setTextColor(ColorPalette.downTextColor);
                            } else if (Float.parseFloat(formatCashFlowCell(compareTab, position,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                            } else {
                                holder.changeView.setTextColor(ColorPalette.upTextColor);
                            }
                            holder.changeView.setText(formatCashFlowCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType));
                        }
                    } else if (displayMode == 1) {
                        holder.titleView.setText(cashFlowUsLabels[position]);
                        holder.valueText.setText("----");
                        holder.changeView.setText("----");
                        holder.valueText.setTextColor(Color.BLACK);
                        holder.changeView.setTextColor(Color.BLACK);
                    } else if (displayMode == 2) {
                        holder.titleView.setText(cashFlowUsLabels[position]);
                        if (formatCashFlowCell(currentTab, position, statement, statementType).equals("----")) {
                            holder.valueText.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                        } else {
                            if (Float.parseFloat(formatCashFlowCell(currentTab, position, statement, statementType)) < 0) {
                                holder.valueText.setTextColor(ColorPalette.downTextColor);
                            } else if (Float.parseFloat(formatCashFlowCell(currentTab, position, statement, statementType)) == 0) {
                                holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                            } else {
                                holder.valueText.setTextColor(ColorPalette.upTextColor);
                            }
                            holder.valueText.setText(formatCashFlowCell(currentTab, position, statement, statementType));
                        }
                        holder.changeView.setText("----");
                        holder.changeView.setTextColor(Color.BLACK);
                    }
                    holder.actionButton.setVisibility(View.GONE);
                    if (Quadetec.isTrendProduct()) {
                        highlightView(holder.titleView, true);
                        highlightView(holder.valueText, false);
                        highlightView(holder.changeView, false);
                    }
                    break;
                }
                case Income_Statement:
                case Combine_Income_Statement:
                case ACC_Combine_Income_Statement:
                case ACC_Income_Statement: {
                    int currentTab = dateIndex >= codeList.size() ? 0 : dateIndex;
                    int compareTab = periodOffset >= periodList.size() ? 0 : periodOffset;
                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                    if (displayMode == 0) {
                        // China income rows use row 0 as the percentage base in displayMode 1 and
                        // 2, and are titled from combineIncomeLabels.
                        if (Quadetec.isChinaMarket()) {
                            holder.titleView.setText(combineIncomeLabels[position]);
                            if (formatBalanceValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(formatBalanceValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatBalanceValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(formatBalanceValue(currentTab, position, statement, statementType));
                            }
                            if (formatBalanceValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(formatBalanceValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatBalanceValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(formatBalanceValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        } else if (!Quadetec.isUsMarket() && !SystemUtils.isHongKongMarket(symbol)) {
                            holder.titleView.setText(incomeLabels[position]);
                            if (getStatementCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 14) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getStatementCell(currentTab, position, statement, statementType));
                            }
                            if (getStatementCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getStatementCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 14) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(getStatementCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        } else {
                            holder.titleView.setText(incomeUsLabels[position]);
                            if (formatIncomeCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(formatIncomeCell(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatIncomeCell(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(formatIncomeCell(currentTab, position, statement, statementType));
                            }
                            if (formatIncomeCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(formatIncomeCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatIncomeCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 14) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(formatIncomeCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                        statementType));
                            }
                        }
                    } else if (displayMode == 1) {
                        if (Quadetec.isChinaMarket()) {
                            holder.titleView.setText(combineIncomeLabels[position]);
                            if (!formatBalanceValue(currentTab, position, statement, statementType).equals("----")
                                    && !formatBalanceValue(currentTab, 0, statement, statementType).equals("----")) {
                                if (Float.parseFloat(formatBalanceValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatBalanceValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                // Row 10 shows "----" in percentage mode even when both cells are
                                // numeric. The color picked just above is overwritten with black.
                                if (position == 10) {
                                    holder.valueText.setText("----");
                                    holder.valueText.setTextColor(Color.BLACK);
                                } else {
                                    holder.valueText.setText(PriceFormatter.format(
                                            Float.parseFloat(formatBalanceValue(currentTab, position, statement, statementType))
                                                    / Float.parseFloat(formatBalanceValue(currentTab, 0, statement, statementType))
                                                    * 100f, true, true));
                                }
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!formatBalanceValue(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !formatBalanceValue(compareTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(formatBalanceValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatBalanceValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                if (position == 10) {
                                    holder.changeView.setText("----");
                                    holder.changeView.setTextColor(Color.BLACK);
                                } else {
                                    holder.changeView.setText(PriceFormatter.format(
                                            Float.parseFloat(formatBalanceValue(compareTab, position,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                    / Float.parseFloat(formatBalanceValue(compareTab, 0,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                            true, true));
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else if (!Quadetec.isUsMarket() && !SystemUtils.isHongKongMarket(symbol)) {
                            holder.titleView.setText(incomeLabels[position]);
                            if (!getStatementCell(currentTab, position, statement, statementType).equals("----")
                                    && !getStatementCell(currentTab, 0, statement, statementType).equals("----")) {
                                if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 13 && position != 14) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                // In percentage mode rows 13 and 14 show "----". Row 15 shows its
                                // raw cell instead of a share of row 0, keeping the sign color
                                // chosen above.
                                if (position != 13 && position != 14) {
                                    if (position == 15) {
                                        holder.valueText.setText(getStatementCell(currentTab, position, statement, statementType));
                                    } else {
                                        holder.valueText.setText(PriceFormatter.format(
                                                Float.parseFloat(getStatementCell(currentTab, position, statement, statementType))
                                                        / Float.parseFloat(getStatementCell(currentTab, 0, statement, statementType))
                                                        * 100f, true, true));
                                    }
                                } else {
                                    holder.valueText.setText("----");
                                    holder.valueText.setTextColor(Color.BLACK);
                                }
                            } else {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            }
                            if (!getStatementCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getStatementCell(compareTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(getStatementCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 13 && position != 14) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                // The comparison column applies the same row rules as the first
                                // column: "----" for rows 13 and 14 and the raw cell for row 15.
                                if (position != 13 && position != 14) {
                                    if (position == 15) {
                                        holder.changeView.setText(getStatementCell(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType));
                                    } else {
                                        holder.changeView.setText(PriceFormatter.format(
                                                Float.parseFloat(getStatementCell(compareTab, position,
                                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                        / Float.parseFloat(getStatementCell(compareTab, 0,
                                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                                true, true));
                                    }
                                } else {
                                    holder.changeView.setText("----");
                                    holder.changeView.setTextColor(Color.BLACK);
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else {
                            // US and Hong Kong income percentages divide by row 0 of the same
                            // period and source. For example, 45 over 300 gives 15.
                            holder.titleView.setText(incomeUsLabels[position]);
                            if (formatIncomeCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(formatIncomeCell(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatIncomeCell(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(PriceFormatter.format(
                                        Float.parseFloat(formatIncomeCell(currentTab, position, statement, statementType))
                                                / Float.parseFloat(formatIncomeCell(currentTab, 0, statement, statementType))
                                                * 100f, true, true));
                            }
                            if (!formatIncomeCell(compareTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !formatIncomeCell(compareTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(formatIncomeCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatIncomeCell(compareTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(formatIncomeCell(compareTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(formatIncomeCell(compareTab, 0,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        }
                    } else if (displayMode == 2) {
                        if (Quadetec.isChinaMarket()) {
                            holder.titleView.setText(combineIncomeLabels[position]);
                            if (formatBalanceValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(formatBalanceValue(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatBalanceValue(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(formatBalanceValue(currentTab, position, statement, statementType));
                            }
                            if (!formatBalanceValue(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !formatBalanceValue(currentTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(formatBalanceValue(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatBalanceValue(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                // As in displayMode 1, row 10 shows no percentage and turns black.
                                if (position == 10) {
                                    holder.changeView.setText("----");
                                    holder.changeView.setTextColor(Color.BLACK);
                                } else {
                                    holder.changeView.setText(PriceFormatter.format(
                                            Float.parseFloat(formatBalanceValue(currentTab, position,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                    / Float.parseFloat(formatBalanceValue(currentTab, 0,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                            true, true));
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else if (!Quadetec.isUsMarket() && !SystemUtils.isHongKongMarket(symbol)) {
                            holder.titleView.setText(incomeLabels[position]);
                            if (getStatementCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 14) {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(getStatementCell(currentTab, position, statement, statementType));
                            }
                            if (!getStatementCell(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !getStatementCell(currentTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(getStatementCell(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(getStatementCell(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else if (position != 13 && position != 14 && position != 15) {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                if (position != 13 && position != 14 && position != 15) {
                                    holder.changeView.setText(PriceFormatter.format(
                                            Float.parseFloat(getStatementCell(currentTab, position,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                    / Float.parseFloat(getStatementCell(currentTab, 0,
                                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                            true, true));
                                } else {
                                    holder.changeView.setText("----");
                                    holder.changeView.setTextColor(Color.BLACK);
                                }
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        } else {
                            holder.titleView.setText(incomeUsLabels[position]);
                            if (formatIncomeCell(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                if (Float.parseFloat(formatIncomeCell(currentTab, position, statement, statementType)) < 0) {
                                    holder.valueText.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatIncomeCell(currentTab, position, statement, statementType)) == 0) {
                                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.valueText.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.valueText.setText(formatIncomeCell(currentTab, position, statement, statementType));
                            }
                            if (!formatIncomeCell(currentTab, position, (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement),
                                    statementType).equals("----")
                                    && !formatIncomeCell(currentTab, 0,
                                    (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType).equals("----")) {
                                if (Float.parseFloat(formatIncomeCell(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) < 0) {
                                    holder.changeView.setTextColor(ColorPalette.downTextColor);
                                } else if (Float.parseFloat(formatIncomeCell(currentTab, position,
                                        (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) == 0) {
                                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                } else {
                                    holder.changeView.setTextColor(ColorPalette.upTextColor);
                                }
                                holder.changeView.setText(PriceFormatter.format(
                                        Float.parseFloat(formatIncomeCell(currentTab, position,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType))
                                                / Float.parseFloat(formatIncomeCell(currentTab, 0,
                                                (TabFragment.buttonsHighlighted && displayMode != 2 ? compareData : statement), statementType)) * 100f,
                                        true, true));
                            } else {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            }
                        }
                    }
                    // This parses as (position != 4 && position != 12) ||
                    // !Quadetec.isTaiwanMarket(). The chart button therefore shows only on the
                    // Taiwan market, and only for rows 4 and 12. Every other row hides it
                    // explicitly, so a recycled row never keeps a button that was bound for
                    // another row.
                    if (position != 4 && position != 12 || !Quadetec.isTaiwanMarket()) {
                        holder.actionButton.setVisibility(View.GONE);
                    } else {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setBackgroundResource(AppResources.DrawableRes.finance_bar);
                        // The tag holds the holder, not the position, so the handler reads
                        // holder.position when the click happens. That field is rewritten on every
                        // bind, so a recycled button always reports the row it currently shows.
                        holder.actionButton.setTag(holder);
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The list is hidden and the chart shown before the indicator is
                                // chosen. A type or position that matches no branch still switches
                                // panels, and the title keeps its previous text.
                                dataSource.chartLayout.setVisibility(View.VISIBLE);
                                dataSource.listLayout.setVisibility(View.GONE);
                                RowHolder itemHolder = (RowHolder) v.getTag();
                                // The type is matched by its enum name string, so renaming a
                                // StatementType constant silently stops this branch from choosing
                                // an indicator. The chart and list layouts have already been
                                // swapped above, so the panel still changes. Single statements
                                // pass false to showIndicator and combined ones pass true.
                                if (statementType.name().equals("Income_Statement")
                                        || statementType.name().equals("ACC_Income_Statement")) {
                                    if (itemHolder.position == 4) // 營業利益
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.OperatingIncome, false);
                                    else if (itemHolder.position == 12) // 本期淨利
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.NetIncome, false);
                                    // The title indexes incomeLabels with the tapped row and
                                    // appends the income_single string in parentheses. The
                                    // combined form puts the combine string in front of that
                                    // suffix.
                                    dataSource.titleLabel.setText(incomeLabels[itemHolder.position] + " (" + getResources().getString(AppResources.StringRes.income_single) + ")");
                                } else if (statementType.name().equals("Combine_Income_Statement") || statementType.name().equals("ACC_Combine_Income_Statement")) {
                                    if (itemHolder.position == 4) // 營業利益
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.OperatingIncome, true);
                                    else if (itemHolder.position == 12) // 本期淨利
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.NetIncome, true);
                                    dataSource.titleLabel.setText(incomeLabels[itemHolder.position] + " (" + getResources().getString(AppResources.StringRes.combine) + getResources().getString(AppResources.StringRes.income_single) + ")");
                                }
                            }
                        });
                    }
                    if (Quadetec.isTrendProduct()) {
                        highlightView(holder.titleView, true);
                        highlightView(holder.valueText, false);
                        highlightView(holder.changeView, false);
                    }
                    break;
                }
                case Key_Ratios:
                case Combine_Key_Ratios:
                case ACC_Combine_Key_Ratios:
                case ACC_Key_Ratios: {
                    int currentTab = dateIndex >= codeList.size() ? 0 : dateIndex;
                    int compareTab = periodOffset >= periodList.size() ? 0 : periodOffset;
                    holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                    holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                    if (Quadetec.isChinaMarket()) {
                        // For China key ratios, rows 0, 11, 19, 24 and 28 are section headers.
                        // They get an rgb(128, 42, 42) title and "----" in both value columns.
                        holder.titleView.setText(keyRatioNames[position]);
                        // section header rows
                        if (position != 0 && position != 11 && position != 19 && position != 24 && position != 28) {
                            holder.titleView.setTextColor(Color.BLACK);
                        } else {
                            holder.titleView.setTextColor(Color.rgb(128, 42, 42));
                        }
                        if (position != 0 && position != 11 && position != 19 && position != 24 && position != 28) {
                            if (getCellText(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                // The rows listed here are not colored by sign and keep
                                // neutralColorAlt. Other rows are colored from the text: any "-"
                                // means down, otherwise any "+" means up. Row 28 is in this list
                                // and is also a header, so the header test above already catches
                                // it.
                                if (position != 5 && position != 6 && position != 7 && position != 8 && position != 9 && position != 20 && position != 21
                                        && position != 22 && position != 23 && position != 25 && position != 26 && position != 27 && position != 28
                                        && position != 30) {
                                    // The "----" placeholder was handled above, so a "-" here
                                    // comes from the value itself.
                                    if (getCellText(currentTab, position, statement, statementType).contains("-")) {
                                        holder.valueText.setTextColor(ColorPalette.downTextColor);
                                    } else if (getCellText(currentTab, position, statement, statementType).contains("+")) {
                                        holder.valueText.setTextColor(ColorPalette.upTextColor);
                                    } else {
                                        holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                    }
                                }
                                holder.valueText.setText(getCellText(currentTab, position, statement, statementType));
                            }
                        } else {
                            holder.valueText.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                        }
                        if (position != 0 && position != 11 && position != 19 && position != 24 && position != 28) {
                            // Key ratios pick compareData whenever TabFragment.buttonsHighlighted
                            // is set, whatever displayMode is. The statement cases also require
                            // displayMode != 2.
                            if (getCellText(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (position != 5 && position != 6 && position != 7 && position != 8 && position != 9 && position != 20 && position != 21
                                        && position != 22 && position != 23 && position != 25 && position != 26 && position != 27 && position != 28
                                        && position != 30) {
                                    if (getCellText(compareTab, position,
                                            (TabFragment.buttonsHighlighted ? compareData : statement), statementType).contains("-")) {
                                        holder.changeView.setTextColor(ColorPalette.downTextColor);
                                    } else if (getCellText(compareTab, position,
                                            (TabFragment.buttonsHighlighted ? compareData : statement), statementType).contains("+")) {
                                        holder.changeView.setTextColor(ColorPalette.upTextColor);
                                    } else {
                                        holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                    }
                                }
                                holder.changeView.setText(getCellText(compareTab, position,
                                        (TabFragment.buttonsHighlighted ? compareData : statement), statementType));
                            }
                        } else {
                            holder.changeView.setText("----");
                            holder.changeView.setTextColor(Color.BLACK);
                        }
                    } else if (!Quadetec.isUsMarket() && !SystemUtils.isHongKongMarket(symbol)) {
                        // Markets other than China, the US and Hong Kong use header rows 0, 13,
                        // 21, 27 and 35, which are titled in rgb(128, 42, 42) with "----" values.
                        holder.titleView.setText(keyRatioLabels[position]);
                        // section header rows
                        if (position != 0 && position != 13 && position != 21 && position != 27 && position != 35) {
                            holder.titleView.setTextColor(Color.BLACK);
                        } else {
                            holder.titleView.setTextColor(Color.rgb(128, 42, 42));
                        }
                        if (position != 0 && position != 13 && position != 21 && position != 27 && position != 35) {
                            if (getRatioValue(currentTab, position, statement, statementType).equals("----")) {
                                holder.valueText.setText("----");
                                holder.valueText.setTextColor(Color.BLACK);
                            } else {
                                // The rows listed here keep neutralColorAlt. The remaining rows
                                // take down or up from a "-" or "+" in the text, and neutral when
                                // neither appears.
                                if (position != 5 && position != 6 && position != 7 && position != 8 && position != 9 && position != 12 && position != 22
                                        && position != 23 && position != 24 && position != 25 && position != 26 && position != 28 && position != 29
                                        && position != 30 && position != 31 && position != 32 && position != 33 && position != 34 && position != 37) {
                                    if (getRatioValue(currentTab, position, statement, statementType).contains("-")) {
                                        holder.valueText.setTextColor(ColorPalette.downTextColor);
                                    } else if (getRatioValue(currentTab, position, statement, statementType).contains("+")) {
                                        holder.valueText.setTextColor(ColorPalette.upTextColor);
                                    } else {
                                        holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                                    }
                                }
                                holder.valueText.setText(getRatioValue(currentTab, position, statement, statementType));
                            }
                        } else {
                            holder.valueText.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                        }
                        if (position != 0 && position != 13 && position != 21 && position != 27 && position != 35) {
                            if (getRatioValue(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement), statementType).equals("----")) {
                                holder.changeView.setText("----");
                                holder.changeView.setTextColor(Color.BLACK);
                            } else {
                                if (position != 5 && position != 6 && position != 7 && position != 8 && position != 9 && position != 12 && position != 22
                                        && position != 23 && position != 24 && position != 25 && position != 26 && position != 28 && position != 29
                                        && position != 30 && position != 31 && position != 32 && position != 33 && position != 34 && position != 37) {
                                    if (getRatioValue(compareTab, position,
                                            (TabFragment.buttonsHighlighted ? compareData : statement), statementType).contains("-")) {
                                        holder.changeView.setTextColor(ColorPalette.downTextColor);
                                    } else if (getRatioValue(compareTab, position,
                                            (TabFragment.buttonsHighlighted ? compareData : statement), statementType).contains("+")) {
                                        holder.changeView.setTextColor(ColorPalette.upTextColor);
                                    } else {
                                        holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                                    }
                                }
                                holder.changeView.setText(getRatioValue(compareTab, position,
                                        (TabFragment.buttonsHighlighted ? compareData : statement), statementType));
                            }
                        } else {
                            holder.changeView.setText("----");
                            holder.changeView.setTextColor(Color.BLACK);
                        }
                    } else {
                        // US and Hong Kong key ratios have no header rows, and getKeyRatioText
                        // takes no statementType. Text containing "-" is down. "0.0", "0.000" and
                        // "0.00%" count as zero and stay neutral, and any other text is up. For
                        // example, "1.25%" is up and "-0.5" is down.
                        holder.titleView.setText(keyRatioUsLabels[position]);
                        if (getKeyRatioText(currentTab, position, statement).equals("----")) {
                            holder.valueText.setText("----");
                            holder.valueText.setTextColor(Color.BLACK);
                        } else {
                            holder.valueText.setText(getKeyRatioText(currentTab, position, statement));
                            if (getKeyRatioText(currentTab, position, statement).contains("-")) {
                                holder.valueText.setTextColor(ColorPalette.downTextColor);
                            } else if (!getKeyRatioText(currentTab, position, statement).equals("0.0")
                                    && !getKeyRatioText(currentTab, position, statement).equals("0.000")
                                    && !getKeyRatioText(currentTab, position, statement).equals("0.00%")) {
                                holder.valueText.setTextColor(ColorPalette.upTextColor);
                            } else {
                                holder.valueText.setTextColor(ColorPalette.neutralColorAlt);
                            }
                        }
                        if (getKeyRatioText(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)).equals("----")) {
                            holder.changeView.setText("----");
                            holder.changeView.setTextColor(Color.BLACK);
                        } else {
                            holder.changeView.setText(getKeyRatioText(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)));
                            if (getKeyRatioText(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)).contains("-")) {
                                holder.changeView.setTextColor(ColorPalette.downTextColor);
                            } else if (!getKeyRatioText(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)).equals("0.0")
                                    && !getKeyRatioText(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)).equals("0.000")
                                    && !getKeyRatioText(compareTab, position, (TabFragment.buttonsHighlighted ? compareData : statement)).equals("0.00%")) {
                                holder.changeView.setTextColor(ColorPalette.upTextColor);
                            } else {
                                holder.changeView.setTextColor(ColorPalette.neutralColorAlt);
                            }
                        }
                    }
                    // This uses the same precedence as the income case. The button shows only on
                    // the Taiwan market, for rows 1, 5, 6, 10 and 11. Rows 1, 10 and 11 get the
                    // curve drawable and rows 5 and 6 get the bar drawable.
                    if (position != 1 && position != 5 && position != 6 && position != 10 && position != 11 || !Quadetec.isTaiwanMarket()) {
                        holder.actionButton.setVisibility(View.GONE);
                    } else {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        if (position == 1 || position == 10 || position == 11) {
                            holder.actionButton.setBackgroundResource(AppResources.DrawableRes.finance_curve);
                        } else {
                            holder.actionButton.setBackgroundResource(AppResources.DrawableRes.finance_bar);
                        }
                        holder.actionButton.setTag(holder);
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RowHolder itemHolder = (RowHolder) v.getTag();
                                dataSource.chartLayout.setVisibility(View.VISIBLE);
                                dataSource.listLayout.setVisibility(View.GONE);
                                // Key ratios are matched by enum name string, the same way as the
                                // income statements. Positions other than 1, 5, 6, 10 and 11 never
                                // reach here, because the button is hidden for them.
                                if (statementType.name().equals("Key_Ratios") || statementType.name().equals("ACC_Key_Ratios")) {
                                    if (itemHolder.position == 1)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.GrossMargin, false);
                                    else if (itemHolder.position == 5)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.NetValue, false);
                                    else if (itemHolder.position == 6)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.RevPerShare, false);
                                    else if (itemHolder.position == 10)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.ReturnOnEquity, false);
                                    else if (itemHolder.position == 11)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.ReturnOnAssets, false);
                                    // Key-ratio chart titles index keyRatioLabels, the label array
                                    // of the branch for markets other than China, the US and Hong
                                    // Kong.
                                    dataSource.titleLabel.setText(keyRatioLabels[itemHolder.position] + " (" + getResources().getString(AppResources.StringRes.income_single) + ")");
                                } else if (statementType.name().equals("Combine_Key_Ratios") || statementType.name().equals("ACC_Combine_Key_Ratios")) {
                                    if (itemHolder.position == 1)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.GrossMargin, true);
                                    else if (itemHolder.position == 5)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.NetValue, true);
                                    else if (itemHolder.position == 6)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.RevPerShare, true);
                                    else if (itemHolder.position == 10)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.ReturnOnEquity, true);
                                    else if (itemHolder.position == 11)
                                        dataSource.showIndicator(FinanceFragment.IndicatorType.ReturnOnAssets, true);
                                    dataSource.titleLabel.setText(keyRatioLabels[itemHolder.position] + " (" + getResources().getString(AppResources.StringRes.combine) + getResources().getString(AppResources.StringRes.income_single) + ")");
                                }
                            }
                        });
                    }
                    // The highlighting runs after all texts and colors are set. The Taiwan header
                    // blanking inside it therefore overrides the "----" written above.
                    if (Quadetec.isTrendProduct()) {
                        highlightView(holder.titleView, true);
                        highlightView(holder.valueText, false);
                        highlightView(holder.changeView, false);
                        // section header rows show no values
                        if (Quadetec.isTaiwanMarket() && (position == 0 || position == 13 || position == 21 || position == 27 || position == 35)) {
                            holder.valueText.setText("");
                            holder.changeView.setText("");
                        }
                    }
                    break;
                }
                // Every StatementType constant is handled above. A new constant would land here
                // and leave the recycled row's previous texts and colors in place.
                default:
                    break;
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they do not stay attached to a row's data when the rows
            // change.
            return position;
        }
    }

    /**
     * These are the statement families. The balance sheet has single and combined forms only.
     * Income, cash flow and key ratios also have ACC variants, and each family shares one case in
     * getView.
     */
    public enum StatementType {
        Balance_Sheet, Combine_Balance_Sheet,
        Income_Statement, Combine_Income_Statement, ACC_Combine_Income_Statement, ACC_Income_Statement,
        CashFlows, Combine_CashFlows, ACC_Combine_CashFlows, ACC_CashFlows,
        Key_Ratios, Combine_Key_Ratios, ACC_Combine_Key_Ratios, ACC_Key_Ratios
    }
}
