/*
 * Lets the user edit three period values (the day, week and month fields) for one candlestick
 * pattern, named by the "Id" extra, and saves them when the back key is pressed. onCreate reads
 * the stored values from CandlestickData and fills the fields through loadValues. It also attaches
 * watchers that forward each edit to updateValue with period index 0, 1 or 2. Pressing back runs
 * validateAndSave, which either keeps the screen open with a toast or writes the changes and
 * finishes. The CandlestickData instance is opened in onResume and released in onPause.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

public class CandleStickFlatTrendActivity extends ParentActivity {
	TextView dayLabel;
	TextView weekLabel;
	TextView monthLabel;
	
	EditText dayInput;
	EditText weekInput;
	EditText monthInput;
	
	/**
	 * Pattern id from the "Id" extra; dayValue, weekValue and monthValue hold the stored values
	 * for period indexes 0, 1 and 2 and are the baseline validateAndSave compares against. Without
	 * extras all four stay 0.
	 */
	int candlestickId;
	int dayValue;
	int weekValue;
	int monthValue;
	
	CandlestickData data;
	
	/**
	 * Upper bound for each period value; validateAndSave accepts 1 through maxValue inclusive.
	 */
	public final int maxValue = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.candlestick_flattrendset);
		
		// 取得週期資訊
		Bundle bundle= this.getIntent().getExtras();
		
		data = new CandlestickData(this);
		
		if(bundle != null)
		{
			candlestickId = bundle.getInt("Id");
			dayValue = data.getSize(candlestickId, 0);
			weekValue = data.getSize(candlestickId, 1);
			monthValue = data.getSize(candlestickId, 2);
		}
		
    dayLabel=(TextView) findViewById(AppResources.IdRes.tv_day);
    weekLabel=(TextView) findViewById(AppResources.IdRes.tv_week);
    monthLabel=(TextView) findViewById(AppResources.IdRes.tv_month);
    
    dayInput=(EditText)findViewById(AppResources.IdRes.et_day);
    weekInput=(EditText)findViewById(AppResources.IdRes.et_week);
    monthInput=(EditText)findViewById(AppResources.IdRes.et_month);
    
    dayInput.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String input = dayInput.getText().toString();
			
			// An empty field passes a fixed fallback of 5 to updateValue instead of parsing; the
			// month watcher uses 10.
			if (input.length() > 0) {
				int value = Integer.valueOf(input);
				updateValue(0, value);
				
			} else {
				updateValue(0, 5);
			}
		}
	});
    
    weekInput.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String input = weekInput.getText().toString();
			
			if (input.length() > 0) {
				int value = Integer.valueOf(input);
				updateValue(1, value);
				
			} else {
				updateValue(1, 5);
			}
		}
	});
    
    monthInput.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String input = monthInput.getText().toString();
			
			if (input.length() > 0) {
				int value = Integer.valueOf(input);
				updateValue(2, value);
				
			} else {
				updateValue(2, 10);
			}
		}
	});
    
    // Runs after the watchers are attached, so each setText in loadValues also fires
    // afterTextChanged for its field.
    loadValues();
    
    // Puts the cursor after the loaded text so typing appends to it.
    dayInput.setSelection(dayInput.getText().length());
    weekInput.setSelection(weekInput.getText().length());
    monthInput.setSelection(monthInput.getText().length());
    
    // Swaps which of two label views is shown when Quadetec.isUsMarket() is true.
    if(Quadetec.isUsMarket()){
			findViewById(AppResources.IdRes.textView6).setVisibility(View.GONE);
			findViewById(AppResources.IdRes.TextView05).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		data.initialize(this);
		dayLabel.requestLayout();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		data.release();
	}
	
	public void updateValue(int index, int value) {
	}
	
	/**
	 * Parses a field's text to an int and returns -1 for an empty string; validateAndSave rejects
	 * empty fields first, so -1 is not reached from there.
	 */
	public int addToActionList(String date) {
		if (date.length() > 0) {
			return Integer.valueOf(date);
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns -1 when a field is empty or out of range, with a toast and focus moved to that
	 * field. Returns 0 when all three match the loaded values, and 1 after storing changes. The
	 * unchanged check runs before the range checks, so a loaded value outside 1..maxValue still
	 * returns 0. Example: day 150, week 5 → day fails the range check, its text becomes "100" and
	 * -1 is returned; week is not checked in that call.
	 */
	public int validateAndSave() {
		if (dayInput.length() == 0) {
			ToastHelper.showToast(this, this.getResources().getString(AppResources.StringRes.kline_tip_empty));
			dayInput.requestFocus();
			return -1;
			
		} else if (weekInput.length() == 0) {
			ToastHelper.showToast(this, this.getResources().getString(AppResources.StringRes.kline_tip_empty));
			weekInput.requestFocus();
			return -1;
			
		} else if (monthInput.length() == 0) {
			ToastHelper.showToast(this, this.getResources().getString(AppResources.StringRes.kline_tip_empty));
			monthInput.requestFocus();
			return -1;
		}
		
		int newDay = addToActionList(dayInput.getText().toString());
		int newWeek = addToActionList(weekInput.getText().toString());
		int newMonth = addToActionList(monthInput.getText().toString());
		
		if (newDay == dayValue && newWeek == weekValue && newMonth == monthValue) {
			return 0;
			
		} else if (newDay > maxValue || newDay < 1) {
			ToastHelper.showToast(this, this.getResources().getString(AppResources.StringRes.kline_tip_maxrange));
			dayInput.setText(String.valueOf(maxValue));
			dayInput.requestFocus();
			return -1;
			
		} else if (newWeek > maxValue || newWeek < 1) {
			ToastHelper.showToast(this, this.getResources().getString(AppResources.StringRes.kline_tip_maxrange));
			weekInput.setText(String.valueOf(maxValue));
			weekInput.requestFocus();
			return -1;
			
		} else if (newMonth > maxValue || newMonth < 1) {
			ToastHelper.showToast(this, this.getResources().getString(AppResources.StringRes.kline_tip_maxrange));
			monthInput.setText(String.valueOf(maxValue));
			monthInput.requestFocus();
			return -1;
			
		} else {
			// Only periods whose value changed are passed to data.deleteSearch, with the new value
			// and period index 0, 1 or 2.
			if (newDay != dayValue) data.deleteSearch(candlestickId, 0, newDay);
			if (newWeek != weekValue) data.deleteSearch(candlestickId, 1, newWeek);
			if (newMonth != monthValue) data.deleteSearch(candlestickId, 2, newMonth);
			
			return 1;
		}
	}
	
	/**
	 * Writes the stored values into the fields and pushes them to updateValue; the setText calls
	 * also trigger the watchers, so updateValue runs twice per field.
	 */
	public void loadValues() {
		dayInput.setText(String.valueOf(dayValue));
		weekInput.setText(String.valueOf(weekValue));
		monthInput.setText(String.valueOf(monthValue));
		
		updateValue(0, dayValue);
		updateValue(1, weekValue);
		updateValue(2, monthValue);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// For the back key super.onKeyDown is not called, so the activity closes only through
		// finish() when validateAndSave returns 0 or 1; on -1 it stays open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			int ret = validateAndSave();
			
			if (ret == -1) {
				return false;
			} else if (ret == 0) {
				finish();
				return false;
			} else {
				finish();
				return false;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
