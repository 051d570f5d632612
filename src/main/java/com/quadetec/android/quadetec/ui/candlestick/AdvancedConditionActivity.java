/*
 * Lets the user edit a list of screening conditions, one row per Criterion constant, and returns
 * the edited set as an encoded string. onCreate parses the "code" extra into conditionItems, or
 * builds defaults, and ConditionAdapter pairs conditionItems.get(i) with criteria[i]. List
 * position, list index and Criterion ordinal are therefore expected to match. Row widgets write
 * straight into the shared ConditionItem objects: the checkbox sets checked, the rank buttons set
 * a fixed maximum, and the seek bar sets min and max. The basic and volume buttons filter rows by
 * category, and the back key re-encodes the list, compares it with the original and sets RESULT_OK
 * with the new string only when they differ.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreenerCriteria;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources.ArrayRes;
import com.quadetec.android.q98.AppResources.ColorRes;
import com.quadetec.android.q98.AppResources.DrawableRes;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdvancedConditionActivity extends ParentActivity {
	/**
	 * Static, so it keeps the outcome of the most recent back press across instances; every back
	 * press overwrites it with the result of comparing the normalized codes.
	 */
	public static boolean dataChanged = false;
	MainButton indexButton, volumeButton, basicButton;
	ListView conditionList;
	ConditionAdapter conditionAdapter;
		
	/**
	 * The "code" extra as received; it is never rewritten, so the back key can compare the edited
	 * result against it.
	 */
	String originalCode = "";
	String updatedCode = "";
	/**
	 * The result intent stores the new code under this key, which comes from the "key" extra.
	 */
	String extraKey = "";
	/**
	 * 0 for the basic page and 1 for the volume page; read from the "page" extra and sent back
	 * with the result. The index button leaves it unchanged.
	 */
	int currentPage = 0;
	
	/**
	 * One ConditionItem per list row. The adapter reads it by position and the row listeners
	 * mutate its items in place, so the encoded result reflects every edit made while the screen
	 * was open.
	 */
	List<ConditionItem> conditionItems = new ArrayList<ConditionItem>();
		
	// gray condition in condition list dependent on the country
	List<Integer> grayParamIds = 
		new ArrayList<Integer>(Arrays.asList(9,10,11,12,13,20,21,22,23,37,38,39,40,41,42,43,44,53,54));
	
	/**
	 * Reads extras, wires and styles the buttons, preselects a page, then fills conditionItems
	 * before creating the adapter, because getView indexes that list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Outside the US the gray set drops 53 and 54, matching isAvailableInLite, which keeps
		// those ids while isAvailableInFull does not. This must run before addToActionList,
		// because getActionType reads grayParamIds to set each parsed item's highlight.
		if (!Quadetec.isUsMarket())
			grayParamIds =  
					Arrays.asList(new Integer[] 
					{9,10,11,12,13,20,21,22,23,37,38,39,40,41,42,43,44});
		
		// Without extras the field defaults stay: an empty code, which falls back to the default
		// condition list, an empty key and page 0.
		Bundle bundle = this.getIntent().getExtras(); 
		if (null != bundle) {
			this.extraKey = bundle.getString("key");
			this.originalCode = bundle.getString("code");
			this.currentPage = bundle.getInt("page");
		}
		
		setContentView(LayoutRes.advancedconditionactivity);
		
		indexButton = (MainButton) findViewById(IdRes.index);
		volumeButton = (MainButton) findViewById(IdRes.volume);
		basicButton = (MainButton) findViewById(IdRes.basic);
		
		indexButton.setOnClickListener(new TabClickListener());
		volumeButton.setOnClickListener(new TabClickListener());
		basicButton.setOnClickListener(new TabClickListener());
		
		// Trend-product builds use a different button background here, a black list background
		// below and white row text in getView.
		if (Quadetec.isTrendProduct()) {
			indexButton.setBackgroundResource(DrawableRes.earlylearner_baseline_butoon);
			volumeButton.setBackgroundResource(DrawableRes.earlylearner_baseline_butoon);
			basicButton.setBackgroundResource(DrawableRes.earlylearner_baseline_butoon);
		}
		// Page 1 preselects the volume button; 0 and any other value preselect basic. The index
		// button is never preselected. getView reads this selection state to filter rows.
		switch (this.currentPage) {
		case 0:
			basicButton.setSelected(true);
			volumeButton.setSelected(false);
			break;
		case 1:
			basicButton.setSelected(false);
			volumeButton.setSelected(true);
			break;
		default:
			basicButton.setSelected(true);
			volumeButton.setSelected(false);
			break;
		}

		conditionList = (ListView) findViewById(IdRes.listView1);	
		if (Quadetec.isTrendProduct()) conditionList.setBackgroundColor(Color.BLACK);
		
		// Must precede adapter creation: getView calls conditionItems.get(position) for every
		// position up to the enum size.
		addToActionList(this.originalCode);
				
		conditionAdapter = new ConditionAdapter(this);
		conditionList.setAdapter(conditionAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The dialog is shown only while Quadetec.pendingDialog is false. Setting it true
		// afterwards keeps later resumes from showing it again.
		if(!Quadetec.pendingDialog){
				StyledAlertDialogBuilder dialog = new StyledAlertDialogBuilder(this);
				View dialogView = LayoutInflater.from(this).inflate(LayoutRes.adv_dialog, null);
				dialog.withCustomView(dialogView);
				dialog.withPositiveButton(getResources().getString(StringRes.eq_alertok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								
							}
						});
				// With cancel disabled, only the OK button, whose handler cancels the dialog,
				// closes it.
				dialog.setCancelable(false);
			  	dialog.build().show();
			  	StyledAlertDialogBuilder.applyFlaggedMargins(this, dialogView, false, true);
				Quadetec.pendingDialog = true;
			}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key ends the screen with a result. encodeConditions also sorts
		// conditionItems by paramId in place. Both codes then pass through buildAdvancedCriteria
		// with 0, and only those outputs are compared, not the raw strings.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			updatedCode = encodeConditions(conditionItems);
			String originalNormalized = EquationScreenerCriteria.buildAdvancedCriteria(originalCode, 0);
			String updatedNormalized = EquationScreenerCriteria.buildAdvancedCriteria(updatedCode, 0);
			Log.e("Kai", "orignize_code=" + originalNormalized);
			Log.e("Kai", "update_code=" + updatedNormalized);
			dataChanged = !originalNormalized.equals(updatedNormalized);
			// When nothing changed, no result is set, so the caller receives
			// Activity.RESULT_CANCELED with no data. Returning true consumes the key, so the
			// default back handling does not also run after finish.
			if (dataChanged) {
				Intent intent = new Intent();
				intent.putExtra(extraKey, updatedCode);
				intent.putExtra("page", currentPage);
				setResult(RESULT_OK, intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Keeps exactly one of the three buttons selected and records the page for basic (0) and
	 * volume (1). With the index button selected, neither filter in getView applies, so every row
	 * is shown.
	 */
	private class TabClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if (v.getId() == indexButton.getId()) {
				indexButton.setSelected(true);
				volumeButton.setSelected(false);
				basicButton.setSelected(false);
			} else if (v.getId() == volumeButton.getId()) {
				basicButton.setSelected(false);
				indexButton.setSelected(false);
				volumeButton.setSelected(true);
				currentPage = 1;
			} else if (v.getId() == basicButton.getId()) {
				indexButton.setSelected(false);
				volumeButton.setSelected(false);
				basicButton.setSelected(true);
				currentPage = 0;
			}			
			
			// Rebinding all rows is needed because getView decides each row's visibility from
			// which button is selected; the list jumps to the top since the set of visible rows
			// changes.
			AdvancedConditionActivity.this.runOnUiThread(new Runnable(){
		
				@Override
				public void run() {
					conditionAdapter.notifyDataSetChanged();
					conditionList.setSelection(0);
				}
				
			});
		}
	}
	
	/**
	 * Reports one row per Criterion constant. Each row pairs criteria[position] with
	 * conditionItems.get(position), and tab selection is read from the activity's buttons.
	 */
	private class ConditionAdapter extends BaseAdapter
	{
		Context context; 
		LayoutInflater inflater;
		/**
		 * Criterion.values(), so each index equals the constant's ordinal, which is also the
		 * paramId used in codes.
		 */
		Criterion[] criteria;

		@Override
		public Object getItem(int arg0) {
			// Returns the row's ConditionItem, or null past the end of conditionItems.
			return getConditionAt(arg0);
		}

		public ConditionAdapter(Context mcontext){
			this.context = mcontext;
			this.inflater = LayoutInflater.from(mcontext);
			this.criteria = Criterion.values();
		}
		
		@Override
		public int getCount() {
			if (null == this.criteria) return 0;
			return this.criteria.length;
		}
		
		/**
		 * Guards against positions past the list by returning null instead of throwing.
		 */
		public ConditionItem getConditionAt(int poistion){
			if (null != conditionItems && poistion < conditionItems.size())
				return conditionItems.get(poistion);
			return null;
		}
				
		/**
		 * Caches a row's child views and the RangeSeekBar built in code. It is stored as the row
		 * view's tag, so recycled rows skip the lookups.
		 */
		public class ViewHolder {
			RelativeLayout rootLayout;
			TableRow topRow;
			TableRow bottomRow;
			CheckBox checkBox;
			TextView nameView;
			TextView valueView;
			TextView minView;
			TextView maxView;
			TextView midView;
			Button rank100Button, rank200Button, rank300Button;
			RangeSeekBar<Integer> rangeSeekBar;
			TextView titleView;
			LinearLayout chartLayout;
		}

		/**
		 * range is {lower, middle, upper}. Values inside the bounds print as "min～max". A min
		 * below the lower bound prints the less-than text plus max. A max above the upper bound
		 * prints the greater-than text plus min. Both outside gives "". With Price {0,100,200} and
		 * format 0: 20 and 150 give "20～150", while Integer.MIN_VALUE and 150 give the less-than
		 * text, a space and "150".
		 */
		private String formatRange(int minScore, int maxScore, Criterion criterion) {
			
			int[] range = criterion.getRangeBounds();
			
			/* boundary in seeker bar */
			if (minScore >= range[0] && maxScore <= range[2])
				return formatValue(minScore, criterion.getCount2()) + "～" + formatValue(maxScore, criterion.getCount2());
			
			/* out of boundary */
			if (minScore < range[0] && maxScore <= range[2])
				return AdvancedConditionActivity.this.getResources().getString(StringRes.Kline_Lessthan)
						+ " " + formatValue(maxScore, criterion.getCount2());
			if (minScore >= range[0] && maxScore > range[2])
				return AdvancedConditionActivity.this.getResources().getString(StringRes.Kline_Greaterthan) 
						+ " " + formatValue(minScore, criterion.getCount2());

			return "";
			
		}
		
		  /**
		   * "0.#" keeps at most one decimal digit and drops a trailing .0, so 2.5 prints as "2.5"
		   * and 2.0 as "2"; one instance serves every row.
		   */
		  DecimalFormat decimalFormat = new DecimalFormat("0.#");
		  
		/**
		 * type is a Criterion.getCount2 result. With value 25: type 0 gives "25", 1 gives "25%", 2
		 * gives "2.5", and 3 gives "25000", or "250000" in the US market. Any other type gives "".
		 */
		private String formatValue(int value, int type) {
					  
			switch(type){
			case 0: /* No dicmal point (like 1、2、3 ..) */
				return String.valueOf(value); 
			case 1: /* percentage */
				return String.valueOf(value) + "%";
			case 2: /* seperate decimal point */
				return decimalFormat.format(Float.valueOf(value) / 10); 
			case 3:
				float factor = 1000f;
				if (Quadetec.isUsMarket()) {
					factor = 10000f;
				}
		        return decimalFormat.format((value * factor));
			}
						
			return ""; /* Not defined */
		}
    
		@Override  
		public long getItemId(int position) {  
			// Row ids are plain positions; the adapter keeps no stable ids.
			return position;  
		}

		
		/**
		 * Rows whose category does not match the selected basic or volume button get a blank view.
		 * Any other row inflates or reuses a full row. It binds the name, the checkbox, and either
		 * the rank buttons (non-rankable) or the seek bar (rankable), then applies per-page
		 * visibility, headings, padding and colors by paramId.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {  
			
			final ConditionItem condition = conditionItems.get(position);
			// Items that don't belong to the selected page are hidden.
			if(volumeButton.isSelected() && condition.getCategory() != 1 || basicButton.isSelected() && condition.getCategory() != 0){
				// A fresh blank row is an empty FrameLayout. A recycled view has its first child
				// hidden and is returned as it is. The zero-child check below tells blank rows
				// apart on reuse.
				if (convertView == null) {
					FrameLayout emptyFrame = new FrameLayout(AdvancedConditionActivity.this);
					return emptyFrame;
				} else {
					ViewGroup vg = (ViewGroup) convertView;
					if(vg.getChildCount() > 0){
						View emptyView = vg.getChildAt(0);
						emptyView.setVisibility(View.GONE);
					}
					
					return convertView;
				}
			}
			
			
			ViewHolder holder; 
			
			// criteria[position] and condition describe the same row only while conditionItems
			// stays in ordinal order.
			final Criterion criterion = this.criteria[position];
			
			// An empty FrameLayout from the hidden path has no holder tag, so it is dropped and a
			// full row is inflated instead.
			if (convertView != null && ((ViewGroup) convertView).getChildCount() == 0) convertView = null; 
			if (convertView == null) {  
				holder = new ViewHolder();
				
				// Inflating with a non-null root attaches the row to that new FrameLayout and
				// returns the FrameLayout, so every full row is a one-child wrapper. The hidden
				// path relies on this when it hides child 0.
				convertView = inflater.inflate(LayoutRes.advanceconditionitem, new FrameLayout(AdvancedConditionActivity.this));
				
				holder.checkBox = (CheckBox) convertView.findViewById(IdRes.checkBox1);
				holder.topRow = (TableRow) convertView.findViewById(IdRes.tableRow2);
				holder.bottomRow = (TableRow) convertView.findViewById(IdRes.tableRow3);
				holder.nameView = (TextView) convertView.findViewById(IdRes.textView1);
				holder.valueView = (TextView) convertView.findViewById(IdRes.value);
				holder.minView = (TextView) convertView.findViewById(IdRes.min);
				holder.maxView = (TextView) convertView.findViewById(IdRes.max);
				holder.midView = (TextView) convertView.findViewById(IdRes.mid);

				holder.rank100Button = (Button) convertView.findViewById(IdRes.rank_100);
				holder.rank200Button = (Button) convertView.findViewById(IdRes.rank_200);
				holder.rank300Button = (Button) convertView.findViewById(IdRes.rank_300);

				holder.titleView =  (TextView) convertView.findViewById(IdRes.textView2);
				holder.chartLayout = (LinearLayout) convertView.findViewById(IdRes.LinearLayout1);
				holder.rootLayout = (RelativeLayout) convertView.findViewById(IdRes.RelativeLayout1);
				
				// Built in code and added to chartLayout below. Like the rank buttons, it starts
				// disabled until the item's checked state is applied further down.
				holder.rangeSeekBar = new RangeSeekBar<Integer>(context);				  
				holder.rangeSeekBar.setNotifyWhileDragging(true);					
				holder.rangeSeekBar.setEnabled(false);
				
				holder.rank100Button.setEnabled(false);
				holder.rank200Button.setEnabled(false);
				holder.rank300Button.setEnabled(false);
				
				if (Quadetec.isTrendProduct()) {
					holder.nameView.setTextColor(Color.WHITE);
					holder.valueView.setTextColor(Color.WHITE);
					holder.minView.setTextColor(Color.WHITE);
					holder.maxView.setTextColor(Color.WHITE);
					holder.midView.setTextColor(Color.WHITE);
				}
				holder.chartLayout.addView(holder.rangeSeekBar);
								
				// The holder travels with the view, so the else branch can recover it from any
				// recycled full row.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// isEnabled is true only for HighPrice_52Wk and LowPrice_52Wk, the day-based rows.
			// Their buttons read 5/10/15 and store maxima 1/2/3. Other rank rows read 100/300/500
			// and store those same values.
			if (this.criteria[position].isEnabled()) {
				holder.rank100Button.setText("5");
				holder.rank200Button.setText("10");
				holder.rank300Button.setText("15");
			} else {
				holder.rank100Button.setText("100");
				holder.rank200Button.setText("300");
				holder.rank300Button.setText("500");
			} 
						
			// The name is reset from the resource array on every bind, so the count rewriting
			// further down always starts from the unedited text.
			holder.nameView.setText(criterion.getDisplayName(context));
			holder.nameView.setSelected(true);
			
			// Removing the listener first stops setChecked on a recycled row from firing the
			// previous bind's listener and changing another row's item.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(condition.isChecked());
			holder.rangeSeekBar.setEnabled(condition.isChecked());
			holder.rank100Button.setEnabled(condition.isChecked());
			holder.rank200Button.setEnabled(condition.isChecked());
			holder.rank300Button.setEnabled(condition.isChecked());
			// Listeners read the row index from tags set during the latest bind, so a reused
			// holder always acts on the row it currently shows.
			holder.checkBox.setTag(position);
			final ViewHolder finalHolder = holder;
			holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int positon = (Integer)buttonView.getTag();
					ConditionItem condition = AdvancedConditionActivity.this.conditionItems.get(positon);	
					Criterion c = criteria[positon];
					// A non-rankable item with a max below 10 gets a default rank on toggle: 1 if
					// day-based, otherwise 100 in the Taiwan market or 500 elsewhere, with min 0.
					// Default-built rank items start with max 0, so the first check of such a row
					// outside Taiwan stores 500. This runs on uncheck as well as check.
					if (condition.getMaxValue() < 10 && !c.isRankable()) {
						if (Quadetec.isTaiwanMarket()) {
							if(condition.dayBased){
								condition.setMaxValue(1);
							}else{
								condition.setMaxValue(100);
							}
						} else {
							if(condition.dayBased){
								condition.setMaxValue(1);
							}else{
								condition.setMaxValue(500);
							}
						}
						condition.setMinValue(0);
					}
					condition.setChecked(isChecked);
					finalHolder.rangeSeekBar.setEnabled(isChecked);
					finalHolder.rank100Button.setEnabled(isChecked);
					finalHolder.rank200Button.setEnabled(isChecked);
					finalHolder.rank300Button.setEnabled(isChecked);
					
					// Records the page whose button is showing; with the index button selected,
					// this falls back to 0.
					if (volumeButton.isSelected()) {
						currentPage = 1;
					} else if (basicButton.isSelected()) {
						currentPage = 0;
					}else {
					    currentPage = 0;
					}
				}
			});
			
			if(!Quadetec.isTrendProduct())
				holder.nameView.setTextColor(Color.BLACK);
			else 
				holder.nameView.setTextColor(Color.WHITE);
		
			// Every bind first makes all parts visible, because a recycled row may carry GONE
			// states from an earlier filtered bind.
			holder.topRow.setVisibility(View.VISIBLE);
			holder.bottomRow.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.rootLayout.setVisibility(View.VISIBLE);
			// A reused row drops its old heading; the basic and volume tabs show their own below.
			holder.titleView.setVisibility(View.GONE);
			
			
			// Non-rankable criteria, those whose getRangeBounds is null, show rank buttons instead
			// of the seek bar.
			if (!criterion.isRankable()) {
				holder.topRow.setVisibility(View.GONE);
				holder.bottomRow.setVisibility(View.VISIBLE);
				holder.valueView.setText("");
							
				// Shared index for all three rank button listeners below.
				holder.bottomRow.setTag(position);
				// Stores max 1 (day-based) or 100 with min 0, rewrites the count in the name and
				// marks only this button selected. For non-day rows, every digit 1–5 in the name
				// becomes 1. Day-based rows in the US market, when isUsSimplifiedCnVariant is
				// false, keep the first 19 characters plus " 5 days". Otherwise the character at
				// index 2 of a 10-character name, or the two at indices 2–3 of an 11-character
				// name, become "5".
				holder.rank100Button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int positon =  (Integer)finalHolder.bottomRow.getTag();
						String temp = finalHolder.nameView.getText().toString();
						ConditionItem condition = AdvancedConditionActivity.this.conditionItems.get(positon);
						
						if(condition.dayBased){
							condition.setMaxValue(1);
						}else{
							condition.setMaxValue(100);
						}
						condition.setMinValue(0);
						if(!condition.dayBased){
							finalHolder.nameView.setText(temp.replaceAll("[1-5]", String.valueOf(1)));
						}else{
							if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()){
								finalHolder.nameView.setText(temp.substring(0, 19) + " " + "5 days");
							}else{
							if (temp.length() == 10){
								finalHolder.nameView.setText(temp.substring(0, 2) + "5" + temp.substring(3));
							}else if(temp.length() == 11){
								finalHolder.nameView.setText(temp.substring(0, 2) + "5" + temp.substring(4));
								}
							}
						}
						finalHolder.rank100Button.setSelected(true);
						finalHolder.rank200Button.setSelected(false);
						finalHolder.rank300Button.setSelected(false);

					}
				});
				
				// Same as the first button with max 2 or 300, digit 3 and count text "10". An
				// 11-character name keeps indices 0–1, gets "10", then continues from index 4.
				holder.rank200Button.setOnClickListener(new OnClickListener() {
						
					@Override
					public void onClick(View v) {
						int positon =  (Integer)finalHolder.bottomRow.getTag();
						ConditionItem condition = AdvancedConditionActivity.this.conditionItems.get(positon);
						if(condition.dayBased){
							condition.setMaxValue(2);
						}else{
							condition.setMaxValue(300);
						}
						condition.setMinValue(0);
						String temp = finalHolder.nameView.getText().toString();
						
						if(!condition.dayBased){
							finalHolder.nameView.setText(temp.replaceAll("[1-5]", String.valueOf(3)));
						}else{
							if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()){
								finalHolder.nameView.setText(temp.substring(0, 19) + " " + "10 days");
							}else{							
							if (temp.length() == 10){
								finalHolder.nameView.setText(temp.substring(0, 2) + "10" + temp.substring(3));
							}else if(temp.length() == 11){
								finalHolder.nameView.setText(temp.substring(0, 2) + "10" + temp.substring(4));
								}
							}
							
						}
						finalHolder.rank100Button.setSelected(false);
						finalHolder.rank200Button.setSelected(true);
						finalHolder.rank300Button.setSelected(false);
							
					}
				});
				
				// Same pattern again with max 3 or 500, digit 5 and count text "15".
				holder.rank300Button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int positon =  (Integer)finalHolder.bottomRow.getTag();
						ConditionItem condition = AdvancedConditionActivity.this.conditionItems.get(positon);
						if(condition.dayBased){
							condition.setMaxValue(3);
						}else{
							condition.setMaxValue(500);
						}
						condition.setMinValue(0);
						String temp = finalHolder.nameView.getText().toString();
						if(!condition.dayBased){
							finalHolder.nameView.setText(temp.replaceAll("[1-5]", String.valueOf(5)));
						}else{
							if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()){
								finalHolder.nameView.setText(temp.substring(0, 19) + " " + "15 days");
							}else{
							if (temp.length() == 10){
								finalHolder.nameView.setText(temp.substring(0, 2) + "15" + temp.substring(3));
							}else if(temp.length() == 11){
								finalHolder.nameView.setText(temp.substring(0, 2) + "15" + temp.substring(4));
								}
							}
							
						}
						finalHolder.rank100Button.setSelected(false);
						finalHolder.rank200Button.setSelected(false);
						finalHolder.rank300Button.setSelected(true);

				  }
				});
				
					// Non-day rows derive the selected button from max/100: 100 gives 1, 300 gives
					// 3 and 500 gives 5. Any other positive quotient selects the 500 button. A max
					// under 100, such as the 0 of an unset item, selects the 100 button in Taiwan
					// (count 1) and the 500 button elsewhere (count 5), matching the checkbox
					// defaults.
					if (!condition.dayBased){
					int count = condition.getMaxValue() != Integer.MAX_VALUE ? condition.getMaxValue() / 100 : Integer.MAX_VALUE / 100;
					switch (count > 0 ? count : 0) {
					case 0:
						if (Quadetec.isTaiwanMarket()) {
							holder.rank100Button.setSelected(true);
							holder.rank200Button.setSelected(false);
							holder.rank300Button.setSelected(false);
							count = 1;
						}else{
							holder.rank100Button.setSelected(false);
							holder.rank200Button.setSelected(false);
							holder.rank300Button.setSelected(true);
							count = 5;
						}
						break;
					case 1:
						holder.rank100Button.setSelected(true);
						holder.rank200Button.setSelected(false);
						holder.rank300Button.setSelected(false);
						break;
					case 3:	
						holder.rank100Button.setSelected(false);
						holder.rank200Button.setSelected(true);
						holder.rank300Button.setSelected(false);
						break;
					case 5:
						holder.rank100Button.setSelected(false);
						holder.rank200Button.setSelected(false);
						holder.rank300Button.setSelected(true);
						break;
					default:
						holder.rank100Button.setSelected(false);
						holder.rank200Button.setSelected(false);
						holder.rank300Button.setSelected(true);
						break;
						
					}
					// Every digit 1–5 in the name is replaced with count; with max 300, each such
					// digit becomes 3.
					String temp = holder.nameView.getText().toString();
					holder.nameView.setText(temp.replaceAll("[1-5]", String.valueOf(count)));
				}
				else{
					
					// Day-based rows use max directly as the step: 1, 2 and 3 select the matching
					// button. Any other value, including the 0 of an unset item, selects the first
					// button and sets count to 1.
					int count = condition.getMaxValue() == Integer.MAX_VALUE ? Integer.MAX_VALUE : condition.getMaxValue();
					switch (count) {
					case 0:
					default:
						holder.rank100Button.setSelected(true);
						holder.rank200Button.setSelected(false);
						holder.rank300Button.setSelected(false);
						count = 1;
						break;
					case 1:
						holder.rank100Button.setSelected(true);
						holder.rank200Button.setSelected(false);
						holder.rank300Button.setSelected(false);
						break;
					case 2:	
						holder.rank100Button.setSelected(false);
						holder.rank200Button.setSelected(true);
						holder.rank300Button.setSelected(false);
						break;
					case 3:
						holder.rank100Button.setSelected(false);
						holder.rank200Button.setSelected(false);
						holder.rank300Button.setSelected(true);
						break;
					}
					// Count 1 or anything else shows 5 days, 2 shows 10 and 3 shows 15, rewritten
					// the same way as in the button listeners.
					String temp = holder.nameView.getText().toString();
					
					switch (count){
					case 0:
					default:
						if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant())
							holder.nameView.setText(temp.substring(0, 19) + " " + "5 days");
						else{
							if (temp.length() == 10){
								holder.nameView.setText(temp.substring(0, 2) + "5" + temp.substring(3));
						}else if(temp.length() == 11){
							holder.nameView.setText(temp.substring(0, 2) + "5" + temp.substring(4));
							}
						}
						break;	
					case 1:						
						if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant())
							holder.nameView.setText(temp.substring(0, 19) + " " + "5 days");
						else{
							if (temp.length() == 10){
								holder.nameView.setText(temp.substring(0, 2) + "5" + temp.substring(3));
						}else if(temp.length() == 11){
							holder.nameView.setText(temp.substring(0, 2) + "5" + temp.substring(4));
							}
						}
						break;
					case 2:
						if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant())
							holder.nameView.setText(temp.substring(0, 19) + " " + "10 days");
						else{
							if (temp.length() == 10){
								holder.nameView.setText(temp.substring(0, 2) + "10" + temp.substring(3));
						}else if(temp.length() == 11){
							holder.nameView.setText(temp.substring(0, 2) + "10" + temp.substring(4));
							}
						}						
						break;
					case 3:
						if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant())
							holder.nameView.setText(temp.substring(0, 19) + " " + "15 days");
						else{
							if (temp.length() == 10){
								holder.nameView.setText(temp.substring(0, 2) + "15" + temp.substring(3));
						}else if(temp.length() == 11){
							holder.nameView.setText(temp.substring(0, 2) + "15" + temp.substring(4));
							}
						}						
						break;
					}					
				}
				
			} else {
				// Rankable rows feed the criterion's {lower, middle, upper} bounds to the seek
				// bar, with labels "↓lower", "middle" and "upper↑" formatted according to
				// getCount2.
				final int[] range = criterion.getRangeBounds();
				holder.bottomRow.setVisibility(View.GONE);
				holder.topRow.setVisibility(View.VISIBLE);		
				holder.rangeSeekBar.setValues(range[0], range[1], range[2]);						
				holder.minView.setText("↓" + formatValue(range[0], criterion.getCount2()));
				holder.maxView.setText(formatValue(range[2], criterion.getCount2()) + "↑");
				holder.midView.setText(formatValue(range[1],criterion.getCount2()));
				
				// An open min, stored as MAX_VALUE, becomes Integer.MIN_VALUE so it lies below the
				// lower bound, which makes formatRange print the less-than form. An open max stays
				// MAX_VALUE, above the upper bound.
				int defaultMin = condition.getMinValue() == Integer.MAX_VALUE ? Integer.MIN_VALUE : condition.getMinValue();
				int defaultMax = condition.getMaxValue() == Integer.MAX_VALUE ? Integer.MAX_VALUE : condition.getMaxValue();
				
				Log.e("Kai", "default-------------min:" + defaultMin + ", max:" + defaultMax);
				
				holder.rangeSeekBar.setSelectedMinValue(defaultMin);
				holder.rangeSeekBar.setSelectedMaxValue(defaultMax);
				
				holder.valueView.setText(formatRange(defaultMin, defaultMax, criterion));
				
				// The listener below looks up its row through this tag.
				holder.rangeSeekBar.setTag(position);
				holder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

					@Override
					public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
							Integer minValue, Integer maxValue) {
						updateRange(bar, minValue, maxValue);
					}
				    
					// The label uses the bar's raw values, and only afterwards are values beyond
					// the bounds turned into MAX_VALUE for storage. With Volume {1,25,50}, a min
					// of 0 and a max of 60 show "" and store both bounds as open, which encodes as
					// "_N/N".
					public void updateRange(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
						int positon =  (Integer)bar.getTag();
						ConditionItem condition = AdvancedConditionActivity.this.conditionItems.get(positon);
						
						finalHolder.valueView.setText(formatRange(minValue, maxValue, criteria[positon]));
				    	int[] range = criteria[positon].getRangeBounds();
				    	// Values beyond the seek bar bounds are stored as open bounds.
				    	minValue = (minValue < range[0]) ? Integer.MAX_VALUE : minValue;
				    	maxValue = (maxValue > range[2]) ? Integer.MAX_VALUE : maxValue;
				    	Log.e("Kai", "mRangeSeekBar-------------min:" + minValue + ", max:" + maxValue);

				    	condition.setMinValue(minValue);
					    condition.setMaxValue(maxValue);
					}
	    		
				});

			}

			// Volume page: category-1 rows keep a heading slot and other rows hide their root
			// layout. paramIds 46, 47, 49, 50 and 52 are collapsed in every market.
			if(volumeButton.isSelected()){
				
				if(condition.getCategory() == 1){
					holder.titleView.setVisibility(View.VISIBLE);
				}else{
					holder.rootLayout.setVisibility(View.GONE);
				}
				
				if(condition.getParamId() == 46 || condition.getParamId() == 47 || condition.getParamId()== 49 
						|| condition.getParamId()== 50 ||condition.getParamId()== 52 ){
					holder.rootLayout.setVisibility(View.GONE);
					holder.topRow.setVisibility(View.GONE);
					holder.bottomRow.setVisibility(View.GONE);
					holder.nameView.setVisibility(View.GONE);
					holder.checkBox.setVisibility(View.GONE);
					holder.titleView.setVisibility(View.GONE);
					holder.rootLayout.setPadding(0, 0, 0, 0);
				}
				
				/* Hidden outside the US market */
				if (!Quadetec.isUsMarket()){
					if(condition.getParamId()==45||condition.getParamId()==48||condition.getParamId()==51){
						holder.rootLayout.setVisibility(View.GONE);
						holder.topRow.setVisibility(View.GONE);
						holder.bottomRow.setVisibility(View.GONE);
						holder.nameView.setVisibility(View.GONE);
						holder.checkBox.setVisibility(View.GONE);
						holder.titleView.setVisibility(View.GONE);
						holder.rootLayout.setPadding(0, 0, 0, 0);
					}
				}
				
				// Headings appear only on 30, 37, 45 and 53; every other row hides the heading
				// slot made visible above. Price (30) also gets top padding.
				if(condition.getParamId()==30){
					holder.titleView.setText(getResources().getString(StringRes.adv_title_b_1));
				}else if(condition.getParamId()==37){
					holder.titleView.setText(getResources().getString(StringRes.adv_title_b_2));
				}else if(condition.getParamId()==45){
					holder.titleView.setText(getResources().getString(StringRes.adv_title_b_3));
				}else if(condition.getParamId()==53){
					holder.titleView.setText(getResources().getString(StringRes.adv_title_b_4));
				}else{
					holder.titleView.setVisibility(View.GONE);
									
				}
				if(condition.getParamId()==30){
					holder.rootLayout.setPadding(0, 20, 0, 0);
				}
			}else if(basicButton.isSelected()){
				
				// Basic page: rows outside category 0 collapse completely, and outside the US, 24,
				// 26 and 28 collapse as well.
				if(condition.getCategory() == 0){
					holder.titleView.setVisibility(View.VISIBLE);
				}else{
					holder.rootLayout.setVisibility(View.GONE);
					holder.topRow.setVisibility(View.GONE);
					holder.bottomRow.setVisibility(View.GONE);
					holder.nameView.setVisibility(View.GONE);
					holder.checkBox.setVisibility(View.GONE);
					holder.titleView.setVisibility(View.GONE);
					holder.rootLayout.setPadding(0, 0, 0, 0);
				}
				
				if(!Quadetec.isUsMarket()){
					if(condition.getParamId()==24
							||condition.getParamId()==26
							||condition.getParamId()==28){
						holder.rootLayout.setVisibility(View.GONE);
						holder.topRow.setVisibility(View.GONE);
						holder.bottomRow.setVisibility(View.GONE);
						holder.nameView.setVisibility(View.GONE);
						holder.checkBox.setVisibility(View.GONE);
						holder.titleView.setVisibility(View.GONE);
						holder.rootLayout.setPadding(0, 0, 0, 0);
					}
				}

				// PayoutRatio shows only when Quadetec.hasChannelPager() is true.
				if (!Quadetec.hasChannelPager() && criterion == Criterion.PayoutRatio)
				{
					holder.rootLayout.setVisibility(View.GONE);
					holder.topRow.setVisibility(View.GONE);
					holder.bottomRow.setVisibility(View.GONE);
					holder.nameView.setVisibility(View.GONE);
					holder.checkBox.setVisibility(View.GONE);
					holder.titleView.setVisibility(View.GONE);
					holder.rootLayout.setPadding(0, 0, 0, 0);
				}				
				
				// Headings go on 0, 9, 14 and 20. The fifth heading goes on 24 in the US and on 25
				// elsewhere, because 24 is collapsed outside the US market. Row 29 gets bottom
				// padding.
				if(condition.getParamId()==0){
					holder.titleView.setText(getResources().getString(StringRes.adv_title_a_1));
				}else if(condition.getParamId()==9){
					holder.titleView.setText(getResources().getString(StringRes.adv_title_a_2));
				}else if(condition.getParamId()==14){
					holder.titleView.setText(getResources().getString(StringRes.adv_title_a_3));
				}else if(condition.getParamId()==20){
					holder.titleView.setText(getResources().getString(StringRes.adv_title_a_4));
				}else if(Quadetec.isUsMarket()  && condition.getParamId()== 24) {
					holder.titleView.setText(getResources().getString(StringRes.adv_title_a_5));
				}else if(!Quadetec.isUsMarket() && condition.getParamId()== 25) {
					holder.titleView.setText(getResources().getString(StringRes.adv_title_a_5));
				}else{
					holder.titleView.setVisibility(View.GONE);				
				}
				
				if(condition.getParamId()==29){
					holder.rootLayout.setPadding(0, 0, 0, 20);
				}
			}


	        /* Set background color. */
	        if(condition.isHighlighted()) {
	        	// Highlighted rows are black. The others use the gray color resource, which is how
	        	// gray-listed ids appear.
	        	holder.rootLayout.setBackgroundColor(Color.BLACK);
	        	holder.topRow.setBackgroundColor(Color.BLACK);
	        	holder.bottomRow.setBackgroundColor(Color.BLACK);
	        	holder.nameView.setBackgroundColor(Color.BLACK);
	        } else {
	    		holder.rootLayout.setBackgroundColor(getResources().getColor(ColorRes.earlylearner_gray));
	    		holder.topRow.setBackgroundColor(getResources().getColor(ColorRes.earlylearner_gray));
	    		holder.bottomRow.setBackgroundColor(getResources().getColor(ColorRes.earlylearner_gray));
	    		holder.nameView.setBackgroundColor(getResources().getColor(ColorRes.earlylearner_gray));
	        }
			
			/* Set common advanced option style. */
			int paramId = condition.getParamId();
		    // Picks the gold checkbox drawable for the listed ids and the default selector for the
		    // rest. It is set on every bind because a holder is reused across ids.
		    switch (paramId){			    
			    case 0:	// EPS_Q
			    case 1:	// EPS_Y
			    case 2: // PE
			    case 4: // EPSGrowthRate_Q
			    case 5: // EPSGrowthRate_Y
				case 14: // GrossMargin_Q
				case 15: // GrossMarginGrowthRate_Q
				case 16: // NetProfitMargin_Q
				case 17: // NetProfitMarginGrowthRate_Q
				case 18: // OperatingProfitMargin_Q
				case 19: // OperatingProfitMarginGrowthRate_Q
				case 23: // ROE
				case 30: // Price
				case 31: // HighPrice_52Wk
				case 32: // LowPrice_52Wk
				case 33: // Top500Volatility
				case 35: // Top500MarketCap
				case 41: // Volume
				case 42: // VolumeDivided1Volume
				case 43: // VolumeDivided10Volume
				case 44: // VolumeDivided20Volume
					holder.checkBox.setButtonDrawable(DrawableRes.adv_gold_checkbox);
					break;
				default:
					holder.checkBox.setButtonDrawable(DrawableRes.checkbox_selector);
					break;
			}
		
			return convertView;   
		}  
	}

	/**
	 * Mutable state for one row, shared between the adapter's listeners and the encoder. minValue
	 * and maxValue use Integer.MAX_VALUE for an open bound. For rank rows, maxValue holds 100, 300
	 * or 500, or a day step of 1 to 3, and stays 0 when never set.
	 */
	private class ConditionItem 
	{
		/**
		 * True only for paramIds 31 and 32 on both construction paths; it selects the 1/2/3 step
		 * scheme of the rank buttons.
		 */
		boolean dayBased = false;
		boolean checked = false;
		/**
		 * 0 for the basic page and 1 for the volume page, from getValueKind. getActionType leaves
		 * it 0 when the id is past the enum.
		 */
		int category;
		int paramId;
		
		boolean highlighted = true; // black background when true, gray otherwise
		
		int minValue;
		int maxValue;

		public boolean isHighlighted(){
			return highlighted;
		}
		
		public void setHighlighted(boolean highlighted){
			this.highlighted = highlighted;
		}
		
		
		public void setDayBased(boolean select){
			this.dayBased = select;
		}
		
		
		public int getCategory() {
			return category;
		}
		public void setCategory(int category) {
			this.category = category;
		}
		
		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		
		public int getParamId() {
			return paramId;
		}
		public void setParamId(int paramId) {
			this.paramId = paramId;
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
	
	/**
	 * Sorts the adapter's own list in place by ascending paramId; the subtraction comparator
	 * orders the small ids used here.
	 */
	private void sortConditions(List<ConditionItem> conditionItems) {
		Collections.sort(conditionItems, new Comparator<ConditionItem>() {
			@Override
			public int compare(ConditionItem lhs, ConditionItem rhs) {
				return compareParamId(lhs, rhs);
			}

			public int compareParamId(ConditionItem lhs, ConditionItem rhs) {
				return lhs.getParamId() - rhs.getParamId();
			}
		});
	}
	
	/**
	 * Joins each item's code with "&" after sorting, giving for example
	 * "F#0_-20/20&...&T#30_20/N". An empty list gives "".
	 */
	private String encodeConditions(List<ConditionItem> conditionItems) {
		sortConditions(conditionItems);
		String result = "";
		for (int i = 0; i < conditionItems.size(); i++) {
			if (result.length() == 0) {
				result = encodeCondition(conditionItems.get(i));
			} else {
				result += "&" + encodeCondition(conditionItems.get(i));
			}
		}
		return result;
	}
	
	/**
	 * A code string with exactly one "&" segment per Criterion constant is parsed segment by
	 * segment. Any other count, including "" (one segment), builds defaults: rankable criteria get
	 * their lower and upper bounds, rank criteria keep 0, and all start unchecked. Parsed items
	 * keep string order, so rows line up with criteria only if the string lists paramIds 0 to 55
	 * in order, which encodeConditions produces.
	 */
	private void addToActionList(String codes){
		this.conditionItems.clear();
				
		/* Initialize condition */
		if (codes.split("&").length != Criterion.values().length) {
			for(int i = 0; i < Criterion.values().length; i++){
				Criterion criterionSource = Criterion.values()[i];
				
				ConditionItem condition = new ConditionItem();
				condition.setParamId(criterionSource.ordinal());
				if (criterionSource.isRankable()) {
					int[] range = criterionSource.getRangeBounds();
					condition.setMinValue(range[0]);
					condition.setMaxValue(range[2]);
				}
				condition.setChecked(false);
				condition.setCategory(criterionSource.getValueKind());
				// Highlight comes from isAvailableInFull in the US market and from
				// isAvailableInLite elsewhere, matching the two grayParamIds lists used by the
				// parse path.
				condition.setDayBased(criterionSource.isEnabled());
				if(Quadetec.isUsMarket())
					condition.setHighlighted(criterionSource.isAvailableInFull());
				else
					condition.setHighlighted(criterionSource.isAvailableInLite());
				
				this.conditionItems.add(condition);
			}
		} else {
			for (String code : codes.split("&")){
				String[] label = {code};
				this.conditionItems.add(getActionType(label));
			}
		}
		
	}
	
	/**
	 * Parses one "T#id", "F#id" or "T|F#id_min/max" code. Each array element overwrites the same
	 * item, so the last one wins; callers here pass one. "F#31_0/2" gives an unchecked item with
	 * id 31, min 0, max 2, category 1, day-based and highlighted.
	 */
	private ConditionItem getActionType(String[] codes) {
		ConditionItem condition = new ConditionItem();
		
		for(String code : codes){
			// Positions of the first '#', '_' and '/'. A code without '#' gives -1, and the
			// substring below then throws.
			int indexA = code.indexOf("#");
			int indexB = code.indexOf("_");
			int indexC = code.indexOf("/");
			
			// Only a leading "T" means checked; anything else reads as unchecked.
			condition.setChecked(code.substring(0, indexA).equals("T"));
			
			int paramId;
			if (indexB != -1) {
				// A non-numeric id, min or max makes Integer.valueOf throw NumberFormatException,
				// which is not caught here. Negative bounds such as "-30" parse normally.
				paramId = Integer.valueOf(code.substring(indexA + 1, indexB));
				condition.setParamId(paramId);
							
				String stringA = code.substring(indexB + 1, indexC);
				if (stringA.equals("N"))
					condition.setMinValue(Integer.MAX_VALUE);
				else
					condition.setMinValue(Integer.valueOf(stringA));
				
				String stringB = code.substring(indexC + 1);
				if (stringB.equals("N"))
					condition.setMaxValue(Integer.MAX_VALUE);
				else
					condition.setMaxValue(Integer.valueOf(stringB));
			
			} else {
				// Without '_', min and max keep their int default of 0.
				paramId = Integer.valueOf(code.substring(indexA + 1));
				condition.setParamId(paramId);
			}
			
			Criterion[] criterion = Criterion.values();
			// Ids past the enum keep category 0.
			if(paramId < criterion.length){
				condition.setCategory(criterion[paramId].getValueKind());
			}
			
			
			if(grayParamIds.contains(paramId)){
				Log.e("Kai", "gray-parmId:" + paramId);
				condition.setHighlighted(false); // gray condition in condition list
			}else{
				Log.e("Kai", "black-parmId:" + paramId);
				condition.setHighlighted(true); // black condition in condition list
			}			
			
			// Day-based is fixed by id here, matching Criterion.isEnabled for 31 and 32.
			if(paramId==31 || paramId==32)
				condition.dayBased =true;
			else
				condition.dayBased = false;
			
		}
		return condition;
	}

	// Format: T|F#paramId, followed by _min/max where "N" stands for an open bound.
	private String encodeCondition(ConditionItem condition) {
		// The range part is written whenever the criterion has bounds or max is positive. An unset
		// rank item encodes as "F#33", while one set to 500 gives "T#33_0/500", and an open Price
		// minimum gives "T#30_N/150".
		String result = condition.isChecked() ? "T" : "F";
		
		result += "#" + String.valueOf(condition.getParamId());
		
		Criterion[] criterion = Criterion.values();
		if (criterion[condition.getParamId()].getRangeBounds() != null || condition.getMaxValue() > 0) {
			result += "_" + String.valueOf(condition.getMinValue() == Integer.MAX_VALUE ? "N" : condition.getMinValue());
			result += "/" + String.valueOf(condition.getMaxValue() == Integer.MAX_VALUE ? "N" : condition.getMaxValue());
		}
		return result;
	}
	

	/**
	 * Each constant's ordinal is the paramId used in codes, in the adapter position, in
	 * grayParamIds and in every numeric id check in this file. Reordering or inserting constants
	 * shifts all of them.
	 */
	public enum Criterion implements AdvancedItem {
			EPS_Q,
			EPS_Y,
			PE,
			PEGrowthRate,

			EPSGrowthRate_Q,
			EPSGrowthRate_Y,
			EPSGrowthRate_QDividedY,
			EPSGrowthRate_Y_Min3Years,
			EPSGrowthRate_Y_Max3Years,
			
			RevenueGrowthRate_Q,
			RevenueGrowthRate_Y,
			RevenueGrowthRate_QDividedY,
			RevenueGrowthRate_Y_Min3Years,
			RevenueGrowthRate_Y_Max3Years,
			
			GrossMargin_Q,
			GrossMarginGrowthRate_Q,
			NetProfitMargin_Q,
			NetProfitMarginGrowthRate_Q,
			OperatingProfitMargin_Q,
			OperatingProfitMarginGrowthRate_Q,
			
			CashFlowPerShare,
			NetAssetsPerShare,
			PriceBookRatio,
			
			ROE,
			DividendRate_Q,
			DividendRate_Y,
			DividendGrowthRate_Q,
			DividendGrowthRate_Y,
			DividendGrowthRate_QDividedY,
			DividendGrowthRate_Y_Min3Years,
			
			Price,
			HighPrice_52Wk,
			LowPrice_52Wk,
			Top500Volatility,
			LessVolatility,
			Top500MarketCap,
			LessMarketCap,
			Top500Volume,
			LessVolume,
			Top500TurnoverRate,
			LessTurnoverRate,
			
			Volume,
			VolumeDivided1Volume,
			VolumeDivided10Volume,
			VolumeDivided20Volume,
			 
			CompanyHoldingRatio,
			CompanyHoldingRatio_GrowthRate_Q,
			CompanyHoldingRatio_GrowthRate_Y,
			
			InsiderHoldingRatio,
			InsiderHoldingRatio_GrowthRate_Q,
			InsiderHoldingRatio_GrowthRate_Y,

			SH,
			SH_GrowthRate_M,
						
			RPS,
			RPS_GrowthRate_Q,

			PayoutRatio; 
			
	    /**
	     * Ordinals 30 to 54 return 1, and 0 to 29 plus PayoutRatio return 0.
	     */
	    public int getValueKind() { // 1: volume page, 0: basic page, 2: none
			switch (this) {
			case Price:
			case HighPrice_52Wk:
			case LowPrice_52Wk:
			case Top500Volatility:
			case LessVolatility:
			case Top500MarketCap:
			case LessMarketCap:
			case Top500Volume:
			case LessVolume:
			case Top500TurnoverRate:
			case LessTurnoverRate:
			case Volume:
			case VolumeDivided1Volume:
			case VolumeDivided10Volume:
			case VolumeDivided20Volume:	
			case CompanyHoldingRatio:
			case CompanyHoldingRatio_GrowthRate_Q:
			case CompanyHoldingRatio_GrowthRate_Y:
			case InsiderHoldingRatio:
			case InsiderHoldingRatio_GrowthRate_Q:
			case InsiderHoldingRatio_GrowthRate_Y:
			case SH:
			case SH_GrowthRate_M:
			case RPS:
			case RPS_GrowthRate_Q:
				return 1;
            case EPS_Q:
            case EPS_Y:
            case PE:
            case PEGrowthRate:	
            case EPSGrowthRate_Q:
            case EPSGrowthRate_Y:
            case EPSGrowthRate_QDividedY:
            case EPSGrowthRate_Y_Min3Years:
            case EPSGrowthRate_Y_Max3Years:
            case RevenueGrowthRate_Q:
            case RevenueGrowthRate_Y:
            case RevenueGrowthRate_QDividedY:
            case RevenueGrowthRate_Y_Min3Years:
            case RevenueGrowthRate_Y_Max3Years: 
            case GrossMargin_Q:
            case GrossMarginGrowthRate_Q:
            case NetProfitMargin_Q:
            case NetProfitMarginGrowthRate_Q:
            case OperatingProfitMargin_Q:
            case OperatingProfitMarginGrowthRate_Q:
            case CashFlowPerShare:
            case NetAssetsPerShare:
            case PriceBookRatio:
            case ROE:
            case DividendRate_Q:
            case DividendRate_Y:
            case DividendGrowthRate_Q:
            case DividendGrowthRate_Y:
            case DividendGrowthRate_QDividedY:
            case DividendGrowthRate_Y_Min3Years:
            case PayoutRatio:
            	return 0;
            default:
            	return 2;
            }
		}
	    
		/**
		 * Returns true for exactly the constants that have range bounds. HighPrice_52Wk through
		 * LessTurnoverRate (ordinals 31–40) use rank buttons.
		 */
		public boolean isRankable() { // true: range seek bar, false: rank buttons
			switch (this) {
			case Price:
			case Volume:
			case VolumeDivided1Volume:
			case VolumeDivided10Volume:
			case VolumeDivided20Volume:	
			case CompanyHoldingRatio:
			case CompanyHoldingRatio_GrowthRate_Q:
			case CompanyHoldingRatio_GrowthRate_Y:
			case InsiderHoldingRatio:
			case InsiderHoldingRatio_GrowthRate_Q:
			case InsiderHoldingRatio_GrowthRate_Y:
			case SH:
			case SH_GrowthRate_M:
			case RPS:
			case RPS_GrowthRate_Q:
			case EPS_Q:
            case EPS_Y:
            case PE:
            case PEGrowthRate:	
            case EPSGrowthRate_Q:
            case EPSGrowthRate_Y:
            case EPSGrowthRate_QDividedY:
            case EPSGrowthRate_Y_Min3Years:
            case EPSGrowthRate_Y_Max3Years:
            case RevenueGrowthRate_Q:
            case RevenueGrowthRate_Y:
            case RevenueGrowthRate_QDividedY:
            case RevenueGrowthRate_Y_Min3Years:
            case RevenueGrowthRate_Y_Max3Years: 
            case GrossMargin_Q:
            case GrossMarginGrowthRate_Q:
            case NetProfitMargin_Q:
            case NetProfitMarginGrowthRate_Q:
            case OperatingProfitMargin_Q:
            case OperatingProfitMarginGrowthRate_Q:
            case CashFlowPerShare:
            case NetAssetsPerShare:
            case PriceBookRatio:
            case ROE:
            case DividendRate_Q:
            case DividendRate_Y:
            case DividendGrowthRate_Q:
            case DividendGrowthRate_Y:
            case DividendGrowthRate_QDividedY:
            case DividendGrowthRate_Y_Min3Years:
            case PayoutRatio:
				return true;
			case HighPrice_52Wk:
			case LowPrice_52Wk:
			case Top500Volatility:
			case LessVolatility:
			case Top500MarketCap:
			case LessMarketCap:
			case Top500Volume:
			case LessVolume:
			case Top500TurnoverRate:
			case LessTurnoverRate:
				return false;
			default:
				return false;
			}
		}
	
		/**
		 * Each array is {lower, middle, upper}. lower and upper seed a default item's min and max,
		 * and all three feed the seek bar and its labels. Units follow getCount2: Volume {1,25,50}
		 * with type 3 shows 1000, 25000 and 50000 outside the US.
		 */
		public int[] getRangeBounds() { // Default Range if not ranking
			switch (this) {
			case Price:
				return new int[] {0, 100, 200};
			case HighPrice_52Wk:
			case LowPrice_52Wk:
			case Top500Volatility:
			case LessVolatility:
			case Top500MarketCap:
			case LessMarketCap:
			case Top500Volume:
			case LessVolume:
			case Top500TurnoverRate:
			case LessTurnoverRate:
				return null;
			case Volume:
			case VolumeDivided1Volume:
			case VolumeDivided10Volume:
			case VolumeDivided20Volume:	
				return new int[] {1, 25, 50};
			case CompanyHoldingRatio:
				return new int[] {0, 35, 70};
			case CompanyHoldingRatio_GrowthRate_Q:
			case CompanyHoldingRatio_GrowthRate_Y:
				return new int[] {-30, 0, 30};
			case InsiderHoldingRatio:
				return new int[] {0, 35, 70};
			case InsiderHoldingRatio_GrowthRate_Q:
			case InsiderHoldingRatio_GrowthRate_Y:
				return new int[] {-30, 0, 30};
			case SH:
				return new int[] {0, 25, 50};
			case SH_GrowthRate_M:
				return new int[] {-30, 0, 30};
			case RPS:
				return new int[] {0, 50, 99};
			case RPS_GrowthRate_Q:
				return new int[] {-30, 0, 30};
			case EPS_Q:
				return new int[] {-20, 0, 20};
			case EPS_Y:
				return new int[] {-10, 0, 20};
			case PE:
				return new int[] {10, 40, 70};
			case PEGrowthRate:
				return new int[] {1, 25, 50};
			
		    case EPSGrowthRate_Q:
		    case EPSGrowthRate_Y:
		    case EPSGrowthRate_QDividedY:
		    case EPSGrowthRate_Y_Min3Years:
		    case EPSGrowthRate_Y_Max3Years:
		    case RevenueGrowthRate_Q:
		    case RevenueGrowthRate_Y:
		    case RevenueGrowthRate_QDividedY:
		    case RevenueGrowthRate_Y_Min3Years:
		    case RevenueGrowthRate_Y_Max3Years:
		    case GrossMargin_Q:
		    case GrossMarginGrowthRate_Q:
		    case NetProfitMargin_Q:
		    case NetProfitMarginGrowthRate_Q:
		    case OperatingProfitMargin_Q:
		    case OperatingProfitMarginGrowthRate_Q:
				return new int[] {-30, 0, 30};
			case CashFlowPerShare:
			case NetAssetsPerShare:
			case PriceBookRatio:
				return new int[] {-5, 12, 30};
			case ROE:
				return new int[] {-20, 0, 20};
		    case DividendRate_Q:
		    	return new int[] {0, 7, 15};
		    case DividendRate_Y:
		    	return new int[] {0, 25, 50};
		    case DividendGrowthRate_Q:
		    case DividendGrowthRate_Y:
		    case DividendGrowthRate_QDividedY:
		    case DividendGrowthRate_Y_Min3Years:
		    	return new int[] {-30, 0, 30};
			case PayoutRatio:
				return new int[] {0, 25, 50};
			default:
				return null;
			}
		}
		
		/**
		 * Every constant reads the TrendSearchCriteriaV3 entry at its own ordinal, for example
		 * Price at 30 and PayoutRatio at 55, so the array needs at least 56 entries in enum order.
		 */
		public String getDisplayName(Context context)
		{
			final String[] actionStrings = context.getResources().getStringArray(ArrayRes.TrendSearchCriteriaV3);
			String n = "";
			switch (this) {
			case Price: n =actionStrings[30]; break;
			case HighPrice_52Wk: n = actionStrings[31]; break;
			case LowPrice_52Wk: n = actionStrings[32]; break;
			case Top500Volatility: n = actionStrings[33]; break;
			case LessVolatility: n = actionStrings[34]; break;
			case Top500MarketCap: n = actionStrings[35]; break;
			case LessMarketCap: n = actionStrings[36]; break;
			case Top500Volume: n = actionStrings[37]; break;
			case LessVolume: n = actionStrings[38]; break;
			case Top500TurnoverRate: n = actionStrings[39]; break;
			case LessTurnoverRate: n = actionStrings[40]; break;

			case Volume: n = actionStrings[41]; break;
			case VolumeDivided1Volume: n = actionStrings[42]; break;
			case VolumeDivided10Volume: n = actionStrings[43]; break;
			case VolumeDivided20Volume: n = actionStrings[44]; break;

			case CompanyHoldingRatio: n = actionStrings[45]; break;
			case CompanyHoldingRatio_GrowthRate_Q: n = actionStrings[46]; break;
			case CompanyHoldingRatio_GrowthRate_Y: n = actionStrings[47]; break;
			case InsiderHoldingRatio: n = actionStrings[48]; break;
			case InsiderHoldingRatio_GrowthRate_Q: n = actionStrings[49]; break;
			case InsiderHoldingRatio_GrowthRate_Y: n = actionStrings[50]; break;
			case SH: n = actionStrings[51]; break;
			case SH_GrowthRate_M: n = actionStrings[52]; break;

			case RPS: n = actionStrings[53]; break;
			case RPS_GrowthRate_Q: n = actionStrings[54]; break;
				
			case EPS_Q: n = actionStrings[0]; break;
			case EPS_Y: n = actionStrings[1]; break;
			case PE: n = actionStrings[2]; break;
			case PEGrowthRate: n = actionStrings[3]; break;
			
			case EPSGrowthRate_Q : n = actionStrings[4]; break;
			case EPSGrowthRate_Y: n = actionStrings[5]; break;
			case EPSGrowthRate_QDividedY: n = actionStrings[6]; break;
			case EPSGrowthRate_Y_Min3Years: n = actionStrings[7]; break;
			case EPSGrowthRate_Y_Max3Years: n = actionStrings[8]; break;
			
			case RevenueGrowthRate_Q : n = actionStrings[9]; break;
			case RevenueGrowthRate_Y: n = actionStrings[10]; break;
			case RevenueGrowthRate_QDividedY: n = actionStrings[11]; break;
			case RevenueGrowthRate_Y_Min3Years: n = actionStrings[12]; break;
			case RevenueGrowthRate_Y_Max3Years: n = actionStrings[13]; break;
			
			case GrossMargin_Q: n = actionStrings[14]; break;
			case GrossMarginGrowthRate_Q : n = actionStrings[15]; break;
			case NetProfitMargin_Q: n = actionStrings[16]; break;
			case NetProfitMarginGrowthRate_Q : n = actionStrings[17]; break;
			case OperatingProfitMargin_Q: n = actionStrings[18]; break;
			case OperatingProfitMarginGrowthRate_Q : n = actionStrings[19]; break;
			
			case CashFlowPerShare: n = actionStrings[20]; break;
			case NetAssetsPerShare: n = actionStrings[21]; break;
			case PriceBookRatio: n = actionStrings[22]; break;
			
			case ROE: n = actionStrings[23]; break;
			case DividendRate_Q: n = actionStrings[24]; break;
			case DividendRate_Y: n = actionStrings[25]; break;
			case DividendGrowthRate_Q : n = actionStrings[26]; break;
			case DividendGrowthRate_Y: n = actionStrings[27]; break;
			case DividendGrowthRate_QDividedY: n = actionStrings[28]; break;
			case DividendGrowthRate_Y_Min3Years: n = actionStrings[29]; break;
			
			case PayoutRatio: n = actionStrings[55]; break;
			
			default:
				break;
			}

			return n;
		}

		/**
		 * p 0 gives the prefix "D", 1 gives "W" and anything else gives "M". Price with p 1 gives
		 * "W0LAST", and VolumeDivided1Volume with p 0 gives "D0VOLUME/D1VOLUME". Other labels are
		 * fixed, and each Less* constant gets the same label as the Top500* constant before it.
		 */
		@Override
		public String getLabel(int p){ // 0:D, 1:W, otherwise M
			
			String pStr = "";
			if (p == 0)
				pStr = "D";
			else if (p == 1)
				pStr = "W";
			else pStr = "M";
			
			String label = "";
			switch (this) {
			case Price:
				label =  pStr + "0LAST";
				break;
			case HighPrice_52Wk: label = "W0NEW_HI52"; break;
			case LowPrice_52Wk: label = "W0NEW_LO52"; break;
			case Top500Volatility: label = pStr + "0TP_VOLA"; break;
			case LessVolatility: label = pStr + "0TP_VOLA"; break;
			case Top500MarketCap: label = pStr + "0TP_MCAP"; break;
			case LessMarketCap: label = pStr + "0TP_MCAP"; break;
			case Top500Volume: label = pStr + "0TP_VOL"; break;
			case LessVolume: label = pStr + "0TP_VOL"; break;
			case Top500TurnoverRate: label = pStr + "0TP_TOR"; break;
			case LessTurnoverRate: label = pStr + "0TP_TOR"; break;
			
			case Volume: label = pStr + "0VOLUME"; break;
			case VolumeDivided1Volume: label = pStr + "0VOLUME/" + pStr + "1VOLUME"; break;
			case VolumeDivided10Volume: label = pStr + "0VOLUME/" + pStr + "0VOL_MA10"; break;
			case VolumeDivided20Volume: label = pStr + "0VOLUME/" + pStr + "0VOL_MA20"; break;
				
			case CompanyHoldingRatio: label = "Q0INS"; break;
			case CompanyHoldingRatio_GrowthRate_Q:
				label = "Q0INS_QOQ";
					break;
			case CompanyHoldingRatio_GrowthRate_Y:
				label = "Y0INS_YOY";
					break;
			case InsiderHoldingRatio: label = "Q0IND"; break;
			case InsiderHoldingRatio_GrowthRate_Q:
				label = "Q0IND_QOQ"; 
					break;
			case InsiderHoldingRatio_GrowthRate_Y:
				label = "Y0IND_YOY"; 
					break;

			case SH: label = "Q0SH"; break;
			case SH_GrowthRate_M: label = "Q0SH_MOM"; break;
			case RPS: label = "Q0RPS/100"; break;
			case RPS_GrowthRate_Q: label = "Q0RPS_QOQ"; break;
				
			case EPS_Q: 
				label = "Q0EPS";
				break;
			case EPS_Y: 
				label = "Y0EPS_TTM"; 
				break;
			case PE:
				label =  "D0PE";
				break;
			case PEGrowthRate: 
				label =  "D0PE/Y0EPS_YOY";
				break;
			case EPSGrowthRate_Q:
				label = "Q0EPS_YOY";
				break;
			case EPSGrowthRate_Y:
				label = "Y0EPS_YOY";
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
			case RevenueGrowthRate_Q:
				label = "Q0RVN_YOY";
				break;
			case RevenueGrowthRate_Y:
				label = "Y0RVN_YOY";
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
			case GrossMargin_Q:
				label = "Q0GRS_MRG";
				break;
			case GrossMarginGrowthRate_Q:
				label = "Q0GRS_MRG_YOY";
				break;
			case NetProfitMargin_Q:
				label = "Q0NET_PRF";
				break;
			case NetProfitMarginGrowthRate_Q:
				label = "Q0NET_PRF_YOY"; 
				break;
			case OperatingProfitMargin_Q:
				label = "Y0OP_MRG_TTM"; 
				break;
			case OperatingProfitMarginGrowthRate_Q:
				label = "Y0OP_MRG_YOY";
				break;
			
			case CashFlowPerShare:
				label = "Q0CASH_PER_SHARE";
				break;
			case NetAssetsPerShare:
				label = "Q0BOOKVAL";
				break;
			case PriceBookRatio:
				label = pStr + "0LAST/Q0BOOKVAL";
				break;
				
			case ROE:
				label = "Q0ROE";
				break;
			case DividendRate_Q:
				label = "Q0DIV_YIELD";
				break;
			case DividendRate_Y:
				label = "Y0DIV_YIELD";
				break;
			case DividendGrowthRate_Q:
				label = "Q0DIV_YOY";
				break;
			case DividendGrowthRate_Y:
				label = "Y0DIV_YOY";
				break;
			case DividendGrowthRate_QDividedY:
				label = "Q0DIV_YOY/Y0DIV_YOY";
				break;
			case DividendGrowthRate_Y_Min3Years:
				label = "MIN3(Y0DIV_YOY)";
				break;

			case PayoutRatio:
				label = "Y0DIVIDEND/Y0EPS_TTM";
				break;

			default:
				break;
			}

			return label;
		}

		/**
		 * True for the two 52-week constants (ordinals 31 and 32), which the adapter treats as
		 * day-based.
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
		 * Every constant is listed. EPS_Q uses type 2, so a stored 15 shows as "1.5".
		 */
		@Override
		public int getCount2() { // 0: integer, 1: percentage, 2: divided by 10, 3: scaled by 1000 (10000 in the US market)
			switch (this) {
			case Price:
			case HighPrice_52Wk:
			case LowPrice_52Wk:
			case Top500Volatility:
			case LessVolatility:
			case Top500MarketCap:
			case LessMarketCap:
			case Top500Volume:
			case LessVolume:
			case Top500TurnoverRate:
			case LessTurnoverRate:
			case EPS_Y:
			case PE:
			case CashFlowPerShare:
			case NetAssetsPerShare:
			case PriceBookRatio:
				return 0;		
			case Volume:
				return 3;		
			case VolumeDivided1Volume:	
			case VolumeDivided10Volume:
			case VolumeDivided20Volume:
			case EPS_Q:
			case PEGrowthRate:
				return 2;
			case CompanyHoldingRatio:
			case CompanyHoldingRatio_GrowthRate_Q:
			case CompanyHoldingRatio_GrowthRate_Y:
			case InsiderHoldingRatio:
			case InsiderHoldingRatio_GrowthRate_Q:
			case InsiderHoldingRatio_GrowthRate_Y:
			case SH:
			case SH_GrowthRate_M:
			case RPS:
			case RPS_GrowthRate_Q:
			case EPSGrowthRate_Q:
			case EPSGrowthRate_Y:
		    case EPSGrowthRate_QDividedY:
		    case EPSGrowthRate_Y_Min3Years:
		    case EPSGrowthRate_Y_Max3Years:
		    case RevenueGrowthRate_Q:
		    case RevenueGrowthRate_Y:
		    case RevenueGrowthRate_QDividedY:
		    case RevenueGrowthRate_Y_Min3Years:
		    case RevenueGrowthRate_Y_Max3Years:
		    case GrossMargin_Q:
		    case GrossMarginGrowthRate_Q:
		    case NetProfitMargin_Q:
		    case NetProfitMarginGrowthRate_Q:
		    case OperatingProfitMargin_Q:
		    case OperatingProfitMarginGrowthRate_Q:
			case ROE:
		    case DividendRate_Q:
		    case DividendRate_Y:
		    case DividendGrowthRate_Q:
		    case DividendGrowthRate_Y:
		    case DividendGrowthRate_QDividedY:
		    case DividendGrowthRate_Y_Min3Years:
			case PayoutRatio:
				return 1;
			default:
				return -1;
			}
		}

		/**
		 * True only for the four Less* constants, whose labels otherwise match those of their
		 * Top500* partners.
		 */
		@Override
		public boolean isFlagged() {			
			switch (this) {
	        case LessVolatility:
	        case LessMarketCap:
	        case LessVolume:
	        case LessTurnoverRate:
	        	return true;
			default:
				return false;
			}
		}
		
		/**
		 * False for ordinals 9–13, 20–23, 37–44 and 53–54, the same ids as the US grayParamIds
		 * list. The US path of addToActionList uses it to set highlight.
		 */
		public boolean isAvailableInFull() {
			int paramId = this.ordinal();
			switch (paramId) {
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					return false;
			}
			
			switch (paramId) {
				case 20:
				case 21:
				case 22:
				case 23:
					return false;
			}
			
			switch (paramId) {
				case 37:
				case 38:
				case 39:
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
					return false;
			}
			
			switch (paramId) {
			case 53: 
			case 54:
				return false; 
	        }
			return true;
		}
		
		/**
		 * Same checks as isAvailableInFull, but 53 and 54 stay available, matching the shorter
		 * non-US gray list.
		 */
		public boolean isAvailableInLite() {
			int paramId = this.ordinal();
			switch (paramId) {
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					return false;
			}

			switch (paramId) {
				case 20:
				case 21:
				case 22:
				case 23:
					return false;
			}

			switch (paramId) {
				case 37:
				case 38:
				case 39:
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
					return false;
			}

			return true;
		}

	}  
}
