/*
 * Expandable list of grouped choices that is hosted in a dialog. initView makes the list the
 * dialog builder's content view and registers it as its own child-click and group-expand listener.
 * setItems installs an adapter and returns that builder for further chaining, and showDialog
 * creates the dialog once and reuses it. Each group is single- or multi-choice according to
 * multiChoiceFlags, and the nested adapter keeps one boolean array per group as the checked state,
 * which getResult exposes. A click toggles that state, redraws the list and then forwards the
 * event, together with the dialog, to an optional OnActionListener.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoiceExpandableListView extends ExpandableListView
implements ExpandableListView.OnChildClickListener,
ExpandableListView.OnGroupCollapseListener,
ExpandableListView.OnGroupExpandListener {

	Context context;
	ChoiceExpandableListView.ExpandableChoiceAdapter adapter;
	String[] groups;
	String[][] children;
	OnActionListener actionListener;
	/**
	 * Created once in initView with this list as its view. setTitle changes it too, so a title
	 * must be set before the first showDialog, because the dialog is built from it only once.
	 */
	private StyledAlertDialogBuilder dialogBuilder;
	/**
	 * Null until the first showDialog, then reused by later calls.
	 */
	private androidx.appcompat.app.AlertDialog dialog;

	/**
	 * dialog is still null here if showDialog has not run yet.
	 */
	public void notifyChildClick(androidx.appcompat.app.AlertDialog dialog, ExpandableListView listView, int groupPosition, int childPosition){
		if(actionListener!=null){
			actionListener.onChildClicked(dialog, listView, groupPosition, childPosition);
		}
	}

	public void notifyGroupExpand(ExpandableListView listView, int groupPosition, int count){
		if(actionListener!=null){
			actionListener.onGroupExpanded(listView, groupPosition, count);
		}
	}

	public void notifyGroupCollapse(ExpandableListView listView, int groupPosition){
		if(actionListener!=null){
			actionListener.onGroupCollapsed(listView, groupPosition);
		}
	}

	public void setOnActionListener(OnActionListener actionListener){
		this.actionListener = actionListener;
	}

	public ChoiceExpandableListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The group indicator is cleared because getGroupView draws its own expand icon.
	 */
	public void initView(Context context){
		this.context = context;
		dialogBuilder = new StyledAlertDialogBuilder(context);
		setGroupIndicator(null);
		setBackgroundColor(Color.WHITE);
		setCacheColorHint(Color.TRANSPARENT);
		setOnChildClickListener(this);
		setOnGroupExpandListener(this);
		// Registering this list with the builder here means every dialog created from that builder
		// shows it.
		dialogBuilder.withView(this);
	}

	/**
	 * groups and children must be non-null, with one children row per group, because the adapter
	 * constructor reads groups.length and children[i] for each group. Every checked state starts
	 * out false.
	 */
	public StyledAlertDialogBuilder setItems(String[] groups, String[][] children, boolean[] multiChoiceFlags){
		adapter = new ExpandableChoiceAdapter(getContext(), groups, children, multiChoiceFlags);
		setAdapter(adapter);
		if(groups==null || children==null){
			return dialogBuilder;
		}
		this.groups = groups;
		this.children = children;
		adapter.notifyDataSetChanged();
		// Collapses any group left open from earlier items, so the new data starts fully
		// collapsed.
		for(int i=0; i<adapter.getGroupCount(); i++){
			if(isGroupExpanded(i)){
				collapseGroup(i);//Collapse groups that were expanded before
			}
		}
		return dialogBuilder;
	}

	public boolean isDialogShowing(){
		if(dialog!=null){
			return dialog.isShowing();
		}else{
			return false;
		}
	}

	/**
	 * The dialog is created only on the first call. Later items still reach it because they live
	 * in this view's adapter, but a title set on the builder afterwards does not.
	 */
	public void showDialog(){
		if(isDialogShowing()){
			return;
		}
		if(dialog==null){
			dialog = dialogBuilder.create();
		}
		dialog.show();
	}

	public void setTitle(String title){
		dialogBuilder.withTitle(title);
	}

	/**
	 * If the resource lookup throws, for example for an unknown id, the title falls back to an
	 * empty string instead of failing.
	 */
	public void setTitle(int resId){
		try{
			dialogBuilder.withTitle(context.getResources().getString(resId));
		}catch(Exception ex){
			ex.printStackTrace();
			dialogBuilder.withTitle("");
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if(!isGroupExpanded(groupPosition)){
			clearChoices();
			return;
		}
		if(groupPosition<groups.length){
			notifyGroupExpand(this, groupPosition, children[groupPosition].length);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks the adapter for the group's mode, so checking a child in a single-choice group unchecks
	 * its siblings.
	 */
	public void setChildChecked(int groupPosition, int childPosition, boolean checked){
		if(adapter!=null){
			adapter.updateChildChecked(groupPosition, childPosition, adapter.isMultiChoice(groupPosition), checked);
		}
	}

	/**
	 * Returns the adapter's own list, not a copy. Entry i is group i and element j is child j.
	 * Returns null before setItems.
	 */
	public List<boolean[]> getResult(){
		if(adapter!=null){
			return adapter.checkedStates;
		}
		return null;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition,
			int childPosition, long id) {
		// Toggles the child. Clicking an unchecked child in a single-choice group checks it and
		// clears the rest, while clicking a checked one unchecks it and leaves the group with
		// nothing chosen.
		setChildChecked(groupPosition, childPosition, !adapter.isChildChecked(groupPosition, childPosition));
		adapter.notifyDataSetChanged();
		notifyChildClick(dialog, parent, groupPosition, childPosition);
		// Returning false reports the click as not consumed.
		return false;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		if(!isGroupExpanded(groupPosition)){
			clearChoices();
			return;
		}
		if(groupPosition<groups.length){
			notifyGroupCollapse(this, groupPosition);
		}
	}

	public class ExpandableChoiceAdapter extends BaseExpandableListAdapter{

		LayoutInflater inflater;
		String[] groups;
		String[][] children;
		/**
		 * One array per group, sized to that group's children and filled with false. It is changed
		 * in place by updateChildChecked.
		 */
		List<boolean[]> checkedStates;
		boolean[] multiChoiceFlags;

		public ExpandableChoiceAdapter(Context context, String[] groups, String[][] children, boolean[] multiChoiceFlags) {
			inflater = LayoutInflater.from(context);
			this.groups = groups;
			this.children = children;
			checkedStates = new ArrayList<boolean[]>();
			for(int i=0; i<groups.length; i++){
				boolean[] states = new boolean[children[i].length];
				Arrays.fill(states, false);
				checkedStates.add(states);
			}
			this.multiChoiceFlags = multiChoiceFlags;
		}

		public boolean isChildChecked(int groupPosition, int childPosition){
			if((checkedStates==null || groupPosition>=checkedStates.size())){
				return false;
			}
			boolean[] states = checkedStates.get(groupPosition);
			if(childPosition<states.length){
				return states[childPosition];
			}else{
				return false;
			}
		}

		/**
		 * An out-of-range group is ignored. In single-choice mode, checking clears the whole group
		 * first, and unchecking never touches siblings. For example, {true,false,false} with child
		 * 2 checked becomes {false,false,true} in single mode and {true,false,true} in multi mode.
		 * An out-of-range child still clears a single-choice group but sets nothing.
		 */
		public void updateChildChecked(int groupPosition, int childPosition, boolean isMultiChoice, boolean checked){
			if((checkedStates==null || groupPosition>=checkedStates.size())){
				return;
			}
			boolean[] states = checkedStates.get(groupPosition);
			if(!isMultiChoice && checked){
				Arrays.fill(states, false);
			}
			if(childPosition<states.length){
				states[childPosition] = checked;
			}
		}

		/**
		 * Out-of-range positions give an empty string, so the String cast and setText in
		 * getChildView still work.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if(children!=null && groupPosition<children.length && childPosition<children[groupPosition].length){
				return children[groupPosition][childPosition];
			}else{
				return "";
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * With a null flag array, or a group beyond its end, the group is treated as single
		 * choice.
		 */
		public boolean isMultiChoice(int groupPosition){
			if(multiChoiceFlags!=null && groupPosition<multiChoiceFlags.length){
				return multiChoiceFlags[groupPosition];
			}else{
				return false;
			}
		}

		/**
		 * A new row is inflated on every call and convertView is not used. The layout depends on
		 * the group's mode, and the check mark is read from checkedStates, so notifyDataSetChanged
		 * after a state change refreshes the marks.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View item;
			if(isMultiChoice(groupPosition)){
				item = inflater.inflate(AppResources.LayoutRes.expandable_list_item_multiple_choice, null);
			}else{
				item = inflater.inflate(AppResources.LayoutRes.expandable_list_item_single_choice2, null);
			}
			CheckedTextView text = (CheckedTextView)item.findViewById(android.R.id.text1);
			text.setChecked(isChildChecked(groupPosition, childPosition));
			text.setTextColor(Color.parseColor("#000000"));
			text.setText((String)getChild(groupPosition, childPosition));
			return item;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if(children==null || groupPosition>=children.length){
				return 0;
			}
			return children[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if((groups==null || groupPosition>=groups.length)){
				return null;
			}
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			if(groups!=null){
				return groups.length;
			}else{
				return 0;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Single line with a one-repeat marquee for long group names. setSelected(true) is
			// what lets the marquee run.
			View item = inflater.inflate(AppResources.LayoutRes.expandable_list_item, null);
			TextView textGroup = (TextView)item.findViewById(AppResources.IdRes.text1);
			textGroup.setTextColor(Color.parseColor("#000000"));
			textGroup.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textGroup.setMarqueeRepeatLimit(1);
			textGroup.setSingleLine(true);
			textGroup.setSelected(true);
			String group = (String) getGroup(groupPosition);
			if(group!=null){
				textGroup.setText(group);
			}
			ImageView minMaxIcon = (ImageView)item.findViewById(AppResources.IdRes.expand_icon);
			// Shows the maximized icon while the group is expanded and the minimized icon
			// otherwise.
			minMaxIcon.setImageResource(isExpanded ? AppResources.DrawableRes.expander_ic_maximized : AppResources.DrawableRes.expander_ic_minimized);
			return item;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Callbacks sent through the notify methods. A null listener is simply skipped.
	 */
	public interface OnActionListener{
		public void onGroupCollapsed(ExpandableListView v, int groupPosition);

		public void onGroupExpanded(ExpandableListView v, int groupPosition, int childCount);

		public void onChildClicked(androidx.appcompat.app.AlertDialog dialog, ExpandableListView parent, int groupPosition, int childPosition);
	}
}
