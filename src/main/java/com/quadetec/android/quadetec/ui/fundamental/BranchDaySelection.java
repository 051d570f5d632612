/*
 * Lets the user choose a reporting period as either a preset day count (1, 5, 10 or 20) or a
 * custom start/end date range picked on a calendar. The caller names itself through the "from"
 * intent extra, and that name decides both which screen's current period is read in onCreate and
 * where the choice is written when OK is pressed. The day count, range mode and both dates live in
 * static fields, so they survive between visits and carry a previous choice into the next launch.
 * The click and date-change listeners keep the radios, button highlights, caption and date texts
 * consistent while the user edits, and OK writes the result out and finishes.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ResumeAwareActivity;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.ui.util.CalendarView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.Calendar;
import java.util.Date;

public class BranchDaySelection extends ResumeAwareActivity{
	
	/**
	 * Preset day count, shared across instances and kept between launches. It starts at 1 and is
	 * set to 1, 5, 10 or 20 by the preset buttons, or copied from the caller's current selection
	 * in onCreate.
	 */
	public static int days = 1;
	
	/**
	 * True when the custom date range, not the preset count, is the active choice; okClickListener
	 * branches on it.
	 */
	static boolean customRange = false;
	/**
	 * Calendar-style fields: months are zero-based as in Calendar.MONTH, so March is stored as 2.
	 * A startDay of 0 means no date has been set yet in this process.
	 */
	static int startYear, startMonth, startDay;
	static int endYear, endMonth, endDay;
	/**
	 * When true, onCreate hides the whole preset button row.
	 */
	static boolean hideButtons = false;
	
	//本身widget
	MainButton day1Button, day5Button, day10Button, day20Button, okButton;   
	MainButton startDateButton, endDateButton;   
	TextView titleText,daysText,captionText,calendarText;  
	RadioButton dayRadio, customRadio;
	LinearLayout calendarLayout;
	CalendarView calendarView;
	
	Activity activity;
	/**
	 * Extras gathered for the result intent; only the caller branches that call putExtras send
	 * them back.
	 */
	Bundle bundle = new Bundle();
	/**
	 * Caller name from the launching intent; every branch in onCreate and okClickListener compares
	 * it with equals.
	 */
	String from;
	
	/**
	 * Stays true when the intent has no extras; otherwise it takes the "needCalendar" extra, which
	 * reads as false when that key is absent.
	 */
	boolean needCalendar = true;
	/**
	 * Decides which end of the range a calendar tap edits: true for the start date, false for the
	 * end date.
	 */
	boolean selectingStart = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The layout depends on the product flavour, and both layouts must supply every id looked
		// up below, or the casts and listener calls fail.
		super.onCreate(savedInstanceState);
		if(!Quadetec.isTrendProduct())
			setContentView(AppResources.LayoutRes.fundamental_day_selection);
		else
			setContentView(AppResources.LayoutRes.fundamental_day_selection_trendpower);
		activity= this;
		//widget
		day1Button = (MainButton)findViewById(AppResources.IdRes.button01);
		day5Button = (MainButton)findViewById(AppResources.IdRes.button02);
		day10Button = (MainButton)findViewById(AppResources.IdRes.button03);
		day20Button = (MainButton)findViewById(AppResources.IdRes.button04);
		okButton = (MainButton)findViewById(AppResources.IdRes.ok_btn);
		startDateButton = (MainButton)findViewById(AppResources.IdRes.start_date);
		endDateButton = (MainButton)findViewById(AppResources.IdRes.end_date);
		
		titleText=(TextView) findViewById(AppResources.IdRes.textView01);
		daysText=(TextView) findViewById(AppResources.IdRes.textView03);
		captionText=(TextView) findViewById(AppResources.IdRes.textView04);
		calendarText=(TextView) findViewById(AppResources.IdRes.calText);
		
		dayRadio= (RadioButton)findViewById(AppResources.IdRes.radio01);
		customRadio= (RadioButton)findViewById(AppResources.IdRes.radio02);
		
		calendarLayout= (LinearLayout)findViewById(AppResources.IdRes.linearCalendar);
		calendarView = (CalendarView)findViewById(AppResources.IdRes.calendarView1);
		
		day1Button.setOnClickListener(dayClickListener);
		day5Button.setOnClickListener(dayClickListener);
		day10Button.setOnClickListener(dayClickListener);
		day20Button.setOnClickListener(dayClickListener);
		
		
		okButton.setOnClickListener(okClickListener);
		startDateButton.setOnClickListener(dateClickListener);
		endDateButton.setOnClickListener(dateClickListener);
		dayRadio.setOnClickListener(radioClickListener);
		customRadio.setOnClickListener(radioClickListener);
		
		//manipulate calendar view
		int height;
		// Gives the calendar a fixed share of the screen height: 40% on screens up to 800 px tall
		// and 45% above that. For example, 1920 px gives (int)(0.45 * 1920) = 864 px. The trend
		// product replaces this height later in onCreate.
		if(getResources().getDisplayMetrics().heightPixels <= 800){
			height = (int) (0.4 * getResources().getDisplayMetrics().heightPixels);
		}else{
			height = (int) (0.45 * getResources().getDisplayMetrics().heightPixels);
		}
		calendarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		calendarView.setOnDateChangeListener(dateChangeListener);
		
		//default come in
		if(startDay == 0){
			Calendar cal = Calendar.getInstance();
			startYear = cal.get(Calendar.YEAR);
			startMonth = cal.get(Calendar.MONTH);
			startDay = cal.get(Calendar.DATE);
			endYear = cal.get(Calendar.YEAR);
			endMonth = cal.get(Calendar.MONTH);
			endDay = cal.get(Calendar.DATE);
		}
		updateStartText();
		updateEndText();
		
		// Opens the calendar on the stored start date and in start-editing mode, whatever end was
		// being edited on the last visit.
		Calendar cal = Calendar.getInstance();
		boolean wasCustomRange = customRange;
		cal.set(startYear, startMonth, startDay);
		selectingStart = true;
		calendarView.setDate(cal.getTimeInMillis());
		calendarText.setVisibility(View.INVISIBLE);
		
		
		if(!wasCustomRange && customRange){
			customRange = wasCustomRange;
			dayRadio.setChecked(true);
			customRadio.setChecked(false);
			calendarText.setVisibility(View.INVISIBLE);
		}
		
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			from = extras.getString("from");
			needCalendar = extras.getBoolean("needCalendar");
		}

		// Without the calendar only presets can be chosen, so range mode is switched off here; the
		// caller-specific block below can still turn it back on.
		if(needCalendar){
			calendarLayout.setVisibility(View.VISIBLE);
		}else{
			calendarLayout.setVisibility(View.GONE);
			dayRadio.setChecked(true);
			customRadio.setChecked(false);
			customRange = false;
		}

		// Trend-product styling. Any failure while loading the colour-state lists is swallowed, so
		// the buttons just keep their default text colours and the red OK background is still
		// applied.
		if(Quadetec.isTrendProduct()){
			this.findViewById(AppResources.IdRes.linear1).setBackgroundColor(Color.BLACK);
			((View)titleText.getParent()).setBackgroundResource(AppResources.ColorRes.earlylearner_darkred);
			dayRadio.setTextColor(Color.WHITE);

			try{
				ColorStateList rb_fontcolor= androidx.core.content.ContextCompat.getColorStateList(this, AppResources.ColorRes.bargin_button_textcolor);
				day1Button.setTextColor(rb_fontcolor);
				day5Button.setTextColor(rb_fontcolor);
				day10Button.setTextColor(rb_fontcolor);
				day20Button.setTextColor(rb_fontcolor);
				startDateButton.setTextColor(rb_fontcolor);
				endDateButton.setTextColor(rb_fontcolor);
				ColorStateList btn_fontcolor= androidx.core.content.ContextCompat.getColorStateList(this, AppResources.ColorRes.earlylearner_button_textcolor);
				okButton.setTextColor(btn_fontcolor);
			}catch(Exception e){}
			okButton.setBackgroundResource(AppResources.ColorRes.earlylearner_default_red);
		}
		
		// These four callers keep whatever mode and dates are already in the static fields. The
		// other callers below instead load their own stored selection, where getDays() of 0 means
		// a custom range is active.
		if(from.equals("BrokerBranchInOut") 
				|| from.equals("CustomBranchInOut") 
				|| from.equals("BrokerInOut") 
				|| from.equals("MainBargainingChip") ){

		}else if(from.equals("FundamentalBroker_MainPlus")){
			// A zero day count here marks a custom range. The shared days value then falls back to
			// 1, so switching back to presets lands on the 1-day button.
			if(FundamentalBroker.periodUnit.getDays() == 0){
				days = 1;
				dayRadio.setChecked(false);
				customRadio.setChecked(true);
				customRange = true;
				if(Quadetec.isTrendProduct() && selectingStart)
					startDateButton.setSelected(true);
			}else{
				days = FundamentalBroker.periodUnit.getDays();
				dayRadio.setChecked(true);
				customRadio.setChecked(false);
				customRange = false;
			}	
		}else if(from.equals("FundamentalBroker_Main")){
			if(FundamentalFragment.quantity.getDays() == 0){
				days = 1;
				dayRadio.setChecked(false);
				customRadio.setChecked(true);
				customRange = true;
			}else{
				days = FundamentalFragment.quantity.getDays();
				dayRadio.setChecked(true);
				customRadio.setChecked(false);
				customRange = false;
			}	
		}else if(from.equals("MainAnalysis")){
			if(MainAnalysisFragment.periodType.getDays() == 0){
				days = 1;
				dayRadio.setChecked(false);
				customRadio.setChecked(true);
				customRange = true;
				if(Quadetec.isTrendProduct() && selectingStart)
					startDateButton.setSelected(true);
			}else{
				days = MainAnalysisFragment.periodType.getDays();
				dayRadio.setChecked(true);
				customRadio.setChecked(false);
				customRange = false;
			}
		}
		else if(from.equals("MainPrice")){
			if(FundamentalMainPriceFragment.period.getDays() == 0){
				days = 1;
				dayRadio.setChecked(false);
				customRadio.setChecked(true);
				customRange = true;
				if(Quadetec.isTrendProduct() && selectingStart)
					startDateButton.setSelected(true);
			}else{
				days = FundamentalMainPriceFragment.period.getDays();
				dayRadio.setChecked(true);
				customRadio.setChecked(false);
				customRange = false;
			}
		}else if(from.equals("BranchSettingFragment")){
			
		}
		
		// Brings the radios and caption in line with the final customRange after all the
		// caller-specific overrides above.
		if(customRange){
			customRadio.setChecked(true);
			calendarText.setVisibility(View.VISIBLE);
		}else{
			dayRadio.setChecked(true);
			calendarText.setVisibility(View.INVISIBLE);
		}
		
		// In range mode no preset button is highlighted; the date buttons carry the selection
		// instead.
		if(!customRange)
			selectDayButton(days);
		daysText.setText(String.valueOf(days));
		
		if(hideButtons){
			findViewById(AppResources.IdRes.btn_linearlayout).setVisibility(View.GONE);
		}
		// The trend product hides the caption and swaps in a dimension-resource height and top
		// margin for the calendar, overriding the screen-height rule above.
		if(Quadetec.isTrendProduct()){
			calendarText.setVisibility(View.GONE);
			int changedCalendarLayoutHeight = (int)getResources().getDimension(AppResources.DimenRes.fundamental_day_select_calendar_height);
			int calendarMarginTop = (int)getResources().getDimension(AppResources.DimenRes.fundamental_day_select_margin3);
			((LinearLayout.LayoutParams)calendarView.getLayoutParams()).height = changedCalendarLayoutHeight;
			((LinearLayout.LayoutParams)calendarView.getLayoutParams()).setMargins(0,calendarMarginTop,0,0);
			startDateButton.setBackgroundResource(AppResources.DrawableRes.fundamental_broker_button);
			endDateButton.setBackgroundResource(AppResources.DrawableRes.fundamental_broker_button);
		}
		
	}
	
	/**
	 * Maps the tapped preset button to its day count and switches into preset mode. A view that
	 * matches none of the four ids leaves days unchanged but still switches the mode.
	 */
	View.OnClickListener dayClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			if(btn.getId() == day1Button.getId()){
				days = 1;
			}else if(btn.getId() == day5Button.getId()){
				days = 5;
			}else if(btn.getId() == day10Button.getId()){
				days = 10;
			}else if(btn.getId() == day20Button.getId()){
				days = 20;
			}
			dayRadio.setChecked(true);
			customRadio.setChecked(false);
			daysText.setText(String.valueOf(days));
			customRange = false;
			calendarText.setVisibility(View.INVISIBLE);
			
			// Highlights the chosen preset and clears both date-button highlights.
			selectDayButton(days);
		}
	};
	
	/**
	 * Writes the choice back according to the caller and then always finishes. Only the four
	 * branch/broker callers attach the bundle and set a result: code 1 with a "Days" extra for
	 * presets, or code 2 with "start" and "end" extras for a custom range. The other callers only
	 * update static fields on their fragments.
	 */
	View.OnClickListener okClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			
			if(from.equals("BrokerBranchInOut")){
				if(!customRange){
					//九宮格
					bundle.putInt("Days", days);
					// Only 1, 5, 10 and 20 map to a BrokerSelection value; any other count leaves
					// periodUnit as it was.
					if(days == 1){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.ONE;
					}else if(days == 5){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.FIVE;
					}else if(days == 10){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.TEN;
					}else if(days == 20){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.TWENTY;
					}
					Log.d("BranchDaySelection", "day=" + String.valueOf(days));
					// Cleared for a preset and set for a custom range, so FundamentalBroker can
					// tell from this flag which kind of selection was last made here.
					FundamentalBroker.branchListLoaded = false;
					i.putExtras(bundle);
				}else{
					int start;
					int end;
					// Packs a date into one int as bits: year offset from 1960 shifted left 9,
					// month 1-12 shifted left 5, and day 1-31 in the low 5 bits. For example,
					// 2024-03-15 has startYear 2024 and startMonth 2, giving (64 << 9) + (3 << 5)
					// + 15 = 32768 + 96 + 15 = 32879. Because the fields are ordered this way,
					// later dates give larger values.
					int localStartYear  = startYear - 1960;
					int localStartMonth = startMonth + 1;
					int localStartDay = startDay;
					int localEndYear  = endYear - 1960;
					int localEndMonth = endMonth + 1;
					int localEndDay = endDay;
					
					// A day needs at most 5 bits (31) and a month at most 4 bits (12), so the
					// shifts never overlap. A year before 1960 would give a negative offset and a
					// wrong value.
					start = (localStartYear << 9) + (localStartMonth << 5) + localStartDay;
					end = (localEndYear << 9) + (localEndMonth << 5) + localEndDay;
				
					FundamentalBroker.startDate = start;
					FundamentalBroker.endDate = end;
					FundamentalBroker.branchListLoaded = true;
					FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.ZERO;
					bundle.putInt("start", start);
					bundle.putInt("end", end);
					i.putExtras(bundle);
				}		

				if(customRange){
					// The result code tells the caller which extras to read: 2 means
					// "start"/"end", 1 means "Days".
					setResult(2, i);
				}else{
					setResult(1, i);
				}
			}else if(from.equals("CustomBranchInOut")){
				if(!customRange){
					//九宮格					
					bundle.putInt("Days", days);
					if(days == 1){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.ONE;
					}else if(days == 5){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.FIVE;
					}else if(days == 10){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.TEN;
					}else if(days == 20){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.TWENTY;
					}
					Log.d("BranchDaySelection", "day=" + String.valueOf(days));
					FundamentalBroker.branchListLoaded = false;
					i.putExtras(bundle);
				}else{
					int start;
					int end;
					int localStartYear  = startYear - 1960;
					int localStartMonth = startMonth + 1;
					int localStartDay = startDay;
					int localEndYear  = endYear - 1960;
					int localEndMonth = endMonth + 1;
					int localEndDay = endDay;
					
					start = (localStartYear << 9) + (localStartMonth << 5) + localStartDay;
					end = (localEndYear << 9) + (localEndMonth << 5) + localEndDay;
				
					FundamentalBroker.startDate = start;
					FundamentalBroker.endDate = end;
					FundamentalBroker.branchListLoaded = true;
					FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.ZERO;
					bundle.putInt("start", start);
					bundle.putInt("end", end);
					i.putExtras(bundle);
				}		
				
				if(customRange){
					setResult(2, i);
				}else{
					setResult(1, i);
				}
			}else if(from.equals("BrokerInOut")){
				// Unlike the other broker callers, this branch sends only the day count and does
				// not change FundamentalBroker.periodUnit.
				if(!customRange){
					//九宮格
					bundle.putInt("Days", days);
					Log.d("BranchDaySelection", "day=" + String.valueOf(days));
					FundamentalBroker.branchListLoaded = false;
					i.putExtras(bundle);
				}else{
					int start;
					int end;
					int localStartYear  = startYear - 1960;
					int localStartMonth = startMonth + 1;
					int localStartDay = startDay;
					int localEndYear  = endYear - 1960;
					int localEndMonth = endMonth + 1;
					int localEndDay = endDay;
					
					start = (localStartYear << 9) + (localStartMonth << 5) + localStartDay;
					end = (localEndYear << 9) + (localEndMonth << 5) + localEndDay;
				
					FundamentalBroker.startDate = start;
					FundamentalBroker.endDate = end;
					FundamentalBroker.branchListLoaded = true;
					FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.ZERO;
					bundle.putInt("start", start);
					bundle.putInt("end", end);
					i.putExtras(bundle);
				}		

				if(customRange){
					setResult(2, i);
				}else{
					setResult(1, i);
				}
			}else if(from.equals("MainBargainingChip")){
				if(!customRange){
					//九宮格
					bundle.putInt("Days", days);
					if(days==1){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.ONE;
					}else if(days==5){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.FIVE;
					}else if(days==10){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.TEN;
					}else if(days==20){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.TWENTY;
					}
					FundamentalBroker.branchListLoaded = false;
					i.putExtras(bundle);
				}else{
					int start;
					int end;
					int localStartYear  = startYear - 1960;
					int localStartMonth = startMonth + 1;
					int localStartDay = startDay;
					int localEndYear  = endYear - 1960;
					int localEndMonth = endMonth + 1;
					int localEndDay = endDay;
					
					start = (localStartYear << 9) + (localStartMonth << 5) + localStartDay;
					end = (localEndYear << 9) + (localEndMonth << 5) + localEndDay;
				
					FundamentalBroker.startDate = start;
					FundamentalBroker.endDate = end;
					FundamentalBroker.branchListLoaded = true;
					FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.ZERO;
					bundle.putInt("start", start);
					bundle.putInt("end", end);
					i.putExtras(bundle);
				}		

				if(customRange){
					setResult(2, i);
				}else{
					setResult(1, i);
				}
			}else if(from.equals("FundamentalBroker_MainPlus")){
				// Here the chosen period goes only into FundamentalBroker's static fields; this
				// intent gets no result or extras.
				if(!customRange){
					if(days==1){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.ONE;
					}else if(days==5){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.FIVE;
					}else if(days==10){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.TEN;
					}else if(days==20){
						FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.TWENTY;
					}
					FundamentalBroker.branchListLoaded = false;
					bundle.putString("Location", "3:5");
				}else{
					int start;
					int end;
					int localStartYear  = startYear  - 1960;
					int localStartMonth = startMonth + 1;
					int localStartDay   = startDay;
					
					int localEndYear  = endYear  - 1960;
					int localEndMonth = endMonth + 1;
					int localEndDay   = endDay;
					
					start = (localStartYear << 9) + (localStartMonth << 5) + localStartDay;
					end   = (localEndYear << 9) + (localEndMonth << 5) + localEndDay;
							
					
					// ZERO marks a custom range, matching the getDays() == 0 test that onCreate
					// uses when this caller comes back.
					FundamentalBroker.periodUnit = FinancialStatements.BrokerSelection.ZERO;
					FundamentalBroker.startDate = start;
					FundamentalBroker.endDate = end;
					FundamentalBroker.branchListLoaded = true;
					
					bundle.putString("Location", "3:3");
				}
			}else if(from.equals("FundamentalBroker_Main")){
				// Only a preset is stored for this caller; in range mode
				// FundamentalFragment.quantity is left unchanged.
				if(!customRange){
					if(days==1){
						FundamentalFragment.quantity = FinancialStatements.BrokerSelection.ONE;
					}else if(days==5){
						FundamentalFragment.quantity = FinancialStatements.BrokerSelection.FIVE;
					}else if(days==10){
						FundamentalFragment.quantity = FinancialStatements.BrokerSelection.TEN;
					}else if(days==20){
						FundamentalFragment.quantity = FinancialStatements.BrokerSelection.TWENTY;
					}
					bundle.putString("Location", "3:3");
				}
			}else if(from.equals("MainAnalysis")){
				if(!customRange){
					if(days==1){
						MainAnalysisFragment.periodType = FinancialStatements.BrokerSelection.ONE;
					}else if(days==5){
						MainAnalysisFragment.periodType = FinancialStatements.BrokerSelection.FIVE;
					}else if(days==10){
						MainAnalysisFragment.periodType = FinancialStatements.BrokerSelection.TEN;
					}else if(days==20){
						MainAnalysisFragment.periodType = FinancialStatements.BrokerSelection.TWENTY;
					}
					bundle.putString("Location", "3:6");
				}else{
					int start;
					int end;
					int localStartYear  = startYear  - 1960;
					int localStartMonth = startMonth + 1;
					int localStartDay   = startDay;
					
					int localEndYear  = endYear  - 1960;
					int localEndMonth = endMonth + 1;
					int localEndDay   = endDay;
					
					start = (localStartYear << 9) + (localStartMonth << 5) + localStartDay;
					end   = (localEndYear << 9) + (localEndMonth << 5) + localEndDay;
							
					// The packed start and end dates are stored in pageGroup and pageSlot, with
					// periodType set to ZERO to mark range mode.
					MainAnalysisFragment.periodType = FinancialStatements.BrokerSelection.ZERO;
					MainAnalysisFragment.pageGroup = start;
					MainAnalysisFragment.pageSlot = end;
					bundle.putString("Location", "3:6");
				}
			}else if(from.equals("MainPrice")){
				if(!customRange){
					if(days==1){
						FundamentalMainPriceFragment.period = FinancialStatements.BrokerSelection.ONE;
					}else if(days==5){
						FundamentalMainPriceFragment.period = FinancialStatements.BrokerSelection.FIVE;
					}else if(days==10){
						FundamentalMainPriceFragment.period = FinancialStatements.BrokerSelection.TEN;
					}else if(days==20){
						FundamentalMainPriceFragment.period = FinancialStatements.BrokerSelection.TWENTY;
					}
					bundle.putString("Location", "3:9");
				}else{
					int start;
					int end;
					int localStartYear  = startYear  - 1960;
					int localStartMonth = startMonth + 1;
					int localStartDay   = startDay;
					
					int localEndYear  = endYear  - 1960;
					int localEndMonth = endMonth + 1;
					int localEndDay   = endDay;
					
					start = (localStartYear << 9) + (localStartMonth << 5) + localStartDay;
					end   = (localEndYear << 9) + (localEndMonth << 5) + localEndDay;
							
					// The packed start and end dates are stored in savedFlag and tabState, with
					// period set to ZERO to mark range mode.
					FundamentalMainPriceFragment.period = FinancialStatements.BrokerSelection.ZERO;
					FundamentalMainPriceFragment.savedFlag = start;
					FundamentalMainPriceFragment.tabState = end;
					bundle.putString("Location", "3:3");
				}
			}else if(from.equals("BranchSettingFragment")){
				
			}
			// Runs for every caller, including ones that matched no branch, so OK always closes
			// the screen.
			finish();	
		}
	};
	
	/**
	 * Switches into range mode and points the calendar at the end being edited. Choosing the start
	 * button also resets the end date to today, so a new range always runs from the chosen start
	 * up to the current day unless the end is then edited.
	 */
	View.OnClickListener dateClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();
			
			Button btn = (Button) v;
			
			if(btn.getId() == startDateButton.getId()){
				selectingStart = true;
				customRange= true;
				calendarText.setText(getResources().getString(AppResources.StringRes.startText));
				// Calendar.set takes the zero-based month stored in the static fields, so no
				// conversion is needed.
				cal.set(startYear, startMonth, startDay);
				calendarView.setDate(cal.getTimeInMillis());
				//change the color
				if(Quadetec.isTrendProduct()){
					startDateButton.setSelected(true);
					endDateButton.setSelected(false);
				}
				
				Calendar cal2 = Calendar.getInstance();
				int year2 = cal2.get(Calendar.YEAR);
				int month2 = cal2.get(Calendar.MONTH);
				int day2 = cal2.get(Calendar.DATE);
				endYear = year2;
				endMonth = month2;
				endDay = day2;
				updateEndText();
			}else if(btn.getId() == endDateButton.getId()){
				selectingStart = false;
				customRange= true;
				calendarText.setText(getResources().getString(AppResources.StringRes.endText));
				cal.set(endYear, endMonth, endDay);
				calendarView.setDate(cal.getTimeInMillis());
				//change the color
				if(Quadetec.isTrendProduct()){
					endDateButton.setSelected(true);
					startDateButton.setSelected(false);
				}
			}
			dayRadio.setChecked(false);
			customRadio.setChecked(true);
			calendarText.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Switching to the day radio brings back the highlight for the current preset. Switching to
	 * custom moves the calendar to the start date without changing selectingStart.
	 */
	View.OnClickListener radioClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			RadioButton btn = (RadioButton) v;
			if(btn.getId() == dayRadio.getId()){
				customRange = false;
				customRadio.setChecked(false);
				calendarText.setVisibility(View.INVISIBLE);
				selectDayButton(days);
			}else if(btn.getId() == customRadio.getId()){
				customRange = true;
				dayRadio.setChecked(false);
				calendarText.setVisibility(View.VISIBLE);
				Calendar cal = Calendar.getInstance();
				cal.set(startYear, startMonth, startDay);
				calendarView.setDate(cal.getTimeInMillis());
			}
		}
	};
	
	/**
	 * Checks every tapped date against the range before accepting it. A rejected tap puts the
	 * calendar back on the old date of the end being edited, shows a warning and returns without
	 * storing anything.
	 */
	CalendarView.DateChangeListener dateChangeListener = new CalendarView.DateChangeListener(){
		@Override
		public void onDateChanged(CalendarView view, int year, int month, int dayOfMonth) {
			Date date = new Date();
			
			dayRadio.setChecked(false);
			customRadio.setChecked(true);
			customRange= true;
			calendarText.setVisibility(View.VISIBLE);
			if(selectingStart){
				startDateButton.setSelected(true);	
			}else{
				endDateButton.setSelected(true);
			}
			
			Calendar cal = Calendar.getInstance();
			int nowYear = cal.get(Calendar.YEAR);
			int nowMonth = cal.get(Calendar.MONTH);
			int nowDay = cal.get(Calendar.DATE);
			
			int endN;
			// Turns a date into a sortable number, year*10000 + month*100 + day, with a zero-based
			// month. For example, 2024-03-15 gives 2024*10000 + 2*100 + 15 = 20240215. Month and
			// day are both below 100, so comparing these numbers follows calendar order.
			int term = year*10000+month*100+dayOfMonth;
			
			endN = endYear*10000+endMonth*100+endDay;
			// A start date later than the current end date is rejected.
			if(term > endN && selectingStart){
				// The day is set to 1 before the year and month change, so a current day such as
				// the 31st cannot roll the date into the following month when the target month is
				// shorter. The real day is set last.
				date.setDate(1);
				date.setYear(startYear-1900);
				date.setMonth(startMonth);
				date.setDate(startDay);
				view.setDate(date.getTime());
				ToastHelper.showToast(Quadetec.appContext(), getResources().getString(AppResources.StringRes.warning1));
				return;
			}
			// Only the trend product also rejects an end date later than today.
			if(Quadetec.isTrendProduct()){
				endN = nowYear*10000+nowMonth*100+nowDay;
				if(endN < term && !selectingStart){
					date.setDate(1);
					date.setYear(endYear-1900);
					date.setMonth(endMonth);
					date.setDate(endDay);
					view.setDate(date.getTime());
					ToastHelper.showToast(Quadetec.appContext(), getResources().getString(AppResources.StringRes.warning4));	
					return;
				}
			}
			// An end date earlier than the start date is rejected. A date equal to the other end
			// passes every check, so a one-day range is allowed.
			endN = startYear*10000+startMonth*100+startDay;
			if(endN > term && !selectingStart){
				date.setDate(1);
				date.setYear(endYear-1900);
				date.setMonth(endMonth);
				date.setDate(endDay);
				view.setDate(date.getTime());
				ToastHelper.showToast(Quadetec.appContext(), getResources().getString(AppResources.StringRes.warning2));
				return;
			}else{
				if(selectingStart){
					startYear = year;
					startMonth = month;
					startDay = dayOfMonth;
					updateStartText();
				}else{
					endYear = year;
					endMonth = month;
					endDay = dayOfMonth;
					updateEndText();
				}
			}
				
		}
	};
	
	/**
	 * Shows the start date as yyyy/MM/dd, adding one to the zero-based month and zero-padding
	 * month and day. For example, startMonth 2 and startDay 5 in 2024 give "2024/03/05".
	 */
	private void updateStartText(){
		if(startMonth+1 < 10 && startDay >= 10)
			startDateButton.setText(startYear+"/0"+(startMonth+1)+"/"+startDay);
		else if(startDay < 10 &&  startMonth+1 >= 10)
			startDateButton.setText(startYear+"/"+(startMonth+1)+"/0"+startDay);
		else if(startMonth+1 < 10 && startDay < 10)
			startDateButton.setText(startYear+"/0"+(startMonth+1)+"/0"+startDay);
		else
			startDateButton.setText(startYear+"/"+(startMonth+1)+"/"+startDay);
	}
	
	/**
	 * Shows the end date in the same padded yyyy/MM/dd form as updateStartText.
	 */
	private void updateEndText(){
		if(endMonth+1 < 10 && endDay >= 10)
			endDateButton.setText(endYear+"/0"+(endMonth+1)+"/"+endDay);
		else if(endMonth+1 >= 10 &&  endDay < 10)
			endDateButton.setText(endYear+"/"+(endMonth+1)+"/0"+endDay);
		else if(endMonth+1 < 10 && endDay < 10)
			endDateButton.setText(endYear+"/0"+(endMonth+1)+"/0"+endDay);
		else
			endDateButton.setText(endYear+"/"+(endMonth+1)+"/"+endDay);
	}
	
	/**
	 * Highlights exactly one preset button and clears the two date buttons. A value other than 1,
	 * 5, 10 or 20 changes no highlight at all.
	 */
	private void selectDayButton(int i){
		
		if(i == 1){
			day1Button.setSelected(true);
			day5Button.setSelected(false);
			day10Button.setSelected(false);
			day20Button.setSelected(false);
			startDateButton.setSelected(false);
			endDateButton.setSelected(false);
		}else if(i == 5){
			day1Button.setSelected(false);
			day5Button.setSelected(true);
			day10Button.setSelected(false);
			day20Button.setSelected(false);
			startDateButton.setSelected(false);
			endDateButton.setSelected(false);
		}else if(i == 10){
			day1Button.setSelected(false);
			day5Button.setSelected(false);
			day10Button.setSelected(true);
			day20Button.setSelected(false);
			startDateButton.setSelected(false);
			endDateButton.setSelected(false);
		}else if(i == 20){
			day1Button.setSelected(false);
			day5Button.setSelected(false);
			day10Button.setSelected(false);
			day20Button.setSelected(true);
			startDateButton.setSelected(false);
			endDateButton.setSelected(false);
		}
	}
	
	/**
	 * Closes this screen as soon as any activity it started returns, whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	
	private void showOnlineHelp(){
		
	}
	 
	/**
	 * Returning false lets the framework carry on its normal handling of the menu item after the
	 * help check.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getTitle().equals(getResources().getString(AppResources.StringRes.online_helper_on))){
			showOnlineHelp();
		}
		return false;
	}
}
