/*
 * Draws one technical-analysis sub-chart as a custom Android View, using whichever renderer an
 * IndicatorType selects from the many ChartIndicator instances the view owns. A renderer's
 * calculate fills the view's shared indicatorValues and secondValues arrays from the bars,
 * computeRange sets maxValue for the visible span, and draw turns both into lines and bars, so
 * draw depends on the other two having run for the current data. IndicatorType splits its
 * constants into numbered categories by ordinal ranges, converts between (category, index) pairs
 * and constants, and resolves display names from resources, preferences or SubchartStore.
 * SubChartSettings keeps each chart id's selection index and branch code list in static fields, so
 * every instance with the same id sees the same values.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.equationscreener.SubchartStore;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.DataStore;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.CrashLogHandler;
import com.quadetec.android.q98.AppResources;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SubChart extends View {

	/**
	 * Each SubChart owns one renderer per indicator. The field names do not follow the indicator
	 * classes they hold, so use IndicatorType.getRenderer to see which constant reaches which
	 * field.
	 */
	private final ChartIndicator volumeIndicator = new VolumeIndicator();

	private final ChartIndicator priceLineLayer = new RsiIndicator();

	private final ChartIndicator kdjIndicator = new KdjIndicator();

	private final ChartIndicator defaultRenderer = new MacdIndicator();

	private final ChartIndicator biasIndicator = new BiasIndicator();

	private final ChartIndicator bandMode = new ObvIndicator();

	private final ChartIndicator amountSeries = new PsyIndicator();

	private final ChartIndicator macdLayer = new WrIndicator();

	private final ChartIndicator kdLayer = new MtmIndicator();

	private final ChartIndicator oscIndicator = new OscIndicator();

	private final ChartIndicator arbrIndicator = new ArbrIndicator();

	private final ChartIndicator dmiIndicator = new DmiIndicator();

	private final ChartIndicator shareSeries = new VrIndicator();

	private final ChartIndicator absoluteSeries = new AtrIndicator();

	private final ChartIndicator cciIndicator = new CciIndicator();

	private final ChartIndicator bollingerLayer = new MfiIndicator();

	private final ChartIndicator emptyStrategy = new RocIndicator();

	private final ChartIndicator divergenceLayer = new ForeignValueIndicator();

	private final ChartIndicator foreignInstituteIndicator = new ForeignInstituteIndicator();

	private final ChartIndicator foreignRatioIndicator = new ForeignRatioIndicator();

	private final ChartIndicator brokerInstituteIndicator = new BrokerInstituteIndicator();

	private final ChartIndicator fundInstituteIndicator = new FundInstituteIndicator();

	private final ChartIndicator threeInstitutesIndicator = new ThreeInstitutesIndicator();

	private final ChartIndicator amountValueIndicator = new AmountValueIndicator();

	private final ChartIndicator amountOffsetIndicator = new QuerySession();

	private final ChartIndicator amountRatioIndicator = new TurnoverRatioSeries2();

	private final ChartIndicator shareValueIndicator = new VolumeSeries();

	private final ChartIndicator shareOffsetIndicator = new SignedVolumeSeries();

	private final ChartIndicator priceIndicator = new PercentRatioSeries();

	private final ChartIndicator shareAmountRatioIndicator = new PercentChangeSeries();

	private final ChartIndicator loanOffsetIndicator = new AbsoluteVolumeSeries();

	private final ChartIndicator loanVolRatioIndicator = new AbsolutePercentSeries();

	private final ChartIndicator amountVolRatioIndicator = new PriceRatioSeries();

	private final ChartIndicator bollRenderer = new TurnoverRatioSeries();

	private final ChartIndicator amountShareOffsetIndicator = new DifferenceSeries();

	private final ChartIndicator amountShareSumIndicator = new VolumeSeries2();

	private final ChartIndicator volLoanOffsetIndicator = new AbsoluteVolumeSeries2();

	private final ChartIndicator branch1Indicator = new BranchValueLayer();

	private final ChartIndicator branch2Indicator = new BranchValueLayer();

	private final ChartIndicator branch3Indicator = new BranchValueLayer();

	private final ChartIndicator branch4Indicator = new BranchValueLayer();

	private final ChartIndicator biasRenderer = new BranchValueLayer();

	private final ChartIndicator branch6Indicator = new BranchValueLayer();

	private final ChartIndicator branch7Indicator = new BranchValueLayer();

	private final ChartIndicator format1Indicator = new FormulaIndicator(0);

	private final ChartIndicator branchStrategy = new FormulaIndicator(1);

	private final ChartIndicator format3Indicator = new FormulaIndicator(2);

	private final ChartIndicator format4Indicator = new FormulaIndicator(3);

	private final ChartIndicator format5Indicator = new FormulaIndicator(4);

	private final ChartIndicator consultancyDecisionIndicator = new StochasticBandMode();

	private final ChartIndicator consultancyTraceIndicator = new CrossSignalMode();

	private final ChartIndicator consultancyExtremeIndicator = new TurnPointIndicator();

	private final ChartIndicator consultancyTodayIndexIndicator = new SlowStochasticMode();

	private final ChartIndicator rsiRenderer = new OhlcSeries();

	private final ChartIndicator futureForeignIndicator = new ForeignTradeSeries();

	private final ChartIndicator futureFundIndicator = new FundTradeSeries();

	private final ChartIndicator futureBrokerIndicator = new BrokerTradeSeries();

	private final ChartIndicator futureThreeIndicator = new FutureTradeAlignedSeries();

	private final ChartIndicator absoluteLayer = new FutureTradeCombinedSeries();

	private final ChartIndicator biasLayer = new BiasSeries();

	private final ChartIndicator foreignSeries = new SingleValueSeries();

	private final ChartIndicator kdRenderer = new LabelIndicator();

	private final ChartIndicator clickListener = new GainIndicator();

	/**
	 * Reserved for line drawing; the volume bars use barPaint instead.
	 */
	private final Paint linePaint = new Paint();

	/**
	 * Shared by every bar in VolumeIndicator.draw, which resets its shader or color for each bar
	 * before drawing.
	 */
	private final Paint barPaint = new Paint();

	/**
	 * Bars of the main chart; stays null until data is supplied, and VolumeIndicator reloads it
	 * from the owner after a NullPointerException.
	 */
	private List<QuoteCache.PriceBar> bars = null;

	/**
	 * First output series of the active renderer, one slot per bar and indexed like bars;
	 * VolumeIndicator writes its VOL1 average here.
	 */
	private double[] indicatorValues = new double[] {};

	/**
	 * Second output series of the active renderer; VolumeIndicator writes its VOL2 average here.
	 */
	private double[] secondValues = new double[] {};

	/**
	 * Number of bars to process; calculate returns early on zero, and computeRange clamps its
	 * upper bound to dataCount - 1.
	 */
	private int dataCount;

	/**
	 * Vertical scale set by computeRange and read by draw; a bar whose volume equals maxValue
	 * reaches the top of the view.
	 */
	private double maxValue;

	private TextView titleView;

	private TextView accountLabel;

	private TextView valueLabel1;

	private TextView valueLabel2;

	/**
	 * Fragment that supplies the period, bar sizes, data source and main data to the renderers.
	 */
	private TaChartFragment owner;

	protected static final int orangeColor = Color.rgb(255, 128, 16);

	protected static final int COLOR_BLUE = Color.rgb(95, 159, 255);

	protected static final int yellowColor = Color.rgb(224, 224, 150);

	/**
	 * Per-chart settings for the three sub-chart slots, identified by resource id. Index and
	 * labels live in static fields, so they are shared across instances, while the visibility
	 * flags belong to this object.
	 */
	public static class SubChartSettings {
		/**
		 * Decides which static slot every accessor reads or writes.
		 */
		private final int chartId;
		/**
		 * Only one of the three flags is used per instance, chosen by chartId in setVisible and
		 * isVisible.
		 */
		private boolean visibleSubChart0;
		private boolean visibleSubChart1;
		private boolean visibleSubChart2;

		private SubChartSettings(final int chartId) {
			this.chartId = chartId;
		}

		private int getChartId() {
			return this.chartId;
		}

		/**
		 * Unknown ids store nothing, yet getIndex then returns dummyIntA, so a write and a later
		 * read for such an id do not match.
		 */
		public void setIndex(final int index) {
			if (getChartId() == AppResources.IdRes.subChart1) {
				SubChart.dummyIntB = index;
			} else if (getChartId() == AppResources.IdRes.subChart2) {
				SubChart.dummyIntC = index;
			} else {
				if (getChartId() == AppResources.IdRes.subChart0)
					SubChart.dummyIntA = index;
			}
		}

		/**
		 * Any id other than subChart1 or subChart2 falls back to the subChart0 slot.
		 */
		public int getIndex() {
			if (getChartId() == AppResources.IdRes.subChart1)
				return SubChart.dummyIntB;
			if (getChartId() == AppResources.IdRes.subChart2)
				return SubChart.dummyIntC;
			return SubChart.dummyIntA;
		}

		/**
		 * Replaces the chosen list with the branch codes in list order; a null list just clears
		 * it, and an unknown id leaves every list untouched.
		 */
		public void setLabels(List<BrokerBranchCache.BranchEntry> branchList) {
			if (getChartId() == AppResources.IdRes.subChart1) {
				SubChart.keysOne.clear();
				if (branchList != null)
					for (int x = 0; x < branchList.size(); x++)
						SubChart.keysOne.add(((BrokerBranchCache.BranchEntry) branchList.get(x)).getBranchCode());
			} else if (getChartId() == AppResources.IdRes.subChart2) {
				SubChart.branchIdList.clear();
				if (branchList != null)
					for (int x = 0; x < branchList.size(); x++)
						SubChart.branchIdList.add(((BrokerBranchCache.BranchEntry) branchList.get(x)).getBranchCode());
			} else if (getChartId() == AppResources.IdRes.subChart0) {
				SubChart.keysThree.clear();
				if (branchList != null)
					for (int x = 0; x < branchList.size(); x++)
						SubChart.keysThree.add(((BrokerBranchCache.BranchEntry) branchList.get(x)).getBranchCode());
			}
		}

		/**
		 * Returns the live static list rather than a copy, so changes made by callers affect every
		 * instance with this id.
		 */
		public List<String> getLabels() {
			if (getChartId() == AppResources.IdRes.subChart1)
				return SubChart.keysOne;
			if (getChartId() == AppResources.IdRes.subChart2)
				return SubChart.branchIdList;
			return SubChart.keysThree;
		}

		/**
		 * Ids other than subChart1 or subChart2 write the subChart0 flag.
		 */
		public void setVisible(boolean visible) {
			if (getChartId() == AppResources.IdRes.subChart1) {
				this.visibleSubChart1 = visible;
			} else if (getChartId() == AppResources.IdRes.subChart2) {
				this.visibleSubChart2 = visible;
			} else {
				this.visibleSubChart0 = visible;
			}
		}

		public boolean isVisible() {
			if (getChartId() == AppResources.IdRes.subChart1)
				return this.visibleSubChart1;
			if (getChartId() == AppResources.IdRes.subChart2)
				return this.visibleSubChart2;
			return this.visibleSubChart0;
		}
	}

	/**
	 * Ignores taps while labels are shown; otherwise it leaves single-sub-chart mode and moves
	 * this chart to its next indicator.
	 */
	public class ChartClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (trendlinechart.showLabels)
				return;
			TaChartFragment.setSingleSubChart(false);
			SubChart.this.advanceSelection();
		}
	}

	/**
	 * Contract shared by all renderers. In VolumeIndicator, calculate writes the shared arrays,
	 * computeRange sets maxValue from a bar range, draw paints with both, showValuesAt fills the
	 * value labels for one bar, and updateLabels writes the title labels.
	 */
	interface ChartIndicator {
		int getLineCount();

		void showValuesAt(int index);

		void computeRange(int from, int until);

		void draw(Canvas canvas);

		void calculate();

		void updateLabels();
	}

	/**
	 * Selection indexes for the subChart0, subChart1 and subChart2 slots, read and written only
	 * through SubChartSettings.
	 */
	private static int dummyIntA;
	private static int dummyIntB;
	private static int dummyIntC;

	/**
	 * Static, so one list serves every SubChart instance.
	 */
	public static List<BrokerData.BrokerSymbolList.BrokerSymbolListEntry> branchList2 = new ArrayList<>();
	/**
	 * Branch codes for subChart1, subChart2 and subChart0 respectively, filled by
	 * SubChartSettings.setLabels.
	 */
	private static List<String> keysOne = new ArrayList<String>();
	private static List<String> branchIdList = new ArrayList<String>();
	private static List<String> keysThree = new ArrayList<String>();

	/**
	 * Constant order defines the categories. Ordinals 0 to 19 (VOL to Future_Price_Diff) are
	 * category 0, FOREIGN_VALUE starts category 1 at ordinal 20, and GAIN plus the Consultancy
	 * entries after it all fall in category 7. Inserting a constant shifts every later category
	 * index.
	 */
	public enum IndicatorType {
		VOL, RSI, KDJ, MACD, BIAS, OBV, PSY, WR, MTM, OSC, Three_Line_Break, ARBR, DMI, VR, ATR, CCI, MFI, ROC,
		Future_AMOUNT_SHARE_SUM, Future_Price_Diff,
		FOREIGN_VALUE, FOREIGN_INSTITUTE, FOREIGN_RATIO, BROKER_INSTITUTE, FUND_INSTITUTE, THREE_INSTITUTES,
		AMOUNT_VALUE, AMOUNT_OFFSET, AMOUNT_RATIO, SHARE_VALUE, SHARE_OFFSET, SHARE_RATIO, SHARE_AMOUNT_RATIO,
		LOAN_OFFSET, LOAN_VOL_RATIO, AMOUNT_VOL_RATIO, SHARE_VOL_RATIO, AMOUNT_SHARE_OFFSET, AMOUNT_SHARE_SUM,
		VOL_LOAN_OFFSET, Future_FOREIGN, Future_FUND, Future_BROKER, Future_THREE, Future_THREE_AMOUNT_SHARE_SUM,
		Branch1, Branch2, Branch3, Branch4, Branch5, Branch6, Branch7, Format1, Format2, Format3, Format4, Format5,
		REWARDS, REWARDSRATE, GAIN, Consultancy_DECISION, Consultancy_TRACE, Consultancy_EXTREME, Consultancy_TODAYINDEX;
		/**
		 * Name caches loaded on first use. The branch and equation arrays are rebuilt on every
		 * toString call.
		 */
		private static String[] instituteNames;
		private static String[] marginNames;
		private static String[] equationNames;
		private static String[] branchNames;
		private static String[] futureThreeNames;
		/**
		 * Start ordinals of each category, used by both ofCategory and getIndexInCategory.
		 */
		private static final int foreignValueStart = FOREIGN_VALUE.ordinal();
		private static final int amountValueStart = AMOUNT_VALUE.ordinal();
		private static final int futureForeignStart = Future_FOREIGN.ordinal();
		private static final int branch1Start = Branch1.ordinal();
		private static final int format1Start = Format1.ordinal();
		private static final int rewardsStart = REWARDS.ordinal();
		private static final int gainStart = GAIN.ordinal();

		private static final int consultancyDecisionStart = Consultancy_DECISION.ordinal();

		/**
		 * Adds the category's start ordinal to index. For example, category 1 with index 2 gives
		 * ordinal 20 + 2 = 22, which is FOREIGN_RATIO. Category 0 and any unlisted category leave
		 * index unchanged, and an index past the last constant throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static IndicatorType ofCategory(int category, int index) {
			switch (category) {
				case (0):
					break;
				case (1):
					index += foreignValueStart;
					break;
				case (2):
					index += amountValueStart;
					break;
				case (3):
					index += futureForeignStart;
					break;
				case (4):
					index += branch1Start;
					break;
				case (5):
					index += format1Start;
					break;
				case (6):
					index += rewardsStart;
					break;
				case (7):
					index += gainStart;
					break;
			}
			return IndicatorType.values()[index];
		}

		/**
		 * Compares the ordinal with each start in turn. SHARE_VALUE (ordinal 29) is not below 26
		 * but is below Future_FOREIGN's start, so it yields 2.
		 */
		public int getCategory() {
			return (ordinal() < foreignValueStart) ? 0 :
					((ordinal() < amountValueStart) ? 1 :
							((ordinal() < futureForeignStart) ? 2 :
									((ordinal() < branch1Start) ? 3 :
											((ordinal() < format1Start) ? 4 :
													((ordinal() < rewardsStart) ? 5 :
															((ordinal() < gainStart) ? 6 : 7))))));
		}

		/**
		 * Inverse of ofCategory: subtracts the category's start ordinal, so SHARE_VALUE gives 29 -
		 * 26 = 3, and ofCategory(2, 3) returns SHARE_VALUE again.
		 */
		int getIndexInCategory() {
			int index = 0;
			int category = getCategory();
			switch (category) {
				case (0):
					index = ordinal();
					break;
				case (1):
					index = ordinal() - foreignValueStart;
					break;
				case (2):
					index = ordinal() - amountValueStart;
					break;
				case (3):
					index = ordinal() - futureForeignStart;
					break;
				case (4):
					index = ordinal() - branch1Start;
					break;
				case (5):
					index = ordinal() - format1Start;
					break;
				case (6):
					index = ordinal() - rewardsStart;
					break;
				case (7):
					index = ordinal() - gainStart;
					break;
			}
			return index;
		}

		/**
		 * Returns the renderer field of the given view, so each SubChart keeps its own indicator
		 * state. Future_AMOUNT_SHARE_SUM and AMOUNT_SHARE_SUM share the same instance.
		 */
		public ChartIndicator getRenderer(SubChart parent) {

			switch (this) {
				case VOL:
					return parent.volumeIndicator;
				case RSI:
					return parent.priceLineLayer;
				case KDJ:
					return parent.kdjIndicator;
				case MACD:
					return parent.defaultRenderer;
				case BIAS:
					return parent.biasIndicator;
				case OBV:
					return parent.bandMode;
				case PSY:
					return parent.amountSeries;
				case WR:
					return parent.macdLayer;
				case MTM:
					return parent.kdLayer;
				case OSC:
					return parent.oscIndicator;
				case ARBR:
					return parent.arbrIndicator;
				case DMI:
					return parent.dmiIndicator;
				case VR:
					return parent.shareSeries;
				case ATR:
					return parent.absoluteSeries;
				case CCI:
					return parent.cciIndicator;
				case MFI:
					return parent.bollingerLayer;
				case ROC:
					return parent.emptyStrategy;
				case Three_Line_Break:
					return parent.rsiRenderer;
				case Future_Price_Diff:
					return parent.biasLayer;
				case Future_THREE_AMOUNT_SHARE_SUM:
					return parent.absoluteLayer;
				case FOREIGN_VALUE:
					return parent.divergenceLayer;
				case FOREIGN_INSTITUTE:
					return parent.foreignInstituteIndicator;
				case FOREIGN_RATIO:
					return parent.foreignRatioIndicator;
				case BROKER_INSTITUTE:
					return parent.brokerInstituteIndicator;
				case FUND_INSTITUTE:
					return parent.fundInstituteIndicator;
				case THREE_INSTITUTES:
					return parent.threeInstitutesIndicator;
				case AMOUNT_VALUE:
					return parent.amountValueIndicator;
				case AMOUNT_OFFSET:
					return parent.amountOffsetIndicator;
				case AMOUNT_RATIO:
					return parent.amountRatioIndicator;
				case SHARE_VALUE:
					return parent.shareValueIndicator;
				case SHARE_OFFSET:
					return parent.shareOffsetIndicator;
				case SHARE_RATIO:
					return parent.priceIndicator;
				case SHARE_AMOUNT_RATIO:
					return parent.shareAmountRatioIndicator;
				case LOAN_OFFSET:
					return parent.loanOffsetIndicator;
				case LOAN_VOL_RATIO:
					return parent.loanVolRatioIndicator;
				case AMOUNT_VOL_RATIO:
					return parent.amountVolRatioIndicator;
				case SHARE_VOL_RATIO:
					return parent.bollRenderer;
				case AMOUNT_SHARE_OFFSET:
					return parent.amountShareOffsetIndicator;
				case AMOUNT_SHARE_SUM:
					return parent.amountShareSumIndicator;
				case VOL_LOAN_OFFSET:
					return parent.volLoanOffsetIndicator;
				case Future_AMOUNT_SHARE_SUM:
					return parent.amountShareSumIndicator;
				case Future_FOREIGN:
					return parent.futureForeignIndicator;
				case Future_FUND:
					return parent.futureFundIndicator;
				case Future_BROKER:
					return parent.futureBrokerIndicator;
				case Future_THREE:
					return parent.futureThreeIndicator;
				case Branch1:
					return parent.branch1Indicator;
				case Branch2:
					return parent.branch2Indicator;
				case Branch3:
					return parent.branch3Indicator;
				case Branch4:
					return parent.branch4Indicator;
				case Branch5:
					return parent.biasRenderer;
				case Branch6:
					return parent.branch6Indicator;
				case Branch7:
					return parent.branch7Indicator;
				case Format1:
					return parent.format1Indicator;
				case Format2:
					return parent.branchStrategy;
				case Format3:
					return parent.format3Indicator;
				case Format4:
					return parent.format4Indicator;
				case Format5:
					return parent.format5Indicator;
				case REWARDS:
					return parent.foreignSeries;
				case REWARDSRATE:
					return parent.kdRenderer;
				case GAIN:
					return parent.clickListener;
				case Consultancy_DECISION:
					return parent.consultancyDecisionIndicator;
				case Consultancy_TRACE:
					return parent.consultancyTraceIndicator;
				case Consultancy_EXTREME:
					return parent.consultancyExtremeIndicator;
				case Consultancy_TODAYINDEX:
					return parent.consultancyTodayIndexIndicator;
			}
			// Every current constant has a case, so null comes back only for a constant added
			// without one.
			return null;
		}


		/**
		 * WR and ARBR use fixed symbols. Categories 1 to 6 look names up by getIndexInCategory,
		 * while category 0 and category 7 fall back to the constant's enum name.
		 */
		@Override
		public String toString() {
			switch (this) {
				case WR:
					return "W%R";
				case ARBR:
					return "AR/BR";
			}

			int category = getCategory();
			switch (category) {
				case (1):
					if (instituteNames == null)
						instituteNames =
								Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.institute_indicators);
					return instituteNames[getIndexInCategory()];
				case (2):
					if (marginNames == null)
						marginNames =
								Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.margin_indicators);
					return marginNames[getIndexInCategory()];
				case (3):
					if (futureThreeNames == null)
						futureThreeNames = Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.Future_three_indicators);
					return futureThreeNames[getIndexInCategory()];
				case (4):
					// Cleared on every call, so the branch names are re-read from preferences each
					// time.
					branchNames = null;
					if (branchNames == null) {
						Set getStringSet = DataStore.PreferenceStore.getInstance(Quadetec.appContext()).getStringSet();
						String[] content;
						// Entries are kept as "i:name". An empty set is seeded from the resource
						// array with those prefixes, so later calls can rebuild the order.
						if (getStringSet.size() == 0) {
							String[] branchNamesFromXML =
									Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.branch_indicators);
							content = new String[branchNamesFromXML.length];
							for (int i = 0; i < branchNamesFromXML.length; i++) {
								getStringSet.add(i + ":" + branchNamesFromXML[i]);
								content[i] = branchNamesFromXML[i];
							}
						} else {
							// Set order is not list order, so for each position i the loop
							// searches for the entry prefixed "i:". For example, {"1:B", "0:A"}
							// yields ["A", "B"]. A position with no matching entry stays null.
							Object[] branchNamesFromS = getStringSet.toArray();
							content = new String[getStringSet.size()];
							for (int i = 0; i < branchNamesFromS.length; i++) {
								for (int t = 0; t < branchNamesFromS.length; t++) {
									if (branchNamesFromS[t].toString().startsWith(i + ":")) {
										content[i] = branchNamesFromS[t].toString().split(i + ":")[1];
										break;
									}
								}
							}
						}
						// A category index beyond the stored names falls back to the first name.
						try {
							return content[getIndexInCategory()];
						} catch (IndexOutOfBoundsException ex) {
							return content[0];
						}
					}
				case (5):
					// Rebuilt from SubchartStore on every call, so renamed groups show at once;
					// the index must be below getGroupCount.
					equationNames = null;
					if (equationNames == null) {
						equationNames = new String[SubchartStore.getGroupCount()];
						for (int i = 0; i < SubchartStore.getGroupCount(); i++) {
							equationNames[i] = SubchartStore.getGroupName(i);
						}
					}
					return equationNames[getIndexInCategory()];
				// Loaded from resources on each call and not cached.
				case (6):
					String[] backtestingNames =
							Quadetec.appContext().getResources().getStringArray(AppResources.ArrayRes.backtesting_indicators);
					return backtestingNames[getIndexInCategory()];
			}
			return super.toString();
		}
	}

	/**
	 * Base for signed volume series; it marks the values as signed and picks the field set for the
	 * period.
	 */
	private abstract class SignedVolumeIndicator extends FieldIndicator {

		private SignedVolumeIndicator() {
			super();
		}

		// The field set depends on the period shown by the chart.
		@Override
		FinancialStatements.Field[] getFields() {
			if (SubChart.this.owner.getPeriod() == QuoteCache.Period.WEEKLY)
				return SubChart.weeklyFields;
			if (SubChart.this.owner.getPeriod() == QuoteCache.Period.MONTHLY)
				return SubChart.monthlyFields;
			return SubChart.dailyFields;
		}

		@Override
		ValueType getValueType() {
			return ValueType.SIGNED_VOLUME;
		}

		@Override
		boolean isSigned() {
			return true;
		}
	}

	/**
	 * Draws volume bars coloured by candle direction, overlaid with two moving averages of volume
	 * whose lengths come from the VOL1 and VOL2 parameters for the chart's period.
	 */
	private class VolumeIndicator
			implements ChartIndicator {

		/**
		 * Scratch state reused across bars within one draw pass.
		 */
		int[] colors;
		LinearGradient gradient;

		@Override
		public void calculate() {
			// Reset happens before the zero-count check, so an empty chart still clears the
			// previous indicator's values.
			SubChart.this.indicatorValues = fillMinValues(SubChart.this.indicatorValues);
			SubChart.this.secondValues = fillMinValues(SubChart.this.secondValues);
			if (SubChart.this.dataCount == 0)
				return;
			QuoteCache.Period period = SubChart.this.owner.getPeriod();
			// If the bars are missing, the failure is logged and bars is reloaded from the owner;
			// averages already written stay, and the rest keep their reset values until the next
			// calculate.
			try {
				for (int iteration = 0; iteration < getLineCount(); iteration++) {
					int period2 = iteration == 0 ? TrendParametersActivity.TrendParameter.VOL1.getValue(period) :
							TrendParametersActivity.TrendParameter.VOL2.getValue(period);
					double[] result = iteration == 0 ? SubChart.this.indicatorValues : SubChart.this.secondValues;
					// Running window sum: each bar is added, and the bar period2 places back is
					// removed once the window is full.
					float sum = 0.0F;
					// Moving average of the volume over period2 bars.
					for (int i = 0; i < SubChart.this.dataCount; i++) {
						sum += ((QuoteCache.PriceBar) SubChart.this.bars.get(i)).getVolume();
						if (i >= period2)
							sum -= ((QuoteCache.PriceBar) SubChart.this.bars.get(i - period2)).getVolume();
						// Output begins once a full window exists. With period2 = 3 and volumes
						// 10, 20, 30, 40, index 2 gets 60 / 3 = 20 and index 3 gets (100 - 10) / 3
						// = 30; earlier slots keep their reset values.
						if (i >= period2 - 1)
							result[i] = sum / period2;
					}
				}
			} catch (NullPointerException e) {
				new CrashLogHandler().writeLogFile(new Exception("***** [Bug#15053]VolChart.update()", e));
				SubChart.this.bars = SubChart.this.owner.getMainData();
			}
		}

		@Override
		public void draw(Canvas canvas) {
			float height = SubChart.this.getHeight();
			// In label mode a begin/end background goes under everything else, and the matching
			// lines are drawn over the bars at the end.
			if (trendlinechart.showLabels)
				SubChart.this.drawBeginEndBackground(canvas, height);
			// Average lines are drawn before the bars, so the bars paint over them.
			SubChart.this.drawLineSeries(canvas, -65281, SubChart.this.indicatorValues);
			SubChart.this.drawLineSeries(canvas, SubChart.COLOR_BLUE, SubChart.this.secondValues);
			float barWidth = SubChart.this.owner.getSizeHeight();
			TaChartFragment chartFragment = SubChart.this.owner;
			float gap = TaChartFragment.getSizeWidth();
			// Lines can still be drawn from the arrays when there are no bars, but the bars
			// themselves need the list.
			if (SubChart.this.bars == null)
				return;
			float currentX = 0.0F;
			// Bars start at the first visible index, the first at x = 0, and each following one is
			// shifted by the fragment's width step, while barWidth sets each bar's own width.
			for (int i = TrendLineView.startIndex; i < SubChart.this.bars.size(); i++) {
				QuoteCache.PriceBar bar = (QuoteCache.PriceBar) SubChart.this.bars.get(i);
				if (bar.getClose() > bar.getOpen())
					colors = ColorPalette.gradientColorPairB;
				else if (bar.getClose() < bar.getOpen())
					colors = ColorPalette.gradientColorPairA;
				else
					colors = ColorPalette.colorBand1;
				// Scales volume against maxValue from computeRange: with height 100, volume 50 and
				// maxValue 200, the top is 100 - 25 = 75.
				float barTop = (float) (height - height * bar.getVolume() / SubChart.this.maxValue);
				// Flat bars get a solid gray chosen by the day/night flag, and the shader is
				// cleared so the previous bar's gradient does not carry over.
				if (bar.getClose() == bar.getOpen()) {
					SubChart.this.barPaint.setShader(null);
					SubChart.this.barPaint.setColor(TabFragment.dayNightFlag ? TrendLineView.COLOR_LIGHT_GRAY : TrendLineView.colorGray);
				} else {
					// Horizontal gradient across the bar's width; the colour pair depends on
					// whether close is above or below open.
					gradient =
							new LinearGradient(currentX, height, currentX + barWidth, height, colors, null, Shader.TileMode.CLAMP);
					SubChart.this.barPaint.setShader(gradient);
				}
				SubChart.this.barPaint.setAntiAlias(true);
				canvas.drawRect(currentX, barTop, currentX + barWidth, height, SubChart.this.barPaint);
				currentX += gap;
			}
			if (trendlinechart.showLabels)
				SubChart.this.drawBeginEndLine(canvas, height);
		}

		@Override
		public void showValuesAt(int index) {
			// Each label is coloured by the trend PriceFormat derives for its series at this
			// index, and its arrow is appended to the value.
			float arrow1 = PriceFormat.trendOf(SubChart.this.indicatorValues, index);
			float arrow2 = PriceFormat.trendOf(SubChart.this.secondValues, index);
			ColorPalette.setTextColorByChange(arrow1, SubChart.this.valueLabel1);
			ColorPalette.setTextColorByChange(arrow2, SubChart.this.valueLabel2);
			SubChart.this.valueLabel1
					.setText(formatValue(SubChart.this.indicatorValues[index]) + PriceFormat.arrowOf(arrow1));
			SubChart.this.valueLabel2
					.setText(formatValue(SubChart.this.secondValues[index]) + PriceFormat.arrowOf(arrow2));
			MainContentChart.setTextAndArrowColor(SubChart.this.valueLabel1);
			MainContentChart.setTextAndArrowColor(SubChart.this.valueLabel2);
		}

		private String formatValue(double value) {
			// Slots with no average yet print as blank instead of a number.
			if (value == Double.MIN_VALUE)
				return "";
			return DataStore.PriceFormatter.formatPrice(SubChart.this.owner.getDataSource(),
					value);
		}

		/**
		 * Pads to two digits, so a period of 5 gives "VOL05: ".
		 */
		private String formatLabel(int period) {
			return String.format("VOL%02d: ", Integer.valueOf(period));
		}

		@Override
		public void updateLabels() {
			SubChart.this.titleView.setText(formatLabel(SubChart.this.periodOf(TrendParametersActivity.TrendParameter.VOL1)));
			SubChart.this.accountLabel.setText(formatLabel(SubChart.this.periodOf(TrendParametersActivity.TrendParameter.VOL2)));
		}

		@Override
		public void computeRange(int from, int until) {
			// Starts from zero, so a range with no bars leaves maxValue at 0.
			SubChart.this.maxValue = 0.0D;
			// Clamps the requested range to the data: with from = -3, until = 500 and dataCount =
			// 100, bars 0 to 99 are scanned.
			if (from < 0)
				from = 0;
			if (until >= SubChart.this.dataCount)
				until = SubChart.this.dataCount - 1;
			for (int i = from; i <= until; i++) {
				// Guards against dataCount exceeding the list's length.
				if (i < SubChart.this.bars.size()) {
					QuoteCache.PriceBar bar = (QuoteCache.PriceBar) SubChart.this.bars.get(i);
					if (SubChart.this.maxValue < bar.getVolume())
						SubChart.this.maxValue = bar.getVolume();
				}
			}
		}

		@Override
		public int getLineCount() {
			// calculate runs one average per line: VOL1 into indicatorValues and VOL2 into
			// secondValues.
			return 2;
		}
	}

}
