/*
 * Computes per-bar signal series from a list of price bars for a chart view, with each mode
 * implementing ChartIndicator to fill, scale, draw and mark them. A mode's calculate reads bars
 * and writes the three shared series arrays. computeRange turns a visible index window into
 * minValue and maxValue, draw hands the series to the drawing helpers, and showValuesAt shows or
 * hides the red and green dot views for one bar. All modes write the same outer fields, so
 * calculate must run after bars is set and before the other calls, and running another mode's
 * calculate replaces the series.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import java.util.List;

public class SubChart extends View {

	/**
	 * Shown by showValuesAt when the bar's signal turns upward and hidden otherwise.
	 */
	private ImageView redDot;

	/**
	 * Shown by showValuesAt when the bar's signal turns downward and hidden otherwise.
	 */
	private ImageView greenDot;

	/**
	 * Upper bound used to clamp the last index in computeRange and to bound the score loop in
	 * SlowStochasticMode.calculate.
	 */
	private int dataCount;

	/**
	 * Written by each computeRange as the top of the vertical scale.
	 */
	private double maxValue;

	/**
	 * Written by each computeRange as the bottom of the vertical scale.
	 */
	private double minValue;

	// --------------------------------------------------------------------------
	// Fixed color for indicators
	// --------------------------------------------------------------------------

	protected static final int orangeColor = Color.rgb(255, 128, 16);

	// --------------------------------------------------------------------------
	// Indicator modes
	// --------------------------------------------------------------------------

	private final ChartIndicator defaultRenderer = new MacdIndicator();
	private final ChartIndicator bandMode = new ObvIndicator();
	private final ChartIndicator amountSeries = new PsyIndicator();
	private final ChartIndicator branch3Indicator = new BranchValueLayer();
	/**
	 * Every calculate reads bars.size() and bars.get(n), so this must be set to a non-null list
	 * first.
	 */
	private List<PriceBar> bars = null;

	// --------------------------------------------------------------------------
	// Values of displayed series
	// --------------------------------------------------------------------------

	private double[] indicatorValues = new double[0];

	/**
	 * Second series shared by all modes; SlowStochasticMode replaces the reference with its own J
	 * array.
	 */
	private double[] secondValues = new double[0];

	/**
	 * Third series shared by all modes; SlowStochasticMode replaces the reference with its own
	 * score array.
	 */
	private double[] tertiaryValues = new double[0];

	/**
	 * Contract for one indicator mode; every implementation shares the outer arrays and range
	 * fields rather than keeping its own state.
	 */
	interface ChartIndicator {
		public void calculate();

		public void updateLabels();

		public void draw(Canvas canvas);

		/**
		 * Implementations clamp first and last to the data and store the result in minValue and
		 * maxValue.
		 */
		public void computeRange(int first, int last);

		public int getLineCount();

		/**
		 * Implementations toggle redDot and greenDot for bar n.
		 */
		public void showValuesAt(int n);
	}

	/**
	 * Combines KD, MACD and the MA10/MA35 cross into a signed per-bar signal, its running total,
	 * and a strength score from -3 to 3.
	 */
	private class CrossSignalMode implements ChartIndicator {

		public void calculate() {
			final int size = bars.size();

			float[] ma10 = new float[size];
			float[] ma35 = new float[size];

			float[] rsv = new float[size];

			float[] kValue = new float[size];
			float[] dValue = new float[size];

			float[] ema12 = new float[size];
			float[] ema26 = new float[size];

			float[] dif = new float[size];
			float[] dea = new float[size];

			float[] macd = new float[size];
			int[] buyMacd = new int[size];
			int[] buyKD = new int[size];

			int[] buyMA10and35 = new int[size];
			int[] buyFinalValue = new int[size];

			int[] sellMacd = new int[size];
			int[] sellKD = new int[size];

			int[] sellMA10and35 = new int[size];
			int[] sellFinalValue = new int[size];

			indicatorValues = fillMinValues(indicatorValues);
			secondValues = fillMinValues(secondValues);
			tertiaryValues = fillMinValues(tertiaryValues);

			// 計算MA10 與MA35
			float ma10Total = 0;
			float ma35Total = 0;

			for (int n = 0; n < size; n++) {
				final PriceBar dq = bars.get(n);

				ma10Total += dq.getClose();
				if (n >= 9) {
					// The sum holds exactly bars n-9..n here; removing bar n-9 afterwards leaves
					// n-8..n, so adding the next close gives the next 10-bar window. Before bar 9
					// the average stays 0.
					ma10[n] = ma10Total / 10;
					ma10Total -= bars.get(n - 9).getClose();
				} else {
					ma10[n] = 0;
				}

				ma35Total += dq.getClose();
				if (n >= 34) {
					ma35[n] = ma35Total / 35;
					ma35Total -= bars.get(n - 34).getClose();
				} else {
					ma35[n] = 0;
				}

				// highest high and lowest low of the last 77 bars
				float highestValue = Float.MIN_VALUE;
				float lowestValue = Float.MAX_VALUE;
				// Walks j from n down to n-76, stopping early at bar 0, so early bars use a
				// shorter window.
				for (int j = n; j + 78 - 1 > n; j--) {
					if (bars.get(j).getHigh() > highestValue) {
						highestValue = bars.get(j).getHigh();
					}

					if (bars.get(j).getLow() < lowestValue) {
						lowestValue = bars.get(j).getLow();
					}

					if (j == 0) {
						break;
					}
				}

				// Calc. RSV
				if (highestValue == lowestValue) {
					rsv[n] = 0;
				} else {
					rsv[n] = (dq.getClose() - lowestValue) * 100
							/ (highestValue - lowestValue);
				}

				// Calc. K Value and D Value
				if (n == 0) {
					kValue[n] = rsv[n];
					dValue[n] = kValue[n];
				} else {
					// K is smoothed as (RSV + 10·previous K)/11. For example, RSV 100 and previous
					// K 50 give 1100/11 = 100/11 + 500/11 ≈ 54.5.
					kValue[n] = (rsv[n] * 1 + kValue[n - 1] * 10) / (11f);

					if (n == 1) {
						// On bar 1, D is copied from K instead of smoothed with (K + 8·previous
						// D)/9.
						dValue[n] = kValue[n];
					} else {
						dValue[n] = (kValue[n] * 1 + dValue[n - 1] * 8) / (9f);
					}
				}

				// 計算EMA
				if (n == 0) {
					ema12[n] = dq.getClose();
					ema26[n] = dq.getClose();
				} else {
					// These are EMAs with weights 2/11 and 2/21, seeded with the first close. A
					// flat close of 10 keeps both at 10, so DIF, DEA and MACD are 0, and MACD ≥ 0
					// counts as a buy vote.
					ema12[n] = (2 * dq.getClose() + ema12[n - 1] * 9) / 11f;
					ema26[n] = (2 * dq.getClose() + ema26[n - 1] * 19) / 21f;
				}

				dif[n] = ema12[n] - ema26[n];

				if (n == 0) {
					dea[n] = dif[n];
				} else {
					dea[n] = (2 * dif[n] + dea[n - 1] * 49) / 51f;
				}

				macd[n] = (dif[n] - dea[n]) * 2;

				if (kValue[n] >= dValue[n]) {
					buyKD[n] = 1;
				} else {
					buyKD[n] = 0;
				}

				if (macd[n] >= 0) {
					buyMacd[n] = 1;
				} else {
					buyMacd[n] = 0;
				}

				if (ma10[n] >= ma35[n]) {
					buyMA10and35[n] = 1;
				} else {
					buyMA10and35[n] = 0;
				}

				// Each of the three buy flags adds 1, so the sum runs from 0 to 3. The sell sum
				// below runs from -3 to 0.
				buyFinalValue[n] = buyKD[n] + buyMacd[n] + buyMA10and35[n];

				if (kValue[n] < dValue[n]) {
					sellKD[n] = -1;
				} else {
					sellKD[n] = 0;
				}

				if (macd[n] < 0) {
					sellMacd[n] = -1;
				} else {
					sellMacd[n] = 0;
				}

				if (ma10[n] < ma35[n]) {
					sellMA10and35[n] = -1;
				} else {
					sellMA10and35[n] = 0;
				}

				sellFinalValue[n] = sellKD[n] + sellMacd[n] + sellMA10and35[n];

				if (n == 0) {
					secondValues[n] = 0;
				} else if (macd[n] >= 0 && kValue[n] >= dValue[n]) {
					secondValues[n] = 1;
				} else {
					secondValues[n] = -1;
				}

				if (n == 0) {
					indicatorValues[n] = 0;
				} else {
					// The running total steps by ±1 per bar, so it rises by exactly the count of
					// bars with signal 1 minus those with -1.
					indicatorValues[n] = indicatorValues[n - 1] + secondValues[n];
				}

				if (secondValues[n] == 1) {
					// For example, K ≥ D, MACD ≥ 0 and MA10 < MA35 give a signal of 1 and a score
					// of 1 + 1 + 0 = 2.
					tertiaryValues[n] = buyFinalValue[n];
				} else {
					tertiaryValues[n] = sellFinalValue[n];
				}
			}
		}

		public void draw(Canvas canvas) {
			// This passes the running total and the per-bar signal to the fill helper.
			drawPairFill(canvas, indicatorValues, secondValues, getHeight() - 1);
		}

		public void computeRange(int first, int last) {
			if (first < 0) {
				first = 0;
			}

			if (last >= dataCount) {
				last = dataCount - 1;
			}

			maxValue = Double.NEGATIVE_INFINITY;
			minValue = Double.POSITIVE_INFINITY;
			for (int i = first; i <= last; i++) {
				if (maxValue < indicatorValues[i]) {
					maxValue = indicatorValues[i];
				}

				if (minValue > indicatorValues[i]) {
					minValue = indicatorValues[i];
				}
			}

			// The range is scaled on the running total only. A flat window such as all 5s widens
			// to 4..6.
			if (minValue == maxValue) {
				// special case: all values are same
				minValue--;
				maxValue++;
			} else if (minValue > maxValue) {
				// special case: all values are invalid
				if (minValue != Double.POSITIVE_INFINITY) {
					maxValue = minValue + 1;
				} else if (maxValue != Double.NEGATIVE_INFINITY) {
					minValue = maxValue - 1;
				} else {
					// This is reached when no index was scanned, because min stays +∞ and max −∞,
					// so the scale falls back to -1..1.
					maxValue = 1;
					minValue = -1;
				}
			}
		}

		@Override
		public int getLineCount() {
			return 3;
		}

		@Override
		public void updateLabels() {
		}

		@Override
		public void showValuesAt(int n) {
			// A dot appears only on the bar where the signal differs from the bar before. It is
			// red for 1 and green for -1.
			if (n > 0 && secondValues[n] != secondValues[n - 1]) {
				if (secondValues[n] == 1) {
					redDot.setVisibility(View.VISIBLE);
					greenDot.setVisibility(View.GONE);
				} else if (secondValues[n] == -1) {
					redDot.setVisibility(View.GONE);
					greenDot.setVisibility(View.VISIBLE);
				} else {
					redDot.setVisibility(View.GONE);
					greenDot.setVisibility(View.GONE);
				}
			} else {
				redDot.setVisibility(View.GONE);
				greenDot.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Shows three independent ±1 flags per bar: MA10 ≥ MA35, K ≥ D, and MACD ≥ 0.
	 */
	private class StochasticBandMode implements ChartIndicator {

		public void calculate() {
			final int size = bars.size();

			float[] ma10 = new float[size];
			float[] ma35 = new float[size];

			float[] rsv = new float[size];

			float[] kValue = new float[size];
			float[] dValue = new float[size];

			float[] ema12 = new float[size];
			float[] ema26 = new float[size];

			float[] dif = new float[size];
			float[] dea = new float[size];

			float[] macd = new float[size];
			// The arrays are reallocated only when too short, so a longer array from an earlier
			// run keeps its old entries past size.
			if (indicatorValues.length < size) {
				indicatorValues = new double[size];
			}
			if (secondValues.length < size) {
				secondValues = new double[size];
			}
			if (tertiaryValues.length < size) {
				tertiaryValues = new double[size];
			}

			// 計算MA10 與MA35
			float ma10Total = 0;
			float ma35Total = 0;

			for (int n = 0; n < size; n++) {
				final PriceBar dq = bars.get(n);

				ma10Total += dq.getClose();
				if (n >= 9) {
					ma10[n] = ma10Total / 10;
					ma10Total -= bars.get(n - 9).getClose();
				} else {
					ma10[n] = 0;
				}

				ma35Total += dq.getClose();
				if (n >= 34) {
					ma35[n] = ma35Total / 35;
					ma35Total -= bars.get(n - 34).getClose();
				} else {
					ma35[n] = 0;
				}

				if (ma10[n] >= ma35[n]) {
					indicatorValues[n] = 1;
				} else {
					indicatorValues[n] = -1;
				}

				// highest high and lowest low of the last 77 bars
				float highestValue = Float.MIN_VALUE;
				float lowestValue = Float.MAX_VALUE;
				for (int j = n; j + 78 - 1 > n; j--) {
					if (bars.get(j).getHigh() > highestValue) {
						highestValue = bars.get(j).getHigh();
					}

					if (bars.get(j).getLow() < lowestValue) {
						lowestValue = bars.get(j).getLow();
					}

					if (j == 0) {
						break;
					}
				}

				// Calc. RSV
				if (highestValue == lowestValue) {
					rsv[n] = 0;
				} else {
					rsv[n] = (dq.getClose() - lowestValue) * 100
							/ (highestValue - lowestValue);
				}

				// Calc. K Value and D Value
				if (n == 0) {
					kValue[n] = rsv[n];
					dValue[n] = kValue[n];
				} else {
					kValue[n] = (rsv[n] * 1 + kValue[n - 1] * 10) / (11f);

					if (n == 1) {
						dValue[n] = kValue[n];
					} else {
						dValue[n] = (kValue[n] * 1 + dValue[n - 1] * 8) / (9f);
					}
				}

				if (kValue[n] >= dValue[n]) {
					secondValues[n] = 1;
				} else {
					secondValues[n] = -1;
				}

				// 計算EMA
				if (n == 0) {
					ema12[n] = dq.getClose();
					ema26[n] = dq.getClose();
				} else {
					ema12[n] = (2 * dq.getClose() + ema12[n - 1] * 9) / 11f;
					ema26[n] = (2 * dq.getClose() + ema26[n - 1] * 19) / 21f;
				}

				dif[n] = ema12[n] - ema26[n];

				if (n == 0) {
					dea[n] = dif[n];
				} else {
					dea[n] = (2 * dif[n] + dea[n - 1] * 49) / 51f;
				}

				macd[n] = (dif[n] - dea[n]) * 2;
				if (macd[n] >= 0) {
					tertiaryValues[n] = 1;
				} else {
					tertiaryValues[n] = -1;
				}
			}

		}

		public void draw(Canvas canvas) {
			int h = getHeight() - 1;
			// Each flag series goes to its own fixed level of 25, 50 or 75. These sit inside the
			// constant 0–100 range from computeRange.
			drawDotSeries(canvas, indicatorValues, 1.0 * 25, h);
			drawDotSeries(canvas, secondValues, 1.0 * 50, h);
			drawDotSeries(canvas, tertiaryValues, 1.0 * 75, h);
		}

		public void computeRange(int first, int last) {
			minValue = 0;
			maxValue = 100;
		}

		@Override
		public int getLineCount() {
			// No value lines are reported for this mode.
			return 0;
		}

		@Override
		public void updateLabels() {
		}

		@Override
		public void showValuesAt(int n) {
		}

	}

	/**
	 * Derives the KD J line and an EMA-cross flag, and counts the flag into a running score.
	 */
	private class SlowStochasticMode implements ChartIndicator {

		public void calculate() {
			final int size = bars.size();

			float[] rsv = new float[size];

			float[] kValue = new float[size];
			float[] dValue = new float[size];
			double[] jValue = new double[size];

			float[] ema12 = new float[size];
			float[] ema26 = new float[size];

			double[] buyscore = new double[size];

			indicatorValues = fillMinValues(indicatorValues);

			for (int n = 0; n < size; n++) {
				final PriceBar dq = bars.get(n);

				// highest high and lowest low of the last 77 bars
				float highestValue = Float.MIN_VALUE;
				float lowestValue = Float.MAX_VALUE;
				for (int j = n; j + 78 - 1 > n; j--) {
					if (bars.get(j).getHigh() > highestValue) {
						highestValue = bars.get(j).getHigh();
					}

					if (bars.get(j).getLow() < lowestValue) {
						lowestValue = bars.get(j).getLow();
					}

					if (j == 0) {
						break;
					}
				}

				// Calc. RSV
				if (highestValue == lowestValue) {
					rsv[n] = 0;
				} else {
					rsv[n] = (dq.getClose() - lowestValue) * 100
							/ (highestValue - lowestValue);
				}

				// Calc. K Value and D Value
				if (n == 0) {
					kValue[n] = rsv[n];
					dValue[n] = kValue[n];
				} else {
					kValue[n] = (rsv[n] * 1 + kValue[n - 1] * 10) / (11f);

					if (n == 1) {
						dValue[n] = kValue[n];
					} else {
						dValue[n] = (kValue[n] * 1 + dValue[n - 1] * 8) / (9f);
					}
				}

				// J = 3K − 2D. For example, K = 60 and D = 50 give 180 − 100 = 80.
				jValue[n] = 3f * kValue[n] - 2f * dValue[n];

				// 計算EMA
				if (n == 0) {
					ema12[n] = dq.getClose();
					ema26[n] = dq.getClose();
				} else {
					// This short EMA uses weight 2/10 instead of the 2/11 in the other modes. The
					// long EMA keeps 2/21.
					ema12[n] = (2 * dq.getClose() + ema12[n - 1] * 8) / 10f;
					ema26[n] = (2 * dq.getClose() + ema26[n - 1] * 19) / 21f;
				}

				// The flag is 1 while the short EMA is strictly above the long one and 0
				// otherwise, including when they are equal.
				if (ema12[n] > ema26[n]) {
					indicatorValues[n] = 1;
				} else {
					indicatorValues[n] = 0;
				}

			}
			// The J array itself becomes the second series, with no copy.
			secondValues = jValue;

			int count = 0;
			// Bar 0 always scores 0 whatever its flag. After that each flag of 1 adds one and each
			// flag of 0 subtracts one, so flags 1,1,1,0 give scores 0,1,2,1.
			for (int k = 0; k < dataCount; k++) {

				if (k == 0) {
					buyscore[k] = (double) count;
				} else if (indicatorValues[k] == 1) {
					count++;
					buyscore[k] = (double) count;
				} else if (indicatorValues[k] == 0) {
					count--;
					buyscore[k] = (double) count;
				}

			}
			tertiaryValues = buyscore;

		}

		public void computeRange(int first, int last) {
			// The bounds start at Double.MAX_VALUE and 0 and are then widened by the tertiary
			// scores only. The i < bars.size() check keeps the scan within the bar list even when
			// dataCount is larger.
			minValue = Double.MAX_VALUE;
			maxValue = 0;

			if (first < 0) {
				first = 0;
			}

			if (last >= dataCount) {
				last = dataCount - 1;
			}

			for (int i = first; i <= last; i++) {
				if (i < bars.size()) {
					double score = tertiaryValues[i];
					if (maxValue < score) {
						maxValue = score;
					}

					if (minValue > score) {
						minValue = score;
					}
				}
			}
		}

		public void draw(Canvas canvas) {
			// This draws the EMA-cross flag and the J line. The scale from computeRange comes from
			// the score series.
			drawPair(canvas, indicatorValues, secondValues,
					getHeight() - 1);
		}

		@Override
		public void showValuesAt(int n) {
			// The red dot marks a rise of the average flag and the green dot a fall. Both are
			// hidden on bar 0.
			if (n > 0) {
				if (indicatorValues[n] == 1 && indicatorValues[n - 1] == 0) {
					redDot.setVisibility(View.VISIBLE);
					greenDot.setVisibility(View.GONE);
				} else if (indicatorValues[n] == 0 && indicatorValues[n - 1] == 1) {
					redDot.setVisibility(View.GONE);
					greenDot.setVisibility(View.VISIBLE);
				} else {
					redDot.setVisibility(View.GONE);
					greenDot.setVisibility(View.GONE);
				}
			} else {
				redDot.setVisibility(View.GONE);
				greenDot.setVisibility(View.GONE);
			}
		}

		@Override
		public int getLineCount() {
			return 3;
		}

		@Override
		public void updateLabels() {
		}

	}
}
