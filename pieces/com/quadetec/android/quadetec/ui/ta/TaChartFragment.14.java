/*
 * Builds the selection lists for a chart screen fragment: a flat grid adapter and two expandable
 * adapters draw each indicator or trend entry with an icon and a label, and mark it checked when
 * its numeric id is in selectedIds. Grid rows look up their icon and title in TrendDatabase by the
 * entry's sn. Expandable rows place prebuilt views from candleViews and iconViews and take group
 * and child names from groupData and childData under the key NAME. selectedIds is the shared
 * state: the grid's click handler removes the clicked id or replaces the list's content with it,
 * and the expandable adapters read it to choose the checked child.
 */
package com.quadetec.android.quadetec.ui.ta;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ScreenFragment;
import com.quadetec.android.quadetec.data.equationscreener.TrackList;
import com.quadetec.android.quadetec.data.trend.TrendCriteria;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.ui.trend.DIYTrendView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.q98.R;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class TaChartFragment extends ScreenFragment {

	final String title;
	public static boolean enabled = true;

	/**
	 * Group headers of both expandable lists; each map supplies its header text under the key
	 * NAME, read in getGroupView.
	 */
	private List<Map<String, String>> groupData;
	/**
	 * Child labels indexed as [group][child], each under NAME; both expandable adapters read this
	 * fragment field, not the lists passed to their constructors.
	 */
	private List<List<Map<String, String>>> childData;

	public ChartScrollView screenScroll;

	public MainButton mainButton;

	/**
	 * Width and height pairs per size; each constant is a single shared instance, so setSize
	 * changes the size everywhere the constant is used.
	 */
	public static enum TextSize {
		LARGEST(40f, 30f), LARGE(24f, 18f), MEDIUM(14f, 10f), SMALL(8f, 6f), SMALLEST(
				4f, 2f), Size1(6f, 4f);

		private float width;
		private float height;

		// Outside the trend product, sizes are raised to at least 6 x 4
		private TextSize(float width, float height) {
			// With the trend product off, SMALLEST(4, 2) becomes 6 x 4 and MEDIUM(14, 10) stays as
			// given; the product check runs once, when the enum is initialised.
			this.width = Quadetec.isTrendProduct() || width > 6f ? width
					: 6f;
			this.height = Quadetec.isTrendProduct() || height > 4f ? height
					: 4f;
		}

		public void setSize(float width, float height) {
			// A zero or negative width or height leaves both stored values unchanged.
			if (width <= 0 || height <= 0) {
				return;
			}
			this.width = Quadetec.isTrendProduct() || width > 6f ? width
					: 6f;
			this.height = Quadetec.isTrendProduct() || height > 4f ? height
					: 4f;
		}
	}

	/**
	 * Ids kept as decimal strings; the expandable adapters parse each with Integer.parseInt, so a
	 * non-numeric entry throws NumberFormatException while a child row is drawn.
	 */
	private List<String> selectedIds;
	/**
	 * Reused icon views: ExpandableLevelAdapter reads index group * 24 + child for groups 0 and 1,
	 * ExpandableGroupAdapter reads group * 12 + child.
	 */
	private View[] candleViews;
	/**
	 * Groups 2 and 3 of ExpandableLevelAdapter read index child and 12 + child.
	 */
	private View[] iconViews;

	String[] labels;
	Q98ImageButton imageButton;
	/**
	 * Context for every view the grid adapter creates; ExitClickListener finishes it.
	 */
	Activity MyActivity;

	private class RefreshTask extends TimerTask {

		@Override
		public void run() {

			// Only the task still stored in pendingTask posts clearRunnable, so once pendingTask
			// points to a newer task, an older task that fires does nothing.
			if (pendingTask == this) {
				runOnUi(clearRunnable);
			}
		}
	}

	private class AutoRefreshTask extends TimerTask {

		@Override
		public void run() {

			// The flag is read at each run, so clearing autoRefresh stops the posts without
			// cancelling the timer task.
			if (autoRefresh) {
				runOnUi(autoRefreshRunnable);
			}
		}
	}

	public class SettingsGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private boolean[] checked;
		private List<TrackList.TrackStat> items;

		public SettingsGridAdapter(Context context, List<TrackList.TrackStat> newsResult,
				boolean[] isChecked) {

			inflater = LayoutInflater.from(context);
			// The array is kept by reference, so the click handler's writes reach the caller's
			// array and later getView calls.
			checked = isChecked;
			items = newsResult;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself as the item, not the TrackStat.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final GridItemHolder holder = new GridItemHolder();

			View contentView = inflater.inflate(
					R.layout.picture_lisview_item, null);

			holder.rootLayout = (RelativeLayout) contentView
					.findViewById(R.id.main_layout);
			holder.labelView = (TextView) contentView
					.findViewById(R.id.textViewSort);
			holder.iconContainer = (LinearLayout) contentView
					.findViewById(R.id.linear_action_pic);
			holder.radioButton = (RadioButton) contentView
					.findViewById(R.id.radioButtonSort);

			contentView.setTag(holder);

			View pictureView;
			String labelText;
			TrendDatabase.TrendSettings trendSettings;
			// Entries with sn below 190 get a built-in icon; for example sn 105 gives icon 5 (105
			// % 100) labelled with longPeriod, and sn 42 gives icon 42 labelled with shortPeriod.
			if (items.get(position).getSn() < 190) {

				ImageView iconView = new ImageView(MyActivity);
				iconView.setImageDrawable(TrendDatabase.getIconDrawable(
						Quadetec.appContext(),
						items.get(position).getSn() % 100, 0));
				TextView textView = new TextView(MyActivity);
				textView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						Math.round(getResources().getDimension(
								R.dimen.quadetec_left_header_text_size)));

				if (items.get(position).getSn() < 100) {
					textView.setText(Integer
							.toString(TrendCriteria.shortPeriod));

				} else {
					textView.setText(Integer.toString(TrendCriteria.longPeriod));
				}

				int width = Math.round(getResources().getDimension(
						R.dimen.q98_Kline_icon_widthAndHeight));
				pictureView = wrapWithLabel(iconView, width, textView, false);
				labelText = TrendDatabase.getTitleText(MyActivity,
						items.get(position).getSn() % 100, 0);
			} else {
				// Entries with sn 190 or more load custom trend settings; for example sn 203 loads
				// settings 3 and draws them with a DIYTrendView.
				trendSettings = TrendDatabase.loadSettings(items.get(position)
						.getSn() % 100, 0);
				DIYTrendView trendView = new DIYTrendView(MyActivity);

				int period = trendSettings.getPosition();
				trendView.setPositionDelayed(period, 100);
				trendView.setIsIcon(true);
				trendView.setSmallerIcon(true);
				trendView.setBackgroundResource(R.drawable.trend_bg);

				TextView textView = new TextView(MyActivity);
				textView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						Math.round(getResources().getDimension(
								R.dimen.quadetec_left_header_text_size)));

				// The label shows the settings' period count as text.
				textView.setText("" + trendSettings.getPeriodCount());
				int width = Math.round(getResources().getDimension(
						R.dimen.q98_Kline_icon_widthAndHeight));
				pictureView = wrapWithLabel(trendView, width, textView, false);

				labelText = TrendDatabase.loadTitle(
						MyActivity,
						1,
						items.get(position).getSn() % 100, 0);
			}

			holder.iconContainer.addView(pictureView);
			holder.labelView.setTextColor(Color.BLACK);

			holder.labelView.setText(labelText);
			// Only the trend product overrides the row label's text size.
			if (Quadetec.isTrendProduct()) {

				holder.labelView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						Math.round(getResources().getDimension(
								R.dimen.q98_text_size)));

			}
			if (checked[position]) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}
			View.OnClickListener ol = new View.OnClickListener() {
				public void onClick(View v) {
					// Row and radio button share one listener, so each click toggles the same sn
					// in selectedIds.
					int selectId = items.get(position).getSn();

					// Clicking the row that is already selected clears its selection and leaves no
					// id selected.
					if (selectedIds.contains(String.valueOf(selectId))) {
						holder.radioButton.setChecked(false);
						selectedIds.remove(String.valueOf(selectId));
						checked[position] = false;

					} else {

                        // Only the parent's current child views get their radio buttons cleared;
                        // the checked array covers every item, so rows built later also show as
                        // unchecked.
                        int count = parent.getChildCount();
						for (int i = 0; i < getCount(); i++) {
							
							if(i < count) {
								RadioButton rb = (RadioButton) parent
										.getChildAt(i).findViewById(
												R.id.radioButtonSort);
								rb.setChecked(false);
							}
							checked[i] = false;
						}
						// After this branch selectedIds holds exactly the clicked id, which keeps
						// the grid to a single selection.
						selectedIds.clear();
						holder.radioButton.setChecked(true);
						selectedIds.add(String.valueOf(selectId));
						checked[position] = true;
					}

				}
			};
			// Row and radio button share the same single-selection toggle

			holder.rootLayout.setOnClickListener(ol);
			holder.radioButton.setOnClickListener(ol);

			return contentView;
		}

		public class GridItemHolder {

			RelativeLayout rootLayout;
			TextView labelView;
			LinearLayout iconContainer;
			RadioButton radioButton;
		}
	}

	/**
	 * Expandable list with four groups whose children show shared icon views; groups 0 and 1 use
	 * 24 children each from candleViews, groups 2 and 3 use iconViews.
	 */
	private class ExpandableLevelAdapter extends SimpleExpandableListAdapter {

		LayoutInflater inflater;

		public ExpandableLevelAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, expandedGroupLayout, groupFrom, groupTo, 
					childData, childLayout, childFrom, childTo);
			inflater = LayoutInflater.from(context);

		}

		class ChildItemHolder {

			CheckedTextView checkedText;
			LinearLayout container;

		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View contentView,
				ViewGroup parent) {

			ChildItemHolder holder;
			int group = 0;
			int child = 0;

			if (contentView == null) {

				contentView = inflater.inflate(
						R.layout.expandable_list_item_action_choice, null);
				holder = new ChildItemHolder();

				holder.container = (LinearLayout) contentView
						.findViewById(R.id.linear_action_pic);
				holder.checkedText = (CheckedTextView) contentView
						.findViewById(android.R.id.text1);
				contentView.setTag(holder);
			} else {
				holder = (ChildItemHolder) contentView.getTag();
			}

			holder.checkedText.setTextColor(Color.parseColor("#000000"));
			holder.checkedText.setText(childData.get(groupPosition)
					.get(childPosition).get("NAME"));

			if (groupPosition < 2) {
				
				// For example group 1, child 3 uses candleViews[27].
				int index = groupPosition * 24 + childPosition;
				// A view can have only one parent, so a shared icon is detached from the row that
				// last held it before it is added here.
				if(candleViews[index].getParent() != null) {
					((LinearLayout) candleViews[index].getParent()).removeView(candleViews[index]);
				}
				holder.container.removeAllViews();

				holder.container.addView(candleViews[index]);

			} else if (groupPosition == 2) {
				if(iconViews[childPosition].getParent() != null) {
					((LinearLayout)iconViews[childPosition].getParent()).removeView(iconViews[childPosition]);
				}
				
				holder.container.removeAllViews();
				holder.container.addView(iconViews[childPosition]);
			} else if (groupPosition == 3) {
				// For example group 3, child 2 uses iconViews[14].
				int index = 12 + childPosition;
				if(iconViews[index].getParent() != null) {
					((LinearLayout)iconViews[index].getParent()).removeView(iconViews[index]);
				}
				
				holder.container.removeAllViews();
				holder.container.addView(iconViews[index]);
			}

			// Selected ids 1-24, 25-48, 49-60 and above 60 map to groups 0 to 3
			for (int i = 0; i < selectedIds.size(); i++) {

				// For example id 50 maps to group 2, child 1 (50 - 48 - 1), and id 61 maps to
				// group 3, child 0.
				if (Integer.parseInt(selectedIds.get(i)) <= 24) {
					group = 0;
					child = Integer.parseInt(selectedIds.get(i)) - 1;

				} else if (Integer.parseInt(selectedIds.get(i)) <= 48) {
					group = 1;
					child = Integer.parseInt(selectedIds.get(i))
							- 24 - 1;

				} else if (Integer.parseInt(selectedIds.get(i)) <= 60) {
					group = 2;
					child = Integer.parseInt(selectedIds.get(i))
							- 48 - 1;

				} else {
					group = 3;
					child = Integer.parseInt(selectedIds.get(i))
							- 60 - 1;

				}
				// The first selected id that matches this child checks it and returns; if none
				// matches, the row is unchecked below, which also clears a state kept from a
				// reused view.
				if ((group == groupPosition) && (child == childPosition)) {
					holder.checkedText.setChecked(true);
					return contentView;
				}

			}
			holder.checkedText.setChecked(false);
			return contentView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View groupView, ViewGroup parent) {

			if (groupView == null) {
				groupView = newGroupView(isExpanded, parent);
			}
			((TextView) groupView.findViewById(R.id.text1))
					.setTextColor(Color.parseColor("#000000"));
			((TextView) groupView.findViewById(R.id.text1))
					.setText(groupData.get(groupPosition).get("NAME"));

			((ImageView) groupView.findViewById(R.id.expand_icon))
					.setImageResource(isExpanded ? R.drawable.expander_ic_maximized
							: R.drawable.expander_ic_minimized);
			this.notifyDataSetChanged();
			return groupView;
		}

	}

	/**
	 * Same layout as ExpandableLevelAdapter but with 12 children per group, all drawn from
	 * candleViews, and a new row inflated on every call.
	 */
	private class ExpandableGroupAdapter extends SimpleExpandableListAdapter {

		LayoutInflater inflater;

		public ExpandableGroupAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, expandedGroupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
			inflater = LayoutInflater.from(context);

		}

		class ExpandableChildHolder {

			CheckedTextView checkedText;
			LinearLayout container;

		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View contentView,
				ViewGroup parent) {

			ExpandableChildHolder holder = new ExpandableChildHolder();

			int group = 0;
			int child = 0;

			contentView = inflater.inflate(
					R.layout.expandable_list_item_action_choice, null);

			holder.container = (LinearLayout) contentView
					.findViewById(R.id.linear_action_pic);
			holder.checkedText = (CheckedTextView) contentView
					.findViewById(android.R.id.text1);
			contentView.setTag(holder);

			holder.checkedText.setTextColor(Color.parseColor("#000000"));
			holder.checkedText.setText(childData.get(groupPosition)
					.get(childPosition).get("NAME"));

			// For example group 2, child 5 uses candleViews[29].
			int index = groupPosition * 12 + childPosition;
			if(candleViews[index].getParent() != null) {
				((LinearLayout)candleViews[index].getParent()).removeView(candleViews[index]);
			}

			holder.container.removeAllViews();
			holder.container.addView(candleViews[index]);

			// Selected ids 1-12, 13-24, 25-36 and above 36 map to groups 0 to 3
			for (int i = 0; i < selectedIds.size(); i++) {

				// For example id 30 maps to group 2, child 5 (30 - 24 - 1); ids above 36 fall into
				// group 3.
				if (Integer.parseInt(selectedIds.get(i)) <= 12) {
					group = 0;
					child = Integer.parseInt(selectedIds.get(i)) - 1;

				} else if (Integer.parseInt(selectedIds.get(i)) <= 24) {
					group = 1;
					child = Integer.parseInt(selectedIds.get(i))
							- 12 - 1;

				} else if (Integer.parseInt(selectedIds.get(i)) <= 36) {
					group = 2;
					child = Integer.parseInt(selectedIds.get(i))
							- 24 - 1;

				} else {
					group = 3;
					child = Integer.parseInt(selectedIds.get(i))
							- 36 - 1;

				}
				if ((group == groupPosition) && (child == childPosition)) {
					holder.checkedText.setChecked(true);
					return contentView;
				}
			}

			holder.checkedText.setChecked(false);
			return contentView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View groupView, ViewGroup parent) {

			if (groupView == null) {
				groupView = newGroupView(isExpanded, parent);

			}

			((TextView) groupView.findViewById(R.id.text1))
					.setTextColor(Color.parseColor("#000000"));
			((TextView) groupView.findViewById(R.id.text1))
					.setText(groupData.get(groupPosition).get("NAME"));

			((ImageView) groupView.findViewById(R.id.expand_icon))
					.setImageResource(isExpanded ? R.drawable.expander_ic_maximized
							: R.drawable.expander_ic_minimized);
			this.notifyDataSetChanged();
			return groupView;
		}

	}

	/**
	 * Pushes the state of the chart's trend lines to the charts, then closes the activity.
	 */
	public class ExitClickListener implements View.OnClickListener {

		public void onClick(View v) {

			
			// In crosshair mode every action line of mainChart gets applyActionPlan with true, 0.0
			// and 1; otherwise only TrendPower lines of trendChart are handled.
			if(TrendLineView.showCrosshair) {
				for (TrendLineView.ActionLine line : mainChart.trendLines) {
					mainChart.applyActionPlan(line, true, 0.0, 1);
			    }
			}
			else {
				for (trendlinechart.TrendLine line : trendChart.lines) {
					if(line.getLineType().equals(trendlinechart.TrendLineType.TrendPower_Line)) {
						// Passes the opposite of the line's locked state: true for an unlocked
						// line, false for a locked one.
						trendChart.applyLineToAlert(line, line.isLocked() ? false : true);
					}
			    }
			}
			// The activity is finished after either loop, whichever branch ran.
			TaChartFragment.this.MyActivity.finish();

		}
	}

	/**
	 * Long-click handler that turns off haptic feedback on the pressed view and consumes the
	 * event.
	 */
	public class NoHapticLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {

			view.setHapticFeedbackEnabled(false);

			switch (view.getId()) {
			default:
				break;
			}

			// Returning true consumes the long press, so Android does not also deliver a click
			// when it is released.
			return true;
		}
	}
}
