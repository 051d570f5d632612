/*
 * Shows a panel of forecast dates with projected high and low prices at 1, 3, 6, 9 and 12 months
 * past the last daily, weekly or monthly bar, laid over the bottom of a technical-analysis chart
 * frame. bind() wires it to a TaChartFragment and must run before any other method, because every
 * other method reads chartPage. refresh() reveals the panel and calls show(), which widens and
 * scrolls the chart to make room for forecast bars; hide() conceals it and dismiss() undoes that.
 * Prices come from the chart's locked and unlocked trend lines, read at the bar index each future
 * date maps to.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.q98.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ForecastInfoView extends RelativeLayout {

	private TaChartFragment chartPage;
	private MainContentChart mainChart;

	private View chartFrame;
	private View infoTitle;
	private TextView date1Month;
	private TextView date3Month;
	private TextView date6Month;
	private TextView date9Month;
	private TextView date12Month;

	private TextView high1Month;
	private TextView high3Month;
	private TextView high6Month;
	private TextView high9Month;
	private TextView high12Month;

	private TextView low1Month;
	private TextView low3Month;
	private TextView low6Month;
	private TextView low9Month;
	private TextView low12Month;

	/**
	 * Number of bars that twelve months of forecast span, set by updateForecastCount when the
	 * panel is shown.
	 */
	private int forecastCount;
	public ForecastInfoView(Context context) {
		super(context);
	}

	public ForecastInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ForecastInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Returns zero while the panel is hidden and forecasting is off, so no forecast bars are
	 * counted in that state.
	 */
	public int getForecastCount() {
		if (!isExpanded() && !chartPage.isForecastEnabled())
			return 0;
		return forecastCount;
	}

	/**
	 * Looks up the row labels inside this view, so it must be called after the layout is inflated.
	 * The view starts invisible and adds itself to the fragment's tachartframe, docked at the
	 * bottom; a tap on it or on its title hides it.
	 */
	public void bind(TaChartFragment chartFragment) {
		this.chartPage = chartFragment;
		mainChart = (MainContentChart) chartFragment.findChildView(R.id.mainChart);
		chartFrame = chartFragment.findChildView(R.id.chartFrame);

		infoTitle = findViewById(R.id.info_title);
		date1Month = (TextView)findViewById(R.id.info_date_1month);
		high1Month = (TextView)findViewById(R.id.info_high_1month);
		low1Month = (TextView)findViewById(R.id.info_low_1month);
		
		date3Month = (TextView)findViewById(R.id.info_date_3month);
		high3Month = (TextView)findViewById(R.id.info_high_3month);
		low3Month = (TextView)findViewById(R.id.info_low_3month);
		
		date6Month = (TextView)findViewById(R.id.info_date_6month);
		high6Month = (TextView)findViewById(R.id.info_high_6month);
		low6Month = (TextView)findViewById(R.id.info_low_6month);
		
		date9Month = (TextView)findViewById(R.id.info_date_9month);
		high9Month = (TextView)findViewById(R.id.info_high_9month);
		low9Month = (TextView)findViewById(R.id.info_low_9month);
		
		date12Month = (TextView)findViewById(R.id.info_date_12month);
		high12Month = (TextView)findViewById(R.id.info_high_12month);
		low12Month = (TextView)findViewById(R.id.info_low_12month);
		
		setPadding(1,1,1,1);
		setVisibility(View.INVISIBLE);
		// With fragments enabled the title is hidden, matching the smaller height that
		// getViewHeight returns in that mode.
		infoTitle.setVisibility(FragmentTabActivity.fragmentsEnabled ? View.GONE : View.VISIBLE);
		infoTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, getViewHeight());
		layoutParams.gravity = Gravity.BOTTOM;
		((FrameLayout)chartFragment.findChildView(R.id.tachartframe)).addView(this, layoutParams);
	}

	private int getViewHeight() {
		// The extra 2 pixels cover the 1-pixel top and bottom padding set in bind; e.g. a 90-pixel
		// dimension gives 92, or 62 with fragments enabled and a 30-pixel value frame.
		int res = (int)getResources().getDimension(R.dimen.tachart_subvalueview_height) + 2;
		return FragmentTabActivity.fragmentsEnabled ? res - chartPage.getValueFrameHeight() : res;
	}

	public void updateLayout()
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)getLayoutParams();
		int height = getViewHeight();
		// Layout params are reassigned only when the height changed, so an unchanged height causes
		// no relayout.
		if (lp.height != height) {
			lp.height = height;
			setLayoutParams(lp);
		}
		infoTitle.setVisibility(FragmentTabActivity.fragmentsEnabled ? View.GONE : View.VISIBLE);
	}
	
	public boolean isExpanded() {
		return getVisibility() == View.VISIBLE;
	}

	public void refresh() {
		// Intraday periods get no forecast, and nothing happens without price bars.
		if (chartPage.getPeriod().isIntraday())
			return;
		List<PriceBar> lst = chartPage.getMainData();
		if (lst == null || lst.size() == 0)
			return;
		// Visibility is set before show(), so isExpanded() is already true inside show; the
		// calculator reset and show run only on the first refresh after the panel was hidden.
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			chartPage.mainChart.calculator.reset();
			show();
		}
		updateValues();
	}

	void show() {
		// With forecasting already enabled the chart only needs repainting, not the width and
		// scroll setup below.
		if (isExpanded() && chartPage.isForecastEnabled()) {
			redrawChart();
			return;
		}
		chartPage.mainChart.loadFakeLines();
		chartPage.tabFragment.onForecastShown();
		chartPage.trendChart.clearSelection();
		updateForecastCount();
		chartPage.updateChartWidths();
		chartPage.upDownView.setTouchEnabled(false);
		int scrollRange = chartPage.getMaxScrollX();
		// Scrolls so the last bar plus a third of the main chart's getMlist() size, in bar widths,
		// sits at the frame's right edge, capped at the scroll range: 100 bars, 30 entries and
		// 10-pixel bars in a 400-pixel frame give 1100 - 400 = 700, cut to 650 if that is the
		// range.
		int maxScrollX = (int) ((chartPage.getMainData().size() + (mainChart.getMlist().size() / 3)) * TaChartFragment.getSizeWidth() - chartFrame.getWidth());
		int scrollX = (maxScrollX <= scrollRange) ? maxScrollX : scrollRange;
		chartPage.getChartScroll().scrollTo(scrollX, 0);
	}

	public void hide() {
		if (getVisibility() == View.VISIBLE) {
			// Hiding first makes isExpanded() false inside dismiss, so only the forecast setting
			// decides whether the forecast bars stay.
			setVisibility(View.INVISIBLE);
			dismiss();
		}
	}

	void dismiss() {
		chartPage.tabFragment.onForecastHidden();
		// If forecasting stays enabled the chart is only repainted; otherwise the scroll is
		// clamped to the current range, widths are recomputed and touch on the up/down view is
		// restored.
		if (isExpanded() || chartPage.isForecastEnabled()) {
			redrawChart();
			return;
		}
		ChartScrollView chartScroll = chartPage.getChartScroll();
		int scrollRange = chartPage.getMaxScrollX();
		if (chartScroll.getScrollX() > scrollRange)
			chartScroll.scrollTo(scrollRange, 0);
		chartPage.updateChartWidths();
		chartPage.upDownView.setTouchEnabled(true);
	}
	
	private void redrawChart() {
		mainChart.updatePriceRange();
		mainChart.invalidate();
		chartPage.trendChart.invalidate();
	}

	public void updateValues() {
		if (getVisibility() == View.VISIBLE)
			updateLabels();
	}

	private void updateLabels() {
		if (chartPage.getMainData().size() > 0) {
			setLabels(date1Month, high1Month, low1Month, 1);
			setLabels(date3Month, high3Month, low3Month, 3);
			setLabels(date6Month, high6Month, low6Month, 6);
			setLabels(date9Month, high9Month, low9Month, 9);
			setLabels(date12Month, high12Month, low12Month, 12);
		} else {
			setEmptyLabels(date1Month, high1Month, low1Month, 1);
			setEmptyLabels(date3Month, high3Month, low3Month, 3);
			setEmptyLabels(date6Month, high6Month, low6Month, 6);
			setEmptyLabels(date9Month, high9Month, low9Month, 9);
			setEmptyLabels(date12Month, high12Month, low12Month, 12);
		}
	}

	/**
	 * Maps the future date to a bar index past the last bar and reads the trend lines there; the
	 * last locked and last unlocked line in getChartLines are used. The high shows the larger of
	 * the two prices but only when a locked line exists; the low shows the smaller but only when
	 * an unlocked line exists. A missing line counts as price 0.
	 */
	private void setLabels(TextView dateLabel, TextView highLabel, TextView lowLabel, int monthsAhead) {
		List<PriceBar> dataBars = chartPage.getMainData();
		CommodityRepository ds = chartPage.getDataSource();
		int lastDataIndex = dataBars.size() - 1;
		PriceBar lastDataBar = dataBars.get(lastDataIndex);
		Calendar lastDate = decodeDate(lastDataBar.getDate());
		// setDateText works on a clone, and countPeriods then shifts both calendars in place, so
		// this call must come first for the label to show the true month.
		Calendar futureDate = setDateText(dateLabel, lastDate, monthsAhead);
		int forecastBarIndex = lastDataIndex + countPeriods(lastDate, futureDate, chartPage.getPeriod());
		trendlinechart.ChartLine lockedLine = null;
		trendlinechart.ChartLine unlockedLine = null;
		for (trendlinechart.ChartLine line : chartPage.getChartLines())
			if (line.isLocked())
				lockedLine = line;
			else
				unlockedLine = line;
		float lockedLineBarPrice = (lockedLine != null) ? lockedLine.priceAt(forecastBarIndex) : 0;
		float unlockedLineBarPrice = (unlockedLine != null) ? unlockedLine.priceAt(forecastBarIndex) : 0;
		String formattedPriceString;
		formattedPriceString = "";
		int labelColor = getResources().getColor(R.color.sellColor);
		if (lockedLine != null) {
			float price = ((unlockedLine != null) && (unlockedLineBarPrice > lockedLineBarPrice)) ? unlockedLineBarPrice : lockedLineBarPrice;
			formattedPriceString = PriceFormatter.formatPrice(ds, (price > 0) ? price : 0.0);
			// A price of zero or less is shown as a formatted zero in gray instead of the line
			// color.
			if (!(price > 0))
				labelColor = Color.GRAY;
		}
		highLabel.setText(formattedPriceString);
		highLabel.setTextColor(labelColor);
		formattedPriceString  = "";
		labelColor = getResources().getColor(R.color.supLineColor);
		if (unlockedLine != null) {
			float price = ((lockedLine != null) && (lockedLineBarPrice < unlockedLineBarPrice)) ? lockedLineBarPrice : unlockedLineBarPrice;
			formattedPriceString = PriceFormatter.formatPrice(ds, (price > 0) ? price : 0.0);
			if (!(price > 0))
				labelColor = Color.GRAY;
		}
		lowLabel.setText(formattedPriceString);
		lowLabel.setTextColor(labelColor);
}
	
	private void updateForecastCount() {
		List<PriceBar> dataBars = chartPage.getMainData();
		if (dataBars.size() == 0)
			return;
		int lastDataIndex = dataBars.size() - 1;
		Calendar lastDate = decodeDate(dataBars.get(lastDataIndex).getDate());
		// Cloned so lastDate keeps the start while futureDate moves twelve months on.
		Calendar futureDate = (Calendar) lastDate.clone();
		futureDate.add(Calendar.MONTH, 12);
		Period period = chartPage.getPeriod();
		// Monthly charts still count weeks, so a year ahead gives about 52 bars rather than 12;
		// daily charts count weekdays, about 260.
		forecastCount = countPeriods(lastDate, futureDate, (period == Period.MONTHLY) ? Period.WEEKLY : period);
	}

	/**
	 * Returns the shifted date for bar counting; a last bar of 15 November 2023 moved 3 months
	 * gives 02/2024 on the US variant and 2024/02 otherwise.
	 */
	private Calendar setDateText(TextView label, Calendar baseDate, int monthsForward) {
		Calendar resultDate = (Calendar) baseDate.clone();
		resultDate.add(Calendar.MONTH, monthsForward);
		String text;
		if (Quadetec.isPureUsVariant())
			text = String.format(Locale.US, "%02d/%d", resultDate.get(Calendar.MONTH) + 1, resultDate.get(Calendar.YEAR));
		else
			text = String.format(Locale.US, "%d/%02d", resultDate.get(Calendar.YEAR), resultDate.get(Calendar.MONTH) + 1);
		label.setText(text);
		return resultDate;
}

	private void setEmptyLabels(TextView dateLabel, TextView highLabel, TextView lowLabel, int monthsForward) {
		List<PriceBar> dataBars = chartPage.getMainData();
		if (dataBars.size() > 0) {
			Calendar lastDate = decodeDate(dataBars.get(dataBars.size() - 1).getDate());
			setDateText(dateLabel, lastDate, monthsForward);
		} else
			dateLabel.setText("");
		highLabel.setText("");
		lowLabel.setText("");
	}

	/**
	 * Counts bars of the given period between two dates and may modify both calendars; any other
	 * period gives 0.
	 */
	private int countPeriods(Calendar calStart, Calendar calEnd, Period period) {
		switch (period) {
			case DAILY:return countDays(calStart, calEnd);
			case WEEKLY:return countWeeks(calStart, calEnd);
			case MONTHLY:return countMonths(calStart, calEnd);
			default:return 0;
		}
	}

	/**
	 * Both dates are rolled back to the Saturday before their week, so whole weeks count 5
	 * weekdays each; the start's day-of-week is then subtracted and the end's added, with a Sunday
	 * end counting 1 and a Saturday end 6. Wednesday to the Wednesday four weeks later: 28 days
	 * give 20, minus 4 plus 4 is 20.
	 */
	private int countDays(Calendar calStart, Calendar calEnd) {
		int startOffset = calStart.get(Calendar.DAY_OF_WEEK);
		calStart.add(Calendar.DAY_OF_WEEK, -startOffset);
		int endOffset = calEnd.get(Calendar.DAY_OF_WEEK);
		calEnd.add(Calendar.DAY_OF_WEEK, -endOffset);
		long ms = calEnd.getTimeInMillis() - calStart.getTimeInMillis();
		// Adding 12 hours before dividing rounds the span to whole days, absorbing a
		// daylight-saving hour.
		int res = (int)((ms + 12 * 3600 * 1000) / (24 * 3600 * 1000)) * 5 / 7;
		endOffset = (endOffset == Calendar.SUNDAY) ? 1 : ((endOffset == Calendar.SATURDAY) ? 6 : endOffset);
		return res - startOffset + endOffset;
	}

	/**
	 * Same roll-back to the previous Saturday, then whole weeks rounded by half a day; a year
	 * ahead usually gives 52.
	 */
	private int countWeeks(Calendar calStart, Calendar calEnd) {
		calStart.add(Calendar.DAY_OF_WEEK, -calStart.get(Calendar.DAY_OF_WEEK));
		calEnd.add(Calendar.DAY_OF_WEEK, -calEnd.get(Calendar.DAY_OF_WEEK));
		long ms = calEnd.getTimeInMillis() - calStart.getTimeInMillis();
		return (int)((ms + 12 * 3600 * 1000) / (7 * 24 * 3600 * 1000));
	}

	/**
	 * Day of month is ignored, so 31 January to 1 March gives 2.
	 */
	private int countMonths(Calendar calStart, Calendar calEnd) {
		int years = calEnd.get(Calendar.YEAR) - calStart.get(Calendar.YEAR);
		int months = calEnd.get(Calendar.MONTH) - calStart.get(Calendar.MONTH);
		return years * 12 + months;
	}

	// Packed date: bits 9+ are years since 1960, bits 5-8 the month, bits 0-4 the day
	@SuppressWarnings("deprecation")
	static Calendar decodeDate(int startDate) {
		// clear() zeroes the time fields, so decoded dates fall at midnight. The packed month is
		// 1-based, hence the minus 1: 32399 holds 63, 4 and 15 and decodes to 15 April 2023.
		Calendar calStart = Calendar.getInstance();
		calStart.clear();
		calStart.set((startDate >> 9) + 1960, ((startDate >> 5) & 15) - 1, startDate  & 31);
		return calStart;
	}
}
