/*
 * Keeps trend chart settings in static fields shared across the process: an enabled flag, the
 * indicator type name (RSI by default), begin and end date strings, and the clicked symbol id.
 * Each setter overwrites its value for every reader. The instance only exposes a public view
 * field, which the constructor leaves null.
 */
package com.quadetec.android.quadetec.ui.trend;

import android.content.Context;
import android.view.View;

import com.quadetec.android.quadetec.ui.ta.SubChart;

public class TrendSettings extends View {
	public static boolean enabled = true;
	private static String chartType = SubChart.IndicatorType.RSI.name();
	private static String beginDate="10/31/2014";
	private static String endDate="12/08/2014";
	private static String clickSymbolId;
	public View view;

	public TrendSettings(Context context) {
		super(context);
	}

	public static void setchartType(String iChartType) {
		chartType = iChartType;
	}

	public static String getchartType() {
		return chartType;
	}
	public static void setBeginDate(String ibeginDate){
		beginDate = ibeginDate;
	}
	public static String getBeginDate(){
		return beginDate;
	}
	public static void setEndDate(String iendDate){
		endDate = iendDate;
	}
	public static String getEndDate(){
		return endDate;
	}
	public static void setClickSymbolId(String iId){
		clickSymbolId = iId;
	}
	public static String getClickSymbolId(){
		return clickSymbolId;
	}
	public View getView() {
		return view;
	}
}
