package com.quadetec.android.quadetec.ui.ta;

import static org.junit.Assert.assertEquals;

import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drawing tools: a line drawn on the chart is saved by trendlinechart.saveLines and comes back
 * through loadLines on a new chart, for the same item and period only.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendLineChartTest {

	private static trendlinechart newChart() {
		return new trendlinechart(RuntimeEnvironment.getApplication(), null);
	}

	@Test
	public void drawnLineIsSavedAndComesBack() {
		TabFragment.period = QuoteCache.Period.DAILY;
		trendlinechart chart = newChart();
		trendlinechart.ChartLine line = chart.new ChartLine();
		line.initialize(trendlinechart.LineType.Trend_Line, 10, 20, 0, 100f, 120f, 2f);
		chart.lines.add(line);
		chart.saveLines();

		trendlinechart reopened = newChart();
		reopened.loadLines();
		assertEquals(1, reopened.lines.size());
		trendlinechart.ChartLine loaded = reopened.lines.get(0);
		assertEquals(trendlinechart.LineType.Trend_Line, loaded.getLineType());
		assertEquals(10, loaded.getStartBar());
		assertEquals(20, loaded.getEndBar());
		assertEquals(120f, loaded.getEndPrice(), 0.001f);

		// another period keeps its own lines
		TabFragment.period = QuoteCache.Period.WEEKLY;
		trendlinechart weekly = newChart();
		weekly.loadLines();
		assertEquals(0, weekly.lines.size());
		TabFragment.period = QuoteCache.Period.DAILY;
	}

	@Test
	public void savingDisabledKeepsTheStoredLines() {
		TabFragment.period = QuoteCache.Period.MONTHLY;
		trendlinechart chart = newChart();
		trendlinechart.ChartLine line = chart.new ChartLine();
		line.initialize(trendlinechart.LineType.Parallel_Line, 3, 9, 5, 50f, 60f, 1f);
		chart.lines.add(line);
		chart.saveLines();

		chart.disableSaving();
		chart.lines.clear();
		chart.saveLines();

		trendlinechart reopened = newChart();
		reopened.loadLines();
		assertEquals(1, reopened.lines.size());
		TabFragment.period = QuoteCache.Period.DAILY;
	}
}
