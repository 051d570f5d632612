/*
 * Edits a stored candlestick pattern of up to seven items plus one of three trend-line choices,
 * and writes the result back through CandlestickData. onCreate loads the pattern's name, trend
 * type, item list and three day counts, puts each item into a static slot by its type, and builds
 * seven read-only editor panels. refreshChart lays those static items end to end to scale the
 * panels and the value axis. Taps on a panel open the single-item editor, long taps delete an
 * item, and the Edit, Skip and Done buttons switch between the chart view and the trend-line
 * picker. The static deleted and modified flags, together with a changed name, decide whether
 * store or back must write items, layout, alerts and screener keys before the activity finishes.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.PatternScreener;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.SmallButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CandlestickAllEditerActivty extends ParentActivity {
	
	/**
	 * Track store, opened in onResume and closed in onPause; its tracks for this pattern are
	 * removed whenever items are saved or the pattern is cleared.
	 */
	TrackManager patternStore;
	/**
	 * Items as loaded for patternId; onCreate uses them to fill the static slots, and refreshChart
	 * checks them for null.
	 */
	CandlestickData.CandlestickItem [] items ;
	Context context;
	SecondFloorButton editButton,skipButton,doneButton,storeButton;
	EditText nameInput ;
	ImageButton deleteButton;
	TextView upText,downText,midText;
	TextView minText1,minText2,minText3,maxText1,maxText2,maxText3;
	/**
	 * Id of the pattern being edited, taken from the "Id" extra; ids below 100 count as the user's
	 * own collection when names are checked and when alert and screener keys are mapped.
	 */
	int patternId;
	/**
	 * Name as last loaded or saved; it is compared with the input to decide whether the name
	 * changed.
	 */
	String originalName;
	LinearLayout chartContainer;
	CandlestickEditor panel0,panel1,panel2,panel3,panel4,panel5,panel6;
	CandlestickData data;
	ChartFrame chartFrame;
	ChartValue chartValue;
	RelativeLayout editArea;
	TableRow trendlineArea;
	ImageView upArrow,downArrow,midArrow,trendlineImage;
	/**
	 * Index into the price array from CandlestickData.getPrices: 0 daily, 1 weekly, 2 monthly, as
	 * showPeriod labels them; it is static, so it outlives this instance and onCreate resets it to
	 * 0.
	 */
	public static int periodIndex ;
	/**
	 * Static unsaved-change flags: deleted is set by item deletion and by opening the single-item
	 * editor, and modified by changing the trend-line choice; the save paths write items only when
	 * one of them is true and clear both afterwards.
	 */
	public static boolean deleted ,modified;
	int cachedValue1 =-1 ,cachedValue2 =-1,cachedValue3 =-1,cachedValue4  = -1;
	/**
	 * Static copies of the seven items, keyed by item type 0 to 6; onCreate assigns only the types
	 * present in the loaded list, so a slot whose type is missing keeps its earlier value, and a
	 * null slot stops refreshChart from drawing.
	 */
	public static CandlestickData.CandlestickItem patternItem0 ,patternItem1,patternItem2,
	patternItem3,patternItem4,patternItem5,patternItem6;
	SeekBar upSeekBar,downSeekBar,midSeekBar;
	/**
	 * selectedSlot is the committed trend-line choice (0, 1, 2, or -1 for none) and focusSlot is
	 * the row highlighted in the picker; confirmEdit copies focusSlot into selectedSlot.
	 */
	int selectedSlot,focusSlot;
	boolean changed=false;
	/**
	 * Three overlays for the trend-line rows; selectMode hides the overlay of the chosen row and
	 * shows the others, and a tap on a visible overlay selects its row.
	 */
	View [] coverViews;
	MainButton setButton;
	SmallButton periodButton;	
	/**
	 * Plain and highlighted arrow icons, indexed by trend-line row 0 to 2 and used by selectMode.
	 */
	int [] trendlineIcons = new int[]{ R.drawable.icon_trendline1,R.drawable.icon_trendline2,R.drawable.icon_trendline3 };
	int [] trendlineSelectedIcons = new int[]{R.drawable.icon_trendline1_selected,R.drawable.icon_trendline2_selected,R.drawable.icon_trendline3_selected};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.candlestick_all_editer);
		this.context = this;		
		// periodIndex is static, so each new editor starts on the daily chart.
		periodIndex = 0 ;
		nameInput = (EditText)findViewById(R.id.et_name) ;
		deleteButton = (ImageButton)findViewById(R.id.imageView1);
		chartContainer = (LinearLayout)findViewById(R.id.linearLayout);
		chartFrame = (ChartFrame)findViewById(R.id.mChartFrame);
		chartValue = (ChartValue)findViewById(R.id.view1);
		trendlineArea = (TableRow)findViewById(R.id.trendline_area);
		// Starts in chart mode: the trend-line picker is gone and the edit area stays invisible
		// until the delayed refresh in onResume shows it.
		trendlineArea.setVisibility(View.GONE);
		editArea = (RelativeLayout)findViewById(R.id.edite_area);
		editArea.setVisibility(View.INVISIBLE);
		editButton = (SecondFloorButton)findViewById(R.id.button1);
		skipButton = (SecondFloorButton)findViewById(R.id.bt_skip);
		doneButton = (SecondFloorButton)findViewById(R.id.bt_done);
		upArrow = (ImageView)findViewById(R.id.iv_up);
		downArrow = (ImageView)findViewById(R.id.iv_down);
		midArrow = (ImageView)findViewById(R.id.iv_mid);
		upSeekBar = (SeekBar)findViewById(R.id.sb_up);
		downSeekBar = (SeekBar)findViewById(R.id.sb_down);
		midSeekBar = (SeekBar)findViewById(R.id.sb_mid);
		upText = (TextView)findViewById(R.id.tv_up);
		downText = (TextView)findViewById(R.id.tv_down);
		midText = (TextView)findViewById(R.id.tv_mid);
		minText1 = (TextView)findViewById(R.id.tv_min1);
		minText2 = (TextView)findViewById(R.id.tv_min2);
		minText3 = (TextView)findViewById(R.id.tv_min3);
		maxText1 = (TextView)findViewById(R.id.tv_max1);
		maxText2 = (TextView)findViewById(R.id.tv_max2);
		maxText3 = (TextView)findViewById(R.id.tv_max3);
		storeButton = (SecondFloorButton)findViewById(R.id.store);
		
		coverViews = new View[3];
		coverViews[0] = findViewById(R.id.cover1);
		coverViews[1] = findViewById(R.id.cover2);
		coverViews[2] = findViewById(R.id.cover3);
		
		// Each overlay tap moves the focus to its row before selectMode redraws the highlight, so
		// a later Done commits that row.
		coverViews[0].setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {                 
						focusSlot =0;
						selectMode(0);
					}
				});
		
		coverViews[1].setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {                 
						focusSlot =1;
						selectMode(1);
					}
			});
		
		coverViews[2].setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {                 
						focusSlot =2;
						selectMode(2);
						
					}
			});
		
		
		setButton = (MainButton)findViewById(R.id.bt_set);
			
		periodButton = (SmallButton)findViewById(R.id.Period);
		patternStore = new TrackManager(this);
		chartFrame.init(this);
		data = new CandlestickData(this);
		
		Bundle extras = getIntent().getExtras();
		// Names are capped at 15 characters when Quadetec.allowsLongNames() is true, otherwise at
		// 10.
		nameInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Quadetec.allowsLongNames() ? 15 : 10 )});
		
		// Without extras patternId stays 0 and originalName stays null, while later name
		// comparisons call originalName.equals, so the editor expects to be started with an "Id"
		// extra.
		if (extras != null) {
			patternId = extras.getInt("Id");
			originalName = data.getName(patternId);
			nameInput.setText(originalName);
			nameInput.setSelection(originalName.length());
			
		} 
		
		// Each panel gets weight 1 and the trend-line image weight 2, so with seven panels the
		// image takes 2/9 of the row width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		LinearLayout.LayoutParams extraParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
		trendlineImage = new ImageView(this);
		trendlineImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		trendlineImage.setImageResource(R.drawable.trendline1);
		
		panel0 =createPanel(0);
		panel1 =createPanel(1);
		panel2 =createPanel(2);
		panel3 =createPanel(3);
		panel4 =createPanel(4);
		panel5 =createPanel(5);
		panel6 =createPanel(6);

		// The image is added first, then panels 6 down to 0, so item 6 is leftmost and item 0
		// rightmost; refreshChart walks the items in this same left-to-right order when it stacks
		// closes.
		chartContainer.addView(trendlineImage,extraParams);
		chartContainer.addView(panel6.getView(), layoutParams);
		chartContainer.addView(panel5.getView(), layoutParams);
		chartContainer.addView(panel4.getView(), layoutParams);
		chartContainer.addView(panel3.getView(), layoutParams);
		chartContainer.addView(panel2.getView(), layoutParams);
		chartContainer.addView(panel1.getView(), layoutParams);
		chartContainer.addView(panel0.getView(), layoutParams);
		
		
		// Tap and long tap go on the inner candlestick view whose tag createPanel set to the panel
		// index; the listeners read that tag back to know which item was hit.
		panel0.getView().findViewById(R.id.candlestick_view_4).setOnClickListener(new ItemClickListener());
		panel1.getView().findViewById(R.id.candlestick_view_4).setOnClickListener(new ItemClickListener());
		panel2.getView().findViewById(R.id.candlestick_view_4).setOnClickListener(new ItemClickListener());
		panel3.getView().findViewById(R.id.candlestick_view_4).setOnClickListener(new ItemClickListener());
		panel4.getView().findViewById(R.id.candlestick_view_4).setOnClickListener(new ItemClickListener());
		panel5.getView().findViewById(R.id.candlestick_view_4).setOnClickListener(new ItemClickListener());
		panel6.getView().findViewById(R.id.candlestick_view_4).setOnClickListener(new ItemClickListener());
		panel0.getView().findViewById(R.id.candlestick_view_4).setOnLongClickListener(new ItemLongClickListener());
		panel1.getView().findViewById(R.id.candlestick_view_4).setOnLongClickListener(new ItemLongClickListener());
		panel2.getView().findViewById(R.id.candlestick_view_4).setOnLongClickListener(new ItemLongClickListener());
		panel3.getView().findViewById(R.id.candlestick_view_4).setOnLongClickListener(new ItemLongClickListener());
		panel4.getView().findViewById(R.id.candlestick_view_4).setOnLongClickListener(new ItemLongClickListener());
		panel5.getView().findViewById(R.id.candlestick_view_4).setOnLongClickListener(new ItemLongClickListener());
		panel6.getView().findViewById(R.id.candlestick_view_4).setOnLongClickListener(new ItemLongClickListener());
		
	
		// Edit switches to the trend-line picker: it hides the edit area and the delete button and
		// locks the name until Done or Skip enables it again.
		editButton.setOnClickListener(new View.OnClickListener() { 
	    	 @Override
	         public void onClick(View v) {
	    		editArea.setVisibility(View.INVISIBLE);
	    		trendlineArea.setVisibility(View.VISIBLE);
	    		deleteButton.setVisibility(View.GONE);
		     	nameInput.setEnabled(false);
	    		selectMode(focusSlot);
	    		
	    	 } 
	     });
		
		// getType returns -1 when no trend line is chosen.
		selectedSlot = data.getType(patternId);
		items = data.getItems(patternId);
		
		// Items are placed by their own type, not by list position, so an item of type 3 lands in
		// patternItem3 wherever it sits in the list.
		for (int i = 0; i < items.length; i++ ) {
			switch( items[i].getType() ) {
			case 0:
				patternItem0 = items[i];
				break;
			case 1 :
				patternItem1 = items[i];
				break;
			case 2 :
				patternItem2 = items[i];
				break;
			case 3 :
				patternItem3 = items[i];
				break;
			case 4 :
				patternItem4 = items[i];
				break;
			case 5 :
				patternItem5 = items[i];
				break;
			case 6 :
				patternItem6 = items[i];
				break;
			}
		}
		
		chartFrame.setGridParams(1,0,0,0);
		// Reset here because these flags are static and may still hold values from an earlier
		// editor.
		deleted = false;
		modified = false;
		deleteButton.setOnClickListener(new DeleteButtonListener());
		
		upSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
		downSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
		midSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
		upArrow.setOnClickListener(new ModeSelectListener());
		downArrow.setOnClickListener(new ModeSelectListener());
		midArrow.setOnClickListener(new ModeSelectListener());
		
		skipButton.setOnClickListener(new BottomButtonListener());
		doneButton.setOnClickListener(new BottomButtonListener());
		
		// With no trend line chosen, the picker opens on row 0.
		if( selectedSlot == -1 )
			focusSlot = 0;
		else
			focusSlot = selectedSlot;
		
		// Stored day counts per trend-line row; a seek bar at 0 stands for a count of 5, so a
		// stored 8 becomes progress 3, and save adds the 5 back.
		int upCount = data.getLevel(patternId , 0);
		int downCount  = data.getLevel(patternId, 1);
		int midCount  = data.getLevel(patternId, 2);
		setCountLabel(0,upCount);
		setCountLabel(1,downCount);
		setCountLabel(2,midCount);
		upSeekBar.setProgress(upCount-5);
		downSeekBar.setProgress(downCount-5);
		midSeekBar.setProgress(midCount-5);
		selectMode(focusSlot);
		
		
		 // Set opens the flat-trend screen for the same pattern and then focuses row 2 here, so
		 // the middle row is highlighted on return.
		 setButton.setOnClickListener(new View.OnClickListener() { 
	    	 @Override
	         public void onClick(View v) {  
	    		 
	    		 Intent intent = new Intent();
	   	      	 intent.putExtra("Id", patternId);
	   	         intent.setClass(CandlestickAllEditerActivty.this,CandleStickFlatTrendActivity.class); 
	   	         context.startActivity(intent);   	           	        
	    		 
	    		 focusSlot = 2 ;
	    		 selectMode(focusSlot);   		 
	    					    		 
	    	 } 
	     });
		
		chartValue.setOnClickListener(new PeriodCycleListener());
		
		showTip();
		
		
		// Store with no trend line and every panel flagged empty only shows a tip; save refuses
		// the same all-empty case when a trend line is chosen, so this button never stores an
		// all-empty pattern.
		storeButton.setOnClickListener(new View.OnClickListener() { 
	    	 @Override
	         public void onClick(View v) {  	    					    		 
	    		 
	    		if( selectedSlot == -1 && isAllFilled() ) {
	    			ToastHelper.showToastRes(context, R.string.diy_pattern_tip_role2);
	    			return;
	    		}	    		
	    		
	    		// Saves only when an item changed, the trend line changed, or the name differs
	    		// from the one in the data; otherwise the tap does nothing.
	    		if( ( modified || deleted || 
							!nameInput.getText().toString().equals( data.getName( patternId ) ) ) ) {
	    			
				
	    			save(patternId);
	    		
				}	    					    		 
	    	 } 
	     });
		
	}
	
	
	/**
	 * Builds a read-only panel and tags its candlestick view with the index, so click listeners
	 * can map a view back to its item.
	 */
	public CandlestickEditor createPanel ( int index ) { 
		 CandlestickEditor panel = new CandlestickEditor(this);
		 panel.setEditeMode(false);
		 panel.getView().findViewById(R.id.candlestick_view_4).setTag(index);	
		 
		 return panel;
	}



	/**
	 * Reopens the stores released in onPause and redraws from the static item slots each time the
	 * screen comes back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		data.initialize(this);
		patternStore.openDatabase(this);
		showPeriod(periodIndex);	
		
		
		trendlineArea.requestFocus();
	    setTrendlineIcon(trendlineImage,selectedSlot);
	    Handler trendlineHandler = new Handler();
		// The redraw and the edit-area visibility run 100 ms later on the main thread; the edit
		// area is shown only while the picker is not visible, so the chart controls stay hidden if
		// the picker is open.
		trendlineHandler.postDelayed(new Runnable() {
		    @Override
		    public void run() {	    	
		    	
		    	refreshChart();
		    	if( trendlineArea.getVisibility() != View.VISIBLE )
		    		editArea.setVisibility(View.VISIBLE);
		    	else
		    		editArea.setVisibility(View.INVISIBLE);
		    	
		    }
		}, 100);
		
	}
	
	/**
	 * Releases both stores opened in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		data.release();
		patternStore.closeDatabase();		
	}
	
	/**
	 * Labels the period button for index 0, 1 or 2; any other index leaves the label unchanged.
	 */
	public void showPeriod( int index ) { 
		
		switch( index ) { 
		
		case 0 : 
			
			periodButton.setText(getResources().getString(R.string.daily_chart));
			
			break;
			
		case 1 : 
			
			periodButton.setText(getResources().getString(R.string.weekly_chart));
			
			break;
			
		case 2 : 
			
			periodButton.setText(getResources().getString(R.string.monthly_chart));
			
			break;
			
		}
		
	}
	
	/**
	 * Starts at 5, but refreshChart overwrites it with the period price on every call before
	 * reading it.
	 */
	private float minSpacing = 5;
	
	/**
	 * Scales all seven panels and the value axis from the static items. Each non-empty item is
	 * stacked on the running sum of earlier closes, and the largest absolute high or low reached
	 * becomes one shared vertical bound.
	 */
	public void refreshChart() {
		
		// Nothing is drawn until every slot holds an item.
		if( items == null || patternItem0 == null || patternItem1== null || patternItem2 == null || patternItem3 == null 
				|| patternItem4 == null || patternItem5 == null || patternItem6 == null )
				
			return;
		
		// Price for the selected period; it is also copied into minSpacing, so the lower limit
		// below scales with it.
		float minY = data.getPrices(patternId)[periodIndex];
		minSpacing = minY;
		// Counts the non-empty items; zero means there is nothing to scale.
		int noData = 0;
		float base1 = 0;
		float base2 = 0;
		float base3 = 0;
		float base4 = 0;
		float base5 = 0;
		float base6 = 0;
		float base7 = 0;
		float currentBase = 0;
		float maxEstimate = 0;
		
		// Walks from item 6 to item 0, the left-to-right order of the row. Example: item 6 with
		// high 3, low -1, close 2 gives base7 0, maxEstimate 3 and a running base of 2; item 5
		// with high 1, low -4, close -1 then gets base6 2, its extremes are 3 and 2, maxEstimate
		// stays 3, and the running base drops to 1.
		for( int i = 6 ; i >=0 ; i -- ) {
		
			switch( i ) {
			
			case 0 :
				
				if( ! patternItem0.isEmpty() ) {
					noData ++ ;
					base1 = currentBase;
					// Both branches give the same result because absolute values are never
					// negative; either way maxEstimate ends as the largest extreme seen so far.
					if( maxEstimate == 0 ) {
						maxEstimate = Math.max(Math.abs(patternItem0.getHigh() + currentBase) , Math.abs(patternItem0.getLow() + currentBase ));
						
					}
					else {
						float temp = Math.max(Math.abs(patternItem0.getHigh() + currentBase ) , Math.abs(patternItem0.getLow() + currentBase));
						if( temp > maxEstimate )
							maxEstimate = temp; 						
					}
					// The close is an offset from this item's base, so the next item to the right
					// starts where this one closed.
					currentBase += patternItem0.getClose();
					
				}			
				
				break;
			
			case 1 : 
				
				if( ! patternItem1.isEmpty() ) {
					noData ++ ;
					base2 = currentBase;
					if( maxEstimate == 0 ) {
						maxEstimate = Math.max(Math.abs(patternItem1.getHigh() + currentBase) , Math.abs(patternItem1.getLow() + currentBase));
						
					}
					else {
						float temp = Math.max(Math.abs(patternItem1.getHigh() + currentBase) , Math.abs(patternItem1.getLow() + currentBase));
						if( temp > maxEstimate )
							maxEstimate = temp; 						
					}
					currentBase += patternItem1.getClose();
					
				}
										
				break;
			
			case 2 : 
				
				if( ! patternItem2.isEmpty() ) {
					noData ++ ;
					base3 = currentBase;
					if( maxEstimate == 0 ) {
						maxEstimate = Math.max(Math.abs(patternItem2.getHigh()+ currentBase) , Math.abs(patternItem2.getLow() + currentBase));
						
					}
					else {
						float temp = Math.max(Math.abs(patternItem2.getHigh() + currentBase) , Math.abs(patternItem2.getLow() + currentBase));
						if( temp > maxEstimate )
							maxEstimate = temp; 						
					}
					currentBase += patternItem2.getClose();
					
				}		
				
				break;
				
			case 3 : 
				
				if( ! patternItem3.isEmpty() ) {
					noData ++ ;
					base4 = currentBase;
					if( maxEstimate == 0 ) {
						maxEstimate = Math.max(Math.abs(patternItem3.getHigh() + currentBase) , Math.abs(patternItem3.getLow() + currentBase));
						
					}
					else {
						float temp = Math.max(Math.abs(patternItem3.getHigh() + currentBase) , Math.abs(patternItem3.getLow() + currentBase));
						if( temp > maxEstimate )
							maxEstimate = temp; 						
					}
					currentBase += patternItem3.getClose();
					
				}					
				
				break;
				
			case 4 : 
				
				if( ! patternItem4.isEmpty() ) {
					noData ++ ;
					base5 = currentBase;
					if( maxEstimate == 0 ) {
						maxEstimate = Math.max(Math.abs(patternItem4.getHigh() + currentBase) , Math.abs(patternItem4.getLow() + currentBase));
						
					}
					else {
						float temp = Math.max(Math.abs(patternItem4.getHigh() + currentBase) , Math.abs(patternItem4.getLow() + currentBase));
						if( temp > maxEstimate )
							maxEstimate = temp; 						
					}
					currentBase += patternItem4.getClose();
					
				}					
				
				break;

			case 5 : 
				
				if( ! patternItem5.isEmpty() ) {
					noData ++ ;
					base6 = currentBase;
					if( maxEstimate == 0 ) {
						maxEstimate = Math.max(Math.abs(patternItem5.getHigh() + currentBase) , Math.abs(patternItem5.getLow() + currentBase));
						
					}
					else {
						float temp = Math.max(Math.abs(patternItem5.getHigh() + currentBase) , Math.abs(patternItem5.getLow() + currentBase));
						if( temp > maxEstimate )
							maxEstimate = temp; 						
					}
					currentBase += patternItem5.getClose();
					
				}					
				
				break;
				
			case 6 : 
				
				if( ! patternItem6.isEmpty() ) {
					noData ++ ;
					base7 = currentBase;
					if( maxEstimate == 0 ) {
						maxEstimate = Math.max(Math.abs(patternItem6.getHigh() + currentBase) , Math.abs(patternItem6.getLow() + currentBase));
						
					}
					else {
						float temp = Math.max(Math.abs(patternItem6.getHigh() + currentBase) , Math.abs(patternItem6.getLow() + currentBase));
						if( temp > maxEstimate )
							maxEstimate = temp; 						
					}
					currentBase += patternItem6.getClose();
					
				}					
				
				break;				
			
			}			
		}		
		
		// With every item empty, each panel gets base 0 and the period price as its range, and the
		// axis spans from plus to minus that price.
		if( noData == 0 ) {
			
			panel0.setItemWithRange(patternItem0,base1,minY);
			panel1.setItemWithRange(patternItem1,base2,minY);
			panel2.setItemWithRange(patternItem2,base3,minY);
			panel3.setItemWithRange(patternItem3,base4,minY);
			panel4.setItemWithRange(patternItem4,base5,minY);
			panel5.setItemWithRange(patternItem5,base6,minY);
			panel6.setItemWithRange(patternItem6,base7,minY);
			chartValue.setRange(minY,0,0-minY);
			return;
		}
		
		// Rounds the bound to one decimal, so 3.46 becomes 3.5; Locale.US fixes the '.' separator
		// so Float.valueOf can parse the text back.
		DecimalFormat valueFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)); 
		maxEstimate = Float.valueOf(valueFormat.format(maxEstimate));
		// The axis is symmetric: the lower bound is the negated upper bound.
		float minYN  = 0-maxEstimate;	
		// Price per panel unit, with ten units across the period price; the axis labels below
		// multiply panel bounds by it.
		float perLength = minY/10;
		
		// never show a range smaller than the period's minimum spacing
		if( maxEstimate * perLength < minSpacing ) {
			
			// Because minSpacing equals minY here, the bound becomes 10 units whenever the scaled
			// bound is below the period price. Example: minY 2 gives perLength 0.2; a bound of 3.5
			// scales to 0.7, which is below 2, so it becomes 2 * (10 / 2) = 10 and the axis shows
			// 2 to -2.
			maxEstimate = minSpacing * (10/minY);
			minYN = 0-maxEstimate;
		}
		
		// Each panel's saved display settings are loaded before its bounds and item are set.
		panel0.setSetting(data.getSettings(patternId, 0));
		panel1.setSetting(data.getSettings(patternId, 1));
		panel2.setSetting(data.getSettings(patternId, 2));
		panel3.setSetting(data.getSettings(patternId, 3));
		panel4.setSetting(data.getSettings(patternId, 4));
		panel5.setSetting(data.getSettings(patternId, 5));
		panel6.setSetting(data.getSettings(patternId, 6));			
		
		// All panels share one bound, so candles are drawn at a common scale.
		panel0.setBounds(0,maxEstimate,minYN);
		panel1.setBounds(0,maxEstimate,minYN);
		panel2.setBounds(0,maxEstimate,minYN);
		panel3.setBounds(0,maxEstimate,minYN);
		panel4.setBounds(0,maxEstimate,minYN);
		panel5.setBounds(0,maxEstimate,minYN);
		panel6.setBounds(0,maxEstimate,minYN);			 
		
		panel0.setItemWithRange(patternItem0,base1,maxEstimate);
		panel1.setItemWithRange(patternItem1,base2,maxEstimate);
		panel2.setItemWithRange(patternItem2,base3,maxEstimate);
		panel3.setItemWithRange(patternItem3,base4,maxEstimate);
		panel4.setItemWithRange(patternItem4,base5,maxEstimate);
		panel5.setItemWithRange(patternItem5,base6,maxEstimate);
		panel6.setItemWithRange(patternItem6,base7,maxEstimate);
		// Converts panel units to price for the axis; in the example above, 10 * 0.2 = 2 at the
		// top, 0 in the middle and -2 at the bottom.
		chartValue.setRange(maxEstimate * perLength , 0 * perLength , minYN * perLength );
		
	}	
	
	/**
	 * Recycles the whole view tree, then requests a garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	    recycleViews(findViewById(R.id.rootView));
	    System.gc();
		
	}
	
	 /**
	  * Depth-first: clears each background drawable's callback so it no longer refers back to its
	  * view, recurses into the children, then empties each group once its children are done.
	  */
	 private void recycleViews(View view) {
	        if (view.getBackground() != null)
	            view.getBackground().setCallback(null);

	        if (view instanceof ViewGroup) {
	            ViewGroup viewGroup = (ViewGroup) view;
	            for (int i = 0; i < viewGroup.getChildCount(); i++)
	                recycleViews(viewGroup.getChildAt(i));

	            viewGroup.removeAllViews();
	        }
	    }
	 
	 /**
	  * Copies each panel's current result into the static item slots; the save paths call it
	  * before writing, so panel state replaces the loaded values.
	  */
	 public void collectResults() { 
		 
			patternItem0 = panel0.getResult();
			patternItem1 = panel1.getResult();
			patternItem2 = panel2.getResult();
			patternItem3 = panel3.getResult();
			patternItem4 = panel4.getResult();
			patternItem5 = panel5.getResult();
			patternItem6 = panel6.getResult();

	 }
	 
	 
	 /**
	  * Validates and stores the pattern, then returns to CandlestickToolsActivity and finishes.
	  * Checks run in order: all-empty with a trend line, then, only when the name changed, too
	  * many non-ASCII characters, an empty name and a duplicate name; the first failure shows a
	  * toast and returns before anything is written.
	  */
	 public void save( int id ) {
		 
		 if( selectedSlot != -1 && isAllFilled()) {
   			
   			ToastHelper.showToastRes(context, R.string.diy_pattern_tip_role2);
   			return;
   		}
		 
		 // Ids under 100 belong to the user's own collection; the name lookup and the key mappings
		 // below depend on this split.
		 boolean isMyCollection = id < 100;
		 boolean nameChanged;			
		 int ascii;
		 int noAscii;
		 String nameString = nameInput.getText().toString();
		 nameChanged = ! originalName.equals(nameString);
		 
			 if( nameChanged ) {
				 
					// Example: a name of five non-ASCII characters gives noAscii 5 and ascii 0 and
					// is rejected as too long; adding one ASCII character to it passes this check.
					noAscii = addToActionList(nameString);
					ascii = nameString.length() - noAscii; 
						if(noAscii > 4 && ascii == 0) {
								ToastHelper.showToast(context,getResources().getString(R.string.Kline_tip_name_chmaxlength));
								return;
							}
						// Both counts are zero only for an empty string.
						if(noAscii == 0 && ascii == 0) {
								ToastHelper.showToast(context,getResources().getString(R.string.Kline_tip_name_notempty));
								return;
							}
						if(data.existsByName(nameString, isMyCollection)) {
								nameInput.requestFocus();
								ToastHelper.showToast(context,getString(R.string.Kline_tip_name_isExist));										
								return;
							}
					
		 				}
		 
			// The name is written before the item check, so a rename alone is stored even when no
			// item changed.
			if( nameChanged ) {
				data.saveName(id , nameString);
				originalName = nameString;
			}
			
			if( deleted || modified ) {
				
				collectResults();
				
				// Panels are released after their results were copied; the activity finishes at
				// the end of this method, so panels must not be used after this point.
				releasePanels();	
											
				// All seven slots are written, empty ones included, so a deleted item replaces the
				// stored one.
				data.saveItem(id , patternItem0);
				data.saveItem(id , patternItem1);
				data.saveItem(id , patternItem2);
				data.saveItem(id , patternItem3);
				data.saveItem(id , patternItem4);
				data.saveItem(id , patternItem5);
				data.saveItem(id , patternItem6);
				patternStore.removeTracks(id, 1);
				data.clearItem(id ,selectedSlot);
				data.clearSearch(id);
				
				// Only the chosen row's count is stored, as seek-bar progress plus 5; with no
				// trend line (-1) no layout is written.
				switch( selectedSlot  ) {
				
				case 0 : 

						data.saveLayout(id, selectedSlot, upSeekBar.getProgress() + 5); 
							break;
					
					case 1: 					
						
						data.saveLayout(id, selectedSlot, downSeekBar.getProgress() + 5); 
							break;
				
					case 2 : 					
						
						data.saveLayout(id, selectedSlot, midSeekBar.getProgress() + 5); 
							break;					
					}				
				
				// Own-collection ids map to alert id = id with kind 0; other ids drop 100 and use
				// kind 1, and the screener key adds 12 on that branch: id 103 becomes alert 3,
				// kind 1, key 15, while id 7 stays 7 in both.
				AlertScreener.clearCustomAlert(id < 100 ? id :id - 100, id < 100 ? 0 : 1, AlertScreener.SearchType.PATTERN);
				PatternScreener.queueKey(PatternScreener.buildPatternKey( id < 100 ? id :id - 100+12, 1));
				
				deleted = false;
				modified =false;
				
				}
			
			// The tools screen is reopened with this id; FLAG_ACTIVITY_CLEAR_TOP removes screens
			// stacked above an existing instance of it.
			Bundle bundle = new Bundle();			
			bundle.putBoolean("isdefault", false);				
			bundle.putInt("Id", id);
			
			Intent intent = new Intent(); 
				intent.putExtras(bundle);
				intent.setClass(context, CandlestickToolsActivity.class); 
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			context.startActivity(intent); 
			ToastHelper.showToastRes(this, R.string.kline_store_success);
			finish();
	 }
	 
	/**
	 * Back-key counterpart of save: it finishes silently, refuses, or asks before writing. It
	 * repeats the name checks of save and, on confirmation, makes the same writes, but it finishes
	 * without opening the tools screen or releasing the panels.
	 */
	public void confirmSave( final int id ) {
		
		// All panels empty with a trend line: the dialog offers leaving without saving, or staying
		// and seeing a tip.
		if( selectedSlot != -1 && isAllFilled()) {
   			
			StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
   			builder.setTitle(R.string.Kline_myprofile);
   			String message = getResources().getString(R.string.kline_tip_klineisupdate);
			builder.setMessage(message);
			builder.setNegativeButton(getResources().getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					
						finish();
						dialog.cancel();
					}
				});
			
				builder.setPositiveButton(getResources().getString(R.string.eq_alertok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						ToastHelper.showToastRes(context, R.string.diy_pattern_tip_role2);
						
						dialog.cancel();
					}
				});
			
			builder.create().show();
			return;
   		}
   		else if (isAllFilled() && !deleted) {
			// All panels empty, no trend line and nothing deleted: leave without asking.
			finish();
		}else {
			
			String nameString = nameInput.getText().toString();			
			// nameString and nameChanged are each assigned once, so the confirm listener below can
			// capture them.
			boolean nameChanged ;
			
			nameChanged = ! originalName.equals(nameString);
			int noAscii;
			int ascii;	
			
				if( nameChanged ) {
					
					noAscii = addToActionList(nameString);
					ascii = nameString.length() - noAscii;
					
			    		if(noAscii > 4 && ascii == 0) {
			    				ToastHelper.showToast(context,getResources().getString(R.string.Kline_tip_name_chmaxlength));
			    				return;
			    			}
			    		if(noAscii == 0 && ascii == 0) {
			    				ToastHelper.showToast(context,getResources().getString(R.string.Kline_tip_name_notempty));
			    				return;
			    			}
			    		// Same duplicate-name lookup as save, with the collection flag taken from
			    		// the id.
			    		if(data.existsByName(nameString, id < 100 )) {
			    				nameInput.requestFocus();
			    				ToastHelper.showToast(context,getString(R.string.Kline_tip_name_isExist));										
			    				return;
			    			}
					
				}
			
			StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
	   			builder.setTitle(R.string.Kline_myprofile);
	   			String message = getResources().getString(R.string.kline_tip_klineisupdate);
				builder.setMessage(message);
				// Exit drops the unsaved edits and closes the screen.
				builder.setNegativeButton(getResources().getString(R.string.exit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						
							finish();
							dialog.cancel();
						}
					});
				
					builder.setPositiveButton(getResources().getString(R.string.eq_alertok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// The writes mirror save: name first, then items, clearing, the layout
							// count, the alert and the screener key.
							if( nameChanged ) { 
							
								data.saveName(id, nameString);
								originalName = nameString;		
								 
							}
							
							if( deleted || modified ) {
												
								collectResults();							
								data.saveItem(id , patternItem0);
								data.saveItem(id , patternItem1);
								data.saveItem(id , patternItem2);
								data.saveItem(id , patternItem3);
								data.saveItem(id , patternItem4);
								data.saveItem(id , patternItem5);
								data.saveItem(id , patternItem6);
								patternStore.removeTracks(id, 1);
								data.clearItem(id,selectedSlot);
								data.clearSearch(id);
								
								switch( selectedSlot  ) {
								
									case 0 : 

											data.saveLayout(id, selectedSlot, upSeekBar.getProgress() + 5); 
										break;
								
										case 1: 					
											
											data.saveLayout(id, selectedSlot, downSeekBar.getProgress() + 5); 
										break;
									
											case 2 : 					
												
												data.saveLayout(id, selectedSlot, midSeekBar.getProgress() + 5); 
											break;
									
									}	
								
								AlertScreener.clearCustomAlert(id < 100 ? id :id - 100, id < 100 ? 0 : 1, AlertScreener.SearchType.PATTERN);
								PatternScreener.queueKey(PatternScreener.buildPatternKey( id < 100 ? id :id - 100+12, 1));
								deleted = false;
								modified = false;
								
							}
							
							finish();
							dialog.cancel();
						}
					});
				
					builder.create().show();
				}
			} 
	
	/**
	 * True only when every panel's empty flag is set; store, save and confirmSave use it to refuse
	 * or skip an all-empty pattern.
	 */
	private boolean isAllFilled(){
		
		return panel0.empty && panel1.empty && panel2.empty && panel3.empty && panel4.empty && panel5.empty && panel6.empty;
		
	}
			
	/**
	 * Asks before wiping the whole pattern; on confirmation every item and layout is reset in the
	 * data at once instead of waiting for save.
	 */
	public void confirmClear( final int id ) {
		
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
		builder.setTitle(R.string.Kline_myprofile);
		
		String message = getResources().getString(
                R.string.kline_tip_clear);
		
		builder.setMessage(message);		
		builder.setNegativeButton(getResources().getString(R.string.eq_alertcancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.cancel();
						
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						
						// The flags are cleared because the data already matches the reset state;
						// afterwards back finishes without a prompt unless the name was edited.
						deleted = false;
						modified = false;
						
						for( int i = 0; i < 7 ; i ++ ) { 
							data.reset(id,i);							
						}						
						data.clearItem(id , -1);
						// Each row's count returns to 5, matching seek bars at progress 0.
						data.saveLayout(id, 0, 5);
						data.saveLayout(id, 1, 5);
						data.saveLayout(id, 2, 5);
						// Read again after clearItem(id, -1), so the trend choice matches what the
						// data now holds.
						selectedSlot = data.getType(id);
						setCountLabel(0, 5);
						setCountLabel(1, 5);
						setCountLabel(2, 5);
						upSeekBar.setProgress(0);
						downSeekBar.setProgress(0);
						midSeekBar.setProgress(0);
						setTrendlineIcon(trendlineImage , selectedSlot);
						// Fresh items per type refill the static slots, so refreshChart finds no
						// null.
						patternItem0 =data.createShapedItem(0); 
						patternItem1 =data.createShapedItem(1); 
						patternItem2 =data.createShapedItem(2); 
						patternItem3 =data.createShapedItem(3); 
						patternItem4 =data.createShapedItem(4); 
						patternItem5 =data.createShapedItem(5); 
						patternItem6 =data.createShapedItem(6); 
						setTrendlineIcon(trendlineImage , selectedSlot);
						data.clearSearch(id);
						
						AlertScreener.clearCustomAlert(id < 100 ? id :id - 100, id < 100 ? 0 : 1, AlertScreener.SearchType.PATTERN);
						
						// The redraw runs 50 ms later on the main thread.
						Handler handler = new Handler();
						 handler.postDelayed(new Runnable() {
						     @Override
						     public void run() {	
						 	
						    	refreshChart();						    			    
						     }
						 }, 50);						
						
						patternStore.removeTracks(id, 1);
						dialog.cancel();
						
					}
				});
		builder.create().show();

	}
	
	/**
	 * Returns true after posting a tip when some panel with a lower index than currentIndex is
	 * flagged empty, stopping at the first such panel from currentIndex - 1 downward. Example:
	 * tapping panel 3 while panel 1 is empty returns true; index 0 checks nothing and returns
	 * false.
	 */
	public boolean hasPatternAbove( int currentIndex ) { 
		
		boolean flag = false ;
		
		for( int i = currentIndex - 1 ; i >= 0 ; i -- ) {
			
			switch( i ) {
			case 0:
				
				flag = panel0.empty ;
					
					break;
					
			case 1: 

				flag = panel1.empty ;
					
					break;
			
				case 2 : 

					flag = panel2.empty ;
					
					break;
					
				case 3 : 
					
					flag = panel3.empty ;
					
					break;	
					
				case 4 : 

					flag = panel4.empty ;
					
					break;
					
				case 5 : 

					flag = panel5.empty ;
					
					break;
					
				case 6 : 

					flag = panel6.empty ;
					
					break;					
			}			
			
			if( flag ) { 
				
				runOnUiThread(new Runnable() { 
					
					@Override 
					public void run() {
						
						ToastHelper.showToastRes(context, R.string.diy_pattern_tip_role);	
					}
				});
				
				return true;
			}			
		}		
		
		return false;
	}
	
	/**
	 * Offers to delete one item only if it is non-empty and the next higher index is empty;
	 * otherwise it returns silently. Example: with items 0 to 2 filled, a long tap on 2 asks,
	 * while a long tap on 1 does nothing because item 2 is filled.
	 */
	public void confirmDelete( final int itemIndex ) {
		
		
		// -1 is not a panel index.
		if( itemIndex == -1 ) 
			return;
		
		// only the last filled item may be deleted
		switch( itemIndex ) { 
		
		case 0 :
			
			if( patternItem0.isEmpty() ) 
				return;
			
			if( ! patternItem1.isEmpty() )
				return;
			
			break;
		
		case 1 : 
			if( patternItem1.isEmpty() ) 
				return;
			
			if( ! patternItem2.isEmpty() )
				return;
			
			break;
			
		case 2 :
			
			if( patternItem2.isEmpty() ) 
				return;
			
			if( ! patternItem3.isEmpty() )
				return;
			
			break;
			
		case 3 :
			
			if( patternItem3.isEmpty() ) 
				return;
			
			if( ! patternItem4.isEmpty() )
				return;
			
			break;
			

		// For index 6, only the item's own emptiness is checked.
		case 4 : 
			
			if( ! patternItem5.isEmpty() )
				return;
			
			if( patternItem4.isEmpty() )
				return;				
			
			break;	
			
		case 5 : 
			
			if( ! patternItem6.isEmpty() )
				return;
			
			if( patternItem5.isEmpty() )
				return;
			
			break;
			
		case 6 :
			
			if( patternItem6.isEmpty() ) 
				return;
			
			break;
		
		default: break;
			
		}
		
		
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
		String message = getResources().getString(
                R.string.kline_tip_delete);
		builder.setTitle(R.string.Kline_myprofile);
		builder.setMessage(message);		
		builder.setNegativeButton(getResources().getString(R.string.eq_alertcancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						
						dialog.cancel();
					}
				});
		
		builder.setPositiveButton(getResources().getString(R.string.eq_alertok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// Replaces the slot with a freshly shaped item and resets that index's
						// settings in the data at once; the item itself reaches the data only on a
						// later save, which deleted = true triggers.
						deleted = true;
						
						switch( itemIndex ) { 
						
							case 0 :
								
								patternItem0 =data.createShapedItem(0);
								break;
							
							case 1 : 
								
								patternItem1 =data.createShapedItem(1);
								break;
								
							case 2 :
								
								patternItem2 =data.createShapedItem(2);
								break;
								
							case 3 :
								
								patternItem3 =data.createShapedItem(3);
								break;							
				
							case 4 : 
								
								patternItem4 =data.createShapedItem(4);				
								
								break;	
								
							case 5 : 
								
								patternItem5 =data.createShapedItem(5);				
								
								break;
								
							case 6 :
								
								patternItem6 =data.createShapedItem(6);
								break;								
						}			
						
						data.saveSettings( patternId , itemIndex, CandlestickData.DEFAULT_SETTINGS);
						refreshChart();
						
						dialog.cancel();

						deleted = true;
					}
				});
		
		builder.create().show();
	
	}
	
	// counts the characters outside the ASCII range
    public int addToActionList(String strCur){
		  int TrueNameCount=0;
		  boolean isZhMatch;
		  for(int OneStr=0; OneStr<strCur.length(); OneStr++) {		       
			   String StrTmp = (strCur.substring(OneStr,OneStr+1)).toString();
			   // Each one-character substring is a single UTF-16 unit, so a character outside the
			   // Basic Multilingual Plane counts twice; anything in the ASCII range matches the
			   // class and is not counted.
			   isZhMatch=StrTmp.matches("[a-zA-Z\\s\\p{Punct}\\p{ASCII}]*");
				   if(isZhMatch==false){
				   TrueNameCount++;
				   } 
				}	  
		  return TrueNameCount;
	}
	
	/**
	 * Hands item dIndex to CandlestickEditerActivty with the pattern id, the index and the current
	 * name text. Panel results are copied into the static slots first, and deleted is set so that
	 * leaving this screen later counts as an unsaved change.
	 */
	public void openEditor( int dIndex ) { 
		
		collectResults();
		
		deleted = true; 
		
		Bundle bundle = new Bundle();	
		bundle.putInt("Id", patternId);
		bundle.putInt("Kday" , dIndex );
		bundle.putString("name", nameInput.getText().toString());
		
		Intent intent = new Intent(); 
			intent.setClass(CandlestickAllEditerActivty.this, CandlestickEditerActivty.class); 
			intent.putExtras(bundle);	
			startActivity(intent);
		
	}
	
	/**
	 * Long tap on a candlestick view: its tag, set by createPanel, is parsed back into the item
	 * index for confirmDelete; returning true consumes the event, so no click follows.
	 */
	private class ItemLongClickListener implements View.OnLongClickListener   {

		@Override
		public boolean onLongClick(View v) {
			
			int index = Integer.valueOf(v.getTag().toString());
			confirmDelete(index);
			return true;
		}
		
	}
	
	/**
	 * Opens the item editor only when no lower-index panel is empty; otherwise hasPatternAbove has
	 * already shown a tip.
	 */
	private class ItemClickListener implements View.OnClickListener   {

		@Override
		public void onClick(View v) {
			
			int index = Integer.valueOf(v.getTag().toString());
			
			if( ! hasPatternAbove(index)) 
				openEditor( index);	
		}
			
	}
	
	/**
	 * The delete icon clears the whole pattern after confirmation.
	 */
	public class DeleteButtonListener implements View.OnClickListener   {
		@Override
		public void onClick(View v) {
			
			confirmClear(patternId);
		}
			
	}
	
	/**
	 * Cycles the period 0, 1, 2, 0, relabels the button and rescales the chart to the new period's
	 * price.
	 */
	public class PeriodCycleListener implements View.OnClickListener   {
		
		@Override
		public void onClick(View v) {
			
			
			if( periodIndex < 2 )
				periodIndex ++;
			else
				periodIndex = 0;
			showPeriod(periodIndex);
			refreshChart();
		}
			
	}
	
	/**
	 * Slots 0, 1 and 2 each get their own image and alignment; any other value, -1 for none
	 * included, hides the view.
	 */
	public void setTrendlineIcon( ImageView imageView , int value )
	{		
		imageView.setVisibility(View.VISIBLE);
	
		
		switch( value ) {

			case 0: 	
				imageView.setScaleType(ImageView.ScaleType.FIT_END);
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.trendline1));				
				
			
			break;

			case 1: 	imageView.setScaleType(ImageView.ScaleType.FIT_START);
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.trendline2));				
				
			
			break;

			case 2:	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.trendline3));				
				
			break;

			default: 	imageView.setVisibility(View.GONE);
			
			break;
		}
	}
	
	/**
	 * Done commits the highlighted row as the trend choice and marks modified only when it differs
	 * from the previous choice; it then returns to chart mode and redraws 200 ms later.
	 */
	private void confirmEdit() {		
		
		modified = focusSlot != selectedSlot;
		selectedSlot = focusSlot;
		editArea.setVisibility(View.VISIBLE);
		trendlineArea.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);
		setTrendlineIcon(trendlineImage,selectedSlot);
		
		Handler handler = new Handler();
		 handler.postDelayed(new Runnable() {
		     @Override
		     public void run() {	 
			 	 	chartContainer.setVisibility(View.VISIBLE);
			    	refreshChart();
			     }
		 }, 200);
	
		
	}
	
	/**
	 * Skip removes the trend line, and modified is set only if one was chosen; clearItem runs
	 * after selectedSlot was reset, so it receives -1.
	 */
	private void cancelEdit() {
		
		modified = selectedSlot != -1;
		selectedSlot = -1;
		focusSlot = 0;
		editArea.setVisibility(View.VISIBLE);
		trendlineArea.setVisibility(View.GONE);
		chartContainer.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		setTrendlineIcon(trendlineImage,selectedSlot);	
		Handler handler = new Handler();
		 handler.postDelayed(new Runnable() {
		     @Override
		     public void run() {	 
		    	refreshChart();
		    
		     }
		 }, 200);
		
		
		data.clearItem(patternId,selectedSlot);
	}	
	
	/**
	 * Maps an arrow tap to its row by comparing view ids; an id that matches none keeps the
	 * previous focus.
	 */
	public class ModeSelectListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			
			if (v.getId() == upArrow.getId()) {
				focusSlot = 0;
			}
			else if (v.getId() == downArrow.getId()) {
				focusSlot = 1;
			}
			else if (v.getId() == midArrow.getId()) {
				focusSlot = 2;
			}
			selectMode(focusSlot);
		}			
	}
	
	/**
	 * Fills the "&count" placeholder of the shared label text for row 0, 1 or 2; other types are
	 * ignored.
	 */
	public void setCountLabel(int type,int n){
		
		String msg = getString(R.string.Kline_trend_line_in_day);
		switch (type) {
		case 0:
			upText.setText(msg.replace("&count", n+""));
			break;
		case 1:
			downText.setText(msg.replace("&count", n+""));
			break;
		case 2:
			midText.setText(msg.replace("&count", n+""));
			break;
		}
	}
	
	
	/**
	 * Highlights one row: only its seek bar is enabled, its arrow uses the highlighted icon, and
	 * its labels use the default text color while the other two rows turn gray. A mode outside 0
	 * to 2 shows all three overlays and changes nothing else.
	 */
	public void selectMode(int mode){		
		
		coverViews[0].setVisibility(mode==0? View.GONE: View.VISIBLE);
		coverViews[1].setVisibility(mode==1? View.GONE: View.VISIBLE);
		coverViews[2].setVisibility(mode==2? View.GONE: View.VISIBLE);
	
		switch (mode) {
			case 0:	
				upSeekBar.setEnabled(true);
				downSeekBar.setEnabled(false);
				midSeekBar.setEnabled(false);	
				upArrow.setImageDrawable(getResources().getDrawable(trendlineSelectedIcons[0]));
				downArrow.setImageDrawable(getResources().getDrawable(trendlineIcons[1]));
				midArrow.setImageDrawable(getResources().getDrawable(trendlineIcons[2]));
				upText.setTextColor(getResources().getColor(R.color.q98_default_text_color));
				downText.setTextColor(getResources().getColor(R.color.gray));
				midText.setTextColor(getResources().getColor(R.color.gray));				
				
				minText1.setTextColor(getResources().getColor(R.color.q98_default_text_color));
				minText2.setTextColor(getResources().getColor(R.color.gray));
				minText3.setTextColor(getResources().getColor(R.color.gray));
				
				maxText1.setTextColor(getResources().getColor(R.color.q98_default_text_color));
				maxText2.setTextColor(getResources().getColor(R.color.gray));
				maxText3.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 1:
				upSeekBar.setEnabled(false);
				downSeekBar.setEnabled(true);
				midSeekBar.setEnabled(false);	
				upArrow.setImageDrawable(getResources().getDrawable(trendlineIcons[0]));
				downArrow.setImageDrawable(getResources().getDrawable(trendlineSelectedIcons[1]));
				midArrow.setImageDrawable(getResources().getDrawable(trendlineIcons[2]));
				upText.setTextColor(getResources().getColor(R.color.gray));
				downText.setTextColor(getResources().getColor(R.color.q98_default_text_color));
				midText.setTextColor(getResources().getColor(R.color.gray));
				
				minText1.setTextColor(getResources().getColor(R.color.gray));
				minText2.setTextColor(getResources().getColor(R.color.q98_default_text_color));
				minText3.setTextColor(getResources().getColor(R.color.gray));
				
				maxText1.setTextColor(getResources().getColor(R.color.gray));
				maxText2.setTextColor(getResources().getColor(R.color.q98_default_text_color));
				maxText3.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 2:
				upSeekBar.setEnabled(false);
				downSeekBar.setEnabled(false);
				midSeekBar.setEnabled(true);
				upArrow.setImageDrawable(getResources().getDrawable(trendlineIcons[0]));
				downArrow.setImageDrawable(getResources().getDrawable(trendlineIcons[1]));
				midArrow.setImageDrawable(getResources().getDrawable(trendlineSelectedIcons[2]));
				upText.setTextColor(getResources().getColor(R.color.gray));
				downText.setTextColor(getResources().getColor(R.color.gray));
				midText.setTextColor(getResources().getColor(R.color.q98_default_text_color));
				
				minText1.setTextColor(getResources().getColor(R.color.gray));
				minText2.setTextColor(getResources().getColor(R.color.gray));
				minText3.setTextColor(getResources().getColor(R.color.q98_default_text_color));
				
				maxText1.setTextColor(getResources().getColor(R.color.gray));
				maxText2.setTextColor(getResources().getColor(R.color.gray));
				maxText3.setTextColor(getResources().getColor(R.color.q98_default_text_color));
				break;
		}
		
	}

	/**
	 * Back is handled here without calling super: in chart mode it finishes when nothing changed
	 * and otherwise asks through confirmSave, and in the picker it acts like Skip; when neither
	 * area is visible it does nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			if( editArea.getVisibility() == View.VISIBLE ) {
				
				if( !modified && !deleted && 
						nameInput.getText().toString().equals(originalName) )
					
					finish();
				else
					confirmSave(patternId);
			}
			else if( trendlineArea.getVisibility() == View.VISIBLE )
				cancelEdit();
			return false;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Done commits and Skip cancels; in both cases the name field, locked by Edit, is enabled
	 * again.
	 */
	private class BottomButtonListener implements View.OnClickListener{
	        @Override
	        public void onClick(View v) {	        	
	        	
	        	if (doneButton.getId() == v.getId()) 
	        		confirmEdit();
	        	
	        	else if (skipButton.getId() == v.getId()) {
	        			
	        			{
	        				cancelEdit();
	        				
	        			}
	        		}
	        		nameInput.setEnabled(true);
	        }		
	    }
	    
	/**
	 * Updates the label while dragging; the count is progress plus 5, so progress 0 reads 5. The
	 * count is stored only on save.
	 */
	private class SeekBarListener implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			if (seekBar.getId() == upSeekBar.getId()) {
				setCountLabel(0, progress+5);
			}
			else if (seekBar.getId() == downSeekBar.getId()) {
				setCountLabel(1, progress+5);
			}
			else if (seekBar.getId() == midSeekBar.getId()) {
				setCountLabel(2, progress+5);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
			
	}
	
	
	/**
	 * Shows the tip dialog unless the user has hidden it; the checkbox writes the preference as
	 * soon as it changes, not when the dialog closes.
	 */
	private void showTip() {
		if (PreferenceStore.getInstance(context).isDiyPatternTipHidden())
			return;
	
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.diypattern_tip, null);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceStore.getInstance(context).setDiyPatternTipHidden(isChecked);			
			}			
		});
		builder.setTitle(R.string.Kline_myprofile);
		builder.setView(view);
		builder.setNegativeButtonRes(R.string.alert_dialog_ok, new DialogInterface.OnClickListener(){
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}			
		});	
		builder.show();
	}
	
	/**
	 * Drops the panel references and requests a garbage collection; only save calls it, just
	 * before the activity finishes.
	 */
	public void releasePanels() {
		
		panel0 = null;
		panel1 = null;
		panel2 = null;
		panel3 = null;
		panel4 = null;
		panel5 = null;
		panel6 = null;
		System.gc();
	}
	
}
