/*
 * Renders the readouts for a technical-analysis chart and keeps user-shifted copies of indicator
 * series, called trend lines, in a database table keyed by commodity. The static indicatorType
 * picks the branch in each method and which rows of indicatorValues act as base series.
 * saveFakeLines stores each line as the offset of its last point from the base series' last point.
 * loadFakeLines rebuilds each line by adding that offset to every base point and then pushes the
 * results to mainChart. indicatorValues must be filled before saving, loading or computing
 * percentages, and save and load must use the same base row for each indicator type.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.IndicatorDatabase;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.ta.TrendParametersActivity.TrendParameter;
import com.quadetec.android.quadetec.ui.ta.ActionType;
import com.quadetec.android.quadetec.ui.ta.ChartLine;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import java.util.Comparator;
import java.util.List;

public class TrendLineView extends View {

	public List<TrendLine> trendLines;
	/**
	 * Static, so every instance shares one spacing value.
	 */
	public static int barSpacing = 6;
	public int barOffset; // bar_index = idx + barOffset

	public static enum IndicatorType {
		DEFAULT, MOVING_AVERAGE, SAR, BOLLINGER, EMA, EMA_PASS,TODAY_INDEX 
		
	}

	public static enum ChartStyle {
		CANDLESTICK, ReKLine, OHLC
	}

	/**
	 * Static and shared by all instances. Changing it switches how values are labelled, saved and
	 * reloaded.
	 */
	public static IndicatorType indicatorType = IndicatorType.MOVING_AVERAGE;
	
	static int lastPaintCount=0;

	double[][] cache;
	/**
	 * Base indicator series indexed as [row][bar]. Which row is which depends on indicatorType,
	 * e.g. for TODAY_INDEX row 0 is a price and row 1 is a flag.
	 */
	double[][] indicatorValues;

	/**
	 * Static flag read by loadFakeLines. When no rows are found it shows the setup tips once and
	 * then clears this flag.
	 */
	public static boolean autoRange=true;

	/**
	 * One drawable series with flags. setValues keeps the passed array itself, so changes to it
	 * made elsewhere, as shiftLine does, show up in the line.
	 */
	public class TrendLine {
		boolean selected = false;
		ActionType lineType = ActionType.Action_Default_Line;
		boolean visible = true;
		double[] values;

		public void setValues(double[] values) {
			this.values = values;
		}

		public double[] getValues() {
			return values;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setLineType(ActionType lineType) {
			this.lineType = lineType;
		}

		public ActionType getLineType() {
			return lineType;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setAll(double[] values, ActionType lineType,
				boolean selected, boolean visible) {
			this.values = values;
			this.lineType = lineType;
			this.selected = selected;
			this.visible = visible;
		}

	}

	TaChartFragment mainChart;
	SubChart subChart;

	final LineCalculator calculator;
	
	IndicatorDatabase fakeLineTable;

	/**
	 * Shows the value of line i at bar pos, with a change arrow and a text color set from the
	 * change since pos - 1. Double.MIN_VALUE marks a missing value: gain stays 0 unless the
	 * previous value exists, and a missing current value falls back to the previous one. Example:
	 * val 10.5 and pval 10.2 give a gain of 0.3.
	 */
	protected void updateValueText(TextView textView, int i, int pos) {

		switch (indicatorType) {
		case SAR: {
			double val = getIndicatorValue(pos);
			double pval = getIndicatorValue(pos - 1);
			double gain = 0;
			if (pval != Double.MIN_VALUE) {
				gain = val - pval;
				if (val == Double.MIN_VALUE) {
					val = pval;
				}
			}

			ColorPalette.setTextColorByChange(gain,textView);
			textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
		}
			break;

		case EMA_PASS: {
			double val = getIndicatorValueAt(i, pos);
			double pval = getIndicatorValueAt(i, pos - 1);
			double gain = 0;
			if (pval != Double.MIN_VALUE) {
				gain = val - pval;
				if (val == Double.MIN_VALUE) {
					val = pval;
				}
			}

			ColorPalette.setTextColorByChange(gain,textView);
			textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
		}
			break;

		// Maps display slot to row: slot 0 reads row 0, slot 1 reads row 2, and any other slot
		// reads row 1.
		case BOLLINGER:
			if (i == 0) {
				double val = getIndicatorValue(0, pos);
				double pval = getIndicatorValue(0, pos - 1);
				double gain = 0;
				if (pval != Double.MIN_VALUE) {
					gain = val - pval;
					if (val == Double.MIN_VALUE) {
						val = pval;
					}
				}

				ColorPalette.setTextColorByChange(gain,textView);
				textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
			} else if (i == 1) {
				double val = getIndicatorValue(2, pos);
				double pval = getIndicatorValue(2, pos - 1);
				double gain = 0;
				if (pval != Double.MIN_VALUE) {
					gain = val - pval;
					if (val == Double.MIN_VALUE) {
						val = pval;
					}
				}

				ColorPalette.setTextColorByChange(gain,textView);
				textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
			} else {
				double val = getIndicatorValue(1, pos);
				double pval = getIndicatorValue(1, pos - 1);
				double gain = 0;
				if (pval != Double.MIN_VALUE) {
					gain = val - pval;
					if (val == Double.MIN_VALUE) {
						val = pval;
					}
				}

				ColorPalette.setTextColorByChange(gain,textView);
				textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
			}
			break;

		case EMA:
			// These locals are declared at switch scope, so the MOVING_AVERAGE case below reuses
			// them without redeclaring them.
			double val = getIndicatorValueAt(i, pos);
			double pval = getIndicatorValueAt(i, pos - 1);
			double gain = 0;
			if (pval != Double.MIN_VALUE) {
				gain = val - pval;
				if (val == Double.MIN_VALUE) {
					val = pval;
				}
			}

			ColorPalette.setTextColorByChange(gain,textView);
			textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
			break;

		case MOVING_AVERAGE:
			if (getMaPeriod(i) == 0) {
				textView.setText("");
				return;
			}
			val = getMaValue(i, pos);
			pval = getMaValue(i, pos - 1);

			// The gain is computed from the formatted strings parsed back to floats, so the arrow
			// follows the displayed precision. If both values format to the same text, the gain is
			// 0. A "----" placeholder counts as 0.
			String sVal = PriceFormatter.formatWithSource(mainChart.getDataSource(), val);
			String spVal = PriceFormatter.formatWithSource(mainChart.getDataSource(), pval);
			if (sVal.contains("----")) {
				sVal = "0";
			}
			if (spVal.contains("----"))
				spVal = "0";

			float fVal = parseFloatSafe(sVal);
			float fpVal = parseFloatSafe(spVal);

			gain = 0;
			if (pval != Double.MIN_VALUE) {
				gain = fVal - fpVal;
				if (val == Double.MIN_VALUE) {
					val = pval;
				}
			}

			ColorPalette.setTextColorByChange(gain,textView);
			textView.setText(formatPrice(val) + PriceFormat.arrowOf(gain));
			break;

		case DEFAULT:
			// Intraday periods are skipped and the text view keeps whatever it showed before.
			if (!mainChart.getPeriod().isIntraday()) {
				List<ChartLine> actives = calculator.pickTrendLines(
						mainChart.trendChart.lines, pos);
				ChartLine pickedChartLine = calculator.pickFirstLine(actives);
				int plusOne = 0;
				// Periods other than these three leave plusOne at 0. Then targetPos is max(pos,
				// start) and slot 1 always shows zero.
				switch (mainChart.getPeriod()) {
				case DAILY:
					plusOne = 246;
					break;
				case WEEKLY:
					plusOne = 52;
					break;
				case MONTHLY:
					plusOne = 12;
					break;

				}
				if (pickedChartLine != null){
					
					// Slot 0 uses the slope at pos. Other slots use the slope plusOne bars
					// earlier, never before getStartIndex(). Only slot 1 is scaled by plusOne.
					// Example for DAILY: pos 300, start 0, so targetPos is 54; a slope of 0.001
					// times 246 is 0.246, shown as 24.6%.
					int targetPos = pos;
					if(i!=0){
						targetPos = Math.max(pos - plusOne, getStartIndex());
					}
					double trendLineY;
					trendLineY = calculator.slopeAt(pickedChartLine, targetPos);
					if(i==1)
						trendLineY *= plusOne;
					textView.setText(PriceFormatter.formatPercent(
							trendLineY * 100, true, true));
				} else
					textView.setText("");

				// Only slot 0 records lastEndValue, the slope at the end index, or 0 when no line
				// is active at pos.
				if (i == 0) {
					lastEndValue = (float) ((pickedChartLine != null) ? calculator
							.slopeAt(pickedChartLine, getEndIndex()) : 0);
				}
			}

			break;
		case TODAY_INDEX:

			// Turns the bar index into an index for indicatorValues, the reverse of the relation
			// noted on barOffset.
			pos = pos-barOffset;
			if (pos >= 0 && pos <indicatorValues[0].length) {
				double priceSR = indicatorValues[0][pos];
				int priceGR = (int)indicatorValues[1][pos];

				String sign="";
				double marketPrice=0;
				//R
				if (i == 0) {
					if(priceGR == 1){
						marketPrice = priceSR*1.005;
					}
					else{
						marketPrice = priceSR*1.003;
					}
					textView.setTextColor(0xffff0000);
					// The arrow needs pos >= 2. It stays empty when the price is unchanged from
					// the previous bar.
					if((pos-1)>0)
					{
						
						if(indicatorValues[0][pos]>indicatorValues[0][pos-1]){
							sign = "↑";
							Log.e("devuser", "up");
						}
						else if(indicatorValues[0][pos]<indicatorValues[0][pos-1]){
							sign = "↓";
							Log.e("devuser", "down");
						}
						
					}
				} else{//GR
					if(priceGR == 1){
						marketPrice = priceSR*0.997;
					}
					else{
						marketPrice = priceSR*0.995;
					}
					textView.setTextColor(0xff00ff00);
					if((pos-1)>0)
					{
						
						if(indicatorValues[0][pos]>indicatorValues[0][pos-1]){
							sign = "↑";
							Log.e("devuser", "up");
						}
						else if(indicatorValues[0][pos]<indicatorValues[0][pos-1]){
							sign = "↓";
							Log.e("devuser", "down");
						}
						
					}
				}
				textView.setText(formatPrice(marketPrice)+sign);				
			}

			break;
		}

	}

	public void setStockView(int movePercent){
		
	}
	
	/**
	 * Returns the caption for display slot i. It returns an empty string for a moving-average slot
	 * with period 0 and null for DEFAULT.
	 */
	protected String getIndicatorLabel(int i) {
		switch (indicatorType) {
		case SAR:
			return formatTimeLabel("SAR",paramValueOf(TrendParameter.SAR));
		case MOVING_AVERAGE:
			if(getMaPeriod(i)==0)
				return "";
			
			return formatTimeLabel("M", getMaPeriod(i));
		case BOLLINGER:
			if (i == 0)
				return formatTimeLabel("M",paramValueOf(TrendParameter.BB));
			else if (i == 1)
				return formatTimeLabel("BB",paramValueOf(TrendParameter.BB));
			else
				return formatTimeLabel("BB",paramValueOf(TrendParameter.BB));
		case EMA:
			if (i == 0)
				return formatTimeLabel("E",paramValueOf(TrendParameter.EMA_1));
			else if (i == 1)
				return formatTimeLabel("E",paramValueOf(TrendParameter.EMA_2));
			else
				return formatTimeLabel("E",paramValueOf(TrendParameter.EMA_3));
		case EMA_PASS:

			if (i == 0)
				return formatTimeLabel("E",paramValueOf(TrendParameter.EMA_1));
			else if (i == 1)
				return "UB:";
			else
				return "DB:";
		case TODAY_INDEX:
			if (i == 0)
				return "R1:";
			else
				return "G1:";
			
		case DEFAULT:
			break;
		}
		return null;

	}
	
	/**
	 * Finds the first trend line of the given type and returns how far its last point lies from
	 * the base series' last point, as a percent. High types compare against row 1 and all others
	 * against row 2. Example: 105 against 100 gives 5. It returns 0 when no line of that type
	 * exists. A base of 0 makes the float division give infinity or NaN.
	 */
	public float getMovePercent(ActionType type){
		float percentage = 0;
		TrendLine lineData = null;
		for(TrendLine data : trendLines){
			if(data.getLineType().equals(type))
			{
				lineData = data;
				break;
			}
		}
		if(lineData == null)
			return 0;
	
		float movePrice = (float)lineData.getValues()[lineData.getValues().length-1];
		float defaultPrice = 0;
		
		if(lineData.getLineType() == ActionType.Action_High || lineData.getLineType() == ActionType.Action_More_High){
			defaultPrice = (float)indicatorValues[1][indicatorValues[1].length-1];
		}
		else{
			defaultPrice = (float)indicatorValues[2][indicatorValues[2].length-1];
		}
		
		percentage = ((movePrice - defaultPrice) /defaultPrice)*100;
		Log.e("devuser", "movePrice" + movePrice + "defaultPrice"+defaultPrice);
		
		return percentage;
	}
	
	/**
	 * Returns one ten-thousandth of the last value in the base row for that line type; for
	 * example, a base of 2000 gives 0.2. The rows are chosen as in getMovePercent, and 0 is
	 * returned when no line of that type exists.
	 */
	public float getPointSize(ActionType type){
		float pointSize = 0;
		TrendLine lineData = null;
		for(TrendLine data : trendLines){
			if(data.getLineType().equals(type))
			{
				lineData = data;
				break;
			}
		}
		if(lineData == null)
			return 0;
		
		double movePrice = lineData.getValues()[lineData.getValues().length-1];
		double defaultPrice = 0;
		
		if(lineData.getLineType() == ActionType.Action_High || lineData.getLineType() == ActionType.Action_More_High){
			defaultPrice = (float)indicatorValues[1][indicatorValues[1].length-1];
		}
		else{
			defaultPrice = (float)indicatorValues[2][indicatorValues[2].length-1];
		}
		
		pointSize = (float)(defaultPrice*0.0001);
		
		return pointSize;
	}
	
	/**
	 * Adds shiftValue to every point in place, so the line's own array changes. It then marks the
	 * line selected and invalidates the view to redraw it.
	 */
	public void shiftLine(TrendLine data, float shiftValue) {
		double [] dataPoints = data.getValues();
		for (int j = 0; j < dataPoints.length; j++) { 

			dataPoints[j] += shiftValue;
		}
		data.setSelected(true);
		data.setValues(dataPoints);
		Log.e("devuser", "data.getValue()"+data.getValues()[data.getValues().length - 1]);

		for(TrendLine mdata : trendLines){
			if(mdata.getLineType().equals(data.getLineType())) {
				Log.e("devuser", "mdata.getValue()"+mdata.getValues()[mdata.getValues().length - 1]);
				break;
			}
		}		
		this.invalidate();
	}
	
	/**
	 * Clamps a position past the end to the last bar and returns that bar's key; negative
	 * positions give 0. allBars must not be empty for positive positions.
	 */
	public int getItemValue(int position) {
		if(position<0)
			return 0;
		if(position >= allBars.size())
		position = allBars.size() - 1;
		PriceBar bar = allBars.get(position);
		return bar.getKey();
	}
	
	/**
	 * Returns refTime minus the index of the first bar whose key equals newTime. Example: refTime
	 * 10 with the matching bar at index 7 gives 3. It returns 0 for an empty list, a refTime of
	 * -1, a reference bar whose key already equals newTime, or no match. A refTime past the end
	 * compares against the last bar's key.
	 */
	public int getIndexOffset(int refTime,int newTime)
	{
		if(allBars.size()==0 || refTime==-1)
			return 0;
		int refKey;
		if(refTime>=allBars.size())
			refKey = allBars.get((allBars.size()-1)<0?0:(allBars.size()-1)).getKey();
		else
			refKey = allBars.get(refTime).getKey();
		if(refKey==newTime)
			return 0;
		for(PriceBar data:allBars)
		{
			if(data.getKey()==newTime)
			{
				return refTime-allBars.indexOf(data);
			}
		}
		return 0;
	}
	
	/**
	 * True only when the default item has exactly two stored rows. A null cursor or any other
	 * count gives false.
	 */
	public boolean hasFakeLines() {
		
		Cursor cursor = fakeLineTable.queryByCommodity(
				"IndicatorFakeLineDataTable",
				PortfolioManager.getDefaultItem());
		if (cursor != null) {
			if (cursor.getCount() == 2) {
				cursor.close();
				return true;
			}

			cursor.close();
		}
		return false;
	}

	/**
	 * Deletes every stored row for id first, so saving again replaces the old rows rather than
	 * adding to them. It writes one row per trend line. For BOLLINGER, EMA and EMA_PASS,
	 * _movePrice is the line's last point minus the last point of the base row that loadFakeLines
	 * adds it back to. Example: line end 105 and base end 100 store 5. The other types store no
	 * offset.
	 */
	public void saveFakeLines(String id, String type) {
		fakeLineTable.deleteByCommodity(
				"IndicatorFakeLineDataTable", id);

		for (TrendLine lineData : trendLines) {
			ContentValues fakeLineValues = new ContentValues();
			fakeLineValues.put("_commodityID", id);
			fakeLineValues.put("_indicatorStyle", type);
			switch (indicatorType) {
			case BOLLINGER:
				if ((lineData.getLineType() != ActionType.Action_High)&&(lineData.getLineType() != ActionType.Action_More_High))
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[2][indicatorValues[2].length - 1]);
				else
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[1][indicatorValues[1].length - 1]);
				break;
			case EMA:
				if ((lineData.getLineType() != ActionType.Action_High)&&(lineData.getLineType() != ActionType.Action_More_High))
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[1][indicatorValues[1].length - 1]);
				else 
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[0][indicatorValues[0].length - 1]);
				break;
			case EMA_PASS:
				if ((lineData.getLineType() != ActionType.Action_High)&&(lineData.getLineType() != ActionType.Action_More_High))
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[2][indicatorValues[2].length - 1]);
				else
					fakeLineValues.put(
							"_movePrice",
							lineData.getValues()[lineData.getValues().length - 1]
									- indicatorValues[1][indicatorValues[1].length - 1]);
				break;
			case DEFAULT:
			case MOVING_AVERAGE:
			case SAR:
				
				break;
			case TODAY_INDEX:
				
				break;
			}
			fakeLineValues.put("_isShowLine",
					lineData.isVisible() ? 1 : 0);
			// The line type is stored as its ordinal and read back with ActionType.fromIndex, so
			// the two must agree.
			fakeLineValues.put("_valueIndex",
					lineData.getLineType().ordinal());
			fakeLineTable.insert2(
					"IndicatorFakeLineDataTable",
					fakeLineValues);
		}
	}
	@SuppressWarnings("static-access")
	private boolean loadFakeLines() {
		String type =  mainChart.hostActivity.getSharedPreferences("q98_action_plan", Context.MODE_PRIVATE).getBoolean("BtnMoreDown", true)?"long":"short";
		int count = 0;
		if (fakeLineTable != null) {
			Cursor cursor = fakeLineTable.queryByCommodity(
					"IndicatorFakeLineDataTable",
					PortfolioManager.getDefaultItem()+ type);
			count = cursor.getCount();
			
			Log.e("devuser", "count"+count);
			// Existing trend lines are dropped only when stored rows exist. With no rows, the
			// current lines stay.
			if(count > 0){
				trendLines.clear();
			}
			else{
				Log.e("devuser", "EMA_PASS"+ autoRange);
				if(autoRange){
					mainChart.trendChart.showSystemSetupTips();
					autoRange = false;
				}
			}
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String commodityID = cursor.getString(0);
					String indicatorStyle = cursor.getString(1);
					double movePrice = cursor.getDouble(2);
					int valueIndex = cursor.getInt(3);
					int boolVal = cursor.getInt(4);

					if (indicatorType.toString().equals(indicatorStyle)) {
						TrendLine data = new TrendLine();
						data.setLineType(ActionType.fromIndex(valueIndex));
						data.setSelected(false);
						// The line type that is currently active on the chart fragment is always
						// loaded as visible, whatever flag was stored.
						if(TaChartFragment.actionType.equals(ActionType.fromIndex(valueIndex)))
						{
							boolVal = 1;
						}
						data.setVisible( boolVal == 1);
						double[] movePoints = null;

						// Each point is rebuilt as base point plus the stored offset, using the
						// same base rows that saveFakeLines used. Example: a stored offset of 5
						// over the base series [98, 100] gives [103, 105]. Types that store no
						// offset leave the values null.
						switch (indicatorType) {
						case BOLLINGER:
							if (ActionType.fromIndex(valueIndex) != ActionType.Action_High && ActionType.fromIndex(valueIndex) != ActionType.Action_More_High) {
								movePoints = new double[indicatorValues[2].length];
								for (int j = 0; j < indicatorValues[2].length; j++) {
									movePoints[j] = indicatorValues[2][j]
											+ movePrice;
								}
							} else {
								movePoints = new double[indicatorValues[1].length];
								for (int j = 0; j < indicatorValues[1].length; j++) {
									movePoints[j] = indicatorValues[1][j]
											+ movePrice;
								}
							}
							break;
						case EMA:
							if (ActionType.fromIndex(valueIndex) != ActionType.Action_High && ActionType.fromIndex(valueIndex) != ActionType.Action_More_High) {
								movePoints = new double[indicatorValues[1].length];
								for (int j = 0; j < indicatorValues[1].length; j++) {
									movePoints[j] = indicatorValues[1][j]
											+ movePrice;
								}
							} else {
								movePoints = new double[indicatorValues[0].length];
								for (int j = 0; j < indicatorValues[0].length; j++) {
									movePoints[j] = indicatorValues[0][j]
											+ movePrice;
								}
							}
							break;
						case EMA_PASS:
							if (ActionType.fromIndex(valueIndex) != ActionType.Action_High && ActionType.fromIndex(valueIndex) != ActionType.Action_More_High) {
								movePoints = new double[indicatorValues[2].length];
								for (int j = 0; j < indicatorValues[2].length; j++) {
									movePoints[j] = indicatorValues[2][j]
											+ movePrice;
								}
							} else {
								movePoints = new double[indicatorValues[1].length];
								for (int j = 0; j < indicatorValues[1].length; j++) {
									movePoints[j] = indicatorValues[1][j]
											+ movePrice;
								}
							}
							break;
						case DEFAULT:
						case MOVING_AVERAGE:
						case SAR:
							break;
						case TODAY_INDEX:
							break;
						}

						data.setValues(movePoints);
						trendLines.add(data);
					}

					cursor.moveToNext();
				}
				cursor.close();
				invalidate();
			}
			
		}
		// When rows were loaded, the action plan is shown and the buttons disabled, unless news is
		// showing. Each visible line then sends its last value and percent to mainChart.
		if(count > 0){
			if(TabFragment.showNews == false)
			{
				mainChart.showActionPlan();
				mainChart.setButtonsEnabled(false);
			}
			for (TrendLine data : trendLines){

				if(data.isVisible()){
					float movePercent = getMovePercent(data.getLineType());
					mainChart.applyActionValues((float)data.getValues()[data.getValues().length-1], movePercent, data.getLineType());
					
				}
			}
			mainChart.updatePeriodButtons();
			invalidate();
			return false;
		}
		else
			return true;
	}

	/**
	 * Orders ChartLines by ascending extra value. Because it uses the raw Comparator type, passing
	 * anything other than a ChartLine throws ClassCastException.
	 */
	public class ValueComparator implements Comparator {
		@Override
		public int compare(Object o, Object o1) {
			return compareByValue((ChartLine) o, (ChartLine) o1);
		}

		public int compareByValue(ChartLine c, ChartLine c1) {
			return new Float(c.getExtraValue()).compareTo(new Float(
					c1.getExtraValue()));
		}
	}

	/**
	 * Immutable pair of a float value and the index it came from.
	 */
	class ValueIndex {
		final float value;
		final int index;

		ValueIndex(float value, int index) {
			this.value = value;
			this.index = index;
		}
	}
	/**
	 * Picks a color by the direction of the move. Outside the US market a rise gets a green shade,
	 * with the day/night flag choosing which, and a fall gets red. For the US market these are
	 * swapped. An equal price gets a fixed constant color.
	 */
	public int getMoveColor(float movePrice, float defaultPrice) {
		
		int color =  0;
		if(Quadetec.isUsMarket() == false)
		{
			if(movePrice > defaultPrice){
				if(TabFragment.dayNightFlag){
					color = ColorPalette.greenColorB;
				}
				else{
					color = ColorPalette.darkGreenColor;
				}	
			}
			else if(movePrice < defaultPrice){
				color = ColorPalette.redColor;
			}
			else{
				color = 0xff0000ff;
			}
		}
		else
		{
			if(movePrice > defaultPrice){
				color = ColorPalette.redColor;	
			}
			else if(movePrice < defaultPrice){

				if(TabFragment.dayNightFlag){
					color = ColorPalette.greenColorB;
				}
				else{
					color = ColorPalette.darkGreenColor;
				}
			}
			else{
				color = 0xff0000ff;
			}
		}
		
		return color; 
	}

	private float lastEndValue;
	private List<PriceBar> allBars;
	double[] bandLower;
	double[] altBandUpper;


}
