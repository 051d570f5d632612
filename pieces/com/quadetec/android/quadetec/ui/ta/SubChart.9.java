/*
 * Draws one technical-analysis indicator panel as an Android View and hands the calculation,
 * scaling, labels and painting to ChartIndicator layers. The layers shown all write into the
 * view's shared value arrays and range fields. A layer's calculate fills indicatorValues and
 * secondValues, its computeRange turns them into the max/min fields, and its draw and showValuesAt
 * read both back. BranchValueLayer builds daily and running broker-branch volumes from static
 * branch lists. The TradeSeriesIndicator subclasses turn trade records and price bars into per-bar
 * values, with Double.MIN_VALUE marking a bar that has no value.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.TradeRecords;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.List;

public class SubChart extends View {

	protected static final int orangeColor = Color.rgb(255, 128, 16);
	/**
	 * Colour of the running-total line drawn by BranchValueLayer.
	 */
	protected static final int COLOR_BLUE = Color.rgb(95, 159, 255);
	protected static final int yellowColor = Color.rgb(224, 224, 150);

	/**
	 * Returned by each series' getDisplayMode; this view only returns these values and never
	 * branches on them itself.
	 */
	private enum DisplayMode {
		VOLUME, RATIO, PERCENT, SIGNED_VOLUME, ABSOLUTE_VOLUME, ABSOLUTE_PERCENT, AMOUNT_VALUE, SHARE_OFFSET_VALUE, AMOUNT_OffSET_VALUE
	}

	/**
	 * Every layer is built when the view is built, and each reads and writes this view's fields.
	 * Switching layers therefore means running calculate and computeRange again before draw.
	 */
	private final ChartIndicator defaultRenderer = new MacdIndicator();
	private final ChartIndicator divergenceLayer = new DivergenceSeries();
	private final ChartIndicator priceRatio = new PriceRatioSeries();
	/**
	 * The two branch layers are separate instances, each with its own branchIds, but both fill the
	 * same arrays and read the same static lists.
	 */
	private final ChartIndicator branch3Indicator = new BranchValueLayer();
	private final ChartIndicator branch7Indicator = new BranchValueLayer();
	private final ChartIndicator format3Indicator = new SeriesLoader(2);
	private final ChartIndicator absoluteLayer = new FutureTradeCombinedSeries();
	private final ChartIndicator foreignSeries = new SingleValueSeries();

	/**
	 * These static lists are shared by every SubChart instance; getBranchList picks one by the id
	 * of the companion value view.
	 */
	public static List<BrokerData.BrokerSymbolList.BrokerSymbolListEntry> brokerListOne = new ArrayList<BrokerData.BrokerSymbolList.BrokerSymbolListEntry>();
	public static List<BrokerData.BrokerSymbolList.BrokerSymbolListEntry> branchList1 = new ArrayList<BrokerData.BrokerSymbolList.BrokerSymbolListEntry>();
	public static List<BrokerData.BrokerSymbolList.BrokerSymbolListEntry> branchList2 = new ArrayList<BrokerData.BrokerSymbolList.BrokerSymbolListEntry>();
	private static List<String> branchIdList = new ArrayList<String>();

	private TaChartFragment owner;
	private SubValueView valueView;
	private TextView titleView;
	private TextView valueLabel1;
	private TextView valueLabel2;
	private TextView accountLabel;
	/**
	 * Price bars whose getIndex value is matched against broker ranks and formatted as the label
	 * date; dataCount bounds the loops over them.
	 */
	private List<QuoteCache.PriceBar> bars = null;
	private int dataCount;
	/**
	 * When set, the trade series use holding in place of buy volume, scale buy volume by 10000, or
	 * return no value, depending on the series.
	 */
	private boolean amountMode;
	/**
	 * When set, VolumeSumSeries reads VolumeEntry records from the period series in place of daily
	 * or period entries.
	 */
	private boolean useVolumeSeries;

	private boolean changeByClickChart2;

	LinearGradient gradient;

	/**
	 * maxValue/minValue hold the range of secondValues and maxValue1/minValue1 the range of
	 * indicatorValues, as set by computeRange.
	 */
	private double maxValue;
	private double minValue;
	private double maxValue1;
	private double minValue1;
	/**
	 * Both arrays start empty, so bounds checks in computeRange and showValuesAt return early
	 * until calculate has sized them.
	 */
	private double[] indicatorValues = new double[0];
	private double[] secondValues = new double[0];

	/**
	 * Contract for one panel layer: draw depends on the range fields that computeRange sets, and
	 * computeRange depends on the arrays that calculate fills.
	 */
	interface ChartIndicator {
		void calculate();

		void updateLabels();

		void showValuesAt(int index);

		void computeRange(int startIndex, int endIndex);

		int getLineCount();

		void draw(Canvas canvas);
	}


	/**
	 * Turns branch entries into a per-bar daily volume in thousands (indicatorValues) and a
	 * running total (secondValues), drawn as bars and a line.
	 */
	public class BranchValueLayer implements ChartIndicator {
		List<String> branchIds;

		@Override
		public void calculate() {
			// Both arrays are reset before any early return, so a skipped calculation leaves
			// sentinel-filled arrays and not the values of the previous run.
			indicatorValues = fillMinValues(indicatorValues);
			secondValues = fillMinValues(secondValues);
			if (dataCount == 0)
				return;
			// Branch data is only matched for DAILY bars; for other periods the arrays stay unset.
			if(owner.getPeriod() == QuoteCache.Period.DAILY) {
				if(getBranchReset()){
					return;
				}else {
					if (branchIds == null)
						branchIds = valueView.getMultiBranchId();

					// branchIds follows the value view's current selection whenever both the
					// selection and its branch list exist.
					if (valueView.getMultiBranchId() != null && valueView.getBranchList() != null) {
						if(!valueView.getMultiBranchId().equals(branchIds)) {
							branchIds = valueView.getMultiBranchId();
						}
					}
				}
				double accumulated = 0f;
				double latest1 = 0f;
				if (getBranchList() == null)
					return;
				// The list is read from its last entry toward the first while bars move forward,
				// so entries must be stored in descending rank for ranks to be met in ascending
				// order.
				int branchIndex = getBranchList().size() - 1;
				for (int dataIndex = 0; dataIndex < dataCount; dataIndex++) {
					short rankIndex = bars.get(dataIndex).getIndex();
					// Each pass either stops at an entry later than this bar, consumes an entry
					// equal to this bar, or consumes an older entry and keeps looking.
					while (branchIndex >= 0) {
						BrokerData.BrokerSymbolList.BrokerSymbolListEntry broker = getBranchList().get(branchIndex);
						if (broker.getRank() > rankIndex) {
							// No entry for this day: carry the previous cumulative value, no daily value
							if (dataIndex - 1 > 0 && secondValues[dataIndex - 1] != Double.MIN_VALUE) {
								secondValues[dataIndex] = secondValues[dataIndex - 1];
								indicatorValues[dataIndex] = 0;
							}
							break;
						}
						if (broker.getRank() == rankIndex) {
							// The cast truncates before the integer division, so a volume of
							// 2500.7 becomes 2500 / 1000 = 2, and anything under 1000 adds 0.
							double volume = (int) broker.getVolume() / 1000;
							accumulated += volume;
							if (Double.isNaN(volume))
								volume = Double.MIN_VALUE;
							if (volume != Double.MIN_VALUE)
								indicatorValues[dataIndex] = (float) volume;
							secondValues[dataIndex] = (float) accumulated;
							latest1 = secondValues[dataIndex];
							branchIndex--;
							break;
						}
						if (broker.getRank() < rankIndex) {
							// Entry older than this day: restart the sum from the previous cumulative value if set
							if (dataIndex - 1 > 0
									&& secondValues[dataIndex - 1] != Double.MIN_VALUE) {
								accumulated = secondValues[dataIndex - 1];
							}
							secondValues[dataIndex] = (float) accumulated;
						}
						// Only entries older than the current bar reach here; they are consumed
						// without adding to the total.
						branchIndex--;
					}
				}
				// Bars past the last matched entry, still marked unset, take the last running
				// total; the newest bar keeps its daily value while earlier ones get 0.
				for (int rankIndex = dataCount - 1; rankIndex > 0; rankIndex--) {
					// Fill trailing unset days with the last cumulative value
					if (secondValues[rankIndex] != Double.MIN_VALUE)
						break;
					if (rankIndex != dataCount - 1)
						indicatorValues[rankIndex] = 0;
					secondValues[rankIndex] = (float) latest1;
				}
			}
		}

		@Override
		public void computeRange(int startIndex, int endIndex) {
			if (startIndex < 0)
				startIndex = 0;
			if (endIndex >= dataCount)
				endIndex = dataCount - 1;
			// Infinite starting values let the first valid element set both bounds; sentinel
			// elements are skipped.
			maxValue = Double.NEGATIVE_INFINITY;
			minValue = Double.POSITIVE_INFINITY;
			maxValue1 = Double.NEGATIVE_INFINITY;
			minValue1 = Double.POSITIVE_INFINITY;
			// An array shorter than the clamped end leaves the infinite bounds in place.
			if (indicatorValues.length <= endIndex || secondValues.length <= endIndex)
				return;
			for (int index = startIndex; index <= endIndex; index++) {
				if (indicatorValues[index] != Double.MIN_VALUE) {
					if (maxValue1 < indicatorValues[index])
						maxValue1 = indicatorValues[index];
					if (minValue1 > indicatorValues[index])
						minValue1 = indicatorValues[index];
				}
				if (secondValues[index] != Double.MIN_VALUE) {
					if (maxValue < secondValues[index])
						maxValue = secondValues[index];
					if (minValue > secondValues[index])
						minValue = secondValues[index];
				}
			}
			// Each range is made symmetric about zero: min -3 and max 10 become -10..10, and min
			// -12 and max 5 become -12..12.
			if (Math.abs(minValue) >= Math.abs(maxValue))
				maxValue = Math.abs(minValue);
			else if (Math.abs(minValue) < Math.abs(maxValue))
				minValue = -maxValue;
			if (Math.abs(minValue1) >= Math.abs(maxValue1))
				maxValue1 = Math.abs(minValue1);
			else if (Math.abs(minValue1) < Math.abs(maxValue1))
				minValue1 = -maxValue1;
			// Only the running-total range gets 5% headroom, so -10..10 becomes -10.5..10.5. A
			// zero-width range is left as it is.
			if (maxValue != Double.NEGATIVE_INFINITY && maxValue != minValue) {
				if (maxValue >= 0)
					maxValue *= 1.05f;
				else
					maxValue *= 0.95f;
			}
			if (minValue != Double.POSITIVE_INFINITY && maxValue != minValue) {
				if (maxValue >= 0)
					minValue *= 1.05f;
				else
					minValue *= 0.95f;
			}
		}

		@Override
		public void draw(Canvas canvas) {
			getWidth();
			// A running total that stays at zero leaves maxValue at 0 after computeRange, so the
			// line is skipped; the same holds for the daily bars with maxValue1.
			if (maxValue != 0) {
				drawLineSeries(canvas, COLOR_BLUE, secondValues);
			}
			if (maxValue1 != 0) {
				drawBipolarBarsAlt(canvas, indicatorValues);
			}
		}

		@Override
		public void updateLabels() {
			// Blank placeholder shown until bars exist; otherwise the title shows the newest bar's
			// date followed by a colon.
			String timestamp = "\t                    ";
			if (bars != null && bars.size() > 0) {
				timestamp = PriceFormatter
						.formatDate(bars.get(bars.size() - 1).getIndex())
						+ ":";
			}
			titleView.setText(timestamp);
			accountLabel.setText(getResources().getString(AppResources.StringRes.branch_acc));
			// Label colours are forced only for trend products: white when
			// TabFragment.dayNightFlag is set, black otherwise.
			if (Quadetec.isTrendProduct()) {
				if (TabFragment.dayNightFlag) {
					titleView.setTextColor(Color.WHITE);
					accountLabel.setTextColor(Color.WHITE);
				} else {
					titleView.setTextColor(Color.BLACK);
					accountLabel.setTextColor(Color.BLACK);
				}
			}
		}

		/**
		 * Sentinel values show as an empty label instead of a formatted number.
		 */
		private String formatValue(double value) {
			return value != Double.MIN_VALUE ? PriceFormatter.formatPrice(
					owner.getDataSource(), value) : "";
		}

		@Override
		public void showValuesAt(int dataIndex) {
			// The index must be inside both value arrays and the bar list; otherwise the labels
			// keep their current text.
			if (indicatorValues.length <= dataIndex || secondValues.length <= dataIndex || bars.size() <= dataIndex)
				return;
			double value1 = indicatorValues[dataIndex];
			double value2 = secondValues[dataIndex];
			// Labels are coloured from the sign or change of the value before their text is set.
			ColorPalette.setTextColorByChange(value1, valueLabel1);
			ColorPalette.setTextColorByChange(value2, valueLabel2);
			valueLabel1.setText(formatValue(indicatorValues[dataIndex]));
			valueLabel2.setText(formatValue(secondValues[dataIndex]));
			String timestamp = PriceFormatter
					.formatDate(bars.get(dataIndex).getIndex())
					+ ":";
			titleView.setText(timestamp);
			valueView.updateNameText();
		}

		@Override
		public int getLineCount() {
			return 2;
		}

		/**
		 * The id of the companion value view selects the static list: subValueView1 gives
		 * branchList1, subValueView2 gives branchList2, and any other id gives brokerListOne.
		 */
		private List<BrokerData.BrokerSymbolList.BrokerSymbolListEntry> getBranchList() {
			List<BrokerData.BrokerSymbolList.BrokerSymbolListEntry> list = null;
			if (valueView.getId() == AppResources.IdRes.subValueView1) {
				list = branchList1;
			}else if (valueView.getId() == AppResources.IdRes.subValueView2) {
				list = branchList2;
			}else
				list = brokerListOne;
			return list;
		}
	}

	/**
	 * Bar volume minus holding, e.g. volume 5000 with holding 1200 gives 3800; amount mode yields
	 * no value.
	 */
	private class AbsoluteVolumeSeries extends TradeSeriesIndicator {
		private AbsoluteVolumeSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.ABSOLUTE_VOLUME;
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar) {
			double value = Double.MIN_VALUE;
			// Periods other than WEEKLY and MONTHLY read the record as a daily entry; those two
			// read it as a period entry.
			if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
				return !amountMode ? bar.getVolume() - ((TradeRecords.DailyRecord.Entry) record).getHolding() : value;
			}
			if (!amountMode) {
				double volume = bar.getVolume();
				double holding = ((TradeRecords.PeriodEntry) record).getHolding();
				value = volume - holding;
			}
			return value;
		}

		/**
		 * Only daily ('D') bars give a value. For an incomplete bar the snapshot volume is also
		 * taken off, so 5000 - 300 - 1200 = 3500.
		 */
		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			double value = Double.MIN_VALUE;
			if (periodCode == 'D') {
				if (completeBar) {
					return !amountMode ? bar.getVolume() - ((TradeRecords.DailyRecord.Entry) record).getHolding() : value;
				}
				// Take the latest live volume out of the bar
				return !amountMode
						? bar.getVolume() - owner.getSnapshot().quote.getVolume()
						- ((TradeRecords.DailyRecord.Entry) record).getHolding() : value;
			}
			return Double.MIN_VALUE;
		}

		@Override
		boolean isAbsolute() {
			return true;
		}
	}

	/**
	 * Buy volume plus sell volume per bar, or holding plus sell volume in amount mode; e.g. buy
	 * 300 and sell 200 give 500.
	 */
	private class VolumeSumSeries extends TradeSeriesIndicator {
		private VolumeSumSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.VOLUME;
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar) {
			if (useVolumeSeries) {
				return ((TradeRecords.VolumeEntry) record).getVolume();
			}
			if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
				return (amountMode ? ((TradeRecords.DailyRecord.Entry) record).getHolding()
						: ((TradeRecords.DailyRecord.Entry) record).getBuyVolume())
						+ ((TradeRecords.DailyRecord.Entry) record).getSellVolume();
			}
			return (amountMode ? ((TradeRecords.PeriodEntry) record).getHolding()
					: ((TradeRecords.PeriodEntry) record).getBuyVolume())
					+ ((TradeRecords.PeriodEntry) record).getSellVolume();
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			if (useVolumeSeries) {
				return ((TradeRecords.VolumeEntry) record).getVolume();
			}
			if (periodCode == 'D') {
				return (amountMode ? ((TradeRecords.DailyRecord.Entry) record).getHolding()
						: ((TradeRecords.DailyRecord.Entry) record).getBuyVolume())
						+ ((TradeRecords.DailyRecord.Entry) record).getSellVolume();
			}
			return Double.MIN_VALUE;
		}

		/**
		 * In volume-series mode the records come from the series for the owner's current period
		 * rather than from the parent's choice.
		 */
		@Override
		List<? extends TradeRecords.Record> getRecords(TradeRecords records) {
			return useVolumeSeries ? records.getSeries(owner.getPeriod()).getEntries() : super.getRecords(records);
		}

		/**
		 * Volume-series mode adds DAILY, WEEKLY and MONTHLY support on top of whatever the parent
		 * class allows.
		 */
		@Override
		public boolean isPeriodSupported() {
			if (useVolumeSeries) {
				switch (owner.getPeriod()) {
					case DAILY:
					case WEEKLY:
					case MONTHLY:
						return true;
					default:
						break;
				}
			}
			return super.isPeriodSupported();
		}

		@Override
		boolean isAbsolute() {
			return false;
		}
	}

	/**
	 * Buy volume minus sell volume, or holding minus sell volume in amount mode; buy 300 and sell
	 * 200 give 100, and heavier selling gives a negative value.
	 */
	private class VolumeDiffSeries extends TradeSeriesIndicator {
		private VolumeDiffSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.VOLUME;
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar) {
			if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
				return (amountMode ? ((TradeRecords.DailyRecord.Entry) record).getHolding()
						: ((TradeRecords.DailyRecord.Entry) record).getBuyVolume())
						- ((TradeRecords.DailyRecord.Entry) record).getSellVolume();
			}
			return (amountMode ? ((TradeRecords.PeriodEntry) record).getHolding()
					: ((TradeRecords.PeriodEntry) record).getBuyVolume())
					- ((TradeRecords.PeriodEntry) record).getSellVolume();
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			if (periodCode == 'D') {
				return (amountMode ? ((TradeRecords.DailyRecord.Entry) record).getHolding()
						: ((TradeRecords.DailyRecord.Entry) record).getBuyVolume())
						- ((TradeRecords.DailyRecord.Entry) record).getSellVolume();
			}
			return Double.MIN_VALUE;
		}

		@Override
		boolean isAbsolute() {
			return false;
		}
	}

	/**
	 * Share of bar volume that was sold, e.g. 200 of 1000 gives 0.2; amount mode and zero-volume
	 * bars yield no value.
	 */
	private class SellRatioSeries extends TradeSeriesIndicator {
		private SellRatioSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.RATIO;
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar) {
			if (!amountMode && bar.getVolume() != 0.0F) {
				if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
					return ((TradeRecords.DailyRecord.Entry) record).getSellVolume() / bar.getVolume();
				}
				double sellVolume = ((TradeRecords.PeriodEntry) record).getSellVolume();
				double volume = bar.getVolume();
				return sellVolume / volume;
			}
			return Double.MIN_VALUE;
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			if (!amountMode && bar.getVolume() != 0.0F) {
				if (periodCode == 'D') {
					if (completeBar) {
						return ((TradeRecords.DailyRecord.Entry) record).getSellVolume() / bar.getVolume();
					}
					// For an incomplete bar the denominator is the bar volume minus the snapshot
					// volume, and it must be positive or no value is returned.
					return bar.getVolume() - owner.getSnapshot().quote.getVolume() > 0.0F
							? ((TradeRecords.DailyRecord.Entry) record).getSellVolume()
							/ (bar.getVolume() - owner.getSnapshot().quote.getVolume()) : Double.MIN_VALUE;
				}
				return Double.MIN_VALUE;
			}
			return Double.MIN_VALUE;
		}

		@Override
		boolean isAbsolute() {
			return false;
		}
	}

	/**
	 * Buy volume divided by bar volume: 300 of 1000 gives 0.3, and in amount mode the ×10000
	 * scaling gives 3000.
	 */
	private class PriceRatioSeries extends TradeSeriesIndicator {
		private PriceRatioSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.RATIO;
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar) {
			double value = Double.MIN_VALUE;
			if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
				float buyVolume = ((TradeRecords.DailyRecord.Entry) record).getBuyVolume();
				float scaled = amountMode ? buyVolume * 10000.0F : buyVolume;
				float volume = bar.getVolume();
				return volume != 0.0F ? scaled / volume : value;
			}
			double buyVolume = ((TradeRecords.PeriodEntry) record).getBuyVolume();
			if (amountMode) {
				buyVolume *= 10000.0;
			}
			float volume = bar.getVolume();
			if (volume != 0.0F) {
				double divisor = volume;
				value = buyVolume / divisor;
			}
			return value;
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			double value = Double.MIN_VALUE;
			if (periodCode == 'D') {
				float buyVolume = ((TradeRecords.DailyRecord.Entry) record).getBuyVolume();
				if (amountMode) {
					buyVolume *= 10000.0F;
				}
				float volume = bar.getVolume();
				if (completeBar) {
					return volume != 0.0F ? buyVolume / volume : value;
				}
				// An incomplete daily bar divides by bar volume minus snapshot volume; a
				// difference of zero or less yields no value.
				return volume - owner.getSnapshot().quote.getVolume() > 0.0F
						? buyVolume / (volume - owner.getSnapshot().quote.getVolume()) : value;
			}
			return Double.MIN_VALUE;
		}

		@Override
		boolean isAbsolute() {
			return false;
		}
	}

	/**
	 * Holding as a percentage of bar volume, e.g. 250 of 1000 gives 25; amount mode and
	 * zero-volume bars yield no value.
	 */
	private class AbsolutePercentSeries extends TradeSeriesIndicator {
		private AbsolutePercentSeries() {
			super();
		}

		@Override
		DisplayMode getDisplayMode() {
			return DisplayMode.ABSOLUTE_PERCENT;
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar) {
			if (!amountMode && bar.getVolume() != 0.0F) {
				if (owner.getPeriod() != QuoteCache.Period.WEEKLY && owner.getPeriod() != QuoteCache.Period.MONTHLY) {
					return ((TradeRecords.DailyRecord.Entry) record).getHolding() / bar.getVolume() * 100.0F;
				}
				double holding = ((TradeRecords.PeriodEntry) record).getHolding();
				double volume = bar.getVolume();
				return holding / volume * 100.0;
			}
			return Double.MIN_VALUE;
		}

		@Override
		double computeValue(TradeRecords.Record record, QuoteCache.PriceBar bar, char periodCode, boolean completeBar) {
			if (!amountMode && bar.getVolume() != 0.0F) {
				if (periodCode == 'D') {
					if (completeBar) {
						return ((TradeRecords.DailyRecord.Entry) record).getHolding() / bar.getVolume() * 100.0F;
					}
					// An incomplete daily bar uses bar volume minus snapshot volume as the base,
					// so 250 over (1000 - 500) gives 50.
					return bar.getVolume() - owner.getSnapshot().quote.getVolume() > 0.0F
							? ((TradeRecords.DailyRecord.Entry) record).getHolding()
							/ (bar.getVolume() - owner.getSnapshot().quote.getVolume()) * 100.0F : Double.MIN_VALUE;
				}
				return Double.MIN_VALUE;
			}
			return Double.MIN_VALUE;
		}

		@Override
		boolean isAbsolute() {
			return true;
		}
	}

}
