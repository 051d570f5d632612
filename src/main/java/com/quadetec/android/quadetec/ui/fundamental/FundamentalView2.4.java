package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.FundamentalSnapshot;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.commodityselector.Commodityselector_q98;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FundamentalView2 extends LinearLayout {
    public static boolean compactMode = false;

    /**
     * These selection fields are static, so every panel and every later instance shares and keeps
     * the same mode, tab, periods and flags.
     */
    private static int displayMode = 0;
    private static int tabIndex = 0;
    private static int dateIndex = 0;
    private static int slot = 0;
    private static boolean autoSelect = true;
    private static boolean compareSelectPending = false;

    StatementType statementType;
    ReportAdapter adapter;
    FundamentalSnapshot.FinancialStatements statement;
    private FundamentalSnapshot.FinancialStatements compareData;
    private SharedPreferences preferences;
    private Context context;
    View contentView;
    ListView listView;
    FakeSpinnerButton compareSpinner;
    FakeSpinnerButton periodSpinner;
    FakeSpinnerButton periodSpinner2;
    MainButton firstButton;
    MainButton secondButton;
    Q98ImageButton imageButton;
    FakeSpinnerButton buttonQuarter2;
    TextView headerText;
    TextView footerText;
    /**
     * Holds the last dialog built by a trend-product listener; replaced on each open.
     */
    private androidx.appcompat.app.d dialog;
    /**
     * nameList feeds the second-period chooser and codeList the first-period chooser.
     */
    private List<String> nameList = new ArrayList<>();
    private List<String> codeList = new ArrayList<>();
    /**
     * The four panels are driven together; every period handler applies the same index to all four
     * so their columns stay aligned.
     */
    FundamentalView2[] subPanels = new FundamentalView2[4];

    interface SelectionListener {
        void onSelected(int position);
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
     * Non-static inner class, so each holder keeps a reference to its enclosing FundamentalView2.
     */
    class RowHolder {
        Button actionButton;
        FontFitTextView changeView;
        LinearLayout leftLayout;
        TextView labelText;
        LinearLayout rightLayout;
        FakeSpinnerButton spinner;
        FontFitTextView valueText;
        int position;
        ViewGroup container;
        MarqueeTextView titleView;
    }

    private void bindListeners() {
        // Runs before the search below, which reads subPanels[0].codeList at the same dateIndex.
        selectQuarter1(statementType, dateIndex);
        // Preselect the second period as the same period one year before the first one
        if (autoSelect && subPanels[0].codeList.size() > 0 && subPanels[0].nameList.size() > 0) {
            if (Quadetec.isUsMarket() && !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                // Codes here are read as "semester/year", so index 1 is the year; every entry must
                // contain '/' and a numeric year part or parseInt/split throws. For "Q4/2023" the
                // search looks for "Q4/2022".
                int codeYear = Integer.parseInt(subPanels[0].codeList.get(dateIndex).split("/")[1]);
                String codeSemester = subPanels[0].codeList.get(dateIndex).split("/")[0];
                // Each miss resets slot to 0 and reapplies it, and a match breaks out, so slot
                // ends at the match or 0 if no entry is one year earlier.
                for (int i = 0; i < subPanels[0].nameList.size(); i++) {
                    int nameYear = Integer.parseInt(subPanels[0].nameList.get(i).split("/")[1]);
                    String nameSemester = subPanels[0].nameList.get(i).split("/")[0];
                    if ((codeYear - 1) == nameYear && codeSemester.equals(nameSemester)) {
                        slot = i;
                        selectQuarter2(statementType, slot);
                        break;
                    } else {
                        slot = 0;
                        selectQuarter2(statementType, slot);
                    }
                }
            } else if (!Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant()) {
                if (Quadetec.isChinaMarket()) {
                    // Outside the US branch the order is "year/semester", so index 0 is the year;
                    // "2023/Q4" looks for "2022/Q4".
                    int codeYear = Integer.parseInt(subPanels[0].codeList.get(dateIndex).split("/")[0]);
                    String codeSemester = subPanels[0].codeList.get(dateIndex).split("/")[1];
                    for (int i = 0; i < subPanels[0].nameList.size(); i++) {
                        int nameYear = Integer.parseInt(subPanels[0].nameList.get(i).split("/")[0]);
                        String nameSemester = subPanels[0].nameList.get(i).split("/")[1];
                        if ((codeYear - 1) == nameYear && codeSemester.equals(nameSemester)) {
                            slot = i;
                            selectQuarter2(statementType, slot);
                            break;
                        } else {
                            slot = 0;
                            selectQuarter2(statementType, slot);
                        }
                    }
                } else {
                    int codeYear = Integer.parseInt(subPanels[0].codeList.get(dateIndex).split("/")[0]);
                    String codeSemester = subPanels[0].codeList.get(dateIndex).split("/")[1];
                    for (int i = 0; i < subPanels[0].nameList.size(); i++) {
                        int nameYear = Integer.parseInt(subPanels[0].nameList.get(i).split("/")[0]);
                        String nameSemester = subPanels[0].nameList.get(i).split("/")[1];
                        if ((codeYear - 1) == nameYear && codeSemester.equals(nameSemester)) {
                            slot = i;
                            selectQuarter2(statementType, slot);
                            break;
                        } else {
                            slot = 0;
                            selectQuarter2(statementType, slot);
                        }
                    }
                }
            } else {
                int codeYear = Integer.parseInt(subPanels[0].codeList.get(dateIndex).split("/")[0]);
                String codeSemester = subPanels[0].codeList.get(dateIndex).split("/")[1];
                for (int i = 0; i < subPanels[0].nameList.size(); i++) {
                    int nameYear = Integer.parseInt(subPanels[0].nameList.get(i).split("/")[0]);
                    String nameSemester = subPanels[0].nameList.get(i).split("/")[1];
                    if ((codeYear - 1) == nameYear && codeSemester.equals(nameSemester)) {
                        slot = i;
                        selectQuarter2(statementType, slot);
                        break;
                    } else {
                        slot = 0;
                        selectQuarter2(statementType, slot);
                    }
                }
            }
        } else {
            // With autoSelect off or empty lists, the second period keeps the slot stored earlier.
            selectQuarter2(statementType, slot);
        }

        if (Quadetec.isTrendProduct()) {
            periodSpinner.setOnClickListener(new View.OnClickListener() {
                OptionAdapter<String> optionAdapter = new OptionAdapter<>(context, Arrays
                        .asList(getResources().getStringArray(R.array.finance_type)));

                public void onClick(View v) {
                    // Skips showing a dialog when the activity is closing. Context must be an
                    // Activity or the cast throws.
                    if (!((Activity) context).isFinishing()) {
                        optionAdapter.setSelectedPosition(displayMode);
                        optionAdapter.setSelectionListener(new SelectionListener() {
                            public void onSelected(int which) {
                                setType(which);
                                // A manual choice stops later automatic preselection of the second
                                // period.
                                autoSelect = false;
                            }
                        });
                        dialog = new StyledAlertDialogBuilder(context, R.style.BaseDialogTheme)
                                .withAdapter(optionAdapter, null)
                                .withMessageRes(R.string.income_choose_type)
                                .withNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).build();
                        StyledAlertDialogBuilder.showDialog(dialog);
                    }
                }
            });
        } else {
            periodSpinner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!((Activity) context).isFinishing()) {
                        new AlertDialogHelper(context).showSingleChoiceDialog(getResources()
                                .getStringArray(R.array.finance_type), displayMode, getResources()
                                .getString(R.string.income_choose_type),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Unlike the trend-product dialog, this path leaves
                                        // autoSelect unchanged.
                                        setType(which);
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }

        periodSpinner2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!((Activity) context).isFinishing()) {
                    new AlertDialogHelper(context)
                            .showSingleChoiceDialog(getResources().getStringArray(R.array.finance),
                                    tabIndex, getResources()
                                            .getString(R.string.income_choose_type),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            setAccSpinnerContent(which);
                                            dialog.dismiss();
                                        }
                                    });
                }
            }
        });
    }

    private void setbutton(final StatementType type) {
        switch (type) {
            case Balance_Sheet:
            case Combine_Balance_Sheet:
                // Balance sheets hide the second spinner in every market; INVISIBLE keeps its
                // space in the layout.
                periodSpinner2.setVisibility(FakeSpinnerButton.INVISIBLE);
                break;
            case Key_Ratios:
            case Combine_Key_Ratios:
            case ACC_Combine_Key_Ratios:
            case ACC_Key_Ratios:
                if (Quadetec.isUsMarket()) {
                    periodSpinner2.setVisibility(FakeSpinnerButton.INVISIBLE);
                }
                // Key ratios always hide the first spinner, and in the US market the second one
                // too.
                periodSpinner.setVisibility(FakeSpinnerButton.INVISIBLE);
                break;
            case Income_Statement:
            case Combine_Income_Statement:
            case ACC_Combine_Income_Statement:
            case ACC_Income_Statement:
                if (Quadetec.isUsMarket()) {
                    periodSpinner2.setVisibility(FakeSpinnerButton.INVISIBLE);
                }
                break;
            case CashFlows:
            case Combine_CashFlows:
            case ACC_Combine_CashFlows:
            case ACC_CashFlows:
                if (Quadetec.isUsMarket()) {
                    periodSpinner2.setVisibility(FakeSpinnerButton.INVISIBLE);
                }
                break;
        }

        if (Quadetec.isTrendProduct()) {
            compareSpinner.setOnClickListener(new View.OnClickListener() {
                OptionAdapter<String> optionAdapter = new OptionAdapter<>(context, codeList);

                public void onClick(View v) {
                    if (!((Activity) context).isFinishing()) {
                        // The adapter is built once with the listener, so it is refreshed before
                        // each show because codeList can change between clicks.
                        optionAdapter.notifyDataSetChanged();
                        optionAdapter.setSelectedPosition(
                                dateIndex >= codeList.size() ? 0 : dateIndex);
                        optionAdapter.setSelectionListener(new SelectionListener() {
                            public void onSelected(int which) {

                                // The chosen first period is applied to every panel's statement
                                // type.
                                selectQuarter1(subPanels[0].statementType, which);
                                selectQuarter1(subPanels[1].statementType, which);
                                selectQuarter1(subPanels[2].statementType, which);
                                selectQuarter1(subPanels[3].statementType, which);

                                autoSelect = false;
                            }
                        });
                        dialog = new StyledAlertDialogBuilder(context, R.style.BaseDialogTheme)
                                .withAdapter(optionAdapter, null)
                                .withMessageRes(R.string.income_choose_date)
                                .withNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).build();
                        StyledAlertDialogBuilder.showDialog(dialog);
                    }
                }
            });
        } else {
            compareSpinner.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!((Activity) context).isFinishing()) {
                        CharSequence[] items = codeList.toArray(new CharSequence[codeList.size()]);
                        int currentIndex = dateIndex >= codeList.size() ? 0 : dateIndex;
                        new AlertDialogHelper(context).showCharSequenceChoiceDialog(items,
                                currentIndex,
                                getResources().getString(R.string.income_choose_date),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        selectQuarter1(subPanels[0].statementType, which);
                                        selectQuarter1(subPanels[1].statementType, which);
                                        selectQuarter1(subPanels[2].statementType, which);
                                        selectQuarter1(subPanels[3].statementType, which);

                                        autoSelect = false;

                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }
        if (Quadetec.isTrendProduct()) {
            buttonQuarter2.setOnClickListener(new View.OnClickListener() {
                OptionAdapter<String> optionAdapter = new OptionAdapter<>(context, nameList);

                public void onClick(View v) {
                    if (!((Activity) context).isFinishing()) {
                        optionAdapter.notifyDataSetChanged();
                        optionAdapter.setSelectedPosition(
                                slot >= nameList.size() ? 0 : slot);
                        optionAdapter.setSelectionListener(new SelectionListener() {
                            public void onSelected(int which) {

                                selectQuarter2(subPanels[0].statementType, which);
                                selectQuarter2(subPanels[1].statementType, which);
                                selectQuarter2(subPanels[2].statementType, which);
                                selectQuarter2(subPanels[3].statementType, which);

                                autoSelect = false;
                            }
                        });
                        dialog = new StyledAlertDialogBuilder(context, R.style.BaseDialogTheme)
                                .withAdapter(optionAdapter, null)
                                .withMessageRes(R.string.income_choose_date)
                                .withNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).build();
                        StyledAlertDialogBuilder.showDialog(dialog);
                    }
                }
            });
        } else {
            buttonQuarter2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!((Activity) context).isFinishing()) {
                        CharSequence[] items = nameList.toArray(new CharSequence[nameList.size()]);
                        int currentIndex = slot >= nameList.size() ? 0 : slot;
                        new AlertDialogHelper(context).showCharSequenceChoiceDialog(items,
                                currentIndex,
                                getResources().getString(R.string.income_choose_date),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        selectQuarter2(subPanels[0].statementType, which);
                                        selectQuarter2(subPanels[1].statementType, which);
                                        selectQuarter2(subPanels[2].statementType, which);
                                        selectQuarter2(subPanels[3].statementType, which);

                                        autoSelect = false;

                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }
        if (!Quadetec.isTrendProduct()) {
            this.firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing while comparison is off or there is no context.
                    if (context == null || !TabFragment.buttonsHighlighted) {
                    } else {
                        Bundle mBundle = new Bundle();
                        // Mode 0 opens the selector for the first stock; both selector launches
                        // here use request code 1.
                        mBundle.putInt("mode", 0);
                        ((Activity) context).startActivityForResult(
                                new Intent(context, Commodityselector_q98.class)
                                        .putExtras(mBundle), 1);

                        // Clear the first stock shortly after the selector has been opened
                        ((Activity) context).runOnUiThread(
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                statement = null;
                                                for (int i = 0; i < subPanels.length; i++) {
                                                    subPanels[i].getButtonStock1().setText("");
                                                    subPanels[i].getAdapter().notifyDataSetChanged();
                                                    subPanels[i].getButtonQuarter1().setText("");
                                                }
                                            }
                                        }, 500);
                                    }
                                }));
                    }
                }
            });
        } else {
            if (Quadetec.isUsMarket()) {
                // In the US trend product this button toggles comparison the same way as
                // imageButton, and on turning it off shows the compare button again.
                this.firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TabFragment.buttonsHighlighted) {
                            for (int i = 0; i < subPanels.length; i++) {
                                subPanels[i].getButtonStock1().setVisibility(View.VISIBLE);
                                subPanels[i].getButtonStock2().setVisibility(View.VISIBLE);
                                // Always true here, since this listener is only installed for the
                                // trend product.
                                if (Quadetec.isTrendProduct()) {
                                    if (!imageButton.isSelected()) {
                                        imageButton.setSelected(true);
                                    }
                                }
                            }
                            TabFragment.buttonsHighlighted = true;
                            preferences = context.getSharedPreferences("tabfragment", context.MODE_PRIVATE);
                            preferences.edit().putBoolean("tred_compard_flag", TabFragment.buttonsHighlighted).commit();
                        } else {
                            for (int i = 0; i < subPanels.length; i++) {
                                subPanels[i].getButtonStock1().setVisibility(View.INVISIBLE);
                                subPanels[i].getButtonStock2().setVisibility(View.INVISIBLE);
                                if (imageButton.isSelected()) {
                                    imageButton.setSelected(false);
                                }
                                if (Quadetec.isUsMarket()) {
                                    subPanels[i].getButtonCompare().setVisibility(View.VISIBLE);
                                }
                            }
                            TabFragment.buttonsHighlighted = false;
                            preferences = context.getSharedPreferences("tabfragment", context.MODE_PRIVATE);
                            preferences.edit().putBoolean("tred_compard_flag", TabFragment.buttonsHighlighted).commit();
                        }
                        loadPeriods(type, statement);
                        if (TabFragment.buttonsHighlighted) {
                            populatePeriods(type, compareData);
                        } else {
                            populatePeriods(type, statement);
                        }
                        selectQuarter2(subPanels[0].statementType, getQButton2());
                        selectQuarter2(subPanels[1].statementType, getQButton2());
                        selectQuarter2(subPanels[2].statementType, getQButton2());
                        selectQuarter2(subPanels[3].statementType, getQButton2());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
        this.secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when there is no context, comparison is off, or getTypePosition()
                // returns 2.
                if (context == null || !TabFragment.buttonsHighlighted
                        || getTypePosition() == 2) {
                } else {
                    // Set before launching; both selectors use request code 1, and in this class
                    // this static flag is the only mark that the compare selector was the one
                    // opened.
                    compareSelectPending = true;
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("mode", 7);
                    ((Activity) context).startActivityForResult(
                            new Intent(context, Commodityselector_q98.class).putExtras(
                                    mBundle), 1);

                    // Clear the compared stock shortly after the selector has been opened
                    ((Activity) context)
                            .runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            compareData = null;
                                            for (int i = 0; i < subPanels.length; i++) {
                                                subPanels[i].getButtonStock2().setText("");
                                                subPanels[i].getAdapter().notifyDataSetChanged();
                                                subPanels[i].getButtonQuarter2().setText("");
                                            }
                                        }
                                    }, 500);
                                }
                            }));
                }
            }
        });

        // Toggles comparison mode; the new state is written to TabFragment.buttonsHighlighted and
        // to the "tabfragment" preferences.
        this.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TabFragment.buttonsHighlighted) {
                    for (int i = 0; i < subPanels.length; i++) {
                        subPanels[i].getButtonStock1().setVisibility(View.VISIBLE);
                        subPanels[i].getButtonStock2().setVisibility(View.VISIBLE);
                        if (Quadetec.isTrendProduct()) {
                            if (!imageButton.isSelected()) {
                                imageButton.setSelected(true);
                            }
                            if (Quadetec.isUsMarket()) {
                                subPanels[i].getButtonCompare().setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    TabFragment.buttonsHighlighted = true;
                    preferences = context
                            .getSharedPreferences("tabfragment", context.MODE_PRIVATE);
                    // commit() writes synchronously so the stored flag matches the toggle before
                    // the periods are rebuilt.
                    preferences
                            .edit()
                            .putBoolean(
                                    "tred_compard_flag", TabFragment.buttonsHighlighted)
                            .commit();
                    // Same as (!isUsMarket() && displayMode == 2): outside the US, turning
                    // comparison on from display mode 2 switches back to mode 0.
                    if (!(Quadetec.isUsMarket() || (displayMode != 2))) {
                        displayMode = 0;
                        setType(displayMode);
                    }
                } else {
                    for (int i = 0; i < subPanels.length; i++) {
                        if (Quadetec.isTrendProduct()) {
                            subPanels[i].getButtonStock1().setVisibility(View.INVISIBLE);
                            subPanels[i].getButtonStock2().setVisibility(View.INVISIBLE);
                            if (imageButton.isSelected()) {
                                imageButton.setSelected(false);
                            }
                        } else {
                            // Outside the trend product the stock buttons are removed from layout
                            // (GONE) rather than just hidden.
                            subPanels[i].getButtonStock1().setVisibility(View.GONE);
                            subPanels[i].getButtonStock2().setVisibility(View.GONE);
                        }
                    }
                    TabFragment.buttonsHighlighted = false;
                    preferences = context
                            .getSharedPreferences("tabfragment", context.MODE_PRIVATE);
                    preferences
                            .edit()
                            .putBoolean(
                                    "tred_compard_flag", TabFragment.buttonsHighlighted)
                            .commit();
                }
                // loadPeriods always takes the first stock; populatePeriods takes the compared
                // stock's data while comparing, the first stock's otherwise.
                loadPeriods(type, statement);
                if (TabFragment.buttonsHighlighted) {
                    populatePeriods(type, compareData);
                } else {
                    populatePeriods(type, statement);
                }
                // Reapplies the stored second period to all four panels against the rebuilt lists.
                selectQuarter2(subPanels[0].statementType, getQButton2());
                selectQuarter2(subPanels[1].statementType, getQButton2());
                selectQuarter2(subPanels[2].statementType, getQButton2());
                selectQuarter2(subPanels[3].statementType, getQButton2());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private View initView(final StatementType type) {
        // Uses the current activity when the view was built with a non-Activity context.
        Activity act = context instanceof Activity ? (Activity) context : Quadetec.currentActivity();
        adapter = new ReportAdapter(type, act);
        // contentView must already be inflated; the list view is taken from it.
        listView = (ListView) contentView.findViewById(R.id.FA_ListView);
        return contentView;
    }

    private String formatCellForType(int row, int col, FundamentalSnapshot.FinancialStatements data, StatementType type) {
        // No data for a side shows the placeholder in every cell.
        if (data == null) {
            return "----";
        }

        switch (type) {
            case Balance_Sheet:
                if (data.getBalanceSheet().getRecords().size() <= row) {
                    return "----";
                }
                return formatCell(row, col, data);
            case Combine_Balance_Sheet:
                // Combined balance sheet bounds are checked on the combined records and its cells
                // come from getBalanceSheetValue.
                if (data.getCombinedBalanceSheet().getRecords().size() <= row) {
                    return "----";
                }
                return getBalanceSheetValue(row, col, data);
            // Every other statement type is bounded and formatted by the plain balance sheet
            // records.
            default:
                if (data.getBalanceSheet().getRecords().size() <= row) {
                    return "----";
                }
                return formatCell(row, col, data);
        }
    }

    private String formatCell(int items, int pos, FundamentalSnapshot.FinancialStatements data) {
        int size = data.getBalanceSheet().getRecords().size();
        FundamentalSnapshot.FinancialStatements.BalanceSheet2.BalanceRecord balanceRecord =
                (FundamentalSnapshot.FinancialStatements.BalanceSheet2.BalanceRecord) data.getBalanceSheet().getRecords().get(size - items - 1);
        switch (pos) {
            case 0:
                // Values are shown in millions, e.g. 2,500,000,000 becomes 2500.0 before
                // formatting.
                return PriceFormatter.formatAmount(balanceRecord.getLineItem0() / 1000000f);
            case 1:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem1() / 1000000f);
            case 2:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem2() / 1000000f);
            case 3:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem3() / 1000000f);
            case 4:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem4() / 1000000f);
            case 5:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem5() / 1000000f);
            case 6:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem6() / 1000000f);
            case 7:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem7() / 1000000f);
            case 8:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem8() / 1000000f);
            case 9:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem9() / 1000000f);
            case 10:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem10() / 1000000f);
            case 11:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem11() / 1000000f);
            case 12:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem12() / 1000000f);
            case 13:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem13() / 1000000f);
            case 14:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem14() / 1000000f);
            case 15:
                return PriceFormatter.formatAmount(balanceRecord.getLineItem15() / 1000000f);
            // Any column outside 0..15 shows the placeholder.
            default:
                return "----";
        }
    }

}
