package com.quadetec.android.quadetec.ui.fundamental;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.BalanceSheetData;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;

/**
 * Panel that shows fundamental statement data. It holds header controls, a list, and room for up
 * to four nested panels of the same type.
 */
public class FundamentalView2 extends LinearLayout {
	
	RelativeLayout headerLayout;
	MainButton firstButton;
	MainButton secondButton;
	Q98ImageButton imageButton;
	FakeSpinnerButton compareSpinner;
	FakeSpinnerButton periodSpinner;
	FakeSpinnerButton periodSpinner2;
	CheckBox checkBox;
	TextView titleText;
	View contentView;
	TextView headerText;
	TextView footerText;
	/**
	 * Starts as four null slots; any code reading a slot must handle null until a panel is stored
	 * there.
	 */
	FundamentalView2[] subPanels = new FundamentalView2[4];
	private Context context;
	
	com.quadetec.android.quadetec.data.broker.FinancialStatements statement;
	ListView listView;
	
	/**
	 * Builds the text for one cell. column picks which value of a balance-sheet record to show.
	 * lastReportColumn counts back from the newest record, with 0 meaning the last entry in the
	 * record list. It uses the statement parameter, not the statement field. An empty record list,
	 * or a lastReportColumn outside 0 to size-1, makes the get call throw.
	 */
	private String formatCell2(int lastReportColumn, int column, FinancialStatements statement) {
	    int sizeOfYears = statement.getBalanceSheet().getRecords().size();
	    int year;
	    int quarterPeriod;
	    // Records are read from the end of the list, so a higher lastReportColumn reaches an older
	    // record.
	    BalanceSheetData.BalanceSheetRecord recentYear = statement.getBalanceSheet().getRecords().get(sizeOfYears - lastReportColumn - 1);
	    BalanceSheetData.BalanceSheetRecord preYear =  null;
	    boolean nva = false;
	    // The year must parse as an integer, or parseInt throws NumberFormatException.
	    year = Integer.parseInt(PriceFormatter.formatDatePart(recentYear.getDate(), PriceFormatter.DateFormat.ROC_Y));
	    // Only the second character of the Q-formatted date is used as the quarter number. A
	    // result shorter than two characters makes substring throw.
	    quarterPeriod = Integer.parseInt(PriceFormatter.formatDatePart(recentYear.getDate(), PriceFormatter.DateFormat.Q).substring(1,2));
	    // Bits 5 to 8 of the packed date are masked to the range 0 to 15 before toQuarter maps
	    // them.
	    int quarter =  toQuarter((recentYear.getDate()>>5) & 0xf);
	    // a first-quarter value is shown as it is, without subtracting an earlier quarter
	    nva = quarter == 1;
	    
	    // walk back to the previous quarter of the same year; reaching an older year means nothing to subtract
	    for (int i=lastReportColumn; i<sizeOfYears; i++) {
	        // The first pass uses i equal to lastReportColumn, which is the current record itself.
	        // It matches neither test below, since its year and quarter equal the current ones.
	        String yearStr =  PriceFormatter.formatDatePart(statement.getBalanceSheet().getRecords().get(sizeOfYears - i - 1).getDate(), PriceFormatter.DateFormat.ROC_Y);
		    String quarterStr =  PriceFormatter.formatDatePart(statement.getBalanceSheet().getRecords().get(sizeOfYears - i - 1).getDate(), PriceFormatter.DateFormat.Q).substring(1,2);

	        // This test runs before the same-year test, so the search stops at the first record
	        // from an earlier year. No later record can then be taken as preYear.
	        if (Integer.parseInt(yearStr) < year) {
	            nva = true;
	            break;
            }     
	        // The year is matched as text. The formatted year has to read exactly like
	        // String.valueOf(year) to count as the same year.
	        if (yearStr.equals(String.valueOf(year)) && Integer.parseInt(quarterStr) < quarterPeriod) {
	            preYear = (BalanceSheetData.BalanceSheetRecord)statement.getBalanceSheet().getRecords().get(sizeOfYears - i - 1);
	            break;
	        }
	    }

	    // Cases 0 to 20 and 23 to 24 follow one pattern for the value with the same number. If nva
	    // is set, the current value is shown. If no earlier quarter was found, "----" is shown. If
	    // the earlier value is NaN, the current value is shown. Otherwise the earlier value is
	    // subtracted from the current one.
	    switch (column) {
	    case 0: 
	        if (nva)
	            return PriceFormatter.formatPrice(recentYear.getValue0() / 1000000f);
	        // This is reached when the quarter is not 1 and the walk ran out of records without
	        // finding an earlier year or quarter.
	        if (preYear == null) {             
	            return "----";
	        } else {
	            // Only the earlier value is checked for NaN. A NaN current value still goes on
	            // into the subtraction.
	            if (Float.isNaN(preYear.getValue0())) {
		            return PriceFormatter.formatPrice(recentYear.getValue0() / 1000000f);
	            }
	            // Both scaled values pass through toRawValue before subtracting, and only the
	            // difference is formatted. For example, stored values of 5,000,000 now and
	            // 2,000,000 earlier scale to 5 and 2 before toRawValue and the subtraction.
	            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue0()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue0() / 1000000f));
	        }
    case 1: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue1() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue1())) {
	            return PriceFormatter.formatPrice(recentYear.getValue1() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue1()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue1() / 1000000f));
        }
    case 2: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue2() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue2())) {
	            return PriceFormatter.formatPrice(recentYear.getValue2() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue2()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue2() / 1000000f));
        }
    case 3: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue3() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue3())) {
	            return PriceFormatter.formatPrice(recentYear.getValue3() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue3()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue3() / 1000000f));
        }
    case 4: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue4() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue4())) {
	            return PriceFormatter.formatPrice(recentYear.getValue4() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue4()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue4() / 1000000f));
        }
    case 5: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue5() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue5())) {
	            return PriceFormatter.formatPrice(recentYear.getValue5() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue5()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue5() / 1000000f));
        }
    case 6: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue6() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue6())) {
	            return PriceFormatter.formatPrice(recentYear.getValue6() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue6()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue6() / 1000000f));
        }
    case 7: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue7() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue7())) {
	            return PriceFormatter.formatPrice(recentYear.getValue7() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue7()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue7() / 1000000f));
        }
    case 8: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue8() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue8())) {
	            return PriceFormatter.formatPrice(recentYear.getValue8() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue8()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue8() / 1000000f));
        }
    case 9: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue9() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue9())) {
	            return PriceFormatter.formatPrice(recentYear.getValue9() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue9()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue9() / 1000000f));
        }
    case 10: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue10() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue10())) {
	            return PriceFormatter.formatPrice(recentYear.getValue10() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue10()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue10() / 1000000f));
        }
    case 11: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue11() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue11())) {
	            return PriceFormatter.formatPrice(recentYear.getValue11() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue11()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue11() / 1000000f));
        }
    case 12: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue12() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue12())) {
	            return PriceFormatter.formatPrice(recentYear.getValue12() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue12()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue12() / 1000000f));
        }
    case 13: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue13() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue13())) {
	            return PriceFormatter.formatPrice(recentYear.getValue13() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue13()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue13() / 1000000f));
        }
        
    case 14: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue14() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue14())) {
	            return PriceFormatter.formatPrice(recentYear.getValue14() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue14()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue14() / 1000000f));
        }
    case 15: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue15() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue15())) {
	            return PriceFormatter.formatPrice(recentYear.getValue15() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue15()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue15() / 1000000f));
        }
    case 16: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue16() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue16())) {
	            return PriceFormatter.formatPrice(recentYear.getValue16() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue16()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue16() / 1000000f));
        }
    case 17: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue17() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue17())) {
	            return PriceFormatter.formatPrice(recentYear.getValue17() / 1000000f);
            }
            if (Float.isNaN(preYear.getValue17())) {
	            return PriceFormatter.formatPrice(recentYear.getValue17() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue17()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue17() / 1000000f));
        }
    case 18: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue18() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue18())) {
	            return PriceFormatter.formatPrice(recentYear.getValue18() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue18()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue18() / 1000000f));
        }
    case 19: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue19() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue19())) {
	            return PriceFormatter.formatPrice(recentYear.getValue19() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue19()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue19() / 1000000f));
        }
    case 20: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue20() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue20())) {
	            return PriceFormatter.formatPrice(recentYear.getValue20() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue20()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue20() / 1000000f));
        }
    case 21: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue21() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            return PriceFormatter.formatPrice(preYear.getValue22() / 1000000f);
        }
  
    // This column always shows the current value as it is. It ignores nva and preYear.
    case 22: 
            return PriceFormatter.formatPrice(recentYear.getValue22() / 1000000f);
    case 23: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue23() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue23())) {
	            return PriceFormatter.formatPrice(recentYear.getValue23() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue23()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue23() / 1000000f));
        }
    case 24: 
        if (nva)
            return PriceFormatter.formatPrice(recentYear.getValue24() / 1000000f);
        if (preYear == null) {             
            return "----";
        } else {
            if (Float.isNaN(preYear.getValue24())) {
	            return PriceFormatter.formatPrice(recentYear.getValue24() / 1000000f);
            }
            return PriceFormatter.formatPrice(PriceFormatter.toRawValue(recentYear.getValue24()  / 1000000f)-PriceFormatter.toRawValue(preYear.getValue24() / 1000000f));
        }
    // Any column outside 0 to 24 shows the placeholder "----" instead of throwing.
    default:
        return "----"; 
    }
 }
	
	/**
	 * Caches the views of one list row so they are looked up once per row. position records which
	 * row the holder is currently bound to.
	 */
	class RowHolder {
		int position;
		ViewGroup container;
		TextView labelText;
		FontFitTextView valueText;
		FontFitTextView changeView;
		FakeSpinnerButton spinner;
		LinearLayout leftLayout;
		LinearLayout rightLayout;
		MarqueeTextView titleView;
		Button actionButton;
	}
	
	/**
	 * Callback that receives the position of the chosen entry.
	 */
	interface SelectionListener {
		void onSelected(int position2);
	}
	
	/**
	 * Statement kinds the panel can show. There are separate entries for combined, ACC and plain
	 * variants of each statement.
	 */
	public enum StatementType {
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
		ACC_Key_Ratios,
	}
	
}
