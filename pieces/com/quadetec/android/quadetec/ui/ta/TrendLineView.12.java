/*
 * Draws high and low point markers on the chart and works out the two system trend channel lines
 * for the visible bars, handing both to the fragment's trend chart. drawTrendLines returns early
 * on the TabFragment block flags, for non-trend products and for an empty bar list. In
 * SetHighLowPoint mode, once drawing is completed, it builds markers from TrendLoader's high and
 * low dates, drops those already covered by a line and paints them as circles. In System_Support
 * mode it finds the TrendLoader segment that spans the visible bars and works out both lines at
 * the first and last visible bar. Prices map to y through minPrice and maxPrice, and bars map to x
 * through their dataList2 index times the fragment's bar width, so chart, allBars, dataList2 and
 * markers must be set before a call.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.TrendLoader;
import com.quadetec.android.quadetec.data.analysis.bars.PeriodType;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.trend.TrendPoint;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.trendlinechart.ChannelType;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A customized view for monitoring the chart trend lines
 */
public class TrendLineView extends View {

	/**
	 * Fragment whose trendChart, titleText, actionMode and period are read and changed during
	 * drawing.
	 */
	com.quadetec.android.quadetec.ui.ta.TaChartFragment chart;
	public static int barSpacing = 6;
	/**
	 * Horizontal offset added to each marker's x when its circle is drawn.
	 */
	private int leftPadding;
	/**
	 * Static and shared; multiplied by the bar width and subtracted from marker x, so with
	 * startIndex 10 and width 6 every circle shifts 60 px left.
	 */
	public static int startIndex = 0; // First bar displayed on chart
	/**
	 * A bar's index in this list is its slot, and x is that slot times
	 * TaChartFragment.getSizeWidth().
	 */
	private List<PriceBar> dataList2;

	/**
	 * Full bar series; its indexes are stored in markers and in the index lists, and they measure
	 * bar distances along a trend segment.
	 */
	private List<PriceBar> allBars;
	private final Paint fillPaint2 = new Paint();
	private final Paint strokePaint = new Paint();
	/**
	 * Its date ends the last trend segment when no later TrendPoint follows; when it is null, 0 is
	 * used.
	 */
	private PriceBar lastItem;
	/**
	 * Current markers; replaced when rebuilt and cleared when editing2 is set or a marker moves.
	 */
	public List<HighLowMarker> markers;

	/**
	 * Together with full-screen mode, this is one of the conditions that shows the title and loads
	 * lines.
	 */
	public static boolean autoRange = true;
	/**
	 * Price range spread over the view height: y = sizeHeight - sizeHeight*(price-minPrice)/range,
	 * so minPrice sits at the bottom. With sizeHeight 200, min 10 and max 20, a price of 15 gives
	 * y 100.
	 */
	public double minPrice;
	public double maxPrice;
	
	/**
	 * Returns true only in System_Support mode once enough line endpoints have been collected;
	 * every other path returns false.
	 */
	public boolean drawTrendLines(Canvas canvas, List<PriceBar> barList,
			boolean isfirstLoading, boolean addPoint) {
		if (TabFragment.blockFlagA == true)
			return false;
		if (TabFragment.blockFlagB == true)
			return false;
		if (!Quadetec.isTrendProduct()) return false;
		if (barList.size() == 0) return false;

		// Shows the title and loads lines either in auto-range full screen, or in future mode when
		// the chart period equals the stored period of the default portfolio item; if loadLines2
		// fails, nothing is drawn.
		if ((autoRange && TabFragment.chartFullScreen) || (TabFragment.futureMode && chart.period.equals(PeriodType.valueOf(PreferenceStore
				.getInstance(Quadetec.appContext()).getPeriodName(PortfolioManager.getDefaultItem()))))) {
		
			chart.titleText.setVisibility(View.VISIBLE);
			if (!chart.trendChart.loadLines2())
				return false;
			
			// In full-screen high/low mode, hides the second layout, shows the tip text in a small
			// size and disables the action buttons.
			if(TabFragment.chartFullScreen && chart.actionMode == ChannelType.SetHighLowPoint){
					chart.chartLayout2.setVisibility(View.INVISIBLE);
					chart.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tachart_Q98_action_textsize_us_small));
			        chart.titleText.setText(R.string.Q98K_LBCS_channel_highlow_tips);	
			        chart.setActionButtonsEnabled(false);    
			}
		}
			
		
		double range = maxPrice - minPrice;
		// Keeps 16 px off the view height, so the y mapping uses only the rest.
		float sizeHeight = getHeight() - 16; // Height of the trend line chart
		float sizeWidth;
		// Half of the fragment's size height; it is added to every marker x as an extra offset.
		sizeWidth = chart.getSizeHeight() / 2.0F;
		int markercolor3 = Color.parseColor("#87CEFA");
		float markersize;
		strokePaint.setStrokeWidth(3);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.BLACK);
		// Markers are built by looping over this copy rather than over barList itself.
		final List<PriceBar> dataList = new ArrayList<PriceBar>(barList);

		boolean d = false;
		// A pending edit clears the markers and then either all lines (full screen without news)
		// or only the unfinished ones, then sets the flag back to false.
		if (trendlinechart.editing2) {
			markers.clear();
			if(TabFragment.chartFullScreen && !TabFragment.showNews){
				chart.trendChart.lines.clear();
			}
			else{
				chart.trendChart.clearUnfinishedPower();
			}
			trendlinechart.editing2 = d;
		}

		// The "a" lists hold the first channel line (x, y, allBars index) and the "b" lists the
		// second; each matched segment adds a start entry and then an end entry.
		List<Float> xaarray = new ArrayList<Float>();
		List<Float> yaarray = new ArrayList<Float>();
		List<Integer> baridx = new ArrayList<Integer>();
		List<Float> xbarray = new ArrayList<Float>();
		List<Float> ybarray = new ArrayList<Float>();
		List<Integer> ybaridx = new ArrayList<Integer>();
		List<HighLowMarker> tmpmarkers;

		// Draw High Low Points
		if (chart.actionMode == ChannelType.SetHighLowPoint) {
			// Markers are rebuilt only when the alternate draw mode is on and drawing is
			// completed.
			if (trendlinechart.altDrawMode == true && trendlinechart.completed) {
				// Starts from the existing markers, so earlier ones are kept and new ones are
				// appended.
				tmpmarkers = new ArrayList<HighLowMarker>(markers);

				for (PriceBar bar2 : dataList) { // loop all the data container
				
					boolean candraw = true;

					if (TrendLoader.highPoints.contains((int) bar2.getDate())) {
						// Marker x is the bar's slot times the bar width, for example slot 5 at
						// width 6 gives 30.
						markersize = dataList2.indexOf(bar2) * TaChartFragment.getSizeWidth();
						float beginy = 0;

						// A high marker sits on the top of the candle body: the close for an up
						// bar, the open otherwise.
						if (bar2.getClose() > bar2.getOpen()) { // this is up day
							beginy = (float) (sizeHeight - (sizeHeight
									* (bar2.getClose() - minPrice) / range));
						} else { // this is down day
							beginy = (float) (sizeHeight - (sizeHeight
									* (bar2.getOpen() - minPrice) / range));
						}
						Iterator<HighLowMarker> markercanchart = markers
								.iterator();

						// A new marker is skipped when an existing one has exactly the same float
						// x and y.
						while (markercanchart.hasNext()) {

							HighLowMarker tmpmarkerx = markercanchart.next();

							if (tmpmarkerx.getX() == markersize
									&& tmpmarkerx.getY() == beginy) {
								candraw = false;
								break;
							}
						}

						if (candraw) {
							HighLowMarker marker = new HighLowMarker();

							marker.set(markersize, beginy,
									TaChartFragment.getSizeWidth(), Color.YELLOW,
									dataList2.indexOf(bar2), true, allBars.indexOf(bar2));

							tmpmarkers.add(marker);
						}
					}

					// A low marker sits on the bottom of the body: the close for a down bar, the
					// open otherwise, drawn in the light blue markercolor3.
					if (TrendLoader.lowPoints.contains((int) bar2.getDate())) { // add low point
						candraw = true;
						markersize = dataList2.indexOf(bar2) * TaChartFragment.getSizeWidth();

						float beginy = 0;

						if (bar2.getClose() < bar2.getOpen()) { // this is down day
							beginy = (float) (sizeHeight - (sizeHeight
									* (bar2.getClose() - minPrice) / range));
						} else { // this is up day
							beginy = (float) (sizeHeight - (sizeHeight
									* (bar2.getOpen() - minPrice) / range));
						}

						Iterator<HighLowMarker> markercanchart = markers
								.iterator();

						while (markercanchart.hasNext()) {

							HighLowMarker tmpmarkerx = markercanchart.next();

							if (tmpmarkerx.getX() == markersize
									&& tmpmarkerx.getY() == beginy) {
								candraw = false;
								break;
							}
						}

						if (candraw) {
							HighLowMarker marker = new HighLowMarker();

							marker.set(markersize, beginy,
									TaChartFragment.getSizeWidth(), markercolor3,
									dataList2.indexOf(bar2), false, allBars.indexOf(bar2));

							tmpmarkers.add(marker);
						}
					}
				}

				markers = tmpmarkers;

				// isvalidheight turns false once any high-point line exists, and
				// no_line_within_range turns false once any other line exists.
				boolean isvalidheight = true;

				boolean no_line_within_range = true;

				for (int pos = 0; pos < chart.trendChart.lines.size(); pos++) {

					if (chart.trendChart.lines.get(pos).isHighPointLine()) {
						isvalidheight = false;
					} else if (!chart.trendChart.lines.get(pos).isHighPointLine()) {
						no_line_within_range = false;
					}
				}

				// Removals go to this copy, so the indexed loop over markers is not disturbed.
				List<HighLowMarker> rmarkers = new ArrayList<HighLowMarker>(
						markers);

				// Drop high markers when a high point line exists, low markers when a low point line exists
				for (int pos1 = 0; pos1 < markers.size(); pos1++) {

					HighLowMarker temp = markers.get(pos1);

					if ((!isvalidheight && temp.isHigh())
							|| (!no_line_within_range && !temp.isHigh())) {

						rmarkers.remove(temp);
					}
				}

				markers = rmarkers;

				for (HighLowMarker temp : markers) {

					// Selected markers are filled white when dayNightFlag is set and dark grey
					// when it is not; each circle is then outlined with the 3 px black stroke.
					if (temp.isSelected()) {

						if (TabFragment.dayNightFlag == true) {
							fillPaint2.setColor(Color.WHITE);
						} else {
							fillPaint2.setColor(Color.parseColor("#4d4d4d"));
						}
					} else {
						fillPaint2.setColor(temp.getColor());
					}

					// For example x 30, leftPadding 0, sizeWidth 10, startIndex 2 and width 6 draw
					// at 30+0+10-12 = 28.
					canvas.drawCircle(
							temp.getX() + leftPadding + sizeWidth
									- startIndex * TaChartFragment.getSizeWidth(),
							temp.getY(), temp.getSize(), fillPaint2);
					canvas.drawCircle(
							temp.getX() + leftPadding + sizeWidth
									- startIndex * TaChartFragment.getSizeWidth(),
							temp.getY(), temp.getSize(), strokePaint);
				}

				chart.trendChart.refresh();
			}
		}

		// A trend-disabled period returns here, before the marker-move reset and the trend
		// calculation.
		if (chart.getPeriod().isTrendDisabled()) {
			return false;
		}

		// Clear all markers when it is moved
		if ((isMarkerMoved())) {
			markers.clear();

			if (chart.actionMode == ChannelType.System_Support) {
				if(TabFragment.chartFullScreen && !TabFragment.showNews){
					chart.trendChart.lines.clear();
				}
				else{
					chart.trendChart.clearUnfinishedPower();
				}
			}
			
			chart.trendChart.gainList.clear();
			this.invalidate();
		}

		// System trend lines calculation
		if (chart.actionMode == ChannelType.System_Support) {
			// Each TrendPoint starts a segment at its date, which ends at the next point's date or
			// at lastItem's date.
			List<TrendPoint> tlist = TrendLoader.trends;

			if (tlist.size() > 0) {

				xaarray.clear();
				yaarray.clear();
				baridx.clear();
				xbarray.clear();
				ybarray.clear();
				ybaridx.clear();
				float tmptotalx1 = 0;
				float tmptotaly1 = 0;
				float tmptotalx2 = 0;
				float tmptotaly2 = 0;
				float tmptotalx3 = 0;
				float tmptotaly3 = 0;
				float tmptotalx4 = 0;
				float tmptotaly4 = 0;

				short first_index = 0;
				boolean found = false;

				if (lastItem != null) {
					first_index = lastItem.getDate();
				}

				// A trend segment starting exactly at the first visible bar
				for (TrendPoint tmp : tlist) {

					int pos = tlist.indexOf(tmp) + 1;
					int next;

					if (pos < tlist.size()) {
						next = tlist.get(pos).getDate();
					} else {
						next = first_index;
					}

					PriceBar begbar1 = barList.get(0);
					PriceBar endbar1 = barList.get(barList.size() - 1);

					// Case one: the segment starts exactly at the first visible bar, and the last
					// visible bar lies inside it, on or before its end date.
					if (begbar1.getDate() == tmp.getDate()
							&& (tmp.getDate() < endbar1.getDate())
							&& (endbar1.getDate() <= next)) {
						int last_index = 0;
						int sub = 0;
						int end = 0;

						int beg = allBars.indexOf(begbar1);
						baridx.add(beg);
						ybaridx.add(beg);

						tmptotalx1 = dataList2.indexOf(begbar1) * TaChartFragment.getSizeWidth();
						tmptotaly1 = (float) (sizeHeight - (sizeHeight
																	* (tmp.getFirstStart() - minPrice) / range));

						xaarray.add(tmptotalx1);
						yaarray.add(tmptotaly1);

						tmptotaly2 = (float) (sizeHeight - (sizeHeight
																	* (tmp.getSecondStart() - minPrice) / range));

						xbarray.add(tmptotalx1);
						ybarray.add(tmptotaly2);

						// Finds the allBars indexes of the segment start, the last visible bar and
						// the segment end; a date that is not found leaves its index at 0.
						for (int k = 0; k < allBars.size(); k++) {
							short date = allBars.get(k).getDate();

							if (date == tmp.getDate()) {
								sub = k;
							}

							if (date == endbar1.getDate()) {
								end = k;
							}

							if (date == next) {
								last_index = k;
							}
						}

						// Linear interpolation along each line; with a start of 10, an end of 16,
						// a span of 6 bars and the last visible bar 3 bars in, (16-10)/6*3+10 =
						// 13.
						float xspan = last_index - sub;
						float xpos = end - sub;
						float b3 = (tmp.getFirstEnd() - tmp.getFirstStart())
								/ xspan * xpos + tmp.getFirstStart();

						float c3 = (tmp.getSecondEnd() - tmp.getSecondStart())
								/ xspan * xpos + tmp.getSecondStart();

						tmptotalx3 = dataList2.indexOf(endbar1) * TaChartFragment.getSizeWidth();
						tmptotaly3 = (float) (sizeHeight - (sizeHeight * (b3 - minPrice) / range));
						tmptotaly4 = (float) (sizeHeight - (sizeHeight * (c3 - minPrice) / range));

						xaarray.add(tmptotalx3);
						yaarray.add(tmptotaly3);

						xbarray.add(tmptotalx3);
						ybarray.add(tmptotaly4);

						baridx.add(end);
						ybaridx.add(end);

						found = true;
						// Only the first segment that matches is used.
						break;
					}
				} // end tlist for loop

				// Otherwise, the visible bars lie inside a trend segment
				if (!found) {

					int point_sub = 0;
					int point_end = 0;
					int endbar_end = 0;
					int tmpend = 0;

					for (int i = 0; i < tlist.size(); i++) {
						TrendPoint tmp2 = tlist.get(i);
						int next2;

						if (i + 1 < tlist.size()) {
							next2 = tlist.get(i + 1).getDate();
						} else {
							next2 = first_index;
						}

						PriceBar begbar2 = barList.get(0);
						PriceBar endbar2 = barList.get(barList.size() - 1);

						if ((tmp2.getDate() < begbar2.getDate())
								&& (begbar2.getDate() < next2)
								&& (tmp2.getDate() < endbar2.getDate())
								&& (endbar2.getDate() <= next2)) {

							for (int k = 0; k < allBars.size(); k++) {
								short date = allBars.get(k).getDate();

								if (date == tmp2.getDate()) {
									point_sub = k;
								}

								if (date == begbar2.getDate()) {
									point_end = k;
								}

								if (date == endbar2.getDate()) {
									endbar_end = k;
								}

								if (date == next2) {
									tmpend = k;
								}
							}

							// For the first segment, when its start index stays 0 and getEndPoint
							// is positive, the start is treated as lying that many bars before
							// allBars begins.
							int most_left = TrendLoader.getEndPoint();
							if (point_sub == 0 && i == 0 && most_left > 0) {
								point_sub = -most_left;
							}

							// Both lines are worked out at the first visible bar (xpos) and at the
							// last visible bar (xend) with the same slope.
							float xspan = tmpend - point_sub;
							float xpos = point_end - point_sub;
							float b2 = (tmp2.getFirstEnd() - tmp2.getFirstStart())
									/ xspan * xpos + tmp2.getFirstStart();

							float c2 = (tmp2.getSecondEnd() - tmp2.getSecondStart())
									/ xspan * xpos + tmp2.getSecondStart();

							baridx.add(point_end);
							ybaridx.add(point_end);

							int k2 = dataList2.indexOf(begbar2);
							tmptotalx2 = k2 * TaChartFragment.getSizeWidth();
							tmptotaly1 = (float) (sizeHeight - (sizeHeight * (b2 - minPrice) / range));

							xaarray.add(tmptotalx2);
							yaarray.add(tmptotaly1);

							tmptotaly2 = (float) (sizeHeight - (sizeHeight
																		* (c2 - minPrice) / range));

							xbarray.add(tmptotalx2);
							ybarray.add(tmptotaly2);

							float xend = endbar_end - point_sub;
							float b3 = (tmp2.getFirstEnd() - tmp2.getFirstStart())
									/ xspan * xend + tmp2.getFirstStart();

							float c3 = (tmp2.getSecondEnd() - tmp2.getSecondStart())
									/ xspan * xend + tmp2.getSecondStart();

							// The end x is placed barList.size()-1 slots after the first visible
							// bar's slot.
							tmptotalx4 = (k2 + barList.size() - 1)
									* TaChartFragment.getSizeWidth();
							
							tmptotaly3 = (float) (sizeHeight - (sizeHeight * (b3 - minPrice) / range));
							
							tmptotaly4 = (float) (sizeHeight - (sizeHeight * (c3 - minPrice) / range));

							xaarray.add(tmptotalx4);
							yaarray.add(tmptotaly3);

							xbarray.add(tmptotalx4);
							ybarray.add(tmptotaly4);

							baridx.add(endbar_end);
							ybaridx.add(endbar_end);
						}
					} // end tlist for loop

				}

			} // end tlist

			// Only when addPoint is set are the first line's lists passed with 0 and the second
			// line's with 3.
			if (addPoint) {
				chart.trendChart.calculateTrendLines(0, xaarray, yaarray,
						baridx, barList, dataList2);
				chart.trendChart.calculateTrendLines(3, xbarray, ybarray,
						ybaridx, barList, dataList2);
			}

			// Outside first loading, both the first line's x list and the second line's index list
			// need two or more entries; during first loading, either one is enough.
			if (xaarray.size() > 1 && ybaridx.size() > 1 && !isfirstLoading) {
				return true;
			} else if ((xaarray.size() > 1 || ybaridx.size() > 1) && isfirstLoading) {
				return true;
			}
		}
		return false;
	}
}
