/*
 * A dialog-hosted expandable list that shows named groups of named children and reports choices to
 * a ChoiceListener. Each constructor runs one init method, which builds the AlertDialog, sets up
 * the list and attaches a ChoiceAdapter bound to the groupData and childData lists. setData then
 * refills those same lists, and show() opens the dialog. A child click checks the row, notifies
 * the listener and, unless multi-choice is on, cancels the dialog. When the app is the trend
 * product for the Taiwan market and a custom header is used, child rows get an extra button and a
 * check mark computed from static TrendLineView state or from the sub chart's value name.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalBroker;
import com.quadetec.android.quadetec.ui.fundamental.MultiBranchChoose;
import com.quadetec.android.quadetec.ui.ta.SubChart;
import com.quadetec.android.quadetec.ui.ta.SubValueView;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.TrendLineView;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The view is its own child-click and group-expand listener; every init method registers both on
 * itself before the adapter is attached.
 */
public class ExpandableChoiceList extends ExpandableListView
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener {
    /**
     * Every group and child row is a one-entry map under this key, and nameKeys/textIds bind it to
     * android.R.id.text1 in both the group and child layouts.
     */
    final String nameKey = "NAME";
    final String[] nameKeys;
    final int[] textIds;
    Context context;
    /**
     * Assigned only in initWithView; the trend rows' text click handler passes it to onChildClick
     * as the parent list.
     */
    ExpandableListView listView;
    /**
     * groupNames and childNames are held only while setData runs and are set back to null before
     * it returns.
     */
    String[] groupNames;
    String[][] childNames;
    ChoiceAdapter adapter;
    /**
     * childData and groupData are the very lists handed to the adapter, so setData must clear and
     * refill them in place; assigning new lists would leave the adapter showing the old ones.
     */
    List<List<Map<String, String>>> childData;
    List<Map<String, String>> groupData;
    /**
     * When false, a child click cancels the dialog; only setMultiChoiceModeListener sets it to
     * true.
     */
    boolean multiChoice;
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * Only initWithView can leave this true, and only when the app is also the trend product for
     * the Taiwan market; it picks the button-bearing child layout and the custom row logic in
     * getChildView.
     */
    private boolean customHeader;
    /**
     * In custom-header rows, true checks rows from TrendLineView's static chartStyle and
     * indicatorType; false compares row text with the sub chart's value name. Only the
     * four-argument constructor sets it to false.
     */
    private boolean trendMode;
    private TaChartFragment subChartHolder;
    /**
     * Read only when trendMode is false, to get the name of the sub chart's current value view.
     */
    private SubChart subChart;
    /**
     * Non-null only after initWithView; show() applies default margins to it each time the dialog
     * opens.
     */
    private View headerView;
    ChoiceListener actionListener;

    /**
     * Plain list with a cancel button and no title, set up by initDefault.
     */
    public ExpandableChoiceList(Context context) {
        super(context);
        this.nameKeys = new String[]{nameKey};
        this.textIds = new int[]{android.R.id.text1};
        this.childData = new ArrayList();
        this.groupData = new ArrayList();
        this.multiChoice = false;
        this.customHeader = false;
        this.trendMode = true;
        this.customHeader = false;
        initDefault(context);
    }

    /**
     * Header-only variant: trendMode stays true, so custom rows take their check state from
     * TrendLineView.
     */
    public ExpandableChoiceList(Context context, View headerView) {
        super(context);
        this.nameKeys = new String[]{nameKey};
        this.textIds = new int[]{android.R.id.text1};
        this.childData = new ArrayList();
        this.groupData = new ArrayList();
        this.multiChoice = false;
        this.customHeader = false;
        this.trendMode = true;
        this.customHeader = true;
        this.trendMode = true;
        this.subChartHolder = subChartHolder;
        this.subChart = subChart;
        initWithView(context, headerView);
    }

    /**
     * Sub chart variant: trendMode is false, so custom rows are checked by matching the sub
     * chart's value name.
     */
    public ExpandableChoiceList(Context context, View headerView, TaChartFragment subChartHolder, SubChart subChart) {
        super(context);
        this.nameKeys = new String[]{nameKey};
        this.textIds = new int[]{android.R.id.text1};
        this.childData = new ArrayList();
        this.groupData = new ArrayList();
        this.multiChoice = false;
        this.customHeader = false;
        this.trendMode = true;
        this.customHeader = true;
        this.trendMode = false;
        this.subChartHolder = subChartHolder;
        this.subChart = subChart;
        initWithView(context, headerView);
    }

    /**
     * The title is given to the dialog as its message text by initWithTitle.
     */
    public ExpandableChoiceList(Context context, String title) {
        super(context);
        this.nameKeys = new String[]{nameKey};
        this.textIds = new int[]{android.R.id.text1};
        this.childData = new ArrayList();
        this.groupData = new ArrayList();
        this.multiChoice = false;
        this.customHeader = false;
        this.trendMode = true;
        this.customHeader = false;
        initWithTitle(context, title);
    }

    public boolean isCustomHeader() {
        return customHeader;
    }

    /**
     * Changing this after construction affects only getChildView; the child layout was already
     * chosen during init.
     */
    public void setCustomHeader(boolean customHeader) {
        this.customHeader = customHeader;
    }

    /**
     * All three notify methods do nothing when no listener has been set.
     */
    public void notifyChildSelected(ExpandableListView listview, int groupPosition, int childPosition) {
        if (actionListener != null) {
            actionListener.onChildSelected(listview, groupPosition, childPosition);
        }
    }

    public void notifyGroupExpanded(ExpandableListView listview, int groupPosition) {
        if (actionListener != null) {
            actionListener.onGroupExpanded(listview, groupPosition);
        }
    }

    public void notifyGroupCollapsed(ExpandableListView listview, int groupPosition) {
        if (actionListener != null) {
            actionListener.onGroupCollapsed(listview, groupPosition);
        }
    }

    public void setOnActionListener(ChoiceListener listener) {
        actionListener = listener;
    }

    /**
     * Shares the listener field with setOnActionListener, so each call replaces the other's
     * listener; it also switches the list to multiple choice and stops child clicks from closing
     * the dialog.
     */
    public void setMultiChoiceModeListener(ChoiceListener listener) {
        this.actionListener = listener;
        this.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        multiChoice = true;
    }

    /**
     * Both header constructors set customHeader to true before calling this, and the test below
     * then turns it back off unless the trend product and Taiwan market checks also pass.
     */
    private void initWithView(Context context, View headerView) {
        this.context = context;
        this.listView = this;
        // The header, with its parameter button, is the dialog's title: the list is its view.
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
        builder.setCustomTitle(headerView);
        dialog = builder.withButton(AppResources.StringRes.cancal_btn, null).build();
        this.headerView = headerView;
        this.setGroupIndicator(null);
        this.setBackgroundColor(Color.WHITE);
        this.setCacheColorHint(Color.TRANSPARENT);
        this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.setOnChildClickListener(this);
        this.setOnGroupExpandListener(this);

        // The trend child layout is used only when all three conditions hold; otherwise
        // customHeader is forced to false, so getChildView takes the standard path.
        if (Quadetec.isTrendProduct() && Quadetec.isTaiwanMarket() && customHeader) {
            this.customHeader = true;
            this.adapter = new ChoiceAdapter(getContext(), this.groupData,
                    AppResources.LayoutRes.expandable_list_item, nameKeys, textIds, this.childData,
                    AppResources.LayoutRes.expandable_list_item_single_choice_trend, nameKeys, textIds);
        } else {
            this.customHeader = false;
            this.adapter = new ChoiceAdapter(getContext(), this.groupData,
                    AppResources.LayoutRes.expandable_list_item, nameKeys, textIds, this.childData,
                    AppResources.LayoutRes.expandable_list_item_single_choice, nameKeys, textIds);
        }
        this.setAdapter(this.adapter);
        // Zero spacing lets the list fill the dialog's content area.
        dialog.setView(this, 0, 0, 0, 0);
    }

    /**
     * Public, so a second call rebuilds the dialog and the adapter; the adapter is still bound to
     * the same data lists.
     */
    public void initDefault(Context context) {
        this.context = context;
        this.customHeader = false;
        dialog = new StyledAlertDialogBuilder(context).withButton(AppResources.StringRes.cancal_btn, null).build();
        this.setGroupIndicator(null);
        this.setBackgroundColor(Color.WHITE);
        this.setCacheColorHint(Color.TRANSPARENT);
        this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.setOnChildClickListener(this);
        this.setOnGroupExpandListener(this);
        this.adapter = new ChoiceAdapter(getContext(), this.groupData, AppResources.LayoutRes.expandable_list_item,
                nameKeys, textIds, this.childData, AppResources.LayoutRes.expandable_list_item_single_choice,
                nameKeys, textIds);
        this.setAdapter(this.adapter);
        dialog.setView((View)this);
    }

    /**
     * Same setup as initDefault, except the title string becomes the dialog's message.
     */
    public void initWithTitle(Context context, String title) {
        this.context = context;
        this.customHeader = false;
        dialog = new StyledAlertDialogBuilder(context).withMessage((CharSequence)title)
                .withButton(AppResources.StringRes.cancal_btn, null).build();
        this.setGroupIndicator(null);
        this.setBackgroundColor(Color.WHITE);
        this.setCacheColorHint(Color.TRANSPARENT);
        this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.setOnChildClickListener(this);
        this.setOnGroupExpandListener(this);
        this.adapter = new ChoiceAdapter(getContext(), this.groupData, AppResources.LayoutRes.expandable_list_item,
                nameKeys, textIds, this.childData, AppResources.LayoutRes.expandable_list_item_single_choice,
                nameKeys, textIds);
        this.setAdapter(this.adapter);
        dialog.setView((View)this);
    }

    /**
     * Builds an OK button that runs the caller's listener and puts the list in multiple choice.
     * The multiChoice field is left as it is, so a child click still cancels the dialog unless
     * setMultiChoiceModeListener was called.
     */
    public void initWithOkListener(Context context, DialogInterface.OnClickListener listener, String title) {
        this.context = context;
        dialog = new StyledAlertDialogBuilder(context).withMessage((CharSequence)title).withButton(AppResources.StringRes.ok_btn, listener).build();
        this.setGroupIndicator(null);
        this.setBackgroundColor(Color.WHITE);
        this.setCacheColorHint(Color.TRANSPARENT);
        this.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.setOnChildClickListener(this);
        this.setOnGroupExpandListener(this);
        this.adapter = new ChoiceAdapter(getContext(), this.groupData, AppResources.LayoutRes.expandable_list_item,
                nameKeys, textIds, this.childData, AppResources.LayoutRes.expandable_list_item_single_choice,
                nameKeys, textIds);
        this.setAdapter(this.adapter);
        dialog.setView((View)this);
    }

    /**
     * Replaces all rows. If either array is null, the current data stays. Group i takes its
     * children from childNames[i], so childNames needs at least as many rows as groupNames; extra
     * rows are ignored, and a null row throws in the for-each. Example: groups {"A","B"} with
     * children {{"a1"},{"b1","b2"}} give groupData [{NAME=A},{NAME=B}] and childData
     * [[{NAME=a1}],[{NAME=b1},{NAME=b2}]].
     */
    public void setData(String[] groupNames, String[][] childNames) {
        if (groupNames == null || childNames == null) {
            return;
        }

        this.groupNames = groupNames;
        this.childNames = childNames;
        groupData.clear();
        childData.clear();
        for (int i = 0; i < this.groupNames.length; i++) {
            // singletonMap gives read-only rows, which is enough because the adapter only reads
            // them.
            Map<String, String> group = Collections.singletonMap(nameKey, this.groupNames[i]);
            groupData.add(group);

            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
            if (i < this.groupNames.length) {
                for (String childName: childNames[i]) {
                    Map<String, String> child = Collections.singletonMap(nameKey, childName);
                    children.add(child);
                }
                childData.add(children);
            }
        }
        this.groupNames = null;
        this.childNames = null;
        // The adapter is refreshed first, so the collapse loop below counts groups from the new
        // data.
        this.adapter.notifyDataSetChanged();

        // Collapse every group that is still expanded.
        for (int i = 0; i < this.adapter.getGroupCount(); i++) {
            if (this.isGroupExpanded(i)) {
                this.collapseGroup(i);
            }
        }
    }

    /**
     * Shows the dialog only when it is not already showing; header margins are applied after the
     * dialog is shown.
     */
    public void show() {
        if (!isShowing()) {
            StyledAlertDialogBuilder.showImmersive(context, dialog);

            if (headerView != null) {
                StyledAlertDialogBuilder.applyDefaultMargins(context, headerView);
            }
        }
    }

    /**
     * Dismisses only a showing dialog, so calling it twice is harmless.
     */
    public void hide() {
        if (this.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    /**
     * If the resource lookup throws, for example because the id is unknown, the trace is printed
     * and the title is set to an empty string.
     */
    public void setTitle(int titleId) {
        try {
            dialog.setTitle(context.getResources().getString(titleId));
        } catch (Exception e) {
            e.printStackTrace();
            dialog.setTitle("");
        }
    }

    /**
     * Returns false when no dialog has been built yet.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }

    /**
     * When the group reports as expanded, the listener is told, provided the position is inside
     * groupData. Otherwise all checked items are cleared.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        if (!isGroupExpanded(groupPosition))
            clearChoices();
        else {
            if (groupPosition< groupData.size())
                notifyGroupExpanded((ExpandableListView) this, groupPosition);
        }
    }

    /**
     * setItemChecked needs a flat position, so the group and child pair is packed and converted.
     * Example: if group 0 is expanded with three children, group 1's child 0 sits at flat position
     * 5 (group 0 at 0, its children at 1 to 3, group 1 at 4). Returning false reports the click as
     * not consumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        int index = parent.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        parent.setItemChecked(index, true);
        notifyChildSelected(parent, groupPosition, childPosition);
        if (!multiChoice) {
            dialog.cancel();
        }
        return false;
    }

    /**
     * Checked items are cleared when the group reports as collapsed; the listener is notified only
     * when it still reports as expanded and the position is inside groupData.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {

        if (!isGroupExpanded(groupPosition))
            clearChoices();
        else {
            if (groupPosition < this.groupData.size())
                this.notifyGroupCollapsed((ExpandableListView)this, groupPosition);
        }
    }

    /**
     * Binds groupData and childData through nameKey to text1. It overrides both row views to apply
     * black text, a product-dependent text size, the expand icon and, in custom-header mode, the
     * button and check logic.
     */
    private class ChoiceAdapter extends SimpleExpandableListAdapter {
        public ChoiceAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo) {
            super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        }

        /**
         * Two paths. When the trend product, Taiwan market and customHeader all hold, it inflates
         * or reuses the button-bearing row and returns that row. Otherwise it returns the
         * superclass child view, which is itself the text cell.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View row = null;
            View textCell;
            if (Quadetec.isTrendProduct() && Quadetec.isTaiwanMarket() && customHeader) {

                // Reuses convertView when given, so every state set below, including the check
                // mark, must be set again for each position.
                row = (convertView == null) ? newChildView(isLastChild, parent) : convertView;
                textCell = row.findViewById(android.R.id.text1);

                MainButton btn = (MainButton) row.findViewById(AppResources.IdRes.btn1);
                // The first child's button gets the light blue background and every other child
                // gets the spinner background.
                if (childPosition == 0) {
                    ViewUtils.setBackground(btn, getResources().getDrawable(AppResources.DrawableRes.earlylearner_function_btn_lightblue));
                } else {
                    ViewUtils.setBackground(btn, getResources().getDrawable(AppResources.DrawableRes.spinner_blue));
                }

                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(AppResources.DimenRes.q98_text_size));
                // The text cell gets its own click handler that calls onChildClick with id 0, so
                // tapping the text selects the row the same way a list child click does.
                final TextView textView = (TextView) textCell;
                textView.setText(childData.get(groupPosition).get(childPosition).get(nameKey));
                textCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChildClick(listView, v, groupPosition, childPosition, 0);
                    }
                });

                if (btn != null) {
                    // Only group 3 shows the button; in every other group it is hidden.
                    if (groupPosition != 3) {
                        btn.setVisibility(View.GONE);
                    } else {
                        btn.setVisibility(View.VISIBLE);
                        // The default label is indexed by childPosition, so this array needs an
                        // entry for each child of group 3.
                        btn.setText(getResources().getStringArray(AppResources.ArrayRes.branch_indicators_trend_tw)[childPosition]);
                        Set<String> set = PreferenceStore.getInstance(context).getBranchIndicators();
                        String[] arry;
                        // With nothing stored yet, the set is seeded with "index:name" entries
                        // from branch_indicators and saved. Example: names ["X","Y"] store
                        // {"0:X","1:Y"} and give arry ["X","Y"].
                        if (set.size() == 0) {
                            String[] branchArray = Quadetec.appContext().getResources().
                                    getStringArray(AppResources.ArrayRes.branch_indicators);

                            arry = new String[branchArray.length];
                            for (int i = 0; i < branchArray.length; i++) {
                                set.add(i + ":" + branchArray[i]);
                                arry[i] = branchArray[i];
                            }
                            PreferenceStore.getInstance(Quadetec.appContext()).setBranchIndicators(set);
                        } else {
                            // Stored entries have the form "index:name".
                            Object[] setArry = set.toArray();
                            // arry is rebuilt in index order by finding the entry that starts with
                            // "i:" and keeping the text after it. Example: the set {"1:Y","0:X"}
                            // gives arry[0]="X" and arry[1]="Y".
                            arry = new String[set.size()];

                            for (int i = 0; i < setArry.length; i++) {
                                for (int j = 0; j < arry.length; j++) {
                                    if (setArry[j].toString().startsWith(i + ":")) {
                                        arry[i] = setArry[j].toString().split(i + ":")[1];
                                        break;
                                    } else {
                                        Log.d("ss", "i = " + i + "  j = " + j);
                                    }
                                }
                            }
                        }

                        // Children 2 to 6 show the stored name one index lower, so child 2 shows
                        // arry[1]. Child 1 keeps its default label.
                        if (childPosition >= 2 && childPosition <= 6) {
                            btn.setText(arry[childPosition - 1]);
                        }

                        // Child 0's label is rebuilt from the static SubValueView.maxSubCount each
                        // time the row is bound.
                        if (childPosition == 0) {
                            btn.setText("前" + SubValueView.maxSubCount + "名買賣超");
                        }
                        // Child 0 switches maxSubCount between 5 and 10, and any value other than
                        // 5 becomes 5. Child 1 turns on multi-select in both static flags and
                        // opens MultiBranchChoose with choose 0. Children 2 to 6 turn multi-select
                        // off and open it with choose equal to childPosition minus 1, so 1 to 5.
                        // Other positions do nothing.
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (childPosition == 0) {
                                    if (SubValueView.maxSubCount == 5) {
                                        SubValueView.maxSubCount = 10;
                                    } else {
                                        SubValueView.maxSubCount = 5;
                                    }
                                    // Rebinding the rows redraws child 0's label with the new
                                    // count.
                                    notifyDataSetChanged();
                                } else if (childPosition == 1) {
                                    FundamentalBroker.multiSelectMode = true;
                                    MultiBranchChoose.selectMode = true;
                                    context.startActivity(new Intent(context, MultiBranchChoose.class).putExtra(
                                            "choose", childPosition - 1));
                                } else if (childPosition == 2) {
                                    MultiBranchChoose.selectMode = false;
                                    context.startActivity(new Intent(context, MultiBranchChoose.class).putExtra(
                                            "choose", childPosition - 1));
                                } else if (childPosition == 3) {
                                    MultiBranchChoose.selectMode = false;
                                    context.startActivity(new Intent(context, MultiBranchChoose.class).putExtra(
                                            "choose", childPosition - 1));
                                } else if (childPosition == 4) {
                                    MultiBranchChoose.selectMode = false;
                                    context.startActivity(new Intent(context, MultiBranchChoose.class).putExtra(
                                            "choose", childPosition - 1));
                                } else if (childPosition == 5) {
                                    MultiBranchChoose.selectMode = false;
                                    context.startActivity(new Intent(context, MultiBranchChoose.class).putExtra(
                                            "choose", childPosition - 1));
                                } else if (childPosition == 6) {
                                    MultiBranchChoose.selectMode = false;
                                    context.startActivity(new Intent(context, MultiBranchChoose.class).putExtra(
                                            "choose", childPosition - 1));
                                }

                            }
                        });
                    }
                }

                if (customHeader) {
                    // In trend mode, group 0 lists chart styles and group 1 lists indicator types;
                    // a row is checked when the static value matches its position, and unchecked
                    // otherwise.
                    if (trendMode) {
                        if (TrendLineView.chartStyle == TrendLineView.ChartStyle.CANDLESTICK
                                && groupPosition == 0 && childPosition == 0) {
                            ((CheckedTextView) textCell).setChecked(true);
                        } else if (TrendLineView.chartStyle == TrendLineView.ChartStyle.ReKLine
                                && groupPosition == 0 && childPosition == 1) {
                            ((CheckedTextView) textCell).setChecked(true);
                        } else if ((TrendLineView.chartStyle == TrendLineView.ChartStyle.OHLC
                                && groupPosition == 0 && childPosition == 2)
                                || (childData.get(groupPosition).size() == 2
                                && TrendLineView.chartStyle == TrendLineView.ChartStyle.OHLC
                                && groupPosition == 0 && childPosition == 1)) {
                            ((CheckedTextView) textCell).setChecked(true);
                        } else if (TrendLineView.indicatorType == TrendLineView.IndicatorType.DEFAULT
                                && groupPosition == 1 && childPosition == 0) {
                            ((CheckedTextView) textCell).setChecked(true);
                        } else if (TrendLineView.indicatorType == TrendLineView.IndicatorType.MOVING_AVERAGE
                                && groupPosition == 1 && childPosition == 1) {
                            ((CheckedTextView) textCell).setChecked(true);
                        } else if (TrendLineView.indicatorType == TrendLineView.IndicatorType.SAR
                                && groupPosition == 1 && childPosition == 2) {
                            ((CheckedTextView) textCell).setChecked(true);
                        } else if (TrendLineView.indicatorType == TrendLineView.IndicatorType.BOLLINGER
                                && groupPosition == 1 && childPosition == 3) {
                            ((CheckedTextView) textCell).setChecked(true);
                        } else if (TrendLineView.indicatorType == TrendLineView.IndicatorType.EMA
                                && groupPosition == 1 && childPosition == 4) {
                            ((CheckedTextView) textCell).setChecked(true);
                        } else if (TrendLineView.indicatorType == TrendLineView.IndicatorType.EMA_PASS
                                && groupPosition == 1 && childPosition == 5) {
                            ((CheckedTextView) textCell).setChecked(true);
                        } else if (TrendLineView.indicatorType == TrendLineView.IndicatorType.TODAY_INDEX
                                && groupPosition == 1 && childPosition == 6) {
                            ((CheckedTextView) textCell).setChecked(true);
                        } else {
                            ((CheckedTextView) textCell).setChecked(false);
                        }
                    } else {
                        // In sub chart mode, groups 0 to 2 check the row whose text equals the sub
                        // value view's name text.
                        if (groupPosition >= 0 && groupPosition <= 2) {
                            String name = subChart.getSubValueView().getNameText();
                            if (name.equals(((TextView)textCell).getText().toString())) {
                                ((CheckedTextView) textCell).setChecked(true);
                            } else {
                                ((CheckedTextView) textCell).setChecked(false);
                            }
                        } else if (groupPosition == 3) {
                            // In group 3, child 0 matches the branch_para_type3 string, while
                            // later children match their button label, which holds the stored
                            // branch name.
                            String name = subChart.getSubValueView().getNameText();
                            if (childPosition == 0 && name.equals(getResources().getString
                                    (AppResources.StringRes.branch_para_type3))) {
                                ((CheckedTextView) textCell).setChecked(true);
                            } else if (childPosition >= 1 && name.equals(btn.getText().toString())) {
                                ((CheckedTextView) textCell).setChecked(true);
                            } else {
                                ((CheckedTextView) textCell).setChecked(false);
                            }
                        }
                    }
                }
            } else textCell = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

            TextView text = (TextView) textCell;

            // Both paths share the black text and a size chosen by whether the app is the trend
            // product.
            text.setTextColor(Color.parseColor("#000000"));
            if (!Quadetec.isTrendProduct()) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) getResources().
                                getDimension(AppResources.DimenRes.q98_dialog_listitem_text_size));
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) getResources().
                                getDimension(AppResources.DimenRes.q98_text_size));
            }

            // The same condition as the top of the method, so the trend path returns the whole row
            // rather than only its text cell.
            if (Quadetec.isTrendProduct() && Quadetec.isTaiwanMarket() && customHeader) {
                return row;
            }
            return textCell;
        }

        /**
         * The group layout must contain both AppResources text1 and expand_icon, because both are
         * looked up and used without null checks.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = (convertView == null) ? newGroupView(isExpanded, parent) : convertView;
            TextView textView = (TextView) v.findViewById(AppResources.IdRes.text1);
            ImageView imageView = (ImageView) v.findViewById(AppResources.IdRes.expand_icon);

            textView.setTextColor(Color.parseColor("#000000"));

            textView.setText(groupData.get(groupPosition).get(nameKey));
            if (!Quadetec.isTrendProduct()) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) getResources().
                                getDimension(AppResources.DimenRes.q98_dialog_listitem_text_size));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) getResources().
                                getDimension(AppResources.DimenRes.q98_text_size));
            }

            // The icon follows the expanded state; if loading the drawable runs out of memory, the
            // trace is printed and the previous icon stays.
            try {
                if (isExpanded) {
                    imageView.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableRes.expander_ic_maximized));
                } else {
                    imageView.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableRes.expander_ic_minimized));
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return v;
        }


    }

    /**
     * Callbacks get this list and positions that index into the arrays last passed to setData.
     */
    public interface ChoiceListener {
        void onGroupExpanded(ExpandableListView list, int groupPosition);

        void onChildSelected(ExpandableListView list, int groupPosition, int childPosition);

        void onGroupCollapsed(ExpandableListView list, int groupPosition);
    }
}
