package com.quadetec.android.quadetec.ui.fundamental;
import android.view.View;
import android.widget.LinearLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.brokerbranch.BranchEntry;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.fundamental.BrokerData;
import com.quadetec.android.quadetec.data.fundamental.statements.BrokerSelection;
import com.quadetec.android.quadetec.data.fundamental.statements.DayRecord;
import com.quadetec.android.quadetec.data.fundamental.statements.DayStat;
import com.quadetec.android.quadetec.data.fundamental.statements.FundamentalRecord;
import com.quadetec.android.quadetec.data.fundamental.statements.Summaries;
import com.quadetec.android.quadetec.data.fundamental.statements.TradeSide;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.loader.Period;
import com.quadetec.android.quadetec.data.loader.PriceBar;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class FundamentalBroker extends LinearLayout {
	
	public  enum BrokerTab {
		Corp_and_Board_Ration,Board_Holding,Board_Pledge,Today_Store,Three_Corps,Loan_Trading,Broker_Buy_Sell,Broker_INOUT,BrokerBranch_INOUT,Main_Analysis,Main_Price
	}
	
	private static class BrokerSummary{
		/**
		 * Packed date key, compared with the keys built in findRowDate.
		 */
		int date;
		FundamentalRecord first;
		FundamentalRecord second ;
		FundamentalRecord third ; 
		DayRecord detail; 
	
	}
	
	private class DateRatioItem {
		String date;
		String label;
		String percentText;

		public DateRatioItem(DayRecord item, String label) {
			this.date = PriceFormatter.formatDate(item.getDate(),PriceFormatter.DateFormat.M_D);
			// The ratio is scaled to a percentage before formatting, so 0.125 becomes 12.5.
			this.percentText = PriceFormatter.formatNumber(item.getRatio() * 100.0F,  true,  false);
			this.label = label;
	     }
		public DateRatioItem(String date, String label, String percentText) {
			
			this.date = date;
			this.label = label;
			this.percentText = percentText;
		
		}
	 
	}
	
	
	private class DailyEntry {
		String date;
		String yearMonth;
		String changeText;
		String rateText;

		public DailyEntry(DayStat item) {
			this.yearMonth = PriceFormatter.formatDate(item.getDate(),PriceFormatter.DateFormat.YYYY_MM);
			this.date =PriceFormatter.formatDate(item.getDate(),PriceFormatter.DateFormat.M_D);
			// Rate and change are both scaled by 100, so 0.034 becomes 3.4.
			this.rateText = PriceFormatter.formatNumber(item.getRate() * 100.0F,  true,  false);
			this.changeText = PriceFormatter.formatNumber(item.getChange() * 100.0F,  true,  false);
		
		}
	}
	
	
	private Period period;
	BrokerTab currentTab;
	public boolean dateRangeEnabled;
	public BrokerTab displayTab;

	PortfolioEntry brokerInfo;
	/**
	 * These fields are static, so the side, date range and period unit are shared by every
	 * FundamentalBroker instance.
	 */
	static int  branchOption =0;
	static int startYear,endYear,startMonth,endMonth,startDay,endDay,startDate,endDate;
	
	ArrayList<BranchEntry> items = new ArrayList<BranchEntry>();
	int offset = 0;
	static public  BrokerSelection periodUnit = BrokerSelection.ONE;
	static FakeSpinnerButton branchSortButton;
	static FakeSpinnerButton boardSpinner;
	MainButton boardButton;
	MainButton corpButton;
	View branchSortView;
	TradeSide tradeSide = TradeSide.BUY;
	
	static  int dayCount = 10;
	/**
	 * When false, option 5 start lookups use the dayCount-th row instead of the start fields.
	 */
	static  boolean  hasDateFilter =true;
	static  boolean  isCurrentPeriod =true;
	/**
	 * Bubble sort in place: n passes over n entries cost O(n^2) comparisons, and the same list
	 * object is returned.
	 */
	private ArrayList<BranchEntry> sortItems(ArrayList<BranchEntry> items) {
	     for (int i = 0; i < items.size(); i++) {
	    	   for (int j = 1; j < items.size(); j++) {
	    		   // Branch codes need at least four characters, or charAt(3) throws
	    		   // StringIndexOutOfBoundsException. Entries are ordered by the third character,
	    		   // then by the fourth.
	    		   char c = items.get(j).getBranchCode().charAt(3);
	    		   char cc = items.get((j - 1)).getBranchCode().charAt(3);
	    		   char e = items.get(j).getBranchCode().charAt(2);
	    		   char f = items.get((j - 1)).getBranchCode().charAt(2);
	    		   BranchEntry g = items.get(j);
	    		   if (e < f) {
	    			  items.set(j, items.get((j - 1)));
	    			  items.set((j - 1), g);
	                continue;
	             } 
	             if (e <= f) {
	             // Same third character: compare the fourth one, ignoring case when the cases differ.
	             if ((c >= 'A') && (c <= 'Z') && (cc >= 'a') && (cc <= 'z')) {
	                // Adding ' ' (32) turns an ASCII capital into its lower-case letter, so 'B' +
	                // ' ' equals 'b' and both codes compare as the same letter.
	                if (c + ' ' <= cc) {
	                	items.set(j, items.get((j - 1)));
	                	items.set((j - 1), g);
	                } 
	                continue;
	             } 
	             if ((c >= 'a') && (c <= 'z') && (cc >= 'A') && (cc <= 'Z')) {
	                // Subtracting ' ' (32) turns a lower-case letter into its capital, so 'b' - '
	                // ' equals 'B'.
	                if (c - ' ' < cc){
	                	items.set(j, items.get((j - 1)));
	                	items.set((j - 1), g);
	                }
	                continue;
	             } 
	             if (c < cc) {
	            	items.set(j, items.get((j - 1)));
	            	items.set((j - 1), g);
	             }
	             }
	          } 
	       } 
	      return items;
	   }
	

	private void updateCorpView(int i){
    	// Only indexes 0 and 1 are handled; any other index changes nothing. The flag is set
    	// before createTabView, so it is already in place while the tab is rebuilt.
    	if (i == 0){
     		isCurrentPeriod =true; 
    		removeAllViews();
    		View localView = createTabView(4, 0);
    		if (localView != null)
    		{
    			addView(localView);
    		}
    		corpButton.setVisibility(View.GONE);	
    		branchSortButton.setText(getResources().getStringArray(R.array.loan_corp)[0]);

    	}else if (i == 1){
    		isCurrentPeriod =false; 
    		removeAllViews();
    		View localView = createTabView(4, 0);
    		if (localView != null)
    		{
    			addView(localView);
    		}
    		corpButton.setVisibility(View.VISIBLE);
    		branchSortButton.setText(getResources().getStringArray(R.array.loan_corp)[1]);
	
    	}  
	}
	/**
	 * Same flow as updateCorpView, but for tab 5 with boardButton and boardSpinner.
	 */
	private void updateBoardView(int i){
    	if (i == 0){
     		isCurrentPeriod =true; 
    		removeAllViews();
    		View localView = createTabView(5, 0);
    		if (localView != null)
    		{
    			addView(localView);
    		}
    		boardButton.setVisibility(View.GONE);	
    		boardSpinner.setText(getResources().getStringArray(R.array.loan_corp)[0]);
    	}else if (i == 1){

    		isCurrentPeriod =false; 
    		removeAllViews();
    		View localView = createTabView(5, 0);
    		if (localView != null)
    		{
    			addView(localView);
    		}
    		
    		boardButton.setVisibility(View.VISIBLE);
    		boardSpinner.setText(getResources().getStringArray(R.array.loan_corp)[1]);
	
    	}  
	}
	private void setSide(int paramInt) {
	       switch (paramInt) {
	          case 0:
	        	  tradeSide = TradeSide.BUY;
	        	  branchOption= 0;
	              break;
	          case 1:
	        	  tradeSide= TradeSide.SELL;
	        	  branchOption = 1;
	              break;
	          case 2:
	        	  tradeSide = TradeSide.TOTALBUYSELL;
	        	  branchOption = 2;
	              break;
	          case 3:
	        	  tradeSide =TradeSide.DIFFBUYSELL;
	        	  branchOption = 3;
	              break;  
	       // On trend products any other value keeps the previous side; otherwise it falls back to
	       // BUY. The trade window is refreshed and the label reset in every case.
	       default:
	    	   if (!Quadetec.isTrendProduct()){
	    		   tradeSide = TradeSide.BUY;
	    		   branchOption = 0;
	    	   } 
	       } 
	       BrokerData.refreshBranchTradeWindow(brokerInfo, periodUnit,offset, tradeSide,startDate,endDate);
	       ((FakeSpinnerButton)branchSortView).setText(getResources().getStringArray(R.array.main_merge_fundamental_branch)[branchOption]);
	}
	
	/**
	 * Null views are ignored. A view is added only when no element equals it, so insertion order
	 * is kept. Each call is a linear scan.
	 */
	private void addViewOnce(View paramView, List<View> paramList){
		if(paramView != null) {
			boolean ret = false;
			for (int i = 0; i < paramList.size(); i++) {
				if (paramList.get(i).equals(paramView))
					ret = true;
			}
			if (!ret)
				paramList.add(paramView);
		}
	}

	public List<PriceBar> loadDailyItems(PortfolioEntry paramInfoPack)
	{
		// Also switches period to DAILY. A null entry yields an immutable empty list.
		if (paramInfoPack != null)
		{
	    	period = Period.DAILY;
			return  paramInfoPack.dataStore.getBars(period);
		}
		return Collections.emptyList();
	}
	/**
	 * Returns displayTab, not currentTab.
	 */
	public BrokerTab getLastMode(){
		return displayTab;
	}
	public boolean  isInvisible() {
		return dateRangeEnabled;
	}
	public void setFundamental_2_6_2_invisible(boolean  isEnable) {
		dateRangeEnabled = isEnable;
	}
	
	private  List<BrokerSummary> summaryRows;
	private  List<Summaries.FundamentalSummary> accountRows;
	private  List<BrokerRecord> futureRows; 

	// Date keys are packed as ((year - 1960) << 9) + (month << 5) + day.
	// type 'S' looks up the start of a range, 'E' the end of it.
	private int  findDateIndex(char type, int option){ 
		int accountsize =accountRows.size(); 
		Calendar calendar = new GregorianCalendar();
		// The last row is the reference date, so an empty accountRows throws
		// IndexOutOfBoundsException. For key 30831: year (30831 >> 9) + 1960 = 2020, month ((963 -
		// 1) & 0xF) = 2, the zero-based Calendar March, day 30831 & 0x1F = 15.
		int i = (accountRows.get(accountsize-1).getDate());
		int  year = (i >> 9) + 1960;
		int  month = ((i >> 5) - 1) & 0xF;
		int  day =i & 0x1F;
		int  item =0;
		calendar.set(year, month, day);
		if (type == 'S'){
			   switch (option) {
	           case 0:
	        	   return weekOffsetDate(calendar.getTime(), 0);
	           case 1:
	        	   return weekOffsetDate(calendar.getTime(), 1);
	           case 2:
	        	   return weekOffsetDate(calendar.getTime(), 2);
	           case 3:
	        	   return monthStartKey(calendar.getTime(), 0);
	           case 4:
	        	   return monthStartKey(calendar.getTime(), 1);
	           case 5:
	        	   calendar.set(startYear,startMonth ,startDay);
					 // startMonth is zero-based like Calendar, hence the +1. For 2020-03-15 with
					 // startMonth 2 the key is (60 << 9) + (3 << 5) + 15 = 30831.
					 item = (startYear-1960<< 9) +((startMonth+1)<< 5) +startDay;
					 // Walks back from the last row and never reaches row 0. An exact match is
					 // returned. At the first row older than the key, the row visited just before
					 // it is returned, or the last row when j is 0. If nothing matches, the result
					 // is 0.
					 for (int j = 0; j < accountsize-1 ; j++) {
						
						if (item ==  accountRows.get(accountsize-1-j).getDate())
							 return  accountRows.get(accountsize-1-j).getDate();
						else  if (item >  accountRows.get(accountsize-1-j).getDate())
							return  accountRows.get((j == 0 ? (accountsize-1) : (accountsize-j))).getDate();
					 }
				return 0;
	           default:
	        	   return 0;
		   }
	   }
	else  if (type == 'E')
		   switch (option) {
		case 0:
			   return accountRows.get(accountsize-1).getDate();
		 case 1:
			   return weekEndKey(calendar.getTime(), 1);
		 case 2:
			   return weekEndKey(calendar.getTime(), 2);
		 case 3:
			 // Walking back from the end, returns the first row on or before the month-end key for
			 // offset 0. With none, it returns the key for offset 1.
			 for (int j = 0; j < accountsize - 1; j++) {
				 item =  monthEndKey(calendar.getTime(), 0);
				 if (item ==  accountRows.get(accountsize-1-j).getDate())
					 return  accountRows.get(accountsize-1-j).getDate();
				 else if (monthEndKey(calendar.getTime(), 0) >  accountRows.get(accountsize-1-j).getDate())
						  return  accountRows.get(accountsize-1-j).getDate();
			 }
			 return  monthEndKey(calendar.getTime(), 1);
		 case 4:
			 return  monthEndKey(calendar.getTime(), 1);
		 case 5:
			 	calendar.set(endYear,endMonth ,endDay);
			  	item = (endYear-1960<< 9) +((endMonth+1)<< 5) +endDay;
				 for (int j = 0; j < accountsize-1 ; j++) {
					 if (item ==  accountRows.get(accountsize-1-j).getDate())
						 return  accountRows.get(accountsize-1-j).getDate();
					 else  if (item >  accountRows.get(accountsize-1-j).getDate())
						 return  accountRows.get((j == 0 ? (accountsize-1) : (accountsize-j))).getDate();
				 }
			return 0;
		 default:
			   return 0;
		   }   
	return  0;
	   
		}

	private int  findRowDate(char type,int  option){
		int accountsize =summaryRows.size(); 
		// The first row is the reference here, so summaryRows must not be empty.
		int itemDate = summaryRows.get(0).date;
		int   year = (itemDate >> 9) + 1960;
		int  month = ((itemDate >> 5) - 1) & 0xF; 
		int  day =itemDate & 0x1F;
		Calendar calendar = new GregorianCalendar();
		calendar.set(year, month, day);
		int  item =0;
		if (type == 'S'){
				switch (option) {
				case 0:    
					return weekOffsetDate(calendar.getTime(), 0);
				case 1:     
					return weekOffsetDate(calendar.getTime(), 1); 
				case 2:
					return weekOffsetDate(calendar.getTime(), 2); 
				case 3: 
					return monthStartKey(calendar.getTime(), 0);
				case 4: 
					return monthStartKey(calendar.getTime(), 1);
				case 5: 
					if (hasDateFilter){
						calendar.set(startYear, startMonth,startDay);
						item = (startYear-1960<< 9) +((startMonth+1)<< 5) +startDay;
					 }	
					 else 
							item =  summaryRows.get(dayCount-1).date;
					 // Walks forward from row 0. An exact match is returned. At the first row
					 // older than the key, the row just before it is returned, or row 0 when j is
					 // 0.
					 for (int j = 0; j < accountsize ; j++) {
						 if (item ==  summaryRows.get(j).date)
							 return  summaryRows.get(j).date;
						 else  if (item >  summaryRows.get(j).date)
							 return  summaryRows.get(j == 0 ? j : (j-1)).date;
					
				 }
				// A start key with no row on or before it is returned unchanged, while the end
				// lookup returns 0.
				return item;
				default:
					return 0;
				}  
			
		}
		else  if (type == 'E'){
				switch (option) {
				case 0:    
					return summaryRows.get(0).date;
				case 1:     
					return weekEndKey(calendar.getTime(), 1); 
				case 2:
					return weekEndKey(calendar.getTime(), 2); 
				case 3: 
				 for (int j = 0; j < accountsize - 1; j++) {
					 if (monthEndKey(calendar.getTime(), 0) == summaryRows.get(j).date)
						 return summaryRows.get(j).date;
					 else if (monthEndKey(calendar.getTime(), 0) > summaryRows.get(j).date)
						 return summaryRows.get(j).date;
				 }
					return monthEndKey(calendar.getTime(), 1);
				case 4: 
					return monthEndKey(calendar.getTime(), 1);
				case 5: 
					if (hasDateFilter){
						calendar.set(endYear,endMonth ,endDay);
						item = (endYear-1960<< 9) +((endMonth+1)<< 5) +endDay;
						 for (int j = 0; j < accountsize ; j++) {
							 if (item ==  summaryRows.get(j).date)
								 return  summaryRows.get(j).date;
							 else  if (item >  summaryRows.get(j).date)
								 return  summaryRows.get(j == 0 ? j : (j-1)).date;
						 }
						 // An end date newer than every row key finds nothing and yields 0.
						 return 0;
						 }	
				// With no date filter the end for option 5 is 0.
				return 0;
				default:
					return 0;
				}  
			
		}	
		return  0;
		
	}
	
	// Returns the row index in futureRows; cases intentionally fall through to the next lookup.
	private int  findRowIndex(char type, int option){ 
		int accountsize =futureRows.size(); 
		Calendar calendar = new GregorianCalendar();
		// count of the first row holds its packed date key. An empty futureRows throws here.
		int  year = (futureRows.get(0).count >> 9) + 1960;
		int  month = ((futureRows.get(0).count >> 5) - 1) & 0xF;
		int  day =futureRows.get(0).count & 0x1F;
		calendar.set(year, month, day);
		int  item =0;
		int  offsetDate = 2;
	
		if (type == 'S'){
			   switch (option) {
	           case 0:
	        	   for (int j = 0; j < accountsize - 1; j++) {
	        		   item = weekOffsetDate(calendar.getTime(), 0);
	        		   	 if (item ==  futureRows.get(j).count)
	        		   	 
	        		    	 return  j;
	        		   	else  if (item >  futureRows.get(j).count)
	        		   	 
							  return j == 0 ? j : (j-1);
	        	   }
	           case 1:
	        		int  weekOffset = 1;
					for (int j = 0; j < accountsize -1; j++) {
						item = weekOffsetDate(calendar.getTime(), weekOffset);
						if (item ==  futureRows.get(j).count)
 		        		   	 return  j;
						else if (item >  futureRows.get(j).count) {
							// Calendar field 3 is Calendar.WEEK_OF_YEAR. Week numbers follow the
							// default locale's first day of the week.
							Calendar keyCalendar = Calendar.getInstance();
							Calendar rowCalendar = Calendar.getInstance();
					    	keyCalendar.set((item >> 9)+1960, ((item >> 5)& 0xF)-1,item & 0x1F);
					        rowCalendar.set((futureRows.get(j).count >> 9)+1960, ((futureRows.get(j).count >> 5)& 0xF)-1,futureRows.get(j).count & 0x1F);
							// If the key's week is not before the row's week, the previous row
							// starts the range. Otherwise the key moves one more week ahead and
							// the next row is tried.
							if (keyCalendar.get(3) >= rowCalendar.get(3)) 
							   return  j == 0 ? j : (j-1);
							else {
								weekOffset++;	
							}
					  }  
					}  
	           case 2:
	        	    // The one-week start index is worked out first so the two-week start never
	        	    // lands on the same row.
	        	    int  week = (findRowIndex('S', 1));
					for (int j = 0; j < accountsize - 1; j++) {
							item = weekOffsetDate(calendar.getTime(), offsetDate);
							 if (item ==  futureRows.get(j).count  && week!= j)
				        		   	 return  j;
				        	else  if (item >  futureRows.get(j).count) {
				        		   Calendar keyCalendar = Calendar.getInstance();
					        	   Calendar rowCalendar = Calendar.getInstance(); 
					        	   keyCalendar.set((item >> 9)+1960, ((item >> 5)& 0xF)-1,item & 0x1F);
						   		   rowCalendar.set((futureRows.get(j).count >> 9)+1960, ((futureRows.get(j).count >> 5)& 0xF)-1,futureRows.get(j).count & 0x1F);
									if 	 (keyCalendar.get(3) == rowCalendar.get(3)) {
									if (j == 0 && week != j)
										 return  j;
									else if (week != (j-1))
										 return  (j-1);
									}else  offsetDate++;
				        	        	
				         } 
					}  
	           case 3 : 
	        	   	for (int j = 0; j < accountsize - 1; j++) {
	        	   		item = monthStartKey(calendar.getTime(), 0);
	        	   	 if (item ==  futureRows.get(j).count)
			        		   return j;
	        	   	else  if (item >  futureRows.get(j).count)
			        		return j == 0 ? j : (j - 1);
				    } 
	           case 4:
	        	    for (int j = 0; j < accountsize - 1; j++) {
	        	    	item =  monthStartKey(calendar.getTime(), 1);
	        	    	if (item ==  futureRows.get(j).count)
	        	    			return  j;
	        	    	else  if (item >  futureRows.get(j).count)
	        	    			return j == 0 ? j : (j - 1);
	        	    }
	        	    // Option 4 without a hit, and option 5 directly, continue to the date-range
	        	    // lookup below.
	        	    break;
        	   case 5:
        		   break;
			default:
				return 0;
			} 
   			// Without a date filter the start is the dayCount-th row, so futureRows needs at least
   			// dayCount rows.
   			if (hasDateFilter){
				calendar.set(startYear,startMonth ,startDay);
				item = (startYear-1960<< 9) +((startMonth+1)<< 5) +startDay;
   			}
   			else 
   				item =  futureRows.get(dayCount-1).count;
   			for (int j = 0; j < accountsize; j++) 
   			{
   				if (item ==  futureRows.get(j).count)
   					return  j;
   				else  if (item >  futureRows.get(j).count)
					return j == 0 ? j : (j-1);
			}

		}else if (type == 'E'){
			
			   switch (option) {
	           case 0: 
				return 0;
	           case 1:
	        	    int  weekOffset = 1;
					for (int j = 0; j < accountsize-1; j++) {
						item = weekEndKey(calendar.getTime(), weekOffset);
						if (item ==  futureRows.get(j).count)
				        		   	 return  j;
						else  if (item >  futureRows.get(j).count) {
				        		Calendar keyCalendar = Calendar.getInstance(); Calendar rowCalendar = Calendar.getInstance(); 
									keyCalendar.set((item >> 9)+1960, ((item >> 5)& 0xF)-1,item & 0x1F);
							   		rowCalendar.set((futureRows.get(j).count >> 9)+1960, ((futureRows.get(j).count >> 5)& 0xF)-1,futureRows.get(j).count & 0x1F);
										if (keyCalendar.get(3) == rowCalendar.get(3)) {
												 return  j;
										}else {
											weekOffset++;	
											// j -= 1 retries the same row with the next week's key
											// instead of moving on.
											j-=1;
					        	        }
						}
							
				  	} 
	           case 2:
		        		int  requestDate = 2;
		        	    // The one-week end index is worked out first so a week match on that row
		        	    // is skipped.
		        	    int  week = findRowIndex('E', 1);
						for (int j = 0; j < accountsize-1; j++) {
								item = weekEndKey(calendar.getTime(), requestDate);
								 if (item ==  futureRows.get(j).count   )
					        		   	 return  j;
					        else  if (item >  futureRows.get(j).count) {
					        		   Calendar keyCalendar = Calendar.getInstance();
						        	   Calendar rowCalendar = Calendar.getInstance(); 
						        	   keyCalendar.set((item >> 9)+1960, ((item >> 5)& 0xF)-1,item & 0x1F);
							   		   rowCalendar.set((futureRows.get(j).count >> 9)+1960, ((futureRows.get(j).count >> 5)& 0xF)-1,futureRows.get(j).count & 0x1F);
										if 	 (keyCalendar.get(3) == rowCalendar.get(3)) {
											    if (week != j)
											    	 return  j;
										}
											requestDate++;	
											j-=1;
					        	}
						 }  
					case 3: 
							for (int j = 0; j < accountsize-1; j++) {
								if ( (monthEndKey(calendar.getTime(), 0)) ==  futureRows.get(j).count)
									return  j;
								else  if ( (monthEndKey(calendar.getTime(), 0)) >  futureRows.get(j).count)
									return  j ;
							}
					case 4: 
							item = monthEndKey(calendar.getTime(), 1);
							for (int j = 0; j < accountsize-1; j++) {
								if ( item ==  futureRows.get(j).count)
									return  j;
								else  if ( item >  futureRows.get(j).count)
									return  j ;
							} 
					 break;
        	     case 5:
        	    	 break;
				    	default:
				    		return 0;
				}    
	    	    // Without a date filter the end is always row 0.
	    	    if (!hasDateFilter)
					return  0;
   			  calendar.set(endYear,endMonth ,endDay);
			  	item = (endYear-1960<< 9) +((endMonth+1)<< 5) +endDay;
			  for (int j = 0; j < accountsize ; j++) {

				if (item ==  futureRows.get(j).count)
   		 		return  j;
   		 	else  if (item >  futureRows.get(j).count)
   			 	return j == 0 ? j : (j - 1);
			} 
		}
		return  0;
		
	}
}
