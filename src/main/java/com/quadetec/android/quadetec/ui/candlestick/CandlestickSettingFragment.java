/*
 * Shows a read-only drawing of the candlestick item passed in the arguments, with four value
 * labels linked to it by pointer lines and five buttons that hold the item's settings. The
 * settings array comes from CandlestickData for the stock id and K-day in the host intent. Each
 * button shows its chosen option and, for most options, a percentage computed from the item's
 * scaled prices. Tapping a button opens a single-choice dialog; the pick is checked by
 * hasConflict, stored in settings, saved through saveOffset and then redrawn. Work that depends on
 * layout is posted to run later so label sizes and positions can be read.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData.CandlestickItem;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreenerCriteria;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

import java.text.DecimalFormat;

public class CandlestickSettingFragment extends Fragment {
	Activity activity;
	LinearLayout  bodyContainer;
	LinearLayout layoutContainer;
	ChartFrame chartFrame;
	CandlestickEditor settingView;
	/**
	 * Labels whose window positions anchor the pointer lines; label i takes colors[i].
	 */
	TextView[] valueViews = new TextView[4];
	/**
	 * One button per settings index 0 to 4; each button's tag holds that index.
	 */
	FakeSpinnerButton[] spinnerButtons = new FakeSpinnerButton[5];
	float currentPrice;
	int[] settings;
	TitleBar titleBar;
	TextView titleText;
	String[] choices1;
	String[] choices2;
	/**
	 * Up to two decimals without trailing zeros, so 1.50 shows as 1.5.
	 */
	DecimalFormat formatter = new DecimalFormat("0.##");
	float offset = 0;
	
	int kDay;
	int stockId;
	CandlestickData candlestickData;
    CandlestickItem candlestickItem;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.candlestickeditermsgfragment, null);
	}
    
    public View findView(int id) {
    	return getView().findViewById(id);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Bundle args = getArguments();
        if(args!=null){
        	candlestickItem = (CandlestickItem) args.get("candlestickItem");
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	activity = getActivity();
    	
    	Bundle bundle = activity.getIntent().getExtras();
    	if (bundle != null) {
    		stockId = bundle.getInt("Id");
    		kDay = bundle.getInt("Kday");
    	}
    	
    	// Setup UI references.    	
    	bodyContainer = (LinearLayout)findView(R.id.body);
    	chartFrame = (ChartFrame)findView(R.id.mChartFrame);
    	
    	valueViews[0] = (TextView)findView(R.id.textview1);
    	valueViews[1] = (TextView)findView(R.id.textview2);
    	valueViews[2] = (TextView)findView(R.id.textview3);
    	valueViews[3] = (TextView)findView(R.id.textview4);
    	
    	spinnerButtons[0] = (FakeSpinnerButton)findView(R.id.FakeSpinnerButton1);
    	spinnerButtons[1] = (FakeSpinnerButton)findView(R.id.FakeSpinnerButton2);
    	spinnerButtons[2] = (FakeSpinnerButton)findView(R.id.FakeSpinnerButton3);
    	spinnerButtons[3] = (FakeSpinnerButton)findView(R.id.FakeSpinnerButton4);
    	spinnerButtons[4] = (FakeSpinnerButton)findView(R.id.FakeSpinnerButton5);
    	choices1 = getResources().getStringArray(R.array.candlestick_setArray1);
    	choices2 = getResources().getStringArray(R.array.candlestick_setArray2);
    	layoutContainer = (LinearLayout)findView(R.id.ll1);
    	titleBar = (TitleBar)findView(R.id.titlebar);
    	titleText = (TextView)findView(R.id.tv_title);
    	
    	titleText.setText(CandlestickEditorFragment.buildPeriodTitle(activity, kDay));
    	
    	for (int i = 0; i < spinnerButtons.length; i++) {
    		spinnerButtons[i].setTag(i);
    		spinnerButtons[i].setOnClickListener(new SettingClickListener());
    	}
    	chartFrame.setMode(ChartFrame.DrawMode.PointerLine);
    	
	    candlestickData = new CandlestickData(activity);
		settings = candlestickData.getSettings(stockId, kDay);
		
		// Settings index 2 holds the body direction: 0 when close is at least open and 1
		// otherwise, while a stored 2 is kept. Any other stored value is replaced by the item's
		// own direction, so the item must have been passed in.
		if (settings[2] != 2) {
			settings[2] = (candlestickItem.getClose() >= candlestickItem.getOpen())  ? 0 : 1;
		}
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        settingView = new CandlestickEditor(activity);
        // Edit mode off, so this editor only draws the item.
        settingView.setEditeMode(false);
        bodyContainer.addView(settingView.getView(), lp);
    }
        
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// refresh chart and buttons
    	refreshDelayed(true);
    }

    @Override
    public void onPause() {
    	super.onPause();
    }
    
    public void refreshDelayed(boolean resized) {
		// The body stays hidden until the posted runnable has drawn the chart and updated the
		// buttons. Even with zero delay, the runnable runs after the current message, so
		// refreshChart reads label heights and positions later than onResume.
		bodyContainer.setVisibility(View.INVISIBLE);
		Handler h = new Handler();
    	h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The price for the current period sets the half-height of the vertical scale and
				// is the divisor scale passed to scaleValue in calcRatio.
				currentPrice = candlestickData.getPrices(stockId)[CandlestickAllEditerActivty.periodIndex];
		    	refreshChart();
		    	updateButtons();
		    	bodyContainer.setVisibility(View.VISIBLE);
			}
		}, 0);
    } 
    
	public void refreshChart() {
		offset = 0;
		CandlestickItem item = candlestickItem;
		// Without an item nothing is drawn and the labels keep their colors.
		if (item == null) {
			return;
		}
		settingView.setSetting(settings);
		settingView.setBounds(offset, offset + currentPrice, offset - currentPrice);
		
		Point[] points = new Point[8];
		int[] colors = new int[4];
		// setItemWithPoints receives the arrays for chart points and label colors; slots 1, 3, 5
		// and 7 are then set below from the labels.
		settingView.setItemWithPoints(item, points, colors);
		
		int[] chartLoc = new int[2];
		int[] layoutLoc = new int[2];
		layoutContainer.getLocationInWindow(layoutLoc);
		
		// Anchor points sit just left of each value label, at its vertical center.
		int diff = valueViews[0].getHeight() / 2;
		// x is the label's window left edge minus a tenth of its height, and y is its top relative
		// to layoutContainer plus half its height. A label of height 40 at window (300, 520), with
		// the container top at 400, gives (296, 140). Only y is made relative to the container.
		int diff2 = valueViews[0].getHeight() / 10;
		valueViews[0].getLocationInWindow(chartLoc);
		points[1] = new Point();
		points[1].x = chartLoc[0] - diff2;
		points[1].y = chartLoc[1] - layoutLoc[1] + diff;
		
		valueViews[1].getLocationInWindow(chartLoc);
		points[3] = new Point();
		points[3].x = chartLoc[0] - diff2;
		points[3].y = chartLoc[1] - layoutLoc[1] + diff;
		
		// Slot 5 takes the fourth label and slot 7 the third, while the colors below stay in label
		// order.
		valueViews[3].getLocationInWindow(chartLoc);
		points[5] = new Point();
		points[5].x = chartLoc[0] - diff2;
		points[5].y = chartLoc[1] - layoutLoc[1] + diff;
		
		valueViews[2].getLocationInWindow(chartLoc);
		points[7] = new Point();
		points[7].x = chartLoc[0] - diff2;
		points[7].y = chartLoc[1] - layoutLoc[1] + diff;
		
		
		chartFrame.setPoints(points, colors);		
		
		valueViews[0].setTextColor(colors[0]);
		valueViews[1].setTextColor(colors[1]);
		valueViews[2].setTextColor(colors[2]);
		valueViews[3].setTextColor(colors[3]);
	}
	
	public void updateButtons() {
		spinnerButtons[0].setText(formatLabel(0, settings[0], calcRatio(0)));
		spinnerButtons[1].setText(formatLabel(1, settings[1], calcRatio(1)));
		spinnerButtons[2].setText(formatLabel(2, settings[2], calcRatio(2)));
		spinnerButtons[3].setText(formatLabel(3, settings[3], calcRatio(3)));
		spinnerButtons[4].setText(formatLabel(4, settings[4], calcRatio(4)));
	}
	
	/**
	 * Returns one setting's measure in scaleValue units: 0 is the upper shadow (high minus the top
	 * of the body), 1 the body size, 2 the signed body close minus open, 3 the lower shadow
	 * (bottom of the body minus low) and 4 the close. With open 2, close 5, high 7 and low 1 this
	 * gives 2, 3, 3, 1 and 5. An unknown index gives 0.
	 */
	private float calcRatio(int index) {
		float open = EquationScreenerCriteria.scaleValue(candlestickItem.getOpen(), currentPrice);
		float close = EquationScreenerCriteria.scaleValue(candlestickItem.getClose(), currentPrice);
		float high = EquationScreenerCriteria.scaleValue(candlestickItem.getHigh(), currentPrice);
		float low = EquationScreenerCriteria.scaleValue(candlestickItem.getLow(), currentPrice);
		float ratio = 0;
		
		switch(index) {
		case 0:
			ratio = (close >= open) ? (high - close) : high - open; 
			break;
		case 1:
			ratio = (close >= open) ? close - open : open - close;
			break;
		case 2:
			ratio = close - open;
			break;
		case 3:
			ratio = (close >= open) ? (open - low) : close - low;
			break;
		case 4:
			ratio = close;
			break;
		}
		
		return ratio;
	}
	
	/**
	 * Index 2 shows only choices2[opt]. For other indices, when opt is below 3 the label is
	 * choices1[opt], a space, the ratio rounded to two decimals and a percent sign, so opt 1 with
	 * ratio 1.236 gives choices1[1] 1.24%. When opt is 3 or more the label is only choices1[3], or
	 * choices1[4] for index 4.
	 */
	private String formatLabel(int index, int opt, float ratio) {
		String[] choices = ( index != 2 ) ? choices1 : choices2;
		
		return ( index != 2 ) ? 
				( ( opt < 3) ?  choices[opt] + " " 
						+ formatter.format( Math.round( (ratio) * 100) / 100f) 
						+ "%" : ((index != 4) ? choices[3] : choices[4] ) )
			 : choices[opt];
	}
	
	private void showChoiceDialog(final int index) {
		String[] temp = null;
		String[] choices = null;
		
		// Buttons other than index 2 offer four choices whose positions match the stored values 0
		// to 3. Position 3 is labeled choices1[4] for index 4 and choices1[3] otherwise, matching
		// formatLabel. Index 2 offers all of choices2.
		if (index != 2 ) { 
			if ( index == 4 ) {
				temp = new String[4];	
				temp[0] = choices1[0];
				temp[1] = choices1[1];
				temp[2] = choices1[2];
				temp[3] = choices1[4];
			}
			else {				
				temp = new String[4];	
				temp[0] = choices1[0];
				temp[1] = choices1[1];
				temp[2] = choices1[2];
				temp[3] = choices1[3];				
			}
				choices = temp; 
		}
		else {
			choices = choices2;
		}
		
		final int mSelected = settings[index]; 
		final AlertDialogHelper dialogHelper = new AlertDialogHelper(activity); 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice, choices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView)view.findViewById(android.R.id.text1);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.q98_dialog_list_text_size));
				textView.setGravity(Gravity.CENTER);
				return view;
			}
		};

		dialogHelper.createAdapterDialog(adapter, mSelected,
				null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selected) {
						// Picking the current value only closes the dialog.
						if (selected != settings[index]) {
							// A rejected pick shows a tip and leaves settings and storage
							// unchanged.
							if (hasConflict(index, selected)) {
								ToastHelper.showToastRes(activity,
										R.string.Kline_setting_tip_notempty);
								dialog.cancel();
								return;
							}
							
							settings[index] = selected;
							// Saved at once per index, so the stored settings match the array used
							// for drawing.
							candlestickData.saveOffset(stockId, kDay, index,
									selected);
							
							// For the direction setting, open and close are swapped when the item
							// points the other way: choice 0 needs close at least open, choice 1
							// needs close below open, and choice 2 leaves the item as it is. For
							// example, open 5 and close 3 with choice 0 become open 3 and close 5.
							if (index == 2) {
								float close = candlestickItem.getClose();
								float open = candlestickItem.getOpen();
								if (close < open && selected == 0) {
									candlestickItem.setClose(open);
									candlestickItem.setOpen(close);
								}
								else if (close >= open && selected == 1) {
									candlestickItem.setClose(open);
									candlestickItem.setOpen(close);
								}
							}
							refreshChart();
							updateButtons();
						}
						dialog.cancel();
					}
				});
	}
	
	/**
	 * True only when, with selected applied at index, every slot holds its special value: 3 for
	 * slots 0, 1, 3 and 4, and 2 for slot 2. The first slot that differs returns false. For
	 * example, settings {3, 3, 2, 3, 0} with index 4 and selected 3 returns true, so the change is
	 * refused. Slots past 4 match no case, and an empty array returns false.
	 */
	public boolean hasConflict(int index, int selected) {
		boolean containPointer = false;
		
		for (int i = 0; i < settings.length; i++) {
			switch (i) {
			case 0:
			case 1:
			case 3:
			case 4:
				if (i != index) {
					if (settings[i] == 3) {
						containPointer = true;
					}
					else {
						return false;
					}
				} else {
					if (selected == 3) {
						containPointer = true;
					}
					else {
						return false;
					}
				}
				break;
			case 2:
				if (i != index) {
					if (settings[i] == 2) {
						containPointer = true;
					}
					else {
						return false;
					}
				} else {
					if (selected == 2) {
						containPointer = true;
					}
					else {
						return false;
					}
				}
				break;
			}
		}
		
		return containPointer;
	}
	
	private class SettingClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag set in onActivityCreated is the button's settings index.
			int index = (Integer)v.getTag();
			showChoiceDialog(index);
		}
		
	}
}
