/*
 * Lets the user pick broker branches in one of two modes: building an ordered list of up to ten
 * branches for one numbered indicator slot, or picking a single branch and closing. Brokers,
 * sorted by id, fill the header grid. Tapping a broker fills the branch grid with the branches
 * whose rank equals that broker's id, sorted by branch code. In list mode (selectMode false), the
 * chosen grid shows selectedKeys; onResume loads it from PreferenceStore for slot chooseIndex and
 * onPause writes it back as "position:code" entries. The three adapters read the activity's lists
 * directly, so each change to those lists is followed by notifyDataSetChanged on the grids that
 * show them.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker2.BrokerCache;
import com.quadetec.android.quadetec.data.broker2.BrokerCache.Broker;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache.BranchEntry;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.util.GridViewButton;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources.ArrayRes;
import com.quadetec.android.q98.AppResources.ColorRes;
import com.quadetec.android.q98.AppResources.DimenRes;
import com.quadetec.android.q98.AppResources.DrawableRes;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MultiBranchChoose extends ParentActivity {

	private TextView titleView;
	private RelativeLayout clearButtonLayout;
	private GridView chosenGridView, headerGridView, branchGridView;
	private LinearLayout chosenLayout, headerLayout, branchLayout,bodyLayout;
	private Activity activity;
	private String addLabel;
	private TextView chosenTextView, clearTextView;
	/**
	 * Slot number taken from the "choose" extra; it stays 0 when there are no extras. It indexes
	 * initArray in onCreate and picks which preference set is loaded and saved, so it must be
	 * below the number of indicators.
	 */
	private int chooseIndex; // key
	/**
	 * Sorted ascending by id in onCreate. Element 0 is read there, so the broker cache must not be
	 * empty.
	 */
	private ArrayList<Broker> branchGroups;
	/**
	 * Static, so a caller sets it before starting the screen and it carries over to later
	 * instances. It is read in onCreate, onResume, onPause and on every branch-cell bind.
	 */
	public static boolean selectMode = false;

	private ChosenItemAdapter chosenAdapter = null;
	private GroupAdapter groupAdapter = null;
	private BranchItemAdapter itemAdapter = null;

	/**
	 * Branches of the broker highlighted in the header grid. It is refilled on each broker tap and
	 * is the branch grid's data.
	 */
	private ArrayList<BranchEntry> visibleItems = new ArrayList<BranchEntry>();
	/**
	 * Branch codes in the order they were chosen. The branch-cell click handler caps it at 10, it
	 * drives both the chosen grid and branch highlighting, and its order becomes the saved
	 * position prefixes.
	 */
	private ArrayList<String> selectedKeys = new ArrayList<String>();
	private ArrayList<String> pendingKeys = new ArrayList<String>();
	private Set<String> storedSelections, pendingSelections;
	private Object[] storedArray;
	private Object[] selectionArray;
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	private View.OnClickListener clearClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clearing only changes memory; the empty list reaches preferences through
			// saveSelections in onPause.
			selectedKeys.clear();
			itemAdapter.notifyDataSetChanged();
			chosenAdapter.notifyDataSetChanged();
		}
	};

	private View.OnClickListener finishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			activity.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.multi_branch);
		activity = this;
        bodyLayout = (LinearLayout)activity.findViewById(IdRes.ll_body);
		clearButtonLayout = (RelativeLayout) activity
				.findViewById(IdRes.rl_clearBtn);
		chosenLayout = (LinearLayout) activity
				.findViewById(IdRes.Choosen_Relative);
		headerLayout = (LinearLayout) activity
				.findViewById(IdRes.Header_Relative);
		branchLayout = (LinearLayout) activity
				.findViewById(IdRes.Branch_Relative);
		chosenGridView = (GridView) activity
				.findViewById(IdRes.Choosen_GridView);
		headerGridView = (GridView) activity
				.findViewById(IdRes.Header_GridView);
		branchGridView = (GridView) activity
				.findViewById(IdRes.Branch_GridView);
		titleView = (TextView) activity.findViewById(IdRes.tv_title_subject);
		chosenTextView = (TextView) activity
				.findViewById(IdRes.Choosen_textview);
		clearTextView = (TextView) activity.findViewById(IdRes.tv_clearBtn);
		clearTextView.setTextColor(getResources().getColorStateList(
				ColorRes.earlylearner_portfolio_textcolor));

		// Select mode hides the chosen row and the clear button because selections are not kept in
		// that mode.
		if (selectMode == true) {
			titleView.setText(getResources().getString(
					StringRes.select_multi_branch));
			chosenLayout.setVisibility(View.GONE);
			clearButtonLayout.setVisibility(View.GONE);
			// One params object is shared by the header and branch layouts, so both get the same
			// weight. The zero height lets the parent share space out by weight.
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 1.5);
			parms.leftMargin = (int) (getResources()
					.getDimension(DimenRes.q98_buttom_item_margin_right));
			headerLayout.setLayoutParams(parms);
			branchLayout.setLayoutParams(parms);
		} else {
			titleView.setText(
					getResources().getString(StringRes.branch_setting));
			chosenLayout.setVisibility(View.VISIBLE);
			clearButtonLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 1.0);
			parms.leftMargin = (int) (getResources()
					.getDimension(DimenRes.q98_buttom_item_margin_right));
			headerLayout.setLayoutParams(parms);
			branchLayout.setLayoutParams(parms);
		}

		addLabel = getResources().getString(StringRes.branch_add);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, chooseIndex keeps its default of 0.
			chooseIndex = bundle.getInt("choose");
		}
		Set<String> data = PreferenceStore.getInstance(this).getBranchIndicators();
		String[] initArray;
		// On first use, seeds the indicator set from the array resource as "index:name" entries
		// (names A, B become "0:A", "1:B") and saves it.
		if (data.size() == 0) {
			String[] indicators = Quadetec.getInstance().getResources()
					.getStringArray(ArrayRes.branch_indicators);
			initArray = new String[indicators.length];
			for (int i = 0; i < indicators.length; ++i) {
				data.add(i + ":" + indicators[i]);
				initArray[i] = indicators[i];
			}
			PreferenceStore.getInstance(Quadetec.getInstance()).setBranchIndicators(data);
		} else {
			// Set iteration order need not match slot order, so each slot i is found by its "i:"
			// prefix. "1:" matches "1:B" but not "10:C", because the character after 1 differs.
			Object[] a = data.toArray();
			initArray = new String[data.size()];
			for (int i = 0; i < a.length; ++i) {
				for (int j = 0; j < initArray.length; ++j) {
					if (a[j].toString().startsWith(i + ":")) {
						// Keeps the text after the prefix, so "1:B" yields "B".
						initArray[i] = (a[j].toString().split(i + ":")[1]);
						break;
					}
					Log.d("ss", "i = " + i + "  j = " + j);
				}
			}
		}
		// Throws if chooseIndex is not below the number of stored indicators.
		chosenTextView.setText(initArray[chooseIndex]);
		// Copies the cache list so that the in-place sort below does not reorder the cache's own
		// list.
		branchGroups = new ArrayList<Broker>(BrokerCache.getBrokers());

		branchGroups = sortBranchGroups(branchGroups);

		chosenAdapter = new ChosenItemAdapter(activity);
		groupAdapter = new GroupAdapter(activity);
		itemAdapter = new BranchItemAdapter(activity);

		chosenGridView.setAdapter(chosenAdapter);
		headerGridView.setAdapter(groupAdapter);
		branchGridView.setAdapter(itemAdapter);
		// Starts with the lowest-id broker's branches, which matches GroupAdapter.selectedPosition
		// starting at 0.
		for (BranchEntry e : BrokerBranchCache.getBranches()) {
			if (e.getRank() - this.branchGroups.get(0).getId() == 0) {
				visibleItems.add(e);
			}
		}

		visibleItems = sortBranchItems(visibleItems);

		itemAdapter.notifyDataSetChanged();

		clearButtonLayout.setOnClickListener(clearClickListener);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!selectMode) {
			addToActionList(null);
			pendingSelections = PreferenceStore.getInstance(activity).getBranchSelections(chooseIndex);
			selectionArray = pendingSelections.toArray();
			selectedKeys.clear();
			// For each position i, looks for the entry prefixed "i:" and adds its code only if
			// BrokerBranchCache knows it. Saved order is restored this way even though the set's
			// own order differs.
			for (int i = 0; i < selectionArray.length; i++) {
				int j;
				for (j = 0; j < selectionArray.length; j++)
					if (selectionArray[j].toString().startsWith(i + ":")) {
						if (BrokerBranchCache.getBranch(selectionArray[j].toString()
								.replace(i + ":", "")) != null) {
							selectedKeys.add(selectionArray[j].toString()
									.replace(i + ":", ""));
						}
						break;
					}
				// no entry with this position prefix: fall back to the entry at index i
				if (j >= selectionArray.length)
					j = i;
				// Covers entries stored without a position prefix. The raw entry is added when it
				// is a known branch code that is not already present, so the code added in the
				// loop above is not added twice.
				if (!selectedKeys.contains(selectionArray[j].toString()
						.replace(i + ":", ""))) {
					if (BrokerBranchCache.getBranch(selectionArray[j].toString()) != null) {
						selectedKeys.add(selectionArray[j].toString());
					}
				}
			}
		} else {
			// Select mode starts empty every time.
			selectedKeys.clear();
		}
		chosenAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved on every pause, including the one before finish, so leaving by any path keeps the
		// list.
		if (!selectMode) {
			saveSelections(selectedKeys);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return false;
	}

	/**
	 * Reloads storedSelections and storedArray from the stored indicator set for the current slot.
	 */
	private void addToActionList(String replacement) {
		storedSelections = PreferenceStore.getInstance(activity).getBranchIndicators();
		storedArray = storedSelections.toArray();
		for (int i = 0; i < storedArray.length; i++) {
			for (int j = 0; j < storedArray.length; j++)
				if (storedArray[j].toString().startsWith(chooseIndex + ":")) {
					String regex = storedArray[j].toString().split(
							chooseIndex + ":")[1];
					break;
				}
		}
	}

	/**
	 * Writes each code with its list position. For example, codes P and Q become {"0:P", "1:Q"}. A
	 * TreeSet orders strings, so "10:..." would sort before "2:..."; the prefix, not the set
	 * order, carries the position read back in onResume.
	 */
	private void saveSelections(ArrayList<String> target) {
		pendingSelections = new TreeSet<String>();
		for (int j = 0; j < target.size(); j++) {
			pendingSelections.add(j + ":" + target.get(j));
		}
		PreferenceStore.getInstance(activity).setBranchSelections(pendingSelections, chooseIndex);
	}

	/**
	 * In-place bubble sort, ascending by id, that returns the same list. Swaps happen only on
	 * strictly smaller ids, so brokers with equal ids keep their order.
	 */
	private ArrayList<Broker> sortBranchGroups(ArrayList<Broker> sortGroups) {
		Broker tempGroup;
		for (int i = 0; i < sortGroups.size(); i++) {
			for (int j = 1; j < sortGroups.size(); j++) {
				if (sortGroups.get(j).getId() < sortGroups.get(j - 1).getId()) {
					tempGroup = sortGroups.get(j);
					sortGroups.set(j, sortGroups.get(j - 1));
					sortGroups.set(j - 1, tempGroup);
				}
			}
		}
		return sortGroups;
	}

	/**
	 * In-place bubble sort on branch codes, which must be at least 4 characters long. Character 2
	 * is compared first. When it ties, character 3 is compared with letters folded to one case,
	 * and on the same letter an uppercase code sorts before a lowercase one. For example, previous
	 * 'a' and current 'A' gives 97 <= 97, a swap, and A first.
	 */
	private ArrayList<BranchEntry> sortBranchItems(
			ArrayList<BranchEntry> sortItems) {
		BranchEntry tempItem;
		int a, b, c, d;
		for (int i = 0; i < sortItems.size(); ++i) {
			for (int j = 1; j < sortItems.size(); ++j) {
				a = sortItems.get(j).getBranchCode().charAt(3);
				b = sortItems.get(j - 1).getBranchCode().charAt(3);
				c = sortItems.get(j).getBranchCode().charAt(2);
				d = sortItems.get(j - 1).getBranchCode().charAt(2);
				tempItem = sortItems.get(j);
				if (c < d) {
					sortItems.set(j, sortItems.get(j - 1));
					sortItems.set(j - 1, tempItem);
				} else if (c <= d) {
					// Current uppercase, previous lowercase: the current one is folded up and
					// moved ahead on ties, so 'A' before 'a' and 'A' before 'b'.
					if ((a >= 65 && a <= 90) && (b >= 97 && b <= 122)) {
						a += 32;
						if (a <= b) {
							sortItems.set(j, sortItems.get(j - 1));
							sortItems.set(j - 1, tempItem);
						}
					} else if ((a >= 97 && a <= 122) && (b >= 65 && b <= 90)) {
						a -= 32;
						if (a < b) {
							sortItems.set(j, sortItems.get(j - 1));
							sortItems.set(j - 1, tempItem);
						}
					} else if (a < b) {
						sortItems.set(j, sortItems.get(j - 1));
						sortItems.set(j - 1, tempItem);
					}
				}
			}
		}
		return sortItems;
	}

	/**
	 * Binds visibleItems into the branch grid. In list mode a tap toggles the branch in
	 * selectedKeys; in select mode a tap picks the branch and closes the screen.
	 */
	private class BranchItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public BranchItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// Inflates only when there is no recycled view and keeps the button in a tag so later
			// binds skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(
						LayoutRes.fa_listitem_2_7_branch, null);
				holder = new ItemViewHolder();
				holder.button = (GridViewButton) convertView
						.findViewById(IdRes.FA_textview01);
				convertView.setTag(holder);
				Log.d("ss", "new");
			} else {
				holder = (ItemViewHolder) convertView.getTag();
				Log.d("ss", "reuse");
				Log.d("ss", "reuse = " + holder.button.getText());
			}
			// Background, text, colour and selection are set on every bind because a recycled view
			// still carries the last branch's state.
			ViewUtils.setBackground(holder.button, getResources().getDrawable(
					DrawableRes.earlylearner_commodity_button));
			holder.button.setText(visibleItems.get(position).getBranchName());
			holder.button.setTextColor(Color.parseColor("#000000"));

			if (selectMode == false) {
				if (selectedKeys.contains(visibleItems.get(position).getBranchCode())) {
					holder.button.setSelected(true);
				} else {
					holder.button.setSelected(false);
				}
				// The listener is rebound on each bind because it captures this position.
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (selectedKeys.contains(visibleItems.get(position)
								.getBranchCode())) {
							selectedKeys.remove(visibleItems.get(position).getBranchCode());
							itemAdapter.notifyDataSetChanged();
							chosenAdapter.notifyDataSetChanged();
						} else {
							// Allows at most 10 codes. An 11th tap shows the limit toast and
							// leaves the list unchanged.
							if (selectedKeys.size() < 10) {
								selectedKeys.add(visibleItems.get(position)
										.getBranchCode());
								itemAdapter.notifyDataSetChanged();
								chosenAdapter.notifyDataSetChanged();
							} else {
								ToastHelper
										.showToast(
												activity,
												getResources()
														.getString(
																StringRes.branch_limit));
							}
						}
					}
				});
			} else {
				// Select mode never shows a highlight, since nothing is kept selected.
				holder.button.setSelected(false);
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The chosen branch code and its rank are written to preferences; the
						// chart is updated only when FundamentalBroker.multiSelectMode is set.
						if (FundamentalBroker.multiSelectMode == true) {
							List<BranchEntry> branchEntries = new ArrayList<BranchEntry>();
							PreferenceStore
									.getInstance(activity)
									.putString("branchListId",
											visibleItems.get(position).getBranchCode());
							PreferenceStore
									.getInstance(activity)
									.putValue("branchListBrokerId",
											visibleItems.get(position).getRank());
							// Which sub-chart style gets the branch depends on the active chart
							// option: B goes to style C, C to style D, D to style E.
							if (TaChartFragment.isOptionB()) {
								branchEntries.add(BrokerBranchCache
										.getBranch(visibleItems.get(position).getBranchCode()));
								TaChartFragment.getSubChartStyleC().setVisible(true);
								// The empty statement leaves the style visible when it has no
								// labels yet.
								if (TaChartFragment.getSubChartStyleC().getLabels() == null)
									;
								else if (TaChartFragment.getSubChartStyleC()
										.getLabels().size() == 1) {
									// If the style's only label equals the tapped code, the style
									// is hidden, so picking the same branch again switches it off.
									if (TaChartFragment.getSubChartStyleC()
											.getLabels().get(0)
											.equals(branchEntries.get(0).getBranchCode()))
										TaChartFragment.getSubChartStyleC()
												.setVisible(false);

								}
								// Replaces the labels with the tapped branch alone and sets the
								// index to its rank. drawEnabled then lets the chart redraw.
								TaChartFragment.getSubChartStyleC().setLabels(
										branchEntries);
								TaChartFragment.getSubChartStyleC().setIndex(
										visibleItems.get(position).getRank());
								TaChartFragment.drawEnabled = true;
							} else if (TaChartFragment.isOptionC()) {
								branchEntries.add(BrokerBranchCache
										.getBranch(visibleItems.get(position).getBranchCode()));
								TaChartFragment.getSubChartStyleD().setVisible(true);
								if (TaChartFragment.getSubChartStyleD().getLabels() == null)
									;
								else if (TaChartFragment.getSubChartStyleD()
										.getLabels().size() == 1) {
									if (TaChartFragment.getSubChartStyleD()
											.getLabels().get(0)
											.equals(branchEntries.get(0).getBranchCode()))
										TaChartFragment.getSubChartStyleD()
												.setVisible(false);

								}
								TaChartFragment.getSubChartStyleD().setLabels(
										branchEntries);
								TaChartFragment.getSubChartStyleD().setIndex(
										visibleItems.get(position).getRank());
								TaChartFragment.drawEnabled = true;
							} else if (TaChartFragment.isOptionD()) {
								branchEntries.add(BrokerBranchCache
										.getBranch(visibleItems.get(position).getBranchCode()));
								TaChartFragment.getSubChartStyleE().setVisible(true);
								if (TaChartFragment.getSubChartStyleE().getLabels() == null)
									;
								else if (TaChartFragment.getSubChartStyleE()
										.getLabels().size() == 1) {
									if (TaChartFragment.getSubChartStyleE()
											.getLabels().get(0)
											.equals(branchEntries.get(0).getBranchCode()))
										TaChartFragment.getSubChartStyleE()
												.setVisible(false);

								}
								TaChartFragment.getSubChartStyleE().setLabels(
										branchEntries);
								TaChartFragment.getSubChartStyleE().setIndex(
										visibleItems.get(position).getRank());
								TaChartFragment.drawEnabled = true;
							}
						}
						// The screen closes after any tap in select mode, whether or not the chart
						// was updated.
						activity.finish();
					}
				});
			}
			Log.d("ss", holder.button.getText() + "");
			return convertView;
		}

		class ItemViewHolder {
			GridViewButton button;
		}

	}

	/**
	 * Shows branchGroups as buttons and highlights the one at selectedPosition; tapping one swaps
	 * the contents of visibleItems.
	 */
	private class GroupAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Starts at 0 to match the lowest-id broker that onCreate loads first.
		 */
		private int selectedPosition = 0;

		public GroupAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return branchGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						LayoutRes.fa_listitem_2_7_branch, null);
				holder = new GroupViewHolder();
				holder.button = (GridViewButton) convertView
						.findViewById(IdRes.FA_textview01);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			ViewUtils.setBackground(holder.button, getResources().getDrawable(
					DrawableRes.earlylearner_commodity_button));
			holder.button.setText(branchGroups.get(position).getName());
			holder.button.setTextColor(Color.parseColor("#000000"));
			if (position != selectedPosition) {
				holder.button.setSelected(false);
			} else {
				holder.button.setSelected(true);
			}
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Refills the shared list in place, so itemAdapter keeps the same list and
					// needs no new data.
					visibleItems.clear();
					selectedPosition = position;
					for (BranchEntry e : BrokerBranchCache.getBranches()) {
						if (e.getRank() - branchGroups.get(position).getId() == 0) {
							visibleItems.add(e);
						}
					}
					// The returned list is not needed because the sort reorders visibleItems
					// itself.
					sortBranchItems(visibleItems);
					// Setting the adapter again makes the branch grid rebuild all its cells for
					// the new broker. The group notify then moves the highlight.
					branchGridView.setAdapter(itemAdapter);
					groupAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class GroupViewHolder {
			GridViewButton button;
		}
	}

	/**
	 * Shows selectedKeys in order as labels built from the broker and branch names; tapping one
	 * removes it.
	 */
	private class ChosenItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ChosenItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return selectedKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ChosenViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						LayoutRes.fa_listitem_2_7_branch, null);
				holder = new ChosenViewHolder();
				holder.button = (GridViewButton) convertView
						.findViewById(IdRes.FA_textview01);
				convertView.setTag(holder);
			} else {
				holder = (ChosenViewHolder) convertView.getTag();
			}
			ViewUtils
					.setBackground(
							holder.button,
							getResources()
									.getDrawable(
											DrawableRes.earlylearner_commodity_button_yellow_handmade));
			// Every key must resolve in BrokerBranchCache and its rank in BrokerCache, otherwise
			// these lookups fail. onResume filters loaded keys, and taps add only codes from
			// visibleItems.
			int brokerId = BrokerBranchCache.getBranch(selectedKeys.get(position))
					.getRank();
			String key = selectedKeys.get(position);
			// When the key is the broker id itself, or the branch has the broker's name, only the
			// broker name is shown; otherwise the branch name is appended to the broker name.
			if (key.equals(String.valueOf(brokerId))
					|| BrokerBranchCache.getBranch(key).getBranchName()
							.equals(BrokerCache.getBroker(brokerId).getName())) {
				holder.button.setText(BrokerCache.getBroker(brokerId).getName());
			} else {
				holder.button.setText(BrokerCache.getBroker(brokerId).getName()
						+ BrokerBranchCache.getBranch(key).getBranchName());
			}
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// remove(int) removes by index, not by value. Both grids refresh so the branch
					// grid drops the highlight too.
					selectedKeys.remove(position);
					itemAdapter.notifyDataSetChanged();
					chosenAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ChosenViewHolder {
			GridViewButton button;
		}
	}
}
