/*
 * Lets the user edit a set of screener criteria that arrive as an encoded string, and returns the
 * edited string when Back is pressed. onCreate reads the key, code and page extras.
 * addToActionList then decodes the code into one CriterionState per CriteriaType, in declaration
 * order. CriteriaAdapter lists only the slice of that list that belongs to the page picked in the
 * drawer, and its row widgets write straight into the shared criteria list. On Back, onKeyDown
 * encodes the list, compares it with the incoming code, and returns the new code under the
 * caller's key only when they differ, always together with the current page.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreenerCriteria;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.q98.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the decoded criteria, the current page and a pending scroll target as activity state,
 * shared by the drawer handlers, the adapter and the Back handler.
 */
public class AdvancedCriteriaActivity extends ParentActivity {

	ListView criteriaListView;
	CriteriaAdapter criteriaAdapter;
	/**
	 * code is the encoded string received from the caller and is the baseline compared on Back;
	 * criteriaCode receives the re-encoded string built on Back.
	 */
	String code = "", criteriaCode = "";
	/**
	 * Name of the result extra that carries the new code back to the caller.
	 */
	String key = "";
	/**
	 * Index of the page, i.e. the CriteriaType category, being listed; it picks the adapter's
	 * slice and is returned on Back.
	 */
	int page = 0;
	/**
	 * Set on Back to whether the criteria changed; being static, it can be read from other classes
	 * after this activity finishes.
	 */
	public static boolean changed;

	/**
	 * Holds one entry per CriteriaType in declaration order, so an entry's index equals its
	 * constant's ordinal. getView and the click handlers rely on this when they look up
	 * criteriaTypes[index].
	 */
	List<CriterionState> criteria = new ArrayList<CriterionState>();

	private Button pageNameButton;
	private DrawerLayout drawerLayout;
	private ListView drawerListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Without extras, key and code stay empty and page stays 0, which decodes to every
		// criterion unchecked with default values.
		if (bundle != null) {
			key = bundle.getString("key");
			code = bundle.getString("code");
			page = bundle.getInt("page");
		}

		setContentView(R.layout.advanced_criteria);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.criteria_drawer);
		pageNameButton = (Button) findViewById(R.id.page_name_button);
		drawerListView = (ListView) findViewById(R.id.drawer_list_view);
		
		// initialize
		pageNameButton.setText(getPageName());
		pageNameButton.setSelected(true);
		pageNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDrawer(v);
			}
		});

		// Drawer rows are the advanced_mode_names strings, the same array getPageName indexes with
		// page, so drawer position n is page n.
		drawerListView.setAdapter(new ArrayAdapter<String>(this, R.layout.judge_drawer_list_item, getResources().getStringArray(R.array.advanced_mode_names)));
		// The drawer starts with the incoming page checked; restoreSelection may move the check to
		// the page of the first checked criterion.
		drawerListView.setItemChecked(page, true);
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onDrawerItemSelected(parent, view, position, id);
			}
		});

		criteriaListView = (ListView) findViewById(R.id.listView1);
		criteriaListView.setBackgroundColor(Color.BLACK);
		// Decoding must run after the drawer list and page button are found, because
		// restoreSelection, called at its end, updates both and may change page before the adapter
		// first reads it.
		addToActionList(code);
		// The adapter reads the activity's criteria and page fields directly, so it lists whatever
		// page restoreSelection settled on.
		criteriaAdapter = new CriteriaAdapter(this); 
		criteriaListView.setAdapter(criteriaAdapter);
	}
	
	private void toggleDrawer(View anchor) {
		if (drawerLayout.isDrawerOpen(drawerListView)) {
			drawerLayout.closeDrawers();
		} else {
			drawerLayout.openDrawer(drawerListView);
		}
	}
	
	/**
	 * Switches to the chosen page. notifyDataSetChanged makes getCount and getView use the new
	 * group size and offset, and setSelection(0) scrolls to the first row. Picking the page
	 * already shown only closes the drawer.
	 */
	private void onDrawerItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (page != position) {
			page = position;
			pageNameButton.setText(getPageName());
			criteriaAdapter.notifyDataSetChanged();
			criteriaListView.setSelection(0);
		}
		drawerLayout.closeDrawers();
	}

	/**
	 * Index into criteria (not a page position) of the checked criterion to scroll to after the
	 * next layout, or -1 when there is none.
	 */
	private int pendingScrollPosition;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the string returned to the caller by joining each criterion's formatCriterion output
	 * with '&'. For example, EPS_Q at its bounds and a checked Top500Volume at rank 300 give
	 * "F#0_-20/20&T#37_0/300".
	 */
	private String encodeCriteria(List<CriterionState> criteria) {

		// Sorts the given list in place by typeId, so afterwards the activity's own list is
		// ordered by type code rather than by declaration order. onKeyDown calls this only just
		// before finish().
		sortCriteria(criteria);
		String value = "";
		for (int i = 0; i < criteria.size(); i++) {
			// formatCriterion always returns at least "T#n" or "F#n", so this test only singles
			// out the first entry, which gets no leading '&'.
			if (value.length() == 0) {
				value = formatCriterion(criteria.get(i));
			} else {
				value += "&" + formatCriterion(criteria.get(i));
			}
		}
		return value;
	}

	/**
	 * Rebuilds criteria from a string such as "T#30_0/200&F#37_0/300". Parsed entries are first
	 * keyed by type code, then one state per CriteriaType is added in declaration order: the
	 * parsed one if present, otherwise a default.
	 */
	private void addToActionList(String code) {

		criteria.clear();

		// Keyed by type code. If the string repeats a code, the later entry replaces the earlier
		// one, and a code matching no CriteriaType is never read back out of this map.
		SparseArray<CriterionState> criterionByType = new SparseArray<CriterionState>();

		if (code.length() > 0) {
			String[] triples = code.split("&");
			for (String triple : triples) {
				CriterionState criterionState = getActionType(triple);
				criterionByType.put(criterionState.getTypeId(), criterionState);
			}
		}

		for (CriteriaType aType : CriteriaType.values()) {
			CriterionState state = criterionByType.get(aType.typeCode);
			// A type missing from the string gets an unchecked default. Ranged types with bounds
			// start at the outer bounds (Price gets 0 and 200; the middle bound is not used here),
			// while the other types keep 0 for both.
			if (state == null) {
				state = new CriterionState();
				state.setTypeId(aType.typeCode);
				if (aType.isRanged()) {
					int bounds[] = aType.getDefaultBounds();
					if (bounds != null) {
						state.setMinValue(bounds[0]);
						state.setMaxValue(bounds[2]);
					}
				}
				state.setChecked(false);
				// These come from the CriteriaType, as getActionType sets them for parsed entries,
				// so decoded and default states carry the same page, mode and active flags.
				state.setPageIndex(aType.getCategory());
				state.setRangeMode(aType.isEnabled());
				state.setActive(aType.isActiveByDefault());
			}
			this.criteria.add(state);
		}

		// Runs last so it scans the complete list.
		restoreSelection();
	}

	/**
	 * Moves the page, the drawer check and the page button to the first checked criterion in
	 * declaration order, and arranges a one-time scroll to it. When nothing is checked, page stays
	 * as received and pendingScrollPosition stays -1.
	 */
	private void restoreSelection() {

		// restore UI to first set selection
		pendingScrollPosition = -1;

		for (CriterionState aState : criteria) {
			if (aState.isChecked()) {
				page = aState.getPageIndex();
				drawerListView.setItemChecked(page, true);
				pageNameButton.setText(getPageName());
				// The list index is stored here and turned into a page position only when the
				// layout listener runs.
				pendingScrollPosition = criteria.indexOf(aState);
				// The scroll is deferred to a layout pass so that rows are laid out when
				// getLastVisiblePosition is checked.
				View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						if (pendingScrollPosition != -1) {
							int localPosition = toLocalPosition(pendingScrollPosition);
							// Scrolls only when the target is at or below the last visible row.
							// For example, with rows 0 to 7 visible, a target at local position 9
							// is brought to the top, while a target already in view causes no
							// scroll.
							if (localPosition >= criteriaListView.getLastVisiblePosition()) {
								criteriaListView.setSelection(localPosition);
							}
							pendingScrollPosition = -1;
						}
						// The listener removes itself on its first call, so later layouts, such as
						// after a page change, do not scroll again.
						criteriaListView.removeOnLayoutChangeListener(this);
					}
				};
				criteriaListView.addOnLayoutChangeListener(layoutChangeListener);
				// Only the first checked criterion decides the page and the scroll target.
				break;
			}
		}
	}

	/**
	 * Decodes one entry of the form checked#type or checked#type_min/max, where checked is T or F
	 * and N in a bound stands for Integer.MAX_VALUE. For example, "F#56_-20/N" gives an unchecked
	 * type 56 with min -20 and max Integer.MAX_VALUE.
	 */
	private CriterionState getActionType(String code) {

		CriterionState item = new CriterionState();

		int startType = code.indexOf("#");
		int startMidValue = code.indexOf("_");
		int startMaxValue = code.indexOf("/");

		// Any prefix other than exactly T counts as unchecked.
		boolean checked = code.substring(0, startType).equals("T");
		item.setChecked(checked);

		int type;
		// Without '_', everything after '#' is the type code, and min and max keep their default
		// of 0.
		if (startMidValue != -1) {
			type = Integer.valueOf(code.substring(startType + 1, startMidValue));
			item.setTypeId(type);

			String minValueStr = code.substring(startMidValue + 1, startMaxValue);
			if (minValueStr.equals("N")) {
				item.setMinValue(Integer.MAX_VALUE);
			} else {
				item.setMinValue(Integer.valueOf(minValueStr));
			}

			String maxValueStr = code.substring(startMaxValue + 1);
			if (maxValueStr.equals("N")) {
				item.setMaxValue(Integer.MAX_VALUE);
			} else {
				item.setMaxValue(Integer.valueOf(maxValueStr));
			}
		} else {
			type = Integer.valueOf(code.substring(startType + 1));
			item.setTypeId(type);
		}

		// Codes with no matching CriteriaType keep page 0, range mode off and active true;
		// addToActionList only reads back codes of existing types.
		CriteriaType criteriaType = CriteriaType.fromCode(type);
		if (criteriaType != null) {
			item.setPageIndex(criteriaType.getCategory());
			item.setRangeMode(criteriaType.isEnabled());
			item.setActive(criteriaType.isActiveByDefault());
		}

		return item;
	}

	/**
	 * Encodes one criterion as the inverse of getActionType. A checked Top500Volume with min 0 and
	 * max 300 gives "T#37_0/300"; an unchecked Top500Volume whose max is still 0 gives just
	 * "F#37".
	 */
	private String formatCriterion(CriterionState criterion) {

		String result = criterion.isChecked() ? "T" : "F";
		result += "#" + String.valueOf(criterion.getTypeId());

		CriteriaType criteriaType = CriteriaType.fromCode(criterion.getTypeId());
		// Types with default bounds always carry both bounds. Rank types carry them only once a
		// max above 0 is stored, for example by a rank button or by the fallback in applyChecked.
		boolean rankedType = criteriaType != null && criteriaType.getDefaultBounds() != null;
		if (rankedType || criterion.getMaxValue() > 0) {
			// Integer.MAX_VALUE, the marker for an open end, is written as N, which getActionType
			// reads back to the same value.
			result += "_"
					+ (criterion.getMinValue() == Integer.MAX_VALUE ? "N"
							: String.valueOf(criterion.getMinValue()));
			result += "/"
					+ (criterion.getMaxValue() == Integer.MAX_VALUE ? "N"
							: String.valueOf(criterion.getMaxValue()));
		}

		return result;
	}

	/**
	 * Every state kept in criteria has a CriteriaType code between 0 and 65, so this subtraction
	 * cannot overflow.
	 */
	private static int compareCriteria(CriterionState c1, CriterionState c2) {
		return c1.getTypeId() - c2.getTypeId();
	}

	private void sortCriteria(List<CriterionState> criteria) {
		Collections.sort(criteria, (c1, c2) -> compareCriteria(c1, c2));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back produces a result before closing. Both the incoming and the new string are passed
		// through buildAdvancedCriteria with 0 before being compared, so changed reflects a
		// difference in that output rather than in the raw strings.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			criteriaCode = encodeCriteria(criteria);
			String oldCode;
			oldCode = EquationScreenerCriteria.buildAdvancedCriteria(code,
					0);
			String codeStr = EquationScreenerCriteria.buildAdvancedCriteria(
					criteriaCode, 0);

			Intent intent = new Intent();

			changed = !oldCode.equals(codeStr);
			if (changed) {
				// The new code is put under the caller's key only when changed; otherwise the
				// result has no such extra.
				intent.putExtra(key, criteriaCode);
			}
			// The current page is returned in every case, changed or not.
			intent.putExtra("page", page);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		// Keys other than Back keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Editable state of one criterion. minValue and maxValue hold a value on the type's scale or
	 * Integer.MAX_VALUE for an open end; for rank types minValue is 0 and maxValue holds the
	 * chosen rank.
	 */
	private class CriterionState {
		int typeId;
		int minValue, maxValue;
		/**
		 * Copied from CriteriaType.isEnabled. When true, ranks are stored as 1, 2 and 3 instead of
		 * 100, 300 and 500.
		 */
		private boolean rangeMode = false;
		/**
		 * Page, i.e. category, on which this criterion is listed; getView compares it with the
		 * current page.
		 */
		int pageIndex;
		boolean checked = false;
		/**
		 * Chooses between black and gray for an unchecked row; both decoding paths set it from
		 * isActiveByDefault, which is true for every type.
		 */
		boolean active = true;

		public boolean isActive() {
			return active;
		}

		void setActive(boolean active) {
			this.active = active;
		}

		public boolean isRangeMode() {
			return rangeMode;
		}

		void setRangeMode(boolean rangeMode) {
			this.rangeMode = rangeMode;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		int getTypeId() {
			return typeId;
		}

		void setTypeId(int typeId) {
			this.typeId = typeId;
		}

		public int getMinValue() {
			return minValue;
		}

		public void setMinValue(int minValue) {
			this.minValue = minValue;
		}

		public int getMaxValue() {
			return maxValue;
		}

		public void setMaxValue(int maxValue) {
			this.maxValue = maxValue;
		}

	}

	// Maps a position on the current page to its index in the full criteria list
	private int getStartOffset(int localPosition) {
		// Worked example: on page 2, local position 4 gives 7 + 7 + 4 = 18.
		return sumGroupSizes(this.page, localPosition);
	}

	/**
	 * Adds the sizes of all groups before page to offset, recursing down to page 0; page 3 with
	 * offset 0 gives 7 + 7 + 9 = 23.
	 */
	private int sumGroupSizes(int page, int offset) {
		if (page > 0) {
			return sumGroupSizes(page - 1, offset) + CriteriaType.getGroupSize(page - 1);
		} else {
			return offset;
		}
	}

	/**
	 * Falls back to an empty title when page lies beyond the names array.
	 */
	private String getPageName() {
		String[] pageNames = getResources().getStringArray(R.array.advanced_mode_names);
		if (page < pageNames.length) {
			return pageNames[page];
		}

		return "";
	}

	/**
	 * Inverse of getStartOffset: subtracts the current page's start offset, so on page 3 list
	 * index 25 is position 2. The result is a valid position only when the index belongs to the
	 * current page.
	 */
	private int toLocalPosition(int realPosition) {
		int offset = getStartOffset(0);
		return realPosition - offset;
	}

	/**
	 * Lists the current page only. Each position is turned into a list index with getStartOffset,
	 * and its row is rebuilt from that index's CriterionState and from the CriteriaType with the
	 * same ordinal.
	 */
	private class CriteriaAdapter extends BaseAdapter {

		private final int highlightColor = Color.rgb(48, 72, 120);
		/**
		 * Prints at most one decimal and drops a trailing .0, so 2.5 stays "2.5" and 2.0 becomes
		 * "2".
		 */
		DecimalFormat decimalFormat = new DecimalFormat("0.#");

		Context context;
		LayoutInflater inflater;
		CriteriaType[] criteriaTypes;

		@Override
		public Object getItem(int position) {
			return getCriterion(position);
		}

		public CriteriaAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.criteriaTypes = CriteriaType.values();
		}

		@Override
		public int getCount() {
			return getPageItemCount();
		}

		private int getPageItemCount() {
			return CriteriaType.getGroupSize(page);
		}

		/**
		 * Returns null for a position whose list index lies past the end of the list.
		 */
		public CriterionState getCriterion(int localPosition) {
			if (criteria != null) {
				int realPosition = getStartOffset(localPosition);
				if (realPosition < criteria.size()) {
					return criteria.get(realPosition);
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Caches one row's views in the row's tag. The range bar is created in code and added to
		 * LinearLayout1 rather than inflated.
		 */
		class ViewHolder {
			CheckBox checkBox;
			TextView value, min, max, mid;
			Button rank100Button, rank200Button, rank300Button;
			LinearLayout editArea;
			ViewGroup itemLayout;
			RangeSeekBar<Integer> rangeBar;
			TableRow row2, row3;
		}

		/**
		 * Binds one row. It finds the list index from the page offset, reuses or inflates the row,
		 * and fills either the rank buttons or the range bar from the stored state. It then hides
		 * rows that must not show and colours the row by its checked and active state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int mode = page;
			int realPosition = getStartOffset(position);
			CriterionState temp = criteria.get(realPosition);

			// Guard for a list index whose criterion belongs to another page. Such a row is either
			// an empty FrameLayout or a reused row with its item hidden.
			if (temp.getPageIndex() != mode) {

				if(convertView == null) {
					return new FrameLayout(AdvancedCriteriaActivity.this);
				}

				// Inflated rows are a FrameLayout wrapping the item layout, so child 0 is the
				// whole item.
				ViewGroup itemLayout = (ViewGroup)convertView;
				if(itemLayout.getChildCount() > 0) {
					itemLayout.getChildAt(0).setVisibility(View.GONE);
				}
				return convertView;
			}

			final ViewHolder viewHolder;

			// An empty FrameLayout from the guard above has no children and no ViewHolder, so it
			// is treated as no view and a full row is inflated.
			if(convertView != null) {
				ViewGroup viewGroup = (ViewGroup) convertView;
				if(viewGroup.getChildCount() == 0) {
					convertView = null;
				}
			}

			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflating with a root attaches the item to the new FrameLayout and returns that
				// FrameLayout, which is why the guard reaches the item as child 0.
				convertView = inflater.inflate(R.layout.advanced_criteria_item, new FrameLayout(AdvancedCriteriaActivity.this));

				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				viewHolder.row2 = (TableRow) convertView
						.findViewById(R.id.tableRow2);
				viewHolder.row3 = (TableRow) convertView
						.findViewById(R.id.tableRow3);

				viewHolder.value = (TextView) convertView
						.findViewById(R.id.value);
				viewHolder.min = (TextView) convertView.findViewById(R.id.min);
				viewHolder.max = (TextView) convertView.findViewById(R.id.max);
				viewHolder.mid = (TextView) convertView.findViewById(R.id.mid);
				viewHolder.rank100Button = (Button) convertView
						.findViewById(R.id.rank_100);
				viewHolder.rank200Button = (Button) convertView
						.findViewById(R.id.rank_200);
				viewHolder.rank300Button = (Button) convertView
						.findViewById(R.id.rank_300);
				viewHolder.editArea = (LinearLayout)convertView.findViewById(R.id.ll_edit_area);
				viewHolder.itemLayout = (ViewGroup)convertView.findViewById(R.id.item_layout);
				// These controls start disabled; the bind below enables them only for checked
				// criteria.
				viewHolder.rangeBar = new RangeSeekBar<Integer>(context);
				viewHolder.rangeBar.setNotifyWhileDragging(true);
				viewHolder.rangeBar.setEnabled(false);
				viewHolder.rank100Button.setEnabled(false);
				viewHolder.rank200Button.setEnabled(false);
				viewHolder.rank300Button.setEnabled(false);

				((LinearLayout) convertView
						.findViewById(R.id.LinearLayout1)).addView(viewHolder.rangeBar);
				viewHolder.checkBox.setTextColor(Color.WHITE);
				viewHolder.value.setTextColor(Color.WHITE);
				viewHolder.min.setTextColor(Color.WHITE);
				viewHolder.max.setTextColor(Color.WHITE);
				viewHolder.mid.setTextColor(Color.WHITE);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder viewHolderFinal = viewHolder;

			final int index = realPosition;

			// criteriaTypes is in declaration order, so this lookup relies on criteria keeping
			// that same order.
			CriteriaType aType = criteriaTypes[index];

			// Range-mode types label their buttons 5, 10 and 15 and store 1, 2 and 3; the other
			// types label them 100, 300 and 500 and store those values.
			if (aType.isEnabled()) {
				viewHolder.rank100Button.setText("5");
				viewHolder.rank200Button.setText("10");
				viewHolder.rank300Button.setText("15");

			} else {
				viewHolder.rank100Button.setText("100");
				viewHolder.rank200Button.setText("300");
				viewHolder.rank300Button.setText("500");
			}
			viewHolder.checkBox.setText(aType.getDisplayName(context));
			// The listener is cleared before setChecked, so restoring a recycled row's state does
			// not run onCheckChanged for the index the row showed before.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			viewHolder.checkBox.setChecked(criteria.get(index).isChecked());
			viewHolder.checkBox.setTag(index);

			viewHolder.checkBox
					.setOnCheckedChangeListener((buttonView, isChecked) -> {
						onCheckChanged(viewHolderFinal, index, buttonView, isChecked);
					});

			// The edit area and controls follow the stored checked flag, so a recycled row does
			// not keep the previous criterion's state.
			viewHolder.editArea.setVisibility(temp.checked ? View.VISIBLE : View.GONE);
			viewHolder.rangeBar.setEnabled(temp.checked);
			viewHolder.rank100Button.setEnabled(temp.checked);
			viewHolder.rank200Button.setEnabled(temp.checked);
			viewHolder.rank300Button.setEnabled(temp.checked);

			// Everything is made visible first and hidden by type below, because a recycled row
			// may have had parts hidden.
			viewHolder.row2.setVisibility(View.VISIBLE);
			viewHolder.row3.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.itemLayout.setVisibility(View.VISIBLE);

			// Rank types show row3 with the three buttons; ranged types show row2 with the range
			// bar.
			if (!aType.isRanged()) {
				viewHolder.row2.setVisibility(View.GONE);
				viewHolder.row3.setVisibility(View.VISIBLE);
				// The rank click handlers read the criterion's index from this tag, because the
				// holder and its buttons move between criteria as rows are recycled.
				viewHolder.row3.setTag(index);
				viewHolder.rank100Button.setOnClickListener(v -> onRank100Click(viewHolderFinal, aType, v));
				viewHolder.rank200Button.setOnClickListener(v -> onRank200Click(viewHolderFinal, aType, v));
				viewHolder.rank300Button.setOnClickListener(v -> onRank300Click(viewHolderFinal, aType, v));
				
				// Maps a stored max of 100, 300 or 500 to 1, 3 or 5 and selects the matching
				// button. Any other positive value selects the third button; Integer.MAX_VALUE,
				// for example, divides to 21474836.
				if (!temp.isRangeMode()) {
					int value = temp.getMaxValue() != Integer.MAX_VALUE ? temp
							.getMaxValue(): Integer.MAX_VALUE;
							value = value / 100;
							if (value > 0) {
								switch (value) {
								case 1:
									viewHolder.rank100Button
									.setSelected(true);
									viewHolder.rank200Button
									.setSelected(false);
									viewHolder.rank300Button
									.setSelected(false);
									break;
								case 3:
									viewHolder.rank100Button
									.setSelected(false);
									viewHolder.rank200Button
									.setSelected(true);
									viewHolder.rank300Button
									.setSelected(false);
									break;
								case 5:
									viewHolder.rank100Button
									.setSelected(false);
									viewHolder.rank200Button
									.setSelected(false);
									viewHolder.rank300Button
									.setSelected(true);
									break;
								default:
									viewHolder.rank100Button
									.setSelected(false);
									viewHolder.rank200Button
									.setSelected(false);
									viewHolder.rank300Button
									.setSelected(true);
									break;
								}

							} else {
								// With no rank stored yet (max below 100), the shown default
								// depends on the market: 1 with the first button for Taiwan,
								// otherwise 5 with the third button. The stored value is not
								// changed here.
								if(Quadetec.isTaiwanMarket()) {
									value = 1;
									viewHolder.rank100Button
									.setSelected(true);
									viewHolder.rank200Button
									.setSelected(false);
									viewHolder.rank300Button
									.setSelected(false);
								} else {
									value = 5;
									viewHolder.rank100Button
									.setSelected(false);
									viewHolder.rank200Button
									.setSelected(false);
									viewHolder.rank300Button
									.setSelected(true);
								}
							}

							// Every digit from 1 to 5 in the label is replaced by the rank; with
							// value 3, a label "x 5 y" reads "x 3 y".
							String displayName = viewHolder.checkBox.getText()
									.toString();
							viewHolder.checkBox.setText(displayName.replaceAll(
									"[1-5]", String.valueOf(value)));

				} else {

					// Range-mode types store 1, 2 or 3. Any other positive value selects the first
					// button, and a value of 0 or less falls back to 1; neither case changes the
					// stored value.
					int value = temp.getMaxValue() == Integer.MAX_VALUE ? Integer.MAX_VALUE
							: temp.getMaxValue();

					if (value > 0) {

						switch (value) {
						case 1:
							viewHolder.rank100Button.setSelected(true);
							viewHolder.rank200Button.setSelected(false);
							viewHolder.rank300Button.setSelected(false);
							break;
						case 2:
							viewHolder.rank100Button.setSelected(false);
							viewHolder.rank200Button.setSelected(true);
							viewHolder.rank300Button.setSelected(false);
							break;
						case 3:
							viewHolder.rank100Button.setSelected(false);
							viewHolder.rank200Button.setSelected(false);
							viewHolder.rank300Button.setSelected(true);
							break;
						default:
							viewHolder.rank100Button.setSelected(true);
							viewHolder.rank200Button.setSelected(false);
							viewHolder.rank300Button.setSelected(false);
							break;
						}
					} else {
						value = 1;
						viewHolder.rank100Button.setSelected(true);
						viewHolder.rank200Button.setSelected(false);
						viewHolder.rank300Button.setSelected(false);
					}

					// The label restarts from the display name, with its 5 replaced by 5, 10 or
					// 15. In the US market outside its simplified Chinese variant, " 5 " is
					// searched for. Elsewhere, the character at index 2 of a 10-character name, or
					// the two at indexes 2 and 3 of an 11-character name, is replaced; names of
					// other lengths keep the text set earlier.
					String displayName = aType.getDisplayName(context);
					
					switch (value) {
					case 2:
						if (Quadetec.isUsMarket()
								&& !Quadetec.isUsSimplifiedCnVariant()) {
							viewHolder.checkBox
									.setText(displayName.replace(" 5 ", " 10 "));
						} else {
							if (displayName.length() == 10) {
								viewHolder.checkBox
										.setText(displayName.substring(0, 2)
												+ "10"
												+ displayName.substring(3));
							} else if (displayName.length() == 11) {
								viewHolder.checkBox
										.setText(displayName.substring(0, 2)
												+ "10"
												+ displayName.substring(4));
							}
						}
						break;
					case 3:
						if (Quadetec.isUsMarket()
								&& !Quadetec.isUsSimplifiedCnVariant()) {
							viewHolder.checkBox
									.setText(displayName.replace(" 5 ", " 15 "));
						} else {
							if (displayName.length() == 10) {
								viewHolder.checkBox
										.setText(displayName.substring(0, 2)
												+ "15"
												+ displayName.substring(3));
							} else if (displayName.length() == 11) {
								viewHolder.checkBox
										.setText(displayName.substring(0, 2)
												+ "15"
												+ displayName.substring(4));
							}
						}
						break;
					case 1:
					default:
						if (Quadetec.isUsMarket()
								&& !Quadetec.isUsSimplifiedCnVariant()) {
							viewHolder.checkBox
									.setText(displayName.replace(" 5 ", " 5 "));
						} else {
							if (displayName.length() == 10) {
								viewHolder.checkBox
										.setText(displayName.substring(0, 2)
												+ "5"
												+ displayName.substring(3));
							} else if (displayName.length() == 11) {
								viewHolder.checkBox
										.setText(displayName.substring(0, 2)
												+ "5"
												+ displayName.substring(4));
							}
						}
						break;
					}
				}

			} else {
				// Ranged types take their scale from the bounds (lowest, middle, highest), and
				// both ends are labelled with arrows using the type's formatValue mode.
				int bounds[] = aType.getDefaultBounds();

				viewHolder.row3.setVisibility(View.GONE);
				viewHolder.row2.setVisibility(View.VISIBLE);

				if (bounds != null) {
					viewHolder.rangeBar.setRangeValues(bounds[0], bounds[1], bounds[2]);
					viewHolder.min.setText("\u2193"+formatValue(bounds[0], aType.getCount2()));
					viewHolder.max.setText(formatValue(bounds[2], aType.getCount2()) +"\u2191");
					viewHolder.mid.setText(formatValue(bounds[1], aType.getCount2()));
				}

				// An open minimum (Integer.MAX_VALUE) is shown as Integer.MIN_VALUE, below the
				// scale, matching onRangeChanged, which stores any minimum below bounds[0] as
				// Integer.MAX_VALUE. An open maximum stays Integer.MAX_VALUE, above the scale.
				int minTemp= temp.getMinValue() == Integer.MAX_VALUE ? Integer.MIN_VALUE
						: temp.getMinValue();
				int maxTemp = temp.getMaxValue() == Integer.MAX_VALUE ? Integer.MAX_VALUE
						: temp.getMaxValue();

				viewHolder.rangeBar.setSelectedMinValue(minTemp);
				viewHolder.rangeBar.setSelectedMaxValue(maxTemp);
				viewHolder.value.setText(formatRange(minTemp, maxTemp, aType));

				// The listener captures index, so each bind replaces it with one for the row's
				// current criterion.
				viewHolder.rangeBar.setTag(index);
				viewHolder.rangeBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
							onRangeChanged(index, viewHolderFinal, bar,
									minValue, maxValue);
				});
			}
			
			// These rows stay in the list but take no visible space: growth metrics always, and
			// default-value types outside the US market.
			if (aType.isGrowthMetric()) {
				viewHolder.itemLayout.setVisibility(View.GONE);
			}

			if(!Quadetec.isUsMarket() && aType.usesDefaultValue()) {
				viewHolder.itemLayout.setVisibility(View.GONE);
			}
			
			// applyChecked repeats the same three-way colour rule when the box is toggled.
			if (temp.isChecked()) {
				viewHolder.itemLayout.setBackgroundColor(highlightColor);
				viewHolder.row2.setBackgroundColor(highlightColor);
				viewHolder.row3.setBackgroundColor(highlightColor);
				viewHolder.checkBox.setBackgroundColor(highlightColor);
			} else if (temp.isActive()) {
				viewHolder.itemLayout.setBackgroundColor(Color.BLACK);
				viewHolder.row2.setBackgroundColor(Color.BLACK);
				viewHolder.row3.setBackgroundColor(Color.BLACK);
				viewHolder.checkBox.setBackgroundColor(Color.BLACK);
			} else {
				viewHolder.itemLayout.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
				viewHolder.row2.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
				viewHolder.row3.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
				viewHolder.checkBox.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
			}
			
			viewHolder.checkBox.setButtonDrawable(
					R.drawable.adv_gold_checkbox);

			return convertView;
		}

		/**
		 * Only the index is passed on; applyChecked reads the new state back from the check box
		 * itself.
		 */
		private void onCheckChanged(final ViewHolder viewHolder, int index, CompoundButton buttonView, boolean isChecked) {
			applyChecked(viewHolder, index);
		}

		/**
		 * Stores the first rank: max 100, or 1 in range mode, with min 0. The label is set as
		 * getView sets it for that rank: digits 1 to 5 become 1, or the 5 stays 5.
		 */
		private void onRank100Click(
				final ViewHolder viewHolderFinal, CriteriaType aType, View v) {
			// The index comes from row3's tag, which getView updates on every bind.
			int index = (int) viewHolderFinal.row3.getTag();
			String displayName = aType.getDisplayName(context);

			CriterionState temp = criteria.get(index);

			if (!temp.isRangeMode()) {
				temp.setMaxValue(100);
			} else {
				temp.setMaxValue(1);
			}

			temp.setMinValue(0);
			if (!temp.isRangeMode()) {
				viewHolderFinal.checkBox.setText(displayName.replaceAll(
						"[1-5]", String.valueOf(1)));
			} else {
				if (Quadetec.isUsMarket()
						&& !Quadetec.isUsSimplifiedCnVariant()) {
					viewHolderFinal.checkBox.setText(displayName.replace(
							" 5 ", " 5 "));
				} else {
					if (displayName.length() == 10) {
						viewHolderFinal.checkBox.setText(displayName.substring(
								0, 2) + "5" + displayName.substring(3));
					} else if (displayName.length() == 11) {
						viewHolderFinal.checkBox.setText(displayName.substring(
								0, 2) + "5" + displayName.substring(4));
					}
				}
			}

			viewHolderFinal.rank100Button.setSelected(true);
			viewHolderFinal.rank200Button.setSelected(false);
			viewHolderFinal.rank300Button.setSelected(false);
		}

		/**
		 * Stores the second rank: max 300, or 2 in range mode, with min 0. The label's digits
		 * become 3, or its 5 becomes 10.
		 */
		private void onRank200Click(
				final ViewHolder viewHolderFinal, CriteriaType aType, View v) {
			int index = (int) viewHolderFinal.row3.getTag();
			CriterionState temp = criteria.get(index);

			if (!temp.isRangeMode()) {
				temp.setMaxValue(300);
			} else {
				temp.setMaxValue(2);
			}
			temp.setMinValue(0);
			String displayName = aType.getDisplayName(context);

			if (!temp.isRangeMode()) {
				viewHolderFinal.checkBox.setText(displayName.replaceAll(
						"[1-5]", String.valueOf(3)));
			} else {
				if (Quadetec.isUsMarket()
						&& !Quadetec.isUsSimplifiedCnVariant()) {
					viewHolderFinal.checkBox.setText(displayName.replace(
							" 5 ", " 10 "));
				} else {
					if (displayName.length() == 10) {
						viewHolderFinal.checkBox
								.setText(displayName.substring(0, 2) + "10"
										+ displayName.substring(3));
					} else if (displayName.length() == 11) {
						viewHolderFinal.checkBox
								.setText(displayName.substring(0, 2) + "10"
										+ displayName.substring(4));
					}
				}
			}

			viewHolderFinal.rank100Button.setSelected(false);
			viewHolderFinal.rank200Button.setSelected(true);
			viewHolderFinal.rank300Button.setSelected(false);
		}

		/**
		 * Stores the third rank: max 500, or 3 in range mode, with min 0. The label's digits
		 * become 5, or its 5 becomes 15.
		 */
		private void onRank300Click(
				final ViewHolder viewHolderFinal, CriteriaType aType, View v) {
			int index = (int) viewHolderFinal.row3.getTag();
			CriterionState temp = criteria.get(index);

			if (!temp.isRangeMode()) {
				temp.setMaxValue(500);
			} else {
				temp.setMaxValue(3);
			}
			temp.setMinValue(0);
			String displayName = aType.getDisplayName(context);

			if (!temp.isRangeMode()) {
				viewHolderFinal.checkBox.setText(displayName.replaceAll(
						"[1-5]", String.valueOf(5)));
			} else {

				if (Quadetec.isUsMarket()
						&& !Quadetec.isUsSimplifiedCnVariant()) {

					viewHolderFinal.checkBox.setText(displayName.replace(
							" 5 ", " 15 "));
				} else {
					if (displayName.length() == 10) {
						viewHolderFinal.checkBox
								.setText(displayName.substring(0, 2) + "15"
										+ displayName.substring(3));
					} else if (displayName.length() == 11) {
						viewHolderFinal.checkBox
								.setText(displayName.substring(0, 2) + "15"
										+ displayName.substring(4));
					}
				}
			}

			viewHolderFinal.rank100Button.setSelected(false);
			viewHolderFinal.rank200Button.setSelected(false);
			viewHolderFinal.rank300Button.setSelected(true);
		}

		/**
		 * The text shows the raw values, while the stored values turn anything outside the bounds
		 * into Integer.MAX_VALUE. For PriceChangePercent with bounds -20 to 20, a min of -25 and a
		 * max of 10 would be stored as Integer.MAX_VALUE and 10 and encoded as "_N/10".
		 */
		private void onRangeChanged(int index, final ViewHolder viewHolder,
				RangeSeekBar bar, Integer minValue, Integer maxValue) {
			CriterionState temp = criteria.get(index);
			viewHolder.value.setText(formatRange(minValue, maxValue, criteriaTypes[index]));

			int[] bounds = criteriaTypes[index].getDefaultBounds();
			if (bounds != null) {
				int min = minValue < bounds[0] ? Integer.MAX_VALUE : minValue;
				// A max equal to bounds[2] stays a number; only a larger one becomes open.
				int max = maxValue <= bounds[2] ? maxValue : Integer.MAX_VALUE;
				temp.setMinValue(min);
				temp.setMaxValue(max);
			}
		}

		/**
		 * Builds the summary text. Both values within bounds give "min～max"; a min below the
		 * bounds gives the less-than string with the max; a max above gives the greater-than
		 * string with the min; both outside give "". For Price, 50 and Integer.MAX_VALUE give the
		 * greater-than text followed by " 50".
		 */
		private String formatRange(int minValue, int maxValue, CriteriaType criteriaType) {

			int[] bounds = criteriaType.getDefaultBounds();
			if (bounds == null) {
				return "";
			}

			if (minValue >= bounds[0] && maxValue <= bounds[2]) {
				return formatValue(minValue, criteriaType.getCount2()) + "\uff5e" + formatValue(maxValue, criteriaType.getCount2());
			} else if (minValue < bounds[0] && maxValue <= bounds[2]) { //Only <
				return getResources().getString(R.string.Kline_Lessthan) + " " + formatValue(maxValue, criteriaType.getCount2());
			} else if (minValue >= bounds[0] && maxValue > bounds[2]) { //Only >
				return getResources().getString(R.string.Kline_Greaterthan) + " " + formatValue(minValue, criteriaType.getCount2());
			} else {
				return "";
			}
		}

		/**
		 * mode is the type's getCount2. Mode 0 prints the integer and 1 appends %. Mode 2 divides
		 * by 10, so 25 gives "2.5". Mode 3 multiplies by 10000 in the US market and by 1000
		 * elsewhere, so 25 gives "250000" or "25000". Any other mode gives an empty string.
		 */
		private String formatValue(int value, int mode) {
			switch (mode) {
				case 1:
					return String.valueOf(value) + "%";
				case 2:
					return decimalFormat.format((float) value / 10);
				case 3:
					float factor = Quadetec.isUsMarket() ? 10000 : 1000;
					return decimalFormat.format((float) value * factor);
				case 0:
					return String.valueOf(value);
				default:
					return "";
			}
		}

		/**
		 * Applies a check box change to the criterion at index and to the row's controls and
		 * colour; it runs both when the box is checked and when it is unchecked.
		 */
		private void applyChecked(final ViewHolder viewHolder, int index) {
			CriterionState temp = criteria.get(index);
			CriteriaType aType = criteriaTypes[index];

			boolean checked = viewHolder.checkBox.isChecked();
			temp.setChecked(checked);
			viewHolder.editArea.setVisibility(checked ? View.VISIBLE : View.GONE);
			viewHolder.rangeBar.setEnabled(checked);
			viewHolder.rank100Button.setEnabled(checked);
			viewHolder.rank200Button.setEnabled(checked);
			viewHolder.rank300Button.setEnabled(checked);

			int color = checked ? highlightColor : (temp.isActive() ? Color.BLACK : getResources().getColor(R.color.earlylearner_gray));
			viewHolder.itemLayout.setBackgroundColor(color);
			viewHolder.row2.setBackgroundColor(color);
			viewHolder.row3.setBackgroundColor(color);
			viewHolder.checkBox.setBackgroundColor(color);

			// Fall back to a default rank when none has been chosen yet
			if (temp.getMaxValue() < (temp.isRangeMode() ? 1 : 10)
					&& !aType.isRanged()) {
				
				// Defaults for a rank type whose max is still below 1 (range mode) or 10: Taiwan
				// market 1 or 100, otherwise 1 or 500, with min 0. Only the stored state changes;
				// the buttons and label show it the next time getView binds the row.
				if (Quadetec.isTaiwanMarket()) {
					if (temp.isRangeMode()) {
						temp.setMaxValue(1);
					} else {
						temp.setMaxValue(100);
					}
				} else {
					if (!temp.isRangeMode()) {
						temp.setMaxValue(500);
					} else {
						temp.setMaxValue(1);
					}
				}

				temp.setMinValue(0);
			}

			// 判斷當check之後，listView是否顯示完整，若否則再向下移動一列
			if (checked) {
				// index came from the row just bound, so it belongs to the current page and
				// toLocalPosition gives a valid position.
				int localPosition = toLocalPosition(index);
				if (localPosition == criteriaListView.getLastVisiblePosition()) {
					criteriaListView.setSelection(localPosition);
				}
				// Force the range labels to lay out again
				viewHolder.min.requestLayout();
				viewHolder.mid.requestLayout();
				viewHolder.max.requestLayout();
				viewHolder.value.requestLayout();
			}
		}

	}

	/**
	 * Every criterion the screen can show. Declaration order matters: consecutive runs of
	 * constants share a getCategory value, and getGroupSize gives each run's length, which is how
	 * a page position maps to an ordinal. typeCode, not the ordinal, is what gets encoded and what
	 * indexes the display names.
	 */
	public enum CriteriaType implements AdvancedItem{

		/**
		 * Ordinals 0 to 58 form pages 0 to 7, holding 7, 7, 9, 13, 8, 8, 2 and 5 constants. The
		 * seven constants declared after RPS_GrowthRate_Q lie past those 59 positions, so no page
		 * lists them, though they are still decoded and encoded.
		 */
		Price(30), PriceChangePercent(56), Volume(41), Top500Volatility(33), LessVolatility(
				34), Top500Volume(37), LessVolume(38),

		PE(2), WH52_Percent(57), WL52_Percent(58), YH10_Percent(59), YL10_Percent(
				60), HighPrice_52Wk(31), LowPrice_52Wk(32),

		VolumeDivided1Volume(42), Volume_D_W(61), Volume_D_Q(62), Volume_W_Q(63), SH(
				51), CompanyHoldingRatio(45), InsiderHoldingRatio(48), Top500TurnoverRate(
				39), LessTurnoverRate(40),

		EPS_Y(1), EPS_Q(0), EPSGrowthRate_Y(5), EPSGrowthRate_Q(4), RevenueGrowthRate_Y(
				10), RevenueGrowthRate_Q(9), PEGrowthRate(3), EPSGrowthRate_QDividedY(
				6), EPSGrowthRate_Y_Min3Years(7), EPSGrowthRate_Y_Max3Years(8), RevenueGrowthRate_QDividedY(
				11), RevenueGrowthRate_Y_Min3Years(12), RevenueGrowthRate_Y_Max3Years(
				13),

		DividendRate_Y(25), DividendRate_Q(24), Dividend(64), PayoutRatio(
				55), DividendGrowthRate_Y(27), DividendGrowthRate_Q(26), DividendGrowthRate_QDividedY(
				28), DividendGrowthRate_Y_Min3Years(29),

		NetProfitMargin_Q(16), NetProfitMarginGrowthRate_Q(17), OperatingProfitMargin_Y(
				18), OperatingProfitMarginGrowthRate_Y(19), ROA(65), ROE(23), GrossMargin_Q(
				14), GrossMarginGrowthRate_Q(15),

		CashFlowPerShare(20), NetAssetsPerShare(21), PriceBookRatio(22),

		Top500MarketCap(35), LessMarketCap(36),

		RPS(53), RPS_GrowthRate_Q(54),

		VolumeDivided10Volume(43), VolumeDivided20Volume(44),

		CompanyHoldingRatio_GrowthRate_Q(46), CompanyHoldingRatio_GrowthRate_Y(47), InsiderHoldingRatio_GrowthRate_Q(
				49), InsiderHoldingRatio_GrowthRate_Y(50), SH_GrowthRate_M(52),

		;

		CriteriaType(int typeCode) {
			this.typeCode = typeCode;
		}

		final int typeCode;

		/**
		 * Returns true for every constant, so every new state starts active.
		 */
		public boolean isActiveByDefault() {
			return true;
		}

		/**
		 * Linear search by type code; returns null for an unknown code, and both callers in this
		 * class check for that.
		 */
		public static CriteriaType fromCode(int typeCode) {
			for (CriteriaType criteriaType : values()) {
				if (criteriaType.typeCode == typeCode) {
					return criteriaType;
				}
			}

			return null;
		}

		/**
		 * Page on which the type is listed; each value must match the run of declared constants
		 * that getGroupSize counts for that page.
		 */
		public int getCategory() {
			switch (this) {
			case PE:
			case WH52_Percent:
			case WL52_Percent:
			case YH10_Percent:
			case YL10_Percent:
			case HighPrice_52Wk:
			case LowPrice_52Wk:
				return 1;
			case VolumeDivided1Volume:
			case Volume_D_W:
			case Volume_D_Q:
			case Volume_W_Q:
			case SH:
			case CompanyHoldingRatio:
			case InsiderHoldingRatio:
			case Top500TurnoverRate:
			case LessTurnoverRate:
				return 2;
			case EPS_Y:
			case EPS_Q:
			case EPSGrowthRate_Y:
			case EPSGrowthRate_Q:
			case RevenueGrowthRate_Y:
			case RevenueGrowthRate_Q:
			case PEGrowthRate:
			case EPSGrowthRate_QDividedY:
			case EPSGrowthRate_Y_Min3Years:
			case EPSGrowthRate_Y_Max3Years:
			case RevenueGrowthRate_QDividedY:
			case RevenueGrowthRate_Y_Min3Years:
			case RevenueGrowthRate_Y_Max3Years:
				return 3;
			case DividendRate_Y:
			case DividendRate_Q:
			case Dividend:
			case PayoutRatio:
			case DividendGrowthRate_Y:
			case DividendGrowthRate_Q:
			case DividendGrowthRate_QDividedY:
			case DividendGrowthRate_Y_Min3Years:
				return 4;
			case NetProfitMargin_Q:
			case NetProfitMarginGrowthRate_Q:
			case OperatingProfitMargin_Y:
			case OperatingProfitMarginGrowthRate_Y:
			case ROA:
			case ROE:
			case GrossMargin_Q:
			case GrossMarginGrowthRate_Q:
				return 5;
			case CashFlowPerShare:
			case NetAssetsPerShare:
				return 6;
			case PriceBookRatio:
			case Top500MarketCap:
			case LessMarketCap:
			case RPS:
			case RPS_GrowthRate_Q:
				return 7;
			case Price:
			case PriceChangePercent:
			case Volume:
			case Top500Volatility:
			case LessVolatility:
			case Top500Volume:
			case LessVolume:
			case VolumeDivided10Volume:
			case VolumeDivided20Volume:
			case CompanyHoldingRatio_GrowthRate_Q:
			case CompanyHoldingRatio_GrowthRate_Y:
			case InsiderHoldingRatio_GrowthRate_Q:
			case InsiderHoldingRatio_GrowthRate_Y:
			case SH_GrowthRate_M:
				return 0;
			}
			// Reached only by a constant missing from the switch.
			return 0;
		}

		/**
		 * False for the rank types, which get three rank buttons instead of a range bar; every
		 * other type is ranged.
		 */
		public boolean isRanged() {
			switch (this) {
			case Top500Volatility:
			case LessVolatility:
			case Top500Volume:
			case LessVolume:
			case HighPrice_52Wk:
			case LowPrice_52Wk:
			case Top500TurnoverRate:
			case LessTurnoverRate:
			case Top500MarketCap:
			case LessMarketCap:
				return false;
			default:
				return true;
			}
		}

		/**
		 * Returns {lowest, middle, highest} for the range bar scale, or null for rank types.
		 * formatCriterion always writes bounds for types with a non-null result, and
		 * onRangeChanged treats values past either end as open.
		 */
		public int[] getDefaultBounds() {
			switch (this) {

			case Top500Volatility:
			case LessVolatility:
			case Top500Volume:
			case LessVolume:
				return null;
			case Price:
				return new int[] { 0, 100, 200 };
			case PriceChangePercent:
				return new int[] { -20, 0, 20 };
			case SH:
				return new int[] { 0, 25, 50 };
			case CompanyHoldingRatio:
				return new int[] { 0, 35, 70 };
			case InsiderHoldingRatio:
				return new int[] { 0, 35, 70 };
			case PE:
				return new int[] { 10, 40, 70 };
			case EPS_Y:
				return new int[] { -10, 0, 20 };
			case EPS_Q:
				return new int[] { -20, 0, 20 };
			case EPSGrowthRate_Y:
			case EPSGrowthRate_Q:
			case RevenueGrowthRate_Y:
			case RevenueGrowthRate_Q:
			case EPSGrowthRate_Y_Min3Years:
			case EPSGrowthRate_Y_Max3Years:
			case RevenueGrowthRate_Y_Min3Years:
			case RevenueGrowthRate_Y_Max3Years:
				return new int[] { -50, 0, 50 };
			case PEGrowthRate:
				return new int[] { 1, 25, 50 };
			case EPSGrowthRate_QDividedY:
			case RevenueGrowthRate_QDividedY:
			case NetProfitMargin_Q:
			case NetProfitMarginGrowthRate_Q:
			case OperatingProfitMargin_Y:
			case OperatingProfitMarginGrowthRate_Y:
			case ROA:
			case GrossMargin_Q:
			case GrossMarginGrowthRate_Q:
				return new int[] { -30, 0, 30 };
			case Volume:
			case VolumeDivided1Volume:
			case Volume_D_W:
			case Volume_D_Q:
			case Volume_W_Q:
			case VolumeDivided10Volume:
			case VolumeDivided20Volume:
				return new int[] { 1, 25, 50 };
			case DividendRate_Y:
				return new int[] { 0, 25, 50 };
			case DividendRate_Q:
				return new int[] { 0, 7, 15 };
			case Dividend:
				return new int[] { 0, 40, 80 };
			case PayoutRatio:
				return new int[] { 0, 45, 90 };
			case DividendGrowthRate_Y:
			case DividendGrowthRate_Q:
			case DividendGrowthRate_QDividedY:
			case DividendGrowthRate_Y_Min3Years:
				return new int[] { -30, 0, 30 };
			case ROE:
				return new int[] { -20, 0, 20 };
			case CashFlowPerShare:
			case NetAssetsPerShare:
			case PriceBookRatio:
				return new int[] { -5, 12, 30 };

			case Top500MarketCap:
			case LessMarketCap:
				return null;

			case RPS:
				return new int[] { 0, 50, 99 };
			case RPS_GrowthRate_Q:
				return new int[] { -30, 0, 30 };

			case CompanyHoldingRatio_GrowthRate_Q:
			case CompanyHoldingRatio_GrowthRate_Y:
				return new int[] { -30, 0, 30 };
			case InsiderHoldingRatio_GrowthRate_Q:
			case InsiderHoldingRatio_GrowthRate_Y:
				return new int[] { -30, 0, 30 };

			case WH52_Percent:
				return new int[] { -100, -50, 0 };
			case WL52_Percent:
				return new int[] { 0, 100, 200 };
			case YH10_Percent:
				return new int[] { -100, -50, 0 };
			case YL10_Percent:
				return new int[] { 0, 250, 500 };

			case SH_GrowthRate_M:
				return new int[] { -30, 0, 30 };

			case HighPrice_52Wk:
			case LowPrice_52Wk:
			case Top500TurnoverRate:
			case LessTurnoverRate:
			default:
				return null;
			}
		}

		/**
		 * Selects the formatValue mode: 0 plain integer, 1 percent, 2 tenths, 3 scaled by market.
		 * The default of -1 makes formatValue return an empty string.
		 */
		@Override
		public int getCount2() {
			switch (this) {
			case Price:
			case Top500Volatility:
			case LessVolatility:
			case Top500Volume:
			case LessVolume:
			case PE:
			case HighPrice_52Wk:
			case LowPrice_52Wk:
			case Top500TurnoverRate:
			case LessTurnoverRate:
			case EPS_Y:
			case CashFlowPerShare:
			case NetAssetsPerShare:
			case PriceBookRatio:
			case Top500MarketCap:
			case LessMarketCap:
				return 0;
			case PriceChangePercent:
			case WH52_Percent:
			case WL52_Percent:
			case YH10_Percent:
			case YL10_Percent:
			case SH:
			case CompanyHoldingRatio:
			case InsiderHoldingRatio:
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
			case DividendRate_Y:
			case DividendRate_Q:
			case PayoutRatio:
			case DividendGrowthRate_Y:
			case DividendGrowthRate_Q:
			case DividendGrowthRate_QDividedY:
			case DividendGrowthRate_Y_Min3Years:
			case NetProfitMargin_Q:
			case NetProfitMarginGrowthRate_Q:
			case OperatingProfitMargin_Y:
			case OperatingProfitMarginGrowthRate_Y:
			case ROA:
			case ROE:
			case GrossMargin_Q:
			case GrossMarginGrowthRate_Q:
			case RPS:
			case RPS_GrowthRate_Q:
			case CompanyHoldingRatio_GrowthRate_Q:
			case CompanyHoldingRatio_GrowthRate_Y:
			case InsiderHoldingRatio_GrowthRate_Q:
			case InsiderHoldingRatio_GrowthRate_Y:
			case SH_GrowthRate_M:
				return 1;
			case Volume:
				return 3;
			case VolumeDivided1Volume:
			case Volume_D_W:
			case Volume_D_Q:
			case Volume_W_Q:
			case EPS_Q:
			case PEGrowthRate:
			case Dividend:
			case VolumeDivided10Volume:
			case VolumeDivided20Volume:
				return 2;

			default:
				return -1;
			}
		}

		/**
		 * True only for the two 52-week high and low types. The activity copies it into
		 * CriterionState.rangeMode and uses it to choose the 5, 10 and 15 button labels.
		 */
		@Override
		public boolean isEnabled() {
			switch (this) {
			case HighPrice_52Wk:
			case LowPrice_52Wk:
				return true;
			default:
				return false;
			}
		}

		/**
		 * True for the four Less types only.
		 */
		@Override
		public boolean isFlagged() {
			switch (this) {
			case LessVolatility:
			case LessVolume:
			case LessTurnoverRate:
			case LessMarketCap:
				return true;
			default:
				return false;
			}
		}
		
		/**
		 * Rows of these types are hidden in getView unless the US market is active.
		 */
		public boolean usesDefaultValue() {
			switch(this) {
			case SH:
			case CompanyHoldingRatio:
			case InsiderHoldingRatio:
			case DividendRate_Q:
			case DividendGrowthRate_Q:
			case DividendGrowthRate_QDividedY:
				return true;
			default:
				return false;
			}
		}

		/**
		 * Rows of these types are always hidden in getView.
		 */
		public boolean isGrowthMetric() {
			switch (this) {
			case CompanyHoldingRatio_GrowthRate_Q:
			case CompanyHoldingRatio_GrowthRate_Y:
			case InsiderHoldingRatio_GrowthRate_Q:
			case InsiderHoldingRatio_GrowthRate_Y:
			case SH_GrowthRate_M:
				return true;
			default:
				return false;
			}
		}
		
		/**
		 * Indexes the TrendSearchCriteriaV3 array by type code, not by ordinal; a code past the
		 * array's end gives an empty name.
		 */
		public String getDisplayName(Context context) {
			String[] names = context.getResources().getStringArray(R.array.TrendSearchCriteriaV3);
			if (typeCode < names.length) {
				return names[typeCode];
			} else {
				return "";
			}
		}

		/**
		 * Builds the formula text for the type. unitTime 0, 1 and any other value select D, W and
		 * M, but only unit-based entries use that prefix: Price with unitTime 1 gives "W0LAST",
		 * and VolumeDivided1Volume with 0 gives "D0VOLUME/D1VOLUME". Entries such as PE keep fixed
		 * prefixes whatever the unit.
		 */
		@Override
		public String getLabel(int unitTime) {

			String unitType;

			if (unitTime == 0) {
				unitType = "D";
			} else if (unitTime == 1) {
				unitType = "W";
			} else {
				unitType = "M";
			}

			// Stays empty for any constant without a case below.
			String tempCode = "";
			switch (this) {
			case PE:
				tempCode += "D0PE";
				break;
			case EPS_Y:
				tempCode += "Y0EPS_TTM";
				break;
			case EPSGrowthRate_Y:
				tempCode += "Y0EPS_YOY";
				break;

			case EPS_Q:
				tempCode += "Q0EPS";
				break;
			case EPSGrowthRate_Q:
				tempCode += "Q0EPS_YOY";
				break;
			case PEGrowthRate:
				tempCode += "D0PE/Y0EPS_YOY";
				break;

			case EPSGrowthRate_QDividedY:
				tempCode += "Q0EPS_YOY/Y0EPS_YOY";
				break;
			case EPSGrowthRate_Y_Min3Years:
				tempCode += "MIN3(Y0EPS_YOY)";
				break;
			case EPSGrowthRate_Y_Max3Years:
				tempCode += "MAX3(Y0EPS_YOY)";
				break;

			case Price:
				tempCode = unitType + "0LAST";
				break;
			case Top500Volume:
			case LessVolume:
				tempCode = unitType + "0TP_VOL";
				break;
			case Volume:
				tempCode = unitType + "0VOLUME";
				break;

			case Top500Volatility:
			case LessVolatility:
				tempCode = unitType + "0TP_VOLA";
				break;
			case Top500MarketCap:
			case LessMarketCap:
				tempCode = unitType + "0TP_MCAP";
				break;
			case PriceChangePercent:
				tempCode = unitType + "0PCT_CHG/100";
				break;
			case Top500TurnoverRate:
			case LessTurnoverRate:
				tempCode = unitType + "0TP_TOR";
				break;
			case SH:
				tempCode = "Q0SH";
				break;
			case CompanyHoldingRatio:
				tempCode = "Q0INS";
				break;
			case InsiderHoldingRatio:
				tempCode = "Q0IND";
				break;
			case PayoutRatio:
				tempCode = "Y0DIVIDEND/Y0EPS_TTM";
				break;
			case Dividend:
				tempCode = "Y0DIVIDEND";
				break;
			case DividendRate_Y:
				tempCode = "Y0DIV_YIELD";
				break;
			case DividendRate_Q:
				tempCode = "Q0DIV_YIELD";
				break;
			case DividendGrowthRate_Y:
				tempCode = "Y0DIV_YOY";
				break;
			case DividendGrowthRate_Q:
				tempCode = "Q0DIV_YOY";
				break;
			case DividendGrowthRate_QDividedY:
				tempCode = "Q0DIV_YOY/Y0DIV_YOY";
				break;
			case DividendGrowthRate_Y_Min3Years:
				tempCode = "MIN3(Y0DIV_YOY)";
				break;
			case RevenueGrowthRate_Y:
				tempCode = "Y0RVN_YOY";
				break;
			case RevenueGrowthRate_Q:
				tempCode = "Q0RVN_YOY";
				break;
			case RevenueGrowthRate_QDividedY:
				tempCode = "Q0RVN_YOY/Y0RVN_YOY";
				break;
			case RevenueGrowthRate_Y_Min3Years:
				tempCode = "MIN3(Y0RVN_YOY)";
				break;
			case RevenueGrowthRate_Y_Max3Years:
				tempCode = "MAX3(Y0RVN_YOY)";
				break;
			case NetProfitMargin_Q:
				tempCode = "Q0NET_PRF";
				break;
			case NetProfitMarginGrowthRate_Q:
				tempCode = "Q0NET_PRF_YOY";
				break;
			case OperatingProfitMargin_Y:
				tempCode = "Y0OP_MRG_TTM";
				break;
			case OperatingProfitMarginGrowthRate_Y:
				tempCode = "Y0OP_MRG_YOY";
				break;
			case ROE:
				tempCode = "Q0ROE";
				break;
			case ROA:
				tempCode = "Y0ROA";
				break;
			case CashFlowPerShare:
				tempCode = "Q0CASH_PER_SHARE";
				break;
			case VolumeDivided1Volume:
				tempCode += unitType + "0VOLUME/" + unitType + "1VOLUME";
				break;
			case Volume_D_W:
				tempCode += "D0VOLUME/D0VOL_MA5";
				break;
			case Volume_D_Q:
				tempCode += "D0VOLUME/D0VOL_MA60";
				break;
			case Volume_W_Q:
				tempCode += "D0VOL_MA5/D0VOL_MA60";
				break;
			case GrossMargin_Q:
				tempCode = "Q0GRS_MRG";
				break;
			case GrossMarginGrowthRate_Q:
				tempCode = "Q0GRS_MRG_YOY";
				break;
			case NetAssetsPerShare:
				tempCode = "Q0BOOKVAL";
				break;
			case PriceBookRatio:
				tempCode = unitType + "0LAST/Q0BOOKVAL";
				break;
			case RPS:
				tempCode = "Q0RPS/100";
				break;
			case RPS_GrowthRate_Q:
				tempCode = "Q0RPS_QOQ";
				break;
			case VolumeDivided10Volume:
				tempCode += unitType + "0VOLUME/" + unitType + "0VOL_MA10";
				break;
			case VolumeDivided20Volume:
				tempCode += unitType + "0VOLUME/" + unitType + "0VOL_MA20";
				break;
			case CompanyHoldingRatio_GrowthRate_Q:
				tempCode = "Q0INS_QOQ";
				break;

			case CompanyHoldingRatio_GrowthRate_Y:
				tempCode = "Y0INS_YOY";
				break;
			case InsiderHoldingRatio_GrowthRate_Q:
				tempCode = "Q0IND_QOQ";
				break;
			case InsiderHoldingRatio_GrowthRate_Y:
				tempCode = "Y0IND_YOY";
				break;

			case WH52_Percent:
				tempCode = "D0LAST/MAX52(W0HIGH)-1";
				break;
			case WL52_Percent:
				tempCode = "D0LAST/MIN52(W0LOW)-1";
				break;
			case YH10_Percent:
				tempCode = "D0LAST/MAX120(M0HIGH)-1";
				break;
			case YL10_Percent:
				tempCode = "D0LAST/MIN120(M0LOW)-1";
				break;

			case SH_GrowthRate_M:
				tempCode = "Q0SH_MOM";
				break;

			case HighPrice_52Wk:
				tempCode = "W0NEW_HI52";
				break;
			case LowPrice_52Wk:
				tempCode = "W0NEW_LO52";
				break;

			}

			return tempCode;
		}

		/**
		 * Number of constants on each page, in declaration order. Pages 0 to 7 hold 59 in total,
		 * and any other index gives 0. Reordering the enum or changing categories requires
		 * matching these sizes.
		 */
		private static int getGroupSize(int groupIndex) {

			switch (groupIndex) {
			case 0:
				return 7;
			case 1:
				return 7;
			case 2:
				return 9;
			case 3:
				return 13;
			case 4:
				return 8;
			case 5:
				return 8;
			case 6:
				return 2;
			case 7:
				return 5;
			default:
				return 0;
			}
		}

	}
}
