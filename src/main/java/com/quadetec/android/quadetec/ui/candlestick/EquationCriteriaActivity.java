/*
 * Lets the user edit a screener criteria string and hands the edited string back to the caller.
 * The string is a list of '&'-joined items, each made of 'T' or 'F', '#', an indicator code and an
 * optional '_min/max' range. onCreate reads the key, code and page extras. addToActionList then
 * turns code into one Criterion per EquationIndicator constant, fills defaults for indicators the
 * string lacks, and collects the checked ones into selectedCriteria. CriteriaAdapter shows only
 * selectedCriteria: a range seek bar for rangeable indicators and three rank buttons for the
 * others, with listeners that write the user's choices straight into the shared Criterion objects.
 * Pressing back serializes the criteria sorted by code, compares the buildAdvancedCriteria output
 * for the old and new strings, and stores the outcome in the static changed flag; it always
 * returns the page, plus the new string under the key extra when they differ.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreenerCriteria;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.q98.AppResources.ArrayRes;
import com.quadetec.android.q98.AppResources.ColorRes;
import com.quadetec.android.q98.AppResources.DrawableRes;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Editing state lives in criteria and selectedCriteria, which share the same Criterion objects, so
 * a change made through a list row is what onKeyDown later serializes.
 */
public class EquationCriteriaActivity extends ParentActivity {

    /**
     * Set on each back press to whether the rebuilt criteria differ from the original ones; it is
     * static and public, so it outlives this activity instance and other classes can read it after
     * finish.
     */
    public static boolean changed = false;

    ListView listView;
    CriteriaAdapter adapter;

    /**
     * Incoming criteria string from the code extra; it is not overwritten after onCreate, and
     * onKeyDown rebuilds it as the baseline for the change check.
     */
    String code = "";
    /**
     * Serialized result of the latest back press, put into the result Intent under key when a
     * change was detected.
     */
    String newCriteria = "";
    /**
     * Extra name, supplied by the caller, under which the new criteria string is returned.
     */
    String key = "";

    /**
     * Caller-supplied page index, returned unchanged in the result under "page".
     */
    int page = 0;

    /**
     * One Criterion per EquationIndicator constant, in enum order after addToActionList; serialize
     * sorts this list in place by code on a back press.
     */
    List<Criterion> criteria = new ArrayList<Criterion>();

    /**
     * Checked subset of criteria and the adapter's backing list. It starts as an immutable empty
     * list, is rebuilt only by updateSelected, and is not rebuilt when a row is unchecked, so an
     * unchecked row stays listed with its edit area collapsed.
     */
    private List<Criterion> selectedCriteria = Collections.emptyList();

    /**
     * The pattern keeps at most one fraction digit and drops a zero fraction: 2.5 formats as
     * "2.5", 3.0 as "3".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.#");

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When there are no extras at all, key, code and page keep their defaults of empty, empty
        // and 0.
        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {

            key = extras.getString("key");
            // addToActionList calls length() on code, so a caller that supplies extras needs to
            // include a non-null code.
            code = extras.getString("code");

            page = extras.getInt("page");
        }

        setContentView(LayoutRes.equation_criteria);

        listView = (ListView) findViewById(IdRes.listView1);

        listView.setBackgroundColor(Color.BLACK);

        // Must run before the adapter is attached: it fills criteria and selectedCriteria, and
        // getCount reads selectedCriteria as soon as the list asks for rows.
        addToActionList(this.code);

        adapter = new CriteriaAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Orders by ascending indicator code. Codes are small non-negative enum values from 0x00 to
     * 0x4f, so the subtraction cannot overflow.
     */
    private static int compareCriteria(Criterion lhs, Criterion rhs) {
        return lhs.getCode() - rhs.getCode();
    }

    /**
     * Sorts the given list in place, so calling it on this.criteria reorders the activity's own
     * list.
     */
    private void sortCriteria(List<Criterion> criteriaList) {
        Collections.sort(criteriaList, (lhs, rhs) -> compareCriteria(lhs, rhs));
    }

    /**
     * Sorts by code, then joins each criterion's serializeCriteria text with '&', so the output
     * order does not depend on enum order. For example, an unchecked PE at its default range
     * followed by a checked Price from 0 to 200 gives "F#2_10/70&T#30_0/200". An empty list gives
     * an empty string.
     */
    private String serialize(List<Criterion> criteria) {
        // sort
        sortCriteria(criteria);

        String _selectedActType = "";
        for(int i = 0; i < criteria.size(); i++) {
            // The first item is emitted without a leading separator; every later item gets '&' in
            // front of it.
            if(_selectedActType.length() == 0) {
                _selectedActType = serializeCriteria(criteria.get(i));
            }
            else {
                _selectedActType = _selectedActType + "&" + serializeCriteria(criteria.get(i));
            }
        }
        return _selectedActType;
    }

    /**
     * Rebuilds criteria from a serialized string. It parses every item into a map keyed by code,
     * then walks the enum so the result has exactly one entry per indicator: a parsed entry is
     * reused when its code matches, and a default entry is built otherwise. It finally refreshes
     * selectedCriteria.
     */
    private void addToActionList(String src) {

        // Clearing first keeps repeated calls from appending a second set of entries.
        this.criteria.clear();

        // 解析先前的criteria
        SparseArray<Criterion> previousCriteria = new SparseArray<>();
        // An empty source skips parsing, so every indicator gets a default entry. An item whose
        // code no constant carries is parsed but never looked up, so it drops out. When a code
        // appears twice, the later item replaces the earlier one in the map.
        if(src.length() > 0) {
            String[] array = src.split("&");
            for(String item : array) {
                Criterion e = getActionType(item);
                previousCriteria.put(e.getCode(), e);
            }
        }

        // Iterates in enum declaration order, not code order, so criteria follows the enum until
        // serialize sorts it.
        for(EquationIndicator indicator : EquationIndicator.values()) {
            Criterion e = previousCriteria.get(indicator.code);
            if(e == null) {
                // A default entry is unchecked. Rank indicators keep min and max at 0, which
                // serializeCriteria writes without a range suffix.
                e = new Criterion(indicator);
                e.setCode(indicator.code);

                if(indicator.isRangeable()) {
                    int[] range = indicator.getRange();
                    if(range != null) {
                    	// A new range criterion covers the whole scale from range[0] to range[2],
                    	// skipping the middle value; for example, PE gets min 10 and max 70.
                    	e.setMin(range[0]);
                    	e.setMax(range[2]);
                    }
                }

                e.setChecked(false);
                // Rank mode follows isEnabled, which is true only for HighPrice_52Wk and
                // LowPrice_52Wk.
                e.setRankMode(indicator.isEnabled());
                e.setLocked(indicator.isLocked());
            }
            this.criteria.add(e);
        }

        // prepare
        updateSelected();
    }

    /**
     * Replaces selectedCriteria with a fresh list of the currently checked entries, in the current
     * order of criteria. The adapter reads the field on every call, but nothing here notifies it
     * of the new list.
     */
    private void updateSelected() {

        // fill
        this.selectedCriteria = new ArrayList<>();
        for(Criterion criterion : this.criteria) {
            if(criterion.isChecked()) {
                this.selectedCriteria.add(criterion);
            }
        }
    }

    // format: T|F#code[_min/max], "N" standing for an open bound
    private Criterion getActionType(String str) {
        // Parsing assumes a well-formed item. A missing '#' makes substring(0, -1) throw, a
        // non-numeric code or bound makes Integer.valueOf throw NumberFormatException, and a '_'
        // without a later '/' makes the bound substring throw. Example: "T#30_N/150" gives
        // checked, code 30 (Price), the open-bound marker Integer.MAX_VALUE as min, and max 150.
        int hashIndex = str.indexOf("#");
        int underlineIndex = str.indexOf("_");
        int slashIndex = str.indexOf("/");

        String checkedPart = str.substring(0, hashIndex);

        // get code
        int code;
        // With a range part the code ends at '_'; otherwise it runs to the end of the item, so
        // "F#37" gives 37.
        if(underlineIndex != -1) {
            code = Integer.valueOf(str.substring(hashIndex + 1, underlineIndex));
        }
        else {
            code = Integer.valueOf(str.substring(hashIndex + 1));
        }

        // fromCode returns null for an unknown code. The Criterion is still built; only the
        // rank-mode and locked settings below are skipped.
        EquationIndicator indicator = EquationIndicator.fromCode(code);
        Criterion criterion = new Criterion(indicator);

        // Only an exact "T" before '#' marks the criterion checked; "F" or anything else leaves it
        // unchecked.
        criterion.setChecked(checkedPart.equals("T"));
        criterion.setCode(code);

        // Without a range part, min and max stay at 0.
        if(underlineIndex != -1) {
            String minStr = str.substring(underlineIndex + 1, slashIndex);
            if(minStr.equals("N")) {
                // An "N" lower bound is stored as Integer.MAX_VALUE, the same marker as an open
                // upper bound; bindView turns it into Integer.MIN_VALUE before handing it to the
                // seek bar.
                criterion.setMin(Integer.MAX_VALUE);
            } else {
                criterion.setMin(Integer.valueOf(minStr));
            }

            // The max part runs from after '/' to the end of the item.
            String maxStr = str.substring(slashIndex + 1);
            if(maxStr.equals("N")) {
                criterion.setMax(Integer.MAX_VALUE);
            }
            else {
                criterion.setMax(Integer.valueOf(maxStr));
            }
        }

        // Rank mode and locked come from the indicator, not from the string, so they are
        // recomputed on every parse.
        if(indicator != null) {
            criterion.setRankMode(indicator.isEnabled());
            criterion.setLocked(indicator.isLocked());
        }

        return criterion;
    }

    /**
     * Writes 'T' or 'F', then '#' and the code. When the indicator has a range or max is positive,
     * it adds '_min/max', with Integer.MAX_VALUE written as 'N'. Examples: a rank indicator left
     * at max 0 gives "F#37"; after its middle button is chosen in hundreds mode it gives
     * "T#37_0/300"; Price with an open lower end and max 150 gives "T#30_N/150".
     */
    private String serializeCriteria(Criterion criterion) {
        String checked = criterion.isChecked() ? "T" : "F";
        String code = "#" + String.valueOf(criterion.getCode());

        EquationIndicator indicator = EquationIndicator.fromCode(criterion.getCode());
        if( (indicator != null && indicator.getRange() != null) || criterion.getMax() > 0) {
            String range = "_" + (criterion.getMin() == Integer.MAX_VALUE ? "N" : String.valueOf(criterion.getMin())) +
                    "/" + (criterion.getMax() == Integer.MAX_VALUE ? "N" : String.valueOf(criterion.getMax()));
            return checked + code + range;
        }
        else {
            return checked + code;
        }
    }

    /**
     * Only the back key is intercepted. It ends the screen with RESULT_OK and consumes the event,
     * so the default back handling never runs; all other keys fall through to the parent class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // construct result
            newCriteria = serialize(this.criteria);
            // Both strings go through the same builder with the same second argument, so the check
            // compares built criteria rather than raw text. A reordered or re-defaulted string
            // that builds to the same output does not count as a change.
            String oldCriteria = EquationScreenerCriteria.buildAdvancedCriteria(this.code, 0);
            String builtCriteria = EquationScreenerCriteria.buildAdvancedCriteria(newCriteria, 0);

            Intent data = new Intent();

            // check changes
            changed = !oldCriteria.equals(builtCriteria);

            // The criteria extra is attached only when something changed, so after an unchanged
            // edit the caller receives no extra under key; the page is attached either way.
            if (changed) {
                data.putExtra(key, newCriteria);
            }
            data.putExtra("page", page);

            // RESULT_OK is returned even when nothing changed; the changed flag and the presence
            // of the key extra are what tell the two cases apart.
            setResult(RESULT_OK, data);

            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter over selectedCriteria. Each row is bound to one shared Criterion, so edits made
     * through the row's controls change the same object that serialize later reads.
     */
    private class CriteriaAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        EquationCriteriaActivity.EquationIndicator[] indicators;
        /**
         * Background for checked rows, used both when binding a row and in applyCheckState.
         */
        private final int highlightColor = Color.rgb(48,72,120);

        public CriteriaAdapter(Context context) {
            this.context = context;

            this.inflater = LayoutInflater.from(context);

            indicators = EquationCriteriaActivity.EquationIndicator.values();
        }

        @Override
        public int getCount() {
            // Counts only the criteria that were checked as of the last updateSelected.
            return selectedCriteria.size();
        }

        @Override
        public Object getItem(int position) {
            return getCriteria(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public Criterion getCriteria(int position) {
            return selectedCriteria.get(position);
        }

        /**
         * Looks up the criterion by position and delegates to bindView, which reuses the holder of
         * convertView when one is passed.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Criterion criterion = selectedCriteria.get(position);
            View view = bindView(criterion, convertView);

            return view;
        }

        /**
         * Inflates a row once, with a ViewHolder and a RangeSeekBar added in code, or reuses a
         * recycled row. It then resets every control for this criterion: rank captions, checkbox
         * text and state, enabled and visible parts, either the rank selection and label or the
         * seek-bar range and text, premium hiding, and backgrounds. Because rows are recycled,
         * every property that any branch sets must be set again on each bind.
         */
        View bindView(Criterion criterion, View convertView) {

            ViewHolder holder;
            View view;
            if (convertView == null) {

                holder = new ViewHolder();
                // inflate with a non-null root attaches the item to that new FrameLayout and
                // returns the FrameLayout, so view wraps the item and findViewById searches inside
                // it.
                view = inflater.inflate(LayoutRes.advanced_criteria_item, new FrameLayout(EquationCriteriaActivity.this));

                holder.checkBox = (CheckBox) view.findViewById(IdRes.checkBox1);
                holder.rangeRow = (TableRow) view.findViewById(IdRes.tableRow2);
                holder.rankRow = (TableRow) view.findViewById(IdRes.tableRow3);
                holder.valueText = (TextView) view.findViewById(IdRes.value);
                holder.minText = (TextView) view.findViewById(IdRes.min);
                holder.maxText = (TextView) view.findViewById(IdRes.max);
                holder.midText = (TextView) view.findViewById(IdRes.mid);
                holder.rank100Button = (Button) view.findViewById(IdRes.rank_100);
                holder.rank200Button = (Button) view.findViewById(IdRes.rank_200);
                holder.rank300Button = (Button) view.findViewById(IdRes.rank_300);
                holder.editArea = (LinearLayout) view.findViewById(IdRes.ll_edit_area);
                holder.itemLayout = (ViewGroup) view.findViewById(IdRes.item_layout);
                // The seek bar is created in code rather than found in the layout. Like the rank
                // buttons it starts disabled, and binding enables them only for checked rows.
                holder.seekBar = new RangeSeekBar<Integer>(context);
                holder.seekBar.setNotifyWhileDragging(true);
                holder.seekBar.setEnabled(false);
                holder.rank100Button.setEnabled(false);
                holder.rank200Button.setEnabled(false);
                holder.rank300Button.setEnabled(false);

                // add seekBar to layout
                LinearLayout layout = (LinearLayout) view.findViewById(IdRes.LinearLayout1);
                // Adds the seek bar as the last child of the item's LinearLayout1.
                layout.addView(holder.seekBar);

                holder.checkBox.setTextColor(Color.WHITE);
                holder.valueText.setTextColor(Color.WHITE);
                holder.minText.setTextColor(Color.WHITE);
                holder.maxText.setTextColor(Color.WHITE);
                holder.midText.setTextColor(Color.WHITE);

                // The tag holds the holder, which is how a recycled row gets its views back
                // without new lookups.
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            EquationIndicator indicator = criterion.indicator;

            // Rank-mode indicators offer 5, 10 and 15, stored as max 1, 2 and 3; the others offer
            // 100, 300 and 500, stored as those values.
            if(indicator.isEnabled()) {
                holder.rank100Button.setText("5");
                holder.rank200Button.setText("10");
                holder.rank300Button.setText("15");
            } else {
                holder.rank100Button.setText("100");
                holder.rank200Button.setText("300");
                holder.rank300Button.setText("500");
            }

            // setup label
            holder.checkBox.setText(indicator.getLabel(this.context));
            // The old listener is removed before setChecked, so restoring this criterion's state
            // on a recycled row does not fire a listener bound to the row's previous criterion.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(criterion.isChecked());
            // The lambda captures this bind's holder and criterion; applyCheckState reads the new
            // state back from holder.checkBox.
            holder.checkBox.setOnCheckedChangeListener((button, checked) -> onCheckedChanged(holder, criterion, button, checked));

            // edit area
            holder.editArea.setVisibility(criterion.isChecked() ? View.VISIBLE : View.GONE);
            // Controls are enabled only while checked, matching the edit area. The four views
            // below are reset to visible because an earlier bind of this recycled row may have
            // hidden them.
            holder.seekBar.setEnabled(criterion.isChecked());
            holder.rank100Button.setEnabled(criterion.isChecked());
            holder.rank200Button.setEnabled(criterion.isChecked());
            holder.rank300Button.setEnabled(criterion.isChecked());
            holder.rangeRow.setVisibility(View.VISIBLE);
            holder.rankRow.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.VISIBLE);

            final int maxInteger = Integer.MAX_VALUE;

            // 排行類的
            if (!indicator.isRangeable()) {

                // Rank indicators hide the range row. The criterion goes on the rankRow tag, and
                // the button handlers fetch it from there at click time.
                holder.rangeRow.setVisibility(View.GONE);

                holder.rankRow.setVisibility(View.VISIBLE);
                holder.rankRow.setTag(criterion);

                // event listener
                holder.rank100Button.setOnClickListener(v -> onRank100Click(holder, indicator, v));
                // The middle button is wired to onRank300Click and the last one to onRank500Click,
                // matching the 300 and 500 captions; the handler names, not the button field
                // names, give the stored value.
                holder.rank200Button.setOnClickListener(v -> onRank300Click(holder, indicator, v));
                holder.rank300Button.setOnClickListener(v -> onRank500Click(holder, indicator, v));

                // text view
                int max = 1;
                // In hundreds mode, max is divided by 100 to choose the button and the number
                // written into the label. Max 100 gives 1 and the first button, and 300 gives 3
                // and the middle one. Any other value of 100 or more, such as 200 or 500, falls to
                // the default and selects the last button.
                if (!criterion.isRankMode()) {

                    int maxValue = criterion.getMax() == maxInteger
                            ? maxInteger
                            : criterion.getMax();

                    int howMany = (maxValue)/100;
                    if (howMany > 0) {

                        // max holds the count, not the raw stored value, because the label shows
                        // the count.
                        max = howMany;
                        switch (howMany) {

                            case 1:
                                // selected
                                holder.rank100Button.setSelected(true);
                                holder.rank200Button.setSelected(false);
                                holder.rank300Button.setSelected(false);
                                break;

                            case 3:
                                // selected
                                holder.rank100Button.setSelected(false);
                                holder.rank200Button.setSelected(true);
                                holder.rank300Button.setSelected(false);
                                break;

                            // case 5 shares the default branch, so 500 and every unmatched count
                            // select the last button.
                            case 5:
                            default:
                                holder.rank100Button.setSelected(false);
                                holder.rank200Button.setSelected(false);
                                holder.rank300Button.setSelected(true);
                                break;
                        }
                    }
                    else {
                        // Reached when max is below 100, as for a new criterion whose max is still
                        // 0. The Taiwan market selects the first button and shows 1; other markets
                        // select the last and show 5. The stored max is not changed here.
                        if(Quadetec.isTaiwanMarket()) {
                            // selected
                            holder.rank100Button.setSelected(true);
                            holder.rank200Button.setSelected(false);
                            holder.rank300Button.setSelected(false);
                        } else {
                            // selected
                            holder.rank100Button.setSelected(false);
                            holder.rank200Button.setSelected(false);
                            holder.rank300Button.setSelected(true);
                            max = 5;
                        }
                    }

                    // label
                    String text = holder.checkBox.getText().toString();
                    // Every digit from 1 to 5 in the displayed label is replaced by the count;
                    // with max 300, each such digit becomes 3.
                    holder.checkBox.setText(text.replaceAll("[1-5]", String.valueOf(max)));
                }
                else {
                    // Rank mode stores 1, 2 or 3 and selects the matching button. Any other
                    // positive value, and any value of 0 or less, selects the first button.
                    int maxValue = criterion.getMax() == maxInteger
                            ? maxInteger
                            : criterion.getMax();

                    if (maxValue > 0) {

                        max = maxValue;
                        switch (maxValue) {

                            case 1:
                                // selected
                                holder.rank100Button.setSelected(true);
                                holder.rank200Button.setSelected(false);
                                holder.rank300Button.setSelected(false);
                                break;

                            case 2:
                                // selected
                                holder.rank100Button.setSelected(false);
                                holder.rank200Button.setSelected(true);
                                holder.rank300Button.setSelected(false);
                                break;

                            case 3:
                                // selected
                                holder.rank100Button.setSelected(false);
                                holder.rank200Button.setSelected(false);
                                holder.rank300Button.setSelected(true);
                                break;

                            default:
                                holder.rank100Button.setSelected(true);
                                holder.rank200Button.setSelected(false);
                                holder.rank300Button.setSelected(false);
                                break;
                        }
                    }
                    else {
                        // selected
                        holder.rank100Button.setSelected(true);
                        holder.rank200Button.setSelected(false);
                        holder.rank300Button.setSelected(false);
                    }

                    // label
                    final String label = indicator.getLabel(this.context);
                    // Label for rank mode. In the US market outside the simplified-Chinese
                    // variant, the " 5 " token is swapped for " 5 ", " 10 " or " 15 ". Otherwise a
                    // 10-character label has the single character at index 2 replaced, and an
                    // 11-character label has the two characters at indices 2 and 3 replaced. For
                    // example, max 2 with an 11-character label gives its first two characters,
                    // then "10", then the rest from index 4. Labels of other lengths keep the
                    // getLabel text set above.
                    switch (max) {

                        case 1:
                            if(Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                                holder.checkBox.setText(label.replace(" 5 ", " 5 "));
                            }
                            else {
                                if(label.length() == 10) {
                                    holder.checkBox.setText(label.substring(0, 2) + "5" + label.substring(3));
                                }
                                else if(label.length() == 11) {
                                    holder.checkBox.setText(label.substring(0, 2) + "5" + label.substring(4));
                                }
                            }
                            break;
                        case 2:
                            if(Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                                holder.checkBox.setText(label.replace(" 5 ", " 10 "));
                            }
                            else {
                                if(label.length() == 10) {
                                    holder.checkBox.setText(label.substring(0, 2) + "10" + label.substring(3));
                                }
                                else if(label.length() == 11) {
                                    holder.checkBox.setText(label.substring(0, 2) + "10" + label.substring(4));
                                }
                            }
                            break;
                        case 3:
                            if(Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                                holder.checkBox.setText(label.replace(" 5 ", " 15 "));
                            }
                            else {
                                if(label.length() == 10) {
                                    holder.checkBox.setText(label.substring(0, 2) + "15" + label.substring(3));
                                }
                                else if(label.length() == 11) {
                                    holder.checkBox.setText(label.substring(0, 2) + "15" + label.substring(4));
                                }
                            }
                            break;
                        default:
                            if(Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                                holder.checkBox.setText(label.replace(" 5 ", " 5 "));
                            }
                            else {
                                if(label.length() == 10) {
                                    holder.checkBox.setText(label.substring(0, 2) + "5" + label.substring(3));
                                }
                                else if(label.length() == 11) {
                                    holder.checkBox.setText(label.substring(0, 2) + "5" + label.substring(4));
                                }
                            }
                            break;
                    }
                }
            }
            // 區間類的
            else {

                // Range row: the seek bar spans range[0] to range[2] with range[1] in the middle,
                // and the three captions show the ends with arrows and the middle value, each
                // formatted by the indicator's getCount2 type.
                int[] range = indicator.getRange();

                holder.rankRow.setVisibility(View.GONE);
                holder.rangeRow.setVisibility(View.VISIBLE);

                if (range != null) {

                    holder.seekBar.setValues(range[0], range[1], range[2]);
                    // For Price, whose scale is {0, 100, 200} with type 0, the captions read "↓0",
                    // "100" and "200↑".
                    holder.minText.setText("↓" + formatValue(range[0], indicator.getCount2()));
                    holder.maxText.setText(formatValue(range[2], indicator.getCount2()) + "↑");
                    holder.midText.setText(formatValue(range[1], indicator.getCount2()));
                }

                // Open bounds are stored as Integer.MAX_VALUE. The lower one becomes
                // Integer.MIN_VALUE so it lies below range[0], which formatRange reads as the
                // less-than case.
                int minValue = criterion.getMin() == maxInteger
                        ? Integer.MIN_VALUE
                        : criterion.getMin();

                int maxValue = criterion.getMax() == maxInteger
                        ? maxInteger
                        : criterion.getMax();

                holder.seekBar.setSelectedMinValue(minValue);
                holder.seekBar.setSelectedMaxValue(maxValue);
                // The text starts from the stored values; the listener replaces it as the user
                // drags.
                holder.valueText.setText(formatRange(minValue, maxValue, indicator));
                holder.seekBar.setOnRangeSeekBarChangeListener((bar, selectedMin, selectedMax) -> onRangeChanged(holder, criterion, bar, selectedMin, selectedMax));
            }

            // isHidden returns false for every constant, so only the premium rule below can hide a
            // row. Premium indicators are hidden outside the US market, but they still count in
            // getCount.
            if(indicator.isHidden()) {
                holder.itemLayout.setVisibility(View.GONE);
            }
            if(!Quadetec.isUsMarket() && indicator.isPremium()) {
                holder.itemLayout.setVisibility(View.GONE);
            }

            // Background is the highlight colour when checked, black when locked, and gray
            // otherwise. The enum's isLocked returns true for every constant, so each criterion
            // built with an indicator is locked.
            if(criterion.isChecked()) {
                holder.itemLayout.setBackgroundColor(highlightColor);
                holder.rangeRow.setBackgroundColor(highlightColor);
                holder.rankRow.setBackgroundColor(highlightColor);
                holder.checkBox.setBackgroundColor(highlightColor);
            }
            else if(criterion.isLocked()) {
                holder.itemLayout.setBackgroundColor(Color.BLACK);
                holder.rangeRow.setBackgroundColor(Color.BLACK);
                holder.rankRow.setBackgroundColor(Color.BLACK);
                holder.checkBox.setBackgroundColor(Color.BLACK);
            }
            else {
                holder.itemLayout.setBackgroundColor(getResources().getColor(ColorRes.earlylearner_gray));
                holder.rangeRow.setBackgroundColor(getResources().getColor(ColorRes.earlylearner_gray));
                holder.rankRow.setBackgroundColor(getResources().getColor(ColorRes.earlylearner_gray));
                holder.checkBox.setBackgroundColor(getResources().getColor(ColorRes.earlylearner_gray));
            }

            holder.checkBox.setButtonDrawable(DrawableRes.adv_gold_checkbox);

            return view;
        }

        /**
         * Ignores button and checked and delegates to applyCheckState, which reads the state from
         * the holder's checkbox.
         */
        private void onCheckedChanged(ViewHolder holder, Criterion criterion, CompoundButton button, boolean checked) {
            applyCheckState(holder, criterion);
        }

        /**
         * Last rank button: stores max 500 in hundreds mode or 3 in rank mode, with min 0. It
         * rewrites the label the way bindView does for those values and selects only the last
         * button, updating the views directly instead of refreshing the list.
         */
        private void onRank500Click(ViewHolder holder, EquationIndicator indicator, View v) {

            Criterion criterion = (Criterion) holder.rankRow.getTag();

            if(!criterion.isRankMode()) {
                criterion.setMax(500);
            }
            else {
                criterion.setMax(3);
            }
            // Resetting min to 0 makes the serialized suffix read "_0/500" or "_0/3".
            criterion.setMin(0);

            // label
            final String label = indicator.getLabel(this.context);
            if(!criterion.isRankMode()) {
                // Hundreds mode replaces every digit from 1 to 5 in the label with 5, as bindView
                // does for a count of 5.
                holder.checkBox.setText(label.replaceAll("[1-5]", String.valueOf(5)));
            }
            else if(Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                holder.checkBox.setText(label.replace(" 5 ", " 15 "));
            }
            else {
                if(label.length() == 10) {
                    holder.checkBox.setText(label.substring(0, 2) + "15" + label.substring(3));
                }
                else if(label.length() == 11) {
                    holder.checkBox.setText(label.substring(0, 2) + "15" + label.substring(4));
                }
            }

            // selected
            holder.rank100Button.setSelected(false);
            holder.rank200Button.setSelected(false);
            holder.rank300Button.setSelected(true);
        }

        /**
         * Middle rank button: stores 300 in hundreds mode or 2 in rank mode with min 0, writes 3
         * or " 10 " into the label, and selects only the middle button.
         */
        private void onRank300Click(ViewHolder holder, EquationIndicator indicator, View v) {

            Criterion criterion = (Criterion) holder.rankRow.getTag();

            if(!criterion.isRankMode()) {
                criterion.setMax(300);
            }
            else {
                criterion.setMax(2);
            }
            criterion.setMin(0);

            // label
            final String label = indicator.getLabel(this.context);
            if(!criterion.isRankMode()) {
                holder.checkBox.setText(label.replaceAll("[1-5]", String.valueOf(3)));
            }
            else if(Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                holder.checkBox.setText(label.replace(" 5 ", " 10 "));
            }
            else {
                if(label.length() == 10) {
                    holder.checkBox.setText(label.substring(0, 2) + "10" + label.substring(3));
                }
                else if(label.length() == 11) {
                    holder.checkBox.setText(label.substring(0, 2) + "10" + label.substring(4));
                }
            }

            // selected
            holder.rank100Button.setSelected(false);
            holder.rank200Button.setSelected(true);
            holder.rank300Button.setSelected(false);
        }

        /**
         * First rank button: stores 100 in hundreds mode or 1 in rank mode with min 0, writes 1 or
         * " 5 " into the label, and selects only the first button.
         */
        private void onRank100Click(ViewHolder holder, EquationIndicator indicator, View v) {

            Criterion criterion = (Criterion) holder.rankRow.getTag();
            final String label = indicator.getLabel(this.context);

            if(!criterion.isRankMode()) {
                criterion.setMax(100);
            }
            else {
                criterion.setMax(1);
            }
            criterion.setMin(0);

            // label
            if(!criterion.isRankMode()) {
                holder.checkBox.setText(label.replaceAll("[1-5]", String.valueOf(1)));
            }
            else if(Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                holder.checkBox.setText(label.replace(" 5 ", " 5 "));
            }
            else {
                if(label.length() == 10) {
                    holder.checkBox.setText(label.substring(0, 2) + "5" + label.substring(3));
                }
                else if(label.length() == 11) {
                    holder.checkBox.setText(label.substring(0, 2) + "5" + label.substring(4));
                }
            }

            // selected
            holder.rank100Button.setSelected(true);
            holder.rank200Button.setSelected(false);
            holder.rank300Button.setSelected(false);
        }

        /**
         * Shows the dragged values as they are, then stores them with any value past the scale's
         * ends replaced by the Integer.MAX_VALUE open-bound marker. For PriceChangePercent, with
         * scale {-20, 0, 20}, a min of -25 and a max of 10 are stored as Integer.MAX_VALUE and 10
         * and later serialize as "_N/10". Nothing is stored when the indicator has no range.
         */
        private void onRangeChanged(ViewHolder holder, Criterion criterion, RangeSeekBar bar, Integer minValue, Integer maxValue) {

            holder.valueText.setText(formatRange(minValue, maxValue, criterion.indicator));

            final int maxInteger = Integer.MAX_VALUE;
            int[] range = criterion.indicator.getRange();
            if(range != null) {

                // min
                if (minValue < range[0]) {
                    minValue = maxInteger;
                }

                // max
                if (maxValue > range[2]) {
                    maxValue = maxInteger;
                }

                criterion.setMin(minValue);
                criterion.setMax(maxValue);
            }
        }

        /**
         * Builds the value caption. Both ends inside the scale give "min～max". A min below
         * range[0] with max inside gives the Kline_Lessthan string and max; a max above range[2]
         * with min inside gives the Kline_Greaterthan string and min. Both ends outside, or no
         * range at all, give an empty string. For Price, 20 and 150 give "20～150".
         */
        private String formatRange(int minValue, int maxValue, EquationIndicator indicator) {

            int[] range = indicator.getRange();
            if (range != null) {

                if (minValue >= range[0] && maxValue <= range[2]) {
                    return formatValue(minValue, indicator.getCount2()) + "～" + formatValue(maxValue, indicator.getCount2());
                } else if (minValue < range[0] && maxValue <= range[2]) {
                    return getResources().getString(StringRes.Kline_Lessthan) + " " + formatValue(maxValue, indicator.getCount2());
                } else if (minValue >= range[0] && maxValue > range[2]) {
                    return getResources().getString(StringRes.Kline_Greaterthan) + " " + formatValue(minValue, indicator.getCount2());
                }
                return "";
            }
            return "";
        }

        /**
         * Copies the checkbox state into the criterion and updates the row to match: edit area
         * shown or hidden, controls enabled or disabled, and background recomputed by the same
         * checked, locked, gray rule as bindView. selectedCriteria is not rebuilt, so the row
         * stays in the list.
         */
        private void applyCheckState(ViewHolder holder, Criterion criterion) {

            EquationIndicator indicator = criterion.indicator;

            boolean newState = holder.checkBox.isChecked();
            criterion.setChecked(newState);

            holder.editArea.setVisibility(newState ? View.VISIBLE : View.GONE);

            holder.seekBar.setEnabled(newState);
            holder.rank100Button.setEnabled(newState);
            holder.rank200Button.setEnabled(newState);
            holder.rank300Button.setEnabled(newState);

            // Same precedence as bindView: checked wins over locked, and locked wins over gray.
            int background = newState
                    ? highlightColor
                    : (criterion.isLocked() ? Color.BLACK : getResources().getColor(ColorRes.earlylearner_gray));

            // background
            holder.itemLayout.setBackgroundColor(background);
            holder.rangeRow.setBackgroundColor(background);
            holder.rankRow.setBackgroundColor(background);
            holder.checkBox.setBackgroundColor(background);

            // default rank selection when none is set yet (ranks 1 to 3 in rank mode, 100 to 500 otherwise)
            if(criterion.getMax() < (criterion.isRankMode() ? 1 : 10) && !indicator.isRangeable()) {

                // Reached only for rank indicators whose max is below 1 in rank mode or below 10
                // in hundreds mode, such as a new criterion with max 0; this runs on uncheck as
                // well as on check. The Taiwan market defaults to the first value, 1 or 100;
                // elsewhere rank mode gets 1 and hundreds mode gets 500. Button selection and
                // label are left as bindView last set them.
                if(Quadetec.isTaiwanMarket()) {
                    if (criterion.isRankMode()) {
                        criterion.setMax(1);
                    } else {
                        criterion.setMax(100);
                    }
                }
                else {
                    if(!criterion.isRankMode()) {
                        criterion.setMax(500);
                    }
                    else {
                        criterion.setMax(1);
                    }
                }

                criterion.setMin(0);
            }

            // Scrolling and re-layout happen only on checking, since only then does the edit area
            // appear.
            if(newState) {
                // scroll to visible
                final int index = selectedCriteria.indexOf(criterion);
                // When the row just checked is the last visible one, its newly shown edit area can
                // extend below the list, so setSelection moves that row to the top.
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if(index == lastVisiblePosition) {
                    listView.setSelection(index);
                }

                // requestLayout
                holder.minText.requestLayout();
                holder.midText.requestLayout();
                holder.maxText.requestLayout();
                holder.valueText.requestLayout();
            }
        }

        /**
         * Cached child views of one row, stored in the row's tag; seekBar is the only member
         * created in code rather than found in the layout.
         */
        class ViewHolder {
            CheckBox checkBox;
            TableRow rangeRow, rankRow;
            TextView valueText, minText, maxText, midText;
            LinearLayout editArea;
            ViewGroup itemLayout;
            RangeSeekBar<Integer> seekBar;
            Button rank100Button, rank200Button, rank300Button;
        }
    }

    /**
     * Formats a scale value by the indicator's getCount2 type: 0 is plain, 1 adds '%', 2 divides
     * by 10 with at most one decimal, and 3 multiplies by 10000 in the US market and 1000
     * elsewhere. Any other type, such as -1, gives an empty string. Examples: 25 with type 2 gives
     * "2.5"; 25 with type 3 gives "25000" outside the US and "250000" in it.
     */
    private String formatValue(int value, int type) {

        switch(type) {
            case 0:
                return String.valueOf(value);
            case 1:
                return String.valueOf(value) + "%";
            case 2:
                return decimalFormat.format((value/(float)10));
            case 3:
                float maxFactor = 10000;
                if(Quadetec.isUsMarket()) {
                    maxFactor = 10000;
                } else {
                    maxFactor = 1000;
                }
                return decimalFormat.format((value * maxFactor));
            default:
                return "";
        }
    }

    /**
     * Editable state of one indicator's criterion. For range indicators, min and max hold the
     * chosen bounds, with Integer.MAX_VALUE meaning open; for rank indicators, max holds the rank
     * choice and min is 0. code mirrors the indicator's code, and indicator is null when the
     * criterion was parsed from an unknown code.
     */
    private class Criterion {

        private boolean rankMode = false;
        boolean checked = false;
        /**
         * Starts locked; addToActionList and getActionType overwrite this from the indicator when
         * there is one.
         */
        boolean locked = true;
        int code;
        int min, max;
        final EquationIndicator indicator;

        Criterion(EquationIndicator indicator) {
            this.indicator = indicator;
        }

        public boolean isLocked() {
            return locked;
        }

        void setLocked(boolean locked) {
            this.locked = locked;
        }

        public boolean isRankMode() {
            return rankMode;
        }

        void setRankMode(boolean rankMode) {
            this.rankMode = rankMode;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        int getCode() {
            return code;
        }

        void setCode(int code) {
            this.code = code;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }
    }

    /**
     * Catalog of screener indicators, each with a code that appears in the serialized string and
     * indexes the label array. isRangeable and getRange split seek-bar indicators from rank-button
     * ones, and getCount2 chooses the value format. isEnabled selects the 5/10/15 rank mode,
     * isPremium hides rows outside the US market, and getLabel(int) returns each constant's
     * expression token.
     */
    public enum EquationIndicator implements AdvancedItem {

        // 价格
        Price(0x1e),
        PriceChangePercent(0x38),

        // 量
        DailyVolume(0x29),
        WeeklyVolume(0x4e),
        MonthlyVolume(0x4f),

        // 排行
        TopDailyVolatility(0x21),
        TopWeeklyVolatility(0x42),
        TopMonthlyVolatility(0x43),
        LessDailyVolatility(0x22),
        LessWeeklyVolatility(0x44),
        LessMonthlyVolatility(0x45),
        TopDailyVolume(0x25),
        TopWeeklyVolume(0x46),
        TopMonthlyVolume(0x47),
        LessDailyVolume(0x26),
        LessWeeklyVolume(0x48),
        LessMonthlyVolume(0x49),

        // 本益比
        PE(0x02),

        // 距離新高
        WH52_Percent(0x39),
        WL52_Percent(0x3A),
        YH10_Percent(0x3B),
        YL10_Percent(0x3C),
        HighPrice_52Wk(0x1f),
        LowPrice_52Wk(0x20),

        // 爆量
        VolumeDivided1Volume(0x2a),
        Volume_D_W(0x3d),
        Volume_D_Q(0x3e),
        Volume_W_Q(0x3f),

        // 外資持股比
        SH(0x33),
        CompanyHoldingRatio(0x2d),
        InsiderHoldingRatio(0x30),

        // 周轉率
        TopDailyTurnoverRate(0x27),
        TopWeeklyTurnoverRate(0x4a),
        TopMonthlyTurnoverRate(0x4b),
        LessDailyTurnoverRate(0x28),
        LessWeeklyTurnoverRate(0x4c),
        LessMonthlyTurnoverRate(0x4d),

        // 財務變動指標
        EPS_Y(0x01),
        EPS_Q(0x00),
        EPSGrowthRate_Y(0x05),
        EPSGrowthRate_Q(0x04),
        RevenueGrowthRate_Y(0x0a),
        RevenueGrowthRate_Q(0x09),
        PEGrowthRate(0x03),
        EPSGrowthRate_QDividedY(0x06),
        EPSGrowthRate_Y_Min3Years(0x07),
        EPSGrowthRate_Y_Max3Years(0x08),
        RevenueGrowthRate_QDividedY(0x0b),
        RevenueGrowthRate_Y_Min3Years(0x0c),
        RevenueGrowthRate_Y_Max3Years(0x0d),

        // 股利政策
        DividendRate_Y(0x19),
        DividendRate_Q(0x18),
        Dividend(0x40),
        PayoutRatio(0x37),
        DividendGrowthRate_Y(0x1b),
        DividendGrowthRate_Q(0x1a),
        DividendGrowthRate_QDividedY(0x1c),
        DividendGrowthRate_Y_Min3Years(0x1d),

        // 獲利能力
        NetProfitMargin_Q(0x10),
        NetProfitMarginGrowthRate_Q(0x11),
        OperatingProfitMargin_Y(0x12),
        OperatingProfitMarginGrowthRate_Y(0x13),
        ROA(0x41),
        ROE(0x17),
        GrossMargin_Q(0x0e),
        GrossMarginGrowthRate_Q(0x0f),

        // 其它
        CashFlowPerShare(0x14),
        NetAssetsPerShare(0x15),
        PriceBookRatio(0x16),

        // 市值
        Top500MarketCap(0x23),
        LessMarketCap(0x24),

        RPS(0x35),
        RPS_GrowthRate_Q(0x36);

        /**
         * Codes are unique across constants and run no higher than 0x4f, so fromCode maps each
         * code to one constant and the label array needs at least 0x50 entries to cover them all.
         */
        final int code;

        EquationIndicator(int code) {
            this.code = code;
        }

        /**
         * Linear scan over every constant. It returns null when no constant has the code, and both
         * shown callers check for null before using the result.
         */
        public static EquationCriteriaActivity.EquationIndicator fromCode(int code) {

            for(EquationCriteriaActivity.EquationIndicator e: values()) {
                if(e.code == code) {
                    return e;
                }
            }
            return null;
        }

        /**
         * False for the 22 rank constants: the top and bottom volatility, volume and turnover
         * rankings, the two 52-week price constants and the two market-cap rankings. True for all
         * others.
         */
        public boolean isRangeable() {

            switch(this) {
                case TopDailyVolatility:
                case TopWeeklyVolatility:
                case TopMonthlyVolatility:
                case LessDailyVolatility:
                case LessWeeklyVolatility:
                case LessMonthlyVolatility:
                case TopDailyVolume:
                case TopWeeklyVolume:
                case TopMonthlyVolume:
                case LessDailyVolume:
                case LessWeeklyVolume:
                case LessMonthlyVolume:
                case HighPrice_52Wk:
                case LowPrice_52Wk:
                case TopDailyTurnoverRate:
                case TopWeeklyTurnoverRate:
                case TopMonthlyTurnoverRate:
                case LessDailyTurnoverRate:
                case LessWeeklyTurnoverRate:
                case LessMonthlyTurnoverRate:
                case Top500MarketCap:
                case LessMarketCap:
                    return false;
            }
            return true;
        }

        /**
         * Returns {low end, middle, high end} of the seek-bar scale in unformatted units, as a new
         * array on every call. It is non-null exactly for the constants isRangeable accepts. Each
         * array is strictly increasing, but the middle is not always the midpoint, as in {0, 7,
         * 15}.
         */
        public int[] getRange() {

            switch(this) {

                // 價格
                case Price:
                    return new int[] {0, 100, 200};
                case PriceChangePercent:
                    return new int[] {-20, 0, 20};

                // 量
                case DailyVolume:
                case WeeklyVolume:
                case MonthlyVolume:
                    // Volume scales use format type 3, so outside the US market 1, 25 and 50
                    // display as 1000, 25000 and 50000.
                    return new int[] {1, 25, 50};

                // 本益比
                case PE:
                    return new int[] {10, 40, 70};

                // 距離新高
                case WH52_Percent:
                    return new int[] {-100, -50, 0};
                case WL52_Percent:
                    return new int[] {0, 100, 200};
                case YH10_Percent:
                    return new int[] {-100, -50, 0};
                case YL10_Percent:
                    return new int[] {0, 250, 500};

                // 爆量
                case VolumeDivided1Volume:
                case Volume_D_W:
                case Volume_D_Q:
                case Volume_W_Q:
                    // These ratio scales use format type 2, so 1, 25 and 50 display as 0.1, 2.5
                    // and 5.
                    return new int[] {1, 25, 50};

                // 外資持股比
                case SH:
                    return new int[] {0, 25, 50};
                case CompanyHoldingRatio:
                    return new int[] {0, 35, 70};
                case InsiderHoldingRatio:
                    return new int[] {0, 35, 70};

                // 財務變動指標
                case EPS_Y:
                    return new int[] {-10, 0, 20};
                case EPS_Q:
                    return new int[] {-20, 0, 20};
                case EPSGrowthRate_Y:
                case EPSGrowthRate_Q:
                case RevenueGrowthRate_Y:
                case RevenueGrowthRate_Q:
                case EPSGrowthRate_QDividedY:
                case EPSGrowthRate_Y_Min3Years:
                case EPSGrowthRate_Y_Max3Years:
                case RevenueGrowthRate_QDividedY:
                case RevenueGrowthRate_Y_Min3Years:
                case RevenueGrowthRate_Y_Max3Years:
                    return new int[] {-30, 0, 30};
                case PEGrowthRate:
                    // PEGrowthRate also uses type 2, so its scale displays from 0.1 to 5.
                    return new int[] {1, 25, 50};

                // 股利政策
                case DividendRate_Y:
                    return new int[] {0, 25, 50};
                case DividendRate_Q:
                    return new int[] {0, 7, 15};
                case Dividend:
                    return new int[] {0, 40, 80};
                case PayoutRatio:
                    return new int[] {0, 25, 50};
                case DividendGrowthRate_Y:
                case DividendGrowthRate_Q:
                case DividendGrowthRate_QDividedY:
                case DividendGrowthRate_Y_Min3Years:
                    return new int[] {-30, 0, 30};

                // 獲利能力
                case NetProfitMargin_Q:
                case NetProfitMarginGrowthRate_Q:
                case OperatingProfitMargin_Y:
                case OperatingProfitMarginGrowthRate_Y:
                case ROA:
                case GrossMargin_Q:
                case GrossMarginGrowthRate_Q:
                    return new int[] {-30, 0, 30};
                case ROE:
                    return new int[] {-20, 0, 20};

                // 其它
                case CashFlowPerShare:
                case NetAssetsPerShare:
                case PriceBookRatio:
                    return new int[] {-5, 12, 30};

                case RPS:
                    return new int[] {0, 50, 99};
                case RPS_GrowthRate_Q:
                    return new int[] {-30, 0, 30};
            }
            return null;
        }

        /**
         * Format type passed to formatValue: 0 plain, 1 percent, 2 tenths, 3 scaled by market.
         * Every constant has a case here, so the -1 fallback, which formatValue would render as an
         * empty string, is not reached by any listed constant.
         */
        @Override
        public int getCount2() {

            switch(this) {

                // 價格
                case Price:
                    return 0;
                case PriceChangePercent:
                    return 1;

                // 量
                case DailyVolume:
                case WeeklyVolume:
                case MonthlyVolume:
                    // Type 3 multiplies volume values by 1000 or 10000 for display, depending on
                    // market.
                    return 3;

                // 本益比
                case PE:
                    return 0;
                case PEGrowthRate:
                    return 2;

                // 距離新高
                case WH52_Percent:
                case WL52_Percent:
                case YH10_Percent:
                case YL10_Percent:
                    return 1;
                case HighPrice_52Wk:
                case LowPrice_52Wk:
                    return 0;

                // 爆量
                case VolumeDivided1Volume:
                case Volume_D_W:
                case Volume_D_Q:
                case Volume_W_Q:
                    return 2;

                // 外資持股比
                case SH:
                case CompanyHoldingRatio:
                case InsiderHoldingRatio:
                    return 1;
                case PriceBookRatio:
                    return 0;

                // 周轉率
                case TopMonthlyTurnoverRate:
                case LessMonthlyTurnoverRate:
                    return 0;
                case TopDailyTurnoverRate:
                case LessDailyTurnoverRate:
                case TopWeeklyTurnoverRate:
                case LessWeeklyTurnoverRate:
                case TopMonthlyVolume:
                case TopMonthlyVolatility:
                case LessMonthlyVolume:
                case LessMonthlyVolatility:
                case TopDailyVolume:
                case TopDailyVolatility:
                case LessDailyVolume:
                case LessDailyVolatility:
                case TopWeeklyVolume:
                case TopWeeklyVolatility:
                case LessWeeklyVolume:
                case LessWeeklyVolatility:
                    return 0;

                // 財務變動指標
                case EPS_Y:
                    return 0;
                case EPS_Q:
                    return 2;

                case EPSGrowthRate_Y:
                    return 1;
                case EPSGrowthRate_Q:
                    return 1;
                case EPSGrowthRate_QDividedY:
                    return 1;
                case EPSGrowthRate_Y_Min3Years:
                    return 1;
                case EPSGrowthRate_Y_Max3Years:
                    return 1;

                case RevenueGrowthRate_Y:
                    return 1;
                case RevenueGrowthRate_Q:
                    return 1;
                case RevenueGrowthRate_QDividedY:
                    return 1;
                case RevenueGrowthRate_Y_Min3Years:
                    return 1;
                case RevenueGrowthRate_Y_Max3Years:
                    return 1;

                // 股利政策
                case DividendRate_Y:
                    return 1;
                case DividendRate_Q:
                    return 1;
                case Dividend:
                    return 2;
                case PayoutRatio:
                    return 1;

                case DividendGrowthRate_Y:
                    return 1;
                case DividendGrowthRate_Q:
                    return 1;
                case DividendGrowthRate_QDividedY:
                    return 1;
                case DividendGrowthRate_Y_Min3Years:
                    return 1;

                // 獲利
                case NetProfitMargin_Q:
                    return 1;
                case NetProfitMarginGrowthRate_Q:
                    return 1;

                case OperatingProfitMargin_Y:
                    return 1;
                case OperatingProfitMarginGrowthRate_Y:
                    return 1;

                case GrossMargin_Q:
                    return 1;
                case GrossMarginGrowthRate_Q:
                    return 1;
                case ROA:
                    return 1;
                case ROE:
                    return 1;
                case CashFlowPerShare:
                    return 0;
                case NetAssetsPerShare:
                    return 0;
                case RPS:
                    return 1;
                case RPS_GrowthRate_Q:
                    return 1;

                // 市值
                case Top500MarketCap:
                    return 0;
                case LessMarketCap:
                    return 0;
            }
            return -1;
        }

        /**
         * True only for HighPrice_52Wk and LowPrice_52Wk. It sets the criterion's rank mode and
         * the 5, 10, 15 button captions.
         */
        @Override
        public boolean isEnabled() {

            switch(this) {
                case HighPrice_52Wk:
                case LowPrice_52Wk:
                    return true;
            }
            return false;
        }

        /**
         * True for the bottom-ranking constants: the Less volatility, volume, turnover and
         * market-cap ones. getLabel(int) returns the same token for each Top and Less pair, and
         * this flag is where the two differ.
         */
        @Override
        public boolean isFlagged() {

            switch(this) {
                case LessDailyVolatility:
                case LessWeeklyVolatility:
                case LessMonthlyVolatility:
                    return true;
                case LessDailyVolume:
                case LessWeeklyVolume:
                case LessMonthlyVolume:
                    return true;
                case LessDailyTurnoverRate:
                case LessWeeklyTurnoverRate:
                case LessMonthlyTurnoverRate:
                    return true;
                case LessMarketCap:
                    return true;
            }
            return false;
        }

        /**
         * True for the three holding-ratio constants, DividendRate_Q, DividendGrowthRate_Q and
         * DividendGrowthRate_QDividedY; bindView hides these rows outside the US market.
         */
        public boolean isPremium() {

            switch(this) {
                case SH:
                case CompanyHoldingRatio:
                case InsiderHoldingRatio:
                    return true;
                case DividendRate_Q:
                    return true;
                case DividendGrowthRate_Q:
                case DividendGrowthRate_QDividedY:
                    return true;
            }
            return false;
        }

        /**
         * The switch has no cases, so every constant returns false.
         */
        public boolean isHidden() {

            switch(this) {
            }
            return false;
        }

        /**
         * Display label from the EquationSearchCriteria string array, indexed by code rather than
         * enum position, so the array entries follow code order. A code at or past the array
         * length gives an empty string.
         */
        public String getLabel(Context context) {

            String[] array;
            array = context.getResources().getStringArray(ArrayRes.EquationSearchCriteria);

            if (code < array.length) {
                return array[code];
            }
            return "";
        }

        /**
         * Returns the expression token for this constant and ignores index. Every constant has a
         * case, so the empty default is not returned for any listed constant.
         */
        @Override
        public String getLabel(int index) {

            String label = "";

            switch(this) {

                // 價格
                case Price:
                    label = "D0LAST";
                    break;
                case PriceChangePercent:
                    label = "D0PCT_CHG/100";
                    break;

                // 量
                case DailyVolume:
                    label = "D0VOLUME";
                    break;
                case WeeklyVolume:
                    label = "W0VOLUME";
                    break;
                case MonthlyVolume:
                    label = "M0VOLUME";
                    break;

                // 排行
                case TopDailyVolatility:
                    label = "D0TP_VOLA";
                    break;
                case TopWeeklyVolatility:
                    label = "W0TP_VOLA";
                    break;
                case TopMonthlyVolatility:
                    label = "M0TP_VOLA";
                    break;
                case LessDailyVolatility:
                    label = "D0TP_VOLA";
                    break;
                case LessWeeklyVolatility:
                    label = "W0TP_VOLA";
                    break;
                case LessMonthlyVolatility:
                    label = "M0TP_VOLA";
                    break;
                case TopDailyVolume:
                    label = "D0TP_VOL";
                    break;
                case TopWeeklyVolume:
                    label = "W0TP_VOL";
                    break;
                case TopMonthlyVolume:
                    label = "M0TP_VOL";
                    break;
                case LessDailyVolume:
                    label = "D0TP_VOL";
                    break;
                case LessWeeklyVolume:
                    label = "W0TP_VOL";
                    break;
                case LessMonthlyVolume:
                    label = "M0TP_VOL";
                    break;

                // 本益比
                case PE:
                    label = "D0PE";
                    break;

                // 新高距離
                case WH52_Percent:
                    label = "D0LAST/MAX52(W0HIGH)-1";
                    break;
                case WL52_Percent:
                    label = "D0LAST/MIN52(W0LOW)-1";
                    break;
                case YH10_Percent:
                    label = "D0LAST/MAX120(M0HIGH)-1";
                    break;
                case YL10_Percent:
                    label = "D0LAST/MIN120(M0LOW)-1";
                    break;

                case HighPrice_52Wk:
                    label = "W0NEW_HI52";
                    break;
                case LowPrice_52Wk:
                    label = "W0NEW_LO52";
                    break;

                // 爆量
                case VolumeDivided1Volume:
                    label = "D0VOLUME/D1VOLUME";
                    break;
                case Volume_D_W:
                    label = "D0VOLUME/D0VOL_MA5";
                    break;
                case Volume_D_Q:
                    label = "D0VOLUME/D0VOL_MA60";
                    break;
                case Volume_W_Q:
                    label = "D0VOL_MA5/D0VOL_MA60";
                    break;

                case SH:
                    label = "Q0SH";
                    break;
                case CompanyHoldingRatio:
                    label = "Q0INS";
                    break;
                case InsiderHoldingRatio:
                    label = "Q0IND";
                    break;

                // 周轉率
                case TopDailyTurnoverRate:
                    label = "D0TP_TOR";
                    break;
                case TopWeeklyTurnoverRate:
                    label = "W0TP_TOR";
                    break;
                case TopMonthlyTurnoverRate:
                    label = "M0TP_TOR";
                    break;
                case LessDailyTurnoverRate:
                    label = "D0TP_TOR";
                    break;
                case LessWeeklyTurnoverRate:
                    label = "W0TP_TOR";
                    break;
                case LessMonthlyTurnoverRate:
                    label = "M0TP_TOR";
                    break;

                // 財務變動指標
                case EPS_Y:
                    label = "Y0EPS_TTM";
                    break;
                case EPS_Q:
                    label = "Q0EPS";
                    break;

                case EPSGrowthRate_Y:
                    label = "Y0EPS_YOY";
                    break;
                case EPSGrowthRate_Q:
                    label = "Q0EPS_YOY";
                    break;
                case RevenueGrowthRate_Y:
                    label = "Y0RVN_YOY";
                    break;
                case RevenueGrowthRate_Q:
                    label = "Q0RVN_YOY";
                    break;
                case PEGrowthRate:
                    label = "D0PE/Y0EPS_YOY";
                    break;
                case EPSGrowthRate_QDividedY:
                    label = "Q0EPS_YOY/Y0EPS_YOY";
                    break;
                case EPSGrowthRate_Y_Min3Years:
                    label = "MIN3(Y0EPS_YOY)";
                    break;
                case EPSGrowthRate_Y_Max3Years:
                    label = "MAX3(Y0EPS_YOY)";
                    break;
                case RevenueGrowthRate_QDividedY:
                    label = "Q0RVN_YOY/Y0RVN_YOY";
                    break;
                case RevenueGrowthRate_Y_Min3Years:
                    label = "MIN3(Y0RVN_YOY)";
                    break;
                case RevenueGrowthRate_Y_Max3Years:
                    label = "MAX3(Y0RVN_YOY)";
                    break;

                // 股利政策
                case DividendRate_Y:
                    label = "Y0DIV_YIELD";
                    break;
                case DividendRate_Q:
                    label = "Q0DIV_YIELD";
                    break;
                case Dividend:
                    label = "Y0DIVIDEND";
                    break;
                case PayoutRatio:
                    label = "Y0DIVIDEND/Y0EPS_TTM";
                    break;

                case DividendGrowthRate_Y:
                    label = "Y0DIV_YOY";
                    break;
                case DividendGrowthRate_Q:
                    label = "Q0DIV_YOY";
                    break;
                case DividendGrowthRate_QDividedY:
                    label = "Q0DIV_YOY/Y0DIV_YOY";
                    break;

                case DividendGrowthRate_Y_Min3Years:
                    label = "MIN3(Y0DIV_YOY)";
                    break;

                // 獲利
                case NetProfitMargin_Q:
                    label = "Q0NET_PRF";
                    break;
                case NetProfitMarginGrowthRate_Q:
                    label = "Q0NET_PRF_YOY";
                    break;

                case OperatingProfitMargin_Y:
                    label = "Y0OP_MRG_TTM";
                    break;
                case OperatingProfitMarginGrowthRate_Y:
                    label = "Y0OP_MRG_YOY";
                    break;

                case ROA:
                    label = "Y0ROA";
                    break;
                case ROE:
                    label = "Q0ROE";
                    break;
                case GrossMargin_Q:
                    label = "Q0GRS_MRG";
                    break;
                case GrossMarginGrowthRate_Q:
                    label = "Q0GRS_MRG_YOY";
                    break;

                case CashFlowPerShare:
                    label = "Q0CASH_PER_SHARE";
                    break;
                case NetAssetsPerShare:
                    label = "Q0BOOKVAL";
                    break;
                case PriceBookRatio:
                    label = "D0LAST/Q0BOOKVAL";
                    break;

                // 市值
                case Top500MarketCap:
                    label = "D0TP_MCAP";
                    break;
                case LessMarketCap:
                    label = "D0TP_MCAP";
                    break;

                case RPS:
                    label = "Q0RPS/100";
                    break;
                case RPS_GrowthRate_Q:
                    label = "Q0RPS_QOQ";
                    break;
            }

            return label;
        }

        /**
         * Returns true for every constant; addToActionList and getActionType copy it into each
         * Criterion built with an indicator.
         */
        public boolean isLocked() {
            return true;
        }
    }
}
