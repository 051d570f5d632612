/*
 * Lets the user reshape one candlestick item on a touch chart, either by dragging on it or by
 * tapping one of twelve preset images. The fragment arguments supply the item, and the host
 * activity's intent supplies the stock id and K-day, which select the price scale and stored
 * settings from CandlestickData. The period is kept in the static
 * CandlestickAllEditerActivty.periodIndex, which other screens share; the period button cycles it
 * and redraws. CandlestickData is initialized in onResume and released in onPause, so refreshes
 * expect to run while the fragment is resumed. Chart touches and applied presets set the shared
 * deleted flag.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData.CandlestickItem;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData.CandlestickShape;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SmallButton;
import com.quadetec.android.q98.R;

public class CandlestickEditorFragment extends Fragment {
	
	Activity activity;
	
	boolean pending = false;
	TextView titleText;
	MainButton settingButton;
	SmallButton periodButton;
	
	ChartFrame chartFrame;
	LinearLayout chartContainer;
	HorizontalScrollView scrollView;

	ChartValue chartValue;
	int gridLineCount = 8;
	int gridDivisions = 4;
	int gridPadding = 7;
	int gridSpacing = 5;
	float offset = 0.0f;
	float gridStep;
	
	LinearLayout presetContainer;
	/**
	 * Image for each preset slot, where slot i applies klinePeriods[i]. When Quadetec.isUsMarket()
	 * is true, images 1 to 8 are swapped in pairs (1 with 2, 3 with 4, and so on). So slot 0 shows
	 * kline_2 but still applies SHAPE_1, while slots 8 to 11 match in both orders.
	 */
	int[] klineImageIds = 
		( Quadetec.isUsMarket() ) ?		
			new int[] { R.drawable.kline_2,
						R.drawable.kline_1,
						R.drawable.kline_4,
						R.drawable.kline_3,
						R.drawable.kline_6,
						R.drawable.kline_5,
						R.drawable.kline_8,
						R.drawable.kline_7,
						R.drawable.kline_9,
						R.drawable.kline_10,
						R.drawable.kline_11,
						R.drawable.kline_12 }	
		:
			new int[] { R.drawable.kline_1,
						R.drawable.kline_2,
						R.drawable.kline_3,
						R.drawable.kline_4,
						R.drawable.kline_5,
						R.drawable.kline_6,
						R.drawable.kline_7,
						R.drawable.kline_8,
						R.drawable.kline_9,
						R.drawable.kline_10,
						R.drawable.kline_11,
						R.drawable.kline_12 };
						
						
	/**
	 * Shape applied by each preset slot, index-aligned with klineImageIds; both arrays need at
	 * least twelve entries because addPresetButtons loops over exactly 12.
	 */
	CandlestickData.CandlestickShape[] klinePeriods = new CandlestickData.CandlestickShape[] {
			CandlestickShape.SHAPE_1,
			CandlestickShape.SHAPE_2,
			CandlestickShape.SHAPE_3,
			CandlestickShape.SHAPE_4,
			CandlestickShape.SHAPE_5,
			CandlestickShape.SHAPE_6,
			CandlestickShape.SHAPE_7,
			CandlestickShape.SHAPE_8,
			CandlestickShape.SHAPE_9,
			CandlestickShape.SHAPE_10,
			CandlestickShape.SHAPE_11,
			CandlestickShape.SHAPE_12
	};

	CandlestickData candlestickData;
	CandlestickEditor editorView;
	
	int kDay;
	int stockId;
	CandlestickItem candlestickItem;
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null){
        	// The item is edited in place by the presets and the editor view; without arguments it
        	// stays null and the chart shows only its axis.
        	candlestickItem = (CandlestickItem) args.get("candlestickItem");
        }
    }
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.candlestickeditercotrolfragment, null);
    }
    
    private View findView(int id) {
    	return getView().findViewById(id);
    }
    
   
    
    /**
     * Set once the views are wired, so the first onResume waits 100 ms before drawing; later
     * resumes redraw at once.
     */
    boolean initialized = false;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	activity = getActivity();
    	
    	// Missing extras leave stockId and kDay at 0.
    	Bundle bundle = activity.getIntent().getExtras();
    	if (bundle != null) {
    		stockId = bundle.getInt("Id");
    		kDay = bundle.getInt("Kday");
    	}
    	
    	// Setup UI references.
    	titleText = (TextView)findView(R.id.tv_name);
    	settingButton = (MainButton)findView(R.id.imageView1);
    	chartFrame = (ChartFrame)findView(R.id.mChartFrame);
    	chartContainer = (LinearLayout)findView(R.id.linearLayout);
    	// Kept hidden until the first delayed refresh has drawn the chart, so the editor is not
    	// shown before its bounds are set.
    	chartContainer.setVisibility(View.INVISIBLE);
    	scrollView = (HorizontalScrollView)findView(R.id.horizontalScrollView1);
    	chartValue = (ChartValue)findView(R.id.view1);
    	periodButton = (SmallButton)findView(R.id.Period);
    	presetContainer = (LinearLayout)findView(R.id.container);
    	
    	candlestickData = new CandlestickData(activity);
    	
    	LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editorView = new CandlestickEditor(activity);
        editorView.setEditeMode(true);
        chartContainer.addView(editorView.getView(), lp);
        
        chartContainer.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                 // Any touch on the chart sets the shared deleted flag, even one that is ignored
                 // below.
                 CandlestickAllEditerActivty.deleted= true;
				// ACTION_MASK strips the pointer index bits, so a second finger's
				// ACTION_POINTER_DOWN matches as well; up, cancel and other events return false
				// and never reach the editor.
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE
					|| action == MotionEvent.ACTION_POINTER_DOWN) {
				} else {
					return false;
				}
				
				// handle all pointers.
				int pc = event.getPointerCount();
				// With several fingers the editor gets one call per pointer index; two fingers
				// give handleTouch(event, 0) and then handleTouch(event, 1).
				if (pc > 1) {
					for (int i = 0; i < event.getPointerCount(); i++) {
						editorView.handleTouch(event, i);
					}
				} else {
					editorView.handleTouch(event, 0);
				}
				
				return true;
			}
		});
        
        settingButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The range screen receives the same stock id and K-day under the keys sn and
				// datetype.
				Bundle bundle = new Bundle();
				bundle.putInt("sn", stockId);
				bundle.putInt("datetype", kDay);
				Intent i = new Intent();
				i.putExtras(bundle);
				i.setClass(activity, CandlestickRangeSetting.class);
				activity.startActivity(i);
			}
		});

        addPresetButtons();
        
        chartValue.setOnClickListener(new PeriodToggleListener());
        
		initialized = true;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Must run before refreshChart reads prices and settings; onPause releases it again.
    	candlestickData.initialize(activity);

		if (initialized) {
			initialized = false;
			refreshDelayed(100);	
		}
		else {
			refreshDelayed(0);
		}
    }

    @Override
    public void onPause() {
    	super.onPause();
    	
    	candlestickData.release();
    }
    
    /**
     * The period label and title update at once, while the redraw is posted through a Handler on
     * the calling thread; that runnable also reveals the chart container.
     */
    public void refreshDelayed(int delay) {
    	updatePeriod(CandlestickAllEditerActivty.periodIndex);
    	
    	Handler h = new Handler();
    	h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshChart();		
				chartFrame.invalidate();
				chartContainer.setVisibility(View.VISIBLE);
			}
		}, delay);
    } 
        
    public void updatePeriod(int p) {
    	// Values other than 0, 1 and 2 leave the button text unchanged, but the title is always
    	// rebuilt.
    	switch (p) {
    	case 0:
    		periodButton.setText(getResources().getString(R.string.daily_chart));
    		break;    		
    	case 1:
    		periodButton.setText(getResources().getString(R.string.weekly_chart));
    		break;    		
    	case 2:
    		periodButton.setText(getResources().getString(R.string.monthly_chart));
    		break;
    	}
    	titleText.setText(buildPeriodTitle(activity, kDay));
    }
    
	/**
	 * The vertical scale is symmetric around offset 0, with a half-height equal to the stock's
	 * price for the current period, so a price of 12.5 gives a range from 12.5 down to -12.5. The
	 * axis is set before the null check so it is drawn even without an item. chartValue takes
	 * (top, middle, bottom), while editorView.setBounds takes (middle, top, bottom).
	 */
	public void refreshChart() {
		offset = 0;
		gridStep = candlestickData.getPrices(stockId)[CandlestickAllEditerActivty.periodIndex];
		
		chartValue.setRange(offset + gridStep, offset, offset - gridStep);
		chartFrame.setGridParams(3, offset + gridStep, offset - gridStep, offset);
		
		if (candlestickItem == null) {
			return;
		}
		
		CandlestickItem item = candlestickItem;
		
		editorView.setSetting(candlestickData.getSettings(stockId,kDay));
		editorView.setBounds(offset, offset + gridStep, offset - gridStep);
		editorView.setItem(item);
	}
	
	/**
	 * Picks the title template for kday 0 to 6 and replaces the literal word Period with the
	 * current period's name; any other kday yields an empty string. periodIndex is used as an
	 * index into the candlestick_period array, so it must stay within that array's length.
	 */
	static public String buildPeriodTitle(Context context, int kday) {
		
		String[] periodNames = context.getResources().getStringArray(R.array.candlestick_period);

		Resources res = context.getResources();
    	switch (kday) {
    	case 0:
		    return res.getString(R.string.Kline_today).replace("Period", periodNames[CandlestickAllEditerActivty.periodIndex]);
    	case 1:
		    return res.getString(R.string.Kline_t1).replace("Period", periodNames[CandlestickAllEditerActivty.periodIndex]);
    	case 2:
		    return res.getString(R.string.Kline_t2).replace("Period", periodNames[CandlestickAllEditerActivty.periodIndex]);
    	case 3:
		    return res.getString(R.string.Kline_t3).replace("Period", periodNames[CandlestickAllEditerActivty.periodIndex]);
    	case 4:
		    return res.getString(R.string.Kline_t4).replace("Period", periodNames[CandlestickAllEditerActivty.periodIndex]);
    	case 5:
		    return res.getString(R.string.Kline_t5).replace("Period", periodNames[CandlestickAllEditerActivty.periodIndex]);
    	case 6:
		    return res.getString(R.string.Kline_t6).replace("Period", periodNames[CandlestickAllEditerActivty.periodIndex]);
    	default:
    		return "";
    	}
	}
    
	// Cycles daily -> weekly -> monthly.
	public class PeriodToggleListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Wraps after index 2, so the order is 0, 1, 2, 0; it relabels and redraws directly
			// rather than through refreshDelayed.
			if (CandlestickAllEditerActivty.periodIndex < 2) {
				CandlestickAllEditerActivty.periodIndex++;
			} else {
				CandlestickAllEditerActivty.periodIndex = 0;
			}
			updatePeriod(CandlestickAllEditerActivty.periodIndex);
			refreshChart();
		}
		
	}
	
	public void addPresetButtons() {
		// Each preset image gets a fixed width and fills the strip's height; the loop index is
		// stored as the view tag so the click listener can find its shape.
		int width = (int) getResources().getDimension(R.dimen.q98_candlestick_preset_item_width);
		LayoutParams lp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		
    	for (int i = 0; i < 12; i++) {
    		ImageView imageView = new ImageView(activity);
    		imageView.setScaleType(ScaleType.CENTER_INSIDE);
    		imageView.setImageResource(klineImageIds[i]);
    		imageView.setTag(i);
    		imageView.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    			    
    				// Presets do nothing when no item was passed in.
    				if (  candlestickItem == null) {
    					return;
    				}
    				CandlestickAllEditerActivty.deleted = true;  
    				int index = Integer.valueOf(v.getTag().toString());
    				
    				// The shape's two X offsets become high and low and its two Y offsets become
    				// open and close, overwriting whatever the user dragged.
    				candlestickItem.setHigh(klinePeriods[index].getOffsetX1());
    				candlestickItem.setLow(klinePeriods[index].getOffsetX2());
    				candlestickItem.setOpen(klinePeriods[index].getOffsetY1());
    				candlestickItem.setClose(klinePeriods[index].getOffsetY2());
    				
    				editorView.setItem(candlestickItem);
    			}
    		});
    		presetContainer.addView(imageView, lp);
    	}
    }
}
