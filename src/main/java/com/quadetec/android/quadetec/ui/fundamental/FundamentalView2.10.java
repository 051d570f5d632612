package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.financial.FinancialStatements;
import com.quadetec.android.quadetec.data.format.DataFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import java.util.List;

public class FundamentalView2 extends LinearLayout{
	/**
	 * Static, so one value is shared by every instance of this view.
	 */
	private static boolean sharedFlag;
	FinancialStatements statements;
	ListView listView;
	MainButton secondButton;
	Q98ImageButton imageButton;
	FakeSpinnerButton periodSpinner;
	FakeSpinnerButton periodSpinner2;
	TextView titleText;
	/**
	 * Fixed at four slots.
	 */
	FundamentalView2[] subPanels=new FundamentalView2[4];
	private Context context;
	View contentView;
	CheckBox checkBox;

	interface SelectionListener{
		void onSelected(int position);
	}

	class ViewHolder{
		MarqueeTextView nameText;
		FontFitTextView firstValueText;
		FontFitTextView secondValueText;
		LinearLayout firstLayout;
		LinearLayout secondLayout;
		Button button;
		TextView labelText;
		ViewGroup container;
		FakeSpinnerButton spinner;
		int position;
	}

	public enum StatementType{
		Balance_Sheet,
		Combine_Balance_Sheet,
		Income_Statement,
		Combine_Income_Statement,
		ACC_Combine_Income_Statement,
		ACC_Income_Statement,
		CashFlows,
		Combine_CashFlows,
		ACC_Combine_CashFlows,
		ACC_CashFlows,
		Key_Ratios,
		Combine_Key_Ratios,
		ACC_Combine_Key_Ratios,
		ACC_Key_Ratios
	}

	// Entries are stored oldest first; index 0 is the latest period.
	private String formatSummaryValue(int index, int row, FinancialStatements data){
		// An index at or past the number of entries means that period is absent, so it shows
		// "----".
		if(data.getFinancialSummary().getEntries().size()<=index){
			return "----";
		}
		int size=data.getFinancialSummary().getEntries().size();
		FinancialStatements.FinancialSummary.Row entry=(FinancialStatements.FinancialSummary.Row) data.getFinancialSummary()
				.getEntries().get(size-index-1);
		switch(row){
			case 0:
				// Values are shown in millions, so 2,500,000 is shown as 2.5. Rows outside 0 to 24
				// give "----".
				return DataFormatter.formatValue(entry.getValue0()/1E06F);
			case 1:
				return DataFormatter.formatValue(entry.getValue1()/1E06F);
			case 2:
				return DataFormatter.formatValue(entry.getValue2()/1E06F);
			case 3:
				return DataFormatter.formatValue(entry.getValue3()/1E06F);
			case 4:
				return DataFormatter.formatValue(entry.getValue4()/1E06F);
			case 5:
				return DataFormatter.formatValue(entry.getValue5()/1E06F);
			case 6:
				return DataFormatter.formatValue(entry.getValue6()/1E06F);
			case 7:
				return DataFormatter.formatValue(entry.getValue7()/1E06F);
			case 8:
				return DataFormatter.formatValue(entry.getValue8()/1E06F);
			case 9:
				return DataFormatter.formatValue(entry.getValue9()/1E06F);
			case 10:
				return DataFormatter.formatValue(entry.getValue10()/1E06F);
			case 11:
				return DataFormatter.formatValue(entry.getValue11()/1E06F);
			case 12:
				return DataFormatter.formatValue(entry.getValue12()/1E06F);
			case 13:
				return DataFormatter.formatValue(entry.getValue13()/1E06F);
			case 14:
				return DataFormatter.formatValue(entry.getValue14()/1E06F);
			case 15:
				return DataFormatter.formatValue(entry.getValue15()/1E06F);
			case 16:
				return DataFormatter.formatValue(entry.getValue16()/1E06F);
			case 17:
				return DataFormatter.formatValue(entry.getValue17()/1E06F);
			case 18:
				return DataFormatter.formatValue(entry.getValue18()/1E06F);
			case 19:
				return DataFormatter.formatValue(entry.getValue19()/1E06F);
			case 20:
				return DataFormatter.formatValue(entry.getValue20()/1E06F);
			case 21:
				return DataFormatter.formatValue(entry.getValue21()/1E06F);
			case 22:
				return DataFormatter.formatValue(entry.getValue22()/1E06F);
			case 23:
				return DataFormatter.formatValue(entry.getValue23()/1E06F);
			case 24:
				return DataFormatter.formatValue(entry.getValue24()/1E06F);
			default:
				return "----";
		}
	}

	/**
	 * Every statement type reads the financial detail list. A null data argument gives "----"
	 * instead of throwing.
	 */
	private String getDetailText(int index, int row, FinancialStatements data, StatementType type){
		if(data==null){
			return "----";
		}
		switch(type){
			case CashFlows:
				if(data.getFinancialDetail().getEntries().size()<=index){
					return "----";
				}
				return formatDetailValue(index, row, data);
			default:
				if(data.getFinancialDetail().getEntries().size()<=index){
					return "----";
				}
				return formatDetailValue(index, row, data);
		}
	}

	/**
	 * Assumes data is non-null; the caller checks. Rows outside 0 to 18 give "----".
	 */
	private String formatDetailValue(int index, int row, FinancialStatements data){
		if(data.getFinancialDetail().getEntries().size()<=index){
			return "----";
		}
		int size=data.getFinancialDetail().getEntries().size();
		FinancialStatements.FinancialDetail.Row entry=(FinancialStatements.FinancialDetail.Row) data.getFinancialDetail()
				.getEntries().get(size-index-1);
		switch(row){
			case 0:
				return DataFormatter.formatValue((float) (entry.getValue0()/1E06));
			case 1:
				return DataFormatter.formatValue((float) (entry.getValue1()/1E06));
			case 2:
				return DataFormatter.formatValue((float) (entry.getValue2()/1E06));
			case 3:
				return DataFormatter.formatValue((float) (entry.getValue3()/1E06));
			case 4:
				return DataFormatter.formatValue((float) (entry.getValue4()/1E06));
			case 5:
				return DataFormatter.formatValue((float) (entry.getValue5()/1E06));
			case 6:
				return DataFormatter.formatValue((float) (entry.getValue6()/1E06));
			case 7:
				return DataFormatter.formatValue((float) (entry.getValue7()/1E06));
			case 8:
				return DataFormatter.formatValue((float) (entry.getValue8()/1E06));
			case 9:
				return DataFormatter.formatValue((float) (entry.getValue9()/1E06));
			case 10:
				return DataFormatter.formatValue((float) (entry.getValue10()/1E06));
			case 11:
				return DataFormatter.formatValue((float) (entry.getValue11()/1E06));
			case 12:
				return DataFormatter.formatValue((float) (entry.getValue12()/1E06));
			case 13:
				return DataFormatter.formatValue((float) (entry.getValue13()/1E06));
			case 14:
				return DataFormatter.formatValue((float) (entry.getValue14()/1E06));
			case 15:
				return DataFormatter.formatValue((float) (entry.getValue15()/1E06));
			case 16:
				return DataFormatter.formatValue((float) (entry.getValue16()/1E06));
			case 17:
				return DataFormatter.formatValue((float) (entry.getValue17()/1E06));
			case 18:
				return DataFormatter.formatValue((float) (entry.getValue18()/1E06));
			default:
				return "----";
		}
	}

	/**
	 * Only CashFlows gets single-quarter values derived by subtraction. ACC_CashFlows and every
	 * other type get the stored cumulative figure.
	 */
	private String getCashFlowText(int index, int row, FinancialStatements data, StatementType type){
		if(data==null){
			return "----";
		}
		switch(type){
			case CashFlows:
				if(data.getCashFlows().getEntries().size()<=index){
					return "----";
				}
				return formatQuarterCashFlow(index, row, data);
			case ACC_CashFlows:
				if(data.getCashFlows().getEntries().size()<=index){
					return "----";
				}
				return formatCashFlowValue(index, row, data);
			default:
				if(data.getCashFlows().getEntries().size()<=index){
					return "----";
				}
				return formatCashFlowValue(index, row, data);
		}
	}

	// Cash flows are cumulative within a year; subtract the previous quarter of the same year
	// to get the value of the single quarter.
	private String formatQuarterCashFlow(int index, int row, FinancialStatements data){
		if(data.getCashFlows().getEntries().size()<=index){
			return "----";
		}
		int size=data.getCashFlows().getEntries().size();
		List<FinancialStatements.CashFlows.Row> list=data.getCashFlows().getEntries();
		// Converts the newest-first index into a list position. With 8 entries, index 0 reads
		// position 7 and index 2 reads position 5.
		int position=size-index-1;
		FinancialStatements.CashFlows.Row entry=list.get(position);
		FinancialStatements.CashFlows.Row previousEntry=null;
		// Both year and quarter are parsed from formatted date text. parseInt throws
		// NumberFormatException if that text holds no number at the expected place.
		int year=Integer.parseInt(DataFormatter.formatDate(entry.getDate(),
				DataFormatter.DateField.ROC_Y));
		int quarter=Integer.parseInt(DataFormatter.formatDate(entry.getDate(),
				DataFormatter.DateField.Q).substring(1, 2));
		// Bits 5 to 8 of the packed date, passed to toQuarter. A result of 1 means the stored
		// value is used as is, without subtraction.
		int entryQuarter=toQuarter(entry.getDate()>>5&0xf);
		// Walks from the current entry toward older ones. The first step sees the entry itself,
		// which matches neither test, so the search really starts one step back.
		for(;position>=0;position--){
			String entryYear=DataFormatter.formatDate(((FinancialStatements.CashFlows.Row) data.getCashFlows()
					.getEntries().get(position)).getDate(), DataFormatter.DateField.ROC_Y);
			String entryQuarterText=DataFormatter.formatDate(((FinancialStatements.CashFlows.Row) data.getCashFlows()
					.getEntries().get(position)).getDate(), DataFormatter.DateField.Q).substring(1, 2);
			// An older year was reached before any earlier quarter of this year was found. The
			// cumulative value is then the quarter's own value, so the entry is treated as a first
			// quarter.
			if(Integer.parseInt(entryYear)<year){
				entryQuarter=1;
				break;
			}
			// Because the walk goes from newest to oldest, the first hit is the nearest earlier
			// quarter of the same year.
			if(entryYear.equals(String.valueOf(year)) && Integer.parseInt(entryQuarterText)<quarter){
				previousEntry=(FinancialStatements.CashFlows.Row) data.getCashFlows().getEntries().get(position);
				break;
			}
		}
		switch(row){
			case 0:
				if(entryQuarter==1){
					return DataFormatter.formatValue((float) (entry.getValue0()/1E06));
				}
				// No earlier quarter in this year and not a first quarter: the single-quarter
				// value cannot be derived.
				if(previousEntry==null){
					return "----";
				}
				// With no usable previous figure, the cumulative value is shown unchanged.
				if(Double.isNaN(previousEntry.getValue0())){
					return DataFormatter.formatValue((float) (entry.getValue0()/1E06));
				}
				// Each side is rounded before subtracting, so the result equals the difference of
				// the two displayed figures. For example, 30,000,000 at Q3 minus 18,000,000 at Q2
				// shows 12.
				return DataFormatter.formatValue(DataFormatter.roundValue((float) (entry.getValue0()
						/1E06))-DataFormatter.roundValue((float) (previousEntry.getValue0()/1E06)));
			case 1:
				if(entryQuarter==1){
					return DataFormatter.formatValue((float) (entry.getValue1()/1E06));
				}
				if(previousEntry==null){
					return "----";
				}
				if(Double.isNaN(previousEntry.getValue1())){
					return DataFormatter.formatValue((float) (entry.getValue1()/1E06));
				}
				return DataFormatter.formatValue(DataFormatter.roundValue((float) (entry.getValue1()
						/1E06))-DataFormatter.roundValue((float) (previousEntry.getValue1()/1E06)));
			case 2:
				if(entryQuarter==1){
					return DataFormatter.formatValue((float) (entry.getValue2()/1E06));
				}
				if(previousEntry==null){
					return "----";
				}
				if(Double.isNaN(previousEntry.getValue2())){
					return DataFormatter.formatValue((float) (entry.getValue2()/1E06));
				}
				return DataFormatter.formatValue(DataFormatter.roundValue((float) (entry.getValue2()
						/1E06))-DataFormatter.roundValue((float) (previousEntry.getValue2()/1E06)));
			default:
				return "----";
		}
	}

	/**
	 * Rows outside 0 to 2 give "----".
	 */
	private String formatCashFlowValue(int index, int row, FinancialStatements data){
		if(data.getCashFlows().getEntries().size()<=index){
			return "----";
		}
		int size=data.getCashFlows().getEntries().size();
		FinancialStatements.CashFlows.Row entry=(FinancialStatements.CashFlows.Row) data.getCashFlows().getEntries()
				.get(size-index-1);
		switch(row){
			case 0:
				return DataFormatter.formatValue((float) (entry.getValue0()/1E06));
			case 1:
				return DataFormatter.formatValue((float) (entry.getValue1()/1E06));
			case 2:
				return DataFormatter.formatValue((float) (entry.getValue2()/1E06));
			default:
				return "----";
		}
	}

	/**
	 * The Combine types check and read the combined key ratio list, and the rest use the plain key
	 * ratio list. Each bounds check uses the same list its formatter reads. Unlisted types fall
	 * back to Key_Ratios formatting.
	 */
	private String getKeyRatioText(int index, int row, FinancialStatements data, StatementType type){
		if(data==null){
			return "----";
		}
		switch(type){
			case Key_Ratios:
				if(data.getKeyRatios().getEntries().size()<=index){
					return "----";
				}
				return formatKeyRatio(index, row, data);
			case Combine_Key_Ratios:
				if(data.getCombinedKeyRatios().getEntries().size()<=index){
					return "----";
				}
				return formatCombinedKeyRatio(index, row, data);
			case ACC_Combine_Key_Ratios:
				if(data.getCombinedKeyRatios().getEntries().size()<=index){
					return "----";
				}
				return formatAccCombinedKeyRatio(index, row, data);
			case ACC_Key_Ratios:
				if(data.getKeyRatios().getEntries().size()<=index){
					return "----";
				}
				return formatAccKeyRatio(index, row, data);
			default:
				if(data.getKeyRatios().getEntries().size()<=index){
					return "----";
				}
				return formatKeyRatio(index, row, data);
		}
	}
}
