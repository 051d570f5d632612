/*
 * Shows a floating box over a technical-analysis chart with the values of the bar under a
 * crosshair, and keeps the crosshair and the indicator charts on that same bar. bindChart links
 * the box to a TaChartFragment's views, hides it and adds it to the chart frame. The show and move
 * methods set the bar index and then call stepForward. stepForward places the crosshair through
 * refreshCrossPosition, fills the text fields from the main series (and, in compare mode, from a
 * matched bar of a second series), then selects the same index on the main chart and the three
 * sub-charts. Much of the behaviour is chosen by static flags read from TabFragment,
 * TaChartFragment, MainValueView and TrendLineView. Every other method assumes bindChart has
 * already run.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.loader.FiveMinBar;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.fundamental.FundamentalBroker;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Relies on bindChart to fill nearly all of its view fields, so any method other than the
 * constructors and the simple getters needs bindChart to have run first.
 */
public class CrossInfoView extends RelativeLayout {

	/**
	 * Bar position of the box. Before stepForward it is counted from TrendLineView.startIndex;
	 * stepForward adds startIndex, so afterwards it is an absolute index into the main data.
	 */
	private int index = 0;
	private CrossLineView crossLine;
	private MainContentChart mainChart;
	private SubChart indicatorChart1, indicatorChart2, indicatorChart0;
	private CrossInfoView taInfo;
	private TextView dateValue, openValue, warrantCloseValue, warrantClose2Value,
			warrantVolValue, warrantVolHeader, lowValue, closeValue,
			closeHeader, warrantCloseHeader ,lowHeader, relatedNewsLink, upCloseValue, targetVolHeader, upCloseHeader;
	private TextView targetCloseHeader,targetVolValue;
	private TableRow tableRow;
	private LinearLayout taInfoLayout,targetCloseLayout;
	private ImageView infoImage;
	FrameLayout valueLayout;
	/**
	 * Keeps the tab widget's descendant focusability from the moment the box blocks focus on it.
	 */
	private int savedFocusability;
	/**
	 * Pixel width of the date field. It stays 0 until the first layout pass, and setDateTime sets
	 * it to -1 when it had to skip a date because the width was not yet known.
	 */
	private int dateWidth;
	/**
	 * Crosshair position relative to the crossLine view's own origin. refreshCrossPosition
	 * rewrites it on every call.
	 */
	private float[] crossCoords = new float[2];
	private TabWidget tabWidget;
	private RelativeLayout dateLayout;
	FrameLayout chartFrame;
	FrameLayout.LayoutParams layoutParams;
	float crossX;
	float crossY;
	/**
	 * Date and slot of the last bar shown by stepForward. They are static, so every instance
	 * shares them and they persist after the view goes away.
	 */
	public static int lastDate,lastTime;
	private TaChartFragment taFragment;

	public CrossInfoView(Context context) {
		super(context);
	}

	public CrossInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrossInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Looks up chart views through the fragment and the box's own rows through this view's
	 * subtree, so the fragment layout must already hold all these ids. Any id that is missing
	 * leaves a null field that the later calls dereference.
	 */
	public void bindChart(TaChartFragment fragment) {
		taFragment = fragment;

		mainChart = (MainContentChart) fragment
				.findChildView(R.id.mainChart);
		tableRow = (TableRow) fragment
				.findChildView(R.id.tableRow3);
		indicatorChart1 = (SubChart) fragment
				.findChildView(R.id.subChart1);
		indicatorChart2 = (SubChart) fragment
				.findChildView(R.id.subChart2);
		indicatorChart0 = (SubChart) fragment
				.findChildView(R.id.subChart0);
		crossLine = (CrossLineView) fragment
				.findChildView(R.id.crossLine);

		taInfo = (CrossInfoView) findViewById(R.id.ta_info);
		infoImage = (ImageView) findViewById(R.id.info_image);
		dateValue = (TextView) findViewById(R.id.info_value_date);

		openValue = (TextView) findViewById(R.id.info_value_open);
		warrantVolValue = (TextView) findViewById(R.id.info_value_warrantvol);
		lowValue = (TextView) findViewById(R.id.info_value_low);
		closeValue = (TextView) findViewById(R.id.info_value_close);
		targetVolValue = (TextView) findViewById(R.id.info_value_tagetvol);
		
		warrantCloseHeader = (TextView) findViewById(R.id.info_header_warrantclose);
		warrantVolHeader = (TextView) findViewById(R.id.info_header_warrantvol);
		lowHeader = (TextView) findViewById(R.id.info_header_low);
		closeHeader = (TextView) findViewById(R.id.info_header_close);
		warrantCloseValue = (TextView) findViewById(R.id.info_value_warantclose);
		warrantClose2Value = (TextView) findViewById(R.id.info_value_warantclose2);
		
		targetCloseHeader = (TextView) findViewById(R.id.info_header_targetclose);
		targetVolHeader  = (TextView) findViewById(R.id.info_header_tagetvol);
		
		relatedNewsLink = (TextView) findViewById(R.id.info_relatednews);
		upCloseValue = (TextView) findViewById(R.id.info_value_upclose);
		upCloseHeader  = (TextView) findViewById(R.id.info_header_upclose);
		
		
		
		// One params object is shared by setlayout and setStocklayout. Each call overwrites its
		// margins and sets it on the view again.
		layoutParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		valueLayout = (FrameLayout) taFragment.findChildView(R.id.valueLayout);
		chartFrame = (FrameLayout) taFragment
				.findChildView(R.id.tachartframe);
		taInfoLayout = (LinearLayout) findViewById(R.id.ll_ta_info);
		targetCloseLayout = (LinearLayout) findViewById(R.id.ll_info_value_header_targetclose);
		dateLayout = (RelativeLayout) this.findViewById(R.id.info_dateLayout);

		// Only these four values open the fundamental screen. The other value fields ignore taps.
		openValue.setOnClickListener(clickListener);
		warrantVolValue.setOnClickListener(clickListener);
		lowValue.setOnClickListener(clickListener);
		closeValue.setOnClickListener(clickListener);
		
		// Gives every header the same fixed width, but only for the US market of the
		// pattern-trader family.
		if (Quadetec.isPatternTraderFamily()&&Quadetec.isUsMarket()) {
			
			warrantCloseHeader.getLayoutParams().width = (int) getResources().getDimension(R.dimen.tachart_infoview_text_width);
			warrantVolHeader.getLayoutParams().width = (int) getResources().getDimension(R.dimen.tachart_infoview_text_width);
			lowHeader.getLayoutParams().width = (int) getResources().getDimension(R.dimen.tachart_infoview_text_width);
			closeHeader.getLayoutParams().width = (int) getResources().getDimension(R.dimen.tachart_infoview_text_width);
			targetCloseHeader.getLayoutParams().width = (int) getResources().getDimension(R.dimen.tachart_infoview_text_width);
			upCloseHeader.getLayoutParams().width = (int) getResources().getDimension(R.dimen.tachart_infoview_text_width);
			targetVolHeader.getLayoutParams().width = (int) getResources().getDimension(R.dimen.tachart_infoview_text_width);
		}

		// black-bordered info box for the trend product
		if(Quadetec.isTrendProduct()){
			// A one-pixel padding over a black background, with white inner layouts, leaves a
			// one-pixel black frame around the box.
			taInfo.setBackgroundColor(Color.BLACK);
			taInfo.setPadding(1, 1, 1, 1);
			taInfoLayout.setBackgroundColor(Color.WHITE);
			targetCloseLayout.setBackgroundColor(Color.WHITE);
			infoImage.setVisibility(View.GONE);
			dateValue.setTextColor(Color.WHITE);

		}
		
		
		 relatedNewsLink.setOnClickListener(new View.OnClickListener() {
			    
		    @Override
		    public void onClick(View v) {                
		    }
		   });

		// The box starts hidden. Only the show methods make it visible.
		setVisibility(View.INVISIBLE);

		// Tapping the date row, or anywhere else on the box, hides both the box and the crosshair.
		dateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInfo();
			}
		});

		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInfo();
			}
		});

		// When this branch runs, the box is added to the chart frame. A second call to bindChart
		// would then make addView throw IllegalStateException, because the view already has a
		// parent.
		if (tabWidget == null) {
			chartFrame.addView(this, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Tapping a value opens the fundamental screen at that price, but only for the Q98A, Q98S and
	 * Quadetec products, only on daily, weekly or monthly periods, and only when the dividend
	 * labels are not showing. Any other case just hides the box.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if ((!Quadetec.isQ98AProduct() && !Quadetec.isQ98SProduct() && !Quadetec.isQuadetecProduct())
					|| ((TaChartFragment.period != QuoteCache.Period.DAILY)
							&& (TaChartFragment.period != QuoteCache.Period.WEEKLY) && (TaChartFragment.period != QuoteCache.Period.MONTHLY))
							|| warrantCloseHeader.getText().toString().equals(getResources().getString(R.string.cash_dividend))) {
				hideInfo();
				return;
			}

			// Stays 0 if the tapped view is none of the four value ids.
			double dValue = 0f;
			
			if (v.getId() == R.id.info_value_open) {
				
				// Skips placeholder text ("----") and percentage text. Any other text goes to
				// parseDouble, which throws an uncaught NumberFormatException on text it cannot
				// read.
				if(openValue.getText()==null){
					return;
				} else if(openValue.getText().toString().equals("----")) {
					return;
				} else if(openValue.getText().toString().contains("%")) {
					return;
				}
				dValue = Double.parseDouble(openValue.getText().toString());
			} else if (v.getId() == R.id.info_value_warrantvol) {

				if(warrantVolValue.getText()==null){
					return;
				} else if(warrantVolValue.getText().toString().equals("----")) {
					return;
				} else if(warrantVolValue.getText().toString().contains("%")) {
					// In compare mode this field holds the main volume or percent, not a price, so
					// the tap is ignored. The open field has no such check because it holds the
					// main close in that mode.
					return;
				} else if (TabFragment.buttonsHighlighted) {
					return;
				}				
				dValue = Double.parseDouble(warrantVolValue.getText().toString());
			} else if (v.getId() == R.id.info_value_low) {
				
				if(lowValue.getText()==null){
					return;
				} else if(lowValue.getText().toString().equals("----")) {
					return;
				} else if(lowValue.getText().toString().contains("%")) {
					return;
				} else if (TabFragment.buttonsHighlighted) {
					return;
				}
				dValue = Double.parseDouble(lowValue.getText().toString());
			} else if (v.getId() == R.id.info_value_close) {
				
				if(closeValue.getText()==null){
					return;
				} else if(closeValue.getText().toString().equals("----")) {
					return;
				} else if(closeValue.getText().toString().contains("%")) {
					return;
				} else if (TabFragment.buttonsHighlighted) {
					return;
				}	
				dValue = Double.parseDouble(closeValue.getText().toString());
			}

			QuoteCache.PriceBar bar = taFragment.getMainData().get(index);			
			if ((TaChartFragment.period == QuoteCache.Period.WEEKLY) ||
					(TaChartFragment.period == QuoteCache.Period.MONTHLY)) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, (bar.getDate() >> 9) + 1960);
				cal.set(Calendar.MONTH, ((bar.getDate() >> 5) & 0xf) - 1);
				cal.set(Calendar.DAY_OF_MONTH, bar.getDate() & 0x1f);
				if (TaChartFragment.period == QuoteCache.Period.WEEKLY) {
					cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
				} else {
					cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_MONTH) + 1);
				}
			}

			// The Location extra is passed to the target activity exactly as written.
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("Location", "3:9"); 

			intent.setClass(taFragment.hostActivity, FragmentTabActivity.class);
			intent.putExtras(bundle);
			// With CLEAR_TOP, an instance of FragmentTabActivity already in the task is brought
			// forward and the activities above it are closed, instead of a second copy being
			// stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// The price is handed over through static fields before the activity starts, as
			// hundredths. For example, 12.35 × 100 is about 1234.9999 in binary floating point;
			// adding 0.01 gives 1235.0099, which floors to 1235. Without the 0.01 it would floor
			// to 1234.
			FundamentalBroker.hasData = false;
			FundamentalBroker.lastMainPrice = (int)Math.floor(dValue * 100 + 0.01);
			taFragment.hostActivity.startActivity(intent);
		}
	};

	/**
	 * Builds a language-country tag from the default locale, for example "en-US".
	 */
	public String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		if (changed && dateValue != null) {
			// a date skipped before the first measure (dateWidth == -1) is
			// shown again now that the width is known
			boolean firstInit = (dateWidth == -1);
			dateWidth = dateValue.getWidth();
			if (firstInit) {
				// stepForward will add startIndex to index again. Removing it first keeps the box
				// on the same bar instead of jumping forward by startIndex.
				index = index - TrendLineView.startIndex;
				stepForward();
			}
		}
	}

	public int getIndex() {
		return index;
	}

	public boolean isVisibleNow() {
		return getVisibility() == View.VISIBLE;
	}
	
	/**
	 * x is the crosshair position in crossLine coordinates. It is compared with half the width of
	 * the table row to pick a side. The top margin lines the box up with the main chart, one row
	 * lower when fragments are enabled.
	 */
	public void setlayout(float x) {

		RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) mainChart
				.getLayoutParams();
		int leftW = getWidth();
		int q98_row_margin = (int) getResources().getDimension(
				R.dimen.q98_row_height);

		int topMargin = 0;
		if (FragmentTabActivity.fragmentsEnabled) {
			topMargin = chartParams.topMargin + q98_row_margin;
		} else {
			topMargin = chartParams.topMargin;
		}
		// Before the box has been measured, getWidth() returns 0, so 150 pixels stands in for the
		// box width when working out the right-edge margin.
		if (leftW == 0) {
			leftW = 150;
		}

		// The box docks opposite the cross. If the cross is in the right half, the box goes to the
		// left edge; otherwise it goes to the right edge. For a row 800 wide and a box 200 wide,
		// that is a left margin of 599.
		if (x > tableRow.getWidth() / 2) {
			layoutParams.setMargins(0, topMargin, 0, 0);
			setLayoutParams(layoutParams);
		} else {
			layoutParams.setMargins(tableRow.getWidth() - leftW - 1, topMargin, 0, 0);
			setLayoutParams(layoutParams);
		}
	}

	/**
	 * Works like setlayout, but takes x in scrolled content coordinates. It removes the scroll
	 * offset first, so a bar at x 900 with a scroll of 600 is placed as if at 300. An unmeasured
	 * box uses the width dimension from resources.
	 */
	public void setStocklayout(float x) {
		x = x - this.taFragment.chartScroll.getScrollX();
		RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) mainChart
				.getLayoutParams();
		int leftW = getWidth();
		int q98_row_margin = (int) getResources().getDimension(
				R.dimen.q98_row_height);

		int topMargin = 0;
		if (FragmentTabActivity.fragmentsEnabled) {
			topMargin = chartParams.topMargin + q98_row_margin;
		} else {
			topMargin = chartParams.topMargin;
		}
		float boxWidth = leftW;
		if (leftW == 0)
			boxWidth = this.taFragment.getResources().getDimension(R.dimen.tachart_infoview_width);

		if (x > tableRow.getWidth() / 2) {
			layoutParams.setMargins(0, topMargin, 0, 0);
			setLayoutParams(layoutParams);
		} else {
			layoutParams.setMargins(tableRow.getWidth() - (int) boxWidth - 1, topMargin, 0, 0);
			setLayoutParams(layoutParams);
		}
	}

	/**
	 * Sets the header labels for one of two modes. In the normal mode the headers read open, high,
	 * low, close, change and volume. In compare mode (buttonsHighlighted) there are two
	 * close/value pairs, one for the main series and one for the compared series. The value header
	 * reads "up" for valueMode values other than 0 and 2, and "volume" otherwise.
	 */
	public void updateHeaders() {

		if (!TabFragment.buttonsHighlighted) {
			targetVolHeader.setVisibility(View.VISIBLE);
			targetVolValue.setVisibility(View.VISIBLE);
			warrantCloseValue.setVisibility(View.VISIBLE);
			warrantClose2Value.setVisibility(View.VISIBLE);
			targetCloseHeader.setVisibility(View.VISIBLE);			
			upCloseValue.setVisibility(View.GONE);
			upCloseHeader.setVisibility(View.GONE);			
			warrantCloseHeader.setTextColor(Color.BLACK);
			warrantVolHeader.setTextColor(Color.BLACK);
			lowHeader.setTextColor(Color.BLACK);
			closeHeader.setTextColor(Color.BLACK);
			warrantCloseHeader.setText(getResources().getString(R.string.open));
			warrantVolHeader.setText(getResources().getString(R.string.high));
			lowHeader.setText(getResources().getString(R.string.low));
			closeHeader.setText(getResources().getString(R.string.close));
			targetCloseHeader.setText(getResources().getString(R.string.diff));
			upCloseHeader.setText(getResources().getString(R.string.up));
			targetVolHeader.setText(getResources().getString(R.string.volume));
			
		} else {
			targetVolHeader.setVisibility(View.GONE);
			targetVolValue.setVisibility(View.GONE);
			warrantCloseValue.setVisibility(View.GONE);
			warrantClose2Value.setVisibility(View.GONE);
			targetCloseHeader.setVisibility(View.GONE);
			upCloseValue.setVisibility(View.GONE);
			upCloseHeader.setVisibility(View.GONE);
			warrantCloseHeader.setText(getResources().getString(R.string.close));
			lowHeader.setText(getResources().getString(R.string.close));
			
			if (MainValueView.valueMode != 0 && MainValueView.valueMode != 2) {
				warrantVolHeader.setText(getResources().getString(R.string.up));
				closeHeader.setText(getResources().getString(R.string.up));
			} else {
				warrantVolHeader.setText(getResources().getString(R.string.volume));
				closeHeader.setText(getResources().getString(R.string.volume));
			}
		}
		// Runs after either branch, so either block flag hides the volume row even in the normal
		// mode.
		if (TabFragment.blockFlagA || TabFragment.blockFlagB) {
			targetVolValue.setVisibility(View.GONE);
			targetVolHeader.setVisibility(View.GONE);
		}

		// The crosshair's top depends on the same mode flags, so it is recomputed whenever the
		// headers change.
		updateCrossLineTop();
	}

	/**
	 * Relabels the box for a dividend and capital-change row. clickListener detects this mode by
	 * comparing warrantCloseHeader's text with the cash-dividend string, so changing that label
	 * here also changes how taps are handled.
	 */
	public void showDividendLabels() {
		targetVolHeader.setVisibility(View.VISIBLE);
		targetVolValue.setVisibility(View.VISIBLE);
		warrantCloseValue.setVisibility(View.VISIBLE);
		warrantCloseValue.setVisibility(View.VISIBLE);
		targetCloseHeader.setVisibility(View.VISIBLE);
		upCloseValue.setVisibility(View.VISIBLE);
		upCloseHeader.setVisibility(View.VISIBLE);
		warrantCloseHeader.setTextColor(Color.BLACK);
		warrantVolHeader.setTextColor(Color.BLACK);
		lowHeader.setTextColor(Color.BLACK);
		closeHeader.setTextColor(Color.BLACK);
		warrantCloseHeader.setText(getResources().getString(R.string.cash_dividend));
		warrantVolHeader.setText(getResources().getString(R.string.stock_dividend));
		lowHeader.setText(getResources().getString(R.string.stock_employee));
		closeHeader.setText(getResources().getString(R.string.cap_dec_rate));
		targetCloseHeader.setText(getResources().getString(R.string.cap_refund));
		upCloseHeader.setText(getResources().getString(R.string.cap_inc_rate));
		targetVolHeader.setText(getResources().getString(R.string.cap_inc_price));
		relatedNewsLink.setVisibility(View.GONE);
	}

	/**
	 * Shows values from the FiveMinBar record list at rowIndex, not from a chart bar. The
	 * crosshair is hidden in this mode. Position and index are set only when the box appears;
	 * later calls just refill the values.
	 */
	public void showAtPositionAndRow(float x, int rowIndex) {

		if (getVisibility() == View.VISIBLE) {
			showDividendLabels();
			fillValues(rowIndex);
		} else {
			showDividendLabels();
			// The index is taken from the touch x, but fillValues reads the records by rowIndex,
			// so the two can refer to different items.
			index = indexForPosition(x);
			setStocklayout(x);
			fillValues(rowIndex);

			if (tabWidget != null) {
				savedFocusability = tabWidget.getDescendantFocusability();
				tabWidget
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			crossLine.setVisibility(View.GONE);
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when the main data is null or empty. When the box is hidden, the headers are
	 * set and the box is made visible before moving, because moveToIndex acts only on a visible
	 * box.
	 */
	public void showAtIndex(int i) {
		
		if (taFragment.getMainData() == null)
			return;

		if (taFragment.getMainData().size() == 0)
			return;

		if (getVisibility() == View.VISIBLE) {
			updateHeaders();
			moveToIndex(i);
		} else {
			updateHeaders();
			crossLine.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			if (tabWidget != null) {
				savedFocusability = tabWidget.getDescendantFocusability();
				tabWidget
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			index = i;
			moveToIndex(index);
		}
	}

	/**
	 * Refuses to appear on a bar marked as placeholder. Once visible, later moves go through
	 * moveToPosition, which applies the same check.
	 */
	public void showAtPosition(float x) {
		
		if (taFragment.getMainData() == null)
			return;

		if (taFragment.getMainData().size() == 0)
			return;

		if (getVisibility() == View.VISIBLE) {
			updateHeaders();
			moveToPosition(x);
		} else {
			int mainIndex = indexForPosition(x);
			QuoteCache.PriceBar mainBar = taFragment.getMainData().get(
					mainIndex);
			if (mainBar.isPlaceholder())
				return;

			updateHeaders();
			crossLine.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			if (tabWidget != null) {
				savedFocusability = tabWidget.getDescendantFocusability();
				tabWidget
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			index = indexForPosition(x);
			moveToPosition(x);
		}
	}

	/**
	 * Shifts the crosshair's top by half of the main chart's top margin when
	 * TrendLineView.defaultPeriod is above 3. In compare mode with valueMode 1 the top is 0. The
	 * null check lets this run before bindChart has set crossLine.
	 */
	public void updateCrossLineTop() {
		int top = 0;
		if (TrendLineView.defaultPeriod > 3) {
			RelativeLayout.LayoutParams v = (RelativeLayout.LayoutParams) mainChart
					.getLayoutParams();
			top = v.topMargin / 2;
		}

		if (TabFragment.buttonsHighlighted) {
			if (MainValueView.valueMode == 1) {
				top = 0;
			}
		}
		if (crossLine != null) {
			crossLine.settop(top);
			crossLine.invalidate();
		}
	}

	/**
	 * Hides the crosshair together with the box. It does nothing if the box is already hidden.
	 */
	public void hideInfo() {
		if (getVisibility() == View.VISIBLE) {
			crossLine.setVisibility(View.INVISIBLE);
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Ignores positions past the first visible bar. For example, with firstVisibleIndex 40 and
	 * bars 10 pixels wide, any x above 400 is dropped, as are placeholder bars.
	 */
	public void moveToPosition(float x) {
		if (getVisibility() == View.VISIBLE) {
			if (x > TaChartFragment.firstVisibleIndex * TaChartFragment.getSizeWidth()) {
				return;
			}
			int newIndex = indexForPosition(x);
			QuoteCache.PriceBar mainBar = taFragment.getMainData().get(newIndex);
			if (mainBar.isPlaceholder())
				return;

			index = newIndex;
			stepForward();
		}
	}

	/**
	 * The index is stored before the placeholder check. A placeholder bar therefore shows nothing,
	 * but a later stepForward starts from i.
	 */
	public void moveToIndex(int i) {

		if (getVisibility() == View.VISIBLE) {
			if (i > TaChartFragment.firstVisibleIndex) {
				return;
			}
			int newIndex = i;
			index = newIndex;

			QuoteCache.PriceBar mainBar = taFragment.getMainData().get(index);
			if (mainBar.isPlaceholder())
				return;

			stepForward();
		}
	}
	
	/**
	 * Maps an x in pixels to a bar by dividing by the bar width and clamping to the data range.
	 * For example, with 12-pixel bars, x 100 gives 8, and x 5000 over 300 bars gives 299. Empty
	 * data gives 0.
	 */
	public int indexForPosition(float x) {
		
		int mainSize = taFragment.getMainData().size();
		if (mainSize == 0)
			return 0;

		int i = (int) (x / TaChartFragment.getSizeWidth());
		if (i < 0)
			i = 0;
		
		if (i >= mainSize)
			i = mainSize - 1;

		int right = 0;
		int[] coords = new int[2];

		crossLine.getLocationInWindow(coords);
		right = coords[0];

		mainChart.getLocationInWindow(coords);
		
		int left = coords[0];

		int chartWidth = crossLine.getWidth();

		return i;
	}

	/**
	 * Fills the box from the FiveMinBar record at row. Each value turns blue when non-zero and
	 * black when zero. A row past the end shows "----" in every field, which the click handler
	 * treats as having no value. Colours are left unchanged in that case.
	 */
	public void fillValues(int row) {

		List<FiveMinBar.InfoRecord> records = FiveMinBar.getRecords();
		if (row < records.size()) {

			dateValue.setText(records.get(row).getDate());
			
			setColorByValue(openValue, records.get(row).getOpen());
			openValue.setText(PriceFormatter.formatPrice(taFragment.getDataSource(), records.get(row)
					.getOpen()));
			setColorByValue(warrantVolValue, records.get(row).getVolume());
			warrantVolValue.setText(PriceFormatter.formatPrice(taFragment.getDataSource(), records
					.get(row).getVolume()));
			setColorByValue(lowValue, records.get(row).getLow());
			lowValue.setText(PriceFormatter.formatPrice(taFragment.getDataSource(), records.get(row)
					.getLow()));
			setColorByValue(closeValue, records.get(row).getClose());
			closeValue.setText(PriceFormatter.formatPrice(taFragment.getDataSource(), records.get(row)
					.getClose()));
			
			setColorByValue(warrantCloseValue, records.get(row).getWarrantClose());
			warrantCloseValue.setText(PriceFormatter.formatPrice(taFragment.getDataSource(), records
					.get(row).getWarrantClose()));
			
			setColorByValue(upCloseValue, records.get(row).getUpClose());
			upCloseValue.setText(PriceFormatter.formatPrice(taFragment.getDataSource(), records
					.get(row).getUpClose()));

			setColorByValue(targetVolValue, records.get(row).getTargetVolume());
			targetVolValue.setText(PriceFormatter.formatPrice(taFragment.getDataSource(), records
					.get(row).getTargetVolume()));
			
			// This field has no value in record mode.
			warrantClose2Value.setVisibility(View.GONE);
			
		} else {
			dateValue.setText("----");
			openValue.setText("----");
			warrantVolValue.setText("----");
			lowValue.setText("----");
			closeValue.setText("----");
			warrantCloseValue.setText("----");
			upCloseValue.setText("----");
			targetVolValue.setText("----");
		}
	}
	

	/**
	 * Reports whether a formatted percent is zero apart from its sign, so "+0.00%" and "-0.00%"
	 * both count as zero and the callers can show a plain "0.00%".
	 */
	private static boolean isZeroPercent(String percent) {
		return percent.replace("+", "").replace("-", "").replace("%", "").trim().equals("0.00");
	}

	private void setColorByValue(TextView v, float value) {
		if (value != 0) {
			v.setTextColor(Color.BLUE);
		} else {
			v.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Draws the box for the bar at index, which is counted from startIndex on entry and absolute
	 * on exit. Indexes at or beyond size minus startIndex are ignored. Several early returns in
	 * the compare branch skip the chart selection at the end.
	 */
	public void stepForward() {
		
		if (index >= taFragment.getMainData().size() - TrendLineView.startIndex)
			return;

		// Must run while index is still relative, because refreshCrossPosition adds startIndex
		// itself when it reads the price.
		refreshCrossPosition();

		QuoteCache.PriceBar mainBar;
		float prevChangeValue;
		
		// Compare mode: the first pair shows the main series' close and volume, and the second
		// pair shows the compared series' bar at the same time.
		if (TabFragment.buttonsHighlighted) {
			
			index = index + TrendLineView.startIndex;
			relatedNewsLink.setVisibility(View.GONE);
			mainBar = taFragment.getMainData().get(index);

			lastDate = mainBar.getDate();
			lastTime = mainBar.getSlot();
			setDateTime(mainBar.getDate(), mainBar.getSlot());
			
			// The main series' fields take the main chart's highlight colour and the compared
			// series' fields take the first trend palette colour, so each pair matches its line on
			// the chart.
			if(!Quadetec.isTrendProduct()){
				this.openValue.setTextColor(mainChart.highlightColor);
				warrantVolValue.setTextColor(mainChart.highlightColor);
				
				warrantCloseHeader.setTextColor(mainChart.highlightColor);
				warrantVolHeader.setTextColor(mainChart.highlightColor);
				
				lowValue.setTextColor(TrendLineView.PALETTE[0]);
				closeValue.setTextColor(TrendLineView.PALETTE[0]);

				lowHeader.setTextColor(TrendLineView.PALETTE[0]);
				closeHeader.setTextColor(TrendLineView.PALETTE[0]);
			}else{
				this.openValue.setTextColor(ColorPalette.mediumBlueColor);
				warrantVolValue.setTextColor(ColorPalette.mediumBlueColor);
				
				warrantCloseHeader.setTextColor(ColorPalette.mediumBlueColor);
				warrantVolHeader.setTextColor(ColorPalette.mediumBlueColor);
				
				lowValue.setTextColor(ColorPalette.orangeRedColor);
				closeValue.setTextColor(ColorPalette.orangeRedColor);

				lowHeader.setTextColor(ColorPalette.orangeRedColor);
				closeHeader.setTextColor(ColorPalette.orangeRedColor);
			}
			
				CommodityRepository.cache.getCommodity( PortfolioManager.getDefaultItem());
				this.openValue.setText(PriceFormatter.formatPrice(taFragment.getDataSource(),
						mainBar.getClose()));
				
				warrantVolValue.setText(PriceFormatter.formatVolume(taFragment.getDataSource(),
						mainBar.getVolume()));
				// The compared values stay blank unless a matching bar is found in the loop below.
				lowValue.setText("");
				closeValue.setText("");
				// In valueMode 1 the main volume is replaced with the percent change from the
				// previous main bar.
				if (MainValueView.valueMode == 1) {
				
					// Returning here leaves the compared fields blank and skips the chart updates
					// at the end of the method.
					if (index >= taFragment.getCompareData().size()) {
						return;
					}
					if (index > 0) {
						QuoteCache.PriceBar subBar = taFragment.getMainData().get(index - 1);
	
						prevChangeValue = 0;
						// When both closes are finite and non-zero, the change is taken between
						// the formatted prices, so it agrees with the digits on screen rather than
						// with raw float noise. Otherwise the raw difference is used.
						if (mainBar.getClose()!=0 && !Float.isNaN(mainBar.getClose())&& !Float.isInfinite(mainBar.getClose())
								&& subBar.getClose()!=0 && !Float.isNaN(subBar.getClose()) && !Float.isInfinite(subBar.getClose())) {
							prevChangeValue = Float.valueOf(PriceFormatter.formatPrice(
									taFragment.getDataSource(), mainBar.getClose()))
									- Float.valueOf(PriceFormatter.formatPrice(
											taFragment.getDataSource(), subBar.getClose()));
						} else {
							prevChangeValue = mainBar.getClose() - subBar.getClose();
						}
						PriceFormatter.formatChange(taFragment.getDataSource(),
								prevChangeValue);
						// The percent is the change over the previous close × 100. For example, a
						// change of 0.5 on a previous close of 10 gives 5. A previous close of 0
						// is caught just below, and the field is blanked.
						String percent = PriceFormatter.formatPercent(prevChangeValue/subBar.getClose()*100, true,
								true);

						if(subBar.getClose()==0){
							warrantVolValue.setText("");
						} else {
							warrantVolValue.setText(isZeroPercent(percent)?"0.00%" :percent );
						}
						

						// The colour comes from this bar's own open compared with its close, not
						// from the change against the previous bar.
						int chartcolor = ColorPalette.pickChangeColor(mainBar.getOpen(), mainBar.getClose());
				
						if(!Quadetec.isTrendProduct()){
							this.openValue.setTextColor(chartcolor);
							warrantVolValue.setTextColor(chartcolor);
						} else{
							this.openValue.setTextColor(Color.BLACK);
							warrantVolValue.setTextColor(Color.BLACK);
						}
					} else {
						warrantVolValue.setText("");
					}
				}
				

			// The compared symbol is the name in the first chart condition. Its store is used to
			// format the compared prices.
			CommodityRepository compareStore = CommodityRepository.cache.getCommodity(Chart.conditions[0].name);

			List<QuoteCache.PriceBar> compareData = new ArrayList<QuoteCache.PriceBar>();
			
			// Weekly mode looks in the fragment's sub-bar list. Every other period uses the
			// compare data.
			if (TaChartFragment.period == QuoteCache.Period.WEEKLY) {
				compareData = taFragment.getSubBars();
			} else {
				compareData = taFragment.getCompareData();
			}
			
			// Scans the compared series for the bar matching the main bar, and stops at the first
			// match. Intraday and daily periods need the same date and slot, weekly needs the same
			// date, and monthly needs the same date once the five day-of-month bits are dropped.
			for (int i = 0; i < compareData.size(); i++) {
				QuoteCache.PriceBar compareBar = compareData.get(i);

				if ((TaChartFragment.period == QuoteCache.Period.MINUTE_5)
						|| (TaChartFragment.period == QuoteCache.Period.MINUTE_15)
						|| (TaChartFragment.period == QuoteCache.Period.MINUTE_30)
						|| (TaChartFragment.period == QuoteCache.Period.MINUTE_60)
						|| (TaChartFragment.period == QuoteCache.Period.MINUTE_15)) {
					if (mainBar.getDate() == compareBar.getDate()
							&& mainBar.getSlot() == compareBar.getSlot()) {

						lowValue.setText(PriceFormatter.formatPrice(
								compareStore, compareBar.getClose()));
						closeValue.setText(PriceFormatter.formatVolume(
								compareStore,
								compareBar.getVolume()));
						if (MainValueView.valueMode == 1) {
						
							if (index >= compareData.size()) {
								return;
							}
							// indexOf returns the first element equal to compareBar, which gives
							// the previous compared bar for the change.
							int compareIndex = compareData.indexOf(compareBar);
							if (compareIndex - 1 > compareData.size()) {
								return;
							}
							if (compareIndex > 0) {
								QuoteCache.PriceBar subBar2 = compareData.get(compareIndex - 1);

								prevChangeValue = 0;
								if (compareBar.getClose()!=0 && !Float.isNaN(compareBar.getClose()) && !Float.isInfinite(compareBar.getClose())
										&& subBar2.getClose()!=0 && !Float.isNaN(subBar2.getClose()) && !Float.isInfinite(subBar2.getClose())) {
									prevChangeValue = Float.valueOf(PriceFormatter
											.formatPrice(compareStore,
													compareBar.getClose()))
											- Float.valueOf(PriceFormatter
													.formatPrice(
															compareStore,
															subBar2.getClose()));
								} else {
									prevChangeValue = compareBar.getClose()
											- subBar2.getClose();
								}
								PriceFormatter.formatChange(
										compareStore, prevChangeValue);
								String percent = PriceFormatter.formatPercent(
										prevChangeValue/subBar2.getClose()*100, true, true);

								if(subBar2.getClose()==0){
									closeValue.setText("");
								} else {

									closeValue.setText(percent + "%");
								}

								int chartcolor = ColorPalette.pickChangeColor(compareBar.getOpen(), compareBar.getClose());
								if(!Quadetec.isTrendProduct()){
									lowValue.setTextColor(chartcolor);
									closeValue.setTextColor(chartcolor);
								} else{
									lowValue.setTextColor(Color.BLACK);
									closeValue.setTextColor(Color.BLACK);
								}
							} else {
								closeValue.setText("");
							}
						}
						break;
					}
				} else if (TaChartFragment.period == QuoteCache.Period.DAILY) {
					if (mainBar.getDate() == compareBar.getDate()
							&& mainBar.getSlot() == compareBar.getSlot()) {

						lowValue.setText(PriceFormatter.formatPrice(
								compareStore, compareBar.getClose()));
						closeValue.setText(PriceFormatter.formatVolume(
								compareStore,
								compareBar.getVolume()));
						if (MainValueView.valueMode == 1) {

							if (index >= compareData.size()) {
								return;
							}
							int compareIndex = compareData.indexOf(compareBar);
							if (compareIndex - 1 > compareData.size()) {
								return;
							}
							if (compareIndex > 0) {
								QuoteCache.PriceBar subBar2 = compareData.get(compareIndex - 1);

								prevChangeValue = 0;
								if (compareBar.getClose()!=0 && !Float.isNaN(compareBar.getClose()) && !Float.isInfinite(compareBar.getClose())
										&& subBar2.getClose()!=0 && !Float.isNaN(subBar2.getClose()) && !Float.isInfinite(subBar2.getClose())) {
									prevChangeValue = Float.valueOf(PriceFormatter
											.formatPrice(Chart.conditions[0].name,
													compareBar.getClose()))
											- Float.valueOf(PriceFormatter
													.formatPrice(
															Chart.conditions[0].name,
															subBar2.getClose()));
								} else {
									prevChangeValue = compareBar.getClose()
											- subBar2.getClose();
								}
								PriceFormatter.formatChange(
										Chart.conditions[0].name, prevChangeValue);
								String percent = PriceFormatter.formatPercent(
										prevChangeValue/subBar2.getClose()*100, true, true);

								if (subBar2.getClose()==0) {
									closeValue.setText("");
								} else {

									closeValue.setText(isZeroPercent(percent)?"0.00%" :percent);
								}

								int chartcolor = ColorPalette.pickChangeColor(compareBar.getOpen(), compareBar.getClose());
								if(!Quadetec.isTrendProduct()){
									lowValue.setTextColor(chartcolor);
									closeValue.setTextColor(chartcolor);
								} else {
									lowValue.setTextColor(Color.BLACK);
									closeValue.setTextColor(Color.BLACK);
								}
								
							} else {
								closeValue.setText("");
							}
						}
						break;
					}
				} else if (TaChartFragment.period == QuoteCache.Period.WEEKLY) {
					if (mainBar.getDate() == compareBar.getDate()) {
						lowValue.setText(PriceFormatter.formatPrice(
								compareStore, compareBar.getClose()));
						closeValue.setText(PriceFormatter.formatVolume(
								compareStore, compareBar.getVolume()));
						if (MainValueView.valueMode == 1) {
							
							if (index >= compareData.size()) {
								return;
							}
							int compareIndex = compareData.indexOf(compareBar);
							if (compareIndex - 1 > compareData.size()) {
								return;
							}
							if (compareIndex > 0) {
								QuoteCache.PriceBar subBar2 = compareData.get(compareIndex - 1);

								prevChangeValue = 0;
								if (compareBar.getClose()!=0 && !Float.isNaN(compareBar.getClose()) && !Float.isInfinite(compareBar.getClose())
										&& subBar2.getClose()!=0 && !Float.isNaN(subBar2.getClose()) && !Float.isInfinite(subBar2.getClose())) {
									prevChangeValue = Float.valueOf(PriceFormatter
											.formatPrice(compareStore,
													compareBar.getClose()))
											- Float.valueOf(PriceFormatter
													.formatPrice(compareStore,
															subBar2.getClose()));
								} else {
									prevChangeValue = compareBar.getClose()
											- subBar2.getClose();
								}
								PriceFormatter.formatChange(compareStore,
										prevChangeValue);
								String percent = PriceFormatter.formatPercent(
										prevChangeValue/subBar2.getClose()*100, true, true);

								if (subBar2.getClose()==0) {
									closeValue.setText("");
								} else {

									closeValue.setText(percent+ '%');
								}

								int chartcolor = ColorPalette.pickChangeColor(compareBar.getOpen(), compareBar.getClose());
								if(!Quadetec.isTrendProduct()){
									lowValue.setTextColor(chartcolor);
									closeValue.setTextColor(chartcolor);
								} else {
									lowValue.setTextColor(Color.BLACK);
									closeValue.setTextColor(Color.BLACK);
								}
							} else {
								closeValue.setText("");
							}
						}
						break;
					}
				} else if (TaChartFragment.period == QuoteCache.Period.MONTHLY) {
					// Shifting out the low five bits, which setDateTime reads as the day of month,
					// leaves the year and month. So any two days in the same month match.
					if (mainBar.getDate() >> 5 == compareBar.getDate() >> 5) {
						lowValue.setText(PriceFormatter.formatPrice(
								compareStore, compareBar.getClose()));
						closeValue.setText(PriceFormatter.formatVolume(
								compareStore, compareBar.getVolume()));
						if (MainValueView.valueMode == 1) {
							
							if (index >= compareData.size()) {
								return;
							}
							int compareIndex = compareData.indexOf(compareBar);
							if (compareIndex - 1 > compareData.size()) {
								return;
							}
							if (compareIndex > 0) {
								QuoteCache.PriceBar subBar2 = compareData.get(compareIndex - 1);

								prevChangeValue = 0;
								if (compareBar.getClose()!=0 && !Float.isNaN(compareBar.getClose()) && !Float.isInfinite(compareBar.getClose())
										&& subBar2.getClose()!=0 && !Float.isNaN(subBar2.getClose()) && !Float.isInfinite(subBar2.getClose())) {
									prevChangeValue = Float.valueOf(PriceFormatter
											.formatPrice(Chart.conditions[0].name,
													compareBar.getClose()))
											- Float.valueOf(PriceFormatter
													.formatPrice(
															Chart.conditions[0].name,
															subBar2.getClose()));
								} else {
									prevChangeValue = compareBar.getClose()
											- subBar2.getClose();
								}
								PriceFormatter.formatChange(
										Chart.conditions[0].name, prevChangeValue);
								String percent = PriceFormatter.formatPercent(
										prevChangeValue/subBar2.getClose()*100, true, true);

								if (subBar2.getClose()==0) {
									closeValue.setText("");
								} else {

									closeValue.setText(isZeroPercent(percent)?"0.00%" :percent);
								}

								int chartcolor = ColorPalette.pickChangeColor(compareBar.getOpen(), compareBar.getClose());
								if(!Quadetec.isTrendProduct()){
									lowValue.setTextColor(chartcolor);
									closeValue.setTextColor(chartcolor);
								} else {
									lowValue.setTextColor(Color.BLACK);
									closeValue.setTextColor(Color.BLACK);
								}
							} else {
								closeValue.setText("");
							}
						}
						break;
					}
				}
			}
		} else {
			// Normal mode: make index absolute and clamp it to the last bar. For example, a
			// relative index of 79 with startIndex 20 becomes 99 in a 100-bar list.
			index = index + TrendLineView.startIndex;

			if (index >= taFragment.getMainData().size()) {
				index = taFragment.getMainData().size() - 1;
			}
			mainBar = taFragment.getMainData().get(index);
			// A placeholder bar keeps the earlier text and skips the chart selection.
			if (mainBar.isPlaceholder())
				return;
			
			lastDate = mainBar.getDate();
			lastTime = mainBar.getSlot();

				CommodityRepository.cache.getCommodity(PortfolioManager.getDefaultItem());
			setDateTime(mainBar.getDate(), mainBar.getSlot());

			// The related-news link appears only when neither block flag is set and the fragment
			// reports an event on this bar's date.
			if ((TabFragment.blockFlagA == false) && (TabFragment.blockFlagB == false) && (taFragment.hasEventAt(mainBar.getDate()) == true)) {
				
				relatedNewsLink.setVisibility(View.VISIBLE);
			} else {
				relatedNewsLink.setVisibility(View.GONE);
			}

			float mainOpen = mainBar.getOpen();
			float mainClose = mainBar.getClose();

			// One colour, chosen from this bar's open and close, is applied to all values. The
			// trend product keeps it only on the two change fields and shows the rest in black.
			int chartcolor = ColorPalette.pickChangeColor(mainOpen, mainClose);
			if(!Quadetec.isTrendProduct()){
				this.openValue.setTextColor(chartcolor);
				warrantVolValue.setTextColor(chartcolor);
				lowValue.setTextColor(chartcolor);
				closeValue.setTextColor(chartcolor);
				warrantCloseValue.setTextColor(chartcolor);
				warrantClose2Value.setTextColor(chartcolor);
				targetVolValue.setTextColor(chartcolor);
				upCloseValue.setTextColor(chartcolor);
			}else {
				this.openValue.setTextColor(Color.BLACK);
				warrantVolValue.setTextColor(Color.BLACK);
				lowValue.setTextColor(Color.BLACK);
				closeValue.setTextColor(Color.BLACK);
				warrantCloseValue.setTextColor(chartcolor);
				warrantClose2Value.setTextColor(chartcolor);
				targetVolValue.setTextColor(Color.BLACK);
				upCloseValue.setTextColor(Color.BLACK);
			}
			
			// The data source is refreshed before any price is formatted, so the formatting
			// follows the current symbol.
			taFragment.refreshDataSource();
			if (taFragment.getMarketScheme() == SystemUtils.SecurityType.Future) {
				this.openValue.setText(PriceFormatter.formatPrice(
						taFragment.getDataSource(), mainOpen));
				warrantVolValue.setText(PriceFormatter.formatPrice(
						taFragment.getDataSource(), mainBar.getHigh()));
				lowValue.setText(PriceFormatter.formatPrice(
						taFragment.getDataSource(), mainBar.getLow()));
				closeValue.setText(PriceFormatter.formatPrice(
						taFragment.getDataSource(), mainClose));
			} else {
				this.openValue.setText(PriceFormatter.formatPrice(
						taFragment.getDataSource(), mainOpen));
				warrantVolValue.setText(PriceFormatter.formatPrice(
						taFragment.getDataSource(), mainBar.getHigh()));
				lowValue.setText(PriceFormatter.formatPrice(
						taFragment.getDataSource(), mainBar.getLow()));
				closeValue.setText(PriceFormatter.formatPrice(
						taFragment.getDataSource(), mainBar.getClose()));
			}

			// The change and percent change are measured against the previous bar. The first bar
			// has none, so both fields are blanked.
			if (index > 0) {
				QuoteCache.PriceBar subBar = taFragment.getMainData().get(index - 1);

				prevChangeValue = 0;
				if (mainBar.getClose()!=0 && !Float.isNaN(mainBar.getClose()) && !Float.isInfinite(mainBar.getClose())
						&& subBar.getClose()!=0 && !Float.isNaN(subBar.getClose()) && !Float.isInfinite(subBar.getClose())) {
					prevChangeValue = Float.valueOf(PriceFormatter.formatPrice(
							taFragment.getDataSource(), mainBar.getClose()))
							- Float.valueOf(PriceFormatter.formatPrice(
									taFragment.getDataSource(),
									subBar.getClose()));
				} else {
					prevChangeValue = mainBar.getClose() - subBar.getClose();
				}

				String prevChange = PriceFormatter.formatChange(
						taFragment.getDataSource(), prevChangeValue);
				warrantCloseValue.setText(prevChange);
				
				prevChange = PriceFormatter.formatPercent(prevChangeValue/subBar.getClose()*100, true, true);
				warrantClose2Value.setText(prevChange);

			} else {
				warrantCloseValue.setText("");
				warrantClose2Value.setText("");
			}

			targetVolValue.setText(PriceFormatter.formatVolume(
					taFragment.getDataSource(), mainBar.getVolume()));
		}
		// The charts are told the absolute index, the same one used to read mainBar.
		mainChart.updateValuesAt(index);

		indicatorChart1.selectIndex(index);
		indicatorChart2.selectIndex(index);
		indicatorChart0.selectIndex(index);
	}
	   
	/**
	 * Shows the bar's date. For intraday bars (time > 0), it replaces that with the day of month
	 * followed by the time, reading time as a count of minutes. For example, day 7 with time 545
	 * gives "07     09:05".
	 */
	private void setDateTime(int date, int time) {
		if (dateWidth <= 0) {
			dateWidth = -1; // not measured yet; onLayout shows the date later
			return;
		}

		String result;
		int dayOfMonth;

		result = PriceFormatter.formatDate(date);
		dayOfMonth = date & 0x1f;

		if (time > 0) {
			String fillZero = String.valueOf(dayOfMonth);
			if (dayOfMonth < 10) {
				fillZero = "0" + fillZero;
			}
			int minute = time % 60;
			int hour = time / 60;
			if (hour < 10) {
				fillZero += "     0" + hour + ":";
			} else {
				fillZero += "     " + hour + ":";
			}
			if (minute < 10) {
				fillZero += "0" + minute;
			} else {
				fillZero += minute;
			}

			result = fillZero;
		}

		dateValue.setText(result);
	}

	/**
	 * Places the crosshair on the bar at the relative index. The horizontal part reduces to index
	 * × bar width minus the scroll offset, so index 30 with 10-pixel bars and a scroll of 200
	 * gives 100. The vertical part is the price pixel plus the main chart's window top. Both are
	 * then made relative to crossLine's window position.
	 */
	public void refreshCrossPosition() {
		float leftPos = (index) * (TaChartFragment.getSizeWidth() );
		float bottomPos = mainChart.priceToPixel(index + TrendLineView.startIndex);
		int[] coords = new int[2];

		// 计算垂线位置,依主图长度计算。
		mainChart.getLocationInWindow(coords); // 图行左上角（0,0）
		float midX = crossLine.getWidth()
				- (taFragment.chartScroll.getScrollX() + crossLine.getWidth() - leftPos);
		// 计算水平线位置
		float midY = bottomPos + coords[1];

		crossLine.getLocationInWindow(coords);
		crossCoords[0] = midX - coords[0];
		crossCoords[1] = midY - coords[1];

		crossX = crossCoords[0];
		crossY = crossCoords[1];
		// Adds half a bar width so the vertical line runs through the middle of the bar rather
		// than its left edge.
		crossLine.setCrossPosition(crossCoords[0]+ TaChartFragment.getSizeWidth() / 2, crossCoords[1]);
		// Passes the bar's left edge, so the box's side is decided by where the selected bar sits,
		// not by the touch point.
		setlayout(crossCoords[0]);
	}

}
