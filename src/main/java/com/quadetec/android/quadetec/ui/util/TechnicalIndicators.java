/*
 * Computes chart indicator lines from a list of price bars: moving averages, MACD, RSI, stochastic
 * KD, Williams %R and bias. Each subclass reads its periods from the Period settings through
 * IndicatorParam. calculate fills up to six double arrays, which the caller reads through getLine1
 * to getLine6 along with getMax and getMin. Slots without a value hold Double.MIN_VALUE, set by
 * prepareArray; moving average arrays are instead sized to start at the first full period.
 */
package com.quadetec.android.quadetec.ui.util;

import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.ui.ta.TrendParametersActivity.IndicatorParam;

import java.util.Arrays;
import java.util.List;

public class TechnicalIndicators {

	/**
	 * Shared state for one calculation: the bars, their count fixed at construction, the settings
	 * and the output lines. The first constructor takes caller buffers that prepareArray may
	 * reuse; the second takes a starting max and min that the moving averages widen.
	 */
	public static abstract class IndicatorBase {

		List<PriceBar> bars;
		protected Period settings;
		int count;
		double max;
		double min;
		double[] line1;
		double[] line2;
		double[] line3;
		double[] line4;
		double[] line5;
		double[] line6;

		public IndicatorBase(List<PriceBar> bars, Period settings,
				double[] line1, double[] line2, double[] line3) {
			this.bars = bars;
			this.count = bars.size();
			this.settings = settings;
			this.line1 = line1;
			this.line2 = line2;
			this.line3 = line3;
		}

		public IndicatorBase(List<PriceBar> bars, Period settings, double max,
				double min) {
			this.bars = bars;
			this.count = bars.size();
			this.settings = settings;
			this.max = max;
			this.min = min;
		}

		public abstract void calculate();

		public double[] getLine1() {
			return line1;
		}

		public double[] getLine2() {
			return line2;
		}

		public double[] getLine3() {
			return line3;
		}

		public double[] getLine4() {
			return line4;
		}

		public double[] getLine5() {
			return line5;
		}

		public double[] getLine6() {
			return line6;
		}

		public double getMax() {
			return max;
		}

		public double getMin() {
			return min;
		}

		/**
		 * Reuses the buffer when it holds at least count values and allocates a new one otherwise.
		 * It then marks every slot with Double.MIN_VALUE, the smallest positive double, meaning no
		 * value. Callers must keep the returned array.
		 */
		double[] prepareArray(double[] buff) {
			if (buff.length < count)
				buff = new double[count];
			Arrays.fill(buff, Double.MIN_VALUE);
			return buff;
		}

		int periodOf(IndicatorParam param) {
			return param.getValue(settings);
		}
	}

	// Moving Averages
	public static class MovingAverages extends IndicatorBase {
		int periodCount;

		public MovingAverages(List<PriceBar> bars, Period settings, double max,
				double min, int periodCount) {
			super(bars, settings, max, min);
			this.periodCount = periodCount;
		}

		@Override
		public void calculate() {
			computeMovingAverages(0, count);
		}

		/**
		 * Averages closes from priceBars, aligned to bars by date and slot. For each bar, the scan
		 * finds the first priceBars entry at or after its date and slot, and averages the period
		 * closes ending there; if none is found, the previous position is kept. Both lists are
		 * scanned forward together, so both must be in ascending order. If fewer than period
		 * earlier entries exist, the whole method returns, leaving the rest of that line and any
		 * later lines as they are.
		 */
		public void computeMovingAverageFromList(int startIndex, int endIndex,
				List<PriceBar> priceBars) {
			for (int i = 0; i < periodCount; i++) {
				int period = periodAt(i);
				if (period > endIndex)
					continue;
				int intitialIdx = startIndex >period?startIndex:period;
				int startIdx = intitialIdx - 1;
				int index = intitialIdx - period;
				int startIdx2 = 0;
				double[] result = new double[endIndex - startIdx];
				setResult(i, result);				

				for (; index < endIndex; ++index) {
					// Position in priceBars just past the bar matching this one
					int newIdx = startIdx2;
					for (int j = startIdx2; j < priceBars.size(); j++) {
						if (bars.get(index).getDate() == priceBars.get(j)
								.getDate()) {
							if (bars.get(index).getSlot() == priceBars.get(j)
									.getSlot()) {
								newIdx = j + 1;
								break;
							} else if (bars.get(index).getSlot() < priceBars
									.get(j).getSlot()) {
								newIdx = j + 1;
								break;
							}
						} else if (bars.get(index).getDate() < priceBars
								.get(j).getDate()) {
							newIdx = j + 1;
							break;
						}
					}
					startIdx2 = newIdx;

					// A zero close marks the slot and skips the average, although the aligned
					// position has already advanced.
					if (bars.get(index).getClose() == 0) {
						if (index >= startIdx)
							result[index - startIdx] = Double.MIN_VALUE;
						continue;
					}

					if (index >= startIdx) {
						float sum = 0;
						for (int k = 0; k < period; k++) {
							if (newIdx - k - 1 >= 0)
								sum += priceBars.get(newIdx - k - 1).getClose();
							else
								return;
						}

						double v = sum / period;

						result[index - startIdx] = v;

						if (max < v)
							max = v;

						if (min > v)
							min = v;
					}

				}
			}
		}

		/**
		 * Computes a sliding-window average of closes. Example with startIndex 0, period 3 and
		 * endIndex 5: intitialIdx is 3, startIdx is 2, and result has 3 slots. The sum grows over
		 * bars 0 to 2; then each step adds one close and drops the one 3 back. result[j] holds the
		 * average ending at bar startIdx + j, so result[0] covers bars 0 to 2. A line whose period
		 * exceeds endIndex is skipped and keeps its previous array.
		 */
		public void computeMovingAverages(int startIndex, int endIndex) {
			for (int i = 0; i < periodCount; i++) {
				int period = periodAt(i);
				if (period > endIndex)
					continue;
				int intitialIdx = startIndex > period ? startIndex : period;
				int startIdx = intitialIdx - 1;
				int index = intitialIdx - period;
				float sum = 0;
				double[] result = new double[endIndex - startIdx];
				setResult(i, result);

				for (; index < endIndex; ++index) {
					sum += bars.get(index).getClose();
					if (index >= intitialIdx) {
						sum -= bars.get(index - period).getClose();
					}

					// max and min only widen from the constructor's values, so the caller's
					// starting range survives when every average lies inside it.
					if (index >= startIdx) {
						double v = sum / period;
						result[index - startIdx] = v;

						if (max < v)
							max = v;

						if (min > v)
							min = v;
					}
				}
			}
		}

		private int periodAt(int index) {
			switch (index) {
			case 0:
				return IndicatorParam.MA1.getValue(settings);
			case 1:
				return IndicatorParam.MA2.getValue(settings);
			case 2:
				return IndicatorParam.MA3.getValue(settings);
			case 3:
				return IndicatorParam.MA4.getValue(settings);
			case 4:
				return IndicatorParam.MA5.getValue(settings);
			case 5:
				return IndicatorParam.MA6.getValue(settings);
			default:
				return 0;
			}
		}

		private void setResult(int index, double[] result) {
			switch (index) {
			case 0:
				line1 = result;
				break;
			case 1:
				line2 = result;
				break;
			case 2:
				line3 = result;
				break;
			case 3:
				line4 = result;
				break;
			case 4:
				line5 = result;
				break;
			case 5:
				line6 = result;
				break;
			default:
				break;
			}
		}
	}

	// MACD
	public static class MacdIndicator extends IndicatorBase {

		// BUFF 1: DIFF Line, buff2: MACD LINE,
		public MacdIndicator(List<PriceBar> bars, Period settings,
				double[] line1, double[] line2, double[] line3) {
			super(bars, settings, line1, line2, line3);
		}

		@Override
		public void calculate() {
			int period1 = periodOf(IndicatorParam.EMA1);
			int period2 = periodOf(IndicatorParam.EMA2);
			int period3 = periodOf(IndicatorParam.MACD);
			line1 = prepareArray(line1);
			line2 = prepareArray(line2);
			line3 = prepareArray(line3);
			int start = Math.max(period1, period2);
			if (count < start)
				return;

			float initMA = 0;
			float[] ma1 = new float[count];
			float[] ma2 = new float[count];
			float sum1 = 0;
			float sum2 = 0;

			for (int i = 0; i < count; ++i) {
				PriceBar p = bars.get(i);
				// Weighted price counting the close twice: (low + high + 2 × close) / 4.
				float tp = (p.getLow() + p.getHigh() + p.getClose() * 2) / 4;
				// Each average is seeded with the simple mean of its first period prices, then
				// updated with weight 2/period; for example, period 12 gives (previous × 10 +
				// price × 2) / 12.
				if (i < period1) {
					sum1 += tp;
					if (i == period1 - 1)
						ma1[i] = sum1 / period1;
				} else {
					ma1[i] = (ma1[i - 1] * (period1 - 2) + tp * 2) / period1;
				}

				if (i < period2) {
					sum2 += tp;
					if (i == period2 - 1)
						ma2[i] = sum2 / period2;
				} else {
					ma2[i] = (ma2[i - 1] * (period2 - 2) + tp * 2) / period2;
				}
			}
			// DIFF starts where both averages exist, at index max(period1, period2) - 1.
			for (int i = start - 1; i < count; ++i) {
				line1[i] = ma1[i] - ma2[i];
			}
			// The signal line first averages the period3 DIFF values from start - 1 through start
			// + period3 - 2, then smooths with weight 2/(period3 + 1). For example, periods 12, 26
			// and 9 seed it at index 33 from indices 25 to 33. line3 keeps only marker values.
			start = start + period3 - 2;
			for (int i = start - period3 + 1; i < count; ++i) {
				if (i <= start) {
					initMA += line1[i];
					if (i == start) {
						line2[i] = initMA / (float) period3;
					}
				} else {
					line2[i] = (line2[i - 1] * (float) (period3 - 1) + 2
							* line1[i]) / (float) (period3 + 1);
				}
			}
		}
	}

	// RSI
	public static class RsiIndicator extends IndicatorBase {
		public RsiIndicator(List<PriceBar> bars, com.quadetec.android.quadetec.data.loader.QuoteCache.Period settings,
				double[] line1, double[] line2, double[] line3) {
			super(bars, settings, line1, line2, line3);
		}

		/**
		 * Gains and losses between consecutive closes are averaged over the first period changes,
		 * then smoothed as (previous × (period - 1) + change) / period. The output is gains × 100
		 * / (gains + losses), or 50 when both are zero, written from index period on; for example,
		 * period 14 first fills buffer[14]. A null bar stops the loop, leaving later slots marked.
		 */
		private void computeRsi(double[] buffer, int period) {
			float ups = 0;
			float downs = 0;
			float smaUp = 0;
			float smaDown = 0;
			for (int i = 1; i < count; ++i) {
				if (bars == null || bars.get(i) == null)
					return;
				if (bars.get(i - 1) == null)
					return;
				float diff = bars.get(i).getClose() - bars.get(i - 1).getClose();
				if (i <= period) {
					if (diff >= 0)
						ups += diff;
					else
						downs -= diff;

					if (i == period) {
						smaUp = ups / period;
						smaDown = downs / period;
					}
				} else {
					smaUp = (smaUp * (period - 1) + (diff > 0 ? diff : 0))
							/ (float) period;
					smaDown = (smaDown * (period - 1) + (diff < 0 ? -diff : 0))
							/ (float) period;
				}

				if (i >= period) {
					float sum = smaDown + smaUp;
					float value = sum != 0 ? (smaUp * 100) / sum : 50;
					buffer[i] = value;
				}
			}
		}

		@Override
		public void calculate() {
			// BUFF1: RSI1
			// BUFF2: RSI2
			line1 = prepareArray(line1);
			line2 = prepareArray(line2);
			if (count == 0)
				return;

			int rsi_period1 = periodOf(IndicatorParam.RSI1);

			int rsi_period2 = periodOf(IndicatorParam.RSI2);

			computeRsi(line1, rsi_period1);
			computeRsi(line2, rsi_period2);
		}
	}

	// StochasticIndicator

	public static class StochasticIndicator extends IndicatorBase {
		boolean smooth = false;

		public StochasticIndicator(List<PriceBar> bars, Period settings,
				double[] line1, double[] line2, double[] line3, boolean smooth) {
			super(bars, settings, line1, line2, line3);
			this.smooth = smooth;
		}

		@Override
		public void calculate() {
			// BUFF1: K line
			// BUFF2: D LINE
			// BUFF3: DD LINE
			int stCount = periodOf(IndicatorParam.KD);
			line1 = prepareArray(line1);
			line2 = prepareArray(line2);
			line3 = prepareArray(line3);

			if (count == 0)
				return;

			float k = 0;
			float d = 0;
			int start = stCount - 1;
			for (int i = start; i < count; ++i) {
				float maxHigh = 0;
				float minLow = Float.MAX_VALUE;
				for (int j = i - stCount + 1; j <= i; ++j) {
					PriceBar p = bars.get(j);
					if (minLow > p.getLow())
						minLow = p.getLow();
					if (maxHigh < p.getHigh())
						maxHigh = p.getHigh();
				}

				float rsv;
				// RSV places the close within the window's range on a 0 to 100 scale, or 50 when
				// the range is flat.
				if (maxHigh > minLow)
					rsv = (bars.get(i).getClose() - minLow) * 100
							/ (maxHigh - minLow);
				else
					rsv = 50;

				// K and D are seeded with the first RSV, so the smoothing leaves them equal to it
				// on that bar. After that, each is 2/3 of its previous value plus 1/3 of its new
				// input.
				if (i == start)
					k = d = rsv;
				k = (k * 2 + rsv) / 3;
				d = (d * 2 + k) / 3;
				line1[i] = k;
				line2[i] = d;
				// line3 = 3D - 2K is filled only when smooth is set.
				if (smooth)
					line3[i] = 3 * d - 2 * k;
			}

		}
	}

	// WILLIAMS_R
	public static class WilliamsRIndicator extends IndicatorBase {
		public WilliamsRIndicator(List<PriceBar> bars, Period settings,
				double[] line1, double[] line2, double[] line3) {
			super(bars, settings, line1, line2, line3);
		}

		@Override
		public void calculate() {
			// BUFFER: WilliamsR
			int stPeriod = periodOf(IndicatorParam.WR);
			line1 = prepareArray(line1);

			if (count == 0)
				return;

			for (int i = stPeriod - 1; i < count; ++i) {
				float high = 0;
				float low = Float.MAX_VALUE;
				for (int j = i; j > i - stPeriod; --j) {
					PriceBar p = bars.get(j);
					if (high < p.getHigh())
						high = p.getHigh();
					if (low > p.getLow())
						low = p.getLow();
				}

				// Example: high 10, low 5 and close 8 give 100 - 2 × 100 / 5 = 60. The scale runs
				// from 0 at the low to 100 at the high, and a flat window gives 50.
				float div = high - low;
				if (div != 0)
					line1[i] = 100 - ((high - bars.get(i).getClose()) * 100)
							/ div;
				else
					line1[i] = 50;
			}
		}
	}

	// BiasCount
	public static class BiasIndicator extends IndicatorBase {
		public BiasIndicator(List<PriceBar> bars, Period settings,
				double[] line1, double[] line2, double[] line3) {
			super(bars, settings, line1, line2, line3);
		}

		@Override
		public void calculate() {
			// BUFFER 1: BIAS LINE
			int period = periodOf(IndicatorParam.BIAS);
			line1 = prepareArray(line1);
			if (count < period)
				return;

			float sum = 0;
			// Here max collects the largest absolute bias and min stays 0, replacing any
			// constructor values.
			max = 0;
			min = 0;
			for (int i = 0; i < count; ++i) {
				float close = bars.get(i).getClose();
				sum += close;
				if (i >= period)
					sum -= bars.get(i - period).getClose();
				if (i >= period - 1) {
					// Percent distance of the close from its moving average; for example, average
					// 20 and close 22 give 10. Slots before index period - 1 stay marked.
					float bias = close * 100 / (sum / (float) period) - 100;
					if (max < Math.abs(bias))
						max = Math.abs(bias);
					line1[i] = bias;
				}
			}
		}
	}
}
