/*
 * Overlays a chart with marker buttons and text: it fills its own background, places one
 * ChartInfoButton per point type at an x position derived from the attached ChartView, and holds
 * text views for a status line and a two-symbol comparison. attachChart must run before addPoint,
 * because indexToX reads chartView and pointCount, which it sets. The first changed layout
 * creates, styles and hides the text views and adds them as children; showTrialStatus and
 * showCompareInfo then remove every TextView child and add back only the views they show. Touches
 * are passed through rather than consumed.
 */
package com.quadetec.android.quadetec.ui.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * Displays trial text, overlap point icons and compared stock info.
 */

public class ChartInfoMineLayout extends RelativeLayout {

	public ChartInfoMineLayout(Context context) {
		super(context);
	}

	public ChartInfoMineLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChartInfoMineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Created and styled in initTrailText during a changed layout; it stays null until then, so
	 * showTrialStatus and hideTrialText return early before the first layout.
	 */
	private TextView trialText;
	private LayoutParams trialParams;
	/**
	 * The two name views and two price views stay null until initComparedText runs;
	 * showCompareInfo returns false while any of the four is null.
	 */
	private TextView compareNameA;
	private LayoutParams compareNameParams;
	private TextView compareNameB;
	private LayoutParams compareNameBParams;
	private TextView comparePriceA;
	private LayoutParams comparePriceAParams;
	private TextView comparePriceB;
	private LayoutParams comparePriceBParams;

	/**
	 * Pixel bounds that addPoint uses to choose inside, left-clip or right-clip placement;
	 * attachChart sets them, with the right bound one pixel short of the screen width.
	 */
	private float rectLeft;
	private float rectRight;
	/**
	 * Count of data points from the first to the last index, inclusive; indexToX divides by it,
	 * and attachChart sets noData when it is zero.
	 */
	private int pointCount;
	ChartView chartView;

	/**
	 * Static, so every instance shares it; this class only appends to it, adding the type of each
	 * point placed left of the chart area.
	 */
	public static ArrayList<Integer> leftClipKeys = new ArrayList<Integer>();
	public float getRectLeft(){
		return rectLeft;
	}
	public float getRectRight(){
		return rectRight;
	}
	/**
	 * Resets noData, then sets it again if no quote can be found or the index range is empty,
	 * which makes addPoint refuse all points.
	 */
	public void attachChart(ChartView view) {
			
		noData = false;
		chartView = view;
		rectLeft = chartView.getBoundChartRect().left;
		rectRight = RealtimeChartFragment.screenWidth - 1;
		// With no quote loaded, it falls back to the default portfolio item; only if that also
		// yields no quote does the method stop with noData set.
		if (chartView.mainData.quote == null)
			chartView.mainData.selectSymbol(PortfolioManager.getDefaultItem());
		if (chartView.mainData.quote == null) {
			noData = true;
			return;
		}

		int firstIndex = chartView.mainData.getFirstIndex();
		int lastIndex = chartView.mainData.getLastIndex();

		// For example, first index 0 and last index 299 give 300 points.
		pointCount = lastIndex - firstIndex + 1;
		if (pointCount == 0)
			noData = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (Quadetec.isTrendProduct()) {
			if (TabFragment.dayNightFlag)
				canvas.drawColor(Color.BLACK);
			else
				canvas.drawColor(Color.WHITE);
		} else {
			canvas.drawColor(Color.WHITE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return false;
	}

	private final int wrapSize = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * One button per point type; addPoint refuses a type already present.
	 */
	private TreeMap<Integer, ChartInfoButton> pointViews = new TreeMap<Integer, ChartInfoButton>();

	boolean noData;
	public static int[] pointSlots = new int[10];
	/**
	 * Read once, when the view is constructed.
	 */
	Configuration configuration = getResources().getConfiguration();

	/** Add an overlap point icon */
	public boolean addPoint(int type, int clientIndex) {
		// Returns false when noData is set or the type already has a button. Otherwise, as long as
		// rectLeft is not beyond rectRight, the three range checks below don't overlap, so exactly
		// one branch adds a button and true is returned.
		int smallestWidth=configuration.smallestScreenWidthDp;
		if (noData)
			return false;
		if (pointViews.containsKey(type))
			return false;

		int displayIndex = clientIndex;
		// Needs chartView and pointCount from attachChart; without that call, chartView is null
		// here.
		int pixelIndex = indexToX(displayIndex);
		boolean result = false;

		if (pixelIndex >= rectLeft && pixelIndex <= rectRight) {
			// Point inside the chart area
			ChartInfoButton button = new ChartInfoButton(Quadetec.appContext());
			button.configureIcon(type, clientIndex);
			pointViews.put(type, button);
			RelativeLayout.LayoutParams parm = null;
			
			// The button width t comes from the smallest-width bucket and the screen width: 25, 40
			// or 60 pixels on 360dp devices up to 540, 720 or 1080 pixels wide, and otherwise 20
			// below 600dp and 60 at 600dp or more.
			int t=0;
			if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 540){
				parm = new RelativeLayout.LayoutParams(25,LayoutParams.FILL_PARENT);
				t=25;
			}else if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 720){
				parm = new RelativeLayout.LayoutParams(40,LayoutParams.FILL_PARENT);
				t=40;
			}else if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 1080){
				parm = new RelativeLayout.LayoutParams(60,LayoutParams.FILL_PARENT);
				t=60;
			}else{
				if ((FragmentTabActivity.smallestScreenWidthDp < 600)) {
					parm = new RelativeLayout.LayoutParams(20,LayoutParams.FILL_PARENT);
					t=20;
				} else {
					parm = new RelativeLayout.LayoutParams(60,LayoutParams.FILL_PARENT);
					t=60;
				}
			}
			
			
			// At pixelIndex equal to rectLeft, none of the adjustments below applies, so the
			// button starts at the left edge.
			int leftMargin = pixelIndex;
			if (pixelIndex == rectRight)
			{
				// At the exact right edge, the button ends 2 pixels inside it; with t=40 and
				// rectRight 1079, the margin is 1037.
				leftMargin = (int) ((float) leftMargin-t)-2;
			
			}
			
			
			// Centres the button on the point, with t/2 rounded down by integer division: with
			// t=25 and pixelIndex 300, the margin is 300-12-2=286.
			if(pixelIndex>rectLeft && pixelIndex<=(rectRight- t/2-2))
			{
				leftMargin = (int) ((float) leftMargin-t/2)-2;
			}
			// Within half a button of the right edge, the button is clamped to the same margin as
			// at the edge: with t=40 and rectRight 1079, pixelIndex 1060 gives 1037.
			if (pixelIndex > rectRight-t/2-2 && pixelIndex < rectRight) {
			leftMargin = (int) (rectRight -t-2);
				
			} 
			
			
			parm.leftMargin = leftMargin;
			parm.topMargin = 0;
			addView(button, parm);
			Log.d("cc","LF");
			
			
			result = true;
		} 
		
	
		// Point left of the chart area
		if (pixelIndex < rectLeft) 
		{
			// Left-clipped points use configure with a true flag instead of configureIcon, and are
			// pinned at rectLeft.
			leftClipKeys .add(type);
			ChartInfoButton button = new ChartInfoButton(Quadetec.appContext());
			button.configure(type, clientIndex, true);
			pointViews.put(type, button);
			RelativeLayout.LayoutParams parm = null;
			// Same width table as above; no t is kept because the margin is just rectLeft.
			if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 540){
				parm = new RelativeLayout.LayoutParams(25,LayoutParams.FILL_PARENT);
			}else if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 720){
				parm = new RelativeLayout.LayoutParams(40,LayoutParams.FILL_PARENT);
			}else if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 1080){
				parm = new RelativeLayout.LayoutParams(60,LayoutParams.FILL_PARENT);
			}else{
				if ((FragmentTabActivity.smallestScreenWidthDp >= 600)) {
					parm = new RelativeLayout.LayoutParams(60,LayoutParams.FILL_PARENT);
				}else{
					parm = new RelativeLayout.LayoutParams(20,LayoutParams.FILL_PARENT);
				}
			}
			parm.leftMargin = (int) rectLeft ;
			parm.topMargin = 0;
			addView(button, parm);
			Log.d("cc","rectLeft");
			result = true;

		} 
		// Point right of the chart area
		if (pixelIndex > rectRight) 
		{

			ChartInfoButton button = new ChartInfoButton(Quadetec.appContext());
			button.configureIcon(type, clientIndex);
			pointViews.put(type, button);
			RelativeLayout.LayoutParams parm = null;
			
			int t=0;
			if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 540){
				parm = new RelativeLayout.LayoutParams(25,LayoutParams.FILL_PARENT);
				t=25;
			}else if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 720){
				parm = new RelativeLayout.LayoutParams(40,LayoutParams.FILL_PARENT);
				t=40;
			}else if(FragmentTabActivity.smallestScreenWidthDp == 360 && RealtimeChartFragment.screenWidth <= 1080){
				parm = new RelativeLayout.LayoutParams(60,LayoutParams.FILL_PARENT);
				t=60;
			}else{
				if ((FragmentTabActivity.smallestScreenWidthDp >= 600)) {
					parm = new RelativeLayout.LayoutParams(60,LayoutParams.FILL_PARENT);
					t=60;
				}else{
					parm = new RelativeLayout.LayoutParams(20,LayoutParams.FILL_PARENT);
					t=20;
				}
			}
			

			// Right-clipped points get the same clamped margin as a point at the right edge.
			int leftMargin = (int) rectRight - t-2;


			parm.leftMargin = leftMargin;
			parm.topMargin = 0;
			addView(button, parm);
			Log.d("cc","rectRight");
			result = true;

		}

		return result;
	}

	/**
	 * Does nothing and returns false while the compare view is shown. Otherwise it shows the
	 * status text centred at the top and returns true only if trialText ends up as the only child.
	 */
	public boolean showTrialStatus(PortfolioEntry entry) {

		if (trialText == null){
			return false;
		}		
		if(!compareShown){
			trialText.setVisibility(VISIBLE);
			trialText.setText("");
			trialText.setText(getResources().getString(AppResources.StringRes.future_status)+": ");
			
			// Appends one status word, checked in this order: stopped, then special-no-delete,
			// then special-trail; if none matches, only the label remains.
			if (entry.realtime.isStopped()) {
				trialText
						.setText(trialText.getText().toString() + getResources()
								.getString(AppResources.StringRes.stop));
			} else if (entry.realtime.isSpecialNoDelete()) {
				trialText
				.setText(trialText.getText().toString() + getResources()
						.getString(AppResources.StringRes.special_no_delete)+" ");
			} else if (entry.realtime.isSpecialTrail()) {
				trialText
				.setText(trialText.getText().toString() + getResources()
						.getString(AppResources.StringRes.special_trail)+" ");
			}
	    trialPaint.setColor(Color.BLACK);
		
		trialPaint.setTextSize(trialText.getTextSize() );
		trialParams = new LayoutParams(wrapSize, wrapSize);
		// Centres the text: with a width of 800 and text measuring 200, the left margin is
		// 400-100=300. The top margin of -4 lifts it slightly.
		trialParams.setMargins(
				getWidth() / 2
						- (int) trialPaint.measureText(trialText.getText()
								.toString()				
								)/2,-4, 0,
				0);
		
		// Matching children are collected first and removed afterwards, so removals don't shift
		// the indices of the loop scanning them.
		ArrayList<View> viewList = new ArrayList<View>();
		for(int i=0;i<getChildCount();i++)
		{
			if(getChildAt(i) instanceof TextView)
				viewList.add(getChildAt(i));
		}
		for(View v : viewList)
		{
			removeView(v);
		}

		addView(trialText, trialParams);

		// Other children, such as point buttons, make this return false even though the text is
		// added.
		if(getChildCount()>1)
		{
			return false;
		}
		Log.d("ss","show trailtext");
		return true;
}
		return false;
	}
	/**
	 * Hides the status text, except on the Taiwan market during the windows checked below.
	 */
	public void hideTrialText() {
		if (trialText == null){
			return;
		}
		// A fresh ChartState on the default item supplies the session's first and last indices,
		// independent of the attached chart.
		ChartState s = new ChartState();
	
		s.selectSymbol(PortfolioManager.getDefaultItem());
		if(Quadetec.isTaiwanMarket()){
			Calendar c = Calendar.getInstance();
			// The indices are treated as minutes of the day and multiplied by 60 to compare with
			// cur in seconds. For example, 525 gives 31500, so the text stays from 29700 up to
			// 31500 seconds.
			int first = s.getFirstIndex()*60;
			int last = s.getLastIndex()*60;
			int cur = c.get(Calendar.HOUR_OF_DAY)*60*60+c.get(Calendar.MINUTE)*60+c.get(Calendar.SECOND);
			// Keep the text shown shortly before the session opens and closes
			if((cur>=first-30*60 && cur<=first) || (cur>=last-5*60 && cur<=last)){
				Log.e("ss","skip hide trial text");
				return;	
			}
		}
		trialText.setVisibility(GONE);
		Log.d("ss","hide trial text");
	}

	private Paint trialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint comparePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Set true by showCompareInfo; nothing in this class sets it back to false, so afterwards
	 * showTrialStatus always returns false.
	 */
	private boolean compareShown = false;
	/**
	 * Shows the default item's name and price at the left and the current item's at half the
	 * width, replacing any TextView children.
	 */
	public boolean showCompareInfo() {
		if (compareNameA == null 
				|| compareNameB == null
				|| comparePriceA == null 
				|| comparePriceB == null){
			return false;
		}	
		compareShown = true;
		compareNameA.setTextColor(ColorPalette.mediumBlueColor);
		compareNameB.setTextColor(ColorPalette.orangeRedColor);
		
		compareNameA.setVisibility(VISIBLE);
		compareNameB.setVisibility(VISIBLE);
		comparePriceA.setVisibility(VISIBLE);
		comparePriceB.setVisibility(VISIBLE);
		
		if(!Quadetec.isUsMarket()){
			compareNameA.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getName() + ":");
			compareNameB.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getCurrentItem()).getName() + ":");
		}
		else{
			compareNameA.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem()).getName() + ":");
			compareNameB.setText(CommodityRepository.cache.getCommodity(PortfolioManager.getCurrentItem()).getName() + ":");
		}
		compareNameA.setTypeface(null, Typeface.BOLD);
		compareNameB.setTypeface(null, Typeface.BOLD);

		compareNameParams = new LayoutParams(wrapSize, wrapSize);
		compareNameParams.setMargins(10, 0, 0, 0);
		compareNameBParams = new LayoutParams(wrapSize, wrapSize);
		compareNameBParams.setMargins(getWidth() / 2, 0, 0, 0);
		
		if (!Quadetec.isTrendProduct()) {
			comparePaint.setColor(Color.BLACK);
		} else {
			if (TabFragment.dayNightFlag) {
				comparePaint.setColor(Color.WHITE);
			} else {
				comparePaint.setColor(Color.BLACK);
			}
		}
		
		
		// The paint takes the name views' text size, so measureText gives the pixel width each
		// name actually occupies.
		comparePaint.setTextSize(compareNameA.getTextSize());
		comparePriceAParams = new LayoutParams(wrapSize, wrapSize);
		// Each price starts right after its name: a name measuring 120 pixels puts price A at 130,
		// and price B at getWidth()/2 plus its name's width.
		comparePriceAParams.setMargins(
				10 + (int) comparePaint.measureText(compareNameA.getText()
						.toString()), 0, 0, 0);
		
		comparePriceBParams = new LayoutParams(wrapSize, wrapSize);
		comparePriceBParams.setMargins(
				getWidth() / 2 + (int) comparePaint.measureText(compareNameB.getText()
						.toString()), 0, 0, 0);

		// Iterates backwards, so removing a child doesn't skip the one after it.
		for(int i=getChildCount()-1;i>=0;i--)
		{
			if(getChildAt(i) instanceof TextView)
				removeView(getChildAt(i));
		}
		
		addView(compareNameA, compareNameParams);
		addView(compareNameB, compareNameBParams);
		addView(comparePriceA, comparePriceAParams);
		addView(comparePriceB, comparePriceBParams);
		// Returns false when non-TextView children, such as point buttons, are also present.
		if(getChildCount()>4)
		{
			return false;
		}
		Log.d("ss","showComparedStockAndPrice");
		return true;
	}

	public TreeMap<Integer, ChartInfoButton> getList() {
		return pointViews;
	}

	/**
	 * Empties only the map, which lets addPoint accept those types again; it does not remove the
	 * button views from this layout.
	 */
	public void clearPoints() {
		pointViews.clear();
	}

	/** Used while adding icon */
	private int indexToX(int clientIndex) {
		// Scales the display index by width over pointCount, multiplying before the integer
		// division, then offsets by the chart's left edge: index 30, width 600, 300 points and
		// left 40 give 100.
		ChartView view =  chartView;
		return view.mainData.toDisplayIndex(clientIndex) * view.chartRect.width()
				/ pointCount + view.chartRect.left;
	}

	/**
	 * Creates and styles the trial and compare text views
	 */
	private void initBooks() {
		initTrailText();
		initComparedText();
	}

	/** Init trial text */
	private void initTrailText() 
	{
		// Existing views are reused, so the restyling below runs on every changed layout.
		if( trialText == null)	
		{
			trialText = new TextView(Quadetec.appContext());	
		}
		
		trialText.setTextColor(Color.BLUE);
		trialText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(
				AppResources.DimenRes.trail_textSize));
		trialText.setGravity(Gravity.CENTER_VERTICAL);
		trialText.setVisibility(GONE);
		// Keeps the paint's size equal to the view's pixel size, so that measured text widths
		// match what is drawn.
		trialPaint.setTextSize(trialText.getTextSize());
	}

	/** Init comparedText */
	private void initComparedText() {
		if(compareNameA == null)
		{
			compareNameA = new TextView(Quadetec.appContext());
		}
		
		getHeight();
		compareNameA.setTextColor(ColorPalette.navyColorAlt);
		compareNameA
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
								AppResources.DimenRes.tachart_text_size));
		compareNameA.setTypeface(null, Typeface.BOLD);
		compareNameA.setGravity(Gravity.CENTER_VERTICAL);
		compareNameA.setVisibility(GONE);
		
		if(compareNameB == null)
		{
			compareNameB = new TextView(Quadetec.appContext());
		}
		
		compareNameB.setTextColor(ColorPalette.brownRedColor);
		compareNameB
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						AppResources.DimenRes.tachart_text_size));
		compareNameB.setTypeface(null, Typeface.BOLD);
		compareNameB.setGravity(Gravity.CENTER_VERTICAL);
		compareNameB.setVisibility(GONE);
		
		if(comparePriceA == null)
		{
			comparePriceA = new TextView(Quadetec.appContext());
		}
		
		comparePriceA
				.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(
						AppResources.DimenRes.tachart_text_size));
				comparePriceA.setTypeface(null, Typeface.BOLD);
		comparePriceA.setGravity(Gravity.CENTER_VERTICAL);
		comparePriceA.setVisibility(GONE);
		
		if(comparePriceB == null)
		{
			comparePriceB = new TextView(Quadetec.appContext());
		}
		
		comparePriceB
				.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(
						AppResources.DimenRes.tachart_text_size));
				comparePriceB.setTypeface(null, Typeface.BOLD);
		comparePriceB.setGravity(Gravity.CENTER_VERTICAL);
		comparePriceB.setVisibility(GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) { // if view is changed, relayout all views
			// Re-running init also sets every text view to GONE, so each changed layout hides the
			// status and compare text, while their text content is kept.
			initBooks();

			trialParams = new LayoutParams(wrapSize, wrapSize);
			// Unlike showTrialStatus, this subtracts the full text width rather than half of it.
			trialParams.setMargins(
					getWidth() / 2 - (int) trialPaint.measureText(trialText.getText()
							.toString()), -4, 0,
					0);

			compareNameParams = new LayoutParams(wrapSize, wrapSize);
			compareNameParams.setMargins(10, -4, 0, 0);
			compareNameBParams = new LayoutParams(wrapSize, wrapSize);
			compareNameBParams.setMargins(getWidth() / 2, -4, 0, 0);
			comparePriceAParams = new LayoutParams(wrapSize, wrapSize);
			comparePriceAParams.setMargins(
					10 + (int) comparePaint.measureText(compareNameA.getText()
							.toString()), -4, 0, 0);
			
			comparePriceBParams = new LayoutParams(wrapSize, wrapSize);
			comparePriceBParams.setMargins(
					getWidth() / 2 + (int) comparePaint.measureText(compareNameB.getText()
							.toString()), -4, 0, 0);
			// Views are added only while the layout is empty, because adding a view that already
			// has a parent throws. On later layout changes, these new params are therefore not
			// applied to the existing children.
			if(getChildCount()==0)
			{
				addView(trialText, trialParams);
				addView(compareNameA, compareNameParams);
				addView(compareNameB, compareNameBParams);
				addView(comparePriceA, comparePriceAParams);
				addView(comparePriceB, comparePriceBParams);
			}
			
		}
	}


	/**
	 * Calls showCompareInfo first, which repositions the prices from the current names, then sets
	 * each price with a leading space and its colour; if the views don't exist yet, nothing is
	 * changed.
	 */
	public void setCompareValues(String a, int colorA, String b, int colorB) {
		showCompareInfo();
		if (comparePriceA != null) {
			comparePriceA.setText(" " + a);
			comparePriceA.setTextColor(colorA);
			comparePriceA.setTypeface(null, Typeface.BOLD);
		}
		if (comparePriceB != null) {
			comparePriceB.setText(" " + b);
			comparePriceB.setTextColor(colorB);
			comparePriceB.setTypeface(null, Typeface.BOLD);
		}
	}
	
}
